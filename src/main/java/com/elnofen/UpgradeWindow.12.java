package com.elnofen;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

public class UpgradeWindow implements Disposable {



    private Boolean needToClose;

    private Boolean skipAttributes;
    private Boolean skipAbilities;
    private Boolean skipArmorSkill;
    private Boolean skipAnySkill;
    private Boolean skipOffenseSkill;
    private Boolean skipDefenseSkill;
    private Boolean skipSupportSkill;

    private Boolean btnNextDisabled;

    CharacterRenderer currentCharacter;
    int currentCharacterIndex;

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
    public panels currentPanel;

    // attributes
    public enum attributes {
        STRENGTH,
        CONSTITUTION,
        INTELLIGENCE,
        DEXTERITY,
        CHARISMA,
        FORTITUDE
    }
    private int strPts;
    private int intPts;
    private int conPts;
    private int dexPts;
    private int chrPts;
    private int forPts;

    private int attributePtsLeft;
    private int attributePtsUsed;


    private ArrayList<AbilityPointer> abilitiesAdded;


    private String anySkillsAdded;
    private String defenseSkillsAdded;
    private String offenseSkillsAdded;
    private String supportSkillsAdded;
    private String armorSkillsAdded;

    private int abilityPtsLeft;
    private int abilityPtsUsed;

    private int offenseSkillPtsLeft, offenseSkillPtsUsed;
    private int defenseSkillPtsLeft, defenseSkillPtsUsed;
    private int supportSkillPtsLeft, supportSkillPtsUsed;
    private int armorSkillPtsLeft, armorSkillPtsUsed;
    private int anySkillPtsLeft, anySkillPtsUsed;

    private String genderSelected;
    private CharacterStats.raceTypes raceSelected;


    BodyLoader.BodyParameter bodyParam;
    BodyLoader.BodyParameter originalBodyParam;

    Boolean doingFacelift;

    Boolean renamingCharacter;



    ArrayList<CharacterRenderer> characters;

    private Library library;


