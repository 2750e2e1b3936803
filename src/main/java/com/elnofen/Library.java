package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.codedisaster.steamworks.SteamApps;
import com.codedisaster.steamworks.SteamID;
import com.codedisaster.steamworks.SteamLeaderboardEntriesHandle;
import com.codedisaster.steamworks.SteamLeaderboardHandle;
import com.codedisaster.steamworks.SteamResult;
import com.codedisaster.steamworks.SteamUserStats;
import com.codedisaster.steamworks.SteamUserStatsCallback;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * The one shared store of the game: data lists and their look-ups, assets, text drawing, sounds
 * and music, and the game-wide state with its rules. MyGdxGame creates it, every screen reads it
 * through ScreenManager.getLibrary(), and GameLoader saves its state with a game (library.bin,
 * see write()): static and transient fields are not saved.
 */
public class Library implements KryoSerializable {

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

    // Asset paths
    private static final String UI_SKIN_PATH = "data/buttons/uiskin.json";
    private static final String TOWN_ATLAS_PATH = "data/town/town.atlas";
    private static final String TILE_ATLAS_FOLDER = "data/maps/";
    private static final String TORCH_PATH = "data/body parts/fantasy/weapon/one handed/";
    private static final String SOUNDS_FOLDER = "data/sounds/";
    private static final String SILENCE_SOUND = "silence";
    private static final String MUSIC_FOLDER = "data/music/";
    private static final String SPECS_FOLDER = "data/specs/";
    /**
     * One character per room type, in the order of roomTypes (NONE is " "): a saved map's room
     * string.
     */
    private static final String ROOM_TYPE_CODES = " GNSDKCTXFPLWYUAHERM";
    /**
     * The region every atlas holds for names it has no picture for.
     */
    private static final String BLANK_REGION = "blank";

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
    private transient SteamApps steamApps;
    private transient SteamUserStats steamUserStats;
    public transient RadarDrawer radarDrawer;
    public transient ActiveEffectsList activeEffects;
    public transient Matrix4 notificationsPM;
    public transient boolean soundsLoaded = false;
    public transient int numTileAtlases = 0;
    private transient String buttonSize = "default";
    private transient Skin uiSkin;
    private transient TextureAtlas townAtlas;
    /**
     * The tile atlases loadTileAtlases() queued, and those of them already fetched by getAtlas().
     */
    private transient ArrayList<String> tileAtlasNames = new ArrayList<String>();
    private transient HashMap<String, TextureAtlas> tileAtlases = new HashMap<String, TextureAtlas>();
    private transient ArrayList<DelayedSound> delayedSounds = new ArrayList<DelayedSound>();
    private transient boolean musicPaused = false;
    private transient float musicPosition = 0;
    private transient GlyphLayout glyphLayout = new GlyphLayout();

    // Data lists, read from the data files by init(): not saved with the game.
    private transient ArrayList<Ability> abilities = new ArrayList<Ability>();
    private transient ArrayList<Skill> skills = new ArrayList<Skill>();
    /**
     * Read from data/specs/maptiles.json; loadTileAtlases() loads the atlas of each atlasName.
     */
    private transient ArrayList<MapTile> mapTiles = new ArrayList<MapTile>();
    /**
     * Read from data/specs/effects.json; setEffectsFrameDuration() times them, and effects
     * copied from them take that timing over.
     */
    private transient ArrayList<Effect> effects = new ArrayList<Effect>();
    private transient Array<World> worlds = new Array<World>();
    private transient World loadedWorld;
    private transient ArrayList<Item> items = new ArrayList<Item>();
    private transient ArrayList<Weapon> weapons = new ArrayList<Weapon>();
    private transient ArrayList<Armor> armors = new ArrayList<Armor>();
    private transient ArrayList<Monster> monsters = new ArrayList<Monster>();
    private transient ArrayList<MonsterGroup> monsterGroups = new ArrayList<MonsterGroup>();
    private transient ArrayList<WeaponOverlay> weaponOverlays = new ArrayList<WeaponOverlay>();
    /**
     * The map tiles by id, for the renderer's many look-ups.
     */
    private transient HashMap<String, MapTile> mapTilesById = new HashMap<String, MapTile>();
    private transient ArrayList<Quest> quests = new ArrayList<Quest>();
    private transient ArrayList<Saying> sayings = new ArrayList<Saying>();
    private transient ArrayList<TutorialObject> tutorialObjects = new ArrayList<TutorialObject>();
    private transient ArrayList<CharacterName> characterNames = new ArrayList<CharacterName>();
    /**
     * The town's buildings, the jobs' tasks and the town's events, as data/specs holds them.
     */
    private transient ArrayList<Building> buildings = new ArrayList<Building>();
    private transient ArrayList<Task> tasks = new ArrayList<Task>();
    private transient ArrayList<Event> events = new ArrayList<Event>();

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
    public transient boolean changedGraphicsQuality = false;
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
    /**
     * These and the finished quests are saved by write() itself (see there).
     */
    public transient Array<Event> activeEvents = new Array<Event>();
    public transient ObjectList storedItems;
    public transient ObjectItem storedItemsContainer;
    public transient ObjectList dlcItems;
    public transient ObjectItem dlcItemsContainer;
    private transient ArrayList<QuestComplete> completedQuests = new ArrayList<QuestComplete>();
    /**
     * The DLC packs (';'-separated skus) whose items this game has put in the DLC chest.
     */
    public String claimedDLC = "";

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
    private ArrayList<MapParamGroup> mapParamGroups = new ArrayList<MapParamGroup>();
    private ArrayList<MapParamItem> mapParamItems = new ArrayList<MapParamItem>();
    private ArrayList<MapParamTrigger> mapParamTriggers = new ArrayList<MapParamTrigger>();
    private ArrayList<MapParamDevice> mapParamDevices = new ArrayList<MapParamDevice>();
    /**
     * Whether each trigger of the map (by its number) is active.
     */
    private HashMap<Integer, Boolean> activeTriggers = new HashMap<Integer, Boolean>();

    // New-game selections, set by the character-select dialog
    public CharacterStats.classTypes selectedClassType = CharacterStats.classTypes.UNSPECIFIED;
    public int selectedLevel = 0;
    public String selectedGender = "";
    public boolean selectedMoney = false;
    public boolean selectedAbilities = false;
    public boolean selectedAttributes = false;
    public boolean selectedSkills = false;
    public boolean selectedGameDifficulty = false;
    public transient String selectedCode = "";
    public transient String selectedEmail = "";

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
    // Data lists and look-ups
    // =============================================================================================

    /**
     * Reads every data list from data/specs. MainMenu calls it each time it is built, so the lists
     * are read afresh; the game state is left alone.
     */
    public void init() {
        Log.i(TAG, "init()");
        items = loadList("items.json", Item.class, new ItemSerializer());
        // the serializer leaves libraryId empty: an item's library id is its UID
        for (Item item : items) {
            item.libraryId = item.UID;
        }
        weapons = loadList("weapons.json", Weapon.class, new WeaponSerializer());
        armors = loadList("armor.json", Armor.class, null);
        monsters = loadList("monsters.json", Monster.class, new MonsterSerializer());
        monsterGroups = loadList("monster_groups.json", MonsterGroup.class, new MonsterGroupSerializer());
        abilities = loadList("abilities.json", Ability.class, new AbilitySerializer());
        skills = loadList("skills.json", Skill.class, new SkillSerializer());
        effects = loadList("effects.json", Effect.class, null);
        weaponOverlays = loadList("weapon_overlays.json", WeaponOverlay.class, null);
        mapTiles = loadList("maptiles.json", MapTile.class, null);
        mapTilesById.clear();
        for (MapTile mapTile : mapTiles) {
            mapTilesById.put(mapTile.id, mapTile);
        }
        quests = loadList("quests.json", Quest.class, new QuestSerializer());
        loadQuestTexts();
        sayings = loadList("sayings.json", Saying.class, null);
        tutorialObjects = loadList("tutorial.json", TutorialObject.class, null);
        characterNames = loadList("names.json", CharacterName.class, new CharacterNameSerializer());
        buildings = loadList("buildings.json", Building.class, null);
        tasks = loadList("tasks.json", Task.class, null);
        events = loadList("events.json", Event.class, null);
        worlds.clear();
        for (World world : loadList("worlds.json", World.class, null)) {
            worlds.add(world);
        }
    }

    /**
     * Puts the game state back to a new game's before a new, demo or resumed game. The tutorial
     * flags and the new-game selections are left alone: the main menu sets them before it calls
     * this. The town's buildings are read again, as a game shows and hides them.
     */
    public void reset() {
        Log.i(TAG, "reset()");
        returnToTown = false;
        backFromTheDead = false;
        mainCharacterDiedInTown = false;
        mainCharacterPurchasedWeapon = false;
        ranFromCombat = false;
        receivedAlmsBlessing = false;
        errorLoadingMap = false;
        exitDisabled = false;
        merchantSetup = false;
        fairMerchantSetup = false;
        npcsSetup = false;

        money = 0;
        pastDueMoney = 0;
        monthsPastDue = 0;
        currentMonth = 3;
        currentSeason = Building.Season.SPRING;
        houseType = TownActivity.houseTypes.NONE;
        numNPCs = 2;
        npcsThatDied = "";
        npcs = new CharacterList();
        nextEventCountdown = 2;
        numTimesCanSendLog = 3;

        numTimesThroughGate = 0;
        numBattlesWon = 0;
        numMonstersKilled = 0;
        numMonstersKilledMission = 0;
        numNPCsKilled = 0;
        numTimesPlayerDied = 0;
        xpGainedMission = 0;
        monsterLibraryIdJoinedParty = "";
        monsterLibraryIdReturnToTown = "";

        jobsList = new JobsList();
        questItemsList = new QuestItemsList();
        activeQuestResult = QuestItem.questResults.PENDING;
        activeEvents = new Array<Event>();
        storedItems = null;
        storedItemsContainer = null;
        dlcItems = null;
        dlcItemsContainer = null;
        completedQuests = new ArrayList<QuestComplete>();
        claimedDLC = "";

        specialMapPath = "";
        crystalNotAllowed = false;
        noTimeLimit = false;
        overrideDayTime = -1;
        overrideTimeLimit = -1;
        overrideLogStart = "";
        numFangsInWorld = 0;
        numFangsTouched = 0;
        numSacrificeShrinesInWorld = 0;
        numSacrificeShrinesActivated = 0;
        sacrificeShrineCharacterId = "";
        combatZoomLevel = -1;
        nonCombatZoomLevel = -1;
        nonCombatRoomZoomLevel = -1;
        logWindowSize = 0;
        logWindowExpanded = false;

        clearMapParameters();

        gaveMessageAboutArmorRepair = false;
        gaveMessageAboutBestiary = false;
        gaveMessageAboutBuyingWeapon = false;
        gaveMessageAboutCampSpot = false;
        gaveMessageAboutCamping = false;
        gaveMessageAboutCrystal = false;
        gaveMessageAboutEndCamping = false;
        gaveMessageAboutEquippingWeapon = false;
        gaveMessageAboutFang = false;
        gaveMessageAboutFillingFangs = false;
        gaveMessageAboutFillingMonolith = false;
        gaveMessageAboutFillingSacrificeShrines = false;
        gaveMessageAboutFilteringMerchant = false;
        gaveMessageAboutGate = false;
        gaveMessageAboutGateSlot = false;
        gaveMessageAboutJobs = false;
        gaveMessageAboutLoot = false;
        gaveMessageAboutMaxStamina = false;
        gaveMessageAboutMerchant = false;
        gaveMessageAboutMonolith = false;
        gaveMessageAboutMorale = false;
        gaveMessageAboutMovementOrder = false;
        gaveMessageAboutPCDisplay = false;
        gaveMessageAboutPlacemarker = false;
        gaveMessageAboutPoisons = false;
        gaveMessageAboutPowerAttack = false;
        gaveMessageAboutRoom = false;
        gaveMessageAboutSacrificeShrine = false;
        gaveMessageAboutShowingEquipedStuff = false;
        gaveMessageAboutSlotting = false;
        gaveMessageAboutStamina = false;
        gaveMessageAboutZoom = false;

        buildings = loadList("buildings.json", Building.class, null);
    }

    /**
     * One data file, {"array":[...]}, as a list of X; classes with a serializer are read through
     * it, the others field by field. Entries the serializer could not read (null) are left out.
     */
    private <T> ArrayList<T> loadList(String fileName, Class<T> type, Json.Serializer<T> serializer) {
        Json json = new Json();
        if (serializer != null) {
            json.setSerializer(type, serializer);
        }
        json.setElementType(JsonReaderSuperclass.class, "array", type);
        JsonReaderSuperclass list = json.fromJson(JsonReaderSuperclass.class, Gdx.files.internal(SPECS_FOLDER + fileName));
        ArrayList<T> result = new ArrayList<T>();
        for (Object entry : list.array) {
            if (entry != null) {
                result.add(type.cast(entry));
            }
        }
        Log.i(TAG, "loadList(" + fileName + "): " + result.size() + " of " + list.array.size());
        return result;
    }

    /**
     * QuestSerializer leaves out the quests' texts: they are read here from the same file.
     */
    private void loadQuestTexts() {
        JsonValue array = new JsonReader().parse(Gdx.files.internal(SPECS_FOLDER + "quests.json")).get("array");
        for (JsonValue entry = array.child; entry != null; entry = entry.next) {
            Quest quest = getQuest(entry.getString("UID", ""));
            if (quest != null) {
                quest.tagLine = entry.getString("tagLine", "");
                quest.recommend = entry.getString("recommend", "");
                quest.story = entry.getString("story", "");
                quest.successStory = entry.getString("successStory", "");
                quest.failStory = entry.getString("failStory", "");
                quest.partialStory = entry.getString("partialStory", "");
                quest.logEntry = entry.getString("logEntry", "");
                quest.goalEntry = entry.getString("goalEntry", "");
                quest.joinLogEntry = entry.getString("joinLogEntry", "");
            }
        }
    }

    /**
     * A copy of the library item, with a UID of its own, since callers change it and keep it;
     * null when no item has that id.
     */
    public Item getItemFromLibrary(String id) {
        for (Item item : items) {
            if (item.UID.equals(id)) {
                return item.copyItem();
            }
        }
        return null;
    }

    /**
     * A copy of a random item of the category (an Item.itemTypes name) that can be found at
     * random; null for any other name or when there is none.
     */
    public Item getItemFromLibraryByCategory(String category) {
        if (!Item.isValidItemType(category)) {
            return null;
        }
        ArrayList<Item> choices = new ArrayList<Item>();
        for (Item item : items) {
            if (item.itemType == Item.itemTypes.valueOf(category) && item.canBeRandom) {
                choices.add(item);
            }
        }
        Item item = getRandomItem(choices);
        if (item == null) {
            return null;
        }
        return item.copyItem();
    }

    /**
     * The library's own items of the type (not copies: callers only read them).
     */
    public Array<Item> getItems(Item.itemTypes itemType) {
        Array<Item> result = new Array<Item>();
        for (Item item : items) {
            if (item.itemType == itemType) {
                result.add(item);
            }
        }
        return result;
    }

    public Array<Item> getItems(Item.itemTypes itemType, int level, String genericDescription) {
        Array<Item> result = new Array<Item>();
        for (Item item : getItems(itemType, level, genericDescription, false)) {
            result.add(item);
        }
        return result;
    }

    /**
     * The library's own items of the type that a game of the content level may find: rarity from
     * UBIQUITOUS (0) up to the level (so NEVER never, UNIQUE only from 7), of the generic
     * description unless that is "". Only items that can be random, unless includeNotRandom.
     */
    public ArrayList<Item> getItems(Item.itemTypes itemType, int level, String genericDescription, boolean includeNotRandom) {
        ArrayList<Item> result = new ArrayList<Item>();
        for (Item item : items) {
            if (item.itemType != itemType) continue;
            if (!genericDescription.equals("") && !item.genericDescription.equals(genericDescription)) continue;
            int rarity = item.getRarityValue();
            if (rarity < 0 || rarity > level) continue;
            if (!includeNotRandom && !item.canBeRandom) continue;
            result.add(item);
        }
        return result;
    }

    /**
     * One of the items, picked at random; null when there is none.
     */
    public Item getRandomItem(Array<Item> items) {
        if (items.size == 0) {
            return null;
        }
        return items.get(MathUtils.random(items.size - 1));
    }

    public Item getRandomItem(ArrayList<Item> items) {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(MathUtils.random(items.size() - 1));
    }

    /**
     * A copy of the library weapon, since callers equip it and set its quality; null when none
     * has that id.
     */
    public Weapon getWeaponFromLibrary(String id) {
        for (Weapon weapon : weapons) {
            if (weapon.UID.equals(id)) {
                return weapon.copyWeapon();
            }
        }
        return null;
    }

    /**
     * A copy of the library armour, since callers wear it and set its quality; null when none has
     * that id.
     */
    public Armor getArmorFromLibrary(String id) {
        for (Armor armor : armors) {
            if (armor.UID.equals(id)) {
                return armor.copyArmor();
            }
        }
        return null;
    }

    /**
     * The library monster of that id, or else of that name (a monster a creature turns into is
     * named); null when there is none.
     */
    public Monster getMonsterFromLibrary(String name) {
        Monster monster = getMonster(name);
        if (monster != null) {
            return monster;
        }
        for (Monster m : monsters) {
            if (m.name.equalsIgnoreCase(name)) {
                return m;
            }
        }
        return null;
    }

    /**
     * The library monster of that id (read only by its callers); null when there is none.
     */
    public Monster getMonster(String id) {
        for (Monster monster : monsters) {
            if (monster.UID.equals(id)) {
                return monster;
            }
        }
        return null;
    }

    public MonsterGroup getMonsterGroup(String name) {
        for (MonsterGroup monsterGroup : monsterGroups) {
            if (monsterGroup.UID.equals(name)) {
                return monsterGroup;
            }
        }
        return null;
    }

    /**
     * A random group marked random that may appear here: in the world (a group's worlds hold its
     * designator, or are empty), with its first level from minLevel to maxLevel, in a room of
     * roomTypeAllowed when that is given (a group limited to room types needs one of them),
     * without a setting stamp in a hallway, camp-only groups only when camping, no daylight-shy
     * group in full daylight (7:00 to 17:00), no outside-only group in a room and no inside-only
     * group outside. Null when none fits. No group is kept for random encounters alone, so
     * randomEncounter does not narrow the choice.
     */
    public MonsterGroup getRandomMonsterGroup(World world, int minLevel, int maxLevel, Boolean randomEncounter, String roomTypeAllowed,
                                              Boolean hallPod, Boolean campMode, int dayMinutes, Boolean inRoom, Boolean outside) {
        Boolean daylight = dayMinutes >= 7 * 60 && dayMinutes <= 17 * 60;
        ArrayList<MonsterGroup> choices = new ArrayList<MonsterGroup>();
        for (MonsterGroup mG : monsterGroups) {
            if (!mG.canBeRandom) continue;
            if (world != null && !mG.worlds.equals("") && !mG.worlds.contains(world.designator)) continue;
            if (mG.minLevel[0] < minLevel || mG.minLevel[0] > maxLevel) continue;
            if (roomTypeAllowed.equals("")) {
                if (!mG.restrictRoomTypes.equals("")) continue;
            } else if (!inList(mG.restrictRoomTypes, roomTypeAllowed)) {
                continue;
            }
            if (hallPod && !mG.settings.equals("")) continue;
            if (mG.onlyCamp && !campMode) continue;
            if (mG.noDaylight && daylight) continue;
            if (mG.outsideOnly && inRoom) continue;
            if (mG.insideOnly && outside) continue;
            choices.add(mG);
        }
        if (choices.isEmpty()) {
            Log.i(TAG, "getRandomMonsterGroup(): no group for levels " + minLevel + "-" + maxLevel);
            return null;
        }
        return choices.get(MathUtils.random(choices.size() - 1));
    }

    /**
     * The library's own ability (characters hold only its id); null when there is none.
     */
    public Ability getAbilityFromLibrary(String id) {
        for (Ability ability : abilities) {
            if (ability.UID.equals(id)) {
                return ability;
            }
        }
        return null;
    }

    public Ability getAbilityFromLibraryByName(String name) {
        for (Ability ability : abilities) {
            if (ability.name.equalsIgnoreCase(name)) {
                return ability;
            }
        }
        return null;
    }

    /**
     * The ability that upgrades and replaces the one of that id (its upgrades field names it);
     * null when there is none.
     */
    public Ability getAbilityUpgrade(String id) {
        for (Ability ability : abilities) {
            if (ability.upgrades.equals(id)) {
                return ability;
            }
        }
        return null;
    }

