package com.elnofen;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

/**
 * Dialog content for spending a character's ability and skill points and for naming the character.
 * Each draw method appends one panel to the dialog's content table.
 */
public class UpgradeWindow implements Disposable {

    // field variables

    private int gap = 0;
    private int smallGap = 0;
    private int medGap = 0;
    private int buttonSize = 0;
    private float w = 0f;
    private float h = 0f;
    final ImageButton btnAddAbility;
    final ImageButton btnAddSkill;
    final TextButton btnShuffleName;
    final TextButton btnNext;
    private Dialog myDialog;
    private Boolean phoneMode;
    private final Skin uiSkin;
    private int abilityPtsLeft = 0;
    private int offenseSkillPtsLeft = 0;
    private int defenseSkillPtsLeft = 0;
    private int supportSkillPtsLeft = 0;
    private int armorSkillPtsLeft = 0;
    private int anySkillPtsLeft = 0;
    private int strPts;
    private int intPts;
    private int conPts;
    private int dexPts;
    private int chrPts;
    private int forPts;
    private float scale;

    public panels currentPanel;

    CharacterRenderer currentCharacter;

    private String nameSelected;

    AbilityListView alv;
    AbilityListView calv;
    SkillListView slv;
    SkillListView cslv;

    private Boolean btnNextDisabled;

