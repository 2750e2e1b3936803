package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Weapon item, also used for shields and torches. Its display name and magic status come from the
 * bonus, rate and resist fields below.
 */
public class Weapon extends Item implements KryoSerializable {
	private float accuracyMod = 0.0F;
	private float baseMeleeDmg;
	private float maxMeleeDmg;
	private float rawBonus;
	private float holyAccMod;
	private float holyDmgMod;
	public float baseFireDmg;
	public float maxFireDmg;
	public float fireResist = 0;
	public float baseIceDmg;
	public float maxIceDmg;
	public float iceResist = 0;
	public float basePoisonDmg;
	public float maxPoisonDmg;
	public float poisonResist = 0;
	public float baseShockDmg;
	public float maxShockDmg;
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
	public Boolean spirit;

	public weaponTypes weaponType;
	public shieldTypes shieldType;
	public weaponMaterials weaponMaterial;
	public Monster.monsterTypes monsterType;
	
	public Boolean nonDetachable;

	public enum shieldTypes {
		NONE,
		BUCKLER,
		SMALL,
		MEDIUM,
		ASPIS,
		LARGE,
		TOWER
	}

	public enum weaponTypes {
		NOTHING,
		ONE_HANDED_SWORD,
		TWO_HANDED_SWORD,
		ONE_HANDED_AXE,
		TWO_HANDED_AXE,
		DAGGER,
		MACE,
		TWO_HANDED_MACE,
		CLUB,
		ONE_HANDED_HAMMER,
		TWO_HANDED_HAMMER,
		POLEARM,
		SPEAR,
		BOW,
		CROSSBOW,
		STAFF,
		WAND,
		SLINGSHOT,
		SLING,
		CLAW,
		SPIKE,
		BITE,
		BLUNT,
		KICK,
		NECROTIC,
		SHIELD,
		TORCH,
		OTHER
	}

    @Override
	public String getDescription(Library library){
		String qualityName;
		// AVERAGE and NONE quality add no word to the name. Any other quality shows as its
		// lowercased enum name.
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
		// Wands and staffs take no elemental prefix. Their elements are appended further down as
		// "of ..." suffixes instead.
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
        // Undead gets "holy" rather than a slaying word. A null monsterType passes this test and
        // then fails on toString(), so it must be set, to NONE at least.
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

		// Both holy mods together give the single word "sanctified". Otherwise each mod adds its
		// own word.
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

		// Lighting above 0.5 reads "illuminated", and anything in (0, 0.5] reads "glowing".
		// Neither is used on wands or staffs.
		if(lighting > 0.5F && this.weaponType != weaponTypes.WAND && this.weaponType != weaponTypes.STAFF){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "illuminated";
		} else if (lighting > 0 && this.weaponType != weaponTypes.WAND && this.weaponType != weaponTypes.STAFF){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "glowing";
		}

		// Unboxing a null spirit throws NullPointerException here, as a null nonDetachable does in
		// isMagic.
		if(spirit){
			if(!prefix.equals("")){prefix = prefix + " ";}
			prefix = prefix + "spirit";
		}

		String name;
		// Shields skip the slaying word. SMALL, MEDIUM and LARGE put the size before the material
		// and end in "shield". Other shield types end with the type name.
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
			// Torches show only their base name, with no quality or prefix.
			name = this.name;
		} else {
			// Order is quality, slaying word, prefixes, material, base name. Each part is followed
			// by one space only when it is non-empty.
			name = "";
			if(!qualityName.equals("")){name = qualityName + " ";}
			name = name + slaying;
			if(!slaying.equals("")){name = name + " ";}
			name = name + prefix;
			if(!prefix.equals("")){name = name + " ";}
			// A material whose enum name is OTHER is left out of the name.
			if(!weaponMaterial.toString().equals("OTHER")){
				name = name + weaponMaterial.toString() + " ";
			}
			name = name + this.name;

			if(weaponType == weaponTypes.WAND || weaponType == weaponTypes.STAFF){
				// The contains check keeps a base name that already says "of fire" from getting it
				// twice.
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

		// Underscores are deleted, not turned into spaces, before title-casing.
		return Library.toTitleCase(name.replace("_", ""));
	}

	public Boolean isHoly(){
		// Torches are never holy, whatever their holy mods.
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

	@Override
	public Boolean isMagic() {
		// Torches and non-detachable weapons are never magic. Holy mods, lighting and spirit are
		// not checked here.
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
		// Elements count by their max damage, whereas getDescription looks at the base. Elements
		// are not counted at all on wands and staffs.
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
}
