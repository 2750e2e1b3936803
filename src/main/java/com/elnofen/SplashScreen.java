/*
 * Shows a scaled logo on a plain background for one frame, then on the next frame does the game's
 * boot-time loading and switches to the main menu. render drives everything: the drewLogo and
 * created flags make it draw once, call create once, and then hand over through ScreenManager.
 * ScreenManager also supplies the game loader, library and asset manager that this screen shares
 * with the other screens. The batch and logo built in the constructor are released in dispose.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 * The first screen. It shows the logo while the game loads what nothing else loads at boot, then
 * opens the main menu. MyGdxGame.create() shows it before loading its atlases, so the screen's
 * own create() runs on its second frame: after MyGdxGame.create() has finished and the logo has
 * been drawn once.
 */
public class SplashScreen extends GdxSample implements Screen {

    private static final String TAG = "SplashScreen";

    /**
     * The part option sets' paths are relative to the folder of their options file.
     */
    private static final String BODY_PARTS_PATH = "data/body parts/fantasy/";

    SpriteBatch batch;
    Texture logo;
    OrthographicCamera camera;
    private float myWindowHeight, myWindowWidth;
    /**
     * Set in order by render: drewLogo after the first drawn frame, created once create has
     * finished.
     */
    private Boolean drewLogo = false;
    private Boolean created = false;

    public SplashScreen() {
        Log.i(TAG, "constructor()");
        // Sized for 100 sprites and uses MainMenu's default shader; only the logo is drawn with
        // it.
        batch = new SpriteBatch(100, MainMenu.createDefaultShader());
        logo = new Texture(Gdx.files.internal("data/logo.png"));

        myWindowHeight = Gdx.app.getGraphics().getHeight();
        myWindowWidth = Gdx.app.getGraphics().getWidth();
        camera = new OrthographicCamera();
        // With false, y grows upwards from the bottom left, and one unit matches one pixel of the
        // window size read above.
        camera.setToOrtho(false, myWindowWidth, myWindowHeight);
    }

    /**
     * Loads the settings and the saved game list, creates the SpriterRenderer that the screens
     * share and registers the BodyReader that LoadTown builds bodies with.
     */
    @Override
    public void create() {
        Log.i(TAG, "create()", true);
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
        Library library = ScreenManager.getInstance().getLibrary();
        AssetManager assetManager = ScreenManager.getInstance().getAssetManager();

        // A first start has no settings file yet and keeps the default settings.
        if (Gdx.files.local("data\\saved_games\\gamesettings.bin").exists()) {
            gameLoader.loadSettings();
        }
        gameLoader.loadSavedGameList();

        SpriterRenderer spriterRenderer = new SpriterRenderer();
        spriterRenderer.setLibrary(library);
        // Registered on ScreenManager before the menu is shown, so later screens all get this one
        // renderer.
        ScreenManager.getInstance().setSpriterRenderer(spriterRenderer);

        // The body reader is an asset of its own, "BodyReader", read from the part and face option
        // files by this loader; LoadTown takes it from the asset manager.
        assetManager.setLoader(BodyReader.class, new SynchronousAssetLoader<BodyReader, AssetLoaderParameters<BodyReader>>(new InternalFileHandleResolver()) {
            @Override
            public BodyReader load(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<BodyReader> parameter) {
                BodyReader bodyReader = new BodyReader();
                // BODY_PARTS_PATH is used twice: as the folder of the options file and as the base
                // for the part paths listed inside it.
                bodyReader.loadPartOptionsFromXML(BODY_PARTS_PATH + "part options.xml", BODY_PARTS_PATH);
                bodyReader.loadFaceOptionsFromXML("data/body parts/face options.xml");
                return bodyReader;
            }

            @Override
            public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<BodyReader> parameter) {
                // Null tells the asset manager that there is nothing to load before this asset.
                return null;
            }
        });
        // The name is only a key; the loader above ignores it and reads its own fixed paths.
        assetManager.load("BodyReader", BodyReader.class);
        // Blocks until the loader has run, so the reader is in the asset manager before create
        // returns.
        assetManager.finishLoadingAsset("BodyReader");

        // does nothing off Android
        ScreenManager.getInstance().getGame().installPurchaseManager();

        created = true;
    }

    @Override
    public void show() {
        Log.i(TAG, "show()");
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.85f, 0.77f, 0.59f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The logo is drawn centred, at most 60% of the window wide.
        float logoWidth = Math.min(logo.getWidth(), myWindowWidth * 0.6f);
        // The height scales by the same ratio: a 1000x400 logo in an 800-wide window becomes 480
        // wide and 192 high, while a logo narrower than 60% of the window keeps its size.
        float logoHeight = logo.getHeight() * (logoWidth / logo.getWidth());
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.draw(logo, (myWindowWidth - logoWidth) * 0.5f, (myWindowHeight - logoHeight) * 0.5f, logoWidth, logoHeight);
        batch.end();

        // The first frame only shows the logo; loading runs on the next one.
        if (!drewLogo) {
            drewLogo = true;
            return;
        }
        if (!created) {
            // created guards against a second create, which would register the loader and load the
            // body reader again.
            create();
            // Showing the menu disposes this screen, so nothing may follow in this frame.
            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
        }
    }

    @Override
    public void resize(int width, int height) {
        // Kept for render, which sizes and centres the logo from these values on the next frame.
        myWindowWidth = width;
        myWindowHeight = height;
        camera.setToOrtho(false, width, height);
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

    @Override
    public void dispose() {
        // Only the batch and logo belong to this screen; the renderer and the loaded assets from
        // create stay with ScreenManager.
        if (batch != null)
            batch.dispose();
        if (logo != null)
            logo.dispose();
    }
}
