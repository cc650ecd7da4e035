/*
 * Lazily created singleton over one libGDX Preferences store that keeps the sound, music and
 * tutorial flags, the best score and the best level. Booleans are stored natively. Integers and
 * longs are stored as strings and parsed back, falling back to the caller's default when the value
 * is missing or unparseable. Every store call flushes at once, so each change is written right
 * away.
 */
package by.fenrobex.play.tarakan.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class PersistanceManager {

    private static final String CONF_SOUND="sound";
    private static final String CONF_MUSIC="music";
    private static final String CONF_MAX_SCORE = "max_score";
    private static final String CONF_MAX_LEVEL = "max_level";
    private static final String CONF_TUTORIAL_DONE = "tutorial_done";

    private static PersistanceManager singleton;

    private Preferences prefs;

    private PersistanceManager() {
        prefs = Gdx.app.getPreferences("Tarakan_Preferences");
    }

    public static PersistanceManager instance() {
        // Created on first use, which requires Gdx.app to exist already because the constructor
        // opens the preferences.
        if (singleton==null)
            singleton = new PersistanceManager();
        return singleton;
    }

    public boolean isSoundOn() {
        return loadBooleanValue(CONF_SOUND, true);
    }

    public boolean isMusicOn() {
        return loadBooleanValue(CONF_MUSIC, true);
    }

    public void setSoundOn(boolean on) {
        storeBooleanValue(CONF_SOUND, on);
    }

    public void setMusicOn(boolean on) {
        storeBooleanValue(CONF_MUSIC, on);
    }

    public boolean isTutorialDone() {
        return loadBooleanValue(CONF_TUTORIAL_DONE, false);
    }

    public void setTutorialDone() {
        storeBooleanValue(CONF_TUTORIAL_DONE, true);
    }

    public Integer getMaxScore() {
        // Defaults to 0 when nothing is stored.
        return loadIntegerValue(CONF_MAX_SCORE, 0);
    }

    public void updateMaxScore(Integer value) {
        // Only raises the stored best: with 120 stored, a value of 90 or 120 writes nothing.
        if (getMaxScore() < value)
            storeIntegerValue(CONF_MAX_SCORE, value);
    }

    public Integer getMaxLevel() {
        // Defaults to 1 when no level is stored.
        return loadIntegerValue(CONF_MAX_LEVEL, 1);
    }

    public void updateMaxLevel(Integer value) {
        if (getMaxLevel() < value)
            storeIntegerValue(CONF_MAX_LEVEL, value);
    }

    public String loadStringValue(String key, String def) {
        return prefs.getString(key, def);
    }

    public void storeStringValue(String key, String value) {
        // A null value deletes the key, so later loads return their default.
        if (value!=null)
            prefs.putString(key, value);
        else
            prefs.remove(key);
        prefs.flush();
    }

    public Integer loadIntegerValue(String key, Integer def) {
        String val = prefs.getString(key);
        if (val != null) {
            try {
                // Missing or non-numeric entries fail to parse and fall through to def: "42" gives
                // 42, "abc" gives def.
                return Integer.valueOf(val);
            } catch (Exception e) { }
        }
        return def;
    }

    public void storeIntegerValue(String key, Integer value) {
        // Written as a decimal string, the form loadIntegerValue parses.
        if (value!=null)
            prefs.putString(key, value.toString());
        else
            prefs.remove(key);
        prefs.flush();
    }

    public Long loadLongValue(String key, Long def) {
        String val = prefs.getString(key);
        if (val != null) {
            try {
                // Same parse-or-default rule as for integers, with long range.
                return Long.valueOf(val);
            } catch (Exception e) { }
        }
        return def;
    }

    public void storeLongValue(String key, Long value) {
        if (value!=null)
            prefs.putString(key, value.toString());
        else
            prefs.remove(key);
        prefs.flush();
    }

    protected boolean loadBooleanValue(String key, boolean def) {
        // Booleans stay native preference booleans, unlike the numeric values.
        return prefs.getBoolean(key, def);
    }

    protected void storeBooleanValue(String key, boolean value) {
        prefs.putBoolean(key, value);
        prefs.flush();
    }

}
