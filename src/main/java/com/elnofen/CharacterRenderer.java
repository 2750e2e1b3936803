package com.elnofen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Every character on the screen, the party's and the monsters'. It holds the character's stats,
 * animations and belongings, and acts for it in and out of combat. It is saved with the game.
 */
public class CharacterRenderer implements KryoSerializable {
	private static final String TAG = "CharacterRenderer";

	///////////////////////////////
	///// ENUMS //////////////////
	/////////////////////////////
	public enum aiModes {
		ASLEEP, LISTENING, INVESTIGATE, STATIC, ATTACK_NEAREST, ATTACK_RANDOM, ATTACK_STRONGEST, SUPPORT_OTHERS,
		KEEP_AWAY_TO_REGEN, RETURN_HOME, EQUIP_WEAPON, RETRIEVE_WEAPON, ATTACHED_TO_TARGET
	}

	public enum tapSelectionModes {
		NOTHING, WAITING, STARTING_TURN, ENDING_TURN, CHECKING_MOVEMENT, MOVING, JUMPING, CHARGING, FOLLOWING, MOVE_THEN_FOLLOW,
		FALLING_DOWN, PUSHED_BACK, PUSHED_DOWN, PUSHED_BACK_AND_DOWN, PAUSE_ANIMATION, DEFEND, RELOAD, RELOAD_DONE,
		MELEE_TARGET, MELEE_BEGIN_ATTACK, MELEE_ATTACKING, MELEE_DONE,
		RANGED_TARGET, RANGED_BEGIN_ATTACK, RANGED_ATTACKING, RANGED_DONE,
		SPELL_TARGET, SPELL_PLACEMENT, SPELL_BEGIN_ATTACK, SPELL_CASTING, SPELL_ATTACKING, SPELL_DONE,
		AFFECTED, AFFECTED_DONE, FORCE_STATUS_CHANGE, APPEAR, APPEAR_DROP, APPEAR_REMOVE, APPEAR_SETSURFACE,
		CHECKING_CONTAINER, OPEN_CONTAINER, BREAK_OPEN_CONTAINER, SMASH_DOOR, START_TORCH_IT, END_TORCH_IT, END_BREAK_IT,
		CAMP_TARGET, CAMPING, TOUCH_MONOLITH
	}

	public enum attackModes {
	}

	public enum characterAnimationTypes {
		SPRITER
	}

	public enum meleeResults {
		NOTHING, HIT, CRITICAL, MISS
	}

	public enum autoMoveDirections {
		NONE, NORTH, SOUTH, EAST, WEST
	}

	///////////////////////////////
	///// IDENTITY ///////////////
	/////////////////////////////
	private UUID mUUID;
	private SpriterRenderer sourceSpriter;
	private int animationNumber;
	private int characterHeight;
	private Boolean friendly = false;
	private BitmapFont font;
	private Library library;
	private Boolean mainPlayer = false;
	private Boolean playerControlled = false;
	private Boolean automated = false;
	private Boolean onExpedition = false;
	public String monsterLibraryId = "";
	public String groupId = "";
	public Boolean recruitable = false;
	public Boolean flagForRemoval = false;

	public CharacterStats stats;
	public CharacterAnimation animations;
	public characterAnimationTypes characterAnimationType;

	///////////////////////////////
	///// POSITION AND LOOKS /////
	/////////////////////////////
	private float gridX, gridY;
	private Vector2 anchorPoint;
	private int lastRoomNumber = -2;
	private Boolean flipped = false;
	public int formationOrder;
	public Boolean isFormationLeader = false;
	public Boolean isSelected = false;
	public int campPosition;
	public Boolean onCampWatch = false;
	public float animationXOffset, animationYOffset;
	public float fxXOffset, fxYOffset;
	public float statusBarYOffset;
	public int headProportion, torsoProportion, legsProportion, armsProportion, feetProportion, bodyProportion;
	public float opacity = 1f;
	public float lightingValue;
	public float spotLightLevel;
	public Boolean shortSize = false;
	public Boolean shortStature = false;
	public Boolean winged = false;
	public Boolean wingedFlying = false;
	public Boolean downWhenStunned = false;
	public Boolean inWater = false;
	public Boolean inMediumWater = false;
	public Boolean inDeepWater = false;
	public Boolean hideMovementOrder = false;
	public float savedImageReductionScale;
	public String animDuringPortraitGeneration = "";
	private Texture portrait;
	private Texture fullBodyPortrait;
	private Boolean portraitFlipped = false;
	private Boolean fullBodyPortraitFlipped = false;
	private String defaultAnimationName = "Idle";
	private Array<Notification> notifications = new Array<Notification>();
	public float voicePitchMod = 1f;

	///////////////////////////////
	///// BELONGINGS /////////////
	/////////////////////////////
	private HashMap<String, InventoryItem> items = new HashMap<String, InventoryItem>();
	private HashMap<String, Weapon> weapons = new HashMap<String, Weapon>();
	private HashMap<String, Armor> armors = new HashMap<String, Armor>();
	public Boolean inventoryChanged = false;
	public Boolean weaponsDrawn = false;
	public Boolean usingTorchNonCombat = false;
	public Boolean wieldingTorch = false;

