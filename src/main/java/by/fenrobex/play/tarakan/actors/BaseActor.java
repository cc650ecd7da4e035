package by.fenrobex.play.tarakan.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

/**
 * An actor that draws one texture region with its position, origin, scale, rotation and colour.
 */
public class BaseActor extends Actor {

    private static Rectangle worldBounds;

    private TextureRegion region;

    /**
     * The bounds are static, so every BaseActor shares one rectangle and each call replaces it.
     */
    public static void setWorldBounds(float width, float height) {
        worldBounds = new Rectangle(0, 0, width, height);
    }

    /**
     * Sizes the actor to the region and puts the origin at its centre, so it scales and turns
     * about its middle unless a caller sets another origin.
     */
    public void setTexture(TextureRegion region) {
        this.region = region;
        setSize(region.getRegionWidth(), region.getRegionHeight());
        setOrigin(Align.center);
    }

    /**
     * Only alpha changes. draw multiplies it by the parent's alpha.
     */
    public void setOpacity(float opacity) {
        getColor().a = opacity;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // An actor with no texture yet draws nothing and stays invisible.
        if (region == null)
            return;
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // Scale and rotation act about the origin, which setTexture puts at the centre.
        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation());
    }
}
