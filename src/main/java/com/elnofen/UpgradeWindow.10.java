package com.elnofen;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * Drives the level-up, character creation, facelift and rename panels. nextPage moves between
 * them, and needRefesh flags changed content.
 */
public class UpgradeWindow implements Disposable {
	
	ClassListView classlv;
	RaceListView racelv;
	
    public enum faceAreas {
        SJE,
        ENM,
        HAIR
    }

    public enum panels {
        NOTHING,
        CONGRATS,
        ATTRIBUTES,
        ABILITIES,
        SKILLS_ANY,
        SKILLS_OFFENSE,
        SKILLS_DEFENSE,
        SKILLS_SUPPORT,
        SKILLS_ARMOR,
        WELCOME_NEW_CHARACTER,
        CREATE_CHARACTER,
        SELECT_CLASS,
        SELECT_RACE,
        NAME_CHARACTER,
        FINALIZE,
        FAREWELL
    }
    public Boolean needRefesh;
    private float scale;
    private Boolean needToClose;
	private final Skin uiSkin;
    private SelectedItem slvsi;
    private SelectedItem cslvsi;
    private Boolean phoneMode;

    AbilityListView alv;
    AbilityListView calv;
    Boolean ALVDefenseToggle;
    Boolean ALVOffenseToggle;
    Boolean ALVSupportToggle;
    AbilityListView.sortTypes ALVSorting;
    Boolean ALVSortReverse;
    Boolean CALVDefenseToggle;
    Boolean CALVOffenseToggle;
    Boolean CALVSupportToggle;
    AbilityListView.sortTypes CALVSorting;
    Boolean CALVSortReverse;
    SkillListView slv;
    SkillListView cslv;
    Boolean SLVDefenseToggle;
    Boolean SLVOffenseToggle;
    Boolean SLVSupportToggle;
    Boolean SLVArmorToggle;
    SkillListView.sortTypes SLVSorting;
    Boolean SLVSortReverse;
    Boolean CSLVDefenseToggle;
    Boolean CSLVOffenseToggle;
    Boolean CSLVSupportToggle;
    Boolean CSLVArmorToggle;
    SkillListView.sortTypes CSLVSorting;
    Boolean CSLVSortReverse;
    CharacterRenderer currentCharacter;

    public panels currentPanel;
    final TextButton btnNext;
    final TextButton btnPrevious;
    private int strPts;
    private int intPts;
    private int conPts;
    private int dexPts;
    private int chrPts;
    private int forPts;
    private int attributePtsLeft;
    private int attributePtsUsed;
    /**
     * Abilities picked this session and not yet committed, with at most one entry per id at its
     * highest factor.
     */
    private ArrayList<AbilityPointer> abilitiesAdded;
    private String anySkillsAdded;
    private String defenseSkillsAdded;
    private String offenseSkillsAdded;
    private String supportSkillsAdded;
    private String armorSkillsAdded;
    private int abilityPtsLeft;
    private int abilityPtsUsed;
    private int anySkillPtsLeft;
    private int anySkillPtsUsed;
    private String genderSelected;
    private String nameSelected;
    private CharacterStats.raceTypes raceSelected;
    private faceAreas currentFaceArea;
    BodyLoader.BodyParameter bodyParam;
    Boolean doingFacelift;
    Boolean renamingCharacter;


    // dependencies
    private Library library;
    private Boolean creatingCharacter;


