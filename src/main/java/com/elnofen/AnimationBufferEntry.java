/*
 * A plain holder with no logic that pairs an animation name, empty by default, with the loop type
 * it should be recorded with.
 */
package com.elnofen;

/**
 * One animation waiting in SpriterRenderer's animationLoadBuffer to be recorded into images: the
 * animation's name and how it loops.
 */
public class AnimationBufferEntry {
    public String animationName = "";
    public CharacterAnimation.LoopTypes loopType;
}