    public ArrayList<Ability> getAbilities() {
        return abilities;
    }

    /**
     * The library's own skill (characters hold only its id); null when there is none.
     */
    public Skill getSkillFromLibrary(String id) {
        for (Skill skill : skills) {
            if (skill.UID.equals(id)) {
                return skill;
            }
        }
        return null;
    }

    public ArrayList<Skill> getSkills() {
        return skills;
    }

    /**
     * Turns a ';'-separated list of skill ids into the library's skills. A skill listed twice
     * comes twice; empty and unknown ids are left out.
     */
    public Skill[] parseSkills(String skillIds) {
        ArrayList<Skill> result = new ArrayList<Skill>();
        for (String id : skillIds.split(";")) {
            Skill skill = getSkillFromLibrary(id);
            if (skill != null) {
                result.add(skill);
            }
        }
        return result.toArray(new Skill[result.size()]);
    }

    /**
     * The library effect of that name, in any letter case; callers copy it before use. Null when
     * there is none.
     */
    public Effect getEffectFromLibrary(String name) {
        for (Effect effect : effects) {
            if (effect.name.equalsIgnoreCase(name)) {
                return effect;
            }
        }
        return null;
    }

    public WeaponOverlay getWeaponOverlayFromLibrary(String name) {
        for (WeaponOverlay weaponOverlay : weaponOverlays) {
            if (weaponOverlay.name.equals(name)) {
                return weaponOverlay;
            }
        }
        return null;
    }

    /**
     * Null for an id no tile has, such as "" or "0".
     */
    public MapTile getMapTileFromLibrary(String id) {
        return mapTilesById.get(id);
    }

    public MapTile getMapTileFromLibrary(int id) {
        return mapTilesById.get(String.valueOf(id));
    }

    /**
     * The ids of the matching map tiles as a ';'-separated choice string ("" when none match).
     */
    public String getMapTileIdChoices(String atlasName, String wx, String type, String dir, String aquatic, String opens) {
        return getMapTileIdChoices(atlasName, wx, type, dir, aquatic, opens, "", false, false);
    }

    public String getMapTileIdChoices(String atlasName, String wx, String type, String dir, String aquatic, String opens,
                                      Boolean randomOnly) {
        return getMapTileIdChoices(atlasName, wx, type, dir, aquatic, opens, "", randomOnly, false);
    }

    public String getMapTileIdChoices(String atlasName, String wx, String type, String dir, String aquatic, String opens,
                                      String description, Boolean randomOnly) {
        return getMapTileIdChoices(atlasName, wx, type, dir, aquatic, opens, description, randomOnly, false);
    }

    /**
     * The ids, in file order, of the tiles that match every given value ("" matches anything):
     * atlas name, wx, type, dir, opens and description must be equal; aquatic "true" asks for
     * aquatic tiles and "false" for the others; randomOnly keeps the tiles that can be placed at
     * random and noContainers those that do not open (no mound or container). "" when none match.
     */
    public String getMapTileIdChoices(String atlasName, String wx, String type, String dir, String aquatic, String opens,
                                      String description, boolean randomOnly, boolean noContainers) {
        String choices = "";
        for (MapTile mapTile : mapTiles) {
            if (!atlasName.equals("") && !atlasName.equals(mapTile.atlasName)) continue;
            if (!wx.equals("") && !wx.equals(mapTile.wx)) continue;
            if (!type.equals("") && !type.equals(mapTile.type)) continue;
            if (!dir.equals("") && !dir.equals(mapTile.dir)) continue;
            if (aquatic.equals("true") && !mapTile.aquatic.equals("true")) continue;
            if (aquatic.equals("false") && mapTile.aquatic.equals("true")) continue;
            if (!opens.equals("") && !opens.equals(mapTile.opens)) continue;
            if (!description.equals("") && !description.equals(mapTile.description)) continue;
            if (randomOnly && !mapTile.canBeRandom) continue;
            if (noContainers && !mapTile.opens.equals("")) continue;
            if (!choices.equals("")) {
                choices += ";";
            }
            choices += mapTile.id;
        }
        return choices;
    }

    public String getMapTileIdChoicesNoContainers(String atlasName, String wx, String type, String dir, String aquatic) {
        return getMapTileIdChoices(atlasName, wx, type, dir, aquatic, "", "", false, true);
    }

    /**
     * The id of the tile of that name (its name without the id), "" when there is none.
     */
    public String getMapTileIdFromLibraryByName(String name) {
        for (MapTile mapTile : mapTiles) {
            if (name.equals(mapTile.getShortName())) {
                return mapTile.id;
            }
        }
        return "";
    }

    public String getMapTileDescription(int id) {
        MapTile mapTile = getMapTileFromLibrary(id);
        if (mapTile == null) {
            return "";
        }
        return mapTile.description;
    }

    /**
     * The choice string without the tiles of that type.
     */
    public String removeMapTileChoicesForType(String choices, String type) {
        String result = "";
        for (String id : choices.split(";")) {
            MapTile mapTile = getMapTileFromLibrary(id);
            if (id.equals("") || (mapTile != null && mapTile.type.equals(type))) continue;
            if (!result.equals("")) {
                result += ";";
            }
            result += id;
        }
        return result;
    }

    /**
     * The choice string without the tiles that may not grow in a meadow.
     */
    public String removeMapTileChoicesNoMeadow(String choices) {
        String result = "";
        for (String id : choices.split(";")) {
            MapTile mapTile = getMapTileFromLibrary(id);
            if (id.equals("") || (mapTile != null && mapTile.noMeadow)) continue;
            if (!result.equals("")) {
                result += ";";
            }
            result += id;
        }
        return result;
    }

    /**
     * The library's own quest (quest items hold only its id); null when there is none.
     */
    public Quest getQuest(String id) {
        for (Quest quest : quests) {
            if (quest.UID.equals(id)) {
                return quest;
            }
        }
        return null;
    }

    /**
     * Step id of the area's tutorial: the steps have no ids of their own, step n is the n-th of
     * that area in the file, counting from 1. Null past the last step, which ends the tutorial.
     */
    public TutorialObject getTutorialObjectFromLibrary(TutorialObject.areaTypes areaType, String id) {
        int step = Integer.valueOf(id);
        int n = 0;
        for (TutorialObject tutorialObject : tutorialObjects) {
            if (tutorialObject.areaType == areaType) {
                n++;
                if (n == step) {
                    return tutorialObject;
                }
            }
        }
        return null;
    }

    public String getRandomSayingFromLibrary(Saying.types type, CharacterStats.activities activity) {
        return getRandomSayingFromLibrary(type, activity, null);
    }

    /**
     * The text of a random saying of the type for the activity (any activity when it is null; a
     * saying for ANY fits every activity) that fits the speaker's race and class (a saying
     * without one fits all). "" when there is none, which callers take as nothing to say.
     */
    public String getRandomSayingFromLibrary(Saying.types type, CharacterStats.activities activity, CharacterStats stats) {
        ArrayList<String> choices = new ArrayList<String>();
        for (Saying saying : sayings) {
            if (saying.type != type) continue;
            if (activity != null && saying.activity != activity && saying.activity != CharacterStats.activities.ANY) continue;
            if (stats != null && saying.raceType != null && saying.raceType != stats.race) continue;
            if (stats != null && saying.classType != null && saying.classType != stats.classType) continue;
            choices.add(saying.text);
        }
        if (choices.isEmpty()) {
            return "";
        }
        return choices.get(MathUtils.random(choices.size() - 1));
    }

    public String getRandomBanterFromLibrary(CharacterStats.activities activity) {
        return getRandomSayingFromLibrary(Saying.types.BANTER, activity);
    }

    public String getRandomBanterFromLibrary(CharacterStats stats, CharacterStats.activities activity) {
        return getRandomSayingFromLibrary(Saying.types.BANTER, activity, stats);
    }

    /**
     * Banter about where the character lodges (the housing's _ROOM activity).
     */
    public String getRandomRoomBanterFromLibrary(CharacterStats stats) {
        CharacterStats.activities room = CharacterStats.activities.valueOf(stats.housedAt.toString() + "_ROOM");
        return getRandomSayingFromLibrary(Saying.types.BANTER, room, stats);
    }

    /**
     * What a character says on being placed on an activity.
     */
    public String getRandomRoomSayingFromLibrary(CharacterStats stats, CharacterStats.activities activity) {
        return getRandomSayingFromLibrary(Saying.types.ROOM, activity, stats);
    }

    /**
     * A saying of the character's morale: MORALE_1 (lowest) to MORALE_7, one per whole point of
     * morale; "" for a character without morale (-1).
     */
    public String getRandomMoraleSayingFromLibrary(CharacterStats stats) {
        float morale = stats.getMorale();
        if (morale < 0) {
            return "";
        }
        int level = MathUtils.clamp((int) morale, 1, 7);
        return getRandomSayingFromLibrary(Saying.types.MORALE, CharacterStats.activities.valueOf("MORALE_" + level), stats);
    }

    public String getRandomClosureFromLibrary(CharacterStats.activities activity) {
        return getRandomSayingFromLibrary(Saying.types.CLOSED, activity);
    }

    public String getRandomPromotionFromLibrary(CharacterStats.activities activity) {
        return getRandomSayingFromLibrary(Saying.types.PROMOTE, activity);
    }

    /**
     * The generic description of a random item that can be found, e.g. "mushroom"; "" when no
     * such item has one.
     */
    public String getRandomGenericDescription() {
        ArrayList<String> choices = new ArrayList<String>();
        for (Item item : items) {
            if (item.canBeRandom && !item.genericDescription.equals("") && !choices.contains(item.genericDescription)) {
                choices.add(item.genericDescription);
            }
        }
        if (choices.isEmpty()) {
            return "";
        }
        return choices.get(MathUtils.random(choices.size() - 1));
    }

    /**
     * A random name of the gender ("Male" or "Female", any letter case); "" when there is none.
     */
    public String getRandomCharacterName(String gender) {
        ArrayList<String> choices = new ArrayList<String>();
        for (CharacterName characterName : characterNames) {
            if (characterName.gender.equalsIgnoreCase(gender)) {
                choices.add(characterName.name);
            }
        }
        if (choices.isEmpty()) {
            return "";
        }
        return choices.get(MathUtils.random(choices.size() - 1));
    }

    public Skill getRandomActivitySkill(CharacterRenderer character, String activityCode, Boolean bad) {
        return getRandomActivitySkill(character, activityCode, bad, null, null);
    }

    public Skill getRandomActivitySkill(CharacterRenderer character, String activityCode, Boolean bad, Boolean generalOnly) {
        return getRandomActivitySkill(character, activityCode, bad, generalOnly, null);
    }

    /**
     * A random skill that the activity code (Skill.building, e.g. "F" a meal, "K" an injury)
     * gives, bad or good as asked. generalOnly, when given, asks for a skill without a class limit
     * (true) or for one of the class's own (false: the afflictions of a neglected preferred
     * activity); prevents, when given, for one that blocks the activity or not. With a character,
     * only skills it may still take: of its class (or of none) and held fewer than reUseMax + 1
     * times. Null when none is left.
     */
    public Skill getRandomActivitySkill(CharacterRenderer character, String activityCode, Boolean bad, Boolean generalOnly,
                                        Boolean prevents) {
        ArrayList<Skill> choices = new ArrayList<Skill>();
        for (Skill skill : skills) {
            if (!skill.building.equals(activityCode) || skill.bad.booleanValue() != bad.booleanValue()) continue;
            String classLimit = skill.classLimit.replace("X", "");
            if (generalOnly != null && classLimit.equals("") != generalOnly.booleanValue()) continue;
            if (prevents != null && skill.prevents.booleanValue() != prevents.booleanValue()) continue;
            if (character != null) {
                if (!classLimit.equals("") && !classLimit.contains(character.stats.getClassDesignator())) continue;
                if (character.stats.countSkillInstances(skill.UID) > skill.reUseMax) continue;
            }
            choices.add(skill);
        }
        if (choices.isEmpty()) {
            return null;
        }
        return choices.get(MathUtils.random(choices.size() - 1));
    }

    public Skill getRandomActivitySkill(String activityCode, Boolean bad, Boolean generalOnly) {
        return getRandomActivitySkill(null, activityCode, bad, generalOnly, null);
    }

    /**
     * The world of the expedition (the loaded world).
     */
    public World getWorld() {
        return loadedWorld;
    }

    /**
     * The world of the designator, in any letter case; null when there is none.
     */
    public World getWorld(String designator) {
        for (World world : worlds) {
            if (world.designator.equalsIgnoreCase(designator)) {
                return world;
            }
        }
        return null;
    }

    public Array<World> getWorlds() {
        return worlds;
    }

    /**
     * The worlds in their order (World.order), as a new list.
     */
    public ArrayList<World> getWorldsSorted() {
        ArrayList<World> sorted = new ArrayList<World>();
        for (World world : worlds) {
            sorted.add(world);
        }
        Collections.sort(sorted, World.OrderComparator);
        return sorted;
    }

    public World getLoadedWorld() {
        return loadedWorld;
    }

    public void setLoadedWorld(String designator) {
        Log.i(TAG, "setLoadedWorld(" + designator + ")");
        loadedWorld = getWorld(designator);
        // kept with the saved game (SavedGame.worldDesignator), so that a map loads back in its world
        ScreenManager.getInstance().getSavedGameList().setLastLoadedExpansionDesignator(designator);
    }

    /**
     * The room type of a one-character code of getRoomTypeCode(); NONE for " " and any other.
     */
    public roomTypes getRoomTypeFromCode(String code) {
        int index = ROOM_TYPE_CODES.indexOf(code);
        if (code.length() != 1 || index == -1) {
            return roomTypes.NONE;
        }
        return roomTypes.values()[index];
    }

    /**
     * One character per room type, saved in a game's room string.
     */
    public String getRoomTypeCode(roomTypes roomType) {
        return ROOM_TYPE_CODES.substring(roomType.ordinal(), roomType.ordinal() + 1);
    }

    public String getClassDescription(CharacterStats.classTypes classType) {
        switch (classType) {
            case FIGHTER:
                return "Masters of arms and armour. Fighters hold the front line and trade blows with anything that comes through the gate.";
            case PALADIN:
                return "Holy warriors of the church. Paladins fight in heavy armour and call on holy powers to guard their companions.";
            case MAGE:
                return "Students of the arcane arts. Mages are frail, but their spells strike from afar and can turn a battle.";
            case CLERIC:
                return "Servants of the monastery. Clerics heal and protect the party and can hold their own with a mace.";
            case RANGER:
                return "Hunters and trackers of the wilds. Rangers are deadly with a bow and at home far from town.";
            case ROGUE:
                return "Quick and quiet. Rogues strike from the shadows, open locks and find traps before the party walks into them.";
            case DRUID:
                return "Keepers of the standing stones. Druids call on nature to heal their friends and hinder their foes.";
            case ALCHEMIST:
                return "Brewers of flasks and potions. Alchemists throw fire and acid at their foes and patch up their friends.";
            default:
                return "";
        }
    }

    public String getRaceDescription(CharacterStats.raceTypes raceType) {
        switch (raceType) {
            case HUMAN:
                return "The most common folk of the town. Humans are adaptable and do well at any calling.";
            case DWARF:
                return "Short, stout and stubborn. Dwarves are hard to knock down and make fine fighters.";
            case HALF_GOBLIN:
                return "Wiry and cunning. Few trust half-goblins, but they see well in the dark and are hard to catch.";
            case COMMON_ELF:
                return "Keen-eyed and graceful. Common elves favour the bow and move lightly through the wilds.";
            case DARK_ELF:
                return "Children of the deep places. Dark elves move unseen in the shadows.";
            case GOLDEN_ELF:
                return "Proud and gifted in magic. Golden elves shine with an inner light that heartens those around them.";
            default:
                return "";
        }
    }

    /**
     * What the character does at the activity, as in "is already drinking" or "free drinking".
     */
    public String getActivityDescription(CharacterStats.activities activity) {
        switch (activity) {
            case MONASTERY: return "meditating";
            case BLACKSMITH: return "having armour repaired";
            case MAYOR: return "visiting the mayor";
            case MERCHANT: return "shopping";
            case TOWN_MERCHANT: return "shopping";
            case FAIR_MERCHANT: return "shopping at the fair";
            case BANK: return "banking";
            case BROTHEL_CHEAP: return "visiting the cheap brothel";
            case BROTHEL_FINE: return "visiting the fine brothel";
            case CHURCH: return "praying";
            case ARMORY: return "practising at arms";
            case LAB: return "experimenting";
            case BOOKS: return "reading";
            case DRINKING: return "drinking";
            case GAMBLING: return "gambling";
            case HUNTING: return "hunting";
            case STONES: return "performing rituals";
            case GATE: return "travelling through the gate";
            case CURE: return "being cured";
            case REMOVE_CURSE: return "having a curse lifted";
            case HERBALIST: return "visiting the herbalist";
            case HEALER: return "being healed";
            case FACELIFT: return "changing looks";
            case RENAME_CHARACTER: return "taking a new name";
            case FEED_NORMAL: return "eating";
            case FEED_FINE: return "dining";
            case JOBS: return "working a job";
            case QUESTS: return "questing";
            case FESTIVAL_GAMES: return "playing the festival games";
            case TAVERN: return "drinking";
            case RECRUIT_TAVERN: return "recruiting";
            case RECRUIT: return "recruiting";
            case ABILITY_TRAINING_MONASTERY:
            case ABILITY_TRAINING_ARMORY:
            case ABILITY_TRAINING_LAB:
            case ABILITY_TRAINING_BOOKS:
            case ABILITY_TRAINING_CHURCH:
            case ABILITY_TRAINING_FOREST:
            case ABILITY_TRAINING_STONES:
            case ABILITY_TRAINING_MERCHANT:
                return "training abilities";
            case OFFENSE_SKILL_TRAINING_ARMORY:
            case ARMORS_SKILL_TRAINING_BLACKSMITH:
            case DEFENSE_SKILL_TRAINING_BOOKS:
            case SUPPORT_SKILL_TRAINING_STONES:
                return "training skills";
            case VACATION: return "on vacation";
            case DISEASE: return "recovering from a disease";
            case INJURY: return "recovering from an injury";
            default:
                return activity.toString().toLowerCase().replace("_", " ");
        }
    }

    /**
     * What the character did this month, after the name: "Bram went drinking".
     */
    public String getActivityDescription1(CharacterStats stats) {
        CharacterStats.activities activity = stats.getCurrentActivity();
        switch (activity) {
            case MONASTERY: return "meditated";
            case CHURCH: return "prayed";
            case ARMORY: return "practised at arms";
            case LAB: return "experimented";
            case BOOKS: return "read";
            case DRINKING: return "went drinking";
            case GAMBLING: return "gambled";
            case HUNTING: return "went hunting";
            case STONES: return "performed rituals";
            case BROTHEL_CHEAP:
            case BROTHEL_FINE:
                return "visited the brothel";
            default:
                return "spent the month " + getActivityDescription(activity);
        }
    }

    /**
     * As in "has not prayed at the church in quite a while".
     */
    public String getActivityShortName(CharacterStats.activities activity) {
        switch (activity) {
            case MONASTERY: return "meditated";
            case CHURCH: return "prayed";
            case ARMORY: return "practised";
            case LAB: return "experimented";
            case BOOKS: return "read";
            case DRINKING: return "been drinking";
            case GAMBLING: return "gambled";
            case HUNTING: return "hunted";
            case STONES: return "performed rituals";
            default:
                return "been " + getActivityDescription(activity);
        }
    }

    /**
     * The building code of the activity, as skills name it (Skill.building); "" for an activity
     * without one.
     */
    public String getActivityCode(CharacterStats.activities activity) {
        switch (activity) {
            case DRINKING: return "D";
            case GAMBLING: return "G";
            case BOOKS: return "B";
            case ARMORY: return "R";
            case LAB: return "C";
            case HUNTING: return "H";
            case CHURCH: return "P";
            case BROTHEL_CHEAP: return "L";
            case BROTHEL_FINE: return "L";
            case MONASTERY: return "M";
            case JOBS: return "Q";
            case STONES: return "S";
            default: return "";
        }
    }

