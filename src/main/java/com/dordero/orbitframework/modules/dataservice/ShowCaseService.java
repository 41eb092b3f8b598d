/*
 * Records a changed flag for each showcase in the IMShowCase table. Both updateStatus overloads
 * upsert rows, either one uuid and flag at a time or from a pushed JSON array parsed through
 * ShowCase. The finders read the changed rows, all rows, or one row by uuid.
 */
package com.dordero.orbitframework.modules.dataservice;

import com.dordero.orbitframework.model.IMShowCase;
import com.dordero.orbitframework.model.ShowCase;
import com.dordero.orbitframework.toolkit.SentryTool;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowCaseService extends DataService {

    public ShowCaseService() {

    }

    public ShowCaseService(Realm realm) {
        super(realm);
    }

    /**
     * 更新Showcase
     * @param uuid string
     * @param changed boolean
     */
    public void updateStatus(String uuid, boolean changed) {
        // copyToRealmOrUpdate replaces the stored flag for this uuid or inserts a new row.
        final IMShowCase showCase = new IMShowCase(uuid, changed);
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(showCase);
            }
        });
    }


    /**
     * 接收push的showcase数组，更新本地showcase表
     * @param showcases JSONArray
     */
    public void updateStatus(final JSONArray showcases) {
        // A null array is a no-op; otherwise the whole array is written in a single transaction.
        if (showcases != null) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (int i = 0; i < showcases.length(); i++) {
                        try {
                            ShowCase showCase = new ShowCase(showcases.getJSONObject(i));
                            IMShowCase imShowCase = new IMShowCase(showCase.uuid, showCase.changed);
                            realm.copyToRealmOrUpdate(imShowCase);
                        } catch ( JSONException e) {
                            // A bad element is logged and reported, and the loop moves on, so the
                            // valid elements of the same array are still stored.
                            e.printStackTrace();
                            SentryTool.uploadErrorMessage(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * 返回所有变化状态为true的ShowCase
     * @return RealmResults<IMShowCase>
     */
    public RealmResults<IMShowCase> findAllChanged() {
        // Rows whose changed flag is true, as set by either updateStatus.
        return mRealm.where(IMShowCase.class)
                .equalTo("changed", true)
                .findAll();
    }


    public RealmResults<IMShowCase> findAll() {
        return mRealm.where(IMShowCase.class)
                .findAll();
    }

    public IMShowCase findById(String uuid) {
        return mRealm.where(IMShowCase.class)
                .equalTo("uuid", uuid)
                .findFirst();
    }
}
