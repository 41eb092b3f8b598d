/*
 * Search variant of the all-items list: it starts empty and hidden, and shows rows only for a
 * non-empty key. search filters on the calling thread. searchAsync runs findByKey on the shared
 * thread pool and applies the result only if its key still matches mLastSearch. findByKey keeps
 * items whose non-null name passes BaseTool.containNoCase against the key.
 */
package com.dordero.app.view.fragments.sub;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.modules.dataservice.CollectionItemService;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class AllFileSearchFragment extends AllFileFragment implements ISearchCallback{
    /**
     * Starts empty, so a first empty key starts no search while any other first key does.
     */
    private String mLastSearch = "";

    @Override
    public List<RealmObject> getData() {
        // The initial load is always empty, so nothing is listed until a search fills the adapter.
        ArrayList<RealmObject> datas = new ArrayList<>();
        return datas;
    }

    @Override
    protected void initView() {
        super.initView();
        mRecycleView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean isInSearch() {
        return true;
    }

    @Override
    public void search(String key) {
        if (key == null || key.length() <= 0) {
            // A null or empty key only hides the list and leaves the old results in the adapter.
            mRecycleView.setVisibility(View.INVISIBLE);
        } else {
            mRecycleView.setVisibility(View.VISIBLE);
            this.getAdapter().refresh(findByKey(key));
        }
    }

    @Override
    public void searchAsync(final String key) {
        if (key == null || key.length() <= 0) {
            mRecycleView.setVisibility(View.INVISIBLE);
        } else {
            mRecycleView.setVisibility(View.VISIBLE);
        }

        // A null key never searches, and the comparison ignores case, so "abc" after "ABC" does
        // not start a new task.
        if (key != null && !mLastSearch.equalsIgnoreCase(key)) {
            Log.w("searchAsync","开始刷新--------->>");
            // Updated before the task starts, so any later key makes this task's result stale.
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
                    // Drops stale results: if "ab" and then "abc" are typed and the "ab" task
                    // finishes last, mLastSearch is "abc" and its list is discarded.
                    if (key.equalsIgnoreCase(mLastSearch)) {
                        getAdapter().refresh(find);
                    }
                }
            };
            remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
        }
    }


    @Override
    public ArrayList findByKey(String key) {
        ArrayList<RealmObject> datas = new ArrayList<>();
        CollectionItemService collectionItemService = new CollectionItemService();
        try {
            RealmResults<IMCollectionItem> results = collectionItemService.findAll();
            for (int i = 0; i < results.size(); i++) {
                // Items with a null name are left out before the match test.
                if (results.get(i).getItemName() != null && BaseTool.containNoCase(results.get(i).getItemName(), key)) {
                    // Copied out while the service is open, because the results cannot be read
                    // after the close in finally.
                    datas.add(collectionItemService.getUnManagedObject(results.get(i)));
                }
            }
        } finally {
            collectionItemService.close();
        }
        Log.w("debug","AllFileFragment getData");
        return datas;
    }

    @Override
    public int getEmptyLayout() {
        return R.layout.empty_data_layout;
    }
}
