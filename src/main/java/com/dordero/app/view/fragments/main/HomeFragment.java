/*
 * Builds a home screen with five sections: products, assets, articles, trace logs and collections.
 * Each section has a list, an empty-state layout and a loading spinner, and they sit under a
 * header image that zooms while the toolbar fades in as the page scrolls. bindView looks up the
 * views. initView then sets up the header, lists and adapters, applies the permission callbacks
 * and calls checkUpdate, which loads products, assets and articles on the default executor.
 * onResume reloads collections and trace logs, drawing cached trace JSON first and the server copy
 * after it. Each loader refreshes its adapter only when its new result differs from the list it
 * last showed.
 */
package com.dordero.app.view.fragments.main;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.beans.Article;
import com.dordero.app.beans.Products;
import com.dordero.app.beans.TraceDataLog;
import com.dordero.app.common.OrbitTool;
import com.dordero.app.message.ActivityFinishMessage;
import com.dordero.app.message.DownloadStatusUpdateMessage;
import com.dordero.app.modules.permission.GroupControl;
import com.dordero.app.utility.Utils;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.app.view.activities.DownloadsActivity;
import com.dordero.app.view.activities.WebBrowseActivity;
import com.dordero.app.view.activities.guide.GuideHomeActivity;
import com.dordero.app.view.adapters.HomeArticlesAdapter;
import com.dordero.app.view.adapters.HomeDocumentsAdapter;
import com.dordero.app.view.adapters.HomeDownloadsAdapter;
import com.dordero.app.view.adapters.HomeProductAdapter;
import com.dordero.app.view.adapters.HomeTraceAdapter;
import com.dordero.app.widget.HeadZoomScrollView;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.TeamInfo;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.modules.permission.IPermissionControl;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.ImageLoaderTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.MainNativeFragment;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.DividerItemDecoration;
import com.dordero.orbitframework.widget.recyclerview.SmartRecycleView;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IPermissionControl so that GroupControl.applyPermission(this), called in initView,
 * can hide whole sections through the three permission callbacks below.
 */
public class HomeFragment extends MainNativeFragment implements IPermissionControl {
    /**
     * The five lists. mTackingView is laid out vertically and the other four horizontally, as set
     * by initRecycleView.
     */
    protected SmartRecycleView mProductView;
    protected SmartRecycleView mDownloadsView;
    protected SmartRecycleView mArticlesView;
    protected SmartRecycleView mTackingView;
    protected SmartRecycleView mDocumentsView;
    /**
     * Empty-state layouts. Each loader makes one visible when its list comes back with no items
     * and hides it otherwise.
     */
    protected LinearLayout mProductNull;
    protected LinearLayout mDownloadNull;
    protected LinearLayout mArtcleNull;
    protected LinearLayout mTrackingNull;
    protected LinearLayout mDocumentNull;
    /**
     * Total-count labels exist only for products, assets and articles. They are filled from the
     * uncapped totals, not from the number of items shown.
     */
    protected TextView mProductCount;
    protected TextView mDownloadCount;
    protected TextView mArticleCount;
    /**
     * "More" links, tinted with getViColor in initView. Clicking one logs a stats event and then
     * opens a page or switches the main activity's section.
     */
    protected TextView mProductMore;
    protected TextView mDownloadMore;
    protected TextView mArtcleMore;
    protected TextView mTrackingMore;
    protected TextView mDocumentMore;
    protected HomeProductAdapter mProductAdapter;
    protected HomeDownloadsAdapter mDownloadsAdapter;
    protected HomeArticlesAdapter mArticlesAdapter;
    protected HomeTraceAdapter mTraceAdapter;
    protected HomeDocumentsAdapter mDocumentsAdapter;
    protected TextView mCompany;
    protected ImageView mLogo;

    protected ImageView mBackView;
    /**
     * Scroll distance at which the toolbar becomes fully opaque and shows its title. initView sets
     * it to the home_scroll_height dimension.
     */
    protected int mMaxHeight;
    protected HeadZoomScrollView mScrollView;

    protected AppBarLayout mBarLayout;
    /**
     * Totals found before the 20-item cap. Each is written in a background task and read when that
     * task posts its result.
     */
    protected int mProductNum = 0;
    protected int mDownloadNum = 0;

    protected int mArticleNum = 0;

