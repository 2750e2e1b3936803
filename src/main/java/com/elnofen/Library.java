package com.elnofen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The one shared store of the game: data lists and their look-ups, assets, text drawing, sounds
 * and music, and the game-wide state. MyGdxGame creates it, every screen reads it through
 * ScreenManager.getLibrary(), and it is saved with a game by Kryo's default field serializer
 * (KryoWrapper registers it): static and transient fields are not saved.
 *
 * Members that throw UnsupportedOperationException("#N") are delivered by issue N: #4 data lists
 * and look-ups, #5 assets, text drawing, sounds and music, #6 game state, rules, saving,
 * expansions, codes and Steam.
 */
public class Library {

    private static final String TAG = "Library";

    // Flags, as a shipped release starts. Nothing here unlocks anything for free.
    public static final boolean BETA_RELEASE = false;
    public static final boolean TESTING_EXPANSION_PACKS = false;
    public static Boolean DEMO_MODE = false;
    public static boolean ALLOW_WORLD_RECREATE = false;
    public static boolean AUTOSAVE = true;
    public static boolean AUTO_KILL = false;
    public static boolean COMBAT_LOGGING = false;
    public static boolean DONT_DELETE_EXISTING_ZIP_FILE = false;
    public static boolean DO_RANDOM_ENCOUNTERS = true;
    public static boolean DRAW_DEBUG = false;
    /**
     * Sends errors and breadcrumbs to Sentry. Off: the Sentry key in MyGdxGame is a placeholder.
     */
    public static boolean ERROR_REPORTING = false;
    public static boolean LOGGING = true;
    public static boolean NO_ERROR_CHECKING_NEW_WORLD = false;
    public static boolean SHOW_MAP_DISCOVERED = false;
    public static boolean TOGGLE_LIGHTS = false;
    /**
     * Callers dispose the skin that getUISkin() gave them only when this is set; off, they share
     * one skin and leave it alone.
     */
    public static boolean UISKIN_LOAD = false;

    public static final Color FRIENDLY_GREEN = new Color(0.2f, 0.8f, 0.2f, 1f);

    /**
     * RandomMapGenerator tallies placed rooms by ordinal: NONE must stay 0, COLUMNED_HALL 16, and
     * DINING_HALL, CRYPT, TORTURE_CHAMBER, WORKSHOP, STATUARY and ARMORY 4, 6, 7, 12, 14 and 15.
     */
    public enum roomTypes {
        NONE,
        GATE,
        GENERIC,
        STOREROOM,
        DINING_HALL,
        KITCHEN,
        CRYPT,
        TORTURE_CHAMBER,
        SECRET_ROOM,
        BEDROOM_FANCY,
        BEDROOM_POOR,
        LIBRARY,
        WORKSHOP,
        STUDY,
        STATUARY,
        ARMORY,
        COLUMNED_HALL,
        TEMPLE,
        SITTING_ROOM,
        STATUE_TEMPLE
    }

    public enum musicTypes {
        TITLE,
        TOWN,
        EXPLORE,
        SNEAK,
        BATTLE
    }

    public enum purchaseItems {
        GATE_TICKET,
        ALMS,
        PRAY,
        CURE,
        CURE_DISEASE,
        HEAL_INJURY,
        ABILITY_TRAINING,
        SKILL_TRAINING,
        PRACTICE,
        EXPERIMENT,
        READ,
        MEDITATE,
        PERFORM_RITUAL,
        HUNT,
        DRINKING,
        FEED_NORMAL,
        FEED_FINE,
        GAMBLING,
        FESTIVAL_GAMES,
        RECRUIT,
        DISMISS,
        RENAME_CHARACTER,
        FACELIFT,
        ALLEY_ROOM,
        TAVERN_ROOM,
        INN_ROOM
    }

    // Assets and runtime links: not saved with the game.
    private transient AssetManager assetManager;
    private transient AssetManager localAssetManager;
    public transient TextureAtlas uiAtlas;
    public transient TextureAtlas fxAtlas;
    public transient TextureAtlas fxThumbnailAtlas;
    public transient TextureAtlas inventoryAtlas;
    private transient SpriterRenderer spriterRenderer;
    private transient RandomMapGenerator randomMapGenerator;
    private transient CustomIsometricTiledMapRenderer renderer;
    public transient RadarDrawer radarDrawer;
    public transient ActiveEffectsList activeEffects;
    public transient Matrix4 notificationsPM;
    public transient boolean soundsLoaded = false;
    public transient int numTileAtlases = 0;
    private transient String buttonSize = "default";

    // Data lists, read from the data files by init(): not saved with the game.
    private transient ArrayList<Ability> abilities = new ArrayList<Ability>();
    private transient ArrayList<Skill> skills = new ArrayList<Skill>();
    private transient Array<World> worlds = new Array<World>();
    private transient World loadedWorld;

    /**
     * The town's NPCs. GameLoader saves them in their own npc_ files and gives them back through
     * setNPCs().
     */
    private transient CharacterList npcs = new CharacterList();

    // Game state, as a new game starts.
    public boolean initialized = false;
    public boolean startingNewGame = false;
    public boolean doingTutorial = false;
    public boolean skipTutorial = false;
    public boolean ranTutorial = false;
    public boolean returnToTown = false;
    public boolean backFromTheDead = false;
    public boolean mainCharacterDiedInTown = false;
    public boolean mainCharacterPurchasedWeapon = false;
    public boolean ranFromCombat = false;
    public boolean receivedAlmsBlessing = false;
    public boolean errorLoadingMap = false;
    public boolean exitDisabled = false;
    public boolean merchantSetup = false;
    public boolean fairMerchantSetup = false;
    public boolean npcsSetup = false;
    public boolean changedGraphicsQuality = false;
    public String waitTitle = "";
    public String waitMessage = "";