	///////////////////////////////
	///// COMBAT /////////////////
	/////////////////////////////
	public Boolean inCombat = false;
	public Ability activeAbility;
	public String rememberedAbility = "";
	public tapSelectionModes defaultMode;
	private tapSelectionModes mode = tapSelectionModes.NOTHING;
	private Boolean doneWithTurn = false;
	public Boolean alreadyDidActionDone = false;
	public Boolean alreadyResolvedAttack = false;
	public Boolean autoAbilityGoing = false;
	public int numLoopPasses;
	public int maxLoopPasses;
	public Boolean didLogPic = false;
	public Boolean handledDeath = false;
	public String oncePerTurnTracker = "";
	public int targetedAOE = 1;
	public int rememberedInvisibleStatus;
	public int rememberedInvulnerableStatus;
	public Boolean flankImmunity = false;

	private CharacterRenderer target;
	private CharacterRenderer lastTarget;
	private CharacterRenderer attacker;
	private CharacterRenderer lastAttackedBy;
	private CharacterRenderer attachedCharacter;
	private CharacterRenderer characterAttachedTo;
	private CharacterRenderer characterSwallowed;
	public CharacterRenderer swallowedBy;
	public String mTargetUUID = "";
	private int attackX, attackY;
	private int preAttackX, preAttackY;
	public Boolean lastAttackWasMelee = false;
	public meleeResults meleeResult = meleeResults.NOTHING;
	public meleeResults lastMeleeResult = meleeResults.NOTHING;
	public Boolean defenderGotHit = false;
	public Boolean defenderAffliction = false;
	public Boolean defenderAllResisted = false;
	public Boolean defenderRangedAttack = false;
	public Boolean defenderSecondaryShock = false;
	public float defenderDamage;
	public float defenderRawDamage;
	public float defenderReduceStamina;
	public Boolean wasDamagedByFire = false;
	public Boolean wasDamagedByIce = false;
	public Boolean wasDamagedByShock = false;
	public int turnsSinceAttacked;
	private ActiveEffectsList activeFX;

	///////////////////////////////
	///// MOVING AND INPUT ///////
	/////////////////////////////
	public GridSelectionStack mySelectionStack;
	private String movementPattern = "";
	public Boolean moved = false;
	public Boolean startedMoving = false;
	public Boolean inNewSquare = false;
	public float noiseLevelMade;
	public Boolean defaultButtonsToMove = false;
	private autoMoveDirections autoMoveDirection = autoMoveDirections.NONE;
	private Vector2 gridClicked;
	private Vector2 spotWhenGridClicked;
	private Boolean gridClickedDoubleTap = false;
	private Boolean handledClick = false;
	private Boolean acceptingInput = false;

	///////////////////////////////
	///// MONSTERS' MINDS ////////
	/////////////////////////////
	private aiModes aiMode;
	public float aiAttackNearest, aiAttackRandom, aiAttackStrongest, aiAttackWeakest, aiAttackSpecial;
	public float aiHoldDefend, aiDefendAlly, aiSupportOthers, aiShiftOften, aiRunAway;
	public String aiSpecialGroup = "";
	public int timerDecisionCycle = -1;
	public int movementCycle = -1;
	public float sleepDelay;
	public int turnsSinceSawEnemy;
	public String preCombatLogEntry = "";
	public String postCombatLogEntry = "";

	/**
	 * For Kryo, which fills the character in read().
	 */
	public CharacterRenderer() {
	}

	/**
	 * The arguments are kept as given; x and y are the grid position, and characterHeight is the
	 * unit height in pixels that the status bars are drawn above.
	 */
	public CharacterRenderer(SpriterRenderer sourceSpriter, int animationNumber, float x, float y, int characterHeight, Boolean friendly, BitmapFont font) {
		this.sourceSpriter = sourceSpriter;
		this.animationNumber = animationNumber;
		this.gridX = x;
		this.gridY = y;
		this.characterHeight = characterHeight;
		this.friendly = friendly;
		this.font = font;

		mUUID = UUID.randomUUID();
		stats = new CharacterStats("", mUUID.toString(), CharacterStats.classTypes.MONSTER);
		animations = new CharacterAnimation();
	}

	///////////////////////////////
	// Identity
	///////////////////////////////

	public UUID getId() {
		return mUUID;
	}

	public String getPlainId() {
		return mUUID.toString().replace("-", "");
	}

	public void setCharacterName(String characterName) {
		stats.setCharacterName(characterName, mUUID.toString());
	}

	public Boolean isFriendly() {
		return friendly;
	}

	public Boolean isMainPlayer() {
		return mainPlayer;
	}

	public void setAsMainPlayer() {
		mainPlayer = true;
	}

