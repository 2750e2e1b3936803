/*
 * Holds a body's face as ten part slots and eight color-set slots, with lookups that map a part
 * name to the matching slot. getPart and getColorSet are separate if-else chains over the same
 * names, so a new face part needs a field and a branch in both. The color lookup sends closedeyes
 * to the eyes set and hairextension to the hair set, which is why there are fewer color sets than
 * parts.
 */
package com.elnofen;

import com.elnofen.Palette.ColorSet;

/**
 * The face parts of a Body and the color set each one is painted with. Body.addFacialPart fills
 * the parts, Body.setColor the color sets; BodyReader gives every color set the body's skin colors
 * when a body is read. A part that is not on the face is null. hairextension shares hairColorSet
 * and closedeyes shares eyesColorSet. Saved with the body through Kryo.
 */
public class Face {

    /**
     * Folder holding the face part images, e.g. "data/body parts" (jaw masks under base/jaw).
     */
    public String imagesPath = "";

    /**
     * Parts start as null; a face only has the parts that were added to it.
     */
    public Part nose;
    public Part ears;
    public Part eyes;
    public Part closedeyes;
    public Part mouth;
    public Part hair;
    public Part hairextension;
    public Part eyebrows;
    public Part facialhair;
    public Part jaw;

    /**
     * There are eight sets for ten parts because two parts borrow another part's set.
     */
    public ColorSet noseColorSet;
    public ColorSet earsColorSet;
    public ColorSet eyesColorSet;
    public ColorSet mouthColorSet;
    public ColorSet hairColorSet;
    public ColorSet eyebrowsColorSet;
    public ColorSet facialhairColorSet;
    public ColorSet jawColorSet;

    /**
     * The face part with this name, or null when the name is not a face part or the face has none.
     */
    public Part getPart(String name) {
        // Names are matched exactly and case-sensitively; a null name throws NullPointerException
        // because equals is called on it.
        if (name.equals("nose")) {
            return nose;
        } else if (name.equals("ears")) {
            return ears;
        } else if (name.equals("eyes")) {
            return eyes;
        } else if (name.equals("closedeyes")) {
            return closedeyes;
        } else if (name.equals("mouth")) {
            return mouth;
        } else if (name.equals("hair")) {
            return hair;
        } else if (name.equals("hairextension")) {
            return hairextension;
        } else if (name.equals("eyebrows")) {
            return eyebrows;
        } else if (name.equals("facialhair")) {
            return facialhair;
        } else if (name.equals("jaw")) {
            return jaw;
        }
        return null;
    }

    /**
     * The color set of the face part with this name, or null when the name is not a face part.
     */
    public ColorSet getColorSet(String name) {
        if (name.equals("nose")) {
            return noseColorSet;
        } else if (name.equals("ears")) {
            return earsColorSet;
        } else if (name.equals("eyes") || name.equals("closedeyes")) {
            return eyesColorSet;
        } else if (name.equals("mouth")) {
            return mouthColorSet;
        } else if (name.equals("hair") || name.equals("hairextension")) {
            return hairColorSet;
        } else if (name.equals("eyebrows")) {
            return eyebrowsColorSet;
        } else if (name.equals("facialhair")) {
            return facialhairColorSet;
        } else if (name.equals("jaw")) {
            return jawColorSet;
        }
        // Callers also get null from a matching branch whose set was never filled, so null alone
        // does not tell an unknown name from an unset set.
        return null;
    }
}
