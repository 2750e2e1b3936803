/*
 * A scene2d actor that paints a filled rectangle, with an optional border, through a ShapeRenderer
 * instead of the sprite batch. Both constructors pass into initialize, which copies the geometry
 * and tint onto the actor. Because the renderer may be shared, draw saves and restores its colour.
 * draw also pauses the stage's batch while it paints the shapes.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ARectangle extends Actor {

    float xcord;
    float ycord;
    float width;
    float height;
    ShapeRenderer renderer;
    Color outlineColor = null;
    private String id;


    public ARectangle(ShapeRenderer renderer, Color color, float xcord, float ycord, float width,
                      float height){
        id="";
        initialize(renderer, color, xcord, ycord, width, height);
    }

    public ARectangle(String id, ShapeRenderer renderer, Color color, float xcord, float ycord, float width,
                      float height){
        this.id = id;
        initialize(renderer, color, xcord, ycord, width, height);
    }

    private void initialize(ShapeRenderer renderer, Color color, float xcord, float ycord, float width,
                            float height){
        this.renderer = renderer;
        renderer.setAutoShapeType(true);
        this.xcord = xcord;
        this.ycord = ycord;
        this.width = width;
        this.height = height;
        // draw reads geometry through getX, getY, getWidth and getHeight, so a later setPosition
        // or setSize moves what is painted.
        setSize(width, height);
        setPosition(xcord, ycord);
        setColor(color);
    }

    public String getID(){
        return id;
    }

    public void setOutlineColor(Color color){
        outlineColor = new Color(color);
    }

    public void clearOutlineColor(){
        outlineColor = null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // A Batch and a ShapeRenderer cannot both be drawing, so the batch is ended here and begun
        // again at the end of draw for the actors drawn after this one.
        batch.end();

        Color tempColor = renderer.getColor();
        // A copy, so that multiplying in parentAlpha below never changes the actor's own colour.
        Color tintColor = new Color(getColor());

        // Uses the stage's projection, so the rectangle is placed in the same coordinates as the
        // batch-drawn actors.
        renderer.setProjectionMatrix(batch.getProjectionMatrix());

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        renderer.begin(ShapeRenderer.ShapeType.Filled);

        // The border is three stacked fills: outline colour grown by 3 on each side, white grown
        // by 1, then the body on top. For a 100x50 actor at (10,10), the fills are (7,7,106,56),
        // (9,9,102,52) and (10,10,100,50). This leaves a 2-pixel coloured band and a 1-pixel white
        // band.
        if (outlineColor != null){
            renderer.setColor(outlineColor);
            renderer.rect(getX() - 3, getY() - 3, getWidth() + 6, getHeight() + 6);
            renderer.setColor(new Color(1, 1, 1, 1));
            renderer.rect(getX() - 1, getY() - 1, getWidth() + 2, getHeight() + 2);
        }
        // Only the body's alpha is scaled by parentAlpha; the border fills keep their own alpha.
        renderer.setColor(tintColor.r, tintColor.g, tintColor.b, tintColor.a * parentAlpha);
        renderer.rect(getX(), getY(), getWidth(), getHeight());

        renderer.setColor(tempColor);
        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        Gdx.gl.glLineWidth(1);
        renderer.setColor(tempColor);


        batch.begin();
    }
}
