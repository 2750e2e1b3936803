/*
 * Holds one image file's id, name and default pivot, all fixed when it is built; Folder collects
 * these in its files list.
 */
package com.elnofen;

import com.badlogic.gdx.math.Vector2;

/**
 * One image file of a folder. The pivot is the default for objects that give none of their own:
 * (0, 1) is the top left corner, (0.5, 0.5) the centre.
 */
public class File {
    public final int id;
    public final String name;
    public final Vector2 pivot;

    public File(int id, String name, Vector2 pivot) {
        this.id = id;
        this.name = name;
        this.pivot = pivot;
    }
}
