/*
 * Builds the on-screen entry for one skill as a scene2d table: the skill's name, level and use
 * count, its category icon, an icon strip, its description text and a divider. All pixel sizes are
 * derived once in the constructor from the UI scale. addSkillRow then appends the entry to a
 * caller's table. When the item is selectable, a click writes the skill UID and the scroll pane's
 * current offsets into the shared SelectedItem and raises its needRefresh flag, leaving the
 * rebuild to whoever reads that object.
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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

// This class is used to create a visual list item for a Skill on screen

public class SkillListItem {
	private static final String TAG = "SkillListItem";

	Skill skill;
	NinePatchDrawable background;
	NinePatch patch;
	Boolean selected=false;
	Boolean selectable;
	CharacterRenderer currentCharacter;
    SelectedItem si;

    private Library library;
    private float scale;
    private Skin uiSkin;

    ScrollPane panelSkills;

    private int scrollSliderSize = 72;
    private int gap;
    private int buttonSize;
    private int valueWidth;
    private int frameSize;
    private int iconSize;
    private int smallGap;
	private int medGap;
	private int medIconSize;
	private int smallIconSize;

    /**
     * Every size is a base pixel value times scale, truncated to int; at scale 0.5, gap becomes 7
     * (from 7.5), buttonSize and iconSize 32, smallGap 2, and scrollSliderSize drops to 36 because
     * scale is below 1.
     */
    public SkillListItem(Skill inSkill, Library inLib, float inScale, Skin uiSkin, SelectedItem inSi, CharacterRenderer cs, Boolean select, ScrollPane paneSkills){
        library = inLib;
        scale = inScale;
        this.uiSkin = uiSkin;
        skill = inSkill;
        si = inSi;
        currentCharacter = cs;
        panelSkills = paneSkills;
        selectable = select;

        if(scale<1.0f)
            scrollSliderSize = 36;

        gap = (int)(15f*scale);
        buttonSize = (int)(64f*scale);
        valueWidth = (int)(100f*scale);
		smallGap = (int)(5f*scale);
		medGap = (int)(10f*scale);

        frameSize = (int)(74f*scale);
        iconSize = buttonSize;
        medIconSize = (int)(48f*scale);
        smallIconSize = (int)(32f*scale);

    }

	/**
	 * Starts a new row on the given table, adds one nested table for this skill and returns that
	 * same table. With w=600 and scale 1, colWidth is 570 and availableWidth is 570-10-48=512.
	 */
	public Table addSkillRow(Table table, int w, int inUsed, int earlyAdvantage) {

        float colWidth = w - gap*2;

        float availableWidth = colWidth-smallGap*2-medIconSize;

		// A use count of 0 is treated as 1 for the skill detail and icon calculations, while the
		// usage label below still branches on the raw inUsed.
		int use = inUsed;
		if(inUsed==0)
			use = 1;

        Boolean hasAffinity = skill.hasAffinity(currentCharacter.stats.classType);
        Boolean prefClass = false;
        // An empty prefClass never marks the skill as preferred.
        if(!skill.prefClass.equals("") && skill.prefClass.contains(currentCharacter.stats.getClassDesignator()))
            prefClass = true;

        String st0 = skill.name;
        String st1 = skill.description+" "+skill.getSkillDetails(use, currentCharacter.stats.classType, false);

        String level = "Level "+skill.minLevel;
        if(skill.minLevel==0)
            level="";

        String usage = "";

        // Disease takes precedence over temporary, which takes precedence over the counters.
        // reUseMax+1 is shown as the total, so reUseMax 2 with inUsed 1 gives "(x1/3)".
        if(skill.isDisease())
            usage = "(Disease)";
        else if(skill.temporary)
            usage = "(temporary)";
        else if(inUsed!=0)
            usage = "(x"+inUsed+"/"+(skill.reUseMax+1)+")";
        else
            usage = "(x"+(skill.reUseMax+1)+")";

        Label skillName = null;
        // A bad skill is red even when it is also temporary or matches the class; the green style
        // covers the other favourable cases.
        if(skill.bad)
            skillName = new Label(st0, uiSkin, "simple-italic-small-red");
        else if(skill.temporary || hasAffinity || prefClass)
            skillName = new Label(st0, uiSkin, "simple-italic-small-green");
        else
            skillName = new Label(st0, uiSkin, "simple-italic-small");

        Label skillUsage = new Label(usage, uiSkin, "simple-italic-small");
        Label skillLevel = new Label(level, uiSkin, "simple-italic-small");
        skillUsage.setFontScale(scale*1.25f);
        skillName.setFontScale(scale*1.5f);
        // The header splits availableWidth 55/20/25. At 512 this gives a name of 281.6, a level of
        // 102.4 minus two small gaps, and a usage of 128.
        float nameWidth = availableWidth*0.55f;
        skillName.setWidth(nameWidth);
        skillName.setWrap(true);
        skillLevel.setFontScale(scale*1.25f);

        Label multipliers = new Label(st1, uiSkin, "simple");
        multipliers.setFontScale(scale);
        multipliers.setWrap(true);

        Image skillType = null;
        // Only the first non-empty category picks the icon; a skill with none leaves skillType
        // null.
        if(!skill.offense.equals(""))
            skillType = new Image(library.getUITR("damage_icon"));
        else if(!skill.defense.equals(""))
            skillType = new Image(library.getUITR("defense_icon"));
        else if(!skill.support.equals(""))
            skillType = new Image(library.getUITR("support_icon"));
        else if(!skill.armors.equals(""))
            skillType = new Image(library.getUITR("armor_icon"));


        table.row();
        Table tableItemSkill = new Table();
        // Non-selectable items get no listener, so clicking them changes nothing.
        if(selectable) {
            addClickHandler(tableItemSkill, skill.UID);
        }

        tableItemSkill.row().top();

        // A blank cell of the same size stands in for a missing icon so that the header stays
        // aligned with other rows.
        if(skillType!=null)
            tableItemSkill.add(skillType).width(medIconSize).height(medIconSize).left().padLeft(smallGap);
        else
            tableItemSkill.add().width(medIconSize).height(medIconSize).left().padLeft(smallGap);
        // This spacer makes three columns (icon, spacer, info), which is why the rows below use
        // colspan(3).
        tableItemSkill.add().width(smallGap);

        Table info = new Table();
        info.row();
        info.add(skillName).width(nameWidth).left().top();
        info.add().width(smallGap);
        info.add(skillLevel).width(availableWidth*0.20f-smallGap*2).left().top().padRight(gap);
        info.add().width(smallGap);
        info.add(skillUsage).width(availableWidth*0.25f).right().top();
        tableItemSkill.add(info).width(availableWidth).padLeft(smallGap);
        tableItemSkill.row();
        tableItemSkill.add(skill.getSkillIconTable(currentCharacter, use, earlyAdvantage, uiSkin, smallIconSize, smallGap, scale)).colspan(3).left().padLeft(smallGap);
        tableItemSkill.row();
        tableItemSkill.add(multipliers).colspan(3).width(colWidth).left().padRight(smallGap).padLeft(smallGap).padBottom(gap*2);
        tableItemSkill.row();
        // Vertical padding rows surround the decorative line that separates consecutive skills.
        tableItemSkill.add().height(gap*2);
        tableItemSkill.row();
        tableItemSkill.add(new Image(library.getUITR("decorative_line"))).colspan(3).height(gap);
        tableItemSkill.row();
        tableItemSkill.add().height(gap);

        table.add(tableItemSkill);

        return table;
    }

    /**
     * A null parent adds no listener. The id and the scroll pane are captured so that the click
     * can report which skill was chosen and where the list was scrolled.
     */
    private void addClickHandler(final Actor parent, final String id) {
        // Add a listener
        if (parent != null) {
            parent.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Converts the local point 0,0 to stage coordinates; the result is not used.
                    parent.localToStageCoordinates(new Vector2((float) 0, (float) 0));
                    si.selectedId = id;

                    // Pass the current scroll position so we can return the list to the right place
                    si.scrollX = panelSkills.getScrollX();
                    // The scroll offsets are stored before needRefresh is raised, so a rebuild
                    // triggered by the flag can return the list to the same position.
                    si.scrollY = panelSkills.getScrollY();
                    si.needRefresh=true;
                    Log.i(TAG,"skill clicked id:"+id+" scrollY="+panelSkills.getScrollY());
                }
            });
        }
    }

}
