package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class CharacterInfoDialog implements Disposable {

	public enum displayPages {
		ATTRIBUTES,
		SKILLS,
		INVENTORY,
		SPELLS,
		BEASTIARY
	}
	
	private float x, y;
	private displayPages selectedPage;
	private String selectedInventoryId; 
	private float scale;
	
	private int lastSelectionPosition = -1;

	float tooltipX, tooltipY;
	String tooltip_text;
	public Boolean showingCloseupPic, showingCharacterSelector, 
		characterSelectorSetUp, needToCloseCharacterSelector;
	public CharacterRenderer selectedCharacter; //character to give items to
	private CharacterRenderer currentCharacter;
	ArrayList<CharacterRenderer> myCharacters;
	
	private Library library;
	
	/**
	 * Null or empty input is returned unchanged. Only Unicode space separators start a new word,
	 * so "iRON sword" becomes "Iron Sword", but a tab does not start a new word.
	 */
	public static String toTitleCase(String input) {
		if (input == null || input.isEmpty()) { return input; }
	     StringBuilder titleCase = new StringBuilder();
	     boolean nextTitleCase = true;
	     for (char c : input.toCharArray()) {
	         if (Character.isSpaceChar(c)) {
	             nextTitleCase = true;
	         } else if (nextTitleCase) {
	             c = Character.toTitleCase(c);
	             nextTitleCase = false;
	         } else {
	        	 c = Character.toLowerCase(c);
	         }
	         titleCase.append(c);
	     }
	     return titleCase.toString();
	}
	
	/**
	 * Goes through the float's decimal string, so rounding applies to the digits as shown. For
	 * example, round(1.25f, 1) gives 1.3. A negative place count throws.
	 */
	private static float round(float numberToRound, int decimalPlaces) {
		if (decimalPlaces < 0) {
			throw new IllegalArgumentException();
		}
		BigDecimal bigDec = 
				new BigDecimal(Double.toString((double)numberToRound));
		bigDec = bigDec.setScale(decimalPlaces, RoundingMode.HALF_UP);
		double value = bigDec.doubleValue();
		return (float)value;
	}

	private void addTooltip(final Actor textObject, final String tooltip_text) {
		// An empty refId and position -1 mean this tooltip selects no inventory item.
		addTooltip(textObject, "", tooltip_text, -1);
	}
	
	private void addTooltip(final Actor textObject, final String refId,
			final String tooltip_text, final int selectionPosition) {
		if (textObject != null) {
			textObject.addListener(new ClickListener() {	
				@Override
				public void clicked(InputEvent event, float x, float y) {
					Vector2 v = textObject.localToStageCoordinates(new Vector2(0, 0));
					tooltipX = v.x;
					// The tooltip sits at the actor's stage origin, shifted down by 100 units
					// scaled to the dialog.
					tooltipY = v.y - (100f * scale);
					lastSelectionPosition = selectionPosition;
					Log.i("CharacterInfoDialog", "inventory clicked id:" + refId 
							+ " x:" + tooltipX + ", y:" + tooltipY 
							+ ", tapped=" + getTapCount()
							+ ", selectionPosition=" + selectionPosition);
					selectedInventoryId = refId;
					CharacterInfoDialog.this.tooltip_text = tooltip_text;
					Log.i("CharacterInfoDialog", "tooltip:" + tooltip_text);
					if (selectedPage == displayPages.INVENTORY
							|| selectedPage == displayPages.ATTRIBUTES) {
						//redraw the page so the new selection shows
						changePage(selectedPage);
					}
				}
			});
		}
	}
	
	private void addMonsterPictureToggle(final Actor pic) {
		if (pic != null) {
			pic.addListener(new ClickListener() {	
				@Override
				public void clicked(InputEvent event, float x, float y) {
					pic.localToStageCoordinates(new Vector2(0, 0));
					Log.i("CharacterInfoDialog", "toggle monster pic");
					library.playSound("click1");
					// Stored animations and swap textures are dropped before the portrait is
					// fetched again, so the toggled picture is reloaded rather than reused.
					currentCharacter.animations.clearAllStoredAnimations();
					currentCharacter.animations.setSwapTexturesLoaded(false);
					currentCharacter.retrievePortrait();
					changePage(selectedPage);	
				}
			});
		}
	}

	private void addInventoryPictureToggle(final Actor pic) {
		if (pic != null) {
			pic.addListener(new ClickListener() {	
				@Override
				public void clicked(InputEvent event, float x, float y) {
					pic.localToStageCoordinates(new Vector2(0, 0));
					Log.i("CharacterInfoDialog", "clicked inventory pic " + selectedInventoryId);
					library.playSound("click1");
					// The close-up opens only once an item has been selected.
					if (!selectedInventoryId.equals("")) {
						showingCloseupPic = true;
					}
				}
			});
		}
	}
	
	private void balanceInventory() {
		Log.i("CharacterInfoDialog", "balanceInventory()");
		ArrayList<InventoryItem> itemsToBalance = new ArrayList<InventoryItem>();
		ArrayList<CharacterRenderer> usefulInRedistribution 
			= new ArrayList<CharacterRenderer>();
		ArrayList<CharacterRenderer> usefulItemHolders 
			= new ArrayList<CharacterRenderer>();
		
		// Handing over needs adjacency in combat and up to six grid squares otherwise.
		int playerRange = currentCharacter.inCombat ? 1 : 6;
		int playerTotalers = 0;
		for (int i = 0; i < myCharacters.size(); i ++) {
			CharacterRenderer otherCharacter = myCharacters.get(i);
			if (otherCharacter.isPlayerControlled() 
					 && !otherCharacter.stats.isSummons()) {
				if (library.getDistance(otherCharacter.getGridX(), 
						otherCharacter.getGridY(), 
						currentCharacter.getGridX(), 
						currentCharacter.getGridY()) <= playerRange) {
					usefulInRedistribution.add(otherCharacter);
					playerTotalers ++;
					if (otherCharacter.stats.canPickLocks()) {
						usefulItemHolders.add(otherCharacter);
					}
					Log.i("CharacterInfoDialog",
							otherCharacter.stats.getCharacterName() 
							+ " added to redistribution list");
				}
			}
		}
		// Counts every non-summoned, player-controlled character in range, so fewer than two means
		// there is nobody to hand items to.
		if (playerTotalers < 2) {
			String tooltip = "";
			if (!currentCharacter.inCombat) {
				tooltip = "Must be within six grid squares of someone to hand them stuff.";
			} else {
				tooltip = "Must be next to someone to hand them stuff.";
			}
			Log.i("CharacterInfoDialog", tooltip);
			setTooltip(tooltip);
			refreshPage();
			library.playSound("buzzer");
			return;
		}
		
		// Once lockpicks are shared out among characters who can pick locks, the general pass
		// below skips them so they stay there.
		Boolean locksHandled = false;
		if (usefulItemHolders.size() > 0) {
			//gather up all lockpicks first
			for (int i = 0; i < usefulInRedistribution.size(); i ++) {
				CharacterRenderer player = usefulInRedistribution.get(i);
				for (InventoryItem item : player.getInventory()) {
					if (item.getItemType() == Item.itemTypes.LOCKPICK) {
						if (item.getLoot()) {
							itemsToBalance.add(item);
							player.removeFromInventory(item, true);	
						}
					}
				}
			}
			//distribute lockpicks as evenly as poss between lockpick holders
			if (itemsToBalance.size() > 0) {
				for (InventoryItem item : itemsToBalance) {
					CharacterRenderer receiver = (CharacterRenderer) 
							usefulItemHolders.get(0);
					// 500 is a starting ceiling. Because the comparison is strict, a tie keeps the
					// earliest holder, and each pick goes to whoever holds the fewest at that
					// moment.
					int sackTracker = 500;
					for (int i = 0; i < usefulItemHolders.size(); i ++) {
						CharacterRenderer otherPick = (CharacterRenderer)
								usefulItemHolders.get(i);
						int tracker = 0;
						tracker = otherPick.getInventory(Item.itemTypes.LOCKPICK).size();
						if (tracker < sackTracker) {
							receiver = otherPick;
							sackTracker = tracker;
						}
					}
					receiver.addToInventory(item, true);						
				}
				itemsToBalance.clear();
			}
			locksHandled = true;
		}
		//gather up all items for redistribution (exc lockpicks if they were already handed out)
		for (int i = 0; i < usefulInRedistribution.size(); i ++) {
			CharacterRenderer player = (CharacterRenderer)
					usefulInRedistribution.get(i);
			for (InventoryItem item : player.getInventory()) {
				if (item.getItemType() == Item.itemTypes.LOCKPICK
						&& locksHandled) {
					//ignore
				} else {
					if (item.getLoot()) {
						itemsToBalance.add(item);
						player.removeFromInventory(item, true);							
					}	
				}
			}
		}
		
		if (itemsToBalance.size() > 0) {
			try {
				// Heaviest items are placed first, each with the least-loaded character. If
				// sorting throws, the gathered order is kept.
				itemsToBalance = library.sortInventoryListByWeightDESC(itemsToBalance);	
			} catch (Exception e) {
				
			}
		}
		
		for (InventoryItem item : itemsToBalance) {
			CharacterRenderer lowestWeighted = null;
			// Only characters with a carry-weight ratio below 50 can be picked. If none qualify,
			// the item goes to the first character in range.
			float lowestCarryWeightRatio = 50f; 
			for (int i = 0; i < usefulInRedistribution.size(); i ++) {
				CharacterRenderer player = (CharacterRenderer) 
						usefulInRedistribution.get(i);
				float playerCarryWeightRatio = player.stats.getCarryWeightRatio();
				if (playerCarryWeightRatio < lowestCarryWeightRatio) {
					lowestCarryWeightRatio = playerCarryWeightRatio;
					lowestWeighted = player;
				}
			}
			if (lowestWeighted == null) {
				lowestWeighted = usefulInRedistribution.get(0);
			}
			lowestWeighted.addToInventory(item, true);				
		}
		itemsToBalance.clear();
		// The selected item may have moved to someone else, so the selection is cleared before the
		// inventory page is redrawn.
		selectedInventoryId = "";
		currentCharacter.inventoryChanged = true;
		changePage(displayPages.INVENTORY);
	}
	
	private void selectCharacterToGiveItemTo() {
		showingCharacterSelector = true;
		// Both flags are reset so the selector is built fresh. The render request draws a frame
		// even when continuous rendering is off.
		needToCloseCharacterSelector = characterSelectorSetUp = false;
		selectedCharacter = null;
		Gdx.graphics.requestRendering();
	}
	
}
