package com.elnofen;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import java.util.ArrayList;

/**
 * Character sheet overlay with five pages (attributes, skills, inventory, spells, beastiary) and
 * prev/next stepping through myCharacters. Which pages a character may use is decided by three
 * different checks: canSeeCharacterInfo in refreshButtons, isPlayerControlled in
 * nextPage/previousPage, and beingType in changePage, which has the final say.
 */
public class CharacterInfoDialog implements Disposable {
  private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
  private float scale;

  private int buttonSize;
  private int gap;
  private int smallGap;

  private Dialog myDialog;
  private Stage myStage;

  final ImageButton attributesPageButton;
  final ImageButton skillsPageButton;
  final ImageButton inventoryPageButton;
  final ImageButton spellsPageButton;
  final ImageButton beastiaryPageButton;
  final ImageButton btnPrev, btnNext;
  final ImageButton btnOK;

  public enum displayPages {
    ATTRIBUTES,
    SKILLS,
    INVENTORY,
    SPELLS,
    BEASTIARY;
  }

  private displayPages selectedPage;
  private Boolean weaponsToggle;
  private Boolean needToClose;
  private String selectedInventoryId;
  String tooltip_text;
  private CharacterRenderer currentCharacter;
  ArrayList<CharacterRenderer> myCharacters;
  private Library library;

  Table beastPicTable;

  ScrollPane panelSkills = null;
  ScrollPane panelSpells = null;
  private int lastSelectionPosition = -1;
  Label titleLabel;

  private Boolean visible;

  /**
   * Invoke the dialog as an overlay window
   *
   * @param myStage Stage to be used
   * @param x Position to be used (X)
   * @param y Position to be used (Y)
   */
  public void show(Stage myStage, int x, int y) {

    // Clearing the stage leaves the dialog as its only actor. Unlike showAndCenter, this does not
    // redraw the header or the page.
    this.myStage = myStage;
    myStage.clear();

    myDialog.show(this.myStage);
    myDialog.setPosition(x, y);

    Log.i(
        "CharacterInfoDialog",
        "Dialog: x="
            + myDialog.getX()
            + ", y="
            + myDialog.getY()
            + ", w="
            + myDialog.getWidth()
            + ", h="
            + myDialog.getHeight());
  }

  /**
   * Invoke the dialog centred on the stage
   *
   * @param myStage Stage to be invoked
   */
  public void showAndCenter(Stage myStage) {

    // Order matters: drawHeader creates titleLabel, and changePage calls changeHeader, which
    // dereferences it. Calling changePage before the header is drawn would fail on a null
    // titleLabel.
    this.myStage = myStage;
    this.myStage.clear();

    myDialog.show(this.myStage);
    myDialog.center();

    clearHeader();
    drawHeader();

    clearInfo();

    refreshButtons();
    changePage(selectedPage);
  }

  /** Shift to display the next character in the list */
  public void moveToNext() {
    Log.i("CharacterInfoDialog", "moveToNext()");
    if (myCharacters.size() < 2) return; // stop no more to display

    Log.i("CharacterInfoDialog", "getCurrentCharacterIndex()=" + getCurrentCharacterIndex());
    // Wraps forward, e.g. with 3 characters index 2 becomes 3, which is past the end, so it
    // becomes 0. If the current character is not in the list, the index is -1 and this starts at
    // 0.
    int idx = getCurrentCharacterIndex() + 1;
    if (idx > (myCharacters.size() - 1)) idx = 0;
    Log.i("CharacterInfoDialog", "next index=" + idx);

    if ((currentCharacter = myCharacters.get(idx)) != null) {
      // Character should exist if in list
      Log.i("CharacterInfoDialog", "current character set to " + currentCharacter.stats.getCharacterName());
      weaponsToggle = currentCharacter.weaponsDrawn;
    }

    selectedInventoryId = "";
    tooltip_text = "";

    clearInfo();
    // The beast picture is rebuilt for each newly selected character that cannot see the full
    // info.
    if (!currentCharacter.canSeeCharacterInfo()) {
      beastPicTable = getBeastiaryPicTable();
    }
    changePage(selectedPage);
  }

