/*
 * Holds one animation as loaded: its name, its length in the file's own time units and whether it
 * loops, plus a mainline and a list of timelines that start empty and are filled after
 * construction.
 */
package com.elnofen;

import java.util.ArrayList;

/**
 * One animation of an entity. Times are in the file's own units and run from 0 to length; a
 * looping animation tweens its last keys back towards its first ones.
 */
public class Animation {
    public final String name;
    public final int length;
    public final boolean looping;
    public final Mainline mainline = new Mainline();
    public final ArrayList<Timeline> timelines = new ArrayList<Timeline>();

    public Animation(String name, int length, boolean looping) {
        this.name = name;
        this.length = length;
        this.looping = looping;
    }
}
