/*
 * Builds a fixed-size scene2d dialog of device-class buttons and turns a click into stored game
 * settings. The constructor derives every size from scale, picks scroll-pane style names and
 * relabels the buttons for desktop. It then lays everything out through drawButtons. Each click
 * handler writes FPS, on mobile also phone mode, and finally the graphics level through
 * ScreenManager; setGraphics raises the close flag that the caller reads through
 * needToCloseDialog. show(stage) empties the stage before adding the dialog, and the tooltip
 * fields are filled by listeners from addTooltip and read back through the getters.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.math.BigDecimal;
import java.math.RoundingMode;

// Dialog that lets the player pick a graphics level matching their device.
public class GraphicsSelectDialog implements Disposable {
	private final static String TAG = "GraphicsSelectDialog";
	private Stage myStage;
	/**
	 * Field initializers run in order, so this skin must be declared before the four buttons
	 * below, which are built from it.
	 */
	private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
	private static final int TOOPTIP_MAX_CHARS = 100;
	private Boolean wasSetUp = false;
	/**
	 * Private, and set only by setGraphics, so once raised it stays true for this instance.
	 */
	private Boolean needToClose = false;
	private String title = "Select your device type:";
	Label titleLabel;
	Label tooltipLabel;
	/**
	 * Tooltip position as an offset from the dialog size, filled by the addTooltip listener.
	 */
	float tooltipX, tooltipY;
	String tooltip_text = "";
	final TextButton btnLevelOne = new TextButton("Older Tablet", uiSkin, "default");
	final TextButton btnLevelTwo = new TextButton("Older Phone", uiSkin, "default");
	final TextButton btnLevelThree = new TextButton("Newer Tablet", uiSkin, "default");
	final TextButton btnLevelFour = new TextButton("Newer Phone", uiSkin, "default");
	Camera dialogCamera;
	private int dialogHeight, dialogWidth;
	private float scale;
	private int columns;
	private Dialog myDialog;
	private Library library;
	private String vScrollPaneStyle, hScrollPaneStyle;

	/**
	 * All eight sizes are set in the constructor as base pixels times scale, truncated to int; for
	 * example, scale 1.5 gives gap 22 (from 22.5) and buttonSize 144.
	 */
	private int gap, buttonSize, smallGap, medGap, frameSize, iconSize, smallIconSize, valueWidth;

	public enum displayPages {MAP, LOG}


	public GraphicsSelectDialog(final Camera dialogCamera, int width, int height, int columns, final Library library, float scale) {
		this.dialogCamera = dialogCamera;
		this.dialogHeight = height;
		this.dialogWidth = width;
		this.library = library;
		this.scale = scale;
		this.columns = columns;
		myDialog = null;
		// The anonymous subclass fixes the preferred size to the constructor arguments, so table
		// layout cannot grow or shrink the dialog to fit its content.
		myDialog = new Dialog("", uiSkin, "dialog") {
			@Override
			public float getPrefWidth() {
				// force dialog width
				return dialogWidth;
			}

			@Override
			public float getPrefHeight() {
				// force dialog height
				return dialogHeight;
			}
		};

		// Large styles are the default; smaller ones are used on desktop when the window is at
		// most 2200 px wide, and elsewhere when scale is below 1.
		vScrollPaneStyle = "vertical-fancy-large";
		hScrollPaneStyle = "horizontal-fancy-large";
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
			if (Gdx.app.getGraphics().getWidth() <= 2200) {
				vScrollPaneStyle = "vertical-fancy";
				hScrollPaneStyle = "horizontal-fancy";
			}
		} else {
			if (scale < 1) {
				vScrollPaneStyle = "vertical-fancy";
				hScrollPaneStyle = "horizontal-fancy";
			}
		}

		this.gap = (int) (15f * scale);
		this.buttonSize = (int) (96f * scale);
		this.valueWidth = (int) (100f * scale);
		this.smallGap = (int) (5f * scale);
		this.medGap = (int) (10f * scale);
		this.frameSize = (int) (74f * scale);
		this.iconSize = (int) (64f * scale);
		this.smallIconSize = (int) (48f * scale);
		myDialog.setHeight(dialogHeight);
		myDialog.setWidth(dialogWidth);
		// create the dialog buttons
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
			// Only the first three labels change on desktop, because btnLevelFour is laid out only
			// on Android.
			btnLevelOne.getLabel().setText("Lower-end PC\n(4GB or less RAM)");
			btnLevelTwo.getLabel().setText("Modest PC\n(8GB of RAM)");
			btnLevelThree.getLabel().setText("Higher-end PC\n(16GB+ of RAM)");
		} else {
			// mobile device: wide screens (2:1 or more) don't auto-expand the combat log
			if (Library.round(Gdx.app.getGraphics().getWidth()/ Gdx.app.getGraphics().getHeight(), 4) >= 2f) {
				// The width/height division is on ints, so 2340x1080 gives 2 and turns auto-expand
				// off, while 1920x1080 gives 1 and leaves the setting alone.
				ScreenManager.getInstance().setSetting(GameSettings.settingNames.AUTOEXPAND_COMBAT_LOG, false);
			}
		}
		btnLevelOne.getLabel().setFontScale(1.5f);
		// Desktop clicks map buttons one to three to graphics 2, 3 and 4 with FPS 30, 30 and 60.
		// Mobile maps buttons one to four to graphics 0 to 3, with FPS 20, 20, 30 and 30 and phone
		// mode false, true, false, true.
		btnLevelOne.addListener(new ClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void clicked(InputEvent event, float x, float y) {
				tooltip_text = "";
				if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
					setFPS(30);
					setGraphics(2);
				} else {
					setFPS(20);
					setPhoneMode(false);
					setGraphics(0);
				}
			}
		});
		btnLevelTwo.getLabel().setFontScale(1.5f);
		btnLevelTwo.addListener(new ClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void clicked(InputEvent event, float x, float y) {
				tooltip_text = "";
				if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
					setFPS(30);
					setGraphics(3);
				} else {
					setFPS(20);
					setPhoneMode(true);
					setGraphics(1);
				}
			}
		});
		btnLevelThree.getLabel().setFontScale(1.5f);
		btnLevelThree.addListener(new ClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void clicked(InputEvent event, float x, float y) {
				tooltip_text = "";
				if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
					setFPS(60);
					setGraphics(4);
				} else {
					setFPS(30);
					setPhoneMode(false);
					setGraphics(2);
				}
			}
		});
		btnLevelFour.getLabel().setFontScale(1.5f);
		// This handler has no platform branch, since the button is only placed in the layout on
		// Android.
		btnLevelFour.addListener(new ClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void clicked(InputEvent event, float x, float y) {
				tooltip_text = "";
				setFPS(30);
				setPhoneMode(true);
				setGraphics(3);
			}
		});

		drawButtons();
	}

	@Override
	public void dispose() {
		// The skin comes from the library, so it is disposed here only when the library's
		// UISKIN_LOAD flag is true.
		if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD)
			uiSkin.dispose();
	}

	/**
	 * Every click handler calls this last, so FPS and phone mode are already stored when the close
	 * flag rises.
	 */
	public void setGraphics(int graphicsQuality) {
		// store the chosen graphics level and let the dialog close
		ScreenManager.getInstance().setSetting(GameSettings.settingNames.GRAPHICS_QUALITY, graphicsQuality);
		needToClose = true;
	}

	public void setFPS(int fps) {
		ScreenManager.getInstance().setSetting(GameSettings.settingNames.GAME_FPS, fps);
	}

	public void setPhoneMode(Boolean phoneMode) {
		ScreenManager.getInstance().setSetting(GameSettings.settingNames.PHONE_MODE, phoneMode);
	}

	public Boolean wasSetUp() {
		return this.wasSetUp;
	}

	public void markAsSetUp() {
		wasSetUp = true;
	}

	public Boolean needToCloseDialog() {
		return needToClose;
	}

	public String getTooltip() {
		return tooltip_text;
	}

	public float getTooltipX() {
		return tooltipX;
	}

	public float getTooltipY() {
		return tooltipY;
	}

	public void clearTooltip() {
		tooltip_text = "";
	}

	public void show(Stage stage) {
		// The stage is stored even when null; with a real stage every existing actor is removed
		// first, so the dialog replaces whatever was shown.
		myStage = stage;
		if (stage != null) {
			myStage.clear();
			myDialog.show(stage);
		}
	}


	private void clearHeader() {
		// Empties the title and button tables but leaves the content table alone.
		myDialog.getTitleTable().clearChildren();
		myDialog.getButtonTable().clearChildren();
	}

	private void clearInfo() {
		myDialog.getContentTable().clearChildren();
	}

	private void drawButtons() {
		titleLabel = new Label(title, uiSkin, "large-red");
		titleLabel.setText(title);
		titleLabel.setFontScale(scale * 0.9f);
		titleLabel.setAlignment(Align.center);
		titleLabel.setStyle(new Label.LabelStyle(uiSkin.get("large-red", Label.LabelStyle.class)));

		// The text is built in pieces: Android adds the font-size clause, a period is always
		// appended, and the SETTINGS sentence is left out in demo mode.
		String displayText = "This will allow us to set the appropriate graphics level";
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
			displayText = "This will allow us to set the appropriate graphics level and font sizes";
		}
		displayText = displayText + ". ";
		if (!Library.DEMO_MODE) {
			displayText = displayText + "You can always change this later if you desire by going into the SETTINGS menu";
		}

		Label descLabel = new Label(title, uiSkin, "simple-italic");
		descLabel.setText(displayText);
		descLabel.setFontScale(scale * 0.9f);
		descLabel.setAlignment(Align.center);
		descLabel.setWidth(dialogWidth * 0.8f);
		descLabel.setWrap(true);

		titleLabel.setStyle(new Label.LabelStyle(uiSkin.get("large-red", Label.LabelStyle.class)));
		tooltipLabel = new Label(tooltip_text, uiSkin, "simple-italic-small");
		myDialog.getContentTable().setWidth(dialogWidth);
		myDialog.getTitleTable().setWidth(dialogWidth);

		// header: title and description
		myDialog.getTitleTable().row().padTop(1.65f*buttonSize);
		// The row opened above is padded by 1.65 times buttonSize, about 158 px at scale 1, which
		// pushes the title down inside the fixed-height dialog.
		myDialog.getTitleTable().add(titleLabel).height(buttonSize).center();
		myDialog.getTitleTable().row();
		myDialog.getTitleTable().add(descLabel).width(dialogWidth * 0.8f);
		myDialog.getTitleTable().row();
		// This empty cell of gap height separates the description from the content table's
		// buttons.
		myDialog.getTitleTable().add().height(gap);

		Table dialogButtonTable = new Table();
		// With one column, each button gets its own row and a gap-high spacer row. Otherwise
		// buttons sit two to a row with a gap-wide spacer cell and no spacer between rows. Every
		// button is 6 times buttonSize wide and buttonSize high, so 576x96 at scale 1.
		if (columns == 1) {
			dialogButtonTable.row();
			dialogButtonTable.add(btnLevelOne).width((float) buttonSize * 6f).height((float) buttonSize * 1.0f);
			dialogButtonTable.row();
			dialogButtonTable.add().height(gap);
			dialogButtonTable.row();
			dialogButtonTable.add(btnLevelTwo).width((float) buttonSize * 6f).height((float) buttonSize * 1.0f);
			dialogButtonTable.row();
			dialogButtonTable.add().height(gap);
			dialogButtonTable.row();
			dialogButtonTable.add(btnLevelThree).width((float) buttonSize * 6f).height((float) buttonSize * 1.0f);
			dialogButtonTable.row();
			dialogButtonTable.add().height(gap);
			if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
				dialogButtonTable.row();
				dialogButtonTable.add(btnLevelFour).width((float) buttonSize * 6f).height((float) buttonSize * 1.0f);
				dialogButtonTable.row();
				dialogButtonTable.add().height(gap);
			}
		} else {
			// line up buttons two to a row
			dialogButtonTable.row();
			dialogButtonTable.add(btnLevelOne).width((float) buttonSize * 6f).height((float) buttonSize * 1.0f);
			dialogButtonTable.add().width(gap);
			dialogButtonTable.add(btnLevelTwo).width((float) buttonSize * 6f).height((float) buttonSize * 1.0f);
			dialogButtonTable.row();
			dialogButtonTable.add(btnLevelThree).width((float) buttonSize * 6f).height((float) buttonSize * 1.0f);
			dialogButtonTable.add().width(gap);
			if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID)
				dialogButtonTable.add(btnLevelFour).width((float) buttonSize * 6f).height((float) buttonSize * 1.0f);
		}
		myDialog.getContentTable().row();
		// A spacer two buttonSizes high sits above the centred button table.
		myDialog.getContentTable().add().height(buttonSize * 2f);
		myDialog.getContentTable().row();
		myDialog.getContentTable().add(dialogButtonTable).center();
	}

	public void changeHeader() {
		// Table.pad takes top, left, bottom and right, so the content gets buttonSize above it,
		// gap at the sides and medGap below.
		myDialog.getContentTable().top().pad((float) buttonSize, gap, medGap, gap);
		// Starts a new dialog row whose cells are at least iconSize high.
		myDialog.row().minHeight(iconSize);
	}

	/**
	 * Null or empty input comes back unchanged. Only Character.isSpaceChar characters start a new
	 * word, so "hELLO wORLD" becomes "Hello World", but "a\nb" becomes "A\nb" because a newline is
	 * not a space character.
	 */
	public static String toTitleCase(String inputString) {
		if (inputString == null || inputString.isEmpty())
			return inputString;
		StringBuilder sb = new StringBuilder();
		boolean capitalizeNext = true;
		for (char c : inputString.toCharArray()) {
			if (Character.isSpaceChar(c)) {
				capitalizeNext = true;
			} else if (capitalizeNext) {
				c = Character.toTitleCase(c);
				capitalizeNext = false;
			} else {
				c = Character.toLowerCase(c);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static float round(float value, int places) {
		// A negative place count throws before any work is done.
		if (places < 0) throw new IllegalArgumentException();

		// Going through Double.toString rounds the decimal text the float prints as; for example,
		// round(2.125f, 2) gives 2.13 with HALF_UP. The result is cast back to float, so it may
		// not be an exact decimal.
		BigDecimal bd = new BigDecimal(Double.toString(value));
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return (float) bd.doubleValue();
	}

	/**
	 * add tooltips to an actor
	 */
	@SuppressWarnings("static-access")
	private void addTooltip(final Actor actor, final String text) {
		// A null actor gets no listener.
		if (actor != null) {
			actor.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					tooltip_text = text;
					Vector2 coord = actor.localToStageCoordinates(new Vector2(0, 0));
					// The actor's stage origin minus the dialog size; an actor at (300, 200) in an
					// 800x600 dialog gives (-500, -400).
					tooltipX = coord.x - dialogWidth;
					tooltipY = coord.y - dialogHeight;
					Log.i(TAG, "clicked " + actor.toString() + " x:" + tooltipX + ", y:" + tooltipY);
				}
			});
		}
	}

	// Breaks text into lines of at most maxChars, splitting at spaces.
	private String splitText(String text, int maxChars) {
		String out = "";

		while (text.length() > maxChars) {
			// Scans back from the last index allowed on a line to the nearest space, and the space
			// at the break is dropped.
			int i = maxChars - 1;
			while (!text.substring(i, i + 1).equals(" ") && i > 0)
				i--;

			// If no space is found after index 0, only the lines built so far are returned and the
			// rest of the text is discarded.
			if (i == 0)
				return out;
			out += text.substring(0, i) + "\n";
			text = text.substring(i + 1, text.length());
		}

		// For example, "aaa bbb ccc" with maxChars 5 breaks at index 3 twice, giving
		// "aaa\nbbb\nccc".
		out += text;
		return out;
	}
}
