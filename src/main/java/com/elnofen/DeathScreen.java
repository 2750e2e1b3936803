/*
 * Shows the screen that follows the main player's death, offering a paid resurrection or a return
 * to the main menu. The constructor pulls the shared game objects from ScreenManager and loads a
 * saved game first when the state is LOADING. It then builds the batch, camera, button sprites and
 * fonts, strips loot from the player's inventory and routes input to GestureHandler. render draws
 * the header, tombstone, message and buttons every frame. tap records the choice in flags and
 * starts pauseCountdown, and render reads those to fade out and, once the countdown ends, switch
 * screens.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class DeathScreen extends GdxSample implements Screen {

    private static final String TAG = "DeathScreen";
    /**
     * Fixed virtual width; the matching virtual height is derived from the window aspect ratio in
     * the constructor.
     */
    private static final float VIRTUAL_WIDTH = 2048f;
    private String btnDieText;
    private String btnResurrectText;

    BitmapFont font, font_RIP, font_RIP_small, font_medium, font_small;
    GlyphLayout layout = new GlyphLayout();

    private float uiScale = 1f;
    /**
     * Of these flags, fadeOut is the one render reads; when true, render lowers fadeAlpha each
     * frame and dims everything drawn.
     */
    Boolean loadedAssets = false,
            loadedTownResources = false,
            loadedCharacter1 = false,
            loadedCharacter2 = true,
            loadedCharacter3 = true,
            loadedNPCs = false,
            fadeOut = false;
    /**
     * fadeIncrement is the alpha lost per second once fading starts; tap sets it so the fade ends
     * five seconds before the screen switch.
     */
    float fadeIncrement = 0f, fadeAlpha = 1f;
    /**
     * The selected flags swap the button textures to their highlighted regions; choseDeath or
     * choseLife decide the outcome when the countdown ends and make tap ignore further input.
     */
    private Boolean btnResurrectSelected = false, btnDieSelected = false, choseDeath = false, choseLife = false;
    /**
     * Seconds left before the chosen outcome is applied; zero means no choice is pending.
     */
    private float pauseCountdown = 0f;
    private GameControl myGameControl;
    CharacterList characters;
    AssetManager assetManager;

    Library library;

    TextureRegion flourish;
    TextureRegion flourish1;

    TextureRegion buttonTexture;
    TextureRegion buttonTextureSelected;
    TextureRegion buttonTexture1;
    TextureRegion buttonTexture1Selected;

    SpriteBatch batch;


    private float myWindowHeight, myWindowWidth;
    OrthographicCamera camera;
    private float screenAspectRatio;
    /**
     * Not a constant because it depends on the window size read at construction.
     */
    private float VIRTUAL_HEIGHT;
    Viewport viewport;
    /**
     * Reference sizes for the tombstone; the height is a fixed ratio of the width rather than the
     * window height.
     */
    float relativeWindowWidth, relativeWindowHeight;

    private Sprite btnResurrect, btnDie;

    private String characterName, characterGenderHisHer, characterGenderHeShe;
    private int characterLevel;

    private GestureDetector gestureDetector;
    private InputMultiplexer multiplexer;


    /**
     * Setup order matters: the player data must be read before initializeButtons, because some
     * button texts embed the character name and pronoun.
     */
    public DeathScreen() {
        Log.i(TAG, "constructor()");
        myGameControl = ScreenManager.getInstance().getGameControl();
        characters = ScreenManager.getInstance().getCharacterList();
        assetManager = ScreenManager.getInstance().getAssetManager();
        library = ScreenManager.getInstance().getLibrary();
        ScreenManager.GameState gameState = ScreenManager.getInstance().getGameState();
        // When a save is being loaded, LoadGame may replace the character list or request the main
        // menu; the constructor carries on with setup either way.
        if (gameState == ScreenManager.GameState.LOADING) {
            LoadGame();
        }

        library.mainCharacterDiedInTown = false;
        // Music is stopped first, so the title track starts here unless music is muted.
        library.stopMusic();
        if (!library.isMusicPlaying()) {
            if (!library.getMusicMute())
                library.playMusic(Library.musicTypes.TITLE);
        }

        flourish = library.getUITR("flourish");
        flourish1 = library.getUITR("flourish1");
        buttonTexture = library.getUITR("sign_big1");
        buttonTextureSelected = library.getUITR("sign_big1_selected");
        buttonTexture1 = library.getUITR("sign_big2");
        buttonTexture1Selected = library.getUITR("sign_big2_selected");

        // A 100-sprite batch using the game's own shaders; the Spriter renderer is pointed at the
        // same batch.
        batch = new SpriteBatch(100, createDefaultShader());
        ScreenManager.getInstance().getSpriterRenderer().setBatch(batch);
        myWindowHeight = Gdx.app.getGraphics().getHeight();
        myWindowWidth = Gdx.app.getGraphics().getWidth();

        camera = new OrthographicCamera(myWindowWidth, myWindowHeight);
        screenAspectRatio = myWindowHeight / myWindowWidth;
        // Rounds the virtual height to two decimals, e.g. a 1080x1920 window gives 1920/1080 *
        // 2048 = 3640.888..., stored as 3640.89.
        VIRTUAL_HEIGHT = Math.round(screenAspectRatio * VIRTUAL_WIDTH * 100f) / 100f;
        viewport = new FillViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT, camera);
        viewport.apply();
        // Ratio of real to virtual width, e.g. 1080/2048 ≈ 0.527; it sizes the header wrap width
        // and picks the font set in loadFonts.
        uiScale = ((myWindowWidth)) / VIRTUAL_WIDTH;
        relativeWindowWidth = myWindowWidth;
        // For a 1080-pixel-wide window this is 1080 * 0.7031 * 1.15 ≈ 873.3.
        relativeWindowHeight = myWindowWidth * 0.7031f * 1.15f;
        // Centers the camera so world coordinates start at the bottom-left corner.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        // Buttons are sized in window pixels (45% of width, 20% of height); their positions are
        // set every frame in render.
        btnResurrect = new Sprite(buttonTexture);
        btnResurrect.setSize(myWindowWidth*0.45f, myWindowHeight*0.2f);
        btnDie = new Sprite(buttonTexture1);
        btnDie.setSize(myWindowWidth*0.45f, myWindowHeight*0.2f);

        // Defaults keep the message and button texts readable when there is no main player.
        if (characters.getMainPlayer() != null) {
            characterName = characters.getMainPlayer().stats.getCharacterName();
            characterGenderHisHer = characters.getMainPlayer().stats.getGenderHisHer();
            characterGenderHeShe = characters.getMainPlayer().stats.getGenderPronoun();
            characterLevel = characters.getMainPlayer().stats.level;
        } else {
            characterName = "Adventurer";
            characterGenderHisHer = "his";
            characterGenderHeShe = "he";
            characterLevel = 1;
        }
        initializeButtons();

        loadFonts();

        //Remove loot items from the main player's inventory
        boolean first = true;
        // Every item flagged as loot is permanently removed from the main player's inventory.
        if (characters.getMainPlayer() != null)
        for (InventoryItem targetItem : characters.getMainPlayer().getInventory()) {
            if (targetItem.getLoot()) {
                characters.getMainPlayer().removeFromInventoryPermanent(targetItem, first);
            }
        }

        // The multiplexer becomes the input processor and holds only the gesture detector, so taps
        // reach GestureHandler.tap.
        gestureDetector = new GestureDetector(new GestureHandler());
        gestureDetector.setLongPressSeconds(0.75f);
        multiplexer = new InputMultiplexer();
        Gdx.input.setInputProcessor(multiplexer);
        multiplexer.addProcessor(gestureDetector);
    }

    /**
     * Picks one random caption per button. MathUtils.random(n) returns an int from 0 to n
     * inclusive, so random(4) chooses among five resurrect texts and random(5) among six die
     * texts.
     */
    private void initializeButtons() {
        int random = MathUtils.random(4);
        if (random == 0) {
            btnResurrectText = "Sure, what have I\ngot to lose?";
        } else if (random == 1) {
            btnResurrectText = "OK. I'm guessing nothing has\never gone wrong with this...";
        } else if (random == 2) {
            btnResurrectText = "Yes, I'm in.\nBeats being dead!";
        } else if (random == 3) {
            btnResurrectText = "Count me in!\nDying sucks.";
        } else {
            btnResurrectText = "Let's see, DEAD or\nALIVE? Alive please...";
        }

        random = MathUtils.random(5);
        if (random == 0) {
            btnDieText = "No thanks. I'll just\ngo to heaven instead.";
        } else if (random == 1) {
            btnDieText = "Nope. Too expensive!\nI'm taking it all with me.";
        } else if (random == 2) {
            btnDieText = "Let's let " + characterName + "\nrest in peace.";
        } else if (random == 3) {
            btnDieText = characterName + " had a good life.\nLet's just leave it at that.";
        } else if (random == 4) {
            btnDieText = "Screw that, " + characterGenderHisHer + " coffin\nwill be solid gold!";
        } else {
            btnDieText = "Nah, I think it\nwas " + characterGenderHisHer + " time to go.";
        }
        // In demo mode the die button only leads back to the main menu, so its caption is
        // overridden.
        if (Library.DEMO_MODE) {
            btnDieText = "Back to Main Menu";
        }
    }

    @Override
    public void show() {
        Log.i(TAG, "show()");
    }

    /**
     * Each frame draws the whole screen in window pixels and then advances any pending countdown.
     */
    @Override
    public void render(float f) {
        float alpha = 1f;
        // Example: after a resurrect tap the increment is 1/3, so fadeAlpha falls from 1 to 0 in
        // about three seconds and is clamped there.
        if (fadeOut) {
            fadeAlpha -= fadeIncrement * Gdx.graphics.getDeltaTime();
            if (fadeAlpha < 0f)
                fadeAlpha = 0f;
            alpha = fadeAlpha;
        }
        // The parchment-colored background is scaled toward black by the same alpha that dims the
        // drawings.
        Gdx.gl.glClearColor(0.85f*alpha, 0.77f*alpha, 0.59f*alpha, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        float width = myWindowWidth;
        float height = myWindowHeight;
        batch.begin();
        // The batch color fades textures drawn with batch.draw; the sprites get their own color
        // further down.
        batch.setColor(1f, 1f, 1f, alpha);

        int x;
        int y;

        //========================
        //  Header & flourishes
        //========================
        font_medium.setColor(Color.BLACK);
        // Wrap width for the header, e.g. 840 * 0.527 * 1.2 ≈ 531 pixels on a 1080-wide window.
        float fontSize = 840f*uiScale;
        fontSize = fontSize*1.2f;
        // Strings here end in a space because every layout and draw call passes end index
        // length()-1, which drops that last character.
        String tempString = new String("You have died... ");
        // Flourishes frame the page at the top and bottom; each is 80% of the width wide and 2% of
        // the width tall.
        batch.draw(flourish, width*0.1f, height*0.99f-width*0.02f, width*0.8f, width*0.02f);
        batch.draw(flourish1, width*0.1f, height*0.01f, width*0.8f, width*0.02f);
        layout.setText(font_medium, tempString, 0, tempString.length()-1, Color.BLACK, fontSize, Align.topLeft, true, null);
        // Offsetting by half the wrap width centers the box, and Align.center centers the text
        // inside it.
        x = (int)((width - fontSize)* 0.5f);
        y = (int)(height * 0.94f);
        font_medium.draw(batch, tempString, x, y, 0, tempString.length()-1,  fontSize, Align.center, true, null);

        //Tombstone
        TextureRegion tombstoneTexture = library.getUITR("tombstone1");
        // The tombstone is centered horizontally, with its center at 73% of the window height.
        float tombstoneWidth = relativeWindowWidth*0.25f;
        float tombstoneHeight = relativeWindowHeight*0.25f;
        batch.draw(tombstoneTexture, width*0.5f-tombstoneWidth*0.5f, (int)(height*0.73f)-tombstoneHeight*0.5f, tombstoneWidth, tombstoneHeight);

        //Header text
        x = (int)((width - tombstoneWidth)*0.5f) + (int)(width*0.03f);
        y = (int)(height*0.8);
        fontSize = tombstoneWidth*0.8f;
        layout.setText(font_RIP, tempString = new String("R.I.P. "), 0, tempString.length()-1, Color.BLACK, fontSize, Align.topLeft, true, null);
        font_RIP.setColor(Color.BLACK);
        // Drop shadow: black text offset by one pixel, then grey text at 60% of alpha over it, so
        // the engraving fades with the screen.
        font_RIP.draw(batch, tempString,  x+1, y+1, 0, tempString.length()-1, fontSize, Align.center, true, null);
        float shade = alpha*0.6f;
        font_RIP.setColor(shade, shade, shade, 1f);
        font_RIP.draw(batch, tempString,  x, y, 0, tempString.length()-1, fontSize, Align.center, true, null);

        //Name on Tombstone
        tempString = new String(characterName + " ");
        // Demo mode adds two more names on separate lines.
        if (Library.DEMO_MODE)
            tempString = tempString.concat("\nIsabel \nLester ");
        y = (int)(height*0.74);
        layout.setText(font_RIP_small, tempString, 0, tempString.length()-1, Color.BLACK, fontSize, Align.topLeft, true, null);
        font_RIP_small.setColor(Color.BLACK);
        font_RIP_small.draw(batch, tempString,  x+1, y+1, 0, tempString.length()-1, fontSize, Align.center, true, null);
        font_RIP_small.setColor(shade, shade, shade, 1f);
        font_RIP_small.draw(batch, tempString,  x, y, 0, tempString.length()-1, fontSize, Align.center, true, null);

        //Message
        tempString = "";
        // Builds the body text, which in the normal game uses the character's name, pronouns and
        // level.
        if (Library.DEMO_MODE) {
            tempString += "That's too bad about Bjorn, Isabel and Lester ... cut down so early in life. " +
                    "It's kind of a dangerous job being an adventurer and fighting monsters. " +
                    "\n \nFeel free to try the demo again. ";
        } else {
            tempString += "That's too bad about " + characterName + " ... " +
                    "cut down so early in " + characterGenderHisHer + " life. " +
                    "I mean " + characterGenderHeShe + " was only level " + characterLevel + "! " +
                    "Luckily, I happen to know this guy ... " +
                    "kind of creepy, wears a black hood, lives in a cart down by the river ... " +
                    "but anyway, this guy says he can resurrect dead bodies. " +
                    "Can you imagine that?!? ";
            if (library.money > 0) {
                // Quotes half the money, truncated: money 75 gives 37 coins; money 3 gives 1 coin,
                // where getS returns no "s".
                tempString += "It ain't cheap. It'll cost you half your money, which for you is " + (int) (library.money * 0.5f) + " coin" + getS((int) (library.money * 0.5f)) + ". ";
            } else {
                tempString += "Since you've got no money, I'm sure he'll do it for free. Maybe just a little blood. " +
                        "Nothing too painful, I promise. ";
            }
            tempString += "But you'll get to keep all your stuff, your house (if you have one), your skills and level, " +
                    "and any hirelings. And it has happened once or twice that there have been some unpredictable side-effects ... " +
                    "but, hey, would you rather be dead?!\n" +
                    "So how about it? ";
        }
        y = (int)(height*0.54);
        fontSize = width*0.9f;
        // The layout measures the wrapped message so its width can set x.
        layout.setText(font_small, tempString,0, tempString.length()-1, Color.BLACK, fontSize, Align.topLeft, true, null);
        x = (int)((width - layout.width)*0.5f);
        font_small.setColor(Color.BLACK);
        font_small.draw(batch, tempString, x, y, 0, tempString.length()-1, fontSize, Align.center, true, null);
        

        //Buttons
        if (btnDieSelected)
            btnDie.setRegion(buttonTexture1Selected);
        else
            btnDie.setRegion(buttonTexture1);
        // Button captions wrap to 80% of the button width.
        float fontScale = 0.8f;
        // In demo mode only the die button is shown, centered; otherwise it sits at the quarter
        // mark and resurrect sits at three quarters, both with their bottom at 2% of the height.
        if (Library.DEMO_MODE) {
            x = (int)(width * 0.5f);
            btnDie.setPosition(width * 0.5f - btnDie.getWidth()*0.5f, height * 0.02f);
        } else {
            x = (int)(width * 0.25f);
            btnDie.setPosition(width * 0.25f - 0.5f * btnDie.getWidth(), height * 0.02f);
        }

        fontSize = btnDie.getWidth()*fontScale;
        btnDie.setColor(alpha, alpha, alpha, 1f);
        btnDie.draw(batch);
        tempString = new String(btnDieText + " ");
        layout.setText(font_small, tempString, 0, tempString.length() - 1, Color.BLACK, fontSize, Align.topLeft, true, null);
        // x is the caption's anchor point minus half the wrap width, so the wrap box is centered
        // on it.
        x = x - (int)(fontSize*0.5f);
        // Caption top is half the button height plus 4% of the window height plus half the text
        // height, e.g. for a 1920-tall window with a 384-pixel button: 192 + 76.8 + half the
        // layout height.
        y = (int) (btnDie.getHeight() * 0.5f + 0.04 * (double)height + 0.5f * layout.height);
        font_small.setColor(Color.BLACK);
        font_small.draw(batch, tempString, x+1, y-1, 0, tempString.length()-1, fontSize, Align.center, true, null);
        // The caption has a black shadow one pixel down-right, with yellow text (red and green
        // equal to alpha, no blue) on top.
        font_small.setColor(alpha, alpha, 0f, 1f);
        font_small.draw(batch, tempString, x, y, 0, tempString.length()-1, fontSize, Align.center, true, null);

        // The resurrect button is drawn and tappable only outside demo mode.
        if (!Library.DEMO_MODE) {
            if (btnResurrectSelected)
                btnResurrect.setRegion(buttonTextureSelected);
            else
                btnResurrect.setRegion(buttonTexture);

            btnResurrect.setPosition(width * 0.75f - 0.5f * btnResurrect.getWidth(), height * 0.02f);
            btnResurrect.setColor(alpha, alpha, alpha, 1f);
            btnResurrect.draw(batch);
            tempString = new String(btnResurrectText + " ");
            fontSize = btnResurrect.getWidth() * fontScale;
            layout.setText(font_small, tempString, 0, tempString.length() - 1, Color.BLACK, fontSize, Align.topLeft, true, null);
            y = (int) (0.04 * (double)height + btnResurrect.getHeight() * 0.5f + 0.5f * layout.height);
            x = (int) (width * 0.75f) - (int) (fontSize * 0.5f);
            font_small.setColor(Color.BLACK);
            font_small.draw(batch, tempString, x + 1, y - 1, 0, tempString.length() - 1, fontSize, Align.center, true, null);
            font_small.setColor(alpha, alpha, 0f, 1f);
            font_small.draw(batch, tempString, x, y, 0, tempString.length() - 1, fontSize, Align.center, true, null);
        }

        batch.end();

        // The countdown runs after drawing; it is reset to zero when it expires so the outcome is
        // applied exactly once.
        if (pauseCountdown > 0f) {
            pauseCountdown -= Gdx.graphics.getDeltaTime();
            if (pauseCountdown <= 0f) {
                pauseCountdown = 0f;
                if (choseDeath) {
                    // In demo mode the last loaded save folder is deleted before returning to the
                    // main menu.
                    if (Library.DEMO_MODE) {
                        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
                        String savedGameFolder = gameLoader.getLastLoadedGameFolder();
                        ScreenManager.getInstance().getGameLoader().removeSavedGame(savedGameFolder);
                    }
                    ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                } else if (choseLife) {
                    // Charges half the money with the same truncation as the quoted price, sets
                    // the flags for the town load, and clears temporary statuses on every player
                    // before loading the town.
                    library.subtractMoneyNoSound((int) (library.money * 0.5f));
                    library.backFromTheDead = true;
                    library.returnToTown = true;
                    //Remove Temporary Statuses
                    for (int x1 = 0; x1 < characters.getPlayers().size(); x1++) {
                        characters.getPlayers().get(x1).stats.resetAllTemporaryStatuses(false, true);
                    }
                    ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
                }
            }
        }

    }


    /**
     * Loads the library, then the players, then the NPCs (file prefix "npc_") from the last loaded
     * save folder, checking for a recorded problem after each step and stopping at the first one.
     * An empty folder name, or an ERROR saved-game mode, requests the main menu instead.
     */
    private void LoadGame() {
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
        String saveSlotFolder = gameLoader.getLastLoadedGameFolder();
        if (saveSlotFolder.equals("")) {
            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
            return;
        }
        if (gameLoader.getSavedGameMode() != GameControl.gameModes.ERROR) {
            Log.i(TAG, "***STARTING LOADING GAME***");
            //load library
            gameLoader.loadLibrary(saveSlotFolder, library, "");
            if (checkErrorState()) {
                handleError();
                return;
            }

            //load character list
            characters = gameLoader.loadCharacterList(saveSlotFolder, "", "");
            if (checkErrorState()) {
                handleError();
                return;
            }
            ScreenManager.getInstance().setCharacterList(characters);

            //load NPCs
            library.setNPCs(gameLoader.loadCharacterList(saveSlotFolder, "npc_", ""));
            if (checkErrorState()) {
                handleError();
                return;
            }

            //run post load routines
            gameLoader.postLoadRoutines(null, null, library, characters, uiScale);

            Log.i(TAG, "***DONE LOADING GAME***");
            // Marks loading as finished so the game is treated as running.
            ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
        } else {
            Log.i(TAG, "***ERROR LOADING GAME***");
            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
            return;
        }
    }

    /**
     * Asks ScreenManager whether a problem is recorded, passing false, and logs its type and
     * details if so.
     */
    public Boolean checkErrorState() {
        Boolean hadProblem = false;
        if (ScreenManager.getInstance().hadProblem(false)) {
            Log.i(TAG, "*** GAME HAD ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
            Log.i(TAG, ScreenManager.getInstance().getProblemDetails());
            hadProblem = true;
        }
        return hadProblem;
    }

    /**
     * Records the given problem in ScreenManager, logs it and requests the main menu only when
     * fatal is true.
     */
    public void handleError(Boolean fatal, ScreenManager.Problems problems, String problemDetails, StackTraceElement[] ste) {
        ScreenManager.getInstance().setProblemState(fatal, problems, problemDetails, ste);
        Log.i(TAG, "*** GAME HAD FATAL ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
        Log.i(TAG, ScreenManager.getInstance().getProblemDetails());
        if (fatal) {
            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
        }
    }

    /**
     * Logs the problem already recorded; whether to leave for the main menu is decided by
     * hadProblem(true).
     */
    public void handleError() {
        Log.i(TAG, "*** GAME HAD FATAL ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
        Log.i(TAG, ScreenManager.getInstance().getProblemDetails());
        if (ScreenManager.getInstance().hadProblem(true)) {
            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
        }
    }

    /**
     * Updates the viewport for the new size and re-centers the camera as the constructor does.
     */
    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    /**
     * Only the batch is created here; fonts and texture regions come from the library and are not
     * disposed.
     */
    @Override
    public void dispose() {
        if (batch != null)
            batch.dispose();
    }

    /**
     * Only tap handles input; the other callbacks return false and leave their events unconsumed.
     */
    public class GestureHandler implements GestureDetector.GestureListener {

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            Log.i(TAG, "Pointer: Pointer x/y: " + x + ", " + y);

            // Touch y is measured from the top, while sprite bounds are measured from the bottom,
            // so y is flipped against the window height.
            Vector3 point = new Vector3(x, myWindowHeight - y, 0);
            // Taps are ignored once a choice is made or a countdown runs, so only one choice is
            // taken.
            if (pauseCountdown > 0f)
                return true;
            if (choseDeath || choseLife)
                return true;

            Log.i(TAG, "btnResurrect: x=" + btnResurrect.getBoundingRectangle().x + " y=" + btnResurrect.getBoundingRectangle().y + " w=" + btnResurrect.getBoundingRectangle().width + " h=" + btnResurrect.getBoundingRectangle().height);
            // Resurrect is checked first and only outside demo mode; any other tap falls through
            // to the die button test.
            if (!Library.DEMO_MODE && btnResurrect.getBoundingRectangle().contains(point.x, point.y)) {
                Log.i(TAG, "Selected Resurrect");
                library.stopMusic();
                library.playSound("resurrect");
                choseLife = true;
                // An 8-second countdown with increment 1/(8-5) = 1/3 fades to black in 3 seconds,
                // then holds 5 seconds before the town loads.
                pauseCountdown = 8f;
                fadeOut = true;
                fadeIncrement = 1f / (pauseCountdown - 5f);
                btnResurrectSelected = true;

            } else {
                Log.i(TAG, "btnDie: x=" + btnDie.getBoundingRectangle().x + " y=" + btnDie.getBoundingRectangle().y + " w=" + btnDie.getBoundingRectangle().width + " h=" + btnDie.getBoundingRectangle().height);
                if (btnDie.getBoundingRectangle().contains(point.x, point.y)) {
                    Log.i(TAG, "Selected Die");
                    library.stopMusic();
                    library.playSound("death_march");
                    choseDeath = true;
                    // A 10-second countdown gives increment 1/5, so the fade takes 5 seconds and
                    // is followed by 5 seconds of black before the main menu.
                    pauseCountdown = 10f;
                    fadeOut= true;
                    fadeIncrement = 1f / (pauseCountdown - 5f);
                    btnDieSelected = true;
                }
            }
            // Returns true for every tap, including taps outside both buttons.
            return true;
        }

        @Override
        public boolean longPress(float x, float y) {
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            return false;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            return false;
        }

        @Override
        public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
            return false;
        }

        @Override
        public void pinchStop() {

        }
    }

    /**
     * Chooses font files from a point size scaled by the width. For example, 1080 wide gives
     * int(44 * 0.527) = 23, the smallest set. 1920 wide gives 41, which moves the medium and RIP
     * fonts to 48 and RIP_small to 24 while small stays at 32. 2048 wide gives 44, which uses
     * RIP_small 32 and small 48 with medium and RIP at 64.
     */
    public void loadFonts() {
        int fontSizePoints = (int) (44f * uiScale);
        Log.i(TAG, "Load Map point size=" + fontSizePoints);
        String font_mediumT = "data/fonts/mvboli_medium_64.fnt";
        String font_RIP_smallT = "data/fonts/ibmplexmedium_48.fnt";
        String font_RIPT = "data/fonts/ibmplexmedium_64.fnt";
        String font_smallT = "data/fonts/mvboli_medium_32.fnt";

        if (fontSizePoints <= 30) {
            font_mediumT = "data/fonts/mvboli_medium_32.fnt";
            font_RIP_smallT = "data/fonts/ibmplexmedium_16.fnt";
            font_RIPT = "data/fonts/ibmplexmedium_32.fnt";
            font_smallT = "data/fonts/mvboli_medium_22.fnt";

        } else if (fontSizePoints <= 42) {
            font_mediumT = "data/fonts/mvboli_medium_48.fnt";
            font_RIP_smallT = "data/fonts/ibmplexmedium_24.fnt";
            font_RIPT = "data/fonts/ibmplexmedium_48.fnt";

        } else {
            if (fontSizePoints <= 60) {
                font_RIP_smallT = "data/fonts/ibmplexmedium_32.fnt";
            }
            font_smallT = "data/fonts/mvboli_medium_48.fnt";
        }

        // Each font is fetched by path through the library's asset manager lookup.
        font_RIP_small = ScreenManager.getInstance().getLibrary().getAssetManagerFont(font_RIP_smallT);
        font_RIP = ScreenManager.getInstance().getLibrary().getAssetManagerFont(font_RIPT);
        font_small = ScreenManager.getInstance().getLibrary().getAssetManagerFont(font_smallT);
        font_medium = ScreenManager.getInstance().getLibrary().getAssetManagerFont(font_mediumT);
    }

    /**
     * Builds a shader from the game's vertex and fragment sources and throws
     * IllegalArgumentException with the compile log if it fails to compile.
     */
    public static ShaderProgram createDefaultShader() {
        String vertexShader = ScreenManager.getInstance().getGame().getVertexShader();
        String fragmentShader = ScreenManager.getInstance().getGame().getFragmentShader();
        ShaderProgram program = new ShaderProgram(vertexShader, fragmentShader);
        if (!program.isCompiled()) {
            throw new IllegalArgumentException("Error compiling shader: " + program.getLog());
        }
        return program;
    }

    /**
     * Plural suffix for counts: empty only for exactly 1, so 0 and 2 both get "s".
     */
    public String getS(int x) {
        if (x==1)
            return "";
        else
            return "s";
    }
}
