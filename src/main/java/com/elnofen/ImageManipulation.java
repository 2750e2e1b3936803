/*
 * Builds recoloured character-part images from PNG sheets and their colour-key masks, and provides
 * the pixel helpers that this relies on. Each loader looks for the image in internal storage
 * first, then in local storage, and reads every companion file (mask, join, paste, cropper, erase
 * mask) from that same storage. In a mask, exact red, green, blue, magenta, cyan and yellow
 * values, or their one- or two-step variants, tell combinePixmaps which art pixels to repaint with
 * a base, dark or light colour, or with an 80 percent shade of one. loadInventoryTexture picks a
 * loader from a part's settings, then pads, rotates and scales the result into a 256-pixel
 * thumbnail. Returned pixmaps and textures belong to the caller, who must dispose them.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.File;
import java.util.Iterator;

/**
 * Holds only static helpers and static final constants, with no instance state, so every method
 * works only on the pixmaps and textures it is given or loads from storage.
 */
public class ImageManipulation {
    private final static String TAG = "ImageManipulation";

    /**
     * Side length of the square inventory thumbnails. getSinglePartPixmap and
     * getMultiplePartPixmap scale their chosen rectangle to exactly this size, so a 128-pixel crop
     * is doubled and a 512-pixel canvas is halved.
     */
    public static final int INVENTORY_THUMBNAIL_WIDTH = 256;
    public static final int INVENTORY_THUMBNAIL_HEIGHT = 256;

    /**
     * One step of an 8-bit channel as a float, with two steps below it. Color.rgba8888 turns 1/255
     * back into the byte 1, so the key variants below differ from the pure colours by exactly one
     * or two units in a channel.
     */
    public static final float ONE_DIV_255 = 1f / 255f;
    public static final float TWO_DIV_255 = 2f / 255f;

    /**
     * Fully transparent black; together with blank1 (transparent white), these are the values
     * treated as empty when merging, cropping and recolouring. Only these exact words count, so a
     * zero-alpha pixel with any other RGB is still processed.
     */
    static final int blank = Color.rgba8888(0f, 0f, 0f, 0f);
    static final int blank1 = Color.rgba8888(1f, 1f, 1f, 0f);

    /**
     * Mask key colours, compared as exact RGBA8888 ints. Red, green and blue select the plain
     * tints; magenta, yellow and cyan select the shaded tints. The numbered variants below also
     * match mask pixels whose other channels are 1 or 2 instead of 0.
     */
    static final int mcR = Color.rgba8888(1f, 0f, 0f, 1f);
    static final int mcG = Color.rgba8888(0f, 1f, 0f, 1f);
    static final int mcB = Color.rgba8888(0f, 0f, 1f, 1f);
    static final int mcP = Color.rgba8888(1f, 0f, 1f, 1f);
    static final int mcY = Color.rgba8888(1f, 1f, 0f, 1f);
    static final int mcC = Color.rgba8888(0f, 1f, 1f, 1f);
    /**
     * One-step variants. mcR1 is red with both green and blue at 1, mcR2 has only green at 1, and
     * mcR3 has only blue at 1; the green and blue families follow the same pattern.
     */
    static final int mcR1 = Color.rgba8888(1f, ONE_DIV_255, ONE_DIV_255, 1f);
    static final int mcG1 = Color.rgba8888(ONE_DIV_255, 1f, ONE_DIV_255, 1f);
    static final int mcB1 = Color.rgba8888(ONE_DIV_255, ONE_DIV_255, 1f, 1f);
    static final int mcP1 = Color.rgba8888(1f, ONE_DIV_255, 1f, 1f);
    static final int mcY1 = Color.rgba8888(1f, 1f, ONE_DIV_255, 1f);
    static final int mcC1 = Color.rgba8888(ONE_DIV_255, 1f, 1f, 1f);
    static final int mcR2 = Color.rgba8888(1f, ONE_DIV_255, 0f, 1f);
    static final int mcG2 = Color.rgba8888(ONE_DIV_255, 1f, 0f, 1f);
    static final int mcB2 = Color.rgba8888(ONE_DIV_255, 0f, 1f, 1f);
    static final int mcR3 = Color.rgba8888(1f, 0f, ONE_DIV_255, 1f);
    static final int mcG3 = Color.rgba8888(0f, 1f, ONE_DIV_255, 1f);
    static final int mcB3 = Color.rgba8888(0f, ONE_DIV_255, 1f, 1f);

    /**
     * Two-step variants, built the same way as the 1/255 set. The five-argument combinePixmaps and
     * maskPixmap match them; the six-argument combinePixmaps does not.
     */
    static final int mcR4 = Color.rgba8888(1f, TWO_DIV_255, TWO_DIV_255, 1f);
    static final int mcG4 = Color.rgba8888(TWO_DIV_255, 1f, TWO_DIV_255, 1f);
    static final int mcB4 = Color.rgba8888(TWO_DIV_255, TWO_DIV_255, 1f, 1f);
    static final int mcP4 = Color.rgba8888(1f, TWO_DIV_255, 1f, 1f);
    static final int mcY4 = Color.rgba8888(1f, 1f, TWO_DIV_255, 1f);
    static final int mcC4 = Color.rgba8888(TWO_DIV_255, 1f, 1f, 1f);
    static final int mcR5 = Color.rgba8888(1f, TWO_DIV_255, 0f, 1f);
    static final int mcG5 = Color.rgba8888(TWO_DIV_255, 1f, 0f, 1f);
    static final int mcB5 = Color.rgba8888(TWO_DIV_255, 0f, 1f, 1f);
    static final int mcR6 = Color.rgba8888(1f, 0f, TWO_DIV_255, 1f);
    static final int mcG6 = Color.rgba8888(0f, 1f, TWO_DIV_255, 1f);
    static final int mcB6 = Color.rgba8888(0f, TWO_DIV_255, 1f, 1f);

    /**
     * Cuts the width by height rectangle at (x, y) out of a sheet, optionally thickens its dark
     * lines first, and recolours the cut using the matching rectangle of the sheet's mask. Returns
     * null when the sheet is in neither storage or on any exception. With no mask file, the cut
     * comes back uncoloured. The caller owns the returned pixmap.
     */
    public static Pixmap loadCompositePartPX (String imagePath, String imageFileName, int x, int y, int width, int height, Color base, Color dark,
                                              Color light, String selectedSpecialLoaderParam, Boolean thick){
        Boolean internal = false;
        try {
            // Internal storage wins when the file exists in both. The flag then decides where the
            // mask is looked up too, so a mask must sit in the same storage as its sheet.
            if (Gdx.files.internal(imagePath + imageFileName).exists()){
                internal = true;
            }else if (Gdx.files.local(imagePath + imageFileName).exists()){
                internal = false;
            }else{
                return null;
            }

            // Empty unless the params hold a mask_id entry; mask_id=2, for example, selects the
            // file ending ' mask2.png'.
            String maskIdentifier = getmaskIndex(selectedSpecialLoaderParam);

            Pixmap pixmap = null;
            if (internal == true) {
                pixmap = new Pixmap(Gdx.files.internal(imagePath + imageFileName));
            }else {
                pixmap = new Pixmap(Gdx.files.local(imagePath + imageFileName));
            }

            // thickenBlackLines works in place and returns the same object, so the later dispose
            // of pixmap still covers it.
            if (thick){
                pixmap = thickenBlackLines (pixmap);
            }

            Pixmap pxTex = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            // This seven-argument drawPixmap draws the source rectangle that starts at (x, y) onto
            // the origin of the new pixmap, which is how the crop is made.
            pxTex.drawPixmap(pixmap, 0, 0, x, y, width, height);

            Pixmap pxMask = null;

            // The mask name replaces '.png' with ' mask<id>.png' and then strips '_flip' and
            // '_noflip', so flipped and unflipped variants share one mask: 'sword_flip.png' with
            // mask_id=2 gives 'sword mask2.png'. The strip runs over the whole path, folder names
            // included.
            String maskfName = (imagePath + imageFileName.replace(".png", " mask" + maskIdentifier + ".png")).replace("_flip", "").replace("_noflip", "");
            Boolean flipIt = false;
            Boolean mask_exists = false;
            if (internal == true) {
                if ((Gdx.files.internal(maskfName).exists()) ) {
                    mask_exists = true;
                }
            }else {
                if ( (Gdx.files.local(maskfName).exists()) ) {
                    mask_exists = true;
                }
            }

            if (mask_exists) {
                Pixmap fullmask = null;
                if (internal == true) {
                    fullmask = new Pixmap(Gdx.files.internal(maskfName));
                } else {
                    fullmask = new Pixmap(Gdx.files.local(maskfName));
                }

                pxMask = new Pixmap(width, height, Pixmap.Format.RGBA8888);
                // The mask is cut with the same rectangle, so mask pixels and art pixels line up
                // one to one inside combinePixmaps.
                pxMask.drawPixmap(fullmask, 0, 0, x, y, width, height);

                // An empty param string takes the plain recolour. Any other string goes to the
                // variant that reads alpha, pass and cut settings from it. A null param string
                // throws here, ending in the catch and a null result.
                if (selectedSpecialLoaderParam.equals("")) {
                    pxTex = combinePixmaps(pxTex, pxMask, base, dark, light);
                }else{
                    pxTex = combinePixmaps(pxTex, pxMask, base, dark, light, selectedSpecialLoaderParam);
                }
                pxMask.dispose();
                fullmask.dispose();
            }

            // Only the loaded sheet is freed here. pxTex was recoloured in place by combinePixmaps
            // and is handed to the caller.
            pixmap.dispose();
            return pxTex;
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("loadCompositePartPX()", e);
            return null;
        }
    }

    /**
     * Cuts a rectangle from an already loaded pixmap. When scale is not 1, it stretches the cut to
     * width*scale by height*scale, truncated: a 100 by 60 cut at 1.5 becomes 150 by 90. pxFull is
     * not disposed, null input gives null, and the caller owns the returned pixmap.
     */
    public static Pixmap cropCompositePartPX (Pixmap pxFull, int x, int y, int width, int height, float scale ){
        Pixmap pxResized = null;
        try {
            if (pxFull == null){
                return null;
            }
            Pixmap pxCropped = new Pixmap ( width, height, Pixmap.Format.RGBA8888);
            pxCropped.drawPixmap(pxFull, 0, 0, x, y, width, height);

            if (scale != 1) {
                pxResized = new Pixmap((int) ((float) width * scale), (int) ((float) height * scale), Pixmap.Format.RGBA8888);
                pxResized.drawPixmap(pxCropped, 0, 0, width, height, 0, 0, (int) ((float) width * scale), (int) ((float) height * scale));
                // The unscaled cut is freed once it has been copied, so only one of the two
                // pixmaps ever leaves the method.
                pxCropped.dispose();
                pxCropped = null;
                return pxResized;
            }else{
                return pxCropped;
            }
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("cropCompositePartPX()", e);
            return pxResized;
        }

    }

