/*
 * Persists one boolean flag in a private SharedPreferences file named after this class, reusing
 * one editor, created in the constructor, for every write.
 */
package com.fenrito.agilitylogistics.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static final String APP_SHARED_PREFS = AppPreferences.class.getSimpleName();
    public static final String KEY_PREFS_User = "UserActivity";

    private SharedPreferences _sharedPrefs;
    private SharedPreferences.Editor _prefsEditor;

    public AppPreferences(Context context) {
        this._sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this._prefsEditor = _sharedPrefs.edit();
    }

    public boolean getMainActivity() {
        // Defaults to false until a value is saved.
        return _sharedPrefs.getBoolean(KEY_PREFS_User, false);
    }

    public void saveMainActivity(boolean isActive) {
        _prefsEditor.putBoolean(KEY_PREFS_User, isActive);
        // commit writes synchronously, blocking the calling thread.
        _prefsEditor.commit();
    }
}
