/*
 * Static helpers that read facts about the running app: package-name checks, version name, display
 * label, the team's brand colour, and a channel string derived from the package name. The methods
 * that take a Context use the caller's context, while getChannel and getUserAgentHeader go through
 * ContextDelegate's application. In the PackageManager lookups, failures are logged and replaced
 * by fallbacks rather than thrown.
 */
package com.dordero.orbitframework.toolkit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.dordero.app.application.ContextDelegate;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;

public class AppInfoTool {

    /**
     * 包名是否包含inhouse
     *
     * @param context
     * @return
     */
    public static boolean isInhouse(Context context) {
        boolean result = false;
        String packageName = context.getPackageName();
        // Matches "inhouse" anywhere in the package name, whereas getChannel treats a name
        // specially only when it ends with it.
        result = packageName.contains("inhouse");
        return result;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            // A failed lookup and a null or empty versionName both yield the empty string, never
            // null.
            if (version == null || version.length() <= 0) {
                version = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    /**
     * 获取应用名称
     *
     * @return 当前应用的名称
     */
    public static String getApplicationName(Context context) {

        // The app_name resource is the fallback, replaced only when the PackageManager label is
        // non-empty.
        String applicationName = context.getResources().getString(R.string.app_name);
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            String temp = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
            if (!TextUtils.isEmpty(temp)) {
                applicationName = temp;
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return applicationName;
    }

    public static int getViColor() {
        int color;
        if (OrbitCache.teamInfo != null && OrbitCache.teamInfo.vi_color != null) {
            // Color.parseColor throws IllegalArgumentException if vi_color is not a colour string
            // it understands. The resource colour is used only when teamInfo or vi_color is null.
            color = Color.parseColor(OrbitCache.teamInfo.vi_color);
        } else {
            color = ResourceTool.getColor(R.color.primary_color);
        }
        return color;
    }

    /**
     * 根据包名获取渠道
     *
     * @return
     */
    public static String getChannel() {
        String packageName = ContextDelegate.getInstance().getApplication().getPackageName();
        String channel = "";
        String[] splitString = packageName.split("\\.");
        // The package name needs more than two dot-separated segments: "a.b.c" yields "c",
        // "a.b.c.inhouse" yields "c-inhouse", and "a.b" yields the empty string.
        if (splitString.length > 2) {
            if (packageName.endsWith("inhouse")) {
                channel = splitString[splitString.length - 2] + "-" + splitString[splitString.length - 1];
            } else {
                channel = splitString[splitString.length - 1];
            }
        }
        Log.w("channel", "channel = " + channel);
        return channel;
    }

    public static String getUserAgentHeader() {
        String packageName = ContextDelegate.getInstance().getApplication().getPackageName();
        String header = "";
        String channel = "";
        String appVersion = AppInfoTool.getAppVersionName(ContextDelegate.getInstance().getApplication());
        String[] splitString = packageName.split("\\.");
        // This repeats getChannel's rule. With version "1.0" and package "a.b.c" the header is
        // "c/1.0 orbit/2.1.1 ", while a two-segment package gives just "orbit/2.1.1 ". The
        // trailing space is part of the returned value.
        if (splitString.length > 2) {
            if (packageName.endsWith("inhouse")) {
                channel = splitString[splitString.length - 2] + "-" + splitString[splitString.length - 1];
            } else {
                channel = splitString[splitString.length - 1];
            }
            header += channel;
            header += "/";
            header += appVersion;
            header += " ";
        }
        header += "orbit";
        header += "/2.1.1 ";
        return header;
    }
}
