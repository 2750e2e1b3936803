package com.elnofen;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Disposable;

/**
 * Builds the content of the dialog `myDialog` for three screens: character face editing, class
 * selection and race selection. Each draw method appends rows to the dialog's content table. `w`
 * and `h` size every layout step, and the spacing fields `gap`, `medGap`, `smallGap`, `buttonSize`
 * and `iconSize` scale it.
 */
public class UpgradeWindow implements Disposable {

    final TextButton btnShuffle;
    TextButton btnFaceAreaSJE;
    TextButton btnFaceAreaENM;
    TextButton btnFaceAreaHAIR;
    BodyLoader.BodyParameter bodyParam;
    /**
     * Boxed `Boolean`, so it must be assigned before a draw method runs. `drawCreateCharacter`
     * holds it true while it loads slider values and sets it false at the end. If that method
     * throws partway, the flag stays true.
     */
    Boolean noControlUpdating;
    /**
     * Unboxed by the `if` in `drawCreateCharacter`, so a null value throws there.
     */
    Boolean doingFacelift;

    ScrollPane panelView;
    float panelScrollX, panelScrollY;

    ClassListView classlv;
    RaceListView racelv;

    Slider skinColorSlider,
            jawSlider, heightSlider, thicknessSlider, earsSlider;
    Label skinColorLabel,
            jawLabel, heightLabel, thicknessLabel, earsLabel;
    ImageButton btnSkinColorMinus, btnSkinColorPlus,
            btnJawMinus, btnJawPlus, btnJawUp, btnJawDown,
            btnHeightMinus, btnHeightPlus,
            btnThicknessMinus, btnThicknessPlus,
            btnEarsMinus, btnEarsPlus, btnEarsUp, btnEarsDown;

    // variables for face lift eyes/nose/mouth (ENM) area
    Slider eyesSlider, eyesColorSlider, noseSlider, mouthSlider, mouthColorSlider;
    Label eyesLabel, eyesColorLabel, noseLabel, mouthLabel, mouthColorLabel;
    ImageButton btnEyesMinus, btnEyesPlus, btnEyesUp, btnEyesDown,
            btnEyesColorMinus, btnEyesColorPlus,
            btnNoseMinus, btnNosePlus, btnNoseUp, btnNoseDown,
            btnMouthMinus, btnMouthPlus, btnMouthUp, btnMouthDown,
            btnMouthColorMinus, btnMouthColorPlus;

    // variables for facelift hair area
    Slider eyebrowsSlider, eyebrowsColorSlider, hairSlider, facialHairSlider, hairColorSlider;
    Label eyebrowsLabel, eyebrowsColorLabel, hairLabel, facialHairLabel, hairColorLabel;
    ImageButton btnEyebrowsMinus, btnEyebrowsPlus, btnEyebrowsUp, btnEyebrowsDown,
            btnEyebrowsColorMinus, btnEyebrowsColorPlus,
            btnHairMinus, btnHairPlus, btnHairUp, btnHairDown,
            btnFacialHairMinus, btnFacialHairPlus, btnFacialHairUp, btnFacialHairDown,
            btnHairColorMinus, btnHairColorPlus;

    // variables for facelift voice area
    Slider voiceSlider;
    Label voiceLabel;
    ImageButton btnVoiceMinus, btnVoicePlus, btnVoicePlay;

    private Library library;

    /**
     * Picks which control group `drawCreateCharacter` lays out. A null value makes its `switch`
     * throw.
     */
    private faceAreas currentFaceArea;
    private int buttonSize, iconSize, gap, medGap, smallGap;
    private float w, h;
    private Dialog myDialog;
    /**
     * Unboxed on every spacer check in `drawCreateCharacter`, so it must be non-null.
     */
    private Boolean phoneMode;

    Table ptTable, innerTable;

