/*
 * Kryo serializer for CharacterList. write lays down a count, that many nullable characters, the
 * main player's id, the formation leader's id and the formation index; read consumes the same
 * items in the same order and rebuilds the list. The two links are stored as ids rather than
 * objects, so after reading they are resolved against the characters just read and point at the
 * very objects in the new list. The count and index and both ids go through the game loader's
 * kWrite and kRead helpers, so the byte format depends on those helpers as much as on this class.
 */
package com.elnofen;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stores a CharacterList as the number of characters, each character, then the ids of the main
 * player and the formation leader and the formation index, so that the list comes back with the
 * same main player and formation. read must consume them in the same order.
 */
public class CharacterListSerializer extends Serializer<CharacterList> {
    private static final String TAG = CharacterListSerializer.class.getSimpleName();

    @Override
    public void write(Kryo kryo, Output output, CharacterList characterList) {
        GameLoader loader = ScreenManager.getInstance().getGameLoader();
        ArrayList<CharacterRenderer> characters = characterList.getCharacters();
        Log.i(TAG, "writing " + characters.size() + " characters");
        // The count includes characters that will be written as null, so read makes exactly as
        // many object reads as were written and every later field stays aligned.
        loader.kWriteInt(output, characters.size());
        for (CharacterRenderer character : characters) {
            kryo.writeObjectOrNull(output, character, CharacterRenderer.class);
        }

        CharacterRenderer mainPlayer = characterList.getMainPlayer();
        // No main player writes a null id; read tests for null before looking it up, so an empty
        // list round-trips without a main player.
        loader.kWriteUUID(output, (mainPlayer != null) ? mainPlayer.getId() : null);
        CharacterRenderer formationLeader = characterList.getFormationLeader();
        loader.kWriteUUID(output, (formationLeader != null) ? formationLeader.getId() : null);
        loader.kWriteInt(output, characterList.getFormationIndex());
    }

    /**
     * A character read back as null is left out of the list.
     */
    @Override
    public CharacterList read(Kryo kryo, Input input, Class<? extends CharacterList> someClass) {
        GameLoader loader = ScreenManager.getInstance().getGameLoader();
        CharacterList characterList = new CharacterList();
        // Example: three characters written with one of them null give numCharacters 3, three
        // object reads, and a list of two characters.
        int numCharacters = loader.kReadInt(input);
        Log.i(TAG, "reading " + numCharacters + " characters");
        for (int i = 0; i < numCharacters; i++) {
            CharacterRenderer character = kryo.readObjectOrNull(input, CharacterRenderer.class);
            if (character != null) {
                characterList.getCharacters().add(character);
            }
        }

        UUID mainPlayerId = loader.kReadUUID(input);
        if (mainPlayerId != null) {
            // The lookup runs after the whole loop, so the main player can be any character in the
            // list, including the last one read; an id whose character came back null finds
            // nothing among those added.
            characterList.setMainPlayer(characterList.getCharacter(mainPlayerId));
        }
        UUID formationLeaderId = loader.kReadUUID(input);
        if (formationLeaderId != null) {
            characterList.setFormationLeader(characterList.getCharacter(formationLeaderId));
        }
        // Read last because write wrote it last; moving either call would shift every read after
        // it.
        characterList.setFormationIndex(loader.kReadInt(input));
        return characterList;
    }
}
