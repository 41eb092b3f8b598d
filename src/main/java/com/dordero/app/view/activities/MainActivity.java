/*
 * Hosts the app's main screen, where a drawer sidebar switches between seven module pages. Each
 * page is a fixed container holding one root fragment, with a per-module stack of child fragments
 * added on top. On creation it registers the push installation. initView then builds the page
 * table, shows the preloaded web page and then the home page, restores the pending download list
 * from the local key-value store and starts a sync. Sync runs check-in, a user-data refresh and an
 * asset and file download pass on a shared thread pool, and results come back as EventBus posts.
 * Framework messages arriving through onMessage drive logout, re-sync on resume, sidebar badges,
 * pausing downloads on mobile networks and saving the pending list.
 */
package com.dordero.app.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.message.CollectionUpdateMessage;
import com.dordero.app.message.DownloadResourceUpdateMessage;
import com.dordero.app.message.DownloadStatusUpdateMessage;
import com.dordero.app.message.PersonalInfoUpdateMessage;
import com.dordero.app.message.ShowCaseUpdateMessage;
import com.dordero.app.message.SidebarUpdateMessage;
import com.dordero.app.message.TeamInfoUpdateMessage;
import com.dordero.app.message.UploadsUpdateMessage;
import com.dordero.app.model.SidebarUpdateInfo;
import com.dordero.app.modules.downloadupdate.DownloadApiAndManifestUpdate;
import com.dordero.app.modules.downloadupdate.DownloadFactory;
import com.dordero.app.modules.downloadupdate.DownloadFileDelegate;
import com.dordero.app.modules.downloadupdate.DownloadProgressData;
import com.dordero.app.modules.downloadupdate.DownloadStat;
import com.dordero.app.modules.permission.GroupControl;
import com.dordero.app.modules.permission.LoginPermissionCallback;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.app.view.fragments.main.AccountFragment;
import com.dordero.app.view.fragments.main.CollectionFragment;
import com.dordero.app.view.fragments.main.HomeFragment;
import com.dordero.app.view.fragments.main.NotificationFragment;
import com.dordero.app.view.fragments.main.ResourceDownloadFragment;
import com.dordero.app.view.fragments.main.TraceFragment;
import com.dordero.app.view.fragments.main.WebHomeFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.IMainActivity;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.model.TeamInfo;
import com.dordero.orbitframework.modules.checkupdates.ResourceUpdateListener;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.modules.dataservice.LinkService;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.modules.dataservice.NotificationService;
import com.dordero.orbitframework.modules.dataservice.UploadsService;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.modules.sync.SyncUserData;
import com.dordero.orbitframework.services.CategoryUpdateService;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.BaseActivity;
import com.dordero.orbitframework.widget.ISidebarClickListener;
import com.dordero.orbitframework.widget.SidebarGroupView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements IMainActivity {

  protected FrameLayout mContainer;
  protected DrawerLayout mDrawerLayout;
  protected SidebarGroupView mNavigationView;
  /**
   * Name of the visible module. It is null until the first changeFragment call, and it is used to
   * pause the previous module's fragment and to route back presses.
   */
  protected String mCurrentModuleName;

  //检查资源更新
  protected ResourceUpdateListener mResourceUpdateListener;
  //管理App数据下载状态
  protected DownloadStat mDownloadStatDelegate;

  /**
   * Modules whose root fragment has already been added by changeFragment; only the key is checked,
   * and the stored "true" value is not read anywhere in this class.
   */
  private HashMap<String, String> mModuleCreated = new HashMap<>();
  /**
   * Maps each ModuleName to its container id, container view and root fragment. registerFragment
   * fills it once, and setChecked ignores any name missing from it.
   */
  protected HashMap<String, Param> mParamMap = new HashMap<>();
  /**
   * File names whose download has not finished. loadDownloadList restores them from a
   * semicolon-joined string and saveDownloadStatus writes them back; order is kept, and duplicates
   * are skipped on load.
   */
  protected ArrayList<String> mDownloadList = new ArrayList<>();
  /**
   * Time of the first back press in a press-twice-to-exit sequence, or -1 when no press is
   * pending; every onResume resets it to -1.
   */
  protected long mLastClickBackTime;
  /**
   * Per-module stacks of child fragments pushed by startFragment. The last element is the top:
   * backToHistory pops it and getCurrentFragment returns it.
   */
  protected HashMap<String, ArrayList<Fragment>> mChildList = new HashMap<>();
  /**
   * Set and cleared inside the background pass of syncAppData, so a second pass started while one
   * is running only logs and skips the work.
   */
  protected boolean mUpdating = false;

  /**
   * Holds what changeFragment needs for one module: the container id used in fragment
   * transactions, the container view whose visibility is toggled, and the root fragment, which is
   * created once and reused.
   */
  public class Param {
    public int pageId;
    public View rootView;
    public android.support.v4.app.Fragment fragment;

    public Param(int pageId, View rootView, android.support.v4.app.Fragment fragment) {
      this.pageId = pageId;
      this.rootView = rootView;
      this.fragment = fragment;
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.main_activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.w("logout", "MainActivity onCreate");
    //保存上下文
    ContextDelegate.getInstance().setMainActivity(this);

    initPushService();

    // The category update service is optional in the framework engine, so it is initialized only
    // when registered; the SyncData message guards its update the same way.
    if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
      CategoryUpdateService service = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine()
          .get(CategoryUpdateService.class);
      service.init();
    }
  }

  protected void initPushService() {
    // The installation is saved in the background. On success its id is sent to the server through
    // OKHttpApi.install; on failure the error is only logged.
    AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
      @Override
      public void done(AVException e) {
        if (e == null) {
          String installationId = AVInstallation.getCurrentInstallation().getInstallationId();
          OKHttpApi.getInstance().install(mContext, installationId);
          Log.w("push", "获取installationId 成功!");
        } else {
          Log.w("push", "获取installationId 失败!");
        }
      }
    });
    // Push notifications open SplashActivity, both by default and for the subscription to the
    // app's channel.
    PushService.setDefaultPushCallback(this, SplashActivity.class);
    PushService.subscribe(this, AppInfoTool.getChannel(), SplashActivity.class);

    PushService.setNotificationIcon(R.drawable.icon);
  }

  @Override
  protected void bindView() {
    mContainer = (FrameLayout) findViewById(R.id.container);
    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    // initView and the drawer listener check this view for null before using it.
    mNavigationView = (SidebarGroupView) findViewById(R.id.nav_view);
  }

  @Override
  public void registerFragment() {
    // Each module's container view must already exist in the layout. The fragments are only
    // constructed here and are added to their containers later, when changeFragment first shows
    // them. All but the Content web fragment receive the drawer layout.
    mParamMap.put(ModuleName.Home, new Param(R.id.home_page, findViewById(R.id.home_page),
        (new HomeFragment()).setDrawerLayout(mDrawerLayout)));
    mParamMap
        .put(ModuleName.Content, new Param(R.id.content_page, findViewById(R.id.content_page), new WebHomeFragment()));
    mParamMap.put(ModuleName.Trace, new Param(R.id.trace_page, findViewById(R.id.trace_page),
        (new TraceFragment()).setDrawerLayout(mDrawerLayout)));
    mParamMap.put(ModuleName.Document, new Param(R.id.document_page, findViewById(R.id.document_page),
        (new CollectionFragment().setDrawerLayout(mDrawerLayout))));
    mParamMap.put(ModuleName.Account, new Param(R.id.account_page, findViewById(R.id.account_page),
        new AccountFragment().setDrawerLayout(mDrawerLayout)));
    mParamMap.put(ModuleName.Notification, new Param(R.id.notification_page, findViewById(R.id.notification_page),
        new NotificationFragment().setDrawerLayout(mDrawerLayout)));
    mParamMap.put(ModuleName.Sync, new Param(R.id.sync_page, findViewById(R.id.sync_page),
        new ResourceDownloadFragment().setDrawerLayout(mDrawerLayout)));
  }

  @Override
  public void setDefaultEntry() {
    // Called by initView after the Content page may have been preloaded, so Home ends up visible
    // and checked.
    setChecked(ModuleName.Home);
  }

  /**
   * When this returns true, initView shows the Content module before the default entry, so its web
   * fragment is added early and then hidden once Home is selected; a subclass can return false to
   * skip this.
   */
  protected boolean preloadWebModule() {
    return true;
  }

  @Override
  protected void initView() {
    //init link
    LinkService linkService = new LinkService();
    // The link table is initialized before any fragment is registered, and the service is closed
    // even if initLink throws.
    try {
      linkService.initLink();
    } finally {
      linkService.close();
    }

    // Order matters: registerFragment must fill mParamMap before changeFragment or setChecked
    // looks up a module, and loadDownloadList must run before sync so that the resume dialog sees
    // the pending files.
    registerFragment();

    if (mNavigationView != null) {
      setSideBarClickListener();
      if (preloadWebModule()) {
        changeFragment(ModuleName.Content);
      }
      setDefaultEntry();
    }
    loadDownloadList();

    sync();
  }

  @Override
  protected void bindListener() {
    if (mDrawerLayout != null) {
      // Refreshes the sidebar's info each time the drawer finishes opening.
      mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float v) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
          Log.w("app-debug", "onDrawerOpened------------->");
          if (mNavigationView != null) {
            mNavigationView.updateInfo();
          }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int i) {

        }
      });
    }
  }

  @Override
  public void setChecked(String name) {
    // An unknown name does nothing. A known name clears the old sidebar highlight, checks the new
    // item and switches pages.
    if (mParamMap.containsKey(name)) {
      mNavigationView.clearCheck();
      mNavigationView.setCheckedItem(name);
      changeFragment(name);
    }
  }

  protected void setSideBarClickListener() {
    if (mNavigationView != null) {
      mNavigationView.setOnItemClickListener(new ISidebarClickListener() {
        @Override
        public void onItemClick(String tag) {
          // The drawer closes first for every tag. Content and Home record a view stat, under
          // "catalog" and "home", before switching. Document switches only inside the
          // onPayingPermission callback of the permission check. Trace posts a
          // ShowCaseUpdateMessage first, and any other tag just switches.
          mDrawerLayout.closeDrawers();
          if (ModuleName.Content.equals(tag)) {
            StatsParamGen.getInstance().localizeStatsParam("catalog", "view", "", "");
            changeFragment(tag);
          } else if (ModuleName.Home.equals(tag)) {
            StatsParamGen.getInstance().localizeStatsParam("home", "view", "", "");
            changeFragment(tag);
          } else if (ModuleName.Document.equals(tag)) {
            GroupControl.getInstance().applyPermission(new LoginPermissionCallback() {
              @Override
              public void onPayingPermission() {
                changeFragment(tag);
              }
            });
          } else if (ModuleName.Trace.equals(tag)) {
            if (ModuleName.Trace.equals(tag)) {
              EventBus.getDefault().post(new ShowCaseUpdateMessage());
            }
            changeFragment(tag);
          } else {
            changeFragment(tag);
          }
        }
      });
    }
  }

  @Override
  public Activity getActivity() {
    return this;
  }

  @Override
  public String getCurrentModuleName() {
    return mCurrentModuleName;
  }

  @Override
  public void startFragment(String rootViewName, android.support.v4.app.Fragment fragment) {
    Log.w("debug", "startFragment   " + rootViewName);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(mParamMap.get(rootViewName).pageId, fragment);
    transaction.commit();
    if (!mChildList.containsKey(rootViewName)) {
      ArrayList<android.support.v4.app.Fragment> itemList = new ArrayList<>();
      mChildList.put(rootViewName, itemList);
    }

    ArrayList<android.support.v4.app.Fragment> itemList = mChildList.get(rootViewName);
    itemList.add(fragment);
    Log.w("debug", "mChildList.size =  " + mChildList.get(rootViewName).size());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar home button acts as back while the current module has stacked children, and
    // opens the drawer otherwise. The back step is routed through the main activity stored in
    // ContextDelegate.
    if (item.getItemId() == android.R.id.home) {
      String name = getCurrentModuleName();
      if (name != null && canBack(name)) {
        Log.w("onOptionsItemSelected", "点击了返回键");
        ContextDelegate.getInstance().getMainActivity().backToHistory(name);
      } else {
        Log.w("onOptionsItemSelected", "点击了汉堡键");
        mDrawerLayout.openDrawer(Gravity.LEFT);
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void backToHistory(String rootViewName) {
    // Pops the top child of the module's stack, removing it from the fragment manager and from the
    // list. An unknown module or an empty stack does nothing.
    if (mChildList.containsKey(rootViewName) && mChildList.get(rootViewName).size() > 0) {
      android.support.v4.app.Fragment fragment = mChildList.get(rootViewName).get(mChildList.get(rootViewName).size() - 1);
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.remove(fragment);
      transaction.commit();
      mChildList.get(rootViewName).remove(mChildList.get(rootViewName).size() - 1);
    }
  }

  @Override
  public android.support.v4.app.Fragment getCurrentFragment(String rootViewName) {
    // Returns the module's top child fragment, or null when it has none; the root fragment held in
    // mParamMap is not returned here.
    if (mChildList.containsKey(rootViewName) && mChildList.get(rootViewName).size() > 0) {
      return mChildList.get(rootViewName).get(mChildList.get(rootViewName).size() - 1);
    }
    return null;
  }

  @Override
  public boolean canBack(String rootViewName) {
    // True only when the module has at least one stacked child.
    if (mChildList.containsKey(rootViewName)) {
      int childNum = mChildList.get(rootViewName).size();
      if (childNum > 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void openDrawer() {
    // Posted to the UI thread so that callers on any thread can open the drawer.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mDrawerLayout != null) {
          mDrawerLayout.openDrawer(Gravity.LEFT);
        }
      }
    });
  }

  protected void changeFragment(String moduleName) {
    // Shows only the target module's container and hides all the others, then pauses the previous
    // module's fragment by calling its onPause directly. The first time a module is shown, its
    // root fragment is added to its container and the module is marked as created; later visits
    // call onResume on the same fragment instead of adding it again. moduleName must be in
    // mParamMap, because its Param is read without a check. Example: Content, then Home, then
    // Content adds Content, hides it, adds Home, and finally resumes Content.
    Iterator<Map.Entry<String, Param>> iter = mParamMap.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, Param> entry = iter.next();
      String name = entry.getKey();
      Param param = entry.getValue();
      if (name.equals(moduleName)) {
        param.rootView.setVisibility(View.VISIBLE);
      } else {
        param.rootView.setVisibility(View.GONE);
      }
    }

    // Checking mModuleCreated keeps onPause from being called on a fragment that was never added.
    if (mCurrentModuleName != null && mModuleCreated.containsKey(mCurrentModuleName)) {
      mParamMap.get(mCurrentModuleName).fragment.onPause();
    }

    mCurrentModuleName = moduleName;
    if (!mModuleCreated.containsKey(moduleName)) {
      Log.w("debug", "不存在，创建fragment-------------------->>");
      android.support.v4.app.Fragment fragment = mParamMap.get(moduleName).fragment;
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(mParamMap.get(moduleName).pageId, fragment);
      transaction.commit();

      // mCurrentModuleName already equals moduleName here, so the module just added is the one
      // marked as created.
      mModuleCreated.put(mCurrentModuleName, "true");
    } else {
      Log.w("debug", "存在-------------------->>");
      android.support.v4.app.Fragment fragment = mParamMap.get(moduleName).fragment;
      fragment.onResume();
    }
  }

  @Override
  public void onMessage(IMessage message) {
    super.onMessage(message);

    // Dispatches on the message header name, and unknown names do nothing. Logout closes this
    // activity. sync and SyncUploadsMessage push local collections and uploads to the server.
    // SyncData runs a category update only when the message reports success. appResume sends
    // stats, refreshes the showcase and runs a full sync.
    switch (message.getHeader().name) {
      case "Logout":
        finish();
        break;
      case "sync":
        SyncUserData.syncCollectionToServe();
        break;
      case "SyncUploadsMessage":
        SyncUserData.syncUploadsToServer();
        break;
      case "DownloadUpdate":
        Log.w("realm", "收到下载文件消息----------------->>>");
        DownloadProgressData data = (DownloadProgressData) message.getBody().extra;
        DownloadProgress progress = data.progress;
        break;
      case "SyncData":
        if (message.getBody().success && OrbitFrameworkImpl.getFramework().getEngine()
            .get(CategoryUpdateService.class) != null) {
          CategoryUpdateService service = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine()
              .get(CategoryUpdateService.class);
          service.update();
        }
        break;
      case "appResume":
        Log.w("Resume", "应用程序从后台回到前台");
        SyncUserData.sendStats();
        EventBus.getDefault().post(new ShowCaseUpdateMessage());
        sync();
        break;
      case "SidebarUpdate":
        SidebarUpdateInfo info = (SidebarUpdateInfo) message.getBody().extra;
        // The extra carries a sidebar item name and its badge count, such as the unread
        // notification count posted by syncUserData.
        mNavigationView.updateFlag(info.name, info.updateCount);
        break;
      case "NetworkChange":
        String type = (String) message.getBody().extra;
        // Running downloads are paused when the network becomes mobile, and go on on Wi-Fi.
        if (Downloader.getInstance().isDownloading() && NetworkTool.NetworkType.MOBILE.equals(type)) {
          //停止下载
          Downloader.getInstance().pause();
        } else if (NetworkTool.NetworkType.WIFI.equals(type)) {
          // resume is called on every change to Wi-Fi, whether or not a download was paused
          // before.
          Downloader.getInstance().resume();
        }
        break;
      case "TeamInfoUpdate":
        // Only teams on the trial plan are checked. When the interval returned for expiredAt is
        // zero or more, RequestOfficialActivity is started.
        TeamInfo teamInfo = OrbitCache.teamInfo;
        if (teamInfo != null && "trial".equals(teamInfo.plan)) {
          String str = teamInfo.expiredAt;
          if (TimeTool.getTimeIntervalUtilNowNoFormat(str) >= 0) {
            Intent intent = new Intent(this, RequestOfficialActivity.class);
            startActivity(intent);
          }
        }
        break;
      case "SyncFile":
        // A finished file is dropped from the pending list, and the saved status follows.
        String dependency = (String) message.getBody().extra;
        // The contains check means the stored status is rewritten only when a pending file
        // actually leaves the list.
        if (mDownloadList.contains(dependency)) {
          mDownloadList.remove(dependency);
          saveDownloadStatus();
        }
        break;
      case "DownloadStatusUpdate":
        //转轮是否在旋转
        mNavigationView.startRotation(Downloader.getInstance().isDownloading());
        break;
      default:
        break;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.w("Resume", "current class name = " + getClass().getSimpleName() + "  stop");
  }

  @Override
  public ResourceUpdateListener getResourceUpdateListener() {
    return mResourceUpdateListener;
  }

  @Override
  public DownloadStat getDownloadStat() {
    return mDownloadStatDelegate;
  }

  @Override
  public void checkResourceUpdate() {
    // Replaces the listener and the download stat with fresh instances and checks asset updates on
    // the calling thread, then posts DownloadResourceUpdateMessage so observers refresh.
    mResourceUpdateListener = new ResourceUpdateListener();
    mDownloadStatDelegate = new DownloadStat();
    mResourceUpdateListener.checkAssetUpdate();

    EventBus.getDefault().post(new DownloadResourceUpdateMessage());
  }

  @Override
  public boolean isResumeDownload(String filename) {
    // True while the file is still in the pending list, whether it was restored from storage or
    // has not yet been reported finished through SyncFile.
    return mDownloadList.contains(filename);
  }

  /**
   * Keys of mParamMap, which also serve as the sidebar item tags compared in onItemClick and as
   * the item name in SidebarUpdateMessage.
   */
  public class ModuleName {

    public static final String Home = "Home";
    public static final String Content = "Content";
    public static final String Trace = "Trace";
    public static final String Document = "Document";
    public static final String Notification = "Notification";
    public static final String Account = "Account";
    public static final String Sync = "Sync";

  }

  public void syncAppData() {
    // Runs on the shared default executor. While a download is active or another pass holds
    // mUpdating, it only logs. Otherwise it rebuilds the update listener and stat, checks assets,
    // and downloads API and manifest updates when checkApiAndManifestUpdate reports any. On Wi-Fi
    // it then starts a downloader for each pending file, skipping names for which the factory
    // returns null. It posts a status update if any files were pending.
    AsyncTask<Void, Void, Void> remoteItem = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        if (!Downloader.getInstance().isDownloading() && !mUpdating) {
          mUpdating = true;
          mResourceUpdateListener = new ResourceUpdateListener();
          mDownloadStatDelegate = new DownloadStat();
          mResourceUpdateListener.checkAssetUpdate();
          if (mResourceUpdateListener.checkApiAndManifestUpdate()) {
            DownloadApiAndManifestUpdate downloadDelegate = new DownloadApiAndManifestUpdate();
            downloadDelegate.setUpdateListener(mResourceUpdateListener);
            downloadDelegate.download();
          }

          // The listener is enabled only after the API and manifest step has finished.
          if (mResourceUpdateListener != null) {
            mResourceUpdateListener.setEnable(true);
          }
          //如果是wifi环境，则继续下载其他的文件
          if (NetworkTool.isWifi(mContext)) {
            Log.w("sync", "当前是Wifi环境，下载其他文件");
            if (mDownloadList != null) {
              for (int i = 0; i < mDownloadList.size(); i++) {
                DownloadFileDelegate downloadFileDelegate = DownloadFactory
                    .createFileDownloader(mDownloadList.get(i), mDownloadStatDelegate, mResourceUpdateListener);
                if (downloadFileDelegate != null) {
                  downloadFileDelegate.download();
                }
              }

              if (mDownloadList.size() > 0) {
                EventBus.getDefault().post(new DownloadStatusUpdateMessage());
              }
            }
          }
          // Clearing the flag lets a later sync, such as the one triggered by appResume, start a
          // new pass.
          mUpdating = false;
        } else {
          Log.w("sync", "后台正在下载");
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread after each pass, including skipped ones, so observers always get
        // a refresh signal.
        EventBus.getDefault().post(new DownloadResourceUpdateMessage());
      }
    };
    remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
  }

  protected void checkIn() {
    // On a successful check-in whose body has app_version, it reads version, forceUpdate,
    // description and download_url, all of which are required, so a missing field ends in the
    // JSONException branch. An absent or empty title becomes APP_UPDATE_TITLE formatted with the
    // version. The update screen opens on the current activity only when BaseTool.appUpdate
    // accepts the version.
    AsyncTask<Void, Void, Void> remoteItem = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        OKHttpApi okHttpApi = OKHttpApi.getInstance();
        try {
          OkHttpResponse respond = okHttpApi.checkIn();
          if (respond.success) {
            Log.w("sync", "CheckIn 成功");
            try {
              JSONObject checkInBody = new JSONObject(respond.body);
              if (checkInBody.has("app_version")) {
                JSONObject appVersion = checkInBody.getJSONObject("app_version");
                String version = appVersion.getString("version");
                boolean forceUpdate = appVersion.getBoolean("forceUpdate");
                String description = appVersion.getString("description");
                String download_url = appVersion.getString("download_url");

                String title = "";
                if (appVersion.has("title")) {
                  title = appVersion.getString("title");
                }

                if (title == null || "".equals(title)) {
                  title = String.format(ResourceTool.getString(R.string.APP_UPDATE_TITLE), version);
                }

                if (BaseTool.appUpdate(mContext, version)) {
                  AppUpdateActivity.update(ContextDelegate.getInstance().getCurrentActivity(),
                      new AppUpdateActivity.UpdateInfo(title, description, download_url, version, forceUpdate));
                }
              }
            } catch (JSONException e) {
              // JSON and network errors are both printed and reported through SentryTool, and
              // neither is shown to the user.
              e.printStackTrace();
              SentryTool.uploadErrorMessage(e);
            }
          } else {
            Log.w("sync", "CheckIn 失败");
          }
        } catch (IOException e) {
          e.printStackTrace();
          SentryTool.uploadErrorMessage(e);
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
      }
    };
    remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
  }

  protected void syncUserData() {
    // Runs five steps in order on the shared executor: profile, team info, notifications,
    // collections and uploads. Each step has its own try block, so a caught failure in one does
    // not stop the next; a missing team session, however, ends the task before notifications. A
    // successful step stores the response and posts an EventBus message for the views.
    AsyncTask<Void, Void, Void> remoteItem = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        OKHttpApi okHttpApi = OKHttpApi.getInstance();
        try {
          ///////////////////////////////////////////////////////////////////////////
          // 获取个人信息
          ///////////////////////////////////////////////////////////////////////////
          OkHttpResponse personalInfoRespond = okHttpApi.getProfile();
          if (personalInfoRespond.success) {
            PersonalInfo personalInfo = new PersonalInfo(new JSONObject(personalInfoRespond.body));
            OrbitCache.personalInfo = personalInfo;
            // The raw profile JSON is also kept under MemberInfo in config, alongside the parsed
            // copy in OrbitCache.
            OrbitConfig.setString("MemberInfo", personalInfoRespond.body);

            EventBus.getDefault().post(new PersonalInfoUpdateMessage());
          } else {
            Log.w("sync", "个人信息更新失败");
          }
        } catch (IOException e) {
          e.printStackTrace();
          SentryTool.uploadErrorMessage(e);
        } catch (JSONException e) {
          e.printStackTrace();
          SentryTool.uploadErrorMessage(e);
        }

        ///////////////////////////////////////////////////////////////////////////
        // 获取团队信息
        ///////////////////////////////////////////////////////////////////////////
        try {
          // The session's team domain selects the team to refresh. A forced logout clears it, on
          // the main thread, while this runs: the session is over, so its sync ends here.
          TeamInfo sessionTeam = OrbitCache.teamInfo;
          if (sessionTeam == null) {
            return null;
          }
          OkHttpResponse teamInfoRespond = okHttpApi.updateTeamInfo(sessionTeam.domain);
          if (teamInfoRespond.success) {
            TeamInfo teamInfo = new TeamInfo(teamInfoRespond.body);
            OrbitCache.teamInfo = teamInfo;
            // As with the profile, the raw team JSON is kept under TenantInfo next to the parsed
            // cache entry.
            OrbitConfig.setString("TenantInfo", teamInfoRespond.body);

            EventBus.getDefault().post(new TeamInfoUpdateMessage());
          } else {
            // A 304 reply still posts TeamInfoUpdateMessage, just as new team info does, and it is
            // also logged as a failure.
            if (304 == teamInfoRespond.code) {
              EventBus.getDefault().post(new TeamInfoUpdateMessage());
            }
            Log.w("sync", "团队信息更新失败");
          }
        } catch (IOException e) {
          e.printStackTrace();
          SentryTool.uploadErrorMessage(e);
        }

        ///////////////////////////////////////////////////////////////////////////
        // 检查通知是否有更新
        ///////////////////////////////////////////////////////////////////////////
        SyncUserData.syncNotification();
        NotificationService notificationService = new NotificationService();
        try {
          OkHttpResponse respond = okHttpApi.checkNotificationUpdateSync();
          if (respond.success) {
            notificationService.createFromJsonArray(new JSONArray(respond.body));
            int unReadItems = notificationService.findAllUnRead().size();

            //post消息，告知侧栏更新数据
            EventBus.getDefault().post(new SidebarUpdateMessage(ModuleName.Notification, unReadItems));
          } else if (respond.code == 304) {
            Log.w("sync", "检查没有通知更新，跳过");
          } else {
            Log.w("sync", "检查通知失败");
          }
        } catch (Exception e) {
          e.printStackTrace();
          SentryTool.uploadErrorMessage(e);
        } finally {
          notificationService.close();
        }

        ///////////////////////////////////////////////////////////////////////////
        // 检查收藏是否有更新
        ///////////////////////////////////////////////////////////////////////////
        SyncUserData.syncCollectionToServe();
        CollectionService collectionService = new CollectionService();
        try {
          OkHttpResponse respond = okHttpApi.checkCollectionUpdateSync();
          if (respond.success) {
            // The ETag is stored with the collection list. A success that carries code 304 stores
            // nothing and posts no update.
            String eTag = respond.headers.get("ETag");
            if (respond.code != 304) {
              collectionService.createFromJsonArray(new JSONArray(respond.body), eTag);
              //发送更新消息
              EventBus.getDefault().post(new CollectionUpdateMessage());
            }
            Log.w("sync", "Collection 有更新--------->>>");
          } else {
            if (respond.code == 304) {
              Log.w("sync", "Collection 没有更新，跳过检查-------------->>>");
            } else {
              Log.w("sync", "Collection 检查更新失败--------->>>");
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          SentryTool.uploadErrorMessage(e);
        } finally {
          collectionService.close();
        }

        ///////////////////////////////////////////////////////////////////////////
        // 检查上传信息
        ///////////////////////////////////////////////////////////////////////////
        SyncUserData.syncUploadsToServer();
        UploadsService uploadsService = new UploadsService();
        try {
          OkHttpResponse respond = okHttpApi.getUserUploads();
          if (respond.success) {
            uploadsService.createMultiple(new JSONArray(respond.body));
            EventBus.getDefault().post(new UploadsUpdateMessage());
            Log.w("debug", respond.body);
          }
        } catch (Exception e) {
          e.printStackTrace();
          SentryTool.uploadErrorMessage(e);
        } finally {
          uploadsService.close();
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
      }
    };
    remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
  }

  protected void sync() {
    // checkIn and syncUserData both start on the executor right away. If files are pending and no
    // download is running, a non-cancelable dialog asks whether to continue: OK keeps the list,
    // while Cancel clears it and saves the empty status, and both then run syncAppData. Otherwise
    // syncAppData runs at once. Example: a stored status "a.zip;b.zip;" loads two names, so the
    // dialog is shown.
    checkIn();
    syncUserData();

    if (!Downloader.getInstance().isDownloading() && mDownloadList != null && mDownloadList.size() > 0) {
      new MaterialDialog.Builder(this).cancelable(false)
          .content(ResourceTool.getString(R.string.SYNC_ERROR_CONTINUE))
          .positiveText(R.string.OK)
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
              syncAppData();
            }
          })
          .negativeText(R.string.CANCEL)
          .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
              mDownloadList.clear();
              saveDownloadStatus();
              syncAppData();
            }
          })
          .show();
    } else {
      syncAppData();
    }
  }

  public void back() {
    // Pops one child of the visible module; nothing happens before any module is shown or when its
    // stack is empty.
    backToHistory(mCurrentModuleName);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // After returning to the activity, the first back press at the root only shows the hint again.
    mLastClickBackTime = -1;
    Log.w("Resume", "current class name = " + getClass().getSimpleName());
  }

  @Override
  public void onBackPressed() {
    // Pops a child of the current module when one exists; otherwise exiting takes two presses
    // within 2000 ms. Example: a press at t=0 shows QUIT_MESSAGE. A press at t=1500 finishes
    // through super.onBackPressed, while one at t=2500 shows the hint again and restarts the
    // window from 2500.
    if (mCurrentModuleName != null && canBack(mCurrentModuleName)) {
      Log.w("MainActivity", "点击了返回键");
      backToHistory(mCurrentModuleName);
    } else {
      Log.w("MainActivity", "finish");
      if (mLastClickBackTime == -1) {
        mLastClickBackTime = System.currentTimeMillis();
        HintTool.hint((Activity) mContext, ResourceTool.getString(R.string.QUIT_MESSAGE));
      } else {
        if (System.currentTimeMillis() - mLastClickBackTime <= 2000) {
          super.onBackPressed();
        } else {
          mLastClickBackTime = System.currentTimeMillis();
          HintTool.hint((Activity) mContext, ResourceTool.getString(R.string.QUIT_MESSAGE));
        }
      }
    }
  }

  protected void loadDownloadList() {
    // Reads the DownloadStatus entry, splits it on ';' and appends each non-empty name not already
    // listed, so trailing separators and repeated names do no harm. Example: "a;b;;a;" adds a and
    // b. A missing entry leaves the list unchanged, and the service is closed in every case.
    MapService mapService = new MapService();
    try {
      String status = mapService.get("DownloadStatus");
      Log.w("sync", "读取下载状态为:" + status);
      if (status != null) {
        String tempStatus[] = status.split(";");
        for (int i = 0; i < tempStatus.length; i++) {
          if (tempStatus[i] != null && tempStatus[i].length() > 0) {
            if (!mDownloadList.contains(tempStatus[i])) {
              mDownloadList.add(tempStatus[i]);
            }
          }
        }
      }
    } finally {
      mapService.close();
    }
  }

  protected void saveDownloadStatus() {
    // Appends ';' after every name, so ["a","b"] is stored as "a;b;", which loadDownloadList
    // splits back into the same two names; an empty list stores a string with no names.
    if (mDownloadList != null) {
      String status = "";
      for (int i = 0; i < mDownloadList.size(); i++) {
        status += mDownloadList.get(i);
        status += ";";
      }

      MapService mapService = new MapService();
      try {
        Log.w("sync", "保存下载状态为:" + status);
        mapService.set("DownloadStatus", status);
      } finally {
        mapService.close();
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.w("logout", "MainActivity 被销毁");
  }
}
