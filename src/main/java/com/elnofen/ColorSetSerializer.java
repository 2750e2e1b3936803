/*
 * A Kryo serializer that writes a Palette.ColorSet as six strings: the three color-set names, then
 * the base, dark and light colors as decimal text. read consumes the six strings in the same order
 * and parses the last three back into ints. A null set is written as six empty strings, which read
 * then turns back into null. Logging happens only when debug is true.
 */
package com.elnofen;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class ColorSetSerializer extends Serializer<Palette.ColorSet> {
    private final static String TAG = ColorSetSerializer.class.getSimpleName();
    /**
     * Off by default, so none of the Log calls run.
     */
    private Boolean debug = false;

    public ColorSetSerializer() {
    }

    public void write(Kryo kryo, Output output, Palette.ColorSet object) {

        String text;

        if (object == null) {
            if (debug) Log.i(TAG, "");
            if (debug) Log.i(TAG, "");
            if (debug) Log.i(TAG, "");
            if (debug) Log.i(TAG, "");
            if (debug) Log.i(TAG, "");
            if (debug) Log.i(TAG, "");
            // Writing six empty strings keeps the record length the same as for a real set. On
            // read, Integer.valueOf("") throws, the exception is caught, and the result is null.
            output.writeString("");
            output.writeString("");
            output.writeString("");
            output.writeString("");
            output.writeString("");
            output.writeString("");
        } else {
            text = object.baseColorSet;
            if (debug) Log.i(TAG, text);
            output.writeString(text);

            text = object.darkColorSet;
            if (debug) Log.i(TAG, text);
            output.writeString(text);

            text = object.lightColorSet;
            if (debug) Log.i(TAG, text);
            output.writeString(text);
            int iText = object.baseColor;
            if (debug) Log.i(TAG, "" + iText);
            // Colors are written as decimal text, so an int of -16777216 becomes "-16777216".
            output.writeString(String.valueOf(iText));

            iText = object.darkColor;
            if (debug) Log.i(TAG, "" + iText);
            output.writeString(String.valueOf(iText));

            iText = object.lightColor;
            if (debug) Log.i(TAG, "" + iText);
            output.writeString(String.valueOf(iText));
        }
    }

    public Palette.ColorSet read(Kryo kryo, Input input, Class<? extends Palette.ColorSet> type) {
        String text;

        try {
            Palette p = new Palette();
            // ColorSet is an inner class, so a Palette instance is needed to construct it.
            Palette.ColorSet c = p.new ColorSet("", "", "", 0, 0, 0);

            text = input.readString();
            if (debug) Log.i(TAG, text);
            c.baseColorSet = text;
            text = input.readString();
            if (debug) Log.i(TAG, text);
            c.darkColorSet = text;
            text = input.readString();
            if (debug) Log.i(TAG, text);
            c.lightColorSet = text;

            // All three color strings are read before any parsing, so the input moves past the
            // whole record even when a parse then fails.
            String baseText = input.readString();
            if (debug) Log.i(TAG, baseText);
            String darkText = input.readString();
            if (debug) Log.i(TAG, darkText);
            String lightText = input.readString();
            if (debug) Log.i(TAG, lightText);
            c.baseColor = Integer.valueOf(baseText);
            c.darkColor = Integer.valueOf(darkText);
            c.lightColor = Integer.valueOf(lightText);
            return c;
        } catch (Exception e) {
            if (debug) Log.i(TAG, "Error: " + e);
        }

        return null;
    }

}