    /**
     * Advances to the next character that needs the window, sets up that character's point budgets
     * and skip flags, and opens its first panel. doingFacelift and renamingCharacter must be
     * non-null before this runs, because the Boolean comparisons unbox them.
     */
    public void moveToNextCharacter() {
        Log.i("UpgradeWindow", "moveToNextCharacter()");
        // get next character that has points to spend or needs work done,
        // then show its first panel
        Boolean loopToNextCharacter = true;

        while (loopToNextCharacter) {

            loopToNextCharacter = false;

            // is next character/done?
            currentCharacterIndex++;
            // Running past the last character clears currentCharacter and sets needToClose. With
            // an empty list this happens on the first call.
            if ( currentCharacterIndex > characters.size() - 1 ) {
                currentCharacter = null;
                needToClose = true;
                Log.i("UpgradeWindow", "beyond end of list of characters - closing");
                return;
            }
            Log.i("UpgradeWindow", "moved to character #" + currentCharacterIndex);
            currentCharacter = characters.get(currentCharacterIndex);

            // A character is skipped only when it has nothing to spend, already has a class, and
            // no facelift or rename is in progress. Characters with an unspecified class are
            // always shown, so they can go through creation.
            if (currentCharacter.stats.hasPointsToSpend() == false &&
                    currentCharacter.stats.classType != CharacterStats.classTypes.UNSPECIFIED &&
                    doingFacelift == false &&
                    renamingCharacter == false)
            {
                loopToNextCharacter = true;
            }

        }

        // Renaming returns before the class reset, the facelift setup and the point budgets, so
        // those fields keep the previous character's values.
        if (renamingCharacter) {
            return;
        }

        if (currentCharacter.stats.classType == CharacterStats.classTypes.UNSPECIFIED) {

            // reset character to base values, but do not override name
            currentCharacter.stats.clearAbilityList();
            currentCharacter.stats.clearSkills();

            currentCharacter.stats.strengthLevelAdd = 0;
            currentCharacter.stats.constitutionLevelAdd = 0;
            currentCharacter.stats.intelligenceLevelAdd = 0;
            currentCharacter.stats.dexterityLevelAdd = 0;
            currentCharacter.stats.charismaLevelAdd = 0;
            currentCharacter.stats.fortitudeLevelAdd = 0;

            // The 8 points are set before the skip flags below are computed, so a character being
            // created never skips the attributes panel.
            currentCharacter.stats.numAttributePoints = 8;

            currentCharacter.stats.resetAttributes(true);

            // Carry weight is recalculated after the attributes are reset, because it depends on
            // them.
            currentCharacter.calculateCarryWeight();

        }

        if (doingFacelift) {

            // move all weapons to the inventory
            currentCharacter.moveWeaponToInventory("primary_weapon");
            currentCharacter.moveWeaponToInventory("secondary_weapon");
            currentCharacter.moveWeaponToInventory("back_weapon");
            currentCharacter.moveWeaponToInventory("back2_weapon");
            currentCharacter.moveWeaponToInventory("hip_weapon");
            currentCharacter.moveWeaponToInventory("shield");

            // move all armor to the inventory
            currentCharacter.moveArmorToInventory("head");
            currentCharacter.moveArmorToInventory("torso");
            currentCharacter.moveArmorToInventory("pants");
            currentCharacter.moveArmorToInventory("boots");
            currentCharacter.moveArmorToInventory("gloves");
            currentCharacter.moveArmorToInventory("cape");

            genderSelected = currentCharacter.stats.gender;
            raceSelected = currentCharacter.stats.race;

            bodyParam.setGenderRace(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), genderSelected, raceSelected);
            bodyParam.voicePitch = currentCharacter.voicePitchMod;


            // populate BodyParameter things from the current body
            bodyParam.bodyHeight = currentCharacter.animations.getBody().bodyHeight;

            currentCharacter.shortStature = false;
            // A height below 0.75 marks short stature. For example, 0.7 gives true, while 0.75
            // gives false.
            if (currentCharacter.animations.getBody().bodyHeight < 0.75f) {
                currentCharacter.shortStature = true;
            }

            bodyParam.bodyThickness = currentCharacter.animations.getBody().bodyThickness;

            bodyParam.earsPartID = currentCharacter.animations.getBody().getPart("ears").indexId;
            String specialOffset = currentCharacter.animations.getBody().getPart("ears").yOffset;
            // An empty offset leaves the previous offset in bodyParam untouched. Non-numeric text
            // makes Integer.valueOf throw NumberFormatException.
            if (specialOffset.equals("") == false) {

                bodyParam.earsYOffset = Integer.valueOf(specialOffset);
            }
            Log.i("UpgradeWindow", "earsPartID="+bodyParam.earsPartID + ", yOffset="+specialOffset);
            // There is no break, so if an ID appears more than once the last matching position
            // wins. If nothing matches, the index keeps its earlier value.
            for (int i=0; i<bodyParam.earsChoices.length; i++) {
                if (Integer.valueOf(bodyParam.earsChoices[i]) == bodyParam.earsPartID) {
                    bodyParam.earsIndex = i;
                }
            }

            bodyParam.hairPartID = currentCharacter.animations.getBody().getPart("hair").indexId;
            specialOffset = currentCharacter.animations.getBody().face.hair.yOffset;
            if (specialOffset.equals("") == false) {
                bodyParam.hairYOffset = Integer.valueOf(specialOffset);
            }
            Log.i("UpgradeWindow", "hairPartID="+bodyParam.hairPartID + ", yOffset="+specialOffset);
            for (int i=0; i<bodyParam.hairChoices.length; i++) {
                if (Integer.valueOf(bodyParam.hairChoices[i]) == bodyParam.hairPartID) {
                    bodyParam.hairIndex = i;
                }
            }

            bodyParam.eyesPartID = currentCharacter.animations.getBody().getPart("eyes").indexId;
            specialOffset = currentCharacter.animations.getBody().face.eyes.yOffset;
            if (specialOffset.equals("") == false) {
                bodyParam.eyesYOffset = Integer.valueOf(specialOffset);
            }
            Log.i("UpgradeWindow", "eyesPartID="+bodyParam.eyesPartID + ", yOffset="+specialOffset);
            for (int i=0; i<bodyParam.eyesChoices.length; i++) {
                if (Integer.valueOf(bodyParam.eyesChoices[i]) == bodyParam.eyesPartID) {
                    bodyParam.eyesIndex = i;
                }
            }

            bodyParam.jawPartID = currentCharacter.animations.getBody().getPart("jaw").indexId;
            specialOffset = currentCharacter.animations.getBody().face.jaw.yOffset;
            if (specialOffset.equals("") == false) {
                bodyParam.jawYOffset = Integer.valueOf(specialOffset);
            }
            Log.i("UpgradeWindow", "jawPartID="+bodyParam.jawPartID + ", yOffset="+specialOffset);
            for (int i=0; i<bodyParam.jawChoices.length; i++) {
                if (Integer.valueOf(bodyParam.jawChoices[i]) == bodyParam.jawPartID) {
                    bodyParam.jawIndex = i;
                }
            }

            bodyParam.mouthPartID = currentCharacter.animations.getBody().getPart("mouth").indexId;
            specialOffset = currentCharacter.animations.getBody().face.mouth.yOffset;
            if (specialOffset.equals("") == false) {
                bodyParam.mouthYOffset = Integer.valueOf(specialOffset);
            }
            Log.i("UpgradeWindow", "mouthPartID="+bodyParam.mouthPartID + ", yOffset="+specialOffset);
            for (int i=0; i<bodyParam.mouthChoices.length; i++) {
                if (Integer.valueOf(bodyParam.mouthChoices[i]) == bodyParam.mouthPartID) {
                    bodyParam.mouthIndex = i;
                }
            }

            bodyParam.eyebrowsPartID = currentCharacter.animations.getBody().getPart("eyebrows").indexId;
            specialOffset = currentCharacter.animations.getBody().face.eyebrows.yOffset;
            if (specialOffset.equals("") == false) {
                bodyParam.eyebrowsYOffset = Integer.valueOf(specialOffset);
            }
            Log.i("UpgradeWindow", "eyebrowsPartID="+bodyParam.eyebrowsPartID + ", yOffset="+specialOffset);
            for (int i=0; i<bodyParam.eyebrowsChoices.length; i++) {
                if (Integer.valueOf(bodyParam.eyebrowsChoices[i]) == bodyParam.eyebrowsPartID) {
                    bodyParam.eyebrowsIndex = i;
                }
            }

            if (currentCharacter.animations.getBody().getPart("facialhair") != null) {
                bodyParam.facialHairPartID = currentCharacter.animations.getBody().getPart("facialhair").indexId;
                specialOffset = currentCharacter.animations.getBody().face.facialhair.yOffset;
                if (specialOffset.equals("") == false) {
                    bodyParam.facialhairYOffset = Integer.valueOf(specialOffset);
                }
                Log.i("UpgradeWindow", "facialHairPartID="+bodyParam.facialHairPartID + ", yOffset="+specialOffset);
                for (int i=0; i<bodyParam.facialHairChoices.length; i++) {
                    if (Integer.valueOf(bodyParam.facialHairChoices[i]) == bodyParam.facialHairPartID) {
                        bodyParam.facialHairIndex = i;
                    }
                }
            } else {
                // Without a facial hair part the ID is 0 and the choice index keeps its earlier
                // value.
                bodyParam.facialHairPartID = 0; // no facial hair
            }




            bodyParam.skinBaseColorID = Integer.valueOf(currentCharacter.animations.getBody().defaultColorBase);
            // Only the skin base colour is taken from the body. Dark and light are set to -1.
            bodyParam.skinDarkColorID = -1;
            bodyParam.skinLightColorID = -1;
            for (int i=0; i<bodyParam.skinColorChoices.length; i++) {
                if (Integer.valueOf(bodyParam.skinColorChoices[i]) == bodyParam.skinBaseColorID) {
                    bodyParam.skinColorIndex = i;
                }
            }
            bodyParam.hairBaseColorID     = Integer.valueOf(currentCharacter.animations.getBody().face.hairColorSet.baseColor);
            bodyParam.hairDarkColorID     = Integer.valueOf(currentCharacter.animations.getBody().face.hairColorSet.darkColor);
            bodyParam.hairLightColorID    = Integer.valueOf(currentCharacter.animations.getBody().face.hairColorSet.lightColor);
            for (int i=0; i<bodyParam.hairColorChoices.length; i++) {
                if (Integer.valueOf(bodyParam.hairColorChoices[i]) == bodyParam.hairBaseColorID) {
                    bodyParam.hairColorIndex = i;
                }
            }

            bodyParam.eyebrowsBaseColorID  = Integer.valueOf(currentCharacter.animations.getBody().face.eyebrowsColorSet.baseColor);
            bodyParam.eyebrowsDarkColorID  = Integer.valueOf(currentCharacter.animations.getBody().face.eyebrowsColorSet.darkColor);
            bodyParam.eyebrowsLightColorID = Integer.valueOf(currentCharacter.animations.getBody().face.eyebrowsColorSet.lightColor);
            // Eyebrow colours are looked up in the hair colour choice list.
            for (int i=0; i< bodyParam.hairColorChoices.length; i++) {
                if (Integer.valueOf(bodyParam.hairColorChoices[i]) == bodyParam.eyebrowsBaseColorID) {
                    bodyParam.eyebrowsColorIndex = i;
                }
            }

            bodyParam.mouthBaseColorID  = Integer.valueOf(currentCharacter.animations.getBody().face.mouthColorSet.baseColor);
            bodyParam.mouthDarkColorID  = Integer.valueOf(currentCharacter.animations.getBody().face.mouthColorSet.darkColor);
            bodyParam.mouthLightColorID = Integer.valueOf(currentCharacter.animations.getBody().face.mouthColorSet.lightColor);
            for (int i=0; i<bodyParam.lipColorChoices.length; i++) {
                if (Integer.valueOf(bodyParam.lipColorChoices[i]) == bodyParam.mouthBaseColorID) {
                    bodyParam.mouthColorIndex = i;
                }
            }

            // apply everything that was just populated
            changeBody(false);

            // The original parameters are copied after the body and hair are applied, so a later
            // reset returns to this state.
            changeBodyPart("hair");

            // keep a copy of the parameters to reset the body later
            originalBodyParam.copyBodyLoader(bodyParam);

            // clear any animations we have for the old look
            currentCharacter.animations.clearAllStoredAnimations();
            // Clearing the stored animations forces them, and the swap textures, to be rebuilt for
            // the new look before the portrait is retrieved.
            currentCharacter.animations.setSwapTexturesLoaded(false);

            currentCharacter.retrievePortrait();

        }


