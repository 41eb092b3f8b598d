package com.dordero.app.application;

import android.app.Activity;
import android.app.Application;

import com.dordero.orbitframework.core.IMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the application, the current and main screens and the stack of open
 * activities.
 */
public class ContextDelegate {
    private static ContextDelegate mInstance;

    private Application mApplication;
    private Activity mCurrentActivity;
    private IMainActivity mMainActivity;
    private final List<Activity> mActivities = new ArrayList<>();

    public static ContextDelegate getInstance() {
        if (mInstance == null) {
            synchronized (ContextDelegate.class) {
                if (mInstance == null) {
                    mInstance = new ContextDelegate();
                }
            }
        }
        return mInstance;
    }

    private ContextDelegate() {
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * The app's own application class, or null when the process runs another one.
     */
    public OrbitApplication getOrbitApplication() {
        return mApplication instanceof OrbitApplication ? (OrbitApplication) mApplication : null;
    }

    public boolean isDebug() {
        return getOrbitApplication() != null && getOrbitApplication().isDebug();
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public IMainActivity getMainActivity() {
        return mMainActivity;
    }

    public void setMainActivity(IMainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public synchronized void push(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void pop() {
        if (!mActivities.isEmpty()) {
            mActivities.remove(mActivities.size() - 1);
        }
    }

    /**
     * The activity at index (0 is the first opened), or null past the stack's ends.
     */
    public synchronized Activity getAvtivity(int index) {
        return index >= 0 && index < mActivities.size() ? mActivities.get(index) : null;
    }
}
