/*
 * Turns a character body's parts into palette-coloured textures and draws them as rotated, scaled
 * and flipped sprites through a libGDX SpriteBatch, with plain shapes going through a
 * ShapeRenderer. loadSwapTexture picks a part's image path and three colours, builds a texture,
 * and stores it in texturesMap under the part name. When consecutive parts come from the same file
 * it reuses a one-entry pixmap cache. draw later looks those textures up by part name for each
 * animation key object. Images are shrunk by IMAGE_REDUCTION_SCALE when loaded and enlarged by its
 * reciprocal when drawn, so on-screen size stays roughly the same whatever that setting is. draw
 * does nothing until setBatch supplies a batch, and loading reads library, body and, for torch
 * parts, torchTx without null checks.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class LibGdxDrawer extends Drawer<Sprite> {
	private static final String TAG = "LibGdxDrawer";
	
	/**
	 * Supplied by setBatch; draw begins it when it is not already drawing but never ends it.
	 */
	SpriteBatch batch;
	/**
	 * Set by setLibrary; loadSwapTexture(int) reads its DRAW_DEBUG flag with no null check, so
	 * this must be set before any texture load.
	 */
	Library library;
	
	// texture cache
	HashMap<String, Texture> texturesMap;
	/**
	 * One-entry cache: the coloured full-size pixmap most recently read from disk, with its path
	 * and file name in the next two fields; it is disposed before being replaced and in
	 * clearSwapTextureCache.
	 */
	Pixmap lastLoadedPixmap;
	/**
	 * An empty name never matches a lookup, because loadSwapTexture always appends ".png" to the
	 * file name it compares against.
	 */
	String lastLoadedFileName;
	String lastLoadedPath;
	
	/**
	 * Copied once at construction; only loadSwapTexture(String) and loadOverlaySwapTexture use it,
	 * while loadSwapTexture(int) reads library.DRAW_DEBUG afresh on each call.
	 */
	Boolean debug;
	
	/**
	 * Used only by the shape methods setColor, rectangle, line and circle.
	 */
	ShapeRenderer renderer;
	Palette palette;
	Body body;
	Sprite mySprite;
	/**
	 * Texture chosen for the part draw is handling, either a torch frame or a texturesMap entry;
	 * dispose() frees whatever it last held.
	 */
	Texture tx;
	
	/**
	 * Factor applied to images as they become textures, read from the IMAGE_REDUCTION_SCALE
	 * setting; exactly 1.0 skips resizing.
	 */
	private float IMAGE_REDUCTION_SCALE;
	/**
	 * Reciprocal used by draw to size sprites back up: a reduction of 0.5 gives 2.0, so a 64-pixel
	 * texture made from a 128-pixel image is drawn 128 units wide before the frame scale.
	 */
	private float IMAGE_EXPANSION_SCALE;
	
	/**
	 * Torch frames built by setImageScale; slots 0 to 3 are loaded and draw picks only from those.
	 * The array stays null until setImageScale runs.
	 */
	Texture[] torchTx;
	
	/**
	 * Keeps the renderer, palette and body and reads the scale setting once; the cast requires
	 * that setting to be stored as a Float. Torch textures are not built here.
	 */
	public LibGdxDrawer(Loader<Sprite> loader, ShapeRenderer myRenderer, Palette paletteLoaded, Body myBody) {
		super(loader);
		tx = null;
		texturesMap = new HashMap<String, Texture>();
		lastLoadedPixmap = null;
		lastLoadedFileName = "";
		lastLoadedPath = "";
		// Read through ScreenManager because the library field stays null until setLibrary is
		// called.
		debug = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
		
		renderer = myRenderer;
		palette = paletteLoaded;
		body = myBody;
		
		
		// figure out the image reduction scaling
		IMAGE_REDUCTION_SCALE = ((Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.IMAGE_REDUCTION_SCALE)).floatValue();
		// A setting of 0 would make this Infinity, since float division by zero does not throw.
		IMAGE_EXPANSION_SCALE = 1.0f / IMAGE_REDUCTION_SCALE;
	}
	
	@Override
	public void setLibrary(Library libraryIn) {
		library = libraryIn;
	}
	
	/**
	 * Re-reads the scale setting and rebuilds what depends on it. dispose() first frees the torch
	 * frames, the current texture and the pixmap cache, then the four torch frames are loaded
	 * again at the new scale. Textures already in texturesMap are not rebuilt, so parts need
	 * loadSwapTexture again to pick up the new scale.
	 */
	@Override
	public void setImageScale() {
		IMAGE_REDUCTION_SCALE = ((Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.IMAGE_REDUCTION_SCALE)).floatValue();
		IMAGE_EXPANSION_SCALE = 1.0f / IMAGE_REDUCTION_SCALE;
		Log.i(TAG, "Setting Image Reduction Scale to " + IMAGE_REDUCTION_SCALE + " and Image Expansion Scale to " + IMAGE_EXPANSION_SCALE);
		
		dispose();
		
		// LOAD TORCH
		torchTx = new Texture[5];
		for(int i=0;i<4;i++) {
			// Frame names run from "torch 00.png" to "torch 03.png".
			String fileName = "torch 0" + i + ".png";
			if(lastLoadedPixmap!=null) {
				try {
					lastLoadedPixmap.dispose();
				} catch(Exception e) {}
			}
			// Loaded with black for all three colours, no loader parameter and no line thickening.
			lastLoadedPixmap = ImageManipulation.loadSinglePartPX("data/body parts/fantasy/weapon/one handed/", fileName, Color.BLACK, Color.BLACK, Color.BLACK, "", false);
			if(lastLoadedPixmap!=null) {
				// The torch image also becomes the cached pixmap, so a following loadSwapTexture
				// for the same path and file is served from the cache.
				lastLoadedFileName = fileName;
				lastLoadedPath = "data/body parts/fantasy/weapon/one handed/";
				if(torchTx[i]!=null) {
					torchTx[i].dispose();
				}
				
				// Exact float comparison: only a scale of exactly 1.0 uploads the pixmap
				// unchanged.
				if(IMAGE_REDUCTION_SCALE!=1.0f) {
					torchTx[i] = new Texture(ImageManipulation.resizePixmap(lastLoadedPixmap, IMAGE_REDUCTION_SCALE));
				} else {
					torchTx[i] = new Texture(lastLoadedPixmap);
				}
			}
		}
	}
	
	/**
	 * Returns the reduction factor, not the expansion factor used when drawing.
	 */
	@Override
	public Float getImageScale() {
		return IMAGE_REDUCTION_SCALE;
	}
	
	/**
	 * Frees torch frames 0 to 3, the last drawn texture and the cached pixmap. All steps share one
	 * try block, so an exception in an early step, such as torchTx still being null, silently
	 * skips the rest. Textures in texturesMap are not freed here.
	 */
	@Override
	public void dispose() {
		try {
			torchTx[0].dispose();
			torchTx[1].dispose();
			torchTx[2].dispose();
			torchTx[3].dispose();
			
			if(tx!=null) {
				tx.dispose();
			}
			clearSwapTextureCache();
		} catch(Exception e) {
			// just swallow
		}
	}
	
	/**
	 * Until this supplies a batch, draw returns without drawing.
	 */
	@Override
	public void setBatch(SpriteBatch batchIn) {
		this.batch = batchIn;
	}
	
	/**
	 * Stores the caller's map itself, so textures that loadSwapTexture later adds, or disposes and
	 * replaces, change that same map.
	 */
	@Override
	public void setBody(Body myBody, HashMap<String, Texture> texturesIn) {
		this.body = myBody;
		texturesMap = texturesIn;
	}
	
	/**
	 * Calls loadSwapTexture(int) for each body part in z order, then empties the pixmap cache.
	 * Consecutive parts sharing an image file hit the cache, so z order decides which part's
	 * colours a shared sheet carries. With bOverlayWeaponsOnly set, only parts flagged portrait or
	 * of type "face" are loaded. Returns at once when no body is set.
	 */
	@Override
	public void loadSwapTextures(Boolean bOverlayWeaponsOnly, String mySavedGame, String myThumbnailName) {
		Pixmap lastLoadedPixmap = null;
		
		if(body==null) {
			return;
		}
		
		long lStartTime = TimeUtils.millis();
		Iterator iterator = body.getPartsZOrder().iterator();
		while (iterator.hasNext()) {
			Part part = (Part)iterator.next();
			if(bOverlayWeaponsOnly) {
				if(!part.portrait && !part.type.equals("face")) {
					continue;
				}
			}
			
			loadSwapTexture(part.id, mySavedGame, myThumbnailName);
		}
		if(lastLoadedPixmap!=null) {
			lastLoadedPixmap.dispose();
		}
		// Emptying the cache makes a later load re-read files and re-apply colours instead of
		// reusing this run's pixmap.
		clearSwapTextureCache();
		
		Log.i(TAG, "Total time to generate swap texture: " + TimeUtils.timeSinceMillis(lStartTime));
	}
	
	/**
	 * Drops the map entry for the part name; the texture itself is not disposed here. A missing
	 * name only logs.
	 */
	@Override
	public void removeSwapTexture(String partName) {
		Log.i(TAG, "removing swap texture for " + partName);
		
		Object myObj = texturesMap.get(partName);
		if(myObj==null) {
			Log.i(TAG, "can't find texture for " + partName);
		} else {
			texturesMap.remove(partName);
		}
	}
	
	/**
	 * Empty saved-game and thumbnail names make loadSwapTexture skip its thumbnail deletion step.
	 */
	@Override
	public void loadOverlaySwapTexture(int partId) {
		if(debug) { Log.i(TAG, "loading overlay swap texture for " + partId); }
		loadSwapTexture(partId, "", "");
	}
	
	/**
	 * Blank path and file name guarantee the next loadSwapTexture misses the cache, because its
	 * file name always ends in ".png". Disposal errors are only logged, and the reference is
	 * cleared either way.
	 */
	@Override
	public void clearSwapTextureCache() {
		lastLoadedPath = "";
		
		try {
			if(lastLoadedPixmap!=null) {
				lastLoadedPixmap.dispose();
			}
		} catch(Exception e) {
			Log.i(TAG, "Error: " + e);
		}
		lastLoadedPixmap = null;
		lastLoadedFileName = "";
	}
	
	/**
	 * Resolves a part name to its id and delegates; an unknown name returns quietly without
	 * touching texturesMap.
	 */
	@Override
	public void loadSwapTexture(String partName, String mySavedGame, String myThumbnailName) {
		if(debug) { Log.i(TAG, "loading swap texture for " + partName); }
		
		if(body.getPart(partName)==null) {
			if(debug) { Log.i(TAG, "   body part not found"); }
			return;
		}
		
		int partId = body.getPart(partName).id;
		if(debug) { Log.i(TAG, "   id=" + partId); }
		
		loadSwapTexture(partId, mySavedGame, myThumbnailName);
	}
	
	/**
	 * Builds one part's texture and stores it in texturesMap under the part's name, disposing any
	 * earlier one. It picks a path by part type and reuses the cached pixmap when path and file
	 * match and no special loader or split applies. Otherwise it resolves base, dark and light
	 * colours and reads the image through one of ImageManipulation's loaders. An exception inside
	 * the try block, such as a non-numeric x or colour id, is logged, and texturesMap keeps its
	 * old entry unless the new one was already stored.
	 */
	@Override
	public void loadSwapTexture(int partId, String mySavedGame, String myThumbnailName) {
		Pixmap myPix = null;
		
		// These two reads sit before the try block, so a missing library or a non-Boolean
		// THICKEN_LINES setting throws to the caller instead of being logged.
		Boolean bDebug = library.DRAW_DEBUG;
		Boolean bThickenLines = (Boolean)ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.THICKEN_LINES);
		
		if(body.getPart(partId)==null) {
			if(bDebug) { Log.i(TAG, "body part id="+partId+" doesn't exist."); }
			return;
		}
		
		long lStartTime = TimeUtils.millis();
		
		try {
			Texture myTX = null;
			Part part = body.getPart(partId);
			
			if(part.filename.equals("")) {
				// part has no image file
				return;
			}
			
			String debugMessage = "loading texture " + part.name + " (" + part.id + ") scale=" + IMAGE_REDUCTION_SCALE + "...";
			
			// Face parts and the armour, weapon, shield and strap types use the part's own path,
			// weapon overlays prefix it with "data/", and all other parts use the body's path. For
			// example, a weapon_overlay with path "swords" and file "blade" gives "data/swords"
			// plus the platform separator, and "blade.png".
			String fileName = "";
			String path = "";
			if(part.type.equals("face")) {
				path = "";
				if(!part.path.equals("")) {
					path = part.path + File.separator;
				}
				fileName = part.filename + ".png";
				
				Log.i(TAG, "Facial part: " + part.name + " path=" + part.path);
			} else if(part.type.equals("weapon_overlay")) {
				path = "data/" + (!part.path.equals("")? part.path + File.separator : "");
				fileName = part.filename + ".png";
			} else if(part.type.equals("armor") || part.type.equals("weapons") || part.type.equals("shield") || part.type.equals("shield_strap") || part.type.equals("back_strap") || part.type.equals("back_strap_flip")) {
				path = "" + (!part.path.equals("")?part.path + File.separator : "");
				fileName = part.filename + ".png";
			} else {
				path = body.path + File.separator;
				fileName = part.filename + ".png";
			}
			
			if(bDebug) {
				debugMessage += "fileName=" + path+fileName + " ";
			}
			
			// Cache hit: the previous pixmap is reused as is, so it keeps the colours and loader
			// parameter it was read with, and this part's colour settings are not applied.
			// Special-loader and split parts always miss because their loaders read the file
			// themselves.
			if(path.equals(lastLoadedPath) && fileName.equals(lastLoadedFileName) && part.specialLoader.equals("") && part.splitX.equals("") && part.splitY.equals("")) {
				if(part.x.equals("")) {
					debugMessage += "full image (cached)";
					// Only the scaled copy is uploaded and freed; the full-size cached pixmap is
					// kept for the next part.
					if(IMAGE_REDUCTION_SCALE!=1.0f) {
						Pixmap scaledPixmap = ImageManipulation.resizePixmap(this.lastLoadedPixmap, IMAGE_REDUCTION_SCALE);
						myTX = new Texture(scaledPixmap);
						try {
							scaledPixmap.dispose();
						} catch(Exception e) {
							// swallow
						}
					} else {
						myTX = new Texture(this.lastLoadedPixmap);
					}
				} else {
					debugMessage += "region (cached): " + part.x + ", " + part.y + ", " + part.w + ", " + part.h;
					
					// Crops the part's x, y, w, h rectangle from the cached sheet and passes the
					// reduction scale along; all four strings must parse as integers.
					myPix = ImageManipulation.cropCompositePartPX(this.lastLoadedPixmap, Integer.valueOf(part.x), Integer.valueOf(part.y), Integer.valueOf(part.w), Integer.valueOf(part.h), IMAGE_REDUCTION_SCALE);
					myTX = new Texture(myPix);
					
					try {
						myPix.dispose();
					} catch(Exception e) {
						// just swallow
					}
				}
			} else {
				Palette.PaletteGroup myGroup = null;
				int colorId = 0;
				Color baseColor, darkerColor, lighterColor;
				// The base colour comes from the part's own set and id only when both are given,
				// otherwise from the body defaults; myGroup and colorId then feed the derived dark
				// and light shades.
				if(!part.colorBase.equals("") && !part.colorBaseSet.equals("")) {
					myGroup = palette.getPaletteGroup(part.colorBaseSet);
					colorId = Integer.valueOf(part.colorBase).intValue();
					baseColor = myGroup.getColor(colorId);
					debugMessage += " (base:" + myGroup.name + ":" + part.colorBase + ")";
				} else {
					myGroup = palette.getPaletteGroup(body.defaultColorBaseSet);
					colorId = Integer.valueOf(body.defaultColorBase).intValue();
					baseColor = myGroup.getColor(colorId);
					debugMessage += " (base:" + myGroup.name + ":" + part.colorBase + ")";
				}
				// Hair takes a darker shade of the base colour, and skin or a dark id of "-1"
				// takes the group's dark shade. Otherwise an explicit dark colour is looked up the
				// same way as the base.
				if(part.hair) {
					darkerColor = myGroup.getDarkerColor(colorId);
				} else {
					if(part.skin || part.colorDark.equals("-1")) {
						darkerColor = myGroup.getDarkColor(colorId);
					} else {
						// This branch reassigns myGroup and colorId, so a light id of "-1" below
						// is derived from this dark colour's group and id rather than from the
						// base.
						if(!part.colorDark.equals("") && !part.colorDarkSet.equals("")) {
							myGroup = palette.getPaletteGroup(part.colorDarkSet);
							colorId = Integer.valueOf(part.colorDark).intValue();
							darkerColor = myGroup.getColor(colorId);
							debugMessage += " (dark:" + myGroup.name + ":" + part.colorDark + ")";
						} else {
							myGroup = palette.getPaletteGroup(body.defaultColorDarkSet);
							colorId = Integer.valueOf(body.defaultColorDark).intValue();
							darkerColor = myGroup.getColor(colorId);
							debugMessage += " (dark:" + myGroup.name + ":" + part.colorDark + ")";
						}
					}
				}
				// For hair and skin parts, myGroup and colorId still hold the base values here,
				// since the dark step left them alone.
				if(part.hair) {
					lighterColor = myGroup.getLighterColor(colorId);
				} else {
					if(part.skin || part.colorLight.equals("-1")) {
						lighterColor = myGroup.getLightColor(colorId);
					} else {
						if(!part.colorLight.equals("") && !part.colorLightSet.equals("")) {
							myGroup = palette.getPaletteGroup(part.colorLightSet);
							colorId = Integer.valueOf(part.colorLight).intValue();
							lighterColor = myGroup.getColor(colorId);
							debugMessage += " (light:" + myGroup.name + ":" + part.colorLight + ")";
						} else {
							myGroup = palette.getPaletteGroup(body.defaultColorLightSet);
							colorId = Integer.valueOf(body.defaultColorLight).intValue();
							lighterColor = myGroup.getColor(colorId);
							debugMessage += " (light:" + myGroup.name + ":" + part.colorLight + ")";
						}
					}
				}
				
				// Only "XOR_Mask" is handled, and that loader returns a finished texture. Any
				// other special loader name returns without creating or replacing a texture.
				if(!part.specialLoader.equals("")) {
					if(part.specialLoader.equals("XOR_Mask")) {
						debugMessage += "special loader:" + part.specialLoader;
						myTX = ImageManipulation.loadXORmaskPart(path, fileName, part.name, Integer.valueOf(part.x), Integer.valueOf(part.y), Integer.valueOf(part.w), Integer.valueOf(part.h), baseColor, darkerColor, lighterColor, part.specialLoaderParam, IMAGE_REDUCTION_SCALE);
					} else {
						String mySpecialLoader = part.specialLoader;
						return;
					}
				} else {
					// splitX takes precedence over splitY, and the unused axis is passed as 0.
					if(!part.splitX.equals("")) {
						debugMessage += "splitX:" + part.splitX;
						myTX = ImageManipulation.loadSplitPart(path, fileName, Integer.valueOf(part.splitX), 0, baseColor, darkerColor, lighterColor, part.specialLoaderParam, IMAGE_REDUCTION_SCALE);
					} else {
						if(!part.splitY.equals("")) {
							debugMessage += "splitY:" + part.splitY;
							myTX = ImageManipulation.loadSplitPart(path, fileName, 0, Integer.valueOf(part.splitY), baseColor, darkerColor, lighterColor, part.specialLoaderParam, IMAGE_REDUCTION_SCALE);
						} else {
							// An empty x means the whole file is the part; otherwise x, y, w and h
							// name a region to crop.
							if(part.x.equals("")) {
								debugMessage += "full image";
								
								// Loader parameters are semicolon-separated key=value pairs; the
								// placeholders "jaw_mask" and "nose_mask" are expanded below into
								// mask files and offsets taken from the current face.
								String mySpecialLoaderParam = part.specialLoaderParam;
								
								// face
								if(mySpecialLoaderParam.equals("jaw_mask")) {
									// Mask files are numbered from the feature index minus one,
									// padded to two digits: indexId 4 gives imageId 3 and "03
									// mask.png", and indexId 12 gives "11 mask.png".
									int imageId = Integer.valueOf(body.face.jaw.indexId - 1);
									String imageIdNum = imageId + "";
									if(imageId < 10) {
										imageIdNum = 0 + imageIdNum;
									}
									
									String imagePath = body.face.imagesPath + File.separator + "base" + File.separator + "jaw" + File.separator + "";
									String thisMask = imagePath + imageIdNum + " mask.png";
									
									mySpecialLoaderParam = "cropmask=" + thisMask + ";";
									// Worked example: a jaw yOffset of "4" and a facial hair
									// yOffset of "2" give cropperYOffset=-32-4+2=-34; both must be
									// integer strings.
									mySpecialLoaderParam = mySpecialLoaderParam + "cropperYOffset=" + (-32-Integer.valueOf(body.face.jaw.yOffset).intValue()+Integer.valueOf(body.face.facialhair.yOffset).intValue()) + ";";
									mySpecialLoaderParam = mySpecialLoaderParam + "cropperXOffset=45";
									
									imageId = Integer.valueOf(body.face.nose.indexId - 1);
									imageIdNum = imageId + "";
									if(imageId < 10) {
										imageIdNum = 0 + imageIdNum;
									}
									String noseMask = body.face.nose.path + File.separator + imageIdNum + " mask.png";
									// This separator keeps the nose entries apart from the jaw
									// entries, which end without one.
									mySpecialLoaderParam = mySpecialLoaderParam + ";";
									mySpecialLoaderParam = mySpecialLoaderParam + "cropmask1=" + noseMask + ";";
									mySpecialLoaderParam = mySpecialLoaderParam + "cropperYOffset1=" + (40-Integer.valueOf(body.face.nose.yOffset).intValue()+Integer.valueOf(body.face.facialhair.yOffset).intValue()) + ";";
									mySpecialLoaderParam = mySpecialLoaderParam + "cropperXOffset1=79";
 								}
								
								if(mySpecialLoaderParam.equals("nose_mask")) {
									int imageId = Integer.valueOf(body.face.nose.indexId - 1);
									String imageIdNum = imageId + "";
									if(imageId < 10) {
										imageIdNum = 0 + imageIdNum;
									}
									
									String noseMask = body.face.nose.path + File.separator + imageIdNum + " mask.png";
									
									// Unlike jaw_mask, this replaces the parameter with the nose
									// mask entries alone.
									mySpecialLoaderParam = "cropmask1=" + noseMask + ";";
									mySpecialLoaderParam = mySpecialLoaderParam + "cropperYOffset1=" + (40-Integer.valueOf(body.face.nose.yOffset).intValue()+Integer.valueOf(body.face.facialhair.yOffset).intValue()) + ";";
									mySpecialLoaderParam = mySpecialLoaderParam + "cropperXOffset1=79";
 								}
								
								// Each entry is prepended, so the finished string starts with
								// pastePartFilePath, then pastePartFile, pasteXOffset,
								// pasteYOffset, pasteReplace, paste and yOffset, followed by any
								// mask entries built above.
								if(part.name.equals("jaw")) {
									mySpecialLoaderParam = "yOffset=" + body.face.jaw.yOffset + ";" + mySpecialLoaderParam;
									mySpecialLoaderParam = "paste=nose;" + mySpecialLoaderParam;
									mySpecialLoaderParam = "pasteReplace=jaw;" + mySpecialLoaderParam;
									mySpecialLoaderParam = "pasteYOffset=" + (73-Integer.valueOf(body.face.nose.yOffset).intValue()) + ";" + mySpecialLoaderParam;
									mySpecialLoaderParam = "pasteXOffset=33;" + mySpecialLoaderParam;
									mySpecialLoaderParam = "pastePartFile=" + body.face.nose.filename + ";" + mySpecialLoaderParam;
									mySpecialLoaderParam = "pastePartFilePath=" + body.face.nose.path + ";" + mySpecialLoaderParam;
								}
																
								if(!mySpecialLoaderParam.equals("")) {
									if(bDebug) {
										Log.i(TAG, "*** override mask with '" + mySpecialLoaderParam + "' ***");
									}
								}
								
								// The old cached pixmap is freed before the new read, so the cache
								// holds at most one full image.
								if(lastLoadedPixmap!=null) {
									try {
										lastLoadedPixmap.dispose();
									} catch(Exception e) {}
								}
								
								// A successful read becomes the new cache entry; a null result
								// leaves myTX null, so the map keeps this part's old texture.
								lastLoadedPixmap = ImageManipulation.loadSinglePartPX(path, fileName, baseColor, darkerColor, lighterColor, mySpecialLoaderParam, bThickenLines);
								if(lastLoadedPixmap!=null) {
									lastLoadedFileName = fileName;
									lastLoadedPath = path;
									
									// Only the resized copy is disposed; without a resize the
									// texture comes straight from the cached pixmap, which must
									// stay alive for later cache hits.
									if(IMAGE_REDUCTION_SCALE!=1.0f) {
										myPix = ImageManipulation.resizePixmap(lastLoadedPixmap, IMAGE_REDUCTION_SCALE);
										myTX = new Texture(myPix);
										
										try {
											myPix.dispose();
										} catch(Exception e) {
											// just swallow
										}
									} else {
										myTX = new Texture(this.lastLoadedPixmap);
									}
								}
							} else {
								debugMessage += "region: " + part.x + ", " + part.y + ", " + part.w + ", " + part.h;
								
								String mySpecialLoaderParam = part.specialLoaderParam;
								if(!mySpecialLoaderParam.equals("")) {
									if(bDebug) {
										Log.i(TAG, "*** override mask with '" + mySpecialLoaderParam + "' ***");
									}
								}
								
								if(this.lastLoadedPixmap!=null) {
									try {
										this.lastLoadedPixmap.dispose();
									} catch(Exception e) {}
								}
								// The whole sheet is read and cached before cropping, so later
								// parts that are regions of the same file hit the cache above.
								this.lastLoadedPixmap = ImageManipulation.loadSinglePartPX(path, fileName, baseColor, darkerColor, lighterColor, mySpecialLoaderParam, bThickenLines);
								if(bDebug) {
									Log.i(TAG, debugMessage + ", lastLoadedPixmap is Null? " + (this.lastLoadedPixmap==null));
								}
								
								if(this.lastLoadedPixmap!=null) {
									lastLoadedFileName = fileName;
									lastLoadedPath = path;
								
									myPix = ImageManipulation.cropCompositePartPX(this.lastLoadedPixmap, Integer.valueOf(part.x), Integer.valueOf(part.y), Integer.valueOf(part.w), Integer.valueOf(part.h), IMAGE_REDUCTION_SCALE);
									myTX = new Texture(myPix);
									
									try {
										myPix.dispose();
									} catch(Exception e) {
										// just swallow
									}
								} else {
									myTX = null;
								}
							}
						}
					}
				}
			}
			
			// Only a successfully built texture replaces the map entry; on failure the previous
			// texture for the part stays in place.
			if(myTX!=null) {
				// remove first
				if(texturesMap.get(part.name)!=null) {
					// The old texture is disposed before the new one is stored, so the map holds
					// one live texture per part name.
					try {
						texturesMap.get(part.name).dispose();	
					} catch(Exception e) {
						// swallow
					}
					texturesMap.remove(part.name);
				}
				
				if(bDebug) { Log.i(TAG, "putting " + part.name + " into texturesMap"); }
				texturesMap.put(part.name, myTX);
				
				if(!mySavedGame.equals("") && !myThumbnailName.equals("")) {
					// remove the old thumbnail
					String thumbSrc = "data\\saved_games\\" + mySavedGame + "\\thumbnails\\" + myThumbnailName + "_" + part.name + ".png";
					if(Gdx.files.local(thumbSrc).exists()) {
						Gdx.files.local(thumbSrc).delete();
					}
				}
				
				if(myPix!=null) {
					try {
						myPix.dispose();
					} catch(Exception e) {
						//swallow
					}
				}
			} else {
				if(bDebug) {
					Log.i(TAG, "myTX is null");
				}
			}
			
			// Timing is always appended but logged only when the debug flag is on.
			debugMessage += " time:" + TimeUtils.timeSinceMillis(lStartTime);
			if(bDebug) { Log.i(TAG, debugMessage); }
		} catch(Exception e) {
			// Failures are sent to the library's error log rather than thrown.
			ScreenManager.getInstance().getLibrary().logErrorStream("loadSwapTexture()", e);
		}
	}
	
	/**
	 * ShapeRenderer needs begin() with a shape type before these calls; nothing in this class
	 * calls it, so the caller must bracket them.
	 */
	@Override
	public void setColor (float r, float g, float b, float a) {
		renderer.setColor(r, g, b, a);
	}
	@Override
	public void rectangle (float x, float y, float width, float height) {
		renderer.rect(x, y, width, height);
	}
	@Override
	public void line (float x1, float y1, float x2, float y2) {
		renderer.line(x1, y1, x2, y2);
	}
	@Override
	public void circle (float x, float y, float radius) {
		renderer.circle(x, y, radius);
	}
	
	/**
	 * Draws every part of the given pass whose folder and file match keyObject.ref, in the body's
	 * z order. Each part is placed by the key's position, pivot, angle and alpha plus a chain of
	 * body, weapon, face and shadow offsets, then scaled by scale and shifted by x and y. The
	 * batch is begun if needed but never ended here, so the caller must end it.
	 */
	@Override
	public void draw(Timeline.Key.Object keyObject, float x, float y, String wantedPass, float scale) {
		// Local switch, false here, so the per-part log lines below stay off; body.debug alone
		// only builds the debug string.
		boolean bDebug = false;
		
		if(batch==null) {
			return;
		}
		
		// Parts match by text: a part with folder 2 and file 5 matches only a ref whose toString
		// is exactly "[folder: 2, file: 5]".
		String refName = keyObject.ref.toString();
		
		Iterator iterator = body.getPartsZOrder().iterator();
		while (iterator.hasNext()) {
			Part part = (Part)iterator.next();
			if(part.pass.equals(wantedPass)) {
				
				String mySearchString = "[folder: " + part.folder + ", file: ";
				// When a flipped body uses flip files, a part's flipfile replaces its file. noFlip
				// parts are blanked so they match no bracketed ref, and onlyFlip parts are blanked
				// when the body is not flipped.
				if(body.useFlipFiles && body.flipX) {
					if(part.flipfile.equals("")) {
						mySearchString += part.file + "]";
					} else {
						mySearchString += part.flipfile + "]";
					}
					if(part.noFlip) {
						mySearchString = "";
					}
				} else {
					mySearchString += part.file + "]";
					if(body.useFlipFiles && !body.flipX && part.onlyFlip) {
						mySearchString = "";
					}
				}
				// Weapons and weapon overlays ignore the flip-file rules above and match whatever
				// file the body reports for their slot and facing.
				if(part.type.equals("weapons")) {
					mySearchString = "[folder: " + part.folder + ", file: " + body.getWeaponFile(part.weaponPos, body.flipX) + "]";
				} else {
					if(part.type.equals("weapon_overlay")) {
						mySearchString = "[folder: " + part.folder + ", file: " + body.getWeaponFile(part.weaponPos, body.flipX) + "]";
					}
				}
				
				if(refName.equals(mySearchString)) {
					
					if(bDebug) {
						Log.i("LibGdxDrawer", "draw " + part.name + " (" + part.type + ") " + mySearchString);				
					}
					
					// find the texture for this part
					if(part.torch) {
						if(part.backRotate.equals("")) {
							int myIdx = MathUtils.random(2) + 1;
							tx = torchTx[myIdx];
						} else {
							tx = torchTx[0];
						}
					} else {
						if(part.type.equals("weapon_overlay")) {
							// Writes the current weapon file back onto the shared part, so later
							// readers of part.file see it.
							part.file = body.getWeaponFile(part.weaponPos, body.flipX);
							
							tx = texturesMap.get(part.name);
						} else {
							if(part.type.equals("weapons") || part.type.equals("armor") || part.type.equals("shield") || part.type.equals("shield_strap") || part.type.equals("back_strap") || part.type.equals("back_strap_flip")) {
								tx = texturesMap.get(part.name);
							} else {
								tx = texturesMap.get(part.name);
							}
						}
					}
					
					if(tx != null) {
						// part.rotate must parse as a float; exactly "0" skips the addition.
						float rotation = keyObject.angle;
						
						if(!part.rotate.equals("0")) {
							rotation += Float.valueOf(part.rotate).floatValue();
						}
						
						double radAngle = rotation;
						// cos and sin are taken here, before the slot rotations added later, so
						// offsets turn only with the key angle plus part.rotate.
						float cos = (float) Math.cos(Math.toRadians(radAngle));
						float sin = (float) Math.sin(Math.toRadians(radAngle));
						
						int xOffset = 0;
						int yOffset = 0;
						
						// Primary slot offsets replace the running offset and secondary ones add
						// to it; a part has one weaponPos, so both start from zero. Unflipped,
						// both get an extra -15 in x; flipped, only primary gets -23. Example: an
						// unflipped primaryXOffset of 20 gives xOffset 5.
						if(!body.flipPartOffsets) {
							// non-flipped offsets
							if(part.weaponPos.equals("primary_weapon")) {
								xOffset = body.primaryXOffset;
								yOffset = body.primaryYOffset;
								
								xOffset-=15;
							}
							if(part.weaponPos.equals("secondary_weapon")) {
								xOffset += body.secondaryXOffset;
								yOffset += body.secondaryYOffset;
								
								xOffset-=15;
							}
						} else {
							// flipped offsets
							if(part.weaponPos.equals("primary_weapon")) {
								xOffset = body.primaryXOffsetFlip;
								yOffset = body.primaryYOffsetFlip;
								
								xOffset-=23;
							}
							if(part.weaponPos.equals("secondary_weapon")) {
								xOffset += body.secondaryXOffsetFlip;
								yOffset += body.secondaryYOffsetFlip;
							}
						}
						
						// For player id 0 only, closed-finger parts shift by -10 in x and +5 in y.
						if(body.playerId==0) {
							if(part.name.contains("_fingers_closed")) {
								xOffset -= 10;
								yOffset += 5;
							}
						}
						
						// Nearest filtering keeps scaled pixel art sharp instead of smoothed.
						tx.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
						
						// Boolean.valueOf(String) is true only for "true" in any letter case, so
						// an empty or other hidden value means visible.
						Boolean partHidden = Boolean.valueOf(part.hidden);
						if(partHidden && bDebug) {
							Log.i("LibGdxDrawer", part.name + " id:" + part.id + " is natively hidden");
						}
						
						// part offsets
						if(part.type.equals("weapons")) {
							if(body.flipPartOffsets) {
								if(!part.xOffsetFlip.equals("")) {
									xOffset += Integer.valueOf(part.xOffsetFlip).intValue();
								}
								if(!part.yOffsetFlip.equals("")) {
									yOffset += Integer.valueOf(part.yOffsetFlip).intValue();
								}
							} else {
								if(!part.xOffset.equals("")) {
									xOffset += Integer.valueOf(part.xOffset).intValue();
								}
								if(!part.yOffset.equals("")) {
									yOffset += Integer.valueOf(part.yOffset).intValue();
								}
							}
						} else {
							if(!part.xOffset.equals("")) {
								xOffset += Integer.valueOf(part.xOffset).intValue();
							}
							if(!part.yOffset.equals("")) {
								yOffset += Integer.valueOf(part.yOffset).intValue();
							}
						}
						
						// face part offsets
						if(part.type.equals("face")) {
							if(part.name.equals("jaw")) {
								yOffset += Integer.valueOf(body.face.jaw.yOffset).intValue();
							} else {
								if(part.name.equals("nose")) {
									yOffset += Integer.valueOf(body.face.nose.yOffset).intValue();
								} else {
									if(part.name.equals("eyes") || part.name.equals("closedeyes")) {
										yOffset += Integer.valueOf(body.face.eyes.yOffset).intValue();
									} else {
										if(part.name.equals("eyebrows")) {
											yOffset += Integer.valueOf(body.face.eyebrows.yOffset).intValue();
										} else {
											if(part.name.equals("ears")) {
												yOffset += Integer.valueOf(body.face.ears.yOffset).intValue();
											} else {
												if(part.name.equals("mouth")) {
													yOffset += Integer.valueOf(body.face.mouth.yOffset).intValue();
												} else {
													if(part.name.equals("hair") || part.name.equals("hairextension") || part.name.equals("hairtop") || part.name.equals("hairmiddle") || part.name.equals("hairbottom") || part.name.equals("hairtopmiddle") || part.name.equals("hairmiddlebottom")) {
														yOffset += Integer.valueOf(body.face.hair.yOffset).intValue();
													} else {
														if(part.name.equals("facialhair")) {
															yOffset += Integer.valueOf(body.face.facialhair.yOffset).intValue();
														}
													}
							}}}}}}
						}
						
						// shadow offsets
						Boolean shadowEffect = false;
						if(part.name.equals("shadow")) {
							if(body.levitating) {
								yOffset = (int) (yOffset - 300f);
							} else {
								if(body.waterWalking) {
									yOffset = (int) (yOffset - 125f);
								} else {
									if(body.waterFlying) {
										yOffset = (int) (yOffset - 300f);
										shadowEffect = true;
									} else {
										if(body.closeShadow) {
											yOffset = (int) (yOffset + 50f);
										}
									}
								}
							}
						}
						
						// The sprite starts at the texture's reduced size; the origin and setSize
						// below scale that back up.
						mySprite = new Sprite(new TextureRegion(tx));
						
						// left hand
						if(part.name.equals("left_hand_closed")) {
							if(body.left_open) {
								partHidden = true;
							}
						} else {
							if(part.name.equals("left_glove_closed")) {
								if(body.left_open) {
									partHidden = true;
								}
							} else {
								if(part.name.equals("left_hand_open")) {
									if(!body.left_open) {
										partHidden = true;
									}
								} else {
									if(part.name.equals("left_glove_open")) {
										if(!body.left_open) {
											partHidden = true;
										}
									}
								}
							}
						}
						
						// right hand
						if(part.name.equals("right_hand_closed")) {
							if(body.right_open) {
								partHidden = true;
							}
						} else {
							if(part.name.equals("right_glove_closed")) {
								if(body.right_open) {
									partHidden = true;
								}
							} else {
								if(part.name.equals("right_hand_open")) {
									if(!body.right_open) {
										partHidden = true;
									}
								} else {
									if(part.name.equals("right_glove_open")) {
										if(!body.right_open) {
											partHidden = true;
										}
									}
								}
							}
						}
						
						// fingers
						if(part.name.equals("left_hand_fingers_closed")) {
							partHidden = Boolean.valueOf(!body.show_fingers);
							part.hidden = partHidden.toString();
						}
						if(part.name.equals("left_glove_fingers_closed")) {
							partHidden = Boolean.valueOf(!body.show_fingers);
							part.hidden = partHidden.toString();
						}
						
						// hide clothes
						if(part.type.equals("armor")) {
							if(!body.showClothes) {
								partHidden = true;
							}
						}
						
						// hide the flip variants
						if(body.flipX) {
							if(part.name.contains("_noflip")) {
								partHidden = true;
							}
						} else {
							if(part.name.contains("_flip")) {
								partHidden = true;
							}
						}
						
						Boolean flipx, flipy;
						if(!partHidden) {			
							flipx = flipy = false;		
							float x2 = keyObject.position.x;
							float y2 = keyObject.position.y;
							
							// figure out x and y offsets
							if(body.flipPartOffsets) {
								if(part.weaponPos.equals("primary_weapon")) {
									xOffset += Integer.valueOf(part.primaryWeaponXOffsetFlip).intValue();
									yOffset += Integer.valueOf(part.primaryWeaponYOffsetFlip).intValue();
								} else {
									if(part.weaponPos.equals("secondary_weapon")) {
										xOffset += Integer.valueOf(part.secondaryWeaponXOffsetFlip).intValue();
										yOffset += Integer.valueOf(part.secondaryWeaponYOffsetFlip).intValue();
									} else {
										if(part.weaponPos.equals("shield") || part.type.equals("shield_strap")) {
											xOffset += Integer.valueOf(part.shieldXOffsetFlip).intValue();
											yOffset += Integer.valueOf(part.shieldYOffsetFlip).intValue();
										} else {
											if(part.weaponPos.equals("back_weapon")) {
												xOffset += Integer.valueOf(part.backWeaponXOffsetFlip).intValue();
												yOffset += Integer.valueOf(part.backWeaponYOffsetFlip).intValue();
											} else {
												if(part.weaponPos.equals("hip_weapon")) {
													xOffset += Integer.valueOf(part.hipWeaponXOffsetFlip).intValue();
													yOffset += Integer.valueOf(part.hipWeaponYOffsetFlip).intValue();
												}
											}
										}
									}
								}
							} else {
								if(part.weaponPos.equals("primary_weapon")) {
									xOffset += Integer.valueOf(part.primaryWeaponXOffset).intValue();
									yOffset += Integer.valueOf(part.primaryWeaponYOffset).intValue();
								} else {
									if(part.weaponPos.equals("secondary_weapon")) {
										xOffset += Integer.valueOf(part.secondaryWeaponXOffset).intValue();
										yOffset += Integer.valueOf(part.secondaryWeaponYOffset).intValue();
									} else {
										if(part.weaponPos.equals("shield") || part.type.equals("shield_strap")) {
											xOffset += Integer.valueOf(part.shieldXOffset).intValue();
											yOffset += Integer.valueOf(part.shieldYOffset).intValue();
										} else {
											if(part.weaponPos.equals("back_weapon")) {
												xOffset += Integer.valueOf(part.backWeaponXOffset).intValue();
												yOffset += Integer.valueOf(part.backWeaponYOffset).intValue();
											} else {
												if(part.weaponPos.equals("hip_weapon")) {
													xOffset += Integer.valueOf(part.hipWeaponXOffset).intValue();
													yOffset += Integer.valueOf(part.hipWeaponYOffset).intValue();
												}
											}
										}
									}
								}
							}
							
							// Pivot origin in full-size units: a 64-pixel-wide texture at
							// reduction 0.5 with pivot x 0.5 gives 64*2*0.5 = 64.
							float xOrigin = mySprite.getWidth()*IMAGE_EXPANSION_SCALE*keyObject.pivot.x;
							float yOrigin = mySprite.getHeight()*IMAGE_EXPANSION_SCALE*keyObject.pivot.y;
							
							float finalOriginX = x2 * scale;
							float finalOriginY = y2 * scale;
							
							float globalTrans = 0;
							
							// Subtracting the origin puts the pivot, not the corner, at the key
							// position; with flipY the whole y result is mirrored about zero.
							finalOriginX = finalOriginX - xOrigin;
							if(!body.flipY.booleanValue()) {
								finalOriginY = finalOriginY - yOrigin;
							} else {
								finalOriginY = -(finalOriginY - yOrigin);
							}
							// rotate the part offset by the part angle
							float newXOffset = ((float)(xOffset) * cos - (float)(yOffset) * sin) * scale;
							float newYOffset = ((float)(xOffset) * sin + (float)(yOffset) * cos) * scale;
							
							mySprite.setX(finalOriginX + newXOffset - globalTrans + x);
							mySprite.setY(finalOriginY + newYOffset - globalTrans + y);
							
							// Sprite scale and rotation act around this origin, so the part turns
							// and scales about its pivot.
							mySprite.setScale(scale, scale);
							mySprite.setOrigin(xOrigin, yOrigin);
							
							// Restoring full-size units keeps the reduction scale from changing
							// on-screen size.
							mySprite.setSize(tx.getWidth()*IMAGE_EXPANSION_SCALE, tx.getHeight()*IMAGE_EXPANSION_SCALE);
							
							// horizontal flip
							if(!body.flipX) {
								if(part.weaponPos.equals("hip_weapon")) {
									if(!part.hipXInvert.equals("")) {
										flipx = true;
									}
									if(!part.hipYInvert.equals("")) {
										flipy = true;
									}
									if(!part.hipRotate.equals("")) {
										rotation += Integer.valueOf(part.hipRotate);
									}
								} else {
									if(part.weaponPos.equals("back_weapon") || part.weaponPos.equals("back_strap") || part.weaponPos.equals("back_strap_flip")) {
										if(!part.backXInvert.equals("")) {
											flipx = true;
										}
										if(!part.backYInvert.equals("")) {
											flipy = true;
										}
										if(!part.backRotate.equals("")) {
											rotation += Integer.valueOf(part.backRotate);
										}
									} else {
										if(part.weaponPos.equals("primary_weapon")) {
											if(!part.primaryWeaponXInvert.equals("")) {
												flipx = true;
											}
											if(!part.primaryWeaponYInvert.equals("")) {
												flipy = true;
											}
											if(!part.primaryWeaponRotate.equals("")) {
												rotation += Integer.valueOf(part.primaryWeaponRotate);
											}
										} else {
											if(part.weaponPos.equals("secondary_weapon")) {
												if(!part.secondaryWeaponXInvert.equals("")) {
													flipx = true;
												}
												if(!part.secondaryWeaponYInvert.equals("")) {
													flipy = true;
												}
												if(!part.secondaryWeaponRotate.equals("")) {
													rotation += Integer.valueOf(part.secondaryWeaponRotate);
												}
											}
										}
									}
								}
							} else {
								// Flipped body: for hip and back slots the horizontal flip is set
								// when the XInvertFlip field is empty. Vertical flips, and both
								// flips for primary and secondary slots, are set when their field
								// is non-empty.
								if(part.weaponPos.equals("hip_weapon")) {
									if(part.hipXInvertFlip.equals("")) {
										flipx = true;
									}
									if(!part.hipYInvertFlip.equals("")) {
										flipy = true;
									}
									if(!part.hipRotateFlip.equals("")) {
										rotation += Integer.valueOf(part.hipRotateFlip);
									}
								} else {
									if(part.weaponPos.equals("back_weapon") || part.weaponPos.equals("back_strap") || part.weaponPos.equals("back_strap_flip")) {
										if(part.backXInvertFlip.equals("")) {
											flipx = true;
										}
										if(!part.backYInvertFlip.equals("")) {
											flipy = true;
										}
										if(!part.backRotateFlip.equals("")) {
											rotation += Integer.valueOf(part.backRotateFlip);
										}
									} else {
										if(part.weaponPos.equals("primary_weapon")) {
											if(!part.primaryWeaponXInvertFlip.equals("")) {
												flipx = true;
											}
											if(!part.primaryWeaponYInvertFlip.equals("")) {
												flipy = true;
											}
											if(!part.primaryWeaponRotateFlip.equals("")) {
												rotation += Integer.valueOf(part.primaryWeaponRotateFlip);
											}
										} else {
											if(part.weaponPos.equals("secondary_weapon")) {
												if(!part.secondaryWeaponXInvertFlip.equals("")) {
													flipx = true;
												}
												if(!part.secondaryWeaponYInvertFlip.equals("")) {
													flipy = true;
												}
												if(!part.secondaryWeaponRotateFlip.equals("")) {
													rotation += Integer.valueOf(part.secondaryWeaponRotateFlip);
												}
											}
										}
									}
								}
							}
							
							// Java's % keeps the sign, so 370 becomes 10 but -30 stays -30.
							rotation = rotation % 360;
							mySprite.setRotation(rotation);
							
							// Built when either flag is set, but logged only with the local flag.
							if(body.debug || bDebug) {
								String debug = "drawing " + part.name + " id:" + part.id + " x:" + part.x + " y:" + part.y + " w:" + part.w + " h:" + part.h + " xOffset:" + xOffset + " yOffset:" + yOffset + " newYOffset:" + newYOffset + " scale:" + scale + " z:" + part.z + " pass:" + wantedPass + " " + part.colorBaseSet + part.colorBase + " " + part.colorDarkSet + part.colorDark + " " + part.colorLightSet + part.colorLight + " folder:" + part.folder + " file:";
								debug += "" + part.file;
								debug += " body.flipX:" + body.flipX;
								debug += " angle=" + rotation;
								debug += " a:" + part.a;
								debug += " backXInvert:" + part.backXInvert + " backXInvertFlip:" + part.backXInvertFlip;
								debug += " fx:" + flipx;
								debug += " body.flipY:" + body.flipY;
								debug += " backYInvert:" + part.backYInvert + " backYInvertFlip:" + part.backYInvertFlip;
								debug += " fy:" + flipy;
								debug += " param=" + part.specialLoaderParam;
								if(bDebug) {
									Log.i("LibGdxDrawer", "  ..." + debug);
								}
							}
							mySprite.setFlip(flipx, flipy);
							
							//
							// various parts change body transparency
							//
							if(bDebug) { Log.i("LibGdxDrawer", "  ...setting sprite color"); }
							
							// Final alpha is the key's alpha times the part's a: 0.8 * 0.5 gives
							// 0.4. The water-flying shadow is tinted (0.3, 1, 1) and drawn at
							// three quarters of that alpha.
							float a = keyObject.alpha;
							if(!part.a.equals("")) {
								a = a * Float.valueOf(part.a).floatValue();
							}
							if(!shadowEffect) {
								mySprite.setColor(1f, 1f, 1f, a);
							} else {
								mySprite.setColor(0.3f, 1f, 1f, a * 0.75f);
							}
							
							try {
								if(bDebug) { Log.i("LibGdxDrawer", "  ...checking sprite=null"); }
								if(mySprite != null) {
									if(bDebug) { Log.i("LibGdxDrawer", "  ...checking tx=null"); }
									if(tx != null) {
										if(bDebug) { Log.i("LibGdxDrawer", "  ...sprite w=" + mySprite.getWidth() + " h=" + mySprite.getHeight()); }
										// Starts the batch lazily at the first visible part drawn.
										if(!batch.isDrawing()) {
											if(bDebug) { Log.i("LibGdxDrawer", "  ...starting batch"); }
											batch.begin();
										}
										if(bDebug) { Log.i("LibGdxDrawer", "  ...drawing sprite"); }
										
										mySprite.draw(batch);
									} else {
										if(bDebug) {
											Log.i("LibGdxDrawer", "texture was null (inner)");
										}
									}
								}
							} catch(Exception e) {
								// Drawing errors are swallowed, so the loop goes on to the
								// remaining parts.
								if(bDebug) {	Log.i("LibGdxDrawer", "*** ERROR drawing sprite: " + e.toString()); }
							}
							if(bDebug) {
								Log.i("LibGdxDrawer", "  ...done");
							}

							
						} else {
							if(bDebug) { Log.i("LibGdxDrawer", part.name + " id:" + part.id + " is hidden"); }
						}
					} else {
						if(bDebug) {
							Log.i("LibGdxDrawer", "texture was null");
						}
					}
					
					// release mySprite
					if(bDebug) { Log.i("LibGdxDrawer", "  ...setting mySprite to null"); }
					// mySprite is rebuilt for every matched part, so nothing carries over to the
					// next one.
					mySprite = null;
				}
			}
		}
	}
	
	/**
	 * Empty body: texturesMap, the torch frames and the pixmap cache are left as they are.
	 */
	@Override
	public void clearTextures() {
	}
}
