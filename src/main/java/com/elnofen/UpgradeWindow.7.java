package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

/**
 * Builds the level-up dialog content: a congratulations panel and an attribute-spending panel,
 * both added into myDialog's content table.
 */
public class UpgradeWindow  implements Disposable {

    /**
     * The universal scale value.
     */
    private float universalScale;

    /**
     * Master 'scale' value for fonts and other relative sizes.
     */
    private float scale;
    CharacterRenderer currentCharacter;
    private Boolean phoneMode;

    //UI etc
    private final Skin uiSkin;
    private Library library;
    private Dialog myDialog;

    private float w, h;
    private int gap, smallGap, medGap, buttonSize;
    private int iconSize;

    //window-specific
    TextureRegion levelBackTR;

    //Tab controls
    Table innerTable;
    /**
     * Plus/minus buttons for the six attributes. They are reused on every redraw; adding one to a
     * new table moves it out of its previous parent.
     */
    final ImageButton btnSTRPlus, btnSTRMinus, btnCONPlus, btnCONMinus, btnINTPlus, btnINTMinus, btnDEXPlus, btnDEXMinus, btnCHRPlus, btnCHRMinus, btnFORPlus, btnFORMinus;
    private int strPts, intPts, conPts, dexPts, chrPts, forPts;//for attribute points currently being spent
    /**
     * Remaining points per pool. The congratulations panel adds the four skill pools together into
     * one total.
     */
    private int attributePtsLeft, abilityPtsLeft, offenseSkillPtsLeft, defenseSkillPtsLeft, supportSkillPtsLeft, anySkillPtsLeft;
    //scroll pane position values
    float panelScrollY, panelScrollX;
    ScrollPane panelView;

    /**
     * Draw congratulations panel on level up;  has some more general elements like congratulations header and pts
     */
    public void drawCongratsPanel(){
        Log.i("UpgradeWindow", "drawCongratsPanel()");

        Boolean debug = false;
        float ratio = (float)(Gdx.app.getGraphics().getHeight()) / (float)(Gdx.app.getGraphics().getWidth());
        float os = scale;
        // A ratio below 0.52 means the screen is more than about 1.92 times wider than tall. Such
        // screens get fonts shrunk by 15%.
        if (ratio < 0.52f) os = scale * 0.85f;

        MyGdxGame.platformTypes platform = ScreenManager.getInstance().getGame().getPlatformType();

        //adjust scale for larger character name/title
        float nameScale = os * 1.25f;

        int titleHeight = (int)myDialog.getTitleTable().getHeight();
        int buttonHeight = (int)myDialog.getButtonTable().getHeight();

        //remember that this level has been notified

        currentCharacter.stats.lastLevelUpgradeNotify = currentCharacter.stats.level;

        //Draw 'main' table, a vertical/row-based table that will form the basis of the menu drawing

        Table mainTable = new Table();
        if (debug) mainTable.debug();
        //add background to the table
        mainTable.setBackground(new TextureRegionDrawable(levelBackTR));

        mainTable.row();
        mainTable.add().height(medGap*2);

        //Congratulations!
        mainTable.row();
        Label lblLevelUp = new Label("Congratulations!", uiSkin, "fancy-large");
        lblLevelUp.setFontScale(3 * nameScale);
        mainTable.add(lblLevelUp).center();

        //character name line

        mainTable.row();
        String characterName = currentCharacter.stats.getCharacterName();
        String s = characterName + " is now level";
        Label lblText = new Label(s, uiSkin, "large");
        lblText.setFontScale(2 * nameScale);
        mainTable.add(lblText).center();

        //player's new level

        mainTable.row();

        Label lblLevel = new Label(""+currentCharacter.stats.level, uiSkin, "oswald");
        lblLevel.setFontScale(nameScale*4);
        mainTable.add(lblLevel).center();
        mainTable.row();
        mainTable.add().height(gap);

        //Attribute Pts
        if (currentCharacter.stats.numAttributePoints > 0) {
            // Shown only when the character's stats hold attribute points, but the figure
            // displayed is the remaining counter attributePtsLeft.
            s = "You have +" + attributePtsLeft + " Attribute Points to spend";
            Label lblAttPts = new Label(s, uiSkin, "simple-outline-green");
            lblAttPts.setFontScale(2 * nameScale);
            mainTable.row();
            mainTable.add(lblAttPts).center();
        }


        //Ability Pts
        if (currentCharacter.stats.numAbilityPoints  > 0) {
            s = "You have +" + abilityPtsLeft + " Ability Points to spend";
            Label lblPts = new Label(s, uiSkin, "simple-outline-red");
            lblPts.setFontScale(2 * nameScale);
            mainTable.row();
            mainTable.add(lblPts).center();
        }

        //Skill Pts
        if (currentCharacter.stats.numAnySkillPoints  > 0) {
            // The gate checks only numAnySkillPoints, yet the total includes the offense, defense
            // and support pools as well.
            int skillPts = anySkillPtsLeft + offenseSkillPtsLeft + defenseSkillPtsLeft + supportSkillPtsLeft;
            s = "You have +" + skillPts + " Skill Points to spend";
            Label lblPts = new Label(s, uiSkin, "simple-outline-blue");
            lblPts.setFontScale(2 * nameScale);
            mainTable.row();
            mainTable.add(lblPts).center();
        }



        //we now have a congrats table of parameterized size.  add to the content table and it will handle sizes of the inner tables.
        mainTable.row();
        mainTable.add().height(medGap);

        //finally, add the table to the dialog's content

        myDialog.getContentTable().row();
        // Spacer of 1.5 button heights above the panel, in the dialog's content table.
        myDialog.getContentTable().add().height(buttonSize * 1.5f);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(mainTable).top();
    }