    public int money = 0;
    public int pastDueMoney = 0;
    public int monthsPastDue = 0;
    public int currentMonth = 3;
    public Building.Season currentSeason = Building.Season.SPRING;
    public TownActivity.houseTypes houseType = TownActivity.houseTypes.NONE;
    public int numNPCs = 2;
    public String npcsThatDied = "";
    public int nextEventCountdown = 2;
    public int numTimesCanSendLog = 3;

    public int numTimesThroughGate = 0;
    public int numBattlesWon = 0;
    public int numMonstersKilled = 0;
    public int numMonstersKilledMission = 0;
    public int numNPCsKilled = 0;
    public int numTimesPlayerDied = 0;
    public int xpGainedMission = 0;
    public String monsterLibraryIdJoinedParty = "";
    public String monsterLibraryIdReturnToTown = "";

    public JobsList jobsList = new JobsList();
    public QuestItemsList questItemsList = new QuestItemsList();
    public QuestItem.questResults activeQuestResult = QuestItem.questResults.PENDING;
    public Array<Event> activeEvents = new Array<Event>();
    public ObjectList storedItems;
    public ObjectItem storedItemsContainer;
    public ObjectList dlcItems;
    public ObjectItem dlcItemsContainer;

    // Expedition state
    public String specialMapPath = "";
    public boolean crystalNotAllowed = false;
    public boolean noTimeLimit = false;
    public int overrideDayTime = -1;
    public int overrideTimeLimit = -1;
    public String overrideLogStart = "";
    public int numFangsInWorld = 0;
    public int numFangsTouched = 0;
    public int numSacrificeShrinesInWorld = 0;
    public int numSacrificeShrinesActivated = 0;
    public String sacrificeShrineCharacterId = "";
    public float combatZoomLevel = -1;
    public float nonCombatZoomLevel = -1;
    public float nonCombatRoomZoomLevel = -1;
    public int logWindowSize = 0;
    public boolean logWindowExpanded = false;

    // Parameters of a special map, read by loadMapParameterFile()
    public boolean mapParamCrystalNotAllowed = false;
    public boolean mapParamNoTimeLimit = false;
    public int mapParamOverrideDayTime = -1;
    public int mapParamOverrideTimeLimit = -1;
    public String mapParamMapSize = "";
    public boolean mapParamExitDisabled = false;
    public boolean mapParamExitIsGate = false;
    public boolean mapParamGateFlipX = false;

    // New-game selections, set by the character-select dialog
    public CharacterStats.classTypes selectedClassType = CharacterStats.classTypes.UNSPECIFIED;
    public int selectedLevel = 0;
    public String selectedGender = "";
    public boolean selectedMoney = false;
    public boolean selectedAbilities = false;
    public boolean selectedAttributes = false;
    public boolean selectedSkills = false;
    public boolean selectedGameDifficulty = false;
    public String selectedCode = "";
    public String selectedEmail = "";

    // Messages already given once per game
    public boolean gaveMessageAboutArmorRepair = false;
    public boolean gaveMessageAboutBestiary = false;
    public boolean gaveMessageAboutBuyingWeapon = false;
    public boolean gaveMessageAboutCampSpot = false;
    public boolean gaveMessageAboutCamping = false;
    public boolean gaveMessageAboutCrystal = false;
    public boolean gaveMessageAboutEndCamping = false;
    public boolean gaveMessageAboutEquippingWeapon = false;
    public boolean gaveMessageAboutFang = false;
    public boolean gaveMessageAboutFillingFangs = false;
    public boolean gaveMessageAboutFillingMonolith = false;
    public boolean gaveMessageAboutFillingSacrificeShrines = false;
    public boolean gaveMessageAboutFilteringMerchant = false;
    public boolean gaveMessageAboutGate = false;
    public boolean gaveMessageAboutGateSlot = false;
    public boolean gaveMessageAboutJobs = false;
    public boolean gaveMessageAboutLoot = false;
    public boolean gaveMessageAboutMaxStamina = false;
    public boolean gaveMessageAboutMerchant = false;
    public boolean gaveMessageAboutMonolith = false;
    public boolean gaveMessageAboutMorale = false;
    public boolean gaveMessageAboutMovementOrder = false;
    public boolean gaveMessageAboutPCDisplay = false;
    public boolean gaveMessageAboutPlacemarker = false;
    public boolean gaveMessageAboutPoisons = false;
    public boolean gaveMessageAboutPowerAttack = false;
    public boolean gaveMessageAboutRoom = false;
    public boolean gaveMessageAboutSacrificeShrine = false;
    public boolean gaveMessageAboutShowingEquipedStuff = false;
    public boolean gaveMessageAboutSlotting = false;
    public boolean gaveMessageAboutStamina = false;
    public boolean gaveMessageAboutZoom = false;


    // =============================================================================================
    // Data lists and look-ups (#4)
    // =============================================================================================

    public void init() {
        throw new UnsupportedOperationException("#4");
    }

    public void reset() {
        throw new UnsupportedOperationException("#4");
    }

    public Item getItemFromLibrary(String id) {
        throw new UnsupportedOperationException("#4");
    }

    public Item getItemFromLibraryByCategory(String category) {
        throw new UnsupportedOperationException("#4");
    }

    public Array<Item> getItems(Item.itemTypes itemType) {
        throw new UnsupportedOperationException("#4");
    }

    public Array<Item> getItems(Item.itemTypes itemType, int level, String genericDescription) {
        throw new UnsupportedOperationException("#4");
    }

    public ArrayList<Item> getItems(Item.itemTypes itemType, int level, String genericDescription, boolean option) {
        throw new UnsupportedOperationException("#4");
    }

