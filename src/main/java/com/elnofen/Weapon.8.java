package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Output;

/**
 * Holds a weapon's base stats, the temp* buff values added on top of them, and *Status counters.
 * It saves all of them through a fixed-order Kryo format.
 */
public class Weapon extends Item implements KryoSerializable
{
	private float accuracyMod = 0.0f;
	private int range;
	private float baseMeleeDmg;
	private float maxMeleeDmg;
	private float rawBonus;
	private float holyAccMod;
	private float holyDmgMod;
	public float baseFireDmg;
	public float maxFireDmg;
	public float fireResist;
	public float baseIceDmg;
	public float maxIceDmg;
	public float iceResist;
	public float basePoisonDmg;
	public float maxPoisonDmg;
	public float poisonResist;
	public float baseShockDmg;
	public float maxShockDmg;
	public float shockResist;
	public float bleedRate;
	public float slowRate;
	public float weakRate;
	public float stunRate;
	public float blindRate;
	public float panicRate;
	public float sleepRate;
	public float confuseRate;
	public float knockdownRate;
	private float lighting;
	public float armorBypass;
	public float armorDamageMultiplier;
	public float magicResist;
	public Boolean multiPart;
	public Boolean spirit;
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
	public Monster.monsterTypes tempMonsterType;
	public float tempMTAccuracyMod;
	public float tempMTDmgBonus;
	public Boolean tempBuffIsMeleeOnly;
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
	public Monster.monsterTypes monsterType;
	public float MTAccuracyMod;
	public float MTDmgBonus;
	public Boolean nonDetachable;
	private Boolean loaded;
	public String UID;

	public enum weaponSlots
	{
		PRIMARY, SECONDARY, AVAILABLE, BOTH, SHIELD;
	}
	
	public enum weaponActions
	{
		ATTACK, MISS, BLOCK, DEFLECT, SHIELD, SHIELD_METAL, HIT, HIT_METAL;
	}
	
	public enum weaponTypes
	{
		NOTHING, ONE_HANDED_SWORD, TWO_HANDED_SWORD, ONE_HANDED_AXE, TWO_HANDED_AXE, DAGGER, MACE, TWO_HANDED_MACE,
		CLUB, ONE_HANDED_HAMMER, TWO_HANDED_HAMMER, POLEARM, SPEAR, BOW, CROSSBOW, STAFF, WAND, 
		SLINGSHOT, SLING, CLAW, SPIKE, BITE, BLUNT, KICK, NECROTIC, SHIELD, TORCH, OTHER;
	}

	/**
	 * Maps an equipment slot name to whether this weapon fits. Primary weapons also fit the
	 * secondary slot. An unknown slot name gives false, and a null slot throws.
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
	 * Size rank from 1 for a buckler to 6 for a tower shield. Any other shield type gives 0, and a
	 * null shieldType throws in the switch.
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
	 * The penalty grows with shield size, from 0.4 for a buckler to 1.2 for a tower. Any other
	 * shield type gives 0.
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
	 * Affinity is looked up from the library by weapon type and class type, not stored on the
	 * weapon.
	 */
	public Boolean affinity(CharacterStats.classTypes clsType)
	{
		Boolean aff = false;
		aff = ScreenManager.getInstance().getLibrary().weaponAffinity(this.weaponType, clsType);
		return aff;
	}
	
	/**
	 * "flint.ogg" is a bare file name with no weapons/ folder. Types without a reload sound get
	 * "".
	 */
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
	 * Builds the asset path for a weapon action from per-type base names and variant counts. A
	 * null weaponType throws on toString().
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
		
		// A spell cast uses "arrow_miss" for misses and a plain attack uses "miss". This only
		// matters where the spell branch copies spellMissSoundBase into missSoundBase.
		if (spellCast)
		{
			spellMissSoundBase = "arrow_miss";
		}
		