    public void drawAttributesPanel(){
        Log.i("UpgradeWindow", "drawAttributesPanel()");

        // Width of one text column. The row holds two columns plus 9 gaps, 2 icons and 10 small
        // gaps. Example: w=1200, gap=10, iconSize=60, smallGap=5 gives (1200-90-120-50)*0.5 = 470.
        float textAreaW = ((float) w - (float) gap * 9 - (float) iconSize * 2 - (float) smallGap * 10) * 0.5f;

        //window aspect ratio
        float ratio = (float)(Gdx.app.getGraphics().getHeight()) / (float)(Gdx.app.getGraphics().getWidth());

        String keySetText = getAttributeUpgradeDetails();
        if (keySetText.equals("")) keySetText = "   ";//default value when there are no details yet
        // The result replaces each match of this regex with a space.
        keySetText = keySetText.replaceAll("/[newline/]"," ");
        Log.i("UpgradeWindow", keySetText);

        float textscale;
        float textScale2 = 1.5f;

        MyGdxGame.platformTypes platform = ScreenManager.getInstance().getGame().getPlatformType();
        float pheight3 = 0;

        // Desktop scales from universalScale. Other platforms use fixed tiers by pixel width: up
        // to 1600 gives 1.5, up to 2000 gives 1.8, up to 2400 gives 1.25, and above that 1.5.
        if (platform == MyGdxGame.platformTypes.DESKTOP) {  //smaller text on desktop
            textscale = (universalScale * 0.5f)*1;
            textScale2 = 1.0f;
        } else {

            if (Gdx.app.getGraphics().getWidth() <= 2000)
            {
                textscale = 1.8f;
                if (Gdx.app.getGraphics().getWidth() <= 1600) textscale = 1.5f;
                // 1/ratio > 2 means width is more than twice height. For example, 1.8 * 0.55 =
                // 0.99.
                if (1/ratio > 2.0f) textscale = textscale * 0.55f;
                // Used below to take 4 extra gaps off the panel height on non-desktop screens up
                // to 2000 px wide.
                pheight3 = 4;
            }
            else if (Gdx.app.getGraphics().getWidth() <= 2400)
            {
                textscale = 1.25f;
            }
            else {
                textscale = 1.5f;
            }
        }


        //adjust for phones
        if (phoneMode) {
            // Phones enlarge both scales by 1.4. Very wide phones then also apply 0.85, giving
            // 1.19 overall.
            float os = 1.4f;
            textscale = textscale * os;
            textScale2 = textScale2 * os;
            if (ratio < 0.52f) {
                os = 0.85f;
                textscale = textscale * os;
                textScale2 = textScale2 * os;
            }
        }

        Table tblPlayerSelected = library.drawTable(null, uiSkin, "simple", "font", keySetText, (int)(w - gap * 4), textscale, 1, textScale2);

        Boolean debug = false;

        // Height left for the panel after the title, the buttons and 6 scaled medium gaps.
        // Example: h=1000, title 60, buttons 80, medGap 10, textScale2 1.5 gives 1000-60-80-90 =
        // 770.
        int tableHeight = (int)((float)h - (int)myDialog.getTitleTable().getHeight() - (int)myDialog.getButtonTable().getHeight() - ((float)medGap * 6 * textScale2));
        // Wide Android screens up to 2000 px wide get 3 of those scaled gaps back. With the
        // numbers above, 770 + 45 = 815.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID && Gdx.app.getGraphics().getWidth() <= 2000 && 1/ratio > 2.0f) {
            tableHeight = (int) ((float) tableHeight + (float) medGap * 3 * textScale2);
        }

