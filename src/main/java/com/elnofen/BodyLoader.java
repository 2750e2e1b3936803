/*
 * Builds a character Body for libGDX's AssetManager from a BodyParameter that describes gender,
 * race, facial parts, colors and vertical offsets. loadAsync picks the male or female parts XML
 * and loads the body through the Spriter renderer held by ScreenManager. It then attaches and
 * colors each facial part and stores the result in a field, which loadSync hands back and clears,
 * so the two calls must run in that order on the same loader. BodyParameter holds the option lists
 * for one gender and race: setGenderRace fills them from a BodyReader face option set, and
 * randomize draws race, proportions, parts and colors from them. Its lookup helpers translate
 * between part IDs, list positions and names.
 */
package com.elnofen;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * As an AsynchronousAssetLoader, libGDX calls loadAsync off the rendering thread and loadSync on
 * it. The only hand-off between the two calls here is the body field.
 */
public class BodyLoader extends AsynchronousAssetLoader<Body, BodyLoader.BodyParameter> {
    /**
     * Static so the nested BodyParameter can tag its Log.i messages with it.
     */
    private static final String TAG = "BodyLoader";

    /**
     * Read once from the library's DRAW_DEBUG in the constructor, so later reassignments of that
     * flag do not reach this loader.
     */
    Boolean debug;
    /**
     * Holds the body built by the latest loadAsync until loadSync takes it; null before any load
     * and after each loadSync.
     */
    private Body body;

    public BodyLoader (FileHandleResolver resolver) {
        super(resolver);
        debug = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
    }

    /**
     * Returns the pending body, which is null once loadSync has run.
     */
    protected Body getLoadedBody() {
        return body;
    }

