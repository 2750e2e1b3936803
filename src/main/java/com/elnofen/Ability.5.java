package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;

public class Ability implements KryoSerializable{
	private int maxUses = -1;
	private int maxUsesCombat = -1;
	private int cooldown;
	public String description;
	public Boolean autoHit;
	public float accuracy;
	public float baseSPDmg;
	public float baseDmg;
	public float baseFireDmg, baseIceDmg, baseShockDmg, basePoisonDmg, baseWaterDmg;
	public Boolean nonCombat;
	public Boolean combat;
	public Boolean automatic;
	public Boolean offense;
	public Boolean opportunityAttack;
	public Boolean autoActivateWhenDamaged;
	public Boolean autoActivateWhenAttacked;
	public float counterAcc;
	public String abilityTrigger;
	private int nonCombatDuration;

	/**
	 * All Boolean flags here are unboxed, so any that is still null throws a NullPointerException
	 * instead of reading as false.
	 */
	public Boolean autoActive(Boolean inCombat, Boolean enemiesPresent) {
		if (inCombat) {
			if (combat) {
				// Opportunity attacks fire on their own only when no enemies are present; the
				// other three triggers need only the combat flag.
				if ((opportunityAttack && !enemiesPresent) || automatic || autoActivateWhenDamaged || autoActivateWhenAttacked)
					return true;
				else
					return false;
			} else
				return false;
			
		} else {
			// Outside combat, only automatic abilities can fire, and then only if nonCombat is
			// set.
			if (automatic)
				return nonCombat;			
			else
				return false;
		}
	}
	
	public String getAbilityASCDetails (CharacterRenderer attacker, Boolean inCombat, int abilityLevel) {
		String details = "";
		Boolean usesRangedWeapon = false;
		int cd;
		
		// The primary weapon wins; the secondary is used only when the primary slot is empty, and
		// that weapon alone decides the ranged accuracy path.
		Weapon mainHand = attacker.getWeaponForPrimarySlot();
		if (mainHand == null)
			mainHand = attacker.getWeaponForSecondarySlot();
		if (mainHand != null && mainHand.isRangedWeapon()) {
			usesRangedWeapon = true;
		}
		
		float skillAcc = this.accuracy + this.counterAcc;
		
		
		if (!this.autoHit) {		
			if (usesSpellAccuracy()) {
				details = (int)attacker.stats.getAccuracySpell(attacker, null, this, null, null, null, true, attacker.isDualWielding(), 0) + " ACC";			
			} else {
				details = (int)attacker.stats.getAccuracy(null, null, mainHand, attacker.getShield(), attacker.getArmors(), 
						null, true, attacker.isDualWielding(), usesRangedWeapon, skillAcc, 0) + " ACC";
			}
		} else {
			if (baseSPDmg > 0 && offense) {
				float abilityBonus = this.getAbilityBonus(attacker);
				// The sum is truncated toward zero, so a bonus of 12.5 shows as 42 ACC.
				int minAcc = (int)(abilityBonus + 30.000002F);
				details = minAcc + " ACC"; 
				
			}
		}
		
		int staminaCost = getStaminaCost(attacker, abilityLevel);
		if (staminaCost != 0) {
			// Parts are joined with ", ", giving text like "42 ACC, 10 SP, 3 CD", or an empty
			// string when none apply.
			if (!details.equals(""))
				details += ", ";
			details += staminaCost + " SP";
		}
		
		
		// A nonzero nonCombatDuration replaces the cooldown outside combat.
		if (!inCombat && this.nonCombatDuration != 0)
			cd = nonCombatDuration;
		else
			cd = this.cooldown;


		// The CD part is left out when either use limit is exactly 1.
		if (cd > 0 && this.maxUses != 1 && this.maxUsesCombat != 1) {
			if (!details.equals(""))
				details += ", ";
			details += cd + " CD";
		}

		return details;

	}



	public String getAbilityDescription(int abilityLevel) {
		String description = this.description;

		int maxUses = this.getSummonsMinLevel(abilityLevel);

		description = description.replace("[LEVEL]", maxUses + "");

		// put in data for dmg spells
		String fireDmg = "", iceDmg = "", shockDmg = "", poisonDmg = "", waterDmg = "", windDmg = "", fireNote = "", iceNote = "", shockNote = "", waterNote = "", windNote = "";
		// When no ability matches abilityTrigger, every damage and note placeholder becomes a
		// single space.
		Ability linkedAttackSpell = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(this.abilityTrigger);
		
		
		
		
		if (linkedAttackSpell != null) {
		
			if (linkedAttackSpell.baseFireDmg > 0) {
				fireDmg  = linkedAttackSpell.getBaseFireDmg(abilityLevel) + "-" + linkedAttackSpell.getMaxFireDmg(abilityLevel);
				fireNote = " " + getFireNote();
			}
			if (linkedAttackSpell.baseIceDmg > 0) {
				iceDmg  = linkedAttackSpell.getBaseIceDmg(abilityLevel) + "-" + linkedAttackSpell.getMaxIceDmg(abilityLevel);
				iceNote = " " + getIceNote();
			}
			if (linkedAttackSpell.baseShockDmg > 0) {
				shockDmg  = linkedAttackSpell.getBaseShockDmg(abilityLevel) + "-" + linkedAttackSpell.getMaxShockDmg(abilityLevel);
				shockNote = " " + getShockNote();
			}
			if (linkedAttackSpell.basePoisonDmg > 0) {
				poisonDmg = linkedAttackSpell.getBasePoisonDmg(abilityLevel) + "-" + linkedAttackSpell.getMaxPoisonDmg(abilityLevel);
			}
			if (linkedAttackSpell.baseWaterDmg > 0) {
				
				waterDmg  = linkedAttackSpell.getBaseWaterDmg(abilityLevel) + "-" + linkedAttackSpell.getMaxWaterDmg(abilityLevel);
				waterNote = " " + getFireNote();
			}
			if (linkedAttackSpell.baseDmg > 0) {
				windDmg  = linkedAttackSpell.getBaseDmg(abilityLevel) + "-" + linkedAttackSpell.getMaxDmg(abilityLevel);
				windNote = " " + getWindNote();
			}
		}

		// Each value gets a trailing space, so a tag with no damage still leaves one space behind.
		description = description.replace("[FIREDMG]", fireDmg + " ");
		description = description.replace("[ICEDMG]", iceDmg + " ");
		description = description.replace("[SHOCKDMG]", shockDmg + " ");
		description = description.replace("[POISONDMG]", poisonDmg + " ");
		description = description.replace("[WATERDMG]", waterDmg + " ");
		description = description.replace("[WINDDMG]", windDmg + " ");

		description = description.replace("[FIRENOTE]", fireNote + " ");
		description = description.replace("[ICENOTE]", iceNote + " ");
		description = description.replace("[SHOCKNOTE]", shockNote + " ");
		description = description.replace("[WATERNOTE]", waterNote + " ");
		description = description.replace("[WINDNOTE]", windNote + " ");
		
		return description;
	}
	
	public String getAbilityDetails (CharacterStats sourceStats, int level) {
		
		return getAbilityDetails(sourceStats, level, false);
	}

	
	
	
}