    /**
     * Loads a whole image, recolours it with its mask, and applies the assembly steps named in
     * selectedSpecialLoaderParam: joining it onto another image, pasting a second part on top, and
     * cropping with cropper masks. The params are ';'-separated key=value entries. A non-integer
     * value for a numeric key throws NumberFormatException, and the method returns null. The
     * caller owns the returned pixmap.
     */
    public static Pixmap loadSinglePartPX (String imagePath, String imageFileName, Color base, Color dark,
                                           Color light, String selectedSpecialLoaderParam, Boolean thick){
        Pixmap pixmapTEST=null;
        Boolean internal = false;
        Boolean verboseDebug = false;

        try {
            if (Gdx.files.internal(imagePath + imageFileName).exists()){
                internal = true;
            }else if (Gdx.files.local(imagePath + imageFileName).exists()){
                internal = false;
            }else{
                return null;
            }

            // maskIdentifier is only used when the params name a mask_id; otherwise the unnumbered
            // mask is used.
            String maskIdentifier = getmaskIndex(selectedSpecialLoaderParam);


            if (internal == true) {
                pixmapTEST = new Pixmap(Gdx.files.internal(imagePath + imageFileName));
            }else{
                pixmapTEST = new Pixmap(Gdx.files.local(imagePath + imageFileName));
            }

            // Thickening happens before any join or paste, so joined and pasted pieces keep their
            // original line weight.
            if (thick){
                pixmapTEST = thickenBlackLines (pixmapTEST);
            }

            String maskfName1="";
            String maskfName2="";
            Pixmap pxMask1=null;

            Pixmap rightHalf1 = null;
            String cropFName="";
            String cropFName1="";
            int yOffset2=0;
            int xOffset2=0;
            int yOffset=0;
            int xOffset=0;
            int cropperYOffset=0;
            int cropperXOffset=0;
            int cropperYOffset1=0;
            int cropperXOffset1=0;
            String secPart = "";
            String secPartFolder = "";
            String partParam = "";
            String partParamPath = "";
            Boolean cropper = false;

            // A mask_id entry skips all other parsing: only the numbered mask is used, and any
            // join, paste or cropper entries in the same string are ignored.
            if (selectedSpecialLoaderParam.contains("mask_id")) {
                maskfName1 = imagePath + imageFileName.replace(".png", " mask" + maskIdentifier + ".png");
            }else{
                // Without mask_id, the mask name is always '<name> mask.png', whatever the entries
                // below say.
                maskfName1 = imagePath + imageFileName.replace(".png", " mask" + ".png");
                String [] splits = selectedSpecialLoaderParam.split(";");
                // Entries are handled in the order written, and join uses xOffset as it stands
                // when join is reached. So 'xOffset=4;join=arm' shifts the art by 4, while
                // 'join=arm;xOffset=4' does not; the later mask merge always uses the final value.
                for (int i = 0; i < splits.length; i++) {
                    String[] pairs = splits[i].split("=");
                    if (pairs[0].equals("join")) {
                        String maskfName2Name = pairs[1] + ".png";

                        Boolean join_exists = false;
                        if (internal == true) {
                            if (Gdx.files.internal(imagePath + maskfName2Name).exists()) {
                                join_exists = true;
                            }
                        }else{
                            if (Gdx.files.local(imagePath + maskfName2Name).exists()) {
                                join_exists = true;
                            }
                        }

                        if (join_exists) {
                            if (internal == true) {
                                rightHalf1 = new Pixmap(Gdx.files.internal(imagePath + maskfName2Name));
                            }else {
                                rightHalf1 = new Pixmap(Gdx.files.local(imagePath + maskfName2Name));
                            }

                            // Draws the part onto the join image at (xOffset, 0) with overwrite
                            // blending (the last argument is false), skipping the part's blank
                            // pixels. The join image then becomes the part, copied so rightHalf1
                            // can be freed. The result takes the join image's size, so any part of
                            // the art beyond it is lost.
                            mergePixmaps (rightHalf1, pixmapTEST, xOffset, 0, verboseDebug);
                            pixmapTEST.dispose();
                            pixmapTEST = copyPixmap(rightHalf1);
                            if (rightHalf1 != null) {
                                rightHalf1.dispose();
                            }
                            if (verboseDebug) {
                                Log.i (TAG, "part merged with " + maskfName2Name + " yOffset=" + yOffset);
                            }
                        }
                        // The join mask name is recorded even when the join image was missing. The
                        // mask stage later opens that file whenever the part's own mask exists,
                        // and a missing file there throws, giving a null result.
                        maskfName2 = imagePath + maskfName2Name.replace(".png", " mask.png");
                        if (verboseDebug) {
                            Log.i (TAG, "join mask=" + maskfName2);
                        }

                    }else if (pairs[0].equals("cropmask")) {
                        // Cropper file names are used as given, with no imagePath prefix. Clearing
                        // the param string sends the later recolour down the plain five-argument
                        // path, so alpha and cut entries stop applying; the loop keeps going over
                        // the entries already split.
                        cropper = true;
                        cropFName=pairs[1];
                        if (verboseDebug) {
                            Log.i (TAG, "crop mask=" + cropFName);
                        }
                        selectedSpecialLoaderParam ="";

                    }else if (pairs[0].equals("cropmask1")) {
                        cropper = true;
                        cropFName1 = pairs[1];
                        if (verboseDebug) {
                            Log.i (TAG, "crop mask1=" + cropFName1);
                        }
                        selectedSpecialLoaderParam ="";

                    }else if (pairs[0].equals("paste")) {
                        // paste, pasteReplace and pastePartFile must all be set for the paste step
                        // to run; pastePartFilePath is optional.
                        secPart=pairs[1];
                    }else if (pairs[0].equals("pasteReplace")) {
                        secPartFolder=pairs[1];
                    }else if (pairs[0].equals("pastePartFile")) {
                        partParam = pairs[1];
                    }else if (pairs[0].equals("pastePartFilePath")) {
                        partParamPath = pairs[1];
                        // This entry is logged whether or not verboseDebug is on.
                        Log.i (TAG, "pastePartFilePath=" + partParamPath);
                    }else if (pairs[0].equals("yOffset")) {
                        // yOffset does not move the joined art. It is only added to pasteYOffset
                        // when the paste mask is merged, and it appears in log lines.
                        yOffset=Integer.valueOf(pairs[1]);
                    }else if (pairs[0].equals("xOffset")) {
                        xOffset=Integer.valueOf(pairs[1]);
                    }else if (pairs[0].equals("pasteYOffset")) {
                        yOffset2=Integer.valueOf(pairs[1]);
                    }else if (pairs[0].equals("pasteXOffset")) {
                        xOffset2=Integer.valueOf(pairs[1]);
                    }else if (pairs[0].equals("cropperYOffset")) {
                        // Any cropper offset entry turns on the crop stage even without a cropmask
                        // entry. In that case only a 'cropper mask.png' file in imagePath can take
                        // effect.
                        cropperYOffset=Integer.valueOf(pairs[1]);
                        cropper = true;
                        if (verboseDebug) {
                            Log.i (TAG, "cropperYOffset=" + cropperYOffset);
                        }
                    }else if (pairs[0].equals("cropperXOffset")) {
                        cropperXOffset=Integer.valueOf(pairs[1]);
                        cropper = true;
                        if (verboseDebug) {
                            Log.i (TAG, "cropperXOffset=" + cropperXOffset);
                        }
                    }else if (pairs[0].equals("cropperYOffset1")) {
                        cropperYOffset1=Integer.valueOf(pairs[1]);
                        cropper = true;
                        if (verboseDebug) {
                            Log.i (TAG, "cropperYOffset1=" + cropperYOffset1);
                        }
                    }else if (pairs[0].equals("cropperXOffset1")) {
                        cropperXOffset1=Integer.valueOf(pairs[1]);
                        cropper = true;
                        if (verboseDebug) {
                            Log.i (TAG, "cropperXOffset1=" + cropperXOffset1);
                        }
                    }
                }

            }

            // add the part to the pixmap here

            if (! secPart.equals("") && !secPartFolder.equals("") && !partParam.equals("")) {
                // The paste file lives in a sibling folder: every occurrence of pasteReplace in
                // imagePath is replaced by paste. With imagePath 'data/arms/', pasteReplace=arms,
                // paste=hands and pastePartFile=glove, the file is 'data/hands/glove.png'. Adding
                // pastePartFilePath=extra gives 'extra/glove.png' instead, using the platform
                // separator.
                String fName = imagePath.replace(secPartFolder, secPart);
                fName += partParam + ".png";
                if (!partParamPath.equals("")){
                    fName = partParamPath + File.separator + partParam + ".png";
                }
                // The paste file must be in the same storage as the main image; if it is missing,
                // the step is skipped without an error.
                Boolean paste_exists = false;
                if (internal == true) {
                    if (Gdx.files.internal(fName).exists()) {
                        paste_exists = true;
                    }
                }else{
                    if (Gdx.files.local(fName).exists()) {
                        paste_exists = true;
                    }
                }

                if (paste_exists) {
                    Pixmap rightHalf2 = null;
                    if (internal == true) {
                        rightHalf2 = new Pixmap(Gdx.files.internal(fName));
                    }else {
                        rightHalf2 = new Pixmap(Gdx.files.local(fName));
                    }
                    // Pasted with overwrite blending at (pasteXOffset, pasteYOffset); pixels that
                    // fall outside the part are dropped.
                    mergePixmaps (pixmapTEST, rightHalf2, xOffset2, yOffset2, verboseDebug);
                    if (rightHalf2 != null){
                        rightHalf2.dispose();
                    }
                    if (verboseDebug) {
                        Log.i (TAG, "part " + fName + " pasted on, yOffset=" + yOffset2);
                    }
                }else if (verboseDebug) {
                    Log.i (TAG, "paste part not found: " + fName);
                }
            }

            // Flip suffixes are stripped from the mask name only, so 'arm_flip.png' is coloured
            // with 'arm mask.png'.
            maskfName1 = maskfName1.replace("_flip", "").replace("_noflip", "");
            Boolean flipIt = false;
            Boolean mask_exists = false;
            if (internal == true) {
                if ( Gdx.files.internal(maskfName1).exists() ) {
                    mask_exists = true;
                }
            }else {
                if ( Gdx.files.local(maskfName1).exists() ) {
                    mask_exists = true;
                }
            }

            // When the mask is missing, the part is returned with its original colours, but joins,
            // pastes and crops still apply.
            if (mask_exists) {
                if (verboseDebug) {
                    Log.i (TAG, "Mask=" + maskfName1);
                }
                if (internal == true) {
                    pxMask1 = new Pixmap(Gdx.files.internal(maskfName1));
                }else {
                    pxMask1 = new Pixmap(Gdx.files.local(maskfName1));
                }

                // maskfName2 is set only by a join entry.
                if (!maskfName2.equals("")) {
                    if (verboseDebug) {
                        Log.i (TAG, "merge Mask=" + maskfName2);
                    }
                    Pixmap pxMask2 = null;
                    if (internal == true) {
                        pxMask2 = new Pixmap(Gdx.files.internal(maskfName2));
                    }else {
                        pxMask2 = new Pixmap(Gdx.files.local(maskfName2));
                    }
                    // The part's mask is laid onto the join mask at the final parsed xOffset, so
                    // the mask takes on the joined image's layout the way the art did.
                    mergePixmaps (pxMask2, pxMask1, xOffset, 0, verboseDebug);
                    pxMask1.dispose();
                    pxMask1 = copyPixmap(pxMask2);
                    if (pxMask2 != null) {
                        pxMask2.dispose();
                    }
                    pxMask2 = null;
                    if (verboseDebug) {
                        Log.i (TAG, "Mask merged with " + maskfName2 + " yOffset=" + yOffset);
                    }

                }

                // The paste mask is '<pastePartFile> mask.png' beside the paste file. When it is
                // missing, the part's mask is used as it stands.
                if (! secPart.equals("") && !secPartFolder.equals("") && !partParam.equals("")) {
                    String fName=imagePath.replace(secPartFolder, secPart);
                    fName += partParam + " mask.png";
                    if (!partParamPath.equals("")){
                        fName = partParamPath + File.separator + partParam + " mask.png";
                    }
                    if (verboseDebug) {
                        Log.i (TAG, "paste Mask=" + fName);
                    }
                    Boolean paste_mask_exists = false;
                    if (internal == true) {
                        if (Gdx.files.internal(fName).exists()) {
                            paste_mask_exists = true;
                        }
                    }else{
                        if (Gdx.files.local(fName).exists()) {
                            paste_mask_exists = true;
                        }
                    }

                    if (paste_mask_exists) {
                        Pixmap rightHalf2 = null;
                        if (internal == true) {
                            rightHalf2 = new Pixmap(Gdx.files.internal(fName));
                        }else {
                            rightHalf2 = new Pixmap(Gdx.files.local(fName));
                        }
                        // The paste mask is offset by yOffset plus pasteYOffset: with yOffset=3
                        // and pasteYOffset=10, it is drawn from row 13.
                        mergePixmaps (pxMask1, rightHalf2, xOffset2, yOffset + yOffset2, verboseDebug);
                        if (rightHalf2 != null) {
                            rightHalf2.dispose();
                        }
                        if (verboseDebug) {
                            Log.i(TAG, "paste Mask " + fName + " pasted on, yOffset=" + yOffset2);
                        }
                    }else if (verboseDebug) {
                        Log.i (TAG, "paste part mask not found: " + fName);
                    }
                }

                if (verboseDebug) {
                    Log.i (TAG, "combining mask pixmaps");
                }

                // The whole param string is passed on. Entries such as join=arm fail the numeric
                // check in the six-argument version, and entries such as pasteYOffset=10 match no
                // setting there, so both are skipped.
                if (selectedSpecialLoaderParam.equals("")) {
                    pixmapTEST = combinePixmaps(pixmapTEST, pxMask1, base, dark, light);
                }else{
                    pixmapTEST = combinePixmaps(pixmapTEST, pxMask1, base, dark, light, selectedSpecialLoaderParam);
                }

                pxMask1.dispose();
                pxMask1 = null;

            }else{
                if (verboseDebug) {
                    Log.i (TAG, "Mask " + maskfName1 + " not found!");
                }
            }

            // A 'cropper mask.png' beside the image takes precedence. When it exists, the cropmask
            // and cropmask1 files are not used at all, and only cropperYOffset is applied, with x
            // fixed at 0.
            if (cropper == true) {
                Pixmap pxMaskCropper = null;
                String cropperFilename = imagePath + "cropper mask" + ".png";
                Boolean cropper_mask_exists = false;
                if (internal == true) {
                    if (Gdx.files.internal(cropperFilename).exists()) {
                        cropper_mask_exists = true;
                    }
                }else{
                    if (Gdx.files.local(cropperFilename).exists()) {
                        cropper_mask_exists = true;
                    }
                }
                if ( cropper_mask_exists ) {
                    if (verboseDebug) {
                        Log.i(TAG, "cropper Mask=" + cropperFilename);
                    }

                    if (internal == true) {
                        pxMaskCropper = new Pixmap(Gdx.files.internal(cropperFilename));
                    }else {
                        pxMaskCropper = new Pixmap(Gdx.files.local(cropperFilename));
                    }
                    // cropPixmapByMask clears every part pixel that lies under a non-empty
                    // cropper-mask pixel.
                    pixmapTEST = cropPixmapByMask(pixmapTEST, pxMaskCropper, 0, cropperYOffset);
                    if (pxMaskCropper != null) {
                        pxMaskCropper.dispose();
                    }
                    pxMaskCropper = null;
                    if (verboseDebug) {
                        Log.i(TAG, "cropper mask " + cropperFilename + " used");
                    }
                }else{


                    if (  !cropFName.equals("")){

                        Boolean mask_exists1 = false;
                        if (internal == true) {
                            if (Gdx.files.internal(cropFName).exists()) {
                                mask_exists1 = true;
                            }
                        }else{
                            if (Gdx.files.local(cropFName).exists()) {
                                mask_exists1 = true;
                            }
                        }


                        if (mask_exists1) {
                            if (verboseDebug) {
                                Log.i(TAG, "cropFName=" + cropFName);
                            }
                            if (internal == true) {
                                pxMaskCropper = new Pixmap(Gdx.files.internal(cropFName));
                            }else{
                                pxMaskCropper = new Pixmap(Gdx.files.local(cropFName));
                            }
                            // The cropmask file keeps only what lies under pure red, green or blue
                            // mask pixels, and it also clears every row below the mask's last row.
                            pixmapTEST = cropPixmapByInverseMask(pixmapTEST, pxMaskCropper, cropperXOffset, cropperYOffset);
                            if (pxMaskCropper != null) {
                                pxMaskCropper.dispose();
                            }
                            pxMaskCropper = null;
                            if (verboseDebug) {
                                Log.i(TAG, "cropper mask " + cropFName + " used, yOffset=" + cropperYOffset + " xOffset=" + cropperXOffset);
                            }
                        }else if (verboseDebug) {
                            Log.i(TAG, "cropper mask not found: " + cropFName + ", yOffset=" + cropperYOffset);
                        }
                    }



                    // cropmask1 runs after cropmask, so both can trim the same part: first the
                    // keyed area is kept, then the area under the second mask is cleared.
                    if (  !cropFName1.equals("")){

                        Boolean mask_exists1 = false;
                        if (internal == true) {
                            if (Gdx.files.internal(cropFName1).exists()) {
                                mask_exists1 = true;
                            }
                        }else{
                            if (Gdx.files.local(cropFName1).exists()) {
                                mask_exists1 = true;
                            }
                        }


                        if (mask_exists1) {
                            if (verboseDebug) {
                                Log.i(TAG, "cropFName1=" + cropFName1);
                            }
                            if (internal == true) {
                                pxMaskCropper = new Pixmap(Gdx.files.internal(cropFName1));
                            }else{
                                pxMaskCropper = new Pixmap(Gdx.files.local(cropFName1));
                            }
                            pixmapTEST = cropPixmapByMask(pixmapTEST, pxMaskCropper, cropperXOffset1, cropperYOffset1);
                            if (pxMaskCropper != null) {
                                pxMaskCropper.dispose();
                            }
                            pxMaskCropper = null;
                            if (verboseDebug) {
                                Log.i(TAG, "cropper mask1 " + cropFName1 + " used, yOffset1=" + cropperYOffset + " xOffset1=" + cropperXOffset);
                            }
                        }else if (verboseDebug) {
                            Log.i(TAG, "cropper mask1 not found: " + cropFName1 + ", yOffset1=" + cropperYOffset1);
                        }
                    }

                }
            }

            // pixmapTEST has been replaced along the way by join copies and changed by in-place
            // edits; only the last one remains, and it goes to the caller.
            return pixmapTEST;


        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("loadSinglePartPX()", e);
            return null;
        }

    }