  /** Step back to previous character in the list */
  public void moveToPrevious() {
    Log.i("CharacterInfoDialog", "moveToPrevious()");
    if (myCharacters.size() < 2) return; // stop no more to display

    // Wraps backward, e.g. with 3 characters index 0 gives -1 + 3 = 2. If the current character is
    // missing, -2 + size is still at least 0 because of the size check above.
    int last = getCurrentCharacterIndex() - 1;
    if (last < 0) last = last + myCharacters.size();
    currentCharacter = myCharacters.get(last);
    if (currentCharacter != null) {
      // Character should exist if in list
      weaponsToggle = currentCharacter.weaponsDrawn;
    }
    tooltip_text = "";
    selectedInventoryId = "";

    clearInfo();
    if (!currentCharacter.canSeeCharacterInfo()) {
      beastPicTable = getBeastiaryPicTable();
    }
    changePage(selectedPage);
  }

  /** Enable the page buttons that fit the current character and keep the selected page valid */
  private void refreshButtons() {
    Log.i("CharacterInfoDialog", "refreshButtons()");

    // Everything is unchecked first. Only the fallback to ATTRIBUTES re-checks a button here, so
    // the caller must set the checked state after this runs.
    attributesPageButton.setChecked(false);
    skillsPageButton.setChecked(false);
    inventoryPageButton.setChecked(false);
    spellsPageButton.setChecked(false);
    beastiaryPageButton.setChecked(false);

    if (currentCharacter.canSeeCharacterInfo()) {
      attributesPageButton.setDisabled(false);
      skillsPageButton.setDisabled(false);
      inventoryPageButton.setDisabled(false);
      spellsPageButton.setDisabled(false);
      beastiaryPageButton.setDisabled(true);
      if (selectedPage == displayPages.BEASTIARY) {
        selectedPage = displayPages.ATTRIBUTES;
        attributesPageButton.setChecked(true);
      }
    } else {
      skillsPageButton.setDisabled(true);
      inventoryPageButton.setDisabled(true);
      spellsPageButton.setDisabled(true);
      beastiaryPageButton.setDisabled(false);
      // For these characters ATTRIBUTES, SPELLS and BEASTIARY are kept as selected pages, even
      // though the spells button itself is disabled.
      if ((selectedPage == displayPages.ATTRIBUTES) || (selectedPage == displayPages.BEASTIARY)|| (selectedPage == displayPages.SPELLS)) {
        // OK
      } else {
        selectedPage = displayPages.ATTRIBUTES;
        attributesPageButton.setChecked(true);
      }
    }
  }

  /**
   * Player-controlled cycle: ATTRIBUTES, INVENTORY, SPELLS, SKILLS, then back to ATTRIBUTES, which
   * is the header button order. Any other character alternates between ATTRIBUTES and BEASTIARY.
   */
  public void nextPage() {
    if (selectedPage == displayPages.ATTRIBUTES) {
      selectedPage = displayPages.INVENTORY;
      if (!currentCharacter.isPlayerControlled()) {
        selectedPage = displayPages.BEASTIARY;
      }
    } else if (selectedPage == displayPages.INVENTORY) {
      selectedPage = displayPages.SPELLS;
      if (!currentCharacter.isPlayerControlled()) {
        selectedPage = displayPages.BEASTIARY;
      }
    } else if (selectedPage == displayPages.SPELLS) {
      selectedPage = displayPages.SKILLS;
      if (!currentCharacter.isPlayerControlled()) {
        selectedPage = displayPages.BEASTIARY;
      }
    } else if (selectedPage == displayPages.SKILLS) {
      selectedPage = displayPages.BEASTIARY;
      if (currentCharacter.isPlayerControlled()) { // not Beastiary page
        selectedPage = displayPages.ATTRIBUTES;
      }
    } else if (selectedPage == displayPages.BEASTIARY) {
      selectedPage = displayPages.ATTRIBUTES;
    }
    changePage(selectedPage);
  }

  /**
   * Exact reverse of nextPage. Player-controlled: ATTRIBUTES, SKILLS, SPELLS, INVENTORY. Others
   * step from any page back to ATTRIBUTES, and from ATTRIBUTES to BEASTIARY.
   */
  public void previousPage() {
    if (selectedPage == displayPages.ATTRIBUTES) {
      selectedPage = displayPages.BEASTIARY;
      if (currentCharacter.isPlayerControlled()) { // not Beastiary page
        selectedPage = displayPages.SKILLS;
      }
    } else if (selectedPage == displayPages.INVENTORY) {
      selectedPage = displayPages.ATTRIBUTES;
    } else if (selectedPage == displayPages.SPELLS) {
      selectedPage = displayPages.INVENTORY;
      if (!currentCharacter.isPlayerControlled()) {
        selectedPage = displayPages.ATTRIBUTES;
      }
    } else if (selectedPage == displayPages.SKILLS) {
      selectedPage = displayPages.SPELLS;
      if (!currentCharacter.isPlayerControlled()) {
        selectedPage = displayPages.ATTRIBUTES;
      }
    } else if (selectedPage == displayPages.BEASTIARY) {
      selectedPage = displayPages.SKILLS;
      if (!currentCharacter.isPlayerControlled()) {
        selectedPage = displayPages.ATTRIBUTES;
      }
    }
    changePage(selectedPage);
  }