    /**
     * Where the activity takes place, as in "at the church".
     */
    public String getActivityBuilding(CharacterStats.activities activity) {
        switch (activity) {
            case MONASTERY: return "the monastery";
            case CHURCH: return "the church";
            case ARMORY: return "the armory";
            case LAB: return "the laboratory";
            case BOOKS: return "the library";
            case DRINKING: return "the tavern";
            case GAMBLING: return "the gambling hall";
            case HUNTING: return "the forest";
            case STONES: return "the standing stones";
            case BROTHEL_CHEAP:
            case BROTHEL_FINE:
                return "the brothel";
            case JOBS: return "the job board";
            default: return "town";
        }
    }

    /**
     * The attributes the class relies on most, after "While all ATTRIBUTES are beneficial, ".
     */
    public String getClassAttributeTip(CharacterStats.classTypes classType) {
        String focus = getClassAttributeFocus(classType);
        if (focus.equals("")) {
            return "each calling relies on some of them more than others";
        }
        String names = "";
        for (char letter : focus.toCharArray()) {
            names += getAttributeName(letter) + ";";
        }
        return classType.toString().toLowerCase() + "s rely most on " + getFormattedCombinedString(names, "and");
    }

    /**
     * The monster's lines for the bestiary (';' between lines); null for a monster the library
     * does not hold.
     */
    public String getMonsterDetails(String monsterId) {
        Monster monster = getMonster(monsterId);
        if (monster == null) {
            return null;
        }
        return getMonsterTypeDescription(monster.monsterType);
    }

    public String getMonsterTypeDescription(Monster.monsterTypes monsterType) {
        switch (monsterType) {
            case HUMAN: return "A human, of flesh and blood like any townsfolk.";
            case UNDEAD: return "One of the restless dead. It knows neither fear nor fatigue.";
            case BEAST: return "A beast of the wilds, driven by hunger.";
            case DRAGONOID: return "A creature of dragon blood, scaled and proud.";
            case ELEMENTAL: return "A spirit of fire, water, earth or air given form.";
            case HUMANOID: return "A thinking creature that walks on two legs.";
            case GOBLINOID: return "One of the goblin kind: sly, greedy and never alone.";
            case INSECT_ARACHNID: return "A crawling thing of many legs.";
            case REPTILIAN: return "A cold-blooded creature of scale and fang.";
            case AMPHIBIAN: return "A creature at home in the water and on land.";
            case AUTOMATON: return "A made thing that moves without a will of its own.";
            case ABERRATION: return "A twisted thing that should not exist.";
            case PLANT: return "A plant that hunts.";
            case FIEND: return "A creature from the dark places below.";
            case MONSTROSITY: return "A monstrous creature of great strength.";
            case ANGELIC: return "A being of the heavens.";
            default: return "";
        }
    }

    public String getDifficultyDescription(int difficulty) {
        switch (difficulty) {
            case 0: return "Very easy: the monsters are weak and forgiving.";
            case 1: return "Easy: the monsters are a little weaker than usual.";
            case 2: return "Normal: the adventure as it is meant to be played.";
            case 3: return "Hard: the monster groups are larger and hit harder.";
            case 4: return "Very hard: only for seasoned adventurers. Expect losses.";
            default: return "";
        }
    }

    /**
     * The part hit, after "HIT": " to the head". "" when none (null) or none in particular.
     */
    public String getAreaHitDescription(Armor.armorAreaTypes areaHit) {
        if (areaHit == null) {
            return "";
        }
        switch (areaHit) {
            case TORSO: return " to the chest";
            case PANTS: return " to the legs";
            case BOOTS: return " to the feet";
            case GLOVES: return " to the hands";
            case CAPE: return " to the back";
            case HEAD: return " to the head";
            case BODY: return " to the body";
            default: return "";
        }
    }

    /**
     * How much a morale change is, before "increased" or "decreased"; the sign is ignored.
     */
    public String getMoraleModDescription(float moraleMod) {
        float amount = Math.abs(moraleMod);
        if (amount < 0.5f) return "slightly";
        if (amount < 1f) return "noticeably";
        if (amount < 2f) return "greatly";
        return "tremendously";
    }

