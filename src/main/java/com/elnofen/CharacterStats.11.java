package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.HashMap;

/**
 * Per-character attributes and accuracy modifiers, serialized through Kryo. Modifiers stored as
 * fractions, where 0.1 means +10%, are applied as x(1+mod).
 */
public class CharacterStats implements KryoSerializable {

	public int level, strength, constitution, intelligence, dexterity,
			charisma, fortitude;
	public Monster.monsterTypes beingType;
	/**
	 * These Boolean fields are unboxed in the accuracy calculation, so they must be set before it
	 * runs.
	 */
	public Boolean wasHit, surpriseBonus;
	public float nightVision;
	public float lightPenalty;
	public Boolean spirit;
	public float tempLightPenaltyMod;
	public float waterWalkMod;
	public float tempNightVision;

	public float accuracyMod, tempAccuracyMod;
	/**
	 * A positive value means tempAccuracyMod is active.
	 */
	public int accuracyStatus;
	public float MTTempAccuracyMod;
	int MTAccuracyStatus;
	public Monster.monsterTypes MTTempAccuracyMonsterType;
	public float MTAccuracyMod;
	public Monster.monsterTypes MTAccuracyMonsterType;
	public float spellAccuracyMod;
	public float holyAccuracyMod;
	public float flaskAccuracyMod;
	public float psychicAccuracyMod;
	public float rangedAccuracyMod;
	public float dualAccuracyMod;

	public Boolean flankImmunity, groupFlankImmunity;
	public float flankMod;
	public int flanked;

	public float fireChance, iceChance, shockChance, poisonChance, bleedChance;
	private String characterName;
	private String characterId;

