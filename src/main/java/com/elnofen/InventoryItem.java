/*
 * Wraps a plain Item, an Armor or a Weapon as one inventory entry, and sends most queries and
 * setters through getPrimaryObject, which prefers armor, then weapon, then item. A shop calls
 * setRetailPrice to cache a price, which getRetailPrice, the value and cost comparators and the UI
 * then read. getInventoryImage builds a layered slot widget from rarity, thumbnail, condition and
 * status badges. The static comparators sort inventory lists by value, name, cost, category or
 * weight. write and read persist the entry through Kryo, and both must walk the fields in the same
 * order.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.UUID;

public class InventoryItem implements Disposable, KryoSerializable {
    private static final String TAG = "InventoryItem";
    /**
     * At most one of armor, weapon and item is set by any constructor. The one that is set decides
     * which branch the type-specific methods take.
     */
    public Armor armor = null;
    public Weapon weapon = null;
    private Item item;
    public Boolean equipped = false;
    /**
     * -1 is a sentinel for "never priced", so getRetailPrice falls back to the base price until
     * setRetailPrice runs.
     */
    private int retailPrice = -1;
    public String disarmedUID = "";
    public Boolean newItem = false;
    /**
     * Months left on layaway. getFullDetails turns it into text, any positive value adds a badge,
     * and it is saved from build 75 on.
     */
    public int layawayCounter = 0;

    /**
     * Fallback identity, which getId returns only when none of the three wrapped objects is set.
     */
    String uniqueId;

    public InventoryItem() {
        // Gives an entry with no wrapped object a random id, so it still has one to return from
        // getId.
        uniqueId = UUID.randomUUID().toString();
    }

    public InventoryItem(Weapon weapon){
        // A null weapon is accepted here but leaves uniqueId null, so getId will then return null.
        this.weapon = weapon;
        if(weapon != null)
            uniqueId = weapon.UID;
    }

    public InventoryItem(Item item){
        // The item's UID is read before anything else, so a null item fails here at once.
        uniqueId = item.UID;
        this.item = item;
    }

    public InventoryItem(Armor armor){
        this.armor = armor;
        // The id is taken from the armor's UID, so this constructor needs a non-null armor.
        uniqueId = armor.UID;
    }

    @Override
    public void dispose() {
        // Disposes whichever wrapped objects are present. Each one is checked on its own because
        // more than one can be set after read.
        if(item != null)
            item.dispose();
        if(armor != null)
            armor.dispose();
        if(weapon != null)
            weapon.dispose();
    }

    /**
     * Computes the shop price from the base price and priceRatio. Armor then loses its repair cost
     * and everything else gets a rounding bump. The steps run in order: floor, then noSell, then
     * torch override, then the zero-floor check. A zero sellFloor therefore always yields 0, even
     * for torches.
     */
    public void setRetailPrice(float priceRatio, float repairRatio, int sellFloor, CharacterRenderer characterRenderer) {
        int p;
        //get repair cost if damaged and adjust price
        if(armor != null) {
            // Example: base 100, priceRatio 0.5, damage 0.2, repairRatio 0.5 gives p = 50 -
            // (int)(100 * 0.1) = 40, and with sellFloor 5 that stays 40.
            p = (int) (getPrice() * priceRatio) ;
            Log.i("InventoryItem","p="+p+" getPrice()="+getPrice());
            if(characterRenderer != null) {
                Log.i("InventoryItem", "damage %=" + armor.getDamagePercent(characterRenderer,ScreenManager.getInstance().getLibrary()) + " repairRatio=" + repairRatio);
                // Repair cost is base price times damage fraction times repairRatio. It is only
                // subtracted when a character is given, because damage is measured against that
                // character.
                p = p - (int) (getPrice() * (armor.getDamagePercent(characterRenderer,ScreenManager.getInstance().getLibrary()) * repairRatio));
            }
            if(p < sellFloor)
                p = sellFloor;
        } else {
            p = (int) (getPrice() * priceRatio);
            // The cast truncates, so markups round down. Example: price 10 at ratio 1.5 gives 15,
            // bumped to 16. Markdowns get no bump.
            if(priceRatio > 1)
                p++; //to offset int math
            if(p < sellFloor)
                p = sellFloor;
        }
        //not buyable
        if(noSell())
            p = 0;
        // This check runs after noSell, so a torch sold by a non-player is priced at 2 even if it
        // is flagged noSell.
        if(this.isTorch() && characterRenderer != null && !characterRenderer.isPlayerControlled())
            p = 2; //torches are worth 2 gold when not sold by the player
        // Stored last, so a later getRetailPrice returns this value instead of the base price.
        retailPrice = sellFloor == 0 ? 0 : p;
        Log.i("InventoryItem","setting retail price for "+getName()+" $"+getPrice()+" ($"+retailPrice+" retail) priceRatio="+priceRatio+" minCost="+sellFloor+" noSell="+noSell()+" isTorch="+isTorch());
    }

    public int getRetailPrice() {
        // Truncates the float base price when no retail price has been set. Example: 12.9 becomes
        // 12.
        if (retailPrice == -1)
            return (int) getPrice();
        else
            return retailPrice;
    }
    public int getAgeMonths() {
        return getPrimaryObject().ageMonths;
    }
    /**
     * Only a plain item ages here. Armor and weapon entries are left unchanged.
     */
    public void ageIt() {
        if(item != null)
            item.ageIt();
    }
    /**
     * Armor wins over weapon, and weapon over item. If none is set this returns null, which any
     * caller that dereferences the result will hit.
     */
    public Item getPrimaryObject() {
        if(armor != null)
            return armor;
        if(weapon != null)
            return weapon;
        return item;
    }

    public String getDescription(Library library) {
        return getPrimaryObject().getDescription(library);
    }

    /**
     * Builds a sentence-style string: description, optional rarity in parentheses, a layaway
     * notice, a loot flag, then the details of the specific object. It checks weapon before armor,
     * so the detail text can come from a different object than getDescription would use if both
     * were set.
     */
    public String getFullDetails(CharacterRenderer characterRenderer, Library library, float scaleFactor) {
        String s = getDescription(library);

        String rarity = getDisplayedRarity();
        if(!rarity.equals(""))
            s += " (" + rarity + ")";

        s += ". ";

        // Example: a counter of 3 reads "On layaway for 3 more months." A counter of 1 gets the
        // final-month wording, and 0 adds nothing.
        if(layawayCounter > 1) {
            s += "On layaway for " + layawayCounter + " more months. ";
        } else if(layawayCounter == 1) {
            s += "Final month to purchase on layaway. ";
        }

        if(weapon != null) {
            if(weapon.loot)
                s += "Loot. ";
            s += weapon.getFullDetails(characterRenderer, library, scaleFactor);
        } else if (armor != null) {
            if(armor.loot)
                s += "Loot. ";
            s += armor.getFullDetails(characterRenderer, library, scaleFactor);
        } else {
            if(item.loot)
                s += "Loot. ";
            s += item.getFullDetails(characterRenderer, library, scaleFactor);
        }

        return s;
    }

    /**
     * Maps rarity to a label. Rarities with no case give an empty string, and getFullDetails then
     * leaves out the parentheses.
     */
    public String getDisplayedRarity() {
        String s = "";
        switch (getRarity()) {
            case UNIQUE:
                // getRarity forces every quest item to UNIQUE, so this is the only place quest
                // items are told apart from real uniques.
                if(getPrimaryObject().questItem)
                    s += "job item";
                else
                    s += "unique";
                break;
            case EXTREMELY_RARE:
                s += "very rare";
                break;
            case RARE:
                s += "rare";
                break;
            case VERY_RARE:
                s += "rare";
                break;
        }
        return s;
    }

    /**
     * Checks weapon before armor, the reverse of getPrimaryObject. The stored uniqueId is only a
     * last resort.
     */
    public String getId() {
        if(weapon != null)
            return weapon.UID;
        if((armor != null))
            return armor.UID;
        if(item != null)
            return item.UID;
        return uniqueId;
    }
    public String getName() {
        if(getPrimaryObject() != null)
            return getPrimaryObject().name;
        else
            return "";
    }
    public Boolean getOwned() {
        return getPrimaryObject().owned;
    }
    public void markAsNotOwned() {
        getPrimaryObject().owned = false;
    }
    public void markAsOwned() { getPrimaryObject().owned = true; }
    public Boolean getLoot() {
        return getPrimaryObject().loot;
    }
    public void markAsNotLoot() {
        getPrimaryObject().loot = false;
    }
    public void markAsBought() {
        // Sets ageMonths to -1 to mark the object as bought.
        getPrimaryObject().ageMonths = -1;
    }
    public void markAsLoot() {
        getPrimaryObject().loot = true;
    }
    public Texture getItemThumbnail(Boolean altGender) {
        return getPrimaryObject().getItemThumbnail(altGender);
    }
    public String getThumbnailName() {
        if(getPrimaryObject() == null)
            return "";
        return getPrimaryObject().thumbnailName;
    }

    /**
     * Builds a size-by-size Stack whose children are drawn in the order they are added.
     * Background, thumbnail and condition bar come first, then the frame, then badges on top. Any
     * character-dependent parts (alt thumbnail, condition, star badge) need a non-null
     * characterRenderer to appear.
     */
    public Stack getInventoryImage(CharacterRenderer characterRenderer, int size, int qty, Boolean selected) {
        Stack stack = new Stack();
        Image highlight;
        if(selected)
            highlight = new Image(ScreenManager.getInstance().getLibrary().getUITR("small_frame_highlighted"));
        else
            highlight = new Image(ScreenManager.getInstance().getLibrary().getUITR("small_frame"));

        Image back;
        // The background texture key is built from the rarity name in lower case. A missing
        // texture is logged and leaves back null.
        TextureRegion backImageTR = ScreenManager.getInstance().getLibrary().getUITR("inventory_back_"+getRarity().toString().toLowerCase());
        if(backImageTR == null)
            Log.i("InventoryItem","CANNOT GET RARITY BACK IMAGE FOR "+getRarity().toString());
        if(backImageTR != null)
            back = new Image(backImageTR);
        else
            back = null;

        Image item;
        //alternate gender thumbnail check
        Boolean altGender = false;
        // Armor that uses an alternate thumbnail shows that version only when the viewing
        // character's gender is "Female".
        if(armor != null && characterRenderer != null && armor.usesAltThumbnail()) {
            if (characterRenderer.stats.gender.equals("Female")) {
                altGender = true;
            }
        }

        // Armor thumbnails are generated lazily from the character's palette and body reader
        // before the lookup below, so the check that follows can find the new texture.
        if(armor != null && characterRenderer != null) {
            //check for the alternate gender's thumbnail before making it
            if(armor.usesAltThumbnail()) {
                if (getItemThumbnail(true) == null) {
                    Palette.ColorSet colorSet = characterRenderer.animations.getSpriterRenderer().palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet, armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
                    armor.generateThumbnailAlt(characterRenderer.animations.getSpriterRenderer().getBodyReader(), colorSet);
                }
            } else if (getItemThumbnail(false) == null) {
                Palette.ColorSet colorSet = characterRenderer.animations.getSpriterRenderer().palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet, armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
                armor.generateThumbnail(characterRenderer.animations.getSpriterRenderer().getBodyReader(), colorSet);
            }
        }

        //check for the item's own thumbnail first
        if (getItemThumbnail(altGender) == null) {
            //then check for library based image next
            TextureRegion b = ScreenManager.getInstance().getLibrary().getAtlasTextureRegion("inventory",getThumbnailName());
            if(b == null) {
                //fall back to the unknown image
                b = ScreenManager.getInstance().getLibrary().getUITR("unknown");
                if(b != null)
                    item = new Image(b);
                else
                    item = null;
            }
            else
                item = new Image(b);
        } else
            item = new Image(getItemThumbnail(altGender));

        stack.setWidth(size);
        stack.setHeight(size);
        stack.add(back);
        if(item != null) {
            stack.add(item);

            //armor condition indicator
            if (armor != null && armor.getDamagePercent(characterRenderer, ScreenManager.getInstance().getLibrary()) != -1) {
                stack.add(armor.getDamagePercent(characterRenderer,ScreenManager.getInstance().getLibrary()) > 0.8f ? new Image(ScreenManager.getInstance().getLibrary().getUITR("red_condition")) : armor.getDamagePercent(characterRenderer,ScreenManager.getInstance().getLibrary()) > 0.6 ? new Image(ScreenManager.getInstance().getLibrary().getUITR("yellow_condition")) : new Image(ScreenManager.getInstance().getLibrary().getUITR("green_condition")));
            }
        }

        stack.add(highlight);

        if(weapon != null) {
            if (weapon.isTwoHanded()) {
                stack.add(new Image(ScreenManager.getInstance().getLibrary().getUITR("2handed")));
            }
            if(characterRenderer != null) {
                // The star needs both a class affinity for the weapon and a skill in its weapon
                // type.
                if (weapon.affinity(characterRenderer.stats.classType) && characterRenderer.stats.hasSkillWeaponType(weapon.weaponType)) {
                    stack.add(new Image(ScreenManager.getInstance().getLibrary().getUITR("star")));
                }
            }
        }

        if (getPrimaryObject().questItem) {
            stack.add(new Image(ScreenManager.getInstance().getLibrary().getUITR("quest_icon")));
        }

        if (equipped) {
            stack.add(new Image(ScreenManager.getInstance().getLibrary().getUITR("equiped")));
        }

        if (newItem) {
            stack.add(new Image(ScreenManager.getInstance().getLibrary().getUITR("new_icon")));
        }

        // The quantity badge is capped at the 10 texture, so any stack of 10 or more looks the
        // same. A quantity of 1 or less shows no badge.
        if(qty >= 10) {
            stack.add(new Image(ScreenManager.getInstance().getLibrary().getUITR("quantity", 10)));
        } else if(qty > 1) {
            stack.add(new Image(ScreenManager.getInstance().getLibrary().getUITR("quantity",qty)));
        }

        if (layawayCounter > 0) {
            stack.add(new Image(ScreenManager.getInstance().getLibrary().getUITR("layaway_icon")));
        }

        return stack;

    }

    //Item specific functions
    public Boolean isTorch() {
        // Only a weapon can be a torch. Plain items and armor always return false.
        if(weapon == null) {
            return false;
        }

        if(weapon.weaponType == Weapon.weaponTypes.TORCH) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean isHandy(){
        // An entry counts as handy if it is equipped, or is a crystal, a torch or a lockpick.
        return equipped || getItemType() == Item.itemTypes.CRYSTAL || this.isTorch() || getItemType() == Item.itemTypes.LOCKPICK;
    }

    /**
     * Reads the flag from the same object the weapon, armor, item order picks. The else branch
     * needs item to be non-null.
     */
    public Boolean noSell(){
        if(this.weapon != null) {
            return weapon.noSell;
        } else if (this.armor != null) {
            return armor.noSell;
        } else {
            return this.item.noSell;
        }
    }

    /**
     * An entry is junk only if it is a plain item that is sellable, not a quest item, and not of
     * the weapon, armor, shield, crystal, lockpick or mushroom type. Any weapon or armor wrapper
     * is never junk.
     */
    public Boolean isJunk() {
        if(noSell()) {
            return false;
        }

        if(item != null) {
            if (item.itemType == Item.itemTypes.WEAPON) {
                return false;
            } else if (item.itemType == Item.itemTypes.ARMOR) {
                return false;
            } else if (item.itemType == Item.itemTypes.SHIELD) {
                return false;
            } else if (item.itemType == Item.itemTypes.CRYSTAL) {
                return false;
            } else if (item.itemType == Item.itemTypes.LOCKPICK) {
                return false;
            } else if (item.itemType == Item.itemTypes.MUSHROOM) {
                return false;
            } else if (item.questItem) {
                return false;
            }
        }

        if(weapon != null) {
            return false;
        }
        if(armor != null) {
            return false;
        }

        return true;
    }

    public Boolean isMagic() {
        if(armor != null)
            return armor.isMagic();
        if(weapon != null)
            return weapon.isMagic();
        else
            return item.isMagic();
    }

    public void setNoSell(Boolean toggle) {
        // Writes only the plain item's flag, while noSell reads weapon or armor first. For a
        // weapon or armor entry this call does not change what noSell returns.
        item.noSell = toggle;
    }

    /**
     * Quest status overrides the stored rarity, so getDisplayedRarity and the rarity background
     * both treat quest items as UNIQUE.
     */
    public Item.rarityTypes getRarity(){
        if (getPrimaryObject().questItem)
            return Item.rarityTypes.UNIQUE;
        if(weapon != null)
            return weapon.rarity;
        if(armor != null)
            return armor.rarity;
        else
            return item.rarity;
    }

    public float getWeight(CharacterRenderer characterRenderer, Library library){
        if(getPrimaryObject() == null)
            return 0;
        // The weight is rounded to one decimal, so 2.04 shows as 2.0. The weight comparators then
        // scale this rounded value.
        return round(getPrimaryObject().getWeight(characterRenderer, library), 1);
    }

    public float getPrice(){
        if(getPrimaryObject() == null)
            return 0;
        return getPrimaryObject().getPrice();
    }

    /**
     * The key sorts by group prefix, then type or armor area, then zero-padded price. Group 1
     * holds torches and plain items, 2 weapons, 3 shields and 4 armor. The 7-digit padding keeps
     * string order equal to numeric order below 10,000,000. Example: a weapon of price 250 has a
     * key ending "_0000250".
     */
    public String getCategorySorter(){
        int p = (int) getPrice();
        if(weapon != null) {
            if (weapon.weaponType == Weapon.weaponTypes.TORCH)
                return "1_" + getItemType().toString() + "_" + String.format("%07d", p);
            else if (weapon.weaponType == Weapon.weaponTypes.SHIELD)
                return "3_" + weapon.getItemType().toString() + "_" + String.format("%07d", p);
            else
                return "2_" + weapon.getItemType().toString() + "_" + String.format("%07d", p);
        } else if (armor != null) {
            return "4_" + armor.armorAreaType.toString() + "_" + String.format("%07d", p);
        } else
            return "1_" + getItemType().toString() + "_" + String.format("%07d", p);
    }

    public Item.itemTypes getItemType(){
        return getPrimaryObject().itemType;
    }
    public String getItemTypeDetail() { return getPrimaryObject().getItemType(); }
    public String getLibraryId() {
        return getPrimaryObject().libraryId;
    }

    //Item specific functions
    public void setName(String input){
        getPrimaryObject().name = input;
    }
    public void setItemThumbnail(Texture thumbnail) {
        getPrimaryObject().setItemThumbnail(thumbnail);
    }
    public void setThumbnailName(String input){
        getPrimaryObject().thumbnailName = input;
    }
    public void setWeight(float input){
        getPrimaryObject().setWeight(input);
    }
    public void setPrice(float input){
        getPrimaryObject().setPrice(input, false);
    }
    public void setItemType(Item.itemTypes itemType){
        getPrimaryObject().itemType = itemType;
    }
    public void setLibraryId(String input){ getPrimaryObject().libraryId = input;}

    /**
     * Going through Double.toString rounds the decimal form rather than the raw binary value.
     * Example: 1.25 becomes 1.3 under HALF_UP. A negative decimalPlace is rejected.
     */
    private static float round(float d, int decimalPlace) {
        if(decimalPlace < 0) {
            throw new IllegalArgumentException();
        }

        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        return (float)(bd.doubleValue());
    }

    /**
     * Only space characters reset capitalisation, so "iron SWORD" becomes "Iron Sword" but
     * "half-elf" becomes "Half-elf". Null and empty input are returned unchanged.
     */
    public static String toTitleCase(String givenString) {
        if(givenString == null || givenString.isEmpty())
            return givenString;

        StringBuilder stringBuilder = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : givenString.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            } else {
                c = Character.toLowerCase(c);
            }

            stringBuilder.append(c);
        }

        return stringBuilder.toString();
    }

    /**
     * Sorts by descending value. Non-junk entries get 1,000,000 added so they always rank above
     * junk, and torches get 50,000 taken off so they rank below other non-junk. Example: a sword
     * at 300 scores 1,000,300, a torch at 2 scores 950,002, and junk at 500 scores 500. Any
     * exception makes the pair compare as equal.
     */
    public static Comparator<InventoryItem> ValueComparator = new Comparator<InventoryItem>() {
        @Override
        public int compare(InventoryItem o1, InventoryItem o2) {
            try {
                int p1 = o1.getRetailPrice();
                if(!o1.isJunk())
                    p1 += 1000000;
                if(o1.isTorch())
                    p1 -= 50000;
                int p2 = o2.getRetailPrice();
                if(!o2.isJunk())
                    p2 += 1000000;
                if(o2.isTorch())
                    p2 -= 50000;
                return p2 - p1;
            } catch (Exception e) {
                return 0;
            }
        };
    };

    public static Comparator<InventoryItem> NameComparator = new Comparator<InventoryItem>() {
        @Override
        public int compare(InventoryItem o1, InventoryItem o2) {
        // Both descriptions are upper-cased, so the ordering ignores case.
        String s1 = o1.getDescription(ScreenManager.getInstance().getLibrary()).toUpperCase();
        String s2 = o2.getDescription(ScreenManager.getInstance().getLibrary()).toUpperCase();
        //ascending order
        return s1.compareTo(s2);
        };
    };

    public static Comparator<InventoryItem> NameComparatorDESC = new Comparator<InventoryItem>() {
        @Override
        public int compare(InventoryItem o1, InventoryItem o2) {
        String s1 = o1.getDescription(ScreenManager.getInstance().getLibrary()).toUpperCase();
        String s2 = o2.getDescription(ScreenManager.getInstance().getLibrary()).toUpperCase();
        //descending order
        return s2.compareTo(s1);
        };
    };

    public static Comparator<InventoryItem> CostComparator = new Comparator<InventoryItem>() {
        @Override
        public int compare(InventoryItem o1, InventoryItem o2) {
         try {
            // The key is the 7-digit padded retail price followed by the description, so price
            // decides first and the name breaks ties. Example: "0000040 SWORD" sorts before
            // "0000100 AXE".
            String s1 = o1.getDescription(ScreenManager.getInstance().getLibrary()).toUpperCase();
            String s2 = o2.getDescription(ScreenManager.getInstance().getLibrary()).toUpperCase();
            if (o1 != null) {
                s1 = String.format("%07d", o1.getRetailPrice()) + " " + s1;
            }
            if (o2 != null) {

                s2 = String.format("%07d", o2.getRetailPrice()) + " " + s2;
            }
            //ascending order
            return s1.compareTo(s2);
        } catch (Exception e) {
            return 0;
        }
        };
    };

    public static Comparator<InventoryItem> CostComparatorDESC = new Comparator<InventoryItem>() {
        @Override
        public int compare(InventoryItem o1, InventoryItem o2) {
        try {
            // This builds the same price-then-name key as CostComparator, with the comparison
            // reversed.
            String s1 = o1.getDescription(ScreenManager.getInstance().getLibrary()).toUpperCase();
            String s2 = o2.getDescription(ScreenManager.getInstance().getLibrary()).toUpperCase();

            if (o1 != null) {
                s1 = String.format("%07d", o1.getRetailPrice()) + " " + s1;
            }
            if (o2 != null) {

                s2 = String.format("%07d", o2.getRetailPrice()) + " " + s2;
            }
            //descending order
            return s2.compareTo(s1);
        } catch (Exception e) {
            return 0;
        }
        };
    };

    public static Comparator<InventoryItem> CategoryComparator = new Comparator<InventoryItem>() {
        @Override
        public int compare(InventoryItem o1, InventoryItem o2) {
        // Compares the getCategorySorter keys, so entries group by category and then by price
        // within each category.
        String s1 = o1.getCategorySorter().toUpperCase();
        String s2 = o2.getCategorySorter().toUpperCase();
        //ascending order
        return s1.compareTo(s2);
        };
    };

    public static Comparator<InventoryItem> CategoryComparatorDESC = new Comparator<InventoryItem>() {
        @Override
        public int compare(InventoryItem o1, InventoryItem o2) {
        String s1 = o1.getCategorySorter().toUpperCase();
        String s2 = o2.getCategorySorter().toUpperCase();
        //descending order
        return s2.compareTo(s1);
        };
    };

    public static Comparator<InventoryItem> WeightComparator = new Comparator<InventoryItem>() {
        @Override
        public int compare(InventoryItem o1, InventoryItem o2) {
            try {
                // The weight is scaled by 100 and truncated to an int so it can be subtracted.
                // Example: 1.25 gives 125. No character is passed, so the weight is measured
                // without one.
                int w1 = (int) (o1.getWeight(null, ScreenManager.getInstance().getLibrary()) * 100);
                int w2 = (int) (o2.getWeight(null, ScreenManager.getInstance().getLibrary()) * 100);
                //ascending order
                return w1 - w2;
            } catch (Exception e) {
                return 0;
            }
        };
    };

    public static Comparator<InventoryItem> WeightComparatorDESC = new Comparator<InventoryItem>() {
        @Override
        public int compare(InventoryItem o1, InventoryItem o2) {
            try {
                // This uses the same scaled weight as WeightComparator, with the result negated by
                // swapping the operands.
                int w1 = (int) (o1.getWeight(null, ScreenManager.getInstance().getLibrary()) * 100);
                int w2 = (int) (o2.getWeight(null, ScreenManager.getInstance().getLibrary()) * 100);
                //descending order
                return w2 - w1;
            } catch (Exception e) {
                return 0;
            }
        };
    };

    public void deleteSavedThumbnail() {
        // Only weapons and armor have saved thumbnails to delete. A plain item entry does nothing
        // here.
        if(weapon != null) {
            weapon.deleteSavedThumbnail();
        } else if(armor != null) {
            armor.deleteSavedThumbnail();
        }
    }

    @Override
    public void write(Kryo kryo, Output output) {
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();

        // The write layout is the id, then a presence flag and object for each of item, armor and
        // weapon, then equipped, disarmedUID, newItem and layawayCounter. read depends on this
        // exact order, and a failure is logged and leaves a partial write.
        try {
            gameLoader.kWriteString(output, uniqueId);
            // Each presence flag is written before its object, so read knows whether to consume an
            // object for that slot.
            gameLoader.kWriteBoolean(output, item != null);
            if (item != null) {
                kryo.writeObjectOrNull(output, item, Item.class);
            }
            gameLoader.kWriteBoolean(output, armor != null);
            if (armor != null) {
                kryo.writeObjectOrNull(output, armor, Armor.class);
            }
            gameLoader.kWriteBoolean(output, weapon != null);
            if (weapon != null) {
                kryo.writeObjectOrNull(output, weapon, Weapon.class);
            }
            gameLoader.kWriteBoolean(output, equipped);

            gameLoader.kWriteString(output, disarmedUID);
            gameLoader.kWriteBoolean(output, newItem);
            gameLoader.kWriteInt(output, layawayCounter);
        } catch (Exception e) {
            Log.i("InventoryItem","Error: "+e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }

    @Override
    public void read(Kryo kryo, Input input) {
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();

        try {
            // A failure partway through keeps every field read so far and leaves the rest at its
            // previous value. The error is logged and exported.
            uniqueId = gameLoader.kReadString(input);
            Boolean itemPresent = gameLoader.kReadBoolean(input);
            if (itemPresent) {
                item = kryo.readObjectOrNull(input, Item.class);
            } else {
                item = null;
            }
            itemPresent = gameLoader.kReadBoolean(input);
            if (itemPresent) {
                armor = kryo.readObjectOrNull(input, Armor.class);
            } else {
                armor = null;
            }
            itemPresent = gameLoader.kReadBoolean(input);
            if (itemPresent) {
                weapon = kryo.readObjectOrNull(input, Weapon.class);
            } else {
                weapon = null;
            }
            equipped = gameLoader.kReadBoolean(input);
            // disarmedUID is read only from saves of build 51 or later, so older data keeps the
            // default empty string.
            if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 51)
                disarmedUID = gameLoader.kReadString(input);
            // newItem and layawayCounter are read only from saves of build 75 or later, so older
            // data keeps false and 0.
            if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 75) {
                newItem = gameLoader.kReadBoolean(input);

                layawayCounter = gameLoader.kReadInt(input);
            }
        } catch (Exception e) {
            Log.i("InventoryItem","Error: "+e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
            Log.i("InventoryItem","" + e.getStackTrace());
        }
    }
}
