package by.fenrobex.play.tarakan.actors;

import by.fenrobex.play.tarakan.TarakanGame;
import by.fenrobex.play.tarakan.assets.AssetDescriptors;
import by.fenrobex.play.tarakan.model.Level;
import by.fenrobex.play.tarakan.model.Point;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.List;

/**
 * The level map: the filled map picture cut to the level's current polygon, with the creatures,
 * cut lines and flowers drawn over it as children. It must be drawn with a PolygonSpriteBatch.
 */
public class MapView extends Group {

    private final TextureRegion map;
    private PolygonRegion currentRegion;

    public MapView(TarakanGame game, Level level) {
        map = new TextureRegion(game.getAssetManager().get(AssetDescriptors.BACKGROUND_MAP_FILLED));
        updateCurrentPolygon(level.currentPolygon);
    }

    /**
     * The points are world coordinates, which are also pixels of the 1440x2960 map picture.
     */
    public void updateCurrentPolygon(List<Point> polygon) {
        // The vertices are flat x, y pairs. Three points give the six floats x0, y0, x1, y1, x2,
        // y2.
        float[] vertices = new float[polygon.size() * 2];
        for (int i = 0; i < polygon.size(); i++) {
            vertices[i * 2] = polygon.get(i).x;
            vertices[i * 2 + 1] = polygon.get(i).y;
        }
        // The result holds vertex indexes, three per triangle. An n-point polygon gives n - 2
        // triangles.
        short[] triangles = new EarClippingTriangulator().computeTriangles(vertices).toArray();
        // The vertices double as pixel positions in the map texture, so each part of the picture
        // stays where it lies in the world.
        currentRegion = new PolygonRegion(map, vertices, triangles);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        ((PolygonSpriteBatch) batch).draw(currentRegion, getX(), getY());
        // Children are drawn after the map, so they appear over it.
        super.draw(batch, parentAlpha);
    }
}
