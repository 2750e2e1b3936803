package com.elnofen;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.HashMap;

/**
 * Drives one character's Spriter body. It picks and resolves the animation, advances its keyframe
 * counter, randomises head, tail and FX parts, and caches each rendered keyframe as a Texture per
 * animation. The renderer and library are looked up through ScreenManager and fetched again on
 * load.
 */
public class CharacterAnimation implements Disposable, KryoSerializable {
	private String TAG = "CharacterAnimation";

	private HashMap<String, Texture> texturesMap = new HashMap<String, Texture>();

	BodyTextures bodyTextures;

	// pre-rendered textures of the current animation, keyed by keyframe index
	private HashMap<Integer, Texture> currentTX;

	private Boolean alreadyDecremented = false;
	private Boolean alreadySentMissingAnimationError = false;

	public Boolean usingSwimAnimations = false;

	private HashMap<String, String> animationIDs = new HashMap<String, String>();
	private HashMap<String, LoopTypes> animationLoops = new HashMap<String, LoopTypes>();
	private HashMap<String, Boolean> lowAnimations = new HashMap<String, Boolean>();
	private HashMap<String, Boolean> activeAnimations = new HashMap<String, Boolean>();
	private HashMap<String, Boolean> noFingersAnimations = new HashMap<String, Boolean>();
	private String currentAnimation = "Idle";
	// generally the idle animation; once a non-looping animation (e.g. an attack) is finished, this default animation
	// is played again. Can also be set to another animation (e.g. walking) to revert to that one afterwards
	private String defaultAnimationName;
	private String currentAnimationID = null;
	/**
	 * ';'-separated queue of animations to play after the current one, such as "Die;Dead".
	 */
	private String endWithAnimation = "";
	private String internalCurrentAnimation = ""; // the resolved animation name that is actually passed to the renderer
	private String endWithSound = "";
	LoopTypes currentAnimationLoop = LoopTypes.CONTINUOUS_LOOP;
	/**
	 * -1 means no countdown (continuous loop); otherwise this is the counter value at which the
	 * animation stops.
	 */
	private int frameCountdown = -1;
	/**
	 * Counter in keyframe units, where 1.0 advances one keyframe. getAnimationIndex maps it to
	 * 0-7, or 8 in one PING_PONG case.
	 */
	private float constantAnimationCounter = 0;
	private Boolean animationRunning = false;
	private Boolean flipped = false;
	private Boolean lowAnimation = false;
	private Boolean activeAnimation = false;
	private String parentName = "";
	/**
	 * Pause before the counter starts, in the same units; it counts down by the scaled delta.
	 */
	private float animationStartTime = 0;

	private SpriterRenderer spriterRenderer = ScreenManager.getInstance().getSpriterRenderer();
	private Body srBody = new Body();

	private String storedCharacterIdForSwapTextures = "";

	/**
	 * The constant names are written to save data and read back with valueOf, so renaming one
	 * breaks loading of saved data.
	 */
	public enum LoopTypes {
		CONTINUOUS_LOOP, ONCE_THRU, PING_PONG, REVERSE, TWICE_THRU, PING_PONG_TWICE
	}
	
	private Boolean walkAlternateSound = false;
	private Boolean swapTexturesLoaded = false; // if true, indicates that swap textures are loaded, so no need to load them again

	/**
	 * -1 means no head has been picked yet; setHead then picks one regardless of noRandom.
	 */
	private int rHead = -1;

	public Boolean activelyPreRendering = true; // if true, we are actively pre-rendering animations

	/**
	 * Keyed by the resolved animation name, plus "_flip" when the character faces the other way.
	 */
	private HashMap<String, prTXObject> preRenderedTXs = new HashMap<String, prTXObject>();
	private prTXObject currentPreRenderedTX = null; // reference to the one that is currently active

	// this holds the currently selected texture for the current
	// animation keyframe (which should be set by whatever active animations are running)
	private Texture currentlyDisplayedTX = null;
	private TextureRegion currentlyDisplayedTXRegion = null;

	private int headAnimationIndex = 0; // used by headAnimations to determine which sequence element we're currently on

	private Library library = ScreenManager.getInstance().getLibrary();

	private float GAME_SPEED = 27; // set based on default (normal) game speed
	// this gets multiplied by delta to offset the speed of the animation based on
	// game speed
	private float INVERSE_GAME_SPEED = .037037037f; // this should be 1/GAME_SPEED

	private float relativeAnimSpeed = 1; // this is the local speed adjustment for this character - if it= .5, then it
													// is animating at half the normal character animation speed
	private float tempAnimSpeed = 1; // used by effects to temporarily change the animation speed

	private String currentSoundName = "";

	public int animationIndex = 0; // which keyframe of the looping animation we are showing
	public int lastAnimationIndex = -1;

	private Boolean triggerTRRefresh = true; // if true, triggers a refresh of all prerendered TRs

	// this property will automatically flip the animation after running, and is used for roll animations that can be performed in either direction
	public Boolean endWithAnimationFlip = false;

	private Pixmap tempPixmap;
	private Part tempPart;

	public CharacterAnimation() {

	}

	// disposes of any held resources
	@Override
	public void dispose() {

		// clear out body
		if (srBody != null) srBody.dispose();

		// clear out pre-rendered texture
		if (preRenderedTXs != null) {
			for (prTXObject txObject : preRenderedTXs.values()) {
				txObject.clear();
			}
			preRenderedTXs.clear();
		}

		if (currentPreRenderedTX != null) {
			currentPreRenderedTX.clear();
		}

		// currentTX is the map of currentPreRenderedTX, which was cleared above when it is stored
		// in preRenderedTXs, so this usually finds it empty.
		if (currentTX != null) {
			for (Texture tx : currentTX.values()) {
				if (tx != null) tx.dispose();
			}
			currentTX.clear();
		}

		if (currentlyDisplayedTX != null) {
			currentlyDisplayedTX.dispose();
			currentlyDisplayedTXRegion = null;
		}

		if (texturesMap != null) {
			for (Texture tx : texturesMap.values()) {
				if (tx != null) tx.dispose();
			}
			texturesMap.clear();
		}

		if (bodyTextures != null) bodyTextures.dispose();

	}

	public void moveSwapTexture(String tempPartName, String actualPartName) {

		// get the texture stored under the temporary name and store it under the actual part name
		Texture tx = null;
		tx = texturesMap.get(tempPartName);
		// No-op when nothing is stored under tempPartName. The same Texture object is re-keyed,
		// not copied.
		if (tx != null) {
			texturesMap.remove(tempPartName);
			texturesMap.put(actualPartName, tx);
		}

	}

	// load the swap textures for this animation
	// (e.g. body has equipped a shield, this will load the shield texture and swap it to replace the current shield)
	public void loadSwapTextures(Boolean portraitOnly, String storedCharacterIdForSwapTextures) {

		// load all of the swap textures on the current body
		Log.i(TAG, "loadSwapTextures(portraitOnly=" + portraitOnly + ") for " + parentName + "(image scale=" + getSpriterRenderer().getDrawer().getImageScale() + ")");

		// make sure all are disposed of
		clearSwapTextures();

		// update body texture map
		spriterRenderer.setCurrentBody(getBody(), texturesMap);

		this.storedCharacterIdForSwapTextures = storedCharacterIdForSwapTextures; // store for later

		// iterate over all parts on the current body
		ScreenManager.getInstance().getSpriterRenderer().getDrawer().clearSwapTextureCache();

		// Parts load in z-order. A failure in one part is logged inside loadSwapTexture and the
		// loop continues.
		for (Part part : srBody.getPartsZOrder()) {
			// portraitOnly loads only parts flagged portrait and "face" parts.
			if (!portraitOnly || part.portrait || part.type.equals("face")) {
				loadSwapTexture(part.name, storedCharacterIdForSwapTextures); 
			}
		}

		ScreenManager.getInstance().getSpriterRenderer().getDrawer().clearSwapTextureCache();

		// update body textures
		updateBodyTextures();

		// Set last, after every part and updateBodyTextures, because getCurrentAnimationKeyFrame
		// uses this flag to decide whether it may render.
		swapTexturesLoaded = true;
		
	}

	// load a swap texture for the current body
	public void loadSwapTexture(String partName, String storedCharacterIdForSwapTextures) {

		// Errors are logged and swallowed, so one bad part does not stop the others from loading.
		try {
			ScreenManager.getInstance().getGameLoader();
			String gameFolder = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

			// if the part already exists in the map of textures, let's dispose of it
			Texture tempTX = texturesMap.get(partName);
			// Reloading a part disposes its previous texture first.
			if (tempTX != null) {
				// texture is not null, let's dispose of it and remove it from the map
				try {
					Log.i(TAG, "disposing of prior part " + partName);
					texturesMap.get(partName).dispose();
				} catch (Exception e){}
				texturesMap.remove(partName);
			}
	
			// load a texture for the given part name
			getSpriterRenderer().getDrawer().loadSwapTexture(partName, gameFolder, storedCharacterIdForSwapTextures);
			updateBodyTextures();
		} catch (Exception e) {
			Log.i(TAG, "Error during loadSwapTexture(): " + e.toString());
		}

	}

	// clear out the swap textures for this animation (someone was swapped out/body changed)
	public void clearSwapTextures() {

		Log.i(TAG, "CLEAR SWAP TEXTURES FOR " + parentName);

		// if any of them are not null, dispose of them first
		for (Texture tx : texturesMap.values()) {
			if (tx != null) {
				tx.dispose();
			}
		}

		// clear them out
		texturesMap.clear();

		// update body textures
		if (bodyTextures != null) bodyTextures.clearTexturesMap();

		// With texturesMap empty, preRenderTextureRegion skips rendering until swap textures are
		// loaded again.
		this.swapTexturesLoaded = false;

	}

	public void clearSwapTexturesCache() {
		getSpriterRenderer().getDrawer().clearSwapTextureCache();
	}

	public void removeSwapTexture(String partName) {
		getSpriterRenderer().getDrawer().removeSwapTexture(partName);
	}

	public Boolean areSwapTexturesLoaded() {
		return swapTexturesLoaded;
	}

	public void setSwapTexturesLoaded(Boolean swapTexturesLoaded) {
		this.swapTexturesLoaded = swapTexturesLoaded;
	}

	// clear all stored/pre-rendered animations
	public void clearAllStoredAnimations() {

		Log.i(TAG, "###############################################################");
		Log.i(TAG, "               CLEAR ALL STORED ANIMATIONS");
		Log.i(TAG, "###############################################################");

		for (prTXObject txObject : preRenderedTXs.values()) {
			if (txObject != null) {
				txObject.clear();
			}
		}
		preRenderedTXs.clear();

		// currentPreRenderedTX is still referenced after the map is emptied, so it is cleared
		// directly. It is no longer in preRenderedTXs, so the next setCurrentAnimation builds a
		// fresh cache.
		if (currentPreRenderedTX != null) {
			currentPreRenderedTX.clear();
		}

		if (currentTX != null) {
			currentTX.clear();
		}

	}

	// clear out any prerendered animations for the current one and re-render
	public void redrawAll() {

		// set the current body and the body textures
		spriterRenderer.setCurrentBody(srBody, texturesMap);

		// call setCurrentAnimation(defaultAnimationName)
		setCurrentAnimation(defaultAnimationName, "", 0);

		// re-render every keyframe of the current animation
		Log.i(TAG, "triggering animation refresh for current animation (" + internalCurrentAnimation + ")");
		// Renders keyframes 0-7 eagerly at integer times. Blank frames are discarded and stay
		// flagged. This relies on setCurrentAnimation above having set currentTX.
		for (int i = 0; i < 8; i++) {
			spriterRenderer.setTime(i);
			removePreRenderedTX(i);
			Pixmap pixmap = spriterRenderer.getTextureRegionPixmap();
			if (pixmap != null) {
				// do a pixel check to make sure this pixmap has some data
				if (ImageManipulation.checkNonTransparent(pixmap)) {
					currentTX.put(i, new Texture(pixmap));
					pixmap.dispose();
					if (currentPreRenderedTX != null) {
						currentPreRenderedTX.clearPreRenderedTX[i] = false;
						currentPreRenderedTX.numDrawAttempts[i] = 0;
						currentPreRenderedTX.lastGoodIndex = i;
					}
				} else {
					pixmap.dispose();
				}
			}
		}

	}

	// gets the texture map held by this class
	public HashMap<String, Texture> getTexturesMap() {
		return this.texturesMap;
	}