        populateSkillsList();

        // A category with zero points gets its panel skipped. These flags are computed after any
        // class reset, so they see the reset counts.
        skipAttributes = ( currentCharacter.stats.numAttributePoints == 0 ? true : false );
        skipAbilities = ( currentCharacter.stats.numAbilityPoints == 0 ? true : false );
        skipAnySkill = ( currentCharacter.stats.numAnySkillPoints == 0 ? true : false );
        skipArmorSkill = ( currentCharacter.stats.numArmorSkillPoints == 0 ? true : false );
        skipOffenseSkill = ( currentCharacter.stats.numOffenseSkillPoints == 0 ? true : false );
        skipDefenseSkill = ( currentCharacter.stats.numDefenseSkillPoints == 0 ? true : false );
        skipSupportSkill = ( currentCharacter.stats.numSupportSkillPoints == 0 ? true : false );

        // The budgets start from the character's stats and the used counters from zero. Nothing is
        // written back to the stats here.
        attributePtsLeft = currentCharacter.stats.numAttributePoints;
        attributePtsUsed = 0;

        abilityPtsLeft = currentCharacter.stats.numAbilityPoints;
        abilityPtsUsed = 0;

        // Pending abilities and skills from the previous character are discarded.
        abilitiesAdded.clear();


        anySkillPtsLeft = currentCharacter.stats.numAnySkillPoints;
        anySkillPtsUsed = 0;
        offenseSkillPtsLeft = currentCharacter.stats.numOffenseSkillPoints;
        offenseSkillPtsUsed = 0;
        defenseSkillPtsLeft = currentCharacter.stats.numDefenseSkillPoints;
        defenseSkillPtsUsed = 0;
        supportSkillPtsLeft = currentCharacter.stats.numSupportSkillPoints;
        supportSkillPtsUsed = 0;
        armorSkillPtsLeft = currentCharacter.stats.numArmorSkillPoints;
        armorSkillPtsUsed = 0;

