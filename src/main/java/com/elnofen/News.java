/*
 * Holds one news entry: header and body text, a colored highlight line with details, a color
 * category, the UID of a linked character and an optional icon region. Kryo saving and loading go
 * through the GameLoader string helpers in one fixed field order. The icon is kept as a PNG in the
 * thumbnails folder of the save named by GameLoader.getLastLoadedGameFolder, keyed by the entry's
 * UID. read() creates a pixmap and texture that this object owns and that dispose() releases.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

public class News implements KryoSerializable, Disposable {
    private static final String TAG = "News";
    public enum colors { BLACK, GREEN, RED }
    public String UID;
    public String characterUID;
    public String header;
    public String text;
    public String text1;
    public String colorText;
    public String colorTextDetails;
    public colors colorTextColor;

    private Pixmap storedPX = null;
    private Texture storedTX = null;
    private TextureRegion iconImageTR = null;

    public News() {
        // Each new entry gets a random UUID string. read() replaces it with the saved one, so the
        // thumbnail path stays tied to the stored UID.
        UID = UUID.randomUUID().toString();
    }

    @Override
    public void dispose() {
        // Only the pixmap and texture loaded in read() are released here. A region passed to
        // addIconImageTR is left to its owner.
        if (storedPX != null) {
            storedPX.dispose();
        }
        if (storedTX != null) {
            storedTX.dispose();
        }
    }

    public TextureRegion iconImageTR() {
        return iconImageTR;
    }

    public void addIconImageTR(TextureRegion tr) {
        iconImageTR = tr;
    }

    /**
     * Plural suffix: getS(1f) gives "" and getS(2f) gives "s". The Float is unboxed for the
     * comparison.
     */
    public String getS(Float num) {
        return (num == 1 ? "" : "s");
    }
    private static float round(float d, int decimal) {
        if (decimal < 0) {
            throw new IllegalArgumentException();
        }

        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimal, RoundingMode.HALF_UP);
        return (float) bd.doubleValue();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        // The folder name places the thumbnail inside the save that is currently loaded.
        GameLoader gloader = ScreenManager.getInstance().getGameLoader();
        String savegametitle = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

        try {
            // These writes must stay in the same order as the reads in read(). The stream has no
            // field tags, so inserting or moving one write shifts every later read.
            gloader.kWriteString(output, UID);
            gloader.kWriteString(output, characterUID);
            gloader.kWriteString(output, header);
            gloader.kWriteString(output, text);
            gloader.kWriteString(output, text1);
            gloader.kWriteString(output, colorText);
            gloader.kWriteString(output, colorTextDetails);
            // The enum is stored by its name. read() maps "RED" and "GREEN" back, and any other
            // string becomes BLACK.
            gloader.kWriteString(output, colorTextColor.toString());

            // Portrait
            String relPath = "data\\saved_games\\"+savegametitle+"\\thumbnails\\"+UID.toString()+"_news.png";

            if (iconImageTR != null) {
                // An existing thumbnail is never overwritten, so an icon changed after the first
                // save keeps the old file under the same UID.
                if (!Gdx.files.local(relPath).exists()) {
                    Log.i(TAG, "saving news texture " + relPath);

                    // With an empty characterUID, only the region's pixels are copied to a pixmap
                    // and saved. Otherwise the region's whole backing texture is saved. read()
                    // flips only in the second case.
                    if(characterUID.equals("")) {
                        Pixmap px = ImageManipulation.extractPixmapFromTextureRegion(iconImageTR);
                        if (px != null) {
                            Texture tempTexture = new Texture(px);
                            ScreenManager.getInstance().getSpriterRenderer().saveTexturetoPNG(tempTexture, relPath);
                            px.dispose();
                        }
                    }
                    else {
                        ScreenManager.getInstance().getSpriterRenderer().saveTexturetoPNG(iconImageTR.getTexture(), relPath);
                    }
                }
            } else {
                Log.i(TAG, "texture is null");
            }

        } catch (Exception e) {
            Log.i(TAG, "Error: " + e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }

    @Override
    public void read(Kryo kryo, Input input) {
        GameLoader gloader = ScreenManager.getInstance().getGameLoader();
        String savegametitle = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

        try {
            UID = gloader.kReadString(input);
            characterUID = gloader.kReadString(input);
            header = gloader.kReadString(input);
            Log.i(TAG, "read news (" + UID + "): "+ header);
            text = gloader.kReadString(input);
            text1 = gloader.kReadString(input);
            colorText = gloader.kReadString(input);
            colorTextDetails = gloader.kReadString(input);
            String color = gloader.kReadString(input);
            if(color.equals("RED")) {
                colorTextColor = colors.RED;
            } else if(color.equals("GREEN")) {
                colorTextColor = colors.GREEN;
            } else { colorTextColor = colors.BLACK; }

            // This must build the same path as write(), from the UID just read and the current
            // save folder.
            String relPath = "data\\saved_games\\"+savegametitle+"\\thumbnails\\"+UID.toString()+"_news.png";
            // Portrait
            if (Gdx.files.local(relPath).exists()) {
                Log.i(TAG, "loading news texture " + relPath);
                try {
                    // The pixmap and texture are kept in fields so dispose() can release them. The
                    // region alone would not allow that.
                    storedPX = new Pixmap(Gdx.files.local(relPath));

                    storedTX = new Texture(storedPX);
                    TextureRegion tr = new TextureRegion(storedTX);
                    // The vertical flip is applied only when characterUID is non-empty. That is
                    // the same case in which write() saved the full texture rather than an
                    // extracted pixmap.
                    if(!characterUID.equals("")) { tr.flip(false, true); }
                    iconImageTR = tr;
                } catch (Exception e) {
                    Log.i(TAG, "error: " + e.toString());
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }

    /**
     * Int overload: getS(3) gives "s".
     */
    public String getS(int num) {
        return (num == 1 ? "" : "s");
    }
}
