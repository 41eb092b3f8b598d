/*
 * Builds an article from a JSON object, copying each key that is present and leaving absent ones
 * at their defaults. A JSONException is printed and reported through SentryTool rather than
 * thrown, so the object can end up half filled.
 */
package com.dordero.app.beans;

import com.dordero.orbitframework.toolkit.SentryTool;

import org.json.JSONException;
import org.json.JSONObject;

public class Article {
    public String _id;
    public String content;
    public String thumbnail;
    public boolean shareable = false;
    public String name;
    public String createdAt = "";
    public String updatedAt = "";
    /**
     * Set from the constructor argument, not from the JSON; OrbitTool passes either an empty
     * string or the topic uri the article was listed under.
     */
    public String parent_id;
    public Article(JSONObject json,String parent_id)
    {

        try {
            this.parent_id = parent_id;
            if(json.has("_id"))
                _id = json.getString("_id");
            // Becomes true once parsing starts; only an acl object that has a shareable key can
            // turn it off.
            this.shareable = true;
            if(json.has("acl"))
            {
                // getString turns a JSON null into the text "null", so this check skips an acl set
                // to null before getJSONObject would fail on it.
                if(!"null".equals(json.getString("acl")))
                {
                    JSONObject a = json.getJSONObject("acl");
                    if(a.has("shareable"))
                    {
                        shareable = a.getBoolean("shareable");
                    }
                }

            }
            if(json.has("content"))
                this.content = json.getString("content");
            if(json.has("cover"))
            {
                JSONObject cover = json.getJSONObject("cover");
                if(cover.has("current"))
                {
                    JSONObject current = cover.getJSONObject("current");
                    if(current.has("thumbnail"))
                        thumbnail = current.getString("thumbnail");
                }
            }
            if(json.has("name"))
                this.name = json.getString("name");
            if(json.has("createdAt"))
                this.createdAt = json.getString("createdAt");
            if(json.has("updatedAt"))
                this.updatedAt = json.getString("updatedAt");
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }

}
