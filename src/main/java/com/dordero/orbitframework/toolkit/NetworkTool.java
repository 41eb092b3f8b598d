package com.dordero.orbitframework.toolkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dordero.app.application.ContextDelegate;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * The state of the device's network. SentryTool calls it, so its own failures are only logged,
 * never reported through SentryTool.
 */
public class NetworkTool {

    /**
     * Values of getNetworkType. Every cellular network, whatever its generation, is MOBILE.
     */
    public static class NetworkType {
        public static final String WIFI = "WIFI";
        public static final String MOBILE = "MOBILE";
        public static final String OTHER = "OTHER";
        public static final String NONE = "NONE";
    }

    /**
     * The active network, or null. A null context (no current activity yet) falls back to the
     * application.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            context = ContextDelegate.getInstance().getApplication();
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? info : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getActiveNetworkInfo(context) != null;
    }

    public static boolean isWifi(Context context) {
        return NetworkType.WIFI.equals(getNetworkType(context));
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_WIMAX:
                return NetworkType.MOBILE;
            default:
                return NetworkType.OTHER;
        }
    }

    /**
     * The SIM's carrier name, "" without a SIM.
     */
    public static String getProvidersName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager.getSimOperatorName();
        return name != null ? name : "";
    }

    /**
     * The first IPv4 address that is not a loopback, or null.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("network", "getLocalIpAddress", e);
        }
        return null;
    }

    /**
     * Resolves host now (blocking: never on the main thread) and returns its addresses joined by
     * ",", or "" when it does not resolve.
     */
    public static String dnsAnalysis(String host) {
        StringBuilder result = new StringBuilder();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (result.length() > 0) {
                    result.append(",");
                }
                result.append(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            Log.e("network", "dnsAnalysis " + host, e);
        }
        return result.toString();
    }
}
