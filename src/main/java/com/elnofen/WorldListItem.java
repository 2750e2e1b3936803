package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Builds one row of the world selection table: the world picture, a build label and a status
 * message.
 */
public class WorldListItem {

    private static final String TAG = "WorldListItem";

    private float myHeight;
    private float scale;
    private Skin uiSkin;
    private Library library;
    World world;
    NinePatchDrawable background;
    NinePatch patch;
    Boolean selected = false;
    Boolean selectable = true;
    Boolean phoneMode = false;

    SelectedItem si;
    ScrollPane panelGates;
    private int scrollSliderSize = 72;

    // calculated sizes
    private int gap;
    private int buttonSize;
    private int valueWidth;
    private int smallGap;
    private int medGap;
    private int frameSize;
    private int iconSize;
    private int smallIconSize;
    private int tinyIconSize;


    public WorldListItem(World world, Library lib, float scale, Skin uiSkin, SelectedItem selectedWorld, Boolean selectable, ScrollPane p){
        this.library = lib;
        this.scale = scale;
        this.uiSkin = uiSkin;
        this.world = world;
        this.si = selectedWorld;
        this.selectable = selectable;
        this.panelGates = p;
        // The PHONE_MODE setting must hold a Boolean, or this cast throws ClassCastException.
        phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        if (scale < 1.0f)
            scrollSliderSize = 36;			// for small screens
        // calculate size and position once
        gap = (int)(15 * scale);
        buttonSize = (int) (64 * scale);
        valueWidth = (int)(100 * scale);
        smallGap = (int)(5*scale);
        medGap = (int)(10*scale);

        frameSize = (int)(74*scale);
        iconSize = buttonSize;
        smallIconSize = (int)(48*scale);
        tinyIconSize = (int)(24*scale);

    }