  public void changePage(displayPages selectedPage) {
    Log.i("CharacterInfoDialog", "changePage() to " + selectedPage.toString());
    this.selectedPage = selectedPage;

    clearInfo();
    changeHeader();
    // Must run before the branch below, since it unchecks every button that the branch then
    // checks.
    refreshButtons();
    // A HUMAN never shows BEASTIARY. Any other type only ever shows BEASTIARY or ATTRIBUTES,
    // whatever page was requested.
    if (currentCharacter.stats.beingType == Monster.monsterTypes.HUMAN) {
      // Humans get the full set of pages, but no beastiary page
      if (this.selectedPage != displayPages.INVENTORY) {
        selectedInventoryId = "";
        lastSelectionPosition = -1;
      }
      if (this.selectedPage == displayPages.ATTRIBUTES) {
        drawAttributes();
        attributesPageButton.setChecked(true);
      } else if (this.selectedPage == displayPages.SKILLS) {
        drawSkills();
        skillsPageButton.setChecked(true);
      } else if (this.selectedPage == displayPages.INVENTORY) {
        // ensure we have the full body graphic using the current weapons
        // position
        if (currentCharacter.weaponsDrawn
            != currentCharacter.getFullPortraitWeaponsDrawn()) {
          currentCharacter.retrieveFullBodyPortrait();
        }
        drawInventory();
        inventoryPageButton.setChecked(true);
      } else if (this.selectedPage == displayPages.SPELLS) {
        drawSpells();
        spellsPageButton.setChecked(true);
      } else if (this.selectedPage == displayPages.BEASTIARY) {
        this.selectedPage = displayPages.ATTRIBUTES;
        drawAttributes();
        attributesPageButton.setChecked(true);
      }
    } else {
      // provide beastiary-focused feedback if it makes sense
      if (this.selectedPage == displayPages.BEASTIARY) {
        drawBeastiary();
        beastiaryPageButton.setChecked(true);
      } else {
        this.selectedPage = displayPages.ATTRIBUTES;
        drawAttributes();
        attributesPageButton.setChecked(true);
      }
    }
  }

  /**
   * Redraws the current page without calling refreshButtons, and keeps the inventory selection
   * only on the inventory page.
   */
  public void refreshPage() {
    Log.i("CharacterInfoDialog", "refreshPage()");
    clearInfo();
    changeHeader();
    if (this.selectedPage == displayPages.ATTRIBUTES) {
      selectedInventoryId = "";
      drawAttributes();
    } else if (this.selectedPage == displayPages.SKILLS) {
      selectedInventoryId = "";
      drawSkills();
    } else if (this.selectedPage == displayPages.INVENTORY) {
      drawInventory();
    } else if (this.selectedPage == displayPages.SPELLS) {
      selectedInventoryId = "";
      drawSpells();
    } else if (this.selectedPage == displayPages.BEASTIARY) {
      selectedInventoryId = "";
      drawBeastiary();
    }
  }

  private void clearHeader() {
    myDialog.getTitleTable().clearChildren();
    myDialog.getButtonTable().clearChildren();
  }

  private void clearInfo() {
    // These panes belong to the content table being cleared, so their references are dropped
    // together with it.
    panelSkills = null;
    panelSpells = null;

    myDialog.getContentTable().clearChildren();
  }

  /**
   * btnOK only raises needToClose, and this resets it along with visible.
   */
  public void closeDialog() {
    visible = false;
    markAsNotSetUp();
    needToClose = false;
  }