    /**
     * Ability points for reaching the level: 2 at level 1 (3 for mages, clerics and druids, who
     * live by their spells) and 1 at every level after; none for monsters.
     */
    public int getNumAbilityAddPerLevel(CharacterStats.classTypes classType, int level) {
        if (classType == CharacterStats.classTypes.MONSTER) {
            return 0;
        }
        if (level <= 1) {
            if (classType == CharacterStats.classTypes.MAGE || classType == CharacterStats.classTypes.CLERIC
                    || classType == CharacterStats.classTypes.DRUID) {
                return 3;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Skill points for reaching the level: 2 at level 1 (3 for rangers and rogues) and 1 at every
     * even level; none for monsters.
     */
    public int getNumSkillAddPerLevel(CharacterStats.classTypes classType, int level) {
        if (classType == CharacterStats.classTypes.MONSTER) {
            return 0;
        }
        if (level <= 1) {
            if (classType == CharacterStats.classTypes.RANGER || classType == CharacterStats.classTypes.ROGUE) {
                return 3;
            }
            return 2;
        }
        return level % 2 == 0 ? 1 : 0;
    }

    /**
     * Whether the class is at home with the weapon type, as a character of that class is.
     */
    public Boolean weaponAffinity(Weapon.weaponTypes weaponType, CharacterStats.classTypes classType) {
        CharacterStats stats = new CharacterStats();
        stats.classType = classType;
        return stats.affinity(weaponType);
    }

    /**
     * Spends the character's attribute points in turn on the attributes its class relies on (see
     * getClassAttributeTip), all of them at once whatever the level.
     */
    public void autoAssignAttributesByClass(CharacterRenderer character, int level, boolean option) {
        CharacterStats stats = character.stats;
        String focus = getClassAttributeFocus(stats.classType);
        if (focus.equals("")) {
            focus = "SCIDRF";
        }
        Log.i(TAG, "autoAssignAttributesByClass(" + stats.getCharacterName() + "): " + stats.numAttributePoints + " points on " + focus);
        int i = 0;
        while (stats.numAttributePoints > 0) {
            switch (focus.charAt(i % focus.length())) {
                case 'S': stats.strengthLevelAdd++; stats.strength++; break;
                case 'C': stats.constitutionLevelAdd++; stats.constitution++; break;
                case 'I': stats.intelligenceLevelAdd++; stats.intelligence++; break;
                case 'D': stats.dexterityLevelAdd++; stats.dexterity++; break;
                case 'R': stats.charismaLevelAdd++; stats.charisma++; break;
                default: stats.fortitudeLevelAdd++; stats.fortitude++; break;
            }
            stats.numAttributePoints--;
            i++;
        }
    }

    /**
     * Spends the character's ability points on random abilities it may learn at the level: of its
     * class and race (or of none), not hidden or temporary, not held yet, and whose weapon
     * requirement the chosen way of fighting meets.
     */
    public void autoAssignAbilitiesByClass(CharacterRenderer character, int level, Boolean rangedOK, Boolean meleeOK,
                                           Boolean twoHandOnly, Boolean shieldOK, Boolean crossbowOnly,
                                           Boolean shortSwordOK) {
        CharacterStats stats = character.stats;
        ArrayList<Ability> tried = new ArrayList<Ability>();
        while (stats.numAbilityPoints > 0) {
            ArrayList<Ability> choices = new ArrayList<Ability>();
            for (Ability ability : abilities) {
                if (tried.contains(ability) || ability.hidden || ability.temporary || ability.minLevel > level) continue;
                if (!ability.classLimit.equals("") && !ability.classLimit.contains(stats.getClassDesignator())) continue;
                if (!ability.raceLimit.equals("") && !ability.raceLimit.equals(stats.getRaceDesignator())) continue;
                if (stats.hasAbility(ability.UID)) continue;
                if (!meetsWeaponRequirement(ability.requires, rangedOK, meleeOK, twoHandOnly, shieldOK, crossbowOnly, shortSwordOK)) continue;
                choices.add(ability);
            }
            if (choices.isEmpty()) {
                break;
            }
            Ability ability = choices.get(MathUtils.random(choices.size() - 1));
            tried.add(ability);
            if (stats.addAbility(ability.UID, 0)) {
                stats.numAbilityPoints--;
            }
        }
    }

    /**
     * Spends the character's skill points on random skills it may learn at the level (as the
     * upgrade window offers them), those of its preferred weapon first; other weapons' skills are
     * left out, and shield and two-weapon skills unless it fights that way.
     */
    public void autoAssignSkillsByClass(CharacterRenderer character, int level, Weapon.weaponTypes preferredWeapon,
                                        Boolean meleeOK, Boolean oneHandOnly, Boolean rangedOK, Boolean twoHandOnly,
                                        Boolean preferDualWield, Boolean hasMonsterSkill, Boolean shieldOnly) {
        CharacterStats stats = character.stats;
        ArrayList<Skill> tried = new ArrayList<Skill>();
        while (stats.numAnySkillPoints > 0) {
            ArrayList<Skill> weaponChoices = new ArrayList<Skill>();
            ArrayList<Skill> choices = new ArrayList<Skill>();
            for (Skill skill : skills) {
                if (tried.contains(skill) || skill.minLevel > level || skill.bad || skill.itemsOnly.equals("X")) continue;
                if (!skill.classLimit.equals("") && !skill.classLimit.contains(stats.getClassDesignator())) continue;
                if (!skill.autoForRace.equals("") || skill.monsterType != Monster.monsterTypes.NONE) continue;
                if (stats.countSkillInstances(skill.UID) >= skill.reUseMax + 1) continue;
                Skill requiresSkill = getSkillFromLibrary(skill.requiresId);
                if (requiresSkill != null && stats.countSkillInstances(skill.requiresId) <= requiresSkill.reUseMax) continue;
                if ((skill.shieldMod != 0 || skill.shieldAccMod != 0) && !shieldOnly) continue;
                if ((skill.dualAccuracyMod != 0 || skill.dualDamageMod != 0 || skill.dualBlockingMod != 0) && !preferDualWield) continue;
                if (skill.isWeaponSkill()) {
                    if (getSkillWeaponMod(skill, preferredWeapon) > 0) {
                        weaponChoices.add(skill);
                    }
                } else {
                    choices.add(skill);
                }
            }
            if (!weaponChoices.isEmpty()) {
                choices = weaponChoices;
            }
            if (choices.isEmpty()) {
                break;
            }
            Skill skill = choices.get(MathUtils.random(choices.size() - 1));
            tried.add(skill);
            if (stats.addSkill(this, skill.UID, true)) {
                stats.numAnySkillPoints--;
            }
        }
    }

    /**
     * The attribute letters (S strength, C constitution, I intelligence, D dexterity, R charisma,
     * F fortitude, as monsters' focus) a class relies on most; "" for others.
     */
    private String getClassAttributeFocus(CharacterStats.classTypes classType) {
        switch (classType) {
            case FIGHTER: return "SC";
            case PALADIN: return "SR";
            case MAGE: return "IF";
            case CLERIC: return "FC";
            case RANGER: return "DC";
            case ROGUE: return "DR";
            case DRUID: return "FI";
            case ALCHEMIST: return "ID";
            default: return "";
        }
    }

    private String getAttributeName(char letter) {
        switch (letter) {
            case 'S': return "STRENGTH";
            case 'C': return "CONSTITUTION";
            case 'I': return "INTELLIGENCE";
            case 'D': return "DEXTERITY";
            case 'R': return "CHARISMA";
            default: return "FORTITUDE";
        }
    }

    /**
     * Whether an ability's weapon requirement (Ability.requires) suits the chosen way of
     * fighting; other requirements (a skill such as devout) do not stand in the way.
     */
    private boolean meetsWeaponRequirement(String requires, Boolean rangedOK, Boolean meleeOK, Boolean twoHandOnly,
                                           Boolean shieldOK, Boolean crossbowOnly, Boolean shortSwordOK) {
        if (requires.contains("shield")) return shieldOK;
        if (requires.equals("ranged") || requires.contains("slingshot")) return rangedOK;
        if (requires.equals("crossbow")) return rangedOK;
        if (requires.contains("bow")) return rangedOK && !crossbowOnly;
        if (requires.startsWith("2H")) return meleeOK && twoHandOnly;
        if (requires.startsWith("1H")) return meleeOK && !twoHandOnly;
        if (requires.equals("blade") || requires.contains("dagger")) return meleeOK && shortSwordOK;
        if (requires.equals("melee") || requires.equals("axe") || requires.equals("blunt melee")) return meleeOK;
        return true;
    }

    /**
     * The skill's level change for the weapon type (0 for a type skills do not name).
     */
    private int getSkillWeaponMod(Skill skill, Weapon.weaponTypes weaponType) {
        switch (weaponType) {
            case ONE_HANDED_SWORD: return skill.oneHandedSwordMod;
            case TWO_HANDED_SWORD: return skill.twoHandedSwordMod;
            case ONE_HANDED_AXE: return skill.oneHandedAxeMod;
            case TWO_HANDED_AXE: return skill.twoHandedAxeMod;
            case ONE_HANDED_HAMMER: return skill.oneHandedHammerMod;
            case TWO_HANDED_HAMMER: return skill.twoHandedHammerMod;
            case MACE: return skill.maceMod;
            case TWO_HANDED_MACE: return skill.twoHandedMaceMod;
            case CLUB: return skill.clubMod;
            case DAGGER: return skill.daggerMod;
            case POLEARM: return skill.polearmMod;
            case SPEAR: return skill.spearMod;
            case STAFF: return skill.staffMod;
            case WAND: return skill.wandMod;
            case BOW: return skill.bowMod;
            case CROSSBOW: return skill.crossbowMod;
            case SLINGSHOT: return skill.slingshotMod;
            default: return 0;
        }
    }


    // =============================================================================================
    // Assets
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

    /**
     * One skin built on the ui atlas and shared by every caller. With UISKIN_LOAD set each call
     * builds a new one, since the callers then dispose the skin they were given.
     */
    public Skin getUISkin() {
        if (UISKIN_LOAD) {
            return new Skin(Gdx.files.internal(UI_SKIN_PATH), uiAtlas);
        }
        if (uiSkin == null) {
            Log.i(TAG, "getUISkin(): loading " + UI_SKIN_PATH);
            uiSkin = new Skin(Gdx.files.internal(UI_SKIN_PATH), uiAtlas);
        }
        return uiSkin;
    }

    /**
     * Loads the font into the asset manager first when it is not loaded yet. A size with no font
     * file gives null, so that callers can step down to the next size.
     */
    public BitmapFont getAssetManagerFont(String path) {
        if (!Gdx.files.internal(path).exists()) {
            Log.i(TAG, "getAssetManagerFont(): no font " + path);
            return null;
        }
        return loadNow(assetManager, path, BitmapFont.class);
    }

    public void unloadAssetManagerFonts() {
        Log.i(TAG, "unloadAssetManagerFonts()");
        for (String name : assetManager.getAssetNames()) {
            if (assetManager.getAssetType(name) == BitmapFont.class) {
                assetManager.unload(name);
            }
        }
    }

    /**
     * An unknown name gives the atlas's blank region, never null (nine-patches and images are
     * built straight from the result).
     */
    public TextureRegion getUITR(String name) {
        TextureRegion region = uiAtlas.findRegion(name);
        if (region == null) {
            region = uiAtlas.findRegion(BLANK_REGION);
        }
        return region;
    }

    public TextureRegion getUITR(String name, int index) {
        TextureRegion region = uiAtlas.findRegion(name, index);
        if (region == null) {
            region = uiAtlas.findRegion(BLANK_REGION);
        }
        return region;
    }

    public TextureRegion getTownTR(String name) {
        TextureRegion region = getTownAtlas().findRegion(name);
        if (region == null) {
            region = getTownAtlas().findRegion(BLANK_REGION);
        }
        return region;
    }

    /**
     * Null when the town atlas has no layer of that name; the town only logs it.
     */
    public TextureRegion getBuildingTR(String name) {
        return getTownAtlas().findRegion(name);
    }

    /**
     * Null when the effect has no such frame, which leaves the frame undrawn.
     */
    public TextureRegion getEffectTR(String name) {
        if (name == null) {
            return null;
        }
        return fxAtlas.findRegion(name);
    }

    public TextureRegion getEffectThumbnailTR(String name) {
        TextureRegion region = fxThumbnailAtlas.findRegion(name);
        if (region == null) {
            region = fxThumbnailAtlas.findRegion(BLANK_REGION);
        }
        return region;
    }

    /**
     * "inventory" is the item thumbnail atlas; any other name is a tile atlas, null unless
     * loadTileAtlases() queued it.
     */
    public TextureAtlas getAtlas(String atlasName) {
        if ("inventory".equals(atlasName)) {
            return inventoryAtlas;
        }
        TextureAtlas atlas = tileAtlases.get(atlasName);
        if (atlas == null) {
            String path = getTileAtlasPath(atlasName);
            if (assetManager.contains(path, TextureAtlas.class)) {
                atlas = loadNow(assetManager, path, TextureAtlas.class);
                tileAtlases.put(atlasName, atlas);
            }
        }
        return atlas;
    }

    /**
     * Null when the atlas or the region is missing: the renderer then skips the tile and item
     * lists fall back to their own picture.
     */
    public TextureRegion getAtlasTextureRegion(String atlasName, String regionName) {
        TextureAtlas atlas = getAtlas(atlasName);
        if (atlas == null) {
            return null;
        }
        return atlas.findRegion(regionName);
    }

    /**
     * The icon name used in the [icon] markup for a building code: the ui icon of the town
     * activity that the code names (the codes of CharacterStats.activityBlocked), "" for others.
     */
    public String getBuildingIcon(String building) {
        if (building.equals("D")) return "drinking";
        if (building.equals("G")) return "gambling";
        if (building.equals("B")) return "books";
        if (building.equals("R")) return "armory";
        if (building.equals("C")) return "lab";
        if (building.equals("H")) return "hunting";
        if (building.equals("P")) return "church";
        if (building.equals("L")) return "brothel_cheap";
        if (building.equals("M")) return "monastery";
        if (building.equals("Q")) return "jobs";
        if (building.equals("S")) return "stones";
        return "";
    }

    /**
     * A new texture of the torch's first frame on each call, since an item disposes the thumbnail
     * it replaces; null without the torch picture.
     */
    public Texture getTorchTexture() {
        Pixmap torch = ImageManipulation.loadSinglePartPX(TORCH_PATH, "torch 00.png", Color.BLACK, Color.BLACK,
                Color.BLACK, "", false);
        if (torch == null) {
            return null;
        }
        Texture texture = new Texture(torch);
        torch.dispose();
        return texture;
    }

    /**
     * Only queues the atlas; the loading screens finish it with AssetManager.update().
     */
    public void loadTownAtlas() {
        Log.i(TAG, "loadTownAtlas()");
        if (!assetManager.contains(TOWN_ATLAS_PATH, TextureAtlas.class)) {
            assetManager.load(TOWN_ATLAS_PATH, TextureAtlas.class);
        }
    }

    public void unloadTownAtlas() {
        Log.i(TAG, "unloadTownAtlas()");
        townAtlas = null;
        if (assetManager.contains(TOWN_ATLAS_PATH)) {
            assetManager.unload(TOWN_ATLAS_PATH);
        }
    }

    /**
     * Queues one atlas per map tile atlas name that has a file; numTileAtlases counts them. The
     * loading screens finish them with AssetManager.update().
     */
    public void loadTileAtlases(String world) {
        Log.i(TAG, "loadTileAtlases(" + world + ")");
        // a saved map's world comes back here: LoadMap gives the saved game's world designator
        if (!world.equals("")) {
            loadedWorld = getWorld(world);
        }
        for (MapTile mapTile : mapTiles) {
            String atlasName = mapTile.atlasName;
            if (atlasName == null || atlasName.equals("") || tileAtlasNames.contains(atlasName)) {
                continue;
            }
            String path = getTileAtlasPath(atlasName);
            if (Gdx.files.internal(path).exists()) {
                if (!assetManager.contains(path, TextureAtlas.class)) {
                    assetManager.load(path, TextureAtlas.class);
                }
                tileAtlasNames.add(atlasName);
            } else {
                Log.i(TAG, "loadTileAtlases(): no atlas " + path);
            }
        }
        numTileAtlases = tileAtlasNames.size();
    }

    public void unloadTileAtlases() {
        Log.i(TAG, "unloadTileAtlases()");
        for (String atlasName : tileAtlasNames) {
            String path = getTileAtlasPath(atlasName);
            if (assetManager.contains(path)) {
                assetManager.unload(path);
            }
        }
        tileAtlasNames.clear();
        tileAtlases.clear();
        numTileAtlases = 0;
    }

    /**
     * The town's merchants for a new game, stocked for the party's starting level.
     */
    public void loadTownResources(float level) {
        Log.i(TAG, "loadTownResources(" + level + ")");
        if (!merchantSetup) {
            setupTownMerchant(level);
        }
        if (!fairMerchantSetup) {
            setupFairMerchant(level);
        }
    }

    /**
     * The atlases of the place shown (the town's or the tiles') and the shared ones take the
     * texture filter setting; changedGraphicsQuality makes the next save renew its pictures.
     */
    public void changeGraphicsQuality(boolean town) {
        Log.i(TAG, "changeGraphicsQuality(" + town + ")");
        Texture.TextureFilter filter = (Texture.TextureFilter) ScreenManager.getInstance().getSetting(GameSettings.settingNames.TEXTURE_FILTER);
        ArrayList<TextureAtlas> atlases = new ArrayList<TextureAtlas>();
        atlases.add(uiAtlas);
        atlases.add(fxAtlas);
        atlases.add(fxThumbnailAtlas);
        atlases.add(inventoryAtlas);
        if (town) {
            atlases.add(getTownAtlas());
        } else {
            for (String atlasName : tileAtlasNames) {
                atlases.add(getAtlas(atlasName));
            }
        }
        for (TextureAtlas atlas : atlases) {
            if (atlas != null) {
                for (Texture texture : atlas.getTextures()) {
                    texture.setFilter(filter, filter);
                }
            }
        }
        changedGraphicsQuality = true;
    }

    /**
     * Sets the frame duration of the library's effects, which every effect copied from them
     * takes over.
     */
    public void setEffectsFrameDuration(float frameDuration) {
        for (Effect effect : effects) {
            effect.setFrameDuration(frameDuration);
        }
    }

    /**
     * Picks the skin's button style for the window height; getButtonSize() returns it.
     */
    public void initButtonSize(int windowHeight) {
        if (windowHeight < 800) {
            buttonSize = "small";
        } else if (windowHeight < 1200) {
            buttonSize = "medium";
        } else {
            buttonSize = "large";
        }
        Log.i(TAG, "initButtonSize(" + windowHeight + "): " + buttonSize);
    }

    public String getButtonSize() {
        return buttonSize;
    }

    /**
     * The ui region that marks a selection: blue in colour-blind mode, green otherwise ("_light"
     * is added for the light variant).
     */
    public String getColorBlindHighlighter() {
        if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.COLORBLIND_MODE)) {
            return "highlight_blue";
        }
        return "highlight_green";
    }

    /**
     * The colour word of the class's "simple-outline-" label style.
     */
    public String getClassColor(CharacterStats.classTypes classType) {
        switch (classType) {
            case FIGHTER:
                return "red";
            case PALADIN:
                return "yellow";
            case MAGE:
                return "blue";
            case CLERIC:
                return "white";
            case RANGER:
                return "green";
            case ROGUE:
                return "gray";
            case DRUID:
                return "brown";
            case ALCHEMIST:
                return "purple";
            default:
                return "black";
        }
    }

    /**
     * The colour word of the race's "simple-outline-" label style.
     */
    public String getRaceColor(CharacterStats.raceTypes raceType) {
        switch (raceType) {
            case HUMAN:
                return "orange";
            case DWARF:
                return "brown";
            case HALF_GOBLIN:
                return "green";
            case COMMON_ELF:
                return "blue";
            case DARK_ELF:
                return "purple";
            case GOLDEN_ELF:
                return "yellow";
            default:
                return "black";
        }
    }

    /**
     * A copy of the regions in drawing order, lowest z first; an empty z counts as 0 and regions
     * of equal z keep their order.
     */
    public Array<BodyReader.PartOptionSet.PartOption.PartRegion> getZOrderedPartRegionList(
            Array<BodyReader.PartOptionSet.PartOption.PartRegion> regions) {
        Array<BodyReader.PartOptionSet.PartOption.PartRegion> ordered = new Array<BodyReader.PartOptionSet.PartOption.PartRegion>(regions);
        ordered.sort(new Comparator<BodyReader.PartOptionSet.PartOption.PartRegion>() {
            @Override
            public int compare(BodyReader.PartOptionSet.PartOption.PartRegion r1, BodyReader.PartOptionSet.PartOption.PartRegion r2) {
                return Float.compare(getZ(r1), getZ(r2));
            }

            private float getZ(BodyReader.PartOptionSet.PartOption.PartRegion region) {
                if (region.z == null || region.z.equals("")) {
                    return 0;
                }
                return Float.valueOf(region.z);
            }
        });
        return ordered;
    }

    /**
     * The skin disposes the ui atlas it was built on.
     */
    public void dispose() {
        Log.i(TAG, "dispose()");
        if (uiSkin != null) {
            uiSkin.dispose();
        } else if (uiAtlas != null) {
            uiAtlas.dispose();
        }
        if (fxAtlas != null) fxAtlas.dispose();
        if (fxThumbnailAtlas != null) fxThumbnailAtlas.dispose();
        if (inventoryAtlas != null) inventoryAtlas.dispose();
    }

    private TextureAtlas getTownAtlas() {
        if (townAtlas == null) {
            townAtlas = loadNow(assetManager, TOWN_ATLAS_PATH, TextureAtlas.class);
        }
        return townAtlas;
    }

    private String getTileAtlasPath(String atlasName) {
        return TILE_ATLAS_FOLDER + atlasName + ".atlas";
    }

    /**
     * Loads the asset at once when the manager does not hold it, finishes it when it is still
     * queued, and returns it.
     */
    <T> T loadNow(AssetManager manager, String path, Class<T> type) {
        if (!manager.contains(path, type)) {
            manager.load(path, type);
        }
        return manager.finishLoadingAsset(path);
    }


    // =============================================================================================
    // Text drawing and text helpers
    // =============================================================================================

    /**
     * Draws markup text (see layoutMarkup) in the font from x, y (the top of the first line),
     * wrapped to width and aligned per line. Icons are one line high; the font's colour is the
     * base colour and is restored afterwards.
     */
    public void drawString(HistoryLogObject historyLog, SpriteBatch batch, BitmapFont font, String text, int x, int y,
                           float width, int align, float lineSpacing) {
        Color baseColor = new Color(font.getColor());
        float lineHeight = font.getLineHeight();
        ArrayList<ArrayList<MarkupItem>> lines = layoutMarkup(historyLog, font, text, width, lineHeight, baseColor);

        float lineY = y;
        for (ArrayList<MarkupItem> line : lines) {
            float itemX = x + getLineOffset(line, width, align);
            for (MarkupItem item : line) {
                if (item.text != null) {
                    font.setColor(item.color);
                    font.draw(batch, item.text, itemX, lineY);
                } else {
                    for (TextureRegion region : item.regions) {
                        batch.draw(region, itemX, lineY - lineHeight, item.width, lineHeight);
                    }
                }
                itemX += item.width;
            }
            lineY -= lineHeight * lineSpacing;
        }
        font.setColor(baseColor);
    }

    /**
     * The height drawString() takes for the same text and width.
     */
    public float getDrawStringHeight(HistoryLogObject historyLog, BitmapFont font, String text, float width,
                                     int lineSpacing) {
        float lineHeight = font.getLineHeight();
        ArrayList<ArrayList<MarkupItem>> lines = layoutMarkup(historyLog, font, text, width, lineHeight, font.getColor());
        return lines.size() * lineHeight * lineSpacing;
    }

    /**
     * Markup text as a table of one row per line: labels in the skin font fontName at fontScale,
     * in the colour of labelStyle unless a colour tag says otherwise, and icons one line high.
     */
    public Table drawTable(HistoryLogObject historyLog, Skin skin, String labelStyle, String fontName, String text,
                           int width, float fontScale, int align, float lineSpacing) {
        BitmapFont font = skin.getFont(fontName);
        Color baseColor = skin.get(labelStyle, Label.LabelStyle.class).fontColor;
        return buildMarkupTable(historyLog, font, fontScale, text, width, -1, align, lineSpacing, baseColor);
    }

    /**
     * A history log entry as a left-aligned table, in the skin, font, scale and icon size that
     * HistoryLogObject.initTableFreeFlowing() set, in black.
     */
    public Table drawTableFreeFlowing(HistoryLogObject historyLog, String text, float width) {
        BitmapFont font = historyLog.tableUISkin.getFont(historyLog.tableFontName);
        return buildMarkupTable(historyLog, font, historyLog.tableScale, text, width, historyLog.tableIconSize,
                Align.left, 1f, Color.BLACK);
    }

    /**
     * Fills in the text of a map's or quest's log lines: "[C]" is the main player's name, "[BR]" a
     * line break and the ellipsis character three dots, as in QuestItem's stories.
     */
    public String replaceLogMarkup(CharacterList characters, String text) {
        String result = text.replace("\u2026", "...");
        if (result.contains("[C]")) {
            result = result.replace("[C]", characters.getMainPlayer().stats.getCharacterName());
        }
        return result.replace("[BR]", "\n");
    }

    /**
     * The colour tag for an affliction's name in the log; "[]" (the base colour) for others.
     */
    public String getColorString(String name) {
        if (name.equals("bleed")) return "[Color:FF0000FF]";
        if (name.equals("disease")) return "[Color:00A000FF]";
        if (name.equals("shock")) return "[Color:0000FFFF]";
        return "[]";
    }

    /**
     * The class letters (F P M C R T D A, T for rogues) as names joined by the conjunction, e.g.
     * "FM", "or", true gives "Fighters or Mages".
     */
    public String getFormattedClassString(String classLetters, String conjunction, boolean plural) {
        String names = "";
        for (char letter : classLetters.toCharArray()) {
            String name = "";
            switch (letter) {
                case 'F': name = "Fighter"; break;
                case 'P': name = "Paladin"; break;
                case 'M': name = "Mage"; break;
                case 'C': name = "Cleric"; break;
                case 'R': name = "Ranger"; break;
                case 'T': name = "Rogue"; break;
                case 'D': name = "Druid"; break;
                case 'A': name = "Alchemist"; break;
                default: break;
            }
            if (!name.equals("")) {
                names += name + (plural ? "s" : "") + ";";
            }
        }
        return getFormattedCombinedString(names, conjunction);
    }

    /**
     * Joins a ';'-separated list into text, the last two parts joined by the conjunction: "a;b;c"
     * gives "a, b, and c" and "a;b" gives "a and b". Empty parts are left out.
     */
    public String getFormattedCombinedString(String list, String conjunction) {
        ArrayList<String> parts = new ArrayList<String>();
        for (String part : list.split(";")) {
            if (!part.equals("")) {
                parts.add(part);
            }
        }
        String combined = "";
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                if (parts.size() > 2) combined += ",";
                combined += " ";
                if (i == parts.size() - 1) combined += conjunction + " ";
            }
            combined += parts.get(i);
        }
        return combined;
    }

    /**
     * The numeral shown for an ability factor, one above it: factor 1 is "II", 3 is "IV".
     */
    public String getFactorDesignator(int factor) {
        if (factor == 3) return "IV";
        if (factor == 2) return "III";
        if (factor == 1) return "II";
        return "I";
    }

    /**
     * One piece of laid-out markup: a run of text in one colour, or the regions of one icon tag
     * (drawn one over the other) or of a character's portrait.
     */
    private static class MarkupItem {
        String text;
        Color color;
        TextureRegion[] regions;
        float width;
    }

    /**
     * Splits markup text into lines no wider than width, measured in the font at its current
     * scale. "[newline]" and a line break start a new line; "[Color:RRGGBBAA]" colours the text
     * after it and "[]" goes back to the base colour; "[id:x]" is the portrait the history log
     * holds for character x (left out when there is none); any other tag names ui icons, several
     * separated by ';' drawn one over the other, each iconSize wide.
     */
    private ArrayList<ArrayList<MarkupItem>> layoutMarkup(HistoryLogObject historyLog, BitmapFont font, String text,
                                                          float width, float iconSize, Color baseColor) {
        ArrayList<ArrayList<MarkupItem>> lines = new ArrayList<ArrayList<MarkupItem>>();
        ArrayList<MarkupItem> line = new ArrayList<MarkupItem>();
        float lineWidth = 0;
        Color color = baseColor;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int close = text.indexOf(']', i);
            if (c == '[' && close != -1) {
                String tag = text.substring(i + 1, close);
                i = close + 1;
                if (tag.equals("")) {
                    color = baseColor;
                } else if (tag.equals("newline")) {
                    lines.add(line);
                    line = new ArrayList<MarkupItem>();
                    lineWidth = 0;
                } else if (tag.startsWith("Color:")) {
                    color = Color.valueOf(tag.substring(6));
                } else {
                    MarkupItem item = new MarkupItem();
                    if (tag.startsWith("id:")) {
                        TextureRegion portrait = null;
                        if (historyLog != null) {
                            portrait = historyLog.getCharacterIconTR(tag.substring(3));
                        }
                        if (portrait == null) {
                            continue;
                        }
                        item.regions = new TextureRegion[]{portrait};
                    } else {
                        String[] names = tag.split(";");
                        item.regions = new TextureRegion[names.length];
                        for (int n = 0; n < names.length; n++) {
                            item.regions[n] = getUITR(names[n]);
                        }
                    }
                    item.width = iconSize;
                    if (lineWidth + item.width > width && !line.isEmpty()) {
                        lines.add(line);
                        line = new ArrayList<MarkupItem>();
                        lineWidth = 0;
                    }
                    line.add(item);
                    lineWidth += item.width;
                }
            } else if (c == '\n') {
                i++;
                lines.add(line);
                line = new ArrayList<MarkupItem>();
                lineWidth = 0;
            } else {
                // one word with the spaces before it
                int end = i;
                while (end < text.length() && text.charAt(end) == ' ') end++;
                while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n'
                        && !(text.charAt(end) == '[' && text.indexOf(']', end) != -1)) end++;
                if (end == i) end++;
                String word = text.substring(i, end);
                i = end;
                glyphLayout.setText(font, word);
                float wordWidth = glyphLayout.width;
                if (lineWidth + wordWidth > width && !line.isEmpty()) {
                    lines.add(line);
                    line = new ArrayList<MarkupItem>();
                    lineWidth = 0;
                    word = word.replaceAll("^ +", "");
                    if (word.equals("")) {
                        continue;
                    }
                    glyphLayout.setText(font, word);
                    wordWidth = glyphLayout.width;
                }
                MarkupItem last = line.isEmpty() ? null : line.get(line.size() - 1);
                if (last != null && last.text != null && last.color.equals(color)) {
                    last.text += word;
                    last.width += wordWidth;
                } else {
                    MarkupItem item = new MarkupItem();
                    item.text = word;
                    item.color = color;
                    item.width = wordWidth;
                    line.add(item);
                }
                lineWidth += wordWidth;
            }
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }

    private float getLineOffset(ArrayList<MarkupItem> line, float width, int align) {
        float lineWidth = 0;
        for (MarkupItem item : line) {
            lineWidth += item.width;
        }
        if ((align & Align.left) != 0) {
            return 0;
        }
        if ((align & Align.right) != 0) {
            return width - lineWidth;
        }
        return (width - lineWidth) / 2f;
    }

    /**
     * The table behind drawTable() and drawTableFreeFlowing(): one row per line, each row as high
     * as its text or icons (icons are a line high unless iconSize is given) times lineSpacing.
     */
    private Table buildMarkupTable(HistoryLogObject historyLog, BitmapFont font, float fontScale, String text,
                                   float width, float iconSize, int align, float lineSpacing, Color baseColor) {
        // labels draw at fontScale, so the text is measured at it
        float oldScaleX = font.getScaleX();
        float oldScaleY = font.getScaleY();
        font.getData().setScale(fontScale);
        float lineHeight = font.getLineHeight();
        if (iconSize <= 0) {
            iconSize = lineHeight;
        }
        ArrayList<ArrayList<MarkupItem>> lines = layoutMarkup(historyLog, font, text, width, iconSize, baseColor);
        font.getData().setScale(oldScaleX, oldScaleY);

        Table table = new Table();
        for (ArrayList<MarkupItem> line : lines) {
            Table row = new Table();
            row.align(align);
            for (MarkupItem item : line) {
                if (item.text != null) {
                    Label label = new Label(item.text, new Label.LabelStyle(font, item.color));
                    label.setFontScale(fontScale);
                    row.add(label);
                } else {
                    Stack stack = new Stack();
                    for (TextureRegion region : item.regions) {
                        stack.add(new Image(region));
                    }
                    row.add(stack).width(item.width).height(item.width);
                }
            }
            table.add(row).width(width).height(Math.max(lineHeight, iconSize) * lineSpacing);
            table.row();
        }
        return table;
    }

    /**
     * Upper-cases the first letter of every word and lower-cases the other letters, as the
     * callers' enum names need ("FIGHTER" becomes "Fighter").
     */
    public static String toTitleCase(String text) {
        return InventoryItem.toTitleCase(text);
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
        if (split.length == 0) {
            return "";
        }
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

    /**
     * An animation of length frames, each a tile id picked at random from the ';'-separated ids,
     * as a ';'-separated string, so that the tiles of one kind do not flicker in step.
     */
    public String randomizeSequence(String sequence, int length) {
        String result = "";
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                result += ";";
            }
            result += getRandomChoice(sequence);
        }
        return result;
    }

    /**
     * The grid spot reached from x, y by the steps of direction, one per letter: "N" is y + 1,
     * "S" y - 1, "E" x + 1 and "W" x - 1 (so "EE" is two spots east).
     */
    public Vector2 getRelativeGridSpot(int x, int y, String direction) {
        Vector2 spot = new Vector2(x, y);
        for (char step : direction.toCharArray()) {
            switch (step) {
                case 'N': spot.y++; break;
                case 'S': spot.y--; break;
                case 'E': spot.x++; break;
                case 'W': spot.x--; break;
                default: break;
            }
        }
        return spot;
    }

    public float getDeltaTime() {
        return Gdx.graphics.getDeltaTime();
    }


    // =============================================================================================
    // Sounds and music
    // =============================================================================================

    /**
     * Loads a sound now, so that its first play does not wait for the file.
     */
    public void loadSound(String path) {
        getSound(path);
    }

    /**
     * Loads the silent fallback and every sound file under data/sounds.
     */
    public void loadSounds() {
        Log.i(TAG, "loadSounds()");
        getSound(SILENCE_SOUND);
        loadSoundFolder(Gdx.files.internal(SOUNDS_FOLDER));
        soundsLoaded = true;
    }

    private void loadSoundFolder(FileHandle folder) {
        for (FileHandle file : folder.list()) {
            if (file.isDirectory()) {
                loadSoundFolder(file);
            } else if (file.extension().equals("ogg")) {
                loadSound(file.path());
            }
        }
    }

    public void playSound(String name) {
        playSound(name, 1f, 1f);
    }

    public void playSound(String name, float volume) {
        playSound(name, volume, 1f);
    }

    /**
     * Plays each sound of a ';'-separated list at the volume times the sound volume setting,
     * unless sounds are muted. A name with no file plays silence; a sound that fails is only
     * logged.
     */
    public void playSound(String name, float volume, float pitch) {
        if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUTE_SOUND)) {
            return;
        }
        float soundVolume = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.SOUND_VOLUME);
        for (String part : name.split(";")) {
            if (part.equals("")) {
                continue;
            }
            try {
                getSound(part).play(volume * soundVolume, pitch, 0f);
            } catch (Exception e) {
                Log.i(TAG, "Can't play sound " + part + ": " + e.toString());
            }
        }
    }

    public void playSoundWithDelay(String name, float delay) {
        playSoundWithDelay(name, delay, 1f);
    }

    /**
     * Plays the sound once delay seconds of checkForDelayedSounds() have passed.
     */
    public void playSoundWithDelay(String name, float delay, float pitch) {
        if (delay <= 0) {
            playSound(name, 1f, pitch);
            return;
        }
        DelayedSound delayedSound = new DelayedSound();
        delayedSound.name = name;
        delayedSound.delay = delay;
        delayedSound.pitch = pitch;
        delayedSounds.add(delayedSound);
    }

    public void checkForDelayedSounds(float deltaTime) {
        ArrayList<DelayedSound> due = new ArrayList<DelayedSound>();
        Iterator<DelayedSound> iterator = delayedSounds.iterator();
        while (iterator.hasNext()) {
            DelayedSound delayedSound = iterator.next();
            delayedSound.delay -= deltaTime;
            if (delayedSound.delay <= 0) {
                iterator.remove();
                due.add(delayedSound);
            }
        }
        for (DelayedSound delayedSound : due) {
            playSound(delayedSound.name, 1f, delayedSound.pitch);
        }
    }

    /**
     * The sound of that name (see getSoundPath), loaded when it is not yet; a name with no file,
     * bundled or local, gives the silent sound, so the result is never null.
     */
    public Sound getSound(String name) {
        String path = getSoundPath(name);
        AssetManager manager = assetManager;
        if (!Gdx.files.internal(path).exists()) {
            if (Gdx.files.local(path).exists()) {
                manager = localAssetManager;
            } else {
                Log.i(TAG, "getSound(): no sound " + path);
                path = getSoundPath(SILENCE_SOUND);
            }
        }
        return loadNow(manager, path, Sound.class);
    }

    public boolean soundExists(String path) {
        String soundPath = getSoundPath(path);
        return Gdx.files.internal(soundPath).exists() || Gdx.files.local(soundPath).exists();
    }

    /**
     * Puts a sound name in the folder ("spell", or a path such as "data/sounds/spell/"); a name
     * that already names its folder is left as it is.
     */
    public String formatSound(String sound, String folder) {
        if (sound.equals("") || sound.contains("/")) {
            return sound;
        }
        if (folder.endsWith("/")) {
            return folder + sound;
        }
        return folder + "/" + sound;
    }

    public String getSnoringSound() {
        return "voices/snore";
    }

    /**
     * The setting is stored by the caller; muting also stops what is playing or waiting to play.
     */
    public void setSoundMute(boolean mute) {
        Log.i(TAG, "setSoundMute(" + mute + ")");
        if (mute) {
            delayedSounds.clear();
            for (String name : assetManager.getAssetNames()) {
                if (assetManager.getAssetType(name) == Sound.class) {
                    assetManager.get(name, Sound.class).stop();
                }
            }
        }
    }

    /**
     * Starts the track of the music type (data/music/<type>.ogg) from its beginning, once, at the
     * music volume setting; the screens start the next one when it has stopped.
     */
    public void playMusic(musicTypes musicType) {
        Log.i(TAG, "playMusic(" + musicType + ")");
        ScreenManager screenManager = ScreenManager.getInstance();
        screenManager.stopMusic();
        screenManager.setMusicToPlay(MUSIC_FOLDER + musicType.toString().toLowerCase() + ".ogg");
        screenManager.playMusic(false, (Float) screenManager.getSetting(GameSettings.settingNames.MUSIC_VOLUME));
        musicPaused = false;
    }

    public void stopMusic() {
        ScreenManager.getInstance().stopMusic();
        musicPaused = false;
    }

    /**
     * Remembers where the playing track was, for resumeMusic().
     */
    public void pauseMusic() {
        ScreenManager screenManager = ScreenManager.getInstance();
        if (screenManager.isMusicPlaying()) {
            musicPosition = screenManager.getMusicPosition();
            screenManager.pauseMusic();
            musicPaused = true;
        }
    }

    /**
     * Goes on with the track that pauseMusic() paused, unless music has been muted since.
     */
    public void resumeMusic() {
        if (musicPaused && !getMusicMute()) {
            ScreenManager.getInstance().resumeMusic(musicPosition);
        }
        musicPaused = false;
    }

    public boolean isMusicPlaying() {
        return ScreenManager.getInstance().isMusicPlaying();
    }

    public void setMusicVolume(float volume) {
        ScreenManager.getInstance().setMusicVolume(volume);
    }

    /**
     * The setting is stored by the caller; muting stops the track, and the screens start one again
     * once music is not muted.
     */
    public void setMusicMute(boolean mute) {
        Log.i(TAG, "setMusicMute(" + mute + ")");
        if (mute) {
            stopMusic();
        }
    }

    public boolean getMusicMute() {
        return (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUTE_MUSIC);
    }

    /**
     * A sound name is a path under data/sounds, with or without ".ogg" ("click3", "spell/zap",
     * "ui/difficulty_0.ogg"); a path that starts with "data/" is taken as it is.
     */
    private String getSoundPath(String name) {
        String path = name;
        if (!path.startsWith("data/")) {
            path = SOUNDS_FOLDER + path;
        }
        if (!path.endsWith(".ogg")) {
            path += ".ogg";
        }
        return path;
    }

    private static class DelayedSound {
        String name;
        float delay;
        float pitch;
    }


    // =============================================================================================
    // Game state and rules
    // =============================================================================================

    /**
     * The image scale of each graphics quality (GRAPHICS_QUALITY 0 to 4): body part pictures are
     * kept at this fraction of their size.
     */
    private static final float[] IMAGE_REDUCTION_SCALES = {0.5f, 0.6f, 0.75f, 0.9f, 1.0f};

    /**
     * Scales pictures to the chosen graphics quality; nothing is changed while none has been
     * chosen (-1). The drawer takes the new scale over at its next setImageScale().
     */
    public void applyGameSettings() {
        int graphicsQuality = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY);
        Log.i(TAG, "applyGameSettings(): graphics quality " + graphicsQuality);
        if (graphicsQuality < 0) {
            return;
        }
        int index = MathUtils.clamp(graphicsQuality, 0, IMAGE_REDUCTION_SCALES.length - 1);
        ScreenManager.getInstance().setSetting(GameSettings.settingNames.IMAGE_REDUCTION_SCALE, IMAGE_REDUCTION_SCALES[index]);
    }

    /**
     * Copies the state of this library, read from a saved game, into the given library: every
     * field that is saved (those neither static nor transient, and those write() adds by hand).
     */
    public void copySettings(Library library) {
        Log.i(TAG, "copySettings()");
        try {
            for (Field field : Library.class.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                field.set(library, field.get(this));
            }
        } catch (IllegalAccessException e) {
            exportErrorLog(e);
        }
        library.activeEvents = activeEvents;
        library.storedItems = storedItems;
        library.storedItemsContainer = storedItemsContainer;
        library.dlcItems = dlcItems;
        library.dlcItemsContainer = dlcItemsContainer;
        library.completedQuests = completedQuests;
        if (storedItems != null) storedItems.setLibrary(library);
        if (dlcItems != null) dlcItems.setLibrary(library);
    }

    /**
     * Base prices in coins; activities with a per-level price add this once per level. FACELIFT
     * is paid in mushrooms.
     */
    public int getCost(purchaseItems purchaseItem) {
        switch (purchaseItem) {
            case GATE_TICKET: return 25;
            case ALMS: return 10;
            case PRAY: return 0;
            case CURE: return 20;
            case CURE_DISEASE: return 30;
            case HEAL_INJURY: return 30;
            case ABILITY_TRAINING: return 50;
            case SKILL_TRAINING: return 40;
            case PRACTICE: return 5;
            case EXPERIMENT: return 10;
            case READ: return 5;
            case MEDITATE: return 5;
            case PERFORM_RITUAL: return 10;
            case HUNT: return 0;
            case DRINKING: return 5;
            case FEED_NORMAL: return 3;
            case FEED_FINE: return 10;
            case GAMBLING: return 10;
            case FESTIVAL_GAMES: return 10;
            case RECRUIT: return 50;
            case DISMISS: return 0;
            case RENAME_CHARACTER: return 25;
            case FACELIFT: return 10;
            case ALLEY_ROOM: return 0;
            case TAVERN_ROOM: return 5;
            case INN_ROOM: return 15;
            default: return 0;
        }
    }

    public void addMoney(int amount) {
        addMoneyNoSound(amount);
        playSound("coins");
    }

    public void addMoneyNoSound(int amount) {
        money += amount;
    }

    /**
     * Takes the amount, with the coin sound; a negative amount pays out (returnFromCombat hands
     * over the loot share that way). Callers check the money first: a charge larger than the money
     * held is refused and nothing is taken, so money never goes below zero here. Taxes that cannot
     * be paid become pastDueMoney at the month's end instead.
     */
    public void subtractMoney(int amount) {
        if (amount > money) {
            Log.i(TAG, "subtractMoney(" + amount + "): only " + money + " coins held, nothing taken");
            return;
        }
        subtractMoneyNoSound(amount);
        playSound("coins");
    }

    public void subtractMoneyNoSound(int amount) {
        money -= amount;
    }

    /**
     * The storage chest: a list of objects holding the chest itself, which every stored item names
     * as its container.
     */
    public void setupStoredItemsContainer() {
        Log.i(TAG, "setupStoredItemsContainer()");
        storedItems = new ObjectList();
        storedItems.setLibrary(this);
        storedItemsContainer = newChest();
        storedItems.addObject(storedItemsContainer);
    }

    /**
     * The DLC chest, from which the items of downloaded DLC packs are taken.
     */
    public void setupDLCItemsContainer() {
        Log.i(TAG, "setupDLCItemsContainer()");
        dlcItems = new ObjectList();
        dlcItems.setLibrary(this);
        dlcItemsContainer = newChest();
        dlcItems.addObject(dlcItemsContainer);
    }

    private ObjectItem newChest() {
        ObjectItem chest = new ObjectItem();
        chest.id = UUID.randomUUID().toString();
        chest.isContainer = true;
        chest.empty = true;
        return chest;
    }

    public void addXItemsToStorage(String itemId, int quantity) {
        if (storedItems == null) {
            setupStoredItemsContainer();
        }
        for (int i = 0; i < quantity; i++) {
            Item item = getItemFromLibrary(itemId);
            if (item != null) {
                storedItems.addObject(new InventoryItem(item), storedItemsContainer);
            }
        }
    }

    public int countItemTypesInStorage(Item.itemTypes itemType) {
        if (storedItems == null) {
            return 0;
        }
        return storedItems.countInventoryCompleteByItemType(itemType, -1);
    }

    public void removeXItemTypesInStorage(Item.itemTypes itemType, int quantity) {
        if (storedItems == null) {
            return;
        }
        int removed = storedItems.removeInventoryCompleteByItemType(itemType, -1, quantity);
        Log.i(TAG, "removed " + removed + " " + itemType + " from storage");
    }

    /**
     * Makes sure both chests exist, then puts the items of every downloaded DLC pack that this
     * game has not had yet into the DLC chest. A pack is downloaded once downloadDLC() has
     * fetched its list (data/dlc/<sku>.json: {"items":"<item ids, ';'-separated>"}); Steam packs
     * have none.
     */
    public void checkForItemsToBeClaimed() {
        if (storedItems == null) {
            setupStoredItemsContainer();
        }
        if (dlcItems == null) {
            setupDLCItemsContainer();
        }
        for (GameSettings.DLCContent pack : ScreenManager.getInstance().getGameSettings().getDLCContentPacks()) {
            FileHandle file = Gdx.files.local(DLC_FOLDER + pack.sku + ".json");
            if (pack.dlcSource == GameSettings.dlcSources.STEAM || !file.exists()) {
                continue;
            }
            if (!pack.downloaded) {
                pack.downloaded = true;
                ScreenManager.getInstance().getGameLoader().saveSettings();
            }
            if (inList(claimedDLC, pack.sku)) {
                continue;
            }
            String items = new JsonReader().parse(file).getString("items", "");
            Log.i(TAG, "claiming DLC " + pack.sku + ": " + items);
            for (String itemId : items.split(";")) {
                InventoryItem inventoryItem = getInventoryItem(itemId);
                if (inventoryItem != null) {
                    dlcItems.addObject(inventoryItem, dlcItemsContainer);
                }
            }
            if (!claimedDLC.equals("")) {
                claimedDLC += ";";
            }
            claimedDLC += pack.sku;
        }
    }

    public Boolean anyDLCItems() {
        if (dlcItems == null) {
            return false;
        }
        return dlcItems.getContainerOnlyItems(dlcItemsContainer).size() > 0;
    }

    /**
     * A copy of the library weapon, armour or item of that id; null for an unknown id.
     */
    private InventoryItem getInventoryItem(String id) {
        Weapon weapon = getWeaponFromLibrary(id);
        if (weapon != null) return new InventoryItem(weapon);
        Armor armor = getArmorFromLibrary(id);
        if (armor != null) return new InventoryItem(armor);
        Item item = getItemFromLibrary(id);
        if (item != null) return new InventoryItem(item);
        return null;
    }

    /**
     * The town merchant: an NPC named "Merchant" (the caster of burning ground in combat) who does
     * the TOWN_MERCHANT activity, stocked as cycleMerchantInventory() restocks him each month.
     */
    public void setupTownMerchant(float averageLevel) {
        Log.i(TAG, "setupTownMerchant(" + averageLevel + ")");
        CharacterRenderer merchant = createMerchant("Merchant", CharacterStats.activities.TOWN_MERCHANT);
        int level = Math.max(1, (int) averageLevel);
        int maxPrice = (level + 1) * 500;
        for (int i = 0; i < 10; i++) {
            merchant.addToInventory(generateRandomWeapon(level, true, null, null, maxPrice), "", false, false);
        }
        for (int i = 0; i < 3; i++) {
            merchant.addToInventory(generateRandomShield(level, false, null, maxPrice), "", false, false);
        }
        Armor.armorAreaTypes[] areas = {Armor.armorAreaTypes.HEAD, Armor.armorAreaTypes.TORSO, Armor.armorAreaTypes.PANTS,
                Armor.armorAreaTypes.BOOTS, Armor.armorAreaTypes.GLOVES};
        for (int i = 0; i < 10; i++) {
            Armor armor = generateRandomArmor(level, true, areas[i % areas.length], null, "", maxPrice);
            if (armor != null) {
                merchant.addToInventory(armor, false, false, false);
            }
        }
        addMerchantSupplies(merchant, Item.itemTypes.CRYSTAL, 10);
        addMerchantSupplies(merchant, Item.itemTypes.LOCKPICK, 10);
        for (int i = 0; i < 20; i++) {
            Weapon torch = getWeaponFromLibrary("T0001");
            if (torch != null) {
                torch.generateThumbnail(null, null);
                merchant.addToInventory(new InventoryItem(torch), false);
            }
        }
        merchantSetup = true;
    }

    private void addMerchantSupplies(CharacterRenderer merchant, Item.itemTypes itemType, int quantity) {
        ArrayList<Item> choices = getItems(itemType, 6, "", false);
        for (int i = 0; i < quantity && !choices.isEmpty(); i++) {
            Item item = getRandomItem(choices).copyItem();
            item.loot = false;
            merchant.addToInventory(item, false);
        }
    }

    /**
     * The travelling merchant of the fair: an NPC named "Traveling Merchant" who does the
     * FAIR_MERCHANT activity.
     */
    public void setupFairMerchant(float averageLevel) {
        Log.i(TAG, "setupFairMerchant(" + averageLevel + ")");
        createMerchant("Traveling Merchant", CharacterStats.activities.FAIR_MERCHANT);
        setupFairMerchantInventory(averageLevel);
        fairMerchantSetup = true;
    }

    /**
     * New stock for the travelling merchant (a Harvest Festival brings it): rarer goods of the
     * finer qualities than the town merchant's, the old stock going.
     */
    public void setupFairMerchantInventory(float averageLevel) {
        ArrayList<CharacterRenderer> fairMerchants = npcs.getCharactersDoingActivity(CharacterStats.activities.FAIR_MERCHANT);
        if (fairMerchants.isEmpty()) {
            Log.i(TAG, "setupFairMerchantInventory(): no travelling merchant");
            return;
        }
        CharacterRenderer merchant = fairMerchants.get(0);
        for (InventoryItem inventoryItem : merchant.getInventoryComplete()) {
            merchant.removeFromInventory(inventoryItem, false);
        }
        int level = Math.max(1, (int) averageLevel) + 2;
        int maxPrice = (level + 1) * 1000;
        for (int i = 0; i < 6; i++) {
            merchant.addToInventory(generateRandomWeapon(level, true, null, null, maxPrice), "", false, false);
        }
        for (int i = 0; i < 2; i++) {
            merchant.addToInventory(generateRandomShield(level, true, null, maxPrice), "", false, false);
        }
        for (int i = 0; i < 6; i++) {
            Armor armor = generateRandomArmor(level, true, null, null, "", maxPrice);
            if (armor != null) {
                merchant.addToInventory(armor, false, false, false);
            }
        }
    }

    private CharacterRenderer createMerchant(String name, CharacterStats.activities activity) {
        UUID id = npcs.addCharacter(ScreenManager.getInstance().getSpriterRenderer(), 0, 8f, 17f, 256, false, null);
        CharacterRenderer merchant = npcs.getCharacter(id);
        merchant.setPlayerControlled(false);
        merchant.recruitable = false;
        merchant.setCharacterName(name);
        merchant.stats.classType = CharacterStats.classTypes.NONE;
        merchant.stats.race = CharacterStats.raceTypes.HUMAN;
        merchant.stats.setCurrentActivity(activity);
        giveBody(merchant, "Male");
        return merchant;
    }

    /**
     * The town merchant, null before he is set up.
     */
    public CharacterRenderer getMerchant() {
        ArrayList<CharacterRenderer> merchants = npcs.getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT);
        if (merchants.isEmpty()) {
            return null;
        }
        return merchants.get(0);
    }

    /**
     * Chance in percent that a recruitable NPC leaves town at a month's end.
     */
    private static final int NPC_LEAVE_CHANCE = 33;

    /**
     * Fills the town with numNPCs recruitable NPCs near the party's level. fresh (a new game)
     * replaces them all; otherwise (a new month) each may leave and newcomers take the free
     * places. The merchants stay.
     */
    public void populateNPCs(CharacterList characters, boolean fresh) {
        Log.i(TAG, "populateNPCs(" + fresh + "): " + numNPCs + " wanted");
        for (CharacterRenderer npc : npcs.getRecruitableCharacters()) {
            if (fresh || MathUtils.random(100) < NPC_LEAVE_CHANCE) {
                npcs.removeCharacter(npc, false);
            }
        }
        int level = Math.max(1, Math.round(characters.getAverageLevel()));
        while (npcs.getRecruitableCharacters().size() < numNPCs) {
            createNPC(level);
        }
        npcsSetup = true;
    }

    public CharacterList getNPCs() {
        return npcs;
    }

    public void setNPCs(CharacterList npcs) {
        this.npcs = npcs;
    }

    /**
     * A hireling of a random class, one level around the party's, built as a new main character
     * is: class and race skills, default abilities, attributes, abilities and skills spent by
     * class, a weapon and a tunic.
     */
    private CharacterRenderer createNPC(int partyLevel) {
        String gender = MathUtils.randomBoolean() ? "Male" : "Female";
        BitmapFont font = getAssetManagerFont("data/fonts/ibmplexmedium_32.fnt");
        UUID id = npcs.addCharacter(ScreenManager.getInstance().getSpriterRenderer(), 0, 8f, 17f, 256, true, font);
        CharacterRenderer npc = npcs.getCharacter(id);
        npc.setPlayerControlled(false);
        npc.recruitable = true;
        npc.stats.classType = CharacterStats.classTypes.values()[MathUtils.random(CharacterStats.classTypes.ALCHEMIST.ordinal())];
        npc.stats.race = CharacterStats.raceTypes.HUMAN;
        npc.stats.gender = gender;
        npc.setCharacterName(getRandomCharacterName(gender));
        npc.stats.morale = 4 + MathUtils.random(2);
        for (Skill skill : skills) {
            if (skill.autoForClass.contains(npc.stats.getClassDesignator())
                    || skill.autoForRace.contains(npc.stats.getRaceDesignator())) {
                npc.stats.addSkill(this, skill.UID, true);
            }
        }
        npc.stats.addDefaultAbilities();

        int level = Math.max(1, partyLevel + MathUtils.random(2) - 1);
        npc.stats.experience = npc.stats.getLevelMinExperience(level);
        npc.stats.numAttributePoints += 8;
        npc.stats.checkLevelUp(this);
        autoAssignAttributesByClass(npc, npc.stats.level, true);
        npc.stats.numAttributePoints = 0;

        Weapon.weaponTypes weaponType = npc.stats.getPreferredWeaponType(false, false, false);
        Weapon weapon = generateRandomWeapon(npc.stats.level, false, weaponType, null, npc.stats.level * 75);
        npc.addWeapon(weapon, "primary_weapon", false, true);
        npc.addArmor(generateRandomArmor(npc.stats.level, false, Armor.armorAreaTypes.TORSO, null, "", npc.stats.level * 125), false, true);
        Boolean twoHanded = weapon != null && weapon.isTwoHanded();
        Boolean bladed = weapon != null && weapon.isBladedWeapon();
        autoAssignAbilitiesByClass(npc, npc.stats.level, false, true, twoHanded, !twoHanded, false, bladed);
        autoAssignSkillsByClass(npc, npc.stats.level, weaponType, true, !twoHanded, false, twoHanded, false, false, !twoHanded);
        npc.stats.numAnySkillPoints = 0;

        giveBody(npc, gender);
        npc.stats.setCurrentActivity(CharacterStats.activities.NONE);
        npc.calculateBaseStats(true);
        Log.i(TAG, "new NPC " + npc.stats.getCharacterName() + ", level " + npc.stats.level + " " + npc.stats.classType);
        return npc;
    }

    /**
     * A random human body of the gender; none without a body renderer.
     */
    private void giveBody(CharacterRenderer character, String gender) {
        SpriterRenderer spriter = ScreenManager.getInstance().getSpriterRenderer();
        if (spriter == null) {
            return;
        }
        BodyLoader.BodyParameter bodyParameter = new BodyLoader.BodyParameter();
        bodyParameter.randomize(spriter.getBodyReader(), gender, CharacterStats.raceTypes.HUMAN);
        Body body = loadBodyFromParameter(bodyParameter);
        if (body != null) {
            character.animations.setBody(body);
            character.stats.gender = body.gender;
        }
    }


    // =============================================================================================
    // Monsters and random goods
    // =============================================================================================

    /**
     * A monster that appears on its own during combat (summoned, conjured or transformed into):
     * the monster of that id or name at the level, of the variant (a part set letter; "" picks one
     * of its sets), as tall as the source that brings it (two tiles without one).
     */
    public CharacterRenderer generateMonster(CharacterList characters, String monsterName, String variant, String id,
                                             int level, int gridX, int gridY, CharacterRenderer source, float lootFactor) {
        Monster monster = getMonsterFromLibrary(monsterName);
        if (monster == null) {
            logError("generateMonster(): no monster " + monsterName, null);
            return null;
        }
        int height;
        if (source != null) {
            height = source.getCharacterHeight();
        } else {
            height = renderer.getObjectMapLayer().getTileHeight() * 2;
        }
        String partSet = variant.equals("") ? getRandomPartSet(monster) : variant;
        CharacterRenderer monsterRenderer = createMonster(characters, monster, monster.name, monster.folder, "", monster.spriterId,
                gridX, gridY, height, partSet);
        monster.copyMonsterToStats(this, monsterRenderer.stats, level, lootFactor);
        monsterRenderer.stats.baseName = monster.name;
        monsterRenderer.stats.basePluralName = monster.pluralName;
        monsterRenderer.stats.aAn = monster.aAn;
        equipMonster(monsterRenderer, monster, level);
        Log.i(TAG, "generateMonster(" + id + "): " + monster.name + " level " + level);
        return monsterRenderer;
    }

    /**
     * A monster of a random encounter or a trigger, set up as the map generator sets up its
     * monsters: stats for the level scaled by the difficulty, attack mode, the group's AI weights,
     * weapons and armour. groupType numbers the monster within its group.
     */
    public CharacterRenderer generateMonster(CharacterList characters, String monsterId, int gridX, int gridY,
                                             String name, int groupType, int level, String variant, int tileHeight,
                                             float difficultyScale, Boolean hideEncounter, BitmapFont font,
                                             MonsterGroup monsterGroup, int groupIndex) {
        Monster monster = getMonsterFromLibrary(monsterId);
        if (monster == null) {
            logError("generateMonster(): no monster " + monsterId, null);
            return null;
        }
        float scaleFactor = 1f;
        if (monster.spriterId == 1) scaleFactor = 0.8f;
        String partSet = variant.equals("") ? getRandomPartSet(monster) : variant;
        String monsterName = name;
        if (groupType > 0) monsterName += groupType;
        CharacterRenderer monsterRenderer = createMonster(characters, monster, monsterName, monster.folder, "", monster.spriterId,
                gridX, gridY, (int) (tileHeight * 2 * scaleFactor), partSet);
        monster.copyMonsterToStats(this, monsterRenderer.stats, level, difficultyScale);
        monsterRenderer.setBitmapFont(font);
        monsterRenderer.updateMonsterSettings(false);
        if (hideEncounter) monsterRenderer.stats.hidden = true;
        monsterRenderer.setFlipped(MathUtils.random(100) < 50);

        if (!monster.auto_spells.equals("")) {
            monsterRenderer.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);
        } else if (!monster.support_spells.equals("")) {
            monsterRenderer.setAIMode(CharacterRenderer.aiModes.SUPPORT_OTHERS);
        } else {
            int roll = MathUtils.random(100);
            if (roll < 25) monsterRenderer.setAIMode(CharacterRenderer.aiModes.ATTACK_STRONGEST);
            else if (roll < 50) monsterRenderer.setAIMode(CharacterRenderer.aiModes.ATTACK_RANDOM);
            else monsterRenderer.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);
        }
        monsterRenderer.setOriginalAIMode();
        monsterRenderer.setAnchorPoint(new Vector2(gridX, gridY));
        if (monsterGroup != null) {
            monsterRenderer.groupId = "monsterGroup" + monsterGroup.UID + "_" + groupIndex;
        } else {
            monsterRenderer.groupId = "monsterGroup" + name;
        }
        monsterRenderer.setMode(CharacterRenderer.tapSelectionModes.NOTHING, 0);
        monsterRenderer.stats.baseName = monster.name;
        monsterRenderer.stats.basePluralName = monster.pluralName;
        monsterRenderer.stats.aAn = monster.aAn;
        equipMonster(monsterRenderer, monster, level);

        if (monsterGroup == null || monsterGroup.sumAI(groupIndex) == 0) {
            monsterRenderer.aiAttackNearest = 0.8f;
            monsterRenderer.aiHoldDefend = 0.2f;
        } else {
            float aiTotal = monsterGroup.sumAI(groupIndex);
            monsterRenderer.aiAttackNearest = monsterGroup.aiAttackNearest[groupIndex] / aiTotal;
            monsterRenderer.aiAttackStrongest = monsterGroup.aiAttackStrongest[groupIndex] / aiTotal;
            monsterRenderer.aiAttackWeakest = monsterGroup.aiAttackWeakest[groupIndex] / aiTotal;
            monsterRenderer.aiAttackRandom = monsterGroup.aiAttackRandom[groupIndex] / aiTotal;
            monsterRenderer.aiHoldDefend = monsterGroup.aiHoldDefend[groupIndex] / aiTotal;
            monsterRenderer.aiDefendAlly = monsterGroup.aiDefendAlly[groupIndex] / aiTotal;
            monsterRenderer.aiSupportOthers = monsterGroup.aiSupportOthers[groupIndex] / aiTotal;
            monsterRenderer.aiShiftOften = monsterGroup.aiShiftOften[groupIndex] / aiTotal;
            monsterRenderer.aiRunAway = monsterGroup.aiRunAway[groupIndex] / aiTotal;
            monsterRenderer.aiAttackSpecial = monsterGroup.aiAttackSpecial[groupIndex] / aiTotal;
            monsterRenderer.aiSpecialGroup = monsterGroup.aiSpecialGroup[groupIndex];
        }
        Log.i(TAG, "generateMonster(): " + monsterName + " level " + level + " in " + monsterRenderer.groupId);
        return monsterRenderer;
    }

    /**
     * Adds the monster to the characters: not friendly, as tall as tileHeight, with the body of
     * its folder (data/animations/<folder>/parts/<folder> parts.xml) in the part set (variant
     * when no set is given); its stats come from the caller's copyMonsterToStats().
     */
    public CharacterRenderer createMonster(CharacterList characters, Monster monster, String name, String folder,
                                           String variant, int spriterId, int gridX, int gridY, int tileHeight,
                                           String partSet) {
        Log.i(TAG, "createMonster(" + name + "): " + monster.UID + " set " + partSet);
        SpriterRenderer spriter = ScreenManager.getInstance().getSpriterRenderer();
        UUID id = characters.addCharacter(spriter, spriterId, gridX, gridY, tileHeight, false, null);
        CharacterRenderer monsterRenderer = characters.getCharacter(id);
        monsterRenderer.setCharacterName(name);
        monsterRenderer.monsterLibraryId = monster.UID;
        monsterRenderer.stats.beingType = monster.monsterType;
        String set = partSet.equals("") ? variant : partSet;
        if (spriter != null) {
            Body body = spriter.loadBodyFromXML("data/animations/" + folder + "/parts/" + folder + " parts.xml", set, null);
            if (body != null) {
                monsterRenderer.animations.setBody(body);
                // stands in its default animation until it acts, so that it shows on the map
                monsterRenderer.setDefaultAnimationName();
                monsterRenderer.animations.setCurrentAnimation(monsterRenderer.getDefaultAnimationName(), "", 0);
            }
        }
        return monsterRenderer;
    }

    private String getRandomPartSet(Monster monster) {
        String[] sets = monster.sets.split(";");
        String set = sets[MathUtils.random(sets.length - 1)];
        if (set.equals("")) {
            set = "A";
        }
        return set;
    }

    /**
     * The monster's weapons, shield and armour from its data, of a quality that follows its level,
     * as the map generator arms its monsters.
     */
    private void equipMonster(CharacterRenderer monsterRenderer, Monster monster, int level) {
        Item.itemQualities quality;
        if (level <= 2) quality = Item.itemQualities.POOR;
        else if (level <= 4) quality = Item.itemQualities.INFERIOR;
        else if (level <= 6) quality = Item.itemQualities.AVERAGE;
        else if (level <= 10) quality = Item.itemQualities.SUPERIOR;
        else if (level <= 15) quality = Item.itemQualities.FINE;
        else quality = Item.itemQualities.EXQUISITE;
        String[][] slots = {{monster.primary_weapon, "primary_weapon"}, {monster.secondary_weapon, "secondary_weapon"},
                {monster.shield, "shield"}};
        for (String[] slot : slots) {
            if (slot[0] == null || slot[0].equals("")) continue;
            String weaponId = getRandomChoice(slot[0]);
            if (weaponId.equals("XXX")) continue;
            monsterRenderer.addWeapon(weaponId, slot[1], false, true, false, quality);
            Weapon weapon = monsterRenderer.getWeapon(slot[1]);
            if (weapon != null) {
                if (slot[1].equals("shield")) {
                    monsterRenderer.stats.experienceGranted += weapon.getBlocking();
                } else {
                    monsterRenderer.stats.experienceGranted += weapon.getAccuracy(false) + weapon.getMaxDmg() + weapon.maxFireDmg
                            + weapon.maxIceDmg + weapon.maxPoisonDmg + weapon.maxShockDmg;
                }
            }
        }
        if (monster.armor != null && !monster.armor.equals("")) {
            for (String armorId : monster.armor.split(";")) {
                Armor armor = getArmorFromLibrary(armorId);
                if (armor != null) {
                    armor.quality = quality;
                    monsterRenderer.addArmor(armor, false, false);
                    monsterRenderer.stats.experienceGranted += armor.getDamageReductionMax(monsterRenderer, this) * 2.0f;
                }
            }
        }
    }

    /**
     * The qualities from worst to best: the standard grades go up to AVERAGE, the higher tier up
     * to EXQUISITE.
     */
    private static final Item.itemQualities[] QUALITIES = {Item.itemQualities.POOR, Item.itemQualities.INFERIOR,
            Item.itemQualities.AVERAGE, Item.itemQualities.SUPERIOR, Item.itemQualities.FINE, Item.itemQualities.EXQUISITE};

    public Weapon generateRandomWeapon(int level, Boolean highTier, Weapon.weaponTypes weaponType,
                                       Item.rarityTypes rarityLimit, int valueLimit) {
        return generateRandomWeapon(level, highTier, weaponType, rarityLimit, valueLimit, false);
    }

    /**
     * A copy of a random library weapon (no shield, torch or natural weapon) of the type (null or
     * NOTHING for any) that the level may find (rarity up to the level and up to rarityLimit, null
     * or NOTHING for none), magical when asked, of a random quality (see pickQuality) at which it
     * costs no more than valueLimit. Null when nothing fits.
     */
    public Weapon generateRandomWeapon(int level, Boolean highTier, Weapon.weaponTypes weaponType,
                                       Item.rarityTypes rarityLimit, int valueLimit, Boolean requireMagical) {
        ArrayList<Weapon> choices = new ArrayList<Weapon>();
        for (Weapon weapon : weapons) {
            if (weapon.weaponType == Weapon.weaponTypes.SHIELD || weapon.weaponType == Weapon.weaponTypes.TORCH) continue;
            if (weaponType != null && weaponType != Weapon.weaponTypes.NOTHING && weapon.weaponType != weaponType) continue;
            if (!canBeFound(weapon, level, rarityLimit) || weapon.nonDetachable) continue;
            if (requireMagical && !weapon.isMagic()) continue;
            choices.add(weapon);
        }
        return (Weapon) pickAffordable(choices, level, highTier, valueLimit, false);
    }

    public Armor generateRandomArmor(int level, Boolean highTier, Armor.armorAreaTypes areaType,
                                     Item.rarityTypes rarityLimit, String option, int valueLimit) {
        return generateRandomArmor(level, highTier, areaType, rarityLimit, option, valueLimit, false);
    }

    /**
     * As generateRandomWeapon, for armour of the area (null or NOTHING for any). option names a
     * library armour to give instead of a random one: it comes at the best quality the value
     * allows, or POOR when none does.
     */
    public Armor generateRandomArmor(int level, Boolean highTier, Armor.armorAreaTypes areaType,
                                     Item.rarityTypes rarityLimit, String option, int valueLimit,
                                     Boolean requireMagical) {
        ArrayList<Armor> choices = new ArrayList<Armor>();
        if (!option.equals("")) {
            for (Armor armor : armors) {
                if (armor.UID.equals(option)) {
                    choices.add(armor);
                }
            }
            if (!choices.isEmpty()) {
                return (Armor) pickAffordable(choices, level, highTier, valueLimit, true);
            }
            Log.i(TAG, "generateRandomArmor(): no armour " + option);
        }
        for (Armor armor : armors) {
            if (areaType != null && areaType != Armor.armorAreaTypes.NOTHING && armor.armorAreaType != areaType) continue;
            if (!canBeFound(armor, level, rarityLimit)) continue;
            if (requireMagical && !armor.isMagic()) continue;
            choices.add(armor);
        }
        return (Armor) pickAffordable(choices, level, highTier, valueLimit, false);
    }

    public Weapon generateRandomShield(int level, Boolean highTier, Item.rarityTypes rarityLimit, int valueLimit) {
        return generateRandomShield(level, highTier, rarityLimit, valueLimit, false);
    }

    /**
     * As generateRandomWeapon, for shields.
     */
    public Weapon generateRandomShield(int level, Boolean highTier, Item.rarityTypes rarityLimit, int valueLimit,
                                       Boolean requireMagical) {
        ArrayList<Weapon> choices = new ArrayList<Weapon>();
        for (Weapon weapon : weapons) {
            if (weapon.weaponType != Weapon.weaponTypes.SHIELD) continue;
            if (!canBeFound(weapon, level, rarityLimit)) continue;
            if (requireMagical && !weapon.isMagic()) continue;
            choices.add(weapon);
        }
        return (Weapon) pickAffordable(choices, level, highTier, valueLimit, false);
    }

    /**
     * Whether the level may come upon the item at random: it can be random and its rarity is from
     * UBIQUITOUS up to the level and up to the limit.
     */
    private boolean canBeFound(Item item, int level, Item.rarityTypes rarityLimit) {
        if (item.rarity == null || !item.canBeRandom) {
            return false;
        }
        int rarity = item.getRarityValue();
        if (rarity < 0 || rarity > Math.max(1, level)) {
            return false;
        }
        if (rarityLimit != null) {
            Item limit = new Item();
            limit.rarity = rarityLimit;
            if (rarity > limit.getRarityValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries the choices in random order and gives a copy of the first that costs no more than
     * valueLimit at some quality: a random one from POOR up to AVERAGE (highTier: up to a grade
     * that grows with the level, EXQUISITE at level 9), lowered until the price fits. anyPrice
     * gives the first choice at POOR when nothing fits. Null when nothing fits.
     */
    private Item pickAffordable(ArrayList<? extends Item> choices, int level, Boolean highTier, int valueLimit, boolean anyPrice) {
        ArrayList<Item> shuffled = new ArrayList<Item>(choices);
        Collections.shuffle(shuffled);
        int best = 2;
        if (highTier) {
            best = Math.min(QUALITIES.length - 1, 2 + level / 3);
        }
        for (Item choice : shuffled) {
            Item copy = copyOf(choice);
            for (int q = MathUtils.random(best); q >= 0; q--) {
                copy.quality = QUALITIES[q];
                if (copy.getPrice() <= valueLimit) {
                    copy.loot = false;
                    return copy;
                }
            }
        }
        if (anyPrice && !shuffled.isEmpty()) {
            Item copy = copyOf(shuffled.get(0));
            copy.quality = QUALITIES[0];
            copy.loot = false;
            return copy;
        }
        Log.i(TAG, "nothing of " + choices.size() + " choices fits a value of " + valueLimit);
        return null;
    }

    private Item copyOf(Item item) {
        if (item instanceof Weapon) {
            return ((Weapon) item).copyWeapon();
        }
        if (item instanceof Armor) {
            return ((Armor) item).copyArmor();
        }
        return item.copyItem();
    }

    /**
     * Drops a slain monster's loot into the container on its square: each ';'-separated entry
     * of its dropLoot is an item id or an item category, made as objects make an item from the
     * library, for the party's level.
     */
    public void addRandomInventoryItems(ObjectList objects, ObjectItem container, String items, float level,
                                        int gridX, int gridY) {
        for (String entry : items.split(";")) {
            if (entry.equals("")) continue;
            String objectId = objects.addInventoryItemFromLibrary(entry, gridX, gridY, (int) level);
            ObjectItem objectItem = objects.getObjectItem(objectId);
            if (objectItem != null && objectItem.item != null) {
                objectItem.item.markAsLoot();
            }
        }
    }

    /**
     * Kinds of loot a container holds when no kind is asked for.
     */
    private static final Item.itemTypes[] LOOT_TYPES = {Item.itemTypes.GEM, Item.itemTypes.CRYSTAL, Item.itemTypes.ORE,
            Item.itemTypes.JEWELRY, Item.itemTypes.MUSHROOM, Item.itemTypes.SKINS, Item.itemTypes.LOCKPICK};

    /**
     * Fills a container with one to three items (more the richer the container, valueMod) that
     * the level may find: of itemType, or of a random loot kind (NOTHING); for gem deposits the
     * option is the size, which the item's name holds. Items that fit the room type come first.
     */
    public void generateRandomLoot(ObjectList objects, ObjectItem container, float levelMod, float containerValueMod,
                                   Item.itemTypes itemType, String option, roomTypes roomType) {
        int level = Math.max(1, (int) levelMod);
        int count = Math.max(1, Math.round((1 + MathUtils.random(2)) * containerValueMod));
        for (int i = 0; i < count; i++) {
            Item.itemTypes type = itemType;
            if (type == Item.itemTypes.NOTHING) {
                type = LOOT_TYPES[MathUtils.random(LOOT_TYPES.length - 1)];
            }
            ArrayList<Item> choices = getItems(type, level, "", false);
            choices = narrow(choices, option, null);
            if (roomType != null && roomType != roomTypes.NONE) {
                choices = narrow(choices, null, getRoomTypeCode(roomType));
            }
            Item item = getRandomItem(choices);
            if (item == null) continue;
            InventoryItem inventoryItem = new InventoryItem(item.copyItem());
            inventoryItem.markAsLoot();
            objects.addObject(inventoryItem, container);
        }
    }

    /**
     * The items whose name holds the text, or whose room types hold the code; all of them when
     * none does.
     */
    private ArrayList<Item> narrow(ArrayList<Item> items, String nameText, String roomCode) {
        ArrayList<Item> narrowed = new ArrayList<Item>();
        for (Item item : items) {
            if (nameText != null && !nameText.equals("") && item.name.contains(nameText)) narrowed.add(item);
            if (roomCode != null && item.roomTypes != null && item.roomTypes.contains(roomCode)) narrowed.add(item);
        }
        if (narrowed.isEmpty()) {
            return items;
        }
        return narrowed;
    }

    /**
     * The map tile of the bag that loot lies in on the ground.
     */
    public String getLootBagId() {
        String choices = getMapTileIdChoices("", "", "bag", "", "", "", "loot", false);
        if (choices.equals("")) {
            choices = getMapTileIdChoices("", "", "bag", "", "", "");
        }
        return choices.split(";")[0];
    }

    /**
     * The difficulty digit of a lock, trap or stuck door: one around the given one, 1 to 9.
     */
    public String getRandomObjectInteractDifficulty(int difficulty) {
        return "" + MathUtils.clamp(difficulty + MathUtils.random(2) - 1, 1, 9);
    }

    private String getLevelDifficulty(int level) {
        return getRandomObjectInteractDifficulty(level / 2 + 1);
    }

    /**
     * A door of the level: locked (L) or stuck (S) one time in four each, with its difficulty;
     * "" for an open door.
     */
    public String getRandomDoorInteract(int level) {
        int roll = MathUtils.random(99);
        if (roll < 25) return "L" + getLevelDifficulty(level);
        if (roll < 50) return "S" + getLevelDifficulty(level);
        return "";
    }

    /**
     * A floor trap of the level: exploding (F), poison (N), spikes (V, H), fire (J), shock (K) or
     * ice (I), with its difficulty.
     */
    public String getRandomGroundTrap(int level) {
        String traps = "FNVHJKI";
        int index = MathUtils.random(traps.length() - 1);
        return traps.substring(index, index + 1) + getLevelDifficulty(level);
    }

    /**
     * What guards a piece of furniture or a container of that map tile: a lock (L), a trap (T
     * damage, P poison, E other; Z, Y, X when also locked) or a stuck lid (S), as the tile
     * allows, with a difficulty for the level; "" for none.
     */
    public String getRandomObjectInteract(int mapTileId, int level) {
        MapTile mapTile = getMapTileFromLibrary(mapTileId);
        if (mapTile == null) {
            return "";
        }
        Boolean locked = mapTile.canBeLocked && MathUtils.random(99) < 30;
        if (mapTile.canBeTrapped && MathUtils.random(99) < 15) {
            int kind = MathUtils.random(2);
            String code = locked ? "ZYX" : "TPE";
            return code.substring(kind, kind + 1) + getLevelDifficulty(level);
        }
        if (locked) {
            return "L" + getLevelDifficulty(level);
        }
        if (mapTile.isStuck && MathUtils.random(99) < 30) {
            return "S" + getLevelDifficulty(level);
        }
        return "";
    }


    // =============================================================================================
    // Town events, jobs and quests
    // =============================================================================================

    /**
     * A random event (one without a month of its own) that is not on yet, of a kind (closing an
     * activity or not, as countActiveEvents tells them apart) none of which is on; null when none.
     */
    public Event getRandomEvent() {
        Boolean closuresOn = countActiveEvents(true) > 0;
        Boolean othersOn = countActiveEvents(false) > 0;
        ArrayList<Event> choices = new ArrayList<Event>();
        for (Event event : events) {
            if (event.month != -1 || isEventActive(event.name)) continue;
            if (event.prevents ? closuresOn : othersOn) continue;
            choices.add(event);
        }
        if (choices.isEmpty()) {
            return null;
        }
        return choices.get(MathUtils.random(choices.size() - 1));
    }

    /**
     * The event that comes every year in the month, unless it is still on; null when none.
     */
    public Event getAutomaticEvent(int month) {
        for (Event event : events) {
            if (event.month == month && !isEventActive(event.name)) {
                return event;
            }
        }
        return null;
    }

    private Boolean isEventActive(String name) {
        for (int i = 0; i < activeEvents.size; i++) {
            if (activeEvents.get(i).name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public Event getCopyOfEvent(Event event) {
        Event copy = new Event();
        copy.name = event.name;
        copy.description = event.description;
        copy.closureDescription = event.closureDescription;
        copy.thumbnail = event.thumbnail;
        copy.activity = event.activity;
        copy.item = event.item;
        copy.priceModifier = event.priceModifier;
        copy.moraleModifier = event.moraleModifier;
        copy.prevents = event.prevents;
        copy.preventsAll = event.preventsAll;
        copy.hideCharacter = event.hideCharacter;
        copy.building = event.building;
        copy.duration = event.duration;
        copy.month = event.month;
        copy.flagForDelete = false;
        return copy;
    }

    /**
     * The active events that close an activity (prevents true) or the others (false).
     */
    public int countActiveEvents(Boolean prevents) {
        int count = 0;
        for (int i = 0; i < activeEvents.size; i++) {
            if (activeEvents.get(i).prevents.booleanValue() == prevents.booleanValue()) {
                count++;
            }
        }
        return count;
    }

    public void removeDeletedEvents() {
        for (int i = activeEvents.size - 1; i >= 0; i--) {
            if (activeEvents.get(i).flagForDelete) {
                Log.i(TAG, "event " + activeEvents.get(i).name + " removed");
                activeEvents.removeIndex(i);
            }
        }
    }

    /**
     * A random task that may be offered again (its counter has run out); null when none.
     */
    public Task getRandomTask() {
        ArrayList<Task> choices = new ArrayList<Task>();
        for (Task task : tasks) {
            if (task.counterToNextUse <= 0) {
                choices.add(task);
            }
        }
        if (choices.isEmpty()) {
            return null;
        }
        return choices.get(MathUtils.random(choices.size() - 1));
    }

    /**
     * Months a job or quest stays on the board.
     */
    private static final int JOB_DURATION = 2;
    private static final int QUEST_DURATION = 3;

    /**
     * Puts a new job on the board for characters of about the party's level.
     */
    public void addJob(CharacterList characters, float scale) {
        int minLevel = Math.max(1, Math.round(characters.getAverageLevel()) - MathUtils.random(1));
        Job job = jobsList.addNewRandomJob(this, JOB_DURATION + MathUtils.random(1), minLevel, scale);
        if (job != null) {
            Log.i(TAG, "addJob(): " + job.task.name + " for level " + minLevel);
        }
    }

    public void decrementTaskCounters() {
        for (Task task : tasks) {
            if (task.counterToNextUse > 0) {
                task.counterToNextUse--;
            }
        }
    }

    /**
     * Offers a random quest that is not on the board yet, may come again (counter 0; -1 never),
     * suits the main player's level and follows the quests it requires; none when no quest
     * fits.
     */
    public void addRandomQuest(CharacterList characters, float scale) {
        int level = characters.getMainPlayer() != null ? characters.getMainPlayer().stats.level : 1;
        ArrayList<Quest> choices = new ArrayList<Quest>();
        for (Quest quest : quests) {
            if (quest.counterToNextUse != 0 || quest.minLevel > level) continue;
            if (questItemsList.isQuestAlreadyInList(quest.UID)) continue;
            if (!quest.requiresQuest.equals("") && countQuestSuccesses(quest.requiresQuest) == 0) continue;
            if (quest.successLimit > 0 && countQuestSuccesses(quest.UID) >= quest.successLimit) continue;
            choices.add(quest);
        }
        if (choices.isEmpty()) {
            Log.i(TAG, "addRandomQuest(): no quest for level " + level);
            return;
        }
        Quest quest = choices.get(MathUtils.random(choices.size() - 1));
        int duration = quest.overrideDuration >= 1 ? quest.overrideDuration : QUEST_DURATION;
        questItemsList.addQuestAsQuestItem(quest, false, duration, scale);
        Log.i(TAG, "addRandomQuest(): " + quest.name);
    }

    private int countQuestSuccesses(String questId) {
        int count = 0;
        for (QuestComplete questComplete : completedQuests) {
            if (questComplete.questId.equals(questId) && questComplete.questResult == QuestItem.questResults.SUCCESS) {
                count++;
            }
        }
        return count;
    }

    public void addCompletedQuest(QuestItem questItem) {
        completedQuests.add(new QuestComplete(questItem.questId, questItem.result));
    }

    /**
     * The quest the party has taken on (accepted, and not settled yet); null when none.
     */
    public QuestItem getActiveQuest() {
        ArrayList<QuestItem> active = questItemsList.getActiveQuests();
        if (active.isEmpty()) {
            return null;
        }
        return active.get(0);
    }

    /**
     * How the quest stands now, as the town judges it at the month's end: the trigger's result,
     * the items the party and the storage chest hold ("[qty:]ids", "qty:G:generic description",
     * "qty:C:category" or "qty:V:highest value") or the monsters brought back.
     */
    public Quest.QuestResultsData checkQuestSuccess(QuestItem questItem) {
        Quest quest = questItem.getQuest();
        Quest.QuestResultsData data = new Quest.QuestResultsData();
        data.questResult = Quest.questResults.FAILURE;
        if (!quest.successTrigger.equals("") && activeQuestResult != QuestItem.questResults.PENDING) {
            if (activeQuestResult == QuestItem.questResults.SUCCESS) data.questResult = Quest.questResults.SUCCESS;
            else if (activeQuestResult == QuestItem.questResults.PARTIAL) data.questResult = Quest.questResults.PARTIAL;
        }
        if (!quest.questItem.equals("")) {
            int ageLimit = quest.ageLimit != 0 ? quest.ageLimit : -1;
            String[] spec = quest.questItem.split(":");
            int howMany = 1;
            if (spec.length > 1 && Integer.valueOf(spec[0]) > 0) howMany = Integer.valueOf(spec[0]);
            data.itemsRequired = quest.overrideNumber != -1 ? quest.overrideNumber : howMany;
            int found = 0;
            for (CharacterRenderer player : ScreenManager.getInstance().getCharacterList().getPlayers()) {
                found += countQuestItems(spec, player, null, ageLimit);
            }
            if (storedItems != null) {
                found += countQuestItems(spec, null, storedItems, ageLimit);
            }
            data.itemsReturned = found;
            if (found >= data.itemsRequired) data.questResult = Quest.questResults.SUCCESS;
            else if (found > 0 && quest.partialOK) data.questResult = Quest.questResults.PARTIAL;
        } else if (!quest.monsterReturn.equals("") && !monsterLibraryIdReturnToTown.equals("")) {
            Boolean joined = true;
            Boolean returned = true;
            for (String monsterId : quest.monsterReturn.split(";")) {
                if (!monsterLibraryIdJoinedParty.contains(monsterId)) joined = false;
                if (!monsterLibraryIdReturnToTown.contains(monsterId)) returned = false;
            }
            if (joined && returned) data.questResult = Quest.questResults.SUCCESS;
            else if (joined) data.questResult = Quest.questResults.PARTIAL;
        }
        return data;
    }

    /**
     * How many of the quest's items the character (or the objects) holds.
     */
    private int countQuestItems(String[] spec, CharacterRenderer character, ObjectList objects, int ageLimit) {
        int count = 0;
        if (spec.length == 3) {
            if (spec[1].equals("G")) {
                return character != null ? character.countInventoryCompleteByGenericDescription(spec[2], ageLimit)
                        : objects.countInventoryCompleteByGenericDescription(spec[2], ageLimit);
            }
            if (spec[1].equals("C")) {
                Item.itemTypes itemType = Item.itemTypes.valueOf(spec[2]);
                return character != null ? character.countInventoryCompleteByItemType(itemType, ageLimit)
                        : objects.countInventoryCompleteByItemType(itemType, ageLimit);
            }
            int maxValue = Integer.valueOf(spec[2]);
            return character != null ? character.countInventoryCompleteByValue(maxValue, -1, ageLimit)
                    : objects.countInventoryCompleteByValue(maxValue, -1, ageLimit);
        }
        for (String id : spec[spec.length - 1].split(";")) {
            count += character != null ? character.countInventoryCompleteByLibraryId(id, ageLimit)
                    : objects.countInventoryCompleteByLibraryId(id, ageLimit);
        }
        return count;
    }

    /**
     * Counts down the months before each quest may be offered again.
     */
    public void decrementQuestCounters() {
        for (Quest quest : quests) {
            if (quest.counterToNextUse > 0) {
                quest.counterToNextUse--;
            }
        }
    }

    public Boolean checkIfQuestItem(InventoryItem inventoryItem) {
        return checkIfQuestItem(inventoryItem.getPrimaryObject());
    }

    /**
     * Whether a quest the party has taken on asks for the item (see checkQuestSuccess for the
     * forms of a quest's items).
     */
    public Boolean checkIfQuestItem(Item item) {
        if (item == null) {
            return false;
        }
        for (QuestItem questItem : questItemsList.getActiveQuests()) {
            Quest quest = questItem.getQuest();
            if (quest == null || quest.questItem.equals("")) continue;
            String[] spec = quest.questItem.split(":");
            if (spec.length == 3) {
                if (spec[1].equals("G") && item.getGenericDescription().equals(spec[2])) return true;
                if (spec[1].equals("C") && item.itemType.toString().equals(spec[2])) return true;
                if (spec[1].equals("V") && item.getPrice() <= Integer.valueOf(spec[2])) return true;
            } else if (inList(spec[spec.length - 1], item.libraryId)) {
                return true;
            }
        }
        return false;
    }


    // =============================================================================================
    // Town buildings
    // =============================================================================================

    /**
     * The town's own buildings (the town changes them) in drawing order.
     */
    public ArrayList<Building> getBuildingsByZOrder() {
        return sortListByZOrder(new ArrayList<Building>(buildings));
    }

    /**
     * The buildings that can be entered now: shown, enabled and with an action.
     */
    public ArrayList<Building> getClickableBuildings() {
        ArrayList<Building> clickable = new ArrayList<Building>();
        for (Building building : getBuildingsByZOrder()) {
            if (building.action != Building.Actions.NONE && building.visible && building.enabled) {
                clickable.add(building);
            }
        }
        return clickable;
    }

    /**
     * Sorts the list itself, lowest z first; buildings of equal z keep their order.
     */
    public ArrayList<Building> sortListByZOrder(ArrayList<Building> buildings) {
        Collections.sort(buildings, new Comparator<Building>() {
            @Override
            public int compare(Building b1, Building b2) {
                return Integer.compare(b1.z, b2.z);
            }
        });
        return buildings;
    }

    public void setBuildingVisible(String name, Boolean visible) {
        for (Building building : buildings) {
            if (building.name.equals(name)) {
                building.visible = visible;
            }
        }
    }

    public void setBuildingEnabled(String name, boolean enabled) {
        for (Building building : buildings) {
            if (building.name.equals(name)) {
                building.enabled = enabled;
            }
        }
    }

    public ArrayList<InventoryItem> sortInventoryListByWeightDESC(ArrayList<InventoryItem> items) {
        Collections.sort(items, InventoryItem.WeightComparatorDESC);
        return items;
    }


    // =============================================================================================
    // Map generator, renderer and map parameters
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

    /**
     * Fills the id grids ([x][y], sized as the map) from the layers of a TMX map (a local file
     * for a saved game, else an internal one): ground, surface, walls, objects and interact tile
     * ids (without the flip bits), and the room numbers of the rooms layer (a room tile's number,
     * a hall's as -(number + 2)). The TMX rows run from the top down. Cells of a missing layer,
     * and rooms layer cells without a room or hall tile, keep their value.
     */
    public void loadMapIntoIDGrids(String mapPath, boolean isSavegame, int[][] groundIdGrid, int[][] surfaceIdGrid,
                                   int[][] wallsIdGrid, int[][] objectsIdGrid, int[][] interactIdGrid,
                                   int[][] roomNumberGrid) {
        Log.i(TAG, "loadMapIntoIDGrids(" + mapPath + ")");
        FileHandle file = isSavegame ? Gdx.files.local(mapPath) : Gdx.files.internal(mapPath);
        XmlReader.Element root = new XmlReader().parse(file);
        int width = groundIdGrid.length;
        int height = groundIdGrid[0].length;
        for (XmlReader.Element layer : root.getChildrenByName("layer")) {
            String name = layer.getAttribute("name", "");
            XmlReader.Element data = layer.getChildByName("data");
            if (data == null || data.getText() == null) continue;
            String[] cells = data.getText().replaceAll("\\s", "").split(",");
            int[][] grid = null;
            if (name.equals("ground")) grid = groundIdGrid;
            else if (name.equals("surface")) grid = surfaceIdGrid;
            else if (name.equals("walls")) grid = wallsIdGrid;
            else if (name.equals("objects")) grid = objectsIdGrid;
            else if (name.equals("interact")) grid = interactIdGrid;
            else if (!name.equals("rooms")) continue;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int index = (height - 1 - row) * width + col;
                    if (index >= cells.length) continue;
                    int id = cells[index].equals("") ? 0 : (int) (Long.parseLong(cells[index]) & 0x1FFFFFFFL);
                    if (grid != null) {
                        grid[col][row] = id;
                    } else if (id != 0) {
                        MapTile mapTile = getMapTileFromLibrary(id);
                        if (mapTile == null) continue;
                        if (mapTile.type.equals("room")) roomNumberGrid[col][row] = Integer.valueOf(mapTile.specialParam);
                        else if (mapTile.type.equals("hall")) roomNumberGrid[col][row] = -(Integer.valueOf(mapTile.specialParam) + 2);
                    }
                }
            }
        }
    }

    /**
     * A character's body built at once from the choices, as the BodyLoader builds one for the
     * AssetManager, with the parameter's thickness and height.
     */
    public Body loadBodyFromParameter(BodyLoader.BodyParameter bodyParameter) {
        BodyLoader loader = new BodyLoader(new InternalFileHandleResolver());
        loader.loadAsync(null, "", null, bodyParameter);
        Body body = loader.getLoadedBody();
        if (body != null) {
            body.bodyThickness = bodyParameter.bodyThickness;
            body.bodyHeight = bodyParameter.bodyHeight;
        }
        return body;
    }

    /**
     * Reads the parameters of a special map from an XML file beside it (an internal file, or a
     * local one for a downloaded expansion), all values optional:
     * <pre>
     * &lt;mapparameters mapSize="100x150" crystalNotAllowed="true" noTimeLimit="false"
     *         overrideDayTime="-1" overrideTimeLimit="-1" exitDisabled="false" exitIsGate="true" gateFlipX="false"&gt;
     *     &lt;group id="1" monsterGroup="G0001" param="" placementDist="4" logEntry="" postLogEntry=""/&gt;
     *     &lt;item id="1" type="LOOT" param="I0002;I0105"/&gt;
     *     &lt;trigger id="1" type="MONSTERS" soundName="" param="M0001;M0002" logEntry=""/&gt;
     *     &lt;device id="1" type="DEMON_PORTAL" param="" maxhealth="50" cooldown="3" flipX="false" soundName=""/&gt;
     * &lt;/mapparameters&gt;
     * </pre>
     * Groups and items are numbered from 1 in the order the generator places them; triggers and
     * devices by the numbers the map's tiles carry. Without the file the map has no parameters.
     */
    public void loadMapParameterFile(String path, String world) {
        Log.i(TAG, "loadMapParameterFile(" + path + ", " + world + ")");
        clearMapParameters();
        FileHandle file = Gdx.files.internal(path);
        if (!file.exists()) {
            file = Gdx.files.local(path);
        }
        if (!file.exists()) {
            Log.i(TAG, "no map parameters " + path);
            return;
        }
        XmlReader.Element root = new XmlReader().parse(file);
        mapParamMapSize = root.getAttribute("mapSize", "");
        mapParamCrystalNotAllowed = root.getBooleanAttribute("crystalNotAllowed", false);
        mapParamNoTimeLimit = root.getBooleanAttribute("noTimeLimit", false);
        mapParamOverrideDayTime = root.getIntAttribute("overrideDayTime", -1);
        mapParamOverrideTimeLimit = root.getIntAttribute("overrideTimeLimit", -1);
        mapParamExitDisabled = root.getBooleanAttribute("exitDisabled", false);
        mapParamExitIsGate = root.getBooleanAttribute("exitIsGate", false);
        mapParamGateFlipX = root.getBooleanAttribute("gateFlipX", false);
        for (XmlReader.Element element : root.getChildrenByName("group")) {
            MapParamGroup group = new MapParamGroup();
            group.id = element.getAttribute("id", "");
            group.monsterGroup = element.getAttribute("monsterGroup", "");
            group.param = element.getAttribute("param", "");
            group.placementDist = element.getIntAttribute("placementDist", 4);
            group.logEntry = element.getAttribute("logEntry", "");
            group.postLogEntry = element.getAttribute("postLogEntry", "");
            mapParamGroups.add(group);
        }
        for (XmlReader.Element element : root.getChildrenByName("item")) {
            MapParamItem item = new MapParamItem();
            item.id = element.getAttribute("id", "");
            item.type = MapParamItem.mapParamItemTypes.valueOf(element.getAttribute("type", "NOTHING"));
            item.param = element.getAttribute("param", "");
            mapParamItems.add(item);
        }
        for (XmlReader.Element element : root.getChildrenByName("trigger")) {
            MapParamTrigger trigger = new MapParamTrigger();
            trigger.id = element.getAttribute("id", "");
            trigger.type = MapParamTrigger.mapParamTriggerTypes.valueOf(element.getAttribute("type", "NOTHING"));
            trigger.soundName = element.getAttribute("soundName", "");
            trigger.param = element.getAttribute("param", "");
            trigger.logEntry = element.getAttribute("logEntry", "");
            mapParamTriggers.add(trigger);
        }
        for (XmlReader.Element element : root.getChildrenByName("device")) {
            MapParamDevice device = new MapParamDevice();
            device.id = element.getAttribute("id", "");
            device.type = MapParamDevice.mapParamDeviceTypes.valueOf(element.getAttribute("type", "NOTHING"));
            device.param = element.getAttribute("param", "");
            device.maxhealth = element.getFloatAttribute("maxhealth", 0);
            device.cooldown = element.getIntAttribute("cooldown", 0);
            device.flipX = element.getBooleanAttribute("flipX", false);
            device.soundName = element.getAttribute("soundName", "");
            mapParamDevices.add(device);
        }
        Log.i(TAG, mapParamGroups.size() + " groups, " + mapParamItems.size() + " items, " + mapParamTriggers.size()
                + " triggers, " + mapParamDevices.size() + " devices");
    }

    public void clearMapParameters() {
        mapParamCrystalNotAllowed = false;
        mapParamNoTimeLimit = false;
        mapParamOverrideDayTime = -1;
        mapParamOverrideTimeLimit = -1;
        mapParamMapSize = "";
        mapParamExitDisabled = false;
        mapParamExitIsGate = false;
        mapParamGateFlipX = false;
        mapParamGroups.clear();
        mapParamItems.clear();
        mapParamTriggers.clear();
        mapParamDevices.clear();
        activeTriggers.clear();
    }

    /**
     * Every trigger of the map starts active.
     */
    public void createActiveTriggers() {
        activeTriggers.clear();
        for (MapParamTrigger trigger : mapParamTriggers) {
            activeTriggers.put(Integer.valueOf(trigger.id), true);
        }
    }

    public Boolean getActiveTrigger(int triggerId) {
        Boolean active = activeTriggers.get(triggerId);
        return active != null && active;
    }

    public int getNumMapParamGroups() {
        return mapParamGroups.size();
    }

    public MapParamGroup getMapParamGroup(int index) {
        for (MapParamGroup group : mapParamGroups) {
            if (group.id.equals("" + index)) return group;
        }
        return null;
    }

    public MapParamItem getMapParamItem(int index) {
        for (MapParamItem item : mapParamItems) {
            if (item.id.equals("" + index)) return item;
        }
        return null;
    }

    public MapParamTrigger getMapParamTrigger(int index) {
        for (MapParamTrigger trigger : mapParamTriggers) {
            if (trigger.id.equals("" + index)) return trigger;
        }
        return null;
    }

    public MapParamDevice getMapParamDevice(int index) {
        for (MapParamDevice device : mapParamDevices) {
            if (device.id.equals("" + index)) return device;
        }
        return null;
    }


    // =============================================================================================
    // Saving
    // =============================================================================================

    /**
     * Kryo's field serializer writes the fields that are neither static nor transient; the active
     * events, the chests and the finished quests follow by hand, since a libGDX Array keeps its
     * iterators, an ObjectList points back at the library and a QuestComplete has no empty
     * constructor. read() follows the same order.
     */
    @Override
    public void write(Kryo kryo, Output output) {
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
        for (FieldSerializer.CachedField field : new FieldSerializer<Library>(kryo, Library.class).getFields()) {
            field.write(output, this);
        }
        gameLoader.kWriteInt(output, activeEvents.size);
        for (int i = 0; i < activeEvents.size; i++) {
            kryo.writeObject(output, activeEvents.get(i));
        }
        writeChest(kryo, output, storedItems, storedItemsContainer);
        writeChest(kryo, output, dlcItems, dlcItemsContainer);
        gameLoader.kWriteInt(output, completedQuests.size());
        for (QuestComplete questComplete : completedQuests) {
            questComplete.write(kryo, output);
        }
    }

    @Override
    public void read(Kryo kryo, Input input) {
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
        for (FieldSerializer.CachedField field : new FieldSerializer<Library>(kryo, Library.class).getFields()) {
            field.read(input, this);
        }
        activeEvents = new Array<Event>();
        int numEvents = gameLoader.kReadInt(input);
        for (int i = 0; i < numEvents; i++) {
            activeEvents.add(kryo.readObject(input, Event.class));
        }
        storedItems = readChest(kryo, input);
        storedItemsContainer = chestOf(storedItems, gameLoader.kReadString(input));
        dlcItems = readChest(kryo, input);
        dlcItemsContainer = chestOf(dlcItems, gameLoader.kReadString(input));
        completedQuests = new ArrayList<QuestComplete>();
        int numQuests = gameLoader.kReadInt(input);
        for (int i = 0; i < numQuests; i++) {
            QuestComplete questComplete = new QuestComplete("", QuestItem.questResults.PENDING);
            questComplete.read(kryo, input);
            completedQuests.add(questComplete);
        }
    }

    /**
     * A chest as the number of its objects (-1 for no chest), the objects and the chest's id.
     */
    private void writeChest(Kryo kryo, Output output, ObjectList objects, ObjectItem chest) {
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
        if (objects == null) {
            gameLoader.kWriteInt(output, -1);
            gameLoader.kWriteString(output, "");
            return;
        }
        gameLoader.kWriteInt(output, objects.getObjects().size());
        for (ObjectItem objectItem : objects.getObjects()) {
            kryo.writeObject(output, objectItem);
        }
        gameLoader.kWriteString(output, chest == null ? "" : chest.id);
    }

    private ObjectList readChest(Kryo kryo, Input input) {
        int numObjects = ScreenManager.getInstance().getGameLoader().kReadInt(input);
        if (numObjects < 0) {
            return null;
        }
        ObjectList objects = new ObjectList();
        objects.setLibrary(this);
        for (int i = 0; i < numObjects; i++) {
            objects.addObject(kryo.readObject(input, ObjectItem.class));
        }
        for (ObjectItem objectItem : objects.getObjects()) {
            objectItem.linkContainer(objects);
        }
        return objects;
    }

    private ObjectItem chestOf(ObjectList objects, String id) {
        if (objects == null) {
            return null;
        }
        return objects.getObjectItem(id);
    }


    // =============================================================================================
    // Expansions, codes, versions, errors and Steam
    // =============================================================================================

    private static final String DLC_FOLDER = "data/dlc/";
    private static final String KEY_CODE_FOLDER = "data/keycodes/";
    private static final String FULL_VERSION_PRICE = "$9.99";
    private static final String EXPANSION_PRICE = "$4.99";

    private String getExpansionFolder(String designator) {
        return "data/expansion/expansion_" + designator.toLowerCase() + "/";
    }

    private Boolean isDefaultWorld(String designator) {
        World world = getWorld(designator);
        return world != null && world.isDefault;
    }

    /**
     * The default world is unlocked with the full game; an expansion once bought (recorded in the
     * settings) or, under Steam, while its DLC is installed.
     */
    public Boolean isExpansionUnlocked(String designator) {
        GameSettings gameSettings = ScreenManager.getInstance().getGameSettings();
        if (isDefaultWorld(designator)) {
            return gameSettings.isRegistered();
        }
        if (gameSettings.isExpansionPackRegistered(designator)) {
            return true;
        }
        MyGdxGame game = ScreenManager.getInstance().getGame();
        int appId = game.getExpansionPackSteamID(designator.toUpperCase());
        if (game.steamInitialized() && appId != 0) {
            if (steamApps == null) {
                steamApps = new SteamApps();
            }
            return steamApps.isDlcInstalled(appId);
        }
        return false;
    }

    /**
     * The default world comes with the game.
     */
    public Boolean isExpansionDownloaded(String designator) {
        if (isDefaultWorld(designator)) {
            return true;
        }
        return ScreenManager.getInstance().getGameSettings().isExpansionPackDownloaded(designator);
    }

    public Boolean isExpansionLoaded(String designator) {
        if (isDefaultWorld(designator)) {
            return true;
        }
        GameSettings.ExpansionRegistered pack = ScreenManager.getInstance().getGameSettings().getExpansionPack(designator);
        return pack != null && pack.librariesLoaded;
    }

    /**
     * The build of an expansion's files, which its build.txt holds; -1 when unknown.
     */
    private int getInstalledExpansionBuild(String designator) {
        FileHandle file = Gdx.files.local(getExpansionFolder(designator) + "build.txt");
        if (!file.exists() || !isNumeric(file.readString().trim())) {
            return -1;
        }
        return Integer.valueOf(file.readString().trim());
    }

    /**
     * A downloaded expansion whose files are of an older build than the world list names.
     */
    public Boolean isExpansionUpgradeAvailable(String designator) {
        World world = getWorld(designator);
        if (world == null || world.isDefault || !isExpansionDownloaded(designator)) {
            return false;
        }
        int installed = getInstalledExpansionBuild(designator);
        return installed != -1 && installed < world.build;
    }

    public Boolean isGameUpToDateForExpansionUpgrade(String designator) {
        World world = getWorld(designator);
        return world == null || ScreenManager.getInstance().getGameControl().gameBuild >= world.build;
    }

    /**
     * The version of the game an expansion's newest files need, e.g. "1.1.90".
     */
    public String getGameUpgradeMinBuildText(String designator) {
        World world = getWorld(designator);
        if (world == null) {
            return "";
        }
        return ScreenManager.getInstance().getGameControl().gameVersion + "." + world.build;
    }

    /**
     * What the store sells the world under: under Steam its app id (the game's for the default
     * world), else the full version or the expansion key; "" for an unknown world.
     */
    public String getWorldSKU(String designator) {
        World world = getWorld(designator);
        if (world == null) {
            return "";
        }
        MyGdxGame game = ScreenManager.getInstance().getGame();
        if (game.isUsingSteam()) {
            if (world.isDefault) {
                return "" + MyGdxGame.STEAM_APP_ID;
            }
            int appId = game.getExpansionPackSteamID(designator.toUpperCase());
            return appId == 0 ? "" : "" + appId;
        }
        if (world.isDefault) {
            return MyGdxGame.FULL_VERSION_KEY;
        }
        return MyGdxGame.EXPANSION_KEY_PREFIX + designator.toLowerCase();
    }

    /**
     * The store's price on Android ("" while the store has not told it), the list price
     * elsewhere.
     */
    public String getExpansionPrice(String designator) {
        MyGdxGame game = ScreenManager.getInstance().getGame();
        if (game.getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
            String sku = getWorldSKU(designator);
            if (sku.equals("") || !game.purchaseManagerInstalled()) {
                return "";
            }
            Information information = game.getPurchaseInformation(sku);
            if (information == null || information.getLocalPricing() == null) {
                return "";
            }
            return information.getLocalPricing();
        }
        return isDefaultWorld(designator) ? FULL_VERSION_PRICE : EXPANSION_PRICE;
    }

    /**
     * Starts fetching data/expansion/expansion_<w>/idc_expansion_<w>.zip; the game's
     * finishedTask, taskSuccessful and taskMessage tell how it went.
     */
    public void downloadExpansionPack(String designator) {
        String world = designator.toLowerCase();
        String fileName = "idc_expansion_" + world + ".zip";
        Log.i(TAG, "downloadExpansionPack(" + world + ")");
        new HTTPRetriever().downloadFile(fileName, getExpansionFolder(world) + fileName, 0);
    }

    /**
     * Starts fetching the list of a DLC pack's items (see checkForItemsToBeClaimed).
     */
    public void downloadDLC(String sku) {
        Log.i(TAG, "downloadDLC(" + sku + ")");
        new HTTPRetriever().downloadFile(sku.toLowerCase() + ".json", DLC_FOLDER + sku.toLowerCase() + ".json", 0);
    }

    /**
     * Unzips the downloaded idc_expansion_<w>.zip into its own folder.
     */
    public boolean unzipExpansionPack(String designator) {
        String folder = getExpansionFolder(designator);
        String zip = folder + "idc_expansion_" + designator.toLowerCase() + ".zip";
        Log.i(TAG, "unzipExpansionPack(" + zip + ")");
        try {
            new UnzipUtility().unzip(Gdx.files.local(zip).file().getPath(), Gdx.files.local(folder).file().getPath());
            return true;
        } catch (Exception e) {
            ScreenManager.getInstance().getGame().lastErrorMessage = "Could not unzip " + zip + ": " + e.toString();
            Log.i(TAG, ScreenManager.getInstance().getGame().lastErrorMessage);
            return false;
        }
    }

    /**
     * An expansion is loaded when its files are in place (its picture in its folder, shipped or
     * downloaded). A missing one gives getLastErrorMessage(), which recordError also keeps with
     * the expansion in the settings.
     */
    public Boolean loadDLCAssets(String designator, boolean recordError) {
        String picture = getExpansionFolder(designator) + "worldpic.png";
        Log.i(TAG, "loadDLCAssets(" + designator + ")");
        if (Gdx.files.internal(picture).exists() || Gdx.files.local(picture).exists()) {
            return true;
        }
        String message = "The files of the expansion pack " + designator.toUpperCase() + " are missing. Please download it again.";
        ScreenManager.getInstance().getGame().lastErrorMessage = message;
        if (recordError) {
            GameSettings.ExpansionRegistered pack = ScreenManager.getInstance().getGameSettings().getExpansionPack(designator);
            if (pack != null) {
                pack.errorMessage = message;
            }
        }
        return false;
    }

    /**
     * Loads every expansion that is bought and downloaded but not loaded yet.
     */
    public void loadAllDLCAssets() {
        GameSettings gameSettings = ScreenManager.getInstance().getGameSettings();
        for (String designator : MyGdxGame.WORLD_EXPANSION_PACKS.split(";")) {
            if (isDefaultWorld(designator) || !gameSettings.isExpansionPackRegistered(designator)
                    || !gameSettings.isExpansionPackDownloaded(designator) || isExpansionLoaded(designator)) {
                continue;
            }
            GameSettings.ExpansionRegistered pack = gameSettings.getExpansionPack(designator);
            Boolean result = loadDLCAssets(designator, true);
            if (pack != null) {
                if (result) pack.errorMessage = "";
                pack.librariesLoaded = result;
            }
        }
    }

    /**
     * Asks the code server about selectedCode (for selectedEmail) and waits for its answer. A code
     * it knows comes with the purchases it unlocks (a KeyCode: the full version, expansions, DLC
     * packs), which are recorded in the settings; any other code is refused. Returns the message
     * to show.
     */
    public String checkCode() {
        String code = selectedCode.trim().toUpperCase();
        MyGdxGame game = ScreenManager.getInstance().getGame();
        String keyFile = KEY_CODE_FOLDER + code + ".json";
        Log.i(TAG, "checkCode(" + code + ") for " + selectedEmail);
        String refused = "Sorry, the code " + code + " could not be accepted. Check that you entered it exactly as you "
                + "were given it and that you are connected to the Internet, then try again.";
        if (!new HTTPRetriever().downloadKeyFile(code + ".json", keyFile)) {
            return refused;
        }
        long waitUntil = System.currentTimeMillis() + 25000;
        while (!game.finishedTask && System.currentTimeMillis() < waitUntil) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        FileHandle file = Gdx.files.local(keyFile);
        if (!game.finishedTask || !game.taskSuccessful || !file.exists()) {
            Log.i(TAG, "code refused: " + game.taskMessage);
            return refused;
        }
        KeyCode keyCode = new Json().fromJson(KeyCode.class, file);
        file.delete();
        if (!keyCode.code.equalsIgnoreCase(code) || keyCode.sku.isEmpty()) {
            return refused;
        }
        GameSettings gameSettings = ScreenManager.getInstance().getGameSettings();
        for (String sku : keyCode.sku) {
            Log.i(TAG, "code unlocks " + sku);
            if (sku.equals(MyGdxGame.FULL_VERSION_KEY)) {
                gameSettings.setIsRegistered(true);
            } else if (sku.startsWith(MyGdxGame.EXPANSION_KEY_PREFIX)) {
                gameSettings.addExpansionPack(sku.replace(MyGdxGame.EXPANSION_KEY_PREFIX, ""), false);
            } else if (sku.startsWith(MyGdxGame.DLC_KEY_PREFIX)) {
                gameSettings.addDLCPack(sku, false, GameSettings.dlcSources.KEY, true);
            }
        }
        gameSettings.flagSettingsRefresh();
        return "Thank you! Your code has been accepted. You may need to exit the game and restart it to load all the new content.";
    }

    /**
     * A release build is always valid; a beta build only until it expires.
     */
    public Boolean validateVersion() {
        if (!BETA_RELEASE) {
            return true;
        }
        return System.currentTimeMillis() < BETA_EXPIRES;
    }

    /**
     * The end of a beta build's life (2022-01-01).
     */
    private static final long BETA_EXPIRES = 1640995200000L;

    /**
     * Logs the error and reports it (when ERROR_REPORTING).
     */
    public void logError(String message, StackTraceElement[] stackTrace) {
        Log.i(TAG, message, true);
        ScreenManager.getInstance().getGame().sendSentryMessage(MyGdxGame.errorMessageTypes.ERROR, message, stackTrace);
    }

    /**
     * Logs where the exception came from and its stack, and reports it.
     */
    public void logErrorStream(String where, Exception e) {
        Log.i(TAG, where + ": " + e.toString(), true);
        for (StackTraceElement element : e.getStackTrace()) {
            Log.i(TAG, "   " + element.toString());
        }
        ScreenManager.getInstance().getGame().sendSentryMessage(e);
    }

    /**
     * Appends the exception to data\error.txt (the log a player sends) and reports it.
     */
    public void exportErrorLog(Exception e) {
        ScreenManager.getInstance().getGameLoader().exportErrorLog(e);
        ScreenManager.getInstance().getGame().sendSentryMessage(e);
    }

    public String getLastErrorMessage() {
        return ScreenManager.getInstance().getGame().lastErrorMessage;
    }

    /**
     * Steam's record of this player's stats and achievements, fetched when first asked for.
     */
    private SteamUserStats getSteamUserStats() {
        if (steamUserStats == null) {
            steamUserStats = new SteamUserStats(new SteamUserStatsCallback() {
                @Override
                public void onUserStatsReceived(long gameId, SteamID steamIDUser, SteamResult result) {
                    Log.i(TAG, "Steam stats received: " + result);
                }

                @Override
                public void onUserStatsStored(long gameId, SteamResult result) {
                }

                @Override
                public void onUserStatsUnloaded(SteamID steamIDUser) {
                }

                @Override
                public void onUserAchievementStored(long gameId, boolean isGroupAchievement, String achievementName,
                                                    int curProgress, int maxProgress) {
                }

                @Override
                public void onLeaderboardFindResult(SteamLeaderboardHandle leaderboard, boolean found) {
                }

                @Override
                public void onLeaderboardScoresDownloaded(SteamLeaderboardHandle leaderboard,
                                                          SteamLeaderboardEntriesHandle entries, int numEntries) {
                }

                @Override
                public void onLeaderboardScoreUploaded(boolean success, SteamLeaderboardHandle leaderboard, int score,
                                                       boolean scoreChanged, int globalRankNew, int globalRankPrevious) {
                }

                @Override
                public void onNumberOfCurrentPlayersReceived(boolean success, int players) {
                }

                @Override
                public void onGlobalStatsReceived(long gameId, SteamResult result) {
                }
            });
            steamUserStats.requestCurrentStats();
        }
        return steamUserStats;
    }

    /**
     * Does nothing without Steam.
     */
    public void setSteamAchievement(String achievement) {
        if (!ScreenManager.getInstance().getGame().steamInitialized()) {
            return;
        }
        Log.i(TAG, "setSteamAchievement(" + achievement + ")");
        getSteamUserStats().setAchievement(achievement);
        getSteamUserStats().storeStats();
    }

    /**
     * False without Steam.
     */
    public boolean getSteamAchievement(String achievement) {
        if (!ScreenManager.getInstance().getGame().steamInitialized()) {
            return false;
        }
        return getSteamUserStats().isAchieved(achievement, false);
    }

    /**
     * Does nothing without Steam.
     */
    public void setSteamStat(String stat, int value) {
        if (!ScreenManager.getInstance().getGame().steamInitialized()) {
            return;
        }
        getSteamUserStats().setStatI(stat, value);
        getSteamUserStats().storeStats();
    }

    /**
     * -1, which callers take as no stat, without Steam.
     */
    public int getSteamStatInt(String stat) {
        if (!ScreenManager.getInstance().getGame().steamInitialized()) {
            return -1;
        }
        return getSteamUserStats().getStatI(stat, -1);
    }
}
