package com.elnofen;
import com.badlogic.gdx.graphics.Texture;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.UUID;

public class Weapon extends Item implements KryoSerializable {
	private static final String TAG = "Weapon";
	public enum weaponMaterials { IRON, BRONZE, STEEL, LAVA_FORGED, YEW, ASH, MULBERRY, OAK, HICKORY, MAHOGANY, ROSEWOOD, IRONWOOD, OTHER };
	public enum shieldTypes { NONE,   BUCKLER, SMALL, MEDIUM, ASPIS, LARGE, TOWER	};
	public enum weaponTypes { NOTHING, ONE_HANDED_SWORD, TWO_HANDED_SWORD, ONE_HANDED_AXE, TWO_HANDED_AXE,
		DAGGER, MACE, TWO_HANDED_MACE, CLUB, ONE_HANDED_HAMMER, TWO_HANDED_HAMMER, POLEARM,
		SPEAR, BOW, CROSSBOW, STAFF, WAND, SLINGSHOT, SLING, CLAW, SPIKE, BITE, BLUNT, KICK, NECROTIC, SHIELD, TORCH, OTHER };
	// Stats for weapons
	private float accuracyMod = 0;
	private int range = 0; 
	private float baseMeleeDmg = 0;
	private float maxMeleeDmg = 0;
	private float rawBonus = 0;
	private float holyAccMod = 0;
	private float holyDmgMod = 0;
	public float baseFireDmg = 0; 
	public float maxFireDmg = 0; 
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
	public float bleedRate = 0; 
	public float slowRate = 0; 
	public float weakRate = 0;
	public float stunRate = 0;
	public float blindRate = 0; 
	public float panicRate = 0; 
	public float sleepRate = 0; 
	public float confuseRate = 0;
	public float knockdownRate = 0; 
	private float lighting = 0; 
	public float armorBypass = 0;
	public float armorDamageMultiplier = 0;
	public float magicResist = 0;
	public Boolean multiPart = false;
	public Boolean spirit = false;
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
	public float tempBaseMeleeDmgMod = 0;
	public float tempMaxMeleeDmgMod = 0;
	public float tempRawBonus = 0;
	public float tempArmorBypass = 0;
	public float tempArmorDamageMultiplier = 0;
	public float tempMagicResist = 0;
	public float tempHolyAccMod = 0;
	public float tempHolyDmgMod = 0;
	public int tempRange = 0;
	public Monster.monsterTypes tempMonsterType = Monster.monsterTypes.NONE;
	public float tempMTAccuracyMod = 0;
	public float tempMTDmgBonus = 0;
	public Boolean tempBuffIsMeleeOnly = false;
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
	public int multiPartStatus = 0;
	public int spiritStatus = 0;
	public int rangeStatus = 0;
	public int accuracyStatus = 0;
	public int meleeDmgStatus = 0;
	public int rawBonusStatus = 0;
	public int armorBypassStatus = 0;
	public int armorDamageMultiplierStatus = 0;
	public int magicResistStatus = 0;
	public int holyStatus = 0;
	public int monsterTypeStatus = 0;
	public String colorBaseSet = "";
	public String colorDarkSet = "";
	public String colorLightSet = "";
	public String colorBaseID = "";
	public String colorDarkID = "";
	public String colorLightID = "";
	private String overlayName = "";
	public int overlayIndex = 0;
	public int numOverlays = 0;
	public Effect.cycleTypes overlayCycleType = Effect.cycleTypes.STATIC;
	public Boolean overlayHideWhenPutAway = true;
	public weaponTypes weaponType = Weapon.weaponTypes.OTHER;	
	public String libraryPartName = "";
	public shieldTypes shieldType = shieldTypes.NONE;
	public weaponMaterials weaponMaterial = Weapon.weaponMaterials.OTHER;
	public Monster.monsterTypes monsterType = Monster.monsterTypes.NONE;
	public float MTAccuracyMod = 0;
	public float MTDmgBonus = 0;
	public Boolean nonDetachable = false;
	private Boolean loaded = true;
	/**
	 * A new random UID is drawn for every instance, including each one made by copyWeapon, so no
	 * two weapons built here share a UID.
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
	 * Marks this item as a weapon and starts it with no shield type. A new weapon therefore is not
	 * a shield until shieldType and weaponType are set.
	 */
	public Weapon () {
		super();
		itemType = Item.itemTypes.WEAPON;
		shieldType = shieldTypes.NONE;
	}
	
	/**
	 * Copies the permanent stats, colours, overlay settings and Item fields. The temp* buffs, the
	 * *Status counters, tempMonsterType and loaded are not copied, so the copy starts with them at
	 * their initial values. The copy also gets its own fresh UID rather than this weapon's.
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
	 * These accessors read and write the base stat fields directly, with no clamping or
	 * validation. The temp* counterparts are separate public fields and are not changed here.
	 */
	public void setAccuracyBonus(float accuracyMod) {
		this.accuracyMod = accuracyMod;
	}
	
	public float getAccuracyBonus() {
		return accuracyMod;
	}
	
	public void setMinMeleeDmgBonus(float baseMeleeDmg) {
		this.baseMeleeDmg = baseMeleeDmg;
	}
	
	public float getMinMeleeDmgBonus() {
		return baseMeleeDmg;
	}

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
	
	public void setRangeBonus(int range) {
		this.range = range;
	}
	
	/**
	 * range is stored as an int but is returned here widened to a float.
	 */
	public float getRangeBonus() {
		return range;
	}
		
	/**
	 * Chooses one of three thumbnail paths by type. Torches use the shared torch texture, shields
	 * are drawn from the shield-type part, and every other weapon is drawn from its weapon-type
	 * part, with an optional overlay and pixel offsets.
	 */
	public void generateThumbnail(BodyReader partLibrary, Palette.ColorSet colorPalette) {
		Log.i(TAG, "generating weapon thumbnail for " + name);
		if (weaponType == weaponTypes.TORCH) {
			// torches use the library's static torch texture
			setItemThumbnail(ScreenManager.getInstance().getLibrary().getTorchTexture());
		} else if (weaponType == weaponTypes.SHIELD) {
			// The part is looked up by the shield type's name plus "_FLIP", for example
			// "BUCKLER_FLIP". Offsets and overlays are not applied to shields.
			setItemThumbnail(ImageManipulation.loadInventoryTexture(libraryPartName, colorPalette, shieldType.toString() + "_FLIP", partLibrary, false));
		} else {
			// This local shadows the overlayName field and is read through getOverlayName().
			String overlayName = getOverlayName();
			WeaponOverlay thumbnailOverlay = null;
			// An empty overlay name means no overlay, so the library lookup is skipped and a null
			// overlay is passed on.
			if (!overlayName.equals("")) {
				thumbnailOverlay = ScreenManager.getInstance().getLibrary().getWeaponOverlayFromLibrary(overlayName);
			}
			// The thumbnail uses the thumbnail-specific Y offset but the general X offset.
			int weaponYAdjust = getOverlayYOffsetThumbnail();
			int weaponXAdjust = getOverlayXOffset();
			// Part options are keyed by the weapon type's name. If there is no entry, only the
			// overlay offsets are used.
			BodyReader.PartOptionSet partOptions = partLibrary.getPartOptionSet(weaponType.toString());
			if (partOptions != null) {
				Log.i(TAG, "thumbnail yOffset mod=" + partOptions.primaryYOffset + " xOffset mod=" + partOptions.primaryXOffset);
				// The part's primary offsets are added to the overlay offsets. For example, an
				// overlay Y of 3 and a part Y of 2 give a thumbnail Y offset of 5.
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
	
}
