/*
 * Static wrapper over one SharedPreferences file named config and a single shared Editor. The put
 * methods only stage values in that editor; nothing is written until commit, which saves
 * synchronously and returns whether it succeeded. init must run before any other call, since every
 * method uses the fields it sets.
 */
package com.zaltanex.games.happybaby.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 本地缓存管理类。
 */
public class ConfigStore {

    private static SharedPreferences sharedPreferences;

    private static Editor edit;

    synchronized public static void putInt(String key, int value) {
        edit.putInt(key, value);
    }

    synchronized public static int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    synchronized public static void putBoolean(String key, boolean value) {
        edit.putBoolean(key, value);
    }

    synchronized public static boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * Not synchronized, unlike the other methods; calling it again replaces the editor, and values
     * staged in the old one but not yet committed are lost.
     */
    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
        edit = sharedPreferences.edit();
    }

    synchronized public static boolean commit() {
        return edit.commit();
    }
}
