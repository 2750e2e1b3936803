package com.elnofen;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;

public class UpgradeWindow implements Disposable
{
    private float scale;
    float tooltipX;
    float tooltipY;
    public Boolean		showCharDialog;
    private Boolean     btnNextDisabled;
    public enum panels {NOTHING,CONGRATS,ATTRIBUTES,ABILITIES,SKILLS_ANY,SKILLS_OFFENSE,SKILLS_DEFENSE,SKILLS_SUPPORT,SKILLS_ARMOR,WELCOME_NEW_CHARACTER,CREATE_CHARACTER,SELECT_CLASS,SELECT_RACE,NAME_CHARACTER,FINALIZE,FAREWELL}
    CharacterRenderer currentCharacter;

    SkillListView	slv;
    SkillListView	cslv;
    public Boolean  needRefesh;

    public panels   currentPanel;
    String tooltip_text;
    private String anySkillsAdded;
    private String defenseSkillsAdded;
    private String offenseSkillsAdded;
    private String supportSkillsAdded;
    private String armorSkillsAdded;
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

    public enum faceAreas {SJE, ENM, HAIR}

    public void addSkill(String UID)
	{
		Skill v = library.getSkillFromLibrary(UID);
		// An unknown UID plays the fail sound and leaves the lists and points unchanged.
		if (v==null) {
			library.playSound("rollover6");
			return;
		}

        rememberSkillsFiltering();


		// Only the five skill panels spend points; on any other panel the skill is added without
		// using points.
		switch (currentPanel) {
			case SKILLS_ANY:
				if (anySkillPtsLeft<=0) {
					library.playSound("rollover6");
					return;
				}
				anySkillPtsUsed++;
				anySkillPtsLeft--;
				break;
			case SKILLS_ARMOR:
				if (armorSkillPtsLeft<=0) {
					library.playSound("rollover6");
					return;
				}
				armorSkillPtsUsed++;
				armorSkillPtsLeft--;
				break;
			case SKILLS_OFFENSE:
				if (offenseSkillPtsLeft<=0) {
					library.playSound("rollover6");
					return;
				}
				offenseSkillPtsUsed++;
				offenseSkillPtsLeft--;
				break;
			case SKILLS_DEFENSE:
				if (defenseSkillPtsLeft<=0) {
					library.playSound("rollover6");
					return;
				}
				defenseSkillPtsUsed++;
				defenseSkillPtsLeft--;
				break;
			case SKILLS_SUPPORT:
				if (supportSkillPtsLeft<=0) {
					library.playSound("rollover6");
					return;
				}
				supportSkillPtsUsed++;
				supportSkillPtsLeft--;
				break;
		}
        library.playSound("dong");

        cslv.skills.add(v);
        // The skill leaves the available list once the chosen list holds reUseMax+1 copies, so
        // reUseMax counts extra repeats; with reUseMax 2 it disappears after the third pick.
        if (cslv.countSkillInstances(cslv.skills, UID)>= v.reUseMax+1)
		{
            slv.skills.remove(v);
		}


        // Collect skills of another monster type that give the same kind of bonus
        String skillsToRemove = "";
        // Choosing a monster-typed skill drops available skills of any other monster type that
        // give the same kind of bonus. Because the checks are else-if, only the first shared kind
        // (accuracy, then defense, then damage) is tested.
        if (v.monsterType!= Monster.monsterTypes.NONE)
        {
            for (Skill sk : slv.skills)
            {
                if ((sk.monsterType != Monster.monsterTypes.NONE) && (sk.monsterType != v.monsterType))
                {
                    Log.i("UpgradeWindow", sk.UID+" skill is "+sk.monsterType.toString());
                    if ((v.MTAccuracyMod != 0) && (sk.MTAccuracyMod != 0))
                    {
                        if (!skillsToRemove.equals("")) skillsToRemove += ";";
                        skillsToRemove += sk.UID;
                    }
                    else if ((v.MTDefenseMod!=0)&&(sk.MTDefenseMod)!=0)
                    {
                        if (!skillsToRemove.equals("")) skillsToRemove += ";";
                        skillsToRemove += sk.UID;
                    }
                    else if ((v.MTDmgBonus!=0)&&(sk.MTDmgBonus)!=0)
                    {
                        if (!skillsToRemove.equals("")) skillsToRemove += ";";
                        skillsToRemove += sk.UID;
                    }
                }
            }
        }

        if (!skillsToRemove.equals(""))
        {
            // UIDs are joined with ";" and split again, so a UID containing ";" would be split
            // into wrong pieces.
            String[] sarrays = skillsToRemove.split(";");
            for (String UIDs : sarrays)
            {
                Skill os = library.getSkillFromLibrary(UIDs);
                slv.skills.remove(os);
            }
        }

		// Skills whose requiresId is this skill become available once enough stacks exist; an
		// empty classLimit means any class.
		for (Skill i : library.getSkills())
		{
			if (i.requiresId.equals(v.UID))
			{
				if (!i.classLimit.contains(currentCharacter.stats.getClassDesignator())&&!i.classLimit.equals("")) continue;
				if (i.minLevel>currentCharacter.stats.level) continue;
                if (i.bad) continue;
                if (!i.autoForRace.equals("")) continue;

				//Count current level of skill + pending level addtion
				int numSkillStacks = currentCharacter.stats.countSkillInstances(v.UID);
				switch (currentPanel) {
					case SKILLS_ANY:
						String[] skillsToCount = anySkillsAdded.split(";");
						for (String s : skillsToCount) {
							if (s.equals(i.UID)) {
								numSkillStacks++;
							}
						}
						break;
					case SKILLS_ARMOR:
						skillsToCount = armorSkillsAdded.split(";");
						for (String s : skillsToCount) {
							if (s.equals(i.UID)) {
								numSkillStacks++;
							}
						}
						break;
					case SKILLS_OFFENSE:
						skillsToCount = offenseSkillsAdded.split(";");
						for (String s : skillsToCount) {
							if (s.equals(i.UID)) {
								numSkillStacks++;
							}
						}
						break;
					case SKILLS_DEFENSE:
						skillsToCount = defenseSkillsAdded.split(";");
						for (String s : skillsToCount) {
							if (s.equals(i.UID)) {
								numSkillStacks++;
							}
						}
						break;
					case SKILLS_SUPPORT:
						skillsToCount = supportSkillsAdded.split(";");
						for (String s : skillsToCount) {
							if (s.equals(i.UID)) {
								numSkillStacks++;
							}
						}
						break;
				}

				// Unlocking uses the picked skill's reUseMax, not the dependent skill's.
				if (numSkillStacks>=v.reUseMax) slv.skills.add(i);
			}
		}


		switch (currentPanel) {
			case SKILLS_ANY:
				// Pending picks are kept as a ";"-separated list, with a separator only between
				// entries.
				if (!anySkillsAdded.equals("")) anySkillsAdded += ";";
				anySkillsAdded += UID;
				break;
			case SKILLS_ARMOR:
				if (!armorSkillsAdded.equals("")) armorSkillsAdded += ";";
				armorSkillsAdded += UID;
				break;
			case SKILLS_OFFENSE:
				if (!offenseSkillsAdded.equals("")) offenseSkillsAdded += ";";
				offenseSkillsAdded += UID;
				break;
			case SKILLS_DEFENSE:
				if (!defenseSkillsAdded.equals("")) defenseSkillsAdded += ";";
				defenseSkillsAdded += UID;
				break;
			case SKILLS_SUPPORT:
				if (!supportSkillsAdded.equals("")) supportSkillsAdded += ";";
				supportSkillsAdded += UID;
				break;
		}
		// Only the any-skill pool gates the Next button; points left in the other pools do not
		// disable it.
		btnNextDisabled = anySkillPtsLeft != 0;
		slv.setupSkillsListTable();
		slv.si.needRefresh=true;
		cslv.setupSkillsListTable();
		cslv.si.needRefresh=true;

	}

