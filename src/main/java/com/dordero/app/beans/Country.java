package com.dordero.app.beans;

import org.json.JSONObject;

/**
 * One entry of assets/country_code.json: its id, dialling code (without "+") and Chinese and
 * English names. Missing keys read as "".
 */
public class Country {
    private String id;
    private String code;
    private String name_cn;
    private String name_en;

    public Country(JSONObject json) {
        id = json.optString("id");
        code = json.optString("code");
        name_cn = json.optString("name_cn");
        name_en = json.optString("name_en");
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName_cn() {
        return name_cn;
    }

    public String getName_en() {
        return name_en;
    }
}
