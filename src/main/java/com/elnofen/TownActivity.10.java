package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.UUID;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
	
	//if jobs, which job offset those displayed starts with
	private int firstJobToDisplay;
	int numAlis;
	
	private Boolean btnProceedEnabled;
	
	Building currentBuilding;
	
	int totalCost;
	
	private Boolean waitForConfirm;
	
	private actions pendingAction;
	
	UUID pendingCharacterId;
	
	int pendingALIIndex;
	
	Library library;
	
	ActivityListItem[] ali;
	
	CharacterListView cListView;
	
	private void handleActivityTap(int aliIndex) {
		Log.i("TownActivity","handleActivityTap: index="+aliIndex);
		// With no building selected there is no list to act on.
		if(currentBuilding == null) return;
		
		if(currentBuilding.action == Building.Actions.JOBS) 
			Log.i("TownActivity","firstJobToDisplay="+firstJobToDisplay+" job offset, ali index="+aliIndex);
		
		// Selection moves only when the tapped slot is empty, so tapping an occupied slot leaves
		// the current selection unchanged.
		if(ali[aliIndex].getCharacter() == null) {
			for(int i=0; i< numAlis; i++)
				ali[i].selected = false;
			ali[aliIndex].selected = true;
		}
		switch(currentBuilding.action) {

		case GATE:
			// The gate list has four slots. num counts the occupied ones before this removal.
			if(ali[aliIndex].getCharacter() != null) {//remove from list
				//get number of characters in active list
				int num = 0;
				for(int i =0; i<4; i++)
					if(ali[i].getCharacter() != null) 
						num++;
				
				//change character status
				ali[aliIndex].getCharacter().stats.setCurrentActivity(CharacterStats.activities.NONE);
				cListView.getCharacterListItem(ali[aliIndex].getCharacter()).updateActivity();
				
				num --;//compensate for removed character

				//adjust cost
				if(num > 0)
					totalCost -= library.getCost(Library.purchaseItems.GATE_TICKET);
				if(totalCost <= library.money && num != 0)
					btnProceedEnabled = true;
				else
					btnProceedEnabled = false;
				//adjust activity list
				ali[aliIndex].setCharacter(null);
				// Shift later slots left to close the gap. reduceActivityPosition keeps each moved
				// character's stored position in step with its new slot. For example, removing
				// slot 1 moves 2 to 1 and 3 to 2.
				for(int i=aliIndex + 1; i<4; i++) {
					if(ali[i].getCharacter() != null) {
						ali[i].getCharacter().stats.reduceActivityPosition();
						ali[i-1].setCharacter(ali[i].getCharacter());
					}
					else
						ali[i-1].setCharacter(null);
				}

				// The shift copies slot 3 down but never empties it, so it is cleared here.
				ali[3].setCharacter(null);//make sure it's empty

			}
			else {//display tooltip informing user how to add a character
				doTip(ali[aliIndex].getX(),
						ali[aliIndex].getY()+ali[aliIndex].getHeight()*.5f,
						ali[aliIndex].getDescription());
			}
		break;	
		
		case ROOMS:
			if(ali[aliIndex].getCharacter() != null) {//remove from list
				// Each room type has its own slot count (tavern 4, inn 10, house 18, house1 20).
				// The loop bound and the final cleared index must match that count.
				switch(ali[aliIndex].activity) {
				case ALLEY_ROOM:

					//change character status
					ali[aliIndex].getCharacter().stats.housedAt = CharacterStats.housing.NONE;
					//adjust activity list
					ali[aliIndex].setCharacter(null);
					for(int i=aliIndex + 1; i<1; i++) {
						if(ali[i].getCharacter() != null) 
							ali[i-1].setCharacter(ali[i].getCharacter());
						else
							ali[i-1].setCharacter(null);
					}

					ali[0].setCharacter(null);//make sure it's empty
					break;
					
				case TAVERN_ROOM:

					//change character status
					ali[aliIndex].getCharacter().stats.housedAt = CharacterStats.housing.NONE;
					//adjust activity list
					ali[aliIndex].setCharacter(null);
					for(int i=aliIndex + 1; i<4; i++) {
						if(ali[i].getCharacter() != null) 
							ali[i-1].setCharacter(ali[i].getCharacter());
						else
							ali[i-1].setCharacter(null);
					}

					ali[3].setCharacter(null);//make sure it's empty
					break;
					
				case INN_ROOM:

					//change character status
					ali[aliIndex].getCharacter().stats.housedAt = CharacterStats.housing.NONE;
					//adjust activity list
					ali[aliIndex].setCharacter(null);
					for(int i=aliIndex + 1; i<10; i++) {
						if(ali[i].getCharacter() != null) 
							ali[i-1].setCharacter(ali[i].getCharacter());
						else
							ali[i-1].setCharacter(null);
					}

					ali[9].setCharacter(null);//make sure it's empty
					break;
					
				case HOUSE_ROOM:

					//change character status
					ali[aliIndex].getCharacter().stats.housedAt = CharacterStats.housing.NONE;
					//adjust activity list
					ali[aliIndex].setCharacter(null);
					for(int i=aliIndex + 1; i<18; i++) {
						if(ali[i].getCharacter() != null)
							ali[i-1].setCharacter(ali[i].getCharacter());
						else
							ali[i-1].setCharacter(null);
					}

					ali[17].setCharacter(null);//make sure it's empty
					break;
				case HOUSE1_ROOM:

					//change character status
					ali[aliIndex].getCharacter().stats.housedAt = CharacterStats.housing.NONE;
					//adjust activity list
					ali[aliIndex].setCharacter(null);
					for(int i=aliIndex + 1; i<20; i++) {
						if(ali[i].getCharacter() != null) 
							ali[i-1].setCharacter(ali[i].getCharacter());
						else
							ali[i-1].setCharacter(null);
					}

					ali[19].setCharacter(null);//make sure it's empty
					break;
				default:
					break;
				}
			}
			else {//display tooltip informing user how to add a character
				doTip(ali[aliIndex].getX(),
						ali[aliIndex].getY()+ali[aliIndex].getHeight()*.5f,
						"Drag a party member onto a bed to house them there.");
			}
		break;
		default:
			if(ali[aliIndex].getCharacter() != null) {//show confirmation dialog
				String s = "";
				if(ali[aliIndex].activity == CharacterStats.activities.QUESTS) 
					s += "Are you sure you want to abort this job? You will not receive any reward for items you may have already collected or tasks you have performed. " +
							"You can, however, resume it again anytime before it expires. " ;
				else 					
					s += "Are you sure you want to remove "+ali[aliIndex].getCharacter().stats.getCharacterName()+ " from " + library.getActivityDescription(ali[aliIndex].activity) +"? "; 
				// The no-refund warning is added only for activities with a level-based cost above
				// zero, excluding jobs and quests.
				if(ali[aliIndex].getCost(ali[aliIndex].getCharacter().stats.level) > 0 //cost check
					&& ali[aliIndex].activity != CharacterStats.activities.JOBS
					&& ali[aliIndex].activity != CharacterStats.activities.QUESTS)
					s += "You will not be refunded the original amount.";
				// Record the action, slot and character id so the removal can be carried out once
				// the dialog is confirmed.
				pendingAction = actions.REMOVE_ACTIVITY;
				waitForConfirm = true;
				pendingALIIndex = aliIndex;
				pendingCharacterId = ali[pendingALIIndex].getCharacter().getId();
				library.playSound("open");
				showConfirmDialog(s, 
					(int)(ali[pendingALIIndex].getX()+ali[pendingALIIndex].getWidth()*.5f),
					(int)(ali[pendingALIIndex].getY()),
					ConfirmDialog.widthTypes.NORMAL,
					false
				);
			}
			else {//display tooltip informing user how to add a character
				doTip(ali[aliIndex].getX()+ali[aliIndex].getWidth()*.5f,
						ali[aliIndex].getY()+ali[aliIndex].getHeight()*.5f,
						ali[aliIndex].getDescription());
			}
		break;			
		}
		
	}
	
}
