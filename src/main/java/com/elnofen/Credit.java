/*
 * Holds one credit line as public fields with empty-string and zero defaults, so an attribute that
 * is never set still reads as an empty value rather than null.
 */
package com.elnofen;

/**
 * One line of the credits, read from a credits.xml <credit> element by DataDialog. A category
 * header line only carries its category, text and sort order.
 */
public class Credit {
    public String category = "";
    /**
     * Boxed Boolean, but it starts as false, so it is not null by default.
     */
    public Boolean categoryHeader = false;
    public int sortorder = 0;
    public String text = "";
    public String url = "";
    public String mailurl = "";
    public String pic = "";
    public String align = "";
    public String style = "";
    public String picPosition = "";
    public float picHeight = 0f;
    public float picWidth = 0f;
}
