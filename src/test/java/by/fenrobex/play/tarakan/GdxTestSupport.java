/*
 * Sets up one headless libGDX application per test run, with fake GL, graphics, audio and input,
 * so game screens can be built and rendered without a window. Tests call newGame for a freshly
 * created game over empty preferences, then drive it with frames, tap and touch. Those methods
 * pass events straight to whatever InputProcessor the screen installed on TouchInput. button and
 * find locate actors by walking the stage tree. start returns early after its first run, because
 * the static input field is already set by then.
 */
package by.fenrobex.play.tarakan;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import by.fenrobex.play.tarakan.assets.AssetDescriptors;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Timer;

import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * One headless application for the whole test run: mocked GL, a 720x1480 screen, an input that
 * reports the touch position the test sets, mocked sounds and preferences in a temporary folder.
 */
public final class GdxTestSupport {

    /**
     * The preferences name the tests clear and later read back directly from disk to check stored
     * records.
     */
    public static final String PREFERENCES = "Tarakan_Preferences";

    /**
     * Input whose position comes from the public x and y fields. The processor is only stored, so
     * a screen receives events only when a test calls it.
     */
    public static class TouchInput extends MockInput {
        private InputProcessor processor;
        public int x, y;

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public InputProcessor getInputProcessor() {
            return processor;
        }

        @Override
        public void setInputProcessor(InputProcessor processor) {
            this.processor = processor;
        }
    }

    public static TouchInput input;
    public static String preferencesDirectory;

    private GdxTestSupport() {
    }

    /**
     * Synchronized and guarded by input, so calling it from every test setup still builds a single
     * application.
     */
    public static synchronized void start() throws IOException {
        if (input != null)
            return;
        Path folder = Files.createTempDirectory("tarakan-prefs");
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // No loop thread: the tests drive every frame and run posted tasks themselves.
        config.updatesPerSecond = -1;
        // Headless preferences live under the home folder, so the temporary folder is given
        // relative to it.
        preferencesDirectory = Paths.get(System.getProperty("user.home")).relativize(folder).toString();
        config.preferencesDirectory = preferencesDirectory;
        // The application runs an empty listener. Tests build the game themselves and call create
        // on it.
        new HeadlessApplication(new ApplicationAdapter() {}, config);

        // The mock returns handle 1 for shaders and programs, and writes 1 into the status buffers
        // so compile and link report success. This lets the batches build their shaders.
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1))
                .when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1))
                .when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        // Assigned after the application is built, so these fakes are the ones left in the
        // globals.
        Gdx.gl = Gdx.gl20 = gl;
        // The 720x1480 screen is half the 1440x2960 world in each direction.
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 720;
            }

            @Override
            public int getHeight() {
                return 1480;
            }
        };
        Gdx.audio = mock(Audio.class);
        // Each new sound is its own mock. A test can fetch one sound through the asset manager and
        // verify play on it alone.
        when(Gdx.audio.newSound(any())).thenAnswer(call -> mock(Sound.class));
        Gdx.input = input = new TouchInput();
    }

    public static void clearPreferences() throws IOException {
        start();
        // Clearing and then flushing writes the empty state to disk. Stored-record checks that
        // read the file therefore start from nothing.
        Gdx.app.getPreferences(PREFERENCES).clear();
        Gdx.app.getPreferences(PREFERENCES).flush();
    }

    /**
     * A started game over cleared preferences, as a first start on a new machine.
     */
    public static TarakanGame newGame() throws IOException {
        clearPreferences();
        // Drops timer tasks left by a game from an earlier test, so they cannot fire against this
        // new game.
        Timer.instance().clear();
        TarakanGame game = new TarakanGame();
        game.create();
        return game;
    }

    /**
     * Each render advances by 1/60 s, so 60 frames are one second of game time.
     */
    public static void frames(TarakanGame game, int count) {
        for (int i = 0; i < count; i++)
            game.getScreen().render(1 / 60f);
    }

    /**
     * Presses and releases at the centre of the actor, through the input the screen installed.
     */
    public static void tap(Stage stage, Actor actor) {
        // Converts the actor's centre from local to stage to screen coordinates, which is the form
        // the input processor expects.
        Vector2 at = stage.stageToScreenCoordinates(actor.localToStageCoordinates(
                new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        touch(true, at.x, at.y);
        touch(false, at.x, at.y);
    }

    public static void touch(boolean down, float screenX, float screenY) {
        // The position fields are set before the event, so a screen that polls getX or getY sees
        // the same point as the event.
        input.x = (int) screenX;
        input.y = (int) screenY;
        // A screen must already have installed its processor, otherwise this call fails on a null
        // processor.
        if (down)
            input.getInputProcessor().touchDown(input.x, input.y, 0, 0);
        else
            input.getInputProcessor().touchUp(input.x, input.y, 0, 0);
    }

    public static ImageButton button(TarakanGame game, Stage stage, String style) {
        Skin skin = game.getAssetManager().get(AssetDescriptors.UI_SKIN);
        for (ImageButton button : find(stage.getRoot(), ImageButton.class))
            if (button.getStyle() == skin.get(style, ImageButton.ImageButtonStyle.class))
                return button;
        return null;
    }

    /**
     * Depth-first search: a matching group is added before any matches among its children.
     */
    public static <T extends Actor> List<T> find(Group root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor actor : root.getChildren()) {
            if (type.isInstance(actor))
                found.add(type.cast(actor));
            if (actor instanceof Group)
                found.addAll(find((Group) actor, type));
        }
        return found;
    }
}
