package com.elnofen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

/**
 * Builds the character info panel for currentCharacter: a framed portrait stacked over a
 * status-colored background, with a block of status icons under it. Each icon carries a tooltip
 * built from the character's current stats.
 */
public class CharacterInfoDialog implements Disposable  {

	private int smallGap;

	private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
	private float scale;
	private CharacterRenderer currentCharacter;
	private Library library;

	TextureRegion boostIcon;
	TextureRegion penaltyIcon;

	TextureRegion frozenIcon;
	TextureRegion levitateIcon;
	TextureRegion waterWalkIcon;
	TextureRegion invisibleIcon;
	TextureRegion cantAttackIcon;
	TextureRegion exhaustedIcon;
	TextureRegion downIcon;
	TextureRegion immobilizedIcon;
	TextureRegion lowStaminaIcon;
	TextureRegion lowStaminaIcon1;
	TextureRegion lowStaminaIcon2;
	TextureRegion poisonIcon;
	TextureRegion bleedIcon;
	TextureRegion slowIcon;
	TextureRegion weakIcon;
	TextureRegion stunnedIcon;
	TextureRegion blindIcon;
	TextureRegion panicIcon;
	TextureRegion sleepIcon;
	TextureRegion confusedIcon;
	TextureRegion charmedIcon;
	TextureRegion silentIcon;
	TextureRegion paralyzedIcon;
	TextureRegion paralysisImmuneIcon;
	TextureRegion priorHitIcon;
	TextureRegion allyIcon;
	TextureRegion protectionIcon;
	TextureRegion markedIcon;

