/*
 * Keeps IMCollection rows in a Realm under a status lifecycle: "created" for new local rows,
 * "modified" for local edits, "synced" for server copies and "deleted" for soft deletes. Local
 * edits run in a transaction on mRealm, record a stats entry through StatsParamGen, and then post
 * a SyncMessage on the default EventBus. Server data comes in through createFromJson and
 * createFromJsonArray, which merge by status and updatedAt and post no SyncMessage. Soft-deleted
 * rows stay until deleteRealById or deleteAllSynced removes rows, and deleteInvalidItem purges
 * items that no live collection holds. Every method uses the mRealm inherited from DataService, so
 * calls must stay on the thread that owns that Realm.
 */
package com.dordero.orbitframework.modules.dataservice;

import android.util.Log;

import com.dordero.app.message.SyncMessage;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.IMCache;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.TimeTool;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionService extends DataService {

    /**
     * Binds to a Realm supplied by the caller, which keeps ownership of that instance and its
     * thread.
     */
    public CollectionService(Realm realm) {
        super(realm);
    }

    /**
     * Relies on the DataService no-arg constructor, which opens the default Realm, so close must
     * be called when done.
     */
    public CollectionService() {

    }

    /**
     * Builds a new collection named addName that takes the source's item list, marks it "created",
     * upserts it, logs a "create" stats entry with -1 in place of an item count, and posts
     * SyncMessage. The returned object is the unmanaged instance passed to Realm, not the managed
     * copy Realm stores.
     */
    public IMCollection copy(IMCollection collection, String addName) {
        final IMCollection newCollection = new IMCollection(addName);

        mRealm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        newCollection.setItems(collection.getItems());
                        newCollection.setStatus("created");
                        // Upserts by primary key; the managed copy it returns is discarded, so
                        // later changes to newCollection do not reach the database.
                        realm.copyToRealmOrUpdate(newCollection);
                    }
                }
        );
        StatsParamGen.getInstance()
                .localizeStatsParam("collection",
                        "create",
                        newCollection.getUuid(),
                        StatsParamGen.StatsValueFactory.createCollectionValue(newCollection.getName(), -1));
        EventBus.getDefault().post(new SyncMessage());
        return newCollection;
    }

    /**
     * Creates a collection from addName with status "created" and the current time as updatedAt,
     * stores it, then records stats and posts SyncMessage the same way copy does.
     */
    public IMCollection createOrUpdate(String addName) {
        final IMCollection c = new IMCollection(addName);
        mRealm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        c.setStatus("created");
                        c.setUpdatedAt(TimeTool.getCurrentTimeFormat());
                        realm.copyToRealmOrUpdate(c);
                    }
                }
        );
        StatsParamGen.getInstance()
                .localizeStatsParam("collection",
                        "create",
                        c.getUuid(),
                        StatsParamGen.StatsValueFactory.createCollectionValue(c.getName(), -1));
        EventBus.getDefault().post(new SyncMessage());
        return c;
    }

    /**
     * Stores a collection that came from the server: a clone marked "synced" gets each source item
     * upserted first and the managed item added, then the clone is upserted. Records no stats
     * entry and posts no SyncMessage.
     */
    public void createOrUpdate(IMCollection c) {
        final IMCollection collection = c;
        final IMCollection c2 = IMCollection.clone(collection);
        c2.setStatus("synced");
        mRealm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Each item is upserted before it is added, so c2.add receives the managed
                        // copy; two source items with the same uuid upsert the same row.
                        for (int i = 0; i < collection.getItems().size(); i++) {
                            IMCollectionItem item = realm.copyToRealmOrUpdate(collection.getItems().get(i));
                            c2.add(item);
                        }
                        realm.copyToRealmOrUpdate(c2);
                    }
                }
        );
    }

    /**
     * Same storage steps as createOrUpdate(IMCollection), but the clone is marked "modified" so it
     * counts as a local edit, and a "reorder_items" stats entry with an empty value and a
     * SyncMessage follow.
     */
    public void updateCollection(IMCollection c) {
        final IMCollection collection = c;
        final IMCollection c2 = IMCollection.clone(collection);
        c2.setStatus("modified");
        mRealm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (int i = 0; i < collection.getItems().size(); i++) {
                            IMCollectionItem item = realm.copyToRealmOrUpdate(collection.getItems().get(i));
                            c2.add(item);
                        }
                        realm.copyToRealmOrUpdate(c2);
                    }
                }
        );
        StatsParamGen.getInstance()
                .localizeStatsParam("collection",
                        "reorder_items",
                        c.getUuid(),
                        "");
        EventBus.getDefault().post(new SyncMessage());
    }

    /**
     * When the uuid matches, renames the collection and sets updatedAt to now. A "created" row
     * keeps that status, while any other status, including "synced" and "deleted", becomes
     * "modified". SyncMessage is posted even when no collection matches.
     */
    public void rename(String uuid, String to) {
        IMCollection collection = mRealm.where(IMCollection.class).equalTo("uuid", uuid).findFirst();
        if (collection != null) {
            final IMCollection c = collection;
            final String vto = to;
            mRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            c.setName(vto);
                            if (!c.getStatus().equals("created")) {
                                c.setStatus("modified");
                            }
                            c.setUpdatedAt(TimeTool.getCurrentTimeFormat());
                        }
                    }
            );
            // Runs after the transaction, so the stats value carries the new name and the current
            // item count.
            StatsParamGen.getInstance()
                    .localizeStatsParam("collection",
                            "rename",
                            collection.getUuid(),
                            StatsParamGen.StatsValueFactory.createCollectionValue(collection.getName(), collection.getItems().size()));
        }
        EventBus.getDefault().post(new SyncMessage());
    }

    /**
     * Resolves the uuid, delegates to the private add, and posts SyncMessage whatever the outcome.
     * It then queries again, so the caller gets the current managed row, or null for an unknown
     * uuid.
     */
    public IMCollection add(String uuid, final List<IMCollectionItem> items) {
        final IMCollection collection = mRealm.where(IMCollection.class).equalTo("uuid", uuid).findFirst();
        add(collection, items);
        EventBus.getDefault().post(new SyncMessage());
        return mRealm.where(IMCollection.class).equalTo("uuid", uuid).findFirst();
    }

    /**
     * Does nothing when the collection or the list is null. An empty list still marks the
     * collection "modified" (unless it is "created") and sets a new updatedAt.
     */
    private void add(final IMCollection collection, final List<IMCollectionItem> items) {
        if (collection != null && items != null) {
            // Recorded before the write, so the stats entry is logged even if the transaction
            // throws.
            StatsParamGen.getInstance()
                    .localizeStatsParam("collection",
                            "add_item",
                            collection.getUuid(),
                            "");

            mRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            for (int i = 0; i < items.size(); i++) {
                                Log.w("imlink", "ResourceId = " + items.get(i).getResourceId());
                                realm.copyToRealmOrUpdate(items.get(i));
                                collection.add(items.get(i));
                            }
                            if (!collection.getStatus().equals("created")) {
                                collection.setStatus("modified");
                            }
                            collection.setUpdatedAt(TimeTool.getCurrentTimeFormat());
                            realm.copyToRealmOrUpdate(collection);
                        }
                    }
            );
        }
    }

    /**
     * Marks the collection "modified" unless it is still "created", then calls its remove with the
     * item uuid; unlike add, it leaves updatedAt unchanged and records no stats entry.
     */
    private void remove(final IMCollection collection, final String uuid) {
        mRealm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if (!collection.getStatus().equals("created")) {
                            collection.setStatus("modified");
                        }
                        collection.remove(uuid);
                    }
                }
        );
    }

    /**
     * id is the collection uuid and uuid is the item uuid. An unknown collection is ignored, but
     * SyncMessage is still posted.
     */
    public void remove(String id, String uuid) {
        IMCollection collection = mRealm.where(IMCollection.class).equalTo("uuid", id).findFirst();
        if (collection != null) {

            remove(collection, uuid);
        }

        EventBus.getDefault().post(new SyncMessage());
    }

    /**
     * Live results that leave out soft-deleted rows and include every other status.
     */
    public RealmResults<IMCollection> findAllExceptDelete() {
        return mRealm.where(IMCollection.class).notEqualTo("status", "deleted").findAll();
    }

    public RealmResults<IMCollection> findAll() {
        return mRealm.where(IMCollection.class).findAll();
    }

    public IMCollection findById(String id) {
        return mRealm.where(IMCollection.class).equalTo("uuid", id).findFirst();
    }

    /**
     * Hard delete that removes the row, unlike deleteById, which only sets "deleted". Posts no
     * SyncMessage.
     */
    public void deleteRealById(String id) {
        final IMCollection result = mRealm.where(IMCollection.class).equalTo("uuid", id).findFirst();
        if (result != null) {
            mRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            result.deleteFromRealm();
                        }
                    }
            );
        }
    }

    /**
     * Removes only "synced" rows; rows in "created", "modified" or "deleted" state stay.
     */
    public void deleteAllSynced() {
        final RealmResults<IMCollection> results = mRealm
                .where(IMCollection.class)
                .equalTo("status", "synced")
                .findAll();
        mRealm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        results.deleteAllFromRealm();
                    }
                }
        );
    }

    /**
     * Overrides the base version, which wipes every object in the Realm, and removes only
     * IMCollection rows, so items and other classes stay.
     */
    @Override
    public void deleteAll() {
        final RealmResults<IMCollection> results = mRealm.where(IMCollection.class).findAll();
        mRealm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        results.deleteAllFromRealm();
                    }
                }
        );
    }

    /**
     * Purges orphaned items: for each stored item, one query checks whether any non-deleted
     * collection lists its uuid, and items found in none go to CollectionItemService.delete. Items
     * held only by soft-deleted collections count as orphans, and n items cost n queries.
     */
    public void deleteInvalidItem() {
        CollectionItemService collectionItemService = new CollectionItemService();
        // The finally block closes the helper service even if a query or a delete throws.
        try {
            RealmResults<IMCollectionItem> collectionItems = collectionItemService.findAll();
            RealmResults<IMCollection> collections;
            // Orphans are gathered during the scan and deleted afterwards, so the live
            // collectionItems results being indexed do not change mid-scan.
            List<IMCollectionItem> deleteItems = new ArrayList<>();
            for (int i = 0; i < collectionItems.size(); i++) {
                collections = mRealm
                        .where(IMCollection.class)
                        .notEqualTo("status", "deleted")
                        .equalTo("items.uuid", collectionItems.get(i).getUuid())
                        .findAll();
                if (collections.size() == 0) {
                    deleteItems.add(collectionItems.get(i));
                }
            }
            for (int i = 0; i < deleteItems.size(); i++) {
                collectionItemService.delete(deleteItems.get(i));
            }
        } finally {
            collectionItemService.close();
        }

    }

    /**
     * Soft delete: sets "deleted" so findAllExceptDelete hides the row while it stays stored, logs
     * a "delete" stats entry, and posts SyncMessage even when nothing matches.
     */
    public void deleteById(String uuid) {
        final IMCollection result = mRealm.where(IMCollection.class).equalTo("uuid", uuid).findFirst();
        if (result != null) {
            mRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            result.setStatus("deleted");
                        }
                    }
            );
            StatsParamGen.getInstance()
                    .localizeStatsParam("collection",
                            "delete",
                            result.getUuid(),
                            StatsParamGen.StatsValueFactory.createCollectionValue(result.getName(), -1));
        }
        EventBus.getDefault().post(new SyncMessage());
    }

    /**
     * Returns false for a null id, an unknown collection, or when hasItem finds no match;
     * soft-deleted collections are still checked.
     */
    public boolean existItem(String collectionId, String itemId) {
        if (collectionId != null && itemId != null) {
            IMCollection collection = this.findById(collectionId);
            if (collection != null) {
                return collection.hasItem(itemId);
            }

        }
        return false;
    }

    /**
     * Merges the server list in one transaction and stores etag. A server entry with no local row
     * or a "synced" one is stored, a "modified" one is replaced only when the interval is
     * negative, and "created" or "deleted" rows are kept. Example: local A "synced", B "modified",
     * C "created", and the server sends only A. A is overwritten, the deletion pass marks B
     * "deleted", and C stays.
     */
    public void createFromJsonArray(JSONArray array, String etag) {
        final JSONArray jsonArray = array;
        final String vetag = etag;
        final HashMap<String, IMCollection> collectionHashMap = new HashMap<>();
        // Queried before any server rows are written; these live results are what the deletion
        // pass walks.
        final RealmResults<IMCollection> allCollection = mRealm
                .where(IMCollection.class)
                .findAll();
        // A null array writes nothing, not even the etag.
        if (jsonArray != null) {

            mRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {

                            boolean parseFailed = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    IMCollection serverCollection = new IMCollection(obj);
                                    // Only uuids that reach this map survive the deletion pass
                                    // below. If any entry fails to parse, the deletion pass is
                                    // skipped.
                                    collectionHashMap.put(serverCollection.getUuid(), serverCollection);
                                    // findById reads through mRealm, the same instance this
                                    // transaction runs on, so it sees rows written earlier in this
                                    // loop.
                                    IMCollection localCollection = findById(serverCollection.getUuid());
                                    if (localCollection != null) {
                                        if ("synced".equals(localCollection.getStatus())) {
                                            realm.copyToRealmOrUpdate(serverCollection);
                                        } else if ("modified".equals(localCollection.getStatus())) {
                                            // Only a negative interval lets the server copy win;
                                            // zero or a positive value keeps the local edit.
                                            long intervalTime = TimeTool.getTimeInterval(serverCollection.getUpdatedAt(), localCollection.getUpdatedAt());
                                            if (intervalTime < 0) {
                                                realm.copyToRealmOrUpdate(serverCollection);
                                            }
                                        }
                                    } else {
                                        realm.copyToRealmOrUpdate(serverCollection);
                                    }
                                } catch (JSONException e) {
                                    // Later entries are still merged, but this flag stops the
                                    // deletion pass below.
                                    parseFailed = true;
                                    e.printStackTrace();
                                    SentryTool.uploadErrorMessage(e);
                                }
                            }
                            // Every local collection missing from the server array is marked
                            // "deleted", except one still "created": it has not been sent yet.
                            // Skipped when the server array was not fully parsed.
                            for (int j = 0; !parseFailed && j < allCollection.size(); j++) {
                                IMCollection collection = allCollection.get(j);
                                if (!collectionHashMap.containsKey(collection.getUuid()) && !"created".equals(collection.getStatus())) {
                                    collection.setStatus("deleted");
                                    realm.copyToRealmOrUpdate((collection));
                                }
                            }
                            // The etag is stored under the collections endpoint key in the same
                            // transaction, even when some entries failed to parse.
                            mRealm.copyToRealmOrUpdate(new IMCache(OrbitCache.apiBase + "/collection/collections/", "", "", vetag));
                        }
                    }
            );

        }
    }

    /**
     * Merges one server collection by the same status rules as createFromJsonArray: a row to
     * replace is first hard-deleted and then stored as "synced" through
     * createOrUpdate(IMCollection). Local "created" or "deleted" rows are left alone, and no
     * SyncMessage is posted.
     */
    public void createFromJson(JSONObject obj) {
        IMCollection serverCollection = new IMCollection(obj);
        IMCollection localCollection = findById(serverCollection.getUuid());
        if (localCollection != null) {
            if ( localCollection.getStatus().equals("synced")) {
                // The delete and the store run as two separate transactions, so a failure between
                // them leaves no local row for this uuid.
                this.deleteRealById(serverCollection.getUuid());
                this.createOrUpdate(serverCollection);
            } else if (localCollection.getStatus().equals("modified")) {
                long intervalTime = TimeTool.getTimeInterval(serverCollection.getUpdatedAt(),
                        localCollection.getUpdatedAt());
                if (intervalTime < 0) {
                    this.deleteRealById(serverCollection.getUuid());
                    this.createOrUpdate(serverCollection);
                }
            }

        } else {
            this.createOrUpdate(serverCollection);
        }
    }

    /**
     * Writes whatever status string is given, without checks, and changes neither updatedAt nor
     * posts SyncMessage.
     */
    public void setStatus(String id, String status) {
        final IMCollection result = mRealm.where(IMCollection.class).equalTo("uuid", id).findFirst();
        if (result != null) {
            final String finalStatus = status;
            mRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            result.setStatus(finalStatus);
                        }
                    }
            );
        }
    }

    /**
     * Sets "modified" on every listed collection, except ones still "created". Nothing is written
     * or posted for a null or empty list.
     */
    public void deleteItemForAll(ArrayList<IMCollection> collections, IMCollectionItem collectionItem) {
        // Removes the item's uuid from each listed collection and upserts it, leaving updatedAt
        // untouched; collectionItem must be non-null whenever the list is non-empty.
        if (collections != null && collections.size() > 0) {
            mRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            for (int j = 0; j < collections.size(); j++) {
                                collections.get(j).remove(collectionItem.getUuid());
                                if (!collections.get(j).getStatus().equals("created")) {
                                    collections.get(j).setStatus("modified");
                                }
                                realm.copyToRealmOrUpdate(collections.get(j));
                            }
                        }
                    }
            );
            EventBus.getDefault().post(new SyncMessage());
        }
    }
}
