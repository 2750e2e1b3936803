/*
 * libGDX Json serializer for Item. read builds an Item from JSON where rarity is a number string
 * or "X", canBeRandom is marked by "X" and thumbnail names drop ".png". Any exception inside read
 * is logged and gives null. write emits a smaller object with partly different keys, such as
 * "thumbnailName" where read looks for "thumbnail" and the adjusted price from getPrice, so its
 * output is not the input read expects.
 */
package com.elnofen;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class ItemSerializer implements Json.Serializer<Item> {
    @Override
    public Item read (Json json, JsonValue jsonData, Class type) {
        try {
            Item p = new Item();
            p.UID = jsonData.getString("UID", "");

            p.name = jsonData.getString("name", "");
            p.description = jsonData.getString("description", "");
            // A missing itemType gives OTHER. An unknown name makes valueOf throw, so read returns
            // null.
            p.itemType = Item.itemTypes.valueOf(jsonData.getString("itemType", "OTHER"));

            String rarity = jsonData.getString("rarity", "");

            // An empty or missing rarity means UNIQUE and "X" means NEVER. Any other value is
            // parsed as a level: "4" gives RARE, "9" gives UNIQUE, and non-numeric text throws, so
            // read returns null.
            if (rarity.equals("")) {
                p.rarity = Item.rarityTypes.UNIQUE;
            }
            else
            {
                if (rarity.equals("X")) {
                    p.rarity = Item.rarityTypes.NEVER;
                }
                else {
                    p.setRarity(Integer.valueOf(rarity));
                }
            }

            p.setWeight(getFloatVal(jsonData.getString("weight", "0")));

            // No rarity markup is applied, but the value is still stored as a whole number.
            p.setPrice(getIntVal(jsonData.getString("price", "0")), false);
            p.thumbnailName = jsonData.getString("thumbnail", "");
            if (!p.thumbnailName.equals("")) {
                // Removes every ".png" in the name, not only a trailing one.
                p.thumbnailName = p.thumbnailName.replace(".png", "");
            }
            p.genericDescription = jsonData.getString("genericDescription", "");

            // Only "X" enables random placement; a missing field gives false, unlike Item's
            // default of true.
            if (jsonData.getString("canBeRandom", "").equals("X")) {
                p.canBeRandom = true;
            }
            else {
                p.canBeRandom = false;
            }

            p.roomTypes = jsonData.getString("roomTypes", "");

            return p;
        }
        catch (Exception e) {
            Log.i("ArmorSerializer", e.toString());
            for (StackTraceElement el : e.getStackTrace()) {
                Log.i("ArmorSerializer", el.toString());
            }
        }

        return null;
    }

    @Override
    public void write (Json json, Item object, Class knownType) {
        json.writeObjectStart();
        json.writeValue("UID", object.UID.toString(), String.class);
        json.writeValue("name", object.name, String.class);
        json.writeValue("description", object.description, String.class);
        json.writeValue("libraryId", object.libraryId, String.class);
        json.writeValue("itemType", object.itemType.toString(), String.class);
        json.writeValue("thumbnailName", object.thumbnailName, String.class);
        // getPrice includes the SKINS/HIDES markup, so a stored 10 on SKINS is written as 12.
        json.writeValue("price", object.getPrice(), String.class);
        json.writeValue("noSell", object.noSell, String.class);
        json.writeValue("rarity", object.rarity, String.class);
        json.writeObjectEnd();
    }

    /**
     * "" gives 0; any other non-integer text makes Integer.valueOf throw.
     */
    public Integer getIntVal (String val) {
        if (val.equals("")) { return 0; }
        return Integer.valueOf(val);
    }

    public Float getFloatVal (String val) {
        if (val.equals("")) { return 0.0f; }
        return Float.valueOf(val);
    }

    /**
     * "" gives false and "X" gives true. Any other text goes to Boolean.valueOf, which is true
     * only for "true" in any letter case.
     */
    public Boolean getBoolVal (String val) {
        if (val.equals("")) { return false; }
        if (val.equals("X")) { return true; }
        return Boolean.valueOf(val);
    }
}
