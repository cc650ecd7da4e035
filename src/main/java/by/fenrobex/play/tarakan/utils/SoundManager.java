/*
 * Lazily created singleton that plays short sound effects from a shared AssetManager, with one
 * method per effect. A play call does nothing unless setAssetManager has been called, the sound is
 * loaded and sound is enabled in PersistanceManager. soundOnOff only stores the preference and
 * does not stop sounds already playing.
 */
package by.fenrobex.play.tarakan.utils;

import by.fenrobex.play.tarakan.assets.AssetDescriptors;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;

import java.util.Random;

public class SoundManager {

    private static SoundManager singleton;

    /**
     * Null until setAssetManager is called; until then every play call is skipped.
     */
    private AssetManager assetManager;
    private Random random = new Random();

    private SoundManager() {}

    public static SoundManager instance() {
        if (singleton == null) {
            singleton = new SoundManager();
        }
        return singleton;
    }

    public void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public void playButtonClick() {
        playSound(AssetDescriptors.SOUND_CLICK);
    }

    public void playHehehe() {
        playSound(AssetDescriptors.SOUND_HEHEHE);
    }

    public void playButtonPlay() {
        playSound(AssetDescriptors.SOUND_CLACK);
    }

    public void playHrenovo() {
        playSound(AssetDescriptors.SOUND_HRENOVO);
    }

    public void playVshuh() {
        playSound(AssetDescriptors.SOUND_VSHUH);
    }

    public void playChetko() {
        playSound(AssetDescriptors.SOUND_CHETKO);
    }

    public void soundOnOff(boolean newState) {
        PersistanceManager.instance().setSoundOn(newState);
    }

    private void playSound(AssetDescriptor<Sound> soundDesc) {
        // Sound is checked on each call, so a toggle takes effect on the next sound. Sounds that
        // are not loaded are skipped instead of letting AssetManager.get throw.
        if (assetManager != null && assetManager.isLoaded(soundDesc.fileName) && PersistanceManager.instance().isSoundOn()) {
            Sound sound = assetManager.get(soundDesc);
            sound.play(1.0f);
        }
    }

}
