/*
 * Gives every screen an empty create() on top of libGDX's Screen, so screens with their own build
 * step override it and the others need nothing.
 */
package com.elnofen;

import com.badlogic.gdx.Screen;

/**
 * Base of every screen. ScreenEnum builds the screens and ScreenManager.showScreen hands them to
 * the game as its libGDX Screen, so show, render, resize, pause, resume, hide and dispose come
 * from there. create() is the screen's own build step: a screen that has one calls it itself once
 * the objects it needs exist, so nothing here calls it.
 */
public abstract class GdxSample implements Screen {

    public void create() {
    }
}
