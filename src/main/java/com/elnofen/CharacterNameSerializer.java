/*
 * Converts CharacterName to and from a libGDX JSON object with name and gender fields, reading a
 * missing field as an empty string. The helpers parse strings, mapping an empty string to 0, 0f or
 * false.
 */
package com.elnofen;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class CharacterNameSerializer implements Json.Serializer<CharacterName> {

	@Override
	public CharacterName read(Json json, JsonValue jsonValue, Class type) {
		CharacterName c = new CharacterName();

		c.name = jsonValue.getString("name","");
		c.gender = jsonValue.getString("gender","");
		
		return c;		
	}

	@Override
	public void write(Json json, CharacterName object, Class knownType) {
		json.writeObjectStart();
		// name must be non-null here, as toString is called on it.
		json.writeValue("name", object.name.toString(), String.class);
		json.writeValue("gender", object.gender, String.class);
		json.writeObjectEnd();
	}

    public Integer getIntVal(String s) {
    	if (s.equals(""))
    		return (0);
    	else
    		return (Integer.valueOf(s));
    }

    public Float getFloatVal(String s) {
    	if (s.equals(""))
    		return 0f;
    	else
    		return (Float.valueOf(s));
    }

    public Boolean getBoolVal(String s) {
    	if (s.equals(""))
    		return false;
    	else if (s.equals("X"))
    		return true;
    	else
    		return (Boolean.valueOf(s));
    }

}
