package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import java.util.ArrayList;
import java.util.Collections;

public class CharacterInfoDialog implements Disposable {
  private Dialog myDialog;

  Table beastPicTable;

  GlyphLayout skillLayout;
  BitmapFont   skillFont;

  private CharacterRenderer currentCharacter;

  private Library   library;
  private int       frameSize;
  private int       gap;
  private int       smallGap;
  private int       tinyIconSize;
  private int       smallIconSize;
  private float     dialogW;
  private String    vScrollPaneStyle;
  private float     scale;

  ScrollPane panelSkills = null;

  private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();

  private Boolean phoneMode;

  private int buttonSize;

  // ---------------------------------------------------------------------------
  // SKILLS_TAB
  // Displays the character's skills in a two-column grid.
  //
  // HOW SKILLS ARE SOURCED:
  //   Base skills come from the character's unique skill UIDs, looked up in the
  //   Library by UID.
  //   Armor-granted skills come from the skill string of each equipped armor
  //   piece. These are combined into a unified SkillHolder list.
  //
  // SkillHolder (Skill.SkillHolder):
  //   Wraps either a Skill object (from the Library) or an Armor object.
  //   Sorted by Skill.SkillHolder.DefaultComparator.
  //
  // DISPLAY ELEMENTS (arrays all sized skillList.size()+1):
  //   nameLabels[]        — skill name, italic, red if bad skill, green if temporary.
  //   usageLabels[]       — "(x1/3)" usage counter, "(Disease)", "(temporary)" or "(armor)" tag.
  //   descriptionLabels[] — full dynamic effect description from skill.getSkillDetails().
  //   skillIconTables[]   — Table of icon widgets from skill.getSkillIconTable().
  //
  // TWO-COLUMN LAYOUT:
  //   All skill entries are distributed across two column Tables (columnTables[0/1]).
  //   Entries alternate column.
  //   Row height for each entry scales with the character count of the name.
  //   Decorative lines (decorative_line UITR) separate entries.
  // ---------------------------------------------------------------------------
  public void drawSkills() {
    // Calculate per-column width for the two-column skill layout
    int colW = (int) ((dialogW - 2 * 8 * gap) * 0.5f);

    final Table table = new Table();
    table.row().top();

    // Build combined SkillHolder list from character skills and armor-granted skills
    ArrayList<Skill.SkillHolder> skillList = new ArrayList<>();
    // Add natural skills from character UIDs
    for ( String uid : currentCharacter.stats.getUniqueSkills() ) {
      Skill s = library.getSkillFromLibrary(uid);
      if ( s != null ) {
        Skill.SkillHolder holder = new Skill.SkillHolder();
        holder.skill = s;
        skillList.add(holder);
        Log.i("CharacterInfoDialog", " base skill " + s.UID + " " + s.name);
      }
    }
    // Add skills granted by equipped armor
    for ( Armor armor : currentCharacter.getArmorsAll() ) {
      if ( !armor.skill.equals("") ) {
        Skill.SkillHolder holder = new Skill.SkillHolder();
        // A null skill marks an armor entry. Every later branch tests holder.skill before
        // fromArmor.
        holder.skill = null;
        holder.fromArmor = armor;
        skillList.add(holder);
        Log.i("CharacterInfoDialog", " armor "+armor.name+" skill " + armor.skill);
      }
    }

    // Initialise parallel arrays for skill display widgets
    Label[] nameLabels = new Label[skillList.size() + 1];
    Label[] descriptionLabels = new Label[skillList.size() + 1];
    Label[] usageLabels = new Label[skillList.size() + 1];
    Table[] skillIconTables = new Table[skillList.size() + 1];

    // Apply platform-specific font scale (desktop is smaller)
    float fs = scale * 1.0f;
    // The desktop factor is applied first and the phone factor multiplies it. Example: scale 2
    // gives 1.5 on desktop and 2.4 in phone mode elsewhere.
    if ( ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP ) {
      fs = scale * 0.75f;
    }
    if ( phoneMode )
      fs *= 1.2f;
    // Measure character cell height using GlyphLayout for layout calculations

    skillLayout.setText(skillFont, // font
                        "Test ", // text sequence
                        0, 4 * 1, // Start and end
                        Color.BLACK, // start color
                        (colW) * 0.7f, // text width
                        8, // horizontal alignment
                        true, // wrapping
                        null);
    float skillCellH = skillLayout.height;

    // Sort skills for display
    Collections.sort(skillList, Skill.SkillHolder.DefaultComparator);

    // Build display widgets for each skill
    int i = 0;
    for ( Skill.SkillHolder holder : skillList ) {
      String skillUID;
      if ( holder.skill != null )
        skillUID = holder.skill.UID;
      else
        skillUID = "";

      // Armor entries pass an empty UID here; their counts are reset by the zero check below.
      int numUsesLeft = currentCharacter.stats.countSkillInstances(skillUID);
      int reUseMax;
      // Maximum number of instances of a library skill
      if ( holder.skill != null )
        reUseMax = holder.skill.reUseMax + 1;
      else
        reUseMax = 0;

      // A skill with no counted instances still shows as 1 of 1. Because reUseMax is then 1, the
      // usage label falls through to a blank tag rather than a counter.
      if ( numUsesLeft == 0 ) {
        // show at least one instance
        numUsesLeft = 1;
        reUseMax = 1;
      }
      String skillName;
      if ( holder.skill != null ) {
        skillName = holder.skill.name;
      } else {
        skillName = "";
      }

      // The padding lengthens the name text, which raises numberOfLines and so the row height for
      // that entry.
      if ( skillName.contains("Baalor") ) {
        skillName += "                ";
      }

      // Build description text for the current skill level
      String uDescription;
      if ( holder.skill != null )
        uDescription =
            holder.skill.description + " " + holder.skill.getSkillDetails(numUsesLeft,
                                                                          currentCharacter.stats.classType,
                                                                          false);
      else
        uDescription = "";

      // Build usage counter label text
      if ( holder.skill != null ) {
        String skillUse;
        if(holder.skill.isDisease())
          skillUse =  "(Disease)";
        else if ( holder.skill.temporary || holder.skill.UID.equals("S0677")) {
          skillUse = "(temporary)";
        } else if ( reUseMax != 1 )
          skillUse = "(x" + numUsesLeft + "/" + reUseMax + ")";
        else
          skillUse = " ";

        // Create styled name and usage labels (red for bad skills, green for temporary)
        if ( holder.skill.bad ) {
          nameLabels[i] = new Label(skillName, uiSkin, "simple-italic-small-red");
          usageLabels[i] = new Label(skillUse, uiSkin, "simple-italic-small-red");
        } else if ( holder.skill.temporary || holder.skill.UID.equals("S0677")) {
          nameLabels[i] = new Label(skillName, uiSkin, "simple-italic-small-green");
          usageLabels[i] = new Label(skillUse, uiSkin, "simple-italic-small-green");
        } else {
          nameLabels[i] = new Label(skillName, uiSkin, "simple-italic-small");
          usageLabels[i] = new Label(skillUse, uiSkin, "simple-italic-small");
        }

        // Build icon table
        skillIconTables[i] =
            holder.skill.getSkillIconTable(currentCharacter,
                                           numUsesLeft,
                                           currentCharacter.stats.level,
                                           uiSkin,
                                           tinyIconSize,
                                           smallGap,
                                           fs * 1.25f);
      } else if ( holder.fromArmor != null ) {
        // Armor-granted skill entry: use the armor description as the header.
        String armorDescription = holder.fromArmor.getDescription(library);
        // Armor entries replace the empty description with the armor's extended description for
        // this class type.
        uDescription = holder.fromArmor.getExtendedDescription(library, currentCharacter.stats.classType);

        Log.i("CharacterInfoDialog",
                 "skill " + skillUID + " " + holder.fromArmor.name + " " + holder.fromArmor.skill);

        nameLabels[i] = new Label(armorDescription, uiSkin, "simple-italic-small");
        usageLabels[i] = new Label("(armor)", uiSkin, "simple-italic-small");

        // Build a horizontal strip of icons, one per distinct skill this armor grants.
        Table row = new Table();
        row.row();
        // skillsNote is a ";"-joined list of UIDs already drawn. A skill listed several times in
        // the armor string gets one icon table, built with its occurrence count.
        String skillsNote = "";
        for ( Skill s : ScreenManager.getInstance().getLibrary().parseSkills(holder.fromArmor.skill) ) {
          if ( !skillsNote.contains(s.UID.toString()) ) {
            int numTaken = ScreenManager.getInstance().getLibrary().numberOfOccurrences(holder.fromArmor.skill, s.UID.toString());
            Table table1 = s.getSkillIconTable(currentCharacter,
                    numTaken,
                    currentCharacter.stats.level,
                    uiSkin,
                    tinyIconSize,
                    smallGap,
                    fs * 1.25f);
            row.add(table1);
            if ( !skillsNote.equals("") ) skillsNote += ";";
            skillsNote += s.UID.toString();
          }
        }
        skillIconTables[i] = row;
      } else {
        Log.i("CharacterInfoDialog", "skill " + skillUID);
        nameLabels[i] = new Label(skillName, uiSkin, "simple-italic-small");
        usageLabels[i] = new Label(" ", uiSkin, "simple-italic-small");
      }
      nameLabels[i].setFontScale(fs * 1.75f);

      // Wrap the name within 70% of the column width
      nameLabels[i].setWidth(colW * 0.7f);
      nameLabels[i].setWrap(true);
      nameLabels[i].setAlignment(Align.topLeft);

      usageLabels[i].setFontScale(fs * 1.25f);
      usageLabels[i].setAlignment(Align.topRight);
      usageLabels[i].setWidth((colW) * 0.25f - gap);

      descriptionLabels[i] = new Label(uDescription, uiSkin, "simple");
      descriptionLabels[i].setFontScale(fs * 1.25f);
      descriptionLabels[i].setWrap(true);

      i++;
    }

    // Lay out all skill display widgets into two alternating column Tables
    Table[] columnTables = new Table[2];
    // Each column starts with a smallGap spacer row so both columns begin at the same height.
    for ( int j = 0; j <= 1; j++ ) {
      columnTables[j] = new Table();
      columnTables[j].row();
      columnTables[j].add().height(smallGap);
    }
    int cnt = 0;
    for (int j = 0; j < i; j ++) { // skill
      // The line count is estimated from the name's character count at 35 characters per line.
      // Example: a 40-character name gives 40/35+1 = 2 lines. Any padding added to the name raises
      // this count too.
      int numberOfLines = (int) (nameLabels[j].getText().length/35f)+1;
      // Skill row height (also used for usage counter box)

      float rowHeight = skillLayout.height * numberOfLines*3.5f;
      if ( ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP ) {
        rowHeight = skillLayout.height * numberOfLines*1.75f;
      }

      // Each entry takes six rows: name and usage, icons, description, spacer, decorative line,
      // spacer. Rows have four cells (gap, name, empty, usage), so later rows use colspan 3 after
      // the gap cell.
      columnTables[cnt].row().height(rowHeight);
      columnTables[cnt].add().width(gap);
      nameLabels[j].setHeight(rowHeight);
      columnTables[cnt].add(nameLabels[j]).width(colW * 0.75f).height(rowHeight).top();
      Log.i("CharacterInfoDialog",
               nameLabels[j].getText() + " # lines=" + numberOfLines + " layout height="
               + (skillLayout.height * fs * numberOfLines));
      columnTables[cnt].add();
      columnTables[cnt].add(usageLabels[j])
          .width(colW * 0.25f - gap)
          .height(rowHeight)
          .align(Align.topRight)
          .padRight(gap * 0.5f);
      columnTables[cnt].row();
      columnTables[cnt].add().width(gap);
      columnTables[cnt].add(skillIconTables[j]).colspan(3).left().padTop(gap);
      columnTables[cnt].row();
      columnTables[cnt].add().width(gap);
      descriptionLabels[j].setWidth((colW));
      columnTables[cnt].add(descriptionLabels[j]).width(colW).align(Align.topLeft).colspan(3)
          .padBottom(gap * 2);
      columnTables[cnt].row();
      columnTables[cnt].add().height(gap);
      columnTables[cnt].row();
      columnTables[cnt].add().width(gap);
      columnTables[cnt]
          .add(new Image(library.getUITR("decorative_line"))).colspan(3).height(gap);
      columnTables[cnt].row();
      columnTables[cnt].add().height(gap);
      // Switch to next column each alternate skill entry
      cnt++;
      // cnt alternates 0,1,0,1, so even sorted entries go in the left column and odd ones in the
      // right. The sorted order therefore reads left to right across both columns.
      if ( cnt > 1 )
        cnt = 0;
    }
    // Add the two column Tables side-by-side in the main skill table
    for ( int j = 0; j <= 1; j++ ) {
      table.add().width(gap);
      table.add(columnTables[j]).align(Align.topLeft);
    }

    // Wrap in a ScrollPane and attach to dialog
    panelSkills = new ScrollPane(table, uiSkin, vScrollPaneStyle);
    panelSkills.setFadeScrollBars(false);
    panelSkills.setVariableSizeKnobs(false);
    // Only vertical scrolling is allowed; column widths come from colW.
    panelSkills.setScrollingDisabled(true, false);
    panelSkills.layout();

    // Panel height is 60% of the dialog height left after the gap, the title term and the button
    // table. The title term subtracts 1.5 button sizes, so it can be negative and add height back.
    // Example: height 1000, gap 10, title 60, buttonSize 60, buttons 80 gives
    // (1000-10-(60-90)-80)*0.6 = 564.
    int ph = (int) ((myDialog.getHeight() - gap -
                     ((int) myDialog.getTitleTable().getHeight() - buttonSize * 1.5f) -
                     (int) myDialog.getButtonTable().getHeight()) *
                    0.6f);
    // This method only appends rows and never clears the content table.
    myDialog.getContentTable().row();
    myDialog.getContentTable().add().height(buttonSize);
    myDialog.getContentTable().row();
    myDialog.getContentTable()
        .add(panelSkills)
        .padLeft(gap)
        .align(Align.center)
        .height(ph)
        .top();
  }

