package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Town screen. It picks font files and dialog font sizes for the current platform and window, and
 * it loads the textures for the panels around the town view.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	private Boolean phoneMode;
	private float screenAspectRatio, screenAspectRatioRev;
	Boolean usingWideRightPanel;
	private BitmapFont		font, titleFont, font_small, font_medium, font_tiny, font_log, fontLog;
	private String 			titleFontName;
	private String 			fontName;
	private String 			smallFontName;
	private String			tinyFontName;
	private String			mediumFontName;
	private String			logFontName;

	CalloutWindow.fontSizes speechSize, messageSize;
	ConfirmDialog.fontSizes	confirmSize, smallConfirmSize, medConfirmSize;
	private float myWindowWidth;
	Library library;
	private float rightEdge;
	private float universalScale;
	private TextureRegion	backPanelTexture;
	private TextureRegion	rightPanelTexture, rightPanelTexture1, fillerPanelTexture, bottomPanelTexture;
	private TextureRegion	bottomPanelTexture1, bottomRightCornerPanelTexture;
	private TextureRegion	topLeftCornerPanelTexture, topRightCornerPanelTexture, topPanelTexture, topPanelTexture1;
	private TextureRegion	leftPanelTexture, leftPanelTexture1, bottomLeftCornerPanelTexture, logWindowTexture;

	private String oldSmallFontName, oldFontName, oldTitleFontName, oldTinyFontName, oldMediumFontName;

	public void loadFonts() {
		if(ScreenManager.getInstance().getGame().getPlatformType()
				== MyGdxGame.platformTypes.DESKTOP) {
			String tinyFontSizes="8;12;16;22;24;32;36;40;48;64;96";
			String fontSizes="8;12;16;22;24;32;36;40;48;64;96";
			String mediumFontSizes="8;12;16;18;20;22;24;28;32;36;48;64";

			String smallFontSizes="16;24;32;48;64";
			// Desktop sizes are scaled relative to a 1920 pixel wide layout
			int W=1920;
			// Scale factors for a 1920 wide right edge with universalScale 1: rightEdgeFactor=1,
			// mediumFactor=0.375, medium2Factor=0.5. The targets are then tiny 12*0.5=6, small 24,
			// medium (int)(42*0.375)=15, title 32*0.375=12, message 48*0.375=18, and confirm
			// medium (int)(32*0.5*0.7)=11.
			float rightEdgeFactor=rightEdge/W;
			int tinyFactorNumerator=12;
			int largeFactorNumerator=24;
			int mediumFactorNumerator=32;
			float baseMediumFactor=0.375f;
			float baseMedium2Factor=0.5f;
			float mediumFactor=baseMediumFactor*universalScale*rightEdgeFactor;
			float medium2Factor=baseMedium2Factor*universalScale*rightEdgeFactor;
			// Each size comes from a target size and the list of sizes that have .fnt files. The
			// float target is truncated toward zero before the call.
			int fontSizeTiny=library.getBestChoiceNotExceeding(tinyFontSizes.split(";"),(int)(tinyFactorNumerator*medium2Factor));
			int fontSizeSmall=library.getBestChoiceNotExceeding(fontSizes.split(";"),(int)(largeFactorNumerator*rightEdgeFactor));
			int fontSizeMedium=library.getBestChoiceNotExceeding(fontSizes.split(";"),(int)(42*mediumFactor));
			int fontSizeTitle=library.getBestChoiceNotExceeding(mediumFontSizes.split(";"),(int)(mediumFactorNumerator*mediumFactor));
			String [] large=smallFontSizes.split(";");
			int largestFont=library.getBestChoiceNotExceeding(large,(int)(mediumFactorNumerator*mediumFactor));
			int fontSizeMessage=library.getBestChoiceNotExceeding(large,(int)(48*mediumFactor));
			int fontSizeConfirm=library.getBestChoiceNotExceeding(large,(int)(mediumFactorNumerator*mediumFactor));
			int fontSizeConfirmMedium=library.getBestChoiceNotExceeding(large,(int)(mediumFactorNumerator*medium2Factor*0.7f));
			int medFactorNumerator=34;
			int fontSizeMediumBoli=library.getBestChoiceNotExceeding(tinyFontSizes.split(";"),(int)(medFactorNumerator*rightEdgeFactor));
			int fontSizeLog=library.getBestChoiceNotExceeding(tinyFontSizes.split(";"),(int)(medFactorNumerator*rightEdgeFactor));

			tinyFontName="data/fonts/mvboli_medium_"+fontSizeTiny+".fnt";
			smallFontName="data/fonts/mvboli_medium_"+fontSizeSmall+".fnt";
			fontName="data/fonts/mvboli_medium_"+fontSizeMedium+".fnt";
			titleFontName="data/fonts/mvboli_bold_shadow_"+fontSizeTitle+".fnt";
			// valueOf throws IllegalArgumentException if no FONT_ constant matches the chosen
			// size. Every entry in the size lists these results come from needs a matching
			// constant in CalloutWindow.fontSizes or ConfirmDialog.fontSizes.
			speechSize= CalloutWindow.fontSizes.valueOf("FONT_"+largestFont);
			messageSize= CalloutWindow.fontSizes.valueOf("FONT_"+fontSizeMessage);
			confirmSize=ConfirmDialog.fontSizes.valueOf("FONT_"+fontSizeConfirm);
			medConfirmSize=ConfirmDialog.fontSizes.valueOf("FONT_"+fontSizeConfirmMedium);
			// The small and medium confirm sizes share the same computed value on desktop.
			smallConfirmSize=ConfirmDialog.fontSizes.valueOf("FONT_"+fontSizeConfirmMedium);
			mediumFontName="data/fonts/mvboli_medium_"+fontSizeMediumBoli+".fnt";
			logFontName="data/fonts/mvboli_medium_"+fontSizeLog+".fnt";
			Log.i("TownActivity", "confirmFontSizes=FONT_"+fontSizeConfirm+", small="+"FONT_"+fontSizeConfirmMedium);

			// TODO: for now if any of these font names change, unload all - kind of crude but it works
			if(!oldFontName.equals("") && (!smallFontName.equals(oldSmallFontName) || !fontName.equals(oldFontName)
					|| !titleFontName.equals(oldTitleFontName) || !tinyFontName.equals(oldTinyFontName)
					|| !mediumFontName.equals(oldMediumFontName))) {
				library.unloadAssetManagerFonts();
			}
			oldSmallFontName=smallFontName;
			oldFontName=fontName;
			oldTitleFontName=titleFontName;
			oldTinyFontName=tinyFontName;
			oldMediumFontName=mediumFontName;
		} else {

			// Off desktop, fixed sizes are chosen by window width bands: up to 1600, below 2000,
			// below 2200, up to 2400, then wider. The band ends switch between inclusive and
			// exclusive, so widths of exactly 1600, 2000, 2200 and 2400 fall in the band noted
			// here.
			float windowWidth = myWindowWidth;

			Log.i("TownActivity", "loadFonts(): ww=" + windowWidth + " screenAspectRatioRev=" + screenAspectRatioRev);
			if (windowWidth <= 1600) {
				tinyFontName = "data/fonts/mvboli_medium_12.fnt";
				smallFontName = "data/fonts/mvboli_medium_16.fnt";
				fontName = "data/fonts/mvboli_medium_32.fnt";
				titleFontName = "data/fonts/mvboli_bold_shadow_32.fnt";
				speechSize = CalloutWindow.fontSizes.FONT_24;
				messageSize = CalloutWindow.fontSizes.FONT_24;

				// Up to 1600 wide, the ratio cutoff of 2.2 picks the confirm and medium sizes.
				// Below 2.2 the confirm sizes are larger.
				if (screenAspectRatioRev < 2.2f) {
					mediumFontName = "data/fonts/mvboli_medium_22.fnt";
					confirmSize = ConfirmDialog.fontSizes.FONT_40;
					medConfirmSize = ConfirmDialog.fontSizes.FONT_32;
					smallConfirmSize = ConfirmDialog.fontSizes.FONT_24;
					// Phone mode runs after the band defaults and overrides only the sizes it
					// names.
					if(phoneMode) {
						speechSize = CalloutWindow.fontSizes.FONT_32;
						messageSize = CalloutWindow.fontSizes.FONT_32;
						confirmSize = ConfirmDialog.fontSizes.FONT_48;
						medConfirmSize = ConfirmDialog.fontSizes.FONT_40;
						smallConfirmSize = ConfirmDialog.fontSizes.FONT_24;
					}
				} else {
					mediumFontName = "data/fonts/mvboli_medium_24.fnt";
					confirmSize = ConfirmDialog.fontSizes.FONT_24;
					medConfirmSize = ConfirmDialog.fontSizes.FONT_24;
					smallConfirmSize = ConfirmDialog.fontSizes.FONT_24;
					if(phoneMode) {
						confirmSize = ConfirmDialog.fontSizes.FONT_32;
						medConfirmSize = ConfirmDialog.fontSizes.FONT_32;
						smallConfirmSize = ConfirmDialog.fontSizes.FONT_24;
					}
				}
			} else if (windowWidth < 2000) {
				tinyFontName = "data/fonts/mvboli_medium_12.fnt";
				smallFontName = "data/fonts/mvboli_medium_16.fnt";
				fontName = "data/fonts/mvboli_medium_48.fnt";
				titleFontName = "data/fonts/mvboli_bold_shadow_32.fnt";
				speechSize = CalloutWindow.fontSizes.FONT_32;
				messageSize = CalloutWindow.fontSizes.FONT_32;
				confirmSize = ConfirmDialog.fontSizes.FONT_48;
				medConfirmSize = ConfirmDialog.fontSizes.FONT_40;
				smallConfirmSize = ConfirmDialog.fontSizes.FONT_32;
				mediumFontName = "data/fonts/mvboli_medium_32.fnt";
				if(phoneMode) {
					speechSize = CalloutWindow.fontSizes.FONT_40;
					messageSize = CalloutWindow.fontSizes.FONT_40;
					confirmSize = ConfirmDialog.fontSizes.FONT_64;
					medConfirmSize = ConfirmDialog.fontSizes.FONT_48;
					smallConfirmSize = ConfirmDialog.fontSizes.FONT_40;
				}

			} else if (windowWidth < 2200) {
				tinyFontName = "data/fonts/mvboli_medium_24.fnt";
				smallFontName = "data/fonts/mvboli_medium_24.fnt";
				fontName = "data/fonts/mvboli_medium_48.fnt";
				titleFontName = "data/fonts/mvboli_bold_shadow_64.fnt";
				speechSize = CalloutWindow.fontSizes.FONT_32;
				messageSize = CalloutWindow.fontSizes.FONT_32;
				confirmSize = ConfirmDialog.fontSizes.FONT_48;
				medConfirmSize = ConfirmDialog.fontSizes.FONT_40;
				smallConfirmSize = ConfirmDialog.fontSizes.FONT_32;
				mediumFontName = "data/fonts/mvboli_medium_32.fnt";
				if(phoneMode) {
					speechSize = CalloutWindow.fontSizes.FONT_40;
					messageSize = CalloutWindow.fontSizes.FONT_40;
					confirmSize = ConfirmDialog.fontSizes.FONT_64;
					medConfirmSize = ConfirmDialog.fontSizes.FONT_48;
					smallConfirmSize = ConfirmDialog.fontSizes.FONT_40;
				}

			} else if (windowWidth <= 2400) {
				tinyFontName = "data/fonts/mvboli_medium_16.fnt";
				smallFontName = "data/fonts/mvboli_medium_24.fnt";
				fontName = "data/fonts/mvboli_medium_48.fnt";
				titleFontName = "data/fonts/mvboli_bold_shadow_48.fnt";
				speechSize = CalloutWindow.fontSizes.FONT_32;
				messageSize = CalloutWindow.fontSizes.FONT_32;
				confirmSize = ConfirmDialog.fontSizes.FONT_32;
				medConfirmSize = ConfirmDialog.fontSizes.FONT_32;
				smallConfirmSize = ConfirmDialog.fontSizes.FONT_32;
				mediumFontName = "data/fonts/mvboli_medium_32.fnt";
				if(phoneMode) {
					speechSize = CalloutWindow.fontSizes.FONT_48;
					messageSize = CalloutWindow.fontSizes.FONT_48;
					confirmSize = ConfirmDialog.fontSizes.FONT_48;
					medConfirmSize = ConfirmDialog.fontSizes.FONT_40;
					smallConfirmSize = ConfirmDialog.fontSizes.FONT_40;
				}
			} else {
				tinyFontName = "data/fonts/mvboli_medium_16.fnt";
				smallFontName = "data/fonts/mvboli_medium_24.fnt";
				fontName = "data/fonts/mvboli_medium_64.fnt";
				mediumFontName = "data/fonts/mvboli_medium_48.fnt";
				titleFontName = "data/fonts/mvboli_bold_shadow_48.fnt";
				speechSize = CalloutWindow.fontSizes.FONT_48;
				messageSize = CalloutWindow.fontSizes.FONT_48;
				confirmSize = ConfirmDialog.fontSizes.FONT_64;
				medConfirmSize = ConfirmDialog.fontSizes.FONT_48;
				smallConfirmSize = ConfirmDialog.fontSizes.FONT_48;
				if(phoneMode) {
					speechSize = CalloutWindow.fontSizes.FONT_56;
					messageSize = CalloutWindow.fontSizes.FONT_56;
				}
			}
			// Off desktop the log font always matches the medium font.
			logFontName = mediumFontName;
		}
		Log.i("TownActivity", "speechSize="+speechSize.toString());

		// Any font the asset manager does not return is loaded straight from an internal file.
		// After this block none of the font fields is null.
		font = ScreenManager.getInstance().getLibrary().getAssetManagerFont(fontName);
		if (font == null) {
			font = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_medium_32.fnt"));
		}
		titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont(titleFontName);
		if (titleFont == null) {
			titleFont = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_bold_shadow_32.fnt"));
		}

		font_tiny = ScreenManager.getInstance().getLibrary().getAssetManagerFont(tinyFontName);
		if (font_tiny == null) {
			font_tiny = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_medium_12.fnt"));
		}

		font_small = ScreenManager.getInstance().getLibrary().getAssetManagerFont(smallFontName);
		if (font_small == null) {
			font_small = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_medium_16.fnt"));
		}

		fontLog = ScreenManager.getInstance().getLibrary().getAssetManagerFont(fontName);
		if (fontLog == null) {
			fontLog = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_medium_16.fnt"));
		}

		font_medium = ScreenManager.getInstance().getLibrary().getAssetManagerFont(mediumFontName);
		if (font_medium == null) {
			font_medium = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_medium_16.fnt"));
		}

		font_log = ScreenManager.getInstance().getLibrary().getAssetManagerFont(logFontName);
		if (font_log == null) {
			font_log = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_medium_16.fnt"));
		}
	}

	/**
	 * Loads the HUD panel regions. usingWideRightPanel must be set before this runs, because it
	 * picks between the alt and regular right side and corner pieces.
	 */
	public void loadHUDResources() {

		Log.i("TownActivity", "loadHUDResources: screenAspectRatio="+ screenAspectRatio);
		if (usingWideRightPanel) {

			backPanelTexture = library.getUITR("town_right_panel_back_alt");
			rightPanelTexture = library.getUITR("town_right_panel_alt");
			topRightCornerPanelTexture = library.getUITR("town_top_right_corner_alt");
			bottomRightCornerPanelTexture = library.getUITR("town_bottom_right_corner_alt");
			topLeftCornerPanelTexture=library.getUITR("town_top_left_corner_alt");

			topPanelTexture = library.getUITR("town_top_panel");
			topPanelTexture1 = library.getUITR("town_top_panel1");
		}
		else{

			// rightPanelTexture1 is assigned only on this path. In wide mode it keeps whatever
			// value it had before.
			backPanelTexture = library.getUITR("town_top_panel_back_alt");
			rightPanelTexture = library.getUITR("town_right_panel");
			rightPanelTexture1 = library.getUITR("town_right_panel1");
			topRightCornerPanelTexture = library.getUITR("town_top_right_corner");
			bottomRightCornerPanelTexture = library.getUITR("town_bottom_right_corner");
			topLeftCornerPanelTexture=library.getUITR("town_top_left_corner");

			// In narrow mode both top panel fields use the same alt region.
			topPanelTexture = library.getUITR("town_top_panel_alt");
			topPanelTexture1 = library.getUITR("town_top_panel_alt");
		}

		// The filler, bottom, left and log window regions are the same in both layouts.
		fillerPanelTexture=library.getUITR("wood background");
		bottomPanelTexture=library.getUITR("town_bottom_panel");
		bottomPanelTexture1 = library.getUITR("town_bottom_panel1");
		leftPanelTexture=library.getUITR("town_left_panel");
		leftPanelTexture1 = library.getUITR("town_left_panel1");
		bottomLeftCornerPanelTexture=library.getUITR("town_bottom_left_corner");
		logWindowTexture=library.getUITR("log_window");
	}

}