    /**
     * Builds one line of icon tags, each followed by a signed change, for the attribute points
     * allocated so far. Any stat whose change is zero is left out, so with no points allocated
     * this returns "". Some entries appear only for the main player or for certain class types.
     */
    public String getAttributeUpgradeDetails(){
        int level = currentCharacter.stats.level;
        String deltas = "";
        int delta = 0;
        delta += strPts *1;
        delta += conPts *3;
        if (delta != 0) deltas += "[health_icon]" + plusMinus(delta) + " ";

        delta = 0;
        delta += strPts *5;
        delta += conPts *3;
        delta += dexPts *2;
        if (delta != 0) deltas += "[stamina_icon]" + plusMinus(delta) + " ";

        float deltaf = 0;
        deltaf += forPts *0.5f;
        if (deltaf != 0) deltas += "[stamina_regen_icon]" + plusMinus(deltaf, 1) + " ";

        delta = 0;
        delta += strPts *10;
        if (delta != 0) deltas += "[weight_ok_icon]" + plusMinus(delta) + " ";

        delta = 0;
        // The float product is narrowed back to int by +=, which truncates toward zero, so a
        // percentage lands one short whenever the float result falls just below a whole number.
        // For example, chrPts = 2 gives about 10, shown as "+10%".
        delta += chrPts *0.05f * 100;
        if (delta != 0) deltas += "[morale7]" + plusMinus(delta) + "% ";

        // The coin bonus is listed only when the upgraded character is the main player.
        if (currentCharacter.isMainPlayer()) {
            delta = 0;
            delta += chrPts *0.03f * 100;
            if (delta != 0) deltas += "[coins]" + plusMinus(delta) + "% ";
        }

        deltaf = 0;
        // Fractional gains are kept as float and shown rounded. For example, dexPts = 3 gives 1.02
        // move points at 2 decimals.
        deltaf += dexPts *0.34f;
        if (deltaf != 0) deltas += "[movepts_icon]" + plusMinus(deltaf, 2) + " ";

        deltaf = 0;
        deltaf += dexPts *0.5f;
        if (deltaf != 0) deltas += "[initiative_icon]" + plusMinus(deltaf, 1) + " ";

        delta = 0;
        delta += dexPts *0.02f * 100;
        if (delta != 0) deltas += "[melee_accuracy_icon]" + plusMinus(delta) + " ";

        delta = 0;
        delta += dexPts *0.02f * 100;
        if (delta != 0) deltas += "[ranged_accuracy_icon]" + plusMinus(delta) + " ";

        delta = 0;
        delta += dexPts *2;
        if (delta != 0) deltas += "[defense_icon]" + plusMinus(delta) + " ";

        delta = 0;
        delta += intPts *4;
        if (delta != 0) deltas += "[magic_defense_icon]" + plusMinus(delta) + " ";

        delta = 0;
        delta += strPts *0.05f * 100;
        if (delta != 0) deltas += "[damage_icon][melee_icon]" + plusMinus(delta) + "% ";

        if (currentCharacter.stats.classType == CharacterStats.classTypes.PALADIN){
            delta = 0;
            delta += chrPts *0.05f * 100;
            if (delta != 0) deltas += "[holy_accuracy_icon]" + plusMinus(delta) + "% ";
            if (delta != 0) deltas += "[holy_damage_icon]" + plusMinus(delta) + "% ";

            deltaf = 0;
                deltaf += chrPts *0.34f;
            if (deltaf != 0) deltas += "[holy_range_icon]" + plusMinus(deltaf, 2) + " ";

            deltaf = 0;
            deltaf += chrPts *0.25f;
            if (deltaf != 0) deltas += "[holy_area_icon]" + plusMinus(deltaf, 2) + " ";
        }

       if (currentCharacter.stats.classType == CharacterStats.classTypes.ALCHEMIST){
            deltaf = 0;
            deltaf += strPts *0.34f;
            if (deltaf != 0) deltas += "[flask_range_icon]" + plusMinus(deltaf, 2) + " ";

            deltaf = 0;
            deltaf += dexPts *0.25f;
            if (deltaf != 0) deltas += "[flask_area_icon]" + plusMinus(deltaf, 2) + " ";
        }

        if (currentCharacter.stats.classType == CharacterStats.classTypes.CLERIC){
            delta = 0;
            delta += forPts *0.05f * 100;
            if (delta != 0) deltas += "[psychic_accuracy_icon]" + plusMinus(delta) + "% ";
            if (delta != 0) deltas += "[psychic_damage_icon]" + plusMinus(delta) + "% ";

            deltaf = 0;
            deltaf += intPts *0.34f;
            if (deltaf != 0) deltas += "[psychic_range_icon]" + plusMinus(deltaf, 2) + " ";

            deltaf = 0;
            deltaf += conPts *0.25f;
            if (deltaf != 0) deltas += "[psychic_area_icon]" + plusMinus(deltaf, 2) + " ";
        }

        if ((currentCharacter.stats.classType == CharacterStats.classTypes.DRUID) ||
        (currentCharacter.stats.classType == CharacterStats.classTypes.MAGE)){
            deltaf = 0;
            deltaf += conPts *0.34f;
            if (deltaf != 0) deltas += "[magik_range_icon]" + plusMinus(deltaf, 2) + " ";

            delta = 0;
            delta += intPts *0.05f * 100;
            if (delta != 0) deltas += "[magik_damage_icon]" + plusMinus(delta) + "% ";

            delta = 0;
            delta += intPts *0.03f * 100;
            if (delta != 0) deltas += "[magik_accuracy_icon]" + plusMinus(delta) + " ";
        }

        // Resistances
        delta = 0;
        delta += conPts * 0.03f * 100;
        if (delta != 0) deltas += "[resist_fire_icon][resist_ice_icon][resist_shock_icon][resist_poison_icon]" + plusMinus(delta) + "% ";
        delta = 0;
        delta += intPts * 0.05f * 100;
        if (delta != 0) deltas += "[resist_panic_icon][resist_sleep_icon][resist_confuse_icon]" + plusMinus(delta) + "% ";
        delta = 0;
        delta += forPts * 0.05f * 100;
        if (delta != 0) deltas += "[resist_bleed_icon][resist_blind_icon][resist_knockdown_icon][resist_slow_icon][resist_stun_icon][resist_weak_icon]" + plusMinus(delta) + "% ";
        delta = 0;
        delta += forPts * 0.05f * 100;
        if (delta != 0) deltas += "[resist_disease_icon]" + plusMinus(delta) + "% ";
        delta = 0;
        // Charm resistance mixes two attributes. For example, intPts = 2 and chrPts = 1 give 6 + 2
        // = 8, shown as "+8%", after the same int truncation as the other percentages.
        delta += intPts * 100 * 0.03f + chrPts * 100 * 0.02f;
        if (delta != 0) deltas += "[resist_charm_icon]" + plusMinus(delta) + "% ";

        return deltas;
    }

    /**
     * Positive values get an explicit "+". Zero and negative values print as they are, so
     * negatives keep their own "-".
     */
    public String plusMinus(int i){
        if(i>0){
            return "+"+i;
        }else{
            return i+"";
        }
    }

