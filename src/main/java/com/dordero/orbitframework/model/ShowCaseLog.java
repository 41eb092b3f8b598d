/*
 * Holds one log entry for a shared item, parsed from a JSON object whose keys are all optional.
 * Absent keys leave the strings null and ts at 0.
 */
package com.dordero.orbitframework.model;

import android.util.Log;

import com.dordero.orbitframework.toolkit.SentryTool;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowCaseLog {
    public String content;
    public long ts;
    public String avatar;
    public String visitor;
    public String via;
    public String city;

    public ShowCaseLog(JSONObject showCaseLog) {
        try {
            // Logs the whole raw entry at warning level before any field is read.
            Log.w("showcase-log", "showCaseLog = " + showCaseLog.toString());
            if (showCaseLog.has("content")) {
                this.content = showCaseLog.getString("content");
            }
            if (showCaseLog.has("ts")) {
                // ts is read as a long. A value that cannot be read as a number throws and leaves
                // avatar, visitor, via and city null.
                this.ts = showCaseLog.getLong("ts");
            }
            if (showCaseLog.has("avatar")) {
                this.avatar = showCaseLog.getString("avatar");
            }
            if (showCaseLog.has("visitor")) {
                this.visitor = showCaseLog.getString("visitor");
            }
            if (showCaseLog.has("via")) {
                this.via = showCaseLog.getString("via");
            }
            if (showCaseLog.has("city")) {
                this.city = showCaseLog.getString("city");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }


}
