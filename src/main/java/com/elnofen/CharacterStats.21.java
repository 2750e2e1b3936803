package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;
import java.util.Collections;

public class CharacterStats implements KryoSerializable {
    public enum classTypes {
        FIGHTER, PALADIN, MAGE, CLERIC, RANGER, ROGUE, DRUID, ALCHEMIST, MONSTER, OTHER, UNSPECIFIED, NONE
    }
    public classTypes classType = classTypes.MONSTER;

    public int level;

    public int experience;

    public Monster.monsterTypes beingType;
    public enum raceTypes {
        NONE, HUMAN, DWARF, HALF_GOBLIN, COMMON_ELF, DARK_ELF, GOLDEN_ELF
    }
    public raceTypes race;

    public int strength;
    public int constitution;
    public int intelligence;
    public int dexterity;
    public int charisma;
    public int fortitude;

    public float maxStamina;
    public float limitStamina;
    public float stamina;
    public float staminaPct;

    public float maxHealth;
    public float limitHealth;
    public float health;
    public float healthPct;
    public float limitHealthPct;

    public float maxCarryWeight;
    public float carryWeight;

    public float carryWeightRatio;
    // as a percent of max. 10.0f would mean an additional 1000% or 11 times carry

    public float carryWeightMod;

    // modify health and stamina %s by these figures
    public float staminaLimiter;
    public float healthLimiter;

    public int spellRangeMod;
    public int spellAOEMod;
    public int holyRangeMod;
    public int holyAOEMod;
    public int flaskRangeMod;
    public int flaskAOEMod;
    public int psychicRangeMod;
    public int psychicAOEMod;

    public int rangeMod;

    ArrayList <AbilityPointer> abilityIds;

    private String characterName;

    /**
     * Sorts the stored list in place and returns it, so callers see and change the character's own
     * list.
     */
    public ArrayList<AbilityPointer> getAbilities() {
        Collections.sort(abilityIds,AbilityPointer.NameComparator);
        return abilityIds;
    }

