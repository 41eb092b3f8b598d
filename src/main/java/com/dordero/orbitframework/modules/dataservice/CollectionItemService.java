/*
 * Looks up and deletes IMCollectionItem records in Realm. Deleting one item first flags every
 * IMCollection that holds it as "modified", then removes the item; deleting a list only removes
 * the items, in one transaction.
 */
package com.dordero.orbitframework.modules.dataservice;

import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class CollectionItemService extends DataService {

    public CollectionItemService() {
        super();
    }

    public CollectionItemService(Realm realm) {
        super(realm);
    }

    public RealmResults<IMCollectionItem> findAll() {
        return mRealm.where(IMCollectionItem.class).findAll();
    }

    public IMCollectionItem findById(String id) {
        return mRealm.where(IMCollectionItem.class).equalTo("uuid", id).findFirst();
    }

    /**
     * Does nothing for a null item, a null uuid or a uuid with no stored record. hasItem is given
     * the caller's object, while the deletion uses the stored record found by uuid.
     */
    public void delete(final IMCollectionItem collectionItem) {
        if (collectionItem != null && collectionItem.getUuid() != null) {
            final IMCollectionItem find = mRealm.where(IMCollectionItem.class).equalTo("uuid", collectionItem.getUuid()).findFirst();
            if (find != null) {
                // 首先更新collection的状态
                final RealmResults<IMCollection> localCollections = mRealm.where(IMCollection.class).findAll();

                // The status change commits in its own transaction before the deletion, so the
                // item still exists when hasItem runs.
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (int i = 0; i < localCollections.size(); i++) {
                            if (localCollections.get(i).hasItem(collectionItem)) {
                                // item is in this collection.
                                // modify this collection's status
                                localCollections.get(i).setStatus("modified");
                            }
                        }
                    }
                });

                // 然后再删除CollectionItem
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        find.deleteFromRealm();
                    }
                });
            }
        }
    }

    /**
     * All deletions share one transaction. Null entries, null uuids and uuids not stored are
     * skipped, and collection statuses are not changed here. A null or empty list opens no
     * transaction.
     */
    public void delete(final ArrayList<IMCollectionItem> collectionItems) {
        if (collectionItems != null && collectionItems.size() > 0) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (int i = 0; i < collectionItems.size(); i++) {
                        IMCollectionItem toDelete = collectionItems.get(i);
                        if (toDelete == null || toDelete.getUuid() == null) {
                            continue;
                        }
                        IMCollectionItem item = mRealm.where(IMCollectionItem.class).equalTo("uuid", toDelete.getUuid()).findFirst();
                        if (item != null) {
                            item.deleteFromRealm();
                        }
                    }
                }
            });

        }
    }

}
