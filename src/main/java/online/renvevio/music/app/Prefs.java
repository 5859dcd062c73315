/*
 * Static helpers over the app's default shared preferences, the store that LoaderActivity fills
 * and that AdManager and MainActivity read.
 */
package online.renvevio.music.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    public static boolean readBoolean(Context context, String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys read as false, so every feature flag is off until it has been stored.
        return sharedPref.getBoolean(key, false);
    }

    public static String readString(Context context, String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys read as null.
        return sharedPref.getString(key, null);
    }

    public static void writeBoolean(Context context, String key, boolean value) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // commit writes synchronously, so the value is persisted before the call returns.
        sharedPref.edit().putBoolean(key, value).commit();
    }


    public static void writeString(Context context, String key, String value) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        sharedPref.edit().putString(key, value).commit();
    }
}
