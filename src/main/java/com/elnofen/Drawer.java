/*
 * Base for pose renderers over a resource type R. The shared draw walks the player's current
 * objects and hands each one to the subclass's per-object draw, which is where the pass filter,
 * offset and scale must be applied. The Loader it holds can be replaced at any time with
 * setLoader. Everything else, from primitive shapes and colors to the batch, the body, and its
 * swap and overlay textures, is left to the subclass.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.HashMap;

/**
 * Draws a player's current pose object by object. Subclasses draw each object, keep the part
 * textures of the body they draw, and draw primitive shapes.
 */
public abstract class Drawer<R> {
    /**
     * Protected so subclasses read it directly; because setLoader can replace it, they should not
     * cache it.
     */
    protected Loader<R> loader;

    public Drawer(Loader<R> loader) {
        this.loader = loader;
    }

    public void setLoader(Loader<R> loader) {
        this.loader = loader;
    }

    /**
     * Draws every object of the player's pose, lowest z first, at x, y and the scale, for the
     * wanted pass only.
     */
    public void draw(Player player, float x, float y, String wantedPass, float scale) {
        for (Timeline.Key.Object object : player.getObjects()) {
            // Every object is passed on, even ones outside the wanted pass; only the override can
            // skip them.
            draw(object, x, y, wantedPass, scale);
        }
    }

    public abstract void draw(Timeline.Key.Object keyObject, float x, float y, String wantedPass, float scale);

    public abstract void setColor(float r, float g, float b, float a);

    public abstract void rectangle(float x, float y, float width, float height);

    public abstract void line(float x1, float y1, float x2, float y2);

    public abstract void circle(float x, float y, float radius);

    public abstract void setLibrary(Library libraryIn);

    public abstract void setImageScale();

    public abstract Float getImageScale();

    public abstract void dispose();

    public abstract void setBatch(SpriteBatch batchIn);

    public abstract void setBody(Body myBody, HashMap<String, Texture> texturesIn);

    public abstract void loadSwapTextures(Boolean bOverlayWeaponsOnly, String mySavedGame, String myThumbnailName);

    public abstract void removeSwapTexture(String partName);

    public abstract void loadOverlaySwapTexture(int partId);

    public abstract void clearSwapTextureCache();

    public abstract void loadSwapTexture(String partName, String mySavedGame, String myThumbnailName);

    public abstract void loadSwapTexture(int partId, String mySavedGame, String myThumbnailName);

    public abstract void clearTextures();
}
