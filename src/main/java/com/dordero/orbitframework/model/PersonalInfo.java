/*
 * Holds a user account record parsed from a JSON object, with nested profile, login-message and
 * settings values, and writes it back to JSON. Each key is read only when present, so absent keys
 * keep the field defaults. A value of the wrong type stops parsing at that key and leaves later
 * fields unset. create copies a record through toJson and this constructor, and isFreeUser reads
 * the groups text as a JSON array of numbers.
 */
package com.dordero.orbitframework.model;

import com.dordero.orbitframework.toolkit.SentryTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfo {
    public String uuid;
    public String mobile;
    public String email;
    public String groups;
    public String tenantId;
    public String status;

    public boolean mobileVerified = false;
    public boolean emailVerified = false;

    public Profile profile = new Profile();
    public LoginMessages loginMessages = new LoginMessages();
    public Settings settings = new Settings();

    /**
     * Keys are read in the order written here. A JSONException at "mobileVerified", for example,
     * leaves emailVerified, loginMessages, tenantId, profile and settings at their defaults, while
     * earlier fields keep their values.
     */
    public PersonalInfo(JSONObject info) {
        try {
            if (info.has("_id")) {
                this.uuid = info.getString("_id");
            }
            if (info.has("groups")) {
                // groups is kept as a string; isFreeUser expects it to hold the text of a JSON
                // array.
                this.groups = info.getString("groups");
            }
            if (info.has("email")) {
                this.email = info.getString("email");
            }
            if (info.has("mobile")) {
                this.mobile = info.getString("mobile");
            }
            if (info.has("status")) {
                this.status = info.getString("status");
            }
            if (info.has("mobileVerified")) {
                this.mobileVerified = info.getBoolean("mobileVerified");
            }
            if (info.has("emailVerified")) {
                this.emailVerified = info.getBoolean("emailVerified");
            }
            if (info.has("loginMessages")) {
                JSONObject loginMessage = info.getJSONObject("loginMessages");
                if (loginMessage.has("password")) {
                    this.loginMessages.password = loginMessage.getBoolean("password");
                }
            }
            if (info.has("tenantId")) {
                this.tenantId = info.getString("tenantId");
            }
            if (info.has("profile")) {
                JSONObject profile = info.getJSONObject("profile");
                if (profile.has("title")) {
                    this.profile.title = profile.getString("title");
                }
                if (profile.has("department")) {
                    this.profile.department = profile.getString("department");
                }
                if (profile.has("tel")) {
                    this.profile.tel = profile.getString("tel");
                }
                if (profile.has("name")) {
                    this.profile.name = profile.getString("name");
                }
                if (profile.has("company")) {
                    this.profile.company = profile.getString("company");
                }
                if (profile.has("industry")) {
                    this.profile.industry = profile.getString("industry");
                }
            }
            if (info.has("settings")) {
                JSONObject settings = info.getJSONObject("settings");
                if (settings.has("enableNotification")) {
                    this.settings.enableNotification = settings.getBoolean("enableNotification");
                }
                if (settings.has("ccMyself")) {
                    this.settings.ccMyself = settings.getBoolean("ccMyself");
                } else {
                    this.settings.ccMyself = true;
                }
                if (settings.has("emailTemplate")) {
                    this.settings.emailTemplate = settings.getString("emailTemplate");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }

    /**
     * Copies by writing to JSON and parsing the result back, so only what toJson writes reaches
     * the copy. toJson writes no groups key, so the copy's groups is null.
     */
    public static PersonalInfo create(PersonalInfo info) {
        PersonalInfo createdInfo = new PersonalInfo(info.toJson());
        return createdInfo;
    }

    /**
     * Returns true as soon as any element of the groups array equals 3. For example "[1,3]" gives
     * true and "[1,2]" gives false. A null groups, or text that is not a JSON array, gives false
     * and only prints the parse error.
     */
    public boolean isFreeUser() {
        boolean free = false;
        if (this.groups != null) {
            try {
                JSONArray groupArr = new JSONArray(this.groups);
                for (int i = 0; i < groupArr.length(); i++) {
                    if (groupArr.getInt(i) == 3) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return free;
    }

    /**
     * JSONObject.put removes the key when the value is null, so unset strings are left out of the
     * result rather than written as null.
     */
    public JSONObject toJson() {
        JSONObject info = new JSONObject();
        try {
            info.put("_id", this.uuid);
            info.put("email", this.email);
            info.put("mobile", this.mobile);
            info.put("tenantId", this.tenantId);
            info.put("status", this.status);
            info.put("mobileVerified", this.mobileVerified);
            info.put("emailVerified", this.emailVerified);

            JSONObject profile = new JSONObject();
            profile.put("title", this.profile.title);
            profile.put("department", this.profile.department);
            profile.put("tel", this.profile.tel);
            profile.put("name", this.profile.name);
            profile.put("company", this.profile.company);
            profile.put("industry", this.profile.industry);
            info.put("profile", profile);

            JSONObject loginMessage = new JSONObject();
            loginMessage.put("password", this.loginMessages.password);
            info.put("loginMessages", loginMessage);

            JSONObject setting = new JSONObject();
            setting.put("enableNotification", this.settings.enableNotification);
            setting.put("ccMyself", this.settings.ccMyself);
            setting.put("emailTemplate", this.settings.emailTemplate);
            info.put("settings", setting);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return info;
    }

    /**
     * An inner class, so each instance belongs to an enclosing PersonalInfo. password defaults to
     * true when loginMessages or its password key is absent.
     */
    public class LoginMessages {
        public boolean password = true;
    }

    /**
     * Filled only from the keys of the profile object; any absent key leaves its field null.
     */
    public class Profile {
        public String title;
        public String department;
        public String tel;
        public String name;
        public String company;
        public String industry;
    }

    /**
     * Neither the constructor nor toJson fills or writes this. As an inner class, it can only be
     * created through a PersonalInfo instance.
     */
    public class Tenant {
        public String tenantId;
        public String name;
        public String domain;
        public Tenant.Profile profile = new Tenant.Profile();

        public class Profile {
            public String logo;
            public String company_name;
            public String company_description;
            public String company_website;
            public String company_tel;
        }
    }

    /**
     * Holds the settings object's values; enableNotification defaults to false and emailTemplate
     * to null when their keys are absent.
     */
    public class Settings {
        public boolean enableNotification;
        public boolean ccMyself;
        public String emailTemplate;
    }
}
