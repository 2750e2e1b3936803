package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;
import java.util.Iterator;

public class CharacterStats implements KryoSerializable {

    public enum raceTypes{NONE,HUMAN,DWARF,HALF_GOBLIN,COMMON_ELF,DARK_ELF,GOLDEN_ELF;}
    public enum classTypes{FIGHTER, PALADIN, MAGE, CLERIC, RANGER, ROGUE, DRUID, ALCHEMIST, MONSTER, OTHER, UNSPECIFIED, NONE;}
    ArrayList<String> skillIds = new ArrayList<>();
    public raceTypes race;
    /**
     * New stats default to MONSTER until a class is assigned.
     */
    public classTypes classType = classTypes.MONSTER;
    public int oneHandedSwordLevel;
    public int twoHandedSwordLevel;
    public int oneHandedAxeLevel;
    public int twoHandedAxeLevel;
    public int oneHandedHammerLevel;
    public int twoHandedHammerLevel;
    public int maceLevel;
    public int clubLevel;
    public int daggerLevel;
    public int spearLevel;
    public int polearmLevel;
    public int staffLevel;
    public int wandLevel;
    public int bowLevel;
    public int crossbowLevel;
    public int slingshotLevel;
    ArrayList<AbilityPointer> abilityIds;

    /**
     * These boxed flags stay null until addSkill or removeSkill rebuilds them from the skill list.
     */
    private Boolean injured;
        private Boolean diseased;
        private Boolean cursed;
        private float muffling;
    private String characterName;

