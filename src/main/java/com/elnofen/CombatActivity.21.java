package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * HUD state for the combat screen: button sprites, their enabled and selected flags, and the
 * panel, bar and icon textures that updateHUD draws. The flags are Boolean wrappers, so each one
 * must be set before the first updateHUD call, because unboxing a null Boolean throws
 * NullPointerException.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    private Sprite btnMove;
    private Sprite btnAttack;
    private Sprite btnAbility;
    private Sprite btnItems;
    private Sprite btnDelay;
    private Sprite btnCamp;
    private Sprite btnForm;
    private Sprite btnMapZoomPlus;
    private Sprite btnMapZoomMinus;
    private Sprite btnPlacemarker;
    private Sprite btnNormalZoom;
    private Sprite btnReturn;
    private Sprite btnQuest;
    private Boolean btnMoveEnabled, btnAttackEnabled, btnAbilityEnabled, btnItemsEnabled,
            btnCampEnabled, btnFormEnabled,
            btnMapZoomPlusEnabled, btnMapZoomMinusEnabled,
            btnPlacemarkerEnabled, btnNormalZoomEnabled;
    private Boolean btnMoveSelected, btnAttackSelected, btnAbilitySelected,
            btnItemsSelected, btnDelaySelected, btnCampSelected, btnFormSelected;
    private TextureRegion btnMoveIconTexture, btnMoveKeyIconTexture,
            btnAttackIconTexture, btnAttackKeyIconTexture,
            btnAbilityIconTexture, btnAbilityIconGlowTexture,
            btnAbilityKeyIconTexture,
            btnReloadIconTexture,
            btnBurnIconTexture, btnSmashIconTexture, btnSmashKeyIconTexture,
            btnItemsIconTexture,
            btnItemsKeyIconTexture, btnDelayIconTexture, btnDelayKeyIconTexture,
            btnCampIconTexture, btnCampKeyIconTexture, btnBreakCampIconTexture,
            btnFormLineIconTexture, btnFormClusterIconTexture,
            btnFormBoxIconTexture, btnFormFlankIconTexture, btnFormKeyIconTexture,
            btnMapZoomPlusTx, btnMapZoomMinusTx, btnMapZoomPlusDisabledTx, btnMapZoomMinusDisabledTx,
            btnPlacemarkerTx, btnPlacemarkerDisabledTx, btnPlacemarkerKeyIcon,
            btnNormalZoomTx, btnNormalZoomDisabledTx, btnNormalZoomKeyIcon,
            btnMapKeyIconTexture,
            btnLockpickIconTexture, btnLockpickKeyIconTexture;
    private Sprite btnFullScreen;
    private Sprite btnMenu;
    private Boolean btnMenuSelected;
    private Boolean btnMenuEnabled;
    private TextureRegion btnMenuIconTexture, btnMenuKeyIconTexture;

    private SpriteBatch batch;
    private ObjectList objects;
    private RadarDrawer radar;
    private ArrayList<CharacterRenderer> orderedCharacterList;
    private OrthographicCamera cameraHUD;
    private float hudWidth, hudHeight;

    private CharacterRenderer currentCharacter;

    float hudButtonSize, hudButtonIconSize, hudButtonTop, hudButtonGap,
            hudButtonIconsY, hudButtonIconsX, hudButtonKeyIconX;

    private Boolean btnPowerAttackEnabled;
    private String buildVersionString;

    private TextureRegion bottomLeftCornerPanelTexture;
    private TextureRegion bottomRightCornerPanelTexture;
    private TextureRegion leftPanelTexture;
    private TextureRegion bottomPanelTexture;
    private TextureRegion bottomPanelTexture1;
    private TextureRegion leftPanelTexture1;
    private TextureRegion healthShieldTexture;
    private TextureRegion emptyBarTexture;
    private TextureRegion limitBarTexture;
    private TextureRegion clockPanelTexture;
    private TextureRegion buttonTexture;
    private TextureRegion buttonRoundTexture;
    private TextureRegion buttonSelectedTexture;
    private TextureRegion buttonRoundSelectedTexture;
    private TextureRegion buttonDisabledTexture;
    private TextureRegion buttonRoundDisabledTexture;
    private TextureRegion buttonFullScreenOff;
    private TextureRegion buttonFullScreenOn;
    private TextureRegion buttonExit;

    /**
     * Draws the whole HUD in one batch pass, in a camera space centred on the origin, so x runs
     * from -hudWidth/2 to +hudWidth/2 and y from -hudHeight/2 to +hudHeight/2. Later draws cover
     * earlier ones, so the order of the blocks below is the layering order. Tooltip rectangles are
     * registered only on a pass where createdUITooltips or createdButtonTooltips is false. Both
     * are set true at the end, so the rectangles stay fixed until other code clears those flags.
     */
    private void updateHUD(float px) {

        // Without a batch nothing is drawn and the tooltip flags are left unchanged, so the
        // tooltips are still built on the first pass that does draw.
        if (this.batch == null) return;
        cameraHUD.update();
        // The projection must be set before begin() so that every draw in this pass uses HUD
        // coordinates.
        this.batch.setProjectionMatrix(cameraHUD.combined);

        int numTilesTall;
        int numTilesWide;

        batch.setColor(Color.WHITE);

        // Old rectangles of a type are cleared only when that type is about to be rebuilt, so the
        // same region is never added twice.
        if (usingTooltip) {
            if (!createdUITooltips) {
                tooltipList.clear(TooltipItem.types.GENERAL_UI);
            }
            if (!createdButtonTooltips) {
                tooltipList.clear(TooltipItem.types.BUTTON);
            }
        }

        batch.begin();

        // TILE PANEL TEXTURES

        numTilesTall = Math.round(hudHeight / (rightPanelTexture.getRegionHeight() * uiScale));

        // Right strip, tiled from the top edge downwards: tile i covers y from top-(i+1)h to
        // top-ih. For example, hudHeight 1080 and tile height 64 give round(16.875) = 17 tiles,
        // and the last one ends 8 units below the bottom edge. Even tiles use the base texture and
        // odd tiles the variant.
        for (int i = 0; i < numTilesTall; i++) {
            batch.draw(i % 2 == 0 ? rightPanelTexture : rightPanelTexture1,
                    ((hudWidth) * 0.5f) - rightPanelTexture.getRegionWidth() * uiScale,
                    (hudHeight) * 0.5f - rightPanelTexture.getRegionHeight() * uiScale - (rightPanelTexture.getRegionHeight() * i * uiScale),
                    rightPanelTexture.getRegionWidth() * uiScale,
                    rightPanelTexture.getRegionHeight() * uiScale);
        }

        // One tile more than the rounded count, so the strip still reaches the right panel when
        // the division rounds down. For example, (1920-200)/128 = 13.4 rounds to 13, so 14 tiles
        // are drawn.
        numTilesWide = Math.round((hudWidth - rightPanelTexture.getRegionWidth() * uiScale) / (bottomPanelTexture.getRegionWidth() * uiScale)) + 1;

        for (int i = 0; i < numTilesWide; i++) {
            // Each tile is drawn one unit wider than its spacing, so neighbouring tiles overlap
            // and no seam opens from float rounding.
            batch.draw(i % 2 == 0 ? bottomPanelTexture : bottomPanelTexture1,
                    (-hudWidth * 0.5f) + (bottomPanelTexture.getRegionWidth() * i * uiScale),
                    -(hudHeight) * 0.5f,
                    bottomPanelTexture.getRegionWidth() * uiScale + 1,
                    bottomPanelTexture.getRegionHeight() * uiScale);
        }

        // Drawn after the bottom strip so that it covers the strip's right end. Only its width is
        // stretched, by combatLogHorizontalScaler.
        batch.draw(bottomRightCornerPanelTexture,
                ((hudWidth) * 0.5f) - (bottomRightCornerPanelTexture.getRegionWidth() * uiScale * combatLogHorizontalScaler),
                -((hudHeight) * 0.5f),
                bottomRightCornerPanelTexture.getRegionWidth() * uiScale * combatLogHorizontalScaler,
                bottomRightCornerPanelTexture.getRegionHeight() * uiScale);

        // Unlike the bottom strip there is no extra tile here. The top-right corner panel drawn
        // later sits over the right end of this strip.
        numTilesWide = Math.round((hudWidth - rightPanelTexture.getRegionWidth() * uiScale) / (topPanelTexture.getRegionWidth() * uiScale));

        for (int i = 0; i < numTilesWide; i++) {
            batch.draw(i % 2 == 0 ? topPanelTexture: topPanelTexture1,
                    -((hudWidth) * 0.5f) + (topPanelTexture.getRegionWidth() * i * uiScale),
                    (hudHeight) * 0.5f - topPanelTexture.getRegionHeight() * uiScale,
                    topPanelTexture.getRegionWidth() * uiScale + 1,
                    topPanelTexture.getRegionHeight() * uiScale);
        }

        numTilesTall = Math.round(hudHeight / (leftPanelTexture.getRegionHeight() * uiScale));

        for (int i = 0; i < numTilesTall; i++) {
            batch.draw(i % 2 == 0 ? leftPanelTexture : leftPanelTexture1,
                    -((hudWidth) * 0.5f),
                    (hudHeight) * 0.5f  - leftPanelTexture.getRegionHeight() * uiScale - (leftPanelTexture.getRegionHeight() * i * uiScale),
                    leftPanelTexture.getRegionWidth() * uiScale,
                    leftPanelTexture.getRegionHeight() * uiScale);
        }

        // Drawn after both the top strip and the left strip so that the corner covers where they
        // meet.
        batch.draw(topLeftCornerPanelTexture,
                -((hudWidth) * 0.5f),
                (hudHeight) * 0.5f - topLeftCornerPanelTexture.getRegionHeight() * uiScale,
                topLeftCornerPanelTexture.getRegionWidth() * uiScale,
                topLeftCornerPanelTexture.getRegionHeight() * uiScale);

        // This value only sizes the radar tooltip, while the radar itself is drawn with a literal
        // 380, so the two must change together. At uiScale 1 the tooltip spans 0.35*380 = 133
        // units on each side of the radar centre.
        int radarSize = 416-36;

        // The radar centre sits 213 units right of the top-right panel's left edge and 200 units
        // above its bottom edge, both scaled by uiScale.
        int radarX = (int)(hudWidth*0.5f - (topRightCornerPanelTexture.getRegionWidth()-213)*uiScale);
        int radarY = (int)((hudHeight)*0.5f - (topRightCornerPanelTexture.getRegionHeight()-200)*uiScale);

        // Requires currentCharacter to be non-null. Grid coordinates are truncated to int. The
        // radar is drawn before the top-right panel so that the panel frames it.
        radar.renderRadar(radarX, radarY, (int)(380*uiScale), (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), 0.7f, true, orderedCharacterList, objects, false);
        
        if (usingTooltip && !this.createdUITooltips) {
        	tooltipList.add(TooltipItem.types.GENERAL_UI, "This is your mini-map which shows objects in your immediate area " +
                    "(be on the lookout for white dots which represent loot). Click here to open a larger map. You can also change the " +
                    "zoom level by using the PLUS and MINUS buttons.", radarX-(radarSize*0.35f * uiScale), radarY-(radarSize*0.35f * uiScale),
                    radarX+(radarSize*0.35f * uiScale), radarY+(radarSize*0.35f * uiScale));
        }
        batch.draw(topRightCornerPanelTexture,
                (hudWidth) * 0.5f - topRightCornerPanelTexture.getRegionWidth() * uiScale,
                (hudHeight) * 0.5f - topRightCornerPanelTexture.getRegionHeight() * uiScale,
                topRightCornerPanelTexture.getRegionWidth() * uiScale,
                topRightCornerPanelTexture.getRegionHeight() * uiScale);

        // BUTTONS
        if (btnMapZoomPlusEnabled) {
            // Disabled buttons swap texture only and stay in the same place.
            btnMapZoomPlus.setRegion(btnMapZoomPlusTx);
        } else {
            btnMapZoomPlus.setRegion(btnMapZoomPlusDisabledTx);
        }

        btnMapZoomPlus.setPosition(hudWidth*0.5f-(416*uiScale),(hudHeight)*0.5f-(304*uiScale));

        btnMapZoomPlus.draw(batch);

        if (btnMapZoomMinusEnabled) {
            btnMapZoomMinus.setRegion(btnMapZoomMinusTx);
        } else {
            btnMapZoomMinus.setRegion(btnMapZoomMinusDisabledTx);
        }

        btnMapZoomMinus.setPosition(hudWidth*0.5f-(480*uiScale),(hudHeight)*0.5f-(267*uiScale));

        btnMapZoomMinus.draw(batch);

        float keyIconX, keyIconY;

        // btnMenu is positioned further down in this method, so this reads the position left from
        // the previous call.
        keyIconX = btnMenu.getX()-keyButtonSize;
        keyIconY = (hudHeight*0.5f) - 5*uiScale-keyButtonSize;
        
        if (showKeyboardShortcuts) {
            batch.draw(btnMapKeyIconTexture, keyIconX, keyIconY, keyButtonSize, keyButtonSize);
        }
        
        if (btnPlacemarkerEnabled) {
            btnPlacemarker.setRegion(btnPlacemarkerTx);
        } else {
            btnPlacemarker.setRegion(btnPlacemarkerDisabledTx);
        }

        // Button y simplifies to top - T/2 - h*uiScale, where T is the scaled top panel height and
        // h the region height: the bottom of a 2h-tall box centred in the top strip. For example,
        // T = 100 and h = 30 place it 80 units below the top.
        keyIconX = ((hudWidth)*0.5f) - (btnPlacemarker.getRegionWidth()*2 + 510 + btnPlacemarkerKeyIcon.getRegionWidth())*uiScale;
        keyIconY =  ((hudHeight)*0.5f) - (btnPlacemarker.getRegionHeight()*uiScale*2) - ((topPanelTexture.getRegionHeight()*uiScale)-(btnPlacemarker.getRegionHeight()*uiScale*2)) * 0.5f;

        btnPlacemarker.setPosition(keyIconX, keyIconY);

        btnPlacemarker.draw(batch);

        if (usingTooltip && !this.createdUITooltips) {
            tooltipList.add(TooltipItem.types.GENERAL_UI, "You can toggle grid square placemarkers for both yourself and " +
                    "monsters with this button. This can be useful if you're not sure which grid someone is in. This is only " +
                    "active during combat. ", keyIconX, keyIconY, keyIconX + btnPlacemarker.getRegionWidth(), keyIconY + btnPlacemarker.getRegionHeight());
        }
        
        if (showKeyboardShortcuts) {
            // The key icon is set 6*uiScale to the right of the button and top-aligned with the
            // map key icon.
            batch.draw(btnPlacemarkerKeyIcon, keyIconX + btnPlacemarker.getRegionWidth() + 6*uiScale, (hudHeight*0.5f) - 5*uiScale-keyButtonSize, keyButtonSize, keyButtonSize);
        }
        
        if (btnNormalZoomEnabled) {
            btnNormalZoom.setRegion(btnNormalZoomTx);
        } else {
            btnNormalZoom.setRegion(btnNormalZoomDisabledTx);
        }

        keyIconX = ((hudWidth)*0.5f) - 520*uiScale;
        keyIconY =  ((hudHeight)*0.5f) - (btnNormalZoom.getRegionHeight()*uiScale*2) - ((topPanelTexture.getRegionHeight()*uiScale)-(btnNormalZoom.getRegionHeight()*uiScale*2)) * 0.5f;
        btnNormalZoom.setPosition(keyIconX, keyIconY);

        btnNormalZoom.draw(batch);

        if (usingTooltip && !this.createdUITooltips) {
            tooltipList.add(TooltipItem.types.GENERAL_UI, "You can return to the default zoom level by clicking this button once. " +
                    "To set the default zoom level, manually set your zoom then hold this button down for a few seconds. Note that there " +
                    "are different default zoom levels for exploring, combat, and when entering a room. ", keyIconX, keyIconY,
                    keyIconX + btnNormalZoom.getRegionWidth(), keyIconY + btnNormalZoom.getRegionHeight());
        }
        
        if (showKeyboardShortcuts) {
            batch.draw(btnNormalZoomKeyIcon, keyIconX + btnNormalZoom.getRegionWidth() + 6*uiScale, (hudHeight*0.5f) - 5*uiScale-keyButtonSize, keyButtonSize, keyButtonSize);
        }

        // Zero means not yet computed. Once set, the value is kept and does not follow later
        // changes to hudWidth or uiScale. A result that truncates to 0 is recomputed on every
        // call.
        if (btnReturnX == 0) {
            btnReturnX = (int) (((hudWidth) * 0.5f) - (topRightCornerPanelTexture.getRegionWidth() * uiScale) - (clockPanelTexture.getRegionWidth() * uiScale) - 60 * uiScale - 2 * (btnReturn.getRegionWidth() * uiScale));
        }
        if (btnQuestX == 0) {
            // Same base as btnReturnX, moved further left by a 12*uiScale gap plus twice the quest
            // button width.
            btnQuestX = (int) (((hudWidth) * 0.5f) - (topRightCornerPanelTexture.getRegionWidth() * uiScale) - (clockPanelTexture.getRegionWidth() * uiScale) - 60 * uiScale - 2 * (btnReturn.getRegionWidth() * uiScale) - 12 * uiScale - 2 * (btnQuest.getRegionWidth() * uiScale));
        }

        // Called while the batch is still open.
        updateZoomSlider();

        // Drawn after the bottom and left strips, and before the bars and shields that sit on top
        // of it.
        batch.draw(bottomLeftCornerPanelTexture,
                -(hudWidth * 0.5f),
                -(hudHeight * 0.5f),
                bottomLeftCornerPanelTexture.getRegionWidth() * uiScale,
                bottomLeftCornerPanelTexture.getRegionHeight() * uiScale);

        // Update bars
        float staminaPercent = 0, healthPercent, limitStaminaPercent,
                limitHealthPercent, x, y, w, h;

        // With a zero maximum the percent is never asked for and the bar reads 0. Clamping to
        // [0,1] keeps the overlay inside the bar's width.
        if (currentCharacter.stats.maxStamina > 0) {
            staminaPercent = MathUtils.clamp(currentCharacter.stats.getStaminaPercent(), 0f, 1f);
        } else {
            staminaPercent = 0;
        }

        // The bar is drawn as an empty overlay over the missing fraction at its right end. x =
        // left + W*p and width = W*(1-p). For example, W = 200 and p = 0.75 give an overlay 50
        // wide starting 150 in.
        x = -(hudWidth * 0.5f) + 327 * uiScale + emptyBarTexture.getRegionWidth() * uiScale - (emptyBarTexture.getRegionWidth() * uiScale) * (1 - staminaPercent);
        y = -(hudHeight * 0.5f) + 99 * uiScale;
        w = (emptyBarTexture.getRegionWidth() * uiScale) * (1 - staminaPercent);
        h = emptyBarTexture.getRegionHeight() * uiScale;

        // At full stamina nothing is missing, so no overlay is drawn. hideMovementOrder hides the
        // overlays and limit markers but not the shield icons.
        if (staminaPercent < 1 && !currentCharacter.hideMovementOrder) {
            batch.draw(emptyBarTexture,
                    x,
                    y, w, h);
        }

        // The tooltip covers the full bar width, whatever the current percent.
        if (usingTooltip && !this.createdUITooltips) {
            tooltipList.add(TooltipItem.types.GENERAL_UI, "Stamina is used for virtually everything and is a measure of how long you can act before becoming exhausted. " +
                    "The green bar indicates the percentage of stamina you have left. You can recover some by using DEFEND but it cannot exceed your current maximum (indicated by the white " +
                    "line and is restored by camping). ", -(hudWidth * 0.5f)+327*uiScale, y, -(hudWidth * 0.5f)+327*uiScale+emptyBarTexture.getRegionWidth() * uiScale, y+h);
        }


        if (currentCharacter.stats.maxStamina > 0) {
            limitStaminaPercent = MathUtils.clamp(currentCharacter.stats.getLimitStaminaPercent(), 0f, 1f);

            if (!currentCharacter.hideMovementOrder) {
                // The marker's left edge is left + (E-L)*q, so at q = 1 its right edge meets the
                // bar's right end and never goes past it. For example, E = 200, L = 4 and q = 0.5
                // put it at 98.
                batch.draw(limitBarTexture,
                        -(hudWidth * 0.5f) + 327 * uiScale + (emptyBarTexture.getRegionWidth() * uiScale - limitBarTexture.getRegionWidth() * uiScale) - (emptyBarTexture.getRegionWidth() * uiScale - limitBarTexture.getRegionWidth() * uiScale) * (1 - limitStaminaPercent),
                        -(hudHeight * 0.5f) + 95 * uiScale, limitBarTexture.getRegionWidth() * uiScale, limitBarTexture.getRegionHeight() * uiScale);
            }
        }
        // The shield icon is centred on the point (306, 110) measured from the bottom-left corner,
        // times uiScale.
        x = -(hudWidth * 0.5f) + 306 * uiScale - (staminaShieldTexture.getRegionWidth() * uiScale) * 0.5f;
        y = -(hudHeight * 0.5f) + 110 * uiScale - (staminaShieldTexture.getRegionHeight() * uiScale * 0.5f);
        w = staminaShieldTexture.getRegionWidth() * uiScale;
        h = staminaShieldTexture.getRegionHeight() * uiScale;
        batch.draw(staminaShieldTexture,
                x,
                y, w, h);

        if (usingTooltip && !this.createdUITooltips) {
            tooltipList.add(TooltipItem.types.GENERAL_UI, "Stamina is used for virtually everything and is a measure of how long you can act before becoming exhausted. " +
                    "The green bar indicates the percentage of stamina you have left. You can recover some by using DEFEND but it cannot exceed your current maximum (indicated by the white " +
                    "line and is restored by camping). ", x, y, x + w, y + h);
        }


        if (currentCharacter.stats.maxHealth > 0) {
            healthPercent = MathUtils.clamp(currentCharacter.stats.getHealthPercent(), 0f, 1f);
        } else {
            healthPercent = 0;
        }

        // Same geometry as the stamina bar, 62 units lower. The limit marker is 4 below the bar,
        // and the shield is centred at (306, 48).
        x = -(hudWidth * 0.5f) + 327 * uiScale + emptyBarTexture.getRegionWidth() * uiScale - (emptyBarTexture.getRegionWidth() * uiScale) * (1 - healthPercent);
        y = -(hudHeight * 0.5f) + 37 * uiScale;
        w = (emptyBarTexture.getRegionWidth() * uiScale) * (1 - healthPercent);
        h = emptyBarTexture.getRegionHeight() * uiScale;

        if (healthPercent < 1 && !currentCharacter.hideMovementOrder) {
            batch.draw(emptyBarTexture,
                    x,
                    y, w, h);
        }

        if (usingTooltip && !this.createdUITooltips) {
            tooltipList.add(TooltipItem.types.GENERAL_UI, "Your Health Points indicate how much physical damage you can take before " +
                    "dying. You can recover health through camping and some abilities, but it cannot exceed your current maximum (indicated by the white " +
                    "line which is only restored by returning to town). ", -(hudWidth * 0.5f)+327*uiScale, y, -(hudWidth * 0.5f)+327*uiScale+emptyBarTexture.getRegionWidth() * uiScale, y+h);
        }

        if (currentCharacter.stats.maxHealth > 0) {
            limitHealthPercent = MathUtils.clamp(currentCharacter.stats.getLimitHealthPercent(), 0f, 1f);


            if (!currentCharacter.hideMovementOrder) {
                batch.draw(limitBarTexture,
                        -(hudWidth * 0.5f) + 327 * uiScale + (emptyBarTexture.getRegionWidth() * uiScale - limitBarTexture.getRegionWidth() * uiScale) - (emptyBarTexture.getRegionWidth() * uiScale - limitBarTexture.getRegionWidth() * uiScale) * (1 - limitHealthPercent),
                        -(hudHeight * 0.5f) + 33 * uiScale, limitBarTexture.getRegionWidth() * uiScale, limitBarTexture.getRegionHeight() * uiScale);
            }
        }

        x = -(hudWidth * 0.5f) + 306 * uiScale - healthShieldTexture.getRegionWidth() * uiScale * 0.5f;
        y = -(hudHeight * 0.5f) + 48 * uiScale - (healthShieldTexture.getRegionHeight() * uiScale) * 0.5f;
        w = healthShieldTexture.getRegionWidth() * uiScale;
        h = healthShieldTexture.getRegionHeight() * uiScale;

        batch.draw(healthShieldTexture,
                x,
                y, w, h);

        if (usingTooltip && !this.createdUITooltips) {
            tooltipList.add(TooltipItem.types.GENERAL_UI, "Your Health Points indicate how much physical damage you can take before " +
                    "dying. You can recover health through camping and some abilities, but it cannot exceed your current maximum (indicated by the white " +
                    "line which is only restored by returning to town). ", x, y, x + w, y + h);
        }


        // Slots 1 and 2 hold Move and Attack in combat, or Form and Camp outside it. Slots 3 to 5
        // always hold Ability, Items and Delay. Slot n has y = top - hudButtonTop -
        // n*(hudButtonSize + hudButtonGap). x centres the button across the right panel width,
        // plus an unscaled 4.
        if (combatMode) {
            if (btnMoveEnabled) {
                if (btnMoveSelected) {
                    btnMove.setRegion(buttonSelectedTexture);
                } else {
                    btnMove.setRegion(buttonTexture);
                }
            } else {
                btnMove.setRegion(buttonDisabledTexture);
            }

            btnMove.setPosition((hudWidth * 0.5f) - hudButtonSize - (rightPanelTexture.getRegionWidth() * uiScale - hudButtonSize) * 0.5f+4, (hudHeight * 0.5f) - hudButtonTop - hudButtonSize * 1 - hudButtonGap * 1);
            btnMove.draw(batch);

            if (btnAttackEnabled) {
                if (btnAttackSelected) {
                    btnAttack.setRegion(buttonSelectedTexture);
                } else {
                    btnAttack.setRegion(buttonTexture);
                }
            } else {
                btnAttack.setRegion(buttonDisabledTexture);
            }

            btnAttack.setPosition((hudWidth * 0.5f) - hudButtonSize - (rightPanelTexture.getRegionWidth() * uiScale - hudButtonSize) * 0.5f+4, (hudHeight * 0.5f) - hudButtonTop - hudButtonSize * 2 - hudButtonGap * 2);
            btnAttack.draw(batch);
        } else {
            if (btnFormEnabled) {
                if (btnFormSelected) {
                    btnForm.setRegion(buttonSelectedTexture);
                } else {
                    btnForm.setRegion(buttonTexture);
                }
            } else {
                btnForm.setRegion(buttonDisabledTexture);
            }

            btnForm.setPosition((hudWidth * 0.5f) - hudButtonSize - (rightPanelTexture.getRegionWidth() * uiScale - hudButtonSize) * 0.5f+4, (hudHeight * 0.5f) - hudButtonTop - hudButtonSize * 1 - hudButtonGap * 1);
            btnForm.draw(batch);

            if (btnCampEnabled) {
                if (btnCampSelected) {
                    btnCamp.setRegion(buttonSelectedTexture);
                } else {
                    btnCamp.setRegion(buttonTexture);
                }
            } else {
                btnCamp.setRegion(buttonDisabledTexture);
            }

            btnCamp.setPosition((hudWidth * 0.5f) - hudButtonSize - (rightPanelTexture.getRegionWidth() * uiScale - hudButtonSize) * 0.5f+4, (hudHeight * 0.5f) - hudButtonTop - hudButtonSize * 2 - hudButtonGap * 2);
            btnCamp.draw(batch);
        }

        if (btnAbilityEnabled) {
            if (btnAbilitySelected) {
                btnAbility.setRegion(buttonSelectedTexture);
            } else {
                btnAbility.setRegion(buttonTexture);
            }
        } else {
            btnAbility.setRegion(buttonDisabledTexture);
        }

        btnAbility.setPosition((hudWidth * 0.5f) - hudButtonSize - (rightPanelTexture.getRegionWidth() * uiScale - hudButtonSize) * 0.5f+4, (hudHeight * 0.5f) - hudButtonTop - hudButtonSize * 3 - hudButtonGap * 3);
        btnAbility.draw(batch);

        if (btnItemsEnabled) {
            if (btnItemsSelected) {
                btnItems.setRegion(buttonSelectedTexture);
            } else {
                btnItems.setRegion(buttonTexture);
            }
        } else {
            btnItems.setRegion(buttonDisabledTexture);
        }

        btnItems.setPosition((hudWidth * 0.5f) - hudButtonSize - (rightPanelTexture.getRegionWidth() * uiScale- hudButtonSize) * 0.5f+4, (hudHeight * 0.5f) - hudButtonTop - hudButtonSize * 4 - hudButtonGap * 4);
        btnItems.draw(batch);

        if (btnDelayEnabled) {
            if (btnDelaySelected) {
                btnDelay.setRegion(buttonSelectedTexture);
            } else {
                btnDelay.setRegion(buttonTexture);
            }
        } else {
            btnDelay.setRegion(buttonDisabledTexture);
        }

        btnDelay.setPosition((hudWidth * 0.5f) - hudButtonSize - (rightPanelTexture.getRegionWidth() * uiScale - hudButtonSize) * 0.5f+4, (hudHeight * 0.5f) - hudButtonTop - hudButtonSize * 5 - hudButtonGap * 5);
        btnDelay.draw(batch);

        if (btnMenuEnabled) {
            if (btnMenuSelected) {
                btnMenu.setRegion(buttonRoundSelectedTexture);
            } else {
                btnMenu.setRegion(buttonRoundTexture);
            }
        } else {
            btnMenu.setRegion(buttonRoundDisabledTexture);
        }

        // The menu goes top-left, except on desktop or in demo mode, where it goes top-right
        // beside the full-screen button. Only that branch draws the full-screen button and
        // registers the menu tooltip.
        if (!Library.DEMO_MODE && ScreenManager.getInstance().getGame().getPlatformType() != MyGdxGame.platformTypes.DESKTOP) {
            btnMenu.setPosition(-(hudWidth * 0.5f) + hudButtonGap * 0.5f, (hudHeight * 0.5f) - hudButtonGap * 0.5f - btnMenu.getRegionHeight() * uiScale);
        } else {
            btnMenu.setPosition((hudWidth * 0.5f) - (btnMenu.getRegionWidth() * uiScale) - 10 - (btnFullScreen.getRegionWidth() * uiScale), (hudHeight * 0.5f) - (hudButtonGap * 0.5f) - (btnMenu.getRegionHeight() * uiScale));
            if (usingTooltip && !this.createdUITooltips) {
                tooltipList.add(TooltipItem.types.GENERAL_UI, "Pull up the SETTINGS menu, where you can LOAD/SAVE games and adjust various game " +
                        "parameters. ", btnMenu.getX(), btnMenu.getY(),
                        btnMenu.getX()+btnMenu.getRegionWidth()*uiScale, btnMenu.getY()+btnMenu.getRegionHeight()*uiScale);
            }

            // In demo mode the full-screen slot shows the exit texture.
            if (Library.DEMO_MODE) {
                btnFullScreen.setRegion(buttonExit);
            } else {
                if (fullScreen) {
                    btnFullScreen.setRegion(buttonFullScreenOn);
                } else {
                    btnFullScreen.setRegion(buttonFullScreenOff);
                }
            }

            btnFullScreen.setPosition((hudWidth * 0.5f) - 5 - (btnFullScreen.getRegionWidth() * uiScale), (hudHeight * 0.5f) - (hudButtonGap * 0.5f) - (btnFullScreen.getRegionHeight() * uiScale));
            btnFullScreen.draw(batch);
            if (usingTooltip && !this.createdUITooltips) {
                tooltipList.add(TooltipItem.types.GENERAL_UI, "Click here to toggle between full screen and windowed mode.",
                        btnFullScreen.getX(), btnFullScreen.getY(),
                        btnFullScreen.getX()+btnFullScreen.getRegionWidth()*uiScale, btnFullScreen.getY()+btnFullScreen.getRegionHeight()*uiScale);
            }
        }

        // Drawn after either branch has positioned it.
        btnMenu.draw(batch);

        // The icon column steps down by hudButtonSize + hudButtonGap per slot, the same spacing as
        // the buttons above.
        float rowTwoX = hudButtonIconsX;
        float rowTwoY = hudButtonIconsY;
        String tooltipString = "";

        if (combatMode) {
            if (btnMoveEnabled) {
                // The batch colour carries over to every later draw, so each icon sets it first,
                // to batchColor when enabled or transColor when disabled.
                batch.setColor(batchColor);
            } else {
                batch.setColor(transColor);
            }

            batch.draw(btnMoveIconTexture, rowTwoX,
                    rowTwoY, hudButtonIconSize,
                    hudButtonIconSize);

            if (showKeyboardShortcuts) {
                batch.draw(btnMoveKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
            }
            tooltipString = "Click on this button to show possible grid squares to move to. Green squares use normal stamina, " +
                    "yellow expends more stamina,  and red uses quite a bit of stamina. Moving beyond the green squares will " +
                    "prevent you from using DEFEND this turn. ";
        } else {
            if (btnFormEnabled) {
                batch.setColor(batchColor);
            } else {
                batch.setColor(transColor);
            }

            // The formation name is matched against fixed strings, and any other value draws no
            // icon. currentFormation must be non-null.
            if (characters.currentFormation.equals("line")) {
                batch.draw(btnFormLineIconTexture, rowTwoX,
                        rowTwoY, hudButtonIconSize,
                        hudButtonIconSize);
            } else if (characters.currentFormation.equals("cluster")) {
                batch.draw(btnFormClusterIconTexture, rowTwoX,
                        rowTwoY, hudButtonIconSize,
                        hudButtonIconSize);
            } else if (characters.currentFormation.equals("box")) {
                batch.draw(btnFormBoxIconTexture, rowTwoX,
                        rowTwoY, hudButtonIconSize,
                        hudButtonIconSize);
            } else if (characters.currentFormation.equals("flank")) {
                batch.draw(btnFormFlankIconTexture, rowTwoX,
                        rowTwoY, hudButtonIconSize,
                        hudButtonIconSize);
            }

            if (showKeyboardShortcuts) {
                batch.draw(btnFormKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
            }

            tooltipString = "Use this button to cycle through all the walking formations for your " +
                    "hirelings (not enabled if you don't have any).";
        }

        // The rectangle is shifted down by hudButtonGap and sized from btnMove, even outside
        // combat.
        if (usingTooltip && !this.createdButtonTooltips) {
            tooltipList.add(TooltipItem.types.BUTTON, tooltipString,
                    rowTwoX, rowTwoY - hudButtonGap,
                    rowTwoX + btnMove.getRegionWidth() * uiScale, rowTwoY - hudButtonGap + btnMove.getRegionHeight() * uiScale);

        }

        rowTwoY = rowTwoY - (hudButtonSize + hudButtonGap);

        String s = "Click on this button to BURN the object. ";
        if (combatMode) {
            // The primary weapon is preferred, with the secondary as fallback. With neither,
            // readyToAttack stays false and the reload icon is shown.
            if ((tempWeapon = currentCharacter.getWeapon("primary_weapon")) == null) {
                tempWeapon = currentCharacter.getWeapon("secondary_weapon");
            }
            Boolean readyToAttack = false;
            if (tempWeapon != null) readyToAttack = tempWeapon.readyToUse();

            if (btnAttackEnabled) {
                batch.setColor(batchColor);
            } else {
                batch.setColor(transColor);
            }
            if (readyToAttack) {
                batch.draw(btnAttackIconTexture, rowTwoX,
                        rowTwoY, hudButtonIconSize,
                        hudButtonIconSize);
                tooltipString = "Click on this button to highlight grid squares where you can MELEE or RANGE attack (depending on equiped weapon).";
            } else {
                batch.draw(btnReloadIconTexture, rowTwoX,
                        rowTwoY, hudButtonIconSize,
                        hudButtonIconSize);
                tooltipString = "Click on this button to reload your current weapon" +
                        (currentCharacter.stats.allowReload ? "" :" (you can still use DEFEND)") + ".";
            }
            if (usingTooltip && !this.createdButtonTooltips) {
                tooltipList.add(TooltipItem.types.BUTTON, tooltipString,
                        rowTwoX, rowTwoY - hudButtonGap,
                        rowTwoX + btnAttack.getRegionWidth() * uiScale, rowTwoY - hudButtonGap + btnAttack.getRegionHeight() * uiScale);
            }
            if (showKeyboardShortcuts) {
                batch.draw(btnAttackKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
            }

        } else {
            if (btnCampEnabled) {
                batch.setColor(batchColor);
            } else {
                batch.setColor(transColor);
            }

            // Outside combat slot 2 is chosen in this order: break camp while camping, then smash
            // near a stuck or locked door, then burn, then camp. Burn reuses the smash key icon.
            if (!campMode) {
                if (nearStuckDoor || nearLockedDoor) {
                    batch.draw(btnSmashIconTexture, rowTwoX,
                            rowTwoY, hudButtonIconSize,
                            hudButtonIconSize);

                    if (showKeyboardShortcuts) {
                        batch.draw(btnSmashKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
                    }

                    tooltipString = "Click on this button to SMASH the locked door. Keep in mind depending on " +
                    		"your STRENGTH and the difficulty, this can result in an injury and take multiple tries. ";
                } else if (nearBurnableObject) {
                    batch.draw(btnBurnIconTexture, rowTwoX,
                            rowTwoY, hudButtonIconSize,
                            hudButtonIconSize);

                    if (showKeyboardShortcuts) {
                        batch.draw(btnSmashKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
                    }
                    tooltipString = "Click on this button to BURN the object. ";
                } else {
                    batch.draw(btnCampIconTexture, rowTwoX,
                            rowTwoY, hudButtonIconSize,
                            hudButtonIconSize);

                    if (showKeyboardShortcuts) {
                        batch.draw(btnCampKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
                    }
                    tooltipString = "Click on this button to set up CAMP, where you can rest and recover both Stamina and Health. ";
                }
            } else {
                batch.draw(btnBreakCampIconTexture, rowTwoX,
                        rowTwoY, hudButtonIconSize,
                        hudButtonIconSize);

                if (showKeyboardShortcuts) {
                    batch.draw(btnCampKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
                }
                tooltipString = "Click on this button to break camp. ";
            }
            if (usingTooltip && !this.createdButtonTooltips) {
                tooltipList.add(TooltipItem.types.BUTTON, tooltipString,
                        rowTwoX, rowTwoY - hudButtonGap,
                        rowTwoX + btnCamp.getRegionWidth() * uiScale, rowTwoY - hudButtonGap + btnCamp.getRegionHeight() * uiScale);
            }
        }
        
        rowTwoY = rowTwoY - (hudButtonSize + hudButtonGap);

        if (btnAbilityEnabled) {
            batch.setColor(batchColor);
        } else {
            batch.setColor(transColor);
        }

        // The glow is drawn first so that the ability icon sits on top of it.
        if (btnPowerAttackEnabled) {
            batch.draw(btnAbilityIconGlowTexture, rowTwoX,
                    rowTwoY, hudButtonIconSize,
                    hudButtonIconSize);
        }

        batch.draw(btnAbilityIconTexture, rowTwoX,
                rowTwoY, hudButtonIconSize,
                hudButtonIconSize);

        if (usingTooltip && !this.createdButtonTooltips) {
            tooltipList.add(TooltipItem.types.BUTTON, "Use this to display a list of available ABILITIES.",
                    rowTwoX, rowTwoY - hudButtonGap,
                    rowTwoX + btnCamp.getRegionWidth() * uiScale, rowTwoY - hudButtonGap + btnCamp.getRegionHeight() * uiScale);
        }

        if (showKeyboardShortcuts) {
            batch.draw(btnAbilityKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
        }
        rowTwoY = rowTwoY - (hudButtonSize + hudButtonGap);

        if (btnItemsEnabled) {
            batch.setColor(batchColor);
        } else {
            batch.setColor(transColor);
        }

        // Slot 4 is chosen in this order: lockpick (outside combat, at a locked door, when the
        // character can pick locks), smash or burn (combat only), and otherwise inventory. Outside
        // combat a stuck door leaves this slot as inventory, since slot 2 already offers smash.
        if (!combatMode && nearLockedDoor && currentCharacter.stats.canPickLocks()) {
            s = "Click on this button to make a lockpicking attempt on the object. ";
            batch.draw(btnLockpickIconTexture, rowTwoX,
                    rowTwoY, hudButtonIconSize,
                    hudButtonIconSize);

            if (showKeyboardShortcuts) {
                batch.draw(btnLockpickKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
            }
        } else if (combatMode && (nearStuckDoor || nearLockedDoor)) {
            s = "Click on this button to SMASH the locked door. Keep in mind depending on " +
            		"your STRENGTH and the difficulty, this can result in an injury and take multiple tries. ";
            batch.draw(btnSmashIconTexture, rowTwoX,
                    rowTwoY, hudButtonIconSize,
                    hudButtonIconSize);

            if (showKeyboardShortcuts) {
                batch.draw(btnSmashKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
            }
        } else if (combatMode && nearBurnableObject) {
            s = "Click on this button to BURN the object. ";
            batch.draw(btnBurnIconTexture, rowTwoX,
                    rowTwoY, hudButtonIconSize,
                    hudButtonIconSize);

            if (showKeyboardShortcuts) {
                batch.draw(btnSmashKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
            }
        } else {
            batch.draw(btnItemsIconTexture, rowTwoX,
                    rowTwoY, hudButtonIconSize,
                    hudButtonIconSize);

            if (showKeyboardShortcuts) {
                batch.draw(btnItemsKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
            }
            s = "Click here to bring up the INVENTORY screen.";
        }
        if (usingTooltip && !this.createdButtonTooltips) {
            tooltipList.add(TooltipItem.types.BUTTON, s,
                    rowTwoX, rowTwoY - hudButtonGap,
                    rowTwoX + btnCamp.getRegionWidth() * uiScale, rowTwoY - hudButtonGap + btnCamp.getRegionHeight() * uiScale);
        }

        rowTwoY = rowTwoY - (hudButtonSize + hudButtonGap);

        if (btnDelayEnabled) {
            batch.setColor(batchColor);
        } else {
            batch.setColor(transColor);
        }

        batch.draw(btnDelayIconTexture, rowTwoX,
                rowTwoY, hudButtonIconSize,
                hudButtonIconSize);

        if (usingTooltip && !this.createdButtonTooltips) {
            tooltipList.add(TooltipItem.types.BUTTON, "If enabled, this button allows you to DELAY the current character's turn " +
                    "until after all the subsequent player characters immediately following. You cannot delay past any monster's " +
                    "turn, and using this costs 2 MP and you cannot use DEFEND. ",
                    rowTwoX, rowTwoY - hudButtonGap,
                    rowTwoX + btnCamp.getRegionWidth() * uiScale, rowTwoY - hudButtonGap + btnCamp.getRegionHeight() * uiScale);
        }
        if (showKeyboardShortcuts) {
            batch.draw(btnDelayKeyIconTexture, hudButtonKeyIconX, rowTwoY + hudButtonIconSize-keyButtonSize, keyButtonSize, keyButtonSize);
        }

        if (btnMenuEnabled) {
            batch.setColor(batchColor);
        } else {
            batch.setColor(transColor);
        }

        // The icon is half the button size and offset by a quarter of it, so it is centred. For
        // example, an 80-wide button gets a 40-wide icon 20 units in.
        batch.draw(btnMenuIconTexture, btnMenu.getX()+(btnMenu.getRegionWidth()*uiScale*0.5f)*0.5f,
                btnMenu.getY()+(btnMenu.getRegionHeight()*uiScale*0.5f)*0.5f,
                btnMenu.getRegionWidth()*uiScale*0.5f,
                btnMenu.getRegionHeight()*uiScale*0.5f);

        // The key icon straddles the button's right edge: (width-4)*uiScale minus half the key
        // size.
        keyIconX = btnMenu.getX()+((btnMenu.getRegionWidth()-4)*uiScale)-keyButtonSize*0.5f;
        keyIconY = btnMenu.getY();
                        
        if (showKeyboardShortcuts) {
            batch.draw(btnMenuKeyIconTexture, keyIconX, keyIconY, keyButtonSize, keyButtonSize);
        }
        
        // Resets the tint so that the version text is not drawn with transColor left from the last
        // icon.
        batch.setColor(batchColor);
        tiny_Font.setColor(Color.WHITE);

        // BitmapFont takes y as the top of the glyphs, so adding getCapHeight puts the baseline
        // 5*uiScale above the bottom edge, just right of the left panel.
        tiny_Font.draw(batch, buildVersionString, -(hudWidth * 0.5f) + (leftPanelTexture.getRegionWidth() * uiScale), -(hudHeight * 0.5f) + 5 * uiScale + tiny_Font.getCapHeight());

        batch.end();

        // Set only after every rectangle for this pass has been added.
        createdUITooltips = true;
        createdButtonTooltips = true;

        // Runs after batch.end(), outside this batch pass.
        updateDefendButton();
    }

}
