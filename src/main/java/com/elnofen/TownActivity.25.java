package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;

/**
 * The town screen: runs the day/night cycle, rolls weather and sounds, and decides which town
 * buildings are shown.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    public enum SkyType { BLUE, BLUE1,BLUE2, RAIN, CLOUDS,CLOUDS1, CLOUDS2, CLOUDS3, NIGHT, NIGHT1, NIGHT2, NIGHT3, NIGHT4, NORTHERN_LIGHTS };
    private Stage stage;
    private CalloutWindow tipWindow;
    private InputMultiplexer multiplexer;

    UpgradeWindow upDialog;

    //Sound FX
    String effectSoundName;
    String ambientSoundName;
    Boolean rain;

    Boolean snow;
    Boolean ltsnow;
    Boolean mud;
    Boolean moon;
    long ambientSoundId;
    Sound effectSound;
    Sound ambientSound;
    int effectSoundFreq;
    int effectSoundVariants;


    Boolean useEffectCountdown;
    private Boolean btnLevelUpVisible;

    SkyType currentSky;
    float ambientLighting;
    Boolean night;
    float moonX;
    float moonY;
    float moonSize;
    int moonPhase;


    private actions pendingAction;

    int hourCounter;

    CharacterList characters;
    Library library;

    CharacterListView cListView;

    ArrayList<Building> buildingList;




    /**
     * Called every frame; does nothing unless the upgrade dialog exists and is visible.
     */
    public void updateUpgradeWindow() {
        if (upDialog == null) { return; }
        if (!upDialog.isVisible()) { return; }
            try {

        if (!upDialog.wasSetUp()) {
            Log.i("TownActivity", "setting up Upgrade Dialog.");
            // Marked before showing so the setup runs only once per dialog, even though this
            // method is called every frame.
            upDialog.markAsSetUp();
            if (tipWindow != null) { tipWindow.hide(); }
            // While the dialog is open, input goes to the stage only; the multiplexer is restored
            // when the dialog closes.
            setStageAsInputProcessor();
            upDialog.show(stage);
            upDialog.refreshDisplay();
        }
        //advance
        if (upDialog.needToCloseDialog() == false) {
            stage.act(Gdx.graphics.getDeltaTime());
            upDialog.update();

            if (upDialog.needRefesh) {
                upDialog.refreshDisplay();
            }
            stage.draw();

            if (upDialog.showCharDialog) {
                ArrayList<CharacterRenderer> chars = new ArrayList<>();
                chars.add(upDialog.currentCharacter);
                selectCharacterInfo(chars, upDialog.currentCharacter);
                // Cleared at once so the info view opens only once; the refresh then redraws the
                // dialog.
                upDialog.showCharDialog = false;
                upDialog.needRefesh = true;
            }

            // When continuous rendering is off, this keeps frames coming so the dialog keeps
            // animating.
            Gdx.graphics.requestRendering();
        } else {
            Log.i("TownActivity", "kill upgrade dialog. ");
            upDialog.closeDialog();
            tipWindow.hide();
            library.returnToTown = false;
            library.stopMusic();

            if (library.npcsSetup == false) {
                library.populateNPCs(characters, true);
            }

            Gdx.input.setInputProcessor(multiplexer);

            //a level 1 player gets starting weapons: some for the town merchant and one for the player.
            if (characters.getMainPlayer().stats.level == 1) {
                Log.i("TownActivity", "creating player's preferred weapon");
                CharacterRenderer player = characters.getMainPlayer();

                Boolean needs1H = false;
                Boolean needsBow = false;
                Boolean needs2H = false;
                ArrayList<AbilityPointer> pointers = player.stats.getAbilities();
                for (AbilityPointer pointer : pointers) {
                    String id = pointer.getId();
                    Ability a = library.getAbilityFromLibrary(id);
                    // needsBow depends on ability order: a "melee" ability clears it, but a bow or
                    // slingshot ability listed later sets it again.
                    if (a.requires.equals("shield")) {
                        needs1H = true;
                    }
                    if (a.requires.contains("bow")) {
                        needsBow = true;
                    }
                    if (a.requires.contains("slingshot")) {
                        needsBow = true;
                    }
                    if (a.requires.equals("2H-melee")) {
                        needs2H = true;
                    }
                    if (a.requires.equals("2H-hammer")) {
                        needs2H = true;
                    }
                    if (a.requires.equals("melee")) {
                        needsBow = false;
                    }
                }

                Weapon.weaponTypes type = Weapon.weaponTypes.NOTHING;
                Weapon.weaponTypes typeFromAbility = player.stats.getWeaponTypeHasSkill();
                // A weapon type the player already has a skill in wins over the ability-based
                // preference.
                if (typeFromAbility != Weapon.weaponTypes.NOTHING) {
                    type = typeFromAbility;
                } else {
                    type = player.stats.getPreferredWeaponType(needs1H, needsBow, needs2H);
                }

                // The merchant gets up to five level-1 weapons, each from up to five generation
                // attempts. A slot whose attempts all return null is skipped.
                for (int i = 0; i < 5; i++) {
                    Weapon w = null;
                    int t = 5;
                    while (t > 0 && w == null) { //try to generate a weapon up to 5 times.
                w = library.generateRandomWeapon(1, false, type, null, 32);
                t--;
                    }
                    if (w != null) {
                        // Takes the first town merchant. If there is none, get(0) throws, the
                        // outer catch logs it, and the rest of this close step is not done.
                        CharacterRenderer merchantTown = (CharacterRenderer) library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT).get(0);
                        merchantTown.addToInventory(w, "", false, false);
                    }
                }

                Weapon w = library.getWeaponFromLibrary("T0001");
                w.generateThumbnail(null, null);
                w.loot = false;

                player.addToInventory(new InventoryItem(w), false);
                player.putAwayWeapons();
                player.retrievePortrait();
                player.retrieveFullBodyPortrait();

                pendingAction = actions.SAVE;
            }

            // Before the tutorial has run, a save is queued only when the player has nothing to
            // upgrade.
            if (library.ranTutorial == false) {
                btnLevelUpVisible = checkIfPlayerCanUpgrade();
                if (btnLevelUpVisible == false) {
                    pendingAction = actions.SAVE;
                }
            }

            library.checkForItemsToBeClaimed();
            cListView.updateCharacters();
            Gdx.graphics.requestRendering();
        }
            } catch (Exception e) {
                Log.i("TownActivity", "error in updateUpgradeWindow(): " + e.getStackTrace());
                for (StackTraceElement t : e.getStackTrace()) {
                    Log.i("TownActivity", t.toString(), true);
                }
            }
    }

    private void advanceHours() {
        hourCounter--;

        positionRandomPeople();

        // hourCounter is decremented first, so it must be positive on entry. Starting from 3, day
        // and night switch on every third call, and weather is rerolled only then.
        if (hourCounter == 0) {
            //every third hour day and night switch.
            night = !night;
            hourCounter = 3;

            if (night) {
                // The phase only advances when night begins, so each phase lasts one day/night
                // pair. The wrap keeps it in 0..5, matching the "moon0".."moon5" buildings.
                moonPhase++;
            }
            if (moonPhase > 5) { moonPhase = 0; }

            randomizeWeather();
            setWeather();
        }

        Log.i("TownActivity", "setting jobs",  true);
        int maxJobs = library.jobsList.getAvailableJobs().size() + library.questItemsList.getAvailableQuests().size();
        // There are at most five job markers, job_1..job_5. One is shown per available job or
        // quest and the rest are hidden, so a shrinking list also clears stale markers.
        if (maxJobs > 5) { maxJobs = 5; }
        for (int i = 1; i<=maxJobs; i++) {
            library.setBuildingVisible("job_"+i, true);
        }
        for (int i = maxJobs+1; i<=5; i++) {
            library.setBuildingVisible("job_"+i, false);
        }


    }

    private void randomizeWeather() {
        // Effect frequency, variants and countdown keep their old values when no effect is chosen.
        // They only matter while effectSoundName is non-empty.
        ambientSoundName = "";
        effectSoundName = "";

        rain = false;
        snow = false;
        ltsnow = false;
        mud = false;
        moon = night;

        // moonX is 0.00..1.00, moonY 0.50..1.00 and moonSize 0.25..1.00, all in steps of 0.01.
        moonX = MathUtils.random(100) * 0.01F;
        moonY = (MathUtils.random(50) * 0.01F) + 0.5F;
        moonSize = 0.25F + (MathUtils.random(75) * 0.01F);


        if (night) {
            ambientLighting = 0.6F;
            int rand = MathUtils.random(4);
            if (rand == 0) {
                currentSky = SkyType.NIGHT;
            } else if (rand == 1) {
                currentSky = SkyType.NIGHT1;
            } else if (rand == 2) {
                currentSky = SkyType.NIGHT2;
            } else if (rand == 3) {
                currentSky = SkyType.NIGHT3;
            } else if (rand == 4) {
                currentSky = SkyType.NIGHT4;
            }

            if (library.currentSeason == Building.Season.WINTER && (MathUtils.random(100) < 5)) {
                currentSky = SkyType.NORTHERN_LIGHTS;
                moon = false;
            }
        } else {
            int rand = MathUtils.random(6);
            if (rand == 0) {
                currentSky = SkyType.BLUE;
                ambientLighting = 1.0f;
            } else if (rand == 1) {
                currentSky = SkyType.BLUE1;
                ambientLighting = 1.0f;
            } else if (rand == 2) {
                currentSky = SkyType.BLUE2;
                ambientLighting = 1.0f;
            } else if (rand == 3) {
                currentSky = SkyType.CLOUDS;
                ambientLighting = 0.9f;
            } else if (rand == 4) {
                currentSky = SkyType.CLOUDS1;
                ambientLighting = 1.0f;
            } else if (rand == 5) {
                currentSky = SkyType.CLOUDS2;
                ambientLighting = 0.9f;
            } else if (rand == 6) {
                currentSky = SkyType.CLOUDS3;
                ambientLighting = 1.0f;
            }
        }


        // The roll is 0..120 inclusive, or -30..90 in winter. Outside winter, 0..14 gives heavy
        // rain with mud, 15..29 light rain, and 30 and up (about 75%) keeps the sky picked above.
        // Winter adds -30..-16 for snow with wind and -15..-1 for light snow.
        int rand = MathUtils.random(120);
        if (library.currentSeason == Building.Season.WINTER) {
            rand = rand - 30;
        }

        if (rand < -15) {
            currentSky = SkyType.RAIN;
            ambientLighting = 0.7F;
            snow = true;
            moon = false;
            ambientSoundName = "wind";
        }

        // There is no else before this branch, so any roll below -15 also lands here: the wind
        // sound and heavy snow stay set, light snow is added, and the sky becomes CLOUDS1 at 0.9
        // light.
        if (rand < 0) {
            currentSky = SkyType.CLOUDS1;
            ambientLighting = 0.9F;
            ltsnow = true;
            moon = false;
        } else if (rand < 15) {
            currentSky = SkyType.RAIN;
            ambientLighting = 0.7F;
            rain = true;
            mud = true;
            moon = false;
            ambientSoundName = "rain";
        } else if (rand < 30) {
            currentSky = SkyType.RAIN;
            ambientLighting = 0.9F;
            rain = true;
            moon = false;
            ambientSoundName = "rain1";
        }

        if (night) {
            if (ambientSoundName.equals("") && library.currentSeason != Building.Season.WINTER) {
                // Roll 0..100: below 40 gives crickets, 40..63 an owl, 64..74 a wolf, and the rest
                // stay silent.
                int b = MathUtils.random(100);

                if (b < 40 ) {
                    Log.i("TownActivity", "crickets!");
                    effectSoundName = "cricket";
                    effectSoundFreq = 4;
                    effectSoundVariants = 1;
                    useEffectCountdown = true;
                } else if (b < 64) {
                    Log.i("TownActivity", "owl!");
                    effectSoundName = "owl";
                    effectSoundFreq = 1;
                    effectSoundVariants = 1;
                    useEffectCountdown = true;
                }else if (b < 75) {
                    Log.i("TownActivity", "wolf!");
                    effectSoundName = "wolf";
                    effectSoundFreq = 1;
                    effectSoundVariants = 1;
                    useEffectCountdown = true;
                }
            }
        } else { //DAY
            if (ambientSoundName.equals("") && library.currentSeason != Building.Season.WINTER) {
                if (MathUtils.random(100) < 30) {
                    Log.i("TownActivity", "birds!");
                    effectSoundName = "bird";
                    effectSoundFreq = 4;
                    effectSoundVariants = 3;
                    useEffectCountdown = false;
                }
            }
        }

        // A clear night goes from 0.6 to 0.75. Weather and northern lights both clear moon, so
        // those nights stay darker.
        if (moon) {
            ambientLighting = ambientLighting+ 0.15F;
        }

        // Thunder replaces whatever effect was picked; about 90 in 101 rainy nights get it.
        if (night && currentSky == SkyType.RAIN) {
            if (MathUtils.random(100) < 90) {
                Log.i("TownActivity", "thunder!");
                effectSoundName = "thunder";
                effectSoundFreq = 2;
                effectSoundVariants = 3;
                useEffectCountdown = false;
            }
        }
    }

    private void setWeather() {
        // The loop below only ever sets visible to true. Everything it may show has to be hidden
        // first, or the previous sky, overlays and ground stay on screen.
        hideAllSkies();



        if (ambientSound != null) {
            ambientSound.setLooping(ambientSoundId, false);
            ambientSound.stop();
            ambientSound = null;
        }

        if (effectSound != null) {
                effectSound.stop();
            effectSound = null;
        }

        if (!ambientSoundName.equals("")) {
            ambientSound = library.getSound(ambientSoundName);
            Log.i("TownActivity", "Load sound " + ambientSoundName + " (" + ambientSound.toString() + ")");
            ambientSound.setLooping(ambientSoundId, true);
            ambientSound.loop(0.7F);
        }


        for (Building b : buildingList) {

            // Sky buildings are named after the enum; for example, NORTHERN_LIGHTS matches
            // "sky_northern_lights". Renaming a constant needs a matching building name.
            if (b.name.equals("sky_" + currentSky.toString().toLowerCase())) { b.visible = true; }

            if (rain && b.name.startsWith("rain_overlay")) {
                b.visible = true;
            }

            if (snow && b.name.startsWith("snow_overlay")) {
                b.visible = true;
            }
            if (ltsnow && b.name.startsWith("snow_light_overlay")) {
                b.visible = true;
            }

            // Winter takes precedence over mud: the _winter ground set is shown even when heavy
            // rain has set mud.
            if (library.currentSeason == Building.Season.WINTER) {
                if (b.name.equals("snow")) { b.visible = true; }
                if (b.name.equals("hilltop_winter")) {
                    b.visible = true;
                }
                if (b.name.equals("monastery_hill_winter")) {
                    b.visible = true;
                }
                if (b.name.equals("small_river_winter")) {
                    b.visible = true;
                }
                if (b.name.equals("bridge_river_winter")) {
                    b.visible = true;
                }
                if (b.name.equals("mayor_bushes_winter")) {
                    b.visible = true;
                }
                if (b.name.equals("church_bushes_winter")) {
                    b.visible = true;
                }

            } else if (mud == true) {
                if (b.name.equals("mud")) { b.visible = true; }
                if (b.name.equals("hilltop")) {
                    b.visible = true;
                }
                if (b.name.equals("monastery_hill")) {
                    b.visible = true;
                }
                if (b.name.equals("small_river")) {
                    b.visible = true;
                }
                if (b.name.equals("bridge_river")) {
                    b.visible = true;
                }
                if (b.name.equals("mayor_grass")) {
                    b.visible = true;
                }
                if (b.name.equals("bookstore_grass")) {
                    b.visible = true;
                }
                if (b.name.equals("mayor_bushes")) {
                    b.visible = true;
                }
                if (b.name.equals("church_bushes")) {
                    b.visible = true;
                }

                if (b.name.equals("plant")) {
                    b.visible = true;
                }
            } else {
                if (b.name.equals("dirt")) { b.visible = true; }
                if (b.name.equals("hilltop")) {
                    b.visible = true;
                }
                if (b.name.equals("monastery_hill")) {
                    b.visible = true;
                }
                if (b.name.equals("small_river")) {
                    b.visible = true;
                }
                if (b.name.equals("bridge_river")) {
                    b.visible = true;
                }
                if (b.name.equals("mayor_grass")) {
                    b.visible = true;
                }
                if (b.name.equals("bookstore_grass")) {
                    b.visible = true;
                }
                if (b.name.equals("mayor_bushes")) {
                    b.visible = true;
                }
                if (b.name.equals("church_bushes")) {
                    b.visible = true;
                }

                if (b.name.equals("plant")) {
                    b.visible = true;
                }
            }

            if (b.name.equals("background_" + library.currentSeason.toString().toLowerCase())) {
                b.visible = true;
            }
            if (b.name.equals("forest_" + library.currentSeason.toString().toLowerCase())) {
                b.visible = true;
            }
            if (b.name.equals("river_" + library.currentSeason.toString().toLowerCase())) {
                b.visible = true;
            }
            if (b.name.equals("garden_" + library.currentSeason.toString().toLowerCase())) {
                b.visible = true;
            }


            // Only the building for the current phase is shown, moved to moonX.
            if (moon && b.name.equals("moon" + moonPhase)) {
                b.visible = true;
                b.x = moonX;
            }
        }
    }

    private void hideAllSkies() {
        for (Building b : buildingList) {
            if (b.name.startsWith("sky_")) {
                b.visible = false;
            }

            // These flags catch weather, ground, moon and lightning pieces whatever their names.
            if (b.weather) { b.visible = false; }
            if (b.ground) { b.visible = false; }
            if (b.moon) { b.visible = false; }
            if (b.lightning) { b.visible = false; }
        }
    }

    private void hideAllBuildingGlows() {
        for (Building b : buildingList) {
            if (b.name.endsWith("_glow")) {
                b.visible = false;
            }
        }
    }

    private void hideAllEventBuildings() {
        //turn off all the event buildings.
        for (Building b : buildingList) {
            if (b.event) {
                b.visible = false;
                // Both the local flag and the library's record are cleared so they stay in step.
                library.setBuildingVisible(b.name, false);
            }
        }
    }

    private void hideAllNonSeasonalBuildings() {
        for (Building b : buildingList) {
            // Buildings without a season are left untouched. Seasonal ones are shown only for the
            // current season and only when enabled.
            if (b.season != Building.Season.NONE) {
                //if the season is the current season and the building is enabled, turn it on.
                if (b.season == library.currentSeason && b.enabled) {
                    b.visible = true;
                } else {
                    b.visible = false;
                }
            }
        }
    }
}