    private void populateAbilityList() {
        Log.i("UpgradeWindow", "populateAbilityList()");
        // With no character, the list views are left as they were.
        if (currentCharacter == null) return;
        ArrayList<AbilityPointer> myAbilityList = new ArrayList<>();
        for (Ability ab: library.getAbilities()) {
            if (ab.classLimit.contains(currentCharacter.stats.getClassDesignator()) && !ab.classLimit.equals("") &&
               ab.minLevel <= currentCharacter.stats.level && !ab.temporary && ab.raceLimit.equals("")) {
                // An upgrade is listed only if its base ability is owned or is pending at any
                // factor.
                if (!ab.upgrades.equals("") && !currentCharacter.stats.hasAbility(ab.upgrades) && getHighestFactorAbilityAdded(ab.upgrades) < 0)
                    continue;
                Log.i("UpgradeWindow", "   " + ab.UID + " " + ab.name);
                AbilityPointer ability = currentCharacter.stats.getAbility(ab.UID);
                int nextFactor = 0;
                if (ability != null) {
                    if (!ab.noFactor) {
                        nextFactor = ability.getNextFactor();
                        Log.i("UpgradeWindow", "     * Have it, next factor " + nextFactor);
                    } else {
                        nextFactor = -1;
                        Log.i("UpgradeWindow", "     * Have it, no factoring " + nextFactor);
                    }
                }
                if (!(ab.noFactor)) {
                    // to add anyway if you just added one
                    int factor = getHighestFactorAbilityAdded(ab.UID);
                    if (factor > -1) {
                    	if (factor >= nextFactor) {
                            nextFactor = factor + 1;
                            Log.i("UpgradeWindow", "     * Already added it, next factor " + nextFactor);
                    	}
                    }
                } else {
                    if (getHighestFactorAbilityAdded(ab.UID) >= 0) nextFactor = -1;
                }
                // Factors run from 0 to 3; anything past 3 means the ability is maxed out and is
                // not offered.
                if (nextFactor > 3) nextFactor = -1;
                if (nextFactor >= 0) {
                    // verify that the factor is for up to the current level - eg. no factor 3 for level 7 so far
                    if (ab.getMinLevel(nextFactor) <= currentCharacter.stats.level) {
                        Log.i("UpgradeWindow", "     + Adding at factor " + nextFactor);
                        myAbilityList.add(new AbilityPointer(ab.UID, false, nextFactor));                    	
                    }
                }
            }
        }

        // Phone gives 1.40 × 0.80 = 1.12 × scale. Desktop replaces this with 1.25 × scale, even in
        // phone mode.
        float adjustedScale = (scale * 1.40f);
        if (phoneMode) adjustedScale = adjustedScale * 0.80f;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) adjustedScale = scale * 1.25f;
        alv = new AbilityListView(library, uiSkin, adjustedScale, currentCharacter, myAbilityList, true, ALVDefenseToggle, ALVOffenseToggle, ALVSupportToggle, ALVSorting, ALVSortReverse);
        // This list shows owned abilities merged with the pending ones.
        calv = new AbilityListView(library, uiSkin, adjustedScale, currentCharacter, currentCharacter.stats.mergeAbilityList(abilitiesAdded), false, CALVDefenseToggle, CALVOffenseToggle, CALVSupportToggle, CALVSorting, CALVSortReverse);
        Log.i("UpgradeWindow", "alv.si.scrollY=" + alv.si.scrollY);
    }

    /**
     * Drops pending entries for the same id at or below the new factor, then always appends the
     * new one. An entry with a higher factor stays alongside it.
     */
    private Boolean addToAbilitiesAdded(String string, int factor) {
        Boolean result = false;
        for (int i = 0; i < abilitiesAdded.size(); i++) {
            AbilityPointer item = abilitiesAdded.get(i);
            if (item != null ) {
                if (item.getId().equals(string)) {
                	if (item.getFactor() <= factor) abilitiesAdded.remove(item);
                }
            }
        }
        abilitiesAdded.add(new AbilityPointer(string, false, factor));
        return result;
    }

    /**
     * Needs both id and factor to match exactly; null entries are skipped.
     */
    private Boolean abilityWasAdded(String string, int factor) {
        for (int i = 0; i < abilitiesAdded.size(); i++) {
            AbilityPointer ability = abilitiesAdded.get(i);
            if (ability != null ) {
                if (ability.getId().equals(string) && ability.getFactor() == factor) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns -1 when nothing with this id is pending, so any value of 0 or more means it was
     * added this session.
     */
    private int getHighestFactorAbilityAdded(String string) {
        int result = -1;
        for (int i = 0; i < abilitiesAdded.size(); i++) {
            AbilityPointer ability = abilitiesAdded.get(i);
            if (ability != null ) {
                if (ability.getId().equals(string) && ability.getFactor() > result) result = ability.getFactor();
            }
        }
        return result;
    }

    private void populateSkillsList() {
    	if (currentCharacter == null) return;
        Log.i("UpgradeWindow", "current character class=" + currentCharacter.stats.classType);

        ArrayList<Skill> mySkillList = new ArrayList<>();
        for (Skill ab: library.getSkills()) {
        	// At level 1 only skills with an affinity for the class are offered. An empty
        	// classLimit means any class.
        	if (!(currentCharacter.stats.level == 1 && !ab.hasAffinity(currentCharacter.stats.classType)) &&
        ((ab.classLimit.contains(currentCharacter.stats.getClassDesignator()) || ab.classLimit.equals("")) &&
             ab.minLevel <= currentCharacter.stats.level && !ab.bad && !ab.itemsOnly.equals("X") && ab.autoForRace.equals(""))) {
            	// A skill can be held reUseMax + 1 times, so reUseMax 0 allows it once.
            	if (currentCharacter.stats.countSkillInstances(ab.UID) < (ab.reUseMax + 1)) {
                    Skill requiresSkill = library.getSkillFromLibrary(ab.requiresId);
                    // A prerequisite counts only once it is maxed out. A required skill with
                    // reUseMax 2 must already be held 3 times. An id that resolves to null means
                    // no prerequisite.
                    if ((requiresSkill == null || currentCharacter.stats.countSkillInstances(ab.requiresId) > requiresSkill.reUseMax)) {
                    	// A monster-type skill is offered only if the character already has
                    	// accuracy, defense and damage for that type, and the skill has nonzero
                    	// mods for all three.
                    	if ((ab.monsterType == Monster.monsterTypes.NONE) ||
                    	(((currentCharacter.stats.hasSkillMonsterTypeAccuracy(ab.monsterType)) && (ab.MTAccuracyMod != 0.0f)) &&
                    	((currentCharacter.stats.hasSkillMonsterTypeDefense(ab.monsterType)) && (ab.MTDefenseMod != 0.0f)) &&
                    	((currentCharacter.stats.hasSkillMonsterTypeDamage(ab.monsterType)) && (ab.MTDmgBonus != 0.0f)))) {
                            mySkillList.add(ab);                       		
                    	}
                    }
            	}
            }
        }

        // Phone gives 1.50 × 0.75 = 1.125 × scale. Desktop replaces this with 1.25 × scale.
        float adjustedScale = (scale * 1.50f);
        if (phoneMode) adjustedScale = adjustedScale * 0.75f;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) adjustedScale = scale * 1.25f;
        slv = new SkillListView(library, uiSkin, adjustedScale, currentCharacter, mySkillList, false, true, slvsi, SLVDefenseToggle, SLVOffenseToggle, SLVSupportToggle, SLVArmorToggle, SLVSorting, SLVSortReverse);

        ArrayList<Skill> myCurrentSkillList = new ArrayList<>();
        for (String skillId: currentCharacter.stats.getSkills()) {
            myCurrentSkillList.add(library.getSkillFromLibrary(skillId));
        }
        cslv = new SkillListView(library, uiSkin, adjustedScale, currentCharacter, myCurrentSkillList, true, false, cslvsi, CSLVDefenseToggle, CSLVOffenseToggle, CSLVSupportToggle, CSLVArmorToggle, CSLVSorting, CSLVSortReverse);
    }

    public void nextPage() {
    	// Facelift and rename reuse the two buttons as Cancel and confirm.
    	if ((doingFacelift) || (renamingCharacter)) {
            btnPrevious.getLabel().setText("Cancel");
    		btnNext.getLabel().setText("Do it!");
    	} else {
            btnNext.setText("Next");
            btnPrevious.setText("Previous");
    	}
        Log.i("UpgradeWindow", "was on page " + currentPanel.toString());
        switch (currentPanel) {
        case CONGRATS:
            getCurrentPage();
            preLoadPage();
            needRefesh = true;
            break;
        case ATTRIBUTES:
            // During creation nothing is committed page by page. The path is ATTRIBUTES,
            // ABILITIES, SKILLS_ANY, NAME_CHARACTER, FINALIZE, and FINALIZE commits all three
            // point pools at once.
            if (!creatingCharacter) {
            	comitPoints(panels.ATTRIBUTES);
	            currentCharacter.calculateBaseStats();
	            getCurrentPage();	//	updates currentPanel
        	} else {
                currentPanel = panels.ABILITIES;
        	}
            // Rebuilt after the panel changes, so the next page lists abilities for the updated
            // level and points.
            populateAbilityList();
            preLoadPage();
            needRefesh = true;
            break;
        case ABILITIES:
            if (!creatingCharacter) {
	            comitPoints(panels.ABILITIES);
	            getCurrentPage();	//	updates currentPanel
        	} else {
        		currentPanel = panels.SKILLS_ANY;
        	}
            populateSkillsList();
            preLoadPage();
            needRefesh = true;
            break;
        case SKILLS_ANY:
            if (!creatingCharacter) {
            	comitPoints(currentPanel);
	            currentCharacter.calculateBaseStats();
	            getCurrentPage();					//	updates currentPanel
        	} else {
        		currentPanel = panels.NAME_CHARACTER;
        	}
            preLoadPage();
            needRefesh = true;
            break;
        case FINALIZE:
            // These three commits are the only place a new character's attribute, ability and
            // skill choices reach the stats. calculateBaseStats must run after them.
            comitPoints(panels.ATTRIBUTES);
            comitPoints(panels.ABILITIES);
            comitPoints(panels.SKILLS_ANY);
            currentCharacter.calculateBaseStats();
            CharacterRenderer merchant = library.getMerchant();
            Boolean preferBow = false;
            Boolean onlyOneHanded = false;
            Boolean preferTwoHanded = false;
            // The result depends on list order. A "melee" ability clears preferBow, but a later
            // bow or slingshot ability sets it again.
            for (AbilityPointer ab: currentCharacter.stats.getAbilities()) {
            	String abilityId = ab.getId();
            	// Each owned ability id must resolve in the library, because the result is used
            	// without a null check.
            	Ability ability = library.getAbilityFromLibrary(abilityId);
                if (ability.requires.equals("shield")) onlyOneHanded = true;
                if (ability.requires.contains("bow")) preferBow = true;
                if (ability.requires.contains("slingshot")) preferBow = true;
                if (ability.requires.equals("2H-melee")) preferTwoHanded = true;
                if (ability.requires.equals("2H-hammer")) preferTwoHanded = true;
                if (ability.requires.equals("melee")) preferBow = false;
            }
            // For mages this overrides whatever the loop decided.
            if (currentCharacter.stats.classType == CharacterStats.classTypes.MAGE) preferBow = true;
            Weapon.weaponTypes preferredWeaponType = currentCharacter.stats.getPreferredWeaponType(onlyOneHanded, preferBow, preferTwoHanded);
            Log.i("UpgradeWindow", "oneHandedOnly=" + onlyOneHanded + " preferBow=" + preferBow + " preferTwoHanded=" + preferTwoHanded);
            Log.i("UpgradeWindow", "preferred weapon (New Character): " + preferredWeaponType.toString());
            int randomWeapons = 0;
            // Stops after 3 weapons or 50 attempts. Null results are not counted, so the merchant
            // can end up with fewer than 3.
            for (int i = 50; (randomWeapons < 3) && (i > 0); i--) {
                Weapon weapon;
                weapon = library.generateRandomWeapon(1, false, preferredWeaponType, null, 32);
                if (weapon != null) {
                	merchant.addToInventory(weapon, "", false, false);
                	randomWeapons++;                        		
                }
            }        
            currentPanel = panels.FAREWELL;
            preLoadPage();
            needRefesh = true;
            break;
        case SKILLS_ARMOR:
        case SKILLS_OFFENSE:
        case SKILLS_DEFENSE:
        case SKILLS_SUPPORT:
            comitPoints(currentPanel);
            currentCharacter.calculateBaseStats();
            getCurrentPage();					//	updates currentPanel
            populateSkillsList();
            preLoadPage();
            needRefesh = true;
            break;
        case WELCOME_NEW_CHARACTER:
        	// The player stays on this page until a gender is chosen.
        	if (genderSelected.equals("")) {
                library.playSound("boop");
        		return;
        	}
            ArrayList<CharacterStats.raceTypes> availableRaces = new ArrayList<>();
            availableRaces.add(CharacterStats.raceTypes.HUMAN);

            availableRaces.add(CharacterStats.raceTypes.DWARF);
            availableRaces.add(CharacterStats.raceTypes.COMMON_ELF);
            availableRaces.add(CharacterStats.raceTypes.DARK_ELF);
            availableRaces.add(CharacterStats.raceTypes.HALF_GOBLIN);
            availableRaces.add(CharacterStats.raceTypes.GOLDEN_ELF);

            racelv = new RaceListView(library, uiSkin, scale * 1.50f, currentCharacter, availableRaces, true);
        	currentPanel = panels.SELECT_RACE;
            preLoadPage();
            needRefesh = true;
        	break;
        case SELECT_RACE:
        	// NONE means no race has been picked yet.
        	if (racelv.selectedRace == CharacterStats.raceTypes.NONE) {
                library.playSound("boop");
        		return;
        	}
        	raceSelected = racelv.selectedRace;
        	currentCharacter.stats.race = racelv.selectedRace;
        	// The body is randomized for the chosen gender and race before the parts are applied.
        	// Gear is then cleared for the bare preview.
        	bodyParam.randomize(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), genderSelected, raceSelected);
            changeBody(true);
            changeBodyPart("skin");
            changeBodyPart("hair");
            setupCreateCharacterControls();
            currentCharacter.clearArmors();
            currentCharacter.clearWeapons();
            
            currentFaceArea = faceAreas.SJE;
            currentPanel = panels.CREATE_CHARACTER;
            preLoadPage();
            needRefesh = true;
            break;
        case SELECT_CLASS:
            // These counts use the class from before the switch. They are recomputed once the new
            // class is set below.
            currentCharacter.stats.numAbilityPoints = library.getNumAbilityAddPerLevel(currentCharacter.stats.classType, 1);
            currentCharacter.stats.numAnySkillPoints = library.getNumSkillAddPerLevel(currentCharacter.stats.classType, 1);
            abilityPtsUsed = 0;
            abilityPtsLeft = currentCharacter.stats.numAbilityPoints;
            anySkillPtsUsed = 0;
            anySkillPtsLeft = currentCharacter.stats.numAnySkillPoints;
            // Choosing a class wipes every pending and owned pick, so going back and choosing
            // again starts clean.
            currentCharacter.stats.clearAbilityList();
            abilitiesAdded.clear();
            currentCharacter.stats.clearSkills();
            anySkillsAdded = "";
            defenseSkillsAdded = "";
            offenseSkillsAdded = "";
            supportSkillsAdded = "";
            armorSkillsAdded = "";

            // reset the points for those attributes
            currentCharacter.stats.strengthLevelAdd = 0;
            currentCharacter.stats.strength = 8;
            currentCharacter.stats.constitutionLevelAdd = 0;
            currentCharacter.stats.constitution = 8;
            currentCharacter.stats.intelligenceLevelAdd = 0;
            currentCharacter.stats.intelligence = 8;
            currentCharacter.stats.dexterityLevelAdd = 0;
            currentCharacter.stats.dexterity = 8;
            currentCharacter.stats.charismaLevelAdd = 0;
            currentCharacter.stats.charisma = 8;
            currentCharacter.stats.fortitudeLevelAdd = 0;
            currentCharacter.stats.fortitude = 8;

            // All six attributes restart at 8, with 8 points to spend.
            currentCharacter.stats.numAttributePoints = 8;

            strPts = 0;
            conPts = 0;
            intPts = 0;
            dexPts = 0;
            chrPts = 0;
            forPts = 0;
            attributePtsUsed = 0;
            attributePtsLeft = 8;

            // The class must be set before the default abilities and auto skills, which key on it.
            currentCharacter.stats.classType = classlv.selectedClass;
            currentCharacter.stats.addDefaultAbilities();
            abilityPtsLeft = library.getNumAbilityAddPerLevel(currentCharacter.stats.classType, 1) - abilityPtsUsed;
            currentCharacter.stats.numAbilityPoints = abilityPtsLeft;
            anySkillPtsLeft = library.getNumSkillAddPerLevel(currentCharacter.stats.classType, 1) - anySkillPtsUsed;
            currentCharacter.stats.numAnySkillPoints = anySkillPtsLeft;
            for (Skill library_skill: library.getSkills()) {
            	if (library_skill.autoForClass.contains(currentCharacter.stats.getClassDesignator())) {
                    currentCharacter.addSkill(library_skill.UID);
            	}
            }
            for (Skill library_skill: library.getSkills()) {
            	if (library_skill.autoForRace.contains(currentCharacter.stats.getRaceDesignator())) {
                    currentCharacter.addSkill(library_skill.UID);
            	}
            }
            currentCharacter.calculateBaseStats();
            currentPanel = panels.ATTRIBUTES;
            preLoadPage();
            needRefesh = true;
            break;
        case NAME_CHARACTER:
            currentCharacter.setCharacterName(nameSelected);
            if (creatingCharacter) {
	            currentPanel = panels.FINALIZE;
	            // The starter armor goes on before textures and portraits are rebuilt, so they
	            // show it.
	            currentCharacter.clearArmors(); // of any kind
	            currentCharacter.addArmor("AT002", false, true, false, Item.itemQualities.POOR);
	            currentCharacter.addArmor("AP017", false, true, false, Item.itemQualities.POOR);
	            currentCharacter.addArmor("AB002", false, true, false, Item.itemQualities.POOR);
	            currentCharacter.animations.updateBodyTextures();
	            currentCharacter.retrieveFullBodyPortrait();
	            currentCharacter.retrievePortrait();
        	}
            preLoadPage();
            needRefesh = true;
            // A rename closes right after the name is applied.
            if (renamingCharacter) {
            	needToClose = true;
            }
            break;
        case CREATE_CHARACTER:
        	// When neither creating nor doing a facelift, this page does nothing and the panel
        	// stays put.
        	if (creatingCharacter) {
            	// creating new
            	ArrayList<CharacterStats.classTypes> availableClasses = new ArrayList<>();
            	// Classes are filtered by canBeClass, which runs after the race was set on
            	// SELECT_RACE.
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.FIGHTER)) 		availableClasses.add(CharacterStats.classTypes.FIGHTER);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.MAGE)) 	   		availableClasses.add(CharacterStats.classTypes.MAGE);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.CLERIC))  		availableClasses.add(CharacterStats.classTypes.CLERIC);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.RANGER)) 		availableClasses.add(CharacterStats.classTypes.RANGER);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.PALADIN)) 		availableClasses.add(CharacterStats.classTypes.PALADIN);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.DRUID)) 		availableClasses.add(CharacterStats.classTypes.DRUID);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.ROGUE)) 		availableClasses.add(CharacterStats.classTypes.ROGUE);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.ALCHEMIST)) 	availableClasses.add(CharacterStats.classTypes.ALCHEMIST);
            	classlv = new ClassListView(library, uiSkin, scale * 1.50f, currentCharacter, availableClasses, true);
            	currentPanel = panels.SELECT_CLASS;
	            preLoadPage();
	            needRefesh = true;
            } else if (doingFacelift) {
            	// Cached animations and the swap-texture flag are cleared so the edited face is
            	// redrawn, then the window closes.
            	currentCharacter.animations.clearAllStoredAnimations();
            	currentCharacter.animations.setSwapTexturesLoaded(false);
                currentCharacter.retrievePortrait();
                needToClose = true;
            }
        	break;
        case FAREWELL:
            needToClose = true;
            break;
        default:
            // getCurrentPage picks the next panel; commits are skipped during creation.
            if (!creatingCharacter) comitPoints(currentPanel);
            getCurrentPage();	// updates currentPanel
            preLoadPage();
            needRefesh = true;
            break;
        }
        Log.i("UpgradeWindow", "moving to page " + currentPanel.toString());
    }
}
