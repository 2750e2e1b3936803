/*
 * Holds the drawing data for one body part, mostly as public string fields, and moves it through
 * Kryo using a field order written out by hand. write always emits the full, newest layout. read
 * consumes the same order but skips the groups that the build in the loader's gameBeingLoadedBuild
 * did not yet store, so that build must be set before reading. Both methods use the GameLoader
 * taken from the ScreenManager singleton, and both send any exception to the log and the library's
 * error export instead of throwing. The copy constructor duplicates a part, and copyOffsets pushes
 * its five base offsets onto another part.
 */
package com.elnofen;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

//class whose fields hold information about a body part
public class Part implements KryoSerializable {

    /**
     * Log tag that both Kryo methods use when they report a caught exception.
     */
    private static final String TAG = "Part";

    /**
     * Fields with an initializer start as empty strings or as numeric text such as "0", so a part
     * made by the no-arg constructor has non-null values for them. read leaves these defaults in
     * place for any field whose group the loaded build did not store.
     */
    public String name = "";
    public String setName = "";
    public String maskname = "";
    public String partSet = "";
    public String flipfile = "";
    public String sleep = "";
    public String attack = "";
    public String fxIndex = "";
    public String rotationSet = "";
    /**
     * Numbers are kept as text: z and rotate default to "0" and a defaults to "1". read only
     * stores a from build 41 on, so older data keeps that "1".
     */
    public String z = "0";
    public String a = "1";
    public String rotate = "0";
    public String x = "";
    public String y = "";
    public String w = "";
    public String h = "";
    /**
     * Base offsets and their flipped counterparts; these five are the fields that copyOffsets
     * transfers.
     */
    public String xOffset = "0";
    public String yOffset = "0";
    public String xOffsetFlip = "0";
    public String yOffsetFlip = "0";
    public String aOffsetFlip = "0";
    public String lowestOffset = "";
    public String highestOffset = "";
    public String hideEar = "";
    public String pass = "";
    public String splitX = "";
    public String splitY = "";
    /**
     * Boxed Booleans, initialized to false, that go through the loader's boolean helpers; noFlip
     * and onlyFlip are only read from build 51 on.
     */
    public Boolean skin = false;
    public Boolean hair = false;
    public Boolean noFlip = false;
    public Boolean onlyFlip = false;
    public String hairCutTop = "";
    public String hairCutBottom = "";
    public String cropperYOffset = "";
    public String hairHidden = "";
    public Boolean portrait = false;
    public String type = "";
    public Boolean torch = false;
    public String specialLoader = "";
    public String specialLoaderParam = "";
    public String weaponPos = "";
    public String armorPos = "";
    /**
     * Weapon attachment offsets default to "0". The back2 pair and its flipped pair are written
     * last and only read from build 78 on.
     */
    public String primaryWeaponXOffset = "0";
    public String primaryWeaponYOffset = "0";
    public String secondaryWeaponXOffset = "0";
    public String secondaryWeaponYOffset = "0";
    public String shieldXOffset = "0";
    public String shieldYOffset = "0";
    public String backWeaponXOffset = "0";
    public String backWeaponYOffset = "0";
    public String back2WeaponXOffset = "0";
    public String back2WeaponYOffset = "0";
    public String hipWeaponXOffset = "0";
    public String hipWeaponYOffset = "0";
    /**
     * Flipped weapon offsets, followed by the invert and rotate strings for each slot. The primary
     * and secondary invert and rotate strings start empty and are only read from build 51 on. The
     * hip and back ones are read for every build.
     */
    public String primaryWeaponXOffsetFlip = "0";
    public String primaryWeaponYOffsetFlip = "0";
    public String primaryWeaponXInvert = "";
    public String primaryWeaponXInvertFlip = "";
    public String primaryWeaponYInvert = "";
    public String primaryWeaponYInvertFlip = "";
    public String primaryWeaponRotate = "";
    public String primaryWeaponRotateFlip = "";
    public String secondaryWeaponXOffsetFlip = "0";
    public String secondaryWeaponYOffsetFlip = "0";
    public String secondaryWeaponXInvert = "";
    public String secondaryWeaponXInvertFlip = "";
    public String secondaryWeaponYInvert = "";
    public String secondaryWeaponYInvertFlip = "";
    public String secondaryWeaponRotate = "";
    public String secondaryWeaponRotateFlip = "";
    public String shieldXOffsetFlip = "0";
    public String shieldYOffsetFlip = "0";
    public String backWeaponXOffsetFlip = "0";
    public String backWeaponYOffsetFlip = "0";
    public String back2WeaponXOffsetFlip = "0";
    public String back2WeaponYOffsetFlip = "0";
    public String hipWeaponXOffsetFlip = "0";
    public String hipWeaponYOffsetFlip = "0";
    public String hipXInvert = "";
    public String hipXInvertFlip = "";
    public String hipYInvert = "";
    public String hipYInvertFlip = "";
    public String hipRotate = "";
    public String hipRotateFlip = "";
    public String backXInvert = "";
    public String backXInvertFlip = "";
    public String backYInvert = "";
    public String backYInvertFlip = "";
    public String backRotate = "";
    public String backRotateFlip = "";
    /**
     * Fields from here on have no initializer, so on a part built with the no-arg constructor the
     * String ones stay null and the ints stay 0 until they are assigned or read.
     */
    public int id;
    public String filename;
    public String folder;
    public String file;
    public String colorBase;
    public String colorBaseSet;
    public String colorDark;
    public String colorDarkSet;
    public String colorLight;
    public String colorLightSet;
    public String hidden;
    public String indexSet;
    public int indexId;
    public String path;

