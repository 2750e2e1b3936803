/*
 * Main libGDX game object, covering platform and Steam flags, a per-install id, GLSL source chosen
 * per platform, in-app purchase routing, Sentry error reporting and startup. setPlatform should be
 * called before create() and the purchase methods, because most of them branch on PLATFORM_TYPE,
 * and while it is still null they all take the non-Android path. In create() this object is handed
 * to the ScreenManager singleton, and several methods here reach back through that singleton for
 * settings, the library and the game loader. Purchases go one of three ways: through the gdx-pay
 * PurchaseManager on Android, through the Steam store overlay, or as a direct unlock in beta
 * builds.
 */
package com.elnofen;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.codedisaster.steamworks.SteamFriends;
import com.codedisaster.steamworks.SteamFriendsCallback;
import com.codedisaster.steamworks.SteamID;
import com.codedisaster.steamworks.SteamResult;

import io.sentry.Sentry;
import io.sentry.event.BreadcrumbBuilder;

import java.util.UUID;
import java.util.prefs.Preferences;

/**
 * Screens are shown through ScreenManager rather than directly, and render() is left to Game, so
 * this class mainly holds shared state and the store and error-report plumbing.
 */
public class MyGdxGame extends Game implements ApplicationListener {

    private static final String TAG = "MyGdxGame";

    public static final String PREF_KEY = "DD-Consulting";

