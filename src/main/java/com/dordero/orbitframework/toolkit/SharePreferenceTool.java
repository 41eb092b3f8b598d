package com.dordero.orbitframework.toolkit;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordero.app.application.ContextDelegate;

import java.util.Set;

/**
 * The app's settings in one SharedPreferences file, reached through the application held by
 * ContextDelegate, so it works before any Activity exists.
 */
public class SharePreferenceTool {
    private static final String NAME = "orbit_config";
    private static SharePreferenceTool mInstance = null;

    public static synchronized SharePreferenceTool getInstance() {
        if (mInstance == null) {
            mInstance = new SharePreferenceTool();
        }
        return mInstance;
    }

    private SharePreferenceTool() {
    }

    /**
     * Asked of the application each time (Android keeps the opened file), so it follows the
     * application ContextDelegate holds.
     */
    private SharedPreferences getPreferences() {
        return ContextDelegate.getInstance().getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * False when the key is absent.
     */
    public boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putBool(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Null when the key is absent. The set returned must not be modified.
     */
    public Set<String> getStringSet(String key) {
        return getPreferences().getStringSet(key, null);
    }

    public void putStringSet(String key, Set<String> value) {
        getPreferences().edit().putStringSet(key, value).apply();
    }

    public void delete(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public void clear() {
        getPreferences().edit().clear().apply();
    }
}
