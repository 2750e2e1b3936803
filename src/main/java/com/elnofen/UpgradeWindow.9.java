package com.elnofen;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * Dialog-based window that walks a character through spending level-up points and the
 * new-character steps. The pending choices live in the fields below until comitPoints applies
 * them.
 */
public class UpgradeWindow implements Disposable {
    private int buttonSize;
    private int gap;
    private float h;
    private int medGap;
    private Dialog myDialog;
    ScrollPane panelView;
    private float scale;
    private int smallGap;
    Label titleLabel;
    private String vScrollPaneStyle;
    private float w;
    private final Skin uiSkin;
    private Boolean skipAttributes;
    private Boolean skipAbilities;
    private Boolean skipArmorSkill;
    private Boolean skipAnySkill;
    private Boolean skipOffenseSkill;
    private Boolean skipDefenseSkill;
    private Boolean skipSupportSkill;
    CharacterRenderer currentCharacter;
    private Boolean phoneMode;
    Table ptTable;
    /**
     * Per-attribute points chosen but not yet committed. drawFinalizePanel adds them to the stored
     * stats as a preview, and comitPoints makes them permanent.
     */
    private int strPts;
    private int intPts;
    private int conPts;
    private int dexPts;
    private int chrPts;
    private int forPts;
    private int attributePtsLeft;
    private int attributePtsUsed;
    /**
     * Abilities picked on the ABILITIES panel. Entries may be null, and comitPoints skips them.
     */
    private ArrayList<AbilityPointer> abilitiesAdded;
    /**
     * Skill lists are semicolon-separated names, with "" meaning none. They must never be null
     * when comitPoints runs.
     */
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
    private Library library;

    /**
     * Panels the window can show. Only ATTRIBUTES, ABILITIES and the SKILLS_ values have points to
     * commit.
     */
    public enum panels {
        NOTHING, CONGRATS, ATTRIBUTES, ABILITIES, SKILLS_ANY, SKILLS_OFFENSE, SKILLS_DEFENSE,
        SKILLS_SUPPORT, SKILLS_ARMOR, WELCOME_NEW_CHARACTER, CREATE_CHARACTER, SELECT_CLASS, SELECT_RACE, NAME_CHARACTER, FINALIZE, FAREWELL
    }

