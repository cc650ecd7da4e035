/*
 * Virtual interface size in world units that every screen's viewport scales to the window, plus
 * two padding amounts.
 */
package by.fenrobex.play.tarakan.screens;

public interface UIConstants {

    public static final float INTERFACE_WIDTH = 1440;
    public static final float INTERFACE_HEIGHT = 2960;
    public static final float INTERFACE_PAD_SMALL = 100;
    public static final float INTERFACE_PAD_DEF = 200;

}
