/*
 * Models a shared collection of IMCollectionItem entries parsed from JSON, with identifying
 * strings and view and download statistics. The constructor fills content first. The count methods
 * then match statistic keys against the uuids in content through exist, so only entries for items
 * in content are counted. toJson writes back only _id, shareId, channel, recipient and subject.
 * Channel lists the string values for the channel field.
 */
package com.dordero.orbitframework.model;

import com.dordero.orbitframework.toolkit.SentryTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCase {
    public String uuid;
    public String type;
    public String memberId;
    public String tenantId;
    public String shareId;
    public String channel;
    public String subject;
    public String recipient;
    public boolean changed;
    public String createdAt;
    public String updatedAt;
    public List<IMCollectionItem> content = new ArrayList<>();
    public Stats stats = new Stats();

    public ShowCase() {
    }

    /**
     * Keys are read in order, and a JSONException stops parsing at that point, so later fields
     * keep their defaults.
     */
    public ShowCase(JSONObject showCase) {
        try {
            if (showCase.has("_id")) {
                this.uuid = showCase.getString("_id");
            }
            if (showCase.has("type")) {
                this.type = showCase.getString("type");
            }
            if (showCase.has("memberId")) {
                this.memberId = showCase.getString("memberId");
            }
            if (showCase.has("tenantId")) {
                this.tenantId = showCase.getString("tenantId");
            }
            if (showCase.has("shareId")) {
                this.shareId = showCase.getString("shareId");
            }
            if (showCase.has("channel")) {
                this.channel = showCase.getString("channel");
            }
            if (showCase.has("subject")) {
                this.subject = showCase.getString("subject");
            }
            if (showCase.has("recipient")) {
                this.recipient = showCase.getString("recipient");
            }
            if (showCase.has("changed")) {
                this.changed = showCase.getBoolean("changed");
            }
            if (showCase.has("createdAt")) {
                this.createdAt = showCase.getString("createdAt");
            }
            if (showCase.has("updatedAt")) {
                this.updatedAt = showCase.getString("updatedAt");
            }
            if (showCase.has("content")) {
                JSONArray jsonContent = showCase.getJSONArray("content");
                for (int i = 0; i < jsonContent.length(); i++) {
                    // Each array element must be an object. The first element that is not one
                    // throws, which keeps the items already added and leaves stats unread.
                    this.content.add(new IMCollectionItem(jsonContent.getJSONObject(i)));
                }
            }
            if (showCase.has("stats")) {
                JSONObject jsonStatus = showCase.getJSONObject("stats");
                // Once stats is present, emailRead, visit, viewNameCard and reshare must each be
                // an object with an integer count. A missing one throws and skips everything after
                // it; for example, with no visit, viewNameCard, downloadFile, reshare and
                // viewContent stay at their defaults.
                this.stats.emailRead.count = jsonStatus.getJSONObject("emailRead").getInt("count");
                this.stats.visit.count = jsonStatus.getJSONObject("visit").getInt("count");
                this.stats.viewNameCard.count = jsonStatus.getJSONObject("viewNameCard").getInt("count");
                if (jsonStatus.has("downloadFile")) {
                    // Kept as raw JSON whose keys are item uuids and whose values are objects with
                    // a count; getDownloadFileCount reads it.
                    this.stats.downloadFile = jsonStatus.getJSONObject("downloadFile");
                }
                this.stats.reshare.count = jsonStatus.getJSONObject("reshare").getInt("count");
                if (jsonStatus.has("viewContent")) {
                    this.stats.viewContent = jsonStatus.getJSONObject("viewContent");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }

    /**
     * Counts the content entries as parsed, duplicates included.
     */
    public int getFileCount() {
        return this.content.size();
    }

    /**
     * Sums count over the downloadFile entries whose key matches a content uuid. For example,
     * {a:{count:2}, b:{count:5}} with only a in content gives 2. A malformed entry throws, and the
     * sum gathered before it is returned.
     */
    public int getDownloadFileCount() {
        int count = 0;

        try {
            if (this.stats.downloadFile != null) {
                Iterator<String> it = this.stats.downloadFile.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (exist(key)) {
                        count += this.stats.downloadFile.getJSONObject(key).getInt("count");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }

        return count;
    }

    /**
     * Counts matching keys in viewContent without reading their values, so each matching key adds
     * 1. For example, keys a and x with only a in content give 1.
     */
    public int getViewFileCount() {
        int count = 0;

        if (this.stats.viewContent != null) {
            Iterator<String> it = this.stats.viewContent.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (exist(key)) {
                    count ++;
                }
            }
        }

        return count;
    }

    /**
     * Scans content in order and compares uuid with each item's getUuid. The count methods call it
     * once per key, so the cost grows with keys times items.
     */
    public boolean exist(String uuid) {
        boolean z;
        for (int i = 0; i < content.size(); i++) {
            if (content.get(i).getUuid().equals(uuid)) {
                z = true;
                return z;
            }
        }
        z = false;
        return z;
    }

    /**
     * Returns the first item whose uuid matches, or null when none does.
     */
    public IMCollectionItem getItem(String uuid) {
        IMCollectionItem item;
        for (int i = 0; i < content.size(); i++) {
            if (content.get(i).getUuid().equals(uuid)) {
                item = content.get(i);
                return item;
            }
        }
        item = null;
        return item;
    }

    /**
     * Writes only the non-null values of these five fields. memberId, tenantId, type, changed, the
     * dates, content and stats are not written.
     */
    public JSONObject toJson() {
        JSONObject showcase = new JSONObject();
        try {
            if (this.uuid != null) {
                showcase.put("_id", this.uuid);
            }
            if (this.shareId != null) {
                showcase.put("shareId", this.shareId);
            }
            if (this.channel != null) {
                showcase.put("channel", this.channel);
            }
            if (this.recipient != null) {
                showcase.put("recipient", this.recipient);
            }
            if (this.subject != null) {
                showcase.put("subject", this.subject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return showcase;
    }

    public class ReadAttr {
        public int count;
    }

    public class Stats {
        public ReadAttr emailRead = new ReadAttr();
        public ReadAttr visit = new ReadAttr();
        /**
         * The constructor never fills visitViaEmail, so its count stays 0.
         */
        public ReadAttr visitViaEmail = new ReadAttr();
        public ReadAttr viewNameCard = new ReadAttr();
        public JSONObject downloadFile;
        public ReadAttr reshare = new ReadAttr();
        public JSONObject viewContent;

        public Stats() {
        }
    }

    /**
     * Holds constants for the channel field; each value is the plain lowercase name.
     */
    public static class Channel {
        public static final String email = "email";
        public static final String wechat = "wechat";
        public static final String moment = "moment";
        public static final String facebook = "facebook";
        public static final String twitter = "twitter";
        public static final String qq = "qq";
        public static final String url = "url";
        public static final String qrcode = "qrcode";
    }
}
