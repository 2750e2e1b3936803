package com.elnofen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;
import java.util.UUID;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {




    // ------------------------ STATIC VARIABLES -----------------------------------
    public static int LOGWINDOWWIDTH = 920;
    public static int LOGWINDOWHEIGHT = 172;

    // ------------------------ INSTANCE VARIABLES -----------------------------------
    private ArrayList<CharacterRenderer> orderedCharacterList;
    private ArrayList<CharacterRenderer> combatCharacters;

    private BitmapFont logFont;
    private BitmapFont titleFont;
    private BitmapFont ulFont;
    private BitmapFont tiny_Font;

    private Boolean phoneMode = preRendered;

    private float STARTING_CAMERA_ZOOM = 1.85f;
    private float screenAspectRatioRev;
    private ActiveEffectsList activeEffects;
    private CharacterList characters;
    public HistoryLogObject historyLog;

    Library library;

    int oldLogFontSize;
    int oldTitleFontSize;
    int oldLargerFontSize;
    int oldTinyFontSize;
    int oldUlFontSize;

    ConfirmDialog.fontSizes confirmSize;
    ConfirmDialog.fontSizes confirmSizeSmall;
    private CalloutWindow.fontSizes tutorialFontSize;
    private CalloutWindow.fontSizes tipFontSize;
    private CalloutWindow.fontSizes tooltipFontSize;
    private GridSelectionStack selectionStack;
    private ConfirmDialog confirmDialog;
    private BitmapFont font;
    private float myWindowHeight;
    private float myWindowWidth;
    private float universalScale;
    private float uiScale;

    /** Summon a creature with the given parameters.
     * @param levelMonsterList a semicolon separated list of monster options, one of which is picked at random. They can have the format "beastMan:A;crusader:B" or just "beastman;crusader". The part after the colon is the variant; without it the variant is left empty.
     * @param gridX Grid X location to place the character
     * @param gridY Grid Y location to place the character
     * @param lifespan How many turns the summon will last
     * @param groupId the group to assign the character to.
     */
    public void summonCreature(
            String levelMonsterList,
            int gridX,
            int gridY,
            int lifespan,
            String groupId)
    {
        Log.i("CombatActivity", "Summoning " + levelMonsterList);

        // if there is a character on that square, the spell summon fizzles
        if (selectionStack.checkSquareForCharacter(gridX, gridY) != null) {
            addToHistoryLog("Something is blocking the summons.");
            return;
        }

        // find appropriate level
        int summonLevel = 0;
        // Player level maps to summon tiers: 15, 30, 45 and 60 give 1..4, and below 15 gives 0.
        // The monster is generated at summonLevel*10+5, so player level 47 gives tier 3 and a
        // level 35 summon.
        if (characters.getMainPlayer().stats.level >= 60) {
            summonLevel = 4;
        } else if (characters.getMainPlayer().stats.level >= 45) {
            summonLevel = 3;
        } else if (characters.getMainPlayer().stats.level >= 30) {
            summonLevel = 2;
        } else if (characters.getMainPlayer().stats.level >= 15) {
            summonLevel = 1;
        }

        String[] monsterList = levelMonsterList.split(";");
        String[] split;
        if (monsterList.length>0) {
            // MathUtils.random(int) includes its upper bound, so random(length-1) can pick any
            // entry.
            split = monsterList[MathUtils.random(monsterList.length-1)].split(":");
        } else {
            split = monsterList[0].split(":");
        }
        String monsterName = split[0];
        String variant;
        // Only the text between the first and second colon is used. "a:B:C" gives variant "B".
        if (split.length>1) {
            variant = split[1];
        } else {
            variant = "";
        }

        // Loot factor grows by 0.2 per expedition player. Three players give 0.4+0.6 = 1.0.
        float averageFactorLootTable = (0.4f+characters.getExpeditionPlayers().size()*0.2f);
        CharacterRenderer c = library.generateMonster(characters, monsterName, variant, UUID.randomUUID().toString(), (summonLevel*10)+5, gridX, gridY, null, averageFactorLootTable);
        c.updateMonsterSettings(false);
        c.groupId = groupId;
        c.setPlayerControlled(false);
        c.setOnExpedition(false);
        // The else branch does not touch aiHoldDefend, so it keeps whatever generateMonster
        // assigned.
        if (c.stats.canRegenStamina()) {
            // -- creatures that regain stamina mostly attack the nearest target, but sometimes hold and defend --
            c.aiAttackNearest = 0.90f;
            c.aiHoldDefend = 0.10f; // wait for the fight
        } else {
            // --- the others always attack the nearest target ---
            c.aiAttackNearest = 1.00f;
        }
        c.setActiveFX(activeEffects);
        // font is the character font set in loadFonts, so fonts must be loaded before anything is
        // summoned.
        c.setBitmapFont(font);
        c.stats.lifespan = lifespan;
        c.stats.summonedByCharacterId = null;
        c.setGameSpeed((Float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED));

        Log.i("CombatActivity", "Lifespan set for "+c.stats.lifespan+" turns");

        if (c.animations.getSpriterRenderer()!=null) {
            c.animations.setAsCurrentBody();
        }
        c.animations.getBody().setFrameBufferSizing();
        Log.i("CombatActivity", "loading swap textures for " + c.stats.getCharacterName());
        c.stats.hidden=false;
        c.animations.clearAllStoredAnimations();
        // Clearing stored animations and resetting the swap texture flag comes before
        // loadSwapTextures, so the load starts from a not-loaded state.
        c.animations.setSwapTexturesLoaded(false);
        c.retrievePortrait(historyLog);
        c.loadSwapTextures(true);
        c.setAutomated(true);

        c.putCharacterInCombat();
        c.animations.setCurrentAnimation("Idle", "", 0.0f);
        c.animations.preRenderAllTextureRegions();

        // The movement order and the renderer list are rebuilt only after the new character is in
        // combat and in orderedCharacterList.
        orderedCharacterList.add(c);
        prepareMovementOrder(true);
        combatCharacters = characters.getAllOnCombatScreen();
        library.getRenderer().setCombatCharacters(combatCharacters);

    }

    public CharacterRenderer transformCreature(
            CharacterRenderer transformer,
            String levelMonsterList) {

        // the first entry names the monster, the others are the variants to pick from
        String[] monsterList = levelMonsterList.split(";");

        // The first entry is the monster name and the remaining entries are the variants.
        // random(length-2)+1 never picks index 0. For example, "orc;A;B;C" gives random(2) in
        // 0..2, so the pick is index 1..3. With only a name, the variant stays "A".
        String monsterName = monsterList[0];

        // An unknown monster name returns null and leaves the board unchanged.
        Monster monster = library.getMonsterFromLibrary(monsterName);
        if (monster!=null) {
            String newVariant = "A";
            if (monsterList.length>1) {
                newVariant = monsterList[MathUtils.random(monsterList.length-2)+1];
            }
            Log.i("CombatActivity", "Transforming " + transformer.stats.getCharacterName() + " into a " + monster.name+" ("+newVariant+")");
            float averageFactorLootTable = (0.4f+characters.getExpeditionPlayers().size()*0.2f);
            // The new creature keeps the transformer's level and grid square, and the transformer
            // itself is passed to generateMonster.
            CharacterRenderer c = library.generateMonster(characters, monsterName, newVariant, UUID.randomUUID().toString(), transformer.stats.level, (int)transformer.getGridX(), (int)transformer.getGridY(), transformer, averageFactorLootTable);
            c.updateMonsterSettings(false);
            c.groupId = transformer.groupId;
            // All AI weights are copied so the creature keeps the transformer's behaviour.
            c.aiAttackNearest = transformer.aiAttackNearest;
            c.aiHoldDefend = transformer.aiHoldDefend;
            c.aiAttackRandom = transformer.aiAttackRandom;
            c.aiAttackStrongest = transformer.aiAttackStrongest;
            c.aiAttackWeakest = transformer.aiAttackWeakest;
            c.aiDefendAlly = transformer.aiDefendAlly;
            c.aiSupportOthers = transformer.aiSupportOthers;
            c.aiShiftOften = transformer.aiShiftOften;
            c.aiRunAway = transformer.aiRunAway;
            c.aiSpecialGroup = transformer.aiSpecialGroup;
            c.setActiveFX(activeEffects);
            c.setBitmapFont(font);
            c.stats.lifespan = -2;
            c.setGameSpeed((Float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED));
            c.setPlayerControlled(transformer.isPlayerControlled());
            // Expedition membership follows player control. The expedition list is refreshed
            // immediately after.
            c.setOnExpedition(transformer.isPlayerControlled());
            characters.updateExpeditionPlayers();

            c.setAutomated(true);

            c.putCharacterInCombat();

            if (c.animations.getSpriterRenderer()!=null) {
                c.animations.setAsCurrentBody();
            }
            c.animations.getBody().setFrameBufferSizing();
            Log.i("CombatActivity", "loading swap textures for " + c.stats.getCharacterName());
            c.stats.hidden=false;
            c.animations.clearAllStoredAnimations();
            c.animations.setSwapTexturesLoaded(false);
            c.retrievePortrait(historyLog);
            c.loadSwapTextures(true);

            c.putCharacterInCombat();
            c.animations.setCurrentAnimation("Idle", "", 0.0f);
            c.animations.preRenderAllTextureRegions();

            orderedCharacterList.add(c);
            prepareMovementOrder(true);
            combatCharacters = characters.getAllOnCombatScreen();
            library.getRenderer().setCombatCharacters(combatCharacters);

            // The icon is added only after retrieving the portrait and only when a history log
            // exists.
            if (historyLog!=null) {
                Texture portraitTexture = c.getDistinctPortrait();
                historyLog.addCharacterIcon(c.getPlainId(), portraitTexture, c.isPlayerControlled());
            }

            return c;
        }

        return null;
    }

    public void loadFonts() {
        Log.i("CombatActivity", "loadFonts() universalScale=" + universalScale);

        int logFontSize = 18;
        int titleFontSize = 28;
        int largerFontSize = 32;
        int tinyFontSize = 24;
        int ulFontSize = 48;


        if (ScreenManager.getInstance().getGame().getPlatformType()== MyGdxGame.platformTypes.DESKTOP) {
            String sizes = "8;12;16;24;32;48;64";
            String sizes2 = "16;24;32;40;48;64";
            String[] split = sizes.split(";");
            String[] split2 = sizes2.split(";");
            final int larger_Font_Size = 28;
            final int ul_Font_Size = 48;
            int logFontSizeInt;
            int titleFontSizeInt;
            int tinyFontSizeInt;
            int myFontSize;
            // Example: a 1920 wide window at universalScale 1 gives 1920/2400*0.65 = 0.52. The
            // tutorial target is then (int)(0.52*32) = 16 and the tooltip target is (int)(0.52*24)
            // = 12.
            float newScale = this.myWindowWidth/2400f*(universalScale*0.65f);
            float calloutScale = newScale;
            // wide windows get smaller callout fonts
            if (this.myWindowWidth>2000) {
                calloutScale*=0.65f;
            }
            // valueOf throws IllegalArgumentException unless "FONT_" plus the chosen size names an
            // existing constant, so every entry in sizes must match a CalloutWindow.fontSizes
            // constant. The same applies to split2 and ConfirmDialog.fontSizes.
            tutorialFontSize = CalloutWindow.fontSizes.valueOf("FONT_"+library.getBestChoiceNotExceeding(split, (int)(calloutScale*32)));
            tooltipFontSize = CalloutWindow.fontSizes.valueOf("FONT_"+library.getBestChoiceNotExceeding(split, (int)(calloutScale*24)));
            tipFontSize = CalloutWindow.fontSizes.FONT_24;

            // Sizes below 9 become 8. At universalScale 1: log (int)9.1 = 9, title (int)10.4 = 10,
            // and tiny (int)7.8 = 7, which becomes 8.
            logFontSizeInt = (int) (14f*universalScale*0.65f);
            if (logFontSizeInt<9) logFontSizeInt=8;
            titleFontSizeInt = (int) (16f*universalScale*0.65f);
            if (titleFontSizeInt<9) titleFontSizeInt=8;
            tinyFontSizeInt = (int) ((universalScale*12f)*0.65f);
            if (tinyFontSizeInt<9) tinyFontSizeInt=8;

            // find the biggest that's not too big
            myFontSize = library.getBestChoiceNotExceeding(split2, (int) (32 * newScale * 1.3f));
            if (myFontSize<16) myFontSize=16;
            confirmSize = ConfirmDialog.fontSizes.valueOf("FONT_" + myFontSize);
            // An open dialog is switched to the new size right away. Dialogs created later read
            // confirmSize.
            if (confirmDialog!=null) confirmDialog.setFontSize(confirmSize);
            myFontSize = library.getBestChoiceNotExceeding(split2, (int) (24 * newScale * 1.3f));
            if (myFontSize<16) myFontSize=16;
            confirmSizeSmall = ConfirmDialog.fontSizes.valueOf("FONT_"+myFontSize);

            // unload the loaded fonts when the sizes changed since the last load
            if (oldLogFontSize!=-1 && (
                    logFontSizeInt != oldLogFontSize ||
                            titleFontSizeInt != oldTitleFontSize ||
                            larger_Font_Size != oldLargerFontSize ||
                            tinyFontSizeInt != oldTinyFontSize ||
                            ul_Font_Size != oldUlFontSize)) {
                library.unloadAssetManagerFonts();
            }
            oldLogFontSize = logFontSizeInt;
            oldTitleFontSize  = titleFontSizeInt;
            oldLargerFontSize = larger_Font_Size;
            oldTinyFontSize = tinyFontSizeInt;
            oldUlFontSize = ul_Font_Size;

            logFontSize = logFontSizeInt;
            titleFontSize = titleFontSizeInt;
            largerFontSize = larger_Font_Size;
            tinyFontSize = tinyFontSizeInt;
            ulFontSize = ul_Font_Size;

            // The zoom is reset before the tutorial factor is applied, so repeated calls do not
            // compound the 0.65.
            STARTING_CAMERA_ZOOM = 1.85f;

            if (library.doingTutorial) {
               STARTING_CAMERA_ZOOM*=0.65f;
            }

        } else {

            // Non-desktop sizes are picked by scaled width in buckets: up to 1600, 2000, 2200,
            // 2400, then wider. phoneMode then raises sizes within the bucket. This branch neither
            // unloads fonts nor updates the old sizes.
            float ww = (myWindowWidth * universalScale);
            Log.i("CombatActivity", "loadFonts(): ww=" + ww);
            if (ww <= 1600) {
                tipFontSize = CalloutWindow.fontSizes.FONT_24;
                tutorialFontSize = CalloutWindow.fontSizes.FONT_24;
                logFontSize = 18;
                // Long, narrow screens, where the aspect ratio value is 2 or more, get a smaller
                // log font.
                if (screenAspectRatioRev >= 2) logFontSize = 14;
                titleFontSize = 22;
                confirmSize = ConfirmDialog.fontSizes.FONT_48;
                confirmSizeSmall = ConfirmDialog.fontSizes.FONT_40;
                largerFontSize = 24;
                tinyFontSize = 12;
                ulFontSize = 32;
                STARTING_CAMERA_ZOOM = 1.2f;

                if (phoneMode) {
                    tutorialFontSize = CalloutWindow.fontSizes.FONT_32;
                    tipFontSize = CalloutWindow.fontSizes.FONT_32;
                    logFontSize = 24;
                    if (screenAspectRatioRev >= 2) logFontSize = 18;
                    largerFontSize = 24;
                    tinyFontSize = 12;
                    confirmSize = ConfirmDialog.fontSizes.FONT_64;
                    confirmSizeSmall = ConfirmDialog.fontSizes.FONT_48;
                }
            } else if (ww <= 2000) {
                tipFontSize = CalloutWindow.fontSizes.FONT_32;
                tutorialFontSize = CalloutWindow.fontSizes.FONT_32;
                logFontSize = 24;
                titleFontSize = 24;
                largerFontSize = 36;
                tinyFontSize = 16;
                confirmSize = ConfirmDialog.fontSizes.FONT_48;
                confirmSizeSmall = ConfirmDialog.fontSizes.FONT_40;
                STARTING_CAMERA_ZOOM = 1.2f;

                if (phoneMode) {
                    tutorialFontSize = CalloutWindow.fontSizes.FONT_40;
                    tipFontSize = CalloutWindow.fontSizes.FONT_40;
                    logFontSize = 30;
                    largerFontSize = 36;
                    tinyFontSize = 16;
                    confirmSize = ConfirmDialog.fontSizes.FONT_64;
                    confirmSizeSmall = ConfirmDialog.fontSizes.FONT_48;
                }
            } else if (ww <= 2200) {
                tipFontSize = CalloutWindow.fontSizes.FONT_48;
                tutorialFontSize = CalloutWindow.fontSizes.FONT_32;
                logFontSize = 28;
                tinyFontSize = 18;
                confirmSize = ConfirmDialog.fontSizes.FONT_48;
                confirmSizeSmall = ConfirmDialog.fontSizes.FONT_40;
                STARTING_CAMERA_ZOOM = 1.2f;

                // Windows lower than 1200 get a smaller tip font in this bucket. The phone
                // settings below override it in the same way.
                if (myWindowHeight<1200) tipFontSize = CalloutWindow.fontSizes.FONT_40;

                if (phoneMode) {
                    tutorialFontSize = CalloutWindow.fontSizes.FONT_40;
                    tipFontSize = CalloutWindow.fontSizes.FONT_56;
                    if (myWindowHeight<1200) tipFontSize = CalloutWindow.fontSizes.FONT_48;
                    logFontSize = 32;
                    tinyFontSize = 18;
                    confirmSize = ConfirmDialog.fontSizes.FONT_64;
                    confirmSizeSmall = ConfirmDialog.fontSizes.FONT_48;
                }
            } else if (ww <= 2400) {
                tipFontSize = CalloutWindow.fontSizes.FONT_40;
                tutorialFontSize = CalloutWindow.fontSizes.FONT_48;
                logFontSize = 32;
                confirmSize = ConfirmDialog.fontSizes.FONT_48;
                confirmSizeSmall = ConfirmDialog.fontSizes.FONT_40;
                ulFontSize = 64;
                STARTING_CAMERA_ZOOM = 1.2f;

                if (phoneMode) {
                    tutorialFontSize = CalloutWindow.fontSizes.FONT_56;
                    tipFontSize = CalloutWindow.fontSizes.FONT_48;
                    logFontSize = 36;
                    confirmSize = ConfirmDialog.fontSizes.FONT_64;
                    confirmSizeSmall = ConfirmDialog.fontSizes.FONT_48;
                }
            } else {
                // case > 2400 wide
                tutorialFontSize = CalloutWindow.fontSizes.FONT_48;
                tipFontSize = CalloutWindow.fontSizes.FONT_32;
                logFontSize = 36;
                largerFontSize = 36;
                titleFontSize = 36;
                confirmSize = ConfirmDialog.fontSizes.FONT_48;
                confirmSizeSmall = ConfirmDialog.fontSizes.FONT_40;
                ulFontSize = 64;
                STARTING_CAMERA_ZOOM = 1.33f;

                if (phoneMode) {
                    tutorialFontSize = CalloutWindow.fontSizes.FONT_56;
                    tipFontSize = CalloutWindow.fontSizes.FONT_48;
                    logFontSize = 42;
                    confirmSize = ConfirmDialog.fontSizes.FONT_64;
                    confirmSizeSmall = ConfirmDialog.fontSizes.FONT_48;
                }
            }
        }

        // regular font; steps down in size until a loaded font is found
        logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_" + logFontSize + ".fnt");
        // Each loop steps the size down until a loaded font is found, so the font in use can be
        // smaller than the size asked for. The loop stops at 0. A font must exist at or below the
        // requested size for setColor to have a target.
        while (logFont==null && logFontSize>0) {
            logFontSize--;
            logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_" + logFontSize + ".fnt");
        }
        logFont.setColor(Color.BLACK);

        // bold shadowed title font
        titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_" + titleFontSize + ".fnt");
        while (titleFont == null && titleFontSize>0) {
            titleFontSize--;
            titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_" + titleFontSize + ".fnt");
        }

        // also regular font, but small
        tiny_Font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_" + tinyFontSize + ".fnt");
        while (tiny_Font == null && tinyFontSize>0) {
            tinyFontSize--;
            tiny_Font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_" + tinyFontSize + ".fnt");
        }

        // character font
        Log.i("CombatActivity", "largerFontSize=" + largerFontSize + " myWindowWidth=" + myWindowWidth);
        font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_" + largerFontSize + ".fnt");
        while (font==null && largerFontSize>0) {
            largerFontSize--;
            font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_" + largerFontSize + ".fnt");
        }


        font.setColor(Color.WHITE);

        Log.i("CombatActivity", "setting character fonts", true);
        // Characters already on the list get the new font. New summons receive it through
        // setBitmapFont.
        characters.setFontForAll(font);

        ulFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_" + ulFontSize + ".fnt");
        while (ulFont == null && ulFontSize>0) {
            ulFontSize--;
            ulFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_" + ulFontSize + ".fnt");
        }

        // Zoom levels are filled only while still -1, so a zoom already set survives reloading
        // fonts. Combat starts at 90% of the start zoom, e.g. 1.2 gives 1.08.
        if (library.nonCombatZoomLevel==-1) library.nonCombatZoomLevel = STARTING_CAMERA_ZOOM;
        if (library.nonCombatRoomZoomLevel==-1) library.nonCombatRoomZoomLevel = STARTING_CAMERA_ZOOM;
        if (library.combatZoomLevel==-1) library.combatZoomLevel = STARTING_CAMERA_ZOOM*0.9f;

        // The log window scales with uiScale. At 1.5 it is 1380 by 258.
        historyLog.init(logFont, 1f, LOGWINDOWWIDTH*uiScale, LOGWINDOWHEIGHT*uiScale);
        historyLog.formatHistoryLog();

    }

}