	// this sets the default animation for the current body (generally right after
	// it is set by setBody)
	// the default will usually be "idle", but can be set to any animation as a
	// holding/revert position
	public void setDefaultAnimationName(String defaultAnimationName, Boolean clearPreRendered) {
		spriterRenderer.setCurrentBody(srBody, texturesMap);

		String animationToSet = "";

		// An empty name skips resolution and is stored as "". setCurrentAnimation calls for the
		// default then return immediately.
		if (!defaultAnimationName.equals("")) {

			// Randomised per character so that bodies blink on different keyframes; setHead shows
			// how 0..15 maps onto keyframes.
			srBody.blinkCounter = MathUtils.random(15);

			// if the character is flipped, then check if there is a "_flip" animation name for the given
			// defaultAnimationName and use it, if possible
			String updatedAnimationName = defaultAnimationName;
			// Follows the same resolution order as setCurrentAnimation: flip variant, then
			// _NoLoop, Sitting and [O], then _2H_Grip before _2H. The result must be a name the
			// body has, or it falls back to "Idle".
			if (isOppositeDirection()) {
				if (spriterRenderer.animationExists(defaultAnimationName + "_flip")) {
					updatedAnimationName = defaultAnimationName + "_flip";
				} else {
					updatedAnimationName = defaultAnimationName.replace("_flip", "");
				}
			} else {
				updatedAnimationName = defaultAnimationName.replace("_flip", "");
			}
			animationToSet = updatedAnimationName.replace("_NoLoop", ""); // no loop does not exist for default animation
																							// (idle)
			animationToSet = animationToSet.replace("Sitting", "Sit");
			animationToSet = animationToSet.replace("[O]", "");

			if (animationToSet.contains("_2H_Grip")) {
				if (!spriterRenderer.animationExists(animationToSet)) {
					animationToSet = animationToSet.replace("_2H_Grip", "");
				}
			}

			if (animationToSet.contains("_2H")) {
				if (!spriterRenderer.animationExists(animationToSet)) {
					animationToSet = animationToSet.replace("_2H", "");
				}
			}

			if (!spriterRenderer.animationExists(animationToSet)) {
				// don't log if there wasn't an animation set to begin with
				if (!animationToSet.equals("")) Log.i(TAG, "setDefaultAnimationName(): " + parentName + " animation '" + animationToSet + "' does not exist");
				animationToSet = "Idle";
			}
		}

		Log.i(TAG, "setDefaultAnimationName(): " + parentName + " default animation set to '" + animationToSet + "'");

		this.defaultAnimationName = animationToSet;

		// clear any pre-rendered frames of the given animation
		if (clearPreRendered) {
			clearPreRenderedTR(animationToSet);
		}

	}

	public String getDefaultAnimationName() {
		return this.defaultAnimationName;
	}

	// gets the spriter renderer object (for direct manipulation)
	public SpriterRenderer getSpriterRenderer() {
		return this.spriterRenderer;
	}

	// gets the body for this character
	public Body getBody() {
		return this.srBody;
	}

	// sets the body for this character
	public void setBody(Body body) {
		this.srBody = body;
		getSpriterRenderer().setCurrentBody(this.srBody, texturesMap);
		updateBodyTextures();
	}

	// sets the current body on the SpriterRenderer object while making sure the textures are up to date
	public void setAsCurrentBody() {
		spriterRenderer.setCurrentBody(srBody, texturesMap);
		updateBodyTextures();
	}

	// set the gender of the given body
	public void setGender(String gender) {
		getSpriterRenderer().setCurrentBody(this.srBody, texturesMap);
		getSpriterRenderer().setGender(gender);
		updateBodyTextures();
	}

	// load a body from the given xml with the given starting animation
	public void loadBodyFromXML(String filePath, String startingAnimation, Palette.ColorSet colorSet) {
		this.srBody = spriterRenderer.loadBodyFromXML(filePath, startingAnimation, colorSet);
		srBody.flipX = false;
		srBody.flipY = false;
		spriterRenderer.setCurrentBody(srBody, texturesMap);
	}

	// stops the current animation, and continues with the endWithAnimation, if specified
	public void stopAnimation() {

		Log.i(TAG, "stopAnimation()");

		// set the flag for animation running to false, and ending animation countdown to -1	
		animationRunning = false;
		activeAnimation = false;
		frameCountdown = -1;
		
		// With no current animation, nothing is chained.
		if (currentAnimation == null || currentAnimation.equals("")) return;

		// if the endWithAnimation for this animation has a length, then set it as the current animation
		// if the endWithAnimation is blank, then just call setCurrentAnimation() with the defaultAnimationName
		if (!endWithAnimation.equals("")) {
			// The facing is toggled before the follow-up starts, so the follow-up resolves its
			// "_flip" variant. Passing endWithAnimationFlip on as flipBetween makes the follow-up
			// flip again when it ends.
			if (endWithAnimationFlip) {
				setFlipped(!flipped, !getBody().right_open, !getBody().left_open, getBody().show_fingers, false);
			}
			setCurrentAnimation(endWithAnimation, endWithSound, 0, endWithAnimationFlip, false);
		} else {
			// If defaultAnimationName is "", this call returns at once and the body keeps its
			// animation with animationRunning false.
			setCurrentAnimation(defaultAnimationName, "", 0);
		}		

	}

	// pass-through for append animation which checks current animation for idle or defend (and then simply calls
	// setCurrentAnimation with this new animation)
	// if the current animation was something else, this is then appended to the end of the current animation so it
	// plays once the current animation is finished
	public void appendAnimation(String newAnimation, Boolean endWithAnimationFlip) {

		Log.i(TAG, "appending animation " + newAnimation + " flip=" + endWithAnimationFlip + " (current anim is " + currentAnimation + ")");

		if (currentAnimation == null || currentAnimation.equals("")) {
			setCurrentAnimation(newAnimation, "", 0, endWithAnimationFlip, false);
			return;
		}

		if (currentAnimation.startsWith("Idle")) {
			setCurrentAnimation(newAnimation, "", 0, endWithAnimationFlip, false);
			return;
		}

		if (currentAnimation.replace("_flip", "").startsWith("DEFEND")) {
			setCurrentAnimation(newAnimation, "", 0, endWithAnimationFlip, false);
			return;
		}

		// at this point, we know we're probably in the middle of some action/attack animation, so we'll append
		// another animation
		// if an existing animation is already appended, we need to follow that first
		if (!endWithAnimation.equals("")) {
			// For example, "Attack" followed by "Die" gives "Attack;Die", and stopAnimation plays
			// them in that order.
			endWithAnimation += ";";
		}

		endWithAnimation += newAnimation;
		this.endWithAnimationFlip = this.endWithAnimationFlip || endWithAnimationFlip; // if either is flipped, then it should remain flipped

	}

	// flip the current animation - if true, flipped=true means the character is
	// turned facing to the left player-wise
	// -- considers open left hand, open right hand as inputs to fill out the
	// toggles for the active character as well
	void setFlipped(Boolean flipped, Boolean rightClosed, Boolean leftClosed, Boolean applyFingers, Boolean forceChange) {
		// Part visibility is rewritten only when the facing changes or forceChange is set, but
		// flipX is re-synced on every call. "shield", "shield_strap" and "back_strap" show only
		// when unflipped; "shield1" and "back_strap_flip" show only when flipped.
		if (this.flipped != flipped || forceChange) {
			this.flipped = flipped;
		
			if (getBody().name != null) {
				getBody().flipPartOffsets = flipped;
			}
	
			// check weapons for shield
			tempPart = getBody().getWeaponPart("shield");
			if (tempPart != null) {
				if (flipped) {
					tempPart.hidden = "true";
				} else {
					tempPart.hidden = "false";
				}
			}
	
			// check weapons for shield1
			tempPart = getBody().getWeaponPart("shield1");
			if (tempPart != null) {
				if (flipped) {
					tempPart.hidden = "false";
				} else {
					tempPart.hidden = "true";
				}
			}
	
			// check weapons for shield_strap
			tempPart = getBody().getWeaponPart("shield_strap");
			if (tempPart != null) {
				if (flipped) {
					tempPart.hidden = "true";
				} else {
					tempPart.hidden = "false";
				}
			}
	
			// check weapons for back_strap
			tempPart = getBody().getWeaponPart("back_strap");
			if (tempPart != null) {
				if (flipped) {
					tempPart.hidden = "true";
				} else {
					tempPart.hidden = "false";
				}
			}
	
			// check weapons for back_strap_flip
			tempPart = getBody().getWeaponPart("back_strap_flip");
			if (tempPart != null) {
				if (!flipped) {
					tempPart.hidden = "true";
				} else {
					tempPart.hidden = "false";
				}
			}
	
			// Fingers stay off unless applyFingers is passed.
			getBody().show_fingers = false;
	
			getBody().left_open = !leftClosed;
			getBody().right_open = !rightClosed;
	
			if (applyFingers) {
				if (flipped) {
					getBody().show_fingers = applyFingers;
				} else {
					getBody().show_fingers = applyFingers;
				}
			}
		}

		getBody().flipX = isOppositeDirection();
	}

	// sets the animation speed (see note on GAME_SPEED property)
	public void setGameSpeed(float gameSpeed) {
		this.GAME_SPEED = gameSpeed;
		// Keeps INVERSE_GAME_SPEED at 1/GAME_SPEED, so 27 gives 0.037037. A speed of 0 makes it
		// Infinity.
		this.INVERSE_GAME_SPEED = 1f / gameSpeed;
	}

	// sets the local relativeAnimSpeed for this particular character
	// e.g. if this is "sticky" and lowers the animation speed of the actor when
	// set, don't use tempAnimSpeed which is used for temporary modifications (e.g.
	// associated with effects)
	public void setRelativeAnimSpeed(float relativeAnimSpeed) {
		this.relativeAnimSpeed = relativeAnimSpeed;
	}

	public float getRelativeAnimSpeed() {
		return relativeAnimSpeed;
	}

	// set a local, temporary animSpeed
	public void setTempAnimSpeed(float newValue) {
		// For example, 5 becomes 2 and 0.1 becomes 0.25.
		this.tempAnimSpeed = MathUtils.clamp(newValue, .25f, 2f); // keep it from getting too crazy
	}

	public void resetTempAnimSpeed() {
		tempAnimSpeed = 1;
	}

	public float getTempAnimSpeed() {
		return tempAnimSpeed;
	}

	// set whether he is flipped (facing left) or not
	public void setOppositeDirection(Boolean flip) {
		this.flipped = flip;
	}

	// reports whether a character is flipped or not
	public Boolean isOppositeDirection() {
		return this.flipped;
	}

	// returns whether or not an animation is in the process of running
	public Boolean isAnimationRunning() {
		return this.animationRunning;
	}

	public void setTriggerTRRefresh() {
		triggerTRRefresh = true;
	}

