/*
 * Tests two Library jobs that need no running game. The first is drawTableFreeFlowing, which turns
 * the history log's bracket markup into rows of labels and icon stacks. The second is sound
 * lookup, which falls back to one shared silent sound for names with no file. setUp starts the
 * headless application before building a bare Library, so Gdx.files exists when its two asset
 * managers are made.
 */
package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.SnapshotArray;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The history log's markup turned into table cells, and sounds whose names have no file.
 */
public class LibraryTextTest {

    private HeadlessApplication app;
    private Library library;

    @Before
    public void setUp() {
        app = Headless.start();
        library = new Library();
        library.setAssetManager(new AssetManager());
        // Beside the default manager, the library gets one that resolves paths with
        // Gdx.files.local.
        library.setLocalAssetManager(new AssetManager(new LocalFileHandleResolver()));
    }

    @After
    public void tearDown() {
        app.exit();
    }

    @Test
    public void logEntryMarkupBecomesRowsOfLabelsAndIcons() {
        library.uiAtlas = new TextureAtlas(Gdx.files.internal("data/buttons/ui.atlas"));
        Skin skin = new Skin(Gdx.files.internal("data/buttons/uiskin.json"), library.uiAtlas);
        HistoryLogObject log = new HistoryLogObject();
        log.initTableFreeFlowing(skin, "simple-bold", "font-bold", 1f, 1f);
        // Registers a 4x4 texture as the portrait for id c1, which the markup's [id:c1] draws;
        // [id:unknown] has no portrait.
        log.addCharacterIcon("c1", new Texture(new Pixmap(4, 4, Pixmap.Format.RGBA8888)), true);

        // [id:x] is a portrait, [Color:FF0000FF] opens a red run closed by [], [a;b] stacks icons,
        // and [newline] starts a new row.
        Table table = library.drawTableFreeFlowing(log,
                "[id:c1][Color:FF0000FF]HIT[] for 3[armor_icon;remove_icon][newline]the [id:unknown]rest ", 1000f);

        SnapshotArray<Actor> rows = table.getChildren();
        assertEquals(2, rows.size);

        SnapshotArray<Actor> first = ((Table) rows.get(0)).getChildren();
        // The first row holds four cells: portrait, red HIT, the black remainder, and the icon
        // stack.
        assertEquals(4, first.size);
        // the character's portrait
        assertEquals(1, ((Stack) first.get(0)).getChildren().size);
        Label hit = (Label) first.get(1);
        assertEquals("HIT", hit.getText().toString());
        assertEquals(Color.RED, hit.getStyle().fontColor);
        Label rest = (Label) first.get(2);
        assertEquals(" for 3", rest.getText().toString());
        assertEquals(Color.BLACK, rest.getStyle().fontColor);
        // "a;b" draws the icons one over the other
        assertEquals(2, ((Stack) first.get(3)).getChildren().size);

        // a character with no portrait leaves nothing, and the text around it stays one label
        SnapshotArray<Actor> second = ((Table) rows.get(1)).getChildren();
        // The second row keeps "the " and "rest " as one label, trailing space included.
        assertEquals(1, second.size);
        assertEquals("the rest ", ((Label) second.get(0)).getText().toString());
    }

    @Test
    public void soundsWithNoFilePlaySilenceAndDoNotThrow() {
        // Every name with no file maps to the same silence instance, so callers can play the
        // result without checking it.
        Sound silence = library.getSound("silence");
        Sound missing = library.getSound("spell/no_such_sound");
        assertNotNull(missing);
        assertSame(silence, missing);
        // A real file resolves with its .ogg extension through getSound and without it through
        // soundExists.
        assertNotSame(silence, library.getSound("ui/difficulty_0.ogg"));
        assertTrue(library.soundExists("ui/difficulty_0"));

        // A ';' list of unknown names, a delayed sound of 0.5 s polled twice by 0.25 s (0.25 +
        // 0.25 = 0.5), and music with no file must all run without throwing; the test asserts only
        // by finishing.
        library.playSound("no_such_sound;weapons/no_such_hit1.ogg", 1f, 1.2f);
        library.playSoundWithDelay("data/sounds/spell/no_such_spell.ogg", 0.5f);
        library.checkForDelayedSounds(0.25f);
        library.checkForDelayedSounds(0.25f);
        library.playMusic(Library.musicTypes.BATTLE);
        library.stopMusic();
    }
}