        //Draw 'main' table, a vertical/row-based table that will form the basis of the menu drawing

        Table mainTable = new Table();
        if (debug) mainTable.debug();

        //STRENGTH
        mainTable.row();

        mainTable.add().height(gap * 4);

        Image strIcon = new Image(library.getUITR("str_icon"));
        String descText = "Strength: a measure of your physical power. Affects melee damage, health, carrying capacity, and stamina";
        // The class-specific clause goes before the closing period so it stays within the
        // sentence.
        if (currentCharacter.stats.classType == CharacterStats.classTypes.ALCHEMIST) descText += ", plus how far you can throw flasks";
        descText += ".";
        Label strInfo = new Label(descText, uiSkin, "simple-bold-italic");
        strInfo.setFontScale(scale * 1.25f);
        strInfo.setWrap(true);
        strInfo.setWidth(textAreaW);
        Label title = new Label("STRENGTH:", uiSkin, "simple");
        title.setFontScale(scale * 2.5f);
        Label str = new Label("" + currentCharacter.stats.strength, uiSkin, "simple");
        str.setFontScale(scale * 2.5f);
        Label strPtsLabel = new Label("" + strPts, uiSkin, "simple");
        strPtsLabel.setFontScale(scale * 2.5f);

        //CONSTITUTION
        Image conIcon = new Image(library.getUITR("con_icon"));
        String CONInfo = "Constitution: a measure of how sturdy you are. Greatly affects health and stamina.";
        Label conInfo = new Label(CONInfo, uiSkin, "simple-bold-italic");
        conInfo.setFontScale(scale * 1.25f);
        conInfo.setWrap(true);
        conInfo.setWidth(textAreaW);
        Label conTitle = new Label("CONSTITUTION:", uiSkin, "simple");
        conTitle.setFontScale(scale * 2.5f);
        Label con = new Label("" + currentCharacter.stats.constitution, uiSkin, "simple");
        con.setFontScale(scale * 2.5f);
        Label conPtsLabel = new Label("" + conPts, uiSkin, "simple");
        conPtsLabel.setFontScale(scale * 2.5f);

