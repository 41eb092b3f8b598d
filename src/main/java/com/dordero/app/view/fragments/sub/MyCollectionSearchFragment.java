/*
 * Searches the user's collections by keyword and shows only the matches, reusing the parent
 * fragment's message handling and menu. The list starts empty and hidden; search fills it on the
 * calling thread, while searchAsync queries on a background executor. A case-insensitive match on
 * the collection name or any item name selects a collection, and matches keep the parent's
 * newest-first order. mLastSearch drops repeat queries and discards results from a search that a
 * newer key has replaced.
 */
package com.dordero.app.view.fragments.sub;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.dordero.app.view.adapters.DocumentSearchAdapter;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索功能
 * 显示搜索到的Collection
 *
 */
public class MyCollectionSearchFragment extends MyCollectionFragment implements ISearchCallback {

    /**
     * Last key sent to searchAsync; it starts as "", so a first empty key starts no search.
     */
    private String mLastSearch = "";

    @Override
    protected boolean enablePullToRefresh() {
        return false;
    }

    @Override
    public List<RealmObject> getData() {
        // Starts with no rows; rows appear only after a search.
        ArrayList<RealmObject> datas = new ArrayList<>();
        return datas;
    }

    @Override
    protected void initView() {
        super.initView();
        // Hidden until a non-empty key is searched.
        mRecycleView.setVisibility(View.INVISIBLE);
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return new DocumentSearchAdapter(mContext);
    }

    /**
     * True when the collection name contains key, or when any item with a non-null name contains
     * it; a null collection or a null item list gives false. Both checks use
     * BaseTool.containNoCase.
     */
    protected boolean containKey(IMCollection collection, String key) {
        if (collection != null) {
            if (BaseTool.containNoCase(collection.getName(), key)) {
                return true;
            } else {
                if (collection.getItems() != null) {
                    for (int i = 0; i < collection.getItems().size(); i++) {
                        IMCollectionItem collectionItem = (IMCollectionItem) collection.getItems().get(i);
                        if (collectionItem.getItemName() != null) {
                            if (BaseTool.containNoCase(collectionItem.getItemName(), key)) {
                                return true;
                            }
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * 主线程运行
     * 根据关键字从数据库中找到collection并显示到页面中
     * @param key 关键字
     */
    @Override
    public void search(String key) {
        if (key != null && key.length() > 0) {
            mRecycleView.setVisibility(View.VISIBLE);
            // Runs the database query on the calling thread and replaces all rows with the
            // matches.
            getAdapter().refresh(findByKey(key));
        } else {
            // An empty or null key only hides the list and keeps the old rows.
            mRecycleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据关键字，在后台线程搜索collection，并更新到页面中
     * @param key 关键字
     */
    @Override
    public void searchAsync(String key) {
        // Visibility follows the key right away, before any background work starts.
        if (key != null && key.length() > 0) {
            mRecycleView.setVisibility(View.VISIBLE);
        } else {
            mRecycleView.setVisibility(View.INVISIBLE);
        }

        /**
         * 避免重复刷新，需要判断两次的搜索关键字是否相同
         */
        if (key != null && !mLastSearch.equalsIgnoreCase(key)) {
            Log.w("searchAsync", "开始刷新--------->>");

            mLastSearch = key;

            AsyncTask<Void, Void, ArrayList> remoteItem = new AsyncTask<Void, Void, ArrayList>() {
                @Override
                protected ArrayList doInBackground(Void... params) {
                    ArrayList find = findByKey(key);
                    return find;
                }

                @Override
                protected void onPostExecute(ArrayList find) {
                    super.onPostExecute(find);
                    // Results are applied only if no newer key has replaced this one. For example,
                    // after "ab" and then "abc", the late "ab" results are dropped.
                    if (key.equalsIgnoreCase(mLastSearch)) {
                        getAdapter().refresh(find);
                    }
                }
            };

            remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
        }
    }

    /**
     * 根据条件从数据库查询结果并转换成IMCollection的ArrayList
     * @param key 关键字
     * @return 数据库查询结果并转换成IMCollection的数组
     */
    @Override
    public ArrayList findByKey(String key) {
        ArrayList<RealmObject> datas = new ArrayList<>();
        CollectionService collectionService = new CollectionService();
        try {
            // Same query and newest-first order as the parent's getData, filtered by containKey.
            RealmResults<IMCollection> results = collectionService
                    .findAllExceptDelete()
                    .sort("updatedAt", Sort.DESCENDING);
            Log.w("searchAsync", "results.size = " + results.size());
            for (int i = 0; i < results.size(); i++) {
                if (containKey(results.get(i), key)) {
                    Log.w("searchAsync", "找到");
                    // Matches are converted before the service closes in finally, as in the
                    // parent's getData.
                    datas.add(collectionService.getUnManagedObject(results.get(i)));
                } else {
                    Log.w("searchAsync", "没找到");
                }
            }
        } finally {
            collectionService.close();
        }
        Log.w("searchAsync", "datas.size = " + datas.size());
        return datas;
    }

    @Override
    public int getEmptyLayout() {
        // Layout shown when there are no rows.
        return R.layout.empty_data_layout;
    }
}
