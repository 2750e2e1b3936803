package com.elnofen;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

public class UpgradeWindow implements Disposable {

    /**
     * Panel order does not set the page flow; previousPage and getCurrentPage decide which page
     * follows which.
     */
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
    /**
     * When set, the window is to be closed instead of showing another panel.
     */
    private Boolean needToClose;

    private Boolean skipAttributes;
    private Boolean skipAbilities;
    private Boolean skipArmorSkill;
    private Boolean skipAnySkill;
    private Boolean skipOffenseSkill;
    private Boolean skipDefenseSkill;
    private Boolean skipSupportSkill;

    CharacterRenderer currentCharacter;
    public Boolean needRefesh;
    public panels currentPanel;

    private ArrayList<AbilityPointer> abilitiesAdded;

    private String anySkillsAdded;
    private String defenseSkillsAdded;
    private String offenseSkillsAdded;
    private String supportSkillsAdded;
    private String armorSkillsAdded;

    private int abilityPtsLeft;
    private int abilityPtsUsed;

    private int offenseSkillPtsLeft;
    private int offenseSkillPtsUsed;

    private int defenseSkillPtsLeft;
    private int defenseSkillPtsUsed;

    private int supportSkillPtsLeft;
    private int supportSkillPtsUsed;

    private int armorSkillPtsLeft;
    private int armorSkillPtsUsed;

    private int anySkillPtsLeft;
    private int anySkillPtsUsed;

    private String genderSelected;
    private CharacterStats.raceTypes raceSelected;

    BodyLoader.BodyParameter bodyParam;
    /**
     * Copy taken before a facelift so a cancel can restore the body parameters.
     */
    BodyLoader.BodyParameter originalBodyParam;

    Boolean doingFacelift;
    Boolean renamingCharacter;
    /**
     * The name kept so a cancelled rename can put it back.
     */
    String oldName;
    private Library library;

