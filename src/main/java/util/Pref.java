/*
 * Wraps the default SharedPreferences of MyApp.ctx in typed static getters and setters, plus key
 * names for flags and counters used elsewhere. Each setter uses commit, so the value is written
 * before the call returns and a read straight after sees it. MyApp.onCreate must have set ctx
 * before the first call.
 */
package util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import main.MyApp;

/**
 * Static access to the default SharedPreferences, the same file that Util.getUUID uses.
 */
public class Pref {
    /**
     * MainActivityTest sets IS_MATOME and APP_REVIEW to true to move the exit past the matome and
     * then the review dialog.
     */
    public static final String IS_MATOME = "IsMatome";
    public static final String APP_REVIEW = "AppReview";
    public static final String GOOGLE_PLUS = "GooglePlus";
    public static final String BACK_COUNT = "BackCount";
    public static final String COMMENT_NAME = "CommentName";
    public static final String UUID = "UUID";

    /**
     * Looked up on each call rather than cached in a field.
     */
    private static SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.ctx);
    }

    public static int getInt(String key, int def) {
        return pref().getInt(key, def);
    }

    public static void setInt(String key, int value) {
        // commit blocks until written, which the tests rely on when they read a value straight
        // after setting it.
        pref().edit().putInt(key, value).commit();
    }

    public static boolean getBool(String key, boolean def) {
        return pref().getBoolean(key, def);
    }

    public static void setBool(String key, boolean value) {
        pref().edit().putBoolean(key, value).commit();
    }

    public static long getLong(String key, long def) {
        return pref().getLong(key, def);
    }

    public static void setLong(String key, long value) {
        pref().edit().putLong(key, value).commit();
    }

    public static String getString(String key, String def) {
        return pref().getString(key, def);
    }

    public static void setString(String key, String value) {
        pref().edit().putString(key, value).commit();
    }
}
