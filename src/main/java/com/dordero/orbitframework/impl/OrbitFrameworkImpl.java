/*
 * Process-wide singleton that builds a FrameworkEngineImpl, registers five services on it and
 * launches them when start is called, and shuts them down when stop is called. The mStart flag
 * guards both calls, so a repeated start or stop does nothing. Each start builds a fresh engine,
 * and stop restarts OKHttpApi after the services are destroyed.
 */
package com.dordero.orbitframework.impl;

import android.content.Context;
import android.util.Log;

import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.core.IFrameworkEngine;
import com.dordero.orbitframework.core.IOrbitFramework;
import com.dordero.orbitframework.services.CategoryUpdateService;
import com.dordero.orbitframework.services.DownloadService;
import com.dordero.orbitframework.services.HistoryBuildService;
import com.dordero.orbitframework.services.NetworkMonitorService;
import com.dordero.orbitframework.services.RealmService;

public class OrbitFrameworkImpl implements IOrbitFramework {

    public static class ServiceTag {
        public static final String UpdateCheckService    = "UpdateCheckService";
    }

    private Context mAppContext;

    /**
     * True after start and until stop.
     */
    public boolean isInit() {
        return mStart;
    }

    private static OrbitFrameworkImpl mInstance = null;

    private IFrameworkEngine mEngine;

    private boolean mStart = false;


    /**
     * Created lazily on the first call; the second null check inside the lock keeps two threads
     * from each building an instance.
     */
    public static OrbitFrameworkImpl getFramework() {
        if (null == mInstance) {
            synchronized (OrbitFrameworkImpl.class) {
                if (null == mInstance) {
                    mInstance = new OrbitFrameworkImpl();
                }
            }
        }

        return mInstance;
    }


    private OrbitFrameworkImpl() {
    }


    @Override
    public void start() {
        if (!mStart) {
            createEngine();

            if (null != mEngine) {
                mEngine.add(new NetworkMonitorService());

                mEngine.add(new DownloadService());

                mEngine.add(new RealmService());

                mEngine.add(new CategoryUpdateService());

                mEngine.add(new HistoryBuildService());

                // The order of the add calls does not set the launch order: RealmService is
                // created first by the engine, and the rest follow the map's iteration order.
                mEngine.launch();
            }

            mStart = true;
        }
    }


    @Override
    public void stop() {
        if (mStart) {
            Log.w("logout","OrbitFramework stop");
            if (null != mEngine) {
                mEngine.shutdown();
            }
            OKHttpApi.getInstance().restart();
            mStart = false;
        }
    }


    @Override
    public IFrameworkEngine createEngine() {
        mEngine = new FrameworkEngineImpl();
        return mEngine;
    }


    @Override
    public IFrameworkEngine getEngine() {
        return mEngine;
    }

}
