/*
 * Holds a character's drawable parts, face, colours, equipment slots and render buffers, and saves
 * and loads them with Kryo. Parts live in two id-keyed maps: one for body, face, weapon and armour
 * parts, whose fresh ids come from 1, and one for overlay parts, whose ids come from 1000. Each
 * map is paired with a name-to-id map that the add and remove methods keep in step. Those add and
 * remove methods raise partsUpdated, so getPartsZOrder rebuilds its cached draw list on the next
 * call. Weapon and armour adds record per-slot colour sets and part-set names, which getTypeColor
 * later turns into palette colours. write and read must handle fields in the same order, with
 * later groups gated on the loaded build number.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;
import com.elnofen.Palette.ColorSet;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Disposable covers the two frame buffers. KryoSerializable makes Kryo call write and read below
 * rather than serialising fields itself.
 */
public class Body implements Disposable, KryoSerializable {
	public String name;
	public String gender;
	public Face face = new Face();
	/**
	 * Body, face, weapon and armour parts, keyed by the decimal string of their id. namedIDs maps
	 * each part name to that same id string. Two parts with the same name can both sit in idParts,
	 * but namedIDs then keeps only the last one put.
	 */
	private HashMap<String, Part> idParts = new HashMap<String,Part>();	
	private HashMap<String, String> namedIDs = new HashMap<String,String>();
	
	/**
	 * Draw-order cache returned by getPartsZOrder. It is rebuilt only while partsUpdated is true,
	 * and callers receive this same list instance each time.
	 */
	private ArrayList<Part> orderedParts = new ArrayList<Part>();
	
	/**
	 * Overlay parts attached to weapon slots. They are kept apart from idParts so they can be
	 * shown, hidden, moved or removed by weaponPos and fxIndex. Their ids come from
	 * getNextOverlayId.
	 */
	private HashMap<String, Part> idOverlayParts = new HashMap<String,Part>();	
	private HashMap<String, String> namedOverlayIDs = new HashMap<String,String>();
	
	private static final String TAG = "Body";
	
	public float bodyBackAlpha;
	
	/**
	 * Dirty flag for the draw-order cache. It starts true so the first getPartsZOrder call builds
	 * the list, and only the end of a rebuild clears it.
	 */
	public boolean partsUpdated = true;
	
	public float relativeScale;
	
	/**
	 * Full-body render target. updateBufferDimmensions derives its size and replaces the object
	 * each time it runs.
	 */
	public FrameBuffer fbo;
	public int fboW;
	public int fboH;
	
	public FrameBuffer fboPortrait;
	public int fboPortraitW;
	public int fboPortraitH;
	
	/**
	 * Sizing inputs for updateBufferDimmensions. That method overwrites the four multipliers from
	 * the sprite renderer, so these initial values only matter before its first call.
	 */
	public float targetSize = 340;
	public float portraitH = 256;
	public float fboMultiplier = 1.15f;
	public float frameMultiplier = 0.75f;
	public float fboPortraitScale = 1;
	/**
	 * Starts as the reciprocal of fboMultiplier's initial value. Both are replaced from the
	 * renderer in updateBufferDimmensions.
	 */
	public float inverseScaleMultiplier = 1.f/1.15f;
	
	/**
	 * Only setFrameBufferSizing changes widthScale and heightScale, and only on desktop, so on
	 * other platforms they stay 1.
	 */
	public float widthScale = 1.f;
	public float heightScale = 1.f;
	public float screenRatio;
	public float inverseScreenRatio;
	
	/**
	 * Disposes the previous buffer before allocating a new one, so at most one full-body buffer is
	 * alive. The height is fboH scaled by bodyHeight: fboH 439 with bodyHeight 1.2 gives
	 * (int)526.8 = 526. Any exception raised here is caught and dropped. If allocation fails after
	 * the old buffer was released, fbo stays null.
	 */
	public void createFBO() {
		try {
		if (fbo != null) {
			fbo.dispose();
			fbo = null;
		}
		fbo = new FrameBuffer(Pixmap.Format.RGBA8888, fboW, (int)(fboH * bodyHeight), false);
		} catch (Exception e) {
			
		}		
	}
	
	/**
	 * Same dispose-then-allocate pattern for the portrait buffer, without the bodyHeight factor. A
	 * failure here is likewise dropped and leaves fboPortrait null.
	 */
	public void createFBOPortrait() {
		try {
		if (fboPortrait != null) {
			fboPortrait.dispose();
			fboPortrait = null;
		}
		fboPortrait = new FrameBuffer(Pixmap.Format.RGBA8888, fboPortraitW, fboPortraitH, false);
		} catch (Exception e) {
			
		}		
	}
	
	/**
	 * Copies the current multipliers from the sprite renderer, derives both buffer sizes from them
	 * and the window size, then recreates both buffers. libGDX FrameBuffer creation needs the GL
	 * context, so this belongs on the rendering thread. The sizes depend on bodyThickness and
	 * frameSize, and createFBO also reads bodyHeight, so a change to any of them has no effect on
	 * the buffers until this runs again.
	 */
	public void updateBufferDimmensions() {
		frameMultiplier = ScreenManager.getInstance().getSpriterRenderer().frameMultiplier;
		fboPortraitScale = ScreenManager.getInstance().getSpriterRenderer().fboPortraitScale;
		fboMultiplier = ScreenManager.getInstance().getSpriterRenderer().fboMultiplier;
		inverseScaleMultiplier = ScreenManager.getInstance().getSpriterRenderer().inverseScaleMultiplier;
		
		// The width-to-height ratio is capped at 2.2. For example, a 2400x1080 window gives 2.22,
		// which is clamped to 2.2.
		screenRatio = ((float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight());
		if (screenRatio > 2.2f) {
			screenRatio = 2.2f;
		}
		// The inverse ratio is not clamped. On a capped screen the two values are therefore not
		// reciprocals of each other.
		inverseScreenRatio = ((float)Gdx.graphics.getHeight() / (float)Gdx.graphics.getWidth());
		
		// Take targetSize 340, fboMultiplier 1.15, frameMultiplier 0.75 and frameSize 1. Then fboH
		// is (int)(340*1.15*1.5*0.75) = (int)439.875 = 439. The width uses the same product times
		// screenRatio and bodyThickness, so a 16:9 window with thickness 1 gives about 782.
		fboH = (int)((targetSize * fboMultiplier * 1.5f * frameMultiplier * frameSize));		
		fboW = (int)((screenRatio * targetSize * fboMultiplier * 1.5f * frameMultiplier * bodyThickness * frameSize));
		
		Log.i(TAG, "@@@@@@@@@@@@@@@@@ updateBufferDimmensions() @@@@@@@@@@@@@@@");
		Log.i(TAG, "Framebuffer: "+fboW+"x"+fboH + " fboMultiplier="+fboMultiplier);

		// The portrait height is portraitH times the renderer's portrait scale. With scale 1,
		// ratio 2.2 and thickness 1, the portrait buffer is 256 by (int)563.2 = 563.
		fboPortraitH = (int)(portraitH * fboPortraitScale);
		fboPortraitW = (int)(portraitH * fboPortraitScale * screenRatio * bodyThickness);
		
		// Both buffers are recreated only after all four dimensions are set, because createFBO and
		// createFBOPortrait read those fields directly.
		createFBO();
		createFBOPortrait();
	}
	
	/**
	 * Computes the on-screen scale factors for the current platform and window, then rebuilds the
	 * buffers. On desktop, relativeScale reduces to 0.31*height/600: 600 px gives 0.31 and 1200 px
	 * gives 0.62. widthScale and heightScale are the window size relative to 1066x600. On other
	 * platforms, relativeScale is height/1104*0.605, for example 0.605 at 1104 px.
	 */
	public void setFrameBufferSizing() {
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP ) {
			relativeScale = (0.31f * (Gdx.graphics.getHeight()/600.f - 1.f) + 0.31f);
			widthScale = (Gdx.graphics.getWidth()/1066.f);
			heightScale = (Gdx.graphics.getHeight()/600.f);			
		} else {
			relativeScale = (Gdx.graphics.getHeight()/1104.f * 1.1f * 0.55f);
		}
		
		updateBufferDimmensions();
	}
	
	/**
	 * Selects which table branch getWeaponFile and getArmorFile use. It is saved and restored with
	 * the body.
	 */
	public int playerId = 0;
	
	/* SUBSET COLORING INFORMATION */
	public String defaultColorBase;
    /**
     * Default palette set names and indices, all held as strings. getPart fills empty colour
     * fields of body parts from them, and repaintAllSkin and the skin branch of getTypeColor read
     * them too. The index strings go through Integer.valueOf in several places, so they must be
     * numeric there.
     */
    public String defaultColorDark;
    public String defaultColorLight;
    public String defaultColorBaseSet;
    public String defaultColorDarkSet;
    public String defaultColorLightSet;

    /* ACCESSOR AND GENERATOR METADATA*/
	public String generator;
	public String generator_version;
	public String path;
	public String partsImagesPath;
	
	/* BASIC FLIPPING DATA */
	public Boolean right_open = true;
	public Boolean left_open = true;
	public Boolean show_fingers = true;
	public Boolean flipX = false;
	public Boolean flipY = false;
	public Boolean hairHidden = false;
	
	public int xOrigin = 0;
	public int yOrigin = 0;
	
	/* DEBUG DATA */
	public Boolean showOriginalParts = false;
	public Boolean showClothes = true;
	/**
	 * Read from the library when a Body is constructed, so ScreenManager must already have its
	 * library at that point. read() later overwrites it with the saved flag.
	 */
	Boolean debug = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
	
	/* ANIMATION VARIABLES */
	public int numHeadAnimations = 0;
	public int numTailAnimations = 0;
	public int tailAnimationIndex = 0;
	public int numFXIndexes = 0;
	public Boolean noAttackHeadsInRotation = false;
	/**
	 * Capacity of fxPart and fxAnimationIndex. read() clamps the stored FX count to this value
	 * before filling either array.
	 */
	public static final int MAX_NUMBER_FX_INDEXES = 5; 
	public int[] fxAnimationIndex = new int[MAX_NUMBER_FX_INDEXES];
	public int headSwitchChance = 25;
	public int headOriginalChance = 80;
	public int tailSwitchChance = 25;
	public int fxSwitchChance = 25;
	
	public float portraitXOffset = 0;
	public float portraitYOffset = 0;
	public float portraitXOffset1 = 0;
	public float portraitYOffset1 = 0;
	
	/**
	 * bodyThickness and frameSize feed the frame buffer sizes in updateBufferDimmensions, and
	 * bodyHeight feeds the height in createFBO. isBig decides which of the two scale fields
	 * getBodyScale returns.
	 */
	public float bodyScale = 1.0f;
	public float bodyScaleBig = 1.0f;
	public float bodyThickness = 1.0f;
	public float bodyHeight = 1.0f;
	public float frameSize = 1.0f;
	public float portraitScale = 1.0f;
	
	public Boolean usingIdle1ForPortrait = false;
	public Boolean useFlipFiles = false;
	
	/* COLOR DATA */
	public ColorSet topsColorSet = null;
	/**
	 * Per-slot ColorSets that getTypeColor reads. A null entry makes getTypeColor return the
	 * palette default for that slot.
	 */
	public ColorSet bottomsColorSet = null;
	public ColorSet primaryWeaponColorSet = null;
	public ColorSet secondaryWeaponColorSet = null;
	public ColorSet shieldColorSet = null;
	public ColorSet shieldStrapColorSet = null;
	public ColorSet backWeaponColorSet = null;
	public ColorSet back2WeaponColorSet = null;
	public ColorSet backStrapColorSet = null;
	public ColorSet hipWeaponColorSet = null;
	/* WEAPON SET DATA */
	public String primaryWeaponPartSet = "";
	/**
	 * Part-set names last recorded for each weapon slot. addWeaponPart and setWeaponTypeSet fill
	 * them, and write and read save them.
	 */
	public String secondaryWeaponPartSet = "";
	public String shieldPartSet = "";
	public String shieldStrapPartSet = "";
	public String backWeaponPartSet = "";
	public String back2WeaponPartSet = "";
	public String backStrapPartSet = "";
	public String hipWeaponPartSet = "";
	/* WEAPON PART ID DATA */
	public int primaryWeaponPartId = -1;
	/**
	 * -1 means no part id has been recorded for the slot. These ids are set together with the
	 * matching part-set string.
	 */
	public int secondaryWeaponPartId = -1;
	public int shieldPartId= -1;
	public int shieldStrapPartId = -1;
	public int backWeaponPartId = -1;
	public int back2WeaponPartId = -1;
	public int backStrapPartId = -1;
	public int hipWeaponPartId = -1;
	/* OTHER WEAPON DATA */
	public Boolean primaryWeaponInvertXFlip = false;
	public Boolean flipPartOffsets = false;
	public Boolean holdingTwoHandedWeapon = false;
	public Boolean isBig = false;
	
	/* HEAD PARTS */
	public String[] allHeadParts;
	/**
	 * Split forms of the semicolon-separated headPart, attackHeadPart and sleepHeadPart strings.
	 * read() rebuilds every one of these arrays after loading. allHeadParts joins the three lists
	 * in plain, attack, sleep order.
	 */
	public String[] headParts;
	public String[] attackHeadParts;
	public String[] sleepHeadParts;
	public String sleepHeadPart = "";
	public String attackHeadPart = "";
	public String headPart = "";
	
	public String[] allHeadPartsFlip;
	public String[] headPartsFlip;
	public String[] attackHeadPartsFlip;
	public String[] sleepHeadPartsFlip;
	public String sleepHeadPartFlip = "";
	public String attackHeadPartFlip = "";
	public String headPartFlip = "";
	
	/**
	 * One array of FX part names per FX index. Each row is saved as a semicolon-joined string and
	 * split again on load, and only the first numFXIndexes rows are written.
	 */
	public String[][] fxPart = new String[MAX_NUMBER_FX_INDEXES][];
	
	/* FACE PARTS */
	public static final int MAX_NUMBER_ROTATION_SETS = 11;
	public String[][] rotationSets = new String[MAX_NUMBER_ROTATION_SETS][];
	public int numRotationSets = 0;
	public int rotationRate = 33;
	public int[] numRotationParts = new int[MAX_NUMBER_ROTATION_SETS];
	public int[] rotationCounter = new int[MAX_NUMBER_ROTATION_SETS];
	public Boolean eyesClosed = false;
	public Boolean attackFace = false;
	public Boolean eyesAreShut = false;
	public Boolean rapidBlink = false;
	
	/* BODY VARIABLES */
	public Boolean drawFingers = true;
	public Boolean levitating = false;
	public Boolean waterWalking = false;
	public Boolean waterFlying = false;
	public Boolean closeShadow = false;
	
