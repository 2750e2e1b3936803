/*
 * A Kryo serializer that stores a UUID as its standard string form and parses it back, logging
 * each value written and read.
 */
package com.elnofen;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.UUID;

public class UUIDSerializer extends Serializer<UUID> {
	private static final String TAG = UUIDSerializer.class.getSimpleName();
	
    @Override
    public void write(Kryo kryo, Output output, UUID uuid) {
        Log.i(TAG, ""+uuid.toString());
        output.writeString(uuid.toString());
    }

    @Override
    public UUID read(Kryo kryo, Input input, Class<? extends UUID> someClass) {
        String uuidAsString = input.readString();
        Log.i(TAG, ""+uuidAsString);
        UUID result;
        try {
            result = UUID.fromString(uuidAsString);
        } catch(Exception e) {
            Log.i(TAG, ""+e.toString());
            Log.i(TAG, "generating random UUUID");
            result = UUID.randomUUID();
        }
        
        return result;
    }

}
