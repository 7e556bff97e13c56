/*
 * Static helpers over one lazily opened MMKV instance with a fixed id, giving typed reads with
 * defaults and typed writes of strings, booleans and ints.
 */
package com.pellalio.vcs;

import com.tencent.mmkv.MMKV;

public class MmkvStore {
    private static MMKV store;

    public static MMKV getStore() {
        // Opened on first use and reused afterwards; MMKV must already be initialized before the
        // first call.
        if (store == null) {
            store = MMKV.mmkvWithID("ezvizmt");
        }
        return store;
    }

    public static String getString(String key, String defaultValue) {
        return getStore().decodeString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getStore().encode(key, value);
    }

    public static Boolean getBoolean(String key, boolean defaultValue) {
        return getStore().decodeBool(key, defaultValue);
    }

    public static void putBoolean(String key, Boolean value) {
        // A null value is stored as false.
        getStore().encode(key, value == null ? false : value);
    }

    public static int getInt(String key, int defaultValue) {
        return getStore().decodeInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getStore().encode(key, value);
    }

    public static void remove(String key) {
        getStore().remove(key);
    }
}