    /**
     * precision is the number of decimals handed to Library.round; callers here use 1 or 2.
     */
    public String plusMinus(float f, int precision){
        if(f>0){
            return "+"+Library.round(f,precision);
        }else{
            return Library.round(f,precision)+"";
        }
    }

    public void drawAbilitiesPanel() {
        Log.i("UpgradeWindow","drawAbilitiesPanel()");

        Boolean debugOverride = false;

        // Each height is truncated to int separately before subtracting. For example, h = 800,
        // title 60, buttons 80 and medGap 10 give 800 - 60 - 80 - 40 = 620.
        int listH = ((int) h - (int) myDialog.getTitleTable().getHeight() - (int) myDialog.getButtonTable().getHeight()) - medGap * 4;
        // The two lists split the width left after six medium gaps and the button column. For
        // example, w = 1200, medGap 10 and buttonSize 100 give (1200 - 60 - 100) / 2 = 520.
        int listW = (int) ((w - medGap*6 - buttonSize) * 0.5f);

        Table root = new Table();
        if (debugOverride) { root.debug(); }

        root.row();
        root.add().height((medGap*6));

        int abilityCost = 0;

        // Disabled first, then enabled only when a cost is known and the remaining points cover
        // it.
        btnAddAbility.setDisabled(true);

        // Determine cost of next ability for selected ability
        if (!alv.si.selectedId.equals("")) {
            int factorToGetNext = 0;
            AbilityPointer ap = currentCharacter.stats.getAbility(alv.si.selectedId);
            if (ap != null) {
                abilityCost = ap.getNextFactorCost();
                factorToGetNext = ap.getNextFactor();
            } else {
                abilityCost = 1;
                factorToGetNext = 0;
            }
            // Factors already queued in this session count as well: the next purchase is one past
            // the highest of them, and its cost is recomputed for that factor.
            int highestPosInList = getHighestFactorAbilityAdded(alv.si.selectedId);
            if (highestPosInList >= factorToGetNext) {
                factorToGetNext = highestPosInList + 1;
                abilityCost = Ability.getFactorCost(factorToGetNext);
            }
        }
        if ((abilityPtsLeft >= abilityCost) && (abilityCost > 0)){
            btnAddAbility.setDisabled(false);
        }

        float fontScale = scale;
        // phoneMode is a Boolean object, so it must be set before any panel is drawn; unboxing
        // null throws NullPointerException.
        if (phoneMode) {
            fontScale *= 0.75f;
        }

        Label abilitiesLabel = new Label("Ability\nPoints:", uiSkin, "simple");
        if (phoneMode) {
            abilitiesLabel.setFontScale(fontScale * 2f);
        } else {
            abilitiesLabel.setFontScale(fontScale * 1.5f);
        }
        abilitiesLabel.setAlignment(Align.center);
        abilitiesLabel.setWidth(buttonSize + medGap*3);
        abilitiesLabel.setWrap(true);

        Label lbl = new Label("" + abilityPtsLeft, uiSkin, "large");
        lbl.setFontScale(fontScale * 2);

        Label abilitiesCostLabel = new Label("Ability\nCost:", uiSkin, "simple");
        if (phoneMode) {
            abilitiesCostLabel.setFontScale(fontScale * 2f);
        } else {
            abilitiesCostLabel.setFontScale(fontScale * 1.5f);
        }
        abilitiesCostLabel.setAlignment(Align.center);
        abilitiesCostLabel.setWidth(buttonSize + medGap*3);
        abilitiesCostLabel.setWrap(true);

        Label clbl;
        // The cost label stays blank when no cost applies, rather than showing 0.
        if (abilityCost > 0) {
            clbl = new Label(abilityCost + "", uiSkin, "large");
        } else {
            clbl = new Label("", uiSkin, "large");
        }
        clbl.setFontScale(fontScale * 2);

        Table abilitiesTable = new Table();

        abilitiesTable.row();
        abilitiesTable.add (abilitiesLabel).width(buttonSize + medGap*3);

        abilitiesTable.row();
        abilitiesTable.add (lbl).center();

        abilitiesTable.row();
        abilitiesTable.add().height(medGap);

        abilitiesTable.row();
        abilitiesTable.add(btnAddAbility).width(buttonSize).height(buttonSize).center();

        abilitiesTable.row();
        abilitiesTable.add().height(medGap*2);

        abilitiesTable.row();
        abilitiesTable.add (abilitiesCostLabel).width(buttonSize + medGap*3);

        abilitiesTable.row();
        abilitiesTable.add (clbl).center();

        int abilityListH = (int) (listH - medGap * 5 - abilitiesTable.getHeight());

        Table ablt = alv.getAbilitiesListTable(debugOverride, listW, abilityListH);

        // Panel holding the abilities list
        Table abltPanel = new Table();
        abltPanel.row();
        abltPanel.add(ablt).pad(smallGap,smallGap,smallGap,smallGap).height(abilityListH + gap * 2);

        Table cablt = calv.getAbilitiesListTable(debugOverride, listW, abilityListH);

        // Panel holding the character's abilities list
        Table cabltPanel = new Table();
        cabltPanel.row();
        cabltPanel.add(cablt).pad(smallGap,smallGap,smallGap,smallGap).height(abilityListH + gap * 2);

        root.row();
        root.add().width(medGap);
        root.add(abltPanel).width(listW).height(abilityListH);
        root.add().width(smallGap);
        root.add(abilitiesTable).align(Align.center);
        root.add().width(smallGap);
        root.add(cabltPanel).width(listW).height(abilityListH);
        root.add().width(medGap);

        root.row();
        root.add().height(medGap);


        // Now add abilities list to Dialog's contentTable
        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(root).height(listH).top();

        // Only ever clears btnNextDisabled: with no abilities listed there is nothing to spend, so
        // moving on is allowed. This method never sets it back to true.
        if (alv.getNumAbilities() == 0) {
            btnNextDisabled = false;
        }

        Log.i("UpgradeWindow", "get panelAbilities on draw: x=" + alv.si.scrollX + " y=" + alv.panelAbilities.getScrollY());
    }