  // ---------------------------------------------------------------------------
  // BEASTIARY_TAB
  // Shows species/race information and a monster info table.
  //
  // LEFT PANEL (infoTable):
  //   - Species icon (beingType_icon UITR).
  //   - Monster display name from Monster.name (library lookup by
  //     currentCharacter.monsterLibraryId).
  //   - Being type (replace _ with / for multi-word).
  //   - Intelligence description (stats.getIntelligenceDescription()).
  //   - Active trait descriptors: Nocturnal, nightVision level, lightPenalty level.
  //   - XP scale note.
  //   - Optional beast image (beastPicTable, when set).
  //
  // RIGHT PANEL (table in panelSkills ScrollPane):
  //   - Multi-line detail text from library.getMonsterDetails() split by ";",
  //     one Label per line. "[Q]" is replaced by a quote mark, "[R]" right-aligns
  //     the line; marked lines use the small italic style.
  //   - BETA_RELEASE only: monster group ID + all special abilities with II/III/IV
  //     tier labels, cooldown and numUsesLeft debug info.
  // ---------------------------------------------------------------------------

  public void drawBeastiary() {

    Table table = new Table();

    // Beastiary tab: two-panel layout (species info on left, description on right).

    float w = dialogW - frameSize * 11 - gap * 2 * 9;
    // Unlike drawSkills, no phone-mode factor is applied here.
    float fs = scale * 1.0f;
    if ( ScreenManager.getInstance().getGame().getPlatformType() ==
         MyGdxGame.platformTypes.DESKTOP ) {
      fs = scale * 0.75f;
    }

    // --- Species icon ---
    Image beingTypeIcon =
        new Image(library.getUITR(currentCharacter.stats.beingType.toString().toLowerCase() +
                                  "_icon"));
    beingTypeIcon.setWidth(smallIconSize);
    beingTypeIcon.setHeight(smallIconSize);

    // --- Monster name (broken onto two lines at last space so it fits the width) ---
    Monster monster = library.getMonsterFromLibrary(currentCharacter.monsterLibraryId);
    String nameStr;
    if ( monster != null ) {
      nameStr = Library.toTitleCase(monster.name);
      // Only the last space becomes a line break, so "Giant Cave Spider" shows as "Giant Cave"
      // over "Spider".
      if ( nameStr.contains(" ") ) {
        int breakAt = nameStr.lastIndexOf(" ");
        nameStr = nameStr.substring(0, breakAt) + "\n" + nameStr.substring(breakAt + 1);
      }
    } else {
      nameStr = "";
    }
    final Label nameLabel = new Label(nameStr, uiSkin, "simple-bold");
    nameLabel.setFontScale(fs * 1.5f);
    nameLabel.setWrap(true);
    nameLabel.setWidth(w - smallIconSize);
    nameLabel.setAlignment(Align.center);

    // --- Species type line (replace _ with / for multi-word string) ---
    String beingStr = currentCharacter.stats.beingType.toString().replace("_", "/\n");
    if ( currentCharacter.stats.spirit ) beingStr = beingStr + " (Spirit)";
    beingStr = Library.toTitleCase(beingStr);
    final Label beingLabel = new Label(toTitleCase(beingStr), uiSkin, "simple-bold");
    beingLabel.setFontScale(fs * 1.25f);
    beingLabel.setWrap(true);
    beingLabel.setWidth(w - smallIconSize);
    beingLabel.setAlignment(Align.center);

    // --- Inner table: monster name + species type stacked ---
    Table nameTable = new Table();
    nameTable.row();
    nameTable.add(nameLabel).align(Align.center);
    nameTable.row();
    nameTable.add(beingLabel).align(Align.center);

    // --- Icon row: icon on the left, [name + species] box on the right ---
    // Width constrained so the name/species text wraps within the panel.
    Table infoTable = new Table();
    infoTable.row();
    infoTable.add(beingTypeIcon)
        .width(smallIconSize)
        .height(smallIconSize)
        .align(Align.top);
    infoTable.add(nameTable).align(Align.center).top().width(w - smallIconSize);

    // --- Intelligence description ---
    String intelligenceStr = currentCharacter.stats.getIntelligenceDescription() + " Intelligence";
    final Label intelligenceLabel = new Label(toTitleCase(intelligenceStr), uiSkin, "simple-bold");
    intelligenceLabel.setFontScale(fs * 1.0f);
    intelligenceLabel.setWrap(true);
    intelligenceLabel.setWidth(w);

    intelligenceLabel.setAlignment(Align.center);
    infoTable.row();
    infoTable.add(intelligenceLabel).colspan(3).width(w).align(Align.center);
    infoTable.row();
    infoTable.add().height(smallGap);
    infoTable.row();

    // --- Visibility / special-sense traits ---
    // Build a comma-separated list of active traits: nocturnal, night vision level, light weakness.
    // Only shown if at least one trait is active.
    String visBonus = "";
    if ( currentCharacter.stats.nocturnal ) visBonus = "Nocturnal";
    // Night vision is listed only when sight distance is non-zero. The bands are at least 0.8
    // excellent, at least 0.5 good, and otherwise fair.
    if ( currentCharacter.stats.nightVision > 0f && currentCharacter.stats.sightDistance != 0 ) {
      if ( !visBonus.equals("") ) visBonus += ", ";
      if ( currentCharacter.stats.nightVision >= 0.8f )
        visBonus += "excellent night vision";
      else if ( currentCharacter.stats.nightVision >= 0.5f )
        visBonus += "good night vision";
      else
        visBonus += "fair night vision";
    }
    if ( currentCharacter.stats.lightPenalty > 0f ) {
      if ( !visBonus.equals("") ) visBonus += ", ";
      // Same banding as night vision: 0.8 and above strong, 0.5 and above moderate, below that
      // slight.
      if ( currentCharacter.stats.lightPenalty >= 0.8f )
        visBonus += "strong light weakness";
      else if ( currentCharacter.stats.lightPenalty >= 0.5f )
        visBonus += "moderate light weakness";
      else
        visBonus += "slight light weakness";
    }
    if ( !visBonus.equals("") ) {
      final Label visLabel = new Label("(" + visBonus + ")", uiSkin, "simple-italic");
      visLabel.setFontScale(fs * 0.75f);
      visLabel.setWrap(true);
      visLabel.setWidth(w);
      visLabel.setAlignment(Align.center);
      infoTable.add(visLabel).colspan(3).width(w).align(Align.center);
      infoTable.row();
      infoTable.add().height(smallGap);
    }

    // --- XP multiplier ---
    String xpStr = "XP x" + monster.xpScale;
    final Label xpLabel = new Label(xpStr, uiSkin, "simple-bold");
    xpLabel.setFontScale(fs * 1f);
    xpLabel.setWrap(false);
    xpLabel.setWidth(w);
    xpLabel.setAlignment(Align.center);
    infoTable.add(xpLabel).colspan(3).width(w).align(Align.center);
    infoTable.row();
    infoTable.add().height(smallGap);

    infoTable.row();
    if ( beastPicTable != null ) infoTable.add(beastPicTable).colspan(3).align(Align.center);

    // --- Monster detail description (multi-line, from library.getMonsterDetails()) ---
    String description = library.getMonsterDetails(currentCharacter.monsterLibraryId);
    if ( description == null )
      description = "No information...";

    // Special markers: only [Q] and [R] are processed.
    String[] dLineA = description.split(";"); // loop trough lines

    boolean quotedLine = false;
    for (String line : dLineA) {
      Label myLabel;
      boolean rightAligned = false;

      // Either marker switches the line to the small italic style at 1.5x. [Q] becomes a double
      // quote and [R] is removed after it sets right alignment.
      if ( line.contains("[Q]") || line.contains("[R]") ) {
        quotedLine = line.contains("[Q]");
        line = line.replace("[Q]", "\"");
        if ( line.contains("[R]") ) rightAligned = true;

        // Strip recognized markers from the line before display
        line = line.replace("[R]", "");
        myLabel = new Label(line, uiSkin, "simple-italic-small");
        myLabel.setFontScale(fs * 1.5f);
        if ( rightAligned )
          myLabel.setAlignment(Align.right);
      } else {
        myLabel = new Label(line, uiSkin, "simple-italic");
        myLabel.setFontScale(fs * 1.0f);
      }
      myLabel.setWrap(true);
      // Line labels are 10.5 frames wide, inside a table 11 frames wide with smallGap padding on
      // each side.
      myLabel.setWidth(frameSize * 10.5f);

      table.row().top();
      if ( rightAligned )
        table.add(myLabel).width(frameSize * 10.5f).right();
      else
        table.add(myLabel).width(frameSize * 10.5f);
      table.row();
      table.add().height(gap * 1.5f);
    }

    // BETA_RELEASE: append group membership and ability details to the monster info.
    if ( Library.BETA_RELEASE ) {
      table.row();
      table.add().height(gap * 1.5f);
      String str = " monsterGroup=" + currentCharacter.groupId + "\n\n";
      final Label lineSep = new Label(str, uiSkin, "simple-bold");
      lineSep.setFontScale(fs * 1.25f);
      table.row();
      table.add(lineSep);

      { // DEBUG ONLY
        // List every special ability this monster has, in list order
        for ( AbilityPointer ap : currentCharacter.stats.getAbilities() ) {
          // we need to find if that ability is more than I

          String abilityString = ap.getAbility().name;
          // Tier label: factor 1, 2, 3 appends II, III, IV
          int factor = currentCharacter.stats.getAbilityFactor(ap.getAbility().UID);
          // Factors 1 to 3 map to tiers II to IV; any other factor adds no suffix.
          if ( factor == 1 ) abilityString += " II";
          else if ( factor == 2 ) abilityString += " III";
          else if ( factor == 3 ) abilityString += " IV";

          abilityString += " cooldown=" + ap.getCooldownCounter() + " " +
                           "numUsesLeft=" + ap.getNumUsesLeft();
          Label abilityButton = new Label(abilityString, uiSkin, "simple-bold");
          abilityButton.setFontScale(fs * 1.25f);
          table.row();
          table.add(abilityButton);
        }
      }
    }

    table.setWidth(frameSize * 11);

    panelSkills =
        new ScrollPane(table.top().padLeft(smallGap).padRight(smallGap), uiSkin, vScrollPaneStyle);
    panelSkills.setFadeScrollBars(false);
    panelSkills.setVariableSizeKnobs(false);
    panelSkills.setScrollingDisabled(true, false);
    panelSkills.layout();

    int ph = (int) ((myDialog.getHeight() - gap -
                     ((int) myDialog.getTitleTable().getHeight() - buttonSize * 1.5f) -
                     (int) myDialog.getButtonTable().getHeight()) *
                    0.6f);

    myDialog.getContentTable().row();
    myDialog.getContentTable().add().height(buttonSize);

    myDialog.getContentTable().row();
    myDialog.getContentTable().add().width(gap);
    myDialog.getContentTable()
        .add(infoTable)
        .width(w)
        .align(Align.top);

    // The right panel is 11 frames plus two gaps wide, matching the width subtracted when
    // computing w.
    myDialog.getContentTable()
      .add(panelSkills)
      .width(frameSize * 11 + gap * 2)
      .padLeft(gap)
      .align(Align.center)
      .height(ph)
      .top();

    Log.i("CharacterInfoDialog", "end of drawBeastiary()");
  }

}
