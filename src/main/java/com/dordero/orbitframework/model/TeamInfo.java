/*
 * Holds a team record: identity, company profile, visual identity colours and images,
 * splash-screen images per device and language, account plan and status. The two constructors read
 * different JSON shapes. The JSONObject one requires _id, name and domain and reads only profile
 * and two settings. The String one treats every top-level key as optional and also reads
 * splashscreen, account and status. toJson writes the profile, settings and account layout without
 * any splashscreen values.
 */
package com.dordero.orbitframework.model;

import com.dordero.orbitframework.toolkit.SentryTool;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamInfo {
    public String name;
    public String uuid;
    public String domain;

    // profile
    public String logo;
    public String company_name;
    public String company_description;
    public String company_tel;
    public String company_website;

    // plan
    public String plan;
    /**
     * Both plan fields are filled only by the String constructor, from the account object, as raw
     * strings.
     */
    public String expiredAt;

    //splashscreen
    public String splash_pad;
    public String splash_pad_en;
    public String splash_phone;
    public String splash_phone_en;

    // visual identity
    public String vi_color;
    public String vi_background_image;

    /**
     * Filled only by the String constructor, from the top-level status key.
     */
    public String status;

    /**
     * Every key here is required. A missing _id, name or domain throws and leaves that field and
     * every later one null, and so does any missing key inside profile or settings.
     */
    public TeamInfo(JSONObject info) {
        try {
            this.uuid = info.getString("_id");
            this.name = info.getString("name");
            this.domain = info.getString("domain");
            if (info.has("profile")) {
                JSONObject profile = info.getJSONObject("profile");
                // Once profile is present, all five keys must exist; a missing logo, for example,
                // leaves every profile and settings field null.
                this.logo = profile.getString("logo");
                this.company_name = profile.getString("company_name");
                this.company_description = profile.getString("company_description");
                this.company_website = profile.getString("company_website");
                this.company_tel = profile.getString("company_tel");
            }
            if (info.has("settings")) {
                JSONObject settings = info.getJSONObject("settings");
                this.vi_color = settings.getString("vi_color");
                this.vi_background_image = settings.getString("vi_background_image");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }

    /**
     * A null string, or text that is not a JSON object, leaves every field null.
     */
    public TeamInfo(String info) {
        if (info != null) {
            try {
                JSONObject jsonInfo = new JSONObject(info);
                if (jsonInfo.has("_id")) {
                    this.uuid = jsonInfo.getString("_id");
                }
                if (jsonInfo.has("name")) {
                    this.name = jsonInfo.getString("name");
                }
                if (jsonInfo.has("domain")) {
                    this.domain = jsonInfo.getString("domain");
                }
                if (jsonInfo.has("profile")) {
                    JSONObject profile = jsonInfo.getJSONObject("profile");
                    // The top-level keys are checked but these five are not, so a profile without
                    // company_tel throws here and skips settings, account and status.
                    this.logo = profile.getString("logo");
                    this.company_name = profile.getString("company_name");
                    this.company_description = profile.getString("company_description");
                    this.company_website = profile.getString("company_website");
                    this.company_tel = profile.getString("company_tel");
                }
                if (jsonInfo.has("settings")) {
                    JSONObject settings = jsonInfo.getJSONObject("settings");
                    // Splash images are grouped by device (pad, phone) and then by language. zh-cn
                    // fills splash_pad and splash_phone, en fills the _en fields, and a missing
                    // language leaves its field null.
                    if (settings.has("splashscreen")) {
                        JSONObject splashscreen = settings.getJSONObject("splashscreen");
                        if (splashscreen.has("pad")) {
                            JSONObject padObject = splashscreen.getJSONObject("pad");
                            if (padObject.has("zh-cn")) {
                                this.splash_pad = padObject.getString("zh-cn");
                            }
                            if (padObject.has("en")) {
                                this.splash_pad_en = padObject.getString("en");
                            }
                        }
                        if (splashscreen.has("phone")) {
                            JSONObject phoneObject = splashscreen.getJSONObject("phone");
                            if (phoneObject.has("zh-cn")) {
                                this.splash_phone = phoneObject.getString("zh-cn");
                            }
                            if (phoneObject.has("en")) {
                                this.splash_phone_en = phoneObject.getString("en");
                            }
                        }
                    }
                    if (settings.has("vi_color")) {
                        this.vi_color = settings.getString("vi_color");
                    }
                    if (settings.has("vi_background_image")) {
                        this.vi_background_image = settings.getString("vi_background_image");
                    }
                }
                // plan and expiredAt are kept as the raw strings; no date parsing happens here.
                if (jsonInfo.has("account")) {
                    JSONObject account = jsonInfo.getJSONObject("account");
                    if (account.has("plan")) {
                        this.plan = account.getString("plan");
                    }
                    if (account.has("expiredAt")) {
                        this.expiredAt = account.getString("expiredAt");
                    }
                }
                if (jsonInfo.has("status")) {
                    this.status = jsonInfo.getString("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
        }
    }

    /**
     * Writes no splashscreen values. JSONObject.put removes keys whose value is null, so unset
     * fields are absent from the result while the profile, settings and account objects are always
     * present.
     */
    public JSONObject toJson() {
        JSONObject info = new JSONObject();
        try {
            info.put("_id", this.uuid);
            info.put("name", this.name);
            info.put("domain", this.domain);
            JSONObject profile = new JSONObject();
            profile.put("logo", this.logo);
            profile.put("company_name", this.company_name);
            profile.put("company_description", this.company_description);
            profile.put("company_website", this.company_website);
            profile.put("company_tel", this.company_tel);
            info.put("profile", profile);
            JSONObject settings = new JSONObject();
            settings.put("vi_color", this.vi_color);
            settings.put("vi_background_image", this.vi_background_image);
            info.put("settings", settings);
            JSONObject account = new JSONObject();
            account.put("plan", this.plan);
            account.put("expiredAt", this.expiredAt);
            info.put("account", account);
            info.put("status", this.status);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return info;
    }
}