    public static final int MAX_CHARACTER_LEVEL_LOCKED_GAME = 4;
    /**
     * Semicolon-separated pack codes, split in installPurchaseManager to register one store offer
     * per code, so adding a pack here adds an offer there.
     */
    public static final String WORLD_EXPANSION_PACKS = "E;B;D;F;C;G;H";
    public static final String FULL_VERSION_KEY = "aaa123_full_version";
    /**
     * Expansion SKUs are this prefix plus a pack code, so "aaa123_expansion_" + "c" gives
     * "aaa123_expansion_c"; makeAPurchase strips the prefix again to recover the code.
     */
    public static final String EXPANSION_KEY_PREFIX = "aaa123_expansion_";
    public static final String EXPANSION_PASS = "aaa123_expansion_pass";
    public static final String DLC_KEY_PREFIX = "dlc098_";
    /* achievements and stats */
    public static String steamAchieveFirstKill = "ACH_FIRST_KILL";
    public static String steamAchieveExterminator = "ACH_EXTERMINATOR";
    public static String steamAchieveBeastmaster = "ACH_BEASTMASTER";
    public static String steamAchieve100Kills = "ACH_100_KILLS";
    public static String steamAchieve1Quest = "ACH_1_QUEST";
    public static String steamAchieve10Quests = "ACH_10_QUESTS";
    public static String steamAchieve25Quests = "ACH_25_QUESTS";
    public static String steamAchieve50GoldNuggets = "ACH_GOLDDIGGER";
    public static String steamAchieve50Loot = "ACH_SCAVENGER";
    public static String steamAchieve50Mushrooms = "ACH_FUNGI";
    public static String steamAchieve25Pray = "ACH_25_PRAY";
    public static String steamAchieve25Alms = "ACH_25_ALMS";
    public static String steamAchieve50Jobs = "ACH_50_JOBS";
    public static String steamAchieve50Gates = "ACH_50_GATES";
    public static String steamAchieveTest = "ACH_TEST";
    public static String steamAchieveSnakeEyes = "ACH_SNAKEEYES";
    public static String steamAchieveHitLevel5 = "ACH_HIT_LEVEL_5";
    public static String steamAchieveHitLevel10 = "ACH_HIT_LEVEL_10";
    public static String steamAchieveHitLevel20 = "ACH_HIT_LEVEL_20";
    public static String steamAchieveShocker = "ACH_SHOCKER";
    public static String steamAchievePyromaniac = "ACH_PYROMANIAC";
    public static String steamAchieveBonepicker = "ACH_BONEPICKER";
    public static String steamAchieveDeepFreeze = "ACH_DEEP_FREEZE";
    public static String steamAchieveFlyswatter = "ACH_FLYSWATTER";
    public static String steamAchieveClassy = "ACH_CLASSY";
    public static String steamAchieveHolyWarrior = "ACH_HOLY_WARRIOR";
    // stats
    public static String steamStatNumBeastsKilled = "STATS_NUM_BEASTS_KILLED";
    public static String steamStatNumRatsKilled = "STAT_NUM_RATS_KILLED";
    public static String steamStatNumFlyingKilled = "STATS_NUM_FLYING_KILLED";
    public static String steamStatNumSkeletonsKilled = "STATS_NUM_SKELETONS_KILLED";
    public static String steamStatNumGoldNuggets = "STATS_NUM_GOLDNUGGET";
    public static String steamStatNumLoot = "STATS_NUM_LOOT_ITEMS";
    public static String steamStatNumMushrooms = "STATS_NUM_MUSHROOMS_SOLD";
    public static String steamStatNumQuests = "STATS_NUM_QUESTS";
    public static String steamStatNumShockCast = "STATS_NUM_SHOCK_CAST";
    public static String steamStatNumFireCast = "STAT_NUM_FIRE_CAST";
    public static String steamStatNumIceCast = "STAT_NUM_ICE_CAST";
    public static String steamStatNumPray = "STATS_NUM_PRAY";
    public static String steamStatNumAlms = "STATS_NUM_ALMS";
    public static String steamStatNumJobs = "STATS_NUM_JOBS";
    public static String steamStatNumGates = "STATS_NUM_GATES";
    public static String steamStatNumGamblingWon = "STATS_NUM_GAMBLING_WON";
    public static String steamStatHighestLevelFighter = "STAT_HIGHEST_LEVEL_FIGHTER";
    public static String steamStatHighestLevelMage = "STAT_HIGHEST_LEVEL_MAGE";
    public static String steamStatHighestLevelCleric = "STAT_HIGHEST_LEVEL_CLERIC";
    public static String steamStatHighestLevelRogue = "STAT_HIGHEST_LEVEL_ROGUE";
    public static String steamStatHighestLevelDruid = "STAT_HIGHEST_LEVEL_DRUID";
    public static String steamStatHighestLevelAlchemist = "STAT_HIGHEST_LEVEL_ALCHEMIST";
    public static String steamStatHighestLevelRanger = "STAT_HIGHEST_LEVEL_RANGER";
    public static String steamStatHighestLevelPaladin = "STAT_HIGHEST_LEVEL_PALADIN";
    public static String steamStatNumMonstersKilled = "STAT_NUM_MONSTERS_KILLED";
    public static String steamStatNumUndeadKilledPaladin = "STAT_NUM_UNDEAD_KILLED_PALADIN";
    public static String steamStatHighestLevel = "STAT_HIGHEST_LEVEL";
    public static String steamStatNumTimesPlayed = "STAT_NUM_TIMES_PLAYED";
    /**
     * Steam app id of the base game, opened by makeAPurchase when the SKU is not numeric.
     */
    public final static int STEAM_APP_ID = 1525900;
    /**
     * The pack ids below are looked up by single-letter code in getExpansionPackSteamID.
     */
    public final static int STEAM_EXPANSION_PACK_B = 1528381;
    public final static int STEAM_EXPANSION_PACK_C = 1932080;
    public final static int STEAM_EXPANSION_PACK_D = 1528382;
    public final static int STEAM_EXPANSION_PACK_E = 1528380;
    public final static int STEAM_EXPANSION_PACK_F = 1646320;
    public final static int STEAM_EXPANSION_PACK_G = 2411820;
    public final static int STEAM_EXPANSION_PACK_H = 3598900;
    SpriteBatch batch;
    SpriterRenderer mySpriterRenderer;
    /**
     * Null until setPlatform runs, and every == ANDROID or == DESKTOP test here is false for null.
     */
    private platformTypes PLATFORM_TYPE;
    private PurchaseManager purchaseManager;
    /**
     * An empty string means "not known yet"; getUniqueId fills it on desktop, and only setUniqueId
     * fills it elsewhere.
     */
    private String uniqueId = "";
    GameControl myGameControl = new GameControl();
    private Boolean USING_STEAM = false;
    private Boolean STEAM_INITIALIZED = false;
    CharacterList characters = new CharacterList();
    AssetManager assetManager = new AssetManager();
    AssetManager localAssetManager = new AssetManager(new LocalFileHandleResolver());
    Library library = new Library();
    GameLoader myGameLoader = new GameLoader();
    /**
     * Set by exitGame when an exit has to be deferred; it is exposed through getExitGameFlag.
     */
    private Boolean exitGameFlag = false;
    public Boolean alreadyCheckedProperGameClose = false;
    public String lastErrorMessage = "";
    public Boolean finishedTask = false;
    public Boolean taskSuccessful = false;
    public String taskMessage = "";
    /**
     * Records the SKU of the last purchase or information request, and is cleared before a
     * restore.
     */
    private String lastSKUUsed = "";

