/*
 * A Kryo serializer that stores a Vector2 as two strings, x and y from String.valueOf, and a null
 * vector as two empty strings. read consumes the same pair and returns null for the empty form.
 */
package com.elnofen;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class Vector2Serializer extends Serializer<Vector2> {
	private static final String TAG = Vector2Serializer.class.getSimpleName();
	private Boolean debug = false;
	
    @Override
    public void write(Kryo kryo, Output output, Vector2 vector2) {
    	if (vector2 == null) {
    		if (debug) Log.i(TAG, "");
    		if (debug) Log.i(TAG, "");
    		output.writeString("");
    		output.writeString("");
    	} else {
    		String s = String.valueOf(vector2.x);
    		if (debug) Log.i(TAG, ""+s);
    		output.writeString(s);
    		s = String.valueOf(vector2.y);
    		if (debug) Log.i(TAG, ""+s);
    		output.writeString(s);
    	}
    }

    @Override
    public Vector2 read(Kryo kryo, Input input, Class<? extends Vector2> someClass) {
    	try {
    		Vector2 vector2 = new Vector2();
    		String stringX = input.readString();
    		if (debug) Log.i(TAG, ""+stringX);
    		// An empty x marks a null vector; the second string is still read so the input is left
    		// at the start of the next value.
    		if (stringX.equals("")) { input.readString(); return null; }
    		String stringY = input.readString();
    		if (debug) Log.i(TAG, ""+stringY);
    		if (stringY.equals("")) return null; 
    		vector2.x = Float.valueOf(stringX);
    		vector2.y = Float.valueOf(stringY);
    		return vector2;
    	} catch (Exception e) {
    		if (debug) Log.i(TAG, "Error: "+e);
    	}
    	return null;
    }

}
