/*
 * Loads part-option, face-option and body descriptions from XML files through libGDX and turns
 * them into Part lists and Body objects. The part-option and face-option loaders fill two
 * registries held by this reader. Sets that share a name, or a race and gender, are merged rather
 * than duplicated, and the weapon and shield choice lists grow as options are read.
 * getNewPartOption looks a set and option up in the part registry and builds Parts whose paths,
 * offsets and splits combine region, option and set values. loadBodyFromXML works on its own: it
 * reads one body file, builds each Part with loadPart and sorts head, tail, fx and rotation-set
 * parts into the Body's semicolon-joined lists. Part options must be loaded before
 * getNewPartOption can find anything.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Instances keep state across calls: each load adds to the registries and the choice lists, and
 * removeAllParts clears only the part option sets.
 */
public class BodyReader {

    private static final String TAG = "BodyReader";
    /**
     * Registry of part option sets in load order. Lookups scan it linearly and return the first
     * match, and the loaders keep set names unique within it.
     */
    private Array<PartOptionSet> partOptionSets; // array of POSs
    /**
     * Registry of face option sets, kept unique per race and gender, which are compared without
     * regard to case.
     */
    private Array<FaceOptionSet> faceOptionSets; // array of FOSs

    /**
     * Generator name and version of the most recently read part-options file; each load overwrites
     * them, even a load that later stops on a missing type or uniquename.
     */
    public String facePartOptions_generator;
    public String facePartOptions_generator_version;
    /**
     * Same as above for the most recently read face-options file.
     */
    public String faceOptionSet_generator;
    public String faceOptionSet_generator_version;

    /**
     * Keys of every option read from a set whose type is weapons; the same ItemKeys object is
     * added to both the primary and secondary lists.
     */
    public ArrayList<ItemKeys> primaryWeaponChoices = new ArrayList<ItemKeys>();
    public ArrayList<ItemKeys> secondaryWeaponChoices = new ArrayList<ItemKeys>();
    /**
     * Keys of every option read from a set whose type is shield.
     */
    public ArrayList<ItemKeys> shieldWeaponChoices = new ArrayList<ItemKeys>();

    /**
     * Gates the verbose per-part logging. It is copied once from the library's DRAW_DEBUG flag, so
     * later changes to that flag are not seen by this reader.
     */
    Boolean debug;

    /**
     * Reads the debug flag through ScreenManager's library, so that library must be reachable when
     * a reader is created.
     */
    public BodyReader() {
        partOptionSets = new Array<PartOptionSet>();
        faceOptionSets = new Array<FaceOptionSet>();

        this.debug = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
    }

    /**
     * @param id
     * @return PartOptionSet associated with specified id
     */
    public PartOptionSet getPartOptionSet(int id) {
        // Linear scan by numeric id that returns the first set with that id, or null. Only names,
        // not ids, are checked for uniqueness when sets are added.
        for (PartOptionSet pos : partOptionSets) {
            if (pos.id == id) {
                return pos;
            }
        }
        return null;
    }

