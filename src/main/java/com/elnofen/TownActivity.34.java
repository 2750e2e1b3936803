package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import java.util.UUID;

/**
 * Town screen. It owns the speech and message callout, the town dialogs, and the save, load, menu,
 * game-over, pause and error transitions for the town.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {


    CharacterListView cListView;
    CharacterListView npcListView;
    CharacterList characters;

    CalloutWindow.fontSizes speechSize;
    CalloutWindow.fontSizes messageSize;
    private float myWindowHeight;
    private Boolean waitScreen;
    Library library;
    private Boolean phoneMode;
    private Boolean mustConfirmTip;
    private float uiScale;

    private GameControl myGameControl;



    float relativeWindowWidth;
    float relativeWindowHeight;


    private float rightEdge;
    private CalloutWindow tipWindow;

    CharacterInfoDialog ciDialog;
    BuySellWindow bsDialog;
    RepairWindow rpDialog;
    SettingsDialog stDialog;
    SplitLootWindow lootDialog;
    private ContainerWindow conDialog;

    private Boolean didASave;
    private Boolean didALoad;
    Sound effectSound;
    Boolean npcDiseased;
    Boolean npcCursed;


    /**
     * Places the participation saying next to the character's list item. In the vertical list the
     * bubble sits at 15% of the item width and half its height, with a right tail. In the
     * horizontal list it sits one item height below, with a top tail.
     */
    private void doAcceptSpeech(CharacterRenderer c, ActivityListItem activeActivity) {
        if (library.doingTutorial){
            return;
        }
        String temp = library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE, activeActivity.activity, c.stats);
        Log.i("TownActivity", "Accept: " + temp);
        float atX = 0;
        float atY = 0;
        if (cListView.getOrientation() == CharacterListView.clOrientations.VERTICAL) {
            atX = cListView.getCharacterListItem(c).originalX + CharacterListItem.ITEMWIDTH * 0.15F;
            atY = cListView.getCharacterListItem(c).originalY + CharacterListItem.ITEMHEIGHT * .5F;
            doSpeechBubble(atX, atY,temp, CalloutWindow.tailTypes.RIGHT);
        } else {
            atX = cListView.getCharacterListItem(c).originalX + CharacterListItem.ITEMWIDTH * 0.25F;
            atY = cListView.getCharacterListItem(c).originalY - CharacterListItem.ITEMHEIGHT;
            doSpeechBubble(atX, atY, temp, CalloutWindow.tailTypes.TOP);
        }
    }


    private void doAcceptSpeech(CharacterRenderer c, CharacterStats.activities theActivity) {
        if (library.doingTutorial){
            return;
        }
        String temp = library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE, theActivity, c.stats);
        Log.i("TownActivity", "Accept: " + temp);
        float atX = 0;
        float atY = 0;
        // Indexes above zero are shifted down by one, so indexes 0 and 1 both use list item 0. For
        // example, index 3 uses list item 2.
        int itemNumber = cListView.getCharacterIndex(c);
        if (itemNumber != 0){
            itemNumber--;
        }
        if (cListView.getOrientation() == CharacterListView.clOrientations.VERTICAL) {
            atX = cListView.getOriginX() + cListView.getListItem(itemNumber).x;
            atY = cListView.getListItem(itemNumber).y - CharacterListItem.ITEMHEIGHT * 1.5F;
            Log.i("TownActivity","cListView Index:" + cListView.getCharacterIndex(c) + " x=" + atX + " y=" + atY + " originX=" + cListView.getOriginX() + " originY=" + cListView.getOriginY());
            doSpeechBubble(atX, atY,temp, CalloutWindow.tailTypes.RIGHT);
        } else {
            atX = cListView.getListItem(itemNumber).x + CharacterListItem.ITEMWIDTH * 0.25F;
            atY = cListView.getListItem(itemNumber).y - CharacterListItem.ITEMHEIGHT;
            doSpeechBubble(atX, atY, temp, CalloutWindow.tailTypes.TOP);
        }
    }

    /**
     * Nothing is shown while a tip awaits confirmation, during the tutorial, while one of the
     * dialogs is visible, or while either list is panning. A loot dialog that merely exists also
     * blocks the bubble.
     */
    private void doSpeechBubble(float x, float y, String text, CalloutWindow.tailTypes tailType) {
        if (mustConfirmTip){
            return;
        }

        if (library.doingTutorial){
            return;
        }

        if (ciDialog != null) {
            if (ciDialog.isVisible()) {
                return;
            }
        }

        if (conDialog != null) {
            if (conDialog.isVisible()) {
                return;
            }
        }

        if (bsDialog != null) {
            if (bsDialog.isVisible()) {
                return;
            }
        }



        if (lootDialog != null) {
                return;
        }

        if (rpDialog != null) {
            if (rpDialog.isVisible()) {
                return;
            }
        }

        if (stDialog != null) {
            if (stDialog.isVisible()) {
                return;
            }
        }

        if (cListView != null) {
            if (cListView.isPanning()) {
                return;
            }
        }

        if (npcListView != null) {
            if (npcListView.isPanning()) {
                return;
            }
        }

        // The callout is created lazily on first use. showMessage and showMessageAcknowlege call
        // it without a null check, so they rely on this having run first.
        if (tipWindow == null) {
            tipWindow = new CalloutWindow(library, 0.0F, 0.0F, 800.0F, true, CalloutWindow.viewportOriginTypes.LOWER_LEFT);
            tipWindow.setViewportSize(rightEdge,myWindowHeight);
        }
        if (tipWindow != null) {
            if (tipWindow.isVisible()) {
                tipWindow.hide();
            }
            // Phone mode uses a wider bubble, 45% of the window width instead of 35%.
            if (phoneMode == false) {
                tipWindow.setWidth(relativeWindowWidth * .35F);
            } else{
                tipWindow.setWidth(relativeWindowWidth * .45F);
            }
            tipWindow.setPosition(x, y);
            tipWindow.setFontSize(speechSize);
            tipWindow.setText(text);
            tipWindow.showBackButton(false);
            tipWindow.clearCharacterList();
            tipWindow.hideCheckbox();
            tipWindow.setTailType(tailType);

            tipWindow.disableAutoHide();
            // The display time scales with the text length and is never less than 4. For example,
            // 10 characters gives 0.5, raised to 1, times 4 = 4. Sixty characters gives 3 * 4 =
            // 12.
            float autoShow = (text.length() * 0.05F);
            if (autoShow < 1F){
                autoShow = 1F;
            }
            tipWindow.setAutoHide(autoShow * 4);
            tipWindow.show();
            Log.i("TownActivity", "showed tipWindow");


        }
    }
    /**
     * x and y are fractions of the window size, not pixels.
     */
    private void showMessageAcknowlege(String text, float x, float y) {
        showMessageAcknowlege (text, x,  y, CalloutWindow.tailTypes.AUTO);
    }
    private void showMessageAcknowlege(String text, float x, float y, CalloutWindow.tailTypes tailType) {
        // This blocks doSpeechBubble and showMessage until the flag is cleared again. closeMessage
        // only hides the window and leaves the flag set.
        mustConfirmTip = true;
        float atX = relativeWindowWidth * x;
        float atY = relativeWindowHeight * y;
        Log.i("TownActivity", "message: x=" + atX + " y=" + atY + " text=" + text);

        if (phoneMode == false) {
            tipWindow.setWidth(relativeWindowWidth * .3F);
        } else{
            tipWindow.setWidth(relativeWindowWidth * .45F);
        }

        tipWindow.setFontSize(speechSize);
        tipWindow.setText("XCX" + text + "XXX XXX XXX");
        tipWindow.showBackButton(false);
        tipWindow.clearCharacterList();
        // Auto-hide is disabled, so the message stays until the checkbox is used.
        tipWindow.addCheckbox("Got it", true);
        tipWindow.setTailType(tailType);
        tipWindow.setTail(true);
        tipWindow.setPosition(atX,atY);
        tipWindow.disableAutoHide();
        tipWindow.show();
        Log.i("TownActivity", "showed Message");
    }
    /**
     * Shows an untailed message centred at half the window width and height. It does nothing while
     * a confirmation is pending.
     */
    private void showMessage(String text) {
        if (mustConfirmTip){
            return;
        }

        if (tipWindow.isVisible()) {
            tipWindow.hide();
        }
         float atX = relativeWindowWidth * 0.5F;
        float atY = relativeWindowHeight * 0.5F;
        Log.i("TownActivity", "message: x=" + atX + " y=" + atY + " text=" + text);
        tipWindow.setWidth(relativeWindowWidth * .3F);
        tipWindow.setPosition(atX, atY);
        tipWindow.setFontSize(messageSize);
        tipWindow.setText("XCX" + text);
        tipWindow.showBackButton(false);
        tipWindow.clearCharacterList();
        tipWindow.hideCheckbox();
        tipWindow.setTailType(CalloutWindow.tailTypes.NONE);
        tipWindow.disableAutoHide();
        tipWindow.show();
        Log.i("TownActivity", "showed Message");
    }

    /**
     * The check allows this to be called before any callout exists.
     */
    public void closeMessage(){
        if (tipWindow != null) {
         tipWindow.hide();
        }
    }


    /**
     * A null request is treated as RUNNING. A second ERROR request while the game is already in
     * ERROR is ignored, so the error path runs only once.
     */
    public void setGameState(ScreenManager.GameState requestedState) {
        if (requestedState == null) {
            requestedState = ScreenManager.GameState.RUNNING;
        }
        if ((requestedState == ScreenManager.GameState.ERROR) && (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.ERROR)){
            return;
        }

        Log.i("TownActivity","***SETTING GAME STATE TO " + requestedState + "***", true);
        GameLoader theLoader = ScreenManager.getInstance().getGameLoader();
        String gameFolder = theLoader.getLastLoadedGameFolder();

        switch (requestedState) {
            case RUNNING:
                Log.i("TownActivity","gameState=" + requestedState.toString(), true);
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
                break;
            // An empty last-loaded folder means the game has never been saved. A fresh UUID folder
            // and a new SavedGame entry are created for it.
            case SAVING:
                Log.i("TownActivity","gameState=" + requestedState.toString(), true);
                Long startTime = TimeUtils.millis();
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.SAVING);
                SavedGame theSavedGame = null;
                if (gameFolder.equals("")){
                    gameFolder = UUID.randomUUID().toString();
                    theSavedGame = new SavedGame(gameFolder);
                } else{
                    theSavedGame = ScreenManager.getInstance().getGameLoader().getSavedGameList().getSavedGame(gameFolder);
                    cleanUpSavedGame();
                }
                theSavedGame.updateCharacters(characters.getPlayers());
                Log.i("TownActivity","***STARTING SAVING GAME***");
                // gameMode is RESUME_COMBAT while saveGame runs. It is switched to RESUME_TOWN
                // only just before saveGameControl, so the game control file records RESUME_TOWN.
                myGameControl.gameMode = GameControl.gameModes.RESUME_COMBAT;
                ScreenManager.getInstance().getGameLoader().saveGame(gameFolder, "", library.changedGraphicsQuality);
                // After any failed step the rest is skipped. The game is then not added to the
                // saved list and no game control file is written.
                if (checkErrorState()){
                    handleError();
                    return;
                }
                library.changedGraphicsQuality = false;
                // The new folder becomes the last-loaded game before the town activity is written,
                // so a later save reuses it instead of making another UUID.
                ScreenManager.getInstance().getGameLoader().setLastLoadedGame(gameFolder);
                ScreenManager.getInstance().getGameLoader().saveTownActivity(gameFolder,"",this);
                if (checkErrorState()){
                    handleError();
                    return;
                }
                ScreenManager.getInstance().getGameLoader().addSavedGame(theSavedGame, true);
                ScreenManager.getInstance().getGameLoader().updateSavedGameList();
                myGameControl.gameMode = GameControl.gameModes.RESUME_TOWN;
                ScreenManager.getInstance().getGameLoader().saveGameControl(gameFolder,"", myGameControl);
                Log.i("TownActivity","***DONE SAVING GAME***");
                Log.i("TownActivity","Total Save Time " + TimeUtils.timeSinceMillis(startTime) + "ms");
                ScreenManager.getInstance().getGameLoader().saveSettings();
                // When an exit was requested, the app exits straight after the save. The state is
                // not set back to RUNNING and didASave stays unchanged.
                if (ScreenManager.getInstance().getGame().getExitGameFlag()){
                    Gdx.app.exit();
                    return;
                } else{
                    ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
                    closeMessage();
                    if (waitScreen){
                        endWaitScreen();
                    }
                }
                didASave = true;
                break;
            case LOADING:
                Log.i("TownActivity","gameState=" + requestedState.toString(), true);
                // With no last-loaded folder there is nothing to load, so control returns to the
                // main menu.
                if (gameFolder.equals("")) {
                    ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                    return;
                }
                    if (theLoader.getSavedGameMode() != GameControl.gameModes.ERROR) {

                        Log.i("TownActivity","***STARTING LOADING GAME***");
                            theLoader.loadLibrary(gameFolder,library,"");
                            if (checkErrorState()){
                                handleError();
                                return;
                            }
                        // The order matters. loadTownActivity scans characters.getPlayers() for
                        // the disease and curse flags, so the character list must be loaded first.
                        // NPCs come from the same folder with the "npc_" prefix.
                        characters = theLoader.loadCharacterList(gameFolder,"","");
                        if (checkErrorState()){
                            handleError();
                            return;
                        }
                        ScreenManager.getInstance().setCharacterList(characters);
                            library.checkForItemsToBeClaimed();
                            library.setNPCs(theLoader.loadCharacterList(gameFolder, "npc_", ""));
                            if (checkErrorState()){
                                handleError();
                                return;
                            }
                             loadTownActivity(gameFolder,"");
                            if (checkErrorState()){
                                handleError();
                                return;
                            }
                            theLoader.postLoadRoutines(null, null, library, characters, uiScale);
                            Log.i("TownActivity", "***DONE LOADING GAME***");
                            theLoader.setLastLoadedGame(gameFolder);
                            theLoader.updateSavedGameList();
                            ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);

                        myGameControl.gameMode = theLoader.getSavedGameMode();
                        // A null saved mode is handled here, before the final branch calls
                        // toString on the mode.
                        if (myGameControl.gameMode == null){
                            ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
                        }
                        else if (myGameControl.gameMode == GameControl.gameModes.RESUME_TOWN) {
                            ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
                        } else if (myGameControl.gameMode == GameControl.gameModes.RESUME_COMBAT) {
                            ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_MAP);
                        } else if (myGameControl.gameMode == GameControl.gameModes.GAME_OVER) {
                            ScreenManager.getInstance().showScreen(ScreenEnum.DEATH_SCREEN);
                        }else {
                            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.INVALID_SAVE_GAME, "Invalid game mode of '" + myGameControl.gameMode.toString() + "'.", null);
                            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                        }
                         closeMessage();
                         didALoad = true;

                        } else{
                    Log.i("TownActivity","***ERROR LOADING GAME***");
                    ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                        }
                break;
            case MENU:
                Log.i("TownActivity","gameState=" + requestedState.toString(), true);
                // The save is skipped only when the settings dialog is visible and reports
                // alreadySaved. This avoids writing the same game twice when leaving through
                // settings.
                boolean needSave = true;
                SavedGame theSavedGame2 = null;
                if (gameFolder.equals("")){
                    gameFolder = UUID.randomUUID().toString();
                    theSavedGame2 = new SavedGame(gameFolder);
                } else{
                    theSavedGame2 = ScreenManager.getInstance().getGameLoader().getSavedGameList().getSavedGame(gameFolder);
                    if (stDialog != null){
                        if (stDialog.isVisible()){
                           if (stDialog.alreadySaved){
                               needSave = false;
                           }
                        }
                    }
                }
                if (needSave) {
                    theSavedGame2.updateCharacters(characters.getPlayers());
                    Log.i("TownActivity", "***STARTING SAVING GAME***");
                    myGameControl.gameMode = GameControl.gameModes.RESUME_COMBAT;
                    ScreenManager.getInstance().getGameLoader().saveGame(gameFolder, "", library.changedGraphicsQuality);
                    if (checkErrorState()) {
                        handleError();
                        return;
                    }
                    library.changedGraphicsQuality = false;
                    ScreenManager.getInstance().getGameLoader().saveTownActivity(gameFolder, "", this);
                    if (checkErrorState()) {
                        handleError();
                        return;
                    }
                    ScreenManager.getInstance().getGameLoader().addSavedGame(theSavedGame2, true);
                    ScreenManager.getInstance().getGameLoader().updateSavedGameList();
                    myGameControl.gameMode = GameControl.gameModes.RESUME_TOWN;
                    ScreenManager.getInstance().getGameLoader().saveGameControl(gameFolder, "", myGameControl);
                    Log.i("TownActivity", "***DONE SAVING GAME***");
              }
                if (effectSound != null){
                    effectSound.stop();
                }
                // The town atlas is unloaded only on the way to the main menu.
                ScreenManager.getInstance().getLibrary().unloadTownAtlas();
                ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                break;
            case GAME_OVER:
                Log.i("TownActivity","gameState=" + requestedState.toString(), true);
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.GAME_OVER);
                // Game over does not call saveGame or saveTownActivity. Only the saved-game list
                // entry and a game control file marked GAME_OVER are written.
                SavedGame theSavedGame3 = null;
                if (gameFolder.equals("")){
                    gameFolder = UUID.randomUUID().toString();
                    theSavedGame3 = new SavedGame(gameFolder);
                } else{
                    theSavedGame3 = ScreenManager.getInstance().getGameLoader().getSavedGameList().getSavedGame(gameFolder);
                }
                theSavedGame3.updateCharacters(characters.getPlayers());
                ScreenManager.getInstance().getGameLoader().updateSavedGameList();
                Log.i("TownActivity","***STARTING GAME CONTROL UPDATE***");
                myGameControl.gameMode = GameControl.gameModes.GAME_OVER;
                ScreenManager.getInstance().getGameLoader().saveGameControl(gameFolder, "", myGameControl);
                if (checkErrorState()){
                    handleError();
                    return;
                }
                if (effectSound != null){
                    effectSound.stop();
                }
                ScreenManager.getInstance().showScreen(ScreenEnum.DEATH_SCREEN);
                break;

            case PAUSED:
                // PAUSED toggles between PAUSED and RUNNING. Any other current state is left
                // unchanged.
                if (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.PAUSED) {
                    ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
                } else if (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.RUNNING) {
                    ScreenManager.getInstance().setGameState(ScreenManager.GameState.PAUSED);
                }
                break;
            case ERROR:
                Log.i("TownActivity","gameState=" + requestedState.toString(), true);
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.ERROR);
                pause();
                myGameControl.gameMode = GameControl.gameModes.ERROR;
                if (effectSound != null){
                    effectSound.stop();
                }
                ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                break;
            default:
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
                break;
        }

    }
