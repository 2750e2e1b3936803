/*
 * Keeps a map from part names to textures and can only empty it. Both methods drop the references
 * without disposing any texture, so the GPU memory is freed wherever the textures are owned, never
 * here.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;

/**
 * The textures of a body's parts, keyed by part name, kept for a CharacterAnimation. The textures
 * belong to the animation's swap texture map, which disposes them before calling either method
 * here, so this only lets go of its references.
 */
public class BodyTextures implements Disposable {

    private HashMap<String, Texture> texturesMap = new HashMap<String, Texture>();

    public void clearTexturesMap() {
        texturesMap.clear();
    }

    @Override
    public void dispose() {
        texturesMap.clear();
    }
}
