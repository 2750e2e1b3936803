package com.elnofen;
import com.badlogic.gdx.graphics.Texture;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.UUID;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.Gdx;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.io.Input;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Extends Item, whose name, quality, rarity, libraryId, thumbnail and weight/price storage this
 * class fills and reads. KryoSerializable makes Kryo call write and read below for this type.
 */
public class Weapon extends Item implements KryoSerializable {
	private static final String TAG = "Weapon";
	/**
	 * getBlocking switches on the ordinal of this enum for shield materials (IRON is 0 through
	 * OTHER at 12), so reordering or inserting constants changes shield blocking. The names are
	 * also saved with toString and parsed with valueOf, so renaming a constant breaks loading
	 * saves that contain it.
	 */
	public enum weaponMaterials { IRON, BRONZE, STEEL, LAVA_FORGED, YEW, ASH, MULBERRY, OAK, HICKORY, MAHOGANY, ROSEWOOD, IRONWOOD, OTHER };
	/**
	 * Names are saved and parsed by string, so renaming breaks older saves. NONE is the value for
	 * every non-shield and gives zero blocking, zero weight and a zero shield price factor in the
	 * per-type tables.
	 */
	public enum shieldTypes { NONE,   BUCKLER, SMALL, MEDIUM, ASPIS, LARGE, TOWER	};
	/**
	 * Nearly every per-type table below is a switch on this enum, and getSoundEffect also tests
	 * these names as substrings (CROSSBOW contains BOW, SLINGSHOT contains SLING). The names are
	 * persisted by string. Adding or renaming a constant can therefore change sounds, tables and
	 * save compatibility at once.
	 */
	public enum weaponTypes { NOTHING, ONE_HANDED_SWORD, TWO_HANDED_SWORD, ONE_HANDED_AXE, TWO_HANDED_AXE,
		DAGGER, MACE, TWO_HANDED_MACE, CLUB, ONE_HANDED_HAMMER, TWO_HANDED_HAMMER, POLEARM,
		SPEAR, BOW, CROSSBOW, STAFF, WAND, SLINGSHOT, SLING, CLAW, SPIKE, BITE, BLUNT, KICK, NECROTIC, SHIELD, TORCH, OTHER };
	// Stats for weapons
	private float accuracyMod = 0;
	/**
	 * Flat bonus added after scaling in getRange, and for spears and polearms only in
	 * getMeleeRange; stored as int.
	 */
	private int range = 0; 
	/**
	 * Flat amount added after quality and material scaling in getBaseDmg; getPrice and isMagic
	 * also read it.
	 */
	private float baseMeleeDmg = 0;
	/**
	 * Flat amount added in getMaxDmg; a positive value makes getDescription call the weapon brutal
	 * and getExtendedDescription show it as damage.
	 */
	private float maxMeleeDmg = 0;
	/**
	 * Added on top of the per-type base in getRawBonus.
	 */
	private float rawBonus = 0;
	/**
	 * Both holy mods are fractions: display code shows them times 100 as percentages, and getPrice
	 * multiplies by 1 + value*100*0.125 for accuracy or 0.25 for damage.
	 */
	private float holyAccMod = 0;
	private float holyDmgMod = 0;
	/**
	 * Each element has a base (minimum) and max damage pair plus a resist. A base above zero
	 * (permanent plus temp) is what turns the element on in display text, hit effects and sounds;
	 * getPrice scores an element as base*3 + max.
	 */
	public float baseFireDmg = 0; 
	public float maxFireDmg = 0; 
	/**
	 * Resists are fractions shown times 100; negative values are allowed and shown with their
	 * sign.
	 */
	public float fireResist = 0; 
	public float baseIceDmg = 0; 
	public float maxIceDmg = 0; 
	public float iceResist = 0; 
	public float basePoisonDmg = 0;
	public float maxPoisonDmg = 0; 
	public float poisonResist = 0; 
	public float baseShockDmg = 0; 
	public float maxShockDmg = 0; 
	public float shockResist = 0; 
	/**
	 * Status rates are fractions. The chance getters convert them with (int)(rate*100), so 0.05
	 * becomes 5 percentage points.
	 */
	public float bleedRate = 0; 
	public float slowRate = 0; 
	public float weakRate = 0;
	public float stunRate = 0;
	public float blindRate = 0; 
	public float panicRate = 0; 
	public float sleepRate = 0; 
	public float confuseRate = 0;
	public float knockdownRate = 0; 
	/**
	 * Read through getLighting, which reports zero for an unlit torch. Display code compares
	 * lighting plus tempLighting against the tiers 0.2, 0.35, 0.5, 0.7 and 0.75.
	 */
	private float lighting = 0; 
	/**
	 * Fraction of armor bypassed, shown times 100 in the precision and bypass text.
	 */
	public float armorBypass = 0;
	/**
	 * Above zero it reads as acid: it enables the ACID overlay and the black burst hit effect.
	 * Below zero getExtendedDescription describes it as reducing armor damage.
	 */
	public float armorDamageMultiplier = 0;
	public float magicResist = 0;
	/**
	 * Boxed Boolean like the other flags here. They start non-null and read assigns them from the
	 * stream.
	 */
	public Boolean multiPart = false;
	public Boolean spirit = false;
	/**
	 * Temporary counterparts of the stats above. decrementTemporaryStatuses zeroes each one when
	 * its matching status counter reaches zero. Most readers simply add them to the permanent
	 * value, though getAccuracy, getBaseDmg and getMaxDmg apply theirs only while the counter
	 * runs.
	 */
	public float tempBaseFireDmg = 0; 
	public float tempMaxFireDmg = 0; 
	public float tempFireResist = 0; 
	public float tempBaseIceDmg = 0; 
	public float tempMaxIceDmg = 0; 
	public float tempIceResist = 0; 
	public float tempBasePoisonDmg = 0;
	public float tempMaxPoisonDmg = 0; 
	public float tempPoisonResist = 0; 
	public float tempBaseShockDmg = 0; 
	public float tempMaxShockDmg = 0; 
	public float tempShockResist = 0; 
	public float tempBleedRate = 0; 
	public float tempSlowRate = 0; 
	public float tempWeakRate = 0;
	public float tempStunRate = 0;
	public float tempBlindRate = 0; 
	public float tempPanicRate = 0; 
	public float tempSleepRate = 0; 
	public float tempConfuseRate = 0;
	public float tempKnockdownRate = 0; 
	public float tempLighting = 0; 
	public float tempAccuracyMod = 0;
	/**
	 * These are multipliers, not flat amounts: getBaseDmg and getMaxDmg scale the type base by 1 +
	 * this value while meleeDmgStatus is above zero.
	 */
	public float tempBaseMeleeDmgMod = 0;
	public float tempMaxMeleeDmgMod = 0;
	public float tempRawBonus = 0;
	public float tempArmorBypass = 0;
	public float tempArmorDamageMultiplier = 0;
	public float tempMagicResist = 0;
	public float tempHolyAccMod = 0;
	public float tempHolyDmgMod = 0;
	/**
	 * Int field that write stores as a float and read casts back to int.
	 */
	public int tempRange = 0;
	/**
	 * When not NONE, getExtendedDescription names this type instead of monsterType, while the MT
	 * mods of both are summed.
	 */
	public Monster.monsterTypes tempMonsterType = Monster.monsterTypes.NONE;
	public float tempMTAccuracyMod = 0;
	public float tempMTDmgBonus = 0;
	/**
	 * When true, a chance getter called with true leaves the temp rate out.
	 * decrementTemporaryStatuses never clears it; only resetTemporaryStatuses and read change it.
	 */
	public Boolean tempBuffIsMeleeOnly = false;
	/**
	 * Turn counters. Above zero means the matching temp buff is active; decrementTemporaryStatuses
	 * lowers each by one per call and clears the guarded temp values on reaching zero.
	 * getOverlayName also treats a running elemental counter as enabling that element.
	 */
	public int fireStatus = 0; 
	public int iceStatus = 0; 
	public int shockStatus = 0; 
	public int poisonStatus = 0; 
	public int bleedStatus = 0; 
	public int slowStatus = 0; 
	public int weakStatus = 0;
	public int stunStatus = 0;
	public int blindStatus = 0; 
	public int panicStatus = 0; 
	public int sleepStatus = 0; 
	public int confuseStatus = 0;
	public int knockdownStatus = 0; 
	public int lightingStatus = 0;
	/**
	 * multiPart and spirit have no temp value. A running counter is itself the effect, as in
	 * getExtendedDescription and worksOnSpirits.
	 */
	public int multiPartStatus = 0;
	public int spiritStatus = 0;
	public int rangeStatus = 0;
	public int accuracyStatus = 0;
	public int meleeDmgStatus = 0;
	public int rawBonusStatus = 0;
	public int armorBypassStatus = 0;
	public int armorDamageMultiplierStatus = 0;
	public int magicResistStatus = 0;
	/**
	 * Guards both tempHolyAccMod and tempHolyDmgMod.
	 */
	public int holyStatus = 0;
	/**
	 * Guards tempMonsterType together with the two temp MT mods.
	 */
	public int monsterTypeStatus = 0;
	/**
	 * Palette set and ID names. Within this class they are only copied, saved and loaded as plain
	 * strings.
	 */
	public String colorBaseSet = "";
	public String colorDarkSet = "";
	public String colorLightSet = "";
	public String colorBaseID = "";
	public String colorDarkID = "";
	public String colorLightID = "";
	/**
	 * When non-empty it overrides the element-derived name in getOverlayName. Only setOverlayName,
	 * copyWeapon and read assign it.
	 */
	private String overlayName = "";
	/**
	 * Overlay animation position and count. decrementTemporaryStatuses resets both to zero when an
	 * elemental buff expires and getOverlayName then yields nothing.
	 */
	public int overlayIndex = 0;
	public int numOverlays = 0;
	public Effect.cycleTypes overlayCycleType = Effect.cycleTypes.STATIC;
	public Boolean overlayHideWhenPutAway = true;
	public weaponTypes weaponType = Weapon.weaponTypes.OTHER;	
	/**
	 * Part key passed to ImageManipulation.loadInventoryTexture when the thumbnail is built.
	 */
	public String libraryPartName = "";
	public shieldTypes shieldType = shieldTypes.NONE;
	public weaponMaterials weaponMaterial = Weapon.weaponMaterials.OTHER;
	/**
	 * Permanent monster type for the MT accuracy and damage mods. A non-NONE value alone makes
	 * isMagic true and adds a slaying word to the name.
	 */
	public Monster.monsterTypes monsterType = Monster.monsterTypes.NONE;
	public float MTAccuracyMod = 0;
	public float MTDmgBonus = 0;
	/**
	 * When true isMagic always reports false, whatever the stats are.
	 */
	public Boolean nonDetachable = false;
	/**
	 * Consulted by readyToUse only for torches and crossbows. readyUse sets it, and it is saved
	 * and loaded; copies start as true.
	 */
	private Boolean loaded = true;
	/**
	 * A fresh random UUID per instance. copyWeapon does not carry it over and read overwrites it.
	 * getFullDetails uses it to avoid comparing an item with itself, and it names the saved
	 * thumbnail file.
	 */
	public String UID = UUID.randomUUID().toString();
	
	public static final float PRICE_MULTIPLIER_PER_ACCURACY = 1;
	public static final float PRICE_MULTIPLIER_PER_DAMAGE = 1;
	public static final float PRICE_MULTIPLIER_PER_MONSTER_ACCURACY = 0.125f;
	public static final float PRICE_MULTIPLIER_PER_MONSTER_DAMAGE = 0.25f;
	public static final float PRICE_MULTIPLIER_PER_ELEMENTAL_DAMAGE = 0.5f;
	public static final float PRICE_MULTIPLIER_PER_RESIST = 25f;
	public static final float PRICE_MULTIPLIER_PER_STATUS = 35f;

	/**
	 * Marks the item type as WEAPON. Every stat starts at its field default, so a bare instance is
	 * type OTHER and material OTHER with no shield.
	 */
	public Weapon () {
		super();
		itemType = Item.itemTypes.WEAPON;
		shieldType = shieldTypes.NONE;
	}
	
	/**
	 * Copies the permanent stats, appearance and item fields into a new instance. Temp values,
	 * status counters, loaded, tempBuffIsMeleeOnly and UID are not copied, so the copy starts
	 * unbuffed, loaded and with its own random UID; getFullDetails therefore treats it as a
	 * different item from its source. Any new permanent field has to be added here by hand to be
	 * copied.
	 */
	public Weapon copyWeapon() {
		Weapon weapon = new Weapon();
		weapon.weaponType = weaponType;
		weapon.baseMeleeDmg = baseMeleeDmg;
		weapon.maxMeleeDmg = maxMeleeDmg;
		weapon.basePoisonDmg = basePoisonDmg;
		weapon.maxPoisonDmg = maxPoisonDmg;
		weapon.baseIceDmg = baseIceDmg;
		weapon.maxIceDmg = maxIceDmg;
		weapon.baseFireDmg = baseFireDmg;
		weapon.maxFireDmg = maxFireDmg;
		weapon.baseShockDmg = baseShockDmg;
		weapon.maxShockDmg = maxShockDmg;
		weapon.fireResist = fireResist;
		weapon.iceResist = iceResist;
		weapon.shockResist = shockResist;
		weapon.poisonResist = poisonResist;
		weapon.magicResist = magicResist;
		weapon.name = name;
		weapon.accuracyMod = accuracyMod;
		weapon.bleedRate = bleedRate;
		weapon.blindRate = blindRate;
		weapon.colorBaseID = colorBaseID;
		weapon.colorBaseSet = colorBaseSet;
		weapon.colorDarkID = colorDarkID;
		weapon.colorDarkSet = colorDarkSet;
		weapon.colorLightID = colorLightID;
		weapon.colorLightSet = colorLightSet;
		weapon.confuseRate = confuseRate;
		weapon.knockdownRate = knockdownRate;
		weapon.libraryPartName = libraryPartName;
		weapon.nonDetachable = nonDetachable;
		weapon.panicRate = panicRate;
		weapon.range = range;
		weapon.rawBonus = rawBonus;
		weapon.holyAccMod = holyAccMod;
		weapon.holyDmgMod = holyDmgMod;
		weapon.shieldType = shieldType;
		weapon.sleepRate = sleepRate;
		weapon.slowRate = slowRate;
		weapon.stunRate = stunRate;
		weapon.weakRate = weakRate;
		weapon.weaponMaterial = weaponMaterial;
		weapon.itemType = itemType;
		weapon.libraryId = libraryId;
		weapon.lighting = lighting;
		weapon.multiPart = multiPart;
		weapon.armorBypass = armorBypass;
		weapon.armorDamageMultiplier = armorDamageMultiplier;
		weapon.thumbnailName = thumbnailName;
		weapon.noSell = noSell;
		weapon.rarity = rarity;
		weapon.quality = quality;
		weapon.MTAccuracyMod = MTAccuracyMod;
		weapon.MTDmgBonus = MTDmgBonus;
		weapon.monsterType = monsterType;
		weapon.spirit = spirit;
		weapon.overlayName = overlayName;
		weapon.numOverlays = numOverlays;
		weapon.overlayIndex = overlayIndex;
		weapon.overlayCycleType = overlayCycleType;
		weapon.overlayHideWhenPutAway = overlayHideWhenPutAway;
		return weapon;
	}

	/**
	 * The accuracy, melee and holy accessors below read and write only the permanent fields;
	 * temporary buffs live in the temp fields.
	 */
	public void setAccuracyBonus(float accuracyMod) {
		this.accuracyMod = accuracyMod;
	}
	
	public float getAccuracyBonus() {
		return accuracyMod;
	}
	
	/**
	 * The value set here is the flat amount getBaseDmg adds after scaling.
	 */
	public void setMinMeleeDmgBonus(float baseMeleeDmg) {
		this.baseMeleeDmg = baseMeleeDmg;
	}
	
	public float getMinMeleeDmgBonus() {
		return baseMeleeDmg;
	}

	/**
	 * The value set here is the flat amount getMaxDmg adds after scaling.
	 */
	public void setMaxMeleeDmgBonus(float maxMeleeDmg) {
		this.maxMeleeDmg = maxMeleeDmg;
	}
	
	public float getMaxMeleeDmgBonus() {
		return maxMeleeDmg;
	}

	public void setRawDmgBonus(float rawBonus) {
		this.rawBonus = rawBonus;
	}
	
	public float getRawDmgBonus() {
		return rawBonus;
	}

	public void setHolyAccBonus(float holyAccMod) {
		this.holyAccMod = holyAccMod;
	}
	
	public float getHolyAccBonus() {
		return holyAccMod;
	}

	public void setHolyDmgBonus(float holyDmgMod) {
		this.holyDmgMod = holyDmgMod;
	}
	
	public float getHolyDmgBonus() {
		return holyDmgMod;
	}
	
	/**
	 * Stored as int; the getter returns it widened to float.
	 */
	public void setRangeBonus(int range) {
		this.range = range;
	}
	
	public float getRangeBonus() {
		return range;
	}
		
	/**
	 * Builds and stores the inventory thumbnail. Torches take the library's shared torch texture,
	 * and shields use the part keyed by the shield type with an _FLIP suffix. Other weapons look
	 * up the overlay named by getOverlayName, start from this type's thumbnail Y offset and
	 * overlay X offset, and add the primary offsets of the part options for this weapon type when
	 * the part library has them. A MACE with no part options gets offsets of -30 and 0.
	 */
	public void generateThumbnail(BodyReader partLibrary, Palette.ColorSet colorPalette) {
		Log.i(TAG, "generating weapon thumbnail for " + name);
		if (weaponType == weaponTypes.TORCH) {
			// torches use the library's static torch texture
			setItemThumbnail(ScreenManager.getInstance().getLibrary().getTorchTexture());
		} else if (weaponType == weaponTypes.SHIELD) {
			setItemThumbnail(ImageManipulation.loadInventoryTexture(libraryPartName, colorPalette, shieldType.toString() + "_FLIP", partLibrary, false));
		} else {
			String overlayName = getOverlayName();
			WeaponOverlay thumbnailOverlay = null;
			// An empty overlay name means no element or acid overlay, so a null overlay is passed
			// on to the texture loader.
			if (!overlayName.equals("")) {
				thumbnailOverlay = ScreenManager.getInstance().getLibrary().getWeaponOverlayFromLibrary(overlayName);
			}
			int weaponYAdjust = getOverlayYOffsetThumbnail();
			int weaponXAdjust = getOverlayXOffset();
			BodyReader.PartOptionSet partOptions = partLibrary.getPartOptionSet(weaponType.toString());
			// The part library may have no option set for this type; the built-in offsets are then
			// used unchanged.
			if (partOptions != null) {
				Log.i(TAG, "thumbnail yOffset mod=" + partOptions.primaryYOffset + " xOffset mod=" + partOptions.primaryXOffset);
				weaponYAdjust += Integer.valueOf(partOptions.primaryYOffset);
				weaponXAdjust += Integer.valueOf(partOptions.primaryXOffset);
			}
			Log.i(TAG, "thumbnail yOffset=" + weaponYAdjust + " xOffset=" + weaponXAdjust);
			setItemThumbnail(ImageManipulation.loadInventoryTexture(libraryPartName, colorPalette, weaponType.toString(), partLibrary, thumbnailOverlay, weaponYAdjust, weaponXAdjust, false));
		}
	}
	
	public Texture getThumbnail() {
		return getItemThumbnail(false);
	}
	
	public void setThumbnail(Texture thumbnail) {
		setItemThumbnail(thumbnail);
	}