    /**
     * Rebuilds the face editor: the portrait with the shuffle button, three area tabs, and a
     * scrolling parchment panel holding the controls for `currentFaceArea`. Slider values are
     * pushed from `bodyParam` before the rows are laid out.
     */
    public void drawCreateCharacter() {
        Log.i("UpgradeWindow", "drawCreateCharacter()");
        // scene2d sliders fire a `ChangeEvent` from `setValue`. This flag lets change handlers
        // tell the loads below apart from user input.
        noControlUpdating = true;
        Boolean debug = false;
        // Each part is cast to `int` before subtracting, so every fraction is truncated
        // separately.
        int tableHeight = (int) h - (int) myDialog.getTitleTable().getHeight() - (int) myDialog.getButtonTable().getHeight();
        int paneHeight = tableHeight - medGap;
        // Altogether twelve `medGap`s come off the table height. For example, h=720 with a 40
        // title bar, a 60 button bar and medGap=10 gives tableHeight 620 and paneHeight
        // 620-10-110=500.
        paneHeight -= medGap * 11;
        Table dialogTable = new Table();
        if (debug) dialogTable.debug();

        Table portraitTable;

        dialogTable.row();
        dialogTable.add().height(gap * 4);

        portraitTable = new Table();
        portraitTable.row();

        ptTable = getPortraitTable((w * 0.2f));
        if (ptTable != null) {
            portraitTable.add(ptTable).center();
        } else {
            // An empty cell of the same width keeps the layout from shifting when there is no
            // portrait. For example, w=1280 gives 1280*0.2*0.82=209.92.
            portraitTable.add().width((w * 0.2f) * 0.82f).center();
        }
        portraitTable.row();
        portraitTable.add().height(gap);
        portraitTable.row();
        // A hidden actor still occupies its cell, so the layout stays the same with or without the
        // button. Nothing here makes it visible again.
        if (doingFacelift)
            btnShuffle.setVisible(false);
        portraitTable.add(btnShuffle).width(buttonSize * 4).height(buttonSize * 1.25f).center();

        dialogTable.row();
        dialogTable.add(portraitTable).center();

        Table detailTable;
        Table buttons = new Table();
        // For example, w=1280, buttonSize=64 and gap=8 give 1280-256-24=1000. On desktop twice as
        // many button widths come off: 1280-512-24=744.
        float panelWidth = w - (buttonSize * 4) - gap * 3;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            panelWidth = w - (buttonSize * 8) - gap * 3;
        }
        buttons.row();
        // The tabs take 4/13, 5/13 and 4/13 of `panelWidth`, which together fill it exactly. For a
        // width of 1000 that is about 307.7, 384.6 and 307.7.
        buttons.add(btnFaceAreaSJE).width((panelWidth / 13) * 4f).height(buttonSize * 0.75f);
        buttons.add(btnFaceAreaENM).width((panelWidth / 13) * 5f).height(buttonSize * 0.75f);
        buttons.add(btnFaceAreaHAIR).width((panelWidth / 13) * 4f).height(buttonSize * 0.75f);

        detailTable = new Table();
        detailTable.row();
        detailTable.add().height(smallGap);
        float labelWidth = iconSize * 2;

