/*
 * Turns one JSON record into a Monster through libGDX's Json.Serializer hook; the write direction
 * does nothing. read copies text fields, parses numeric strings into ints and floats, and turns
 * "X" markers or getBoolVal values into flags. Each field has its own default, and a missing key
 * and an empty value often lead to different results. The helpers getIntVal, getFloatVal and
 * getBoolVal are shared conversions that map an empty string to 0, 0.0 or false. Any exception
 * during reading is logged, and read returns null.
 */
package com.elnofen;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class MonsterSerializer implements Json.Serializer<Monster> {

	@Override
	public void write(Json json, Monster object, Class knownType) {
		
	}

	/**
	 * Fills a new Monster in a fixed order, reading one key per field; the json and type arguments
	 * are not consulted.
	 */
	@Override
	public Monster read(Json json, JsonValue jsonData, Class type) {
		// The Monster is created before the try, so flags that are only set on "X" keep whatever
		// value new Monster() gave them.
		Monster newMonster = new Monster();
		try {
			newMonster.UID = jsonData.getString("UID", "");
			newMonster.name = jsonData.getString("name", "");
			// Logged before the remaining fields are parsed, so when a later value fails, the
			// preceding log line names the record that caused it.
			Log.i("MonsterSerializer", "reading " + newMonster.UID + " " + newMonster.name);
			newMonster.pluralName = jsonData.getString("pluralName", "");
			// An empty or missing article falls back to "a"; any other value, such as "an", is
			// kept as written.
			String art = jsonData.getString("Aan", "");
			if (!art.equals("")) {
				newMonster.aAn = art;
			} else {
				newMonster.aAn = "a";
			}
			// Only "F" yields "Female"; a missing key (which defaults to "M") and any other value,
			// including an empty one, yield "Male".
			String gender =  jsonData.getString("gender","M");
			if (!gender.equals("F")) {
				newMonster.gender = "Male";
			} else {
				newMonster.gender = "Female";
			}
			newMonster.folder = jsonData.getString("folder", "");
			// A missing key maps to the OTHER constant; an empty value leaves monsterType as
			// constructed; a name matching no constant makes Enum.valueOf throw
			// IllegalArgumentException, and the record comes back as null.
			String monType = jsonData.getString("type", "OTHER");
			if (!monType.equals("")) {
				newMonster.monsterType = Monster.monsterTypes.valueOf(monType);
			}
			// Both a missing and an empty spriterId become 0, so only non-numeric text can fail
			// here.
			String monSprId = jsonData.getString("spriterId", "0");
			if (monSprId.equals("")) {
				monSprId = "0";
			}
			newMonster.spriterId = Integer.valueOf(monSprId);
			newMonster.worlds = jsonData.getString("worlds","");
			newMonster.sets = jsonData.getString("sets","");
			newMonster.primary_weapon = jsonData.getString("primary weapon", "");
			newMonster.secondary_weapon = jsonData.getString("secondary weapon", "");
			newMonster.overrideWalkSound = jsonData.getString("overrideWalkSound","");
			newMonster.overrideWalkSoundBig = jsonData.getString("overrideWalkSoundBig","");
			newMonster.voiceSound = jsonData.getString("voiceSound", "");
			newMonster.dieSound = jsonData.getString("dieSound", "");
			newMonster.missSound = jsonData.getString("missSound", "");
			newMonster.shield = jsonData.getString("shield", "");
			newMonster.backup_weapon = jsonData.getString("backup weapon", "");
			newMonster.attack_spells = jsonData.getString("attack spells", "");
			newMonster.support_spells = jsonData.getString("support spells", "");
			newMonster.auto_spells = jsonData.getString("auto spells", "");
			newMonster.dropLoot = jsonData.getString("dropLoot","");
			// A missing key gives 6, but an empty value throws, because there is no empty check
			// before Integer.valueOf.
			newMonster.sightDistance = Integer.valueOf(jsonData.getString("sightDistance","6"));
			newMonster.hearDistance = Integer.valueOf(jsonData.getString("hearDistance","6"));
			// Both a missing and an empty value give -1.
			String attackDist = jsonData.getString("attackDistance","-1");
			if (attackDist.equals("")) {
				newMonster.attackDistance = -1;
			} else {newMonster.attackDistance = Integer.valueOf(attackDist);}
			// The "0f" default parses to 0.0, because Float.valueOf accepts a trailing f suffix;
			// an empty value leaves the field as constructed.
			String nightVision = jsonData.getString("nightVision","0f");
			if (!nightVision.equals("")) {
					newMonster.nightVision = Float.valueOf(nightVision);
			} 
			String lightPenalty = jsonData.getString("lightPenalty","0f");
			if (!lightPenalty.equals("")) {
					newMonster.lightPenalty = Float.valueOf(lightPenalty);
			}
			// These flags accept either "X" or "true" (any case), because they go through
			// getBoolVal rather than an equals("X") test.
			newMonster.shortSize = getBoolVal(jsonData.getString("short",""));
			newMonster.winged = getBoolVal(jsonData.getString("winged",""));
			newMonster.wingedWalking = getBoolVal(jsonData.getString("wingedWalking",""));
			newMonster.downWhenStunned = getBoolVal(jsonData.getString("downWhenStunned",""));
			newMonster.alwaysFlying = getBoolVal(jsonData.getString("alwaysFlying",""));
			newMonster.runWhenSmall = getBoolVal(jsonData.getString("runWhenSmall",""));
			newMonster.runWhenHit = getBoolVal(jsonData.getString("runWhenHit",""));
			// The explicit empty check is needed because getFloatVal maps an empty string to 0.0,
			// which would make the monster fully transparent; both a missing and an empty value
			// give 1.0.
			String opacity = jsonData.getString("opacity","1");
			if (opacity.equals("")) {
				newMonster.opacity = 1.0f;
			} else {
				newMonster.opacity = getFloatVal(opacity);
			}
			String ws_ratio = jsonData.getString("walkSoundRatio","1");
			if (ws_ratio.equals("")) {
				newMonster.walkSoundRatio = 1.0f;
			} else {
				newMonster.walkSoundRatio = getFloatVal(ws_ratio);
			}
			String aggression = jsonData.getString("aggression","1");
			if (aggression.equals("")) {
				newMonster.aggression = 1.0f;
			} else {
				newMonster.aggression = getFloatVal(aggression);
			}
			String animSpeed = jsonData.getString("animSpeed","1");
			if (animSpeed.equals("")) {
				newMonster.animationSpeed = 1.0f;
			} else {
				newMonster.animationSpeed = getFloatVal(animSpeed);
			}
			// No empty check here, so a missing key gives 1.0 but an empty value gives 0.0 through
			// getFloatVal.
			newMonster.xpScale = getFloatVal(jsonData.getString("xpScale","1f"));

			newMonster.lighting = getFloatVal(jsonData.getString("lighting","0f"));
			newMonster.focus = jsonData.getString("focus","");
			newMonster.sleeps = getBoolVal(jsonData.getString("sleeps",""));
			newMonster.nocturnal = getBoolVal(jsonData.getString("nocturnal",""));
			newMonster.canSeeInvisible = getBoolVal(jsonData.getString("canSeeInvisible",""));
			// spirit is assigned in both branches, unlike the flags that follow, which are only
			// ever set to true and otherwise keep their constructed value.
			String spirit = jsonData.getString("spirit", "");
			if (spirit.equals("X")) {
				newMonster.spirit = true;
			} else {
				newMonster.spirit = false;
			}
			String noBlood = jsonData.getString("noBlood", "");
			if (noBlood.equals("X")) {
				newMonster.noBlood = true;
			}
			String hidden = jsonData.getString("hidden", "");
			if (hidden.equals("X")) {
				newMonster.hidden = true;
			}
			String revealWhenAttack = jsonData.getString("revealWhenAttack", "");
			if (revealWhenAttack.equals("X")) {
				newMonster.revealWhenAttack = true;
			}
			String dualWield = jsonData.getString("canDualWield", "");
			if (dualWield.equals("X")) {
				newMonster.canDualWield = true;
			}
			String mustMove = jsonData.getString("mustMove", "");
			if (mustMove.equals("X")) {
				newMonster.mustMove = true;
			} 
			String water = jsonData.getString("waterOnly", "");
			if (water.equals("X")) {
				newMonster.waterOnly = true;
			} 
			String deep = jsonData.getString("deepWater", "");
			if (deep.equals("X")) {
				newMonster.deepWater = true;
			} 
			String attack = jsonData.getString("canAttackDeepWater", "");
			if (attack.equals("X")) {
				newMonster.canAttackDeepWater = true;
			} 
			
			
			String landMove = jsonData.getString("landMovePenalty", "");
			if (landMove.equals("X")) {
				newMonster.landMovePenalty = true;
			} 
			
			String movePause = jsonData.getString("movePause","");
			if (movePause.equals("X")) {
				newMonster.movePause = true;
			} 
			String openDoor = jsonData.getString("openDoors","");
			if (openDoor.equals("X")) {
				newMonster.openDoor = true;
			} 
			newMonster.smashDoor = jsonData.getString("smashDoor","");
			newMonster.appearType = jsonData.getString("appearType","");
			// A missing or empty override becomes -1 before parsing.
			String summonAnyLevel = jsonData.getString("overrideLevel", "");
			if (summonAnyLevel.equals("")) {
				summonAnyLevel = "-1";
			}
			newMonster.overrideLevel = Integer.valueOf(summonAnyLevel);
			String alwaysAlly = jsonData.getString("alwaysAlly", "");
			if (alwaysAlly.equals("X")) {
				newMonster.alwaysAlly = true;
			}
			
			// Scale fields read with an empty default, so a missing key and an empty value both
			// give 1.0.
			String size = jsonData.getString("frameSize", "");
			if (!size.equals("")) {
				newMonster.frameSize = getFloatVal(size);
			} else {
				newMonster.frameSize = 1.0f;
			}
			
			String bScale = jsonData.getString("bodyScale", "");
			if (!bScale.equals("")) {
				newMonster.bodyScale = getFloatVal(bScale);
			} else {
				newMonster.bodyScale = 1.0f;
			}
			String bScaleBig = jsonData.getString("bodyScaleBig", "");
			if (!bScaleBig.equals("")) {
				newMonster.bodyScaleBig = getFloatVal(bScaleBig);
			} else {
				newMonster.bodyScaleBig = 1.0f;
			}
			String pScale = jsonData.getString("portraitScale", "");
			if (!pScale.equals("")) {
				newMonster.portraitScale = getFloatVal(pScale);
			} else {
				newMonster.portraitScale = 1.0f;
			}
			
			// Offsets go straight through getFloatVal, so a missing key ("0.0f") and an empty
			// value both give 0.0.
			newMonster.xOffset = getFloatVal(jsonData.getString("xOffset", "0.0f"));
			newMonster.yOffset = getFloatVal(jsonData.getString("yOffset", "0.0f"));
			newMonster.statusBarYOffset = getFloatVal(jsonData.getString("statusBarYOffset", "0.0f"));
			newMonster.portraitXOffset = getFloatVal(jsonData.getString("portraitXOffset", "0.0f"));
			newMonster.portraitYOffset = getFloatVal(jsonData.getString("portraitYOffset", "0.0f"));
			newMonster.portraitXOffset1 = getFloatVal(jsonData.getString("portraitXOffset1", "0.0f"));
			newMonster.portraitYOffset1 = getFloatVal(jsonData.getString("portraitYOffset1", "0.0f"));
			newMonster.fxYOffset = getFloatVal(jsonData.getString("fxYOffset", "0.0f"));
			newMonster.fxXOffset = getFloatVal(jsonData.getString("fxXOffset", "0.0f"));
			
			newMonster.xOffsetBig = getFloatVal(jsonData.getString("xOffsetBig", "0.0f"));
			newMonster.yOffsetBig = getFloatVal(jsonData.getString("yOffsetBig", "0.0f"));
			newMonster.statusBarYOffsetBig = getFloatVal(jsonData.getString("statusBarYOffsetBig", "0.0f"));
			newMonster.fxYOffsetBig = getFloatVal(jsonData.getString("fxYOffsetBig", "0.0f"));
			newMonster.fxXOffsetBig = getFloatVal(jsonData.getString("fxXOffsetBig", "0.0f"));
			
			newMonster.minHealth = getFloatVal(jsonData.getString("min health", "0.0f"));
			newMonster.maxHealth = getFloatVal(jsonData.getString("max health", "0.0f"));
			newMonster.minStamina = getFloatVal(jsonData.getString("min stamina", "0.0f"));
			newMonster.maxStamina = getFloatVal(jsonData.getString("max stamina", "0.0f"));
			newMonster.movePts = getFloatVal(jsonData.getString("move pts", "0.0f"));
			newMonster.minInit = getFloatVal(jsonData.getString("min init", "0.0f"));
			newMonster.maxInit = getFloatVal(jsonData.getString("max init", "0.0f"));
			// A missing key gives 2.0, but an empty value gives 0.0.
			newMonster.staminaRegen = getFloatVal(jsonData.getString("stamina regen", "2.0f"));
			newMonster.healthRegen = getFloatVal(jsonData.getString("health regen", "0f"));
			// A missing key gives -1 and an empty value gives 0, so the two cases are not
			// interchangeable for these two fields.
			newMonster.healthRegenCutoff = getFloatVal(jsonData.getString("healthRegenCutoff", "-1"));
			newMonster.healthRegenWait = getFloatVal(jsonData.getString("healthRegenWait", "-1"));
			newMonster.accuracyMod = getFloatVal(jsonData.getString("accuracy mod", "0f"));
			newMonster.defenseMod = getFloatVal(jsonData.getString("defense mod", "0f"));
			newMonster.magicDefenseMod = getFloatVal(jsonData.getString("magic defense mod", "0f"));
			newMonster.fireResist = getFloatVal(jsonData.getString("fire resist", "0.0f"));
			newMonster.iceResist = getFloatVal(jsonData.getString("ice resist", "0.0f"));
			newMonster.shockResist = getFloatVal(jsonData.getString("shock resist", "0.0f"));
			newMonster.poisonResist = getFloatVal(jsonData.getString("poison resist", "0.0f"));
			newMonster.bleedResist = getFloatVal(jsonData.getString("bleed resist", "0.0f"));
			newMonster.slowResist = getFloatVal(jsonData.getString("slow resist", "0.0f"));
			newMonster.weakResist = getFloatVal(jsonData.getString("weak resist", "0.0f"));
			newMonster.stunResist = getFloatVal(jsonData.getString("stun resist", "0.0f"));
			newMonster.blindResist = getFloatVal(jsonData.getString("blind resist", "0.0f"));
			newMonster.panicResist = getFloatVal(jsonData.getString("panic resist", "0.0f"));
			newMonster.sleepResist = getFloatVal(jsonData.getString("sleep resist", "0.0f"));
			newMonster.confuseResist = getFloatVal(jsonData.getString("confuse resist", "0.0f"));
			newMonster.knockdownResist = getFloatVal(jsonData.getString("knockdown resist", "0.0f"));
			newMonster.physicalResist = getFloatVal(jsonData.getString("physical resist", "0.0f"));
			newMonster.magicResist = getFloatVal(jsonData.getString("magic resist", "0.0f"));
			newMonster.charmResist = getFloatVal(jsonData.getString("charm resist", "0.0f"));
			newMonster.paralysisResist = getFloatVal(jsonData.getString("paralysis resist", "0.0f"));
			newMonster.psychicResist = getFloatVal(jsonData.getString("psychic resist", "0.0f"));
			newMonster.holyResist = getFloatVal(jsonData.getString("holy resist", "0.0f"));
			
			String flankImmune = jsonData.getString("flankImmune","");
			if (flankImmune.equals("X")) {
					newMonster.flankImmunity = true;
			} 
			
			String groupFlank = jsonData.getString("groupFlankImmune","");
			if (groupFlank.equals("X")) {
					newMonster.groupFlankImmunity = true;
			} 
			
			String deathImmune = jsonData.getString("deathImmunity","");
			if (deathImmune.equals("X")) {
					newMonster.deathImmunity = true;
			} 
			
			String noExhausted = jsonData.getString("noExhausted","");
			if (noExhausted.equals("X")) {
					newMonster.noExhausted = true;
			} 
			
			String frozenKills = jsonData.getString("frozenKills","");
			if (frozenKills.equals("X")) {
					newMonster.frozenKills = true;
			} 
			newMonster.waterVulnerable = getFloatVal(jsonData.getString("waterVulnerable", "0.0f"));
			newMonster.flankMod = getFloatVal(jsonData.getString("flankMod", "0.0f"));
			newMonster.defendNoAttackStaminaMod = getFloatVal(jsonData.getString("defendNoAttackStaminaMod", "0.0f"));
			newMonster.walkStaminaMod = getFloatVal(jsonData.getString("walkStaminaMod", "0.0f"));
			newMonster.attackStaminaMod = getFloatVal(jsonData.getString("attackStaminaMod", "0.0f"));
			newMonster.waterWalkMod = getFloatVal(jsonData.getString("waterWalkMod", "1.0f"));
			newMonster.sandWalkMod = getFloatVal(jsonData.getString("sandWalkMod", "1.0f"));

			
			newMonster.alwaysAllied = jsonData.getString("alwaysAllied", "");
			newMonster.armor = jsonData.getString("armor", "");
			newMonster.headProp = jsonData.getString("headProp", "");
			newMonster.torsoProp = jsonData.getString("torsoProp", "");
			newMonster.legsProp = jsonData.getString("legsProp", "");
			newMonster.armsProp = jsonData.getString("armsProp", "");
			newMonster.bodyProp = jsonData.getString("bodyProp", "");
			// A missing INT gives 3, while an empty value throws NumberFormatException and the
			// record becomes null.
			newMonster.intelligence = Integer.valueOf(jsonData.getString("INT", "3"));
			
			newMonster.specialGrid = jsonData.getString("specialGrid", "");
			newMonster.specialGridCondition = jsonData.getString("specialGridCondition", "");
			
			newMonster.transformOnDeath = jsonData.getString("transformOnDeath", "");
			newMonster.absorbs = jsonData.getString("absorbs", "");
			// A missing key gives -1 and an empty value leaves the constructed value; the two
			// extra-use counts below follow the same pattern with a default of 0.
			String msum = jsonData.getString("maxSummons", "-1");
			if (!msum.equals("")) {
				newMonster.maxSummons = Integer.valueOf(msum);
			}
			String extraAtk = jsonData.getString("extraMeleeAttacks", "0");
			if (!extraAtk.equals("")) {
				newMonster.extraMeleeAttacks = Integer.valueOf(extraAtk);
			}
			String extraAbil = jsonData.getString("extraAbilityUses", "0");
			if (!extraAbil.equals("")) {
				newMonster.extraAbilityUses = Integer.valueOf(extraAbil);
			}
			// These loot flags use the short keys FQ, SQ and IQ and are only ever set to true.
			String fdegrade = jsonData.getString("FQ", "");
			if (fdegrade.equals("X")) {
				newMonster.fireDegradesLoot = true;
			} 
			String sdegrade = jsonData.getString("SQ", "");
			if (sdegrade.equals("X")) {
				newMonster.shockDegradesLoot = true;
			} 
			String idegrade = jsonData.getString("IQ", "");
			if (idegrade.equals("X")) {
				newMonster.iceDegradesLoot = true;
			} 
			return newMonster;
			
			
			
		}
		catch (Exception e) {
			// Any exception above is logged with one log line per stack frame; the partially built
			// Monster is discarded and null is returned, so callers must expect null for a bad
			// record.
			Log.i("MonsterSerializer", e.toString());
			StackTraceElement[] frames = e.getStackTrace();
			for (StackTraceElement frame:frames) {
				Log.i("MonsterSerializer", frame.toString());
			}
			return null;
		}
	}

	/**
	 * Returns 0 for an empty string and otherwise parses the string, throwing on non-numeric text.
	 */
	public Integer getIntVal(String stringVal) {
		if (stringVal.equals("")) {
			return 0;
		} else {
			return Integer.valueOf(stringVal);
		}
	}
	
	/**
	 * Returns 0.0 for an empty string; otherwise Float.valueOf parses it, accepting forms such as
	 * "1", "0.5" or "2.0f".
	 */
	public Float getFloatVal(String stringVal) {
		if (stringVal.equals("")) {
			return 0.0f;
		} else {
			return Float.valueOf(stringVal);
		}
	}
	
	/**
	 * Returns false for an empty string and true for "X"; any other text is true only if it equals
	 * "true" ignoring case, so "yes" or "1" give false.
	 */
	public Boolean getBoolVal(String stringVal) {
		if (stringVal.equals("")) {
			return false;
		} 
		else if (stringVal.equals("X")) {
			return true;
		} else {
			return Boolean.valueOf(stringVal);
		}
	}
}
