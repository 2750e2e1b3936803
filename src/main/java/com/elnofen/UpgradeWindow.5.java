package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

/**
 * Character editor controls. Each feature pairs a label with a slider and plus/minus buttons, and
 * placed parts also get up/down buttons. Every handler edits bodyParam, plays the click sound,
 * calls changeBodyPart with the part name and then calls refreshDisplay.
 */
public class UpgradeWindow implements Disposable {
    private Library library;
    ImageButton btnSkinColorPlus,btnSkinColorMinus,btnJawPlus,btnJawMinus,btnJawUp,btnJawDown,btnNosePlus,btnNoseMinus,btnNoseUp,btnNoseDown,btnEarsPlus,btnEarsMinus,btnEarsUp,btnEarsDown;
    ImageButton btnEyesPlus,btnEyesMinus,btnEyesUp,btnEyesDown,btnEyesColorPlus,btnEyesColorMinus,btnMouthPlus,btnMouthMinus,btnMouthUp,btnMouthDown,btnMouthColorPlus,btnMouthColorMinus;
    ImageButton btnEyebrowsPlus,btnEyebrowsMinus,btnEyebrowsUp,btnEyebrowsDown,btnEyebrowsColorPlus,btnEyebrowsColorMinus,btnHairPlus,btnHairMinus,btnHairUp,btnHairDown,btnHairColorPlus,btnHairColorMinus;
    ImageButton btnFacialHairPlus,btnFacialHairMinus,btnFacialHairUp,btnFacialHairDown, btnHeightPlus,btnHeightMinus,btnThicknessPlus,btnThicknessMinus,btnVoicePlus,btnVoiceMinus,btnVoicePlay;
    private float              scale;
    TextButton btnFaceAreaSJE, btnFaceAreaENM,btnFaceAreaHAIR;
    private final Skin uiSkin;
    BodyLoader.BodyParameter bodyParam;
    Boolean characterControlsSetup;
    /**
     * Boxed Boolean. The slider listeners unbox it with "!", so it must hold a value before any
     * slider can fire a change.
     */
    Boolean noControlUpdating;
    Slider skinColorSlider,heightSlider,thicknessSlider,earsSlider,mouthSlider,eyesSlider,hairSlider,facialHairSlider,jawSlider,voiceSlider;
    Slider eyesColorSlider,mouthColorSlider,eyebrowsColorSlider,eyebrowsSlider,hairColorSlider,noseSlider;
    Label skinColorLabel,heightLabel,thicknessLabel,earsLabel,mouthLabel,eyesLabel,hairLabel,facialHairLabel,jawLabel,voiceLabel;
    Label eyesColorLabel,mouthColorLabel,eyebrowsLabel,eyebrowsColorLabel,hairColorLabel,noseLabel;
    public enum faceAreas{SJE,ENM,HAIR}
    private faceAreas currentFaceArea;

