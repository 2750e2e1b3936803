package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;

public class CharacterStats implements KryoSerializable {

    public static enum classTypes {FIGHTER,PALADIN,MAGE,CLERIC,RANGER,ROGUE,DRUID,ALCHEMIST,MONSTER,OTHER,UNSPECIFIED,NONE};

	public classTypes classType = classTypes.MONSTER;
	
	public Boolean usesMorale;
	public int intelligence;

	public Boolean surpriseBonus;
	
	public boolean canDualWield(){
		// Rogues can always dual wield, whatever the canDualWield field holds.
		if(this.classType == classTypes.ROGUE) return true;
		return this.canDualWield;
	}
	
	private Boolean displacementMode;
	
	private int exhaustedStatus;
	public void resetExhaustedStatus(){
		exhaustedStatus = 0;		
	}

	public void setExhaustedStatus(int newExhaustedType){
		// Values are kept within 0..8. noExhausted overrides any value with 0.
		exhaustedStatus = MathUtils.clamp(newExhaustedType,0,8);
		if(noExhausted) exhaustedStatus = 0;
	}
	private Boolean hasAttacked;
    private Boolean usedOpportunity;
	public int numAttacksLeft;
	public int numExtraAbilityUsesLeft;

	public float maxStamina;
	public float limitStamina;
	public float stamina;
    public float staminaPct;
    public float limitStaminaPct;
    private float loadedMaxStamina;
	private float loadedLimitStamina;
	private float loadedStamina;
	public float maxHealth;
	public float limitHealth;
	public float health;
	public float healthPct;
	public float limitHealthPct;
	private float loadedMaxHealth;
	private float loadedLimitHealth;
	private float loadedHealth;

	public int maxMovePts;
	public int movePts;
	private int loadedMaxMovePts;
	private int loadedMovePts;
	public float carryWeight;

	public float initiative;

	public Boolean spirit;

	public Boolean canDualWield;

	public Boolean hidden;
    public Boolean mustMove;

	public int shieldAccLevel;
	
	public Boolean noExhausted;
	public float staminaLimiter;
	public float healthLimiter;
	public float tempInitMod;
	public float tempMovePtsMod;
	public int initStatus;
	public int movePtsStatus;
	public int cantAttackStatus;
	public float spellDamageMod;
	public float holyDamageMod;
	public float flaskDamageMod;
	public float psychicDamageMod;
	public Boolean autoRevive;
	public Boolean usedAutoRevive;
    public Boolean usedDelay;
	
	public Boolean canMove(){		
		// Used points are compared against max plus half, so the stamina-paid half also has to be
		// spent before movement stops.
		if(getMoveStaminaLimit() <= 0) return false; //can't stagger (the second half of normal movepoints are to reduce stamina) any more this round...
		if(carryWeight > getMaxCarryWeight()) return false; //weight limit exceeded.
		if(isImmobile())return false;
		if(isFrozen()) return false;
		if(isParalyzed()) return false;
		if(isSleeping()) return false;
		if(isStunned()) return false;
		if(isDown()) return false; //can't move. Even if they do have movement points left.		
		return true;
	}

	public Boolean isAware(){		
		if(isFrozen()) return false;
		if(isParalyzed()) return false;
		if(isConfused()) return false;
		if(isPanicked()) return false;
		if(isSleeping()) return false;
		if(isStunned()) return false;
		//Down characters are still aware of their surroundings.
		return true;
	}
	
	public void setCantMove(){
		Log.i("CharacterStats", "set can't move");
		// Sets used points to max plus half. That leaves no stamina movement, so canMove returns
		// false until movePts is lowered.
		movePts = getMaxMovePts() + Math.round(getMaxMovePts()*.5f);
	}
	