	// increment animation countdown - returns true if animation index has changed
	public Boolean decrementAnimationCountdown(float delta, Boolean noRandom) {

		// Without an animation there is nothing to advance, so nothing is running.
		if (currentAnimation == null || currentAnimation.equals("")) {
			animationRunning = false;
			return false;
		}

		// convert the given delta into something that slows or accelerates the given animation delta based on the game
		// speed
		// adjusted by the local animation speed for this character
		delta = (delta * GAME_SPEED * relativeAnimSpeed * tempAnimSpeed);

		// Idle and Defend play at half speed, so 0.45 becomes 0.225 per tick. The match is
		// case-sensitive and uses the resolved name, so "Crossbow_Defend" is not slowed.
		if (internalCurrentAnimation.startsWith("Idle") || internalCurrentAnimation.startsWith("Defend")) {
			delta *= .5f;
		}

		// animationStartTime is a pause in the same counter units. While it is positive the
		// counter does not advance and a non-looping animation cannot end.
		if (animationStartTime > 0) {
			Log.i(TAG, "     animation countdown (" + delta + "): " + animationStartTime);
			animationStartTime -= delta;
		}

		if (animationStartTime <= 0) {
			// The first tick after the pause only sets the flag, so keyframe 0 shows for at least
			// one tick before the counter moves. resetAnimationCounters clears the flag for every
			// new animation.
			if (alreadyDecremented) {
				constantAnimationCounter += delta;
			}
			alreadyDecremented = true;
		}

		// The index is recomputed every tick; the return value tells the caller when a new
		// keyframe must be shown.
		int currentAnimationIndex = getAnimationIndex();
		int lastIndex = animationIndex;
		animationIndex = currentAnimationIndex;

		if (animationStartTime <= 0) {
			// if this is not a continuous loop and the countdown has run out, then stop the animation
			if (currentAnimationLoop != LoopTypes.CONTINUOUS_LOOP) {
				// Ends a non-looping animation once the counter reaches its countdown; ONCE_THRU
				// stops at 8, after keyframe 7. stopAnimation then starts the follow-up or default
				// animation, which resets the counter.
				if (frameCountdown - constantAnimationCounter <= 0) {
					stopAnimation();
					// Compares the index computed before stopping, so the caller still learns
					// whether the frame changed on this tick.
					if (animationIndex != lastIndex) return true; else return false;
				}
			} 
		}

		// initialize remove texture
		Boolean removeTexture = false;

		// check if we have triggered a refresh on all animations
		if (triggerTRRefresh && currentPreRenderedTX != null) {
			Log.i(TAG, "triggerTRRefresh=true");
			for (int i = 0; i < 8; i++) {
				currentPreRenderedTX.clearPreRenderedTX[i] = true;
				currentPreRenderedTX.numDrawAttempts[i] = 0;
			}
			
			currentPreRenderedTX.lastGoodIndex = -1;
			triggerTRRefresh = false;
			removeTexture = true;
		}

		boolean renderBasedOnIndex = false;
		if (currentPreRenderedTX == null) {
			// if the current preRenderedTX is null, we need to pre-render regardless
			renderBasedOnIndex = true;
		} else {
			if (currentPreRenderedTX.clearPreRenderedTX[animationIndex]) {
				// if clearPreRenderedTX is set to true for the current animation frame, we need to pre-render
				renderBasedOnIndex = true;
			}
		}

		if (getBody().name != null) {
			
			// The random choices below (head, tail, FX, rotation) are made only when the current
			// keyframe must be re-rendered. They are baked into that cached frame, so replayed
			// frames keep them.
			if (renderBasedOnIndex) {
				
				setHead(noRandom, removeTexture);

				////////////////////////// CHECK/SET TAIL ANIMATIONS IF NEEDED /////////////////////////
				if (srBody.numTailAnimations > 0) {
	
					// Sleeping, dead, frozen and immobilized poses keep their current tail.
					// "sleep" is matched as a substring, so "Asleep" and "Sleeping" count too.
					if (currentAnimation.toLowerCase().contains("sleep") ||
						currentAnimation.toLowerCase().equals("dead") ||
						currentAnimation.toLowerCase().equals("frozen") ||	
						currentAnimation.toLowerCase().contains("immobilized")) {
	
					} else {
						int randomFloat = MathUtils.random(100);
						if (srBody.tailAnimationIndex != 0) {
							// While an alternate tail is showing, the roll is quartered, and the
							// int compound assignment truncates it. This makes a switch back more
							// likely: with tailSwitchChance 20, any roll below 80 returns to the
							// original, since 79 x 0.25 = 19.
							randomFloat *= .25f;
						}
						if (randomFloat < srBody.tailSwitchChance) {
							// switch between the original tail and a random alternate one
							if (srBody.tailAnimationIndex == 0) {
								// Picks an alternate in 1..numTailAnimations; MathUtils.random(n)
								// includes n.
								srBody.tailAnimationIndex = MathUtils.random(srBody.numTailAnimations - 1) + 1;
							} else {
								srBody.tailAnimationIndex = 0;
							}
	
							String tailName = "tail_alt_" + srBody.tailAnimationIndex;
							// Index 0 is the plain "tail" part and the alternates are
							// "tail_alt_1", "tail_alt_2" and so on. The loop below runs up to
							// numTailAnimations inclusive so that it covers index 0 plus every
							// alternate.
							tailName = tailName.replace("_alt_0", "");
	
							// hide the non-needed tails and show the needed one
							for (int i = 0; i < srBody.numTailAnimations + 1; i++) {
								String partName = "tail_alt_" + i;
								partName = partName.replace("_alt_0", "");
								if (partName.equals(tailName)) {
									tempPart = srBody.getPart(tailName);
									if (tempPart != null) tempPart.hidden = "false";
								} else {
									tempPart = srBody.getPart(partName);
									if (tempPart != null) tempPart.hidden = "true";
								}
							}
	
						}
					}
				}
	
				////////////////////////// CHECK/SET FX ANIMATIONS IF NEEDED /////////////////////////
	
				if (srBody.numFXIndexes > 0) {
	
					if (currentAnimation.toLowerCase().contains("sleep") ||
						currentAnimation.toLowerCase().equals("dead") ||
						currentAnimation.toLowerCase().equals("frozen") ||	
						currentAnimation.toLowerCase().contains("immobilized")) {
	
					} else {
	
						for (int i = 0; i < srBody.numFXIndexes; i++) {
	
							// check if we haven't yet set an index at or above the first element
							if (srBody.fxAnimationIndex[i] == -1) {
								srBody.fxAnimationIndex[i] = 0;
	
								// disable all elements in the fxPart array
								for (int j = 0; j < srBody.fxPart[i].length; j++) {
	
									tempPart = srBody.getPart(srBody.fxPart[i][j]);
	
									if (tempPart != null) {
										tempPart.hidden = "true";
									}
								}
	
							}
	
							////////////// SWITCH FX TEXTURE? ////////////////
							// check to see if we have an element that needs switching
							if (MathUtils.random(100) < srBody.fxSwitchChance) {
	
								// hide the currently shown part
								tempPart = srBody.getPart(srBody.fxPart[i][srBody.fxAnimationIndex[i]]);
								if (tempPart != null) tempPart.hidden = "true";
	
								// switch the fxAnimationIndex to a new random one
								srBody.fxAnimationIndex[i] = MathUtils.random(srBody.fxPart[i].length - 1);
	
								// set the new FX element to show!
								tempPart = srBody.getPart(srBody.fxPart[i][srBody.fxAnimationIndex[i]]);
								if (tempPart != null) tempPart.hidden = "false";
							}
	
						}
	
					}
				}
	
				// if this display has special graphic rotation, apply it now
				if (srBody.numRotationSets > 0) {
	
					if (currentAnimation.toLowerCase().contains("sleep") || currentAnimation.toLowerCase().equals("dead") || currentAnimation.toLowerCase().equals("frozen")
							|| currentAnimation.toLowerCase().contains("immobilized")) {
	
					} else {
						for (int i = 0; i < srBody.numRotationSets; i++) {
			
							// first roll the dice and see if we should rotate
							int randomFloat = MathUtils.random(100);
				
							// only bother with this if we aren't currently in
							// "preserve current rotation" mode(rotationCounter > 0)
							if (srBody.rotationCounter[i] > 0) {
								// rotationCounter holds the shown part for several re-renders. It
								// is decremented before the check, so after being set to 4 the
								// earliest new pick comes on the fourth following re-render.
								srBody.rotationCounter[i] -= 1;
							}
				
							if (randomFloat < srBody.rotationRate && srBody.rotationCounter[i] <= 0) {
				
								// first, hide all parts of the set
								for (int j = 0; j < srBody.numRotationParts[i]; j++) {
									String partName = srBody.rotationSets[i][j];
									tempPart = srBody.getPart(partName);
									if (tempPart != null) {
										tempPart.hidden = "true";
									}
								}
				
								// now show a random one
								randomFloat = MathUtils.random(srBody.numRotationParts[i] - 1);
								String partName = srBody.rotationSets[i][randomFloat];
								tempPart = srBody.getPart(partName);
								if (tempPart != null) tempPart.hidden = "false";
				
								// now set the number of cycles we will go through before we allow it to possibly
								// switch
								srBody.rotationCounter[i] = 4;
							}
						}
					}
	
				}
				
			}
			
		}

		if (getBody().name != null) {
			// advance the animation by the delta
			spriterRenderer.setTime(constantAnimationCounter);
		}
		
		if (animationIndex != lastIndex) return true; else return false;
		
	}

	public void setOverlays(Boolean overlaysEnabled) {

		// check parts for overlay
		for (Part part : srBody.getParts()) {
			if (part.name.contains("_overlay")) {
				if (overlaysEnabled) {
					part.hidden = "false";
				} else {
					part.hidden = "true";
				}
			}
		}

	}

