package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	Library library;
	CharacterList characters;

	private Boolean waitScreen;
	private Boolean updateWaitScreen;
	private Boolean didFirstWaitPass;
	private String waitTitle;
	private String waitMessage;
	private float waitCounter;

	private TextureRegion backPanelTexture;
	private TextureRegion leftPanelTexture;
	private TextureRegion leftPanelTexture1;
	private TextureRegion rightPanelTexture;
	private TextureRegion fillerPanelTexture;
	private TextureRegion topLeftCornerPanelTexture;
	private TextureRegion topRightCornerPanelTexture;
	private TextureRegion topPanelTexture;
	private TextureRegion topPanelTexture1;
	private TextureRegion bottomPanelTexture;
	private TextureRegion bottomPanelTexture1;
	private TextureRegion bottomLeftCornerPanelTexture;
	private TextureRegion bottomRightCornerPanelTexture;
	private TextureRegion moneyTexture;
	private TextureRegion logWindowTexture;

	private BitmapFont font;
	private BitmapFont font_log;
	private BitmapFont font_small;
	private BitmapFont fontLog;

	private float uiScale;
	private float uiWScale;
	private float originalUIScale;
	private float screenAspectRatio;

	private String toolTip;
	GlyphLayout layout;

	Boolean usingWideRightPanel;
	private Boolean waitForConfirm;

	private float myWindowHeight;
	private float myWindowWidth;
	private float rightEdge;
	private float logWindowX;

	private actions pendingAction;

	private GameControl myGameControl;
	SpriteBatch batch;

	public Boolean anyoneDamagedArmor()
	{
		Boolean answer = false;

		for(int i = 0; i < characters.size(); i++) {
			CharacterRenderer cr = characters.getCharacters().get(i);
			for(InventoryItem iw: cr.getInventoryComplete())
			{
				if(iw.armor != null)
				{
					if(iw.armor.getDamagePercent(cr,library) > 0)
					{
						// Returns at the first damaged armor piece found in any character's full
						// inventory.
						return true;
					}
				}
			}

		}

		return answer;
	}

	public Boolean anyoneHasLowMorale()
	{
		Log.i("TownActivity",  "anyoneHasLowMorale()");

		Boolean answer = false;

		for(int i = 0; i < characters.size(); i++) {
			CharacterRenderer cr = characters.getCharacters().get(i);

			// The main player is skipped. The loop never stops early, so every companion's morale
			// is logged, and any value below 4.0 counts as low.
			if (cr.isMainPlayer() == false) {
				Log.i("TownActivity", cr.stats.getCharacterName() + " has morale of " + cr.stats.morale);


				if (cr.stats.morale < 4.0) {
					answer = true;
				}
			}
		}

		return answer;
	}

	public void updateWaitScreen() {
		Gdx.gl.glClearColor(0.85f, 0.77f, 0.59f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		float windowHeight = myWindowHeight;
		float windowWidth = myWindowWidth;
		// For example, a width of 1000 gives a tree height of about 808.6, so the tree icon is 250
		// x 202.
		float treeHeight = (float)windowWidth * 0.7031f * 1.15f;

		// The pending action runs only once a first pass has already drawn the wait screen, so
		// that screen is visible while the action works. It then forces one more redraw.
		if(didFirstWaitPass && (pendingAction != actions.NOTHING) && !waitForConfirm) {
			Log.i("TownActivity", "updateWaitScreen() ---> handlePendingAction()");
			updateWaitScreen = true;
			handlePendingAction();
		}

		// Fonts are loaded the first time they are needed.
		if (fontLog == null) {
			loadFonts();
		}

		waitCounter -= Gdx.graphics.getDeltaTime();
		// When the countdown runs out, nothing is drawn this frame. The wait screen is restarted
		// only if it is still active, and didFirstWaitPass stays unchanged on this path.
		if (waitCounter < 0) {
			if (waitScreen) {
				startWaitScreen(waitTitle);
			}
			return;
		}

		float waitTextHeight = 0;
		float maxTextWidth = windowWidth * .8f;
		float heightMod = 0;
		float widthMod = 0;
		if(screenAspectRatio < .52f) {
			widthMod = .2f;
			// heightMod is used only below an aspect ratio of 0.52. For example, a ratio of 0.45
			// and a height of 1000 give 650 * (1 - 0.45 / 0.56) ≈ 128 pixels.
			heightMod = windowHeight * .65f * (1.0f - (screenAspectRatio / 0.56f));
			// This always gives the full width (0.8 + 0.2), which the clamp below cuts to 0.9 of
			// the width.
			maxTextWidth = myWindowWidth * (.8f + widthMod);
		}
		// Only textY is set here; textX is set after the clamp. waitTextHeight is 0, so with no
		// heightMod a height of 1000 gives textY = 500.
		int textX, textY = (int) ((windowHeight * .5f) - (waitTextHeight *.5f) + heightMod);

		if(maxTextWidth > windowWidth * .9f) {
			maxTextWidth = windowWidth * .9f;
		}

		// Centers the text box; for example, (1000 - 800) / 2 = 100.
		textX = (int) ((windowWidth - maxTextWidth) * .5f);

		// Drawing happens only when a redraw is flagged. The flag is cleared afterward, so each
		// request redraws exactly once.
		if(updateWaitScreen) {
			batch.begin();

			fontLog.setColor(Color.BLACK);
			String titleText = waitTitle + " ";
			// The space added above is cut off again by the end index length() - 1, so only the
			// title itself is measured and drawn; the same pairing is used for the message and
			// tooltip.
			layout.setText(fontLog, titleText, 0, titleText.length() - 1, Color.BLACK, maxTextWidth, Align.topLeft, true, null);
			fontLog.draw(batch, titleText, textX, textY + (int)(layout.height * 1.25), 0, titleText.length() - 1, maxTextWidth, Align.center, true, null);


			String messageText = waitMessage + " ";
			ScreenManager.getInstance().getLibrary().drawString(null, batch, fontLog, messageText, textX, textY - (int) (layout.height * 1.0f), maxTextWidth, Align.center, 1.0f);

			String TREE_NAME = "tree_" + library.currentSeason.toString().toLowerCase();

			TextureRegion tr = library.getUITR(TREE_NAME);
			if (tr != null) {
				float iconWidth = windowWidth * 0.25f;
				float iconHeight = treeHeight * 0.25f;
				batch.draw(tr, windowWidth * 0.5f - (iconWidth * 0.5f), textY , iconWidth, iconHeight);
			}

			batch.end();
			Gdx.graphics.requestRendering();
			updateWaitScreen = false;
		}
		didFirstWaitPass = true;
	}

	public void updateLogDisplay()
	{
		int logTextY;
		int logTextX = (int)(logWindowX + leftPanelTexture.getRegionWidth() * uiScale);

		logTextY = (int) ((((float)bottomPanelTexture.getRegionHeight() - 3) * uiScale) - ((bottomPanelTexture.getRegionHeight() - 5) * uiScale - logWindowTexture.getRegionHeight()) * 0.5f);
		font_log.setColor(Color.BLACK);
		batch.begin();

		String messageText = toolTip + " ";
		layout.setText(font_log, messageText, 0, messageText.length()-1, Color.BLACK, 840 * uiScale, Align.topLeft, true, null);
		logTextY -= (int)((logWindowTexture.getRegionHeight() - layout.height) * 0.5f);
		font_log.draw(batch, messageText, logTextX, logTextY, 0, messageText.length()-1, 840 * uiScale, Align.center, true, null);

		batch.end();

	}
	private void updateHUD(float delta)
	{
		float rightEdge = this.rightEdge;
		float myWindowHeight = this.myWindowHeight;

		batch.begin();
		// The number of tiles is the span between the left and right panels divided by the tile
		// width. For example, (1000 - 100 - 50) / 100 = 8.5 rounds to 9, and the loop draws 10 so
		// the last gap is covered.
		int quantity = (int)Math.round((rightEdge - (rightPanelTexture.getRegionWidth() * uiWScale) - (leftPanelTexture.getRegionWidth() * uiScale)) / ((float)bottomPanelTexture.getRegionWidth() * uiScale));
		for (int i = 0; i < quantity + 1; i++) {
			// Each tile is drawn one pixel wider so neighbouring tiles overlap and leave no seam.
			// Tiles start at x = 0 and are drawn before the left panel, which then covers them.
			batch.draw((i % 2 == 0 ? bottomPanelTexture : bottomPanelTexture1), bottomPanelTexture.getRegionWidth() * i * uiScale, 0, 1 + (bottomPanelTexture.getRegionWidth() * uiScale), bottomPanelTexture.getRegionHeight() * uiScale);
		}

		quantity = (int) Math.round((myWindowHeight) / ((float)leftPanelTexture.getRegionHeight() * uiScale));
		for (int i = 0; i < quantity; i++) {
			batch.draw((i % 2 == 0 ? leftPanelTexture : leftPanelTexture1), 0, myWindowHeight - (leftPanelTexture.getRegionHeight() * uiScale) - (leftPanelTexture.getRegionHeight() * i * uiScale), leftPanelTexture.getRegionWidth() * uiScale, leftPanelTexture.getRegionHeight() * uiScale);
		}

		batch.draw(bottomLeftCornerPanelTexture, 0, 0, bottomLeftCornerPanelTexture.getRegionWidth() * uiScale, bottomLeftCornerPanelTexture.getRegionHeight() * uiScale);

		if(usingWideRightPanel) {
			quantity = Math.round(myWindowHeight / backPanelTexture.getRegionHeight());
			// Using <= adds one extra tile past the rounded count. The height here is not scaled,
			// while the width uses uiWScale.
			for (int i = 0; i <= quantity; i++) {
				batch.draw(backPanelTexture, rightEdge - (backPanelTexture.getRegionWidth() * uiWScale), myWindowHeight - (backPanelTexture.getRegionHeight()) - (backPanelTexture.getRegionHeight() * i), backPanelTexture.getRegionWidth() * uiWScale, backPanelTexture.getRegionHeight());
			}
		}
		else {
			quantity = Math.round(rightEdge / backPanelTexture.getRegionWidth());
			for (int i = 0; i < quantity; i++) {
				batch.draw(backPanelTexture, backPanelTexture.getRegionWidth() * i , myWindowHeight - (backPanelTexture.getRegionHeight() * originalUIScale), backPanelTexture.getRegionWidth() , backPanelTexture.getRegionHeight() * originalUIScale);
			}
		}

		// Show your money
		batch.draw(moneyTexture, (leftPanelTexture.getRegionWidth() * uiScale * 0.5f), (bottomPanelTexture.getRegionHeight() - moneyTexture.getRegionHeight()) * uiScale * 0.5f, moneyTexture.getRegionWidth() * uiScale * 0.75f, moneyTexture.getRegionHeight() * uiScale);
		font_log.setColor(Color.WHITE);
		int thisGold = library.money;
		font_log.draw(batch, ""+thisGold, (leftPanelTexture.getRegionWidth() * uiScale) + (moneyTexture.getRegionWidth() * uiScale * 0.75f), (bottomPanelTexture.getRegionHeight() * uiScale) - ((bottomPanelTexture.getRegionHeight() * uiScale - font.getCapHeight()) * 0.5f));
		font_small.setColor(Color.WHITE);
		font_small.draw(batch, "" + myGameControl.getVersion(), leftPanelTexture.getRegionWidth() * uiScale, 7 * uiScale + font_small.getCapHeight());


		batch.end();

	}

	private void updateHUDRight(float delta)
	{
		float rightEdge = this.rightEdge;
		float myWindowHeight = this.myWindowHeight;

		batch.begin();
		// Tiles step by height - 2 so each one overlaps the last by two source pixels. Using ceil
		// makes sure the full window height is covered.
		for (int i = 0; i < Math.ceil(myWindowHeight / ((rightPanelTexture.getRegionHeight() - 2) * uiScale)); i++) {
			batch.draw(rightPanelTexture, rightEdge - (rightPanelTexture.getRegionWidth() * uiWScale), myWindowHeight - ((rightPanelTexture.getRegionHeight() - 2) * uiScale) - ((rightPanelTexture.getRegionHeight() - 2) * i * uiScale), rightPanelTexture.getRegionWidth() * uiWScale, rightPanelTexture.getRegionHeight() * uiScale);
		}
		// The filler fills any space between rightEdge and the window's right edge.
		if (rightEdge != myWindowWidth) {
			for (int i = 0; i < Math.ceil(myWindowHeight / ((fillerPanelTexture.getRegionHeight() - 2) * uiScale)); i++) {
				for (int j = 0; j < Math.ceil((myWindowWidth - rightEdge) / ((fillerPanelTexture.getRegionWidth() - 2) * uiScale)); j++) {
					batch.draw(fillerPanelTexture, rightEdge + (fillerPanelTexture.getRegionWidth() * uiScale * j), myWindowHeight - ((fillerPanelTexture.getRegionHeight() - 2) * uiScale) - ((fillerPanelTexture.getRegionHeight() - 2) * i * uiScale), fillerPanelTexture.getRegionWidth() * uiScale, fillerPanelTexture.getRegionHeight() * uiScale);
				}
			}
		}

		batch.draw(bottomRightCornerPanelTexture, rightEdge - (bottomRightCornerPanelTexture.getRegionWidth() * uiWScale), 0, bottomRightCornerPanelTexture.getRegionWidth() * uiWScale, bottomRightCornerPanelTexture.getRegionHeight() * uiScale);
		batch.draw(topRightCornerPanelTexture, rightEdge  - (topRightCornerPanelTexture.getRegionWidth() * uiWScale), myWindowHeight - (topRightCornerPanelTexture.getRegionHeight() * originalUIScale), topRightCornerPanelTexture.getRegionWidth() * uiWScale, topRightCornerPanelTexture.getRegionHeight() * originalUIScale);

		// Log
		batch.draw(logWindowTexture, logWindowX, ((bottomPanelTexture.getRegionHeight() - 5) * uiScale - ((float)logWindowTexture.getRegionHeight()) * uiScale) * 0.5f, logWindowTexture.getRegionWidth() * uiScale, logWindowTexture.getRegionHeight() * uiScale);

		batch.end();
	}

	private void updateHUDTop(float delta)
	{
		float rightEdge = this.rightEdge;
		float myWindowHeight = this.myWindowHeight;

		batch.begin();
		// Casting to int floors the count and <= adds one more tile, so the top row reaches the
		// right panel.
		for (int i = 0; i <= (int) ((rightEdge - (rightPanelTexture.getRegionWidth() * uiWScale) - (leftPanelTexture.getRegionWidth() * uiScale)) / (topPanelTexture.getRegionWidth() * uiScale)); i++) {
			batch.draw((i % 2 == 0 ? topPanelTexture : topPanelTexture1), topPanelTexture.getRegionWidth() * i * uiScale, myWindowHeight - (topPanelTexture.getRegionHeight() * originalUIScale), 1 + (topPanelTexture.getRegionWidth() * uiScale), topPanelTexture.getRegionHeight() * originalUIScale);
		}

		batch.draw(topLeftCornerPanelTexture, 0, myWindowHeight - (topLeftCornerPanelTexture.getRegionHeight() * originalUIScale), topLeftCornerPanelTexture.getRegionWidth() * uiScale, topLeftCornerPanelTexture.getRegionHeight() * originalUIScale);
		batch.draw(topRightCornerPanelTexture, rightEdge - (topRightCornerPanelTexture.getRegionWidth() * uiWScale), myWindowHeight - (topRightCornerPanelTexture.getRegionHeight() * originalUIScale), topRightCornerPanelTexture.getRegionWidth() * uiWScale, topRightCornerPanelTexture.getRegionHeight() * originalUIScale);

		batch.end();
	}

}
