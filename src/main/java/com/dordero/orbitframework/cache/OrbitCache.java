/*
 * Process-wide state held in public static fields that other code reads and writes directly;
 * nothing here saves it, so it lasts only in memory. Fields start as null or false until assigned.
 */
package com.dordero.orbitframework.cache;

import android.util.Log;

import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.model.TeamInfo;

public class OrbitCache {
    /**
     * Groups strings that describe the device and the app; every field is null until some caller
     * sets it.
     */
    public static class AppInfo {
        public String network_carrier = null;
        public String udid = null;
        public String userAgent = null;
        public String platform = null;
        public String app_version = null;
        public String channel = null;
        public String os_version = null;
        public String device_brand = null;
        public String device_model = null;
        public String device_resolution = null;
        public String network_access = null;

        /**
         * Logs each field at warn level under the tag "appInfo", between two star lines; fields
         * never assigned print as "null".
         */
        public void disPlay(){
            Log.w("appInfo", "************************************************");
            Log.w("appInfo", "udid = " + udid);
            Log.w("appInfo", "network_carrier = " + network_carrier);
            Log.w("appInfo", "userAgent = " + userAgent);
            Log.w("appInfo", "platform = " + platform);
            Log.w("appInfo", "app_version = " + app_version);
            Log.w("appInfo", "channel = " + channel);
            Log.w("appInfo", "os_version = " + os_version);
            Log.w("appInfo", "device_brand = " + device_brand);
            Log.w("appInfo", "device_model = " + device_model);
            Log.w("appInfo", "device_resolution = " + device_resolution);
            Log.w("appInfo", "network_access = " + network_access);
            Log.w("appInfo", "************************************************");
        }
    }

    public static String token;

    public static String countryCodeJson;

    public static boolean groupsChange = false;
    public static String apiBase;

    public static boolean xwalkInit = false;

    public static PersonalInfo personalInfo;

    public static TeamInfo teamInfo;

    /**
     * Created when the class loads so callers can assign its fields without a null check, unlike
     * personalInfo and teamInfo, which stay null until set.
     */
    public static AppInfo appInfo = new AppInfo();

    public static boolean registerInClient = false;
}
