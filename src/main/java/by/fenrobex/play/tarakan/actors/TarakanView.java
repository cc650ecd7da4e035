package by.fenrobex.play.tarakan.actors;

import by.fenrobex.play.tarakan.model.Tarakan;

import com.badlogic.gdx.utils.Align;

/**
 * The picture of one creature; the gameplay screen moves and turns it after the model each frame.
 */
public class TarakanView extends BaseActor {

    public final Tarakan tarakan;

    public TarakanView(Tarakan tarakan) {
        this.tarakan = tarakan;
    }

    /**
     * The model position is the creature's centre, not the picture's bottom-left corner.
     */
    public void centerAtPosition(float x, float y) {
        setPosition(x, y, Align.center);
    }
}
