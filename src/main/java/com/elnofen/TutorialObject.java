/*
 * Holds one tutorial step: its text, area type, screen position as strings, speech-tail settings,
 * display flags, zoom, the action the player must take and an action forced on the view.
 */
package com.elnofen;

public class TutorialObject {
	private static final String TAG = TutorialObject.class.getSimpleName();
	public areaTypes areaType;
	public enum areaTypes {
		COMBAT,
		TOWN,
		DEMO
	}
	public String text;
	public String gameVersion;
	public String x = "0";
	public String y = "0";
	public Boolean tail;
	public String tailType;
	public Boolean checkbox;
	public Boolean noBack;
	public actionsRequired actionRequired;
	public forceActions forceAction;
	public float zoom;
	public Boolean wide;
	
	public enum actionsRequired {
		NONE,
		btnMove,
		playerMoved,
		freelyMoved,
		startCombat,
		openCharacterInfoDialog,
		closeCharacterInfoDialog,
		openDataDialog,
		closeDataDialog,
		attackedMonster,
		playerAttackedThenEndedTurn,
		waitingForMonsterToFinishTurn,
		usedAbility,
		clickAbilities,
		clickPrismaticLights,
		targetPrismaticLights,
		clickFlamingArrow,
		clickSweepAttack,
		rangedTarget,
		nextToMonster,
		playerTwoStarts,
		playerTwoStartsAgain,
		playerThreeStarts,
		playerThreeStartsAgain,
		playerStartsAgain,
		monsterDies,
		endCombat,
		enterTavern,
		enterMerchant,
		startBuySell,
		clickSell,
		clickBuy,
		closeMerchant,
		equipWeapon,
		enterInn,
		enterRooms,
		exitBuilding,
		chooseRoom,
		chooseDrinking,
		enterGate,
		allMonstersDead
	}

	public enum forceActions {
		NONE,
		moveToAttributes,
		moveToInventory,
		moveToSpells,
		moveToSkills,
		closeInfoDialog,
		unslotActivity
	}

	/**
	 * Sets the defaults: tail shown with type AUTO, checkbox on, noBack off, no required or forced
	 * action, zoom -1 and not wide; text, gameVersion and areaType stay null.
	 */
	public TutorialObject() {
		this.tail = true;
		this.tailType = "AUTO";
		this.checkbox = true;
		this.noBack = false;
		this.actionRequired = actionsRequired.NONE;
		this.forceAction = forceActions.NONE;
		this.zoom = -1;
		this.wide = false;
	}
	

}