    public Table getPortraitTable(float width)
    {
    	Table pTable = new Table();
    	try {
		Stack s = new Stack();
			Image charbg = new Image(library.getUITR("big_frame"));

			Image alignment;
			if (currentCharacter.isPlayerControlled()) alignment = new Image(library.getUITR("gradient_green"));
			else if (currentCharacter.recruitable) alignment = new Image(library.getUITR("gradient_gray"));
			else alignment = new Image(library.getUITR("gradient_red"));
			alignment.setPosition(5*scale,5*scale);

			TextureRegion trPortrait = new TextureRegion(currentCharacter.getPortraitTR());
			// This flips the region vertically (y axis).
			if (currentCharacter.isPortraitFlipped()) trPortrait.flip(false, true);
			Image portrait = new Image(trPortrait);
			portrait.setPosition(5*scale,5*scale);

			// Stack order sets the draw order: gradient at the bottom, portrait over it, frame on
			// top.
			s.add(alignment);
			s.add(portrait);
			s.add(charbg);

			s.addListener(new ClickListener() {
							  @Override
							  public void clicked(InputEvent event, float x, float y) {
								  Log.i("UpgradeWindow", "clicked upgradeWindow portrait");
								  library.playSound("open");
								  showCharDialog = true;
							  }
						  }
			);
			pTable.row();
			// Height is 1.08 times the width, e.g. width 200 gives 216.
			pTable.add(s).width(width).height(width*1.08f);

		}
		catch (Exception e)
		{
			Log.i("UpgradeWindow", "getPortraitTable() error:"+e.toString());
		}


		return pTable;
    }

    public void setTooltip(String str)
    {
		tooltip_text = str;
    	// Setting the text also flags a refresh.
    	needRefesh = true;
	}

	public String getTooltip()
	{
		return tooltip_text;
	}

	public float getTooltipX()
	{
		return tooltipX;
	}

	public float getTooltipY()
	{
		return tooltipY;
	}


    public enum attributes {STRENGTH, CONSTITUTION, INTELLIGENCE, DEXTERITY, CHARISMA, FORTITUDE}

    /**
     * Plural suffix: "s" for every value except exactly 1, including 0. A null value throws on
     * unboxing.
     */
    public String getS(Float value)
	{
		if (value.floatValue()!=1.0f) return "s"; else return "";
	}
	/**
	 * Returns null or empty input unchanged. A letter following a space is capitalised and every
	 * other letter lowercased, so "hELLO wORLD" becomes "Hello World". Tabs are not space
	 * characters here.
	 */
	public static String toTitleCase(String input)
	{
		if (input==null || input.isEmpty()) return input;

		StringBuilder titleCase = new StringBuilder();
		boolean nextTitleCase = true;

		for (char c : input.toCharArray())
		{
			if (Character.isSpaceChar(c)) nextTitleCase = true; else
			if (nextTitleCase)
			{
				c = Character.toTitleCase(c);
				nextTitleCase = false;
			}
			else c = Character.toLowerCase(c);

			titleCase.append(c);
		}

		return titleCase.toString();
	}
	public String getS(int count)
	{
		if (count!=1) return "s"; else return "";
	}

}
