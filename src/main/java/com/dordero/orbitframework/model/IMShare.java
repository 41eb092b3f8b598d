package com.dordero.orbitframework.model;

import com.dordero.orbitframework.toolkit.SentryTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One share as the share screens fill it and post it (POST /share). The server answers with one
 * showcase per recipient; recipient may hold several addresses separated by commas.
 */
public class IMShare {
    private String channel;
    private String recipient;
    private boolean ccMySelf;
    private String subject;
    private String content;
    private ArrayList<IMCollectionItem> items = new ArrayList<>();

    public IMShare() {
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setCcMySelf(boolean ccMySelf) {
        this.ccMySelf = ccMySelf;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * The message text: the e-mail body, or the description of a WeChat or QQ share.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setItems(ArrayList<IMCollectionItem> items) {
        this.items = items;
    }

    /**
     * {channel, recipient, ccMyself, subject, content (the text), items: [Item]}.
     */
    public JSONObject toJson() {
        JSONObject share = new JSONObject();
        try {
            share.put("channel", channel);
            share.put("recipient", recipient);
            share.put("ccMyself", ccMySelf);
            share.put("subject", subject);
            share.put("content", content);
            JSONArray array = new JSONArray();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    array.put(items.get(i).toJson());
                }
            }
            share.put("items", array);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return share;
    }
}
