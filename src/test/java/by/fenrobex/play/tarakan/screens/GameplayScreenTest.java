/*
 * Drives the gameplay screen end to end on the headless game. Each test opens a level, pins
 * creatures with place and feeds swipes in map-stage world coordinates through the screen's own
 * input processor. It then renders frames and reads the private Level through reflection.
 * Assertions cover the HUD labels, creature views following the model, cuts and flowers, hold
 * timeouts, the win and loss flows, stored records and the tutorial guide. Every test starts from
 * a new game with cleared preferences, so records and the tutorial flag begin unset.
 */
package by.fenrobex.play.tarakan.screens;

import static by.fenrobex.play.tarakan.GdxTestSupport.button;
import static by.fenrobex.play.tarakan.GdxTestSupport.find;
import static by.fenrobex.play.tarakan.GdxTestSupport.frames;
import static by.fenrobex.play.tarakan.GdxTestSupport.input;
import static by.fenrobex.play.tarakan.GdxTestSupport.tap;
import static by.fenrobex.play.tarakan.GdxTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import by.fenrobex.play.tarakan.GdxTestSupport;
import by.fenrobex.play.tarakan.TarakanGame;
import by.fenrobex.play.tarakan.actors.BaseActor;
import by.fenrobex.play.tarakan.actors.MapView;
import by.fenrobex.play.tarakan.actors.TarakanView;
import by.fenrobex.play.tarakan.assets.AssetDescriptors;
import by.fenrobex.play.tarakan.model.Level;
import by.fenrobex.play.tarakan.model.Point;
import by.fenrobex.play.tarakan.model.Tarakan;
import by.fenrobex.play.tarakan.utils.PersistanceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GameplayScreenTest {

    private TarakanGame game;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh game, so screens, mocks and stored records from one test do not
        // leak into the next.
        game = GdxTestSupport.newGame();
    }

    /**
     * The field is private. A renamed field surfaces as an AssertionError, which fails the test.
     */
    static Level level(GameplayScreen screen) {
        try {
            Field field = GameplayScreen.class.getDeclaredField("level");
            field.setAccessible(true);
            return (Level) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private GameplayScreen open(int num, int score) {
        game.setScreen(new GameplayScreen(game, num, score));
        // One frame is rendered so the test inspects the screen after its first update.
        frames(game, 1);
        return (GameplayScreen) game.getScreen();
    }

    /**
     * Holds the creatures still at the given world points, so a cut's outcome is known.
     */
    private static void place(Level level, float... xy) {
        for (int i = 0; i < level.tarakans.size(); i++) {
            Tarakan tarakan = level.tarakans.get(i);
            tarakan.posX = xy[i * 2];
            tarakan.posY = xy[i * 2 + 1];
            // Zero speed, minimum and maximum keep each creature at its point for as long as the
            // test runs.
            tarakan.speed = tarakan.minSpeed = tarakan.maxSpeed = 0;
        }
    }

    private static void swipe(GameplayScreen screen, float x1, float y1, float x2, float y2, boolean release) {
        // World points are converted through the map stage's current camera, so a swipe hits the
        // same world spot even after the camera has zoomed.
        Vector2 from = screen.gameMapStage.stageToScreenCoordinates(new Vector2(x1, y1));
        Vector2 to = screen.gameMapStage.stageToScreenCoordinates(new Vector2(x2, y2));
        touch(true, from.x, from.y);
        input.x = (int) to.x;
        input.y = (int) to.y;
        // A single drag event carries the finger to the end point.
        input.getInputProcessor().touchDragged(input.x, input.y, 0);
        // Passing false leaves the finger down, which the hold-timeout tests rely on.
        if (release)
            touch(false, to.x, to.y);
    }

    private static List<String> texts(Stage stage) {
        List<String> texts = new ArrayList<>();
        for (Label label : find(stage.getRoot(), Label.class))
            texts.add(label.getText().toString());
        return texts;
    }

    private Sound sound(AssetDescriptor<Sound> descriptor) {
        return game.getAssetManager().get(descriptor);
    }

    @Test
    public void hudShowsLivesPercentTargetAndScoreThenRecordsOnceTheTutorialIsDone() {
        GameplayScreen screen = open(1, 0);
        // The HUD holds three BaseActor pictures, which the failed-cut test reads as the life
        // icons.
        assertEquals(3, find(screen.stage.getRoot(), BaseActor.class).size());
        assertNotNull(button(game, screen.stage, "sound"));
        List<String> texts = texts(screen.stage);
        // Level 1 shows its 51% target, and the level label stays hidden while the tutorial is
        // unfinished.
        assertTrue(texts.toString(), texts.containsAll(List.of("0%", " >51%", "score: ", "0")));
        assertFalse(texts.contains("level: "));

        PersistanceManager.instance().setTutorialDone();
        PersistanceManager.instance().updateMaxScore(50);
        // At level 3 with score 20, after the tutorial, the HUD shows the 80% target, the best
        // score of 50 and the best level of 3.
        texts = texts(open(3, 20).stage);
        assertTrue(texts.toString(), texts.containsAll(List.of(" >80%", "20", "best: 50", "level: ", "3", "best: 3")));
    }

    @Test
    public void creaturesRoamInsideTheMap() {
        GameplayScreen screen = open(3, 0);
        Level level = level(screen);
        List<TarakanView> views = find(screen.gameMapStage.getRoot(), TarakanView.class);
        assertEquals(3, views.size());
        // 600 frames are ten seconds of game time, checked frame by frame.
        for (int i = 0; i < 600; i++) {
            frames(game, 1);
            for (TarakanView view : views) {
                assertTrue(level.isInside(view.tarakan.posX, view.tarakan.posY, level.currentPolygon));
                assertEquals(view.tarakan.posX, view.getX(Align.center), 0.01f);
                assertEquals(view.tarakan.posY, view.getY(Align.center), 0.01f);
            }
        }
    }

    @Test
    public void swipeCutsOffThePieceWithNoCreature() {
        GameplayScreen screen = open(1, 0);
        Level level = level(screen);
        MapView map = find(screen.gameMapStage.getRoot(), MapView.class).get(0);
        place(level, 400, 1500);

        // This swipe is 50 world units long.
        swipe(screen, 1000, 2300, 1000, 2250, true);
        assertNull("a swipe shorter than 100 starts no cut", level.cut1);
        // The short swipe still plays the swipe sound, at full volume.
        verify(sound(AssetDescriptors.SOUND_VSHUH)).play(1.0f);

        int actors = map.getChildren().size;
        swipe(screen, 1000, 2300, 1050, 800, true);
        assertNotNull(level.cut1);
        // 90 frames (1.5 s) let the cut ends meet the map's edges.
        frames(game, 90);
        assertNull(level.cut1);
        int percent = level.getAreaPercent();
        assertTrue(percent > 20);
        assertEquals(percent, level.score);
        for (Point point : level.currentPolygon)
            assertTrue(point.x < 1050);
        assertTrue(texts(screen.stage).containsAll(List.of(percent + "%", String.valueOf(percent))));
        // Once the map shrinks, the map camera zooms in.
        assertTrue(((OrthographicCamera) screen.gameMapStage.getCamera()).zoom < 0.9f);

        // Exactly one child, a flower, is added to the map, and it lands in the removed piece.
        assertEquals(actors + 1, map.getChildren().size);
        Actor flower = map.getChildren().peek();
        float x = flower.getX(Align.center), y = flower.getY(Align.center);
        assertTrue(level.isInside(x, y, level.initialPolygon) && !level.isInside(x, y, level.currentPolygon));
    }

    @Test
    public void heldSwipeCutsAfterTheTimeoutAndAFailedCutCostsALife() throws Exception {
        GameplayScreen screen = open(2, 0);
        Level level = level(screen);
        place(level, 300, 1300, 1100, 1300);

        swipe(screen, 700, 2300, 760, 800, false);
        // The wait is real time, not frames, and it lets the held swipe time out and cut without a
        // release.
        Thread.sleep(350);
        frames(game, 60);
        assertTrue(level.cutFailure);
        assertEquals(2, level.lives);
        List<BaseActor> lives = find(screen.stage.getRoot(), BaseActor.class);
        assertTrue(lives.get(0).isVisible() && lives.get(1).isVisible());
        // After one life is lost, the third life icon is hidden and the first two stay visible.
        assertFalse(lives.get(2).isVisible());
        verify(sound(AssetDescriptors.SOUND_CHETKO)).play(1.0f);

        // A touch while the failed cut is shown clears it, and play goes on in PROGRESS.
        touch(true, 10, 10);
        assertNull(level.cut1);
        touch(false, 10, 10);
        assertEquals(Level.State.PROGRESS, level.state);
    }

    @Test
    public void aTapOrADragAfterTheTimeoutLeavesNoSwipeForTheNextTouch() throws Exception {
        GameplayScreen screen = open(1, 0);
        Level level = level(screen);
        place(level, 400, 1500);

        Vector2 at = screen.gameMapStage.stageToScreenCoordinates(new Vector2(1000, 2300));
        // A bare tap followed by a short swipe must not pair the tap's point with the swipe into a
        // long cut.
        touch(true, at.x, at.y);
        touch(false, at.x, at.y);
        swipe(screen, 1100, 300, 1120, 320, true);
        assertNull("a short swipe after a tap cuts nothing", level.cut1);

        // This swipe is held past the timeout, then dragged far and released. A later tap must not
        // cut toward that drag.
        swipe(screen, 1100, 300, 1120, 320, false);
        Thread.sleep(350);
        frames(game, 1);
        Vector2 to = screen.gameMapStage.stageToScreenCoordinates(new Vector2(1050, 800));
        input.x = (int) to.x;
        input.y = (int) to.y;
        input.getInputProcessor().touchDragged(input.x, input.y, 0);
        touch(false, to.x, to.y);
        touch(true, at.x, at.y);
        touch(false, at.x, at.y);
        assertNull("a tap cuts nothing toward an earlier drag", level.cut1);
        // A 0% area shows the polygon was never cut.
        assertEquals(0, level.getAreaPercent());
    }

    @Test
    public void winShowsTheNextLevelButtonWhichKeepsTheScoreAndStoresTheRecords() {
        GameplayScreen screen = open(1, 5);
        Level level = level(screen);
        place(level, 200, 1400);
        swipe(screen, 600, 2300, 650, 800, true);
        frames(game, 60);
        assertEquals(Level.State.WON, level.state);
        // Starting score 5, plus the area percent, plus 3 lives * 42 = 126.
        assertEquals(5 + level.getAreaPercent() + 3 * 42, level.score);

        // The next-level button sits on the map stage, not on the HUD stage.
        tap(screen.gameMapStage, button(game, screen.gameMapStage, "playnextbig"));
        Level next = level((GameplayScreen) game.getScreen());
        assertEquals(2, next.levelNum);
        assertEquals(level.score, next.score);
        // Reading the file directly proves that the records were flushed to disk.
        Preferences stored = new HeadlessPreferences(GdxTestSupport.PREFERENCES, GdxTestSupport.preferencesDirectory);
        // The records are read back as strings.
        assertEquals("2", stored.getString("max_level"));
        assertEquals(String.valueOf(level.score), stored.getString("max_score"));
    }

    private GameplayScreen lose(int best) {
        PersistanceManager.instance().updateMaxScore(best);
        GameplayScreen screen = open(2, 0);
        Level level = level(screen);
        place(level, 300, 1300, 1100, 1300);
        // Three failed cuts use up all 3 lives.
        for (int i = 0; i < 3; i++) {
            swipe(screen, 700, 2300, 760, 800, true);
            frames(game, 60);
        }
        assertEquals(Level.State.FAILED, level.state);
        return screen;
    }

    @Test
    public void lossUnderABetterRecordShowsTheFailurePictureAndRestartsAtLevelOne() {
        GameplayScreen screen = lose(500);
        // With a stored best of 500 the score 0 falls below it, and the stage holds the failure
        // picture beside the map.
        assertEquals("the failure picture beside the map", 2, screen.gameMapStage.getActors().size);
        // 200 frames let the delayed reaction play its sound.
        frames(game, 200);
        verify(sound(AssetDescriptors.SOUND_HEHEHE)).play(1.0f);
        verify(sound(AssetDescriptors.SOUND_HRENOVO), never()).play(anyFloat());

        // Restarting begins again at level 1 with score 0.
        tap(screen.gameMapStage, button(game, screen.gameMapStage, "playbig"));
        Level restarted = level((GameplayScreen) game.getScreen());
        assertEquals(1, restarted.levelNum);
        assertEquals(0, restarted.score);
    }

    @Test
    public void lossWithoutABetterRecordOnlyJeers() {
        // With a stored best of 0, the score 0 is not below it, so only the map stays on the
        // stage.
        GameplayScreen screen = lose(0);
        assertEquals(1, screen.gameMapStage.getActors().size);
        verify(sound(AssetDescriptors.SOUND_HRENOVO)).play(1.0f);
        assertNotNull(button(game, screen.gameMapStage, "playbig"));
    }

    @Test
    public void tutorialFingerShowsUntilTheScorePassesTen() throws Exception {
        GameplayScreen screen = open(1, 0);
        MapView map = find(screen.gameMapStage.getRoot(), MapView.class).get(0);
        int actors = map.getChildren().size;
        // Leaving the screen before the guide's one-second delay passes, then running the posted
        // tasks, must add nothing to the closed screen's map.
        screen.backPressed();
        Thread.sleep(1200);
        ((HeadlessApplication) Gdx.app).executeRunnables();
        assertEquals("the guide stops with its screen", actors, map.getChildren().size);

        screen = open(1, 0);
        Level level = level(screen);
        place(level, 400, 1500);
        BaseActor finger = null;
        // The guide first shows after a second, posted by the timer thread.
        for (int i = 0; i < 50 && finger == null; i++) {
            Thread.sleep(100);
            ((HeadlessApplication) Gdx.app).executeRunnables();
            for (BaseActor actor : find(screen.gameMapStage.getRoot(), BaseActor.class))
                if (actor.getListeners().size > 0)
                    finger = actor;
        }
        assertNotNull(finger);
        tap(screen.gameMapStage, finger);
        // Tapping the finger removes it, but it does not mark the tutorial as done.
        assertNull(finger.getParent());
        assertFalse(PersistanceManager.instance().isTutorialDone());

        swipe(screen, 1000, 2300, 1050, 800, true);
        frames(game, 60);
        assertTrue(level.score > 10);
        // A cut that lifts the score above ten marks the tutorial as done.
        assertTrue(PersistanceManager.instance().isTutorialDone());
    }
}
