package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Draws the status icon strip for the current character during combat and registers a hover
 * tooltip for each icon drawn.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	private SpriteBatch batch;
	/**
	 * Scales only the vertical step between icon rows; the column step and the icon size are used
	 * unscaled.
	 */
	private float uiScale; 


	// ********************************** STATUS ICONS ********************************************
	int statusIconW, statusIconH, statusIconGap;
	private TextureRegion poisonIcon;
	private TextureRegion downIcon;
	private TextureRegion bleedIcon;
	private TextureRegion paralyzedIcon;
	private TextureRegion panicIcon;
	private TextureRegion sleepIcon;
	private TextureRegion confusedIcon;
	private TextureRegion charmedIcon;
	private TextureRegion blindIcon;
	private TextureRegion stunnedIcon;
	private TextureRegion slowIcon;
	private TextureRegion weakIcon;
	private TextureRegion protectedIcon;
	private TextureRegion paralysisImmuneIcon;

	private TextureRegion invisibleIcon;
	private TextureRegion silentIcon;
	private TextureRegion levitateIcon;
	private TextureRegion waterWalkIcon;
	private TextureRegion priorHitIcon;
	private TextureRegion boostIcon;
	private TextureRegion penaltyIcon;



	private TextureRegion exhaustedIcon;

	private TextureRegion immobilizedIcon;
	private TextureRegion frozenIcon;
	/**
	 * Three stamina tiers: lowStaminaIcon below 50% stamina, lowStaminaIcon1 below 25%,
	 * lowStaminaIcon2 below 10%.
	 */
	private TextureRegion lowStaminaIcon;
	private TextureRegion lowStaminaIcon1;
	private TextureRegion lowStaminaIcon2;

	/**
	 * Screen position of the first icon slot (column 0, row 0). Every other slot is offset from
	 * here.
	 */
	private float statusIconOrderFrameX;
	private float statusIconOrderFrameY;


	private CharacterRenderer currentCharacter;
	private ActiveEffectsList activeEffects;

	TooltipItemList tooltipList;
	/**
	 * These are boxed Booleans and are unboxed in every tooltip check, so both must be non-null
	 * before updateStatusIcons runs, or it throws NullPointerException.
	 */
	Boolean usingTooltip;
	Boolean createdStatusTooltips;

	/**
	 * Draws one icon per active status in a fixed priority order. Each drawn icon takes the next
	 * free slot. The order of the blocks below decides which statuses are dropped once both rows
	 * are full. Tooltips are built only on a call where createdStatusTooltips is false, and only
	 * for player-controlled characters. Other calls just draw.
	 */
	public void updateStatusIcons() {
		// icons are laid out left to right, wrapping to a second row after five; nothing is drawn past the second row
		int row = 0, col = 0;
		// The old status tooltips are cleared only when they are about to be rebuilt. If they were
		// cleared on a draw-only call, the tooltips would disappear until the flag was reset.
		if (usingTooltip && !createdStatusTooltips) {
			tooltipList.clear(TooltipItem.types.CHARACTER_STATUS);
		}
		// Every draw below must stay between begin() and end(). A return or exception in between
		// would leave the batch open.
		batch.begin();

		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.getCarryWeightRatio() >= 0.5)
		{
			// Slot position example: with X=100, Y=50, W=H=32, gap=4, uiScale=1.5, the slot at col
			// 2, row 1 gives x = 100 + 2*36 = 172 and y = 50 + 36*1.5 = 104. The int cast drops
			// any fraction.
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);

			batch.draw(currentCharacter.getCarryWeightImage(), xPos, yPos, statusIconW, statusIconH);
			String descriptionLite = currentCharacter.getCarryWeightDescriptionLite();
			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				// Each tooltip's hit rectangle matches the drawn icon exactly: (xPos, yPos) to
				// (xPos + W, yPos + H).
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, descriptionLite, xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
			col++;
		} // end carry weight



		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isFrozen()) {
			// No row guard is needed here, because at most one icon can come before this one, so
			// row is always 0.
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);

			batch.draw(frozenIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Frozen (cannot move)", xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isFrozen
		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isParalyzed() && !currentCharacter.stats.isImmobile() && row <= 1) {

			// Paralysis gets its own icon only when the character is not also immobile. The
			// immobilized block below reports paralyzed and immobile together as "Bound", so the
			// icon is not doubled.
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);

			batch.draw(paralyzedIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			int duration = currentCharacter.stats.paralyzeStatus;
			String durationText = " round" + getS(duration);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Paralyzed (can't move for " + duration
						+ durationText + ")", xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isParaylzed

		
			// Protection is checked only when an effects list is present. At most three icons can
			// come before it, so row is still 0 and no row guard is needed.
			if (activeEffects != null) {
			float protectionAmount = activeEffects.getCharacterProtectionAmount(currentCharacter);
			if (protectionAmount > 0) {
				// -----------------------------------------------------------------------------------------------
				int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
				int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);

				batch.draw(protectedIcon, xPos, yPos, statusIconW, statusIconH);
				col++;
				if (col > 4) {
					row++;
					col = 0;
				}

				String descriptionHeavy = "Protected (mitigates " + round(protectionAmount, 1) + " damage)";
				if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
					tooltipList.add(TooltipItem.types.CHARACTER_STATUS, descriptionHeavy, xPos, yPos, xPos + statusIconW, yPos + statusIconH);
				}

			} // end if 
		}		

		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isImmobile() && row <= 1) {
			// When the character is also paralyzed, this one icon carries the combined "Bound"
			// text, which has a larger melee defense reduction than the plain immobilized text.
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);

			batch.draw(immobilizedIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			String sentence = "";
			if (currentCharacter.stats.isParalyzed()) {
				sentence = "Bound (cannot walk or attack, melee defense reduced 50%/magik defense reduced 25%)";
			} else {
				sentence = "Immobilized (cannot walk or use melee attacks, melee defense reduced 33%/magik defense reduced 25%)";
			}

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, sentence, xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isImmobilized


		// -----------------------------------------------------------------------------------------------
		if ((currentCharacter.stats.isDown()) && row <= 1 && (currentCharacter.getAIMode() != CharacterRenderer.aiModes.ASLEEP && !currentCharacter.stats.isSleeping() )) {

			// Down is suppressed while the character sleeps, whether by AI mode or by status. The
			// sleep icon further down reports that state instead.
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);

			batch.draw(downIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Down (zero DEFENSE while down, gets up automatically on next turn using 1 MP)",
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isDown


		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isLevitating() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(levitateIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}

			int duration = currentCharacter.stats.levitateStatus;
			String durationText = " round" + getS(duration);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Levitating (can move over low objects for " + duration + durationText + ")",
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isLevitating

		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isWaterWalking() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(waterWalkIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}

			int duration = currentCharacter.stats.waterWalkStatus;
			String durationText = " round" + getS(duration);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Water Walking (can walk on water surfaces for " + duration + durationText + ")",
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isWaterWalking


		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isInvisible() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(invisibleIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}

			// Invisibility text depends on duration. A positive value shows a round count; -1
			// means it lasts until the character attacks or uses an offensive ability. Any other
			// value, and any non-player character, keeps the generic text. The closing parenthesis
			// is appended after all cases.
			int duration = currentCharacter.stats.invisibleStatus;
			String text = "Invisible (can't be seen by enemies";
			if (currentCharacter.isPlayerControlled()) {
				if (duration > 0) {
					String durationText = " round" + getS(duration);
					text = "Invisible (can't be seen by enemies for " + duration + durationText;
				} else if (duration == -1) {
					text = "Invisible (can't be seen by enemies until attacks or uses an offensive ability";
				}
			}

			text += ")";

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, text,
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isInvisible


		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isExhausted() && row <= 1) {
			// Exhausted and the three low-stamina tiers form one else-if chain, so at most one of
			// these four icons is drawn. The stamina thresholds must stay in ascending order (0.1,
			// 0.25, 0.5). If 0.5 came first, it would catch every low value and hide the deeper
			// tiers.
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);

			batch.draw(exhaustedIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS,
						"Exhausted (Def reduced 50%, no attacking, limited movement, and only support abilities allowed)",
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} 
		
		else if (currentCharacter.stats.getStaminaPercent() < 0.1f && row <= 1) {
			// -----------------------------------------------------------------------------------------------
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);

			// Below 10% stamina, the most severe stamina icon is used. All three tiers share the
			// same tooltip text.
			batch.draw(lowStaminaIcon2, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Low Stamina (Acc and Def reduced depending on how low - max 50% at zero stamina)",
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isLowStamina

		else if (currentCharacter.stats.getStaminaPercent() < 0.25f && row <= 1) {
			// -----------------------------------------------------------------------------------------------
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);

			batch.draw(lowStaminaIcon1, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Low Stamina (Acc and Def reduced depending on how low - max 50% at zero stamina)",
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isLowStamina

		else if (currentCharacter.stats.getStaminaPercent() < 0.5f && row <= 1) {
			// -----------------------------------------------------------------------------------------------
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);

			batch.draw(lowStaminaIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Low Stamina (Acc and Def reduced depending on how low - max 50% at zero stamina)",
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isLowStamina

		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isParalysisImmune() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(paralysisImmuneIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			int duration = currentCharacter.stats.paralysisImmunityStatus;
			String durationText = " round" + getS(duration);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Immune to Paralysis for " + duration
						+ durationText, xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isParaylzedimmune


		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isPoisoned() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(poisonIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}

			int duration = currentCharacter.stats.poisonStatus;
			String durationText = " round" + getS(duration);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Poisoned (" + round(currentCharacter.stats.poisonEffect, 1) + " stamina damage per round for " + duration + durationText + ", 33% less initiative)",
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isPoisoned


		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isBleeding() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);

			batch.draw(bleedIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}

			int duration = currentCharacter.stats.bleedStatus;
			String durationText = " round" + getS(duration);


			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Bleeding (" + round(currentCharacter.stats.bleedEffect, 1) + " health damage per round for " + duration + durationText + ")",
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isBleeding

		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isSlowed() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(slowIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			int duration = currentCharacter.stats.slowStatus;
			String durationText;


			// A slow with the land movement penalty and a duration of exactly 1 is described as
			// lasting "while on land" instead of a round count.
			if (currentCharacter.stats.landMovePenalty && duration == 1) {
				durationText = " while on land";
			} else {
				durationText = " for " + duration + " round" + getS(duration);
			}

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Slowed (Init and MP reduced 50%" + durationText + ", DEF and MAGIK DEF lowered 25%)",
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isSlowed

		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isWeak() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(weakIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			int duration = currentCharacter.stats.weakStatus;
			String durationText = " round" + getS(duration);



			// This prefixes the duration. For example, duration 3 yields " for 3 round" plus
			// whatever getS(3) returns.
			durationText = " for " + duration + durationText;


			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Weakened (melee dmg and stamina regen reduced 50%" + durationText + ")",
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isWeak



		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isStunned() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(stunnedIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			int duration = currentCharacter.stats.stunStatus;
			String durationText = " round" + getS(duration);


			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Stunned (cannot act for " + duration + durationText + ")",
						xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isStunned 

		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isBlind() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(blindIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			int duration = currentCharacter.stats.blindStatus;
			String durationText = " round" + getS(duration);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Blinded (ACC and DEF reduced 50% and RANGED DISTANCE reduced by 2 for " + duration
						+ durationText + ")", xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isBlind 

		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isPanicked() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(panicIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			int duration = currentCharacter.stats.panicStatus;
			String durationText = " round" + getS(duration);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Panicked (will flee or cower for " + duration
						+ durationText + ")", xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isPanicked 


		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isSleeping() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(sleepIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			int duration = currentCharacter.stats.sleepStatus;
			String durationText = " round" + getS(duration);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Sleeping (can't act for " + duration
						+ durationText + " or until attacked)", xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isSleeping 

		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isConfused() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(confusedIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			int duration = currentCharacter.stats.confuseStatus;
			String durationText = " round" + getS(duration);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Confused (will attack nearest target for " + duration
						+ durationText + ")", xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isConfused 

		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isCharmed() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(charmedIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			int duration = currentCharacter.stats.charmStatus;
			String durationText = " round" + getS(duration);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Charmed (will attack nearest ally for " + duration
						+ durationText + ")", xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isCharmed
		// -----------------------------------------------------------------------------------------------
		if (currentCharacter.stats.isSilent() && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(silentIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			int duration = currentCharacter.stats.silentStatus;
			String durationText = " round" + getS(duration);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Magik Muted (cannot cast magik spells for " + duration
						+ durationText + ")", xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		} // end isSilent


		// -----------------------------------------------------------------------------------------------
		// show warning indicating that character was hit on his / her last turn
		if (currentCharacter.stats.wasHit && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(priorHitIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}
			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {
				// This evaluates to 20, shown in the tooltip as a 20% accuracy penalty.
				int penaltyAmount = (int) Math.abs(-20.0f);
				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, "Prior Hit (was hit on prior round and will suffer a " + penaltyAmount + "%" + " ACC penalty next attack)", xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		}

		// -----------------------------------------------------------------------------------------------
		// show the boost icon for a temporary bonus
		if (currentCharacter.stats.tempBonusStatus > 0 && row <= 1) {
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(boostIcon, xPos, yPos, statusIconW, statusIconH);
			col++;
			if (col > 4) {
				row++;
				col = 0;
			}

			int duration = currentCharacter.stats.tempBonusStatus;

			// getStatusText(true) gives the bonus description. The penalty block passes false to
			// get the penalty description.
			String descriptionHeavy = currentCharacter.stats.getStatusText(true);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {

				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, descriptionHeavy, xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		}

		// -----------------------------------------------------------------------------------------------
		// show the penalty icon for a temporary penalty
		if (currentCharacter.stats.tempPenaltyStatus > 0 && row <= 1) {
			// This is the last icon, so col is not advanced after drawing it. Any icon added after
			// this block must first advance col and wrap the row, or it will be drawn on top of
			// this one.
			int xPos = (int) ((statusIconOrderFrameX) + (col) * (statusIconW + statusIconGap));
			int yPos = (int) ((statusIconOrderFrameY) + (row) * (statusIconH + statusIconGap)*uiScale);
			batch.draw(penaltyIcon, xPos, yPos, statusIconW, statusIconH);
			int duration = currentCharacter.stats.tempPenaltyStatus;

			String descriptionHeavy = currentCharacter.stats.getStatusText(false);

			if (usingTooltip && !createdStatusTooltips && currentCharacter.isPlayerControlled()) {

				tooltipList.add(TooltipItem.types.CHARACTER_STATUS, descriptionHeavy, xPos, yPos, xPos + statusIconW, yPos + statusIconH);
			}
		}

		batch.end();
		// The flag is set on every call, whether or not any tooltip was added. Later calls neither
		// clear nor add status tooltips until something sets it back to false.
		createdStatusTooltips = true;
	} // end updateStatusIcons
}
