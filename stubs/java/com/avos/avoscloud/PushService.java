package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the LeanCloud push SDK (com.avos.avoscloud), a push service that can't be had here.
 * No push ever arrives, so subscribing and its settings do nothing.
 */
public class PushService {

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> callback) {
    }

    public static void subscribe(Context context, String channel, Class<? extends Activity> callback) {
    }

    public static void setNotificationIcon(int icon) {
    }
}