  private int getCurrentCharacterIndex() {
    // Characters are matched by the string form of their id, not by reference. Returns -1 when
    // absent.
    String thisId = this.currentCharacter.getId().toString();
    for (int i = 0; i < myCharacters.size(); i++) {
      if (myCharacters.get(i).getId().toString().equals(thisId)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Getter for the current character to be handled
   *
   * @return The CharacterRenderer object for the current character
   */
  public CharacterRenderer getCurrentCharacter() {
    return currentCharacter;
  }

  /**
   * Getter for the currently selected inventory item
   *
   * @return The string ID of the currently selected inventory ID
   */
  public String getSelectedInventoryId() {
    return selectedInventoryId;
  }

  /**
   * Update the dialog's tooltip
   *
   * @param tooltip_text The text to set up
   */
  public void setTooltip(String tooltip_text) {
    // A new tooltip replaces any inventory selection and its remembered position.
    selectedInventoryId = "";
    lastSelectionPosition = -1;
    this.tooltip_text = tooltip_text;
  }

  /**
   * Logic to tie together buttons in the dialog's UI
   */
  private void setupButtons() {
    Log.i("CharacterInfoDialog", "setupButtons()");

    btnOK.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            Log.i("CharacterInfoDialog", "btnOK clicked");
            tooltip_text = "";
            selectedInventoryId = "";
            library.playSound("click3");
            needToClose = true;
          }
        });

    attributesPageButton.setChecked(selectedPage == displayPages.ATTRIBUTES);
    attributesPageButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // Listeners added to a scene2d button still receive clicks while it is disabled, so
            // each page listener checks isDisabled itself.
            if (!attributesPageButton.isDisabled()) {
              tooltip_text = "";
              selectedInventoryId = "";
              changePage(displayPages.ATTRIBUTES);
              attributesPageButton.setChecked(true);
              skillsPageButton.setChecked(false);
              inventoryPageButton.setChecked(false);
              spellsPageButton.setChecked(false);
              beastiaryPageButton.setChecked(false);
            }
          }
        });

    skillsPageButton.setChecked(selectedPage == displayPages.SKILLS);
    skillsPageButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            if (!skillsPageButton.isDisabled()) {
              tooltip_text = "";
              selectedInventoryId = "";
              changePage(displayPages.SKILLS);
              attributesPageButton.setChecked(false);
              skillsPageButton.setChecked(true);
              inventoryPageButton.setChecked(false);
              spellsPageButton.setChecked(false);
              beastiaryPageButton.setChecked(false);
            }
          }
        });

    inventoryPageButton.setChecked(selectedPage == displayPages.INVENTORY);
    inventoryPageButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            if (!inventoryPageButton.isDisabled()) {
              tooltip_text = "";
              selectedInventoryId = "";
              changePage(displayPages.INVENTORY);
              attributesPageButton.setChecked(false);
              skillsPageButton.setChecked(false);
              inventoryPageButton.setChecked(true);
              spellsPageButton.setChecked(false);
              beastiaryPageButton.setChecked(false);
            }
          }
        });

    spellsPageButton.setChecked(selectedPage == displayPages.SPELLS);
    spellsPageButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            if (!spellsPageButton.isDisabled()) {
              tooltip_text = "";
              selectedInventoryId = "";
              changePage(displayPages.SPELLS);
              attributesPageButton.setChecked(false);
              skillsPageButton.setChecked(false);
              inventoryPageButton.setChecked(false);
              spellsPageButton.setChecked(true);
              beastiaryPageButton.setChecked(false);
            }
          }
        });

    beastiaryPageButton.setChecked(selectedPage == displayPages.BEASTIARY);
    beastiaryPageButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            if (!beastiaryPageButton.isDisabled()) {
              tooltip_text = "";
              selectedInventoryId = "";
              changePage(displayPages.BEASTIARY);
              attributesPageButton.setChecked(false);
              skillsPageButton.setChecked(false);
              inventoryPageButton.setChecked(false);
              spellsPageButton.setChecked(false);
              beastiaryPageButton.setChecked(true);
            }
          }
        });

    btnPrev.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            Log.i("CharacterInfoDialog", "btnPrev.click");
            // These buttons are only added to the header when there is more than one character,
            // and this guard covers any other path.
            if (myCharacters.size() < 2) return; // then no more to display
            tooltip_text = "";
            selectedInventoryId = "";
            lastSelectionPosition = -1;
            moveToPrevious();
          }
        });

    btnNext.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            Log.i("CharacterInfoDialog", "btnNext.click");
            if (myCharacters.size() < 2) {
              return;
            } // stop no more to display
            tooltip_text = "";
            selectedInventoryId = "";
            lastSelectionPosition = -1;
            moveToNext();
          }
        });
  }

  /**
   * Draw dialog title and other buttons
   */
  private void drawHeader() {
    Log.i("CharacterInfoDialog", "drawHeader()");

    myDialog.getTitleTable().setWidth(myDialog.getWidth());
    myDialog.getContentTable().setWidth(myDialog.getWidth());

    // do title bar
    Log.i("CharacterInfoDialog", "doing title bar");
    Table headerTable = new Table();
    // Green for player-controlled, gray for recruitable, red otherwise. changeHeader uses the same
    // rule.
    String labelTextStyle =
        currentCharacter.isPlayerControlled()
            ? "large-green"
            : (currentCharacter.recruitable ? "large-gray" : "large-red");
    String titleText =
        toTitleCase(currentCharacter.stats.getCharacterName());
    // Names over 18 characters are cut to their first 17, e.g. a 20-character name shows 17. A
    // name of exactly 18 is kept whole.
    if (titleText.length() > 18) titleText = titleText.substring(0, 17);
    titleLabel = new Label(titleText, uiSkin, labelTextStyle);
    titleLabel.setFontScale(scale);
    myDialog.getTitleTable().row();
    // Empty spacer rows above the header, e.g. buttonSize 40 gives 70 and 40 pixels.
    myDialog.getTitleTable().add().height(buttonSize * 1.75f);
    myDialog.getTitleTable().row();
    myDialog.getTitleTable().add().height(buttonSize);

    headerTable.row();
    headerTable.add(titleLabel).height(buttonSize).padRight(gap).padLeft(gap).padTop(smallGap);

    // Buttons
    Table buttonTable = new Table();
    buttonTable.center();
    buttonTable.row();
    // Prev and next slots are omitted for a single character, so the page buttons shift left.
    if (myCharacters.size() > 1) {
      buttonTable.add(btnPrev).height(buttonSize).width(buttonSize).left();
      buttonTable.add().width(15 * scale);
    }
    buttonTable.add(attributesPageButton).height(buttonSize).width(buttonSize);
    buttonTable.add().width(gap);
    buttonTable.add(inventoryPageButton).height(buttonSize).width(buttonSize);
    buttonTable.add().width(gap);
    buttonTable.add(spellsPageButton).height(buttonSize).width(buttonSize);
    buttonTable.add().width(gap);
    buttonTable.add(skillsPageButton).height(buttonSize).width(buttonSize);
    buttonTable.add().width(gap);
    buttonTable.add(beastiaryPageButton).height(buttonSize).width(buttonSize);
    buttonTable.add().width(gap);
    if (myCharacters.size() > 1) {
      buttonTable.add(btnNext).height(buttonSize).width(buttonSize).right();
      buttonTable.add().width(gap);
    }
    buttonTable.add(btnOK).height(buttonSize).width(buttonSize);

    myDialog
        .getTitleTable()
        .add(headerTable)
        .width(myDialog.getWidth())
        .center();
    myDialog.getTitleTable().row();
    // The empty cell puts buttonTable in the second column of its row.
    myDialog.getTitleTable().add();
    myDialog.getTitleTable().add(buttonTable).center();

    Log.i(
        "CharacterInfoDialog",
        "dialogW in header=" + myDialog.getWidth() + " headerTableW=" + myDialog.getTitleTable().getWidth());
    // The content area gets the space left after the title and button tables, plus one buttonSize.
    // For example, 600 - 0 - 200 + 40 = 440.
    myDialog
        .getContentTable()
        .setHeight(
            myDialog.getHeight()
                - myDialog.getButtonTable().getHeight()
                - myDialog.getTitleTable().getHeight()
                + buttonSize);
  }

  /**
   * Update dialog header to reflect the current character
   */
  public void changeHeader() {
    String labelTextStyle =
        currentCharacter.isPlayerControlled()
            ? "large-green"
            : (currentCharacter.recruitable ? "large-gray" : "large-red");
    // Unlike drawHeader, the name is set as is, with no title case and no 18-character cap.
    titleLabel.setText(currentCharacter.stats.getCharacterName());
    // The skin style is wrapped in a new LabelStyle, so this label gets its own style object
    // rather than the skin's instance.
    titleLabel.setStyle(new Label.LabelStyle(uiSkin.get(labelTextStyle, Label.LabelStyle.class)));
    addTooltip(titleLabel, "The character currently displayed");

    myDialog.getContentTable().top().pad(100 * scale, 20 * scale, 10 * scale, 40 * scale);
    myDialog.row().minHeight(60 * scale);
  }
}
