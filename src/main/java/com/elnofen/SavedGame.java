/*
 * Holds the summary of one saved game (folder, save timestamp, main character details, up to three
 * companion ids, per-save game settings, and the game version and build) and moves it to and from
 * a Kryo stream through the GameLoader helpers. A new save stamps the current time and the running
 * game's version and build, and updateCharacters fills the party fields from the live character
 * renderers. Settings are read and changed by enum key through getSetting and the typed setSetting
 * overloads. read must consume fields in exactly the order write emits them, with later fields
 * gated on the build of the data being loaded. DateComparator orders saves newest first.
 */
package com.elnofen;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class SavedGame implements KryoSerializable {
    private static final String TAG = "SavedGame";

    public String folder = "";
    public String saveDate = "";
    public String worldDesignator = "";
    public String mainCharacterId = "";
    public String mainCharacterName = "";
    public String mainCharacterClass = "";
    public int mainCharacterLevel = 0;
    public String npcCharacterId0 = "";
    public String npcCharacterId1 = "";
    public String npcCharacterId2 = "";
    /**
     * Per-save copies of the game settings; these defaults stay in effect unless setSetting,
     * copyGame or read replaces them.
     */
    private int difficulty = 0;
    private Boolean nonCombatStaminaDrain = true;
    private Boolean oldSchool = false;
    private Boolean finalHitToKill = true;
    private Boolean alreadySelectedDifficulty = false;
    private float xpScale = 1f;
    /**
     * Boxed, so it is null on an instance made by the no-arg constructor until copyGame or read
     * assigns it.
     */
    public Float gameVersion;
    public int gameBuild;

    /**
     * Parses both saveDate strings with the same pattern the constructor and updateSaveDate format
     * with, so the stored text must keep that shape. If either parse throws, both dates become the
     * current time, so that pair compares as equal or nearly so instead of failing the sort.
     */
    public static Comparator<SavedGame> DateComparator = new Comparator<SavedGame>() {
        public int compare(SavedGame g1, SavedGame g2) {
            Date d1;
            Date d2;
            try {
                d1 = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").parse(g1.saveDate);
                d2 = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").parse(g2.saveDate);
            } catch (Exception e) {
                d1 = new Date();
                d2 = new Date();
            }

            //descending order
            return d2.compareTo(d1);
        }

    };

    /**
     * Leaves every field at its declared default; Kryo needs a no-arg constructor to create the
     * instance before calling read.
     */
    public SavedGame() {
    }

    /**
     * Stamps the current time and takes version and build from the running game control, so the
     * ScreenManager singleton must already be set up.
     */
    public SavedGame(String folder)
    {
        this.folder = folder;
        saveDate = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(new Date());
        gameVersion = ScreenManager.getInstance().getGameControl().gameVersion;
        gameBuild = ScreenManager.getInstance().getGameControl().gameBuild;
    }

    public void updateCharacters(String mainCharacterName, String mainCharacterId, String mainCharacterClass, int mainCharacterLevel, String npcCharacterId0, String npcCharacterId1, String npcCharacterId2)
    {
        this.mainCharacterName = mainCharacterName;
        this.mainCharacterId = mainCharacterId;
        this.mainCharacterClass = mainCharacterClass;
        this.mainCharacterLevel = mainCharacterLevel;
        this.npcCharacterId0 = npcCharacterId0;
        this.npcCharacterId1 = npcCharacterId1;
        this.npcCharacterId2 = npcCharacterId2;
    }

    /**
     * Only the ids are cleared first, so slots not refilled on this pass hold empty strings rather
     * than stale ids; name, class and level are overwritten only if a main player is present.
     */
    public void updateCharacters(ArrayList<CharacterRenderer> characterRenderers)
    {
        mainCharacterId = "";
        npcCharacterId0 = "";
        npcCharacterId1 = "";
        npcCharacterId2 = "";

        // Keeps player-controlled characters that are not summons, in list order. Example: [npcA,
        // main, summon, npcB] yields npc0 = A, npc1 = B and npc2 = "".
        ArrayList<CharacterRenderer> playerControlledNpcs = new ArrayList<CharacterRenderer>();

        for (int i = 0; i < characterRenderers.size(); i++) {
            CharacterRenderer characterRenderer = characterRenderers.get(i);
            if (characterRenderer.isMainPlayer() == true) {
                mainCharacterName = characterRenderer.stats.getCharacterName();
                mainCharacterId = characterRenderer.getId().toString();
                mainCharacterClass = characterRenderer.stats.classType.toString();
                mainCharacterLevel = characterRenderer.stats.level;
            } else if (characterRenderer.isPlayerControlled() == true && characterRenderer.stats.isSummons() == false) {
                playerControlledNpcs.add(characterRenderer);
            }
        }
        // The size checks guard the get calls; a fourth or later companion is not recorded.
        if (playerControlledNpcs.size() > 0 && playerControlledNpcs.get(0) != null) {npcCharacterId0 = playerControlledNpcs.get(0).getId().toString();}
        if (playerControlledNpcs.size() > 1 && playerControlledNpcs.get(1) != null) {npcCharacterId1 = playerControlledNpcs.get(1).getId().toString();}
        if (playerControlledNpcs.size() > 2 && playerControlledNpcs.get(2) != null) {npcCharacterId2 = playerControlledNpcs.get(2).getId().toString();}
    }

    /**
     * Copies every serialized field, settings included, so the copy writes the same bytes as the
     * source.
     */
    public void copyGame(SavedGame copyThis)
    {
        this.folder = copyThis.folder;
        this.saveDate = copyThis.saveDate;
        this.gameVersion = copyThis.gameVersion;
        this.gameBuild = copyThis.gameBuild;
        this.mainCharacterName = copyThis.mainCharacterName;
        this.mainCharacterId = copyThis.mainCharacterId;
        this.mainCharacterClass = copyThis.mainCharacterClass;
        this.mainCharacterLevel = copyThis.mainCharacterLevel;
        Log.i(TAG, "copying level " + copyThis.mainCharacterLevel);
        this.npcCharacterId0 = copyThis.npcCharacterId0;
        this.npcCharacterId1 = copyThis.npcCharacterId1;
        this.npcCharacterId2 = copyThis.npcCharacterId2;
        this.worldDesignator = copyThis.worldDesignator;
        this.difficulty = copyThis.difficulty;
        this.alreadySelectedDifficulty = copyThis.alreadySelectedDifficulty;
        this.nonCombatStaminaDrain = copyThis.nonCombatStaminaDrain;
        this.oldSchool = copyThis.oldSchool;
        this.finalHitToKill = copyThis.finalHitToKill;
        this.xpScale = copyThis.xpScale;
    }

    /**
     * Returns a boxed value whose type depends on the key (Integer for DIFFICULTY, Float for
     * XP_SCALE, Boolean for the rest), so callers must cast to match; unhandled keys give null.
     */
    public Object getSetting(GameSettings.settingNames whichSetting) {
        switch (whichSetting) {
            case DIFFICULTY:
                return difficulty;
            case ALREADY_SELECTED_DIFFICULTY:
                return alreadySelectedDifficulty;
            case NONCOMBAT_STAMINA_DRAIN:
                return nonCombatStaminaDrain;
            case OLDSCHOOL_MODE:
                return oldSchool;
            case FINAL_HIT_TO_KILL:
                return finalHitToKill;
            case XP_SCALE:
                return xpScale;
            default:
                break;
        }
        return null;
    }

    /**
     * Java picks the overload from the argument's static type; this one handles only the Boolean
     * settings and silently ignores DIFFICULTY and XP_SCALE.
     */
    public void setSetting(GameSettings.settingNames whichSetting, Boolean newSetting)
    {
        switch(whichSetting) {
            case ALREADY_SELECTED_DIFFICULTY:
                alreadySelectedDifficulty = newSetting;
                break;
            case NONCOMBAT_STAMINA_DRAIN:
                nonCombatStaminaDrain = newSetting;
                break;
            case OLDSCHOOL_MODE:
                oldSchool = newSetting;
                break;
            case FINAL_HIT_TO_KILL:
                finalHitToKill = newSetting;
                break;
            default:
                break;
        }
    }

    /**
     * The missing break only falls into the empty default branch, so it changes nothing.
     */
    public void setSetting(GameSettings.settingNames whichSetting, int newSetting)
    {
        switch(whichSetting) {
            case DIFFICULTY:
                Log.i(TAG, "saved game setSetting(DIFFICULTY): original=" + difficulty);
                difficulty = newSetting;
                Log.i(TAG, "saved game setSetting(DIFFICULTY): new=" + difficulty);
            default:
                break;
        }
    }

    public void setSetting(GameSettings.settingNames whichSetting, float newSetting)
    {
        switch(whichSetting){
            case XP_SCALE:
                xpScale = newSetting;
            default:
                break;
        }
    }

    /**
     * Uses the same pattern the comparator parses, which keeps resaved games sortable by recency.
     */
    public void updateSaveDate()
    {
        saveDate = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(new Date());
    }

    /**
     * The write order here is the stored format, and read must mirror it. New fields belong at the
     * end, with a build check in read. Errors are logged and exported, not rethrown, so the output
     * may stop partway.
     */
    public void write(Kryo kryo, Output output) {
        GameLoader gameLoader  = ScreenManager.getInstance().getGameLoader();
        try {
            gameLoader.kWriteString(output, folder);
            gameLoader.kWriteString(output, saveDate);
            gameLoader.kWriteString(output, mainCharacterId);
            gameLoader.kWriteString(output, mainCharacterName);
            gameLoader.kWriteString(output, mainCharacterClass);
            gameLoader.kWriteInt(output, mainCharacterLevel);
            gameLoader.kWriteString(output, npcCharacterId0);
            gameLoader.kWriteString(output, npcCharacterId1);
            gameLoader.kWriteString(output, npcCharacterId2);
            gameLoader.kWriteString(output, worldDesignator);
            gameLoader.kWriteInt(output, difficulty);
            gameLoader.kWriteBoolean(output, nonCombatStaminaDrain);
            gameLoader.kWriteBoolean(output, oldSchool);
            gameLoader.kWriteBoolean(output, finalHitToKill);
            gameLoader.kWriteBoolean(output, alreadySelectedDifficulty);
            gameLoader.kWriteFloat(output, xpScale);
            gameLoader.kWriteFloat(output, gameVersion);
            gameLoader.kWriteInt(output, gameBuild);
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }

    /**
     * Older data is told apart by gameBeingLoadedBuild, which the loader must set before this
     * runs. Fields missing from older builds keep their defaults or take fallbacks.
     */
    public void read(Kryo kryo, Input input) {
        GameLoader gameLoader  = ScreenManager.getInstance().getGameLoader();

        try {
            folder = gameLoader.kReadString(input);
            saveDate = gameLoader.kReadString(input);
            mainCharacterId = gameLoader.kReadString(input);
            mainCharacterName = gameLoader.kReadString(input);
            mainCharacterClass = gameLoader.kReadString(input);
            mainCharacterLevel = gameLoader.kReadInt(input);
            npcCharacterId0 = gameLoader.kReadString(input);
            npcCharacterId1 = gameLoader.kReadString(input);
            npcCharacterId2 = gameLoader.kReadString(input);
            // worldDesignator exists only from build 47; older data leaves it at its current
            // value, "" on a fresh instance.
            if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 47) {
                worldDesignator = gameLoader.kReadString(input);
            }
            // Data before build 55 stored no per-save settings, so they are taken from the global
            // GameSettings; the casts require it to return Integer and Boolean for these keys.
            if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 55) {
                difficulty = gameLoader.kReadInt(input);
                nonCombatStaminaDrain = gameLoader.kReadBoolean(input);
                oldSchool = gameLoader.kReadBoolean(input);
                finalHitToKill = gameLoader.kReadBoolean(input);
            } else {
                difficulty = (int)ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DIFFICULTY);
                nonCombatStaminaDrain = (boolean)ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.NONCOMBAT_STAMINA_DRAIN);
                oldSchool = (boolean)ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.OLDSCHOOL_MODE);
                finalHitToKill = (boolean)ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.FINAL_HIT_TO_KILL);
            }
            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 81) {
                alreadySelectedDifficulty = gameLoader.kReadBoolean(input);
            } else {
                // Data before build 81 is marked as having already chosen a difficulty.
                alreadySelectedDifficulty = true;
            }
            // Before build 83 no scale was stored, so a fresh instance keeps its 1f default.
            if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 83) {
                xpScale = gameLoader.kReadFloat(input);
            }
            // Before build 84 neither was stored, so the list file's build and the running
            // game's version stand in.
            if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 84) {
                gameVersion = gameLoader.kReadFloat(input);
                gameBuild = gameLoader.kReadInt(input);
            } else {
                gameVersion = ScreenManager.getInstance().getGameControl().gameVersion;
                gameBuild = ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild;
            }
        } catch (Exception e) {
            // On failure the fields read so far keep their new values and the rest stay as they
            // were.
            Log.i(TAG, "Error: " + e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }
}
