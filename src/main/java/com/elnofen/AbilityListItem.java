/*
 * Builds the scene2d layout for one ability of a character as a row of a caller-supplied table.
 * The constructor stores the ability, its factor, the character and the shared SelectedItem. It
 * also turns base pixel sizes into scaled integers. addAbilityRow assembles the title, a thumbnail
 * frame and a line of bracketed tokens with stat values, then an icon-string table, the
 * description and a decorative separator. These lines go through the library's drawTable. When the
 * row is selectable, a click records the ability UID and the list's scroll position in the
 * SelectedItem and sets needRefresh. Rebuilding the list is left to whoever checks that flag.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class AbilityListItem {
    private static final String TAG = "AbilityListItem";
    ScrollPane panelAbilities;
    CharacterRenderer currentCharacter;
    AbilityListView alv;
    private float scale;
    private Skin uiSkin;
    Ability ability;
    /**
     * Passed to every ability getter, and it chooses the thumbnail overlay; 0 adds no overlay.
     */
    int factor;
    /**
     * Shared with the owner of the list; the click handler is its only writer here.
     */
    SelectedItem si;
    Boolean selected = false;
    Boolean selectable = true;


    private float myHeight;
    private int scrollSliderSize;
    private int gap;
    private int buttonSize;
    private int valueWidth;
    private int smallGap;
    private int medGap;
    private int frameSize;
    private int iconSize;
    private int smallIconSize;
    private int tinyIconSize;
    NinePatch patch;
    NinePatchDrawable background;
    public AbilityListItem(Ability ability, int factor, float scale, Skin uiSkin, SelectedItem si, CharacterRenderer currentCharacter
            , Boolean selectable, ScrollPane panelAbilities){
        this.scale = scale;
        this.uiSkin = uiSkin;
        this.ability = ability;
        this.factor = factor;
        this.si = si;
        this.panelAbilities = panelAbilities;
        this.currentCharacter = currentCharacter;
        this.selectable = selectable;


        // The slider size is not scaled linearly: it is 72, or 36 whenever scale is below 1.
        scrollSliderSize = 72;
        if (scale < 1){
            scrollSliderSize = 36;
        }
        // Each size is a base value times scale, truncated to an int. For example, scale 0.75
        // gives gap 11, buttonSize 48 and frameSize 55 (55.5 truncated).
        gap = (int)(15f * scale);
        buttonSize = (int)(64f * scale);
        valueWidth = (int)(100f * scale);
        smallGap = (int)(5f * scale);
        medGap = (int)(10f * scale);
        frameSize = (int)(74f * scale);
        iconSize = buttonSize;
        smallIconSize = (int)(48f * scale);;
        tinyIconSize = (int)(24f * scale);;
    }


    public Table addAbilityRow(Table box, int width){
        // For width 600 at scale 1, contentWidth is 526. The title column below is 526 - 74 - 5 =
        // 447.
        int contentWidth = width - frameSize;
        String abilityName = ability.name;
        if (ability.temporary){
            abilityName = abilityName +" (temporary)";
        }
        String description = ability.getAbilityDescription(factor);
        description = description +  " " + ability.getAbilityDetails(currentCharacter.stats, factor);
        description = description +  ".";

        String details = "[stamina_icon_small]"+ability.getStaminaCost(currentCharacter, factor);

        if (ability.counter){
            details = details+ "/turn";
        }
        String minLevel = "[spells_icon1]"+ability.getMinLevel(factor);
        // A cooldown is listed only when uses are not capped at one. The combat cooldown wins when
        // the combat cap is also not one; otherwise a non-combat ability shows its cooldown in
        // minutes.
        if (ability.getMaxUses() != 1){
            if (ability.combat && ability.getMaxUsesCombat() != 1){
                details = details+" [cooldown_icon]"+ ability.getRawCooldownPeriod(true, factor);
            }
            else if (ability.nonCombat){
                details = details+" [cooldown_icon]"+ ability.getRawCooldownPeriod(false, factor)+ " min";
            }
        }
        // A value of -1 skips the quantity. The general cap is preferred, and the combat cap is a
        // fallback.
        if (ability.getMaxUses() != -1){
            details = details+" [quantity_icon]x"+ability.getMaxUses();
        }
        else if (ability.getMaxUsesCombat() != -1){
            details = details+" [quantity_icon]x"+ability.getMaxUsesCombat();
        }
        String abilityType;
        // The type token is checked in the order offense, then defense; anything else gets the
        // support token.
        if (ability.offense){
            abilityType = "[offense_icon] "+minLevel;
        }
        else if (ability.defense){
            abilityType = "[defense_icon_small] "+minLevel;
        }
        else{
            abilityType = "[support_icon_small] "+minLevel;
        }
        // The no-factor marker appears only when the library has no upgrade registered for this
        // UID.
        if (ability.noFactor && ScreenManager.getInstance().getLibrary().getAbilityUpgrade(ability.UID) == null){
            abilityType = abilityType + " [no_factor_icon]";
        }
        abilityType = abilityType +" "+ details;

        // The primary weapon is preferred and the secondary is a fallback. With no weapon, ranged
        // stays false.
        Weapon weapon = currentCharacter.getWeaponForPrimarySlot();
        if (weapon == null){
            weapon = currentCharacter.getWeaponForSecondarySlot();
        }
        Boolean ranged = false;
        if (weapon != null && weapon.isRangedWeapon()){
            ranged = true;
        }
        int accuracyBreakdownValue = 0;
        float skillCheckMod = ability.accuracy+ability.counterAcc;
        // Accuracy that is not auto-hit uses spell or weapon accuracy, truncated to an int.
        // Auto-hit abilities show a value only when they are offensive with baseSPDmg above 0.
        // That value is the ability bonus plus 30.000002, so a bonus of 12.5 shows 42.
        if (!ability.autoHit){
            if (ability.usesSpellAccuracy()) {
                abilityType = abilityType + " [accuracy_icon]" + (int) currentCharacter.stats.getAccuracySpell(currentCharacter, null,
                        ability, null, null, null, true, currentCharacter.isDualWielding(), accuracyBreakdownValue);
            }
            else{
                abilityType = abilityType + " [accuracy_icon]" + (int) currentCharacter.stats.getAccuracy(null,null,weapon,currentCharacter.getShield(),
                        currentCharacter.getArmors(),null,true,currentCharacter.isDualWielding(),ranged,
                        skillCheckMod, accuracyBreakdownValue);
            }
        }
        else{
            if (ability.baseSPDmg > 0 && ability.offense) {
                abilityType = abilityType + " [accuracy_icon]" + (int) (ability.getAbilityBonus(currentCharacter)+30.000002f);
            }
        }

        Label titleLabel = new Label(abilityName, uiSkin, "simple-italic-small");
        titleLabel.setFontScale(1.5f*scale);
        Label descriptionLabel = new Label(description, uiSkin, "simple");
        descriptionLabel.setFontScale(scale);
        descriptionLabel.setWrap(true);

        Stack itemFrame = new Stack();
        itemFrame.add(new Image(ScreenManager.getInstance().getLibrary().getEffectThumbnailTR(ability.thumbnail)));
        // The overlay name is the factor plus one, so factor 2 stacks "_f3" over the thumbnail.
        if (factor > 0){
            itemFrame.add(new Image(ScreenManager.getInstance().getLibrary().getEffectThumbnailTR("_f"+(factor+1))));
        }
        box.row();
        Table inner = new Table();
        // The listener goes on the whole inner table, so a click anywhere in the row selects it.
        if (selectable) {
            addClickHandler(inner, ability.UID);
        }
        int itemWidth = contentWidth  - frameSize - smallGap;
        // The first row has three cells: frame, spacer and a title column. Every later content row
        // spans all three with colspan(3).
        inner.row().top();
        inner.add(itemFrame).width(frameSize).height(frameSize).left().padLeft(smallGap);
        inner.add().width(smallGap);
        Table temp = new Table();
        temp.row();
        temp.add(titleLabel).width(itemWidth).left();
        temp.row();
        temp.add(ScreenManager.getInstance().getLibrary().drawTable(null,uiSkin, "simple-italic", "font-italic", abilityType,
                itemWidth,0.8f*scale, 8, 1.5f*scale)).left();
        inner.add(temp).left();
        inner.row();
        inner.add().height(smallGap);
        Table test2 = ScreenManager.getInstance().getLibrary().drawTable(null,uiSkin, "simple-italic", "font-italic", ability.getAbilityIconString(currentCharacter.stats, factor),
                contentWidth,0.8f*scale, 8, 1.5f*scale);
        inner.row();
        inner.add(test2).colspan(3).width(contentWidth).left().padLeft(smallGap);
        inner.row();
        inner.add().height(smallGap);
        inner.row();
        inner.add(descriptionLabel).colspan(3).width(contentWidth).left().padLeft(smallGap);
        inner.row();
        inner.add().height(gap);
        inner.row();
        inner.add(new Image(ScreenManager.getInstance().getLibrary().getUITR("decorative_line"))).colspan(3).height(gap);
        inner.row();
        inner.add().height(gap);
        box.add(inner).left();
        return box;
    }

    public float getMyHeight(){
        return myHeight;
    }
    private void addClickHandler(Actor actor, String id) {
        if (actor != null) {
            actor.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    actor.localToStageCoordinates(new Vector2(0f, 0f));
                    // The scroll percentage is stored so that the refreshed list can return to the
                    // same position.
                    si.selectedId = id;
                    si.scrollY = panelAbilities.getScrollPercentY();
                    si.needRefresh = true;
                    Log.i(TAG, "ability clicked id:"+id+" scrollY="+panelAbilities.getScrollPercentY());
                }
            });
        }
    }

}