    public void drawFinalizePanel() {
        Log.i("UpgradeWindow", "drawFinalizePanel()");

        Boolean debug = false;

        // Each height is truncated separately before subtracting. For example, h=800, title 60,
        // buttons 80 and medGap 10 give 800-60-80-80 = 580.
        int contentHeight = (int)h - (int)myDialog.getTitleTable().getHeight() 
            - (int)myDialog.getButtonTable().getHeight()
            - 8*medGap;

        // Fonts on this panel shrink to three quarters in phone mode. With scale 1, stat labels
        // use font scale 1.5 instead of 2.
        float sc = scale;
        if (phoneMode.booleanValue())
            sc *= 0.75f;

        Table content = new Table();

        if (debug==true) {
            content.debug();
        }

        content.row();
        content.add().height(4*gap); 

        Image strImage = new Image(library.getUITR("str_icon"));
        Label strLabel = new Label("STRENGTH:", uiSkin, "simple");
        strLabel.setFontScale(2f*sc);
        // Shows the stored value plus the uncommitted points. After comitPoints has run, strPts is
        // zero and this is just the stored strength.
        Label strValue = new Label("" + (currentCharacter.stats.strength + strPts), uiSkin, "simple");
        strValue.setFontScale(2f*sc);
        Label strIncrease = new Label("" + strPts, uiSkin, "simple");
        strIncrease.setFontScale(2f*sc);

        Image conImage = new Image(library.getUITR("con_icon"));
        Label conLabel = new Label("CONSTITUTION:", uiSkin, "simple");
        conLabel.setFontScale(2f*sc);
        Label conValue = new Label("" + (currentCharacter.stats.constitution + conPts), uiSkin, "simple");
        conValue.setFontScale(2f*sc);
        Label conIncrease = new Label("" + conPts, uiSkin, "simple");
        conIncrease.setFontScale(2f*sc);

        Image intImage = new Image(library.getUITR("int_icon"));
        Label intLabel = new Label("INTELLIGENCE:", uiSkin, "simple");
        intLabel.setFontScale(2f*sc);
        Label intValue = new Label("" + (currentCharacter.stats.intelligence + intPts), uiSkin, "simple");
        intValue.setFontScale(2f*sc);
        Label intIncrease = new Label("" + intPts, uiSkin, "simple");
        intIncrease.setFontScale(2f*sc);

        Image dexImage = new Image(library.getUITR("dex_icon"));
        Label dexLabel = new Label("DEXTERITY:", uiSkin, "simple");
        dexLabel.setFontScale(2f*sc);
        Label dexValue = new Label("" + (currentCharacter.stats.dexterity + dexPts), uiSkin, "simple");
        dexValue.setFontScale(2f*sc);
        Label dexIncrease = new Label("" + dexPts, uiSkin, "simple");
        dexIncrease.setFontScale(2f*sc);

        Image chrImage = new Image(library.getUITR("chr_icon"));
        Label chrLabel = new Label("CHARISMA:", uiSkin, "simple");
        chrLabel.setFontScale(2f*sc);
        Label chrValue = new Label("" + (currentCharacter.stats.charisma + chrPts), uiSkin, "simple");
        chrValue.setFontScale(2f*sc);
        Label chrIncrease = new Label("" + chrPts, uiSkin, "simple");
        chrIncrease.setFontScale(2f*sc);

        Image forImage = new Image(library.getUITR("for_icon"));
        Label forLabel = new Label("FORTITUDE:", uiSkin, "simple");
        forLabel.setFontScale(2f*sc);
        Label forValue = new Label("" + (currentCharacter.stats.fortitude + forPts), uiSkin, "simple");
        forValue.setFontScale(2f*sc);
        Label forIncrease = new Label("" + forPts, uiSkin, "simple");
        forIncrease.setFontScale(2f*sc);

        Table portraitTable = new Table();
        portraitTable.row();
        portraitTable.add().width(gap);
        ptTable = getPortraitTable(w*0.2f);
        // When no portrait is available, an empty cell of the same width keeps the stats table in
        // the same column.
        if (ptTable != null) {
            portraitTable.add(ptTable);
        } else {
            portraitTable.add().width(w*0.2f);
        }
        portraitTable.add().width(gap);

        content.row();
        content.add().width(gap);
        content.add(portraitTable);
        content.add().width(gap);

        Table statsTable = new Table();
        statsTable.row();

        String nameString = currentCharacter.stats.getCharacterName();
        titleLabel = new Label(nameString, uiSkin, "large-green");
        titleLabel.setFontScale(1.5f*sc);

        String levelString = "Level " + currentCharacter.stats.level + " "
            + toTitleCase(currentCharacter.stats.classType.toString());
        Label levelLabel = new Label(levelString, uiSkin, "simple");
        levelLabel.setFontScale(2.5f*sc); 

        statsTable.row();
        // Spans the 11 cells of a stat row: image, gap, label, gap, value, gap, then image, gap,
        // label, gap, value.
        statsTable.add(titleLabel).colspan(11);
        statsTable.row();
        statsTable.add().height(medGap);

        statsTable.row();
        statsTable.add(levelLabel).colspan(11);

        statsTable.row();
        statsTable.add().height(medGap);

        statsTable.row();
        statsTable.add(strImage).width(buttonSize).height(buttonSize);
        statsTable.add().width(smallGap);
        statsTable.add(strLabel);
        statsTable.add().width(smallGap);
        statsTable.add(strValue).align(Align.right);
        // This wider gap separates the left stat column from the right one. The right column ends
        // the row with no trailing gap, so each row stays at 11 cells.
        statsTable.add().width(gap);

        statsTable.add(intImage).width(buttonSize).height(buttonSize);
        statsTable.add().width(smallGap);
        statsTable.add(intLabel);
        statsTable.add().width(smallGap);
        statsTable.add(intValue).align(Align.right);

        statsTable.row();
        statsTable.add().height(medGap);

        statsTable.row();
        statsTable.add(conImage).width(buttonSize).height(buttonSize);
        statsTable.add().width(smallGap);
        statsTable.add(conLabel);
        statsTable.add().width(smallGap);
        statsTable.add(conValue).align(Align.right);
        statsTable.add().width(gap);

        statsTable.add(dexImage).width(buttonSize).height(buttonSize);
        statsTable.add().width(smallGap);
        statsTable.add(dexLabel);
        statsTable.add().width(smallGap);
        statsTable.add(dexValue).align(Align.right);

        statsTable.row();
        statsTable.add().height(medGap);

        statsTable.row();
        statsTable.add(chrImage).width(buttonSize).height(buttonSize);
        statsTable.add().width(smallGap);
        statsTable.add(chrLabel);
        statsTable.add().width(smallGap);
        statsTable.add(chrValue).align(Align.right);
        statsTable.add().width(gap);
        
        statsTable.add(forImage).width(buttonSize).height(buttonSize);
        statsTable.add().width(smallGap);
        statsTable.add(forLabel);
        statsTable.add().width(smallGap);
        statsTable.add(forValue).align(Align.right);

        content.add(statsTable);
        content.add().width(smallGap);
        content.row();
        content.add().height(medGap); 

        // Adds content to the dialog's content table without clearing it first, so anything
        // already there stays above it.
        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(content)
            .height(contentHeight)
            .top();

    } // drawFinalizePanel()