    /**
     * Kryo's default instantiation needs a no-arg constructor. This one leaves each field at its
     * initializer value until read fills it.
     */
    public Part() {

    }

    /**
     * Copies the source's values field by field. Strings and Booleans are immutable, so sharing
     * their references gives a part that changes independently of the source. A new field has to
     * be added here as well as to write and read, or copies will quietly hold its default instead.
     */
    public Part(Part srcPart) {
        id = srcPart.id;
        name = srcPart.name;
        setName = srcPart.setName;
        filename = srcPart.filename;
        folder = srcPart.folder;
        partSet = srcPart.partSet;
        file = srcPart.file;
        flipfile = srcPart.flipfile;
        colorBase = srcPart.colorBase;
        colorBaseSet = srcPart.colorBaseSet;
        colorDark = srcPart.colorDark;
        colorDarkSet = srcPart.colorDarkSet;
        colorLight = srcPart.colorLight;
        colorLightSet = srcPart.colorLightSet;
        hidden = srcPart.hidden;
        sleep = srcPart.sleep;
        attack = srcPart.attack;
        fxIndex = srcPart.fxIndex;
        rotationSet = srcPart.rotationSet;
        skin = srcPart.skin;
        hair = srcPart.hair;
        hairCutTop = srcPart.hairCutTop;
        hairCutBottom = srcPart.hairCutBottom;
        hairHidden = srcPart.hairHidden;
        lowestOffset = srcPart.lowestOffset;
        highestOffset = srcPart.highestOffset;
        hideEar = srcPart.hideEar;
        maskname = srcPart.maskname;
        cropperYOffset = srcPart.cropperYOffset;
        z = srcPart.z;
        rotate = srcPart.rotate;
        a = srcPart.a;
        x = srcPart.x;
        y = srcPart.y;
        w = srcPart.w;
        h = srcPart.h;
        noFlip = srcPart.noFlip;
        onlyFlip = srcPart.onlyFlip;
        xOffset = srcPart.xOffset;
        yOffset = srcPart.yOffset;
        xOffsetFlip = srcPart.xOffsetFlip;
        yOffsetFlip = srcPart.yOffsetFlip;
        aOffsetFlip = srcPart.aOffsetFlip;
        pass = srcPart.pass;
        splitX = srcPart.splitX;
        splitY = srcPart.splitY;
        indexSet = srcPart.indexSet;
        indexId = srcPart.indexId;
        path = srcPart.path;
        type = srcPart.type;
        portrait = srcPart.portrait;
        torch = srcPart.torch;
        specialLoader = srcPart.specialLoader;
        specialLoaderParam = srcPart.specialLoaderParam;
        weaponPos = srcPart.weaponPos;
        armorPos = srcPart.armorPos;
        primaryWeaponXOffset = srcPart.primaryWeaponXOffset;
        primaryWeaponYOffset = srcPart.primaryWeaponYOffset;
        secondaryWeaponXOffset = srcPart.secondaryWeaponXOffset;
        secondaryWeaponYOffset = srcPart.secondaryWeaponYOffset;
        shieldXOffset = srcPart.shieldXOffset;
        shieldYOffset = srcPart.shieldYOffset;
        backWeaponXOffset = srcPart.backWeaponXOffset;
        backWeaponYOffset = srcPart.backWeaponYOffset;
        back2WeaponXOffset = srcPart.back2WeaponXOffset;
        back2WeaponYOffset = srcPart.back2WeaponYOffset;
        hipWeaponXOffset = srcPart.hipWeaponXOffset;
        hipWeaponYOffset = srcPart.hipWeaponYOffset;
        primaryWeaponXOffsetFlip = srcPart.primaryWeaponXOffsetFlip;
        primaryWeaponYOffsetFlip = srcPart.primaryWeaponYOffsetFlip;
        primaryWeaponXInvert = srcPart.primaryWeaponXInvert;
        primaryWeaponXInvertFlip = srcPart.primaryWeaponXInvertFlip;
        primaryWeaponYInvert = srcPart.primaryWeaponYInvert;
        primaryWeaponYInvertFlip = srcPart.primaryWeaponYInvertFlip;
        primaryWeaponRotate = srcPart.primaryWeaponRotate;
        primaryWeaponRotateFlip = srcPart.primaryWeaponRotateFlip;
        secondaryWeaponXOffsetFlip = srcPart.secondaryWeaponXOffsetFlip;
        secondaryWeaponYOffsetFlip = srcPart.secondaryWeaponYOffsetFlip;
        secondaryWeaponXInvert = srcPart.secondaryWeaponXInvert;
        secondaryWeaponXInvertFlip = srcPart.secondaryWeaponXInvertFlip;
        secondaryWeaponYInvert = srcPart.secondaryWeaponYInvert;
        secondaryWeaponYInvertFlip = srcPart.secondaryWeaponYInvertFlip;
        secondaryWeaponRotate = srcPart.secondaryWeaponRotate;
        secondaryWeaponRotateFlip = srcPart.secondaryWeaponRotateFlip;
        shieldXOffsetFlip = srcPart.shieldXOffsetFlip;
        shieldYOffsetFlip = srcPart.shieldYOffsetFlip;
        backWeaponXOffsetFlip = srcPart.backWeaponXOffsetFlip;
        backWeaponYOffsetFlip = srcPart.backWeaponYOffsetFlip;
        back2WeaponXOffsetFlip = srcPart.back2WeaponXOffsetFlip;
        back2WeaponYOffsetFlip = srcPart.back2WeaponYOffsetFlip;
        hipWeaponXOffsetFlip = srcPart.hipWeaponXOffsetFlip;
        hipWeaponYOffsetFlip = srcPart.hipWeaponYOffsetFlip;
        hipXInvert = srcPart.hipXInvert;
        hipYInvert = srcPart.hipYInvert;
        hipRotate = srcPart.hipRotate;
        hipRotateFlip = srcPart.hipRotateFlip;
        backXInvert = srcPart.backXInvert;
        backYInvert = srcPart.backYInvert;
        hipXInvertFlip = srcPart.hipXInvertFlip;
        hipYInvertFlip = srcPart.hipYInvertFlip;
        backXInvertFlip = srcPart.backXInvertFlip;
        backYInvertFlip = srcPart.backYInvertFlip;
        backRotate = srcPart.backRotate;
        backRotateFlip = srcPart.backRotateFlip;
    }

