/*
 * Draws animated character bodies with libGDX and captures them as pixmaps for portraits and
 * animation frames. SCML files registered by numeric id are turned on first use into a cached
 * loader and a Player, and currentBody's playerId decides which Player getPlayer and every draw
 * call use. Each capture binds one of the body's framebuffers, clears it, and draws the Player
 * twice through the drawer, first with "pre" and then with "". It then ends the batch, crops a
 * region with glReadPixels and unbinds the framebuffer. setBatch and setCurrentBody must come
 * before any drawing, and initialize must come before dispose. A subset of the editing state is
 * written and read with Kryo in one fixed order.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also holds the editor state used by the widget builders below: the selected colour rectangle,
 * palette choices and the recording queue. Only some of these fields are serialized.
 */
public class SpriterRenderer implements Disposable, KryoSerializable {
    private static final String TAG = "SpriterRenderer";
    public CharacterAnimation animations;
    private ShapeRenderer renderer;
    private SpriteBatch batch;
    public Body currentBody = null;
    public Boolean inTown = false;
    private Boolean initialized = false;
    public BitmapFont font;
    public CheckBox.CheckBoxStyle cbs;
    public Slider.SliderStyle ss;
    public SelectBox.SelectBoxStyle sbs;
    public ImageButton.ImageButtonStyle ibsAnim;
    public String lastPaletteDrawerSelectedColorSet = ""; 
    public int lastPaletteDrawerSelectedColorID = 0;
    public ImageButton.ImageButtonStyle ibsPlay, ibsStop, ibsSave, ibsLeft, ibsRight, ibsUp, ibsDown, ibsPlus, ibsMinus;
    public Label.LabelStyle ls_black, ls_white;
    public Palette palette;
    public ARectangle colorRectSelected = null;
    public String colorRectSelectedType = "";
    public Boolean enableGenderSelect = false;
    public Boolean isDirty = false;
    /**
     * A queue of animations to record. startRecordingImagesAsAnimations reads only the head entry,
     * and an empty queue stops recording.
     */
    public Array<AnimationBufferEntry> animationLoadBuffer = new Array<AnimationBufferEntry>();
    /**
     * Grows by one entry each time getLoader builds a new loader. Entries are in load order, not
     * indexed by id.
     */
    public Array<Boolean> bodyOrientation = new Array<Boolean>();
    /**
     * Two grids, one for unflipped and one for flipped frames, with one row per buffered animation
     * and eight columns. Both are allocated only while TRIndex is still -1.
     */
    private TextureRegion[][] animationTR, animationFlipTR;
    /**
     * Keyed by the same string id as loaders. Entries are added and removed together with their
     * loader.
     */
    private HashMap<String,Player> players = new HashMap<String,Player>();
    private Drawer<Sprite> drawer;
    private HashMap<String,LibGdxLoader> loaders = new HashMap<String,LibGdxLoader>();
    private BodyReader myBodyReader = new BodyReader();
    private Boolean animationRunning = false;
    private String selectedBodyPart = "";
    private int positionMoveSpeed = 3;
    /**
     * TRIndex starts at -1, which marks that no recording has started. Each start of a recording
     * increments it.
     */
    private int animationIndex = 0, TRIndex = -1;

    private Library library;
    private Texture myTX;
    private TextureRegion myTXR;
    private TextureRegion myPortraitTXR;
    private TextureRegion myFullPortraitTXR;
    private Boolean recordingImages = false, recordingFlipped = false, recordingToAnimation = true;
    private CharacterAnimation.LoopTypes recordingLoop;
    private int recordingIndex = 0;
    private String recordingFile = "";
    private static Pixmap myPixmap;
    private float playerScale = 1.0f;
    private OrthographicCamera cameraHUD;
    private float lastFBOBodyHeight = -1.0f;
    public float fboMultiplier = 1.15f;
    public float frameMultiplier = 0.75f;
    public float fboPortraitScale = 1.0f;
    /**
     * Recomputed from frameMultiplier and fboMultiplier by setFrameMultiplier and
     * setFrameBufferScale.
     */
    public float inverseScaleMultiplier = 0.86956525f;
    PixmapIO pio = new PixmapIO();
    Pixmap px = null;

    /**
     * The highest numeric id ever registered through addSpriterId. clearLoaders scans ids 1 up to
     * this value.
     */
    private int NUM_LOADERS = 0;
    private HashMap<String,String> spriterPaths = new HashMap<String,String>();
    private HashMap<String,Boolean> spriterBodyOrientations = new HashMap<String,Boolean>();

    public SpriterRenderer() {
        // The palette is read before the drawer is built because the drawer takes it. Id "0" is
        // registered before getLoader("0") so that the first loader can be found. currentBody is
        // still null when the drawer is created, so setCurrentBody must supply a body later.
        Log.i(TAG, "constructor()");
        animations = new CharacterAnimation();
        renderer = new ShapeRenderer();
        renderer.setAutoShapeType(true);
        Log.i(TAG, "loading palette.xml");
        FileHandle file = Gdx.files.internal("data\\specs\\palette.xml");
        PaletteReader paletteReader = new PaletteReader(file.read());
        palette = paletteReader.getPalette();
        addSpriterId("0","data\\animations\\basic male\\basic male.scml",false);
        drawer = new LibGdxDrawer(getLoader("0"), renderer, palette, currentBody);
        Log.i(TAG, "finished constructor()");
    }

    public String getSpriterPath(String id)
    {
        // An unregistered id gives "" rather than null, and getLoader treats "" as "no path".
        if(spriterPaths.get(id) == null){ return ""; }
        else { return spriterPaths.get(id); }
    }

