/*
 * Reads and writes app settings in the default SharedPreferences through one shared instance. The
 * store is a static field filled by the constructor, and getInstance builds a new instance
 * whenever either the instance or that store is null. Each getter first asks hasKey, then reads
 * with the same fallback it returns for a missing key, so absent keys give fixed defaults. Setters
 * write one key each and commit with apply().
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.ralrilix.all.language.translator.phrases.and.correction.MyApp;

import java.util.Map;

public class Preferences {

    public static Preferences instance;
    /**
     * Static, so every Preferences object reads and writes the same store; each constructor call
     * replaces it.
     */
    public static SharedPreferences prefs;
    public Preferences(Context context) {
        try {
            // A null context falls back to the application instance; any failure is swallowed and
            // leaves the store null, which makes the next getInstance call try again.
            prefs = PreferenceManager.getDefaultSharedPreferences((context == null) ? MyApp.getInstance() : context);
        }
        catch (Exception ignored) { }
    }
    public static Preferences getInstance(Context context) {
        if (instance == null || prefs == null) {
            instance = new Preferences(context);
        }
        return instance;
    }
    public int getAdIdCount() {
        // Returns -1 when AD_ID_COUNT was never saved; for example a fresh install reads -1, and
        // after setAdIdCount(3) it reads 3.
        int count = -1;
        if (this.hasKey("AD_ID_COUNT")) {
            count = Preferences.prefs.getInt("AD_ID_COUNT", -1);
        }
        return count;
    }

    public int getFloatingLangPos() {
        int pos = 0;
        if (this.hasKey("FLOATING_LANG_POS")) {
            pos = Preferences.prefs.getInt("FLOATING_LANG_POS", 0);
        }
        return pos;
    }

    public int getIntPref(String key) {
        int value = 0;
        // The key must hold an int if present: SharedPreferences.getInt throws ClassCastException
        // for a value of another type, and only hasKey catches exceptions here.
        if (this.hasKey(key)) {
            value = Preferences.prefs.getInt(key, 0);
        }
        return value;
    }

    public int getInterstitialCount() {
        int count = 1;
        if (this.hasKey("INTERSTITIAL_COUNT")) {
            count = Preferences.prefs.getInt("INTERSTITIAL_COUNT", 1);
        }
        return count;
    }

    public int getIntPrefOrOne(String key) {
        // Like getIntPref but falls back to 1, matching getInterstitialCount for any key.
        int count = 1;
        if (this.hasKey(key)) {
            count = Preferences.prefs.getInt(key, 1);
        }
        return count;
    }

    public boolean areAdsRemoved() {
        boolean removed = false;
        if (this.hasKey("ADS_REMOVED")) {
            removed = Preferences.prefs.getBoolean("ADS_REMOVED", false);
        }
        return removed;
    }

    public boolean isFloatingClickFirst() {
        boolean first = false;
        if (this.hasKey("FLOATING_CLICK_FIRST")) {
            first = Preferences.prefs.getBoolean("FLOATING_CLICK_FIRST", false);
        }
        return first;
    }

    public boolean isFloatingServiceOn() {
        boolean on = false;
        if (this.hasKey("FLOATING_SERVICE")) {
            on = Preferences.prefs.getBoolean("FLOATING_SERVICE", false);
        }
        return on;
    }
    
    public final boolean hasKey(String key) {
        try {
            // getAll() builds a map of every entry on each call; a null store makes this throw,
            // which the catch turns into false, so every getter returns its default before the
            // store exists.
            Map<String, ?> map = Preferences.prefs.getAll();
            if (map != null) {
                return map.containsKey(key);
            }
        }
        catch (Exception ex) {}
        return false;
    }
    
    public boolean isShowVideoDialog() {
        boolean show = false;
        if (this.hasKey("SHOW_VIDEO_DIALOG")) {
            show = Preferences.prefs.getBoolean("SHOW_VIDEO_DIALOG", false);
        }
        return show;
    }

    public void setAdIdCount(int count) {
        // Setters catch nothing, so the store must be non-null; apply() updates memory at once and
        // writes to disk later without reporting errors.
        SharedPreferences.Editor editor = Preferences.prefs.edit();
        editor.putInt("AD_ID_COUNT", count);
        editor.apply();
    }
    
    public void setAdsRemoved(boolean removed) {
        SharedPreferences.Editor editor = Preferences.prefs.edit();
        editor.putBoolean("ADS_REMOVED", removed);
        editor.apply();
    }

    public void setFloatingClickFirst(boolean first) {
        SharedPreferences.Editor editor = Preferences.prefs.edit();
        editor.putBoolean("FLOATING_CLICK_FIRST", first);
        editor.apply();
    }

    public void setFloatingLangPos(int pos) {
        SharedPreferences.Editor editor = Preferences.prefs.edit();
        editor.putInt("FLOATING_LANG_POS", pos);
        editor.apply();
    }

    public void setFloatingServiceOn(boolean on) {
        SharedPreferences.Editor editor = Preferences.prefs.edit();
        editor.putBoolean("FLOATING_SERVICE", on);
        editor.apply();
    }

    public void setInterstitialCount(int count) {
        SharedPreferences.Editor editor = Preferences.prefs.edit();
        editor.putInt("INTERSTITIAL_COUNT", count);
        editor.apply();
    }

    public void setShowVideoDialog(boolean show) {
        final SharedPreferences.Editor editor = Preferences.prefs.edit();
        editor.putBoolean("SHOW_VIDEO_DIALOG", show);
        editor.apply();
    }

    public void setIntPref(String key, int value) {
        SharedPreferences.Editor editor = Preferences.prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    
    /**
     * Writes exactly as setIntPref does.
     */
    public void saveIntPref(String key, int value) {
        SharedPreferences.Editor editor = Preferences.prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