    /**
     * Builds the full tooltip text with bracketed icon and color tags. It starts with
     * getExtendedDescription plus an affinity note for the renderer's class, then adds the type
     * icon, weight and price. Next comes either a weapon stat line or a shield stat line computed
     * with renderer.stats. Last is a parenthesised comparison against the item the renderer has
     * equipped in the matching slot. Percentages come from int casts and are truncated, so a mod
     * of 0.155 shows as 15.
     */
    @Override
    public String getFullDetails(CharacterRenderer renderer, Library library, float priceFactor) {


        // With no character to compute stats against, the tooltip is empty.
        if (renderer == null) return "";


        String prependDescription = getExtendedDescription(library);

        // affinity asks the library whether this weapon type suits the renderer's class.
        if (this.affinity(renderer.stats.classType)) {
            prependDescription += " +10 affinity. ";
        }

        String description = "";

        // The [newline] tag separates the prose from the icon line only when there is prose.
        if (!prependDescription.equals("")) {
            description = prependDescription + "[newline]";
        }
        else {
            description = "";
        }

        // getIconName is empty for slings, shields, torches and body attacks, which leaves out the
        // bracketed icon.
        String prependDescription2 = getIconName();

        if (!prependDescription2.equals("")){
            description = description + " [" + prependDescription2 + "] /";
        }

        description = description + " " + getWeight(renderer, library) + "[weight_icon]";

        // priceFactor scales getPrice for the context. Zero hides the price, and so does a scaled
        // value that truncates to zero, such as a torch price of 1 times 0.5.
        if (priceFactor != 0) {
            int value = (int) (getPrice() * priceFactor);
            if (value != 0) {
                description = description + " / " + value + "[coins]";
            }
        }

        float txtDamageMod, txtDamageModMelee;
        // Weapon branch. Both melee and ranged damage mods are fetched up front because a weapon
        // that is both shows both.
        if (weaponType != weaponTypes.SHIELD) {
            txtDamageModMelee = renderer.stats.getDamageMod(null, this, false, renderer.isDualWielding(), null);
            txtDamageMod = renderer.stats.getDamageMod(null, this, true, renderer.isDualWielding(), null);
            // A staff is the only type for which isMeleeWeapon and isRangedWeapon are both true,
            // so only it shows the labelled melee and ranged accuracy pair.
            if (isMeleeWeapon() && isRangedWeapon()) {
                description = description + " / [melee_icon]" + renderer.stats.getAccuracyDisplay(this,renderer.isDualWielding(),true);
                description = description + " / [ranged_icon]" + renderer.stats.getAccuracyDisplay(this,renderer.isDualWielding(),false);
                description = description + " / " + renderer.stats.getMeleeDamageRange(this, false) + "[damage_icon]";
                // Mods are fractions. Positive ones get an explicit plus, negative ones carry
                // their own minus, and zero shows nothing; 0.25 appends +25%[melee_icon].
                if (txtDamageModMelee > 0) description += "+" + ((int)(txtDamageModMelee * 100)) + "%[melee_icon]";
                else if (txtDamageModMelee < 0) description += "" + ((int)(txtDamageModMelee * 100)) + "%[melee_icon]";
                if (txtDamageMod > 0) description += "/+" + ((int)(txtDamageMod * 100)) + "%[ranged_icon]";
                else if (txtDamageMod < 0) description += "/" + ((int)(txtDamageMod * 100)) + "%[ranged_icon]";
            } else if (isMeleeWeapon()) {
                description = description + " / " + renderer.stats.getAccuracyDisplay(this,renderer.isDualWielding(),false);
                description = description + " / " + renderer.stats.getMeleeDamageRange(this, false) + "[damage_icon]";
                if (txtDamageModMelee > 0) description += "+" + ((int)(txtDamageModMelee * 100)) + "%[melee_icon]";
                else if (txtDamageModMelee < 0) description += "" + ((int)(txtDamageModMelee * 100)) + "%[melee_icon]";
            } else if (isRangedWeapon()) {
                description = description + " / " + renderer.stats.getAccuracyDisplay(this,renderer.isDualWielding(),false);
                description = description + " / " + renderer.stats.getMeleeDamageRange(this, false) + "[damage_icon]";
                if (txtDamageMod > 0) description += "+" + ((int)(txtDamageMod * 100)) + "%[ranged_icon]";
                else if (txtDamageMod < 0) description += "" + ((int)(txtDamageMod * 100)) + "%[ranged_icon]";
            }

            // Each element line appears only when base plus temp base damage is above zero. The
            // percent after it is the character's matching damage mod, not the weapon's.
            if (baseFireDmg + tempBaseFireDmg > 0) {
                description = description + " / " + renderer.stats.getFireDamageRange(this) + "[fire_icon]";
                if (renderer.stats.fireDamageMod > 0) description += "+" + ((int)(renderer.stats.fireDamageMod * 100)) + "%";
                else if (renderer.stats.fireDamageMod < 0) description += "" + ((int)(renderer.stats.fireDamageMod * 100)) + "%";
            }

            if (baseIceDmg + tempBaseIceDmg > 0) {
                description = description + " / " + renderer.stats.getIceDamageRange(this) + "[ice_icon]";
                if (renderer.stats.iceDamageMod > 0) description += "+" + ((int)(renderer.stats.iceDamageMod * 100)) + "%";
                else if (renderer.stats.iceDamageMod < 0) description += "" + ((int)(renderer.stats.iceDamageMod * 100)) + "%";
            }

            if (baseShockDmg + tempBaseShockDmg > 0) {
                description = description + " / " + renderer.stats.getShockDamageRange(this) + "[shock_icon]";
                if (renderer.stats.shockDamageMod > 0) description += "+" + ((int)(renderer.stats.shockDamageMod * 100)) + "%";
                else if (renderer.stats.shockDamageMod < 0) description += "" + ((int)(renderer.stats.shockDamageMod * 100)) + "%";
            }

            if (basePoisonDmg + tempBasePoisonDmg > 0) {
                description = description + " / " + renderer.stats.getPoisonDamageRange(this) + "[poison_icon]";
                if (renderer.stats.poisonDamageMod > 0) description += "+" + ((int)(renderer.stats.poisonDamageMod * 100)) + "%";
                else if (renderer.stats.poisonDamageMod < 0) description += "" + ((int)(renderer.stats.poisonDamageMod * 100)) + "%";
            }

            // getBlocking already returns a whole number, so the cast only drops the decimal
            // point.
            description += " / " + (int)getBlocking() + "[weapon_blocking_icon]";

            String effects = "";

            // Effect icons follow. Spirit shows while it is permanent or while spiritStatus runs.
            if (spirit || (spiritStatus > 0)) {
                effects += " [spirit_icon]";
            }

            // getBleedChance and the other three chance getters return whole percentages that
            // already include the type base, material bonus and temp rate.
            if (getBleedChance(false)!=0) {
                effects += " " + ((int)(((float)getBleedChance(false)) + renderer.stats.getBleedChance() * 100)) + "%[bleed_icon]";
            }

            if (getKnockdownChance(false)!=0) {
                effects += " " + ((int)(((float)getKnockdownChance(false)) + renderer.stats.getKnockdownChance() * 100)) + "%[down_icon]";
            }

            if (getStunChance(false)!=0) {
                effects += " " + ((int)(((float)getStunChance(false)) + renderer.stats.getStunChance() * 100)) + "%[stun_icon]";
            }

            if (getWeakChance(false)!=0) {
                effects += " " + ((int)(((float)getWeakChance(false)) + renderer.stats.getWeakChance() * 100)) + "%[weak_icon]";
            }

            // For the remaining statuses the entry appears when the permanent rate is non-zero or
            // the counter runs. The value shown is permanent plus temp rate plus the character's
            // chance, all times 100.
            if (sleepRate != 0 || sleepStatus > 0) {
                effects += " " + ((int)((sleepRate+tempSleepRate) * 100 + renderer.stats.getSleepChance() * 100)) + "%[sleep_icon]";
            }

            if (slowRate != 0 || slowStatus > 0) {
                effects += " " + ((int)((slowRate+tempSlowRate) * 100 + renderer.stats.getSlowChance() * 100)) + "%[slow_icon]";
            }

            if (blindRate != 0 || blindStatus > 0) {
                effects += " " + ((int)((blindRate+tempBlindRate) * 100 + renderer.stats.getBlindChance() * 100)) + "%[blind_icon]";
            }

            if (panicRate != 0 || panicStatus > 0) {
                effects += " " + ((int)((panicRate+tempPanicRate) * 100 + renderer.stats.getPanicChance() * 100)) + "%[panic_icon]";
            }

            if (confuseRate != 0 || confuseStatus > 0) {
                effects += " " + ((int)((confuseRate+tempConfuseRate) * 100 + renderer.stats.getConfuseChance() * 100)) + "%[confuse_icon]";
            }

            if (armorBypass != 0 || armorBypassStatus > 0) {
                effects += " " + ((int)((armorBypass+tempArmorBypass) * 100)) + "%[precision_icon]";
            }

            if (armorDamageMultiplier > 0 || armorDamageMultiplierStatus > 0) {
                effects += " +" + ((int)((armorDamageMultiplier+tempArmorDamageMultiplier) * 100)) + "%[acid_icon]";
            }

            // plusMinus formats the signed whole percent, so positive and negative holy mods both
            // show.
            if (holyAccMod + tempHolyAccMod != 0) {
                effects += " " + library.plusMinus((int)((holyAccMod+tempHolyAccMod)*100)) + "%[holy_accuracy_icon]";
            }

            if (holyDmgMod + tempHolyDmgMod != 0) {
                effects += " " + library.plusMinus((int)((holyDmgMod+tempHolyDmgMod)*100)) + "%[holy_damage_icon]";
            }

            // Shown when either a permanent or a temporary monster type is set. The trailing icon
            // name is built from monsterType lowercased.
            if (monsterType != Monster.monsterTypes.NONE || tempMonsterType != Monster.monsterTypes.NONE) {
                if (MTAccuracyMod + tempMTAccuracyMod != 0) {
                    effects += " " + library.plusMinus((int)((MTAccuracyMod + tempMTAccuracyMod)*100)) + "%[accuracy_icon]";
                }
                if (MTDmgBonus + tempMTDmgBonus != 0) {
                    effects += " " + library.plusMinus((int)((MTDmgBonus + tempMTDmgBonus)*100)) + "%[damage_icon]";
                }
                effects += "[" + monsterType.toString().toLowerCase() + "_icon]";
            }


            // Light tiers are tested from brightest down, so the first match wins: above 0.75,
            // 0.5, 0.35, 0.2 and 0. A light of 0.6 shows two plus signs.
            if (lighting + tempLighting > 0.75) {
                effects += " [torch_icon]+++";
            } else if (lighting + tempLighting > 0.5) {
                effects += " [torch_icon]++";
            } else if (lighting + tempLighting > 0.35) {
                effects += " [torch_icon]+";
            } else if (lighting + tempLighting > 0.2) {
                effects += " [torch_icon]";
            } else if (lighting + tempLighting > 0) {
                effects += " [torch_icon]-";
            }

            // The effects group is appended behind one slash only if any effect added text.
            if (!effects.equals("")) {
                description = description + " /" + effects;
            }
        }
        else {
            // Shield branch: blocking, the accuracy penalty, resists and light.
            description = description + " / " + (int)getBlocking() + "[shield_blocking_icon]";

            float shieldMod = renderer.stats.shieldAccLevel;
            float shieldPenalty = shieldSizePenalty();
            // eq lowers the penalty by a quarter for each shield accuracy level of the character.
            // Level 0 keeps it whole, level 2 halves it and level 4 cancels it.
            float eq = (1 - (shieldMod * 0.25F));

            Log.i("Weapon", "ACC_SHIELD_PENALTY=10.0 shieldSizePenalty()=" + shieldPenalty + "shieldLevel="+shieldMod+" ACC_PER_SHIELD_LEVEL="+0.25F + " eq=" + eq);

            // The shown penalty is shieldSizePenalty times 10 times eq, truncated. A MEDIUM shield
            // (0.8) at level 1 gives 8*0.75 = 6.
            description = description + " / " + (int)(shieldSizePenalty()*10.0F*eq) + "[shield_accuracy_penalty_icon]";

            if (fireResist + tempFireResist != 0) {
                description = description + " / " + (int)((fireResist + tempFireResist) * 100) + "[resist_fire_icon]";
            }

            if (iceResist + tempIceResist != 0) {
                description = description + " / " + (int)((iceResist + tempIceResist) * 100) + "[resist_ice_icon]";
            }

            if (shockResist + tempShockResist != 0) {
                description += " / " + (int)((shockResist + tempShockResist) * 100) + "[resist_shock_icon]";
            }

            if (poisonResist + tempPoisonResist != 0) {
                description += " / " + (int)((poisonResist + tempPoisonResist) * 100) + "[resist_poison_icon]";
            }

            if (magicResist + tempMagicResist != 0 ) {
                description += " / " + (int)((magicResist + tempMagicResist) * 100) + "[resist_magik_icon]";
            }


            // Shield light tiers are inclusive and coarser than the weapon ones: at least 0.7, 0.5
            // or 0.2. Below 0.2 nothing is shown.
            if (lighting + tempLighting >= 0.7) {
                description += " /  [torch_icon]++";
            } else if (lighting + tempLighting >= 0.5) {
                description += " /  [torch_icon]+";
            } else if (lighting + tempLighting >= 0.20) {
                description += " /  [torch_icon]";
            }

            // Both mods are read by the weapon comparison code below. Assigning them here keeps
            // them definitely assigned for the compiler on this path.
            txtDamageModMelee = 0;
            txtDamageMod = 0;
        }

        // The compared item is the primary-slot weapon, else the secondary one. Shields are always
        // compared with the equipped shield.
        Weapon compareTo = renderer.getWeaponForPrimarySlot();
        //If we don't have a weapon in primary - look at secondary
        if (compareTo == null) {
            compareTo = renderer.getWeaponForSecondarySlot();
        }
        if (weaponType == weaponTypes.SHIELD) compareTo = renderer.getShield();

        Boolean isTwoHandDualWield = false;

        // While dual wielding, a dual-wield type (a dagger) is compared against the off-hand
        // weapon. The flag is also set for any weapon that is not two-handed, and it is passed to
        // getDamageMod for the compared weapon only.
        if (renderer.isDualWielding()) {
            if (isDualWield()) {
                compareTo = renderer.getWeaponForSecondarySlot(); // get the off hand weapon
                isTwoHandDualWield = true;
            } else if (!isTwoHanded()) {
                isTwoHandDualWield = true;
            }
        }

        // No comparison is added when nothing is equipped there or when this is the equipped item
        // itself, matched by UID.
        if (compareTo != null && !compareTo.UID.equals(UID)) {
            // Weight difference: heavier than the equipped item counts as a penalty and lighter as
            // a boost, each rounded to one decimal. For 6.0 against 4.0 it shows a 2.0 weight
            // penalty.
            float weapWeight = this.getWeight(renderer, library) - compareTo.getWeight(renderer, library);
            String comparision = "";

            if (weapWeight > 0) {
                comparision += ("[penalty_icon][Color:FF0000FF]" + Weapon.round(weapWeight,1) + "[weight_icon][] ");
            } else if (weapWeight < 0) {
                comparision += ("[boost_icon][Color:00A000FF]" + Math.abs(Weapon.round(weapWeight,1)) + "[weight_icon][] ");
            } else if (weapWeight == 0) {
                comparision += (Weapon.round(weapWeight,1) + "[weight_icon] ");
            }
            //see if its a shield first

            if (weaponType == weaponTypes.SHIELD) {
                //shields are compared differently than weapons

                int temp = (int)this.getBlocking() - (int)compareTo.getBlocking();
                // Higher blocking is the better result; an equal value shows a plain 0.
                if (temp > 0) {
                    comparision += ("/ [boost_icon][Color:00A000FF]" + (temp) + "[shield_blocking_icon][] ");
                } else if (temp < 0) {
                    comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[shield_blocking_icon][] ");
                } else if (temp == 0) {
                    comparision += ("/ " + (temp) + "[shield_blocking_icon] ");
                }

                // Both penalties use the same character shield level, so the level scales both
                // sides alike. Here a higher penalty is the worse result, so the icons are the
                // reverse of blocking.
                float ourShieldMod = renderer.stats.shieldAccLevel;
                float ourShieldPenalty = shieldSizePenalty() * 10.0F;
                float ourEq = (1 - (ourShieldMod * 0.25F));

                float compareShieldMod = renderer.stats.shieldAccLevel;
                float compareShieldPenalty = compareTo.shieldSizePenalty() * 10.0F;
                float compareEq = (1 - (compareShieldMod * 0.25F));

                temp = (int)(ourShieldPenalty*ourEq) - (int)(compareShieldPenalty*compareEq);

                if (temp > 0) {
                    comparision += ("/ [penalty_icon][Color:FF0000FF]" + temp + "[shield_accuracy_penalty_icon][] ");
                } else if (temp < 0) {
                    comparision += ("/ [boost_icon][Color:00A000FF]" + (Math.abs(temp)) + "[shield_accuracy_penalty_icon][] ");
                } else if (temp == 0) {
                    comparision += ("/ " + (temp) + "[shield_accuracy_penalty_icon] ");
                }

                // In this branch slash is used only by the light entry; the resist entries each
                // add their own separator.
                Boolean slash = false;
                float myFireResistCompare = ((fireResist + tempFireResist) * 100);
                float otherFireResistCompare = ((compareTo.fireResist + compareTo.tempFireResist) * 100);
                // Each resist is compared only when at least one of the two shields has it. The
                // difference is in whole percent points, so 0.15 against 0.1 shows a boost of 5.
                if (myFireResistCompare != 0 || otherFireResistCompare != 0) {
                    temp = (int)myFireResistCompare - (int)otherFireResistCompare;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[resist_fire_icon][]");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[resist_fire_icon][]");
                    } else if (temp == 0) {
                        comparision += ("/ 0[resist_fire_icon][]");
                    }
                }

                float myIceResistCompare = ((iceResist + tempIceResist) * 100);
                float otherIceResistCompare = ((compareTo.iceResist + compareTo.tempIceResist) * 100);

                if (myIceResistCompare != 0 || otherIceResistCompare != 0) {
                    temp = (int)myIceResistCompare - (int)otherIceResistCompare;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[resist_ice_icon][]");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[resist_ice_icon][]");
                    } else if (temp == 0) {
                        comparision += ("/ 0[resist_ice_icon][]");
                    }
                }

                float myShockResistCompare = ((shockResist + tempShockResist) * 100);
                float otherShockResistCompare = ((compareTo.shockResist + compareTo.tempShockResist) * 100);
                if (myShockResistCompare != 0 || otherShockResistCompare != 0) {
                    temp = (int)myShockResistCompare - (int)otherShockResistCompare;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[resist_shock_icon][]");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[resist_shock_icon][]");
                    } else if (temp == 0) {
                        comparision += ("/ 0[resist_shock_icon][]");
                    }
                }

                float myPoisonResistCompare = ((poisonResist + tempPoisonResist) * 100);
                float otherPoisonResistCompare = ((compareTo.poisonResist + compareTo.tempPoisonResist) * 100);
                if (myPoisonResistCompare != 0 || otherPoisonResistCompare != 0) {
                    temp = (int)myPoisonResistCompare - (int)otherPoisonResistCompare;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[resist_poison_icon][]");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[resist_poison_icon][]");
                    } else if (temp == 0) {
                        comparision += ("/ 0[resist_poison_icon][]");
                    }
                }

                float myMagicResistCompare = ((magicResist + tempMagicResist) * 100);
                float otherMagicResistCompare = ((compareTo.magicResist + compareTo.tempMagicResist) * 100);
                if (myMagicResistCompare != 0 || otherMagicResistCompare != 0) {
                    temp = (int)myMagicResistCompare - (int)otherMagicResistCompare;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[resist_magik_icon][]");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[resist_magik_icon][]");
                    } else if (temp == 0) {
                        comparision += ("/ 0[resist_magik_icon][]");
                    }
                }

                // Light is compared only by direction, as a plus or minus, with no amount; equal
                // non-zero lights add nothing.
                float myLightingCompare = (lighting + tempLighting);
                float otherLightingCompare = (compareTo.lighting + compareTo.tempLighting);
                if (myLightingCompare != 0 || otherLightingCompare != 0) {
                    float diff = myLightingCompare - otherLightingCompare;
                    if (diff > 0) {
                        if (!slash) {
                            comparision += ("/ ");
                        }

                        comparision += ("[torch_icon][Color:00A000FF]+[] ");
                        slash = true;
                    } else if (diff < 0) {
                        if (!slash) {
                            comparision += ("/ ");
                        }

                        comparision += ("[torch_icon][Color:FF0000FF]-[] ");
                        slash = true;
                    }
                }


            } //weapons below
            else {
                // The compared weapon's damage mods use the dual-wield flag worked out above, not
                // the renderer's own flag.
                float txtCompareDamageModMelee = renderer.stats.getDamageMod(null, compareTo, false, isTwoHandDualWield, null);
                float txtCompareDamageMod = renderer.stats.getDamageMod(null, compareTo, true, isTwoHandDualWield, null);

                // Accuracy for both items in both modes, truncated to int.
                int txtI = (int) (renderer.stats.getAccuracy(this, false));
                int txtRangedI = (int) (renderer.stats.getAccuracy(this, true));
                int txtI2 = (int) (renderer.stats.getAccuracy(compareTo, false));
                int txtRangedI2 = (int) (renderer.stats.getAccuracy(compareTo, true));

                int txtDamageModShow = 0;
                int txtCompareDamageModShow = 0;

                int temp;
                Boolean accDone = false;
                // When both are melee, melee accuracy is compared and melee damage mods are used.
                if (compareTo.isMeleeWeapon() && this.isMeleeWeapon()) {
                    temp = txtI - txtI2;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[melee_icon][accuracy_icon][] ");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[melee_icon][accuracy_icon][] ");
                    } else if (temp == 0) {
                        comparision += ("/ " + temp + "[melee_icon][accuracy_icon] ");
                    }
                    accDone = true;

                    txtDamageModShow = (int) (txtDamageModMelee * 100);
                    txtCompareDamageModShow = (int) (txtCompareDamageModMelee * 100);

                }
                // When both are ranged, ranged accuracy is compared. For two staves both blocks
                // run, and the ranged damage mods win because they are set last.
                if (compareTo.isRangedWeapon() && this.isRangedWeapon()) {
                    temp = txtRangedI - txtRangedI2;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[ranged_icon][accuracy_icon][] ");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[ranged_icon][accuracy_icon][] ");
                    } else if (temp == 0) {
                        comparision += ("/ " + temp + "[ranged_icon][accuracy_icon] ");
                    }
                    accDone = true;

                    txtDamageModShow = (int) (txtDamageMod * 100);
                    txtCompareDamageModShow = (int) (txtCompareDamageMod * 100);

                }

                if (!accDone) {
                    // one weapon is melee and the other ranged: compare each by its own kind
                    txtCompareDamageModShow = (int) (txtCompareDamageModMelee * 100);
                    // A melee-only compared weapon copies its melee accuracy into txtRangedI2, so
                    // the single subtraction below covers every melee/ranged pairing.
                    if (compareTo.isRangedWeapon()) {
                        txtCompareDamageModShow = (int) (txtCompareDamageMod * 100);
                    } else {
                        txtRangedI2 = txtI2;
                    }

                    txtDamageModShow = (int) (txtDamageModMelee * 100);

                    if (isRangedWeapon()) {
                        txtDamageModShow = (int) (txtDamageMod * 100);
                        txtI = txtRangedI;
                    }


                    // Each side uses its own mode: a bow against an equipped sword gives the bow's
                    // ranged accuracy minus the sword's melee accuracy.
                    temp = txtI - txtRangedI2;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[accuracy_icon][] ");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[accuracy_icon][] ");
                    } else if (temp == 0) {
                        comparision += ("/ " + temp + "[accuracy_icon] ");
                    }
                }

                // txtI and txtCompareI now hold this weapon's min and max damage; txtCompareI2 and
                // txtCompareI2Max hold the other's.
                txtI = (int) (renderer.stats.getMinMeleeDamage(this));
                int txtCompareI = (int) (renderer.stats.getMaxMeleeDamage(this));

                int txtCompareI2 = (int) (renderer.stats.getMinMeleeDamage(compareTo));
                int txtCompareI2Max = (int) (renderer.stats.getMaxMeleeDamage(compareTo));


                int txtDiffI = txtCompareI - txtCompareI2Max;
                int txtDiffI2 = txtI - txtCompareI2;

                // The min difference sets the color of the first number, and the max difference
                // picks the icon and the color of the second. For 4-10 against 3-12 the min is +1
                // (boost color) and the max is -2, so it shows the penalty icon with 1-2. Both
                // numbers are shown as absolute values.
                String diffColor = "[Color:000000FF]";
                if (txtDiffI2 > 0)
                    diffColor = "[Color:00A000FF]";
                else if (txtDiffI2 < 0)
                    diffColor = "[Color:FF0000FF]";


                if (txtDiffI > 0) {
                    comparision += ("/ [boost_icon]" + diffColor + Math.abs(txtDiffI2) + "[Color:00A000FF]-" + Math.abs(txtDiffI) + "[damage_icon][] ");
                } else if (txtDiffI < 0) {
                    comparision += ("/ [penalty_icon]" + diffColor + Math.abs(txtDiffI2) + "[Color:FF0000FF]-" + Math.abs(txtDiffI) + "[damage_icon][] ");
                } else if (txtDiffI == 0) {
                    comparision += ("/ " + diffColor + Math.abs(txtDiffI2) + "[Color:000000FF]-" + Math.abs(txtDiffI) + "[damage_icon][] ");
                }

                // Damage mod difference in whole percent; equal mods add nothing here.
                txtDiffI = txtDamageModShow - txtCompareDamageModShow;
                if (txtDiffI > 0) {
                    comparision += (" [boost_icon][Color:00A000FF]+" + txtDiffI + "%[] ");
                } else if (txtDiffI < 0) {
                    comparision += (" [penalty_icon][Color:FF0000FF]" + (txtDiffI) + "%[] ");
                }

                // The fire-named locals are reused for every element. A block appears when either
                // item has any base or max of that element and shows the base difference, then the
                // max difference.
                float txtBaseFireI = this.baseFireDmg + this.tempBaseFireDmg;
                float txtBaseFireI2 = compareTo.baseFireDmg + compareTo.tempBaseFireDmg;
                float txtMaxFireI = this.maxFireDmg + this.tempMaxFireDmg;
                float txtMaxFireI2 = compareTo.maxFireDmg + compareTo.tempMaxFireDmg;

                if (txtBaseFireI != 0 || txtMaxFireI != 0 || txtBaseFireI2 != 0 || txtMaxFireI2 != 0) {
                    txtDiffI = (int)txtBaseFireI - (int)txtBaseFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + txtDiffI + "[]");
                    } else if (txtDiffI < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[]");
                    } else if (txtDiffI == 0) {
                        comparision += ("/ 0[]");
                    }

                    txtDiffI = (int) txtMaxFireI - (int)txtMaxFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("-[Color:00A000FF]" + txtDiffI + "[fire_icon][] ");
                    } else if (txtDiffI < 0) {
                        comparision += ("-[Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[fire_icon][] ");
                    } else if (txtDiffI == 0) {
                        comparision += ("-0[fire_icon] ");
                    }
                }


                txtBaseFireI = this.baseIceDmg + this.tempBaseIceDmg;
                txtBaseFireI2 = compareTo.baseIceDmg + compareTo.tempBaseIceDmg;
                txtMaxFireI = this.maxIceDmg + this.tempMaxIceDmg;
                txtMaxFireI2 = compareTo.maxIceDmg + compareTo.tempMaxIceDmg;

                if (txtBaseFireI != 0 || txtMaxFireI != 0 || txtBaseFireI2 != 0 || txtMaxFireI2 != 0) {
                    txtDiffI = (int)txtBaseFireI - (int)txtBaseFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + txtDiffI + "[]");
                    } else if (txtDiffI < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[]");
                    } else if (txtDiffI == 0) {
                        comparision += ("/ 0[]");
                    }

                    txtDiffI = (int) txtMaxFireI - (int)txtMaxFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("-[Color:00A000FF]" + txtDiffI + "[ice_icon][] ");
                    } else if (txtDiffI < 0) {
                        comparision += ("-[Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[ice_icon][] ");
                    } else if (txtDiffI == 0) {
                        comparision += ("-0[ice_icon] ");
                    }
                }

                txtBaseFireI = this.baseShockDmg + this.tempBaseShockDmg;
                txtBaseFireI2 = compareTo.baseShockDmg + compareTo.tempBaseShockDmg;
                txtMaxFireI = this.maxShockDmg + this.tempMaxShockDmg;
                txtMaxFireI2 = compareTo.maxShockDmg + compareTo.tempMaxShockDmg;

                if (txtBaseFireI != 0 || txtMaxFireI != 0 || txtBaseFireI2 != 0 || txtMaxFireI2 != 0) {
                    txtDiffI = (int)txtBaseFireI - (int)txtBaseFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + txtDiffI + "[]");
                    } else if (txtDiffI < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[]");
                    } else if (txtDiffI == 0) {
                        comparision += ("/ 0[]");
                    }

                    txtDiffI = (int) txtMaxFireI - (int)txtMaxFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("-[Color:00A000FF]" + txtDiffI + "[shock_icon][] ");
                    } else if (txtDiffI < 0) {
                        comparision += ("-[Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[shock_icon][] ");
                    } else if (txtDiffI == 0) {
                        comparision += ("-0[shock_icon] ");
                    }
                }

                txtBaseFireI = this.basePoisonDmg + this.tempBasePoisonDmg;
                txtBaseFireI2 = compareTo.basePoisonDmg + compareTo.tempBasePoisonDmg;
                txtMaxFireI = this.maxPoisonDmg + this.tempMaxPoisonDmg;
                txtMaxFireI2 = compareTo.maxPoisonDmg + compareTo.tempMaxPoisonDmg;

                if (txtBaseFireI != 0 || txtMaxFireI != 0 || txtBaseFireI2 != 0 || txtMaxFireI2 != 0) {
                    txtDiffI = (int)txtBaseFireI - (int)txtBaseFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + txtDiffI + "[]");
                    } else if (txtDiffI < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[]");
                    } else if (txtDiffI == 0) {
                        comparision += ("/ 0[]");
                    }

                    txtDiffI = (int) txtMaxFireI - (int)txtMaxFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("-[Color:00A000FF]" + txtDiffI + "[poison_icon][] ");
                    } else if (txtDiffI < 0) {
                        comparision += ("-[Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[poison_icon][] ");
                    } else if (txtDiffI == 0) {
                        comparision += ("-0[poison_icon] ");
                    }
                }

                // Weapon blocking compare; higher is better.
                temp = (int) getBlocking() - (int) compareTo.getBlocking();
                if (temp > 0) {
                    comparision += ("/ [boost_icon][Color:00A000FF]" + (temp) + "[weapon_blocking_icon][] ");
                } else if (temp < 0) {
                    comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[weapon_blocking_icon][] ");
                } else if (temp == 0) {
                    comparision += ("/ " + temp + "[weapon_blocking_icon] ");
                }


                // slash makes sure one separator precedes the first status entry and no other.
                Boolean slash = false;
                // The first four statuses come from the chance getters and are already whole
                // percents; the later ones are raw rates and are multiplied by 100 below.
                float bleed = getBleedChance(false);
                float otherbleed = compareTo.getBleedChance(false);

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff) + "[bleed_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) bleedDiff)) + "[bleed_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[bleed_icon] ");
                    }
                }

                bleed = getKnockdownChance(false);
                otherbleed = compareTo.getKnockdownChance(false);
                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff) + "[down_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) bleedDiff)) + "[down_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[down_icon] ");
                    }
                }

                bleed = getStunChance(false);
                otherbleed = compareTo.getStunChance(false);

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff) + "[stun_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) bleedDiff)) + "[stun_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[stun_icon] ");
                    }
                }

                bleed = getWeakChance(false);
                otherbleed = compareTo.getWeakChance(false);

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff) + "[weak_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) bleedDiff)) + "[weak_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[weak_icon] ");
                    }
                }


                // Raw rate plus temp rate; for example 0.1 against 0.05 shows a boost of 5.
                bleed = sleepRate + this.tempSleepRate;
                otherbleed = compareTo.sleepRate + compareTo.tempSleepRate;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[sleep_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[sleep_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[sleep_icon] ");
                    }
                }

                bleed = slowRate + this.tempSlowRate;
                otherbleed = compareTo.slowRate + compareTo.tempSlowRate;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[slow_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[slow_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[slow_icon] ");
                    }
                }


                bleed = blindRate + this.tempBlindRate;
                otherbleed = compareTo.blindRate + compareTo.tempBlindRate;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[blind_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[blind_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[blind_icon] ");
                    }
                }


                bleed = panicRate + this.tempPanicRate;
                otherbleed = compareTo.panicRate + compareTo.tempPanicRate;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[panic_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[panic_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[panic_icon] ");
                    }
                }


                bleed = confuseRate + this.tempConfuseRate;
                otherbleed = compareTo.confuseRate + compareTo.tempConfuseRate;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[confuse_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[confuse_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[confuse_icon] ");
                    }
                }


                bleed = armorBypass + this.tempArmorBypass;
                otherbleed = compareTo.armorBypass + compareTo.tempArmorBypass;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[precision_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[precision_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[precision_icon] ");
                    }
                }


                bleed = armorDamageMultiplier + this.tempArmorDamageMultiplier;
                otherbleed = compareTo.armorDamageMultiplier + compareTo.tempArmorDamageMultiplier;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[acid_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[acid_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[acid_icon] ");
                    }
                }


                // Light is again compared only by direction.
                float myLightingCompare = (lighting + tempLighting);
                float otherLightingCompare = (compareTo.lighting + compareTo.tempLighting);

                if (myLightingCompare != 0 || otherLightingCompare != 0) {
                    float diff = myLightingCompare - otherLightingCompare;
                    if (diff > 0) {
                        if (!slash) {
                            comparision += ("/ ");
                        }

                        comparision += ("[torch_icon][Color:00A000FF]+[] ");
                        slash = true;
                    } else if (diff < 0) {
                        if (!slash) {
                            comparision += ("/ ");
                        }

                        comparision += ("[torch_icon][Color:FF0000FF]-[] ");
                        slash = true;
                    }
                }
            }

            // The weight entry is always written, so this wrap into parentheses on its own line
            // happens whenever a comparison ran.
            if (!comparision.equals("")) {
                comparision = " [newline](" + comparision + ")";
            }
            description = description + comparision;

        }
        return description;
    }

    /**
     * Builds the display name from the quality word, a monster-slaying word, adjective prefixes
     * taken from permanent stats, the material, the base name and, for wands and staves, an "of
     * <element>" suffix. It then strips underscores and title-cases the result through
     * Library.toTitleCase. Temporary buffs never change the name. Before that last step, a FINE
     * STEEL weapon named sword with baseFireDmg 1, bleedRate 0.05 and monsterType BEAST reads fine
     * beast-slaying flaming sharp STEEL sword.
     */
    @Override
	public String getDescription(Library library){
		String qualityName;
		// AVERAGE and NONE add no quality word; the other qualities use their lowercase constant
		// name.
		switch (this.quality){
			case AVERAGE:
			case NONE:
				qualityName = "";
				break;
			default:
				qualityName = quality.toString().toLowerCase();
				break;
		}

        String prefix = "";
		// Wands and staves never get element adjectives; their element goes into the suffix
		// instead.
		if (this.baseFireDmg > 0 && this.weaponType != weaponTypes.WAND && this.weaponType != weaponTypes.STAFF){
			prefix = prefix + "flaming";
		}
		if (this.baseIceDmg > 0 && this.weaponType != weaponTypes.WAND && this.weaponType != weaponTypes.STAFF){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "icy";
		}
		if (this.baseShockDmg > 0 && this.weaponType != weaponTypes.WAND && this.weaponType != weaponTypes.STAFF){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "shocking";
		}
		if (this.basePoisonDmg > 0 && this.weaponType != weaponTypes.WAND && this.weaponType != weaponTypes.STAFF){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "poison";
		}

		// the monster-slaying word goes before the other prefixes, right after the quality
		String slaying = "";
        // UNDEAD becomes holy. Types with no fixed word use the constant name, whose underscores
        // are removed at the end.
        if((this.monsterType != Monster.monsterTypes.NONE)){
        	if(this.monsterType == Monster.monsterTypes.BEAST){
        		slaying = "beast-slaying";
        	} else if (this.monsterType == Monster.monsterTypes.REPTILIAN){
				slaying = "reptile-slaying";
			} else if (this.monsterType == Monster.monsterTypes.INSECT_ARACHNID){
				slaying = "bug-slaying";
			} else if (this.monsterType == Monster.monsterTypes.UNDEAD){
				slaying = "holy";
			} else {
				slaying = monsterType.toString() + "-slaying";
			}
		}

		// Both holy mods together give one word; otherwise each positive mod gives its own.
		if((this.holyAccMod > 0) && (this.holyDmgMod > 0)){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "sanctified";
		}else{
			if ((this.holyDmgMod > 0)){
				if(!prefix.equals("")){prefix = prefix + " ";}
				prefix = prefix + "righteous";
			}
			if ((this.holyAccMod > 0)){
				if(!prefix.equals("")){prefix = prefix + " ";}
				prefix = prefix + "blessed";
			}
		}

		// Positive accuracy and max melee bonuses add precision and brutal; the base melee bonus
		// adds no word.
		if (this.getAccuracyBonus() > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "precision";
		}
		if (this.getMaxMeleeDmgBonus() > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "brutal";
		}

		if(bleedRate > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "sharp";
		}
		if(slowRate > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "slowing";
		}
		if(weakRate > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "weakenning";
		}
		if(stunRate > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "stunning";
		}
		if(blindRate > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "blinding";
		}
		if(panicRate > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "frightenning";
		}
		if(sleepRate > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "sleeping";
		}
		if(confuseRate > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "obfuscating";
		}
		if(knockdownRate > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "forcefull";
		}

		// Resist words appear only for positive resists; negative ones add nothing.
		if(fireResist > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "cooling";
		}
		if(iceResist > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "warming";
		}
		if(shockResist > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "grounding";
		}
		if(poisonResist > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "soothing";
		}
		if(magicResist > 0){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "protective";
		}

		// A light above 0.5 makes the weapon illuminated and any other positive light gives
		// glowing; wands and staves get neither.
		if(lighting > 0.5F && this.weaponType != weaponTypes.WAND && this.weaponType != weaponTypes.STAFF){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "illuminated";
		} else if (lighting > 0 && this.weaponType != weaponTypes.WAND && this.weaponType != weaponTypes.STAFF){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "glowing";
		}

		if(spirit){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "spirit";
		}

		String name;
		// Shields ignore the slaying word. SMALL, MEDIUM and LARGE read as "<size> <material>
		// <name> shield"; the other shield types read as "<material> <name> <type>".
		if(this.weaponType == weaponTypes.SHIELD){
			name = "";
			if(!qualityName.equals("")){name = qualityName + " ";}
			if(!prefix.equals("")){
				name = name + prefix + " ";
			}
			if((this.shieldType == shieldTypes.SMALL) | (this.shieldType == shieldTypes.MEDIUM) | (this.shieldType == shieldTypes.LARGE)){
				name = name + this.shieldType.toString() + " " + weaponMaterial.toString() + " " + this.name + " shield";
			}else{
				name = name + weaponMaterial.toString() + " " + this.name + " " + this.shieldType.toString();
			}
		} else if(weaponType == weaponTypes.TORCH){
			// Torches show their base name only.
			name = this.name;
		} else {
			name = "";
			if(!qualityName.equals("")){name = qualityName + " ";}
			name = name + slaying;
			if(!slaying.equals("")){name = name + " ";}
			name = name + prefix;
			if(!prefix.equals("")){name = name + " ";}
			// Material OTHER is left out of the name.
			if(!weaponMaterial.toString().equals("OTHER")){
				name = name + weaponMaterial.toString() + " ";
			}
			name = name + this.name;

			if(weaponType == weaponTypes.WAND || weaponType == weaponTypes.STAFF){
				// Each suffix is skipped if the base name already contains it, so a wand named
				// "wand of fire" does not gain a second "of fire".
				if(!this.name.contains("of fire") && baseFireDmg > 0){
					name = name  + " of fire";
				}
				if(!this.name.contains("of ice") && baseIceDmg > 0){
					name = name  + " of ice";
				}
				if(!this.name.contains("of shock") && baseShockDmg > 0){
					name = name  + " of shock";
				}
				if(!this.name.contains("of poison") && basePoisonDmg > 0){
					name = name  + " of poison";
				}
			}
		}

		// Removing underscores joins words, so LAVA_FORGED becomes LAVAFORGED before title casing.
		return Library.toTitleCase(name.replace("_", ""));
	}

	/**
	 * Torches never count. Any positive permanent holy accuracy or damage mod does.
	 */
	public Boolean isHoly(){
		if(this.weaponType == weaponTypes.TORCH){
			return false;
		}
		if(this.holyDmgMod > 0){
			return true;
		}
		if(this.holyAccMod > 0){
			return true;
		}
		return false;
	}

	/**
	 * True when any permanent bonus differs from zero or a monster type is set. Torches and
	 * nonDetachable weapons always return false, and element max damage on wands and staves is not
	 * counted. Temp values are never consulted.
	 */
	@Override
	public Boolean isMagic() {
		if(this.weaponType == weaponTypes.TORCH){
			return false;
		}
		if(nonDetachable){
			return false;
		}
		if(this.accuracyMod != 0){
			return true;
		}
		if(baseMeleeDmg != 0){
			return true;
		}
		if(maxMeleeDmg != 0){
			return true;
		}
		if(rawBonus != 0){
			return true;
		}
		if((maxFireDmg != 0) && this.weaponType != weaponTypes.WAND && this.weaponType != weaponTypes.STAFF){
			return true;
		}
		if((maxIceDmg != 0) && this.weaponType != weaponTypes.WAND && this.weaponType != weaponTypes.STAFF){
			return true;
		}
		if((maxPoisonDmg != 0) && this.weaponType != weaponTypes.WAND && this.weaponType != weaponTypes.STAFF){
			return true;
		}
		if((maxShockDmg != 0) && this.weaponType != weaponTypes.WAND && this.weaponType != weaponTypes.STAFF){
			return true;
		}
		if(fireResist != 0){
			return true;
		}
		if(iceResist != 0){
			return true;
		}
		if(shockResist != 0){
			return true;
		}
		if(poisonResist != 0){
			return true;
		}
		if(this.magicResist != 0){
			return true;
		}
		if(bleedRate != 0){
			return true;
		}
		if(slowRate != 0){
			return true;
		}
		if(weakRate != 0){
			return true;
		}
		if(stunRate != 0){
			return true;
		}
		if(blindRate != 0){
			return true;
		}
		if(panicRate != 0){
			return true;
		}
		if(sleepRate != 0){
			return true;
		}
		if(confuseRate != 0){
			return true;
		}
		if(knockdownRate != 0){
			return true;
		}
		if(armorBypass != 0){
			return true;
		}
		if(armorDamageMultiplier != 0){
			return true;
		}
		if(monsterType != Monster.monsterTypes.NONE){
			return true;
		}

		return false;
	}

    /**
     * Builds the prose paragraph: the hand and class text, the range, then one sentence per
     * non-zero stat with permanent and temp values added together. Fraction stats are shown times
     * 100 and truncated, and flat ones are truncated directly. Shields skip the range sentence.
     */
    public String getExtendedDescription(Library library) {
        String description = "";

        description = description + getWeaponClassDescription();

        if (weaponType != weaponTypes.SHIELD) {
            // A staff shows both reaches; a POOR staff of a material with no range factor reads
            // "Range 1 melee/4 ranged".
            if (isMeleeWeapon() && isRangedWeapon()) {
                description = description + "Range " + getMeleeRange() + " melee" + "/" + getRange() + " ranged";
            } else if (isMeleeWeapon()) {
                description = description + "Range " + getMeleeRange();
            } else {
                description = description + "Range " + getRange();
            }
            description = description + ". ";
        }

        // Only positive accuracy and max damage bonuses are mentioned; the base melee bonus is
        // not.
        if (accuracyMod + tempAccuracyMod > 0) {
            description = description + "+" + (int)(accuracyMod + tempAccuracyMod) + " accuracy. ";
        }
        if (maxMeleeDmg + tempMaxMeleeDmgMod > 0) {
            description = description + "+" + (int)(maxMeleeDmg + tempMaxMeleeDmgMod) + " damage. ";
        }
        if (holyAccMod + tempHolyAccMod > 0) {
            description = description + "+" + (int)((holyAccMod + tempHolyAccMod)*100) + "% holy accuracy. ";
        }
        if (holyDmgMod + tempHolyDmgMod > 0) {
            description = description + "+" + (int)((holyDmgMod + tempHolyDmgMod)*100) + "% holy damage. ";
        }
        if (baseFireDmg + tempBaseFireDmg > 0) {
            description = description + "Does " + (int)(baseFireDmg + tempBaseFireDmg) + "-" + (int)(maxFireDmg + tempMaxFireDmg) + " fire damage. ";
        }
        if (baseIceDmg + tempBaseIceDmg > 0) {
            description = description + "Does " + (int)(baseIceDmg + tempBaseIceDmg) + "-" + (int)(maxIceDmg + tempMaxIceDmg) + " ice damage. ";
        }
        if (baseShockDmg + tempBaseShockDmg > 0) {
            description = description + "Does " + (int)(baseShockDmg + tempBaseShockDmg) + "-" + (int)(maxShockDmg + tempMaxShockDmg) + " shock damage. ";
        }
        if (basePoisonDmg + tempBasePoisonDmg > 0) {
            description = description + "Does " + (int)(basePoisonDmg + tempBasePoisonDmg) + "-" + (int)(maxPoisonDmg + tempMaxPoisonDmg) + " poison damage per turn. ";
        }
        // Resists are shown with any sign, so -0.1 becomes "-10 fire resistance".
        if (fireResist + tempFireResist != 0) {
            description = description + (int)((fireResist + tempFireResist)*100) + " fire resistance. ";
        }
        if (iceResist + tempIceResist != 0) {
            description = description + (int)((iceResist + tempIceResist)*100) + " ice resistance. ";
        }
        if (shockResist + tempShockResist != 0) {
            description = description + (int)((shockResist + tempShockResist)*100) + " shock resistance. ";
        }
        if (poisonResist + tempPoisonResist != 0) {
            description = description + (int)((poisonResist + tempPoisonResist)*100) + " poison resistance. ";
        }
        if (magicResist + tempMagicResist != 0) {
            description = description + (int)((magicResist + tempMagicResist)*100) + " magik resistance. ";
        }
        if (bleedRate + tempBleedRate > 0) {
            description = description + "+" + (int)((bleedRate + tempBleedRate)*100) + "% chance to inflict bleed damage. ";
        }
        if (slowRate + tempSlowRate > 0) {
            description = description + "+" + (int)((slowRate + tempSlowRate)*100) + "% chance to inflict slow. ";
        }
        if (weakRate + tempWeakRate > 0) {
            description = description + "+" + (int)((weakRate + tempWeakRate)*100) + "% chance to inflict weak. ";
        }
        if (stunRate + tempStunRate > 0) {
            description = description + "+" + (int)((stunRate + tempStunRate)*100) + "% chance to inflict stun. ";
        }
        if (blindRate + tempBlindRate > 0) {
            description = description + "+" + (int)((blindRate + tempBlindRate)*100) + "% chance to inflict blind. ";
        }
        if (panicRate + tempPanicRate > 0) {
            description = description + "+" + (int)((panicRate + tempPanicRate)*100) + "% chance to inflict panic. ";
        }
        if (sleepRate + tempSleepRate > 0) {
            description = description + "+" + (int)((sleepRate + tempSleepRate)*100) + "% chance to inflict sleep. ";
        }
        if (confuseRate + tempConfuseRate > 0) {
            description = description + "+" + (int)((confuseRate + tempConfuseRate)*100) + "% chance to inflict confuse. ";
        }
        if (knockdownRate + tempKnockdownRate > 0) {
            description = description + "+" + (int)((knockdownRate + tempKnockdownRate)*100) + "% chance to knock down. ";
        }
        if (armorBypass + tempArmorBypass > 0) {
            description = description + "bypasses " + (int)((armorBypass + tempArmorBypass)*100) + "% of armor. ";
        }
        // Positive multipliers read as acid, and negative ones as a reduction by their magnitude;
        // zero says nothing.
        if (armorDamageMultiplier + tempArmorDamageMultiplier > 0) {
            description = description + "Acid (increases the amount of damage done to armor by " + (int)((armorDamageMultiplier + tempArmorDamageMultiplier)*100) + "%). ";
        } else if (armorDamageMultiplier + tempArmorDamageMultiplier < 0) {
            description = description + "Decreases the amount of damage done to armor by " + (int)(Math.abs(armorDamageMultiplier + tempArmorDamageMultiplier)*100) + "%. ";
        }
        if (multiPart || multiPartStatus > 0) {
            description = description + "Affects multiple target areas. ";
        }
        if (spirit || spiritStatus > 0) {
            description = description + "3x normal physical damage to spirits or ethereal creatures as SP damage. ";
        }

        // Same 0.7 and 0.5 steps as the shield tiers, but any positive light earns the weakest
        // sentence.
        if (lighting + tempLighting >= 0.7) {
            description = description + "Gives off strong light. ";
        } else if (lighting + tempLighting >= 0.5) {
            description = description + "Gives off some light. ";
        } else if (lighting + tempLighting > 0) {
            description = description + "Gives off a little light. ";
        }

        // MT mods are fractions shown times 100. Mods of 0.1 and 0.25 against UNDEAD give "+10 ACC
        // and +25% DAMAGE against undead-type creatures." Underscores become slashes, so
        // INSECT_ARACHNID reads insect/arachnid.
        if (monsterType != Monster.monsterTypes.NONE || tempMonsterType != Monster.monsterTypes.NONE) {
            String accuracyString = "";
            String dmgString = "";
            if (MTAccuracyMod + tempMTAccuracyMod > 0) {
                accuracyString = "+" + (int) ((MTAccuracyMod + tempMTAccuracyMod) * 100) + " ACC ";
            } else if (MTAccuracyMod + tempMTAccuracyMod < 0) {
                accuracyString = "-" + (int) (Math.abs(MTAccuracyMod + tempMTAccuracyMod) * 100) + " ACC ";
            }

            if (MTDmgBonus + tempMTDmgBonus > 0) {
                dmgString = "+" + (int) ((MTDmgBonus + tempMTDmgBonus) * 100) + "% DAMAGE ";
            } else if (MTDmgBonus + tempMTDmgBonus < 0) {
                dmgString = "-" + (int) (Math.abs(MTDmgBonus + tempMTDmgBonus) * 100) + "% DAMAGE ";
            }

            description = description + accuracyString;
            if (!accuracyString.equals("") && !dmgString.equals("")) {
                description = description + "and ";
            }
            description = description + dmgString;
            if (tempMonsterType != Monster.monsterTypes.NONE) {
                description = description + "against " + tempMonsterType.toString().toLowerCase().replace("_", "/") + "-type creatures. ";
            } else {
                description = description + "against " + monsterType.toString().toLowerCase().replace("_", "/") + "-type creatures. ";
            }
        }

        return description;
    }

    /**
     * Starts from the right-hand sentence, which each case either keeps (the empty cases) or
     * replaces; the body-part, torch and OTHER types clear it. The chance tiers are then appended.
     * The getters are called with false, so temp rates count in full.
     */
    public String getWeaponClassDescription() {
        String weaponClassDescription = "";

        weaponClassDescription = weaponClassDescription + "Equipped in the right hand. ";

        switch (weaponType) {
            case ONE_HANDED_SWORD:
                // Nothing extra to add
                break;
            case TWO_HANDED_SWORD:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case ONE_HANDED_AXE:
                // Nothing extra to add
                break;
            case TWO_HANDED_AXE:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case DAGGER:
                weaponClassDescription = "Equipped in the right hand. ";
                weaponClassDescription = weaponClassDescription + "With appropriate skill(s) can be dual-wielded for extra blocking, accuracy, or damage. ";
                break;
            case MACE:
                // Nothing extra to add
                break;
            case TWO_HANDED_MACE:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case CLUB:
                // Nothing extra to add
                break;
            case ONE_HANDED_HAMMER:
                // Nothing extra to add
                break;
            case TWO_HANDED_HAMMER:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case POLEARM:
                weaponClassDescription = "Wielded with both hands. Extended melee range. ";
                break;
            case SPEAR:
                weaponClassDescription = "Equipped in the right hand. Extended melee range. ";
                break;
            case BOW:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case CROSSBOW:
                weaponClassDescription = "Wielded with both hands. Takes an extra turn to reload. ";
                break;
            case STAFF:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case WAND:
                weaponClassDescription = "Equipped in the right hand. ";
                weaponClassDescription = weaponClassDescription + "Targets defend using Magik Defense. ";
                break;
            case SLINGSHOT:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case SLING:
                weaponClassDescription = "Equipped in the left hand. ";
                break;
            case SHIELD:
                weaponClassDescription = "Equipped in the left hand. ";
                break;
            case NOTHING:
            case CLAW:
            case SPIKE:
            case BLUNT:
            case BITE:
            case KICK:
            case NECROTIC:
            case TORCH:
            case OTHER:
                // No hand description for these types
                weaponClassDescription = "";
                break;
        }

        // Tiers use whole percents. Bleed and weak are Fair from 10, stun and knockdown are Good
        // from 20 and Fair from 10, and anything above zero is Slight. A STEEL ONE_HANDED_SWORD
        // has bleed 10+6 = 16, so Fair.
        if (getBleedChance(false) >= 10) {
            weaponClassDescription = weaponClassDescription + "Fair chance to inflict bleed. ";
        } else if (getBleedChance(false) > 0) {
            weaponClassDescription = weaponClassDescription + "Slight chance to inflict bleed. ";
        }

        if (getStunChance(false) >= 20) {
            weaponClassDescription = weaponClassDescription + "Good chance to inflict stun. ";
        } else if (getStunChance(false) >= 10) {
            weaponClassDescription = weaponClassDescription + "Fair chance to inflict stun. ";
        } else if (getStunChance(false) > 0) {
            weaponClassDescription = weaponClassDescription + "Slight chance to inflict stun. ";
        }

        if (getKnockdownChance(false) >= 20) {
            weaponClassDescription = weaponClassDescription + "Good chance to knock down. ";
        } else if (getKnockdownChance(false) >= 10) {
            weaponClassDescription = weaponClassDescription + "Fair chance to knock down. ";
        } else if (getKnockdownChance(false) > 0) {
            weaponClassDescription = weaponClassDescription + "Slight chance to knock down. ";
        }

        if (getWeakChance(false) >= 10) {
            weaponClassDescription = weaponClassDescription + "Fair chance to inflict weak. ";
        } else if (getWeakChance(false) > 0) {
            weaponClassDescription = weaponClassDescription + "Slight chance to inflict weak. ";
        }

        return weaponClassDescription;
    }

    /**
     * Whole-percent stun chance: a base by weapon type, a material bonus only when the type has a
     * base, then the permanent rate and the temp rate times 100. The temp part is left out only
     * when factorInFullTempBuffChance is true and the buff is melee-only. A STEEL MACE with
     * stunRate 0.05 and a melee-only tempStunRate 0.1 gives 10+6+5+10 = 31 with false and 21 with
     * true.
     */
    public int getStunChance(Boolean factorInFullTempBuffChance) {
        int stunChance = 0;
        switch (weaponType) {
            case CROSSBOW:
            case SLINGSHOT:
            case SLING:
            case SPIKE:
                stunChance += 5;
                break;
            case MACE:
            case CLUB:
            case ONE_HANDED_HAMMER:
            case BLUNT:
            case KICK:
                stunChance += 10;
                break;
            case TWO_HANDED_MACE:
            case TWO_HANDED_HAMMER:
                stunChance += 20;
                break;
        }

        // The material bonus needs a type base, so a type without one, such as a sword, gets stun
        // only from its rates.
        if (stunChance != 0) {
            // Material table shared by all four chance getters: IRONWOOD and LAVA_FORGED add 10,
            // ROSEWOOD 8, MAHOGANY, MULBERRY and STEEL 6, ASH, HICKORY and BRONZE 3. IRON, YEW,
            // OAK and OTHER add nothing.
            if (weaponMaterial == weaponMaterials.IRONWOOD) {
                stunChance += 10;
            } else if (weaponMaterial == weaponMaterials.ROSEWOOD) {
                stunChance += 8;
            } else if (weaponMaterial == weaponMaterials.MAHOGANY) {
                stunChance += 6;
            } else if (weaponMaterial == weaponMaterials.MULBERRY) {
                stunChance += 6;
            } else if (weaponMaterial == weaponMaterials.ASH || weaponMaterial == weaponMaterials.HICKORY) {
                stunChance += 3;
            } else if (weaponMaterial == weaponMaterials.BRONZE) {
                stunChance += 3;
            } else if (weaponMaterial == weaponMaterials.STEEL) {
                stunChance += 6;
            } else if (weaponMaterial == weaponMaterials.LAVA_FORGED) {
                stunChance += 10;
            }
        }

        // Each rate is truncated separately, so 0.055 adds 5.
        stunChance += (int)(stunRate*100);
        if (!factorInFullTempBuffChance || !tempBuffIsMeleeOnly) {
            stunChance += (int) (tempStunRate * 100);
        }

        return stunChance;
    }

    /**
     * Same shape as getStunChance, with a base of 10 for two-handed maces and hammers, polearms
     * and spears.
     */
    public int getKnockdownChance(Boolean factorInFullTempBuffChance) {
        int knockdownChance = 0;
        switch (weaponType) {
            case TWO_HANDED_MACE:
            case TWO_HANDED_HAMMER:
            case POLEARM:
            case SPEAR:
                knockdownChance += 10;
                break;
        }

        if (knockdownChance != 0) {
            if (weaponMaterial == weaponMaterials.IRONWOOD) {
                knockdownChance += 10;
            } else if (weaponMaterial == weaponMaterials.ROSEWOOD) {
                knockdownChance += 8;
            } else if (weaponMaterial == weaponMaterials.MAHOGANY) {
                knockdownChance += 6;
            } else if (weaponMaterial == weaponMaterials.MULBERRY) {
                knockdownChance += 6;
            } else if (weaponMaterial == weaponMaterials.ASH || weaponMaterial == weaponMaterials.HICKORY) {
                knockdownChance += 3;
            } else if (weaponMaterial == weaponMaterials.BRONZE) {
                knockdownChance += 3;
            } else if (weaponMaterial == weaponMaterials.STEEL) {
                knockdownChance += 6;
            } else if (weaponMaterial == weaponMaterials.LAVA_FORGED) {
                knockdownChance += 10;
            }
        }

        knockdownChance += (int)(knockdownRate*100);
        if (!factorInFullTempBuffChance || !tempBuffIsMeleeOnly) {
            knockdownChance += (int) (tempKnockdownRate * 100);
        }

        return knockdownChance;
    }

    /**
     * Same shape, with a base of 10 for bows and crossbows only.
     */
    public int getWeakChance(Boolean factorInFullTempBuffChance) {
        int weakChance = 0;
        switch (weaponType) {
            case BOW:
            case CROSSBOW:
                weakChance += 10;
                break;
        }

        if (weakChance != 0) {
            if (weaponMaterial == weaponMaterials.IRONWOOD) {
                weakChance += 10;
            } else if (weaponMaterial == weaponMaterials.ROSEWOOD) {
                weakChance += 8;
            } else if (weaponMaterial == weaponMaterials.MAHOGANY) {
                weakChance += 6;
            } else if (weaponMaterial == weaponMaterials.MULBERRY) {
                weakChance += 6;
            } else if (weaponMaterial == weaponMaterials.ASH || weaponMaterial == weaponMaterials.HICKORY) {
                weakChance += 3;
            } else if (weaponMaterial == weaponMaterials.BRONZE) {
                weakChance += 3;
            } else if (weaponMaterial == weaponMaterials.STEEL) {
                weakChance += 6;
            } else if (weaponMaterial == weaponMaterials.LAVA_FORGED) {
                weakChance += 10;
            }
        }

        weakChance += (int)(weakRate*100);
        if (!factorInFullTempBuffChance || !tempBuffIsMeleeOnly) {
            weakChance += (int) (tempWeakRate * 100);
        }

        return weakChance;
    }

    /**
     * Same shape. The base is 10 for swords, axes, claws and polearms and 5 for bows, crossbows,
     * spikes, spears and daggers; a LAVA_FORGED dagger gives 5+10 = 15 before rates.
     */
    public int getBleedChance(Boolean factorInFullTempBuffChance) {
        int bleedChance = 0;
        switch (weaponType) {
            case ONE_HANDED_SWORD:
            case ONE_HANDED_AXE:
            case TWO_HANDED_SWORD:
            case TWO_HANDED_AXE:
                bleedChance += 10;
                break;
            case CLAW:
            case POLEARM:
                bleedChance += 10;
                break;
            case BOW:
            case CROSSBOW:
            case SPIKE:
            case SPEAR:
            case DAGGER:
                bleedChance += 5;
                break;
        }

        if (bleedChance != 0) {
            if (weaponMaterial == weaponMaterials.IRONWOOD) {
                bleedChance += 10;
            } else if (weaponMaterial == weaponMaterials.ROSEWOOD) {
                bleedChance += 8;
            } else if (weaponMaterial == weaponMaterials.MAHOGANY) {
                bleedChance += 6;
            } else if (weaponMaterial == weaponMaterials.MULBERRY) {
                bleedChance += 6;
            } else if (weaponMaterial == weaponMaterials.ASH || weaponMaterial == weaponMaterials.HICKORY) {
                bleedChance += 3;
            } else if (weaponMaterial == weaponMaterials.BRONZE) {
                bleedChance += 3;
            } else if (weaponMaterial == weaponMaterials.STEEL) {
                bleedChance += 6;
            } else if (weaponMaterial == weaponMaterials.LAVA_FORGED) {
                bleedChance += 10;
            }
        }

        bleedChance += (int)(bleedRate*100);
        if (!factorInFullTempBuffChance || !tempBuffIsMeleeOnly) {
            bleedChance += (int) (tempBleedRate * 100);
        }

        return bleedChance;
    }

    /**
     * Advances every running buff counter by one step. A counter that reaches zero clears the temp
     * values it guards; counters already at zero are untouched, so extra calls are harmless.
     * Returns true only when a fire, ice, shock or poison buff ran out during this call; the other
     * expiries do not set the result.
     */
    public Boolean decrementTemporaryStatuses()
    {
        Boolean anyExpired = false;
        // With fireStatus at 1 this step clears the fire temp damage and resist and reports an
        // expiry; at 3 it only drops to 2.
        if (fireStatus > 0)
        {
            fireStatus--;
            if (fireStatus == 0)
            {
                tempFireResist = 0;
                tempBaseFireDmg = 0;
                tempMaxFireDmg = 0;
                anyExpired = true;
            }
        }

        if (iceStatus > 0)
        {
            iceStatus--;
            if (iceStatus == 0)
            {
                tempIceResist = 0;
                tempBaseIceDmg = 0;
                tempMaxIceDmg = 0;
                anyExpired = true;
            }
        }

        if (shockStatus > 0)
        {
            shockStatus--;
            if (shockStatus == 0)
            {
                tempShockResist = 0;
                tempBaseShockDmg = 0;
                tempMaxShockDmg = 0;
                anyExpired = true;
            }
        }

        if (poisonStatus > 0)
        {
            poisonStatus--;
            if (poisonStatus == 0)
            {
                tempPoisonResist = 0;
                tempBasePoisonDmg = 0;
                tempMaxPoisonDmg = 0;
                anyExpired = true;
            }
        }

        if (bleedStatus > 0)
        {
            bleedStatus--;
            if (bleedStatus == 0)
                tempBleedRate = 0;
        }

        if (slowStatus > 0)
        {
            slowStatus--;
            if (slowStatus == 0)
                tempSlowRate = 0;
        }

        if (weakStatus > 0)
        {
            weakStatus--;
            if (weakStatus == 0)
                tempWeakRate = 0;
        }

        if (stunStatus > 0)
        {
            stunStatus--;
            if (stunStatus == 0)
                tempStunRate = 0;
        }

        if (blindStatus > 0)
        {
            blindStatus--;
            if (blindStatus == 0)
                tempBlindRate = 0;
        }

        if (panicStatus > 0)
        {
            panicStatus--;
            if (panicStatus == 0)
                tempPanicRate = 0;
        }

        if (sleepStatus > 0)
        {
            sleepStatus--;
            if (sleepStatus == 0)
                tempSleepRate = 0;
        }

        if (confuseStatus > 0)
        {
            confuseStatus--;
            if (confuseStatus == 0)
                tempConfuseRate = 0;
        }

        if (knockdownStatus > 0)
        {
            knockdownStatus--;
            if (knockdownStatus == 0)
                tempKnockdownRate = 0;
        }

        if (lightingStatus > 0)
        {
            lightingStatus--;
            if (lightingStatus == 0)
                tempLighting = 0;
        }

        // Neither counter guards a temp value; reaching zero by itself ends the effect.
        if (multiPartStatus > 0)
        {
            multiPartStatus--;
        }

        if (spiritStatus > 0)
            spiritStatus--;

        if (rangeStatus > 0)
        {
            rangeStatus--;
            if (rangeStatus == 0)
                tempRange = 0;
        }

        if (accuracyStatus > 0)
        {
            accuracyStatus--;
            if (accuracyStatus == 0)
                tempAccuracyMod = 0;
        }

        if (meleeDmgStatus > 0)
        {
            meleeDmgStatus--;
            if (meleeDmgStatus == 0)
            {
                tempBaseMeleeDmgMod = 0;
                tempMaxMeleeDmgMod = 0;
            }
        }

        if (rawBonusStatus > 0)
        {
            rawBonusStatus--;
            if (rawBonusStatus == 0)
                tempRawBonus = 0;
        }

        if (holyStatus > 0)
        {
            holyStatus--;
            if (holyStatus == 0)
            {
                tempHolyAccMod = 0;
                tempHolyDmgMod = 0;
            }
        }

        if (armorBypassStatus > 0)
        {
            armorBypassStatus--;
            if (armorBypassStatus == 0)
                tempArmorBypass = 0;
        }

        if (armorDamageMultiplierStatus > 0)
        {
            armorDamageMultiplierStatus--;
            if (armorDamageMultiplierStatus == 0)
                tempArmorDamageMultiplier = 0;
        }

        if (magicResistStatus > 0)
        {
            magicResistStatus--;
            if (magicResistStatus == 0)
                tempMagicResist = 0;
        }

        // The temp type and both temp MT mods end together.
        if (monsterTypeStatus > 0)
        {
            monsterTypeStatus--;
            if (monsterTypeStatus == 0)
            {
                tempMonsterType = Monster.monsterTypes.NONE;
                tempMTAccuracyMod = 0;
                tempMTDmgBonus = 0;
            }
        }

        // Once an element buff ends, getOverlayName falls back to permanent stats and an explicit
        // name. If that leaves no overlay, the overlay position and count restart.
        if (anyExpired && getOverlayName().equals(""))
        {
            //reset the overlay counters if no overlay remains
            overlayIndex = 0;
            numOverlays = 0;
        }

        return anyExpired;
    }

    /**
     * Clears every counter and temp value at once, including tempBuffIsMeleeOnly, which
     * decrementTemporaryStatuses never clears. Overlay position and count are left as they are.
     */
    public void resetTemporaryStatuses()
    {
        fireStatus = 0;
        tempFireResist = 0;
        tempBaseFireDmg = 0;
        tempMaxFireDmg = 0;
        iceStatus = 0;
        tempIceResist = 0;
        tempBaseIceDmg = 0;
        tempMaxIceDmg = 0;
        shockStatus = 0;
        tempShockResist = 0;
        tempBaseShockDmg = 0;
        tempMaxShockDmg = 0;
        poisonStatus = 0;
        tempPoisonResist = 0;
        tempBasePoisonDmg = 0;
        tempMaxPoisonDmg = 0;
        bleedStatus = 0;
        tempBleedRate = 0;
        slowStatus = 0;
        tempSlowRate = 0;
        weakStatus = 0;
        tempWeakRate = 0;
        stunStatus = 0;
        tempStunRate = 0;
        blindStatus = 0;
        tempBlindRate = 0;
        panicStatus = 0;
        tempPanicRate = 0;
        sleepStatus = 0;
        tempSleepRate = 0;
        confuseStatus = 0;
        tempConfuseRate = 0;
        knockdownStatus = 0;
        tempKnockdownRate = 0;
        lightingStatus = 0;
        tempLighting = 0;
        multiPartStatus = 0;
        spiritStatus = 0;
        rangeStatus = 0;
        tempRange = 0;
        accuracyStatus = 0;
        tempAccuracyMod = 0f;
        meleeDmgStatus = 0;
        tempBaseMeleeDmgMod = 0f;
        tempMaxMeleeDmgMod = 0f;
        rawBonusStatus = 0;
        tempRawBonus = 0;
        holyStatus = 0;
        tempHolyDmgMod = 0;
        tempHolyAccMod = 0;
        armorBypassStatus = 0;
        tempArmorBypass = 0;
        armorDamageMultiplierStatus = 0;
        tempArmorDamageMultiplier = 0f;
        magicResistStatus = 0;
        tempMagicResist = 0f;
        monsterTypeStatus = 0;
        tempMonsterType = Monster.monsterTypes.NONE;
        tempMTAccuracyMod = 0f;
        tempMTDmgBonus = 0f;
        tempBuffIsMeleeOnly = false;
    }

    /**
     * Only torches and crossbows can be unready; they report the loaded flag, and every other type
     * is always ready.
     */
    public Boolean readyToUse()
    {
        switch (weaponType)
        {
            case TORCH:
            case CROSSBOW:
                return loaded;
            default:
                return true;
        }
    }

    /**
     * Sets the flag readyToUse reports. For types other than torches and crossbows it is stored
     * and saved but has no effect on readiness.
     */
    public void readyUse(Boolean loaded)
    {
        Log.i("Weapon", "setting " + weaponType.toString() + " loaded to " + loaded);
        this.loaded = loaded;
    }

    /**
     * An unlit torch gives no light. For everything else the light is permanent plus temp, read
     * without checking lightingStatus; the temp value is zeroed when that counter ends.
     */
    public float getLighting()
    {
        switch (weaponType)
        {
            case TORCH:
                if (readyToUse())
                    return lighting + tempLighting;
                else
                    return 0;
            default:
                return lighting + tempLighting;
        }
    }

    public void setLighting(float v) { lighting = v; }

    /**
     * Names the reload animations: one for torches and three for crossbows. Other types get three
     * empty names.
     */
    public AttackString getReloadAnimation()
    {
        String rand1 = "";
        String rand2 = "";
        String rand3 = "";

        switch (weaponType)
        {
            case TORCH:
                rand1 = "Torch_Light";
                break;
            case CROSSBOW:
                rand1 = "Crossbow_Reload";
                rand2 = "Crossbow_Reload1";
                rand3 = "Crossbow_Reload2";
                break;
        }

        AttackString a = new AttackString();
        a.firstAttack = rand1;
        a.secondAttack = rand2;
        a.thirdAttack = rand3;
        return a;
    }

    public float getAttackDelay()
    {
        switch (weaponType)
        {
            case SLING:
                return 1.5f;
            case BOW:
                return 1.5f;
            case SLINGSHOT:
                return 1.5f;
            case CROSSBOW:
                return 1.5f;
            case WAND:
                return 1.8f;
            case KICK:
                return 0.5f;
            default:
                return 0f;
        }
    }

    public float getAttackSoundDelay()
    {
        switch (weaponType)
        {
            case SLING:
                return 1.8f;
            case WAND:
                return 1.8f;
            default:
                return 0f;
        }
    }

    /**
     * Picks up to three animation names. Two-handed types, staves and polearms use the two-handed
     * primary name, ranged types and wands use fixed names, body attacks use Attack or Kick, and
     * the rest use the one-handed primary name. Unless the type enforces its names, each non-empty
     * name may gain a "1" suffix on a coin flip, selecting the alternate variant.
     */
    public AttackString getAttackAnimation(Boolean affectedByDexterity, Boolean ambi)
    {
        Boolean animEnforced = false;
        String rand1 = "Attack";
        String rand2 = "Attack";
        String rand3 = "";

        // MathUtils.random(100) returns 0 to 100 inclusive, so a test for below 50 succeeds on 50
        // of 101 values.
        int attack_roll1 = MathUtils.random(100);
        int attack_roll2 = MathUtils.random(100);
        int attack_roll3 = MathUtils.random(100);

        switch (weaponType)
        {
            case TWO_HANDED_SWORD:
            case TWO_HANDED_AXE:
            case TWO_HANDED_HAMMER:
            case TWO_HANDED_MACE:
            case STAFF:
            case POLEARM:
                // With ambi set, two-handed types also keep their names unchanged.
                if (ambi)
                    animEnforced = true;
                rand1 = rand2 = "Attack_Primary_2H";
                break;
            case SLING:
                rand1 = "Attack_Sling";
                rand2 = "Attack_Sling1";
                animEnforced = true;
                break;
            case SLINGSHOT:
                animEnforced = true;
                rand1 = "Ranged_Attack";
                rand2 = "Ranged_Attack_Hold";
                break;
            case BOW:
                animEnforced = true;
                rand1 = "Ranged_Attack";
                rand2 = "Ranged_Attack_Hold";
                break;
            case CROSSBOW:
                animEnforced = true;
                rand1 = "Crossbow_Attack";
                rand2 = "Crossbow_Attack_Hold";
                break;
            case WAND:
                animEnforced = true;
                rand1 = "Attack_Swirl_OH";
                rand2 = "Attack_Swirl_OH1";
                break;
            case BITE:
            case BLUNT:
            case CLAW:
                rand1 = "Attack";
                rand2 = "Attack";
                break;
            case KICK:
                rand1 = "Kick";
                rand2 = "";
                break;
            // NECROTIC keeps the defaults Attack and Attack.
            case NECROTIC:
                break;
            default:
                rand1 = rand2 = "Attack_Primary_OH";
                break;
        }
        // For a MACE with rolls 30 and 70 the result is Attack_Primary_OH1 and Attack_Primary_OH;
        // rand3 stays empty.
        if (!animEnforced)
        {
            if (attack_roll1 < 50)
                rand1 += "1";
            if (attack_roll2 < 50)
            {
                if (!rand2.equals(""))
                    rand2 += "1";
            }
            if (attack_roll3 < 50)
            {
                if (!rand3.equals(""))
                    rand3 += "1";
            }
        }

        AttackString a = new AttackString();
        a.firstAttack = rand1;
        a.secondAttack = rand2;
        a.thirdAttack = rand3;

        //left/right rolls; the names stored above are not changed by them
        if (affectedByDexterity)
        {
            int flipRoll1 = MathUtils.random(100);
            int flipRoll2 = MathUtils.random(100);
            int flipRoll3 = MathUtils.random(100);
            if (flipRoll1 < 50 && !rand1.equals(""))
                rand1 += "_flip";
            if (flipRoll2 < 50 && rand1.equals(""))
                rand2 += "_flip";
            if (flipRoll3 < 50 && rand3.equals(""))
                rand3 += "_flip";
        }

        return a;
    }

    /**
     * Joins the non-empty names with semicolons, giving "Kick" for a kick or
     * "Ranged_Attack;Ranged_Attack_Hold" for a bow. ambi is always false here.
     */
    public String getAttackString(Boolean affectedByDexterity)
    {
        AttackString a = getAttackAnimation(affectedByDexterity, false);

        String attackString = "";
        if (!a.firstAttack.equals(""))
            attackString += a.firstAttack;
        if (!a.secondAttack.equals(""))
        {
            if (!attackString.equals(""))
                attackString += ";";
            attackString += a.secondAttack;
        }
        if (!a.thirdAttack.equals(""))
        {
            if (!attackString.equals(""))
                attackString += ";";
            attackString += a.thirdAttack;
        }

        return attackString;
    }

    /**
     * Returns the visual-effect string for an attack. The first semicolon-separated part is a
     * projectile tagged [D], or NOTHING; later parts are [OT] effects. Melee types pick a black
     * burst when acid is active, a blood splatter variant for non-constructs and a yellow burst
     * for constructs. Types that break out of the switch get that same choice at the end.
     */
    public String getEffect(Boolean isUndead, Boolean isConstruct)
    {
        Boolean isFire = baseFireDmg + tempBaseFireDmg > 0;
        Boolean isIce = baseIceDmg + tempBaseIceDmg > 0;
        Boolean isShock = baseShockDmg + tempBaseShockDmg > 0;
        Boolean isArrow = false;
        Boolean isPoison = basePoisonDmg + tempBasePoisonDmg > 0;

        // random(2) gives 0, 1 or 2. A 0 selects the plain splatter name, while 1 and 2 append _1
        // or _2.
        int roll = MathUtils.random(2);
        String rollString = "";
        if (roll > 0)
            rollString = "_" + roll;

        switch (weaponType)
        {
            case DAGGER:
                break;
            case CLAW:
                break;
            case ONE_HANDED_SWORD:
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "NOTHING;[OT]BLACK_BURST";
                else if (!isConstruct)
                    return "NOTHING;[OT]BLOOD_SPLATTER" + rollString;
                else
                    return "NOTHING;[OT]YELLOW_BURST";
            case BLUNT:
            case KICK:
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "NOTHING;[OT]BLACK_BURST";
                else
                    return "NOTHING;[OT]YELLOW_BURST";
            case SPIKE:
                break;
            case TWO_HANDED_SWORD:
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "NOTHING;[OT]BLACK_BURST";
                else if (!isConstruct)
                    return "NOTHING;[OT]BLOOD_SPLATTER" + rollString;
                else
                    return "NOTHING;[OT]YELLOW_BURST";
            case MACE:
            case CLUB:
            case TWO_HANDED_MACE:
            case ONE_HANDED_HAMMER:
            case TWO_HANDED_HAMMER:
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "NOTHING;[OT]BLACK_BURST";
                else
                    return "NOTHING;[OT]YELLOW_BURST";
            case ONE_HANDED_AXE:
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "NOTHING;[OT]BLACK_BURST";
                else if (!isConstruct)
                    return "NOTHING;[OT]BLOOD_SPLATTER" + rollString;
                else
                    return "NOTHING;[OT]YELLOW_BURST";
            case TWO_HANDED_AXE:
            case POLEARM:
                break;
            // BOW falls through into CROSSBOW, so both use arrow projectiles. The element checks
            // run shock, fire, ice, poison, and the first match wins.
            case BOW:
                isArrow = true;
            case CROSSBOW:
                isArrow = true;
                if (isShock)
                    return "[D]SHOCK_ARROW;[OT]SMALL_ZAPPED";
                else if (isFire)
                    return "[D]FLAMING_ARROW;[OT]FLAMEBURST_UP";
                else if (isIce)
                    return "[D]FROZEN_ARROW;[OT]BLUE_PUFF";
                else if (isPoison)
                    return "[D]POISON_ARROW;[OT]GOO_EXPLODE";
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "[D]ARROW;[OT]BLACK_BURST";
                else if (!isConstruct)
                    return "[D]" + (isArrow ? "ARROW" : "SHOT") + ";[OT]BLOOD_SPLATTER" + rollString;
                else
                    return "[D]" + (isArrow ? "ARROW" : "SHOT") + ";[OT]YELLOW_BURST";
            case STAFF:
            case WAND:
                // For wands and staves, isUndead selects the projectile forms; otherwise only the
                // target effect is returned. With no element the result is the purple burst.
                if (isUndead)
                {
                    if (isShock)
                        return "[D]SMALL_SHOCK_BOLT" + ";[OT]SMALL_ZAPPED";
                    else if (isFire)
                        return "[D]SMALL_FLAME" + ";[OT]FLAMEBURST_UP";
                    else if (isIce)
                        return "[D]ICICLE" + ";[OT]BLUE_PUFF";
                    else if (isPoison)
                        return "[D]GREEN_GOO_STRAIGHT" + ";[OT]GOO_EXPLODE";
                    else
                        return "[D]MAGIC_MISSILE" + ";[OT]PURPLE_BURST";
                }
                else
                {
                    if (isShock)
                        return "NOTHING" + ";[OT]SMALL_ZAPPED";
                    else if (isFire)
                        return "NOTHING" + ";[OT]FLAMEBURST_UP";
                    else if (isIce)
                        return "NOTHING" + ";[OT]BLUE_PUFF";
                    else if (isPoison)
                        return "NOTHING" + ";[OT]GOO_EXPLODE";
                    else
                        return "NOTHING" + ";[OT]PURPLE_BURST";
                }
            case SLINGSHOT:
            case SLING:
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "[D]SHOT;[OT]BLACK_BURST";
                else if (!isConstruct)
                    return "[D]SHOT;[OT]BLOOD_SPLATTER" + rollString;
                else
                    return "[D]SHOT;[OT]YELLOW_BURST";
            case NECROTIC:
                return "NOTHING;[OT]BLACK_BURST";
            case OTHER:
                break;
            case TORCH:
                // Torches always give a yellow burst and a flame burst.
                return "NOTHING;[OT]YELLOW_BURST;[OT]FLAMEBURST_UP";
        }

        if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
            return "NOTHING;[OT]BLACK_BURST";
        else if (!isConstruct)
            return "NOTHING;[OT]BLOOD_SPLATTER" + rollString;
        else
            return "NOTHING;[OT]YELLOW_BURST";
    }

    /**
     * Only wands and staves get a separate hit effect, chosen in the same shock, fire, ice, poison
     * order as getEffect; other types return an empty string.
     */
    public String getHitEffect()
    {
        MathUtils.random(2);

        switch (weaponType)
        {
            case WAND:
            case STAFF:
                if (baseShockDmg + tempBaseShockDmg > 0)
                    return "[OT]SMALL_ZAPPED";
                else if(baseFireDmg + tempBaseFireDmg > 0)
                    return "[OT]FLAMEBURST_UP";
                else if(baseIceDmg + tempBaseIceDmg > 0)
                    return "[OT]BLUE_PUFF";
                else if(basePoisonDmg + tempBasePoisonDmg > 0)
                    return "[OT]GOO_EXPLODE";
                else
                    return "[OT]PURPLE_BURST";
        }
        return "";
    }

    public Boolean usesClosedHand()
    {
        switch (weaponType )
        {
            case CLAW:
                return false;
        }
        return true;
    }

    public Boolean usesFingerOverlay()
    {
        switch(weaponType)
        {
            case CROSSBOW:
            case BITE:
            case KICK:
            case SPIKE:
            case CLAW:
                return false;
        }
        return true;
    }

    /**
     * Depends on the type alone, unlike isMagic, which looks at stat bonuses.
     */
    public Boolean isMagicWeapon()
    {
        switch(weaponType)
        {
            case STAFF:
            case WAND:
                return true;
        }
        return false;
    } //spiritual weapon

    
    public enum storageArea{
        NONE, BACK, HIP;
    }    
    
    /**
     * True for spirit, any element with positive base damage, or any positive status rate other
     * than bleed. Permanent and temp values are summed.
     */
    public Boolean doesNonPhysicalDamage(){
        if (spirit || spiritStatus > 0) return true;
        if (baseFireDmg + tempBaseFireDmg > 0) return true;
        if (baseIceDmg + tempBaseIceDmg > 0) return true;
        if (baseShockDmg + tempBaseShockDmg > 0) return true;
        if (basePoisonDmg + tempBasePoisonDmg > 0) return true;
        if (slowRate + tempSlowRate > 0) return true;
        if (weakRate + tempWeakRate > 0) return true;
        if (stunRate + tempStunRate > 0) return true;
        if (blindRate + tempBlindRate > 0) return true;
        if (panicRate + tempPanicRate > 0) return true;
        if (sleepRate + tempSleepRate > 0) return true;
        if (confuseRate + tempConfuseRate > 0) return true;
        if (knockdownRate + tempKnockdownRate > 0) return true;
        
        return false;
    }
    
    /**
     * Narrower than doesNonPhysicalDamage: only spirit or an element counts, so status rates alone
     * do not.
     */
    public Boolean worksOnSpirits(){
        if (spirit || spiritStatus > 0) return true;
        if (baseFireDmg + tempBaseFireDmg > 0) return true;
        if (baseIceDmg + tempBaseIceDmg > 0) return true;
        if (baseShockDmg + tempBaseShockDmg > 0) return true;
        if (basePoisonDmg + tempBasePoisonDmg > 0) return true;
        return false;
    }

    public Boolean meleeDamageWhenRanged(){
        switch(weaponType){
            case STAFF: return false;
            default: return true;
        }
    }

    /**
     * Staves count as ranged here and also as melee in isMeleeWeapon, which is how getFullDetails
     * and getExtendedDescription show both modes. alwaysRangedWeapon leaves staves out.
     */
    public Boolean isRangedWeapon(){
        switch(weaponType){
            case BOW: case SLING: case SLINGSHOT: case CROSSBOW: case STAFF: case WAND:
                return true;
            default:
                return false;
        }
    }

    public Boolean alwaysRangedWeapon(){
        switch(weaponType){
            case BOW: case SLING: case SLINGSHOT: case CROSSBOW: case WAND:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Everything not listed counts as melee, including body attacks, torches, OTHER and staves.
     */
    public Boolean isMeleeWeapon(){
        switch(weaponType){
            case NOTHING: case BOW: case SLING: case SLINGSHOT: case CROSSBOW: case WAND: case SHIELD:
                return false;
            default:
                return true;
        }
    }
    
    public Boolean isBreaker(){
        return isMeleeWeapon();
    }

    
    /**
     * Two-handed here includes bows, slingshots, staves, polearms and crossbows. getFullDetails
     * uses it to set the dual-wield comparison flag.
     */
    public Boolean isTwoHanded(){
        switch(weaponType){
            case TWO_HANDED_AXE: case TWO_HANDED_HAMMER: case TWO_HANDED_MACE: case TWO_HANDED_SWORD: case BOW: case SLINGSHOT: case STAFF: case POLEARM: case CROSSBOW:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * getSoundEffect picks the metal shield block sound from this.
     */
    public Boolean isMetal(){
        switch(weaponMaterial){
            case STEEL: case IRON: case BRONZE: case LAVA_FORGED:
                return true;
            default:
                return false;
        }
    }    
    

    
    
    public Boolean isBladedWeapon(){
        switch(weaponType){
            case ONE_HANDED_SWORD: case ONE_HANDED_AXE: case TWO_HANDED_SWORD: case TWO_HANDED_AXE: case POLEARM: case DAGGER: 
                return true;
            default:
                return false;
        }
    }
    
    /**
     * The categories overlap: CROSSBOW is both blunt and sharp, and POLEARM is both bladed and
     * sharp.
     */
    public Boolean isBluntWeapon(){
        switch(weaponType){
            case TWO_HANDED_HAMMER: case ONE_HANDED_HAMMER: case CLUB: case MACE: case TWO_HANDED_MACE: case STAFF: case CROSSBOW: case BLUNT: case KICK: case TORCH: 
                return true;
            default:
                return false;
        }
    }
    
    public Boolean isSharpWeapon(){
        switch(weaponType){
            case ONE_HANDED_AXE: case TWO_HANDED_AXE: case ONE_HANDED_SWORD: case TWO_HANDED_SWORD: case BITE: case SPIKE: case CLAW: case DAGGER: case POLEARM: case SPEAR: case BOW: case CROSSBOW: 
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Body attacks and torches are stored nowhere. The large types listed go on the back, and the
     * rest go on the hip.
     */
    public Weapon.storageArea getStorageArea(){
        switch(weaponType){
            case TWO_HANDED_SWORD: case TWO_HANDED_AXE: case POLEARM: case BOW: case TWO_HANDED_HAMMER: case STAFF: case TWO_HANDED_MACE: case CROSSBOW: case SPEAR: case SHIELD: 
                return Weapon.storageArea.BACK;
            case KICK: case CLAW: case SPIKE: case BLUNT: case NECROTIC: case TORCH:
                return Weapon.storageArea.NONE;
            default:
                return Weapon.storageArea.HIP;
        }        
    }
    
    public Boolean closeOffHand(){
        switch(weaponType){
            case TWO_HANDED_AXE: case POLEARM: case TWO_HANDED_HAMMER: case STAFF: case TWO_HANDED_MACE: case CROSSBOW: 
                return true;
            default:
                return false;
        }
    }
    
    /**
     * TWO_HANDED_SWORD is in this list but not in usesTwoHandedIdleAnimation; it is the only type
     * for usesTwoHandedGrip.
     */
    public Boolean usesTwoHandedAnimations(){
        switch(weaponType){
            case TWO_HANDED_AXE: case TWO_HANDED_HAMMER: case STAFF: case TWO_HANDED_MACE: case POLEARM: case TWO_HANDED_SWORD:
                return true;
            default:
                return false;
        }
    }  


    public Boolean usesTwoHandedIdleAnimation(){
        switch(weaponType){
            case TWO_HANDED_AXE: case TWO_HANDED_MACE: case STAFF: case TWO_HANDED_HAMMER: case POLEARM:
                return true;
            default:
                return false;
        }
    }      
    
    public Boolean usesCBIdleAnimation(){
        switch(weaponType){
            case CROSSBOW:
                return true;
            default:
                return false;
        }
    }
    
    public Boolean usesTwoHandedGrip(){
        switch(weaponType){
            case TWO_HANDED_SWORD:
                return true;
            default:
                return false;
        }
    }
    
    public Boolean isDualUse(){
        if (weaponType == weaponTypes.STAFF) return true;
        return false;
    }
    
    /**
     * Only daggers; getFullDetails uses this to compare against the off-hand weapon.
     * permitsDualWield is the wider set.
     */
    public Boolean isDualWield(){
        if (weaponType == weaponTypes.DAGGER) return true;
        return false;
    }
    
    public Boolean isOneHandedMelee(){
        switch(weaponType){            
            case ONE_HANDED_AXE: case ONE_HANDED_HAMMER: case ONE_HANDED_SWORD: case MACE: case CLUB: case DAGGER: case SPEAR: case TORCH:
                return true;
            default:
                return false;
        }
    }
    
    public Boolean permitsDualWield(){
        switch(weaponType){            
            case ONE_HANDED_AXE: case ONE_HANDED_HAMMER: case ONE_HANDED_SWORD: case MACE: case CLUB: case DAGGER: case TORCH://dual wield
                return true;
            default:
                return false;
        }
    }    
    
    /**
     * Fixed per-type vertical offsets for the overlay on the character. Spears and all unlisted
     * types use 0.
     */
    public int getOverlayYOffset(){
        switch(weaponType){            
            case DAGGER:
                return -60;
            case ONE_HANDED_HAMMER:
                return -15;
            case CLUB:
                return -45;
            case MACE: case WAND:
                return -30;
            case POLEARM:
                return -40;
            case TWO_HANDED_AXE:
                return -150;
            case TWO_HANDED_HAMMER: case TWO_HANDED_MACE:
                return 220;
            case SPEAR:
                return 0;
            default:
                return 0;
        }
    }
    
    /**
     * Thumbnail offsets used by generateThumbnail. They differ from getOverlayYOffset; DAGGER, for
     * example, is +60 here and -60 there.
     */
    public int getOverlayYOffsetThumbnail(){
        switch(weaponType){            
            case ONE_HANDED_AXE:
                return -20;
            case CLUB:
                return 30;
            case SPIKE:
                return 0;
            case MACE:
            case WAND:
                return -30;
            case TWO_HANDED_SWORD: case STAFF: case POLEARM:
                return -80;
            case TWO_HANDED_HAMMER: case TWO_HANDED_MACE:
                return -290;
            case SPEAR:
                return -110;
            case DAGGER:
                return 60;
            default:
                return 0;
        }
    }    
    
    /**
     * Used for both character and thumbnail drawing. Hammers shift by 50 only while they have fire
     * damage, permanent or temp.
     */
    public int getOverlayXOffset(){
        switch(weaponType){            
            case DAGGER:
                return 20;
            case ONE_HANDED_AXE: case TWO_HANDED_AXE: case POLEARM:
                return 80;
            case ONE_HANDED_HAMMER: case TWO_HANDED_HAMMER:
                if (baseFireDmg + tempBaseFireDmg > 0) return 50;
                return 0;
            default:
                return 0;
        }
    }

    public void setOverlayName(String name){
        overlayName = name;
    }
    
    /**
     * An explicit name wins. Otherwise the first of shock, fire, ice, poison and acid whose
     * permanent value is positive or whose counter runs gives the base name, and the weapon type
     * adds a suffix; types without a suffix case get no overlay. A MACE with fireStatus 2 gives
     * FIRE_1H, a ONE_HANDED_SWORD with baseShockDmg 1 gives LIGHTNING, and a BOW gives an empty
     * name.
     */
    public String getOverlayName(){
        if(!overlayName.equals("")) return overlayName;
        
        String toReturn;
        
        if (baseShockDmg > 0 || shockStatus > 0){
            toReturn = "LIGHTNING";
        }else if(baseFireDmg > 0 || fireStatus > 0){
            toReturn = "FIRE";
        }else if(baseIceDmg > 0 || iceStatus > 0){
            toReturn = "ICE";
        }else if(basePoisonDmg > 0 || poisonStatus > 0){
            toReturn = "POISON";
        }else if(armorDamageMultiplier > 0 || armorDamageMultiplierStatus > 0){
            toReturn = "ACID";
        }else{
            toReturn = "";
        }


        if(!toReturn.equals("")){
            switch(weaponType){            
                case CLUB:case MACE:case DAGGER: case ONE_HANDED_AXE:
                    toReturn += "_1H";
                    break;
                case TWO_HANDED_AXE: case TWO_HANDED_MACE: case STAFF: case SPEAR: case POLEARM:
                    toReturn += "_STAFF";
                    break;
                case TWO_HANDED_SWORD:
                    toReturn += "_2H";
                    break;
                case ONE_HANDED_SWORD:
                    toReturn += "";
                    break;
                case TWO_HANDED_HAMMER: case ONE_HANDED_HAMMER:
                    toReturn += "_SIDE";
                    break;
                default:
                    toReturn = "";
                    break;
            }
        }
        
        return toReturn;
    }
    
    /**
     * Reach in tiles: spears and polearms reach 2 plus the range bonus, and everything else
     * reaches 1 with no bonus. tempRange is not added here.
     */
    public int getMeleeRange(){
        switch(weaponType){            
            case SPEAR: case POLEARM:
                return 2 + range;
            default:
                return 1;
        }
    }
    
    /**
     * Spears and polearms are fixed at 2 and non-ranged types at 1, ignoring all bonuses. Ranged
     * types scale a base (crossbow 3, bow and wand 5, slingshot and staff 4, sling 0) by quality
     * and material factors, add range and tempRange, and truncate. A FINE YEW bow gives 5*1.4*1 =
     * 7, an EXQUISITE IRONWOOD bow gives 15, and a sling's reach is only its bonuses.
     */
    public int getRange(){
        float baseRange = 4;
        
        switch(weaponType){            
            case SPEAR: case POLEARM: 
                return 2;
            case CROSSBOW:
                baseRange = 3;
                break;
            case BOW: case WAND:
                baseRange = 5;            
                break;
            case SLINGSHOT: case STAFF:
                break;
            case SLING:
                baseRange = 0;        
                break;
            default:
                return 1;
        }
        
        float materialFactor = 1.0f;
        float qualityFactor = 1.0f;

        // Metals, YEW, OAK and OTHER keep the factor of 1.0.
        switch(weaponMaterial){
            case MULBERRY: case MAHOGANY:
                materialFactor = 1.5f;
                break;
            case ROSEWOOD:
                materialFactor = 1.75f;
                break;
            case IRONWOOD:
                materialFactor = 2.0f;
                break;
            case ASH: case HICKORY:
                materialFactor = 1.25f;
                break;

        }
        
        // POOR and NONE keep 1.0. AVERAGE (1.2) sits above INFERIOR (1.1), and FINE (1.4) above
        // SUPERIOR (1.3).
        switch (quality){
            case FINE:
                qualityFactor = 1.4f;
                break;            
            case AVERAGE:
                qualityFactor = 1.2f;
                break;
            case INFERIOR:
                qualityFactor = 1.1f;
                break;
            case SUPERIOR:
                qualityFactor = 1.3f;
                break;
            case EXQUISITE:
                qualityFactor = 1.5f;
                break;                
        }  
        
        return (int)(baseRange * qualityFactor * materialFactor + range + tempRange);
    }    
    

    /**
     * Blocking as a whole number returned as a float: base factor times material factor times
     * quality factor times 6, truncated. Shields take the base from shieldType and the material
     * factor from the material ordinal. Weapons use a base of 1 (1.1 for staves) and a per-type
     * factor regardless of material, and unlisted types such as bows, wands and body attacks block
     * 0. A MEDIUM STEEL AVERAGE shield gives 16.8, so 16; an AVERAGE ONE_HANDED_SWORD gives
     * 0.7*1.4*6 = 5.88, so 5.
     */
    public float getBlocking(){
        float baseFactor = 1.0f;
        float materialFactor = 1.0f;
        float qualityFactor = 1.0f;

        switch (weaponType){
            case SHIELD:
                switch (shieldType){
                    case BUCKLER:
                        baseFactor = 0.7f;
                        break;
                    case SMALL:
                        baseFactor = 0.8f;
                        break;
                    case MEDIUM:
                        baseFactor = 1.0f;
                        break;
                    case LARGE:
                        baseFactor = 1.3f;
                        break;
                    case TOWER:
                        baseFactor = 1.5f;
                        break;
                    case ASPIS:
                        baseFactor = 1.2f;
                        break;
                    default:
                        baseFactor = 0.0f;
                        break;
                }
                
                // shield material factor, keyed by the material's ordinal
                switch (weaponMaterial.ordinal()){
                    // With the declared order, 0 IRON and 10 ROSEWOOD give 1.6, 1 BRONZE 1.8, 2
                    // STEEL and 11 IRONWOOD 2.0, 3 LAVA_FORGED 2.5, 8 HICKORY 1.2 and 9 MAHOGANY
                    // 1.4. YEW, ASH, MULBERRY, OAK and OTHER keep 1.0.
                    case 0: case 10:
                        materialFactor = 1.6f;
                        break;
                    case 1:
                        materialFactor = 1.8f;
                        break;
                    case 2: case 11:
                        materialFactor = 2.0f;
                        break;
                    case 3:
                        materialFactor = 2.5f;
                        break;
                    case 8:
                        materialFactor = 1.2f;
                        break;
                    case 9:
                        materialFactor = 1.4f;
                        break;
                }
                break;                
            case STAFF:
                baseFactor = 1.1f;
                materialFactor = 1.0f;
                break;
            case DAGGER:
                baseFactor = 1.0f;
                materialFactor = 0.3f;
                break;                
            case CROSSBOW:
                baseFactor = 1.0f;
                materialFactor = 0.3f;
                break;                
            case SPEAR: case TORCH:
                baseFactor = 1.0f;
                materialFactor = 0.2f;
                break;
            case POLEARM:
                baseFactor = 1.0f;
                materialFactor = 0.6f;
                break;
            case CLUB: case MACE:
                baseFactor = 1.0f;
                materialFactor = 0.6f;
                break;
            case TWO_HANDED_SWORD:
                baseFactor = 1.0f;
                materialFactor = 0.8f;
                break;                
            case TWO_HANDED_HAMMER: case TWO_HANDED_MACE: case TWO_HANDED_AXE: case ONE_HANDED_SWORD:
                baseFactor = 1.0f;
                materialFactor = 0.7f;
                break;
            case ONE_HANDED_AXE: case ONE_HANDED_HAMMER:
                baseFactor = 1.0f;
                materialFactor = 0.5f;
                break;
            default:
                baseFactor = 0.0f;
        }
        
        
        
        // POOR and NONE keep 1.0.
        switch (quality){
            case INFERIOR:
                qualityFactor = 1.2f;
                break;
            case AVERAGE:
                qualityFactor = 1.4f;
                break;
            case SUPERIOR:
                qualityFactor = 1.6f;
                break;
            case FINE:
                qualityFactor = 1.8f;
                break;                
            case EXQUISITE:
                qualityFactor = 2.0f;
                break;                
        }
        
        return (int)(baseFactor * materialFactor * qualityFactor * 6.0f);
    }    
    
    
    /**
     * Weight is a per-type base times a material factor times 4, rounded to one decimal. Torches
     * are fixed at 0.1, and unlisted types (body attacks, NOTHING, OTHER) weigh 0. The factor
     * starts at 0.9, and only ASH, YEW and LAVA_FORGED keep it: a YEW bow is 0.6*0.9*4 = 2.16,
     * shown as 2.2, and an IRON two-handed axe is 1.6*1.5*4 = 9.6.
     */
    @Override
    public float getWeight(CharacterRenderer arenaClients, Library library){
        float toReturn = 3.0f;
        float materialFactor = 0.9f;

        if (weaponType == Weapon.weaponTypes.TORCH)return 0.1f;

        switch (weaponType){
            case NOTHING: default: toReturn = 0.0f; break;
            case DAGGER: case SLINGSHOT: case SLING: case WAND:
                toReturn = 0.3f;
                break;
            case ONE_HANDED_HAMMER: case ONE_HANDED_SWORD: case MACE:
                toReturn = 1.0f;
                break;
            case STAFF: case ONE_HANDED_AXE: case CROSSBOW:
                toReturn = 1.1f;
                break;
            case CLUB:
                toReturn = 0.7f;
                break;            
            case TWO_HANDED_AXE:
                toReturn = 1.6f;
                break;
            case TWO_HANDED_MACE:
                toReturn = 1.7f;
                break;
            case TWO_HANDED_HAMMER: case TWO_HANDED_SWORD:
                toReturn = 1.5f;
                break;
            case POLEARM:
                toReturn = 1.8f;
                break;
            case BOW:
                toReturn = 0.6f;
                break;
            case SPEAR:
                toReturn = 0.9f;
                break;
            case SHIELD:
                switch(shieldType){
                    case BUCKLER: toReturn = 1.5f; break;
                    case SMALL: toReturn = 2.5f; break;
                    case MEDIUM: case ASPIS: toReturn = 3.0f; break;
                    case LARGE: toReturn = 3.5f; break;
                    case TOWER: toReturn = 4.0f; break;
                    default: toReturn = 0.0f; break;
                }
        }
        
        switch (weaponMaterial){
            case IRON:
                materialFactor = 1.5f;
                break;
            case BRONZE: case IRONWOOD:
                materialFactor = 1.2f;
                break;
            case ASH: case YEW: case LAVA_FORGED:
                break;
            case MAHOGANY: case ROSEWOOD:
                materialFactor = 1.1f;
                break;
            default:
                materialFactor = 1.0f;
                break;
        }     
        
        
        return round(toReturn*materialFactor*4.0f, 1) ;
    }

	// Constants
	public enum weaponSlots {
		PRIMARY, SECONDARY, AVAILABLE, BOTH, SHIELD, 
	}
	/*
	 * Attributes
	 */

	
	
	
	@Override
	public int getPrice() {
		// Price is typePrice times the rarity factor times materialPrice times qualityPrice times
		// 3 times an effects multiplier, truncated to int. A STEEL ONE_HANDED_SWORD of AVERAGE
		// quality, default rarity and no effects costs 1*1*23*10*3 = 690. Only permanent stats are
		// priced, so temp buffs never change it. Torches cost 1 whatever their stats.
		if (weaponType == weaponTypes.TORCH)
			return 1;
		
		float basePrice = 1f;
		switch (rarity) {
			case UNIQUE:
				basePrice = 2f;
				break;
			case EXTREMELY_RARE:
				basePrice = 1.75f;
				break;
			case VERY_RARE:
				basePrice = 1.5f;
				break;
			case RARE:
				basePrice = 1.35f;
				break;
			case HARD_TO_FIND:
				basePrice = 1.2f;
				break;
			default:
				basePrice = 1f;
		}
		// Unlisted types (body attacks, NOTHING, OTHER) and shields with shieldType NONE get 0,
		// which makes the whole price 0.
		float typePrice = 1.5f;
		// staves and wands gain less from elemental damage
		float elementWeight = 1f;
		switch (weaponType) {
			case ONE_HANDED_SWORD:
			case ONE_HANDED_AXE:
			case ONE_HANDED_HAMMER:
			case MACE: 
			case BOW:
			case SLING:
			case SLINGSHOT: typePrice = 1f; 
						break;
			case CLUB: typePrice = 0.5f; break;
			case TWO_HANDED_SWORD: 
			case TWO_HANDED_AXE: typePrice = 1.3f;
									break;
			case TWO_HANDED_MACE:			
			case TWO_HANDED_HAMMER:
			case POLEARM: typePrice = 1.5f; break;
			case STAFF:
			case WAND: typePrice = 0.52f;
						// elementWeight 0.2 shrinks the capped part of elemental pricing for
						// staves and wands; the excess part is not weighted.
						elementWeight = 0.2f;
						break;
			case DAGGER:
			case SPEAR: typePrice = 0.8f; break;
			case CROSSBOW: typePrice = 2f; break;
			case SHIELD:
				switch (shieldType) {
					case BUCKLER: typePrice = 0.5f; break;
					case SMALL: typePrice = 0.8f; break;
					case MEDIUM: typePrice = 1f; break;
					case ASPIS: typePrice = 1.6f; break;
					case LARGE: typePrice = 1.5f; break;
					case TOWER: typePrice = 2f; break;
					default: typePrice = 0f; break;
				}
				break;
			default: typePrice = 0f; break;
		}
		
		float materialPrice = 10f;
		switch (weaponMaterial) {
			case MAHOGANY: materialPrice = 20f; break;
			case HICKORY: materialPrice = 15f; break;
			case ASH: materialPrice = 20f; break;
			case ROSEWOOD: materialPrice = 25f; break;
			// Metal shields cost twice the weapon material price.
			case BRONZE: 
				if (weaponType == weaponTypes.SHIELD)
					materialPrice = 32f;
				else
					materialPrice = 16f;
				break;
			case STEEL: 
				if (weaponType == weaponTypes.SHIELD)
					materialPrice = 46f;
				else
					materialPrice = 23f; 
				break;
			case LAVA_FORGED: 
				if (weaponType == weaponTypes.SHIELD)
					materialPrice = 60f;
				else
					materialPrice = 30f; 
				break;
			case IRON: 
				if (weaponType == weaponTypes.SHIELD)
					materialPrice = 20f;
				else
					materialPrice = 10f; 
				// A POOR iron, yew or oak item has its typePrice capped at 1, so a POOR iron
				// crossbow is priced like a one-handed type.
				if (quality == itemQualities.POOR && typePrice > 1f)
					typePrice = 1f;
				break;
			case YEW:
			case OAK:
				if (quality == itemQualities.POOR && typePrice > 1f) {
					typePrice = 1f;
					materialPrice = 10f;
				} else
					materialPrice = 10f;
				break;
			case MULBERRY:
			case IRONWOOD:
				materialPrice = 30f;
				break;
			default:
				materialPrice = 10f;
				break;
		}
		float qualityPrice = 10f;
		switch (quality) {
			case INFERIOR: qualityPrice = 5f; break;
			// POOR and any unlisted quality such as NONE price at 1.
			case POOR: default: qualityPrice = 1f; break;
			case FINE: qualityPrice = 20f; break;
			case EXQUISITE: qualityPrice = 25f; break;
			case SUPERIOR: qualityPrice = 15f; break;
			case AVERAGE: qualityPrice = 10f; break;
		}
		
		float effectsPrice = 1f;
		
		// Elemental score is base*3 + max. Up to 6 of it multiplies by 1 +
		// 0.5*score*elementWeight, and any excess by 1 + 0.5*excess. Base 1 and max 2 give a score
		// of 5 and a factor of 3.5 (1.5 on a wand); base 2 and max 4 give 10, so 4 for the capped
		// 6 and 3 for the excess, 12 in all. The factors of several elements multiply together.
		if (baseFireDmg > 0f) {
			float adjMax = 6f > baseFireDmg*3f + maxFireDmg ? baseFireDmg*3f + maxFireDmg : 6f; // get max up to cap
			float excess = (baseFireDmg*3f + maxFireDmg) - adjMax; // get max over cap
			effectsPrice = effectsPrice * (1f + adjMax*0.5f*elementWeight) * (1f + (excess < 0f ? 0f : excess)*0.5f);
		}
		if (baseIceDmg > 0f) {
			float adjMax = 6f > baseIceDmg*3f + maxIceDmg ? baseIceDmg*3f + maxIceDmg : 6f; // get max up to cap
			float excess = (baseIceDmg*3f + maxIceDmg) - adjMax; // get max over cap
			effectsPrice = effectsPrice * (1f + adjMax*0.5f*elementWeight) * (1f + (excess < 0f ? 0f : excess)*0.5f);
		}
		if (baseShockDmg > 0f) {
			float adjMax = 6f > baseShockDmg*3f + maxShockDmg ? baseShockDmg*3f + maxShockDmg : 6f; // get max up to cap
			float excess = (baseShockDmg*3f + maxShockDmg) - adjMax; // get max over cap
			effectsPrice = effectsPrice * (1f + adjMax*0.5f*elementWeight) * (1f + (excess < 0f ? 0f : excess)*0.5f);
		}
		if (basePoisonDmg > 0f) {
			float adjMax = 6f > basePoisonDmg*3f + maxPoisonDmg ? basePoisonDmg*3f + maxPoisonDmg : 6f; // get max up to cap
			float excess = (basePoisonDmg*3f + maxPoisonDmg) - adjMax; // get max over cap
			effectsPrice = effectsPrice * (1f + adjMax*0.5f*elementWeight) * (1f + (excess < 0f ? 0f : excess)*0.5f);
		}
		// Resists count with either sign: 0.1 gives a factor of 3.5 and -0.02 gives 0.5.
		if (fireResist != 0f)
			effectsPrice *= 1f + 25f * fireResist;
		if (iceResist != 0f)
			effectsPrice *= 1f + 25f * iceResist;
		if (shockResist != 0f)
			effectsPrice *= 1f + 25f * shockResist;
		if (poisonResist != 0f)
			effectsPrice *= 1f + 25f * poisonResist;
		if (magicResist != 0f)
			effectsPrice *= 1f + 25f * magicResist;
		// Status rates count only when positive; a bleedRate of 0.1 gives a factor of 4.5.
		if (bleedRate > 0f)
			effectsPrice *= 1f + 35f * bleedRate;
		if (slowRate > 0f)
			effectsPrice *= 1f + 35f * slowRate;
		if (weakRate > 0f)
			effectsPrice *= 1f + 35f * weakRate;
		if (stunRate > 0f)
			effectsPrice *= 1f + 35f * stunRate;
		if (blindRate > 0f)
			effectsPrice *= 1f + 35f * blindRate;
		if (panicRate > 0f)
			effectsPrice *= 1f + 35f * panicRate;
		if (sleepRate > 0f)
			effectsPrice *= 1f + 35f * sleepRate;
		if (confuseRate > 0f)
			effectsPrice *= 1f + 35f * confuseRate;
		if (knockdownRate > 0f)
			effectsPrice *= 1f + 35f * knockdownRate;
		// MT mods, accuracy and melee bonuses count only when positive. Melee uses the sum of its
		// base and max bonus, so 1 and 2 give a factor of 4.
		if (MTAccuracyMod > 0)
			effectsPrice *= 1f + MTAccuracyMod * 0.125f;
		if (MTDmgBonus > 0)
			effectsPrice *= 1f + MTDmgBonus * 0.25f;
		if (accuracyMod > 0)
			effectsPrice *= 1f + accuracyMod * 1f;
		if (baseMeleeDmg > 0 || maxMeleeDmg > 0)
			effectsPrice *= 1f + (baseMeleeDmg + maxMeleeDmg)* 1f;
		// Holy mods are fractions, so a holy damage mod of 0.1 gives 1 + 10*0.25 = 3.5.
		if (holyAccMod > 0)
			effectsPrice *= 1f + holyAccMod * 100 * 0.125f;
		if (holyDmgMod > 0)
			effectsPrice *= 1f + holyDmgMod * 100 * 0.25f;
		if (spirit)
			effectsPrice *= 35.5f;
		float litEffectsPrice = effectsPrice;
		// Light multiplies by 1 + 2*lighting except on wands and staves, so a light of 0.5 doubles
		// the price.
		if (lighting > 0f && weaponType != weaponTypes.WAND &&
			weaponType != weaponTypes.STAFF)
			litEffectsPrice = effectsPrice * (1f + lighting * 2f);
		return (int)(typePrice * basePrice * materialPrice * qualityPrice * 3f * litEffectsPrice); 
	}

	@Override
	public String getItemType() {
		return weaponType.toString();
	}

	/**
	 * Icon tag for the common weapon types: TWO_HANDED_AXE gives weapon_2h_axe_icon and
	 * ONE_HANDED_SWORD gives weapon_sword_icon. Slings, shields, torches and body attacks get an
	 * empty name, which getFullDetails skips.
	 */
	public String getIconName() {
		switch (weaponType) {
			case DAGGER: 
			case MACE: case CLUB: case ONE_HANDED_AXE: case ONE_HANDED_SWORD: 
			case ONE_HANDED_HAMMER: case TWO_HANDED_SWORD: case TWO_HANDED_AXE: 
			case TWO_HANDED_HAMMER: case TWO_HANDED_MACE: case BOW: case CROSSBOW:
			case POLEARM: case SPEAR: case SLINGSHOT: case STAFF: 
			case WAND:	return ("weapon_" + weaponType.toString()
									.replace("TWO_HANDED_", "2H_")
									.replace("ONE_HANDED_", "")
									.replace(" ", "_") + "_icon").toLowerCase();
			default: return "";
		}
	}
	
	/**
	 * Minimum melee damage is the type base times the quality factor times the material factor,
	 * truncated after adding the flat baseMeleeDmg; adjQualityMod works out to quality times
	 * material. A STEEL AVERAGE ONE_HANDED_SWORD gives 3*1.5*1.6 = 7.2, so 7. While meleeDmgStatus
	 * runs, the type base is first scaled by 1 + tempBaseMeleeDmgMod, so a mod of 0.5 gives 10.8,
	 * so 10; the flat bonus is never scaled.
	 */
	public int getBaseDmg() {
		float materialMod = 1f;
		switch (weaponMaterial) {
			case MAHOGANY: materialMod = 1.5f; break;
			case HICKORY: materialMod = 1.25f; break;
			case ASH: materialMod = 1.5f; break;
			case ROSEWOOD: materialMod = 1.75f; break;
			case IRONWOOD: materialMod = 2f; break;
			case MULBERRY: materialMod = 2f; break;
			case BRONZE: materialMod = 1.35f; break;
			case STEEL: materialMod = 1.6f; break;
			case LAVA_FORGED: materialMod = 2f; break;
			case IRON: 
			default: materialMod = 1f; break;
		}
		float qualityMod = 2f;
		// NONE and any other unlisted quality fall to 1.
		switch (quality) {
			case INFERIOR: qualityMod = 1.25f; break;
			case POOR: qualityMod = 1f; break;
			case SUPERIOR: qualityMod = 1.75f; break;
			case FINE: qualityMod = 2f; break;
			case EXQUISITE: qualityMod = 2.25f; break;
			case AVERAGE: qualityMod = 1.5f; break;
			default: qualityMod = 1f; break;
		}
		float adjQualityMod = 1f + (qualityMod*materialMod - 1f)*1f;
		float base = 0f;
		switch (weaponType) {
			case ONE_HANDED_SWORD:
			case ONE_HANDED_AXE:
			case ONE_HANDED_HAMMER:
			case SPEAR:
			case CROSSBOW: base = 3f; break;
			case MACE:
			case CLUB: base = 2f; break;
			case TWO_HANDED_SWORD:
			case TWO_HANDED_AXE:
			case TWO_HANDED_HAMMER:
			case TWO_HANDED_MACE:
			case POLEARM: base = 5f; break;
			case DAGGER:
			case BOW:
			case SLINGSHOT:
			case SLING:
			case STAFF:
			case TORCH: base = 1f; break;
			case WAND:
				// A wand with fire, ice or shock damage gets no physical base; poison does not
				// trigger this.
				if (tempBaseFireDmg + baseFireDmg > 0 || tempBaseIceDmg + baseIceDmg > 0
						|| tempBaseShockDmg + baseShockDmg > 0) {
					base = 0f; // damage comes from the elemental effect
					break;
				}
				base = 1f;
				break;
			default: base = 0f; break;
		}
		if (meleeDmgStatus > 0)
			base *= 1f + tempBaseMeleeDmgMod;
		return (int) (base*adjQualityMod + baseMeleeDmg);
	} 

	/**
	 * Maximum melee damage uses the same formula as getBaseDmg with larger type bases, and STEEL
	 * uses 1.65 here instead of 1.6. A STEEL AVERAGE ONE_HANDED_SWORD gives 7*1.5*1.65 = 17.325,
	 * so 17.
	 */
	public int getMaxDmg() {
		float base = 0f;
		switch (weaponType) {
			case ONE_HANDED_SWORD: base = 7f; break;
			case TWO_HANDED_SWORD: base = 10f; break;
			case ONE_HANDED_AXE: base = 6f; break;
			case TWO_HANDED_AXE: base = 10f; break;
			case DAGGER: base = 4f; break;	
			case MACE: base = 8f; break;
			case CLUB: base = 5f; break;
			case ONE_HANDED_HAMMER: base = 6f; break;
			case TWO_HANDED_HAMMER: base = 10f; break;
			case TWO_HANDED_MACE: base = 10f; break;
			case BOW: base = 4f; break;
			case CROSSBOW: base = 8f; break;			
			case POLEARM: base = 9f; break;
			case SPEAR: base = 6f; break;	
			case SLINGSHOT:
			case SLING:
			case STAFF: base = 3f; break;
			case TORCH: base = 2f; break;
			case WAND:
				if (tempBaseFireDmg + baseFireDmg > 0 || tempBaseIceDmg + baseIceDmg > 0
						|| tempBaseShockDmg + baseShockDmg > 0) {
					base = 0f; // damage comes from the elemental effect
					break;
				}
				base = 2f;
				break;
			default: base = 0f; break;
		}
		float materialMod = 1f;
		switch (weaponMaterial) {
			case MAHOGANY: materialMod = 1.5f; break;
			case HICKORY: materialMod = 1.25f; break;
			case ASH: materialMod = 1.5f; break;
			case ROSEWOOD: materialMod = 1.75f; break;
			case IRONWOOD: materialMod = 2f; break;
			case MULBERRY: materialMod = 2f; break;
			case BRONZE: materialMod = 1.35f; break;
			case STEEL: materialMod = 1.65f; break;
			case LAVA_FORGED: materialMod = 2f; break;
			case IRON: 
			default: materialMod = 1f; break;
		}
		float qualityMod = 2f;
		switch (quality) {
			case INFERIOR: qualityMod = 1.25f; break;
			case POOR: qualityMod = 1f; break;
			case SUPERIOR: qualityMod = 1.75f; break;
			case FINE: qualityMod = 2f; break;
			case EXQUISITE: qualityMod = 2.25f; break;
			case AVERAGE: qualityMod = 1.5f; break;
			default: qualityMod = 1f; break;
		}
		float adjQualityMod = 1f + (qualityMod*materialMod - 1f)*1f;
		if (meleeDmgStatus > 0)
			base *= 1f + tempMaxMeleeDmgMod;
		return (int) (base*adjQualityMod + maxMeleeDmg); 
	} 
	
	/**
	 * Accuracy is the type base scaled by a tripled quality-material factor, plus the type's dex
	 * bonus, 20, a difficulty bonus and accuracyMod, truncated; tempAccuracyMod is added only
	 * while accuracyStatus runs. For a STEEL AVERAGE ONE_HANDED_SWORD, quality times material is
	 * 2.25, the factor is 1 + 1.25*3 = 4.75 and the base is 23.75. A player at difficulty 2 then
	 * gets 5 + 20 + 10 + 23.75 = 58.75, so 58.
	 */
	public int getAccuracy(Boolean player) {
		float base = 0f;
		float dexBonus = 0f;
		switch (weaponType) {
			case ONE_HANDED_SWORD:
			case SLINGSHOT:
			case SLING: base = 5f;
						dexBonus = 5f;
						break;
			case ONE_HANDED_AXE:
			case ONE_HANDED_HAMMER: base = 5f;
									dexBonus = 7f;
									break;
			case CLUB:
			case TWO_HANDED_SWORD:
			case TWO_HANDED_AXE:
			case TWO_HANDED_HAMMER:
			case TWO_HANDED_MACE:
			case BOW:
			case SPEAR:
			case POLEARM: base = 5f;
						dexBonus = 0f;
						break;
			case MACE:
			case STAFF: base = 4f;
						dexBonus = 4f;
						break;
			case CROSSBOW: base = 5f;
							dexBonus = 10f;
							break;
			case WAND: base = 5f; 
						dexBonus = 25f;
						break;
			case DAGGER: base = 5f;
						dexBonus = 15f;
						break;
			case TORCH: base = 0f;
						dexBonus = 0f;
						break;
			default: base = 0f;
					dexBonus = 5f;
					break;
		}
		float materialMod = 1f;
		switch (weaponMaterial) {
			case MAHOGANY: materialMod = 1.5f; break;
			case HICKORY: materialMod = 1.25f; break;
			case ASH: materialMod = 1.25f; break;
			case ROSEWOOD: materialMod = 1.65f; break;
			case IRONWOOD: materialMod = 1.85f; break;
			case MULBERRY: materialMod = 1.5f; break;
			case BRONZE: materialMod = 1.25f; break;
			case STEEL: materialMod = 1.5f; break;
			case LAVA_FORGED: materialMod = 1.65f; break;
			case IRON: 
			default: materialMod = 1f; break;
		}
		// Unlisted qualities such as NONE keep 1.
		float qualityMod = 1f;
		switch (quality) {
			case INFERIOR: qualityMod = 1.25f; break;
			case POOR: qualityMod = 1f; break;
			case SUPERIOR: qualityMod = 1.75f; break;
			case FINE: qualityMod = 2f; break;
			case EXQUISITE: qualityMod = 2.25f; break;
			case AVERAGE: qualityMod = 1.5f; break;
		}
		float adjQualityMod = 1f + (qualityMod*materialMod - 1f)*3f;
		base = base*adjQualityMod;
		// The difficulty setting has to hold an Integer for this cast to succeed.
		int difficulty = (Integer) ScreenManager.getInstance().
					getSetting(GameSettings.settingNames.DIFFICULTY);
		float enemyDexBonus = 0f;
		// The player bonus is (2 - difficulty)*5 + 10: 10 at difficulty 2 and 0 at 4. Non-players
		// get (difficulty - 2)*5 above difficulty 2, which is 10 at 4.
		if (player == true) {
			// the player's bonus shrinks as the difficulty rises
			enemyDexBonus = (2 - difficulty)*5f + 10f;
		} else {
			// on higher difficulties enemies get a bonus
			if (difficulty > 2)
				enemyDexBonus = (difficulty - 2)*5f;	
		}
		return (int) (dexBonus + 20f + enemyDexBonus + (base + 
				(((accuracyStatus > 0 ? 
						// add the status mod to base acc if timer is on
						accuracyMod + tempAccuracyMod : 
							accuracyMod)))));
	}

	/**
	 * Type base plus the permanent and temp raw bonus. The temp value counts whenever it is set;
	 * decrementTemporaryStatuses zeroes it when rawBonusStatus ends.
	 */
	public int getRawBonus() {
		int base = 0;
		switch (weaponType) {
			case TWO_HANDED_MACE:
			case TWO_HANDED_SWORD:
			case TWO_HANDED_AXE:
			case TWO_HANDED_HAMMER: base = 25; break;
			case MACE:
			case ONE_HANDED_SWORD: 
			case POLEARM: base = 15; break;
			case CROSSBOW: base = 20; break;
			case ONE_HANDED_AXE:
			case ONE_HANDED_HAMMER: base = 10; break;
			default: base = 0; break;
		}
		return (int) (base + rawBonus + tempRawBonus);
	}
	
	public Boolean canShareBackWithShield(){
		switch (weaponType) {
			case SPEAR:	return true;
			default: return false;			
		}
	}
	
	/**
	 * DAGGER and TORCH are AVAILABLE, which canSlot accepts for the secondary slot. Bows,
	 * slingshots and slings are SECONDARY, and shields are SHIELD. Everything else, including
	 * unlisted types, is PRIMARY.
	 */
	public weaponSlots getWeaponSlot() {
		switch (weaponType) {
			case ONE_HANDED_HAMMER:
			case ONE_HANDED_AXE:
			case ONE_HANDED_SWORD: 
			case MACE: 
			case CLUB:	return weaponSlots.PRIMARY;
			case WAND:
			case CROSSBOW: return weaponSlots.PRIMARY;
			case BOW:
			case SLINGSHOT:
			case SLING: return weaponSlots.SECONDARY;
			case SHIELD: return weaponSlots.SHIELD;
			case STAFF: 
			case TWO_HANDED_HAMMER:		
			case TWO_HANDED_MACE:			
			case TWO_HANDED_SWORD:
			case TWO_HANDED_AXE:		
			case SPEAR:	
			case POLEARM: return weaponSlots.PRIMARY;			
			case DAGGER:
			case TORCH: return weaponSlots.AVAILABLE;
			default: return weaponSlots.PRIMARY;
		}
	}
	
	/**
	 * Actions handled by getSoundEffect; SHIELD_METAL and HIT_METAL have no case there and give an
	 * empty path.
	 */
	public enum weaponActions
	{
		ATTACK, MISS, BLOCK, DEFLECT, SHIELD, SHIELD_METAL, HIT, HIT_METAL;
	}

	/**
	 * Matches a slot name against getWeaponSlot: primary_weapon takes PRIMARY, secondary_weapon
	 * takes PRIMARY or AVAILABLE, and shield takes SHIELD. Any other name gives false. slot must
	 * not be null because equals is called on it.
	 */
	public Boolean canSlot(String slot)
	{
		boolean validSlot = false;
		if (slot.equals("primary_weapon"))
		{
			if (this.getWeaponSlot() == weaponSlots.PRIMARY)
			{
				validSlot = true;
			}
		}else if (slot.equals("secondary_weapon"))
		{
			if (this.getWeaponSlot() == weaponSlots.PRIMARY || this.getWeaponSlot() == weaponSlots.AVAILABLE)
			{
				validSlot = true;
			}
		}else if (slot.equals("shield"))
		{
			if (this.getWeaponSlot() == weaponSlots.SHIELD)
			{
				validSlot = true;
			}
		}
		
		return validSlot;
	}
	
	/**
	 * Ranks shields from 1 for a buckler to 6 for a tower, with ASPIS between MEDIUM and LARGE;
	 * NONE and non-shields give 0.
	 */
	public int shieldSizeIndex()
	{
		switch(this.shieldType)
		{
			case BUCKLER:
				return 1;
			case SMALL:
				return 2;
			case MEDIUM:
				return 3;
			case ASPIS:
				return 4;
			case LARGE:
				return 5;
			case TOWER:
				return 6;	
		}
		return 0; 
	}
	
	/**
	 * Size factor behind the shield accuracy penalty that getFullDetails shows (times 10, reduced
	 * by shield skill). NONE gives 0.
	 */
	public float shieldSizePenalty()
	{
		switch(this.shieldType)
		{
			case BUCKLER:
				return 0.4f;
			case SMALL:
				return 0.6f;
			case MEDIUM:
				return 0.8f;
			case ASPIS:
				return 0.9f;
			case LARGE:
				return 1.0f;
			case TOWER:
				return 1.2f;	
		}
		return 0.0f; 
	}
	
	/**
	 * Delegates to the library's weaponAffinity table for this weapon type and class.
	 */
	public Boolean affinity(CharacterStats.classTypes clsType)
	{
		Boolean aff = false;
		aff = ScreenManager.getInstance().getLibrary().weaponAffinity(this.weaponType, clsType);
		return aff;
	}
	
	public String getReloadSoundEffect()
	{	
		switch(weaponType)
		{
			case CROSSBOW:
				return "weapons/crossbow_reload.ogg";
			case TORCH:
				return "flint.ogg";	
		}
		return "";
	}
	
	/**
	 * Chooses a sound file path for an action. A chain of substring tests on the type name sets
	 * base names and variant counts. Order matters: CROSSBOW is tested before BOW because it
	 * contains it, and the SLING test also catches SLINGSHOT. The action then picks one base and a
	 * random variant. Names containing a slash are returned as given plus .ogg, and others are
	 * placed under weapons/.
	 */
	public String getSoundEffect(weaponActions action, Boolean spellCast)
	{
		String sndEffect = "";
		String soundBase = "";
		String deflectSoundBase = "arrow_deflect";
		int numActionSounds = 0;
		int variantNumber = 0;
		
		//Defaults are the ranged weapon sound effects
		
		String missSoundBase = "arrow_miss";
		String spellMissSoundBase = "miss";
		
		// Casting swaps the spell miss base, which is used only in the wand and staff spell
		// branch.
		if (spellCast)
		{
			spellMissSoundBase = "arrow_miss";
		}
		
		int numMissSounds = 1;
		String hitSoundBase = "hammer_hit";
		int numHitSounds = 1;
		String blockSoundBase = "arrow_block";
		int numBlockSounds = 1;	
		
		// SWORD and AXE also match the two-handed variants; hammers, maces, clubs, shields and
		// other body attacks reach the final else.
		if (this.weaponType.toString().contains("SWORD") || this.weaponType.toString().contains("AXE") || this.weaponType.toString().contains("POLEARM"))
		{
			hitSoundBase = "sword_hit";
			soundBase = "";
			deflectSoundBase = "";
			numActionSounds = 0;
			numHitSounds = 4;
			missSoundBase = "sword_miss";
			numMissSounds = 2;
			blockSoundBase = "sword_block";
			numBlockSounds = 4;
		}else if (this.weaponType.toString().contains("CROSSBOW"))
		{
			blockSoundBase = "arrow_block";
			hitSoundBase = "arrow_hit";
			soundBase = "crossbow";
			numActionSounds = 1;
		}else if (this.weaponType.toString().contains("BOW") || this.weaponType.toString().contains("SLING"))
		{
			hitSoundBase = "arrow_hit";
			soundBase = "bow";
			numActionSounds = 1;
		}else if (this.weaponType.toString().contains("WAND") || this.weaponType.toString().contains("STAFF"))
		{
			hitSoundBase = "hammer_hit";
			soundBase = "";
			deflectSoundBase = "";
			blockSoundBase = "hammer_block";
			numActionSounds = 0;
			
			//Wands always sound like spells, staves only when casting
			if (spellCast || !this.weaponType.toString().contains("STAFF"))
			{
				numActionSounds = 1;
				numMissSounds = 0;
				if (this.baseShockDmg + this.tempBaseShockDmg > 0)
				{
					soundBase = "spell/zap";
					hitSoundBase = "spell/electric";
				}else if (this.baseFireDmg + this.tempBaseFireDmg > 0)
				{
					hitSoundBase = "spell/fire_explosion";
					soundBase = "spell/fire";
				}else if (this.baseIceDmg + this.tempBaseIceDmg > 0)
				{
					hitSoundBase = "spell/ice_crackle";
					soundBase = "spell/toss1";
				}else if (this.basePoisonDmg + this.tempBasePoisonDmg > 0)
				{
					hitSoundBase = "spell/splat";
					soundBase = "spell/goo_shoot";
				}else
				{
					soundBase = "wand";
					hitSoundBase = "wand_hit";
				}
				missSoundBase = spellMissSoundBase;
			}else
			{
				// A staff swung without casting keeps the hammer hit and block sounds with two hit
				// variants.
				missSoundBase = "sword_miss";
				numHitSounds = 2;
			}
		}else if (this.weaponType.toString().contains("DAGGER") || this.weaponType.toString().contains("SPEAR"))
		{
			blockSoundBase = "dagger_block";
			hitSoundBase = "sword_hit";
			soundBase = "";
			deflectSoundBase = "";
			numActionSounds = 0;
			numHitSounds = 4;
			missSoundBase = "sword_miss";
			numMissSounds = 2;
			numBlockSounds = 3;
		}else if (this.weaponType.toString().contains("CLAW"))
		{
			hitSoundBase = "claw_hit";
			soundBase = "claws";
			blockSoundBase = "claw_block";
			deflectSoundBase = "";
			numActionSounds = 1;
			missSoundBase = "sword_miss";
			numMissSounds = 1;
		}else if (this.weaponType.toString().contains("SPIKE"))
		{
			hitSoundBase = "spike_hit";
			soundBase = "spike";
			blockSoundBase = "arrow_block";
			numActionSounds = 1;
			missSoundBase = "sword_miss";
			numMissSounds = 1;
		}else if (this.weaponType.toString().contains("BITE"))
		{
			hitSoundBase = "bite";
			soundBase = "bite";
			blockSoundBase = "arrow_block";
			numActionSounds = 1;
			missSoundBase = "sword_miss";
			numMissSounds = 1;
		}else if (this.weaponType == weaponTypes.TORCH)
		{
			hitSoundBase = "torch_hit";
			soundBase = "";
			deflectSoundBase = "";
			blockSoundBase = "hammer_block";
			numActionSounds = 0;
			missSoundBase = "torch_swing";
			numMissSounds = 1;
		}else if (this.weaponType == weaponTypes.OTHER)
		{
			hitSoundBase = "claw_hit";
			soundBase = "claws";
			blockSoundBase = "claw_block";
			deflectSoundBase = "";
			numActionSounds = 1;
			missSoundBase = "sword_miss";
			numMissSounds = 0;
			
			// OTHER with an element uses the spell sounds and the hammer block.
			if (this.baseShockDmg + this.tempBaseShockDmg > 0)
			{
				soundBase = "spell/zap";
				hitSoundBase = "spell/electric";
				blockSoundBase = "hammer_block";
			}else if (this.baseFireDmg + this.tempBaseFireDmg > 0)
			{
				hitSoundBase = "spell/fire_explosion";
				soundBase = "spell/fire";
				blockSoundBase = "hammer_block";
			}else if (this.baseIceDmg + this.tempBaseIceDmg > 0)
			{
				hitSoundBase = "spell/ice_crackle";
				soundBase = "spell/toss1";
				blockSoundBase = "hammer_block";
			}else if (this.basePoisonDmg + this.tempBasePoisonDmg > 0)
			{
				hitSoundBase = "spell/splat";
				soundBase = "spell/goo_shoot";
				blockSoundBase = "hammer_block";
			}
		}else
		{
			//Blunt weapons and anything else
			soundBase = "";
			deflectSoundBase = "";
			blockSoundBase = "hammer_block";
			missSoundBase = "sword_miss";
			numActionSounds = 0;
			numHitSounds = 2;
		}
		
		// MathUtils.random(n - 1) returns 0 to n - 1 inclusive. A count of 0 leaves variant 0, and
		// with four hit sounds the result is sword_hit, sword_hit1, sword_hit2 or sword_hit3.
		switch(action)
		{
			case ATTACK:
				if (numActionSounds > 0)
				{
					variantNumber = MathUtils.random(numActionSounds - 1);	
				}
				sndEffect = soundBase;
				break;
				
			case HIT:
				if (hitSoundBase.equals("") == false)
				{
					if (numHitSounds > 0)
					{
						variantNumber = MathUtils.random(numHitSounds - 1);					
					}
					sndEffect = hitSoundBase;
				}
				break;
				
			case BLOCK:
				if (numBlockSounds > 0)
				{
					variantNumber = MathUtils.random(numBlockSounds - 1);	
				}
				sndEffect = blockSoundBase;
				break;
		
			// Deflect uses its own base when one is set, with no variant; otherwise it falls back
			// to the block sound and its variants.
			case DEFLECT:
				if (deflectSoundBase.equals("") == false)
				{
					sndEffect = deflectSoundBase;
				}else
				{
					if (numBlockSounds > 0)
					{
						variantNumber = MathUtils.random(numBlockSounds - 1);	
					}	
					sndEffect = blockSoundBase;
				}
				break;
				
			case MISS:
				if (numMissSounds > 0)
				{
					variantNumber = MathUtils.random(numMissSounds - 1);	
				}				
				sndEffect = missSoundBase;
				break;
		
			// Shield blocks depend only on isMetal. random(0) always gives 0, so there is one
			// variant.
			case SHIELD:
				sndEffect = "wooden_shield_block";
				if (this.isMetal())
				{
					sndEffect = "metal_shield_block";
				}
				numActionSounds = 1;
				variantNumber = MathUtils.random(numActionSounds - 1);					
				break;
		
		}
		
		// Variant 0 adds no suffix.
		sndEffect = sndEffect + (variantNumber == 0 ? "" : variantNumber);
		
		if (!sndEffect.equals(""))
		{
			// Spell names already carry their folder, so only the extension is added.
			if (sndEffect.contains("/"))
			{
				sndEffect = sndEffect + ".ogg";			
			}else
			{
				sndEffect = "weapons/" + sndEffect + ".ogg";
			}
		}
		return sndEffect;
	}

	/**
	 * EXTREMELY_RARE shows as very rare, and both VERY_RARE and RARE show as rare; other rarities
	 * give an empty string.
	 */
	public String getDisplayedRarity()
	{
		String myDisplay = "";
		
		switch (rarity)
		{
			case UNIQUE:
				myDisplay = myDisplay + "unique";
				break;
			case EXTREMELY_RARE:
				myDisplay = myDisplay + "very rare";
				break;
			case VERY_RARE:
				myDisplay = myDisplay + "rare";
				break;
			case RARE:
				myDisplay = myDisplay + "rare";
				break;
		}
		return myDisplay;
	}
	
    /**
     * Streams every field through the game loader's write helpers in a fixed order that read
     * consumes identically. Adding, removing or moving a write without the same change in read
     * misaligns every later field. Price goes out as getPrice() computed now, and weight goes out
     * through getRawWeight. Any exception is logged and exported, and the stream is left wherever
     * writing stopped.
     */
    @Override
    public void write (Kryo kryo, Output output) 
    {
    	GameLoader myLoader = ScreenManager.getInstance().getGameLoader();
    	// An empty folder name skips the thumbnail check at the end.
    	String myGame = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
    	 
    	try
    	{
	    	myLoader.kWriteFloat(output, accuracyMod);
	    	myLoader.kWriteFloat(output, baseMeleeDmg);
	    	myLoader.kWriteFloat(output, maxMeleeDmg);
	    	myLoader.kWriteFloat(output, rawBonus);
	    	myLoader.kWriteInt(output, range);
	
	    	myLoader.kWriteFloat(output, baseFireDmg);
	    	myLoader.kWriteFloat(output, maxFireDmg);
	    	
	    	myLoader.kWriteFloat(output, baseIceDmg);
	    	myLoader.kWriteFloat(output, maxIceDmg);
	    	
	    	myLoader.kWriteFloat(output, basePoisonDmg);
	    	myLoader.kWriteFloat(output, maxPoisonDmg);
	    	
	    	myLoader.kWriteFloat(output, baseShockDmg);
	    	myLoader.kWriteFloat(output, maxShockDmg);
	    	
	    	myLoader.kWriteFloat(output, bleedRate);
	    	myLoader.kWriteFloat(output, slowRate);
	    	myLoader.kWriteFloat(output, weakRate);
	    	myLoader.kWriteFloat(output, stunRate);
	    	myLoader.kWriteFloat(output, blindRate);
	    	myLoader.kWriteFloat(output, panicRate);
	    	myLoader.kWriteFloat(output, sleepRate);
	    	myLoader.kWriteFloat(output, confuseRate);
	    	myLoader.kWriteFloat(output, knockdownRate);
        	
	    	myLoader.kWriteFloat(output, lighting);	    	
        	myLoader.kWriteString(output, colorBaseSet);
        	myLoader.kWriteString(output, colorDarkSet);
        	myLoader.kWriteString(output, colorLightSet);
        	myLoader.kWriteString(output, colorBaseID);
        	myLoader.kWriteString(output, colorDarkID);
        	myLoader.kWriteString(output, colorLightID);
        	// Enum values go out as names and read parses them with valueOf, so a renamed constant
        	// makes loading fail.
        	myLoader.kWriteString(output, weaponType.toString());
        	
        	myLoader.kWriteString(output, libraryPartName);
	
        	myLoader.kWriteString(output, shieldType.toString());
	
        	myLoader.kWriteString(output, weaponMaterial.toString());
        	
        	myLoader.kWriteFloat(output, MTAccuracyMod);
        	myLoader.kWriteFloat(output, MTDmgBonus);
        	myLoader.kWriteString(output, monsterType.toString());	    	
        	
        	myLoader.kWriteBoolean(output, nonDetachable);
        	myLoader.kWriteBoolean(output, loaded);
        	myLoader.kWriteString(output, this.UID);        	
        	
        	//write item attributes
        	myLoader.kWriteString(output, this.name);
        	myLoader.kWriteString(output, this.thumbnailName);
        	myLoader.kWriteFloat(output, this.getRawWeight());
        	myLoader.kWriteFloat(output, this.getPrice());
        	myLoader.kWriteString(output, this.itemType.toString());
	    	myLoader.kWriteString(output, this.libraryId);	    	
	    	myLoader.kWriteBoolean(output, this.noSell);
	    	myLoader.kWriteBoolean(output, this.owned);
	    	myLoader.kWriteBoolean(output, this.loot);
	    	myLoader.kWriteString(output, this.rarity.toString());
	    	myLoader.kWriteString(output, this.quality.toString());    	
	
	    	// From here on, read consumes each group only when the save's build number meets its
	    	// threshold: 18 for resists, 24 acid, 36 spirit, 41 overlay, 66 temp values and
	    	// counters, 68 the melee-only flag and 75 holy. The group order here must match those
	    	// checks.
	    	myLoader.kWriteFloat(output, armorBypass);
	    	myLoader.kWriteBoolean(output, multiPart);
	    	myLoader.kWriteFloat(output, fireResist);
	    	myLoader.kWriteFloat(output, iceResist);
	    	myLoader.kWriteFloat(output, shockResist);
	    	myLoader.kWriteFloat(output, poisonResist);
	    	myLoader.kWriteFloat(output, magicResist);
	    	myLoader.kWriteFloat(output, armorDamageMultiplier);
	    	myLoader.kWriteBoolean(output, spirit);
	    	myLoader.kWriteString(output, overlayName);	
	    	myLoader.kWriteInt(output, overlayIndex);
	    	myLoader.kWriteInt(output, numOverlays);
	    	myLoader.kWriteString(output, overlayCycleType.toString());
	    	myLoader.kWriteBoolean(output, overlayHideWhenPutAway);
	    	
	    	//Write temp stats the weapon has
           	myLoader.kWriteFloat(output, tempBaseFireDmg);
        	myLoader.kWriteFloat(output, tempMaxFireDmg);
        	myLoader.kWriteFloat(output, tempFireResist);
        	myLoader.kWriteFloat(output, tempBaseIceDmg);
        	myLoader.kWriteFloat(output, tempMaxIceDmg);
        	myLoader.kWriteFloat(output, tempIceResist);
        	myLoader.kWriteFloat(output, tempBasePoisonDmg);
        	myLoader.kWriteFloat(output, tempMaxPoisonDmg);
        	myLoader.kWriteFloat(output, tempPoisonResist);
        	myLoader.kWriteFloat(output, tempBaseShockDmg);
        	myLoader.kWriteFloat(output, tempMaxShockDmg);
        	myLoader.kWriteFloat(output, tempShockResist);
        	myLoader.kWriteFloat(output, tempBleedRate);
        	myLoader.kWriteFloat(output, tempSlowRate);
        	myLoader.kWriteFloat(output, tempWeakRate);
        	myLoader.kWriteFloat(output, tempStunRate);
        	myLoader.kWriteFloat(output, tempBlindRate);
        	myLoader.kWriteFloat(output, tempPanicRate);
        	myLoader.kWriteFloat(output, tempSleepRate);
        	myLoader.kWriteFloat(output, tempConfuseRate);
        	myLoader.kWriteFloat(output, tempKnockdownRate);
        	myLoader.kWriteFloat(output, tempLighting);	    	
 	    	myLoader.kWriteFloat(output, tempAccuracyMod);
        	myLoader.kWriteFloat(output, tempBaseMeleeDmgMod);
        	myLoader.kWriteFloat(output, tempMaxMeleeDmgMod);
        	myLoader.kWriteFloat(output, tempRawBonus);
        	myLoader.kWriteFloat(output, tempArmorBypass);
        	myLoader.kWriteFloat(output, tempArmorDamageMultiplier);
        	myLoader.kWriteFloat(output, tempMagicResist);
        	// tempRange is an int written as a float; read casts it back.
        	myLoader.kWriteFloat(output, tempRange);
        	myLoader.kWriteString(output, tempMonsterType.toString());
        	myLoader.kWriteFloat(output, tempMTAccuracyMod);
        	myLoader.kWriteFloat(output, tempMTDmgBonus);   	
        	
        	myLoader.kWriteInt(output, fireStatus);
        	myLoader.kWriteInt(output, iceStatus);
        	myLoader.kWriteInt(output, shockStatus);
        	myLoader.kWriteInt(output, poisonStatus);
        	myLoader.kWriteInt(output, bleedStatus);
        	myLoader.kWriteInt(output, slowStatus);
        	myLoader.kWriteInt(output, weakStatus);
        	myLoader.kWriteInt(output, stunStatus);
        	myLoader.kWriteInt(output, blindStatus);
        	myLoader.kWriteInt(output, panicStatus);
        	myLoader.kWriteInt(output, sleepStatus);
        	myLoader.kWriteInt(output, confuseStatus);
        	myLoader.kWriteInt(output, knockdownStatus);
        	myLoader.kWriteInt(output, lightingStatus);
        	myLoader.kWriteInt(output, multiPartStatus);
        	myLoader.kWriteInt(output, spiritStatus);
        	myLoader.kWriteInt(output, rangeStatus);
        	myLoader.kWriteInt(output, accuracyStatus);
        	myLoader.kWriteInt(output, meleeDmgStatus);
        	myLoader.kWriteInt(output, rawBonusStatus);
        	myLoader.kWriteInt(output, armorBypassStatus);
        	myLoader.kWriteInt(output, armorDamageMultiplierStatus);
        	myLoader.kWriteInt(output, magicResistStatus);
        	myLoader.kWriteInt(output, monsterTypeStatus);
        	myLoader.kWriteBoolean(output, tempBuffIsMeleeOnly);
	    	
        	myLoader.kWriteFloat(output, holyAccMod);
        	myLoader.kWriteFloat(output, holyDmgMod); 
        	myLoader.kWriteInt(output, holyStatus);
        	
        	myLoader.kWriteFloat(output, tempHolyAccMod);
        	myLoader.kWriteFloat(output, tempHolyDmgMod);   
        	
        	if (!myGame.equals(""))
        	{
	        	// Same path layout as deleteSavedThumbnail: the saved-game folder, a thumbnails
	        	// folder and the UID with .png.
	        	String pathString = "data\\saved_games\\" + myGame + "\\thumbnails\\" + this.UID.toString() + ".png";
        	
		    	if (this.getThumbnail() != null)
		    	{
		    		// With DRAW_DEBUG set, this logs a thumbnail that has no file at that path
		    		// yet.
		    		if (Gdx.files.local(pathString).exists() == false)
		    		{
		    			if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
		    			{
		    				Log.i("Weapon", "saving weapon thumbnail " + pathString);
		    			}
		    		}
		    		
		    	}else
		    	{
		    		if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
		    		{
		    			Log.i("Weapon", "weapon thumbnail is null");
		    		}
		    	}
    		}
    		
    	}catch(Exception e)
    	{
    		// Failures are logged and exported rather than thrown, so the caller continues with
    		// whatever was written.
    		Log.i("Weapon", "Error: " + e);
    		Log.i("Weapon", e.getStackTrace().toString());
    		ScreenManager.getInstance().getLibrary().exportErrorLog(e);
    	}
    }
	// Variables
 // Accuracy modifier.
 // Maximum range in tiles that counts as no penalty.
 // Bonus to unmodified damage, as in the Might stat. Flat amount/point.

	/* Fields delimited with *** have a chance to be added by Proc. Mod.	
	 * Otherwise, a weapon keeps a chance of zero and no status ailment ever occurs. */
	// Procable damage values: (*** is procable)
 // ***
 // ***
 // Chance of burn resist.
 // ***
 // ***
 // Chance of ice effect resist.
 // ***
 // ***
 // Chance of poison effect resist.
 // ***
 // ***
 // Chance of a shock resist. A shocked monster will lose armor and can pass on the shock to others.
 // ***
 // ***
 // ***
 // ***
 // ***
 // ***
 // ***
 // ***
 // ***
 // Radius of light emitted in a weapon's thumbnail. Is added to a character's light when ANY light is equipped,
	// but this bonus simply does not show otherwise.
 // A flat amount bypassed, divided evenly between the armor's effectiveness.
 // How much damage the weapon does to armor. Multiplied on a fraction of the delta damage.
 // Chance to resist magic spells.

	// Temp Buffs:
	// These are placeholders. They are set simultaneously and only the active ones are set

	// NOTE: These MonsterType values are buffs, while MTAccuracyMod is the weapon's natural modifier
 // Used for accuracy and damage bonus against specific types.
 // Modifies accuracy against a monster type.
 // Additional damage bonus to type. 
 // Some weapons are part of a character and not the library.
 // Tripped to true for weapons loaded in from the saved file. Keeps it from importing into a library.
 // A unique ID for the weapon.

	
	
		
	public void deleteSavedThumbnail()
	{
		// Removes this weapon's saved thumbnail from the last loaded game's thumbnails folder if
		// it exists, using the same path layout as write. Errors are logged and exported, never
		// thrown.
		ScreenManager.getInstance().getGameLoader();
		String lastLoadedGameFolder = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
		
		try 
		{
			String pathName = "data\\saved_games\\" + lastLoadedGameFolder  + "\\thumbnails\\" + UID.toString() + ".png";
		
			if (Gdx.files.local(pathName).exists()) 
			{
				Gdx.files.local(pathName).delete();
			}
		} 
		catch (Exception ex)
		{
			Log.i("Weapon", "Error: " + ex);
			ScreenManager.getInstance().getLibrary().exportErrorLog(ex);
		}
	}


	/**
	 * Reads fields in the exact order write produced them. The first block is always present;
	 * later groups are read only when gameBeingLoadedBuild reaches their threshold and otherwise
	 * keep their field defaults. Enum names go through valueOf, so an unknown name throws. The
	 * catch logs that only if it happens before the Item fields are done; later failures silently
	 * leave the remaining fields at their defaults.
	 */
	@Override
	public void read(Kryo kryo, Input input) 
	{
		
		Boolean itemLoaded = false; // Set once the Item fields are read; later failures are not logged.
		
		GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
		
		try 
		{
			accuracyMod = gameLoader.kReadFloat(input);
			
			baseMeleeDmg = gameLoader.kReadFloat(input);
			maxMeleeDmg = gameLoader.kReadFloat(input);
			
			rawBonus = gameLoader.kReadFloat(input);
			
			range = gameLoader.kReadInt(input); // Maximum range in tiles that counts as no penalty.
			
			baseFireDmg = gameLoader.kReadFloat(input); // ***
			maxFireDmg = gameLoader.kReadFloat(input); // ***
			
			baseIceDmg = gameLoader.kReadFloat(input); // ***
			maxIceDmg = gameLoader.kReadFloat(input); // ***
			
			basePoisonDmg = gameLoader.kReadFloat(input); // ***
			maxPoisonDmg = gameLoader.kReadFloat(input); // ***
			
			baseShockDmg = gameLoader.kReadFloat(input); // ***
			maxShockDmg = gameLoader.kReadFloat(input); // ***
			
			bleedRate = gameLoader.kReadFloat(input); // ***
			slowRate = gameLoader.kReadFloat(input); // ***
			weakRate = gameLoader.kReadFloat(input); // ***
			stunRate = gameLoader.kReadFloat(input); // ***
			blindRate = gameLoader.kReadFloat(input); // ***
			panicRate = gameLoader.kReadFloat(input); // ***
			sleepRate = gameLoader.kReadFloat(input); // ***
			confuseRate = gameLoader.kReadFloat(input); // ***
			knockdownRate = gameLoader.kReadFloat(input); // ***
			
			lighting = gameLoader.kReadFloat(input); // Radius of light emitted in a weapon's thumbnail.
			
			colorBaseSet = gameLoader.kReadString(input);
			colorDarkSet = gameLoader.kReadString(input);
			colorLightSet = gameLoader.kReadString(input);
			
			colorBaseID = gameLoader.kReadString(input);
			colorDarkID = gameLoader.kReadString(input);
			colorLightID = gameLoader.kReadString(input);
			
			// These enum names must match the current constants exactly, or valueOf throws and the
			// rest of the read is abandoned.
			weaponType = weaponTypes.valueOf(gameLoader.kReadString(input));
			libraryPartName = gameLoader.kReadString(input);
			shieldType = shieldTypes.valueOf(gameLoader.kReadString(input)); 
			weaponMaterial = weaponMaterials.valueOf(gameLoader.kReadString(input)); 
			
			MTAccuracyMod = gameLoader.kReadFloat(input); // Modifies accuracy against a monster type.
			MTDmgBonus = gameLoader.kReadFloat(input); // Additional damage bonus to type.
			monsterType = Monster.monsterTypes.valueOf(gameLoader.kReadString(input));
			nonDetachable = gameLoader.kReadBoolean(input); 
			loaded = gameLoader.kReadBoolean(input); // Tripped to true for weapons loaded in from the saved file.
			UID = gameLoader.kReadString(input);
			
			// Pull in the stuff that the Item loader writes.
			name = gameLoader.kReadString(input);
			 thumbnailName = gameLoader.kReadString(input);
			 setWeight(gameLoader.kReadFloat(input));
			 setPrice(gameLoader.kReadFloat(input), itemLoaded);
			 itemType = itemTypes.valueOf(gameLoader.kReadString(input));
			 libraryId = gameLoader.kReadString(input); // The bookmarked ID of the object this item was populated from, in the library.
			 
			 noSell = gameLoader.kReadBoolean(input);
			 owned = gameLoader.kReadBoolean(input);
			 loot = gameLoader.kReadBoolean(input);
			 
			 rarity = rarityTypes.valueOf(gameLoader.kReadString(input));
			 quality = itemQualities.valueOf(gameLoader.kReadString(input));
			 
			 itemLoaded = true;
			
			 armorBypass = gameLoader.kReadFloat(input);
			 
			 multiPart = gameLoader.kReadBoolean(input);
			 
			 // A save below a threshold keeps defaults for that group; a build 20 save, for
			 // example, has resists but no acid, spirit, overlay or temp data.
			 if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 18) {
				 
				 fireResist = gameLoader.kReadFloat(input);
				 iceResist = gameLoader.kReadFloat(input);
				 shockResist = gameLoader.kReadFloat(input); 
				 poisonResist = gameLoader.kReadFloat(input); 
				 magicResist = gameLoader.kReadFloat(input); 
				 
			 }
			 
			 // armorDamageMultiplier variable:
			 if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 24) {
			 
			 		armorDamageMultiplier = gameLoader.kReadFloat(input); 
				 
			 }
			 
			 if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 36) {
					 
				spirit = gameLoader.kReadBoolean(input);
				 
			 }
			 
			 if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 41) {

					overlayName = gameLoader.kReadString(input);
					overlayIndex = gameLoader.kReadInt(input);
					numOverlays = gameLoader.kReadInt(input);
					
					String tempVal = gameLoader.kReadString(input);
					// An empty cycle type keeps the STATIC default.
					if (!tempVal.equals("")) {
						
						overlayCycleType = Effect.cycleTypes.valueOf(tempVal);
						
					}
					 
					overlayHideWhenPutAway = gameLoader.kReadBoolean(input);
				 
			 }
			 
			// Build 66 properties:
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 66) {
				
				tempBaseFireDmg = gameLoader.kReadFloat(input);
				tempMaxFireDmg = gameLoader.kReadFloat(input);
				tempFireResist = gameLoader.kReadFloat(input);
				
				tempBaseIceDmg = gameLoader.kReadFloat(input);
				tempMaxIceDmg = gameLoader.kReadFloat(input);
				tempIceResist = gameLoader.kReadFloat(input);
				
				tempBasePoisonDmg = gameLoader.kReadFloat(input);
				tempMaxPoisonDmg = gameLoader.kReadFloat(input);
				tempPoisonResist = gameLoader.kReadFloat(input);
				
				tempBaseShockDmg = gameLoader.kReadFloat(input);
				tempMaxShockDmg = gameLoader.kReadFloat(input);
				tempShockResist = gameLoader.kReadFloat(input);
				
				tempBleedRate = gameLoader.kReadFloat(input);
				tempSlowRate = gameLoader.kReadFloat(input);
				tempWeakRate = gameLoader.kReadFloat(input);
				tempStunRate = gameLoader.kReadFloat(input);
				tempBlindRate = gameLoader.kReadFloat(input);
				tempPanicRate = gameLoader.kReadFloat(input);
				tempSleepRate = gameLoader.kReadFloat(input);
				tempConfuseRate = gameLoader.kReadFloat(input);
				tempKnockdownRate = gameLoader.kReadFloat(input);
				
				tempLighting = gameLoader.kReadFloat(input);
				tempAccuracyMod = gameLoader.kReadFloat(input);
				tempBaseMeleeDmgMod = gameLoader.kReadFloat(input);
				tempMaxMeleeDmgMod = gameLoader.kReadFloat(input);
				tempRawBonus = gameLoader.kReadFloat(input);
				tempArmorBypass = gameLoader.kReadFloat(input);
				tempArmorDamageMultiplier = gameLoader.kReadFloat(input);
				tempMagicResist = gameLoader.kReadFloat(input);
				
				// Written as a float, read back and truncated to int.
				tempRange = (int) gameLoader.kReadFloat(input);
				
				String tempMonString = gameLoader.kReadString(input);
				// An empty name means no temp monster type.
				if (!tempMonString.equals("")) {
					
					tempMonsterType = Monster.monsterTypes.valueOf(tempMonString);
					
				} else {
					
					tempMonsterType = Monster.monsterTypes.NONE;
					
				}
				
				tempMTAccuracyMod = gameLoader.kReadFloat(input);
				tempMTDmgBonus = gameLoader.kReadFloat(input);
				
				fireStatus = gameLoader.kReadInt(input);
				iceStatus = gameLoader.kReadInt(input);
				shockStatus = gameLoader.kReadInt(input);
				poisonStatus = gameLoader.kReadInt(input);
				bleedStatus = gameLoader.kReadInt(input);
				slowStatus = gameLoader.kReadInt(input);
				weakStatus = gameLoader.kReadInt(input);
				stunStatus = gameLoader.kReadInt(input);
				blindStatus = gameLoader.kReadInt(input);
				panicStatus = gameLoader.kReadInt(input);
				sleepStatus = gameLoader.kReadInt(input);
				confuseStatus = gameLoader.kReadInt(input);
				knockdownStatus = gameLoader.kReadInt(input);
				lightingStatus = gameLoader.kReadInt(input);
				
				multiPartStatus = gameLoader.kReadInt(input);
				spiritStatus = gameLoader.kReadInt(input);
				rangeStatus = gameLoader.kReadInt(input);
				accuracyStatus = gameLoader.kReadInt(input);
				meleeDmgStatus = gameLoader.kReadInt(input);
				rawBonusStatus = gameLoader.kReadInt(input);
				armorBypassStatus = gameLoader.kReadInt(input);
				armorDamageMultiplierStatus = gameLoader.kReadInt(input);
				magicResistStatus = gameLoader.kReadInt(input);
				monsterTypeStatus = gameLoader.kReadInt(input); 
				
			}
			
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 68) {
			
				tempBuffIsMeleeOnly = gameLoader.kReadBoolean(input);
				
			}
			
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 75) {
			
				holyAccMod = gameLoader.kReadFloat(input);
				holyDmgMod = gameLoader.kReadFloat(input);
				holyStatus = gameLoader.kReadInt(input);
				tempHolyAccMod = gameLoader.kReadFloat(input);
				tempHolyDmgMod = gameLoader.kReadFloat(input);
				
			}
	
			
		}
		catch (Exception ex)
		{
			if (itemLoaded == false) { // Only log failures that happen before the Item fields were loaded.
				Log.i("Weapon", "Error: " + ex);
				ScreenManager.getInstance().getLibrary().exportErrorLog(ex);
			}
		}
		
	}
	

	/**
	 * Converts through Double.toString and BigDecimal, rounds half up at decimalPlace digits and
	 * returns a float. At one place, 2.16 gives 2.2 and 2.04 gives 2.0. A negative place count is
	 * rejected.
	 */
	private static float round(float d, int decimalPlace) {
	    if (decimalPlace < 0) {
	        throw new IllegalArgumentException();
	    }
	    BigDecimal bd = new BigDecimal(Double.toString(d));
	    bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
	    return (float) bd.doubleValue();
	}
}
