/*
 * Holds one entity's animations in file order and finds one by name with a linear search, which
 * returns the first match when names repeat.
 */
package com.elnofen;

import java.util.ArrayList;

public class Entity {
    public final ArrayList<Animation> animations = new ArrayList<Animation>();

    /**
     * The name must match exactly. Returns null for an unknown name.
     */
    public Animation getAnimation(String name) {
        for (Animation animation : animations) {
            if (animation.name.equals(name)) {
                return animation;
            }
        }
        return null;
    }
}