	public Boolean isPlayerControlled() {
		return playerControlled;
	}

	public void setPlayerControlled(Boolean playerControlled) {
		this.playerControlled = playerControlled;
	}

	public Boolean isAutomated() {
		return automated;
	}

	public void setAutomated(Boolean automated) {
		this.automated = automated;
	}

	public Boolean isOnExpedition() {
		return onExpedition;
	}

	public void setOnExpedition(Boolean onExpedition) {
		this.onExpedition = onExpedition;
	}

	public void putCharacterInCombat() {
		throw new UnsupportedOperationException("#7");
	}

	public void takeCharacterOutOfCombat() {
		throw new UnsupportedOperationException("#7");
	}

	public void setLibrary(Library library) {
		this.library = library;
	}

	public void setBitmapFont(BitmapFont font) {
		this.font = font;
	}

	public BitmapFont getFont() {
		return font;
	}

	public Boolean canSeeCharacterInfo() {
		throw new UnsupportedOperationException("#7");
	}

	public void dispose() {
		throw new UnsupportedOperationException("#7");
	}

	///////////////////////////////
	// Grid and screen position
	///////////////////////////////

	public float getGridX() {
		return gridX;
	}

	public float getGridY() {
		return gridY;
	}

	public void setGridX(float gridX) {
		this.gridX = gridX;
	}

	public void setGridY(float gridY) {
		this.gridY = gridY;
	}

	public void setGridToOrigin() {
		throw new UnsupportedOperationException("#7");
	}

	public float getPositionX() {
		throw new UnsupportedOperationException("#7");
	}

	public float getPositionY() {
		throw new UnsupportedOperationException("#7");
	}

	public Vector2 getAnchorPoint() {
		return anchorPoint;
	}

	public void setAnchorPoint(Vector2 anchorPoint) {
		this.anchorPoint = anchorPoint;
	}

	public int getDistanceFromAnchorPoint() {
		throw new UnsupportedOperationException("#7");
	}

	public int getLastRoomNumber() {
		return lastRoomNumber;
	}

	public void setLastRoomNumber(int lastRoomNumber) {
		this.lastRoomNumber = lastRoomNumber;
	}

	public float getAnimationXOffset() {
		return animationXOffset;
	}

	public float getAnimationYOffset() {
		return animationYOffset;
	}

	public float getfxXOffset() {
		return fxXOffset;
	}

	public float getfxYOffset() {
		return fxYOffset;
	}

	public float getStatusBarYOffset() {
		return statusBarYOffset;
	}

	public int getCharacterHeight() {
		return characterHeight;
	}

	public Boolean isFlipped() {
		return flipped;
	}

	public void setFlipped(Boolean flipped) {
		this.flipped = flipped;
	}