	/**
	 * Calculates the total accuracy of an ability used by this character and logs how it was built up.
	 *
	 * @param atkRender		the attacking character
	 * @param defRender		the character being attacked
	 * @param ability		the ability being used
	 * @param history		receives the accuracy summary, may be null
	 * @return				the total accuracy of the ability
	 */
	public float getAccuracySpell(CharacterRenderer atkRender, CharacterRenderer defRender, Ability ability, Weapon weapon, HashMap<String, Armor> equippedArmor, HistoryLogObject history, Boolean isPreviewCalc, Boolean dualWield, float ambientDarkness) {

		// Difficulty setting, used only in the monster level scaling.
		int dif = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
		int sp = atkRender.stats.getAbilityFactor(ability.UID);
		String calculations = "";
		// Starts true and is set false on every path that does not multiply in tempAccuracyMod, so
		// the fallback step further down applies it exactly once.
		Boolean tempModApplied = true;
		float accuracy = 0.0f;

		//++++ STEP-1: Base Accuracy

		if (ability!=null)
			accuracy = (int) ability.getBaseAccuracy((beingType == Monster.monsterTypes.HUMAN), sp);
		else accuracy = 40;//default when there is no ability to take the base accuracy from
		if (beingType!=Monster.monsterTypes.HUMAN) {
			float lvlBonus = 0;
			// Level 16 gives 1+2*0.075=1.15, while level 15 and below stay at 1.0.
			if (level > 15) lvlBonus = 1f + (level - 14) * 0.075f;
			else lvlBonus = 1f;
			// Monster level scaling with difficulty 2 as neutral; each difficulty step moves the
			// level part by 15%. Level 10 at difficulty 3: int(9*0.05*50*1.15)=25, plus 20 gives
			// +45.
			accuracy += (int)((level-1)*0.05f*50*((dif-2)*0.15f+1)) + 20;
			// accuracyMod is a fraction turned into points (0.1 gives +10). It is added before
			// lvlBonus, so it is scaled by it.
			if (accuracyMod != 0) accuracy += accuracyMod*100;	//stray increase/decrease other than level
			accuracy *= lvlBonus;
			if (level>=5) accuracy *= 1.1f;	//bonus boost for monsters of level 5 and up
		}

		Boolean rangedAtk = false;
		if (weapon!=null && weapon.isRangedWeapon()) rangedAtk = true;

		//*** Acc modifiers and spell acc
		if (ability.accuracy!=0) {
			// ability.accuracy is a fraction: 0.25 gives x1.25.
			accuracy *= (1+ability.accuracy);
			if (ability.accuracy>0) {
				calculations += ", +" + (int) (ability.accuracy * 100) + "%acc";
			}
			else {
				calculations += ", " + (int)(ability.accuracy*100) + "%acc";
			}
		}
		// Surprise and displacement apply only to real attacks, not previews. surpriseBonus must
		// be non-null, since it is unboxed.
		if (!isPreviewCalc) {
			if (surpriseBonus || defRender.getAIMode() == CharacterRenderer.aiModes.ASLEEP) {
				accuracy *= 1.50f;
				calculations += ", +50%acc SURPRISE";
			}	//50%bonus
			if (isDisplacing()) {
				accuracy *= 1.2f;
				calculations += "acc=20%";
			}	//20% bonus
		}

		//*** SHOW ACCURACY prior bonus modifier calculations:
		String txtAcc  = calculations + "Base " + accuracy;
		// The displayed breakdown starts from the accuracy after base, ability mod, surprise and
		// displacement.
		String graphicalText = "" + (int)accuracy;
		if (!isPreviewCalc) {
			if (surpriseBonus || defRender.getAIMode() == CharacterRenderer.aiModes.ASLEEP) graphicalText += " +50%[surprised_icon]";
		}

		//*** Intelligence check
		if (ability.magic) {
			// Intelligence 12 gives +12 and 5 gives -9. Monsters keep bonuses but their penalties
			// are cut to 0.
			int b = (int) ((float) (intelligence - 8) * 0.03f * 100);
			if (beingType != Monster.monsterTypes.HUMAN) {//monsters never get an intelligence penalty
				if (b<0)  b = 0;
			}
			accuracy += b;
			if (b>0) {
				graphicalText += " +" + b + "[int_icon]";
				txtAcc += ", int="+b;
			}
			else if (b<0) {
				// Negative values are wrapped in a colour tag that the trailing [] closes.
				graphicalText += " [Color:FF0000FF]" + b + "[int_icon][]";
				txtAcc += ", int="+b;
			}
		}

		//*** Dexterity check
		if (beingType == Monster.monsterTypes.HUMAN) {
			if (ability.ranged) {
				// Dexterity 13 gives +10. Negative values still change accuracy but add no icon.
				int b = (int)((dexterity-8) * 0.02f*100);
				accuracy += b;
				txtAcc += ", dex-ranged=" + b;
				if (b>0) graphicalText += " +" + b + "[dex_icon]";
			}
			else if (ability.melee) {
				int b = (int)((dexterity-8) * 0.02f*100);
				accuracy += b;
				txtAcc += ", melee=" + b;
				if (b>0) graphicalText += "+" + b + "[dex_icon]";
			}
		}
		//*** end: Acc modifiers and spell acc

		//*** Weapon Accuracy Modifiers
		if (ability.weaponDmg && (weapon!=null)) {
			if (weapon.isRangedWeapon() && !ability.melee) {
				if (rangedAccuracyMod!=0) {
					accuracy *= (1+rangedAccuracyMod);
					txtAcc += ", RngAccMod=x" + (1+rangedAccuracyMod);
					if (rangedAccuracyMod>0) graphicalText += " +" + (int)(rangedAccuracyMod*100) + "%[ranged_accuracy_icon]";
					else graphicalText += " [Color:FF0000FF]" + (int)(rangedAccuracyMod*100) + "%[ranged_accuracy_icon][]";

				}
				if (accuracyStatus>0 && tempAccuracyMod!=0 && !isPreviewCalc) {
					accuracy *= (1+tempAccuracyMod);
					txtAcc += ", AccMod=x" + (1+tempAccuracyMod);
					if (tempAccuracyMod>0) graphicalText += " +" + (int)(tempAccuracyMod*100) + "%[accuracy_icon]";
					else graphicalText += "  [Color:FF0000FF]" + (int)(tempAccuracyMod*100) + "%[accuracy_icon][]";
				}
				else tempModApplied = false;
			}
			else if (ability.melee) {
				if (accuracyMod!=0 || (accuracyStatus>0 && tempAccuracyMod!=0 && !isPreviewCalc)) {
					float am = accuracyMod;
					if (!isPreviewCalc) {
						// Permanent and temporary mods are summed into one factor rather than
						// chained, e.g. 0.1 and 0.2 give x1.3, not x1.32.
						if (accuracyStatus>0) am = accuracyMod + tempAccuracyMod;
						else tempModApplied = false;
					} else tempModApplied = false;
					accuracy *= (1+am);
					txtAcc += ", MeleeAccMod=" + "x" + (1+am);
					if (am>0)
						graphicalText += " +" + (int)(am * 100) + "%[accuracy_icon]";
					else
						graphicalText += "  [Color:FF0000FF]" + (int)(am * 100) + "%[accuracy_icon][]";
				}
				else tempModApplied = false;

				if (dualWield && dualAccuracyMod!=0) {
					accuracy *= (1+dualAccuracyMod);
					txtAcc += ", MeleeAccMod=" + "x" + (1+dualAccuracyMod);
					if (dualAccuracyMod>0) graphicalText += " +" + (int)(dualAccuracyMod*100) + "%[dual_wield_accuracy_icon]";
					else graphicalText += "  [Color:FF0000FF]" + (int)(dualAccuracyMod*100) + "%[dual_wield_accuracy_icon][]";
				}

			}
			else tempModApplied = false;
		} else tempModApplied = false;

		//*** Temporary accuracy mod, when the weapon checks above did not apply it
		if (!tempModApplied && accuracyStatus>0 && tempAccuracyMod!=0 && !isPreviewCalc) {
			Boolean isMelee = true;
			accuracy *= (1+tempAccuracyMod);
			txtAcc += ", AccMod=x" + (1+tempAccuracyMod);
			if (tempAccuracyMod>0) graphicalText += " +" + (int)(tempAccuracyMod*100) + "%[accuracy_icon]";
			else graphicalText += "  [Color:FF0000FF]" + (int)(tempAccuracyMod*100) + "%[accuracy_icon][]";
		}
		//*** end: Weapon Accuracy Modifiers

		//*** spell accuracy mod
		if (spellAccuracyMod!=0 && ability.magic) {
			accuracy *= (1+spellAccuracyMod);
			txtAcc += ", SpellAccMod=x" + (1+spellAccuracyMod);
			if (spellAccuracyMod>0) graphicalText += " +" + (int)(spellAccuracyMod*100) + "%[magik_accuracy_icon]";
			else graphicalText += "  [Color:FF0000FF]" + (int)(spellAccuracyMod*100) + "%[magik_accuracy_icon][]";
		}

		//*** flask accuracy mod
		if (flaskAccuracyMod!=0 && ability.flask) {
			accuracy *= (1+flaskAccuracyMod);
			txtAcc += ", FlaskAccMod=x" + (1+flaskAccuracyMod);
			if (flaskAccuracyMod>0) graphicalText += " +" + (int)(flaskAccuracyMod*100) + "%[flask_accuracy_icon]";
			else graphicalText += "  [Color:FF0000FF]" + (int)(flaskAccuracyMod*100) + "%[flask_accuracy_icon][]";
		}

		//*** holy accuracy mod
		if (ability.holy) {
			float mod = this.holyAccuracyMod;
			// Charisma 12 adds 0.2 on top of holyAccuracyMod.
			if (charisma>8) mod += (charisma-8)*0.05f;
			if (ability.weaponDmg && weapon!=null) {
				mod += weapon.getHolyAccBonus();
			}
			if (mod!=0) {
				accuracy *= (1+mod);
				txtAcc += ", HolyAccMod=x" + (1+mod);
				if (mod>0) graphicalText += " +" + (int)(mod*100) + "%[holy_accuracy_icon]";
				else graphicalText += "  [Color:FF0000FF]" + (int)(mod*100) + "%[holy_accuracy_icon][]";
			}
		}

		//*** psychic accuracy mod
		if (ability.psychic) {
			float mod = this.psychicAccuracyMod;
			// Fortitude 10 adds 0.1.
			if (fortitude>8) mod += (fortitude-8)*0.05f;
			if (mod!=0) {
				accuracy *= (1+mod);
				txtAcc += ", PsychicAccMod=x" + (1+mod);
				if (mod>0) graphicalText += " +" + (int)(mod*100) + "%[psychic_accuracy_icon]";
				else graphicalText += "  [Color:FF0000FF]" + (int)(mod*100) + "%[psychic_accuracy_icon][]";
			}
		}

		//*** Monster-Type Accuracy Checks
		float MTMod = 0;
		Monster.monsterTypes MT = Monster.monsterTypes.NONE;

		// All matching monster-type mods are summed into one multiplier. Permanent mods count only
		// when positive; temporary ones only in real attacks while MTAccuracyStatus is positive.
		if (!isPreviewCalc && (MTTempAccuracyMonsterType != Monster.monsterTypes.NONE && defRender!=null && MTTempAccuracyMonsterType == defRender.stats.beingType && (MTAccuracyStatus > 0))) {
			MTMod += MTTempAccuracyMod;
			MT = MTTempAccuracyMonsterType;
			Log.i("CharacterStats", "Temporary monster-type accuracy mod (" + defRender.stats.beingType.toString() + "): " + (int)(MTTempAccuracyMod*100));
		}
		if (MTAccuracyMonsterType != Monster.monsterTypes.NONE && defRender!=null && MTAccuracyMonsterType == defRender.stats.beingType && MTAccuracyMod>0) {
			MTMod += MTAccuracyMod;
			MT = MTAccuracyMonsterType;
			Log.i("CharacterStats", "Permanent monster-type accuracy mod (" + defRender.stats.beingType.toString() + "): " + (int)(MTAccuracyMod*100));
		}
		if ((ability.melee || ability.weaponDmg) && weapon!=null &&  (defRender!= null && weapon.MTAccuracyMod!=0 && weapon.monsterType == defRender.stats.beingType)){
			MTMod += weapon.MTAccuracyMod;
			Log.i("CharacterStats", "Weapon monster-type accuracy mod (" + defRender.stats.beingType.toString() + "): " + (int)(weapon.MTAccuracyMod*100));
		}
		if (defRender!=null && ability.monsterType== defRender.stats.beingType && ability.MTAccBonus!=0) {
			MTMod += ability.MTAccBonus;
			Log.i("CharacterStats", "Ability Monster-type Bonus Acc: " + (int)(ability.MTAccBonus*100));
		}

		if (MTMod!=0) {
			accuracy *= (1+MTMod);
			// The icon name comes from MT, which only the attacker's own temporary or permanent
			// entries set; the later match wins.
			if (MTMod>0) graphicalText += " +" + (int)(MTMod*100) + "%[" + MT.toString().toLowerCase() + "_icon]";
			else graphicalText += " [Color:FF0000FF]" + (int)(MTMod*100) + "%[" + MT.toString().toLowerCase() + "_icon][]";
		}
		//*** end: Monster-Type Accuracy Checks

		//++++ end: Step-1

		if (!isPreviewCalc) {
			//*** penalty for having been hit
			if (wasHit && (accuracy > 0)) {
				// 20% of current accuracy, truncated: 37 gives -7.
				int mod = (int) (accuracy * -0.2f);
				if (mod != 0) {
					accuracy += mod;
					txtAcc += ", wasHit=" + mod;
					graphicalText += " [Color:FF0000FF]" + mod + "[prior_hit_icon][]";
				}
			}

			//*** attribute comparison against the defender
			if (defRender!=null && !ability.attributeAccMod.equals("")) {
				int chg=0;
				if (ability.attributeAccMod.toUpperCase().contains("S")) {
					chg = (int)((strength-defRender.stats.strength)*0.05f*100);
					accuracy += chg;
					txtAcc += ", STR="+chg;
					if (chg<0)
						graphicalText += " [Color:FF0000FF]" + chg + "[str_icon][]";
					else if (chg>0)
						graphicalText += " [Color:000000FF]+" + chg + "[str_icon][]";
				}
				if (ability.attributeAccMod.toUpperCase().contains("I")) {
					chg = (int)((intelligence-defRender.stats.intelligence)*0.05f*100);
					accuracy += chg;
					txtAcc += ", INT="+chg;
					if (chg<0)
						graphicalText += " [Color:FF0000FF]" + chg + "[int_icon][]";
					else if (chg>0)
						graphicalText += " [Color:000000FF]+" + chg + "[int_icon][]";
				}
				if (ability.attributeAccMod.toUpperCase().contains("D")) {
					chg = (int)((dexterity-defRender.stats.dexterity)*0.05f*100);
					accuracy += chg;
					txtAcc += ", DEX="+chg;
					if (chg<0)
						graphicalText += " [Color:FF0000FF]" + chg + "[dex_icon][]";
					else if (chg>0)
						graphicalText += " [Color:000000FF]+" + chg + "[dex_icon][]";
				}
				if (ability.attributeAccMod.toUpperCase().contains("C")) {
					chg = (int)((constitution-defRender.stats.constitution)*0.05f*100);
					accuracy += chg;
					txtAcc += ", CON="+chg;
					if (chg<0)
						graphicalText += " [Color:FF0000FF]" + chg + "[con_icon][]";
					else if (chg>0)
						graphicalText += " [Color:000000FF]+" + chg + "[con_icon][]";
				}
				if (ability.attributeAccMod.toUpperCase().contains("F")) {
					chg = (int)((fortitude-defRender.stats.fortitude)*0.05f*100);
					accuracy += chg;
					txtAcc += ", FOR="+chg;
					if (chg<0)
						graphicalText += " [Color:FF0000FF]" + chg + "[for_icon][]";
					else if (chg>0)
						graphicalText += " [Color:000000FF]+" + chg + "[for_icon][]";
				}
				if (ability.attributeAccMod.toUpperCase().contains("R")) {
					chg = (int)((charisma-defRender.stats.charisma)*0.05f*100);
					accuracy += chg;
					txtAcc += ", CHR="+chg;
					if (chg<0)
						graphicalText += " [Color:FF0000FF]" + chg + "[chr_icon][]";
					else if (chg>0)
						graphicalText += " [Color:000000FF]+" + chg + "[chr_icon][]";
				}
			}

			//*** light level penalties and bonuses
			if (!ability.noDarkPenalty) {
				float vision = nightVision + tempNightVision;
				if (vision > 1) vision = 1;
				if (ambientDarkness < 0.8f && vision < 1) {
					// A lower ambientDarkness gives a larger penalty, so the value acts as a light
					// level. At 0.4 with vision 0.5: 0.5*0.5*0.5=0.125, i.e. x0.875. Penalties
					// under 5% are ignored.
					float penalty = (0.8f - ambientDarkness) / 0.8f * 0.5f * (1 - vision);
					if (defRender!=null) {
						// The defender's own modifiers scale the attacker's dark penalty.
						if (defRender.stats.attackerDarkMod != 0)
							penalty *= defRender.stats.attackerDarkMod + 1;
						if (defRender.stats.tempShadow != 0)
							penalty *= defRender.stats.tempShadow + 1;
					}
					txtAcc += ", ltLvl=" + ScreenManager.getInstance().getLibrary().round(ambientDarkness,1);
					if (vision!=0) { txtAcc += ", ntVis=" + vision; }
					if (penalty>=0.05f) {
						accuracy *= (1-penalty);
						txtAcc += ", dark=" + penalty;
						graphicalText += " [Color:FF0000FF]-" + (int)(penalty*100) + "%[dark_icon][]";
					}
				}
				if (ambientDarkness > 0.20f && lightPenalty+tempLightPenaltyMod > 0) {
					float penalty = lightPenalty+tempLightPenaltyMod;
					// At 1.0 with a combined penalty of 0.5: (0.8/0.8)*0.5*0.5=0.25, i.e. x0.75.
					penalty = (ambientDarkness-0.20f)/0.8f*0.5f*penalty;
					if (penalty>=0.05f) {
						accuracy *= (1-penalty);
						txtAcc += ", light=" + penalty;
						graphicalText += " [Color:FF0000FF]-" + (int)(penalty*100) + "%[torch_icon][]";
					}
				}
				if (ability.special.contains("darkbonus")) {
					// 0 gives +100% and 0.8 gives 0. Only a bonus of at least 5% is applied,
					// though it is logged either way.
					float bonus = (0.8f-ambientDarkness)/0.8f;
					txtAcc += ", ltLvl=" + ScreenManager.getInstance().getLibrary().round(ambientDarkness,1);
					txtAcc += ", darkBonus=" + bonus;
					if (bonus>=0.05f) {
						accuracy *= (1+bonus);
						graphicalText += " +" + (int)(bonus*100) + "%[dark_icon][]";
					}
				}
			}

			//*** armor accuracy modifier
			int bonus = (int)(getArmorAccuracyMod(equippedArmor)*accuracy);
			if (bonus!=0) {
				accuracy += bonus;
				txtAcc += ", armor=" + bonus;
				if (bonus>0)	graphicalText += " +" + bonus + "[armor_bonus_icon]";
				else			graphicalText += " [Color:FF0000FF]-" + Math.abs(bonus) + "[armor_penalty_icon][]";
			}
			//*** morale modifier
			bonus = (int)getMoraleAccuracyModifier();
			if (Math.abs(bonus)<1) bonus=0;
			if (bonus!=0) {
				int v = (int)getMorale();
				// The morale icon index is at least 1.
				if (v<1) v=1;
				accuracy += bonus;
				if (bonus>0) {
					graphicalText += " +" + bonus + "[morale" + v + "]";
					txtAcc += ", +" + bonus + " Morale";
				}
				else if (bonus<0) {
					graphicalText += " [Color:FF0000FF]" + bonus + "[morale" + v + "][]";
					txtAcc += ", " + bonus + " Morale";
				}
			}


		}

		//*** elemental chance bonuses
		if (ability.baseFireDmg >0) {
			// Each elemental chance is a fraction of the running accuracy, so they compound: fire
			// 0.1 and ice 0.1 on 100 give +10, then +11, for 121. This block runs in previews too.
			if (fireChance>0) {
				Log.i("CharacterStats", "fireChance=" + fireChance);
				int fire = (int)(fireChance * accuracy);
				accuracy += fire;
				txtAcc += ", fireChance=+" + fireChance*100 + "%";
				graphicalText += " +" + fire + "[fire_icon]";
			}
		}
		if (ability.baseIceDmg >0 && iceChance>0) {
			int ice = (int)(iceChance * accuracy);
			accuracy += ice;
			txtAcc += ", iceChance=+" + iceChance*100 + "%";
			graphicalText += " +" + ice + "[ice_icon]";
		}
		if (ability.baseShockDmg >0 && shockChance>0) {
			int shock = (int)(shockChance * accuracy);
			accuracy += shock;
			txtAcc += ", shockChance=+" + shockChance*100 + "%";
			graphicalText += " +" + shock + "[shock_icon]";
		}
		if (ability.basePoisonDmg >0 && poisonChance>0) {
			int poison = (int)(poisonChance * accuracy);
			accuracy += poison;
			txtAcc += ", poisonChance=+" + poisonChance*100 + "%";
			graphicalText += " +" + poison + "[poison_icon]";
		}
		if (ability.baseBleedDmg >0 && bleedChance>0) {
			int bleed = (int)(bleedChance * accuracy);
			accuracy += bleed;
			txtAcc += ", bleedChance=+" + bleedChance*100 + "%";
			graphicalText += " +" + bleed + "[bleed_icon]";
		}

		//*** low stamina lowers accuracy
		if (!isPreviewCalc) {
			if (getStaminaPercent() < 0.5f && !spirit) {
				// 30% stamina gives -20% of accuracy. Just under half stamina truncates bonus2 to
				// 0, and then nothing is applied. Spirits are exempt.
				int bonus2 = (int)((getStaminaPercent()-0.5f)*100);
				if (bonus2!=0) {
					accuracy += (getStaminaPercent()-0.5f)*accuracy;
					txtAcc += ", lowStamina= " + (getStaminaPercent() - 0.5f) * 100 + "%";
					graphicalText += " [Color:FF0000FF]" + bonus2 + "%[low_stamina_icon][]";
				}
			}
		}

		if (!isPreviewCalc) {
			//*** flanking penalty, unless immune
			if (flanked>0 && !flankImmunity && !groupFlankImmunity) {
				// Flat 10 points per flanker, scaled by flankMod: 2 flankers with flankMod 0.5
				// give -30.
				float flk = (int)(flanked*10);
				if (flankMod!=0) flk = (int)(flk*(flankMod+1));
				txtAcc += ", flanked=-" + flk;
				graphicalText += " [Color:FF0000FF]-" + (int)flk + "[flanked_icon][]";
				accuracy -= flk;
			}
			//*** charm penalty
			if (isCharmed()) {
				float charmPenalty = (int)(0.25f*accuracy);
				accuracy -= charmPenalty;
				int shown = (int)charmPenalty;
				graphicalText += " [Color:FF0000FF]-" + shown + "[charm_icon][]";
				txtAcc += " -" + shown + " CHARM";
			}
			//*** blindness penalty
			if (isBlind()) {
				float blindPenalty = (int)(accuracy*0.5f);
				accuracy -= blindPenalty;
				int shown = (int)blindPenalty;
				graphicalText += " [Color:FF0000FF]-" + shown + "[blind_icon][]";
				txtAcc += " -" + shown + " BLIND";
			}
			//*** wading penalty
			if (atkRender!=null && atkRender.inMediumWater && !atkRender.stats.canAttackDeepWater
					&& !atkRender.wingedFlying && !atkRender.stats.isWaterWalking()) {
				// Scaled by waterWalkMod; 0 removes the wading penalty.
				int wade = (int)(0.25f*accuracy*waterWalkMod);
				if (wade!=0) {
					accuracy -= wade;
					graphicalText += " [Color:FF0000FF]-" + wade + "[wade_icon][]";
				}
			}
			//*** size difference between attacker and defender
			if (defRender!=null && atkRender!=null && !ability.attributeAccMod.equals("")
					&& ability.attributeAccMod.toUpperCase().contains("Z")) {
				float atkBodyScale = atkRender.animations.getBody().bodyScale;
				float atkSize = atkRender.stats.beingType == Monster.monsterTypes.HUMAN ? 1.0f : atkBodyScale;
				if (atkRender.stats.isBig()) atkSize = atkRender.animations.getBody().bodyScaleBig;
				float defBodyScale = defRender.animations.getBody().bodyScale;
				float defSize = defRender.stats.beingType == Monster.monsterTypes.HUMAN ? 1.0f : defBodyScale;
				if (defRender.stats.isBig()) defSize = defRender.animations.getBody().bodyScaleBig;
				// Attacker 1.2 against defender 1.0 gives +20%, i.e. x1.2. Differences under 10
				// points are ignored. Humans count as 1.0 unless big.
				int sizeDiff = (int)((atkSize - defSize)*100);
				if (Math.abs(sizeDiff)>=10) {
					accuracy *= sizeDiff*0.01f+1;
					txtAcc += ", SIZE=" + sizeDiff + "%";
					if (sizeDiff<0)
						graphicalText += " [Color:FF0000FF]" + sizeDiff + "%[sizediff_icon][]";
					else if (sizeDiff>0)
						graphicalText += " [Color:000000FF]+" + sizeDiff + "%[sizediff_icon][]";
				}
			}
		}

		// Flat subtractions such as flanking can push accuracy below zero, so it is floored here.
		if (accuracy < 0) accuracy = 0;

		//++++ report total accuracy
		String strF = "[accuracy_icon]ACC:" + (int)accuracy + " " + "(" + graphicalText + "[]) ";
		// characterId must be non-null whenever a history is passed. Its hyphens are removed
		// inside the id tag.
		if (history!=null) history.add("[id:" + characterId.replace("-", "") + "]" + strF);
		Log.i("CharacterStats", "Spell Accuracy (" + ability.name + ")-" + characterName + " (" + accuracy + ") => " + txtAcc);

		return accuracy;
	}



}
