/*
 * Bridges system connectivity broadcasts to the app's event bus, and offers a prompt before
 * transfers over mobile data. onCreate registers a NetworkChangeReceiver on the application
 * context with this service as its listener. The receiver's onNetChange callback then reposts each
 * state as a NetworkChangeMessage on the default EventBus. onDestroy unregisters the same receiver
 * object, so it depends on onCreate having run first. The static isNetworkChange does not depend
 * on that lifecycle: it pauses the shared Downloader and asks the user whether to continue over
 * mobile data.
 */
package com.dordero.orbitframework.services;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.message.NetworkChangeMessage;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.Service;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.NetworkChangeReceiver;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;

import org.greenrobot.eventbus.EventBus;

public class NetworkMonitorService extends Service implements NetworkChangeReceiver.OnNetChange {

    private NetworkChangeReceiver mNetworkChangeListener;

    @Override
    public void onCreate() {
        Log.w("service", "NetworkMonitorService");
        mNetworkChangeListener = new NetworkChangeReceiver();
        // The listener is attached before registration, so a broadcast delivered as soon as
        // registerReceiver returns already reaches onNetChange.
        mNetworkChangeListener.setListener(this);
        Log.w("network", "监听网络变化");
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering on the application context ties the receiver to the application rather than
        // to any one activity, until onDestroy removes it.
        ContextDelegate.getInstance().getApplication().registerReceiver(mNetworkChangeListener, mFilter);
    }

    @Override
    public void onDestroy() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ContextDelegate.getInstance().getApplication().unregisterReceiver(mNetworkChangeListener);
    }

    /**
     * Returns true only when type equals NetworkTool.NetworkType.MOBILE; any other value,
     * including null, returns false and has no side effects. The dialog cannot be cancelled, so
     * the user must pick OK or Cancel. OK resumes the Downloader and then runs positiveCallback;
     * Cancel runs only negativeCallback and leaves the download paused.
     */
    public static boolean isNetworkChange(String type, MaterialDialog.SingleButtonCallback positiveCallback, MaterialDialog.SingleButtonCallback negativeCallback) {
        boolean isNetworkChange = false;
        if (NetworkTool.NetworkType.MOBILE.equals(type)) {
            isNetworkChange = true;
            Downloader.getInstance().pause();
            new MaterialDialog.Builder(ContextDelegate.getInstance().getCurrentActivity())
                    .content(ResourceTool.getString(R.string.ERROR_NON_WIFI_SYNC))
                    .cancelable(false)
                    .positiveText(R.string.OK)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Downloader.getInstance().resume();
                            if (positiveCallback != null) {
                                positiveCallback.onClick(dialog, which);
                            }
                        }
                    })
                    .negativeText(R.string.CANCEL)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (negativeCallback != null) {
                                negativeCallback.onClick(dialog, which);
                            }
                        }
                    })
                    .show();
        }
        return isNetworkChange;
    }

    /**
     * 网络变化
     *
     * @param netWorkState
     */
    @Override
    public void onNetChange(String netWorkState) {
        EventBus.getDefault().post(new NetworkChangeMessage(netWorkState));
    }
}
