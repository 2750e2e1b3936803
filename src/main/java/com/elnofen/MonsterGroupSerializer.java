/*
 * Turns one JSON record into a MonsterGroup through libGDX's Json.Serializer hook; only the read
 * direction does any work. Top-level strings are copied as they are, and "X" flags become
 * booleans. Numbers are parsed from their string form. A loop then fills up to NUM_MONSTER_GROUPS
 * parallel slots, one per letter A, B, C and so on, each with its group string, level and size
 * bounds, AI weights and special tag. Any parse failure is logged, and read returns null instead
 * of throwing.
 */
package com.elnofen;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class MonsterGroupSerializer implements Json.Serializer<MonsterGroup> {
	
	/**
	 * Sizes the per-slot arrays through the MonsterGroup constructor and bounds the slot loop, so
	 * slots A to E are read. The letter string holds 12 letters, so a value above 12 would make
	 * substring throw.
	 */
	public static final int NUM_MONSTER_GROUPS = 5;

	@Override
	public void write(Json json, MonsterGroup object, Class knownType) {
		
	}

	/**
	 * Builds a fresh MonsterGroup on every call and fills it field by field from jsonData; the
	 * json and type arguments are not consulted.
	 */
	@Override
	public MonsterGroup read(Json json, JsonValue jsonData, Class type) {
		try {
				// The slot count passed here must match NUM_MONSTER_GROUPS, because the loop below
				// indexes group, minLevel and the other arrays up to that bound.
				MonsterGroup newMonsterGroup = new MonsterGroup(NUM_MONSTER_GROUPS);
				// Text fields are stored unparsed, and a missing key yields an empty string.
				newMonsterGroup.UID = jsonData.getString("UID","");
				newMonsterGroup.description =  jsonData.getString("description","");
				newMonsterGroup.worlds = jsonData.getString("worlds","");
				newMonsterGroup.settings =  jsonData.getString("settings","");
				newMonsterGroup.roomTiles =  jsonData.getString("roomTiles","");
				newMonsterGroup.restrictRoomTypes =  jsonData.getString("restrictRoomTypes","");
				newMonsterGroup.appearAsTile = jsonData.getString("appearAsTile","");
				newMonsterGroup.restrictAppearAsTile = jsonData.getString("restrictAppearAsTile","");
				newMonsterGroup.placeTypes = 	jsonData.getString("placeTypes","");
				// A flag is true only for the exact, case-sensitive value "X"; "x", "true" or a
				// missing key all give false.
				String canBeRandom = jsonData.getString("random","");
				if (canBeRandom.equals("X")) {
					newMonsterGroup.canBeRandom = true;
				} else {newMonsterGroup.canBeRandom = false;}
				String onlyCamp = jsonData.getString("onlyCamp","");
				if (onlyCamp.equals("X")) {
					newMonsterGroup.onlyCamp = true;
				} else {newMonsterGroup.onlyCamp = false;}
				// A missing key gives -1, but a key present with an empty or non-numeric value
				// makes Integer.valueOf throw, and the catch below turns that into a null result.
				newMonsterGroup.placeDistance = Integer.valueOf(jsonData.getString("placeDistance","-1"));
				
				String hideEncounter = jsonData.getString("hideEncounter","");
				if (hideEncounter.equals("X")) {
					newMonsterGroup.hideEncounter = true;
				} else {newMonsterGroup.hideEncounter = false;}
				
				String noClearing = jsonData.getString("noClearing","");
				if (noClearing.equals("X")) {
					newMonsterGroup.noClearing = true;
				} else {newMonsterGroup.noClearing = false;}
				
				String noDaylight = jsonData.getString("noDaylight","");
				if (noDaylight.equals("X")) {
					newMonsterGroup.noDaylight = true;
				} else {newMonsterGroup.noDaylight = false;}
				
				String outsideOnly = jsonData.getString("outsideOnly","");
				if (outsideOnly.equals("X")) {
					newMonsterGroup.outsideOnly = true;
				} else {newMonsterGroup.outsideOnly = false;}
				
				String insideOnly = jsonData.getString("insideOnly","");
				if (insideOnly.equals("X")) {
					newMonsterGroup.insideOnly = true;
				} else {newMonsterGroup.insideOnly = false;}
				
				String nearWater = jsonData.getString("nearWater","");
				if (nearWater.equals("X")) {
					newMonsterGroup.nearWater = true;
				} else {newMonsterGroup.nearWater = false;}
				
				String inWater = jsonData.getString("inWater","");
				if (inWater.equals("X")) {
					newMonsterGroup.inWater = true;
				} else {newMonsterGroup.inWater = false;}
				
				String ignoreWater = jsonData.getString("ignoreWater","");
				if (ignoreWater.equals("X")) {
					newMonsterGroup.ignoreWater = true;
				} else {newMonsterGroup.ignoreWater = false;}
				
				String noConvertGround = jsonData.getString("noConvertGround","");
				if (noConvertGround.equals("X")) {
					newMonsterGroup.noConvertGround = true;
				} else {newMonsterGroup.noConvertGround = false;}
				
				// Missing keys default to a multiplier of 6 and ring counts of 0; the same rule as
				// placeDistance applies to empty values.
				newMonsterGroup.multiplier = Integer.valueOf(jsonData.getString("multiplier","6"));
				newMonsterGroup.numDeepRing = Integer.valueOf(jsonData.getString("numDeepRing","0"));
				newMonsterGroup.numSandRing = Integer.valueOf(jsonData.getString("numSandRing","0"));
				newMonsterGroup.numGrassRing = Integer.valueOf(jsonData.getString("numGrassRing","0"));

				for (int i=0 ; i < NUM_MONSTER_GROUPS ; i++) {
					// Maps the slot index to a key letter; for example i = 2 gives "C", so the
					// keys read are grpC, minLevelGrpC, minGrpC, maxGrpC, GrpCPerDiff, AN_C and
					// grpC_special.
					String id = "ABCDEFGHIJKL".substring(i,i+1);
					newMonsterGroup.group[i] = jsonData.getString("grp" + id, "");
					// An empty group string marks the slot as unused, and none of that index's
					// other array entries are written here.
					if (!newMonsterGroup.group[i].equals("")) {
						// Unlike the top-level numbers, these slot values treat an empty string as
						// missing and fall back to a default instead of throwing.
						String minLevel = 	jsonData.getString("minLevelGrp" + id, "");
						if (!minLevel.equals("")) {
							newMonsterGroup.minLevel[i] = Integer.valueOf(minLevel);
						} else {
							newMonsterGroup.minLevel[i] = 1;
						}
						String minGrp = jsonData.getString("minGrp" + id, "");
						if (!minGrp.equals("")) {
							newMonsterGroup.minGroup[i] = Integer.valueOf(minGrp);
						} else {
							newMonsterGroup.minGroup[i] =1;
						}
						// The fallback copies minGroup[i], so it depends on minGroup being set
						// just above; with minGrpB = "2" and no maxGrpB, slot 1 gets a size range
						// of 2 to 2.
						String maxGrp = jsonData.getString("maxGrp" + id, "");
						if (!maxGrp.equals("")) {
							newMonsterGroup.maxGroup[i] = Integer.valueOf(maxGrp);
						} else {
							newMonsterGroup.maxGroup[i] = newMonsterGroup.minGroup[i];
						}
						String grpPerDiff = jsonData.getString("Grp" + id + "PerDiff","");
						if (!grpPerDiff.equals("")) {
							newMonsterGroup.addPerDiff[i] = Float.valueOf(grpPerDiff);
						} else {
							newMonsterGroup.addPerDiff[i] = 0.0f;
						}
						// Each AI weight key is a two-letter prefix plus the slot letter, parsed
						// as a float, and is 0 when empty or missing.
						String aiAN = jsonData.getString("AN_" + id,"");
						if (!aiAN.equals("")) {
							newMonsterGroup.aiAttackNearest[i] = Float.valueOf(aiAN);
						} else {
							newMonsterGroup.aiAttackNearest[i] = 0.0f;
						}
						String aiAS = jsonData.getString("AS_" + id,"");
						if (!aiAS.equals("")) {
							newMonsterGroup.aiAttackStrongest[i] = Float.valueOf(aiAS);
						} else {
							newMonsterGroup.aiAttackStrongest[i] = 0.0f;
						}
						String aiAW = jsonData.getString("AW_" + id,"");
						if (!aiAW.equals("")) {
							newMonsterGroup.aiAttackWeakest[i] = Float.valueOf(aiAW);
						} else {
							newMonsterGroup.aiAttackWeakest[i] = 0.0f;
						}
						String aiAR = jsonData.getString("AR_" + id,"");
						if (!aiAR.equals("")) {
							newMonsterGroup.aiAttackRandom[i] = Float.valueOf(aiAR);
						} else {
							newMonsterGroup.aiAttackRandom[i] = 0.0f;
						}
						String aiHD = jsonData.getString("HD_" + id,"");
						if (!aiHD.equals("")) {
							newMonsterGroup.aiHoldDefend[i] = Float.valueOf(aiHD);
						} else {
							newMonsterGroup.aiHoldDefend[i] = 0.0f;
						}
						String aiDA = jsonData.getString("DA_" + id,"");
						if (!aiDA.equals("")) {
							newMonsterGroup.aiDefendAlly[i] = Float.valueOf(aiDA);
						} else {
							newMonsterGroup.aiDefendAlly[i] = 0.0f;
						}
						String aiOT = jsonData.getString("OT_" + id,"");
						if (!aiOT.equals("")) {
							newMonsterGroup.aiSupportOthers[i] = Float.valueOf(aiOT);
						} else {
							newMonsterGroup.aiSupportOthers[i] = 0.0f;
						}
						String aiSO = jsonData.getString("SO_" + id,"");
						if (!aiSO.equals("")) {
							newMonsterGroup.aiShiftOften[i] = Float.valueOf(aiSO);
						} else {
							newMonsterGroup.aiShiftOften[i] = 0.0f;
						}
						String aiRA = jsonData.getString("RA_" + id,"");
						if (!aiRA.equals("")) {
							newMonsterGroup.aiRunAway[i] = Float.valueOf(aiRA);
						} else {
							newMonsterGroup.aiRunAway[i] = 0.0f;
						}
						String aiAP = jsonData.getString("AP_" + id,"");
						if (!aiAP.equals("")) {
							newMonsterGroup.aiAttackSpecial[i] = Float.valueOf(aiAP);
						} else {
							newMonsterGroup.aiAttackSpecial[i] = 0.0f;
						}
						// The special tag is kept as a raw string, and an empty string when
						// absent.
						String aiSpecial = jsonData.getString("grp" + id + "_special","");
							newMonsterGroup.aiSpecialGroup[i] = aiSpecial;
						
					}
				}
				
				return newMonsterGroup;
			}
			catch (Exception e) {
				// Any exception from the parsing above is logged under the tag "SkillSerializer",
				// followed by one log line per stack frame; the partially filled group is
				// discarded and null is returned, so callers must handle a null result.
				Log.i("SkillSerializer", e.toString());
				StackTraceElement[] frames = e.getStackTrace();
				for (StackTraceElement frame:frames) {
					Log.i("SkillSerializer", frame.toString());
				}
				return null;
			}
	}
	
	/**
	 * Returns 0 for an empty string and otherwise parses the string, throwing
	 * NumberFormatException on non-numeric text.
	 */
	public Integer getIntVal(String stringVal) {
		if (stringVal.equals("")) {
			return 0;
		} else {
			return Integer.valueOf(stringVal);
		}
	}
	
	/**
	 * Returns 0.0 for an empty string and otherwise parses the string with Float.valueOf.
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
	 * "true" ignoring case, which is Boolean.valueOf's rule.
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