    public void drawFarewellPanel() {
        Log.i("UpgradeWindow", "drawFarewellPanel()");

        Boolean debug = false;

        // Reserves nine medium gaps here against eight on the finalize panel. With the example
        // above, that gives 570 instead of 580.
        int contentHeight = (int)h - (int)myDialog.getTitleTable().getHeight() 
            - (int)myDialog.getButtonTable().getHeight()
            - 9*medGap;

        Table content = new Table();

        if (debug==true) {
            content.debug();
        }

        content.row();
        content.add().height(gap); 
    
        Table textTable = new Table();

        String farewellText = "The very first thing you're going to want to do is head to the MERCHANT and"
            + " sell that GOLD NUGGET in your pocket. That was quite the stroke of luck finding that!"
            + " The proper gear from the MERCHANT should help to ensure your survival."
            + " It is quite dangerous beyond the GATE. You won't be able to afford much, but I'd"
            + " definitely focus on getting the best weapon that you can afford. Worry about armor"
            + " later when you've got more coin."
            + " ";

        // Wrapping only works because every cell holding one of these labels is given a fixed
        // width below.
        Label farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        textTable.row();
        // Text-only sections use w-gap*7. With w=1000 and gap=20, that is 860.
        textTable.add(farewellLabel).width(this.w-gap*7).pad(smallGap, smallGap, gap, smallGap).left();

        Table tavernTable = new Table();

        Image tavernImage = new Image(library.getTownTR("tavern"));

        farewellText = "You're probably fairly fresh right now, but after you get back from your first trip through The Gate you will"
            + " need to find a bed somewhere to recuperate. If you are looking for a roof over your head, or at least part of a roof,"
            + " the Drunken Rooster TAVERN has the cheapest rooms in town. I am told that you only get wet on days that it rains."
            + " If you find yourself out of coin ... while I can't officially condone it, it is known that some travelers are forced"
            + " to sleep in the ALLEY behind the TAVERN, and it is, of course, free. But don't expect a good night's rest."
            + " ";

        // farewellLabel is reassigned to a new Label for each section, so the labels already
        // placed in earlier tables are not affected.
        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        tavernTable.row();
        tavernTable.add(tavernImage).width(this.w*0.2f).height(this.w*0.2f).top();
        tavernTable.add().width(gap);
        // Subtracts the 0.2w image and one more gap from the text-only width. With w=1000 and
        // gap=20, that is 1000-160-200 = 640.
        tavernTable.add(farewellLabel).width(this.w-gap*8-this.w*0.2f).pad(smallGap, smallGap, gap, smallGap).left();

        Table innTable = new Table();

        farewellText = "The INN provides nicer accommodations, but it is definitely more costly than the TAVERN."
            + " To locate any of these accommodations, just look for the ROOMS sign inside the TAVERN or the INN."
            + " Should you establish yourself in town and find yourself desiring finer lodging, please inquire with us"
            + " again here at the MAYOR'S OFFICE regarding purchasing a lot in town on which a house may be built."
            + " ";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        innTable.row();
        innTable.add(farewellLabel).width(this.w-gap*7).pad(smallGap, smallGap, gap, smallGap).left();

        Table hireTable = new Table();

        farewellText = "If you intend to venture through the GATE, you may also find it advantageous to hire on other adventurers"
            + " to your party. They tend to be transient in nature, but there are always several milling about at the TAVERN."
            + " There are legal requirements to be met when you take on hirelings, and they will explain all of that to you at"
            + " the time, but doing so may very well preserve your life when you encounter the dangers that lie beyond the GATE."
            + " This is definitely not something you can currently afford, but keep it in mind once you have accumulated enough coin."
            + " As a general rule, I wouldn't take on hirelings prior to your attaining level 3. Splitting the paltry loot you find"
            + " in the beginning may be too much of a burden.";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        hireTable.row();
        hireTable.add(farewellLabel).width(this.w-gap*7).pad(smallGap, smallGap, gap, smallGap).left();

        Table gateTable = new Table();
        Image gateImage = new Image(library.getTownTR("cave_entrance_small"));

        // The ticket price is read when the panel is built, so the text shows the cost at that
        // moment.
        farewellText = "Speaking of the GATE, be aware that while the first traveler is free, there is a "
            + library.getCost(Library.purchaseItems.GATE_TICKET) 
            + " coin fee per person after that. Sorry, no refunds on party members that do not avail themselves"
            + " of the return trip. When you are ready to venture through the GATE, merely cross the bridge in the southeast"
            + " corner of town. The guards there will collect any fees."
            + " Of course I'm sure you're aware that the GATE will automatically return your party --- any living party members,"
            + " that is --- will return them to town after three days time. It is a safety mechanism built into the GATE to assist"
            + " lost travelers that cannot return on their own. So you do have limited time in which to explore the strange worlds"
            + " on offer beyond its portal.";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        gateTable.row();
        gateTable.add(gateImage).width(this.w*0.2f);
        gateTable.add().width(gap);
        gateTable.add(farewellLabel).width(this.w-gap*8-this.w*0.2f).pad(smallGap, smallGap, gap, smallGap).left();

        Table trainingTable = new Table();
        Image drinkingImage = new Image(library.getUITR("drinking"));

        farewellText = "Please take advantage of the many ACTIVITIES and TRAINING that we have to offer within town."
            + " The price is usually clearly displayed at each establishment. Merely drag you or your hireling's portrait onto the activity to partake."
            + " Note that if you or your hirelings avail themselves of an activity, that person cannot travel through"
            + " the GATE that month. If you wish to advance a month without traveling through the GATE (to finish activities), merely"
            + " click on the HOURGLASS icon. Note that all normal monthly expenses, such as lodging, will be incurred."
            + " ";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        trainingTable.row();
        // The 0.1w image sits to the right of the text here, so its width is subtracted from the
        // text width.
        trainingTable.add(farewellLabel).width(this.w-gap*7-this.w*0.1f).pad(smallGap, smallGap, gap, smallGap).left();
        trainingTable.add().width(gap);
        trainingTable.add(drinkingImage).width(this.w*0.1f).height(this.w*0.12f);

        Table jobsTable = new Table();
        Image jobImage = new Image(library.getTownTR("job_listings"));

        farewellText = "On a side note, we do have ODD JOBS available from time to time here at the MAYOR'S OFFICE."
            + " Please check in often as these jobs are usually available for a short time only. The pay can vary depending"
            + " on the complexity or danger involved. And feel free to send one of your hirelings to complete jobs if you desire."
            + " It makes no difference to us who completes the job as long as the job is completed successfully, which you can then"
            + " split the proceeds with your hireling. Most of these jobs take time and therefore tie up the person involved for the month."
            + " You can inquire here at the MAYOR'S OFFICE about jobs, but we also post them on the notice board just outside."
            + " ";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        jobsTable.row();
        jobsTable.add(jobImage).width(this.w*0.15f);
        jobsTable.add().width(gap);
        // The text width subtracts 0.2w, while the job image cell is 0.15w wide.
        jobsTable.add(farewellLabel).width(this.w-gap*8-this.w*0.2f).pad(smallGap, smallGap, gap, smallGap).left();


        Table closingTable = new Table();

        farewellText = "Good luck adventurer. I wish you good fortunes.";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        closingTable.row();
        // The closing line has no extra bottom padding, unlike the other sections.
        closingTable.add(farewellLabel).width(this.w-gap*7).pad(smallGap, smallGap, smallGap, smallGap).left();

        content.row();
        content.add(textTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap);         
        content.row();
        content.add(tavernTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap);
        content.row();
        content.add(innTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap);        
        content.row();
        content.add(hireTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap);        
        content.row();
        content.add(gateTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap);        
        content.row();
        content.add(trainingTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap);
        content.row();
        content.add(jobsTable).padLeft(gap).align(Align.topLeft);        
        content.row();
        content.add().height(gap);
        content.row();
        content.add(closingTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap); 
        // Two trailing spacer rows leave room below the last section when scrolled to the bottom.
        content.row();
        content.add().height(gap); 

        panelView = new ScrollPane(content, uiSkin, vScrollPaneStyle);
        
        // Keeps the scroll bar always visible, and setVariableSizeKnobs(false) keeps its knob a
        // fixed size.
        panelView.setFadeScrollBars(false);
        panelView.setVariableSizeKnobs(false);
        panelView.setScrollingDisabled(true, false); // vertical scrolling only
        // Lays out the pane before setScrollY(0), so the position is applied against the real
        // content height. In a libGDX ScrollPane, scrollY 0 is the top, so the text opens at its
        // first section.
        panelView.layout();
        panelView.setScrollY(0f);

        // Titles are done, now let's create the main content area for this panel
        myDialog.getContentTable().row();
        // An empty row of buttonSize height separates the dialog title from the scroll pane.
        myDialog.getContentTable().add().height(buttonSize);
        myDialog.getContentTable().row();
        // The pane is the full window width minus one gap on each side.
        myDialog.getContentTable().add(panelView)
            .width(w-gap*2)
            .height(contentHeight)
            .align(Align.center);

    } // drawFareWellPanel()