        //INTELLIGENCE
        Image intIcon = new Image(library.getUITR("int_icon"));
        String intDescText = "Intelligence: a measure of your mental powers. Affects spell accuracy, range and damage, magik defense, plus mental resistances.";
        Label intInfo = new Label(intDescText, uiSkin, "simple-bold-italic");
        intInfo.setFontScale(scale * 1.25f);
        intInfo.setWrap(true);
        intInfo.setWidth(textAreaW);
        Label intTitle = new Label("INTELLIGENCE:", uiSkin, "simple");
        intTitle.setFontScale(scale * 2.5f);
        Label intel = new Label("" + currentCharacter.stats.intelligence, uiSkin, "simple");
        intel.setFontScale(scale * 2.5f);
        Label intPtsLabel = new Label("" + intPts, uiSkin, "simple");
        intPtsLabel.setFontScale(scale * 2.5f);

        //DEXTERITY
        Image dexIcon = new Image(library.getUITR("dex_icon"));
        String dexDescText = "Dexterity: a measure of your agility and nimbleness. Contributes to movement points, initiative, melee defense, stamina, and melee/ranged accuracy";
        if (currentCharacter.stats.classType == CharacterStats.classTypes.ALCHEMIST) dexDescText += ", plus how wide flasks spread";
        dexDescText += ".";
        Label dexInfo = new Label(dexDescText, uiSkin, "simple-bold-italic");
        dexInfo.setFontScale(scale * 1.25f);
        dexInfo.setWrap(true);
        dexInfo.setWidth(textAreaW);
        Label dexTitle = new Label("DEXTERITY:", uiSkin, "simple");
        dexTitle.setFontScale(scale * 2.5f);
        Label dex = new Label("" + currentCharacter.stats.dexterity, uiSkin, "simple");
        dex.setFontScale(scale * 2.5f);
        Label dexPtsLabel = new Label("" + dexPts, uiSkin, "simple");
        dexPtsLabel.setFontScale(scale * 2.5f);

        //CHARISMA
        Image chrIcon = new Image(library.getUITR("chr_icon"));
        String charDescText = "";
        if (currentCharacter.stats.classType == CharacterStats.classTypes.PALADIN) charDescText = "Charisma: a measure of your social skills. Leads to better prices (main player only), plus range and area of effect for holy abilities";
        else charDescText = "Charisma: a measure of your social skills. Leads to better prices (main player only)";
        // The trailing spaces let the following sentences join on cleanly.
        charDescText += ". ";
        charDescText += "Increases chance/duration of positive effects from town activities. ";
        charDescText += "Contributes to Charm resistance and Charisma checks. ";

        Label chrInfo = new Label(charDescText, uiSkin, "simple-bold-italic");
        chrInfo.setFontScale(scale * 1.25f);
        chrInfo.setWrap(true);
        chrInfo.setWidth(textAreaW);
        Label chrTitle = new Label("CHARISMA:", uiSkin, "simple");
        chrTitle.setFontScale(scale * 2.5f);
        Label chr = new Label("" + currentCharacter.stats.charisma, uiSkin, "simple");
        chr.setFontScale(scale * 2.5f);
        Label chrPtsLabel = new Label("" + chrPts, uiSkin, "simple");
        chrPtsLabel.setFontScale(scale * 2.5f);

        //FORTITUDE
        Image forIcon = new Image(library.getUITR("for_icon"));
        String forDescText = "Fortitude: a measure of your resilience. Contributes to magik defense and greatly affects physical resistances, plus stamina regeneration.";
        if (currentCharacter.stats.classType == CharacterStats.classTypes.CLERIC) forDescText += " Increases bonuses for psychic abilities.";



        Label forInfo = new Label(forDescText, uiSkin, "simple-bold-italic");
        forInfo.setFontScale(scale * 1.25f);
        forInfo.setWrap(true);
        forInfo.setWidth(textAreaW);
        Label forTitle = new Label("FORTITUDE:", uiSkin, "simple");
        forTitle.setFontScale(scale * 2.5f);
        Label forLabel = new Label("" + currentCharacter.stats.fortitude, uiSkin, "simple");
        forLabel.setFontScale(scale * 2.5f);
        Label forPtsLabel = new Label("" + forPts, uiSkin, "simple");
        forPtsLabel.setFontScale(scale * 2.5f);