    /**
     * @param name
     * @return PartOptionSet associated with specified name
     */
    public PartOptionSet getPartOptionSet(String name) {
        // Exact, case-sensitive name match, or null. The loaders rely on this to decide whether a
        // set element merges into an existing set.
        for (PartOptionSet pos : partOptionSets) {
            if (pos.name.equals(name)) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Get the array of Part objs associated with the specified set and option.
     * This call is slower than the by-indices call because it has to do
     * string searches, so use with caution.
     *
     * @param set    set name
     * @param option option name
     * @return array of Part objs
     */
    public ArrayList<Part> getNewPartOption(String set, String option) {
        ArrayList<Part> parts = null;

        if (debug) Log.i(TAG, "getNewPartOption(" + set + ", " + option + ")");

        // Returns null when the set is unknown; the by-id overload repeats this same lookup after
        // the option is found.
        PartOptionSet p = getPartOptionSet(set);
        if (p == null) {
            if (debug)
                Log.i(TAG, "BodyReader.getNewPartOption(" + set + ":" + option + ") PartOptionSet is null");
            return parts;
        } else {
            if (debug) Log.i(TAG, "partOptionSet=" + p.name + " type=" + p.type);
        }

        // PartOptionSet.getPartOption(String) matches either the option's name or its fileName, so
        // either can be passed here.
        PartOptionSet.PartOption po = p.getPartOption(option);

        if (po == null) {
            if (debug)
                Log.i(TAG, "BodyReader.getNewPartOption(" + set + ":" + option + ") PartOption is null");
            return parts;
        } else {
            if (debug) Log.i(TAG, "partOption=" + po.name + " filename=" + po.fileName);
        }

        // Delegating by id means both overloads build identical Parts. If two options in the set
        // share an id, the by-id lookup returns the first one, which may not be the option found
        // by name.
        parts = getNewPartOption(set, po.id);

        return parts;
    }

    /**
     * Get the array of Part objs associated with the specified id. This call is
     * faster than the by-name call, so use whenever possible.
     *
     * @param set the set
     * @param id  sub-option id
     * @return array of Part objs
     */
    public ArrayList<Part> getNewPartOption(String set, int id) {
        // numCycles is 1, so the inner loops below run a single pass and each region or option
        // yields exactly one Part.
        final int numCycles = 1;
        ArrayList<Part> parts = null;

        PartOptionSet posParts = getPartOptionSet(set);

        if (posParts == null) {
            if (debug)
                Log.i(TAG, "BodyReader.getNewPartOption(" + set + ":" + id + ") PartOptionSet is null");
            return null;
        } else {
            if (debug) Log.i(TAG, "partOptionSet=" + posParts.name + " type=" + posParts.type);
        }

        // Option ids are matched within this set only; the same id may appear in other sets.
        PartOptionSet.PartOption opc = posParts.getPartOption(id);

        if (opc == null) {
            if (debug)
                Log.i(TAG, "BodyReader.getNewPartOption(" + set + ":" + id + ") PartOption is null");
            return null;
        } else {
            if (debug) Log.i(TAG, "partOption=" + opc.name + " filename=" + opc.fileName);
        }

        // A non-null result is a fresh list holding one Part per region when the option has
        // regions, otherwise exactly one Part.
        parts = new ArrayList<Part>();
        if (opc.numRegions() > 0) {
            // For every field with a fallback chain below, region values come first, then option
            // values, then set values.
            for (PartOptionSet.PartOption.PartRegion p : opc.getRegions()) {
                Part pt = new Part();

                // part name pulls from regions if they are specified there
                if (!p.name.equals(""))
                    pt.name = p.name;
                else if (!opc.name.equals(""))
                    pt.name = opc.name;
                else
                    pt.name = posParts.name;

                // setName records the owning set even when the display name came from the region
                // or option.
                pt.setName = posParts.name; // part set name

                // Region geometry is copied as raw strings; unlike loadPart, nothing here applies
                // a scale.
                pt.x = p.x;
                pt.y = p.y;
                pt.w = p.w;
                pt.h = p.h;
                // z falls back from region to option to the literal "2". For example, a region
                // with an empty z under an option whose z is "5" gets "5".
                if (!p.z.equals(""))
                    pt.z = p.z;
                else if (!opc.z.equals(""))
                    pt.z = opc.z;
                else pt.z = "2";

                // multiple texture regions here
                pt.rotate = opc.rotate;
                // pass is taken from the region alone in this branch.
                pt.pass = p.pass;

                for (int i = 0; i < numCycles; i++) {
                    // Colours are reset to empty strings, and nothing in this method fills them.
                    pt.colorBase = "";
                    pt.colorBaseSet = "";
                    pt.colorDark = "";
                    pt.colorDarkSet = "";
                    pt.colorLight = "";
                    pt.colorLightSet = "";
                    // When both region and option leave file empty, pt.file keeps whatever the new
                    // Part started with; flipfile, folder and filename below follow the same rule.
                    if (!p.file.equals(""))
                        pt.file = p.file;
                    else if (!opc.file.equals(""))
                        pt.file = opc.file;
                    if (!p.flipfile.equals(""))
                        pt.flipfile = p.flipfile;
                    else if (!opc.flipfile.equals(""))
                        pt.flipfile = opc.flipfile;
                    if (!p.folder.equals(""))
                        pt.folder = p.folder;
                    else if (!opc.folder.equals(""))
                        pt.folder = opc.folder;
                    if (!p.fileName.equals(""))
                        pt.filename = p.fileName;
                    else if (!opc.fileName.equals(""))
                        pt.filename = opc.fileName;
                    // A non-empty overridePath comes from a set element that re-declared a path in
                    // a later file (see loadPartOptionSet); otherwise the set's own path is used.
                    if (opc.overridePath.equals(""))
                        pt.path = posParts.path;
                    else
                        pt.path = opc.overridePath;

                    pt.type = posParts.type;

                    // Offsets are summed across region, option and set and stored back as strings.
                    // For example, region "3", option "-1" and set "5" give "7". Integer.parseInt
                    // throws NumberFormatException on a non-integer such as "2.5", so the loaders
                    // replace empty offsets with "0" before they reach this sum.
                    pt.xOffset = "" + (Integer.parseInt(p.xOffset) + Integer.parseInt(opc.xOffset) + Integer.parseInt(posParts.xOffset));
                    pt.yOffset = "" + (Integer.parseInt(p.yOffset) + Integer.parseInt(opc.yOffset) + Integer.parseInt(posParts.yOffset));

                    pt.xOffsetFlip = "" + (Integer.parseInt(p.xOffsetFlip) + Integer.parseInt(opc.xOffsetFlip) + Integer.parseInt(posParts.xOffsetFlip));
                    pt.yOffsetFlip = "" + (Integer.parseInt(p.yOffsetFlip) + Integer.parseInt(opc.yOffsetFlip) + Integer.parseInt(posParts.yOffsetFlip));
                    // The angle offset for the flipped image is summed over the same three levels.
                    pt.aOffsetFlip = "" + (Integer.parseInt(p.aOffsetFlip) + Integer.parseInt(opc.aOffsetFlip) + Integer.parseInt(posParts.aOffsetFlip));

                    // values from options are carried through
                    pt.lowestOffset = opc.lowestOffset;
                    pt.highestOffset = opc.highestOffset;
                    pt.hideEar = opc.hideEar;
                    pt.hairHidden = opc.hairHidden;
                    // The option's cropperYOffset is applied first and then replaced by the
                    // region's value, but only when the region sets one.
                    pt.cropperYOffset = opc.cropperYOffset;

                    if (!p.cropperYOffset.equals(""))
                        pt.cropperYOffset = p.cropperYOffset;

                    pt.hidden = "";

                    // maskname comes only from the region; options carry no mask.
                    if (!p.maskname.equals(""))
                        pt.maskname = p.maskname;

                    // Special-loader settings come from the region alone in this branch; the
                    // option's own specialLoader is not consulted.
                    pt.specialLoader = p.specialLoader;
                    pt.specialLoaderParam = p.specialLoaderParam;

                    // indexId and indexSet record how this Part was requested, so the same option
                    // can be fetched again through this overload.
                    pt.indexId = id;
                    pt.indexSet = set;

                    // Any non-empty noSplit on the option turns splitting off and leaves both
                    // split values empty; otherwise the set's setDivideX and setDivideY are used.
                    if (opc.noSplit.equals("")) {
                        pt.splitX = posParts.setDivideX;
                        pt.splitY = posParts.setDivideY;
                    } else {
                        pt.splitX = pt.splitY = "";
                    }

                    // skin and hair flags are inherited from the set, not from the option or
                    // region.
                    pt.skin = posParts.skin;
                    pt.hair = posParts.hair;

                    // Hair cut values exist only on regions and are copied unchanged.
                    pt.hairCutTop = p.hairCutTop;
                    pt.hairCutBottom = p.hairCutBottom;

                    if (debug)
                        Log.i(TAG, "   ...part region " + p.name + " " + p.id + " filename=" + pt.filename + " side=" + p.side);

                    parts.add(pt);
                }
            }
        } else {
            // With no regions the option describes a single Part. Unlike the region branch, this
            // path also copies sleep, attack, fxIndex and all the weapon, shield, back and hip
            // anchors.
            Part pt = new Part();

            // This depends on the fresh Part's starting name: only when it is empty is the option
            // name used, falling back to the set name.
            if (pt.name.equals("")) {
                // part name pulls from option if specified there
                if (!opc.name.equals(""))
                    pt.name = opc.name;
                else
                    pt.name = posParts.name;
            }

            pt.setName = posParts.name; // part set name
            pt.pass = opc.pass;

            for (int i = 0; i < numCycles; i++) {
                pt.colorBase = "";
                pt.colorBaseSet = "";
                pt.colorDark = "";
                pt.colorDarkSet = "";
                pt.colorLight = "";
                pt.colorLightSet = "";
                pt.file = opc.file;
                pt.flipfile = opc.flipfile;
                pt.folder = opc.folder;
                pt.filename = opc.fileName;

                pt.pass = ""; // blank
                pt.x = opc.x;
                pt.y = opc.y;
                pt.w = opc.w;
                pt.h = opc.h;
                // z defaults to the literal "2" when the option gives none, the same final
                // fallback as in the region branch.
                if (!opc.z.equals(""))
                    pt.z = opc.z;
                else pt.z = "2";

                pt.rotate = opc.rotate;
                pt.sleep = opc.sleep;
                pt.attack = opc.attack;
                pt.fxIndex = opc.fxIndex;

                // stuff from options overrides defaults set in set

                if (opc.overridePath.equals(""))
                    pt.path = posParts.path;
                else
                    pt.path = opc.overridePath;

                pt.type = posParts.type;

                // Two-level sum of option and set offsets; for example, option xOffset "4" with
                // set xOffset "-6" gives "-2".
                pt.xOffset = "" + (Integer.parseInt(opc.xOffset) + Integer.parseInt(posParts.xOffset));
                pt.yOffset = "" + (Integer.parseInt(opc.yOffset) + Integer.parseInt(posParts.yOffset));

                pt.xOffsetFlip = "" + (Integer.parseInt(opc.xOffsetFlip) + Integer.parseInt(posParts.xOffsetFlip));
                pt.yOffsetFlip = "" + (Integer.parseInt(opc.yOffsetFlip) + Integer.parseInt(posParts.yOffsetFlip));
                pt.aOffsetFlip = "" + (Integer.parseInt(opc.aOffsetFlip) + Integer.parseInt(posParts.aOffsetFlip));

                // values from options are carried through
                pt.lowestOffset = opc.lowestOffset;
                pt.highestOffset = opc.highestOffset;
                pt.hideEar = opc.hideEar;
                pt.hairHidden = opc.hairHidden;
                pt.cropperYOffset = opc.cropperYOffset;

                pt.hidden = "";

                pt.specialLoader = opc.specialLoader;
                pt.specialLoaderParam = opc.specialLoaderParam;

                pt.indexId = id;
                pt.indexSet = set;

                if (opc.noSplit.equals("")) {
                    pt.splitX = posParts.setDivideX;
                    pt.splitY = posParts.setDivideY;
                } else {
                    pt.splitX = pt.splitY = "";
                }

                pt.skin = posParts.skin;
                pt.hair = posParts.hair;

                // from the set (overrides defaults)
                pt.primaryWeaponXOffset = posParts.primaryXOffset;
                // Weapon anchors come from the set unchanged, so every option of a set shares them
                // and options cannot change them.
                pt.primaryWeaponXOffsetFlip = posParts.primaryXOffsetFlip;
                pt.primaryWeaponYOffset = posParts.primaryYOffset;
                pt.primaryWeaponYOffsetFlip = posParts.primaryYOffsetFlip;
                pt.primaryWeaponRotate = posParts.primaryRotate;
                pt.primaryWeaponRotateFlip = posParts.primaryRotateFlip;
                pt.primaryWeaponYInvert = posParts.primaryYInvert;
                pt.primaryWeaponYInvertFlip = posParts.primaryYInvertFlip;
                pt.primaryWeaponXInvert = posParts.primaryXInvert;
                pt.primaryWeaponXInvertFlip = posParts.primaryXInvertFlip;

                pt.secondaryWeaponXOffset = posParts.secondaryXOffset;
                pt.secondaryWeaponXOffsetFlip = posParts.secondaryXOffsetFlip;
                pt.secondaryWeaponYOffset = posParts.secondaryYOffset;
                pt.secondaryWeaponYOffsetFlip = posParts.secondaryYOffsetFlip;
                pt.secondaryWeaponRotate = posParts.secondaryRotate;
                pt.secondaryWeaponRotateFlip = posParts.secondaryRotateFlip;
                pt.secondaryWeaponYInvert = posParts.secondaryYInvert;
                pt.secondaryWeaponYInvertFlip = posParts.secondaryYInvertFlip;
                pt.secondaryWeaponXInvert = posParts.secondaryXInvert;
                pt.secondaryWeaponXInvertFlip = posParts.secondaryXInvertFlip;

                // Shield, back and hip anchors follow the same rule and are copied as strings
                // without parsing.
                pt.shieldXOffset = posParts.shieldXOffset;
                pt.shieldXOffsetFlip = posParts.shieldXOffsetFlip;
                pt.shieldYOffset = posParts.shieldYOffset;
                pt.shieldYOffsetFlip = posParts.shieldYOffsetFlip;
                pt.backWeaponXOffset = posParts.backXOffset;
                pt.backWeaponXOffsetFlip = posParts.backXOffsetFlip;
                pt.backWeaponYOffset = posParts.backYOffset;
                pt.backWeaponYOffsetFlip = posParts.backYOffsetFlip;

                pt.hipWeaponXOffset = posParts.hipXOffset;
                pt.hipWeaponXOffsetFlip = posParts.hipXOffsetFlip;
                pt.hipWeaponYOffset = posParts.hipYOffset;
                pt.hipWeaponYOffsetFlip = posParts.hipYOffsetFlip;

                //also set the invert and rotation values
                pt.hipXInvert = posParts.hipXInvert;
                // The set's hip and back invert and rotate values are empty strings, not "0", when
                // its element omitted them.
                pt.hipYInvert = posParts.hipYInvert;
                pt.backXInvert = posParts.backXInvert;
                pt.backYInvert = posParts.backYInvert;

                pt.hipXInvertFlip = posParts.hipXInvertFlip;
                pt.hipYInvertFlip = posParts.hipYInvertFlip;
                pt.backXInvertFlip = posParts.backXInvertFlip;
                pt.backYInvertFlip = posParts.backYInvertFlip;

                pt.hipRotate = posParts.hipRotate;
                pt.hipRotateFlip = posParts.hipRotateFlip;
                pt.backRotate = posParts.backRotate;
                pt.backRotateFlip = posParts.backRotateFlip;

                if (debug) Log.i(TAG, "   ...part " + pt.name + " filename=" + pt.filename);

                parts.add(pt);
            }
        }
        // Returns the populated list; the null returns above cover only a missing set or option.
        return parts;
    }

    /**
     * Read the body file and create a new Body object
     *
     * @param fname     full file name
     * @param setFilter variant to use. Only the part set of the specified variant, or the part
     *                  without a set, specified will be included.
     *                  <p/>
     *                  if string is empty then part will be used, else part is skipped
     * @return a Body obj
     */
    public Body loadBodyFromXML(String fname, String setFilter, Palette.ColorSet bcs) {

        Log.i(TAG, "loadBodyFromXML()");

        // An empty filter means variant A. setNumber is the filter's first letter counted from A,
        // so "A" gives 0 and "C" gives 2; "ALL" also gives 0 because only its first character is
        // used. setNumber later indexes the per-variant colour lists.
        int setNumber = 0;
        if (setFilter.equals("")) setFilter = "A";
        setNumber = setFilter.charAt(0) - "A".charAt(0);

        FileHandle fh;

        // Packaged internal files are tried before local storage; if the file is in neither, null
        // is returned before anything is parsed.
        if (Gdx.files.internal(fname).exists()) {
            fh = Gdx.files.internal(fname);
        } else if (Gdx.files.local(fname).exists()) {
            fh = Gdx.files.local(fname);
        } else {
            return null;
        }
        InputStream is = fh.read();

        XmlReader reader = new XmlReader();
        Body body = new Body();
        XmlReader.Element bodyElement = reader.parse(is);
        // Three checks must pass or null is returned: the root element is named body, its type
        // equals body, and its uniquename is non-empty.
        if (!bodyElement.getName().equals("body")) {
            System.out.println("file " + fname + " is not a body XML file.");
            return null;
        }

        // This value is handed to every loadPart call and becomes each Part's type; after the
        // check below it equals body.
        String vType = bodyElement.get("type", "");
        if (!vType.equals("body")) {
            System.out.println("Type of 'body' not specified in file " + fname + ".");
            return null;
        }

        String uniqueName = bodyElement.get("uniquename", "");
        if (uniqueName.equals("")) {
            System.out.println("uniquename not specified in file " + fname + ".");
            return null;
        }
        body.name = bodyElement.get("uniquename", "");

        // An empty string split on ';' gives a one-element array holding "", so these lists have
        // length 1 unless a file colour attribute lists several values. Length 1 means every
        // variant uses the single body default.
        String[] baseDefs = "".split(";");
        String[] darkDefs = "".split(";");
        String[] lightDefs = "".split(";");
        // A supplied ColorSet replaces the file's default colours entirely; the per-variant lists
        // then stay at length 1, so skin parts below take these body defaults.
        if (bcs != null) {
            body.defaultColorBaseSet = bcs.baseColorSet;
            body.defaultColorBase = String.valueOf(bcs.baseColor);
            body.defaultColorDarkSet = bcs.darkColorSet;
            body.defaultColorDark = String.valueOf(bcs.darkColor);
            body.defaultColorLightSet = bcs.lightColorSet;
            body.defaultColorLight = String.valueOf(bcs.lightColor);
        } else {
            // A colour attribute may be a ';' list with one value per variant, and its first entry
            // becomes the body default; for example "10;20;30" gives defaultColorBase "10".
            baseDefs = bodyElement.get("defaultColorBase", "").split(";");
            body.defaultColorBase = baseDefs[0];
            body.defaultColorBaseSet = bodyElement.get("defaultColorBaseSet", "");
            darkDefs = bodyElement.get("defaultColorDark", "").split(";");
            body.defaultColorDark = darkDefs[0];
            body.defaultColorDarkSet = bodyElement.get("defaultColorDarkSet", "");
            lightDefs = bodyElement.get("defaultColorLight", "").split(";");
            body.defaultColorLight = lightDefs[0];
            body.defaultColorLightSet = bodyElement.get("defaultColorLightSet", "");
        }

        // These anchors use getAttribute, which reads attributes only, not child elements. Values
        // must be integers; absent ones become 0.
        body.primaryXOffset = Integer.valueOf(bodyElement.getAttribute("primaryXOffset", "0"));
        body.primaryYOffset = Integer.valueOf(bodyElement.getAttribute("primaryYOffset", "0"));
        body.primaryXOffsetFlip = Integer.valueOf(bodyElement.getAttribute("primaryXOffsetFlip", "0"));
        body.primaryYOffsetFlip = Integer.valueOf(bodyElement.getAttribute("primaryYOffsetFlip", "0"));
        body.secondaryXOffset = Integer.valueOf(bodyElement.getAttribute("secondaryXOffset", "0"));
        body.secondaryYOffset = Integer.valueOf(bodyElement.getAttribute("secondaryYOffset", "0"));
        body.secondaryXOffsetFlip = Integer.valueOf(bodyElement.getAttribute("secondaryXOffsetFlip", "0"));
        body.secondaryYOffsetFlip = Integer.valueOf(bodyElement.getAttribute("secondaryYOffsetFlip", "0"));
        body.generator = bodyElement.get("generator", "");

        // Each optional setting changes the Body only when present, so Body's own defaults hold
        // otherwise. Boolean.valueOf yields true only for "true" in any case, and the numeric
        // settings must parse as integers.
        String utf = bodyElement.get("useFlipFiles", "");
        if (!utf.equals(""))
            body.useFlipFiles = Boolean.valueOf(utf);

        utf = bodyElement.get("noAttackHeadsInRotation", "");
        if (!utf.equals(""))
            body.noAttackHeadsInRotation = Boolean.valueOf(utf);

        utf = bodyElement.get("headSwitchChance", "");
        if (!utf.equals(""))
            body.headSwitchChance = Integer.valueOf(utf);

        utf = bodyElement.get("headOriginalChance", "");
        if (!utf.equals(""))
            body.headOriginalChance = Integer.valueOf(utf);

        utf = bodyElement.get("tailSwitchChance", "");
        if (!utf.equals(""))
            body.tailSwitchChance = Integer.valueOf(utf);

        utf = bodyElement.get("fxSwitchChance", "");
        if (!utf.equals(""))
            body.fxSwitchChance = Integer.valueOf(utf);

        utf = bodyElement.get("rotationRate", "");
        if (!utf.equals(""))
            body.rotationRate = Integer.valueOf(utf);

        // blinkRate is stored as the raw string, and an empty string when absent.
        body.blinkRate = bodyElement.get("blinkRate", "");

        // With N option sets, MathUtils.random(N - 1) picks an index from 0 to N-1 inclusive, for
        // example 0, 1 or 2 when N is 3; with none the index stays 0. The same index is passed to
        // every part, so all parts use the same option position.
        int numSets = Integer.valueOf(bodyElement.get("numOptionSets", "0"));
        int optionSet = 0;
        if (numSets > 0)
            optionSet = MathUtils.random(numSets - 1);

        // get without a default throws when generator_version is absent, so body files must carry
        // it. The body's path below is the file's directory, for example "bodies/orc/orc.xml"
        // gives "bodies/orc/".
        body.generator_version = bodyElement.get("generator_version");

        // directory of the body file
        body.path = fh.path().replace(fh.name(), "");

        // xScale and yScale are percentages, so "50" gives 0.5, and an absent value leaves 1.
        // loadPart multiplies part geometry and offsets by them.
        String xs = bodyElement.get("xScale", "");
        String ys = bodyElement.get("yScale", "");
        body.xScale = 1;
        body.yScale = 1;
        if (!xs.equals(""))
            body.xScale = 0.01f * Float.valueOf(xs);
        if (!ys.equals(""))
            body.yScale = 0.01f * Float.valueOf(ys);

        // One ColorSet built from the body defaults is shared by reference across every face
        // feature, so changing its fields affects all of them. Integer.valueOf needs the default
        // colour strings to be numeric by this point.
        Palette p = new Palette();
        Palette.ColorSet set = p.new ColorSet(body.defaultColorBaseSet,
                body.defaultColorDarkSet, body.defaultColorLightSet,
                Integer.valueOf(body.defaultColorBase),
                Integer.valueOf(body.defaultColorDark),
                Integer.valueOf(body.defaultColorLight));

        body.face.noseColorSet = set;
        body.face.earsColorSet = set;
        body.face.eyesColorSet = set;
        body.face.mouthColorSet = set;
        body.face.hairColorSet = set;
        body.face.eyebrowsColorSet = set;
        body.face.facialhairColorSet = set;
        body.face.jawColorSet = set;

        // Fixed capacities: fx indexes 0 to 4 and rotation-set indexes 0 to 10 are collected.
        // Larger indexes are still hidden but are not recorded in any list.
        final int numFXCombos = 5;
        String[] fxParts = new String[numFXCombos];
        final int numRotationCombos = 11;
        String[] rsParts = new String[numRotationCombos];

        // load parts in order they are in the file
        for (XmlReader.Element partElement : bodyElement.getChildrenByName("part")) {
            // Each part is built before the filter check, so a skipped part is still parsed.
            Part part = loadPart(partElement, vType, body.xScale, body.yScale, optionSet);

            // A part with no partSet is always kept. Otherwise it is kept when its partSet
            // contains the filter as a substring or the filter is "ALL"; for example partSet "AB"
            // is kept for "B" and skipped for "C".
            if (!part.partSet.equals("") && !part.partSet.contains(setFilter) && !setFilter.equals("ALL"))
                continue;

            // load the default colors if part is skin type
            if (part.skin) {
                // Only skin parts get defaults, and only for colours still at the "0" marker that
                // loadPart stores when the attribute is absent. With several per-variant values
                // the entry at setNumber is used, for example "10;20;30" with filter "B" gives
                // "20", so such a list needs an entry for every variant letter in use.
                if (part.colorBase.equals("0")) {
                    part.colorBaseSet = body.defaultColorBaseSet;
                    if (baseDefs.length > 1)
                        part.colorBase = baseDefs[setNumber];
                    else part.colorBase = body.defaultColorBase;
                }
                if (part.colorDark.equals("0")) {
                    part.colorDarkSet = body.defaultColorDarkSet;
                    if (darkDefs.length > 1)
                        part.colorDark = darkDefs[setNumber];
                    else part.colorDark = body.defaultColorDark;
                }
                if (part.colorLight.equals("0")) {
                    part.colorLightSet = body.defaultColorLightSet;
                    if (lightDefs.length > 1)
                        part.colorLight = lightDefs[setNumber];
                    else part.colorLight = body.defaultColorLight;
                }
            }

            // make sure that alt head and tails are hidden
            if (part.name.contains("head_alt") || part.name.equals("head")) {
                // The base head and every head_alt part count as head animations, and the
                // alternates start hidden so that only the base head shows. For example, "head",
                // "head_alt1" and "head_alt2" give a count of 3.
                body.numHeadAnimations++;
                if (!part.name.equals("head")) {
                    part.hidden = "true";
                }
            }

            // Head parts are names starting with head that do not contain dead. They go into the
            // sleep, attack or normal lists according to their flags, with sleep checked first
            // when both are "true". Each list is a ';'-joined string that gets a separator only
            // when it is already non-empty.
            if (part.name.startsWith("head") && !part.name.contains("dead")) {
                if (part.sleep.equals("true")) {
                    Log.i("BodyReader()", "Sleep head part set as " + part.name);

                    // only flip
                    if (part.onlyFlip) {
                        // onlyFlip puts the part only in the flipped list. Otherwise it goes in
                        // the unflipped list and also in the flipped list unless noFlip is set.
                        if (!body.sleepHeadPartFlip.equals(""))
                            body.sleepHeadPartFlip += ";";
                        body.sleepHeadPartFlip += part.name;
                    } else {
                        if (!body.sleepHeadPart.equals(""))
                            body.sleepHeadPart += ";";
                        body.sleepHeadPart += part.name;

                        if (!part.noFlip) {
                            if (!body.sleepHeadPartFlip.equals("")) {
                                body.sleepHeadPartFlip += ";";
                            }
                            body.sleepHeadPartFlip += part.name;
                        }
                    }
                } else if (part.attack.equals("true")) {
                    Log.i("BodyReader()", "Attack head part set as " + part.name);

                    // only flip
                    if (part.onlyFlip) {
                        if (!body.attackHeadPartFlip.equals(""))
                            body.attackHeadPartFlip += ";";
                        body.attackHeadPartFlip += part.name;
                        // An attack part named exactly head is also recorded in the normal head
                        // lists, so it appears in both.
                        if (part.name.equals("head")) {
                            if (!body.headPartFlip.equals(""))
                                body.headPartFlip += ";";
                            body.headPartFlip += part.name;
                        }
                    } else {
                        if (!body.attackHeadPart.equals("")) {
                            body.attackHeadPart += ";";
                        }
                        body.attackHeadPart += part.name;
                        if (!part.noFlip) {
                            if (!body.attackHeadPartFlip.equals("")) {
                                body.attackHeadPartFlip += ";";
                            }
                            body.attackHeadPartFlip += part.name;
                        }
                        if (part.name.equals("head")) {
                            if (!body.headPart.equals(""))
                                body.headPart += ";";
                            body.headPart += part.name;

                            if (!part.noFlip) {
                                if (!body.headPartFlip.equals("")) {
                                    body.headPartFlip += ";";
                                }
                                body.headPartFlip += part.name;
                            }
                        }
                    }
                } else {
                    Log.i("BodyReader()", "Normal head part set as " + part.name);
                    if (part.onlyFlip) {
                        if (!body.headPartFlip.equals(""))
                            body.headPartFlip += ";";
                        body.headPartFlip += part.name;
                    } else {
                        if (!body.headPart.equals(""))
                            body.headPart += ";";
                        body.headPart += part.name;
                        
                        if (!part.noFlip) {
                            if (!body.headPartFlip.equals(""))
                                body.headPartFlip += ";";
                            body.headPartFlip += part.name;
                        }
                    }
                }
            } else if (part.attack.equals("true") && part.name.contains("head")) {
                // Reached for attack parts whose name contains head but does not start with it, or
                // that start with head but contain dead. They join the attack lists under the same
                // flip rules.
                Log.i("BodyReader()", "Attack head part set as " + part.name);

                // only flip
                if (part.onlyFlip) {
                    if (!body.attackHeadPartFlip.equals(""))
                        body.attackHeadPartFlip += ";";
                    body.attackHeadPartFlip += part.name;
                    if (part.name.equals("head")) {
                        if (!body.headPartFlip.equals("")) {
                            body.headPartFlip += ";";
                        }
                        body.headPartFlip += part.name;
                    }
                } else {
                    if (!body.attackHeadPart.equals("")) {
                        body.attackHeadPart += ";";
                    }
                    body.attackHeadPart += part.name;

                    if (!part.noFlip) {
                        if (!body.attackHeadPartFlip.equals("")) {
                            body.attackHeadPartFlip += ";";
                        }
                        body.attackHeadPartFlip += part.name;
                    }

                    if (part.name.equals("head")) {
                        if (!body.headPart.equals("")) {
                            body.headPart += ";";
                        }
                        body.headPart += part.name;

                        if (!part.noFlip) {
                            if (!body.headPartFlip.equals("")) {
                                body.headPartFlip += ";";
                            }
                            body.headPartFlip += part.name;
                        }
                    }
                }
            }

            // Only tail_alt parts are counted and hidden here; a plain tail part is neither
            // counted nor hidden.
            if (part.name.contains("tail_alt")) {
                body.numTailAnimations++;
                part.hidden = "true";
            }
            // An fx part is hidden and appended to the ';' list for its index. numFXIndexes ends
            // as one more than the highest index seen, so indexes 0 and 2 give 3, and
            // fxAnimationIndex for that index is reset to 0.
            if (!part.fxIndex.equals("")) {
                Log.i("BodyReader()", "fx part (index=" + part.fxIndex + "): " + part.name);
                part.hidden = "true";
                int index = Integer.valueOf(part.fxIndex);
                if (index < numFXCombos) {
                    if (fxParts[index] == null) fxParts[index] = "";
                    if (!fxParts[index].equals(""))
                        fxParts[index] += ";";
                    fxParts[index] += part.name;
                    index++;
                    if (index > body.numFXIndexes)
                        body.numFXIndexes = index;

                    body.fxAnimationIndex[index - 1] = 0;
                }
            }
            // Rotation-set parts are handled the same way: hidden, appended to rsParts at their
            // index, and numRotationSets raised to the highest index plus one.
            if (!part.rotationSet.equals("")) {
                Log.i("BodyReader()", "rotationSet=" + part.rotationSet + ": " + part.name);
                part.hidden = "true";
                int index = Integer.valueOf(part.rotationSet);
                if (index < numRotationCombos) {
                    if (index + 1 > body.numRotationSets)
                        body.numRotationSets = index + 1;
                    if (rsParts[index] == null) rsParts[index] = "";
                    if (!rsParts[index].equals(""))
                        rsParts[index] += ";";
                    rsParts[index] += part.name;
                }
            }

            // Every kept part, hidden or not, is added to the body in file order.
            body.addPart(part);
        }

        // Splitting turns each list into an array; an empty list yields a one-element array
        // holding "", not an empty array.
        body.headParts = body.headPart.split(";");
        body.attackHeadParts = body.attackHeadPart.split(";");
        body.sleepHeadParts = body.sleepHeadPart.split(";");
        // Joins the normal, attack and sleep lists. The separator before the attack list and the
        // one before the sleep list are both added only when the normal list is non-empty.
        String allHeadParts = ( (body.headPart.equals("")) ? "" : body.headPart ); 
        allHeadParts += ( (body.attackHeadPart.equals("")) ? "" : ((body.headPart.equals("")) ? (body.attackHeadPart) : (";" + body.attackHeadPart) ) );
        allHeadParts += ( (body.sleepHeadPart.equals("")) ? "" : ((body.headPart.equals("")) ? (body.sleepHeadPart) : (";" + body.sleepHeadPart) ) );
        body.allHeadParts = allHeadParts.split(";");

        body.headPartsFlip = body.headPartFlip.split(";");
        body.attackHeadPartsFlip = body.attackHeadPartFlip.split(";");
        body.sleepHeadPartsFlip = body.sleepHeadPartFlip.split(";");

        // Same joining rule for the flipped lists, keyed on whether the flipped normal list is
        // non-empty.
        String allHeadPartsFlip = ( (body.headPartFlip.equals("")) ? "" : body.headPartFlip ); 
        allHeadPartsFlip += ( (body.attackHeadPartFlip.equals("")) ? "" : ((body.headPartFlip.equals("")) ? (body.attackHeadPartFlip) : (";" + body.attackHeadPartFlip) ) );
        allHeadPartsFlip += ( (body.sleepHeadPartFlip.equals("")) ? "" : ((body.headPartFlip.equals("")) ? (body.sleepHeadPartFlip) : (";" + body.sleepHeadPartFlip) ) );
        body.allHeadPartsFlip = allHeadPartsFlip.split(";");

        // Splits each fx slot from 0 to numFXIndexes-1 into part names. Every slot in that range
        // must have received a part, because a slot that received none is still null.
        for (int i = 0; i < body.numFXIndexes; i++) {
            Log.i(TAG, "   fx " + i + ": " + fxParts[i]);
            body.fxPart[i] = fxParts[i].split(";");
        }

        // Each rotation set records its part count and starts its counter at 4.
        for (int i = 0; i < body.numRotationSets; i++) {
            Log.i(TAG, "   rotationSet " + i + ": " + rsParts[i]);
            body.rotationSets[i] = rsParts[i].split(";");
            body.numRotationParts[i] = body.rotationSets[i].length;
            body.rotationCounter[i] = 4;
        }

        return body;
    }

    /**
     * Load a Part obj 1:1 from XmlReader Element
     *
     * @param partElement element
     * @param optionSet   index into the ';'-separated "options" list; the selected entry is appended to the filename
     * @return Part obj
     */
    protected Part loadPart(XmlReader.Element partElement, String vType, float xScale, float yScale, int optionSet) {

        Part part = new Part();
        // getInt without a default throws when id is absent, so every part element must carry one.
        part.id = partElement.getInt("id");
        part.name = partElement.get("name", "");

        part.filename = partElement.getAttribute("filename", "");
        // The fallback to filename happens before the option suffix is added below, so such a name
        // never includes the suffix.
        if(part.name.equals("")) part.name = part.filename;

        part.folder = partElement.get("folder", "");
        part.partSet = partElement.getAttribute("partSet", "");
        part.file = partElement.get("file", "");
        part.flipfile = partElement.get("flipfile", "");

        // use special 0 value for colors here so we know
        // to use default generated by generator?
        part.colorBase = partElement.getAttribute("colorBase", "0");
        // Colour set names default to empty, unlike the colour values, which use the "0" marker
        // checked in loadBodyFromXML.
        part.colorBaseSet = partElement.getAttribute("colorBaseSet", "");
        part.colorDark = partElement.getAttribute("colorDark", "0");
        part.colorDarkSet = partElement.getAttribute("colorDarkSet", "");
        part.colorLight = partElement.getAttribute("colorLight", "0");
        part.colorLightSet = partElement.getAttribute("colorLightSet", "");

        // get reads either an attribute or a child element, and hidden defaults to "0".
        part.hidden = partElement.get("hidden", "0");

        // rotate and z are kept as raw strings and are not scaled.
        part.rotate = partElement.getAttribute("rotate", "0");
        part.z = partElement.getAttribute("z", "0");

        // Geometry is scaled and the int cast truncates toward zero; for example, x "45" with
        // xScale 0.5 gives "22" and "-45" gives "-22". An empty value stays empty rather than
        // becoming 0.
        part.x = partElement.getAttribute("x", "");
        if (!part.x.equals(""))
            part.x = String.valueOf((int) (Float.valueOf(part.x) * xScale));

        part.w = partElement.getAttribute("w", "");
        if (!part.w.equals(""))
            part.w = String.valueOf((int) (Float.valueOf(part.w) * xScale));

        part.y = partElement.getAttribute("y", "");
        if (!part.y.equals(""))
            part.y = String.valueOf((int) (Float.valueOf(part.y) * yScale));

        part.h = partElement.getAttribute("h", "");
        if (!part.h.equals(""))
            part.h = String.valueOf((int) (Float.valueOf(part.h) * yScale));

        part.pass = partElement.getAttribute("pass", "");
        // Offsets default to "0" and are therefore always scaled; fractional input such as "7.5"
        // is accepted because it is parsed as a float.
        part.xOffset = partElement.getAttribute("xOffset", "0");
        if (!part.xOffset.equals(""))
            part.xOffset = String.valueOf((int) (Float.valueOf(part.xOffset) * xScale));

        part.yOffset = partElement.getAttribute("yOffset", "0");
        if (!part.yOffset.equals(""))
            part.yOffset = String.valueOf((int) (Float.valueOf(part.yOffset) * yScale));

        // Any non-empty skin, hair or portrait attribute turns its flag on, even "false"; an
        // absent one leaves the Part's default.
        String skin = partElement.getAttribute("skin", "");
        if (!skin.equals(""))
            part.skin = true;
        String hair = partElement.getAttribute("hair", "");
        if (!hair.equals(""))
            part.hair = true;
        String portrait = partElement.getAttribute("portrait", "");
        if (!portrait.equals(""))
            part.portrait = true;

        part.type = vType;
        // Flip offsets are scaled on the same axes as the plain offsets.
        part.xOffsetFlip = partElement.getAttribute("xOffsetFlip", "0");
        if (!part.xOffsetFlip.equals("")) 
            part.xOffsetFlip = String.valueOf((int) (Float.valueOf(part.xOffsetFlip) * xScale));
        part.yOffsetFlip = partElement.getAttribute("yOffsetFlip", "0");
        if (!part.yOffsetFlip.equals(""))
            part.yOffsetFlip = String.valueOf((int) (Float.valueOf(part.yOffsetFlip) * yScale));

        // aOffsetFlip is stored unscaled, since it is not a position on either axis.
        part.aOffsetFlip = partElement.getAttribute("aOffsetFlip", "0");

        part.specialLoader = partElement.getAttribute("special_loader", "");
        part.specialLoaderParam = partElement.getAttribute("special_loader_param", "");

        // loadBodyFromXML compares sleep and attack with "true" and parses fxIndex and rotationSet
        // as integers when they are non-empty.
        part.sleep = partElement.getAttribute("sleep", "");
        part.attack = partElement.getAttribute("attack", "");
        part.fxIndex = partElement.getAttribute("fxIndex", "");
        part.rotationSet = partElement.getAttribute("rotationSet", "");

        // Picks the entry at optionSet from a ';' list and appends it in lower case; for example,
        // filename "arm" with options "Red;Blue" and optionSet 1 gives "arm_blue". An index past
        // the list, or an empty entry, leaves the filename unchanged.
        String opt = partElement.get("options", "");
        if (!opt.equals("")) {
            String[] options = opt.split(";");
            if (optionSet < options.length) {
                opt = options[optionSet];
                if (!opt.equals(""))
                    part.filename = part.filename + "_" + opt.toLowerCase();
            }
        }

        // Boolean.valueOf yields true only for "true" in any case, so any other non-empty value
        // sets the flag to false.
        String flipFile = partElement.getAttribute("noFlip", "");
        if (!flipFile.equals(""))
            part.noFlip = Boolean.valueOf(flipFile);
        flipFile = partElement.getAttribute("onlyFlip", "");
        if (!flipFile.equals(""))
            part.onlyFlip = Boolean.valueOf(flipFile);

        if (debug) {
            Log.i(TAG, "  loaded part " + part.name + " (" + part.id + ", set=" + part.partSet
                    + ", folder=" + part.folder + ", file=" + part.file + ")");
        }

        return part;
    }

    /**
     * Reads from packaged internal files.
     */
    public void loadPartOptionsFromXML(String inputXML, String path) {
        loadPartOptionsFromXML(inputXML, path, false);
    }

    /**
     * This reads an XML file containing PartOptions and adds its sets
     * to the PartOptionSets of the BodyReader class.
     *
     * @param inputXML the full path to file name
     * @param path     prefix for the set paths
     * @param cached   read from local storage instead of internal
     */
    public void loadPartOptionsFromXML(String inputXML, String path, Boolean cached) {
        // cached selects local storage instead of the packaged internal files.
        FileHandle fh;

        if (!cached)
            fh = Gdx.files.internal(inputXML);
        else fh = Gdx.files.local(inputXML);

        // FileHandle.read throws a GdxRuntimeException when the file does not exist.
        InputStream is = fh.read();

        XmlReader reader = new XmlReader();
        XmlReader.Element partOptionsElement = reader.parse(is);
        if (!partOptionsElement.getName().equals("options")) {
            Log.i(TAG, "file " + inputXML + " is not a part options XML file.");
            return;
        }

        // get without a default throws when generator_version is absent, so part-option files must
        // carry it.
        facePartOptions_generator = partOptionsElement.get("generator", "");
        facePartOptions_generator_version = partOptionsElement.get("generator_version");

        // A file without a type or uniquename adds no sets.
        String type = partOptionsElement.get("type", "");
        if (type.equals("")) {
            Log.i(TAG, "Type (e.g., face, armor, etc.) not specified in file " + inputXML + ".");
            return;
        }
        String uniqueName = partOptionsElement.get("uniquename", "");
        if (uniqueName.equals("")) {
            Log.i(TAG, "uniquename not specified in file " + inputXML + ".");
            return;
        }
        Log.i(TAG, "***Loading from XML " + type + " " + uniqueName + "***");

        // A set element whose name already exists gets back that same object, with the new options
        // already appended to it, so the add is skipped and the registry keeps one entry per name.
        for (XmlReader.Element partElement : partOptionsElement.getChildrenByName("set")) {
            PartOptionSet set = loadPartOptionSet(partElement, type, path);

            if (set == null)
                continue;

            // save in array of POS's
            if (getPartOptionSet(set.name) == null)
                partOptionSets.add(set);
        }
    }

    /**
     * Returns either the existing set of this name or a new one, and in both cases appends a
     * PartOption for each part child. prefix is prepended to the set's path.
     */
    public PartOptionSet loadPartOptionSet(XmlReader.Element partElement, String type, String prefix) {

        // path stays empty for a new set, so its options carry no overridePath and Parts use
        // set.path. For an existing set it becomes prefix plus the element's path, and only the
        // options added now carry it.
        String path = "";
        PartOptionSet set;

        String setName = partElement.get("name", "");
        // A re-declared set keeps its id, type, offsets and flags from its first declaration;
        // nothing in this branch updates them.
        if (getPartOptionSet(setName) != null) {
            set = getPartOptionSet(setName);
            System.out.println("found existing part set " + set.name);

            // this set has been found, so override general path
            // with current path in file
            String pt = partElement.get("path", "");
            if (!pt.equals(""))
                path = prefix + pt;

        } else {
            set = new PartOptionSet();

            // getInt without a default throws when id is absent, so each new set element must
            // carry one.
            set.id = partElement.getInt("id");
            set.type = type;
            set.name = partElement.get("name", "");
            // prefix and path are joined directly, so prefix "parts/" and path "arms/" give
            // "parts/arms/" while a prefix without a trailing slash runs into the path.
            set.path = prefix + partElement.get("path", "");
            set.minX = partElement.get("minX", "");
            set.maxX = partElement.get("maxX", "");
            set.minY = partElement.get("minY", "");
            set.maxY = partElement.get("maxY", "");
            set.setDivideX = partElement.get("setDivideX", "");
            set.setDivideY = partElement.get("setDivideY", "");
            set.limitGender = partElement.get("limit_gender", "");
            // Empty offsets become "0" because getNewPartOption parses them with Integer.parseInt.
            set.xOffset = partElement.get("xOffset", "0");
            if (set.xOffset.equals(""))
                set.xOffset = "0";
            set.yOffset = partElement.get("yOffset", "0");
            if (set.yOffset.equals(""))
                set.yOffset = "0";
            set.xOffsetFlip = partElement.get("xOffsetFlip", "0");
            if (set.xOffsetFlip.equals(""))
                set.xOffsetFlip = "0";
            set.yOffsetFlip = partElement.get("yOffsetFlip", "0");
            if (set.yOffsetFlip.equals(""))
                set.yOffsetFlip = "0";
            set.aOffsetFlip = partElement.get("aOffsetFlip", "0");
            if (set.aOffsetFlip.equals(""))
                set.aOffsetFlip = "0";

            // Weapon offsets and rotations follow the same "0" rule; the invert flags below stay
            // empty when absent.
            set.primaryXOffset = partElement.get("primaryXOffset", "0");
            if (set.primaryXOffset.equals(""))
                set.primaryXOffset = "0";
            set.primaryYOffset = partElement.get("primaryYOffset", "0");
            if (set.primaryYOffset.equals(""))
                set.primaryYOffset = "0";
            set.primaryXOffsetFlip = partElement.get("primaryXOffsetFlip", "0");
            if (set.primaryXOffsetFlip.equals(""))
                set.primaryXOffsetFlip = "0";
            set.primaryYOffsetFlip = partElement.get("primaryYOffsetFlip", "0");
            if (set.primaryYOffsetFlip.equals(""))
                set.primaryYOffsetFlip = "0";
            set.primaryRotate = partElement.get("primaryRotate", "0");
            if (set.primaryRotate.equals(""))
                set.primaryRotate = "0";
            set.primaryRotateFlip = partElement.get("primaryRotateFlip", "0");
            if (set.primaryRotateFlip.equals(""))
                set.primaryRotateFlip = "0";
            
            set.primaryXInvert = partElement.get("primaryXInvert", "");
            set.primaryXInvertFlip = partElement.get("primaryXInvertFlip", "");

            set.primaryYInvert = partElement.get("primaryYInvert", "");
            set.primaryYInvertFlip = partElement.get("primaryYInvertFlip", "");

            set.secondaryXOffset = partElement.get("secondaryXOffset", "0");
            if (set.secondaryXOffset.equals(""))
                set.secondaryXOffset = "0";
            set.secondaryYOffset = partElement.get("secondaryYOffset", "0");
            if (set.secondaryYOffset.equals(""))
                set.secondaryYOffset = "0";
            set.secondaryXOffsetFlip = partElement.get("secondaryXOffsetFlip", "0");
            if (set.secondaryXOffsetFlip.equals(""))
                set.secondaryXOffsetFlip = "0";
            set.secondaryYOffsetFlip = partElement.get("secondaryYOffsetFlip", "0");
            if (set.secondaryYOffsetFlip.equals(""))
                set.secondaryYOffsetFlip = "0";
            set.secondaryRotate = partElement.get("secondaryRotate", "0");
            if (set.secondaryRotate.equals(""))
                set.secondaryRotate = "0";
            set.secondaryRotateFlip = partElement.get("secondaryRotateFlip", "0");
            if (set.secondaryRotateFlip.equals(""))
                set.secondaryRotateFlip = "0";

            set.secondaryXInvert = partElement.get("secondaryXInvert", "");
            set.secondaryXInvertFlip = partElement.get("secondaryXInvertFlip", "");

            set.secondaryYInvert = partElement.get("secondaryYInvert", "");
            set.secondaryYInvertFlip = partElement.get("secondaryYInvertFlip", "");

            // Shield, back and hip offsets also fall back to "0".
            set.shieldXOffset = partElement.get("shieldXOffset", "0");
            if (set.shieldXOffset.equals(""))
                set.shieldXOffset = "0";
            set.shieldYOffset = partElement.get("shieldYOffset", "0");
            if (set.shieldYOffset.equals(""))
                set.shieldYOffset = "0";
            set.shieldXOffsetFlip = partElement.get("shieldXOffsetFlip", "0");
            if (set.shieldXOffsetFlip.equals(""))
                set.shieldXOffsetFlip = "0";
            set.shieldYOffsetFlip = partElement.get("shieldYOffsetFlip", "0");
            if (set.shieldYOffsetFlip.equals(""))
                set.shieldYOffsetFlip = "0";

            set.backXOffset = partElement.get("backXOffset", "0");
            if (set.backXOffset.equals(""))
                set.backXOffset = "0";
            set.backYOffset = partElement.get("backYOffset", "0");
            if (set.backYOffset.equals(""))
                set.backYOffset = "0";
            set.backXOffsetFlip = partElement.get("backXOffsetFlip", "0");
            if (set.backXOffsetFlip.equals(""))
                set.backXOffsetFlip = "0";
            set.backYOffsetFlip = partElement.get("backYOffsetFlip", "0");
            if (set.backYOffsetFlip.equals(""))
                set.backYOffsetFlip = "0";

            set.hipXOffset = partElement.get("hipXOffset", "0");
            if (set.hipXOffset.equals(""))
                set.hipXOffset = "0";
            set.hipYOffset = partElement.get("hipYOffset", "0");
            if (set.hipYOffset.equals(""))
                set.hipYOffset = "0";
            set.hipXOffsetFlip = partElement.get("hipXOffsetFlip", "0");
            if (set.hipXOffsetFlip.equals(""))
                set.hipXOffsetFlip = "0";
            set.hipYOffsetFlip = partElement.get("hipYOffsetFlip", "0");
            if (set.hipYOffsetFlip.equals(""))
                set.hipYOffsetFlip = "0";

            // Hip and back invert and rotate values default to empty strings, not "0".
            set.hipXInvert = partElement.get("hipXInvert", "");
            set.hipYInvert = partElement.get("hipYInvert", "");
            set.hipXInvertFlip = partElement.get("hipXInvertFlip", "");
            set.hipYInvertFlip = partElement.get("hipYInvertFlip", "");

            set.hipRotate = partElement.get("hipRotate", "");
            set.hipRotateFlip = partElement.get("hipRotateFlip", "");

            set.backXInvert = partElement.get("backXInvert", "");
            set.backYInvert = partElement.get("backYInvert", "");
            set.backXInvertFlip = partElement.get("backXInvertFlip", "");
            set.backYInvertFlip = partElement.get("backYInvertFlip", "");

            set.backRotate = partElement.get("backRotate", "");
            set.backRotateFlip = partElement.get("backRotateFlip", "");

            // Any non-empty skin or hair attribute marks the set, and getNewPartOption copies the
            // flag onto every Part built from it.
            String rs = partElement.getAttribute("skin", "");
            if (!rs.equals(""))
                set.skin = true;
            rs = partElement.getAttribute("hair", "");
            if (!rs.equals(""))
                set.hair = true;

            if (debug) {
                Log.i(TAG, "loaded Part Option Set " + set.name);
                if (set.hair) Log.i(TAG, "*** IS HAIR ***");
            }
        }

        String posPath = "";
        if (!path.equals("")) posPath = path;

        // Options are appended in file order. Repeated ids or names are not rejected, and lookups
        // return the first match.
        for (XmlReader.Element optionElement : partElement.getChildrenByName("part")) {
            set.getPartOptions().add(loadPartOption(optionElement, type, set, posPath));
        }

        return set;
    }

    /**
     * Builds one option from a part element and, in doing so, registers the set name and option id
     * in the weapon or shield choice lists according to the set's type.
     */
    public PartOptionSet.PartOption loadPartOption(XmlReader.Element optionElement, String type, PartOptionSet posParts, String path) {
        // The inner class needs an enclosing PartOptionSet, so a temporary one is created here; it
        // is not the set the option is added to.
        PartOptionSet.PartOption option = new PartOptionSet().new PartOption();

        option.id = optionElement.getInt("id");
        option.name = optionElement.get("name", "");
        // Empty for options of a newly created set, so Parts built from them fall back to the
        // set's path.
        option.overridePath = path;
        option.fileName = optionElement.get("filename", "");
        option.folder = optionElement.get("folder", "");
        option.file = optionElement.get("file", "");
        option.flipfile = optionElement.get("flipfile", "");
        option.noSplit = optionElement.get("noSplit", "");
        option.pass = optionElement.get("pass", "");
        option.x = optionElement.get("x", "");
        option.y = optionElement.get("y", "");
        option.w = optionElement.get("w", "");
        option.h = optionElement.get("h", "");
        option.z = optionElement.get("z", "");

        // rotate defaults to "0" and is copied unchanged to each Part built from this option.
        option.rotate = optionElement.get("rotate", "0");

        option.sleep = optionElement.get("sleep", "");
        option.attack = optionElement.get("attack", "");
        option.fxIndex = optionElement.get("fxIndex", "");

        // data shared with set
        option.type = type;

        // Empty offsets become "0" so the sums in getNewPartOption can parse them.
        option.xOffset = optionElement.get("xOffset", "0");
        if (option.xOffset.equals(""))
            option.xOffset = "0";
        option.yOffset = optionElement.get("yOffset", "0");
        if (option.yOffset.equals(""))
            option.yOffset = "0";
        option.xOffsetFlip = optionElement.get("xOffsetFlip", "0");
        if (option.xOffsetFlip.equals(""))
            option.xOffsetFlip = "0";
        option.yOffsetFlip = optionElement.get("yOffsetFlip", "0");
        if (option.yOffsetFlip.equals(""))
            option.yOffsetFlip = "0";
        option.aOffsetFlip = optionElement.get("aOffsetFlip", "0");
        if (option.aOffsetFlip.equals(""))
            option.aOffsetFlip = "0";

        // These values are carried to Parts as strings without parsing.
        option.lowestOffset = optionElement.get("lowestOffset", "");
        option.highestOffset = optionElement.get("highestOffset", "");

        option.hideEar = optionElement.get("hideEar", "");
        option.hairHidden = optionElement.get("hairHidden", "");

        option.cropperYOffset = optionElement.get("cropperYOffset", "");
        option.specialLoader = optionElement.get("special_loader", "");
        option.specialLoaderParam = optionElement.get("special_loader_param", "");

        option.thumbnailX = optionElement.get("thumbnailX", "");
        option.thumbnailY = optionElement.get("thumbnailY", "");
        option.thumbnailW = optionElement.get("thumbnailW", "");
        option.thumbnailH = optionElement.get("thumbnailH", "");
        option.thumbnailCanvasW = optionElement.get("thumbnailCanvasW", "");
        option.thumbnailCanvasH = optionElement.get("thumbnailCanvasH", "");
        option.thumbnailRotate = optionElement.get("thumbnailRotate", "");
        option.thumbnailRotateX = optionElement.get("thumbnailRotateX", "");
        option.thumbnailRotateY = optionElement.get("thumbnailRotateY", "");

        option.noRandom = optionElement.get("noRandom", "");

        if (debug) {
            Log.i(TAG, "   loaded Part Option " + option.name);
        }

        // posParts.type is the type the set was first declared with, which may come from an
        // earlier file. Each load appends new keys, so reading the same file twice lists its
        // options twice.
        ItemKeys pk = new ItemKeys();
        pk.setName = posParts.name;
        pk.partIndex = option.id;

        if (posParts.type.equals("weapons")) {
            primaryWeaponChoices.add(pk);
            secondaryWeaponChoices.add(pk);
        } else if (posParts.type.equals("shield")) {
            shieldWeaponChoices.add(pk);
        }

        // Each region child becomes a separate Part when Parts are built for this option.
        for (XmlReader.Element regionElement : optionElement.getChildrenByName("region")) {
            option.getRegions().add(loadRegion(regionElement));
        }

        return option;
    }

    /**
     * Reads one region; its values take priority over the option's when Parts are built.
     */
    public PartOptionSet.PartOption.PartRegion loadRegion(XmlReader.Element regionElement) {
        // Both enclosing instances are temporary and exist only to construct the inner region
        // object.
        PartOptionSet.PartOption.PartRegion region = new PartOptionSet().new PartOption().new PartRegion();

        // getInt without a default throws when id is absent, so each region element must carry
        // one.
        region.id = regionElement.getInt("id");
        region.name = regionElement.get("name", "");
        region.x = regionElement.get("x", "");
        region.y = regionElement.get("y", "");
        region.w = regionElement.get("w", "");
        region.h = regionElement.get("h", "");
        region.z = regionElement.get("z", "");
        // Empty offsets become "0" for the three-level sum in getNewPartOption.
        region.xOffset = regionElement.get("xOffset", "0");
        if (region.xOffset.equals("")) region.xOffset = "0";
        region.yOffset = regionElement.get("yOffset", "0");
        if (region.yOffset.equals("")) region.yOffset = "0";

        region.folder = regionElement.get("folder", "");
        region.file = regionElement.get("file", "");
        region.flipfile = regionElement.get("flipfile", "");
        region.fileName = regionElement.get("filename", "");
        region.pass = regionElement.get("pass", "");

        region.xOffsetFlip = regionElement.get("xOffsetFlip", "0");
        if (region.xOffsetFlip.equals(""))
            region.xOffsetFlip = "0";
        region.yOffsetFlip = regionElement.get("yOffsetFlip", "0");
        if (region.yOffsetFlip.equals(""))
            region.yOffsetFlip = "0";
        region.aOffsetFlip = regionElement.get("aOffsetFlip", "0");
        if (region.aOffsetFlip.equals(""))
            region.aOffsetFlip = "0";

        region.specialLoader = regionElement.get("special_loader", "");
        region.specialLoaderParam = regionElement.get("special_loader_param", "");
        // side is printed in getNewPartOption's debug log.
        region.side = regionElement.get("side", "");
        region.maskname = regionElement.get("mask", "");
        region.cropperYOffset = regionElement.get("cropperYOffset", "");

        region.thumbnailX = regionElement.get("thumbnailX", "");
        region.thumbnailY = regionElement.get("thumbnailY", "");
        region.thumbnailW = regionElement.get("thumbnailW", "");
        region.thumbnailH = regionElement.get("thumbnailH", "");
        region.thumbnailRotate = regionElement.get("thumbnailRotate", "");
        region.thumbnailRotateX = regionElement.get("thumbnailRotateX", "");
        region.thumbnailRotateY = regionElement.get("thumbnailRotateY", "");

        // Hair cut values are copied unchanged onto the region's Part.
        region.hairCutTop = regionElement.get("hairCutTop", "");
        region.hairCutBottom = regionElement.get("hairCutBottom", "");

        if (debug) {
            Log.i(TAG, "      loaded Part Region " + region.name);
        }

        return region;
    }

    /**
     * Clears only the part option sets; face option sets and the weapon and shield choice lists
     * keep their entries.
     */
    public void removeAllParts() {
        partOptionSets.clear();
    }

    /**
     * @param race
     * @param gender
     * @return FaceOptionSet associated with specified race and gender
     */
    public FaceOptionSet getFaceOptionSet(String race, String gender) {
        // Race and gender are both compared without regard to case; returns null if no set
        // matches.
        for (FaceOptionSet fos : faceOptionSets) {
            if (fos.race.toLowerCase().equals(race.toLowerCase()) && fos.gender.toLowerCase().equals(gender.toLowerCase())) {
                return fos;
            }
        }
        return null;
    }

    /**
     * Returns the live registry, so changes made by the caller affect later lookups.
     */
    public Array<FaceOptionSet> getFaceOptionSets() {return faceOptionSets;}


    /**
     * Reads from packaged internal files.
     */
    public void loadFaceOptionsFromXML(String inputXML) {
        loadFaceOptionsFromXML(inputXML, false);
    }

    /**
     * Follows the same steps as the part-options loader: pick a file location, check the root
     * name, type and uniquename, then merge each set.
     */
    public void loadFaceOptionsFromXML(String inputXML, Boolean cached) {

        Log.i(TAG, "Loading face options from XML: " + inputXML);

        FileHandle fh;

        if (!cached)
            fh = Gdx.files.internal(inputXML);
        else fh = Gdx.files.local(inputXML);

        InputStream is = fh.read();

        XmlReader reader = new XmlReader();
        XmlReader.Element faceOptionsElement = reader.parse(is);
        // The root element must be face_options, otherwise nothing is loaded.
        if (!faceOptionsElement.getName().equals("face_options")) {
            Log.i(TAG, "file " + inputXML + " is not a face_options XML file.");
            return;
        }

        // get without a default throws when generator_version is absent, so face-option files must
        // carry it.
        faceOptionSet_generator = faceOptionsElement.get("generator", "");
        faceOptionSet_generator_version = faceOptionsElement.get("generator_version");

        // A file without a type or uniquename adds no sets.
        String type = faceOptionsElement.get("type", "");
        if (type.equals("")) {
            Log.i(TAG, "Type face_options not specified in file " + inputXML + ".");
            return;
        }
        String uniqueName = faceOptionsElement.get("uniquename", "");
        if (uniqueName.equals("")) {
            Log.i(TAG, "face_options not specified in file " + inputXML + ".");
            return;
        }
        Log.i(TAG, "***Loading from XML " + type + " " + uniqueName + "***");

        // An existing race and gender pair returns the same object with the new options merged in,
        // so the add is skipped.
        for (XmlReader.Element setElement : faceOptionsElement.getChildrenByName("set")) {
            FaceOptionSet set = loadFaceOptionSet(setElement, type);

            if (set == null)
                continue;

            // save in array of FOS's
            if (getFaceOptionSet(set.race, set.gender) == null)
                faceOptionSets.add(set);
        }

    } // end loadFaceOptionsFromXML

    /**
     * Returns the existing set for this race and gender, matched without regard to case, or a new
     * one, then merges the option children into it.
     */
    public FaceOptionSet loadFaceOptionSet(XmlReader.Element setElement, String type) {

        FaceOptionSet set;

        // Race and gender default to empty strings, so a set lacking both matches only another set
        // that also lacks both.
        String race =   setElement.get("race", "");
        String gender = setElement.get("gender", "");

        // Reusing the existing set is what lets several files contribute options to one race and
        // gender.
        if (getFaceOptionSet(race, gender) != null) {
            set = getFaceOptionSet(race, gender);
            System.out.println("found existing face set for "+race+" "+gender);

        } else {
            set = new FaceOptionSet();
            set.race = setElement.get("race", "");
            set.gender = setElement.get("gender", "");

            if(debug) {
                Log.i(TAG, "loaded Face Option Set for " + race + " " + gender);
            }
        }

        // facialHair defaults to "0" and is parsed on every call, so a later file that re-declares
        // the set replaces the value, with 0 if that file omits it.
        String fh = setElement.get("facialHair", "0");
        if (!fh.equals(""))
            set.facialHair = Integer.valueOf(fh);

        // Options are merged by name without regard to case. A new name is appended; for a
        // repeated name its details are joined onto the existing option and its style is dropped.
        for (XmlReader.Element optionElement : setElement.getChildrenByName("option")) {
            FaceOptionSet.FaceOption option = loadFaceOption(optionElement, set);
            if (option!=null) {
                if (set.getFaceOption(option.name) == null) {
                    set.getFaceOptions().add(option);
                } else {
                    appendFaceOption(set.getFaceOption(option.name), option);
                }
            }
        }

        return set;
    }

    /**
     * Reads name, details and style, each defaulting to an empty string.
     */
    public FaceOptionSet.FaceOption loadFaceOption(XmlReader.Element optionElement, FaceOptionSet faceOptionSet) {
        // The temporary enclosing FaceOptionSet exists only to construct the inner object.
        FaceOptionSet.FaceOption option = new FaceOptionSet().new FaceOption();

        option.name =       optionElement.get("name", "");
        option.details =    optionElement.get("details", "");
        option.style =      optionElement.get("style", "");

        if (debug) {
            Log.i(TAG, "   loaded Face Option " + option.name);
        }

        return option;
    }

    /**
     * Joins details with ';' only when both sides are non-empty: "a" with "b" gives "a;b", "" with
     * "b" gives "b", and "a" with "" gives "a".
     */
    public void appendFaceOption(FaceOptionSet.FaceOption option, FaceOptionSet.FaceOption opAppend) {
        if (!option.details.equals("") && !opAppend.details.equals(""))
            option.details += ";";
        option.details += opAppend.details;
    }

    /**
     * Pairs a part option set name with an option id, the two values getNewPartOption(String, int)
     * takes.
     */
    public class ItemKeys {
        public String setName;
        public int partIndex;
    }

    /**
     * A named group of options sharing a path, type, split values and base offsets; its offsets
     * are added to each option's and region's when Parts are built.
     */
    public class PartOptionSet { // POS
        public int id;
        public String type;
        public String name;
        private Array<PartOption> partOptions;
        public String path;
        public String minX, maxX, minY, maxY;
        public String setDivideX, setDivideY;
        public String limitGender;

        /**
         * Offset defaults are "0" strings so they parse as integers.
         */
        public String xOffset = "0";
        public String yOffset = "0";
        public String xOffsetFlip = "0";
        public String yOffsetFlip = "0";
        public String aOffsetFlip = "0";

        /**
         * Weapon anchor values, copied onto single-option Parts without parsing.
         */
        public String primaryXOffset = "0";
        public String primaryYOffset = "0";
        public String primaryXOffsetFlip = "0";
        public String primaryYOffsetFlip = "0";
        public String primaryXInvert = "";
        public String primaryXInvertFlip = "";
        public String primaryYInvert = "";
        public String primaryYInvertFlip = "";
        /**
         * These field defaults are empty, but loadPartOptionSet stores "0" for a new set whose
         * element omits them.
         */
        public String primaryRotate = "";
        public String primaryRotateFlip = "";

        public String secondaryXOffset = "0";
        public String secondaryYOffset = "0";
        public String secondaryXOffsetFlip = "0";
        public String secondaryYOffsetFlip = "0";
        public String secondaryXInvert = "";
        public String secondaryXInvertFlip = "";
        public String secondaryYInvert = "";
        public String secondaryYInvertFlip = "";
        public String secondaryRotate = "";
        public String secondaryRotateFlip = "";

        public String shieldXOffset = "0";
        public String shieldYOffset = "0";
        public String shieldXOffsetFlip = "0";
        public String shieldYOffsetFlip = "0";

        public String backXOffset = "0";
        public String backYOffset = "0";
        public String backXOffsetFlip = "0";
        public String backYOffsetFlip = "0";

        public String hipXOffset = "0";
        public String hipYOffset = "0";
        public String hipXOffsetFlip = "0";
        public String hipYOffsetFlip = "0";

        public String hipXInvert = "";
        public String hipXInvertFlip = "";
        public String hipYInvert = "";
        public String hipYInvertFlip = "";
        public String backXInvert = "";
        public String backXInvertFlip = "";
        public String backYInvert = "";
        public String backYInvertFlip = "";

        public String hipRotate = "";
        public String hipRotateFlip = "";
        public String backRotate = "";
        public String backRotateFlip = "";

        /**
         * Both flags start false in the constructor and are set when the set element carries a
         * non-empty skin or hair attribute.
         */
        Boolean skin;
        Boolean hair;

        public PartOptionSet() {
            partOptions = new Array<PartOption>();
            hair = skin = false;
        }

        public Array<PartOption> getPartOptions() {
            return partOptions;
        }

        /**
         * Returns the first option with this id in load order, or null.
         */
        public PartOption getPartOption(int id) {
            for (PartOption option : partOptions) {
                if (option.id == id) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Matches the name or the fileName exactly and with case, returning the first option in
         * load order, or null.
         */
        public PartOption getPartOption(String name) {
            for (PartOption option : partOptions) {
                if (option.name.equals(name) || option.fileName.equals(name)) {
                    return option;
                }
            }
            return null;
        }

        public int size() {
            return partOptions.size;
        }

        /**
         * One selectable choice in a set. When it has regions each region becomes its own Part;
         * otherwise the option becomes a single Part.
         */
        public class PartOption {
            public int id;
            public String name;
            public String fileName;
            private Array<PartRegion> partRegions;
            public String overridePath;
            public String folder;
            public String file;
            public String flipfile;
            public String setName;
            public String noSplit;
            public String pass;

            public String xOffset = "0";
            public String yOffset = "0";
            public String xOffsetFlip = "0";
            public String yOffsetFlip = "0";
            public String aOffsetFlip = "0";

            public String lowestOffset = "";
            public String highestOffset = "";
            public String hideEar = "";
            public String hairHidden = "";
            public String cropperYOffset = "";

            /**
             * Geometry strings are copied to Parts unscaled; an empty z is replaced by "2" when
             * Parts are built.
             */
            public String x = "", y = "", w = "", h = "", z = "";
            public String rotate = "";
            public String sleep = "";
            public String attack = "";
            public String fxIndex = "";

            public String type = "";

            /**
             * Left null until loadPartOption assigns it.
             */
            public String specialLoader;
            public String specialLoaderParam = "";

            public String thumbnailX = "";
            public String thumbnailY = "";
            public String thumbnailW = "";
            public String thumbnailH = "";
            public String thumbnailCanvasW = "";
            public String thumbnailCanvasH = "";
            public String thumbnailRotate = "";
            public String thumbnailRotateX = "";
            public String thumbnailRotateY = "";

            public String noRandom;

            /**
             * name, fileName, folder, file and noSplit stay null until loadPartOption assigns
             * them, and getNewPartOption calls equals on several of these.
             */
            public PartOption() {
                partRegions = new Array<PartRegion>();
                overridePath = "";
                this.xOffset = "0";
                this.yOffset = "0";
                this.xOffsetFlip = "0";
                this.yOffsetFlip = "0";
                this.aOffsetFlip = "0";
                this.flipfile = "";
                noRandom = "";
                this.pass = "";
            }

            public Array<PartRegion> getRegions() {
                return partRegions;
            }

            public int numRegions() {
                return partRegions.size;
            }

            /**
             * A sub-rectangle of an option that becomes its own Part, with values that take
             * priority over the option's.
             */
            public class PartRegion {
                public int id;
                public String name, folder, file, flipfile, specialLoader;
                public String x = "", y = "", w = "", h = "";
                public String xOffset = "0", yOffset = "0";
                public String xOffsetFlip = "0";
                public String yOffsetFlip = "0";
                public String aOffsetFlip = "0";
                public String z = "";
                public String fileName = "";
                public String portrait = "";
                public String side = "";
                public String maskname = "";
                public String cropperYOffset = "";

                public String pass = "";
                public String specialLoaderParam = "";

                public String thumbnailX = "";
                public String thumbnailY = "";
                public String thumbnailW = "";
                public String thumbnailH = "";

                public String thumbnailRotate = "";
                public String thumbnailRotateX = "";
                public String thumbnailRotateY = "";

                public String hairCutTop = "";
                public String hairCutBottom = "";

                /**
                 * name, folder, file and specialLoader stay null until loadRegion assigns them.
                 */
                public PartRegion() {
                    this.flipfile = "";
                }
            }
        }
    }

    /**
     * Face options for one race and gender pair; the loaders keep one such set per pair.
     */
    public class FaceOptionSet { // FOS
        public String race;
        public String gender;
        public int facialHair = 0;
        private ArrayList<FaceOption> faceOptions;

        public FaceOptionSet() {
            faceOptions = new ArrayList<FaceOption>();
        }

        public ArrayList<FaceOption> getFaceOptions() {
            return faceOptions;
        }

        /**
         * Name match without regard to case; returns null if no option matches.
         */
        public FaceOption getFaceOption(String name) {
            for (FaceOption option : faceOptions) {
                if (option.name.toLowerCase().equals(name.toLowerCase())) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Returns an empty string when no option matches, so callers cannot tell a missing option
         * from one with empty details.
         */
        public String getFaceOptionDetails(String name) {
            for (FaceOption option : faceOptions) {
                if (option.name.toLowerCase().equals(name.toLowerCase())) {
                    return option.details;
                }
            }
            return "";
        }

        /**
         * Same lookup as above, returning the style or an empty string.
         */
        public String getFaceOptionStyle(String name) {
            for (FaceOption option : faceOptions) {
                if (option.name.toLowerCase().equals(name.toLowerCase())) {
                    return option.style;
                }
            }
            return "";
        }

        public int size() {
            return faceOptions.size();
        }

        /**
         * details may hold several ';'-joined values when the same name appeared more than once
         * across loads.
         */
        public class FaceOption {
            public String name;
            public String details;
            public String style;

            public FaceOption() {
            }
        }
    }
}
