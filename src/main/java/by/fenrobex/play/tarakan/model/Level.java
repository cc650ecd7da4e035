/*
 * Holds one level's game state: the polygon still in play, the creatures inside it, and a cut
 * whose two ends run outward from where the player touched. cut starts a cut. move is called each
 * frame: it advances the cut ends, splits the polygon once both ends rest on its border, and keeps
 * the piece that holds creatures, or costs a life if both pieces hold some. It then moves the
 * creatures and turns them back at the border. getAreaPercent reports how much of the initial area
 * has been cut away; the result is cached in areaPercent and refreshed after a split.
 */
package by.fenrobex.play.tarakan.model;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class Level {

    private static final Logger log = new Logger(Level.class.getName(), Logger.DEBUG);

    public final List<Point> initialPolygon;
    /**
     * A split replaces this with a new list instead of editing it. initialPolygon stays fixed as
     * the base for the area ratio and as the creatures' bound once the level has failed.
     */
    public List<Point> currentPolygon;
    public final List<Tarakan> tarakans;
    /**
     * A non-null cut1 means a cut is under way, and cut ignores new cuts until it is cleared. cut2
     * is either created at the start, when the touch is inside, or created pinned at the entry
     * point when cut1 enters from outside.
     */
    public Cut cut1;
    public Cut cut2;
    /**
     * A null value means the percent must be recomputed from the current polygon on the next read.
     */
    private Integer areaPercent;
    /**
     * Cleared whenever the polygon or the lives change.
     */
    public boolean progressValidated;
    /**
     * Set when a finished cut has creatures on both sides. While it is true, move leaves the cut
     * ends where they are and only moves the creatures.
     */
    public boolean cutFailure;
    public int targetPercent;
    public int lives;
    public int score;
    public int levelNum;

    public enum State {PROGRESS, WON, FAILED}

    public State state;

    public Level(List<Point> initialPolygon, List<Tarakan> tarakans) {
        this.initialPolygon = initialPolygon;
        // currentPolygon starts as its own list, so replacing or editing it leaves initialPolygon
        // intact; the Point objects themselves are shared.
        this.currentPolygon = new ArrayList<>(initialPolygon);

        progressValidated = false;

        this.tarakans = tarakans;

        cutFailure = false;

        state = State.PROGRESS;
    }

    /**
     * Starts a cut at p1, aimed toward p2; p2 only sets the direction. For example, p1 (100,100)
     * and p2 (100,300) give diffx 0, nudged to 1, and diffy 200, so the direction is atan2(200, 1)
     * ≈ 1.5658 rad, just short of straight up.
     */
    public void cut(Point p1, Point p2) {
        if (cut1 != null)
            return;
        cutFailure = false;
        float diffx = p2.x - p1.x, diffy = p2.y - p1.y;
        // Nudges near-zero deltas by one world unit so atan2 never gets an exact axis direction;
        // a smaller nudge is lost to float rounding at world coordinates. A plain tap, with both
        // deltas at 0, still gets a 45° direction.
        if (Math.abs(diffx) < 0.01)
            diffx += 1;
        if (Math.abs(diffy) < 0.01)
            diffy += 1;
        double direction = Math.atan2(diffy, diffx);
        // Speed is 2000 world units per unit of deltaTime.
        cut1 = new Cut(p1.x, p1.y, direction, 2000);
        // A touch inside sends two ends in opposite directions. A touch outside sends only cut1,
        // and cut2 appears when cut1 crosses into the polygon.
        if (isInside(p1.x, p1.y, currentPolygon))
            cut2 = new Cut(p1.x, p1.y, direction + Math.PI, 2000);
    }

    public void move(float deltaTime) {
        if (!cutFailure) {
            // A cut started outside keeps moving until it enters the polygon or leaves the world
            do {
                if (cut1 != null && !cut1.finalPos) {
                    float prevX = cut1.posX;
                    float prevY = cut1.posY;
                    // A border crossing is detected when the inside test gives different results
                    // before and after the step.
                    cut1.move(deltaTime);
                    boolean wasInside = isInside(prevX, prevY, currentPolygon);
                    if (wasInside != isInside(cut1.posX, cut1.posY, currentPolygon)) {
                        Point p = null;
                        int i, j;
                        // j trails i by one vertex, so (i, j) covers every edge, including the
                        // closing edge from the last vertex to the first. The first crossing edge
                        // in index order wins. If no edge yields a point, for instance when the
                        // step passes exactly through a vertex that findIntersection's strict
                        // bounds reject, the end simply keeps moving.
                        for (j = currentPolygon.size() - 1, i = 0; i < currentPolygon.size(); j = i++) {
                            Point p1 = currentPolygon.get(i), p2 = currentPolygon.get(j);
                            p = findIntersection(prevX, prevY, cut1.posX, cut1.posY,
                                    p1.x, p1.y, p2.x, p2.y);
                            if (p != null)
                                break;
                        }
                        if (p != null) {
                            // Leaving the polygon pins the end on the border. Entering it from
                            // outside drops a pinned cut2 at the entry point, which also ends the
                            // do-while, while cut1 runs on inward in later frames.
                            if (wasInside) {
                                cut1.posX = p.x;
                                cut1.posY = p.y;
                                cut1.finalPos = true;
                            } else if (cut2 == null) {
                                cut2 = new Cut(p.x, p.y, 0.0, 0);
                                cut2.finalPos = true;
                            }
                        }

                    }
                }

                // cut2 only ever starts inside or already pinned, so only its exit from the
                // polygon needs handling.
                if (cut2 != null && !cut2.finalPos) {
                    float prevX = cut2.posX;
                    float prevY = cut2.posY;
                    cut2.move(deltaTime);
                    boolean wasInside = isInside(prevX, prevY, currentPolygon);
                    if (wasInside != isInside(cut2.posX, cut2.posY, currentPolygon)) {
                        Point p = null;
                        int i, j;
                        for (j = currentPolygon.size() - 1, i = 0; i < currentPolygon.size(); j = i++) {
                            Point p1 = currentPolygon.get(i), p2 = currentPolygon.get(j);
                            p = findIntersection(prevX, prevY, cut2.posX, cut2.posY,
                                    p1.x, p1.y, p2.x, p2.y);
                            if (p != null)
                                break;
                        }
                        if (p != null) {
                            if (wasInside) {
                                cut2.posX = p.x;
                                cut2.posY = p.y;
                                cut2.finalPos = true;
                            }
                        }
                    }
                }

                // Both ends now rest on the border. cutPos1 and cutPos2 hold the index i of the
                // edge from vertex j to vertex i that each end lies on.
                if ((cut1 != null) && (cut2 != null) && cut1.finalPos && cut2.finalPos) {
                    int j = currentPolygon.size() - 1;
                    int cutPos1 = -1, cutPos2 = -1;
                    for (int i = 0; i < currentPolygon.size(); j = i++) {
                        Point p1 = currentPolygon.get(i), p2 = currentPolygon.get(j);
                        // Strict bounds checks. An end lying on an axis-parallel edge fails them
                        // and leaves cutPos at -1. An end may lie in the box of several edges, so
                        // it must also lie on the edge's line.
                        if ((cut1.posX > Math.min(p1.x, p2.x)) && (cut1.posX < Math.max(p1.x, p2.x)) &&
                                (cut1.posY > Math.min(p1.y, p2.y)) && (cut1.posY < Math.max(p1.y, p2.y))
                                && onLine(cut1.posX, cut1.posY, p1, p2))
                            cutPos1 = i;
                        if ((cut2.posX > Math.min(p1.x, p2.x)) && (cut2.posX < Math.max(p1.x, p2.x)) &&
                                (cut2.posY > Math.min(p1.y, p2.y)) && (cut2.posY < Math.max(p1.y, p2.y))
                                && onLine(cut2.posX, cut2.posY, p1, p2))
                            cutPos2 = i;
                    }

                    // Each cut point is inserted into both lists just before vertex i of its edge,
                    // and the flag flips there. Vertices between the two cut edges go to one list
                    // and the rest to the other. Example with a square v0..v3, cutPos1 = 1 and
                    // cutPos2 = 3: currentList = [v0, c1, c2, v3] and nextList = [c1, v1, v2, c2].
                    List<Point> currentList = new ArrayList<>();
                    List<Point> nextList = new ArrayList<>();

                    boolean currentFlag = true;
                    for (int i = 0; i < currentPolygon.size(); i++) {
                        if ((i == cutPos1) || (i == cutPos2)) {
                            currentFlag = !currentFlag;
                            if (i == cutPos1) {
                                currentList.add(new Point(cut1.posX, cut1.posY));
                                nextList.add(new Point(cut1.posX, cut1.posY));
                            } else {
                                currentList.add(new Point(cut2.posX, cut2.posY));
                                nextList.add(new Point(cut2.posX, cut2.posY));
                            }
                        }
                        if (currentFlag)
                            currentList.add(currentPolygon.get(i));
                        else
                            nextList.add(currentPolygon.get(i));
                    }

                    boolean currentEmpty = true;
                    boolean nextEmpty = true;
                    // A tarakan found inside currentList is not tested against nextList.
                    // currentEmpty/nextEmpty false means that piece holds a tarakan.
                    for (Tarakan tarakan : tarakans) {
                        if (isInside(tarakan.posX, tarakan.posY, currentList)) {
                            currentEmpty = false;
                        } else if (isInside(tarakan.posX, tarakan.posY, nextList)) {
                            nextEmpty = false;
                        }
                    }

                    if (!currentEmpty && !nextEmpty) {
                        // Tarakans on both sides of the cut
                        cutFailure = true;
                        lives--;
                        if (lives < 1)
                            state = State.FAILED;
                        progressValidated = false;
                    } else {
                        // Keep the part that has tarakans
                        boolean changed = true;
                        // If neither piece holds a creature, nextList is kept.
                        if (currentEmpty)
                            currentPolygon = nextList;
                        else if (nextEmpty)
                            currentPolygon = currentList;
                        else
                            changed = false;
                        if (changed) {
                            // The cached percent is read before the split, cleared, and
                            // recomputed, and the gain is added to the score. For example, 40
                            // rising to 55 adds 15. Reaching the target adds 42 per remaining
                            // life, 126 with 3 lives.
                            int percent = getAreaPercent();
                            areaPercent = null;
                            score += Math.abs(percent - getAreaPercent());
                            if ((getAreaPercent() >= targetPercent)) {
                                score += lives * 42;
                                state = State.WON;
                            }
                            progressValidated = false;
                        }
                        // Clearing both ends lets cut accept the next stroke. After a failed cut
                        // they stay set.
                        cut1 = null;
                        cut2 = null;
                    }
                }

                // World bounds
                if (cut1 != null && !cut1.finalPos &&
                        ((cut1.posX < 0) || (cut1.posY < 0) || (cut1.posX > 1440)
                                || (cut1.posY > 2960))) {
                    // Only a still-moving cut1 is checked. Clearing both ends abandons a stroke
                    // that started outside and missed the polygon. Each pass of the do-while steps
                    // by the same deltaTime, so such a flight runs to its end within a single
                    // call.
                    cut1 = null;
                    cut2 = null;
                }
            } while (cut1 != null && cut2 == null && !cut1.finalPos && !cutFailure);
        }

        // Creatures move every call, even while a cut has failed.
        for (Tarakan tarakan : tarakans) {
            float prevX = tarakan.posX, prevY = tarakan.posY;
            tarakan.move(deltaTime);
            List<Point> polygon = (state == State.FAILED) ? initialPolygon : currentPolygon;
            // A step that leaves the polygon is undone, and the heading turns by π, so the
            // creature reverses.
            if (!isInside(tarakan.posX, tarakan.posY, polygon)) {
                tarakan.posX = prevX;
                tarakan.posY = prevY;
                tarakan.direction += Math.PI;
            }
        }
    }

    /**
     * Even-odd ray casting: each edge that straddles y and lies to the right of x toggles the
     * result. The straddle test guarantees pj.y != pi.y before the division. For example, with the
     * square (0,0), (10,0), (10,10), (0,10) and the point (5,5), only the edge at x=10 counts, so
     * the point is inside.
     */
    public boolean isInside(float x, float y, List<Point> polygon) {
        int j = polygon.size() - 1;
        boolean inside = false;
        for (int i = 0; i < polygon.size(); j = i++) {
            Point pi = polygon.get(i), pj = polygon.get(j);
            if (((pi.y > y) != (pj.y > y)) && (x < (pj.x - pi.x) * (y - pi.y) / (pj.y - pi.y) + pi.x)) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Whether (x, y) lies on the line through p1 and p2, to within a hundredth of a world unit,
     * which covers the float rounding of a computed crossing point.
     */
    private static boolean onLine(float x, float y, Point p1, Point p2) {
        double dx = p2.x - p1.x, dy = p2.y - p1.y;
        // The cross product divided by the edge length is the perpendicular distance. Comparing it
        // with 0.01 × length avoids the division.
        return Math.abs(dx * (y - p1.y) - dy * (x - p1.x)) < 0.01 * Math.hypot(dx, dy);
    }

    // Returns NULL if segments do not intersect,
    // or Point instance if intersect.
    // Segment #1 is defined with (x1, y1) and (x2, y2)
    // Segment #2 is defined with (x3, y3) and (x4, y4)
    private Point findIntersection(float x1, float y1, float x2, float y2,
                                   float x3, float y3, float x4, float y4) {
        // Each segment's line is written as a·x + b·y = c. delta is the determinant, and a value
        // within ±0.0001 counts as parallel and returns null.
        double a1 = y2 - y1;
        double b1 = x1 - x2;
        double c1 = a1 * x1 + b1 * y1;

        double a2 = y4 - y3;
        double b2 = x3 - x4;
        double c2 = a2 * x3 + b2 * y3;

        double delta = a1 * b2 - a2 * b1;
        if ((delta > 0.0001f) || (delta < -0.0001f)) {
            // Cramer's rule gives the point where the two lines cross.
            float x = (float) ((b2 * c1 - b1 * c2) / delta);
            float y = (float) ((a1 * c2 - a2 * c1) / delta);
            // The bounds are strict on both segments. A hit exactly at an endpoint is rejected,
            // and so is any hit on a horizontal or vertical segment, where min equals max.
            if ((x > Math.min(x1, x2)) && (x < Math.max(x1, x2)) && (y > Math.min(y1, y2)) && (y < Math.max(y1, y2))
                    && (x > Math.min(x3, x4)) && (x < Math.max(x3, x4)) && (y > Math.min(y3, y4)) && (y < Math.max(y3, y4))) {
                return new Point(x, y);
            }
        }
        return null;
    }

    public int getAreaPercent() {
        if (areaPercent == null)
            areaPercent = 100 - (int) (getArea(currentPolygon) / getArea(initialPolygon) * 100f);
        return areaPercent;
    }

    private float getArea(List<Point> polygon) {
        // libGDX's Polygon takes the vertices flattened as x0, y0, x1, y1 and so on.
        float[] vertices = new float[polygon.size() * 2];
        for (int i = 0; i < polygon.size(); i++) {
            Point point = polygon.get(i);
            vertices[i * 2] = point.x;
            vertices[i * 2 + 1] = point.y;
        }

        return new Polygon(vertices).area();
    }

}
