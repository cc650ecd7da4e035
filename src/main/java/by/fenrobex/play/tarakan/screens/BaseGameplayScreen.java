/*
 * Adds two stages behind the base UI stage: a background stage filled with a drawable from the
 * subclass, and a game map stage drawn with the polygon sprite batch. Both are top-aligned over
 * the interface world, like the UI stage. show runs the base setup first, then rebuilds the input
 * chain so the processors the base installed come first, followed by the map stage and an optional
 * subclass processor. createGameUi is called only once all stages exist. Each frame draws the
 * background, then the map, then the base UI on top.
 */
package by.fenrobex.play.tarakan.screens;

import by.fenrobex.play.tarakan.TarakanGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.viewport.Viewport;

public abstract class BaseGameplayScreen extends BaseScreen {

    private final static Logger log = new Logger(BaseGameplayScreen.class.getName(), Logger.DEBUG);

    protected Stage gameMapStage;
    protected Stage backgroundStage;
    private Viewport gameMapViewport;
    private Viewport backgroundViewport;

    public BaseGameplayScreen(TarakanGame game) {
        super(game);
    }

    @Override
    public void show() {
        // Must run first: it creates the UI stage and installs the input multiplexer that is read
        // back below.
        super.show();

        backgroundViewport = new AlignableViewport(UIConstants.INTERFACE_WIDTH, UIConstants.INTERFACE_HEIGHT);
        ((AlignableViewport) backgroundViewport).setAlign(Align.top);
        backgroundStage = new Stage(backgroundViewport, game.getBatch());
        // Создаем фоновое изображение
        Table background = new Table();
        // Covers the full interface world, so the drawable fills the whole fill-scaled view.
        background.setWidth(UIConstants.INTERFACE_WIDTH);
        background.setHeight(UIConstants.INTERFACE_HEIGHT);
        background.setBackground(getBackgroundDrawable());
        backgroundStage.addActor(background);

        gameMapViewport = new AlignableViewport(UIConstants.INTERFACE_WIDTH, UIConstants.INTERFACE_HEIGHT);
        ((AlignableViewport) gameMapViewport).setAlign(Align.top);
        gameMapStage = new Stage(gameMapViewport, game.getPolygonSpriteBatch());
        // Входные процессоры
        InputMultiplexer plex = new InputMultiplexer();
        // Copies the processors already installed, the UI stage and the Back key handler, so they
        // keep first chance at every event, ahead of the map stage.
        InputProcessor p = Gdx.input.getInputProcessor();
        if (p instanceof InputMultiplexer) {
            for (InputProcessor processor : ((InputMultiplexer) p).getProcessors()) {
                plex.addProcessor(processor);
            }
        } else {
            plex.addProcessor(p);
        }
        plex.addProcessor(gameMapStage);
        // Subclass hook, null by default, in which case nothing is added; when present it only
        // sees events that the UI and map stages decline.
        InputProcessor screenProcessor = getInputProcessor();
        if (screenProcessor != null) {
            plex.addProcessor(screenProcessor);
        }
        Gdx.input.setInputProcessor(plex);

        // Called last so subclasses can populate gameMapStage and the UI stage, which both exist
        // by now.
        createGameUi();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // The two-argument update does not recenter the background camera, while the map camera is
        // recentered on each resize.
        backgroundViewport.update(width, height);
        gameMapViewport.update(width, height, true);
    }

    @Override
    public void render(float delta) {
        try {
            // The stages share one GL viewport, so each viewport is applied before its stage
            // draws. Exceptions are logged per layer so one failing layer does not stop the
            // others.
            backgroundViewport.apply();
            backgroundStage.act(delta);
            backgroundStage.draw();
        } catch (Exception e) {log.error(e.toString(), e);}
        try {
            gameMapViewport.apply();
            gameMapStage.act(delta);
            gameMapStage.draw();
        } catch (Exception e) {log.error(e.toString(), e);}
        // The base UI stage draws last, over the map.
        super.render(delta);
    }

    @Override
    public void hide() {
        // Hiding tears down all stages; show builds fresh ones.
        dispose();
    }

    @Override
    public void dispose() {
        // Also disposes the base UI stage; the batches are passed into the stages rather than
        // created by them, so Stage.dispose leaves them alone.
        super.dispose();
        gameMapStage.dispose();
        backgroundStage.dispose();
    }

    protected InputProcessor getInputProcessor() {
        return null;
    }

    protected abstract Drawable getBackgroundDrawable();

    protected abstract void createGameUi();

}