    public Item getRandomItem(Array<Item> items) {
        throw new UnsupportedOperationException("#4");
    }

    public Item getRandomItem(ArrayList<Item> items) {
        throw new UnsupportedOperationException("#4");
    }

    public Weapon getWeaponFromLibrary(String id) {
        throw new UnsupportedOperationException("#4");
    }

    public Armor getArmorFromLibrary(String id) {
        throw new UnsupportedOperationException("#4");
    }

    public Monster getMonsterFromLibrary(String name) {
        throw new UnsupportedOperationException("#4");
    }

    public Monster getMonster(String id) {
        throw new UnsupportedOperationException("#4");
    }

    public MonsterGroup getMonsterGroup(String name) {
        throw new UnsupportedOperationException("#4");
    }

    public MonsterGroup getRandomMonsterGroup(World world, int minLevel, int maxLevel, Boolean option1, String roomTypeAllowed,
                                              Boolean hallPod, Boolean campMode, int dayMinutes, Boolean inRoom, Boolean outside) {
        throw new UnsupportedOperationException("#4");
    }

    public Ability getAbilityFromLibrary(String id) {
        throw new UnsupportedOperationException("#4");
    }

    public Ability getAbilityFromLibraryByName(String name) {
        throw new UnsupportedOperationException("#4");
    }

    public Ability getAbilityUpgrade(String id) {
        throw new UnsupportedOperationException("#4");
    }

    public ArrayList<Ability> getAbilities() {
        return abilities;
    }

    public Skill getSkillFromLibrary(String id) {
        throw new UnsupportedOperationException("#4");
    }

    public ArrayList<Skill> getSkills() {
        return skills;
    }

    /**
     * Turns a ';'-separated list of skill ids into the library's skills.
     */
    public Skill[] parseSkills(String skillIds) {
        throw new UnsupportedOperationException("#4");
    }

    public Effect getEffectFromLibrary(String name) {
        throw new UnsupportedOperationException("#4");
    }

    public WeaponOverlay getWeaponOverlayFromLibrary(String name) {
        throw new UnsupportedOperationException("#4");
    }

    public MapTile getMapTileFromLibrary(String id) {
        throw new UnsupportedOperationException("#4");
    }

    public MapTile getMapTileFromLibrary(int id) {
        throw new UnsupportedOperationException("#4");
    }

    /**
     * The ids of the matching map tiles as a ';'-separated choice string ("" when none match).
     */
    public String getMapTileIdChoices(String atlasName, String wx, String type, String dir, String aquatic, String opens) {
        throw new UnsupportedOperationException("#4");
    }

    public String getMapTileIdChoices(String atlasName, String wx, String type, String dir, String aquatic, String opens,
                                      Boolean option) {
        throw new UnsupportedOperationException("#4");
    }

    public String getMapTileIdChoices(String atlasName, String wx, String type, String dir, String aquatic, String opens,
                                      String special, Boolean option) {
        throw new UnsupportedOperationException("#4");
    }

    public String getMapTileIdChoices(String atlasName, String wx, String type, String dir, String aquatic, String opens,
                                      String special, boolean option, boolean option2) {
        throw new UnsupportedOperationException("#4");
    }

    public String getMapTileIdChoicesNoContainers(String atlasName, String wx, String type, String dir, String aquatic) {
        throw new UnsupportedOperationException("#4");
    }

    public String getMapTileIdFromLibraryByName(String name) {
        throw new UnsupportedOperationException("#4");
    }

    public String getMapTileDescription(int id) {
        throw new UnsupportedOperationException("#4");
    }

    public String removeMapTileChoicesForType(String choices, String type) {
        throw new UnsupportedOperationException("#4");
    }

    public String removeMapTileChoicesNoMeadow(String choices) {
        throw new UnsupportedOperationException("#4");
    }

    public Quest getQuest(String id) {
        throw new UnsupportedOperationException("#4");
    }

    public TutorialObject getTutorialObjectFromLibrary(TutorialObject.areaTypes areaType, String id) {
        throw new UnsupportedOperationException("#4");
    }

    public String getRandomSayingFromLibrary(Saying.types type, CharacterStats.activities activity) {
        throw new UnsupportedOperationException("#4");
    }

    public String getRandomSayingFromLibrary(Saying.types type, CharacterStats.activities activity, CharacterStats stats) {
        throw new UnsupportedOperationException("#4");
    }

    public String getRandomBanterFromLibrary(CharacterStats.activities activity) {
        throw new UnsupportedOperationException("#4");
    }

    public String getRandomBanterFromLibrary(CharacterStats stats, CharacterStats.activities activity) {
        throw new UnsupportedOperationException("#4");
    }

    public String getRandomRoomBanterFromLibrary(CharacterStats stats) {
        throw new UnsupportedOperationException("#4");
    }

    public String getRandomRoomSayingFromLibrary(CharacterStats stats, CharacterStats.activities activity) {
        throw new UnsupportedOperationException("#4");
    }

    public String getRandomMoraleSayingFromLibrary(CharacterStats stats) {
        throw new UnsupportedOperationException("#4");
    }

    public String getRandomClosureFromLibrary(CharacterStats.activities activity) {
        throw new UnsupportedOperationException("#4");
    }

    public String getRandomPromotionFromLibrary(CharacterStats.activities activity) {
        throw new UnsupportedOperationException("#4");
    }

    public String getRandomGenericDescription() {
        throw new UnsupportedOperationException("#4");
    }

    public String getRandomCharacterName(String gender) {
        throw new UnsupportedOperationException("#4");
    }

    public Skill getRandomActivitySkill(CharacterRenderer character, String activityCode, Boolean bad) {
        throw new UnsupportedOperationException("#4");
    }