    /**
     * Builds a texture from a sheet that holds the art in one half and its colour mask in the
     * other. The whole sheet is first recoloured with its own mask file if one exists; it is then
     * split, and the second half recolours the first. Only splitX chooses the direction: a value
     * above 0 splits left and right, anything else splits top and bottom. Returns null when the
     * file is in neither storage.
     */
    public static Texture loadSplitPart (String imagePath, String imageFileName, int splitX, int splitY, Color base, Color dark,
                                         Color light, String selectedSpecialLoaderParam, float scale){
        Texture splitTex = null;
        String maskIdentifier = getmaskIndex(selectedSpecialLoaderParam);
        Boolean internal = false;

        if (Gdx.files.internal(imagePath + imageFileName).exists()){
            internal = true;
        }else if (Gdx.files.local(imagePath + imageFileName).exists()){
            internal = false;
        }else{
            return null;
        }

        try{
            Pixmap pixmap = null;
            if (internal == true) {
            pixmap = new Pixmap(Gdx.files.internal(imagePath + imageFileName));
            }else{
                pixmap = new Pixmap(Gdx.files.local(imagePath + imageFileName));
            }
            Pixmap pxSplitLeft;
            Pixmap pxSplitRight;

            int width = pixmap.getWidth();
            int height = pixmap.getHeight();

            String maskfName = (imagePath + imageFileName.replace(".png", " mask"+maskIdentifier+".png")).replace("_flip", "").replace("_noflip", "");

            Boolean flipIt=false;
            Boolean mask_exists = false;
            if (internal == true) {
            if ( ( Gdx.files.internal(maskfName).exists()) ) {
                mask_exists = true;
            }
            }else {
                if ( ( Gdx.files.local(maskfName).exists()) ) {
                    mask_exists = true;
                }
            }
            if (mask_exists) {
                Pixmap pxMask = null;
                if (internal == true) {
                    pxMask = new Pixmap(Gdx.files.internal(maskfName));
                }else {
                    pxMask = new Pixmap(Gdx.files.local(maskfName));
                }
                if (selectedSpecialLoaderParam.equals("")) {
                    pixmap = combinePixmaps(pixmap, pxMask, base, dark, light);
                }else{
                    pixmap = combinePixmaps(pixmap, pxMask, base, dark, light, selectedSpecialLoaderParam);
                }
                pxMask.dispose();
                pxMask = null;
            }

            if (splitX > 0) {
                // For a 200-pixel-wide sheet, the left half is columns 0 to 99 and the right half
                // is read from column 101. The source width split_width * 2 is wider than the
                // 100-pixel destination, which keeps only the first 100 columns of it.
                int split_width = (int) ((float) width * 0.5f);
                int split_height = height;
                pxSplitLeft = new Pixmap(split_width, split_height, Pixmap.Format.RGBA8888);
                pxSplitLeft.drawPixmap(pixmap, 0, 0, 0, 0, split_width, split_height);
                pxSplitRight = new Pixmap(split_width, split_height, Pixmap.Format.RGBA8888);
                pxSplitRight.drawPixmap(pixmap, 0, 0, split_width + 1, 0, split_width * 2, split_height);

            } else {
                int split_width = width;
                // The top and bottom split works the same way on rows: a 300-pixel-tall sheet
                // gives rows 0 to 149 and rows from 151 on.
                int split_height = (int) ((float) height * 0.5f);
                pxSplitLeft = new Pixmap(split_width, split_height, Pixmap.Format.RGBA8888);
                pxSplitLeft.drawPixmap(pixmap, 0, 0, 0, 0, split_width, split_height);
                pxSplitRight = new Pixmap(split_width, split_height, Pixmap.Format.RGBA8888);
                pxSplitRight.drawPixmap(pixmap, 0, 0, 0, split_height + 1, split_width, split_height * 2);
            }

            Pixmap pxPart = null;
            // The second half serves as the mask for the first, and the result is pxSplitLeft
            // itself, recoloured in place.
            if (selectedSpecialLoaderParam.equals("")){
                pxPart = combinePixmaps (pxSplitLeft, pxSplitRight, base, dark, light);
            }else{
                pxPart = combinePixmaps (pxSplitLeft, pxSplitRight, base, dark, light, selectedSpecialLoaderParam);
            }

            // A scale of exactly 1 uploads the combined half directly. Any other value stretches
            // it first, with truncation: a 100 by 150 half at 0.5 becomes 50 by 75.
            if (scale == 1) {
                splitTex = new Texture(pxPart);
                if (pxPart != pxSplitLeft) {
                    pxPart.dispose();
                }
                pxPart = null;
                // pxPart is the same object as pxSplitLeft, so it is released once, here.
                pxSplitLeft.dispose();
                pxSplitLeft = null;
                pxSplitRight.dispose();
                pxSplitRight = null;
                pixmap.dispose();
                pixmap = null;
            }else{
                Pixmap pxScaled = new Pixmap( (int)((float)pxPart.getWidth() * scale), (int)((float)pxPart.getHeight() * scale),  Pixmap.Format.RGBA8888);
                pxScaled.drawPixmap(pxPart, 0, 0, pxPart.getWidth(), pxPart.getHeight(), 0, 0, pxScaled.getWidth(), pxScaled.getHeight());
                splitTex = new Texture(pxScaled);
                pxScaled.dispose();
                pxScaled = null;
                pxSplitLeft.dispose();
                pxSplitLeft = null;
                pxSplitRight.dispose();
                pxSplitRight = null;
                pixmap.dispose();
                pixmap = null;
            }
        }catch(Exception e){
            // Exceptions are logged, except one whose text is exactly the libGDX 'Pixmap already
            // disposed!' message, which is dropped silently. Either way, the method returns
            // whatever texture was made before the failure, possibly null.
            if (!e.toString().equals("com.badlogic.gdx.utils.GdxRuntimeException: Pixmap already disposed!" )){
                ScreenManager.getInstance().getLibrary().logErrorStream("loadSplitPart()", e);
            }
        }

        return splitTex;
    }

    /**
     * Pixmap form of loadSplitPart, with optional line thickening and no scaling. The recoloured
     * left or top half is returned and is owned by the caller. Returns null when the file is in
     * neither storage; after a logged exception, it returns whatever pxTex held at that point.
     */
    public static Pixmap loadSplitPartPX (String imagePath, String imageFileName, int splitX, int splitY,
                                          Color base, Color dark, Color light, String selectedSpecialLoaderParam,
                                          Boolean thick){
        Pixmap pxTex = null;
        String maskIdentifier = getmaskIndex(selectedSpecialLoaderParam);
        Boolean internal = false;

        if (Gdx.files.internal(imagePath + imageFileName).exists()){
            internal = true;
        }else if (Gdx.files.local(imagePath + imageFileName).exists()){
            internal = false;
        }else{
            return null;
        }

        try{
            Pixmap pixmap = null;
            if (internal == true) {
                pixmap = new Pixmap(Gdx.files.internal(imagePath + imageFileName));
            }else{
                pixmap = new Pixmap(Gdx.files.local(imagePath + imageFileName));
            }

            if (thick){
                pixmap = thickenBlackLines (pixmap);
            }

            Pixmap pxSplitLeft;
            Pixmap pxSplitRight;

            int width = pixmap.getWidth();
            int height = pixmap.getHeight();

            String maskfName = (imagePath + imageFileName.replace(".png", " mask"+maskIdentifier+".png")).replace("_flip", "").replace("_noflip", "");

            Boolean flipIt=false;
            Boolean mask_exists = false;
            if (internal == true) {
                if ((Gdx.files.internal(maskfName).exists())) {
                    mask_exists = true;
                }
            }else {
                if ( Gdx.files.local(maskfName).exists() ) {
                    mask_exists = true;
                }
            }

            if (mask_exists) {
                Pixmap pxMask = null;
                if (internal == true) {
                    pxMask = new Pixmap(Gdx.files.internal(maskfName));
                }else {
                    pxMask = new Pixmap(Gdx.files.local(maskfName));
                }

                if (selectedSpecialLoaderParam.equals("")) {
                    pixmap = combinePixmaps(pixmap, pxMask, base, dark, light);
                }else{
                    pixmap = combinePixmaps(pixmap, pxMask, base, dark, light, selectedSpecialLoaderParam);
                }

                pxMask.dispose();
                pxMask = null;
            }

            if (splitX > 0) {
                int split_width = (int) ((float) width * 0.5f);
                int split_height = height;
                pxTex = new Pixmap(split_width, split_height, Pixmap.Format.RGBA8888);

                pxSplitLeft = new Pixmap(split_width, split_height, Pixmap.Format.RGBA8888);
                pxSplitLeft.drawPixmap(pixmap, 0, 0, 0, 0, split_width, split_height);
                pxSplitRight = new Pixmap(split_width, split_height, Pixmap.Format.RGBA8888);
                pxSplitRight.drawPixmap(pixmap, 0, 0, split_width + 1, 0, split_width * 2, split_height);

            } else {
                int split_width = width;
                int split_height = (int) ((float) height * 0.5f);
                pxTex = new Pixmap(split_width, split_height, Pixmap.Format.RGBA8888);

                pxSplitLeft = new Pixmap(split_width, split_height, Pixmap.Format.RGBA8888);
                pxSplitLeft.drawPixmap(pixmap, 0, 0, 0, 0, split_width, split_height);
                pxSplitRight = new Pixmap(split_width, split_height, Pixmap.Format.RGBA8888);
                pxSplitRight.drawPixmap(pixmap, 0, 0, 0, split_height + 1, split_width, split_height * 2);
            }

            pxTex.dispose();
            // the combined result is drawn into pxSplitLeft, which is returned
            if (selectedSpecialLoaderParam.equals("")){
                pxTex = combinePixmaps (pxSplitLeft, pxSplitRight, base, dark, light);
            }else{
                pxTex = combinePixmaps (pxSplitLeft, pxSplitRight, base, dark, light, selectedSpecialLoaderParam);
            }

            // The sheet and the mask half are freed; pxSplitLeft survives as the result.
            pxSplitRight.dispose();
            pxSplitRight = null;
            pixmap.dispose();
            pixmap = null;

        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream(TAG, e);
        }

        return pxTex;
    }

