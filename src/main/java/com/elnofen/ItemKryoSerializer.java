/*
 * Kryo Serializer for Item that writes the fields straight to Output and stores the three enums
 * through kryo.writeObjectOrNull instead of as strings. read must consume values in the same order
 * write produced them. Unlike Item.write, it stores neither ageMonths nor questItem. read logs
 * each field as it goes and replaces null enums with defaults. If an exception occurs, it returns
 * the partly filled Item rather than null.
 */
package com.elnofen;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class ItemKryoSerializer extends Serializer<Item> {
    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "ItemKryoSerializer";

    @Override
    public void write (Kryo kryo, Output output, Item object) {
        output.writeString(object.UID);
        output.writeString(object.name);
        output.writeString(object.thumbnailName);
        output.writeFloat(object.getRawWeight());
        output.writeFloat(object.getRawPrice());
        // A null enum is allowed here; read turns it into a default.
        kryo.writeObjectOrNull(output, object.itemType, Item.itemTypes.class);
        output.writeString(object.libraryId);
        output.writeBoolean(object.noSell);
        output.writeBoolean(object.owned);
        output.writeBoolean(object.loot);
        kryo.writeObjectOrNull(output, object.rarity, Item.rarityTypes.class);
        kryo.writeObjectOrNull(output, object.quality, Item.itemQualities.class);
        output.writeString(object.description);
        output.writeBoolean(object.canBeRandom);
    }

    @Override
    public Item read (Kryo kryo, Input input, Class<? extends Item> type) {
        // The fresh Item's random UID is replaced by the stored one on the next line.
        Item object = new Item();

        try {
            object.UID = input.readString();
            String name = input.readString();
            Log.i(TAG, "Reading item UID: " + object.UID + " (" + name + ")");
            object.name = name;
            object.thumbnailName = input.readString();
            object.setWeight(input.readFloat());
            // setPrice still truncates to a whole number, so 9.99 is stored as 9.
            object.setPrice(input.readFloat(), false); // Do not multiply price by rarity factor

            Item.itemTypes itemT = kryo.readObjectOrNull(input, Item.itemTypes.class);
            Log.i(TAG, "   itemType=" + itemT);
            if (itemT != null) {
                object.itemType = itemT;
            } else {
                object.itemType = Item.itemTypes.NOTHING;
            }

            object.libraryId = input.readString();
            Log.i(TAG, "   libraryId=" + object.libraryId);
            Boolean noSell = input.readBoolean();
            Log.i(TAG, "   noSell=" + noSell);
            object.noSell =  noSell;
            Boolean owned = input.readBoolean();
            Log.i(TAG, "   owned=" + owned);
            object.owned =  owned;
            Boolean loot = input.readBoolean();
            Log.i(TAG, "   loot=" + loot);
            object.loot =  loot;
            Item.rarityTypes rarity = kryo.readObjectOrNull(input, Item.rarityTypes.class);
            Log.i(TAG, "   rarity=" + rarity);
            if (rarity != null) {
                object.rarity = rarity;
            }
            else {
                // Items stored without a rarity load as UBIQUITOUS, the same fallback Item.read
                // uses.
                object.rarity = Item.rarityTypes.UBIQUITOUS;
            }
            Item.itemQualities quality = kryo.readObjectOrNull(input, Item.itemQualities.class);
            Log.i(TAG, "   quality=" + quality);
            if (quality != null) {
                object.quality = quality;
            }
            else {
                object.quality = Item.itemQualities.NONE;
            }
            object.description = input.readString();
            Log.i(TAG, "   description=" + object.description);
            object.canBeRandom = input.readBoolean();
        }
        catch (Exception e) {
            Log.i(TAG, "error reading Item: " + e.toString());
            Log.i(TAG, e.getStackTrace().toString());
        }
        return object;
    }
}
