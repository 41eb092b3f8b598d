package com.dordero.orbitframework.toolkit;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Facts about the device for registration, stats and downloads.
 */
public class DeviceInfoTool {
    private static final String UDID = "udid";

    /**
     * A stable id of this device: ANDROID_ID, or else an id made once and kept in the settings.
     * Never null.
     */
    public static String getUdid(Context context) {
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (udid == null || udid.length() == 0) {
            udid = SharePreferenceTool.getInstance().getString(UDID);
            if (udid == null) {
                udid = BaseTool.createUuid();
                SharePreferenceTool.getInstance().putString(UDID, udid);
            }
        }
        return udid;
    }

    /**
     * The device's model name.
     */
    public static String getDevice(Context context) {
        return Build.MODEL;
    }

    /**
     * Free bytes on internal storage.
     */
    public static long getRomAvailableSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /**
     * Width by height in pixels, e.g. "1080x1920".
     */
    public static String getScreenResolution(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
