package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;
import java.util.Iterator;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	OrthographicCamera camera;
	private float myWindowHeight;
	private float myWindowWidth;
	private float rightEdge;
	private float screenAspectRatioRev;
	private float stDialogH;
	private float stDialogW;
	private float ciScale;
	private float stScale;
	private float universalScale;
	private Boolean phoneMode;

	// dialogs
	CharacterInfoDialog ciDialog;
    SettingsDialog stDialog;
	
    // news log
    String lastNewsCharacterUID;

	private Boolean btnMenuEnabled;
	ArrayList<News> newsLog;
	CharacterList characters;
	AssetManager assetManager;
	Library library;

	public int getQuestRewardFairMarketValue(QuestItem questItem) {
		int rc = 0;
		// An empty quest item string yields a value of 0.
		if (!questItem.getQuest().questItem.equals("")) {
			float roughItemPrice = 0F;
			float qtyPriceSum = 0F;
			int qty = 1;
			int mainCharCharisma = characters.getMainPlayer().stats.charisma;
			// Charisma 8 gives a factor of 0.80, and each point shifts it by 0.03. Charisma 14
			// gives 0.98, and 18 gives 1.10.
			float charismaAdj = 0.80F + ((float)(mainCharCharisma-8) * 0.03F);
			// Three fields mean "qty:_:CATEGORY" and price the whole category. Two fields mean
			// "qty:id;id;..." and average the listed items. Anything else is an id list with qty
			// 1.
			String[] params = questItem.getQuest().questItem.split(":");
			if (params.length==3) {
				// use a whole library category, eg weapons, shields, etc
				if (Integer.valueOf(params[0])>0) qty = Integer.valueOf(params[0]);
				String category = params[2];
				Log.i("TownActivity", "     category=" + category + " qty=" + qty);
				Array<Item> categoryItems = ScreenManager.getInstance().getLibrary().getItems(Item.itemTypes.valueOf(category));
				if (categoryItems.size>0) {
					for(int t=0; t < categoryItems.size; t++) {
						Item item = categoryItems.get(t);
						qtyPriceSum = qtyPriceSum + (item.getPrice() * charismaAdj);
					}
					roughItemPrice = (float)qtyPriceSum / (float)categoryItems.size; 
				}
			} else if (params.length==2) {
				// average the price of the listed items
				if (Integer.valueOf(params[0])>0) qty = Integer.valueOf(params[0]);
				String items = params[1];
				Log.i("TownActivity", "     item=" + items + " qty=" + qty);
				String[] itemArray = items.split(";");
				if (itemArray.length>0) {
					int numItemTypes = 0;
					for(int t=0; t<itemArray.length; t++) {
						Item item = library.getItemFromLibrary(itemArray[t]);
						if (item!=null) {
							qtyPriceSum = qtyPriceSum + (item.getPrice() * charismaAdj);
							numItemTypes++;
						}
					}
					roughItemPrice = (float)qtyPriceSum / (float)numItemTypes; 
				}
			} else {
				String items = params[0];
				qty = 1;
				Log.i("TownActivity", "     item=" + items + " qty=" + qty);
				String[] itemArray = items.split(";");
				if (itemArray.length>0) {
					int numItemTypes = 0;
					for(int t=0; t<itemArray.length; t++) {
						Item item = library.getItemFromLibrary(itemArray[t]);
						if (item!=null) {
							qtyPriceSum = qtyPriceSum + (item.getPrice() * charismaAdj);
							numItemTypes++;
						}
					}
					roughItemPrice = (float)qtyPriceSum / (float)numItemTypes; 
				}
			}
			// The cast binds to roughItemPrice before multiplying by qty. An average of 12.7 with
			// qty 3 gives 12 × 3 = 36.
			rc = (int)roughItemPrice*qty;
		}
		return rc;
	}

	public void ageInventory() {
		for(int t=0; t<characters.getPlayers().size(); t++) {
			CharacterRenderer cr = characters.getPlayers().get(t);
			// Null players and null inventory entries are skipped.
			if (cr!=null) {
				for(int i=0; i<cr.getInventoryComplete().size(); i++) {
					InventoryItem ai = cr.getInventoryComplete().get(i);
					if (ai!=null) {
						ai.ageIt();
					}
				}
			}				
		}
	}

	public void cycleMerchantInventory() {
		// restock the town merchant's inventory
		Log.i("TownActivity", "cycleMerchantInventory()");
		ArrayList<CharacterRenderer> merchants = library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT);
		Boolean debugAutoAccept = false;
		CharacterRenderer cr = merchants.get(0); 
		if (cr == null) {
			Log.i("TownActivity", "CANNOT LOCATE MERCHANT CHARACTER");
			return;
		}
		cr.getInventoryComplete().size();
		// items removed this cycle
		int re = 0;
		int removedShields = 0;
		int removedArmor = 0;
		// items currently in stock
		int armor = 0;
		int weapons = 0;
		int shields = 0;
		for (InventoryItem invItem : cr.getInventoryComplete()) {
			Log.i("TownActivity", invItem.getRarity().toString() + " " + invItem.getItemType() + ": " + invItem.getDescription(library));
			// remove the unusable "I000" crystals
			if (invItem.getItemType()==Item.itemTypes.CRYSTAL) {
				if (invItem.getId().startsWith("I000")) {
					cr.removeFromInventoryPermanent(invItem, debugAutoAccept);
				}
			}
			if (invItem.armor != null) {
				armor++;
			} else if (invItem.weapon!=null) {
				if (invItem.getItemType()==Item.itemTypes.SHIELD) {
					shields++;
				} else {
					weapons++;
				}
			}
			// junk items are removed from inventory
			if (invItem.isJunk()) {
				cr.removeFromInventoryPermanent(invItem, debugAutoAccept);
				continue;
			}
			// items no longer on layaway have a rarity-based chance of being removed
			if (invItem.layawayCounter <= 0) {
				// Chance of removal is 1 in (rarity value × 3), since MathUtils.random(n) returns
				// 0..n inclusive. Rarity 2 gives commonMod 6 and random(5), so 1 in 6. A rarity
				// value of 0 is raised to 1, and random(0) is always 0, so such items are always
				// removed.
				int commonMod = invItem.getPrimaryObject().getRarityValue() * 3;
				if (commonMod<1) commonMod = 1;
				if (MathUtils.random(commonMod-1)==0) {
					if (invItem.armor != null) {
						removedArmor++;
						armor--;
					} else if (invItem.weapon!=null) {
						if (invItem.getItemType()==Item.itemTypes.SHIELD) {
							removedShields++;
							shields--;
						} else {
							re++;
							weapons--;
						}
					}
					cr.removeFromInventoryPermanent(invItem, debugAutoAccept);
				} 
			}
		}
		Log.i("TownActivity", "removed " + re + " weapons, " + removedShields + " shields, and " + removedArmor + " armor");
		// decrement layaway counters on all items
		for (InventoryItem invItem : cr.getInventoryComplete()) {
			invItem.newItem = false;
			if (invItem.layawayCounter>0) {
				invItem.layawayCounter--;
			}
		}
		// replace some items for SALE --------------------------------------------------------------
		float avgLevel = (float)characters.getAverageLevel();
		// The cast applies to (1 + avgLevel) before multiplying, so avgLevel 3.6 gives 4 × 500 =
		// 2000. When money exceeds that, the cap becomes 125% of money, and from 50000 money on it
		// is held to 115%. For example, 60000 money gives 75000, cut to 69000.
		int maxPrice = (int)(1F+avgLevel) * 500;
		int maxPrice1 = (int)((float)library.money * 1.25F);
		if (library.money>maxPrice) maxPrice = maxPrice1;
		int maxPrice2 = (int)((float)library.money * 1.15F);
		if (library.money>=50000) {
			if (maxPrice > maxPrice2) maxPrice = maxPrice2;
		}
		// replace some WEAPON for SALE
		int newWeaponNeeded = re + weapons + 2;
		if (newWeaponNeeded>40) newWeaponNeeded = 40;
		Boolean oll = false;
		
		// one weapon suited to each party member
		for(int t=0; t<ScreenManager.getInstance().getCharacterList().getPlayers().size(); t++) {
			CharacterRenderer player = ScreenManager.getInstance().getCharacterList().getPlayers().get(t);
			Iterator s = player.stats.getAbilities().iterator();
			Boolean requiresShield = false;
			Boolean requiresRanged = false;
			Boolean requires2HWeapon = false;
			while (s.hasNext()){
				String abil = ((AbilityPointer)s.next()).getId();
				Ability fullabil  = library.getAbilityFromLibrary(abil);
				if (fullabil.requires.equals("shield")) {
					requiresShield = true;
				}
				if (fullabil.requires.contains("bow")) {
					requiresRanged = true;
				}
				if (fullabil.requires.contains("slingshot")) {
					requiresRanged = true;
				}
				if (fullabil.requires.equals("2H-melee")) {
					requires2HWeapon = true;
				}
				if (fullabil.requires.equals("2H-hammer")) {
					requires2HWeapon = true;
				}
				// A "melee" requirement clears the ranged flag only for abilities already seen. A
				// bow or slingshot ability later in the list sets it again.
				if (fullabil.requires.equals("melee")) {
					requiresRanged = false;
				}
			}
			// Mages get a ranged preference regardless of their abilities.
			if (player.stats.classType==CharacterStats.classTypes.MAGE) {
				requiresRanged = true;				
			}
			Weapon weapon = library.generateRandomWeapon((int)avgLevel, true, player.stats.getPreferredWeaponType(requiresShield, requiresRanged, requires2HWeapon), null, maxPrice);
			cr.addToInventory(weapon, "", oll, oll, true);
		}

		// now fill rest of stock with available generic weapons
		for (int k=weapons; k<newWeaponNeeded; k++) {
			int typemods = MathUtils.random(100);
			Weapon weapon = null;
			weapon = library.generateRandomWeapon((int)avgLevel, true, null, null, maxPrice);
			cr.addToInventory(weapon, "", oll, oll, true);
		}
		
		// replace some SHIELD for SALE --------------------------------------------------------------
		newWeaponNeeded = removedShields + shields + 2;
		if (newWeaponNeeded>10) newWeaponNeeded = 10;
		for (int k=shields; k<newWeaponNeeded; k++) {
			int typemods = MathUtils.random(100);
			Shield shield = null;
			shield = library.generateRandomShield((int)avgLevel, oll, null, maxPrice);
			cr.addToInventory(shield, "", oll, oll, true);
		}

		// count the armor already in the trader's inventory, then fill the emptiest niches
		int head = 0;
		int torso = 0;
		int pants = 0;
		int boots = 0;
		int gloves = 0;
		for (InventoryItem cri : cr.getInventory()) {
			if (cri.armor!=null) {
				if (cri.armor.armorAreaType==Armor.armorAreaTypes.HEAD) {
					head++;
				} else if (cri.armor.armorAreaType==Armor.armorAreaTypes.TORSO) {
					torso++;
				} else if (cri.armor.armorAreaType==Armor.armorAreaTypes.PANTS) {
					pants++;
				} else if (cri.armor.armorAreaType==Armor.armorAreaTypes.BOOTS) {
					boots++;
				} else if (cri.armor.armorAreaType==Armor.armorAreaTypes.GLOVES) {
					gloves++;
				}
			}
		}
		Log.i("TownActivity", "merchant armor stock: head=" + head + " torso=" + torso + " pants=" + pants + " boots=" + boots + " gloves=" + gloves);
		// replace some ARMOR for SALE --------------------------------------------------------------
		newWeaponNeeded = removedArmor + armor + 2;
		if (newWeaponNeeded>40) newWeaponNeeded = 40;
		// Each new piece goes to the area with the fewest items. Ties go to the earliest area in
		// the order HEAD, TORSO, PANTS, BOOTS, GLOVES, because the comparisons are strict.
		for (int k=armor; k<newWeaponNeeded; k++) {
			Armor.armorAreaTypes aatNeeded = Armor.armorAreaTypes.HEAD;
			int leastItems = head;
			if (torso<leastItems) {
				aatNeeded = Armor.armorAreaTypes.TORSO;
				leastItems = torso;
			}
			if (pants<leastItems) {
				aatNeeded = Armor.armorAreaTypes.PANTS;
				leastItems = pants;
			}
			if (boots<leastItems) {
				aatNeeded = Armor.armorAreaTypes.BOOTS;
				leastItems = boots;
			}
			if (gloves<leastItems) {
				aatNeeded = Armor.armorAreaTypes.GLOVES;
			}
			Armor naya = library.generateRandomArmor((int)avgLevel, true, aatNeeded, null, "", maxPrice);
			// Counts rise only when generation succeeds, so a null result leaves the same area
			// chosen for the next pass.
			if (naya!=null) {
				if (aatNeeded==Armor.armorAreaTypes.HEAD) head++;
				else if (aatNeeded==Armor.armorAreaTypes.TORSO) torso++;
				else if (aatNeeded==Armor.armorAreaTypes.PANTS) pants++;
				else if (aatNeeded==Armor.armorAreaTypes.BOOTS) boots++;
				else if (aatNeeded==Armor.armorAreaTypes.GLOVES) gloves++;
				cr.addToInventory(naya, oll, oll, true);
			}
		}

		// replace CRYSTAL items for SALE
		int crystals = cr.getInventory(Item.itemTypes.CRYSTAL).size();
		Array<Item> types = library.getItems(Item.itemTypes.CRYSTAL, 6, "");
		// Tops crystals up to 10, counting what is already in stock.
		for (int k=crystals; k<10; k++) {
			Item genericItem = library.getRandomItem(types);
			Item newItem = genericItem.copyItem();
			newItem.loot = false;
			if (genericItem!=null) {
				cr.addToInventory(newItem, false);
			}
		}

		// finally replace all LOCKPICKS
		int lockpicks = cr.getInventory(Item.itemTypes.LOCKPICK).size();
		types = library.getItems(Item.itemTypes.LOCKPICK, 6, "");
		// Every lockpick added is the first library entry of that type.
		for (int k=lockpicks; k<10; k++) {
			Item genericItem = library.getItemFromLibrary(types.get(0).UID);
			genericItem.loot = false;
			if (genericItem!=null) {
				InventoryItem newItem = new InventoryItem(genericItem);
				cr.addToInventory(newItem, false);
			}
		}

		// keep at least 20 torches in stock
		int torches = 0;
		for (InventoryItem slot : cr.getInventory()) {
			if (slot.getItemType()==Item.itemTypes.WEAPON && slot.weapon.weaponType==Weapon.weaponTypes.TORCH) {
				torches++;
			}
		}
		if (torches<20) {
			for (int k=torches; k<20; k++) {
				Weapon weapon = library.getWeaponFromLibrary("T0001");
				weapon.generateThumbnail(null, null);
				weapon.loot = false;
				cr.addToInventory(new InventoryItem(weapon), false);	
			}
		}
	}


	public void clearNewsLog() {
		// Entries are disposed before the list is cleared. The UID is reset so the next entry
		// shows an icon.
		for(News ni : newsLog) {
			ni.dispose();
		}
		newsLog.clear();
		lastNewsCharacterUID = "";
	}

	public void addNewsLogEntry(String header, String text, String colorText, News.colors colorTextColor, String colorTextDetails, String text1, TextureRegion image, String characterUID) {
		News ni = new News();
		ni.header=header;
		ni.text=text;
		ni.colorTextColor=colorTextColor;
		ni.colorText=colorText;
		ni.colorTextDetails=colorTextDetails;
		ni.text1=text1;
		// Consecutive entries for the same character show the icon only once. Entries with an
		// empty UID always get the icon.
		if (!characterUID.equals(lastNewsCharacterUID) || characterUID.equals("")) {
			ni.addIconImageTR(image);
		}
		ni.characterUID=characterUID;
		newsLog.add(ni);
		lastNewsCharacterUID = characterUID;
	}

	public void addNewsLogEntrySimple(String text, TextureRegion image, String characterUID) {
		News ni = new News();
		ni.header = "";
		ni.text = text;
		ni.colorTextColor = News.colors.BLACK;
		ni.colorText = "";
		ni.colorTextDetails = "";
		ni.text1 = "";
		if (!characterUID.equals(lastNewsCharacterUID) || characterUID.equals("")) {
			ni.addIconImageTR(image);
		}
		ni.characterUID = characterUID;
		newsLog.add(ni);
		lastNewsCharacterUID = characterUID;
	}
	
	public void addNewsLogEntrySimple(String text) {
		News ni = new News();
		ni.header = "";
		ni.text = text;
		ni.colorTextColor = News.colors.BLACK;
		ni.colorText = "";
		ni.colorTextDetails = "";
		ni.text1 = "";
		ni.characterUID = "";
		newsLog.add(ni);
		// Resetting the last UID makes the next character entry show its icon again.
		lastNewsCharacterUID = "";
	}

	public float getHousingMoraleMod(CharacterStats s) {
		float rc=0F;
		// Morale modifiers range from -0.5 for no housing to 0.2 for HOUSE1. Any other housing
		// value gives 0.
		if (s.housedAt == CharacterStats.housing.NONE) {
			rc = -0.5F;
		} else if (s.housedAt == CharacterStats.housing.ALLEY) {
			rc = -0.2F;
		} else if (s.housedAt == CharacterStats.housing.TAVERN) {
			rc = -0.1F;
		} else if (s.housedAt == CharacterStats.housing.INN) {
			rc = 0.1F;
		} else if (s.housedAt == CharacterStats.housing.HOUSE) {
			rc = 0.15F;
		} else if (s.housedAt == CharacterStats.housing.HOUSE1) {
			rc = 0.2F;
		}
		return rc;
	}

	private Vector3 sceneToGrid(float elementSize, float worldDepth) {
		new Vector2(0.25F, 0.25F);
		Vector3 gridPositionVec = new Vector3(0,0,0);
		float halfThickness = worldDepth * 2f;
		// With elementSize 5.128 and worldDepth 0, x = floor(2.5) = 2 and y = floor(1.5) = 1.
		gridPositionVec.x = MathUtils.floor((elementSize-halfThickness)/2.564F + 1/2f);
		gridPositionVec.y = MathUtils.floor((elementSize+halfThickness)/2.564F - 1/2f);
		return gridPositionVec;
	}

	public void selectCharacterInfo(ArrayList<CharacterRenderer> characters, CharacterRenderer performedActionFor) {
		Log.i("TownActivity", "opening character info dialog");

		library.playSound("open");
		float wscale = ciScale;
		float h = 0.9F * myWindowHeight;
		if (screenAspectRatioRev>2) h = 1.0F * myWindowHeight;
		float w = h * 1.65F;
		if (screenAspectRatioRev>2) w = w * 1.15F;
		if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.DESKTOP) {
			// At universalScale 0.75 the height is 0.40 of the window, and each 3.25 of scale adds
			// 0.55 of the window. Scale 4.0 gives 0.95.
			h = (0.55F * myWindowHeight / 3.25F) * (universalScale - 0.75F) + (0.40F * myWindowHeight);
			w = h * 1.65F;
			wscale = wscale * (h/(0.4F * myWindowHeight));
			// Clamping to the window width keeps the 1.65 ratio, and the content scale shrinks by
			// the same factor.
			if (w > myWindowWidth) {
				wscale = wscale * (myWindowWidth/w);
				h = myWindowWidth/1.65F;
				w = myWindowWidth;					
			}
		} else if (phoneMode) {
			w = myWindowWidth;
			h = myWindowHeight;
		} else {
			// On tablets the dialog is shrunk to fit 80% of rightEdge, keeping its ratio and
			// content scale in step.
			if (w > 0.8F * rightEdge) {
				float mod = (0.8F * rightEdge)/w;
				h = h * mod;
				w = w * mod;
				wscale = wscale * mod;
				Log.i("TownActivity", "mod=" + mod + " ciScale=" + wscale + " w=" + w + " h=" + h);
			}
		}
		Log.i("TownActivity", "original ciScale=" + wscale + " " + "universalScale=" + universalScale + " w=" + w + " h=" + h + " windowW="+myWindowWidth+" windowH="+myWindowHeight);
		// An existing dialog is reinitialised rather than rebuilt.
		if (ciDialog==null) {
			ciDialog = new CharacterInfoDialog(0, 0, w, h, characters, performedActionFor, null, assetManager, library, null, CharacterInfoDialog.displayPages.ATTRIBUTES, wscale, null, true);
		} else {
			ciDialog.init(0, 0, w, h, characters, performedActionFor, null, assetManager, library, null, CharacterInfoDialog.displayPages.ATTRIBUTES, wscale, null, true);
		}
	}

    public void selectMenu() {
    	
    	if (btnMenuEnabled) {

    		library.playSound("button1");
    		float setScale = stScale;
    		if (phoneMode) setScale = 0.65F * setScale;
    		
    		if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.DESKTOP) {
    			// On desktop this replaces the phone reduction. 0.30769232 is 1/3.25, so
    			// universalScale 4.0 doubles the factor, giving ciScale × 1.36.
    			setScale = ciScale * 0.68F * (1F + ((universalScale - 0.75F) * 0.30769232F));
    		} 
		
    		if (stDialog==null) {
    			stDialog = new SettingsDialog(camera, (int)stDialogW, (int)stDialogH, assetManager, library, SettingsDialog.displayPages.LOADSAVE, setScale, false, false);
    		} else {
    			stDialog.init(camera, (int)stDialogW, (int)stDialogH, assetManager, library, SettingsDialog.displayPages.LOADSAVE, setScale, false, false);
    		}
		}
	}

	public Building getBuildingByName(ArrayList<Building> buildings, String name) {
		if (buildings==null) return null;
		for(Building b : buildings) {
			// Returns the first building whose name matches. Returns null when the list is null or
			// nothing matches.
			if (b.name.equals(name)) return b;
		}
		return null;
	}

}