	/**
	 * Exhaustion caps the result at 1, otherwise at 20. Example: base 10 with the status mod at .5
	 * gives 15; slowed, that becomes 7.
	 */
	public int getMaxMovePts(){
		int moveCap = isExhausted() ? 1 : 20;
		int maxMove = maxMovePts;
		if(movePtsStatus > 0) maxMove = (int)(maxMove + tempMovePtsMod*maxMove);
		if(isSlowed()) maxMove = (int)(maxMove*.5f);
		return MathUtils.clamp(maxMove, 0, moveCap);
	}
	
	//movement points still usable this round within the first half of the normal move points
	public int getMoveBraceLimit(){
		int halfMove = Math.round(getMaxMovePts()*.5f);
		return MathUtils.clamp(halfMove - movePts, 0, halfMove);
	}
	
	//movement points still usable this round on top of the normal ones, paid for with stamina
	public int getMoveStaminaLimit(){
		int maxMove = getMaxMovePts();
		int halfMove = Math.round(maxMove*.5f);
		return MathUtils.clamp(maxMove + halfMove - movePts, 0, halfMove);
	}
	
	public int getMovePtsLeft(){
		if(!canMove()) return 0;
		return MathUtils.clamp(getMaxMovePts()-movePts, 0, getMaxMovePts());
	}
	
	public Boolean moveUsingStamina(){
		// Any point used beyond the normal maximum is paid with stamina.
		if(movePts > getMaxMovePts()) return true;
		return false;
	}

	public Boolean getIfCanDefend(){
		if(isImmobile() || isStunned() || isSleeping() || isFrozen() || isParalyzed() || isDown()) return false;
		// Defending requires having used no more than half the move points and not having
		// attacked, delayed or been forced to move. Spirits never defend.
		if(movePts <= Math.round(getMaxMovePts()*.5f) && !hasAttacked && !spirit && !usedDelay && !mustMove) return true; 
		return false;
	}
	
	public Boolean canTakePhysicalDamage(){
		if(getPhysicalResist() >= 1f) return false;
		return true;
	}
	
	public Boolean canOpportunityAttack(){
		if(isFrozen() || isParalyzed() || isSleeping() || isStunned() || isDown() || cantAttack()) return false;
		if(!usedOpportunity && !isExhausted()) return true;
		return false;
	}
	
	public void setOpportunityAttack(Boolean b){
		usedOpportunity = b;
	}
	
	public Boolean canUseAbility(){
		if(isFrozen() || isParalyzed() || isSleeping() || isStunned() || isDown() || cantAttack()) return false;
		if(!hasAttacked || (numExtraAbilityUsesLeft > 0)) return true;
		return false;
	}
	
	public Boolean canDoAnyTypeOfAttack(){
		if(canMeleeAttack() || canRangedAttack() || canUseAbility()) return true;
			return false;
	}

	public Boolean cantAttack(){
		return cantAttackStatus > 0;
	}

	public Boolean canMeleeAttack(){
		if(isFrozen() || isParalyzed() || isImmobile() ||  isSleeping() || isStunned() || isDown() || cantAttack()) return false;
		if(numAttacksLeft > 0 && !isExhausted()) return true;
		return false;
	}

	public Boolean canRangedAttack(){
		if(isFrozen() || isParalyzed() || isSleeping() || isStunned() || isDown() || cantAttack()) return false;
		if(numAttacksLeft > 0 && !isExhausted()) return true;
		return false;
	}

	private Boolean isDefending;

	public Boolean isDefending(){
		// A countering character counts as defending even if isDefending is false.
		return isDefending || isCountering();
	}

	private Boolean wasDefending;
	public Boolean wasDefending(){
		return wasDefending;
	}

	public void setDefending(Boolean isDefending){
		Log.i("CharacterStats", "isDefending for "+getCharacterName() + " set to "+isDefending);
		// wasDefending only ever latches to true here. Only setWasDefending clears it.
		if(isDefending) wasDefending = true;
		this.isDefending = isDefending;
	}

