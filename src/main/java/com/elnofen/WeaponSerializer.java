package com.elnofen;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Every value is read as a string and then converted. Several fields treat the exact string "X" as
 * a true flag.
 */
public class WeaponSerializer implements Json.Serializer<Weapon>
{

	/**
	 * Returns null instead of throwing when any step fails, e.g. an enum name that matches no
	 * constant or a number that won't parse. The error and its stack trace are only logged.
	 */
	@Override
	public Weapon read(Json json, JsonValue jsonData, Class type)
	{
		try
		{
			Weapon weapon = new Weapon();

			weapon.UID = jsonData.getString("UID","");
			weapon.name = jsonData.getString("name","");
			weapon.libraryId = jsonData.getString("libraryId","");
			// A missing or empty itemType becomes OTHER. Any other name with no matching constant
			// makes valueOf throw, so the whole read returns null.
			String temp = jsonData.getString("itemType","");
			if (temp.equals(""))
				temp = "OTHER";
			weapon.itemType = Item.itemTypes.valueOf(temp);
			weapon.libraryPartName = jsonData.getString("libraryPartName","");
			weapon.nonDetachable = getBoolVal(jsonData.getString("nonDetachable","false"));
			// Only the exact string "X" sets noSell; any other value leaves the Weapon default.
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

			// Three encodings: missing or empty means UNIQUE, "X" means NEVER, and anything else
			// must be an integer passed to setRarity, e.g. "5" calls setRarity(5). Non-numeric
			// text makes the read return null.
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
			// The "0.0f" defaults parse because Float.valueOf accepts a trailing f, giving 0.0.
			weapon.setAccuracyBonus(getFloatVal(jsonData.getString("accuracyMod","0.0f")));
			weapon.setRawDmgBonus(getFloatVal(jsonData.getString("rawBonus","0.0f")));
			weapon.setMinMeleeDmgBonus(getFloatVal(jsonData.getString("baseMeleeDmg","0.0f")));
			weapon.setMaxMeleeDmgBonus(getFloatVal(jsonData.getString("maxMeleeDmg","0.0f")));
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
			weapon.knockdownRate = getFloatVal(jsonData.getString("knockdown","0.0f"));
			weapon.setHolyAccBonus(getFloatVal(jsonData.getString("holyAcc","0.0f")));
			weapon.setHolyDmgBonus(getFloatVal(jsonData.getString("holyDmg","0.0f")));
			weapon.setLighting(getFloatVal(jsonData.getString("lighting","0.0f")));
			weapon.armorBypass = getFloatVal(jsonData.getString("armorBypass","0.0f"));
			weapon.armorDamageMultiplier = getFloatVal(jsonData.getString("armorDmgMultiplier","0.0f"));
			// The default here is an empty string, which getBoolVal also maps to false.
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
			// The default covers a missing key; the empty check covers a key that is present with
			// an empty value.
			tempTxt = jsonData.getString("MonsterType","NONE");
			if (tempTxt.equals(""))
				tempTxt = "NONE";
			weapon.monsterType = Monster.monsterTypes.valueOf(tempTxt);

			return weapon;
		}
		catch (Exception e)
		{
			Log.i("WeaponSerializer", e.toString());
			for (StackTraceElement elt : e.getStackTrace())
				Log.i("WeaponSerializer", elt.toString());
		}

		return null;
	}

	/**
	 * Enums are written by name so that read can restore them with valueOf. A null enum or UID
	 * here throws NullPointerException at toString.
	 */
	@Override
	public void write(Json json, Weapon weapon, Class type)
	{
		json.writeField(weapon.UID.toString(), "UID", String.class);
		json.writeField(weapon.name, "name", String.class);
		json.writeField(weapon.itemType.toString(), "itemType", String.class);
		json.writeField(weapon.libraryId, "libraryId", String.class);
		json.writeField(weapon.libraryPartName, "libraryPartName", String.class);
		json.writeField(weapon.nonDetachable, "nonDetachable", Boolean.class);

		json.writeField(weapon.weaponType.toString(), "weaponType", String.class);
		json.writeField(weapon.shieldType.toString(), "shieldType", String.class);
		json.writeField(weapon.weaponMaterial.toString(), "weaponMaterial", String.class);
		json.writeField(weapon.thumbnailName, "thumbnail", String.class);

		json.writeField(weapon.getAccuracyBonus(), "accuracyMod", float.class);
		json.writeField(weapon.getRawBonus(), "rawBonus", float.class);
		json.writeField(weapon.getBaseDmg(), "baseMeleeDmg", float.class);
		json.writeField(weapon.getMaxDmg(), "maxMeleeDmg", float.class);
		json.writeField(weapon.getRangeBonus(), "range", Integer.class);
		json.writeField(weapon.baseFireDmg, "baseFireDmg", float.class);
		json.writeField(weapon.maxFireDmg, "maxFireDmg", float.class);
		json.writeField(weapon.baseIceDmg, "baseIceDmg", float.class);
		json.writeField(weapon.maxIceDmg, "maxIceDmg", float.class);
		json.writeField(weapon.basePoisonDmg, "basePoisonDmg", float.class);
		json.writeField(weapon.maxPoisonDmg, "maxPoisonDmg", float.class);
		json.writeField(weapon.baseShockDmg, "baseShockDmg", float.class);
		json.writeField(weapon.maxShockDmg, "maxShockDmg", float.class);
		json.writeField(weapon.bleedRate, "bleedRate", float.class);
		json.writeField(weapon.slowRate, "slowRate", float.class);
		json.writeField(weapon.weakRate, "weakRate", float.class);
		json.writeField(weapon.stunRate, "stunRate", float.class);
		json.writeField(weapon.blindRate, "blindRate", float.class);
		json.writeField(weapon.panicRate, "panicRate", float.class);
		json.writeField(weapon.sleepRate, "sleepRate", float.class);
		json.writeField(weapon.confuseRate, "confuseRate", float.class);
		json.writeField(weapon.knockdownRate, "knockdownRate", float.class);
		json.writeField(weapon.getLighting(), "lighting", float.class);

		json.writeField(weapon.colorBaseSet, "colorBaseSet", String.class);
		json.writeField(weapon.colorBaseID, "colorBaseID", String.class);
		json.writeField(weapon.colorDarkSet, "colorDarkSet", String.class);
		json.writeField(weapon.colorDarkID, "colorDarkID", String.class);
		json.writeField(weapon.colorLightSet, "colorLightSet", String.class);
		json.writeField(weapon.colorLightID, "colorLightID", String.class);

		json.writeField(weapon.MTAccuracyMod, "MTAccBonus", float.class);
		json.writeField(weapon.MTDmgBonus, "MTDmgBonus", float.class);
		json.writeField(weapon.monsterType.toString(), "MonsterType", String.class);
	}

	/**
	 * An empty string gives 0. A null value throws NullPointerException, and non-numeric text
	 * throws NumberFormatException.
	 */
	public Integer getIntVal(String value)
	{
		if (value.equals(""))
			return 0;
		else
			return Integer.valueOf(value);
	}
	public Float getFloatVal(String value)
	{
		if (value.equals(""))
			return 0.0f;
		else
			return Float.valueOf(value);
	}
	/**
	 * "" gives false and "X" gives true. Anything else is true only for "true" in any letter case,
	 * so "yes" or "1" give false.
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