	// set the head for the given character
	public void setHead(Boolean noRandom, Boolean removeTexture) {

		if (getBody().name == null) {
			return;
		}

		// Order of precedence: eyesClosed always shuts the eyes, noRandom forces them open, then
		// rapidBlink, then a blinkRate override, then the per-body blinkCounter keyframe.
		if (srBody.eyesClosed) {
			srBody.eyesAreShut = true;
		} else if (noRandom) {
			srBody.eyesAreShut = false;
		} else {

			if (srBody.rapidBlink) {

				// rapidBlinkCounter is reset to 1 after each toggle, so the eyes toggle on every
				// second call.
				if (srBody.rapidBlinkCounter <= 0) {

					// toggle body's current blink state
					srBody.eyesAreShut = !srBody.eyesAreShut;

					srBody.rapidBlinkCounter = 1;
				} else {
					srBody.rapidBlinkCounter -= 1;
				}

			} else if (!srBody.blinkRate.equals("")) { // blinkRate override

				int blinkRandom = MathUtils.random(100);

				// turn off blinking
				srBody.eyesAreShut = false;

				// blinkRate must hold an integer string, or Integer.valueOf throws. With "20" the
				// eyes shut on 20 of 101 rolls (0..100).
				if (blinkRandom < Integer.valueOf(srBody.blinkRate)) {
					srBody.eyesAreShut = true;
				}

			} else {

				// turn off blinking
				srBody.eyesAreShut = false;

				// blinkCounter is 0..15 (set in setDefaultAnimationName), but keyframes are 0..7.
				// Values 0..7 blink on that one frame, 8..12 never blink here, and 13..15 blink on
				// frames 1 and 3.
				if (srBody.blinkCounter == animationIndex)
					srBody.eyesAreShut = true;

				// high blink counters also blink on frames 1 and 3
				if (srBody.blinkCounter >= 13) {

					if (animationIndex == 1 || animationIndex == 3)
						srBody.eyesAreShut = true;

				}

			}

		}

		// if the eyes are shut...
		if (srBody.eyesAreShut) {

			Part eyelidPart = srBody.getPart("eyelid");
			if (eyelidPart != null) eyelidPart.hidden = "false";

			Part smallClosedeyePart = srBody.getPart("small_closed_eye");
			if (smallClosedeyePart != null) smallClosedeyePart.hidden = "false";

			Boolean done = false;

			// check if eyes/eye parts exist
			// if so, just disable those and exit out, otherwise, do a part replacement...
			Part eyePart = srBody.getPart("eye");
			Boolean partsExist = false;
			if (eyePart != null) {
				partsExist = true;
			}

			if (partsExist != true) {
				Part eyesPart = srBody.getPart("eyes");
				if (eyesPart != null) {
					partsExist = true;
				}
			}

			if (partsExist != true) {
				Part closedeyesPart = srBody.getPart("closedeyes");
				if (closedeyesPart != null) {
					partsExist = true;
				}
			}

			// check if parts exists, and if so, just disable those and exit out
			if (partsExist == true) {

				eyePart = null;
				Part eyesPart = null;
				Part closedeyesPart = null;
				eyePart = srBody.getPart("eye");
				eyesPart = srBody.getPart("eyes");
				closedeyesPart = srBody.getPart("closedeyes");

				// if eye exists, hide it
				if (eyePart != null) {
					// When an eyelid part exists it is shown over the open eyes, so the eyes are
					// hidden only when there is no eyelid.
					if (eyelidPart == null) {
						eyePart.hidden = "true";
					}
				}

				// if eyes exists, hide it
				if (eyesPart != null) {
					if (eyelidPart == null) {
						eyesPart.hidden = "true";
					}
				}

				// if closed eye exists, show it
				if (closedeyesPart != null) {
					closedeyesPart.hidden = "false";
				}

				done = true;

			}

			// if sleep head parts exist, use those...
			if (done == false) {
				// When no eye parts exist, the whole head is swapped for a sleep head, or for the
				// first regular head when there are no sleep heads.
				if (srBody.sleepHeadParts.length > 0) {

					rHead = 0;
					if (srBody.sleepHeadParts.length > 1 && !noRandom) {

						rHead = MathUtils.random(srBody.sleepHeadParts.length - 1);
					}

					String selectedHeadName = srBody.sleepHeadParts[rHead];

					// first hide them all
					int length = srBody.allHeadParts.length;
					for (int i = 0; i < length; i++) {
						String partName = srBody.allHeadParts[i];
						if (srBody.getPart(partName) != null) srBody.getPart(partName).hidden = "true";
					}

					// now, show the selected one
					if (srBody.getPart(selectedHeadName) != null) {
						srBody.getPart(selectedHeadName).hidden = "false";
					} else {
						// otherwise fall back to the "head" part
						if (srBody.getPart("head") != null) srBody.getPart("head").hidden = "false";
					}

				} else {

					rHead = 0;
					
					// if we're facing the opposite direction, we need to make sure we check exists on head parts in the opposite direction
					String selectedHeadName;
					if (isOppositeDirection()) {
						selectedHeadName = srBody.allHeadPartsFlip[rHead];
					} else {
						selectedHeadName = srBody.allHeadParts[rHead];
					}

					// first hide them all (flip and normal)
					for (int i = 0; i < srBody.allHeadParts.length; i++) {
						String partName = srBody.allHeadParts[i];
						if (srBody.getPart(partName) != null) srBody.getPart(partName).hidden = "true";
					}

					for (int i = 0; i < srBody.allHeadPartsFlip.length; i++) {
						String partName = srBody.allHeadPartsFlip[i];
						if (srBody.getPart(partName) != null) srBody.getPart(partName).hidden = "true";
					}

					// now, show the selected one
					if (srBody.getPart(selectedHeadName) != null) {
						srBody.getPart(selectedHeadName).hidden = "false";
					} else if (rHead == 0) {
						// otherwise fall back to the "head" part
						if (srBody.getPart("head") != null) srBody.getPart("head").hidden = "false";
					}

				}

			}

		} else {

			Part eyePart = srBody.getPart("eye");
			Part eyesPart = srBody.getPart("eyes");
			Part closedeyesPart = srBody.getPart("closedeyes");

			if (eyePart != null) eyePart.hidden = "false";

			if (eyesPart != null) eyesPart.hidden = "false";

			if (closedeyesPart != null) closedeyesPart.hidden = "true";

			Part eyelidPart = srBody.getPart("eyelid");
			if (eyelidPart != null) eyelidPart.hidden = "true";

			Part smallClosedEyePart = srBody.getPart("small_closed_eye");
			if (smallClosedEyePart != null) smallClosedEyePart.hidden = "true";

			// /////////////////////////////////////////////
			// check for multiple head parts and animate
			// if there are multiple head parts for this given animation, switch one up
			// at random
			// /////////////////////////////////////////////
			if (srBody.numHeadAnimations > 0) {

				// rHead == -1 means no head has been picked yet. The first call therefore always
				// picks one, even with noRandom, and forces removeTexture so every head variant is
				// hidden before one is shown.
				if (!noRandom || rHead == -1) {
					int headRoll = MathUtils.random(100);
					// stays -1 on the very first pick, so a head switch is always considered then
					int switchRoll = -1;

					if (rHead == -1) {
						removeTexture = true;
						rHead = 0;

						// flip the attack face switch if there are attack face parts
						if (headRoll < 50 && srBody.attackHeadParts.length > 0 && !noRandom) srBody.attackFace = true;

					} else {
						switchRoll = headRoll;
					}

					String selectedHeadName = srBody.allHeadParts[rHead];
					if (isOppositeDirection()) {
						selectedHeadName = srBody.allHeadPartsFlip[rHead];
					}
					
					if (srBody.getPart(selectedHeadName) != null) srBody.getPart(selectedHeadName).hidden = "false";

					// attack faces take priority; otherwise roll against the head switch chance
					if (srBody.attackFace) {

						if (srBody.attackHeadParts.length > 0) {
							removeTexture = true;
							rHead = 0;

							if (srBody.attackHeadParts.length > 1 && !noRandom) {
								rHead = MathUtils.random(srBody.attackHeadParts.length - 1);

								if (isOppositeDirection()) {
									rHead = MathUtils.random(srBody.attackHeadPartsFlip.length - 1);
								}

							}

							if (isOppositeDirection()) {
								selectedHeadName = srBody.attackHeadPartsFlip[rHead];
							} else {
								selectedHeadName = srBody.attackHeadParts[rHead];
							}

						}

					} else {
						if (srBody.allHeadParts.length > 1 && switchRoll < srBody.headSwitchChance) {

							removeTexture = true;

							headRoll = MathUtils.random(100);
							// A roll (0..100) below headOriginalChance restores head 0. Otherwise
							// a random index is drawn from all heads, and that draw can still be
							// 0.
							if (headRoll < srBody.headOriginalChance) {
								rHead = 0;
							} else {

								// random select from alternate heads
								if (!isOppositeDirection()) {
									rHead = MathUtils.random(srBody.allHeadParts.length - 1);
								} else {
									rHead = MathUtils.random(srBody.allHeadPartsFlip.length - 1);
								}
								
								// if attack heads should be left out of the rotation, re-roll until a non-attack head is picked
								if (rHead != 0 && srBody.noAttackHeadsInRotation) {
									Boolean notAnAttack = false;
									while (!notAnAttack) {
										if (!isOppositeDirection()) {
											selectedHeadName = srBody.allHeadParts[rHead];
										} else {
											selectedHeadName = srBody.allHeadPartsFlip[rHead];
										}
										if (srBody.getPart(selectedHeadName) != null) {
											if (srBody.getPart(selectedHeadName).attack.equals("true")) {
												if (!isOppositeDirection()) {
													rHead = MathUtils.random(srBody.allHeadParts.length - 1);
												} else {
													rHead = MathUtils.random(srBody.allHeadPartsFlip.length - 1);
												}
											} else {
												notAnAttack = true;
											}
										} else {
											notAnAttack = true;
										}
									}
								}
								
							}

							// update the selectedHeadName too
							if (isOppositeDirection()) {
								selectedHeadName = srBody.allHeadPartsFlip[rHead];
							} else {
								selectedHeadName = srBody.allHeadParts[rHead];
							}
						}
					}

					// Hiding every variant list (normal, flipped, attack, sleep) before showing
					// one keeps exactly one head visible across changes of direction and state.
					if (removeTexture) {

						// first hide them all
						for (int i = 0; i < srBody.allHeadParts.length; i++) {
							String partName = srBody.allHeadParts[i];
							if (srBody.getPart(partName) != null) srBody.getPart(partName).hidden = "true";
						}

						for (int i = 0; i < srBody.allHeadPartsFlip.length; i++) {
							String partName = srBody.allHeadPartsFlip[i];
							if (srBody.getPart(partName) != null) srBody.getPart(partName).hidden = "true";
						}

						for (int i = 0; i < srBody.attackHeadParts.length; i++) {
							String partName = srBody.attackHeadParts[i];
							if (srBody.getPart(partName) != null) srBody.getPart(partName).hidden = "true";
						}

						for (int i = 0; i < srBody.attackHeadPartsFlip.length; i++) {
							String partName = srBody.attackHeadPartsFlip[i];
							if (srBody.getPart(partName) != null) srBody.getPart(partName).hidden = "true";
						}

						for (int i = 0; i < srBody.sleepHeadParts.length; i++) {
							String partName = srBody.sleepHeadParts[i];
							if (srBody.getPart(partName) != null) srBody.getPart(partName).hidden = "true";
						}

						for (int i = 0; i < srBody.sleepHeadPartsFlip.length; i++) {
							String partName = srBody.sleepHeadPartsFlip[i];
							if (srBody.getPart(partName) != null) srBody.getPart(partName).hidden = "true";
						}

						// now, show the selected one
						if (srBody.getPart(selectedHeadName) != null) {
							srBody.getPart(selectedHeadName).hidden = "false";
						} else if (rHead == 0) {
							// otherwise fall back to the "head" part
							if (srBody.getPart("head") != null) srBody.getPart("head").hidden = "false";
						}

					}

					// if we have a new head, be sure to hide the head
					if (rHead != 0) {
						// Alternate heads replace the base "head" part, so it is hidden whenever a
						// non-zero head is selected.
						if (!selectedHeadName.equals("head") && srBody.getPart("head") != null) srBody.getPart("head").hidden = "true";
					}
				}
			} // end if there is more than one head
		}

	}

	// reset the animation counters
	public void resetAnimationCounters() {
		spriterRenderer.setTime(0);
		constantAnimationCounter = 0;
		animationIndex = 0;
		// -1 makes the next computed index count as a change. animationStartTime is not touched.
		lastAnimationIndex = -1;
		alreadyDecremented = false;
	}

	// used for when a character comes in to a scene and needs some time after the scene start (e.g. scene begin poses
	// that need to wait for entrance anims)
	public void addAnimationPauseBeforeStarting(float counterAdjustment) {
		Log.i(TAG, "adding animation pause of " + counterAdjustment + " for " + parentName + " (" + animationStartTime + ")");
		if (animationStartTime > 0) Log.i(TAG, "was already set to " + animationStartTime);
		// The pause is given in 8-keyframe cycles, so 0.5 adds 4 counter units, about 9 ticks at
		// 0.45 units per tick. Repeated calls add up rather than replace.
		animationStartTime += (counterAdjustment * 8f);
	}

	public String getCurrentSound() {
		return currentSoundName;
	}

	// gets a pre-rendered texture (for drawing with drawer, since the full texture
	// region gets drawn differently)
	private Texture getPreRendererTX() {
		// Null until setCurrentAnimation has run at least once.
		if (currentTX == null) {
			return null;
		}
		
		Texture txTexture = currentTX.get(animationIndex);

		return txTexture;
	}

	private void removePreRenderedTX() {
		removePreRenderedTX(animationIndex);
	}

	// remove the pre-rendered texture for the given animation index
	private void removePreRenderedTX(int index) {

		// Disposes before removing so the GPU texture is freed. Both steps swallow runtime errors,
		// so a missing or already freed texture never stops a re-render.
		try {
			if (currentTX.get(index) != null) currentTX.get(index).dispose();
		} catch (RuntimeException e) {
		}

		try {
			if (currentTX.get(index) != null) currentTX.remove(index);
		} catch (RuntimeException e) {
		}

	}

	// clears the pre-rendered textures of the current animation
	public void removeAllPreRenderedTX() {
		Log.i(TAG, "%%% REMOVE PRE-RENDERED TEXTURES FOR " + internalCurrentAnimation + " %%%");

		if (currentPreRenderedTX != null) {
			currentPreRenderedTX.clear();
			currentPreRenderedTX.lastGoodIndex = -1;
		}

	}

	// if true, indicates that all keyframes for the current animation have been pre-rendered
	public Boolean currentAnimationPreRendered() {

		if (currentPreRenderedTX == null) {
			return false;
		} else {

			return currentPreRenderedTX.isFullyRendered();

		}

	}

	// do an initial render of all frames for the current animation
	public void preRenderAllTextureRegions() {
		Log.i(TAG, "@@@ preRenderAllTextureRegions() @@@");

		for (int i = 0; i < 8; i++) {

			preRenderTextureRegion(i);

		}

	}
	
	// checks if the current keyframe for the animation exists, and if not,
	// attempts to render it
	// NOTE - this does not pre-render future frames and should only re-generate
	// when critical
	public void preRenderCurrentAnimationKeyFrame() {

		if (currentPreRenderedTX != null) {
			if (currentPreRenderedTX.clearPreRenderedTX[animationIndex]) {

				preRenderTextureRegion(animationIndex);

			}
		}

		// if the tx exists for this animationindex, display it
		if (getPreRendererTX() != null) {

			this.currentlyDisplayedTX = getPreRendererTX();

			// The filter is read from settings on every display, so a changed setting applies from
			// the next frame.
			Texture.TextureFilter textureFilter = (Texture.TextureFilter) ScreenManager.getInstance().getSetting(GameSettings.settingNames.TEXTURE_FILTER);

			currentlyDisplayedTX.setFilter(textureFilter, textureFilter);
			this.currentlyDisplayedTXRegion = new TextureRegion(currentlyDisplayedTX);

		}

	}

	// checks if the current keyframe for the animation exists, and if not,
	// attempts to render it (at most two attempts per keyframe)
	// NOTE - this sets the currently displayed frame to the pre-rendered
	// texture (if it exists)
	public void preRenderTextureRegion() {

		if (currentPreRenderedTX == null) {

			// prerender only the current frame
			preRenderTextureRegion(animationIndex);

		} else {

			// check if the current frame requires a refresh
			if (currentPreRenderedTX.clearPreRenderedTX[animationIndex]) {
				// Frames that failed twice are not retried here; the last displayed texture stays
				// up.
				if (currentPreRenderedTX.numDrawAttempts[animationIndex] < 2) {

					preRenderTextureRegion(animationIndex);

				}
			}

		}

		// if the tx exists for this animationindex, display it
		if (getPreRendererTX() != null) {

			this.currentlyDisplayedTX = getPreRendererTX();

			Texture.TextureFilter textureFilter = (Texture.TextureFilter) ScreenManager.getInstance().getSetting(GameSettings.settingNames.TEXTURE_FILTER);

			currentlyDisplayedTX.setFilter(textureFilter, textureFilter);
			this.currentlyDisplayedTXRegion = new TextureRegion(currentlyDisplayedTX);

		}

	}

