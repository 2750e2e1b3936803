package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
	int croneAppearCountdown, croneNumMonthsLeft;
	String cronePaymentDescription;
	String cronePaymentDescription1;

    ArrayList<Building> buildingList;
	ArrayList<Building> clickableBuildingList;

	CharacterList characters;
	Library library;
	private float jobScale;

    private Boolean btnLevelUpVisible;
	CharacterListView cListView;

	public void handleCrone() {
		//the crone goes with the Red Tent building. Check that one to see if they should be enabled or not
		Building redTent = getBuildingByName(buildingList, "red_tent");
		// The red tent is shown and enabled only while croneNumMonthsLeft is above zero.
		if (redTent != null) {
			library.setBuildingEnabled(redTent.name,croneNumMonthsLeft > 0);
			library.setBuildingVisible(redTent.name,croneNumMonthsLeft > 0);
		}
		Building redTentSnow = getBuildingByName(buildingList, "red_tent_snow");
		// The snow and lights variants are derived from the red tent's own enabled and visible
		// fields, so these steps must stay after the red tent's. If the red tent is missing, the
		// variants are left as they are.
		if (redTent != null && redTentSnow != null) {
			// The snow variant additionally requires winter.
			library.setBuildingEnabled(redTentSnow.name,redTent.enabled && library.currentSeason == Building.Season.WINTER);
			library.setBuildingVisible(redTentSnow.name,redTent.visible && library.currentSeason == Building.Season.WINTER);
		}
		Building redTentLights = getBuildingByName(buildingList, "red_tent_lights");
		if (redTent != null && redTentLights != null) {
			library.setBuildingEnabled(redTentLights.name,redTent.enabled);
			library.setBuildingVisible(redTentLights.name,redTent.visible);
		}

		Log.i("TownActivity", "croneAppearCountdown=" + croneAppearCountdown + ", croneNumMonthsLeft=" + croneNumMonthsLeft
				+ ", cronePaymentDescription=" + cronePaymentDescription + ", cronePaymentDescription1=" + cronePaymentDescription1);
	}

	/** This function iterates through all active events, and enables their buildings so they show up in town
	 * Once enabled, it checks for any/all buildings they hide, and then sets visible=false, enabled=false for those buildings (so they'll be removed from the screen)
	 */
	public void updateEventBuildings() {
		// Every event building is reset first, so only buildings named by currently active events
		// end up shown.
		hideAllEventBuildings();

		for (Event e1 : library.activeEvents) {
			Log.i("TownActivity", "e1.building=" + e1.building);
			// Building names are separated by ";". Names not found in buildingList are logged and
			// skipped.
			for (String building1 : e1.building.split(";")) {
				Log.i("TownActivity", "building=" + building1);
				Building b1 = getBuildingByName(buildingList, building1);

				if (b1 != null){
					b1.visible = true;
					b1.enabled = true;
					if (b1.action != Building.Actions.NONE) clickableBuildingList.add(b1);

					//only do this part if b1.hides is not blank
					if (!b1.hides.equals("")) {
						Log.i("TownActivity", b1.name + " hides " + b1.hides);
						//check each item in b1.hides against buildingList. If there's an item, it should be set to visible=false, enabled=false
						for (String hides : b1.hides.split(";")) {
							Building b2 = getBuildingByName(buildingList, hides);
							if (b2 != null) {
								Log.i("TownActivity", "   hiding " + b2.name);
								b2.visible = false;
								b2.enabled = false;
							}
						}
					}
				}
				else {
					Log.i("TownActivity","can't find building " + building1);
				}
			}
		}
	}

	/** This function will remove all non-housed affliction skills presently held by the character provided.
	 * If showNews=true, will create a news entry for each removed affliction.
	 * @param character - the character who has the afflictions that should be removed.
	 * @param showNews (true/false) - if true, will add entries for the removed afflictions to the newslog. False, exclude newslog entries for each.
	 */
	public void removeNonHousedNegativeEffect(CharacterRenderer character, Boolean showNews) {
		String[] effects;
		String effectsString = "";
		Skill badSkill;
		TextureRegion portrait;

		// Skills whose building is "V" are the non-housed afflictions. Each one found produces its
		// own news entry when showNews is true.
		for (String characterSkillUID : character.stats.getSkills()) {
			badSkill = library.getSkillFromLibrary(characterSkillUID);
			if (badSkill != null) {
				//check if badSkill is a non-housed available skill
				if (badSkill.building.equals("V")) {
					//collect it for removal
					if (!effectsString.equals("")) effectsString += ";";
					effectsString += characterSkillUID;

					if (showNews) {
						if (character.getPortrait() == null) character.retrievePortrait();
						portrait = null;
						if (character.getPortrait() != null) {
							// The portrait is copied before flipping so the character's own region
							// is not flipped. flip(false, true) flips it vertically.
							portrait = new TextureRegion(character.getPortrait());
							if (character.isPortraitFlipped()) portrait.flip(false, true);
						}

						String characterUniqueId = character.getId().toString();
						addNewsLogEntrySimple(character.stats.getCharacterName() + " has recovered from the '" + badSkill.name + "' affliction.", portrait, characterUniqueId);
					}
				}
			}
		}

		// UIDs are collected first and removed only after the loop, so the skill list being
		// iterated is not changed inside it.
		if (!effectsString.equals("")) {
			effects = effectsString.split(";");
			for (String characterSkillUID : effects) {
				character.removeSkill(characterSkillUID, true);
			}
		}
	}

	/** This function applies negative afflictions for the provided character, due to them not being housed.
	 * For each skill the character holds, one random non-housed affliction is picked and added.
	 *
	 * @param character - the character who these effects will be set for.
	 * @param showNews (true/false) - if true, will add entries for each negative affliction gained in the newslog. False, no newslog entries will be added.
	 */
	public void addNonHousedNegativeEffect(CharacterRenderer character, Boolean showNews) {
		boolean preventMoraleChange = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE);
		// When morale is frozen, no affliction is added at all.
		if (preventMoraleChange) return;

		Log.i("TownActivity", "addNonHousedNegativeEffect()");
		Skill tmpSkill;

		for (String characterSkillUID : character.stats.getSkills()){
			// One random "V" skill is drawn for each skill the character holds. If the draw
			// returns null, that pass adds nothing.
			tmpSkill = library.getRandomActivitySkill(character, "V", true);
			if (tmpSkill != null) {
				Log.i("TownActivity", character.stats.getCharacterName() + " gained the " + tmpSkill.name + " (" + tmpSkill.UID + ") affliction from no housing");
				character.addSkill(tmpSkill.UID);
				if (showNews) {
					if (character.getPortrait() == null) character.retrievePortrait();
					TextureRegion portrait = null;
					if (character.getPortrait() != null) {
						portrait = new TextureRegion(character.getPortrait());
						if (character.isPortraitFlipped()) portrait.flip(false, true);
					}
					String characterUniqueId = character.getId().toString();
					String tmpDetails = tmpSkill.description + " " + tmpSkill.getSkillDetails(1, character.stats.classType, false);
					addNewsLogEntry("", character.stats.getCharacterName() + " is afflicted with the following for not being housed:", tmpSkill.name, News.colors.RED, tmpDetails, "", portrait, characterUniqueId);
				}
				// Base stats are recalculated after every affliction added, not once at the end.
				character.calculateBaseStats(true);
			}
		}
	}


	public void handleJobs() {
		TextureRegion tmpTexture;
		String tmpStory;
		String resultStory;
		String suffixText;
		int tmpPay, roll;
		News.colors tmpColor;
		Boolean tmpBool;
		int chance, xpGained;
		String charReference;
		int intVal;

		Log.i("TownActivity", "Number of active jobs=" + library.jobsList.getActiveJobs().size());
		if (library.jobsList.getActiveJobs().size() > 0) {
			Boolean died;

			for (Job tmpJob : library.jobsList.getActiveJobs()) {
				if (tmpJob.getAssignedCharacter() != null) {
					tmpBool = false;	//reset
					died = false;	//reset
					Log.i("TownActivity", "Job " + tmpJob.task.name + " is assigned to " + tmpJob.getAssignedCharacter().stats.getCharacterName());
					if (tmpJob.getAssignedCharacter().getPortrait() == null) tmpJob.getAssignedCharacter().retrievePortrait();
					tmpTexture = null;
					if (tmpJob.getAssignedCharacter().getPortrait() != null) {
						tmpTexture = new TextureRegion(tmpJob.getAssignedCharacter().getPortrait());
						if (tmpJob.getAssignedCharacter().isPortraitFlipped()) tmpTexture.flip(false, true);
					}
					charReference = tmpJob.getAssignedCharacter().getId().toString();

					//what is the chance of success?
					chance = tmpJob.task.successRate;

					// Each attribute is measured from a baseline of 8, and only bonuses above zero
					// are applied. For example, strBonus 2 with strength 12 adds 8, while strength
					// 5 subtracts 6.
					if (tmpJob.task.strBonus > 0) {
						chance += (tmpJob.task.strBonus * (tmpJob.getAssignedCharacter().stats.strength - 8));
					}
					if (tmpJob.task.intBonus > 0) {
						chance += (tmpJob.task.intBonus * (tmpJob.getAssignedCharacter().stats.intelligence - 8));
					}
					if (tmpJob.task.conBonus > 0) {
						chance += (tmpJob.task.conBonus * (tmpJob.getAssignedCharacter().stats.constitution - 8));
					}
					if (tmpJob.task.dexBonus > 0) {
						chance += (tmpJob.task.dexBonus * (tmpJob.getAssignedCharacter().stats.dexterity - 8));
					}
					if (tmpJob.task.chrBonus > 0) {
						chance += (tmpJob.task.chrBonus * (tmpJob.getAssignedCharacter().stats.charisma - 8));
					}
					if (tmpJob.task.forBonus > 0) {
						chance += (tmpJob.task.forBonus * (tmpJob.getAssignedCharacter().stats.fortitude - 8));
					}

					// Class names are compared case-insensitively. The +15 is added before the
					// level scaling, so it is scaled too.
					if (tmpJob.task.bonusClass.toUpperCase().equals(tmpJob.getAssignedCharacter().stats.classType.toString().toUpperCase())){
						chance += 15;
					}

					// adjust for character level, relative to the *minimum level required* for the job
					// every level over raises the chance by 10%, every level below lowers it by 10%.
					// i.e. if I'm a level 6 character attempting a job that requires a minimum of level 4, then I get a (6-4) * 10% = 20% better chance at succeeding.
					// i.e. chance = chance * expression
					chance = (int) (chance * ((1 + (tmpJob.getAssignedCharacter().stats.level - tmpJob.minLevel) * 0.1f)));

					// MathUtils.random(100) returns 0 to 100 inclusive and success needs roll <
					// chance, so a chance of 100 still fails on a roll of 100. The line above
					// scales chance by level relative to minLevel: for example, chance 60 at level
					// 6 on a minLevel 4 job gives (int)(60 * 1.2) = 72. At level 2 it gives 48.
					// Ten or more levels below minLevel gives 0 or less, so the job can never
					// succeed.
					roll = MathUtils.random(100);	//get a whole number between 0 and 100

					Log.i("TownActivity","chance of success:" + chance + " --- rolled " + roll);

					tmpStory = tmpJob.task.getStory(true);

					if (roll < chance) {
						Log.i("TownActivity", "chance of success:" + chance + ", rolled " + roll + " ... success");
						tmpBool = true;
						tmpJob.result = Job.jobResults.SUCCESS;
						tmpColor = News.colors.GREEN;
						resultStory = tmpJob.getSuccessStory();

						tmpPay = tmpJob.task.payLevel;
						Log.i("TownActivity", "base pay=" + tmpPay);
						if (tmpJob.task.bonusClass.toUpperCase().equals(tmpJob.getAssignedCharacter().stats.classType.toString().toUpperCase())){
							Log.i("TownActivity", "bonus pay for " + tmpJob.task.bonusClass + "=" + (int) tmpJob.task.bonusPay);
							tmpPay += (int) tmpJob.task.bonusPay;
						}
						Log.i("TownActivity", "level multiplier= x" + tmpJob.minLevel);
						// Any class bonus is already in tmpPay here, so it is multiplied by
						// minLevel as well. For example, payLevel 10, bonusPay 5 and minLevel 3
						// give 45. A non-main character then yields (int)22.5 = 22.
						tmpPay *= tmpJob.minLevel;
						Log.i("TownActivity", "total pay=" + tmpPay);
						if (tmpJob.getAssignedCharacter().isMainPlayer()) {
							if (tmpPay == 0) {
								suffixText = "You did not get paid anything.";
							}
							else {
								suffixText = "You got paid " + tmpPay + " coin" + library.getS(tmpPay) + ".";
							}
						}
						else {
							//not main player, so I only get half pay FOR ME
							tmpPay = (int) (tmpPay * 0.5f);
							if (tmpPay == 0) {
								suffixText = "You did not get paid anything.";
							}
							else {
								suffixText = "You got paid " + tmpPay + " coin" + library.getS(tmpPay) + " for your half.";
							}
						}

						//also need to factor in xp gain: 50 xp + 25 per level over 1. i.e. level 10 gets 50 xp + (25*(10-1)) = 275 xp
						//need to take settings into consideration for xp scale
						float xpScale = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.XP_SCALE, false);
						xpGained = (int) (50.0f + (((float)tmpJob.minLevel-1.0f) * 25.0f * 1.0f) * xpScale);
					}
					else {
						//it's failure time!
						Log.i("TownActivity", "chance of success:" + chance + ", rolled " + roll + " ... failed");
						tmpJob.result = Job.jobResults.FAIL;
						tmpColor = News.colors.RED;

						roll = MathUtils.random(100);	//get a whole number between 0 and 100
						float tmpSkill2 = tmpJob.task.chanceDie;
						int tmpSkill = tmpJob.getAssignedCharacter().stats.level;
						int tmpSkill1 = tmpJob.minLevel;	// minLevel
						// This is a second, independent 0–100 roll used only on failure. chanceDie
						// is truncated to int, so any chanceDie below 1 means the character never
						// dies.
						if (roll < (int)tmpJob.task.chanceDie) {
							//BAD END - he's dead. Char is removed from town
							died = true;
							resultStory = tmpJob.getDeathStory();
							if (tmpJob.getAssignedCharacter().isMainPlayer()) {
								//player died!
								library.mainCharacterDiedInTown = true;
								suffixText = "";
							}
							else {
								suffixText = tmpJob.getAssignedCharacter().stats.getCharacterName() + " has died! Needless to say, you did not get paid for this job.";
							}
							// Only other characters are removed from the town. For the main
							// player, the mainCharacterDiedInTown flag above is the only record of
							// the death.
							if (!tmpJob.getAssignedCharacter().isMainPlayer()) characters.removeCharacter(tmpJob.getAssignedCharacter().getId(), true);
							if (cListView != null) cListView.updateCharacterList(characters.getPlayers());

							// Zero pay and zero xp make the money and experience steps below do
							// nothing for a death.
							tmpPay = 0;
							xpGained = 0;
						}
						else {
							//missed the big deadly target, deal with the job fail story instead
							// money deduction: define pay, then * job.failDeduction
							resultStory = tmpJob.getFailStory();

							//Remove from morale of crew in general. Only afflict morale-damage to crew
							if (!tmpJob.getAssignedCharacter().isMainPlayer()) {
								tmpJob.getAssignedCharacter().stats.addToMorale(-tmpJob.task.moraleModFail,characters.getMainPlayer().stats.moraleMod);
							}

							tmpPay = (tmpJob.task.payLevel * tmpJob.minLevel);
							if (tmpJob.task.bonusClass.toUpperCase().equals(tmpJob.getAssignedCharacter().stats.classType.toString().toUpperCase())){
								Log.i("TownActivity", "bonus pay for " + tmpJob.task.bonusClass + "=" + (int) tmpJob.task.bonusPay);
								tmpPay += (int) tmpJob.task.bonusPay;
							}
							// failDeduction is the fraction of pay lost. For example, 40 coins
							// with failDeduction 0.25 leaves 30.
							tmpPay = (int)(tmpPay * (1.0f-tmpJob.task.failDeduction));	//tmpJob.task.failDeduction is the % lost. i.e. 25% lost = .25f. 0% lost = 0.0f
							// Need to take settings into consideration for xp scale
							float xpScale = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.XP_SCALE, false);
							// Failure xp is the full amount times failDeduction, so failDeduction
							// 0 gives no xp. For minLevel 3 with failDeduction 0.25 and xpScale 1,
							// it gives (50 + 50) * 0.25 = 25.
							xpGained = (int) ((50.0f + (((float)tmpJob.minLevel-1.0f) * 25.0f * 1.0f)) * tmpJob.task.failDeduction * xpScale);
							if (tmpPay == 0) {
								suffixText = "You did not get paid for this job.";
							}
							else {
								String tmpString = "still ";
								// The word "still" is used only when nothing was deducted; any
								// nonzero deduction reads "only".
								if (tmpJob.task.failDeduction != 0.0f) tmpString = "only ";
								if (tmpJob.getAssignedCharacter().isMainPlayer()) {
									suffixText = "You " + tmpString + "got paid " + tmpPay + " coin" + library.getS(tmpPay) + ".";
								}
								else {
									//not main player, so I only get half pay
									tmpPay = (int) (tmpPay * 0.5f);
									suffixText = "You " + tmpString + "got paid " + tmpPay + " coin" + library.getS(tmpPay) + " for your half.";
								}
							}
						}
					}
					//count the job towards the 50 jobs achievement
					intVal = library.getSteamStatInt(MyGdxGame.steamStatNumJobs);
					// A value of -1 is treated as "stat not available", so neither the stat nor
					// the achievement is touched. The achievement is set at most once, when the
					// count first reaches 50.
					if (intVal  != -1) {
						intVal++;
						library.setSteamStat(MyGdxGame.steamStatNumJobs, intVal);
						if (!library.getSteamAchievement(MyGdxGame.steamAchieve50Jobs)) {
							if (intVal >= 50) library.setSteamAchievement(MyGdxGame.steamAchieve50Jobs);
						}
					}

					//Add xp now, after death/success story proclaimed!
					if (xpGained > 0)
					{
						// The xp sentence must be appended before the news entry below is written,
						// because that entry uses suffixText. The level-up button is re-evaluated
						// after every xp gain.
						if (tmpJob.getAssignedCharacter().isMainPlayer())
							suffixText += " You earned " + xpGained + " experience point" + library.getS(xpGained) + ".";
						else
							suffixText += " " + tmpJob.getAssignedCharacter().stats.getCharacterName() + " earned " + xpGained + " experience point" + library.getS(xpGained) + ".";
						tmpJob.getAssignedCharacter().stats.addExperience(xpGained);
						btnLevelUpVisible = checkIfPlayerCanUpgrade();
					}

					// need to set current activity to none
					tmpJob.getAssignedCharacter().stats.setCurrentActivity(CharacterStats.activities.NONE);

					addNewsLogEntry(tmpJob.task.name, tmpStory, resultStory, tmpColor, "", suffixText, tmpTexture, charReference);
					// Pay is already zero on death and may have been halved for a non-main
					// character.
					if (tmpPay != 0) library.addMoneyNoSound(tmpPay);
					//Set skills!
					if (tmpBool) {
						//success
						if (!tmpJob.task.skillSuccess.equals("")) {
							String skillSuccesses[] = tmpJob.task.skillSuccess.split(";");
							// random(n - 1) is inclusive, so every index from 0 to n - 1 can be
							// picked. The equals("") check above keeps an empty list from looking
							// up a blank UID.
							int successIndex = MathUtils.random(skillSuccesses.length-1);	//if only 1 item, that's the only position possible. If 2, 0 or 1, etc.
							Skill successSkill = library.getSkillFromLibrary(skillSuccesses[successIndex]);
							if (successSkill != null) {
								Log.i("TownActivity", tmpJob.getAssignedCharacter().stats.getCharacterName() +  " gained the " + successSkill.name + " (" + successSkill.UID + ") skill from job");
								tmpJob.getAssignedCharacter().addSkill(successSkill.UID);
								String tmpDetails = successSkill.description + " " + successSkill.getSkillDetails(1, tmpJob.getAssignedCharacter().stats.classType, false);
								if (successSkill.bad) addNewsLogEntry("", tmpJob.getAssignedCharacter().stats.getCharacterName() + " has received the following negative effect, even though " + tmpJob.getAssignedCharacter().stats.getGenderPronoun() + " completed the job:", successSkill.name, News.colors.RED, tmpDetails, "", tmpTexture, charReference);
								else addNewsLogEntry("", tmpJob.getAssignedCharacter().stats.getCharacterName() + " has received the following positive effect from the completed job:", successSkill.name, News.colors.GREEN, tmpDetails, "", tmpTexture, charReference);
							}
						}
						boolean preventMoraleChange = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE);
						if (!preventMoraleChange) {
							float moraleScale = tmpJob.task.moraleModSuccess * getMoraleModForEvent(CharacterStats.activities.JOBS);
							// Morale is raised only for non-main characters and only when the
							// scaled value is positive. The news line is written only in that
							// case.
							if (moraleScale > 0.0f) {
								if (!tmpJob.getAssignedCharacter().isMainPlayer()) {
									if (moraleScale > 0) tmpJob.getAssignedCharacter().stats.addToMorale(moraleScale, characters.getMainPlayer().stats.moraleMod);
									addNewsLogEntrySimple(tmpJob.getAssignedCharacter().stats.getCharacterName() + "'s morale " + library.getMoraleModDescription(moraleScale) + " increased.");
								}
							}
						}
					}
					else {
						//if player didn't die... then deal with the skills
						if (!died){
							if (!tmpJob.task.skillFail.equals("")) {
								String skillFails[] = tmpJob.task.skillFail.split(";");
								int failIndex = MathUtils.random(skillFails.length-1);	//if only 1 item, that's the only position possible. If 2, 0 or 1, etc.
								Skill failSkill = library.getSkillFromLibrary(skillFails[failIndex]);
								if (failSkill != null) {
									Log.i("TownActivity", tmpJob.getAssignedCharacter().stats.getCharacterName() + " gained the " + failSkill.name + " (" + failSkill.UID + ") skill from job");
									tmpJob.getAssignedCharacter().addSkill(failSkill.UID);
									String tmpDetails = failSkill.description + " " + failSkill.getSkillDetails(1, tmpJob.getAssignedCharacter().stats.classType, false);
									addNewsLogEntry("", tmpJob.getAssignedCharacter().stats.getCharacterName() + " has received the following negative effect from the failed job:", failSkill.name, News.colors.RED, tmpDetails, "", tmpTexture, charReference);
								}
							}
							//Remove from morale of crew in general. Only afflict morale-damage to crew
							boolean preventMoraleChange = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE);
							if (!preventMoraleChange) {
								float moraleScale = tmpJob.task.moraleModFail;
								// Only a positive moraleModFail lowers morale, and only for
								// non-main characters.
								if (moraleScale > 0.0f) {
									if (!tmpJob.getAssignedCharacter().isMainPlayer()) {
										if (moraleScale > 0) tmpJob.getAssignedCharacter().stats.addToMorale(-moraleScale, characters.getMainPlayer().stats.moraleMod);
										addNewsLogEntrySimple(tmpJob.getAssignedCharacter().stats.getCharacterName() + "'s morale " + library.getMoraleModDescription(moraleScale) + " decreased.");
									}
								}
							}
						}
					}
				}
			}
		}
		// These run once per call, after the loop, even when there are no active jobs. Durations
		// are decremented before completed jobs are cleared, so a job that finishes here is
		// removed in the same call. The list is also never changed while the loop iterates it.
		library.jobsList.decrementDurations();
		library.decrementTaskCounters();
		library.jobsList.clearCompletedJobs();

		//we might want to create some more jobs
		int weightedJobs = 30;

		// random(100) < 30 adds a new job on 30 of 101 possible rolls.
		if (MathUtils.random(100) < weightedJobs) library.addJob(characters, jobScale);
	}
}
