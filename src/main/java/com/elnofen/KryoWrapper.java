/*
 * Kryo instance that accepts any class but pre-registers the game's classes, so Kryo writes the
 * registered ones as numeric IDs instead of full class names. Kryo hands out those IDs in call
 * order, so reordering or inserting registrations changes the IDs that saved data depends on.
 * CharacterList, Palette.ColorSet, Vector2 and UUID get their own serializers, while Job and
 * JobsList implement KryoSerializable and go through their own write and read.
 */
package com.elnofen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.kryo.Kryo;

import java.util.Date;
import java.util.UUID;

public class KryoWrapper extends Kryo {
	public KryoWrapper() {
		// Unregistered classes are still serialised, with their class name written out in full.
		setRegistrationRequired(false);
		registerClasses();
	}

	private void registerClasses() {
		register(GameControl.class);
		register(CombatActivity.class);
		register(TownActivity.class);

		register(Date.class);
		register(CharacterList.class, new CharacterListSerializer());

		register(CharacterRenderer.class);
		register(Notification.class);
		register(Item.class);
		register(Weapon.class);
		register(Armor.class);
		register(InventoryItem.class);
		register(SavedGame.class);
		register(SavedGameList.class);
		register(AbilityPointer.class);
		register(Ability.class);
		register(CharacterStats.class);

		// fonts - part of LibGDX
		register(BitmapFont.class);
		register(BitmapFont.class);

		// enum types and related classes
		register(CharacterRenderer.aiModes.class);
		register(CharacterRenderer.tapSelectionModes.class);
		register(CharacterRenderer.attackModes.class);
		register(CharacterRenderer.characterAnimationTypes.class);
		register(Item.itemTypes.class);
		register(Item.rarityTypes.class);
		register(Item.itemQualities.class);
		register(Weapon.weaponTypes.class);
		register(Weapon.shieldTypes.class);
		register(Event.class);
		register(com.badlogic.gdx.graphics.g2d.Animation.class);
		register(CharacterAnimation.LoopTypes.class);

		register(SpriterRenderer.class);
		register(CharacterAnimation.class);
		register(CharacterStats.class);
		register(Body.class);
		register(Part.class);
		register(Face.class);
		// These custom serializers replace Kryo's default field-by-field handling for these types.
		register(Palette.ColorSet.class, new ColorSetSerializer());// special for serialising Color
		register(Vector2.class, new Vector2Serializer());// special for
														// serialising
														// vector2
		// special for
		// serialising
		// UUIDs
		register(UUID.class, new UUIDSerializer());

		// Jobs-related
		register(Task.class);
		register(Job.class);
		register(JobsList.class);
		register(QuestItem.class);
		register(QuestItemsList.class);
		register(QuestComplete.class);

		register(Library.class);
		register(Sound.class);
		register(Building.class);
		register(News.class);
		register(ObjectItem.class);
		register(Effect.class);

		register(GameSettings.class);

	}

}
