/*
 * Builds one row of a saved-game chooser for a single SavedGame. The constructor derives sizes
 * from scale, fetches frame and background regions from the library, and loads portrait textures
 * for the main character and up to three recruitable characters from the save's thumbnails folder.
 * addSavedGameRow then lays those portraits out beside the character's name, level and class, save
 * date and a loaded marker. Clicks on the row's parts write its folder and the scroll pane offsets
 * into the shared SelectedItem and set needRefresh. A row whose folder equals selectedId is framed
 * with the highlight, and the textures loaded here are released in dispose.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

public class SavedGameListItem implements Disposable {
	private static final String TAG = "SavedGameListItem";

	private SavedGame savedGame;
    private Skin uiSkin;
    private Library library;
	/**
	 * Selection state shared across rows: click handlers write into it, and addSavedGameRow reads
	 * selectedId to choose the frame.
	 */
	SelectedItem si;
	public static int ITEMHEIGHT = 110;
	public static int ITEMWIDTH = 300;
	private static int MARGIN = 32;
	private static int LINESPACING = 16;
    public float originalX;
	public float originalY;
	public float x;
	public float y;
	public float iconH;
	public float iconW;
	public float smallIconH;
	public float smallIconW;
    private int scrollSliderSize;
    private int buttonSize;
    private int valueWidth;
    private int gap;
    private int smallGap;
    private int medGap;
    private int iconSize;
    private int smallIconSize;
    private int frameSize;
	public float scale;
	private Boolean selected = false;
	public Boolean updated = false;
	public Boolean panning = false;
	private Boolean longPressed = selected;
	private Boolean enabled = true;
	private Boolean visible = enabled;
	/**
	 * Textures loaded from thumbnail files; each stays null when its id is empty or its file is
	 * absent, and addSavedGameRow then shows a fallback.
	 */
	Texture mainPic = null;
	Texture npcPic0 = null;
	Texture npcPic1 = null;
	Texture npcPic2 = null;
	NinePatch patch;
	NinePatchDrawable background;
	TextureRegion backTR;
	TextureRegion backDisabledTR;
	TextureRegion backSelectedTR;
	TextureRegion gradientGreenTR;

	ScrollPane panelGames;
	TextureRegion portraitFrameTR;

	public SavedGameListItem(Library library, SavedGame savedGame, Skin skin, SelectedItem si, ScrollPane scrollPane, float scale) {
		this.library = library;
		this.savedGame = savedGame;
		this.panelGames = scrollPane;
		this.si = si;
        this.uiSkin = skin;
		this.scale = scale;
		// Portrait sizes are the base size times scale times 1.25, so at scale 1.0 the main
		// portrait is 93.75 wide by 100 high and each recruitable icon is 41.25 square.
		this.iconH = 80.0f * scale * 1.25f;
		this.iconW = 75.0f * scale * 1.25f;
		this.smallIconW = this.smallIconH = 33.0f * scale * 1.25f;
        this.scrollSliderSize = 72;
        // The slider size does not scale continuously: it is 72 at scale 1.0 or above and 36
        // below.
        if (scale < 1.0f) this.scrollSliderSize = 36;
		// Integer sizes truncate, e.g. at scale 0.5 gap is 7 and frameSize 37.
		this.gap = (int)(15 * scale);
        this.buttonSize = (int)(64 * scale);
        this.valueWidth = (int)(100 * scale);
        this.smallGap = (int)(5 * scale);
        this.medGap = (int)(10 * scale);
        this.frameSize = (int) (74 * scale);
		// Starting frame; addSavedGameRow replaces patch and background on every build to reflect
		// selection.
		this.patch = new NinePatch(library.getUITR("small_frame_indented"), 4, 4, 4, 4);
		this.background = new NinePatchDrawable(patch);
		backTR = library.getUITR("clv_back");
		backDisabledTR = library.getUITR("clv_back_disabled");
		backSelectedTR = library.getUITR("clv_back_selected");
        portraitFrameTR = library.getUITR("small_portrait_frame");
		gradientGreenTR = library.getUITR("gradient_green");

		// Textures must be loaded before addSavedGameRow, which only reads the fields.
		updateSavedList();
	}

	/**
	 * Releases only the four thumbnail textures; the UI regions are fetched from the library and
	 * are left alone here.
	 */
	@Override
	public void dispose() {
		if (mainPic != null)
			mainPic.dispose();
		if (npcPic0 != null)
			npcPic0.dispose();
		if (npcPic1 != null)
			npcPic1.dispose();
		if (npcPic2 != null)
			npcPic2.dispose();
	}

	/**
	 * Each of the four portraits has its own try block, so an exception such as a null id only
	 * skips that picture after logging it. A texture is created only for a non-empty id whose file
	 * exists in local storage at data\saved_games\<folder>\thumbnails\<id>_portrait.png, and a
	 * slot without one keeps its previous value.
	 */
	private void updateSavedList() {
		String folder = savedGame.folder;
		String filename;	// name of png file to load
		// check for pic of main character for this slot
		try {
			if (!savedGame.mainCharacterId.equals("")) {
				filename = "data\\saved_games\\" + folder + "\\thumbnails\\" + savedGame.mainCharacterId + "_portrait" + ".png";
				Log.i(TAG, "savedGame mainPic path: " + filename);
				if (Gdx.files.local(filename).exists()) {
					Log.i(TAG, "Setting px as texture");
					// first dispose if set more than once
					if (mainPic != null) mainPic.dispose();
					mainPic = new Texture(Gdx.files.local(filename));
				}
			}
		} catch (Exception ex) {
			Log.i(TAG, "error in updateSavedGameList(): " + ex.toString());
		}
		// check for pics of up to 3 recruitables
		Log.i(TAG, "Checking for NPC portraits");
		try {
			if (!savedGame.npcCharacterId0.equals("")) {
				filename = "data\\saved_games\\" + folder + "\\thumbnails\\" + savedGame.npcCharacterId0 + "_portrait" + ".png";
				if (Gdx.files.local(filename).exists()) {
					if (npcPic0 != null) npcPic0.dispose();
					npcPic0 = new Texture(Gdx.files.local(filename));
				}
			}
		} catch (Exception ex) {
			Log.i(TAG, "error in updateSavedGameList(): " + ex.toString());
		}
		try {
			if (!savedGame.npcCharacterId1.equals("")) {
				filename = "data\\saved_games\\" + folder + "\\thumbnails\\" + savedGame.npcCharacterId1 + "_portrait" + ".png";
				if (Gdx.files.local(filename).exists()) {
					if (npcPic1 != null) npcPic1.dispose();
					npcPic1 = new Texture(Gdx.files.local(filename));
				}
			}
		} catch (Exception ex) {
			Log.i(TAG, "error in updateSavedGameList(): " + ex.toString());
		}
		try {
			if (!savedGame.npcCharacterId2.equals("")) {
				filename = "data\\saved_games\\" + folder + "\\thumbnails\\" + savedGame.npcCharacterId2 + "_portrait" + ".png";
				if (Gdx.files.local(filename).exists()) {
					if (npcPic2 != null) npcPic2.dispose();
					npcPic2 = new Texture(Gdx.files.local(filename));
				}
			}
		} catch (Exception ex) {
			Log.i(TAG, "error in updateSavedGameList(): " + ex.toString());
		}
	}

	/**
	 * Does nothing for a null actor. On click the given id becomes the selected id, and the scroll
	 * pane offsets are copied into si when a pane was supplied. needRefresh is then set for the
	 * owner to act on.
	 */
	private void addClickHandler(final Actor actor, final String id) {
		if (actor == null) return;
		actor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// convert actor coords to stage coords
				actor.localToStageCoordinates(new Vector2(0,0));
				si.selectedId = id;
				if (panelGames != null) {
					si.scrollX = panelGames.getScrollX();
					si.scrollY = panelGames.getScrollY();
					Log.i(TAG, "saved game clicked id:" + id + " x=" + panelGames.getScrollX() + " y=" + panelGames.getScrollY());
				}
				si.needRefresh = true;
			}
		});
	}

	// show saved game data
	public com.badlogic.gdx.scenes.scene2d.ui.Table addSavedGameRow(com.badlogic.gdx.scenes.scene2d.ui.Table table, int width, Boolean loaded) {
		// The text column takes whatever width is left after frameSize, the portrait, the
		// recruitable column and the gaps. At scale 1.0 a width of 600 gives 600 - 74 - 40 - 93.75
		// - 41.25 - 20 = 331.
		float infoWidth = width - frameSize - medGap * 4 - iconW - smallIconW - smallGap * 4;
		com.badlogic.gdx.scenes.scene2d.ui.Table portraitTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
		portraitTable.row();
		// mainPic may be null here; getCharacterImage handles that case.
		portraitTable.add(getCharacterImage(mainPic, (int)iconW, (int)iconH));

		// These placeholders fill recruitable slots with no portrait and carry the same click
		// handler, so empty slots still select the row.
		com.badlogic.gdx.scenes.scene2d.ui.Label label0 = new com.badlogic.gdx.scenes.scene2d.ui.Label("  ", uiSkin, "simple"); // spaces provide background padding
		label0.setAlignment(Align.center);
		label0.setFontScale(scale * 0.5f);
		label0.setWidth(smallIconW);
		addClickHandler(label0, savedGame.folder);
		com.badlogic.gdx.scenes.scene2d.ui.Label label1 = new com.badlogic.gdx.scenes.scene2d.ui.Label("  ", uiSkin, "simple"); // spaces provide background padding
		label1.setAlignment(Align.center);
		label1.setFontScale(scale * 0.5f);
		label1.setWidth(smallIconW);
		addClickHandler(label1, savedGame.folder);
		com.badlogic.gdx.scenes.scene2d.ui.Label label2 = new com.badlogic.gdx.scenes.scene2d.ui.Label("  ", uiSkin, "simple"); // spaces provide background padding
		label2.setAlignment(Align.center);
		label2.setFontScale(scale * 0.5f);
		label2.setWidth(smallIconW);
		addClickHandler(label2, savedGame.folder);

		com.badlogic.gdx.scenes.scene2d.ui.Table recruitableTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
		recruitableTable.row();
		// Three rows, one per recruitable slot in order 0 to 2, each exactly smallIconW by
		// smallIconH whether it holds a portrait or a placeholder.
		if (npcPic0 != null) recruitableTable.add(getCharacterImage(npcPic0, (int)(smallIconW), (int)(smallIconH))).height(smallIconH).width(smallIconW);
		else recruitableTable.add(label0).height(smallIconH).width(smallIconW);
		recruitableTable.row();
		if (npcPic1 != null) recruitableTable.add(getCharacterImage(npcPic1, (int)(smallIconW), (int)(smallIconH))).height(smallIconH).width(smallIconW);
		else recruitableTable.add(label1).height(smallIconH).width(smallIconW);
		recruitableTable.row();
		if (npcPic2 != null) recruitableTable.add(getCharacterImage(npcPic2, (int)(smallIconW), (int)(smallIconH))).height(smallIconH).width(smallIconW);
		else recruitableTable.add(label2).height(smallIconH).width(smallIconW);

		com.badlogic.gdx.scenes.scene2d.ui.Table dataTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();

		com.badlogic.gdx.scenes.scene2d.ui.Label tempId = new com.badlogic.gdx.scenes.scene2d.ui.Label(savedGame.folder, uiSkin, "simple");
		tempId.setAlignment(Align.center);
		tempId.setFontScale(scale * 0.5f);
		tempId.setWidth(infoWidth);

		String mainCharName = savedGame.mainCharacterName;
		com.badlogic.gdx.scenes.scene2d.ui.Label tempName = new com.badlogic.gdx.scenes.scene2d.ui.Label(mainCharName, uiSkin, "simple");
		tempName.setAlignment(Align.center);
		tempName.setFontScale(scale * 1.5f);
		tempName.setWidth(infoWidth);

		dataTable.row();
		dataTable.add(tempName).width(infoWidth);

		// The class name passes through Library.toTitleCase before display, after the numeric
		// level.
		String txt = "Level " + savedGame.mainCharacterLevel + " " + Library.toTitleCase(savedGame.mainCharacterClass);
		com.badlogic.gdx.scenes.scene2d.ui.Label tempText = new com.badlogic.gdx.scenes.scene2d.ui.Label(txt, uiSkin, "simple-italic");
		tempText.setAlignment(Align.center);
		tempText.setFontScale(scale * 1.0f);
		tempText.setWidth(infoWidth);
		dataTable.row();
		dataTable.add(tempText).width(infoWidth);

		String saveDate = savedGame.saveDate;
		com.badlogic.gdx.scenes.scene2d.ui.Label tempDate = new com.badlogic.gdx.scenes.scene2d.ui.Label(saveDate, uiSkin, "simple-italic");
		tempDate.setAlignment(Align.center);
		tempDate.setFontScale(scale * 0.75f);
		tempDate.setWidth(infoWidth);
		dataTable.row();
		dataTable.add(tempDate).width(infoWidth);

		// The label is added even when empty, so every row has the same four text lines.
		txt = loaded ?  "(Currently Loaded)" : "";
		com.badlogic.gdx.scenes.scene2d.ui.Label tempLoaded = new com.badlogic.gdx.scenes.scene2d.ui.Label(txt, uiSkin, "simple-italic-red");
		tempLoaded.setAlignment(Align.center);
		tempLoaded.setFontScale(scale * 0.75f);
		tempLoaded.setWidth(infoWidth);
		dataTable.row();
		dataTable.add(tempLoaded).width(infoWidth);

		com.badlogic.gdx.scenes.scene2d.ui.Table invitationTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();

		// Selection is decided at build time from si.selectedId, and the highlight region name
		// comes from the library's colour-blind setting. A click therefore only shows once the row
		// is built again.
		if (si.selectedId.equals(savedGame.folder)) {
			patch = new NinePatch(library.getUITR(library.getColorBlindHighlighter()), 4, 4, 4, 4);
		} else {
			patch = new NinePatch(library.getUITR("small_frame_indented"), 4, 4, 4, 4);
		}
		background = new NinePatchDrawable(patch);

		// Handlers go on the three inner tables, alongside the placeholder labels, not on
		// invitationTable itself.
		addClickHandler(portraitTable, savedGame.folder);
		addClickHandler(recruitableTable, savedGame.folder);
		addClickHandler(dataTable, savedGame.folder);

		// Layout is a spacer row of height gap, then a row of portrait, a smallGap spacer, the
		// recruitable column three icons high, another smallGap spacer and the text column, then
		// another gap spacer.
		invitationTable.row();
		invitationTable.add().height(gap);
		invitationTable.row();
		invitationTable.add(portraitTable).width(iconW).height(iconH).right().padLeft(smallGap);
		invitationTable.add().width(smallGap);
		invitationTable.add(recruitableTable).width(smallIconW).height(smallIconH*3).center();
		invitationTable.add().width(smallGap);
		invitationTable.add(dataTable).width(infoWidth).left().padRight(smallGap);
		invitationTable.row();
		invitationTable.add().height(gap);
		invitationTable.setBackground(background);

		table.row();
		// The row's height is fixed at frameSize * 1.85, e.g. 136.9 at scale 1.0; the passed table
		// is returned.
		table.add(invitationTable).height((float)frameSize * 1.85f);
		return table;
	}

	// create a generic portrait widget centered around the supplied texture
	// note: if tex is null the unknown_head region is shown instead
	public Stack getCharacterImage(Texture tex, int w, int h) {
		Stack portraitStack = new Stack();
		Image frameImage = new Image(portraitFrameTR);
		Image backgroundImage = new Image(gradientGreenTR);
		Image portraitImage;
		if (tex != null) {
			TextureRegion tr = new TextureRegion(tex);
			// Thumbnail textures are flipped vertically before display; library regions such as
			// unknown_head are used unflipped.
			tr.flip(false, true);
			portraitImage = new Image(tr);
		} else {
			TextureRegion tr = library.getUITR("unknown_head");
			portraitImage = new Image(tr);
		}
		portraitStack.setWidth(w);
		portraitStack.setHeight(h);
		// Stack draws children in add order, so the gradient sits behind the portrait and the
		// frame on top.
		portraitStack.add(backgroundImage);
		portraitStack.add(portraitImage);
		portraitStack.add(frameImage);
		return portraitStack;
	}

	public enum sizes {
		SMALL, MEDIUM, LARGE, XLARGE, XXLARGE, XXXLARGE
	}

}
