/*
 * Checks the Level model directly, with creatures pinned at chosen points. It covers how a swipe
 * becomes one or two growing cut ends, and how a finished cut trims the polygon to the piece
 * holding the creatures and scores its area. It also covers a cut that separates creatures failing
 * and costing a life, the win bonus per remaining life, creatures turning at the edge, and how
 * level numbers set the target and the creature count. Time advances only through move, in 1/60 s
 * steps.
 */
package by.fenrobex.play.tarakan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LevelTest {

    /**
     * A level whose creatures stand still at the given points. The area is read once first, as
     * the gameplay screen does before any cut.
     */
    private static Level level(int num, float... xy) {
        // The second argument is the starting score, as the level-table test shows with 7.
        Level level = LevelFactory.createLevel(num, 0);
        level.tarakans.clear();
        for (int i = 0; i < xy.length; i += 2) {
            Tarakan tarakan = new Tarakan();
            tarakan.posX = xy[i];
            tarakan.posY = xy[i + 1];
            level.tarakans.add(tarakan);
        }
        level.getAreaPercent();
        return level;
    }

    private static void finish(Level level) {
        // Runs at most 200 steps (about 3.3 s of game time). It stops early when the cut has
        // finished (cut1 null) or has failed, so a cut still running afterwards leaves cut1 set.
        for (int i = 0; i < 200 && level.cut1 != null && !level.cutFailure; i++)
            level.move(1 / 60f);
    }

    @Test
    public void cutStartedInsideGrowsBothWaysIgnoresAnotherCutAndDropsTheEmptyPiece() {
        Level level = level(1, 400, 1500);
        // Both swipe ends lie inside the map, so both cut ends exist straight away.
        level.cut(new Point(1020, 1500), new Point(1030, 1400));
        assertNotNull(level.cut2);
        Cut first = level.cut1;
        // A swipe made while a cut is still running is ignored, and the same cut object stays in
        // place.
        level.cut(new Point(100, 100), new Point(200, 200));
        assertSame(first, level.cut1);

        finish(level);
        assertNull(level.cut1);
        int percent = level.getAreaPercent();
        assertTrue(percent > 0);
        // Score equals the area percent only because the level started with score 0.
        assertEquals(percent, level.score);
        assertEquals(Level.State.PROGRESS, level.state);
        // The creature's side at x=400 is kept, and the side at x=1200 is dropped.
        assertTrue(level.isInside(400, 1500, level.currentPolygon));
        assertFalse(level.isInside(1200, 1500, level.currentPolygon));
    }

    @Test
    public void cutStartedOutsideStartsItsOtherEndWhereItEntersTheMap() {
        Level level = level(1, 400, 1500);
        // The swipe starts at y=2300, outside the map, so the second end appears only after a
        // step. It is placed where the line enters the map, between y=2000 and y=2200.
        level.cut(new Point(1000, 2300), new Point(1050, 800));
        assertNull(level.cut2);
        level.move(1 / 60f);
        assertTrue(level.cut2.finalPos);
        assertTrue(level.cut2.posY > 2000 && level.cut2.posY < 2200);
        finish(level);
        assertTrue(level.score > 0);
    }

    @Test
    public void cutEndIsPlacedOnItsOwnEdgeWhenItAlsoLiesInAnotherEdgesBox() {
        // A notch from the right: the end on edge (0, 1) near x=1000 also lies in the box of
        // edge (1, 2).
        List<Point> polygon = List.of(new Point(150, 300), new Point(1200, 100), new Point(700, 800),
                new Point(1200, 1300), new Point(200, 1400));
        Tarakan tarakan = new Tarakan();
        tarakan.posX = 400;
        tarakan.posY = 800;
        Level level = new Level(polygon, new ArrayList<>(List.of(tarakan)));
        level.targetPercent = 90;
        level.getAreaPercent();
        level.cut(new Point(1000, 250), new Point(1010, 350));
        finish(level);
        assertNull(level.cut1);
        // Five vertices, minus vertex 1, which is cut away, plus the two cut ends, give 6.
        assertEquals(6, level.currentPolygon.size());
        assertFalse(level.currentPolygon.contains(polygon.get(1)));
        assertTrue(level.currentPolygon.containsAll(List.of(polygon.get(0), polygon.get(2), polygon.get(3))));
    }

    @Test
    public void exactlyVerticalAndHorizontalCutsStartedOutsideCompleteTheirCut() {
        // Each row holds the swipe start, the swipe end, and a point that must end up cut off. One
        // swipe runs along x=1100 and the other along y=1260.
        float[][] swipes = {{1100, 2900, 1100, 100, 1250, 1300}, {10, 1260, 1400, 1260, 400, 1150}};
        for (float[] s : swipes) {
            Level level = level(1, 400, 1500);
            level.cut(new Point(s[0], s[1]), new Point(s[2], s[3]));
            finish(level);
            assertNull(level.cut1);
            assertTrue(level.score > 0);
            assertTrue(level.isInside(400, 1500, level.currentPolygon));
            assertFalse(level.isInside(s[4], s[5], level.currentPolygon));
        }
    }

    @Test
    public void cutThatMissesTheMapIsDroppedAtTheWorldEdge() {
        Level level = level(1, 400, 1500);
        List<Point> polygon = level.currentPolygon;
        // This short swipe outside the map loses both ends after one step, and the polygon list
        // stays the very same object.
        level.cut(new Point(100, 2300), new Point(50, 2400));
        level.move(1 / 60f);
        assertNull(level.cut1);
        assertNull(level.cut2);
        assertSame(polygon, level.currentPolygon);
    }

    @Test
    public void cutWithCreaturesOnBothSidesCostsALifeAndTheLastLifeFails() {
        // The creatures stand at x=300 and x=1100, on either side of a swipe near x=700 to 760.
        Level level = level(2, 300, 1300, 1100, 1300);
        level.cut(new Point(700, 2300), new Point(760, 800));
        finish(level);
        assertTrue(level.cutFailure);
        // Levels start with 3 lives, as the level-table test checks, so one failed cut leaves 2.
        assertEquals(2, level.lives);
        // The failed cut is kept in cut1 and the polygon keeps its vertex count.
        assertNotNull(level.cut1);
        assertEquals(level.initialPolygon.size(), level.currentPolygon.size());

        level.lives = 1;
        // The cut ends are cleared by hand, so the next swipe is accepted and not ignored as a
        // running cut.
        level.cut1 = level.cut2 = null;
        level.cut(new Point(700, 2300), new Point(760, 800));
        finish(level);
        assertEquals(Level.State.FAILED, level.state);
    }

    @Test
    public void reachingTheTargetWinsWith42PerLifeLeft() {
        Level level = level(1, 200, 1400);
        level.lives = 2;
        level.cut(new Point(600, 2300), new Point(650, 800));
        finish(level);
        assertEquals(Level.State.WON, level.state);
        // With 2 lives left the bonus is 2 * 42 = 84 on top of the area percent.
        assertEquals(level.getAreaPercent() + 2 * 42, level.score);
    }

    @Test
    public void creatureTurnsBackAtTheEdge() {
        // The test expects a step moving up at 600 (10 units per frame) to leave posY at 2170 and
        // flip the heading downward, so the move past the edge is refused.
        Level level = level(1, 720, 2170);
        Tarakan tarakan = level.tarakans.get(0);
        tarakan.direction = Math.PI / 2;
        tarakan.speed = tarakan.minSpeed = tarakan.maxSpeed = 600;
        level.move(1 / 60f);
        assertEquals(2170, tarakan.posY, 0.001f);
        assertTrue(Math.sin(tarakan.direction) < 0);
    }

    @Test
    public void levelsRaiseTheTargetAndTheCreatureCount() {
        // Each row is the level number, target percent and creature count. For example, level 10
        // targets 96% with 8 creatures.
        int[][] expected = {{1, 51, 1}, {2, 75, 2}, {6, 92, 6}, {10, 96, 8}, {20, 97, 13}};
        for (int[] row : expected) {
            Level level = LevelFactory.createLevel(row[0], 7);
            assertEquals(row[1], level.targetPercent);
            assertEquals(row[2], level.tarakans.size());
            assertEquals(3, level.lives);
            assertEquals(7, level.score);
        }
        // At level 4 the creatures come in type order, starting with TARAKAN, then VSHA, and KLOP
        // fourth.
        List<Tarakan> creatures = LevelFactory.createLevel(4, 0).tarakans;
        assertEquals(Tarakan.Type.TARAKAN, creatures.get(0).type);
        assertEquals(Tarakan.Type.VSHA, creatures.get(1).type);
        assertEquals(Tarakan.Type.KLOP, creatures.get(3).type);
    }
}
