/*
 * Checks the start screen of a freshly built game: after one frame, every asset in
 * AssetDescriptors is loaded and the start screen shows "sound" and "playbig" buttons. The sound
 * toggle writes the "sound" preference and decides whether the click sound plays. "playbig" opens
 * level one with a score of zero, ESCAPE returns to the start screen, and BACK asks the
 * application to exit. Each test gets a new game from setUp.
 */
package by.fenrobex.play.tarakan.screens;

import static by.fenrobex.play.tarakan.GdxTestSupport.button;
import static by.fenrobex.play.tarakan.GdxTestSupport.frames;
import static by.fenrobex.play.tarakan.GdxTestSupport.input;
import static by.fenrobex.play.tarakan.GdxTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import by.fenrobex.play.tarakan.GdxTestSupport;
import by.fenrobex.play.tarakan.TarakanGame;
import by.fenrobex.play.tarakan.assets.AssetDescriptors;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

public class StartScreenTest {

    private TarakanGame game;

    @Before
    public void setUp() throws Exception {
        game = GdxTestSupport.newGame();
        // Every test casts game.getScreen() to StartScreen, so this one frame must be enough to
        // load the assets and show the start screen.
        frames(game, 1);
    }

    @Test
    public void startLoadsEveryAssetAndShowsTheStartScreen() throws Exception {
        // Only public fields typed as AssetDescriptor are checked, read with get(null) as statics;
        // the field name is the failure message, so a failure names the asset that did not load.
        for (Field field : AssetDescriptors.class.getFields())
            if (field.getType() == AssetDescriptor.class)
                assertTrue(field.getName(), game.getAssetManager().isLoaded((AssetDescriptor<?>) field.get(null)));
        StartScreen screen = (StartScreen) game.getScreen();
        assertNotNull(button(game, screen.stage, "sound"));
        assertNotNull(button(game, screen.stage, "playbig"));
    }

    @Test
    public void soundToggleStoresThePreferenceAndGatesSounds() {
        StartScreen screen = (StartScreen) game.getScreen();
        ImageButton toggle = button(game, screen.stage, "sound");
        Sound click = game.getAssetManager().get(AssetDescriptors.SOUND_CLICK);
        // The toggle starts checked, meaning sound is on, so the first tap turns sound off.
        assertTrue(toggle.isChecked());

        tap(screen.stage, toggle);
        // The default passed here is true, so this passes only if false was really stored.
        assertFalse(Gdx.app.getPreferences(GdxTestSupport.PREFERENCES).getBoolean("sound", true));
        // Turning sound off must not play the click.
        verify(click, never()).play(anyFloat());

        // A new StartScreen must read the stored preference, which is why the toggle is expected
        // to come back unchecked.
        game.setScreen(new StartScreen(game));
        frames(game, 1);
        screen = (StartScreen) game.getScreen();
        toggle = button(game, screen.stage, "sound");
        assertFalse(toggle.isChecked());
        tap(screen.stage, toggle);
        // The default is now false, so only a stored true passes; switching sound back on plays
        // the click at volume 1.0.
        assertTrue(Gdx.app.getPreferences(GdxTestSupport.PREFERENCES).getBoolean("sound", false));
        verify(click).play(1.0f);
    }

    @Test
    public void playOpensLevelOneAndEscapeLeadsBackThenQuits() {
        StartScreen start = (StartScreen) game.getScreen();
        tap(start.stage, button(game, start.stage, "playbig"));
        GameplayScreen gameplay = (GameplayScreen) game.getScreen();
        assertEquals(1, GameplayScreenTest.level(gameplay).levelNum);
        assertEquals(0, GameplayScreenTest.level(gameplay).score);

        // The key goes to whatever input processor is current, here the gameplay screen's.
        input.getInputProcessor().keyUp(Input.Keys.ESCAPE);
        assertTrue(game.getScreen() instanceof StartScreen);

        Application app = Gdx.app;
        // A mock Application lets exit() be verified; the finally block puts the real one back for
        // later tests.
        Gdx.app = mock(Application.class);
        try {
            input.getInputProcessor().keyUp(Input.Keys.BACK);
            verify(Gdx.app).exit();
        } finally {
            Gdx.app = app;
        }
    }
}