    /**
     * The match is exact and case-sensitive, so "C" gives STEAM_EXPANSION_PACK_C while "c", "" or
     * any other code gives 0.
     */
    public int getExpansionPackSteamID(String in_packCode)
    {
        if (in_packCode.equals("E")) return STEAM_EXPANSION_PACK_E;
        if (in_packCode.equals("B")) return STEAM_EXPANSION_PACK_B;
        if (in_packCode.equals("D")) return STEAM_EXPANSION_PACK_D;
        if (in_packCode.equals("F")) return STEAM_EXPANSION_PACK_F;
        if (in_packCode.equals("C")) return STEAM_EXPANSION_PACK_C;
        if (in_packCode.equals("G")) return STEAM_EXPANSION_PACK_G;
        if (in_packCode.equals("H")) return STEAM_EXPANSION_PACK_H;
        return 0;
    }

    public void setPlatform(platformTypes in_platformType) {
        PLATFORM_TYPE = in_platformType;
    }

    public platformTypes getPlatformType() {
        return PLATFORM_TYPE;
    }

    public Boolean getExitGameFlag() {
        return exitGameFlag;
    }

    public void setExitGameFlag(Boolean in_flag) {
        exitGameFlag = in_flag;
    }

    public void setUniqueId(String in_uniqueId) {
        uniqueId = in_uniqueId;
    }

    public void setUsingSteam(Boolean in_flag) {
        USING_STEAM = in_flag;
    }

    public Boolean isUsingSteam() {
        return USING_STEAM;
    }

    public void setSteamInitialized(Boolean in_flag) {
        STEAM_INITIALIZED = in_flag;
    }

    /**
     * Reports true only if both setUsingSteam(true) and setSteamInitialized(true) were called, so
     * a stale initialized flag is ignored once Steam use is off.
     */
    public Boolean steamInitialized() {
        if (USING_STEAM == false) {
            return false;
        }
        return STEAM_INITIALIZED;
    }

