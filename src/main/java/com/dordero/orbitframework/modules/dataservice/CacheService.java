/*
 * Stores and removes IMCache records, which carry a URL's hash, content type and ETag; findByUrl
 * and the delete methods find records by BaseTool.getHashString of the URL in the uuid field. Each
 * write upserts a freshly built IMCache in a transaction. Because copyToRealmOrUpdate writes every
 * field, a write replaces the whole stored record rather than merging into it.
 */
package com.dordero.orbitframework.modules.dataservice;

import com.dordero.orbitframework.model.IMCache;
import com.dordero.orbitframework.toolkit.BaseTool;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

public class CacheService extends DataService {
    public CacheService() {
        super();
    }

    /**
     * Uses the given Realm; no default Realm is opened.
     */
    public CacheService(Realm realm) {
        super(realm);
    }

    /**
     * Any stored hash, content type and ETag are overwritten with whatever IMCache(url) sets. The
     * returned object is the unmanaged instance.
     */
    public IMCache createOrUpdateCache(String url) {
        final IMCache cache = new IMCache(url);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(cache);
            }
        });

        return cache;
    }

    /**
     * Fields not passed take the IMCache constructor's values, replacing what was stored.
     */
    public IMCache createOrUpdateCache(String url, String hash) {
        final IMCache cache = new IMCache(url, hash);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(cache);
            }
        });

        return cache;
    }

    public IMCache createOrUpdateCache(String url, String hash, String contentType) {
        final IMCache cache = new IMCache(url, hash, contentType);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                mRealm.copyToRealmOrUpdate(cache);
            }
        });

        return cache;
    }

    /**
     * No-op when no record matches the URL's hash.
     */
    public void delete(String url) {
        final String id = BaseTool.getHashString(url);

        final IMCache cache = mRealm.where(IMCache.class).equalTo("uuid", id).findFirst();

        if (cache != null) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    cache.deleteFromRealm();
                }
            });
        }
    }

    /**
     * Lookups run before the transaction, and URLs with no record are skipped. All deletions
     * commit together, and the transaction still runs when nothing matched.
     */
    public void deleteList(ArrayList<String> urlList) {
        final ArrayList<IMCache> allCaches = new ArrayList<>();

        for (int i = 0; i < urlList.size(); i++) {
            String id = BaseTool.getHashString(urlList.get(i));
            IMCache cache = mRealm.where(IMCache.class).equalTo("uuid", id).findFirst();
            if (cache != null) {
                allCaches.add(cache);
            }
        }

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (int i = 0; i < allCaches.size(); i++) {
                    allCaches.get(i).deleteFromRealm();
                }
            }
        });
    }

    /**
     * Removes every record whose download_type equals type; no match deletes nothing.
     */
    public void deleteAllByType(String type) {
        final RealmResults<IMCache> caches = mRealm.where(IMCache.class).equalTo("download_type", type).findAll();

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                caches.deleteAllFromRealm();
            }
        });

    }

    public IMCache createOrUpdateCache(String url, String hash, String contentType, String etag) {
        final IMCache cache = new IMCache(url, hash, contentType, etag);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(cache);
            }
        });

        return cache;
    }

    /**
     * urls and hashs are parallel lists read by index, so hashs needs at least as many entries as
     * urls. contentTypes and etags are keyed by getHashString of each URL, and a missing key gives
     * "". For URL U hashing to h, {h: "image/png"} supplies that type, while a map keyed by U
     * yields "". All records are written together.
     */
    public void createOrUpdateCache(final ArrayList<String> urls, final ArrayList<String> hashs, final HashMap<String, String> contentTypes, final HashMap<String, String> etags) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ArrayList<IMCache> caches = new ArrayList<>();
                for (int i = 0; i < urls.size(); i++) {
                    String hash = BaseTool.getHashString(urls.get(i));

                    String contentType;
                    if (contentTypes.containsKey(hash)) {
                        contentType = contentTypes.get(hash);
                    } else {
                        contentType = "";
                    }

                    String etagValue;
                    if (etags.containsKey(hash)) {
                        etagValue = etags.get(hash);
                    } else {
                        etagValue = "";
                    }

                    IMCache cache = new IMCache(urls.get(i), hashs.get(i), contentType, etagValue);
                    caches.add(cache);
                }
                realm.copyToRealmOrUpdate(caches);
            }
        });
    }

    /**
     * Builds the record from the URL alone, so along with the ETag every other stored field is
     * reset to what IMCache(url) sets.
     */
    public void setETag(String url, final String eTag) {
        final IMCache cache = new IMCache(url);
        cache.setEtag(eTag);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(cache);
            }
        });
    }


    /**
     * Returns null when no record has the URL's hash.
     */
    public IMCache findByUrl(String url) {
        String id = BaseTool.getHashString(url);

        return mRealm.where(IMCache.class).equalTo("uuid", id).findFirst();
    }

    public RealmResults<IMCache> findAll() {
        return mRealm.where(IMCache.class).findAll();
    }
}