		int numMissSounds = 1;
		String hitSoundBase = "hammer_hit";
		int numHitSounds = 1;
		String blockSoundBase = "arrow_block";
		int numBlockSounds = 1;	
		
		// Weapon types are matched by substring, so TWO_HANDED_SWORD and ONE_HANDED_AXE share the
		// SWORD/AXE branch. The order of these tests decides which branch wins.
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
				// Element sounds go by base plus temp damage, with shock first, then fire, ice and
				// poison. A weapon with both shock and fire damage sounds like shock.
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
			// With numMissSounds at 0, misses for OTHER always use the bare "sword_miss".
			numMissSounds = 0;
			
			// OTHER picks element sounds in the same priority as wands, and it also switches the
			// block sound to hammer_block. With no elemental damage it keeps the claw sounds.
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
		
		switch(action)
		{
			case ATTACK:
				if (numActionSounds > 0)
				{
					// MathUtils.random(n) returns 0..n inclusive, so passing count - 1 gives
					// 0..count-1. Variant 0 adds no suffix. With 4 hit sounds, "sword_hit" yields
					// sword_hit, sword_hit1, sword_hit2 or sword_hit3.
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
		
			case DEFLECT:
				// A non-empty deflect sound is used without variants. Otherwise DEFLECT falls back
				// to the block sound and its variants.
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
		
			case SHIELD:
				sndEffect = "wooden_shield_block";
				if (this.isMetal())
				{
					sndEffect = "metal_shield_block";
				}
				numActionSounds = 1;
				// random(0) always gives 0, so shield block sounds never get a numbered variant.
				variantNumber = MathUtils.random(numActionSounds - 1);					
				break;
		
		}
		
		// With a base of "sword_hit" and variant 2, the result is "sword_hit2". A variant of 0
		// keeps the bare name.
		sndEffect = sndEffect + (variantNumber == 0 ? "" : variantNumber);
		
		// An empty name stays "" rather than becoming a path. This happens for ATTACK when
		// soundBase is empty and for SHIELD_METAL and HIT_METAL, which no case handles.
		if (!sndEffect.equals(""))
		{
			// Names with a slash are already paths, for example "spell/zap" becomes
			// "spell/zap.ogg". Bare names go under weapons/, so "sword_hit2" becomes
			// "weapons/sword_hit2.ogg".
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
	 * EXTREMELY_RARE is shown as "very rare", and VERY_RARE and RARE both as "rare". Any other
	 * rarity gives an empty string.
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
     * The order of every write below is the saved-game format, so any reader of this data must
     * consume the fields in exactly this sequence and with the same types. Adding, removing or
     * reordering a field shifts everything after it.
     */
    @Override
    public void write (Kryo kryo, Output output) 
    {
    	GameLoader myLoader = ScreenManager.getInstance().getGameLoader();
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
        	// tempRange is an int but is written as a float, so the matching read must take a
        	// float here.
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
        	// tempBuffIsMeleeOnly sits between the status ints and holyStatus. holyStatus is
        	// written after the holy modifiers, not with the other status counters.
        	myLoader.kWriteBoolean(output, tempBuffIsMeleeOnly);
	    	
        	myLoader.kWriteFloat(output, holyAccMod);
        	myLoader.kWriteFloat(output, holyDmgMod); 
        	myLoader.kWriteInt(output, holyStatus);
        	
        	myLoader.kWriteFloat(output, tempHolyAccMod);
        	myLoader.kWriteFloat(output, tempHolyDmgMod);   
        	
        	// An empty folder name skips the thumbnail check; the checks inside only log.
        	if (!myGame.equals(""))
        	{
	        	String pathString = "data\\saved_games\\" + myGame + "\\thumbnails\\" + this.UID.toString() + ".png";
        	
		    	if (this.getThumbnail() != null)
		    	{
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
    		Log.i("Weapon", "Error: " + e);
    		Log.i("Weapon", e.getStackTrace().toString());
    		ScreenManager.getInstance().getLibrary().exportErrorLog(e);
    	}
    }
}
