package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;

// Class that creates and manages the upgrade window for the game
public class UpgradeWindow implements Disposable {
    // Various window related variables
    private final Skin uiSkin;
    private float w;
    private float h;
    private Dialog myDialog;
    /**
     * These flags are boxed Booleans. Each one must be assigned before it is tested with !, ||, or
     * an if, since unboxing null throws a NullPointerException.
     */
    private Boolean visible;
    private Boolean needToClose;
    private Boolean btnPreviousDisabled;
    private Boolean btnNextDisabled;
    private String hScrollPaneStyle;
    private String vScrollPaneStyle;
    private float scale;
    private float dialogW, dialogH;
    private int buttonSize, smallButtonSize;
    private int gap, smallGap, medGap;
    private int iconSize, smallIconSize;
    private int valueWidth, frameSize;
    Boolean fullScreen;
    private Library library;
    int oldScreenWidth;
    int oldScreenHeight;
    private String genderSelected;
    private String nameSelected;
    private CharacterStats.raceTypes raceSelected;
    private Boolean phoneMode;

    /**
     * The SKILLS_ prefix is part of the routing logic: setScrollbar and getScrollbar match these
     * constants by name.
     */
    public enum panels {NOTHING, CONGRATS, ATTRIBUTES, ABILITIES, SKILLS_ANY, SKILLS_OFFENSE, SKILLS_DEFENSE, SKILLS_SUPPORT, SKILLS_ARMOR, WELCOME_NEW_CHARACTER, CREATE_CHARACTER, SELECT_CLASS, SELECT_RACE, NAME_CHARACTER, FINALIZE, FAREWELL};
    public enum attributes {STRENGTH, CONSTITUTION, INTELLIGENCE, DEXTERITY, CHARISMA, FORTITUDE}

    public panels currentPanel;
    String tooltip_text;
    ScrollPane panelView;
    Table innerTable;

    // List views used on the dialog
    AbilityListView alv;
    AbilityListView calv;
    SkillListView slv;
    SkillListView cslv;
    RaceListView racelv;
    ClassListView classlv;
    public Boolean needRefesh;
    public int mouseX;

    // Buttons we create and use
    final TextButton btnNext;
    final TextButton btnPrevious;
    final TextButton btnShuffle;
    final TextButton btnShuffleName;
    final ImageButton btnMale;
    final ImageButton btnFemale;

    final ImageButton btnAddAbility;
    final ImageButton btnAddSkill;

    final Button fullScreenButton;

    // Our buttons to increment and decrement our attributes
    final ImageButton btnSTRPlus;
    final ImageButton btnSTRMinus;
    final ImageButton btnCONPlus;
    final ImageButton btnCONMinus;
    final ImageButton btnINTPlus;
    final ImageButton btnINTMinus;
    final ImageButton btnDEXPlus;
    final ImageButton btnDEXMinus;
    final ImageButton btnCHRPlus;
    final ImageButton btnCHRMinus;
    final ImageButton btnFORPlus;
    final ImageButton btnFORMinus;

    // Various variables and objects we need defined
    BodyLoader.BodyParameter bodyParam;
    Boolean doingFacelift, renamingCharacter;
    CharacterRenderer currentCharacter;

