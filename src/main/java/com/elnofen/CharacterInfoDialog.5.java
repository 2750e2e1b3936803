package com.elnofen;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

/**
 * Dialog that shows one character's portrait, level and class, vital stats, traits, derived combat
 * values and resistances, plus trap and lock skills for humans. Every value is shown with an icon
 * and label that share one tooltip.
 */
public class CharacterInfoDialog implements Disposable
{
	private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
	private Dialog myDialog;
	private CharacterRenderer currentCharacter;

	private float scale;
	private int frameSize;

	private Library library;
	
	private int valueWidth;

	private int gap;
	private int medGap;
	
	private int smallGap;
	
	private int iconSize;
	private int smallIconSize;

	private int buttonSize;

	private Boolean phoneMode;

	/**
	 * Builds the whole layout from currentCharacter and appends it to myDialog's content table.
	 * Nothing already in that table is removed. myDialog, currentCharacter and library must be set
	 * before the call. phoneMode must be non-null, because the Boolean is unboxed by the if below.
	 */
	public void drawAttributes()
	{
		Log.i("CharacterInfoDialog", "drawAttributes()");

		String tooltip;

		Table tempTable;
		
		Table contentTable = new Table();
		
		contentTable.row().top();

		float tempScale = scale;
		// On phones every label is drawn 1.2 times larger. Most labels then apply a further 1.5,
		// so 1.8 times scale in total.
		if ( phoneMode ) {
			tempScale = scale * 1.2f;
		} 

		/* Draw portrait display */

		Table portraitTable = getPortraitTable();

		/* Draw stats display */

		Table statsTable = new Table();
		statsTable.row().top().left();
		
		/* Character info */
		
		Image beingIcon;
		
		String beingDescription = "";

		// Humans are shown by their class and everything else by its being type. Icon names come
		// from the lowercased enum name, so classTypes.CLERIC looks up "class_cleric_icon".
		if ( currentCharacter.stats.beingType == Monster.monsterTypes.HUMAN ) {
			beingIcon = new Image(library.getUITR("class_" + currentCharacter.stats.classType.toString().toLowerCase() + "_icon"));
			beingDescription = library.getClassDescription(currentCharacter.stats.classType); 
		} else {
			beingIcon = new Image(library.getUITR(currentCharacter.stats.beingType.toString().toLowerCase() + "_icon"));
			beingDescription = library.getMonsterTypeDescription(currentCharacter.stats.beingType); 
		}

		addTooltip(beingIcon, beingDescription);

		String characterText = "Level " + currentCharacter.stats.level + " ";
		
		// For humans, underscores in the race name become hyphens. For other beings, underscores
		// in the type name become slashes. The whole line is title-cased again when the label is
		// built.
		if ( currentCharacter.stats.beingType == Monster.monsterTypes.HUMAN ) {
			characterText += currentCharacter.stats.race.toString().replace("_", "-") + " " + currentCharacter.stats.classType.toString();
		} else {
			characterText += Library.toTitleCase(currentCharacter.stats.beingType.toString().replace("_","/"));
		}

		Label nameLabel = new Label(Library.toTitleCase(characterText),uiSkin,"simple-bold");
		nameLabel.setFontScale(tempScale*1.5f);
		
		// The being icon is three quarters of iconSize, so it stays no taller than the bold name
		// text.
		statsTable.add(beingIcon).width(iconSize*0.75f).height(iconSize*0.75f).align(Align.left);
		statsTable.add().width(smallGap);
		// The name spans nine columns so it can run across the narrow stat columns below without
		// widening them.
		statsTable.add(nameLabel).colspan(9).align(Align.left);
		statsTable.add().width(smallGap);
		
		statsTable.row().minHeight(smallGap);

		/* Place experience display here */

		if ( currentCharacter.canSeeCharacterInfo() )
		{
			String styleName;
			// Below scale 0.65 the thinner bar style is used so the bar does not dwarf the smaller
			// fonts.
			if ( scale < 0.65f ) {
				styleName = "green-horizontal-small";
			} else {
				styleName = "green-horizontal";
			}
			// The bar's range is 0 to 1 in steps of 0.01, so getExperiencePercent is treated as a
			// fraction.
			ProgressBar experienceBar = new ProgressBar(0.0f,1.0f,0.01f,false,uiSkin,styleName);
			experienceBar.setValue(currentCharacter.stats.getExperiencePercent());
			// The tooltip counts experience within the current level only. For example, with level
			// minimums of 100 and 250 and 160 experience, it shows "60/150".
			tooltip = "Experience: displays progress toward next level (" + (currentCharacter.stats.experience - currentCharacter.stats.getLevelMinExperience(currentCharacter.stats.level)) + "/" + (currentCharacter.stats.getLevelMinExperience(currentCharacter.stats.level + 1) - currentCharacter.stats.getLevelMinExperience(currentCharacter.stats.level)) + ").";
			addTooltip(experienceBar,tooltip);

			Label expIconLabel = new Label("EXP:",uiSkin,"simple");
			expIconLabel.setFontScale(tempScale*1.5f);
			addTooltip(expIconLabel, tooltip);
			
			statsTable.row();
			statsTable.add(expIconLabel);
			statsTable.add().width(smallGap);
			statsTable.add(experienceBar).colspan(11).expandX().fill();
			statsTable.add().width(smallGap);

			int m, m2;
			Image morale_i, morale_g;
			// Truncating the morale value gives the whole part, which picks the "morale<m>" icon.
			// A value that truncates to -1 hides both the icon and the gauge.
			m = (int)currentCharacter.stats.getMorale();
			if ( m != -1 ) {
				// The fractional part is split into 0.2 steps to pick a gauge frame from 0 to 4.
				// For example, 3.5 gives m=3 and m2=2 (0.5/0.2 = 2.5, truncated).
				m2 = (int)((currentCharacter.stats.getMorale()-m) / 0.2f);
				// Morale icons only run from 1 to 7. A zero whole part is shown as 1 with an empty
				// gauge, and 8 or more as 7 with a full gauge.
				if ( m == 0 ) { m = 1; m2 = 0; }
				if ( m >= 8 ) { m = 7; m2 = 4; }
				Log.i("CharacterInfoDialog", "m=" + m + " m2=" + m2);
				morale_i = new Image(library.getUITR("morale" + m));
				morale_g = new Image(library.getUITR("mgauge",m2));
			} else {
				morale_i = morale_g = null;
			}

			addTooltip(morale_i,"Displays morale, which can affect everything from accuracy, defense, resistances, or whether an NPC will choose to leave your service");
			addTooltip(morale_g,"Displays morale, which can affect everything from accuracy, defense, resistances, or whether an NPC will choose to leave your service");
			
			tempTable = new Table();

			tempTable.row();
			// An empty cell of the same size stands in for a missing morale image so the row keeps
			// its height.
			if ( morale_i != null ) {
				tempTable.add(morale_i).width(smallIconSize).height(smallIconSize).center();
			} else {
				tempTable.add().width(smallIconSize).height(smallIconSize).center();
			}
			tempTable.row();
			if ( morale_g != null ) {
				tempTable.add(morale_g).width(smallIconSize).height(smallIconSize*0.25f).center();
			} else {
				tempTable.add().width(smallIconSize).height(smallIconSize*0.25f).center();
			}

			statsTable.add(tempTable);
		} else {
			// With hidden info, the same cells are laid out empty. Column widths and row heights
			// then match the visible case and the rows below stay aligned.
			statsTable.row();
			statsTable.add();
			statsTable.add().width(smallGap);
			statsTable.add().colspan(11).expandX().fill();
			statsTable.add().width(smallGap);
			
			tempTable = new Table();
			tempTable.add().width(smallIconSize).height(smallIconSize).center();
			tempTable.row();
			tempTable.add().width(smallIconSize).height(smallIconSize*0.25f).center();

			statsTable.add(tempTable);
		}

		/* Stamina */

		Image staminaImage = new Image(library.getUITR("stamina_icon"));
		// The limit percentage is multiplied by 100 and truncated. For example, 0.876 shows as
		// 87%.
		tooltip = "Stamina: a measure of how long you can act before becoming exhausted. Your current maximum is at " + Library.round(currentCharacter.stats.limitStamina,1) + " (" + (int)(currentCharacter.stats.getLimitStaminaPercent()*100) + "%) and decreases over time but is restored by resting. Using DEFEND can also increase STAMINA REGENERATION as well as restore some of your current maximum.";
		addTooltip(staminaImage, tooltip);

		Label staminaLabel = new Label("SP:",uiSkin,"simple");
		staminaLabel.setFontScale(tempScale*1.5f);
		addTooltip(staminaLabel, tooltip);

		String staminaText = ((int)currentCharacter.stats.stamina) + "/" + (int)currentCharacter.stats.maxStamina;
		// Stamina between 0 and 1 would truncate to "0". It is shown as 1 so a character with any
		// stamina left never reads as empty. For example, 0.4 shows "1/…".
		if ( (int)currentCharacter.stats.stamina == 0 && currentCharacter.stats.stamina > 0 ) { staminaText = "1" + "/" + ((int)currentCharacter.stats.maxStamina); }
		Label staminaValueLabel = new Label(staminaText, uiSkin, "simple");
		staminaValueLabel.setFontScale(tempScale*1.5f);
		addTooltip(staminaValueLabel, tooltip);

		/* Health */

		Image healthImage = new Image(library.getUITR("health_icon"));
		tooltip = "Health: how much physical damage you can take before dying. Your current maximum is at " + Library.round(currentCharacter.stats.limitHealth,1) + " (" + (int)(currentCharacter.stats.getLimitHealthPercent()*100) + "%) and decreases from RAW HEALTH DAMAGE until you rest in town.";
		addTooltip(healthImage,tooltip);

		Label healthLabel = new Label("HP:",uiSkin,"simple");
		healthLabel.setFontScale(tempScale*1.5f);
		addTooltip(healthLabel, tooltip);

		String healthText = "";
		
		// Negative health is shown as "X.X" instead of a number.
		if ( currentCharacter.stats.health >= 0 ) {
			healthText = round(currentCharacter.stats.health,1) + "/" + (int)currentCharacter.stats.maxHealth;
			// Health that rounds to 0 while still above 0 is shown as 0.1 so it never reads as
			// dead.
			if ( round(currentCharacter.stats.health,1) == 0 && currentCharacter.stats.health > 0 ) { healthText = "0.1" + "/" + ((int)currentCharacter.stats.maxHealth); }
		} else {
			healthText = "X.X" + "/" + ((int)currentCharacter.stats.maxHealth);
		}
		
		Label healthValueLabel = new Label(healthText, uiSkin, "simple");
		healthValueLabel.setFontScale(tempScale*1.5f);
		addTooltip(healthValueLabel, tooltip);

		/* MP */

		Image movePtsImage = new Image(library.getUITR("movepts_icon"));
		tooltip = "Move Points: the number of grid squares you can travel in a turn without excessive stamina usage.";
		addTooltip(movePtsImage,tooltip);

		Label movePtsLabel = new Label("MP:",uiSkin,"simple");
		movePtsLabel.setFontScale(tempScale*1.5f);
		addTooltip(movePtsLabel, tooltip);

		String movePtsText = "" + currentCharacter.stats.getMaxMovePts();
		Label movePtsValueLabel = new Label(movePtsText, uiSkin, "simple");
		movePtsValueLabel.setFontScale(tempScale*1.5f);
		addTooltip(movePtsValueLabel, tooltip);

		/* SR */

		Image staminaRegenImage = new Image(library.getUITR("stamina_regen_icon"));
		tooltip = "Stamina Regen: how much your stamina will normally regenerate at the end of each round.";
		addTooltip(staminaRegenImage,tooltip);

		Label staminaRegenLabel = new Label("SR:",uiSkin,"simple");
		staminaRegenLabel.setFontScale(tempScale*1.5f);
		addTooltip(staminaRegenLabel, tooltip);

		String staminaRegenText = "" + round(currentCharacter.stats.staminaRegen,1);
		Label staminaRegenValueLabel = new Label(staminaRegenText, uiSkin, "simple");
		staminaRegenValueLabel.setFontScale(tempScale*1.5f);
		addTooltip(staminaRegenValueLabel, tooltip);

		/* In */

		Image initiativeImage = new Image(library.getUITR("initiative_icon"));
		tooltip = "Initiative: generally determines the order of turns for a round.";
		addTooltip(initiativeImage,tooltip);

		Label initiativeLabel = new Label("IN:",uiSkin,"simple");
		initiativeLabel.setFontScale(tempScale*1.5f);
		addTooltip(initiativeLabel, tooltip);

		// The initiative shown is the modified value, not the base stat.
		String initiativeText = "" + round(currentCharacter.stats.getModifiedInititive(), 1);
		Label initiativeValueLabel = new Label(initiativeText, uiSkin, "simple");
		initiativeValueLabel.setFontScale(tempScale*1.5f);
		addTooltip(initiativeValueLabel, tooltip);

		/* Arm */

		Image armorImage = new Image(library.getUITR("armor_icon"));
		tooltip = "Armor: the sum of all your armor protection. But each piece only mitigates damage done to the body part it covers.";
		addTooltip(armorImage,tooltip);

		Label armorLabel = new Label("ARM:",uiSkin,"simple");
		armorLabel.setFontScale(tempScale*1.5f);
		addTooltip(armorLabel, tooltip);

		String armorText = String.valueOf(round(currentCharacter.getTotalArmorDamageReduction(), 1));
		Label armorValueLabel = new Label(armorText, uiSkin, "simple");
		armorValueLabel.setFontScale(tempScale*1.5f);
		addTooltip(armorValueLabel, tooltip);

		/* Add values above to first row */

		statsTable.row();
		statsTable.add(staminaImage).width(smallIconSize).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(staminaLabel).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(staminaValueLabel).align(Align.right);
		statsTable.add().width(gap*2);
		statsTable.add(healthImage).width(smallIconSize).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(healthLabel);
		statsTable.add().width(smallGap);
		statsTable.add (healthValueLabel).align(Align.right);
		statsTable.add().width(gap*2);
		statsTable.add(movePtsImage).width(smallIconSize).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(movePtsLabel);
		statsTable.add().width(smallGap);
		statsTable.add(movePtsValueLabel).align(Align.right);

		/* Add values above to second row */

		statsTable.row();
		statsTable.add(staminaRegenImage).width(smallIconSize).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(staminaRegenLabel);
		statsTable.add().width(smallGap);
		statsTable.add(staminaRegenValueLabel).align(Align.right);
		statsTable.add().width(gap*2);
		statsTable.add(initiativeImage).width(smallIconSize).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(initiativeLabel);
		statsTable.add().width(smallGap);
		statsTable.add(initiativeValueLabel).align(Align.right);
		statsTable.add().width(gap*2);
		statsTable.add(armorImage).width(smallIconSize).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(armorLabel);
		statsTable.add().width(smallGap);
		statsTable.add(armorValueLabel).align(Align.right);

		statsTable.row();
		// A spacer row separates the vital stats from the traits.
		statsTable.add().height(smallGap);

		/* Show character traits only when the character's info can be seen */

		if ( currentCharacter.canSeeCharacterInfo() )
		{
			/* Str */

			Image strImage = new Image(library.getUITR("str_icon"));
			tooltip = "Strength: a measure of your physical power. Affects melee damage, health, carrying capacity, and stamina";
			// Alchemists get an extra note because strength also sets their flask throw distance.
			if ( currentCharacter.stats.classType == CharacterStats.classTypes.ALCHEMIST ) { tooltip += ", plus how far you can throw flasks"; }
			tooltip += ".";
			addTooltip(strImage, tooltip);

			Label strLabel = new Label("STR:",uiSkin,"simple");
			strLabel.setFontScale(tempScale*1.5f);
			addTooltip(strLabel, tooltip);

			Label strValueLabel = new Label("" + currentCharacter.stats.strength,uiSkin,"simple");
			strValueLabel.setFontScale(tempScale*1.5f);
			addTooltip(strValueLabel, tooltip);

			/* Con */

			Image conImage = new Image(library.getUITR("con_icon"));
			tooltip = "Constitution: a measure of how sturdy you are. Greatly affects health and stamina.";
			addTooltip(conImage, tooltip);

			Label conLabel = new Label("CON:",uiSkin,"simple");
			conLabel.setFontScale(tempScale*1.5f);
			addTooltip(conLabel, tooltip);

			Label conValueLabel = new Label("" + currentCharacter.stats.constitution,uiSkin,"simple");
			conValueLabel.setFontScale(tempScale*1.5f);
			addTooltip(conValueLabel, tooltip);

			/* Int */

			Image intImage = new Image(library.getUITR("int_icon"));
			tooltip = "Intelligence: a measure of your mental powers. Affects non-melee ability accuracy, damage, range, and area of effect, magik defense, plus mental resistances.";
			addTooltip(intImage, tooltip);

			Label intLabel = new Label("INT:",uiSkin,"simple");
			intLabel.setFontScale(tempScale*1.5f);
			addTooltip(intLabel, tooltip);

			Label intValueLabel = new Label("" + currentCharacter.stats.intelligence, uiSkin, "simple");
			intValueLabel.setFontScale(tempScale*1.5f);
			addTooltip(intValueLabel, tooltip);

			/* Dex */

			Image dexImage = new Image(library.getUITR("dex_icon"));
			tooltip = "Dexterity: a measure of your agility and nimbleness. Contributes to movement points, initiative, melee defense, stamina, and melee/ranged accuracy";
			// For alchemists, dexterity also sets flask spread, so their tooltip says so.
			if ( currentCharacter.stats.classType == CharacterStats.classTypes.ALCHEMIST ) { tooltip += ", plus how wide flasks spread"; }
			tooltip += ".";
			addTooltip(dexImage, tooltip);

			Label dexLabel = new Label("DEX:",uiSkin,"simple");
			dexLabel.setFontScale(tempScale*1.5f);
			addTooltip(dexLabel, tooltip);

			Label dexValueLabel = new Label("" + currentCharacter.stats.dexterity,uiSkin,"simple");
			dexValueLabel.setFontScale(tempScale*1.5f);
			addTooltip(dexValueLabel, tooltip);

			/* Chr */

			Image chrImage = new Image(library.getUITR("chr_icon"));
			tooltip = "Charisma: a measure of your social skills. Leads to better prices (main player only)";
			// Paladins get an extra note about holy ability range and area. The trailing space
			// lets the next sentences follow on.
			if ( currentCharacter.stats.classType == CharacterStats.classTypes.PALADIN ) { tooltip += ", plus range and area of effect for holy abilities"; }
			tooltip += ". ";
			tooltip += "Increases chance/duration of positive effect from town activities. ";
			tooltip += "Contributes to Charm resistance and Charisma checks. ";
			addTooltip(chrImage, tooltip);

			Label chrLabel = new Label("CHR:",uiSkin,"simple");
			chrLabel.setFontScale(tempScale*1.5f);
			addTooltip(chrLabel, tooltip);

			Label chrValueLabel = new Label("" + currentCharacter.stats.charisma,uiSkin,"simple");
			chrValueLabel.setFontScale(tempScale*1.5f);
			addTooltip(chrValueLabel, tooltip);

			/* For */

			Image forImage = new Image(library.getUITR("for_icon"));
			tooltip = "Fortitude: a measure of your resilience. Contributes to magik defense and greatly affects physical resistances, plus stamina regeneration.";
			// Clerics get an extra sentence about psychic ability bonuses.
			if ( currentCharacter.stats.classType == CharacterStats.classTypes.CLERIC ) { tooltip += " Increases bonuses for psychic abilities."; }
			addTooltip(forImage, tooltip);

			Label forLabel = new Label("FOR:",uiSkin,"simple");
			forLabel.setFontScale(tempScale*1.5f);
			addTooltip(forLabel, tooltip);

			Label forValueLabel = new Label("" + currentCharacter.stats.fortitude,uiSkin,"simple");
			forValueLabel.setFontScale(tempScale*1.5f);
			addTooltip(forValueLabel, tooltip);

			/* Add stat values to first row */

			statsTable.row();
			statsTable.add(strImage).width(smallIconSize).height(smallIconSize);
			statsTable.add().width(smallGap);
			statsTable.add(strLabel);
			statsTable.add().width(smallGap);
			statsTable.add(strValueLabel).align(Align.right);
			statsTable.add().width(gap*2);
			statsTable.add(intImage).width(smallIconSize).height(smallIconSize);
			statsTable.add().width(smallGap);
			statsTable.add(intLabel);
			statsTable.add().width(smallGap);
			statsTable.add (intValueLabel).align(Align.right);
			statsTable.add().width(gap*2);
			statsTable.add(conImage).width(smallIconSize).height(smallIconSize);
			statsTable.add().width(smallGap);
			statsTable.add(conLabel);
			statsTable.add().width(smallGap);
			statsTable.add(conValueLabel).align(Align.right);

			/* Add values above to second row */

			statsTable.row();
			statsTable.add(dexImage).width(smallIconSize).height(smallIconSize);
			statsTable.add().width(smallGap);
			statsTable.add(dexLabel);
			statsTable.add().width(smallGap);
			statsTable.add(dexValueLabel).align(Align.right);
			statsTable.add().width(gap*2);
			statsTable.add(chrImage).width(smallIconSize).height(smallIconSize);
			statsTable.add().width(smallGap);
			statsTable.add(chrLabel);
			statsTable.add().width(smallGap);
			statsTable.add(chrValueLabel).align(Align.right);
			statsTable.add().width(gap*2);
			statsTable.add(forImage).width(smallIconSize).height(smallIconSize);
			statsTable.add().width(smallGap);
			statsTable.add(forLabel);
			statsTable.add().width(smallGap);
			statsTable.add(forValueLabel).align(Align.right);
		}
		else {
			// With hidden info, an empty row stands in for the two trait rows.
			statsTable.row();
			statsTable.add();
		}

		statsTable.row();
		statsTable.add().height(smallGap);

		/* Derived Stats */

		Table attributesTable = new Table();
		// The spacer rows below pad the derived stats vertically. They hold only empty cells.
		attributesTable.align(Align.center);

		attributesTable.row().height(medGap);
		attributesTable.add().height(medGap);

		attributesTable.row().top();
		
		attributesTable.row().height(medGap);
		attributesTable.add().height(medGap);

		attributesTable.row();

		/* Accuracy */

		Image accuracyImage = new Image(library.getUITR("accuracy_icon"));
		tooltip = "Melee/Ranged Accuracy: the chance to hit with the currently equipped weapon. Basically, this number minus the defender's Defense value is the chance to hit. Critical chance is 25% less than that.";
		addTooltip(accuracyImage, tooltip);

		Weapon weaponRight = currentCharacter.getWeaponForPrimarySlot();
		Weapon weaponLeft = currentCharacter.getWeaponForSecondarySlot();
		// The primary slot weapon is preferred and the secondary one is the fallback. With
		// neither, weapon is null and accuracy shows "X".
		Weapon weapon = weaponRight;
		if ( weaponRight == null ) { weapon = weaponLeft; }

		String accuracyText;
		accuracyText = "X";
		
		if ( weapon != null ) {
			// Accuracy is computed for the equipped weapon, shield and armor with no target. The
			// result is truncated to an integer.
			accuracyText = "" + (int)currentCharacter.stats.getAccuracy(null, null, weapon, currentCharacter.getShield(), currentCharacter.getArmors(), null, true, currentCharacter.isDualWielding(), weapon.isRangedWeapon(), 0, 0);
		} 
		
		Label accuracyLabel = new Label(accuracyText, uiSkin, "simple");
		accuracyLabel.setFontScale(tempScale*1.5f);
		addTooltip(accuracyLabel, tooltip);

		/* Defense */

		Image defenseImage = new Image(library.getUITR("defense_icon"));
		tooltip = "Defense: the chance to avoid being hit by a melee or physical ranged attack. Basically, the attacker's Accuracy value minus this is the chance to get hit. Critical chance is 25% less than that.";
		addTooltip(defenseImage, tooltip);

		String defenseText;

		// Defense takes both hand slots, so a weapon in either hand counts.
		defenseText = "" + ((int)currentCharacter.stats.getDefense(weaponRight, weaponLeft, currentCharacter.getArmors(), null, false, true, null, currentCharacter, 1, false, false));
		
		Label defenseLabel = new Label(defenseText, uiSkin, "simple");
		defenseLabel.setFontScale(tempScale*1.5f);
		addTooltip(defenseLabel, tooltip);

		/* Damage */

		Image damageImage = new Image(library.getUITR("damage_icon"));
		tooltip = "Melee/Ranged Damage: the range of damage for a normal hit (non-critical). Critical is 50% more.";
		addTooltip(damageImage, tooltip);

		String damageText;

		// Dual wielding shows a combined range for both hands. If the secondary slot is empty, the
		// "hip_weapon" slot is used as the left weapon instead. That reassignment also changes the
		// left weapon used for the dual modifier below.
		if ( currentCharacter.isDualWielding() ) {
			if ( weaponLeft == null ) { weaponLeft = (Weapon)currentCharacter.getWeapon("hip_weapon"); }
			damageText = currentCharacter.stats.getMeleeDamageRangeDualWield(weaponRight, weaponLeft); 
		} else if ( weapon != null ) {
			damageText = currentCharacter.stats.getMeleeDamageRange(weapon, weapon.alwaysRangedWeapon()); 
		} else {
			// "X-X" marks "no damage range". The bonus texts below are only filled when it is
			// absent.
			damageText = "X-X";
		}

		Label damageLabel = new Label(damageText, uiSkin, "simple");
		damageLabel.setFontScale(tempScale*1.5f);
		addTooltip(damageLabel, tooltip);

		/* Char modifiers! */

		/* Icons */

		Image meleeImage = new Image(library.getUITR("melee_icon"));
		Image rangedImage = new Image(library.getUITR("ranged_icon"));
		Image duelImage = new Image(library.getUITR("dual_wield_icon"));

		/* Damage mod */

		float damageMod = currentCharacter.getDamageMod(null, weapon, null, false);
		// The melee details take the dual-wield flag. The ranged details always pass false.
		String damageModDetails = currentCharacter.stats.getDamageModDetails(weapon, false, currentCharacter.isDualWielding());

		/* Ranged damage mod */

		float rangedDamageMod = currentCharacter.getDamageMod(null, weapon, null, true);
		String rangedDamageModDetails = currentCharacter.stats.getDamageModDetails(weapon, true, false);

		/* Dual damage mod */

		float duelDamageMod = 0;
		String duelDamageModDetails = "";
		if ( currentCharacter.isDualWielding() ) {
			duelDamageMod = currentCharacter.getDamageMod(null, weaponLeft, null, false); 
			duelDamageModDetails = currentCharacter.stats.getDamageModDetails(weaponLeft, false, currentCharacter.isDualWielding());
		}
		
		/* Collect char modifier */

		Boolean addCharModifiersNewline = false;
		String meleeBonusText = "", rangedBonusText = "", duelBonusText = "";

		if ( !damageText.equals("X-X") ) {
			if ( weapon.isMeleeWeapon() ) {
				// Modifiers are fractions shown as whole percents, truncated. For example, 0.25
				// shows "+25%" and -0.1 shows "-10%". A zero modifier leaves the text empty, so no
				// icon is added for it.
				if ( damageMod > 0 ) {
					meleeBonusText = "+" + (int)(damageMod*100) + "%"; 
				} else if ( damageMod < 0 ) {
					meleeBonusText = (int)(damageMod*100) + "%"; 
				}
			}
			if ( weapon.isRangedWeapon() ) {
				if ( rangedDamageMod > 0 ) {
					rangedBonusText = "+" + (int)(rangedDamageMod*100) + "%"; 
				} else if ( rangedDamageMod < 0 ) {
					rangedBonusText = (int)(rangedDamageMod*100) + "%"; 
				}
			}
			if ( currentCharacter.isDualWielding() ) {
				if ( duelDamageMod > 0 ) {
					duelBonusText = "+" + (int)(duelDamageMod*100) + "%"; 
				} else if ( duelDamageMod < 0 ) {
					duelBonusText = (int)(duelDamageMod*100) + "%"; 
				}				
			}
		}

		/* Magik Defense */

		Image magicDefenseImage = new Image(library.getUITR("magic_defense_icon"));
		tooltip = "Magik Defense: the chance to avoid being hit by magik or a non-melee type special ability. Basically, the attacker's Accuracy value minus this is the chance to get hit. Critical chance is 25% less than that.";
		addTooltip(magicDefenseImage, tooltip);

		String magicDefenseText = "" + ((int)currentCharacter.stats.getDefenseSpell(null, currentCharacter.getArmors(), null, false, true, null, currentCharacter));
		
		Label magicDefenseLabel = new Label(magicDefenseText, uiSkin, "simple");
		magicDefenseLabel.setFontScale(tempScale*1.5f);
		addTooltip(magicDefenseLabel, tooltip);

		/* Add accuracy and damage values */

		attributesTable.row();
		attributesTable.add(accuracyImage).width(smallIconSize).height(smallIconSize);
		attributesTable.add().width(smallGap);
		attributesTable.add(accuracyLabel).align(Align.center).minWidth(valueWidth);

		attributesTable.add().width(smallGap);
		attributesTable.add(damageImage).width(smallIconSize).height(smallIconSize);
		attributesTable.add().width(smallGap);
		attributesTable.add(damageLabel).align(Align.center).minWidth(valueWidth);

		/* Add Char modifiers table! */

		Table bonusTooltipsTable = new Table();
		bonusTooltipsTable.row();
		
		// Each non-empty bonus adds a small icon and its label to one row. addCharModifiersNewline
		// is set after each entry so the next entry gets a gap cell before it.
		if ( !meleeBonusText.equals("") ) { 
			Label meleeLabel = new Label(meleeBonusText,uiSkin,"simple");
			// Bonus labels use half the usual 1.5 factor so they fit under the damage value.
			meleeLabel.setFontScale(tempScale*0.75f);
			tooltip = "Damage bonus for melee-type attacks";
			// While dual wielding, the melee bonus covers only the right-hand weapon. The left
			// hand has its own dual entry.
			if ( currentCharacter.isDualWielding() ) { tooltip += " (applies to right-hand weapon)"; }
			if ( !damageModDetails.equals("") ) { tooltip += " (" + damageModDetails + ")"; }
			tooltip += ".";
			addTooltip(meleeLabel,tooltip);

			if ( addCharModifiersNewline ) { bonusTooltipsTable.add().width(smallGap); }

			addTooltip(meleeImage, tooltip);
			bonusTooltipsTable.add(meleeImage).width(smallIconSize*0.5f).height(smallIconSize*0.5f).padLeft(smallGap*0.5f);
			bonusTooltipsTable.add(meleeLabel).left();

			addCharModifiersNewline = true;
		}
		if ( !rangedBonusText.equals("") ) { 
			Label rangedLabel = new Label(rangedBonusText,uiSkin,"simple");
			rangedLabel.setFontScale(tempScale*0.75f);
			tooltip = "Damage bonus for ranged-type attacks";
			if ( !rangedDamageModDetails.equals("") ) { tooltip += " (" + rangedDamageModDetails + ")"; }
			tooltip += ".";
			addTooltip(rangedLabel,tooltip);

			if ( addCharModifiersNewline ) { bonusTooltipsTable.add().width(smallGap); }

			addTooltip(rangedImage, tooltip);
			bonusTooltipsTable.add(rangedImage).width(smallIconSize*0.5f).height(smallIconSize*0.5f).padLeft(smallGap*0.5f);
			bonusTooltipsTable.add(rangedLabel).left();

			addCharModifiersNewline = true;
		}
		if ( !duelBonusText.equals("") ) { 
			Label duelLabel = new Label(duelBonusText,uiSkin,"simple");
			duelLabel.setFontScale(tempScale*0.75f);
			tooltip = "Damage bonus for dual-type attacks";
			tooltip += " (applies to left-hand weapon)";
			if ( !duelDamageModDetails.equals("") ) { tooltip += " (" + duelDamageModDetails + ")"; }
			tooltip += ".";				
			addTooltip(duelLabel,tooltip);

			if ( addCharModifiersNewline ) { bonusTooltipsTable.add().width(smallGap); }

			addTooltip(duelImage, tooltip);
			bonusTooltipsTable.add(duelImage).width(smallIconSize*0.5f).height(smallIconSize*0.5f).padLeft(smallGap*0.5f);
			bonusTooltipsTable.add(duelLabel).left();

			addCharModifiersNewline = true;
		}

		/* Add icons/text table to accuracy values table */

		attributesTable.row();
		// The empty cell spans the first four columns (accuracy icon, gap, accuracy value, gap).
		// That places the bonus table under the three damage columns.
		attributesTable.add().colspan(4);
		attributesTable.add(bonusTooltipsTable).align(Align.center).colspan(3);
		
		attributesTable.row();
		attributesTable.add().height(smallGap);

		/* Add defense values */

		attributesTable.row();
		attributesTable.add(defenseImage).width(smallIconSize).height(smallIconSize);
		attributesTable.add().width(smallGap);
		attributesTable.add(defenseLabel).align(Align.center).minWidth(valueWidth);

		attributesTable.add().width(smallGap);
		attributesTable.add(magicDefenseImage).width(smallIconSize).height(smallIconSize);
		attributesTable.add().width(smallGap);
		attributesTable.add(magicDefenseLabel).align(Align.center).minWidth(valueWidth);

		attributesTable.add();
		attributesTable.add();

		/* Resistances */

		attributesTable.row();

		/* Physical */

		Image physicalResistImage = new Image(library.getUITR("resist_physical_icon"));
		tooltip = "Physical Damage Resistance (avoid taking damage from physical weapons/melee-type abilities)";
		addTooltip(physicalResistImage, tooltip);

		String physicalResistText;
		// A resistance is a fraction shown as a truncated percent, and zero shows "-". For
		// example, 0.15 shows "15%". A negative value such as -0.2 shows "-20%" in the red style.
		// Every resistance below follows the same rule.
		if ( currentCharacter.stats.getPhysicalResist() != 0 ) {
			physicalResistText = "" + (int)(currentCharacter.stats.getPhysicalResist()*100) + "%";
		} else {
			physicalResistText = "-";
		}
		String physicalStyle = "simple";
		if ( currentCharacter.stats.getPhysicalResist() < 0 ) { physicalStyle = "simple-red"; }

		Label physicalResistLabel = new Label(physicalResistText, uiSkin, physicalStyle);
		// Resistance labels use tempScale without the 1.5 factor, so they are smaller than the
		// stat labels.
		physicalResistLabel.setFontScale(tempScale);
		addTooltip(physicalResistLabel, tooltip);

		/* Magik */

		Image magikResistImage = new Image(library.getUITR("resist_magik_icon"));
		tooltip = "Magik Damage Resistance (avoid taking damage from magik)";
		addTooltip(magikResistImage, tooltip);

		String magikResistText;
		if ( currentCharacter.stats.getMagicResist() != 0 ) {
			magikResistText = "" + (int)(currentCharacter.stats.getMagicResist()*100) + "%";
		} else {
			magikResistText = "-";
		}
		String magikStyle = "simple";
		if ( currentCharacter.stats.getMagicResist() < 0 ) { magikStyle = "simple-red"; }

		Label magikResistLabel = new Label(magikResistText, uiSkin, magikStyle);
		magikResistLabel.setFontScale(tempScale);
		addTooltip(magikResistLabel, tooltip);

		/* Fire */

		Image fireResistImage = new Image(library.getUITR("resist_fire_icon"));
		tooltip = "Fire Resistance (avoid taking damage from fire-type attacks)";
		addTooltip(fireResistImage, tooltip);

		String fireResistText;
		if ( currentCharacter.stats.getFireResist() != 0 ) {
			fireResistText = "" + (int)(currentCharacter.stats.getFireResist()*100) + "%";
		} else {
			fireResistText = "-";
		}
		String fireStyle = "simple";
		if ( currentCharacter.stats.getFireResist() < 0 ) { fireStyle = "simple-red"; }

		Label fireResistLabel = new Label(fireResistText, uiSkin, fireStyle);
		fireResistLabel.setFontScale(tempScale);
		addTooltip(fireResistLabel, tooltip);

		/* Ice */

		Image iceResistImage = new Image(library.getUITR("resist_ice_icon"));
		tooltip = "Ice Resistance (avoid taking damage from ice-type attacks)";
		addTooltip(iceResistImage, tooltip);

		String iceResistText;
		if ( currentCharacter.stats.getIceResist() != 0 ) {
			iceResistText = "" + (int)(currentCharacter.stats.getIceResist()*100) + "%";
		} else {
			iceResistText = "-";
		}
		String iceStyle = "simple";
		if ( currentCharacter.stats.getIceResist() < 0 ) { iceStyle = "simple-red"; }

		Label iceResistLabel = new Label(iceResistText, uiSkin, iceStyle);
		iceResistLabel.setFontScale(tempScale);

		addTooltip(iceResistLabel, tooltip);

		/* Shock */

		Image shockResistImage = new Image(library.getUITR("resist_shock_icon"));
		tooltip = "Shock Resistance (avoid taking damage from shock-type attacks)";
		addTooltip(shockResistImage, tooltip);

		String shockResistText;
		if ( currentCharacter.stats.getShockResist() != 0 ) {
			shockResistText = "" + (int)(currentCharacter.stats.getShockResist()*100) + "%";
		} else {
			shockResistText = "-";
		}
		String shockStyle = "simple";
		if ( currentCharacter.stats.getShockResist() < 0 ) { shockStyle = "simple-red"; }
		
		Label shockResistLabel = new Label(shockResistText, uiSkin, shockStyle);
		shockResistLabel.setFontScale(tempScale);
		addTooltip(shockResistLabel, tooltip);

		/* Poison */

		Image poisonResistImage = new Image(library.getUITR("resist_poison_icon"));
		tooltip = "Poison Resistance (does stamina damage over time)";
		addTooltip(poisonResistImage, tooltip);

		String poisonResistText;
		if ( currentCharacter.stats.getPoisonResist() != 0 ) {
			poisonResistText = "" + (int)(currentCharacter.stats.getPoisonResist()*100) + "%";
		} else {
			poisonResistText = "-";
		}
		String poisonStyle = "simple";
		if ( currentCharacter.stats.getPoisonResist() < 0 ) { poisonStyle = "simple-red"; }

		Label poisonResistLabel = new Label(poisonResistText, uiSkin, poisonStyle);
		poisonResistLabel.setFontScale(tempScale);
		addTooltip(poisonResistLabel, tooltip);

		/* Bleed */

		Image bleedResistImage = new Image(library.getUITR("resist_bleed_icon"));
		tooltip = "Bleed Resistance (does health damage over time)";
		addTooltip(bleedResistImage, tooltip);

		String bleedResistText;
		if ( currentCharacter.stats.getBleedResist() != 0 ) {
			bleedResistText = "" + (int)(currentCharacter.stats.getBleedResist()*100) + "%";
		} else {
			bleedResistText = "-";
		}
		String bleedStyle = "simple";
		if ( currentCharacter.stats.getBleedResist() < 0 ) { bleedStyle = "simple-red"; }

		Label bleedResistLabel = new Label(bleedResistText, uiSkin, bleedStyle);
		bleedResistLabel.setFontScale(tempScale);
		addTooltip(bleedResistLabel, tooltip);

		/* Slow */

		Image slowResistImage = new Image(library.getUITR("resist_slow_icon"));
		tooltip = "Slow Resistance (cuts movement and initiative in half)";
		addTooltip(slowResistImage, tooltip);

		String slowResistText;
		if ( currentCharacter.stats.getSlowResist() != 0 ) {
			Log.i("CharacterInfoDialog", "slowResists=" + currentCharacter.stats.getSlowResist());
			slowResistText = "" + (int)(currentCharacter.stats.getSlowResist()*100) + "%";
		} else {
			slowResistText = "-";
		}
		String slowStyle = "simple";
		if ( currentCharacter.stats.getSlowResist() < 0 ) { slowStyle = "simple-red"; }

		Label slowResistLabel = new Label(slowResistText, uiSkin, slowStyle);
		slowResistLabel.setFontScale(tempScale);
		addTooltip(slowResistLabel, tooltip);

		/* Weak */

		Image weakResistImage = new Image(library.getUITR("resist_weak_icon"));
		tooltip = "Weak Resistance (reduces the melee damage you do and stamina regeneration by half)";
		addTooltip(weakResistImage, tooltip);

		String weakResistText;
		if ( currentCharacter.stats.getWeakResist() != 0 ) {
			weakResistText = "" + (int)(currentCharacter.stats.getWeakResist()*100) + "%";
		} else {
			weakResistText = "-";
		}
		String weakStyle = "simple";
		if ( currentCharacter.stats.getWeakResist() < 0 ) { weakStyle = "simple-red"; }

		Label weakResistLabel = new Label(weakResistText, uiSkin, weakStyle);
		weakResistLabel.setFontScale(tempScale);
		addTooltip(weakResistLabel, tooltip);

		/* Stun */

		Image stunResistImage = new Image(library.getUITR("resist_stun_icon"));
		tooltip = "Stun Resistance (lowers defense to zero and you cannot act)";
		addTooltip(stunResistImage, tooltip);

		String stunResistText;
		if ( currentCharacter.stats.getStunResist() != 0 ) {
			stunResistText = "" + (int)(currentCharacter.stats.getStunResist()*100) + "%";
		} else {
			stunResistText = "-";
		}
		String stunStyle = "simple";
		if ( currentCharacter.stats.getStunResist() < 0 ) { stunStyle = "simple-red"; }

		Label stunResistLabel = new Label(stunResistText, uiSkin, stunStyle);
		stunResistLabel.setFontScale(tempScale);
		addTooltip(stunResistLabel, tooltip);

		/* Blind */

		Image blindResistImage = new Image(library.getUITR("resist_blind_icon"));
		tooltip = "Blind Resistance (reduces accuracy and defence by 50% plus lowers ranged attacks by two squares)";
		addTooltip(blindResistImage, tooltip);

		String blindResistText;
		if ( currentCharacter.stats.getBlindResist() != 0 ) {
			blindResistText = "" + (int)(currentCharacter.stats.getBlindResist()*100) + "%";
		} else {
			blindResistText = "-";
		}
		String blindStyle = "simple";
		if ( currentCharacter.stats.getBlindResist() < 0 ) { blindStyle = "simple-red"; }

		Label blindResistLabel = new Label(blindResistText, uiSkin, blindStyle);
		blindResistLabel.setFontScale(tempScale);
		addTooltip(blindResistLabel, tooltip);

		/* Panic */

		Image panicResistImage = new Image(library.getUITR("resist_panic_icon"));
		tooltip = "Panic Resistance (affected will run from enemies and cannot defend)";
		addTooltip(panicResistImage, tooltip);

		String panicResistText;
		if ( currentCharacter.stats.getPanicResist() != 0 ) {
			panicResistText = "" + (int)(currentCharacter.stats.getPanicResist()*100) + "%";
		} else {
			panicResistText = "-";
		}
		String panicStyle = "simple";
		if ( currentCharacter.stats.getPanicResist() < 0 ) { panicStyle = "simple-red"; }

		Label panicResistLabel = new Label(panicResistText, uiSkin, panicStyle);
		panicResistLabel.setFontScale(tempScale);
		addTooltip(panicResistLabel, tooltip);

		/* Sleep */

		Image sleepResistImage = new Image(library.getUITR("resist_sleep_icon"));
		tooltip = "Sleep Resistance (lowers defense to zero and you cannot act, wakes when attacked)";
		addTooltip(sleepResistImage, tooltip);

		String sleepResistText;
		if ( currentCharacter.stats.getSleepResist() != 0 ) {
			sleepResistText = "" + (int)(currentCharacter.stats.getSleepResist()*100) + "%";
		} else {
			sleepResistText = "-";
		}
		String sleepStyle = "simple";
		if ( currentCharacter.stats.getSleepResist() < 0 ) { sleepStyle = "simple-red"; }

		Label sleepResistLabel = new Label(sleepResistText, uiSkin, sleepStyle);
		sleepResistLabel.setFontScale(tempScale);
		addTooltip(sleepResistLabel, tooltip);

		/* Confusion */

		Image confusionResistImage = new Image(library.getUITR("resist_confuse_icon"));
		tooltip = "Confuse Resistance (causes affected to attack nearest characters regardless of alliances)";
		addTooltip(confusionResistImage, tooltip);

		String confusionResistText;
		if ( currentCharacter.stats.getConfuseResist() != 0 ) {
			confusionResistText = "" + (int)(currentCharacter.stats.getConfuseResist()*100) + "%";
		} else {
			confusionResistText = "-";
		}
		String confusionStyle = "simple";
		if ( currentCharacter.stats.getConfuseResist() < 0 ) { confusionStyle = "simple-red"; }

		Label confusionResistLabel = new Label(confusionResistText, uiSkin, confusionStyle);
		confusionResistLabel.setFontScale(tempScale);
		addTooltip(confusionResistLabel, tooltip);

		/* Knockdown */

		Image knockdownResistImage = new Image(library.getUITR("resist_knockdown_icon"));
		tooltip = "Knockdown Resistance (causes affected to fall down)";
		addTooltip(knockdownResistImage, tooltip);

		String knockdownResistText;
		if ( currentCharacter.stats.getKnockdownResist() != 0 ) {
			knockdownResistText = "" + (int)(currentCharacter.stats.getKnockdownResist()*100) + "%";
		} else {
			knockdownResistText = "-";
		}
		String knockdownStyle = "simple";
		if ( currentCharacter.stats.getKnockdownResist() < 0 ) { knockdownStyle = "simple-red"; }

		Label knockdownResistLabel = new Label(knockdownResistText, uiSkin, knockdownStyle);
		knockdownResistLabel.setFontScale(tempScale);
		addTooltip(knockdownResistLabel, tooltip);

		/* Trap Icons */

		/* Detect Traps */

		Image detectTrapsImage = new Image(library.getUITR("detect_trap_icon"));
		tooltip = "Detect Traps: chance to spot a simple trap before it is sprung ... for moderate -15%, sophisticated -30%. ";
		String detectTrapDetails = currentCharacter.stats.getDetectTrapDetails();
		// Trap details are appended in parentheses only when non-empty. Otherwise the plain
		// tooltip set above stays.
		if ( !detectTrapDetails.equals("") ) { tooltip = "Detect Traps: chance to spot a simple trap before it is sprung ... for moderate -15%, sophisticated -30%. " + "(" + detectTrapDetails + ")"; }
		addTooltip(detectTrapsImage, tooltip);

		String detectTrapsText;
		// Trap values are already percentages, so unlike the resistances they are not multiplied
		// by 100.
		if ( currentCharacter.stats.getDetectTrap() != 0 ) {
			detectTrapsText = "" + currentCharacter.stats.getDetectTrap() + "%";
		} else {
			detectTrapsText = "-";
		}
		String detectStyle = "simple";
		if ( currentCharacter.stats.getDetectTrap() < 0 ) { detectStyle = "simple-red"; }
		
		Label detectTrapsLabel = new Label(detectTrapsText, uiSkin, detectStyle);
		detectTrapsLabel.setFontScale(tempScale);
		addTooltip(detectTrapsLabel, tooltip);

		/* Disarm Traps */

		Image disarmTrapsImage = new Image(library.getUITR("disarm_trap_icon"));
		tooltip = "Disarm Traps: chance to deactivate a simple trap, failure sets it off ... for moderate -15%, sophisticated -30%. ";
		String disarmTrapDetails = currentCharacter.stats.getDisarmTrapDetails(false,0);
		if ( !disarmTrapDetails.equals("") ) { tooltip = "Disarm Traps: chance to deactivate a simple trap, failure sets it off ... for moderate -15%, sophisticated -30%. " + "(" + disarmTrapDetails + ")"; }
		addTooltip(disarmTrapsImage, tooltip);

		String disarmTrapsText;
		if ( currentCharacter.stats.getDisarmTrap(false,0) != 0 ) {
			disarmTrapsText = "" + currentCharacter.stats.getDisarmTrap(false,0) + "%";
		} else {
			disarmTrapsText = "-";
		}
		String disarmStyle = "simple";
		if ( currentCharacter.stats.getDisarmTrap(false,0) < 0 ) { disarmStyle = "simple-red"; }
		
		Label disarmTrapsLabel = new Label(disarmTrapsText, uiSkin, disarmStyle);
		disarmTrapsLabel.setFontScale(tempScale);
		addTooltip(disarmTrapsLabel, tooltip);

		/* Pick Locks */

		Image picklockImage = new Image(library.getUITR("unlock_icon"));

		// The tooltip opens with the skill level text.
		tooltip = "Lockpicking: you " + currentCharacter.stats.getLockpickSkillLevel() + ". ";

		// With a skill level of 0, no chances are listed. Each level up to 3 adds the chance for
		// one more lock difficulty. Levels above 3 list the same three as level 3.
		if ( currentCharacter.stats.getLockpickSkillLevelNumeric() > 0 ) {
			tooltip += "Unsuccessful attempts may break lockpick. ";

			if ( currentCharacter.stats.getLockpickSkillLevelNumeric() >= 3 ) {
				tooltip += currentCharacter.stats.getLockpickChance(1) + "% for simple, ";
				tooltip += currentCharacter.stats.getLockpickChance(2) + "% for moderate, and ";
				tooltip += currentCharacter.stats.getLockpickChance(3) + "% for hard. ";
			}
			else if ( currentCharacter.stats.getLockpickSkillLevelNumeric() == 2 ) {
				tooltip += currentCharacter.stats.getLockpickChance(1) + "% for simple and ";
				tooltip += currentCharacter.stats.getLockpickChance(2) + "% for moderate. ";
			}
			else if ( currentCharacter.stats.getLockpickSkillLevelNumeric() == 1 ) {
				tooltip += currentCharacter.stats.getLockpickChance(1) + "% for simple. ";
			}
		}

		addTooltip(picklockImage, tooltip);

		String lockpickingText;
		// The value shown is always the chance for a simple lock.
		if ( currentCharacter.stats.getLockpickSkillLevelNumeric() != 0 ) {
			lockpickingText = "" + currentCharacter.stats.getLockpickChance(1) + "%";
		} else {
			lockpickingText = "-";
		}
		Label lockpickingLabel = new Label(lockpickingText, uiSkin, "simple");
		lockpickingLabel.setFontScale(tempScale);
		addTooltip(lockpickingLabel, tooltip);

		/* Build resistances table */

		Table resistTable = new Table();

		/* Row 1 */

		resistTable.row();
		// Each resistance row starts with a gap column that indents the grid from the stats block
		// above. Each entry is icon, gap, value with a gap between entries, and five entries to a
		// row.
		resistTable.add().width(gap);

		resistTable.add(physicalResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(physicalResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(fireResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(fireResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(iceResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(iceResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(shockResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(shockResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(poisonResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(poisonResistLabel).align(Align.center).minWidth(valueWidth);

		// Only humans get the trap and lock columns, one at the end of each row. For other beings,
		// the rows end after five resistances.
		if ( currentCharacter.stats.beingType == Monster.monsterTypes.HUMAN ) {
			resistTable.add().width(smallGap);
			// Skill icons are three quarters of the resistance icon size.
			resistTable.add(detectTrapsImage).height(smallIconSize*0.75f).width(smallIconSize*0.75f);
			resistTable.add().width(smallGap);
			resistTable.add(detectTrapsLabel).align(Align.center).minWidth(valueWidth);
		}

		/* Row 2 */

		resistTable.row();
		resistTable.add().width(gap);

		resistTable.add(magikResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(magikResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(bleedResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(bleedResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(slowResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(slowResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(weakResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(weakResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(stunResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(stunResistLabel).align(Align.center).minWidth(valueWidth);

		if ( currentCharacter.stats.beingType == Monster.monsterTypes.HUMAN ) {
			resistTable.add().width(smallGap);
			resistTable.add(disarmTrapsImage).height(smallIconSize*0.75f).width(smallIconSize*0.75f);
			resistTable.add().width(smallGap);
			resistTable.add(disarmTrapsLabel).align(Align.center).minWidth(valueWidth);
		}

		/* Row 3 */

		resistTable.row();
		resistTable.add().width(gap);

		resistTable.add(knockdownResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(knockdownResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(blindResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(blindResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(panicResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(panicResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(sleepResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(sleepResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(confusionResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(confusionResistLabel).align(Align.center).minWidth(valueWidth);

		if ( currentCharacter.stats.beingType == Monster.monsterTypes.HUMAN ) {
			resistTable.add().width(smallGap);
			resistTable.add(picklockImage).height(smallIconSize*0.75f).width(smallIconSize*0.75f);
			resistTable.add().width(smallGap);
			resistTable.add(lockpickingLabel).align(Align.center).minWidth(valueWidth);
		}

		/* Assemble content table */

		contentTable.add().width(medGap);
		contentTable.add().width(buttonSize);
		contentTable.add(portraitTable).top().center();
		contentTable.add().width(medGap);
		contentTable.add(statsTable).top();
		contentTable.add().width(buttonSize);
		contentTable.add().width(medGap);

		contentTable.row();

		contentTable.add().width(medGap);
		contentTable.add().width(buttonSize);
		contentTable.add(attributesTable).top().center();
		contentTable.add().width(medGap);
		contentTable.add(resistTable).top();
		contentTable.add().width(buttonSize);
		contentTable.add().width(medGap);

		contentTable.row();
		contentTable.add().height(gap);

		contentTable.row();
		contentTable.add().width(medGap);
		// The tooltip area spans the five inner columns between the outer medGap cells, so it is
		// centered under both blocks.
		contentTable.add(getTooltipTable(frameSize*16)).colspan(5).center();
		contentTable.add().width(medGap);

		int dialogH = (int)myDialog.getHeight();
		int titleH = (int)myDialog.getTitleTable().getHeight();
		int buttonH = (int)myDialog.getButtonTable().getHeight();

		myDialog.getContentTable().row();
		// A spacer row of buttonSize height keeps the content clear of the top of the dialog.
		myDialog.getContentTable().add().height(buttonSize);
		myDialog.getContentTable().row();
		myDialog.getContentTable().add(contentTable).align(Align.center);
		Log.i("CharacterInfoDialog", "dialogW in content=" + myDialog.getWidth() + " contentTableW=" + myDialog.getContentTable().getWidth());
		Log.i("CharacterInfoDialog", "dialogW=" + myDialog.getWidth());

		Log.i("CharacterInfoDialog", "end of drawAttributes()");
	}
	
}
