/*
 * The startup screen syncs remote data before it enters the main activity. onCreate runs a
 * background task that checks for API and manifest updates. If there are updates, the task checks
 * free storage and starts the download; otherwise it posts a SyncDataMessage built with false. The
 * outcome is delivered to onMessage. A successful "SyncData" message starts the category service,
 * records that init finished and opens the main activity. A failure, like too little space, offers
 * restart or logout. "DownloadUpdate" messages refresh the percentage from the shared download
 * stat object.
 */
package com.dordero.app.view.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.application.SceneManager;
import com.dordero.app.message.SyncDataMessage;
import com.dordero.app.modules.downloadupdate.DownloadApiAndManifest;
import com.dordero.app.modules.downloadupdate.DownloadStat;
import com.dordero.app.modules.downloadupdate.FileArrangeData;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.modules.checkupdates.ResourceUpdateListener;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.services.CategoryUpdateService;
import com.dordero.orbitframework.toolkit.DeviceInfoTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.BaseActivity;
import com.dordero.orbitframework.widget.IconTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * 程序初始化页
 */
public class AppInitActivity extends BaseActivity {
    /**
     * Created on the background thread when a download starts and read on the UI thread for
     * progress. It stays null when no download starts, so progress messages are then ignored.
     */
    protected DownloadStat mDownloadStatDelegate;
    protected IconTextView mRotationIcon;
    protected TextView mPercent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AsyncTask<Void, Void, Boolean> remoteItem = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                ResourceUpdateListener listener = new ResourceUpdateListener();
                boolean result = listener.checkApiAndManifestUpdate();
                if (result) {
                    FileArrangeData fileArrangeData = listener.getFileArrangeData("InitDownload");
                    // The "InitDownload" arrangement gives the total size to fetch. When that size
                    // is at least the available ROM space, the task returns false and downloads
                    // nothing; for example, an allSize of 500 against 400 available returns false.
                    if (fileArrangeData != null && fileArrangeData.allSize >= DeviceInfoTool.getRomAvailableSize()) {
                        return false;
                    }

                    // The download runs with the same listener that did the check, and the stat
                    // object is attached before download() so progress is tracked from the start.
                    DownloadApiAndManifest downloadDelegate = new DownloadApiAndManifest();
                    mDownloadStatDelegate = new DownloadStat();
                    downloadDelegate.setDownloadStat(mDownloadStatDelegate);
                    downloadDelegate.setUpdateListener(listener);
                    downloadDelegate.download();
                } else {
                    EventBus.getDefault().post(new SyncDataMessage(false));
                }
                // true here only means that space was enough or no download was needed, and the
                // sync outcome itself arrives later as a message.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // Only the space failure opens a dialog here. OK restarts the app, Cancel logs
                // out, and the dialog can't be dismissed any other way.
                if (!success) {
                    new MaterialDialog.Builder(mContext)
                            .content(ResourceTool.getString(R.string.SYNC_ERROR_SPACE_NOT_ENOUGH))
                            .cancelable(false)
                            .positiveText(R.string.OK)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    SceneManager.getInstance().restart(mContext);
                                }
                            })
                            .negativeText(R.string.CANCEL)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    SceneManager.getInstance().logout(mContext, false);
                                }
                            }).show();
                }
            }
        };
        // Runs on the framework's default executor instead of AsyncTask's serial one.
        remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void bindView() {
        mRotationIcon = (IconTextView) findViewById(R.id.rotation_icon);
        mPercent  = (TextView) findViewById(R.id.percent);
    }

    @Override
    protected void initView() {
        // The linear interpolator keeps the icon's spin at a constant speed, and a layout without
        // the icon just skips the animation.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotation);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        if (mRotationIcon != null) {
            mRotationIcon.startAnimation(animation);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_init_activity;
    }

    @Override
    protected void bindListener() {
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name) {
            case "SyncData":
                if (message.getBody().success) {
                    Log.w("sync", "初始化成功");
                    // The category service is initialised only if the engine has one registered.
                    if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
                        CategoryUpdateService service = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
                        service.init();
                    }
                    MapService service = new MapService();
                    // The "appInit" flag is written inside try so that finally closes the service
                    // even if the write throws.
                    try {
                        service.set("appInit", "true");
                    } finally {
                        service.close();
                    }
                    Intent intent = new Intent(mContext, ContextDelegate.getInstance().getOrbitApplication().getMainActivity());
                    // CLEAR_TOP together with finish() leaves the main activity without this init
                    // screen beneath it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                    finish();
                } else {
                    Log.w("sync", "初始化失败");
                    // Sync failure offers the same restart or logout choice as the space error,
                    // and this dialog can't be cancelled either.
                    new MaterialDialog.Builder(this)
                            .cancelable(false)
                            .content(ResourceTool.getString(R.string.SYNC_ERROR_INITIALIZE_FAILED))
                            .positiveText(R.string.OK)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    SceneManager.getInstance().restart(mContext);
                                }
                            })
                            .negativeText(R.string.CANCEL)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    SceneManager.getInstance().logout(mContext, false);
                                }
                            })
                            .show();
                }
                // Both outcomes are recorded as a "sync"/"init" stat with the success flag and
                // mBeginTime.
                StatsParamGen.getInstance().localizeStatsParam("sync", "init", "",
                        StatsParamGen.StatsValueFactory.createSyncValue(message.getBody().success, mBeginTime, ""));
                break;
            case "DownloadUpdate":
                if (mDownloadStatDelegate != null) {
                    if (mPercent != null) {
                        // The progress text updates only once a download delegate exists and the
                        // percent view is bound.
                        mPercent.setText(mDownloadStatDelegate.getPercent() + "%");
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so init can't be left
        // halfway.
        moveTaskToBack(true);
    }
}
