/*
 * Keeps the list of saved games and remembers the folder and world designator of the last loaded
 * game. Entries are matched by folder string. addSavedGame merges a game whose folder is already
 * known instead of appending a second entry. An empty folder string stands for no loaded game, and
 * the build and version getters check for that first. The state is persisted with Kryo, and read
 * must consume values in exactly the order write emits them.
 */
package com.elnofen;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;

// class that keeps track of games saved
public class SavedGameList implements KryoSerializable {
	private static final String TAG = "SavedGameList";
	// member variables
	private ArrayList<SavedGame> savedGames;
	private String lastLoadedGameFolder;	// string identifying folder last loaded
	/**
	 * Kept alongside the folder; setLastLoadedExpansionDesignator also copies it onto the matching
	 * list entry.
	 */
	private String lastLoadedExpansionDesignator;

	public ArrayList<SavedGame> getSavedGames() {
		return savedGames;
	}

	public SavedGame getLastLoadedGame() {
		if (lastLoadedGameFolder.equals("")) {
			return null;
		}
		return getSavedGame(lastLoadedGameFolder);
	}

	/**
	 * With the folder empty, getLastLoadedGame returns null, so the result is empty; otherwise the
	 * stored folder is returned as is.
	 */
	public String getLastLoadedGameFolder() {
		if (lastLoadedGameFolder.equals("")) {
			if (getLastLoadedGame() != null)
				return getLastLoadedGame().folder;
			else
				return "";
		}
		else
			return lastLoadedGameFolder;
	}

	public String getLastLoadedExpansionDesignator() {
		return lastLoadedExpansionDesignator;
	}

	public SavedGameList() {
		savedGames = new ArrayList<SavedGame>();
		lastLoadedGameFolder = "";
		lastLoadedExpansionDesignator = "";
	}

	public SavedGame getSavedGame(String folder) {
		for  (SavedGame sg : savedGames) {
			if (sg.folder.equals(folder)) {
				return sg;
			}
		}
		return null;
	}

	/**
	 * Accepts only a folder already in the list; an unknown one is logged and the old value kept.
	 * Unlike the SavedGame overload, it leaves the expansion designator alone.
	 */
	public void setLastLoadedGame(String folder) {
		if (folder.equals("")) {
			Log.i(TAG, "clearing lastLoadedGame");
			lastLoadedGameFolder = "";
		} else {
			if (getSavedGame(folder) != null) {
				lastLoadedGameFolder = folder;
				Log.i(TAG, "set lastLoadedGame to " + folder);
			} else {
				Log.i(TAG, "cannot set lastLoadedGame to " + folder + " --- doesn't exist");
			}
		}
	}

	/**
	 * The game is merged into the list before its folder and worldDesignator are recorded, so the
	 * recorded folder names a listed entry; null clears both.
	 */
	public void setLastLoadedGame(SavedGame sg) {
		if (sg != null) {
			addSavedGame(sg);
			lastLoadedGameFolder = sg.folder;
			lastLoadedExpansionDesignator = sg.worldDesignator;
		} else {
			lastLoadedGameFolder = "";
			lastLoadedExpansionDesignator = "";
		}
		Log.i(TAG, "set lastLoadedGame to " + lastLoadedGameFolder);
	}

	public int getCurrentGameBuild() {
		if (!lastLoadedGameFolder.equals("")) {
			return getLastLoadedGame().gameBuild;
		} else {
			return 0;
		}
	}

	public float getCurrentGameVersion() {
		if (!lastLoadedGameFolder.equals("")) {
			return getLastLoadedGame().gameVersion;
		} else {
			return 0.0f;
		}
	}

	/**
	 * A known folder is copied onto the existing entry, which keeps its list position, instead of
	 * being appended; either way the save date is refreshed.
	 */
	public void addSavedGame(SavedGame sg) {
		SavedGame savedGame = getSavedGame(sg.folder);
		if (savedGame != null) {
    		savedGame.copyGame(sg);
    		savedGame.updateSaveDate();
		} else {
			sg.updateSaveDate();
    	    savedGames.add(sg);
		}
	}

	public void setLastLoadedExpansionDesignator(String designator) {
		this.lastLoadedExpansionDesignator = designator;
		if (!lastLoadedGameFolder.equals("")) {
			SavedGame sg = getSavedGame(lastLoadedGameFolder);
			if (sg != null)
				sg.worldDesignator = designator;
		}
	}

	/**
	 * When loadedGame is true, the listed entry also becomes the last loaded game, which sets its
	 * designator too.
	 */
	public void addSavedGame(SavedGame sg, Boolean loadedGame) {
		SavedGame savedGame = getSavedGame(sg.folder);
		if (savedGame != null) {
			savedGame.copyGame(sg);
			savedGame.updateSaveDate();
			if (loadedGame) {
				setLastLoadedGame(savedGame);
			}
		} else {
			sg.updateSaveDate();
			savedGames.add(sg);
			if (loadedGame) {
				setLastLoadedGame(sg);
			}
		}
	}

    public void clearSavedGames() {
		savedGames.clear();
		lastLoadedGameFolder = "";
    }

    /**
     * The full scan leaves index at the last match, so only that entry is removed. Clearing the
     * loaded folder leaves the designator unchanged.
     */
    public void removeSavedGame(String folder) {
		int index = -1;
    	for (int i=0;i<savedGames.size();i++) {
    		if (savedGames.get(i).folder.equals(folder)) {
    			index = i;
    		}
    	}
    	if (index != -1)
    		savedGames.remove(index);
		if (!lastLoadedGameFolder.equals("") && lastLoadedGameFolder.equals(folder)) {
			lastLoadedGameFolder = "";
		}
    }

	/**
	 * Writes the folder, the entry count, and each entry as a nullable SavedGame. It then writes
	 * the designator of the world the library has loaded now, or empty, rather than the stored
	 * field. Exceptions are logged and exported, not thrown.
	 */
	@Override
	public void write(Kryo kryo, Output output) {
		GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
		try {
			// folder name of last game loaded
			gameLoader.kWriteString(output, lastLoadedGameFolder);
			// saved games
			int len = savedGames.size();
			gameLoader.kWriteInt(output, len);
			for (int i = 0; i < len; i++) {
				kryo.writeObjectOrNull(output, savedGames.get(i), SavedGame.class);
			}
			World world = ScreenManager.getInstance().getLibrary().getLoadedWorld();
			if (world != null)
				gameLoader.kWriteString(output, world.designator);
			else
				gameLoader.kWriteString(output, "");
		} catch (Exception e) {
			Log.i(TAG,"Error: " + e);
			ScreenManager.getInstance().getLibrary().exportErrorLog(e);
		}

	}

	/**
	 * Replaces the list rather than merging, and entries written as null come back as null items.
	 */
	@Override
	public void read(Kryo kryo, Input input) {
		GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
		savedGames.clear();
		lastLoadedGameFolder = gameLoader.kReadString(input);
	    // saved games
	    int len = gameLoader.kReadInt(input);
    	for (int i = 0; i < len; i++) {
    		SavedGame sg = kryo.readObjectOrNull(input, SavedGame.class);
    		savedGames.add(sg);
        }
		// the expansion designator is only read for saves from build 19 on
		if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 19) {
			// Any failure reading the designator leaves it empty instead of aborting the load;
			// saves older than build 19 keep the previous value.
			try {
				lastLoadedExpansionDesignator = gameLoader.kReadString(input);
			} catch (Exception e) {
				lastLoadedExpansionDesignator = "";
			}
		}
    }

}
