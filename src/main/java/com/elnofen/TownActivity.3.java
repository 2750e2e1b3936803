package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.kryo.KryoSerializable;

@SuppressWarnings("ALL")
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable{

    private float  myWindowHeight;
    private float myWindowWidth, screenAspectRatio, screenAspectRatioRev, modifiedScreenAspectRatio,
            modifiedScreenAspectRatioRev, halfWindowWidth, halfWindowHeight, rightEdge, VIRTUAL_HEIGHT;
    private float  originalUIScale;
    private float  uiScale;
    private float  uiWScale;
    private float ciScale,bsScale,stScale,upScale,aliScale,aliModifier,universalScale,gtScale,gtWidth,nwScale,jobScale, bsDialogW, bsDialogH, stDialogW, stDialogH, conDialogW, conDialogH,conDialogScale;
    Boolean usingWideRightPanel;
    private Boolean phoneMode;
    private CalloutWindow tipWindow;
    private float gap;
    CharacterListItem.sizes charListSize, npcListSize;
    private Stage stage;


    OrthographicCamera camera;
    Viewport viewport;
	Library library;
     CharacterInfoDialog ciDialog;
     BuySellWindow bsDialog;
     RepairWindow rpDialog;
     NegotiateWindow negDialog;
     SettingsDialog stDialog;
     UpgradeWindow upDialog;
     NewsWindow newsDialog;
     SplitLootWindow lootDialog;
     GateSelectDialog gateDialog;
     private ContainerWindow conDialog;
    private CodeEntryDialog ceDialog;

    private float buttonSizer;
    int cListViewNumRows;

    SpriterRenderer mySpriterRenderer;

       SpriteBatch batch;

	@SuppressWarnings("SameParameterValue")
    public void resetScreenSize(){

        Log.i("TownActivity","resetScreenSize()");

        myWindowHeight= Gdx.app.getGraphics().getHeight();
        // A zero height means no usable surface yet, so the screen pauses and builds nothing;
        // every ratio below divides by the height.
        if (myWindowHeight==0){
            pause();
            return;
        }
        myWindowWidth = Gdx.app.getGraphics().getWidth();

        // Only Android sets rightEdge here; other platforms keep its earlier value.
        if (ScreenManager.getInstance().getGame().getPlatformType()== MyGdxGame.platformTypes.ANDROID)
                rightEdge=myWindowWidth;

        Log.i("TownActivity","windowHeight()="+ myWindowHeight +"  windowWidth()="+ myWindowWidth  +" aspectRatio="+Library.round(myWindowHeight/myWindowWidth,4) + " rightEdge="+rightEdge);

        library.initButtonSize((int) myWindowHeight);

        // A new batch is built on each call and shared by the Spriter renderer and the stage, so
        // both draw through it.
        batch = new SpriteBatch(100, createDefaultShader());

        ScreenManager.getInstance().getSpriterRenderer().setBatch(batch);

        camera = new OrthographicCamera(myWindowWidth, myWindowHeight);
        mySpriterRenderer.setCamera(camera);
        screenAspectRatio= myWindowHeight/ myWindowWidth;
        screenAspectRatioRev= myWindowWidth/ myWindowHeight;
        modifiedScreenAspectRatio= myWindowHeight/rightEdge;
        modifiedScreenAspectRatioRev = rightEdge/ myWindowHeight;
        // Rounded to two decimals; 1080/1920 gives 2048*0.5625=1152.00.
        VIRTUAL_HEIGHT=Math.round(2048*screenAspectRatio*100f)/100f;

        viewport = new FillViewport(myWindowWidth,myWindowHeight,camera );
        viewport.apply();

        tipWindow = new CalloutWindow(library, 0, 0, 800f, true, CalloutWindow.viewportOriginTypes.LOWER_LEFT);
        //Resize the tip window
        tipWindow.setViewportSize(rightEdge, myWindowHeight);

        if(modifiedScreenAspectRatio<=.65f) usingWideRightPanel=true;

        /*
         * Set right Panel main scale
         */
        float originalScale =rightEdge/2048F;
        uiScale=originalScale;
            originalUIScale=originalScale;

        uiScale*=1F;
            uiWScale=originalScale;
        bsScale=uiScale*1f*1.15f;
        upScale=uiScale*.9f;
        jobScale=uiScale*1.75f;

        float stFactor=1f;

        if (ScreenManager.getInstance().getGame().getPlatformType()== MyGdxGame.platformTypes.DESKTOP){


            /*
             * Set buttonSizer
             */
            buttonSizer=uiScale*1;
            // This caps the button size for very wide windows: a width of 2560 multiplies it by
            // 0.773.
            if(myWindowWidth>1980) buttonSizer=buttonSizer*(1980f/myWindowWidth);

            cListViewNumRows=1;
            usingWideRightPanel=true;


            ciScale=.4f*myWindowWidth/2400f;
            // At universalScale .75 the factor is 1, and at 2.0 it is 1.3846.
            aliScale=uiScale*1.15f*(1f+((universalScale-.75f)*0.30769232f));

            /*
             * Set uiWScale
             */
            if (myWindowWidth <=1300) {
                uiWScale=0.5f;
                charListSize= CharacterListItem.sizes.MEDIUM;
                npcListSize= CharacterListItem.sizes.MEDIUM;
            }             else if (myWindowWidth <=1600) {
                uiWScale=0.65f;
                charListSize= CharacterListItem.sizes.LARGE;
                npcListSize= CharacterListItem.sizes.LARGE;
            }
            else if (myWindowWidth <=2000) {
                uiWScale = 0.85f;
                charListSize=CharacterListItem.sizes.LARGE_PLUS;
                npcListSize= CharacterListItem.sizes.LARGE_PLUS;
            }
            else if (myWindowWidth <=2400) {
                uiWScale = 1f;
                charListSize=CharacterListItem.sizes.XLARGE;
                npcListSize= CharacterListItem.sizes.XLARGE;
            }
            else{
                uiWScale = 1.25f;
                charListSize= CharacterListItem.sizes.XXLARGE;
                npcListSize= CharacterListItem.sizes.XXLARGE;
            }

            // These aspect-ratio checks run after the width tiers and override them, so very wide
            // windows use two list rows whatever their width. For example, 3840x1080 gives 3.56
            // and takes the first branch.
            if(screenAspectRatioRev >=2.8f) {
                uiWScale=2f;
                charListSize= CharacterListItem.sizes.LARGE_PLUS;
                npcListSize= CharacterListItem.sizes.MEDIUM;
                buttonSizer=uiScale*.65f;
                cListViewNumRows=2;

            }
            else if(screenAspectRatioRev >=2.5f) {
                uiWScale=1.5f;
                charListSize= CharacterListItem.sizes.LARGE;
                npcListSize= CharacterListItem.sizes.LARGE;
                buttonSizer=uiScale*.75f;
                cListViewNumRows=2;
            }
            else if(screenAspectRatioRev >=2.05f) {
                uiWScale=1f;
                charListSize= CharacterListItem.sizes.MEDIUM;
                npcListSize= CharacterListItem.sizes.LARGE;
                cListViewNumRows=2;
                buttonSizer=uiScale*.85f;
            }

            // On desktop only windows under 1000 pixels tall assign aliModifier here. It
            // multiplies aliScale and gap near the end.
            if(myWindowHeight <1000) aliModifier=(myWindowHeight /1000)*uiScale;
            gap=20*uiScale;
            gtScale=uiScale*.65f;
            gtWidth=775*uiScale;

            bsScale=ciScale*1.85f;
            bsScale*=(1f+((universalScale-.75f)*0.30769232f));
            bsDialogH=myWindowHeight*.95f;
            // The dialog keeps a 1.65:1 shape. At a height of 1000 it is 950x1567.5; on a
            // 1280-wide window it becomes 1280x775.76.
            bsDialogW=bsDialogH*1.65f;
            if(bsDialogW>myWindowWidth){
                bsDialogW=myWindowWidth;
                bsDialogH=bsDialogW/1.65f;
            }

            conDialogScale=ciScale*1.25f;
            conDialogH=myWindowHeight*.6f+(myWindowHeight*.35f/3.25f)*(universalScale-.75f);
            conDialogW=conDialogH*1.65f;
            conDialogScale*=(conDialogH/(myWindowHeight*.6f));
            if(conDialogW>myWindowWidth){
                // The scale is reduced by the width overshoot before conDialogW is clamped;
                // swapping these lines would make the factor 1.
                conDialogScale*=(myWindowWidth/conDialogW);
                conDialogW=myWindowWidth;
                conDialogH=conDialogW/1.65f;
            }


            nwScale=bsScale*1;

            stDialogW=bsDialogW;
            stDialogH=bsDialogH;

            jobScale=uiScale*2.25f*(universalScale/2.5f);

        }

       else{
            bsDialogW=rightEdge*.9f;
            bsDialogH=myWindowHeight*1f;
            stDialogW=rightEdge*.9f;
            stDialogH=myWindowHeight*.9f;

            aliScale=uiScale*1.85f;

            float gtFactor=1f;
            float nwFactor=1f;

            if (myWindowWidth <=1600) {
                if (screenAspectRatioRev >=2.2f){
                    charListSize= CharacterListItem.sizes.LARGE_PLUS;
                    if(usingWideRightPanel) uiWScale=.8f;
                    npcListSize= CharacterListItem.sizes.LARGE_PLUS;
                    ciScale=uiScale*.8f*(myWindowHeight/720f);
                    bsScale=bsScale*.8f;
                    conDialogScale=ciScale*.7f*.833f*(myWindowHeight/720f);

                }
                else{
                    npcListSize= CharacterListItem.sizes.LARGE;
                    charListSize= CharacterListItem.sizes.LARGE;
                    ciScale=uiScale*.85f;
                    conDialogScale=ciScale*1.1f*.833f*(myWindowHeight/800f);
                    bsScale=bsScale*.9f;
                    if(usingWideRightPanel) uiWScale=.6f;

                    if (phoneMode){
                        charListSize= CharacterListItem.sizes.LARGE_PLUS;
                        uiWScale=.8f;
                        npcListSize= CharacterListItem.sizes.LARGER;
                    }
                    gtFactor=2.25f;
                    nwFactor=1.25f;
                }


                jobScale*=1.25f;
                upScale=upScale*.85f;

            }
            else if (myWindowWidth <=2000) {

                charListSize= CharacterListItem.sizes.XLARGE;
                if (myWindowWidth <1800) npcListSize= CharacterListItem.sizes.LARGE_PLUS;
                else npcListSize= CharacterListItem.sizes.XLARGE;
                if(usingWideRightPanel) uiWScale=1f;
                ciScale=uiScale*.85f*(myWindowHeight/1100f);
                conDialogScale=ciScale*.9f*(myWindowHeight/1100f);
                jobScale*=1.15f;
                upScale*=.95f;
                bsScale=bsScale*.9f;
            }
            else if (myWindowWidth < 2200) {
                charListSize= CharacterListItem.sizes.XLARGE;
                npcListSize= CharacterListItem.sizes.XLARGE;
                if(usingWideRightPanel) uiWScale=1f;
                ciScale=uiScale*1.03f*(myWindowHeight/1536f);
                conDialogScale=ciScale*1.3f*(myWindowHeight/1536f);
                aliScale=aliScale*1.2f;
                if(myWindowHeight<1400) aliScale=aliScale*(myWindowHeight/1400f);
                jobScale*=1.5f;
                upScale*=.85f;
                bsScale=bsScale*.85f;
                stFactor=.85f;
            }
            else if (myWindowWidth <=2400) {

                bsScale=bsScale*.85f;
                ciScale=uiScale*.95f*(myWindowHeight/1440f);
                if (screenAspectRatio<.52) ciScale*=1.1f;
                charListSize= CharacterListItem.sizes.XXLARGE;
                npcListSize= CharacterListItem.sizes.XXLARGE;
                if(usingWideRightPanel) uiWScale=1.15f;
                conDialogScale=ciScale*.9f*(myWindowHeight/1440f);
                upScale*=.8f;

            }
            else {
                if (screenAspectRatio <.52) {
                    charListSize = CharacterListItem.sizes.X4LARGE;
                } else {
                    charListSize = CharacterListItem.sizes.XXXLARGE;
                }
                npcListSize = charListSize;
                if(usingWideRightPanel) {
                    uiWScale=1.33f;
                    if (screenAspectRatio <.52) uiWScale=1.45f;
                }
                ciScale = uiScale * .8f*(myWindowHeight / 1440f);

                conDialogScale=ciScale*.9f*(myWindowHeight/1440f);

                jobScale*=2f;

            upScale=uiScale*.75f;
            bsScale=bsScale*.85f;
        }



            // This applies to every mobile width tier, after the tier multipliers.
            jobScale*=1.25f;
            // Very wide mobile screens shrink by ratio/.52, so 1080/2340=0.4615 gives 0.8876.
            // Ratios between .52 and .53 give a factor slightly above 1.
            if (screenAspectRatio<.53f){
                aliModifier=screenAspectRatio/.52f;
                ciScale*=aliModifier;
                upScale*=aliModifier*.85f;

            }
            nwScale=uiScale*.9f*nwFactor;
            conDialogScale*=1.75f;

            gap=30F*uiScale;
            gtWidth=myWindowWidth*.75f;
            gtScale=gtWidth/775*.35f*uiScale*gtFactor;


            if (phoneMode){
                upScale*=1.5f;
                bsScale*=1.15f;
                nwScale*=1.25f;
                conDialogScale*=1.1f;
                jobScale*=1.2f;
                ciScale=ciScale*1.1f;
                conDialogH=myWindowHeight;
                conDialogW=myWindowWidth;

                bsDialogW=myWindowWidth;
                bsDialogH=myWindowHeight;
                stDialogW=myWindowWidth;
                stDialogH=myWindowHeight;
            }
            else{
                upScale*=1.25f;


                conDialogH=myWindowHeight;
                conDialogW=myWindowWidth*.9f;
            }
        }
        // This runs on every platform after the platform-specific scaling.
        ciScale*=1.5f;

        // On Android the dialog scale follows the usable aspect ratio
        float androidScale;
        if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.ANDROID){

           androidScale=modifiedScreenAspectRatio< .5625f?-1:modifiedScreenAspectRatio == .5625f?0:1;
            // Scale grows with the usable aspect ratio: 16:9 (0.5625) gives 1, and 0.45 gives
            // 0.859.
            androidScale=(modifiedScreenAspectRatio-.5625f)*1.25f+1;

        }
        else androidScale=1f;
        bsScale*=androidScale;
        stScale=bsScale*.65f*1.1f*stFactor;
        // The container dialog takes the final buy/sell scale, which includes the Android factor.
        conDialogScale=bsScale;
        aliScale*=aliModifier;
        gap*=aliModifier;
        Log.i("TownActivity","uiScale="+uiScale+" usingWideRightPanel="+usingWideRightPanel+" uiWScale="+uiWScale+" charListSize="+charListSize.toString());

        // Centring the camera puts the world origin at the lower-left corner, in pixel units.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);

        camera.update();

        // The stage is rebuilt each call, so every open dialog below is resized and shown again on
        // the new stage.
        stage = new Stage(viewport, batch);


        halfWindowWidth= myWindowWidth *.5f;
        halfWindowHeight= myWindowHeight *.5f;




        loadFonts();

        if (bsDialog!=null && bsDialog.isVisible()){
            // The dialog is centred in the area left of rightEdge.
            bsDialog.setPosition((rightEdge-bsDialogW)*.5f,(myWindowHeight-bsDialogH)*.5f);
            bsDialog.setSize(bsDialogW,bsDialogH,bsScale);
            // The stage takes input only when no tutorial is running.
            if(!library.doingTutorial) setStageAsInputProcessor();
            bsDialog.show(stage);
        }

        if (conDialog!=null && conDialog.isVisible()){
            conDialog.setSize(conDialogW,conDialogH,conDialogScale);
            if(library.doingTutorial==false) setStageAsInputProcessor();
            conDialog.showAndCenter(stage);
        }

        // The loot dialog is shown whenever it exists, without a visibility check.
        if (lootDialog!=null){
            if(library.doingTutorial==false) setStageAsInputProcessor();
            lootDialog.show(stage);
        }

        if (rpDialog!=null && rpDialog.isVisible()){
            rpDialog.setPosition(rightEdge*.1f,0f);
            rpDialog.setSize(rightEdge*.8f,myWindowHeight*1f,bsScale);
            if(library.doingTutorial==false) setStageAsInputProcessor();
            rpDialog.showAndCenter(stage);
        }

        if (negDialog!=null && negDialog.isVisible()){
            negDialog.setPosition(rightEdge*.1f,myWindowHeight*.1f);
            negDialog.setSize(rightEdge*.75f,myWindowHeight*.75f,bsScale);
            if(library.doingTutorial==false) setStageAsInputProcessor();
            negDialog.showAndCenter(stage);
        }

        if (newsDialog!=null && newsDialog.isVisible()){
            newsDialog.setPosition(rightEdge*.1f,myWindowHeight*.1f);
            newsDialog.setSize(rightEdge*.8f,myWindowHeight*.8f, nwScale);
            if(library.doingTutorial==false) setStageAsInputProcessor();
            newsDialog.showAndCenter(stage);
        }

        if (upDialog!=null &&upDialog.isVisible()){
            upDialog.setSize(rightEdge, myWindowHeight, upScale);
            upDialog.resetDisplay();
            upDialog.needRefesh=true;
            if(library.doingTutorial==false) setStageAsInputProcessor();
            upDialog.showAndCenter(stage);
        }

        if (gateDialog !=null && gateDialog.isVisible()){
            gateDialog.setSize(775, (int) (myWindowHeight * 1f), gtScale);
            gateDialog.markAsNeedsRefresh();
            // The gate dialog takes input even during a tutorial.
            setStageAsInputProcessor();
            gateDialog.showAndCenter(stage);
        }

        // The code entry dialog is shown whenever it exists.
        if(ceDialog !=null){
            float codeScale=ciScale*.65f*1.1f;

            if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.ANDROID)
                 ceDialog.setSize((int)(rightEdge*.8f), (int) (myWindowHeight * 1f), codeScale*1.5f);
            else{
                ceDialog.setSize((int)(rightEdge*.8f), (int) (myWindowHeight * .6f), codeScale*1.5f);
            }
            ceDialog.showAndCenter(stage);
        }


        if (stDialog!=null && stDialog.isVisible()){
            float sScale= phoneMode?stScale*.65f:stScale;
            // Desktop ignores stScale and phone mode and derives its scale from conDialogScale.
            if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.DESKTOP) sScale=conDialogScale*.6f;
            sScale*=stFactor;
            stDialog.setScale(sScale);
            stDialog.setSize(stDialogW,stDialogH);
            if(library.doingTutorial==false) setStageAsInputProcessor();
            stDialog.showAndCenter(stage);
        }

        if (ciDialog !=null && ciDialog.isVisible()) {
            float ciScaletemp=ciScale;

            float ciDialogH = myWindowHeight * .9f;
            float ciDialogW = ciDialogH*1.65f;
            if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.DESKTOP) {
                // Height runs from 40% of the window at universalScale .75 to 100% at 2.0.
                ciDialogH = myWindowHeight * .4f+(myWindowHeight * .6f*((universalScale-.75f)/1.25f));
                ciDialogW=ciDialogH*1.65f;
                if(ciDialogW>myWindowWidth) ciDialogW=myWindowWidth;

            }
            Log.i("TownActivity","original ciScale="+ciScaletemp+ " universalScale=" + universalScale + " w="+ciDialogW+" h="+ciDialogH+" windowW="+myWindowWidth+" windowH="+myWindowHeight);

            if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.ANDROID) {
                // Height, width and scale shrink by one factor so the dialog keeps its shape. A
                // rightEdge of 1920 with a width of 2000 gives 1536/2000=0.768.
                if (ciDialogW > rightEdge * .8f) {
                    float mod = (rightEdge * .8f) / ciDialogW;
                    ciDialogH = ciDialogH * mod;
                    ciDialogW = ciDialogW * mod;
                    ciScaletemp = ciScaletemp * mod;

                    Log.i("TownActivity","mod="+mod+" ciScale="+ciScaletemp+" w="+ciDialogW+" h="+ciDialogH);
                }
            }
            // The size is passed as height first, then width, with the scale shrunk by the same
            // factor as the size on Android.
            ciDialog.setSize((int)ciDialogH,(int) ciDialogW, ciScaletemp);
            if(library.doingTutorial==false) setStageAsInputProcessor();
            ciDialog.showAndCenter(stage);

        }

        if ( tipWindow !=null && tipWindow.isVisible()){
            tipWindow.setViewportSize( myWindowWidth, myWindowHeight);
            tipWindow.rePosition();
            tipWindow.show();
        }

	}
}
