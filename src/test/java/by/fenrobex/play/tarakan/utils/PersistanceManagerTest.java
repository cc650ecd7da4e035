/*
 * Checks the stored best score and highest level through the PersistanceManager singleton. On
 * cleared preferences they read 0 and 1, updates keep only the higher value, and an unreadable or
 * null stored value reads back as that default. Preferences are cleared before each test, so the
 * singleton sees no values from earlier tests.
 */
package by.fenrobex.play.tarakan.utils;

import static org.junit.Assert.assertEquals;

import by.fenrobex.play.tarakan.GdxTestSupport;

import org.junit.Before;
import org.junit.Test;

public class PersistanceManagerTest {

    private PersistanceManager manager;

    @Before
    public void setUp() throws Exception {
        GdxTestSupport.clearPreferences();
        manager = PersistanceManager.instance();
    }

    @Test
    public void bestScoreAndMaxLevelOnlyRise() {
        assertEquals(0, (int) manager.getMaxScore());
        assertEquals(1, (int) manager.getMaxLevel());
        manager.updateMaxScore(40);
        // Because 30 is below the stored 40, the best score stays 40; likewise level 2 leaves 4.
        manager.updateMaxScore(30);
        manager.updateMaxLevel(4);
        manager.updateMaxLevel(2);
        assertEquals(40, (int) manager.getMaxScore());
        assertEquals(4, (int) manager.getMaxLevel());
    }

    @Test
    public void unparsableStoredNumberFallsBackToTheDefault() {
        // "lots" is not a number, so the best score reads as the default 0.
        manager.storeStringValue("max_score", "lots");
        assertEquals(0, (int) manager.getMaxScore());
        manager.storeIntegerValue("max_level", 3);
        // Storing null after 3 brings the level back to its default of 1 rather than keeping 3.
        manager.storeIntegerValue("max_level", null);
        assertEquals(1, (int) manager.getMaxLevel());
    }
}
