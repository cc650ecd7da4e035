/*
 * Base for the game's screens. On show it builds a fill-scaled, top-aligned UI stage over the
 * interface world and sends input to that stage first; releases of Back or Escape go to
 * backPressed. It then adds the single actor returned by createUi. Each frame applies the viewport
 * and acts and draws the stage; hide disposes it. Subclasses provide backPressed and createUi, and
 * can use the scale-animation helpers to pop actors in or make them wobble.
 */
package by.fenrobex.play.tarakan.screens;

import by.fenrobex.play.tarakan.TarakanGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.viewport.Viewport;

public abstract class BaseScreen extends ScreenAdapter {

    private final static Logger log = new Logger(BaseScreen.class.getName(), Logger.DEBUG);

    protected final TarakanGame game;
    protected final AssetManager assetManager;
    protected Stage stage;
    private Viewport viewport;

    public BaseScreen(TarakanGame game) {
        this.game = game;
        this.assetManager = game.getAssetManager();
    }

    @Override
    public void show() {
        viewport = new AlignableViewport(UIConstants.INTERFACE_WIDTH, UIConstants.INTERFACE_HEIGHT);
        ((AlignableViewport) viewport).setAlign(Align.top);
        stage = new Stage(viewport, game.getBatch());
        // Входные процессоры
        InputMultiplexer plex = new InputMultiplexer();
        // Stage first, so widgets can consume a key or touch before the Back handler sees it.
        plex.addProcessor(stage);
        plex.addProcessor(new InputAdapter() { // обработчик нажатия кнопки Back
            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    backPressed();
                    // Consumes the event so no later processor in the chain handles it.
                    return true;
                }
                return false;
            }
        });
        Gdx.input.setInputProcessor(plex);
        // Keeps the platform from closing the app on Back, leaving the decision to backPressed.
        Gdx.input.setCatchBackKey(true); // обработка нажатия Back
        // Runs on every show; the returned actor becomes the root of the freshly created stage.
        stage.addActor(createUi());
    }

    @Override
    public void resize(int width, int height) {
        // Recenters the camera on every resize; the alignment offsets are applied inside the
        // overridden update.
        viewport.update(width, height, true);
    }

    @Override
    public void render(float delta) {
        // Logged instead of propagated, so a failing frame does not stop the render loop.
        try {
            viewport.apply();
            stage.act(delta);
            stage.draw();
        } catch (Exception e) {log.error(e.toString(), e);}
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    public abstract void backPressed();

    protected abstract Actor createUi();

    public void popupActor(Actor actor, int pos) {
        // Later positions settle later: pos 0 gives a 0.5 s spring-back, pos 2 gives 0.6 + 0.5 =
        // 1.1 s.
        float duration = pos*0.3f;
        if (actor instanceof Group) {
            ((Group)actor).setTransform(true);
        }
        // Scales around the center so the actor grows in place rather than from its lower-left
        // corner.
        actor.setOrigin(Align.center);
        // Snaps to 90% at once, then springs back to full size with an elastic overshoot.
        actor.addAction(Actions.sequence(
                Actions.scaleTo(0.9f, 0.9f),
                Actions.scaleTo(1f, 1f, duration+0.5f, Interpolation.elasticOut)
        ));
    }

    public void wobbleActor(Actor actor) {
        if (actor instanceof Group) {
            ((Group)actor).setTransform(true);
        }
        actor.setOrigin(Align.center);
        // Clears earlier actions so repeated calls don't stack wobble loops.
        actor.clearActions();
        // One cycle is a 0.2 s wait, three squash-and-stretch pairs of 0.2 s each, a 0.5 s bounce
        // back to normal size and a 2 s pause, so it repeats every 3.3 s until cleared.
        actor.addAction(
                Actions.forever( // Бесконечно
                        Actions.sequence(
                                Actions.delay(0.2f),
                                Actions.sequence( // Колыхание
                                        Actions.repeat(3, Actions.sequence(
                                            Actions.scaleTo(1.1f, 0.9f, 0.1f, Interpolation.pow2In),
                                            Actions.scaleTo(0.9f, 1.1f, 0.1f, Interpolation.pow2In)
                                        )),
                                        Actions.scaleTo(1f, 1f, 0.5f, Interpolation.bounceOut) // Возвращение в изначальное состояние
                                ),
                                Actions.delay(2f) // Пауза
                        )
                )
        );
    }

    public void resetActorActions(Actor actor) {
        // Stops a wobble mid-cycle and eases any leftover scale back to 1 instead of snapping.
        actor.clearActions();
        actor.addAction(Actions.scaleTo(1f, 1f, 0.5f, Interpolation.bounceOut)); // Возвращение в изначальное состояние
    }

}