    public void drawNameCharacterPanel() {
        Log.i("UpgradeWindow","drawNameCharacterPanel()");

        Boolean debugOverride = false;

        // This panel reserves eight medium gaps, where the list panels reserve four.
        int contentH = ((int) h - (int) myDialog.getTitleTable().getHeight() - (int) myDialog.getButtonTable().getHeight()) - medGap * 8;

        Table root = new Table();
        if (debugOverride) { root.debug(); }

        root.row();
        root.add().height(medGap);

        Label lblName = new Label("Name:", uiSkin, "simple");
        lblName.setFontScale(scale*2f);

        TextField txName = new TextField(currentCharacter.stats.getCharacterName(), uiSkin, "x-large");

        txName.setScale(1.5f);
        // Caps the typed name at 25 characters.
        txName.setMaxLength(25);

        txName.setTextFieldListener(new TextField.TextFieldListener() {

            @Override
            public void keyTyped (TextField cname, char key) {
                // Next is disabled whenever the field is empty. nameSelected follows every
                // keystroke, but this method does not set it from the prefilled name unless the
                // user types.
                btnNext.setDisabled(txName.getText().equals(""));
                nameSelected = txName.getText();
            }

        });

        Table namePanel = new Table();
        namePanel.row();
        namePanel.add(lblName).right();
        namePanel.add().width(gap);
        namePanel.add(txName).width(w*0.5f).left();
        namePanel.add().width(gap);
        namePanel.add(btnShuffleName).width(buttonSize*4).height(buttonSize*1.25f).center();

        root.row();
        root.add(namePanel).center();

        root.row();
        root.add().height(gap*8);

        root.row();
        root.add().height(medGap);

        // Now add name panel to Dialog
        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(root).height(contentH).top();

    }

