/*
 * Keeps the IMLink table in step with cached catalog and topics responses, and answers whether a
 * resource is still shareable. updateLink uses getLinks to read four lists out of two cached JSON
 * files. It flags every stored link invalid, overwrites stored rows with the freshly parsed ones,
 * and then removes the rows still flagged along with the collection items that point at them.
 * Collections that held a removed item are marked modified, and a CollectionUpdateMessage is
 * posted. initLink runs that pass only when the table is empty.
 */
package com.dordero.orbitframework.modules.dataservice;

import android.util.Log;

import com.dordero.app.message.CollectionUpdateMessage;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMLink;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.FileTool;
import com.dordero.orbitframework.toolkit.SentryTool;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkService extends DataService {

    public LinkService(Realm realm) {
        super(realm);
    }

    public LinkService() {

    }

    /**
     * 找出所有 shareable 为 false 的就是 NotFound
     */
    public RealmResults<IMLink> findAllUnShareable() {
        return mRealm
                .where(IMLink.class)
                .equalTo("shareable", false)
                .findAll();
    }


    /**
     * 找出UUID对应的IMLink看是否要删除
     * @param uuid
     */
    public boolean isShareable(String uuid) {
        // Defaults to true, so a uuid with no stored link counts as shareable.
        boolean isShareable = true;

        IMLink link = mRealm
                .where(IMLink.class)
                .equalTo("uuid", uuid)
                .findFirst();

        if ( link != null ) {
            isShareable = link.isShareable();
        }

        return isShareable;
    }

    /**
     * These values are stored as each IMLink's type; topics and catalog categories both map to
     * category.
     */
    public class Type {
        public static final String product = "product";
        public static final String article = "article";
        public static final String category = "category";
    }

    /**
     * These are the JSON array field names read from the cached responses; updateLink pairs each
     * one with a Type.
     */
    public class Key {
        public static final String products = "products";
        public static final String articles = "articles";
        public static final String topics = "topics";
        public static final String categories = "categories";
    }


    /**
     * 这个逻辑有点复杂所以要单独从这里提取处理
     */
    private ArrayList<IMLink> getLinks(String url, String key ,String type) {
        ArrayList<IMLink> links = new ArrayList();

        // The cached file is found by BaseTool.getHashString of the full URL, so each URL maps to
        // one file name; a missing file yields an empty list.
        File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));

        if ( file.exists() ) {
            String content = FileTool.readFile(file);

            // A null or empty file also yields an empty list rather than a parse error.
            if ( content != null && content.length() > 0 ) {
                try {
                    JSONObject jsonObject = new JSONObject(content);

                    // A missing key gives no links for this type, not an error.
                    if ( jsonObject.has(key)) {
                        JSONArray products = jsonObject.getJSONArray(key);

                        for ( int i = 0 ; i < products.length() ; i++ ) {
                            JSONObject p = products.getJSONObject(i);

                            // Missing fields fall back to an empty id and empty dates, and to
                            // shareable true, so an item without acl is treated as shareable.
                            String id = "";
                            boolean shareable = true;
                            String createdAt = "";
                            String updatedAt = "";

                            if ( p.has("_id")) {id = p.getString("_id");}
                            if ( p.has("createdAt")) {createdAt = p.getString("createdAt");}
                            if ( p.has("updatedAt")) {updatedAt = p.getString("updatedAt");}

                            // A JSON null acl reads back as the string "null" through getString,
                            // so it is skipped here instead of reaching getJSONObject, which would
                            // throw.
                            if (
                                p.has("acl")
                                && !"null".equals(p.getString("acl"))
                            ) {
                                JSONObject acl = p.getJSONObject("acl");
                                if ( acl.has("shareable")) {
                                    shareable = acl.getBoolean("shareable");
                                }
                            }

                            links.add(new IMLink(id, type, createdAt, updatedAt, shareable));
                        }

                    }
                } catch (JSONException e) {
                    // A JSONException stops the loop at the bad item; links added before it are
                    // still returned, and the error is reported through SentryTool.
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }

            }

        }

        Log.w("imlink" , "links.size() = " + links.size());


        return links;
    }

    /**
     * 表为空时全面更新一次
     */
    public void initLink() {
        RealmResults<IMLink> allLinks = mRealm.where(IMLink.class).findAll();
        if(allLinks.size() ==0) {
            updateLink();
        }
    }



    /**
     * 找到 Catalog/All 和 Topics/All 这两个路由的缓存文件
     * 然后提取所有items的 id 和 shareable
     * 然后更新 IMLink 表 (利用id做主键)
     */
    public void updateLink() {
        // Products and categories come from catalog/all, and articles and topics from topics/all.
        // If none of these cached files exist, links stays empty, so every stored link stays
        // flagged below and is removed.
        ArrayList<IMLink> links = new ArrayList();

        /**
         * 配置是写死的
         */
        links.addAll(getLinks(OrbitCache.apiBase + "/catalog/all", Key.products, Type.product));
        links.addAll(getLinks(OrbitCache.apiBase + "/topics/all", Key.articles, Type.article));
        links.addAll(getLinks(OrbitCache.apiBase + "/topics/all", Key.topics, Type.category));
        links.addAll(getLinks(OrbitCache.apiBase + "/catalog/all", Key.categories, Type.category));

        // Every stored link, queried before the fresh ones are written.
        final RealmResults<IMLink> allLinks = mRealm.where(IMLink.class).findAll();


        // 先把所有IMLink的invalid 设置为 true 然后
        // 用 links 中取出的有效项覆盖对应的IMLink
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                //先把数据库中全部设置为无效
                for(int i = 0 ; i < allLinks.size() ; i++) {
                    // Rows whose id reappears in links are overwritten by the fresh objects below
                    // and take their invalid value; rows that do not reappear keep invalid true.
                    IMLink link = allLinks.get(i);
                    link.setInvalid(true);
                    realm.copyToRealmOrUpdate(link);
                }

                // 然后从接口中获取所有有效的
                ArrayList<IMLink> allLink = new ArrayList<IMLink>();
                IMLink newLink;
                for (int i = 0; i < links.size(); i++) {
                    newLink = links.get(i);
                    allLink.add(newLink);
                }
                // 在循环外一次性写入
                realm.copyToRealmOrUpdate(allLink);


            }
        });

        // 然后找出仍然无效的
        final RealmResults<IMLink> deleteList = mRealm.where(IMLink.class)
                .equalTo("invalid", true)
                .findAll();

        // Loaded once so each removed link can be checked against every collection.
        final RealmResults<IMCollection> collections = mRealm.where(IMCollection.class).findAll();

        // Nothing is removed and no message is posted when no stored link is still flagged.
        if ( deleteList.size() > 0) {
            Log.w("imlink" , "无效Link一共有 " + deleteList.size() + " 个");

            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    for ( int i = 0 ; i < deleteList.size() ; i++ ) {
                        // Only the first collection item whose resourceId matches the link's uuid
                        // is removed for each link.
                        IMCollectionItem collectionItem =
                                mRealm.where(IMCollectionItem.class)
                                        .equalTo("resourceId", deleteList.get(i).getUuid())
                                        .findFirst();

                        if ( collectionItem != null ) {
                            for ( int j = 0 ; j < collections.size() ; j++ ) {
                                // Each collection holding the item is flagged modified before the
                                // item is deleted, so hasItem still sees it.
                                if (collections.get(j).hasItem(collectionItem)) {
                                    collections.get(j).setStatus("modified");
                                    mRealm.copyToRealmOrUpdate(collections.get(j));
                                }
                            }


                            Log.w("imlink" , "找到resourceId = " + deleteList.get(i).getUuid() + "的collectionItem");
                            collectionItem.deleteFromRealm();
                        }
                        else {
                            Log.w("imlink" , "没有找到resourceId = " + deleteList.get(i).getUuid() + "的collectionItem");
                        }
                    }

                    // The flagged links are removed last, after their uuids have been used to find
                    // collection items.
                    deleteList.deleteAllFromRealm();
                }
            });

            // Posted after the transaction commits, so listeners read the pruned collections.
            EventBus.getDefault().post(new CollectionUpdateMessage());

        }
    }

}