    /**
     * Pushes this part's base and flipped offsets onto dstPart, overwriting its values. A null
     * dstPart makes the call do nothing. Weapon offsets and the invert and rotate strings are left
     * untouched.
     */
    public void copyOffsets(Part dstPart) {
        if (dstPart != null) {
            dstPart.xOffset = xOffset;
            dstPart.yOffset = yOffset;
            dstPart.xOffsetFlip = xOffsetFlip;
            dstPart.yOffsetFlip = yOffsetFlip;
            dstPart.aOffsetFlip = aOffsetFlip;
        }
    }

    /**
     * Kryo calls this when it serializes a Part, because the class implements KryoSerializable.
     */
    @Override
    public void write(Kryo kryo, Output output) {
        // The loader supplies the k-prefixed helpers, so it must already be present on the
        // ScreenManager when Kryo serializes a part.
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
        try {
            // The order here defines the stream format and must match read exactly, because a
            // field moved or inserted out of step shifts every later value into the wrong field.
            // Types matter as well: id and indexId are ints and the Booleans use the boolean
            // helper, so read must call the matching helper at the same positions.
            gameLoader.kWriteInt(output, id);
            gameLoader.kWriteString(output, name);
            gameLoader.kWriteString(output, setName);
            gameLoader.kWriteString(output, filename);
            gameLoader.kWriteString(output, maskname);
            gameLoader.kWriteString(output, folder);
            gameLoader.kWriteString(output, partSet);
            gameLoader.kWriteString(output, file);
            gameLoader.kWriteString(output, flipfile);
            gameLoader.kWriteString(output, colorBase);
            gameLoader.kWriteString(output, colorBaseSet);
            gameLoader.kWriteString(output, colorDark);
            gameLoader.kWriteString(output, colorDarkSet);
            gameLoader.kWriteString(output, colorLight);
            gameLoader.kWriteString(output, colorLightSet);
            gameLoader.kWriteString(output, hidden);
            gameLoader.kWriteString(output, sleep);
            gameLoader.kWriteString(output, attack);
            gameLoader.kWriteString(output, z);
            gameLoader.kWriteString(output, rotate);
            gameLoader.kWriteString(output, x);
            gameLoader.kWriteString(output, y);
            gameLoader.kWriteString(output, w);
            gameLoader.kWriteString(output, h);
            gameLoader.kWriteString(output, xOffset);
            gameLoader.kWriteString(output, yOffset);
            gameLoader.kWriteString(output, xOffsetFlip);
            gameLoader.kWriteString(output, yOffsetFlip);
            gameLoader.kWriteString(output, aOffsetFlip);
            gameLoader.kWriteString(output, lowestOffset);
            gameLoader.kWriteString(output, highestOffset);
            gameLoader.kWriteString(output, hideEar);
            gameLoader.kWriteString(output, pass);
            gameLoader.kWriteString(output, splitX);
            gameLoader.kWriteString(output, splitY);
            gameLoader.kWriteString(output, indexSet);
            gameLoader.kWriteInt(output, indexId);
            gameLoader.kWriteString(output, path);
            gameLoader.kWriteBoolean(output, skin);
            gameLoader.kWriteBoolean(output, hair);
            gameLoader.kWriteString(output, hairCutTop);
            gameLoader.kWriteString(output, hairCutBottom);
            gameLoader.kWriteString(output, cropperYOffset);
            gameLoader.kWriteString(output, hairHidden);
            gameLoader.kWriteBoolean(output, portrait);
            gameLoader.kWriteString(output, type);
            gameLoader.kWriteBoolean(output, torch);
            gameLoader.kWriteString(output, specialLoader);
            gameLoader.kWriteString(output, specialLoaderParam);
            gameLoader.kWriteString(output, weaponPos);
            gameLoader.kWriteString(output, armorPos);
            gameLoader.kWriteString(output, primaryWeaponXOffset);
            gameLoader.kWriteString(output, primaryWeaponYOffset);
            gameLoader.kWriteString(output, secondaryWeaponXOffset);
            gameLoader.kWriteString(output, secondaryWeaponYOffset);
            gameLoader.kWriteString(output, shieldXOffset);
            gameLoader.kWriteString(output, shieldYOffset);
            gameLoader.kWriteString(output, backWeaponXOffset);
            gameLoader.kWriteString(output, backWeaponYOffset);
            gameLoader.kWriteString(output, hipWeaponXOffset);
            gameLoader.kWriteString(output, hipWeaponYOffset);
            gameLoader.kWriteString(output, primaryWeaponXOffsetFlip);
            gameLoader.kWriteString(output, primaryWeaponYOffsetFlip);
            gameLoader.kWriteString(output, secondaryWeaponXOffsetFlip);
            gameLoader.kWriteString(output, secondaryWeaponYOffsetFlip);
            gameLoader.kWriteString(output, shieldXOffsetFlip);
            gameLoader.kWriteString(output, shieldYOffsetFlip);
            gameLoader.kWriteString(output, backWeaponXOffsetFlip);
            gameLoader.kWriteString(output, backWeaponYOffsetFlip);
            gameLoader.kWriteString(output, hipWeaponXOffsetFlip);
            gameLoader.kWriteString(output, hipWeaponYOffsetFlip);
            gameLoader.kWriteString(output, hipXInvert);
            gameLoader.kWriteString(output, hipXInvertFlip);
            gameLoader.kWriteString(output, hipYInvert);
            gameLoader.kWriteString(output, hipYInvertFlip);
            gameLoader.kWriteString(output, hipRotate);
            gameLoader.kWriteString(output, hipRotateFlip);
            gameLoader.kWriteString(output, backXInvert);
            gameLoader.kWriteString(output, backXInvertFlip);
            gameLoader.kWriteString(output, backYInvert);
            gameLoader.kWriteString(output, backYInvertFlip);
            gameLoader.kWriteString(output, backRotate);
            gameLoader.kWriteString(output, backRotateFlip);
            // Everything from here on was added in later builds. write always emits it, but read
            // only consumes each group once the loaded build is new enough: fxIndex from 36, a
            // from 41, the flip flags, rotationSet and the primary and secondary invert and rotate
            // strings from 51, and the back2 offsets from 78.
            gameLoader.kWriteString(output, fxIndex);
            gameLoader.kWriteString(output, a);
            gameLoader.kWriteBoolean(output, noFlip);
            gameLoader.kWriteBoolean(output, onlyFlip);
            gameLoader.kWriteString(output, rotationSet);
            gameLoader.kWriteString(output, primaryWeaponXInvert);
            gameLoader.kWriteString(output, primaryWeaponXInvertFlip);
            gameLoader.kWriteString(output, primaryWeaponYInvert);
            gameLoader.kWriteString(output, primaryWeaponYInvertFlip);
            gameLoader.kWriteString(output, primaryWeaponRotate);
            gameLoader.kWriteString(output, primaryWeaponRotateFlip);
            gameLoader.kWriteString(output, secondaryWeaponXInvert);
            gameLoader.kWriteString(output, secondaryWeaponXInvertFlip);
            gameLoader.kWriteString(output, secondaryWeaponYInvert);
            gameLoader.kWriteString(output, secondaryWeaponYInvertFlip);
            gameLoader.kWriteString(output, secondaryWeaponRotate);
            gameLoader.kWriteString(output, secondaryWeaponRotateFlip);
            // Appending any new group after this block keeps older streams readable, since read
            // stops after the last group its build knows, provided read gets a matching build
            // check.
            gameLoader.kWriteString(output, back2WeaponXOffset);
            gameLoader.kWriteString(output, back2WeaponYOffset);
            gameLoader.kWriteString(output, back2WeaponXOffsetFlip);
            gameLoader.kWriteString(output, back2WeaponYOffsetFlip);
        } catch (Exception e) {
            // Errors are logged and exported rather than rethrown. The caller sees no exception,
            // and the output may hold only the fields written before the failure.
            Log.i(TAG, "Error: " + e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }

    /**
     * Kryo calls this to fill a Part from the stream that write produced.
     */
    @Override
    public void read(Kryo kryo, Input input) {
        // read decodes the same sequence as write and gates the newer tail on
        // gameBeingLoadedBuild, so the loader must hold the build of the data being read before
        // this runs.
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
        Boolean failed = false;
        try {
            // Each call consumes the next value, so the reads must follow write's order one for
            // one. A mismatch misaligns every field after it.
            id = gameLoader.kReadInt(input);
            name = gameLoader.kReadString(input);
            setName = gameLoader.kReadString(input);
            filename = gameLoader.kReadString(input);
            maskname = gameLoader.kReadString(input);
            folder = gameLoader.kReadString(input);
            partSet = gameLoader.kReadString(input);
            file = gameLoader.kReadString(input);
            flipfile = gameLoader.kReadString(input);
            colorBase = gameLoader.kReadString(input);
            colorBaseSet = gameLoader.kReadString(input);
            colorDark = gameLoader.kReadString(input);
            colorDarkSet = gameLoader.kReadString(input);
            colorLight = gameLoader.kReadString(input);
            colorLightSet = gameLoader.kReadString(input);
            hidden = gameLoader.kReadString(input);
            sleep = gameLoader.kReadString(input);
            attack = gameLoader.kReadString(input);
            z = gameLoader.kReadString(input);
            rotate = gameLoader.kReadString(input);
            x = gameLoader.kReadString(input);
            y = gameLoader.kReadString(input);
            w = gameLoader.kReadString(input);
            h = gameLoader.kReadString(input);
            xOffset = gameLoader.kReadString(input);
            yOffset = gameLoader.kReadString(input);
            xOffsetFlip = gameLoader.kReadString(input);
            yOffsetFlip = gameLoader.kReadString(input);
            aOffsetFlip = gameLoader.kReadString(input);
            lowestOffset = gameLoader.kReadString(input);
            highestOffset = gameLoader.kReadString(input);
            hideEar = gameLoader.kReadString(input);
            pass = gameLoader.kReadString(input);
            splitX = gameLoader.kReadString(input);
            splitY = gameLoader.kReadString(input);
            indexSet = gameLoader.kReadString(input);
            indexId = gameLoader.kReadInt(input);
            path = gameLoader.kReadString(input);
            skin = gameLoader.kReadBoolean(input);
            hair = gameLoader.kReadBoolean(input);
            hairCutTop = gameLoader.kReadString(input);
            hairCutBottom = gameLoader.kReadString(input);
            cropperYOffset = gameLoader.kReadString(input);
            hairHidden = gameLoader.kReadString(input);
            portrait = gameLoader.kReadBoolean(input);
            type = gameLoader.kReadString(input);
            torch = gameLoader.kReadBoolean(input);
            specialLoader = gameLoader.kReadString(input);
            specialLoaderParam = gameLoader.kReadString(input);
            weaponPos = gameLoader.kReadString(input);
            armorPos = gameLoader.kReadString(input);
            primaryWeaponXOffset = gameLoader.kReadString(input);
            primaryWeaponYOffset = gameLoader.kReadString(input);
            secondaryWeaponXOffset = gameLoader.kReadString(input);
            secondaryWeaponYOffset = gameLoader.kReadString(input);
            shieldXOffset = gameLoader.kReadString(input);
            shieldYOffset = gameLoader.kReadString(input);
            backWeaponXOffset = gameLoader.kReadString(input);
            backWeaponYOffset = gameLoader.kReadString(input);
            hipWeaponXOffset = gameLoader.kReadString(input);
            hipWeaponYOffset = gameLoader.kReadString(input);
            primaryWeaponXOffsetFlip = gameLoader.kReadString(input);
            primaryWeaponYOffsetFlip = gameLoader.kReadString(input);
            secondaryWeaponXOffsetFlip = gameLoader.kReadString(input);
            secondaryWeaponYOffsetFlip = gameLoader.kReadString(input);
            shieldXOffsetFlip = gameLoader.kReadString(input);
            shieldYOffsetFlip = gameLoader.kReadString(input);
            backWeaponXOffsetFlip = gameLoader.kReadString(input);
            backWeaponYOffsetFlip = gameLoader.kReadString(input);
            hipWeaponXOffsetFlip = gameLoader.kReadString(input);
            hipWeaponYOffsetFlip = gameLoader.kReadString(input);
            hipXInvert = gameLoader.kReadString(input);
            hipXInvertFlip = gameLoader.kReadString(input);
            hipYInvert = gameLoader.kReadString(input);
            hipYInvertFlip = gameLoader.kReadString(input);
            hipRotate = gameLoader.kReadString(input);
            hipRotateFlip = gameLoader.kReadString(input);
            backXInvert = gameLoader.kReadString(input);
            backXInvertFlip = gameLoader.kReadString(input);
            backYInvert = gameLoader.kReadString(input);
            backYInvertFlip = gameLoader.kReadString(input);
            backRotate = gameLoader.kReadString(input);
            backRotateFlip = gameLoader.kReadString(input);
            // Example: data from build 40 reads fxIndex but skips a, which keeps its initializer
            // "1" on a freshly built part. It also skips the build 51 and 78 groups, so reading
            // ends there. With build 35, fxIndex is skipped as well and stays empty.
            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 36) {
                fxIndex = gameLoader.kReadString(input);
            }
            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 41) {
                a = gameLoader.kReadString(input);
            }
            // The two flags, rotationSet and the twelve primary and secondary invert and rotate
            // strings arrive together, in the order write emits them.
            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 51) {
                noFlip = gameLoader.kReadBoolean(input);
                onlyFlip = gameLoader.kReadBoolean(input);
                rotationSet = gameLoader.kReadString(input);
                primaryWeaponXInvert = gameLoader.kReadString(input);
                primaryWeaponXInvertFlip = gameLoader.kReadString(input);
                primaryWeaponYInvert = gameLoader.kReadString(input);
                primaryWeaponYInvertFlip = gameLoader.kReadString(input);
                primaryWeaponRotate = gameLoader.kReadString(input);
                primaryWeaponRotateFlip = gameLoader.kReadString(input);
                secondaryWeaponXInvert = gameLoader.kReadString(input);
                secondaryWeaponXInvertFlip = gameLoader.kReadString(input);
                secondaryWeaponYInvert = gameLoader.kReadString(input);
                secondaryWeaponYInvertFlip = gameLoader.kReadString(input);
                secondaryWeaponRotate = gameLoader.kReadString(input);
                secondaryWeaponRotateFlip = gameLoader.kReadString(input);
            }
            // This runs after the primary weapon offsets have been read, so for builds below 78 it
            // overrides whatever was stored. Example: a part with filename "spear long" from build
            // 77 ends with both primary Y offsets at "0", while the same part from build 78 keeps
            // its stored values. "spearman" is not matched, because the prefix includes the
            // trailing space.
            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild < 78) {
                //older builds: reset the primary weapon Y offsets of spears
                if (filename.startsWith("spear ")) {
                    primaryWeaponYOffset = "0";
                    primaryWeaponYOffsetFlip = "0";
                }
            }
            // Only builds 78 and later carry the back2 offsets; older data leaves them at "0" on a
            // freshly built part.
            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 78) {
                back2WeaponXOffset = gameLoader.kReadString(input);
                back2WeaponYOffset = gameLoader.kReadString(input);
                back2WeaponXOffsetFlip = gameLoader.kReadString(input);
                back2WeaponYOffsetFlip = gameLoader.kReadString(input);
            }

        } catch (Exception e) {
            // Exceptions are logged and exported, not rethrown. Fields read before the failure
            // keep their new values and the rest keep what they held, so the caller gets a partly
            // filled part with no exception.
            if (!failed) {
                Log.i(TAG, "Error: " + e);
                ScreenManager.getInstance().getLibrary().exportErrorLog(e);
            }
        }
    }

}
