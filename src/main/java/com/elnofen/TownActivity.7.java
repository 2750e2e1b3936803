package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    private float myWindowHeight;

    private float rightEdge; //the right edge of the button panel at the bottom of the screen.

    private float logWindowX; //the x position of the left edge of the error/ event log window.
    float relativeWindowWidth;

    private TextureRegion topPanelTexture;

    private TextureRegion leftPanelTexture;
    private TextureRegion bottomPanelTexture;
    private TextureRegion btnNewsTexture;
    private TextureRegion btnNewsSelectedTexture;
    private TextureRegion btnNewsDisabledTexture;

    private TextureRegion btnTimeTexture;
    private TextureRegion btnTimeSelectedTexture;
    private TextureRegion btnTimeDisabledTexture;


    private TextureRegion btnMenuIconTexture;
    private TextureRegion btnRoomsTexture;
    private TextureRegion btnRoomsSelectedTexture;
    private TextureRegion btnRoomsDisabledTexture;

    private TextureRegion btnAlmsTexture;
    private TextureRegion btnAlmsSelectedTexture;
    private TextureRegion btnAlmsDisabledTexture;

    private TextureRegion btnProceedTexture;
    private TextureRegion btnProceedSelectedTexture;
    private TextureRegion btnProceedDisabledTexture;

    private TextureRegion btnJobsTexture;
    private TextureRegion btnJobsSelectedTexture;
    private TextureRegion btnJobsDisabledTexture;

    private  TextureRegion btnHouseTexture;
    private  TextureRegion btnHouseSelectedTexture;
    private  TextureRegion btnHouseDisabledTexture;

    private  TextureRegion btnUpTexture;
    private  TextureRegion btnUpSelectedTexture;
    private  TextureRegion btnUpDisabledTexture;

    private  TextureRegion btnDownTexture;
    private  TextureRegion btnDownSelectedTexture;
    private  TextureRegion btnDownDisabledTexture;

    private  TextureRegion btnLevelUpTexture;
    private  TextureRegion btnLevelUpSelectedTexture;
    private  TextureRegion buttonRoundTexture;
    private  TextureRegion buttonRoundSelectedTexture;
    private  TextureRegion buttonRoundDisabledTexture;

    private  TextureRegion btnRepairTexture;
    private  TextureRegion btnRepairSelectedTexture;
    private  TextureRegion btnRepairDisabledTexture;

    private  TextureRegion btnChestTexture;
    private  TextureRegion btnChestSelectedTexture;
    private  TextureRegion btnChestDisabledTexture;

    private  TextureRegion btnBuyTexture;
    private  TextureRegion btnBuySelectedTexture;
    private  TextureRegion btnBuyDisabledTexture;

    private  TextureRegion btnDLCChestWordsTexture;

    private TextureRegion btnBackTexture;
    private TextureRegion btnBackSelectedTexture;
    private TextureRegion btnBackDisabledTexture;


    private TextureRegion buttonFullScreenOn;
    private TextureRegion buttonFullScreenOff;


    SpriteBatch batch;

    private Sprite   btnProceed;
    private Sprite   btnTime;

    private Sprite   btnNews;
    private Sprite   btnBack;
    private Sprite  btnBuy;
    private Sprite  btnMenu;
    private Sprite  btnRooms;
    private Sprite  btnChest;
    private Sprite  btnDLCChest;
    private Sprite  btnDLCChestWords;
    private Sprite  btnLevelUp;
    private Sprite  btnFullScreen;

    private Sprite   btnAlms;
    private Sprite   btnJobs;
    private Sprite   btnHouse;
    private Sprite   btnUp;
    private Sprite   btnDown;
    private Sprite  btnRepair;


    private float btnNewsX;      //turns out that sprites aren't actor, and must keep their own x/y values
    private float btnNewsY;
    private float btnTimeX;
    private float btnTimeY;
    private float btnAlmsX;
    private float btnRoomsX;
    private float btnRoomsY;
    private float btnBuyX;
    private float btnBuyY;
    private float btnAlmsY;
    private float btnJobsX;
    private float btnJobsY;
    private float btnHouseX;
    private float btnHouseY;
    private float btnUpY;
    private float btnUpX;
    private float btnDownY;
    private float btnDownX;
    private float btnLevelUpX;
    private float btnLevelUpY;
    private float btnRepairX;
    private float btnRepairY;
    private float btnChestX;                //these are actually sprites, not buttons but hey.
    private float btnChestY;

    private float btnProceedX;
    private float btnProceedY;
    private float btnBackX;
    private float btnBackY;
    private float btnDLCChestX;
    private float btnDLCChestY;


    private BitmapFont font_medium;


    final Color dimYellow = new Color(0.85f, 0.80f, 0.56f,0.78f);

    private int oldScreenWidth;
    private int oldScreenHeight;

    private float originalUIScale;
    private float uiScale;
    private float buttonSizer;

    /**
     * These are boxed Booleans, so each one tested in a draw method must be set before the first
     * draw. A null value throws NullPointerException when unboxed.
     */
    private Boolean btnTimeEnabled;
    private Boolean btnMenuEnabled;
    private Boolean btnMenuSelected;
    private Boolean btnNewsEnabled;
    private Boolean btnNewsSelected;
    private Boolean btnLevelUpSelected;
    private Boolean btnLevelUpVisible;
    private Boolean btnBackEnabled;
    private Boolean btnBackSelected;
    private Boolean btnBuyEnabled;
    private Boolean btnTimeSelected;
    private Boolean btnBackVisible;

    Boolean fullScreen;




    /**
     * Begins and ends the batch itself, so it must not be called while the batch is already
     * drawing. The menu button sits at the right edge, and News and Time are spread between the
     * log window and the menu button.
     */
    private void updateHUDButtons(){
        batch.begin();

        //draw menu
        if (btnMenuEnabled) {
            if (btnMenuSelected) {
                btnMenu.setRegion(buttonRoundSelectedTexture);
            } else {
                btnMenu.setRegion(buttonRoundTexture);
            }
        } else {
            btnMenu.setRegion(buttonRoundDisabledTexture);
        }

        // Centres the button vertically in the bottom panel. The same value is reused as the right
        // margin in btnMenuX, so the gap to the right edge equals the gap to the bottom. Example:
        // panel 100, button 60, uiScale 1 gives Y 20 and X rightEdge-80.
        float btnMenuY = (bottomPanelTexture.getRegionHeight() * uiScale - btnMenu.getRegionHeight() * uiScale) * 0.5f;
        float btnMenuX = rightEdge - btnMenu.getRegionWidth() * uiScale - btnMenuY;

        float logWindowRightEdge = logWindowX + leftPanelTexture.getRegionWidth() * uiScale + uiScale * 840f;
        float totalButtonWidth = btnNews.getRegionWidth()* uiScale + btnTime.getRegionWidth()* uiScale + btnMenu.getRegionWidth()* uiScale;

        //*0.33f to prevent wayward oversizing jump. All three buttons fit within the allowed length.
        float spaceBetweenButtonSets = (rightEdge - logWindowRightEdge - totalButtonWidth) * 0.33f ; //spread the buttons apart so that they touch the edges.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP){                     //this applies only to the desktop version: it includes a fullscreen button.
            if(fullScreen){
                btnFullScreen.setRegion(buttonFullScreenOn);
            }
            else{
                btnFullScreen.setRegion(buttonFullScreenOff);
            }
            // Sits 5 scaled units in from the right edge and up from the bottom.
            btnFullScreen.setPosition(rightEdge - (btnFullScreen.getRegionWidth()+5)*uiScale, uiScale*5);
            btnFullScreen.draw(batch);
            btnMenuX -= (btnFullScreen.getRegionWidth() + 5 ) * uiScale; //shift to left beyond new button
            totalButtonWidth += (btnFullScreen.getRegionWidth() + 5 ) * uiScale; //to calculate the spaceBetweenButtonSets value.
            // Must be recomputed after totalButtonWidth grows. Otherwise News and Time keep the
            // wider gaps and run into the menu button, which has moved left.
            spaceBetweenButtonSets = (rightEdge - logWindowRightEdge - totalButtonWidth) * 0.33f ; //spread the buttons apart so that they touch the edges.
        }
        btnMenu.setPosition(btnMenuX, btnMenuY);
        btnMenu.draw(batch);

        // The copy matters because in libGDX the batch keeps one internal colour that setColor
        // overwrites, so an uncopied reference would no longer hold the old tint when it is
        // restored.
        Color oldColor = new Color(batch.getColor());
        Color newColor = new Color(1f, 1f, 1f, 0.5f);
        // A disabled menu draws its icon at half alpha.
        if(!btnMenuEnabled){
            batch.setColor(newColor);
        }

        // The icon is half the button size and centred. Example: a button 80 wide at scale 1 gives
        // a 40-wide icon offset by 20.
        float marginFactor = 0.5f;
        //goes on top, in the middle of icon but stand-alone without a button surrounding it.
        batch.draw(btnMenuIconTexture, btnMenuX + btnMenu.getRegionWidth() * marginFactor/2 * uiScale, btnMenuY + btnMenu.getRegionHeight() * marginFactor/2 * uiScale
                ,  btnMenu.getRegionWidth() * uiScale * (1.0f - marginFactor), btnMenu.getRegionHeight() * uiScale * (1.0f - marginFactor) );
        // Restored so that the buttons drawn later are not translucent.
        batch.setColor(oldColor);



        if (btnNewsEnabled) {
            if (btnNewsSelected) {
                btnNews.setRegion(btnNewsSelectedTexture);
            } else {

                btnNews.setRegion(btnNewsTexture);
            }
        } else {
            btnNews.setRegion(btnNewsDisabledTexture);
        }

        btnNewsY = ((bottomPanelTexture.getRegionHeight() * uiScale - btnNews.getRegionHeight() * uiScale) / 2);
        btnNewsX = logWindowRightEdge + spaceBetweenButtonSets;
        btnNews.setPosition(btnNewsX, btnNewsY);
        btnNews.draw(batch);

        if (btnTimeEnabled) {
            if (btnTimeSelected) {
                btnTime.setRegion(btnTimeSelectedTexture);
            } else {

                btnTime.setRegion(btnTimeTexture);
            }

        } else {
            btnTime.setRegion(btnTimeDisabledTexture);
        }

        // Centred using btnNews's height, which lines Time up with News.
        btnTimeY = ((bottomPanelTexture.getRegionHeight() * uiScale - btnNews.getRegionHeight() * uiScale) / 2);
           // Two gaps plus the News width to the right of the log window.
           btnTimeX = logWindowRightEdge + spaceBetweenButtonSets*2 + btnNews.getRegionWidth()*uiScale;

         btnTime.setPosition(btnTimeX, btnTimeY);
        btnTime.draw(batch);



        /////////////////////////////
        //level up button
        /////////////////////////////


        if(btnLevelUpVisible){
            if (btnLevelUpSelected) {
                btnLevelUp.setRegion(btnLevelUpSelectedTexture);
            } else {

                btnLevelUp.setRegion(btnLevelUpTexture);
            }

            // The top panel height is scaled by originalUIScale rather than uiScale.
            btnLevelUpY =  (myWindowHeight * 0.85f - topPanelTexture.getRegionHeight() * originalUIScale);

            // Placed 10 scaled units to the right of the left panel.
            btnLevelUpX = leftPanelTexture.getRegionWidth()*uiScale + (10 * uiScale);

            btnLevelUp.setPosition(btnLevelUpX, btnLevelUpY)  ;
            btnLevelUp.draw(batch);
        }
        batch.end();

    }

    /**
     * Has an effect only on desktop; other platforms leave fullScreen and the settings untouched.
     * A null toFullScreen throws when unboxed. Leaving full screen restores the saved desktop
     * size, not the size before the switch. Entering full screen uses the current display mode.
     * The new state is stored and saved either way.
     */
    public void setFullScreen( Boolean toFullScreen){
        if(ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            fullScreen = toFullScreen;
            // The settings must hold Integer values here; anything else fails the cast, and null
            // fails when unboxed to int.
            oldScreenHeight = (Integer) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT);
            oldScreenWidth = (Integer) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH);

            if (!toFullScreen) {

                Gdx.graphics.setWindowedMode(oldScreenWidth, oldScreenHeight);
            } else {

                Graphics.DisplayMode currentResolution = Gdx.graphics.getDisplayMode();

                Gdx.graphics.setFullscreenMode(currentResolution);
            }

            ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_FULL_SCREEN, fullScreen);
            ScreenManager.getInstance().getGameLoader().saveSettings();

        }
    }

    /**
     * Begins and ends the batch itself. Each button is drawn only when visible, and disabled takes
     * precedence over selected. Positions come from the X/Y fields set elsewhere, except for the
     * house button. Later draws appear on top.
     */
    private void updateBuildingButtons(){
        batch.begin();


        if(btnBackVisible) {
            if(btnBackEnabled) {
                if (btnBackSelected) {
                    btnBack.setRegion(btnBackSelectedTexture);
                } else {

                    btnBack.setRegion(btnBackTexture);
                }


            }
            else{
                btnBack.setRegion(btnBackDisabledTexture);
            }

            btnBack.setPosition(btnBackX, btnBackY);

            btnBack.draw(batch);

        }

        if(btnProceedVisible) {
            if(btnProceedEnabled ) {
                if (btnProceedSelected) {
                    btnProceed.setRegion(btnProceedSelectedTexture);
                } else {

                    btnProceed.setRegion(btnProceedTexture);
                }

            }
            else{
                btnProceed.setRegion(btnProceedDisabledTexture);
            }


            btnProceed.setPosition(btnProceedX, btnProceedY);

            btnProceed.draw(batch);

            //shadow first, then the coloured cost on top
            font_medium.setColor(Color.BLACK);
            // The black copy is drawn one pixel below as a shadow, and the coloured copy follows
            // so it lands on top. The text is placed at 0.55 of the free height in a box 1.5 times
            // the region height, then raised by the cap height and 5 scaled units. Example: region
            // 40, uiScale and buttonSizer 1, cap 12 gives (60-12)*0.55+12+5 = 43.4 above
            // btnProceedY.
            font_medium.draw(batch, "" + totalCost, btnProceedX + uiScale * 367.5f * buttonSizer + 1, btnProceedY  + (btnProceed.getRegionHeight() * 1.5f * uiScale * buttonSizer - font_medium.getCapHeight()) * 0.55f  + font_medium.getCapHeight() + uiScale* 5 - 1);
            // The colour is set on every draw, so whatever colour the font is left with afterwards
            // does not carry over here.
            if (!btnProceedEnabled) {
                font_medium.setColor(dimYellow);
            } else {
                font_medium.setColor(Color.GOLD);
            }

            font_medium.draw(batch, "" + totalCost, btnProceedX + uiScale * 367.5f * buttonSizer, btnProceedY  + (btnProceed.getRegionHeight() * 1.5f * uiScale * buttonSizer - font_medium.getCapHeight()) * 0.55f  + font_medium.getCapHeight() + uiScale* 5);

        }


        if(btnRoomsVisible) {
            if(btnRoomsEnabled) {
                if (btnRoomsSelected) {
                    btnRooms.setRegion(btnRoomsSelectedTexture);
                } else {

                    btnRooms.setRegion(btnRoomsTexture);
                }


            }
            else{
                btnRooms.setRegion(btnRoomsDisabledTexture);
            }

            btnRooms.setPosition(btnRoomsX, btnRoomsY);

            btnRooms.draw(batch);
        }

        if(btnJobsVisible) {
            if(btnJobsEnabled) {
                if (btnJobsSelected) {
                    btnJobs.setRegion(btnJobsSelectedTexture);
                } else {

                    btnJobs.setRegion(btnJobsTexture);
                }


            }
            else{
                btnJobs.setRegion(btnJobsDisabledTexture);
            }

            btnJobs.setPosition(btnJobsX, btnJobsY);

            btnJobs.draw(batch);

        }
        if(btnUpVisible) {
            if(btnUpEnabled) {
                if (btnUpSelected) {
                    btnUp.setRegion(btnUpSelectedTexture);
                } else {

                    btnUp.setRegion(btnUpTexture);
                }


            }
            else{
                btnUp.setRegion(btnUpDisabledTexture);
            }

            btnUp.setPosition(btnUpX, btnUpY);

            btnUp.draw(batch);

        }
        if(btnDownVisible) {
            if(btnDownEnabled) {
                if (btnDownSelected) {
                    btnDown.setRegion(btnDownSelectedTexture);
                } else {

                    btnDown.setRegion(btnDownTexture);
                }


            }
            else{
                btnDown.setRegion(btnDownDisabledTexture);
            }

            btnDown.setPosition(btnDownX, btnDownY);

            btnDown.draw(batch);

        }

        if(btnBuyVisible) {
            if(btnBuyEnabled) {
                if (btnBuySelected) {
                    btnBuy.setRegion(btnBuySelectedTexture);
                } else {

                    btnBuy.setRegion(btnBuyTexture);
                }


            }
            else{
                btnBuy.setRegion(btnBuyDisabledTexture);
            }

            btnBuy.setPosition(btnBuyX, btnBuyY);

            btnBuy.draw(batch);
        }

        if(btnRepairVisible) {
            if(btnRepairEnabled) {
                if (btnRepairSelected) {
                    btnRepair.setRegion(btnRepairSelectedTexture);
                } else {

                    btnRepair.setRegion(btnRepairTexture);
                }


            }
            else{
                btnRepair.setRegion(btnRepairDisabledTexture);
            }

            btnRepair.setPosition(btnRepairX, btnRepairY);

            btnRepair.draw(batch);
        }

        if(btnChestVisible) {
            if(btnChestEnabled) {
                if (btnChestSelected) {
                    btnChest.setRegion(btnChestSelectedTexture);
                } else {

                    btnChest.setRegion(btnChestTexture);
                }


            }
            else{
                btnChest.setRegion(btnChestDisabledTexture);
            }

            btnChest.setPosition(btnChestX, btnChestY);

            btnChest.draw(batch);

        }
        // Reuses the ordinary chest textures, with the words sprite drawn afterwards at the same
        // spot so it sits on top.
        if(btnDLCChestVisible){
            btnDLCChestWords.setRegion(btnDLCChestWordsTexture);
            if(btnDLCChestEnabled) {
                if (btnDLCChestSelected) {
                    btnDLCChest.setRegion(btnChestSelectedTexture);
                } else {

                    btnDLCChest.setRegion(btnChestTexture);
                }


            }
            else{
                btnDLCChest.setRegion(btnChestDisabledTexture);
            }

            btnDLCChest.setPosition(btnDLCChestX, btnDLCChestY);

            btnDLCChest.draw(batch);
            btnDLCChestWords.setPosition(btnDLCChestX, btnDLCChestY);

            btnDLCChestWords.draw(batch);
        }

        if(btnAlmsVisible) {
            if(btnAlmsEnabled) {
                if (btnAlmsSelected) {
                    btnAlms.setRegion(btnAlmsSelectedTexture);
                } else {

                    btnAlms.setRegion(btnAlmsTexture);
                }


            }
            else{
                btnAlms.setRegion(btnAlmsDisabledTexture);
            }

            btnAlms.setPosition(btnAlmsX, btnAlmsY);

            btnAlms.draw(batch);

            font_medium.setColor(Color.BLACK);
            // Unlike the other costs, this shadow is offset left as well as down, and the coloured
            // text sits 316.5 scaled units in rather than 315.
            font_medium.draw(batch, "" + library.getCost(Library.purchaseItems.ALMS), btnAlmsX + uiScale * 315f * buttonSizer - 1, btnAlmsY  + (btnAlms.getRegionHeight() * 1.5f * uiScale * buttonSizer - font_medium.getCapHeight()) * 0.55f  + font_medium.getCapHeight() + uiScale* 5 - 1);
            if (!btnAlmsEnabled) {
                font_medium.setColor(dimYellow);
            } else {
                font_medium.setColor(Color.GOLD);
            }

            font_medium.draw(batch, "" + library.getCost(Library.purchaseItems.ALMS), btnAlmsX + uiScale * 316.5f * buttonSizer, btnAlmsY  + (btnAlms.getRegionHeight() * 1.5f * uiScale * buttonSizer - font_medium.getCapHeight()) * 0.55f  + font_medium.getCapHeight() + uiScale* 5);

        }
        if (btnHouseVisible) {
            if (btnHouseEnabled) {
                if (btnHouseSelected) {
                    btnHouse.setRegion(btnHouseSelectedTexture);
                } else {

                    btnHouse.setRegion(btnHouseTexture);
                }
            } else {
                btnHouse.setRegion(btnHouseDisabledTexture);
            }


            //a house costs more than the default home
            int houseCost;
            // Only the label depends on houseType; nothing is charged here.
            if(library.houseType == houseTypes.HOUSE){
                houseCost = 3000;
            }
            else{
                houseCost = 1000;
            }

            // The size comes from btnProceed's regions, so that sprite must already have its
            // textures. The 1.5 height factor matches the one used to place the cost text.
            btnHouse.setSize(btnProceed.getRegionWidth() * 2 * uiScale * buttonSizer, btnProceed.getRegionHeight() * 1.5f * uiScale * buttonSizer);
            // Cast to int to land on a whole pixel. Example: relativeWindowWidth 1000, buttonSizer
            // 0.8 gives 600-150*0.2 = 570.
            btnHouseX = (int) ((relativeWindowWidth * 0.6f)  - relativeWindowWidth*0.15f*(1 - buttonSizer));
            // Shares its row with the back button.
            btnHouseY = btnBackY;
            btnHouse.setPosition(btnHouseX, btnHouseY);
            btnHouse.draw(batch);

            font_medium.setColor(Color.BLACK);
            // Uses a fixed 12 scaled units in place of the font's cap height.
            font_medium.draw(batch, "" + houseCost, btnHouseX + uiScale * 375f * buttonSizer - 1, btnHouseY  + (btnProceed.getRegionHeight() * 1.5f * uiScale * buttonSizer - uiScale * 12f) * 0.55f  + 12f * uiScale
                    + uiScale* 5 - 1);
            if (!btnHouseEnabled) {
                font_medium.setColor(dimYellow);
            } else {
                font_medium.setColor(Color.GOLD);
            }

            font_medium.draw(batch, "" + houseCost, btnHouseX + uiScale * 375f * buttonSizer, btnHouseY  + (btnProceed.getRegionHeight() * 1.5f * uiScale * buttonSizer - uiScale * 12f) * 0.55f  + 12f * uiScale
                    + uiScale* 5);


        }
        batch.end();
    }
}
