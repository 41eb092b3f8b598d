/*
 * Keeps the local IMAnnouncement table through three kinds of write: a full replace from a server
 * array, a single insert that ignores known uuids, and read and send flags used for reporting.
 * markRead records a read stat through StatsParamGen the first time an announcement is read.
 * findAllUnsendRead returns announcements that are read but not yet flagged sent, and markSend
 * takes an announcement out of that set. Each write runs in its own transaction on the service's
 * Realm handle.
 */
package com.dordero.orbitframework.modules.dataservice;

import com.dordero.orbitframework.model.IMAnnouncement;
import com.dordero.orbitframework.modules.stat.StatsParamGen;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends DataService {

    public NotificationService() {

    }

    public NotificationService(Realm realm) {
        this.mRealm = realm;
    }

    /**
     * 通过服务端返回的数据新建IMAnnouncement
     *
     * @param objs announcements数据
     */
    public void createFromJsonArray(final JSONArray objs) {

        // Queried outside the transaction and deleted inside it, so removing the old rows and
        // writing the new ones happen in one commit.
        final RealmResults<IMAnnouncement> results = mRealm.where(IMAnnouncement.class).findAll();

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();

                for (int i = 0; i < objs.length(); i++) {
                    try {
                        // An element that raises a JSONException is skipped without logging; the
                        // others are still written.
                        JSONObject obj = objs.getJSONObject(i);
                        IMAnnouncement serverAnnouncement = new IMAnnouncement(obj);
                        realm.copyToRealmOrUpdate(serverAnnouncement);
                    } catch (JSONException e) {
                    }
                }

            }
        });
    }


    /**
     * 新建一个IMAnnouncement
     *
     * @param obj announcements数据
     */
    public void createFromJson(JSONObject obj) {
        final IMAnnouncement serverAnnouncement = new IMAnnouncement(obj);

        IMAnnouncement localAnnouncement = mRealm.where(IMAnnouncement.class)
                .equalTo("uuid", serverAnnouncement.getUuid())
                .findFirst();

        // A uuid already stored is left unchanged, so later server edits to a known announcement
        // are not applied here; copyToRealm suffices because the row is known to be absent.
        if (localAnnouncement == null) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealm(serverAnnouncement);
                }
            });
        }
    }

    public void markRead(final String id) {
        final IMAnnouncement announcement = mRealm.where(IMAnnouncement.class).equalTo("uuid", id).findFirst();

        if (announcement != null) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The stat is recorded only on the first change from unread to read, so
                    // repeated calls log nothing more.
                    if ( !announcement.isRead() ) {
                        StatsParamGen.getInstance().localizeStatsParam("announcement","read", id, "");
                    }
                    announcement.setRead(true);
                }
            });
        }
    }


    public void markSend(final String id) {
        final IMAnnouncement announcement = mRealm.where(IMAnnouncement.class).equalTo("uuid", id).findFirst();

        if (announcement != null) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    announcement.setSend(true);
                }
            });
        }
    }

    public IMAnnouncement findById(String id) {
        return mRealm.where(IMAnnouncement.class).equalTo("uuid", id).findFirst();
    }

    public RealmResults<IMAnnouncement> findAll() {
        return mRealm.where(IMAnnouncement.class).findAll();
    }

    public RealmResults<IMAnnouncement> findAllUnRead() {
        return mRealm.where(IMAnnouncement.class).equalTo("read", false).findAll();
    }

    public RealmResults<IMAnnouncement> findAllRead() {
        return mRealm.where(IMAnnouncement.class).equalTo("read", true).findAll();
    }

    /**
     * Read announcements not yet flagged sent, which are the ones waiting for markSend.
     */
    public RealmResults<IMAnnouncement> findAllUnsendRead() {
        return mRealm.where(IMAnnouncement.class)
                .equalTo("read", true)
                .equalTo("send", false)
                .findAll();
    }
}
