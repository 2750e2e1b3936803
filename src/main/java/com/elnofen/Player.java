/*
 * Turns an entity's animation data into the list of drawable objects for one moment. Every setter
 * and update ends in updatePose, which first normalises the time and then takes the mainline key
 * in force. It builds the bones in order, so each one can be placed through a parent that is
 * already finished, and then builds the objects the same way into the shared objects list.
 * getNextKey and getFactor read the current animation and time, so they only give sense during
 * updatePose, after the time has been normalised.
 */
package com.elnofen;

import java.util.ArrayList;

/**
 * Plays the animations of one entity. Each change of animation or time works out the pose at
 * the current time: every object of the current mainline key, tweened between its timeline key
 * and the next one, and placed through its parent bones. Positions are relative to the entity's
 * origin; the player's own position is only kept for the drawer.
 */
public class Player {
    private final Entity entity;
    private Animation animation;
    private int time;
    private float x, y;

    /**
     * Rebuilt in place on every pose change; getObjects hands out this same list, so its contents
     * change with each update.
     */
    private final ArrayList<Timeline.Key.Object> objects = new ArrayList<Timeline.Key.Object>();

    public Player(Entity entity) {
        this.entity = entity;
    }

    /**
     * An unknown name leaves the player with no animation, and so with no objects.
     */
    public void setAnimation(String name) {
        animation = entity.getAnimation(name);
        time = 0;
        updatePose();
    }

    /**
     * Keeps the current time, wrapped into the new animation's length (held within it when it
     * does not loop).
     */
    public void setAnimationNoTimeReset(String name) {
        animation = entity.getAnimation(name);
        updatePose();
    }

    public Animation getAnimation() {
        return animation;
    }

    public Animation getAnimation(String name) {
        return entity.getAnimation(name);
    }

    /**
     * Advances one time unit and works out the new pose.
     */
    public void update() {
        // With a non-looping animation the time stays at the length, because updatePose clamps it
        // back on each call.
        time++;
        updatePose();
    }

    /**
     * A looping animation wraps the time, so with length 8 a time of 9 shows time 1; other
     * animations stop at their ends.
     */
    public void setTime(int time) {
        this.time = time;
        updatePose();
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * The objects of the current pose, lowest z first.
     */
    public ArrayList<Timeline.Key.Object> getObjects() {
        return objects;
    }

    private void updatePose() {
        objects.clear();
        if (animation == null) {
            return;
        }

        if (animation.looping) {
            // The double modulo keeps negative times in range: with length 8, -3 % 8 is -3, plus 8
            // is 5, and 5 % 8 is 5.
            time = ((time % animation.length) + animation.length) % animation.length;
        } else if (time > animation.length) {
            time = animation.length;
        } else if (time < 0) {
            time = 0;
        }

        Mainline.Key mainKey = animation.mainline.getKeyBeforeTime(time);

        // Indexed like boneRefs, so a ref's parent index finds its parent here, and that parent
        // has already been tweened and placed.
        Timeline.Key.Bone[] bones = new Timeline.Key.Bone[mainKey.boneRefs.size()];
        for (int i = 0; i < bones.length; i++) {
            Mainline.Key.Ref ref = mainKey.boneRefs.get(i);
            Timeline.Key key = animation.timelines.get(ref.timeline).keys.get(ref.key);
            Timeline.Key next = getNextKey(ref);

            Timeline.Key.Bone bone = new Timeline.Key.Bone(key.bone);
            if (next != null) {
                // The earlier key's spin is the one handed to tween, whichever way the next key
                // lies.
                bone.tween(next.bone, getFactor(key, next), key.spin);
            }
            if (ref.parent >= 0) {
                bone.unmap(bones[ref.parent]);
            }
            bones[i] = bone;
        }

        for (Mainline.Key.Ref ref : mainKey.objectRefs) {
            Timeline.Key key = animation.timelines.get(ref.timeline).keys.get(ref.key);
            Timeline.Key next = getNextKey(ref);

            Timeline.Key.Object object = new Timeline.Key.Object(key.object);
            if (next != null) {
                object.tween(next.object, getFactor(key, next), key.spin);
            }
            if (ref.parent >= 0) {
                // Objects only hang from bones, so an object's parent index points into the bones
                // array built above.
                object.unmap(bones[ref.parent]);
            }
            objects.add(object);
        }
    }

    /**
     * The key after the ref's key in its timeline. After the last key a looping animation goes
     * back to the first; otherwise, and for a timeline with one key, there is none.
     */
    private Timeline.Key getNextKey(Mainline.Key.Ref ref) {
        Timeline timeline = animation.timelines.get(ref.timeline);
        if (ref.key + 1 < timeline.keys.size()) {
            return timeline.keys.get(ref.key + 1);
        }
        if (animation.looping && timeline.keys.size() > 1) {
            return timeline.keys.get(0);
        }
        return null;
    }

    /**
     * How far the current time is from key to next, 0..1. A next key at or before key lies in the
     * following loop: key 6 to key 0 of a length-8 animation at time 7 gives 0.5.
     */
    private float getFactor(Timeline.Key key, Timeline.Key next) {
        if (key.instant) {
            // Instant keys give 0, so the pose keeps this key's values until the ref points at
            // another key.
            return 0f;
        }
        int nextTime = next.time;
        if (nextTime <= key.time) {
            nextTime += animation.length;
        }
        int currentTime = time;
        // When the time has wrapped into the next loop it is moved forward as well: key 6 to key 2
        // of a length-8 animation at time 1 gives (9 - 6) / (10 - 6) = 0.75.
        if (currentTime < key.time) {
            currentTime += animation.length;
        }
        return (float) (currentTime - key.time) / (nextTime - key.time);
    }
}
