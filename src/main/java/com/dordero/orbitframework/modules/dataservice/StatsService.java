/*
 * Queues IMStats records in Realm until they are sent. create inserts a record unless its uuid is
 * already stored, and markedSend flags the stored copy as sent. findAll returns only the unsent
 * records, and deleteAllSended clears the sent ones in one transaction.
 */
package com.dordero.orbitframework.modules.dataservice;

import android.util.Log;

import com.dordero.orbitframework.model.IMStats;

import io.realm.Realm;
import io.realm.RealmResults;

public class StatsService extends DataService {

    public StatsService() {

    }

    public StatsService(Realm realm) {
        this.mRealm = realm;
    }

    public void create(final IMStats stats) {

        IMStats statsFind = mRealm.where(IMStats.class)
                .equalTo("uuid", stats.getUuid())
                .findFirst();

        // A record whose uuid is already stored is ignored, so copyToRealm is never handed a
        // duplicate here.
        if ( statsFind == null ) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealm(stats);
                }
            });
        }

    }

    /**
     * Only the passed record's uuid is used; the flag is set on the stored row, not on the object
     * passed in, and an unknown uuid does nothing.
     */
    public void markedSend(IMStats stats) {

        final IMStats statsFind = mRealm.where(IMStats.class)
                .equalTo("uuid", stats.getUuid())
                .findFirst();

        if ( statsFind != null ) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    statsFind.setSend(true);
                }
            });
        }
    }

    /**
     * Returns only records with send false, not every record.
     */
    public RealmResults<IMStats> findAll() {
        return mRealm.where(IMStats.class)
                .equalTo("send", false)
                .findAll();
    }

    public void deleteAllSended() {
        final RealmResults<IMStats> results = mRealm.where(IMStats.class)
                .equalTo("send", true)
                .findAll();


        // The size is read only for the log; the transaction runs even when it is zero.
        int size = results.size();

        Log.w("stats" , "一共有" + size + "个已发送Stats需要删除");

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        });

    }

}
