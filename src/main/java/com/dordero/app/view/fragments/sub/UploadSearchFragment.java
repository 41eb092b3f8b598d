/*
 * Searches the user's uploads by asset name and shows the matches, reusing the parent's message
 * handling. The list starts empty and hidden; search queries on the calling thread, while
 * searchAsync queries on a background executor and applies results only if the key is still
 * current. findByKey parses each non-deleted upload's asset JSON, keeps the assets whose meta name
 * contains the key ignoring case, and sorts them the same way as UploadFragment.getData.
 */
package com.dordero.app.view.fragments.sub;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMUploads;
import com.dordero.orbitframework.modules.dataservice.UploadsService;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.toolkit.TimeTool;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索功能
 * 显示搜索到的Upload
 *
 */
public class UploadSearchFragment extends UploadFragment implements ISearchCallback {

    /**
     * Last key sent to searchAsync; the initial "" means a first empty key starts no search.
     */
    private String mLastSearch = "";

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

    /**
     * 主线程运行
     * 根据关键字从数据库中找到upload并显示到页面中
     * @param key 关键字
     */
    @Override
    public void search(String key) {
        if (key != null && key.length() > 0) {
            mRecycleView.setVisibility(View.VISIBLE);
            // The query and JSON parsing run on the calling thread, and all rows are replaced with
            // the matches.
            getAdapter().refresh(findByKey(key));
        } else {
            // An empty or null key only hides the list and keeps the old rows.
            mRecycleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据关键字，在后台线程搜索upload，并更新到页面中
     * @param key 关键字
     */
    @Override
    public void searchAsync(String key) {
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
                    // Results from an older key are dropped. For example, if "a" finishes after
                    // "ab" was typed, mLastSearch is "ab" and the "a" results are discarded.
                    if (key.equalsIgnoreCase(mLastSearch)) {
                        getAdapter().refresh(find);
                    }
                }
            };

            remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
        }
    }

    /**
     * 根据条件从数据库查询结果并转换成IMCollectionItem的ArrayList
     * @param key 关键字
     * @return 数据库查询结果并转换成IMCollectionItem的数组
     */
    @Override
    public ArrayList findByKey(String key) {
        ArrayList<RealmObject> datas = new ArrayList<>();
        UploadsService uploadsService = new UploadsService();
        try {
            RealmResults<IMUploads> results = uploadsService.findAllExceptDeleted();
            for (int i = 0; i < results.size(); i++) {
                IMUploads uploads = (IMUploads) uploadsService.getUnManagedObject(results.get(i));
                try {
                    // An asset string that fails to parse skips that upload and is reported, and
                    // the search goes on.
                    IMAsset asset = new IMAsset(new JSONObject(uploads.getAsset()));
                    if (asset != null) {
                        // Uploads without meta info or a meta name never match.
                        if (asset.getMetaInfo() != null) {
                            if (asset.getMetaInfo().name != null) {
                                if (BaseTool.containNoCase(asset.getMetaInfo().name, key)) {
                                    datas.add(IMCollectionItem.createFromAsset(asset));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
            }
            // Same ascending order by TimeTool's interval for updatedAt as UploadFragment.getData.
            Collections.sort(datas, new Comparator<RealmObject>() {
                @Override
                public int compare(RealmObject o1, RealmObject o2) {
                    IMAsset asset1 = ((IMCollectionItem) o1).getAsset();
                    IMAsset asset2 = ((IMCollectionItem) o2).getAsset();
                    return Double.compare(
                            TimeTool.getTimeIntervalUtilNowNoFormat(asset1.getUpdatedAt()),
                            TimeTool.getTimeIntervalUtilNowNoFormat(asset2.getUpdatedAt()));
                }
            });
        } finally {
            // Closed in finally, after the sort, whether or not the loop throws.
            uploadsService.close();
        }
        return datas;
    }

    @Override
    public int getEmptyLayout() {
        // Layout shown when there are no rows.
        return R.layout.empty_data_layout;
    }
}
