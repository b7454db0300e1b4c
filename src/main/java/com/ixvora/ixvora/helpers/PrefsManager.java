/*
 * Wraps the SDK's private "IxvoRa" preferences file with one-key setters. Each setter opens its
 * own editor and commits with apply, so the write reaches disk asynchronously while later reads in
 * the same process already see the new value.
 */
package com.ixvora.ixvora.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the SDK's private "IxvoRa" preferences, the file every other class uses.
 */
public class PrefsManager {
    private final Context context;

    public PrefsManager(Context context) {
        this.context = context;
    }

    /**
     * The file is looked up by name on each call instead of being held, so every setter and any
     * other reader that opens "IxvoRa" share one file.
     */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
