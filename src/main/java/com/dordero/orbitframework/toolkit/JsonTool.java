package com.dordero.orbitframework.toolkit;

import org.json.JSONObject;

/**
 * Reads JSON values without throwing.
 */
public class JsonTool {

    /**
     * The value of key as a string, or defaultValue when it is missing or JSON null.
     */
    public static String get(JSONObject json, String key, String defaultValue) {
        if (json == null || key == null || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }
}