	public void setFlipped(Boolean flipped, Boolean force) {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean horizontalBodyOrientation() {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean isLow() {
		throw new UnsupportedOperationException("#7");
	}

	///////////////////////////////
	// Notifications, messages, sounds
	///////////////////////////////

	public void addNotification(String message, Notification.iconTypes iconType) {
		throw new UnsupportedOperationException("#7");
	}

	public void addNotification(String message, Notification.iconTypes iconType, float time) {
		throw new UnsupportedOperationException("#7");
	}

	public Array<Notification> getNotifications() {
		return notifications;
	}

	public void removeNotification(Notification notification) {
		notifications.removeValue(notification, true);
	}

	public String getGoodThingMessage(Boolean success) {
		throw new UnsupportedOperationException("#7");
	}

	public String getBadThingMessage(Boolean success) {
		throw new UnsupportedOperationException("#7");
	}

	public String getResistedMessage() {
		throw new UnsupportedOperationException("#7");
	}

	public String getHitSound() {
		throw new UnsupportedOperationException("#7");
	}

	public String getRandomHitSound() {
		throw new UnsupportedOperationException("#7");
	}

	public String getRandomMissSound() {
		throw new UnsupportedOperationException("#7");
	}

	public String getRandomVoiceSound() {
		throw new UnsupportedOperationException("#7");
	}

	///////////////////////////////
	// Stats, carry weight, lighting
	///////////////////////////////

	public void calculateBaseStats() {
		throw new UnsupportedOperationException("#7");
	}

	public void calculateBaseStats(Boolean fullRestore) {
		throw new UnsupportedOperationException("#7");
	}

	public void calculateCarryWeight() {
		throw new UnsupportedOperationException("#7");
	}

	public String getCarryWeightDescriptionLite() {
		throw new UnsupportedOperationException("#7");
	}

	public TextureRegion getCarryWeightImage() {
		throw new UnsupportedOperationException("#7");
	}

	public float calculateLightingValue() {
		throw new UnsupportedOperationException("#7");
	}

	public float getLightingValue() {
		return lightingValue;
	}

	public Boolean usingTorch() {
		throw new UnsupportedOperationException("#7");
	}

	public void equipTorchFromInventory() {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean hasTorchPrimary() {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean hasTorchSecondary() {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean toggleTorchLit(String slot, Boolean lit) {
		throw new UnsupportedOperationException("#7");
	}

	public void addSkill(String skillId) {
		throw new UnsupportedOperationException("#7");
	}

	public void addSkill(String skillId, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public void removeSkill(String skillId, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	///////////////////////////////
	// Inventory
	///////////////////////////////

	public void addToInventory(InventoryItem item, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public void addToInventory(Item item, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public void addToInventory(Weapon weapon, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public void addToInventory(Armor armor, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public void addToInventory(Weapon weapon, String slot, Boolean loot, Boolean equip) {
		throw new UnsupportedOperationException("#7");
	}

	public void addToInventory(Weapon weapon, String slot, Boolean loot, Boolean equip, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public void addToInventory(Armor armor, Boolean loot, Boolean equip, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public void addXItemsToInventory(String libraryId, int count) {
		throw new UnsupportedOperationException("#7");
	}

	public void removeFromInventory(InventoryItem item, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public void removeFromInventory(String inventoryId, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean removeFromInventoryByGenericDescription(String genericDescription, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public void removeFromInventoryPermanent(InventoryItem item, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public void removeFromInventoryPermanent(String inventoryId, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public int removeXInventoryInstances(Item.itemTypes itemType, int count) {
		throw new UnsupportedOperationException("#7");
	}

	public int countInventoryInstances(String libraryId, Boolean equipped, Boolean questItem) {
		throw new UnsupportedOperationException("#7");
	}

	public int countInventoryInstances(Item.itemTypes itemType) {
		throw new UnsupportedOperationException("#7");
	}

	public int countInventoryInstancesNoLoot(String libraryId, Boolean equipped, Boolean questItem) {
		throw new UnsupportedOperationException("#7");
	}

	public int countInventoryCompleteByGenericDescription(String genericDescription, int ageLimit) {
		throw new UnsupportedOperationException("#7");
	}

	public int countInventoryCompleteByItemType(Item.itemTypes itemType, int ageLimit) {
		throw new UnsupportedOperationException("#7");
	}

	public int countInventoryCompleteByLibraryId(String libraryId, int ageLimit) {
		throw new UnsupportedOperationException("#7");
	}

	public int countInventoryCompleteByValue(int maxValue, int minValue, int ageLimit) {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getInventory() {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getInventory(String libraryId) {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getInventory(Item.itemTypes itemType) {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getInventoryComplete() {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getInventoryCompleteByGenericDescription(String genericDescription, int ageLimit) {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getInventoryCompleteByItemType(Item.itemTypes itemType, int ageLimit) {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getInventoryCompleteByLibraryId(String libraryId, int ageLimit) {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getInventoryCompleteByValue(int maxValue, int minValue, int ageLimit) {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getInventoryFromLoot(String libraryId) {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getInventoryLoot() {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getUniqueInventory() {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getUniqueInventoryComplete() {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<InventoryItem> getUniqueInventoryComplete(Boolean includeLoot) {
		throw new UnsupportedOperationException("#7");
	}

	public InventoryItem getInventoryItem(String inventoryId) {
		throw new UnsupportedOperationException("#7");
	}

	public InventoryItem getInventoryItemLoot(String libraryId) {
		throw new UnsupportedOperationException("#7");
	}

	public InventoryItem getMatchingInventoryItem(String libraryId) {
		throw new UnsupportedOperationException("#7");
	}

	public HashMap<String, InventoryItem> getItems() {
		return items;
	}

	public Boolean hasCrystal() {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean hasDamagedArmor() {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean hasDisarmableWeaponEquipped() {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean hasItemWithGenericDescription(String genericDescription) {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean hasJunk() {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean hasLockpick() {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean hasMeleeWeaponEquipped(Boolean excludeTorch) {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean hasWeapon(Boolean anySlot) {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean ownsAWeapon(Boolean includeInventory) {
		throw new UnsupportedOperationException("#7");
	}

	public void unequipLoot() {
		throw new UnsupportedOperationException("#7");
	}

	///////////////////////////////
	// Equipment
	///////////////////////////////

	public void addWeapon(String libraryId, String slot, Boolean loot, Boolean equip, Boolean showLog, Item.itemQualities quality) {
		throw new UnsupportedOperationException("#7");
	}

	public void addWeapon(Weapon weapon, String slot, Boolean loot, Boolean equip) {
		throw new UnsupportedOperationException("#7");
	}

	public void addArmor(String libraryId, Boolean loot, Boolean equip, Boolean showLog, Item.itemQualities quality) {
		throw new UnsupportedOperationException("#7");
	}

	public void addArmor(Armor armor, Boolean loot, Boolean equip) {
		throw new UnsupportedOperationException("#7");
	}

	public HashMap<String, Weapon> getWeapons() {
		return weapons;
	}

	public HashMap<String, Armor> getArmors() {
		return armors;
	}

	public Weapon getWeapon(String slotOrInventoryId) {
		throw new UnsupportedOperationException("#7");
	}

	public Armor getArmor(String area) {
		throw new UnsupportedOperationException("#7");
	}

	public ArrayList<Armor> getArmorsAll() {
		throw new UnsupportedOperationException("#7");
	}

	public Weapon getShield() {
		throw new UnsupportedOperationException("#7");
	}

	public Weapon getWeaponForPrimarySlot() {
		throw new UnsupportedOperationException("#7");
	}

	public Weapon getWeaponForSecondarySlot() {
		throw new UnsupportedOperationException("#7");
	}

	public Weapon getMeleeWeapon() {
		throw new UnsupportedOperationException("#7");
	}

	public Weapon getRangedWeapon() {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean isDualWielding() {
		throw new UnsupportedOperationException("#7");
	}

	public void equipInventoryItem(String inventoryId) {
		throw new UnsupportedOperationException("#7");
	}

	public void unequipInventoryItem(String inventoryId) {
		throw new UnsupportedOperationException("#7");
	}

	public void moveWeaponToInventory(String slot) {
		throw new UnsupportedOperationException("#7");
	}

	public void moveArmorToInventory(String area) {
		throw new UnsupportedOperationException("#7");
	}

	public void clearWeapons() {
		throw new UnsupportedOperationException("#7");
	}

	public void clearArmors() {
		throw new UnsupportedOperationException("#7");
	}

	public void drawWeapons(GridSelectionStack selectionStack, Boolean showLog) {
		throw new UnsupportedOperationException("#7");
	}

	public void putAwayWeapons() {
		throw new UnsupportedOperationException("#7");
	}

	public void toggleMyWeapons() {
		throw new UnsupportedOperationException("#7");
	}

	public void toggleMyWeapons(Boolean weaponsDrawn) {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean getFullPortraitWeaponsDrawn() {
		throw new UnsupportedOperationException("#7");
	}

	public void addWeaponOverlay(String slot) {
		throw new UnsupportedOperationException("#7");
	}

	public void toggleWeaponOverlay(String slot) {
		throw new UnsupportedOperationException("#7");
	}

	///////////////////////////////
	// Looks
	///////////////////////////////

	public void retrievePortrait() {
		throw new UnsupportedOperationException("#7");
	}

	public void retrievePortrait(HistoryLogObject historyLog) {
		throw new UnsupportedOperationException("#7");
	}

	public void retrieveFullBodyPortrait() {
		throw new UnsupportedOperationException("#7");
	}

	public Texture getPortrait() {
		return portrait;
	}

	public TextureRegion getPortraitTR() {
		throw new UnsupportedOperationException("#7");
	}

	public Texture getFullBodyPortrait() {
		return fullBodyPortrait;
	}

	public Texture getDistinctPortrait() {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean isPortraitFlipped() {
		return portraitFlipped;
	}

	public Boolean isFullBodyPortraitFlipped() {
		return fullBodyPortraitFlipped;
	}

	public void clearPortraits() {
		throw new UnsupportedOperationException("#7");
	}

	public TextureRegion getTextureRegion() {
		throw new UnsupportedOperationException("#7");
	}

	public void loadSwapTextures(Boolean force) {
		throw new UnsupportedOperationException("#7");
	}

	public void saveTexturesForSaveGame() {
		throw new UnsupportedOperationException("#7");
	}

	public Boolean isAnimationRunning() {
		throw new UnsupportedOperationException("#7");
	}

	public void decrementAnimationCountdown(float delta) {
		throw new UnsupportedOperationException("#7");
	}

	public String getDefaultAnimationName() {
		return defaultAnimationName;
	}

	public void setDefaultAnimationName() {
		throw new UnsupportedOperationException("#7");
	}

	public TextureRegion getStatusEffectIcon(Boolean forPortrait) {
		throw new UnsupportedOperationException("#7");
	}

	///////////////////////////////
	// Turns
	///////////////////////////////

	public void startTurn(float animationTime, HistoryLogObject historyLog, int dayMinutes, ArrayList<CharacterRenderer> characters, GridSelectionStack selectionStack, ObjectList objects, Boolean campMode, Boolean sneakMode, CombatActivity combatActivity) {
		throw new UnsupportedOperationException("#8");
	}

	public void endTurn(int delay, HistoryLogObject historyLog, GridSelectionStack selectionStack) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean isDoneWithTurn() {
		return doneWithTurn;
	}

	public void setNotDoneWithTurn() {
		doneWithTurn = false;
	}

	public Boolean canDelay() {
		throw new UnsupportedOperationException("#8");
	}

	public void resetDelay() {
		throw new UnsupportedOperationException("#8");
	}

	public float getModifiedInititive() {
		throw new UnsupportedOperationException("#8");
	}

	public void resetTempStatsForTurn(int turns) {
		throw new UnsupportedOperationException("#8");
	}

	public void resetTempStatsForStartOfTurn(Boolean showLog, HistoryLogObject historyLog) {
		throw new UnsupportedOperationException("#8");
	}

	public void resetTempStatsForTimedPeriod(Boolean campMode, HistoryLogObject historyLog, int camp, GridSelectionStack selectionStack, float animationTime, int dayMinutes, ArrayList<CharacterRenderer> characters, ObjectList objects, Boolean sneakMode) {
		throw new UnsupportedOperationException("#8");
	}

	public void resetTempStatsForExpedition() {
		throw new UnsupportedOperationException("#8");
	}

	public void setPause(float pauseTime) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean isPaused() {
		throw new UnsupportedOperationException("#8");
	}

	public void reducePauseTime(float delta) {
		throw new UnsupportedOperationException("#8");
	}

	public void setGameSpeed(float gameSpeed) {
		throw new UnsupportedOperationException("#8");
	}

	public void takeAction(float delta, ArrayList<CharacterRenderer> characters, GridSelectionStack selectionStack, ActiveEffectsList activeEffects, ObjectList objects, float animationTime, HistoryLogObject historyLog, Boolean sneakMode, CombatActivity combatActivity) {
		throw new UnsupportedOperationException("#8");
	}

	public void takeNonCombatAction(float delta, ArrayList<CharacterRenderer> characters, CharacterRenderer formationLeader, String formation, GridSelectionStack selectionStack, ActiveEffectsList activeEffects, ObjectList objects, float animationTime, HistoryLogObject historyLog, CombatActivity combatActivity) {
		throw new UnsupportedOperationException("#8");
	}

	public tapSelectionModes getMode() {
		return mode;
	}

	public void setMode(tapSelectionModes mode, float delay) {
		throw new UnsupportedOperationException("#8");
	}

	///////////////////////////////
	// Moving
	///////////////////////////////

	public void setMoveTo(GridSelectionStack selectionStack, String path, float speed, Boolean diagonal, Boolean jumping, Boolean pushed, HistoryLogObject historyLog) {
		throw new UnsupportedOperationException("#8");
	}

	public void move(float delta, GridSelectionStack selectionStack, HistoryLogObject historyLog, ActiveEffectsList activeEffects, ObjectList objects, Boolean sneakMode, ArrayList<CharacterRenderer> characters, CombatActivity combatActivity) {
		throw new UnsupportedOperationException("#8");
	}

	public String getMovementPattern() {
		return movementPattern;
	}

	public String getMovementPatternToSpot(GridSelectionStack selectionStack, int x, int y) {
		throw new UnsupportedOperationException("#8");
	}

	public int getNextMoveX() {
		throw new UnsupportedOperationException("#8");
	}

	public int getNextMoveY() {
		throw new UnsupportedOperationException("#8");
	}

	public void resetMovement() {
		throw new UnsupportedOperationException("#8");
	}

	public void resetMovingTo() {
		throw new UnsupportedOperationException("#8");
	}

	public String getMyCurrentMoveDirection() {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean getShowTravel() {
		throw new UnsupportedOperationException("#8");
	}

	public void handleWater(GridSelectionStack selectionStack, Boolean silent) {
		throw new UnsupportedOperationException("#8");
	}

	public float getWaterVulnerability() {
		throw new UnsupportedOperationException("#8");
	}

	public void setGridClicked(Vector2 gridClicked, Boolean doubleTap) {
		throw new UnsupportedOperationException("#8");
	}

	public Vector2 getGridClicked() {
		return gridClicked;
	}

	public Boolean getGridClickedDoubleTap() {
		return gridClickedDoubleTap;
	}

	public Vector2 getspotWhenGridClicked() {
		return spotWhenGridClicked;
	}

	public void clearGridClicked() {
		throw new UnsupportedOperationException("#8");
	}

	public void setHandledClick(Boolean handledClick) {
		this.handledClick = handledClick;
	}

	public void setAcceptingInput() {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean isAcceptingInput() {
		return acceptingInput;
	}

	public void resetSelectionStack() {
		throw new UnsupportedOperationException("#8");
	}

	public void setAutoMoveDirection(autoMoveDirections autoMoveDirection) {
		this.autoMoveDirection = autoMoveDirection;
	}

	public void setMoveForAction(float fromX, float fromY, int toX, int toY, float time) {
		throw new UnsupportedOperationException("#8");
	}

	///////////////////////////////
	// Fighting
	///////////////////////////////

	public CharacterRenderer getTarget() {
		return target;
	}

	public void setTarget(CharacterRenderer target) {
		this.target = target;
	}

	public CharacterRenderer getLastTarget() {
		return lastTarget;
	}

	public void setLastTarget(CharacterRenderer lastTarget) {
		this.lastTarget = lastTarget;
	}

	public CharacterRenderer getAttacker() {
		return attacker;
	}

	public void setAttacker(CharacterRenderer attacker, Boolean melee) {
		throw new UnsupportedOperationException("#8");
	}

	public void setWasAttacked(CharacterRenderer attacker) {
		throw new UnsupportedOperationException("#8");
	}

	public CharacterRenderer getLastAttackedBy() {
		return lastAttackedBy;
	}

	public void relinkTargets(CharacterList characters) {
		throw new UnsupportedOperationException("#8");
	}

	public CharacterRenderer getAttachedCharacter() {
		return attachedCharacter;
	}

	public CharacterRenderer getCharacterAttachedTo() {
		return characterAttachedTo;
	}

	public CharacterRenderer getCharacterSwallowed() {
		return characterSwallowed;
	}

	public int getAttackX() {
		return attackX;
	}

	public int getAttackY() {
		return attackY;
	}

	public void setAttackX(int attackX) {
		this.attackX = attackX;
	}

	public void setAttackY(int attackY) {
		this.attackY = attackY;
	}

	public int getPreAttackX() {
		return preAttackX;
	}

	public int getPreAttackY() {
		return preAttackY;
	}

	public float mitigateDamage(float damage, Armor.armorAreaTypes areaHit, float bypassPercentage, float damageMultiplier, Boolean useMultiPart, Boolean physicalAttack, Boolean magicAttack, Boolean spiritAttack, Boolean drainHealth, HistoryLogObject historyLog) {
		throw new UnsupportedOperationException("#8");
	}

	public float getDamageMod(Ability ability, Weapon weapon, CharacterRenderer defender, Boolean ranged) {
		throw new UnsupportedOperationException("#8");
	}

	public float getTotalArmorDamageReduction() {
		throw new UnsupportedOperationException("#8");
	}

	public Armor.armorAreaTypes getRandomSpotHit() {
		throw new UnsupportedOperationException("#8");
	}

	public Armor.armorAreaTypes getRandomSpotHit(String targetArea) {
		throw new UnsupportedOperationException("#8");
	}

	public Armor.armorAreaTypes getLeastArmoredSpotHit() {
		throw new UnsupportedOperationException("#8");
	}

	public AttackString getDefenseAnimation(CharacterRenderer attacker, Weapon attackWeapon, Boolean meleeMode, Boolean ranged) {
		throw new UnsupportedOperationException("#8");
	}

	public void resolveAttack(CharacterRenderer attacker, meleeResults result, Weapon weapon, Weapon secondaryWeapon, Ability ability, float reduceStamina, float reduceHealth, float damage, float rawDamage, HistoryLogObject historyLog, ActiveEffectsList activeEffects, GridSelectionStack selectionStack, ObjectList objects, Boolean waitForEndlag, String source, ArrayList<CharacterRenderer> characters, Boolean showHistoryLog) {
		throw new UnsupportedOperationException("#8");
	}

	public void setDefend(HistoryLogObject historyLog) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean canDefend() {
		throw new UnsupportedOperationException("#8");
	}

	public ActiveEffectsList.AbilityCaster checkForOpportunityAttack(int x, int y, HistoryLogObject historyLog, ActiveEffectsList activeEffects, GridSelectionStack selectionStack, ObjectList objects) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean autoActivatedDefense(CharacterRenderer attacker, Ability ability, Boolean meleeMode, Boolean ranged, HistoryLogObject historyLog, GridSelectionStack selectionStack, ObjectList objects, ArrayList<CharacterRenderer> characters) {
		throw new UnsupportedOperationException("#8");
	}

	public Ability getAvailableAutoActivateWhenAttackedAbility() {
		throw new UnsupportedOperationException("#8");
	}

	public Ability getAvailableAutoCounterAbility() {
		throw new UnsupportedOperationException("#8");
	}

	public Ability getAvailableStaticAutoCounterAbility() {
		throw new UnsupportedOperationException("#8");
	}

	public void die(float delay, ActiveEffectsList activeEffects) {
		throw new UnsupportedOperationException("#8");
	}

	public void kill() {
		throw new UnsupportedOperationException("#8");
	}

	public void dropWeapon(int x, int y, HistoryLogObject historyLog, GridSelectionStack selectionStack, ObjectList objects) {
		throw new UnsupportedOperationException("#8");
	}

	public int getNumFlanking(GridSelectionStack selectionStack) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean getBodyFlipToTarget(int x, int y) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean willFaceAttacker() {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean controllable() {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean blocksLOS() {
		throw new UnsupportedOperationException("#8");
	}

	///////////////////////////////
	// Abilities and effects
	///////////////////////////////

	public Boolean canUseAbility(Ability ability) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean meetsAbilityRequirement(Ability ability) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean meetsAbilityRequirement(Ability ability, Boolean silent) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean isImmuneToAbility(Ability ability) {
		throw new UnsupportedOperationException("#8");
	}

	public int getAbilityRange(Ability ability, Weapon weapon) {
		throw new UnsupportedOperationException("#8");
	}

	public int getAbilityRange(Ability ability, Weapon weapon, Boolean counter) {
		throw new UnsupportedOperationException("#8");
	}

	public int getAbilityAOE(Ability ability) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean activateEffect(ActiveEffectsList.AbilityCaster caster, HistoryLogObject historyLog, ActiveEffectsList activeEffects, Boolean silent, GridSelectionStack selectionStack, ObjectList objects) {
		throw new UnsupportedOperationException("#8");
	}

	public void doTheEffect(GridSelectionStack selectionStack, HistoryLogObject historyLog, ObjectList objects, ActiveEffectsList.AbilityCaster caster, int x, int y, Boolean fromGround, String effectName, Boolean showLog, ArrayList<CharacterRenderer> characters, Boolean silent, int duration) {
		throw new UnsupportedOperationException("#8");
	}

	public void checkForActiveEffect(GridSelectionStack selectionStack, HistoryLogObject historyLog, ObjectList objects, String reason, Boolean showLog, ArrayList<CharacterRenderer> characters, Boolean moved, CombatActivity combatActivity) {
		throw new UnsupportedOperationException("#8");
	}

	public void checkForAutomaticAbility(CharacterRenderer attacker, Boolean wasAttacked, Boolean wasHealed, Boolean inCombat, HistoryLogObject historyLog, GridSelectionStack selectionStack, ObjectList objects, String reason) {
		throw new UnsupportedOperationException("#8");
	}

	public AbilityPointer checkForFireBasedAbility() {
		throw new UnsupportedOperationException("#8");
	}

	public void resolveSupport(CharacterRenderer performer, Ability ability, HistoryLogObject historyLog, ActiveEffectsList activeEffects, GridSelectionStack selectionStack, ObjectList objects, Boolean onClientDevice, ArrayList<CharacterRenderer> characters, Boolean silent) {
		throw new UnsupportedOperationException("#8");
	}

	public void setActiveFX(ActiveEffectsList activeFX) {
		this.activeFX = activeFX;
	}

	public Boolean isOffenseAbilityAvailable() {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean isPowerAttackAvailable() {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean canReload() {
		throw new UnsupportedOperationException("#8");
	}

	///////////////////////////////
	// Monsters' minds
	///////////////////////////////

	public aiModes getAIMode() {
		return aiMode;
	}

	public void setAIMode(aiModes aiMode) {
		this.aiMode = aiMode;
	}

	public void resetAIMode() {
		throw new UnsupportedOperationException("#8");
	}

	public void setOriginalAIMode() {
		throw new UnsupportedOperationException("#8");
	}

	public void evaluateAIStatus(int dayMinutes, Boolean attacked, ArrayList<CharacterRenderer> characters, GridSelectionStack selectionStack) {
		throw new UnsupportedOperationException("#8");
	}

	public float getAggression() {
		throw new UnsupportedOperationException("#8");
	}

	public CharacterRenderer getNearestEnemyToSpot(int x, int y, ArrayList<CharacterRenderer> enemies, GridSelectionStack selectionStack) {
		throw new UnsupportedOperationException("#8");
	}

	public void enemyDecideNonCombatAction(ArrayList<CharacterRenderer> characters, GridSelectionStack selectionStack, ActiveEffectsList activeEffects, float animationTime, int dayMinutes, ObjectList objects) {
		throw new UnsupportedOperationException("#8");
	}

	public void enemyTakeNonCombatAction(float delta, ArrayList<CharacterRenderer> characters, GridSelectionStack selectionStack, ActiveEffectsList activeEffects, ObjectList objects, float animationTime, CombatActivity combatActivity) {
		throw new UnsupportedOperationException("#8");
	}

	public void possiblyAwaken(Boolean automatic, int dayMinutes, ArrayList<CharacterRenderer> characters, float noiseRangeBonus, int distance, HistoryLogObject historyLog, GridSelectionStack selectionStack, ObjectList objects, int noiseX, int noiseY) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean isMyAlly(CharacterRenderer other) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean isMyEnemy(CharacterRenderer other) {
		throw new UnsupportedOperationException("#8");
	}

	public void updateMonsterSettings(Boolean showLog) {
		throw new UnsupportedOperationException("#8");
	}

	///////////////////////////////
	// Doors and locks
	///////////////////////////////

	public Boolean getLockpickAttempt(int x, int y, GridSelectionStack selectionStack, HistoryLogObject historyLog) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean getOpenLockAttempt(int x, int y, int difficulty, GridSelectionStack selectionStack, HistoryLogObject historyLog) {
		throw new UnsupportedOperationException("#8");
	}

	public Boolean getSmashDoorAttempt(int x, int y, GridSelectionStack selectionStack, HistoryLogObject historyLog) {
		throw new UnsupportedOperationException("#8");
	}

	///////////////////////////////
	// Saving
	///////////////////////////////

	@Override
	public void write(Kryo kryo, Output output) {
		throw new UnsupportedOperationException("#7");
	}

	@Override
	public void read(Kryo kryo, Input input) {
		throw new UnsupportedOperationException("#7");
	}
}
