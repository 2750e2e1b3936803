/*
 * Mutable holder for a selection and its scroll offsets. An empty id and -1 for param and index
 * mean nothing is selected.
 */
package com.elnofen;

public class SelectedItem {
    public String selectedId;
    public int selectedParam;
    public int selectedIndex;
    public float scrollX;
    public float scrollY;
    public Boolean needRefresh;

    private float scrollPanelHeight;

    public SelectedItem() {
        selectedId = "";
        selectedParam = -1;
        selectedIndex = -1;
        needRefresh = false;

        scrollPanelHeight = 0;
    }

    /**
     * Keeps the largest height seen, starting from 0. Smaller or equal values are ignored, so the
     * height never shrinks.
     */
    public void setScrollPanelHeight(float newHeight) {
        if (newHeight > scrollPanelHeight) {
            scrollPanelHeight = newHeight;
        }
    }

    public float getScrollPanelHeight() {
        return(scrollPanelHeight);
    }
}