/**************************************************************************************


    LOAD / SAVE / PAUSE / RESUME / ERROR HANDLERS


 **************************************************************************************/


    public Boolean loadTownActivity(String gameFolder, String options) {
        Boolean returnVal = true;
        try {
            KryoWrapper rw = new KryoWrapper();
            GameLoader theLoader = ScreenManager.getInstance().getGameLoader();

            Input i = null;

            // The path uses backslash separators. The options string is appended to the file name,
            // and an empty string gives "townactivity.bin".
            String pathName = "data\\saved_games\\" + gameFolder + "\\townactivity" + options + ".bin";
            Log.i("TownActivity", "Reading TownActivity from " + pathName);
            FileHandle handle = Gdx.files.local(pathName);
            i = new Input(handle.read());
            String fileType;
            fileType = theLoader.kReadString(i);
            // A wrong header returns false without recording a problem state. The caller's error
            // check therefore depends on what checkErrorState inspects.
            if (fileType.equals("IDC TownActivity Save File")) {
                // The header is followed by the version, build, save date and one more string,
                // which is read and ignored before the body. All four must be consumed in this
                // order for read() to start at the right place.
                Log.i("TownActivity","version: " + (parseFloat(i.readString())));
                String tempStr = i.readString();
                int theBuild = parseInt(tempStr);
                Log.i("TownActivity", "build: " + theBuild);
                // An unparsable build string is stored as 0, because parseInt falls back to 0.
                ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild = theBuild;
                Log.i("TownActivity","save date: " + i.readString());
                tempStr = i.readString();

                read(rw, i );
                i.close();
            } else {
                Log.i("TownActivity", "Invalid file type: " + fileType);
                i.close();
                return false;
            }

            // Flag whether any character is diseased, injured or cursed

            npcDiseased = false;
            // Despite the npc prefix, both flags are computed over the player characters. Being
            // injured also sets npcDiseased.
            npcCursed = false;
            for (int j=0; j < characters.getPlayers().size(); j++) {
                CharacterRenderer theCR = (CharacterRenderer) characters.getPlayers().get(j);
                if (theCR.stats.isDiseased() || theCR.stats.isInjured()) {
                     npcDiseased = true;
                }
                if (theCR.stats.isCursed()) {
                     npcCursed = true;
                }
            }


        } catch (Exception e) {
            Log.i("TownActivity", "Error: " + e);
            for (StackTraceElement element: e.getStackTrace()){
                Log.i("TownActivity", element.toString());
            }
            // Any exception while reading is turned into a TOWN_LOAD_ERROR problem state, and the
            // method returns false.
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.TOWN_LOAD_ERROR, "Did not properly load the Town ... " + e, e.getStackTrace());
            returnVal = false;

        }
        return returnVal;

    }

    /**
     * Returns 0 instead of throwing for a null or malformed string.
     */
    public Float parseFloat(String floatStr){
        Float updateVal;
        try {
            updateVal = Float.parseFloat(floatStr);
        } catch (Exception x) {
           Log.i("TownActivity", "error parsing '" + floatStr + "' as a Float: " + x.toString());
           updateVal = 0f;
        }
        return updateVal;

    }


    /**
     * Returns 0 instead of throwing for a null, malformed or out-of-range string.
     */
    public int parseInt(String floatStr){
        int updateVal;
        try {
            updateVal = Integer.parseInt(floatStr);
        } catch (Exception x) {
            Log.i("TownActivity", "error parsing '" + floatStr + "' as a Int: " + x.toString());
            updateVal = 0;
        }
        return updateVal;

    }

}
