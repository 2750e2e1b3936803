/*
 * Saves and loads game state as files under data\saved_games using the Kryo serializer, and keeps
 * an in-memory saved game list that is written to savedgamelist.bin after each change. Each save
 * file starts with a header of five strings: a file-type label, the game version, the build, the
 * save date and a dashed separator. The object follows the header. Each loader reads the five
 * strings in that order, rejects the file if the label does not match, parses version and build
 * with parseFloat/parseInt, and then reads the object. Most failures are logged and raised through
 * ScreenManager.setProblemState rather than thrown. The folder helpers handle thumbnails and keep
 * a "<folder>_backup" copy of each save folder.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class GameLoader {
	
	/**
	 * Log tag passed to every Log.i call in this class.
	 */
	private static final String TAG = "GameLoader";

	public Boolean debug = false;

    /**
     * Set by most loaders, on the loader that ScreenManager returns, to the build parsed from the
     * header of the file just read. It is 0 until a header is read, or if the build text did not
     * parse, because parseInt returns 0 on failure.
     */
    public int gameBeingLoadedBuild = 0;
    public float gameBeingLoadedVersion = 0;

    public Boolean classesRegistered = false;

	/**
	 * The saved game list in memory. addSavedGame and removeSavedGame change it and then rewrite
	 * savedgamelist.bin, and loadSavedGameList() replaces it with what the file holds.
	 */
	private SavedGameList sgl = new SavedGameList();
	
	/**
	 * Used for every object read and write in this class. The header strings go through
	 * Output.writeString and Input.readString directly.
	 */
	Kryo kryo = new KryoWrapper();


    public SavedGameList getSavedGameList() {
        return sgl;
    }

    public SavedGame getLastLoadedGame() {
        // sgl can become null after loadSavedGameList() reads a file whose object was written as
        // null, since readObjectOrNull passes that null through.
        if (sgl == null) return null;
        return sgl.getLastLoadedGame();
    }

    public String getLastLoadedGameFolder() {
        // Returns "" rather than null when there is no list or no last-loaded game, so callers can
        // test with equals(""). backupSavedGame, deleteSavedImagesForCharacter and
        // getSavedGameMode() rely on this.
        if (sgl == null) return "";
        if (sgl.getLastLoadedGame() != null) {
            return sgl.getLastLoadedGame().folder;
        }
        else {
            return "";
        }
    }

    public void setLastLoadedGame(SavedGame game) {
        // Changes only the list in memory. updateSavedGameList() must be called to write the
        // change to disk.
        sgl.setLastLoadedGame(game);
    }

    public void setLastLoadedGame(String folder) {
        // Selects the last-loaded entry by folder name, in memory only, like the overload above.
        sgl.setLastLoadedGame(folder);
    }

    public void updateSavedGameList() {
        // Writes the current in-memory list to savedgamelist.bin, for example after
        // setLastLoadedGame.
        saveSavedGameList(sgl);
    }

    public GameControl.gameModes getSavedGameMode() {
        // With no last-loaded folder this returns MAIN_MENU. Otherwise it reads that folder's
        // gamecontrol.bin (empty suffix), so a null (file missing or unreadable) or ERROR (wrong
        // header) from the two-argument overload is passed on to the caller.
        if (!getLastLoadedGameFolder().equals("")) {
            GameControl.gameModes mode = getSavedGameMode(getLastLoadedGameFolder(), "");
            return mode;
        }
        return GameControl.gameModes.MAIN_MENU;
    }

    public void removeSavedGame(String folder) {
        // Deletes both the save folder and its "_backup" twin. The entry is still dropped and the
        // list rewritten if the deletion fails, because deleteGame catches and reports its own
        // errors.
        deleteGame(folder, "");
        deleteGame(folder+"_backup", "");
        sgl.removeSavedGame(folder);
        saveSavedGameList(sgl);
    }

    public void addSavedGame(SavedGame sg) {
        // Adds the entry without making it the last-played game, then writes the list to disk at
        // once.
        sgl.addSavedGame(sg, false);
        saveSavedGameList(sgl);
    }

    public void addSavedGame(SavedGame sg, Boolean makeLastPlayed) {
        sgl.addSavedGame(sg, makeLastPlayed);
        saveSavedGameList(sgl);
    }

    /**
     * The parameter shadows the field, so whichever list is passed in is written;
     * importNewFoldersAsSavedGames passes ScreenManager's list here.
     */
    private void saveSavedGameList(SavedGameList sgl) {
        Log.i(TAG,"-------------------------------------------------------");
        String filepath = "";
        try {
            filepath = "data\\saved_games\\savedgamelist.bin";
            Log.i(TAG,"Saving "+"Saved Game List"+" to "+filepath);

            // Gdx.files.local resolves the relative path against the application's local storage
            // folder.
            FileHandle file = Gdx.files.local(filepath);
            // write(false) truncates any existing file, so each save replaces the previous list
            // completely.
            Output output = new Output(file.write(false));
            output.writeString("IDC Saved Game List Save File");
            // The version and build come from ScreenManager's current GameControl, so the header
            // records the running game and not the build the list was originally loaded from.
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameVersion);
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameBuild);
            kWriteString(output,""+new Date());
            kWriteString(output,"----------");
            // writeObjectOrNull accepts a null list. The reader gets that null back through
            // readObjectOrNull.
            kryo.writeObjectOrNull(output, sgl, SavedGameList.class);
            output.close();
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            // The exception is caught here and raised as SAVE_GAME_ERROR with the target path, so
            // callers such as addSavedGame keep running after a failed write.
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.SAVE_GAME_ERROR,"Did not save Saved Games List to "+filepath+" ... "+e, e.getStackTrace());
        }
    }

    public void copyCharacterFiles(String fromFolder, CharacterRenderer cr, String toFolder) {
        // The null check has to come before the log line below, which dereferences cr.stats. The
        // empty-folder and same-folder checks only run after that logging.
        if (cr == null) return;
        Log.i(TAG,"-------------------------------------------------------");
        Log.i(TAG,"  copying character "+cr.stats.getCharacterName()+" from "+fromFolder+" to "+toFolder);
        Log.i(TAG,"-------------------------------------------------------");
        if (fromFolder.equals("")) return;
        if (toFolder.equals("")) return;
        if (fromFolder.equals(toFolder)) return; // just in case
        // The inventory images are looked up in the same thumbnails subfolder as the character
        // images, and they are copied into the destination's thumbnails subfolder.
        String sfPath = "data\\saved_games\\"+fromFolder+"\\thumbnails\\";
        // The trailing "_" limits the prefix match to this exact id. For id "abc",
        // "abc_portrait.png" matches but "abcd_portrait.png" does not.
        String id = cr.getId().toString()+"_";
        try {
            String dfPath = "data\\saved_games\\"+toFolder+"\\thumbnails\\";
            FileHandle folder = Gdx.files.local(sfPath);
            FileHandle[] files = folder.list();
            for (FileHandle file : files) {
                // Directories are skipped, so only flat image files that belong to this character
                // are copied.
                if (file.name().startsWith(id) && !file.isDirectory()) {
                    Log.i(TAG,"   copying "+dfPath+file.name()+" ...");
                    file.copyTo(Gdx.files.local(dfPath+file.name()));
                }
            }

            // copy inventory images
            ArrayList<InventoryItem> inv = cr.getInventoryComplete();
            // Each inventory image is named "<item id>.png". An image that is missing is logged
            // and skipped, and does not stop the other copies.
            for (int i = 0; i < inv.size(); i++) {
                InventoryItem ii = inv.get(i);
                FileHandle ff = Gdx.files.local(sfPath+ii.getId().toString()+".png");
                if (ff.exists()) {
                    Log.i(TAG,"copying inventory ("+ii.getName()+") "+ff.name()+" ...");
                    ff.copyTo(Gdx.files.local(dfPath+ff.name()));
                }
                else {
                    Log.i(TAG,"can't find inventory ("+ii.getName()+") "+ff.name()+" ...");
                }
            }
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.SAVE_GAME_ERROR,"Did not copy character files ... "+e, e.getStackTrace());
        }
    }

    /**
     * destPath is used as a folder prefix, and the source file's own name is appended to it. For
     * example, copyFile("data\\a\\x.png", "data\\b\\") writes data\b\x.png. Empty paths return at
     * once, and errors are only logged, with no problem state raised.
     */
    public void copyFile(String sourcePath, String destPath) {
        if (sourcePath.equals("")) return;
        if (destPath.equals("")) return;
        try {
            FileHandle sourceFile = Gdx.files.local(sourcePath);
            if (sourceFile.exists()) {
                Log.i(TAG,"copying file "+sourcePath+" to "+destPath+" ...");
                sourceFile.copyTo(Gdx.files.local(destPath+sourceFile.name()));
            }
            else {
                Log.i(TAG,"can't find file "+sourcePath);
            }
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
        }
    }

    public void deleteSavedImagesForCharacter(String savedGameFolder, CharacterRenderer cr) {
        Log.i(TAG,"-------------------------------------------------------");
        Log.i(TAG,"    Delete saved images for "+cr.stats.getCharacterName());
        Log.i(TAG,"-------------------------------------------------------");
        // An empty folder name falls back to the last-loaded game's folder. If that is also "",
        // the path becomes data\saved_games\\thumbnails.
        if (savedGameFolder.equals("")) savedGameFolder = getLastLoadedGameFolder();
        String path = "data\\saved_games\\"+savedGameFolder+"\\thumbnails";
        // The id plus "_" prefix uses the same match rule as copyCharacterFiles.
        String id = cr.getId()+"_";
        try {
            FileHandle folder = Gdx.files.local(path);
            FileHandle[] files = folder.list();
            // FileHandle.list() returns an empty array for a path that is not a directory, so a
            // missing thumbnails folder deletes nothing and reports 0 files.
            Log.i(TAG,""+(files.length)+" files found in "+path);
            for (FileHandle file : files) {
                if (!file.isDirectory() && file.name().startsWith(id)) {
                    Log.i(TAG,"   deleting "+file.name()+" ...");
                    file.delete();
                }
            }
            // The scale is reset to -1 only when every deletion succeeds. If an exception is
            // thrown, the old value stays on the character.
            cr.savedImageReductionScale = -1;
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.GENERAL_ERROR,"could not delete file in "+path+" ... "+e, e.getStackTrace());
        }
    }

    public void deleteFolder(String folder) {
        Log.i(TAG,"-------------------------------------------------------");
        Log.i(TAG,"      Delete folder "+folder);
        Log.i(TAG,"-------------------------------------------------------");
        // The empty-name guard stops the path from collapsing to data\saved_games\ itself, which
        // holds every save folder as well as the settings and list files.
        if (folder.equals("")) return;
        String path = "data\\saved_games\\"+folder+"\\";
        try {
            Log.i(TAG,"Deleting "+path);
            FileHandle fullFolder = Gdx.files.local(path);
            FileHandle[] files = fullFolder.list();
            // Only subdirectories are removed in this loop. Loose files are left for
            // deleteDirectory on the folder itself, below.
            for(FileHandle file: files) {
                if (file.isDirectory()) file.deleteDirectory();
            }
            // The path is rebuilt without its trailing separator before the folder itself is
            // deleted. The error message reports whichever path was current when the exception was
            // thrown.
            path = "data\\saved_games\\"+folder;
            FileHandle fullFolder2 = Gdx.files.local(path);
            fullFolder2.deleteDirectory();
            Log.i(TAG,"-------------------------------------------------------");
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.SAVE_GAME_ERROR,"Could not delete folder "+path+" ... "+e, e.getStackTrace());
        }
    }

    /**
     * Deletes the settings file at the root of saved_games, which all save folders share, and then
     * blanks the install id in the settings that are live in memory.
     */
    public void deleteSettingsFile() {
        Log.i(TAG,"-------------------------------------------------------");
        Log.i(TAG,"      Delete Settings file");
        Log.i(TAG,"-------------------------------------------------------");
        String path = "";
        try {
            path = "data\\saved_games\\gamesettings.bin";
            Log.i(TAG,"Deleting "+path);
            FileHandle file = Gdx.files.local(path);
            file.delete();
            Log.i(TAG,"-------------------------------------------------------");
            // This runs only if the delete did not throw. It clears UNIQUE_GAME_INSTALL_ID through
            // ScreenManager, which is the id that loadSettings compares with the game's unique id.
            ScreenManager.getInstance().setSetting(GameSettings.settingNames.UNIQUE_GAME_INSTALL_ID,"");
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.SET_SETTING,"Could not delete file "+path+" ... "+e, e.getStackTrace());
        }

    }

    public void copyFolder(String sourceFolder, String destFolder) {
        Log.i(TAG,"-------------------------------------------------------");
        Log.i(TAG,"      Copy folder "+sourceFolder+" to "+destFolder);
        Log.i(TAG,"-------------------------------------------------------");
        // An empty source, or a source equal to the destination, returns before anything is
        // copied. An empty destination is not checked.
        if (sourceFolder.equals("")) return;
        if (sourceFolder.equals(destFolder)) return;
        String path = "data\\saved_games\\"+destFolder+"\\";
        try {
            String sf = "data\\saved_games\\"+sourceFolder+"\\";
            Log.i(TAG,"Copying "+sf+" to "+path);
            FileHandle sfa = Gdx.files.local(sf);
            FileHandle[] files = sfa.list();
            for(FileHandle file: files) {
                if (file.isDirectory()) {
                    Log.i(TAG,"copying folder "+file.name()+" ...");
                    // With libGDX copyTo, a directory copied onto an existing directory is placed
                    // inside it under its own name, so subfolders keep their names in the
                    // destination.
                    file.copyTo(Gdx.files.local(path));
                }
                else {
                    Log.i(TAG,"copying "+file.name()+" ...");
                    // Files are copied to the destination prefix plus their name, and an existing
                    // file of that name is overwritten.
                    file.copyTo(Gdx.files.local(path+file.name()));
                }
            }
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.SAVE_GAME_ERROR,"Did not back up saved game to "+path+" ... "+e, e.getStackTrace());
        }
    }

    public void backupSavedGame(String savedGameFolder) {
        Log.i(TAG,"-------------------------------------------------------");
        Log.i(TAG,"                    Backup Saved Game");
        Log.i(TAG,"-------------------------------------------------------");
        // An empty name falls back to the last-loaded folder. If there is still no folder, it
        // returns before anything is deleted or copied.
        if (savedGameFolder.equals("")) savedGameFolder = getLastLoadedGameFolder();
        if (savedGameFolder.equals("")) return;
        String path = "data\\saved_games\\"+savedGameFolder+"_backup\\";
        try {
            Log.i(TAG,"Deleting "+path);
            FileHandle fullFolder = Gdx.files.local(path);
            FileHandle[] files = fullFolder.list();
            // The backup folder is emptied first, so no stale files from an older backup remain. A
            // missing backup folder lists as empty.
            for(FileHandle file: files) {
                if (file.isDirectory()) file.deleteDirectory();
                else file.delete();
            }
            Log.i(TAG,"-------------------------------------------------------");
            String sf = "data\\saved_games\\"+savedGameFolder+"\\";
            Log.i(TAG,"Copying "+sf+" to "+path);
            FileHandle sfa = Gdx.files.local(sf);
            files = sfa.list();
            for(FileHandle file: files) {
                if (file.isDirectory()) {
                    Log.i(TAG,"copying folder "+file.name()+" ...");
                    // The thumbnails subfolder is not copied into the backup.
                    // restoreBackupSavedGame empties the live folder before copying the backup
                    // back, so a restore brings back no thumbnails.
                    if (!file.name().equals("thumbnails"))
                        file.copyTo(Gdx.files.local(path));
                }
                else {
                    Log.i(TAG,"copying "+file.name()+" ...");
                    // Each file lands at the backup prefix plus its name. For folder game1,
                    // library.bin is copied to data\saved_games\game1_backup\library.bin.
                    file.copyTo(Gdx.files.local(path.replace(savedGameFolder+"\\",savedGameFolder+"_backup\\")+file.name()));
                }
            }
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.SAVE_GAME_ERROR,"Did not back up saved game to "+path+" ... "+e, e.getStackTrace());
        }

    }

    /**
     * Unlike backupSavedGame, an empty name is not replaced by the last-loaded folder, so the
     * caller must pass the save folder's name.
     */
    public void restoreBackupSavedGame(String savedGameFolder) {
        Log.i(TAG,"-------------------------------------------------------");
        Log.i(TAG,"  RESTORE SAVE GAME FOR "+savedGameFolder);
        Log.i(TAG,"-------------------------------------------------------");
        String path = "data\\saved_games\\"+savedGameFolder+"\\";
        // Deletion and copying are in separate try blocks. If clearing the live folder fails, that
        // is reported, and the copy from the backup is still attempted.
        try {
            Log.i(TAG,"Deleting "+path);
            FileHandle fullFolder = Gdx.files.local(path);
            FileHandle[] files = fullFolder.list();
            for(FileHandle file: files) {
                if (file.isDirectory()) file.deleteDirectory();
                else file.delete();
            }
            Log.i(TAG,"-------------------------------------------------------");
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.RESTORE_BACKUP_ERROR,"Did not delete the save path "+path+" ... "+e, e.getStackTrace());
        }

        // Both stages report RESTORE_BACKUP_ERROR. Their messages name different paths, so the log
        // shows which stage failed.
        String sf = "data\\saved_games\\"+savedGameFolder+"_backup\\";
        try {
            Log.i(TAG,"Copying "+sf+" to "+path);
            FileHandle sfa = Gdx.files.local(sf);
            FileHandle[] files = sfa.list();
            for(FileHandle file: files) {
                if (file.isDirectory()) {
                    Log.i(TAG,"copying folder "+file.name()+" ...");
                    // Subfolders of the backup are placed inside the live folder under their own
                    // names, as in copyFolder.
                    file.copyTo(Gdx.files.local(path));
                }
                else {
                    Log.i(TAG,"copying "+file.name()+" ...");
                    file.copyTo(Gdx.files.local(path+file.name()));
                }
            }
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.RESTORE_BACKUP_ERROR,"Did not copy backup from folder "+sf+" ... "+e, e.getStackTrace());
        }

    }

    /**
     * Writes only the given GameControl. The version and build in its header come from g itself,
     * not from ScreenManager. It writes the same gamecontrol<suffix>.bin that saveGame writes
     * first and that getSavedGameMode reads.
     */
    public void saveGameControl(String folder, String suffix, GameControl g) {
        String filepath = "";
        String name = "GameControl";
        try {
            Log.i(TAG,"-------------------------------------------------------");
            filepath = "data\\saved_games\\"+folder+"\\gamecontrol"+suffix+".bin";
            Log.i(TAG,"Saving "+name+" to "+filepath);

            FileHandle file = Gdx.files.local(filepath);
            Output output = new Output(file.write(false));
            String filetype = "IDC "+name+" Save File";
            output.writeString(filetype);
            kWriteString(output,""+g.gameVersion);
            kWriteString(output,""+g.gameBuild);
            kWriteString(output,""+new Date());
            kWriteString(output,"----------");
            kryo.writeObjectOrNull(output, g, GameControl.class);
            output.close();
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.SAVE_GAME_ERROR,"Did not properly save the file "+filepath+" ... "+e, e.getStackTrace());
        }
    }

    /**
     * Writes four files in this order: gamecontrol, library, characters and npc_characters, all
     * taken from ScreenManager. They share one try block, so a failure skips the files after it,
     * and the error names the path being written at that moment.
     */
    public void saveGame(String folder, String suffix, Boolean fresh) {
        String filepath = "";
        try {
            Log.i(TAG,"-------------------------------------------------------");
            Log.i(TAG,"    FRESH = "+fresh);
            Log.i(TAG,"-------------------------------------------------------");
            // The suffix goes before the extension. For example, suffix "_auto" gives
            // gamecontrol_auto.bin, and the same suffix is used for all four files.
            filepath = "data\\saved_games\\"+folder+"\\gamecontrol"+suffix+".bin";
            Log.i(TAG,"Saving GameControl to "+filepath);

            FileHandle file = Gdx.files.local(filepath);
            Output output = new Output(file.write(false));
            output.writeString("IDC GameControl Save File");
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameVersion);
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameBuild);
            kWriteString(output,""+new Date());
            kWriteString(output,"----------");
            // This is the same GameControl whose version and build were just written into the
            // header.
            kryo.writeObjectOrNull(output, ScreenManager.getInstance().getGameControl(), GameControl.class);
            output.close();

            Log.i(TAG,"-------------------------------------------------------");
            filepath = "data\\saved_games\\"+folder+"\\library"+suffix+".bin";
            Log.i(TAG,"Saving Library to "+filepath);

            file = Gdx.files.local(filepath);
            output = new Output(file.write(false));
            output.writeString("IDC Library Save File");
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameVersion);
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameBuild);
            kWriteString(output,""+new Date());
            kWriteString(output,"----------");
            kryo.writeObjectOrNull(output, ScreenManager.getInstance().getLibrary(), Library.class);
            output.close();
            Log.i(TAG,"-------------------------------------------------------");

            // When fresh is true, the thumbnails are cleared only after gamecontrol and library
            // have been written and before the character files are saved.
            if (fresh) {
                // delete everything in the thumbnails folder
                String tFolder = "data\\saved_games\\"+folder+"\\thumbnails\\";
                Log.i(TAG,"Deleting "+tFolder);
                FileHandle fullFolder = Gdx.files.local(tFolder);
                FileHandle[] files = fullFolder.list();
                // delete() is called on every entry without a directory check. A missing
                // thumbnails folder lists as empty, so nothing is deleted.
                for(FileHandle file_: files) file_.delete();
                Log.i(TAG,"-------------------------------------------------------");
            }

            filepath = "data\\saved_games\\"+folder+"\\characters"+suffix+".bin";
            Log.i(TAG,"Saving characters to "+filepath);
            FileHandle cFile = Gdx.files.local(filepath);
            Output cOutput = new Output(cFile.write(false));
            // Both character files use the "IDC Character Save File" label, which is the label
            // loadCharacterList accepts.
            cOutput.writeString("IDC Character Save File");
            kWriteString(cOutput,""+ScreenManager.getInstance().getGameControl().gameVersion);
            kWriteString(cOutput,""+ScreenManager.getInstance().getGameControl().gameBuild);
            kWriteString(cOutput,""+new Date());
            kWriteString(cOutput,"----------");
            kryo.writeObjectOrNull(cOutput, ScreenManager.getInstance().getCharacterList(), CharacterList.class);
            cOutput.close();
            Log.i(TAG,"-------------------------------------------------------");

            filepath = "data\\saved_games\\"+folder+"\\npc_characters"+suffix+".bin";
            Log.i(TAG,"Saving npc characters to "+filepath);
            FileHandle cFile2 = Gdx.files.local(filepath);
            Output cOutput2 = new Output(cFile2.write(false));
            // The NPC file uses the same label as the player file. Only the "npc_" name prefix
            // tells the two apart, which loadCharacterList rebuilds from its name argument.
            cOutput2.writeString("IDC Character Save File");
            kWriteString(cOutput2,""+ScreenManager.getInstance().getGameControl().gameVersion);
            kWriteString(cOutput2,""+ScreenManager.getInstance().getGameControl().gameBuild);
            kWriteString(cOutput2,""+new Date());
            kWriteString(cOutput2,"----------");
            // The NPC list is taken from the library and written as a CharacterList, so it loads
            // back with the same type as the player characters.
            kryo.writeObjectOrNull(cOutput2, ScreenManager.getInstance().getLibrary().getNPCs(), CharacterList.class);
            cOutput2.close();
            Log.i(TAG,"-------------------------------------------------------");
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.SAVE_GAME_ERROR,"Did not properly save the file "+filepath+" ... "+e, e.getStackTrace());
        }
    }

    /**
     * Deletes in three stages: the files in thumbnails, each entry of the save folder, and then
     * the folder itself. path is reassigned before each stage, so the error message names the
     * stage that failed.
     */
    private void deleteGame(String folder, String suffix) {
        Log.i(TAG,"-------------------------------------------------------");
        Log.i(TAG,"  DELETE GAME "+folder);
        Log.i(TAG,"-------------------------------------------------------");
        String path = "data\\saved_games\\"+folder+"\\thumbnails\\";
        try {
            Log.i(TAG,"Deleting "+path);
            FileHandle fullFolder = Gdx.files.local(path);
            FileHandle[] files = fullFolder.list();
            // A missing thumbnails folder lists as empty, so deleting a save that has no
            // thumbnails moves straight on to the next stage.
            for(FileHandle file: files) {
                file.delete();
            }
            path = "data\\saved_games\\"+folder+"\\";
            Log.i(TAG,"Deleting "+path);
            FileHandle fullFolder2 = Gdx.files.local(path);
            FileHandle[] files2 = fullFolder2.list();
            for(FileHandle file2: files2) {
                // Subfolders are removed with deleteDirectory and plain files with delete().
                if (file2.isDirectory()) file2.deleteDirectory();
                else file2.delete();
            }
            path = "data\\saved_games\\"+folder;
            Log.i(TAG,"Deleting "+path);
            FileHandle fullFolder3 = Gdx.files.local(path);
            fullFolder3.deleteDirectory();
            Log.i(TAG,"-------------------------------------------------------");
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.DELETE_GAME_FOLDER,"Did not properly save the file "+path+" ... "+e, e.getStackTrace());
        }
    }

    /**
     * Writes two files in separate try blocks, so a failure on combatactivity<suffix>.bin does not
     * stop objects<suffix>.bin from being written. Both report WORLD_SAVE_ERROR.
     */
    public void saveCombatActivity(String folder, String suffix, CombatActivity ca) {
        Log.i(TAG,"-------------------------------------------------------");
        String filepath = "data\\saved_games\\"+folder+"\\combatactivity"+suffix+".bin";
        // phase records the step reached. The error message embeds it, for example "(@writing
        // header)", to show where a write failed.
        String phase = "";
        try {
            Log.i(TAG,"Saving CombatActivity to "+filepath);
            phase = "opening output file";
            FileHandle file = Gdx.files.local(filepath);
            phase = "write/append";
            Output output = new Output(file.write(false));
            phase = "writing header";
            // kWriteString calls output.writeString, so this header reads back with
            // input.readString just like the headers written directly elsewhere.
            kWriteString(output,"IDC CombatActivity Save File");
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameVersion);
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameBuild);
            kWriteString(output,""+new Date());
            kWriteString(output,"----------");
            phase = "writing object";
            kryo.writeObjectOrNull(output, ca, CombatActivity.class);
            phase = "closing file";
            output.close();
            phase = "closing file";
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.WORLD_SAVE_ERROR, "Did not properly save the file (@"+phase+") "+filepath+" ... "+e, e.getStackTrace());
        }
        Log.i(TAG,"-------------------------------------------------------");
        // objects<suffix>.bin layout after the header: the current object's id string (or "" for
        // none), an int count, and then that many ObjectItem records.
        String filepath2 = "data\\saved_games\\"+folder+"\\objects"+suffix+".bin";
        try {
            Log.i(TAG,"Saving Objects to "+filepath2);
            phase = "opening output file";
            FileHandle file = Gdx.files.local(filepath2);
            phase = "write/append";
            Output output = new Output(file.write(false));
            phase = "writing header";
            kWriteString(output,"IDC Objects Save File");
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameVersion);
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameBuild);
            kWriteString(output,""+new Date());
            kWriteString(output,"----------");
            // first write the currentObjectItem id
            phase = "writing current object";
            // "" stands for no current object, so a reader gets a string at this position whether
            // or not an object is selected.
            if (ca.currentObjectItem!=null)
                kWriteString(output,ca.currentObjectItem.id);
            else
                kWriteString(output,"");
            ObjectList ol = ca.getObjects();
            phase = "writing # object";
            // A null list writes a count of 0, so the count field is always present and a reader
            // reads no records after it.
            if (ol == null) {
                kWriteInt(output,0);
            }
            else {
                int n = ca.getObjects().size();
                // The count comes from size(). A reader uses it to know how many ObjectItem
                // records to read back.
                kWriteInt(output,n);
                phase = "writing objects";
                for (Object o : ca.getObjects().getObjects()) {
                    // Each entry is written as an ObjectItem with writeObjectOrNull, so a null
                    // entry is stored as a null record and still takes one slot of the count.
                    kryo.writeObjectOrNull(output, o, ObjectItem.class);
                }
            }
            phase = "closing file";
            output.close();
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.WORLD_SAVE_ERROR, "Did not properly save the file (@"+phase+") "+filepath2+" ... "+e, e.getStackTrace());
        }
    }

    public void saveSettings() {
        Log.i(TAG,"-------------------------------------------------------");
        String filepath = "";
        String name = "GameSettings";
        // Settings that fail settingsValid() are never written. The call only logs and returns,
        // with no problem state, so the previous gamesettings.bin stays in place.
        if (!ScreenManager.getInstance().getGameSettings().settingsValid()) {
            Log.i(TAG, "Can't save an invalid game settings file!!!");
            return;
        }
        try {
            // The settings file sits at the root of saved_games and is shared by all saves, not
            // stored in a save folder.
            filepath = "data\\saved_games\\gamesettings.bin";
            Log.i(TAG,"Saving "+name+" to "+filepath);
            FileHandle file = Gdx.files.local(filepath);
            Output output = new Output(file.write(false));
            String filetype = "IDC "+name+" Save File";
            kWriteString(output,filetype);
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameVersion);
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameBuild);
            kWriteString(output,""+new Date());
            kWriteString(output,"----------");
            kryo.writeObjectOrNull(output, ScreenManager.getInstance().getGameSettings(), GameSettings.class);
            output.close();
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.GENERAL_ERROR,"Did not properly save the file "+filepath+" ... "+e, e.getStackTrace());
        }
    }

    /**
     * The file holds only a label, an explanatory line and the separator, with no version or
     * build. Its text records that its presence means the game did not close properly.
     * deleteFlagFile removes it.
     */
    public void saveFlagFile() {
        Log.i(TAG,"-------------------------------------------------------");
        String filepath = "";
        try {
            filepath = "data\\saved_games\\flagfile.bin";
            Log.i(TAG,"Saving flagFile to "+filepath);
            FileHandle file = Gdx.files.local(filepath);
            Output output = new Output(file.write(false));
            String filetype = "IDC Flag File";
            kWriteString(output,filetype);
            kWriteString(output,"The existence of this file indicates the game did not properly close");
            kWriteString(output,"----------");
            output.close();
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.GENERAL_ERROR,"Did not properly save the file "+filepath+" ... "+e, e.getStackTrace());
        }
    }

    public void deleteFlagFile() {
        Log.i(TAG,"-------------------------------------------------------");
        Log.i(TAG,"      Delete Flag file");
        Log.i(TAG,"-------------------------------------------------------");
        String path = "";
        try {
            path = "data\\saved_games\\flagfile.bin";
            Log.i(TAG,"Deleting "+path);
            FileHandle file = Gdx.files.local(path);
            // Deleting a flag file that does not exist does not throw, so calling this without a
            // prior saveFlagFile is harmless.
            file.delete();
            Log.i(TAG,"-------------------------------------------------------");
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.SET_SETTING,"Could not delete file "+path+" ... "+e, e.getStackTrace());
        }

    }

    /**
     * Same layout as the other single-object saves: the header, then the TownActivity. Failures
     * are reported as TOWN_SAVE_ERROR.
     */
    public void saveTownActivity(String folder, String suffix, TownActivity ta) {
        Log.i(TAG,"-------------------------------------------------------");
        String filepath = "data\\saved_games\\"+folder+"\\townactivity"+suffix+".bin";
        try {
            Log.i(TAG,"Saving TownActivity to "+filepath);
            FileHandle file = Gdx.files.local(filepath);
            Output output = new Output(file.write(false));
            kWriteString(output,"IDC TownActivity Save File");
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameVersion);
            kWriteString(output,""+ScreenManager.getInstance().getGameControl().gameBuild);
            kWriteString(output,""+new Date());
            kWriteString(output,"----------");
            kryo.writeObjectOrNull(output, ta, TownActivity.class);
            output.close();
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.TOWN_SAVE_ERROR, "Did not properly save the file "+filepath+" ... "+e, e.getStackTrace());
        }
    }

    public void deleteSavedGameList() {
        String path = "";
        Log.i(TAG,"-------------------------------------------------------");
        Log.i(TAG,"      Delete Saved Games List file");
        Log.i(TAG,"-------------------------------------------------------");
        try {
            path = "data\\saved_games\\savedgamelist.bin";
            Log.i(TAG,"Deleting "+path);
            FileHandle file = Gdx.files.local(path);
            // The in-memory list is cleared only after the file delete returns. If the delete
            // throws, the list in memory is left as it was.
            file.delete();
            sgl.clearSavedGames();
            Log.i(TAG,"-------------------------------------------------------");
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.SET_SETTING,"Could not delete file "+path+" ... "+e, e.getStackTrace());
        }

    }

    /**
     * Returns one of three values. False means the file is missing or an exception was thrown; the
     * missing-file case raises no problem state. Null means the label did not match. True means
     * success, and then the field is replaced with whatever was read.
     */
    public Boolean loadSavedGameList() {
        Log.i(TAG,"-------------------------------------------------------");
        String name = "Saved Game List";
        String filepath = "";
        try {
            filepath = "data\\saved_games\\savedgamelist.bin";
            // A missing list file is the normal state before any game has been saved, so it
            // returns false quietly instead of raising SAVED_GAME_LIST.
            if (!Gdx.files.local(filepath).exists()) return false;
            Log.i(TAG,"Reading "+name+" from "+filepath);
            FileHandle file = Gdx.files.local(filepath);
            Input input = new Input(file.read());

            String filetype = input.readString();
            if (!filetype.equals("IDC Saved Game List Save File")) {
                Log.i(TAG,"Invalid file type: "+filetype);
                return null;
            }
            // The version is parsed only for the log. parseFloat returns 0 for bad text, so a
            // damaged version string does not abort the load.
            float version = parseFloat(input.readString());
            Log.i(TAG,"version: "+version);
            int gameBuild = parseInt(input.readString());
            Log.i(TAG,"build: "+gameBuild);
            // The build is stored on the loader that ScreenManager returns, so code that
            // deserializes later can look up which build wrote the file.
            ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild = gameBuild;
            String saveDate = input.readString();
            Log.i(TAG,"save date: "+saveDate);
            // The reads must follow the writer's order (label, version, build, date, separator) so
            // the stream is positioned at the Kryo object.
            input.readString(); // separator line

            SavedGameList sgl = kryo.readObjectOrNull(input, SavedGameList.class);
            // This replaces the field even when readObjectOrNull returned null, which is why the
            // getters check sgl for null.
            this.sgl = sgl;
            input.close();
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.SAVED_GAME_LIST,"Did not properly load the file "+filepath+" ... "+e, e.getStackTrace());
            return false;
        }

        return true;
    }

    /**
     * Reads a list in the same format from any local path and returns it without touching the
     * field. It returns null on a missing file, a wrong label or any exception, and errors are
     * only logged. It still sets gameBeingLoadedBuild.
     */
    public SavedGameList loadSavedGameList(String filepath) {
        Log.i(TAG,"-------------------------------------------------------");
        String name = "Saved Game List";
        SavedGameList sgl = null;
        try {
            if (!Gdx.files.local(filepath).exists()) return null;
            Log.i(TAG,"Reading "+name+" from "+filepath);
            FileHandle file = Gdx.files.local(filepath);
            Input input = new Input(file.read());

            String filetype = input.readString();
            if (!filetype.equals("IDC Saved Game List Save File")) {
                Log.i(TAG,"Invalid file type: "+filetype);
                return null;
            }
            float version = parseFloat(input.readString());
            Log.i(TAG,"version: "+version);
            int gameBuild = parseInt(input.readString());
            Log.i(TAG,"build: "+gameBuild);
            ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild = gameBuild;
            String saveDate = input.readString();
            Log.i(TAG,"save date: "+saveDate);
            input.readString(); // separator line

            sgl = kryo.readObjectOrNull(input, SavedGameList.class);
            input.close();
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            return null;
        }

        return sgl;
    }

    public Boolean importNewFoldersAsSavedGames() {
        Boolean dirty = false;
        // Works on ScreenManager's list, which is then saved through saveSavedGameList. The field
        // is not used directly here.
        SavedGameList sgl = ScreenManager.getInstance().getSavedGameList();
        Log.i(TAG,"-------------------------------------------------------");
        Log.i(TAG,"          SCANNING FOR NEW SAVED GAME FOLDERS");
        Log.i(TAG,"-------------------------------------------------------");
        try {
            FileHandle folder = Gdx.files.local("data\\saved_games\\");
            FileHandle[] files = folder.list();
            for(FileHandle file: files) {
                // Adds only directories whose name does not contain "_backup" anywhere and that
                // have no entry yet. So "run_backup" and "my_backup_2" are both skipped.
                if (file.isDirectory() && !file.name().contains("_backup") && sgl.getSavedGame(file.name()) == null) {
                    Log.i(TAG,"folder "+file.path()+" not in saved games list --- adding");
                    SavedGame sg = new SavedGame(file.name());
                    Log.i(TAG,"adding saved game to list");
                    sgl.addSavedGame(sg);
                    dirty = true;
                }
            }
            // The list file is rewritten only when at least one folder was added, so a scan that
            // finds nothing leaves the file alone.
            if (dirty) {
                saveSavedGameList(sgl);
            }
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            StackTraceElement[] stackTrace = e.getStackTrace();
            // Errors are logged frame by frame and false is returned, with no problem state
            // raised, so the caller decides what to do.
            for (StackTraceElement x:stackTrace) {
                Log.i(TAG,x.toString());
            }
            return false;
        }
        return true;
    }

    public CharacterList loadCharacterList(String folder, String name, String suffix) {
        Log.i(TAG,"-------------------------------------------------------");
        // name is a file-name prefix. "" reads characters<suffix>.bin, and "npc_" reads
        // npc_characters<suffix>.bin, the two files saveGame writes.
        String filepath = "data\\saved_games\\"+folder+"\\"+name+"characters"+suffix+".bin";
        CharacterList cl = null;
        try {
            Log.i(TAG,"Reading "+name+"characters from "+filepath);
            FileHandle file = Gdx.files.local(filepath);
            // There is no existence check here. A missing file makes file.read() throw, which the
            // catch below reports as CHARACTERLIST_LOAD_ERROR and turns into a null return.
            Input input = new Input(file.read());

            String filetype = input.readString();
            if (!filetype.equals("IDC Character Save File")) {
                Log.i(TAG,"Invalid file type: "+filetype);
                return null;
            }
            float version = parseFloat(input.readString());
            Log.i(TAG,"version: "+version);
            int gameBuild = parseInt(input.readString());
            Log.i(TAG,"build: "+gameBuild);
            ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild = gameBuild;

            String info = input.readString();
            Log.i(TAG,"save date: "+info);
            input.readString(); // separator line

            // The result can be null if the list was saved as null, so callers need to check for
            // null on both failure and success.
            cl = kryo.readObjectOrNull(input, CharacterList.class);

            input.close();
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.CHARACTERLIST_LOAD_ERROR, "Did not properly load the file "+filepath+" ... "+e, e.getStackTrace());
            return null;
        }

        return cl;
    }

    public SpriterRenderer loadSpriterRenderer(String folder, String suffix) {
        Log.i(TAG,"-------------------------------------------------------");
        String name = "SpriterRenderer";
        String filepath = "data\\saved_games\\"+folder+"\\spriterrenderer"+suffix+".bin";
        SpriterRenderer sr = null;
        try {
            Log.i(TAG,"Reading "+name+" from "+filepath);
            FileHandle file = Gdx.files.local(filepath);
            Input input = new Input(file.read());

            String filetype = input.readString();
            // The expected label is built from name, so it must be exactly "IDC SpriterRenderer
            // Save File". Unlike loadCharacterList, this path closes the input before returning
            // null.
            if (!filetype.equals("IDC "+name+" Save File")) {
                Log.i(TAG,"Invalid file type: "+filetype);
                input.close();
                return null;
            }
            float version = parseFloat(input.readString());
            Log.i(TAG,"version: "+version);
            int gameBuild = parseInt(input.readString());
            Log.i(TAG,"build: "+gameBuild);
            ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild = gameBuild;

            String info = input.readString();
            Log.i(TAG,"save date: "+info);
            input.readString(); // separator line

            sr = kryo.readObjectOrNull(input, SpriterRenderer.class);

            input.close();
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.SPRITER_RENDERER_ERROR, "Did not properly load the file "+filepath+" ... "+e, e.getStackTrace());
            return null;
        }
        return sr;
    }

    /**
     * Returns false on a wrong label, an install-id mismatch or any exception, including a missing
     * gamesettings.bin. It returns true once the loaded settings are installed.
     */
    public Boolean loadSettings() {
        GameSettings gs;
        String name = "GameSettings";
        Log.i(TAG,"-------------------------------------------------------");
        Log.i(TAG,"                 LOADING GAME SETTINGS");
        Log.i(TAG,"-------------------------------------------------------");
        String filepath = "";
        try {
            filepath = "data\\saved_games\\gamesettings.bin";
            Log.i(TAG,"Reading "+name+" from "+filepath);
            FileHandle file = Gdx.files.local(filepath);
            Input input = new Input(file.read());

            String filetype = input.readString();
            Log.i(TAG,"file type: "+filetype);
            if (!filetype.equals("IDC "+name+" Save File")) {
                Log.i(TAG,"Invalid file type: "+filetype);
                return false;
            }
            float version = parseFloat(input.readString());
            Log.i(TAG,"version: "+version);
            int gameBuild = parseInt(input.readString());
            Log.i(TAG,"build: "+gameBuild);
            // The build is recorded before the object is read, and it is reused just below for the
            // desktop scale adjustment.
            ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild = gameBuild;
            String saveDate = input.readString();
            Log.i(TAG,"save date: "+saveDate);
            input.readString(); // separator line

            gs = kryo.readObjectOrNull(input, GameSettings.class);

            input.close();

            // on desktop, scale up the universal scale of settings saved before build 75

            if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP &&
                    gameBuild < 75) {
                // Desktop settings saved before build 75 have their universal scale raised by half
                // and clamped to 0.75..2. For example, 1.0 becomes 1.5, and 1.6 gives 2.4, which
                // is clamped to 2. The cast requires the stored setting to be a Float; anything
                // else throws into the catch below.
                float uscale = (Float) gs.getSetting(GameSettings.settingNames.UNIVERSAL_SCALE);
                gs.setSetting(GameSettings.settingNames.UNIVERSAL_SCALE, MathUtils.clamp(uscale * 1.5f, 0.75f, 2));
            }

            // check the unique installation id

            Boolean dirty = false;

            // Install-id cases: if the game id is set and the settings id is empty, the settings
            // adopt the game id and are re-saved. Matching ids pass. If the game id is set and the
            // settings id differs, the file is rejected. If the game id is empty, the settings id
            // must also be empty, so game "" with settings "X" is rejected.
            String gct = ScreenManager.getInstance().getGame().getUniqueId();
            Log.i(TAG, "game's uniqueId=" + gct);

            String gst = (String)gs.getSetting(GameSettings.settingNames.UNIQUE_GAME_INSTALL_ID);
            Log.i(TAG, "uniqueId set in game settings=" + gst);

            if (!gct.equals("")) {
                // unique id is set in the game
                if (gst.equals("")) {
                    // unique id not set in game settings
                    gs.setSetting(GameSettings.settingNames.UNIQUE_GAME_INSTALL_ID, gct);
                    // dirty delays the save until the new settings are installed, because
                    // saveSettings writes ScreenManager's current settings, not the local gs.
                    dirty = true;
                }
                else if (!gst.equals(gct)) {
                    // settings file does not belong to this installation, so stop here
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.UNIQUE_GAME_INSTALL_ID, "INVALID_ID");
                    // On rejection, the live id becomes "INVALID_ID" and INVALID_SETTINGS_FILE is
                    // raised. gs is never installed, so the settings already in memory stay in
                    // use.
                    ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.INVALID_SETTINGS_FILE,
                            "Your settings file is invalid for this installation. It may have become corrupted or an inappropriate one was manually installed. " +
                                    "It is recommended that you attempt to restart the game to see if this fixes the issue. If not, it is recommended " +
                                    "you allow it to be deleted so you can start fresh. Note that this will remove your licenses for the game or any expansion packs, " +
                                    "but you can restore these afterwards by going into SETTINGS then to the PURCHASES screen and selecting RESTORE PURCHASES.", null);
                    return false;
                }
            }
            else {
                // unique id is not set in game
                if (!gst.equals(gct)) {
                    // settings file does not belong to this installation, so stop here
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.UNIQUE_GAME_INSTALL_ID, "INVALID_ID");
                    ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.INVALID_SETTINGS_FILE,
                            "Your settings file is invalid for this installation. It may have become corrupted or an inappropriate one was manually installed. " +
                                    "It is recommended that you attempt to restart the game to see if this fixes the issue. If not, it is recommended " +
                                    "you allow it to be deleted so you can start fresh. Note that this will remove your licenses for the game or any expansion packs, " +
                                    "but you can restore these afterwards by going into SETTINGS then to the PURCHASES screen and selecting RESTORE PURCHASES.", null);
                    return false;
                }
            }

            // Installing gs must come before saveSettings below, so that the adopted install id is
            // what gets written.
            ScreenManager.getInstance().setGameSettings(gs);

            if (dirty) saveSettings();

        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.GENERAL_ERROR,"Did not properly load the file "+filepath+" ... "+e, e.getStackTrace());
            return false;
        }

        return true;
    }

    public Boolean loadLibrary(String folder, Library library, String suffix) {
        Log.i(TAG,"-------------------------------------------------------");
        String name = "Library";
        Library l;
        String folderPath = "data\\saved_games\\"+folder;
        String filepath = folderPath+"\\library"+suffix+".bin";
        try {
            Log.i(TAG,"Reading library from "+filepath);
            // Checks that the folder exists before opening the file. If a backup folder exists, it
            // raises INVALID_SAVE_GAME; with neither folder present, it raises
            // NO_SAVE_GAME_FOLDER. Either way the result is null, which differs from the false
            // returned for a wrong label.
            if (!Gdx.files.local(folderPath).exists()) {
                if (Gdx.files.local(folderPath+"_backup").exists()) {
                    ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.INVALID_SAVE_GAME,"Save game folder "+folderPath+" doesn't exist.", null);
                }
                else {
                    ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.NO_SAVE_GAME_FOLDER,"Save game folder "+folderPath+" doesn't exist.", null);
                }
                return null;
            }
            FileHandle file = Gdx.files.local(filepath);
            Input input = new Input(file.read());

            String filetype = input.readString();
            if (!filetype.equals("IDC "+name+" Save File")) {
                Log.i(TAG,"Invalid file type: "+filetype);
                return false;
            }
            float version = parseFloat(input.readString());
            Log.i(TAG,"version: "+version);
            int gameBuild = parseInt(input.readString());
            Log.i(TAG,"build: "+gameBuild);
            ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild = gameBuild;
            String info = input.readString();
            Log.i(TAG,"save date: "+info);
            input.readString(); // separator line

            // The deserialized library is only temporary. The call below passes its settings into
            // the caller's library, and then it is disposed.
            l = kryo.readObjectOrNull(input, Library.class);

            // copy the loaded library's settings into the given library
            l.copySettings(library);
            // Only the library passed in by the caller stays in use after this point.
            l.dispose();

            input.close();
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.LIBRARY_LOAD_ERROR,"Did not properly load the file "+filepath+" ... "+e, e.getStackTrace());
            // Read errors return null, as a missing folder does, and success returns true, so
            // callers must tell null apart from false.
            return null;
        }

        return true;
    }

    /**
     * Reads only the header and formats it. For version 1.2 and build 80 it returns "version 1.2
     * (build 80)". It returns "" for a missing folder or a wrong label and null on an exception,
     * and it does not set gameBeingLoadedBuild.
     */
    public String getSavedLibraryVersionInfo(String folder, Library library, String suffix) {
        Log.i(TAG,"-------------------------------------------------------");
        String name = "Library";
        String folderPath = "data\\saved_games\\"+folder;
        String filepath = folderPath+"\\library"+suffix+".bin";
        try {
            Log.i(TAG,"Reading library from "+filepath);
            if (!Gdx.files.local(folderPath).exists()) {
                return "";
            }
            FileHandle file = Gdx.files.local(filepath);
            Input input = new Input(file.read());

            String filetype = input.readString();
            if (!filetype.equals("IDC "+name+" Save File")) {
                Log.i(TAG,"Invalid file type: "+filetype);
                return "";
            }
            float version = parseFloat(input.readString());
            Log.i(TAG,"version: "+version);
            int gameBuild = parseInt(input.readString());
            Log.i(TAG,"build: "+gameBuild);

            input.close();
            // Locale.US fixes "." as the decimal mark, and %.1f rounds the version to one decimal
            // place.
            return "version "+String.format(Locale.US, "%.1f", version)+" (build "+gameBuild+")";
        }
        catch (Exception e) {
            Log.i(TAG,"Error: "+e);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.LIBRARY_LOAD_ERROR,"Did not properly load the file "+filepath+" ... "+e, e.getStackTrace());
            return null;
        }
    }

    /**
     * Restores links after a load: it picks a font for the scale, reconnects jobs and character
     * targets, sets fonts and the selection stack, adds history icons, and rebuilds weapon
     * overlays for the characters on the combat screen.
     */
    public void postLoadRoutines(HistoryLogObject hlo, GridSelectionStack mySelectionStack, Library l, CharacterList allCharacters, float sc) {
        // pick the character font size based on the scale
        int f = (int)(28*sc);
        Log.i(TAG, "postLoadRoutines(): scale="+sc+" font scale="+f);
        // 28*sc (truncated) is mapped to one of the font sizes: at most 10 gives 8, 11-14 give 12,
        // 15-20 give 16, 21-28 give 24, 29-40 give 32, 41-56 give 48, and above 56 gives 64. For
        // example, sc 1.0 gives 28 and so 24, and sc 1.5 gives 42 and so 48.
        if (f<=10) f=8;
        else if (f<=14) f=12;
        else if (f<=20) f=16;
        else if (f<=28) f=24;
        else if (f<=40) f=32;
        else if (f<=56) f=48;
        else f=64;
        // The font comes from ScreenManager's library, not the l parameter, and a file with the
        // chosen size must be known to that asset manager.
        BitmapFont fontMed = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_"+f+".fnt");

        for (Job j : l.jobsList.getJobs()) {
            // Each job's assigned character is relinked against the loaded list.
            j.reLinkAssignedCharacter(allCharacters);
        }
        for (int i = 0; i < allCharacters.getCharacters().size(); i++) {
            CharacterRenderer cr = allCharacters.getCharacters().get(i);
            cr.relinkTargets(allCharacters);
            cr.setBitmapFont(fontMed);
            cr.mySelectionStack = mySelectionStack;
            // hlo is optional. When it is null, no portrait icons are added to the history log.
            if (hlo!=null) {
                Texture t = cr.getDistinctPortrait();
                hlo.addCharacterIcon(cr.getPlainId(),t,cr.isPlayerControlled());
            }
        }
        // NPCs only get the font. They are not relinked or given the selection stack.
        for (int i = 0; i < l.getNPCs().getCharacters().size(); i++) {
            ((CharacterRenderer) l.getNPCs().getCharacters().get(i)).setBitmapFont(fontMed);
        }
        for (int i = 0; i < allCharacters.getAllOnCombatScreen().size(); i++) {
            CharacterRenderer cr = (CharacterRenderer) allCharacters.getAllOnCombatScreen().get(i);
            // refresh the overlay for all the weapons associated with this character
            for (Map.Entry<String, Weapon> w : cr.getWeapons().entrySet()) {
                Weapon wpn = w.getValue();
                // For each weapon key on each combat-screen character, the overlay is added and
                // then toggled.
                cr.addWeaponOverlay(w.getKey());
                cr.toggleWeaponOverlay(w.getKey());
            }
        }
    }

    /**
     * Reads only the game mode from gamecontrol<suffix>.bin. It returns null for a missing file or
     * any exception, and it raises no problem state and does not touch gameBeingLoadedBuild. It
     * returns ERROR for a wrong label.
     */
    public GameControl.gameModes getSavedGameMode(String folder, String suffix) {
        String name = "GameControl";
        String filepath = "data\\saved_games\\"+folder+"\\gamecontrol"+suffix+".bin";
        Log.i(TAG, "Reading " + name + " from " + filepath);
        GameControl gc = null;
        try {
            FileHandle file = Gdx.files.local(filepath);
            if (!file.exists()) {
                return null;
            }
            Input input = new Input(file.read());

            String filetype = input.readString();
            if (!filetype.equals("IDC " + name + " Save File")) {
                Log.i(TAG, "Invalid file type: " + filetype);
                input.close();
                return GameControl.gameModes.ERROR;
            }
            float version = parseFloat(input.readString());
            Log.i(TAG, "version: " + version);
            int gameBuild = parseInt(input.readString());
            Log.i(TAG, "build: " + gameBuild);
            String info = input.readString();
            Log.i(TAG, "save date: " + info);
            input.readString(); // separator line

            gc = kryo.readObjectOrNull(input, GameControl.class);
            // A null GameControl throws here inside the try and so returns null. That is why the
            // return after the try is reached only with a non-null gc.
            Log.i(TAG, "game mode: " + gc.gameMode.toString());
            input.close();
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e);
            return null;
        }
        return gc.gameMode;
    }


    // append the exception's stack trace to the error log file
    public void exportErrorLog(Exception e) {
        Log.i(TAG,"-------------------------------------------------------");
        String name = "Error Log";
        // The error log sits at data\error.txt, outside saved_games.
        String filepath = "data\\error.txt";
        try {
            Log.i(TAG,"Saving "+"error log"+" to "+filepath, true);
            FileHandle file = Gdx.files.local(filepath);
            // write(true) appends, so each call adds a new entry after the earlier ones. An entry
            // is a header, the exception text and one line per stack frame.
            Output output = new Output(file.write(true));
            String filetype = "IDC "+name+" Stack Trace\n";
            kWriteString(output,filetype);
            kWriteString(output,"version: "+ScreenManager.getInstance().getGameControl().gameVersion+"\n");
            kWriteString(output,"build: "+ScreenManager.getInstance().getGameControl().gameBuild+"\n");
            kWriteString(output,""+new Date()+"\n");
            kWriteString(output,"---------------------------------------\n");
            kWriteString(output,e.toString()+"\n");
            for (StackTraceElement x:e.getStackTrace()) {
                Log.i(TAG,x.toString());
                kWriteString(output,x.toString()+"\n");
            }

            output.close();
        }
        catch (Exception e2) {
            Log.i(TAG,"Error: "+e2);
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.GENERAL_ERROR,"Did not properly save the error log to "+filepath+" ... "+e2, e2.getStackTrace());
        }

    }

    public Float parseFloat(String f) {
        Float ff;
        try {
            // Returns 0 instead of throwing on unparsable or null text. For example, "abc" gives
            // 0.0, since Float.parseFloat(null) throws and is caught as well.
            ff =  Float.parseFloat(f);
            return ff;
        }
        catch (Exception e) {
            Log.i(TAG, "error parsing '" + f + "' as a Float: " + e.toString());
            return 0f;

        }
    }

    public int parseInt(String i) {
        int ii;
        try {
            // Same contract as parseFloat. For example, "1.5" gives 0, because Integer.parseInt
            // rejects decimal text.
            ii = Integer.parseInt(i);
            return ii;
        }
        catch (Exception e) {
            Log.i(TAG, "error parsing '" + i + "' as a Int: " + e.toString());
            return 0;
        }
    }

    // write routines

    public void kWriteInt(Output output, int i) {
        // The kWrite* helpers wrap Kryo's Output and log when debug is on. Each is paired with a
        // kRead* helper below, and reads must follow the same order and types as the writes.
        if (debug) Log.i(TAG, "Int=>"+i);
        output.writeInt(i);
    }

    public void kWriteLong(Output output, long i) {
        if (debug) Log.i(TAG, "Long=>"+i);
        output.writeLong(i);
    }

    public void kWriteFloat(Output output, float f) {
        if (debug) Log.i(TAG, "Float=>"+f);
        output.writeFloat(f);
    }

    public void kWriteFloatTrunc(Output output, float f, int precision) {
        // Rounds before writing. For example, 1.23456f with precision 2 is written as 1.23. A
        // negative precision throws IllegalArgumentException, which this method does not catch.
        Float v = round(f, precision);
        if (debug) Log.i(TAG, "FloatTrunc=>"+v);
        output.writeFloat(v);
    }

    public void kWriteBoolean(Output output, boolean b) {
        if (debug) Log.i(TAG, "Boolean=>"+b);
        // Booleans are stored as a four-byte int, 1 or 0, and not with Kryo's one-byte
        // writeBoolean. kReadBoolean must therefore read them with readInt.
        if (b) output.writeInt(1);
        else output.writeInt(0);
    }

    public void kWriteString(Output output, String s) {
        if (debug) Log.i(TAG, "String=>"+s);
        output.writeString(s);
    }

    public void kWriteUUID(Output output, UUID u) {
        if (debug) Log.i(TAG, "UUID=>"+u);
        // Null is stored as "", and kReadUUID turns "" back into null.
        if (u == null) output.writeString("");
        else output.writeString(u.toString());
    }

    public void kWriteDate(Output output, Date d) {
        // Null is stored as "", and kReadDate turns "" back into null.
        if (d == null) {
            if (debug) Log.i(TAG, "Date=>null");
            output.writeString("");
            return;
        }
        String pattern = "dd-MMM-yyyy HH:mm:ss";
        // The pattern keeps whole seconds, so milliseconds are lost. The month abbreviation
        // follows the default locale, which kReadDate also uses to parse it.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String sd = sdf.format(d);
        if (debug) Log.i(TAG, "Date=>"+sd);
        output.writeString(sd);
    }


    // read routines

    public int kReadInt(Input input) {
        // Reads a four-byte int with Kryo's readInt. It is the reading half of kWriteInt, and
        // kReadBoolean reads its value the same way.
        int v = input.readInt();
        if (debug) Log.i(TAG, "Int=>"+v);
        return v;
    }

    public long kReadLong(Input input) {
        long v = input.readLong();
        if (debug) Log.i(TAG, "Long=>"+v);
        return v;
    }

    public float kReadFloat(Input input) {
        Float v = input.readFloat();
        if (debug) Log.i(TAG, "Float=>"+v);
        return v;
    }

    public boolean kReadBoolean(Input input) {
        Boolean v;
        int b = input.readInt();
        // Only 1 counts as true. Any other int, including corrupt values, reads as false.
        if (b==1) v = true;
        else v = false;
        if (debug) Log.i(TAG, "Boolean=>"+v);
        return v;
    }

    public String kReadString(Input input) {
        String s = input.readString();
        // Kryo returns null for a string written as null. That case is given back as "", so
        // callers can use equals without a null check.
        if (s == null) {
            if (debug) Log.i(TAG, "String=>null");
            return "";
        }
        if (debug) Log.i(TAG, "String=>"+s);
        return s;
    }

    public UUID kReadUUID(Input input) {
        String s = input.readString();
        // kWriteUUID never writes null, so only "" needs mapping. Malformed text makes
        // UUID.fromString throw IllegalArgumentException to the caller.
        if (s.equals("")) {
            if (debug) Log.i(TAG, "UUID=>null");
            return null;
        }
        if (debug) Log.i(TAG, "UUID=>"+s);
        return UUID.fromString(s);
    }

    public Date kReadDate(Input input) {
        Date d = null;
        String s = input.readString();
        if (s.equals("")) {
            if (debug) Log.i(TAG, "Date=>null");
            return null;
        }
        String pattern = "dd-MMM-yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        if (debug) Log.i(TAG, "Date=>"+s);
        // A string that does not match the pattern gives null rather than an exception, and the
        // error is logged only when debug is on.
        try {
            d = sdf.parse(s);
        }
        catch (Exception e) {
            if (debug) Log.i(TAG,"Error parsing date '"+s+"':"+e);
        }
        return d;
    }


    private static float round(float d, int decimalPlace) {
        if(decimalPlace < 0) {
            throw new IllegalArgumentException();
        }
        // Building the BigDecimal from the decimal string of the widened double makes HALF_UP act
        // on the printed digits, not on the exact binary value. The result is then narrowed back
        // to a float.
        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        return (float) bd.doubleValue();
    }

}
