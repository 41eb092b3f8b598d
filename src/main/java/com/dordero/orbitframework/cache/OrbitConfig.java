/*
 * Pairs a set of static in-memory settings with static shortcuts that forward each get, put,
 * delete and clear call to the SharePreferenceTool singleton. The static fields and the stored
 * keys are independent: no method here copies one into the other.
 */
package com.dordero.orbitframework.cache;

import com.dordero.orbitframework.toolkit.SharePreferenceTool;

public class OrbitConfig {
    public static String currentDomain;
    public static boolean isTrail;
    public static String currentUser;
    public static boolean login;
    public static boolean teamlogin;
    public static boolean guest;
    public static String language;
    public static String environment;
    public static String protocol;
    public static boolean firstStart;

    public static long getLong(String key, long defaultValue){
        return SharePreferenceTool.getInstance().getLong(key, defaultValue);
    }

    public static void setLong(String key, long value) {
        SharePreferenceTool.getInstance().putLong(key, value);
    }


    public static String getString(String key) {
        return SharePreferenceTool.getInstance().getString(key);
    }

    /**
     * With no default given, the result for a missing key is whatever
     * SharePreferenceTool.getBoolean(key) chooses.
     */
    public static boolean getBoolen(String key) {
        return SharePreferenceTool.getInstance().getBoolean(key);
    }
    public static boolean getBoolen(String key, boolean defValue) {
        return SharePreferenceTool.getInstance().getBoolean(key, defValue);
    }

    public static void setString(String key, String value) {
        SharePreferenceTool.getInstance().putString(key, value);
    }

    public static void delete(String key) {
        SharePreferenceTool.getInstance().delete(key);
    }

    public static void setBoolen(String key, boolean value) {
        SharePreferenceTool.getInstance().putBool(key, value);
    }

    /**
     * Empties the whole store through SharePreferenceTool, not only keys set through this class;
     * the static fields keep their values.
     */
    public static void clear() {
        SharePreferenceTool.getInstance().clear();
    }
}