    /**
     * Each held id is looked up in the library and its fields are read directly. addAbility only
     * stores ids the library resolves.
     */
    public ArrayList<AbilityPointer> getDisplayedAbilities() {
        ArrayList<AbilityPointer> displayedAbilities = new ArrayList<AbilityPointer>();
        for (AbilityPointer abilityPointer:abilityIds) {
            Ability ability = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityPointer.getId());
            if (!ability.hidden) {
                displayedAbilities.add(abilityPointer);
            }
        }
        return displayedAbilities;
    }

    public ArrayList<AbilityPointer> getSupportAbilities() {
        ArrayList<AbilityPointer> supportAbilities = new ArrayList<AbilityPointer>();
        for (AbilityPointer abilityPointer:abilityIds) {
            Ability ability = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityPointer.getId());
            if (ability.support) {
                supportAbilities.add(abilityPointer);
            }
        }
        return supportAbilities;
    }

    public ArrayList<AbilityPointer> getSupportOrDefenseAbilities() {
        ArrayList<AbilityPointer> supportAbilities = new ArrayList<AbilityPointer>();
        for (AbilityPointer abilityPointer:abilityIds) {
            Ability ability = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityPointer.getId());
            if (ability.support||ability.defense) {
                supportAbilities.add(abilityPointer);
            }
        }
        return supportAbilities;
    }

    public ArrayList<AbilityPointer> getAbilityList() {
        return abilityIds;
    }

    public void clearAbilityList() {
        abilityIds.clear();
    }

    /**
     * The merged list holds the same AbilityPointer objects as abilityIds, so raising a factor
     * here also changes this character's own entries, even if the result is never stored.
     */
    public ArrayList<AbilityPointer> mergeAbilityList(ArrayList <AbilityPointer> incomingList) {
        Log.i("CharacterStats","mergeAbilityList()");
        ArrayList <AbilityPointer> mergedList = new ArrayList <AbilityPointer>();
        for (AbilityPointer ownedAbility:abilityIds) {
            mergedList.add(ownedAbility);
        }
        for (AbilityPointer abilityToGain: incomingList) {
            Log.i("CharacterStats","merging in "+abilityToGain.getAbility().name+" factor="+abilityToGain.getFactor());
            if (hasAbility(abilityToGain.getId())) {
                int currentLevel = getAbilityFactor(abilityToGain.getId());
                Log.i("CharacterStats","  already have it at factor "+currentLevel);
                if (currentLevel < abilityToGain.getFactor()) {
                    // existing knowledge is of lower level. Update to this higher level
                    for (AbilityPointer existingAbility:mergedList) {
                        if (existingAbility.getId().equals(abilityToGain.getId())) {
                            Log.i("CharacterStats","  updating existing one from "+existingAbility.getFactor()+" to "+abilityToGain.getFactor());
                            existingAbility.setFactor(abilityToGain.getFactor());
                        }
                    }
                }

            } else {
                Log.i("CharacterStats","  don't have it --- adding");
                mergedList.add(abilityToGain);
            }
        }

        // now remove abilities that are upgraded by another ability in the list
        for (int i=0; i<mergedList.size(); i++) {
            AbilityPointer possibleUpgrade = mergedList.get(i);
            if (possibleUpgrade!=null) {
                if (!possibleUpgrade.getAbility().upgrades.equals("")) {
                    Log.i("CharacterStats",possibleUpgrade.getAbility().name+" upgrades "+possibleUpgrade.getAbility().upgrades);
                    for (int j=0; j<mergedList.size(); j++) {
                        AbilityPointer potentiallyBeingUpgraded = mergedList.get(j);
                        if (potentiallyBeingUpgraded!=null) {
                            if (potentiallyBeingUpgraded.getAbility().UID.equals(possibleUpgrade.getAbility().upgrades)) {
                                Log.i("CharacterStats","  removing "+potentiallyBeingUpgraded.getAbility().name);
                                mergedList.remove(potentiallyBeingUpgraded);
                            }
                        }
                    }
                }
            }
        }


        return mergedList;
    }

    public void addDefaultAbilities() {
        addAbility("B0072",0);
        addAbility("B0081",0);
        addAbility("B0129",0);

        if (classType == classTypes.ALCHEMIST) {
            addAbility("B0097", 0);
            addAbility("B0098", 0);
            addAbility("B0099", 0);
        }

        // golden elves get a racial ability
        if (race == raceTypes.GOLDEN_ELF) {
            addAbility("B0110", 0);
        }

        // dark elves get a racial ability
        if (race == raceTypes.DARK_ELF) {
            addAbility("B0111", 0);
        }
    }

    public AbilityPointer getAbility(String abilityId) {
        for (AbilityPointer ap:abilityIds) {
            if (ap.getId().equals(abilityId)) {
                return ap;
            }
        }
        return null;
    }

    public int getAbilityFactor(String abilityId) {
        AbilityPointer ap = getAbility(abilityId);
        if (ap!=null) {
            return ap.getFactor();
        } else {
            return 0;
        }
    }

    public String getAbilityFactorString(String abilityId) {
        int factor = getAbilityFactor(abilityId);

        // The numeral is one above the factor. Factor 0, or an ability not held, gives an empty
        // suffix.
        if (factor==3) {
            return " IV";
        } else if (factor==2) {
            return " III";
        } else if (factor==1) {
            return " II";
        } else {
            return "";
        }
    }


    public Boolean addAbility(String abilityId, int targetingMethod) {
        return addAbility(abilityId,targetingMethod,false);
    }

    public Boolean addAbility(String abilityId, int targetingMethod,Boolean verbose) {
        Ability newAbility = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId);

        if (newAbility == null) {
            Log.i("CharacterStats","can't add ability "+abilityId+" to "+characterName+". Doesn't exist.");
            return false;
        }

        String message = "adding ability "+newAbility.name+" (factor "+targetingMethod+") to "+characterName+"...";

        // Class and race limits apply only to HUMAN beings. Other being types may take any
        // ability.
        if (!newAbility.classLimit.equals("") && beingType == Monster.monsterTypes.HUMAN) {
            // check the ability's class against this character
            String classCode = classType.toString().substring(0,1);

            // rogues are designated by "T"
            if (classType == classTypes.ROGUE) {
                classCode = "T";
            }
            if (!newAbility.classLimit.contains(classCode)) {
                Log.i("CharacterStats",message+"not allowed for class.");
                return false;
            }
        }

        // Unlike the class check, the race limit must equal the designator exactly, not just
        // contain it.
        if (!newAbility.raceLimit.equals("") && beingType == Monster.monsterTypes.HUMAN && !getRaceDesignator().equals(newAbility.raceLimit)) {
            return false;
        }

        // Re-adding an id replaces the old pointer, so each id appears at most once and the new
        // factor wins.
        if (hasAbility(abilityId)) {
            // remove the old ability.
            removeAbility(abilityId);
        }

        newAbility.setTargetingType(targetingMethod);
        // The targeting method is passed as the pointer's factor, which getAbilityFactor reads
        // back later.
        abilityIds.add(new AbilityPointer(abilityId, verbose, targetingMethod));
        Log.i("CharacterStats",message);
        return true;
    }

    public int getAbilityAOERaw(Ability ability) {
        if (ability == null) {
            return 0;
        } else  if (ability.areaOfEffect==0) {
            return 0;
        }else {
            float aoe = ability.areaOfEffect;

            // A negative area is a fixed size: it takes no stat bonus, but blindness still halves
            // it.
            if (aoe>0) {
                // modify by stat
                if (ability.flask) {
                    aoe = aoe + flaskAOEMod;
                    if (dexterity > 8) {
                        aoe = aoe + (int) ((dexterity - 8) * 0.25f);
                    }
                } else if (ability.magic) {
                    aoe = aoe + spellAOEMod;
                    if (fortitude > 8) {
                        aoe = aoe + (int) ((fortitude - 8) * 0.25f);
                    }
                } else if (ability.holy) {
                    aoe = aoe + holyAOEMod;
                    if (charisma > 8) {
                        aoe = aoe + (int) ((charisma - 8) * 0.25f);
                    }
                } else if (ability.psychic) {
                    aoe = aoe + psychicAOEMod;
                    if (constitution > 8) {
                        aoe = aoe + (int) ((constitution - 8) * 0.25f);
                    }
                }
            } else {
                aoe = Math.abs(aoe);
            }

            // Example: area 2, flaskAOEMod 1 and dexterity 14 give 2 + 1 + 1 = 4, or 2 when blind.
            if (isBlind()) {
                aoe = aoe * 0.5f;

            }
            if (aoe<0) aoe = 0;

            return (int) aoe;
        }
    }

    public int getAbilityRange(Ability ability,Weapon weaponUsed, Boolean inherent) {
        if (ability==null) {
            return 0;
        } else if (ability.baseRange==-2 || (ability.baseRange==0 && inherent)) {
            // this puppy depends on the weapon being used. note that weapon may be null if none
            if (!ability.melee && ability.areaOfEffect > 0) {
                return 1;
            } else {
                if (weaponUsed != null) {
                    float range = weaponUsed.getRange();
                    if (weaponUsed.isRangedWeapon()) {
                        range = range + rangeMod;
                    }
                    if (isBlind()) {
                        range = range - 2;
                    }
                    if (range<0) {
                        range = 0;
                    }
                    return (int) range;
                } else {
                    // we used our fists.
                    return 0;
                }
            }
        } else if (ability.baseRange==-1) {
            if (ability.areaOfEffect != 0) {
                return (int) 0.0f;
            } else {
                return (int) 1.0f;
            }
        } else {
            float range = ability.baseRange;

            // Melee abilities keep their base range and ignore the blindness penalty.
            if (ability.melee) {
                // we don't modify range by stats for melee abilities
            } else {
                // modify by stat
                if (ability.magic) {
                    if (constitution >= 8) {
                        // advantage kicks in at 8
                        range = range + (constitution - 8) * 0.34f;
                    }
                    // now add the spell range modifier
                    range = range + spellRangeMod;
                }
                if (ability.holy) {
                    if (charisma >= 8) {
                        range = range + (charisma - 8) * 0.34f;
                    }
                    range = range + holyRangeMod;
                }
                if (ability.psychic) {
                    if (intelligence >= 8) {
                        range = range + (intelligence - 8) * 0.34f;
                    }
                    range = range + psychicRangeMod;
                }
                if (ability.flask) {
                    if (strength >= 8) {
                        range = range + (strength - 8) * 0.34f;
                    }
                    range = range + flaskRangeMod;
                }
                if (isBlind()) {
                    range = range - 2;
                }
            }


            if (range<0) {
                range = 0;
            }
            return (int) range;
        }
    }


    public void addExperience(int XP) {
        // From level 4 on, experience is dropped unless the game settings report registration.
        if (level>=4 && !ScreenManager.getInstance().getGameSettings().isRegistered()) {
            // no more xp from level 4 on in unregistered version
            return;
        } else {
            this.experience = this.experience + XP;
        }
    }

    /**
     * carryWeightMod is a fraction of the base: max 100 with mod 0.5 gives 150. The result is
     * clamped to 0..500.
     */
    public float getMaxCarryWeight() {
        float cw = maxCarryWeight;

        if (carryWeightMod!=0) {
            // adds in the additional percent
            cw = cw + (carryWeightMod*maxCarryWeight);
        }
        // never drops below 0 ... will never go up beyond 500
        cw = MathUtils.clamp(cw, 0,500);

        return cw;
    }

    public float getCarryWeightRatio() {
        return carryWeightRatio;
    }

    /**
     * Divides by the modified maximum, so 75 carried against 150 gives 0.5. A ratio of 1.0 means
     * full capacity.
     */
    public void setCarryWeightRatio() {
        if (maxCarryWeight!=0) {
            carryWeightRatio = carryWeight / getMaxCarryWeight();

        } else {
            carryWeightRatio = 0;
        }
    }

    /**
     * A limiter stretches the pool past its maximum: maxHealth 40 with healthLimiter 0.25 gives 50
     * health, with healthPct clamped to 1.0. A limiter of -0.25 gives 30 and 0.75.
     */
    public void resetHealthStamina() {
        stamina = maxStamina * (1 + staminaLimiter);
        limitStamina = stamina;
        staminaPct = 0.0f;
        if (maxStamina != 0) {
            staminaPct = MathUtils.clamp((stamina / maxStamina), 0.0f, 1.0f);
        }

        health = maxHealth * (1 + healthLimiter);
        limitHealth = health;
        healthPct = 0.0f;
        // When maxHealth is 0, limitHealthPct keeps its previous value.
        if (maxHealth != 0) {
            healthPct = MathUtils.clamp((health / maxHealth), 0.0f, 1.0f);
            limitHealthPct = MathUtils.clamp((limitHealth / maxHealth), 0.0f, 1.0f);

        }
    }

    /**
     * limitHealth is the ceiling set by resetHealthStamina. This is how far health sits below it.
     */
    public float getHealthCanRestore() {
        return limitHealth-health;
    }

    public float getStaminaCanRestore() {
        return limitStamina-stamina;
    }
}
