/*
 * Holds one game item's data (text, thumbnails, weight, price, type, rarity, quality, age and
 * flags) and turns it into display text and saved data. Prices are stored as whole-number floats.
 * getPrice adds a type markup, and setPrice can add a rarity markup. Rarity converts both ways
 * between the enum and the numeric levels -1..7. write and read move the fields through the
 * GameLoader helpers in one fixed order that both must keep. The item owns its two thumbnail
 * Textures: replacing one disposes the old one, and dispose() releases both.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.UUID;

public class Item implements KryoSerializable, Disposable {
    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "Item";
    public String name = "";
    public String description = "";
    public String thumbnailName;
    /**
     * Set through setItemThumbnail, which disposes the previous Texture first; dispose() releases
     * it.
     */
    private Texture thumbnail = null;

    /**
     * Returned instead of thumbnail when getItemThumbnail is asked for the alt view.
     */
    private Texture thumbnail_alt = null;

    private float weight = 0;
    private float price = 0;
    public itemTypes itemType = itemTypes.NOTHING;
    public String libraryId = "";
    public String roomTypes = "";
    public Boolean noSell =  false;

    public Boolean owned =  false;

    public Boolean loot =  false;
    public rarityTypes rarity;
    public Boolean canBeRandom = true;
    public Boolean questItem = false;
    public String genericDescription = "";
    public itemQualities quality = itemQualities.NONE;
    /**
     * ageIt leaves -1 unchanged and caps any other value at 60; read loads it only from saves of
     * build 75 or later.
     */
    public int ageMonths = 0; // How long has this item been owned?
    /**
     * Each new instance gets a fresh random UID; read and the serializers overwrite it with the
     * stored value.
     */
    public String UID = java.util.UUID.randomUUID().toString();
    public Item() {
    };

    public void randomizeUID () {
        UID = java.util.UUID.randomUUID().toString();
    }

    /**
     * The copy gets a new UID and its own Texture objects built from this item's texture data. owned, quality,
     * ageMonths, questItem and roomTypes are not copied and keep their defaults.
     */
    public Item copyItem () {
        Item i = new Item();
        i.UID = java.util.UUID.randomUUID().toString();
        i.name = name;
        i.description = description;
        i.thumbnailName = thumbnailName;
        // Builds a new Texture from the same texture data, so the copy holds its own Texture
        // object to dispose.
        i.thumbnail = thumbnail == null ? null : new Texture(thumbnail.getTextureData());
        i.thumbnail_alt = thumbnail_alt == null ? null : new Texture(thumbnail_alt.getTextureData());
        i.weight = weight;
        i.price = price;
        i.itemType = itemType;
        i.libraryId = libraryId;
        i.noSell =  noSell;
        i.rarity = rarity;
        i.loot = loot;
        i.canBeRandom = canBeRandom;
        i.genericDescription = genericDescription;
        return i;
    }

    /**
     * Falls back to the genericDescription of the library entry named by libraryId when this
     * item's own is empty. Returns "" when both are empty, when libraryId is empty or when the
     * lookup returns null.
     */
    public String getGenericDescription () {
        if (!genericDescription.equals("")) {
            return genericDescription;
        }
        else {
            Item item;

            if (!libraryId.equals("")) {
                item = ScreenManager.getInstance().getLibrary().getItemFromLibrary(libraryId);

                if (item != null) {
                    return item.genericDescription;
                }
            }
        }

        return "";
    }

    public Boolean isMagic () {
        return false;
    }

    /**
     * Exact, case-sensitive match against the constant names; "" gives false and a null t throws.
     * read calls this before valueOf so an unknown name falls back to a default instead of
     * throwing.
     */
    public static Boolean isValidItemType (String t) {
        if (t.equals("")) { return false; }
        for (itemTypes b : itemTypes.values()) {
            if (t.equals(b.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isValidItemType, against rarityTypes names.
     */
    public static Boolean isValidRarity (String t) {
        if (t.equals("")) { return false; }
        for (rarityTypes b : rarityTypes.values()) {
            if (t.equals(b.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isValidItemType, against itemQualities names.
     */
    public static Boolean isValidQuality (String t) {
        if (t.equals("")) { return false; }
        for (itemQualities b : itemQualities.values()) {
            if (t.equals(b.toString())) {
                return true;
            }
        }
        return false;
    }


    /**
     * altView is unboxed, so it must not be null.
     */
    public Texture getItemThumbnail (Boolean altView) {
        if (!altView) {
            // Regular view
            return thumbnail;
        }
        else {
            // Alt view
            return thumbnail_alt;
        }
    }

    public String getItemType () {
        return itemType.toString();
    }


    /**
     * Returns the stored weight as is; getFullDetails shows this value.
     */
    public float getWeight (CharacterRenderer characterRenderer, Library library) {
        return weight;
    }

    /**
     * SKINS and HIDES sell at 1.25 times the stored price, and the result is truncated. Example:
     * stored 10 on SKINS gives 12.5, then 12.
     */
    public int getPrice () {
        float increaseAmount = 1;
        if (itemType == itemTypes.SKINS) {
            increaseAmount = 1.25F;
        }
        if (itemType == itemTypes.HIDES) {
            increaseAmount = 1.25F;
        }

        return (int)(price * increaseAmount);
    }

    public float getRawPrice () {
        return price;
    }

    public void setWeight (float w) {
        weight = w;
    }

    public float getRawWeight () {
        return weight;
    }

    public void setRawPrice (float p) {
        price = p;
    }

    /**
     * With useRarity, the price is scaled by tier: HARD_TO_FIND 1.2, RARE 1.5, VERY_RARE 2,
     * EXTREMELY_RARE 3, UNIQUE 5, all others 1. rarity must then be non-null, because switching on
     * null throws. The result is always truncated to a whole number, even without rarity: 15 at
     * RARE gives 22.5, stored as 22; 2.7 without rarity is stored as 2.
     */
    public void setPrice (float p, Boolean useRarity) {
        float increasePerRarityTier = 1;

        if (useRarity) {
            switch (rarity) {
                case HARD_TO_FIND:
                    increasePerRarityTier = 1.2f;
                    break;

                case RARE:
                    increasePerRarityTier = 1.5f;
                    break;

                case VERY_RARE:
                    increasePerRarityTier = 2.0f;
                    break;

                case EXTREMELY_RARE:
                    increasePerRarityTier = 3.0f;
                    break;

                case UNIQUE:
                    increasePerRarityTier = 5.0f;
                    break;
            }
        }

        p = p * increasePerRarityTier;

        price = (int)p;
    }

    /**
     * Maps levels 0..6 and -1 to rarities; every other number, including 7, becomes UNIQUE.
     */
    public void setRarity (int r) {
        switch (r) {
            case 0: rarity = rarityTypes.UBIQUITOUS; break;
            case 1: rarity = rarityTypes.VERY_COMMON; break;
            case 2: rarity = rarityTypes.COMMON; break;
            case 3: rarity = rarityTypes.HARD_TO_FIND; break;
            case 4: rarity = rarityTypes.RARE; break;
            case 5: rarity = rarityTypes.VERY_RARE; break;
            case 6: rarity = rarityTypes.EXTREMELY_RARE; break;
            case -1: rarity = rarityTypes.NEVER; break;
            default: rarity = rarityTypes.UNIQUE; break;
        }
    }

    /**
     * Inverse of setRarity: UNIQUE and NOTHING both give 7, so NOTHING comes back as UNIQUE
     * through setRarity. A null rarity throws.
     */
    public int getRarityValue () {
        int rarityLevel = 7;
        switch (rarity) {
            case UBIQUITOUS: rarityLevel = 0; break;
            case VERY_COMMON: rarityLevel = 1; break;
            case COMMON: rarityLevel = 2; break;
            case HARD_TO_FIND: rarityLevel = 3; break;
            case RARE: rarityLevel = 4; break;
            case VERY_RARE: rarityLevel = 5; break;
            case EXTREMELY_RARE: rarityLevel = 6; break;
            case NEVER: rarityLevel = -1; break;
        }

        return rarityLevel;
    }

    /**
     * Agrees with setRarity for -1..7 but sends any other number to NEVER, where setRarity gives
     * UNIQUE. Example: 9 gives NEVER here and UNIQUE there.
     */
    public static rarityTypes getRarityFromValue(int i) {
        if (i == 0) return rarityTypes.UBIQUITOUS;
        if (i == 1) return rarityTypes.VERY_COMMON;
        if (i == 2) return rarityTypes.COMMON;
        if (i == 3) return rarityTypes.HARD_TO_FIND;
        if (i == 4) return rarityTypes.RARE;
        if (i == 5) return rarityTypes.VERY_RARE;
        if (i == 6) return rarityTypes.EXTREMELY_RARE;
        if (i == 7) return rarityTypes.UNIQUE;
        return rarityTypes.NEVER;
    }

    /**
     * The item takes over thumb; the old Texture is disposed before being replaced.
     */
    public void setItemThumbnail (Texture thumb) {
        if (thumbnail != null) {
            thumbnail.dispose();
        }

        thumbnail = thumb;
    }

    public void setItemThumbnailAlt (Texture thumb) {
        if (thumbnail_alt != null) {
            thumbnail_alt.dispose();
        }

        thumbnail_alt = thumb;
    }

    /**
     * Builds marked-up text: the extended description plus "[newline]" if there is one, then "
     * weight[weight_icon]". When priceMultiplier is non-zero it adds " / price[coins]", with the
     * price clamped to 1..5000. Example: getPrice 40 with multiplier 0.5 gives " / 20[coins]".
     */
    public String getFullDetails (CharacterRenderer characterRenderer, Library library, float priceMultiplier) {
        String full_details = "";

        full_details = getExtendedDescription();

        if (!full_details.equals("")) {
            full_details = full_details + "[newline]";
        }

        full_details = full_details + " " + getWeight(characterRenderer, library) + "[weight_icon]";

        if (priceMultiplier != 0) {
            int realPrice = MathUtils.clamp((int) (getPrice() * priceMultiplier), 1, 5000);
            if (realPrice != 0) {
                full_details = full_details + " / " + realPrice + "[coins]";
            }
        }
        return full_details;
    }

    public String getDescription (Library library) {
        return Library.toTitleCase(name);
    }

    /**
     * Ends a non-empty description with "." unless it already ends in ".", "!" or "?". Example: "A
     * rusty key" becomes "A rusty key.".
     */
    public String getExtendedDescription () {
        String ed = "";

        if (!description.equals("")) {
            ed = ed + description;
            if (!ed.substring(ed.length() - 1).equals(".") &&
                    !ed.substring(ed.length() - 1).equals("!") &&
                    !ed.substring(ed.length() - 1).equals("?")) {
                    ed = ed + ".";
            }
        }

        return ed;
    }

    /**
     * write stores these constant names as strings and read parses them back, so renaming a
     * constant changes how saved items load.
     */
    public enum itemTypes {
        NOTHING, WEAPON, ARMOR, SHIELD, JEWELRY, CLOTHING, RUNESTONE, GEM, CRYSTAL,
        FLOWER, ROOT, MUSHROOM, BONES, ORE, BOOK, MISC, SKINS,
        HIDES, ELEMENT, TOOL, IDOL, SPICES, SCRAP, KITCHEN, LOCKPICK,
        OTHER, ANY
    }

    public enum itemQualities {
        NONE,
        POOR,
        INFERIOR,
        AVERAGE,
        SUPERIOR,
        FINE,
        EXQUISITE
    }

    /**
     * The declaration order does not follow the numeric levels used by setRarity and
     * getRarityValue. Names are what write stores.
     */
    public enum rarityTypes {
        NOTHING, NEVER, UBIQUITOUS, VERY_COMMON, COMMON, HARD_TO_FIND, RARE, VERY_RARE, EXTREMELY_RARE, UNIQUE
    }

    /**
     * Each Texture is disposed in its own try block, so a failure on the first still lets the
     * second be released. Exceptions are dropped.
     */
    @Override
    public void dispose() {
        if (thumbnail != null) {
            try {
                thumbnail.dispose();
            }
            catch (Exception e) {
                // Nothing to do here
            }
        }

        if (thumbnail_alt != null){
            try {
                thumbnail_alt.dispose();
            }
            catch (Exception e) {
                // Nothing to do here
            }
        }
    }

    /**
     * Example: 59 becomes 60, and 60 stays 60; -1 never changes.
     */
    public void ageIt () {
        if (ageMonths != -1) {
            ageMonths = ageMonths + 1;
            if (ageMonths > 60) {
                ageMonths = 60;
            }
        }
    }

    /**
     * Field order must match read exactly. genericDescription, roomTypes and the Textures are not
     * stored. A null rarity or quality throws at toString; the exception is logged and reported,
     * and the stream is left partly written.
     */
    @Override
    public void write(Kryo kryo, Output output) {
        // Write object values to Kryo buffer
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();

        try {
            gameLoader.kWriteString(output, UID);
            gameLoader.kWriteString(output, name);
            gameLoader.kWriteString(output, thumbnailName);
            gameLoader.kWriteFloat(output, weight);
            gameLoader.kWriteFloat(output, price);
            gameLoader.kWriteString(output, itemType.toString());
            gameLoader.kWriteString(output, libraryId);
            gameLoader.kWriteBoolean(output, noSell);
            gameLoader.kWriteBoolean(output, owned);
            gameLoader.kWriteBoolean(output, loot);
            gameLoader.kWriteString(output, rarity.toString());
            gameLoader.kWriteString(output, quality.toString());
            gameLoader.kWriteString(output, description);
            gameLoader.kWriteBoolean(output, canBeRandom);
            gameLoader.kWriteInt(output, ageMonths);
            gameLoader.kWriteBoolean(output, questItem);
        }
        catch (Exception e) {
            Log.i(TAG, "Error: " + e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }

    /**
     * Reads the fields in write's order. An unknown itemType, rarity or quality falls back to
     * NOTHING, UBIQUITOUS or NONE. If an exception occurs, it is logged and reported, fields read
     * so far keep their new values, and the rest keep their defaults.
     */
    @Override
    public void read(Kryo kryo, Input input) {
        // Read object values from Kryo buffer
        Boolean debug = false;
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();

        try {
            if (debug) Log.i(TAG, "   Reading Item object");
            UID = gameLoader.kReadString(input);
            if (debug) Log.i(TAG, "   UID=" + UID);
            name = gameLoader.kReadString(input);
            if (debug) Log.i(TAG, "   name=" + name);
            thumbnailName = gameLoader.kReadString(input);
            if (debug) Log.i(TAG, "   thumbnailName=" + thumbnailName);
            weight = gameLoader.kReadFloat(input);
            if (debug) Log.i(TAG, "   weight=" + weight);
            price = gameLoader.kReadFloat(input);
            if (debug) Log.i(TAG, "   price=" + price);

            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 39) {
                String itemT = gameLoader.kReadString(input);
                if (debug) Log.i(TAG, "   itemType=" + itemT);
                if (isValidItemType(itemT)) {
                    this.itemType = itemTypes.valueOf(itemT);
                } else {
                    this.itemType = itemTypes.NOTHING;
                }
            }
            else {
                String itemT = gameLoader.kReadString(input);
                if (debug) Log.i(TAG, "   itemType=" + itemT);
                if (isValidItemType(itemT)) {
                    this.itemType = itemTypes.valueOf(itemT);
                } else {
                    this.itemType = itemTypes.NOTHING;
                }
            }
            libraryId = gameLoader.kReadString(input);
            if (debug) Log.i(TAG, "   libraryId=" + libraryId);
            noSell = gameLoader.kReadBoolean(input);
            if (debug) Log.i(TAG, "   noSell=" + noSell);
            owned = gameLoader.kReadBoolean(input);
            if (debug) Log.i(TAG, "   owned=" + owned);
            loot = gameLoader.kReadBoolean(input);
            if (debug) Log.i(TAG, "   loot=" + loot);
            String rarityString = gameLoader.kReadString(input);
            if (debug) Log.i(TAG, "   rarity=" + rarityString);
            if (isValidRarity(rarityString)) {
                rarity = rarityTypes.valueOf(rarityString);
            }
            else {
                rarity = rarityTypes.UBIQUITOUS;
            }
            String qualityString = gameLoader.kReadString(input);
            if (debug) Log.i(TAG, "   quality=" + qualityString);
            if (isValidQuality(qualityString)) {
                quality = itemQualities.valueOf(qualityString);
            }
            else {
                quality = itemQualities.NONE;
            }

            description = gameLoader.kReadString(input);
            if (debug)  Log.i(TAG, "   description=" + description);

            canBeRandom = gameLoader.kReadBoolean(input);
            if (debug) Log.i(TAG, "   canBeRandom=" + canBeRandom);
            // Saves from builds before 75 do not contain these two values, so ageMonths and
            // questItem keep 0 and false.
            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 75) {
                ageMonths = gameLoader.kReadInt(input);
                questItem = gameLoader.kReadBoolean(input);
            }
        }
        catch (Exception e) {
            Log.i(TAG, "Error: " + e);
            Log.i(TAG, e.getStackTrace().toString());
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }
}