    /**
     * Cuts a region from a sheet and recolours it with the matching rectangle of its mask. It then
     * erases everything outside the red area of 'left_hand_fingers_closed mask.png' in the same
     * folder and uploads the result as a texture, stretched when scale is not 1. Unlike the other
     * loaders, the mask name keeps any '_flip' or '_noflip' suffix. Returns null if the sheet is
     * missing, or if a logged exception comes before the texture is made.
     */
    public static Texture loadXORmaskPart(String imagePath, String imageFileName, String optionName, int x, int y, int width, int height,
                                          Color base, Color dark, Color light, String specialLoaderParam, float scale ) {
        Texture tex = null;
        Boolean internal = false;
        String maskIdentifier = getmaskIndex(specialLoaderParam);
        Boolean debug = false;

        if (Gdx.files.internal(imagePath + imageFileName).exists()){
            internal = true;
        }else if (Gdx.files.local(imagePath + imageFileName).exists()){
            internal = false;
        }else{
            return null;
        }

        try{
            Pixmap pxFull = null;
            if (internal == true) {
                pxFull = new Pixmap(Gdx.files.internal(imagePath + imageFileName));
            }else {
                pxFull = new Pixmap(Gdx.files.local(imagePath + imageFileName));
            }
            Pixmap pxPart = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            pxPart.drawPixmap(pxFull, 0, 0, x, y, width, height);  // extract weapon part from image

            String maskfName = (imagePath + imageFileName.replace(".png", " mask" + maskIdentifier + ".png"));
            if (debug){
                Log.i (TAG, "regular mask before XOR:" + maskfName);
            }

            Boolean flipIt = false;
            Boolean mask_exists = false;
            if (internal == true) {
                if ( ( Gdx.files.internal(maskfName).exists()) ) {
                    mask_exists = true;
                }
            }else {
                if ( ( Gdx.files.local(maskfName).exists()) ) {
                    mask_exists = true;
                }
            }

            if (mask_exists) {
                Pixmap fullmask = null;
                if (internal == true) {
                    fullmask = new Pixmap(Gdx.files.internal(maskfName));
                }else {
                    fullmask = new Pixmap(Gdx.files.local(maskfName));
                }
                Pixmap pxMask = new Pixmap ( width, height, Pixmap.Format.RGBA8888);
                pxMask.drawPixmap(fullmask, 0, 0, x, y, width, height);

                if (specialLoaderParam.equals("")) {
                    pxPart = combinePixmaps(pxPart, pxMask, base, dark, light);
                }else{
                    pxPart = combinePixmaps(pxPart, pxMask, base, dark, light, specialLoaderParam);
                }

                pxMask.dispose();
                pxMask = null;
                fullmask.dispose();
                fullmask = null;
            }else{
                if (debug){
                    Log.i (TAG, "mask not found");
                }
            }

            // The erase mask is read from its own origin, so its (0, 0) lines up with the top-left
            // of the cut, not with (x, y) on the sheet.
            String xorMaskFilename = imagePath + "left_hand_fingers_closed mask.png";
            if (debug){
                Log.i (TAG, "XOR mask:" + xorMaskFilename);
            }

            Boolean xormask_exists = false;
            if (internal == true) {
                if ( ( Gdx.files.internal(xorMaskFilename).exists()) ) {
                    xormask_exists = true;
                }
            }else {
                if ( ( Gdx.files.local(xorMaskFilename).exists()) ) {
                    xormask_exists = true;
                }
            }

            if ( xormask_exists) {
                Pixmap pxMaskXOR = null;
                if (internal == true) {
                    pxMaskXOR = new Pixmap(Gdx.files.internal(xorMaskFilename));
                }else{
                    pxMaskXOR = new Pixmap(Gdx.files.local(xorMaskFilename));
                }
                // maskPixmaps writes transparent white over every pixel whose erase-mask pixel is
                // not exactly opaque red.
                pxPart = maskPixmaps (pxPart, pxMaskXOR);
                pxMaskXOR.dispose();
                pxMaskXOR = null;
            }

            if (scale == 1f) {
                tex = new Texture(pxPart);
                pxPart.dispose();
                pxPart = null;
                pxFull.dispose();
                pxFull = null;
            }else{
                Pixmap pxScaled = new Pixmap((int) ((float) pxPart.getWidth() * scale), (int) ((float) pxPart.getHeight() * scale), Pixmap.Format.RGBA8888);
                pxScaled.drawPixmap(pxPart, 0, 0, pxPart.getWidth(), pxPart.getHeight(), 0, 0, pxScaled.getWidth(), pxScaled.getHeight());
                tex = new Texture(pxScaled);
                pxScaled.dispose();
                pxScaled = null;
                pxPart.dispose();
                pxPart = null;
                pxFull.dispose();
                pxFull = null;
            }
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("loadXORMaskPart()", e);
        }
        return tex;
    }

    /**
     * Pixmap form of loadXORmaskPart, without scaling. debug is on, so each call logs the file,
     * mask and erase-mask names. The caller owns the returned pixmap, which after a logged
     * exception is whatever stage pxPart had reached.
     */
    public static Pixmap loadXORmaskPartPX(String imagePath, String imageFileName, String optionName, int x, int y,
                                           int width, int height, Color base, Color dark, Color light, String specialLoaderParam ) {
        Pixmap pxPart = null;
        String maskIdentifier = getmaskIndex(specialLoaderParam);
        Boolean debug=true;
        Boolean internal=false;

        if (debug){
            Log.i (TAG, "loadXORmaskPartPX: " + imagePath + imageFileName);
        }

        if (Gdx.files.internal(imagePath + imageFileName).exists()){
            internal = true;
        }else if (Gdx.files.local(imagePath + imageFileName).exists()){
            internal = false;
        }else{
            return null;
        }

        try{
            Pixmap pxFull = null;
            if (internal == true) {
                pxFull = new Pixmap(Gdx.files.internal(imagePath + imageFileName));
            }else{
                pxFull = new Pixmap(Gdx.files.local(imagePath + imageFileName));
            }

            pxPart = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            pxPart.drawPixmap(pxFull, 0, 0, x, y, width, height);  // extract weapon part from image

            String maskfName = (imagePath + imageFileName.replace(".png", " mask" + maskIdentifier + ".png"));
            if (debug){
                Log.i (TAG, "regular mask before XOR:" + maskfName);
            }

            Boolean flipIt = false;

            Boolean mask_exists = false;
            if (internal == true) {
                if ( Gdx.files.internal(maskfName).exists() ) {
                    mask_exists = true;
                }
            }else{
                if ( Gdx.files.local(maskfName).exists() ) {
                    mask_exists = true;
                }
            }

            if (mask_exists) {
                if (debug){
                    Log.i (TAG, "...masking");
                }
                Pixmap fullmask = null;
                if (internal == true) {
                    fullmask = new Pixmap(Gdx.files.internal(maskfName));
                }else{
                    fullmask = new Pixmap(Gdx.files.local(maskfName));
                }
                Pixmap pxMask = new Pixmap ( width, height, Pixmap.Format.RGBA8888);
                pxMask.drawPixmap(fullmask, 0, 0, x, y, width, height);

                if (specialLoaderParam.equals("")) {
                    pxPart = combinePixmaps(pxPart, pxMask, base, dark, light);
                }else{
                    pxPart = combinePixmaps(pxPart, pxMask, base, dark, light, specialLoaderParam);
                }

                pxMask.dispose();
                pxMask = null;
                fullmask.dispose();
                fullmask = null;
            }else{
                if (debug){
                    Log.i (TAG, "mask not found");
                }
            }

            String xorMaskFilename = imagePath + "left_hand_fingers_closed mask.png";
            if (debug){
                Log.i (TAG, "XOR mask:" + xorMaskFilename);
            }

            Boolean xor_mask_exists = false;
            if (internal == true) {
                if (Gdx.files.internal(xorMaskFilename).exists()) {
                    xor_mask_exists = true;
                }
            }else {
                if (Gdx.files.local(xorMaskFilename).exists()) {
                    xor_mask_exists = true;
                }
            }

            if ( xor_mask_exists) {
                Pixmap pxMaskXOR = null;
                if (internal == true) {
                    pxMaskXOR = new Pixmap(Gdx.files.internal(xorMaskFilename));
                }else{
                    pxMaskXOR = new Pixmap(Gdx.files.local(xorMaskFilename));
                }
                pxPart = maskPixmaps (pxPart, pxMaskXOR);
                pxMaskXOR.dispose();
                pxMaskXOR = null;
            }

            // pxFull is freed only on the normal path; the cut in pxPart is what survives.
            pxFull.dispose();
            pxFull = null;
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("loadXORmaskPartPX()", e);
        }
        return pxPart;
    }

    /**
     * Erases in place every pixel of pxMain whose pixel at the same coordinates in pxMask is not
     * exactly opaque red, writing transparent white. Coordinates are shared with no offset, and
     * the loop covers pxMask's size. Returns pxMain itself.
     */
    public static Pixmap maskPixmaps (Pixmap pxMain, Pixmap pxMask){
        try {
            // Blending None makes the transparent write replace the pixel; under SourceOver,
            // drawing a zero-alpha colour would leave it unchanged. pxMain stays in this mode
            // after the call.
            pxMain.setBlending(Pixmap.Blending.None);
            int maskKeyPixel = Color.rgba8888(1f, 0f, 0f, 1f); // red
            int setPixel =   Color.rgba8888(1f, 1f, 1f, 0f);
            for (int y = 0; y < pxMask.getHeight(); y++) {
                for (int x = 0; x < pxMask.getWidth(); x++) {
                    int maskPixel = pxMask.getPixel(x,y);
                    if (maskPixel != maskKeyPixel){			// erase if not red
                        pxMain.drawPixel(x, y, setPixel);
                    }
                }
            }
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("maskPixmasks()", e);
        }
        return pxMain;

    }

    /**
     * Returns true as soon as more than 10 pixels have non-zero alpha, so the 11th such pixel ends
     * the scan. Returns false for null, for images with 10 or fewer such pixels, and after a
     * logged exception.
     */
    public static Boolean checkNonTransparent (Pixmap pxMain){
        Boolean nonTransFound=false;
        if (pxMain==null){
            return nonTransFound;
        }

        try {
            // Only pixels whose alpha is zero are left out of the count.
            int transparent = 0;
            int pixelValue = pxMain.getPixel(0, 0);

            int transPixels = 0;
            for (int y = 0; y < pxMain.getHeight(); y++) {
                for (int x = 0; x < pxMain.getWidth(); x++) {
                    // In RGBA8888 the alpha byte is the low 8 bits, so masking with 0xff tests
                    // alpha alone, whatever the colour.
                    if ((pxMain.getPixel(x, y) & 0xff) != transparent) {
                        transPixels++;
                    }
                    if (transPixels > 10) {
                        return true;
                    }

                }
            }

        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("checkNonTransparent()", e);
        }
        return nonTransFound;
    }

    /**
     * Returns the share of pixels with non-zero alpha as a fraction from 0 to 1, not a value out
     * of 100: 500 such pixels in a 50 by 40 image give 500/2000 = 0.25. Null or a zero-sized
     * pixmap gives 0. After a logged exception, the counts reached so far are used.
     */
    public static float getPercentNonTransparent (Pixmap pxMain){
        float percentNonTrans=0f;
        if (pxMain==null){
            return percentNonTrans;
        }

        int transPixels=0;
        int totalPixels=0;
        try {
            int transparent = 0;
            int pixelValue = pxMain.getPixel(0,0);

            for (int y = 0; y < pxMain.getHeight(); y++) {
                for (int x = 0; x < pxMain.getWidth(); x++) {
                    totalPixels++;
                    if ((pxMain.getPixel(x, y) & 0xff) != transparent) {
                        transPixels++;
                    }
                }
            }

        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("getPercentNonTransparent()", e);
        }
        if (totalPixels != 0) {
            // The two 0.0001 factors cancel, leaving transPixels / totalPixels; the result is
            // logged on every call.
            percentNonTrans = ((float) transPixels * 0.0001f) / ((float) (totalPixels) * 0.0001f);
            Log.i (TAG, transPixels + "/" + totalPixels + "=" + percentNonTrans);
        }
        return percentNonTrans;
    }