        anySkillsAdded = "";
        armorSkillsAdded = "";
        offenseSkillsAdded = "";
        defenseSkillsAdded = "";
        supportSkillsAdded = "";

        // start with the first panel to be shown
        getCurrentPage();

        // The fanfare plays only for an upgrade of a character that already has a class, not
        // during creation.
        if (currentPanel == panels.CONGRATS && currentCharacter.stats.classType != CharacterStats.classTypes.UNSPECIFIED) {
            library.playSound("fanfare");
        }

    }

    public void changeAttributePoints(attributes attName, int ptChange) {

        // adjust values, return if failure (below zero)
        // check points left
        if (ptChange > 0) {
            // Only increases are checked against the remaining points. A decrease is limited only
            // by that attribute's own points, so no more can be refunded than was put in. For
            // example, with strPts at 2, a change of -3 is ignored.
            if (attributePtsLeft <  ptChange) { // not enough points left, ignore
                return;
            }
        }
        switch (attName) {
            case STRENGTH:
                // A change that would take an attribute below zero is ignored before anything
                // changes, so no sound plays and the totals stay the same.
                if (strPts+ptChange < 0) return;
                strPts = strPts + ptChange;
                break;
            case INTELLIGENCE:
                if (intPts+ptChange < 0) return;
                intPts = intPts + ptChange;
                break;
            case CONSTITUTION:
                if (conPts+ptChange < 0) return;
                conPts = conPts + ptChange;
                break;
            case DEXTERITY:
                if (dexPts+ptChange < 0) return;
                dexPts = dexPts + ptChange;
                break;
            case CHARISMA:
                if (chrPts+ptChange < 0) return;
                chrPts = chrPts + ptChange;
                break;
            case FORTITUDE:
                if (forPts+ptChange < 0) return;
                forPts = forPts + ptChange;
                break;
            default:
                return;
        }

        library.playSound("click3");

        // With a negative change the remaining points go up and the used points go down by the
        // same amount, so their sum stays constant.
        attributePtsLeft = attributePtsLeft - ptChange;
        attributePtsUsed = attributePtsUsed + ptChange;

        // Next stays disabled until every attribute point is spent, for example 8 left gives
        // disabled and 0 left gives enabled.
        btnNextDisabled = (attributePtsLeft == 0 ? false : true );

    }

    /**
     * Queues the next factor of an ability for the current character. An unknown name, a maxed
     * ability or too few points plays the reject sound and changes nothing.
     */
    public void addAbility(String abilityName) {

        // find Ability object to add
        Ability ability = library.getAbilityFromLibrary(abilityName);
        if (ability == null) {
            library.playSound("rollover6");
            return;
        }

        Log.i("UpgradeWindow", "addAbility(): " + abilityName + " " + ability.name);

        // These defaults are used for an ability the character does not own yet: next factor 0 at
        // a cost of 1, unless a pending addition overrides them.
        int factorCost = 1;
        int nextFactor= 0;
        // look through current character's ability list to find its current factor (and cost) for the next increase
        AbilityPointer abilityPtr = currentCharacter.stats.getAbility(abilityName);
        if (abilityPtr != null) {
            factorCost = abilityPtr.getNextFactorCost();
            nextFactor = abilityPtr.getNextFactor();
            Log.i("UpgradeWindow", "  already have it, next factor " + nextFactor + ", cost " + factorCost);
            // A cost below 1 from the owned ability means no further factor can be bought.
            if (factorCost < 1) {
                library.playSound("rollover6");
                return;
            }
        }

        // look through current character's abilitiesAdded to find its current factor for the next increase
        int newFactor = getHighestFactorAbilityAdded(abilityName);
        Log.i("UpgradeWindow", "  checking already added abilities, highest factor=" + newFactor);
        // The >= means a pending factor equal to the next owned factor still moves one step
        // higher. For example, if the owned next factor is 2 and factor 2 is already pending,
        // factor 3 is charged at Ability.getFactorCost(3).
        if (newFactor >= nextFactor) {
            nextFactor = newFactor + 1;
            factorCost = Ability.getFactorCost(nextFactor);
            Log.i("UpgradeWindow", "  previously added it, next factor " + nextFactor + ", cost " + factorCost);
        }

        // can we afford to increase this into the not yet learned factor?
        if (abilityPtsLeft < factorCost) {
            // if not, we're done
            library.playSound("rollover6");
            return;
        }

        library.playSound("dong");

        Log.i("UpgradeWindow", "  adding it to abilitiesAdded factor " + nextFactor + ", cost " + factorCost );
        // The filter state is saved before the ability list is rebuilt.
        addToAbilitiesAdded(abilityName, nextFactor);
        rememberAbilitiesFiltering();
        populateAbilityList();
        // Points are deducted only after the addition is recorded, and only when the cost fits in
        // what is left.
        abilityPtsLeft = abilityPtsLeft - factorCost;
        abilityPtsUsed = abilityPtsUsed + factorCost;

        // enable next button once all ability points are spent
        btnNextDisabled = (abilityPtsLeft == 0 ? false : true );


    }

}