    public void previousPage() {
        // Going back resets the points of the page being left, not the page returned to, so
        // choices made there are dropped and the Left count is restored from stats.
        switch (currentPanel) {
            case ABILITIES:
                currentPanel = panels.ATTRIBUTES;
                preLoadPage();
                abilityPtsUsed = 0;
                abilityPtsLeft = currentCharacter.stats.numAbilityPoints;
                abilitiesAdded.clear();
                needRefesh = true;
                break;
            case ATTRIBUTES:
                currentPanel = panels.SELECT_CLASS;
                preLoadPage();
                needRefesh = true;
                break;
            case CREATE_CHARACTER:
                // Cancelling a facelift restores the saved body parameters and closes the window
                // instead of changing panel.
                if (doingFacelift) {
                    bodyParam.copyBodyLoader(originalBodyParam);
                    // false keeps the restored facial offsets; true would randomize them again.
                    changeBody(false);
                    // put the hair back on
                    changeBodyPart("hair");
                    currentCharacter.animations.clearAllStoredAnimations();
                    currentCharacter.animations.setSwapTexturesLoaded(false);
                    currentCharacter.retrievePortrait();
                    // refund charges
                    currentCharacter.addXItemsToInventory("I0070",25);
                    needToClose = true;
                } else {
                    currentPanel = panels.SELECT_RACE;
                    preLoadPage();
                    needRefesh = true;
                }
                break;
            case NAME_CHARACTER:
                // Cancelling a rename restores the old name, refunds the rename cost and closes
                // the window.
                if (renamingCharacter) {
                    // refund and exit
                    currentCharacter.stats.setCharacterName(oldName,currentCharacter.getId().toString());
                    library.addMoneyNoSound(library.getCost(Library.purchaseItems.RENAME_CHARACTER));
                    needToClose = true;
                } else {
                    // Back from NAME_CHARACTER returns to SKILLS_ANY, not to the last skill page
                    // in the chain.
                    currentPanel = panels.SKILLS_ANY;
                    preLoadPage();
                    needRefesh = true;
                }
                break;
            case SELECT_CLASS:
                currentPanel = panels.CREATE_CHARACTER;
                preLoadPage();
                needRefesh = true;
                break;
            case SELECT_RACE:
                currentPanel = panels.WELCOME_NEW_CHARACTER;
                preLoadPage();
                needRefesh = true;
                break;
            case SKILLS_ANY:
                currentPanel = panels.ABILITIES;
                preLoadPage();
                anySkillPtsUsed = 0;
                anySkillPtsLeft = currentCharacter.stats.numAnySkillPoints;
                anySkillsAdded = "";
                needRefesh = true;
                break;
            case SKILLS_ARMOR:
                // Skill pages run ANY, ARMOR, OFFENSE, DEFENSE, SUPPORT, so each one steps back to
                // the one before.
                currentPanel = panels.SKILLS_ANY;
                preLoadPage();
                armorSkillPtsUsed = 0;
                armorSkillPtsLeft = currentCharacter.stats.numArmorSkillPoints;
                armorSkillsAdded = "";
                needRefesh = true;
                break;
            case SKILLS_OFFENSE:
                currentPanel = panels.SKILLS_ARMOR;
                preLoadPage();
                offenseSkillPtsUsed = 0;
                offenseSkillPtsLeft = currentCharacter.stats.numOffenseSkillPoints;
                offenseSkillsAdded = "";
                needRefesh = true;
                break;
            case SKILLS_DEFENSE:
                currentPanel = panels.SKILLS_OFFENSE;
                preLoadPage();
                defenseSkillPtsUsed = 0;
                defenseSkillPtsLeft = currentCharacter.stats.numDefenseSkillPoints;
                defenseSkillsAdded = "";
                needRefesh = true;
                break;
            case SKILLS_SUPPORT:
                currentPanel = panels.SKILLS_DEFENSE;
                preLoadPage();
                supportSkillPtsUsed = 0;
                supportSkillPtsLeft = currentCharacter.stats.numSupportSkillPoints;
                supportSkillsAdded = "";
                needRefesh = true;
                break;
            case FINALIZE:
                currentPanel = panels.NAME_CHARACTER;
                preLoadPage();
                needRefesh = true;
                break;
            default:
                break;
        }
    }
    public void changeBodyPart(String partName) {
        currentCharacter.animations.getBody().getPart("head").hidden="true";
        currentCharacter.animations.getBody().removeFacialPart(partName);
        // special case for hair
        int offset=0;
        // Hair also drops any old extension, both the facial part and the body part, so a new
        // hairstyle never keeps the previous extension.
        if (partName.equals("hair")) {
            currentCharacter.animations.getBody().removeFacialPart("hairextension");
            currentCharacter.animations.getBody().removePart("hairextension");
        }
        // Texture caches are cleared before the new part is added so stale textures are not drawn
        // for it.
        currentCharacter.animations.getSpriterRenderer().getDrawer().clearTextures();
        currentCharacter.animations.getSpriterRenderer().getDrawer().clearSwapTextureCache();

        currentCharacter.animations.getBody().addFacialPart(ScreenManager.getInstance().getSpriterRenderer().getBodyReader().getNewPartOption(partName,bodyParam.getPartIDbyName(partName)));
        currentCharacter.animations.getBody().bodyThickness = bodyParam.bodyThickness;
        currentCharacter.animations.getBody().bodyHeight= bodyParam.bodyHeight;
        currentCharacter.shortStature = false;
        // Heights under 0.75 count as short stature; 0.7 sets it, 0.75 does not.
        if (currentCharacter.animations.getBody().bodyHeight < 0.75f) {
            currentCharacter.shortStature = true;
        }
        if (partName.equals("jaw")) {
            // Offsets are stored as strings, and the flipped offset always takes the same value as
            // the normal one.
            currentCharacter.animations.getBody().face.jaw.yOffset = ""+bodyParam.jawYOffset;
            currentCharacter.animations.getBody().face.jaw.yOffsetFlip = ""+bodyParam.jawYOffset;
            offset = bodyParam.jawYOffset;
            // Moving the jaw also moves the facial hair, which only exists on some bodies.
            if (currentCharacter.animations.getBody().face.facialhair != null) {
                currentCharacter.animations.getBody().face.facialhair.yOffset = "" + bodyParam.facialhairYOffset;
                currentCharacter.animations.getBody().face.facialhair.yOffsetFlip = "" + bodyParam.facialhairYOffset;
            }
        } else if (partName.equals("nose")) {
            currentCharacter.animations.getBody().face.nose.yOffset = ""+bodyParam.noseYOffset;
            currentCharacter.animations.getBody().face.nose.yOffsetFlip = ""+bodyParam.noseYOffset;
            // The nose is hidden both on the face and on the body part.
            currentCharacter.animations.getBody().face.nose.hidden = "true";
            currentCharacter.animations.getBody().getPart("nose").hidden = "true";
            offset = bodyParam.noseYOffset;
        } else if (partName.equals("eyes")) {
            currentCharacter.animations.getBody().face.eyes.yOffset = ""+bodyParam.eyesYOffset;
            currentCharacter.animations.getBody().face.eyes.yOffsetFlip = ""+bodyParam.eyesYOffset;
            offset = bodyParam.eyesYOffset;
        } else if (partName.equals("eyebrows")) {
            currentCharacter.animations.getBody().face.eyebrows.yOffset = ""+bodyParam.eyebrowsYOffset;
            currentCharacter.animations.getBody().face.eyebrows.yOffsetFlip = ""+bodyParam.eyebrowsYOffset;
            offset = bodyParam.eyebrowsYOffset;
        } else if (partName.equals("ears")) {
            currentCharacter.animations.getBody().face.ears.yOffset = ""+bodyParam.earsYOffset;
            currentCharacter.animations.getBody().face.ears.yOffsetFlip = ""+bodyParam.earsYOffset;
            Part earsPart = currentCharacter.animations.getBody().getPart("ears");
            if (earsPart != null) {
                Part hairPart = currentCharacter.animations.getBody().getPart("hair");
                if (hairPart != null) {
                    // Ear visibility follows the hair's hideEar value; with no hair the ears are
                    // shown.
                    earsPart.hidden = hairPart.hideEar;
                    currentCharacter.animations.getBody().face.ears.hidden = hairPart.hideEar;
                } else {
                    earsPart.hidden = "";
                    currentCharacter.animations.getBody().face.ears.hidden = "";
                }
            }
            offset = bodyParam.earsYOffset;
        } else if (partName.equals("mouth")) {
            currentCharacter.animations.getBody().face.mouth.yOffset = ""+bodyParam.mouthYOffset;
            currentCharacter.animations.getBody().face.mouth.yOffsetFlip = ""+bodyParam.mouthYOffset;
            offset = bodyParam.mouthYOffset;
        } else if (partName.equals("hair")) {
            // Ears are made visible first, then hidden again only if both the hair and the ears
            // parts exist.
            currentCharacter.animations.getBody().face.ears.hidden = "";
            Part hairPart = currentCharacter.animations.getBody().getPart("hair");
            if (hairPart != null) {
                Part earsPart = currentCharacter.animations.getBody().getPart("ears");
                if (earsPart != null) {
                    Log.i("UpgradeWindow", "hiding ears");
                    earsPart.hidden = hairPart.hideEar;
                    currentCharacter.animations.getBody().face.ears.hidden = hairPart.hideEar;
                } else {
                    Log.i("UpgradeWindow", "parts ears not found");
                }
            }
            currentCharacter.animations.getBody().face.hair.yOffset = ""+bodyParam.hairYOffset;
            currentCharacter.animations.getBody().face.hair.yOffsetFlip = ""+bodyParam.hairYOffset;
            offset = bodyParam.hairYOffset;
        } else if (partName.equals("facialhair")) {
            if (currentCharacter.animations.getBody().face.facialhair != null) {
                currentCharacter.animations.getBody().face.facialhair.yOffset = "" + bodyParam.facialhairYOffset;
                currentCharacter.animations.getBody().face.facialhair.yOffsetFlip = "" + bodyParam.facialhairYOffset;
            }
            offset = bodyParam.facialhairYOffset;
        }
        Log.i("UpgradeWindow", "changing body part "+partName+" to ID "+bodyParam.getPartIDbyName(partName)+" offset="+offset);
        // Setting the same body again makes the renderer pick up the changed parts.
        currentCharacter.animations.setBody(currentCharacter.animations.getBody());
        // Changing hair or facial hair recolors all three hair parts; facial hair uses its own
        // color IDs.
        if (partName.equals("hair") || partName.equals("facialhair")) {
            // set hair color
            currentCharacter.animations.getBody().setColor("hair","hair",bodyParam.hairBaseColorID,bodyParam.hairDarkColorID,bodyParam.hairLightColorID);
            currentCharacter.animations.getBody().setColor("hairextension","hair",bodyParam.hairBaseColorID,bodyParam.hairDarkColorID,bodyParam.hairLightColorID);

            currentCharacter.animations.getBody().setColor("facialhair", "hair", bodyParam.facialHairBaseColorID, bodyParam.facialHairDarkColorID, bodyParam.facialHairLightColorID);
        } else if (partName.equals("skin")) {
            // Skin color is stored as body defaults and then repainted over every skin part, which
            // is why skin reloads the long list below.
            currentCharacter.animations.getBody().defaultColorBaseSet = "skin";
            currentCharacter.animations.getBody().defaultColorBase = ""+bodyParam.skinBaseColorID;
            currentCharacter.animations.getBody().defaultColorDarkSet = "skin";
            currentCharacter.animations.getBody().defaultColorDark =""+bodyParam.skinDarkColorID;
            currentCharacter.animations.getBody().defaultColorLightSet = "skin";
            currentCharacter.animations.getBody().defaultColorLight =""+bodyParam.skinLightColorID;
            currentCharacter.animations.getBody().repaintAllSkin();
        } else if (partName.equals("mouth")) {
            currentCharacter.animations.getBody().setColor("mouth", "lips", bodyParam.mouthBaseColorID, bodyParam.mouthDarkColorID, bodyParam.mouthLightColorID);
        } else if (partName.equals("eyebrows")) {
            currentCharacter.animations.getBody().setColor("eyebrows", "hair", bodyParam.eyebrowsBaseColorID, bodyParam.eyebrowsDarkColorID, bodyParam.eyebrowsLightColorID);
        } else if (partName.equals("eyes")) {
            currentCharacter.animations.getBody().setColor("eyes", "eyes", bodyParam.eyesBaseColorID, bodyParam.eyesDarkColorID, bodyParam.eyesLightColorID);
        }
        if ("hair".equals(partName)) {
            currentCharacter.animations.loadSwapTexture("hair", currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("hairextension", currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("facialhair", currentCharacter.getId().toString());
        } else if ("skin".equals(partName)) {
            currentCharacter.animations.loadSwapTexture("nose",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("ears",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("jaw",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("head",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("neck",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("torso",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_upper_arm",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_upper_arm",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("groin",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_lower_arm",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_lower_arm",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_upper_leg",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_upper_leg",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_lower_leg",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_lower_leg_alt",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_lower_leg",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_lower_leg_in",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_lower_leg_out",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_foot_out",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_foot_in",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_foot",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_foot_alt",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_hand_closed",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_hand_open",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_hand_closed",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_hand_open",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_hand_fingers_closed",currentCharacter.getId().toString());

        } else if ("nose".equals(partName)) {
            // Nose and jaw reload nose, jaw and facial hair together, since the jaw offset also
            // moves the facial hair.
            currentCharacter.animations.loadSwapTexture("nose", currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("jaw", currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("facialhair", currentCharacter.getId().toString());
        } else if ("jaw".equals(partName)) {
            currentCharacter.animations.loadSwapTexture("nose", currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("jaw", currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("facialhair", currentCharacter.getId().toString());
        } else {
            currentCharacter.animations.loadSwapTexture(partName, currentCharacter.getId().toString());
        }
        // Textures are updated before the portrait is retaken so the portrait shows the new part.
        currentCharacter.animations.updateBodyTextures();
        currentCharacter.retrievePortrait();
    }

    public void changePitch(float voicePitchMod) {
        currentCharacter.voicePitchMod = voicePitchMod;
    }

    public void changeBody(Boolean newRandomFacial) {
        // Gender and race are applied to the parameters before the body is built, so the new body
        // follows the current selection.
        bodyParam.setGenderRace(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), genderSelected,raceSelected);
        if (newRandomFacial) {
            bodyParam.randomizeFacialOffsets();
        }
        Body newBody = library.loadBodyFromParameter(bodyParam);
        currentCharacter.shortStature = false;
        if (currentCharacter.animations.getBody().bodyHeight < 0.75f) {
            currentCharacter.shortStature = true;
        }
        currentCharacter.animations.setBody(newBody);
        // closedeyes is used without a null check, so every body built from parameters must have
        // that part.
        newBody.getPart("closedeyes").hidden = "true";
        Part nosePart = newBody.getPart("nose");
        if (nosePart != null) {
            nosePart.hidden = "true";
        }

        Part hairPart = newBody.getPart("hair");
        if (hairPart != null) {
            // An empty lowestOffset or highestOffset means no limit; otherwise the value must
            // parse as an integer or Integer.valueOf throws. With lowestOffset "-3" and
            // hairYOffset -5, the offset is raised to -3.
            if (!hairPart.lowestOffset.equals("")) {
                if (bodyParam.hairYOffset < Integer.valueOf(hairPart.lowestOffset)) {
                    bodyParam.hairYOffset = Integer.valueOf(hairPart.lowestOffset);
                    newBody.face.hair.yOffset = hairPart.lowestOffset;
                    // The hair extension moves with the hair so the two pieces stay aligned.
                    if (newBody.face.hairextension != null) {
                        newBody.face.hairextension.yOffset = hairPart.lowestOffset;
                    }
                }
            }
            if (!hairPart.highestOffset.equals("")) {
                if (bodyParam.hairYOffset > Integer.valueOf(hairPart.highestOffset)) {
                    bodyParam.hairYOffset = Integer.valueOf(hairPart.highestOffset);
                    newBody.face.hair.yOffset = hairPart.highestOffset;
                    if (newBody.face.hairextension != null) {
                        newBody.face.hairextension.yOffset = hairPart.highestOffset;
                    }
                }
            }
            // Any non-empty hideEar hides the ears here, while changeBodyPart copies the hideEar
            // value itself.
            if (!hairPart.hideEar.equals("")) {
                Part earsPart = newBody.getPart("ears");
                if (earsPart != null) {
                    Log.i("UpgradeWindow", "hiding ears");
                    earsPart.hidden = "true";
                    newBody.face.ears.hidden = "true";
                } else {
                    Log.i("UpgradeWindow", "parts ears not found");
                }
            }
        }

        currentCharacter.stats.gender = newBody.gender;
        // Old swap textures are cleared before the full reload so no texture from the previous
        // body is kept.
        currentCharacter.animations.clearSwapTextures();
        currentCharacter.animations.loadSwapTextures(true,currentCharacter.getId().toString());
        currentCharacter.animations.updateBodyTextures();
        // The portrait is taken last, after the body textures are updated.
        currentCharacter.retrievePortrait();
    }

    public void getCurrentPage() {

        currentPanel = panels.NOTHING;
        // doingFacelift and renamingCharacter are Boolean wrappers, so they must be set before
        // this runs; unboxing a null one throws a NullPointerException.
        if (doingFacelift) {
            currentPanel = panels.CREATE_CHARACTER;
        }
        // Precedence runs lowest to highest: facelift, then the first point category with points
        // left and not skipped (which replaces the facelift page), then CONGRATS when the level is
        // newer than the last notified one, and renaming overrides all of them.
        if (currentCharacter.stats.level > currentCharacter.stats.lastLevelUpgradeNotify) {
            currentPanel = panels.CONGRATS;
        } else {
            // The skip flags let a category be passed over while its points stay unspent, so the
            // chain falls through to the next one.
            if (currentCharacter.stats.numAttributePoints > 0 && !skipAttributes) {
                currentPanel = panels.ATTRIBUTES;
            } else if (currentCharacter.stats.numAbilityPoints > 0 && !skipAbilities) {
                currentPanel = panels.ABILITIES;
            } else if (currentCharacter.stats.numAnySkillPoints > 0 && !skipAnySkill) {
                currentPanel = panels.SKILLS_ANY;
            } else if (currentCharacter.stats.numArmorSkillPoints > 0 && !skipArmorSkill) {
                currentPanel = panels.SKILLS_ARMOR;
            } else if (currentCharacter.stats.numOffenseSkillPoints > 0 && !skipOffenseSkill) {
                currentPanel = panels.SKILLS_OFFENSE;
            } else if (currentCharacter.stats.numDefenseSkillPoints > 0 && !skipDefenseSkill) {
                currentPanel = panels.SKILLS_DEFENSE;
            } else if (currentCharacter.stats.numSupportSkillPoints > 0 && !skipSupportSkill) {
                currentPanel = panels.SKILLS_SUPPORT;
            }
        }
        if (renamingCharacter) {
            currentPanel = panels.NAME_CHARACTER;
        }
        Log.i("UpgradeWindow", "getCurrentPage()="+currentPanel.toString());
        // NOTHING means no page has work left, so control passes to the next character instead of
        // showing an empty window.
        if (currentPanel == panels.NOTHING) {
            // let's move to the next character
            moveToNextCharacter();
        } else if (currentPanel == panels.ABILITIES) {
            // The ability list is filled only when ABILITIES is picked here; other pages load
            // through preLoadPage.
            populateAbilityList();
        }
    }

}