    /**
     * Full-opacity merge; the six-argument version does the work.
     */
    public static void mergePixmaps (Pixmap mainPix, Pixmap mergePix, int xOffset, int yOffset, Boolean thick){
        mergePixmaps (mainPix, mergePix, xOffset, yOffset, 1f, thick);
    }

    /**
     * Draws every pixel of mergePix that is not blank or blank1 onto mainPix at (x + xOffset, y +
     * yOffset), in place, dropping pixels that land outside mainPix. The Boolean named thick
     * chooses the blending: false overwrites, so partly transparent source pixels replace what is
     * below, while true blends them over it. mainPix is left in the chosen mode, and each call
     * logs its offsets.
     */
    public static void mergePixmaps (Pixmap mainPix, Pixmap mergePix, int xOffset, int yOffset, float alpha, Boolean thick){
        try {

            Log.i (TAG, "mergePixmaps: maskpxYOffset=" + yOffset + " maskpxXOffset=" + xOffset);

            if (!thick) {
                mainPix.setBlending(Pixmap.Blending.None);
            }else {
                mainPix.setBlending(Pixmap.Blending.SourceOver);
            }

            int maxY = mainPix.getHeight();
            int maxX = mainPix.getWidth();

            for (int y = 0; y < mergePix.getHeight(); y++) {
                for (int x = 0; x < mergePix.getWidth(); x++) {

                    int maskPixel = mergePix.getPixel(x, y);
                    // Transparent black and transparent white are skipped, so mergePix's empty
                    // background never erases mainPix; other partly transparent pixels are still
                    // drawn.
                    if (maskPixel == blank || maskPixel == blank1) {
                        continue;
                    }
                    if ((y + yOffset) >= 0 && (y + yOffset) < maxY) {
                        if ((x + xOffset) >= 0 && (x + xOffset) < maxX) {
                            // Below full alpha, each pixel's alpha is scaled before drawing: alpha
                            // 0.5 on an opaque pixel gives 255*0.5 = 127.5, stored as 127.
                            if (alpha == 1f) {
                                mainPix.drawPixel(x + xOffset, y + yOffset, maskPixel);
                            }else{
                                Color c = new Color(maskPixel);
                                c.a = c.a * alpha;
                                int transMaskPixel = Color.rgba8888(c);
                                mainPix.drawPixel(x + xOffset, y + yOffset, transMaskPixel);
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("mergePixmaps()", e);
        }
    }

    /**
     * Makes a new pixmap of the same size and format and draws inPix into it at the origin. Null
     * input gives null, and the caller must dispose the copy.
     */
    public static Pixmap copyPixmap (Pixmap inPix){
        Pixmap copyPxTex=null;
        if (inPix == null){
            return null;
        }

        try {
            copyPxTex = new Pixmap (inPix.getWidth(), inPix.getHeight(), inPix.getFormat());
            copyPxTex.drawPixmap(inPix, 0, 0);
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("mergePixmaps()", e);
        }
        return copyPxTex;
    }

    /**
     * Clears to blank, in place, every mainPix pixel under a mask pixel that is not blank or
     * blank1, with the mask placed at (xOffset, yOffset). Mask pixels that land outside mainPix
     * are ignored. A 10 by 10 opaque mask at (5, 0) clears columns 5 to 14 in rows 0 to 9. Returns
     * mainPix itself.
     */
    public static Pixmap cropPixmapByMask (Pixmap mainPix, Pixmap mask, int xOffset, int yOffset){
        try {

            mainPix.setBlending(Pixmap.Blending.None);

            int maxY = mainPix.getHeight();
            int maxX = mainPix.getWidth();

            for (int y = 0; y < mask.getHeight(); y++) {
                for (int x = 0; x < mask.getWidth(); x++) {

                    int maskPixel = mask.getPixel(x, y);
                    if (maskPixel == blank || maskPixel == blank1) {
                        continue;
                    }
                    if ((y + yOffset) >= 0 && (y + yOffset) < maxY) {
                        if ((x + xOffset) >= 0 && (x + xOffset) < maxX) {
                            mainPix.drawPixel(x + xOffset, y + yOffset, blank);
                        }
                    }
                }
            }
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("cropPxmapByMask()", e);
        }
        return mainPix;
    }

    /**
     * Keeps, in place, only what lies under opaque pure red, green or blue mask pixels: every
     * other mask pixel clears the mainPix pixel under it. Every mainPix row below the mask's last
     * row is cleared too. Columns beside the mask, within its rows, are not touched. Returns
     * mainPix itself.
     */
    public static Pixmap cropPixmapByInverseMask (Pixmap mainPix, Pixmap mask, int xOffset, int yOffset){
        try {

            mainPix.setBlending(Pixmap.Blending.None);

            int maxY = mainPix.getHeight();
            int maxX = mainPix.getWidth();

            int lastY = 0;
            for (int y = 0; y < mask.getHeight(); y++) {
                // lastY ends as the mask's last row in mainPix coordinates: a 100-row mask at
                // yOffset 20 leaves lastY = 119, and rows 120 onward are then cleared. An empty
                // mask leaves lastY at 0, so every row from 1 down is cleared.
                lastY=y + yOffset;
                for (int x = 0; x < mask.getWidth(); x++) {

                    int maskPixel = mask.getPixel(x, y);
                    // Unlike combinePixmaps, only the three exact pure keys count here; the 1/255
                    // and 2/255 variants are cleared like any other colour.
                    if (maskPixel != mcR && maskPixel != mcB && maskPixel != mcG) {
                        if ((y + yOffset) >= 0 && (y + yOffset) < maxY) {
                            if ((x + xOffset) >= 0 && (x + xOffset) < maxX) {
                                mainPix.drawPixel(x + xOffset, y + yOffset, blank);
                            }
                        }
                    }
                }
            }

            lastY++;
            while (lastY < mainPix.getHeight() ){
                // clear remaining part of image
                for (int x = 0; x < mainPix.getWidth(); x++) {
                    mainPix.drawPixel(x, lastY, blank);
                }
                lastY++;
            }


        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("cropPxmapByMask()", e);
        }
        return mainPix;
    }

    /**
     * Mirrors pix left to right, in place. Each inner step swaps one pair in a top-half row and,
     * unless it is the middle row, one pair in the matching bottom-half row.
     */
    public static void flipPixmapHorizontal (Pixmap pix){
        try {
            int width = pix.getWidth();
            int height = pix.getHeight();

            // Blending None makes the swapped values, alpha included, copy exactly instead of
            // blending. SourceOver is set again at the end, whatever the mode was before.
            pix.setBlending(Pixmap.Blending.None);

            int pixel;
            for (int y = 0; y < (height + 1) / 2; y++) {
                // Running x up to width / 2 leaves the middle column of an odd width in place: for
                // width 5, the swapped pairs are (0,4) and (1,3).
                for (int x = 0; x < width / 2; x++) {
                    pixel = pix.getPixel(x, y);
                    pix.drawPixel(x, y, pix.getPixel(width - x - 1, y));
                    pix.drawPixel(width - x - 1, y, pixel);
                    // On odd heights the middle row is its own mirror, and this check stops it
                    // from being swapped twice, which would undo the flip.
                    if (height - y - 1 != y) {
                        pixel = pix.getPixel(x, height - y - 1);
                        pix.drawPixel(x, height - y - 1, pix.getPixel(width - x - 1, height - y - 1));
                        pix.drawPixel(width - x - 1, height - y - 1, pixel);
                    }
                }
            }

            pix.setBlending(Pixmap.Blending.SourceOver);

        }catch(Exception e) {
            ScreenManager.getInstance().getLibrary().logErrorStream("flipPxmapHorizontal()", e);
        }

    }

    /**
     * Mirrors pix top to bottom in place by swapping row y with row height - y - 1. For height 7,
     * rows 0 to 2 swap with rows 6 to 4, and row 3 stays. Writes use blending None, and SourceOver
     * is set afterwards, whatever the mode was before.
     */
    public static void flipPixmapVertical (Pixmap pix){
        try {
            int width = pix.getWidth();
            int height = pix.getHeight();

            pix.setBlending(Pixmap.Blending.None);

            int pixel;
            for (int y = 0; y < height / 2; y++) {
                for (int x = 0; x < width; x++) {
                    pixel = pix.getPixel(x, y);
                    pix.drawPixel(x, y, pix.getPixel(x, height - y - 1));
                    pix.drawPixel(x, height - y - 1, pixel);
                }
            }

            pix.setBlending(Pixmap.Blending.SourceOver);

        }catch(Exception e) {
            ScreenManager.getInstance().getLibrary().logErrorStream("flipPixmapVertical()", e);
        }

    }

    /**
     * Recolours mainPix in place, using maskPix as a colour key pixel for pixel. Red keys get
     * baseColorR, blue keys get baseColorG and green keys get baseColorB, all opaque; magenta,
     * cyan and yellow get those same three colours at 80 percent, in that order. Pixels that are
     * empty in mainPix, transparent black in the mask, or unkeyed keep their colour. The loop
     * covers maskPix's size. Returns mainPix itself.
     */
    public static Pixmap combinePixmaps(Pixmap mainPix, Pixmap maskPix, Color baseColorR, Color baseColorG, Color baseColorB) {
        try {


            int baseTint = Color.rgba8888(baseColorR.r, baseColorR.g, baseColorR.b, 1f);
            int darkTint = Color.rgba8888(baseColorG.r, baseColorG.g, baseColorG.b, 1f);
            int lightTint = Color.rgba8888(baseColorB.r, baseColorB.g, baseColorB.b, 1f);

            // Shading multiplies each channel by 0.8: a colour of (1.0, 0.5, 0.25) becomes (0.8,
            // 0.4, 0.2), with alpha kept at 1.
            int baseTintShaded = Color.rgba8888(baseColorR.r * 0.8f, baseColorR.g * 0.8f, baseColorR.b * 0.8f, 1f);
            int darkTintShaded = Color.rgba8888(baseColorG.r * 0.8f, baseColorG.g * 0.8f, baseColorG.b * 0.8f, 1f);
            int lightTintShaded = Color.rgba8888(baseColorB.r * 0.8f, baseColorB.g * 0.8f, baseColorB.b * 0.8f, 1f);

            for (int y = 0; y < maskPix.getHeight(); y++) {
                for (int x = 0; x < maskPix.getWidth(); x++) {
                    int mainPixel = mainPix.getPixel(x, y);
                    // Empty art pixels are skipped, so the mask never paints outside the drawn
                    // shape.
                    if (mainPixel == blank || mainPixel == blank1) {
                        continue;  // mask on top of pixmap
                    }

                    int pixel = maskPix.getPixel(x, y);
                    if (pixel == blank) {
                        continue;
                    }

                    // Each plain key is matched together with its 1/255 and 2/255 variants;
                    // magenta, cyan and yellow have one variant at each step.
                    if (pixel == mcR || pixel == mcR1 || pixel == mcR2 || pixel == mcR3 ||
                            pixel == mcR4|| pixel == mcR5 || pixel == mcR6 ) {
                        mainPix.drawPixel(x, y, baseTint);
                    } else if (pixel == mcG || pixel == mcG1 || pixel == mcG2 ||
                            pixel == mcG3|| pixel == mcG4 || pixel == mcG5 || pixel == mcG6  ) {
                        mainPix.drawPixel(x, y, lightTint);
                    } else if (pixel == mcB || pixel == mcB1 || pixel == mcB2 ||
                            pixel == mcB3 || pixel == mcB4 || pixel == mcB5 || pixel == mcB6) {
                        mainPix.drawPixel(x, y, darkTint);
                    } else if (pixel == mcP || pixel == mcP1 || pixel == mcP4) {
                        mainPix.drawPixel(x, y, baseTintShaded);
                    } else if (pixel == mcC || pixel == mcC1 || pixel == mcC4) {
                        mainPix.drawPixel(x, y, darkTintShaded);
                    } else if (pixel == mcY || pixel == mcY1 || pixel == mcY4) {
                        mainPix.drawPixel(x, y, lightTintShaded);
                    }
                }
            }
        }catch(Exception e) {
            ScreenManager.getInstance().getLibrary().logErrorStream("combinePixmaps()", e);
        }

        return mainPix;
    }

    /**
     * Turns a key mask into a coloured image in place, using the same key-to-colour table as the
     * five-argument combinePixmaps but with no art pixmap. Key pixels become opaque tints, and
     * every other pixel, transparent or not, is kept. Returns pixMask itself.
     */
    public static Pixmap maskPixmap(Pixmap pixMask, Color baseColorR, Color baseColorG, Color baseColorB) {
        try {
            int baseTint = Color.rgba8888(baseColorR.r, baseColorR.g, baseColorR.b, 1f);
            int darkTint = Color.rgba8888(baseColorG.r, baseColorG.g, baseColorG.b, 1f);
            int lightTint = Color.rgba8888(baseColorB.r, baseColorB.g, baseColorB.b, 1f);

            int baseTintShaded = Color.rgba8888(baseColorR.r * 0.8f, baseColorR.g * 0.8f, baseColorR.b * 0.8f, 1f);
            int darkTintShaded = Color.rgba8888(baseColorG.r * 0.8f, baseColorG.g * 0.8f, baseColorG.b * 0.8f, 1f);
            int lightTintShaded = Color.rgba8888(baseColorB.r * 0.8f, baseColorB.g * 0.8f, baseColorB.b * 0.8f, 1f);

            for (int y = 0; y < pixMask.getHeight(); y++) {
                for (int x = 0; x < pixMask.getWidth(); x++) {

                    int pixel = pixMask.getPixel(x, y);

                     // Only transparent black is skipped here. Transparent white matches no key
                     // either, so it is kept as well.
                     if (pixel == blank) {
                        continue;
                    }

                    if (pixel == mcR || pixel == mcR1 || pixel == mcR2 || pixel == mcR3 ||
                            pixel == mcR4 || pixel == mcR5 || pixel == mcR6) {
                        pixMask.drawPixel(x, y, baseTint);
                    } else if (pixel == mcG || pixel == mcG1 || pixel == mcG2 ||
                            pixel == mcG3 || pixel == mcG4 || pixel == mcG5 || pixel == mcG6) {
                        pixMask.drawPixel(x, y, lightTint);
                    } else if (pixel == mcB || pixel == mcB1 || pixel == mcB2 ||
                            pixel == mcB3 || pixel == mcB4 || pixel == mcB5 || pixel == mcB6) {
                        pixMask.drawPixel(x, y, darkTint);
                    } else if (pixel == mcP || pixel == mcP1 || pixel == mcP4) {
                        pixMask.drawPixel(x, y, baseTintShaded);
                    } else if (pixel == mcC || pixel == mcC1 || pixel == mcC4) {
                        pixMask.drawPixel(x, y, darkTintShaded);
                    } else if (pixel == mcY || pixel == mcY1 || pixel == mcY4) {
                        pixMask.drawPixel(x, y, lightTintShaded);
                    }
                }
            }
        }catch(Exception e) {
            ScreenManager.getInstance().getLibrary().logErrorStream("maskPixmap()", e);
        }

        return pixMask;
    }

    /**
     * Thickens near-black outlines in place. Each pixel with red, green and blue below 0.15 and
     * alpha above 0.85 stamps its own colour onto six neighbours at full alpha and five more at
     * half alpha. Reads come from a copy, so newly stamped dark pixels do not stamp again in the
     * same pass. Returns mainPix itself.
     */
    public static Pixmap thickenBlackLines(Pixmap mainPix ) {
        try {

            Pixmap tempPixmap = copyPixmap(mainPix);
            int solidBlackPixel = Color.rgba8888(0f, 0f, 0f, 1f);
            // A 3-pixel border is skipped so that every stamp, which reaches up to 2 pixels away,
            // stays inside the image. Images under 7 pixels wide or tall are returned unchanged.
            for (int y = 3; y < mainPix.getHeight() - 3; y++) {
                for (int x = 3; x < mainPix.getWidth() - 3; x++) {
                    Color checkColor = new Color(tempPixmap.getPixel(x, y));

                    if (checkColor.r < 0.15f && checkColor.g < 0.15f && checkColor.b < .15f && checkColor.a > 0.85f) {

                        int solidPixel = Color.rgba8888(checkColor.r, checkColor.g, checkColor.b, checkColor.a);
                        // For a source pixel (0.05, 0.05, 0.05, 1.0), the solid stamp keeps alpha
                        // 1 and the faint stamp gets alpha 0.5. All stamps use mainPix's current
                        // blending mode, so faint ones either blend with what is there or replace
                        // it.
                        int transPixel = Color.rgba8888(checkColor.r, checkColor.g, checkColor.b, checkColor.a * 0.5f);

                        mainPix.drawPixel(x + 1, y, solidPixel);
                        mainPix.drawPixel(x - 1, y, solidPixel);
                        mainPix.drawPixel(x + 2, y, transPixel);
                        mainPix.drawPixel(x, y + 1, solidPixel);
                        mainPix.drawPixel(x, y - 1, solidPixel);
                        mainPix.drawPixel(x, y + 2, transPixel);
                        mainPix.drawPixel(x, y - 2, transPixel);
                        mainPix.drawPixel(x + 1, y + 1, solidPixel);
                        mainPix.drawPixel(x - 1, y - 1, solidPixel);
                        mainPix.drawPixel(x + 1, y - 1, transPixel);
                        mainPix.drawPixel(x - 1, y + 1, transPixel);

                    }
                }
            }
            tempPixmap.dispose();
            tempPixmap = null;

        }catch(Exception e) {
            ScreenManager.getInstance().getLibrary().logErrorStream("maskPixmap()", e);
        }

        return mainPix;
    }

    /**
     * Copies every mask pixel that is not blank or blank1 onto mainPix at the same coordinates, in
     * mainPix's current blending mode and without any recolouring. The loop covers maskPix's size.
     * Returns mainPix itself.
     */
    public static Pixmap combinePixmapsNoMask(Pixmap mainPix, Pixmap maskPix) {
        try {
            for (int y = 0; y < maskPix.getHeight(); y++) {
                for (int x = 0; x < maskPix.getWidth(); x++) {
                    int pixel = maskPix.getPixel(x, y);
                    if (pixel == blank || pixel == blank1) {
                        continue;
                    }

                    mainPix.drawPixel(x, y, pixel);
                }
            }
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("combinePixmaps()", e);
        }

        return mainPix;
    }

    /**
     * Recolours with settings read from partParams, a ';'-separated key=value list. ra, ga, ba,
     * pa, ya and ca set the alpha of the tint each key colour gets; topcut and bottomcut clear
     * rows outside a band; pass entries spread drawing over several scans. Only the exact keys and
     * their 1/255 variants are matched. Blending None means a tint with alpha below 1 replaces the
     * pixel instead of blending. Returns mainPix itself.
     */
    public static Pixmap combinePixmaps(Pixmap mainPix, Pixmap maskPix, Color baseColorR, Color baseColorG, Color baseColorB, String partParams) {
        try {
            int maxPass = 1; // default
            float alphaMultiplyR = 1f;
            float alphaMultiplyG = 1f;
            float alphaMultiplyB = 1f;
            float alphaMultiplyP = 1f;
            float alphaMultiplyY = 1f;
            float alphaMultiplyC = 1f;

            int passR =1;
            int passG =1;
            int passB =1;
            int passP =1;
            int passY =1;
            int passC =1;
            int pass=1;

            float topcut=0;
            // The default band covers every row, so nothing is cut unless topcut or bottomcut is
            // given.
            float bottomcut=mainPix.getHeight();

            if (!partParams.equals("")) {
                String[] splits = partParams.split(";");

                for (int i = 0; i < splits.length; i++) {
                    String[] pairs = splits[i].split("=");
                    // Only entries whose value fits the numeric pattern are read, so 'ra=0.5' and
                    // 'topcut=12' count while 'join=arm' is skipped. An entry with no '=' throws
                    // on pairs[1]; the catch logs it, and mainPix comes back unchanged.
                    if (pairs.length > 0 && pairs[1] != null && pairs[1].matches("[-+]?\\d*\\.?\\d+")) {
                        float value = Float.valueOf(pairs[1]);

                        if (pairs[0].equals("ra")) {
                            alphaMultiplyR = value;
                        } else if (pairs[0].equals("ga")) {
                            alphaMultiplyG = value;
                        } else if (pairs[0].equals("ba")) {
                            alphaMultiplyB = value;
                        } else if (pairs[0].equals("pa")) {
                            alphaMultiplyP = value;
                        } else if (pairs[0].equals("ya")) {
                            alphaMultiplyY = value;
                        } else if (pairs[0].equals("ca")) {
                            alphaMultiplyC = value;
                        } else if (pairs[0].equals("mask_id")) {
                            String.valueOf((float) Integer.valueOf(pairs[1]).intValue());
                        } else if (pairs[0].equals("pass")) {
                            // pass numbers are compared as raw character codes
                            char passColor = pairs[1].charAt(0);
                            int numb = pairs[1].charAt(1);
                            // maxPass only grows, and the pass loop below runs from 0 up to it
                            // inclusive, rescanning the whole image each time.
                            if (numb > maxPass) {
                                maxPass = numb;
                            }
                            switch (passColor) {
                                case 'r':
                                    passR = numb;
                                    break;
                                case 'g':
                                    passG = numb;
                                    break;
                                case 'b':
                                    passB = numb;
                                    break;
                                case 'p':
                                    passP = numb;
                                    break;
                                case 'y':
                                    passY = numb;
                                    break;
                                case 'c':
                                    passC = numb;
                                    break;
                            }

                        } else if (pairs[0].equals("topcut")) {
                            topcut = value;
                        } else if (pairs[0].equals("bottomcut")) {
                            bottomcut = value;
                        }
                    }
                }
            }

            // Each tint's alpha is its multiplier: with ra=0.5, red-keyed pixels become the base
            // colour at alpha 127.
            int baseTint = Color.rgba8888(baseColorR.r, baseColorR.g, baseColorR.b, alphaMultiplyR);
            int darkTint = Color.rgba8888(baseColorG.r, baseColorG.g, baseColorG.b, alphaMultiplyB);
            int lightTint = Color.rgba8888(baseColorB.r, baseColorB.g, baseColorB.b, alphaMultiplyG);

            int baseTintShaded = Color.rgba8888(baseColorR.r * 0.8f, baseColorR.g * 0.8f, baseColorR.b * 0.8f, alphaMultiplyP);
            int darkTintShaded = Color.rgba8888(baseColorG.r * 0.8f, baseColorG.g * 0.8f, baseColorG.b * 0.8f, alphaMultiplyC);
            int lightTintShaded = Color.rgba8888(baseColorB.r * 0.8f, baseColorB.g * 0.8f, baseColorB.b * 0.8f, alphaMultiplyY);

            mainPix.setBlending(Pixmap.Blending.None);

            // With the defaults, maxPass is 1 and every colour's pass is 1, so key colours are
            // painted on pass 1. Rows outside the band are cleared on pass 0 and are then skipped
            // as blank1.
            for ( pass = 0; pass <= maxPass; pass++) {
                for (int y = 0; y < maskPix.getHeight(); y++) {
                    for (int x = 0; x < maskPix.getWidth(); x++) {
                        int mainPixel = mainPix.getPixel(x, y);
                        if (mainPixel == blank || mainPixel == blank1) {
                            continue;  // mask on top of pixmap
                        }

                        // Rows above topcut or below bottomcut are cleared to transparent white
                        // instead of being tinted. With topcut=10 and bottomcut=40, rows 0 to 9
                        // and rows 41 onward are cleared, and rows 10 to 40 are kept.
                        if (y < topcut || y > bottomcut) {
                            mainPix.drawPixel(x, y, blank1);
                            continue;
                        }

                        int pixel = maskPix.getPixel(x, y);
                        if (pixel == blank) {
                            continue;
                        }

                        if (pixel == mcR || pixel == mcR1 || pixel == mcR2 || pixel == mcR3) {
                            if (passR == pass) {
                                mainPix.drawPixel(x, y, baseTint);
                            }
                        } else if (pixel == mcG || pixel == mcG1 || pixel == mcG2 ||
                                pixel == mcG3) {
                            if (passG == pass) {
                                mainPix.drawPixel(x, y, lightTint);
                            }
                        } else if (pixel == mcB || pixel == mcB1 || pixel == mcB2 ||
                                pixel == mcB3) {
                            if (passB == pass) {
                                mainPix.drawPixel(x, y, darkTint);
                            }
                        } else if (pixel == mcP || pixel == mcP1) {
                            if (passP == pass) {
                                mainPix.drawPixel(x, y, baseTintShaded);
                            }
                        } else if (pixel == mcC || pixel == mcC1) {
                            if (passY == pass) {
                                mainPix.drawPixel(x, y, darkTintShaded);
                            }
                        } else if (pixel == mcY || pixel == mcY1) {
                            if (passC == pass) {
                                mainPix.drawPixel(x, y, lightTintShaded);
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("combinePixmaps()", e);
        }
        return mainPix;
    }

    /**
     * Returns the integer text of the first mask_id entry in a ';'-separated key=value list, or an
     * empty string when there is none: 'join=arm;mask_id=03' gives '3'. A value such as '2.5' fits
     * the numeric pattern but fails Integer.valueOf; the error is logged and the result is empty.
     * Loaders append the result to ' mask', so an empty result means ' mask.png'.
     */
    public static String getmaskIndex(String inparams){
        try {
            String mask_id = "";
            if (!inparams.equals("")) {
                String[] split = inparams.split(";");
                for (int i = 0; i < split.length; i++) {
                    String[] pair = split[i].split("=");
                    if (pair.length > 1 && pair[1] != null && pair[1].matches("[-+]?\\d*\\.?\\d+")) {
                        if (pair[0].equals("mask_id")) {
                            mask_id = String.valueOf(Integer.valueOf(pair[1]));
                            return mask_id;
                        }
                    }
                }
            }
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("getMaskIndex(" + inparams + ")" , e);
        }
        return "";
    }

    /**
     * Copies texReg's rectangle out of its texture's pixel data into a new pixmap in the data's
     * own format, owned by the caller. The result is null after a logged exception that comes
     * before the allocation.
     */
    public static Pixmap extractPixmapFromTextureRegion (TextureRegion texReg){
        Pixmap pxTex = null;
        try{
            TextureData textureData = texReg.getTexture().getTextureData();
            // prepare is called only when the data is not yet prepared, because consumePixmap
            // requires prepared data.
            if (!textureData.isPrepared()) {
                textureData.prepare();
            }

            pxTex = new Pixmap ( texReg.getRegionWidth() , texReg.getRegionHeight() , textureData.getFormat());
            Pixmap tempPixmap = textureData.consumePixmap();
            pxTex.drawPixmap(tempPixmap, 0, 0, texReg.getRegionX(), texReg.getRegionY(), texReg.getRegionWidth(), texReg.getRegionHeight());
            // disposePixmap tells whether the consumer owns the pixmap it got. When it is false,
            // the texture data keeps that pixmap, so it is not freed here.
            if (textureData.disposePixmap()) {
                tempPixmap.dispose();
            }
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("extractPixmapFromTextureRegion()", e);
        }

        return pxTex;
    }

    /**
     * Builds a new RGBA8888 texture from the whole pixel data of texReg's backing texture; the
     * region's own bounds are not applied. The caller owns the new texture, which is null after a
     * logged exception.
     */
    public static Texture copyTextureRegion(TextureRegion texReg){
        Texture texture = null;
        try{
            Texture textureOrig = texReg.getTexture();
            if (!textureOrig.getTextureData().isPrepared()) {
                textureOrig.getTextureData().prepare();
            }

            Pixmap tempPixmap = textureOrig.getTextureData().consumePixmap();

            Pixmap textureNew = new Pixmap ( tempPixmap.getWidth() , tempPixmap.getHeight(), Pixmap.Format.RGBA8888);

            textureNew.drawPixmap(tempPixmap, 0, 0);
            if (textureOrig.getTextureData().disposePixmap()) {
                tempPixmap.dispose();
            }
            texture = new Texture(textureNew);
            // The pixels are uploaded when the Texture is made, so the pixmap is freed right
            // after.
            textureNew.dispose();
            textureNew = null;
            tempPixmap = null;


        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("copyTextureRegion()", e);
        }

        return texture;
    }

    /**
     * Same as copyTextureRegion for a plain texture: a new RGBA8888 texture with the same pixels,
     * owned by the caller. Null input gives null.
     */
    public static Texture copyTexture (Texture inTex){
        Texture texture = null;
        if (inTex == null){
            return null;
        }

        try{

            if (!inTex.getTextureData().isPrepared()) {
                inTex.getTextureData().prepare();
            }

            Pixmap tempPixmap = inTex.getTextureData().consumePixmap();

            Pixmap textureNew = new Pixmap ( tempPixmap.getWidth() , tempPixmap.getHeight(), Pixmap.Format.RGBA8888);
            textureNew.drawPixmap(tempPixmap, 0, 0);
            if (inTex.getTextureData().disposePixmap()) {
                tempPixmap.dispose();
            }
            texture = new Texture(textureNew);
            textureNew.dispose();
            textureNew = null;
            tempPixmap = null;


        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("copyTextureRegion()", e);
        }

        return texture;
    }

    /**
     * Inventory texture with no weapon overlay and zero overlay offsets.
     */
    public static Texture loadInventoryTexture (String partKey, Palette.ColorSet colorSet, String bodyPartKey, BodyReader body, Boolean thickBorders){
        return loadInventoryTexture (partKey, colorSet, bodyPartKey, body, null, 0, 0, thickBorders);
    }

    /**
     * Builds the inventory thumbnail texture for one part option. The body set named bodyPartKey
     * gives the folder, and the option named partKey gives the file and thumbnail settings.
     * Options with regions are composited region by region; all others go through the single-part
     * path. Returns null if either lookup fails, if no pixmap was made, or on a logged exception.
     * The caller owns the texture.
     */
    public static Texture loadInventoryTexture (String partKey, Palette.ColorSet colorSet, String bodyPartKey, BodyReader body, WeaponOverlay weaponOverlay, int overlayXOffset, int overlayYOffset, Boolean thickBorders){
        long startTimer = TimeUtils.millis();
        Boolean debug = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
        Texture partTex=null;

        try{
            if (debug) {
                Log.i (TAG, "loadInventoryTexture(): colorSet: base=" + colorSet.baseColorSet + "(" + colorSet.baseColor + ") " +
                        "dark=" + colorSet.darkColorSet + "(" + colorSet.darkColor + ") " +
                        "light=" + colorSet.lightColorSet + "(" + colorSet.lightColor + ") ");
            }

            BodyReader.PartOptionSet pos = body.getPartOptionSet(bodyPartKey);

            if (pos==null){
                if (debug){
                    Log.i (TAG, "loadInventoryTexture(): pos is null");
                }
                return partTex;
            }

            String imagePath = pos.path;
            BodyReader.PartOptionSet.PartOption p = pos.getPartOption(partKey);

            if (p == null){
                if (debug){
                    Log.i (TAG, "loadInventoryTexture(): p is null");
                }
                return partTex;
            }
            // A non-empty overridePath replaces the set's folder entirely, so the option's files
            // are read from there instead.
            if (!p.overridePath.equals("")){
                imagePath = p.overridePath;
                if (debug){
                    Log.i (TAG, "overriding path for expansion pack item: " + imagePath);
                }
            }
            // The separator is appended once here, so every loader simply joins the path and the
            // file name.
            imagePath = imagePath + File.separator;
            String imageName = p.fileName + ".png";

            Pixmap partPX = null;

            if (p.getRegions().size == 0){
                partPX = getSinglePartPixmap(imagePath, imageName, pos, p, colorSet, weaponOverlay, overlayXOffset, overlayYOffset, thickBorders);
            }else{
                partPX = getMultiplePartPixmap(imagePath, imageName, pos, p, colorSet, thickBorders);
            }
            if (debug){
                Log.i (TAG, "loadInventoryTexture(): px is null=" + (partPX==null));
            }
            if (partPX != null){
                // The pixmap is freed right after upload; only the texture leaves this method.
                partTex = new Texture(partPX);
                partPX.dispose();
            }

            String withinMethodPoint2 = "load inventory texture for " + partKey + " - time:" + TimeUtils.timeSinceMillis(startTimer);
            if (debug){
                Log.i (TAG, withinMethodPoint2);
            }

        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("loadInventoryTexture()", e);
        }
        return partTex;
    }

    /**
     * Composites the regions of a multi-region option onto a 512 by 512 canvas, then scales the
     * thumbnail rectangle to the inventory size. The caller owns the result. On a logged
     * exception, the canvas is freed and null is returned.
     */
    private static Pixmap getMultiplePartPixmap (String imagePath, String imageName, BodyReader.PartOptionSet pos,
                                                 BodyReader.PartOptionSet.PartOption p, Palette.ColorSet colorSet, Boolean thickBorders){

        Boolean debug = false;
        BodyReader.PartOptionSet.PartOption.PartRegion r;
        Pixmap px=null;
        Pixmap partPX=null;

        try{

            Color base = colorSet.getBaseColor();
            Color dark = colorSet.getDarkColor();
            Color light = colorSet.getLightColor();

            px = new Pixmap( 512, 512, Pixmap.Format.RGBA8888 );

            // Regions are drawn in the order the library's z-order list gives, so later ones cover
            // earlier ones where they overlap.
            Iterator itr = ScreenManager.getInstance().getLibrary().getZOrderedPartRegionList(p.getRegions()).iterator();

            while (itr.hasNext()){
                r = (BodyReader.PartOptionSet.PartOption.PartRegion)itr.next();
                String imageName2 = imageName;
                if (!r.fileName.equals("")){
                    imageName2 = r.fileName + ".png";
                }

                String debugStr2 = imagePath + imageName2 + ": ";
                // Only regions with a thumbnailX take part; the rest are left out of the
                // thumbnail.
                if (!r.thumbnailX.equals("")) {

                    debugStr2 += "multi-region " + p.name + ": " + r.x + ", " + r.y + ", " + r.w + ", " + r.h;
                    debugStr2 += " baseColor=" + base + " darkColor=" + dark + " lightColor=" + light;
                    // Each region is cut from its own file when it names one, otherwise from the
                    // option's file, and is recoloured using its own specialLoaderParam.
                    partPX = loadCompositePartPX(imagePath, imageName2, Integer.valueOf(r.x), Integer.valueOf(r.y), Integer.valueOf(r.w), Integer.valueOf(r.h),
                            base, dark, light, r.specialLoaderParam, thickBorders);

                    if (debug) {
                        Log.i (TAG, debugStr2);
                    }

                    // The rotation centre defaults to the middle of the cut, so a 64 by 40 region
                    // turns about (32, 20). A missing angle means 0, and rotatePixmap still copies
                    // the cut pixel by pixel.
                    int rotationCenterX = r.thumbnailRotateX.equals("") ? partPX.getWidth() / 2 :  Integer.valueOf(r.thumbnailRotateX);
                    int rotationCenterY = r.thumbnailRotateY.equals("") ? partPX.getHeight() / 2 :  Integer.valueOf(r.thumbnailRotateY);
                    int rotation = r.thumbnailRotate.equals("") ? 0 : Integer.valueOf(r.thumbnailRotate);

                    Pixmap partPX_R = rotatePixmap(partPX, rotation, rotationCenterX, rotationCenterY);
                    partPX.dispose();

                    px.drawPixmap(partPX_R,
                            r.thumbnailX.equals("") ? 0 : Integer.valueOf(r.thumbnailX),
                            r.thumbnailY.equals("") ? 0 : Integer.valueOf(r.thumbnailY));

                    partPX_R.dispose();

                }
            }



            // With no thumbnail rectangle, the whole 512 canvas is scaled to 256, halving it.
            // Setting thumbnailX=128 and thumbnailW=256, and the same for y, would take the
            // central quarter at its own size.
            int trmX = p.thumbnailX.equals("") ? 0 : Integer.valueOf(p.thumbnailX);
            int trmY = p.thumbnailY.equals("") ? 0 : Integer.valueOf(p.thumbnailY);
            int trmW = p.thumbnailW.equals("") ? px.getWidth() : Integer.valueOf(p.thumbnailW);
            int trmH = p.thumbnailH.equals("") ? px.getHeight() : Integer.valueOf(p.thumbnailH);

            Pixmap scaledPx = resizePixmap (px, trmX, trmY, trmW, trmH, INVENTORY_THUMBNAIL_WIDTH, INVENTORY_THUMBNAIL_HEIGHT);
            px.dispose();
            px=null;

            return scaledPx;
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("getMultiplePartPixmap()", e);
            if (px != null){
                px.dispose();
            }
            if (partPX != null){
                partPX.dispose();
            }

            return null;
        }


    }

    /**
     * Single-part thumbnail with no weapon overlay.
     */
    private static Pixmap getSinglePartPixmap (String imagePath, String imageName, BodyReader.PartOptionSet pos,
                                               BodyReader.PartOptionSet.PartOption p, Palette.ColorSet colorSet, Boolean thickBorders){
        return getSinglePartPixmap (imagePath, imageName, pos, p, colorSet, null, 0, 0, thickBorders);
    }

    /**
     * Loads one part with the loader its settings call for, optionally merges a randomly chosen
     * weapon overlay, pads the part onto a larger canvas, rotates it, and scales the thumbnail
     * rectangle to the inventory size. The caller owns the result. An unknown specialLoader or a
     * logged exception gives null.
     */
    private static Pixmap getSinglePartPixmap (String imagePath, String imageName, BodyReader.PartOptionSet pos,
                                               BodyReader.PartOptionSet.PartOption p, Palette.ColorSet colorSet, WeaponOverlay weaponOverlay, int overlayXOffset, int overlayYOffset, Boolean thickBorders){

        Boolean debug = true;
        Pixmap partPX_R_S = null;
        try{
            Pixmap partPX = null;
            String debugStr = "getSinglePartPixmap(): " + imagePath + imageName + " => ";
            Color base = colorSet.getBaseColor();
            Color dark = colorSet.getDarkColor();
            Color light = colorSet.getLightColor();

            // Loader choice, in order: a special loader (only XOR_Mask is recognised), then a
            // divided set when the option has an x coordinate, then a plain region cut. Options
            // without x load the whole file.
            if (!p.specialLoader.equals("")){
                if (p.specialLoader.equals("XOR_Mask")) {
                    debugStr +=  "special loader:" + p.specialLoader;
                    partPX = loadXORmaskPartPX(imagePath, imageName, p.name, Integer.valueOf(p.x), Integer.valueOf(p.y), Integer.valueOf(p.w),
                            Integer.valueOf(p.h), base, dark, light, p.specialLoaderParam);
                }else{
                    debugStr +=  "***Special Loader " + p.specialLoader + " routine not found!***";
                    if (debug) {
                        Log.i (TAG, debugStr);
                    }
                    return null;
                }
            }else if ((pos != null) && !p.x.equals("")){
                // setDivideX is checked before setDivideY. The Y branch passes splitX as 0, which
                // makes loadSplitPartPX split top and bottom.
                if (!pos.setDivideX.equals("")){
                    debugStr +=  "splitX:" + pos.setDivideX;
                    partPX = loadSplitPartPX(imagePath, imageName, Integer.valueOf(pos.setDivideX), 0, base, dark, light, p.specialLoaderParam, thickBorders );
                }else if (!pos.setDivideY.equals("")){
                    debugStr +=  "splitY:" + pos.setDivideY;
                    partPX = loadSplitPartPX(imagePath, imageName, 0, Integer.valueOf(pos.setDivideY), base, dark, light, p.specialLoaderParam, thickBorders );
                }else{
                    debugStr +=  "region: " + p.x + ", " + p.y + ", " + p.w + ", " + p.h;
                    partPX = loadCompositePartPX(imagePath, imageName, Integer.valueOf(p.x), Integer.valueOf(p.y), Integer.valueOf(p.w), Integer.valueOf(p.h),
                            base, dark, light, p.specialLoaderParam, thickBorders);
                }
            }else{
                debugStr +=  "full image";
                partPX = loadSinglePartPX(imagePath, imageName, base, dark, light, p.specialLoaderParam, thickBorders );
            }
            if (debug) {
                Log.i (TAG, debugStr);
            }

            if (weaponOverlay != null){
                // MathUtils.random(n) returns 0 to n inclusive, so this picks any one of the
                // overlay parts with equal chance.
                int select = MathUtils.random(weaponOverlay.getNumParts()-1);
                Part part = weaponOverlay.getOverlayParts().get(select);
                Log.i (TAG, "weapon overlay path=data/" + part.path + "/" + part.filename + ".png" + " weaponOverlay.opacity=" + weaponOverlay.opacity );
                Pixmap overlayPX = loadSinglePartPX("data/" + part.path + "/", part.filename + ".png", base, dark, light, "", thickBorders );
                // The debug flag, true here, is passed as the thick argument, so the overlay is
                // blended over the part at thumbnailOpacity rather than overwriting it.
                mergePixmaps(partPX, overlayPX, overlayYOffset, overlayXOffset, weaponOverlay.thumbnailOpacity, debug);
                overlayPX.dispose();
                overlayPX=null;
            }

            int trnW = partPX.getWidth();
            int trnH = partPX.getHeight();
            // thumbnailCanvasW and thumbnailCanvasH are whole-number multipliers of the part's
            // size: a 100 by 80 part with W=2 and H=3 sits centred on a 200 by 240 canvas at (50,
            // 80).
            if (!p.thumbnailCanvasH.equals("")){
                trnH = trnH * Integer.valueOf(p.thumbnailCanvasH);
            }
            if (!p.thumbnailCanvasW.equals("")){
                trnW = trnW * Integer.valueOf(p.thumbnailCanvasW);
            }

            Pixmap partPX_Transform = new Pixmap ( trnW, trnH, Pixmap.Format.RGBA8888);

            int destX = (int)(0.5f * (float)(trnW - partPX.getWidth()));
            int destY = (int)(0.5f * (float)(trnH - partPX.getHeight()));
            // The whole part is copied to (destX, destY). With multipliers of 1, both offsets are
            // 0 and the canvas is an exact copy.
            partPX_Transform.drawPixmap(partPX, destX, destY, 0, 0, partPX.getWidth(), partPX.getHeight());
            partPX.dispose();

            // The rotation centre defaults come from the unpadded part's size, not from the
            // canvas.
            int rotationCenterX = p.thumbnailRotateX.equals("") ? partPX.getWidth() / 2 :  Integer.valueOf(p.thumbnailRotateX);
            int rotationCenterY = p.thumbnailRotateY.equals("") ? partPX.getHeight() / 2 :  Integer.valueOf(p.thumbnailRotateY);
            int rotation = p.thumbnailRotate.equals("") ? 0 : Integer.valueOf(p.thumbnailRotate);
            Pixmap partPX_R = rotatePixmap(partPX_Transform, rotation, rotationCenterX, rotationCenterY);
            partPX_Transform.dispose();

            // Without a thumbnail rectangle, the whole rotated canvas is scaled to 256 by 256,
            // which stretches a non-square canvas.
            int trmX = p.thumbnailX.equals("") ? 0 : Integer.valueOf(p.thumbnailX);
            int trmY = p.thumbnailY.equals("") ? 0 : Integer.valueOf(p.thumbnailY);
            int trmW = p.thumbnailW.equals("") ? partPX_R.getWidth() : Integer.valueOf(p.thumbnailW);
            int trmH = p.thumbnailH.equals("") ? partPX_R.getHeight() : Integer.valueOf(p.thumbnailH);

            partPX_R_S = resizePixmap (partPX_R, trmX, trmY, trmW, trmH, INVENTORY_THUMBNAIL_WIDTH, INVENTORY_THUMBNAIL_HEIGHT);
            partPX_R.dispose();

            return partPX_R_S;

        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("getSinglePartPixmap()", e);
            return partPX_R_S;
        }
    }

    /**
     * Returns a new pixmap of the same size and format, with px turned by angle degrees about
     * (rotationCenterX, rotationCenterY). Each output pixel samples the source position given by
     * the inverse rotation, truncated toward zero, so the output has no gaps. Output pixels whose
     * source falls outside px keep the new pixmap's initial contents, and corners can be cut off.
     * px is not disposed.
     */
    public static Pixmap rotatePixmap (Pixmap px, float angle, int rotationCenterX, int rotationCenterY){
        Pixmap rotatedPixmap=null;
        int pxWidth;
        int pxHeight;

        try {
            pxWidth = px.getWidth();
            pxHeight = px.getHeight();
            rotatedPixmap = new Pixmap(pxWidth, pxHeight, px.getFormat());
            double radAngle = Math.toRadians(angle);
            double cosAngle = Math.cos(radAngle);
            double sinAngle = Math.sin(radAngle);

            for (int x = 0; x < pxWidth; x++) {
                for (int y = 0; y < pxHeight; y++) {
                    int translatedX = x - rotationCenterX;
                    int translatedY = y - rotationCenterY;
                    // For angle 90 about (50, 50), output pixel (60, 50) translates to (10, 0) and
                    // samples source pixel (50, 40).
                    int rotatedX = (int) (translatedX * cosAngle + translatedY * sinAngle) + rotationCenterX;
                    int rotatedY = (int) (translatedY * cosAngle - translatedX * sinAngle) + rotationCenterY;

                    // Bounds check
                    if (rotatedX >= 0 && rotatedX < pxWidth && rotatedY >= 0 && rotatedY < pxHeight) {
                        rotatedPixmap.drawPixel(x, y, px.getPixel(rotatedX, rotatedY));
                    }
                }
            }
        }catch (Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("rotatePixmap()", e);
        }
        return rotatedPixmap;
    }


    /**
     * Makes a new texture with the same pixels stretched by scale, truncated: a 300 by 200 texture
     * at 0.5 gives 150 by 100. staticTex is left as it is. The caller owns the result, which is
     * null after a logged exception.
     */
    public static Texture resizeTexture (Texture staticTex, float scale){
        Texture tex=null;
        try{
            if (!staticTex.getTextureData().isPrepared()) {
                staticTex.getTextureData().prepare();
            }
            Pixmap tempPixmap = staticTex.getTextureData().consumePixmap();
            Pixmap scaledPixmap = new Pixmap ( (int)((float)tempPixmap.getWidth() * scale) ,
                    (int)((float)tempPixmap.getHeight() * scale) ,
                    tempPixmap.getFormat() );


            scaledPixmap.drawPixmap(tempPixmap, 0, 0, tempPixmap.getWidth(), tempPixmap.getHeight(), 0, 0, scaledPixmap.getWidth(), scaledPixmap.getHeight());
            if (staticTex.getTextureData().disposePixmap()) {
                tempPixmap.dispose();
            }
            tex = new Texture(scaledPixmap);

            // A failure to free the scaled pixmap is only written to the log, so the texture made
            // from it is still returned.
            try {
                scaledPixmap.dispose();
            }catch(Exception e1){
                Log.i (TAG, "exception:" + e1.toString());
            }

        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("resizeTexture()", e);
        }
        return  tex;
    }

    /**
     * Copies a texture's pixel data into a new pixmap of the same size and format, owned by the
     * caller; the multiplication by 1 leaves the size unchanged.
     */
    public static Pixmap textureToPixmap (Texture staticTex){
        Pixmap scaledPixmap=null;
        try{
            if (!staticTex.getTextureData().isPrepared()) {
                staticTex.getTextureData().prepare();
            }

            Pixmap tempPixmap = staticTex.getTextureData().consumePixmap();

            scaledPixmap = new Pixmap ( (int)((float)tempPixmap.getWidth() * 1f) ,
                    (int)((float)tempPixmap.getHeight() * 1f) ,
                    tempPixmap.getFormat() );


            scaledPixmap.drawPixmap(tempPixmap, 0, 0, tempPixmap.getWidth(), tempPixmap.getHeight(), 0, 0, scaledPixmap.getWidth(), scaledPixmap.getHeight());
            if (staticTex.getTextureData().disposePixmap()) {
                tempPixmap.dispose();
            }

        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("textureToPixmap()", e);
        }
        return  scaledPixmap;
    }

    /**
     * Makes a new finalW by finalH texture holding the w by h rectangle at (x, y) of staticTex,
     * stretched to fit: a 64 by 64 rectangle drawn into 256 by 256 is scaled by 4 along each axis.
     */
    public static Texture resizeTexture (Texture staticTex, int x, int y, int w, int h, int finalW, int finalH ){
        Texture tex=null;
        try{
            if (!staticTex.getTextureData().isPrepared()) {
                staticTex.getTextureData().prepare();
            }
            Pixmap tempPixmap = staticTex.getTextureData().consumePixmap();

            Pixmap scaledPixmap = new Pixmap ( finalW , finalH , tempPixmap.getFormat() );

            scaledPixmap.drawPixmap(tempPixmap, x, y, w, h, 0, 0, finalW, finalH);
            if (staticTex.getTextureData().disposePixmap()) {
                tempPixmap.dispose();
            }
            tex = new Texture( scaledPixmap );
            scaledPixmap.dispose();
        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("resizeTexture()", e);
        }
        return  tex;
    }

    /**
     * Pixmap form of the rectangle resize. The input is not disposed, and the caller owns the
     * result. Both thumbnail builders use it to turn the thumbnail rectangle into the 256 by 256
     * inventory image.
     */
    public static Pixmap resizePixmap (Pixmap pixmap, int x, int y, int w, int h, int finalW, int finalH ){
        Pixmap scaledPixmap = null;
        try{
            scaledPixmap = new Pixmap ( finalW , finalH , pixmap.getFormat() );
            scaledPixmap.drawPixmap(pixmap, x, y, w, h, 0, 0, finalW, finalH);

        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("resizePixmap()", e);
        }
        return  scaledPixmap;
    }

    /**
     * Stretches the whole pixmap by scale into a new one, truncating the sizes: 90 by 45 at 1.5
     * gives 135 by 67. The input is not disposed.
     */
    public static Pixmap resizePixmap (Pixmap pixmap, float scale ){
        Pixmap scaledPixmap = null;
        try{
            scaledPixmap = new Pixmap ( (int)((float)pixmap.getWidth() * scale) , (int)((float)pixmap.getHeight() * scale) , pixmap.getFormat() );
            scaledPixmap.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(),
                    0, 0, (int)((float)pixmap.getWidth() * scale), (int)((float)pixmap.getHeight() * scale));

        }catch(Exception e){
            ScreenManager.getInstance().getLibrary().logErrorStream("resizePixmap()", e);
        }
        return  scaledPixmap;
    }

}
