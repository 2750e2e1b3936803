/*
 * Parses a libGDX XML palette on construction and keeps the result for getPalette. The root's
 * generator and generator_version attributes go to the Palette. Each "palette" child becomes a
 * group through loadPaletteGroup, and each "color" child inside it becomes a color through
 * loadColor. A group whose id repeats an earlier one is dropped by addPaletteGroup.
 */
package com.elnofen;

import com.badlogic.gdx.utils.XmlReader;

import java.io.InputStream;

public class PaletteReader {

    // to read something in that can be deserialised as a Palette object.

    protected Palette palette;

    public PaletteReader(InputStream isIn) {
        palette = loadLibGdxXML(isIn);
    }

    public Palette getPalette() {
        return palette;
    }



    protected Palette loadLibGdxXML(InputStream inputStream) {

        XmlReader reader = new XmlReader();
        Palette p = new Palette();

        XmlReader.Element paletteGroupsElement = reader.parse(inputStream);

        // attributes of this element:
        p.generator = paletteGroupsElement.get("generator", "");
        // getFloat without a default throws if the value is absent, as do the id and component
        // reads below; only names fall back to empty strings.
        p.generator_version = paletteGroupsElement.getFloat("generator_version");

        for (XmlReader.Element paletteElement: paletteGroupsElement.getChildrenByName("palette")) {
            Palette.PaletteGroup pg = loadPaletteGroup(paletteElement);
            p.addPaletteGroup(pg);
        }

        return p;
    }

    protected Palette.PaletteGroup loadPaletteGroup(XmlReader.Element element) {
        // The group is created from a throwaway Palette; PaletteGroup's methods never use their
        // enclosing Palette, so it works once added to the returned one.
        Palette p = new Palette();
        Palette.PaletteGroup pg = p.new PaletteGroup();

        pg.id = element.getInt("id");
        pg.name = element.get("name", "");

        for (XmlReader.Element cElement : element.getChildrenByName("color")) {
            Palette.PaletteGroup.PaletteColor color = loadColor(cElement);
            pg.addColor(color);
        }
        return pg;
    }

    protected Palette.PaletteGroup.PaletteColor loadColor(XmlReader.Element element) {
        int id = element.getInt("id");
        String name = element.get("name", "");
        float r = element.getFloat("r");
        float g = element.getFloat("g");
        float b = element.getFloat("b");
        float a = element.getFloat("a");

        Palette.PaletteGroup.PaletteColor color = new Palette().new PaletteGroup().new PaletteColor(id, name, r, g, b, a);
        return color;
    }


}