    public Skill getRandomActivitySkill(CharacterRenderer character, String activityCode, Boolean bad, Boolean option) {
        throw new UnsupportedOperationException("#4");
    }

    public Skill getRandomActivitySkill(CharacterRenderer character, String activityCode, Boolean bad, Boolean option,
                                        Boolean option2) {
        throw new UnsupportedOperationException("#4");
    }

    public Skill getRandomActivitySkill(String activityCode, Boolean bad, Boolean option) {
        throw new UnsupportedOperationException("#4");
    }

    public World getWorld() {
        throw new UnsupportedOperationException("#4");
    }

    public World getWorld(String designator) {
        throw new UnsupportedOperationException("#4");
    }

    public Array<World> getWorlds() {
        return worlds;
    }

    public ArrayList<World> getWorldsSorted() {
        throw new UnsupportedOperationException("#4");
    }

    public World getLoadedWorld() {
        return loadedWorld;
    }

    public void setLoadedWorld(String designator) {
        Log.i(TAG, "setLoadedWorld(" + designator + ")");
        loadedWorld = getWorld(designator);
    }

    public roomTypes getRoomTypeFromCode(String code) {
        throw new UnsupportedOperationException("#4");
    }

    public String getRoomTypeCode(roomTypes roomType) {
        throw new UnsupportedOperationException("#4");
    }

    public String getClassDescription(CharacterStats.classTypes classType) {
        throw new UnsupportedOperationException("#4");
    }

    public String getRaceDescription(CharacterStats.raceTypes raceType) {
        throw new UnsupportedOperationException("#4");
    }

    public String getActivityDescription(CharacterStats.activities activity) {
        throw new UnsupportedOperationException("#4");
    }

    public String getActivityDescription1(CharacterStats stats) {
        throw new UnsupportedOperationException("#4");
    }

    public String getActivityShortName(CharacterStats.activities activity) {
        throw new UnsupportedOperationException("#4");
    }

    public String getActivityCode(CharacterStats.activities activity) {
        throw new UnsupportedOperationException("#4");
    }

    public String getActivityBuilding(CharacterStats.activities activity) {
        throw new UnsupportedOperationException("#4");
    }

    public String getClassAttributeTip(CharacterStats.classTypes classType) {
        throw new UnsupportedOperationException("#4");
    }

    public String getMonsterDetails(String monsterId) {
        throw new UnsupportedOperationException("#4");
    }

    public String getMonsterTypeDescription(Monster.monsterTypes monsterType) {
        throw new UnsupportedOperationException("#4");
    }

    public String getDifficultyDescription(int difficulty) {
        throw new UnsupportedOperationException("#4");
    }

    public String getAreaHitDescription(Armor.armorAreaTypes areaHit) {
        throw new UnsupportedOperationException("#4");
    }

    public String getMoraleModDescription(float moraleMod) {
        throw new UnsupportedOperationException("#4");
    }

    public int getNumAbilityAddPerLevel(CharacterStats.classTypes classType, int level) {
        throw new UnsupportedOperationException("#4");
    }

    public int getNumSkillAddPerLevel(CharacterStats.classTypes classType, int level) {
        throw new UnsupportedOperationException("#4");
    }

    public Boolean weaponAffinity(Weapon.weaponTypes weaponType, CharacterStats.classTypes classType) {
        throw new UnsupportedOperationException("#4");
    }

    public void autoAssignAttributesByClass(CharacterRenderer character, int level, boolean option) {
        throw new UnsupportedOperationException("#4");
    }

    public void autoAssignAbilitiesByClass(CharacterRenderer character, int level, Boolean rangedOK, Boolean meleeOK,
                                           Boolean twoHandOnly, Boolean shieldOK, Boolean crossbowOnly,
                                           Boolean shortSwordOK) {
        throw new UnsupportedOperationException("#4");
    }

    public void autoAssignSkillsByClass(CharacterRenderer character, int level, Weapon.weaponTypes preferredWeapon,
                                        Boolean meleeOK, Boolean oneHandOnly, Boolean rangedOK, Boolean twoHandOnly,
                                        Boolean preferDualWield, Boolean hasMonsterSkill, Boolean shieldOnly) {
        throw new UnsupportedOperationException("#4");
    }


    // =============================================================================================
    // Assets (#5)
    // =============================================================================================

    public void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public void setLocalAssetManager(AssetManager localAssetManager) {
        this.localAssetManager = localAssetManager;
    }

    public void setSpriterRenderer(SpriterRenderer spriterRenderer) {
        this.spriterRenderer = spriterRenderer;
    }

    public Skin getUISkin() {
        throw new UnsupportedOperationException("#5");
    }

    /**
     * Loads the font into the asset manager first when it is not loaded yet.
     */
    public BitmapFont getAssetManagerFont(String path) {
        throw new UnsupportedOperationException("#5");
    }

    public void unloadAssetManagerFonts() {
        throw new UnsupportedOperationException("#5");
    }

    public TextureRegion getUITR(String name) {
        throw new UnsupportedOperationException("#5");
    }

    public TextureRegion getUITR(String name, int index) {
        throw new UnsupportedOperationException("#5");
    }

    public TextureRegion getTownTR(String name) {
        throw new UnsupportedOperationException("#5");
    }

    public TextureRegion getBuildingTR(String name) {
        throw new UnsupportedOperationException("#5");
    }

    public TextureRegion getEffectTR(String name) {
        throw new UnsupportedOperationException("#5");
    }

    public TextureRegion getEffectThumbnailTR(String name) {
        throw new UnsupportedOperationException("#5");
    }

    public TextureAtlas getAtlas(String atlasName) {
        throw new UnsupportedOperationException("#5");
    }