    /**
     * Spinners made visible in initView. Each one is hidden when its section's loader posts a
     * result, whether or not that result changed anything.
     */
    protected ProgressBar mProductProgress;
    protected ProgressBar mDownloadProgress;
    protected ProgressBar mArticleProgress;
    protected ProgressBar mTackingProgress;
    protected ProgressBar mDocumentProgress;

    /**
     * The lists last handed to each adapter. Every loader compares its fresh result against these
     * to decide whether a refresh is needed.
     */
    protected List<Products> mProductsList = new ArrayList<>();
    protected List<IMAsset> mDownloadList = new ArrayList<>();
    protected List<Article> mArticlesList = new ArrayList<>();
    protected List<TraceDataLog> mTraceList = new ArrayList<>();
    protected List<RealmObject> mDocumentsList = new ArrayList<>();

    @Override
    protected String getTitleName() {
        // The same string is put back on the toolbar by changeBarBack once the page is scrolled to
        // full opacity.
        return ResourceTool.getString(R.string.MENU_HOME);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    protected boolean viewPageSupport() {
        // No view pager is used here, so getViewPageId returns -1.
        return false;
    }

    @Override
    protected int getViewPageId() {
        return -1;
    }

    @Override
    protected void bindListener() {
        // The scroll offset is clamped before it drives the toolbar fade. With mMaxHeight 300, t =
        // 150 passes 150, while t = 500 or any negative t passes 300. At 300 the bar is opaque and
        // shows its title.
        mScrollView.setOnScrollListener(new HeadZoomScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                if (t >= 0 && t <= mMaxHeight) {
                    changeBarBack(t);
                } else {
                    changeBarBack(mMaxHeight);
                }
            }
        });
    }


    /**
     * Reacts to bus messages by name; names that are not listed fall through with no effect here.
     */
    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name) {
            // A successful sync reloads only products, assets and articles through checkUpdate.
            // Collections and trace logs are reloaded by onResume or by CollectionUpdate.
            case "SyncData":
                if (message.getBody().success) {
                    Log.w("debug_home", "***********update************");
                    checkUpdate();
                }
                break;
            // The data is unchanged, so notifyDataSetChanged only rebinds the rows. The adapters
            // are assigned only in initView, and the null checks skip any adapter not yet created.
            case "all_marked_read":
                if (mProductAdapter != null) {
                    mProductAdapter.notifyDataSetChanged();
                }
                if (mDownloadsAdapter != null) {
                    mDownloadsAdapter.notifyDataSetChanged();
                }
                if (mArticlesAdapter != null) {
                    mArticlesAdapter.notifyDataSetChanged();
                }
                break;
            // Reloads collections off the main thread and refreshes the adapter with the result.
            // Unlike the onResume loader, it does not replace mDocumentsList or hide the spinner.
            // The next onResume therefore compares against the older list and refreshes again if
            // it differs.
            case "CollectionUpdate":
                AsyncTask<Void, Void, List> remoteItem = new AsyncTask<Void, Void, List>() {
                    @Override
                    protected List doInBackground(Void... voids) {
                        List<RealmObject> list = getDocumentsData();
                        return list;
                    }

                    @Override
                    protected void onPostExecute(List list) {
                        super.onPostExecute(list);
                        // An empty result shows the collections empty-state layout; any result is
                        // still pushed to the adapter.
                        if (list.size() == 0) {
                            mDocumentNull.setVisibility(View.VISIBLE);
                        } else {
                            mDocumentNull.setVisibility(View.GONE);
                        }
                        mDocumentsAdapter.refresh(list);
                    }
                };
                remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
                break;
        }

    }

    /**
     * Resolves every view from mRoot. initView dereferences these fields without null checks, so
     * bindView must run before it.
     */
    @Override
    protected void bindView() {
        super.bindView();
        Log.w("app-debug", "System.currentTimeMillis() = " + System.currentTimeMillis());

        mLogo = (ImageView) mRoot.findViewById(R.id.home_logo);
        mCompany = (TextView) mRoot.findViewById(R.id.home_company);
        mProductView = (SmartRecycleView) mRoot.findViewById(R.id.recycle_product);
        mDownloadsView = (SmartRecycleView) mRoot.findViewById(R.id.recycle_downloads);
        mArticlesView = (SmartRecycleView) mRoot.findViewById(R.id.recycle_articles);
        mTackingView = (SmartRecycleView) mRoot.findViewById(R.id.recycle_tacking);
        mDocumentsView = (SmartRecycleView) mRoot.findViewById(R.id.recycle_documents);

        mProductNull = (LinearLayout) mRoot.findViewById(R.id.product_null);
        mDownloadNull = (LinearLayout) mRoot.findViewById(R.id.download_null);
        mArtcleNull = (LinearLayout) mRoot.findViewById(R.id.article_null);
        mTrackingNull = (LinearLayout) mRoot.findViewById(R.id.tracking_null);
        mDocumentNull = (LinearLayout) mRoot.findViewById(R.id.document_null);

        mProductMore = (TextView) mRoot.findViewById(R.id.product_more);
        mDownloadMore = (TextView) mRoot.findViewById(R.id.download_more);
        mArtcleMore = (TextView) mRoot.findViewById(R.id.article_more);
        mTrackingMore = (TextView) mRoot.findViewById(R.id.trace_more);
        mDocumentMore = (TextView) mRoot.findViewById(R.id.document_more);

        // These three labels receive formatted totals in checkUpdate. The trace and collection
        // sections have no count label.
        mProductCount = (TextView) mRoot.findViewById(R.id.prodoct_count);
        mDownloadCount = (TextView) mRoot.findViewById(R.id.download_count);
        mArticleCount = (TextView) mRoot.findViewById(R.id.article_count);

        mScrollView = (HeadZoomScrollView) mRoot.findViewById(R.id.home_scroll);
        mBackView = (ImageView) mRoot.findViewById(R.id.home_back_image);
        mBarLayout = (AppBarLayout) mRoot.findViewById(R.id.appbar);

        mProductProgress = (ProgressBar) mRoot.findViewById(R.id.product_loading);
        mDownloadProgress = (ProgressBar) mRoot.findViewById(R.id.download_loading);
        mArticleProgress = (ProgressBar) mRoot.findViewById(R.id.article_loading);
        mTackingProgress = (ProgressBar) mRoot.findViewById(R.id.tracking_loading);
        mDocumentProgress = (ProgressBar) mRoot.findViewById(R.id.document_loading);
    }

    @Override
    public void onPayingPermission() {
        //do nothing
    }

    @Override
    public void onFreePermission() {
        mRoot.findViewById(R.id.trace_more_layout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.trace_list_layout).setVisibility(View.GONE);
    }

    @Override
    public void onAnonymousPermission() {
        mRoot.findViewById(R.id.trace_more_layout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.trace_list_layout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.collection_more_layout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.collection_list_layout).setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        // Sets up the page once the views are bound. It applies permissions, sizes the header,
        // creates the adapters and starts the first data load.
        super.initView();
        // Runs before the lists are filled, so a hidden section still gets its adapter but is
        // never visible.
        GroupControl.getInstance().applyPermission(this);
        StatsParamGen.getInstance().localizeStatsParam("home", "view", "", "");
        // The header image is as tall as the toolbar plus home_scroll_height, so it still fills
        // the area behind the toolbar. The fade distance mMaxHeight uses only home_scroll_height.
        // For example, a 56 px toolbar and 300 px scroll height give a 356 px image that is fully
        // covered after 300 px of scrolling.
        int toolbarheight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        int height = toolbarheight + getResources().getDimensionPixelSize(R.dimen.home_scroll_height);
        mMaxHeight = getResources().getDimensionPixelSize(R.dimen.home_scroll_height);
        mProductProgress.setVisibility(View.VISIBLE);
        mDownloadProgress.setVisibility(View.VISIBLE);
        mArticleProgress.setVisibility(View.VISIBLE);
        mTackingProgress.setVisibility(View.VISIBLE);
        mDocumentProgress.setVisibility(View.VISIBLE);
        // The bar starts transparent with no title, matching what changeBarBack produces for a
        // scroll offset of 0.
        mBarLayout.setBackgroundColor(Color.TRANSPARENT);
        mToolBar.setBackgroundColor(Color.TRANSPARENT);
        mToolBar.setTitle("");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mBackView.setLayoutParams(layoutParams);
        if (OrbitCache.teamInfo != null) {
            ImageLoaderTool.getInstance().loadImage(OrbitCache.teamInfo.vi_background_image, mBackView);
        }
        // The scroll view is given the header image, which is sized just above, as the view it
        // zooms.
        mScrollView.setZoomView(mBackView);

        mProductMore.setTextColor(AppInfoTool.getViColor());
        mDownloadMore.setTextColor(AppInfoTool.getViColor());
        mArtcleMore.setTextColor(AppInfoTool.getViColor());
        mTrackingMore.setTextColor(AppInfoTool.getViColor());
        mDocumentMore.setTextColor(AppInfoTool.getViColor());

        // The listener is attached only when a drawer layout exists. Opening the drawer posts a
        // download-status update and sends the guide message; closing it posts a finish message
        // for GuideHomeActivity, the class returned by getShowGuideClass.
        if (mDrawerLayout != null)
            mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    EventBus.getDefault().post(new DownloadStatusUpdateMessage());
                    sendShowGuideMessage();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    EventBus.getDefault().post(new ActivityFinishMessage(getShowGuideClass()));
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });

        // Each adapter is set before initRecycleView adds the layout manager and divider.
        // Products, assets and collections also get a spacing decoration with edge padding,
        // articles get 3 dp of spacing without edge padding, and the trace list gets none.
        mProductAdapter = new HomeProductAdapter(mContext);
        mProductView.setAdapter(mProductAdapter);
        initRecycleView(mProductView, false);
        mProductView.addItemDecoration(new SpacesItemDecoration(Utils.dip2px(mContext, 10), true));
        mDownloadsAdapter = new HomeDownloadsAdapter(mContext);
        mDownloadsView.setAdapter(mDownloadsAdapter);
        initRecycleView(mDownloadsView, false);
        mDownloadsView.addItemDecoration(new SpacesItemDecoration(Utils.dip2px(mContext, 10), true));
        mArticlesAdapter = new HomeArticlesAdapter(mContext);
        mArticlesView.setAdapter(mArticlesAdapter);
        initRecycleView(mArticlesView, false);
        mArticlesView.addItemDecoration(new SpacesItemDecoration(Utils.dip2px(mContext, 3), false));
        mTraceAdapter = new HomeTraceAdapter(mContext);
        mTackingView.setAdapter(mTraceAdapter);
        initRecycleView(mTackingView, true);
        mDocumentsAdapter = new HomeDocumentsAdapter(mContext);
        mDocumentsView.setAdapter(mDocumentsAdapter);
        initRecycleView(mDocumentsView, false);
        mDocumentsView.addItemDecoration(new SpacesItemDecoration(Utils.dip2px(mContext, 20), true));
        // Starts the first load of products, assets and articles. Collections and trace logs are
        // loaded by onResume.
        checkUpdate();
        mRoot.findViewById(R.id.product_more).setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                StatsParamGen.getInstance().localizeStatsParam("home", "more_products", "", "");
                // The URL is built by joining the protocol, currentDomain and second_Domain config
                // strings with a fixed hash route. No separator is added between the parts.
                WebBrowseActivity.open(getActivity(), OrbitConfig.getString("protocol") + OrbitConfig.getString("currentDomain") + OrbitConfig.getString("second_Domain") + "/#!/products");
            }
        });
        mRoot.findViewById(R.id.download_more).setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                StatsParamGen.getInstance().localizeStatsParam("home", "more_assets", "", "");
                DownloadsActivity.openDownloads(getActivity(), null, null);
            }
        });
        mRoot.findViewById(R.id.article_more).setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                StatsParamGen.getInstance().localizeStatsParam("home", "more_articles", "", "");
                WebBrowseActivity.open(getActivity(), OrbitConfig.getString("protocol") + OrbitConfig.getString("currentDomain") + OrbitConfig.getString("second_Domain") + "/#!/articles");
            }
        });
        mRoot.findViewById(R.id.document_more).setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                StatsParamGen.getInstance().localizeStatsParam("home", "more_collections", "", "");
                // Switches the main activity to its "Document" section instead of opening a new
                // screen.
                ContextDelegate.getInstance().getMainActivity().setChecked("Document");
            }
        });
        mRoot.findViewById(R.id.trace_more).setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                StatsParamGen.getInstance().localizeStatsParam("home", "more_insights", "", "");
                ContextDelegate.getInstance().getMainActivity().setChecked("Trace");
            }
        });

        // The logo is loaded only for a non-empty URL, and the company name is set only when it is
        // not null. With no team info, the layout's defaults stay in place.
        TeamInfo teamInfo = OrbitCache.teamInfo;
        if (teamInfo != null) {
            String logo = teamInfo.logo;
            if (logo != null && !"".equals(logo)) {
                ImageLoaderTool.getInstance().loadImage(logo, mLogo);
            }
            String name = teamInfo.company_name;
            if (name != null) {
                mCompany.setText(name);
            }
        }
    }

    /**
     * Parses a JSON array of objects into TraceDataLog entries, and returns an empty list for null
     * input. On a JSONException the entries parsed so far are kept: for an array holding two
     * objects and then a number, two entries come back and the error is reported.
     */
    public List<TraceDataLog> getTraceDatas(String data) {
        List<TraceDataLog> logDatas = new ArrayList<>();
        if (null != data) {
            JSONArray array;
            try {
                array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    logDatas.add(new TraceDataLog(jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();

                SentryTool.uploadErrorMessage(e);
            }
        }
        return logDatas;
    }

    /**
     * Keeps the assets of collection items whose type is exactly "file", taken from
     * findAllItem(""). A null item list gives an empty result.
     */
    public List<IMAsset> getDownloadsData() {
        List<IMAsset> assets = new ArrayList<>();
        ArrayList<IMCollectionItem> items = OrbitTool.findAllItem("");
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                IMCollectionItem item = items.get(i);
                if ("file".equals(item.getType())) {
                    assets.add(item.getAsset());
                }
            }
        }
        return assets;
    }

    /**
     * Reads collections sorted by updatedAt, newest first, and converts each through
     * getUnManagedObject. The service is closed in the finally block, even when the query or
     * conversion throws.
     */
    public List<RealmObject> getDocumentsData() {
        List<RealmObject> list = new ArrayList<>();
        CollectionService collectionService = new CollectionService();
        try {
            RealmResults<IMCollection> collections = collectionService.findAllExceptDelete().sort("updatedAt", Sort.DESCENDING);
            for (int i = 0; i < collections.size(); i++) {
                IMCollection temp = collections.get(i);
                list.add(collectionService.getUnManagedObject(temp));
            }
        } finally {
            collectionService.close();
        }
        return list;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu leaves this screen with no options-menu items.
        menu.clear();
    }

    /**
     * The isDivider flag chooses the orientation: true gives a vertical list and false a
     * horizontal one. Every list also gets a DividerItemDecoration.
     */
    public void initRecycleView(SmartRecycleView recyclerView, boolean isDivider) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(isDivider ? OrientationHelper.VERTICAL : OrientationHelper.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
    }

    /**
     * Starts three independent loads: collections, cached trace logs and remote trace logs. They
     * run on the shared default executor each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        AsyncTask<Void, Void, List<RealmObject>> documentsTask = new AsyncTask<Void, Void, List<RealmObject>>() {
            @Override
            protected List<RealmObject> doInBackground(Void... voids) {
                Log.w("debug_home", "request documents");
                List<RealmObject> allDocuments = getDocumentsData();
                return allDocuments;
            }

            @Override
            protected void onPostExecute(List<RealmObject> list) {
                mDocumentProgress.setVisibility(View.GONE);
                // Skips the adapter refresh when the new list has the same size and holds every
                // old element by equals. Ordering is ignored, so old [A, B] and new [B, A] do not
                // refresh. Duplicates can also match: old [A, B] against new [A, A] passes, while
                // old [A, A] against new [A, B] refreshes.
                if (mDocumentsList.size() == list.size() && mDocumentsList.containsAll(list)) {
                    if (mDocumentsList.size() == 0) {
                        mDocumentNull.setVisibility(View.VISIBLE);
                    } else {
                        mDocumentNull.setVisibility(View.GONE);
                    }
                } else {
                    mDocumentsList = list;
                    mDocumentsAdapter.refresh(list);
                    if (list.size() == 0) {
                        mDocumentNull.setVisibility(View.VISIBLE);
                    } else {
                        mDocumentNull.setVisibility(View.GONE);
                    }
                }
            }
        };
        documentsTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());


        //先显示本地数据
        AsyncTask<Void, Void, String> showLocalDataTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Log.w("debug_home", "request trace");
                // The cached JSON is stored under the "showcaseLog" key, which traceTask writes
                // after a successful request.
                MapService service = new MapService();
                try {
                    String d = service.get("showcaseLog");
                    return d;
                } finally {
                    service.close();
                }
            }

            @Override
            protected void onPostExecute(String s) {
                // Both trace tasks hide the spinner and call drawTrace. Their results can arrive
                // in either order, and each replaces the displayed list whenever its top three
                // differ.
                mTackingProgress.setVisibility(View.GONE);
                List<TraceDataLog> logList = new ArrayList<>();
                if (s != null) {
                    logList = getTraceDatas(s);
                }
                drawTrace(logList);
            }
        };
        showLocalDataTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());

        AsyncTask<Void, Void, OkHttpResponse> traceTask = new AsyncTask<Void, Void, OkHttpResponse>() {
            @Override
            protected OkHttpResponse doInBackground(Void... voids) {
                Log.w("debug_home", "request trace");
                // An IOException leaves the response null. In that case the spinner is hidden,
                // nothing is drawn and whatever the cached task drew stays on screen.
                OkHttpResponse response = null;
                try {
                    response = OKHttpApi.getInstance().getShowCaseLog();
                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(OkHttpResponse okHttpResponse) {
                mTackingProgress.setVisibility(View.GONE);
                List<TraceDataLog> logList = new ArrayList<>();
                // The service is opened on the main thread and closed in the finally block, even
                // when the response is null or unsuccessful and nothing is saved.
                MapService service = new MapService();
                try {
                    if (okHttpResponse != null) {
                        Log.w("debug_home", "showcase  success : " + okHttpResponse.success + "     log : " + okHttpResponse.body);
                        if (okHttpResponse.success) {
                            // Only a successful response is parsed, cached and drawn. The raw body
                            // is cached rather than the parsed list, so the next cached load
                            // parses it again.
                            logList = getTraceDatas(okHttpResponse.body);
                            //保存本地
                            service.set("showcaseLog", okHttpResponse.body);
                            drawTrace(logList);
                        }
                    }
                } finally {
                    service.close();
                }

            }
        };
        traceTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());

    }

    private void drawTrace(List<TraceDataLog> logList) {
        // Sorts the logs in place by ts, newest first, and keeps at most three. For ts values 5,
        // 9, 1 and 7, the entries with 9, 7 and 5 are shown. With three or fewer entries, the
        // caller's own sorted list becomes mTraceList.
        List<TraceDataLog> finalLogList = new ArrayList<>();

        if (logList.size() > 1) {
            Collections.sort(logList, new Comparator<TraceDataLog>() {
                @Override
                public int compare(TraceDataLog lhs, TraceDataLog rhs) {
                    return Double.compare(rhs.ts, lhs.ts);
                }
            });
        }
        if (logList.size() > 3) {
            for (int i = 0; i < 3; i++) {
                finalLogList.add(logList.get(i));
            }
        } else {
            finalLogList = logList;
        }

        // Uses the same size-plus-containsAll check as the other loaders, so a change in order
        // alone does not refresh the trace adapter.
        if (mTraceList.size() == finalLogList.size() && mTraceList.containsAll(finalLogList)) {
            if (mTraceList.size() == 0) {
                mTrackingNull.setVisibility(View.VISIBLE);
            } else {
                mTrackingNull.setVisibility(View.GONE);
            }
        } else {
            mTraceList = finalLogList;
            mTraceAdapter.refresh(finalLogList);
            if (finalLogList.size() == 0) {
                mTrackingNull.setVisibility(View.VISIBLE);
            } else {
                mTrackingNull.setVisibility(View.GONE);
            }
        }
    }

    public void checkUpdate() {
        //产品列表
        AsyncTask<Void, Void, List<Products>> productTask = new AsyncTask<Void, Void, List<Products>>() {
            @Override
            protected List<Products> doInBackground(Void... voids) {
                List<Products> finalProduct = new ArrayList<>();
                List<Products> allProduct = OrbitTool.findAllProducts();
                // Orders by the value TimeTool returns for each product's timestamp, ascending.
                // updatedAt is used unless it equals the empty string, in which case createdAt is
                // used. The empty-length checks only log the product ids.
                Collections.sort(allProduct, new Comparator<Products>() {
                    @Override
                    public int compare(Products lhs, Products rhs) {
                        String l;
                        String r;
                        if (!"".equals(lhs.updatedAt)) {
                            l = lhs.updatedAt;
                        } else {
                            l = lhs.createdAt;
                        }

                        if (!"".equals(rhs.updatedAt)) {
                            r = rhs.updatedAt;
                        } else {
                            r = rhs.createdAt;
                        }
                        if (l.length() == 0) {
                            Log.w("products", "p1._id = " + lhs._id);
                        }
                        if (r.length() == 0) {
                            Log.w("products", "p2._id = " + rhs._id);
                        }
                        return Double.compare(TimeTool.getTimeIntervalUtilNowNoFormat(l), TimeTool.getTimeIntervalUtilNowNoFormat(r));
                    }

                });

                // Records the total before the cap. For example, with 35 products, 20 are shown
                // and the label is formatted with 35.
                mProductNum = allProduct.size();
                if (mProductNum > 20) {
                    for (int i = 0; i < 20; i++) {
                        finalProduct.add(allProduct.get(i));
                    }
                } else {
                    finalProduct = allProduct;
                }

                return finalProduct;
            }

            @Override
            protected void onPostExecute(List<Products> products) {
                mProductProgress.setVisibility(View.GONE);
                // The count label is updated only inside the refresh branch. A new total with an
                // unchanged top 20 keeps the old label text.
                if (mProductsList.size() == products.size() && mProductsList.containsAll(products)) {
                    if (mProductsList.size() == 0) {
                        mProductNull.setVisibility(View.VISIBLE);
                    } else {
                        mProductNull.setVisibility(View.GONE);
                    }
                } else {
                    mProductsList = products;
                    mProductAdapter.refresh(products);
                    mProductCount.setText(String.format(ResourceTool.getString(R.string.HOME_PRODUCTS), mProductNum));
                    if (products.size() == 0) {
                        mProductNull.setVisibility(View.VISIBLE);
                    } else {
                        mProductNull.setVisibility(View.GONE);
                    }
                }
            }
        };
        productTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
        //资料列表
        AsyncTask<Void, Void, List<IMAsset>> downloadTask = new AsyncTask<Void, Void, List<IMAsset>>() {
            @Override
            protected List<IMAsset> doInBackground(Void... voids) {
                List<IMAsset> finalAsset = new ArrayList<>();
                List<IMAsset> allAsset = OrbitTool.findAllAsset();
                // For assets, an updatedAt that is null or empty falls back to the creation time.
                // Identical timestamp strings compare as 0 without calling TimeTool.
                Collections.sort(allAsset, new Comparator<IMAsset>() {
                    @Override
                    public int compare(IMAsset s1, IMAsset s2) {
                        String l;
                        String r;
                        if (s1.getUpdatedAt() != null && !"".equals(s1.getUpdatedAt())) {
                            l = s1.getUpdatedAt();
                        } else {
                            l = s1.getCreateAt();
                        }

                        if (s2.getUpdatedAt() != null && !"".equals(s2.getUpdatedAt())) {
                            r = s2.getUpdatedAt();
                        } else {
                            r = s2.getCreateAt();
                        }
                        if (!l.equals(r)) {
                            return Double.compare(TimeTool.getTimeIntervalUtilNowNoFormat(l), TimeTool.getTimeIntervalUtilNowNoFormat(r));
                        } else {
                            return 0;
                        }
                    }
                });
                // Same cap as products: at most 20 assets are passed on, while mDownloadNum keeps
                // the full count for the label.
                mDownloadNum = allAsset.size();
                if (mDownloadNum > 20) {
                    for (int i = 0; i < 20; i++) {
                        finalAsset.add(allAsset.get(i));
                    }
                } else {
                    finalAsset = allAsset;
                }
                return finalAsset;
            }

            @Override
            protected void onPostExecute(List<IMAsset> assets) {
                mDownloadProgress.setVisibility(View.GONE);
                if (mDownloadList.size() == assets.size() && mDownloadList.containsAll(assets)) {
                    if (mDownloadList.size() == 0) {
                        mDownloadNull.setVisibility(View.VISIBLE);
                    } else {
                        mDownloadNull.setVisibility(View.GONE);
                    }
                } else {
                    mDownloadList = assets;
                    mDownloadsAdapter.refresh(assets);
                    mDownloadCount.setText(String.format(ResourceTool.getString(R.string.HOME_FILES), mDownloadNum));
                    if (assets.size() == 0) {
                        mDownloadNull.setVisibility(View.VISIBLE);
                    } else {
                        mDownloadNull.setVisibility(View.GONE);
                    }
                }

            }
        };
        downloadTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
        //Article
        AsyncTask<Void, Void, List<Article>> articlesTask = new AsyncTask<Void, Void, List<Article>>() {
            @Override
            protected List<Article> doInBackground(Void... voids) {
                List<Article> finalArticle = new ArrayList<>();
                List<Article> allArticle = OrbitTool.findAllArticles();
                // Articles fall back to createdAt only when updatedAt is exactly the empty string.
                // Equal timestamp strings compare as 0.
                Collections.sort(allArticle, new Comparator<Article>() {
                    @Override
                    public int compare(Article p1, Article p2) {
                        String l;
                        String r;
                        if (!"".equals(p1.updatedAt)) {
                            l = p1.updatedAt;
                        } else {
                            l = p1.createdAt;
                        }

                        if (!"".equals(p2.updatedAt)) {
                            r = p2.updatedAt;
                        } else {
                            r = p2.createdAt;
                        }
                        if (!l.equals(r)) {
                            return Double.compare(TimeTool.getTimeIntervalUtilNowNoFormat(l), TimeTool.getTimeIntervalUtilNowNoFormat(r));
                        } else {
                            return 0;
                        }
                    }
                });

                // Same cap as the other sections: at most 20 articles are shown and the label is
                // formatted with the full total.
                mArticleNum = allArticle.size();
                if (mArticleNum > 20) {
                    for (int i = 0; i < 20; i++) {
                        finalArticle.add(allArticle.get(i));
                    }
                } else {
                    finalArticle = allArticle;
                }
                return finalArticle;
            }

            @Override
            protected void onPostExecute(List<Article> articles) {
                mArticleProgress.setVisibility(View.GONE);
                if (mArticlesList.size() == articles.size() && mArticlesList.containsAll(articles)) {
                    if (mArticlesList.size() == 0) {
                        mArtcleNull.setVisibility(View.VISIBLE);
                    } else {
                        mArtcleNull.setVisibility(View.GONE);
                    }
                } else {
                    mArticlesList = articles;
                    mArticlesAdapter.refresh(articles);
                    mArticleCount.setText(String.format(ResourceTool.getString(R.string.HOME_ARTICLES), mArticleNum));
                    if (articles.size() == 0) {
                        mArtcleNull.setVisibility(View.VISIBLE);
                    } else {
                        mArtcleNull.setVisibility(View.GONE);
                    }
                }

            }
        };
        articlesTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    protected Class<?> getShowGuideClass() {
        // The drawer listener in initView uses this class both when showing the guide and in the
        // finish message posted when the drawer closes.
        return GuideHomeActivity.class;
    }

    /**
     * Adds horizontal spacing between items. Every item except the first gets space on its left.
     * When flag is set, the first item gets 16 dp on its left and the last gets 16 dp on its
     * right.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        private boolean flag;

        public SpacesItemDecoration(int space, boolean flag) {
            this.space = space;
            this.flag = flag;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With space 10 dp, flag true and three items, the offsets (left, right) are: (16 dp,
            // 0), (10 dp, 0) and (10 dp, 16 dp). A single item only takes the first branch, so it
            // gets no trailing padding.
            int count = parent.getAdapter().getItemCount();
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                if (flag) {
                    // When flag is false, the first item's left offset is left as RecyclerView
                    // supplied it.
                    outRect.left = Utils.dip2px(mContext, 16);
                }
                outRect.right = 0;
            } else if (position == count - 1) {
                outRect.left = space;
                if (flag) {
                    outRect.right = Utils.dip2px(mContext, 16);
                }
            } else {
                outRect.left = space;
                outRect.right = 0;
            }


        }
    }

    /**
     * 根据滚动距离判断当前透明度
     *
     * @param scrollY
     */
    private void changeBarBack(int scrollY) {
        // The caller clamps scrollY to between 0 and mMaxHeight, so a runs from 0 to 1. The title
        // appears only when a equals exactly 1.0, which happens at scrollY == mMaxHeight.
        float a = (float) scrollY / mMaxHeight;
        if (a == 1.0f) {
            mToolBar.setTitle(ResourceTool.getString(R.string.MENU_HOME));
        } else {
            mToolBar.setTitle("");
        }

        // The scroll fraction becomes the toolbar's alpha over the app colour. With mMaxHeight 300
        // and scrollY 150, the alpha is 127.
        int bcolor = generateColor(AppInfoTool.getViColor(), a);
        mToolBar.setBackgroundColor(bcolor);
    }

    public int generateColor(int color, float multiplier) {
        // Keeps the RGB channels of color and sets its alpha to multiplier × 255, truncated. argb
        // receives the value in blue as alpha, followed by alpha, red and green, which hold the
        // red, green and blue channels. For example, 0xFF3366CC with 0.5 becomes 0x7F3366CC.
        int alpha = Color.red(color);
        int red = Color.green(color);
        int green = Color.blue(color);
        int blue = (int) (multiplier * 255.0f);
        return (Color.argb(blue, alpha, red, green));
    }
}