    /**
     * Assembles the whole body here; loadSync only returns it. Every part ID, color ID and offset
     * comes from the parameter, so its fields must be filled, by defaults, randomize or
     * copyBodyLoader, before loading.
     */
    @Override
    public void loadAsync (AssetManager manager, String fileName, FileHandle file,  BodyParameter parameter) {
        String filePath = "data/animations/basic male/parts/basic male parts.xml";
        // The test is exact and case sensitive: only "Male" selects the male XML, while "Female",
        // "male" or any other string loads the female one.
        if(parameter.gender.equals("Male"))
            filePath = "data/animations/basic male/parts/basic male parts.xml";
        else
            filePath = "data/animations/basic female/parts/basic female parts.xml";

        Palette palette = new Palette();
        // The skin color IDs go in base, dark, light order, the same order every setColor call
        // below uses.
        Palette.ColorSet colorset = palette.new ColorSet("skin","skin","skin",parameter.skinBaseColorID,parameter.skinDarkColorID,parameter.skinLightColorID);

        // This local shadows the field; the field is assigned further down, once the facial parts
        // are attached.
        Body body = ScreenManager.getInstance().getSpriterRenderer().loadBodyFromXML(filePath, "", colorset);

        body.left_open = true;
        body.right_open = true;

        body.show_fingers = false;

        body.flipX = false; //always load unflipped images

        body.face.imagesPath = "data/body parts";
        body.partsImagesPath = "data/body parts/fantasy";
        body.gender = parameter.gender;

        // Each part is fetched from the shared BodyReader by category name and the parameter's
        // part ID, which is an ID from the choice strings, not a list position.
        body.addFacialPart( ScreenManager.getInstance().getSpriterRenderer().getBodyReader().getNewPartOption("eyebrows", parameter.eyebrowsPartID));
        // setColor takes the part name, a palette category, then base, dark and light IDs.
        // Eyebrows use the "hair" category but keep their own IDs, which randomize sets equal to
        // the hair base color.
        body.setColor("eyebrows", "hair", parameter.eyebrowsBaseColorID, parameter.eyebrowsDarkColorID, parameter.eyebrowsLightColorID);

        body.addFacialPart( ScreenManager.getInstance().getSpriterRenderer().getBodyReader().getNewPartOption("ears", parameter.earsPartID));

        body.addFacialPart( ScreenManager.getInstance().getSpriterRenderer().getBodyReader().getNewPartOption("nose", parameter.nosePartID));
        body.addFacialPart( ScreenManager.getInstance().getSpriterRenderer().getBodyReader().getNewPartOption("eyes", parameter.eyesPartID));
        body.addFacialPart( ScreenManager.getInstance().getSpriterRenderer().getBodyReader().getNewPartOption("closedeyes", parameter.closedEyesPartID));
        body.setColor("eyes","eyes", parameter.eyesBaseColorID, parameter.eyesDarkColorID, parameter.eyesLightColorID);

        body.addFacialPart( ScreenManager.getInstance().getSpriterRenderer().getBodyReader().getNewPartOption("mouth", parameter.mouthPartID));
        body.setColor("mouth", "lips", parameter.mouthBaseColorID, parameter.mouthDarkColorID, parameter.mouthLightColorID);

        // A hair ID of 0 means no hair part is added, but the hair and hairextension colors below
        // are still set.
        if(parameter.hairPartID != 0)
            body.addFacialPart( ScreenManager.getInstance().getSpriterRenderer().getBodyReader().getNewPartOption("hair", parameter.hairPartID));

        body.setColor("hair", "hair", parameter.hairBaseColorID, parameter.hairDarkColorID, parameter.hairLightColorID);
        // hairextension takes the same colors as hair; getPartIDbyName likewise maps hairextension
        // to hairPartID.
        body.setColor("hairextension", "hair", parameter.hairBaseColorID, parameter.hairDarkColorID, parameter.hairLightColorID);

        // Facial hair is attached only for "Male" with a nonzero ID. Its offsets are set inside
        // this block together with the part, while its color is set in every case.
        if(parameter.gender.equals("Male") && parameter.facialHairPartID != 0) {
            body.addFacialPart(ScreenManager.getInstance().getSpriterRenderer().getBodyReader().getNewPartOption("facialhair", parameter.facialHairPartID));
            body.face.facialhair.yOffset = ""+parameter.facialhairYOffset;
            body.face.facialhair.yOffsetFlip = ""+parameter.facialhairYOffset;
        }
        body.setColor("facialhair", "hair", parameter.facialHairBaseColorID, parameter.facialHairDarkColorID, parameter.facialHairLightColorID);
        body.addFacialPart( ScreenManager.getInstance().getSpriterRenderer().getBodyReader().getNewPartOption("jaw", parameter.jawPartID));

        // hidden is a string field; true + "" yields "true".
        body.getPart("head").hidden = true + "";

        // Stored before the offsets are written; since it is the same object, the assignments
        // below still show up in what loadSync returns.
        this.body = body;

        // Integer offsets become strings, e.g. jawYOffset -2 gives "-2". The flip offset gets the
        // same value, so a part shifts the same amount whether or not the body is flipped.
        body.face.jaw.yOffset = ""+parameter.jawYOffset;
        body.face.jaw.yOffsetFlip = ""+parameter.jawYOffset;
        body.face.nose.yOffset = ""+parameter.noseYOffset;
        body.face.nose.yOffsetFlip = ""+parameter.noseYOffset;
        body.face.eyes.yOffset = ""+parameter.eyesYOffset;
        body.face.eyes.yOffsetFlip = ""+parameter.eyesYOffset;
        body.face.eyebrows.yOffset = ""+parameter.eyebrowsYOffset;
        body.face.eyebrows.yOffsetFlip = ""+parameter.eyebrowsYOffset;
        body.face.ears.yOffset = ""+parameter.earsYOffset;
        body.face.ears.yOffsetFlip = ""+parameter.earsYOffset;
        body.face.mouth.yOffset = ""+parameter.mouthYOffset;
        body.face.mouth.yOffsetFlip = ""+parameter.mouthYOffset;
        body.face.hair.yOffset = ""+parameter.hairYOffset;
        body.face.hair.yOffsetFlip = ""+parameter.hairYOffset;
    }

    /**
     * Clearing the field after reading it means the loader keeps no reference to a delivered body,
     * and a loadSync without a preceding loadAsync returns null.
     */
    @Override
    public Body loadSync (AssetManager manager, String fileName, FileHandle file,  BodyParameter parameter) {
        Body body = this.body;
        this.body = null;
        return body;
    }

