/*
 * Contact record whose constructor turns a null name into an empty string and keeps the default
 * empty email list when given null; pinyin is never set here and stays null.
 */
package com.dordero.app.model;

import java.util.ArrayList;

public class ContactInfo {
    public String name;
    public String pinyin;
    public String uuid;
    public ArrayList<String> emails = new ArrayList<>();

    public ContactInfo(String uuid, String name, ArrayList<String> emails) {
        this.uuid = uuid;
        this.name = name==null?"":name;
        if (emails != null)
            this.emails = emails;
    }
}
