/*
 * Converts a Weapon to and from a flat libGDX JSON object, with read and write using the same set
 * of keys. read starts from a new Weapon and fills each field from its key, taking a per-key
 * default when the key is absent. Empty enum names fall back to a fixed constant, numbers pass
 * through getFloatVal or getIntVal, and flags pass through getBoolVal or a check for "X". Any
 * exception during read is logged and read returns null instead of a Weapon.
 */
package com.elnofen;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class WeaponSerializer implements Json.Serializer<Weapon>
{

	@Override
	public Weapon read(Json json, JsonValue jsonData, Class type)
	{
		// Any failure inside this block, such as an enum name valueOf does not know or text a
		// number parser rejects, lands in the catch below, so one bad field discards the whole
		// weapon.
		try
		{
			Weapon weapon = new Weapon();

			weapon.UID = jsonData.getString("UID","");
			weapon.name = jsonData.getString("name","");
			weapon.libraryId = jsonData.getString("libraryId","");
			// A missing or empty itemType becomes OTHER before valueOf, because valueOf("") would
			// throw; weaponType, shieldType, weaponMaterial and weaponQuality follow the same
			// pattern with their own fallbacks.
			String temp = jsonData.getString("itemType","");
			if (temp.equals(""))
				temp = "OTHER";
			weapon.itemType = Item.itemTypes.valueOf(temp);
			weapon.libraryPartName = jsonData.getString("libraryPartName","");
			// getBoolVal accepts the true/false text of the boolean write stores as well as "X"; a
			// missing key gives "false".
			weapon.nonDetachable = getBoolVal(jsonData.getString("nonDetachable","false"));
			// noSell and spirit are set only when the text is exactly "X"; any other value leaves
			// whatever new Weapon() gave them, and write stores "" for false.
			String tempStr = jsonData.getString("noSell","");
			if (tempStr.equals("X"))
				weapon.noSell = true;

			String tempTxt = jsonData.getString("weaponType","");
			if (tempTxt.equals(""))
				tempTxt = "OTHER";
			weapon.weaponType = Weapon.weaponTypes.valueOf(tempTxt);

			tempTxt = jsonData.getString("shieldType","");
			if (tempTxt.equals(""))
				tempTxt = "NONE";
			weapon.shieldType = Weapon.shieldTypes.valueOf(tempTxt);

			tempTxt = jsonData.getString("weaponMaterial","");
			if (tempTxt.equals(""))
				tempTxt = "OTHER";
			weapon.weaponMaterial = Weapon.weaponMaterials.valueOf(tempTxt);

			tempTxt = jsonData.getString("weaponQuality","");
			if (tempTxt.equals(""))
				tempTxt = "NONE";
			weapon.quality = Item.itemQualities.valueOf(tempTxt);

			String spiritTemp = jsonData.getString("spirit","");
			if (spiritTemp.equals("X"))
				weapon.spirit = true;

			// Rarity has three forms: "" gives UNIQUE, "X" gives NEVER, and other text is parsed
			// as an integer, so "3" calls setRarity(3) while "rare" throws and read returns null.
			String rarityTemp = jsonData.getString("rarity","");
			if (rarityTemp.equals(""))
			{
				weapon.rarity = Item.rarityTypes.UNIQUE;
			}
			else if (rarityTemp.equals("X"))
			{
				weapon.rarity = Item.rarityTypes.NEVER;
			}
			else
			{
				weapon.setRarity(Integer.valueOf(rarityTemp));
			}

			weapon.thumbnailName = jsonData.getString("thumbnail","");
			// The default "0.0f" carries Java's float suffix, which Float.valueOf accepts, so a
			// missing key yields 0.0; values stored as JSON numbers reach getFloatVal as their
			// text through getString.
			weapon.setAccuracyBonus(getFloatVal(jsonData.getString("accuracyMod","0.0f")));
			weapon.setRawDmgBonus(getFloatVal(jsonData.getString("rawBonus","0.0f")));
			weapon.setMinMeleeDmgBonus(getFloatVal(jsonData.getString("baseMeleeDmg","0.0f")));
			weapon.setMaxMeleeDmgBonus(getFloatVal(jsonData.getString("maxMeleeDmg","0.0f")));
			// range goes through getIntVal, so it must be whole-number text: "2" parses, while
			// "2.0" throws NumberFormatException and the weapon is dropped.
			weapon.setRangeBonus(getIntVal(jsonData.getString("range","0")));
			weapon.baseFireDmg = getFloatVal(jsonData.getString("baseFireDmg","0.0f"));
			weapon.maxFireDmg = getFloatVal(jsonData.getString("maxFireDmg","0.0f"));
			weapon.fireResist = getFloatVal(jsonData.getString("fireResist","0.0f"));
			weapon.baseIceDmg = getFloatVal(jsonData.getString("baseIceDmg","0.0f"));
			weapon.maxIceDmg = getFloatVal(jsonData.getString("maxIceDmg","0.0f"));
			weapon.iceResist = getFloatVal(jsonData.getString("iceResist","0.0f"));
			weapon.basePoisonDmg = getFloatVal(jsonData.getString("basePoisonDmg","0.0f"));
			weapon.maxPoisonDmg = getFloatVal(jsonData.getString("maxPoisonDmg","0.0f"));
			weapon.poisonResist = getFloatVal(jsonData.getString("poisonResist","0.0f"));
			weapon.baseShockDmg = getFloatVal(jsonData.getString("baseShockDmg","0.0f"));
			weapon.maxShockDmg = getFloatVal(jsonData.getString("maxShockDmg","0.0f"));
			weapon.shockResist = getFloatVal(jsonData.getString("shockResist","0.0f"));
			weapon.bleedRate = getFloatVal(jsonData.getString("bleedRate","0.0f"));
			weapon.slowRate = getFloatVal(jsonData.getString("slowRate","0.0f"));
			weapon.weakRate = getFloatVal(jsonData.getString("weakRate","0.0f"));
			weapon.stunRate = getFloatVal(jsonData.getString("stunRate","0.0f"));
			weapon.blindRate = getFloatVal(jsonData.getString("blindRate","0.0f"));
			weapon.panicRate = getFloatVal(jsonData.getString("panicRate","0.0f"));
			weapon.sleepRate = getFloatVal(jsonData.getString("sleepRate","0.0f"));
			weapon.confuseRate = getFloatVal(jsonData.getString("confuseRate","0.0f"));
			// The key is knockdown, without Rate, and write uses the same key.
			weapon.knockdownRate = getFloatVal(jsonData.getString("knockdown","0.0f"));
			weapon.setHolyAccBonus(getFloatVal(jsonData.getString("holyAcc","0.0f")));
			weapon.setHolyDmgBonus(getFloatVal(jsonData.getString("holyDmg","0.0f")));
			weapon.setLighting(getFloatVal(jsonData.getString("lighting","0.0f")));
			weapon.armorBypass = getFloatVal(jsonData.getString("armorBypass","0.0f"));
			weapon.armorDamageMultiplier = getFloatVal(jsonData.getString("armorDmgMultiplier","0.0f"));
			// multiPart defaults to "", which getBoolVal maps to false.
			weapon.multiPart = getBoolVal(jsonData.getString("multiPart",""));

			// LOOKS / OVERLAY
			weapon.setOverlayName(jsonData.getString("overlay",""));
			weapon.colorBaseSet = jsonData.getString("colorBaseSet","");
			weapon.colorBaseID = jsonData.getString("colorBaseID","");
			weapon.colorDarkSet = jsonData.getString("colorDarkSet","");
			weapon.colorDarkID = jsonData.getString("colorDarkID","");
			weapon.colorLightSet = jsonData.getString("colorLightSet","");
			weapon.colorLightID = jsonData.getString("colorLightID","");

			// MONSTER TYPE VS BONUSES
			weapon.MTAccuracyMod = getFloatVal(jsonData.getString("MTAccBonus","0.0f"));
			weapon.MTDmgBonus = getFloatVal(jsonData.getString("MTDmgBonus","0.0f"));
			// Unlike the other enums the lookup default is already "NONE", and an explicitly empty
			// value is mapped to NONE as well.
			tempTxt = jsonData.getString("MonsterType","NONE");
			if (tempTxt.equals(""))
				tempTxt = "NONE";
			weapon.monsterType = Monster.monsterTypes.valueOf(tempTxt);

			return weapon;
		}
		catch (Exception e)
		{
			// Logs the exception and then each stack frame as its own info line, then falls
			// through to return null.
			Log.i("WeaponSerializer", e.toString());
			for (StackTraceElement elt : e.getStackTrace())
				Log.i("WeaponSerializer", elt.toString());
		}

		// Reached only after an exception, so callers must handle null for a malformed entry.
		return null;
	}

	/**
	 * Enums are written by name so that read can restore them with valueOf. A null enum or UID
	 * here throws NullPointerException at toString. Each value goes under the key read looks for,
	 * in the form it parses: rarity as its number, the "X" flags as "X" or "".
	 */
	@Override
	public void write(Json json, Weapon weapon, Class type)
	{
		json.writeObjectStart();
		json.writeValue("UID", weapon.UID.toString(), String.class);
		json.writeValue("name", weapon.name, String.class);
		json.writeValue("itemType", weapon.itemType.toString(), String.class);
		json.writeValue("libraryId", weapon.libraryId, String.class);
		json.writeValue("libraryPartName", weapon.libraryPartName, String.class);
		// nonDetachable and multiPart are written as JSON booleans, unlike the "X" flags;
		// getBoolVal reads both forms.
		json.writeValue("nonDetachable", weapon.nonDetachable, Boolean.class);
		json.writeValue("noSell", weapon.noSell ? "X" : "", String.class);

		json.writeValue("weaponType", weapon.weaponType.toString(), String.class);
		json.writeValue("shieldType", weapon.shieldType.toString(), String.class);
		json.writeValue("weaponMaterial", weapon.weaponMaterial.toString(), String.class);
		json.writeValue("weaponQuality", weapon.quality.toString(), String.class);
		json.writeValue("spirit", weapon.spirit ? "X" : "", String.class);
		json.writeValue("rarity", String.valueOf(weapon.getRarityValue()), String.class);
		json.writeValue("thumbnail", weapon.thumbnailName, String.class);

		json.writeValue("accuracyMod", weapon.getAccuracyBonus(), float.class);
		json.writeValue("rawBonus", weapon.getRawDmgBonus(), float.class);
		json.writeValue("baseMeleeDmg", weapon.getMinMeleeDmgBonus(), float.class);
		json.writeValue("maxMeleeDmg", weapon.getMaxMeleeDmgBonus(), float.class);
		// range is written as an Integer so that getIntVal on the read side gets whole-number
		// text.
		json.writeValue("range", weapon.getRangeBonus(), Integer.class);
		json.writeValue("baseFireDmg", weapon.baseFireDmg, float.class);
		json.writeValue("maxFireDmg", weapon.maxFireDmg, float.class);
		json.writeValue("fireResist", weapon.fireResist, float.class);
		json.writeValue("baseIceDmg", weapon.baseIceDmg, float.class);
		json.writeValue("maxIceDmg", weapon.maxIceDmg, float.class);
		json.writeValue("iceResist", weapon.iceResist, float.class);
		json.writeValue("basePoisonDmg", weapon.basePoisonDmg, float.class);
		json.writeValue("maxPoisonDmg", weapon.maxPoisonDmg, float.class);
		json.writeValue("poisonResist", weapon.poisonResist, float.class);
		json.writeValue("baseShockDmg", weapon.baseShockDmg, float.class);
		json.writeValue("maxShockDmg", weapon.maxShockDmg, float.class);
		json.writeValue("shockResist", weapon.shockResist, float.class);
		json.writeValue("bleedRate", weapon.bleedRate, float.class);
		json.writeValue("slowRate", weapon.slowRate, float.class);
		json.writeValue("weakRate", weapon.weakRate, float.class);
		json.writeValue("stunRate", weapon.stunRate, float.class);
		json.writeValue("blindRate", weapon.blindRate, float.class);
		json.writeValue("panicRate", weapon.panicRate, float.class);
		json.writeValue("sleepRate", weapon.sleepRate, float.class);
		json.writeValue("confuseRate", weapon.confuseRate, float.class);
		json.writeValue("knockdown", weapon.knockdownRate, float.class);
		json.writeValue("holyAcc", weapon.getHolyAccBonus(), float.class);
		json.writeValue("holyDmg", weapon.getHolyDmgBonus(), float.class);
		// the stored light, which read sets, not getLighting's sum with the temporary light
		json.writeField(weapon, "lighting", "lighting");
		json.writeValue("armorBypass", weapon.armorBypass, float.class);
		json.writeValue("armorDmgMultiplier", weapon.armorDamageMultiplier, float.class);
		json.writeValue("multiPart", weapon.multiPart, Boolean.class);

		// the stored overlay: getOverlayName makes one up from the elements when it is empty
		json.writeField(weapon, "overlayName", "overlay");
		json.writeValue("colorBaseSet", weapon.colorBaseSet, String.class);
		json.writeValue("colorBaseID", weapon.colorBaseID, String.class);
		json.writeValue("colorDarkSet", weapon.colorDarkSet, String.class);
		json.writeValue("colorDarkID", weapon.colorDarkID, String.class);
		json.writeValue("colorLightSet", weapon.colorLightSet, String.class);
		json.writeValue("colorLightID", weapon.colorLightID, String.class);

		json.writeValue("MTAccBonus", weapon.MTAccuracyMod, float.class);
		json.writeValue("MTDmgBonus", weapon.MTDmgBonus, float.class);
		json.writeValue("MonsterType", weapon.monsterType.toString(), String.class);
		json.writeObjectEnd();
	}

	/**
	 * Returns 0 for "" and otherwise parses the text, throwing NumberFormatException on text such
	 * as "1.5" and NullPointerException on null; read's catch absorbs both.
	 */
	public Integer getIntVal(String value)
	{
		if (value.equals(""))
			return 0;
		else
			return Integer.valueOf(value);
	}
	/**
	 * Same shape as getIntVal but parses with Float.valueOf, which takes "1.5", "2" and "0.0f"
	 * alike.
	 */
	public Float getFloatVal(String value)
	{
		if (value.equals(""))
			return 0.0f;
		else
			return Float.valueOf(value);
	}
	/**
	 * "" gives false, "X" gives true, and anything else goes to Boolean.valueOf, which is true
	 * only for "true" in any letter case, so "yes" or "1" give false.
	 */
	public Boolean getBoolVal(String value)
	{
		if (value.equals(""))
			return false;
		else
		if (value.equals("X"))
			return true;
		else
			return Boolean.valueOf(value);
	}

}
