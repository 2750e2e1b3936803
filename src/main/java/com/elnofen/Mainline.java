/*
 * Holds an animation's mainline as a list of keys in the order they were added, each naming by
 * index the bone and object timeline keys that make up the pose from its time onward. Player asks
 * for the key in force at the current time, then walks its bone refs and then its object refs. A
 * ref's parent index points back into the same key's bone list.
 */
package com.elnofen;

import java.util.ArrayList;

/**
 * The keys that say, for each stretch of an animation, which bones and objects are shown and which
 * timeline key each one starts from.
 */
public class Mainline {
    public final ArrayList<Key> keys = new ArrayList<Key>();

    /**
     * The last key at or before the time; the first key for a time before every key.
     */
    public Key getKeyBeforeTime(int time) {
        // Needs at least one key, since get(0) throws on an empty list. The scan never stops
        // early, so with keys at 0, 4 and 8 in that order, a time of 5 returns the key at 4.
        Key found = keys.get(0);
        for (Key key : keys) {
            if (key.time <= time) {
                found = key;
            }
        }
        return found;
    }

    public static class Key {
        public final int time;
        // Bones are listed parents first, so a bone's parent is always resolved before it.
        public final ArrayList<Ref> boneRefs = new ArrayList<Ref>();
        // Objects are kept lowest z_index first, the order they are drawn in.
        public final ArrayList<Ref> objectRefs = new ArrayList<Ref>();

        public Key(int time) {
            this.time = time;
        }

        /**
         * parent is the index of the parent bone in boneRefs, or -1 for none; timeline and key
         * are indexes into the animation's timelines and that timeline's keys.
         */
        public static class Ref {
            public final int parent;
            public final int timeline;
            public final int key;
            public final int zIndex;

            public Ref(int parent, int timeline, int key, int zIndex) {
                this.parent = parent;
                this.timeline = timeline;
                this.key = key;
                this.zIndex = zIndex;
            }
        }
    }
}
