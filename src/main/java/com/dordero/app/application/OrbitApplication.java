package com.dordero.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.dordero.app.message.AppResumeMessage;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.cache.OrbitConst;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.modules.sync.SyncUserData;
import com.dordero.orbitframework.toolkit.LanguageTool;
import com.dordero.orbitframework.toolkit.QQApiTool;
import com.dordero.orbitframework.toolkit.WxApiTool;
import com.getsentry.raven.RavenFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The application: it hands itself to ContextDelegate, points the app at its servers, applies the
 * saved language and restores a signed-in session. Each app supplies its own screens through the
 * hooks below.
 * <p>
 * The servers are the production ones (the development ones once DebugTool has switched the
 * "environment" setting); the system properties orbit.api, orbit.protocol and
 * orbit.second_domain point the app at other ones, such as a server on this machine.
 */
public abstract class OrbitApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String QQ_APP_ID = "1106000000";
    private static final String WX_APP_ID = "wx0000000000000000";

    private int mStartedActivities;
    private long mStartTime;

    @Override
    public void onCreate() {
        super.onCreate();
        ContextDelegate.getInstance().setApplication(this);

        boolean development = OrbitConst.Development.equals(OrbitConfig.getString(OrbitConst.Environment));
        OrbitCache.apiBase = System.getProperty("orbit.api",
                development ? OrbitConst.Base_Api_Dev : OrbitConst.Base_Api_Pro);
        OrbitConfig.setString(OrbitConst.Protocol, System.getProperty("orbit.protocol",
                development ? "http://" : "https://"));
        OrbitConfig.setString(OrbitConst.Second_Domain, System.getProperty("orbit.second_domain",
                ".tenants.example"));
        OKHttpApi.getInstance().init(this);

        LanguageTool.switchLanguage(this, LanguageTool.getCurrentLanguage(this));

        if (!isDebug()) {
            // Error reports go to the DSN of the sentry.dsn setting; without one they are dropped.
            RavenFactory.ravenInstance();
        }
        QQApiTool.getInstance().init(this, QQ_APP_ID);
        WxApiTool.getInstance().init(this, WX_APP_ID);

        registerActivityLifecycleCallbacks(this);
        EventBus.getDefault().register(this);

        if ((OrbitConfig.getBoolen(OrbitConst.Login) && OrbitConfig.getBoolen(OrbitConst.Start_Flag))
                || OrbitConfig.getBoolen(OrbitConst.Anonymous_Flag)) {
            // Android may bring back any screen of a signed-in user or a guest without passing
            // the splash, which restores the same sessions.
            SceneManager.getInstance().restoreSession();
            OrbitFrameworkImpl.getFramework().start();
        }
    }

    public abstract Class<? extends Activity> getMainActivity();

    public abstract Class<? extends Activity> getLoginActivity();

    /**
     * The splash drawable shown when the tenant has none, for "Chinese" or "English".
     */
    public abstract int getSplashResourceId(String language);

    /**
     * True in a build bound to one tenant.
     */
    public boolean isCustomization() {
        return false;
    }

    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Stats are recorded by StatsParamGen; their upload is asked for with this message.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessage(IMessage message) {
        if ("SendStats".equals(message.getHeader().name)) {
            SyncUserData.sendStats();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Runs inside the activity's onCreate, before its layout is inflated.
        LanguageTool.switchLanguage(activity, LanguageTool.getCurrentLanguage(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedActivities++ == 0) {
            boolean resumed = mStartTime != 0;
            mStartTime = System.currentTimeMillis();
            StatsParamGen.getInstance().localizeStatsParam("app", "start", "",
                    StatsParamGen.StatsValueFactory.createStartValue(false));
            if (resumed) {
                EventBus.getDefault().post(new AppResumeMessage());
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--mStartedActivities == 0) {
            StatsParamGen.getInstance().localizeStatsParam("app", "exit", "",
                    StatsParamGen.StatsValueFactory.createExitValue(mStartTime));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
