/*
 * Mirrors the uploads list in the IMUploads table. createMultiple replaces the table from a server
 * JSON array, and createSingle upserts one record. deleteById marks a record deleted and posts a
 * SyncUploadsMessage, and deleteRealById removes a row outright. The finders split records by the
 * deleted flag, and isUpload tells whether an asset shares its uuid with any stored upload.
 */
package com.dordero.orbitframework.modules.dataservice;

import com.dordero.app.message.SyncUploadsMessage;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMUploads;
import com.dordero.orbitframework.toolkit.SentryTool;

import io.realm.Realm;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class UploadsService extends DataService {

    public UploadsService(Realm realm) {
        super(realm);
    }

    public UploadsService() {

    }

    /**
     * 新增或更新一个Uploads记录
     */
    public void createSingle(final IMUploads upload) {
        // A null upload is ignored without opening a transaction.
        if ( upload != null ) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(upload);
                }
            });
        }
    }

    /**
     * 删除本地全部uploads记录，再用服务端返回的uploads重新创建
     * @param jsonArray uploads的数组
     */
    public void createMultiple(final JSONArray jsonArray) {
        // A null array leaves local records untouched; otherwise the old rows are deleted and the
        // new ones written in the same transaction.
        final RealmResults<IMUploads> uploadses = mRealm.where(IMUploads.class).findAll();

        if ( jsonArray != null ) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The JSONException is caught inside execute, so the transaction still
                    // commits: if element 3 fails, the table holds only elements 0 to 2 and the
                    // old rows stay deleted.
                    try {
                        uploadses.deleteAllFromRealm();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            IMUploads uploads = new IMUploads(jsonArray.getJSONObject(i));
                            realm.copyToRealmOrUpdate(uploads);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                    }
                }
            });
        }
    }

    public IMUploads findById(String id) {
        return mRealm.where(IMUploads.class).equalTo("uuid", id).findFirst();
    }

    /**
     * 找出所有 已在本地删除 的uploads
     * @return 结果
     */
    public RealmResults<IMUploads> findAllDeleted() {
        return mRealm.where(IMUploads.class).equalTo("deleted", true).findAll();
    }

    /**
     * 找出所有没有被删除的uploads
     * @return 结果
     */
    public RealmResults<IMUploads> findAllExceptDeleted() {
        return mRealm.where(IMUploads.class).equalTo("deleted", false).findAll();
    }

    /**
     * 客户端删除方法，标记deleted=true，并发送SyncUploadsMessage
     * @param id uuid
     */
    public void deleteById(String id) {
        final IMUploads uploads = mRealm.where(IMUploads.class).equalTo("uuid", id).findFirst();

        if ( uploads != null ) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // A soft delete: the row stays, so findAllDeleted can return it until
                    // deleteRealById removes it.
                    uploads.setDeleted(true);
                    realm.copyToRealmOrUpdate(uploads);
                }
            });
            // Posted only when a record was found, after its flag is committed.
            EventBus.getDefault().post(new SyncUploadsMessage());
        }
    }

    /**
     * 判断一个加载过的图片是否是uploaded的 (uuid相同)
     * @param asset 加载过的图片
     * @return boolean
     */
    public boolean isUpload(IMAsset asset) {
        boolean isUpload = false;

        // A null asset or uuid gives false; a match counts whether or not the upload is flagged
        // deleted.
        if ( asset != null && asset.getUuid() != null ) {
            IMUploads uploads = mRealm.where(IMUploads.class).equalTo("uuid", asset.getUuid()).findFirst();
            if ( uploads != null ) {
                isUpload = true;
            }

        }

        return isUpload;
    }


    /**
     * 真正删除Realm中的记录
     * @param uuid 照片id
     */
    public void deleteRealById(final String uuid) {
        // An unknown uuid is a no-op.
        final IMUploads uploads = mRealm.where(IMUploads.class).equalTo("uuid", uuid).findFirst();

        if ( uploads != null ) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    uploads.deleteFromRealm();
                }
            });
        }
    }
}
