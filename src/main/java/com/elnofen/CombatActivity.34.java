package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable
{

    private static final String TAG = "CombatActivity";

	private float FRAME_DURATION;
	/** Map data. **********************************************************************************/
	private int mapWidth, mapHeight;

	/** Radar. *************************************************************************************/
	private RadarDrawer radar;

	/** Library. ***********************************************************************************/
	Library library;

	/** Objects ************************************************************************************/
	private ObjectList objects;

	/** Characters in level ************************************************************************/
	private CharacterList characters;

	/** Ordered list of characters. ****************************************************************/
	private ArrayList<CharacterRenderer> orderedCharacterList;

	/** Current character and main player's character ***********************************************/
	private CharacterRenderer currentCharacter, playerCharacter;

	/** Active effects list. ***********************************************************************/
	private ActiveEffectsList activeEffects;

	/** Grid tile selection stack. *****************************************************************/
	private GridSelectionStack selectionStack;

	/** Temporary list for storing defenders. ******************************************************/
	ArrayList<CharacterRenderer> tempDefenders;


    /**
     * Checks for shock travel when applicable in the case of a melee attack.
     */
    public void checkForShockTravel(ArrayList<CharacterRenderer> shockedDefendersMelee, int x, int y, Ability effectiveAbility)
    {
        // Shock travels only from a wet origin cell, so a dry cell returns before any logging or
        // neighbour lookups.
        if (!selectionStack.isCellWet(x, y)) return;
        if (effectiveAbility.shockSpreads() )
        {
            Log.i(TAG, "shock effect done at wet spot "+x+", "+y+" checking perimeter");
            // The four passes visit the right, left, y+1 and y-1 neighbours in turn. Diagonals are
            // never checked, and shock spreads only one cell, with no chain from neighbour to
            // neighbour.
            for (int k=0; k<4; k++)
            {
                int newX, newY;

                if (k==0) { newX=x+1; newY=y; }
                else if (k==1) { newX=x-1; newY=y; }
                else if (k==2) { newX=x; newY=y+1; }
                else { newX=x; newY=y-1; }

                if (newX>=0 && newX<mapWidth-1 && newY>=0 && newY<=mapHeight-1)
                {
                    if (selectionStack.isCellWet(newX, newY) )
                    {
                        CharacterRenderer newTarget = selectionStack.checkSquareForCharacter(newX, newY);
                        if (newTarget != null)
                        {
                            boolean valid = true;

                            // A target is kept only if it is alive, not invulnerable (unless the
                            // ability has hitHidden), not immune to this ability, not winged
                            // flying and not water walking.
                            if (newTarget.stats.isDead() ) valid = false;
                            else
                            {
                                if (newTarget.stats.isInvulnerable() && !effectiveAbility.hitHidden ) valid = false;
                            }

                            if (newTarget.isImmuneToAbility(effectiveAbility)) valid = false;
                            if (newTarget.wingedFlying) valid = false;
                            if (newTarget.stats.isWaterWalking() ) valid=false;

                            if (valid)
                            {
                                // Appends to the caller's list without clearing it, so earlier
                                // entries are kept.
                                shockedDefendersMelee.add(newTarget);
                                Log.i(TAG, "   * "+newTarget.stats.getCharacterName()+" is on wet spot "+newX+", "+newY+" ... added");
                            }
                            else Log.i(TAG, "   * "+newTarget.stats.getCharacterName()+" on wet spot "+newX+", "+newY+" is immune");
                        }
                    }
                }
            }
        }
    }


    /**
     * Checks for shock travel when applicable in the case of a ranged attack.
     */
    public void checkForShockTravelRanged(ArrayList<CharacterRenderer> shockedDefendersRanged, int x, int y, Weapon effectiveWeapon)
    {
        if (!selectionStack.isCellWet(x, y) ) return;
		// Ranged shock spreads only for weapons with a positive base shock damage; zero or
		// negative does nothing.
		if (effectiveWeapon.baseShockDmg > 0)
        {
            Log.i(TAG, "shock effect done at wet spot "+x+", "+y+" checking perimeter");
            for (int k=0; k<4; k++)
            {
                int newX, newY;

                if (k==0) { newX=x+1; newY=y; }
                else if (k==1) { newX=x-1; newY=y; }
                else if (k==2) { newX=x; newY=y+1; }
                else { newX=x; newY=y-1; }

                if (newX>=0 && newX<mapWidth-1 && newY>=0 && newY<=mapHeight-1)
                {
                    if (selectionStack.isCellWet(newX, newY))
                    {
                        CharacterRenderer newTarget = selectionStack.checkSquareForCharacter(newX, newY);

                        if (newTarget != null)
                        {
                            boolean valid = true;

                            // Unlike the melee check, invulnerability always excludes here, and a
                            // shock resist of 1.0 or more counts as full immunity.
                            if (newTarget.stats.isDead() ) valid = false;
							else if (newTarget.stats.isInvulnerable() ) valid = false;
							else if (newTarget.stats.getShockResist() >= 1.0f) valid = false;

                            if (newTarget.wingedFlying) valid = false;
                            if (newTarget.stats.isWaterWalking() ) valid=false;

                            if (valid)
                            {
                                shockedDefendersRanged.add(newTarget);
                                Log.i(TAG, "   * "+newTarget.stats.getCharacterName()+" is on wet spot "+newX+", "+newY+" ... added");
                            }
                            else Log.i(TAG, "   * "+newTarget.stats.getCharacterName()+" on wet spot "+newX+", "+newY+" is immune");
                        }
                    }
                }
            }
        }
    }


	/**
	*  Checks for friendly fire if there is an attack on the player's team.
	*
	*  @param  attackerR   the thing attacking
	*  @param  defenderR   the player's character affected
	*  @param  attackerName  label written to the log
	*/  // ****************************************************************************************/
	public void checkFriendlyFire(CharacterRenderer attackerR, CharacterRenderer defenderR, String attackerName)
	{
		// Only a hit between two different player-controlled characters counts, and only when the
		// defender's lifespan is -1.
		if (attackerR.isPlayerControlled() && defenderR.isPlayerControlled() && attackerR != defenderR)
		{
			if (defenderR.stats.lifespan == -1)
			{
				Log.i(TAG, "checkFriendlyFire("+attackerName+")");
				for (int i=0; i<orderedCharacterList.size(); i++)
				{
					CharacterRenderer rendererX = orderedCharacterList.get(i);
					if (rendererX != null)
					{
						// Every player-controlled character except the main player loses morale,
						// including the defender itself.
						if (rendererX.isPlayerControlled() && !rendererX.isMainPlayer())
                        {
							Boolean moraleOk = true;

							if (attackerR.activeAbility != null)
							{
								// An active ability whose morale class is "X" causes no morale
								// loss for anyone.
								if (attackerR.activeAbility.moraleClass.equals("X")) moraleOk = false;
							}

							if (moraleOk)
							{
								// The base loss falls between 0.10 and 0.25 and is rounded to two
								// places; for example, a draw of 0.0734 gives 0.1734, which rounds
								// to 0.17.
								float morale = MathUtils.random(0.15f) + 0.10f;
								morale = round(morale, 2);

								if (rendererX.getId() == defenderR.getId() )
                                {
                                    // The character actually hit takes an extra 0.25, for a loss
                                    // of 0.35 to 0.50.
                                    morale += 0.25f;
                                    addToHistoryLog(defenderR.stats.getCharacterName()+" is hit by friendly fire ... not good for morale!");
                                }
								else
                                {
                                    // The team-wide message is skipped when the player's own
                                    // character was hit.
                                    if (defenderR.getId() != playerCharacter.getId() ) addToHistoryLog("The friendly fire against a member of your team has a negative morale effect on "+rendererX.stats.getCharacterName()+"!");
                                }

								// The loss is scaled by the player's morale modifier; for example,
								// 0.17 with moraleMod 0.2 gives -0.136.
								rendererX.stats.addToMorale(-morale * (1.0f-playerCharacter.stats.moraleMod), characters.getMainPlayer().stats.moraleMod);

								rendererX.addNotification("MORALE", Notification.iconTypes.MINUS);
							}
						}
					}
				}
			}
		}
	}


    /**
     * Handle opportunity attack.
     */
    public void handleOpportunityAttack(ActiveEffectsList.AbilityCaster abilityCaster, int x, int y)
    {
        String defenderName = "null";

        if (abilityCaster.caster.getTarget() != null)
            defenderName = abilityCaster.caster.getTarget().stats.getCharacterName();

        Log.i(TAG, "[][][][][][][][ OPPORTUNITY ATTACK - " + x + ", " + y + " ][][][][][]");

        Log.i(TAG, abilityCaster.caster.stats.getCharacterName() + " can use " + abilityCaster.ability.name + " as " + currentCharacter.stats.getCharacterName() + " passes by (target is " + defenderName + ")");
        // tempDefenders is a shared scratch list, cleared so the passing character is the only
        // defender.
        tempDefenders.clear();
        tempDefenders.add(currentCharacter);

        // The secondary slot is used only when the primary is empty; with neither, nothing happens
        // and no cooldown is spent.
        Weapon w = abilityCaster.caster.getWeaponForPrimarySlot();
        if (w == null) w = abilityCaster.caster.getWeaponForSecondarySlot();

		if (w != null)
		{
			Boolean isRanged = false;
			// Dual-use weapons strike in melee even when they are ranged.
			if (w.isRangedWeapon() && !w.isDualUse())
				isRanged = true;

			// The ability and the attack cell must be set before startAttack; activeAbility is
			// cleared again once the attack resolves.
			abilityCaster.caster.activeAbility = abilityCaster.ability;
			abilityCaster.caster.setAttackX((int) currentCharacter.getGridX());
			abilityCaster.caster.setAttackY((int) currentCharacter.getGridY());

			library.playSound(abilityCaster.ability.getProjectileSound(abilityCaster.caster));
			abilityCaster.caster.setMode(CharacterRenderer.tapSelectionModes.SPELL_CASTING, 0);
			activeEffects.addEffect(library, "[T]STATIC_BOLTS", abilityCaster.caster, true, 1.0f, (int) abilityCaster.caster.getGridX(), (int) abilityCaster.caster.getGridY(), (int) abilityCaster.caster.getGridX(), (int) abilityCaster.caster.getGridY(), 1.0f, 1.0f, false, 1, false, false, true, abilityCaster.ability, null, CharacterRenderer.tapSelectionModes.SPELL_CASTING, null, false, false, "", "", -1);
			startAttack(abilityCaster.caster, null, tempDefenders, isRanged, false, false);
			resolveAttack(null, currentCharacter, tempDefenders, false, "opportunity attack", false);
			currentCharacter.setPause(1.50f);
			abilityCaster.caster.stats.getAbility(abilityCaster.ability.UID).setCooldownCounter(true);
			abilityCaster.caster.stats.getAbility(abilityCaster.ability.UID).useIt();
			abilityCaster.caster.stats.setOpportunityAttack(true);
			abilityCaster.caster.activeAbility = null;
			// The passing character loses all remaining attacks for the turn.
			currentCharacter.stats.useAllAttacks();
		}
		else Log.i(TAG, abilityCaster.caster.stats.getCharacterName()+" doesn't have an equipped weapon!");
        Log.i(TAG, "[][][][][][][][][][][][][][][][][][][][][][][][][][]");
    }


	/**
	*  Handles an attack on a machine object. If the machine is active, the sound and the effect
	*  of the ability named in its special param are started.
	*
	*  @param attackerR  the attacking object
	*  @param x, y  grid coordinates of the machine object to attack.
	*/  // ****************************************************************************************/
	public void handleSpecialAttack(CharacterRenderer attackerR, int x, int y)
	{
		// Check the machine object counter. Is the machine active?
		String machineTileId = selectionStack.getMachineObjectCounter(x, y);
		// An empty counter means there is no machine at this cell, so nothing happens.
		if (!machineTileId.equals(""))
		{
			Log.i(TAG, "machine object found at attack spot "+x+", "+y);

			// Trigger the effect specified in the special param:
			if(machineTileId.equals("0"))
			{
				// The machine object is looked up at the attacker's attack cell, not at x, y.
				ObjectItem objectItem = objects.getObjectItemByType(attackerR.getAttackX(), attackerR.getAttackY(), "machine");
				if (objectItem != null)
				{
					Log.i(TAG, "   specialParam="+objectItem.specialParam);
					Ability a2 = library.getAbilityFromLibrary(objectItem.specialParam);

					if (a2 != null)
					{
						addToHistoryLog("The strange machine is hit, causing a shock blast to emanate from it.");

						// Start the ability sfx.
						if (!a2.getProjectileSound(null).equals(""))
						{
							// The sound waits 24 frame durations; at 1/30 s per frame that is 0.8
							// s.
							float delay = FRAME_DURATION * 3 * 8.0f;
							library.playSoundWithDelay(a2.getProjectileSound(null), delay);
						}

						// The effect's size comes from getAOE with the attacker's ability factor.
						// Damage and state change are left to resolveSpecialAttack.
						activeEffects.addEffect(library, a2.effect, null, true, 1.0f, x, y, x, y, 1.0f, 3.0f, false, 1, true, true, false, a2, currentCharacter, CharacterRenderer.tapSelectionModes.NOTHING, null, true, false, "","", a2.getAOE(attackerR.stats.getAbilityFactor(a2.UID)) );
					}
					else Log.i(TAG, "   ability not found");
				}
				else 
				{
					addToHistoryLog("The strange machine is hit but nothing happens. Maybe it is broken?");
					Log.i(TAG, "   no corresponding object found at "+attackerR.getAttackX()+", "+attackerR.getAttackY());
				}
			}
			else
			{
				addToHistoryLog("The strange machine is hit but nothing happens.");
				Log.i(TAG, "   hit machine is inactive");
			}
		}
	}


	/**
	*  Resolve a special attack on a machine object. Change the state of the machine object and do
	*  whatever damage has been configured in its effect.
	*
	*  @param attackerR  the attacking object
	*  @param x, y  grid coordinates of the machine object to attack.
	*/  // ****************************************************************************************/
	public void resolveSpecialAttack(CharacterRenderer attackerR, int x, int y)
	{
		// Check the machine object counter. Is the machine active?
		String machineTileId = selectionStack.getMachineObjectCounter(x, y);
		if (!machineTileId.equals(""))
		{
			Log.i(TAG, "machine object found at attack spot "+x+", "+y);

			if(machineTileId.equals("0"))
			{
				ObjectItem objectItem = null;
				objectItem = objects.getObjectItemByType(attackerR.getAttackX(), attackerR.getAttackY(), "machine");
				if (objectItem != null)
				{
					Log.i(TAG, "   specialParam="+objectItem.specialParam);
					Ability a2 = library.getAbilityFromLibrary(objectItem.specialParam);

					if (a2 != null)
					{
						// Change the state:
						selectionStack.setInteractGrid(attackerR.getAttackX(), attackerR.getAttackY(), "M4");
						// Update the tile graphic of the affected object.
						String next = library.getMapTileIdChoices("", "", "", "", "", "", "machine_inactive", false);
						objectItem.setMapTileId(next, false);
						objectItem.animationRelativeSpeed = 2.0f;
						// The inverse speed is cached alongside the speed; 2.0 gives 0.5.
						objectItem.inverseAnimationRelativeSpeed = 1.0f / objectItem.animationRelativeSpeed;
						Log.i(TAG, "   changing machine tileId to "+next);
						// Blockers and the radar are refreshed because the tile graphic changed.
						selectionStack.updateGridBlockers(x, y);
						radar.updateMapPiece(x, y, false);

						// Update lighting locally
						library.getRenderer().updateObjectLighting(selectionStack, (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY());


						// Resolve ability effect on targets:
						ArrayList<CharacterRenderer> defenders = new ArrayList<CharacterRenderer>();
						// The radius here is the ability's raw areaOfEffect, not the factor-scaled
						// value used for the visual effect.
						int AreaOfEffect = a2.areaOfEffect;

						// Every living character in range is hit, with no team filter, so the
						// attacker can be hit too.
						for (int i=0; i<orderedCharacterList.size(); i++)
						{
							CharacterRenderer defenderR = null;
							defenderR = orderedCharacterList.get(i);
							if (defenderR != null)
							{
								boolean validTarget = true;

								// Invulnerable characters are hit only when the current
								// character's active ability has hitHidden.
								if (defenderR.stats.isInvulnerable() && !currentCharacter.activeAbility.hitHidden ) validTarget = false;
								if (defenderR.stats.isDead()) validTarget = false;

								if (validTarget)
								{
									// Range is the Manhattan distance from the machine. With a
									// radius of 2 at (5,5), a character at (6,6) is hit (distance
									// 2) but one at (7,6) is not (distance 3).
									if ( ( Math.abs((int)defenderR.getGridX() - x) + Math.abs((int)defenderR.getGridY() - y) ) <= AreaOfEffect)
									{
										defenders.add(defenderR);
										defenderR.animations.setCurrentAnimation("Get_Hit","", 0.0f);
									}
								}
							}
						}


						// resolveAttack is called only when at least one defender is in range, and
						// the blast is always treated as ranged.
						if (defenders.size() > 0)
                        {
                            boolean isRanged = true;
                            resolveAttack(a2, attackerR, defenders, isRanged, "resolving special attack", false);
                        }
						else Log.i(TAG, "   no defenders in range");
					}
					else Log.i(TAG, "   ability not found");
				}
			}
		}
	}


	/**
	* Starts an attack with no critical hit modifier, no advantage, no message and both
	* trailing flags off.
	* */  // *****************************************************************************************/
	public void startAttack(CharacterRenderer attackerR, Ability ability, ArrayList<CharacterRenderer> defenders, Boolean rangedAttack, Boolean shockSkipped, Boolean guaranteedHit)
	{
		startAttack(attackerR, ability, defenders, rangedAttack, shockSkipped, guaranteedHit, null, 0.0f, "", false, false);
	}

}
