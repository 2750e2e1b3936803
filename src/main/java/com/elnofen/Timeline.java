/*
 * Stores the keyframes of one bone or drawn object and does the arithmetic that blends and places
 * them. Each Key pairs a time, a turning direction and an instant flag with a Bone or an Object.
 * Bone.tween moves a key's values part of the way towards the next key's values. Bone.unmap
 * carries values from a parent's space into the space the parent is given in, so a child unmapped
 * by an already unmapped parent ends up in that same outer space. Object extends Bone with the
 * image, pivot and alpha, and blends those along with the rest.
 */
package com.elnofen;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

/**
 * The keys of one bone or one object over an animation.
 */
public class Timeline {
    public final ArrayList<Key> keys = new ArrayList<Key>();

    /**
     * A key holds a bone or an object. spin is the way its angle turns towards the next key: 1
     * counter-clockwise, -1 clockwise, 0 not at all. An instant key holds its values until the
     * next key instead of tweening.
     */
    public static class Key {
        public final int time;
        public final int spin;
        public final boolean instant;
        public Bone bone;
        public Object object;

        public Key(int time, int spin, boolean instant) {
            this.time = time;
            this.spin = spin;
            this.instant = instant;
        }

        /**
         * Position, angle (degrees, counter-clockwise) and scale, relative to the parent bone in
         * the keys and relative to the entity's origin once the player has worked out a pose.
         */
        public static class Bone {
            public final Vector2 position = new Vector2();
            public float angle;
            public final Vector2 scale = new Vector2(1f, 1f);

            public Bone() {
            }

            /**
             * Copies the values into this bone's own vectors, so tweening or unmapping the copy
             * leaves the source key untouched.
             */
            public Bone(Bone bone) {
                position.set(bone.position);
                angle = bone.angle;
                scale.set(bone.scale);
            }

            /**
             * Moves the values the fraction t of the way towards next. For example, x 0 towards
             * 10 at t 0.25 gives 2.5; angle 350 towards 10 turning counter-clockwise gives 355.
             */
            public void tween(Bone next, float t, int spin) {
                // Every value changes in place, so tween a copy when the key itself must stay as
                // it was read.
                position.x += (next.position.x - position.x) * t;
                position.y += (next.position.y - position.y) * t;
                scale.x += (next.scale.x - scale.x) * t;
                scale.y += (next.scale.y - scale.y) * t;

                // With spin 0 the angle stays this key's, while position and scale still move.
                if (spin != 0) {
                    float target = next.angle;
                    // Shifting the target a full turn up or down makes the difference follow the
                    // given direction. For example, clockwise from 10 to 350 gives target -10, so
                    // t 0.5 gives 0. The result is not wrapped back into 0..360.
                    if (spin > 0 && target < angle) {
                        target += 360f;
                    } else if (spin < 0 && target > angle) {
                        target -= 360f;
                    }
                    angle += (target - angle) * t;
                }
            }

            /**
             * Turns values given in the parent's space into the space the parent is given in:
             * scaled and turned by the parent, then moved to its position.
             */
            public void unmap(Bone parent) {
                // Worked example: a parent at (10, 0) with angle 90 and scale 1 moves a child at
                // (1, 0) to (10, 1), since cos is 0 and sin is 1.
                float x = position.x * parent.scale.x;
                float y = position.y * parent.scale.y;
                float cos = (float) Math.cos(Math.toRadians(parent.angle));
                float sin = (float) Math.sin(Math.toRadians(parent.angle));
                position.x = parent.position.x + x * cos - y * sin;
                position.y = parent.position.y + x * sin + y * cos;

                // A parent mirrored on one axis turns its children the other way.
                if (parent.scale.x * parent.scale.y < 0) {
                    // For example, a parent scaled (-1, 1) with angle 90 turns a child's 30 into
                    // 60.
                    angle = parent.angle - angle;
                } else {
                    angle = parent.angle + angle;
                }
                // Scale is multiplied last; the position above used only the parent's scale, not
                // this bone's.
                scale.x *= parent.scale.x;
                scale.y *= parent.scale.y;
            }
        }

        /**
         * A drawn object: a bone's values plus the file it shows, the pivot within that image
         * (0..1 from its bottom left corner) and its alpha.
         */
        public static class Object extends Bone {
            public FileReference ref;
            public final Vector2 pivot = new Vector2(0f, 1f);
            public float alpha = 1f;

            public Object() {
            }

            public Object(Object object) {
                super(object);
                ref = object.ref;
                pivot.set(object.pivot);
                alpha = object.alpha;
            }

            /**
             * The file stays the one of this key; pivot and alpha are tweened like the rest.
             */
            @Override
            public void tween(Bone next, float t, int spin) {
                super.tween(next, t, spin);
                // next must be an Object too, or the cast throws ClassCastException.
                Object nextObject = (Object) next;
                pivot.x += (nextObject.pivot.x - pivot.x) * t;
                pivot.y += (nextObject.pivot.y - pivot.y) * t;
                alpha += (nextObject.alpha - alpha) * t;
            }
        }
    }
}
