/*
 * Lists stored announcements, newest first, in a recycler view. initView wraps a
 * NotificationAdapter in a BaseWrapper that calls back into this fragment's single-argument
 * onLoad. That method reads announcements on a background executor into mDatas, then on the main
 * thread reports success or failure to the callback and refreshes the wrapper. A "SidebarUpdate"
 * message naming "Notification" reloads the list through loadData. onResume starts a timer, and
 * onPause records a view stat only while the current module is "Notification".
 */
package com.dordero.app.view.fragments.main;

import android.os.AsyncTask;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.model.SidebarUpdateInfo;
import com.dordero.app.view.adapters.NotificationAdapter;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMAnnouncement;
import com.dordero.orbitframework.modules.dataservice.NotificationService;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.IAsyncCallback;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.MainNativeFragment;
import com.dordero.orbitframework.widget.recyclerview.DividerItemDecoration;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;
import com.dordero.orbitframework.widget.recyclerview.SmartRecycleView;
import com.dordero.orbitframework.widget.recyclerview.wrapper.BaseWrapper;
import com.dordero.orbitframework.widget.recyclerview.wrapper.IAutoLoadMore;
import com.dordero.orbitframework.widget.recyclerview.wrapper.ILoad;
import com.dordero.orbitframework.widget.recyclerview.wrapper.ILoadCallback;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends MainNativeFragment implements ILoad, IAutoLoadMore {

    protected SmartRecycleView mRecycleView;
    protected LinearLayoutManager mLayoutManager;
    /**
     * Set only when recycle_view exists in the layout; otherwise it stays null.
     */
    private BaseWrapper mAdapter;
    /**
     * Replaced on the background thread by each load and read on the main thread in onPostExecute.
     */
    protected List<IMAnnouncement> mDatas;
    protected long mStartTime;

    @Override
    protected void bindView() {
        super.bindView();
        mRecycleView = (SmartRecycleView) mRoot.findViewById(R.id.recycle_view);
    }

    @Override
    protected void initView() {
        super.initView();

        if (mRecycleView != null) {
            MultiItemTypeAdapter adapter = initAdapter();
            BaseWrapper wrapper = new BaseWrapper<>(adapter, this);
            // The wrapper asks this fragment whether to auto-load more, and autoLoadMore answers
            // false.
            wrapper.setAutoToLoadMoreCondition(this);
            this.mAdapter = wrapper;

            mRecycleView.setLayoutManager(mLayoutManager = new LinearLayoutManager(mContext));
            mRecycleView.setAdapter(mAdapter);
            mRecycleView.setItemAnimator(new DefaultItemAnimator());
            mRecycleView.addItemDecoration(new DividerItemDecoration(
                    mContext, 1));
        }
    }


    protected BaseWrapper getAdapter() {
        return this.mAdapter;
    }


    public MultiItemTypeAdapter initAdapter() {
        return new NotificationAdapter(mContext);
    }


    /**
     * Copies each result with getUnManagedObject while the service is still open. The service is
     * closed in finally even if the query throws. An empty store gives an empty list, never null.
     */
    public List<IMAnnouncement> getData() {
        List<IMAnnouncement> datas = new ArrayList<>();

        NotificationService service = new NotificationService();

        try {
            // Sorted by createAt in descending order, so the newest announcement comes first.
            RealmResults<IMAnnouncement> results = service.findAll().sort("createAt", Sort.DESCENDING);

            for (int i = 0; i < results.size(); ++i) {
                datas.add(service.getUnManagedObject(results.get(i)));
            }
        } finally {
            service.close();
        }
        return datas;
    }


    @Override
    public boolean autoLoadMore() {
        return false;
    }

    /**
     * This overload does nothing; all loading goes through the single-argument onLoad below.
     */
    @Override
    public void onLoad(ILoadCallback callback, IAsyncCallback iAsyncCallback) {

    }


    @Override
    public void onLoad(final ILoadCallback callback) {
        Log.w("wrap", "加载数据------------------>>");


        AsyncTask<Void, Void, Void> loadRemoteItem = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Waits 100 ms before reading. If interrupted, the error is sent through
                    // SentryTool and loading still goes on.
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }

                // Runs on the executor thread, so the read happens off the main thread.
                mDatas = getData();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // With no wrapper, neither the callback nor the list is touched.
                if (getAdapter() != null) {

                    if (callback != null) {
                        // A non-empty result is reported as success and an empty one as failure.
                        // The adapter is refreshed in both cases.
                        if (mDatas.size() > 0) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }

                    getAdapter().refresh(mDatas);
                }
            }
        };


        // Runs on the shared pool from ThreadPoolTool rather than AsyncTask's default executor.
        loadRemoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    public void loadData() {
        // Expects the adapter to exist; mDatas may still be unset before the first load.
        if (mDatas != null) {
            // Empties the old list before the reload assigns a new one to mDatas.
            mDatas.clear();
        }
        onLoad(getAdapter().getLoadCallBack());
    }

    @Override
    protected String getTitleName() {
        return ResourceTool.getString(R.string.ANNOUNCEMENT_TITLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.content_fragment;
    }

    @Override
    protected boolean viewPageSupport() {
        return false;
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected int getViewPageId() {
        return -1;
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);

        // Only "SidebarUpdate" is handled here; every other header falls through to the base
        // handling above.
        switch (message.getHeader().name) {
            case "SidebarUpdate":
                String name = ((SidebarUpdateInfo) message.getBody().extra).name;

                if ("Notification".equals(name)) {
                    loadData();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // This screen has no toolbar items, so the menu is only cleared.
        menu.clear();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Start of the visit whose length onPause reports.
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (ContextDelegate.getInstance().getMainActivity() != null) {

            String moduleName = ContextDelegate.getInstance().
                    getMainActivity().
                    getCurrentModuleName();

            // A stat is recorded only when the main activity exists and its current module is
            // exactly "Notification"; a null module name is rejected before equals is called.
            if (moduleName != null && !"".equals(moduleName) && moduleName.equals("Notification")) {
                StatsParamGen.getInstance().localizeStatsParam("announcement", "view", "",
                        StatsParamGen.StatsValueFactory.createViewPageValue(mStartTime));
            }
        }
    }

}
