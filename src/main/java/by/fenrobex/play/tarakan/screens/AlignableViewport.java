/*
 * Fits the interface world to the window with fill scaling, so the world covers the whole window
 * and any overflow is cropped, then places the scaled world by an Align flag: top, vertical center
 * or bottom, and right, horizontal center or left. The update override lets the base class size
 * the world and camera first, then replaces the screen offsets using its own fill-scaled size.
 * setAlign recomputes the layout at once using the current window size.
 */
package by.fenrobex.play.tarakan.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class AlignableViewport extends FitViewport {

    /**
     * Align bit flags; center until setAlign is called.
     */
    private int align = Align.center;

    public AlignableViewport(float worldWidth, float worldHeight) {
        super(worldWidth, worldHeight);
        // FitViewport's constructor installs fit scaling; replacing it with fill stops
        // letterboxing and crops instead.
        this.setScaling(Scaling.fill);
    }

    public AlignableViewport(float worldWidth, float worldHeight, Camera camera) {
        super(worldWidth, worldHeight, camera);
        this.setScaling(Scaling.fill);
    }

    public void setAlign(int align) {
        this.align = align;
        // Relayouts immediately so the new alignment shows before the next resize.
        this.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void update(int screenWidth, int screenHeight, boolean centerCamera) {
        super.update(screenWidth, screenHeight, centerCamera);
        // Same size the base class scaled to: a 1440x2960 world on a 1080x1920 window scales by
        // max(0.75, 0.649) = 0.75 to 1080x2220.
        Vector2 scaled = Scaling.fill.apply(this.getWorldWidth(), this.getWorldHeight(), screenWidth, screenHeight);
        // With the numbers above, top alignment gives screenY = 1920 - 2220 = -300, so the bottom
        // 300 pixels fall off screen; without a top or center flag the bottom edge sits at 0.
        if (Align.isTop(align)) {
            this.setScreenY((int)(screenHeight - scaled.y));
        } else if (Align.isCenterVertical(align)) {
            // The cast applies before the division, so halving is integer division: -300 becomes
            // -150.
            this.setScreenY((int)(screenHeight - scaled.y)/2);
        } else
            this.setScreenY(0);
        if (Align.isRight(align)) {
            this.setScreenX((int)(screenWidth - scaled.x));
        } else if (Align.isCenterHorizontal(align)) {
            this.setScreenX((int)(screenWidth - scaled.x)/2);
        } else
            this.setScreenX(0);
    }

}
