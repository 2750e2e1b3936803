package com.elnofen;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Ability implements KryoSerializable {

    public String effect;

    private String addIntegerIcon(int i, String iconName, Boolean positiveSign) {
        String text = "";
        if (i != 0) {
            // A name like "a/b" expands to " [a] [b]"; zero yields "", and negatives carry their
            // own minus sign.
            String[] iconNameList = iconName.split("/");
            //[str_icon]
            for (String iconNameItem : iconNameList) {
                text += " [" + iconNameItem + "]";
            }
            //[str_icon] 10
            if (i > 0) {
                if (positiveSign) text += "+"; //[str_icon] +10
                text += i + " ";
            } else if (i < 0) {
                text += i + " ";
            }
        }
        return text;
    }

    private String addIntegerIconColor(int i, String iconName, Boolean positiveSign) {
        String text = "";
        if (i != 0) {
            String[] iconNameList = iconName.split("/");
            //[str_icon]
            for (String iconNameItem : iconNameList) {
                text += " [" + iconNameItem + "]";
            }
            //[str_icon] 10
            if (i > 0) {
                if (positiveSign) text += "+"; //[str_icon] +10
                text += i + " ";
            } else if (i < 0) {
                // The color tag goes only before negative values, and only when positiveSign is
                // set.
                if (positiveSign) text += "[Color:FF0000FF]";
                text += i + " ";
            }
        }
        return text;
    }

    private String addFloatIcon(float f, String iconName, int scale) {
        String text = "";
        if (f != 0) {
            String[] iconNameList = iconName.split("/");
            //[str_icon]
            for (String iconNameItem : iconNameList) {
                text += " [" + iconNameItem + "]";
            }
            // The value is rounded first, so 1.25f at scale 1 shows as 1.3.
            text += round(f, scale) + " ";
        }
        return text;
    }

    public String addImageIcon(String iconName) {
        String text = "";
        if (!iconName.equals("")) {
            String[] iconNameList = iconName.split("/");
            for (String iconNameItem : iconNameList) {
                text += " [" + iconNameItem + "]";
            }
        }
        return text;
    }

    private String addPercentIcon(float f, String iconName, Boolean positiveSign) {
        return addPercentIcon(f, iconName, positiveSign, false);
    }
    private String addPercentIcon(float f, String iconName, Boolean positiveSign, Boolean addColor) {
        String text = "";
        if (f != 0) {
            String[] iconNameList = iconName.split("/");
            String formattedName = "";
            for (String iconNameItem : iconNameList) {
                formattedName += " [" + iconNameItem + "]";
            }

            if (f > 0) {
                if (!addColor) {
                    if (positiveSign) {
                        formattedName += "+";
                    }
                    // The cast truncates toward zero, so 0.155 shows as 15% and 0.004 as 0%.
                    text = formattedName + (int) (f * 100) + "% ";
                } else {
                    if (positiveSign) {
                        formattedName += "[Color:FF0000FF]+";
                    }
                    text = formattedName + (int) (f * 100) + "% ";
                }
            } else if (f < 0) {
                if (!addColor) {
                    if (positiveSign) { formattedName += "[Color:FF0000FF]"; }
                    text = formattedName + (int) (f * 100) + "% ";
                } else {
                    if (positiveSign) {
                        text += formattedName;
                    } else {
                        text += formattedName;
                    }
                    text += "[Color:FF0000FF]" + (int) (f * 100) + "% ";
                }
            } else {
                text += formattedName;
            }
        }
        return text;
    }

    private String addWeaponIcon(float hitChance, float weaponModifierChance, String iconName) {
        String text = "";
        if (hitChance != 0 || weaponModifierChance != 0) {
            String[] iconNameList = iconName.split("/");

            for (String iconNameItem : iconNameList) {
                text += " [" + iconNameItem + "]";
            }
            Boolean addedHit = false, addMiss = false;

            // For 0.25 and -0.5 with "sword" this builds " [sword]+25% [accuracy_icon]/-50%
            // [damage_icon]".
            if (hitChance > 0) { text += "+" + (int) (hitChance * 100) + "% "; }
            else if (hitChance < 0) { text += (int) (hitChance * 100) + "% "; }

            if (!text.equals("")) {
                addedHit = true;
                text += "[accuracy_icon]";
            }

            if (weaponModifierChance > 0) {
                if (addedHit) { text += "/"; }
                text += "+" + (int) (weaponModifierChance * 100) + "% ";
            }
            else if (weaponModifierChance < 0) {
                if (addedHit) { text += "/"; }
                text += (int) (weaponModifierChance * 100) + "% ";
            }
            if (!text.equals("")) {
                addedHit = true;
                text += "[damage_icon]";
            }
        }
        return text;
    }

    private String addRangeIcon(float f1, float f2, String iconName, Boolean allowNegative) {
        String text = "";
        if (f1 != 0 || f2 != 0) {
            String[] iconNameList = iconName.split("/");
            //[str_icon]
            for (String iconNameItem : iconNameList) {
                text += " [" + iconNameItem + "]";
            }
            //[str_icon] 10
            if (allowNegative && f1 > 0) { text += "+"; }
            if (f1 < 0 && allowNegative) { text += "[Color:FF0000FF]"; }
            if (!allowNegative) {
                text += (int) Math.abs(f1);
            } else {
                text += (int) f1;
            }

            // The upper bound is always shown unsigned and is omitted when equal to f1; 2 and 5
            // with allowNegative give " [x]+2-5".
            if (f1 != f2) {
                text += "-" + Math.abs((int) f2);
            }
        }
        return text;
    }

    private Image getIcon(String iconName, float size) {
        TextureRegion tr = ScreenManager.getInstance().getLibrary().getUITR(iconName);
        // Null when the library has no region under this name.
        if (tr == null) {
            return null;
        }
        TextureRegionDrawable trd = new TextureRegionDrawable(tr);

        // Setting the minimum size makes the Image lay out as a size-by-size square.
        trd.setMinWidth(size);
        trd.setMinHeight(size);

        Image image = new Image(trd);
        return image;
    }

    public String peelOffOptionalEffects() {
        // A marker at index 0 returns the whole effect; otherwise the character just before "[O"
        // is dropped too, so "Heal 5 [O...]" gives "Heal 5".
        int index = effect.indexOf("[O"); //Find the start of the optional effects, if there are any.
        if (index > 0) {
            return effect.substring(0, index-1);
        }
        return effect;
    }

    public String getS(Float value) {
        // Only exactly 1 drops the "s", so 0 and 2 both get it; a null value fails on unboxing.
        return ((value != 1) ? "s" : "");
    }

    private static float round(float d, int decimalPlace) {
        if (decimalPlace < 0) throw new IllegalArgumentException();

        BigDecimal BD;
        // Going through Double.toString keeps the rounding on the decimal text, e.g. 0.125f at
        // scale 2 gives 0.13 with HALF_UP. A negative scale throws.
        BD = new BigDecimal(Double.toString(d));
        BD = BD.setScale(decimalPlace,RoundingMode.HALF_UP);
        return (float) BD.doubleValue();
    }

    public String getFormattedCombinedString(String input, String combineWord) {
        String[] tokens = input.split(";");
        String combinedEffect = "";
        Integer count = 0;

        if (tokens.length == 0) return "";

        int i = tokens.length;
        // Only an input of "" reaches here, since split drops trailing empty tokens; i then
        // becomes 0. Empty middle tokens still count in i, so "a;;b" gets no combine word and
        // yields "a, b".
        if (tokens[i-1].equals("")) i--; // The semi-colon should terminate the entry and not cause an empty entry to be added.


        for (String v: tokens) {
            if (!v.equals("")) {
                count++;
                // With "a;b;c" and "and" this gives "a, b, and c"; two items skip the comma,
                // giving "a and b".
                if (count != 1 && i != 2) combinedEffect += ",";
                if (count != 1) combinedEffect += " ";
                if (count == i && i > 1) combinedEffect += combineWord + " ";

                combinedEffect += v;
            }
        }

        return combinedEffect;
    }

    public String toTitleCase(String givenString) {
        Library library = ScreenManager.getInstance().getLibrary();
        return library.toTitleCase(givenString);
    }


}
