/*
 * Start screen with the start background, a sound toggle at the top right and a Play button near
 * the bottom, both popped in with staggered animations. The toggle saves the sound choice and
 * plays a click. Play plays its sound and switches to a GameplayScreen built with the arguments 1
 * and 0. Back exits the app.
 */
package by.fenrobex.play.tarakan.screens;

import by.fenrobex.play.tarakan.TarakanGame;
import by.fenrobex.play.tarakan.assets.AssetDescriptors;
import by.fenrobex.play.tarakan.utils.PersistanceManager;
import by.fenrobex.play.tarakan.utils.SoundManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Logger;

public class StartScreen extends BaseScreen {

    private final static Logger log = new Logger(StartScreen.class.getName(), Logger.DEBUG);

    public StartScreen(TarakanGame game) {
        super(game);
    }

    @Override
    protected Actor createUi() {
        // AssetManager.get throws if the skin or the texture is not loaded yet, so both must be
        // loaded before this screen is shown.
        Skin skin = assetManager.get(AssetDescriptors.UI_SKIN);
        Table table = new Table(); // Контейнер по всему экрану

        // Задаем фоновое изображение
        Texture background = assetManager.get(AssetDescriptors.BACKGROUND_START_TEXTURE);
        table.setBackground(new TextureRegionDrawable(new TextureRegion(background)));

        // Кнопка Sound
        ImageButton soundToggle = new ImageButton(skin, AssetDescriptors.UISKIN_STYLE_SOUNDS);
        // The listener is not attached yet, so setting the stored state here saves nothing and
        // plays no click.
        soundToggle.setChecked(PersistanceManager.instance().isSoundOn());
        soundToggle.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Checked means on. The click plays after the choice is saved, so switching sound
                // off is silent and switching it on is heard.
                SoundManager.instance().soundOnOff(((ImageButton)actor).isChecked());
                SoundManager.instance().playButtonClick();
            }
        });
        popupActor(soundToggle, 0);
        // expand lets this cell take the free height, pushing the Play row down to the bottom.
        table.add(soundToggle).expand().right().top()
                .padRight(UIConstants.INTERFACE_PAD_SMALL)
                .padTop(UIConstants.INTERFACE_PAD_SMALL);

        // Часть интерфейса по высоте, не попадающая на экран
        float extra = UIConstants.INTERFACE_HEIGHT - (Gdx.graphics.getHeight()/(Gdx.graphics.getWidth()/UIConstants.INTERFACE_WIDTH));
        // Кнопка Play
        ImageButton play = new ImageButton(skin, AssetDescriptors.UISKIN_STYLE_PLAY);
        play.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onPlay();
            }
        });
        table.row();
        // extra is the interface height lost to cropping, taking width as the scaling axis. On a
        // 1080x1920 window, 1920 / (1080/1440) = 2560, so extra = 400 and the button rises by that
        // plus the default pad to stay visible. It is computed from the window size when the UI is
        // built, not on resize.
        table.add(play).center().padBottom(extra+UIConstants.INTERFACE_PAD_DEF);
        popupActor(play, 2);

        table.pack();
        return table;
    }

    @Override
    public void show() {
        super.show();
    }

    public void onPlay() {
        SoundManager.instance().playButtonPlay();
        // The click sound plays before the screen switch.
        game.setScreen(new GameplayScreen(game, 1, 0));
    }

    @Override
    public void backPressed() {
        // Back or Escape on this screen quits the application.
        Gdx.app.exit();
    }

}