    /**
     * Once uniqueId is non-empty, the cached value comes back without touching preferences.
     */
    public String getUniqueId() {
        if (uniqueId.equals("") == false) {
            return uniqueId;
        }

        // Only desktop persists the id, in the java.util.prefs user root under PREF_KEY; on other
        // platforms an empty id stays empty until setUniqueId.
        if (getPlatformType() == platformTypes.DESKTOP) {
            Preferences prefs = Preferences.userRoot();
            try {
                uniqueId = prefs.get(PREF_KEY, "");
                Log.i(TAG, "read in uniqueId as " + uniqueId);
            } catch (Exception e) {
                Log.i(TAG, "error reading uniqueID: " + e.toString());
            }

            // A missing or unreadable key leaves uniqueId empty, so a fresh random UUID is made
            // and written back, and later launches read the same value.
            if (uniqueId.equals("")) {
                uniqueId = UUID.randomUUID().toString();
                try {
                    Log.i(TAG, "writing uniqueId to prefs");
                    prefs.put(PREF_KEY, uniqueId);
                } catch (Exception e) {
                    Log.i(TAG, "error writing uniqueID: " + e.toString());
                    // The UUID is already stored in the field at this point, so this call returns
                    // "" but later calls return the cached UUID.
                    return "";
                }
            }
        }

        return uniqueId;
    }

    /* for ShaderProgram fragment shader method, use slightly altered code according to platform */
    public String getFragmentShader() {
        // Android gets GLSL ES 3.00 and every other platform gets GLSL 3.30 core. Apart from the
        // version line the two sources are identical, both using in/out and texture() rather than
        // varying and texture2D.
        if (PLATFORM_TYPE == platformTypes.ANDROID) {
            return "#version 300 es\n"
                    + "#ifdef GL_ES\n"
                    + "#define LOWP lowp\n"
                    + "precision mediump float;\n"
                    + "#else\n"
                    + "#define LOWP \n"
                    + "#endif\n"
                    + "in LOWP vec4 v_color;\n"
                    + "in vec2 v_texCoords;\n"
                    + "out vec4 fragColor;\n"
                    + "uniform sampler2D u_texture;\n"
                    + "void main()\n"
                    + "{\n"
                    + "  fragColor = v_color * texture(u_texture, v_texCoords);\n"
                    + "}";
        } else
        {
            return "#version 330 core\n"
                    + "#ifdef GL_ES\n"
                    + "#define LOWP lowp\n"
                    + "precision mediump float;\n"
                    + "#else\n"
                    + "#define LOWP \n"
                    + "#endif\n"
                    + "in LOWP vec4 v_color;\n"
                    + "in vec2 v_texCoords;\n"
                    + "out vec4 fragColor;\n"
                    + "uniform sampler2D u_texture;\n"
                    + "void main()\n"
                    + "{\n"
                    + "  fragColor = v_color * texture(u_texture, v_texCoords);\n"
                    + "}";
        }
    }

    /* for ShaderProgram vertex shader method, use slightly altered code according to platform */
    public String getVertexShader() {
        // Both vertex sources scale the incoming alpha by 255/254 before passing it on, so 0.5
        // becomes about 0.502 and 254/255 becomes exactly 1.0.
        if (PLATFORM_TYPE == platformTypes.ANDROID) {
            return "#version 300 es\n"
                    + "in vec4 a_position;\n"
                    + "in vec4 a_color;\n"
                    + "in vec2 a_texCoord0;\n"
                    + "uniform mat4 u_projTrans;\n"
                    + "out vec4 v_color;\n"
                    + "out vec2 v_texCoords;\n"
                    + "\n"
                    + "void main()\n"
                    + "{\n"
                    + "   v_color = a_color;\n"
                    + "   v_color.a = v_color.a * (255.0/254.0);\n"
                    + "   v_texCoords = a_texCoord0;\n"
                    + "   gl_Position =  u_projTrans * a_position;\n"
                    + "}\n";
        } else {
            return "#version 330 core\n"
                    + "in vec4 a_position;\n"
                    + "in vec4 a_color;\n"
                    + "in vec2 a_texCoord0;\n"
                    + "uniform mat4 u_projTrans;\n"
                    + "out vec4 v_color;\n"
                    + "out vec2 v_texCoords;\n"
                    + "\n"
                    + "void main()\n"
                    + "{\n"
                    + "   v_color = a_color;\n"
                    + "   v_color.a = v_color.a * (255.0/254.0);\n"
                    + "   v_texCoords = a_texCoord0;\n"
                    + "   gl_Position =  u_projTrans * a_position;\n"
                    + "}\n";
        }

    }