    /**
     * Builds every editor widget and wires its listeners. The sliders and their buttons are
     * created fresh on each call, while the three tab buttons must already exist. bodyParam and
     * its choices arrays must be populated before this runs, because slider ranges are taken from
     * them here.
     */
    public void setupCreateCharacterControls() {
        // Every slider change listener below returns without touching bodyParam while this is
        // true. In scene2d, a slider's setValue fires a ChangeEvent, so any slider value set while
        // this holds is not written back into bodyParam and does not replay the click sound. It is
        // set before any listener exists because the listeners unbox it, and a null here would
        // throw on the first slider change.
        noControlUpdating=true;

        // The tabs start with SJE checked. Listeners are added to the existing tab buttons rather
        // than new ones, so running this method a second time would stack another listener on each
        // tab and double every tab click's sound and refresh.
        btnFaceAreaSJE.setChecked(true);
        btnFaceAreaSJE.getLabel().setFontScale(scale*1.25f);
        btnFaceAreaENM.setChecked(false);
        btnFaceAreaENM.getLabel().setFontScale(scale*1.25f);
        btnFaceAreaHAIR.setChecked(false);
        btnFaceAreaHAIR.getLabel().setFontScale(scale*1.25f);

        // A Button's own click listener toggles its checked state first. Setting all three states
        // explicitly afterwards keeps exactly one tab checked, including when the tab that is
        // already checked is clicked again.
        btnFaceAreaSJE.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked Skin/Jaw/Ears");
                        library.playSound("click3");
                        // currentFaceArea is set before refreshDisplay, so the refresh sees the
                        // newly chosen area.
                        currentFaceArea=faceAreas.SJE;
                        btnFaceAreaSJE.setChecked(true);
                        btnFaceAreaENM.setChecked(false);
                        btnFaceAreaHAIR.setChecked(false);
                        refreshDisplay();
                    }
                });
        btnFaceAreaENM.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked Eyes/Nose/Mouth");
                        library.playSound("click3");
                        currentFaceArea=faceAreas.ENM;
                        btnFaceAreaSJE.setChecked(false);
                        btnFaceAreaENM.setChecked(true);
                        btnFaceAreaHAIR.setChecked(false);
                        refreshDisplay();
                    }
                });
        btnFaceAreaHAIR.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked Hair");
                        library.playSound("click3");
                        currentFaceArea=faceAreas.HAIR;
                        btnFaceAreaSJE.setChecked(false);
                        btnFaceAreaENM.setChecked(false);
                        btnFaceAreaHAIR.setChecked(true);
                        refreshDisplay();
                    }
                });

        String styleHorizontal;

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            //on desktop, small scales use the default slider style, otherwise the large one
            Log.i("UpgradeWindow", "upgradeWindow scale=" + scale);
            if(scale < .9f) {
                styleHorizontal="default-horizontal";
            } else {
                styleHorizontal="horizontal-large";
            }
        } else {
            // Outside desktop, the large slider style is used at every scale.
            styleHorizontal = "horizontal-large";
        }

        // Feature labels use 1.5 times the window scale and the tabs 1.25 times. At scale 0.8 that
        // is 1.2 for labels and 1.0 for tabs.
        float smallFontScale=scale*1.5f;

        skinColorLabel = new Label("Skin Color:", uiSkin, "simple");
        skinColorLabel.setAlignment(Align.center);
        // Every choices array must hold at least one entry. An empty array would give the slider a
        // max of 0, below its min of 1, and scene2d rejects that with an IllegalArgumentException.
        // With exactly one entry the slider has a single position, and neither button moves it.
        skinColorSlider = new Slider(1, bodyParam.skinColorChoices.length, 1, false, uiSkin,bodyParam.skinSelectorStyle);
        btnSkinColorPlus=  new ImageButton(uiSkin, "plus-button");
        btnSkinColorMinus=  new ImageButton(uiSkin, "minus-button");

        jawLabel = new Label("Jaw:", uiSkin, "simple");
        jawLabel.setAlignment(Align.center);
        jawSlider = new Slider(1, bodyParam.jawChoices.length, 1, false, uiSkin,styleHorizontal);
        btnJawPlus=  new ImageButton(uiSkin, "plus-button");
        btnJawMinus=  new ImageButton(uiSkin, "minus-button");
        btnJawUp=  new ImageButton(uiSkin, "up-button");
        btnJawDown=  new ImageButton(uiSkin, "down-button");

        thicknessLabel = new Label("Thickness:", uiSkin, "simple");
        thicknessLabel.setAlignment(Align.center);
        // Thickness and height take their range and increment from bodyParam, not from a choices
        // array. The slider value is stored as is, with no index mapping, and the min must not
        // exceed the max.
        thicknessSlider = new Slider(bodyParam.minBodyThickness, bodyParam.maxBodyThickness, bodyParam.bodyThicknessIncrement, false, uiSkin,styleHorizontal);
        btnThicknessPlus=  new ImageButton(uiSkin, "plus-button");
        btnThicknessMinus=  new ImageButton(uiSkin, "minus-button");

        heightLabel = new Label("Height:", uiSkin, "simple");
        heightLabel.setAlignment(Align.center);
        heightSlider = new Slider(bodyParam.minBodyHeight, bodyParam.maxBodyHeight, bodyParam.bodyHeightIncrement, false, uiSkin,styleHorizontal);
        btnHeightPlus=  new ImageButton(uiSkin, "plus-button");
        btnHeightMinus=  new ImageButton(uiSkin, "minus-button");

        noseLabel = new Label("Nose:", uiSkin, "simple");
        noseLabel.setAlignment(Align.center);
        noseSlider = new Slider(1, bodyParam.noseChoices.length, 1, false, uiSkin,styleHorizontal);
        btnNosePlus=  new ImageButton(uiSkin, "plus-button");
        btnNoseMinus=  new ImageButton(uiSkin, "minus-button");
        btnNoseUp=  new ImageButton(uiSkin, "up-button");
        btnNoseDown=  new ImageButton(uiSkin, "down-button");

        earsLabel = new Label("Ears:", uiSkin, "simple");
        earsLabel.setAlignment(Align.center);
        earsSlider = new Slider(1, bodyParam.earsChoices.length, 1, false, uiSkin,styleHorizontal);
        btnEarsPlus=  new ImageButton(uiSkin, "plus-button");
        btnEarsMinus=  new ImageButton(uiSkin, "minus-button");
        btnEarsUp=  new ImageButton(uiSkin, "up-button");
        btnEarsDown=  new ImageButton(uiSkin, "down-button");

        eyesLabel = new Label("Eyes:", uiSkin, "simple");
        eyesLabel.setAlignment(Align.center);
        eyesSlider = new Slider(1, bodyParam.eyesChoices.length, 1, false, uiSkin,styleHorizontal);
        btnEyesPlus=  new ImageButton(uiSkin, "plus-button");
        btnEyesMinus=  new ImageButton(uiSkin, "minus-button");
        btnEyesUp=  new ImageButton(uiSkin, "up-button");
        btnEyesDown=  new ImageButton(uiSkin, "down-button");

        eyesColorLabel = new Label("Eye Color:", uiSkin, "simple");
        eyesColorLabel.setAlignment(Align.center);
        // The maximum is the plain count eyeColors, so eyeColors must be at least 1 for the slider
        // to be valid.
        eyesColorSlider = new Slider(1, bodyParam.eyeColors, 1, false, uiSkin,bodyParam.eyeColorSelectorStyle);
        btnEyesColorPlus=  new ImageButton(uiSkin, "plus-button");
        btnEyesColorMinus=  new ImageButton(uiSkin, "minus-button");

        mouthLabel = new Label("Mouth:", uiSkin, "simple");
        mouthLabel.setAlignment(Align.center);
        mouthSlider = new Slider(1, bodyParam.mouthChoices.length, 1, false, uiSkin,styleHorizontal);
        btnMouthPlus=  new ImageButton(uiSkin, "plus-button");
        btnMouthMinus=  new ImageButton(uiSkin, "minus-button");
        btnMouthUp=  new ImageButton(uiSkin, "up-button");
        btnMouthDown=  new ImageButton(uiSkin, "down-button");

        mouthColorLabel = new Label("Lip Color:", uiSkin, "simple");
        mouthColorLabel.setAlignment(Align.center);
        // Lip colour uses its own palette and selector style. Its index lives in mouthColorIndex,
        // while the resulting ID goes to mouthBaseColorID.
        mouthColorSlider = new Slider(1, bodyParam.lipColorChoices.length, 1, false, uiSkin,bodyParam.lipColorSelectorStyle);
        btnMouthColorPlus=  new ImageButton(uiSkin, "plus-button");
        btnMouthColorMinus=  new ImageButton(uiSkin, "minus-button");

        eyebrowsLabel = new Label("Eyebrows:", uiSkin, "simple");
        eyebrowsLabel.setAlignment(Align.center);
        eyebrowsSlider = new Slider(1, bodyParam.eyebrowsChoices.length, 1, false, uiSkin,styleHorizontal);
        btnEyebrowsPlus=  new ImageButton(uiSkin, "plus-button");
        btnEyebrowsMinus=  new ImageButton(uiSkin, "minus-button");
        btnEyebrowsUp=  new ImageButton(uiSkin, "up-button");
        btnEyebrowsDown=  new ImageButton(uiSkin, "down-button");

        eyebrowsColorLabel = new Label("Eyebrow\nColor:", uiSkin, "simple");
        eyebrowsColorLabel.setAlignment(Align.center);
        // Eyebrow colour draws on the hair colour palette and selector style, so both sliders
        // share one range, and the same position means the same colour. Only the eyebrow index and
        // ID are stored separately from the hair ones.
        eyebrowsColorSlider = new Slider(1, bodyParam.hairColorChoices.length, 1, false, uiSkin,bodyParam.hairColorSelectorStyle);
        btnEyebrowsColorPlus=  new ImageButton(uiSkin, "plus-button");
        btnEyebrowsColorMinus=  new ImageButton(uiSkin, "minus-button");

        hairLabel = new Label("Hair:", uiSkin, "simple");
        hairLabel.setAlignment(Align.center);
        hairSlider = new Slider(1, bodyParam.hairChoices.length, 1, false, uiSkin,styleHorizontal);
        btnHairPlus=  new ImageButton(uiSkin, "plus-button");
        btnHairMinus=  new ImageButton(uiSkin, "minus-button");
        btnHairUp=  new ImageButton(uiSkin, "up-button");
        btnHairDown=  new ImageButton(uiSkin, "down-button");

        hairColorLabel = new Label("Hair Color:", uiSkin, "simple");
        hairColorLabel.setAlignment(Align.center);
        hairColorSlider = new Slider(1, bodyParam.hairColorChoices.length, 1, false, uiSkin,bodyParam.hairColorSelectorStyle);
        btnHairColorPlus=  new ImageButton(uiSkin, "plus-button");
        btnHairColorMinus=  new ImageButton(uiSkin, "minus-button");

        facialHairLabel = new Label("Facial Hair:", uiSkin, "simple");
        facialHairLabel.setAlignment(Align.center);
        facialHairSlider = new Slider(1, bodyParam.facialHairChoices.length, 1, false, uiSkin,styleHorizontal);
        btnFacialHairPlus=  new ImageButton(uiSkin, "plus-button");
        btnFacialHairMinus=  new ImageButton(uiSkin, "minus-button");
        btnFacialHairUp=  new ImageButton(uiSkin, "up-button");
        btnFacialHairDown=  new ImageButton(uiSkin, "down-button");

        skinColorLabel.setFontScale(smallFontScale);
        skinColorLabel.setAlignment(Align.center);

        voiceLabel = new Label("Voice Pitch:", uiSkin, "simple");
        voiceLabel.setAlignment(Align.center);
        // Voice pitch spans .8 to 1.2 in steps of .05, giving nine positions: .8, .85, .9, .95,
        // 1.0, 1.05, 1.1, 1.15 and 1.2. The plus and minus buttons hard-code the same limits and
        // step, so a change here must be repeated there.
        voiceSlider = new Slider(.8f, 1.2f, .05f, false, uiSkin,styleHorizontal);
        btnVoicePlus=  new ImageButton(uiSkin, "plus-button");
        btnVoiceMinus=  new ImageButton(uiSkin, "minus-button");
        btnVoicePlay=  new ImageButton(uiSkin, "sound-button-round");

        skinColorSlider.validate();
        skinColorSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    // Sliders run from 1 to the number of choices, but bodyParam indexes are
                    // 0-based, hence the minus one. With 6 skin colours the slider spans 1..6, and
                    // a value of 4 selects index 3. The stored colour ID is the array entry at
                    // that index, not the index itself.
                    bodyParam.skinColorIndex = (int) skinColorSlider.getValue() - 1;
                    bodyParam.skinBaseColorID = Integer.valueOf(bodyParam.skinColorChoices[bodyParam.skinColorIndex]);
                    library.playSound("click3");
                    changeBodyPart("skin");
                    refreshDisplay();
                }
            }
        });
        btnSkinColorPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked skin color Plus");
                        // The buttons move the same 0-based index the slider sets. They stop at
                        // length-1 and at 0 instead of wrapping, and they re-derive the ID from
                        // the choices array exactly as the slider does, so both paths leave
                        // bodyParam in the same state.
                        if(bodyParam.skinColorIndex< bodyParam.skinColorChoices.length-1) {
                            bodyParam.skinColorIndex++;
                            bodyParam.skinBaseColorID = Integer.valueOf(bodyParam.skinColorChoices[bodyParam.skinColorIndex]);
                            library.playSound("click3");
                            changeBodyPart("skin");
                            refreshDisplay();
                        }
                    }
                });
        btnSkinColorMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked skin color Minus");
                        if(bodyParam.skinColorIndex>0) {
                            bodyParam.skinColorIndex--;
                            bodyParam.skinBaseColorID = Integer.valueOf(bodyParam.skinColorChoices[bodyParam.skinColorIndex]);
                            library.playSound("click3");
                            changeBodyPart("skin");
                            refreshDisplay();
                        }
                    }
                });

        jawLabel.setFontScale(smallFontScale);
        jawSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.jawIndex = (int) jawSlider.getValue() - 1;
                    bodyParam.jawPartID = Integer.valueOf(bodyParam.jawChoices[bodyParam.jawIndex]);
                    library.playSound("click3");
                    changeBodyPart("jaw");
                    refreshDisplay();
                }
            }
        });
        btnJawPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked jaw Plus");
                        if(bodyParam.jawIndex< bodyParam.jawChoices.length-1) {
                            bodyParam.jawIndex++;
                            bodyParam.jawPartID = Integer.valueOf(bodyParam.jawChoices[bodyParam.jawIndex]);
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });
        btnJawMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked jaw Minus");
                        if(bodyParam.jawIndex>0) {
                            bodyParam.jawIndex--;
                            bodyParam.jawPartID = Integer.valueOf(bodyParam.jawChoices[bodyParam.jawIndex]);
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });
        btnJawUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked jaw up");
                        // Vertical offsets move in whole steps of 1 between bodyParam's min and
                        // max offsets and have no slider. These checks are the only clamp, so an
                        // offset already outside the range stays there in that direction.
                        if(bodyParam.jawYOffset< bodyParam.maxJawYOffset) {
                            bodyParam.jawYOffset++;
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });
        btnJawDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked jaw down");
                        if(bodyParam.jawYOffset> bodyParam.minJawYOffset) {
                            bodyParam.jawYOffset--;
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });

        thicknessLabel.setFontScale(smallFontScale);
        thicknessSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    // The slider value is already within the slider's range and on its step grid,
                    // so it is stored without a clamp.
                    bodyParam.bodyThickness = thicknessSlider.getValue();
                    library.playSound("click3");
                    changeBodyPart("jaw");
                    refreshDisplay();
                }
            }
        });
        btnThicknessPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked thickness Plus");
                        // Skipped once the value is at the max. Otherwise one slider step is added
                        // and the result is clamped, so a step that overshoots lands exactly on
                        // the max. For example, with max 1.5, step 0.2 and thickness 1.4, the
                        // result is 1.5, not 1.6.
                        if (bodyParam.bodyThickness < thicknessSlider.getMaxValue()) {

                            // Step size and limits are read from the slider, so the buttons and
                            // the slider always share one range and one increment.
                            bodyParam.bodyThickness = MathUtils.clamp(bodyParam.bodyThickness + thicknessSlider.getStepSize(), thicknessSlider.getMinValue(), thicknessSlider.getMaxValue());
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });
        btnThicknessMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked thickness Minus");
                        // Same rule downward: at the min nothing happens, and an overshooting step
                        // is clamped to the min.
                        if (bodyParam.bodyThickness > thicknessSlider.getMinValue()) {
                            bodyParam.bodyThickness = MathUtils.clamp(bodyParam.bodyThickness - thicknessSlider.getStepSize(), thicknessSlider.getMinValue(), thicknessSlider.getMaxValue());
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });

        heightLabel.setFontScale(smallFontScale);
        heightSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.bodyHeight = heightSlider.getValue();
                    library.playSound("click3");
                    changeBodyPart("jaw");
                    refreshDisplay();
                }
            }
        });
        btnHeightPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked height Plus");
                        // Same clamped single step as thickness, using the height slider's limits
                        // and increment.
                        if (bodyParam.bodyHeight < heightSlider.getMaxValue()) {

                            bodyParam.bodyHeight = MathUtils.clamp(bodyParam.bodyHeight + heightSlider.getStepSize(), heightSlider.getMinValue(), heightSlider.getMaxValue());
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });
        btnHeightMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked height Minus");
                        if (bodyParam.bodyHeight > heightSlider.getMinValue()) {
                            bodyParam.bodyHeight = MathUtils.clamp(bodyParam.bodyHeight - heightSlider.getStepSize(), heightSlider.getMinValue(), heightSlider.getMaxValue());
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });

        noseLabel.setFontScale(smallFontScale);
        noseSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.noseIndex = (int) noseSlider.getValue() - 1;
                    bodyParam.nosePartID = Integer.valueOf(bodyParam.noseChoices[bodyParam.noseIndex]);
                    library.playSound("click3");
                    changeBodyPart("nose");
                    refreshDisplay();
                }
            }
        });
        btnNosePlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked nose Plus");
                        if(bodyParam.noseIndex< bodyParam.noseChoices.length-1) {
                            bodyParam.noseIndex++;
                            bodyParam.nosePartID = Integer.valueOf(bodyParam.noseChoices[bodyParam.noseIndex]);
                            library.playSound("click3");
                            changeBodyPart("nose");
                            refreshDisplay();
                        }
                    }
                });
        btnNoseMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked nose Minus");
                        if(bodyParam.noseIndex>0) {
                            bodyParam.noseIndex--;
                            bodyParam.nosePartID = Integer.valueOf(bodyParam.noseChoices[bodyParam.noseIndex]);
                            library.playSound("click3");
                            changeBodyPart("nose");
                            refreshDisplay();
                        }
                    }
                });
        btnNoseUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked nose up");
                        if(bodyParam.noseYOffset< bodyParam.maxNoseYOffset) {
                            bodyParam.noseYOffset++;
                            library.playSound("click3");
                            changeBodyPart("nose");
                            refreshDisplay();
                        }
                    }
                });
        btnNoseDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked nose down");
                        if(bodyParam.noseYOffset> bodyParam.minNoseYOffset) {
                            bodyParam.noseYOffset--;
                            library.playSound("click3");
                            changeBodyPart("nose");
                            refreshDisplay();
                        }
                    }
                });

        earsLabel.setFontScale(smallFontScale);
        earsSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.earsIndex = (int) earsSlider.getValue() - 1;
                    bodyParam.earsPartID = Integer.valueOf(bodyParam.earsChoices[bodyParam.earsIndex]);
                    library.playSound("click3");
                    changeBodyPart("ears");
                    refreshDisplay();
                }
            }
        });
        btnEarsPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked ears Plus");
                        if(bodyParam.earsIndex< bodyParam.earsChoices.length-1) {
                            bodyParam.earsIndex++;
                            bodyParam.earsPartID = Integer.valueOf(bodyParam.earsChoices[bodyParam.earsIndex]);
                            library.playSound("click3");
                            changeBodyPart("ears");
                            refreshDisplay();
                        }
                    }
                });
        btnEarsMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked ears Minus");
                        if(bodyParam.earsIndex>0) {
                            bodyParam.earsIndex--;
                            bodyParam.earsPartID = Integer.valueOf(bodyParam.earsChoices[bodyParam.earsIndex]);
                            library.playSound("click3");
                            changeBodyPart("ears");
                            refreshDisplay();
                        }
                    }
                });
        btnEarsUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked ears up");
                        if(bodyParam.earsYOffset< bodyParam.maxEarsYOffset) {
                            bodyParam.earsYOffset++;
                            library.playSound("click3");
                            changeBodyPart("ears");
                            refreshDisplay();
                        }
                    }
                });
        btnEarsDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked ears down");
                        if(bodyParam.earsYOffset> bodyParam.minEarsYOffset) {
                            bodyParam.earsYOffset--;
                            library.playSound("click3");
                            changeBodyPart("ears");
                            refreshDisplay();
                        }
                    }
                });

        eyesLabel.setFontScale(smallFontScale);
        eyesSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.eyesIndex = (int) eyesSlider.getValue() -1;
                    bodyParam.eyesPartID = Integer.valueOf(bodyParam.eyesChoices[bodyParam.eyesIndex]);
                    library.playSound("click3");
                    changeBodyPart("eyes");
                    refreshDisplay();
                }
            }
        });
        btnEyesPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyes Plus");
                        if(bodyParam.eyesIndex< bodyParam.eyesChoices.length-1) {
                            bodyParam.eyesIndex++;
                            bodyParam.eyesPartID = Integer.valueOf(bodyParam.eyesChoices[bodyParam.eyesIndex]);
                            library.playSound("click3");
                            changeBodyPart("eyes");
                            refreshDisplay();
                        }
                    }
                });
        btnEyesMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyes Minus");
                        if(bodyParam.eyesIndex>0) {
                            bodyParam.eyesIndex--;
                            bodyParam.eyesPartID = Integer.valueOf(bodyParam.eyesChoices[bodyParam.eyesIndex]);
                            library.playSound("click3");
                            changeBodyPart("eyes");
                            refreshDisplay();
                        }
                    }
                });
        btnEyesUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyes up");
                        if(bodyParam.eyesYOffset< bodyParam.maxEyesYOffset) {
                            bodyParam.eyesYOffset++;
                            library.playSound("click3");
                            changeBodyPart("eyes");
                            refreshDisplay();
                        }
                    }
                });
        btnEyesDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyes down");
                        if(bodyParam.eyesYOffset> bodyParam.minEyesYOffset) {
                            bodyParam.eyesYOffset--;
                            library.playSound("click3");
                            changeBodyPart("eyes");
                            refreshDisplay();
                        }
                    }
                });
        eyesColorLabel.setFontScale(smallFontScale);
        eyesColorLabel.setAlignment(Align.center);
        eyesColorSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    // Eye colour has no choices array. The slider value itself, 1..eyeColors, is
                    // stored as the colour ID with no minus one, unlike every other slider here.
                    bodyParam.eyesBaseColorID = (int) eyesColorSlider.getValue() ;
                    library.playSound("click3");
                    changeBodyPart("eyes");
                    refreshDisplay();
                }
            }
        });
        btnEyesColorPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked skin color Plus");
                        // Bounds are 1 and eyeColors inclusive, matching the eye colour slider
                        // range, rather than the 0 and length-1 used by the index-based controls.
                        if(bodyParam.eyesBaseColorID< bodyParam.eyeColors) {
                            bodyParam.eyesBaseColorID++;
                            library.playSound("click3");
                            changeBodyPart("eyes");
                            refreshDisplay();
                        }
                    }
                });
        btnEyesColorMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked skin color Minus");
                        if(bodyParam.eyesBaseColorID>1) {
                            bodyParam.eyesBaseColorID--;
                            library.playSound("click3");
                            changeBodyPart("eyes");
                            refreshDisplay();
                        }
                    }
                });

        mouthLabel.setFontScale(smallFontScale);
        mouthSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.mouthIndex = (int) mouthSlider.getValue() - 1;
                    bodyParam.mouthPartID = Integer.valueOf(bodyParam.mouthChoices[bodyParam.mouthIndex]);
                    library.playSound("click3");
                    changeBodyPart("mouth");
                    refreshDisplay();
                }
            }
        });
        btnMouthPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked mouth Plus");
                        if(bodyParam.mouthIndex< bodyParam.mouthChoices.length-1) {
                            bodyParam.mouthIndex++;
                            bodyParam.mouthPartID = Integer.valueOf(bodyParam.mouthChoices[bodyParam.mouthIndex]);
                            library.playSound("click3");
                            changeBodyPart("mouth");
                            refreshDisplay();
                        }
                    }
                });
        btnMouthMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked mouth Minus");
                        if(bodyParam.mouthIndex>0) {
                            bodyParam.mouthIndex--;
                            bodyParam.mouthPartID = Integer.valueOf(bodyParam.mouthChoices[bodyParam.mouthIndex]);
                            library.playSound("click3");
                            changeBodyPart("mouth");
                            refreshDisplay();
                        }
                    }
                });
        btnMouthUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked mouth up");
                        if(bodyParam.mouthYOffset< bodyParam.maxMouthYOffset) {
                            bodyParam.mouthYOffset++;
                            library.playSound("click3");
                            changeBodyPart("mouth");
                            refreshDisplay();
                        }
                    }
                });
        btnMouthDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked mouth down");
                        if(bodyParam.mouthYOffset> bodyParam.minMouthYOffset) {
                            bodyParam.mouthYOffset--;
                            library.playSound("click3");
                            changeBodyPart("mouth");
                            refreshDisplay();
                        }
                    }
                });

        mouthColorLabel.setFontScale(smallFontScale);
        mouthColorLabel.setAlignment(Align.center);
        mouthColorSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.mouthColorIndex = (int) mouthColorSlider.getValue() - 1;
                    bodyParam.mouthBaseColorID = Integer.valueOf(bodyParam.lipColorChoices[bodyParam.mouthColorIndex]);
                    library.playSound("click3");
                    changeBodyPart("mouth");
                    refreshDisplay();
                }
            }
        });
        btnMouthColorPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked skin color Plus");
                        if(bodyParam.mouthColorIndex< bodyParam.lipColorChoices.length-1) {
                            bodyParam.mouthColorIndex++;
                            bodyParam.mouthBaseColorID = Integer.valueOf(bodyParam.lipColorChoices[bodyParam.mouthColorIndex]);
                            library.playSound("click3");
                            changeBodyPart("mouth");
                            refreshDisplay();
                        }
                    }
                });
        btnMouthColorMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked skin color Minus");
                        if(bodyParam.mouthColorIndex>0) {
                            bodyParam.mouthColorIndex--;
                            bodyParam.mouthBaseColorID = Integer.valueOf(bodyParam.lipColorChoices[bodyParam.mouthColorIndex]);
                            library.playSound("click3");
                            changeBodyPart("mouth");
                            refreshDisplay();
                        }
                    }
                });

        eyebrowsLabel.setFontScale(smallFontScale);
        eyebrowsSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.eyebrowsIndex = (int) eyebrowsSlider.getValue() - 1;
                    bodyParam.eyebrowsPartID = Integer.valueOf(bodyParam.eyebrowsChoices[bodyParam.eyebrowsIndex]);
                    library.playSound("click3");
                    changeBodyPart("eyebrows");
                    refreshDisplay();
                }
            }
        });
        btnEyebrowsPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows Plus");
                        if(bodyParam.eyebrowsIndex< bodyParam.eyebrowsChoices.length-1) {
                            bodyParam.eyebrowsIndex++;
                            bodyParam.eyebrowsPartID = Integer.valueOf(bodyParam.eyebrowsChoices[bodyParam.eyebrowsIndex]);
                            library.playSound("click3");
                            changeBodyPart("eyebrows");
                            refreshDisplay();
                        }
                    }
                });
        btnEyebrowsMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows Minus");
                        if(bodyParam.eyebrowsIndex>0) {
                            bodyParam.eyebrowsIndex--;
                            bodyParam.eyebrowsPartID = Integer.valueOf(bodyParam.eyebrowsChoices[bodyParam.eyebrowsIndex]);
                            library.playSound("click3");
                            changeBodyPart("eyebrows");
                            refreshDisplay();
                        }
                    }
                });
        btnEyebrowsUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows up");
                        if(bodyParam.eyebrowsYOffset< bodyParam.maxEyebrowsYOffset) {
                            bodyParam.eyebrowsYOffset++;
                            library.playSound("click3");
                            changeBodyPart("eyebrows");
                            refreshDisplay();
                        }
                    }
                });
        btnEyebrowsDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows down");
                        if(bodyParam.eyebrowsYOffset> bodyParam.minEyebrowsYOffset) {
                            bodyParam.eyebrowsYOffset--;
                            library.playSound("click3");
                            changeBodyPart("eyebrows");
                            refreshDisplay();
                        }
                    }
                });
        eyebrowsColorLabel.setFontScale(smallFontScale);
        eyebrowsColorLabel.setAlignment(Align.center);
        eyebrowsColorSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.eyebrowsColorIndex = (int) eyebrowsColorSlider.getValue() - 1;
                    bodyParam.eyebrowsBaseColorID = Integer.valueOf(bodyParam.hairColorChoices[bodyParam.eyebrowsColorIndex]);
                    library.playSound("click3");
                    changeBodyPart("eyebrows");
                    refreshDisplay();
                }
            }
        });
        btnEyebrowsColorPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows color Plus");
                        if (bodyParam.eyebrowsColorIndex < bodyParam.hairColorChoices.length - 1) {
                            bodyParam.eyebrowsColorIndex++;
                            bodyParam.eyebrowsBaseColorID = Integer.valueOf(bodyParam.hairColorChoices[bodyParam.eyebrowsColorIndex]);
                            library.playSound("click3");
                            changeBodyPart("eyebrows");
                            refreshDisplay();
                        }
                    }
                });
        btnEyebrowsColorMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows color Minus");
                        if(bodyParam.eyebrowsColorIndex>0) {
                            bodyParam.eyebrowsColorIndex--;
                            bodyParam.eyebrowsBaseColorID = Integer.valueOf(bodyParam.hairColorChoices[bodyParam.eyebrowsColorIndex]);
                            library.playSound("click3");
                            changeBodyPart("eyebrows");
                            refreshDisplay();
                        }
                    }
                });

        hairLabel.setFontScale(smallFontScale);
        hairSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.hairIndex = (int) hairSlider.getValue() - 1;
                    bodyParam.hairPartID = Integer.valueOf(bodyParam.hairChoices[bodyParam.hairIndex]);
                    library.playSound("click3");
                    changeBodyPart("hair");
                    refreshDisplay();
                }
            }
        });
        btnHairPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked hair Plus");
                        if (bodyParam.hairIndex < bodyParam.hairChoices.length - 1) {
                            bodyParam.hairIndex++;
                            bodyParam.hairPartID = Integer.valueOf(bodyParam.hairChoices[bodyParam.hairIndex]);
                            library.playSound("click3");
                            changeBodyPart("hair");
                            refreshDisplay();
                        }
                    }
                });
        btnHairMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked hair Minus");
                        if(bodyParam.hairIndex>0) {
                            bodyParam.hairIndex--;
                            bodyParam.hairPartID = Integer.valueOf(bodyParam.hairChoices[bodyParam.hairIndex]);
                            library.playSound("click3");
                            changeBodyPart("hair");
                            refreshDisplay();
                        }
                    }
                });
        btnHairUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked hair up");
                        if(bodyParam.hairYOffset< bodyParam.maxHairYOffset) {
                            bodyParam.hairYOffset++;
                            library.playSound("click3");
                            changeBodyPart("hair");
                            refreshDisplay();
                        }
                    }
                });
        btnHairDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked hair down");
                        if(bodyParam.hairYOffset> bodyParam.minHairYOffset) {
                            bodyParam.hairYOffset--;
                            library.playSound("click3");
                            changeBodyPart("hair");
                            refreshDisplay();
                        }
                    }
                });
        hairColorLabel.setFontScale(smallFontScale);
        hairColorLabel.setAlignment(Align.center);
        hairColorSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    // Hair colour also drives facial hair colour, so all three hair colour paths
                    // copy the new ID into facialHairBaseColorID. Eyebrow colour stays independent
                    // and changes only through its own controls.
                    bodyParam.hairColorIndex = (int) hairColorSlider.getValue() - 1;
                    bodyParam.hairBaseColorID = Integer.valueOf(bodyParam.hairColorChoices[bodyParam.hairColorIndex]);
                    //also change facial hair base id
                    bodyParam.facialHairBaseColorID = bodyParam.hairBaseColorID;
                    library.playSound("click3");
                    changeBodyPart("hair");
                    refreshDisplay();
                }
            }
        });
        btnHairColorPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked hair color Plus");
                        if(bodyParam.hairColorIndex< bodyParam.hairColorChoices.length-1) {
                            bodyParam.hairColorIndex++;
                            bodyParam.hairBaseColorID = Integer.valueOf(bodyParam.hairColorChoices[bodyParam.hairColorIndex]);
                            //also change facial hair base id
                            bodyParam.facialHairBaseColorID = bodyParam.hairBaseColorID;
                            library.playSound("click3");
                            changeBodyPart("hair");
                            refreshDisplay();
                        }
                    }
                });
        btnHairColorMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked hair color Minus");
                        if(bodyParam.hairColorIndex>0) {
                            bodyParam.hairColorIndex--;
                            bodyParam.hairBaseColorID = Integer.valueOf(bodyParam.hairColorChoices[bodyParam.hairColorIndex]);
                            //also change facial hair base id to match the base hair color
                            bodyParam.facialHairBaseColorID = bodyParam.hairBaseColorID;
                            library.playSound("click3");
                            changeBodyPart("hair");
                            refreshDisplay();
                        }
                    }
                });

        facialHairLabel.setFontScale(smallFontScale);
        facialHairLabel.setAlignment(Align.center);
        facialHairSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    // Same 1-based slider to 0-based index mapping as the other part sliders. The
                    // part ID is looked up in facialHairChoices.
                    bodyParam.facialHairIndex = (int) facialHairSlider.getValue() - 1;
                    bodyParam.facialHairPartID = Integer.valueOf(bodyParam.facialHairChoices[bodyParam.facialHairIndex]);
                    library.playSound("click3");
                    changeBodyPart("facialhair");
                    refreshDisplay();
                }
            }
        });
        btnFacialHairPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked facialhair Plus");
                        if(bodyParam.facialHairIndex< bodyParam.facialHairChoices.length-1) {
                            bodyParam.facialHairIndex++;
                            bodyParam.facialHairPartID = Integer.valueOf(bodyParam.facialHairChoices[bodyParam.facialHairIndex]);
                            library.playSound("click3");
                            changeBodyPart("facialhair");
                            refreshDisplay();
                        }
                    }
                });
        btnFacialHairMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked facialhair Minus");
                        if(bodyParam.facialHairIndex>0) {
                            bodyParam.facialHairIndex--;
                            bodyParam.facialHairPartID = Integer.valueOf(bodyParam.facialHairChoices[bodyParam.facialHairIndex]);
                            library.playSound("click3");
                            changeBodyPart("facialhair");
                            refreshDisplay();
                        }
                    }
                });
        btnFacialHairUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked facialhair up");
                        // Facial hair uses the same whole-step offset rule, bounded by
                        // minFacialhairYOffset and maxFacialhairYOffset.
                        if(bodyParam.facialhairYOffset< bodyParam.maxFacialhairYOffset) {
                            bodyParam.facialhairYOffset++;
                            library.playSound("click3");
                            changeBodyPart("facialhair");
                            refreshDisplay();
                        }
                    }
                });
        btnFacialHairDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked facialhair down");
                        if(bodyParam.facialhairYOffset> bodyParam.minFacialhairYOffset) {
                            bodyParam.facialhairYOffset--;
                            library.playSound("click3");
                            changeBodyPart("facialhair");
                            refreshDisplay();
                        }
                    }
                });

        voiceLabel.setFontScale(smallFontScale);
        voiceSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.voicePitch = voiceSlider.getValue();
                    // changePitch gets the new pitch before the preview plays, and the same pitch
                    // is passed to playSound, so the sample is heard at the value just chosen.
                    changePitch(bodyParam.voicePitch);
                    String voice;
                    // Any gender other than "male", in any letter case, falls back to the female
                    // clips. Gender must not be null, or toLowerCase throws before any sound
                    // plays.
                    if (bodyParam.gender.toLowerCase().equals("male")) voice="male_yes";
                    else voice="female_yes";
                    //we need different sounds so add a random number
                    int index=MathUtils.random(4);
                    // MathUtils.random(4) returns 0 to 4 inclusive, so there are five clips per
                    // voice. Index 0 keeps the bare name, and 1..4 append a digit, for example
                    // "male_yes3".
                    if(index>0) voice=voice+(index);
                    library.playSound(voice,1.0f,bodyParam.voicePitch);
                    refreshDisplay();
                }
            }
        });
        btnVoicePlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked voice pitch Plus");
                        // These literal bounds and the .05f step repeat the voice slider's range.
                        // Keep them equal to the voiceSlider construction so that the buttons and
                        // the slider agree on where pitch stops.
                        if (bodyParam.voicePitch < 1.2f) {
                            bodyParam.voicePitch += .05f;
                            changePitch(bodyParam.voicePitch);
                            String voice;
                            if (bodyParam.gender.toLowerCase().equals("male")) voice = "male_yes";
                            else voice = "female_yes";
                            //we need different sounds so add a random number
                            int index = MathUtils.random(4);
                            if (index > 0) voice = voice + (index);
                            library.playSound(voice, 1.0f, bodyParam.voicePitch);
                            refreshDisplay();
                        }
                    }
                });
        btnVoiceMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked voice pitch Minus");
                        // Mirrors the plus button: stop at the slider minimum and step down by the
                        // slider increment.
                        if(bodyParam.voicePitch>.8f) {
                            bodyParam.voicePitch -= .05f;
                            changePitch(bodyParam.voicePitch);
                            String voice;
                            if (bodyParam.gender.toLowerCase().equals("male")) voice="male_yes";
                            else voice="female_yes";
                            //we need different sounds so add a random number
                            int index=MathUtils.random(4);
                            if(index>0) voice=voice+(index);
                            library.playSound(voice,1.0f,bodyParam.voicePitch);
                            refreshDisplay();
                        }
                    }
                });
        // Preview only. This plays a clip at the current pitch but changes no bodyParam field and
        // does not call changePitch or refreshDisplay.
        btnVoicePlay.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows up");
                        String voice;
                        if (bodyParam.gender.toLowerCase().equals("male")) voice="male_yes";
                        else voice="female_yes";
                        //we need different sounds so add a random number
                        int index=MathUtils.random(4);
                        if(index>0) voice=voice+(index);
                        library.playSound(voice,1.0f,bodyParam.voicePitch);
                    }
                });
        // Set last, so it reads true only after every control and listener above has been created.
        characterControlsSetup=true;
    }

}