    /**
     * public void setSize(float width, float height, float scale)
     *
     * Rebuilds the dialog for the given size and scale, picks the scroll pane styles, recalculates the
     * sizing variables, creates the panel scroll pane and rescales the button text.
     *
     * @param width float
     * @param height float
     * @param scale float
     */
    public void setSize(float width, float height, float scale)
    {
        // Set our local parameters
        this.w =  width;
        this.h = height;
        this.dialogH = height;
        this.dialogW = width;
        this.scale = scale;
        this.myDialog = null;

        // Create the dialog
        this.myDialog = new Dialog("", uiSkin, "dialog-blackback") {
            // The dialog's preferred size comes from dialogW and dialogH, read each time the
            // layout runs, so the dialog always lays out at the size last passed to setSize rather
            // than at the size of its contents.
            public float getPrefWidth () {
                return dialogW;
            }
            public float getPrefHeight () {
                return dialogH;
            }
        };

        // Handle scroll pane styles
        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy-large";
        // Desktop windows 2200 pixels wide or narrower get the smaller scroll bar styles. On other
        // platforms the smaller styles are used only outside phone mode and below a scale of 0.75,
        // so phone mode always keeps the large ones.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() <= 2200)
            {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            // phoneMode must be assigned before setSize is called, because negating a null Boolean
            // throws a NullPointerException.
            if (!phoneMode && (scale < 0.75f))
            {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }

        // Calculate new sizing variables
        gap = (int)(30.0f * this.scale);
        buttonSize = (int)(96.0f * this.scale);
        valueWidth = (int)(100.0f * this.scale);
        smallGap = (int)(10.0f * this.scale);
        medGap = (int)(20.0f * this.scale);
        frameSize = (int)(74.0f * this.scale);
        iconSize = (int)(86.0f * this.scale);
        smallIconSize = (int)(48.0f * this.scale);
        smallButtonSize = (int)(32.0f * this.scale);

        // Create the panel scroll pane around the inner table
        panelView = new ScrollPane(innerTable, uiSkin, this.vScrollPaneStyle);
        panelView.setFadeScrollBars(false);
        panelView.setVariableSizeKnobs(false);
        // Only vertical scrolling stays enabled.
        panelView.setScrollingDisabled(true, false);

        // Size the dialog
        myDialog.setHeight(height);
        myDialog.setWidth(width);

        // Adjust the buttons text
        if (btnNext != null) {
            btnNext.getLabel().setFontScale(this.scale * 1.25f);
        }
        if (btnPrevious != null) {
            btnPrevious.getLabel().setFontScale(this.scale * 1.25f);
        }
        if (btnShuffle != null) {
            btnShuffle.getLabel().setFontScale(this.scale * 1.25f);
        }
        if (btnShuffleName != null) {
            btnShuffleName.getLabel().setFontScale(this.scale * 1.25f);
        }
    }
        
    // Get current width
    public float getWidth()
    {
        return(w);
    }

    // Rescale the button text and relabel the navigation buttons for a facelift or rename
    public void setupButtons() {
        // Adjust the buttons text
        if (btnNext != null) {
            btnNext.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (btnPrevious != null) {
            btnPrevious.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (btnShuffle != null) {
            btnShuffle.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (btnShuffleName != null) {
            btnShuffleName.getLabel().setFontScale(this.scale * 1.5f);
        }
        // The labels are switched for a facelift or rename, and this method never switches them
        // back.
        if (doingFacelift || renamingCharacter) {
            btnPrevious.getLabel().setText("Cancel");
            btnNext.getLabel().setText("Do it!");
        }
    }

    // Setup button handlers and initialization.
    public void initialButtonSetup()
    {
        // The next button moves to the next page
        btnNext.addListener(new ClickListener() {

            public void clicked(InputEvent event, float x, float y) {
                // Dont' do much if the next button has been disabled
                if (!btnNextDisabled) {
                    tooltip_text = "";
                    Log.i("UpgradeWindow", "Clicked Next");
                    library.playSound("open");
                    nextPage();
                }
            }
        });
        btnPrevious.addListener(new ClickListener() {

            public void clicked(InputEvent event, float x, float y) {
                // Don't do much if the previous button has been disabled
                if (!btnPreviousDisabled) {
                    tooltip_text = "";
                    Log.i("UpgradeWindow", "Clicked Previous");
                    library.playSound("open");
                    previousPage();
                }
            }
        });

        fullScreenButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                library.playSound("buttonClick");
                // The log shows the value being switched to, which is the negation of the current
                // one.
                Log.i("UpgradeWindow", "fullScreenButton.clicked(" + !fullScreen + ")", false);
                fullScreen = !fullScreen;
                // setChecked fires a ChangeEvent, not a click, so this ClickListener is not
                // re-entered.
                fullScreenButton.setChecked(fullScreen);
                setFullScreen(fullScreen);
            }
        });

        // A ChangeListener also fires when the button's checked state is changed in code, not only
        // when the user clicks it.
        btnShuffle.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                // Randomize the body parts
                library.playSound("click3");
                // The new random parameters have to be applied to the body, skin and hair before
                // refreshDisplay, or the old look would be redrawn.
                bodyParam.randomize(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), genderSelected, raceSelected);
                changeBody(true);
                changeBodyPart("skin");
                changeBodyPart("hair");
                refreshDisplay();
            }
        });

        btnShuffleName.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                // Ramdonize the player's name
                library.playSound("click3");
                String newName = library.getRandomCharacterName(currentCharacter.stats.gender);
                // The name is written to the character stats and also kept in nameSelected, so
                // both hold the same value.
                currentCharacter.stats.setCharacterName(newName, currentCharacter.getId().toString());
                nameSelected = newName;
                refreshDisplay();
            }
        });

        // Adjust the buttons text
        if (btnNext != null) {
            btnNext.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (btnPrevious != null) {
            btnPrevious.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (btnShuffle != null) {
            btnShuffle.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (btnShuffleName != null) {
            btnShuffleName.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (doingFacelift || renamingCharacter) {
            btnPrevious.getLabel().setText("Cancel");
            btnNext.getLabel().setText("Do it!");
        }

        // This button allows one to decrement their strength
        btnSTRMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked STR Minus");
                changeAttributePoints(attributes.STRENGTH, -1);
                refreshDisplay();
            }
        });

        // This button allows one to increment their strength with unallocated attributes
        btnSTRPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked STR Plus");
                changeAttributePoints(attributes.STRENGTH, 1);
                refreshDisplay();
            }
        });

        // This button allows one to decrement their Intelligence
        btnINTMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked INT Minus");
                changeAttributePoints(attributes.INTELLIGENCE, -1);
                refreshDisplay();
            }
        });

        // This button allows one to increment their Intelligence with unallocated attributes
        btnINTPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked INT Plus");
                changeAttributePoints(attributes.INTELLIGENCE, 1);
                refreshDisplay();
            }
        });

        // This button allows one to decrement their Constitution
        btnCONMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked CON Minus");
                changeAttributePoints(attributes.CONSTITUTION, -1);
                refreshDisplay();
            }
        });

        // This button allows one to increment their Constitution with unallocated attributes
        btnCONPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked CON Plus");
                changeAttributePoints(attributes.CONSTITUTION, 1);
                refreshDisplay();
            }
        });

        // This button allows one to decrement their Dexterity
        btnDEXMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked DEX Minus");
                changeAttributePoints(attributes.DEXTERITY, -1);
                refreshDisplay();
            }
        });

        // This button allows one to increment their Dexterity with unallocated attributes
        btnDEXPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked DEX Plus");
                changeAttributePoints(attributes.DEXTERITY, 1);
                refreshDisplay();
            }
        });

        // This button allows one to decrement their Charisma
        btnCHRMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked CHR Minus");
                changeAttributePoints(attributes.CHARISMA, -1);
                refreshDisplay();
            }
        });

        // This button allows one to increment their Charisma with unallocated attributes
        btnCHRPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked CHR Plus");
                changeAttributePoints(attributes.CHARISMA, 1);
                refreshDisplay();
            }
        });

        // This button allows one to decrement their Fortitude
        btnFORMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked FOR Minus");
                changeAttributePoints(attributes.FORTITUDE, -1);
                refreshDisplay();
            }
        });

        // This button allows one to increment their Fortitude with unallocated attributes
        btnFORPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked FOR Plus");
                changeAttributePoints(attributes.FORTITUDE, 1);
                refreshDisplay();
            }
        });

        // This button adds the selected ability to the character
        btnAddAbility.addListener(new ClickListener() {
            @Override
            // The display rebuild resets both ability list views, so their scroll positions are remembered
            // and restored afterwards.
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked ADD Ability");
                float oldAlv, oldCalv;

                // Get the old positions the list views are currently scrolled to
                oldAlv = alv.getScrollbar();
                oldCalv = calv.getScrollbar();

                // Add the ability to the character
                addAbility(alv.si.selectedId);
                // Clearing the selection means a second click cannot add the same ability again
                // without a new selection.
                alv.si.selectedId = "";

                // Refresh the list views
                refreshDisplay();

                // And restore the scroll positions
                alv.setScrollbar(oldAlv);
                calv.setScrollbar(oldCalv);
            }
        });



        // This button adds the selected skill to the character
        btnAddSkill.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked ADD Skill");
                // With no skill selected there is nothing to add, and the display is not
                // refreshed.
                if (slv.si.selectedId.equals("")) {
                    return;
                }

                // Get the current skill instances and the max the skill can be assigned and check it
                Skill gotSkill = library.getSkillFromLibrary(slv.si.selectedId);
                int numSkillInstances = currentCharacter.stats.countSkillInstances(gotSkill.UID);
                // A skill may be held reUseMax + 1 times. A reUseMax of 0 allows one copy, and a
                // reUseMax of 2 allows three.
                if (numSkillInstances < (gotSkill.reUseMax + 1)) {
                    // We can add the skill, so lets safely do it!
                    addSkill(slv.si.selectedId);
                }

                // Check to see if we need to reset the skill instance selected.
                numSkillInstances = cslv.countSkillInstances(cslv.skills, gotSkill.UID);
                // Once the limit is reached, the selection is cleared, so further clicks return
                // early at the empty-selection check.
                if (numSkillInstances >= (gotSkill.reUseMax + 1)) {
                    slv.si.selectedId = "";
                }

                refreshDisplay();
            }
        });

        // This button selects the male gender
        btnMale.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked Male Button");
                library.playSound("click3");
                genderSelected = "Male";
                // Only one gender button stays checked. Choosing either one is what enables Next
                // on this panel.
                btnMale.setChecked(true);
                btnFemale.setChecked(false);
                btnNextDisabled = false;
                tooltip_text = "Click on the NEXT button to proceed if you are happy with your selection.";
                refreshDisplay();
            }
        });

        // This button selects the female gender
        btnFemale.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked Female Button");
                library.playSound("click3");
                genderSelected = "Female";
                btnMale.setChecked(false);
                btnFemale.setChecked(true);
                btnNextDisabled = false;
                tooltip_text = "Click on the NEXT button to proceed if you are happy with your selection.";
                refreshDisplay();
            }
        });

    }

    // Whether the dialog is visible
    public Boolean isVisible()
    {
        return(visible);
    }

    // Close the dialog
    public void closeDialog()
    {
        // needToClose is cleared as well, so a pending close request is not handled again after
        // the dialog is hidden.
        visible = false;
        needToClose = false;
    }

    // Set the scrollbar
    public void setScrollbar(float position)
    {
        // Depending on the screen type being displayed, we need to call the correct list view to set it's scroll position
        if (currentPanel.toString().startsWith("SKILLS")) {
            // Skills panels place one list on each half of the window. With w = 1920, a mouseX
            // below 960 scrolls slv and anything else scrolls cslv.
            if (mouseX < (w * 0.5f)) {
                if (slv != null) {
                    slv.setScrollbar(position);
                }
            } else {
                if (cslv != null) {
                    cslv.setScrollbar(position);
                }
            }
        } else {
            if (currentPanel == panels.ABILITIES) {
                if (mouseX < (w * 0.5f)) {
                    if (alv != null) {
                        alv.setScrollbar(position);
                    }
                } else {
                    if (calv != null) {
                        calv.setScrollbar(position);
                    }
                }
            } else {
                if (currentPanel == panels.SELECT_RACE) {
                    if (racelv != null) {
                        racelv.setScrollbar(position);
                    }
                } else {
                    if (currentPanel == panels.SELECT_CLASS) {
                        if (classlv != null) {
                            classlv.setScrollbar(position);
                        }
                    } else {
                        if (panelView != null) {
                            panelView.setScrollPercentY(position);
                        }
                    }
                }
            }
        }
    }

    // Return the scroll position of the list view displayed on the screen
    public float getScrollbar()
    {
        // Same as above.
        if (currentPanel.toString().startsWith("SKILLS")) {
            // When the list view picked for the panel and mouse half is null, this falls through
            // and returns 0.
            if (mouseX < (w * 0.5f)) {
                if (slv != null) {
                    return (slv.getScrollbar());
                }
            } else {
                if (cslv != null) {
                    return (cslv.getScrollbar());
                }
            }
        } else {
            if (currentPanel == panels.ABILITIES) {
                if (mouseX < (w * 0.5f)) {
                    if (alv != null) {
                        return (alv.getScrollbar());
                    }
                } else {
                    if (calv != null) {
                        return (calv.getScrollbar());
                    }
                }
            } else {
                if (currentPanel == panels.SELECT_RACE) {
                    if (racelv != null) {
                        return (racelv.getScrollbar());
                    }
                } else {
                    if (currentPanel == panels.SELECT_CLASS) {
                        if (classlv != null) {
                            return (classlv.getScrollbar());
                        }
                    } else {
                        // Any other panel uses the general panelView
                        if (panelView != null) {
                            return (panelView.getScrollPercentY());
                        }
                    }
                }
            }
        }

        return(0.0f);
    }

    // Toggle full screen
    public void setFullScreen(Boolean fullScreen)
    {
        // Depends entirely on the platform type being used
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            this.fullScreen = fullScreen;

            // Are we going into fullscreen mode or out of it?
            Log.i("UpgradeWindow", "Setting fullscreen to " + fullScreen);
            Log.i("UpgradeWindow", "old screen h x w => " + oldScreenHeight + " x " + oldScreenWidth);
            if (!fullScreen) {
                // Turning off fullscreen: restore the old window size
                Gdx.graphics.setWindowedMode(oldScreenWidth, oldScreenHeight);
            } else {
                // Get the display mode for the current screen, and set it as full scree mode
                Graphics.DisplayMode dm = Gdx.graphics.getDisplayMode();
                // Fullscreen uses the current display mode of the monitor the window is on.
                Gdx.graphics.setFullscreenMode(dm);
            }
            // The choice is saved immediately so the next start uses the same mode.
            ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_FULL_SCREEN, this.fullScreen);
            ScreenManager.getInstance().getGameLoader().saveSettings();

            // The screen size has just changed, so the owner is told to rebuild the layout.
            needRefesh = true;
        }
    }

}