    /**
     * Returns true once the overlay request has been made without an exception; any exception is
     * logged and turned into false.
     */
    public Boolean openSteamStore(int in_gameID) {
        Log.i(TAG, "openSteamStore(" + in_gameID + ")");
        // open steam store to game
        try {
            // A SteamFriends instance is built with a callback whose handlers all do nothing, only
            // so that activateGameOverlayToStore can be called on it.
            new SteamFriends(new SteamFriendsCallback() {
                @Override
                public void onPersonaStateChange(SteamID steamID, SteamFriends.PersonaChange personaChange) {

                }

                @Override
                public void onGameOverlayActivated(boolean b) {

                }

                @Override
                public void onGameLobbyJoinRequested(SteamID steamID, SteamID steamID1) {

                }

                @Override
                public void onAvatarImageLoaded(SteamID steamID, int i, int i1, int i2) {

                }

                @Override
                public void onFriendRichPresenceUpdate(SteamID steamID, int i) {

                }

                @Override
                public void onGameRichPresenceJoinRequested(SteamID steamID, String s) {

                }

                @Override
                public void onGameServerChangeRequested(String s, String s1) {

                }

                @Override
                public void onSetPersonaNameResponse(boolean b, boolean b1, SteamResult steamResult) {

                }
            }).activateGameOverlayToStore(in_gameID, SteamFriends.OverlayToStoreFlag.None);
        } catch (Exception e) {
            Log.i(TAG, "openSteamStore(" + in_gameID + "): ERROR: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Returns whether the app actually exited; when it returns false, only exitGameFlag has been
     * set.
     */
    public Boolean exitGame() {
        Log.i(TAG, "exiting game from " + getScreen().toString());

        Boolean canExit = true;

        // Screens are recognised by looking for a class name in getScreen().toString(), so
        // renaming CombatActivity or TownActivity would stop exits from being deferred.
        if (Library.AUTOSAVE == true && (getScreen().toString().contains("CombatActivity") || getScreen().toString().contains("TownActivity"))) {
            // defer exit: only flag it while on the combat or town screen with autosave on
            exitGameFlag = true;
            canExit = false;
        }

        Log.i(TAG, "canExit is " + canExit);
        if (canExit) {
            // delete flag file
            ScreenManager.getInstance().getGameLoader().deleteFlagFile();
            Gdx.app.exit();
        }

        return canExit;
    }

    public String getLastSKUUsed() {
        return lastSKUUsed;
    }

    /**
     * Only the Android non-beta path completes asynchronously through the PurchaseManager; the
     * Steam path just opens a store page and grants nothing here, and the beta path unlocks at
     * once.
     */
    public void makeAPurchase(String in_sku) {
        Log.i(TAG, "makeAPurchase(" + in_sku + ")");
        // Both the SKU recorded here and the purchase call need setPurchaseManager to have run on
        // Android first.
        if (PLATFORM_TYPE == platformTypes.ANDROID && Library.BETA_RELEASE == false) {
            lastSKUUsed = in_sku;
            purchaseManager.purchase(in_sku);
        } else
        {
            // On Steam nothing happens unless steamInitialized() is true; a numeric SKU such as
            // "1932080" is taken as a Steam app id, and any other SKU falls back to the base game.
            if (ScreenManager.getInstance().getGame().isUsingSteam()) {
                if (steamInitialized()) {
                    if (library.isNumeric(in_sku)) {
                        openSteamStore(Integer.valueOf(in_sku));
                    } else {
                        openSteamStore(STEAM_APP_ID);
                    }
                }
            } else if (ScreenManager.getInstance().getLibrary().BETA_RELEASE == true) {
                Log.i(TAG, "transaction is purchased");
                // Beta builds grant the item straight away with no store involved, flagging a
                // settings refresh in each branch so the screens pick up the change.
                if (in_sku.equals(FULL_VERSION_KEY)) {
                    Log.i(TAG, "transaction is FULL_VERSION_KEY: unlocking game");
                    ScreenManager.getInstance().getGameSettings().setIsRegistered(true);

                    ScreenManager.getInstance().getGameSettings().flagSettingsRefresh();
                } else if (in_sku.startsWith(EXPANSION_KEY_PREFIX)) {
                    // add expansion
                    String packCode = in_sku.replace(EXPANSION_KEY_PREFIX, "");
                    // packCode is the rest of the SKU once the prefix is removed, so
                    // "aaa123_expansion_c" unlocks "c" with its case kept as given.
                    Log.i(TAG, "transaction is " + in_sku + ": unlocking expansion pack " + packCode);
                    ScreenManager.getInstance().getGameSettings().addExpansionPack(packCode,false);

                    ScreenManager.getInstance().getGameSettings().flagSettingsRefresh();
                } else {
                    Log.i(TAG, "the sku " + in_sku + " is not recognized");
                    ScreenManager.getInstance().getGameSettings().flagSettingsRefresh();
                }
            } else {
                // Outside Android, Steam and beta builds nothing is bought, and only a settings
                // refresh is flagged.
                Log.i(TAG, "transaction is NOT purchased");
                ScreenManager.getInstance().getGameSettings().flagSettingsRefresh();
            }

        }
    }

    /**
     * Always false off Android, so the purchaseManager field is never read there.
     */
    public Boolean purchaseManagerInstalled() {
        if (PLATFORM_TYPE != platformTypes.ANDROID) {
            return false;
        }
        return purchaseManager.installed();
    }

    /**
     * Returns null off Android; on Android it also records the SKU as the last one used.
     */
    public Information getPurchaseInformation(String in_SKU) {
        if (PLATFORM_TYPE != platformTypes.ANDROID) {
            return null;
        }
        lastSKUUsed = in_SKU;
        return purchaseManager.getInformation(in_SKU);
    }

    /**
     * The SKU is cleared before the restore, so anything reporting a restore cannot be confused
     * with the last single purchase.
     */
    public void restorePurchases() {
        if (PLATFORM_TYPE != platformTypes.ANDROID) {
            return;
        }
        Log.i(TAG, "restorePurchases()");
        lastSKUUsed = "";
        purchaseManager.purchaseRestore();
    }

    public GameControl getGameControl() {
        return myGameControl;
    }

    /**
     * Ignored unless the platform is already ANDROID, so setPlatform has to be called before this.
     */
    public void setPurchaseManager(PurchaseManager in_manager) {
        if (PLATFORM_TYPE != platformTypes.ANDROID) {
            return;
        }
        purchaseManager = in_manager;
    }

    /**
     * setPurchaseManager must come first. Without it the install call throws inside the try, and
     * that exception is only logged.
     */
    public void installPurchaseManager() {
        if (PLATFORM_TYPE != platformTypes.ANDROID) {
            return;
        }

        // install purchase manager
        Log.i(TAG, "installPurchaseManager()");
        try {
            Log.i(TAG, "creating PurchaseManagerConfig");
            PurchaseManagerConfig managerConfig = new PurchaseManagerConfig();
            Log.i(TAG, "adding full version key");
            // One entitlement offer is registered for the full version, plus one for each pack
            // code, which makes eight offers for the seven codes.
            managerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(FULL_VERSION_KEY));
            String[] selected_expansion_packs = WORLD_EXPANSION_PACKS.split(";");
            for (String packCode : selected_expansion_packs) {
                Log.i(TAG, "adding expansion pack " + packCode + " key");
                // Offer ids are lowercased, so pack "E" becomes "aaa123_expansion_e".
                managerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(EXPANSION_KEY_PREFIX + packCode.toLowerCase()));
            }
            Log.i(TAG, "adding store name param");
            // Selects the Google store for gdx-pay on Android, passing an empty value.
            managerConfig.addStoreParam(PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE, "");
            Log.i(TAG, "installing purchase manager observer");
            // MyPurchaseObserver receives the store's purchase and restore results from here on.
            purchaseManager.install(new MyPurchaseObserver(), managerConfig, true);
            Log.i(TAG, "done");
        } catch (Exception e) {
            // A failed install is only logged, so later purchase calls still go to the same
            // purchaseManager.
            Log.i(TAG, "installPurchaseManager() error: " + e.toString());
            Log.i(TAG, "" + e.getStackTrace());
        }
    }
    // methods for sentry error logging

    public void recordBreadcrumb(String in_message) {
        // Breadcrumbs are recorded only when error reporting is on and a Sentry context exists,
        // which create() sets up by calling Sentry.init.
        if (Library.ERROR_REPORTING == false) {
            return;
        }

        if (Sentry.getContext() != null) {
            // record breadcrumb
            Sentry.getContext().recordBreadcrumb(
                    new BreadcrumbBuilder().setMessage(in_message).build());

            // trim to keep a manageable number
            if ((Sentry.getContext().getBreadcrumbs().size() > 250 && ScreenManager.getInstance().getLibrary().COMBAT_LOGGING == false) || Sentry.getContext().getBreadcrumbs().size() > 500) {
                // Only one breadcrumb is dropped per call, so the list stays near 250 entries, or
                // near 500 with COMBAT_LOGGING on. For example, the 252nd breadcrumb recorded with
                // combat logging off removes the oldest one, leaving 251.
                Sentry.getContext().getBreadcrumbs().remove(0);
            }
        }
    }

    /**
     * in_stackTrace is only written to the local log. For ERROR, the Exception sent to Sentry
     * carries the stack of this call instead.
     */
    public void sendSentryMessage(errorMessageTypes in_errorMessageType, String in_message, StackTraceElement in_stackTrace[]) {
        if (Library.ERROR_REPORTING == false) {
            return;
        }

        Log.i(TAG, "doSentryMessage(" + in_errorMessageType.toString() + "): " + in_message);

        // A null trace is allowed here, and the message is still sent.
        if (in_stackTrace != null) {
            for (StackTraceElement element : in_stackTrace) {
                Log.i(TAG, element.toString(), true);
            }
        }

        // The same four tags are attached by the Throwable overload below, so a change to one set
        // should be made to both.
        Sentry.getContext().addTag("version", ScreenManager.getInstance().getGameControl().getFullBuildVersion());
        Sentry.getContext().addTag("platform", ScreenManager.getInstance().getGame().getPlatformType().toString());
        // The cached uniqueId field is used rather than getUniqueId(), so the id is only present
        // if it was resolved earlier, as create() does.
        Sentry.getContext().addTag("install_id",uniqueId);
        Sentry.getContext().addTag("demo",ScreenManager.getInstance().getLibrary().DEMO_MODE.toString());

        // INFO is captured as a plain message, and any other type is wrapped in a new Exception so
        // Sentry records it as an error event.
        if (in_errorMessageType == errorMessageTypes.INFO) {
            Sentry.capture(in_message);
        } else
        {
            Sentry.capture(new Exception(in_message));
        }
    }

    /**
     * Unlike the overload above, this one requires a non-null throwable, because it reads the
     * stack trace and sends the throwable itself.
     */
    public void sendSentryMessage(Throwable in_throwable) {
        if (Library.ERROR_REPORTING == false) {
            return;
        }

        Log.i(TAG, "doSentryMessage(ERROR): " + in_throwable.toString());

        // Every frame is logged locally before capture, so the trace is also available in the
        // local log.
        StackTraceElement[] stackTrace = in_throwable.getStackTrace();
        for (StackTraceElement element : stackTrace) {
            Log.i(TAG, element.toString(), true);
        }

        Sentry.getContext().addTag("version", ScreenManager.getInstance().getGameControl().getFullBuildVersion());
        Sentry.getContext().addTag("platform", ScreenManager.getInstance().getGame().getPlatformType().toString());
        Sentry.getContext().addTag("install_id",uniqueId);
        Sentry.getContext().addTag("demo",ScreenManager.getInstance().getLibrary().DEMO_MODE.toString());
        Sentry.capture(in_throwable);
    }

    /**
     * Startup order matters: the Library gets its asset managers first, the install id is resolved
     * before any Sentry tag can use it, and ScreenManager is given this game before any screen is
     * shown. The atlases are then loaded synchronously while the splash screen is current.
     */
    @Override
    public void create() {
        Log.i(TAG, "create()");

        // The local manager resolves paths against local storage instead of the internal assets,
        // so the library can load files from either place.
        library.setAssetManager(assetManager);
        library.setLocalAssetManager(localAssetManager);

        // Calling getUniqueId here fills the cached field that the Sentry tags read later.
        Log.i(TAG, "uniqueId=" + getUniqueId());

        // initialize screen manager singleton and share game object with it
        ScreenManager.getInstance().initialize(this);

        // show splash screen
        Log.i(TAG, "showing splash screen");
        ScreenManager.getInstance().showScreen(ScreenEnum.SPLASH);

        // load fx atlases
        Log.i(TAG, "loading atlases");
        // The atlases are stored on the shared Library object for other screens to use. They are
        // built on the render thread because TextureAtlas creates GL textures.
        library.fxThumbnailAtlas = new TextureAtlas(Gdx.files.internal("data/effects/thumbnails.atlas"));
        library.fxAtlas = new TextureAtlas(Gdx.files.internal("data/effects/fx.atlas"));

        // load ui atlas
        library.uiAtlas = new TextureAtlas(Gdx.files.internal("data/buttons/ui.atlas"));

        // load inventory atlas
        library.inventoryAtlas = new TextureAtlas(Gdx.files.internal("data/items/inventory.atlas"));

        // init sentry logging and catch errors
        if (Library.ERROR_REPORTING) {
            Sentry.init("https://SENTRY_PUBLIC_KEY@SENTRY_ORG.ingest.sentry.io/SENTRY_PROJECT_ID");


            // The handler is installed only when error reporting is on. It reports any uncaught
            // throwable except one whose text contains "OutOfMemoryError", then always ends the
            // process with status 0.
            Thread.UncaughtExceptionHandler myExHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread th, Throwable ex) {
                    Log.i("MyGdxGame()", "uncaughtExceptionHandler(): " + ex.toString());

                    // if out of mem...don't log
                    if (ex.toString().contains("OutOfMemoryError") == false)
                    {
                        // send message to sentry
                        sendSentryMessage(ex);
                    }

                    // forcefully quit app
                    System.exit(0);
                }
            };

            // As the JVM-wide default, this handler covers every thread that has no handler of its
            // own, not just the render thread.
            Thread.setDefaultUncaughtExceptionHandler(myExHandler);

        }
    }

    /**
     * Game.render draws whichever screen is current, which ScreenManager sets.
     */
    @Override
    public void render() {
        super.render();
    }

    /**
     * batch is not assigned in this class, so this call does something only if other code set it.
     */
    @Override
    public void dispose() {
        if (batch != null) batch.dispose();
    }

    /**
     * Chosen by the launcher through setPlatform; ANDROID selects the store, shader and purchase
     * paths, and DESKTOP selects prefs-backed install ids.
     */
    public enum platformTypes {
        ANDROID,
        DESKTOP
    }

    /**
     * Selects how sendSentryMessage captures an event: INFO as a plain message, ERROR as an
     * exception.
     */
    public enum errorMessageTypes {
        ERROR,
        INFO
    }
}