    /**
     * Re-registering an id replaces both its path and its orientation. A loader already cached for
     * that id is kept and is not rebuilt.
     */
    public void addSpriterId(String id, String path, Boolean facingLeftInTex){
        if(spriterPaths.get(id) != null)
            spriterPaths.remove(id);
        if(spriterBodyOrientations.get(id) != null)
            spriterBodyOrientations.remove(id);
        spriterPaths.put(id, path);
        spriterBodyOrientations.put(id, facingLeftInTex);
        // Tracks the largest id. For example, registering "0" and then "3" leaves NUM_LOADERS at
        // 3. A non-numeric id makes Integer.valueOf throw NumberFormatException.
        if(Integer.valueOf(id) > NUM_LOADERS)
            NUM_LOADERS = Integer.valueOf(id);
    }

    public LibGdxLoader getLoader(String id){
        // Loads lazily: a cached loader is returned directly, and otherwise one is built from the
        // registered path.
        if(loaders.get(id) == null) {
            //load from file
            Integer.valueOf(id);
            String path = getSpriterPath(id);
            Log.i(TAG, "loading LibGdxLoader for spriterId #" + id + " path=" + path, true);
            if (!path.equals("")) {
                FileHandle file;
                //check if local file exists on path
                if(Gdx.files.local(path).exists()) {
                    file = Gdx.files.local(path);
                }
                //otherwise fall back to the internal file
                else if(Gdx.files.internal(path).exists()) {
                    file = Gdx.files.internal(path);
                }
                else { Log.i(TAG, "PATH SPECIFIED FOR SPRITER ID# " + id + " NOT FOUND: " + path); return null; }
                SCMLReader reader = new SCMLReader(file.read());
                Data data = reader.getData();
                LibGdxLoader loader = new LibGdxLoader(data);
                // The loader resolves the images referenced by the SCML data from the file's
                // location.
                loader.load(file.file());
                loaders.put(id, loader);
                // The Player always animates the first entity in the file and starts on "Idle".
                // update() is called once so that it has a pose before the first draw.
                Player player = new Player(data.getEntity(0));
                player.setAnimation("Idle");
                player.update();
                players.put(id,player);
                // The orientation is appended in load order, so after clearLoaders and a reload
                // the same id adds a second entry.
                bodyOrientation.add(spriterBodyOrientations.get(id));
            }else {
                Log.i(TAG, "NO PATH SPECIFIED FOR SPRITER ID# " + id);
            }
        }
        return loaders.get(id);
    }

    public Boolean getBodyOrientation(int playerId)
    {
        // Ids are stored as strings, so playerId 2 is looked up as "2". An unknown id is logged
        // and reported as false.
        if(spriterBodyOrientations.get(""+playerId) != null)
            return spriterBodyOrientations.get(""+playerId);
        else
            Log.i(TAG, "Can't find spriterBodyOrientation for #"+playerId);
        return false;
    }

    public void clearLoaders(){
        // Starts at 1, so the loader and Player for id "0", created in the constructor, always
        // survive. Each removed loader is disposed before its entry is dropped, and its Player is
        // removed with it.
        for(int i=1;i<=NUM_LOADERS;i++){
            String id = ""+i;
            if(loaders.get(id) != null) {
                loaders.get(id).dispose();
                loaders.remove(id);
                players.remove(id);
            }
        }
    }
    /**
     * Picks a multiplier from the scale bands: above 4 gives 0.25, above 2.5 gives 0.35, above 1.5
     * gives 0.5, above 0.6 gives 0.75, and anything else gives 1.
     */
    public boolean setFrameMultiplier(float scale) {
        float mult = 1f;
        if(scale > 4.0f)
            mult = 0.25f;
        else if(scale > 2.5f)
            mult = 0.35f;
        else if(scale > 1.5f)
            mult = 0.5f;
        else if(scale > 0.6)
            mult = 0.75f;

        // Returns true only when the band changes. For example, scale 2.0 gives mult 0.5, and with
        // fboMultiplier 1.15 the new inverseScaleMultiplier is 2 × 0.21 × 3.913 ≈ 1.643. Because
        // the field starts at 0.75, a first call with a scale in (0.6, 1.5] returns false.
        if(mult != frameMultiplier){
            frameMultiplier = mult;
            inverseScaleMultiplier = (1.0f / frameMultiplier) * 0.21f * (4.5f / fboMultiplier);
            return true;
        }
        else
            return false;
    }
    public void setFrameBufferScale(float portraitScale, float fboMultiplier, float imageScale) {
        Log.i(TAG, "setting IMAGE_REDUCTION_SCALE to " + imageScale);
        // The scale is stored as a global setting and read back only for the log. setImageScale
        // takes no argument and is called after the value is stored.
        ScreenManager.getInstance().setSetting(GameSettings.settingNames.IMAGE_REDUCTION_SCALE, imageScale);
        Log.i(TAG, "read back scale as " + (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.IMAGE_REDUCTION_SCALE));
        getDrawer().setImageScale();
        this.fboMultiplier = fboMultiplier;
        // Uses the current frameMultiplier together with the new fboMultiplier, so the two setters
        // may be called in either order.
        inverseScaleMultiplier = (1.0f / frameMultiplier) * 0.21f * (4.5f / fboMultiplier);
        fboPortraitScale = 1.0f * portraitScale;
    }

    public void setLibrary(Library library)
    {
        // The drawer keeps its own reference, so the library must be set through this method to
        // reach it.
        this.library = library;
        drawer.setLibrary(library);
    }

    public boolean animationExists(String animationName)
    {
        // Needs a current body whose Player is loaded. Otherwise getPlayer returns null and this
        // call throws.
        return getPlayer().getAnimation(animationName) != null;
    }