    public TextureRegion getAtlasTextureRegion(String atlasName, String regionName) {
        throw new UnsupportedOperationException("#5");
    }

    /**
     * The icon name used in the [icon] markup for a building code.
     */
    public String getBuildingIcon(String building) {
        throw new UnsupportedOperationException("#5");
    }

    public Texture getTorchTexture() {
        throw new UnsupportedOperationException("#5");
    }

    public void loadTownAtlas() {
        throw new UnsupportedOperationException("#5");
    }

    public void unloadTownAtlas() {
        throw new UnsupportedOperationException("#5");
    }

    public void loadTileAtlases(String world) {
        throw new UnsupportedOperationException("#5");
    }

    public void unloadTileAtlases() {
        throw new UnsupportedOperationException("#5");
    }

    public void loadTownResources(float level) {
        throw new UnsupportedOperationException("#5");
    }

    public void changeGraphicsQuality(boolean town) {
        throw new UnsupportedOperationException("#5");
    }

    public void setEffectsFrameDuration(float frameDuration) {
        throw new UnsupportedOperationException("#5");
    }

    /**
     * Picks the skin's button style for the window height; getButtonSize() returns it.
     */
    public void initButtonSize(int windowHeight) {
        throw new UnsupportedOperationException("#5");
    }

    public String getButtonSize() {
        return buttonSize;
    }

    public String getColorBlindHighlighter() {
        throw new UnsupportedOperationException("#5");
    }

    public String getClassColor(CharacterStats.classTypes classType) {
        throw new UnsupportedOperationException("#5");
    }

    public String getRaceColor(CharacterStats.raceTypes raceType) {
        throw new UnsupportedOperationException("#5");
    }

    public Array<BodyReader.PartOptionSet.PartOption.PartRegion> getZOrderedPartRegionList(
            Array<BodyReader.PartOptionSet.PartOption.PartRegion> regions) {
        throw new UnsupportedOperationException("#5");
    }

    public void dispose() {
        throw new UnsupportedOperationException("#5");
    }


    // =============================================================================================
    // Text drawing and text helpers (#5)
    // =============================================================================================

    public void drawString(HistoryLogObject historyLog, SpriteBatch batch, BitmapFont font, String text, int x, int y,
                           float width, int align, float lineSpacing) {
        throw new UnsupportedOperationException("#5");
    }

    public float getDrawStringHeight(HistoryLogObject historyLog, BitmapFont font, String text, float width,
                                     int lineSpacing) {
        throw new UnsupportedOperationException("#5");
    }

    public Table drawTable(HistoryLogObject historyLog, Skin skin, String labelStyle, String fontName, String text,
                           int width, float fontScale, int align, float lineSpacing) {
        throw new UnsupportedOperationException("#5");
    }

    public Table drawTableFreeFlowing(HistoryLogObject historyLog, String text, float width) {
        throw new UnsupportedOperationException("#5");
    }

    public String replaceLogMarkup(CharacterList characters, String text) {
        throw new UnsupportedOperationException("#5");
    }

    public String getColorString(String name) {
        throw new UnsupportedOperationException("#5");
    }

    public String getFormattedClassString(String classLetters, String conjunction, boolean plural) {
        throw new UnsupportedOperationException("#5");
    }

    /**
     * Joins a ';'-separated list into text, the last two parts joined by the conjunction.
     */
    public String getFormattedCombinedString(String list, String conjunction) {
        throw new UnsupportedOperationException("#5");
    }

    public String getFactorDesignator(int factor) {
        throw new UnsupportedOperationException("#5");
    }

    /**
     * Upper-cases the first letter of every word and leaves the other letters as they are.
     */
    public static String toTitleCase(String text) {
        StringBuilder titleCase = new StringBuilder(text.length());
        boolean nextTitleCase = true;
        for (char c : text.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            titleCase.append(c);
        }
        return titleCase.toString();
    }

    /**
     * The article for the word: "an" before a vowel, otherwise "a".
     */
    public String getAAN(String word) {
        if (!word.equals("") && "aeiouAEIOU".indexOf(word.charAt(0)) != -1) {
            return "an";
        }
        return "a";
    }

    /**
     * The plural ending for a count: "" for 1, otherwise "s".
     */
    public String getS(int count) {
        if (count == 1) {
            return "";
        }
        return "s";
    }

    /**
     * The value with its sign, e.g. "+5" or "-5".
     */
    public String plusMinus(int value) {
        if (value >= 0) {
            return "+" + value;
        }
        return "" + value;
    }

    /**
     * Rounds half up to the given number of decimal places.
     */
    public static float round(float value, int decimalPlaces) {
        BigDecimal bd = new BigDecimal(Float.toString(value));
        bd = bd.setScale(decimalPlaces, RoundingMode.HALF_UP);
        return bd.floatValue();
    }

