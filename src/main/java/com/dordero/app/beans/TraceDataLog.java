/*
 * Holds one trace log entry parsed from JSON. Every key is optional, and absent keys stay null, or
 * 0 for ts. A JSONException is printed and reported through SentryTool and leaves the later fields
 * unset. The EVENT_ constants are event names, and createShowcase copies the sharing fields into a
 * new ShowCase.
 */
package com.dordero.app.beans;

import com.dordero.orbitframework.model.ShowCase;
import com.dordero.orbitframework.toolkit.SentryTool;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceDataLog {
    public String log;
    public String avatar;
    public String subject;
    public String channel;
    public String event;
    public String content;
    public String showcaseId;
    public String shareId;
    public String recipient;
    public String visitor;
    public long ts;
    public static final String EVENT_DOWNLOAD_FILE = "download_file";
    public static final String EVENT_EMAIL_READ_RECEIPT = "email_read_receipt";
    public static final String EVENT_RESHARE = "reshare";
    /**
     * Copies showcaseId into uuid and passes shareId, channel, recipient and subject through
     * unchanged; log, event, content, visitor and ts are not carried over.
     */
    public ShowCase createShowcase()
    {
        ShowCase sc = new ShowCase();
        sc.uuid = showcaseId;
        sc.shareId = this.shareId;
        sc.channel = this.channel;
        sc.recipient = this.recipient;
        sc.subject = this.subject;
        return sc;
    }
    public TraceDataLog(JSONObject json) {
        try {
            if(json.has("log"))
                this.log = json.getString("log");
            if(json.has("avatar"))
                this.avatar = json.getString("avatar");
            if(json.has("subject"))
                this.subject = json.getString("subject");
            if(json.has("channel"))
                this.channel = json.getString("channel");
            if(json.has("event"))
                this.event = json.getString("event");
            if(json.has("content"))
                this.content = json.getString("content");
            if(json.has("recipient"))
                this.recipient = json.getString("recipient");
            if(json.has("visitor"))
                this.visitor = json.getString("visitor");
            // getLong also accepts a numeric string, so "1500" and 1500 both give 1500; a
            // non-numeric value throws and ends parsing here.
            if(json.has("ts"))
                this.ts = json.getLong("ts");
            if(json.has("showcaseId"))
                this.showcaseId = json.getString("showcaseId");
            if(json.has("shareId"))
                this.shareId = json.getString("shareId");
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }
}
