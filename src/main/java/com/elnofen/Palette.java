/*
 * Holds a palette as numbered, named groups of RGBA colors and hands out lookups as fresh libGDX
 * Color objects. Palette keeps groups in insertion order, and each PaletteGroup keeps its
 * PaletteColor entries. ColorSet, an inner class, stores group names and color ids and resolves
 * them through its enclosing Palette on every request. Lookups that miss return placeholders
 * rather than null: an empty group with id 0, or a color with components (1, 0, 0.5, 1). readColor
 * turns text specs into ids, so a ColorSet can be built from strings.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;

public class Palette {

    public float generator_version;
    public String generator;
    private ArrayList<PaletteGroup> paletteGroups;
    /**
     * Sentinel that both getPaletteGroup lookups return on a miss; it holds no colors, so color
     * lookups through it reach the group's placeholder color.
     */
    private PaletteGroup defaultPaletteGroup = new PaletteGroup(0, "unknown");

    private PaletteGroup.PaletteColor defaultColor = defaultPaletteGroup.new PaletteColor(0, "unknown", 1, 0, 0.5f, 1);

    public Palette() {
        this.paletteGroups = new ArrayList<>();
    }

    /**
     * A lookup result other than the sentinel means the id is taken, so the newcomer is reported
     * on stdout and dropped and the first group keeps the id; names are not checked for
     * duplicates.
     */
    public void addPaletteGroup(PaletteGroup g) {
        if (getPaletteGroup(g.id) != defaultPaletteGroup) {
            // error message.
            System.out.println("Error: cannot add PaletteGroup. id " + g.id + " already exists.");
        } else {
            this.paletteGroups.add(g);
        }
    }

    public Color getDefaultColor() {
        return new Color(1, 0, 0.5f, 1);
    }

    public ArrayList<PaletteGroup> getPaletteGroups() {
        return paletteGroups;
    }
    /**
     * Linear scan in insertion order; the first group with a matching id wins.
     */
    public PaletteGroup getPaletteGroup(int id) {
        for (PaletteGroup g: paletteGroups) {
            if (g.id == id) {
                return g;
            }
        }
        return defaultPaletteGroup;
    }

    /**
     * Exact, case-sensitive name match; with two groups of the same name the earlier one is found.
     */
    public PaletteGroup getPaletteGroup(String name) {
        for (PaletteGroup g: paletteGroups) {
            if (g.name.equals(name)) {
                return g;
            }
        }
        return defaultPaletteGroup;
    }
    public int paletteGroups() {
        return paletteGroups.size();
    }





    /**
     * Ordered list of colors under one id and name; color ids are not checked for uniqueness, so
     * lookups return the first match.
     */
    public class PaletteGroup {
        private ArrayList<PaletteColor> colors;
        public String name;
        public int id;
        /**
         * Returned by both getPaletteColor lookups in place of null, so an unknown name or id
         * reaches the caller of getColor as a copy of these components.
         */
        private PaletteColor defaultColor = new PaletteColor(0, "unknown", 1, 0, 0.5f, 1);

        /**
         * Leaves id at 0 and name null; PaletteReader fills both right after construction.
         */
        PaletteGroup() {
            this.colors = new ArrayList<>();
        }
        PaletteGroup(int id, String name) {
            this.colors = new ArrayList<>();
            this.id = id;
            this.name = name;
        }
        public void addColor(PaletteColor c) {
            this.colors.add(c);
        }
        /**
         * Copies each component by field into a new Color, so callers can change the result
         * without touching the palette, and loaded values outside 0..1 are kept as they are.
         */
        public Color getColor(String name) {
            PaletteColor pc = getPaletteColor(name);
            if (pc != null) {
                Color c = new Color();
                c.a = pc.a;
                c.r = pc.r;
                c.g = pc.g;
                c.b = pc.b;
                return c;
            } else {
                System.out.println("can't find palette color '" + name + "'");
                return copyOfDefault();
            }
        }

        // field-by-field copy, without the clamping done by the Color constructor
        private Color copyOfDefault() {
            Color c = new Color();
            c.a = defaultColor.a;
            c.r = defaultColor.r;
            c.g = defaultColor.g;
            c.b = defaultColor.b;
            return c;
        }

        public Color getColor(int id) {
            PaletteColor pc = getPaletteColor(id);
            if (pc != null) {
                Color c = new Color();
                c.a = pc.a;
                c.r = pc.r;
                c.g = pc.g;
                c.b = pc.b;
                return c;
            } else {
                System.out.println("palette color id " + id + " not found");
                return copyOfDefault();
            }
        }

        /**
         * Scales each channel by its own factor, blue most, then clamps to 0..1; alpha is copied
         * unchanged. For 0.5, 0.5, 0.9 this gives 0.525, 0.55 and 1.0, since 0.9 * 1.2 = 1.08 is
         * clamped.
         */
        public Color getLightColor(int id) {
            PaletteColor pc = getPaletteColor(id);
            if (pc != null) {
                Color c = new Color();
                c.a = pc.a;
                c.r = MathUtils.clamp(pc.r * 1.05f, 0, 1);
                c.g = MathUtils.clamp(pc.g * 1.1f, 0, 1);
                c.b = MathUtils.clamp(pc.b * 1.2f, 0, 1);
                return c;
            } else {
                System.out.println("palette color id " + id + " not found");
                return copyOfDefault();
            }
        }

        /**
         * Factors below one, strongest on blue: 0.5 in every channel becomes 0.475, 0.45 and 0.4.
         */
        public Color getDarkColor(int id) {
            PaletteColor pc = getPaletteColor(id);
            if (pc != null) {
                Color c = new Color();
                c.a = pc.a;
                c.r = MathUtils.clamp(pc.r * 0.95f, 0, 1);
                c.g = MathUtils.clamp(pc.g * 0.9f, 0, 1);
                c.b = MathUtils.clamp(pc.b * 0.8f, 0, 1);
                return c;
            } else {
                System.out.println("palette color id " + id + " not found");
                return copyOfDefault();
            }
        }

        /**
         * Stronger than getLightColor: 0.5 in every channel becomes 0.6, 0.65 and 0.75.
         */
        public Color getLighterColor(int id) {
            PaletteColor pc = getPaletteColor(id);
            if (pc != null) {
                Color c = new Color();
                c.a = pc.a;
                c.r = MathUtils.clamp(pc.r * 1.2f, 0, 1);
                c.g = MathUtils.clamp(pc.g * 1.3f, 0, 1);
                c.b = MathUtils.clamp(pc.b * 1.5f, 0, 1);
                return c;
            } else {
                System.out.println("palette color id " + id + " not found");
                return copyOfDefault();
            }
        }

        /**
         * Stronger than getDarkColor: 0.5 in every channel becomes 0.35, 0.3 and 0.25.
         */
        public Color getDarkerColor(int id) {
            PaletteColor pc = getPaletteColor(id);
            if (pc != null) {
                Color c = new Color();
                c.a = pc.a;
                c.r = MathUtils.clamp(pc.r * 0.7f, 0, 1);
                c.g = MathUtils.clamp(pc.g * 0.6f, 0, 1);
                c.b = MathUtils.clamp(pc.b * 0.5f, 0, 1);
                return c;
            } else {
                System.out.println("palette color id " + id + " not found");
                return copyOfDefault();
            }
        }

        public ArrayList<PaletteColor> getPaletteColors() {
            return colors;
        }
        public PaletteColor getPaletteColor(int id) {
            for (PaletteColor c: colors) {
                if (c.id == id) {
                    return c;
                }
            }
            return defaultColor;
        }

        public PaletteColor getPaletteColor(String name) {
            for (PaletteColor c: colors) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
            return defaultColor;
        }

        public int colors() {
            return colors.size();
        }

        // utility method. read a palette colour id (or sequence of ids)
        public int readColor(String spec) {

            // format can be:
            // id (int)
            // semicolon-separated sequence of ids
            // 'any'
            // blank

            int id = 1;
            // MathUtils.random(n) includes both ends, so with 4 colors random(3) gives 0..3 and
            // the id is 1..4; this matches the group only if its ids run from 1 to the count. An
            // empty group leaves the id at 1.
            if (spec.equals("any") || spec.equals("")) {
                if (getPaletteColors().size() > 0) {
                    id = 1 + MathUtils.random(getPaletteColors().size() - 1);
                }
            } else if (spec.contains(";")) {
                // One entry is picked uniformly, so "2;5;7" yields 2, 5 or 7. split drops trailing
                // empty pieces, so "2;5;" acts like "2;5"; if any other non-numeric piece is
                // chosen, Integer.valueOf throws NumberFormatException.
                String[] ids = spec.split(";");
                id = Integer.valueOf(ids[MathUtils.random(ids.length - 1)]);
            } else {
                id = Integer.valueOf(spec);
            }

            return id;
        }

        public class PaletteColor {
            int id;
            String name;
            float r, g, b, a;

            PaletteColor(){};

            PaletteColor(int id, String name, float r, float g, float b, float a) {
                this.id = id;
                this.name = name;
                this.r = r;
                this.g = g;
                this.b = b;
                this.a = a;
            }
        }

    }

    /**
     * Names a group and a color id for each of a base, dark and light shade. As an inner class it
     * is created from a Palette instance, and its getters look the groups up in that instance on
     * each call, so later palette changes show up.
     */
    public class ColorSet {
        public String baseColorSet, darkColorSet, lightColorSet;
        public int baseColor, darkColor, lightColor;

        public ColorSet() {
        };


        public ColorSet(String baseColorSet, String darkColorSet, String lightColorSet, int baseColorIndex, int darkColorIndex, int lightColorIndex) {
            this.baseColorSet = baseColorSet;
            this.darkColorSet = darkColorSet;
            this.lightColorSet = lightColorSet;
            this.baseColor = baseColorIndex;
            this.darkColor = darkColorIndex;
            this.lightColor = lightColorIndex;
        }

        /**
         * Ids are read in base, dark, light order. An unknown group name resolves to the empty
         * default group, where "any" or blank gives 1 and the getter later returns the placeholder
         * color.
         */
        public ColorSet(String baseColorSet, String darkColorSet, String lightColorSet, String baseColorIndex, String darkColorIndex, String lightColorIndex) {

            this.baseColorSet = baseColorSet;
            this.darkColorSet = darkColorSet;
            this.lightColorSet = lightColorSet;

            // Each id is read against its named group, so "any" or blank picks a random color of
            // that group. Lists and integers parse as usual.
            this.baseColor = getPaletteGroup(baseColorSet).readColor(baseColorIndex);
            this.darkColor = getPaletteGroup(darkColorSet).readColor(darkColorIndex);
            this.lightColor = getPaletteGroup(lightColorSet).readColor(lightColorIndex);
        }

        /**
         * One group and one id serve all three shades, so the three getters return equal colors.
         */
        public ColorSet(String colorSet, int baseColorIndex) {
            this.baseColorSet = colorSet;
            this.darkColorSet = colorSet;
            this.lightColorSet = colorSet;
            this.baseColor = baseColorIndex;
            this.darkColor = baseColorIndex;
            this.lightColor = baseColorIndex;
        }

        public ColorSet(String colorSet, int baseColorIndex, int darkColorIndex, int lightColorIndex) {
            this.baseColorSet = colorSet;
            this.darkColorSet = colorSet;
            this.lightColorSet = colorSet;

            this.baseColor = baseColorIndex;
            this.darkColor = darkColorIndex;
            this.lightColor = lightColorIndex;
        }

        /**
         * Resolves group and id at call time; a missing group or id gives a copy of the
         * placeholder color, not null.
         */
        public Color getBaseColor() {
            Color c = getPaletteGroup(baseColorSet).getColor(baseColor);
            return c;
        }

        public Color getDarkColor() {
            Color c = getPaletteGroup(darkColorSet).getColor(darkColor);
            return c;
        }

        public Color getLightColor() {
            return getPaletteGroup(lightColorSet).getColor(lightColor);
        }
    }
}
