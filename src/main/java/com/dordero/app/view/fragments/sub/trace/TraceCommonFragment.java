/*
 * Lists ShowCase rows with pull-to-refresh and paging, while subclasses give the URL and the sort
 * flag. getData calls loadShowCase, which fetches the URL, caches the body under that URL and
 * updates the stored showcase status. When the fetch fails it reads the cached body instead, and
 * it leaves the parsed array in mShowCases and the outcome in mLoadStatus for onRefresh's offline
 * hint. getData then builds rows, drops repeated uuids and hands a uuid-to-changed map to the
 * TraceAdapter.
 */
package com.dordero.app.view.fragments.sub.trace;

import android.util.Log;

import com.dordero.app.view.adapters.TraceAdapter;
import com.dordero.app.view.fragments.RecycleViewFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMShowCase;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.ShowCase;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.modules.dataservice.ShowCaseService;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.IAsyncCallback;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TraceCommonFragment extends RecycleViewFragment<ShowCase> {

    /**
     * Holds the array parsed by the last loadShowCase, or null when the fetch failed with no
     * cached copy or threw.
     */
    protected JSONArray mShowCases = null;
    /**
     * True after a successful or 304 response; onRefresh reads it to decide on the offline hint.
     */
    private boolean mLoadStatus = false;

    /**
     * load showcases from net, falling back to the cached copy
     */
    protected void loadShowCase(String url) {
        // Any exception is logged and uploaded; the load then counts as failed with no rows.
        try {
            Log.w("debug", "loadFromNet------>");
            OkHttpResponse result = OKHttpApi.getInstance().getShowCases(url);
            MapService dataService = new MapService();
            try {
                // A 304 counts as loaded even when success is false, and in that case the rows
                // come from the cached copy in the else branch.
                mLoadStatus = result.success;
                if (result.code == 304) {
                    mLoadStatus = true;
                }
                if (result.success) {
                    if (result.body != null) {
                        mShowCases = new JSONArray(result.body);
                    }
                    // Stores the raw body under the url key, which is the same key the failure
                    // branch reads back.
                    dataService.set(url, result.body);
                    if (result.body != null) {
                        ShowCaseService showCaseService = new ShowCaseService();
                        // The service is closed in finally so the store is released even if the
                        // status update throws.
                        try {
                            showCaseService.updateStatus(mShowCases);
                        } finally {
                            showCaseService.close();
                        }
                    }
                } else {
                    // On failure this parses the last cached body for the url; with no cache,
                    // mShowCases is cleared and getData returns no rows.
                    String showcase = dataService.get(url);
                    if (showcase != null) {
                        mShowCases = new JSONArray(showcase);
                    } else {
                        mShowCases = null;
                    }
                }
            } finally {
                dataService.close();
            }

        } catch (Exception e) {
            mLoadStatus = false;
            mShowCases = null;
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }


    @Override
    protected boolean enablePullToRefresh() {
        return true;
    }

    @Override
    public void onRefresh() {

        loadData(new IAsyncCallback() {
            @Override
            public void doInBackground() {

            }

            @Override
            public void onPostExecute() {
                // mLoadStatus is whatever loadShowCase last left, so a failed fetch shows the hint
                // even when cached rows were loaded.
                if (!mLoadStatus) {
                    HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_OFFLINE));
                }
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public boolean autoLoadMore() {
        Log.w("getUrl", "mDatas.size() = " + mDatas.size());
        Log.w("getUrl", "mCurrentPage = " + mCurrentPage);
        Log.w("getUrl", "mRefreshLayout.isRefreshing() = " + mRefreshLayout.isRefreshing());

        // More pages load only when the list is non-empty and holds exactly mCurrentPage times 15
        // rows. With mCurrentPage 2, 30 rows give true, while 27 rows give false.
        if (mDatas.size() > 0 && mDatas.size() == mCurrentPage * 15) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * This is a linear uuid search, and getData calls it once per parsed row, so the
     * de-duplication cost grows with the square of the row count.
     */
    private boolean isExist(String id, ArrayList<ShowCase> list) {
        boolean flag;
        for (int i = 0; i < list.size(); i++) {
            ShowCase ref = list.get(i);
            if (ref.uuid.equals(id)) {
                flag = true;
                return flag;
            }
        }
        flag = false;
        return flag;
    }

    @Override
    public List<ShowCase> getData() {

        ArrayList<ShowCase> datas = new ArrayList<>();

        String url = getUrl();

        Log.w("getUrl",url);

        loadShowCase(url);

        if (mShowCases != null) {
            //把服务器上拿下来的数据放在ArrayList中
            try {
                // A JSONException stops the loop at the bad element, and the rows parsed before it
                // are kept.
                for (int i = 0; i < mShowCases.length(); i++) {
                    JSONObject jsonObject = mShowCases.getJSONObject(i);
                    ShowCase showCase = new ShowCase(jsonObject);
                    datas.add(showCase);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
        }

        //这是将重复的数据剔除操作
        ArrayList<ShowCase> newList = new ArrayList<>();

        // Keeps the first row for each uuid in order; uuids A, B, A give A, B.
        for (int i = 0; i < datas.size(); i++) {
            if (!isExist(datas.get(i).uuid, newList)) {
                newList.add(datas.get(i));
            }
        }
        HashMap<String, Boolean> showcaseMap = new HashMap<>();
        ShowCaseService showCaseService = new ShowCaseService();
        RealmResults<IMShowCase> showCases = showCaseService.findAll();
        //利用获取到的show Case来初始化showcaseMap
        try {
            // Each uuid maps to its stored isChanged flag, and a later record with the same uuid
            // overwrites an earlier one.
            for (int i = 0; i < showCases.size(); i++) {
                if (showCases.get(i).getUuid() != null) {      //先判断不为空，再进行下面的put
                    showcaseMap.put(showCases.get(i).getUuid(), showCases.get(i).isChanged());
                }
            }

            // When no adapter exists yet, the map is built but not passed on.
            if (getAdapter() != null) {
                ((TraceAdapter) getAdapter().getInnerAdapter()).updateShowcaseMap(showcaseMap);
            }
        }
        finally {
            showCaseService.close();
        }
        return newList;
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {

        return new TraceAdapter<>(mContext, sortByCreated());
    }

    public abstract boolean sortByCreated();

    protected abstract String getUrl();

    protected abstract String getUrl(int page);

    @Override
    protected boolean pagingLoad() {
        return true;
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name) {
            case "InvokeShowcase":

                String showcaseId = (String) message.getBody().extra;
                // Removing from the adapter and from mDatas at the same index keeps the two
                // aligned; an id not in the list changes nothing.
                int pos = findPositionById(showcaseId);
                if (pos != -1) {
                    getAdapter().remove(pos);
                    mDatas.remove(pos);
                }
                break;
            case "ShowCaseUpdate":
                Log.w("TraceCommonFragment", "收到刷新消息");
                loadData();
                break;
        }
    }

    /**
     * Returns the index of the first row whose uuid equals the id, or -1 when mDatas is null or
     * has no match.
     */
    private int findPositionById(String showcaseId) {
        int pos = -1;
        if (mDatas != null) {
            for (int i = 0; i < mDatas.size(); i++) {
                ShowCase showCase = mDatas.get(i);
                if (showCase.uuid.equals(showcaseId)) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }
}