	// renders the given frame for the current animation by retrieving the pixmap
	// from the spriter renderer and converting it into a static texture, then storing
	// it in the current prTXObject
	public void preRenderTextureRegion(int index) {

		String logString = "";

		if (getBody() != null) {
			if (getBody().eyesAreShut) {
				logString = "(--)";
			} else {
				logString = "(oo)";
			}
		} else {
			logString = "null";
		}

		activelyPreRendering = true;

		Log.i(TAG, "%%% PRE-RENDERING TEXTURE " + internalCurrentAnimation + " " + index + " " + logString + " %%%");

		tempPixmap = null;

		try {

			if (getBody().name == null) {
				Log.i(TAG, "    abort - body is null");
				return;
			}

			if (currentPreRenderedTX == null) {
				Log.i(TAG, "   abort - currentPreRenderedTX is null");
				return;
			}

			// Each keyframe gets at most two render attempts until clearPreRenderedTR or clear()
			// resets the count. A success sets the count to 0, and the increment below then leaves
			// it at 1.
			if (currentPreRenderedTX.numDrawAttempts[index] >= 2) {
				Log.i(TAG, "    abort - Exceeded 2 attempts");
				return;
			}

			// if there are no texture regions to pull from (yet), skip out
			if (getTexturesMap().size() == 0) {
				// With no textures loaded, the frame is marked done without a texture and is not
				// retried until it is flagged again.
				currentPreRenderedTX.clearPreRenderedTX[index] = false;
				Log.i(TAG, "    abort - getTexturesMap() is empty");
				return;
			}

			if (srBody != spriterRenderer.getCurrentBody()) {
				spriterRenderer.setCurrentBody(srBody, getTexturesMap());
			}

			// if we are flipped, just call the flip animation with the same name if it exists...
			String animationToUse = internalCurrentAnimation.replaceAll("_NoLoop", "");

			if (isOppositeDirection() && !animationToUse.contains("_flip")) {
				if (spriterRenderer.animationExists(animationToUse + "_flip")) {
					spriterRenderer.setAnimationNoTimeReset(animationToUse + "_flip");
				} else {
					spriterRenderer.setAnimationNoTimeReset(animationToUse);
				}
			} else {
				spriterRenderer.setAnimationNoTimeReset(animationToUse);
			}

			// The keyframe index doubles as renderer time, which matches the counter units.
			spriterRenderer.setTime(index);

			// remove the prior prerendered tx if it exists for this index
			removePreRenderedTX(index);

			Pixmap pixmap = spriterRenderer.getTextureRegionPixmap();

			if (pixmap != null) {

				// do a pixel check to make sure this pixmap has some data
				if (ImageManipulation.checkNonTransparent(pixmap)) {
					// The Texture is created from the pixmap, so the pixmap is disposed right
					// after.
					currentTX.put(index, new Texture(pixmap));
					pixmap.dispose();
					currentPreRenderedTX.clearPreRenderedTX[index] = false;
					currentPreRenderedTX.numDrawAttempts[index] = 0;
					currentPreRenderedTX.lastGoodIndex = index;
				} else {
					pixmap.dispose();
				}
			} else {

				// if there is no image, something went wrong
				Log.i(TAG, "    abort - No image was generated");
			}

			Log.i(TAG, "%%% DONE PRE-RENDERING TEXTURE " + internalCurrentAnimation + " " + index + " %%% (tries:" + currentPreRenderedTX.numDrawAttempts[index] + ")");

			// add on to counter
			currentPreRenderedTX.numDrawAttempts[index] += 1;

		} catch (Exception e) {
			Log.i(TAG, "preRenderTextureRegion(): Error: " + e.toString());
			if (tempPixmap != null) tempPixmap.dispose();
		}

	}

	public Boolean needToPreRender() {
		Boolean needToRender = true;

		// if the currentPreRenderedTX is null, we need to render
		if (currentPreRenderedTX == null) {

			return needToRender;

		} else {

			// True when there is no cache yet, or when nothing is displayed or the frame is
			// flagged, and fewer than two attempts were made.
			if (currentlyDisplayedTX == null || currentPreRenderedTX.clearPreRenderedTX[animationIndex]) {
				if (currentPreRenderedTX.numDrawAttempts[animationIndex] < 2) {

					return needToRender;

				}
			}

		}

		needToRender = false;

		return needToRender;

	}

	// returns whether or not a texture region has been rendered for the current frame of the current animation
	public Boolean isCurrentAnimationKeyFrameRendered() {
		if (this.currentlyDisplayedTX != null) return true;
		return false;
	}

