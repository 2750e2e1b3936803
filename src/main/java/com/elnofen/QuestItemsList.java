/*
 * Holds the quest items offered to or taken by the player and filters them by result and
 * acceptance state. Items come in through addQuestAsQuestItem, which wraps a Quest, or through
 * addQuestItem, which first removes any item with the same UID. decrementDurations moves PENDING
 * items to EXPIRED once their duration runs out. clearCompletedQuestItems and
 * clearExpiredQuestItems then drop finished items and put their Quest on a random cooldown. The
 * list is saved and restored through Kryo as a count followed by each item.
 */
package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;

public class QuestItemsList implements KryoSerializable {
    private static final String TAG = "QuestsList";
    private ArrayList<QuestItem> questItems;

    public QuestItemsList() {
        questItems = new ArrayList<>();
    }

    public ArrayList<QuestItem> getQuests(){ return questItems;    }

    /**
     * Matches on the item's own UID, while isQuestAlreadyInList matches on the UID of the wrapped
     * Quest.
     */
    public Boolean isQuestItemAlreadyInList(String uid){
        for(QuestItem qi : questItems){
            if(qi.UID.equals(uid)){
                return true;
            }
        }
        return false;
    }

    public Boolean isQuestAlreadyInList(String questUID){
        for(QuestItem qi : questItems){
            if(qi.getQuest().UID.equals(questUID)){
                return true;
            }
        }
        return false;
    }

    /**
     * Although the parameter is called questID, it is compared against the item UID. Returns null
     * when nothing matches.
     */
    public QuestItem getQuestItem(String questID){
        for(QuestItem qi : questItems){
            if(qi.UID.equals(questID)){
                return qi;
            }
        }
        return null;
    }

    public ArrayList<QuestItem>  getQuestItems(){
        return questItems;
    }

    /**
     * An item counts as active when it is accepted and either PENDING or EXPIRED. An accepted item
     * therefore stays listed after decrementDurations expires it, until clearExpiredQuestItems
     * removes it.
     */
    public ArrayList<QuestItem>  getActiveQuests(){
        ArrayList<QuestItem> returnQuestItems = new ArrayList<>();
        for(QuestItem qi : questItems){
            if ( (qi.result == QuestItem.questResults.PENDING || qi.result == QuestItem.questResults.EXPIRED) && qi.accepted) {
                returnQuestItems.add(qi);
            }
        }
        return returnQuestItems;
    }

    //returns any quests that have been dropped, but not completed
    public ArrayList<QuestItem>  getPendingQuests(){
        ArrayList<QuestItem> returnQuestItems = new ArrayList<>();
        for(QuestItem qi : questItems){
            if (qi.result == QuestItem.questResults.PENDING) {
                returnQuestItems.add(qi);
            }
        }
        return returnQuestItems;
    }

    //returns pending quests that have not been accepted yet
    public ArrayList<QuestItem>  getAvailableQuests(){
        ArrayList<QuestItem> returnQuestItems = new ArrayList<>();
        for(QuestItem qi : questItems){
            if (qi.result == QuestItem.questResults.PENDING && !qi.accepted) {
                returnQuestItems.add(qi);
            }
        }
        return returnQuestItems;
    }

    /**
     * Any result other than PENDING counts here, so accepted EXPIRED items appear both here and in
     * getActiveQuests.
     */
    public ArrayList<QuestItem>  getCompletedQuests(){
        ArrayList<QuestItem> returnQuestItems = new ArrayList<>();
        for(QuestItem qi : questItems){
            if ( qi.result != QuestItem.questResults.PENDING && qi.accepted) {
                returnQuestItems.add(qi);
            }
        }
        return returnQuestItems;
    }

    public void setScale(float scale){
        for(QuestItem qi : getQuestItems()){
            qi.setScale(scale);
        }
    }


    public void addQuestAsQuestItem(Quest iQuest, Boolean accepted, int duration, float uiScale){
        //This receives a quest, and converts it into a questItem
        QuestItem iQuestItem = new QuestItem(iQuest, accepted, duration,  uiScale);
        questItems.add(iQuestItem);

    }

    public void clear(){
        questItems.clear();
    }


    public void addQuestItem(QuestItem questItem){
        // The lookup and the removal below both use questItem.UID.
        if(isQuestItemAlreadyInList(questItem.UID)){
            clearQuestItem(questItem.UID);
        }
        questItems.add(questItem);
    }

    public void clearQuestItem(String UID){
        for(int i = 0; i < questItems.size(); i++){
            if(questItems.get(i).UID.equals(UID)){
                questItems.remove(i);
            }
        }
    }


    public void clearCompletedQuestItems(){
        //Completed quests are removed.
        for(int i = 0; i < questItems.size(); i++){
            QuestItem qi = questItems.get(i);
            if( qi.result == QuestItem.questResults.SUCCESS || qi.result == QuestItem.questResults.FAIL) {
                // MathUtils.random(8) returns 0 to 8 inclusive, so the cooldown lands between 8
                // and 16.
                qi.getQuest().counterToNextUse = MathUtils.random(8)+8;
                questItems.remove(i);
                i--;
            }
        }
    }

    /**
     * Only PENDING items count down. Once the duration reaches 0 or below (for example 1 becomes 0
     * on this call), the item becomes EXPIRED and is no longer decremented.
     */
    public void decrementDurations(){
        Log.i(TAG, "QuestItemsList: decrementDurations()");
        for(QuestItem qi : questItems){
            if( qi.result == QuestItem.questResults.PENDING) {
                qi.duration--;
                Log.i(TAG, qi.getQuest().name + " duration:" + qi.duration);
                if( qi.duration <= 0){
                    qi.result = QuestItem.questResults.EXPIRED;
                }

            }
        }
    }

    public void clearExpiredQuestItems(){
        //Expired quests are removed.
        for(int i = 0; i < questItems.size(); i++){
            QuestItem qi = questItems.get(i);
            if( qi.result == QuestItem.questResults.EXPIRED) {
                qi.getQuest().counterToNextUse = MathUtils.random(8)+8;
                questItems.remove(i);
                i--;
            }
        }
    }


    public int size(){ return questItems.size(); }

    /**
     * Counts PENDING items whether or not they have been accepted.
     */
    public int numPendingQuests(){
        int result = 0;
        for( QuestItem qi : questItems){
            if ( qi.result == QuestItem.questResults.PENDING) result++;
        }
        return result;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        GameLoader gl = ScreenManager.getInstance().getGameLoader();
        try {
            gl.kWriteInt(output,questItems.size());
            for(QuestItem qi : questItems){
                kryo.writeObjectOrNull(output,qi,QuestItem.class);
            }
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }

    @Override
    public void read(Kryo kryo, Input input) {

        GameLoader gl = ScreenManager.getInstance().getGameLoader();
        try {
            int numQuests = gl.kReadInt(input);
            Log.i(TAG, "numQuests="+numQuests);
            for(int i = 0; i < numQuests; i++){
                QuestItem qi = kryo.readObjectOrNull(input, QuestItem.class);
                questItems.add(qi);
            }

        } catch (Exception e) {
            Log.i(TAG, "Error: " + e);
            Log.i(TAG, e.getStackTrace().toString());
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }


}