    public void drawSkillsPanel() {
        Log.i("UpgradeWindow","drawSkillsPanel(): " + currentPanel.toString());

        int availableSkillPtsLeft = 0;
        Boolean debugOverride = false;

        String skillPtsTxt = "";
        SkillListView.viewTypes skillListType = SkillListView.viewTypes.ANY;

        // Enabled by default. Each case below disables it when its pool has no points left, and
        // the check after the switch disables it when nothing is selected.
        btnAddSkill.setDisabled(false);

        // Any panel value not listed leaves the points at 0, the label prefix empty and the list
        // type ANY.
        switch (currentPanel) {
            case SKILLS_ANY:
                availableSkillPtsLeft = anySkillPtsLeft;
                skillPtsTxt = "";
                skillListType = SkillListView.viewTypes.ANY;
                if (availableSkillPtsLeft == 0) {
                    btnAddSkill.setDisabled(true);
                }
                break;
            case SKILLS_OFFENSE:
                availableSkillPtsLeft = offenseSkillPtsLeft;
                skillPtsTxt = "Offense ";
                skillListType = SkillListView.viewTypes.OFFENSE;
                if (availableSkillPtsLeft == 0) {
                    btnAddSkill.setDisabled(true);
                }
                break;
            case SKILLS_DEFENSE:
                availableSkillPtsLeft = defenseSkillPtsLeft;
                skillPtsTxt = "Defense ";
                skillListType = SkillListView.viewTypes.DEFENSE;
                if (availableSkillPtsLeft == 0) {
                    btnAddSkill.setDisabled(true);
                }
                break;
            case SKILLS_SUPPORT:
                availableSkillPtsLeft = supportSkillPtsLeft;
                skillPtsTxt = "Support ";
                skillListType = SkillListView.viewTypes.SUPPORT;
                if (availableSkillPtsLeft == 0) {
                    btnAddSkill.setDisabled(true);
                }
                break;
            case SKILLS_ARMOR:
                availableSkillPtsLeft = armorSkillPtsLeft;
                skillPtsTxt = "Armor ";
                skillListType = SkillListView.viewTypes.ARMOR;
                if (availableSkillPtsLeft == 0) {
                    btnAddSkill.setDisabled(true);
                }
                break;
        }
        // With no skill selected there is nothing to add, whatever points remain.
        if (slv.si.selectedId.equals("")) {
            btnAddSkill.setDisabled(true);
        }
        Log.i("UpgradeWindow", "dialogH="+h);

        int listH = ((int) h - (int) myDialog.getTitleTable().getHeight() - (int) myDialog.getButtonTable().getHeight()) - medGap * 4;
        int listW = (int) ((w - medGap*6 - buttonSize) * 0.5f);

        Table root = new Table();
        if (debugOverride) { root.debug(); }

        root.row();
        root.add().height((medGap*6));

        float fontScale = scale;
        if (phoneMode) {
            // Phone mode shrinks fonts more here than on the abilities panel, which uses 0.75.
            fontScale *= 0.667f;
        }

        Label skillLabel = new Label(skillPtsTxt + "Skill Points to Add:", uiSkin, "simple");
        if (phoneMode) {
            skillLabel.setFontScale(fontScale * 2f);
        } else {
            skillLabel.setFontScale(fontScale * 1.45f);
        }
        skillLabel.setAlignment(Align.center);
        skillLabel.setWidth(buttonSize + medGap*2);
        skillLabel.setWrap(true);

        Label lbl = new Label("" + availableSkillPtsLeft, uiSkin, "large");
        lbl.setFontScale(fontScale * 2);

        Table skillsTable = new Table();
        skillsTable.row();
        skillsTable.add(skillLabel).width(buttonSize + medGap*2).center();

        skillsTable.row();
        skillsTable.add(lbl).center();

        skillsTable.row();
        skillsTable.add().height((medGap));

        skillsTable.row();
        skillsTable.add(btnAddSkill).width(buttonSize).height(buttonSize);

        int skillListH = (int) (listH - medGap * 5 - skillsTable.getHeight());

        Table sklt = slv.getSkillsListTable(debugOverride, listW, skillListH);

        Table csklt = cslv.getSkillsListTable(debugOverride, listW, skillListH);

        root.row();
        root.add().width(medGap*2);
        root.add(sklt).height(skillListH).width(listW);
        root.add().width(medGap);
        root.add(skillsTable).width(buttonSize + medGap*2).height(buttonSize);
        root.add().width(medGap);
        root.add(csklt).height(skillListH).width(listW);
        root.add().width(medGap*2);

        root.row();
        root.add().height(medGap);


        // Now add skills lists to Dialog's contentTable
        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(root).height(listH).top();
        // Forces the content table to the list height so the logged height below reflects it.
        myDialog.getContentTable().setHeight(listH);

        // As with abilities, an empty skill list lets the user move on.
        if (slv.getNumSkills() == 0) {
            btnNextDisabled = false;
        }

        Log.i("UpgradeWindow", "titleTableH=" + myDialog.getTitleTable().getHeight() + " contentTableH=" + myDialog.getContentTable().getHeight() + " buttonTableH=" + myDialog.getButtonTable().getHeight());
    }
}