    /**
     * Returning null declares no dependencies, so AssetManager queues nothing else before this
     * body.
     */
    @Override
    public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, BodyParameter parameter) {
        return null;
    }

    /**
     * Defaults describe a male of race NONE with preset part and color IDs. Five choice lists have
     * no default and need setGenderRace before randomize or getChoiceIndexFromID can read them.
     */
    public static class BodyParameter extends AssetLoaderParameters<Body> {

        String gender = "Male";
        CharacterStats.raceTypes race = CharacterStats.raceTypes.NONE;

        /**
         * Part and color fields hold IDs as written in the choice strings; the -1 dark and light
         * values are passed unchanged to ColorSet and setColor.
         */
        int skinBaseColorID = 12;
        int skinDarkColorID = -1;
        int skinLightColorID = -1;

        int earsPartID = 2;
        int nosePartID = 2;
        int mouthPartID = 2;
        int eyesPartID = 3;
        int eyebrowsPartID = 2;
        int jawPartID = 1;
        int hairPartID = 21;
        /**
         * 0 stands for no facial hair; loadAsync and randomize both treat it that way.
         */
        int facialHairPartID = 0;
        int closedEyesPartID = 1;

        int mouthBaseColorID = 2;
        int mouthDarkColorID = -1;
        int mouthLightColorID = -1;

        int eyesBaseColorID = 5;
        int eyesDarkColorID = -1;
        int eyesLightColorID = -1;

        int hairBaseColorID = 6;
        int hairDarkColorID = -1;
        int hairLightColorID = -1;

        int facialHairBaseColorID = 6;
        int facialHairDarkColorID = -1;
        int facialHairLightColorID = -1;

        int eyebrowsBaseColorID = 6;
        int eyebrowsDarkColorID = -1;
        int eyebrowsLightColorID = -1;

        /**
         * Vertical offsets that loadAsync writes onto the face parts as strings.
         */
        int eyesYOffset = 0;
        int noseYOffset = 0;
        int eyebrowsYOffset = 0;
        int earsYOffset = 0;
        int mouthYOffset = 0;
        int jawYOffset = 0;
        int facialhairYOffset = 0;
        int hairYOffset = 0;

        /**
         * Nothing in this class clamps the offsets to these min and max bounds.
         */
        int minEyesYOffset = -10;
        int minNoseYOffset = -10;
        int minEyebrowsYOffset = -10;
        int minEarsYOffset = -10;
        int minMouthYOffset = -5;
        int minJawYOffset = -5;
        int minFacialhairYOffset = -5;
        int minHairYOffset = -15;

        int maxEyesYOffset = 10;
        int maxNoseYOffset = 10;
        int maxEyebrowsYOffset = 10;
        int maxEarsYOffset = 10;
        int maxMouthYOffset = 5;
        int maxJawYOffset = 5;
        int maxFacialhairYOffset = 5;
        int maxHairYOffset = 10;

        /**
         * Positions in the choice lists. randomize writes zero-based positions, while
         * getChoiceIndexFromID returns one-based ones.
         */
        int jawIndex = 1;
        int mouthIndex = 1;
        int noseIndex = 1;
        int eyesIndex = 1;
        int eyebrowsIndex = 1;
        int earsIndex = 1;
        int closedEyesIndex = 1;
        int hairIndex = 1;
        int facialHairIndex = 1;
        int skinColorIndex = 1;
        int mouthColorIndex = 1;
        int eyebrowsColorIndex = 1;
        int hairColorIndex = 1;

        /**
         * randomize replaces these bounds with mean ± 2 standard deviations; the increments are
         * not read in this class.
         */
        float bodyThickness = 1.0f;
        float minBodyThickness = 0.85f;
        float maxBodyThickness = 1.3f;
        float bodyThicknessIncrement = 0.01f;

        float bodyHeight = 1.0f;
        float minBodyHeight = 0.85f;
        float maxBodyHeight = 1.15f;
        float bodyHeightIncrement = 0.025f;

        /**
         * Defaults that setGenderRace overwrites from the "thickness" and "height" face options.
         */
        float bodyThicknessMean = 1.0f;
        float bodyThicknessStdDev = 0.075f;

        float bodyHeightMean = 1.0f;
        float bodyHeightStdDev = 0.075f;

        float voicePitch = 1.0f;

        /**
         * Each list is a semicolon-separated string split once into its array at construction.
         * Changing a string alone does not update its array; setGenderRace re-splits all of them.
         */
        String skinColorString = "1;2;3;4;5;6;7;8;9;10;11;12;13;14;15;16";  //color sets
        public String skinColorChoices[] = skinColorString.split(";");
        String jawString = "1;2;3;5;6;7;8;9";
        public String jawChoices[] = jawString.split(";");
        String noseString = "1;2;3;4;5;6;7;8;9;10;11;12;13;14;15;16;19";
        public String noseChoices[] = noseString.split(";");
        String earsString = "1;2;3;4;5";
        public String earsChoices[] = earsString.split(";");
        String eyesString = "1;2;3;4;5;6;7;10;11;12;13;14";
        public String eyesChoices[] = eyesString.split(";");
        String closedEyesString = "1;2";
        public String closedEyesChoices[] = closedEyesString.split(";");
        /**
         * With no initializer, these strings and arrays stay null until setGenderRace finds a face
         * option set.
         */
        String eyebrowsString;
        public String eyebrowsChoices[];
        String hairString;
        public String hairChoices[];
        /**
         * IDs may repeat here so that repeated hair styles are drawn more often; setGenderRace
         * falls back to hairString when no weights exist.
         */
        String hairWeightedString;
        public String hairWeightedChoices[];
        String facialHairString;
        public String facialHairChoices[];
        String mouthString;
        public String mouthChoices[];
        String hairColorString = "1;2;3;4;5;6;7;8;9;10;11;12;13;14;15;16;17;27;26;18;19;20;21;22;23;24;28;25";  //color sets
        public String hairColorChoices[] = hairColorString.split(";");
        String lipColorString = "14;15;1;4;2;3;5;6;7;8;9;10";  //color sets
        public String lipColorChoices[] = lipColorString.split(";");
        String eyeColorString = "1;2;3;4;5;6;7;8;9;10;11;12;13";  //color sets
        public String eyeColorChoices[] = eyeColorString.split(";");

        /**
         * eyeColors bounds the eye color draw in randomize. facialHairChance is a percentage taken
         * from the face options.
         */
        public int eyeColors = 13;
        public int facialHairChance = 0;
        /**
         * Default selector style names, replaced by any non-empty style the face option set
         * supplies.
         */
        String eyeColorSelectorStyle = "eyes-color-horizontal";
        String skinSelectorStyle = "skin-color";
        String lipColorSelectorStyle = "lips-color";
        String hairColorSelectorStyle = "hair-color";

        /**
         * Loads one face option set and rebuilds every choice list and proportion from it. Call it
         * before drawing from the lists, as randomize does.
         */
        public void setGenderRace(BodyReader bodyReader, String gender, CharacterStats.raceTypes race) {
            Log.i(TAG, "num FaceOptionSets="+bodyReader.getFaceOptionSets().size);

            // The lookup key is race.toString(); the fallback below asks for "human" with the same
            // gender.
            BodyReader.FaceOptionSet faceOptions = bodyReader.getFaceOptionSet(race.toString(), gender);
            if(faceOptions == null) {
                Log.i(TAG, "cannot locate face options set for " + race.toString() + " " + gender +" --- default to human "+gender);
                faceOptions = bodyReader.getFaceOptionSet("human", gender);

                // If neither set exists, the method returns before touching any field, so gender,
                // race and all lists keep their previous values.
                if(faceOptions == null) {
                    Log.i(TAG, "cannot locate human "+gender);
                    return;
                }
            }

            this.gender = gender;
            this.race = race;

            String selectorStyle;
            // An empty style leaves the current default in place.
            selectorStyle = faceOptions.getFaceOptionStyle("skincolor");
            if(!selectorStyle.equals("")) skinSelectorStyle = selectorStyle;
            selectorStyle = faceOptions.getFaceOptionStyle("haircolor");
            if(!selectorStyle.equals("")) hairColorSelectorStyle = selectorStyle;
            selectorStyle = faceOptions.getFaceOptionStyle("mouthcolor");
            if(!selectorStyle.equals("")) lipColorSelectorStyle = selectorStyle;
            selectorStyle = faceOptions.getFaceOptionStyle("eyecolor");
            if(!selectorStyle.equals("")) eyeColorSelectorStyle = selectorStyle;

            // Unlike the styles, these detail strings are replaced even when empty. Only
            // closedeyes and hairweights keep their previous value when the set gives nothing.
            jawString = faceOptions.getFaceOptionDetails("jaw");
            noseString = faceOptions.getFaceOptionDetails("nose");
            earsString = faceOptions.getFaceOptionDetails("ears");
            eyesString = faceOptions.getFaceOptionDetails("eyes");
            selectorStyle = faceOptions.getFaceOptionDetails("closedeyes");
            if(!selectorStyle.equals("")) closedEyesString = selectorStyle;
            eyebrowsString = faceOptions.getFaceOptionDetails("eyebrows");
            hairString = faceOptions.getFaceOptionDetails("hair");
            facialHairString = faceOptions.getFaceOptionDetails("facialhair");
            mouthString = faceOptions.getFaceOptionDetails("mouth");
            skinColorString = faceOptions.getFaceOptionDetails("skincolor");
            hairColorString = faceOptions.getFaceOptionDetails("haircolor");
            lipColorString = faceOptions.getFaceOptionDetails("mouthcolor");
            eyeColorString = faceOptions.getFaceOptionDetails("eyecolor");

            // selectorStyle is reused here as a scratch variable for a detail string.
            selectorStyle = faceOptions.getFaceOptionDetails("hairweights");
            if(!selectorStyle.equals("")) hairWeightedString = selectorStyle;
            else hairWeightedString = hairString;

            // Re-splitting keeps each array in step with its string, e.g. "1;2;3" becomes
            // ["1","2","3"].
            jawChoices = jawString.split(";");
            noseChoices = noseString.split(";");
            earsChoices = earsString.split(";");
            eyesChoices = eyesString.split(";");
            closedEyesChoices = closedEyesString.split(";");
            eyebrowsChoices = eyebrowsString.split(";");
            hairChoices = hairString.split(";");
            facialHairChoices = facialHairString.split(";");
            mouthChoices = mouthString.split(";");
            skinColorChoices = skinColorString.split(";");
            hairColorChoices = hairColorString.split(";");
            lipColorChoices = lipColorString.split(";");
            eyeColorChoices = eyeColorString.split(";");
            hairWeightedChoices = hairWeightedString.split(";");

            //get the body proportions
            String str = faceOptions.getFaceOptionDetails("thickness");
            // The format is "mean;stdDev". For example, "1.1;0.05" sets mean 1.1 and stdDev 0.05,
            // while a lone "1.1" sets the mean and keeps the previous stdDev.
            String[] strArray = str.split(";");
            if(strArray.length > 0) bodyThicknessMean = Float.valueOf(strArray[0]);
            if(strArray.length > 1) bodyThicknessStdDev = Float.valueOf(strArray[1]);

            str = faceOptions.getFaceOptionDetails("height");
            strArray = str.split(";");
            if(strArray.length > 0) bodyHeightMean = Float.valueOf(strArray[0]);
            if(strArray.length > 1) bodyHeightStdDev = Float.valueOf(strArray[1]);

            // randomize compares this percentage against MathUtils.random(99).
            facialHairChance = faceOptions.facialHair;
        }

        //map from partIDs to gender specific selector indices (ie. 21 on one gender might be the 18th element in the choices list)
        public int getChoiceIndexFromID(String partName, int partID) {
            // Counts from 1 while scanning the list and compares as strings. With the default jaw
            // list "1;2;3;5;6;7;8;9", ID 5 returns 4 and ID 4 returns 0.
            int choiceIndex = 1;

            if(partName.equals("eyebrows")) {
                for (String partID_str : eyebrowsChoices) {
                    if (partID_str.equals(""+partID)) {
                        return choiceIndex;
                    } else
                        choiceIndex++;
                }
            }
            else if(partName.equals("mouth")) {
                for (String partID_str : mouthChoices) {
                    if (partID_str.equals(""+partID)) {
                        return choiceIndex;
                    } else
                        choiceIndex++;
                }
            }
            else if(partName.equals("hair")) {
                for (String partID_str : hairChoices) {
                    if (partID_str.equals(""+partID)) {
                        return choiceIndex;
                    } else
                        choiceIndex++;
                }
            }
            else if(partName.equals("facialHair")) {
                // This branch answers only to "facialHair" with a capital H; any other spelling
                // reaches the final else.
                for (String partID_str : facialHairChoices) {
                    if (partID_str.equals(""+partID)) {
                        return choiceIndex;
                    } else
                        choiceIndex++;
                }
            }
            else if(partName.equals("jaw")) {
                for (String partID_str : jawChoices) {
                    if (partID_str.equals(""+partID)) {
                        return choiceIndex;
                    } else
                        choiceIndex++;
                }
            }
            else if(partName.equals("nose")) {
                for (String partID_str : noseChoices) {
                    if (partID_str.equals(""+partID)) {
                        return choiceIndex;
                    } else
                        choiceIndex++;
                }
            }
            else if(partName.equals("ears")) {
                for (String partID_str : earsChoices) {
                    if (partID_str.equals(""+partID)) {
                        return choiceIndex;
                    } else
                        choiceIndex++;
                }
            }
            else if(partName.equals("eyes")) {
                for (String partID_str : eyesChoices) {
                    if (partID_str.equals(""+partID)) {
                        return choiceIndex;
                    } else
                        choiceIndex++;
                }
            }
            else if(partName.equals("closedeyes")) {
                for (String partID_str : closedEyesChoices) {
                    if (partID_str.equals(""+partID)) {
                        return choiceIndex;
                    } else
                        choiceIndex++;
                }
            }
            else return partID;

            // Reached when the name is known but the ID is absent from its list. An unknown name
            // returns the ID itself instead.
            return 0;
        }

        /**
         * Fills every part, color, proportion and pitch field with random draws from the lists
         * that setGenderRace builds. It leaves the Y offsets to randomizeFacialOffsets.
         */
        public void randomize(BodyReader bodyReader, String gender, CharacterStats.raceTypes race) {
            //set the race if none was specified
            if(race == CharacterStats.raceTypes.NONE) {
                // MathUtils.random(100) yields 0 to 100 inclusive, so 15 values give common elf,
                // 10 half goblin, 10 golden elf, 15 dwarf, 10 dark elf and the remaining 41 human.
                int chance = MathUtils.random(100);
                if(chance < 15) race = CharacterStats.raceTypes.COMMON_ELF;
                else if(chance < 25) race = CharacterStats.raceTypes.HALF_GOBLIN;
                else if(chance < 35) race = CharacterStats.raceTypes.GOLDEN_ELF;
                else if(chance < 50) race = CharacterStats.raceTypes.DWARF;
                else if(chance < 60) race = CharacterStats.raceTypes.DARK_ELF;
                else race = CharacterStats.raceTypes.HUMAN;
            }

            // Set before setGenderRace, so these values hold even when the lookup fails and
            // returns early.
            this.gender = gender;
            this.race = race;

            setGenderRace(bodyReader, gender, race);

            double randomThickness = MathUtils.random.nextGaussian();

            // nextGaussian gives mean 0 and standard deviation 1. With mean 1.0 and stdDev 0.075,
            // a draw of 1.2 gives thickness 1.09.
            this.bodyThickness  = (float)(randomThickness * this.bodyThicknessStdDev + this.bodyThicknessMean);
            // The bounds become mean ± 2 stdDev, 0.85 to 1.15 for the defaults. The drawn value
            // itself is not clamped and can fall outside them.
            this. minBodyThickness = this.bodyThicknessMean-2*this.bodyThicknessStdDev;
            this.maxBodyThickness = this.bodyThicknessMean+2*this.bodyThicknessStdDev;
            double randomHeight = MathUtils.random.nextGaussian();
            this.bodyHeight  = (float)(randomHeight * this.bodyHeightStdDev + this.bodyHeightMean);
            this.minBodyHeight = this.bodyHeightMean-2*this.bodyHeightStdDev;
            this.maxBodyHeight = this.bodyHeightMean+2*this.bodyHeightStdDev;

            // Indices run from 0 to length-1, and the ID is parsed from the chosen string.
            skinColorIndex = MathUtils.random(skinColorChoices.length-1);
            skinBaseColorID = Integer.valueOf(skinColorChoices[skinColorIndex]);
            skinDarkColorID = -1;
            skinLightColorID = -1;

            // Offset by one, so earsChoices[0] is never picked; with "1;2;3;4;5", indices 1 to 4
            // give IDs 2 to 5.
            earsIndex = MathUtils.random(earsChoices.length-2)+1;
            earsPartID = Integer.valueOf(earsChoices[earsIndex]);
            noseIndex = MathUtils.random(noseChoices.length-1);
            nosePartID = Integer.valueOf(noseChoices[noseIndex]);

            // An empty facial hair list or a chance of 0 or less forces no facial hair without
            // drawing.
            if(facialHairString.equals("") || facialHairChance <= 0) {
                facialHairIndex = 0;
                facialHairPartID = 0;
            } else {
                // random(99) yields 0 to 99, so a chance of 30 succeeds on 30 of the 100 values.
                int chance = MathUtils.random(99);
                if (chance < facialHairChance) {
                    facialHairIndex = MathUtils.random(facialHairChoices.length - 1);
                    facialHairPartID = Integer.valueOf(facialHairChoices[facialHairIndex]);
                } else {
                    facialHairIndex = 0;
                    facialHairPartID = 0;
                }
            }

            eyebrowsIndex = MathUtils.random(eyebrowsChoices.length-1);
            eyebrowsPartID = Integer.valueOf(eyebrowsChoices[eyebrowsIndex]);

            mouthIndex = MathUtils.random(mouthChoices.length-1);
            mouthPartID = Integer.valueOf(mouthChoices[mouthIndex]);
            // Draws from the weighted list, then looks the chosen ID up in hairChoices so
            // hairIndex refers to the unweighted list.
            hairIndex = MathUtils.random(hairWeightedChoices.length-1);
            hairPartID = Integer.valueOf(hairWeightedChoices[hairIndex]);
            // The loop does not break, so the last match wins. With no match, hairIndex keeps the
            // weighted position; with weighted "3;3;7" and hair "3;7", position 1 maps to 0.
            for(int i =0 ; i < hairChoices.length; i++) {
                if(hairChoices[i].equals(hairWeightedChoices[hairIndex]))
                    hairIndex = i;
            }

            jawIndex = MathUtils.random(jawChoices.length-1);
            jawPartID = Integer.valueOf(jawChoices[jawIndex]);

            eyesIndex = MathUtils.random(eyesChoices.length-1);
            eyesPartID = Integer.valueOf(eyesChoices[eyesIndex]);
            // Gives 1 or 2 and uses that number directly as the part ID, without consulting
            // closedEyesChoices.
            closedEyesIndex = MathUtils.random(1)+1;
            closedEyesPartID = closedEyesIndex;

            // Eyebrows and facial hair copy the hair base color; none of the dark or light IDs are
            // reset here.
            hairColorIndex = MathUtils.random(hairColorChoices.length-1);
            hairBaseColorID = Integer.valueOf(hairColorChoices[hairColorIndex]);
            eyebrowsBaseColorID = hairBaseColorID;
            facialHairBaseColorID = hairBaseColorID;

            // Gives 1 to eyeColors (1 to 13 by default), drawn from that range rather than from
            // eyeColorChoices.
            eyesBaseColorID = (MathUtils.random(eyeColors-1))+1;

            mouthColorIndex = MathUtils.random(lipColorChoices.length-1);
            mouthBaseColorID = Integer.valueOf(lipColorChoices[mouthColorIndex]);

            // random(8)-4 runs from -4 to 4, so pitch ranges from 0.8 to 1.2 in steps of 0.05.
            voicePitch = (1.0F+ 0.05F*(MathUtils.random(8)-4));
        }

        /**
         * Copies identity, proportions, part IDs, indices, offsets and colors. It leaves choice
         * lists, selector styles, bounds, means and facialHairChance as they were, so copied
         * indices match only if this object's lists fit in's gender and race.
         */
        public void copyBodyLoader(BodyParameter in) {
            //note skipping over choice lists
            this.gender = in.gender;
            this.race = in.race;

            this.voicePitch = in.voicePitch;

            this.bodyHeight = in.bodyHeight;

            this.bodyThickness = in.bodyThickness;

            this.earsPartID = in.earsPartID;
            this.earsIndex = in.earsIndex;

            this.earsYOffset = in.earsYOffset;

            this.nosePartID = in.nosePartID;
            this.noseIndex = in.noseIndex;
            this.noseYOffset = in.noseYOffset;

            this.closedEyesPartID = in.closedEyesPartID;
            this.closedEyesIndex = in.closedEyesIndex;

            this.hairPartID = in.hairPartID;
            this.hairIndex = in.hairIndex;
            this.hairYOffset = in.hairYOffset;

            this.eyesPartID = in.eyesPartID;
            this.eyesIndex = in.eyesIndex;
            this.eyesYOffset = in.eyesYOffset;

            this.jawPartID = in.jawPartID;
            this.jawIndex = in.jawIndex;
            this.jawYOffset = in.jawYOffset;

            this.mouthPartID = in.mouthPartID;
            this.mouthIndex = in.mouthIndex;
            this.mouthYOffset = in.mouthYOffset;

            this.eyebrowsPartID = in.eyebrowsPartID;
            this.eyebrowsIndex = in.eyebrowsIndex;
            this.eyebrowsYOffset = in.eyebrowsYOffset;

            this.facialHairPartID = in.facialHairPartID;
            this.facialHairIndex = in.facialHairIndex;
            this.facialhairYOffset = in.facialhairYOffset;

            this.skinBaseColorID = in.skinBaseColorID;
            this.skinDarkColorID = in.skinDarkColorID;
            this.skinLightColorID = in.skinLightColorID;
            this.skinColorIndex = in.skinColorIndex;

            this.hairBaseColorID = in.hairBaseColorID;
            this.hairDarkColorID = in.hairDarkColorID;
            this.hairLightColorID = in.hairLightColorID;
            this.hairColorIndex = in.hairColorIndex;

            this.eyebrowsBaseColorID = in.eyebrowsBaseColorID;
            this.eyebrowsDarkColorID = in.eyebrowsDarkColorID;
            this.eyebrowsLightColorID = in.eyebrowsLightColorID;
            this.eyebrowsColorIndex = in.eyebrowsColorIndex;

            this.mouthBaseColorID = in.mouthBaseColorID;
            this.mouthDarkColorID = in.mouthDarkColorID;
            this.mouthLightColorID = in.mouthLightColorID;
            this.mouthColorIndex = in.mouthColorIndex;

            this.eyesBaseColorID = in.eyesBaseColorID;
            this.eyesDarkColorID = in.eyesDarkColorID;
            this.eyesLightColorID = in.eyesLightColorID;

            this.facialHairBaseColorID = in.facialHairBaseColorID;
            this.facialHairDarkColorID = in.facialHairDarkColorID;
            this.facialHairLightColorID = in.facialHairLightColorID;
        }

        /**
         * Independent of randomize: eyes, nose, eyebrows, ears and jaw each get -3 to 3.
         */
        public void randomizeFacialOffsets() {
            eyesYOffset = MathUtils.random(6)-3;
            noseYOffset = MathUtils.random(6)-3;
            eyebrowsYOffset = MathUtils.random(6)-3;
            earsYOffset = MathUtils.random(6)-3;
            int jawOffset = MathUtils.random(6)-3;
            // The mouth stays within ±2 of the jaw, so -5 to 5 in all. Jaw and facial hair share
            // one offset and move together.
            mouthYOffset = jawOffset + MathUtils.random(4)-2;
            jawYOffset=jawOffset;
            facialhairYOffset=jawOffset;
            // random(17)-5 gives -5 to 12.
            hairYOffset = MathUtils.random(17)-5;
        }

        /**
         * Maps part names and color names to their current IDs, with hairextension sharing the
         * hair ID and unknown names giving 0.
         */
        public int getPartIDbyName(String partName) {
            if(partName.equals("ears")) return earsPartID;
            else if(partName.equals("nose")) return nosePartID;
            else if(partName.equals("mouth")) return mouthPartID;
            else if(partName.equals("eyes"))return eyesPartID;
            else if(partName.equals("eyebrows"))return eyebrowsPartID;
            else if(partName.equals("jaw")) return jawPartID;
            else if(partName.equals("hair")) return hairPartID;
            else if(partName.equals("hairextension"))return hairPartID;
            else if(partName.equals("facialhair")) return facialHairPartID;
            else if(partName.equals("closedeyes")) return closedEyesPartID;
            else if(partName.equals("skinBaseColor")) return skinBaseColorID;
            else if(partName.equals("skinDarkColor")) return skinDarkColorID;
            else if(partName.equals("skinLightColor")) return skinLightColorID;
            else if(partName.equals("mouthBaseColor")) return mouthBaseColorID;
            else if(partName.equals("mouthDarkColor")) return mouthDarkColorID;
            else if(partName.equals("mouthLightColor")) return mouthLightColorID;
            else if(partName.equals("eyesBaseColor")) return eyesBaseColorID;
            else if(partName.equals("eyesDarkColor")) return eyesDarkColorID;
            else if(partName.equals("eyesLightColor")) return eyesLightColorID;
            else if(partName.equals("hairBaseColor")) return hairBaseColorID;
            else if(partName.equals("hairDarkColor")) return hairDarkColorID;
            else if(partName.equals("hairLightColor")) return hairLightColorID;
            else if(partName.equals("facialHairBaseColor")) return facialHairBaseColorID;
            else if(partName.equals("facialHairDarkColor")) return facialHairDarkColorID;
            else if(partName.equals("facialHairLightColor")) return facialHairLightColorID;
            else if(partName.equals("eyebrowsBaseColor")) return eyebrowsBaseColorID;
            else if(partName.equals("eyebrowsDarkColor")) return eyebrowsDarkColorID;
            else if(partName.equals("eyebrowsLightColor")) return eyebrowsLightColorID;
            else return 0;
        }
    }
}
