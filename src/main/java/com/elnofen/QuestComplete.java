/*
 * Pairs a quest ID with the QuestItem result it ended with, and saves or loads that pair through
 * Kryo using GameLoader's string helpers, with the result stored as its enum constant name.
 */
package com.elnofen;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class QuestComplete implements KryoSerializable {
    private static final String TAG = "QuestComplete";

    public String questId = "";
    public QuestItem.questResults questResult;

    public QuestComplete(String questId, QuestItem.questResults questResult){
        this.questResult = questResult;
        this.questId = questId;
    }

  ///////////////////////////////////////////////////////////////////
  // Used to handle Kryo serialization
  ///////////////////////////////////////////////////////////////////

  @Override
  public void write (Kryo kryo, Output output) {

    GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();

    // Writes the ID, then the result name. A write failure is logged and exported, then rethrown,
    // so the save call sees it.
    try{
      gameLoader.kWriteString(output, questId);
      gameLoader.kWriteString(output, questResult.toString());

    } catch(Exception e){
      Log.i(TAG, "Error: "+e);
      ScreenManager.getInstance().getLibrary().exportErrorLog(e);
      throw new RuntimeException(e);
    }
  }

  @Override
  public void read (Kryo kryo, Input input) {

    GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();

    try{

      Log.i(TAG, "kryo read QuestComplete");

      questId = gameLoader.kReadString(input);

      // valueOf throws on a name that matches no constant. Errors here are logged and exported but
      // not rethrown, so fields keep their earlier values.
      questResult = QuestItem.questResults.valueOf(gameLoader.kReadString(input));

    } catch (Exception e){
      Log.i(TAG, "Error: "+e);
      ScreenManager.getInstance().getLibrary().exportErrorLog(e);
    }
  }




}
