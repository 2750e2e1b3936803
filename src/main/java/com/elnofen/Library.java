package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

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

        mapParamCrystalNotAllowed = false;
        mapParamNoTimeLimit = false;
        mapParamOverrideDayTime = -1;
        mapParamOverrideTimeLimit = -1;
        mapParamMapSize = "";
        mapParamExitDisabled = false;
        mapParamExitIsGate = false;
        mapParamGateFlipX = false;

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
     * Whether the class is at home with the weapon type (the weapons of its class skills).
     */
    public Boolean weaponAffinity(Weapon.weaponTypes weaponType, CharacterStats.classTypes classType) {
        switch (classType) {
            case FIGHTER:
                return weaponType == Weapon.weaponTypes.ONE_HANDED_SWORD || weaponType == Weapon.weaponTypes.TWO_HANDED_SWORD
                        || weaponType == Weapon.weaponTypes.ONE_HANDED_AXE || weaponType == Weapon.weaponTypes.TWO_HANDED_AXE
                        || weaponType == Weapon.weaponTypes.ONE_HANDED_HAMMER || weaponType == Weapon.weaponTypes.TWO_HANDED_HAMMER
                        || weaponType == Weapon.weaponTypes.SPEAR;
            case PALADIN:
                return weaponType == Weapon.weaponTypes.ONE_HANDED_SWORD || weaponType == Weapon.weaponTypes.MACE
                        || weaponType == Weapon.weaponTypes.POLEARM || weaponType == Weapon.weaponTypes.SPEAR;
            case CLERIC:
                return weaponType == Weapon.weaponTypes.ONE_HANDED_HAMMER || weaponType == Weapon.weaponTypes.TWO_HANDED_HAMMER
                        || weaponType == Weapon.weaponTypes.MACE || weaponType == Weapon.weaponTypes.CLUB
                        || weaponType == Weapon.weaponTypes.CROSSBOW;
            case ROGUE:
                return weaponType == Weapon.weaponTypes.ONE_HANDED_AXE || weaponType == Weapon.weaponTypes.CLUB
                        || weaponType == Weapon.weaponTypes.DAGGER || weaponType == Weapon.weaponTypes.BOW
                        || weaponType == Weapon.weaponTypes.CROSSBOW;
            case DRUID:
                return weaponType == Weapon.weaponTypes.ONE_HANDED_HAMMER || weaponType == Weapon.weaponTypes.CLUB
                        || weaponType == Weapon.weaponTypes.DAGGER || weaponType == Weapon.weaponTypes.STAFF;
            case ALCHEMIST:
                return weaponType == Weapon.weaponTypes.ONE_HANDED_HAMMER || weaponType == Weapon.weaponTypes.MACE
                        || weaponType == Weapon.weaponTypes.CLUB || weaponType == Weapon.weaponTypes.SLINGSHOT;
            case MAGE:
                return weaponType == Weapon.weaponTypes.DAGGER || weaponType == Weapon.weaponTypes.STAFF
                        || weaponType == Weapon.weaponTypes.WAND;
            case RANGER:
                return weaponType == Weapon.weaponTypes.ONE_HANDED_AXE || weaponType == Weapon.weaponTypes.TWO_HANDED_AXE
                        || weaponType == Weapon.weaponTypes.SPEAR || weaponType == Weapon.weaponTypes.BOW;
            default:
                return false;
        }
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
    private <T> T loadNow(AssetManager manager, String path, Class<T> type) {
        if (!manager.contains(path, type)) {
            manager.load(path, type);
        }
        return manager.finishLoadingAsset(path);
    }


    // =============================================================================================
    // Text drawing and text helpers (#5)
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
    // Sounds and music (#5)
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
