package by.fenrobex.play.tarakan.desktop;

import by.fenrobex.play.tarakan.TarakanGame;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: a portrait window with the 1440x2960 aspect of the game world.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Tarakan");
        // 540x1110 is 1440x2960 times 0.375, so the window keeps the world's aspect.
        config.setWindowedMode(540, 1110);
        new Lwjgl3Application(new TarakanGame(), config);
    }
}