        switch (currentFaceArea) {
            case SJE:

                // Index fields are zero-based and these sliders are one-based, so index 0 shows as
                // 1. Body height and thickness are passed as is. A scene2d `Slider` clamps any
                // value outside its range.
                skinColorSlider.setValue(bodyParam.skinColorIndex + 1);
                jawSlider.setValue(bodyParam.jawIndex + 1);
                heightSlider.setValue(bodyParam.bodyHeight);
                thicknessSlider.setValue(bodyParam.bodyThickness);
                earsSlider.setValue(bodyParam.earsIndex + 1);

                detailTable.row();
                detailTable.add().height(medGap);

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(skinColorLabel).width(labelWidth);
                detailTable.add().width(gap);
                detailTable.add(btnSkinColorMinus).height(iconSize).width(iconSize);
                detailTable.add(skinColorSlider).width(w * 0.3f).height(iconSize);
                detailTable.add(btnSkinColorPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                // Phones drop the spacer rows between controls so more rows fit in the panel.
                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                // height control
                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(heightLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnHeightMinus).height(iconSize).width(iconSize);
                detailTable.add(heightSlider).width(w * 0.3f);
                detailTable.add(btnHeightPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                // The empty cells pad this row to eleven cells, the same count as the jaw and ears
                // rows with their up/down buttons, so the columns line up.
                detailTable.add();
                detailTable.add().width(gap);
                detailTable.add();
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                // thickness control
                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(thicknessLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnThicknessMinus).height(iconSize).width(iconSize);
                detailTable.add(thicknessSlider).width(w * 0.3f);
                detailTable.add(btnThicknessPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add();
                detailTable.add().width(gap);
                detailTable.add();
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                // jaw controls
                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(jawLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnJawMinus).height(iconSize).width(iconSize);
                detailTable.add(jawSlider).width(w * 0.3f);
                detailTable.add(btnJawPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnJawUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnJawDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                // ears controls
                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(earsLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnEarsMinus).height(iconSize).width(iconSize);
                detailTable.add(earsSlider).width(w * 0.3f);
                detailTable.add(btnEarsPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnEarsUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnEarsDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                detailTable.row();
                detailTable.add().height(medGap);
                break;

            case ENM:

                eyesSlider.setValue(bodyParam.eyesIndex + 1);
                // Unlike the other sliders in this area, the eye base colour ID is passed without
                // the +1 offset.
                eyesColorSlider.setValue(bodyParam.eyesBaseColorID);
                noseSlider.setValue(bodyParam.noseIndex + 1);
                mouthSlider.setValue(bodyParam.mouthIndex + 1);
                mouthColorSlider.setValue(bodyParam.mouthColorIndex + 1);

                detailTable.row();
                detailTable.add().height(medGap);

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(eyesLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnEyesMinus).height(iconSize).width(iconSize);
                detailTable.add(eyesSlider).width(w * 0.3f);
                detailTable.add(btnEyesPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnEyesUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnEyesDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(eyesColorLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnEyesColorMinus).height(iconSize).width(iconSize);
                detailTable.add(eyesColorSlider).width(w * 0.3f);
                detailTable.add(btnEyesColorPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                // add nose controls
                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(noseLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnNoseMinus).height(iconSize).width(iconSize);
                detailTable.add(noseSlider).width(w * 0.3f);
                detailTable.add(btnNosePlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnNoseUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnNoseDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                // add mouth controls
                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(mouthLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnMouthMinus).height(iconSize).width(iconSize);
                detailTable.add(mouthSlider).width(w * 0.3f);
                detailTable.add(btnMouthPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnMouthUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnMouthDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(mouthColorLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnMouthColorMinus).height(iconSize).width(iconSize);
                detailTable.add(mouthColorSlider).width(w * 0.3f);
                detailTable.add(btnMouthColorPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                detailTable.row();
                detailTable.add().height(medGap);
                break;

            case HAIR:

                eyebrowsSlider.setValue(bodyParam.eyebrowsIndex + 1);
                eyebrowsColorSlider.setValue(bodyParam.eyebrowsColorIndex + 1);
                hairSlider.setValue(bodyParam.hairIndex + 1);
                facialHairSlider.setValue(bodyParam.facialHairIndex + 1);
                hairColorSlider.setValue(bodyParam.hairColorIndex + 1);
                // The voice pitch is passed as is, like body height and thickness.
                voiceSlider.setValue(bodyParam.voicePitch);
                Log.i("UpgradeWindow", "voice pitch is " + bodyParam.voicePitch);

                detailTable.row();
                detailTable.add().height(medGap);

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(eyebrowsLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnEyebrowsMinus).height(iconSize).width(iconSize);
                detailTable.add(eyebrowsSlider).width(w * 0.3f);
                detailTable.add(btnEyebrowsPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnEyebrowsUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnEyebrowsDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(eyebrowsColorLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnEyebrowsColorMinus).height(iconSize).width(iconSize);
                detailTable.add(eyebrowsColorSlider).width(w * 0.3f);
                detailTable.add(btnEyebrowsColorPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(hairLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnHairMinus).height(iconSize).width(iconSize);
                detailTable.add(hairSlider).width(w * 0.3f);
                detailTable.add(btnHairPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnHairUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnHairDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                // facial hair controls only when there is more than one choice
                if (bodyParam.facialHairChoices.length > 1) {
                    detailTable.row();
                    detailTable.add().width(gap);
                    detailTable.add(facialHairLabel).width(labelWidth).center();
                    detailTable.add().width(gap);
                    detailTable.add(btnFacialHairMinus).height(iconSize).width(iconSize);
                    detailTable.add(facialHairSlider).width(w * 0.3f);
                    detailTable.add(btnFacialHairPlus).height(iconSize).width(iconSize);
                    detailTable.add().width(gap);
                    detailTable.add(btnFacialHairUp).height(iconSize).width(iconSize);
                    detailTable.add().width(gap);
                    detailTable.add(btnFacialHairDown).height(iconSize).width(iconSize);
                    detailTable.add().width(gap);

                    if (!phoneMode) {
                        detailTable.row();
                        detailTable.add().height(medGap);
                    }
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(hairColorLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnHairColorMinus).height(iconSize).width(iconSize);
                detailTable.add(hairColorSlider).width(w * 0.3f);
                detailTable.add(btnHairColorPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                // This spacer and the one before the voice row are added on phones too, unlike the
                // spacers between the other controls.
                detailTable.row();
                detailTable.add().height(medGap);

                // Add VOICE sub-area

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(voiceLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnVoiceMinus).height(iconSize).width(iconSize);
                detailTable.add(voiceSlider).width(w * 0.3f);
                detailTable.add(btnVoicePlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnVoicePlay).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                detailTable.row();
                detailTable.add().height(medGap);
                break;

            default:
                break;
        }

        // parchment background
        NinePatch patch = new NinePatch(library.getUITR("paper_window"), 15, 15, 15, 15);
        NinePatchDrawable drawable = new NinePatchDrawable(patch);

        // `innerTable` is reused on every redraw. Clearing it first keeps the old area's rows from
        // stacking under the new ones.
        innerTable.clearChildren();
        innerTable.top();
        innerTable.add(detailTable);
        panelView.layout();
        // Records the scroll offsets on every event reaching the pane, so they are current in
        // `panelScrollX` and `panelScrollY`. Returning false leaves the event unhandled, so
        // scrolling and other listeners still get it.
        panelView.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                panelScrollY = panelView.getScrollY();
                panelScrollX = panelView.getScrollX();
                return false;
            }
        });

        Table facelift = new Table();
        Table parchment = new Table();

        parchment.setBackground(drawable);

        parchment.add(panelView).width(panelWidth);

        facelift.row();
        facelift.add(buttons);
        facelift.row();
        facelift.add(parchment).height(paneHeight);

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            // The lead spacer matches the wider margin taken off `panelWidth` on desktop.
            dialogTable.add().width(buttonSize);
        } else {
            dialogTable.add().width(medGap);
        }

        dialogTable.add(facelift).height(paneHeight).width(panelWidth).center();
        dialogTable.row();
        dialogTable.add().height(gap);

        // The content table is added to, not cleared, here.
        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(dialogTable).height(paneHeight).top();
        noControlUpdating = false;
    }

    /**
     * Lays out the class list from `classlv` full width under a top spacer, with `medGap`-wide
     * margins on both sides.
     */
    public void drawSelectClass() {
        Log.i("UpgradeWindow", "drawSelectClass()");
        Boolean debug = false;
        // Five `medGap`s come off in total. For example, h=720 with a 40 title bar, a 60 button
        // bar and medGap=10 gives 720-40-60-50=570.
        int tableHeight = (int) h - (int) myDialog.getTitleTable().getHeight()
                - (int) myDialog.getButtonTable().getHeight() - medGap * 1;
        tableHeight -= medGap * 4;
        // The list width plus the two `medGap*2` spacer columns adds up to `w`.
        int tableWidth = (int) (w - medGap * 4);
        Table dialogTable = new Table();
        if (debug) dialogTable.debug();

        dialogTable.row();
        dialogTable.add().height(gap * 4);

        Table buttons = classlv.getClassesListTable(debug, tableWidth, tableHeight);
        dialogTable.row();
        dialogTable.add().width(medGap * 2);
        dialogTable.add(buttons).width(w - medGap * 4).height(tableHeight);
        dialogTable.add().width(medGap * 2);

        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(dialogTable).height(tableHeight).top();
    }

    /**
     * Same layout as `drawSelectClass` but for the race list from `racelv`, with more height
     * reserved.
     */
    public void drawSelectRace() {
        Log.i("UpgradeWindow", "drawSelectRace()");
        Boolean debug = false;
        int tableHeight = (int) h - (int) myDialog.getTitleTable().getHeight() -
                (int) myDialog.getButtonTable().getHeight();
        // Eight `medGap`s come off here, against five for the class list. With the same example
        // numbers as above this gives 720-40-60-80=540.
        tableHeight -= medGap * 8;
        int tableWidth = (int) (w - medGap * 4);
        Table dialogTable = new Table();
        if (debug) dialogTable.debug();

        dialogTable.row();
        dialogTable.add().height(gap * 4);

        Table buttons = racelv.getRaceesListTable(debug, tableWidth, tableHeight);
        dialogTable.row();
        dialogTable.add().width(medGap * 2);
        dialogTable.add(buttons).width(w - medGap * 4).height(tableHeight);
        dialogTable.add().width(medGap * 2);

        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(dialogTable).height(tableHeight).top();
    }
}
