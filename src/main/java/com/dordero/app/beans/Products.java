/*
 * Builds a product from a JSON object: id and name are required, while acl, cover thumbnail and
 * timestamps are optional. Parse errors are printed and reported through SentryTool, which leaves
 * the object partly filled.
 */
package com.dordero.app.beans;

import com.dordero.orbitframework.toolkit.SentryTool;

import org.json.JSONException;
import org.json.JSONObject;

public class Products {
    public String _id;
    public String name;
    public boolean shareable = false;
    public String thumbnail;
    public String createdAt = "";
    public String updatedAt = "";
    public Products(JSONObject json)
    {

        try {
            // _id and name are read without a has check, so if either is absent getString throws
            // and every field after it keeps its default.
            _id = json.getString("_id");
            // Defaults to true; only acl.shareable, when acl is an object, overrides it.
            this.shareable = true;
            if(json.has("acl"))
            {
                if(!"null".equals(json.getString("acl")))
                {
                    JSONObject a = json.getJSONObject("acl");
                    if(a.has("shareable"))
                    {
                        shareable = a.getBoolean("shareable");
                    }
                }

            }
            name = json.getString("name");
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
            if(json.has("createdAt"))
                createdAt = json.getString("createdAt");
            if(json.has("updatedAt"))
                updatedAt = json.getString("updatedAt");
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }
}
