/*
 * Builds a deduplicated list of recently used email addresses from the server's recent-contacts
 * response, falling back to a locally cached copy when the request does not succeed. Parsing runs
 * on a background executor into a local list. onPostExecute then merges that list into
 * mHistoryList on the main thread, sets mContactReady and posts BuildHistoryMessage. onDestroy
 * resets the flag and empties the list.
 */
package com.dordero.orbitframework.services;

import android.os.AsyncTask;
import android.util.Log;

import com.dordero.app.message.BuildHistoryMessage;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.core.Service;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryBuildService extends Service {

    protected boolean mContactReady = false;
    protected ArrayList<String> mHistoryList = new ArrayList<String>();

    public boolean isContactReady() {
        return mContactReady;
    }

    public ArrayList<String> getHistoryList() {
        return mHistoryList;
    }

    @Override
    public void onCreate() {
        Log.w("service", "ContactBuildService");
        // Filled only by the background step and read only after it finishes, so mHistoryList
        // itself is not modified while parsing is in progress.
        final ArrayList<String> fetchedList = new ArrayList<String>();
        AsyncTask<Void, Void, Void> searchAsync = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MapService mapService = new MapService();
                try {
                    OkHttpResponse userRespond = OKHttpApi.getInstance().getRecentContacts();
                    String contactStr = null;
                    // A successful body replaces the cached "recent_contacts" entry; otherwise the
                    // last cached body is used, and the null-or-empty check below covers a missing
                    // cache.
                    if (userRespond.success) {
                        contactStr = userRespond.body;
                        mapService.set("recent_contacts", contactStr);
                    }else{
                        contactStr = mapService.get("recent_contacts");
                    }
                    if(contactStr != null && contactStr.length() > 0) {
                        JSONArray array = new JSONArray(contactStr);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (object.has("recipient")) {
                                String emailAddress = object.getString("recipient").toLowerCase();
                                if(BaseTool.checkEmail(emailAddress)){
                                    if(!fetchedList.contains(emailAddress)){
                                        fetchedList.add(emailAddress);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including malformed JSON, is reported but not rethrown, and
                    // addresses collected before it still reach onPostExecute.
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }finally {
                    // Runs whether or not parsing failed, so the MapService opened above is always
                    // closed.
                    mapService.close();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Log.w("searchAsync", "mContactReady = true");
                for (String emailAddress : fetchedList) {
                    if (!mHistoryList.contains(emailAddress)) {
                        mHistoryList.add(emailAddress);
                    }
                }
                mContactReady = true;
                EventBus.getDefault().post(new BuildHistoryMessage());
            }
        };
        searchAsync.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    public void onDestroy() {
        mContactReady = false;
        mHistoryList.clear();
    }
}
