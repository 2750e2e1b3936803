/*
 * Turns file references into libGDX sprites. The base Loader asks loadResource for each reference;
 * this one opens the file's image under root and wraps it in a sprite with a texture of its own.
 * dispose frees each of those textures before the base class releases the references.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Loads the data's images, found beside the SCML file, as sprites. The game draws its own part
 * textures, so an image that does not exist is skipped and its reference holds null.
 */
public class LibGdxLoader extends Loader<Sprite> {

    public LibGdxLoader(Data data) {
        super(data);
    }

    @Override
    protected Sprite loadResource(FileReference ref) {
        // The file's name is looked up in the data by folder and file id and joined to root with
        // '/'.
        FileHandle handle = Gdx.files.internal(root + "/" + data.getFile(ref).name);
        if (!handle.exists()) {
            return null;
        }
        // Each sprite gets its own Texture, so dispose() has to free them one by one.
        return new Sprite(new Texture(handle));
    }

    /**
     * Releases the textures of the loaded sprites, then the references.
     */
    @Override
    public void dispose() {
        for (Sprite sprite : resources.values()) {
            // Null entries are the missing images that loadResource skipped.
            if (sprite != null) {
                sprite.getTexture().dispose();
            }
        }
        // Runs after the textures are freed, so the base class never sees a sprite whose texture
        // is still live.
        super.dispose();
    }
}