	public void setWasDefending(Boolean wasDefending){
		Log.i("CharacterStats", "wasDefending for "+getCharacterName() + " set to "+wasDefending);
		this.wasDefending = wasDefending;
	}
	
	public Boolean hasTemporaryNegativeCurableAffliction(Library library){
		for(String sk: this.getSkills()){
			Skill s = library.getSkillFromLibrary(sk);
			// Only temporary bad skills that are neither diseases, injuries nor preventing ones
			// count.
			if(s.temporary && !s.isDisease() && !s.isInjury() && s.bad && !s.prevents){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * An ability ends all remaining weapon attacks. numExtraAbilityUsesLeft can go below zero, and
	 * after that only hasAttacked decides further use.
	 */
	public void useAnAbility(){
		hasAttacked = true;
		numExtraAbilityUsesLeft--;
		numAttacksLeft = 0;
	}
	
	public void useAnAttack(){
		hasAttacked = true;
		numAttacksLeft--;
	}
	
	public void useAllAttacks(){
		hasAttacked = true;
		numAttacksLeft = 0;
		numExtraAbilityUsesLeft = 0;
	}
	
	public Boolean hasAttacked(){
		return hasAttacked;
	}

	public Boolean conservesStamina(){
		if(spirit) return false;
		return true;
	}

	//accuracy penalty from the shield size, reduced by the shield accuracy level
	public int getShieldAccuracyPenalty(Weapon shield){
		if(shield==null) return 0;
		// Each shield accuracy level removes a quarter of the size penalty. Size penalty 2 gives
		// 20, level 1 gives 15, and level 4 removes it.
		return (int)((shield.shieldSizePenalty()*10)*(1-(shieldAccLevel*.25f)));
	}

	/**
	 * Limit health drops by the raw amount first, then health is clamped between maxValue and the
	 * new limit. With maxHealth 100 and healthLimiter 0, the limit stays within 5..100. Spirits
	 * take the damage as stamina instead.
	 */
	public void reduceHealth(float reduction, float rawReduction, HistoryLogObject hl, Boolean affectsMorale, Boolean spiritual){
		if(!spirit){
			float oldHealth = health;
			float maxValue = -1f;
			//with final hit to kill, a character above zero health first goes down at 0 and only a further hit kills
			float downLimit = oldHealth <= 0f ? -1f : 0f;
			if(!(Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FINAL_HIT_TO_KILL)) downLimit = -1f;
			boolean autoKill = ScreenManager.getInstance().getLibrary().AUTO_KILL && ScreenManager.getInstance().getLibrary().BETA_RELEASE && ScreenManager.getInstance().getLibrary().ALLOW_WORLD_RECREATE;
			// When autoKill is on, maxValue keeps -1 regardless of the setting, so a single hit
			// can drop health below 0.
			if(!autoKill) maxValue = downLimit;
			float oldLimitHealth = limitHealth;
			float newLimitHealth = 0;	
			float limitHealthFloor = ((healthLimiter+1) * maxHealth)*.05f; //Limit health never goes below 5% of the (modified) max health

			newLimitHealth = MathUtils.clamp(limitHealth-rawReduction, limitHealthFloor, maxHealth * (healthLimiter+1));
			limitHealth = newLimitHealth;
			// Positive reduction with no raw part returns here whenever health is at or below the
			// limit. Health, percentages and morale are then left untouched.
			if(reduction>0f && health<=limitHealth && rawReduction == 0) return; //no damage goes past the limit
			// Healing with no raw part does nothing to a character at or below the floor.
			if(reduction<0f && health<=maxValue && rawReduction == 0) return;
			if(reduction>0f){ //combat damage
				if(health<limitHealth) Log.i("CharacterStats", "("+getCharacterName()+") Health at "+health+"/"+oldLimitHealth+ " (max "+maxHealth*(healthLimiter+1)+") reduced by " + reduction+"/"+rawReduction+ " (lowLimit="+maxValue+")", ScreenManager.getInstance().getLibrary().COMBAT_LOGGING);
			} else {
				if(newLimitHealth != maxHealth*(healthLimiter+1) || health != newLimitHealth){
					String message = "("+getCharacterName()+") Health at "+health+"/"+oldLimitHealth+ " (max "+maxHealth*(healthLimiter+1)+") increased by " + reduction+"/"+rawReduction;
					Log.i("CharacterStats", message, ScreenManager.getInstance().getLibrary().COMBAT_LOGGING);
					if(ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
						addToHistoryLog(hl, message);
				}
			}
			this.health = MathUtils.clamp(health - reduction, maxValue, limitHealth);
			// A positive remainder under 0.1 counts as 0, so a sliver of health does not keep the
			// character above zero.
			if(this.health > 0 && this.health < .1f){
				this.health = 0f;
			}
			// Second Chance works once. Any negative result is lifted to 0, and usedAutoRevive
			// blocks later uses.
			if(this.health<0 && autoRevive && !this.usedAutoRevive){
				health=0;
				hl.add("Second Chance kicks in for "+this.getCharacterName()+" and saves "+this.getGenderHimHer()+" from dying.");
				Log.i("CharacterStats", "Second Chance kicked in", ScreenManager.getInstance().getLibrary().COMBAT_LOGGING);
				this.usedAutoRevive=true;
			}
			if(usesMorale && affectsMorale){
				if(reduction > 0) this.addToMorale(-.05f, ((ScreenManager.getInstance().getCharacterList().getMainPlayer()).stats.moraleMod));
				else if(reduction < 0) this.addToMorale(.05f, ((ScreenManager.getInstance().getCharacterList().getMainPlayer()).stats.moraleMod));
			}
			
			healthPct = 0f;
			// Guards against dividing by zero. With maxHealth 0, healthPct stays 0 and
			// limitHealthPct keeps its previous value.
			if(this.maxHealth != 0){
				this.healthPct = MathUtils.clamp(health/this.maxHealth, 0, 1);
				this.limitHealthPct = MathUtils.clamp(limitHealth/this.maxHealth, 0, 1);
			}

			Log.i("CharacterStats", "reduceHealth(reduction="+reduction+", raw "+rawReduction+")" +" - health changed from "+oldHealth+" to "+health+" health%="+healthPct+ " limitHealth%="+limitHealthPct);
		} else{
			Log.i("CharacterStats", "creature is spirit - taking stamina dmg, spiritual="+spiritual, ScreenManager.getInstance().getLibrary().COMBAT_LOGGING);
			if(spiritual){
				// Spiritual damage against a spirit counts triple on both the normal and the raw
				// part.
				this.reduceStamina(reduction*3, rawReduction*3);
			} else {
				this.reduceStamina(reduction, rawReduction);
			}
		}
	}

	/**
	 * Returns how far stamina actually moved, not the requested amount. Stamina is clamped to
	 * 0..limitStamina.
	 */
	public float reduceStamina(float reduction, float rr){
		float newLimitStamina = 0;
		float limitStaminaMinimum = 3f;
		// Floor is the larger of 3 and the truncated 5% of max. Max 100 gives 5, and max 40 gives
		// 2, which is raised to 3.
		float limitStaminaFloor = (int)(maxStamina*.05f); //Limit stamina never goes below 5% of max stamina or 3, whichever is higher.
		if(limitStaminaFloor<limitStaminaMinimum){
			limitStaminaFloor = limitStaminaMinimum;
		}
		newLimitStamina = MathUtils.clamp((limitStamina-rr), limitStaminaFloor, maxStamina * (staminaLimiter+1));
		limitStamina = newLimitStamina;
		float oldStamina = stamina;
		float actualReduct = reduction;
		if(oldStamina - reduction> limitStamina) actualReduct = limitStamina - oldStamina;
		if((oldStamina - reduction) < 0f) actualReduct = oldStamina;
		stamina = MathUtils.clamp(oldStamina - reduction, 0, limitStamina);
		// Reaching 0 stamina sets exhaustion only if none is active and noExhausted is off. An
		// existing status is not overwritten.
		if(stamina == 0 && exhaustedStatus == 0 && !this.noExhausted) exhaustedStatus = 2;
		staminaPct = 0f;
		if(maxStamina != 0) staminaPct = MathUtils.clamp(stamina/maxStamina, 0, 1);
		if(maxStamina != 0) limitStaminaPct = MathUtils.clamp(limitStamina/maxStamina, 0, 1);
		return actualReduct;
	}
	
	public float getInitiative(){
		return round(MathUtils.clamp(initiative, 0, 100), 1);
	}

	/**
	 * Order matters. The zeroing step wipes earlier bonuses, and the later multipliers keep a zero
	 * at zero. Surprise quadruples the value before the final clamp to 100.
	 */
	public float getModifiedInititive(){
		float i = getInitiative();
		if(initStatus>0) i += i* tempInitMod;
		if(isSlowed()) i=i*.5f;
		if(hidden || isInvisible() || displacementMode) i=i*1.5f;
		if(isSleeping() || isStunned() || isFrozen() || isParalyzed() || isDown() || isExhausted()) i=0; //no initiative
		if(isPoisoned()) i=i*.66f;
		// Below half stamina the value shrinks proportionally. At 25% stamina it loses 25%.
		if(getStaminaPercent() < .5f  && !spirit) i += ((getStaminaPercent()-.5f)*i);
		if(isInvisible()) i = i*1.5f;
		if(surpriseBonus) i=i*4;
		if(isCountering()) i = i*(.25f);
		return round(MathUtils.clamp(i, 0, 100), 1);
	}

	//restores the movement, stamina and health values that were loaded
	public void reloadBaseStats(){
		movePts = loadedMovePts;
		maxMovePts = loadedMaxMovePts;
		maxStamina = loadedMaxStamina;
		limitStamina = loadedLimitStamina;
		stamina = loadedStamina;
		maxHealth = loadedMaxHealth;
		limitHealth = loadedLimitHealth;
		health = loadedHealth;
		healthPct = 0f;
		if(maxHealth != 0){
			healthPct = MathUtils.clamp(health/maxHealth, 0, 1);
			limitHealthPct = MathUtils.clamp(limitHealth/maxHealth, 0, 1);
		}
		staminaPct = 0f;
		if(maxStamina != 0){
			staminaPct = MathUtils.clamp(stamina/maxStamina, 0, 1);
			limitStaminaPct = MathUtils.clamp(limitStamina/maxStamina, 0, 1);
		}
	}
	
	public float getRandomStaminaDamageSpell(Ability a, int selectMode){
		float minD = getMinStaminaDamageSpell(a, selectMode);
		float maxD = getMaxStaminaDamageSpell(a, selectMode);
		// Adds a random share of the spread to the minimum and rounds the result. The value stays
		// between min and max, inclusive after rounding.
		return Math.round(minD + MathUtils.random(maxD-minD));
	}

	public float getMinStaminaDamageSpell(Ability a, int selectMode){
		float minDamage = a.getBaseSPDmg(selectMode);
		// Intelligence 8 is neutral, and each point shifts magic damage by 5%. Intelligence 12
		// gives x1.2.
		if(a.magic) minDamage *= (1f+((intelligence-8)*.05f)); 
		if(a.magic && spellDamageMod != 0) minDamage *= 1f+spellDamageMod;
		if(a.holy && holyDamageMod != 0) minDamage *= 1f+holyDamageMod;
		if(a.flask && flaskDamageMod != 0) minDamage *= 1f+flaskDamageMod;
		if(a.psychic && psychicDamageMod != 0) minDamage *= 1f+psychicDamageMod;
		// Same low-stamina scaling as initiative. At 30% stamina, damage drops by 20%.
		if(getStaminaPercent() < .5f  && !spirit) minDamage += ((getStaminaPercent()-.5f)*minDamage);
		return minDamage;
	}

	public float getMaxStaminaDamageSpell(Ability a, int selectMode){
		float maxDamage = a.getMaxSPDmg(selectMode);
		if(a.magic) maxDamage *= (1f+((intelligence-8)*.05f)); 
		if(a.magic && spellDamageMod != 0) maxDamage *= 1f+spellDamageMod;
		if(a.holy && holyDamageMod != 0) maxDamage *= 1f+holyDamageMod;
		if(a.flask && flaskDamageMod != 0) maxDamage *= 1f+flaskDamageMod;
		if(a.psychic && psychicDamageMod != 0) maxDamage *= 1f+psychicDamageMod;
		if(getStaminaPercent() < .5f  && !spirit) maxDamage += ((getStaminaPercent()-.5f)*maxDamage);
		return maxDamage; 
	}

	public float getRandomMeleeDamageSpell(Ability a, int selectMode){
		float minD = getMinMeleeDamageSpell(a, selectMode);
		float maxD = getMaxMeleeDamageSpell(a, selectMode);
		return Math.round(minD + MathUtils.random(maxD-minD));
	}

	public float getMinMeleeDamageSpell(Ability a, int selectMode){
		float minDamage = a.getBaseDmg(selectMode);
		return minDamage;
	}
	
	public float getMaxMeleeDamageSpell(Ability a, int selectMode){
		float maxDamage = a.getMaxDmg(selectMode); 
		return maxDamage;
	}

	public float getRandomMeleeDamage(Weapon w, Boolean whenRanged){
		float minDamage = 0;
		float maxDamage = 0;
		if(whenRanged && !w.meleeDamageWhenRanged()){
			minDamage=0f;
			maxDamage=0f;
		} else {
			minDamage = getMinMeleeDamage(w);
			maxDamage = getMaxMeleeDamage(w);
		}
		
		return Math.round(minDamage + MathUtils.random(maxDamage-minDamage));
	} 	

	public float getMinMeleeDamage(Weapon w){
		if(w==null) return 0;
		float minDamage = w.getBaseDmg(); 
		Boolean atLeastOne = minDamage >= 1f;
		if(minDamage <= 0f && atLeastOne) minDamage = 1f;
		return minDamage < 0f ? 0f : minDamage;
	}
	
	public float getMaxMeleeDamage(Weapon w){
		if(w==null) return 0;
		float maxDamage = w.getMaxDmg(); 
		return maxDamage < 0f ? 0f : maxDamage;
	}
	
	public String getMeleeDamageRangeSpell(Ability a, int selectMode ){
		float minDmg = getMinMeleeDamageSpell(a, selectMode);
		float maxDmg = getMaxMeleeDamageSpell(a, selectMode);
		return String.valueOf((int)minDmg)+"-"+String.valueOf((int)maxDmg);
	}
	
	public String getMeleeDamageRange(Weapon w, Boolean whenRanged){
		float minDmg = 0;
		float maxDmg = 0;
		if(whenRanged && !w.meleeDamageWhenRanged()){
			minDmg=0f;
			maxDmg=0f;
		} else {
			minDmg = getMinMeleeDamage(w);
			maxDmg = getMaxMeleeDamage(w);
		}
		
		return String.valueOf((int)minDmg)+"-"+String.valueOf((int)maxDmg);
	}
	
	public String getMeleeDamageRangeDualWield(Weapon w, Weapon offhand){
		// The offhand adds half its damage. Main 4-8 with offhand 2-6 shows as 5-11.
		float minDmg = getMinMeleeDamage(w) + .5f*getMinMeleeDamage(offhand);
		float maxDmg = getMaxMeleeDamage(w) + .5f*getMaxMeleeDamage(offhand);
		
		return String.valueOf((int)minDmg)+"-"+String.valueOf((int)maxDmg);
	}
}
