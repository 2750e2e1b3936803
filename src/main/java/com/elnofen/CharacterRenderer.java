/*
 * Models one character on the map, party member or monster, and drives it frame by frame for
 * CombatActivity and the screens. Its fields hold identity, grid position, belongings, combat
 * state and AI weights; a combat turn runs startTurn, then takeAction each frame, which hands the
 * player's characters to playerTakeAction and all others to aiTakeAction, through setMode states
 * and setMoveTo/move walking, until endTurn. Belongings live in three maps, the pack, weapon slots
 * and armour areas, and every change re-dresses the Spriter body. Blows pass through
 * mitigateDamage and then resolveAttack with its element and ailment helpers. write and read must
 * keep one field order.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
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
		/**
		 * Read by evaluateAIStatus, chooseFoe and the non-combat walkers; saved by its constant
		 * name, so renaming a constant makes read fail on saves that hold the old name.
		 */
		ASLEEP, LISTENING, INVESTIGATE, STATIC, ATTACK_NEAREST, ATTACK_RANDOM, ATTACK_STRONGEST, SUPPORT_OTHERS,
		KEEP_AWAY_TO_REGEN, RETURN_HOME, EQUIP_WEAPON, RETRIEVE_WEAPON, ATTACHED_TO_TARGET
	}

	/**
	 * The per-frame state of the character. setMode switches between these with entry effects
	 * (input, grid wipe, animation), while setMoveTo and stopMoving set the moving and pushed
	 * modes directly. Saved by name like aiModes.
	 */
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

	/**
	 * Set by CombatActivity's roll and read by resolveAttack, setWasAttacked and
	 * getDefenseAnimation. NOTHING with no damage, no health loss and no ability makes
	 * resolveAttack return without effect.
	 */
	public enum meleeResults {
		NOTHING, HIT, CRITICAL, MISS
	}

	/**
	 * Held while an arrow key is down outside combat; playerTakeAction turns it into one step each
	 * frame the character is idle, NORTH being y + 1 and EAST x + 1.
	 */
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
	/**
	 * Kept in step with stats.mainPlayer by setAsMainPlayer; nothing in this class sets either
	 * back to false.
	 */
	private Boolean mainPlayer = false;
	/**
	 * Decides both the side the character is on (isOnPartySide combines it with charm) and,
	 * through controllable, whether the player may steer it.
	 */
	private Boolean playerControlled = false;
	private Boolean automated = false;
	private Boolean onExpedition = false;
	public String monsterLibraryId = "";
	public String groupId = "";
	public Boolean recruitable = false;
	public Boolean flagForRemoval = false;

	/**
	 * Numbers and statuses. The constructor makes a fresh MONSTER-class set with an empty name,
	 * keyed by this character's id; read replaces the whole object with the saved one.
	 */
	public CharacterStats stats;
	public CharacterAnimation animations;
	public characterAnimationTypes characterAnimationType;

	///////////////////////////////
	///// POSITION AND LOOKS /////
	/////////////////////////////
	private float gridX, gridY;
	/**
	 * Where the constructor first put the character; setGridToOrigin moves it back there. Saved,
	 * so the origin survives a load.
	 */
	private float originX, originY;
	/**
	 * A monster's lair. Non-combat wandering stays within WANDER_RANGE of it and RETURN_HOME walks
	 * back to it; null means the character has no home and all the home checks are skipped.
	 */
	private Vector2 anchorPoint;
	private int lastRoomNumber = -2;
	/**
	 * true faces left; the walking code turns the character left for W and S steps and right for N
	 * and E.
	 */
	private Boolean flipped = false;
	/**
	 * In a line formation each member follows the living member with the nearest lower order, so
	 * the lowest order walks right behind the leader.
	 */
	public int formationOrder;
	public Boolean isFormationLeader = false;
	public Boolean isSelected = false;
	public int campPosition;
	public Boolean onCampWatch = false;
	/**
	 * Copied from the monster's library entry by updateMonsterSettings; characters that never pass
	 * through it keep 0.
	 */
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
	/**
	 * Set only by handleWater from the cell under the character. Medium and deep imply inWater,
	 * and all three stay false for fliers, levitators and water walkers; move reads them to charge
	 * a step out of water double.
	 */
	public Boolean inWater = false;
	public Boolean inMediumWater = false;
	public Boolean inDeepWater = false;
	public Boolean hideMovementOrder = false;
	/**
	 * The drawer's image scale when the part textures were last made (loadSwapTextures) or written
	 * to the save (saveTexturesForSaveGame). Saved with the character.
	 */
	public float savedImageReductionScale;
	public String animDuringPortraitGeneration = "";
	/**
	 * Owned here: the old texture is disposed when a new one replaces it and in clearPortraits.
	 * portraitTR wraps the same texture, so it is dropped whenever the texture goes.
	 */
	private Texture portrait;
	private Texture fullBodyPortrait;
	private Boolean portraitFlipped = false;
	private Boolean fullBodyPortraitFlipped = false;
	private TextureRegion portraitTR;
	private Boolean fullPortraitWeaponsDrawn = false;
	/**
	 * A copy of what CharacterAnimation settled on, which can differ from the name asked for when
	 * the body lacks that variant; saved with the character.
	 */
	private String defaultAnimationName = "Idle";
	/**
	 * Floating messages over the character, each made with the font, height and facing current
	 * when it was added.
	 */
	private Array<Notification> notifications = new Array<Notification>();
	public float voicePitchMod = 1f;

	///////////////////////////////
	///// BELONGINGS /////////////
	/////////////////////////////
	private static final String[] HAND_SLOTS = {"primary_weapon", "secondary_weapon", "shield"};
	/**
	 * Hip first, so a hip weapon tries the hip before either back place, and getWeaponsAsDrawn and
	 * moveStoredWeaponsToHands draw the hip weapon into a hand before the back ones.
	 */
	private static final String[] STORAGE_SLOTS = {"hip_weapon", "back_weapon", "back2_weapon"};
	/**
	 * The pack only; worn weapons and armour live bare in the two maps below and are wrapped in
	 * InventoryItems only when listed.
	 */
	private HashMap<String, InventoryItem> items = new HashMap<String, InventoryItem>();
	/**
	 * The methods here take a weapon out of one map before putting it in another, so a weapon sits
	 * in exactly one of the pack, a hand or a put-away place.
	 */
	private HashMap<String, Weapon> weapons = new HashMap<String, Weapon>();
	private HashMap<String, Armor> armors = new HashMap<String, Armor>();
	/**
	 * Raised by every change to the three maps; nothing in this class lowers it, so whoever reads
	 * it is the one to clear it.
	 */
	public Boolean inventoryChanged = false;
	/**
	 * Whether hand weapons are in hand (true) or on hip and back; monsters start with true.
	 * equipWeapon reads it to put a newly taken weapon away again when the rest are put away.
	 */
	public Boolean weaponsDrawn = false;
	public Boolean usingTorchNonCombat = false;
	public Boolean wieldingTorch = false;

	///////////////////////////////
	///// COMBAT /////////////////
	/////////////////////////////
	public Boolean inCombat = false;
	/**
	 * The ability being aimed or cast. beginAttack clears it, and the SPELL modes fall back to
	 * choosing a move when it is null.
	 */
	public Ability activeAbility;
	public String rememberedAbility = "";
	public tapSelectionModes defaultMode;
	/**
	 * read may restore null from an empty saved name; takeAction and takeNonCombatAction turn that
	 * back into NOTHING before using it.
	 */
	private tapSelectionModes mode = tapSelectionModes.NOTHING;
	/**
	 * Raised by endTurn, and by dying during the character's own turn; startTurn and
	 * setNotDoneWithTurn lower it.
	 */
	private Boolean doneWithTurn = false;
	public Boolean alreadyDidActionDone = false;
	public Boolean alreadyResolvedAttack = false;
	public Boolean autoAbilityGoing = false;
	/**
	 * Frames spent waiting in the current mode; set to 0 by startTurn, every setMode and
	 * setMoveTo. The limit defaults to MAX_LOOP_PASSES, 600.
	 */
	public int numLoopPasses;
	public int maxLoopPasses = MAX_LOOP_PASSES;
	/**
	 * Once true, setDefend leaves the portrait tag off its log line; nothing in this class resets
	 * it.
	 */
	public Boolean didLogPic = false;
	public Boolean handledDeath = false;
	/**
	 * Cleared at every turn start by resetTempStatsForTurn.
	 */
	public String oncePerTurnTracker = "";
	public int targetedAOE = 1;
	/**
	 * Copied in beginAbility from the stats when the ability makes the caster invisible or keeps
	 * it hidden, and saved.
	 */
	public int rememberedInvisibleStatus;
	public int rememberedInvulnerableStatus;
	public Boolean flankImmunity = false;

	/**
	 * Live links to other characters. Only the target outlives a save, as mTargetUUID;
	 * relinkTargets looks it up again after loading, and resetTempStatsForExpedition drops the
	 * four main links.
	 */
	private CharacterRenderer target;
	private CharacterRenderer lastTarget;
	private CharacterRenderer attacker;
	private CharacterRenderer lastAttackedBy;
	private CharacterRenderer attachedCharacter;
	private CharacterRenderer characterAttachedTo;
	private CharacterRenderer characterSwallowed;
	public CharacterRenderer swallowedBy;
	/**
	 * Empty when there is no target; kept in step with target by setTarget and die, and the only
	 * form of the target that read restores.
	 */
	public String mTargetUUID = "";
	/**
	 * The square aimed at; preAttackX/Y is where the character stood. beginAttack and beginAbility
	 * set all four together.
	 */
	private int attackX, attackY;
	private int preAttackX, preAttackY;
	public Boolean lastAttackWasMelee = false;
	/**
	 * The outcome of the current blow on this character as defender; resolveAttack, setWasAttacked
	 * and getDefenseAnimation read it, and activateEffect sets it to HIT.
	 */
	public meleeResults meleeResult = meleeResults.NOTHING;
	public meleeResults lastMeleeResult = meleeResults.NOTHING;
	/**
	 * Results handed between the effect and attack code. defenderGotHit is cleared at the start of
	 * every resolveAttack that reaches its checks; defenderAffliction is set true by
	 * activateEffect and by each element or ailment that lands.
	 */
	public Boolean defenderGotHit = false;
	public Boolean defenderAffliction = false;
	public Boolean defenderAllResisted = false;
	public Boolean defenderRangedAttack = false;
	public Boolean defenderSecondaryShock = false;
	public float defenderDamage;
	public float defenderRawDamage;
	public float defenderReduceStamina;
	/**
	 * Raised by applyElements whenever that element does damage.
	 */
	public Boolean wasDamagedByFire = false;
	public Boolean wasDamagedByIce = false;
	public Boolean wasDamagedByShock = false;
	/**
	 * Set to 0 by putCharacterInCombat and by every attack on the character, raised by one in each
	 * endTurn: attacked, then two own turns ended, it reads 2.
	 */
	public int turnsSinceAttacked;
	/**
	 * The live effects list, replaced by whatever non-null list a frame method receives; it may be
	 * null before the first such call, and every use here checks for that.
	 */
	private ActiveEffectsList activeFX;

	///////////////////////////////
	///// MOVING AND INPUT ///////
	/////////////////////////////
	public GridSelectionStack mySelectionStack;
	/**
	 * The steps still to walk, one letter a square. The first letter is removed as its step
	 * begins, so during a step the pattern no longer contains that step; isMoving counts either a
	 * step under way or letters left.
	 */
	private String movementPattern = "";
	public Boolean moved = false;
	public Boolean startedMoving = false;
	public Boolean inNewSquare = false;
	/**
	 * 0 at the start of each step and the step's noise from getStepNoise once it arrives.
	 */
	public float noiseLevelMade;
	public Boolean defaultButtonsToMove = false;
	private autoMoveDirections autoMoveDirection = autoMoveDirections.NONE;
	/**
	 * A click waiting for the character's next frame; handledClick is raised as soon as it is
	 * acted on, so a click acts once.
	 */
	private Vector2 gridClicked;
	private Vector2 spotWhenGridClicked;
	private Boolean gridClickedDoubleTap = false;
	private Boolean handledClick = false;
	private Boolean acceptingInput = false;

	///////////////////////////////
	///// MONSTERS' MINDS ////////
	/////////////////////////////
	private aiModes aiMode;
	/**
	 * Fractions used as probabilities: chooseFoe rolls once against the attack weights, the
	 * non-combat wanderer against aiShiftOften, and evaluateAIStatus only asks whether aiRunAway
	 * is above 0.
	 */
	public float aiAttackNearest, aiAttackRandom, aiAttackStrongest, aiAttackWeakest, aiAttackSpecial;
	public float aiHoldDefend, aiDefendAlly, aiSupportOthers, aiShiftOften, aiRunAway;
	public String aiSpecialGroup = "";
	public int timerDecisionCycle = -1;
	public int movementCycle = -1;
	/**
	 * Set to SLEEP_DELAY (1) on waking; a monster whose own way is sleep may fall asleep again
	 * only once this is 0 or less.
	 */
	public float sleepDelay;
	public int turnsSinceSawEnemy;
	public String preCombatLogEntry = "";
	public String postCombatLogEntry = "";

	///////////////////////////////
	///// TURN, STEP AND MIND UNDER WAY (not saved)
	/////////////////////////////
	// how many times the combat loop waits for an animation of this character before going on
	private static final int MAX_LOOP_PASSES = 600;
	// the share of a hurt that also lowers the health limit (CharacterStats.reduceHealth lets
	// no hurt through without one); the base share of a blow in CombatActivity.startAttack
	private static final float RAW_SHARE = 0.2f;
	// squares a step covers per animation frame of the game speed (8 frames a square)
	private static final float STEP_RATE = 0.125f;
	// how far a monster strays from its lair outside combat
	private static final int WANDER_RANGE = 4;
	// how long a woken monster stays awake before it may sleep again in its lair
	private static final float SLEEP_DELAY = 1f;
	// the body's areas a blow can land on, and their sizes
	private static final Armor.armorAreaTypes[] BODY_AREAS = {Armor.armorAreaTypes.TORSO, Armor.armorAreaTypes.PANTS,
			Armor.armorAreaTypes.HEAD, Armor.armorAreaTypes.BOOTS, Armor.armorAreaTypes.GLOVES};
	/**
	 * Parallel to BODY_AREAS. The sizes add up to 12, so a random blow lands on the torso 5 times
	 * in 12 and on the hands once in 12.
	 */
	private static final float[] BODY_AREA_SIZES = {5f, 3f, 1.5f, 1.5f, 1f};
	/**
	 * Time left before the character acts again, in the units of the delta given to
	 * reducePauseTime; the frame methods return at once while it is above 0.
	 */
	private float pauseTime;
	/**
	 * Multiplies a step's progress; at the default 25 with STEP_RATE 0.125 a walk advances 3.125
	 * squares per unit of delta, about 0.32 of delta a square.
	 */
	private float gameSpeed = 25f;
	/**
	 * The animation clock when the current mode began; setDefend reuses it for both of its mode
	 * changes.
	 */
	private float modeTime;
	/**
	 * True from startTurn until endTurn or death; takeAction makes decisions only while it is set.
	 */
	private Boolean turnStarted = false;
	/**
	 * Lets the AI walk at most once a turn; cleared by resetTempStatsForTurn.
	 */
	private Boolean movedThisTurn = false;
	/**
	 * Whether the current mode's range has been drawn. Cleared whenever the grid is wiped, so the
	 * next frame draws it again.
	 */
	private Boolean selectionShown = false;
	/**
	 * The cell picked by a first click, waiting for a second click on the same cell to confirm; -1
	 * when nothing is picked.
	 */
	private int pendingClickX = -1;
	private int pendingClickY = -1;
	/**
	 * Makes stopMoving switch to CAMPING when the walk ends, so the party camps on arrival at the
	 * chosen site.
	 */
	private Boolean campAfterMove = false;
	// the square a walk out of combat is headed for, walked leg by leg (-1 when none)
	private int walkGoalX = -1;
	private int walkGoalY = -1;
	/**
	 * The mode to return to after a charge, jump or push. It is not overwritten while a moving
	 * mode is current, so a push that interrupts a walk returns to the mode the character had
	 * before the walk.
	 */
	private tapSelectionModes modeBeforeMove;
	/**
	 * True while a step is between squares; moveFromX/Y and nextMoveX/Y hold its two ends and
	 * moveProgress runs from 0 to 1.
	 */
	private Boolean stepping = false;
	private float moveFromX, moveFromY;
	private int nextMoveX = -1;
	private int nextMoveY = -1;
	private float moveProgress;
	/**
	 * 1 is a walk; stopMoving puts it back to 1.
	 */
	private float moveSpeed = 1f;
	/**
	 * A pushed move is not steered: it spends no move points or stamina, plays no walk sound and
	 * leaves the facing alone.
	 */
	private Boolean movePushed = false;
	private String currentMoveDirection = "";
	/**
	 * A timed slide set by setMoveForAction and advanced by advanceActionMove; actionMoveTime 0
	 * means none is running.
	 */
	private float actionMoveFromX, actionMoveFromY;
	private int actionMoveToX, actionMoveToY;
	private float actionMoveTime, actionMoveElapsed;
	/**
	 * The character's own way, restored by resetAIMode. ASLEEP here marks a lair sleeper, which
	 * resetTempStatsForTimedPeriod may send back to sleep.
	 */
	private aiModes originalAIMode;
	/**
	 * The square of a noise being looked into; -1 when there is none.
	 */
	private int investigateX = -1;
	private int investigateY = -1;

	/**
	 * For Kryo, which fills the character in read().
	 */
	public CharacterRenderer() {
	}

	/**
	 * The arguments are kept as given; x and y are the grid position (and the origin that
	 * setGridToOrigin returns to), and characterHeight is the unit height in pixels that the status
	 * bars are drawn above (CharacterList passes it as "id": 256 for the party, two tiles for a
	 * monster). The flag CharacterList calls "friendly" marks the party's characters, steered by
	 * the player; the others are monsters, which hold their weapons drawn from the start. It is
	 * not isFriendly(), which marks friendly monsters that are not the party's (CharacterList
	 * leaves them out of the core expedition players).
	 */
	public CharacterRenderer(SpriterRenderer sourceSpriter, int animationNumber, float x, float y, int characterHeight, Boolean friendly, BitmapFont font) {
		this.sourceSpriter = sourceSpriter;
		this.animationNumber = animationNumber;
		this.gridX = x;
		this.gridY = y;
		this.originX = x;
		this.originY = y;
		this.characterHeight = characterHeight;
		this.font = font;
		this.playerControlled = friendly;
		this.weaponsDrawn = !friendly;
		this.library = ScreenManager.getInstance().getLibrary();

		// A fresh random id for each new character; read replaces it with the saved one, so a
		// character keeps its id from save to save and the id-based file names and links stay
		// valid.
		mUUID = UUID.randomUUID();
		// The stats start as a MONSTER class with an empty name, keyed by the same id string.
		stats = new CharacterStats("", mUUID.toString(), CharacterStats.classTypes.MONSTER);
		animations = new CharacterAnimation();
		animations.addAnimationLoops();
		characterAnimationType = characterAnimationTypes.SPRITER;
	}

	///////////////////////////////
	// Identity
	///////////////////////////////

	public UUID getId() {
		return mUUID;
	}

	/**
	 * The id's 36-character text without its four dashes, 32 hex digits; the form used inside
	 * [id:...] log tags and as the history log's icon key.
	 */
	public String getPlainId() {
		return mUUID.toString().replace("-", "");
	}

	/**
	 * The stats store the id alongside the name, so the id is always passed with it.
	 */
	public void setCharacterName(String characterName) {
		stats.setCharacterName(characterName, mUUID.toString());
	}

	public Boolean isFriendly() {
		return friendly;
	}

	public Boolean isMainPlayer() {
		return mainPlayer;
	}

	/**
	 * Raises both flags together, so the character and its stats agree.
	 */
	public void setAsMainPlayer() {
		mainPlayer = true;
		stats.mainPlayer = true;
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

	/**
	 * Frees the textures this class owns, then the animation's resources; a character should not
	 * be drawn after this.
	 */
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

	/**
	 * gridX and gridY are floats so a character can sit between squares during a step. Everything
	 * that looks up a cell truncates them with (int), so mid-step the lower coordinate is read:
	 * 3.5, between squares 3 and 4, reads 3 whichever way the character goes.
	 */
	public void setGridX(float gridX) {
		this.gridX = gridX;
	}

	public void setGridY(float gridY) {
		this.gridY = gridY;
	}

	/**
	 * The origin is the constructor's start square (or the saved one), not the square before the
	 * last move.
	 */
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

	/**
	 * force is false here, so the body's facing is re-applied only when it changes.
	 */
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
		// The body's open-hand flags are turned into the closed-hand arguments, so the grip last
		// set by dressWeaponSlot stays as it was.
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

	/**
	 * Each notification keeps the font, height and facing of this moment; later turns of the
	 * character do not move it.
	 */
	public void addNotification(String message, Notification.iconTypes iconType, float time) {
		notifications.add(new Notification(this, message, iconType, time, font, characterHeight, flipped));
	}

	public Array<Notification> getNotifications() {
		return notifications;
	}

	/**
	 * Removed by identity (true), so of two notifications with the same text only the one passed
	 * goes.
	 */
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
		// A non-empty monsterLibraryId marks a creature; an id the library doesn't know yields the
		// empty sound.
		if (!monsterLibraryId.equals("")) {
			return getMonsterSound(true);
		}
		// e.g. gender "Female" asks formatSound for "female_grunt".
		return library.formatSound(stats.gender.toLowerCase() + "_grunt", "spell");
	}

	public String getRandomHitSound() {
		if (!monsterLibraryId.equals("")) {
			return getMonsterSound(true);
		}
		// A plain path, not passed through formatSound: "voices/" plus the gender in lower case
		// and "_hit".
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
					// Factor 1f lays each skill on once; a skill id that appears twice in the list
					// is applied twice.
					skill.applySkillAttributes(stats, 1f);
				}
			}
		}
		// Run after the rebuild, so the load ratio is set against whatever limits the rebuild
		// produced.
		calculateCarryWeight();
	}

	/**
	 * Everything carried counts, worn and held as well as packed.
	 */
	public void calculateCarryWeight() {
		float weight = 0;
		// Packed, worn and held items are each weighed once; moving an item between the pack and
		// the body therefore leaves the total as it was.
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
		// Example: 27 carried against a limit of 30 gives 0.9, STRAINED; 31 gives about 1.03,
		// ENCUMBERED; 14 gives about 0.47, LIGHTLY BURDENED.
		return stats.carryWeight / stats.getMaxCarryWeight();
	}

	public String getCarryWeightDescriptionLite() {
		float ratio = getCarryRatio();
		// The same load text is put into every band's message.
		String load = Library.round(stats.carryWeight, 1) + "/" + Library.round(stats.getMaxCarryWeight(), 1);
		// Bands are checked from the heaviest down, so each branch covers the range up to the
		// bound above it: exactly 1 is still STRAINED and exactly 0.75 is HEAVILY BURDENED.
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
		// Same bands as the text, so the icon and the message always agree.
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
		// Only the three hand slots count, so a torch or a glowing weapon put away on hip or back
		// gives no light.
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
		// The off hand is used only when neither a secondary weapon nor a shield is in it;
		// otherwise the main hand, if it is empty.
		if (weapons.get("secondary_weapon") == null && weapons.get("shield") == null) {
			slot = "secondary_weapon";
		} else if (weapons.get("primary_weapon") == null) {
			slot = "primary_weapon";
		} else {
			return;
		}
		for (InventoryItem inventoryItem : getInventory()) {
			if (inventoryItem.isTorch()) {
				// Taken out of the pack before it goes into the hand, so the torch is never in
				// both maps.
				items.remove(inventoryItem.getId());
				// Lit as it is taken, so it gives light at once.
				inventoryItem.weapon.readyUse(true);
				weapons.put(slot, inventoryItem.weapon);
				dressWeaponSlot(slot, true);
				wieldingTorch = true;
				// lightingValue is stored, not computed on read, so it is worked out again after
				// every change of what is held.
				lightingValue = calculateLightingValue();
				// No reweighing is needed: the torch only moved from the pack to a hand, and both
				// are weighed.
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
		// A request that changes nothing returns false without recomputing the light, e.g. asking
		// to light a torch that is already lit.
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
		// An item always enters the pack unequipped, whatever its flag said before.
		item.equipped = false;
		// Keyed by its id, so adding an item whose id is already a key replaces that entry instead
		// of adding a second one.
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
		// One library fetch per copy; each copy is added without a log line and the load is
		// reweighed after each.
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
		// takeFromInventory does the search and the bookkeeping; this method only adds the log
		// line.
		InventoryItem removed = takeFromInventory(inventoryId);
		if (showLog && removed != null) Log.i(TAG, stats.getCharacterName() + " gave up " + removed.getName());
	}

	/**
	 * Removes the first packed item with this generic description; false when there is none.
	 */
	public Boolean removeFromInventoryByGenericDescription(String genericDescription, Boolean showLog) {
		// An empty description matches nothing, so items that have none are never removed by it.
		if (genericDescription.equals("")) return false;
		for (InventoryItem inventoryItem : getInventory()) {
			// Only the pack is searched; worn and held pieces are left alone.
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
			// Only the permanent removal deletes the item's saved thumbnail; removeFromInventory
			// keeps it.
			removed.deleteSavedThumbnail();
			if (showLog) Log.i(TAG, stats.getCharacterName() + " lost " + removed.getName());
		}
	}

	/**
	 * Removes up to count packed items of the type and returns how many went.
	 */
	public int removeXInventoryInstances(Item.itemTypes itemType, int count) {
		int removed = 0;
		// getInventory(itemType) returns a new list, so removing from the pack while walking it is
		// allowed. Example: 3 lockpicks packed and count 5 removes all 3 and returns 3.
		for (InventoryItem inventoryItem : getInventory(itemType)) {
			if (removed >= count) break;
			takeFromInventory(inventoryItem.getId());
			removed++;
		}
		return removed;
	}

	// the item with this id (or slot/area name) out of the pack, hands or body; null when absent
	private InventoryItem takeFromInventory(String inventoryId) {
		// The pack first; an id that is not a pack key is tried as a weapon slot or weapon UID,
		// then as an armour area or armour UID.
		InventoryItem inventoryItem = items.remove(inventoryId);
		if (inventoryItem == null) {
			String slot = findWeaponSlot(inventoryId);
			if (slot != null) {
				// Worn pieces are stored bare, so they come out wrapped in a new InventoryItem,
				// and the slot is re-dressed so the body stops showing them.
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
		// Every removal that found something marks the change and reweighs; a miss returns null
		// and changes nothing.
		if (inventoryItem != null) {
			inventoryItem.equipped = false;
			inventoryChanged = true;
			calculateCarryWeight();
		}
		return inventoryItem;
	}

	/**
	 * Matches the slot name itself or the weapon's UID, so callers may pass either; when several
	 * match, the first in HashMap order wins.
	 */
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
		// equals compares the boxed values; all three must agree, so a packed copy and a worn copy
		// of the same thing are counted apart.
		return inventoryItem.getLibraryId().equals(libraryId) && inventoryItem.equipped.equals(equipped)
				&& inventoryItem.getPrimaryObject().questItem.equals(questItem);
	}

	// ageLimit -1 takes any age; otherwise only items no older than that, and never bought ones
	// (age -1), as in ObjectList
	private Boolean withinAge(InventoryItem inventoryItem, int ageLimit) {
		// Example: ageLimit 2 keeps items aged 0, 1 and 2 and drops those aged 3 and those aged
		// -1.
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
		// A copy of the values, so callers may add to or remove from the pack while walking the
		// result.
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
		// The worn entries are wrappers made afresh on each call; they are never keys of items, so
		// looking them up in the pack finds nothing.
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
			// Example: maxValue 100 and minValue -1 keep everything priced 100 or less; both -1
			// keep everything except torches.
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
				// The kind key joins library id, worn flag and job-item flag with ';', so five
				// packed copies of one potion give one entry while a packed and a worn copy give
				// two.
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
		// The pack is searched before worn pieces, in getInventoryComplete's order.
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
			// With excludeTorch a torch never counts; without it a torch counts whenever
			// Weapon.isMeleeWeapon accepts it.
			if (weapon != null && weapon.isMeleeWeapon() && !(excludeTorch && isTorch(weapon))) return true;
		}
		return false;
	}

	/**
	 * A real weapon (not a torch or a shield) in hand, or anywhere on the body with anySlot.
	 */
	public Boolean hasWeapon(Boolean anySlot) {
		for (Map.Entry<String, Weapon> entry : weapons.entrySet()) {
			// Without anySlot only the two weapon hands are looked at; the shield slot and the
			// put-away places are skipped.
			if (!anySlot && !entry.getKey().equals("primary_weapon") && !entry.getKey().equals("secondary_weapon")) continue;
			if (isRealWeapon(entry.getValue())) return true;
		}
		return false;
	}

	public Boolean ownsAWeapon(Boolean includeInventory) {
		// Everything on the body first, put-away places included, then the pack when
		// includeInventory is set.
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
		// Walks a copy because moveWeaponToInventory removes from the map being walked; the same
		// for armour below.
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
		// An unknown library id does nothing at all; the quality is set before the weapon is
		// placed, so it is in place when the weapon is dressed or packed.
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
		// loot is set on either path, so the flag travels with the weapon into the hand or the
		// pack.
		weapon.loot = loot;
		if (equip) {
			// equipWeapon does not weigh or mark the change itself, so both are done here after
			// it; the addToInventory path does its own.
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
		// equipArmor keys the map with the lower-cased area type, so "TORSO" from
		// armorAreaTypes.toString() finds the "torso" entry.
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
		// Put-away weapons count where they would land when drawn, so a sword on the hip shows up
		// here even while the hands are empty.
		return getWeaponsAsDrawn().get("primary_weapon");
	}

	public Weapon getWeaponForSecondarySlot() {
		return getWeaponsAsDrawn().get("secondary_weapon");
	}

	public Weapon getMeleeWeapon() {
		// Main hand first: with a melee weapon in each hand, the main-hand one is returned.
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
			// Out of the pack before equipping, so the piece never sits in the pack and a hand at
			// once while equipWeapon moves displaced pieces into the pack.
			items.remove(inventoryId);
			equipWeapon(inventoryItem.weapon, "");
		} else if (inventoryItem.armor != null) {
			items.remove(inventoryId);
			equipArmor(inventoryItem.armor);
		} else {
			// A plain item can't be worn: nothing changes and nothing is reweighed.
			return;
		}
		inventoryChanged = true;
		calculateCarryWeight();
	}

	/**
	 * Puts a worn weapon or piece of armor, found by its UID or its slot/area, into the pack.
	 */
	public void unequipInventoryItem(String inventoryId) {
		// Weapons are looked for before armour; an id matching neither does nothing.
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
		// An empty slot is a no-op, which equipWeapon relies on when it clears slots that may
		// already be empty.
		Weapon weapon = weapons.remove(slot);
		if (weapon == null) return;
		dressWeaponSlot(slot, false);
		InventoryItem inventoryItem = new InventoryItem(weapon);
		// No reweighing: the weapon was counted worn and now counts packed.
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
		// Walks a copy of the keys because the map changes inside the loop; the weapons are
		// dropped rather than packed, so the carried weight falls.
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
		// With the weapons put away the hands look empty to the slot rules; drawing them first
		// lets the rules judge against what will really be held, and the end of this method puts
		// them away again.
		Boolean putAway = !weaponsDrawn;
		if (putAway) moveStoredWeaponsToHands();
		if (slot == null || slot.equals("")) {
			// replacing is true, so a main-hand weapon takes the main hand even when it is full,
			// and the weapon already there is packed next.
			slot = getHandSlot(weapon, weapons, true);
		}
		// Whatever held the target slot goes to the pack; nothing happens when the slot was empty.
		moveWeaponToInventory(slot);
		// Read after the target slot was emptied, so when the slot is primary_weapon, right is
		// already null.
		Weapon right = weapons.get("primary_weapon");
		Weapon left = weapons.get("secondary_weapon");
		if (slot.equals("primary_weapon")) {
			if (weapon.isTwoHanded()) {
				moveWeaponToInventory("shield");
				// Example: taking a two-handed axe in the main hand packs the shield and an
				// off-hand sword, while a bow (slot type SECONDARY) in the second slot stays.
				if (left != null && left.getWeaponSlot() != Weapon.weaponSlots.SECONDARY) {
					moveWeaponToInventory("secondary_weapon");
				}
			}
		} else if (slot.equals("secondary_weapon")) {
			moveWeaponToInventory("shield");
			// A bow or sling in the second slot leaves a two-handed main weapon in hand; any other
			// off-hand weapon sends that weapon to the pack.
			if (weapon.getWeaponSlot() != Weapon.weaponSlots.SECONDARY && right != null && right.isTwoHanded()) {
				moveWeaponToInventory("primary_weapon");
			}
		} else if (slot.equals("shield")) {
			// A shield and an off-hand weapon exclude each other, and a two-handed main-hand
			// weapon goes too.
			moveWeaponToInventory("secondary_weapon");
			if (right != null && right.isTwoHanded()) {
				moveWeaponToInventory("primary_weapon");
			}
		}
		weapons.put(slot, weapon);
		dressWeaponSlot(slot, true);
		// Puts everything away again, the new weapon included, as it was before; a weapon with no
		// storage place stays in hand.
		if (putAway) moveHandWeaponsToStorage();
	}

	private void equipArmor(Armor armor) {
		// The area key is the lower-cased area type (TORSO becomes "torso"); the piece already
		// worn there goes to the pack first.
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
				// Example: a dagger (AVAILABLE) with a sword already in the main hand goes to
				// secondary_weapon; with only a torch there it takes the main hand, and the caller
				// deals with the torch.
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
				// Back weapons skip the hip: only the two back places are tried.
				places = new String[] {"back_weapon", "back2_weapon"};
				break;
			default:
				return null;
		}
		// The first free place wins; when all are taken the result is null and the weapon stays in
		// hand.
		for (String place : places) {
			if (weapons.get(place) == null) return place;
		}
		return null;
	}

	// the hands as they are, or as they will be once the weapons put away are drawn
	private HashMap<String, Weapon> getWeaponsAsDrawn() {
		// A separate map is built, so the real slots are not touched by the preview.
		HashMap<String, Weapon> hands = new HashMap<String, Weapon>();
		for (String slot : HAND_SLOTS) {
			if (weapons.get(slot) != null) hands.put(slot, weapons.get(slot));
		}
		for (String place : STORAGE_SLOTS) {
			Weapon weapon = weapons.get(place);
			if (weapon == null) continue;
			String slot = getHandSlot(weapon, hands, false);
			// A stored weapon only takes a hand that is empty or holds a torch, as
			// moveStoredWeaponsToHands does; e.g. a sword on the hip with a torch in the main hand
			// previews the sword in primary_weapon.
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
			// Judged against the live slots, so each weapon drawn fills a hand that the next
			// stored weapon then finds taken.
			String slot = getHandSlot(weapon, weapons, false);
			// The torch goes to the pack to make room, matching the preview in getWeaponsAsDrawn.
			if (isTorch(weapons.get(slot))) moveWeaponToInventory(slot);
			if ((slot.equals("shield") || weapon.isTwoHanded()) && isTorch(weapons.get("secondary_weapon"))) {
				moveWeaponToInventory("secondary_weapon");
			}
			// A hand still taken by a real weapon leaves this weapon where it is stored.
			if (weapons.get(slot) != null) continue;
			weapons.remove(place);
			weapons.put(slot, weapon);
			// The drawn parts and the loaded texture move with the weapon instead of being
			// rebuilt.
			moveWeaponLooks(place, slot);
		}
	}

	private void moveHandWeaponsToStorage() {
		for (String slot : HAND_SLOTS) {
			Weapon weapon = weapons.get(slot);
			if (weapon == null) continue;
			String place = getStorageSlot(weapon);
			// No free place, or a weapon that has none (torch, grown-on), keeps the weapon in
			// hand.
			if (place == null) continue;
			weapons.remove(slot);
			weapons.put(place, weapon);
			moveWeaponLooks(slot, place);
		}
	}

	private void moveWeaponLooks(String from, String to) {
		// Both slots are re-dressed without loading textures; the texture already loaded is then
		// handed from the old slot's name to the new one.
		dressWeaponSlot(from, false);
		dressWeaponSlot(to, false);
		animations.moveSwapTexture(from, to);
		// shield1 is not a key of the weapons map, so there is nothing to hand over for it and it
		// is loaded afresh.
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
		// The slots themselves may change before the body exists; only the look is skipped.
		if (spriterRenderer == null) return;
		Body body = animations.getBody();
		Weapon weapon = weapons.get(slot);
		// Old parts and overlays come off first, so an emptied slot ends bare and a replaced
		// weapon leaves nothing of itself behind.
		body.removeWeaponPart(slot);
		body.removeOverlayParts(slot);
		if (slot.equals("shield")) {
			body.removeWeaponPart("shield1");
		}
		if (weapon != null) {
			// Example: a shield looks up its part set by its shieldType, a sword by its
			// weaponType; libraryPartName then picks the option within that set.
			String setName = (weapon.weaponType == Weapon.weaponTypes.SHIELD) ? weapon.shieldType.toString() : weapon.weaponType.toString();
			ArrayList<Part> parts = spriterRenderer.getBodyReader().getNewPartOption(setName, weapon.libraryPartName);
			if (parts != null) {
				// The weapon's own base, dark and light colours are carried onto its parts.
				Palette.ColorSet colorSet = spriterRenderer.palette.new ColorSet(weapon.colorBaseSet, weapon.colorDarkSet, weapon.colorLightSet,
						weapon.colorBaseID, weapon.colorDarkID, weapon.colorLightID);
				body.addWeaponParts(parts, weapon, colorSet, slot, false);
				if (slot.equals("shield")) {
					body.addWeaponParts(spriterRenderer.getBodyReader().getNewPartOption(setName + "_FLIP", weapon.libraryPartName), weapon, colorSet, "shield1", false);
				}
				// Textures are loaded one by one only when the body's textures are already loaded;
				// otherwise they come with the next full loadSwapTextures.
				if (loadTexture && animations.areSwapTexturesLoaded()) {
					animations.loadSwapTexture(slot, mUUID.toString());
					if (slot.equals("shield")) animations.loadSwapTexture("shield1", mUUID.toString());
				}
			}
			addWeaponOverlay(slot);
			toggleWeaponOverlay(slot);
		}
		if (slot.equals("shield")) {
			// The stats learn about the shield here, so every path that changes the shield slot
			// keeps them in step.
			stats.setHasShield(weapon != null);
		}
		// a weapon closes its hand around it; a shield, an off-hand weapon or a two-handed grip
		// closes the off hand too
		Weapon right = weapons.get("primary_weapon");
		Weapon left = weapons.get("secondary_weapon");
		// Worked out from all the hands after every slot change, because a change in one slot can
		// open or close the other hand.
		Boolean rightOpen = right == null || !right.usesClosedHand();
		Boolean leftOpen = (left == null || !left.usesClosedHand()) && weapons.get("shield") == null && (right == null || !right.closeOffHand());
		// force is true, so the new grip is applied even when the facing has not changed.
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
			// {G} stands for the gender in part names; for a female wearer a literal " male" in
			// the name is also turned into " female".
			String partName = armor.libraryPartName.replace("{G}", "male");
			// Only the exact text "Female" gets the female parts; any other gender gets the male
			// ones.
			if (stats.gender.equals("Female")) {
				partName = armor.libraryPartName.replace("{G}", "female").replace(" male", " female");
			}
			parts = spriterRenderer.getBodyReader().getNewPartOption(armor.armorAreaType.toString(), partName);
		}
		// No armour, or no parts found for it, bares the area instead of leaving an old piece
		// drawn.
		if (parts == null) {
			body.removeArmorPart(area);
			return;
		}
		Palette.ColorSet colorSet = spriterRenderer.palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet,
				armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
		body.addArmorParts(parts, colorSet, area, true);
		if (animations.areSwapTexturesLoaded()) {
			for (Part part : parts) {
				// Armour textures are keyed by part name, not by area, so each part of the piece
				// is loaded.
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
		// wieldingTorch is worked out from the hands, so it also holds when a torch simply stays
		// in hand.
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
	 * Brings the weapons in line with the fight: drawn while the character is in combat, put
	 * away out of it (CombatActivity calls this as combat starts, after loading and after the
	 * character sheet closes).
	 */
	public void toggleMyWeapons() {
		toggleMyWeapons(inCombat);
	}

	public void toggleMyWeapons(Boolean weaponsDrawn) {
		if (weaponsDrawn) {
			drawWeapons(mySelectionStack, false);
		} else {
			putAwayWeapons();
		}
		// The stored animations are cleared after the weapons move, so none from before the change
		// is reused.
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
		// numOverlays goes back to 0 first, so a weapon whose overlay is missing ends with 0 and
		// toggleWeaponOverlay then skips it.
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
			// overlayIndex picks which overlay part is shown.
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
	 * Renders the head portrait from the body as it is now, loading the body's part textures
	 * first when they are not loaded (a character made in this session, a look just changed);
	 * with a history log, the log gets its own copy as this character's icon. The framebuffer
	 * gives it upside down, hence flipped.
	 */
	public void retrievePortrait(HistoryLogObject historyLog) {
		// false: the textures are loaded only when they are not loaded yet.
		loadSwapTextures(false);
		animDuringPortraitGeneration = animations.getCurrentAnimationName();
		Pixmap pixmap = animations.retrievePortrait();
		// No pixmap leaves the old portrait in place.
		if (pixmap == null) return;
		// The old texture is disposed before the field is replaced, since nothing else holds it.
		if (portrait != null) portrait.dispose();
		portrait = new Texture(pixmap);
		portraitFlipped = true;
		portraitTR = new TextureRegion(portrait);
		if (historyLog != null) {
			// getDistinctPortrait renders a second texture, so the log owns its icon and disposing
			// this portrait later leaves the icon intact.
			historyLog.addCharacterIcon(getPlainId(), getDistinctPortrait(), isPlayerControlled());
		}
	}

	public void retrieveFullBodyPortrait() {
		Pixmap pixmap = animations.retrieveFullBodyPortrait(0f);
		if (pixmap == null) return;
		if (fullBodyPortrait != null) fullBodyPortrait.dispose();
		fullBodyPortrait = new Texture(pixmap);
		// The Texture has its own copy of the pixels, so the pixmap can be freed at once.
		pixmap.dispose();
		fullBodyPortraitFlipped = true;
		// Records whether the picture shows the weapons drawn.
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
			// Made on first request; if the body can't render yet, the unknown head stands in and
			// the next call tries again.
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
		// portraitTR wrapped the disposed texture, so it is dropped too and getPortraitTR makes a
		// new one on demand.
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
			// The scale is noted only when the textures were actually made again.
			savedImageReductionScale = animations.getSpriterRenderer().getDrawer().getImageScale();
		}
	}

	/**
	 * Writes the body's part textures into the saved game's thumbnails as <id>_<part>.png, the
	 * names the drawer clears and copyCharacterFiles copies.
	 */
	public void saveTexturesForSaveGame() {
		String folder = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
		// No game loaded means no save folder to write into, so nothing is written.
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
	 * Advances the animation (the dead keep their head as it is) and a move made by
	 * setMoveForAction.
	 */
	public void decrementAnimationCountdown(float delta) {
		animations.decrementAnimationCountdown(delta, stats.isDead());
		advanceActionMove(delta);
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
		// Statuses are checked in priority order and the first that holds names the pose: a
		// character both stunned and confused shows Stunned.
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
		// Dead and Sleeping take no grip suffix; any other pose takes one from the main-hand
		// weapon, e.g. Stunned with a two-handed grip becomes Stunned_2H_Grip.
		if (!name.equals("Dead") && !name.equals("Sleeping") && right != null) {
			if (right.usesTwoHandedGrip()) {
				name += "_2H_Grip";
			} else if (right.usesTwoHandedIdleAnimation()) {
				name += "_2H";
			} else if (right.usesCBIdleAnimation()) {
				name += "_CB";
			}
		}
		// Only a plain Idle, with no grip suffix, is replaced by a shield or torch pose; a shield
		// wins over a torch, and a main-hand torch over an off-hand one.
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
		// Read back because CharacterAnimation may have settled on another name.
		defaultAnimationName = animations.getDefaultAnimationName();
	}

	/**
	 * The marker of the character's most pressing state (for the portrait, else the small icon
	 * over its bar); null when nothing ails it.
	 */
	public TextureRegion getStatusEffectIcon(Boolean forPortrait) {
		String name;
		// The order is the priority, and it differs from setDefaultAnimationName: one both frozen
		// and poisoned shows frozen, and paralysis, down and blindness have markers here although
		// they have no pose there.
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
	//
	// A turn in combat runs: setCurrentCharacter (STARTING_TURN), startTurn (per-turn numbers
	// renewed, defend and poison settled), then every frame takeAction, until the mode reaches
	// ENDING_TURN and CombatActivity calls endTurn once nothing is going on. Only the character
	// whose turn it is (isSelected, turn started) takes decisions; takeAction is also run for
	// other characters while their animations play, and then it does nothing.
	///////////////////////////////

	/**
	 * Opens the character's turn: the per-turn numbers are renewed (attacks, ability uses,
	 * cooldowns by one round, move points), a defend held since its last turn ends and pays back
	 * stamina, bleeding takes health and poison stamina (half while defending), and one who is
	 * knocked down gets up. A character that is asleep, stunned, frozen or paralyzed cannot act and
	 * goes straight to ENDING_TURN. Monsters look at their state (evaluateAIStatus) first.
	 */
	public void startTurn(float animationTime, HistoryLogObject historyLog, int dayMinutes, ArrayList<CharacterRenderer> characters, GridSelectionStack selectionStack, ObjectList objects, Boolean campMode, Boolean sneakMode, CombatActivity combatActivity) {
		Log.i(TAG, "startTurn() for " + stats.getCharacterName() + " mode=" + mode);
		// Kept for later calls that are given no stack.
		if (selectionStack != null) mySelectionStack = selectionStack;
		doneWithTurn = false;
		turnStarted = true;
		numLoopPasses = 0;
		// The defend pay-back runs before the per-turn reset and before the poison, while the
		// defend flags from last turn are still set.
		resetTempStatsForStartOfTurn(true, historyLog);
		resetTempStatsForTurn(1);

		// bleeding costs health, poison costs stamina; a defend held since the last turn halves
		// the poison
		if (stats.isBleeding() && stats.bleedEffect > 0) {
			// Example: bleedEffect 4 takes 4 health and lowers the health limit by 0.8, RAW_SHARE
			// of it.
			stats.reduceHealth(stats.bleedEffect, stats.bleedEffect * RAW_SHARE, historyLog, false, false);
			addToLog(historyLog, "[id:" + getPlainId() + "][bleed_icon]" + stats.getCharacterName() + " bleeds for [Color:FF0000FF]" + Library.round(stats.bleedEffect, 1) + " HP[].");
			addNotification("-" + Library.round(stats.bleedEffect, 1), Notification.iconTypes.BLEED);
		}
		if (stats.isPoisoned() && stats.poisonEffect > 0) {
			float poison = stats.poisonEffect;
			if (stats.wasDefending()) poison = poison * 0.5f;
			// Example: poisonEffect 6 while the character was defending costs 3 stamina, 0.9 of it
			// as the raw part.
			stats.reduceStamina(poison, poison * 0.3f);
			addToLog(historyLog, "[id:" + getPlainId() + "][poison_icon]" + stats.getCharacterName() + " suffers [Color:FF0000FF]" + Library.round(poison, 1) + " SP[] from poison.");
			addNotification("-" + Library.round(poison, 1), Notification.iconTypes.POISON);
		}
		// Cleared only now, because both the stamina pay-back and the poison halving above read
		// it.
		stats.setWasDefending(false);
		// Death from bleeding ends the setup here; nothing below runs for the dead.
		if (stats.isDead()) return;

		// Getting up waits while any status that keeps one down holds, so a stunned character
		// stays down.
		if (stats.isDown() && !stats.isSleeping() && !stats.isStunned() && !stats.isFrozen() && !stats.isParalyzed()) {
			stats.setDownStatus(false);
			addToLog(historyLog, stats.getCharacterName() + " gets up.");
		}

		if (!isPlayerControlled()) {
			// Monsters weigh their state before the pose and the can-act check, because waking or
			// changing their way alters both.
			evaluateAIStatus(dayMinutes, false, characters, selectionStack);
		}
		setDefaultAnimationName();

		// A character that can't act ends its turn now; takeAction then leaves it alone until
		// CombatActivity calls endTurn.
		if (!canActThisTurn()) {
			String why = "stunned";
			// Starts from "stunned" and the checks below override it in priority, asleep first.
			if (stats.isSleeping() || aiMode == aiModes.ASLEEP) why = "asleep";
			else if (stats.isFrozen()) why = "frozen";
			else if (stats.isParalyzed()) why = "paralyzed";
			addToLog(historyLog, stats.getCharacterName() + " is " + why + " and can't act.");
			setMode(tapSelectionModes.ENDING_TURN, animationTime);
		}
	}

	/**
	 * Closes the turn: the timed statuses count down a round, the turn is marked done (which
	 * lets CombatActivity move on), input, highlights and any movement left are dropped, and
	 * the count of turns since the character was attacked goes up. delay, when above 0, is a
	 * pause before the character does anything again.
	 */
	public void endTurn(int delay, HistoryLogObject historyLog, GridSelectionStack selectionStack) {
		Log.i(TAG, "endTurn() for " + stats.getCharacterName());
		if (selectionStack == null) selectionStack = mySelectionStack;
		// Timed statuses tick once per own turn, here, rather than at the end of the round.
		stats.decrementStatuses(false);
		stats.initialTurn = false;
		stats.surpriseBonus = false;
		doneWithTurn = true;
		turnStarted = false;
		acceptingInput = false;
		// handledClick raised and gridClicked null together make any click left over from the turn
		// inert.
		handledClick = true;
		gridClicked = null;
		pendingClickX = -1;
		pendingClickY = -1;
		turnsSinceAttacked++;
		if (selectionStack != null) {
			selectionStack.clear();
			selectionStack.clearTargetGrid();
		}
		selectionShown = false;
		// The dead keep their mode and their death animation.
		if (!stats.isDead()) {
			mode = tapSelectionModes.NOTHING;
			setDefaultAnimationName();
			// The idle pose starts only when nothing is playing, so a hit or a swing finishes
			// first.
			if (!animations.isAnimationRunning()) animations.setCurrentAnimation(defaultAnimationName, "", 0);
		}
		// While the pause lasts takeAction returns at once; reducePauseTime runs it down.
		if (delay > 0) setPause(delay);
	}

	public Boolean isDoneWithTurn() {
		return doneWithTurn;
	}

	public void setNotDoneWithTurn() {
		doneWithTurn = false;
	}

	/**
	 * Delay is open once a turn, before anything else is done in it.
	 */
	public Boolean canDelay() {
		return !stats.usedDelay && !stats.hasAttacked() && !stats.isDead() && !doneWithTurn;
	}

	public void resetDelay() {
		stats.usedDelay = false;
	}

	/**
	 * The turn order value: CharacterStats' initiative, and none for a monster sleeping in its
	 * lair.
	 */
	public float getModifiedInititive() {
		if (aiMode == aiModes.ASLEEP && !isPlayerControlled()) return 0;
		return stats.getModifiedInititive();
	}

	/**
	 * The numbers that last one turn (attacks, ability uses, move points; cooldowns go down by
	 * turns rounds) and the character's own per-turn flags.
	 */
	public void resetTempStatsForTurn(int turns) {
		stats.resetTempStatsForTurn(turns);
		// stats.moved and movedThisTurn both clear, so the move-once rule of the AI starts afresh
		// each turn.
		stats.moved = false;
		alreadyDidActionDone = false;
		alreadyResolvedAttack = false;
		autoAbilityGoing = false;
		oncePerTurnTracker = "";
		movedThisTurn = false;
	}

	/**
	 * Ends a defend held since the character's last turn and pays back stamina: a turn defended
	 * gives the full regeneration and, if nobody attacked meanwhile, raises the stamina limit by
	 * half as much again; otherwise half the regeneration comes back.
	 */
	public void resetTempStatsForStartOfTurn(Boolean showLog, HistoryLogObject historyLog) {
		// A counter stance is a defend that does not pay back; a defend that ended before this
		// turn (wasDefending) still does.
		Boolean defended = stats.wasDefending() || (stats.isDefending() && !stats.isCountering());
		if (stats.canRegenStamina() && !stats.isDead()) {
			float regen = stats.getStaminaRegen(false);
			float raw = 0;
			if (defended) {
				// The negative raw amount raises the limit: with regen 4, defended and not
				// attacked, stamina gains 4 and the limit 2.
				if (!stats.wasAttacked) raw = -regen * 0.5f;
			} else {
				// Not defending gives half back, e.g. regen 4 gives 2 and leaves the limit alone.
				regen = regen * 0.5f;
			}
			// Skipped once stamina stands at or above maxStamina × (staminaLimiter + 1).
			if (regen > 0 && stats.stamina < stats.maxStamina * (stats.staminaLimiter + 1)) {
				stats.reduceStamina(-regen, raw);
				if (showLog && defended) addNotification("+" + Library.round(regen, 1), Notification.iconTypes.STAMINA);
			}
		}
		// The stance ends here unless it is a counter, which runs on its own turn count set by
		// setCountering.
		if (stats.isDefending() && !stats.isCountering()) stats.setDefending(false);
		if (showLog && defended) Log.i(TAG, stats.getCharacterName() + " ends defending");
	}

	/**
	 * A tick of the clock outside combat (camp minutes of game time, 3 when walking, 10 when
	 * camping): the timed statuses count down, stamina comes back (limit and health too when
	 * camping), and a monster that sleeps in its lair falls asleep again once its sleep delay has
	 * run out.
	 */
	public void resetTempStatsForTimedPeriod(Boolean campMode, HistoryLogObject historyLog, int camp, GridSelectionStack selectionStack, float animationTime, int dayMinutes, ArrayList<CharacterRenderer> characters, ObjectList objects, Boolean sneakMode) {
		if (stats.isDead()) return;
		// Example: camp 10 is 3.33 ticks, each worth half the turn regeneration; a walking period
		// of 3 is exactly one tick.
		float ticks = camp / 3f;
		stats.decrementStatuses(campMode);
		if (stats.canRegenStamina()) {
			float regen = stats.getStaminaRegen(false) * ticks * 0.5f;
			// While camping the negative raw part raises the stamina limit by the same amount as
			// the stamina.
			stats.reduceStamina(-regen, campMode ? -regen : 0);
		}
		if (campMode) {
			float heal = stats.getHealthRegen() * ticks;
			// Health and its limit come back only while camping, at the health regeneration per
			// tick.
			if (heal > 0) stats.reduceHealth(-heal, -heal, historyLog, false, false);
		}
		if (!isPlayerControlled() && !inCombat && originalAIMode == aiModes.ASLEEP && aiMode != aiModes.ASLEEP && sleepDelay <= 0
				&& Boolean.TRUE.equals(stats.sleeps)) {
			Log.i(TAG, stats.getCharacterName() + " goes back to sleep");
			setAIMode(aiModes.ASLEEP);
			setDefaultAnimationName();
		}
	}

	/**
	 * Before going through the gate: the abilities' uses are renewed and the links to other
	 * characters and any movement are dropped.
	 */
	public void resetTempStatsForExpedition() {
		stats.resetTempStatsForExpedition();
		target = null;
		lastTarget = null;
		attacker = null;
		lastAttackedBy = null;
		mTargetUUID = "";
		// resetMovement snaps any step under way onto a whole square before the trip.
		resetMovement();
	}

	public void setPause(float pauseTime) {
		this.pauseTime = pauseTime;
	}

	public Boolean isPaused() {
		return pauseTime > 0;
	}

	public void reducePauseTime(float delta) {
		pauseTime -= delta;
		// Clamped at 0, so isPaused turns false exactly and a large delta leaves no negative
		// balance.
		if (pauseTime < 0) pauseTime = 0;
	}

	/**
	 * The game speed setting: the rate at which the body animates and the character walks.
	 */
	public void setGameSpeed(float gameSpeed) {
		this.gameSpeed = gameSpeed;
		animations.setGameSpeed(gameSpeed);
	}

	/**
	 * One frame of the character in combat. A character on its way keeps walking; otherwise the
	 * mode decides: the player's character answers the clicks and keys given to it
	 * (setGridClicked), any other character (monsters, the automated and those not in their right
	 * mind) decides for itself. Animations that end an action (reloading, opening, smashing,
	 * falling) hand over to the next mode here.
	 */
	public void takeAction(float delta, ArrayList<CharacterRenderer> characters, GridSelectionStack selectionStack, ActiveEffectsList activeEffects, ObjectList objects, float animationTime, HistoryLogObject historyLog, Boolean sneakMode, CombatActivity combatActivity) {
		if (selectionStack != null) mySelectionStack = selectionStack;
		if (activeEffects != null) activeFX = activeEffects;
		// mode may come back null from a save.
		if (mode == null) mode = tapSelectionModes.NOTHING;
		// A pause freezes everything, even a step under way.
		if (isPaused()) return;
		if (isMoving()) {
			// A step under way, the character's own turn or a push keeps the move going; pushes
			// are advanced by CombatActivity, so only the other cases call move here.
			if (stepping || turnStarted || isPushed()) {
				if (!isPushed()) move(delta, selectionStack, historyLog, activeEffects, objects, sneakMode, characters, combatActivity);
				return;
			}
			// a way decided before the fight is not walked in it
			movementPattern = "";
		}
		// Everything below makes decisions, which belong to the selected character inside its
		// started and unfinished turn.
		if (!isSelected || !turnStarted || doneWithTurn) return;
		if (stats.isDead()) {
			// The check keeps a death in the turn from calling setMode again every frame.
			if (mode != tapSelectionModes.ENDING_TURN) setMode(tapSelectionModes.ENDING_TURN, animationTime);
			return;
		}
		switch (mode) {
			// A moving mode with nothing left to walk means the walk was dropped; stopMoving
			// settles the mode.
			case MOVING:
			case CHARGING:
			case JUMPING:
				stopMoving(false);
				return;
			// Modes driven by an animation wait for it to end, then hand over: a reload to
			// RELOAD_DONE, an opening to CHECKING_CONTAINER, the rest back to choosing a move.
			case RELOAD:
				if (!animations.isAnimationRunning()) setMode(tapSelectionModes.RELOAD_DONE, animationTime);
				return;
			case OPEN_CONTAINER:
			case BREAK_OPEN_CONTAINER:
				if (!animations.isAnimationRunning()) setMode(tapSelectionModes.CHECKING_CONTAINER, animationTime);
				return;
			case SMASH_DOOR:
			case TOUCH_MONOLITH:
			case FALLING_DOWN:
			case AFFECTED:
				if (!animations.isAnimationRunning()) setMode(tapSelectionModes.CHECKING_MOVEMENT, animationTime);
				return;
			default:
				break;
		}
		// controllable() is false for a charmed, confused or panicked party member, which
		// therefore falls to the AI branch below and acts on its own this turn.
		if (controllable()) {
			// waiting for an animation to finish before the player moves on
			if (mode == tapSelectionModes.WAITING && !animations.isAnimationRunning() && stats.canMove()) {
				setMode(tapSelectionModes.CHECKING_MOVEMENT, animationTime);
			}
			// A WAITING character is released into CHECKING_MOVEMENT only once its animation is
			// done and it can still move; either way the player's frame then runs.
			playerTakeAction(selectionStack, historyLog, animationTime, true);
		} else {
			// The AI decides only in modes where a choice is open; in an acting mode it waits for
			// CombatActivity to carry the action through.
			switch (mode) {
				case STARTING_TURN:
				case CHECKING_MOVEMENT:
				case WAITING:
				case NOTHING:
				case MELEE_TARGET:
				case RANGED_TARGET:
				case SPELL_TARGET:
				case SPELL_PLACEMENT:
				case APPEAR:
				case APPEAR_DROP:
				case APPEAR_REMOVE:
				case APPEAR_SETSURFACE:
					aiTakeAction(characters, selectionStack, historyLog, animationTime, objects);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * One frame of a party member outside combat. The character the player steers walks where
	 * clicked (or where the arrow key held points), aims abilities and picks a camp site; the
	 * others follow the formation leader in the party's formation.
	 */
	public void takeNonCombatAction(float delta, ArrayList<CharacterRenderer> characters, CharacterRenderer formationLeader, String formation, GridSelectionStack selectionStack, ActiveEffectsList activeEffects, ObjectList objects, float animationTime, HistoryLogObject historyLog, CombatActivity combatActivity) {
		if (selectionStack != null) mySelectionStack = selectionStack;
		if (activeEffects != null) activeFX = activeEffects;
		if (mode == null) mode = tapSelectionModes.NOTHING;
		// Outside combat the dead and the paused do nothing, not even finish a step.
		if (stats.isDead() || isPaused()) return;
		if (isMoving()) {
			// There is no turn outside combat, so any movement under way is advanced every frame
			// except a push.
			if (!isPushed()) move(delta, selectionStack, historyLog, activeEffects, objects, false, characters, combatActivity);
			return;
		}
		switch (mode) {
			case MOVING:
			case CHARGING:
			case JUMPING:
				stopMoving(false);
				return;
			case RELOAD:
				if (!animations.isAnimationRunning()) setMode(tapSelectionModes.RELOAD_DONE, animationTime);
				return;
			case OPEN_CONTAINER:
			case BREAK_OPEN_CONTAINER:
				if (!animations.isAnimationRunning()) setMode(tapSelectionModes.CHECKING_CONTAINER, animationTime);
				return;
			case SMASH_DOOR:
			case TOUCH_MONOLITH:
			case FALLING_DOWN:
				if (!animations.isAnimationRunning()) {
					// After the animation the steered character goes back to choosing a move and
					// the rest resume following.
					setMode(isSelected ? tapSelectionModes.CHECKING_MOVEMENT : tapSelectionModes.FOLLOWING, animationTime);
				}
				return;
			case FOLLOWING:
			case MOVE_THEN_FOLLOW:
				if (!isSelected) followLeader(formationLeader, formation, characters, selectionStack, historyLog);
				return;
			case CHECKING_MOVEMENT:
				if (!isSelected) {
					// Party members on an expedition who are not steered switch to following when
					// there is a leader other than themselves; anyone else just stands.
					if (isPlayerControlled() && isOnExpedition() && formationLeader != null && formationLeader != this) {
						setMode(tapSelectionModes.FOLLOWING, animationTime);
					}
					return;
				}
				break;
			default:
				break;
		}
		// Only the steered party member answers clicks outside combat.
		if (isSelected && isPlayerControlled()) {
			playerTakeAction(selectionStack, historyLog, animationTime, false);
		}
	}

	public tapSelectionModes getMode() {
		return mode;
	}

	/**
	 * Puts the character in a mode. time is the animation clock at the change (0 for now). A mode
	 * that waits for the player opens the character to input and has its range drawn afresh; a
	 * mode that acts starts the animation of the act: the weapon's swing for MELEE_ATTACKING and
	 * RANGED_ATTACKING, the ability's for SPELL_CASTING and SPELL_ATTACKING, the reload, the
	 * defend, a look for opening and a fall. DEFEND is a defensive stance for the rest of the
	 * round. FORCE_STATUS_CHANGE only refreshes how the character looks and keeps its mode.
	 */
	public void setMode(tapSelectionModes newMode, float time) {
		if (newMode == null) return;
		// Refreshes the look only; mode and modeTime keep their values, so no action restarts.
		if (newMode == tapSelectionModes.FORCE_STATUS_CHANGE) {
			setDefaultAnimationName();
			animations.clearAllStoredAnimations();
			// The idle pose is forced only when nothing plays and the character is not walking, so
			// a swing or a step is not cut off.
			if (!animations.isAnimationRunning() && !isMoving()) animations.setCurrentAnimation(defaultAnimationName, "", 0);
			if (mode == null) mode = tapSelectionModes.NOTHING;
			return;
		}
		Log.i(TAG, stats.getCharacterName() + " mode " + mode + " => " + newMode);
		mode = newMode;
		modeTime = time;
		// Each new mode starts its own count of waiting frames.
		numLoopPasses = 0;
		switch (newMode) {
			case CHECKING_MOVEMENT:
			case MELEE_TARGET:
			case RANGED_TARGET:
			case SPELL_TARGET:
			case SPELL_PLACEMENT:
			case CAMP_TARGET:
				// Input modes wipe the grid and any half-made pick, so the next frame draws the
				// new range from scratch.
				acceptingInput = true;
				selectionShown = false;
				pendingClickX = -1;
				pendingClickY = -1;
				// Only the selected character wipes the grid, since the grid on show is the
				// selected character's.
				if (mySelectionStack != null && isSelected) {
					mySelectionStack.clear();
					mySelectionStack.clearTargetGrid();
				}
				break;
			case WAITING:
				acceptingInput = true;
				break;
			case MELEE_ATTACKING:
				acceptingInput = false;
				playAttackAnimation(false, time);
				break;
			case RANGED_ATTACKING:
				acceptingInput = false;
				playAttackAnimation(true, time);
				break;
			case SPELL_CASTING:
			case SPELL_ATTACKING:
				acceptingInput = false;
				playAbilityAnimation(time);
				break;
			case DEFEND:
				acceptingInput = false;
				stats.setDefending(true);
				animations.setCurrentAnimation(getDefendAnimationName(), "", time);
				break;
			case RELOAD: {
				acceptingInput = false;
				// The main-hand weapon first, else the off-hand one; with neither no animation
				// starts but the mode still changes.
				Weapon weapon = getWeapon("primary_weapon");
				if (weapon == null) weapon = getWeapon("secondary_weapon");
				if (weapon != null) {
					AttackString reload = weapon.getReloadAnimation();
					// The weapon's own reload animation, or plain Reload when it names none.
					String anim = reload.firstAttack.equals("") ? "Reload" : reload.firstAttack;
					animations.setCurrentAnimation(anim, weapon.getReloadSoundEffect(), time);
				}
				break;
			}
			case OPEN_CONTAINER:
			case TOUCH_MONOLITH:
				acceptingInput = false;
				animations.setCurrentAnimation("Check", "", time);
				break;
			case BREAK_OPEN_CONTAINER:
			// Breaking something open and smashing a door use the weapon's melee swing.
			case SMASH_DOOR:
				acceptingInput = false;
				playAttackAnimation(false, time);
				break;
			case FALLING_DOWN:
				acceptingInput = false;
				animations.setCurrentAnimation("Fall_Down", "", time);
				break;
			case APPEAR:
			case APPEAR_REMOVE:
			case APPEAR_SETSURFACE:
				// Appearing reveals the character before its appear animation starts.
				stats.hidden = false;
				setDefaultAnimationName();
				// A creature's voice comes with the plain appear; humans get "" from
				// getRandomVoiceSound.
				animations.setCurrentAnimation("Appear", getRandomVoiceSound(), time);
				break;
			case APPEAR_DROP:
				stats.hidden = false;
				setDefaultAnimationName();
				animations.setCurrentAnimation("Appear_Drop", "", time);
				break;
			// Modes without input close it and wipe the selected character's grid.
			case ENDING_TURN:
			case STARTING_TURN:
			case NOTHING:
			case CAMPING:
				acceptingInput = false;
				if (mySelectionStack != null && isSelected) {
					mySelectionStack.clear();
					mySelectionStack.clearTargetGrid();
				}
				selectionShown = false;
				break;
			default:
				// Every other mode (moving, pushed, begin-attack and done states) only closes
				// input.
				acceptingInput = false;
				break;
		}
	}

	// the player's part of a frame: draw what the mode offers and act on a click given to the
	// character; a first click on a cell picks it (the path or target is shown), a second click
	// on the same cell confirms (in combat; outside combat a click walks at once)
	private void playerTakeAction(GridSelectionStack selectionStack, HistoryLogObject historyLog, float animationTime, Boolean combat) {
		if (selectionStack == null) return;
		int x = (int) gridX;
		int y = (int) gridY;
		switch (mode) {
			case CHECKING_MOVEMENT: {
				// Set again every frame so input stays open while the mode waits for a move.
				acceptingInput = true;
				if (combat) {
					if (!selectionShown) {
						showMovementRange(selectionStack);
					}
					if (gridClicked == null || handledClick) return;
					handledClick = true;
					int cx = (int) gridClicked.x;
					int cy = (int) gridClicked.y;
					// A click on one's own square or off the map does nothing, and the click is
					// spent.
					if ((cx == x && cy == y) || cx < 0 || cy < 0) return;
					// Cells outside the drawn range (NOTHING) ignore the click.
					if (selectionStack.checkGrid(cx, cy) == GridSelectionStack.selectionType.NOTHING) return;
					String path = selectionStack.checkGridTravelPath(cx, cy);
					if (path.equals("")) return;
					// With the single-tap setting any valid click walks at once; otherwise the
					// first click shows the way and a second on the same cell confirms.
					Boolean singleTap = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.SINGLE_TAP_TO_MOVE);
					if ((cx == pendingClickX && cy == pendingClickY) || Boolean.TRUE.equals(singleTap)) {
						pendingClickX = -1;
						pendingClickY = -1;
						selectionStack.clear();
						selectionShown = false;
						// Example: a click on (5,3) shows the way there; a second click on (5,3)
						// walks; a click on (6,3) instead moves the preview there.
						setMoveTo(selectionStack, path, 1f, false, false, false, historyLog);
					} else {
						// show the way there
						pendingClickX = cx;
						pendingClickY = cy;
						showMovementRange(selectionStack);
						selectionStack.displayTravel(x, y, cx, cy);
						selectionStack.paintGrid();
					}
				} else {
					// Outside combat a click walks at once, with no range drawn and no
					// confirmation.
					if (gridClicked != null && !handledClick) {
						handledClick = true;
						int cx = (int) gridClicked.x;
						int cy = (int) gridClicked.y;
						if (cx < 0 || cy < 0 || (cx == x && cy == y)) return;
						// a neighbouring cell that can't be entered is a look at what is there
						if (library.getDistance(cx, cy, x, y) == 1
								&& !selectionStack.canMoveToCell(this, cx, cy, x, y, wingedFlying || stats.isLevitating(), true)) return;
						if (!stats.canMove()) return;
						// findPath may return only a leg towards a far square, so the goal is kept
						// and move plans the next leg on arrival.
						String path = getMovementPatternToSpot(selectionStack, cx, cy);
						if (!path.equals("")) {
							setMoveTo(selectionStack, path, 1f, false, false, false, historyLog);
							// Set after setMoveTo, which clears the goal.
							walkGoalX = cx;
							walkGoalY = cy;
						}
					} else if (autoMoveDirection != autoMoveDirections.NONE && stats.canMove()) {
						int dx = 0;
						int dy = 0;
						switch (autoMoveDirection) {
							case NORTH: dy = 1; break;
							case SOUTH: dy = -1; break;
							case EAST: dx = 1; break;
							case WEST: dx = -1; break;
							default: break;
						}
						String path = getMovementPatternToSpot(selectionStack, x + dx, y + dy);
						// Only a one-step path is taken, so the key never sends the character
						// round an obstacle.
						if (path.length() == 1) setMoveTo(selectionStack, path, 1f, false, false, false, historyLog);
					}
				}
				return;
			}
			case MELEE_TARGET:
			case RANGED_TARGET: {
				acceptingInput = true;
				// The main-hand weapon's reach, else the off-hand one's, is what the range shows.
				Boolean ranged = (mode == tapSelectionModes.RANGED_TARGET);
				Weapon weapon = getWeapon("primary_weapon");
				if (weapon == null) weapon = getWeapon("secondary_weapon");
				if (!selectionShown) {
					// Drawn once per entry into the mode; selectionShown keeps it from being
					// repainted every frame.
					selectionStack.displayTargetRange(null, x, y, mUUID, getAttackRange(weapon, ranged), ranged, false, true, !ranged, false, 0, 0,
							false, false, "", false, null, false, false, "", false, null, false, false, false);
					selectionStack.paintGrid();
					selectionShown = true;
				}
				if (gridClicked == null || handledClick) return;
				handledClick = true;
				int cx = (int) gridClicked.x;
				int cy = (int) gridClicked.y;
				// Only squares marked in the target grid can be struck.
				if (selectionStack.checkTargetGrid(cx, cy) == GridSelectionStack.selectionType.NOTHING) return;
				if (cx != pendingClickX || cy != pendingClickY) {
					pendingClickX = cx;
					pendingClickY = cy;
					// The first click turns the character towards the pick; a second click on the
					// same square confirms.
					setFlipped(getBodyFlipToTarget(cx, cy));
					return;
				}
				pendingClickX = -1;
				pendingClickY = -1;
				// An unloaded ranged weapon turns the confirmation into a reload when one is
				// allowed; otherwise nothing happens and the pick is cleared.
				if (ranged && weapon != null && !weapon.readyToUse()) {
					if (canReload()) setMode(tapSelectionModes.RELOAD, animationTime);
					return;
				}
				// Whoever stands on the square becomes the target; an empty square is attacked as
				// a spot.
				beginAttack(selectionStack.checkSquareForCharacter(cx, cy), cx, cy, ranged, animationTime);
				return;
			}
			case SPELL_TARGET:
			case SPELL_PLACEMENT: {
				acceptingInput = true;
				// With no ability to aim, the mode falls back to choosing a move.
				if (activeAbility == null) {
					setMode(tapSelectionModes.CHECKING_MOVEMENT, animationTime);
					return;
				}
				if (!selectionShown) {
					showAbilityRange(selectionStack, activeAbility);
				}
				if (gridClicked == null || handledClick) return;
				handledClick = true;
				int cx = (int) gridClicked.x;
				int cy = (int) gridClicked.y;
				// The caster's own square is accepted for self, area and rangeless abilities even
				// when it is not marked.
				if (selectionStack.checkTargetGrid(cx, cy) == GridSelectionStack.selectionType.NOTHING && !(cx == x && cy == y && targetsOwnSquare(activeAbility))) return;
				if (cx != pendingClickX || cy != pendingClickY) {
					pendingClickX = cx;
					pendingClickY = cy;
					// Aiming at one's own square leaves the facing alone.
					if (cx != x || cy != y) setFlipped(getBodyFlipToTarget(cx, cy));
					return;
				}
				pendingClickX = -1;
				pendingClickY = -1;
				beginAbility(activeAbility, selectionStack.checkSquareForCharacter(cx, cy), cx, cy, animationTime);
				return;
			}
			case CAMP_TARGET: {
				acceptingInput = true;
				// The camp site needs room for the whole expedition party.
				int partySize = selectionStack.getCharacters().getExpeditionPlayers().size();
				if (!selectionShown) {
					selectionStack.displayCampRange(this, x, y, partySize);
					selectionStack.paintGrid();
					selectionShown = true;
				}
				if (gridClicked == null || handledClick) return;
				handledClick = true;
				int cx = (int) gridClicked.x;
				int cy = (int) gridClicked.y;
				// The site must be the leader's own square or a yellow square of the camp range,
				// and must pass canCampInSquare for the party's size.
				Boolean goodSpot = (cx == x && cy == y) || selectionStack.checkGrid(cx, cy) == GridSelectionStack.selectionType.YELLOW;
				if (!goodSpot || !selectionStack.canCampInSquare(cx, cy, partySize)) {
					addToLog(historyLog, "Cannot camp in this location. There cannot be any obstacles within one grid square in all directions surrounding leader.");
					library.playSound("buzzer");
					setMode(tapSelectionModes.CHECKING_MOVEMENT, animationTime);
					return;
				}
				selectionStack.clear();
				if (cx == x && cy == y) {
					addToLog(historyLog, "[tent_icon]Make camp!");
					library.playSound("make_camp");
					setMode(tapSelectionModes.CAMPING, animationTime);
				} else {
					String path = getMovementPatternToSpot(selectionStack, cx, cy);
					if (path.equals("")) {
						setMode(tapSelectionModes.CHECKING_MOVEMENT, animationTime);
						return;
					}
					// Walk there first: campAfterMove makes stopMoving switch to CAMPING on
					// arrival.
					campAfterMove = true;
					setMoveTo(selectionStack, path, 1f, false, false, false, historyLog);
					// Set after setMoveTo, which clears the goal.
					walkGoalX = cx;
					walkGoalY = cy;
				}
				return;
			}
			default:
				return;
		}
	}

	// the movement range for the move points left, green within the first half (bracing), yellow
	// up to the move points, red for the steps paid with stamina
	private void showMovementRange(GridSelectionStack selectionStack) {
		selectionStack.clear();
		if (stats.canMove()) {
			int movePoints = stats.getMovePtsLeft();
			int braceLimit = stats.getMoveBraceLimit();
			int staminaPool = stats.getMoveStaminaLimit();
			// With no move points left only the steps paid with stamina are drawn, so there is no
			// green band.
			if (movePoints <= 0) {
				// only the steps paid with stamina are left
				braceLimit = 0;
			}
			selectionStack.displayMovementRange(this, (int) gridX, (int) gridY, movePoints, braceLimit, movePoints > 0 ? staminaPool : stats.getMoveStaminaLimit(), false, false, false, "");
		}
		selectionStack.paintGrid();
		selectionShown = true;
	}

	// where an ability can be aimed: its range (from the ability or the weapon), in line of
	// sight when it needs it, cardinal only for melee abilities, the caster's own square for
	// abilities without range
	private void showAbilityRange(GridSelectionStack selectionStack, Ability ability) {
		Weapon weapon = getWeaponForPrimarySlot();
		if (weapon == null) weapon = getWeaponForSecondarySlot();
		int range = getAbilityRange(ability, weapon);
		// Self, area and rangeless abilities show only the caster's own square.
		if (targetsOwnSquare(ability)) range = 0;
		// Helpful abilities may also be aimed at the caster's own square.
		Boolean ownSquare = range == 0 || !ability.offense;
		selectionStack.displayTargetRange(ability, (int) gridX, (int) gridY, mUUID, range, ability.los, false, ability.offense,
				ability.targetingType == Ability.targetingTypes.MELEE || ability.targetingType == Ability.targetingTypes.CHARGE,
				false, 0, 0, ownSquare, Boolean.TRUE.equals(ability.dmgToAll) && !ability.offense, "", ability.staticInPlace, null, ability.onlyEmpty,
				false, ability.limitGround, false, ability.canTargetDeepWater(range), false, false, false);
		selectionStack.paintGrid();
		selectionShown = true;
	}

	private Boolean targetsOwnSquare(Ability ability) {
		return ability.targetingType == Ability.targetingTypes.SELF || ability.targetingType == Ability.targetingTypes.AOE || ability.baseRange == 0;
	}

	// squares a weapon reaches: its melee reach, or for a ranged attack its range plus the
	// character's range bonus, less 2 when blind
	private int getAttackRange(Weapon weapon, Boolean ranged) {
		if (weapon == null) return 1;
		if (!ranged) return Math.max(1, weapon.getMeleeRange());
		int range = weapon.getRange() + stats.rangeMod;
		// Example: a bow of range 6 with rangeMod 1 reaches 7, or 5 when blind; never less than 1.
		if (stats.isBlind()) range = range - 2;
		return Math.max(1, range);
	}

	// the attack is set up: the spot and the one attacked are remembered, the character turns to
	// them, the attack is spent and CombatActivity starts it (MELEE/RANGED_BEGIN_ATTACK)
	private void beginAttack(CharacterRenderer foe, int x, int y, Boolean ranged, float animationTime) {
		activeAbility = null;
		attackX = x;
		attackY = y;
		preAttackX = (int) gridX;
		preAttackY = (int) gridY;
		// A blow on one's own square or on an empty spot keeps the target the character had.
		if (foe != null && foe != this) {
			setTarget(foe);
		}
		setFlipped(getBodyFlipToTarget(x, y));
		lastAttackWasMelee = !ranged;
		alreadyDidActionDone = false;
		alreadyResolvedAttack = false;
		// The attack is spent here, as it is confirmed, before any animation plays.
		stats.useAnAttack();
		if (mySelectionStack != null) {
			mySelectionStack.clear();
			mySelectionStack.clearTargetGrid();
		}
		selectionShown = false;
		setMode(ranged ? tapSelectionModes.RANGED_BEGIN_ATTACK : tapSelectionModes.MELEE_BEGIN_ATTACK, animationTime);
	}

	// the ability is aimed and spent (in combat it is the turn's action); CombatActivity casts it
	// (SPELL_BEGIN_ATTACK)
	private void beginAbility(Ability ability, CharacterRenderer foe, int x, int y, float animationTime) {
		activeAbility = ability;
		attackX = x;
		attackY = y;
		preAttackX = (int) gridX;
		preAttackY = (int) gridY;
		if (foe != null && foe != this) setTarget(foe);
		if (x != (int) gridX || y != (int) gridY) setFlipped(getBodyFlipToTarget(x, y));
		lastAttackWasMelee = ability.melee;
		alreadyDidActionDone = false;
		alreadyResolvedAttack = false;
		// Outside combat, or for an ability without action cost, no ability use is spent.
		if (inCombat && !ability.noActionCost) stats.useAnAbility();
		// The statuses as they stand before the cast are remembered for abilities that make the
		// caster invisible or keep it hidden.
		if (ability.invisible || ability.retainHiddenAfter) {
			rememberedInvisibleStatus = stats.invisibleStatus;
			rememberedInvulnerableStatus = stats.invulnerableStatus;
		}
		// the target grid stays until the spell is cast: CombatActivity.startSpell takes as struck
		// only those in its area whose squares are marked there
		if (mySelectionStack != null) mySelectionStack.clear();
		selectionShown = false;
		setMode(tapSelectionModes.SPELL_BEGIN_ATTACK, animationTime);
	}

	// the swing of the weapon in hand (the shot for a ranged one), or a plain attack
	private void playAttackAnimation(Boolean ranged, float time) {
		Weapon weapon = getWeapon("primary_weapon");
		if (weapon == null) weapon = getWeapon("secondary_weapon");
		if (weapon == null) {
			animations.setCurrentAnimation("Attack", "", time);
			return;
		}
		AttackString attack = weapon.getAttackAnimation(stats.canDualWield(), false);
		String anim = attack.firstAttack;
		// Example: a ranged weapon whose strikes are Draw and Aim_Hold plays "Draw;Aim_Release".
		if (ranged && !attack.secondAttack.equals("") && weapon.isRangedWeapon()) {
			// draw, hold and loose
			anim = attack.firstAttack + ";" + attack.secondAttack.replace("_Hold", "_Release");
		}
		// A weapon that names no swing falls back to the plain Attack.
		if (anim.equals("")) anim = "Attack";
		animations.setCurrentAnimation(anim, "", time);
	}

	// the ability's own animation for the caster, turned as the ability asks
	private void playAbilityAnimation(float time) {
		if (activeAbility == null) {
			animations.setCurrentAnimation("Cast_Spell", "", time);
			return;
		}
		String anim = activeAbility.getAnimationName(1, this, false);
		// An ability naming no animation casts when it is magic and attacks otherwise.
		if (anim == null || anim.equals("")) anim = activeAbility.magic ? "Cast_Spell" : "Attack";
		if (activeAbility.getAnimationFlip(1, this, false)) {
			animations.setCurrentAnimationWithFlip(anim, "", time);
		} else {
			animations.setCurrentAnimation(anim, "", time);
		}
	}

	private String getDefendAnimationName() {
		Weapon right = getWeapon("primary_weapon");
		// A crossbow first; then a melee weapon without a shield; otherwise the general Defend,
		// which also covers a shield.
		if (right != null && right.weaponType == Weapon.weaponTypes.CROSSBOW) return "Crossbow_Defend";
		if (getShield() == null && right != null && right.isMeleeWeapon()) return "Defend_with_Primary";
		return "Defend";
	}

	/**
	 * Whether the player steers the character this turn: a party member that is not automated
	 * and not charmed, confused or panicked.
	 */
	public Boolean controllable() {
		return isPlayerControlled() && !isAutomated() && !stats.isCharmed() && !stats.isConfused() && !stats.isPanicked();
	}

	// asleep, stunned, frozen or paralyzed characters (and monsters asleep in their lair) lose the
	// turn
	private Boolean canActThisTurn() {
		if (stats.isSleeping() || stats.isStunned() || stats.isFrozen() || stats.isParalyzed()) return false;
		if (!isPlayerControlled() && aiMode == aiModes.ASLEEP) return false;
		return true;
	}

	private void addToLog(HistoryLogObject historyLog, String message) {
		// Even without a history log the line goes to the debug log.
		if (historyLog != null) historyLog.add(message);
		Log.i(TAG, message);
	}

	///////////////////////////////
	// Moving
	//
	// A path is a string of steps, one letter a square: N is y + 1, S is y - 1, E is x + 1, W is
	// x - 1. While a step is under way gridX/gridY slide from the square left to the square
	// entered (getNextMoveX/Y, getMyCurrentMoveDirection); between steps they are whole squares.
	///////////////////////////////

	/**
	 * Starts the character along path. speed 1 is a walk (2 a charge); jumping and pushed
	 * characters are moved in those modes (pushed ones by CombatActivity, every frame), a party
	 * member following the leader keeps its following mode, anyone else walks (MOVING). An empty
	 * path changes nothing.
	 */
	public void setMoveTo(GridSelectionStack selectionStack, String path, float speed, Boolean diagonal, Boolean jumping, Boolean pushed, HistoryLogObject historyLog) {
		if (selectionStack != null) mySelectionStack = selectionStack;
		if (path == null || path.equals("")) return;
		Log.i(TAG, stats.getCharacterName() + " setMoveTo(" + path + ") speed=" + speed + " jumping=" + jumping + " pushed=" + pushed);
		movementPattern = path;
		// A new path drops any long-walk goal; callers that want one set it again after this call.
		walkGoalX = -1;
		walkGoalY = -1;
		// A speed of 0 or less counts as a walk.
		moveSpeed = speed > 0 ? speed : 1f;
		movePushed = pushed;
		acceptingInput = false;
		startedMoving = true;
		// Saved only when not already moving or pushed, so a chain of moves returns to the mode
		// before the first of them.
		if (mode != tapSelectionModes.MOVING && mode != tapSelectionModes.CHARGING && mode != tapSelectionModes.JUMPING
				&& mode != tapSelectionModes.PUSHED_BACK && mode != tapSelectionModes.PUSHED_DOWN && mode != tapSelectionModes.PUSHED_BACK_AND_DOWN) {
			modeBeforeMove = mode;
		}
		if (pushed) {
			// A push on one who is down keeps that state through PUSHED_BACK_AND_DOWN, and
			// stopMoving sets it again at the end.
			mode = stats.isDown() ? tapSelectionModes.PUSHED_BACK_AND_DOWN : tapSelectionModes.PUSHED_BACK;
			animations.setCurrentAnimation("Pushed", "", 0);
		} else if (jumping) {
			mode = tapSelectionModes.JUMPING;
			animations.setCurrentAnimation("Jump;Jumping", "", 0);
		} else if (mode == tapSelectionModes.FOLLOWING || mode == tapSelectionModes.MOVE_THEN_FOLLOW) {
			animations.setCurrentAnimation(getWalkAnimationName(), "", 0);
		} else if (moveSpeed > 1f) {
			mode = tapSelectionModes.CHARGING;
			Weapon weapon = getWeapon("primary_weapon");
			animations.setCurrentAnimation(weapon != null && weapon.isTwoHanded() ? "Charge_2H" : "Charge", "", 0);
		} else {
			mode = tapSelectionModes.MOVING;
			animations.setCurrentAnimation(getWalkAnimationName(), "", 0);
		}
		numLoopPasses = 0;
	}

	/**
	 * Moves the character on along its path by delta. A step is begun only onto a square it may
	 * enter and nobody stands on or is stepping into; in combat every step costs a move point
	 * (those past the normal move points stamina too). Entering a square makes noise, wets or
	 * dries the character, and lets what lies on the square take effect. At the end of the path
	 * the character stops.
	 */
	public void move(float delta, GridSelectionStack selectionStack, HistoryLogObject historyLog, ActiveEffectsList activeEffects, ObjectList objects, Boolean sneakMode, ArrayList<CharacterRenderer> characters, CombatActivity combatActivity) {
		// Falls back to the last grid when none is passed, and remembers one that is.
		if (selectionStack != null) mySelectionStack = selectionStack; else selectionStack = mySelectionStack;
		if (activeEffects != null) activeFX = activeEffects;
		if (!stepping) {
			// Nothing left to walk, or dead: the movement ends.
			if (movementPattern.equals("") || stats.isDead()) {
				stopMoving(false);
				return;
			}
			char step = movementPattern.charAt(0);
			int cx = (int) gridX;
			int cy = (int) gridY;
			int nx = cx;
			int ny = cy;
			switch (step) {
				case 'N': ny++; break;
				case 'S': ny--; break;
				case 'E': nx++; break;
				case 'W': nx--; break;
				default: break;
			}
			// An unknown letter leaves the square unchanged and counts as blocked.
			Boolean blocked = (nx == cx && ny == cy);
			if (!blocked && selectionStack != null) {
				if (!selectionStack.canMoveToCell(this, nx, ny, cx, cy, wingedFlying || stats.isLevitating(), false)) blocked = true;
				// Two characters may not step into the same square at the same time.
				if (selectionStack.someoneMovingToSquare(mUUID, nx, ny)) blocked = true;
			}
			// In combat a steered step needs the ability to move; a push does not.
			if (!blocked && inCombat && !movePushed && !stats.canMove()) blocked = true;
			if (blocked) {
				Log.i(TAG, stats.getCharacterName() + " can't step " + step + " to " + nx + "," + ny);
				// A block drops the rest of the path, not only this step.
				movementPattern = "";
				stopMoving(false);
				return;
			}
			// The letter is used up as the step begins.
			movementPattern = movementPattern.substring(1);
			stepping = true;
			moveFromX = cx;
			moveFromY = cy;
			nextMoveX = nx;
			nextMoveY = ny;
			moveProgress = 0;
			currentMoveDirection = String.valueOf(step);
			// Faces left for W and S, right for N and E; a push keeps the facing it had.
			if (!movePushed) setFlipped(step == 'W' || step == 'S');
			noiseLevelMade = 0;
			moved = true;
			// Only steered steps in combat are paid. Example: a step out of medium or deep water
			// by one who can't swim there counts 2 move points, any other step 1.
			if (inCombat && !movePushed) {
				// a step out of water that the character can't swim costs double
				stats.movePts += (inDeepWater || inMediumWater) && !stats.canAttackDeepWater && !wingedFlying && !stats.isWaterWalking() ? 2 : 1;
				stats.moved = true;
				// Past the normal points each step also costs 1 + walkBeyondLimitStaminaMod
				// stamina, times the target cell's stamina factor: mod 0.5 on a cell of factor 2
				// costs 3.
				if (stats.moveUsingStamina()) {
					float cost = 1f + stats.walkBeyondLimitStaminaMod;
					if (selectionStack != null) cost = cost * selectionStack.getCellStaminaMod(this, nx, ny);
					stats.reduceStamina(cost, 0);
				}
			} else if (!inCombat && isPlayerControlled()
					&& Boolean.TRUE.equals(ScreenManager.getInstance().getSetting(GameSettings.settingNames.NONCOMBAT_STAMINA_DRAIN))) {
				// Outside combat, with the drain setting on, a party member's step costs 0.1 × (1
				// + walkStaminaMod) stamina.
				stats.reduceStamina(0.1f * (1f + stats.walkStaminaMod), 0);
			}
			if (isPlayerControlled() && selectionStack != null && !movePushed) {
				animations.playWalkSound(selectionStack.getGridSound(nx, ny), 0.5f);
			}
		}

		// Example at gameSpeed 25 walking: a delta of 0.1 adds 0.3125, so the step arrives on the
		// fourth such frame.
		moveProgress += delta * gameSpeed * moveSpeed * STEP_RATE;
		if (moveProgress < 1f) {
			// A straight slide between the two squares while progress is below 1.
			gridX = moveFromX + (nextMoveX - moveFromX) * moveProgress;
			gridY = moveFromY + (nextMoveY - moveFromY) * moveProgress;
			return;
		}

		// arrived in the new square
		gridX = nextMoveX;
		gridY = nextMoveY;
		stepping = false;
		nextMoveX = -1;
		nextMoveY = -1;
		currentMoveDirection = "";
		inNewSquare = true;
		moved = true;
		// Noise and water are settled on arrival, then whatever lies on the square takes effect.
		noiseLevelMade = getStepNoise(sneakMode);
		handleWater(selectionStack, false);
		if (selectionStack != null && activeFX != null) {
			checkForActiveEffect(selectionStack, historyLog, objects, "moved into square", true, characters, true, combatActivity);
		}
		// the next leg of a long walk
		if (movementPattern.equals("") && walkGoalX >= 0 && mode == tapSelectionModes.MOVING && !inCombat && selectionStack != null
				&& !stats.isDead() && ((int) gridX != walkGoalX || (int) gridY != walkGoalY)) {
			// Only a plain walk outside combat continues; findPath gives the next leg, or "" when
			// there is none, which ends the walk below.
			movementPattern = findPath(selectionStack, walkGoalX, walkGoalY, null, false);
		}
		if (movementPattern.equals("") || stats.isDead()) {
			stopMoving(false);
		}
	}

	// the noise a step makes: more in armour (less for the muffled), half when sneaking, little
	// when flying
	private float getStepNoise(Boolean sneakMode) {
		float noise = 0.5f;
		for (Armor armor : armors.values()) {
			noise += armor.getNoise();
		}
		// Example: 0.5 plus 1.5 of armour noise is 2; muffling 0.25 makes it 1.5, and sneaking
		// 0.75.
		noise = noise * (1f - stats.getMuffling());
		if (Boolean.TRUE.equals(sneakMode)) noise = noise * 0.5f;
		if (wingedFlying) noise = noise * 0.5f;
		return Math.max(0, noise);
	}

	/** The walk with the torch held, where the body's animations have one; else the plain walk. */
	private String getWalkAnimationName() {
		if (hasTorchPrimary() && animations.animationExists("Walk_torch")) return "Walk_torch";
		if (hasTorchSecondary() && animations.animationExists("Walk_torch_secondary")) return "Walk_torch_secondary";
		return "Walk";
	}

	private Boolean isMoving() {
		return stepping || !movementPattern.equals("");
	}

	private Boolean isPushed() {
		return mode == tapSelectionModes.PUSHED_BACK || mode == tapSelectionModes.PUSHED_DOWN || mode == tapSelectionModes.PUSHED_BACK_AND_DOWN;
	}

	// Ends the movement. A step under way is cut short on the nearer of its two squares when
	// snap is set (otherwise the character is left where it is). A walk ends in
	// CHECKING_MOVEMENT (or camping, when the walk was to the camp site), a charge or jump in the
	// mode it interrupted, a push in the mode the character had (and down, if it was knocked
	// down too).
	private void stopMoving(Boolean snap) {
		if (stepping && snap) {
			// Example: progress 0.6 lands on the square entered, 0.4 on the square left.
			if (moveProgress >= 0.5f) {
				gridX = nextMoveX;
				gridY = nextMoveY;
				inNewSquare = true;
			} else {
				gridX = moveFromX;
				gridY = moveFromY;
			}
			moved = true;
		}
		stepping = false;
		movementPattern = "";
		walkGoalX = -1;
		walkGoalY = -1;
		currentMoveDirection = "";
		nextMoveX = -1;
		nextMoveY = -1;
		moveSpeed = 1f;
		// Read now, before the mode is restored below.
		Boolean wasPushedDown = (mode == tapSelectionModes.PUSHED_BACK_AND_DOWN || mode == tapSelectionModes.PUSHED_DOWN);
		switch (mode) {
			case MOVING:
				if (campAfterMove) {
					campAfterMove = false;
					setMode(tapSelectionModes.CAMPING, 0);
				} else {
					// Through setMode, so input reopens and the grid is wiped for the next choice.
					setMode(tapSelectionModes.CHECKING_MOVEMENT, 0);
				}
				break;
			case CHARGING:
			case JUMPING:
			case PUSHED_BACK:
			case PUSHED_DOWN:
			case PUSHED_BACK_AND_DOWN:
				// Set directly, not through setMode, so the restored mode's entry effects
				// (animation, grid wipe) do not run again.
				mode = modeBeforeMove != null ? modeBeforeMove : tapSelectionModes.NOTHING;
				// A walk cut off by a push resumes as choosing a move, not as walking.
				if (mode == tapSelectionModes.MOVING) mode = tapSelectionModes.CHECKING_MOVEMENT;
				break;
			default:
				break;
		}
		movePushed = false;
		// The down state is set once the push has ended, so the pose chosen below shows it.
		if (wasPushedDown) stats.setDownStatus(true);
		if (!stats.isDead()) {
			setDefaultAnimationName();
			animations.setCurrentAnimation(defaultAnimationName, "", 0);
		}
	}

	public String getMovementPattern() {
		return movementPattern;
	}

	/**
	 * The way to a square (its steps, "" when there is none), through GridSelectionStack's path
	 * finder: around characters, objects and walls, shunning fire and the like.
	 */
	public String getMovementPatternToSpot(GridSelectionStack selectionStack, int x, int y) {
		if (selectionStack == null) selectionStack = mySelectionStack;
		if (selectionStack == null) return "";
		return findPath(selectionStack, x, y, null, inCombat);
	}

	// GridSelectionStack's path finder gives up on far squares (it tries every way there, and
	// stops after a number of tries set by the reach), so a far square is made for leg by leg.
	private static final int LEG_LENGTH = 5;
	private static final int LEG_TRIES = 10;

	// The way to (x, y), or, when the path finder finds none and the square is far, the way to
	// the square LEG_LENGTH or fewer steps away that is nearest to it (so the result need not end
	// on (x, y)). aggressor is a character standing on the destination, handed to the finder.
	private String findPath(GridSelectionStack selectionStack, int x, int y, CharacterRenderer aggressor, Boolean combat) {
		int cx = (int) gridX;
		int cy = (int) gridY;
		if (cx == x && cy == y) return "";
		Boolean flying = wingedFlying || stats.isLevitating();
		int distance = library.getDistance(cx, cy, x, y);
		// Search depth is the distance plus 4, at least 8: 12 for a square 8 away.
		String path = selectionStack.getShortestPath(this, Math.max(distance + 4, 8), cx, cy, x, y, aggressor, false, flying, true, 5, false, "", combat);
		// Near squares, LEG_LENGTH (5) or fewer steps away, get no fallback: no path means none.
		if (!path.equals("") || distance <= LEG_LENGTH) return path;
		ArrayList<int[]> legs = new ArrayList<>();
		for (int dx = -LEG_LENGTH; dx <= LEG_LENGTH; dx++) {
			for (int dy = -LEG_LENGTH; dy <= LEG_LENGTH; dy++) {
				int steps = Math.abs(dx) + Math.abs(dy);
				int lx = cx + dx;
				int ly = cy + dy;
				// Candidates lie within LEG_LENGTH steps, on the map, closer to the goal than the
				// character is, and unoccupied.
				if (steps == 0 || steps > LEG_LENGTH || lx < 0 || ly < 0
						|| lx >= selectionStack.getLayerWidth() || ly >= selectionStack.getLayerHeight()) continue;
				int left = library.getDistance(lx, ly, x, y);
				if (left >= distance || selectionStack.checkSquareForCharacter(lx, ly) != null) continue;
				// -steps as the second key, so among squares equally close to the goal the one
				// farther from the character is tried first.
				legs.add(new int[] { lx, ly, left, -steps });
			}
		}
		// Sorted by the distance left, then by more steps first.
		legs.sort((a, b) -> a[2] != b[2] ? Integer.compare(a[2], b[2]) : Integer.compare(a[3], b[3]));
		// At most LEG_TRIES searches, so the cost of a long walk stays bounded.
		for (int i = 0; i < legs.size() && i < LEG_TRIES; i++) {
			int[] leg = legs.get(i);
			path = selectionStack.getShortestPath(this, LEG_LENGTH + 4, cx, cy, leg[0], leg[1], null, false, flying, true, 5, false, "", combat);
			if (!path.equals("")) return path;
		}
		return "";
	}

	// where a path from the character's square ends
	private int[] pathEnd(String path) {
		int x = (int) gridX;
		int y = (int) gridY;
		// Example: from (2,2), "NNE" ends at (3,4).
		for (int i = 0; i < path.length(); i++) {
			switch (path.charAt(i)) {
				case 'N': y++; break;
				case 'S': y--; break;
				case 'E': x++; break;
				case 'W': x--; break;
				default: break;
			}
		}
		return new int[] { x, y };
	}

	/**
	 * The square the character is stepping into, -1 when it is not stepping.
	 */
	public int getNextMoveX() {
		return nextMoveX;
	}

	public int getNextMoveY() {
		return nextMoveY;
	}

	/**
	 * Stops the character at once, on the nearer square of a step under way.
	 */
	public void resetMovement() {
		if (isMoving()) {
			// Snapping only when the coordinates are on the map; otherwise the character is left
			// where it is.
			stopMoving(gridX >= 0 && gridY >= 0);
		}
		startedMoving = false;
	}

	/**
	 * Drops where the character was going: the rest of its path (a step under way is finished),
	 * a camp site it was walking to, and a click it was about to confirm. A party member moving
	 * before following goes back to following.
	 */
	public void resetMovingTo() {
		// A step under way is not cut: stepping stays set, so move finishes the step, finds the
		// pattern empty and stops.
		movementPattern = "";
		walkGoalX = -1;
		walkGoalY = -1;
		campAfterMove = false;
		pendingClickX = -1;
		pendingClickY = -1;
		if (mode == tapSelectionModes.MOVE_THEN_FOLLOW) mode = tapSelectionModes.FOLLOWING;
	}

	/**
	 * The way of the step under way: "N", "S", "E" or "W", "" when not stepping.
	 */
	public String getMyCurrentMoveDirection() {
		return currentMoveDirection;
	}

	/**
	 * Whether the movement range and the path to the chosen square are drawn: while the
	 * player's character looks for where to move.
	 */
	public Boolean getShowTravel() {
		return isSelected && selectionShown && mode == tapSelectionModes.CHECKING_MOVEMENT && controllable();
	}

	/**
	 * Reads the water of the character's square: shallow, medium or deep (none for those who fly,
	 * levitate or walk on water). Deep water turns to the swimming animations. A change, unless
	 * silent, splashes.
	 */
	public void handleWater(GridSelectionStack selectionStack, Boolean silent) {
		if (selectionStack == null) selectionStack = mySelectionStack;
		if (selectionStack == null) return;
		int x = (int) gridX;
		int y = (int) gridY;
		// Off the map the water flags stay as they were.
		if (x < 0 || y < 0 || x >= selectionStack.getLayerWidth() || y >= selectionStack.getLayerHeight()) return;
		Boolean wasInWater = inWater;
		Boolean wasDeep = inDeepWater;
		// Fliers, levitators and water walkers are never in water.
		Boolean above = wingedFlying || stats.isLevitating() || stats.isWaterWalking();
		inWater = !above && selectionStack.isCellWater(x, y);
		inMediumWater = inWater && selectionStack.isCellMediumWater(x, y);
		inDeepWater = inWater && selectionStack.isCellDeepWater(x, y);
		animations.usingSwimAnimations = inDeepWater;
		// Only a change picks the animations again, so wading through a pool does not reset them
		// every step.
		if (!wasInWater.equals(inWater) || !wasDeep.equals(inDeepWater)) {
			animations.clearAllStoredAnimations();
			setDefaultAnimationName();
			// The splash sounds on entering water or changing depth within it, not on leaving it.
			if (!silent && inWater) library.playSound("splash");
		}
	}

	/**
	 * How much a creature dreads water (the monster's waterVulnerable); 0 for everyone else.
	 */
	public float getWaterVulnerability() {
		if (monsterLibraryId.equals("")) return 0;
		Monster monster = library.getMonster(monsterLibraryId);
		return monster == null ? 0 : monster.waterVulnerable;
	}

	/**
	 * Hands the character a click on a grid square (null clears it), to be acted on in its next
	 * frame; the square it stood on when clicked is kept with it.
	 */
	public void setGridClicked(Vector2 gridClicked, Boolean doubleTap) {
		this.gridClicked = gridClicked;
		this.gridClickedDoubleTap = doubleTap;
		this.spotWhenGridClicked = new Vector2((int) gridX, (int) gridY);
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

	/**
	 * Forgets the click and the square picked by an earlier click, so the next click picks anew.
	 */
	public void clearGridClicked() {
		gridClicked = null;
		gridClickedDoubleTap = false;
		pendingClickX = -1;
		pendingClickY = -1;
	}

	public void setHandledClick(Boolean handledClick) {
		this.handledClick = handledClick;
	}

	public void setAcceptingInput() {
		acceptingInput = true;
	}

	public Boolean isAcceptingInput() {
		return acceptingInput;
	}

	/**
	 * Wipes the drawn range and targets, so the character's mode draws them afresh.
	 */
	public void resetSelectionStack() {
		if (mySelectionStack != null) {
			mySelectionStack.clear();
			mySelectionStack.clearTargetGrid();
		}
		selectionShown = false;
		pendingClickX = -1;
		pendingClickY = -1;
	}

	public void setAutoMoveDirection(autoMoveDirections autoMoveDirection) {
		this.autoMoveDirection = autoMoveDirection;
	}

	/**
	 * Moves the character from one spot to its square over time seconds, as a creature dropping
	 * from above; it lands at the end.
	 */
	public void setMoveForAction(float fromX, float fromY, int toX, int toY, float time) {
		actionMoveFromX = fromX;
		actionMoveFromY = fromY;
		actionMoveToX = toX;
		actionMoveToY = toY;
		// A time of 0 or less becomes 0.01, so the slide still finishes on the next update and
		// nothing divides by zero.
		actionMoveTime = time > 0 ? time : 0.01f;
		actionMoveElapsed = 0;
		// Placed at the start spot at once.
		gridX = fromX;
		gridY = fromY;
		moved = true;
	}

	// the move of setMoveForAction, carried on with the animation clock
	private void advanceActionMove(float delta) {
		if (actionMoveTime <= 0) return;
		actionMoveElapsed += delta;
		// Example: time 0.5 with 0.2 elapsed gives ratio 0.4, that share of the way.
		float ratio = Math.min(1f, actionMoveElapsed / actionMoveTime);
		gridX = actionMoveFromX + (actionMoveToX - actionMoveFromX) * ratio;
		gridY = actionMoveFromY + (actionMoveToY - actionMoveFromY) * ratio;
		moved = true;
		if (ratio >= 1f) {
			gridX = actionMoveToX;
			gridY = actionMoveToY;
			// actionMoveTime 0 marks the slide as done, so later calls return at once.
			actionMoveTime = 0;
		}
	}

	// a party member trailing the formation leader: in a line each one follows the member
	// before it, in a cluster the leader, in the looser formations within two squares of the
	// leader; a step at a time, so the way is found again as the leader goes on
	private void followLeader(CharacterRenderer leader, String formation, ArrayList<CharacterRenderer> characters, GridSelectionStack selectionStack, HistoryLogObject historyLog) {
		if (leader == null || leader == this || selectionStack == null || !isOnExpedition()) return;
		CharacterRenderer anchor = leader;
		// keep is how near counts as close enough: 1 in a line or cluster, 2 in the looser
		// formations.
		int keep = 1;
		if ("line".equals(formation) && characters != null) {
			int best = -1;
			for (CharacterRenderer other : characters) {
				if (other == null || other == this || !other.isPlayerControlled() || !other.isOnExpedition() || other.stats.isDead()) continue;
				// The living expedition member with the nearest lower order is followed; the first
				// in line keeps the leader.
				if (other.formationOrder < formationOrder && other.formationOrder > best) {
					best = other.formationOrder;
					anchor = other;
				}
			}
		} else if (!"cluster".equals(formation)) {
			keep = 2;
		}
		int distance = library.getDistance(this, anchor);
		if (distance <= keep) {
			// Close enough: a MOVE_THEN_FOLLOW member settles into FOLLOWING once the leader has
			// stopped.
			if (mode == tapSelectionModes.MOVE_THEN_FOLLOW && !leader.isMoving()) mode = tapSelectionModes.FOLLOWING;
			return;
		}
		if (!stats.canMove()) return;
		String path = selectionStack.getShortestPath(this, Math.max(distance + 4, 8), (int) gridX, (int) gridY, (int) anchor.getGridX(), (int) anchor.getGridY(), anchor, false,
				wingedFlying || stats.isLevitating(), true, 5, false, "", false);
		// Only the first step is taken; the next frame finds the way again towards where the
		// anchor is then.
		if (path.length() > keep) {
			// Lagging more than keep + 2 squares walks at 1.5 to catch up; followers keep their
			// mode, so this is not a charge.
			setMoveTo(selectionStack, path.substring(0, 1), distance > keep + 2 ? 1.5f : 1f, false, false, false, historyLog);
		}
	}

	///////////////////////////////
	// Fighting
	///////////////////////////////

	public CharacterRenderer getTarget() {
		return target;
	}

	/**
	 * The character this one means to attack; its id is what a save keeps of it.
	 */
	public void setTarget(CharacterRenderer target) {
		this.target = target;
		mTargetUUID = (target != null) ? target.getId().toString() : "";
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

	/**
	 * The one attacking now (set as the blow is rolled), and whether it fights in melee.
	 */
	public void setAttacker(CharacterRenderer attacker, Boolean melee) {
		this.attacker = attacker;
		// Attacking oneself neither sets lastAttackedBy nor restarts the count.
		if (attacker != null && attacker != this) {
			lastAttackedBy = attacker;
			turnsSinceAttacked = 0;
		}
		lastAttackWasMelee = melee;
	}

	/**
	 * Records an attack by attacker once it is settled: the character (and its stats) know they
	 * were attacked, and hit if the blow was not a miss, which ends any defending.
	 */
	public void setWasAttacked(CharacterRenderer attacker) {
		if (attacker != null && attacker != this) {
			this.attacker = attacker;
			lastAttackedBy = attacker;
		}
		turnsSinceAttacked = 0;
		stats.setWasAttacked(meleeResult == meleeResults.HIT || meleeResult == meleeResults.CRITICAL);
	}

	public CharacterRenderer getLastAttackedBy() {
		return lastAttackedBy;
	}

	/**
	 * After loading: the target is found again by the id kept in the save.
	 */
	public void relinkTargets(CharacterList characters) {
		if (mTargetUUID == null || mTargetUUID.equals("") || characters == null) return;
		try {
			// A malformed id from a save would throw from UUID.fromString; it is logged and the
			// target left empty.
			target = characters.getCharacter(UUID.fromString(mTargetUUID));
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "bad target id " + mTargetUUID);
			target = null;
		}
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

	/**
	 * The damage of a blow on this character after everything that stands in its way. In order:
	 * physical resistance (physical blows) and magic resistance (magic ones) take their share;
	 * the armorBypass share of the blow goes past all protection; shields from abilities riding
	 * on the character soak up what they can; then, for a physical blow, the armour worn on the
	 * area hit soaks up as much as its damage reduction (getDamageReduction: its durability left)
	 * and is worn down by what it soaked, times 1 + damageMultiplier (at most to nothing). A blow
	 * spread over the whole body (useMultiPart, OTHER or BODY) falls in equal shares on the five
	 * areas, each soaked by its own piece. A bare area soaks nothing. Health drained passes
	 * untouched.
	 */
	public float mitigateDamage(float damage, Armor.armorAreaTypes areaHit, float bypassPercentage, float damageMultiplier, Boolean useMultiPart, Boolean physicalAttack, Boolean magicAttack, Boolean spiritAttack, Boolean drainHealth, HistoryLogObject historyLog) {
		if (damage <= 0 || Boolean.TRUE.equals(drainHealth)) return damage;
		float dmg = damage;
		if (Boolean.TRUE.equals(physicalAttack) && !Boolean.TRUE.equals(magicAttack)) {
			// Resistance is clamped to -1..1, so a negative value can at most double the blow:
			// -0.5 turns 10 into 15.
			dmg = dmg * (1f - MathUtils.clamp(stats.getPhysicalResist(), -1f, 1f));
		}
		// A blow that is both physical and magic meets only the magic resistance.
		if (Boolean.TRUE.equals(magicAttack)) {
			dmg = dmg * (1f - MathUtils.clamp(stats.getMagicResist(), -1f, 1f));
		}
		// Example: 20 after resistance with bypass 0.25 splits into 5 that passes everything and
		// 15 that meets shields and armour.
		float bypass = dmg * MathUtils.clamp(bypassPercentage, 0f, 1f);
		float remaining = dmg - bypass;

		// shields riding on the character
		if (remaining > 0 && activeFX != null) {
			for (int i = 0; i < activeFX.getActiveEffects().size && remaining > 0; i++) {
				Effect effect = activeFX.getActiveEffects().get(i);
				// Only effects riding on this character soak, each up to what it has left, and
				// each is used up by what it soaks.
				if (effect != null && effect.movesWithCharacter == this && effect.damageMitigation > 0) {
					float soaked = Math.min(remaining, effect.damageMitigation);
					effect.damageMitigation -= soaked;
					remaining -= soaked;
					addToLog(historyLog, "[id:" + getPlainId() + "][protection_icon]Protection absorbs " + Library.round(soaked, 1) + " damage.");
				}
			}
		}

		// armour, for physical blows
		if (remaining > 0 && Boolean.TRUE.equals(physicalAttack) && areaHit != null) {
			Boolean wholeBody = Boolean.TRUE.equals(useMultiPart) || areaHit == Armor.armorAreaTypes.OTHER || areaHit == Armor.armorAreaTypes.BODY;
			if (wholeBody) {
				// Example: 10 spread over the body is 2 per area; a bare head lets its 2 through.
				float share = remaining / BODY_AREAS.length;
				float through = 0;
				for (Armor.armorAreaTypes area : BODY_AREAS) {
					through += soakWithArmor(area, share, damageMultiplier, historyLog);
				}
				remaining = through;
			} else if (areaHit != Armor.armorAreaTypes.NOTHING) {
				remaining = soakWithArmor(areaHit, remaining, damageMultiplier, historyLog);
			}
		}
		// The bypass and whatever got through are added and rounded to one decimal.
		return Library.round(bypass + remaining, 1);
	}

	// what of a blow on one area gets through the armour worn there; the armour is worn down by
	// what it soaked
	private float soakWithArmor(Armor.armorAreaTypes area, float damage, float damageMultiplier, HistoryLogObject historyLog) {
		Armor armor = getArmor(area.toString());
		if (armor == null || damage <= 0) return damage;
		float reduction = armor.getDamageReduction(this, library);
		// Armour worn down to no reduction soaks nothing.
		if (reduction <= 0) return damage;
		float soaked = Math.min(damage, reduction);
		// Example: soaking 4 with damageMultiplier 0.5 wears 6 off the piece, capped at its
		// maximum.
		float wear = soaked * (1f + damageMultiplier);
		// The maximum is asked without a wearer (null), unlike the reduction.
		float max = armor.getDamageReductionMax(null, library);
		armor.damageTaken = Math.min(max, armor.damageTaken + wear);
		addToLog(historyLog, "[id:" + getPlainId() + "][armor_icon]" + Library.toTitleCase(armor.name) + " absorbs " + Library.round(soaked, 1) + " damage.");
		if (armor.damageTaken >= max) {
			addToLog(historyLog, stats.getCharacterNamePossessive() + " " + armor.name + " is ruined!");
		}
		return damage - soaked;
	}

	/**
	 * The damage bonus of an attack (a fraction, 0.2 is +20%): CharacterStats' bonus for the
	 * ability and weapon, a damage buff while it lasts, and the bonuses against the kind of being
	 * the defender is (none without a defender).
	 */
	public float getDamageMod(Ability ability, Weapon weapon, CharacterRenderer defender, Boolean ranged) {
		Weapon shield = getShield();
		// The shield is handed over only when it is one-handed.
		float mod = stats.getDamageMod(ability, weapon, ranged, isDualWielding(), shield != null && !shield.isTwoHanded() ? shield : null);
		// The temporary damage bonus counts only while its status lasts.
		if (stats.damageStatus > 0) mod += stats.tempDamageMod;
		if (defender != null) {
			Monster.monsterTypes type = defender.stats.beingType;
			if (type != null && type != Monster.monsterTypes.NONE) {
				// Example: +0.1 from the stats against the defender's kind and +0.15 from the
				// ability add to the base bonus.
				if (stats.MTDmgMonsterType == type) mod += stats.MTDmgMod;
				if (stats.MTTempDmgMonsterType == type) mod += stats.MTTempDmgMod;
				if (ability != null && ability.monsterType == type && ability.MTDmgBonus != 0) {
					mod += ability.getMTDmgMod(stats.getAbilityFactor(ability.UID));
				}
			}
		}
		return mod;
	}

	/**
	 * The sum of the damage reduction of all armour worn (each piece guards only its own area).
	 */
	public float getTotalArmorDamageReduction() {
		float total = 0;
		for (Armor armor : armors.values()) {
			total += armor.getDamageReduction(this, library);
		}
		return total;
	}

	/**
	 * Where a blow lands, by the size of the body's areas: torso 5, legs 3, head and feet 1.5
	 * each, hands 1.
	 */
	public Armor.armorAreaTypes getRandomSpotHit() {
		float total = 0;
		for (float size : BODY_AREA_SIZES) total += size;
		// A roll in 0..12 walks the sizes: 4.2 falls on the torso, 6.0 on the legs (5 to 8), 12 on
		// the hands.
		float roll = MathUtils.random(total);
		for (int i = 0; i < BODY_AREAS.length; i++) {
			roll -= BODY_AREA_SIZES[i];
			if (roll <= 0) return BODY_AREAS[i];
		}
		// Reached only if float rounding leaves the roll above 0 after the last area.
		return Armor.armorAreaTypes.TORSO;
	}

	/**
	 * Where an aimed blow lands: one of the areas named by letters (H head, T torso, P legs,
	 * B feet, G hands), picked at random; anywhere when none is named.
	 */
	public Armor.armorAreaTypes getRandomSpotHit(String targetArea) {
		ArrayList<Armor.armorAreaTypes> areas = new ArrayList<Armor.armorAreaTypes>();
		// Letters combine: "HT" hits the head or the torso at even odds.
		if (targetArea != null) {
			if (targetArea.contains("H")) areas.add(Armor.armorAreaTypes.HEAD);
			if (targetArea.contains("T")) areas.add(Armor.armorAreaTypes.TORSO);
			if (targetArea.contains("P")) areas.add(Armor.armorAreaTypes.PANTS);
			if (targetArea.contains("B")) areas.add(Armor.armorAreaTypes.BOOTS);
			if (targetArea.contains("G")) areas.add(Armor.armorAreaTypes.GLOVES);
		}
		if (areas.size() == 0) return getRandomSpotHit();
		// MathUtils.random(int) includes its bound, so size - 1 can pick every index.
		return areas.get(MathUtils.random(areas.size() - 1));
	}

	/**
	 * The area least protected (by the damage reduction of its armour, a bare area having none);
	 * a precise blow goes there. Among equals one is picked at random.
	 */
	public Armor.armorAreaTypes getLeastArmoredSpotHit() {
		ArrayList<Armor.armorAreaTypes> least = new ArrayList<Armor.armorAreaTypes>();
		float lowest = Float.MAX_VALUE;
		for (Armor.armorAreaTypes area : BODY_AREAS) {
			Armor armor = getArmor(area.toString());
			float reduction = (armor == null) ? 0 : armor.getDamageReduction(this, library);
			if (reduction < lowest) {
				lowest = reduction;
				least.clear();
			}
			// Equals collect; a lower value clears the list first. Bare hands and bare feet, both
			// 0, make a coin flip between them.
			if (reduction == lowest) least.add(area);
		}
		return least.get(MathUtils.random(least.size() - 1));
	}

	/**
	 * How the character meets a blow once it is rolled: hit, it flinches (Get_Hit) to the sound
	 * of the weapon striking (on metal when the armour there is metal); missed, it blocks with
	 * its shield or weapon in melee, else dodges. For a ranged blow the reaction is the second
	 * one, played when the missile arrives.
	 */
	public AttackString getDefenseAnimation(CharacterRenderer attacker, Weapon attackWeapon, Boolean meleeMode, Boolean ranged) {
		AttackString defense = new AttackString();
		String anim;
		String sound = "";
		if (meleeResult == meleeResults.MISS) {
			Weapon right = getWeapon("primary_weapon");
			if (getShield() != null && !Boolean.TRUE.equals(ranged)) {
				anim = "Block_with_Shield";
				if (attackWeapon != null) sound = attackWeapon.getSoundEffect(getShield().isMetal() ? Weapon.weaponActions.SHIELD_METAL : Weapon.weaponActions.SHIELD, ranged);
			} else if (Boolean.TRUE.equals(meleeMode) && right != null && right.isMeleeWeapon() && !isTorch(right)) {
				anim = (right.weaponType == Weapon.weaponTypes.CROSSBOW) ? "Block_with_Crossbow" : (right.isTwoHanded() ? "Block_with_Primary_2H" : "Block_with_Primary");
				if (attackWeapon != null) sound = attackWeapon.getSoundEffect(Weapon.weaponActions.BLOCK, ranged);
			} else {
				anim = "Dodge";
				if (attackWeapon != null) sound = attackWeapon.getSoundEffect(Weapon.weaponActions.MISS, ranged);
			}
		} else if (meleeResult == meleeResults.HIT || meleeResult == meleeResults.CRITICAL) {
			anim = "Get_Hit";
			if (attackWeapon != null) {
				Boolean metal = false;
				// Any metal piece worn anywhere gives the metal hit sound, not only the piece on
				// the area hit.
				for (Armor armor : armors.values()) {
					if (armor.isMetal()) metal = true;
				}
				sound = attackWeapon.getSoundEffect(metal ? Weapon.weaponActions.HIT_METAL : Weapon.weaponActions.HIT, ranged);
			}
		} else {
			anim = "";
		}
		if (Boolean.TRUE.equals(ranged)) {
			defense.secondAttack = anim;
			defense.secondSound = sound;
		} else {
			defense.firstAttack = anim;
			defense.firstSound = sound;
		}
		return defense;
	}

	/**
	 * Settles a blow on this character once CombatActivity has rolled it (result) and worked out
	 * its damage: defending costs reduceStamina whether or not it lands; a blow that lands takes
	 * damage (raw damage lowers the health limit too; stamina instead for abilities that drain
	 * stamina; an ability that drains health gives it to the attacker), then the fire, ice, shock
	 * and poison of the weapon or ability and the ailments they may cause (each rolled by
	 * CharacterStats against this character's resistances), and may push the character away.
	 */
	public void resolveAttack(CharacterRenderer attacker, meleeResults result, Weapon weapon, Weapon secondaryWeapon, Ability ability, float reduceStamina, float reduceHealth, float damage, float rawDamage, HistoryLogObject historyLog, ActiveEffectsList activeEffects, GridSelectionStack selectionStack, ObjectList objects, Boolean waitForEndlag, String source, ArrayList<CharacterRenderer> characters, Boolean showHistoryLog) {
		if (activeEffects != null) activeFX = activeEffects;
		if (selectionStack == null) selectionStack = mySelectionStack;
		if (stats.isDead()) return;
		// A null result keeps the one already set, e.g. by activateEffect.
		if (result != null) meleeResult = result;
		Log.i(TAG, stats.getCharacterName() + " resolveAttack(" + source + "): " + meleeResult + " dmg=" + damage + " raw=" + rawDamage + " stam=" + reduceStamina);
		if (attacker != null && attacker != this) {
			this.attacker = attacker;
			lastAttackedBy = attacker;
			turnsSinceAttacked = 0;
		}
		if (reduceStamina > 0) stats.reduceStamina(reduceStamina, 0);
		defenderGotHit = false;
		// Nothing more on a miss, or on a blank NOTHING with no damage, no health loss and no
		// ability.
		if (meleeResult == meleeResults.MISS || (meleeResult == meleeResults.NOTHING && damage <= 0 && reduceHealth <= 0 && ability == null)) {
			return;
		}

		// The ability's strength factor comes from the attacker's stats; 0 without an attacker or
		// an ability.
		int factor = (attacker != null && ability != null) ? attacker.stats.getAbilityFactor(ability.UID) : 0;
		Boolean spiritual = (ability != null && ability.spirit) || (weapon != null && weapon.spirit);
		// Example: damage 8 and reduceHealth 2 take 10.
		float healthLoss = damage + reduceHealth;
		if (healthLoss > 0) {
			// A stamina-draining ability takes the loss from stamina instead, with the raw part
			// lowering the stamina limit.
			if (ability != null && ability.drainStamina) {
				stats.reduceStamina(healthLoss, rawDamage);
			} else {
				stats.reduceHealth(healthLoss, rawDamage, historyLog, true, spiritual);
			}
			addNotification("-" + Library.round(healthLoss, 1), Notification.iconTypes.HIT);
			defenderGotHit = true;
			if (ability != null && ability.drainHealth && attacker != null && attacker != this) {
				// The attacker regains exactly what was taken, 10 in the example above.
				attacker.stats.reduceHealth(-healthLoss, 0, historyLog, false, false);
				attacker.addNotification("+" + Library.round(healthLoss, 1), Notification.iconTypes.HEALTH);
			}
		}

		// the weapon's own elements and ailments come with plain blows and weapon abilities
		Boolean weaponCounts = weapon != null && (ability == null || ability.weaponDmg);
		if (weaponCounts) {
			// Permanent and temporary values are added: fire 2..4 plus a temporary 1..1 rolls from
			// 3..5 before modifiers.
			applyElements(attacker, weapon.baseFireDmg + weapon.tempBaseFireDmg, weapon.maxFireDmg + weapon.tempMaxFireDmg,
					weapon.baseIceDmg + weapon.tempBaseIceDmg, weapon.maxIceDmg + weapon.tempMaxIceDmg,
					weapon.baseShockDmg + weapon.tempBaseShockDmg, weapon.maxShockDmg + weapon.tempMaxShockDmg,
					weapon.basePoisonDmg + weapon.tempBasePoisonDmg, weapon.maxPoisonDmg + weapon.tempMaxPoisonDmg, historyLog);
			if (attacker != null && !stats.isDead()) applyWeaponAilments(attacker, weapon, historyLog);
		}
		// Offensive abilities add their own elements and ailments on top of the weapon's.
		if (ability != null && ability.offense) {
			applyElements(attacker, ability.getBaseFireDmg(factor), ability.getMaxFireDmg(factor), ability.getBaseIceDmg(factor), ability.getMaxIceDmg(factor),
					ability.getBaseShockDmg(factor), ability.getMaxShockDmg(factor), ability.getBasePoisonDmg(factor), ability.getMaxPoisonDmg(factor), historyLog);
			if (!stats.isDead()) applyAbilityAilments(attacker, ability, factor, historyLog, selectionStack);
		}
		// A landed ailment counts as being hit, so damage-answering abilities react to it too.
		if (defenderAffliction) defenderGotHit = true;
		if (!stats.isDead() && stats.health <= 0 && !stats.spirit) {
			// at 0 health (with the final hit to kill) the character goes down
			stats.setDownStatus(true);
		}
	}

	// fire, ice and shock hurt at once, poison lingers; each rolled by the attacker's stats
	// against this character's resistance
	private void applyElements(CharacterRenderer attacker, float fireMin, float fireMax, float iceMin, float iceMax, float shockMin, float shockMax,
							   float poisonMin, float poisonMax, HistoryLogObject historyLog) {
		// Without an attacker the defender's own stats roll.
		CharacterStats source = (attacker != null) ? attacker.stats : stats;
		if (fireMax > 0 && !stats.isDead()) {
			if (source.getRandomFireChance(this, 0, historyLog, library) == CharacterStats.effectResults.HIT) {
				// Example: fire 2..4 with fireDamageMod 0.5 rolls within 3..6.
				float dmg = source.getRandomFireDamage(fireMin * (1 + source.fireDamageMod), fireMax * (1 + source.fireDamageMod), this);
				if (dmg > 0) {
					// Each element also lowers the health limit by RAW_SHARE of its damage.
					stats.reduceHealth(dmg, dmg * RAW_SHARE, historyLog, true, false);
					wasDamagedByFire = true;
					defenderAffliction = true;
					addToLog(historyLog, "[id:" + getPlainId() + "][fire_icon][Color:FF0000FF]" + Library.round(dmg, 1) + " fire damage[].");
					addNotification("-" + Library.round(dmg, 1), Notification.iconTypes.FIRE);
				}
			}
		}
		if (iceMax > 0 && !stats.isDead()) {
			if (source.getRandomIceChance(this, 0, historyLog, library) == CharacterStats.effectResults.HIT) {
				float dmg = source.getRandomIceDamage(iceMin * (1 + source.iceDamageMod), iceMax * (1 + source.iceDamageMod), this);
				if (dmg > 0) {
					stats.reduceHealth(dmg, dmg * RAW_SHARE, historyLog, true, false);
					wasDamagedByIce = true;
					defenderAffliction = true;
					addToLog(historyLog, "[id:" + getPlainId() + "][ice_icon][Color:FF0000FF]" + Library.round(dmg, 1) + " ice damage[].");
					addNotification("-" + Library.round(dmg, 1), Notification.iconTypes.ICE);
				}
			}
		}
		if (shockMax > 0 && !stats.isDead()) {
			if (source.getRandomShockChance(this, 0, historyLog, library) == CharacterStats.effectResults.HIT) {
				float dmg = source.getRandomShockDamage(shockMin * (1 + source.shockDamageMod), shockMax * (1 + source.shockDamageMod), this);
				if (dmg > 0) {
					stats.reduceHealth(dmg, dmg * RAW_SHARE, historyLog, true, false);
					wasDamagedByShock = true;
					defenderAffliction = true;
					addToLog(historyLog, "[id:" + getPlainId() + "][shock_icon][Color:FF0000FF]" + Library.round(dmg, 1) + " shock damage[].");
					addNotification("-" + Library.round(dmg, 1), Notification.iconTypes.SHOCK);
				}
			}
		}
		if (poisonMax > 0 && !stats.isDead()) {
			if (source.getRandomPoisonChance(this, 0, historyLog, library) == CharacterStats.effectResults.HIT) {
				float dmg = source.getRandomPoisonDamage(poisonMin * (1 + source.poisonDamageMod), poisonMax * (1 + source.poisonDamageMod), this);
				if (dmg > 0) {
					// Poison hurts nothing now: it sets a three-turn poison of the rolled
					// strength, paid in stamina at turn starts.
					stats.setPoisonStatus(3, dmg);
					defenderAffliction = true;
					addToLog(historyLog, "[id:" + getPlainId() + "][poison_icon]" + stats.getCharacterName() + " is [Color:FF0000FF]poisoned[].");
					addNotification("POISONED", Notification.iconTypes.POISON);
				}
			}
		}
	}

	// a weapon may make its victim bleed, reel (stun), weaken or fall
	private void applyWeaponAilments(CharacterRenderer attacker, Weapon weapon, HistoryLogObject historyLog) {
		int chance = weapon.getBleedChance(false);
		if (chance > 0 && attacker.stats.getRandomBleed(chance, 0, this, 1f, historyLog, library)) {
			// Bleeding for 3 turns at strength 1.
			stats.setBleedStatus(3, 1f);
			defenderAffliction = true;
			addNotification("BLEEDING", Notification.iconTypes.BLEED);
		}
		chance = weapon.getStunChance(false);
		if (chance > 0 && attacker.stats.getRandomStun(chance, 0, this, 1f, historyLog, library, false)) {
			// A weapon's stun lasts one turn; a creature that falls when stunned also goes down.
			stats.setStunStatus(1);
			defenderAffliction = true;
			if (downWhenStunned) stats.setDownStatus(true);
			addNotification("STUNNED", Notification.iconTypes.STUN);
		}
		chance = weapon.getWeakChance(false);
		if (chance > 0 && attacker.stats.getRandomWeak(chance, 0, this, 1f, historyLog, library)) {
			stats.setWeakStatus(2);
			defenderAffliction = true;
			addNotification("WEAK", Notification.iconTypes.WEAK);
		}
		chance = weapon.getKnockdownChance(false);
		if (chance > 0 && attacker.stats.getRandomKnockdown(chance, 0, this, 1f, historyLog, library, false, 1f, false)) {
			stats.setDownStatus(true);
			defenderAffliction = true;
			// A knockdown plays the fall at once, without waiting for a mode change.
			animations.setCurrentAnimation("Fall_Down", "", 0);
		}
	}

	// an offensive ability's ailments, hindrances and push, for as long as the ability says
	private void applyAbilityAilments(CharacterRenderer attacker, Ability ability, int factor, HistoryLogObject historyLog, GridSelectionStack selectionStack) {
		CharacterStats source = (attacker != null) ? attacker.stats : stats;
		// At least one turn, even when the ability gives none.
		int turns = Math.max(1, ability.getDurationPeriod(inCombat, factor));
		// The mods are fractions turned into percent for the rolls: 0.3 is a 30 percent chance.
		if (ability.getStunMod(factor) > 0 && source.getRandomStun(ability.getStunMod(factor) * 100, 0, this, 1f, historyLog, library, false)) {
			stats.setStunStatus(turns);
			defenderAffliction = true;
			if (downWhenStunned) stats.setDownStatus(true);
			addNotification("STUNNED", Notification.iconTypes.STUN);
		}
		if (ability.getBlindMod(factor) > 0 && source.getRandomBlind(ability.getBlindMod(factor) * 100, 0, this, 1f, historyLog, library)) {
			stats.setBlindStatus(turns);
			defenderAffliction = true;
			addNotification("BLIND", Notification.iconTypes.BLIND);
		}
		if (ability.getWeakMod(factor) > 0 && source.getRandomWeak(ability.getWeakMod(factor) * 100, 0, this, 1f, historyLog, library)) {
			stats.setWeakStatus(turns);
			defenderAffliction = true;
			addNotification("WEAK", Notification.iconTypes.WEAK);
		}
		if (ability.getSlowMod(factor) > 0 && source.getRandomSlow(ability.getSlowMod(factor) * 100, 0, this, 1f, historyLog, library)) {
			stats.setSlowStatus(turns);
			defenderAffliction = true;
			addNotification("SLOWED", Notification.iconTypes.SLOW);
		}
		if (ability.getPanicMod(factor) > 0 && source.getRandomPanic(ability.getPanicMod(factor) * 100, 0, this, 1f, historyLog, library)) {
			stats.setPanicStatus(turns);
			defenderAffliction = true;
			addNotification("PANIC", Notification.iconTypes.PANIC);
		}
		if (ability.getSleepMod(factor) > 0 && source.getRandomSleep(ability.getSleepMod(factor) * 100, 0, this, 1f, historyLog, library)) {
			stats.setSleepStatus(turns);
			defenderAffliction = true;
			addNotification("ASLEEP", Notification.iconTypes.SLEEP);
		}
		if (ability.getConfuseMod(factor) > 0 && source.getRandomConfuse(ability.getConfuseMod(factor) * 100, 0, this, 1f, historyLog, library)) {
			stats.setConfuseStatus(turns);
			defenderAffliction = true;
			addNotification("CONFUSED", Notification.iconTypes.CONFUSE);
		}
		if (ability.getCharmMod(factor) > 0 && source.getRandomCharm(ability.getCharmMod(factor) * 100, 0, this, 1f, historyLog, library)) {
			stats.setCharmStatus(turns);
			defenderAffliction = true;
			addNotification("CHARMED", Notification.iconTypes.CHARM);
		}
		if (ability.getSilentMod(factor) > 0 && source.getRandomSilent(ability.getSilentMod(factor) * 100, 0, this, 1f, historyLog, library)) {
			stats.setSilentStatus(turns);
			defenderAffliction = true;
			addNotification("SILENCED", Notification.iconTypes.MUTE_MAGIK);
		}
		if (ability.getParalyzeMod(factor) > 0 && source.getRandomParalyze(ability.getParalyzeMod(factor) * 100, 0, this, 1f, historyLog, library, false)) {
			stats.setParalyzedStatus(turns);
			defenderAffliction = true;
			addNotification("PARALYZED", Notification.iconTypes.PARALYZED);
		}
		if (ability.getKnockdownMod(factor) > 0 && source.getRandomKnockdown(ability.getKnockdownMod(factor) * 100, 0, this, 1f, historyLog, library, false, 1f, false)) {
			stats.setDownStatus(true);
			defenderAffliction = true;
		}
		// Immobilize and freeze land without a roll.
		if (ability.immobilize) {
			stats.setImmobilizedStatus(true);
			defenderAffliction = true;
			addNotification("IMMOBILE", Notification.iconTypes.IMMOBILE);
		}
		if (ability.frozen) {
			stats.setFrozenStatus(true);
			defenderAffliction = true;
			addNotification("FROZEN", Notification.iconTypes.FROZEN);
		}
		if (ability.getBaseSPDmg(factor) > 0 && source.getRandomStaminaDamageChance(attacker, 0, historyLog, library) == CharacterStats.effectResults.HIT) {
			// getRandomDamage takes the maximum first, then the base.
			float sp = source.getRandomDamage(ability.getMaxSPDmg(factor), ability.getBaseSPDmg(factor));
			stats.reduceStamina(sp, 0);
			defenderAffliction = true;
			addNotification("-" + Library.round(sp, 1), Notification.iconTypes.STAMINA);
		}
		// Only the ability's lowering modifiers are laid here (helpful false).
		if (applyModifiers(ability, factor, turns, false)) defenderAffliction = true;
		if (ability.pushback > 0 && attacker != null && attacker != this && selectionStack != null) {
			pushAwayFrom(attacker, ability.pushback, selectionStack, historyLog);
		}
		// Anything that landed means not everything was resisted.
		if (defenderAffliction) defenderAllResisted = false;
	}

	// the timed modifiers an ability lays on (buffs, or with harmful set the lowering ones only);
	// true when any was laid on
	private Boolean applyModifiers(Ability ability, int factor, int turns, Boolean helpful) {
		Boolean any = false;
		Boolean contact = ability.contactBased;
		float value = ability.getDefenseMod(factor);
		// (value > 0) == helpful keeps raises for help and cuts for harm: a defence mod of -0.2 is
		// laid only when helpful is false.
		if (value != 0 && (value > 0) == helpful) {
			// Each temporary field holds one value; a new one replaces the old instead of adding
			// to it.
			stats.tempDefenseMod = value;
			stats.setDefenseStatus(turns, helpful, contact);
			any = true;
		}
		value = ability.getMeleeDefenseMod(factor);
		if (value != 0 && (value > 0) == helpful) {
			stats.tempMeleeDefenseMod = value;
			stats.setMeleeDefenseStatus(turns, helpful, contact);
			any = true;
		}
		value = ability.getRangedDefenseMod(factor);
		if (value != 0 && (value > 0) == helpful) {
			stats.tempRangedDefenseMod = value;
			stats.setRangedDefenseStatus(turns, helpful, contact);
			any = true;
		}
		value = ability.getAccMod(factor);
		if (value != 0 && (value > 0) == helpful) {
			stats.tempAccuracyMod = value;
			stats.setAccuracyStatus(turns, helpful, contact);
			any = true;
		}
		value = ability.getDmgMod(factor);
		if (value != 0 && (value > 0) == helpful) {
			stats.tempDamageMod = value;
			stats.setDamageStatus(turns, helpful, contact);
			any = true;
		}
		value = ability.getInitMod(factor);
		if (value != 0 && (value > 0) == helpful) {
			stats.tempInitMod = value;
			stats.setInitStatus(turns, contact);
			any = true;
		}
		value = ability.getMoveMod(factor);
		if (value != 0 && (value > 0) == helpful) {
			stats.tempMovePtsMod = value;
			stats.setMovePtsStatus(turns, helpful, contact);
			any = true;
		}
		value = ability.getStaminaRegen(factor);
		if (value != 0 && (value > 0) == helpful) {
			stats.tempStaminaRegenMod = value;
			stats.setStaminaRegenStatus(turns, helpful, contact);
			any = true;
		}
		value = ability.getCriticalMod(factor);
		if (value != 0 && (value > 0) == helpful) {
			stats.tempCriticalMod = value;
			stats.setCriticalStatus(turns, helpful, contact);
			any = true;
		}
		value = ability.getElementalResist(factor);
		if (value != 0 && (value > 0) == helpful) {
			stats.setTempElementalResist(turns, value, false, helpful);
			any = true;
		}
		return any;
	}

	// a push straight away from the one pushing, as far as the squares behind are free
	private void pushAwayFrom(CharacterRenderer pusher, int squares, GridSelectionStack selectionStack, HistoryLogObject historyLog) {
		// Signs of the offset from the pusher: pusher at (3,5) and target at (4,6) give (1,1).
		int dx = (int) Math.signum((int) gridX - (int) pusher.getGridX());
		int dy = (int) Math.signum((int) gridY - (int) pusher.getGridY());
		// A diagonal offset pushes along x only, so the example goes east.
		if (dx != 0 && dy != 0) dy = 0;
		// Sharing a square gives no direction, and no push.
		if (dx == 0 && dy == 0) return;
		String letter = dx > 0 ? "E" : (dx < 0 ? "W" : (dy > 0 ? "N" : "S"));
		String path = "";
		int x = (int) gridX;
		int y = (int) gridY;
		for (int i = 0; i < squares; i++) {
			// Stops at the first square that can't be entered; fliers are checked as fliers.
			if (!selectionStack.canMoveToCell(this, x + dx, y + dy, x, y, wingedFlying, false)) break;
			x += dx;
			y += dy;
			path += letter;
		}
		if (path.equals("")) return;
		stats.setWasPushedBack();
		addToLog(historyLog, stats.getCharacterName() + " is pushed back.");
		// Speed 2 and pushed: fast, in a pushed mode, spending nothing.
		setMoveTo(selectionStack, path, 2f, false, false, true, historyLog);
	}

	/**
	 * Takes a defensive position (a stance, shown in the log) and ends the turn with it.
	 */
	public void setDefend(HistoryLogObject historyLog) {
		String icon = didLogPic ? "" : "[id:" + getPlainId() + "]";
		didLogPic = true;
		addToLog(historyLog, icon + Library.toTitleCase(stats.getCharacterName()) + " takes a [block_icon]defensive position.");
		// DEFEND starts the stance and its animation; ENDING_TURN then closes the turn at once, so
		// the stance lasts until the next startTurn.
		setMode(tapSelectionModes.DEFEND, modeTime);
		setMode(tapSelectionModes.ENDING_TURN, modeTime);
	}

	public Boolean canDefend() {
		return stats.getIfCanDefend();
	}

	/**
	 * Whether an enemy standing on x, y (next to the square just entered) strikes at this
	 * character passing by: it must be in combat, awake and able (canOpportunityAttack), and hold
	 * a ready opportunity-attack ability. Returns that enemy and ability (both null when there is
	 * none).
	 */
	public ActiveEffectsList.AbilityCaster checkForOpportunityAttack(int x, int y, HistoryLogObject historyLog, ActiveEffectsList activeEffects, GridSelectionStack selectionStack, ObjectList objects) {
		ActiveEffectsList.AbilityCaster caster = new ActiveEffectsList.AbilityCaster();
		if (selectionStack == null) return caster;
		CharacterRenderer other = selectionStack.checkSquareForCharacter(this, x, y);
		if (other == null || other.stats.isDead() || !other.inCombat || !other.isMyEnemy(this)) return caster;
		if (!other.stats.canOpportunityAttack() || other.getAIMode() == aiModes.ASLEEP) return caster;
		// An invisible mover is passed by unless the enemy sees the invisible.
		if (stats.isInvisible() && !other.stats.canSeeInvisible) return caster;
		for (AbilityPointer pointer : other.stats.getAbilities()) {
			Ability ability = pointer.getAbility();
			if (ability != null && ability.opportunityAttack && pointer.enabled() && other.canUseAbility(ability) && other.meetsAbilityRequirement(ability, true)) {
				// The striker takes this character as its target, so CombatActivity can carry the
				// strike out.
				other.setTarget(this);
				caster.ability = ability;
				caster.caster = other;
				return caster;
			}
		}
		return caster;
	}

	/**
	 * Uses a defence that springs by itself when the character is attacked (ability): it must be
	 * usable and meet its conditions, and guard against this kind of blow (a melee ability only
	 * melee blows, a ranged one only ranged). Its stamina and cooldown are spent. True when it
	 * blocks the blow.
	 */
	public Boolean autoActivatedDefense(CharacterRenderer attacker, Ability ability, Boolean meleeMode, Boolean ranged, HistoryLogObject historyLog, GridSelectionStack selectionStack, ObjectList objects, ArrayList<CharacterRenderer> characters) {
		if (ability == null || !canUseAbility(ability)) return false;
		if (ability.melee && !Boolean.TRUE.equals(meleeMode)) return false;
		if (ability.ranged && !Boolean.TRUE.equals(ranged)) return false;
		if (!ability.checkCondition(this, attacker, selectionStack, activeFX, objects)) return false;
		// Spent before the outcome is known: a defence that does not block still costs its stamina
		// and cooldown.
		spendAbility(ability);
		addToLog(historyLog, "[id:" + getPlainId() + "]" + Library.toTitleCase(stats.getCharacterName()) + " uses [Color:0000FFFF]" + ability.name + "[].");
		return ability.blocksAttack;
	}

	/**
	 * A ready defence of the character's own that springs when it is attacked; null if none.
	 */
	public Ability getAvailableAutoActivateWhenAttackedAbility() {
		for (AbilityPointer pointer : stats.getAbilities()) {
			Ability ability = pointer.getAbility();
			if (ability != null && ability.autoActivateWhenAttacked && pointer.enabled() && canUseAbility(ability)) return ability;
		}
		return null;
	}

	/**
	 * A ready counter of the character's own, struck back at once when attacked; null if none.
	 */
	public Ability getAvailableAutoCounterAbility() {
		for (AbilityPointer pointer : stats.getAbilities()) {
			Ability ability = pointer.getAbility();
			if (ability != null && ability.autoCounter && pointer.enabled() && meetsAbilityRequirement(ability, true)) return ability;
		}
		return null;
	}

	/**
	 * A counter given by an ability effect riding on the character; null if none.
	 */
	public Ability getAvailableStaticAutoCounterAbility() {
		if (activeFX == null) return null;
		ActiveEffectsList.AbilityCaster riding = activeFX.checkCharacterForMovingEffectAC(this);
		if (riding != null && riding.ability != null && riding.ability.autoCounter) return riding.ability;
		return null;
	}

	/**
	 * The character falls dead (after delay): whatever it was doing or walking stops, the effects
	 * riding on it go, and it plays its death with its dying sound, then lies dead.
	 */
	public void die(float delay, ActiveEffectsList activeEffects) {
		Log.i(TAG, stats.getCharacterName() + " dies");
		if (activeEffects != null) activeFX = activeEffects;
		// A step under way ends on the nearer square, so the body lies on a whole square.
		if (isMoving()) stopMoving(true);
		mode = tapSelectionModes.NOTHING;
		acceptingInput = false;
		if (turnStarted) {
			// dying in its own turn ends it
			turnStarted = false;
			doneWithTurn = true;
		}
		target = null;
		mTargetUUID = "";
		if (activeFX != null) {
			// Walked backwards so removing an effect does not skip the next one.
			for (int i = activeFX.getActiveEffects().size - 1; i >= 0; i--) {
				Effect effect = activeFX.getActiveEffects().get(i);
				if (effect != null && effect.movesWithCharacter == this) activeFX.removeActiveEffect(effect);
			}
		}
		String sound = "";
		if (!monsterLibraryId.equals("")) {
			Monster monster = library.getMonster(monsterLibraryId);
			if (monster != null && monster.dieSound != null) sound = library.getRandomChoice(monster.dieSound);
		}
		// The delay holds the death animation back.
		if (delay > 0) animations.addAnimationPauseBeforeStarting(delay);
		setDefaultAnimationName();
		animations.setCurrentAnimation("Die;Dead", sound, 0);
	}

	/**
	 * Kills the character outright (health, or a spirit's stamina, below nothing).
	 */
	public void kill() {
		if (stats.spirit) {
			stats.stamina = -1f;
		} else {
			stats.health = -1f;
		}
	}

	/**
	 * The weapon in the main hand is dropped on x, y, marked as this character's so it can pick it
	 * up again.
	 */
	public void dropWeapon(int x, int y, HistoryLogObject historyLog, GridSelectionStack selectionStack, ObjectList objects) {
		// The main hand, or else the place where the main-hand weapon is put away.
		String slot = (weapons.get("primary_weapon") != null) ? "primary_weapon" : findStoredSlotFor();
		if (slot == null || objects == null) return;
		Weapon weapon = weapons.get(slot);
		// Grown-on weapons can't be dropped.
		if (weapon.nonDetachable) return;
		InventoryItem dropped = takeFromInventory(slot);
		if (dropped == null) return;
		dropped.disarmedUID = mUUID.toString();
		objects.addInventoryItem(dropped, x, y);
		// The stats record the disarming, which evaluateAIStatus reads, and the spot where the
		// weapon fell.
		stats.setWasDisarmed(true);
		stats.setDisarmedSpot(x, y);
		setDefaultAnimationName();
		addToLog(historyLog, stats.getCharacterName() + " drops " + stats.getGenderHisHer() + " " + weapon.name + ".");
		if (library.getRenderer() != null) library.getRenderer().updateObjectPositions();
	}

	// the place a put-away main-hand weapon is kept
	private String findStoredSlotFor() {
		Weapon main = getWeaponForPrimarySlot();
		if (main == null) return null;
		return findWeaponSlot(main.UID);
	}

	/**
	 * How many living enemies stand right next to the character (flanking it).
	 */
	public int getNumFlanking(GridSelectionStack selectionStack) {
		if (selectionStack == null) selectionStack = mySelectionStack;
		if (selectionStack == null) return 0;
		int count = 0;
		int x = (int) gridX;
		int y = (int) gridY;
		// The four neighbours only; diagonals don't flank.
		int[][] around = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		for (int[] step : around) {
			CharacterRenderer other = selectionStack.getEnemyinSquare(this, x + step[0], y + step[1]);
			if (other != null && !other.stats.isDead()) count++;
		}
		return count;
	}

	/**
	 * Whether the character faces left to look at x, y: it turns along the longer axis; a square
	 * to the west or south (on a tie, by x) turns it.
	 */
	public Boolean getBodyFlipToTarget(int x, int y) {
		int cx = (int) gridX;
		int cy = (int) gridY;
		// Example from (5,5): (2,6) is farther along x and to the west, so flipped; (6,2) is
		// farther along y and south, so flipped; (5,5) itself keeps the facing.
		if (Math.abs(cx - x) >= Math.abs(cy - y)) {
			if (cx == x) return flipped;
			return cx > x;
		}
		return cy > y;
	}

	/**
	 * Whether the character turns to meet whoever strikes it: not the dead, the frozen, the
	 * sleeping, the paralyzed, the held or the swallowed.
	 */
	public Boolean willFaceAttacker() {
		return !stats.isDead() && !stats.isFrozen() && !stats.isSleeping() && !stats.isParalyzed() && !stats.isImmobile() && !stats.isSwallowed()
				&& aiMode != aiModes.ASLEEP;
	}

	/**
	 * Whether the character stands tall enough to block a line of sight: not the short, nor one
	 * that is down, low or dead.
	 */
	public Boolean blocksLOS() {
		return !shortSize && !shortStature && !stats.isDown() && !stats.isDead() && !animations.isLow();
	}

	///////////////////////////////
	// Abilities and effects
	///////////////////////////////

	/**
	 * Whether the character can use an ability now: awake and in its senses (not frozen,
	 * paralyzed, asleep or stunned), not barred from attacking for an attack, not silenced for
	 * magic, not swimming in deep water unless the ability allows it, and the ability ready (off
	 * cooldown, uses left). The once-a-turn limit on actions is CharacterStats' (canUseAbility()).
	 */
	public Boolean canUseAbility(Ability ability) {
		if (ability == null || stats.isDead()) return false;
		if (stats.isFrozen() || stats.isParalyzed() || stats.isSleeping() || stats.isStunned()) return false;
		if (ability.offense && stats.cantAttack()) return false;
		if (ability.magic && stats.isSilent()) return false;
		// Deep water bars abilities unless the ability or the character allows them there.
		if (inDeepWater && !Boolean.TRUE.equals(ability.canUseInDeepWater) && !stats.deepWater) return false;
		AbilityPointer pointer = stats.getAbility(ability.UID);
		// An ability the character does not hold passes this check; only a held one that is not
		// ready is refused.
		if (pointer != null && !pointer.enabled()) return false;
		return true;
	}

	public Boolean meetsAbilityRequirement(Ability ability) {
		return meetsAbilityRequirement(ability, false);
	}

	/**
	 * Whether the character holds what the ability requires (its requires: melee, ranged, bow,
	 * crossbow, slingshot, shield, 1H-melee, 2H-melee, 1H-hammer, 2H-hammer, blunt melee, axe,
	 * blade, dagger; nothing when empty). Unless silent a missing requirement is logged.
	 */
	public Boolean meetsAbilityRequirement(Ability ability, Boolean silent) {
		if (ability == null) return false;
		String requires = ability.requires == null ? "" : ability.requires;
		if (requires.equals("")) return true;
		Weapon main = getWeaponForPrimarySlot();
		Weapon off = getWeaponForSecondarySlot();
		Weapon melee = getMeleeWeapon();
		Weapon ranged = getRangedWeapon();
		Boolean meets;
		// A switch on the text; an unknown requirement counts as met.
		switch (requires) {
			case "melee":
				meets = melee != null;
				break;
			case "ranged":
				meets = ranged != null;
				break;
			case "bow":
				meets = isOfType(ranged, Weapon.weaponTypes.BOW);
				break;
			case "crossbow":
				meets = isOfType(ranged, Weapon.weaponTypes.CROSSBOW);
				break;
			case "slingshot":
				// A slingshot requirement accepts a sling too.
				meets = isOfType(ranged, Weapon.weaponTypes.SLINGSHOT) || isOfType(ranged, Weapon.weaponTypes.SLING);
				break;
			case "shield":
				meets = getShield() != null;
				break;
			case "1H-melee":
				meets = melee != null && !melee.isTwoHanded();
				break;
			case "2H-melee":
				meets = melee != null && melee.isTwoHanded();
				break;
			case "1H-hammer":
				// One-handed hammers count in either hand; two-handed ones only in the main hand.
				meets = isOfType(main, Weapon.weaponTypes.ONE_HANDED_HAMMER) || isOfType(off, Weapon.weaponTypes.ONE_HANDED_HAMMER);
				break;
			case "2H-hammer":
				meets = isOfType(main, Weapon.weaponTypes.TWO_HANDED_HAMMER);
				break;
			case "blunt melee":
				meets = melee != null && melee.isBluntWeapon();
				break;
			case "axe":
				// Axes: a one-handed one in either hand, a two-handed one in the main hand.
				meets = isOfType(main, Weapon.weaponTypes.ONE_HANDED_AXE) || isOfType(main, Weapon.weaponTypes.TWO_HANDED_AXE)
						|| isOfType(off, Weapon.weaponTypes.ONE_HANDED_AXE);
				break;
			case "blade":
				meets = melee != null && melee.isBladedWeapon();
				break;
			case "dagger":
				meets = isOfType(main, Weapon.weaponTypes.DAGGER) || isOfType(off, Weapon.weaponTypes.DAGGER);
				break;
			default:
				meets = true;
				break;
		}
		if (!meets && !Boolean.TRUE.equals(silent)) {
			Log.i(TAG, stats.getCharacterName() + " can't use " + ability.name + ": requires " + requires);
		}
		return meets;
	}

	private Boolean isOfType(Weapon weapon, Weapon.weaponTypes type) {
		return weapon != null && weapon.weaponType == type;
	}

	/**
	 * Whether an ability can't touch the character: a low ability on one flying, paralysis on one
	 * immune to it, or an ability whose only harm is an element or ailment the character fully
	 * resists.
	 */
	public Boolean isImmuneToAbility(Ability ability) {
		if (ability == null) return false;
		if (ability.lowGround && wingedFlying) return true;
		if (ability.paralyzeMod > 0 && stats.isParalysisImmune() && !ability.doesHealthDamage()) return true;
		// Any plain damage means the ability can always hurt, so there is no immunity.
		Boolean plainHarm = ability.baseDmg > 0 || ability.weaponDmg || ability.baseSPDmg > 0 || ability.baseBleedDmg > 0;
		if (plainHarm) return false;
		Boolean fire = ability.baseFireDmg > 0;
		Boolean ice = ability.baseIceDmg > 0;
		Boolean shock = ability.baseShockDmg > 0;
		Boolean poison = ability.basePoisonDmg > 0;
		if (fire || ice || shock || poison) {
			// Immune only when every element the ability carries is fully resisted: fire and ice
			// together need both resists at 1.
			return (!fire || stats.getFireResist() >= 1) && (!ice || stats.getIceResist() >= 1)
					&& (!shock || stats.getShockResist() >= 1) && (!poison || stats.getPoisonResist() >= 1);
		}
		// A pure sleep or a pure charm ability is judged by that one resist.
		if (ability.sleepMod > 0 && ability.stunMod <= 0 && ability.charmMod <= 0) return stats.getSleepResist() >= 1;
		if (ability.charmMod > 0 && ability.stunMod <= 0 && ability.sleepMod <= 0) return stats.getCharmResist() >= 1;
		return false;
	}

	public int getAbilityRange(Ability ability, Weapon weapon) {
		return getAbilityRange(ability, weapon, false);
	}

	/**
	 * The ability's reach by CharacterStats' rules (from the weapon when the ability takes the
	 * weapon's, as a counter does).
	 */
	public int getAbilityRange(Ability ability, Weapon weapon, Boolean counter) {
		return stats.getAbilityRange(ability, weapon, counter);
	}

	/**
	 * The ability's area by CharacterStats' rules; 0 for none.
	 */
	public int getAbilityAOE(Ability ability) {
		return stats.getAbilityAOERaw(ability);
	}

	/**
	 * An effect on the ground or riding on the character reaches it (a trap, fire, an ability's
	 * lasting effect). A helpful one is settled at once (resolveSupport) and false returned. A
	 * harmful one (not when its caster is an ally and it spares allies) lands as a hit: its damage
	 * (rolled from the ability by the caster's stats, elements less resistance, through armour
	 * when physical) and its stamina cost are stored in the defender results for resolveAttack,
	 * and true returned.
	 */
	public Boolean activateEffect(ActiveEffectsList.AbilityCaster caster, HistoryLogObject historyLog, ActiveEffectsList activeEffects, Boolean silent, GridSelectionStack selectionStack, ObjectList objects) {
		if (activeEffects != null) activeFX = activeEffects;
		if (caster == null || caster.ability == null || stats.isDead()) return false;
		Ability ability = caster.ability;
		if (isImmuneToAbility(ability)) {
			if (!Boolean.TRUE.equals(silent)) addToLog(historyLog, "(" + Library.toTitleCase(stats.getCharacterName()) + ") No effect.");
			return false;
		}
		CharacterRenderer owner = caster.caster;
		// A helpful effect with nothing harmful in it is settled now and reported as no hit.
		if (!ability.offense && !ability.doesSomethingNegative()) {
			resolveSupport(owner, ability, historyLog, activeFX, selectionStack, objects, true, null, silent);
			return false;
		}
		// An ally's effect that spares allies is skipped, unless the ability hurts everyone.
		if (owner != null && owner != this && !owner.isMyEnemy(this) && !ability.dmgToAll && caster.effect != null && !caster.effect.affectAllies) {
			return false;
		}
		int factor = owner != null ? owner.stats.getAbilityFactor(ability.UID) : 0;
		CharacterStats source = owner != null ? owner.stats : stats;
		float dmg = 0;
		// The damage is the sum of the physical and elemental rolls: 5 plus 3 fire is 8.
		if (ability.getMaxDmg(factor) > 0) dmg += source.getRandomMeleeDamageSpell(ability, factor);
		if (ability.getMaxFireDmg(factor) > 0) dmg += source.getRandomFireDamage(ability.getBaseFireDmg(factor), ability.getMaxFireDmg(factor), this);
		if (ability.getMaxIceDmg(factor) > 0) dmg += source.getRandomIceDamage(ability.getBaseIceDmg(factor), ability.getMaxIceDmg(factor), this);
		if (ability.getMaxShockDmg(factor) > 0) dmg += source.getRandomShockDamage(ability.getBaseShockDmg(factor), ability.getMaxShockDmg(factor), this);
		if (dmg > 0) {
			// Armour soaks only physical or weapon damage; the area hit is random.
			Boolean physical = ability.physical || ability.weaponDmg;
			dmg = mitigateDamage(dmg, getRandomSpotHit(), ability.armorBypass, ability.armorDamageMultiplier, ability.multiPart, physical, ability.magic, ability.spirit, ability.drainHealth, historyLog);
		}
		meleeResult = meleeResults.HIT;
		defenderDamage = dmg;
		// The results wait in the defender fields for resolveAttack; the raw share is 0.2 of the
		// damage.
		defenderRawDamage = dmg * RAW_SHARE;
		defenderReduceStamina = 0;
		defenderAffliction = true;
		defenderAllResisted = false;
		if (!Boolean.TRUE.equals(silent)) {
			addToLog(historyLog, "[id:" + getPlainId() + "]" + Library.toTitleCase(stats.getCharacterName()) + " is caught by [Color:0000FFFF]" + ability.name + "[].");
		}
		return true;
	}

	/**
	 * Lets an effect that has just appeared on the character's square (fire catching, say) strike
	 * it at once: activateEffect, then resolveAttack with what it found.
	 */
	public void doTheEffect(GridSelectionStack selectionStack, HistoryLogObject historyLog, ObjectList objects, ActiveEffectsList.AbilityCaster caster, int x, int y, Boolean fromGround, String effectName, Boolean showLog, ArrayList<CharacterRenderer> characters, Boolean silent, int duration) {
		if (caster == null || caster.ability == null || stats.isDead()) return;
		// A ground effect that keeps low misses fliers and levitators.
		if (Boolean.TRUE.equals(fromGround) && (wingedFlying || stats.isLevitating()) && caster.ability.lowGround) return;
		Log.i(TAG, stats.getCharacterName() + " doTheEffect(" + effectName + ") at " + x + "," + y);
		if (activateEffect(caster, showLog ? historyLog : null, activeFX, silent, selectionStack, objects)) {
			// reduceHealth is 0 because all of the harm is in defenderDamage.
			resolveAttack(caster.caster, meleeResult, null, null, caster.ability, defenderReduceStamina, 0, defenderDamage, defenderRawDamage,
					historyLog, activeFX, selectionStack, objects, true, effectName, characters, false);
			// The stats learn whether anything landed.
			stats.setWasAttacked(defenderAffliction || defenderDamage > 0);
		}
	}

	/**
	 * On entering a square (or being moved by an ability): the water there, what its floor holds
	 * (a surface that triggers, a floor trap) and a lasting effect lying there (a fire, a trap of
	 * an ability) take hold of the character. A death they cause is handed to CombatActivity.
	 */
	public void checkForActiveEffect(GridSelectionStack selectionStack, HistoryLogObject historyLog, ObjectList objects, String reason, Boolean showLog, ArrayList<CharacterRenderer> characters, Boolean moved, CombatActivity combatActivity) {
		if (selectionStack == null) selectionStack = mySelectionStack;
		if (selectionStack == null || stats.isDead()) return;
		// Water first; the splash is silent unless the character moved in.
		handleWater(selectionStack, !Boolean.TRUE.equals(moved));
		// Floor triggers spring only when moving in, not on every check.
		if (Boolean.TRUE.equals(moved)) springCellTrigger(selectionStack, historyLog, objects, showLog, characters);
		if (stats.isDead()) {
			if (combatActivity != null) combatActivity.handleDeath(this, false);
			return;
		}
		if (activeFX == null) return;
		ActiveEffectsList.AbilityCaster caster = activeFX.checkGridForStaticEffect((int) gridX, (int) gridY);
		// Only an effect lying on the square counts here; one riding on a character is skipped.
		if (caster == null || caster.ability == null || caster.effect == null || caster.effect.movesWithCharacter != null) return;
		Log.i(TAG, stats.getCharacterName() + " checkForActiveEffect(" + reason + "): " + caster.ability.name);
		doTheEffect(selectionStack, historyLog, objects, caster, (int) gridX, (int) gridY, true, reason, showLog, characters, false, -1);
		if (stats.isDead() && combatActivity != null) {
			combatActivity.handleDeath(this, false);
		}
	}

	// The trigger ability of the square's floor (its surface tile's, else its floor trap's) strikes
	// the character, as an effect lying on the ground does; one that keeps to the ground misses a
	// flier. A floor trap is spent once sprung.
	private void springCellTrigger(GridSelectionStack selectionStack, HistoryLogObject historyLog, ObjectList objects, Boolean showLog, ArrayList<CharacterRenderer> characters) {
		int x = (int) gridX;
		int y = (int) gridY;
		Ability trigger = selectionStack.getCellTriggerAbility(x, y);
		if (trigger == null || (trigger.lowGround && (wingedFlying || stats.isLevitating()))) return;
		Log.i(TAG, stats.getCharacterName() + " springs " + trigger.name + " at " + x + "," + y);
		// A floor trap is cleared from the interact grid before it fires, so it springs only once.
		if (selectionStack.getFloorTrapMapTile(x, y) != null) selectionStack.setInteractGrid(x, y, "");
		ActiveEffectsList.AbilityCaster caster = new ActiveEffectsList.AbilityCaster();
		caster.ability = trigger;
		doTheEffect(selectionStack, historyLog, objects, caster, x, y, true, "stepped on " + trigger.name, showLog, characters, false, -1);
	}

	/**
	 * An ability of the character's that springs by itself: one that answers damage
	 * (autoActivateWhenDamaged) after a blow that hurt, or an automatic one at other moments
	 * (reason), when ready, usable and its condition holds. Helpful ones take effect on the
	 * character (counters are struck back by CombatActivity). One at a time.
	 */
	public void checkForAutomaticAbility(CharacterRenderer attacker, Boolean wasAttacked, Boolean wasHealed, Boolean inCombat, HistoryLogObject historyLog, GridSelectionStack selectionStack, ObjectList objects, String reason) {
		if (stats.isDead()) return;
		if (selectionStack == null) selectionStack = mySelectionStack;
		// Walks a copy, because spending an ability can add a pointer to the list.
		for (AbilityPointer pointer : new ArrayList<AbilityPointer>(stats.getAbilities())) {
			Ability ability = pointer.getAbility();
			// Offensive abilities never spring here.
			if (ability == null || !pointer.enabled() || ability.offense) continue;
			Boolean trigger;
			if (Boolean.TRUE.equals(wasAttacked)) {
				// After an attack only damage-answering abilities count, and only when the blow or
				// an ailment landed.
				trigger = ability.autoActivateWhenDamaged && defenderGotHit;
			} else {
				trigger = ability.automatic && !Boolean.TRUE.equals(wasHealed) && ability.autoActive(inCombat, false);
			}
			if (!trigger || !canUseAbility(ability) || !meetsAbilityRequirement(ability, true)) continue;
			// The condition is checked against the attacker, or the character itself without one.
			if (selectionStack != null && !ability.checkCondition(this, attacker != null ? attacker : this, selectionStack, activeFX, objects)) continue;
			Log.i(TAG, stats.getCharacterName() + " automatic " + ability.name + " (" + reason + ")");
			spendAbility(ability);
			if (!ability.noReportUse) {
				addToLog(historyLog, "[id:" + getPlainId() + "]" + Library.toTitleCase(stats.getCharacterName()) + " uses [Color:0000FFFF]" + ability.name + "[].");
			}
			resolveSupport(this, ability, historyLog, activeFX, selectionStack, objects, false, null, true);
			// Returns after the first, so at most one ability springs per call.
			return;
		}
	}

	// an ability used: its cooldown starts, a use is spent and its stamina paid
	private void spendAbility(Ability ability) {
		AbilityPointer pointer = stats.getAbility(ability.UID);
		// An ability not held gets a pointer first, so its cooldown and use can be counted.
		if (pointer == null) {
			stats.addAbility(ability.UID, 0);
			pointer = stats.getAbility(ability.UID);
		}
		if (pointer != null) {
			pointer.setCooldownCounter(inCombat);
			pointer.useIt();
		}
		float cost = ability.getStaminaCost(this, stats.getAbilityFactor(ability.UID));
		// Example: cost 10 takes 10 stamina and lowers the stamina limit by 3.
		if (cost > 0) stats.reduceStamina(cost, 0.3f * cost);
	}

	/**
	 * A ready ability of the character's that brings fire (to light a torch or burn something);
	 * null when there is none.
	 */
	public AbilityPointer checkForFireBasedAbility() {
		for (AbilityPointer pointer : stats.getAbilities()) {
			Ability ability = pointer.getAbility();
			// Only abilities the character can pay for with its stamina now.
			if (ability != null && ability.isOpenFlame() && pointer.enabled() && canUseAbility(ability) && meetsAbilityRequirement(ability, true)
					&& ability.getStaminaCost(this, pointer.getFactor()) <= stats.stamina) {
				return pointer;
			}
		}
		return null;
	}

	/**
	 * A helpful ability reaches the character (performer used it): health (all of it for a full
	 * restore) and stamina come back, the ailments it cures go, and its lasting help (defence,
	 * accuracy, damage, speed, stamina regeneration, resistance; invisibility, protection,
	 * levitation, a counter stance) holds for its duration.
	 */
	public void resolveSupport(CharacterRenderer performer, Ability ability, HistoryLogObject historyLog, ActiveEffectsList activeEffects, GridSelectionStack selectionStack, ObjectList objects, Boolean onClientDevice, ArrayList<CharacterRenderer> characters, Boolean silent) {
		if (activeEffects != null) activeFX = activeEffects;
		if (ability == null || stats.isDead()) return;
		int factor = performer != null ? performer.stats.getAbilityFactor(ability.UID) : 0;
		int turns = ability.getDurationPeriod(inCombat, factor);
		String name = Library.toTitleCase(stats.getCharacterName());

		float heal = 0;
		if (ability.restoreAllHealth) {
			// A full restore heals up to limitHealth: at 12 of 20 it heals 8.
			heal = stats.limitHealth - stats.health;
		} else if (ability.getMaxHealth(factor) > 0) {
			// A random amount between base and max; a base above max is lowered to max, so the
			// range is never reversed.
			heal = MathUtils.random(Math.min(ability.getBaseHealth(factor), ability.getMaxHealth(factor)), ability.getMaxHealth(factor));
		}
		if (heal > 0) {
			stats.reduceHealth(-heal, 0, historyLog, false, false);
			addToLog(historyLog, "[id:" + getPlainId() + "]" + name + " recovers [Color:00A000FF]" + Library.round(heal, 1) + " HP[].");
			addNotification("+" + Library.round(heal, 1), Notification.iconTypes.HEALTH);
		}

		float stamina = 0;
		if (ability.getMaxStamina(factor) > 0) {
			stamina += MathUtils.random(Math.min(ability.getBaseStamina(factor), ability.getMaxStamina(factor)), ability.getMaxStamina(factor));
		}
		if (ability.getPercentStamina(factor) > 0) {
			// A percent of maxStamina is added: 25 percent of 40 is 10.
			stamina += stats.maxStamina * ability.getPercentStamina(factor) / 100f;
		}
		if (stamina > 0) {
			stats.reduceStamina(-stamina, 0);
			addToLog(historyLog, "[id:" + getPlainId() + "]" + name + " recovers [Color:00A000FF]" + Library.round(stamina, 1) + " SP[].");
			addNotification("+" + Library.round(stamina, 1), Notification.iconTypes.STAMINA);
		}

		// removeStatusEffects cures every ailment listed below at once.
		Boolean all = ability.removeStatusEffects;
		if (all || ability.poisonRemove) stats.removePoisonStatus();
		if (all || ability.bleedRemove) stats.removeBleedStatus();
		if (all || ability.stunRemove) stats.removeStunStatus();
		if (all || ability.confuseRemove) stats.removeConfuseStatus();
		if (all || ability.weakRemove) stats.removeWeakStatus();
		if (all || ability.charmRemove) stats.removeCharmStatus();
		if (all || ability.blindRemove) stats.removeBlindStatus();
		if (all || ability.slowRemove) stats.removeSlowStatus();
		if (all || ability.panicRemove) stats.removePanicStatus();
		if (all || ability.paralyzeRemove) stats.removeParalyzedStatus();
		if (all || ability.sleepRemove) {
			stats.removeSleepStatus();
			// A monster asleep in combat that is woken takes up its own way again.
			if (aiMode == aiModes.ASLEEP && inCombat) resetAIMode();
		}

		// Lasting help needs a duration; the heals above still apply when it is 0.
		if (turns > 0) {
			applyModifiers(ability, factor, turns, true);
			if (ability.invisible) stats.setInvisibleStatus(turns);
			if (ability.invulnerable) stats.setInvulnerableStatus(turns);
			if (ability.levitate) stats.setLevitateStatus(turns);
			if (ability.counter) stats.setCountering(turns, ability.UID);
		}
		setDefaultAnimationName();
		// When nothing was restored, the ability's name is shown instead, unless silent.
		if (!Boolean.TRUE.equals(silent) && heal <= 0 && stamina <= 0) {
			addNotification(ability.name.toUpperCase(), Notification.iconTypes.PLUS);
		}
	}

	public void setActiveFX(ActiveEffectsList activeFX) {
		this.activeFX = activeFX;
	}

	/**
	 * Whether an attacking ability is ready to use now (the ability button glows).
	 */
	public Boolean isOffenseAbilityAvailable() {
		return getAvailableOffenseAbility(false) != null;
	}

	/**
	 * Whether an attacking ability that strikes with the weapon (a power attack) is ready now.
	 */
	public Boolean isPowerAttackAvailable() {
		return getAvailableOffenseAbility(true) != null;
	}

	// a ready attacking ability the character can afford and use by choice (not one that
	// springs by itself), a weapon one when weaponOnly
	private Ability getAvailableOffenseAbility(Boolean weaponOnly) {
		// None while the turn's ability use is spent.
		if (!stats.canUseAbility()) return null;
		for (AbilityPointer pointer : stats.getAbilities()) {
			Ability ability = pointer.getAbility();
			if (ability == null || !ability.offense || !pointer.enabled()) continue;
			// Abilities that spring by themselves are never offered.
			if (ability.automatic || ability.autoActivateWhenDamaged || ability.autoActivateWhenAttacked || ability.opportunityAttack) continue;
			if (weaponOnly && !ability.weaponDmg) continue;
			if (!canUseAbility(ability) || !meetsAbilityRequirement(ability, true)) continue;
			// Only affordable abilities count.
			if (ability.getStaminaCost(this, pointer.getFactor()) > stats.stamina) continue;
			return ability;
		}
		return null;
	}

	/**
	 * Whether the weapon in hand needs reloading (a crossbow, a torch to light) and the character
	 * can do it now: able to act and not yet done with its action, unless an ability allowed the
	 * reload.
	 */
	public Boolean canReload() {
		Weapon weapon = getWeapon("primary_weapon");
		if (weapon == null) weapon = getWeapon("secondary_weapon");
		// Nothing to reload when the weapon is ready or there is none.
		if (weapon == null || weapon.readyToUse()) return false;
		if (stats.isFrozen() || stats.isParalyzed() || stats.isSleeping() || stats.isStunned()) return false;
		// After attacking, only when allowReload is set.
		return !stats.hasAttacked() || stats.allowReload;
	}

	///////////////////////////////
	// Monsters' minds
	//
	// aiMode says what a monster (or a party member not steered by the player) is about; the ai…
	// weights from its monster group (fractions of 1) colour its choices: whom it attacks, how
	// readily it holds back and defends, how often it shifts about, when it runs.
	///////////////////////////////

	public aiModes getAIMode() {
		return aiMode;
	}

	public void setAIMode(aiModes aiMode) {
		this.aiMode = aiMode;
	}

	/**
	 * Back to the character's own way (the mode remembered by setOriginalAIMode); a character
	 * that has none attacks the nearest enemy.
	 */
	public void resetAIMode() {
		aiMode = (originalAIMode != null) ? originalAIMode : aiModes.ATTACK_NEAREST;
		investigateX = -1;
		investigateY = -1;
	}

	/**
	 * Remembers the present mode as the character's own (a monster placed on the map, or after a
	 * load).
	 */
	public void setOriginalAIMode() {
		originalAIMode = (aiMode != null) ? aiMode : aiModes.ATTACK_NEAREST;
	}

	/**
	 * The monster weighs its state: a weapon picked up is taken in hand (EQUIP_WEAPON), a disarmed
	 * one without a weapon goes for its own (RETRIEVE_WEAPON), a sleeper or a watcher that is
	 * attacked wakes to its own way (or to the attack when its own is sleep), one badly hurt that
	 * runs when hit or keeps away (aiRunAway) keeps away to recover, and one recovered takes up
	 * its own way again.
	 */
	public void evaluateAIStatus(int dayMinutes, Boolean attacked, ArrayList<CharacterRenderer> characters, GridSelectionStack selectionStack) {
		if (stats.isDead()) return;
		if (aiMode == null) resetAIMode();
		// The first real weapon found in the pack (in HashMap order) is taken in hand and drawn;
		// then the way goes back to the character's own.
		if (aiMode == aiModes.EQUIP_WEAPON) {
			for (InventoryItem inventoryItem : getInventory()) {
				if (inventoryItem.weapon != null && isRealWeapon(inventoryItem.weapon)) {
					equipInventoryItem(inventoryItem.getId());
					weaponsDrawn = true;
					setDefaultAnimationName();
					break;
				}
			}
			stats.setWasDisarmed(false);
			resetAIMode();
		}
		// A disarmed monster with nothing in hand goes back for its weapon.
		if (!isPlayerControlled() && stats.getWasDisarmed() && !hasWeapon(false) && aiMode != aiModes.RETRIEVE_WEAPON) {
			aiMode = aiModes.RETRIEVE_WEAPON;
		}
		if (Boolean.TRUE.equals(attacked) && (aiMode == aiModes.ASLEEP || aiMode == aiModes.LISTENING || aiMode == aiModes.INVESTIGATE)) {
			// Woken by an attack: its own way, unless that was sleep or listening, in which case
			// it attacks the nearest.
			aiMode = (originalAIMode == null || originalAIMode == aiModes.ASLEEP || originalAIMode == aiModes.LISTENING) ? aiModes.ATTACK_NEAREST : originalAIMode;
			setDefaultAnimationName();
		}
		float health = stats.getHealthPercent();
		// Example: hit at 30 percent health, a monster that runs when hit keeps away; above 75
		// percent it takes up its own way again.
		if (Boolean.TRUE.equals(attacked) && health < 0.35f && (Boolean.TRUE.equals(stats.runWhenHit) || aiRunAway > 0) && aiMode != aiModes.ATTACHED_TO_TARGET) {
			aiMode = aiModes.KEEP_AWAY_TO_REGEN;
		}
		if (aiMode == aiModes.KEEP_AWAY_TO_REGEN && health > 0.75f) {
			resetAIMode();
		}
	}

	/**
	 * How eager the character is to close in: the share of its weights that goes to attacking
	 * (0.8 for a monster that attacks the nearest 80% of the time); 1 for characters without
	 * weights.
	 */
	public float getAggression() {
		float aggression = aiAttackNearest + aiAttackRandom + aiAttackStrongest + aiAttackWeakest + aiAttackSpecial;
		float total = aggression + aiHoldDefend + aiDefendAlly + aiSupportOthers + aiShiftOften + aiRunAway;
		if (total <= 0) return 1f;
		return aggression;
	}

	/**
	 * The living enemy of the list nearest to x, y (the first of equals); null when none.
	 */
	public CharacterRenderer getNearestEnemyToSpot(int x, int y, ArrayList<CharacterRenderer> enemies, GridSelectionStack selectionStack) {
		CharacterRenderer nearest = null;
		int best = Integer.MAX_VALUE;
		if (enemies == null) return null;
		for (CharacterRenderer enemy : enemies) {
			if (enemy == null || enemy.stats.isDead()) continue;
			int distance = library.getDistance(x, y, enemy.getGridX(), enemy.getGridY());
			// Strictly less, so the first of equal distance stays.
			if (distance < best) {
				best = distance;
				nearest = enemy;
			}
		}
		return nearest;
	}

	/**
	 * A monster outside combat makes up its mind where to go: home to its lair when it strayed
	 * too far (or is on its way), to a noise it heard, or now and then a few squares about its
	 * lair. Sleepers, watchers and the stationary stay. The way is walked by
	 * enemyTakeNonCombatAction.
	 */
	public void enemyDecideNonCombatAction(ArrayList<CharacterRenderer> characters, GridSelectionStack selectionStack, ActiveEffectsList activeEffects, float animationTime, int dayMinutes, ObjectList objects) {
		if (selectionStack != null) mySelectionStack = selectionStack;
		if (activeEffects != null) activeFX = activeEffects;
		if (stats.isDead() || inCombat || isPlayerControlled() || selectionStack == null) return;
		if (aiMode == null) resetAIMode();
		if (aiMode == aiModes.ASLEEP || aiMode == aiModes.STATIC || aiMode == aiModes.ATTACHED_TO_TARGET) return;
		// A walk already planned is finished first.
		if (!movementPattern.equals("") || !stats.canMove()) return;
		int x = (int) gridX;
		int y = (int) gridY;
		if (aiMode == aiModes.INVESTIGATE && investigateX >= 0) {
			// Within one square of the noise it stops looking and listens.
			if (library.getDistance(x, y, investigateX, investigateY) <= 1) {
				resetAIMode();
				aiMode = aiModes.LISTENING;
				return;
			}
			// At most three steps at a time; the next decision carries on from there.
			movementPattern = limitPath(getMovementPatternToSpot(selectionStack, investigateX, investigateY), 3);
			if (movementPattern.equals("")) resetAIMode();
			return;
		}
		if (anchorPoint != null) {
			int fromHome = getDistanceFromAnchorPoint();
			if (aiMode == aiModes.RETURN_HOME && fromHome <= 1) {
				resetAIMode();
				return;
			}
			// Strayed more than WANDER_RANGE + 2 (6 squares) from home, or already heading back:
			// the whole way home is walked.
			if (aiMode == aiModes.RETURN_HOME || fromHome > WANDER_RANGE + 2) {
				aiMode = aiModes.RETURN_HOME;
				movementPattern = getMovementPatternToSpot(selectionStack, (int) anchorPoint.x, (int) anchorPoint.y);
				if (movementPattern.equals("")) resetAIMode();
				return;
			}
		}
		// MathUtils.random(100) runs 0 to 100, so a listener gives up listening 25 times in 101.
		if (aiMode == aiModes.LISTENING && MathUtils.random(100) < 25) {
			resetAIMode();
		}
		// A wander chance of 0.3 when the group sets none.
		float wander = (aiShiftOften > 0) ? aiShiftOften : 0.3f;
		if (MathUtils.random(1f) < wander) {
			// A spot x below 0 means no empty square was found.
			Vector2 spot = selectionStack.getEmptyGridSquare(x, y, 2, 1, false);
			if (spot.x < 0) return;
			// Wandering never leads farther than WANDER_RANGE (4) from the lair.
			if (anchorPoint != null && library.getDistance(spot.x, spot.y, anchorPoint.x, anchorPoint.y) > WANDER_RANGE) return;
			movementPattern = limitPath(getMovementPatternToSpot(selectionStack, (int) spot.x, (int) spot.y), 3);
		}
	}

	private String limitPath(String path, int steps) {
		return path.length() > steps ? path.substring(0, steps) : path;
	}

	/**
	 * A monster outside combat walks a square of the way it decided on (it acts only every few
	 * frames, so a step is taken whole); a square it can't enter ends the walk.
	 */
	public void enemyTakeNonCombatAction(float delta, ArrayList<CharacterRenderer> characters, GridSelectionStack selectionStack, ActiveEffectsList activeEffects, ObjectList objects, float animationTime, CombatActivity combatActivity) {
		if (selectionStack != null) mySelectionStack = selectionStack;
		if (stats.isDead() || inCombat || movementPattern.equals("") || selectionStack == null) return;
		char step = movementPattern.charAt(0);
		// The step is used up whether or not it can be taken.
		movementPattern = movementPattern.substring(1);
		int x = (int) gridX;
		int y = (int) gridY;
		int nx = x;
		int ny = y;
		switch (step) {
			case 'N': ny++; break;
			case 'S': ny--; break;
			case 'E': nx++; break;
			case 'W': nx--; break;
			default: break;
		}
		// A blocked square ends the whole walk.
		if (!selectionStack.canMoveToCell(this, nx, ny, x, y, wingedFlying || stats.isLevitating(), false)) {
			movementPattern = "";
			return;
		}
		setFlipped(step == 'W' || step == 'S');
		// Moves a whole square at once, with no slide.
		gridX = nx;
		gridY = ny;
		moved = true;
		handleWater(selectionStack, true);
		// Home reached: the monster takes up its own way again.
		if (movementPattern.equals("") && aiMode == aiModes.RETURN_HOME && getDistanceFromAnchorPoint() <= 1) resetAIMode();
	}

	/**
	 * A noise (or, automatic, a forced waking: attacked, or one that wakes by itself) may rouse
	 * the character. Forced, a sleeper wakes: its sleep ends and it takes up its way (a monster
	 * that slept in its lair attacks). A noise is heard within the character's hearing
	 * (hearDistance times noiseRangeBonus); heard, a sleeper may wake (the louder and nearer, the
	 * likelier) and a monster outside combat turns to look where it came from.
	 */
	public void possiblyAwaken(Boolean automatic, int dayMinutes, ArrayList<CharacterRenderer> characters, float noiseRangeBonus, int distance, HistoryLogObject historyLog, GridSelectionStack selectionStack, ObjectList objects, int noiseX, int noiseY) {
		if (stats.isDead()) return;
		Boolean asleep = aiMode == aiModes.ASLEEP || stats.isSleeping();
		if (Boolean.TRUE.equals(automatic)) {
			if (asleep) wakeUp(historyLog);
			return;
		}
		// Hearing scales with the noise's bonus; a noise beyond it is not heard.
		float hearing = stats.hearDistance * noiseRangeBonus;
		if (hearing <= 0 || distance > hearing) return;
		if (asleep) {
			// Example: hearing 10, a noise 4 away, bonus 1: chance (1 - 4/11) × 100, about 64.
			float chance = (1f - distance / (hearing + 1f)) * 100f * Math.min(noiseRangeBonus, 1f);
			if (MathUtils.random(100) < chance) {
				wakeUp(historyLog);
				// A monster woken outside combat goes to look at the noise.
				if (!isPlayerControlled() && !inCombat && noiseX >= 0) {
					aiMode = aiModes.INVESTIGATE;
					investigateX = noiseX;
					investigateY = noiseY;
				}
			}
		} else if (!isPlayerControlled() && !inCombat && noiseX >= 0 && aiMode != aiModes.STATIC && aiMode != aiModes.RETURN_HOME) {
			aiMode = aiModes.INVESTIGATE;
			investigateX = noiseX;
			investigateY = noiseY;
		}
	}

	private void wakeUp(HistoryLogObject historyLog) {
		Log.i(TAG, stats.getCharacterName() + " wakes up");
		// The sleep status is cleared outright.
		stats.sleepStatus = 0;
		if (aiMode == aiModes.ASLEEP) {
			aiMode = (originalAIMode == null || originalAIMode == aiModes.ASLEEP) ? aiModes.ATTACK_NEAREST : originalAIMode;
		}
		// Starts the time before it may sleep again.
		sleepDelay = SLEEP_DELAY;
		animations.getBody().eyesClosed = false;
		setDefaultAnimationName();
		animations.setCurrentAnimation(defaultAnimationName, "", 0);
		if (!isPlayerControlled()) addToLog(historyLog, Library.toTitleCase(stats.getCharacterName()) + " wakes up!");
	}

	/**
	 * Whether other stands with this character: its own self, anyone on the same side. The party
	 * and the monsters are the two sides; a charmed character fights for the other side.
	 */
	public Boolean isMyAlly(CharacterRenderer other) {
		if (other == null) return false;
		if (other == this) return true;
		return !isMyEnemy(other);
	}

	/**
	 * Whether other stands against this character: it is on the other side (the party against
	 * the monsters, a charmed character counting for the side it was charmed to).
	 */
	public Boolean isMyEnemy(CharacterRenderer other) {
		if (other == null || other == this) return false;
		return isOnPartySide() != other.isOnPartySide();
	}

	private Boolean isOnPartySide() {
		// XOR: a charmed party member counts as a monster, a charmed monster as one of the party.
		return isPlayerControlled() ^ stats.isCharmed();
	}

	/**
	 * Gives a monster the ways of its kind from the library (by monsterLibraryId): how it stands
	 * and moves (wings, size, falling when stunned), where it is drawn, what it is, how eager it
	 * is and how fast it animates.
	 */
	public void updateMonsterSettings(Boolean showLog) {
		if (monsterLibraryId.equals("")) return;
		Monster monster = library.getMonster(monsterLibraryId);
		if (monster == null) return;
		winged = Boolean.TRUE.equals(monster.winged);
		// A winged monster flies unless it walks with its wings; alwaysFlying flies even without
		// wings.
		wingedFlying = (winged && !Boolean.TRUE.equals(monster.wingedWalking)) || Boolean.TRUE.equals(monster.alwaysFlying);
		shortSize = Boolean.TRUE.equals(monster.shortSize);
		downWhenStunned = Boolean.TRUE.equals(monster.downWhenStunned);
		flankImmunity = Boolean.TRUE.equals(monster.flankImmunity);
		opacity = monster.opacity;
		animationXOffset = monster.xOffset;
		animationYOffset = monster.yOffset;
		fxXOffset = monster.fxXOffset;
		fxYOffset = monster.fxYOffset;
		statusBarYOffset = monster.statusBarYOffset;
		if (monster.monsterType != null) stats.beingType = monster.monsterType;
		stats.aggression = monster.aggression;
		if (monster.animationSpeed > 0) animations.setRelativeAnimSpeed(monster.animationSpeed);
		if (Boolean.TRUE.equals(monster.hidden)) stats.hidden = true;
		if (Boolean.TRUE.equals(showLog)) Log.i(TAG, stats.getCharacterName() + " takes the settings of " + monster.name);
	}

	// a monster's (or an unsteered party member's) part of a frame in combat: it picks its foe
	// by its way, strikes when the foe is in reach (with an attacking ability now and then),
	// else walks toward it once (away, when keeping away), and when nothing is left to do it
	// defends or simply ends its turn
	private void aiTakeAction(ArrayList<CharacterRenderer> characters, GridSelectionStack selectionStack, HistoryLogObject historyLog, float animationTime, ObjectList objects) {
		// Waits while its own animation runs.
		if (animations.isAnimationRunning() && animations.isActive()) return;
		if (!canActThisTurn()) {
			setMode(tapSelectionModes.ENDING_TURN, animationTime);
			return;
		}
		if (aiMode == null) resetAIMode();
		if (selectionStack == null || characters == null) {
			setMode(tapSelectionModes.ENDING_TURN, animationTime);
			return;
		}
		CharacterRenderer foe = chooseFoe(characters);
		if (foe == null) {
			endAITurn(animationTime, historyLog);
			return;
		}
		setTarget(foe);
		Weapon weapon = getWeapon("primary_weapon");
		if (weapon == null) weapon = getWeapon("secondary_weapon");
		// A dual-use weapon counts as melee here.
		Boolean ranged = weapon != null && weapon.isRangedWeapon() && !weapon.isDualUse();
		int distance = library.getDistance(this, foe);
		int fx = (int) foe.getGridX();
		int fy = (int) foe.getGridY();

		if (aiMode != aiModes.KEEP_AWAY_TO_REGEN) {
			// a ready attacking ability, at times
			if (stats.canUseAbility() && MathUtils.random(100) < 50) {
				// Tried half the time while an ability use is left: the first ready attacking
				// ability that reaches the foe is used.
				for (AbilityPointer pointer : stats.getAbilities()) {
					Ability ability = pointer.getAbility();
					if (ability == null || !ability.offense || !pointer.enabled() || ability.automatic || ability.opportunityAttack
							|| ability.autoActivateWhenAttacked || ability.autoActivateWhenDamaged) continue;
					if (!canUseAbility(ability) || !meetsAbilityRequirement(ability, true)) continue;
					if (ability.getStaminaCost(this, pointer.getFactor()) > stats.stamina) continue;
					// Abilities centred on the caster reach as far as their area.
					int reach = targetsOwnSquare(ability) ? getAbilityAOE(ability) : getAbilityRange(ability, weapon);
					// Distance 0, the same square, never counts.
					if (distance > reach || distance == 0) continue;
					if (ability.los && selectionStack.blockedLOS((int) gridX, (int) gridY, fx, fy, mUUID, false, false)) continue;
					if (targetsOwnSquare(ability)) {
						beginAbility(ability, this, (int) gridX, (int) gridY, animationTime);
					} else {
						beginAbility(ability, foe, fx, fy, animationTime);
					}
					return;
				}
			}
			// With attacks left and able: reload an unloaded ranged weapon, else strike when the
			// foe is in reach.
			if (stats.numAttacksLeft > 0 && (ranged ? stats.canRangedAttack() : stats.canMeleeAttack())) {
				if (ranged && !weapon.readyToUse()) {
					if (canReload()) {
						setMode(tapSelectionModes.RELOAD, animationTime);
						return;
					}
				} else if (inReach(foe, weapon, ranged, selectionStack)) {
					beginAttack(foe, fx, fy, ranged, animationTime);
					return;
				}
			}
		}

		// One move a turn, and never after attacking.
		if (!movedThisTurn && stats.canMove() && aiMode != aiModes.STATIC && !stats.hasAttacked()) {
			movedThisTurn = true;
			String path;
			if (aiMode == aiModes.KEEP_AWAY_TO_REGEN) {
				path = pathAwayFrom(foe, selectionStack);
			} else {
				path = findPath(selectionStack, fx, fy, foe, true);
				// stop next to the foe (or as near as a ranged attack needs)
				int[] end = pathEnd(path);
				if (path.length() > 0 && end[0] == fx && end[1] == fy) path = path.substring(0, path.length() - 1);
				// A ranged attacker already in range stays put.
				if (ranged && distance <= getAttackRange(weapon, true)) path = "";
			}
			int steps = stats.getMovePtsLeft();
			// Example: 4 points left, stamina over half and a stamina limit of 2 allow up to 6
			// steps.
			if (!stats.moveUsingStamina() && stats.getStaminaPercent() > 0.5f) steps += stats.getMoveStaminaLimit();
			path = limitPath(path, Math.max(0, steps));
			if (!path.equals("")) {
				setMoveTo(selectionStack, path, 1f, false, false, false, historyLog);
				return;
			}
		}
		// Reached when no ability, no strike and no move was chosen.
		endAITurn(animationTime, historyLog);
	}

	// nothing more to do: defend when it still may, else end the turn
	private void endAITurn(float animationTime, HistoryLogObject historyLog) {
		if (canDefend()) {
			setDefend(historyLog);
		} else {
			setMode(tapSelectionModes.ENDING_TURN, animationTime);
		}
	}

	// the foe the way points to: the nearest, one at random, the strongest or weakest (by
	// health), or the one it already fought if still standing; the unseen are passed over
	private CharacterRenderer chooseFoe(ArrayList<CharacterRenderer> characters) {
		ArrayList<CharacterRenderer> foes = new ArrayList<CharacterRenderer>();
		for (CharacterRenderer other : characters) {
			if (other == null || other == this || other.stats.isDead() || !isMyEnemy(other)) continue;
			if (!other.inCombat) continue;
			// The hidden and the invisible are passed over unless the chooser sees the invisible.
			if ((other.stats.hidden || other.stats.isInvisible()) && !stats.canSeeInvisible) continue;
			if (other.stats.isSwallowed()) continue;
			foes.add(other);
		}
		if (foes.size() == 0) return null;
		// Keeps its target unless choosing at random or the shift roll says change: aiShiftOften
		// 0.2 keeps it four times in five.
		if (target != null && foes.contains(target) && aiMode != aiModes.ATTACK_RANDOM && MathUtils.random(1f) >= aiShiftOften) {
			return target;
		}
		aiModes way = aiMode;
		if (way == aiModes.ATTACK_NEAREST || way == aiModes.ATTACK_RANDOM || way == aiModes.ATTACK_STRONGEST) {
			// the group's weights may steer a single choice elsewhere
			float roll = MathUtils.random(1f);
			// Example weights weakest 0.2, strongest 0.1, random 0.1: a roll of 0.15 goes weakest,
			// 0.25 strongest, 0.35 random, 0.7 keeps its own way.
			if (roll < aiAttackWeakest) way = null;
			else if (roll < aiAttackWeakest + aiAttackStrongest) way = aiModes.ATTACK_STRONGEST;
			else if (roll < aiAttackWeakest + aiAttackStrongest + aiAttackRandom) way = aiModes.ATTACK_RANDOM;
		}
		if (way == aiModes.ATTACK_RANDOM) return foes.get(MathUtils.random(foes.size() - 1));
		CharacterRenderer chosen = null;
		for (CharacterRenderer other : foes) {
			if (chosen == null) {
				chosen = other;
			} else if (way == aiModes.ATTACK_STRONGEST) {
				if (other.stats.health > chosen.stats.health) chosen = other;
			} else if (way == null) {
				if (other.stats.health < chosen.stats.health) chosen = other;
			} else if (library.getDistance(this, other) < library.getDistance(this, chosen)) {
				chosen = other;
			}
		}
		return chosen;
	}

	// whether the foe can be struck from here: within the weapon's reach (straight along an axis
	// for melee), in sight for a ranged attack
	private Boolean inReach(CharacterRenderer foe, Weapon weapon, Boolean ranged, GridSelectionStack selectionStack) {
		int x = (int) gridX;
		int y = (int) gridY;
		int fx = (int) foe.getGridX();
		int fy = (int) foe.getGridY();
		int distance = library.getDistance(x, y, fx, fy);
		if (distance == 0 || distance > getAttackRange(weapon, ranged)) return false;
		if (!ranged) {
			// Melee reach beyond one square must run straight along an axis and be in sight.
			if (!library.isCardinal(x, y, fx, fy)) return false;
			if (distance == 1) return true;
		}
		return !selectionStack.blockedLOS(x, y, fx, fy, mUUID, false, false);
	}

	// a way of a few squares taking the character as far from the foe as it can get
	private String pathAwayFrom(CharacterRenderer foe, GridSelectionStack selectionStack) {
		int x = (int) gridX;
		int y = (int) gridY;
		int best = library.getDistance(this, foe);
		String bestPath = "";
		// Every square within the move points left, at least 1, is tried.
		int reach = Math.max(1, stats.getMovePtsLeft());
		for (int dx = -reach; dx <= reach; dx++) {
			for (int dy = -reach; dy <= reach; dy++) {
				if (Math.abs(dx) + Math.abs(dy) > reach || (dx == 0 && dy == 0)) continue;
				int distance = library.getDistance(x + dx, y + dy, foe.getGridX(), foe.getGridY());
				if (distance <= best) continue;
				if (selectionStack.checkSquareForCharacter(x + dx, y + dy) != null) continue;
				String path = getMovementPatternToSpot(selectionStack, x + dx, y + dy);
				// Keeps the reachable square farthest from the foe; of equals, the first found
				// stays.
				if (!path.equals("") && path.length() <= reach) {
					best = distance;
					bestPath = path;
				}
			}
		}
		return bestPath;
	}

	///////////////////////////////
	// Doors and locks
	///////////////////////////////

	/**
	 * Tries a lock at x, y with lockpicks: the chance is CharacterStats' for the lock's
	 * difficulty (1 to 3; "X" can't be picked). Logged with the roll. True when it opens.
	 */
	public Boolean getLockpickAttempt(int x, int y, GridSelectionStack selectionStack, HistoryLogObject historyLog) {
		if (selectionStack == null) return false;
		String difficulty = selectionStack.getLockedObjectDifficulty(x, y);
		// No lock there gives false, with nothing logged.
		if (difficulty.equals("")) return false;
		String who = "[id:" + getPlainId() + "][lockpick_icon]" + Library.toTitleCase(stats.getCharacterName());
		if (!library.isNumeric(difficulty)) {
			addToLog(historyLog, who + " can't pick this lock.");
			return false;
		}
		int chance = stats.getLockpickChance(Integer.valueOf(difficulty));
		// A roll from 1 to 100 succeeds at or under the chance: chance 60 succeeds on 1 to 60.
		int roll = MathUtils.random(99) + 1;
		Boolean success = roll <= chance;
		// A negative chance shows as 0%.
		addToLog(historyLog, who + " picks the lock: [skills_icon]" + Math.max(chance, 0) + "%  [chance_icon] " + roll + " ... " + getGoodThingMessage(success));
		return success;
	}

	/**
	 * Whether an ability of strength difficulty (1 easy, 2 medium, 3 hard) opens the locked or
	 * stuck thing at x, y: it does when the lock is no harder. Nothing there, or one that can't
	 * be opened so ("X"), gives false.
	 */
	public Boolean getOpenLockAttempt(int x, int y, int difficulty, GridSelectionStack selectionStack, HistoryLogObject historyLog) {
		if (selectionStack == null) return false;
		String lock = selectionStack.getLockedObjectDifficulty(x, y);
		// Locks are checked before stuck things.
		if (lock.equals("")) lock = selectionStack.getStuckObjectDifficulty(x, y);
		if (lock.equals("") || !library.isNumeric(lock)) return false;
		return Integer.valueOf(lock) <= difficulty;
	}

	/**
	 * Tries to smash the door (or stuck or locked thing) at x, y: only those big or strong enough
	 * (getSmashDoor) may; strength helps, a harder one resists, a door barred ("X") does not
	 * give. Logged with the roll. True when it breaks.
	 */
	public Boolean getSmashDoorAttempt(int x, int y, GridSelectionStack selectionStack, HistoryLogObject historyLog) {
		if (selectionStack == null) return false;
		String who = "[id:" + getPlainId() + "]" + Library.toTitleCase(stats.getCharacterName());
		String smash = stats.getSmashDoor();
		if (smash == null || smash.equals("")) {
			addToLog(historyLog, who + " can't smash it.");
			return false;
		}
		String difficulty = selectionStack.getStuckObjectDifficulty(x, y);
		// Here stuck things come before locks, the other way round from getOpenLockAttempt.
		if (difficulty.equals("")) difficulty = selectionStack.getLockedObjectDifficulty(x, y);
		if (difficulty.equals("X")) {
			addToLog(historyLog, who + " throws " + stats.getGenderHisHer() + " weight against it, but it won't give.");
			return false;
		}
		// A difficulty that is not a number (other than X) counts as level 1.
		int level = library.isNumeric(difficulty) ? Integer.valueOf(difficulty) : 1;
		// Example: strength 12 and level 2 give 50 + 20 - 20 = 50; the chance always stays within
		// 5 to 95.
		int chance = MathUtils.clamp(50 + (stats.strength - 8) * 5 - (level - 1) * 20, 5, 95);
		int roll = MathUtils.random(99) + 1;
		Boolean success = roll <= chance;
		addToLog(historyLog, who + " tries to smash it open: [skills_icon]" + chance + "%  [chance_icon] " + roll + " ... " + getGoodThingMessage(success));
		return success;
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
		// One try around everything: an error is logged and exported, and the record ends where it
		// stopped.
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
			// Enums are written by name, "" for null, to match read's valueOf.
			gameLoader.kWriteString(output, characterAnimationType == null ? "" : characterAnimationType.toString());

			// Nested objects go through Kryo, which marks a null itself.
			kryo.writeObjectOrNull(output, stats, CharacterStats.class);
			kryo.writeObjectOrNull(output, animations, CharacterAnimation.class);

			gameLoader.kWriteFloat(output, gridX);
			gameLoader.kWriteFloat(output, gridY);
			gameLoader.kWriteFloat(output, originX);
			gameLoader.kWriteFloat(output, originY);
			// A flag comes before the optional anchor, so read knows whether two floats follow.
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
			// Items are written without their keys; read rebuilds each key from getId().
			for (InventoryItem inventoryItem : items.values()) {
				kryo.writeObjectOrNull(output, inventoryItem, InventoryItem.class);
			}
			gameLoader.kWriteInt(output, weapons.size());
			for (Map.Entry<String, Weapon> entry : weapons.entrySet()) {
				// Weapons and armour are written with their slot or area key, which can't be
				// rebuilt from the object.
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
			// The live target's id, or the remembered one when the target was never relinked.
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
		// where names the section being read, so a failure is logged with its place.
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
			// An enum name that no longer exists throws, and the read ends in the catch.
			characterAnimationType = animationType.equals("") ? null : characterAnimationTypes.valueOf(animationType);

			where = "stats and animations";
			stats = kryo.readObjectOrNull(input, CharacterStats.class);
			animations = kryo.readObjectOrNull(input, CharacterAnimation.class);

			where = "position and looks";
			gridX = gameLoader.kReadFloat(input);
			gridY = gameLoader.kReadFloat(input);
			originX = gameLoader.kReadFloat(input);
			originY = gameLoader.kReadFloat(input);
			// Mirrors write's flag: with no anchor saved, anchorPoint is left as it was.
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
			// The maps are emptied first, so reading into a used object does not mix in old
			// belongings.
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
			// Not saved: fetched again from the ScreenManager.
			library = ScreenManager.getInstance().getLibrary();
			sourceSpriter = ScreenManager.getInstance().getSpriterRenderer();
			stats.setCharacterName(stats.getCharacterName(), mUUID.toString());
		} catch (Exception e) {
			Log.i(TAG, "Error reading character (" + where + "): " + e);
			ScreenManager.getInstance().getLibrary().exportErrorLog(e);
		}
	}
}