	// get the currently displayed TextureRegion for the given animation
	public TextureRegion getCurrentAnimationKeyFrame() {

		if (this.currentlyDisplayedTXRegion != null) {
			return this.currentlyDisplayedTXRegion;
		} else if (areSwapTexturesLoaded()) {
			// if swap textures are loaded, pre-render it
			if (currentPreRenderedTX != null) currentPreRenderedTX.clearPreRenderedTX[animationIndex] = true; // make sure we pre-render this one
			preRenderCurrentAnimationKeyFrame();
			// now, retrieve it if we can
			if (this.currentlyDisplayedTXRegion != null) {
				return this.currentlyDisplayedTXRegion;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	// flags all pre-rendered keyframes of the current animation for re-rendering
	public void clearPreRenderedTR() {

		Log.i(TAG, "###############################################################");
		Log.i(TAG, "              CLEAR ANIMATIONS FOR: " + internalCurrentAnimation);
		Log.i(TAG, "###############################################################");

		for (int i = 0; i < 8; i++) {
			clearPreRenderedTR(i);
		}

		// The re-rendered frames play from keyframe 0, and -1 makes the next index count as a
		// change.
		lastAnimationIndex = -1;
		constantAnimationCounter = 0;

	}

	// clears the pre-rendered textures stored for the given animation
	private void clearPreRenderedTR(String animation) {

		Log.i(TAG, "###############################################################");
		Log.i(TAG, "              CLEAR ANIMATIONS FOR: " + animation);
		Log.i(TAG, "###############################################################");

		if (preRenderedTXs.get(animation) != null) {
			preRenderedTXs.get(animation).clear();
		}

	}

	private void clearPreRenderedTR(int index) {

		Log.i(TAG, "clearPreRenderedTR(" + index + ")");

		// wrap indexes above 8 back into the keyframe range
		if (index > 8) {
			index = index - 8;
		}

		if (currentPreRenderedTX != null) {

			// delete the texture if it's valid
			try {
				if (currentPreRenderedTX.tx.get(index) != null) currentPreRenderedTX.tx.get(index).dispose();
			} catch (Exception e) {
			}

			// schedule a refresh of this keyframe
			currentPreRenderedTX.clearPreRenderedTX[index] = true;
			currentPreRenderedTX.numDrawAttempts[index] = 0;

			// reset the lastGoodIndex if we've refreshed it
			if (currentPreRenderedTX.lastGoodIndex == index) {
				currentPreRenderedTX.lastGoodIndex = -1;
			}

		}

	}

	// determine the current keyframe index from the animation counter and the loop type
	public int getAnimationIndex() {

		float animationCounter = constantAnimationCounter;

		// Maps the running counter to a keyframe for the loop type. The default wraps every 8
		// units, so a counter of 10.5 gives 2. REVERSE counts down: counter 0 gives 7, and 3.2
		// gives abs(7 - 3.2) = 3.8, so keyframe 3. PING_PONG and PING_PONG_TWICE play 0-7 forward
		// over counter 0-8 and back down over 8-15; for example 9.3 gives abs(8 - 1.3) = 6.7, so
		// keyframe 6. A counter of exactly 8.0 gives keyframe 8, which is why the per-keyframe
		// arrays have 9 slots.
		switch (currentAnimationLoop) {
			case REVERSE:
				animationCounter =   Math.abs(7f - (animationCounter % (8f)));
				break;
			case PING_PONG_TWICE:
				// A counter of exactly 15 is left as is and maps to keyframe 1. Anything above 15
				// restarts the 15-unit cycle, so 20 becomes 5.
				while (animationCounter > 15f) {
					animationCounter = animationCounter % 15f;
				}
				if (animationCounter < 8f) {

				} else {
					animationCounter = Math.abs(8f - (animationCounter % 8f));
				}
				break;
			case PING_PONG:
				while (animationCounter > 15f) {
					animationCounter = animationCounter % 15f;
				}
				if (animationCounter < 8f) {

				} else {
					animationCounter = Math.abs(8f - (animationCounter % 8f));
				}
				break;
			default:
				animationCounter = (animationCounter % 8f);
				break;
		}

		// Truncates rather than rounds, so 6.99 still shows keyframe 6.
		int tempIndex = (int) animationCounter;

		if (tempIndex != lastAnimationIndex) {
			lastAnimationIndex = tempIndex;
		}

		return tempIndex;

	}

	// retrieves the body's portrait and returns it as a pixmap
	public Pixmap retrievePortrait() {

		if (spriterRenderer == null) return null;

		Part eyes = srBody.getPart("eyes");
		Part closedEyes = srBody.getPart("closedeyes");
		if (eyes != null) eyes.hidden = "false";
		if (closedEyes != null)	closedEyes.hidden = "true";
		
		spriterRenderer.setCurrentBody(srBody, texturesMap);
		srBody.updateBufferDimmensions();

		return spriterRenderer.getPortraitPixmap();

	}

	// retrieves the body's full body portrait and returns it as a pixmap
	public Pixmap retrieveFullBodyPortrait(float scale) {

		if (spriterRenderer == null) return null;

		Part eyes = srBody.getPart("eyes");
		if (eyes != null) eyes.hidden = "false";
		Part closedEyes = srBody.getPart("closedeyes");
		if (closedEyes != null) closedEyes.hidden = "true";

		spriterRenderer.setCurrentBody(srBody, texturesMap);

		if (tempPixmap != null) {
			try {
				tempPixmap.dispose();
			} catch (Exception e) {
				
			}
		}
		return spriterRenderer.getFullBodyPortraitPixmap(scale);

	}

	// get the currently set animation (either the requested one, or a default (idle) if the requested one did not
	// exist
	public String getCurrentAnimationName() {
		return this.currentAnimation;
	}

	// sets the current animation to the one requested and stores whether it is looping, at what frame to end, and if
	// the animation should be "stored" after completion
	// so the body can return to that animation (this is handled in the decrementAnimationCountdown function)
	public void setCurrentAnimation(String anim, String sound, float animationPauseTimestart) {
		setCurrentAnimation(anim, sound, animationPauseTimestart, false, false);
	}
	
	// chains a follow-up animation (and sound) to be played once the first one is finished
	public void setCurrentAnimation(String anim1, String anim2, String sound1, String sound2, float animationPauseTimestart) {
		String finalAnim = anim1;
		if (!anim2.equals("")) finalAnim += ";" + anim2;
		String finalSound = sound1;
		if (!sound2.equals("")) finalSound += ";" + sound2;
		setCurrentAnimation(finalAnim, finalSound, animationPauseTimestart, false, false);
	}

	// chains up to two follow-up animations (and sounds) to be played once the first one is finished
	public void setCurrentAnimation(String anim1, String anim2, String anim3, String sound1, String sound2, String sound3, float animationPauseTimestart) {
		String finalAnim = anim1;
		if (!anim2.equals("")) finalAnim += ";" + anim2;
		if (!anim3.equals("")) finalAnim += ";" + anim3;
		
		String finalSound = sound1;
		if (!sound2.equals("")) finalSound += ";" + sound2;
		if (!sound3.equals("")) finalSound += ";" + sound3;
		setCurrentAnimation(finalAnim, finalSound, animationPauseTimestart, false, false);
	}

	// chains up to two follow-up animations (and sounds) to be played once the first one is finished
	public void setCurrentAnimation(String anim1, String anim2, String anim3, String sound1, String sound2, String sound3, float animationPauseTimestart, Boolean twoWay) {
		String finalAnim = anim1;
		if (!anim2.equals("")) finalAnim += ";" + anim2;
		if (!anim3.equals("")) finalAnim += ";" + anim3;
		
		String finalSound = sound1;
		if (!sound2.equals("")) finalSound += ";" + sound2;
		if (!sound3.equals("")) finalSound += ";" + sound3;
		setCurrentAnimation(finalAnim, finalSound, animationPauseTimestart, twoWay, false);
	}
	
	public void setCurrentAnimationWithFlip(String anim, String sound, float animationPauseTimestart) {
		setCurrentAnimation(anim, sound, animationPauseTimestart, true, false);
	}

	/**
	 * Resolves the requested name to one the current body has and picks or creates its pre-render
	 * cache. It then sets the loop type, countdown and flags, and queues any ';'-separated
	 * follow-ups. This call replaces any chain added by appendAnimation with its own tail. sound
	 * must not be null, since it is split below.
	 */
	public void setCurrentAnimation(String anim, String sound, float animationPauseTimestart, Boolean flipBetween, Boolean forceIdle) {

		Log.i(TAG, "specified animation: " + anim + " specified sound: " + sound + " flipBetween: " + flipBetween);

		if (anim == null) return;

		// "" and "X" leave the current animation, its counters and its chain untouched.
		if (anim.equals("") || anim.equals("X")) return; // if we receive a code, leave current animation alone and return

		// if anim.split(";") has more than one element, then the first animation is the animation to set, the rest
		// will be stored to be set at the end of animation
		String[] animArray = anim.split(";");
		String animEnd = "";
		// "Attack;Die;Dead" plays Attack now and stores "Die;Dead" as endWithAnimation.
		// stopAnimation later passes that back in, which peels off the next name.
		if (animArray.length > 1) {
			anim = animArray[0];
			for (int i = 1; i < animArray.length; i++) {
				if (!animEnd.equals("")) animEnd += ";";
				animEnd += animArray[i];
			}
		}

		String[] soundArray = sound.split(";");
		String soundEnd = "";
		if (soundArray.length > 1) {
			sound = soundArray[0];
			for (int i = 1; i < soundArray.length; i++) {
				if (!soundEnd.equals("")) soundEnd += ";";
				soundEnd += soundArray[i];
			}
		}

		if (defaultAnimationName == null) defaultAnimationName = "Idle";
		if (anim == null) anim = defaultAnimationName;

		// Any Idle variant is redirected to the default animation, so a default of "Walk" makes
		// "Idle" requests walk. forceIdle skips the redirect, and "Force_Idle" does not start with
		// "Idle", so it reaches the real "Idle" below.
		if (anim.startsWith("Idle") && !forceIdle) {
			anim = defaultAnimationName;
		}

		if (anim.equals("Force_Idle")) {
			anim = "Idle";
		}

		// update spriterRenderer to the current body
		spriterRenderer.setCurrentBody(srBody, texturesMap);

		// Every new animation starts from counter 0 and keyframe 0. A pause already in
		// animationStartTime is kept.
		resetAnimationCounters();

		// if we are swimming...
		if (usingSwimAnimations) {
			if (anim.equals("")) anim = "Idle";
			// "Walk" becomes "Walk_swim". If the body lacks that, the base name without _swim and
			// _flip is mapped to a swim substitute by its loop type, or kept.
			if (!anim.contains("_swim")) anim = anim + "_swim";

			Log.i(TAG, "checking if " + anim + " exists");

			// if a swim version of this animation does not exist...
			if (!spriterRenderer.animationExists(anim)) {

				// get original animation
				anim = anim.replace("_swim", "");
				anim = anim.replace("_flip", "");

				// let's see if we can find the loop type
				LoopTypes tempLoopType = getAnimationLoop(anim);

				if (anim.equals("Invisible")) {
					// do nothing - this is an okay animation while swimming
					Log.i(TAG, anim + " is an ok animation while swimming");
				} else if (anim.startsWith("Attack")) {
					// if attacking, use attack swim if it exists, then move_swim if it exists, then attack...
					if (spriterRenderer.animationExists("Attack_swim")) {
						anim = "Attack_swim";
					} else if (spriterRenderer.animationExists("Move_swim")) {
						anim = "Move_swim";
					} else {
						anim = "Attack";
					}
					Log.i(TAG, "Attack type changed to " + anim);
				} else if (tempLoopType == null) {
					Log.i(TAG, anim + " does not have a registered loopType");

					// generic animation - let's check...if move_swim exists, let's use it, otherwise, leave
					// it be...
					if (spriterRenderer.animationExists("Move_swim")) {
						anim = "Move_swim";
					} else if (spriterRenderer.animationExists(anim)) {
						// leave it
					} else {
						anim = "Idle";
					}
					Log.i(TAG, "generic type changed to " + anim);
				} else if (tempLoopType == LoopTypes.CONTINUOUS_LOOP) {
					Log.i(TAG, anim + " loopType=" + tempLoopType.toString());
					// idle-type animation...check if idle_swim exists
					if (spriterRenderer.animationExists("Idle_swim")) {
						anim = "Idle_swim";
					}
				} else {
					// move-type animation...check if move_swim exists
					Log.i(TAG, anim + " loopType=" + tempLoopType.toString());
					if (spriterRenderer.animationExists("Move_swim")) {
						anim = "Move_swim";
					}
				}

			}

			Log.i(TAG, "subject is swimming in deep water, anim changed to " + anim);

		}

		String animationToUse = anim;

		// if we are flipped, just call the flip animation with the same name if it exists...
		if (isOppositeDirection()) {
			// A flipped character uses the "_flip" variant only when the body has one; otherwise
			// the plain name is played.
			if (spriterRenderer.animationExists(animationToUse + "_flip")) {
				animationToUse += "_flip";
			}
		} else {

			// remove the _flip version of the animation if we're not flipped
			animationToUse = animationToUse.replace("_flip", "");

		}

		// _NoLoop only selects an entry in animationLoops; the renderer plays the same frames as
		// the plain name.
		animationToUse = animationToUse.replace("_NoLoop", "");
		animationToUse = animationToUse.replace("Sitting", "Sit"); // some bodies have Sitting, some have Sit

		// _2H_Grip must be tried before _2H. "Idle_2H_Grip" with neither variant becomes "Idle",
		// whereas stripping "_2H" first would leave "Idle_Grip".
		if (animationToUse.contains("_2H_Grip")) {
			if (!spriterRenderer.animationExists(animationToUse)) {
				animationToUse = animationToUse.replace("_2H_Grip", "");
			}
		}

		if (animationToUse.contains("_2H")) {
			if (!spriterRenderer.animationExists(animationToUse)) {
				animationToUse = animationToUse.replace("_2H", "");
			}
		}

		animationToUse = animationToUse.replace("[O]", ""); // strip the [O] marker

		// if we're trying to set the push animation and the push animation
		// doesnt exist...just use the attack animation
		if (animationToUse.equals("Push")) {
			if (!spriterRenderer.animationExists(animationToUse)) {
				animationToUse = "Attack";
			}
		}

		// A name made only of markers, such as "[O]", ends up empty and plays "Idle".
		if (animationToUse.equals("")) animationToUse = "Idle";
		
		// key of the pre-rendered textures for this animation (flipped animations are stored separately)
		String internalAnimToUse = animationToUse;
		
		// The cache key gets "_flip" whenever the character is flipped, even when the renderer
		// plays the unflipped name. Flipped and unflipped renders are therefore cached apart: a
		// flipped "Attack" with no "Attack_flip" plays "Attack" but is cached as "Attack_flip".
		if (isOppositeDirection()) {
			if (internalAnimToUse.contains("_flip")) {
			} else {
				internalAnimToUse += "_flip";
			}
		}

		if (spriterRenderer.animationExists(animationToUse)) {
			spriterRenderer.setAnimationNoTimeReset(animationToUse);
		} else {
			String statusMessage = "**** THE ANIMATION '" + animationToUse + "' DOES NOT EXIST FOR " + parentName + " ***";
			Log.i(TAG, "****************************************************************************");
			Log.i(TAG, statusMessage);
			Log.i(TAG, "****************************************************************************");

			// only send if we're not one of the gelatinous cubes that uses a partial animation set
			if (!alreadySentMissingAnimationError) {
				if (!parentName.startsWith("gelatinous cube")) ScreenManager.getInstance().getGame().sendSentryMessage(MyGdxGame.errorMessageTypes.ERROR, statusMessage, null);
				// The flag is set even when nothing is sent, so there is at most one report per
				// instance.
				alreadySentMissingAnimationError = true;
			}

			// fall back to the default animation, so we don't throw off checks for default animation
			anim = defaultAnimationName;
			spriterRenderer.setAnimationNoTimeReset(anim);
			animationToUse = anim;
		}

		String statusMessage = "setting current animation to " + animationToUse + " (defaultAnimationName=" + defaultAnimationName + ")";
		if (!animEnd.equals("")) statusMessage += " ending with " + animEnd;
		statusMessage += " (player=" + srBody.playerId + ") flipBetween=" + flipBetween;
		Log.i(TAG, statusMessage);

		// always enable fingers, unless they don't exist as a part in this animation
		getBody().drawFingers = true;
		// Looked up by the resolved name including any "_flip", which is why "Charge_2H_flip" is
		// registered directly.
		if (noFingersAnimations.get(animationToUse) != null) {
			getBody().drawFingers = false;
		}

		// check to see if this is an animation that we've already started a prerender queue for...
		currentPreRenderedTX = preRenderedTXs.get(internalAnimToUse); // if this is the first time, currentPrerenderedTX == null
		if (currentPreRenderedTX == null) {
			Log.i(TAG, "###############################################################################");
			Log.i(TAG, "     NEW ANIMATION: " + animationToUse + " (eyesAreShut=" + getBody().eyesAreShut + " rapidBlink=" + getBody().rapidBlink + ")");
			Log.i(TAG, "###############################################################################");

			updateBodyTextures();

			currentPreRenderedTX = new prTXObject();
			preRenderedTXs.put(internalAnimToUse, currentPreRenderedTX);
		}

		// update the animation index texture map to the animation's array
		currentTX = currentPreRenderedTX.tx;

		// clear out the currently displayed texture for this character
		currentlyDisplayedTX = null;
		// The previous animation's frame is dropped; nothing shows until this animation's current
		// keyframe is rendered.
		currentlyDisplayedTXRegion = null;

		currentAnimation = anim;
		internalCurrentAnimation = animationToUse;

		// The loop type is looked up on the requested name without "_flip", not on the resolved
		// name. So "Pushed_NoLoop" plays the "Pushed" frames once (8 units) while "Pushed" loops.
		// Unregistered names get ONCE_THRU.
		currentAnimationLoop = animationLoops.get(anim.replace("_flip", ""));

		if (currentAnimationLoop == null) currentAnimationLoop = LoopTypes.ONCE_THRU;

		lowAnimation = false;
		if (lowAnimations.get(anim) != null) {
			lowAnimation = true;
		}

		activeAnimation = false;
		if (anim.endsWith("_flip")) {
			if (activeAnimations.get(anim.replace("_flip", "")) != null) {
				activeAnimation = true;
			}
		} else {
			if (activeAnimations.get(anim) != null) {
				activeAnimation = true;
			}
		}
		
		Log.i(TAG, "active animation set to " + currentAnimation + " (internal=" + internalCurrentAnimation + ")");

		// call the set frames function to set the frame countdown
		setPlayMode(this.currentAnimationLoop);

		// These are set after setPlayMode and overwritten on every call. A flip requested through
		// appendAnimation carries over only when stopAnimation passes it back in.
		endWithAnimation = animEnd;
		this.endWithAnimationFlip = flipBetween;
		endWithSound = soundEnd;

		// try to play also
		library.playSound(sound);

	}

	// sets the frame countdown based on the given LoopType
	private void setPlayMode(LoopTypes loopType) {
		int timesToLoop = 0;
		int numUnits = 0;
		animationRunning = false;

		// With no loop type the old countdown is kept and animationRunning stays false.
		// setCurrentAnimation never passes null, because it falls back to ONCE_THRU.
		if (loopType == null) return;

		switch (loopType) {
		case CONTINUOUS_LOOP:
			// continuous loops never count down
			timesToLoop = 0;
			break;
		
		case TWICE_THRU:
			timesToLoop = 2;
			numUnits = 8;
			break;
			
		case PING_PONG:
			timesToLoop = 1;
			numUnits = 15;
			break;
		
		case PING_PONG_TWICE:
			timesToLoop = 2;
			numUnits = 14;
			break;
			
		default:
			// this applies for once thru and reverse
			timesToLoop = 1;
			numUnits = 8;
			break;
		}

		// The countdown is in counter units, the same units getAnimationIndex turns into
		// keyframes. ONCE_THRU and REVERSE give 1 x 8 = 8, TWICE_THRU 2 x 8 = 16, PING_PONG 1 x 15
		// = 15 (up 0-7 and back down), and PING_PONG_TWICE 2 x 14 = 28. CONTINUOUS_LOOP gives 0,
		// which is stored as -1 and leaves animationRunning false.
		frameCountdown = timesToLoop * numUnits;
		
		if (frameCountdown == 0) {
			frameCountdown = -1;
		} else {
			animationRunning = true;
			Log.i(TAG, "set animation countdown to " + frameCountdown + "(loops=" + timesToLoop + " * frames=" + numUnits + ")");
		}

	}

	public LoopTypes getAnimationLoop(String animationName) {
		return animationLoops.get(animationName);
	}

	// registers the type of loop (and the low/active/no-fingers flags) for each known animation
	public void addAnimationLoops() {
		// Only animationLoops is cleared; the active, low and no-fingers maps keep earlier
		// entries, which are re-put with the same values. The loop type and active flag are looked
		// up by the requested name without "_flip", the low flag by the exact requested name, and
		// no-fingers by the resolved name.
		animationLoops.clear(); // clear out any existing animations and start fresh

		animationLoops.put("Idle", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle1", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_with_Shield", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_with_Shield1", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_Immobilized", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_Immobilized_2H", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_Immobilized_2H_Grip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_Immobilized_CB", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_2H", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_2H1", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_2H_Grip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_2H_Grip1", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_CB", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_CB1", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_torch", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_torch_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_torch_secondary", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_torch_secondary_flip", LoopTypes.CONTINUOUS_LOOP);

		animationLoops.put("Idle_swim", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_swim_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Move_swim", LoopTypes.ONCE_THRU);
		animationLoops.put("Move_swim_flip", LoopTypes.ONCE_THRU);
		animationLoops.put("Walk_swim", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Walk_swim", true);
		animationLoops.put("Walk_swim_flip", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Walk_swim_flip", true);

		animationLoops.put("Walk_torch", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Walk_torch", true);
		animationLoops.put("Walk_torch_secondary", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Walk_torch_secondary", true);
		animationLoops.put("Walk_torch_flip", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Walk_torch_flip", true);
		animationLoops.put("Walk_torch_secondary_flip", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Walk_torch_secondary_flip", true);

		animationLoops.put("Angry_swim", LoopTypes.ONCE_THRU);
		activeAnimations.put("Angry_swim", true);

		animationLoops.put("Get_Hit_swim", LoopTypes.PING_PONG);
		activeAnimations.put("Get_Hit_swim", true);
		animationLoops.put("Get_Hit_swim_flip", LoopTypes.PING_PONG);
		activeAnimations.put("Get_Hit_swim_flip", true);

		animationLoops.put("Attack_swim", LoopTypes.ONCE_THRU);
		activeAnimations.put("Attack_swim", true);
		animationLoops.put("Attack_swim_flip", LoopTypes.ONCE_THRU);
		activeAnimations.put("Attack_swim_flip", true);
		animationLoops.put("Bite_swim", LoopTypes.PING_PONG);
		activeAnimations.put("Bite_swim", true);
		animationLoops.put("Bite_swim_flip", LoopTypes.PING_PONG);
		activeAnimations.put("Bite_swim_flip", true);
		animationLoops.put("Lasso_swim", LoopTypes.ONCE_THRU);
		animationLoops.put("Lasso1_swim", LoopTypes.ONCE_THRU);
		animationLoops.put("Pull_swim", LoopTypes.ONCE_THRU);
		animationLoops.put("Attach_Attack_swim", LoopTypes.ONCE_THRU);

		animationLoops.put("Attach_swim", LoopTypes.CONTINUOUS_LOOP);

		animationLoops.put("Idle_flop", LoopTypes.CONTINUOUS_LOOP);

		animationLoops.put("Idle_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle1_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_with_Shield_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_with_Shield1_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_Immobilized_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_Immobilized_2H_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_Immobilized_2H_Grip_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_Immobilized_CB_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_2H_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_2H1_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_2H_Grip_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_2H_Grip1_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_CB_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_CB1_flip", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Idle_NoLoop", LoopTypes.ONCE_THRU);
		animationLoops.put("Invisible", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Jumping", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Walk", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Walk", true);
		animationLoops.put("Walk_flip", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Walk_flip", true);

		animationLoops.put("Walk_2H", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Walk_2H", true);
		animationLoops.put("Walk_2H_flip", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Walk_2H_flip", true);
		animationLoops.put("Walk_NoLoop", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Lasso", LoopTypes.ONCE_THRU);
		animationLoops.put("Lasso1", LoopTypes.ONCE_THRU);
		animationLoops.put("Grab", LoopTypes.ONCE_THRU);
		animationLoops.put("Grab_swim", LoopTypes.ONCE_THRU);

		animationLoops.put("Move_to_Defend", LoopTypes.ONCE_THRU);
		activeAnimations.put("Move_to_Defend", true);
		animationLoops.put("Defend", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Crossbow_Defend", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Defend_2H", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Defend_2H_Grip", LoopTypes.CONTINUOUS_LOOP);

		animationLoops.put("Move_to_Defend_with_Primary", LoopTypes.ONCE_THRU);
		activeAnimations.put("Move_to_Defend_with_Primary", true);
		animationLoops.put("Defend_with_Primary", LoopTypes.CONTINUOUS_LOOP);

		animationLoops.put("Run", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Run", true);
		animationLoops.put("Run_flip", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Run_flip", true);

		animationLoops.put("Run_2H", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Run_2H", true);
		animationLoops.put("Run_2H_flip", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Run_2H_flip", true);

		animationLoops.put("Tentacle_Attack", LoopTypes.PING_PONG);
		activeAnimations.put("Tentacle_Attack", true);

		animationLoops.put("Attack_Primary_OH", LoopTypes.PING_PONG);
		activeAnimations.put("Attack_Primary_OH", true);
		animationLoops.put("Attack_Primary_2H", LoopTypes.PING_PONG);
		activeAnimations.put("Attack_Primary_2H", true);
		animationLoops.put("Attack_Primary_OH1", LoopTypes.PING_PONG);
		activeAnimations.put("Attack_Primary_OH1", true);
		animationLoops.put("Attack_Primary_2H1", LoopTypes.PING_PONG);
		activeAnimations.put("Attack_Primary_2H1", true);
		animationLoops.put("Attack_Secondary_OH", LoopTypes.PING_PONG);
		activeAnimations.put("Attack_Secondary_OH", true);
		animationLoops.put("Tongue_Attack", LoopTypes.PING_PONG);
		activeAnimations.put("Tongue_Attack", true);

		animationLoops.put("Gaze", LoopTypes.PING_PONG_TWICE);

		animationLoops.put("Die", LoopTypes.ONCE_THRU);
		animationLoops.put("Horn", LoopTypes.PING_PONG);
		activeAnimations.put("Horn", true);
		activeAnimations.put("Die", true);
		noFingersAnimations.put("Die", true);

		animationLoops.put("Dead", LoopTypes.CONTINUOUS_LOOP);
		lowAnimations.put("Dead", true);
		noFingersAnimations.put("Dead", true);

		animationLoops.put("Fall_Down", LoopTypes.ONCE_THRU);
		lowAnimations.put("Fall_Down", true);
		activeAnimations.put("Fall_Down", true);

		animationLoops.put("Sitting", LoopTypes.ONCE_THRU);
		lowAnimations.put("Sitting", true);
		activeAnimations.put("Sitting", true);
		noFingersAnimations.put("Sitting", true);

		animationLoops.put("Sit", LoopTypes.CONTINUOUS_LOOP);
		lowAnimations.put("Sit", true);
		noFingersAnimations.put("Sit", true);

		animationLoops.put("Appear", LoopTypes.ONCE_THRU);
		activeAnimations.put("Appear", true);
		animationLoops.put("Appear_Drop", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Get_Hit", LoopTypes.PING_PONG);
		activeAnimations.put("Get_Hit", true);

		animationLoops.put("Block_with_Primary", LoopTypes.PING_PONG);
		activeAnimations.put("Block_with_Primary", true);

		animationLoops.put("Block_with_Crossbow", LoopTypes.PING_PONG);
		activeAnimations.put("Block_with_Crossbow", true);

		animationLoops.put("Block_with_Primary_2H", LoopTypes.PING_PONG);
		activeAnimations.put("Block_with_Primary_2H", true);

		animationLoops.put("Block_with_Primary_2H_Grip", LoopTypes.PING_PONG);
		activeAnimations.put("Block_with_Primary_2H_Grip", true);

		animationLoops.put("Dodge", LoopTypes.PING_PONG);
		activeAnimations.put("Dodge", true);
		animationLoops.put("Sidestep", LoopTypes.PING_PONG);
		activeAnimations.put("Sidestep", true);

		animationLoops.put("Block_with_Shield", LoopTypes.PING_PONG);
		activeAnimations.put("Block_with_Shield", true);

		animationLoops.put("Stunned", LoopTypes.CONTINUOUS_LOOP);
		lowAnimations.put("Stunned", true);
		noFingersAnimations.put("Stunned", true);
		animationLoops.put("Asleep", LoopTypes.CONTINUOUS_LOOP);
		lowAnimations.put("Asleep", true);
		noFingersAnimations.put("Asleep", true);
		animationLoops.put("Exhausted", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Exhausted_2H", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Exhausted_2H_Grip", LoopTypes.CONTINUOUS_LOOP);
		lowAnimations.put("Exhausted", true);
		lowAnimations.put("Exhausted_2H", true);
		lowAnimations.put("Exhausted_2H_Grip", true);
		noFingersAnimations.put("Exhausted", true);

		animationLoops.put("Panicked_Run", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Panicked_Run", true);
		animationLoops.put("Panicked", LoopTypes.CONTINUOUS_LOOP);

		animationLoops.put("Panicked_NoLoop", LoopTypes.PING_PONG);
		activeAnimations.put("Panicked_NoLoop", true);

		animationLoops.put("Scare", LoopTypes.PING_PONG);
		activeAnimations.put("Scare", true);

		animationLoops.put("Panicked_Immobilized", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Confused", LoopTypes.CONTINUOUS_LOOP);

		animationLoops.put("Push", LoopTypes.PING_PONG);
		activeAnimations.put("Push", true);

		animationLoops.put("Pushed", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Pushed_NoLoop", LoopTypes.ONCE_THRU);
		activeAnimations.put("Pushed_NoLoop", true);

		animationLoops.put("Charge", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Charge", true);
		
		animationLoops.put("Charge_Leap", LoopTypes.ONCE_THRU);
		animationLoops.put("Charge_2H", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Charge_2H", true);
		noFingersAnimations.put("Charge_2H_flip", true);

		animationLoops.put("Spell_Forward", LoopTypes.ONCE_THRU);
		activeAnimations.put("Spell_Forward", true);
		animationLoops.put("Spell_Forward_2H", LoopTypes.ONCE_THRU);
		activeAnimations.put("Spell_Forward_2H", true);
		animationLoops.put("Spell_Forward_Hold", LoopTypes.ONCE_THRU);
		activeAnimations.put("Spell_Forward_Hold", true);

		animationLoops.put("Toss", LoopTypes.ONCE_THRU);
		activeAnimations.put("Toss", true);
		animationLoops.put("Ranged_Attack", LoopTypes.ONCE_THRU);
		activeAnimations.put("Ranged_Attack", true);
		animationLoops.put("Ranged_Attack_Release", LoopTypes.ONCE_THRU);
		activeAnimations.put("Ranged_Attack_Release", true);

		animationLoops.put("Ranged_Attack_Hold", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Ranged_Attack_Hold", true);

		animationLoops.put("Attack_Sweep", LoopTypes.ONCE_THRU);
		activeAnimations.put("Attack_Sweep", true);
		animationLoops.put("Attack_Sweep_1", LoopTypes.ONCE_THRU);
		activeAnimations.put("Attack_Sweep_1", true);
		animationLoops.put("Attack_Sweep_2", LoopTypes.ONCE_THRU);
		activeAnimations.put("Attack_Sweep_2", true);

		animationLoops.put("Cast_Spell", LoopTypes.ONCE_THRU);
		activeAnimations.put("Cast_Spell", true);
		animationLoops.put("Cast_Spell_2H", LoopTypes.ONCE_THRU);
		activeAnimations.put("Cast_Spell_2H", true);
		animationLoops.put("Cast_Spell_Hold", LoopTypes.ONCE_THRU);
		activeAnimations.put("Cast_Spell_Hold", true);
		animationLoops.put("Cast_Spell_Hold_2H", LoopTypes.ONCE_THRU);
		activeAnimations.put("Cast_Spell_Hold_2H", true);
		animationLoops.put("Cast_Spell_Hold_Loop", LoopTypes.CONTINUOUS_LOOP);
		animationLoops.put("Attach", LoopTypes.CONTINUOUS_LOOP);

		animationLoops.put("Frozen", LoopTypes.CONTINUOUS_LOOP);
		lowAnimations.put("Frozen", true);
		animationLoops.put("Frozen_2H", LoopTypes.CONTINUOUS_LOOP);
		lowAnimations.put("Frozen_2H", true);
		animationLoops.put("Frozen_NoLoop", LoopTypes.PING_PONG);
		activeAnimations.put("Frozen_NoLoop", true);

		animationLoops.put("Attack_Swirl_OH", LoopTypes.ONCE_THRU);
		activeAnimations.put("Attack_Swirl_OH", true);
		animationLoops.put("Attack_Swirl_OH_Hold", LoopTypes.ONCE_THRU);
		activeAnimations.put("Attack_Swirl_OH_Hold", true);
		animationLoops.put("Attack_Swirl_OH1", LoopTypes.ONCE_THRU);
		activeAnimations.put("Attack_Swirl_OH1", true);

		animationLoops.put("Attack", LoopTypes.ONCE_THRU);
		activeAnimations.put("Attack", true);
		animationLoops.put("Attack1", LoopTypes.ONCE_THRU);
		activeAnimations.put("Attack1", true);

		animationLoops.put("Recharge", LoopTypes.ONCE_THRU);
		activeAnimations.put("Recharge", true);

		animationLoops.put("Ground_Pound", LoopTypes.ONCE_THRU);
		activeAnimations.put("Ground_Pound", true);
		animationLoops.put("Ground_Pound1", LoopTypes.ONCE_THRU);
		activeAnimations.put("Ground_Pound1", true);
		
		animationLoops.put("Victory", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Victory", true);
		animationLoops.put("Victory_NoLoop", LoopTypes.ONCE_THRU);
		activeAnimations.put("Victory_NoLoop", true);

		animationLoops.put("Sleeping", LoopTypes.CONTINUOUS_LOOP);
		lowAnimations.put("Sleeping", true);
		noFingersAnimations.put("Sleeping", true);

		animationLoops.put("Check", LoopTypes.ONCE_THRU);
		activeAnimations.put("Check", true);
		animationLoops.put("Check_Hold", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Check_Hold", true);

		animationLoops.put("Popup", LoopTypes.ONCE_THRU);
		activeAnimations.put("Popup", true);
		animationLoops.put("Linger", LoopTypes.ONCE_THRU);
		activeAnimations.put("Linger", true);
		animationLoops.put("Return", LoopTypes.ONCE_THRU);
		activeAnimations.put("Return", true);

		animationLoops.put("Jump", LoopTypes.ONCE_THRU);
		activeAnimations.put("Jump", true);
		animationLoops.put("Dive", LoopTypes.ONCE_THRU);
		activeAnimations.put("Dive", true);
		animationLoops.put("Vanish", LoopTypes.ONCE_THRU);
		activeAnimations.put("Vanish", true);

		animationLoops.put("Dive_Attack", LoopTypes.ONCE_THRU);
		activeAnimations.put("Dive_Attack", true);
		animationLoops.put("Dive_Attack1", LoopTypes.ONCE_THRU);
		activeAnimations.put("Dive_Attack1", true);
		animationLoops.put("Dive_Attack2", LoopTypes.ONCE_THRU);
		activeAnimations.put("Dive_Attack2", true);

		animationLoops.put("Angry", LoopTypes.ONCE_THRU);
		activeAnimations.put("Angry", true);

		animationLoops.put("Bite", LoopTypes.ONCE_THRU);
		activeAnimations.put("Bite", true);

		animationLoops.put("Beat_Wings", LoopTypes.ONCE_THRU);
		activeAnimations.put("Beat_Wings", true);

		animationLoops.put("Attack_Primary_2H_Quick", LoopTypes.ONCE_THRU);
		activeAnimations.put("Attack_Primary_2H_Quick", true);

		animationLoops.put("Rage", LoopTypes.ONCE_THRU);
		activeAnimations.put("Rage", true);

		animationLoops.put("Dive", LoopTypes.ONCE_THRU);
		activeAnimations.put("Dive", true);
		animationLoops.put("Dive1", LoopTypes.ONCE_THRU);
		activeAnimations.put("Dive1", true);

		animationLoops.put("Tail_Attack", LoopTypes.ONCE_THRU);
		activeAnimations.put("Tail_Attack", true);
		animationLoops.put("Tail_Attack1", LoopTypes.ONCE_THRU);
		activeAnimations.put("Tail_Attack1", true);

		animationLoops.put("Throw_Offhand_Weapon_Hold", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Throw_Offhand_Weapon_Hold", true);
		animationLoops.put("Throw_Weapon_Hold", LoopTypes.CONTINUOUS_LOOP);
		activeAnimations.put("Throw_Weapon_Hold", true);

	}

	// if the given animation exists in the spriter renderer, return true, otherwise false
	public Boolean animationExists(String animationToFind) {
		// _NoLoop only selects a loop type, so the body is checked for the plain name.
		animationToFind = animationToFind.replace("_NoLoop", "");
		spriterRenderer.setCurrentBody(srBody, texturesMap); // forces update of current spriter animation list
		return spriterRenderer.animationExists(animationToFind);
	}

	public Boolean isLow() {
		return this.lowAnimation;
	}

	public Boolean isActive() {
		return this.activeAnimation;
	}

	// play the walk sound for the given path
	// this will also look for the alternate sound {sound}_alt and play that if it
	// exists every other sound
	public void playWalkSound(String soundPath, float volume) {

		if (soundPath.equals("")) {
			return;
		}

		Log.i(TAG, "Sound - playSound " + soundPath);

		if (!library.soundsLoaded) library.loadSounds();

		////////////////////////////////////////
		// Get audio path and play audio file //
		////////////////////////////////////////
		if (walkAlternateSound) {

			// if the alternate sound exists, use it
			if (library.soundExists(soundPath.replace(".ogg", "_alt.ogg"))) {
				currentSoundName = soundPath.replace(".ogg", "_alt.ogg");
			} else {
				currentSoundName = soundPath;
			}
		} else {
			currentSoundName = soundPath;
		}

		if (!currentSoundName.equals("")) {

			// keep volume between 0 and 1
			volume = MathUtils.clamp(volume, 0, 1);

			library.playSound(currentSoundName, volume);
			Log.i(TAG, "Sound - play " + soundPath);
		} else {
			Log.i(TAG, "Sound not found: " + soundPath);
		}

		walkAlternateSound = !walkAlternateSound; // toggle for next sound

	}

	// resets the sound to off (so next walk sound is guaranteed regular and not _alt)
	public void resetAlternatingWalkSound() {
		walkAlternateSound = false;
	}

	// checks if the given string is a number
	public boolean isNumeric(String str) {
		// Accepts "10", "-3" and "+.5"; rejects "", "1." and "1e3".
		return str != null && str.matches("[-+]?\\d*\\.?\\d+");
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
		// TAG includes the name so log lines can be told apart per character.
		TAG = "CharacterAnimation (" + parentName + ")";
	}

	// write the CharacterAnimation object with kryo
	@Override
	public void write(Kryo kryo, Output output) {

		// The field order here must match read() exactly, since the record carries no field names.
		GameLoader loader = ScreenManager.getInstance().getGameLoader();

		try {
			loader.kWriteString(output, currentAnimation);
			loader.kWriteString(output, currentAnimationID);
			loader.kWriteString(output, endWithAnimation);
			loader.kWriteString(output, endWithSound);
			// The loop type is stored by constant name and read back with LoopTypes.valueOf.
			loader.kWriteString(output, currentAnimationLoop.toString());
			// Stored as a float and cast back to int in read().
			loader.kWriteFloat(output, frameCountdown);
			loader.kWriteFloat(output, constantAnimationCounter);

			loader.kWriteBoolean(output, animationRunning);
			loader.kWriteBoolean(output, flipped);
			loader.kWriteBoolean(output, lowAnimation);
			loader.kWriteBoolean(output, activeAnimation);
			loader.kWriteString(output, parentName);

			loader.kWriteFloat(output, animationStartTime);

			loader.kWriteInt(output, headAnimationIndex);

			kryo.writeObjectOrNull(output, srBody, Body.class);

		} catch (Exception e) {
			// Errors are logged and exported, not thrown; a write that fails stops partway through
			// the record.
			Log.i(TAG, "Error: " + e);
			ScreenManager.getInstance().getLibrary().exportErrorLog(e);

		}

	}

	// read in the CharacterAnimation object with kryo
	@Override
	public void read(Kryo kryo, Input input) {

		GameLoader loader = ScreenManager.getInstance().getGameLoader();

		Log.i(TAG, "Loading CharacterAnimation object");

		try {

			Log.i(TAG, "reading current animations");
			currentAnimation = loader.kReadString(input);
			currentAnimationID = loader.kReadString(input);
			endWithAnimation = loader.kReadString(input);
			endWithSound = loader.kReadString(input);

			Log.i(TAG, "reading current animation loop");
			// valueOf throws on an unknown name. That lands in the catch below, and every later
			// field keeps its default.
			currentAnimationLoop = LoopTypes.valueOf(loader.kReadString(input));

			Log.i(TAG, "reading frames");
			frameCountdown = (int) loader.kReadFloat(input);
			constantAnimationCounter = loader.kReadFloat(input);

			animationRunning = loader.kReadBoolean(input);
			flipped = loader.kReadBoolean(input);
			lowAnimation = loader.kReadBoolean(input);
			activeAnimation = loader.kReadBoolean(input);
			parentName = loader.kReadString(input);

			animationStartTime = loader.kReadFloat(input);

			headAnimationIndex = loader.kReadInt(input);

			// load the spriter renderer
			Log.i(TAG, "setting spriter renderer");
			// The renderer and library are not serialized, so they are fetched again.
			spriterRenderer = ScreenManager.getInstance().getSpriterRenderer();

			// kryo the body back in
			Log.i(TAG, "reading body");
			this.srBody = kryo.readObjectOrNull(input, Body.class);
			srBody.fixFacialZOrders();

			// load the Library
			Log.i(TAG, "setting Library");
			// addAnimationLoops below must run before setCurrentAnimation, which looks up the loop
			// type there. setCurrentAnimation then restarts the restored animation from keyframe 0
			// with a fresh countdown.
			library = ScreenManager.getInstance().getLibrary();

			// load the animation loops
			addAnimationLoops();

			// re-apply the loaded animation so the body is linked up with it again
			setCurrentAnimation(currentAnimation, "", 0);

		} catch (Exception e) {
			Log.i(TAG, "Error: " + e);
			ScreenManager.getInstance().getLibrary().exportErrorLog(e);
		}

	}

	// does nothing by default
	public void updateBodyTextures() {}
	
	/////////////////////////////////
	// INSTANTIATE A PRERENDERED TX
	/////////////////////////////////

	// store the pre-rendered texture along with some meta data
	public class prTXObject implements Disposable {

		// a texture map to store the pre-rendered textures
		public HashMap<Integer, Texture> tx;

		// the index of the last good texture (used in the interim for when we are waiting for a redraw on that texture
		// to finish)
		public int lastGoodIndex;

		// if true, indicates that we need to clear the index
		public Boolean[] clearPreRenderedTX;

		// the number of attempts we've made on drawing a given key
		public int[] numDrawAttempts;

		// internal name associated with this pre-rendered animation
		public String internalName;

		/**
		 * The arrays have 9 slots because PING_PONG yields keyframe 8 when the counter is exactly
		 * 8.0. clear() and isFullyRendered() consider only keyframes 0-7.
		 */
		prTXObject() {

			tx = new HashMap<Integer, Texture>();
			lastGoodIndex = -1;
			internalName = "";

			// flag every keyframe for rendering
			clearPreRenderedTX = new Boolean[9];
			numDrawAttempts = new int[9];
			for (int i = 0; i < 9; i++) {
				clearPreRenderedTX[i] = true;
				numDrawAttempts[i] = 0;

			}
		}

		@Override
		public void dispose() {
			clear();
		}

		public void clear() {

			for (Texture texture : tx.values()) {
				if (texture == null) continue;
				try {
					texture.dispose();
				} catch (Exception e) {
				}
			}
			tx.clear();
			// Only keyframes 0-7 are reflagged; slot 8 keeps its state.
			for (int i = 0; i < 8; i++) {
				clearPreRenderedTX[i] = true;
				numDrawAttempts[i] = 0;
			}
			lastGoodIndex = -1;

		}

		/**
		 * True once every keyframe 0-7 has rendered, or was marked done for lack of textures.
		 */
		public Boolean isFullyRendered() {

			for (int i = 0; i < 8; i++) {
				if (clearPreRenderedTX[i]) {
					return false;
				}
			}

			return true;
			
		}

	}

}