    /**
     * Builds a ';'-separated list of weapon types the class has affinity for, then picks the one
     * with the highest skill level, breaking ties randomly. ranged selects the bow branch. An
     * unblocked off hand admits two-handed and bow-type options. One-handed options are listed
     * only when twoHandedOK is false.
     */
    public Weapon.weaponTypes getPreferredWeaponType(Boolean offHandBlocked, Boolean ranged, Boolean twoHandedOK){

        Weapon.weaponTypes wt = Weapon.weaponTypes.NOTHING;
        Boolean bladeAversion = bladeAversion();

        String annotatedWeapons;
        if (ranged) { // ************************ BOW-TYPE WEAPONS ************************
            String result = "";

            if (!offHandBlocked) {
                if(affinity(Weapon.weaponTypes.SLINGSHOT)) {
                    result += Weapon.weaponTypes.SLINGSHOT.toString();
                }
                if(affinity(Weapon.weaponTypes.BOW)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.BOW.toString();
                }
                if(affinity(Weapon.weaponTypes.CROSSBOW)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.CROSSBOW.toString();
                }
                if(affinity(Weapon.weaponTypes.STAFF)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.STAFF.toString();
                }
            }
            // ************************ ONE-HANDED WEAPONS ************************
            if (!twoHandedOK) {
                if(affinity(Weapon.weaponTypes.WAND)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.WAND.toString();
                }
                if(affinity(Weapon.weaponTypes.DAGGER)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.DAGGER.toString();
                }
            }
            annotatedWeapons = result;

        } else { // ************************ SWORD-TYPE WEAPONS ************************

            String result = "";

            //one-handed weapons
            if (!twoHandedOK) {

                if(affinity(Weapon.weaponTypes.CLUB)) {
                    result += Weapon.weaponTypes.CLUB.toString();
                }
                if(affinity(Weapon.weaponTypes.MACE)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.MACE.toString();
                }
                if(affinity(Weapon.weaponTypes.ONE_HANDED_HAMMER)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.ONE_HANDED_HAMMER.toString();
                }
                // Clerics skip edged one-handed weapons in melee. In the ranged branch a dagger is
                // still offered to them.
                if (!bladeAversion) { //is blade averse?
                    if(affinity(Weapon.weaponTypes.ONE_HANDED_AXE)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.ONE_HANDED_AXE.toString();
                    }
                    if(affinity(Weapon.weaponTypes.ONE_HANDED_SWORD)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.ONE_HANDED_SWORD.toString();
                    }
                    if(affinity(Weapon.weaponTypes.DAGGER)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.DAGGER.toString();
                    }
                }

            }

            if (!offHandBlocked) { //two-handed weapons
                if(affinity(Weapon.weaponTypes.TWO_HANDED_HAMMER)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.TWO_HANDED_HAMMER.toString();
                }
                if(affinity(Weapon.weaponTypes.TWO_HANDED_MACE)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.TWO_HANDED_MACE.toString();
                }
                // The same blade rule drops spears, polearms and edged two-handed weapons.
                if (!bladeAversion) { //is blade averse?
                    if(affinity(Weapon.weaponTypes.SPEAR)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.SPEAR.toString();
                    }
                    if(affinity(Weapon.weaponTypes.POLEARM)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.POLEARM.toString();
                    }
                    if(affinity(Weapon.weaponTypes.TWO_HANDED_AXE)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.TWO_HANDED_AXE.toString();
                    }
                    if(affinity(Weapon.weaponTypes.TWO_HANDED_SWORD)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.TWO_HANDED_SWORD.toString();
                    }
                }
            }

            annotatedWeapons = result;

        }
        Log.i("CharacterStats", "allowedWeapons=" + annotatedWeapons);

        // Scan rule: w is level + 1, and the w > 1 gate means only weapons with level 1 or more
        // compete. A higher w replaces the current pick. An equal w replaces it only when roll <
        // 50. MathUtils.random(100) returns 0..100 inclusive, so that is 50 of 101 outcomes.
        // Because later blocks get the last say on ties, scan order biases the result. Example:
        // bow and crossbow both at level 3 give w = 4 each; the bow is taken first, and the
        // crossbow replaces it about half the time.
        boolean foundOne = false;
        int w = 0;
        Boolean hit = false;

        int bestFound = 0;

        //find slingshot
        w = slingshotLevel+1;
        // bestFound is still 0 here, so a slingshot that passes the gate is always taken as the
        // first pick.
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.SLINGSHOT.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>0)
                hit = true;
            else if(w==0) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.SLINGSHOT;
                bestFound = w;
                foundOne = true;
            }
        }

        //find bow
        w = bowLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.BOW.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.BOW;
                bestFound = w;
                foundOne = true;
            }
        }

        //find crossbow
        w = crossbowLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.CROSSBOW.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.CROSSBOW;
                bestFound = w;
                foundOne = true;
            }
        }

        //find staff
        w = staffLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.STAFF.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.STAFF;
                bestFound = w;
                foundOne = true;
            }
        }

        //find club
        w = clubLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.CLUB.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.CLUB;
                bestFound = w;
                foundOne = true;
            }
        }

        //find mace
        w = maceLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.MACE.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.MACE;
                bestFound = w;
                foundOne = true;
            }
        }

        //find dagger
        w = daggerLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.DAGGER.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.DAGGER;
                bestFound = w;
                foundOne = true;
            }
        }

        //find spear
        w = spearLevel+1;
        if(twoHandedOK)
            w = (int)((float)w+.5f);
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.SPEAR.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.SPEAR;
                bestFound = w;
                foundOne = true;
            }
        }

        //find wand
        w = wandLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.WAND.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.WAND;
                bestFound = w;
                foundOne = true;
            }
        }

        //find polearm
        w = polearmLevel+1;
        if(twoHandedOK)
            w = (int)((float)w+.5f);
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.POLEARM.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.POLEARM;
                bestFound = w;
                foundOne = true;
            }
        }


        //find one-handed hammer
        w = oneHandedHammerLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.ONE_HANDED_HAMMER.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.ONE_HANDED_HAMMER;
                bestFound = w;
                foundOne = true;
            }
        }

        //find one-handed sword
        w = oneHandedSwordLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.ONE_HANDED_SWORD.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.ONE_HANDED_SWORD;
                bestFound = w;
                foundOne = true;
            }
        }

        //find one-handed axe
        w = oneHandedAxeLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.ONE_HANDED_AXE.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.ONE_HANDED_AXE;
                bestFound = w;
                foundOne = true;
            }
        }


        //find two-handed hammer
        w = twoHandedHammerLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.TWO_HANDED_HAMMER.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.TWO_HANDED_HAMMER;
                bestFound = w;
                foundOne = true;
            }
        }

        //find two-handed sword
        w = twoHandedSwordLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.TWO_HANDED_SWORD.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.TWO_HANDED_SWORD;
                bestFound = w;
                foundOne = true;
            }
        }

        //find two-handed axe
        w = twoHandedAxeLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.TWO_HANDED_AXE.toString())) {
            hit = false;
            int roll = (int) MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.TWO_HANDED_AXE;
                bestFound = w;
                foundOne = true;
            }
        }

        // Fallback when no listed weapon has level 1 or more. Pick uniformly among all allowed
        // names, e.g. three names give random(2), an index from 0 to 2 inclusive. An empty list
        // leaves wt as NOTHING; the guard matters because "".split(";") still yields one empty
        // element.
        if(!foundOne){
            String[] weapNames = annotatedWeapons.split(";");
            if(!annotatedWeapons.equals("")){
                int roll = (int) MathUtils.random(weapNames.length-1);
                Log.i("CharacterStats", "selecting " + weapNames[roll]);
                // The list was built from toString() of the enum constants, and valueOf reads it
                // back only while those strings match the constant names.
                wt=  Weapon.weaponTypes.valueOf(weapNames[roll]);
            }
        }

        return wt;
    }

    /**
     * Membership test on the ';'-separated list is delegated to the shared library.
     */
    private Boolean inList(String list, String s){
        return ScreenManager.getInstance().getLibrary().inList(list, s);
    }

    /**
     * Only clerics are blade-averse.
     */
    public Boolean bladeAversion(){
        Boolean result = false;

        if(classType == classTypes.CLERIC)
            result = true;

        return result;
    }

    public Boolean affinity(Weapon.weaponTypes wt){
        Boolean result = false;

        // cases are ordinals of Weapon.weaponTypes
        switch(wt.ordinal()){
            case 5:
                if(classType == classTypes.ROGUE)
                    result = true;
                else if(classType == classTypes.DRUID)
                    result = true;
                else if(classType == classTypes.MAGE)
                    result = true;
                break;
            case 10:
                if(classType == classTypes.FIGHTER)
                    result = true;
                else if(classType == classTypes.CLERIC)
                    result = true;
                break;
            case 9:
                if(classType == classTypes.FIGHTER)
                    result = true;
                else if(classType == classTypes.CLERIC)
                    result = true;
                else if(classType == classTypes.DRUID)
                    result = true;
                else if(classType == classTypes.ALCHEMIST)
                    result = true;
                break;
            case 2:
                if(classType == classTypes.FIGHTER)
                    result = true;
                break;
            case 1:
                if(classType == classTypes.FIGHTER)
                    result = true;
                else if(classType == classTypes.PALADIN)
                    result = true;
                break;
            case 4:
                if(classType == classTypes.FIGHTER)
                    result = true;
                else if(classType == classTypes.RANGER)
                    result = true;
                break;
            case 3:
                if(classType == classTypes.FIGHTER)
                    result = true;
                else if(classType == classTypes.ROGUE)
                    result = true;
                else if(classType == classTypes.RANGER)
                    result = true;
                break;
            case 14:
                if(classType == classTypes.CLERIC)
                    result = true;
                else if(classType == classTypes.ROGUE)
                    result = true;
                break;
            case 17:
                if(classType == classTypes.ALCHEMIST)
                    result = true;
                break;
            case 11:
                if(classType == classTypes.PALADIN)
                    result = true;
                break;
            case 15:
                if(classType == classTypes.MAGE)
                    result = true;
                else if(classType == classTypes.DRUID)
                    result = true;
                break;
            case 12:
                if(classType == classTypes.RANGER)
                    result = true;
                else if(classType == classTypes.FIGHTER)
                    result = true;
                else if(classType == classTypes.PALADIN)
                    result = true;
                break;
            case 6:
                if(classType == classTypes.CLERIC)
                    result = true;
                else if(classType == classTypes.PALADIN)
                    result = true;
                else if(classType == classTypes.ALCHEMIST)
                    result = true;
                break;
            case 8:
                if(classType == classTypes.CLERIC)
                    result = true;
                else if(classType == classTypes.ROGUE)
                    result = true;
                else if(classType == classTypes.DRUID)
                    result = true;
                else if(classType == classTypes.ALCHEMIST)
                    result = true;
                break;
            case 13:
                if(classType == classTypes.RANGER)
                    result = true;
                else if(classType == classTypes.ROGUE)
                    result = true;
                break;
            case 16:
                if(classType == classTypes.MAGE)
                    result = true;
                break;
            default:
                break;
        }

        return result;
    }

    public String getClassDesignator(){
        String classDesignator;
        if(classType == CharacterStats.classTypes.ROGUE){
            classDesignator = "T";
        } else {
            // Single letter of the class name; ROGUE uses "T" so it does not collide with RANGER.
            classDesignator = classType.toString().substring(0, 1).toUpperCase();
        }

        return classDesignator;
    }

    public String getRaceLabel(){
        // Turns underscores into hyphens, e.g. HALF_GOBLIN becomes "HALF-GOBLIN". race must be
        // non-null here; getRaceDesignator is the null-tolerant call.
        return race.toString().replace("_", "-");
    }

    public String getRaceDesignator(){
        String raceDesignator = "";

        if(race==null)
            return "";

        // NONE falls through and returns "", the same as a null race.
        if(race == raceTypes.HUMAN)
            raceDesignator="HU";
        else if(race == raceTypes.DWARF)
            raceDesignator="DW";
        else if(race == raceTypes.HALF_GOBLIN)
            raceDesignator="HG";
        else if(race == raceTypes.DARK_ELF)
            raceDesignator="DE";
        else if(race == raceTypes.COMMON_ELF)
            raceDesignator="CE";
        else if(race == raceTypes.GOLDEN_ELF)
            raceDesignator="GE";

        return raceDesignator;
    }

    /**
     * A null race or NONE gives 0 here and in the other race modifier getters.
     */
    public int getRaceStrengthModifier() {
        int result = 0;

        if(race==raceTypes.DWARF)
            result = 1;
        else if(race==raceTypes.COMMON_ELF)
            result = -1;

        return result;
    }

    public int getRaceIntelligenceModifier() {
        int result = 0;

        if(race==raceTypes.HALF_GOBLIN)
            result = -1;

        return result;
    }

    public int getRaceConstitutionModifier() {
        int result = 0;
        if(race==raceTypes.DWARF)
            result = 1;

        return result;
    }

    public int getRaceDexterityModifier() {
        int result = 0;
        if (race==raceTypes.COMMON_ELF)
            result = 1;

        return result;
    }

    public int getRaceCharismaModifier() {
        int result = 0;
        if (race==raceTypes.HALF_GOBLIN)
            result = -1;

        return result;
    }

    public int getRaceFortitudeModifier() {
        int result = 0;
        if (race==raceTypes.DARK_ELF)
            result = -2;

        return result;
    }


    /**
     * Dwarves cannot be mage, druid or paladin, and all elves cannot be paladin. Humans,
     * half-goblins, NONE and null race accept every class.
     */
    public Boolean canBeClass(classTypes type) {
        Boolean result = true;

        if(race == raceTypes.DWARF){

            if(type == classTypes.MAGE || type==classTypes.DRUID)
                return false;

            if(type == classTypes.PALADIN)
                return false;
        } else if(race == raceTypes.COMMON_ELF){
            if(type == classTypes.PALADIN)
                return false;
        } else if(race == raceTypes.DARK_ELF){
            if(type == classTypes.PALADIN)
                return false;
        } else if(race == raceTypes.GOLDEN_ELF){
            if(type == classTypes.PALADIN)
                return false;
        }

        return result;
    }

    /**
     * MONSTER, OTHER, UNSPECIFIED and NONE have no case and return activities.NONE.
     */
    public activities getPreferedActivity(){
        activities act = activities.NONE;

        switch(classType){
            case MAGE:
                act = activities.BOOKS;
                break;
            case RANGER:
                act = activities.HUNTING;
                break;
            case CLERIC:
                act = activities.MONASTERY;
                break;
            case PALADIN:
                act = activities.CHURCH;
                break;
            case FIGHTER:
                act = activities.ARMORY;
                break;
            case DRUID:
                act = activities.STONES;
                break;
            case ROGUE:
                act = activities.GAMBLING;
                break;
            case ALCHEMIST:
                act = activities.LAB;
                break;
        }

        return act;
    }

    public Boolean addSkill(Library lib, String id, Boolean roll){

        Boolean result = true;
        Skill skill = lib.getSkillFromLibrary(id);

        if(skill==null){
            Log.i("CharacterStats", "can't add skill " + id + " to " + characterName + ". Doesn't exist.");
            return false;
        }


        String debugText = "adding skill " + skill.name + " to " + characterName + "...";

        //can have skill again
        if(countSkillInstances(id)>skill.reUseMax) {
            Log.i("CharacterStats", debugText + "exceeded limit.");
            return false;
        }

        // A classLimit made only of 'X' characters, or empty, means no class restriction.
        // Otherwise it must contain the class's one-letter code.
        if(!skill.classLimit.replace("X","").equals("")){
            String className = classType.toString().substring(0, 1);
            // ROGUE uses "T" because ROGUE and RANGER share the first letter "R". This must match
            // getClassDesignator, or skills tagged for rogues become unobtainable.
            if(classType == classTypes.ROGUE)
                className = "T";

            if(!skill.classLimit.contains(className)){
                Log.i("CharacterStats", debugText + "not allowed for class.");
                return false;
            }
        }

        //has prerequisite?
        if(!skill.requiresId.equals("")){
            // requiresId lists prerequisite ids separated by ';'. All of them must already be
            // held.
            String[] prereq = skill.requiresId.split(";");
            for(int p=0;p<prereq.length;p++){
                if(!hasSkill(prereq[p])) {
                    Log.i("CharacterStats", debugText + "missing prerequisite(s).");
                    return false;
                }
            }
        }

        // Attributes are applied and the id recorded before base stats are recalculated with the
        // roll flag.
        skill.applySkillAttributes(this,1f);

        skillIds.add(id);

        calculateBaseStats(roll);

        Log.i("CharacterStats", debugText);

        //recalculate special(s)
        injured = false;
        diseased = false;
        cursed = false;
        muffling = 0;
        for(String skillId : skillIds){
            Skill s = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);

            if(s!=null){
                if(s.isInjury())
                    injured = true;
                if(s.isDisease())
                    diseased = true;
                if(s.isCurse())
                    cursed = true;
                if(s.muffled!=0)
                    muffling+=s.muffled;
            }
        }

        evaluateControlAOE();

        return result;
    }

    /**
     * Removes the first matching instance, or every instance when all is true. Returns true only
     * if something was removed. The special flags and control AOE are recomputed even when nothing
     * matched.
     */
    public Boolean removeSkill(Library lib, String id, Boolean all, Boolean test){

        Boolean result = false;
        Skill skill = lib.getSkillFromLibrary(id);

        if(skill==null){
            Log.i("CharacterStats", "can't remove skill " + id + " from " + characterName + ". Doesn't exist.");
            return false;
        }

        String debugText =  all==true ? "removing all instances of " : "removing ";
        debugText +=  "skill " + skill.name + " from " + characterName + "...";

        // Removal goes through the iterator so the loop can delete while walking the list without
        // a ConcurrentModificationException.
        Iterator<String> iter = skillIds.iterator();
        while(iter.hasNext()){
            String s = iter.next();

            if(s.equals(id)) {
                // After the first removal result is true, so further matches are removed only when
                // all is true.
                if(!result || all==true) {
                    result = true;
                    iter.remove();
                }
            }
        }

        Log.i("CharacterStats", debugText);

        //recalculate special(s)
        injured = false;
        diseased = false;
        cursed = false;
        muffling = 0;
        for(String skillId : skillIds){
            Skill s = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
            if(s!=null){
                if(s.isInjury())
                    injured = true;
                if(s.isDisease())
                    diseased = true;
                if(s.isCurse())
                    cursed = true;
                if(s.muffled!=0)
                    muffling+=s.muffled;
            }
        }

        evaluateControlAOE();

        return result;
    }

    public Boolean hasAbility(String id){
        for(AbilityPointer pointer : abilityIds){
            if(pointer.getId().equals(id)){
                return true;
            }
        }

        return false;
    }

    /**
     * True only when an upgrade of this ability exists and the upgrade itself is held. Holding the
     * base ability alone is not enough.
     */
    public Boolean hasUpgradeToAbility(String id){
        //find a upgrade for this ability
        Library lib = ScreenManager.getInstance().getLibrary();
        Ability abUpgrade = lib.getAbilityUpgrade(id);
        if(abUpgrade!=null){
            return hasAbility(abUpgrade.UID);
        }

        return false;
    }

    /**
     * Matches both the id and the pointer's factor, so the same id held at another factor does not
     * count.
     */
    public Boolean hasAbility(String id, int index){
        for(AbilityPointer pointer : abilityIds){
            if(pointer.getId().equals(id) && pointer.getFactor()==index){
                return true;
            }
        }

        return false;
    }

    public void removeAbility(String id){
        // Every pointer with this id is removed. index-- compensates for the shift after a removal
        // so the next element is not skipped.
        for(int index = 0; index < abilityIds.size(); index++){
            AbilityPointer pointer = abilityIds.get(index);
            if(pointer.getId().equals(id)){
                abilityIds.remove(pointer);
                index--;
            }
        }
    }
}