    //sets the body and updates the drawer's body and loader
    public void setCurrentBody(Body body, HashMap<String, Texture> partsImages) {
        // A null body is ignored and the previous body stays active.
        if (body != null) {
            currentBody = body;
            drawer.setBody(body, partsImages);
            String id = ""+body.playerId;
            // Switching bodies also switches the loader to the one for the body's playerId. This
            // may load the SCML file on first use, and it hands the drawer null if that id has no
            // file.
            drawer.setLoader(getLoader(id));
        }
    }

    public Body getCurrentBody() {
        return currentBody;
    }

    public BodyReader getBodyReader()
    {
        return myBodyReader;
    }
    public void setBodyReader(BodyReader br) { myBodyReader = br; }
    public Drawer<Sprite> getDrawer() {
        return drawer;
    }
    public Player getPlayer() {
        // Requires currentBody to be set. Returns null, after logging, when the body's id has no
        // loaded Player, and the callers in this class then throw on that null.
        String id = ""+currentBody.playerId;
        if (players.get(id) == null) {
            Log.i(TAG, "*** player(" + currentBody.playerId + ") is NULL");
            return null;
        } else {
            return players.get(id);
        }
    }
    public void setCamera(OrthographicCamera camera) {
        cameraHUD = camera;
    }

    public Body loadBodyFromXML(String basicCharacterBlock, String filePathUsingSystemDefault, Palette.ColorSet colorToUse) {
        Body loadedBody;
        Log.i(TAG, "loadBodyFromXML() filePath=" + basicCharacterBlock + " partSet=" + filePathUsingSystemDefault);
        // On success the loaded body gets fixed defaults: both hands open, fingers hidden,
        // unflipped, and the face and part image folders set. A null result is logged, reported as
        // an error message and returned to the caller.
        loadedBody = myBodyReader.loadBodyFromXML(basicCharacterBlock, filePathUsingSystemDefault, colorToUse);
        if (loadedBody != null) {
            loadedBody.left_open = true;
            loadedBody.right_open = true;
            loadedBody.show_fingers = false;
            loadedBody.flipX = false;
            loadedBody.face.imagesPath = "data/body parts";
            loadedBody.partsImagesPath = "data/body parts/fantasy";
        } else {
            String msg = "loadBodyFromXML(): Could not load XML body parts for " + basicCharacterBlock + " partSet=" + filePathUsingSystemDefault;
            Log.i(TAG, msg);
            ScreenManager.getInstance().getGame().sendSentryMessage(MyGdxGame.errorMessageTypes.ERROR, msg, null);
        }
        return loadedBody;
    }

    public void initialize(AssetManager myModel) {
        // The font comes from the library's asset manager, and both label styles share it. The
        // AssetManager argument is not used.
        font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/font.fnt");

        ls_white = new Label.LabelStyle(font, Color.WHITE);
        ls_black = new Label.LabelStyle(font, Color.BLACK);
        initialized = true;
    }
    public Boolean isInitialized()
    {
        return initialized;
    }
    public SpriteBatch getBatch() {
        return batch;
    }
    public void setBatch(SpriteBatch batch) {
        this.batch = batch;
        // The drawer gets the same batch, so the drawer and this class always draw into one batch.
        drawer.setBatch(batch);
    }

    public void drawBody(long elapsedTime, int x, int y) {
        // Does nothing without a body or a batch.
        if(currentBody == null) return;
        if (batch == null) return;
        batch.begin();
        // The animation advances only while animationRunning is set. Otherwise the Player is drawn
        // at its current time.
        if(animationRunning) getPlayer().update();
        getPlayer().setPosition(x,y);
        // Both passes go to the same position and scale, and the "pre" pass is drawn first so the
        // normal pass lands on top of it.
        drawer.draw(getPlayer(), getPlayer().getX(), getPlayer().getY(), "pre", playerScale);
        if(currentBody.debug) System.out.println("--------------NORMAL---------------");
        drawer.draw(getPlayer(), getPlayer().getX(), getPlayer().getY(), "", playerScale);
        if(currentBody.debug) System.out.println("----------------END---------------");
        batch.end();
    }
    public Pixmap getPortraitPixmap() {
        // Both preconditions are checked here so that the render method can rely on currentBody.
        if(currentBody == null) {
            Log.i(TAG, "currentBody is null");
            return null;
        }
        if (batch == null) {
            Log.i(TAG, "batch is null");
            return null;
        }

        return renderPortraitToFramebufferPixmap();
    }

