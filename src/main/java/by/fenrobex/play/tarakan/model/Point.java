package by.fenrobex.play.tarakan.model;

/**
 * A point in world coordinates (1440x2960), used for polygon vertices and swipe ends.
 */
public class Point {
    /**
     * Point has no equals, so list lookups such as contains match only the same object.
     */
    public float x, y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
