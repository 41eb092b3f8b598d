/*
 * Keeps the Realm store of IMAsset records in step with server JSON and answers lookups on it,
 * along with IMDownloadAsset copies made from stored assets. Single-asset writes (createFromJson,
 * createDownloadAsset, deleteById) each run in their own transaction. createFromJsonArray is a
 * full sync: it marks every stored asset invalid, upserts the assets in the response, and saves
 * the response eTag as an IMCache entry. It then passes the changed uuids to
 * CategoryUpdateService, deletes the assets left invalid together with the collection items of the
 * same uuid, and posts a CollectionUpdateMessage.
 */
package com.dordero.orbitframework.modules.dataservice;

import android.util.Log;

import com.dordero.app.message.CollectionUpdateMessage;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMCache;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMDownloadAsset;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.services.CategoryUpdateService;
import com.dordero.orbitframework.toolkit.SentryTool;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetService extends DataService {

    public AssetService() {
        super();
    }

    public AssetService(Realm realm) {
        super(realm);
    }

    /**
     * Returns null when no asset has the uuid. Otherwise it builds an IMDownloadAsset from the
     * stored asset and upserts it in its own transaction. The object returned is the unmanaged
     * instance passed to copyToRealmOrUpdate, not the managed copy, so later changes to it are not
     * saved without another write.
     */
    public IMDownloadAsset createDownloadAsset(String uuid) {
        final IMAsset assetFind = mRealm.where(IMAsset.class).equalTo("uuid", uuid).findFirst();
        if (assetFind == null) {
            return null;
        } else {
            final IMDownloadAsset downloadAssetCopy = new IMDownloadAsset(assetFind);
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(downloadAssetCopy);
                }
            });
            return downloadAssetCopy;
        }
    }

    public void createFromJson(JSONObject obj) {
        final IMAsset serverAsset = new IMAsset(obj);

        // For an asset already stored, only its meta is replaced, and only when the versions
        // parsed from the two metas differ; every other field parsed from the server is dropped.
        if (mRealm.where(IMAsset.class).equalTo("uuid", serverAsset.getUuid()).findFirst() != null) {
            // 本地有该asset的信息
            // 比较 meta version
            // 如果不同，update
            final IMAsset localAsset = findAssetById(serverAsset.getUuid());
            Meta localAssetMeta = new Meta(localAsset.getMeta());
            Meta serverAssetMeta = new Meta(serverAsset.getMeta());

            // For example, a local version of 3 and a server version of 4 replace the meta; 3 and
            // 3 write nothing at all.
            if (localAssetMeta.version != serverAssetMeta.version) {
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        localAsset.setMeta(serverAsset.getMeta());
                        realm.copyToRealmOrUpdate(localAsset);
                    }
                });
            }
        } else {
            // 本地没有该asset信息, create.
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(serverAsset);
                }
            });
        }
    }

    /**
     * Reads the flag from the stored record with the same uuid, not from the argument, so a stale
     * or unsaved object still gets the stored answer. It returns false for null, a null uuid or no
     * record.
     */
    public boolean isShareable(IMAsset asset) {
        if (asset == null || asset.getUuid() == null) {
            return false;
        }

        IMAsset assetFind = mRealm.where(IMAsset.class).equalTo("uuid", asset.getUuid()).findFirst();
        if (assetFind == null) {
            return false;
        } else {
            return assetFind.isShareable();
        }
    }

    /**
     * True only when a record with the argument's uuid is stored; null or a null uuid gives false.
     */
    public boolean isExist(IMAsset asset) {
        if (asset == null || asset.getUuid() == null) {
            return false;
        }

        IMAsset assetFind = mRealm.where(IMAsset.class).equalTo("uuid", asset.getUuid()).findFirst();
        if (assetFind == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Linear scan of the results, returning the first asset whose uuid matches, or null.
     */
    private IMAsset find(RealmResults<IMAsset> allAssets, String uuid) {
        for (int i = 0; i < allAssets.size(); i++) {
            if (allAssets.get(i).getUuid().equals(uuid)) {
                return allAssets.get(i);
            }
        }
        return null;
    }

    /**
     * Runs two transactions. The first replaces the asset set with the response and records the
     * eTag. The second removes what the response no longer contains, and runs only when something
     * is left invalid.
     */
    public void createFromJsonArray(final JSONArray objs, final String eTag) {
        final RealmResults<IMAsset> allAssets = findAllAsset();
        // On an empty store every parsed asset is written without comparison, and updateAssets
        // stays empty. CategoryUpdateService therefore gets an empty list on the first sync.
        final boolean isFirstCreate = (allAssets.size() == 0);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (int i = 0; i < allAssets.size(); i++) {
                    IMAsset asset = allAssets.get(i);
                    asset.setInvalid(true);
                    mRealm.copyToRealmOrUpdate(asset);
                }

                ArrayList<String> updateAssets = new ArrayList<>();
                ArrayList<IMAsset> allUpdateAssets = new ArrayList<>();

                IMAsset localAsset;
                IMAsset asset;
                JSONObject obj;
                for (int i = 0; i < objs.length(); i++) {
                    try {
                        obj = objs.getJSONObject(i);
                        asset = new IMAsset(obj);
                        Log.w("asset-debug", "asset.isInvalid() = " + asset.isInvalid());
                        if (!isFirstCreate) {
                            // 不是第一次更新,
                            // 根据uuid 查询，如果不同，加入更新列表，更新
                            Log.w("asset-debug", "不是第一次创建Asset");
                            localAsset = find(allAssets, asset.getUuid());
                            // A uuid is listed when the asset is new locally or its updatedAt
                            // string differs in any way. Identical strings leave it unlisted, but
                            // the asset is still rewritten through allUpdateAssets.
                            if (localAsset == null || !asset.getUpdatedAt().equals(localAsset.getUpdatedAt())) {
                                Log.w("asset-debug", "Asset有更新， 加入更新列表");
                                updateAssets.add(asset.getUuid());
                            } else {
                                Log.w("asset-debug", "Asset没有更新， 什么也不做");
                            }
                            allUpdateAssets.add(asset);

                        } else {
                            // 第一次更新，直接create
                            allUpdateAssets.add(asset);
                        }
                    } catch (JSONException e) {
                        // A malformed element is skipped, so its stored record, if any, keeps
                        // invalid = true and is deleted after this transaction.
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                    }
                }

                mRealm.copyToRealmOrUpdate(allUpdateAssets);

                // The eTag is written in the same transaction as the assets, so it is stored only
                // if the whole asset write commits.
                mRealm.copyToRealmOrUpdate(new IMCache(OrbitCache.apiBase + "/sync/assets", "", "", eTag));

                // The changed uuids are handed over only when the engine has a
                // CategoryUpdateService registered; otherwise they are discarded.
                if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
                    CategoryUpdateService service = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
                    service.setAssetUpdateList(updateAssets);
                }
            }
        });

        // Queried after the first transaction commits, so it holds exactly the stored assets that
        // were missing from the response or failed to parse.
        final RealmResults<IMAsset> deleteList = mRealm.where(IMAsset.class).equalTo("invalid", true).findAll();

        final RealmResults<IMCollection> collections = mRealm.where(IMCollection.class).findAll();

        Log.w("asset-debug", "无效Asset一共有 " + deleteList.size() + " 个");
        Log.w("asset-debug", "有效Asset一共有 " + mRealm.where(IMAsset.class).equalTo("invalid", false).findAll().size() + " 个");
        if (deleteList.size() > 0) {
            // 要删除的Asset一定要先从Collection里删除
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (int i = 0; i < deleteList.size(); i++) {
                        // The collection item is looked up by the asset's uuid, so an item and its
                        // asset are matched by a shared uuid. An asset with no such item is only
                        // removed by the bulk delete at the end.
                        IMCollectionItem collectionItem = mRealm.where(IMCollectionItem.class).equalTo("uuid", deleteList.get(i).getUuid()).findFirst();
                        if (collectionItem != null) {
                            // remove item from collection
                            for (int j = 0; j < collections.size(); j++) {
                                // Every collection holding the item is flagged "modified" before
                                // the item is deleted, while the item can still be passed to
                                // hasItem.
                                if (collections.get(j).hasItem(collectionItem)) {
                                    // 这个collection需要被修改
                                    collections.get(j).setStatus("modified");
                                    mRealm.copyToRealmOrUpdate(collections.get(j));
                                }
                            }

                            // remove from CollectionItem from Realm
                            collectionItem.deleteFromRealm();
                        }
                    }

                    // The assets themselves go last, in the same transaction as their collection
                    // items.
                    deleteList.deleteAllFromRealm();
                }
            });

            Log.w("asset-debug", "删除后无效Asset一共有 " + mRealm.where(IMAsset.class).equalTo("invalid", true).findAll().size() + " 个");
            Log.w("asset-debug", "删除后有效Asset一共有 " + mRealm.where(IMAsset.class).equalTo("invalid", false).findAll().size() + " 个");
            // Posted only when at least one asset was removed.
            EventBus.getDefault().post(new CollectionUpdateMessage());
        }
    }

    /**
     * No-op when the uuid is not stored; collections and collection items are left alone.
     */
    public void deleteById(String uuid) {
        final IMAsset result = mRealm.where(IMAsset.class).equalTo("uuid", uuid).findFirst();

        if (result != null) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    result.deleteFromRealm();
                }
            });
        }
    }


    /**
     * Parses every element again on each call. A malformed element throws out to the caller
     * instead of being skipped.
     */
    private boolean exist(String assetID, JSONArray objs) throws JSONException {
        for (int j = 0; j < objs.length(); j++) {
            IMAsset asset = new IMAsset(objs.getJSONObject(j));
            if (assetID.equals(asset.getUuid())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Deletes each stored asset whose uuid is absent from objs, one transaction per asset through
     * deleteById. A JSONException stops the scan, but uuids gathered before it are still deleted.
     * Each stored asset re-parses the whole array, so 100 stored assets and 50 elements mean 5000
     * IMAsset constructions.
     */
    public void removeAllDeleted(JSONArray objs) {
        ArrayList<String> deleteList = new ArrayList<>();

        try {
            RealmResults<IMAsset> assets = findAllAsset();

            for (int i = 0; i < assets.size(); i++) {
                if (!exist(assets.get(i).getUuid(), objs)) {
                    deleteList.add(assets.get(i).getUuid());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }

        for (int i = 0; i < deleteList.size(); i++) {
            deleteById(deleteList.get(i));
        }
    }

    /**
     * Returns null when no asset has the id.
     */
    public IMAsset findAssetById(String id) {
        return mRealm.where(IMAsset.class).equalTo("uuid", id).findFirst();
    }

    public RealmResults<IMAsset> findAllAsset() {
        return mRealm.where(IMAsset.class).findAll();
    }

    public RealmResults<IMDownloadAsset> findAllDownloadAsset() {
        return mRealm.where(IMDownloadAsset.class).findAll();
    }

    /**
     * Returns only the first IMDownloadAsset with the uuid, or null.
     */
    public IMDownloadAsset findAllDownloadAssetById(String uuid) {
        return mRealm.where(IMDownloadAsset.class).equalTo("uuid", uuid).findFirst();
    }
}