    /**
     * add the world select row info
     * @param t					LibGDX table where we add our world
     * @param width				width to use for the info
     * @param height			height of a row
     * @param freeToPlay		if still true, can be played without purchase
     * @param downloaded		if still true, is already on the device
     * @param price				If not empty, unlockable for price.
     * @param expansionReady	if true, all expansion packs downloaded and installed for routes
     * @param upgradesAvailable	if true, the expansion upgrade requires upgrading to upgradesVersion
     * @param build				The build number for this world
     * @return                 the table with the added row
     */
    public Table addWorldRow(Table t, int width, int height, Boolean freeToPlay, Boolean availableForPlay, Boolean downloaded, String price, Boolean primaryExpansionPack, Boolean expansionReady, Boolean upgradesAvailable, String upgradesVersion, Boolean librariesAreLoaded, int build, Boolean unavailableForQuest) {
        // Every Boolean parameter is unboxed, so a null one throws NullPointerException; price
        // must be non-null on the unregistered path. With width 600 at scale 1, iw is 526 and the
        // info cell is 526 - 64 - 5 = 457.
        float iw = width - frameSize;     // info width for each item

        Stack mystack = new Stack();
        String infoString = "";
        Boolean greyedOut = false;
        // Checks run in priority order: quest restriction first, then availability, then
        // registration, then download state.
        if (unavailableForQuest){
            infoString = "Not Available for Current Quest";
            greyedOut = true;
        } else if (availableForPlay) {
            if (!ScreenManager.getInstance().getGameSettings().isRegistered()){
                // the unregistered version of the game only allows 4 levels in the base game
                if (freeToPlay){
                    if (price.equals("") && !Library.BETA_RELEASE){
                        infoString = "Free to play up to level 4";
                    } else {
                        // Later assignments overwrite earlier ones, so the Steam text wins over
                        // the beta text, which wins over the price text.
                        infoString = "Free to play up to level 4.\nUnlock base game for " + price;
                        if (Library.BETA_RELEASE){
                            infoString = "Free to play " + "(BETA version)";
                        }
                        if (ScreenManager.getInstance().getGame().isUsingSteam()){
                            infoString = "Free to play. Select then click INFO\nbutton to view on the Steam Store.";
                        }
                    }
                }  else {
                    // Outside beta, an empty price on a locked world is taken as a failed store
                    // lookup, and the row is greyed out.
                    if (price.equals("") && !Library.BETA_RELEASE){
                        infoString = "Can't connect to Google Play...";
                        greyedOut = true;
                    } else {
                        infoString = "Unlockable for " + price + " once\nbase game unlocked";
                        if (Library.BETA_RELEASE){
                            infoString += " (free for BETA)";
                        }
                        if (ScreenManager.getInstance().getGame().isUsingSteam()){
                            infoString = "Locked. Select then click the INFO\nbutton to view on the Steam Store.";
                        }
                    }
                }
            } else {
                // play is allowed for the player; infoString stays "" unless there is something to report
                if (downloaded) {
                    if (downloaded && !primaryExpansionPack) {
                        // we are downloaded, but the primary expansion pack is missing
                        if (!ScreenManager.getInstance().getGame().isUsingSteam()){
                            infoString = "Tap the DOWNLOAD button\nto get files and install ...";
                        } else {
                            infoString = "Go into Steam app and make sure all\nupdates have been loaded, then restart.";
                        }

                    } else {
                        if (!librariesAreLoaded){
                            if (!ScreenManager.getInstance().getGame().isUsingSteam()){
                                infoString = "Problem loading libraries.\nClick INFO for details.";
                            } else {
                                infoString = "Go into Steam app and make sure all\nupdates have been loaded, then restart.";
                            }
                        } else {
                            // If the expansion is not ready, infoString stays empty and no message
                            // is shown.
                            if (downloaded && primaryExpansionPack && expansionReady) {
                                if (upgradesAvailable) {
                                    infoString = "Available expansion upgrade\n" + "requires upgrade to " + upgradesVersion + ".";
                                } else {
                                    if (!ScreenManager.getInstance().getGame().isUsingSteam()){
                                        infoString = "Upgrade available. Tap DOWNLOAD\nto get files and install.";
                                    } else {
                                        infoString = "Go into Steam app and make sure all\nupdates have been loaded, then restart.";
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // not downloaded.. need to show info to allow user to download and install
                    infoString = "Unlockable for " + price;
                    if (Library.BETA_RELEASE){
                        infoString += "\n(free for BETA)";
                    }
                    if (ScreenManager.getInstance().getGame().isUsingSteam()){
                        infoString = "Locked. Select then click the INFO\nbutton to view on the Steam Store.";
                    }
                }
            }
        } else {
            // this is not yet playable
            infoString = "Coming soon...";
            greyedOut = true;
        }

        Label infoL = new Label(infoString, uiSkin, "title");
        // Steam text is drawn at 0.75 of scale. Elsewhere it is drawn at 1.0, or 1.25 on Android
        // in phone mode.
        if (ScreenManager.getInstance().getGame().isUsingSteam()){
            infoL.setFontScale(scale * 0.75f);
        }
        else {
            infoL.setFontScale(scale * 1.0f);
            if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID && phoneMode)
                infoL.setFontScale(scale * 1.25f);
        }
        infoL.setAlignment(Align.center);

        if (selectable) {
            // Greyed-out rows get no click handler on the label, so they can't be selected through
            // their text.
            if (!greyedOut)
                // if it is playable, add click handler as normal
                addClickHandler(infoL, world.designator);      // allows us to click the label and have it select the screen
        }
        // Each call starts a new row in t, so one call adds exactly one world.
        t.row();
        Table n = new Table();

        // world pic
        String path = "data/" + world.path +"worldpic.png";
        if (world.isDefault){
            // if it is the default world, set it to use the Expansion E worldpic
            path = "data/expansion/expansion_e/worldpic.png";
        }
        // The internal copy is checked first, so it wins when both internal and local files exist.
        // With neither, the row has no picture. The internal picture is loaded once into the shared
        // asset manager, and every later row of the world reuses it.
        if (Gdx.files.internal(path).exists()) {
            Image worldPic = new Image(new TextureRegion(library.loadNow(ScreenManager.getInstance().getAssetManager(), path, Texture.class)));
            // The picture gets a handler whenever the row is selectable, whether or not it is
            // greyed out.
            if (selectable) {
                addClickHandler(worldPic, world.designator);
            }
            mystack.add(worldPic);
        } else if (Gdx.files.local(path).exists()) {
            Image worldPic = new Image(new TextureRegion(new Texture(Gdx.files.local(path))));
            if (selectable) {
                addClickHandler(worldPic, world.designator);
            }
            mystack.add(worldPic);
        } else {
            Log.i(TAG, "world pic file " + path + " doesn't exist");
        }

        // now use a label for the build number
        String w = "Build " + build;
        if (Library.TESTING_EXPANSION_PACKS){
            w += " (test)";
        }
        // The build number is hidden for greyed-out rows and for worlds without the primary
        // expansion pack.
        if (greyedOut || !primaryExpansionPack){
            w = "";
        }

        Label nameLabel = new Label(w, uiSkin, "title");
        nameLabel.setFontScale(scale * 0.5f);
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID && phoneMode)
            nameLabel.setFontScale(scale * 1.0f);
        nameLabel.setAlignment(Align.right);
        Table w1 = new Table();
        w1.row();
        w1.add().width(gap);
        // This spans two columns, so the label is right-aligned across the picture width and not
        // held in the narrow first column.
        w1.add(nameLabel).top().right().padRight(smallGap).height(gap).colspan(2);
        w1.row();
        // A spacer of five gaps (75 at scale 1) pushes the info text down below the build label.
        w1.add().height(gap * 5);
        w1.row();
        w1.add();
        // An empty info string still gets an empty cell of the same width, so rows with and
        // without a message lay out alike.
        if (!infoString.equals(""))
            w1.add(infoL).width(iw - buttonSize - smallGap);        // subtract out the icon width on the right
        else
            w1.add().width(iw - buttonSize - smallGap);        // subtract out the icon width on the right

        // Stack draws children in the order added, so the dim overlay sits over the world picture
        // but under the build number and info text in w1.
        if (greyedOut){
            mystack.add(new Image(library.getTownTR("worldpic_dim")));
        }
        mystack.add(w1);
        t.add(mystack).width(iw).height(height).left();

        return t;
    }

    public float getMyHeight() {
        return myHeight;
    }


    /**
     * add the standard click handler that selects this item
     * @param image		actor to listen on
     * @param uri		id stored as the selected id when clicked
     */
    private void addClickHandler(Actor image, final String uri) {
        // A null actor is ignored and gets no listener.
        if (image != null) {
            image.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    image.localToStageCoordinates(new Vector2(0, 0));
                    library.playSound("boop");
                    // Sets the selected id and the scroll position of panelGates together, and
                    // flags needRefresh so the owner of si can act on it.
                    si.selectedId = uri;
                    si.needRefresh = true;
                    si.scrollX = panelGates.getScrollX();
                    si.scrollY = panelGates.getScrollY();
                    Log.i(TAG, "world clicked id:" + uri);
                }
            });
        }
    }
}
