package com.dordero.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * The application: it hands itself to ContextDelegate first; each app supplies its own screens
 * through the hooks below.
 */
public abstract class OrbitApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextDelegate.getInstance().setApplication(this);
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
}
