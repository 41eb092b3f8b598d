/*
 * Tracks download records (IMDownloads) keyed by uuid, each built from a stored IMAsset and
 * carrying a status string such as "downloaded" or "update_available". Writes look the record up
 * on mRealm and change it inside one transaction, and records that are not found are skipped
 * without error. Queries return live RealmResults filtered by status, and, for cached files, by
 * the linked asset's type.
 */
package com.dordero.orbitframework.modules.dataservice;

import android.util.Log;

import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMDownloads;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class DownloadsService extends DataService {

    public DownloadsService() {

    }

    public DownloadsService(Realm realm) {
        super(realm);
    }

    /**
     * Builds a record from the stored asset with the given status and upserts it, replacing any
     * record with the same key; an unknown assetId writes nothing.
     */
    public void createOrUpdate(String assetId, String status) {
        IMAsset asset = mRealm.where(IMAsset.class).equalTo("uuid", assetId).findFirst();
        if (asset != null) {
            final IMDownloads downloads = new IMDownloads(asset);
            downloads.setStatus(status);
            mRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.copyToRealmOrUpdate(downloads);
                        }
                    }
            );
        }
    }

    /**
     * Looks the record up again by uuid, so a detached or stale instance also works; a null
     * argument throws.
     */
    public void updateStatus(IMDownloads downloads, String status) {
        String id = downloads.getUuid();
        updateStatus(id, status);
    }

    public void updateStatus(String id, final String status) {
        final IMDownloads downloads = mRealm.where(IMDownloads.class).equalTo("uuid", id).findFirst();
        if (downloads != null) {
            mRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            downloads.setStatus(status);
                        }
                    }
            );
        }
    }

    public void delete(String id) {
        final IMDownloads downloads = mRealm.where(IMDownloads.class).equalTo("uuid", id).findFirst();
        if (downloads != null) {
            mRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            downloads.deleteFromRealm();
                        }
                    }
            );
        }
    }

    /**
     * Looks up every id first, then deletes the records it found in one transaction; unknown ids
     * are skipped, and an empty list runs an empty transaction.
     */
    public void deleteList(final ArrayList<String> allList) {
        ArrayList<IMDownloads> allDeleted = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            IMDownloads downloads = mRealm.where(IMDownloads.class).equalTo("uuid", allList.get(i)).findFirst();
            if ( downloads != null ) {
                allDeleted.add(downloads);
            }
        }
        mRealm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (int i = 0; i < allDeleted.size(); i++) {
                            allDeleted.get(i).deleteFromRealm();
                        }
                    }
                }
        );
    }

    /**
     * Unlike the base wipe, this removes only records whose status is "downloaded"; records with
     * any other status stay.
     */
    @Override
    public void deleteAll() {
        final RealmResults<IMDownloads> results = mRealm
                .where(IMDownloads.class)
                .equalTo("status", "downloaded")
                .findAll();
        // The count is taken before the transaction. Each deleteLastFromRealm call removes the
        // last element of the live results, which shrink by one each time, so size calls empty
        // them; for 3 results, 3 calls leave 0.
        final int size = results.size();
        Log.w("debug2", "一共有" + size + "个文件需要删除");
        mRealm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (int j = 0; j < size; j++) {
                            results.deleteLastFromRealm();
                        }

                    }
                }
        );
    }

    /**
     * False both for an unknown id and for any status other than "downloaded".
     */
    public boolean isDownloaded(String id) {
        IMDownloads downloads = mRealm.where(IMDownloads.class).equalTo("uuid", id).findFirst();
        return (downloads != null && downloads.getStatus().equals("downloaded"));
    }

    public IMDownloads findById(String uuid) {
        return mRealm.where(IMDownloads.class).equalTo("uuid", uuid).findFirst();
    }

    public RealmResults<IMDownloads> findAll() {
        return mRealm.where(IMDownloads.class).findAll();
    }

    public RealmResults<IMDownloads> findAllDownloaded() {
        return mRealm.where(IMDownloads.class).equalTo("status", "downloaded").findAll();
    }

    /**
     * Filters through the linked asset: status must be "downloaded" and asset.type must equal
     * "asset".
     */
    public RealmResults<IMDownloads> findAllCached() {
        return mRealm.where(IMDownloads.class)
                .equalTo("status", "downloaded")
                .equalTo("asset.type", "asset")
                .findAll();
    }

    public RealmResults<IMDownloads> findAllUpdate() {
        return mRealm.where(IMDownloads.class).equalTo("status", "update_available").findAll();
    }
}
