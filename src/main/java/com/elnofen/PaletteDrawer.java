/*
 * Shows every palette group as a libGDX Table: a centred group-name label across the row, then the
 * group's colors as 20 by 20 swatches, numCols to a row. Each swatch carries an id of the form
 * "groupName:colorId". Clicking a swatch outlines it and records it as the selection, and clicking
 * it again clears it. The selection is held both as the clicked rectangle and as its id string,
 * and the getters parse the string, so the two are set and cleared together.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class PaletteDrawer extends Table {
    private Palette palette = new Palette();
    private int numCols;
    /**
     * Empty means nothing is selected; otherwise this holds the clicked swatch's
     * "groupName:colorId".
     */
    private String selectedColor = "";
    private ARectangle selectedRectangle = null;
    private BitmapFont font;
    Label.LabelStyle ls_white, ls_black;
    private ShapeRenderer renderer;

    public PaletteDrawer(Palette palette, BitmapFont font, ShapeRenderer renderer, int numCols) {
        super();
        this.palette = palette;
        this.font = font;
        ls_white = new Label.LabelStyle(font, Color.WHITE);
        ls_black = new Label.LabelStyle(font, Color.BLACK);
        this.renderer = renderer;

        this.update(numCols);

    }

    public Color getSelectedColor() {
        if (selectedRectangle != null) {
            return selectedRectangle.getColor();
        }
        return null;
    }

    /**
     * Takes the piece after the first ':' as the id, so "name:3" gives 3; this relies on group
     * names containing no ':'. With no selection it returns 0.
     */
    public int getSelectedColorID() {
        if (selectedColor.contains(":")) {
            String[] bits = selectedColor.split(":");
            return Integer.valueOf(bits[1]);
        }
        return 0;
    }

    public String getSelectedColorSet() {
        if (selectedColor.contains(":")) {
            String[] bits = selectedColor.split(":");
            return bits[0];
        }
        return "";
    }

    public Boolean hasSelectedColor() {
        return !selectedColor.equals("");
    }

    public void clearSelectedColor() {
        selectedColor = "";
        if (selectedRectangle != null) {
            selectedRectangle.clearOutlineColor();
        }
        selectedRectangle = null;
    }

    public void updateDisplay() {
        this.update(numCols);
    }

    /**
     * Rebuilds from scratch: clearChildren drops the old grid, so calling updateDisplay after a
     * palette change shows the new groups and colors.
     */
    private void update(int numCols) {
        // process a palette element.
        // First, write the name of the palette (i.e. primary) followed by the colour swatches.

        this.clearChildren();

        Table grid = new Table();
        this.numCols = numCols;

        for (Palette.PaletteGroup pg: palette.getPaletteGroups()) {
            // Starts at -1 because it is incremented before the row check; with numCols 4, ten
            // colors fill rows of 4, 4 and 2.
            int c = -1;
            grid.row();
            grid.add(new Label(pg.name, ls_black)).colspan(numCols).width(250).align(Align.center);
            grid.row();

            for (Palette.PaletteGroup.PaletteColor pc: pg.getPaletteColors()) {
                c++;

                if (c >= numCols) {
                    c = 0;
                    grid.row();
                }

                // The Color constructor clamps components to 0..1, so for out-of-range loaded
                // values the swatch can differ from what getColor returns.
                final Color myColor = new Color(pc.r, pc.g, pc.b, pc.a);
                final String myID = "" + pg.name + ":" + pc.id;
                final ARectangle rect = new ARectangle(myID, renderer, myColor, 0, 0, 20, 20);
                rect.setPosition(0, 0);
                rect.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                        // clear the outline on the existing selected rectangle
                        // highlight the new one.
                        // do any other handling required.

                        System.out.println("CLICKED RECTANGLE " + rect.getID());

                        // The outline is cleared before the comparison, so a second click on the
                        // same swatch removes its highlight while deselecting it.
                        if (selectedRectangle != null) {
                            selectedRectangle.clearOutlineColor();
                        }

                        if (selectedRectangle == rect) {
                            selectedRectangle = null;
                            selectedColor = "";
                        } else {
                            selectedRectangle = rect;
                            selectedColor = rect.getID();
                            rect.outlineColor = new Color(0, 0, 0, 1);
                        }


                    }
                });

                grid.add(rect).align(Align.center).pad(2);
            }
        }

        grid.pad(20);
        grid.pack();
        add(grid);
        pack();


    }

}