	/* VARIABLES FOR BLINKING */
	public int blinkCounter = MathUtils.random(15);
	public int rapidBlinkCounter = 0;
	public String blinkRate = "";
	
	/* OTHER */
	public float yScale = 1.0f;
	public float xScale = 1.0f;
	
	/* OFFSET INFORMATION   */
	public int primaryXOffset = 0;
	public int primaryYOffset = 0;
	public int primaryXOffsetFlip = 0;
	public int primaryYOffsetFlip = 0;
	public int secondaryXOffset = 0;
	public int secondaryYOffset = 0;
	public int secondaryXOffsetFlip = 0;
	public int secondaryYOffsetFlip = 0;
	
	/* ARMOR COLOR SET DATA */
	public ColorSet torsoArmorColorSet = null;
	public ColorSet pantsArmorColorSet = null;
	public ColorSet glovesArmorColorSet = null;
	public ColorSet bootsArmorColorSet = null;
	public ColorSet headArmorColorSet = null;
	public ColorSet capeArmorColorSet = null;
	public ColorSet otherArmorColorSet = null;
	/* ARMOR PART SET DATA */
	public String torsoArmorPartSet = "";
	public String pantsArmorPartSet = "";
	public String glovesArmorPartSet = "";
	public String bootsArmorPartSet = "";
	public String headArmorPartSet = "";
	public String capeArmorPartSet = "";
	public String otherArmorPartSet = "";
	/* ARMOR PART ID DATA */
	public int torsoArmorPartId = -1;
	public int pantsArmorPartId = -1;
	public int glovesArmorPartId = -1;
	public int bootsArmorPartId = -1;
	public int headArmorPartId = -1;
	public int capeArmorPartId = -1;
	public int otherArmorPartId = -1;

	public Boolean usesLibraryParts = false;
	
	public Body() {
	}
	
	public float getTargetSize() {
		return targetSize;
	}
	
	/**
	 * Returns the smallest positive id that getPart cannot resolve, so freed ids are reused. With
	 * ids 1, 2 and 4 registered, it returns 3. getPart also looks in the overlay map, so ids held
	 * by overlay parts are skipped as well. Probing an overlay id blanks that overlay's colour
	 * fields. The scan is linear in the number of ids in use.
	 */
	public int getNextId() {
		int id = 1;
		while (getPart(id) != null) {
			id++;
		}
		return id;
	}
	
	/**
	 * Returns -1 when the name is not registered. The stored value is the decimal id string, which
	 * is parsed back to an int here.
	 */
	public int getIDFromName(String name) {
		if (namedIDs.get(name) != null) {
			return Integer.valueOf(namedIDs.get(name));
		}
		return -1;
	}
	
	/**
	 * The name-based overloads resolve the id through namedIDs and do nothing for names that are
	 * not registered.
	 */
	public void setColor(String name, String colorSet, int base, int dark, int light) {
		int id = getIDFromName(name);
		if (id != -1) {
			setColor(id, colorSet, base, dark, light);
		}
	}
	
	public void setColor(String name, String baseColorSet, String lightColorSet, String darkColorSet, int base, int dark, int light) {
		int id = getIDFromName(name);
		if (id != -1) {
			setColor(id, baseColorSet, lightColorSet, darkColorSet, base, dark, light);
		}
	}
	
	/**
	 * Single-index variant. All three set names take the same palette set, but only colorBase is
	 * written, so the part keeps its existing dark and light indices. The new ColorSet goes to
	 * storeColor, which keeps it only for face slot names.
	 */
	public void setColor(int id, String colorSet, int base) {
		Part part = getPart(id);
		if (part != null) {
			part.colorBaseSet = colorSet;
			part.colorDarkSet = colorSet;
			part.colorLightSet = colorSet;
			part.colorBase = Integer.toString(base);
			ColorSet c = (new Palette()).new ColorSet(colorSet, base);	
			storeColor(part.name, c);
		}
	}
	
	/**
	 * Writes one palette set name to base, dark and light, and the three indices as decimal
	 * strings. It then hands a ColorSet built from the same values to storeColor.
	 */
	public void setColor(int id, String colorSet, int base, int dark, int light) {
		Part part = getPart(id);
		if (part != null) {
			part.colorBaseSet = colorSet;
			part.colorDarkSet = colorSet;
			part.colorLightSet = colorSet;
			part.colorBase = Integer.toString(base);
			part.colorDark = Integer.toString(dark);
			part.colorLight = Integer.toString(light);
			ColorSet c = (new Palette()).new ColorSet(colorSet, colorSet, colorSet, base, dark, light);	
			storeColor(part.name, c);
		}
	}
	
	/**
	 * Takes a separate palette set for each shade. The set names arrive as base, light, dark,
	 * while the indices arrive as base, dark, light. Both groups are copied to the part and to the
	 * ColorSet passed to storeColor.
	 */
	public void setColor(int id, String baseColorSet, String lightColorSet, String darkColorSet, int base, int dark, int light) {
		Part part = getPart(id);
		if (part != null) {
			part.colorBaseSet = baseColorSet;
			part.colorLightSet = lightColorSet;
			part.colorDarkSet = darkColorSet;
			part.colorBase = Integer.toString(base);
			part.colorDark = Integer.toString(dark);
			part.colorLight = Integer.toString(light);
			ColorSet c = (new Palette()).new ColorSet(baseColorSet, lightColorSet, darkColorSet, base, dark, light);	
			storeColor(part.name, c);
		}		
	}
	
	/**
	 * Mirrors a recoloured part's ColorSet into the Face slot of the same name, so a later
	 * addFacialPart for that slot picks up the new colours. hair and hairextension share one set.
	 * Any other name, including closedeyes, is ignored.
	 */
	private void storeColor(String name, ColorSet c) {
		if (name.equals("nose")) {
			face.noseColorSet = c;
		} else if (name.equals("ears")) {
			face.earsColorSet = c;
		} else if (name.equals("eyes")) {
			face.eyesColorSet = c;
		} else if (name.equals("mouth")) {
			face.mouthColorSet = c;
		} else if (name.equals("hair")) {
			face.hairColorSet = c;
		} else if (name.equals("hairextension")) {
			face.hairColorSet = c;
		} else if (name.equals("eyebrows")) {
			face.eyebrowsColorSet = c;
		} else if (name.equals("facialhair")) {
			face.facialhairColorSet = c;
		} else if (name.equals("jaw")) {
			face.jawColorSet = c;
		}  
	}
	
	/**
	 * Unregisters a face part by name and clears the matching Face field. The lookup goes through
	 * Face rather than namedIDs. partsUpdated is raised even when no such part was found.
	 */
	public void removeFacialPart(String psn) {
		if (face.getPart(psn) != null) {
			// Find part id
			Part part = face.getPart(psn);
			if (part == null) {
				return;
			}
			Log.i(TAG, "  removing " + psn + " (" + part.id + ")");
			// Both maps use string keys, so the int id is turned into its decimal form before
			// removal.
			idParts.remove(""+part.id);
			namedIDs.remove(psn);
			if (psn.equals("nose")) {
				face.nose = null;
			} else if (psn.equals("ears")) {
				face.ears = null;
			} else if (psn.equals("eyes")) {
				face.eyes = null;
			} else if (psn.equals("closedeyes")) {
				face.closedeyes = null;
			} else if (psn.equals("mouth")) {
				face.mouth = null;
			} else if (psn.equals("hair")) {
				face.hair = null;
			} else if (psn.equals("hairextension")) {
				face.hairextension = null;
			} else if (psn.equals("eyebrows")) {
				face.eyebrows = null;
			} else if (psn.equals("facialhair")) {
				face.facialhair = null;
			} else if (psn.equals("jaw")) {
				face.jaw = null;
			} 
		}
		partsUpdated = true;
	}
	
	/**
	 * Finds the part by name across idParts, taking the first match in HashMap order, then removes
	 * that id and the name mapping. An unknown name returns early and leaves partsUpdated
	 * unchanged.
	 */
	public void removePart(String name) {
		// Find part id
		Part part = getPart(name);
		if (part == null) {
			return;
		}
		Log.i(TAG, "  removing " + name + " (" + part.id + ")");
		idParts.remove(""+part.id);
		namedIDs.remove(name);
		partsUpdated = true;
	}
	
	/**
	 * Resolves the overlay through namedOverlayIDs, so it removes the overlay most recently
	 * registered under that name.
	 */
	public void removeOverlayPart(String name) {
		// Find part id
		Part part = getOverlayPart(name);
		if (part == null) {
			return;
		}
		Log.i(TAG, "  removing overlay " + part.name + " (" + part.id + ")");
		idOverlayParts.remove(""+part.id);
		namedOverlayIDs.remove(name);
		partsUpdated = true;
	}
	
	
	/**
	 * Finds the first part whose weaponPos matches and removes it under its own name.
	 * addWeaponPart sets that name equal to the slot.
	 */
	public void removeWeaponPart(String weaponPos) {
		// Find part id
		Part part = getWeaponPart(weaponPos);
		if (part == null) {
			return;
		}
		Log.i(TAG, "  removing " + part.name + " (" + part.id + ")");
		idParts.remove(""+part.id);
		namedIDs.remove(part.name);
		partsUpdated = true;
	}	
	
	/**
	 * Maps an armour slot to the fixed part names that slot can contribute and removes each of
	 * them; removePart skips names that are not present. Any slot other than the six named ones
	 * falls to the last branch, which removes other_armor.
	 */
	public void removeArmorPart(String name) {
		if (name.equals("torso")) {
			removePart("shirt");
			removePart("left_sleeve");
			removePart("right_sleeve");
			removePart("left_lower_sleeve");
			removePart("right_lower_sleeve");
			removePart("gorget");
		} else if (name.equals("pants")) {
			removePart("groin_pant");
			removePart("left_upper_pant");
			removePart("right_upper_pant");
			removePart("left_lower_pant");
			removePart("right_lower_pant_in");
			removePart("right_lower_pant_out");
		} else if (name.equals("gloves")) {
			removePart("left_glove_open");
			removePart("left_glove_closed");
			removePart("right_glove_open");
			removePart("right_glove_closed");	
			removePart("left_upper_glove");
			removePart("right_upper_glove");	
			removePart("left_glove_fingers_closed");	
			
		} else if (name.equals("boots")) {
			removePart("left_shoe");
			removePart("right_shoe_in");
			removePart("right_shoe_out");
			removePart("left_calf");
			removePart("right_calf_in");
			removePart("right_calf_out");
		} else if (name.equals("head")) {
			// Removing headwear also undoes the helmet handling in addArmorPart. hair and
			// hairextension are unhidden, and the hair part's specialLoaderParam, which that
			// method may have filled with cut values, is cleared.
			removePart("helmet");
			removePart("helmet_back");
			removePart("helmet_side");
			
			hairHidden = false;
			setPartHidden("hair", hairHidden);
			setPartHidden("hairextension", hairHidden);
			Part hairPart = getPart("hair");
			if (hairPart != null) {
				hairPart.specialLoaderParam = "";
			}
		} else if (name.equals("cape")) {
			removePart("cape");
		} else {
			removePart("other_armor");
		}
		partsUpdated = true;
	}
	
