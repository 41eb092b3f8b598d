/*
 * Holds metadata for one file parsed from JSON and picks a drawable for it by MIME type. Both
 * constructors first reset every field to "" or 0, so keys that are absent, or that come after a
 * parsing failure, keep those defaults. The JSONObject form requires createdAt and updatedAt,
 * while the string form treats them as optional. toJson writes the fields back out, and
 * createMetas maps a JSONArray through the JSONObject constructor.
 */
package com.dordero.orbitframework.model;

import com.dordero.app.utility.Utils;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.SentryTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meta data class
 */
public class Meta {

    public String url;
    public String name;
    public String fileName;
    public String description;
    public String size;
    public String mimeType;
    public int version;
    public String createdAt;
    public String updatedAt;
    public String thumbnail;

    /**
     * Required keys are read with getString and getInt, so the first missing one throws and every
     * field after it in this order stays at its default. The error is printed and sent through
     * SentryTool, and the object is still created.
     */
    public Meta(JSONObject meta){
        this.url = "";
        this.name = "";
        this.fileName = "";
        this.description = "";
        this.size = "";
        this.mimeType = "";
        this.version = 0;
        this.createdAt = "";
        this.updatedAt = "";
        this.thumbnail = "";

        try {
            this.name = meta.getString("name");
            this.fileName = meta.getString("fileName");
            //Make sure define has description field or not
            if(meta.has("description")){
                this.description = meta.getString("description");
            }
            this.url = meta.getString("url");
            this.size = meta.getString("size");
            this.mimeType = meta.getString("mimeType");
            this.version = meta.getInt("version");
            this.createdAt = meta.getString("createdAt");
            this.updatedAt = meta.getString("updatedAt");
            if(meta.has("thumbnail")){
                this.thumbnail = meta.getString("thumbnail");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }

    }

    /**
     * Works like the JSONObject constructor but parses the text itself. Invalid JSON leaves every
     * field at its default.
     */
    public Meta(String json){
        this.url = "";
        this.name = "";
        this.fileName = "";
        this.description = "";
        this.size = "";
        this.mimeType = "";
        this.version = 0;
        this.createdAt = "";
        this.updatedAt = "";
        this.thumbnail = "";

        try {
            JSONObject meta = new JSONObject(json);
            this.name = meta.getString("name");
            this.fileName = meta.getString("fileName");
            //Make sure define has description field or not
            if(meta.has("description")){
                this.description = meta.getString("description");
            }
            this.url = meta.getString("url");
            this.size = meta.getString("size");
            this.mimeType = meta.getString("mimeType");
            this.version = meta.getInt("version");
            if(meta.has("createdAt")){
                this.createdAt = meta.getString("createdAt");
            }
            if(meta.has("updatedAt")){
                this.updatedAt = meta.getString("updatedAt");
            }
            if(meta.has("thumbnail")){
                this.thumbnail = meta.getString("thumbnail");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }

    }

    /**
     * Writes every field except updatedAt. Each of those keys is always present, even as "" or 0,
     * and a put failure is ignored.
     */
    public JSONObject toJson() {
        JSONObject meta = new JSONObject();
        try {
            meta.put("name", this.name);
            meta.put("fileName", this.fileName);
            meta.put("description", this.description);
            meta.put("url", this.url);
            meta.put("size", this.size);
            meta.put("mimeType", this.mimeType);
            meta.put("version", this.version);
            meta.put("createdAt", this.createdAt);
            meta.put("thumbnail", this.thumbnail);
        } catch (JSONException e) {
        }
        return meta;
    }

    /**
     * Converts each element in order. If an element is not a JSON object, the loop stops there and
     * the list holds only the elements before it; for example, [obj, 5, obj] gives one Meta.
     */
    public static List<Meta> createMetas(JSONArray jsonArray) {
        List<Meta> metaList = new ArrayList<>();
        try{
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                metaList.add(new Meta(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }

        return metaList;
    }

    /**
     * size is kept as a string, so a Meta whose size was missing holds "" and Long.parseLong
     * throws NumberFormatException here.
     */
    public long getSize(){
        return Long.parseLong(this.size);
    }

    public String getSizeMB(){
        long fileSize = Long.parseLong(this.size);
        return BaseTool.getSizeString(fileSize);
    }

    /**
     * Checks run one after another on the MIME type, and each match overwrites resId, so the last
     * matching rule wins. A null MIME type returns the unknown bitmap. For example,
     * "image/vnd.adobe.photoshop" first gets the image bitmap and then the PSD one.
     */
    public int getThumbnailResId(){
        int resId = R.drawable.bitmap_unknown;
        if(mimeType != null){
            if(mimeType.contains("image")){
                resId = R.drawable.bitmap_image;
                if(mimeType.contains("photoshop")){
                    resId = R.drawable.bitmap_psd;
                }
            }
            if(mimeType.contains("video")){
                resId = R.drawable.bitmap_video;
            }
            if(mimeType.contains("pdf")){
                resId = R.drawable.bitmap_pdf;
            }
            // Office documents can arrive with a zip MIME type, so the file name decides between
            // the Word, Excel and PowerPoint icons. A plain zip keeps the zip icon.
            if(mimeType.contains("zip")){
                resId = R.drawable.bitmap_zip;
                if(Utils.isWordFile(fileName)){
                    resId = R.drawable.bitmap_word;
                }
                if(Utils.isExcelFile(fileName)){
                    resId = R.drawable.bitmap_xls;
                }
                // PPT zip file
                if(Utils.isPPTFile(fileName)){
                    resId = R.drawable.bitmap_ppt;
                }
            }
            if(mimeType.contains("rar")){
                resId = R.drawable.bitmap_rar;
            }
            // For this MIME type, the generic office icon is the fallback when the file name
            // matches none of the three checks.
            if(mimeType.contains("application/x-msi")){
                resId = R.drawable.default_office;
                if(Utils.isWordFile(fileName)){
                    resId = R.drawable.bitmap_word;
                }
                if(Utils.isExcelFile(fileName)){
                    resId = R.drawable.bitmap_xls;
                }
                if(Utils.isPPTFile(fileName)){
                    resId = R.drawable.bitmap_ppt;
                }
            }
            // These MIME-type checks come last, so when Utils recognizes the type they override
            // any icon chosen above.
            if(Utils.checkWordFile(mimeType)){
                resId = R.drawable.bitmap_word;
            }
            if(Utils.checkExcelFile(mimeType)){
                resId = R.drawable.bitmap_xls;
            }
            if(Utils.checkPPTFile(mimeType)){
                resId = R.drawable.bitmap_ppt;
            }
        }
        return resId;
    }
}