        //Attribute Points
        String ptsStr = "Point";
        // Singular only for exactly 1; zero reads "Points".
        if(attributePtsLeft != 1)
            ptsStr += "s";

        String S = ptsStr + "\nto Add";
        Label ptsLabel = new Label(S, uiSkin, "simple");
        ptsLabel.setFontScale(scale * 2);
        ptsLabel.setAlignment(Align.center);
        Label ptsLbl = new Label("" + attributePtsLeft, uiSkin, "large");
        ptsLbl.setFontScale(scale * 3);

        Table pointsTable = new Table();
        if (debug) pointsTable.debug();
        pointsTable.row();
        pointsTable.add(ptsLbl).center();
        pointsTable.row();
        pointsTable.add(ptsLabel).center();

        //Now create Attributes Table

        Table attributeTable = new Table();
        if (debug) attributeTable.debug();
        // Each attribute row has 15 columns: small gap, then six cells for the first attribute
        // (icon, value, blank, minus, points, plus), then a gap, six cells for the second
        // attribute, and a small gap.
        attributeTable.row();
        attributeTable.add().height(gap);
        attributeTable.row();
        attributeTable.add().width(smallGap);
        attributeTable.add(strIcon).width(iconSize * 1f).height(iconSize * 1f).left();
        attributeTable.add(str).align(Align.right);
        attributeTable.add();
        attributeTable.add(btnSTRMinus).width(iconSize).height(iconSize).right();
        attributeTable.add(strPtsLabel).align(Align.center);
        attributeTable.add(btnSTRPlus).width(iconSize).height(iconSize).left();

        attributeTable.add().width(gap);
        attributeTable.add(conIcon).width(iconSize * 1f).height(iconSize * 1f).left();
        attributeTable.add(con).align(Align.right);
        attributeTable.add();
        attributeTable.add(btnCONMinus).width(iconSize).height(iconSize).right();
        attributeTable.add(conPtsLabel).align(Align.center);
        attributeTable.add(btnCONPlus).width(iconSize).height(iconSize).left();
        attributeTable.add().width(smallGap);

        attributeTable.row();
        attributeTable.add().width(smallGap);
        // colspan 6 lines each description up under the six cells of its attribute. The blank cell
        // between the two descriptions matches the middle gap column.
        attributeTable.add(strInfo).width(textAreaW).center().top().colspan(6);
        attributeTable.add();
        attributeTable.add(conInfo).width(textAreaW).center().top().colspan(6);
        attributeTable.add().width(smallGap);

        attributeTable.row();
        attributeTable.add().height(smallGap);

        //Intelligence & Dexterity
        attributeTable.row();
        attributeTable.add().width(smallGap);
        attributeTable.add(intIcon).width(iconSize * 1f).height(iconSize * 1f).left();
        attributeTable.add(intel).align(Align.right);
        attributeTable.add();
        attributeTable.add(btnINTMinus).width(iconSize).height(iconSize).right();
        attributeTable.add(intPtsLabel).align(Align.center);
        attributeTable.add(btnINTPlus).width(iconSize).height(iconSize).left();

        attributeTable.add().width(gap);
        attributeTable.add(dexIcon).width(iconSize * 1f).height(iconSize * 1f).left();
        attributeTable.add(dex).align(Align.right);
        attributeTable.add();
        attributeTable.add(btnDEXMinus).width(iconSize).height(iconSize).right();
        attributeTable.add(dexPtsLabel).align(Align.center);
        attributeTable.add(btnDEXPlus).width(iconSize).height(iconSize).left();
        attributeTable.add().width(smallGap);