    public Pixmap getFullBodyPortraitPixmap(float frameXOffset) {
        if(currentBody == null) {
            return null;
        }
        if (batch == null) {
            return null;
        }

        return renderFullBodyPortraitToFramebufferPixmap(frameXOffset);
    }
    /**
     * Captures one square frame of the current pose from the body's fbo. Unlike the portrait
     * getters, it does not check currentBody for null.
     */
    public Pixmap getTextureRegionPixmap() {
        if (batch == null) return null;
        boolean fboBound = false;
        try {
            if (cameraHUD != null) {
                // The batch must be ended before its projection changes. The HUD camera keeps
                // captures independent of the game camera.
                if (batch.isDrawing()) batch.end();
                cameraHUD.update();
                batch.setProjectionMatrix(cameraHUD.combined);
            }
            // fboBound records that begin() succeeded, so the catch block unbinds only a
            // framebuffer that was actually bound.
            currentBody.fbo.begin();
            fboBound = true;
            // The clear alpha comes from bodyBackAlpha, so the captured background is transparent
            // when that value is 0.
            Gdx.gl.glClearColor(0, 0.5f, 0.5f, currentBody.bodyBackAlpha);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            if (!batch.isDrawing()) batch.begin();
            float scaleMultiplier = 1.35f * currentBody.relativeScale * 0.53f;
            float scaleFactor = scaleMultiplier * currentBody.getBodyScale();
            // The drawing scale is inversely proportional to frameSize. For example, relativeScale
            // 1, body scale 1 and frameSize 2 give sc = 0.7155 / 2 ≈ 0.358.
            float sc = (1.0f / currentBody.frameSize) * scaleFactor;
            // The vertical offset grows with frameSize and is corrected for height. For example,
            // frameSize 2 and bodyHeight 0.8 give -90 + 180 × 0.2 = -54. bodyHeight 1.1 uses the
            // smaller factor: -90 + 90 × (-0.1) = -99.
            float offset = -45.0f * (currentBody.frameSize - 1 + 1);
            if(currentBody.bodyHeight < 0.9f)
                offset += 180.0f * (1.0f - currentBody.bodyHeight);
            else
                offset += 90.0f * (1.0f - currentBody.bodyHeight);

            float x1 = 0.0f;
            float y1 = offset * currentBody.heightScale;

            drawer.draw(getPlayer(), x1, y1, "pre", sc);
            drawer.draw(getPlayer(), x1, y1, "", sc);


            // The batch is ended before the read so that the queued sprites are flushed into the
            // framebuffer.
            batch.end();

            // The crop is fboH pixels wide and centred on the fbo, shifted right, with thinner
            // bodies shifted further. For example, fboW 400, fboH 200 and thickness 1 give 200 -
            // 100 + 30 = 130 unflipped and 133 when flipped.
            int xOffset, xFrameWidth;
            xFrameWidth = currentBody.fboH;
            if (currentBody.flipX) {
                xOffset = (int) ((currentBody.fboW * 0.5f) - (currentBody.fboH * 0.5f) + (currentBody.fboH * 0.165f) + (currentBody.fboH * 0.35f) * (1.0f - currentBody.bodyThickness));
            } else {
                xOffset = (int) ((currentBody.fboW * 0.5f) - (currentBody.fboH * 0.5f) + (currentBody.fboH * 0.15f) + (currentBody.fboH * 0.35f) * (1.0f - currentBody.bodyThickness));
            }

            int yOffset = (int) (currentBody.fboH * 0.00f);
            // The read happens while the fbo is still bound. Calling end() first would read the
            // screen instead.
            Pixmap pm = getFrameBufferPixmap(xOffset, yOffset, xFrameWidth, currentBody.fboH);
            currentBody.fbo.end();
            Log.i(TAG, "rendered animation texture");
            return pm;
        } catch (Exception re) {
            Log.i(TAG, "getTextureRegionPixmap() error while rendering animation texture");
            // Cleans up in the same order as the normal path so that the batch and fbo are not
            // left active after a failure.
            if (batch.isDrawing()) batch.end();
            if (fboBound) currentBody.fbo.end();
            ScreenManager.getInstance().getLibrary().logErrorStream("getTextureRegionPixmap()", re);
            return null;
        }
    }
    public Pixmap renderPortraitToFramebufferPixmap() {
        if (batch == null) return null;
        boolean fboBound = false;
        try {
            if (cameraHUD != null) {
                if (batch.isDrawing()) batch.end();
                cameraHUD.update();
                batch.setProjectionMatrix(cameraHUD.combined);
            }
            currentBody.fboPortrait.begin();
            fboBound = true;
            // Cleared to transparent white, so uncovered pixels of the portrait have alpha 0.
            Gdx.gl.glClearColor(1, 1, 1, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            if (!batch.isDrawing()) batch.begin();

            //per-character default portrait offsets, as fractions of the screen size
            float portraitYOffset = 0.0f;
            float portraitXOffset = 0.0f;
            float yOffset = 1.245f;
            float xOffset = 0.332f;
            // Default offsets per playerId: ids 1, 4 and 6 set both offsets, ids 3 and 7 change
            // only yOffset and keep xOffset 0.332, and any other id keeps yOffset 1.245 with
            // xOffset 0.
            if (getCurrentBody().playerId == 1) {
                yOffset = 0.581f;
                xOffset = 0.166f;
            } else if (getCurrentBody().playerId == 3) {
                yOffset = -0.332f;
            } else if (getCurrentBody().playerId == 4) {
                yOffset = 0.913f;
                xOffset = 0.183f;
            } else if (getCurrentBody().playerId == 6) {
                yOffset = 1.300f;
                xOffset = 0.100f;
            } else if (getCurrentBody().playerId == 7) {
                yOffset = -0.332f;
            } else {
                xOffset = 0.0f;
            }

            // In town, the same shift is applied after the per-id defaults, for example id 1
            // becomes 0.033 and -0.332.
            if (inTown) {
                yOffset -= 0.548f;
                xOffset -= 0.498f;
            }

            //the body's own portrait offsets override the defaults when set
            if(getCurrentBody().usingIdle1ForPortrait) {
                if (getCurrentBody().portraitYOffset1 != 0.0f) {
                    yOffset = getCurrentBody().portraitYOffset1;
                    portraitYOffset = yOffset;
                } else if (getCurrentBody().portraitYOffset != 0.0f) {
                    yOffset = getCurrentBody().portraitYOffset;
                    portraitYOffset = yOffset;
                }
                if (getCurrentBody().portraitXOffset1 != 0.0f) {
                    xOffset = getCurrentBody().portraitXOffset1;
                    portraitXOffset = xOffset;
                } else if (getCurrentBody().portraitXOffset != 0.0f) {
                    xOffset = getCurrentBody().portraitXOffset;
                    portraitXOffset = xOffset;
                }
            }else{
                if (getCurrentBody().portraitYOffset != 0.0f) {
                    yOffset = getCurrentBody().portraitYOffset;
                    portraitYOffset = yOffset;
                }
                if (getCurrentBody().portraitXOffset != 0.0f) {
                    xOffset = getCurrentBody().portraitXOffset;
                    portraitXOffset = xOffset;
                }
            }

            // The scale follows screen height relative to 1440. For example, height 1440 and
            // bodyScale 1 give 3.9 × 0.95 = 3.705, which portraitScale then multiplies.
            float sc = Gdx.graphics.getHeight() / 1440.0f * 3.9f * currentBody.bodyScale * 0.95f;
            float scalePortrait = currentBody.portraitScale * sc;
            // The offsets are screen fractions, truncated to whole pixels and negated. For
            // example, width 2560 and xOffset 0.166 give x1 = -(int)424.96 = -424.
            float x1 = -(int) (Gdx.graphics.getWidth() * xOffset);
            float y1 = -(int) (Gdx.graphics.getHeight() * yOffset);
            // Taller bodies are drawn slightly higher: bodyHeight 1.2 gives factor 0.98. factor is
            // reused later for the frame width, after y1 has already been scaled.
            float factor = 1.0f - (currentBody.bodyHeight - 1.0f) * 0.10f;
            y1 *= factor;
            Log.i(TAG, "renderPortraitToFramebufferPixmap(): screenratio=" + currentBody.screenRatio + " scale=" + scalePortrait + " x1=" + x1 + " y1=" + y1 + " gdx.w=" + Gdx.graphics.getWidth() + " gdx.h=" + Gdx.graphics.getHeight() + " xOffset=" + xOffset + " yOffset=" + yOffset + " portraitYOffset=" + portraitYOffset + " portraitXOffset=" + portraitXOffset + " usingIdle1=" + getCurrentBody().usingIdle1ForPortrait + " fboPortraitW=" + currentBody.fboPortraitW + " fboPortraitH=" + currentBody.fboPortraitH, true);

            drawer.draw(getPlayer(), x1, y1, "pre", scalePortrait);
            drawer.draw(getPlayer(), x1, y1, "", scalePortrait);


            batch.end();

            // The crop width comes from portraitH and fboPortraitScale. On a screen ratio of 2.0
            // it is multiplied by 1.88 / 2.0 = 0.94.
            int xFrameWidth = (int) (currentBody.portraitH * currentBody.fboPortraitScale);
            //narrow the frame on screens wider than 1.88
            if (currentBody.screenRatio > 1.88f) {
                float factor1 = 1.0f;
                factor = factor1 * (1.88f / currentBody.screenRatio);
                xFrameWidth = (int) (xFrameWidth * factor);
            }
            float yFrameHeight = currentBody.fboPortraitH;
            int x, y = (int)(currentBody.fboPortraitH * 0.0f);
            // This simplifies to fboPortraitW × 0.19 × bodyThickness, so a thickness of 0.5 halves
            // the left margin.
            x = (int) (currentBody.fboPortraitW * 0.19f * (1.0f - (1.0f - currentBody.bodyThickness) * 1.0f)); //accounts for narrow or thin body skinnyness
            if(currentBody.playerId == 0) {
                //shift the frame by how far the screen ratio is from 1.88
                if(currentBody.screenRatio < 1.88f) {
                    x += ((1.0f - 1.88f / currentBody.screenRatio) * 0.250f * currentBody.fboPortraitW);
                }else{
                    x -= ((1.0f - currentBody.screenRatio / 1.88f) * 0.6f * currentBody.fboPortraitW);
                }
            }else{
                ScreenManager.getInstance().getGame().getPlatformType();
            }

            try {
                // The crop is read while fboPortrait is still bound, and both paths unbind it
                // before returning.
                Pixmap pm = getFrameBufferPixmap(x, y, xFrameWidth, (int) yFrameHeight);
                currentBody.fboPortrait.end();
                return pm;
            } catch (Exception e) {
                Log.i(TAG, "error on retrieving portrait, loaded broken image");
                Log.i(TAG, "ending fboPortrait");
                currentBody.fboPortrait.end();
                return null;
            }
        } catch (Exception ex) {
            Log.i(TAG, "error on retrieving portrait:" + ex.toString(), true);
            if (batch.isDrawing()) batch.end();
            if (fboBound) currentBody.fboPortrait.end();
            return null;
        }
    }

    //xOffset places the frame as a fraction of the portrait frame buffer width
    private Pixmap renderFullBodyPortraitToFramebufferPixmap(float xOffset) {
        float factor;
        if (batch == null) return null;
        boolean fboBound = false;
        try {
            if (cameraHUD != null) {
                if (batch.isDrawing()) batch.end();
                cameraHUD.update();
                batch.setProjectionMatrix(cameraHUD.combined);
            }
            currentBody.fboPortrait.begin();
            fboBound = true;
            // Cleared to transparent cyan, so uncovered pixels of the full-body portrait have
            // alpha 0.
            Gdx.gl.glClearColor(0, 1, 1, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            if (!batch.isDrawing()) batch.begin();
            Log.i(TAG, "inTown=" + inTown);
            // Uses the same screen-height scaling as the head portrait but a smaller factor. For
            // example, height 1440 and bodyScale 1 give 1.04 × 0.95 = 0.988.
            float sc = Gdx.graphics.getHeight() / 1440.0f * 1.04f * currentBody.bodyScale * 0.95f;

            float x1;
            float y1 = 0.0f;
            // In town the body is moved right by 27% of the width and up to half the height, and
            // screens narrower than 1.88 move it further right. Outside town, x1 = -(0.23 - (1.88
            // - ratio) × 0.10) × width, with y1 at 0.
            if(inTown) {
                x1 = (int) (Gdx.graphics.getWidth() * 0.27f * ((1.88 - currentBody.screenRatio) * 0.5 + 1.0));
                y1 = (int) (Gdx.graphics.getHeight() * 0.5f);
            }
            else {
                x1 = -(int) (Gdx.graphics.getWidth() * 0.23f - (1.88 - currentBody.screenRatio) * 0.10f * Gdx.graphics.getWidth());
            }
            //taller bodies are lowered and scaled down
            if(currentBody.bodyHeight > 1.0f) {
                if(inTown)
                    y1 *= (1.0f - (currentBody.bodyHeight - 1.0f));
                else
                    y1 = -45.0f * (1.0f - (currentBody.bodyHeight - 1.0f));
                if(!inTown) y1 -= Gdx.graphics.getHeight() * 0.04f;
                sc *= (1.0f - (currentBody.bodyHeight - 1.0f) * 0.50f);

            }
            Log.i(TAG, "renderFullBodyPortraitToFramebufferPixmap(): screenratio=" + currentBody.screenRatio + " scale=" + sc + " x1=" + x1 + " y1=" + y1 + " gdx.w=" + Gdx.graphics.getWidth() + " gdx.h=" + Gdx.graphics.getHeight() + " fboPortraitW=" + currentBody.fboPortraitW + " fboPortraitH=" + currentBody.fboPortraitH + " bodyThickness=" + currentBody.bodyThickness + " frameXOffset=" + xOffset + " xOffset=" + 0.0f + " yOffset=" + 0.03f, true);
            drawer.draw(getPlayer(), x1, y1, "pre", sc);
            drawer.draw(getPlayer(), x1, y1, "", sc);

            batch.end();

            float xFrameWidth = currentBody.portraitH * currentBody.fboPortraitScale;
            //narrow the frame on screens wider than 1.88
            if (currentBody.screenRatio > 1.88f) {
                float factor1 = 1.0f;
                factor = factor1 * (1.88f / currentBody.screenRatio);
                xFrameWidth = xFrameWidth * factor;
            }
            // Equals fboPortraitH × (2 - bodyHeight), so bodyHeight 1.2 captures 80% of the
            // height.
            float yFrameHeight = currentBody.fboPortraitH * (1.0f - currentBody.bodyHeight + 1.0f);
            // The left edge starts at xOffset as a fraction of the fbo width. Thinner bodies pull
            // it left by up to a quarter of the frame width.
            int x = (int) (currentBody.fboPortraitW * xOffset - (1.0f - currentBody.bodyThickness) * 0.25f * xFrameWidth); //accounts for narrow or thin body skinnyness
            int y = 0;
            // For ratios below 1.88 the correction is negative, so x moves left, for example by
            // 0.0175 frame widths at ratio 1.6. The other branch scales by thickness and by
            // xOffset.
            if (currentBody.screenRatio < 1.88f) {
                float factor1 = 0.1f;
                x = (int) (x + factor1 * (1.0f - 1.88f / currentBody.screenRatio) * xFrameWidth);
            }else{
                x = (int) (x - 0.65f * (1.0f - currentBody.screenRatio / 1.88f) * ((currentBody.bodyThickness - 1.0f) * 3.0f + 1.0f) * xFrameWidth * (1.0f - xOffset * 5.0f * currentBody.bodyThickness));
            }
            try {
                Pixmap pm = getFrameBufferPixmap(x, y, (int) xFrameWidth, (int) yFrameHeight);
                currentBody.fboPortrait.end();
                return pm;
            } catch (Exception e) {
                Log.i(TAG, "error on retrieving portrait, loaded broken image");
                Log.i(TAG, "ending fboPortrait");
                currentBody.fboPortrait.end();
                return null;
            }
        } catch (Exception ex) {
            Log.i(TAG, "error on retrieving full portrait:" + ex.toString(), true);
            if (batch.isDrawing()) batch.end();
            if (fboBound) currentBody.fboPortrait.end();
            return null;
        }
    }

    public void startRecordingImagesAsAnimations() {
        // Starts recording the animation at the head of the buffer. The head entry is read here
        // but is not removed, and the recording state is reset to unflipped, frame 0.
        SpriteBatch batch = getBatch();
        if (batch == null) return;
        // An empty buffer ends recording and restores Idle instead of starting a recording.
        if (animationLoadBuffer.size == 0) {
            Log.i(TAG, "End of animation load buffer ... stopping");
            stopRecordingImages();
            return;
        }
        // The frame grids are sized on the first start only, using the buffer size at that time.
        if (TRIndex == -1) {
            animationTR = new TextureRegion[animationLoadBuffer.size][8];
            animationFlipTR = new TextureRegion[animationLoadBuffer.size][8];
        }

        TRIndex++;
        recordingFile = animationLoadBuffer.get(0).animationName;
        recordingLoop = animationLoadBuffer.get(0).loopType;
        Log.i(TAG, "Starting recording of " + recordingFile);
        // Switching animation also hides or shows the alternate leg parts and resets the time to
        // 0.
        setCurrentAnimation(recordingFile);
        Log.i(TAG, "animation length: " + getPlayer().getAnimation().length);
        recordingIndex = 0;
        recordingImages = true;
        animationRunning = true;
        recordingFlipped = false;
        currentBody.flipX = false;
        recordingToAnimation = true;
    }

    private void stopRecordingImages() {
        // Recording always ends on an unflipped Idle pose with the animation stopped.
        animationRunning = false;
        recordingImages = false;
        setCurrentAnimation("Idle");
        currentBody.flipX = false;
    }

    public Boolean doneRecordingImages() {
        return !recordingImages;
    }

    @Override
    public void dispose() {
        Log.i(TAG, "SpriterRenderer.dispose()");
        // The batch is disposed here even though it was supplied through setBatch, so the caller
        // must not dispose it again. Each cached loader is disposed before the maps are cleared.
        if (batch != null) batch.dispose();
        for (LibGdxLoader lgl : loaders.values())
            lgl.dispose();
        loaders.clear();
        players.clear();
        drawer.dispose();
        renderer.dispose();
        // font is set only by initialize, so calling dispose before initialize throws here.
        font.dispose();

    }

    public void saveTexturetoPNG(Texture txr, String filename) {
        try {
            if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
                Log.i(TAG, "saving texture to " + filename);
            // Any existing file is deleted first, so the PNG always replaces the old one. Paths
            // are local-storage paths.
            if (Gdx.files.local(filename).exists()) {
                if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
                    Log.i(TAG, "   deleting existing file");
                Gdx.files.local(filename).delete();
            }
            if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
                Log.i(TAG, "   assigning file handle");
            FileHandle fh = Gdx.files.local(filename);
            if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG) Log.i(TAG, "   checking preparation");
            // Texture data that is not yet prepared must be prepared before consumePixmap can
            // return its pixels.
            if (!txr.getTextureData().isPrepared()) {
                if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG) Log.i(TAG, "   preparing");
                txr.getTextureData().prepare();
            }
            if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
                Log.i(TAG, "   consuming pixmap");
            Pixmap pixmap = txr.getTextureData().consumePixmap();
            if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG) Log.i(TAG, "   writing");
            PixmapIO.writePNG(fh, pixmap);
            // The pixmap is disposed only when the texture data reports that the consumer owns it.
            // Otherwise it still belongs to the texture.
            if (txr.getTextureData().disposePixmap()) {
                pixmap.dispose();
            }
            if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG) Log.i(TAG, "   done");

        } catch (Exception w) {
            if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
                Log.i(TAG, "saveTexturetoPNG Error: " + w.toString());
        }
    }

    /**
     * Writes the given pixmap as PNG to local storage, replacing any existing file. The pixmap is
     * neither disposed nor modified.
     */
    public void savePixmaptoPNG(Pixmap pixmap, String filename) {
        try {
            if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
                Log.i(TAG, "saving texture to " + filename);
            if (Gdx.files.local(filename).exists()) {
                if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
                    Log.i(TAG, "   deleting existing file");
                Gdx.files.local(filename).delete();
            }
            if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
                Log.i(TAG, "   assigning file handle");
            PixmapIO.writePNG(Gdx.files.local(filename), pixmap);
            if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG) Log.i(TAG, "   done");

        } catch (Exception w) {
            if (ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
                Log.i(TAG, "saveTexturetoPNG Error: " + w.toString());
        }
    }

    public void drawTX(int x1, int y1) {
        // Needs a non-null batch and myTX.
        batch.begin();
        Log.i(TAG, "drawTX()");
        batch.draw(myTX, x1, y1);
        batch.end();
    }

    /**
     * Reads from whichever framebuffer is bound at the time, so callers must call this before
     * ending their fbo. As in OpenGL, xStart and yStart count from the bottom-left corner. The
     * caller owns and must dispose the returned pixmap. Any exception gives null.
     */
    public Pixmap getFrameBufferPixmap(int xStart, int yStart, int w, int h) {
        try {
            // read rows without padding
            Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

            // create the Pixmap instance
            Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);

            //return byte buffer from Pixmap
            ByteBuffer pixels = pixmap.getPixels();

            // ... and read it from the bound FrameBuffer
            Gdx.gl.glReadPixels(xStart, yStart, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);

            return pixmap;
        }catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The body and face parts are removed, the body parts of the gender's basic body ("Female"
     * reads "basic female parts.xml") take their place in the body's skin colours, and the gender
     * is recorded afterwards. The face parts are left for the caller to add for the new gender.
     */
    public void setGender(String genderSet1) {
        // Removing every body and face part first keeps parts of the old gender from mixing with
        // the new ones.
        currentBody.removeAllParts("body");
        currentBody.removeAllParts("face");
        // For example, "Female" gives folder "basic female" and file "data/animations/basic
        // female/parts/basic female parts.xml".
        String folder = "basic " + genderSet1.toLowerCase();
        // The colours come from the body's default base, dark and light sets. Their ids are parsed
        // with Integer.valueOf, so non-numeric values throw. A null result from loadBodyFromXML
        // makes getParts throw.
        Body genderBody = loadBodyFromXML("data/animations/" + folder + "/parts/" + folder + " parts.xml", "",
                new Palette().new ColorSet(currentBody.defaultColorBaseSet, currentBody.defaultColorDarkSet, currentBody.defaultColorLightSet,
                        Integer.valueOf(currentBody.defaultColorBase), Integer.valueOf(currentBody.defaultColorDark), Integer.valueOf(currentBody.defaultColorLight)));
        currentBody.addParts(genderBody.getParts());
        currentBody.path = genderBody.path;
        currentBody.gender = genderSet1;

    }

    private Slider createPartSlider(String inType, String filter, Boolean addNone) {
        // The range is 1 to the number of options, or 0 to that number when addNone is set, in
        // steps of 1. The current part's indexId is the starting value, and a missing part leaves
        // the slider at its minimum.
        int max = myBodyReader.getPartOptionSet(inType).size();
        float start = 1.0f;
        if (addNone == true) start = 0.0f;
        Slider s = new Slider(start, max, 1, false, ss);
        if(filter.equals("face")) {
            if(currentBody.face.getPart(inType) != null)
                s.setValue(currentBody.face.getPart(inType).indexId);
        }else if(currentBody.getPart(inType) != null)
            s.setValue(currentBody.getPart(inType).indexId);
        s.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
            }
        });
        return s;
    }

    private Slider createWeaponPartSlider(ArrayList<BodyReader.ItemKeys> weaponType, String inType, Boolean addNone) {
        // The slider value is a 1-based position in weaponType, with 0 as "none".
        int max = weaponType.size();
        float start = 1.0f;
        if (addNone == true) start = 0.0f;
        Slider s = new Slider(start, max, 1, false, ss);
        if (currentBody.getWeaponPart(inType) != null) {
            int v = 0;
            // Finds the list entry whose set name and index match the equipped weapon. With no
            // match the slider shows 0, and a match at list position 2 shows 3.
            for (int i = 0; i < max; i++) {
                if (weaponType.get(i).setName.equals(currentBody.getWeaponPart(inType).indexSet) && weaponType.get(i).partIndex == currentBody.getWeaponPart(inType).indexId)
                    v = i + 1;
            }
            s.setValue(v);
        }
        s.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                //slider value 0 means no weapon
                if ((int) s.getValue() != 0) {
                    String setName = weaponType.get((int) s.getValue() - 1).setName;
                    int id = weaponType.get((int) s.getValue() - 1).partIndex;
                    currentBody.setWeaponTypeSet(inType, setName, id);
                }
            }
        });
        return s;
    }

    private ARectangle createColorChooser(String group, String part, String inSet, int x, int y) {
        Color color;
        String drawerGroup = part;
        // The colour is looked up with the full group, part and set before drawerGroup is chosen.
        color = currentBody.getTypeColor(palette, group, part, inSet);

        //weapon and shield parts are named by part, everything else by group
        if(!part.equals("primary_weapon") && !part.equals("secondary_weapon") && !part.equals("shield") && !part.equals("shield_strap") && !part.equals("back_weapon") && !part.equals("hip_weapon"))
            drawerGroup = group;

        // The rectangle's name is drawerGroup + ":" + inSet. For example, group "armor", part
        // "shield" and set "base" give "shield:base", while a non-weapon part in group "armor"
        // gives "armor:base".
        ARectangle a = new ARectangle(drawerGroup+":"+inSet, renderer, color, 0, 0, x, y);
        final ARectangle myA = a;
        a.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // Clicking a rectangle clears the previous outline and toggles the selection:
                // clicking the selected rectangle again deselects it and resets the type to "".
                if(colorRectSelected != null)
                    colorRectSelected.clearOutlineColor();
                if(colorRectSelected == myA) {
                    colorRectSelected = null;
                    colorRectSelectedType = "";
                }else{
                    colorRectSelected = myA;
                    colorRectSelectedType = part;
                }
            }
        });
        return a;
    }

    public void setTime(float value) {
        // The float is rounded with Math.round, so 12.5 becomes 13 and 12.4 becomes 12. It has no
        // effect when no animation is set.
        if (getPlayer().getAnimation() != null)
            getPlayer().setTime(Math.round(value));
    }

    public void setAnimationNoTimeReset(String name) {
        getPlayer().setAnimationNoTimeReset(name);
    }

    public void setCurrentAnimation(String s) {
        // Every change first shows all four alternate leg parts, so hiding never carries over from
        // the previous animation. The body must contain all four parts or this throws.
        currentBody.getPart("right_foot_out").hidden = "";
        currentBody.getPart("right_lower_leg_out").hidden = "";
        currentBody.getPart("left_foot_alt").hidden = "";
        currentBody.getPart("left_lower_leg_alt").hidden = "";

        // The match is case-sensitive and anywhere in the name, so "WalkFast" and "QuickReload"
        // also hide the alternate legs.
        if (s.contains("Walk") || s.contains("Run") || s.contains("Reload")) {
            currentBody.getPart("right_foot_out").hidden = "true";
            currentBody.getPart("right_lower_leg_out").hidden = "true";
            currentBody.getPart("left_foot_alt").hidden = "true";
            currentBody.getPart("left_lower_leg_alt").hidden = "true";
        }
        getPlayer().setAnimation(s);
        // The time is reset so that every animation change starts from its first frame.
        getPlayer().setTime(0);
    }
    @Override
    public void write(Kryo kryo, Output output) {
        // Writes eleven values. read() must consume them in exactly this order and with the same
        // types. Loaders, players, drawer, batch and styles are not serialized.
        GameLoader loader = ScreenManager.getInstance().getGameLoader();
        try {
            kryo.writeObjectOrNull(output, currentBody, Body.class);
            loader.kWriteBoolean(output, inTown);
            loader.kWriteString(output, lastPaletteDrawerSelectedColorSet);
            loader.kWriteInt(output, lastPaletteDrawerSelectedColorID);
            loader.kWriteBoolean(output, isDirty);
            loader.kWriteBoolean(output, animationRunning);
            loader.kWriteString(output, selectedBodyPart);
            loader.kWriteInt(output, positionMoveSpeed);
            loader.kWriteInt(output, animationIndex);
            loader.kWriteInt(output, TRIndex);
            loader.kWriteFloat(output, playerScale);
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e.toString());
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }

    @Override
    public void read(Kryo kryo, Input input) {
        GameLoader loader = ScreenManager.getInstance().getGameLoader();
        try {
            // Mirrors write() field by field. A failure partway leaves the earlier fields updated
            // and the later ones unchanged. The drawer is not told about the restored body, so
            // setCurrentBody is still needed.
            currentBody = kryo.readObjectOrNull(input, Body.class);
            inTown = loader.kReadBoolean(input);
            lastPaletteDrawerSelectedColorSet = loader.kReadString(input);
            lastPaletteDrawerSelectedColorID = loader.kReadInt(input);
            isDirty = loader.kReadBoolean(input);
            animationRunning = loader.kReadBoolean(input);
            selectedBodyPart = loader.kReadString(input);
            positionMoveSpeed = loader.kReadInt(input);
            animationIndex = loader.kReadInt(input);
            TRIndex = loader.kReadInt(input);
            playerScale = loader.kReadFloat(input);
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e.toString());
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }
}