    public String repeatString(String text, int times) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times; i++) {
            sb.append(text);
        }
        return sb.toString();
    }

    /**
     * How many times part occurs in text, counting occurrences that do not overlap.
     */
    public int numberOfOccurrences(String text, String part) {
        if (part.equals("")) {
            return 0;
        }
        int count = 0;
        int index = text.indexOf(part);
        while (index != -1) {
            count++;
            index = text.indexOf(part, index + part.length());
        }
        return count;
    }

    public boolean isNumeric(String text) {
        if (text == null) {
            return false;
        }
        try {
            Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Whether s is one of the entries of the ';'-separated list.
     */
    public boolean inList(String list, String s) {
        for (String entry : list.split(";")) {
            if (entry.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the characters of first that also occur in second. An empty first holds no
     * restriction yet, so second is returned.
     */
    public String charactersInCommon(String first, String second) {
        if (first.equals("")) {
            return second;
        }
        String result = "";
        for (char c : first.toCharArray()) {
            if (second.indexOf(c) != -1) {
                result += c;
            }
        }
        return result;
    }

    public boolean idOddNumber(int number) {
        return number % 2 != 0;
    }

    /**
     * The largest of the numeric choices that does not exceed the limit. When every choice
     * exceeds it, the smallest choice, so that the result is always one of the choices.
     */
    public int getBestChoiceNotExceeding(String[] choices, int limit) {
        int best = -1;
        int smallest = -1;
        for (String choice : choices) {
            int value = Integer.valueOf(choice.trim());
            if (value <= limit && value > best) {
                best = value;
            }
            if (smallest == -1 || value < smallest) {
                smallest = value;
            }
        }
        if (best == -1) {
            return smallest;
        }
        return best;
    }

    /**
     * One entry, picked at random, of a ';'-separated choice string; "" when there is none.
     */
    public String getRandomChoice(String choices) {
        if (choices.equals("")) {
            return "";
        }
        String[] split = choices.split(";");
        return split[MathUtils.random(split.length - 1)];
    }

    /**
     * One id, picked at random, of a ';'-separated choice string of ids; 0 when there is none.
     */
    public int getRandomChoiceInt(String choices) {
        String choice = getRandomChoice(choices);
        if (choice.equals("")) {
            return 0;
        }
        return Integer.valueOf(choice);
    }

    /**
     * Grid distance: the steps across plus the steps up or down.
     */
    public int getDistance(float x1, float y1, float x2, float y2) {
        return Math.abs((int) x1 - (int) x2) + Math.abs((int) y1 - (int) y2);
    }

    public int getDistance(CharacterRenderer from, CharacterRenderer to) {
        return getDistance(from.getGridX(), from.getGridY(), to.getGridX(), to.getGridY());
    }

    /**
     * Whether the second grid spot lies straight along a grid axis from the first.
     */
    public boolean isCardinal(float x1, float y1, int x2, int y2) {
        return (int) x1 == x2 || (int) y1 == y2;
    }

    public String randomizeSequence(String sequence, int length) {
        throw new UnsupportedOperationException("#5");
    }

    /**
     * The grid spot next to x, y in the direction "N", "E", "S" or "W".
     */
    public Vector2 getRelativeGridSpot(int x, int y, String direction) {
        throw new UnsupportedOperationException("#5");
    }

    public float getDeltaTime() {
        throw new UnsupportedOperationException("#5");
    }


    // =============================================================================================
    // Sounds and music (#5)
    // =============================================================================================

    public void loadSound(String path) {
        throw new UnsupportedOperationException("#5");
    }

    public void loadSounds() {
        throw new UnsupportedOperationException("#5");
    }

    public void playSound(String name) {
        throw new UnsupportedOperationException("#5");
    }

    public void playSound(String name, float volume) {
        throw new UnsupportedOperationException("#5");
    }

    public void playSound(String name, float volume, float pitch) {
        throw new UnsupportedOperationException("#5");
    }

    public void playSoundWithDelay(String name, float delay) {
        throw new UnsupportedOperationException("#5");
    }

    public void playSoundWithDelay(String name, float delay, float pitch) {
        throw new UnsupportedOperationException("#5");
    }

    public void checkForDelayedSounds(float deltaTime) {
        throw new UnsupportedOperationException("#5");
    }

    public Sound getSound(String name) {
        throw new UnsupportedOperationException("#5");
    }

    public boolean soundExists(String path) {
        throw new UnsupportedOperationException("#5");
    }

    public String formatSound(String sound, String folder) {
        throw new UnsupportedOperationException("#5");
    }

    public String getSnoringSound() {
        throw new UnsupportedOperationException("#5");
    }

    public void setSoundMute(boolean mute) {
        throw new UnsupportedOperationException("#5");
    }

    public void playMusic(musicTypes musicType) {
        throw new UnsupportedOperationException("#5");
    }

    public void stopMusic() {
        throw new UnsupportedOperationException("#5");
    }

    public void pauseMusic() {
        throw new UnsupportedOperationException("#5");
    }

    public void resumeMusic() {
        throw new UnsupportedOperationException("#5");
    }

    public boolean isMusicPlaying() {
        throw new UnsupportedOperationException("#5");
    }

    public void setMusicVolume(float volume) {
        throw new UnsupportedOperationException("#5");
    }

    public void setMusicMute(boolean mute) {
        throw new UnsupportedOperationException("#5");
    }

    public boolean getMusicMute() {
        throw new UnsupportedOperationException("#5");
    }


    // =============================================================================================
    // Game state and rules (#6)
    // =============================================================================================

    public void applyGameSettings() {
        throw new UnsupportedOperationException("#6");
    }

    /**
     * Copies the state of this library, read from a saved game, into the given library.
     */
    public void copySettings(Library library) {
        throw new UnsupportedOperationException("#6");
    }

    public int getCost(purchaseItems purchaseItem) {
        throw new UnsupportedOperationException("#6");
    }

    public void addMoney(int amount) {
        throw new UnsupportedOperationException("#6");
    }

    public void addMoneyNoSound(int amount) {
        money += amount;
    }

    public void subtractMoney(int amount) {
        throw new UnsupportedOperationException("#6");
    }

    public void subtractMoneyNoSound(int amount) {
        money -= amount;
    }

    public void setupStoredItemsContainer() {
        throw new UnsupportedOperationException("#6");
    }

    public void setupDLCItemsContainer() {
        throw new UnsupportedOperationException("#6");
    }

    public void addXItemsToStorage(String itemId, int quantity) {
        throw new UnsupportedOperationException("#6");
    }

    public int countItemTypesInStorage(Item.itemTypes itemType) {
        throw new UnsupportedOperationException("#6");
    }

    public void removeXItemTypesInStorage(Item.itemTypes itemType, int quantity) {
        throw new UnsupportedOperationException("#6");
    }

    public void checkForItemsToBeClaimed() {
        throw new UnsupportedOperationException("#6");
    }

    public Boolean anyDLCItems() {
        throw new UnsupportedOperationException("#6");
    }

    public void setupTownMerchant(float averageLevel) {
        throw new UnsupportedOperationException("#6");
    }

    public void setupFairMerchant(float averageLevel) {
        throw new UnsupportedOperationException("#6");
    }

    public void setupFairMerchantInventory(float averageLevel) {
        throw new UnsupportedOperationException("#6");
    }

    public CharacterRenderer getMerchant() {
        throw new UnsupportedOperationException("#6");
    }

    public void populateNPCs(CharacterList characters, boolean option) {
        throw new UnsupportedOperationException("#6");
    }

    public CharacterList getNPCs() {
        return npcs;
    }

    public void setNPCs(CharacterList npcs) {
        this.npcs = npcs;
    }

    public CharacterRenderer generateMonster(CharacterList characters, String monsterName, String variant, String id,
                                             int level, int gridX, int gridY, CharacterRenderer source, float lootFactor) {
        throw new UnsupportedOperationException("#6");
    }

    public CharacterRenderer generateMonster(CharacterList characters, String monsterId, int gridX, int gridY,
                                             String name, int groupType, int level, String variant, int tileHeight,
                                             float difficultyScale, Boolean hideEncounter, BitmapFont font,
                                             MonsterGroup monsterGroup, int groupIndex) {
        throw new UnsupportedOperationException("#6");
    }

    public CharacterRenderer createMonster(CharacterList characters, Monster monster, String name, String folder,
                                           String variant, int spriterId, int gridX, int gridY, int tileHeight,
                                           String id) {
        throw new UnsupportedOperationException("#6");
    }

    public Weapon generateRandomWeapon(int level, Boolean includeStandard, Weapon.weaponTypes weaponType,
                                       Item.rarityTypes rarityLimit, int valueLimit) {
        throw new UnsupportedOperationException("#6");
    }

    public Weapon generateRandomWeapon(int level, Boolean includeStandard, Weapon.weaponTypes weaponType,
                                       Item.rarityTypes rarityLimit, int valueLimit, Boolean requireMagical) {
        throw new UnsupportedOperationException("#6");
    }

    public Armor generateRandomArmor(int level, Boolean includeStandard, Armor.armorAreaTypes areaType,
                                     Item.rarityTypes rarityLimit, String option, int valueLimit) {
        throw new UnsupportedOperationException("#6");
    }

    public Armor generateRandomArmor(int level, Boolean includeStandard, Armor.armorAreaTypes areaType,
                                     Item.rarityTypes rarityLimit, String option, int valueLimit,
                                     Boolean requireMagical) {
        throw new UnsupportedOperationException("#6");
    }

    public Weapon generateRandomShield(int level, Boolean includeStandard, Item.rarityTypes rarityLimit, int valueLimit) {
        throw new UnsupportedOperationException("#6");
    }

    public Weapon generateRandomShield(int level, Boolean includeStandard, Item.rarityTypes rarityLimit, int valueLimit,
                                       Boolean requireMagical) {
        throw new UnsupportedOperationException("#6");
    }

    public void addRandomInventoryItems(ObjectList objects, ObjectItem container, String items, float level,
                                        int gridX, int gridY) {
        throw new UnsupportedOperationException("#6");
    }

    public void generateRandomLoot(ObjectList objects, ObjectItem container, float levelMod, float containerValueMod,
                                   Item.itemTypes itemType, String option, roomTypes roomType) {
        throw new UnsupportedOperationException("#6");
    }

    public String getLootBagId() {
        throw new UnsupportedOperationException("#6");
    }

    public String getRandomDoorInteract(int level) {
        throw new UnsupportedOperationException("#6");
    }

    public String getRandomGroundTrap(int level) {
        throw new UnsupportedOperationException("#6");
    }

    public String getRandomObjectInteract(int desireLevel, int level) {
        throw new UnsupportedOperationException("#6");
    }

    public String getRandomObjectInteractDifficulty(int difficulty) {
        throw new UnsupportedOperationException("#6");
    }

    public Event getRandomEvent() {
        throw new UnsupportedOperationException("#6");
    }

    public Event getAutomaticEvent(int month) {
        throw new UnsupportedOperationException("#6");
    }

    public Event getCopyOfEvent(Event event) {
        throw new UnsupportedOperationException("#6");
    }

    public int countActiveEvents(Boolean option) {
        throw new UnsupportedOperationException("#6");
    }

    public void removeDeletedEvents() {
        throw new UnsupportedOperationException("#6");
    }

    public Task getRandomTask() {
        throw new UnsupportedOperationException("#6");
    }

    public void addJob(CharacterList characters, float scale) {
        throw new UnsupportedOperationException("#6");
    }

    public void decrementTaskCounters() {
        throw new UnsupportedOperationException("#6");
    }

    public void addRandomQuest(CharacterList characters, float scale) {
        throw new UnsupportedOperationException("#6");
    }

    public void addCompletedQuest(QuestItem questItem) {
        throw new UnsupportedOperationException("#6");
    }

    public QuestItem getActiveQuest() {
        throw new UnsupportedOperationException("#6");
    }

    public Quest.QuestResultsData checkQuestSuccess(QuestItem questItem) {
        throw new UnsupportedOperationException("#6");
    }

    public void decrementQuestCounters() {
        throw new UnsupportedOperationException("#6");
    }

    public Boolean checkIfQuestItem(InventoryItem inventoryItem) {
        throw new UnsupportedOperationException("#6");
    }

    public Boolean checkIfQuestItem(Item item) {
        throw new UnsupportedOperationException("#6");
    }

    public ArrayList<Building> getBuildingsByZOrder() {
        throw new UnsupportedOperationException("#6");
    }

    public ArrayList<Building> getClickableBuildings() {
        throw new UnsupportedOperationException("#6");
    }

    public ArrayList<Building> sortListByZOrder(ArrayList<Building> buildings) {
        throw new UnsupportedOperationException("#6");
    }

    public void setBuildingVisible(String name, Boolean visible) {
        throw new UnsupportedOperationException("#6");
    }

    public void setBuildingEnabled(String name, boolean enabled) {
        throw new UnsupportedOperationException("#6");
    }

    public ArrayList<InventoryItem> sortInventoryListByWeightDESC(ArrayList<InventoryItem> items) {
        Collections.sort(items, InventoryItem.WeightComparatorDESC);
        return items;
    }


    // =============================================================================================
    // Map generator, renderer and map parameters (#6)
    // =============================================================================================

    public void initRandomMapGenerator() {
        Log.i(TAG, "initRandomMapGenerator()");
        randomMapGenerator = new RandomMapGenerator(this);
    }

    public RandomMapGenerator getRandomMapGenerator() {
        return randomMapGenerator;
    }

    public void clearRandomMapGenerator() {
        randomMapGenerator = null;
    }

    public void createRenderer(TiledMap map, float unitScale, SpriteBatch batch) {
        Log.i(TAG, "createRenderer()");
        renderer = new CustomIsometricTiledMapRenderer(map, unitScale, batch);
    }

    public CustomIsometricTiledMapRenderer getRenderer() {
        return renderer;
    }

    public void loadMapIntoIDGrids(String mapPath, boolean option, int[][] groundIdGrid, int[][] surfaceIdGrid,
                                   int[][] wallsIdGrid, int[][] objectsIdGrid, int[][] interactIdGrid,
                                   int[][] roomNumberGrid) {
        throw new UnsupportedOperationException("#6");
    }

    public Body loadBodyFromParameter(BodyLoader.BodyParameter bodyParameter) {
        throw new UnsupportedOperationException("#6");
    }

    public void loadMapParameterFile(String path, String world) {
        throw new UnsupportedOperationException("#6");
    }

    public void clearMapParameters() {
        throw new UnsupportedOperationException("#6");
    }

    public void createActiveTriggers() {
        throw new UnsupportedOperationException("#6");
    }

    public Boolean getActiveTrigger(int triggerId) {
        throw new UnsupportedOperationException("#6");
    }

    public int getNumMapParamGroups() {
        throw new UnsupportedOperationException("#6");
    }

    public MapParamGroup getMapParamGroup(int index) {
        throw new UnsupportedOperationException("#6");
    }

    public MapParamItem getMapParamItem(int index) {
        throw new UnsupportedOperationException("#6");
    }

    public MapParamTrigger getMapParamTrigger(int index) {
        throw new UnsupportedOperationException("#6");
    }

    public MapParamDevice getMapParamDevice(int index) {
        throw new UnsupportedOperationException("#6");
    }


    // =============================================================================================
    // Expansions, codes, versions, errors and Steam (#6)
    // =============================================================================================

    public Boolean isExpansionUnlocked(String designator) {
        throw new UnsupportedOperationException("#6");
    }

    public Boolean isExpansionDownloaded(String designator) {
        throw new UnsupportedOperationException("#6");
    }

    public Boolean isExpansionLoaded(String designator) {
        throw new UnsupportedOperationException("#6");
    }

    public Boolean isExpansionUpgradeAvailable(String designator) {
        throw new UnsupportedOperationException("#6");
    }

    public Boolean isGameUpToDateForExpansionUpgrade(String designator) {
        throw new UnsupportedOperationException("#6");
    }

    public String getWorldSKU(String designator) {
        throw new UnsupportedOperationException("#6");
    }

    public String getExpansionPrice(String designator) {
        throw new UnsupportedOperationException("#6");
    }

    public String getGameUpgradeMinBuildText(String designator) {
        throw new UnsupportedOperationException("#6");
    }

    public void downloadExpansionPack(String designator) {
        throw new UnsupportedOperationException("#6");
    }

    public void downloadDLC(String sku) {
        throw new UnsupportedOperationException("#6");
    }

    public boolean unzipExpansionPack(String designator) {
        throw new UnsupportedOperationException("#6");
    }

    public Boolean loadDLCAssets(String designator, boolean option) {
        throw new UnsupportedOperationException("#6");
    }

    public void loadAllDLCAssets() {
        throw new UnsupportedOperationException("#6");
    }

    /**
     * Checks selectedCode and selectedEmail; returns the message to show.
     */
    public String checkCode() {
        throw new UnsupportedOperationException("#6");
    }

    public Boolean validateVersion() {
        throw new UnsupportedOperationException("#6");
    }

    public void logError(String message, StackTraceElement[] stackTrace) {
        throw new UnsupportedOperationException("#6");
    }

    public void logErrorStream(String where, Exception e) {
        throw new UnsupportedOperationException("#6");
    }

    public void exportErrorLog(Exception e) {
        throw new UnsupportedOperationException("#6");
    }

    public String getLastErrorMessage() {
        throw new UnsupportedOperationException("#6");
    }

    public void setSteamAchievement(String achievement) {
        throw new UnsupportedOperationException("#6");
    }

    public boolean getSteamAchievement(String achievement) {
        throw new UnsupportedOperationException("#6");
    }

    public void setSteamStat(String stat, int value) {
        throw new UnsupportedOperationException("#6");
    }

    public int getSteamStatInt(String stat) {
        throw new UnsupportedOperationException("#6");
    }
}
