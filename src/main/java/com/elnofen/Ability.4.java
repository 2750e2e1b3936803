package com.elnofen;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * One ability's settings: its use conditions, follow rules, summon, ground limit and targeting
 * type. It is written and read through Kryo.
 */
public class Ability implements KryoSerializable {
    public String UID;
    public String condition;
    public Boolean followsAttack;
    public Boolean followsHit;
    public Boolean followsMelee;
    public Boolean followsMiss;
    public String limitGround;
    public String name;
    public String priorityCondition;
    public String summon;
    /**
     * SWEEP and AOE change the range used when conditions are checked.
     */
    public targetingTypes targetingType;
    private ObjectItem tempObject;

    /**
     * How the ability picks its target. SWEEP and AOE change the range that conditions are checked
     * with.
     */
    public enum targetingTypes
    {
        SELF,
        MELEE,
        DIRECT_RANGED_LOS,
        AOE,
        AOE_RANGED,
        TARGETED_NO_LOS,
        STATIC,
        TRIGGERED,
        AUTO_TRIGGERED,
        SWEEP,
        CHARGE,
        CONE,
        LINEAR,
        POINT_TO_POINT,
        SELECT_POSITION
    }

    /**
     * Checks whether this ability may be used now. Order: follow rules, then the summon limit,
     * then each ";"-separated condition of the form name, operator, value, then the ground limit.
     * usePriority picks priorityCondition over condition. The strings summon, condition,
     * priorityCondition and limitGround are read with equals(), so none may be null.
     */
    private Boolean checkCondition(final CharacterRenderer performer, final CharacterRenderer originalTarget, final GridSelectionStack iGridStack, ActiveEffectsList activeEffects, ObjectList objectList, Boolean usePriority)
    {
        CharacterRenderer target = performer;

        if(usePriority) { Log.i("Ability", "checking PRIOIRITY conditions to use " + name + " (" + this.priorityCondition + ")"); }
        else { Log.i("Ability", "checking conditions to use " + name + " (" + this.condition + ")"); }

        int abilityLevel = performer.stats.getAbilityFactor(UID);

        // The follow checks read Boolean fields that are unboxed here, so each must be set; a null
        // would throw NullPointerException. Miss, melee and attack are not enforced when the
        // performer has no attacker, but followsHit fails when there is none.
        if(followsMiss && performer.lastMeleeResult!= CharacterRenderer.meleeResults.MISS && performer.getAttacker()!=null)
        {
            return false;
        }
        if(followsHit && ( performer.lastMeleeResult== CharacterRenderer.meleeResults.MISS || performer.getAttacker()==null ))
        {
            return false;
        }
        if(followsMelee && !performer.lastAttackWasMelee && performer.getAttacker()!=null)
        {
            return false;
        }

        if(followsAttack && performer.stats.wasPreviouslyAttacked==false && performer.getAttacker()!=null)
        {
            return false;
        }

        //the value found for a condition; an unrecognised stat name keeps the previous value
        float actualValue = 0;
        // The summon limit is checked before the condition strings and in both priority and normal
        // mode. A refused summon returns false even when the condition is empty.
        if(!summon.equals(""))
        {
            Log.i("Ability", "ability would summon " + summon);
            actualValue = ScreenManager.getInstance().getCharacterList().getNumberOfSummons(performer);
            // The summon limit defaults to 1, or 3 for a HUMAN performer; maxSummons replaces it
            // unless it is -1. The limit is then scaled by the ability level and cut to an int.
            // Example: 3 × 1.5 = 4.5 becomes 4, so a fifth summon is refused.
            int defaultMax = 1;
            if(performer.stats.beingType== Monster.monsterTypes.HUMAN){ defaultMax=3; }
            if(performer.stats.maxSummons!=-1)
            {
                defaultMax = performer.stats.maxSummons;
            }
            int factoredMax = (int)  (defaultMax * getFactorModSummonsLevel(abilityLevel));
            defaultMax = factoredMax;
            Log.i("Ability", "number of existing summons=" + actualValue + " out of " + defaultMax);
            if(actualValue>=defaultMax)
            {
                return false;
            }
        }
        String[] conditions = null;
        if(usePriority)
        {
            // An empty condition returns true right away, so the limitGround check at the end only
            // runs when at least one condition is present.
            if(priorityCondition.equals(""))
            {
                return true;
            }
            conditions = priorityCondition.split(";");
        }
        else
        {
            if(condition.equals(""))
            {
                return true;
            }
            conditions = condition.split(";");
        }
        // operator and opPos are set before the loop and are not reset for each condition; only
        // operatorEqualOffset is reset. A condition with no sign keeps the operator and position
        // left by the one before it.
        String operator = "";
        int opPos = 0;
        int operatorEqualOffset = 1;

        for(int i=0;i<conditions.length;i++)
        {
            String cond = conditions[i];
            // "[S]" checks the performer; any other condition checks the original target, or the
            // performer when there is none. Both prefixes are removed before parsing.
            if(cond.startsWith("[S]") || originalTarget==null)  { target=performer; }
            else                                                { target=originalTarget; }

            Weapon tempWeapon = target.getWeaponForPrimarySlot();
            if(tempWeapon==null)
            {
                tempWeapon = target.getWeaponForSecondarySlot();
            }
            // The range is worked out again for each condition from the checked character's
            // weapon, primary first and then secondary. A SWEEP ability always uses 1 and an AOE
            // ability uses its raw area. Changing aoe inside one condition therefore does not
            // carry into the next.
            int aoe = performer.getAbilityRange(this, tempWeapon, target.stats.isCountering());
            if(targetingType== Ability.targetingTypes.SWEEP){  aoe=1; }
            if(targetingType== Ability.targetingTypes.AOE)
            {
                aoe = performer.stats.getAbilityAOERaw(this);
            }


            cond = cond.replace("[S]", "");
            cond = cond.replace("[T]", "");
            operatorEqualOffset = 1;
            //find the operator; a later match overrides an earlier one
            int idx = cond.indexOf("=");
            // The test is idx > 0, not idx >= 0, so a sign at position 0 is not taken as an
            // operator; a condition needs at least one character of name before its sign.
            if(idx > 0)
            {
                operator = "=";
                opPos = idx;
            }
            idx = cond.indexOf(">");
            if(idx > 0)
            {
                int idx2 = cond.indexOf("=");
                if(idx2==idx+1){ operator=">="; operatorEqualOffset=2; opPos=idx; }
                else{ operator=">"; opPos=idx; }
            }
            idx = cond.indexOf("<");
            if(idx > 0)
            {
                int idx2 = cond.indexOf("=");
                if(idx2==idx+1){ operator="<="; operatorEqualOffset=2; opPos=idx; }
                else {opPos = idx; operator = "<";}
            }
            // "!" wins over any other sign found and is written as "name!value", for example
            // "dead!1". The offset keeps the value set above, 1 unless a ">=" or "<=" was found in
            // this same condition.
            int operatorBang = cond.indexOf("!");
            if(operatorBang > 0)
            {
                operator = "!";
            }
            else
            {
                // Without "!" the name ends at the operator position. Example: "hp<50%" gives "<"
                // at 2, so the name is "hp" and the value text, read from position 3, is "50%".
                operatorBang = opPos;
            }
            String statName = cond.substring(0, operatorBang);
            statName = statName.toLowerCase();
            String val = cond.substring(operatorBang+operatorEqualOffset);
            String originalVal = val;

            float value = 0;
            // A "%" value is scaled to a fraction, so "50%" becomes 0.5. That is the scale it is
            // compared on against getHealthPercent() and getStaminaPercent() below, which the ally
            // checks further down also compare with 0.5f. Float.valueOf throws
            // NumberFormatException when the text left over is not a number.
            if(val.contains("%")) {
                value = Float.valueOf(val.replace("%", ""));
                value = value / 100;
            }
            else
            {
                // Besides numbers and percents, the value side may name a live quantity, so two
                // counts can be compared, as in "numenemiesinrange>numalliesinrange". These names
                // are matched in lowercase.
                if(val.toLowerCase().equals("aoe")) {
                    value = performer.stats.getAbilityAOERaw(this);
                }
                else if(val.toLowerCase().equals("numalliesinrange"))
                {
                    //number of allies within range of the performer
                    Log.i("Ability", "range is " + aoe);
                    for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                    {
                        CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                        if (other.getId() != performer.getId() && !other.stats.isDead() && performer.isMyAlly( other ) && other.inCombat==true)
                        {
                            // Distances here are grid steps in x plus steps in y. Example: 2
                            // across and 1 down is 3, so it counts for a range of 3 but not 2.
                            int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                            Log.i("Ability", "   " + other.stats.getCharacterName() + " is an ally, dist=" + dist);
                            if(dist <= aoe)
                            {
                                value++;
                            }
                        }
                    }
                }
                else if(val.toLowerCase().equals("numenemiesinrange"))
                {
                    Log.i("Ability", "range is " + aoe);
                    for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                    {
                        CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                        if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                        {
                            int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                            if(dist <= aoe)
                            {
                                value++;
                            }
                        }
                    }
                }
                else if(val.toLowerCase().equals("numcharmedenemies"))
                {
                    // Counts charmed live enemies in combat at any distance; the range is not
                    // applied.
                    for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                    {
                        CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                        if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                        {
                            int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                            if(other.stats.isCharmed())
                            {
                                value++;
                            }
                        }
                    }
                }
                else if(val.toLowerCase().equals("percentenemiesinrange"))
                {
                    Log.i("Ability", "range is " + aoe);
                    float numTotalEnemies = 0;
                    float numEnemiesInRange = 0;
                    for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                    {
                        CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);
                        if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                        {
                            numTotalEnemies++;
                            int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                            if(dist <= aoe)
                            {
                                numEnemiesInRange++;
                            }
                        }
                    }

                    value = 0;
                    if(numTotalEnemies>0)
                    {
                        // Unlike a "%" value, this one is on a 0 to 100 scale. Example: 1 of 4
                        // live enemies in range gives 25, so compare it with a plain number such
                        // as 25, not with "25%". With no enemies at all it stays 0 and never
                        // divides by zero.
                        value = (numEnemiesInRange/numTotalEnemies)*100.0f;
                    }
                }
                else if(val.toLowerCase().equals("maxhp"))
                {
                    value = round(target.stats.maxHealth, 1);
                }
                else if(val.toLowerCase().equals("hplimit"))
                {
                    value = round(target.stats.limitHealth, 1);
                }
                else
                {
                    // Flags below are 1 or 0, and "=" compares floats exactly, so flag conditions
                    // are written as "invisible=1" or "invisible!1".
                    value = Float.valueOf(val);
                }
            }
            //stats of the checked character
            if(target!=null)
            {
                if (statName.equals("sta"))
                {
                    if (originalVal.contains("%")) {
                        //percentage value
                        actualValue = target.stats.getStaminaPercent();
                    } else {
                        //raw number
                        actualValue = target.stats.stamina;
                    }
                }
                else if (statName.equals("hp"))
                {
                    if (originalVal.contains("%")) {
                        //percentage value
                        actualValue = target.stats.getHealthPercent();
                    } else {
                        //raw number
                        actualValue = target.stats.health;
                    }
                }
                else if(statName.equals("stahp"))
                {
                    // With a "<" or "<=" operator the lower of health and stamina, by percent, is
                    // used, so the condition passes when either one is low. Any other operator
                    // uses the higher one. The choice is always made on percentages, even when a
                    // raw number is compared.
                    if (operator.contains("<"))
                    {
                        if(target.stats.getHealthPercent() < target.stats.getStaminaPercent())
                        {
                            if (originalVal.contains("%")) { actualValue = target.stats.getHealthPercent(); }
                            else { actualValue = target.stats.health; }
                        }
                        else
                        {
                            if (originalVal.contains("%")) { actualValue = target.stats.getStaminaPercent(); }
                            else { actualValue = target.stats.stamina; }
                        }
                    }
                    else
                    {
                        if(target.stats.getHealthPercent() > target.stats.getStaminaPercent())
                        {
                            if (originalVal.contains("%")) { actualValue = target.stats.getHealthPercent(); }
                            else { actualValue = target.stats.health; }
                        }
                        else
                        {
                            if (originalVal.contains("%")) { actualValue = target.stats.getStaminaPercent(); }
                            else { actualValue = target.stats.stamina; }
                        }
                    }
                }
                else if(statName.equals("deathimmunity"))
                {
                    actualValue = target.stats.deathImmunity ? 1 : 0;
                }
                else if(statName.equals("bound"))
                {
                    actualValue = target.stats.isBound() ? 1 : 0;
                }
                else if(statName.equals("specialcounter"))
                {
                    actualValue = target.stats.specialCounter;
                }
                else if(statName.equals("meleeattack"))
                {
                    actualValue = target.lastAttackWasMelee ? 1 : 0;
                }
                else if(statName.equals("rusteater"))
                {
                    actualValue = target.monsterLibraryId.equals("MC033") ? 1 : 0;
                }
                else if(statName.equals("goat"))
                {
                    actualValue = target.monsterLibraryId.equals("MX002") ? 1 : 0;
                }
                else if(statName.equals("orc"))
                {
                    actualValue = (target.monsterLibraryId.equals("M0052") || target.monsterLibraryId.equals("M0053")) ? 1 : 0;
                }
                else if(statName.equals("canmove"))
                {
                    actualValue = target.stats.canMove() ? 1 : 0;
                }
                else if(statName.equals("moveptsleft"))
                {
                    actualValue = target.stats.getMovePtsLeft();
                }
                else if(statName.equals("moveboosted"))
                {
                    actualValue = target.stats.tempMovePtsMod > 0 ? 1 : 0;
                }
                else if(statName.equals("immobile"))
                {
                    actualValue = target.stats.isImmobile() ? 1 : 0;
                }
                else if(statName.equals("levitate"))
                {
                    actualValue = target.stats.isLevitating() ? 1 : 0;
                }
                else if(statName.equals("waterwalk"))
                {
                    actualValue = target.stats.isWaterWalking() ? 1 : 0;
                }
                else if(statName.equals("invisible"))
                {
                    actualValue = target.stats.isInvisible() ? 1 : 0;
                }
                else if(statName.equals("underground"))
                {
                    actualValue = target.stats.isUnderground() ? 1 : 0;
                }
                else if(statName.equals("dead"))
                {
                    actualValue = target.stats.isDead() ? 1 : 0;
                }
                else if(statName.equals("moved"))
                {
                    // Set when the character has more than zero move points recorded.
                    actualValue = target.stats.movePts > 0 ? 1 : 0;
                }
                else if(statName.equals("invulnerable"))
                {
                    actualValue = target.stats.isInvulnerable() ? 1 : 0;
                }
                else if(statName.equals("suprising"))
                {
                    actualValue = target.stats.supriseBonus() ? 1 : 0;
                }
                else if(statName.equals("cantattack"))
                {
                    actualValue = target.stats.cantAttackStatus;
                }
                else if(statName.equals("numattacksleft"))
                {
                    actualValue = target.stats.numAttacksLeft;
                }
                else if(statName.equals("accuracystatus"))
                {
                    actualValue = target.stats.accuracyStatus;
                }
                else if(statName.equals("flying"))
                {
                    // Winged flight or any levitate status counts as flying.
                    actualValue = (target.wingedFlying || target.stats.levitateStatus >0) ? 1 : 0;
                }
                else if(statName.equals("cursed"))
                {
                    actualValue = target.stats.isCursed() ? 1 : 0;
                }
                else if(statName.equals("confused"))
                {
                    actualValue = target.stats.isConfused() ? 1 : 0;
                }
                else if(statName.equals("marked"))
                {
                    actualValue = target.stats.isMarked() ? 1 : 0;
                }
                else if(statName.equals("panic"))
                {
                    // panic and panicked give the same value.
                    actualValue = target.stats.isPanicked() ? 1 : 0;
                }
                else if(statName.equals("noblood"))
                {
                    actualValue = target.stats.noBlood ? 1 : 0;
                }
                else if(statName.equals("exhausted"))
                {
                    actualValue = target.stats.isExhausted() ? 1 : 0;
                }
                else if(statName.equals("panicked"))
                {
                    actualValue = target.stats.isPanicked() ? 1 : 0;
                }
                else if(statName.equals("sleeping"))
                {
                    actualValue = target.stats.isSleeping() ? 1 : 0;
                }
                else if(statName.equals("slow"))
                {
                    actualValue = target.stats.isSlowed() ? 1 : 0;
                }
                else if(statName.equals("stunned"))
                {
                    actualValue = target.stats.isStunned() ? 1 : 0;
                }
                else if(statName.equals("weak"))
                {
                    actualValue = target.stats.isWeak() ? 1 : 0;
                }
                else if(statName.equals("isblurred"))
                {
                    actualValue = target.stats.isBlurred() ? 1 : 0;
                }
                else if(statName.equals("nummirrors"))
                {
                    actualValue = target.stats.numMirrors();
                }
                else if(statName.equals("inwater"))
                {
                    actualValue = target.inWater ? 1 : 0;
                }
                else if(statName.equals("blind"))
                {
                    actualValue = target.stats.isBlind() ? 1 : 0;
                }
                else if(statName.equals("paladin"))
                {
                    actualValue = target.stats.classType== CharacterStats.classTypes.PALADIN ? 1 : 0;
                }
                else if(statName.equals("monster"))
                {
                    actualValue = target.stats.classType== CharacterStats.classTypes.MONSTER ? 1 : 0;
                }
                else if(statName.equals("washit"))
                {
                    actualValue = target.stats.wasHit ? 1 : 0;
                }
                else if(statName.equals("poisonresist"))
                {
                    actualValue = target.stats.getPoisonResist();
                }
                else if(statName.equals("physicalresist"))
                {
                    actualValue = target.stats.getPhysicalResist();
                }
                else if(statName.equals("poisoned"))
                {
                    actualValue = target.stats.poisonStatus > 0 ? 1 : 0;
                }
                else if(statName.equals("tookfiredamage"))
                {
                    actualValue = target.stats.tookFireDamage ? 1 : 0;
                }
                else if(statName.equals("tookicedamage"))
                {
                    actualValue = target.stats.tookIceDamage ? 1 : 0;
                }
                else if(statName.equals("tookshockdamage"))
                {
                    actualValue = target.stats.tookShockDamage ? 1 : 0;
                }
                else if(statName.equals("panicresist"))
                {
                    actualValue = target.stats.getPanicResist();
                }
                else if(statName.equals("fireresist"))
                {
                    actualValue = target.stats.getFireResist();
                }
                else if(statName.equals("undead"))
                {
                    actualValue = target.stats.beingType== Monster.monsterTypes.UNDEAD ? 1 : 0;
                }
                else if(statName.equals("angelic"))
                {
                    actualValue = target.stats.beingType== Monster.monsterTypes.ANGELIC ? 1 : 0;
                }
                else if(statName.equals("non-human"))
                {
                    actualValue = target.stats.beingType != Monster.monsterTypes.HUMAN ? 1 : 0;
                }
                else if(statName.equals("spellcaster"))
                {
                    actualValue = target.stats.isSpellCaster() ? 1 : 0;
                }
                else if(statName.equals("charmed"))
                {
                    actualValue = target.stats.isCharmed() ? 1 : 0;
                }
                else if(statName.equals("frozen"))
                {
                    actualValue = target.stats.isFrozen() ? 1 : 0;
                }
                else if(statName.equals("paralyzed"))
                {
                    actualValue = target.stats.isParalyzed() ? 1 : 0;
                }
                else if(statName.equals("displaced"))
                {
                    actualValue = target.stats.isDisplacing() ? 1 : 0;
                }
                else if(statName.equals("isbig"))
                {
                    actualValue = target.stats.isBig() ? 1 : 0;
                }
                else if(statName.equals("counter"))
                {
                    actualValue = target.stats.isCountering() ? 1 : 0;
                }
                else if(statName.equals("down"))
                {
                    actualValue = target.stats.isDown() ? 1 : 0;
                }
                else if(statName.equals("lightlevel"))
                {
                    // lightlevel and lighting give the same value: the light at the checked
                    // character's cell.
                    actualValue = ScreenManager.getInstance().getLibrary().getRenderer().getLightingInSpot((int)target.getGridX(), (int)target.getGridY() );
                }
                else if(statName.equals("ally"))
                {
                    // Ally is simply "not an enemy" of the performer, seen from the checked
                    // character's side.
                    actualValue = !target.isMyEnemy(performer) ? 1 : 0;
                }
                else if(statName.equals("enemy"))
                {
                    actualValue = target.isMyEnemy(performer) ? 1 : 0;
                }
                else if(statName.equals("lighting"))
                {
                    actualValue = ScreenManager.getInstance().getLibrary().getRenderer().getLightingInSpot( (int)target.getGridX(), (int)target.getGridY() );
                }
                else if(statName.equals("staticfx"))
                {
                    if(activeEffects==null){ actualValue=0; }
                    else
                    {
                        actualValue = activeEffects.checkGridForEffect( (int)target.getGridX(), (int)target.getGridY() ) != null ? 1 : 0;
                    }
                }
                else if(statName.equals("movingfx"))
                {
                    if(activeEffects==null){ actualValue=0; }
                    else
                    {
                        actualValue = activeEffects.checkCharacterForMovingEffect(target) != null ? 1 : 0;
                    }
                }
                else if(statName.equals("negativestaticfx"))
                {
                    if(activeEffects==null){ actualValue=0; }
                    else
                    {
                        actualValue = activeEffects.checkGridForNegativeEffect(performer, (int)target.getGridX(), (int)target.getGridY(), false ) == null ? 0 : 1;
                    }
                }
                else if(statName.equals("gridislava"))
                {
                    actualValue = iGridStack.isCellLava((int)target.getGridX(), (int)target.getGridY()) ? 1 : 0;
                }
                else if(statName.equals("gridiswater"))
                {
                    actualValue = iGridStack.isCellWater((int)target.getGridX(), (int)target.getGridY()) ? 1 : 0;

                    // Water on the cell also counts when an effect there carries an ability with
                    // water damage. Unlike staticfx, this name needs activeEffects to be non-null.
                    if(activeEffects.checkGridForAnyEffect((int)target.getGridX(), (int)target.getGridY())!=null &&
                            activeEffects.checkGridForAnyEffect((int)target.getGridX(), (int)target.getGridY()).ability != null &&
                            activeEffects.checkGridForAnyEffect((int)target.getGridX(), (int)target.getGridY()).ability.baseWaterDmg > 0)
                    {
                        actualValue=1;
                    }
                }
                else if(statName.equals("gridisbeach"))
                {
                    actualValue = iGridStack.isCellBeach((int)target.getGridX(), (int)target.getGridY()) ? 1 : 0;
                }
                else if(statName.equals("gridisbeachorwater"))
                {
                    actualValue = (iGridStack.isCellBeach((int)target.getGridX(), (int)target.getGridY()) || iGridStack.isCellWater((int)target.getGridX(), (int)target.getGridY())) ? 1 : 0;
                }
                else if(statName.equals("gridiswaternotbeach"))
                {
                    actualValue = (!iGridStack.isCellBeach((int)target.getGridX(), (int)target.getGridY()) && iGridStack.isCellWater((int)target.getGridX(), (int)target.getGridY())) ? 1 : 0;
                }
                else if(statName.equals("gridiswaternearenemy"))
                {
                    if(iGridStack.isCellWater((int)target.getGridX(), (int)target.getGridY())){

                        //any enemy within range of the performer
                        Log.i("Ability", "range is " + aoe);
                        actualValue = 0;
                        for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                        {
                            CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                            if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                            {
                                int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                                if(dist <= aoe)
                                {
                                    actualValue=1;
                                }
                            }
                        }
                    }
                    else
                    {
                        actualValue = 0;
                    }
                }
                else if(statName.equals("gridishideable"))
                {
                    actualValue = iGridStack.getCellTileHideable("surface", (int)target.getGridX(), (int)target.getGridY() ) ? 1 : 0;
                }
                else if(statName.equals("gridissteam"))
                {
                    actualValue = iGridStack.isCellSteam( (int)target.getGridX(), (int)target.getGridY() ) ? 1 : 0;
                }
                else if(statName.equals("gridisunlitcampfire"))
                {
                    actualValue = iGridStack.isCellUnlitCampfire( (int)target.getGridX(), (int)target.getGridY() ) ? 1 : 0;
                }
                else if(statName.startsWith("gridis"))
                {
                    //any other "gridis..." name is matched against the special of the effect on the grid
                    actualValue = 0;
                    if(activeEffects!=null)
                    {
                        ActiveEffectsList.AbilityCaster tempGlyph = activeEffects.checkGridForEffect((int) target.getGridX(), (int) target.getGridY());
                        if (tempGlyph != null && tempGlyph.ability != null && tempGlyph.ability.special.equals(statName.replace("gridis","")))
                        {
                            actualValue = 1;
                        }
                    }
                }
                else if(statName.equals("overshinyobject"))
                {
                    Boolean foundObj = false;
                    // Only a container whose map tile type is "bag" is searched, and one JEWELRY
                    // or ORE item is enough. Each item is stored in the class field tempObject.
                    if(objectList.getContainer((int) target.getGridX(), (int) target.getGridY()) != null)
                    {
                        MapTile tempTile = objectList.getContainer((int) target.getGridX(), (int) target.getGridY()).getMapTile(ScreenManager.getInstance().getLibrary());
                        if (tempTile != null && tempTile.type.equals("bag"))
                        {
                            for (int i2 = 0; i2 < objectList.getContainerItems(objectList.getContainer((int) target.getGridX(), (int) target.getGridY())).size(); i2++)
                            {
                                tempObject = objectList.getContainerItems(objectList.getContainer((int) target.getGridX(), (int) target.getGridY())).get(i2);
                                if (tempObject != null && tempObject.item != null)
                                {
                                    if (tempObject.item.getItemType() == Item.itemTypes.JEWELRY || tempObject.item.getItemType() == Item.itemTypes.ORE)
                                    {
                                        foundObj = true;
                                    }
                                }
                            }
                        }
                    }
                    if(!foundObj){ actualValue=0; }
                    else{ actualValue=1; }
                }
                else if(statName.equals("fire"))
                {
                    boolean gridBurning = iGridStack.isCellFire((int)target.getGridX(), (int)target.getGridY());
                    if(gridBurning){ actualValue=1; }
                    else{ actualValue=0; }
                    // As with water, an effect on the cell with an ability that deals fire damage
                    // counts as fire, and this name also needs activeEffects to be non-null.
                    if(activeEffects.checkGridForAnyEffect((int)target.getGridX(), (int)target.getGridY())!=null &&
                            activeEffects.checkGridForAnyEffect((int)target.getGridX(), (int)target.getGridY()).ability != null &&
                            activeEffects.checkGridForAnyEffect((int)target.getGridX(), (int)target.getGridY()).ability.baseFireDmg > 0)
                    {
                        actualValue=1;
                    }
                    //a character carrying fire standing on the grid
                    CharacterRenderer attachedTarget = ScreenManager.getInstance().getCharacterList().checkGridForCharacterWithFire( (int)target.getGridX(), (int)target.getGridY());
                    if(attachedTarget!=null)
                    {
                        actualValue = 1;
                    }

                }
                else if(statName.equals("issummons"))
                {
                    actualValue = target.stats.isSummons() ? 1 : 0;
                }
                else if(statName.equals("metalarmor"))
                {
                    actualValue = 0;
                    Armor tempArmor;
                    for(int i2=0;i2<target.getArmorsAll().size();i2++)
                    {
                        tempArmor = target.getArmorsAll().get(i2);
                        if(tempArmor!=null && tempArmor.isMetal())
                        {
                            actualValue += tempArmor.getDamageReductionMax(target, ScreenManager.getInstance().getLibrary());
                        }
                    }
                }
                else if(statName.equals("armorvalue"))
                {
                    actualValue = 0;
                    Armor tempArmor;
                    for(int i2=0;i2<target.getArmorsAll().size();i2++)
                    {
                        tempArmor = target.getArmorsAll().get(i2);
                        if(tempArmor!=null)
                        {
                            actualValue += tempArmor.getDamageReductionMax(target, ScreenManager.getInstance().getLibrary());
                        }
                    }
                }
                else if(statName.toLowerCase().equals("dist"))
                {
                    actualValue = Math.abs( (int)target.getGridX() - (int)performer.getGridX()) + Math.abs( (int)target.getGridY() - (int)performer.getGridY());
                }
                else if(statName.equals("los"))
                {
                    boolean blockedLOS = iGridStack.blockedLOS((int) performer.getGridX(), (int) performer.getGridY(), (int) target.getGridX(), (int) target.getGridY(), performer.getId(), true, false);
                    actualValue = blockedLOS ? 0 : 1;
                }
                else if(statName.equals("losnobodies"))
                {
                    boolean blockedLOS = iGridStack.blockedLOS((int) performer.getGridX(), (int) performer.getGridY(), (int) target.getGridX(), (int) target.getGridY(), performer.getId(), true, true);
                    actualValue = blockedLOS ? 0 : 1;
                }
            }

            // The names from here on are tested even when no earlier stat name matched; several of
            // them measure from the performer, not from the checked character.
            if(statName.equals("protection"))
            {
                //is the checked character inside an area with a protection effect?
                float protectAmount = 0;
                if(ScreenManager.getInstance().getLibrary().activeEffects!=null)
                {
                    protectAmount = ScreenManager.getInstance().getLibrary().activeEffects.getCharacterProtectionAmount(target);
                }
                actualValue = 0;
                if(protectAmount > 0){ actualValue = 1; }
            }
            else if(statName.equals("numflanking"))
            {
                actualValue = performer.getNumFlanking( iGridStack ) ;
            }
            else if(statName.equals("bouldernear"))
            {
                // Set when the throwable-object search finds a cell; it returns -1 coordinates
                // when it finds none.
                Vector2 boulderNear = iGridStack.checkForThrowableObject( (int)performer.getGridX(), (int)performer.getGridY(), 0, false);
                if(boulderNear.x!=-1 && boulderNear.y!=-1){ actualValue=1; } else{ actualValue=0; }
            }
            else if(statName.equals("hasmeleeweapon"))
            {
                    actualValue = 1;
                    if(!target.hasMeleeWeaponEquipped(false)){ actualValue= 0; }
            }
            else if(statName.equals("hasmeleeweaponnotorch"))
            {
                actualValue = 1;
                if(!target.hasMeleeWeaponEquipped(true)){ actualValue= 0; }
            }
            else if(statName.equals("hasdisarmableweapon"))
            {
                actualValue = 1;
                if(!target.hasDisarmableWeaponEquipped()){ actualValue= 0; }
            }
            else if(statName.equals("weaponready"))
            {
                // With no weapon the value is left unchanged.
                if (tempWeapon != null)
                {
                    actualValue = 1;
                    if(!tempWeapon.readyToUse()){ actualValue= 0; }
                }
            }
            else if(statName.equals("hascrossbow"))
            {
                if (tempWeapon == null) {
                    actualValue = 0;
                }
                else
                {
                    actualValue = 1;
                    if(tempWeapon.weaponType != Weapon.weaponTypes.CROSSBOW){ actualValue= 0; }
                }
            }
            else if(statName.equals("attached"))
            {
                actualValue = 1;
                if(performer.getCharacterAttachedTo()==null){ actualValue= 0; }
            }
            else if(statName.equals("hasattached"))
            {
                actualValue = 1;
                if(performer.getAttachedCharacter()==null){ actualValue= 0; }
            }
            else if(statName.equals("swallowedsomeone"))
            {
                actualValue = 1;
                if(target.getCharacterSwallowed()==null){ actualValue= 0; }
            }
            else if(statName.equals("swallowed"))
            {
                actualValue = 1;
                if(target.swallowedBy==null){ actualValue= 0; }
            }
            else if(statName.startsWith("exp_pack"))
            {
                // The name is cut after 9 characters, "exp_pack" and one separator. Example:
                // "exp_pack_foo" asks for pack "foo"; because the name was lowercased, the pack
                // name is lowercase too.
                String packName = statName.substring(9);
                Log.i("Ability", "checking if expansion pack " + packName + " is loaded");
                if(ScreenManager.getInstance().getLibrary().isExpansionLoaded( packName ))
                {
                    actualValue = 1;
                }
                else{ actualValue = 0; }
            }
            else if(statName.equals("numemptygridinrange"))
            {
                // This range ignores the weapon and SWEEP rules above. AOE uses the raw area and
                // leaves out the performer's own square; every other type uses the plain ability
                // range.
                Boolean includeSelf=true;
                switch(targetingType)
                {
                    case AOE:       aoe = performer.stats.getAbilityAOERaw(this); includeSelf=false; break;
                    default:        aoe = performer.getAbilityRange(this, null); break;
                }

                actualValue = iGridStack.getNumberOfEmptyGridSquares( (int)performer.getGridX(), (int)performer.getGridY(), aoe, 1, includeSelf );
            }
            else if(statName.equals("campfireinrange"))
            {
                Boolean includeSelf=true;
                switch(targetingType)
                {
                    case AOE:       aoe = performer.stats.getAbilityAOERaw(this); includeSelf=false; break;
                    default:        aoe = performer.getAbilityRange(this, null); break;
                }
                actualValue = 0;
                for(int k=0;k<iGridStack.getObjectList().size();k++)
                {
                    ObjectItem tempObject = iGridStack.getObjectList().getObjects().get(k);
                    // A light source is a campfire, brazier or candlestand tile, or any tile whose
                    // name contains "torch" but not "_out". It must lie within range by the
                    // library distance. With doors enabled it must also be in the performer's
                    // room.
                    if((tempObject.getMapTileType( ScreenManager.getInstance().getLibrary() ).equals("campfire") ||
                            tempObject.getMapTileType( ScreenManager.getInstance().getLibrary() ).equals("brazier") ||
                            tempObject.getMapTileType( ScreenManager.getInstance().getLibrary() ).equals("candlestand") ||
                            (tempObject.getMapTileName( ScreenManager.getInstance().getLibrary() ).contains("torch") && !tempObject.getMapTileName( ScreenManager.getInstance().getLibrary() ).contains("_out")))
                            && ScreenManager.getInstance().getLibrary().getDistance(performer.getGridX(), performer.getGridY(), tempObject.gridX, tempObject.gridY)<=aoe )
                    {
                        Boolean sameRoomValidation=true;
                        if(ScreenManager.getInstance().getLibrary().getLoadedWorld().doorsEnabled)
                        {
                            if(iGridStack.getRoomNumber( (int)tempObject.gridX, (int)tempObject.gridY) != iGridStack.getRoomNumber( (int)performer.getGridX(), (int)performer.getGridY()))
                            {
                                sameRoomValidation=false;
                            }
                            else
                            {
                                Log.i("Ability", tempObject.getMapTileType( ScreenManager.getInstance().getLibrary() ) + " at " + tempObject.gridX + ", " + tempObject.gridY );
                            }
                        }
                        else
                        {
                            Log.i("Ability", tempObject.getMapTileType( ScreenManager.getInstance().getLibrary() ) + " at " + tempObject.gridX + ", " + tempObject.gridY );
                        }

                        if(sameRoomValidation){ actualValue=1; }
                    }
                }

                //also check characters for torches!
                for(int k=0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);
                    // Only live enemies are checked for torches, and the room rule applies to them
                    // too. A torch counts as lit when its weapon part has an empty backRotate.
                    if(other.getId()!=performer.getId() && performer.isMyEnemy(other) && !other.stats.isDead()) {
                        int dist = Math.abs((int) other.getGridX() - (int) performer.getGridX()) + Math.abs((int) other.getGridY() - (int) performer.getGridY());
                        Boolean sameRoomValidation = true;
                        if (ScreenManager.getInstance().getLibrary().getLoadedWorld().doorsEnabled) {
                            if (iGridStack.getRoomNumber((int) other.getGridX(), (int) other.getGridY()) != iGridStack.getRoomNumber((int) performer.getGridX(), (int) performer.getGridY())) {
                                sameRoomValidation = false;
                            }
                        }

                        if (sameRoomValidation && dist <= aoe) {
                            Weapon otherWeapon = other.getWeapon("primary_weapon");
                            if (otherWeapon != null && otherWeapon.weaponType == Weapon.weaponTypes.TORCH) {
                                Part part = other.animations.getBody().getWeaponPart("primary_weapon");
                                Boolean lit = part.backRotate.equals("");
                                Log.i("Ability", other.stats.getCharacterName() + " primary part name=" + part.name + " isTorch=" + part.torch + " lit=" + lit);
                                if (lit) {
                                    actualValue = 1;
                                }
                            }

                            otherWeapon = other.getWeapon("secondary_weapon");
                            if (otherWeapon != null && otherWeapon.weaponType == Weapon.weaponTypes.TORCH) {
                                Part part = other.animations.getBody().getWeaponPart("secondary_weapon");
                                Boolean lit = part.backRotate.equals("");
                                Log.i("Ability", other.stats.getCharacterName() + " secondary part name=" + part.name + " isTorch=" + part.torch + " lit=" + lit);
                                if (lit) {
                                    actualValue = 1;
                                }
                            }
                        }
                    }
                }
            }
            else if(statName.equals("numenemyspellcastersinrange"))
            {
                //enemies within range of the performer that are not spellcasters
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);
                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        if(dist <= aoe && !other.stats.isSpellCaster())
                        {
                            actualValue++;
                        }
                    }
                }
                // When exactly one enemy is counted and the performer has only one enemy in total,
                // the count is raised to 10. A threshold such as "numenemiesinrange>2" then still
                // passes when the single remaining enemy is in reach. This same rule follows each
                // of the enemy and ally counts below that use it.
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("maxsummons"))
            {
                float summonBase = 1;
                if(performer.stats.beingType== Monster.monsterTypes.HUMAN){ summonBase=3; }
                if(performer.stats.maxSummons!=-1){ summonBase = performer.stats.maxSummons; }
                actualValue = (int) (getFactorModSummonsLevel(abilityLevel) * summonBase);
            }
            else if(statName.startsWith("numenemiesinrange_"))
            {
                //number of enemies within the range given in the name
                int range = Integer.valueOf(statName.replace("numenemiesinrange_", ""));
                Log.i("Ability", "range is " + range);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        if(dist <= range)
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinrange"))
            {
                //number of enemies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinmeleerange"))
            {
                //number of enemies within melee range of the performer
                int meleeRange = 2;
                Log.i("Ability", "range is " + meleeRange + " (melee)");
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);
                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        if(dist <= meleeRange)
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinrangenotdown"))
            {
                //number of enemies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            if(!other.stats.isDown()){ actualValue++; }
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinrangenotparalyzed"))
            {
                //number of enemies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            if(!other.stats.isParalyzed()){ actualValue++; }
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinrangenotconfused"))
            {
                //number of enemies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            if(!other.stats.isConfused()){ actualValue++; }
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinrangenotblind"))
            {
                //number of enemies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            if(!other.stats.isBlind()){ actualValue++; }
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesbleeding"))
            {
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy(other) && other.inCombat == true && !other.stats.isDead())
                    {
                        if (other.stats.isBleeding()) {
                            actualValue++;
                        }
                    }
                }
            }
            else if(statName.equals("numenemiesinwaterbleeding"))
            {
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy(other) && other.inCombat == true && other.inWater && !other.stats.isDead())
                    {
                        if (other.stats.isBleeding()) {
                            actualValue++;
                        }
                    }
                }
            }
            else if(statName.equals("numenemiesinrangenotstunned"))
            {
                //number of enemies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            if(!other.stats.isStunned()){ actualValue++; }
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinrangedefending"))
            {
                //number of enemies within range of the performer that are not defending
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            if(!other.stats.isDefending()){ actualValue++; }
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiescharmed"))
            {
                int total = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);
                    // Enemies here are any other character in a different group, not those
                    // isMyEnemy reports.
                    if(other.getId() != performer.getId() && !other.groupId.equals(performer.groupId)) {
                        if (other.inCombat == true && !other.stats.isDead()) {
                            if(other.stats.isCharmed()){ total++; }
                        }
                    }
                }
                actualValue = total;
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemies"))
            {
                int total = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);
                    if(other.getId() != performer.getId() && !other.groupId.equals(performer.groupId)) {
                        if (other.inCombat == true && !other.stats.isDead()) {
                            total++;
                        }
                    }
                }
                actualValue = total;
            }
            else if(statName.equals("numberofgroupsummons"))
            {
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    // The performer's own summons are included, since the performer is not
                    // skipped.
                    if(other.groupId.equals(performer.groupId)) {
                        if (other.inCombat == true && !other.stats.isDead()) {
                            actualValue += ScreenManager.getInstance().getCharacterList().getNumberOfSummons(other);
                        }
                    }
                }
            }
            else if(statName.equals("numberofsummons"))
            {
                actualValue = ScreenManager.getInstance().getCharacterList().getNumberOfSummons(performer);
            }
            else if(statName.equals("numalliesinrange"))
            {
                //number of allies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && !other.stats.isDead() && performer.isMyAlly( other ) && other.inCombat==true)
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        Log.i("Ability", "   " + other.stats.getCharacterName() + " is an ally, dist=" + dist);
                        if(dist <= aoe)
                        {
                            actualValue++;
                        }
                    }
                }
            }
            else if(statName.equals("numalliesinrangelowhealth"))
            {
                //number of allies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && !other.stats.isDead() && performer.isMyAlly( other ) && other.inCombat==true)
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        Log.i("Ability", "   " + other.stats.getCharacterName() + " is an ally, dist=" + dist);
                        // Low means under half of full health, on the same fractional scale that
                        // getHealthPercent() is compared with above.
                        if(dist <= aoe && other.stats.getHealthPercent()<0.5f)
                        {
                            actualValue++;
                        }
                    }
                }
                // Same lone-target rule for allies: one matching ally counts as 10 when
                // getAllies() returns only one.
                if(actualValue==1 && iGridStack.getCharacters().getAllies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numalliesinrangelowstamina"))
            {
                //number of allies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && !other.stats.isDead() && performer.isMyAlly( other ) && other.inCombat==true)
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        Log.i("Ability", "   " + other.stats.getCharacterName() + " is an ally, dist=" + dist);
                        if(dist <= aoe && other.stats.getStaminaPercent()<0.5f)
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getAllies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numalliesinrangelowhealthorstamina"))
            {
                //number of allies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && !other.stats.isDead() && performer.isMyAlly( other ) && other.inCombat==true)
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        Log.i("Ability", "   " + other.stats.getCharacterName() + " is an ally, dist=" + dist);
                        if(dist <= aoe && (other.stats.getHealthPercent()<0.5f || other.stats.getStaminaPercent()<0.5f))
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getAllies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numalliesinrangenotincapacitated"))
            {
                //number of allies within range of the performer
                if(aoe==0)
                {
                    // When the ability gives no range, the range becomes the larger of the
                    // target's sight and hearing distance. Example: sight 6 and hear 8 give 8.
                    aoe=target.stats.sightDistance;
                    if(target.stats.hearDistance>aoe)
                    {
                        aoe = target.stats.hearDistance;
                    }
                }
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && !other.stats.isDead() && performer.isMyAlly( other ) && other.inCombat==true)
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        Log.i("Ability", "   " + other.stats.getCharacterName() + " is an ally, dist=" + dist);
                        if(dist <= aoe && other.stats.canMeleeAttack())
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getAllies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numallies"))
            {
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    // Unlike most ally counts, this one has no range and no lone-ally rule.
                    if (other.getId() != performer.getId() && other.inCombat==true && !other.stats.isDead() && performer.isMyAlly( other ))
                    {
                        actualValue++;
                    }
                }
            }
            else if(statName.equals("1"))
            {
                actualValue = 1;
            }

            // Conditions are joined by AND: the first one that fails returns false, and the rest
            // are not looked at. An operator that matches none of the six makes the comparison
            // pass.
            if(operator.equals("="))
            {
                Log.i("Ability", "condition: is " + statName + " (" + actualValue + ")=" + val + " (" + value + ")? " + (actualValue==value));
                if(actualValue!=value){ return false; }
            }
            else if(operator.equals(">"))
            {
                Log.i("Ability", "condition: is " + statName + " (" + actualValue + ")>" + val + " (" + value + ")? " + (actualValue>value));
                if(actualValue<=value){ return false; }
            }
            else if(operator.equals("<"))
            {
                Log.i("Ability", "condition: is " + statName + " (" + actualValue + ")<" + val + " (" + value + ")? " + (actualValue<value));
                if(actualValue>=value){ return false; }
            }
            else if(operator.equals("!"))
            {
                Log.i("Ability", "condition: is " + statName + " (" + actualValue + ")!=" + val + " (" + value + ")? " + (actualValue!=value));
                if(actualValue==value){ return false; }
            }
            else if(operator.equals(">="))
            {
                Log.i("Ability", "condition: is " + statName + " (" + actualValue + ")>=" + val + " (" + value + ")? " + (actualValue>=value));
                if(actualValue<value){ return false; }
            }
            else if(operator.equals("<="))
            {
                Log.i("Ability", "condition: is " + statName + " (" + actualValue + ")<=" + val + " (" + value + ")? " + (actualValue<=value));
                if(actualValue>value){ return false; }
            }

            // The position kept here is where the next condition starts from if it has no sign of
            // its own.
            opPos = operatorBang;
        }

        // Ground limits use their own prefix: "[S]" at the very start of the whole string checks
        // the performer's cell; otherwise the original target's cell is checked. With no target
        // the ground check is skipped.
        if(!limitGround.equals("")) {

            if(limitGround.startsWith("[S]")){ target=performer; }
            else { target=originalTarget; }
            if(target!=null){
                Boolean validated = false;
                String groundType = iGridStack.getGroundTileType( (int)target.getGridX(), (int)target.getGridY());
                String surfaceType = iGridStack.getSurfaceTileType( (int)target.getGridX(), (int)target.getGridY());
                String[] groundConditions = limitGround.split(";");
                String groundConditionVal = "";
                // The ";" entries are joined by OR, so one match is enough. An entry matches when
                // the ground type contains it as text.
                for(int i=0;i<groundConditions.length;i++) {
                    groundConditionVal = groundConditions[i];
                    groundConditionVal = groundConditionVal.replace("[S]","");
                    if (groundType.contains(groundConditionVal)) {
                        validated = true;
                    }
                    // When the ground type is exactly "shallowwater", water that is not deep
                    // passes whatever the entry says.
                    if (groundType.equals("shallowwater")) {
                        if (iGridStack.isCellWater((int) target.getGridX(), (int) target.getGridY()) && !iGridStack.isCellDeepWater((int) target.getGridX(), (int) target.getGridY())) {
                            validated = true;
                        }
                    }
                    else if (groundConditionVal.equals("rock"))
                    {
                        if (surfaceType.equals("rock")) { validated = true; }
                        if (surfaceType.equals("medium rock")) { validated = true; }
                        if (surfaceType.equals("small rock")) { validated = true; }
                    }
                }
                if(validated)
                {
                    Log.i("Ability", "ground type of '" + groundType + "' contains '" + limitGround + "'");
                }
                else
                {
                    Log.i("Ability", "ground type of '" + groundType + "' doesn't contain '" + limitGround + "'");
                    return false;
                }
            }
        }

        return true;
    }
}
