/*
 * Persists a named, ordered set of collection items in Realm and moves it to and from JSON. A
 * collection is built locally (fresh uuid, "created" status, current timestamps), from server
 * JSON, or copied from another collection with create or clone. Items enter only through add,
 * which keeps at most one item per uuid, so hasItem, add and remove all key on item uuids. The
 * status field holds one of the Status strings: local constructors and clone set "created", while
 * parsed JSON takes it from the "state" key unchecked.
 */
package com.dordero.orbitframework.model;

import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.TimeTool;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMCollection extends RealmObject {
    /**
     * Realm primary key; the JSON constructor fills it from "_id" and toJson writes it back under
     * the same key.
     */
    @PrimaryKey
    private String uuid;
    private String createAt;
    private String updatedAt;
    private String name;
    private String order;
    private RealmList<IMCollectionItem> items;
    private String status;

    /**
     * Allowed values for status, stored and compared as plain strings.
     */
    public static class Status {
        public final static String deleted = "deleted";
        public final static String created = "created";
        public final static String modified = "modified";
        public final static String synced = "synced";
    }

    /**
     * Realm needs this no-argument form; it leaves every field null except an empty items list.
     */
    public IMCollection() {
        this.items = new RealmList<>();
    }
    /**
     * Both timestamps come from separate calls to the current time, so a new collection starts
     * with createAt and updatedAt set and status "created".
     */
    public IMCollection(String name) {
        this.items = new RealmList<>();
        this.uuid = BaseTool.createUuid();
        this.name = name;
        this.status = Status.created;
        this.createAt = TimeTool.getCurrentTimeFormat();
        this.updatedAt = TimeTool.getCurrentTimeFormat();
    }

    /**
     * A null id gets a random uuid instead; unlike the name-only constructor, this one leaves both
     * timestamps null.
     */
    public IMCollection(String id, String name) {
        this.items = new RealmList<>();
        if ( id != null ) {
            this.uuid = id;
        } else {
            this.uuid = BaseTool.createUuid();
        }
        this.name = name;
        this.status = Status.created;
    }

    /**
     * Keys are read in order and the first missing or mistyped key throws into the empty catch, so
     * every later field stays null. For example, JSON lacking "state" keeps uuid, name and both
     * timestamps but ends with a null status and no items. Items pass through add, so an array
     * holding two entries with the same uuid keeps only the first.
     */
    public IMCollection(JSONObject json) {
        this.items = new RealmList<>();
        try {
            this.uuid = json.getString("_id");
            this.name = json.getString("name");
            this.createAt = json.getString("createdAt");
            this.updatedAt = json.getString("updatedAt");
            this.status  = json.getString("state");
            JSONArray itemArr = json.getJSONArray("items");
            if ( itemArr != null ) {
                for ( int i=0; i< itemArr.length(); i++) {
                    add(new IMCollectionItem(itemArr.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {

        }
    }

    public RealmList<IMCollectionItem> getItems() {
        return items;
    }

    public void setItems(RealmList<IMCollectionItem> items) {
        this.items = items;
    }

    /**
     * Copies every field, status included, and adds the target's own item objects rather than
     * copies, still through add so duplicate uuids are dropped.
     */
    public static IMCollection create( IMCollection target) {
        IMCollection collection = new IMCollection();
        collection.setName(target.getName());
        collection.setUuid(target.getUuid());
        collection.setCreateAt(target.getCreateAt());
        collection.setUpdatedAt(target.getUpdatedAt());
        collection.setStatus(target.getStatus());
        for ( int i=0; i< target.getItems().size(); i++ ) {
            collection.add(target.getItems().get(i));
        }
        return collection;
    }


    /**
     * Copies the identity and timestamps but no items, and resets status to "created" whatever the
     * target held.
     */
    public static IMCollection clone( IMCollection target) {
        IMCollection collection = new IMCollection();
        collection.setName(target.getName());
        collection.setUuid(target.getUuid());
        collection.setCreateAt(target.getCreateAt());
        collection.setUpdatedAt(target.getUpdatedAt());
        collection.setStatus(Status.created);
        return collection;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Items are matched by uuid, not by object identity, so a different object with an existing
     * uuid is silently ignored.
     */
    public void add(IMCollectionItem collectionItem) {
        if ( !hasItem(collectionItem)) {
            getItems().add(collectionItem);
        }
    }


    /**
     * Drops items whose uuid equals urn, then logs a "collection"/"remove_item" stats event for
     * urn whether or not anything matched.
     */
    public void remove(String urn) {
        for (int i = 0; i < getItems().size(); i++ ) {
            if (getItems().get(i).getUuid().equals(urn)) {
                getItems().remove(i);
            }
        }

        StatsParamGen.getInstance().localizeStatsParam("collection", "remove_item", urn, "");
    }

    /**
     * Linear scan by uuid; every stored item must have a non-null uuid, since equals is called on
     * it.
     */
    public boolean hasItem(IMCollectionItem item) {
        for (int i=0; i< getItems().size(); i++) {
            if ( getItems().get(i).getUuid().equals(item.getUuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as the item overload, taking the uuid directly.
     */
    public boolean hasItem(String itemid) {
        for (int i=0; i< getItems().size(); i++) {
            if ( getItems().get(i).getUuid().equals(itemid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Items are serialized before the try block; only "_id", "name" and "items" are written, so
     * timestamps and status never appear in the output.
     */
    public JSONObject toJson() {
        JSONObject jsonCollection = new JSONObject();
        JSONArray jsonItems = new JSONArray();
        RealmList<IMCollectionItem> items = getItems();
        for ( int i=0; i< items.size(); i++) {
            jsonItems.put(items.get(i).toJson());
        }

        try {
            jsonCollection.put("_id", getUuid());
            jsonCollection.put("name", getName());
            jsonCollection.put("items", jsonItems);
        } catch ( JSONException e) {

        }

        return jsonCollection;
    }
}