	/**
	 * Registers each recognised face part under a fresh id, adds its parent body offsets, colours
	 * it from the Face ColorSet for that slot, and stores a new Part built from it in the matching
	 * Face field. nose, ears and jaw are flagged as skin, which repaintAllSkin looks for;
	 * eyebrows, facialhair and hair are flagged as hair. A null list is ignored. The Face ColorSet
	 * for every slot named in the list must be non-null.
	 */
	public void addFacialPart(ArrayList<Part> aParts) {
		Boolean hairAdded = false;
		if (aParts == null) {
			return;
		}
		
		for (Part part : aParts) {
			Log.i(TAG, "adding facial part " + part.name + " " +part.indexId + " (yOffset="+part.yOffset+")");
			if (part.name.equals("nose")) {
				part.id = getNextId();
				part.skin = true;
				part.type = "face";
				part = copyParentOffsets(part);
				part.colorBaseSet = face.noseColorSet.baseColorSet;
				part.colorBase = Integer.toString(face.noseColorSet.baseColor);
				part.colorDarkSet = face.noseColorSet.darkColorSet;
				part.colorDark = Integer.toString(face.noseColorSet.darkColor);
				part.colorLightSet = face.noseColorSet.lightColorSet;
				part.colorLight = Integer.toString(face.noseColorSet.lightColor);
				face.nose = new Part(part);
			} else if (part.name.equals("ears")) {
				part.id = getNextId();
				part.skin = true;
				part.type = "face";
				part = copyParentOffsets(part);
				part.colorBaseSet = face.earsColorSet.baseColorSet;
				part.colorBase = Integer.toString(face.earsColorSet.baseColor);
				part.colorDarkSet = face.earsColorSet.darkColorSet;
				part.colorDark = Integer.toString(face.earsColorSet.darkColor);
				part.colorLightSet = face.earsColorSet.lightColorSet;
				part.colorLight = Integer.toString(face.earsColorSet.lightColor);
				face.ears = new Part(part);				
			} else if (part.name.equals("eyes")) {
				part.id = getNextId();
				part = copyParentOffsets(part);
				part.type = "face";
				part.colorBaseSet = face.eyesColorSet.baseColorSet;
				part.colorBase = Integer.toString(face.eyesColorSet.baseColor);
				part.colorDarkSet = face.eyesColorSet.darkColorSet;
				part.colorDark = Integer.toString(face.eyesColorSet.darkColor);
				part.colorLightSet = face.eyesColorSet.lightColorSet;
				part.colorLight = Integer.toString(face.eyesColorSet.lightColor);
				face.eyes = new Part(part);	
			} else if (part.name.equals("closedeyes")) {
				// Closed eyes take their colours from the eyes ColorSet.
				part.id = getNextId();
				part = copyParentOffsets(part);
				part.type = "face";
				part.colorBaseSet = face.eyesColorSet.baseColorSet;
				part.colorBase = Integer.toString(face.eyesColorSet.baseColor);
				part.colorDarkSet = face.eyesColorSet.darkColorSet;
				part.colorDark = Integer.toString(face.eyesColorSet.darkColor);
				part.colorLightSet = face.eyesColorSet.lightColorSet;
				part.colorLight = Integer.toString(face.eyesColorSet.lightColor);
				face.closedeyes = new Part(part);	
			} else if (part.name.equals("mouth")) {
				part.id = getNextId();
				part = copyParentOffsets(part);
				part.type = "face";
				part.colorBaseSet = face.mouthColorSet.baseColorSet;
				part.colorBase = Integer.toString(face.mouthColorSet.baseColor);
				part.colorDarkSet = face.mouthColorSet.darkColorSet;
				part.colorDark = Integer.toString(face.mouthColorSet.darkColor);
				part.colorLightSet = face.mouthColorSet.lightColorSet;
				part.colorLight = Integer.toString(face.mouthColorSet.lightColor);
				face.mouth = new Part(part);				
			} else if (part.name.equals("eyebrows")) {
				part.id = getNextId();
				part = copyParentOffsets(part);
				part.hair = true;
				part.type = "face";
				part.colorBaseSet = face.eyebrowsColorSet.baseColorSet;
				part.colorBase = Integer.toString(face.eyebrowsColorSet.baseColor);
				part.colorDarkSet = face.eyebrowsColorSet.darkColorSet;
				part.colorDark = Integer.toString(face.eyebrowsColorSet.darkColor);
				part.colorLightSet = face.eyebrowsColorSet.lightColorSet;
				part.colorLight = Integer.toString(face.eyebrowsColorSet.lightColor);
				face.eyebrows = new Part(part);				
			} else if (part.name.equals("facialhair")) {
				part.id = getNextId();
				part = copyParentOffsets(part);
				part.hair = true;
				part.type = "face";
				part.colorBaseSet = face.facialhairColorSet.baseColorSet;
				part.colorBase = Integer.toString(face.facialhairColorSet.baseColor);
				part.colorDarkSet = face.facialhairColorSet.darkColorSet;
				part.colorDark = Integer.toString(face.facialhairColorSet.darkColor);
				part.colorLightSet = face.facialhairColorSet.lightColorSet;
				part.colorLight = Integer.toString(face.facialhairColorSet.lightColor);
				face.facialhair = new Part(part);				
			} else if (part.name.equals("hair")) {
				part.id = getNextId();
				part = copyParentOffsets(part);
				part.hair = true;
				part.type = "face";
				part.colorBaseSet = face.hairColorSet.baseColorSet;
				part.colorBase = Integer.toString(face.hairColorSet.baseColor);
				part.colorDarkSet = face.hairColorSet.darkColorSet;
				part.colorDark = Integer.toString(face.hairColorSet.darkColor);
				part.colorLightSet = face.hairColorSet.lightColorSet;
				part.colorLight = Integer.toString(face.hairColorSet.lightColor);	
				// The first hair part in a list becomes face.hair. Any later one is renamed
				// hairextension before it is registered, so both can be found by name. hairAdded
				// is local to this call, so a later call that starts with hair replaces face.hair.
				if (hairAdded == false) {
					face.hair = new Part(part);	
					hairAdded = true;
				} else {
					part.name = "hairextension";
					face.hairextension = new Part(part);						
				}
			} else if (part.name.equals("jaw")) {
				part.id = getNextId();
				part.skin = true;
				part = copyParentOffsets(part);
				part.type = "face";
				part.colorBaseSet = face.jawColorSet.baseColorSet;
				part.colorBase = Integer.toString(face.jawColorSet.baseColor);
				part.colorDarkSet = face.jawColorSet.darkColorSet;
				part.colorDark = Integer.toString(face.jawColorSet.darkColor);
				part.colorLightSet = face.jawColorSet.lightColorSet;
				part.colorLight = Integer.toString(face.jawColorSet.lightColor);	
				face.jaw = new Part(part);				
			} else {
				// An unrecognised name keeps whatever id it arrived with and gets no offsets or
				// colours, but it is still registered below.
				Log.i(TAG, "unknown part type " + part.name);
			}
			// The registered object is the loop variable, not the new Part stored in Face. They
			// are separate objects, so changing the hidden flag through getPart or setPartHidden
			// does not change the Face field.
			idParts.put(""+part.id, part);
			namedIDs.put(part.name, ""+part.id);
			partsUpdated = true;
		}
	}
	
