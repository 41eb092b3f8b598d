package com.dordero.app.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dordero.app.message.LogoutMessage;
import com.dordero.app.modules.permission.Group;
import com.dordero.app.modules.permission.GroupControl;
import com.dordero.app.view.activities.AppInitActivity;
import com.dordero.app.view.activities.SplashActivity;
import com.dordero.app.view.activities.WelcomeActivity;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.model.TeamInfo;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.SentryTool;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the screen the app goes to next: the welcome, the login, the first data initialisation
 * or the main screen, and leaves the session on logout.
 */
public class SceneManager {
    private static SceneManager mInstance;

    public static SceneManager getInstance() {
        if (mInstance == null) {
            synchronized (SceneManager.class) {
                if (mInstance == null) {
                    mInstance = new SceneManager();
                }
            }
        }
        return mInstance;
    }

    private SceneManager() {
    }

    /**
     * Signed in (or a guest): restores the session, starts the framework and opens the main
     * screen, or AppInitActivity until the first sync of this user has succeeded. Never started:
     * the welcome, which leads new users to the intro. Otherwise the login screen.
     */
    public void autoChangeScene(Context context) {
        OrbitApplication application = ContextDelegate.getInstance().getOrbitApplication();
        Class<?> next;
        if ((OrbitConfig.getBoolen("login") && OrbitConfig.getBoolen("start_flag"))
                || OrbitConfig.getBoolen("anonymous_flag")) {
            restoreSession();
            OrbitFrameworkImpl.getFramework().start();

            MapService service = new MapService();
            try {
                next = "true".equals(service.get("appInit")) ? application.getMainActivity() : AppInitActivity.class;
            } finally {
                service.close();
            }
        } else if (!OrbitConfig.getBoolen("start_flag")) {
            next = WelcomeActivity.class;
        } else {
            next = application.getLoginActivity();
        }
        Log.w("scene", "next scene = " + next.getSimpleName());
        startClearTask(context, next);
    }

    /**
     * Puts the saved token, tenant and profile back into OrbitCache and sets the user's group.
     */
    public void restoreSession() {
        if (OrbitCache.token == null) {
            OrbitCache.token = OrbitConfig.getString("Token");
        }
        if (OrbitCache.teamInfo == null && OrbitConfig.getString("TenantInfo") != null) {
            OrbitCache.teamInfo = new TeamInfo(OrbitConfig.getString("TenantInfo"));
        }
        if (OrbitCache.personalInfo == null && OrbitConfig.getString("MemberInfo") != null) {
            try {
                OrbitCache.personalInfo = new PersonalInfo(new JSONObject(OrbitConfig.getString("MemberInfo")));
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
        }

        if (OrbitConfig.getBoolen("anonymous_flag")) {
            GroupControl.getInstance().setCurrentGroup(Group.Anonymous);
        } else if (OrbitCache.personalInfo != null && OrbitCache.personalInfo.isFreeUser()) {
            GroupControl.getInstance().setCurrentGroup(Group.Free);
        } else {
            GroupControl.getInstance().setCurrentGroup(Group.Paying);
        }
    }

    /**
     * A guest signs in: the framework stops, since the signed-in user gets another data file.
     */
    public void login() {
        OrbitFrameworkImpl.getFramework().stop();
        Activity activity = ContextDelegate.getInstance().getCurrentActivity();
        Context context = activity != null ? activity : ContextDelegate.getInstance().getApplication();
        Intent intent = new Intent(context, ContextDelegate.getInstance().getOrbitApplication().getLoginActivity());
        intent.putExtra("isRegiste", false);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void logout(Context context) {
        logout(context, true);
    }

    public void logout(Context context, boolean notifyServer) {
        logout(context, notifyServer, notifyServer);
    }

    /**
     * Leaves the session on the main thread and opens the login screen.
     *
     * @param notifyServer tells the server the device signed out (a user's own logout)
     * @param recordStats  records the account/signout stat
     */
    public void logout(final Context context, final boolean notifyServer, final boolean recordStats) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Parallel 401 replies each ask for a logout; only the first finds a session. A
                // password reset holds a token of its own but no session to leave.
                if (!OrbitConfig.getBoolen("login") && !OrbitConfig.getBoolen("anonymous_flag")) {
                    return;
                }
                Log.w("logout", "logout, notifyServer = " + notifyServer);
                if (notifyServer) {
                    try {
                        OKHttpApi.getInstance().logout(OrbitCache.appInfo.udid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                    }
                }
                if (recordStats) {
                    String account = OrbitCache.personalInfo != null ? OrbitCache.personalInfo.uuid : "";
                    StatsParamGen.getInstance().localizeStatsParam("account", "signout", "",
                            StatsParamGen.StatsValueFactory.createSignOutValue(true, account));
                }

                OrbitFrameworkImpl.getFramework().stop();

                OrbitCache.token = null;
                OrbitCache.personalInfo = null;
                if (!ContextDelegate.getInstance().getOrbitApplication().isCustomization()) {
                    OrbitCache.teamInfo = null;
                }
                OrbitConfig.setBoolen("login", false);
                OrbitConfig.setBoolen("anonymous_flag", false);
                OrbitConfig.delete("Token");
                OrbitConfig.delete("MemberInfo");
                GroupControl.getInstance().setCurrentGroup(Group.Paying);
                ContextDelegate.getInstance().setMainActivity(null);

                EventBus.getDefault().post(new LogoutMessage());
                startClearTask(context, ContextDelegate.getInstance().getOrbitApplication().getLoginActivity());
            }
        });
    }

    /**
     * Starts over from the splash, which reads the saved language and settings again.
     */
    public void restart(Context context) {
        OrbitFrameworkImpl.getFramework().stop();
        startClearTask(context, SplashActivity.class);
    }

    private void startClearTask(Context context, Class<?> next) {
        if (context == null) {
            context = ContextDelegate.getInstance().getApplication();
        }
        Intent intent = new Intent(context, next);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
