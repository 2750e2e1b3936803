package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Save-file form of a weapon. read() takes fields from the stream in one fixed order, so any
 * change to that order or to the build gates must match the data already written.
 */
public class Weapon extends Item implements KryoSerializable {

	public enum weaponTypes { NOTHING, ONE_HANDED_SWORD, TWO_HANDED_SWORD, ONE_HANDED_AXE, TWO_HANDED_AXE, DAGGER, MACE, TWO_HANDED_MACE,
		CLUB, ONE_HANDED_HAMMER, TWO_HANDED_HAMMER, POLEARM, SPEAR, BOW, CROSSBOW, STAFF, WAND, SLINGSHOT, SLING, CLAW, SPIKE, BITE, BLUNT, KICK, NECROTIC, SHIELD,
		TORCH, OTHER, }                                                    

	public enum weaponActions { ATTACK, MISS, BLOCK, DEFLECT, SHIELD, SHIELD_METAL, HIT, HIT_METAL }
	public enum weaponMaterials { IRON, BRONZE, STEEL, LAVA_FORGED, YEW, ASH, MULBERRY, OAK, HICKORY, MAHOGANY, ROSEWOOD, IRONWOOD, OTHER }
	public enum shieldTypes { NONE, BUCKLER, SMALL, MEDIUM, ASPIS, LARGE, TOWER }
	public enum weaponSlots { PRIMARY, SECONDARY, AVAILABLE, BOTH, SHIELD }
	public enum storageArea { NONE, BACK, HIP }
	
	// Variables
	private float accuracyMod = 0; // Accuracy modifier.
	private int range; // Maximum range in tiles that counts as no penalty.
	private float baseMeleeDmg;
	private float maxMeleeDmg;
	private float rawBonus; // Bonus to unmodified damage, as in the Might stat. Flat amount/point.

	private float holyAccMod;
	private float holyDmgMod;
	
	/* Fields delimited with *** have a chance to be added by Proc. Mod.	
	 * Otherwise, a weapon keeps a chance of zero and no status ailment ever occurs. */
	// Procable damage values: (*** is procable)
	public float baseFireDmg; // ***
	public float maxFireDmg; // ***
	public float fireResist; // Chance of burn resist.
	
	public float baseIceDmg; // ***
	public float maxIceDmg; // ***
	public float iceResist; // Chance of ice effect resist.
	
	public float basePoisonDmg; // ***
	public float maxPoisonDmg; // ***
	public float poisonResist; // Chance of poison effect resist.
	
	public float baseShockDmg; // ***
	public float maxShockDmg; // ***
	public float shockResist; // Chance of a shock resist. A shocked monster will lose armor and can pass on the shock to others.
	
	public float bleedRate; // ***
	public float slowRate; // ***
	public float weakRate; // ***
	public float stunRate; // ***
	public float blindRate; // ***
	public float panicRate; // ***
	public float sleepRate; // ***
	public float confuseRate; // ***
	public float knockdownRate; // ***
	
	private float lighting; // Radius of light emitted in a weapon's thumbnail. Is added to a character's light when ANY light is equipped,
	// but this bonus simply does not show otherwise.
	public float armorBypass; // A flat amount bypassed, divided evenly between the armor's effectiveness.
	public float armorDamageMultiplier; // How much damage the weapon does to armor. Multiplied on a fraction of the delta damage.
	public float magicResist; // Chance to resist magic spells.
	public Boolean multiPart;
	public Boolean spirit;
	
	// Temp Buffs:
	// These are placeholders. They are set simultaneously and only the active ones are set
	// as the actual weapon stats. This way, the original values are not lost when a buff is over.
	public float tempBaseFireDmg;
	public float tempMaxFireDmg;
	public float tempFireResist;
	
	public float tempBaseIceDmg;
	public float tempMaxIceDmg;
	public float tempIceResist;
	
	public float tempBasePoisonDmg;
	public float tempMaxPoisonDmg;
	public float tempPoisonResist;
	
	public float tempBaseShockDmg;
	public float tempMaxShockDmg;
	public float tempShockResist;
	
	public float tempBleedRate;
	public float tempSlowRate;
	public float tempWeakRate;
	public float tempStunRate;
	public float tempBlindRate;
	public float tempPanicRate;
	public float tempSleepRate;
	public float tempConfuseRate;
	public float tempKnockdownRate;
	
	public float tempLighting;
	public float tempAccuracyMod;
	public float tempBaseMeleeDmgMod; 
	public float tempMaxMeleeDmgMod;
	public float tempRawBonus;
	public float tempArmorBypass;
	public float tempArmorDamageMultiplier;
	public float tempMagicResist;
	public float tempHolyAccMod;
	public float tempHolyDmgMod;
	
	public int tempRange;
	