	/**
	 * Returns a file identifier string for a weapon slot from a fixed table chosen by playerId.
	 * Combinations the table does not cover give the empty string; some entries return "-1". For
	 * most player ids, the secondary flag swaps the primary_weapon and secondary_weapon values.
	 * playerId 30 returns the same value for every slot, and playerId 66 gives the same answers
	 * either way. addWeaponPart passes its primary argument as this flag.
	 */
	public String getWeaponFile(String weaponPos, Boolean secondary) {
		if (playerId == 0) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "20";
				else if (weaponPos.equals("secondary_weapon")) return "19";
				else if (weaponPos.equals("shield")) return "22";
				else if (weaponPos.equals("shield1")) return "23";
				else if (weaponPos.equals("shield_strap")) return "24";
				else if (weaponPos.equals("back_strap") || weaponPos.equals("back_strap_flip")) return "16";
				else if (weaponPos.equals("back_weapon") || weaponPos.equals("back2_weapon")) return "17";
				else if (weaponPos.equals("hip_weapon")) return "21";
			} else {
				if (weaponPos.equals("primary_weapon")) return "19";
				else if (weaponPos.equals("secondary_weapon")) return "20";
				else if (weaponPos.equals("shield")) return "22";
				else if (weaponPos.equals("shield1")) return "23";
				else if (weaponPos.equals("shield_strap")) return "24";
				else if (weaponPos.equals("back_strap") || weaponPos.equals("back_strap_flip")) return "16";
				else if (weaponPos.equals("back_weapon") || weaponPos.equals("back2_weapon")) return "17";
				else if (weaponPos.equals("hip_weapon")) return "21";
			}				
		} else if (playerId == 1) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "19";
				else if (weaponPos.equals("secondary_weapon")) return "18";
				else if (weaponPos.equals("shield")) return "21";
				else if (weaponPos.equals("shield1")) return "22";
				else if (weaponPos.equals("shield_strap")) return "23";
				else if (weaponPos.equals("back_weapon")) return "-1";
				else if (weaponPos.equals("hip_weapon")) return "-1";
			} else {
				if (weaponPos.equals("primary_weapon")) return "18";
				else if (weaponPos.equals("secondary_weapon")) return "19";
				else if (weaponPos.equals("shield")) return "21";
				else if (weaponPos.equals("shield1")) return "22";
				else if (weaponPos.equals("shield_strap")) return "23";
				else if (weaponPos.equals("back_weapon")) return "-1";
				else if (weaponPos.equals("hip_weapon")) return "-1";
			}		
		} else if (playerId == 2) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "18";
				else if (weaponPos.equals("secondary_weapon")) return "17";
				else if (weaponPos.equals("shield")) return "19";
				else if (weaponPos.equals("shield1")) return "20";
				else if (weaponPos.equals("shield_strap")) return "21";
				else if (weaponPos.equals("back_weapon")) return "-1";
				else if (weaponPos.equals("hip_weapon")) return "-1";
			} else {
				if (weaponPos.equals("primary_weapon")) return "17";
				else if (weaponPos.equals("secondary_weapon")) return "18";
				else if (weaponPos.equals("shield")) return "19";
				else if (weaponPos.equals("shield1")) return "20";
				else if (weaponPos.equals("shield_strap")) return "21";
				else if (weaponPos.equals("back_weapon")) return "-1";
				else if (weaponPos.equals("hip_weapon")) return "-1";
			}
		} else if (playerId == 4) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "18";
				else if (weaponPos.equals("secondary_weapon")) return "17";
				else if (weaponPos.equals("shield")) return "16";
				else if (weaponPos.equals("shield1")) return "20";
				else if (weaponPos.equals("shield_strap")) return "22";
				else if (weaponPos.equals("back_weapon")) return "-1";
				else if (weaponPos.equals("hip_weapon")) return "-1";
			} else {
				if (weaponPos.equals("primary_weapon")) return "17";
				else if (weaponPos.equals("secondary_weapon")) return "18";
				else if (weaponPos.equals("shield")) return "20";
				else if (weaponPos.equals("shield1")) return "21";
				else if (weaponPos.equals("shield_strap")) return "22";
				else if (weaponPos.equals("back_weapon")) return "-1";
				else if (weaponPos.equals("hip_weapon")) return "-1";
			}		
		} else if (playerId == 5 || playerId == 6) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "19";
				else if (weaponPos.equals("secondary_weapon")) return "18";
				else if (weaponPos.equals("shield")) return "21";
				else if (weaponPos.equals("shield1")) return "22";
				else if (weaponPos.equals("shield_strap")) return "23";
				else if (weaponPos.equals("back_weapon")) return "16";
				else if (weaponPos.equals("hip_weapon")) return "20";
			} else {
				if (weaponPos.equals("primary_weapon")) return "18";
				else if (weaponPos.equals("secondary_weapon")) return "19";
				else if (weaponPos.equals("shield")) return "21";
				else if (weaponPos.equals("shield1")) return "22";
				else if (weaponPos.equals("shield_strap")) return "-1";
				else if (weaponPos.equals("back_weapon")) return "16";
				else if (weaponPos.equals("hip_weapon")) return "20";
			}		
		} else if (playerId == 13) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "18";
				else if (weaponPos.equals("secondary_weapon")) return "20";
			} else {
				if (weaponPos.equals("primary_weapon")) return "20";
				else if (weaponPos.equals("secondary_weapon")) return "18";
			}			
		} else if (playerId == 9) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "20";
				else if (weaponPos.equals("secondary_weapon")) return "21";
			} else {
				if (weaponPos.equals("primary_weapon")) return "21";
				else if (weaponPos.equals("secondary_weapon")) return "20";
			}				
		} else if (playerId == 15) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "16";
				else if (weaponPos.equals("secondary_weapon")) return "20";
				else if (weaponPos.equals("shield")) return "17";
				else if (weaponPos.equals("shield1")) return "19";
				else if (weaponPos.equals("shield_strap")) return "18";
				else if (weaponPos.equals("back_weapon")) return "-1";
				else if (weaponPos.equals("hip_weapon")) return "-1";
			} else {
				if (weaponPos.equals("primary_weapon")) return "20";
				else if (weaponPos.equals("secondary_weapon")) return "16";
				else if (weaponPos.equals("shield")) return "17";
				else if (weaponPos.equals("shield1")) return "19";
				else if (weaponPos.equals("shield_strap")) return "18";
				else if (weaponPos.equals("back_weapon")) return "-1";
				else if (weaponPos.equals("hip_weapon")) return "-1";
			}		
		} else if (playerId == 23) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "19";
				else if (weaponPos.equals("secondary_weapon")) return "18";
				else if (weaponPos.equals("shield")) return "20";
				else if (weaponPos.equals("shield1")) return "21";
				else if (weaponPos.equals("shield_strap")) return "22";
				else if (weaponPos.equals("back_weapon")) return "-1";
				else if (weaponPos.equals("hip_weapon")) return "-1";
			} else {
				if (weaponPos.equals("primary_weapon")) return "18";
				else if (weaponPos.equals("secondary_weapon")) return "19";
				else if (weaponPos.equals("shield")) return "20";
				else if (weaponPos.equals("shield1")) return "21";
				else if (weaponPos.equals("shield_strap")) return "22";
				else if (weaponPos.equals("back_weapon")) return "-1";
				else if (weaponPos.equals("hip_weapon")) return "-1";
			}		
		} else if (playerId == 47) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "14";
				else if (weaponPos.equals("secondary_weapon")) return "18";
			} else {
				if (weaponPos.equals("primary_weapon")) return "18";
				else if (weaponPos.equals("secondary_weapon")) return "14";
			}					
		} else if (playerId == 30) {
			return "29";
		} else if (playerId == 37) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "29";
				else if (weaponPos.equals("secondary_weapon")) return "27";
			} else {
				if (weaponPos.equals("primary_weapon")) return "27";
				else if (weaponPos.equals("secondary_weapon")) return "29";
			}		
		} else if (playerId == 53) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "27";
				else if (weaponPos.equals("secondary_weapon")) return "28";
			} else {
				if (weaponPos.equals("primary_weapon")) return "28";
				else if (weaponPos.equals("secondary_weapon")) return "27";
			}		
			
		} else if (playerId == 54) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "13";
				else if (weaponPos.equals("secondary_weapon")) return "2";
			} else {
				if (weaponPos.equals("primary_weapon")) return "2";
				else if (weaponPos.equals("secondary_weapon")) return "13";
			}				
		} else if (playerId == 61) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "20";
				else if (weaponPos.equals("secondary_weapon")) return "3";
				else if (weaponPos.equals("shield")) return "26";
				else if (weaponPos.equals("shield1")) return "28";
				else if (weaponPos.equals("shield_strap")) return "27";
				else if (weaponPos.equals("back_weapon")) return "-1";
				else if (weaponPos.equals("hip_weapon")) return "-1";
			} else {
				if (weaponPos.equals("primary_weapon")) return "3";
				else if (weaponPos.equals("secondary_weapon")) return "20";
				else if (weaponPos.equals("shield")) return "26";
				else if (weaponPos.equals("shield1")) return "28";
				else if (weaponPos.equals("shield_strap")) return "27";
				else if (weaponPos.equals("back_weapon")) return "-1";
				else if (weaponPos.equals("hip_weapon")) return "-1";
			}		
		} else if (playerId == 66) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "12";
				else if (weaponPos.equals("secondary_weapon")) return "27";
			} else {
				if (weaponPos.equals("primary_weapon")) return "12";
				else if (weaponPos.equals("secondary_weapon")) return "27";
			}					
		} else if (playerId == 69) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "18";
				else if (weaponPos.equals("secondary_weapon")) return "20";
			} else {
				if (weaponPos.equals("primary_weapon")) return "20";
				else if (weaponPos.equals("secondary_weapon")) return "18";
			}					
		} else if (playerId == 81) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "25";
				else if (weaponPos.equals("secondary_weapon")) return "26";
			} else {
				if (weaponPos.equals("primary_weapon")) return "26";
				else if (weaponPos.equals("secondary_weapon")) return "25";
			}					
		} else if (playerId == 83) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "23";
				else if (weaponPos.equals("secondary_weapon")) return "22";
			} else {
				if (weaponPos.equals("primary_weapon")) return "22";
				else if (weaponPos.equals("secondary_weapon")) return "23";
			}	
		} else if (playerId == 85) {
			if (!secondary) {
				if (weaponPos.equals("primary_weapon")) return "51";
				else if (weaponPos.equals("secondary_weapon")) return "46";
			} else {
				if (weaponPos.equals("primary_weapon")) return "46";
				else if (weaponPos.equals("secondary_weapon")) return "51";
			}	
		}
		return "";
	}
	
	/**
	 * Same table shape for armour slots, but only playerId 0 and 1 have rows. Every other id, and
	 * any unlisted slot, gives the empty string. The secondary flag is not consulted.
	 */
	public String getArmorFile(String slot, Boolean secondary) {
		if (playerId == 0) {
			if (slot.equals("torso")) return "20";
			else if (slot.equals("pants")) return "19";
			else if (slot.equals("gloves")) return "22";
			else if (slot.equals("boots")) return "-1";
			else if (slot.equals("head")) return "24";
			else if (slot.equals("cape")) return "17";
			else if (slot.equals("other")) return "21";
		} else if (playerId == 1) {
			if (slot.equals("torso")) return "15";
			else if (slot.equals("pants")) return "0";
			else if (slot.equals("gloves")) return "-1";
			else if (slot.equals("boots")) return "-1";
			else if (slot.equals("head")) return "1";
			else if (slot.equals("cape")) return "-1";
			else if (slot.equals("other")) return "-1";
		}
		return "";
	}
	
	/**
	 * Registers a part under the id it already carries, so the caller must keep ids unique. A
	 * clashing id replaces the earlier entry in idParts. Parent body offsets are added first.
	 */
	public void addPart(Part aPart) {
		Part part = copyParentOffsets(aPart);
		idParts.put(""+part.id, part);
		namedIDs.put(part.name, ""+part.id);
		
		partsUpdated = true;
	}
	
	/**
	 * Gives each part a fresh id before adding parent offsets. Each getNextId call sees the part
	 * put just before it, so a batch gets distinct ids.
	 */
	public void addParts(ArrayList<Part> aParts) {
		for (Part part : aParts) {
			part.id = getNextId();
			part = copyParentOffsets(part);
			idParts.put(""+part.id, part);
			namedIDs.put(part.name, ""+part.id);
		}
		partsUpdated = true;
	}
	
	/**
	 * Allocates the id from the overlay range and registers the part in both overlay maps.
	 */
	private void addOverlayPart(Part part) {
		part.id = getNextOverlayId();
		Log.i(TAG, "   adding " + part.name + " " + part.fxIndex + " " + part.weaponPos + " " + part.id);
		idOverlayParts.put(""+part.id, part);
		namedOverlayIDs.put(part.name, ""+part.id);
		partsUpdated = true;
	}
	
	/**
	 * Tags each overlay part with its weapon slot and shifts all four offsets by the given
	 * amounts. It then copies the slot's weapon offsets from the weapon part currently in that
	 * slot and registers the overlay. An empty offset counts as zero: yOffset "12" with yOffsetAdd
	 * 5 becomes "17", while "" becomes "5". Non-empty offsets must be integer strings.
	 */
	public void addOverlayParts(ArrayList<Part> aParts, Weapon weapon, String weaponPos, int yOffsetAdd, int xOffsetAdd) {
		for (Part part : aParts) {
			part.weaponPos = weaponPos;
			if (!part.yOffset.equals(""))
				part.yOffset = ""+ (Integer.valueOf(part.yOffset) + yOffsetAdd);
			else
				part.yOffset = ""+ yOffsetAdd;
			if (!part.yOffsetFlip.equals(""))
				part.yOffsetFlip = ""+ (Integer.valueOf(part.yOffsetFlip) + yOffsetAdd);
			else
				part.yOffsetFlip = ""+ yOffsetAdd;
			if (!part.xOffset.equals(""))
				part.xOffset = ""+ (Integer.valueOf(part.xOffset) + xOffsetAdd);
			else
				part.xOffset = ""+ xOffsetAdd;
			if (!part.xOffsetFlip.equals(""))
				part.xOffsetFlip = ""+ (Integer.valueOf(part.xOffsetFlip) + xOffsetAdd);
			else
				part.xOffsetFlip = ""+ xOffsetAdd;
			
			/* Retrieve any important weapon information to copy */
			Part weaponPart = getPart(weaponPos);
			// The weapon part is found by name, which works because addWeaponPart renames weapon
			// parts to their slot. If the slot holds no weapon, the overlay keeps its own weapon
			// offsets.
			if (weaponPart != null) {
				if (weaponPos.equals("primary_weapon")) {
					part.primaryWeaponXOffset = weaponPart.primaryWeaponXOffset;
					part.primaryWeaponXOffsetFlip = weaponPart.primaryWeaponXOffsetFlip;
					part.primaryWeaponYOffset = weaponPart.primaryWeaponYOffset;
					part.primaryWeaponYOffsetFlip = weaponPart.primaryWeaponYOffsetFlip;
				} else if (weaponPos.equals("secondary_weapon")) {
					part.secondaryWeaponXOffset = weaponPart.secondaryWeaponXOffset;
					part.secondaryWeaponXOffsetFlip = weaponPart.secondaryWeaponXOffsetFlip;
					part.secondaryWeaponYOffset = weaponPart.secondaryWeaponYOffset;
					part.secondaryWeaponYOffsetFlip = weaponPart.secondaryWeaponYOffsetFlip;
				} else if (weaponPos.equals("back_weapon")) {
					part.backWeaponXOffset = weaponPart.backWeaponXOffset;
					part.backWeaponXOffsetFlip = weaponPart.backWeaponXOffsetFlip;
					part.backWeaponYOffset = weaponPart.backWeaponYOffset;
					part.backWeaponYOffsetFlip = weaponPart.backWeaponYOffsetFlip;
				} else if (weaponPos.equals("back2_weapon")) {
					part.back2WeaponXOffset = weaponPart.back2WeaponXOffset;
					part.back2WeaponXOffsetFlip = weaponPart.back2WeaponXOffsetFlip;
					part.back2WeaponYOffset = weaponPart.back2WeaponYOffset;
					part.back2WeaponYOffsetFlip = weaponPart.back2WeaponYOffsetFlip;
				} else if (weaponPos.equals("hip_weapon")) {
					part.hipWeaponXOffset = weaponPart.hipWeaponXOffset;
					part.hipWeaponXOffsetFlip = weaponPart.hipWeaponXOffsetFlip;
					part.hipWeaponYOffset = weaponPart.hipWeaponYOffset;
					part.hipWeaponYOffsetFlip = weaponPart.hipWeaponYOffsetFlip;
				}
			}
			addOverlayPart(part);
		}
		partsUpdated = true;
	}
	
	/**
	 * Removes every overlay part in the given slot. Each pass scans the map, remembers only the
	 * first match, and removes it after the iterator has finished, so the map is never changed
	 * while it is being walked. Passes repeat until one finds nothing, so k matches cost k+1 full
	 * scans. partsUpdated is raised only if something was removed.
	 */
	public void removeOverlayParts(String weaponPos) {
		String psn = "";
		Boolean run = true;
		Boolean found = true;
		Boolean removed = false;
		
		while (run) {
			Iterator<Map.Entry<String, Part>> iter = idOverlayParts.entrySet().iterator();
			Part part;
			found = false;
			
			String id = "";
			while (iter.hasNext()) {
				Map.Entry<String, Part> entry = iter.next();
				part = entry.getValue();
				 
				// A part's weaponPos must be non-null here, since equals is called on it.
				if (part.weaponPos.equals(weaponPos)) {
					if (!found) {
						id = entry.getKey();
						psn = part.name;
						found = true;
						removed = true;
					}
				}
			}
			if (found) {
				Log.i(TAG, "   removing overlay: " + psn + " " + weaponPos + " " + id);
				idOverlayParts.remove(id);
				namedOverlayIDs.remove(psn);
			} else {
				run = false;
				
			}
		}
		if (removed) {
			partsUpdated = true;	
		}
	}
	
	public void removeAllOverlayParts() {
		idOverlayParts.clear();
		namedOverlayIDs.clear();
		partsUpdated = true;	
	}
	
	/**
	 * Overlay ids start at 1000, whereas getNextId starts at 1, and the lowest free value from
	 * 1000 up is reused. Only the overlay map is checked here.
	 */
	private int getNextOverlayId() {
		int id = 1000;
		while (idOverlayParts.get(""+id) != null) {
			id++;
		}
		return id;
	}
	
	/**
	 * Equips one part in a weapon slot. It gives the part a fresh id, applies the colour set and
	 * parent offsets, renames the part to the slot, picks its file from getWeaponFile and records
	 * its part set and id for the slot. It then removes whatever part held that slot name, stores
	 * the slot ColorSet and registers the new part. c must be non-null, since it is logged before
	 * aPart is checked.
	 */
	public void addWeaponPart(Part aPart, Weapon weapon, ColorSet c, String weaponPos, Boolean primary) {
		Log.i(TAG, "addWeaponPart()");
		Log.i(TAG, "base="+c.baseColorSet + " ("+c.baseColor+") dark="+c.darkColorSet + " ("+c.darkColor+") light="+c.lightColorSet + " ("+c.lightColor+")");
		if (aPart != null) {
			aPart.id = getNextId();
			Part part = copyParentOffsets(copyColorSet(aPart, c));
			// The torch flag must be read from the part's own name here, before the name is
			// overwritten with the slot.
			if (part.name.equals("torch")) {
				part.torch = true;
			}
			part.name = weaponPos;
			part.weaponPos = weaponPos;
			part.file = getWeaponFile(weaponPos, primary);
			
			if (weaponPos.equals("primary_weapon")) {
				primaryWeaponPartSet = part.indexSet;
				primaryWeaponPartId = part.indexId;
			} else if (weaponPos.equals("secondary_weapon")) {
				secondaryWeaponPartSet = part.indexSet;
				secondaryWeaponPartId = part.indexId;
			} else if (weaponPos.equals("shield")) {
				// shield and shield1 write the same shieldPartSet and shieldPartId fields, so the
				// later of the two wins.
				shieldPartSet = part.indexSet;
				
				// Drop off any _FLIP suffix
				shieldPartSet = shieldPartSet.replace("_FLIP", "");
				shieldPartId = part.indexId;
			} else if (weaponPos.equals("shield1")) {
				shieldPartSet = part.indexSet;
				
				// Drop off any _FLIP suffix
				shieldPartSet = shieldPartSet.replace("_FLIP", "");
				shieldPartId = part.indexId;
			} else if (weaponPos.equals("shield_strap")) {
				shieldStrapPartSet = part.indexSet;
				shieldStrapPartId = part.indexId;
			} else if (weaponPos.equals("back_strap")) {
				backStrapPartSet = part.indexSet;
				backStrapPartId = part.indexId;
			} else if (weaponPos.equals("back_weapon")) {
				backWeaponPartSet = part.indexSet;
				backWeaponPartId = part.indexId;
			} else if (weaponPos.equals("back2_weapon")) {
				back2WeaponPartSet = part.indexSet;
				back2WeaponPartId = part.indexId;
			} else if (weaponPos.equals("hip_weapon")) {
				hipWeaponPartSet = part.indexSet;
				hipWeaponPartId = part.indexId;
			}
			

			// This removal must come before the put below. The new part is not yet in idParts, so
			// removePart can only find the previous occupant with this slot name. Run after the
			// put, the name search could return the part just added.
			removePart(weaponPos);
			partsUpdated = true;	
			copyWeaponColorSet(weaponPos, weapon, c);
			Log.i(TAG, "Added weapon part " + part.name + " ("+part.id+") as "+weaponPos+" in psn " + part.file);
			idParts.put(""+part.id, part);
			namedIDs.put(part.name, ""+part.id);
		}
	}
	
	/**
	 * Hands every part to addWeaponPart for the same slot. Each call renames its part to weaponPos
	 * and removes the part already holding that name, so only the last part in the list stays
	 * registered.
	 */
	public void addWeaponParts(ArrayList<Part> aParts, Weapon weapon, ColorSet c, String weaponPos, Boolean primary) {
		if (aParts == null) { return; }
		if (debug) Log.i(TAG, "addWeaponParts:"+aParts.size());
		if (aParts != null) {
			for (Part part : aParts) {
				addWeaponPart(part, weapon, c, weaponPos, primary);
			}
		
			partsUpdated = true;	
		}
	}
	
	/**
	 * Adds one armour part for a slot. It gets a fresh id, the slot colours, parent offsets and
	 * the lower-cased slot name in armorPos; then the part set and slot ColorSet are recorded.
	 * Unlike addWeaponPart, the part keeps its own name and nothing is removed first;
	 * addArmorParts clears the slot beforehand. A slot outside the six named ones records its set
	 * in otherArmorPartSet.
	 */
	public void addArmorPart(Part aPart, ColorSet colorSet, String armorPos, Boolean primary) {
		if (aPart != null) {
			String position = armorPos.toLowerCase();
			
			aPart.id = getNextId();
			Part part = copyParentOffsets(copyColorSet(aPart, colorSet));
			part.armorPos = position;
			
			if (position.equals("torso")) {
				torsoArmorPartSet = part.indexSet;
				Log.i(TAG, "torso armor part xOffset="+part.xOffset + " yOffset=" + part.yOffset);
			} else if (position.equals("pants")) {
				pantsArmorPartSet = part.indexSet;
			} else if (position.equals("gloves")) {
				glovesArmorPartSet = part.indexSet;
			} else if (position.equals("boots")) {
				bootsArmorPartSet = part.indexSet;
			} else if (position.equals("head")) {
				headArmorPartSet = part.indexSet;
				if (part.name.equals("helmet")) {
					Log.i(TAG, "AddArmorPart: part " + part.name + " hairHidden=" + part.hairHidden);
					
					// A helmet either hides the hair entirely, when its hairHidden string is
					// non-empty, or leaves the hair visible and builds cut values for it. For
					// example, hairCutTop "40" with an empty hairCutBottom gives
					// "topcut=40;bottomcut=512". A cropperYOffset of "8" then appends
					// ";cropperYOffset=8". With only the cropper value the result is
					// "cropperYOffset=8", and with nothing set it stays empty.
					String specialLoaderParam = "";
					if (!part.hairHidden.equals("")) {
						// face.hair and the registered hair part are separate objects, so each is
						// updated on its own.
						if (face.hair != null) face.hair.hidden = "true";
						this.setPartHidden("hair", true);
						
						if (face.hairextension != null) face.hairextension.hidden = "true";
						this.setPartHidden("hairextension", true);
						
						specialLoaderParam = "";
					} else {
						if (face.hair != null) {
							face.hair.hidden = "";
						}
						this.setPartHidden("hair", false);
						
						if (face.hairextension != null) {
							face.hairextension.hidden = "";
						}
						this.setPartHidden("hairextension", false);
						
						int cutTop = 0;
						int cutBottom = 512;
						Boolean anyParams = false;
						if (!part.hairCutTop.equals("")) {
							cutTop = Integer.valueOf(part.hairCutTop);
							anyParams = true;
						}
						if (!part.hairCutBottom.equals("")) {
							cutBottom = Integer.valueOf(part.hairCutBottom);
							anyParams = true;
						}
						
						if (anyParams) {
							specialLoaderParam = "topcut="+cutTop+";bottomcut="+cutBottom;
						}
						
						if (!part.cropperYOffset.equals("")) {
							if (!specialLoaderParam.equals("")) {
								specialLoaderParam += ";";
							}
							
							specialLoaderParam += "cropperYOffset="+part.cropperYOffset;
						}
					}
					// The result always overwrites the hair part's parameter, which clears cut
					// values left by a previous helmet when the new one sets none.
					Part hairPart = getPart("hair");
					if (hairPart != null) {
						hairPart.specialLoaderParam = specialLoaderParam;
					}
				}				
				
			} else if (position.equals("cape")) {
				capeArmorPartSet = part.indexSet;
			} else {
				otherArmorPartSet = part.indexSet;
			}				
			partsUpdated = true;	
			// copyArmorColorSet only recognises the seven exact slot names. A slot that fell to
			// the other branch above leaves otherArmorColorSet unchanged unless its name is
			// literally other.
			copyArmorColorSet(position, colorSet);
			Log.i(TAG, "Added armor part " + part.name + " ("+part.id+") as "+position+" in psn " + part.file + " (z:"+part.z+")");
			idParts.put(""+part.id, part);
			namedIDs.put(part.name, ""+part.id);			
		}
	}

	/**
	 * Replaces a whole armour slot. It removes the fixed part names for the slot, then adds each
	 * new part. Slot names are lower-cased first, so callers may pass any case. A null list
	 * returns before anything is removed.
	 */
	public void addArmorParts(ArrayList<Part> aParts, ColorSet colorSet, String armorPos, Boolean primary) {
		if (aParts == null) { return; }
		String position = armorPos.toLowerCase();
		
		removeArmorPart(position);
		// For gloves, left_hand_fingers_closed is hidden. removeArmorPart does not unhide it when
		// the gloves come off.
		if (position.equals("gloves")) {
			this.setPartHidden("left_hand_fingers_closed", true);
		}
		for (Part part : aParts) {
			addArmorPart(part, colorSet, position, primary);
		}

		partsUpdated = true;	
	}
	
	/**
	 * Same fresh-id loop as the other addParts, with the given ColorSet applied before parent
	 * offsets.
	 */
	public void addParts(ArrayList<Part> aParts, ColorSet colorSet) {
		for (Part part : aParts) {
			part.id = getNextId();
			part = copyParentOffsets(copyColorSet(part, colorSet));
			Log.i(TAG, "Added part " + part.name + " ("+part.id+") in psn " + part.file + " (z:"+part.z+")");
			idParts.put(""+part.id, part);
			namedIDs.put(part.name, ""+part.id);
		}
		
		partsUpdated = true;	
	}
	
	/**
	 * Changes and returns the same part, storing the three palette indices as decimal strings.
	 * colorSet must be non-null.
	 */
	public Part copyColorSet(Part part, ColorSet colorSet) {
		part.colorBaseSet = colorSet.baseColorSet;
		part.colorBase = Integer.toString(colorSet.baseColor);
		part.colorDarkSet = colorSet.darkColorSet;
		part.colorDark = Integer.toString(colorSet.darkColor);
		part.colorLightSet = colorSet.lightColorSet;
		part.colorLight = Integer.toString(colorSet.lightColor);
		return part;
	}
	
	/**
	 * Stores the ColorSet for the slot that getTypeColor reads. Weapons on the back also set the
	 * colour of the slot they belong to: shields go to shieldColorSet, secondary-slot weapons to
	 * secondaryWeaponColorSet and anything else to primaryWeaponColorSet. The hip branch does the
	 * same but has no shield case. A null weapon skips that second assignment.
	 */
	public void copyWeaponColorSet(String weaponPos, Weapon weapon, ColorSet c) {
		Log.i(TAG, "copyWeaponColorSet(): " + weaponPos);
		Log.i(TAG, "base="+c.baseColorSet + " ("+c.baseColor+") dark="+c.darkColorSet + " ("+c.darkColor+") light="+c.lightColorSet + " ("+c.lightColor+")");
		
		if (weaponPos.equals("primary_weapon")) {
			primaryWeaponColorSet = c;
		} else if (weaponPos.equals("secondary_weapon")) {
			secondaryWeaponColorSet = c;
		} else if (weaponPos.equals("shield")) {
			shieldColorSet = c;
		} else if (weaponPos.equals("shield1")) {
			shieldColorSet = c;
		} else if (weaponPos.equals("shield_strap")) {
			shieldStrapColorSet = c;
		} else if (weaponPos.equals("back_strap") || weaponPos.equals("back_strap_flip")) {
			backStrapColorSet = c;
		} else if (weaponPos.equals("back_weapon")) {
			backWeaponColorSet = c;
			
			// Also store it in the color set of the slot the weapon belongs to
			if (weapon != null) {
				if (weapon.weaponType == Weapon.weaponTypes.SHIELD) {
					shieldColorSet = c;
				} else if (weapon.getWeaponSlot() == Weapon.weaponSlots.SECONDARY) {
					secondaryWeaponColorSet = c;
				} else {
					primaryWeaponColorSet = c;
				}
			}
		} else if (weaponPos.equals("back2_weapon")) {
			back2WeaponColorSet = c;
			
			// Also store it in the color set of the slot the weapon belongs to
			if (weapon != null) {
				if (weapon.weaponType == Weapon.weaponTypes.SHIELD) {
					shieldColorSet = c;
				} else if (weapon.getWeaponSlot() == Weapon.weaponSlots.SECONDARY) {
					secondaryWeaponColorSet = c;
				} else {
					primaryWeaponColorSet = c;
				}
			}
		} else if (weaponPos.equals("hip_weapon")) {
			hipWeaponColorSet = c;
			
			// Also store it in the color set of the slot the weapon belongs to
			if (weapon != null) {
				if (weapon.getWeaponSlot() == Weapon.weaponSlots.SECONDARY) {
					secondaryWeaponColorSet = c;
				} else {
					primaryWeaponColorSet = c;
				}
			}
		}
	}
	
	/**
	 * Lower-cases the slot again, so callers may pass any case. An unknown slot is ignored.
	 */
	public void copyArmorColorSet(String position, ColorSet c) {
		position = position.toLowerCase();
		
		if (position.equals("torso")) {
			torsoArmorColorSet = c;
		} else if (position.equals("pants")) {
			pantsArmorColorSet = c;
		} else if (position.equals("gloves")) {
			glovesArmorColorSet = c;
		} else if (position.equals("boots")) {
			bootsArmorColorSet = c;
		} else if (position.equals("head")) {
			headArmorColorSet = c;
		} else if (position.equals("cape")) {
			capeArmorColorSet = c;
		} else if (position.equals("other")) {
			otherArmorColorSet = c;
		} 
	}
	
	/**
	 * Adds the matching parent body part's xOffset, yOffset, xOffsetFlip, yOffsetFlip and
	 * aOffsetFlip to this part in place. When a parent exists, all five fields on both parts must
	 * be integer strings; an empty string makes Integer.valueOf throw NumberFormatException. For
	 * example, xOffset "3" over a parent xOffset of "10" becomes "13". Calling this twice on one
	 * part adds the parent offsets twice.
	 */
	public Part copyParentOffsets(Part aPart) {
		Part parentPart = getParentBodyPart(aPart.name, aPart.folder, aPart.file);
		if (parentPart != null) {
			aPart.xOffset = ""+ (Integer.valueOf(aPart.xOffset) + Integer.valueOf(parentPart.xOffset));
			aPart.yOffset = ""+ (Integer.valueOf(aPart.yOffset) + Integer.valueOf(parentPart.yOffset));
			aPart.xOffsetFlip = ""+ (Integer.valueOf(aPart.xOffsetFlip) + Integer.valueOf(parentPart.xOffsetFlip));
			aPart.yOffsetFlip = ""+ (Integer.valueOf(aPart.yOffsetFlip) + Integer.valueOf(parentPart.yOffsetFlip));
			aPart.aOffsetFlip = ""+ (Integer.valueOf(aPart.aOffsetFlip) + Integer.valueOf(parentPart.aOffsetFlip));
		}
		return aPart;
	}
	
	public float getBodyScale() {
		if (isBig) {
			return bodyScaleBig;
		} else {
			return bodyScale;		
		}
	}
	
	/**
	 * Looks in idParts first and fills any empty colour field from the default colour fields. The
	 * values are written into the part, so the fill persists. Otherwise, an overlay part with this
	 * id is returned with all six colour fields blanked, on every call. Returns null if neither
	 * map holds the id.
	 */
	public Part getPart(int id) {
		Part part = idParts.get(""+id);
		if (part != null) {
			if (part.colorBaseSet.equals("")) part.colorBaseSet = defaultColorBaseSet;
			if (part.colorDarkSet.equals("")) part.colorDarkSet = defaultColorDarkSet;
			if (part.colorLightSet.equals("")) part.colorLightSet = defaultColorLightSet;
			if (part.colorBase.equals("")) part.colorBase = defaultColorBase;
			if (part.colorDark.equals("")) part.colorDark = defaultColorDark;
			if (part.colorLight.equals("")) part.colorLight = defaultColorLight;
		} else {
			Part overlayPart = idOverlayParts.get(""+id);
			if (overlayPart != null) {
				overlayPart.colorBaseSet = "";
				overlayPart.colorDarkSet = "";
				overlayPart.colorLightSet = "";
				overlayPart.colorBase = "";
				overlayPart.colorDark = "";
				overlayPart.colorLight = "";
				return overlayPart;
			}
		}
		
		return part;
	}
	
	/**
	 * Scans idParts values linearly and returns the first name match in HashMap iteration order,
	 * passed through getPart(int) for the colour defaults. Overlay parts are never found by name
	 * here.
	 */
	public Part getPart(String name) {
		for (Part aPart : idParts.values()) {
			if (aPart.name.equals(name)) {
				return getPart(aPart.id);
			}
		}
		return null;
	}
	
	/**
	 * Plain overlay lookup; unlike getPart(int), it leaves colour fields untouched.
	 */
	public Part getOverlayPart(int id) {
		if (idOverlayParts.get(""+id) != null) {
			return idOverlayParts.get(""+id);
		} else {	
			return null;
		}
	}
	
	/**
	 * Resolves through namedOverlayIDs, so with duplicate names it returns the overlay most
	 * recently registered under that name.
	 */
	public Part getOverlayPart(String name) {
		if (namedOverlayIDs.get(name) != null) {
			String id = namedOverlayIDs.get(name);
			return idOverlayParts.get(id); 
		} else {
			return null;
		}
	}
	
	/**
	 * Stores "true" or "false" as text in the part's hidden field. partsUpdated is not raised, so
	 * the cached draw order is kept and only the flag on the shared Part object changes.
	 */
	public void setPartHidden(String name, Boolean hidden) {
		// Find part
		Part part = getPart(name);
		if (part != null) {
			if (hidden) {
				part.hidden = "true";
			} else {
				part.hidden = "false";
			}
		}
	}
	
	/**
	 * Within one weapon slot, shows only the overlays whose fxIndex text equals the given index
	 * and hides the rest. With index 2, an overlay tagged "2" is shown and ones tagged "0" or "1"
	 * are hidden. Overlays in other slots are left alone.
	 */
	public void toggleOverlayPartHidden(String weaponPosition, int fxIndex) {
		for (Part checkPart : idOverlayParts.values()) {
			if (checkPart.weaponPos.equals(weaponPosition)) {
				if (checkPart.fxIndex.equals(""+fxIndex)) {
					checkPart.hidden = "false";
				} else {
					checkPart.hidden = "true";
				}
			}
		}
	}
	
	/**
	 * Hides every overlay in the slot without touching their fxIndex tags, so a later
	 * toggleOverlayPartHidden can show one again.
	 */
	public void hideOverlayParts(String weaponPosition) {
		for (Part checkPart : idOverlayParts.values()) {
			if (checkPart.weaponPos.equals(weaponPosition)) {
				checkPart.hidden = "true";
			}
		}
	}
	
	/**
	 * Relabels overlays to another slot. Offsets copied from the old slot's weapon in
	 * addOverlayParts stay as they were.
	 */
	public void moveOverlayParts(String oldWeaponPosition, String newWeaponPosition) {
		for (Part checkPart : idOverlayParts.values()) {
			if (checkPart.weaponPos.equals(oldWeaponPosition)) {
				checkPart.weaponPos = newWeaponPosition;
			}
		}
	}
	
	/**
	 * Returns the first body part whose weaponPos matches, in HashMap order, after getPart(int)
	 * applies the colour defaults. Overlay parts are not searched.
	 */
	public Part getWeaponPart(String weaponPos) {
		for (Part aPart : idParts.values()) {
			if (aPart.weaponPos.equals(weaponPos)) {
				return getPart(aPart.id);
			}
		}
		return null;
	}
	
	/**
	 * Returns a new list, but the entries are the live overlay objects, so changes to them affect
	 * this body.
	 */
	public ArrayList<Part> getWeaponOverlayParts(String weaponPos) {
		ArrayList<Part> weaponParts = new ArrayList<Part>();
		for (Part aPart : idOverlayParts.values()) {
			if (aPart.weaponPos.equals(weaponPos)) {
				weaponParts.add(aPart);
			}
		}
		return weaponParts;
	}
	
	/**
	 * Finds the parent body part whose offsets copyParentOffsets adds: a part of type body whose
	 * filename starts with bodyset and that shares the given folder and file. If the name ends in
	 * _in, _out, _open or _closed, the candidate's name must end in the same suffix. For example,
	 * right_shoe_in only matches a body part whose name ends in _in. With no suffix, the first
	 * candidate in HashMap order is taken.
	 */
	public Part getParentBodyPart(String name, String folder, String file) {
		String suffix = "_in";
		if (name.endsWith("_in")) {
			suffix = "_in";
		} else if (name.endsWith("_out")) {
			suffix = "_out";
		} else if (name.endsWith("_open")) {
			suffix = "_open";
		} else if (name.endsWith("_closed")) {
			suffix = "_closed";
		} else {
			suffix = "";
		}
		
		name.replace(suffix, "");
		
		for (Part aPart : idParts.values()) {
			if (aPart.type.equals("body") && aPart.filename.startsWith("bodyset") && aPart.file.equals(file) && aPart.folder.equals(folder)) {
				if (suffix.equals("") || aPart.name.endsWith(suffix)) {
					return getPart(aPart.id);
				}
			}
		}
		
		return null;
	}

	/**
	 * New list of the body parts only, without overlays. Each entry passes through getPart(int) so
	 * colour defaults are applied, and the Part objects themselves are shared.
	 */
	public ArrayList<Part> getParts() {
		ArrayList<Part> allParts = new ArrayList<Part>();
		for (Part aPart : idParts.values()) {
			allParts.add(getPart(aPart.id));
		}
		return allParts;
	}
	
	/**
	 * Body parts followed by overlay parts. Routing the overlays through getPart(int) blanks their
	 * colour fields.
	 */
	public ArrayList<Part> getAllParts() {
		ArrayList<Part> allParts = new ArrayList<Part>();
		for (Part aPart : idParts.values()) {
			allParts.add(getPart(aPart.id));
		}
		for (Part aPart : idOverlayParts.values()) {
			allParts.add(getPart(aPart.id));
		}		
		return allParts;
	}
	
	/**
	 * Builds an alphabetical name list by insertion. Each name goes before the first existing name
	 * that compares greater, so equal names stay in arrival order. String.compareTo is
	 * case-sensitive and puts upper-case letters before lower-case. The cost is quadratic in the
	 * number of parts.
	 */
	public Array<? extends String> getPartNames() {
		Array<String> partNames = new Array<String>();
		ArrayList<Part> allParts = getParts();
		for (Part aPart : allParts) {
			boolean added = false;
			Part part = getPart(aPart.id);
			if (part != null) {
				for (int i=0; i<partNames.size; i++) {
					if (part.name.compareTo(partNames.get(i)) < 0) {
						partNames.insert(i, part.name);
						added = true;
						break;
					}
				}
				if (!added) {
					partNames.add(part.name);
				}
			} else {
				Log.i(TAG, "getPartNames: part id " + aPart.id + " not found");
			}
		}
		return partNames;
	}
	
	/**
	 * Assigns fixed depths to face parts by name, from hairextension at -1 up to ears at 7, with
	 * eyes, closedeyes and mouth sharing 2. Only z changes and partsUpdated is not raised, so
	 * getPartsZOrder keeps returning its cached order until something else raises the flag.
	 */
	public void fixFacialZOrders() {
		ArrayList<Part> allParts = getAllParts();
		for (Part aPart : allParts) {
			if (aPart.name.equals("hairextension")) {
				aPart.z = "-1";
			} else if (aPart.name.equals("jaw")) {
				aPart.z = "1";
			} else if (aPart.name.equals("closedeyes")) {
				aPart.z = "2";
			} else if (aPart.name.equals("eyes")) {
				aPart.z = "2";
			} else if (aPart.name.equals("mouth")) {
				aPart.z = "2";
			} else if (aPart.name.equals("eyebrows")) {
				aPart.z = "3";
			} else if (aPart.name.equals("nose")) {
				aPart.z = "4";
			} else if (aPart.name.equals("facialhair")) {
				aPart.z = "5";
			} else if (aPart.name.equals("hair")) {
				aPart.z = "6";
			} else if (aPart.name.equals("ears")) {
				aPart.z = "7";
			}
		}
	}
	
	/**
	 * Returns every part, body and overlay, sorted by a depth key, and rebuilds the cached list
	 * only when partsUpdated is set. The key is z plus 0 for pass pre, 200 for pass post and 100
	 * for any other pass. The three pass groups therefore stay apart while every z lies from 0 to
	 * 99. For example, z 5 in post has key 205 and sorts after z 50 in the default pass, whose key
	 * is 150.
	 */
	public ArrayList<Part> getPartsZOrder() {
		Boolean debugging = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
		if (!partsUpdated) {
			return orderedParts;
		}
		
		long millis = TimeUtils.millis();
		int passMult = 100;
		orderedParts.clear();
		
		ArrayList<Part> allParts = getAllParts();
		for (Part aPart : allParts) {
			boolean added = false;
			Part part = getPart(aPart.id);
			if (part != null) {
				int multiplier = 0;
				if (!aPart.pass.equals("pre")) {
					multiplier = passMult;
				}
				if (aPart.pass.equals("post")) {
					multiplier = passMult*2;
				}
				
				
				
				for (int i=0; i<orderedParts.size(); i++) {
					int multiplier1 = 0;
					if (!orderedParts.get(i).pass.equals("pre")) {
						multiplier1 = passMult;
					}
					if (orderedParts.get(i).pass.equals("post")) {
						multiplier1 = passMult*2;
					}
					
					// Each part is inserted before the first part whose key is equal or greater,
					// so among equal keys later parts come first. Every z must be an integer
					// string, since it is parsed on each comparison, and the rebuild is quadratic
					// in the number of parts.
					if (Integer.valueOf(part.z) + multiplier <= Integer.valueOf(orderedParts.get(i).z) + multiplier1) {
						orderedParts.add(i, part);
						added = true;
						break;
					}
				}
				if (!added) {
					orderedParts.add(part);
				}
			} else {
				Log.i(TAG, "getPartsZOrder: part id " + aPart.id + " not found");
			}
		}
		
		if (debugging) Log.i(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		if (debugging) Log.i(TAG, "getPartsZOrder(): " + orderedParts.size() + " parts found...");
		// The info string and the parent lookup are built for every part on each rebuild. Only the
		// Log call depends on DRAW_DEBUG.
		for (Part aPart : orderedParts) {
			String info = "Part: "+ aPart.name +" ("+aPart.id+") type="+ aPart.type +" file=" + aPart.file + " z="+aPart.z + " " + aPart.pass + " yOffset="+aPart.yOffset + " xOffset="+aPart.xOffset + " hidden="+aPart.hidden + " param="+aPart.specialLoaderParam;
			Part parentPart = getParentBodyPart(aPart.name, aPart.folder, aPart.file);
			if (parentPart != null) {
				info += " parentYOffset="+parentPart.yOffset + " parentXOffset="+parentPart.xOffset + " (parent="+parentPart.name+")";
			}
			if (debugging) Log.i(TAG, info);
		}
		
		String string = "time:" + TimeUtils.timeSinceMillis(millis); 
		if (debugging) Log.i(TAG, string);
		if (debugging) Log.i(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		// After the flag is cleared, later calls return orderedParts directly until an add or
		// remove raises it again.
		partsUpdated = false;
		return orderedParts;
	}
	
	/**
	 * Returns a new list of parts, body and overlay, that share one folder and file, ascending by
	 * z with ties placing later parts first. file is compared with Objects.equals, so a null file
	 * matches parts whose file is null, but every part's folder must be non-null. Unlike
	 * getPartsZOrder, the pass is ignored.
	 */
	public ArrayList<Part> getPartsByFolderFile(String folder, String file) {
		// Strategy: search through all parts, and pick each out one by one, add them to a list sorted by Z order
		ArrayList<Part> sorted = new ArrayList<Part>();
		
		ArrayList<Part> allParts = getAllParts();
		for (Part p : allParts) {
			boolean added = false;
			Part part = getPart(p.id);
			if (part != null && p.folder.equals(folder) && Objects.equals(p.file, file)) {
				for (int i=0; i<sorted.size(); i++) {
					if (Integer.valueOf(part.z) <= Integer.valueOf(sorted.get(i).z)) {
						sorted.add(i, getPart(part.id));
						added = true;
						break;
					}
				}
				if (!added) {
					sorted.add(getPart(part.id));
				}
			}
		}
		
		// Return results
		return sorted;
	}
	
	/**
	 * Records a part set and part id for a slot without touching any parts. shield and shield1
	 * share one pair of fields, and unknown slots are ignored.
	 */
	public void setWeaponTypeSet(String weaponPos, String weaponSet, int weaponId) {
		if (weaponPos.equals("primary_weapon")) {
			primaryWeaponPartSet = weaponSet;
			primaryWeaponPartId = weaponId;
		} else if (weaponPos.equals("secondary_weapon")) {
			secondaryWeaponPartSet = weaponSet;
			secondaryWeaponPartId = weaponId;
		} else if (weaponPos.equals("shield")) {
			shieldPartSet = weaponSet;
			shieldPartId = weaponId;
		} else if (weaponPos.equals("shield1")) {
				shieldPartSet = weaponSet;
				shieldPartId = weaponId;
		} else if (weaponPos.equals("shield_strap")) {
			shieldStrapPartSet = weaponSet;
			shieldStrapPartId = weaponId;
		} else if (weaponPos.equals("back_strap")) {
			backStrapPartSet = weaponSet;
			backStrapPartId = weaponId;
		} else if (weaponPos.equals("back_weapon")) {
			backWeaponPartSet = weaponSet;
			backWeaponPartId = weaponId;
		} else if (weaponPos.equals("back2_weapon")) {
			back2WeaponPartSet = weaponSet;
			back2WeaponPartId = weaponId;
		} else if (weaponPos.equals("hip_weapon")) {
			hipWeaponPartSet = weaponSet;
			hipWeaponPartId = weaponId;
		}	
	}
	
	/**
	 * Resolves one shade of a part type into a palette colour; specialParam picks base, dark or
	 * light. skin uses the default colour fields, face uses the Face ColorSet for psn, and
	 * equipment types use their slot ColorSet. Equipment types fall back to
	 * palette.getDefaultColor() when no set is stored. An unrecognised type or shade gives null.
	 */
	public Color getTypeColor(Palette palette, String psn, String type, String specialParam) {
		Color foundColor = null;
		
		if (type.equals("skin")) {
			if (specialParam.equals("base")) {
				// defaultColorBase and the other default index strings must hold integers here, or
				// Integer.valueOf throws.
				foundColor = palette.getPaletteGroup(defaultColorBaseSet).getColor(Integer.valueOf(defaultColorBase));
			} else if (specialParam.equals("dark")) {
				foundColor = palette.getPaletteGroup(defaultColorDarkSet).getColor(Integer.valueOf(defaultColorDark));
			} else if (specialParam.equals("light")) {
				foundColor = palette.getPaletteGroup(defaultColorLightSet).getColor(Integer.valueOf(defaultColorLight));
			}
		} else if (type.equals("face")) {
			if (specialParam.equals("base")) {
				foundColor = palette.getPaletteGroup(face.getColorSet(psn).baseColorSet).getColor(face.getColorSet(psn).baseColor);
			} else if (specialParam.equals("dark")) {
				foundColor = palette.getPaletteGroup(face.getColorSet(psn).darkColorSet).getColor(face.getColorSet(psn).darkColor);
			} else if (specialParam.equals("light")) {
				foundColor = palette.getPaletteGroup(face.getColorSet(psn).lightColorSet).getColor(face.getColorSet(psn).lightColor);
			}				
		} else if (type.equals("tops")) {
			if (topsColorSet == null) {
				return palette.getDefaultColor();
			}
			if (specialParam.equals("base")) {
				foundColor = palette.getPaletteGroup(topsColorSet.baseColorSet).getColor(topsColorSet.baseColor);
			} else if (specialParam.equals("dark")) {
				foundColor = palette.getPaletteGroup(topsColorSet.darkColorSet).getColor(topsColorSet.darkColor);
			} else if (specialParam.equals("light")) {
				foundColor = palette.getPaletteGroup(topsColorSet.lightColorSet).getColor(topsColorSet.lightColor);
			} else {
				return null;
			}
		} else if (type.equals("bottoms")) {
			if (bottomsColorSet == null) {
				return palette.getDefaultColor();
			}
			if (specialParam.equals("base")) {
				foundColor = palette.getPaletteGroup(bottomsColorSet.baseColorSet).getColor(bottomsColorSet.baseColor);
			} else if (specialParam.equals("dark")) {
				foundColor = palette.getPaletteGroup(bottomsColorSet.darkColorSet).getColor(bottomsColorSet.darkColor);
			} else if (specialParam.equals("light")) {
				foundColor = palette.getPaletteGroup(bottomsColorSet.lightColorSet).getColor(bottomsColorSet.lightColor);
			} else {
				return null;
			}
		} else if (type.equals("primary_weapon")) {
			if (primaryWeaponColorSet == null) {
				return palette.getDefaultColor();
			}
			if (specialParam.equals("base")) {
				foundColor = palette.getPaletteGroup(primaryWeaponColorSet.baseColorSet).getColor(primaryWeaponColorSet.baseColor);
			} else if (specialParam.equals("dark")) {
				foundColor = palette.getPaletteGroup(primaryWeaponColorSet.darkColorSet).getColor(primaryWeaponColorSet.darkColor);
			} else if (specialParam.equals("light")) {
				foundColor = palette.getPaletteGroup(primaryWeaponColorSet.lightColorSet).getColor(primaryWeaponColorSet.lightColor);
			} else {
				return null;
			}
		} else if (type.equals("secondary_weapon")) {
			if (secondaryWeaponColorSet == null) {
				return palette.getDefaultColor();
			}
			if (specialParam.equals("base")) {
				foundColor = palette.getPaletteGroup(secondaryWeaponColorSet.baseColorSet).getColor(secondaryWeaponColorSet.baseColor);
			} else if (specialParam.equals("dark")) {
				foundColor = palette.getPaletteGroup(secondaryWeaponColorSet.darkColorSet).getColor(secondaryWeaponColorSet.darkColor);
			} else if (specialParam.equals("light")) {
				foundColor = palette.getPaletteGroup(secondaryWeaponColorSet.lightColorSet).getColor(secondaryWeaponColorSet.lightColor);
			} else {
				return null;
			}				
		} else if (type.equals("shield")) {
			if (shieldColorSet == null) {
				return palette.getDefaultColor();
			}
			if (specialParam.equals("base")) {
				foundColor = palette.getPaletteGroup(shieldColorSet.baseColorSet).getColor(shieldColorSet.baseColor);
			} else if (specialParam.equals("dark")) {
				foundColor = palette.getPaletteGroup(shieldColorSet.darkColorSet).getColor(shieldColorSet.darkColor);
			} else if (specialParam.equals("light")) {
				foundColor = palette.getPaletteGroup(shieldColorSet.lightColorSet).getColor(shieldColorSet.lightColor);
			} else {
				return null;
			}			
		} else if (type.equals("shield_strap")) {
			if (shieldStrapColorSet == null) {
				return palette.getDefaultColor();
			}
			if (specialParam.equals("base")) {
				foundColor = palette.getPaletteGroup(shieldStrapColorSet.baseColorSet).getColor(shieldStrapColorSet.baseColor);
			} else if (specialParam.equals("dark")) {
				foundColor = palette.getPaletteGroup(shieldStrapColorSet.darkColorSet).getColor(shieldStrapColorSet.darkColor);
			} else if (specialParam.equals("light")) {
				foundColor = palette.getPaletteGroup(shieldStrapColorSet.lightColorSet).getColor(shieldStrapColorSet.lightColor);
			} else {
				return null;
			}
		} else if (type.equals("back_strap") || type.equals("back_strap_flip")) {
			if (backStrapColorSet == null) {
				return palette.getDefaultColor();
			}
			if (specialParam.equals("base")) {
				foundColor = palette.getPaletteGroup(backStrapColorSet.baseColorSet).getColor(backStrapColorSet.baseColor);
			} else if (specialParam.equals("dark")) {
				foundColor = palette.getPaletteGroup(backStrapColorSet.darkColorSet).getColor(backStrapColorSet.darkColor);
			} else if (specialParam.equals("light")) {
				foundColor = palette.getPaletteGroup(backStrapColorSet.lightColorSet).getColor(backStrapColorSet.lightColor);
			} 			
		} else if (type.equals("back_weapon")) {
			if (backWeaponColorSet == null) {
				return palette.getDefaultColor();
			}
			if (specialParam.equals("base")) {
				foundColor = palette.getPaletteGroup(backWeaponColorSet.baseColorSet).getColor(backWeaponColorSet.baseColor);
			} else if (specialParam.equals("dark")) {
				foundColor = palette.getPaletteGroup(backWeaponColorSet.darkColorSet).getColor(backWeaponColorSet.darkColor);
			} else if (specialParam.equals("light")) {
				foundColor = palette.getPaletteGroup(backWeaponColorSet.lightColorSet).getColor(backWeaponColorSet.lightColor);
			} else {
				return null;
			}					
		} else if (type.equals("back2_weapon")) {
			if (back2WeaponColorSet == null) {
				return palette.getDefaultColor();
			}
			if (specialParam.equals("base")) {
				foundColor = palette.getPaletteGroup(back2WeaponColorSet.baseColorSet).getColor(back2WeaponColorSet.baseColor);
			} else if (specialParam.equals("dark")) {
				foundColor = palette.getPaletteGroup(back2WeaponColorSet.darkColorSet).getColor(back2WeaponColorSet.darkColor);
			} else if (specialParam.equals("light")) {
				foundColor = palette.getPaletteGroup(back2WeaponColorSet.lightColorSet).getColor(back2WeaponColorSet.lightColor);
			} else {
				return null;
			}			
		} else if (type.equals("hip_weapon")) {
			if (hipWeaponColorSet == null) {
				return palette.getDefaultColor();
			}
			if (specialParam.equals("base")) {
				foundColor = palette.getPaletteGroup(hipWeaponColorSet.baseColorSet).getColor(hipWeaponColorSet.baseColor);
			} else if (specialParam.equals("dark")) {
				foundColor = palette.getPaletteGroup(hipWeaponColorSet.darkColorSet).getColor(hipWeaponColorSet.darkColor);
			} else if (specialParam.equals("light")) {
				foundColor = palette.getPaletteGroup(hipWeaponColorSet.lightColorSet).getColor(hipWeaponColorSet.lightColor);
			} else {
				return null;
			}			
		}
		
		return foundColor;
	}
	
	/**
	 * Clears both part maps and both name maps. The Face fields, colour sets, slot records and
	 * frame buffers are kept.
	 */
	public void removeAllParts() {
		idParts.clear();
		namedIDs.clear();
		idOverlayParts.clear();
		namedOverlayIDs.clear();
		partsUpdated = true;	
	}
	
	/**
	 * Removes body parts of one type through the iterator, so the map is changed safely while it
	 * is walked; overlay parts are left alone. A name mapping is dropped only for a non-empty
	 * name, and it is dropped even if it pointed to another part with the same name.
	 */
	public void removeAllParts(String type) {
		Iterator<Part> iter = idParts.values().iterator();
		while (iter.hasNext()) {
			Part part = iter.next();
			if (part.type.equals(type)) {
				iter.remove();
				if (!part.name.equals("")) namedIDs.remove(part.name);
			}
		}
		
		partsUpdated = true;	
	}
	
	/**
	 * Pushes the default colours onto every body part flagged skin, then onto the Face's nose,
	 * ears and jaw parts and their ColorSets, so face parts built later by addFacialPart match.
	 * face.nose, face.ears and face.jaw must be non-null, and the three default index strings must
	 * parse as integers.
	 */
	public void repaintAllSkin() {
		ArrayList<Part> allParts = getParts();
		for (Part aPart : allParts) {
			if (aPart.skin) {
				Log.i(TAG, "Repainting skin " + aPart.name + " to " + defaultColorBaseSet + " " + defaultColorBase);
				aPart.colorBaseSet = defaultColorBaseSet;
				aPart.colorBase = defaultColorBase;
				aPart.colorDarkSet = defaultColorDarkSet;
				aPart.colorDark = defaultColorDark;
				aPart.colorLightSet = defaultColorLightSet;
				aPart.colorLight = defaultColorLight;
			}
		}
		
		// The Face holds its own Part objects for these slots, separate from the registered parts
		// recoloured above, so they are updated explicitly.
		face.nose.colorBaseSet = defaultColorBaseSet;
		face.nose.colorBase = defaultColorBase;
		face.nose.colorDarkSet = defaultColorDarkSet;
		face.nose.colorDark = defaultColorDark;
		face.nose.colorLightSet = defaultColorLightSet;
		face.nose.colorLight = defaultColorLight;
		
		face.ears.colorBaseSet = defaultColorBaseSet;
		face.ears.colorBase = defaultColorBase;
		face.ears.colorDarkSet = defaultColorDarkSet;
		face.ears.colorDark = defaultColorDark;
		face.ears.colorLightSet = defaultColorLightSet;
		face.ears.colorLight = defaultColorLight;
		
		face.jaw.colorBaseSet = defaultColorBaseSet;
		face.jaw.colorBase = defaultColorBase;
		face.jaw.colorDarkSet = defaultColorDarkSet;
		face.jaw.colorDark = defaultColorDark;
		face.jaw.colorLightSet = defaultColorLightSet;
		face.jaw.colorLight = defaultColorLight;
		
		face.noseColorSet.baseColorSet = defaultColorBaseSet;
		face.noseColorSet.baseColor = Integer.valueOf(defaultColorBase);
		face.noseColorSet.darkColorSet = defaultColorDarkSet;
		face.noseColorSet.darkColor = Integer.valueOf(defaultColorDark);
		face.noseColorSet.lightColorSet = defaultColorLightSet;
		face.noseColorSet.lightColor = Integer.valueOf(defaultColorLight);
		
		face.earsColorSet.baseColorSet = defaultColorBaseSet;
		face.earsColorSet.baseColor = Integer.valueOf(defaultColorBase);
		face.earsColorSet.darkColorSet = defaultColorDarkSet;
		face.earsColorSet.darkColor = Integer.valueOf(defaultColorDark);
		face.earsColorSet.lightColorSet = defaultColorLightSet;
		face.earsColorSet.lightColor = Integer.valueOf(defaultColorLight);

		face.jawColorSet.baseColorSet = defaultColorBaseSet;
		face.jawColorSet.baseColor = Integer.valueOf(defaultColorBase);
		face.jawColorSet.darkColorSet = defaultColorDarkSet;
		face.jawColorSet.darkColor = Integer.valueOf(defaultColorDark);
		face.jawColorSet.lightColorSet = defaultColorLightSet;
		face.jawColorSet.lightColor = Integer.valueOf(defaultColorLight);

		partsUpdated = true;
	}
	
	/* KRYO SERIALIZER */	
	@Override
	public void write(Kryo kryo, Output output) {
		// Writes fields in one fixed order that read must mirror exactly. Each group marked with a
		// version number is always written, but read only consumes it when the loaded build is at
		// least that number. A new field therefore has to go at the end of both methods, behind a
		// new build check in read. An exception is logged and exported, and whatever was already
		// written stays in the output.
		GameLoader gl = ScreenManager.getInstance().getGameLoader();
		try {
			// Body parts go out as a count followed by that many Part objects, in HashMap order.
			// Each Part carries its own id, and read uses it as the map key again.
			gl.kWriteInt(output, idParts.size());
			for (Part part : idParts.values()) {
				kryo.writeObjectOrNull(output, part, Part.class);
			}
			
			gl.kWriteString(output, name);
			gl.kWriteString(output, gender);		
			kryo.writeObjectOrNull(output, face, Face.class);		
			gl.kWriteInt(output, playerId);
			
			gl.kWriteString(output, defaultColorBase);
			gl.kWriteString(output, defaultColorDark);
			gl.kWriteString(output, defaultColorLight);
			gl.kWriteString(output, defaultColorBaseSet);
			gl.kWriteString(output, defaultColorDarkSet);
			gl.kWriteString(output, defaultColorLightSet);
			
			gl.kWriteString(output, generator);
			gl.kWriteString(output, generator_version);
			gl.kWriteString(output, path);
			gl.kWriteString(output, partsImagesPath);
			
			gl.kWriteBoolean(output, right_open);
			gl.kWriteBoolean(output, left_open);
			gl.kWriteBoolean(output, hairHidden);
			gl.kWriteBoolean(output, flipX);
			gl.kWriteBoolean(output, flipY);
			
			gl.kWriteInt(output, xOrigin);
			gl.kWriteInt(output, yOrigin);
			gl.kWriteBoolean(output, showOriginalParts);
			gl.kWriteBoolean(output, showClothes);
			// The debug flag is saved with the body, so after a load the logging in addWeaponParts
			// follows the saved value, not the current library setting.
			gl.kWriteBoolean(output, debug);
			gl.kWriteInt(output, numHeadAnimations);
			gl.kWriteInt(output, numTailAnimations);
			gl.kWriteFloat(output, portraitXOffset);
			gl.kWriteFloat(output, portraitYOffset);
			
			kryo.writeObjectOrNull(output, topsColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, bottomsColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, primaryWeaponColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, secondaryWeaponColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, shieldColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, shieldStrapColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, backStrapColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, backWeaponColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, hipWeaponColorSet, ColorSet.class);			
			
			gl.kWriteString(output, primaryWeaponPartSet);
			gl.kWriteString(output, secondaryWeaponPartSet);
			gl.kWriteString(output, shieldPartSet);
			gl.kWriteString(output, shieldStrapPartSet);
			gl.kWriteString(output, backStrapPartSet);
			gl.kWriteString(output, backWeaponPartSet);
			gl.kWriteString(output, hipWeaponPartSet);
			
			gl.kWriteInt(output, primaryWeaponPartId);
			gl.kWriteInt(output, secondaryWeaponPartId);
			gl.kWriteInt(output, shieldPartId);
			gl.kWriteInt(output, shieldStrapPartId);
			gl.kWriteInt(output, backStrapPartId);
			gl.kWriteInt(output, backWeaponPartId);
			gl.kWriteInt(output, hipWeaponPartId);
			
			gl.kWriteBoolean(output, flipPartOffsets);
			gl.kWriteBoolean(output, holdingTwoHandedWeapon);
			gl.kWriteString(output, sleepHeadPart);
			gl.kWriteString(output, attackHeadPart);
			gl.kWriteBoolean(output, eyesClosed);
			gl.kWriteBoolean(output, attackFace);
			gl.kWriteInt(output, blinkCounter);
			gl.kWriteFloat(output, yScale);
			gl.kWriteFloat(output, xScale);
			
			gl.kWriteInt(output, primaryXOffset);
			gl.kWriteInt(output, primaryYOffset);
			gl.kWriteInt(output, primaryXOffsetFlip);
			gl.kWriteInt(output, primaryYOffsetFlip);
			gl.kWriteInt(output, secondaryXOffset);
			gl.kWriteInt(output, secondaryYOffset);
			gl.kWriteInt(output, secondaryXOffsetFlip);
			gl.kWriteInt(output, secondaryYOffsetFlip);	
			
			kryo.writeObjectOrNull(output, torsoArmorColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, pantsArmorColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, glovesArmorColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, bootsArmorColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, headArmorColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, capeArmorColorSet, ColorSet.class);
			kryo.writeObjectOrNull(output, otherArmorColorSet, ColorSet.class);	
			
			gl.kWriteString(output, torsoArmorPartSet);
			gl.kWriteString(output, pantsArmorPartSet);
			gl.kWriteString(output, glovesArmorPartSet);
			gl.kWriteString(output, bootsArmorPartSet);
			gl.kWriteString(output, headArmorPartSet);
			gl.kWriteString(output, capeArmorPartSet);
			gl.kWriteString(output, otherArmorPartSet);
			
			gl.kWriteInt(output, torsoArmorPartId);
			gl.kWriteInt(output, pantsArmorPartId);
			gl.kWriteInt(output, glovesArmorPartId);
			gl.kWriteInt(output, bootsArmorPartId);
			gl.kWriteInt(output, headArmorPartId);
			gl.kWriteInt(output, capeArmorPartId);
			gl.kWriteInt(output, otherArmorPartId);
			gl.kWriteBoolean(output, usesLibraryParts);
			
			// Version 7
			gl.kWriteFloat(output, bodyScale);
			
			// Version 10
			gl.kWriteBoolean(output, show_fingers);
			
			// Version 15
			gl.kWriteBoolean(output, primaryWeaponInvertXFlip);
			
			// Version 16
			gl.kWriteFloat(output, bodyThickness);
			gl.kWriteFloat(output, frameSize);
			
			// Version 18
			gl.kWriteFloat(output, bodyHeight);
			
			// Version 20
			gl.kWriteFloat(output, portraitScale);
			
			// Version 32
			gl.kWriteString(output, headPart);
			gl.kWriteBoolean(output, levitating);		
			
			// Version 34
			gl.kWriteFloat(output, bodyScaleBig);
			gl.kWriteBoolean(output, isBig);		
			
			// Version 36
			gl.kWriteInt(output, numFXIndexes);
			// Only the first numFXIndexes rows of fxPart are written, each joined with semicolons,
			// so every row up to that count must be non-null. Names must not contain semicolons,
			// since read splits on them. An empty first element adds nothing and suppresses the
			// separator after it: ["", "a"] is written as "a".
			for(int i=0; i < numFXIndexes; i++) {
				String writeString = "";
				for (int j=0; j<fxPart[i].length; j++) {
					if (!writeString.equals("")) {
						writeString += ";";
					}
					writeString += fxPart[i][j];
				}
				gl.kWriteString(output, writeString);
			}
			
			// Overlay parts go out as a count and objects here. read consumes this count whatever
			// the build number.
			gl.kWriteInt(output, idOverlayParts.size());
			for (Part part : idOverlayParts.values()) {
				kryo.writeObjectOrNull(output, part, Part.class);
			}
			
			// Version 45
			gl.kWriteFloat(output, portraitXOffset1);
			gl.kWriteFloat(output, portraitYOffset1);
				
			// Version 51
			gl.kWriteString(output, headPartFlip);
			gl.kWriteString(output, sleepHeadPartFlip);
			gl.kWriteString(output, attackHeadPartFlip);
			gl.kWriteBoolean(output, useFlipFiles);

			gl.kWriteInt(output, rotationRate);
			gl.kWriteInt(output, numRotationSets);
			// Each rotation set is written as its part count followed by the semicolon-joined
			// names. Only the first numRotationSets rows are written.
			for(int i=0; i < numRotationSets; i++) {
				gl.kWriteInt(output, numRotationParts[i]);
				String writeString = "";
				for (int j=0; j<numRotationParts[i]; j++) {
					if (!writeString.equals("")) {
						writeString += ";";
					}
					writeString += rotationSets[i][j];
				}
				gl.kWriteString(output, writeString);
			}
			gl.kWriteString(output, blinkRate);	
			gl.kWriteBoolean(output, noAttackHeadsInRotation);				
			
			// Version 66
			gl.kWriteBoolean(output, waterWalking);		
			
			// Version 67
			gl.kWriteBoolean(output, closeShadow);	
			
			// Version 68
			gl.kWriteBoolean(output, rapidBlink);	
			
			// Version 70
			gl.kWriteBoolean(output, waterFlying);			
			
			// Version 78
			kryo.writeObjectOrNull(output, back2WeaponColorSet, ColorSet.class);
			gl.kWriteString(output, back2WeaponPartSet);
			gl.kWriteInt(output, back2WeaponPartId);
		} catch (Exception e) {
			Log.i(TAG, "Error: " + e);		
			ScreenManager.getInstance().getLibrary().exportErrorLog(e);
		}
	}
	
	/**
	 * Rebuilds the body in the same order write uses, checking gameBeingLoadedBuild before each
	 * versioned group; fields of newer groups keep their current values for older saves.
	 * Afterwards it derives the head-part arrays from the stored strings. Exceptions raised before
	 * bodyScale has been read are logged and exported. After coreLoaded is set, exceptions are
	 * swallowed and fields not yet read keep their previous values.
	 */
	@Override
	public void read(Kryo kryo, Input input) {
		GameLoader gl = ScreenManager.getInstance().getGameLoader();
		
		Boolean coreLoaded = false;
		Log.i(TAG, "Loading Body Object");
		try {
			idParts.clear();
			namedIDs.clear();
			int numParts = gl.kReadInt(input);
			Log.i(TAG, "numParts="+numParts);
			for (int i=0; i<numParts; i++) {
				Part part = kryo.readObjectOrNull(input, Part.class);
				if (part != null) {
					// Parts saved under the name fanged headdress are renamed to helmet, so the
					// helmet handling in addArmorPart and removeArmorPart applies to them.
					if (part.name.equals("fanged headdress")) {
						part.name = "helmet";
					}
					idParts.put(""+part.id, part);
					namedIDs.put(part.name, ""+part.id);
				}
			}	
			Log.i(TAG, "reading demographics");
			name = gl.kReadString(input);
			gender = gl.kReadString(input);		
			
			Log.i(TAG, "reading face");
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 36) {
				face = kryo.readObjectOrNull(input, Face.class);
			} else {
				face = kryo.readObjectOrNull(input, Face.class);
			}
			Log.i(TAG, "reading playerId");
			playerId = gl.kReadInt(input);
			// partsUpdated is raised as soon as the parts are replaced, so the next getPartsZOrder
			// call rebuilds from the loaded set.
			partsUpdated = true;
			Log.i(TAG, "reading default colors");

			defaultColorBase = gl.kReadString(input);
			defaultColorDark = gl.kReadString(input);
			defaultColorLight = gl.kReadString(input);
			defaultColorBaseSet = gl.kReadString(input);
			defaultColorDarkSet = gl.kReadString(input);
			defaultColorLightSet = gl.kReadString(input);
			
			generator = gl.kReadString(input);
			generator_version = gl.kReadString(input);
			path = gl.kReadString(input);
			partsImagesPath = gl.kReadString(input);
			
			right_open = gl.kReadBoolean(input);
			left_open = gl.kReadBoolean(input);
			hairHidden = gl.kReadBoolean(input);
			flipX = gl.kReadBoolean(input);
			flipY = gl.kReadBoolean(input);
			
			xOrigin = gl.kReadInt(input);
			yOrigin = gl.kReadInt(input);
			showOriginalParts = gl.kReadBoolean(input);
			showClothes = gl.kReadBoolean(input);		
			debug = gl.kReadBoolean(input);
			
			numHeadAnimations = gl.kReadInt(input);
			numTailAnimations = gl.kReadInt(input);

			portraitXOffset = gl.kReadFloat(input);
			portraitYOffset = gl.kReadFloat(input);
			Log.i(TAG, "reading color sets");
			topsColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			bottomsColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			primaryWeaponColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			secondaryWeaponColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			shieldColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			shieldStrapColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			backStrapColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			backWeaponColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			hipWeaponColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			
			Log.i(TAG, "reading weapon ids");
			primaryWeaponPartSet = gl.kReadString(input);
			secondaryWeaponPartSet = gl.kReadString(input);
			shieldPartSet = gl.kReadString(input);
			shieldStrapPartSet = gl.kReadString(input);
			backStrapPartSet = gl.kReadString(input);
			backWeaponPartSet = gl.kReadString(input);
			hipWeaponPartSet = gl.kReadString(input);
			primaryWeaponPartId = gl.kReadInt(input);
			secondaryWeaponPartId = gl.kReadInt(input);
			shieldPartId = gl.kReadInt(input);
			shieldStrapPartId = gl.kReadInt(input);
			backStrapPartId = gl.kReadInt(input);
			backWeaponPartId = gl.kReadInt(input);
			hipWeaponPartId = gl.kReadInt(input);
			
			Log.i(TAG, "reading misc");
			flipPartOffsets = gl.kReadBoolean(input);
			holdingTwoHandedWeapon = gl.kReadBoolean(input);
			sleepHeadPart = gl.kReadString(input);
			attackHeadPart = gl.kReadString(input);
			eyesClosed = gl.kReadBoolean(input);
			attackFace = gl.kReadBoolean(input);
			blinkCounter = gl.kReadInt(input);
			yScale = gl.kReadFloat(input);
			xScale = gl.kReadFloat(input);
			
			Log.i(TAG, "reading offsets");
			primaryXOffset = gl.kReadInt(input);
			primaryYOffset = gl.kReadInt(input);
			primaryXOffsetFlip = gl.kReadInt(input);
			primaryYOffsetFlip = gl.kReadInt(input);
			secondaryXOffset = gl.kReadInt(input);
			secondaryYOffset = gl.kReadInt(input);
			secondaryXOffsetFlip = gl.kReadInt(input);
			secondaryYOffsetFlip = gl.kReadInt(input);
			
			Log.i(TAG, "reading armor color sets");
			torsoArmorColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			pantsArmorColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			glovesArmorColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			bootsArmorColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			headArmorColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			capeArmorColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			otherArmorColorSet = kryo.readObjectOrNull(input, ColorSet.class);
			Log.i(TAG, "reading armor part sets");
			torsoArmorPartSet = gl.kReadString(input);
			pantsArmorPartSet = gl.kReadString(input);
			glovesArmorPartSet = gl.kReadString(input);
			bootsArmorPartSet = gl.kReadString(input);
			headArmorPartSet = gl.kReadString(input);
			capeArmorPartSet = gl.kReadString(input);
			otherArmorPartSet =  gl.kReadString(input);

			Log.i(TAG, "reading armor part ids");
			torsoArmorPartId = gl.kReadInt(input);
			pantsArmorPartId = gl.kReadInt(input);
			glovesArmorPartId = gl.kReadInt(input);
			bootsArmorPartId = gl.kReadInt(input);
			headArmorPartId = gl.kReadInt(input);
			capeArmorPartId = gl.kReadInt(input);
			otherArmorPartId = gl.kReadInt(input);
			
			usesLibraryParts = gl.kReadBoolean(input);
			
			// Version code specific
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 7) {
				Log.i(TAG, "reading version control 7");
				bodyScale = gl.kReadFloat(input);
				
			}
			// From this point on, a read failure is no longer logged or exported; see the catch
			// block.
			coreLoaded = true;
			
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 10) {
				Log.i(TAG, "reading version control 10");
				show_fingers = gl.kReadBoolean(input);
			}
			
			// Version 15
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 15) {
				primaryWeaponInvertXFlip = gl.kReadBoolean(input);
			}
			
			// Version 16
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 16) {
				bodyThickness = gl.kReadFloat(input);
				frameSize = gl.kReadFloat(input);
			}
			
			// Version 18
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 18) {
				bodyHeight = gl.kReadFloat(input);
			}
			
			// Version 20
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 20) {
				portraitScale = gl.kReadFloat(input);
			}
			
			// Version 32
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 32) {
				headPart = gl.kReadString(input);
				levitating = gl.kReadBoolean(input);				
			}			
			
			// Version 34
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 34) {
				bodyScaleBig = gl.kReadFloat(input);
				isBig = gl.kReadBoolean(input);
			}	

			// Version 36
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 36) {
				numFXIndexes = gl.kReadInt(input);
				// The count is clamped so fxPart and fxAnimationIndex are never indexed past their
				// capacity.
				if (numFXIndexes > MAX_NUMBER_FX_INDEXES) {
					numFXIndexes = MAX_NUMBER_FX_INDEXES;
				}
				for(int i=0; i < numFXIndexes; i++) {
					String readString = gl.kReadString(input);
					fxPart[i] = readString.split(";");
					// Only the FX part names are saved, so every loaded FX index starts its
					// animation index at -1.
					fxAnimationIndex[i] = -1;
				}
			}			
			
			// Overlay maps are cleared only here, after the body parts and the other fields above
			// have been read.
			idOverlayParts.clear();
			namedOverlayIDs.clear();
			int numOverlayParts = gl.kReadInt(input);
			Log.i(TAG, "numOverlayParts="+numOverlayParts);
			for (int i=0; i<numOverlayParts; i++) {
				Part overlayPart = kryo.readObjectOrNull(input, Part.class);
				Log.i(TAG, "Read in overlay part "+overlayPart.name + " ("+overlayPart.id +")");
				if (overlayPart != null) {
					idOverlayParts.put(""+overlayPart.id, overlayPart);
					namedOverlayIDs.put(overlayPart.name, ""+overlayPart.id);
				}
			}			
			
			// Version 45
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 45) {
				portraitXOffset1 = gl.kReadFloat(input);
				portraitYOffset1 = gl.kReadFloat(input);
			}
				
			// Version 51
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 51) {
				headPartFlip = gl.kReadString(input);
				sleepHeadPartFlip = gl.kReadString(input);
				attackHeadPartFlip = gl.kReadString(input);
				useFlipFiles = gl.kReadBoolean(input);
				
				rotationRate = gl.kReadInt(input);
				numRotationSets = gl.kReadInt(input);
				if (numRotationSets > MAX_NUMBER_ROTATION_SETS) {
					numRotationSets = MAX_NUMBER_ROTATION_SETS;
				}
				for(int i=0; i < numRotationSets; i++) {
					// The saved count is read to keep the stream aligned, then replaced by the
					// number of names actually split. An empty saved string still yields one empty
					// name. Counters are not saved, so each loaded set starts its rotationCounter
					// at 4.
					numRotationParts[i] = gl.kReadInt(input);
					String readString = gl.kReadString(input);
					rotationSets[i] = readString.split(";");
					numRotationParts[i] = rotationSets[i].length;
					rotationCounter[i] = 4;
				}					
				blinkRate = gl.kReadString(input);
				noAttackHeadsInRotation = gl.kReadBoolean(input);
			}
			
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 66) {
				waterWalking = gl.kReadBoolean(input);
			}
			
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 67) {
				closeShadow = gl.kReadBoolean(input);
			}
			
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 68) {
				rapidBlink = gl.kReadBoolean(input);
			}
			
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 70) {
				waterFlying = gl.kReadBoolean(input);
			}			
			
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 78) {
				back2WeaponColorSet = kryo.readObjectOrNull(input, ColorSet.class);
				back2WeaponPartSet = gl.kReadString(input);
				back2WeaponPartId = gl.kReadInt(input);
			}
			
			// Splitting an empty string gives a one-element array holding "", so each head array
			// has at least one element even when no head part was stored.
			headParts = headPart.split(";");
			attackHeadParts = attackHeadPart.split(";");
			sleepHeadParts = sleepHeadPart.split(";");
			headPartsFlip = headPartFlip.split(";");
			attackHeadPartsFlip = attackHeadPartFlip.split(";");		
			sleepHeadPartsFlip = sleepHeadPartFlip.split(";");		
			
			// Joins plain, attack and sleep head parts in that order, adding separators only
			// between non-empty pieces. For example, headPart "a;b", attackHeadPart "" and
			// sleepHeadPart "s" give "a;b;s", which splits into three entries.
			String tempHead = headPart;
			if (!attackHeadPart.equals("")) {
				if (!tempHead.equals("")) {
					tempHead += ";";
				}
				tempHead += attackHeadPart;
			}
			if (!sleepHeadPart.equals("")) {
				if (!tempHead.equals("")) {
					tempHead += ";";
				}
				tempHead += sleepHeadPart;
			}
			
			Log.i(TAG, "allHeadParts="+tempHead);
			allHeadParts = tempHead.split(";");
			
			// The flipped head lists are joined the same way, in the same plain, attack, sleep
			// order.
			tempHead = headPartFlip;
			if (!attackHeadPartFlip.equals("")) {
				if (!tempHead.equals("")) {
					tempHead += ";";
				}
				tempHead += attackHeadPartFlip;
			}
			if (!sleepHeadPartFlip.equals("")) {
				if (!tempHead.equals("")) {
					tempHead += ";";
				}
				tempHead += sleepHeadPartFlip;
			}
			
			Log.i(TAG, "allHeadPartsFlip="+tempHead);
			allHeadPartsFlip = tempHead.split(";");
			
			Log.i(TAG, "attackHeadPart="+attackHeadPart);
			Log.i(TAG, "attackHeadPartFlip="+attackHeadPartFlip);
			
			Log.i(TAG, "sleepHeadPart="+sleepHeadPart);
			Log.i(TAG, "sleepHeadPartFlip="+sleepHeadPartFlip);		
			
			// If we have more than one head part, hide all non-head parts in that file
			if (headParts.length > 1) {
				// This needs a registered part named head, and every body part's file must be
				// non-null for the comparison. The hidden flag is set as text, and partsUpdated is
				// already raised from earlier in the load.
				if (getPart("head") != null) {
					String file = getPart("head").file;
					ArrayList<Part> allParts = getParts();
					for (Part aPart : allParts) {
						if (aPart.file.equals(file) && !aPart.name.equals("head")) {
							aPart.hidden = "true";
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures before the core fields are loaded are reported. Failures in the versioned
			// tail are ignored so that older or partly readable saves still load.
			if (!coreLoaded) {
				Log.i(TAG, "Error: " + e);
				Log.i(TAG, e.getStackTrace().toString());
				ScreenManager.getInstance().getLibrary().exportErrorLog(e);
			}
		}
	}

	/**
	 * Releases both frame buffers if they were created. Part data and colour state are untouched.
	 */
	@Override
	public void dispose() {
		if (fbo != null) {
			fbo.dispose();
		}
		if (fboPortrait != null) {
			fboPortrait.dispose();
		}
	}
}
