/*
 * Base for list screens that fill a SmartRecycleView from a subclass's getData. initView wraps the
 * subclass adapter from initAdapter in a BaseWrapper, which also uses this fragment as its loader,
 * its empty-layout source and its auto-load condition. loadData resets the page and the rows, then
 * onLoad runs getData on the shared thread pool. Back on the main thread it stores the rows,
 * counts the page, reports success or failure to the wrapper's callback and refreshes the adapter.
 * loadData needs initView to have built the wrapper first, because it calls getAdapter() without a
 * null check.
 */
package com.dordero.app.view.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.IAsyncCallback;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.BaseFragment;
import com.dordero.orbitframework.widget.recyclerview.DividerItemDecoration;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;
import com.dordero.orbitframework.widget.recyclerview.SmartRecycleView;
import com.dordero.orbitframework.widget.recyclerview.wrapper.BaseWrapper;
import com.dordero.orbitframework.widget.recyclerview.wrapper.IAutoLoadMore;
import com.dordero.orbitframework.widget.recyclerview.wrapper.IGetEmptyLayout;
import com.dordero.orbitframework.widget.recyclerview.wrapper.ILoad;
import com.dordero.orbitframework.widget.recyclerview.wrapper.ILoadCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class RecycleViewFragment<T> extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, ILoad, IAutoLoadMore,
        IGetEmptyLayout {
    protected SmartRecycleView mRecycleView;
    protected SwipeRefreshLayout mRefreshLayout;
    /**
     * Rows the adapter shows. loadData clears them, and each load then appends to them or replaces
     * them, depending on pagingLoad.
     */
    protected List<T> mDatas = new ArrayList<T>();
    protected LinearLayoutManager mLayoutManager;
    /**
     * Only the most recent load task is kept, so onDestroy can cancel that one alone.
     */
    protected AsyncTask<Void, Void, Void> mCurrentTask;
    private BaseWrapper mAdapter;
    /**
     * Number of loads since the last loadData that returned at least one row; for example, two
     * non-empty loads leave it at 2.
     */
    protected int mCurrentPage = 0;
    public final static int PAGE_SIZE = 15;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Log.w("debug", "RecycleViewFragment onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected int getLayoutId() {
        return R.layout.recycle_view_fragment_layout;
    }

    protected void bindListener() {
    };

    protected void bindView() {
        mRecycleView = (SmartRecycleView) mRoot
                .findViewById(R.id.recycle_view);
        mRefreshLayout = (SwipeRefreshLayout) mRoot
                .findViewById(R.id.refresh_layout);
    };

    @Override
    public boolean autoLoadMore() {
        return false;
    }

    @Override
    public void onRefresh() {
        // The default refresh only stops the spinner; a subclass that enables pull-to-refresh
        // overrides this to reload.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    protected boolean enablePullToRefresh() {
        return false;
    }

    @Override
    public int getEmptyLayout() {
        // -1 means no layout id; subclasses return a layout resource to show when the list is
        // empty.
        return -1;
    }

    protected void initView() {
        if (mRecycleView != null) {
            MultiItemTypeAdapter adapter = initAdapter();
            BaseWrapper baseWrapper = new BaseWrapper(adapter, this);
            baseWrapper.setEmptyLayoutGetter(this);
            baseWrapper.setAutoToLoadMoreCondition(this);
            mAdapter = baseWrapper;
            mLayoutManager = new LinearLayoutManager(mContext);
            mRecycleView.setLayoutManager(mLayoutManager);
            mRecycleView.setAdapter(getAdapter());
            mRecycleView.setItemAnimator(new DefaultItemAnimator());
            // A subclass that returns null from getItemDecoration leaves the list without a
            // divider.
            if (getItemDecoration() != null) {
                mRecycleView.addItemDecoration(new DividerItemDecoration(
                        mContext, 1));
            }
        }

        if (mRefreshLayout != null) {
            // With pull-to-refresh off, the layout is disabled, so a swipe starts no refresh at
            // all.
            if (this.enablePullToRefresh()) {
                mRefreshLayout.setOnRefreshListener(this);
            } else {
                mRefreshLayout.setEnabled(false);
            }
        }
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(mContext, 1);
    }

    protected BaseWrapper getAdapter() {
        return mAdapter;
    }

    public abstract MultiItemTypeAdapter initAdapter();

    public abstract List<T> getData();

    public void loadData() {
        loadData(null);
    }

    public void loadData(final IAsyncCallback asyncCallback) {
        // Reset before loading so the page count restarts and paged appends begin from an empty
        // list.
        mCurrentPage = 0;
        mDatas.clear();
        onLoad(getAdapter().getLoadCallBack(),asyncCallback);
    }

    /**
     * Returning true makes each load append to mDatas; false makes it replace mDatas.
     */
    protected boolean pagingLoad() {
        return false;
    }

    @Override
    public void onLoad(final ILoadCallback callback,final IAsyncCallback asyncCallback) {
        Log.w("wrap", "加载数据------------------>>");
        mCurrentTask = new AsyncTask<Void, Void, Void>() {
            private List<T> mLoaded;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // An interrupted sleep is logged and reported through SentryTool, and the load
                    // then still goes on to getData.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
                // The rows are put into mDatas by onPostExecute, on the main thread that reads it.
                mLoaded = getData();

                // The caller's background hook runs on the worker thread, after the rows are
                // fetched.
                if(asyncCallback != null){
                    asyncCallback.doInBackground();
                }

                return null;


            }

            @Override
            protected void onPostExecute(Void aVoid) {

                super.onPostExecute(aVoid);
                // In paged mode, 15 rows held plus 15 loaded gives 30; otherwise mDatas becomes
                // the loaded list itself.
                if (pagingLoad()) {
                    mDatas.addAll(mLoaded);
                } else {
                    mDatas = mLoaded;
                }
                // Without a wrapper, neither the callback nor the refresh runs, but the caller's
                // onPostExecute hook below still does.
                if (getAdapter() != null) {
                    if (callback != null) {
                        // An empty load counts as a failure and leaves mCurrentPage unchanged, yet
                        // the adapter is still refreshed with the empty list.
                        if (mDatas.size() > 0) {
                            mCurrentPage++;
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                    getAdapter().refresh(mDatas);
                }

                if(asyncCallback != null){
                    asyncCallback.onPostExecute();
                }
            }
        };

        // Runs on the shared pool from ThreadPoolTool rather than through execute().
        mCurrentTask.executeOnExecutor(ThreadPoolTool.getInstance()
                .getDefaultExecutor());
    }

    @Override
    public void onLoad(ILoadCallback callback) {
        Log.w("wrap", "加载数据------------------>>");
        // The same load, with no caller hooks.
        onLoad(callback,null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mCurrentTask != null) {
            // cancel(true) interrupts the worker, and a cancelled AsyncTask skips onPostExecute,
            // so the rows and the adapter are not touched after destruction.
            mCurrentTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