    /**
     * Applies the pending points for one panel to currentCharacter and then resets that panel's
     * counters. Panels that spend no points fall through to default and change nothing.
     */
    public void comitPoints(panels panelType) {

        switch(panelType) {
            case ATTRIBUTES:
                // The pending points are applied only when some were spent. The counters below are
                // reset in every case.
                if (attributePtsUsed > 0) {
                    // Each attribute raises both its running value and its LevelAdd total by the
                    // same amount, so the two stay in step.
                    currentCharacter.stats.strengthLevelAdd += strPts;
                    currentCharacter.stats.strength += strPts;

                    currentCharacter.stats.constitutionLevelAdd += conPts;
                    currentCharacter.stats.constitution += conPts;

                    currentCharacter.stats.intelligenceLevelAdd += intPts;
                    currentCharacter.stats.intelligence += intPts;

                    currentCharacter.stats.dexterityLevelAdd += dexPts;
                    currentCharacter.stats.dexterity += dexPts;

                    currentCharacter.stats.charismaLevelAdd += chrPts;
                    currentCharacter.stats.charisma += chrPts;

                    currentCharacter.stats.fortitudeLevelAdd += forPts;
                    currentCharacter.stats.fortitude += forPts;

                    currentCharacter.stats.numAttributePoints -= attributePtsUsed;
                }

                strPts = 0; conPts = 0; intPts = 0; dexPts = 0; chrPts = 0; forPts = 0;
                attributePtsUsed = 0; attributePtsLeft = 0;
                // Marks the attribute step as done even when no points were spent.
                skipAttributes = true;

                break;

            case ABILITIES:
                Log.i("UpgradeWindow", "commitPoints() for ABILITIES");
                // Null entries in abilitiesAdded are skipped, so they neither add an ability nor
                // cost points.
                for (int i=0; i<abilitiesAdded.size(); i++) {
                    AbilityPointer abilityPtr = abilitiesAdded.get(i);
                    if (abilityPtr != null) {

                        if (abilityPtr.getFactor() > 0) {
                            // Adds one charge per factor level below the chosen factor. For
                            // example, factor 2 costs getFactorCost(0) + getFactorCost(1), and
                            // getAbilityPtsCost() is taken on top of that after the ability is
                            // added.
                            for(int factor=0; factor<abilityPtr.getFactor(); factor++) {
                                // This tests the full chosen factor, not the loop counter, so it
                                // gives the same answer on every pass. It runs before addAbility,
                                // so it sees the character as it was before this commit.
                                if (currentCharacter.stats.hasAbility(abilityPtr.getId(), abilityPtr.getFactor()) == false) {
                                    Log.i("UpgradeWindow", "charging for " + abilityPtr.getAbility().name + " factor " + factor
                                        + " cost=" + Ability.getFactorCost(factor) + " (" + currentCharacter.stats.numAbilityPoints + " left)");
                                    currentCharacter.stats.numAbilityPoints -= Ability.getFactorCost(factor);
                                }
                            }
                        }

                        // This runs even when the factor is zero or negative. In that case only
                        // the base getAbilityPtsCost() is charged.
                        currentCharacter.stats.addAbility(abilityPtr.getId(), abilityPtr.getFactor());

                        Log.i("UpgradeWindow", "ability cost=" + abilityPtr.getAbilityPtsCost() 
                            + " (" + currentCharacter.stats.numAbilityPoints + " left)");
                        currentCharacter.stats.numAbilityPoints -= abilityPtr.getAbilityPtsCost();
                    }
                }

                // abilitiesAdded is cleared so a second commit cannot charge for the same
                // abilities again.
                abilityPtsUsed = 0; abilityPtsLeft = 0;
                abilitiesAdded.clear();
                skipAbilities = true;

                break;

            case SKILLS_ANY:
                // The guard is needed because "".split(";") returns one empty token, which would
                // add a blank skill and still spend a point. The string must not be null here, or
                // equals() throws.
                if (anySkillsAdded.equals("") == false) {
                    String[] tokens = anySkillsAdded.split(";");

                    // Each semicolon-separated name costs exactly one point. "a;b" spends two,
                    // "a;;b" spends three because of the empty middle token, and trailing
                    // semicolons add nothing because split drops trailing empty strings.
                    for(String skill: tokens) {
                        currentCharacter.addSkill(skill);
                        currentCharacter.stats.numAnySkillPoints--;
                    }
                }

                anySkillPtsLeft = 0; anySkillPtsUsed = 0;
                // The list is reset to "" rather than null, so the equals("") guard stays valid on
                // the next commit.
                anySkillsAdded = "";
                skipAnySkill = true;

                break;

            case SKILLS_OFFENSE:
                if (offenseSkillsAdded.equals("") == false) {
                    String[] tokens = offenseSkillsAdded.split(";");
                    for(String skill: tokens) {
                        currentCharacter.addSkill(skill);
                        currentCharacter.stats.numOffenseSkillPoints--;
                    }
                }
                offenseSkillPtsLeft = 0; offenseSkillPtsUsed = 0;
                offenseSkillsAdded = "";
                skipOffenseSkill = true;
            
                break;

            case SKILLS_DEFENSE:
                if (defenseSkillsAdded.equals("") == false) {
                    String[] tokens = defenseSkillsAdded.split(";");
                    for(String skill: tokens) {
                        currentCharacter.addSkill(skill);
                        currentCharacter.stats.numDefenseSkillPoints--;                        
                    }
                }

                defenseSkillPtsLeft = 0; defenseSkillPtsUsed = 0;
                defenseSkillsAdded = "";
                skipDefenseSkill = true;

                break;

            case SKILLS_SUPPORT:
                if (supportSkillsAdded.equals("") == false) {
                    String[] tokens = supportSkillsAdded.split(";");
                    for(String skill: tokens) {
                        currentCharacter.addSkill(skill);
                        currentCharacter.stats.numSupportSkillPoints--;                        
                    }
                }

                supportSkillPtsLeft = 0; supportSkillPtsUsed = 0;
                supportSkillsAdded = "";
                skipSupportSkill = true;

                break;

            case SKILLS_ARMOR:
                if (armorSkillsAdded.equals("") == false) {
                    String[] tokens = armorSkillsAdded.split(";");
                    for(String skill: tokens) {
                        currentCharacter.addSkill(skill);
                        currentCharacter.stats.numArmorSkillPoints--;                        
                    }
                }

                armorSkillPtsLeft = 0; armorSkillPtsUsed = 0;
                armorSkillsAdded = "";
                skipArmorSkill = true;

                break;

            default:
                break;
        }
    } // comitPoints(panels panelType)

} // class UpgradeWindow