	/** Returns the table holding the framed portrait and the status icons.
	 *
	 * @return		The portrait table of the current character.
	 */
	public Table getPortraitTable() {
		Stack portrait = new Stack();

		Image frame = new Image(library.getUITR("big_frame"));

		// Select portrait background color based on the character's status.
		Image portraitBack;
		// Confusion is checked first, so a confused character gets the gray background even when
		// it is player controlled. Green is otherwise kept for player-controlled characters, gray
		// for recruitable ones and red for everyone else.
		if (currentCharacter.stats.isConfused())
			portraitBack = new Image(library.getUITR("gradient_gray"));
		else if (currentCharacter.isPlayerControlled())
			portraitBack = new Image(library.getUITR("gradient_green"));
		else if (currentCharacter.recruitable)
			portraitBack = new Image(library.getUITR("gradient_gray"));
		else
			portraitBack = new Image(library.getUITR("gradient_red"));

		portraitBack.setPosition(scale * 7, scale * 7);

		// Get and place the portrait.
		if (currentCharacter.getPortrait() == null)
			currentCharacter.retrievePortrait();

		Image portraitImage = null;
		// retrievePortrait() may still leave the portrait null. In that case no portrait image is
		// added and only the background and frame are stacked.
		if (currentCharacter.getPortrait() != null) {
			// The region is copied before any flip so that flipping changes only this copy and
			// never the region returned by getPortraitTR().
			TextureRegion portrait1 = new TextureRegion(currentCharacter.getPortraitTR());
			if(currentCharacter.isPortraitFlipped()) portrait1.flip(false,true);
			portraitImage = new Image(portrait1);
		}

		// Stack draws children in the order they are added: background first, then the portrait,
		// then the beta label, with the frame last so it sits on top.
		portrait.add(portraitBack);
		if (portraitImage != null) {
			portraitImage.setPosition(scale * 7, scale * 7);
			portrait.add(portraitImage);
		}

		// In a beta release, put the generated animation type
		// on top of the portrait.
		if (Library.BETA_RELEASE) {
			// Human characters never get the animation label, even in a beta release.
			if (currentCharacter.stats.beingType != Monster.monsterTypes.HUMAN) {
				Label label = new Label(currentCharacter.animDuringPortraitGeneration, uiSkin, "title");
				label.setColor(Color.WHITE);
				label.setAlignment(Align.bottom | Align.left);
				label.setPosition(-5, 3);
				portrait.add(label);
			}
		}

		portrait.add(frame);

		Table table = new Table();
		addMonsterPictureToggle(portrait);

		table.row().top().left();
		// The portrait cell is 280 wide and 8% taller than wide, all scaled. At scale 1 it is 280
		// x 302.4, padded 10 above and below and 20 on each side.
		table.add(portrait).pad(10 * scale, 20 * scale, 10 * scale, 20 * scale).width(280 * scale).height(280 * scale * 1.08f).align(Align.top | Align.left);
		table.row();
		table.add().height(smallGap);
		table.row();

		Table statusBlock = new Table();
		statusBlock.row();

		Image[] statusIcons;
		// Icons are indexed by badgeCount, which goes back to 0 each time a row is broken. Slots
		// are therefore reused row by row and hold only the icons of the latest row.
		statusIcons = new Image[15];
		// The size is truncated to whole pixels, e.g. scale 1.3 gives 41 (from 41.6) and scale 1.5
		// gives 48.
		int statusIconSize = (int) (32 * scale);
		int badgeCount = 0;


		// Frozen is always the first badge, so it needs no row-break check: the count can be at
		// most 1 here.
		if (currentCharacter.stats.isFrozen()) {
			Drawable icon = new TextureRegionDrawable(frozenIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Frozen (cannot move)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
		}

		if (currentCharacter.stats.isImmobile()) {
			Drawable icon = new TextureRegionDrawable(immobilizedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			// An immobile character that is also paralyzed is described as Bound, with the higher
			// melee-defense penalty.
			if (!currentCharacter.stats.isParalyzed())
				addTooltip(statusIcons[badgeCount], "Immobilized (cannot walk or use melee attacks, " +
					"melee defense reduced 33%/magik defense reduced 25%)");
			else
				addTooltip(statusIcons[badgeCount], "Bound (cannot walk or attack, " +
						"melee defense reduced 50%/magik defense reduced 25%)");

			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		// Paralysis gets its own icon only when the character is not also immobile. Otherwise the
		// immobilized icon above already covers it as Bound.
		if (currentCharacter.stats.isParalyzed() && !currentCharacter.stats.isImmobile()) {
			Drawable icon = new TextureRegionDrawable(paralyzedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentParalyzeStatus = currentCharacter.stats.paralyzeStatus;
			addTooltip(statusIcons[badgeCount], "Paralyzed (can't move for " + currentParalyzeStatus + " round" + getS(currentParalyzeStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		// Check if the character is protected.
		if (ScreenManager.getInstance().getLibrary().activeEffects != null) {
			float protectedAmount = ScreenManager.getInstance().getLibrary().activeEffects.getCharacterProtectionAmount(currentCharacter);
			// Only a positive mitigation amount shows an icon. The tooltip shows it rounded to one
			// decimal place.
			if (protectedAmount > 0) {
				Drawable icon = new TextureRegionDrawable(protectionIcon);
				icon.setMinWidth(statusIconSize);
				icon.setMinHeight(statusIconSize);
				statusIcons[badgeCount] = new Image(icon);
				addTooltip(statusIcons[badgeCount], "Protected (mitigates " + round(protectedAmount, 1) + " damage)");
				statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
				badgeCount++;
				// Add a newline.
				if (badgeCount > 5) {
					statusBlock.row().align(Align.left);
					badgeCount = 0;
				}
			}
		}


		if (currentCharacter.stats.isLevitating()) {
			Drawable icon = new TextureRegionDrawable(levitateIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentLevitateStatus = currentCharacter.stats.levitateStatus;
			addTooltip(statusIcons[badgeCount], "Levitating (can move over low objects for " + currentLevitateStatus + " round" + getS(currentLevitateStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isWaterWalking()) {
			Drawable icon = new TextureRegionDrawable(waterWalkIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentWaterWalkStatus = currentCharacter.stats.waterWalkStatus;
			addTooltip(statusIcons[badgeCount], "Water Walking (can walk on water surfaces for " + currentWaterWalkStatus + " round" + getS(currentWaterWalkStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isInvisible()) {
			Drawable icon = new TextureRegionDrawable(invisibleIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentInvisibleStatus = currentCharacter.stats.invisibleStatus;
			String labelText = "Invisible (can't be seen by enemies)";
			// The duration is added only for player-controlled characters. A status of -1 means
			// invisibility lasts until the character attacks or uses an offensive ability.
			if (currentCharacter.isPlayerControlled()) {
				if (currentInvisibleStatus > 0)
					labelText = "Invisible (can't be seen by enemies) for " + currentInvisibleStatus + " round" + getS(currentInvisibleStatus);
				else if (currentInvisibleStatus == -1)
					labelText = "Invisible (can't be seen by enemies) until attacks or uses an offensive ability";
			}
			labelText +=  ")";
			addTooltip(statusIcons[badgeCount], labelText);
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}


		if (currentCharacter.stats.cantAttack()) {
			Drawable icon = new TextureRegionDrawable(cantAttackIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentCantAttackStatus = currentCharacter.stats.cantAttackStatus;
			String labelText = "Can't use melee or ranged attacks";
			// As with invisibility, the round count is shown only for player-controlled
			// characters.
			if (currentCharacter.isPlayerControlled()) {
				labelText = "Can't use melee or ranged attacks for " + currentCantAttackStatus + " round" + getS(currentCantAttackStatus);
			}
			addTooltip(statusIcons[badgeCount], labelText);
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}


		// Exhaustion and the three low-stamina tiers are mutually exclusive, and the tiers are
		// tested from lowest to highest. At 8% stamina lowStaminaIcon2 shows, at 20%
		// lowStaminaIcon1, at 40% lowStaminaIcon, and at 50% or more none.
		if (currentCharacter.stats.isExhausted()) {
			Drawable icon = new TextureRegionDrawable(exhaustedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Exhausted (Def reduced 50%, no attacking, limited movement, and only support abilities allowed)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}
		else if (currentCharacter.stats.getStaminaPercent() < 0.10f) {
			Drawable icon = new TextureRegionDrawable(lowStaminaIcon2);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Low Stamina (ACC and DEF reduced depending on how low - max 50% at zero stamina)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}
		else if (currentCharacter.stats.getStaminaPercent() < 0.25f) {
			Drawable icon = new TextureRegionDrawable(lowStaminaIcon1);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Low Stamina (ACC and DEF reduced depending on how low - max 50% at zero stamina)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}
		else if (currentCharacter.stats.getStaminaPercent() < 0.5f) {
			Drawable icon = new TextureRegionDrawable(lowStaminaIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Low Stamina (ACC and DEF reduced depending on how low - max 50% at zero stamina)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		// Being down is hidden while the character is asleep, either by AI mode or by the sleeping
		// status, so the sleep icon alone describes it.
		if (currentCharacter.stats.isDown()) {
			// For sleeping monsters, don't display the status as "down"
			if (!(currentCharacter.getAIMode() == CharacterRenderer.aiModes.ASLEEP ||
					currentCharacter.stats.isSleeping())) {
				Drawable icon = new TextureRegionDrawable(downIcon);
				icon.setMinWidth(statusIconSize);
				icon.setMinHeight(statusIconSize);
				statusIcons[badgeCount] = new Image(icon);
				addTooltip(statusIcons[badgeCount], "Down (zero DEFENSE while down, gets up automatically on next turn using 1 MP)");
				statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
				badgeCount++;
				// Add a newline.
				if (badgeCount > 5) {
					statusBlock.row();
					badgeCount = 0;
				}
			}
		}


		if (currentCharacter.stats.isPoisoned()) {
			Drawable icon = new TextureRegionDrawable(poisonIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentPoisonStatus = currentCharacter.stats.poisonStatus;
			float poisonEffect = currentCharacter.stats.poisonEffect;
			// The value is rounded to one decimal place for display only; the stat itself is left
			// unchanged.
			poisonEffect = round(poisonEffect, 1);
			addTooltip(statusIcons[badgeCount], "Poisoned (" + poisonEffect + " stamina damage per round for " + currentPoisonStatus + " round" + getS(currentPoisonStatus) + ", 33% less initiative)");			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isBleeding()) {
			Drawable icon = new TextureRegionDrawable(bleedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentBleedStatus = currentCharacter.stats.bleedStatus;
			float bleedEffect = currentCharacter.stats.bleedEffect;
			// Round off bleed effect to one decimal position.
			bleedEffect = round(bleedEffect, 1);
			addTooltip(statusIcons[badgeCount], "Bleeding (" + bleedEffect + " health damage per round for " + currentBleedStatus + " round" + getS(currentBleedStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isSlowed()) {
			Drawable icon = new TextureRegionDrawable(slowIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentSlowStatus = currentCharacter.stats.slowStatus;
			String labelText =  "Slowed (Init and MP reduced 50% for " + currentSlowStatus + " round" + getS(currentSlowStatus);
			// A slow that comes from a land movement penalty with exactly 1 round left is
			// described as lasting while on land instead of by round count.
			if (currentCharacter.stats.landMovePenalty && currentSlowStatus == 1)
				labelText = "Slowed (Init and MP reduced 50% while on land";
			labelText += ", DEF and MAGIK DEF lowered 25%)";

			addTooltip(statusIcons[badgeCount], labelText);			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isWeak()) {
			Drawable icon = new TextureRegionDrawable(weakIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentWeakStatus = currentCharacter.stats.weakStatus;
			addTooltip(statusIcons[badgeCount], "Weakened (melee dmg and stamina regen reduced 50% for " + currentWeakStatus + " round" + getS(currentWeakStatus) + ")");			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isStunned()) {
			Drawable icon = new TextureRegionDrawable(stunnedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentStunStatus = currentCharacter.stats.stunStatus;
			addTooltip(statusIcons[badgeCount], "Stunned (cannot act for " + currentStunStatus + " round" + getS(currentStunStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isBlind()) {
			Drawable icon = new TextureRegionDrawable(blindIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentBlindStatus = currentCharacter.stats.blindStatus;
			addTooltip(statusIcons[badgeCount], "Blinded (ACC and DEF reduced 50% and RANGED DISTANCE reduced by 2 for " + currentBlindStatus + " round" + getS(currentBlindStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isPanicked()) {
			Drawable icon = new TextureRegionDrawable(panicIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentPanicStatus = currentCharacter.stats.panicStatus;
			addTooltip(statusIcons[badgeCount], "Panicked (will flee or cower for " + currentPanicStatus + " round" + getS(currentPanicStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isMarked()) {
			Drawable icon = new TextureRegionDrawable(markedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentPanicStatus = currentCharacter.stats.markedStatus;
			addTooltip(statusIcons[badgeCount], "Marked (will attract enemies' ire for " + currentPanicStatus + " round" + getS(currentPanicStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		// The ASLEEP AI mode takes precedence over the sleeping status. It shows a plain "Asleep"
		// tooltip with no duration, and the sleeping status is not shown a second time.
		if (currentCharacter.getAIMode() == CharacterRenderer.aiModes.ASLEEP) {
			Drawable icon = new TextureRegionDrawable(sleepIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentSleepStatus = currentCharacter.stats.sleepStatus;
			addTooltip(statusIcons[badgeCount], "Asleep");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}
		else if (currentCharacter.stats.isSleeping()) {
			Drawable icon = new TextureRegionDrawable(sleepIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentSleepStatus = currentCharacter.stats.sleepStatus;
			addTooltip(statusIcons[badgeCount], "Sleeping (can't act for " + currentSleepStatus + " round" + getS(currentSleepStatus) + " or until attacked)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isConfused()) {
			Drawable icon = new TextureRegionDrawable(confusedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentConfuseStatus = currentCharacter.stats.confuseStatus;
			addTooltip(statusIcons[badgeCount], "Confused (will attack nearest target for " + currentConfuseStatus + " round" + getS(currentConfuseStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isCharmed()) {
			Drawable icon = new TextureRegionDrawable(charmedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentCharmStatus = currentCharacter.stats.charmStatus;
			addTooltip(statusIcons[badgeCount], "Charmed (will attack nearest ally for " + currentCharmStatus + " round" + getS(currentCharmStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isSilent()) {
			Drawable icon = new TextureRegionDrawable(silentIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentSilentStatus = currentCharacter.stats.silentStatus;
			addTooltip(statusIcons[badgeCount], "Magik Muted (cannot cast magik spells for " + currentSilentStatus + " round" + getS(currentSilentStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.wasHit) {
			Drawable icon = new TextureRegionDrawable(priorHitIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			// Math.abs(-20) renders as 20, so the tooltip reads "20% ACC penalty".
			addTooltip(statusIcons[badgeCount], "Prior Hit (was hit on prior round and will suffer a " + (int) Math.abs(-20) + "% ACC penalty next attack)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		// If we have summons, display an icon.
		if (currentCharacter.stats.isSummons() && currentCharacter.isPlayerControlled()) {
			Drawable icon = new TextureRegionDrawable(allyIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Summons (summonned by you or your allies)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isParalysisImmune()) {
			Drawable icon = new TextureRegionDrawable(paralysisImmuneIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentParalysisImmunityStatus = currentCharacter.stats.paralysisImmunityStatus;
			addTooltip(statusIcons[badgeCount], "Immune to Paralysis for " + currentParalysisImmunityStatus + " round" + getS(currentParalysisImmunityStatus));
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		//display boost status
		if(currentCharacter.stats.tempBonusStatus > 0){
			Drawable icon = new TextureRegionDrawable(boostIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentBoostStatus = currentCharacter.stats.tempBonusStatus;
			addTooltip(statusIcons[badgeCount], currentCharacter.stats.getStatusText(true));
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		//display penalty status
		if(currentCharacter.stats.tempPenaltyStatus > 0){
			Drawable icon = new TextureRegionDrawable(penaltyIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentPenaltyStatus = currentCharacter.stats.tempPenaltyStatus;
			addTooltip(statusIcons[badgeCount], currentCharacter.stats.getStatusText(false));
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
			}
		}

		// The status block fills the row started after the gap row, below the portrait.
		table.add(statusBlock);

		return table;
	}

}
