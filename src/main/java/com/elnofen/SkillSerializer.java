/*
 * Builds Skill objects from libGDX JsonValue nodes, reading every field as text by key and
 * converting it to the field's type. The read method fills one new Skill field by field. It turns
 * numeric text into numbers with getIntVal and getFloatVal, and it sets each flag only when its
 * value is exactly "X". Keys missing from a node fall back to an empty string or a zero. Any
 * exception during parsing is logged, and null is returned in place of a partly built Skill.
 */
package com.elnofen;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Implements libGDX Json.Serializer for Skill, so a Json instance that has this serializer hands
 * each Skill node to read instead of mapping fields by reflection.
 */
public class SkillSerializer implements Json.Serializer<Skill>
{
	@Override
	public void write(Json json, Skill skill, @SuppressWarnings("rawtypes") Class knownType) 
	{
	}

	/**
	 * Many JSON keys differ from the field they fill, for example "requires" to requiresId,
	 * "items" to itemsOnly, "muffling" to muffled, "initMod" to initiativeMod and the short weapon
	 * codes. Renaming a Skill field therefore does not change the data format, but changing a key
	 * string here does.
	 */
	@Override
	public Skill read(Json json, JsonValue jsonData, @SuppressWarnings("rawtypes") Class type) 
	{
		// One try block wraps the whole parse. A single malformed value, such as "abc" for
		// minLevel raising NumberFormatException, abandons the entire skill rather than returning
		// it half filled.
		try
		{
			Skill skill = new Skill();
			
			// Text fields default to "" when the key is absent, so later code sees an empty string
			// there rather than null.
			skill.UID = jsonData.getString("UID", "");
			skill.name = jsonData.getString("name", "");
			
			skill.description = jsonData.getString("description", "");
			skill.itemLabel = jsonData.getString("itemLabel", "");
			skill.armorTypes = jsonData.getString("armorTypes", "");
			// Only the exact string "X" sets this flag. Values such as "x", "true" or "yes" do
			// not, and for notMagic any other value leaves the field as the Skill constructor set
			// it, because no false branch exists here.
			if(jsonData.getString("notMagic", "").equals("X"))
				skill.notMagic = true;
			// Numeric values are read as text and then parsed. The default "0f" is accepted by
			// Float.valueOf because Java float literals may carry an f suffix, so an absent key
			// yields 0.0. A present but empty value also yields 0 through getFloatVal instead of
			// throwing.
			skill.value = getFloatVal(jsonData.getString("value", "0f"));
			skill.classLimit = jsonData.getString("classLimit", "");
			// Integer fields go through Integer.valueOf, which rejects decimals and suffixes. A
			// value of "2.5" or "3f" throws, which sends control to the catch block and makes the
			// whole skill null.
			skill.minLevel = getIntVal(jsonData.getString("minLevel", "0"));
			skill.reUseMax = getIntVal(jsonData.getString("reUseMax", "0"));
			skill.requiresId = jsonData.getString("requires", "");
			skill.building = jsonData.getString("building", "");
			// Unlike notMagic above, prevents is assigned on both branches, so its result depends
			// only on the data: "X" gives true, and anything else, including absence, gives false.
			if(jsonData.getString("prevents", "").equals("X"))
				skill.prevents = true;
			else 
				skill.prevents = false;
			
			skill.offense = jsonData.getString("offense", "");
			skill.defense = jsonData.getString("defense", "");
			skill.support = jsonData.getString("support", "");
			skill.armors = jsonData.getString("armors", "");
			skill.itemsOnly = jsonData.getString("items", "");
			if(jsonData.getString("bad", "").equals("X"))
				skill.bad = true;
			else
				skill.bad = false;
			if(jsonData.getString("temporary", "").equals("X"))
				skill.temporary = true;
			else
				skill.temporary = false;
			
			skill.autoForClass = jsonData.getString("autoForClass", "");
			skill.autoForRace = jsonData.getString("autoForRace", "");
			skill.prefClass = jsonData.getString("prefClass", "");
			if(jsonData.getString("limitToClothPadded", "").equals("X"))
				skill.limitToClothPadded = true;
			
			// Each weapon modifier is keyed by a short code and parsed as an integer. For example,
			// {"1HS":"2"} sets oneHandedSwordMod to 2, and a missing key gives 0.
			skill.oneHandedSwordMod = getIntVal(jsonData.getString("1HS", "0"));
			skill.twoHandedSwordMod = getIntVal(jsonData.getString("2HS", "0"));
			skill.oneHandedAxeMod = getIntVal(jsonData.getString("1HA", "0"));
			skill.twoHandedAxeMod = getIntVal(jsonData.getString("2HA", "0"));
			skill.oneHandedHammerMod = getIntVal(jsonData.getString("1HH", "0"));
			skill.twoHandedHammerMod = getIntVal(jsonData.getString("2HH", "0"));
			skill.maceMod = getIntVal(jsonData.getString("MA", "0"));
			skill.twoHandedMaceMod = getIntVal(jsonData.getString("2HM", "0"));
			skill.clubMod = getIntVal(jsonData.getString("CL", "0"));
			skill.daggerMod = getIntVal(jsonData.getString("DG", "0"));
			skill.polearmMod = getIntVal(jsonData.getString("PA", "0"));
			skill.spearMod = getIntVal(jsonData.getString("SP", "0"));
			skill.staffMod = getIntVal(jsonData.getString("ST", "0"));
			skill.wandMod = getIntVal(jsonData.getString("WD", "0"));
			skill.bowMod = getIntVal(jsonData.getString("BW", "0"));
			skill.crossbowMod = getIntVal(jsonData.getString("CB", "0"));
			skill.slingshotMod = getIntVal(jsonData.getString("SS", "0"));
			skill.shieldMod = getIntVal(jsonData.getString("SD", "0"));
			skill.shieldAccMod = getIntVal(jsonData.getString("SDA", "0"));

			// Elemental damage is read in base and max pairs as floats. Nothing here checks that a
			// base value is at most its max value, so the data must keep that order itself.
			skill.baseFireDmg = getFloatVal(jsonData.getString("BFD", "0f"));
			skill.maxFireDmg = getFloatVal(jsonData.getString("MFD", "0f"));
			
			skill.baseIceDmg = getFloatVal(jsonData.getString("BID", "0f"));
			skill.maxIceDmg = getFloatVal(jsonData.getString("MID", "0f"));
			
			skill.baseShockDmg = getFloatVal(jsonData.getString("BSD", "0f"));
			skill.maxShockDmg = getFloatVal(jsonData.getString("MSD", "0f"));		
			
			skill.basePoisonDmg = getFloatVal(jsonData.getString("BPD", "0f"));
			skill.maxPoisonDmg = getFloatVal(jsonData.getString("MPD", "0f"));
			
			skill.baseBleedDmg = getFloatVal(jsonData.getString("BBDD", "0f"));
			skill.maxBleedDmg = getFloatVal(jsonData.getString("MBDD", "0f"));

			
			skill.fireDamageMod = getFloatVal(jsonData.getString("FDM", "0f"));
			skill.iceDamageMod = getFloatVal(jsonData.getString("IDM", "0f"));
			skill.shockDamageMod = getFloatVal(jsonData.getString("SDM", "0f"));
			
			// Status modifiers in this block are integers, while the matching chances below are
			// floats, so "5" works for PSM but "0.5" there would throw and discard the skill.
			skill.poisonStatusMod = getIntVal(jsonData.getString("PSM", "0"));
			skill.bleedStatusMod = getIntVal(jsonData.getString("BDSM", "0"));
			skill.slowStatusMod = getIntVal(jsonData.getString("SWSM", "0"));
			skill.weakStatusMod = getIntVal(jsonData.getString("WKSM", "0"));
			skill.stunStatusMod = getIntVal(jsonData.getString("STSM", "0"));
			skill.blindStatusMod = getIntVal(jsonData.getString("BLSM", "0"));
			skill.panicStatusMod = getIntVal(jsonData.getString("PASM", "0"));
			skill.sleepStatusMod = getIntVal(jsonData.getString("SLSM", "0"));
			skill.confuseStatusMod = getIntVal(jsonData.getString("CFSM", "0"));
			
			skill.fireChance = getFloatVal(jsonData.getString("FC", "0f"));
			skill.iceChance = getFloatVal(jsonData.getString("IC", "0f"));
			skill.shockChance = getFloatVal(jsonData.getString("SC", "0f"));
			skill.poisonChance = getFloatVal(jsonData.getString("PC", "0f"));
			skill.bleedChance = getFloatVal(jsonData.getString("BDC", "0f"));
			skill.slowChance = getFloatVal(jsonData.getString("SWC", "0f"));
			skill.weakChance = getFloatVal(jsonData.getString("WKC", "0f"));
			skill.stunChance = getFloatVal(jsonData.getString("STC", "0f"));
			skill.blindChance = getFloatVal(jsonData.getString("BLC", "0f"));
			skill.panicChance = getFloatVal(jsonData.getString("PAC", "0f"));
			skill.sleepChance = getFloatVal(jsonData.getString("SLC", "0f"));
			skill.confuseChance = getFloatVal(jsonData.getString("CFC", "0f"));
			skill.knockdownChance = getFloatVal(jsonData.getString("KDC", "0f"));
			
			skill.fireResistMod = getFloatVal(jsonData.getString("FR", "0f"));
			skill.iceResistMod = getFloatVal(jsonData.getString("IR", "0f"));
			skill.shockResistMod = getFloatVal(jsonData.getString("SR", "0f"));
			
			skill.poisonResistMod = getFloatVal(jsonData.getString("PR", "0f"));
			skill.bleedResistMod = getFloatVal(jsonData.getString("BDR", "0f"));
			skill.slowResistMod = getFloatVal(jsonData.getString("SWR", "0f"));
			
			skill.weakResistMod = getFloatVal(jsonData.getString("WKR", "0f"));
			skill.stunResistMod = getFloatVal(jsonData.getString("STR", "0f"));
			skill.blindResistMod = getFloatVal(jsonData.getString("BLR", "0f"));
			
			skill.panicResistMod = getFloatVal(jsonData.getString("PAR", "0f"));
			skill.sleepResistMod = getFloatVal(jsonData.getString("SLR", "0f"));
			skill.confuseResistMod = getFloatVal(jsonData.getString("CFR", "0f"));
			skill.knockdownResistMod = getFloatVal(jsonData.getString("KDR", "0f"));
			
			skill.generalResistMod = getFloatVal(jsonData.getString("generalResist", "0f"));
			skill.jinxRate = getFloatVal(jsonData.getString("jinxRate", "0f"));
			skill.diseaseResistMod = getFloatVal(jsonData.getString("diseaseResist", "0f"));
			skill.charmResistMod = getFloatVal(jsonData.getString("charmResist", "0f"));
			// deathRate is parsed as an integer, unlike the float resist values around it, so
			// decimal text for this key fails the whole read.
			skill.deathRate = getIntVal(jsonData.getString("deathRate", "0"));
			
			skill.healthMod = getFloatVal(jsonData.getString("healthMod", "0f"));
			
			skill.staminaMod = getFloatVal(jsonData.getString("staminaMod", "0f"));

			skill.healthLimit = getFloatVal(jsonData.getString("healthLimit", "0f"));		
			
			skill.staminaLimit = getFloatVal(jsonData.getString("staminaLimit", "0f"));
			
			skill.movePtsMod = getIntVal(jsonData.getString("movePtsMod", "0"));
			// The default here is "0" without an f suffix. Float.valueOf accepts both forms, so
			// the result is 0.0 either way.
			skill.initiativeMod = getFloatVal(jsonData.getString("initMod", "0"));
			
			skill.staminaRegenMod = getFloatVal(jsonData.getString("staminaRegenMod", "0f"));		
			
			skill.defenseMod = getFloatVal(jsonData.getString("defenseMod", "0f"));
			
			skill.carryWeightMod = getFloatVal(jsonData.getString("carryWeightMod", "0f"));
			skill.moraleMod = getFloatVal(jsonData.getString("moraleMod", "0f"));

			skill.accuracyMod = getFloatVal(jsonData.getString("accuracyMod", "0f"));		
			
			skill.damageMod = getFloatVal(jsonData.getString("damageMod", "0f"));
			
			skill.rawDamagePreventMod = getFloatVal(jsonData.getString("rawDmgPreventMod", "0f"));
			
			skill.criticalMod = getFloatVal(jsonData.getString("criticalMod", "0f"));		
			
			skill.extraDefendStaminaMod = getFloatVal(jsonData.getString("extraDefendStaminaMod", "0f"));
			skill.attackStaminaMod = getFloatVal(jsonData.getString("attackStaminaMod", "0f"));
			
			skill.walkStaminaMod = getFloatVal(jsonData.getString("walkStaminaMod", "0f"));
			skill.walkBeyondLimitStaminaMod = getFloatVal(jsonData.getString("walkBeyondLimitStaminaMod", "0f"));
			skill.defendNoAttackStaminaMod = getFloatVal(jsonData.getString("defendNoAttackStaminaMod", "0f"));
			
			skill.abilityStaminaMod = getFloatVal(jsonData.getString("abilityStaminaMod", "0f"));
			
			skill.strengthMod = getIntVal(jsonData.getString("STRMod", "0"));
			skill.constitutionMod = getIntVal(jsonData.getString("CONMod", "0"));
			skill.intelligenceMod = getIntVal(jsonData.getString("INTMod", "0"));
			skill.dexterityMod = getIntVal(jsonData.getString("DEXMod", "0"));
			skill.charismaMod = getIntVal(jsonData.getString("CHRMod", "0"));
			skill.fortitudeMod = getIntVal(jsonData.getString("FORMod", "0"));		
			
			skill.charismaCheckMod = getIntVal(jsonData.getString("CHRCheckMod", "0"));
			
			skill.spellRangeMod = getIntVal(jsonData.getString("spellRangeMod", "0"));
			skill.spellDamageMod = getFloatVal(jsonData.getString("spellDamageMod", "0f"));		
			skill.spellAccuracyMod = getFloatVal(jsonData.getString("spellAccuracyMod", "0f")); 
			skill.spellAOEMod = getIntVal(jsonData.getString("spellAOEMod", "0"));
			// spellAOEControl uses the same "X" rule as the other two-branch flags, so it is
			// always assigned explicitly.
			if(jsonData.getString("spellAOEControl", "").equals("X"))
				skill.spellAOEControl = true;
			else
				skill.spellAOEControl = false;
			
			skill.holyRangeMod = getIntVal(jsonData.getString("holyRangeMod", "0"));
			skill.holyDamageMod = getFloatVal(jsonData.getString("holyDamageMod", "0f"));		
			skill.holyAccuracyMod = getFloatVal(jsonData.getString("holyAccuracyMod", "0f")); 
			skill.holyAOEMod = getIntVal(jsonData.getString("holyAOEMod", "0"));		
			
			skill.flaskRangeMod = getIntVal(jsonData.getString("flaskRangeMod", "0"));
			skill.flaskDamageMod = getFloatVal(jsonData.getString("flaskDamageMod", "0f"));		
			skill.flaskAccuracyMod = getFloatVal(jsonData.getString("flaskAccuracyMod", "0f")); 
			skill.flaskAOEMod = getIntVal(jsonData.getString("flaskAOEMod", "0"));		
			
			skill.psychicRangeMod = getIntVal(jsonData.getString("psychicRangeMod", "0"));
			skill.psychicDamageMod = getFloatVal(jsonData.getString("psychicDamageMod", "0f"));		
			skill.psychicAccuracyMod = getFloatVal(jsonData.getString("psychicAccuracyMod", "0f")); 
			skill.psychicAOEMod = getIntVal(jsonData.getString("psychicAOEMod", "0"));		
			
			skill.rangeMod = getIntVal(jsonData.getString("rangeMod", "0"));
			skill.rangedDamageMod = getFloatVal(jsonData.getString("rangedDamageMod", "0f"));
			skill.rangedAccuracyMod = getFloatVal(jsonData.getString("rangedAccuracyMod", "0f"));		
			
			skill.dualBlockingMod = getFloatVal(jsonData.getString("dualBlockMod", "0f"));
			skill.dualAccuracyMod = getFloatVal(jsonData.getString("dualAccuracyMod", "0f"));
			skill.dualDamageMod = getFloatVal(jsonData.getString("dualDamageMod", "0f"));
			
			skill.magicDefenseMod = getFloatVal(jsonData.getString("magicDefense", "0f"));		
			
			skill.healBoostMod = getFloatVal(jsonData.getString("healBoostMod", "0f"));		
			skill.muffled = getFloatVal(jsonData.getString("muffling", "0f"));		
			skill.nightVision = getFloatVal(jsonData.getString("nightVision", "0f"));		
			skill.lightPenalty = getFloatVal(jsonData.getString("lightPenalty", "0f"));		
			skill.attackerDarkMod = getFloatVal(jsonData.getString("attackerDarkMod", "0f"));
			skill.lighting = getFloatVal(jsonData.getString("lighting", "0f"));		
			skill.extendSummons = getIntVal(jsonData.getString("extendSummons", "0"));		
			skill.bashMod = getIntVal(jsonData.getString("bashMod", "0"));		
			
			skill.pickLockMod = getIntVal(jsonData.getString("pickLockMod", "0"));
			skill.injuryMod = getFloatVal(jsonData.getString("injuryMod", "0f"));
			
			skill.detectTrapMod = getFloatVal(jsonData.getString("detectTrapMod", "0f"));
			skill.disarmTrapMod = getFloatVal(jsonData.getString("disarmTrapMod", "0f"));
			
			// autoWake, autoRevive and pickLocks each become true only for "X" and are set to
			// false otherwise.
			if(jsonData.getString("autoWake", "").equals("X"))
				skill.autoWake = true;
			else
				skill.autoWake = false;
			
			if(jsonData.getString("autoRevive", "").equals("X"))
				skill.autoRevive = true;
			else	
				skill.autoRevive = false;
			
			if(jsonData.getString("pickLocks", "").equals("X"))
				skill.pickLocks = true;
			else
				skill.pickLocks = false;			
			

			// The key starts with a capital M, unlike most keys. Both "" and "X" map to NONE. Any
			// other text must match an enum constant name exactly, case included, because
			// Enum.valueOf is case-sensitive, so "undead" would throw IllegalArgumentException and
			// end in the catch block with a null result.
			String monsterType = jsonData.getString("MonsterType", "");
			if(monsterType.equals("") || monsterType.equals("X"))
				skill.monsterType = Monster.monsterTypes.NONE;
			else
				skill.monsterType = Monster.monsterTypes.valueOf(monsterType);
			
			// These three modifiers are parsed whatever monsterType was resolved to above. Note
			// that MTAccuracyMod reads the key "MTAcc".
			skill.MTDefenseMod = getFloatVal(jsonData.getString("MTDefenseMod", "0f"));
			skill.MTDmgBonus = getFloatVal(jsonData.getString("MTDmgBonus", "0f"));
			skill.MTAccuracyMod = getFloatVal(jsonData.getString("MTAcc", "0f"));
			
			// Armor values come in stamina and damage-reduction pairs, one general pair followed
			// by one pair per armor material, all floats defaulting to 0.
			skill.anyArmorStaminaMod = getFloatVal(jsonData.getString("anyArmorStaminaMod", "0f"));
			skill.anyArmorDmgRed = getFloatVal(jsonData.getString("anyArmorDmgRed", "0f"));
			
			skill.clothPaddedArmorStaminaMod = getFloatVal(jsonData.getString("clothPaddedArmorStaminaMod", "0f"));
			skill.clothPaddedArmorDmgRed = getFloatVal(jsonData.getString("clothPaddedArmorDmgRed", "0f"));
			
			skill.leatherArmorStaminaMod = getFloatVal(jsonData.getString("leatherArmorStaminaMod", "0f"));
			skill.leatherArmorDmgRed = getFloatVal(jsonData.getString("leatherArmorDmgRed", "0f"));
			
			skill.hardenedArmorStaminaMod = getFloatVal(jsonData.getString("hardenedArmorStaminaMod", "0f"));
			skill.hardenedArmorDmgRed = getFloatVal(jsonData.getString("hardenedArmorDmgRed", "0f"));
			
			skill.bandedArmorStaminaMod = getFloatVal(jsonData.getString("bandedArmorStaminaMod", "0f"));
			skill.bandedArmorDmgRed = getFloatVal(jsonData.getString("bandedArmorDmgRed", "0f"));		
			
			skill.chainArmorStaminaMod = getFloatVal(jsonData.getString("chainArmorStaminaMod", "0f"));
			skill.chainArmorDmgRed = getFloatVal(jsonData.getString("chainArmorDmgRed", "0f"));	
			
			skill.scaleArmorStaminaMod = getFloatVal(jsonData.getString("scaleArmorStaminaMod", "0f"));
			skill.scaleArmorDmgRed = getFloatVal(jsonData.getString("scaleArmorDmgRed", "0f"));	
			
			skill.plateArmorStaminaMod = getFloatVal(jsonData.getString("plateArmorStaminaMod", "0f"));
			skill.plateArmorDmgRed = getFloatVal(jsonData.getString("plateArmorDmgRed", "0f"));	
			
			
			// This line is reached only when every conversion above succeeded, so a returned Skill
			// is always fully populated from the node and its defaults.
			return skill;
		}
		catch(Exception ex)
		{
			// Logs the exception's class and message, then each stack frame on its own line, all
			// under the same tag, before falling through to the null return.
			Log.i("SkillSerializer", ex.toString());
			
			StackTraceElement[] list = ex.getStackTrace();
			for(StackTraceElement entry : list)
			{
				Log.i("SkillSerializer", entry.toString());
			}
			
			// Callers receive null for any failed node, so anything that collects the parsed
			// skills must handle null entries.
			return null;
		}

	}
	
	/**
	 * An empty string maps to 0, and anything else goes to Integer.valueOf. Surrounding spaces,
	 * signs other than a leading minus or plus, and decimal points all throw
	 * NumberFormatException, which read turns into a null skill. The result is boxed and is
	 * unboxed when assigned.
	 */
	public Integer getIntVal(String val)
	{
		if(val.equals(""))
			return 0;
		else
			return Integer.valueOf(val);
	}
	
	/**
	 * An empty string maps to 0f, and anything else goes to Float.valueOf, which accepts forms
	 * such as "1.5", "-2", "1e3" and "0.25f". Text that is not a number throws
	 * NumberFormatException, and read catches it.
	 */
	public Float getFloatVal(String val)
	{
		if(val.equals(""))
			return 0f;
		else
			return Float.valueOf(val);
	}
	
	public Boolean getBoolVal(String val)
	{
		if(val.equals(""))
		{
			return false;
		}
		else if(val.equals("X"))
		{
			return true;
		}
		else
			return Boolean.valueOf(val);
	}	
}
