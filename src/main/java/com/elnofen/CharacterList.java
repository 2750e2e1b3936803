/*
 * Holds every character renderer in one list and answers queries over it: filtered views (combat,
 * players, monsters, recruitable), lookups by index, UUID, name or grid cell, and party
 * statistics. The expedition party is cached in expeditionPlayers; updateExpeditionPlayers
 * rebuilds it, sorts it with FormationOrderComparator, renumbers formationOrder from 0 and makes
 * the first member formation leader. addCharacter, clear, removeCharacter, removeFlaggedCharacters
 * and removeNonPlayers do not touch that cache, so the party view changes only when
 * updateExpeditionPlayers runs. Range checks move monsters into or out of combat, and
 * getCharactersSorted turns the result into a turn order.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class CharacterList {
	
	// log
	private static final String TAG = "CharacterList";

	// data
	private UUID playerUUID = null;
	/**
	 * Set together with formationLeader by both setFormationLeader overloads, and set back to null
	 * along with it.
	 */
	private UUID formationLeaderUUID = null;
	
	/**
	 * The character whose isFormationLeader flag these methods last set; it is kept so the old
	 * leader's flag can be cleared before a new leader is flagged.
	 */
	private CharacterRenderer formationLeader = null;

	// the list of characters
	private ArrayList<CharacterRenderer> characters;
	/**
	 * Cached expedition party, null until first requested. updateExpeditionPlayers clears and
	 * refills this same list object rather than replacing it, so a reference obtained earlier sees
	 * the rebuilt contents.
	 */
	private ArrayList<CharacterRenderer> expeditionPlayers = null;	
	
	// current formation
	public String currentFormation = "line";
	/**
	 * Index into formations; setFormationIndex and moveToNextFormation leave currentFormation
	 * equal to formations[formationIndex] when they finish.
	 */
	private int formationIndex = 0;
	/**
	 * The four formations in cycle order; moveToNextFormation steps through them and wraps from
	 * the last back to the first.
	 */
	private String[] formations = { "line", "cluster", "box", "flank" };
	
	// number of friendlies in party
	private int numFriendiesInParty = 0;
	
	// temp character
	private CharacterRenderer tempCharacter;
	
	// character comparison
	public static Comparator<CharacterRenderer> FormationOrderComparator = new Comparator<CharacterRenderer>() {

		// Orders by formationOrder ascending, but any friendly is ranked as order 100, so
		// friendlies sort after members whose order is below 100. Example: orders 0 and 2 plus a
		// friendly holding order 1 sort as 0, 2, friendly. Collections.sort is stable, so
		// friendlies keep their relative list order.
		@Override
		public int compare(CharacterRenderer c0, CharacterRenderer c1) {
			try {
				// get the formation order for each character
				int formationOrderC0 = c0.formationOrder;
				int formationOrderC1 = c1.formationOrder;
				
				// friendlies all share the same order
				if (c0.isFriendly())
					formationOrderC0 = 100;
					
				if (c1.isFriendly())
					formationOrderC1 = 100;
				
				// compare the two
				return formationOrderC0 - formationOrderC1;				
			}
			catch (Exception ex) {
				// Any exception while reading the pair, such as a null element, makes the two
				// compare as equal instead of aborting the sort.
				return 0;
			}
		}	
	};

	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getCharacters() {
		// Returns the backing list itself, so adding or removing through it changes this
		// CharacterList directly and skips the logging done in addCharacter and removeCharacter.
		return characters;
	}	

	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getCharactersForCombat() {
		// Builds a new list of characters that take part in fights: everyone not
		// player-controlled, plus player-controlled characters on the expedition. It is the exact
		// complement of getCharactersNotForCombat.
		ArrayList<CharacterRenderer> charactersForCombat = new ArrayList<CharacterRenderer>();
		
		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer c = characters.get(i);
			
			if (!c.isPlayerControlled() || c.isOnExpedition())
				charactersForCombat.add(c);
		}
		
		return charactersForCombat;
	}	
	
	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getCharactersForCombat(int x, int y) {
		ArrayList<CharacterRenderer> charactersForCombat = new ArrayList<CharacterRenderer>();
		
		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer c = characters.get(i);
			
			// Grid coordinates are truncated by the cast, not rounded as in getCharacter(int,
			// int); a character at gridX 3.7 matches x 3 here but x 4 there.
			if ((int)c.getGridX() == x && (int)c.getGridY() == y) {
				if (!c.isPlayerControlled() || c.isOnExpedition())
					charactersForCombat.add(c);
			}
		}
		
		return charactersForCombat;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getCharactersNotForCombat() {
		ArrayList<CharacterRenderer> characterNotForCombat = new ArrayList<CharacterRenderer>();
		
		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer c = characters.get(i);
			
			// Player-controlled characters left off the expedition, the ones that stay out of
			// fights.
			if (c.isPlayerControlled() && !c.isOnExpedition())
				characterNotForCombat.add(c);
		}
		
		return characterNotForCombat;
	}

	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getCharactersInCombat() {
		ArrayList<CharacterRenderer> charactersInCombat = new ArrayList<CharacterRenderer>();
		
		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer c = characters.get(i);
			
			// Uses only the inCombat flag, so characters of either side are returned together.
			if (c.inCombat)
				charactersInCombat.add(c);
		}
		
		return charactersInCombat;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getRecruitableCharacters() {
		ArrayList<CharacterRenderer> recruitable = new ArrayList<CharacterRenderer>();
		
		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer c = characters.get(i);
			
			// Only characters not under player control are offered for recruiting; numAvailable
			// counts the recruitable flag without this check.
			if (!c.isPlayerControlled() && c.recruitable)
				recruitable.add(c);
		}		
		
		return recruitable;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// clear character list
	// ----------------------------------------------------------------------------------------------------------
	public void clear() {
		Log.i(TAG, "*** CLEARING CHARACTER LIST ***");
		// Only the main list is emptied; expeditionPlayers, the formation leader and the stored
		// main player id keep their old values until updateExpeditionPlayers or the setters run.
		characters.clear();
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// constructor
	// ----------------------------------------------------------------------------------------------------------
	public CharacterList() {

		// Starts with an empty list and no main player, leader or party cache; the cache is built
		// on first use through getExpeditionPlayers.
		characters = new ArrayList<CharacterRenderer>();

		playerUUID = null;			// main player character
		formationLeaderUUID = null;
		formationLeader = null;
		
		expeditionPlayers = null;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	//getCharacter
	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getCharacter(int index) {
		// Direct index into the list; an index outside 0 to size() - 1 throws from ArrayList.
		return characters.get(index);
	}

	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getMainPlayer() {
		// The main player is stored only as a UUID and looked up by a linear scan on each call, so
		// this returns null once that character has been removed from the list.
		if (playerUUID == null)
			return null;
		
		if (playerUUID.toString().equals(""))
			return null;
		
		return getCharacter(playerUUID);
	}
	
	// ----------------------------------------------------------------------------------------------------------
	public void setMainPlayer(CharacterRenderer mainPlayer) {
		// Keeps just the id, so the main player is whichever listed character carries that id when
		// getMainPlayer is called.
		if (mainPlayer != null)
			playerUUID = mainPlayer.getId();
		else
			playerUUID = null;
	}

	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getCurrentCharacter() {

		// Returns the first selected character in list order, or null when none has isSelected
		// set; null slots are skipped.
		for (int i = 0; i < characters.size(); i ++) {
			if (characters.get(i) == null)
				continue;
			
			if (characters.get(i).isSelected) {
				return characters.get(i);
			}
		}		
		
		return null;
	}

	// ----------------------------------------------------------------------------------------------------------
	public void setFontForAll(BitmapFont font) {
		// Pushes the same font to every non-null character.
		for (int i = 0; i < characters.size(); i ++) {
			if (characters.get(i) != null)
				characters.get(i).setBitmapFont(font);
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getEnemies(CharacterRenderer attackerSoldier) {
		// Whether a target counts as an enemy is decided by the attacker's isMyEnemy; of those,
		// only targets flagged inCombat are returned.
		ArrayList<CharacterRenderer> enemies = new ArrayList<CharacterRenderer>();

		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer targetSoldier = characters.get(i);

			// make sure it's an enemy
			if (attackerSoldier.isMyEnemy(targetSoldier)) {
				if (targetSoldier.inCombat) {
					enemies.add(targetSoldier);
				}
			}
		}

		return enemies;
	}	

	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getAllies(CharacterRenderer attackerSoldier) {
		// Same filter as getEnemies but through isMyAlly; the attacker is not skipped explicitly,
		// so its own inclusion rests on isMyAlly.
		ArrayList<CharacterRenderer> allies = new ArrayList<CharacterRenderer>();

		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer targetSoldier = characters.get(i);

			// make sure it's an ally
			if (attackerSoldier.isMyAlly(targetSoldier)) {
				if (targetSoldier.inCombat) {
					allies.add(targetSoldier);
				}
			}

		}

		return allies;
	}

	// ----------------------------------------------------------------------------------------------------------
	// are any enemies in combat marked?
	// ----------------------------------------------------------------------------------------------------------
	public Boolean areAnyEnemiesMarked(CharacterRenderer attackerSoldier) {

		ArrayList<CharacterRenderer> enemies = new ArrayList<CharacterRenderer>();

		// loop through entire list of enemies
		for (int i = 0; i < characters.size(); i ++) {
			if (characters.get(i) == null)
				continue;

			// make sure it's an enemy
			if (attackerSoldier.isMyEnemy(characters.get(i))) {

				// The scan stops and returns true at the first enemy that is both in combat and
				// reported as marked by its stats.
				if (characters.get(i).inCombat) {

					// look for markers
					if (characters.get(i).stats.isMarked())
						return true;
				}
			}
		}

		return false;
	}	
	
	// ----------------------------------------------------------------------------------------------------------
	// get player with highest health or stamina
	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getStrongestPlayer()
	{
		// Picks the non-automated expedition member with the highest health ratio, health over
		// limitHealth, breaking exact ties by the higher stamina percent. Because maxHealth starts
		// at 0, a member at zero health can only be taken through the tie branch and only with
		// stamina above the running maximum, so a party of such members with zero stamina yields
		// null.
		CharacterRenderer c = null;
		float maxHealth = 0;
		float maxStamina = 0;

		float healthPerc = 0;
		float staminaPerc = 0;

		for (int i = 0; i < getExpeditionPlayers().size(); i ++) {

			if (getExpeditionPlayers().get(i) == null)
				continue;

			// ignore automated characters
			if (getExpeditionPlayers().get(i).isAutomated())
				continue;
			
			// check for highest health
			healthPerc = getExpeditionPlayers().get(i).stats.health / getExpeditionPlayers().get(i).stats.limitHealth;

			// Example: A has ratio 0.5 and stamina 0.3 and is taken; B then has ratio 0.5 and
			// stamina 0.6, ties on health and wins on stamina, so maxStamina becomes 0.6 and c
			// becomes B.
			if (healthPerc == maxHealth) {

				staminaPerc = getExpeditionPlayers().get(i).stats.getStaminaPercent();

				// tie goes to stamina
				if (staminaPerc > maxStamina) {
					maxStamina = staminaPerc;
					c = getExpeditionPlayers().get(i);
				}

			} else if (healthPerc > maxHealth) {

				// A strictly higher ratio replaces the pick outright and resets maxStamina to that
				// member's stamina, so later ties are judged against it.
				staminaPerc = getExpeditionPlayers().get(i).stats.getStaminaPercent();

				maxHealth = healthPerc;
				maxStamina = staminaPerc;

				c = getExpeditionPlayers().get(i);
			}
		}

		return c;
	}

	// ----------------------------------------------------------------------------------------------------------
	// get summons owned by a soldier
	// ----------------------------------------------------------------------------------------------------------
	public int getNumberOfSummons(CharacterRenderer c) {
		
		// Counts living summons among the combat characters whose summonedByCharacterId string
		// equals the given character's UUID string; dead summons and summons of other owners are
		// skipped.
		int numSummons = 0;

		for (int i = 0; i < getCharactersForCombat().size(); i ++) {
			if (getCharactersForCombat().get(i) == null)
				continue;

			if (getCharactersForCombat().get(i).stats.isSummons()) {

				if (getCharactersForCombat().get(i).stats.isDead())
					continue;
				
				if (getCharactersForCombat().get(i).stats.summonedByCharacterId.equals(c.getId().toString()))
					numSummons ++;
			}
		}
		
		return numSummons;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get player with lowest morale
	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getLowestMoralePlayer() {
		// Returns the expedition member, other than the main player, with the lowest morale. The
		// starting bound of 10 means only members with morale at or below 10 can be chosen; with
		// none, the result is null.
		CharacterRenderer c = null;
		float minMorale = 10;

		for (int i = 0; i < getExpeditionPlayers().size(); i ++) {

			if (getExpeditionPlayers().get(i) == null)
				continue;

			// ignore player avatar
			if (getExpeditionPlayers().get(i).isMainPlayer())
				continue;

			// check for lowest morale
			float morale = 0;
			morale = getExpeditionPlayers().get(i).stats.getMorale();

			// A member equal to the current minimum replaces the pick with a chance of 50 in 101,
			// since MathUtils.random(100) returns 0 to 100 inclusive. This also applies to the
			// first member with morale exactly 10, so c can still be null afterwards.
			if (morale == minMorale) {
				// tie goes to random
				if (MathUtils.random(100) < 50)
					c = getExpeditionPlayers().get(i);

			} else if (morale < minMorale) {
				minMorale = morale;
				c = getExpeditionPlayers().get(i);
			}
		}

		return c;
	}
	
	// check to see if someone is doing a certain activity
	// return the character if they are
	// return null if not
	public CharacterRenderer getCharacterDoingActivity(CharacterStats.activities activity) {		
				
		// Scans player-controlled characters in list order and returns the first whose current
		// activity matches.
		for (int i = 0; i < getPlayers().size(); i ++) {
			
			if (getPlayers().get(i) == null)
				continue;
			
			if (getPlayers().get(i).stats.getCurrentActivity() == activity) {
				return getPlayers().get(i);				
			}
		}

		return null;
	}
	
	// check to see if someone is doing a certain activity at a certain position
	// return the character if they are
	// return null if not
	public CharacterRenderer getCharacterDoingActivity(CharacterStats.activities activity, int position) {		
				
		// Same search, but the activity position must match too, so each numbered slot of an
		// activity can be checked on its own.
		for (int i = 0; i < getPlayers().size(); i ++) {
			
			if (getPlayers().get(i) == null)
				continue;
			
			if (getPlayers().get(i).stats.getCurrentActivity() == activity && getPlayers().get(i).stats.getActivityPosition() == position) {
				return getPlayers().get(i);				
			}
		}

		return null;
	}

	// get next gate position
	public int getNextGatePosition() {
		
		// Probes positions 1, 2, 3 and so on until no player is at the GATE activity with that
		// position, and returns the first free one. Example: players hold gate positions 1, 2 and
		// 4, so the result is 3. The loop ends because the players can only occupy finitely many
		// positions.
		Boolean booth = true;
		int pos = 1;
		
		while (booth) {
			
			// check each from the first until we find one empty
			if (getCharacterDoingActivity(CharacterStats.activities.GATE, pos) == null) {				
				booth = false;
			} else					
				pos ++;
		}	
		
		return pos;
		
	}

	// ----------------------------------------------------------------------------------------------------------
	// get all characters in a certain activity
	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getCharactersDoingActivity(CharacterStats.activities activity) {
		
		ArrayList<CharacterRenderer> retList = new ArrayList<CharacterRenderer>();
		
		// Searches all characters, not only players, and returns every match rather than the
		// first.
		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer c = characters.get(i);
			
			if (c.stats.getCurrentActivity() == activity)
				retList.add(c);
		}
		
		return retList;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get player-controlled characters
	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getPlayers() {
		
		ArrayList<CharacterRenderer> retList = new ArrayList<CharacterRenderer>();
		
		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer c = characters.get(i);
			
			// Player control is the only test, so characters on the expedition and those at home
			// are both included.
			if (c.isPlayerControlled())
				retList.add(c);
		}
		
		return retList;
	}

	// ----------------------------------------------------------------------------------------------------------
	// get expedition players
	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getExpeditionPlayers() {
		
		// Builds the cache only when it has never been built; after that it returns the cached
		// list even if characters were added or changed since, until updateExpeditionPlayers runs
		// again.
		if (expeditionPlayers == null)
			updateExpeditionPlayers();

		return expeditionPlayers;
	}
	
	/**
	 * Counts expedition members that are neither automated nor friendly, building the party cache
	 * first if it does not exist yet.
	 */
	public int countCoreExpeditionPlayers() {
		if (expeditionPlayers == null)
			updateExpeditionPlayers();
		
		int numCorePlayers = 0;
		
		for (int i = 0; i < expeditionPlayers.size(); i ++) {
			if (expeditionPlayers.get(i) == null)
				continue;
			
			if (expeditionPlayers.get(i).isAutomated() || expeditionPlayers.get(i).isFriendly())
				continue;
			
			numCorePlayers ++;
		}
		
		return numCorePlayers;
	}
	
	// ----------------------------------------------------------------------------------------------------------
		// get the NUMBER of friendlies in party
	// ----------------------------------------------------------------------------------------------------------
	public int getNumFriendiesInParty() {
		// Value from the most recent updateExpeditionPlayers, counting friendly non-automated
		// members only; it is 0 before the party is first built.
		return numFriendiesInParty;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// rebuild the expedition player list
	// ----------------------------------------------------------------------------------------------------------
	public void updateExpeditionPlayers() {
		Log.i(TAG, "updateExpeditionPlayers()");
		
		// The count is rebuilt from zero in the same pass as the list, so the two describe the
		// same members.
		numFriendiesInParty = 0;
		
		if (expeditionPlayers == null)
			expeditionPlayers = new ArrayList<CharacterRenderer>();

		// Clearing in place keeps the list object that callers may already hold.
		expeditionPlayers.clear();

		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer c = characters.get(i);

			if (c == null)
				continue;
			
			if (c.isOnExpedition()) {				
				expeditionPlayers.add(c);
				
				// Friendlies are counted only when not automated, so monsters that
				// setAnyFriendlyMonstersWithinRangeInParty marks automated do not raise the count.
				if (c.isFriendly() && !c.isAutomated())
					numFriendiesInParty ++;
				
			}
		}

		// sort list
		Collections.sort(expeditionPlayers, FormationOrderComparator);

		// adjust formation order
		int orderIndex = 0;

		// Renumbers formationOrder to 0, 1, 2 and so on in sorted order, closing gaps. Example:
		// orders 3, 7 and a friendly with 1 sort as 3, 7, friendly and become 0, 1, 2; the
		// friendly now holds 2 but the comparator still ranks it as 100 on the next rebuild. The
		// first member then becomes formation leader, and an empty party leaves the previous
		// leader as it was.
		for (int i = 0; i <  expeditionPlayers.size(); i ++) {
			if (expeditionPlayers.get(i) == null)
				continue;

			expeditionPlayers.get(i).formationOrder = orderIndex;
			Log.i(TAG, "  " + orderIndex + ". " + expeditionPlayers.get(i).stats.getCharacterName());
			orderIndex ++;
		}

		// assign formation leader
		if (expeditionPlayers.size() > 0)
			setFormationLeader(expeditionPlayers.get(0));
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get monsters
	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getMonsters() {
		ArrayList<CharacterRenderer> retList = new ArrayList<CharacterRenderer>();
		
		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer c = characters.get(i);
			
			// Everything not under player control, including friendly monsters and dead ones.
			if (!c.isPlayerControlled())
				retList.add(c);
		}
		
		return retList;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get average level of player team
	// ----------------------------------------------------------------------------------------------------------
	public float getExpeditionAverageLevel() {
		
		// Mean level of non-null expedition members; levels 4, 6 and 11 give 7.0, and an empty
		// party gives 0 instead of dividing by zero.
		int num = 0;
		float avgLevel = 0f;
		
		for (int i = 0; i < getExpeditionPlayers().size(); i ++) {
			if (getExpeditionPlayers().get(i) == null)
				continue;
			
			num ++;
			avgLevel += getExpeditionPlayers().get(i).stats.level;
		}
		
		if (num != 0)
			avgLevel = avgLevel / num;
		else
			avgLevel = 0;
		
		return avgLevel;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get charisma rate of party (taking morale into account as well)
	// ----------------------------------------------------------------------------------------------------------
	public float getCharismaRate() {
		
		// Sums a per-member rate over non-automated, non-friendly expedition members and scales
		// the total by 0.01, clamped to 0 to 1. Each rate is charisma plus charismaCheckMod, plus
		// morale minus 4 for members other than the main player, so morale above 4 helps and below
		// 4 hurts. Example: main player charisma 20; companion charisma 15, morale 6, mod 2 gives
		// 19; total 39 gives 0.39.
		if (expeditionPlayers == null)
			updateExpeditionPlayers();

		float avgDis = 0f;
		float totalDis = 0f;

		float presentRate = 0;

		for (int i = 0; i < expeditionPlayers.size(); i ++) {
			if (expeditionPlayers.get(i) == null)
				continue;

			// ignore automated characters
			if (expeditionPlayers.get(i).isAutomated())
				continue;
			
			if (expeditionPlayers.get(i).isFriendly())
				continue;

			presentRate = expeditionPlayers.get(i).stats.charisma;

			// factor in morale
			if (!expeditionPlayers.get(i).isMainPlayer())
				presentRate += expeditionPlayers.get(i).stats.getMorale() - 4f;

			presentRate += expeditionPlayers.get(i).stats.charismaCheckMod;

			totalDis += presentRate;
		}

		avgDis = totalDis * .01f;

		avgDis = MathUtils.clamp(avgDis, 0f, 1f);

		return avgDis;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get random factor for party (0 to 3) based on average party level
	// ----------------------------------------------------------------------------------------------------------
	public int getRandomFactorForParty() {
		
		float avgLevel = getExpeditionAverageLevel();
		// MathUtils.random(4) returns 0 to 4 inclusive, so rand is -2 to 2 and shifts all three
		// level thresholds together. Example: average level 29 returns 2 when rand is -2, since 29
		// is not below 28 but is below 43, and returns 1 when rand is 2, since 29 is below 32.
		int rand = MathUtils.random(4) - 2; // -2 to 2
		
		if (avgLevel < (15 + rand)) {
			return 0;
		} else if (avgLevel < (30 + rand)) {
			return 1;
		} else if (avgLevel < (45 + rand)) {
			return 2;
		} else {
			return 3;
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get average level of players
	// ----------------------------------------------------------------------------------------------------------
	public float getAverageLevel() {
		
		// Unlike getExpeditionAverageLevel, this averages every player-controlled character,
		// including those not on the expedition.
		int num = 0;
		float avgLevel = 0f;
		
		for (int i = 0; i < getPlayers().size(); i ++) {
			if (getPlayers().get(i) == null)
				continue;
			
			num ++;
			avgLevel += getPlayers().get(i).stats.level;
		}
		
		if (num != 0)
			avgLevel = avgLevel / num;
		else
			avgLevel = 0;
		
		return avgLevel;
	}
		
	// ----------------------------------------------------------------------------------------------------------
		// get players for loot purposes
	// ----------------------------------------------------------------------------------------------------------	
	public ArrayList<CharacterRenderer> getPlayersForLoot() {
		
		// Collects characters at the GATE activity plus the main player, tested on every character
		// regardless of player control.
		ArrayList<CharacterRenderer> ret = new ArrayList<CharacterRenderer>();
		
		Log.i(TAG, "getPlayersForLoot()");
		
		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer c = characters.get(i);
			
			Log.i(TAG, c.stats.getCharacterName()  + " activity is " + c.stats.getCurrentActivity().toString());
			
			if (c.stats.getCurrentActivity() == CharacterStats.activities.GATE || c.isMainPlayer())
				ret.add(c);
		}
		
		return ret;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get combat screen characters (living expedition players and all non-players)
	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getAllOnCombatScreen() {
		ArrayList<CharacterRenderer> recruitable = new ArrayList<CharacterRenderer>();
		
		for (int i = 0; i < characters.size(); i ++) {
			// Java binds && tighter than ||, so the test reads (player-controlled and on
			// expedition and alive) or not player-controlled; non-player characters are included
			// even when dead.
			CharacterRenderer c = characters.get(i);
			
			// an expedition player or anyone not a player
			if (c.isPlayerControlled() && c.isOnExpedition() && !c.stats.isDead() || !c.isPlayerControlled())
				recruitable.add(c);
		}		
		
		return recruitable;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// animations in combat loop going
	// ----------------------------------------------------------------------------------------------------------
	public Boolean anyoneInCombatActiveAnimation() {
		
		// Each true result advances numLoopPasses on the character that caused it, so one
		// character holds the combat loop only until its counter reaches maxLoopPasses. Example:
		// starting from 0 with maxLoopPasses 3, a stuck animation yields true three times and is
		// then ignored. The counter is not reset here, and calling this only to look still uses up
		// a pass.
		Log.i(TAG, "characterList: anyoneInCombatActiveAnimation()");
		
		for (int i = 0; i < characters.size(); i ++) {
			if (characters.get(i) == null)
				continue;
			
			CharacterRenderer c = characters.get(i);
			if (c.inCombat) {
				
				// The three checks are tried in order, and the scan returns at the first in-combat
				// character matching any of them, so only that character's counter moves on this
				// call.
				if (c.animations.isActive() && c.numLoopPasses < c.maxLoopPasses) {
					// return true if they have an animation going
					Log.i(TAG, c.stats.getCharacterName() + " is still active with " + c.animations.getCurrentAnimationName() +
							" (numLoopPasses=" + c.numLoopPasses + "/" + c.maxLoopPasses + ")");
					
					c.numLoopPasses ++;
					return true;
				} else if (c.isAnimationRunning() && c.numLoopPasses < c.maxLoopPasses) {
					
					Log.i(TAG, c.stats.getCharacterName() + " has a running animation with " + c.animations.getCurrentAnimationName() +
							" (numLoopPasses=" + c.numLoopPasses + "/" + c.maxLoopPasses + ")");
					
					c.numLoopPasses ++;
					return true;
				} else if (c.autoAbilityGoing && c.numLoopPasses < c.maxLoopPasses) {
					
					Log.i(TAG, c.stats.getCharacterName() + " has an autoAbility still going  (numLoopPasses=" + c.numLoopPasses +
							"/" + c.maxLoopPasses + ")");
					
					c.numLoopPasses ++;
					return true;
				}
			}
		}
		
		return false;
	}	
	
	// ----------------------------------------------------------------------------------------------------------
	// 	is everyone in a house?
	// ----------------------------------------------------------------------------------------------------------		
	public Boolean allPlayersHoused() {
		
		// Returns false at the first player whose housedAt is NONE; with no players at all it
		// returns true.
		for (int i = 0; i < getPlayers().size(); i ++) {
			
			if (getPlayers().get(i) == null)
				continue;
			
			if (getPlayers().get(i).stats.housedAt == CharacterStats.housing.NONE) {
				return false;
			}
		}
		
		return true;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// remove characters flagged for removal
	// ----------------------------------------------------------------------------------------------------------
	public void removeFlaggedCharacters() {
		
		// The index only advances when nothing was removed, because remove shifts the next element
		// into the current slot. Each removed character is disposed first, and the party cache is
		// not rebuilt here.
		for (int i = 0; i < characters.size(); ) {
			if (characters.get(i).flagForRemoval) {
				characters.get(i).dispose();
				characters.remove(i);
			} else
				i ++;
		}		
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// getFormationIndex()
	// ----------------------------------------------------------------------------------------------------------
	public int getFormationIndex() {
		return formationIndex;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// setFormationIndex()
	// ----------------------------------------------------------------------------------------------------------
	public void setFormationIndex(int i) {
		// Values past the last index wrap to 0; for example 4 becomes 0 and currentFormation
		// becomes line.
		formationIndex = i;
		
		if (formationIndex > formations.length - 1)
			formationIndex = 0;
		
		currentFormation = formations[formationIndex];		
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// moveToNextFormation()
	// ----------------------------------------------------------------------------------------------------------
	public void moveToNextFormation() {
		// Cycles line, cluster, box, flank and then back to line.
		formationIndex ++;
		
		if (formationIndex > formations.length - 1)
			formationIndex = 0;
		
		currentFormation = formations[formationIndex];
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// set formation leader
	// ----------------------------------------------------------------------------------------------------------
	public void setFormationLeader(CharacterRenderer c) {
		
		// clear old leader
		if (formationLeader != null)
			formationLeader.isFormationLeader = false;
		
		// Passing null clears the leader; in both branches the previous leader's flag has already
		// been cleared, so this method never leaves two characters flagged.
		if (c != null) {
			formationLeaderUUID = c.getId();		
			formationLeader = c;
			c.isFormationLeader = true;
		} else {
			formationLeaderUUID = null;
			formationLeader = null;
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// set formation leader based on formation order
	// ----------------------------------------------------------------------------------------------------------
	public void setFormationLeader() {
		// Chooses the expedition member with the lowest formationOrder below 1000; on equal orders
		// the earlier list entry stays. If no member qualifies, the current leader is left
		// unchanged.
		CharacterRenderer highestFormationCharacter = null;
		int lowest = 1000;
		
		for (int i = 0; i < getExpeditionPlayers().size(); i ++) {
			if (getExpeditionPlayers().get(i) == null)
				continue;
			
			// ignore any with higher order
			if (getExpeditionPlayers().get(i).formationOrder >= lowest)
				continue;
			
			// ok higher on the totem pole than previous top honcho
			lowest = getExpeditionPlayers().get(i).formationOrder;
			highestFormationCharacter = getExpeditionPlayers().get(i);
		}
		
		if (highestFormationCharacter != null) {
			
			// clear old leader
			if (formationLeader != null)
				formationLeader.isFormationLeader = false;
						
			formationLeaderUUID = highestFormationCharacter.getId();		
			formationLeader = highestFormationCharacter;
			formationLeader.isFormationLeader = true;
		}
	}

	
	// ----------------------------------------------------------------------------------------------------------
	// get formation order of a given character
	// ----------------------------------------------------------------------------------------------------------	
	public int getCharacterFormationOrder(CharacterRenderer c) {
		
		// Looks the character up by id in the main list and returns -1 when it is not there; the
		// order is read from the listed instance, not from the argument.
		if (getCharacter(c.getId()) == null)
			return -1;
		
		return getCharacter(c.getId()).formationOrder;
	}

	// ----------------------------------------------------------------------------------------------------------
	// get formation order li'l notch prior to given character
	// ----------------------------------------------------------------------------------------------------------	
	public int getCharacterFormationOrderPrior(CharacterRenderer c) {
		
		// Finds the largest formationOrder among other expedition members that is still below this
		// character's. Example: orders 0, 2 and 5 with the character at 5 give 2; at 0 there is
		// none and the result is -1, the same value as for a character not in the list.
		if (getCharacter(c.getId()) == null)
			return -1;
		
		int notch = -1;				
		int startingOrder = getCharacter(c.getId()).formationOrder;		
		
		// find the highest order that is lower than the given one
		for (int i = 0; i < getExpeditionPlayers().size(); i ++) {
			
			if (getExpeditionPlayers().get(i) == null)
				continue;
			
			// ignore themselves
			if (c.getId().equals(getExpeditionPlayers().get(i).getId()))
				continue;
			
			// character has order lower than given
			if (getExpeditionPlayers().get(i).formationOrder >= startingOrder)
				continue;
						
			// character is higher than prior
			if (getExpeditionPlayers().get(i).formationOrder <= notch)
				continue;
			
			notch = getExpeditionPlayers().get(i).formationOrder;
		}		
		
		return notch;		
	}

	// ----------------------------------------------------------------------------------------------------------
	// get formation order li'l notch after to given character
	// ----------------------------------------------------------------------------------------------------------	
	public int getCharacterFormationOrderNext(CharacterRenderer c) {
		
		// Finds the smallest formationOrder among other expedition members that is above this
		// character's, with 1000 meaning none. Example: orders 0, 2 and 5 with the character at 2
		// give 5, and at 5 give 1000.
		if (getCharacter(c.getId()) == null)
			return -1;
		
		int notch = 1000;				
		int startingOrder = getCharacter(c.getId()).formationOrder;		
		
		// find the lowest order that is higher than the given one
		for (int i = 0; i < getExpeditionPlayers().size(); i ++) {
			
			if (getExpeditionPlayers().get(i) == null)
				continue;
			
			// ignore themselves
			if (c.getId().equals(getExpeditionPlayers().get(i).getId()))
				continue;
			
			// character has order higher than given
			if (getExpeditionPlayers().get(i).formationOrder <= startingOrder)
				continue;
						
			// character is lower than prior
			if (getExpeditionPlayers().get(i).formationOrder >= notch)
				continue;
			
			notch = getExpeditionPlayers().get(i).formationOrder;
		}		
		
		return notch;	
	}

	// ----------------------------------------------------------------------------------------------------------
	// moveFormationOrder
	// ----------------------------------------------------------------------------------------------------------	
	public void moveFormationOrder(int movingIndex, int moveToIndex) {
		
		// Both arguments are positions in the expedition list, which after updateExpeditionPlayers
		// match the members' formationOrder values 0 to n - 1.
		Log.i(TAG, "moveFormationOrder(): " + movingIndex + " => " + moveToIndex);
		
		if (movingIndex == moveToIndex)
			return;
		
		// moving forward (from 1 to 3), we need to adjust all formation orders from 1 to 3, backward
		// moving backward (from 4 to 2), we need to adjust all formation orders from 4 to 2, forward
		try {
			
			// The target position's order is read before the shift loops change it; it becomes the
			// moved member's new order.
			int originalFormationOrderNumberMoved = getExpeditionPlayers().get(moveToIndex).formationOrder; 
			Log.i(TAG, getExpeditionPlayers().get(moveToIndex).stats.getCharacterName() + " formation order is " + originalFormationOrderNumberMoved);
			
			// start adjusting
			int i = 0;
			
			// Moving toward the front: every order at or above the target is raised by one, then
			// the mover takes the target order. Example with orders 0 to 4, moving position 3 to
			// 1: orders become 0, 2, 3, 1, 5, and the rebuild renumbers them so the mover sits at
			// position 1.
			if (moveToIndex < movingIndex) {
				for (i = 0; i < expeditionPlayers.size(); i ++) {
					
					if (getExpeditionPlayers().get(i).formationOrder >= originalFormationOrderNumberMoved) {
						getExpeditionPlayers().get(i).formationOrder ++;
					} 
				}
				
			} else {
				// Moving toward the back: every order at or below the target drops by one first.
				// Example moving position 1 to 3: orders become -1, 3, 1, 2, 4, which sort with
				// the mover at position 3.
				for (i = 0; i < expeditionPlayers.size(); i ++) {
					
					if (getExpeditionPlayers().get(i).formationOrder <= originalFormationOrderNumberMoved) {
						getExpeditionPlayers().get(i).formationOrder --;
					} 
				}
			}
			
			// apply new order to moved character
			getExpeditionPlayers().get(movingIndex).formationOrder = originalFormationOrderNumberMoved;
			
			// update sprites to reflect new order
			getExpeditionPlayers().get(moveToIndex).setMode(CharacterRenderer.tapSelectionModes.FORCE_STATUS_CHANGE, 0f);
			getExpeditionPlayers().get(movingIndex).setMode(CharacterRenderer.tapSelectionModes.FORCE_STATUS_CHANGE, 0f);
			
			// Rebuilding sorts by the new orders, renumbers them back to 0 to n - 1 and reassigns
			// the formation leader.
			updateExpeditionPlayers();
			
		} catch (Exception ex) {
			// Failures such as an out-of-range position are logged instead of thrown to the
			// caller.
			Log.i(TAG, "error on moveFormationOrder(" + movingIndex + " => "  
					+ moveToIndex + "):"  + ex.toString(), true);
		}
		
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get formation leader
	// ----------------------------------------------------------------------------------------------------------	
	public CharacterRenderer getFormationLeader() {
		// Changes only through setFormationLeader and updateExpeditionPlayers, so it can still
		// point to a character that has since been removed from the list.
		return formationLeader;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get size of list
	// ----------------------------------------------------------------------------------------------------------	
	public int size() {
		return characters.size();
	}

	// ----------------------------------------------------------------------------------------------------------
	// get number of characters able to be recruited
	// ----------------------------------------------------------------------------------------------------------
	public int numAvailable() {
		// Counts the recruitable flag on every character, player-controlled or not, so it can
		// exceed getRecruitableCharacters().size().
		int num = 0;

		for (int i = 0; i < characters.size(); i ++) {

			if (characters.get(i) == null)
				continue;

			// look for anyone who is recruitable
			if (characters.get(i).recruitable)
				num ++;

		}
		return num;
	}	
	
	// ----------------------------------------------------------------------------------------------------------
	// is there an enemy in combat?
	// ----------------------------------------------------------------------------------------------------------
	public Boolean anyEnemiesInCombat() {

		// Looks only at non-player characters in combat; a dead one still counts when
		// transformOnDeath is set. Friendliness is not tested here.
		for (int i = 0; i < characters.size(); i ++) {
			if (characters.get(i) == null)
				continue;

			// look for monsters
			if (!characters.get(i).isPlayerControlled()) {

				// in combat monster
				if (characters.get(i).inCombat) {
					// is it not dead, or dead with a transform on death?
					if (!characters.get(i).stats.isDead() || (characters.get(i).stats.isDead()
							&& !characters.get(i).stats.transformOnDeath.equals(""))) {
						return true;

					}
				}
			}
		}

		return false;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get a random living friendly from the party
	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getRandomFriendlyInParty() {
				
		// Relies on the count from the last updateExpeditionPlayers; when it is zero no draw is
		// made. Otherwise up to 30 random members are drawn with replacement, so a living friendly
		// can still be missed and null returned. The count covers only non-automated friendlies,
		// while a draw accepts any living friendly.
		if (numFriendiesInParty <= 0)
			return null;		
		
		// loop up to 30 times
		for (int i = 30; i > 0; i --) {
			// random character from party
			int randomCharacterIndex = MathUtils.random(getExpeditionPlayers().size() - 1);

			CharacterRenderer c = getExpeditionPlayers().get(randomCharacterIndex);
					
			// if character is friendly and not dead..
			if (c.isFriendly() && !c.stats.isDead()) {
				return c;
			}
		}
		
		return null;
	}
	
	
	// ----------------------------------------------------------------------------------------------------------
	// get a list of all characters sorted in order of initiative (or formation order outside combat)
	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getCharactersSorted(Boolean startCombat, GridSelectionStack gridSelection, ActiveEffectsList fx, Boolean rooms)
	{	
		// A first pass syncs combat flags on everyone on the combat screen; a second pass builds
		// the turn list, by initiative when startCombat is true and otherwise from expedition
		// members by formation order. Monsters enter combat only through their group's range
		// check, while player characters simply follow startCombat.
		Log.i(TAG, "------------------------------");
		Log.i(TAG, "getCharactersSorted()");

		ArrayList<CharacterRenderer> tempList = new ArrayList<CharacterRenderer>();
		Boolean added;

		// look at each character to see if anyone should start a fight
		for (int i = 0; i < getAllOnCombatScreen().size(); i ++) {

			CharacterRenderer c = getAllOnCombatScreen().get(i);

			if (!c.isPlayerControlled()) {

				// The range check runs before startCombat is tested, so it updates the group's
				// turnsSinceSawEnemy even when combat is not starting. When combat starts but the
				// group is out of range, the monster's flag is left as it was.
				if (anyoneInGroupWithinRangeOfEnemy(c.groupId, gridSelection, rooms) && startCombat) {
					if (!c.inCombat)
						c.putCharacterInCombat();
				} else if (!startCombat && c.inCombat) {
					// Outside combat a monster leaves combat only once more than two turns have
					// passed since it was attacked.
					if (c.turnsSinceAttacked > 2)
						c.takeCharacterOutOfCombat();
				}

			} else {

				if (c.inCombat != startCombat) {
					if (startCombat)
						c.putCharacterInCombat();
					else
						c.takeCharacterOutOfCombat();
				}			
			}

			// safety catch
			if (c.getAIMode() == null)
				c.resetAIMode();

			Log.i(TAG, c.stats.getCharacterName() + " inCombat=" + c.inCombat
					+ " group=" + c.groupId + " aiMode=" + c.getAIMode().toString() +
					" init=" + c.stats.getModifiedInititive());
		}

		if (startCombat) {

			float savedInitiative = 0f;

			// During the tutorial the main player's base initiative is set to 100 for this sort
			// and restored after the list is built, so the ordering uses the raised value.
			if (ScreenManager.getInstance().getLibrary().doingTutorial) {
				savedInitiative = getMainPlayer().stats.initiative;
				getMainPlayer().stats.initiative = 100;
			}

			// loop through on combat screen animated characters
			for (int i = 0; i < getAllOnCombatScreen().size(); i ++)
			{
				if (getAllOnCombatScreen().get(i) == null)
					continue;

				// set active effects
				getAllOnCombatScreen().get(i).setActiveFX(fx);

				// don't include anyone who isn't in combat
				if (!getAllOnCombatScreen().get(i).inCombat)
					continue;

				added = false;

				if (tempList.size() == 0) {
					// temp list is empty, add character to still empty list
					tempList.add(getAllOnCombatScreen().get(i));
				} else {
					// combat order is based on initiative
					for (int j = 0; j < tempList.size(); j ++) {

						// Insertion keeps the list in descending initiative: a character goes in
						// front of the first entry with lower initiative, and setting j to the
						// list size ends the scan after an insert. Example: list 12, 9 with a new
						// 10 inserts at index 1, giving 12, 10, 9.
						if (getAllOnCombatScreen().get(i).getModifiedInititive() > tempList.get(j).getModifiedInititive()) {

							// added earlier with lesser
							tempList.add(j, getAllOnCombatScreen().get(i));
							j = tempList.size();
							added = true;

						} else if (getAllOnCombatScreen().get(i).getModifiedInititive() == tempList.get(j).getModifiedInititive()) {

							// random deal with tie
							if (Math.random() < .5) {
								// On equal initiative a coin flip decides whether to go in front
								// of that entry; if every flip fails the character falls through
								// and is appended. Example: list 12, 9 with a new 9 gives either
								// 12, new 9, 9 or 12, 9, new 9.
								tempList.add(j, getAllOnCombatScreen().get(i));
								j = tempList.size();
								added = true;
							}

						}
					}				
					if (!added)
						tempList.add(getAllOnCombatScreen().get(i));
				}
			}

			Log.i(TAG, "---------- tempList ------------");
			for (int i = 0; i < tempList.size(); i ++) {
				if (tempList.get(i) != null)
					Log.i(TAG, tempList.get(i).stats.getCharacterName() + " init=" + tempList.get(i).stats.getModifiedInititive());
			}

			// The saved initiative is restored only after the list is complete; both tutorial
			// steps need getMainPlayer to return a character.
			if (ScreenManager.getInstance().getLibrary().doingTutorial)
				getMainPlayer().stats.initiative = savedInitiative;

		} else {

			// Outside combat only player-controlled, non-summoned expedition members are listed,
			// ascending by formationOrder; the strict less-than keeps earlier entries ahead on
			// equal orders. No active effects are set on this path.
			for (int i = 0; i < getExpeditionPlayers().size(); i ++)
			{
				if (getExpeditionPlayers().get(i) == null)
					continue;

				// only player-controlled, non-summoned characters
				if (!getExpeditionPlayers().get(i).isPlayerControlled() || getExpeditionPlayers().get(i).stats.isSummons())
					continue;

				added = false;

				if (tempList.size() == 0) {
					// temp list is empty, add character to still empty list
					tempList.add(getExpeditionPlayers().get(i));
				} else {

					for (int j = 0; j < tempList.size(); j ++) {

						if (getExpeditionPlayers().get(i).formationOrder < tempList.get(j).formationOrder) {

							// added earlier with lesser
							tempList.add(j, getExpeditionPlayers().get(i));
							j = tempList.size();
							added = true;
						}
					}

					if (!added)
						tempList.add(getExpeditionPlayers().get(i));
				}
			}

			Log.i(TAG, "---------- tempList ------------");
			for (int i = 0; i < tempList.size(); i ++) {
				if (tempList.get(i) != null)
					Log.i(TAG, tempList.get(i).stats.getCharacterName() + " formationOrder=" + tempList.get(i).formationOrder);
			}
		}

		return tempList;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get a list of characters in a fixed order for demo, followed by monsters in combat
	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getCharactersSortedForDemo(Boolean startCombat, GridSelectionStack gridSelection, ActiveEffectsList fx, Boolean rooms, int scene)
	{	
		// Puts three characters looked up by name at the front in a fixed order chosen by scene,
		// forces them into combat, then appends monsters that are in combat. Each name has to be
		// present in the list, since the lookups are used without a null check.
		Log.i(TAG, "------------------------------");
		Log.i(TAG, "getCharactersSortedForDemo()");

		ArrayList<CharacterRenderer> tempList = new ArrayList<CharacterRenderer>();

		// put characters in the same order every time
		if (scene == 1) {
			
			CharacterRenderer bjorn = getCharacterByName("Bjorn");
			bjorn.setActiveFX(fx);
			bjorn.putCharacterInCombat();
			tempList.add(bjorn);
			
			CharacterRenderer isb = getCharacterByName("Isabel");
			isb.setActiveFX(fx);
			isb.putCharacterInCombat();
			tempList.add(isb);
			
			CharacterRenderer les = getCharacterByName("Lester");
			les.setActiveFX(fx);
			les.putCharacterInCombat();
			tempList.add(les);
			
		} else {
			
			CharacterRenderer les = getCharacterByName("Lester");
			les.putCharacterInCombat();
			les.setActiveFX(fx);
			tempList.add(les);
			
			CharacterRenderer isb = getCharacterByName("Isabel");
			isb.setActiveFX(fx);
			isb.putCharacterInCombat();
			tempList.add(isb);
			
			CharacterRenderer bjorn = getCharacterByName("Bjorn");
			bjorn.setActiveFX(fx);
			bjorn.putCharacterInCombat();			
			tempList.add(bjorn);			
		}

		// look at each character to see if anyone should start a fight
		for (int i = 0; i < getAllOnCombatScreen().size(); i ++) {

			CharacterRenderer c = getAllOnCombatScreen().get(i);

			// Unlike getCharactersSorted, player characters are not touched here, and a monster
			// leaves combat as soon as combat is not starting, without waiting on
			// turnsSinceAttacked.
			if (!c.isPlayerControlled()) {

				if (anyoneInGroupWithinRangeOfEnemy(c.groupId, gridSelection, rooms) && startCombat) {
					if (!c.inCombat)
						c.putCharacterInCombat();
				} else if (!startCombat && c.inCombat) {
					c.takeCharacterOutOfCombat();
				}
			}

			// safety catch
			if (c.getAIMode() == null)
				c.resetAIMode();

			Log.i(TAG, c.stats.getCharacterName() + " inCombat=" + c.inCombat
					+ " group=" + c.groupId + " aiMode=" + c.getAIMode().toString());
		}

		// add the rest
		for (int i = 0; i < getAllOnCombatScreen().size(); i ++)
		{
			// Monsters are appended in list order, not by initiative; every on-screen character,
			// including the three already at the front, gets the effects list again.
			CharacterRenderer c = getAllOnCombatScreen().get(i);
			
			// set active effects
			c.setActiveFX(fx);
						
			// monster
			if (!c.isPlayerControlled() && c.inCombat) {
				tempList.add(c);
			}
			
		}						

		return tempList;
	}
		
	// ----------------------------------------------------------------------------------------------------------
	// anyone in group within range of enemy
	// ----------------------------------------------------------------------------------------------------------
	public Boolean anyoneInGroupWithinRangeOfEnemy(String groupId, GridSelectionStack gridSelection, Boolean checkRooms)
	{	
		// The arrays are sized to the whole list, but only the first index + 1 slots are filled,
		// one per player-controlled expedition member, with grid position and, when rooms are
		// checked, room number.
		int[] xs = new int[characters.size()];
		int[] ys = new int[characters.size()];
		int[] rs = new int[characters.size()];

		int index = -1;

		// True when any party member is in water; water-only monsters use it to decide whether
		// they can notice anyone.
		Boolean inWater = false;

		for (int i = 0; i < characters.size(); i ++)
		{	
			if (characters.get(i) == null)
				continue;

			// check player party
			if (characters.get(i).isPlayerControlled() && characters.get(i).isOnExpedition()) {
				index ++;

				// get player location
				xs[index] = (int) characters.get(i).getGridX();
				ys[index] = (int) characters.get(i).getGridY();

				// get player room
				if (checkRooms && gridSelection != null)
					rs[index] = gridSelection.getRoomNumber(xs[index], ys[index]);

				if (characters.get(i).inWater)
					inWater = true;
			}
		}

		// Every monster of the group is checked even after a hit, so each one still gets its
		// turnsSinceSawEnemy reset where that applies.
		Boolean returnValue = false;

		for (int i = 0; i < characters.size(); i ++)
		{			
			if (characters.get(i) == null)
				continue;

			if (characters.get(i).isPlayerControlled())
				continue;

			if (!characters.get(i).groupId.equals(groupId))
				continue;

			CharacterRenderer monster = characters.get(i);

			// loop through all party members
			for (int ii = 0; ii <= index; ii ++) {

				float darkness = 0f;
				
				// how much light is blocked between them
				if (gridSelection != null && !monster.stats.canSeeInvisible) {
					// Light blocked between monster and member scales the range down; a monster
					// that canSeeInvisible, or a null grid, skips this and keeps darkness at 0.
					darkness = gridSelection.blockedLight((int)monster.getGridX(), (int)monster.getGridY(),
							xs[ii], ys[ii], true, false);
				}

				if (checkRooms && gridSelection != null) {

					int room = gridSelection.getRoomNumber((int)monster.getGridX(), (int)monster.getGridY());
					// A shared room counts as contact. Since room equals rs[ii], the middle test
					// reduces to room being at least 0, and a member room of 999 is excluded.
					if (room == rs[ii] && (room >= 0 || rs[ii] >= 0) && rs[ii] != 999) {

						// being in the same room counts as seeing the enemy
						monster.turnsSinceSawEnemy = 0;

						returnValue = true;
					}
				}

				// aquatic monsters only come out if player in water
				if (monster.stats.waterOnly && !inWater)
					darkness = 1f;

				// Applied after the water rule, so a monster already in combat that saw the enemy
				// within its last three turns ignores both darkness and the water limit.
				if (monster.inCombat && monster.turnsSinceSawEnemy < 3)
					darkness = 0f;

				// see distance is usually the more likely use case
				int d = monster.stats.sightDistance;
				
				// ah, blind as a bat! 
				if (d == 0)
					d = monster.stats.hearDistance;				

				// dark makes them blind to you
				d = (int)(d * (1f - darkness));

				// we're in combat so take this as a given
				if (monster.inCombat)
					d = d * 2;

				// Range is sight distance, or hearing when sight is 0, scaled by 1 minus darkness
				// and doubled in combat, then compared with the Manhattan distance. Example: sight
				// 8 and darkness 0.25 give 6, doubled to 12 in combat; a member 5 across and 4
				// down is 9 away, so the group is in range.
				int dist = Math.abs(xs[ii] - (int)monster.getGridX()) + Math.abs(ys[ii] - (int)monster.getGridY());

				if (dist <= d) {

					// aquatic monsters only see you while you're in the water
					if ((monster.stats.waterOnly && inWater) || !monster.stats.waterOnly) {
						monster.turnsSinceSawEnemy = 0;
					}

					// The range result counts even for a water-only monster when nobody is in
					// water; only its sighting counter is left untouched then.
					returnValue = true;
				}			
			}
		}

		return returnValue;		
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// num in group
	// ----------------------------------------------------------------------------------------------------------
	public int numInGroup(String groupId)
	{
		// Counts living non-player members of a group; getMonsterGroup returns the same group
		// including the dead.
		int num = 0;

		for (int i = 0; i < characters.size(); i ++)
		{
			if (characters.get(i) == null)
				continue;

			if (characters.get(i).isPlayerControlled())
				continue;

			if (!characters.get(i).groupId.equals(groupId))
				continue;

			if (characters.get(i).stats.isDead())
				continue;

			num ++;
		}

		return num;
	}	

	// ----------------------------------------------------------------------------------------------------------
	// get a monster group by ID
	// ----------------------------------------------------------------------------------------------------------
	public ArrayList<CharacterRenderer> getMonsterGroup(String id) {
		ArrayList<CharacterRenderer> group = new ArrayList<CharacterRenderer>();
		
		for (int i = 0; i < characters.size(); i ++) {
			CharacterRenderer c = characters.get(i);
			
			if (!c.isPlayerControlled() && c.groupId.equals(id))
				group.add(c);
		}
		
		return group;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// set any friendlies monsters within range in the party
	// ----------------------------------------------------------------------------------------------------------
	public int setAnyFriendlyMonstersWithinRangeInParty(CharacterRenderer c, int cycle, GridSelectionStack gridSelection, Boolean checkRooms, HistoryLogObject hlo)
	{
		// Recruits friendly non-player monsters close enough to the party. A monster is considered
		// when alive and its timerDecisionCycle equals cycle, or cycle is -1 for all. It joins
		// when its sight or hearing range, cut to two thirds outside a room, is greater than the
		// distance to the nearest member. Returns how many joined on this call.
		Log.i(TAG, "setAnyMonstersWithinRangeInCombat(cycle=" + cycle + ")");

		Boolean canSeeEnemy = false;
		Boolean canHearEnemy = false;
		Boolean sameRoom = false;		
		int distToInt = -1;
		int baseDistToInt = 100;
		int combatCount = 0;
		int i;

		c.getGridX();
		c.getGridY();

		for (i = 0; i < characters.size(); i ++)
		{	
			// tempCharacter is a shared scratch field overwritten for each entry; entries are used
			// without a null check here.
			tempCharacter = characters.get(i);
			
			if (tempCharacter.isPlayerControlled())
				continue;
			
			if (!tempCharacter.isFriendly())
				continue;

			// ignore turn?
			if (tempCharacter.timerDecisionCycle != cycle && cycle != -1)
				continue;

			if (tempCharacter.stats.isDead())
				continue;

			canSeeEnemy = false;
			canHearEnemy = false;
			sameRoom = false;
			
			// A stored room number of -2 triggers a lookup, and the result is cached on the
			// character for later calls.
			if (checkRooms && tempCharacter.getLastRoomNumber() == -2) {

				tempCharacter.setLastRoomNumber(gridSelection.getRoomNumber((int)tempCharacter.getGridX(), (int)tempCharacter.getGridY()));

			}

			// Nearest party member by Manhattan distance; 100 stays when the party is empty, which
			// fails the 30-cell limit below.
			distToInt = 100;

			// which party member is closest?
			for (int ii = 0; ii < getExpeditionPlayers().size(); ii ++) {				 

				// distance
				baseDistToInt = (int)Math.abs(getExpeditionPlayers().get(ii).getGridX() - tempCharacter.getGridX())
						+ (int)Math.abs(getExpeditionPlayers().get(ii).getGridY() - tempCharacter.getGridY());

				if (baseDistToInt < distToInt)
					distToInt = baseDistToInt;
			}

			// now let's calculate see vs. hear distance
			if (distToInt <= 30) {

				// Range takes sight, or hearing when sight is 0 or when the monster
				// canSeeInvisible and hears farther, otherwise half the hearing if that beats
				// sight. Example: sight 6 and hearing 14 give 7 from half hearing; a negative room
				// number cuts it to 4.62, so a member 4 away is in range.
				float d = tempCharacter.stats.sightDistance;

				// ah, blind as a bat! 
				if (tempCharacter.stats.sightDistance == 0) {
					d = tempCharacter.stats.hearDistance;
					canHearEnemy = true;	
				}
				// spiders have naturally keen leg hairs
				else if (tempCharacter.stats.canSeeInvisible && tempCharacter.stats.hearDistance > tempCharacter.stats.sightDistance) {
					d = tempCharacter.stats.hearDistance;
					canHearEnemy = true;
				}
				// heavy breathers and rustling armour!
				else if ((int)(tempCharacter.stats.hearDistance * 0.5f) > d) {
					d = (int)(tempCharacter.stats.hearDistance * 0.5f);
					canHearEnemy = true;
				}	

				// adjust for rooms
				if (checkRooms && tempCharacter.getLastRoomNumber() < 0) {
					d *= 0.66f;
				}

				// in range, so join the party
				if (distToInt < d) {

					// Joining gives the monster the group id of c and turns it into an automated,
					// player-controlled expedition member; the library's joined-party record is a
					// semicolon-separated list of monster library ids.
					tempCharacter.groupId = c.groupId;
					tempCharacter.setPlayerControlled(true);
					tempCharacter.setAutomated(true);
					tempCharacter.setOnExpedition(true);
					
					// record monster that joined the party
					if (!ScreenManager.getInstance().getLibrary().monsterLibraryIdJoinedParty.equals(""))
						ScreenManager.getInstance().getLibrary().monsterLibraryIdJoinedParty += ";";
					
					ScreenManager.getInstance().getLibrary().monsterLibraryIdJoinedParty += tempCharacter.monsterLibraryId;
					
					// The party is rebuilt at once, so the new member already counts in the
					// distance checks for monsters later in this loop.
					updateExpeditionPlayers();
					
					tempCharacter.setMode(CharacterRenderer.tapSelectionModes.FOLLOWING, 0f);
					
					// voice
					ScreenManager.getInstance().getLibrary().playSound(tempCharacter.getRandomVoiceSound());
					
					if (hlo != null)
						hlo.add(Library.toTitleCase(tempCharacter.stats.getCharacterName()) + " has joined you.");

					combatCount ++;
				}
			}
		}

		return combatCount;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// set any monsters within range in combat for just that cycle
	// ----------------------------------------------------------------------------------------------------------
	public int setAnyMonstersWithinRangeInCombat(CharacterRenderer c, int cycle, Boolean showSleepHUD, GridSelectionStack gridSelection, Boolean checkRooms)
	{
		// Decides for each hostile, living, non-player monster on this decision cycle whether it
		// is in combat. Within 30 cells of the party, a sleeping monster may only snore, while an
		// awake one compares each member's distance with a range built from attack, sight or
		// hearing distance, reduced by rooms, line of sight and light, then scaled by aggression.
		// Monsters in range enter combat and are counted; others leave combat after more than two
		// turns since attacked.
		Log.i(TAG, "--------------------------------------------------------------------------------");
		Log.i(TAG, "                setAnyMonstersWithinRangeInCombat(cycle=" + cycle + ")");
		Log.i(TAG, "--------------------------------------------------------------------------------");		

		int distToInt = -1;
		int baseDistToInt = 100;
		int combatCount = 0;
		int i;
		
		int snoreCount = 0;

		c.getGridX();
		c.getGridY();

		for (i = 0; i < characters.size(); i ++)
		{
			tempCharacter = characters.get(i);
			
			if (tempCharacter.isPlayerControlled())
				continue;			
			
			if (tempCharacter.isFriendly())
				continue;

			// ignore turn?
			if (tempCharacter.timerDecisionCycle != cycle && cycle != -1)
				continue;

			if (tempCharacter.stats.isDead())
				continue;

			if (checkRooms && tempCharacter.getLastRoomNumber() == -2) {

				tempCharacter.setLastRoomNumber(gridSelection.getRoomNumber((int)tempCharacter.getGridX(), (int)tempCharacter.getGridY()));

			}

			distToInt = 100;

			// Index of the nearest member, used for the snoring volume; it stays -1 only when the
			// party is empty, where the 30-cell limit already skips that path.
			int whichCharacterWeAreTakingFromTheFormationLeader = -1;

			// which party member is closest?
			for (int ii = 0; ii < getExpeditionPlayers().size(); ii ++) {				 

				// distance
				baseDistToInt = (int)Math.abs(getExpeditionPlayers().get(ii).getGridX() - tempCharacter.getGridX())
						+ (int)Math.abs(getExpeditionPlayers().get(ii).getGridY() - tempCharacter.getGridY());

				if (baseDistToInt < distToInt) {
					whichCharacterWeAreTakingFromTheFormationLeader = ii;
					distToInt = baseDistToInt;
				}

			}

			// forced into combat (open door right beside a party member)
			Boolean forceIt = false;
			
			// close enough to a party member to notice them
			Boolean withinDistance = false;

			// now let's calculate see vs. hear distance
			if (distToInt <= 30) {

				int d = tempCharacter.stats.attackDistance;
				
				if (tempCharacter.getAIMode() == CharacterRenderer.aiModes.INVESTIGATE || 
						tempCharacter.getAIMode() == CharacterRenderer.aiModes.LISTENING) {
					// A monster in INVESTIGATE or LISTENING mode reaches 25% farther. With no
					// attack distance, -1 times 1.25 truncates back to -1, so the test below still
					// sees -1.
					d = (int)(d * 1.25f);
				}
				
				// Scales the renderer's aggression by half of how far the aggression stat is from
				// 1, floored at 0.2. Example: getAggression 0.8 with stat 1.4 gives 0.8 × 1.2 =
				// 0.96.
				float aggression = tempCharacter.getAggression() * (1f + (tempCharacter.stats.aggression - 1f) * 0.5f);
			
				// raise aggression to minimum
				if (aggression < 0.2f)
					aggression = 0.2f;
				
				// frustration causes us to lower aggression the longer we haven't been able to get to them
				Boolean frustration = false;
				
				// if in combat for a while but haven't hit, raise frustration
				if (tempCharacter.inCombat && tempCharacter.turnsSinceAttacked > 3 && !tempCharacter.stats.hasAttacked())
					frustration = true;
				
				Log.i(TAG, "@+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++"
						+ "++++++++++++++++++++++++++++++++++++++++++");
				Log.i(TAG, "@++++++++ " + tempCharacter.stats.getCharacterName() + 
						": inCombat=" + tempCharacter.inCombat + " mg=" + tempCharacter.groupId + 
						" rawAttackDist=" + d + " distToFL=" + distToInt);
				Log.i(TAG, "@++++++++ aiMode=" + tempCharacter.getAIMode().toString() 
						+ " aggression=" + aggression + " turnsSinceSawEnemy=" + tempCharacter.turnsSinceSawEnemy + 
						" turnsSinceAttacked=" + tempCharacter.turnsSinceAttacked + " waningCombat=" + frustration);
				Log.i(TAG, "@+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++"
						+ "++++++++++++++++++++++++++++++++++++++++++");
				
				// Sleeping monsters skip every range check, so withinDistance stays false for
				// them.
				if (tempCharacter.getAIMode() == CharacterRenderer.aiModes.ASLEEP) {
					// sleeping monsters may snore when the party is close
						
					int snoreDistance = 15;
						
					// At most two snores play per call, each with a 15 in 101 chance, and only
					// when the nearest member is under 15 cells away. Volume falls with distance
					// and blocked light: at 6 cells with 0.4 blocked, (1 - 6/15) × (1 - 0.3) =
					// 0.42.
					if (distToInt < snoreDistance && snoreCount < 2) {
						Log.i(TAG, "   * " + distToInt + " from formation leader");
						
						if (MathUtils.random(100) < 15) {
							
							float volume = (1f - (float)distToInt / (float)snoreDistance) * (1f - gridSelection.blockedLight((int)tempCharacter.getGridX(), (int)tempCharacter.getGridY(),
									(int)getExpeditionPlayers().get(whichCharacterWeAreTakingFromTheFormationLeader).getGridX(), (int)getExpeditionPlayers().get(whichCharacterWeAreTakingFromTheFormationLeader).getGridY(), true, false) * 0.75f);
							
							Log.i(TAG, "   * snoring volume: " + volume);

							if (volume > 0) {
								snoreCount ++;
								ScreenManager.getInstance().getLibrary().playSound(ScreenManager.getInstance().getLibrary().getSnoringSound(), volume);
							}
						}
					} 
					
				} else {
												
					// naturallyBlind marks that the range came from hearing, which makes the check
					// below use line-of-sight muffling instead of lighting. In combat the range is
					// raised to at least 5.
					Boolean naturallyBlind = false;
					
					// no attack distance set, or already fighting: use sight and hearing
					if (d == -1 || tempCharacter.inCombat) {
						// see distance is usually the more likely use case
						d = tempCharacter.stats.sightDistance;
						
						// ah, blind as a bat! 
						if (tempCharacter.stats.sightDistance == 0) {
							d = tempCharacter.stats.hearDistance;
							naturallyBlind = true;
							Log.i(TAG, "   * naturally blind");
						}
						// spiders have naturally keen leg hairs
						else if (tempCharacter.stats.canSeeInvisible && tempCharacter.stats.hearDistance > tempCharacter.stats.sightDistance) {
							d = tempCharacter.stats.hearDistance;
							
							Log.i(TAG, "   * echolocation");  
							
							naturallyBlind = true;
						}
						// heavy breathers and rustling armour!
						else if ((int)(tempCharacter.stats.hearDistance * 0.5f) > d) {
							d = (int)(tempCharacter.stats.hearDistance * 0.5f);
							naturallyBlind = true;
							
							Log.i(TAG, "   * very good hearing"); 
						}	
						
						// always 5 grids in combat
						if (tempCharacter.inCombat && d < 5)
							d = 5;
					}

					Log.i(TAG, "   * attackDistance=" + d + " usingHearing=" + naturallyBlind);

					int numCharactersChecked = 0;
					
					// check against each party member
					for (int ii = 0; ii < getExpeditionPlayers().size(); ii ++) {		
						
						int dist = (int) (Math.abs(getExpeditionPlayers().get(ii).getGridX() - (int)tempCharacter.getGridX() )
								+ Math.abs(getExpeditionPlayers().get(ii).getGridY() - (int)tempCharacter.getGridY()));

						// Out of combat, members farther than twice the range are skipped before
						// the costlier checks; in combat every member is checked.
						if (!tempCharacter.inCombat && dist > d * 2.0f)
							continue; // these checks apply to at least 2x the amount of their attack ranges
						
						++numCharactersChecked;
						
						float shield = 0f;

						Boolean muffling = false;
						Boolean sameRoom = false;

						Log.i(TAG, "checking against " + getExpeditionPlayers().get(ii).stats.getCharacterName());

						// when the bad guy is already fighting
						if (tempCharacter.inCombat) {
							Log.i(TAG, "   * I'm already in combat");
						}
						// rooms will block out close detection if monster out of see then hearing range
						// if in the same room, see and hear still work
						else if (checkRooms && gridSelection != null) {
							
							Log.i(TAG, "   * my room # is " + tempCharacter.getLastRoomNumber() 
									+ ", they're in room " + getExpeditionPlayers().get(ii).getLastRoomNumber());

							// Same room needs equal cached room numbers that are at least 0 and
							// not 999, and an unhidden monster; the aggression scaling later
							// triples the range for it.
							if (getExpeditionPlayers().get(ii).getLastRoomNumber() == tempCharacter.getLastRoomNumber() && 
									tempCharacter.getLastRoomNumber() >= 0 && tempCharacter.getLastRoomNumber() != 999 &&
									!tempCharacter.stats.hidden) {

								sameRoom = true;

							} else if (dist == 1 && !tempCharacter.stats.hidden) {							

								// either tile being an open door is enough
								forceIt = gridSelection.isDoorOpen((int)tempCharacter.getGridX(), (int)tempCharacter.getGridY())
										|| gridSelection.isDoorOpen((int)getExpeditionPlayers().get(ii).getGridX(), 
												(int)getExpeditionPlayers().get(ii).getGridY());

								// An adjacent unhidden monster is forced into combat when either
								// tile is an open door, bypassing light and range, unless it lies
								// in wait.
								if (forceIt)
									Log.i(TAG, "   * forceIt! - door was opened and they're right there");										

							} else if (getExpeditionPlayers().get(ii).getLastRoomNumber() != tempCharacter.getLastRoomNumber() &&
									((getExpeditionPlayers().get(ii).getLastRoomNumber() >= 0 && getExpeditionPlayers().get(ii).getLastRoomNumber() != 999)
									|| tempCharacter.getLastRoomNumber() >= 0)) {

								// different rooms
								muffling = true;

								// Across rooms, detection is muffled and blocked line of sight
								// removes it entirely. usePast turns false when either side isLow
								// and the other is not wingedFlying.
								Boolean usePast = true;
								
								if (getExpeditionPlayers().get(ii).isLow() && !tempCharacter.wingedFlying)
									usePast = false;
								
								if (tempCharacter.isLow() && !getExpeditionPlayers().get(ii).wingedFlying)
									usePast = false;
								
								if (!usePast)
									Log.i(TAG, "   * someone is low, can't see past objects");

								if (gridSelection.blockedLOS((int)tempCharacter.getGridX(), (int)tempCharacter.getGridY(), 
										(int)getExpeditionPlayers().get(ii).getGridX(), (int)getExpeditionPlayers().get(ii).getGridY(), tempCharacter.getId(), usePast, false)) {
									Log.i(TAG, "   * something is blocking LOS");
									shield = 1f;
								}																			

							}
						} else {
							
							// Without room data, a water-only monster is blinded unless c, the
							// character passed in, is in water; the member being checked is not
							// tested.
							if (tempCharacter.stats.waterOnly && !c.inWater) {
								
								Log.i(TAG, "   * blocked sight - not in the water together");
								shield = 1f;
								
							}
						} 

						// check to see if light blocks vision
						if (!forceIt && shield < 1f && !tempCharacter.inCombat && gridSelection != null) {

							// see: vision
							if (!naturallyBlind) {
								
								// Sight range is first cut by the light blocked between monster
								// and member, then by darkness at the member's spot.
								shield = gridSelection.blockedLight((int)tempCharacter.getGridX(), (int)tempCharacter.getGridY(), 
										(int)getExpeditionPlayers().get(ii).getGridX(), (int)getExpeditionPlayers().get(ii).getGridY(), 
										true, false);

								if (shield < 1f) {
									
									// add in lighting
									float target = ScreenManager.getInstance().getLibrary().getRenderer().getLightingInSpot((int)getExpeditionPlayers().get(ii).getGridX(), 
											(int)getExpeditionPlayers().get(ii).getGridY());

									// if the spot is dark, adjust with night vision
									if (target < 0.8) {
										Log.i(TAG, "   target light = " + target + " nightVision=" + tempCharacter.stats.getNightVision() +
												" sightBlocking=" + shield);
										
										// night vision
										if (tempCharacter.stats.getNightVision() > 0)
											Log.i(TAG, "   night vision makes that " + ( (1f - target) * tempCharacter.stats.getNightVision() + target));

										// A spot with light below 0.8 adds to the blocked share in
										// proportion to what is still visible, and night vision
										// cancels part of it. Example: blocked 0.2, spot light
										// 0.5, night vision 0.4 gives 0.2 + 0.8 × 0.5 × 0.6 =
										// 0.44.
										shield = shield + (1f - shield) * ( (1f - target) * (1f - tempCharacter.stats.getNightVision()));

									}										
								}

								Log.i(TAG, "   light blocked = " + shield);

								// hearing
							} else {

								// usePast is false when the member does not block line of sight
								// and the monster is not wingedFlying.
								Boolean usePast = true;
								
								if (!getExpeditionPlayers().get(ii).blocksLOS() && !tempCharacter.wingedFlying)
									usePast = false;
								
								if (!usePast)
									Log.i(TAG, "   * target is low, can't see past objects");

								// if blocking LOS, hearing is muffled 50%
								if (gridSelection.blockedLOS((int)getExpeditionPlayers().get(ii).getGridX(), (int)getExpeditionPlayers().get(ii).getGridY(), 
										(int)tempCharacter.getGridX(), (int)tempCharacter.getGridY(), tempCharacter.getId(), usePast, true)) {

									Log.i(TAG, "   LOS blocked - muffles hearing");
									shield = 0.5f;
								} 

								// if not in the same room, hearing is muffled as well
								if (checkRooms && (tempCharacter.getLastRoomNumber() >= 0 || getExpeditionPlayers().get(ii).getLastRoomNumber() > 0)
										&& tempCharacter.getLastRoomNumber() != getExpeditionPlayers().get(ii).getLastRoomNumber()) {

									Log.i(TAG, "   not in same room - muffles hearing");
									// Blocked line of sight and different rooms both set the share
									// to 0.5 rather than stacking, so hearing is at most halved.
									shield = 0.5f;
								}
							}
						}

						// adjust the distance by the total amount blocked
						shield = MathUtils.clamp(shield, 0f, 1f);
						// The range becomes the base times the unblocked share; in combat it is
						// multiplied by 3 × aggression, and out of combat, when unhidden, by 1.5,
						// 3 or 1.25 × aggression for different rooms, same room or otherwise,
						// rounded. Example: range 8 and share 0.44 give 4; with aggression 0.96 in
						// the same room, 4 × 2.88 + 0.5 truncates to 12.
						int newDistance = (int)(d * (1f - shield));								

						// increase per aggression
						if (tempCharacter.inCombat) {
							newDistance = (int)(newDistance * (aggression * 3f));
						} else if (!tempCharacter.stats.hidden) {

							if (checkRooms && muffling) {									
								newDistance = (int)(newDistance * (aggression * 1.5f) + 0.5f);
							} else if (checkRooms && sameRoom) {
								newDistance = (int)(newDistance * (aggression * 3f) + 0.5f);
							} else {
								newDistance = (int)(newDistance * (aggression * 1.25f) + 0.5f);
							}

						}
						
						// in combat for a while without attacking, so interest wanes
						if (frustration) {
							
							// check vs. time since seeing the enemy
							float perc = 1f - (float)tempCharacter.turnsSinceSawEnemy * 0.2f;
							
							// check vs. rooms
							if (checkRooms && getExpeditionPlayers().get(ii).getLastRoomNumber() != tempCharacter.getLastRoomNumber())
								perc *= 0.5f;
							
							// Frustration, meaning over three turns in combat since attacked with
							// no attack made, shrinks the range by 20% per turn since seeing the
							// enemy, halved again across rooms, floored at 0. Example: 2 turns
							// give 0.6, across rooms 0.3, so 12 becomes 3.
							if (perc < 0f)
								perc = 0f;
							
							newDistance = (int)(newDistance * perc);
							
							Log.i(TAG, "   * req. distance reduced " + (int)(perc * 100f) + "% due to lowering aggression");
						}

						// is this monster in range?
						if (dist <= newDistance) {
							// One member in range is enough; the flag is not reset between
							// members.
							withinDistance = true;
						}										

						Log.i(TAG, "   * distance=" + dist + " req. dist=" + newDistance 
								+ " ... within dist?" + withinDistance + " (forceIt=" + forceIt + ")");
					}
					
					if (numCharactersChecked == 0)
						Log.i(TAG, "   * no one close enough to matter (2x attackDistance)");
					
				}																
			}			
			
			// A hidden monster with no attack distance stays out of combat regardless of the
			// checks above, forced contact included.
			if (!tempCharacter.inCombat && tempCharacter.stats.hidden && tempCharacter.stats.attackDistance == -1) {
				Log.i(TAG, "   * laying in wait");
				withinDistance = false;
				forceIt = false;
			}

			if (!withinDistance && !forceIt) {				
				
				// Leaving combat also needs more than two turns since attacked, so a monster just
				// hit stays in.
				if (tempCharacter.inCombat && tempCharacter.turnsSinceAttacked > 2)
					tempCharacter.takeCharacterOutOfCombat();

			} else {										
				if (!tempCharacter.inCombat)
					tempCharacter.putCharacterInCombat();
				
				// Counted whether it just entered combat or was already in it.
				combatCount ++;
			}

		} 

		Log.i(TAG, "------------------------------ end setAnyMonstersWithinRangeInCombat() --------------------------------");		

		return combatCount;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// add character
	// ----------------------------------------------------------------------------------------------------------
	public UUID addCharacter(CharacterRenderer c) {		
		
		Log.i(TAG, "Adding " + c.stats.getCharacterName() + " to character list");
		
		// No duplicate or null check is made, and the party cache is not refreshed.
		characters.add(c);
		return c.getId();
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// add character
	// ----------------------------------------------------------------------------------------------------------
	public UUID addCharacter(SpriterRenderer sourceSpriter, int animationNumber, float x, float y, int id, Boolean friendly, BitmapFont font) {
		
		// this is a human-type avatar if added via this method
		CharacterRenderer soldier = new CharacterRenderer(sourceSpriter, animationNumber, x, y, id, friendly, font);
		
		// Characters made here get the shared library and the HUMAN being type.
		soldier.setLibrary(ScreenManager.getInstance().getLibrary());
		soldier.stats.beingType = Monster.monsterTypes.HUMAN;
		
		characters.add(soldier);
		return soldier.getId();
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// getCharacter
	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getCharacter(int x, int y) {
		
		for (int i = 0; i < characters.size(); i ++) {
			if (characters.get(i) == null)
				continue;
			
			// Positions are rounded by adding 0.5 before truncating, so gridX 3.6 matches x 4; the
			// first character in list order on the cell wins.
			if ((int)(characters.get(i).getGridX() + 0.5f) == x && (int)(characters.get(i).getGridY() + 0.5f) == y)
				return characters.get(i);
		}
		
		return null;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get a character based on a perceived grid location (position plus displacement)
	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getCharacterPerceived(int x, int y) {
		
		for (int i = 0; i < characters.size(); i ++) {
			if (characters.get(i) == null)
				continue;
			
			// Compares the displaced position, so a character is found where it appears rather
			// than on its real cell; gridX 3.2 with displacement 1 matches x 4.
			if ((int)(characters.get(i).getGridX() + characters.get(i).stats.getDisplacementX() + 0.5f) == x && 
					(int)(characters.get(i).getGridY() + characters.get(i).stats.getDisplacementY() + 0.5f) == y)
				return characters.get(i);
		}
		
		return null;
	}	
	
	// ----------------------------------------------------------------------------------------------------------
	// getEnemy of an attacker at x, y
	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getEnemy(CharacterRenderer attackerSoldier, int x, int y) {
		
		for (int i = 0; i < characters.size(); i ++) {
			if (characters.get(i) == null)
				continue;
			
			if ((int)(characters.get(i).getGridX() + 0.5f) == x && (int)(characters.get(i).getGridY() + 0.5f) == y) {
				// A character on the cell that is not an enemy is passed over, so the first enemy
				// found on that cell is returned.
				if (attackerSoldier.isMyEnemy(characters.get(i))) {
					return characters.get(i);
				}
			}
		}
		
		return null;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// getCharacter - based on UUID
	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getCharacter(UUID id) {
		for (int i = 0; i < characters.size(); i ++) {
			if (characters.get(i) == null)
				continue;
			
			// Matches by the string form of the UUID.
			if (characters.get(i).getId().toString().equals(id.toString()))
				return characters.get(i);
		}
		
		return null;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// getCharacter - based on name
	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getCharacterByName(String name) {
		for (int i = 0; i < characters.size(); i ++) {
			if (characters.get(i) == null)
				continue;
			
			// First character with exactly that name; characters whose name is null are skipped.
			if (characters.get(i).stats.getCharacterName() != null && characters.get(i).stats.getCharacterName().equals(name))
				return characters.get(i);
		}
		
		return null;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// check to see if a character is on a given grid and is carrying a light source - returns 
	// that character if yes
	//
	// checks to see if either carrying a torch OR has fire weapons drawn
	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer checkGridForCharacterWithFire(int gridX, int gridY) {
		
		// Only the character getCharacter(int, int) finds on the cell is tested: a torch in either
		// hand counts, or, with weapons drawn, a weapon with fire damage that is not a wand or
		// staff, primary slot before secondary.
		if (getCharacter(gridX, gridY) != null) {
			
			if (getCharacter(gridX, gridY).hasTorchPrimary() || getCharacter(gridX, gridY).hasTorchSecondary())
				return getCharacter(gridX, gridY);
			
			// fire weapons?
			if (getCharacter(gridX, gridY).weaponsDrawn) {
				if (getCharacter(gridX, gridY).getWeaponForPrimarySlot() != null && 
						getCharacter(gridX, gridY).getWeaponForPrimarySlot().baseFireDmg > 0 &&
						getCharacter(gridX, gridY).getWeaponForPrimarySlot().weaponType != Weapon.weaponTypes.WAND &&
						getCharacter(gridX, gridY).getWeaponForPrimarySlot().weaponType != Weapon.weaponTypes.STAFF) {
					return getCharacter(gridX, gridY);					
				} else if (getCharacter(gridX, gridY).getWeaponForSecondarySlot() != null &&
						getCharacter(gridX, gridY).getWeaponForSecondarySlot().baseFireDmg > 0 &&
						getCharacter(gridX, gridY).getWeaponForSecondarySlot().weaponType != Weapon.weaponTypes.WAND &&
						getCharacter(gridX, gridY).getWeaponForSecondarySlot().weaponType != Weapon.weaponTypes.STAFF) {
					return getCharacter(gridX, gridY);
				}				
			}	
		}
		
		return null;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get random character
	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getRandomCharacter() {
		
		if (characters.size() == 0)
			return null;
		
		// MathUtils.random(n) includes n, so this covers every index from 0 to size - 1.
		int i = MathUtils.random(characters.size() - 1);
		return characters.get(i);
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// getCharacter - based on string UUID
	// ----------------------------------------------------------------------------------------------------------
	public CharacterRenderer getCharacter(String id) {
		for (int i = 0; i < characters.size(); i ++) {
			if (characters.get(i) == null)
				continue;
			
			if (characters.get(i).getId().toString().equals(id))
				return characters.get(i);
		}
		
		return null;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// set game speed
	// ----------------------------------------------------------------------------------------------------------
	public void setGameSpeed(float f) {

		for (int i = 0; i < getCharacters().size(); i ++)
		{
			if (getCharacters().get(i) == null)
				continue;

			getCharacters().get(i).setGameSpeed(f);
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// removeCharacter - based on UUID
	// ----------------------------------------------------------------------------------------------------------
	public void removeCharacter(UUID id, Boolean dispose) {
		
		int iID = -1;
		
		// Scans the whole list, so if the id appears more than once the last match is removed; the
		// party cache is not refreshed.
		for (int i = 0; i < characters.size(); i ++) {
			
			if (characters.get(i).getId().toString().equals(id.toString()))
					iID = i;
			
		}
		
		if (iID != -1) {
			Log.i(TAG, "Removing character " + characters.get(iID).stats.getCharacterName());
			
			if (dispose)
				characters.get(iID).dispose();
			
			characters.remove(iID);
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// removeCharacter - based on soldier
	// ----------------------------------------------------------------------------------------------------------
	public void removeCharacter(CharacterRenderer id, Boolean dispose) {
		
		Log.i(TAG, "Removing character " + id.stats.getCharacterName());
		
		if (dispose)
			id.dispose();
		
		// ArrayList.remove(Object) drops the first equal entry; disposal happens beforehand
		// whether or not the character was in the list.
		characters.remove(id);
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// remove dead
	// ----------------------------------------------------------------------------------------------------------
	public void removeDead() {
		
		int iID = 0;
		
		// Each pass finds the last character that is dead or has lifespan 0, disposes and removes
		// it, and repeats until a pass finds none; the party is rebuilt afterwards.
		while (iID != -1) {
			
			iID = -1;
			
			for (int i = 0; i < characters.size(); i ++) {
				
				// dead character
				if (characters.get(i).stats.isDead())
					iID = i;
					
				// expired character
				if (characters.get(i).stats.lifespan == 0)
					iID = i;
			}
			
			if (iID != -1) {
				Log.i(TAG, "Removing dead character " + characters.get(iID).stats.getCharacterName());
				
				characters.get(iID).dispose();
				characters.remove(iID);
			}
		}
		
		// refresh character list
		updateExpeditionPlayers();
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// remove summoned
	// ----------------------------------------------------------------------------------------------------------
	public void removeSummoned(Boolean death) {
		
		// With death true every character with a lifespan of 0 or more is removed, otherwise only
		// those at exactly 0. Example: lifespan 3 is removed only when death is true.
		int iID = 0;
		
		while (iID != -1) {
			
			iID = -1;
			
			for (int i = 0; i < characters.size(); i ++) {
				
				// summoned character
				if (death && characters.get(i).stats.lifespan > -1)
					iID = i;
				
				// expired summon
				if (characters.get(i).stats.lifespan == 0)
					iID = i;
			}
			
			if (iID != -1) {
				Log.i(TAG, "Removing summoned character " + characters.get(iID).stats.getCharacterName());
				
				characters.get(iID).dispose();
				characters.remove(iID);
			}
		}
		
		// refresh character list
		updateExpeditionPlayers();
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// get rid of local enemies (does nothing)
	// ----------------------------------------------------------------------------------------------------------
	public void removeMonsterGroup(String groupId) {
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// remove all characters that aren't player-controlled (monsters)
	// ----------------------------------------------------------------------------------------------------------
	public void removeNonPlayers() {
		
		// Repeats until no non-player character remains, disposing each one; the party cache is
		// left as it was.
		int iID = 0;
		
		while (iID != -1) {
			
			iID = -1;
			
			for (int i = 0; i < characters.size(); i ++) {
				
				// look for monsters
				if (!characters.get(i).isPlayerControlled())
					iID = i;
			}
			
			if (iID != -1) {
				Log.i(TAG, "Removing non-player character " + characters.get(iID).stats.getCharacterName());
				
				characters.get(iID).dispose();
				characters.remove(iID);
			}
		}
		
	}
}
