/*
 * Maps each screen name to a factory that builds a new GdxSample screen. Every constant first
 * turns continuous rendering back on and requests a frame, so the new screen renders even if
 * on-demand rendering was set earlier. No constant reads its params.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;

public enum ScreenEnum {
    MAIN_MENU {
        @Override
        public GdxSample getScreen(Object... params) {
            Gdx.graphics.setContinuousRendering(true);
            Gdx.graphics.requestRendering();
            return new MainMenu();
        }
    },
    SPLASH {
        @Override
        public GdxSample getScreen(Object... params) {
            Gdx.graphics.setContinuousRendering(true);
            Gdx.graphics.requestRendering();
            return new SplashScreen();
        }
    },
    TOWN {
        @Override
        public GdxSample getScreen(Object... params) {
            Gdx.graphics.setContinuousRendering(true);
            Gdx.graphics.requestRendering();
            return new TownActivity();
        }
    },
    LOAD_MAP {
        @Override
        public GdxSample getScreen(Object... params) {
            Gdx.graphics.setContinuousRendering(true);
            Gdx.graphics.requestRendering();
            return new LoadMap();
        }
    },
    LOAD_TOWN {
        @Override
        public GdxSample getScreen(Object... params) {
            Gdx.graphics.setContinuousRendering(true);
            Gdx.graphics.requestRendering();
            return new LoadTown();
        }
    },

    DEATH_SCREEN {
        @Override
        public GdxSample getScreen(Object... params) {
            Gdx.graphics.setContinuousRendering(true);
            Gdx.graphics.requestRendering();
            return new DeathScreen();
        }
    },

    COMBAT {
        @Override
        public GdxSample getScreen(Object... params) {
            Gdx.graphics.setContinuousRendering(true);
            Gdx.graphics.requestRendering();
            return new CombatActivity();
        }
    };

    /**
     * Each call builds a new screen instance; callers own it and switch to it.
     */
    public abstract GdxSample getScreen(Object... params);
}
