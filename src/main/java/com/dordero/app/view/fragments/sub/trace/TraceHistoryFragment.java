/*
 * Builds the rows for a showcase's trace history screen from one of two sources, chosen by
 * getFileRelativeData. In the default path, getData calls loadTraceData to fetch the logs for the
 * subclass's event. That method stores the raw JSON array in mShowCases and falls back to a copy
 * cached under the request URL when no successful response arrives. The logs are then sorted
 * newest first and interleaved with date header strings. In the file path, the showcase's own
 * per-item stats become FileTraceData rows, and mLoadStatus, set while loading, picks the empty
 * layout.
 */
package com.dordero.app.view.fragments.sub.trace;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.dordero.app.model.FileTraceData;
import com.dordero.app.view.adapters.TraceHistoryAdapter;
import com.dordero.app.view.fragments.RecycleViewFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.ShowCase;
import com.dordero.orbitframework.model.ShowCaseLog;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TraceHistoryFragment<T> extends RecycleViewFragment {


    /**
     * Event names serve both as the event query parameter and as the keys of mShowCases; findall
     * drops the event filter from the URL.
     */
    public static class Event {
        public static String email_read_receipt = "email_read_receipt";
        public static String visit = "visit";
        public static String reshare = "reshare";
        public static String download_file = "download_file";
        public static String viewContent = "viewContent";
        public static String findall = "findall";
    }

    /**
     * Set by initView only when the fragment's extra is a ShowCase; while it is null, getUrl
     * returns null and both data paths yield no rows.
     */
    protected ShowCase mShowCase;
    /**
     * Raw log arrays keyed by event name; each successful or cached load replaces the entry for
     * its event, and nothing here removes entries.
     */
    protected HashMap<String, JSONArray> mShowCases = new HashMap<>();

    @Override
    protected void initView() {
        super.initView();
        if (mExtra instanceof ShowCase) {
            mShowCase = (ShowCase) mExtra;
        }
    }

    protected abstract String getEvent();

    /**
     * Always asks for page 0 with a size of 1000, so this fragment fetches a single page of logs.
     */
    protected String getUrl(String event) {
        if (mShowCase != null) {
            if (Event.findall.equals(event)) {
                return OrbitCache.apiBase + "/showcase/" + mShowCase.uuid + "/logs?size=1000&page=" + 0;
            } else {
                return OrbitCache.apiBase + "/showcase/" + mShowCase.uuid + "/logs?event=" + event + "&size=1000&page=" + 0;
            }
        }
        return null;
    }

    /**
     * True after a successful or 304 response and false after a failed or missing one;
     * getEmptyLayout reads it to choose between the empty and offline views.
     */
    protected boolean mLoadStatus = true;

    @Override
    public int getEmptyLayout() {
        return mLoadStatus ? R.layout.trace_history_list_empty_view : R.layout.trace_history_list_offline_view;
    }

    /**
     * Loads the current event first so mShowCases is refreshed, then merges the logs from every
     * array in the map.
     */
    private List<Object> getTraceHistoryData() {
        String url = getUrl(getEvent());
        loadTraceData(url, getEvent());
        List<ShowCaseLog> showCaseLogs = new ArrayList<>();
        if (mShowCase != null) {
            try {
                Iterator<Map.Entry<String, JSONArray>> iterator = mShowCases.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, JSONArray> item = iterator.next();
                    String event = item.getKey();
                    Log.w("trace", event);
                    JSONArray showCase = item.getValue();
                    Log.w("trace", event);
                    for (int i = 0; i < showCase.length(); i++) {
                        ShowCaseLog showCaseLog = new ShowCaseLog(showCase.getJSONObject(i));
                        // Logs without content are dropped; a JSONException part way through stops
                        // parsing but keeps the logs already collected.
                        if (showCaseLog.content != null && showCaseLog.content.length() > 0) {
                            showCaseLogs.add(showCaseLog);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }

        }
        // Sorts by ts descending so the newest log comes first; the header loop below depends on
        // this order because it adds a header only when the day differs from the previous log's.
        Collections.sort(showCaseLogs, new Comparator<ShowCaseLog>() {
            @Override
            public int compare(ShowCaseLog o1, ShowCaseLog o2) {
                return Double.compare(o2.ts, o1.ts);
            }
        });
        List<Object> wrapDatas = new ArrayList<>();
        String timeHeader = "";
        for (int i = 0; i < showCaseLogs.size(); i++) {
            ShowCaseLog showCaseLog = showCaseLogs.get(i);
            // Example: sorted logs dated day A, A, then B give [A, log, log, B, log], where each
            // header is the string TimeTool returns for that log's ts.
            if (!TimeTool.getTimeyyyyMMdd(showCaseLog.ts).equals(timeHeader)) {
                timeHeader = TimeTool.getTimeyyyyMMdd(showCaseLog.ts);
                wrapDatas.add(timeHeader);
            }
            wrapDatas.add(showCaseLogs.get(i));
        }

        return wrapDatas;
    }

    /**
     * Turns a stats object whose keys are item uuids into FileTraceData rows. Uuids not found in
     * the showcase are skipped and duration defaults to 0. A missing count throws, which ends the
     * loop and keeps the rows built so far.
     */
    private List<Object> wrapContent(JSONObject content) {
        List<Object> datas = new ArrayList<>();
        if (content != null) {
            try {
                Iterator<String> iterator = content.keys();
                while (iterator.hasNext()) {
                    String uuid = iterator.next();
                    IMCollectionItem collectionItem = mShowCase.getItem(uuid);
                    if (collectionItem != null) {
                        double duration = 0;
                        if (content.getJSONObject(uuid).has("duration")) {
                            duration = content.getJSONObject(uuid).getDouble("duration");
                        }
                        // Rows come in three shapes: one with per-page data, a file item without
                        // pages (pages null, asset JSON kept), or any other item type, which is
                        // built from its href instead.
                        if (content.getJSONObject(uuid).has("pages")) {
                            datas.add(new FileTraceData(uuid, collectionItem.getItemName(), collectionItem.getItemThumbnail(),
                                    content.getJSONObject(uuid).getInt("count"),
                                    duration,
                                    content.getJSONObject(uuid).getJSONObject("pages"),
                                    collectionItem.getAsset().toJson().toString()));
                        } else {

                            if(collectionItem.getType().equals("file")) {
                                datas.add(new FileTraceData(uuid, collectionItem.getItemName(), collectionItem.getItemThumbnail(),
                                        content.getJSONObject(uuid).getInt("count"),
                                        duration,
                                        null,
                                        collectionItem.getAsset().toJson().toString()));
                            }
                            else {
                                datas.add(new FileTraceData(uuid, collectionItem.getItemName(), collectionItem.getItemThumbnail(),
                                        content.getJSONObject(uuid).getInt("count"),
                                        duration,
                                        collectionItem.getHref()));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
        }
        return datas;
    }

    /**
     * Only the download_file and viewContent events have stats here; any other event yields an
     * empty list.
     */
    private List<Object> getTraceFileHistoryData() {
        List<Object> datas = new ArrayList<>();
        if (mShowCase != null) {
            if (Event.download_file.equals(getEvent())) {
                datas.addAll(wrapContent(mShowCase.stats.downloadFile));
            } else if (Event.viewContent.equals(getEvent())) {
                datas.addAll(wrapContent(mShowCase.stats.viewContent));
            }
        }
        return datas;
    }

    @Override
    public List<Object> getData() {
        // Subclasses that return true from getFileRelativeData show per-item stats instead of the
        // event log.
        return getFileRelativeData() ? getTraceFileHistoryData() : getTraceHistoryData();
    }

    protected void loadTraceData(String url, String event) {
        try {
            // The request is built from the showcase uuid and event; the url argument is used only
            // as the cache key below.
            OkHttpResponse response = OKHttpApi.getInstance().getShowCaseLog(mShowCase.uuid, event);
            if (response != null) {
                // A 304 counts as loaded, but unless success is also set it takes the cache branch
                // below.
                if (response.success || response.code == 304) {
                    mLoadStatus = true;
                } else {
                    mLoadStatus = false;
                }
            } else {
                mLoadStatus = false;
            }
            MapService service = new MapService();
            try {
                if (response != null && response.success) {
                    String showcase = response.body;
                    if (showcase != null) {
                        Log.w("trace", "showcase = " + response.body);
                        // The fresh body is stored under the request URL so that a later failed
                        // load can read it back.
                        service.set(url, response.body);
                        mShowCases.put(event, new JSONArray(showcase));
                        Log.w("trace", event + " 有更新");
                    }
                } else {
                    // no fresh response: fall back to the cached copy
                    String showcase = service.get(url);
                    Log.w("trace", "showcase = " + String.valueOf(showcase));
                    if (showcase != null) {
                        mShowCases.put(event, new JSONArray(showcase));
                    }
                }
            } finally {
                // Closed in finally so the service is released even when the body is not a valid
                // JSON array.
                service.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return new TraceHistoryAdapter(mContext);
    }

    /**
     * Defaults to the event-log path; override it to return true for per-item file stats.
     */
    protected boolean getFileRelativeData() {
        return false;
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trace_history_fragment;
    }
}
