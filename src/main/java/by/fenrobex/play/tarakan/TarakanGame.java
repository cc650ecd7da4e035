/*
 * Loads every asset synchronously before any screen exists, hands the loaded manager to the shared
 * sound helper, creates the two batches and opens the start screen. Screens reach the assets and
 * batches through the getters. On dispose the current screen is released first, then the assets
 * and both batches.
 */
package by.fenrobex.play.tarakan;

import by.fenrobex.play.tarakan.assets.AssetDescriptors;
import by.fenrobex.play.tarakan.screens.StartScreen;
import by.fenrobex.play.tarakan.utils.SoundManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The game: loads every asset up front, owns the batches the screens draw with and opens on the
 * start screen.
 */
public class TarakanGame extends Game {

    private AssetManager assetManager;
    private SpriteBatch batch;
    private PolygonSpriteBatch polygonSpriteBatch;

    @Override
    public void create() {
        assetManager = new AssetManager();
        assetManager.load(AssetDescriptors.UI_SKIN);
        assetManager.load(AssetDescriptors.FONT_BIG);
        assetManager.load(AssetDescriptors.FONT_SMALL);
        assetManager.load(AssetDescriptors.SOUND_CLICK);
        assetManager.load(AssetDescriptors.SOUND_CLACK);
        assetManager.load(AssetDescriptors.SOUND_VSHUH);
        assetManager.load(AssetDescriptors.SOUND_HEHEHE);
        assetManager.load(AssetDescriptors.SOUND_HRENOVO);
        assetManager.load(AssetDescriptors.SOUND_CHETKO);
        assetManager.load(AssetDescriptors.BACKGROUND_START_TEXTURE);
        assetManager.load(AssetDescriptors.BACKGROUND_GAMEPLAY_TEXTURE);
        assetManager.load(AssetDescriptors.BACKGROUND_MAP_EMPTY);
        assetManager.load(AssetDescriptors.BACKGROUND_MAP_FILLED);
        // Blocks until every queued asset is in memory, so later get calls from screens never meet
        // an asset that is still loading.
        assetManager.finishLoading();
        // The sound helper receives the manager only once loading has finished, so it can fetch
        // any sound at once.
        SoundManager.instance().setAssetManager(assetManager);

        batch = new SpriteBatch();
        // This batch is required, because MapView casts the batch it draws with to
        // PolygonSpriteBatch.
        polygonSpriteBatch = new PolygonSpriteBatch();
        // The first screen is set last, so it can already ask for the assets and both batches
        // through the getters.
        setScreen(new StartScreen(this));
    }

    @Override
    public void dispose() {
        // Game.dispose hides the current screen first, so it stops using the assets and batches
        // before they are released below.
        super.dispose();
        assetManager.dispose();
        batch.dispose();
        polygonSpriteBatch.dispose();
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public SpriteBatch getBatch() {
        return batch;
    }

    public PolygonSpriteBatch getPolygonSpriteBatch() {
        return polygonSpriteBatch;
    }
}