        attributeTable.row();
        attributeTable.add().width(smallGap);
        attributeTable.add(intInfo).width(textAreaW).center().top().colspan(6);
        attributeTable.add();
        attributeTable.add(dexInfo).width(textAreaW).center().top().colspan(6);
        attributeTable.add().width(smallGap);

        //Charisma & Fortitude

        attributeTable.row();
        attributeTable.add().height(smallGap);

        attributeTable.row();
        attributeTable.add().width(smallGap);
        attributeTable.add(chrIcon).width(iconSize * 1f).height(iconSize * 1f).left();
        attributeTable.add(chr).align(Align.right);
        attributeTable.add();
        attributeTable.add(btnCHRMinus).width(iconSize).height(iconSize).right();
        attributeTable.add(chrPtsLabel).align(Align.center);
        attributeTable.add(btnCHRPlus).width(iconSize).height(iconSize).left();

        attributeTable.add().width(gap);
        attributeTable.add(forIcon).width(iconSize * 1f).height(iconSize * 1f).left();
        attributeTable.add(forLabel).align(Align.right);
        attributeTable.add();
        attributeTable.add(btnFORMinus).width(iconSize).height(iconSize).right();
        attributeTable.add(forPtsLabel).align(Align.center);
        attributeTable.add(btnFORPlus).width(iconSize).height(iconSize).left();
        attributeTable.add().width(smallGap);

        attributeTable.row();
        attributeTable.add().width(smallGap);
        attributeTable.add(chrInfo).width(textAreaW).center().top().colspan(6);
        attributeTable.add();
        attributeTable.add(forInfo).width(textAreaW).center().top().colspan(6);
        attributeTable.add().width(smallGap);

        attributeTable.row();
        attributeTable.add().height(gap);

        //Dialog Panel

        NinePatch paper = new NinePatch(library.getUITR("paper_window"), 15, 15, 15, 15);
        NinePatchDrawable paperDrawable = new NinePatchDrawable(paper);

        //Content

        innerTable.clearChildren();
        innerTable.top();
        innerTable.add(attributeTable).center().align(Align.center);
        // Lays out the pane now so its content size reflects the new table.
        panelView.layout();

        //remember the scroll position
        panelView.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                panelScrollY = panelView.getScrollY();
                panelScrollX = panelView.getScrollX();

                // Returning false leaves the event unhandled, so other listeners still get it.
                return false;
            }
        });

        Table mainPanelTable = new Table();

        mainPanelTable.setBackground(paperDrawable);
        // Two text columns plus spacing. With the example values: 470*2 + 10 + 40 + 20 = 1010.
        mainPanelTable.add(panelView).width(textAreaW * 2 + gap + medGap * 4 + gap * 2).center().align(Align.center);

        //Main Table

        mainTable.row();
        mainTable.add().width(gap);
        // pointsTable sits in the second of five columns: gap, points, gap, panel, gap.
        mainTable.add(pointsTable).width(iconSize * 2).center();
        mainTable.add().width(gap);
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            // Desktop takes 8 gaps off the panel height.
            mainTable.add(mainPanelTable).height(tableHeight - gap * 8).center().align(Align.center);
        } else {
            // Other platforms take off 3 gaps, or 7 when pheight3 is 4.
            float tableHeightShort = tableHeight - (pheight3 + 3) * gap;
            mainTable.add(mainPanelTable).height(tableHeightShort).center().align(Align.center);
        }
        mainTable.add().width(gap);

        mainTable.row();
        mainTable.add().height(smallGap);
        mainTable.row();
        mainTable.add();
        // The details table starts under the points column and spans the rest of the row.
        mainTable.add(tblPlayerSelected).colspan(5).center();
        mainTable.row();
        mainTable.add().height(medGap);

        //add to the dialog's content table

        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        // Fixes the content to tableHeight; the panel's scroll pane handles any overflow.
        myDialog.getContentTable().add(mainTable).height(tableHeight).top();
    }
}
