package com.elnofen;

import com.badlogic.gdx.graphics.Pixmap;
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
import java.util.Map;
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
	private float originX, originY;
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
	private TextureRegion portraitTR;
	private Boolean fullPortraitWeaponsDrawn = false;
	private String defaultAnimationName = "Idle";
	private Array<Notification> notifications = new Array<Notification>();
	public float voicePitchMod = 1f;

	///////////////////////////////
	///// BELONGINGS /////////////
	/////////////////////////////
	private static final String[] HAND_SLOTS = {"primary_weapon", "secondary_weapon", "shield"};
	private static final String[] STORAGE_SLOTS = {"hip_weapon", "back_weapon", "back2_weapon"};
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
	 * The arguments are kept as given; x and y are the grid position (and the origin that
	 * setGridToOrigin returns to), and characterHeight is the unit height in pixels that the status
	 * bars are drawn above (CharacterList passes it as "id": 256 for the party, two tiles for a
	 * monster). Friendly characters are the party's and are steered by the player; the others are
	 * monsters, which hold their weapons drawn from the start.
	 */
	public CharacterRenderer(SpriterRenderer sourceSpriter, int animationNumber, float x, float y, int characterHeight, Boolean friendly, BitmapFont font) {
		this.sourceSpriter = sourceSpriter;
		this.animationNumber = animationNumber;
		this.gridX = x;
		this.gridY = y;
		this.originX = x;
		this.originY = y;
		this.characterHeight = characterHeight;
		this.friendly = friendly;
		this.font = font;
		this.playerControlled = friendly;
		this.weaponsDrawn = !friendly;
		this.library = ScreenManager.getInstance().getLibrary();

		mUUID = UUID.randomUUID();
		stats = new CharacterStats("", mUUID.toString(), CharacterStats.classTypes.MONSTER);
		animations = new CharacterAnimation();
		characterAnimationType = characterAnimationTypes.SPRITER;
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

	/**
	 * Entering combat restarts the count of turns since the character was attacked, which decides
	 * when a monster may leave combat again.
	 */
	public void putCharacterInCombat() {
		inCombat = true;
		turnsSinceAttacked = 0;
	}

	public void takeCharacterOutOfCombat() {
		inCombat = false;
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

	/**
	 * The party's characters and humans show their whole sheet; other creatures show the
	 * beastiary page instead.
	 */
	public Boolean canSeeCharacterInfo() {
		return isPlayerControlled() || stats.beingType == Monster.monsterTypes.HUMAN;
	}

	public void dispose() {
		clearPortraits();
		animations.dispose();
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
		gridX = originX;
		gridY = originY;
	}

	/**
	 * Where the character is drawn, in grid units; between squares while it moves.
	 */
	public float getPositionX() {
		return gridX;
	}

	public float getPositionY() {
		return gridY;
	}

	public Vector2 getAnchorPoint() {
		return anchorPoint;
	}

	public void setAnchorPoint(Vector2 anchorPoint) {
		this.anchorPoint = anchorPoint;
	}

	/**
	 * Grid steps to the anchor point; 0 without one.
	 */
	public int getDistanceFromAnchorPoint() {
		if (anchorPoint == null) return 0;
		return library.getDistance(gridX, gridY, anchorPoint.x, anchorPoint.y);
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
		setFlipped(flipped, false);
	}

	/**
	 * Turns the character and its body (which shows the shield or its flipped twin); force
	 * re-applies the body's facing even when it already faces that way. The hands stay as the
	 * weapons hold them.
	 */
	public void setFlipped(Boolean flipped, Boolean force) {
		this.flipped = flipped;
		animations.setFlipped(flipped, !animations.getBody().right_open, !animations.getBody().left_open, false, force);
	}

	/**
	 * Whether the character's Spriter body lies along the ground (facing left in its texture).
	 */
	public Boolean horizontalBodyOrientation() {
		return animations.getSpriterRenderer().getBodyOrientation(animations.getBody().playerId);
	}

	public Boolean isLow() {
		return animations.isLow();
	}

	///////////////////////////////
	// Notifications, messages, sounds
	///////////////////////////////

	public void addNotification(String message, Notification.iconTypes iconType) {
		addNotification(message, iconType, 2f);
	}

	public void addNotification(String message, Notification.iconTypes iconType, float time) {
		notifications.add(new Notification(this, message, iconType, time, font, characterHeight, flipped));
	}

	public Array<Notification> getNotifications() {
		return notifications;
	}

	public void removeNotification(Notification notification) {
		notifications.removeValue(notification, true);
	}

	/**
	 * Ends a history line about a roll that helps this character: green when the party gains,
	 * red when a monster does.
	 */
	public String getGoodThingMessage(Boolean success) {
		if (success) {
			return isPlayerControlled() ? "[Color:00A000FF]SUCCESS[]!" : "[Color:FF0000FF]SUCCESS[]!";
		}
		return isPlayerControlled() ? "[Color:FF0000FF]FAILED[]!" : "[Color:00A000FF]FAILED[]!";
	}

	/**
	 * Ends a history line about a roll that harms this character: red when it lands on the party,
	 * green when it lands on a monster.
	 */
	public String getBadThingMessage(Boolean success) {
		if (success) {
			return isPlayerControlled() ? "[Color:FF0000FF]SUCCESS[]!" : "[Color:00A000FF]SUCCESS[]!";
		}
		return isPlayerControlled() ? "[Color:00A000FF]FAILED[]!" : "[Color:FF0000FF]FAILED[]!";
	}

	public String getResistedMessage() {
		return isPlayerControlled() ? "[Color:00A000FF]RESISTED[]!" : "[Color:FF0000FF]RESISTED[]!";
	}

	/**
	 * Monsters use their own voice; humans grunt in their gender's voice.
	 */
	public String getHitSound() {
		if (!monsterLibraryId.equals("")) {
			return getMonsterSound(true);
		}
		return library.formatSound(stats.gender.toLowerCase() + "_grunt", "spell");
	}

	public String getRandomHitSound() {
		if (!monsterLibraryId.equals("")) {
			return getMonsterSound(true);
		}
		return "voices/" + stats.gender.toLowerCase() + "_hit";
	}

	public String getRandomMissSound() {
		if (!monsterLibraryId.equals("")) {
			return getMonsterSound(false);
		}
		return "voices/" + stats.gender.toLowerCase() + "_miss";
	}

	/**
	 * Only creatures have a voice of their own; humans say nothing here.
	 */
	public String getRandomVoiceSound() {
		if (!monsterLibraryId.equals("")) {
			return getMonsterSound(true);
		}
		return "";
	}

	// one of the monster's ';'-separated voice or miss sounds, "" when it has none
	private String getMonsterSound(Boolean voice) {
		Monster monster = library.getMonster(monsterLibraryId);
		if (monster == null) return "";
		return library.getRandomChoice(voice ? monster.voiceSound : monster.missSound);
	}

	///////////////////////////////
	// Stats, carry weight, lighting
	///////////////////////////////

	public void calculateBaseStats() {
		calculateBaseStats(false);
	}

	/**
	 * CharacterStats rebuilds a human's numbers from level and attributes and in doing so clears
	 * what the skills added, so the skills are laid on again afterwards; other beings keep their
	 * numbers. fullRestore also refills health and stamina. The load is weighed last.
	 */
	public void calculateBaseStats(Boolean fullRestore) {
		stats.calculateBaseStats(fullRestore);
		if (stats.beingType == Monster.monsterTypes.HUMAN) {
			for (String skillId : stats.getSkills()) {
				Skill skill = library.getSkillFromLibrary(skillId);
				if (skill != null) {
					skill.applySkillAttributes(stats, 1f);
				}
			}
		}
		calculateCarryWeight();
	}

	/**
	 * Everything carried counts, worn and held as well as packed.
	 */
	public void calculateCarryWeight() {
		float weight = 0;
		for (InventoryItem inventoryItem : getInventoryComplete()) {
			weight += inventoryItem.getWeight(this, library);
		}
		stats.carryWeight = weight;
		stats.setCarryWeightRatio();
	}

	// the same bands as the character sheet: above 1 immobile, from 0.9 strained, from 0.75
	// heavy, from 0.5 moderate
	private float getCarryRatio() {
		if (stats.maxCarryWeight == 0) return 0;
		return stats.carryWeight / stats.getMaxCarryWeight();
	}

	public String getCarryWeightDescriptionLite() {
		float ratio = getCarryRatio();
		String load = Library.round(stats.carryWeight, 1) + "/" + Library.round(stats.getMaxCarryWeight(), 1);
		if (ratio > 1) {
			return "ENCUMBERED (" + load + "): cannot move until some weight is shed.";
		} else if (ratio >= 0.9f) {
			return "STRAINED (" + load + "): cannot regenerate stamina without resting.";
		} else if (ratio >= 0.75f) {
			return "HEAVILY BURDENED (" + load + "): regenerating limited stamina.";
		} else if (ratio >= 0.5f) {
			return "MODERATELY BURDENED (" + load + "): regenerating most stamina.";
		}
		return "LIGHTLY BURDENED (" + load + "): regenerating full stamina.";
	}

	public TextureRegion getCarryWeightImage() {
		float ratio = getCarryRatio();
		if (ratio > 1) {
			return library.getUITR("weight_immobile_icon");
		} else if (ratio >= 0.9f) {
			return library.getUITR("weight_strained_icon");
		} else if (ratio >= 0.75f) {
			return library.getUITR("weight_heavy_icon");
		} else if (ratio >= 0.5f) {
			return library.getUITR("weight_moderate_icon");
		}
		return library.getUITR("weight_ok_icon");
	}

	/**
	 * The character's own light (from skills) plus what it holds: a lit torch, a glowing weapon.
	 */
	public float calculateLightingValue() {
		float light = stats.lighting;
		for (String slot : HAND_SLOTS) {
			Weapon weapon = weapons.get(slot);
			if (weapon != null) {
				light += weapon.getLighting();
			}
		}
		return light;
	}

	public float getLightingValue() {
		return lightingValue;
	}

	public Boolean usingTorch() {
		return hasTorchPrimary() || hasTorchSecondary();
	}

	/**
	 * Lights a torch from the pack in a free hand, the off hand first; nothing when a torch is
	 * already held, no hand is free or the pack holds none.
	 */
	public void equipTorchFromInventory() {
		if (usingTorch()) return;
		String slot;
		if (weapons.get("secondary_weapon") == null && weapons.get("shield") == null) {
			slot = "secondary_weapon";
		} else if (weapons.get("primary_weapon") == null) {
			slot = "primary_weapon";
		} else {
			return;
		}
		for (InventoryItem inventoryItem : getInventory()) {
			if (inventoryItem.isTorch()) {
				items.remove(inventoryItem.getId());
				inventoryItem.weapon.readyUse(true);
				weapons.put(slot, inventoryItem.weapon);
				dressWeaponSlot(slot, true);
				wieldingTorch = true;
				lightingValue = calculateLightingValue();
				inventoryChanged = true;
				return;
			}
		}
	}

	public Boolean hasTorchPrimary() {
		return isTorch(weapons.get("primary_weapon"));
	}

	public Boolean hasTorchSecondary() {
		return isTorch(weapons.get("secondary_weapon"));
	}

	private Boolean isTorch(Weapon weapon) {
		return weapon != null && weapon.weaponType == Weapon.weaponTypes.TORCH;
	}

	/**
	 * Lights or puts out the torch in the given hand; true only when there was a torch there and
	 * it changed.
	 */
	public Boolean toggleTorchLit(String slot, Boolean lit) {
		Weapon weapon = weapons.get(slot);
		if (!isTorch(weapon) || lit.equals(weapon.readyToUse())) return false;
		weapon.readyUse(lit);
		lightingValue = calculateLightingValue();
		return true;
	}

	public void addSkill(String skillId) {
		addSkill(skillId, false);
	}

	/**
	 * A skill that CharacterStats accepts (known, allowed for the class, not over its limit) is
	 * added and the numbers are rebuilt with it.
	 */
	public void addSkill(String skillId, Boolean showLog) {
		if (stats.addSkill(library, skillId, false)) {
			calculateBaseStats(false);
			if (showLog) Log.i(TAG, stats.getCharacterName() + " gained skill " + skillId);
		}
	}

	/**
	 * Removes one instance and rebuilds the numbers without it.
	 */
	public void removeSkill(String skillId, Boolean showLog) {
		if (stats.removeSkill(library, skillId, false, false)) {
			calculateBaseStats(false);
			if (showLog) Log.i(TAG, stats.getCharacterName() + " lost skill " + skillId);
		}
	}

	///////////////////////////////
	// Inventory
	//
	// items is the pack, keyed by InventoryItem.getId(); weapons are held by slot (hands:
	// primary_weapon, secondary_weapon, shield; put away: hip_weapon, back_weapon, back2_weapon)
	// and armor is worn by lower-case area (torso, pants, gloves, boots, head, cape). The
	// "complete" inventory is the pack plus what is worn and held, the latter wrapped as equipped
	// InventoryItems.
	///////////////////////////////

	public void addToInventory(InventoryItem item, Boolean showLog) {
		item.equipped = false;
		items.put(item.getId(), item);
		inventoryChanged = true;
		calculateCarryWeight();
		if (showLog) Log.i(TAG, stats.getCharacterName() + " received " + item.getName());
	}

	public void addToInventory(Item item, Boolean showLog) {
		addToInventory(new InventoryItem(item), showLog);
	}

	public void addToInventory(Weapon weapon, Boolean showLog) {
		addToInventory(new InventoryItem(weapon), showLog);
	}

	public void addToInventory(Armor armor, Boolean showLog) {
		addToInventory(new InventoryItem(armor), showLog);
	}

	public void addToInventory(Weapon weapon, String slot, Boolean loot, Boolean equip) {
		addWeapon(weapon, slot, loot, equip);
	}

	public void addToInventory(Weapon weapon, String slot, Boolean loot, Boolean equip, Boolean showLog) {
		addWeapon(weapon, slot, loot, equip);
		if (showLog) Log.i(TAG, stats.getCharacterName() + " received " + weapon.name);
	}

	public void addToInventory(Armor armor, Boolean loot, Boolean equip, Boolean showLog) {
		addArmor(armor, loot, equip);
		if (showLog) Log.i(TAG, stats.getCharacterName() + " received " + armor.name);
	}

	public void addXItemsToInventory(String libraryId, int count) {
		for (int i = 0; i < count; i++) {
			addToInventory(library.getItemFromLibrary(libraryId), false);
		}
	}

	/**
	 * Takes the item with the same id from the pack, or from the hands or body when it is worn.
	 */
	public void removeFromInventory(InventoryItem item, Boolean showLog) {
		removeFromInventory(item.getId(), showLog);
	}

	public void removeFromInventory(String inventoryId, Boolean showLog) {
		InventoryItem removed = takeFromInventory(inventoryId);
		if (showLog && removed != null) Log.i(TAG, stats.getCharacterName() + " gave up " + removed.getName());
	}

	/**
	 * Removes the first packed item with this generic description; false when there is none.
	 */
	public Boolean removeFromInventoryByGenericDescription(String genericDescription, Boolean showLog) {
		if (genericDescription.equals("")) return false;
		for (InventoryItem inventoryItem : getInventory()) {
			if (inventoryItem.getPrimaryObject().getGenericDescription().equals(genericDescription)) {
				removeFromInventory(inventoryItem.getId(), showLog);
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the item for good: its saved thumbnail goes too.
	 */
	public void removeFromInventoryPermanent(InventoryItem item, Boolean showLog) {
		removeFromInventoryPermanent(item.getId(), showLog);
	}

	public void removeFromInventoryPermanent(String inventoryId, Boolean showLog) {
		InventoryItem removed = takeFromInventory(inventoryId);
		if (removed != null) {
			removed.deleteSavedThumbnail();
			if (showLog) Log.i(TAG, stats.getCharacterName() + " lost " + removed.getName());
		}
	}

	/**
	 * Removes up to count packed items of the type and returns how many went.
	 */
	public int removeXInventoryInstances(Item.itemTypes itemType, int count) {
		int removed = 0;
		for (InventoryItem inventoryItem : getInventory(itemType)) {
			if (removed >= count) break;
			takeFromInventory(inventoryItem.getId());
			removed++;
		}
		return removed;
	}

	// the item with this id (or slot/area name) out of the pack, hands or body; null when absent
	private InventoryItem takeFromInventory(String inventoryId) {
		InventoryItem inventoryItem = items.remove(inventoryId);
		if (inventoryItem == null) {
			String slot = findWeaponSlot(inventoryId);
			if (slot != null) {
				inventoryItem = new InventoryItem(weapons.remove(slot));
				dressWeaponSlot(slot, false);
			} else {
				String area = findArmorArea(inventoryId);
				if (area != null) {
					inventoryItem = new InventoryItem(armors.remove(area));
					dressArmorArea(area);
				}
			}
		}
		if (inventoryItem != null) {
			inventoryItem.equipped = false;
			inventoryChanged = true;
			calculateCarryWeight();
		}
		return inventoryItem;
	}

	private String findWeaponSlot(String id) {
		for (Map.Entry<String, Weapon> entry : weapons.entrySet()) {
			if (entry.getKey().equals(id) || entry.getValue().UID.equals(id)) return entry.getKey();
		}
		return null;
	}

	private String findArmorArea(String id) {
		for (Map.Entry<String, Armor> entry : armors.entrySet()) {
			if (entry.getKey().equals(id) || entry.getValue().UID.equals(id)) return entry.getKey();
		}
		return null;
	}

	/**
	 * Copies of one kind: same library id, both worn or both packed, both job items or neither.
	 */
	public int countInventoryInstances(String libraryId, Boolean equipped, Boolean questItem) {
		int count = 0;
		for (InventoryItem inventoryItem : getInventoryComplete()) {
			if (isSameKind(inventoryItem, libraryId, equipped, questItem)) count++;
		}
		return count;
	}

	public int countInventoryInstances(Item.itemTypes itemType) {
		return getInventory(itemType).size();
	}

	public int countInventoryInstancesNoLoot(String libraryId, Boolean equipped, Boolean questItem) {
		int count = 0;
		for (InventoryItem inventoryItem : getInventoryComplete()) {
			if (isSameKind(inventoryItem, libraryId, equipped, questItem) && !inventoryItem.getLoot()) count++;
		}
		return count;
	}

	private Boolean isSameKind(InventoryItem inventoryItem, String libraryId, Boolean equipped, Boolean questItem) {
		return inventoryItem.getLibraryId().equals(libraryId) && inventoryItem.equipped.equals(equipped)
				&& inventoryItem.getPrimaryObject().questItem.equals(questItem);
	}

	// ageLimit -1 takes any age; otherwise only items no older than that, and never bought ones
	// (age -1), as in ObjectList
	private Boolean withinAge(InventoryItem inventoryItem, int ageLimit) {
		return (ageLimit == -1) || ((inventoryItem.getAgeMonths() <= ageLimit) && (inventoryItem.getAgeMonths() != -1));
	}

	public int countInventoryCompleteByGenericDescription(String genericDescription, int ageLimit) {
		return getInventoryCompleteByGenericDescription(genericDescription, ageLimit).size();
	}

	public int countInventoryCompleteByItemType(Item.itemTypes itemType, int ageLimit) {
		return getInventoryCompleteByItemType(itemType, ageLimit).size();
	}

	public int countInventoryCompleteByLibraryId(String libraryId, int ageLimit) {
		return getInventoryCompleteByLibraryId(libraryId, ageLimit).size();
	}

	public int countInventoryCompleteByValue(int maxValue, int minValue, int ageLimit) {
		return getInventoryCompleteByValue(maxValue, minValue, ageLimit).size();
	}

	public ArrayList<InventoryItem> getInventory() {
		return new ArrayList<InventoryItem>(items.values());
	}

	public ArrayList<InventoryItem> getInventory(String libraryId) {
		ArrayList<InventoryItem> list = new ArrayList<InventoryItem>();
		for (InventoryItem inventoryItem : items.values()) {
			if (inventoryItem.getLibraryId().equals(libraryId)) list.add(inventoryItem);
		}
		return list;
	}

	public ArrayList<InventoryItem> getInventory(Item.itemTypes itemType) {
		ArrayList<InventoryItem> list = new ArrayList<InventoryItem>();
		for (InventoryItem inventoryItem : items.values()) {
			if (inventoryItem.getItemType() == itemType) list.add(inventoryItem);
		}
		return list;
	}

	/**
	 * The pack, then the weapons and armor worn, each of those in a new equipped InventoryItem.
	 */
	public ArrayList<InventoryItem> getInventoryComplete() {
		ArrayList<InventoryItem> list = new ArrayList<InventoryItem>(items.values());
		for (Weapon weapon : weapons.values()) {
			list.add(wrapEquipped(new InventoryItem(weapon)));
		}
		for (Armor armor : armors.values()) {
			list.add(wrapEquipped(new InventoryItem(armor)));
		}
		return list;
	}

	private InventoryItem wrapEquipped(InventoryItem inventoryItem) {
		inventoryItem.equipped = true;
		return inventoryItem;
	}

	public ArrayList<InventoryItem> getInventoryCompleteByGenericDescription(String genericDescription, int ageLimit) {
		ArrayList<InventoryItem> list = new ArrayList<InventoryItem>();
		if (genericDescription.equals("")) return list;
		for (InventoryItem inventoryItem : getInventoryComplete()) {
			if (inventoryItem.getPrimaryObject().getGenericDescription().equals(genericDescription) && withinAge(inventoryItem, ageLimit)) {
				list.add(inventoryItem);
			}
		}
		return list;
	}

	public ArrayList<InventoryItem> getInventoryCompleteByItemType(Item.itemTypes itemType, int ageLimit) {
		ArrayList<InventoryItem> list = new ArrayList<InventoryItem>();
		for (InventoryItem inventoryItem : getInventoryComplete()) {
			if (inventoryItem.getItemType() == itemType && withinAge(inventoryItem, ageLimit)) {
				list.add(inventoryItem);
			}
		}
		return list;
	}

	public ArrayList<InventoryItem> getInventoryCompleteByLibraryId(String libraryId, int ageLimit) {
		ArrayList<InventoryItem> list = new ArrayList<InventoryItem>();
		for (InventoryItem inventoryItem : getInventoryComplete()) {
			if (inventoryItem.getLibraryId().equals(libraryId) && withinAge(inventoryItem, ageLimit)) {
				list.add(inventoryItem);
			}
		}
		return list;
	}

	/**
	 * -1 leaves a price bound open; torches never count.
	 */
	public ArrayList<InventoryItem> getInventoryCompleteByValue(int maxValue, int minValue, int ageLimit) {
		ArrayList<InventoryItem> list = new ArrayList<InventoryItem>();
		for (InventoryItem inventoryItem : getInventoryComplete()) {
			int price = inventoryItem.getPrimaryObject().getPrice();
			if ((price <= maxValue || maxValue == -1) && (price >= minValue || minValue == -1)
					&& withinAge(inventoryItem, ageLimit) && !inventoryItem.isTorch()) {
				list.add(inventoryItem);
			}
		}
		return list;
	}

	public ArrayList<InventoryItem> getInventoryFromLoot(String libraryId) {
		ArrayList<InventoryItem> list = new ArrayList<InventoryItem>();
		for (InventoryItem inventoryItem : items.values()) {
			if (inventoryItem.getLoot() && inventoryItem.getLibraryId().equals(libraryId)) list.add(inventoryItem);
		}
		return list;
	}

	/**
	 * Loot carried anywhere, worn or packed.
	 */
	public ArrayList<InventoryItem> getInventoryLoot() {
		ArrayList<InventoryItem> list = new ArrayList<InventoryItem>();
		for (InventoryItem inventoryItem : getInventoryComplete()) {
			if (inventoryItem.getLoot()) list.add(inventoryItem);
		}
		return list;
	}

	public ArrayList<InventoryItem> getUniqueInventory() {
		return getUnique(getInventory(), true);
	}

	public ArrayList<InventoryItem> getUniqueInventoryComplete() {
		return getUniqueInventoryComplete(true);
	}

	public ArrayList<InventoryItem> getUniqueInventoryComplete(Boolean includeLoot) {
		return getUnique(getInventoryComplete(), includeLoot);
	}

	// One entry per kind for things that stack (plain items and packed torches, by library id,
	// worn state and job-item flag); every weapon and piece of armor keeps its own entry.
	private ArrayList<InventoryItem> getUnique(ArrayList<InventoryItem> inventory, Boolean includeLoot) {
		ArrayList<InventoryItem> list = new ArrayList<InventoryItem>();
		ArrayList<String> kinds = new ArrayList<String>();
		for (InventoryItem inventoryItem : inventory) {
			if (!includeLoot && inventoryItem.getLoot()) continue;
			Boolean stacks = (inventoryItem.weapon == null && inventoryItem.armor == null) || (inventoryItem.isTorch() && !inventoryItem.equipped);
			if (stacks) {
				String kind = inventoryItem.getLibraryId() + ";" + inventoryItem.equipped + ";" + inventoryItem.getPrimaryObject().questItem;
				if (kinds.contains(kind)) continue;
				kinds.add(kind);
			}
			list.add(inventoryItem);
		}
		return list;
	}

	/**
	 * A packed item by id, or a worn one by its UID (then as an equipped InventoryItem).
	 */
	public InventoryItem getInventoryItem(String inventoryId) {
		InventoryItem inventoryItem = items.get(inventoryId);
		if (inventoryItem != null) return inventoryItem;
		for (Weapon weapon : weapons.values()) {
			if (weapon.UID.equals(inventoryId)) return wrapEquipped(new InventoryItem(weapon));
		}
		for (Armor armor : armors.values()) {
			if (armor.UID.equals(inventoryId)) return wrapEquipped(new InventoryItem(armor));
		}
		return null;
	}

	/**
	 * A packed loot item of this library id that is not a job item; null when none is left.
	 */
	public InventoryItem getInventoryItemLoot(String libraryId) {
		for (InventoryItem inventoryItem : items.values()) {
			if (inventoryItem.getLoot() && !inventoryItem.getPrimaryObject().questItem && inventoryItem.getLibraryId().equals(libraryId)) {
				return inventoryItem;
			}
		}
		return null;
	}

	/**
	 * Anything carried with this library id, worn or packed.
	 */
	public InventoryItem getMatchingInventoryItem(String libraryId) {
		for (InventoryItem inventoryItem : getInventoryComplete()) {
			if (inventoryItem.getLibraryId().equals(libraryId)) return inventoryItem;
		}
		return null;
	}

	public HashMap<String, InventoryItem> getItems() {
		return items;
	}

	public Boolean hasCrystal() {
		return getInventory(Item.itemTypes.CRYSTAL).size() > 0;
	}

	public Boolean hasDamagedArmor() {
		for (Armor armor : armors.values()) {
			if (armor.damageTaken > 0) return true;
		}
		return false;
	}

	/**
	 * A weapon in hand that can be knocked away (not grown on).
	 */
	public Boolean hasDisarmableWeaponEquipped() {
		Weapon right = weapons.get("primary_weapon");
		Weapon left = weapons.get("secondary_weapon");
		return (right != null && !right.nonDetachable) || (left != null && !left.nonDetachable);
	}

	public Boolean hasItemWithGenericDescription(String genericDescription) {
		if (genericDescription.equals("")) return false;
		for (InventoryItem inventoryItem : items.values()) {
			if (inventoryItem.getPrimaryObject().getGenericDescription().equals(genericDescription)) return true;
		}
		return false;
	}

	public Boolean hasJunk() {
		for (InventoryItem inventoryItem : items.values()) {
			if (inventoryItem.isJunk()) return true;
		}
		return false;
	}

	public Boolean hasLockpick() {
		return getInventory(Item.itemTypes.LOCKPICK).size() > 0;
	}

	public Boolean hasMeleeWeaponEquipped(Boolean excludeTorch) {
		for (String slot : new String[] {"primary_weapon", "secondary_weapon"}) {
			Weapon weapon = weapons.get(slot);
			if (weapon != null && weapon.isMeleeWeapon() && !(excludeTorch && isTorch(weapon))) return true;
		}
		return false;
	}

	/**
	 * A real weapon (not a torch or a shield) in hand, or anywhere on the body with anySlot.
	 */
	public Boolean hasWeapon(Boolean anySlot) {
		for (Map.Entry<String, Weapon> entry : weapons.entrySet()) {
			if (!anySlot && !entry.getKey().equals("primary_weapon") && !entry.getKey().equals("secondary_weapon")) continue;
			if (isRealWeapon(entry.getValue())) return true;
		}
		return false;
	}

	public Boolean ownsAWeapon(Boolean includeInventory) {
		if (hasWeapon(true)) return true;
		if (includeInventory) {
			for (InventoryItem inventoryItem : items.values()) {
				if (isRealWeapon(inventoryItem.weapon)) return true;
			}
		}
		return false;
	}

	private Boolean isRealWeapon(Weapon weapon) {
		return weapon != null && weapon.weaponType != Weapon.weaponTypes.TORCH && weapon.weaponType != Weapon.weaponTypes.SHIELD;
	}

	/**
	 * Loot worn or held goes back into the pack, so the party can share it out.
	 */
	public void unequipLoot() {
		for (Map.Entry<String, Weapon> entry : new HashMap<String, Weapon>(weapons).entrySet()) {
			if (entry.getValue().loot) moveWeaponToInventory(entry.getKey());
		}
		for (Map.Entry<String, Armor> entry : new HashMap<String, Armor>(armors).entrySet()) {
			if (entry.getValue().loot) moveArmorToInventory(entry.getKey());
		}
	}

	///////////////////////////////
	// Equipment
	///////////////////////////////

	public void addWeapon(String libraryId, String slot, Boolean loot, Boolean equip, Boolean showLog, Item.itemQualities quality) {
		Weapon weapon = library.getWeaponFromLibrary(libraryId);
		if (weapon == null) return;
		weapon.quality = quality;
		addWeapon(weapon, slot, loot, equip);
		if (showLog) Log.i(TAG, stats.getCharacterName() + " received " + weapon.name);
	}

	/**
	 * Marks the weapon as loot or not and either takes it in hand in the slot given ("" lets the
	 * weapon choose) or packs it.
	 */
	public void addWeapon(Weapon weapon, String slot, Boolean loot, Boolean equip) {
		if (weapon == null) return;
		weapon.loot = loot;
		if (equip) {
			equipWeapon(weapon, slot);
			inventoryChanged = true;
			calculateCarryWeight();
		} else {
			addToInventory(new InventoryItem(weapon), false);
		}
	}

	public void addArmor(String libraryId, Boolean loot, Boolean equip, Boolean showLog, Item.itemQualities quality) {
		Armor armor = library.getArmorFromLibrary(libraryId);
		if (armor == null) return;
		armor.quality = quality;
		addArmor(armor, loot, equip);
		if (showLog) Log.i(TAG, stats.getCharacterName() + " received " + armor.name);
	}

	public void addArmor(Armor armor, Boolean loot, Boolean equip) {
		if (armor == null) return;
		armor.loot = loot;
		if (equip) {
			equipArmor(armor);
			inventoryChanged = true;
			calculateCarryWeight();
		} else {
			addToInventory(new InventoryItem(armor), false);
		}
	}

	public HashMap<String, Weapon> getWeapons() {
		return weapons;
	}

	public HashMap<String, Armor> getArmors() {
		return armors;
	}

	/**
	 * The weapon in a slot: a hand (primary_weapon, secondary_weapon, shield) or a place it is put
	 * away (hip_weapon, back_weapon, back2_weapon).
	 */
	public Weapon getWeapon(String slot) {
		return weapons.get(slot);
	}

	/**
	 * The armor worn on an area, by name in either case ("torso", "TORSO").
	 */
	public Armor getArmor(String area) {
		return armors.get(area.toLowerCase());
	}

	public ArrayList<Armor> getArmorsAll() {
		return new ArrayList<Armor>(armors.values());
	}

	/**
	 * The shield in hand.
	 */
	public Weapon getShield() {
		return weapons.get("shield");
	}

	/**
	 * The weapon that is, or when drawn will be, in the main hand.
	 */
	public Weapon getWeaponForPrimarySlot() {
		return getWeaponsAsDrawn().get("primary_weapon");
	}

	public Weapon getWeaponForSecondarySlot() {
		return getWeaponsAsDrawn().get("secondary_weapon");
	}

	public Weapon getMeleeWeapon() {
		Weapon right = getWeaponForPrimarySlot();
		if (right != null && right.isMeleeWeapon()) return right;
		Weapon left = getWeaponForSecondarySlot();
		if (left != null && left.isMeleeWeapon()) return left;
		return null;
	}

	public Weapon getRangedWeapon() {
		Weapon right = getWeaponForPrimarySlot();
		if (right != null && right.isRangedWeapon()) return right;
		Weapon left = getWeaponForSecondarySlot();
		if (left != null && left.isRangedWeapon()) return left;
		return null;
	}

	/**
	 * A melee weapon in each hand.
	 */
	public Boolean isDualWielding() {
		Weapon right = getWeaponForPrimarySlot();
		Weapon left = getWeaponForSecondarySlot();
		return right != null && left != null && right.isMeleeWeapon() && left.isMeleeWeapon();
	}

	/**
	 * Takes a packed weapon or piece of armor into use; whatever it displaces goes into the pack.
	 */
	public void equipInventoryItem(String inventoryId) {
		InventoryItem inventoryItem = items.get(inventoryId);
		if (inventoryItem == null) return;
		if (inventoryItem.weapon != null) {
			items.remove(inventoryId);
			equipWeapon(inventoryItem.weapon, "");
		} else if (inventoryItem.armor != null) {
			items.remove(inventoryId);
			equipArmor(inventoryItem.armor);
		} else {
			return;
		}
		inventoryChanged = true;
		calculateCarryWeight();
	}

	/**
	 * Puts a worn weapon or piece of armor, found by its UID or its slot/area, into the pack.
	 */
	public void unequipInventoryItem(String inventoryId) {
		String slot = findWeaponSlot(inventoryId);
		if (slot != null) {
			moveWeaponToInventory(slot);
			return;
		}
		String area = findArmorArea(inventoryId);
		if (area != null) {
			moveArmorToInventory(area);
		}
	}

	public void moveWeaponToInventory(String slot) {
		Weapon weapon = weapons.remove(slot);
		if (weapon == null) return;
		dressWeaponSlot(slot, false);
		InventoryItem inventoryItem = new InventoryItem(weapon);
		items.put(inventoryItem.getId(), inventoryItem);
		inventoryChanged = true;
	}

	public void moveArmorToInventory(String area) {
		Armor armor = armors.remove(area);
		if (armor == null) return;
		dressArmorArea(area);
		InventoryItem inventoryItem = new InventoryItem(armor);
		items.put(inventoryItem.getId(), inventoryItem);
		inventoryChanged = true;
	}

	/**
	 * Drops every weapon (not into the pack).
	 */
	public void clearWeapons() {
		for (String slot : new ArrayList<String>(weapons.keySet())) {
			weapons.remove(slot);
			dressWeaponSlot(slot, false);
		}
		inventoryChanged = true;
		calculateCarryWeight();
	}

	public void clearArmors() {
		for (String area : new ArrayList<String>(armors.keySet())) {
			armors.remove(area);
			dressArmorArea(area);
		}
		inventoryChanged = true;
		calculateCarryWeight();
	}

	/**
	 * The slot rules work on the hands, so weapons put away are taken in hand first and put away
	 * again after. What the new weapon displaces goes into the pack: the slot's weapon; with a
	 * two-handed weapon in the main hand, the shield and an off-hand weapon (a bow in the second
	 * slot stays); with a shield or an off-hand weapon, the other of the two and a two-handed
	 * main-hand weapon. A bow in the second slot leaves the main hand alone.
	 */
	private void equipWeapon(Weapon weapon, String slot) {
		Boolean putAway = !weaponsDrawn;
		if (putAway) moveStoredWeaponsToHands();
		if (slot == null || slot.equals("")) {
			slot = getHandSlot(weapon, weapons, true);
		}
		moveWeaponToInventory(slot);
		Weapon right = weapons.get("primary_weapon");
		Weapon left = weapons.get("secondary_weapon");
		if (slot.equals("primary_weapon")) {
			if (weapon.isTwoHanded()) {
				moveWeaponToInventory("shield");
				if (left != null && left.getWeaponSlot() != Weapon.weaponSlots.SECONDARY) {
					moveWeaponToInventory("secondary_weapon");
				}
			}
		} else if (slot.equals("secondary_weapon")) {
			moveWeaponToInventory("shield");
			if (weapon.getWeaponSlot() != Weapon.weaponSlots.SECONDARY && right != null && right.isTwoHanded()) {
				moveWeaponToInventory("primary_weapon");
			}
		} else if (slot.equals("shield")) {
			moveWeaponToInventory("secondary_weapon");
			if (right != null && right.isTwoHanded()) {
				moveWeaponToInventory("primary_weapon");
			}
		}
		weapons.put(slot, weapon);
		dressWeaponSlot(slot, true);
		if (putAway) moveHandWeaponsToStorage();
	}

	private void equipArmor(Armor armor) {
		String area = armor.armorAreaType.toString().toLowerCase();
		moveArmorToInventory(area);
		armors.put(area, armor);
		dressArmorArea(area);
	}

	/**
	 * The hand a weapon goes to: a shield to the shield hand, a bow or sling to the second slot;
	 * a main-hand weapon to the main hand when it is free or holds only a torch (or, when
	 * replacing, always), else to the second slot; a dagger or torch likewise.
	 */
	private String getHandSlot(Weapon weapon, HashMap<String, Weapon> hands, Boolean replacing) {
		Weapon right = hands.get("primary_weapon");
		switch (weapon.getWeaponSlot()) {
			case SHIELD:
				return "shield";
			case SECONDARY:
				return "secondary_weapon";
			case AVAILABLE:
				return (right == null || isTorch(right)) ? "primary_weapon" : "secondary_weapon";
			default:
				return (replacing || right == null || isTorch(right)) ? "primary_weapon" : "secondary_weapon";
		}
	}

	// where a weapon goes when put away: hip weapons on the hip (or the back when the hip is
	// taken), long ones and shields on the back; torches and grown-on weapons stay in hand (null)
	private String getStorageSlot(Weapon weapon) {
		String[] places;
		switch (weapon.getStorageArea()) {
			case HIP:
				places = STORAGE_SLOTS;
				break;
			case BACK:
				places = new String[] {"back_weapon", "back2_weapon"};
				break;
			default:
				return null;
		}
		for (String place : places) {
			if (weapons.get(place) == null) return place;
		}
		return null;
	}

	// the hands as they are, or as they will be once the weapons put away are drawn
	private HashMap<String, Weapon> getWeaponsAsDrawn() {
		HashMap<String, Weapon> hands = new HashMap<String, Weapon>();
		for (String slot : HAND_SLOTS) {
			if (weapons.get(slot) != null) hands.put(slot, weapons.get(slot));
		}
		for (String place : STORAGE_SLOTS) {
			Weapon weapon = weapons.get(place);
			if (weapon == null) continue;
			String slot = getHandSlot(weapon, hands, false);
			if (hands.get(slot) == null || isTorch(hands.get(slot))) hands.put(slot, weapon);
		}
		return hands;
	}

	// a torch goes into the pack for the weapon that was put away in its hand, and an off-hand
	// torch for a shield or a two-handed weapon
	private void moveStoredWeaponsToHands() {
		for (String place : STORAGE_SLOTS) {
			Weapon weapon = weapons.get(place);
			if (weapon == null) continue;
			String slot = getHandSlot(weapon, weapons, false);
			if (isTorch(weapons.get(slot))) moveWeaponToInventory(slot);
			if ((slot.equals("shield") || weapon.isTwoHanded()) && isTorch(weapons.get("secondary_weapon"))) {
				moveWeaponToInventory("secondary_weapon");
			}
			if (weapons.get(slot) != null) continue;
			weapons.remove(place);
			weapons.put(slot, weapon);
			moveWeaponLooks(place, slot);
		}
	}

	private void moveHandWeaponsToStorage() {
		for (String slot : HAND_SLOTS) {
			Weapon weapon = weapons.get(slot);
			if (weapon == null) continue;
			String place = getStorageSlot(weapon);
			if (place == null) continue;
			weapons.remove(slot);
			weapons.put(place, weapon);
			moveWeaponLooks(slot, place);
		}
	}

	private void moveWeaponLooks(String from, String to) {
		dressWeaponSlot(from, false);
		dressWeaponSlot(to, false);
		animations.moveSwapTexture(from, to);
		if (to.equals("shield") && animations.areSwapTexturesLoaded()) {
			animations.loadSwapTexture("shield1", mUUID.toString());
		}
	}

	/**
	 * Re-dresses the body for one weapon slot: the weapon's part from the part options (by weapon
	 * type, by shield type for shields, whose flipped twin is "shield1"), its overlay, the hands
	 * that close around it and, when the body's textures are loaded and loadTexture is set, the
	 * new part's texture. Nothing is dressed before a renderer exists.
	 */
	private void dressWeaponSlot(String slot, Boolean loadTexture) {
		SpriterRenderer spriterRenderer = animations.getSpriterRenderer();
		if (spriterRenderer == null) return;
		Body body = animations.getBody();
		Weapon weapon = weapons.get(slot);
		body.removeWeaponPart(slot);
		body.removeOverlayParts(slot);
		if (slot.equals("shield")) {
			body.removeWeaponPart("shield1");
		}
		if (weapon != null) {
			String setName = (weapon.weaponType == Weapon.weaponTypes.SHIELD) ? weapon.shieldType.toString() : weapon.weaponType.toString();
			ArrayList<Part> parts = spriterRenderer.getBodyReader().getNewPartOption(setName, weapon.libraryPartName);
			if (parts != null) {
				Palette.ColorSet colorSet = spriterRenderer.palette.new ColorSet(weapon.colorBaseSet, weapon.colorDarkSet, weapon.colorLightSet,
						weapon.colorBaseID, weapon.colorDarkID, weapon.colorLightID);
				body.addWeaponParts(parts, weapon, colorSet, slot, false);
				if (slot.equals("shield")) {
					body.addWeaponParts(spriterRenderer.getBodyReader().getNewPartOption(setName + "_FLIP", weapon.libraryPartName), weapon, colorSet, "shield1", false);
				}
				if (loadTexture && animations.areSwapTexturesLoaded()) {
					animations.loadSwapTexture(slot, mUUID.toString());
					if (slot.equals("shield")) animations.loadSwapTexture("shield1", mUUID.toString());
				}
			}
			addWeaponOverlay(slot);
			toggleWeaponOverlay(slot);
		}
		if (slot.equals("shield")) {
			stats.setHasShield(weapon != null);
		}
		// a weapon closes its hand around it; a shield, an off-hand weapon or a two-handed grip
		// closes the off hand too
		Weapon right = weapons.get("primary_weapon");
		Weapon left = weapons.get("secondary_weapon");
		Boolean rightOpen = right == null || !right.usesClosedHand();
		Boolean leftOpen = (left == null || !left.usesClosedHand()) && weapons.get("shield") == null && (right == null || !right.closeOffHand());
		animations.setFlipped(flipped, !rightOpen, !leftOpen, false, true);
	}

	/**
	 * Re-dresses the body for one armor area from the part options (by area type, with the
	 * wearer's gender in the part name); an empty area or a piece without parts leaves the area
	 * bare.
	 */
	private void dressArmorArea(String area) {
		SpriterRenderer spriterRenderer = animations.getSpriterRenderer();
		if (spriterRenderer == null) return;
		Body body = animations.getBody();
		Armor armor = armors.get(area);
		ArrayList<Part> parts = null;
		if (armor != null) {
			String partName = armor.libraryPartName.replace("{G}", "male");
			if (stats.gender.equals("Female")) {
				partName = armor.libraryPartName.replace("{G}", "female").replace(" male", " female");
			}
			parts = spriterRenderer.getBodyReader().getNewPartOption(armor.armorAreaType.toString(), partName);
		}
		if (parts == null) {
			body.removeArmorPart(area);
			return;
		}
		Palette.ColorSet colorSet = spriterRenderer.palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet,
				armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
		body.addArmorParts(parts, colorSet, area, true);
		if (animations.areSwapTexturesLoaded()) {
			for (Part part : parts) {
				animations.loadSwapTexture(part.name, mUUID.toString());
			}
		}
	}

	/**
	 * Takes the weapons put away in hand again.
	 */
	public void drawWeapons(GridSelectionStack selectionStack, Boolean showLog) {
		moveStoredWeaponsToHands();
		weaponsDrawn = true;
		wieldingTorch = usingTorch();
		setDefaultAnimationName();
		if (showLog) Log.i(TAG, stats.getCharacterName() + " draws weapons");
	}

	/**
	 * Puts drawn weapons away on the hip and back; torches stay in hand. Nothing happens when
	 * the weapons are not drawn.
	 */
	public void putAwayWeapons() {
		if (!weaponsDrawn) return;
		moveHandWeaponsToStorage();
		weaponsDrawn = false;
		wieldingTorch = usingTorch();
		setDefaultAnimationName();
	}

	/**
	 * Brings the weapons in line with weaponsDrawn (drawing what is put away when it is set).
	 */
	public void toggleMyWeapons() {
		toggleMyWeapons(weaponsDrawn);
	}

	public void toggleMyWeapons(Boolean weaponsDrawn) {
		if (weaponsDrawn) {
			drawWeapons(mySelectionStack, false);
		} else {
			putAwayWeapons();
		}
		animations.clearAllStoredAnimations();
	}

	/**
	 * Whether the full body portrait was taken with the weapons drawn.
	 */
	public Boolean getFullPortraitWeaponsDrawn() {
		return fullPortraitWeaponsDrawn;
	}

	/**
	 * Puts the overlay of the weapon in a slot (its element glow, from the library's weapon
	 * overlays) on the body.
	 */
	public void addWeaponOverlay(String slot) {
		Weapon weapon = weapons.get(slot);
		if (weapon == null) return;
		Body body = animations.getBody();
		body.removeOverlayParts(slot);
		weapon.numOverlays = 0;
		String overlayName = weapon.getOverlayName();
		if (overlayName.equals("")) return;
		WeaponOverlay overlay = library.getWeaponOverlayFromLibrary(overlayName);
		if (overlay == null) return;
		body.addOverlayParts(overlay.getOverlayParts(), weapon, slot, weapon.getOverlayYOffset(), weapon.getOverlayXOffset());
		weapon.numOverlays = overlay.getNumParts();
		weapon.overlayCycleType = overlay.cycleType;
		weapon.overlayHideWhenPutAway = overlay.hideWhenPutAway;
	}

	/**
	 * Shows the current overlay part of the weapon in a slot, or hides the overlay while the
	 * weapon is put away and its overlay hides then.
	 */
	public void toggleWeaponOverlay(String slot) {
		Weapon weapon = weapons.get(slot);
		if (weapon == null || weapon.numOverlays == 0) return;
		Boolean putAway = slot.equals("hip_weapon") || slot.equals("back_weapon") || slot.equals("back2_weapon");
		if (putAway && weapon.overlayHideWhenPutAway) {
			animations.getBody().hideOverlayParts(slot);
		} else {
			animations.getBody().toggleOverlayPartHidden(slot, weapon.overlayIndex);
		}
	}

	///////////////////////////////
	// Looks
	///////////////////////////////

	public void retrievePortrait() {
		retrievePortrait(null);
	}

	/**
	 * Renders the head portrait from the body as it is now; with a history log, the log gets its
	 * own copy as this character's icon. The framebuffer gives it upside down, hence flipped.
	 */
	public void retrievePortrait(HistoryLogObject historyLog) {
		animDuringPortraitGeneration = animations.getCurrentAnimationName();
		Pixmap pixmap = animations.retrievePortrait();
		if (pixmap == null) return;
		if (portrait != null) portrait.dispose();
		portrait = new Texture(pixmap);
		pixmap.dispose();
		portraitFlipped = true;
		portraitTR = new TextureRegion(portrait);
		if (historyLog != null) {
			historyLog.addCharacterIcon(getPlainId(), getDistinctPortrait(), isPlayerControlled());
		}
	}

	public void retrieveFullBodyPortrait() {
		Pixmap pixmap = animations.retrieveFullBodyPortrait(0f);
		if (pixmap == null) return;
		if (fullBodyPortrait != null) fullBodyPortrait.dispose();
		fullBodyPortrait = new Texture(pixmap);
		pixmap.dispose();
		fullBodyPortraitFlipped = true;
		fullPortraitWeaponsDrawn = weaponsDrawn;
	}

	public Texture getPortrait() {
		return portrait;
	}

	/**
	 * The portrait as a region (not flipped here; callers flip their copy); the unknown head
	 * while there is no portrait.
	 */
	public TextureRegion getPortraitTR() {
		if (portraitTR == null) {
			retrievePortrait();
			if (portraitTR == null) return library.getUITR("unknown_head");
		}
		return portraitTR;
	}

	public Texture getFullBodyPortrait() {
		return fullBodyPortrait;
	}

	/**
	 * A portrait texture of its own, for an owner (the history log) that disposes it.
	 */
	public Texture getDistinctPortrait() {
		Pixmap pixmap = animations.retrievePortrait();
		if (pixmap == null) return null;
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		return texture;
	}

	public Boolean isPortraitFlipped() {
		return portraitFlipped;
	}

	public Boolean isFullBodyPortraitFlipped() {
		return fullBodyPortraitFlipped;
	}

	public void clearPortraits() {
		if (portrait != null) portrait.dispose();
		if (fullBodyPortrait != null) fullBodyPortrait.dispose();
		portrait = null;
		fullBodyPortrait = null;
		portraitTR = null;
	}

	/**
	 * The current animation frame to draw; null until it is rendered.
	 */
	public TextureRegion getTextureRegion() {
		return animations.getCurrentAnimationKeyFrame();
	}

	/**
	 * Loads the body's part textures when they are not loaded, or again when forced (e.g. the
	 * image scale changed), and notes the scale they were made at.
	 */
	public void loadSwapTextures(Boolean force) {
		if (force || !animations.areSwapTexturesLoaded()) {
			animations.loadSwapTextures(false, mUUID.toString());
			animations.clearAllStoredAnimations();
			savedImageReductionScale = animations.getSpriterRenderer().getDrawer().getImageScale();
		}
	}

	/**
	 * Writes the body's part textures into the saved game's thumbnails as <id>_<part>.png, the
	 * names the drawer clears and copyCharacterFiles copies.
	 */
	public void saveTexturesForSaveGame() {
		String folder = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
		if (folder.equals("")) return;
		for (Map.Entry<String, Texture> entry : animations.getTexturesMap().entrySet()) {
			animations.getSpriterRenderer().saveTexturetoPNG(entry.getValue(),
					"data\\saved_games\\" + folder + "\\thumbnails\\" + mUUID.toString() + "_" + entry.getKey() + ".png");
		}
		savedImageReductionScale = animations.getSpriterRenderer().getDrawer().getImageScale();
	}

	public Boolean isAnimationRunning() {
		return animations.isAnimationRunning();
	}

	/**
	 * Advances the animation; the dead keep their head as it is.
	 */
	public void decrementAnimationCountdown(float delta) {
		animations.decrementAnimationCountdown(delta, stats.isDead());
	}

	public String getDefaultAnimationName() {
		return defaultAnimationName;
	}

	/**
	 * Chooses the animation the character rests in: dead, asleep, frozen, stunned, panicked,
	 * confused, exhausted, held fast or idle, in the pose of what it holds (shield, two-handed
	 * weapon or grip, crossbow, torch). CharacterAnimation falls back to the plain name, then to
	 * Idle, where the body lacks a variant.
	 */
	public void setDefaultAnimationName() {
		String name;
		if (stats.isDead()) {
			name = "Dead";
		} else if (stats.isSleeping() || aiMode == aiModes.ASLEEP) {
			name = "Sleeping";
		} else if (stats.isFrozen()) {
			name = "Frozen";
		} else if (stats.isStunned()) {
			name = "Stunned";
		} else if (stats.isPanicked()) {
			name = "Panicked";
		} else if (stats.isConfused()) {
			name = "Confused";
		} else if (stats.isExhausted()) {
			name = "Exhausted";
		} else if (stats.isImmobile()) {
			name = "Idle_Immobilized";
		} else {
			name = "Idle";
		}
		Weapon right = weapons.get("primary_weapon");
		if (!name.equals("Dead") && !name.equals("Sleeping") && right != null) {
			if (right.usesTwoHandedGrip()) {
				name += "_2H_Grip";
			} else if (right.usesTwoHandedIdleAnimation()) {
				name += "_2H";
			} else if (right.usesCBIdleAnimation()) {
				name += "_CB";
			}
		}
		if (name.equals("Idle")) {
			if (weapons.get("shield") != null) {
				name = "Idle_with_Shield";
			} else if (hasTorchPrimary()) {
				name = "Idle_torch";
			} else if (hasTorchSecondary()) {
				name = "Idle_torch_secondary";
			}
		}
		animations.setDefaultAnimationName(name, false);
		defaultAnimationName = animations.getDefaultAnimationName();
	}

	/**
	 * The marker of the character's most pressing state (for the portrait, else the small icon
	 * over its bar); null when nothing ails it.
	 */
	public TextureRegion getStatusEffectIcon(Boolean forPortrait) {
		String name;
		if (stats.isSleeping() || aiMode == aiModes.ASLEEP) {
			name = forPortrait ? "marker_asleep" : "sleep_icon";
		} else if (stats.isFrozen()) {
			name = forPortrait ? "marker_frozen" : "frozen_icon";
		} else if (stats.isParalyzed()) {
			name = forPortrait ? "marker_paralyzed" : "paralyzed_icon";
		} else if (stats.isExhausted()) {
			name = forPortrait ? "marker_exhausted" : "exhausted_icon";
		} else if (stats.isImmobile()) {
			name = forPortrait ? "marker_immobile" : "immobile_icon";
		} else if (stats.isStunned()) {
			name = forPortrait ? "marker_stun" : "stun_icon";
		} else if (stats.isDown()) {
			name = forPortrait ? "marker_down" : "down_icon";
		} else if (stats.isConfused()) {
			name = forPortrait ? "marker_confused" : "confuse_icon";
		} else if (stats.isPanicked()) {
			name = forPortrait ? "marker_panicked" : "panic_icon";
		} else if (stats.isBlind()) {
			name = forPortrait ? "marker_blind" : "blind_icon";
		} else if (stats.isSlowed()) {
			name = forPortrait ? "marker_slow" : "slow_icon";
		} else if (stats.isWeak()) {
			name = forPortrait ? "marker_weak" : "weak_icon";
		} else if (stats.isBleeding()) {
			name = forPortrait ? "marker_bleed" : "bleed_icon";
		} else if (stats.isPoisoned()) {
			name = forPortrait ? "marker_poison" : "poison_icon";
		} else if (stats.isCharmed()) {
			name = forPortrait ? "marker_charmed" : "charm_icon";
		} else if (stats.isInvulnerable()) {
			name = forPortrait ? "marker_protection" : "protection_icon";
		} else {
			return null;
		}
		return library.getUITR(name);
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

	/**
	 * Writes the character as one flat record in a fixed order, which read() follows: identity,
	 * stats, body and animation, position and looks, belongings, combat and mind. Textures, the
	 * font, the selection stack, notifications and links to other characters (but the target's
	 * id) are not written; the load paths rebuild them.
	 */
	@Override
	public void write(Kryo kryo, Output output) {
		GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
		try {
			gameLoader.kWriteUUID(output, mUUID);
			gameLoader.kWriteInt(output, animationNumber);
			gameLoader.kWriteInt(output, characterHeight);
			gameLoader.kWriteBoolean(output, friendly);
			gameLoader.kWriteBoolean(output, mainPlayer);
			gameLoader.kWriteBoolean(output, playerControlled);
			gameLoader.kWriteBoolean(output, automated);
			gameLoader.kWriteBoolean(output, onExpedition);
			gameLoader.kWriteString(output, monsterLibraryId);
			gameLoader.kWriteString(output, groupId);
			gameLoader.kWriteBoolean(output, recruitable);
			gameLoader.kWriteBoolean(output, flagForRemoval);
			gameLoader.kWriteString(output, characterAnimationType == null ? "" : characterAnimationType.toString());

			kryo.writeObjectOrNull(output, stats, CharacterStats.class);
			kryo.writeObjectOrNull(output, animations, CharacterAnimation.class);

			gameLoader.kWriteFloat(output, gridX);
			gameLoader.kWriteFloat(output, gridY);
			gameLoader.kWriteFloat(output, originX);
			gameLoader.kWriteFloat(output, originY);
			gameLoader.kWriteBoolean(output, anchorPoint != null);
			if (anchorPoint != null) {
				gameLoader.kWriteFloat(output, anchorPoint.x);
				gameLoader.kWriteFloat(output, anchorPoint.y);
			}
			gameLoader.kWriteInt(output, lastRoomNumber);
			gameLoader.kWriteBoolean(output, flipped);
			gameLoader.kWriteInt(output, formationOrder);
			gameLoader.kWriteBoolean(output, isFormationLeader);
			gameLoader.kWriteBoolean(output, isSelected);
			gameLoader.kWriteInt(output, campPosition);
			gameLoader.kWriteBoolean(output, onCampWatch);
			gameLoader.kWriteFloat(output, animationXOffset);
			gameLoader.kWriteFloat(output, animationYOffset);
			gameLoader.kWriteFloat(output, fxXOffset);
			gameLoader.kWriteFloat(output, fxYOffset);
			gameLoader.kWriteFloat(output, statusBarYOffset);
			gameLoader.kWriteInt(output, headProportion);
			gameLoader.kWriteInt(output, torsoProportion);
			gameLoader.kWriteInt(output, legsProportion);
			gameLoader.kWriteInt(output, armsProportion);
			gameLoader.kWriteInt(output, feetProportion);
			gameLoader.kWriteInt(output, bodyProportion);
			gameLoader.kWriteFloat(output, opacity);
			gameLoader.kWriteFloat(output, lightingValue);
			gameLoader.kWriteFloat(output, spotLightLevel);
			gameLoader.kWriteBoolean(output, shortSize);
			gameLoader.kWriteBoolean(output, shortStature);
			gameLoader.kWriteBoolean(output, winged);
			gameLoader.kWriteBoolean(output, wingedFlying);
			gameLoader.kWriteBoolean(output, downWhenStunned);
			gameLoader.kWriteBoolean(output, inWater);
			gameLoader.kWriteBoolean(output, inMediumWater);
			gameLoader.kWriteBoolean(output, inDeepWater);
			gameLoader.kWriteBoolean(output, hideMovementOrder);
			gameLoader.kWriteFloat(output, savedImageReductionScale);
			gameLoader.kWriteString(output, defaultAnimationName);
			gameLoader.kWriteFloat(output, voicePitchMod);

			// belongings: each map as a count and its entries
			gameLoader.kWriteInt(output, items.size());
			for (InventoryItem inventoryItem : items.values()) {
				kryo.writeObjectOrNull(output, inventoryItem, InventoryItem.class);
			}
			gameLoader.kWriteInt(output, weapons.size());
			for (Map.Entry<String, Weapon> entry : weapons.entrySet()) {
				gameLoader.kWriteString(output, entry.getKey());
				kryo.writeObjectOrNull(output, entry.getValue(), Weapon.class);
			}
			gameLoader.kWriteInt(output, armors.size());
			for (Map.Entry<String, Armor> entry : armors.entrySet()) {
				gameLoader.kWriteString(output, entry.getKey());
				kryo.writeObjectOrNull(output, entry.getValue(), Armor.class);
			}
			gameLoader.kWriteBoolean(output, inventoryChanged);
			gameLoader.kWriteBoolean(output, weaponsDrawn);
			gameLoader.kWriteBoolean(output, usingTorchNonCombat);
			gameLoader.kWriteBoolean(output, wieldingTorch);

			gameLoader.kWriteBoolean(output, inCombat);
			gameLoader.kWriteString(output, rememberedAbility);
			gameLoader.kWriteString(output, defaultMode == null ? "" : defaultMode.toString());
			gameLoader.kWriteString(output, mode == null ? "" : mode.toString());
			gameLoader.kWriteBoolean(output, doneWithTurn);
			gameLoader.kWriteString(output, target != null ? target.getId().toString() : mTargetUUID);
			gameLoader.kWriteInt(output, turnsSinceAttacked);
			gameLoader.kWriteBoolean(output, handledDeath);
			gameLoader.kWriteInt(output, rememberedInvisibleStatus);
			gameLoader.kWriteInt(output, rememberedInvulnerableStatus);
			gameLoader.kWriteBoolean(output, flankImmunity);
			gameLoader.kWriteInt(output, targetedAOE);

			gameLoader.kWriteString(output, aiMode == null ? "" : aiMode.toString());
			gameLoader.kWriteFloat(output, aiAttackNearest);
			gameLoader.kWriteFloat(output, aiAttackRandom);
			gameLoader.kWriteFloat(output, aiAttackStrongest);
			gameLoader.kWriteFloat(output, aiAttackWeakest);
			gameLoader.kWriteFloat(output, aiAttackSpecial);
			gameLoader.kWriteFloat(output, aiHoldDefend);
			gameLoader.kWriteFloat(output, aiDefendAlly);
			gameLoader.kWriteFloat(output, aiSupportOthers);
			gameLoader.kWriteFloat(output, aiShiftOften);
			gameLoader.kWriteFloat(output, aiRunAway);
			gameLoader.kWriteString(output, aiSpecialGroup);
			gameLoader.kWriteInt(output, timerDecisionCycle);
			gameLoader.kWriteInt(output, movementCycle);
			gameLoader.kWriteFloat(output, sleepDelay);
			gameLoader.kWriteInt(output, turnsSinceSawEnemy);
			gameLoader.kWriteString(output, preCombatLogEntry);
			gameLoader.kWriteString(output, postCombatLogEntry);
		} catch (Exception e) {
			Log.i(TAG, "Error: " + e);
			ScreenManager.getInstance().getLibrary().exportErrorLog(e);
		}
	}

	/**
	 * Reads what write() wrote, in the same order, then reattaches the library and the renderer
	 * and gives the stats their character id back (CharacterStats does not save it).
	 */
	@Override
	public void read(Kryo kryo, Input input) {
		GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
		String where = "";
		try {
			where = "identity";
			mUUID = gameLoader.kReadUUID(input);
			animationNumber = gameLoader.kReadInt(input);
			characterHeight = gameLoader.kReadInt(input);
			friendly = gameLoader.kReadBoolean(input);
			mainPlayer = gameLoader.kReadBoolean(input);
			playerControlled = gameLoader.kReadBoolean(input);
			automated = gameLoader.kReadBoolean(input);
			onExpedition = gameLoader.kReadBoolean(input);
			monsterLibraryId = gameLoader.kReadString(input);
			groupId = gameLoader.kReadString(input);
			recruitable = gameLoader.kReadBoolean(input);
			flagForRemoval = gameLoader.kReadBoolean(input);
			String animationType = gameLoader.kReadString(input);
			characterAnimationType = animationType.equals("") ? null : characterAnimationTypes.valueOf(animationType);

			where = "stats and animations";
			stats = kryo.readObjectOrNull(input, CharacterStats.class);
			animations = kryo.readObjectOrNull(input, CharacterAnimation.class);

			where = "position and looks";
			gridX = gameLoader.kReadFloat(input);
			gridY = gameLoader.kReadFloat(input);
			originX = gameLoader.kReadFloat(input);
			originY = gameLoader.kReadFloat(input);
			if (gameLoader.kReadBoolean(input)) {
				float anchorX = gameLoader.kReadFloat(input);
				float anchorY = gameLoader.kReadFloat(input);
				anchorPoint = new Vector2(anchorX, anchorY);
			}
			lastRoomNumber = gameLoader.kReadInt(input);
			flipped = gameLoader.kReadBoolean(input);
			formationOrder = gameLoader.kReadInt(input);
			isFormationLeader = gameLoader.kReadBoolean(input);
			isSelected = gameLoader.kReadBoolean(input);
			campPosition = gameLoader.kReadInt(input);
			onCampWatch = gameLoader.kReadBoolean(input);
			animationXOffset = gameLoader.kReadFloat(input);
			animationYOffset = gameLoader.kReadFloat(input);
			fxXOffset = gameLoader.kReadFloat(input);
			fxYOffset = gameLoader.kReadFloat(input);
			statusBarYOffset = gameLoader.kReadFloat(input);
			headProportion = gameLoader.kReadInt(input);
			torsoProportion = gameLoader.kReadInt(input);
			legsProportion = gameLoader.kReadInt(input);
			armsProportion = gameLoader.kReadInt(input);
			feetProportion = gameLoader.kReadInt(input);
			bodyProportion = gameLoader.kReadInt(input);
			opacity = gameLoader.kReadFloat(input);
			lightingValue = gameLoader.kReadFloat(input);
			spotLightLevel = gameLoader.kReadFloat(input);
			shortSize = gameLoader.kReadBoolean(input);
			shortStature = gameLoader.kReadBoolean(input);
			winged = gameLoader.kReadBoolean(input);
			wingedFlying = gameLoader.kReadBoolean(input);
			downWhenStunned = gameLoader.kReadBoolean(input);
			inWater = gameLoader.kReadBoolean(input);
			inMediumWater = gameLoader.kReadBoolean(input);
			inDeepWater = gameLoader.kReadBoolean(input);
			hideMovementOrder = gameLoader.kReadBoolean(input);
			savedImageReductionScale = gameLoader.kReadFloat(input);
			defaultAnimationName = gameLoader.kReadString(input);
			voicePitchMod = gameLoader.kReadFloat(input);

			where = "belongings";
			items.clear();
			int numItems = gameLoader.kReadInt(input);
			for (int i = 0; i < numItems; i++) {
				InventoryItem inventoryItem = kryo.readObjectOrNull(input, InventoryItem.class);
				items.put(inventoryItem.getId(), inventoryItem);
			}
			weapons.clear();
			int numWeapons = gameLoader.kReadInt(input);
			for (int i = 0; i < numWeapons; i++) {
				String slot = gameLoader.kReadString(input);
				weapons.put(slot, kryo.readObjectOrNull(input, Weapon.class));
			}
			armors.clear();
			int numArmors = gameLoader.kReadInt(input);
			for (int i = 0; i < numArmors; i++) {
				String area = gameLoader.kReadString(input);
				armors.put(area, kryo.readObjectOrNull(input, Armor.class));
			}
			inventoryChanged = gameLoader.kReadBoolean(input);
			weaponsDrawn = gameLoader.kReadBoolean(input);
			usingTorchNonCombat = gameLoader.kReadBoolean(input);
			wieldingTorch = gameLoader.kReadBoolean(input);

			where = "combat";
			inCombat = gameLoader.kReadBoolean(input);
			rememberedAbility = gameLoader.kReadString(input);
			String modeName = gameLoader.kReadString(input);
			defaultMode = modeName.equals("") ? null : tapSelectionModes.valueOf(modeName);
			modeName = gameLoader.kReadString(input);
			mode = modeName.equals("") ? null : tapSelectionModes.valueOf(modeName);
			doneWithTurn = gameLoader.kReadBoolean(input);
			mTargetUUID = gameLoader.kReadString(input);
			turnsSinceAttacked = gameLoader.kReadInt(input);
			handledDeath = gameLoader.kReadBoolean(input);
			rememberedInvisibleStatus = gameLoader.kReadInt(input);
			rememberedInvulnerableStatus = gameLoader.kReadInt(input);
			flankImmunity = gameLoader.kReadBoolean(input);
			targetedAOE = gameLoader.kReadInt(input);

			where = "mind";
			String aiModeName = gameLoader.kReadString(input);
			aiMode = aiModeName.equals("") ? null : aiModes.valueOf(aiModeName);
			aiAttackNearest = gameLoader.kReadFloat(input);
			aiAttackRandom = gameLoader.kReadFloat(input);
			aiAttackStrongest = gameLoader.kReadFloat(input);
			aiAttackWeakest = gameLoader.kReadFloat(input);
			aiAttackSpecial = gameLoader.kReadFloat(input);
			aiHoldDefend = gameLoader.kReadFloat(input);
			aiDefendAlly = gameLoader.kReadFloat(input);
			aiSupportOthers = gameLoader.kReadFloat(input);
			aiShiftOften = gameLoader.kReadFloat(input);
			aiRunAway = gameLoader.kReadFloat(input);
			aiSpecialGroup = gameLoader.kReadString(input);
			timerDecisionCycle = gameLoader.kReadInt(input);
			movementCycle = gameLoader.kReadInt(input);
			sleepDelay = gameLoader.kReadFloat(input);
			turnsSinceSawEnemy = gameLoader.kReadInt(input);
			preCombatLogEntry = gameLoader.kReadString(input);
			postCombatLogEntry = gameLoader.kReadString(input);

			where = "relinking";
			library = ScreenManager.getInstance().getLibrary();
			sourceSpriter = ScreenManager.getInstance().getSpriterRenderer();
			stats.setCharacterName(stats.getCharacterName(), mUUID.toString());
		} catch (Exception e) {
			Log.i(TAG, "Error reading character (" + where + "): " + e);
			ScreenManager.getInstance().getLibrary().exportErrorLog(e);
		}
	}
}