	// NOTE: These MonsterType values are buffs, while MTAccuracyMod is the weapon's natural modifier
	// and does not change. Take care that you reference the correct field.
	public Monster.monsterTypes tempMonsterType;
	public float tempMTAccuracyMod;
	public float tempMTDmgBonus;
	
	// Special, not a stat that stacks - oil, etc. to make all strikes melee only.
	public Boolean tempBuffIsMeleeOnly;
	
	// Statuses:
	public int fireStatus;
	public int iceStatus;
	public int shockStatus;
	public int poisonStatus;
	public int bleedStatus;
	public int slowStatus;
	public int weakStatus;
	public int stunStatus;
	public int blindStatus;
	public int panicStatus;
	public int sleepStatus;
	public int confuseStatus;
	public int knockdownStatus;
	public int lightingStatus;
	
	public int multiPartStatus;
	public int spiritStatus;
	public int rangeStatus;
	public int accuracyStatus;
	public int meleeDmgStatus;
	public int rawBonusStatus;
	public int armorBypassStatus;
	public int armorDamageMultiplierStatus;
	public int magicResistStatus;
	public int holyStatus;
	
	
	public int monsterTypeStatus;
	
	// Color sets match Character for changes on equip.
	public String colorBaseSet;
	public String colorDarkSet;
	public String colorLightSet;
	
	public String colorBaseID;
	public String colorDarkID;
	public String colorLightID;
	
	private String overlayName;
	public int overlayIndex;
	public int numOverlays;
	public Effect.cycleTypes overlayCycleType;
	public Boolean overlayHideWhenPutAway;
	
	public weaponTypes weaponType;
	public String libraryPartName;
	public shieldTypes shieldType;
	public weaponMaterials weaponMaterial; 
	public Monster.monsterTypes monsterType; // Used for accuracy and damage bonus against specific types.
	public float MTAccuracyMod; // Modifies accuracy against a monster type.
	public float MTDmgBonus; // Additional damage bonus to type. 
	
	public Boolean nonDetachable; // Some weapons are part of a character and not the library.
	private Boolean loaded; // Tripped to true for weapons loaded in from the saved file. Keeps it from importing into a library.
	public String UID; // A unique ID for the weapon.

	
	
		
	/**
	 * Removes this weapon's thumbnail from the last loaded save folder. A missing file does
	 * nothing. Any exception, including one from a null UID, is logged and exported instead of
	 * thrown.
	 */
	public void deleteSavedThumbnail()
	{
		ScreenManager.getInstance().getGameLoader();
		String lastLoadedGameFolder = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
		
		try 
		{
			// The path is built from the save folder name and the UID, so it depends on the same
			// UID being used when the thumbnail is written.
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
	 * Reads go strictly in sequence with nothing to resync on. A read added, dropped or moved
	 * shifts every later field onto the wrong bytes. New fields go at the end, behind a build
	 * check.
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
			
			// valueOf throws on a name the enum does not hold. The catch below then ends the read,
			// so every later field keeps its default value.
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
			 // itemLoaded is always false at this call, because it only becomes true after the
			 // rarity and quality reads.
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
			 
			 // gameBeingLoadedBuild is the build of the save being read. Saves from older builds
			 // never wrote these fields, so they keep their defaults (0, or null for the Boolean
			 // fields).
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
			 
			 // Saves older than build 36 leave spirit null, not false.
			 if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 36) {
					 
				spirit = gameLoader.kReadBoolean(input);
				 
			 }
			 
			 if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 41) {

					overlayName = gameLoader.kReadString(input);
					overlayIndex = gameLoader.kReadInt(input);
					numOverlays = gameLoader.kReadInt(input);
					
					String tempVal = gameLoader.kReadString(input);
					// An empty string means no cycle type. overlayCycleType is then left as it
					// was, rather than set to a value.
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
				
				tempRange = gameLoader.kReadInt(input);
				
				String tempMonString = gameLoader.kReadString(input);
				// An empty string maps to NONE here, unlike the overlay cycle type above, so
				// tempMonsterType is never null once this block runs.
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
			
			// Saves older than build 68 leave tempBuffIsMeleeOnly null.
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 68) {
			
				tempBuffIsMeleeOnly = gameLoader.kReadBoolean(input);
				
			}
			
			// The holy temp values are stored after the build 66 and 68 fields, not with the other
			// temp values. Their reads must stay in this position.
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
			// A failure is swallowed in either case. The weapon keeps whatever was read before the
			// failing field, and every field after it stays at its default.
			if (itemLoaded == false) { // Only log failures that happen before the Item fields were loaded.
				Log.i("Weapon", "Error: " + ex);
				ScreenManager.getInstance().getLibrary().exportErrorLog(ex);
			}
		}
		
	}
	

	/**
	 * Rounds half away from zero using the decimal text of the value, so binary float noise does
	 * not decide the result. For example, round(1.25f, 1) gives 1.3 and round(-1.25f, 1) gives
	 * -1.3. A negative decimalPlace throws IllegalArgumentException.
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
