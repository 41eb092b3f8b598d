/*
 * Picks the app language and applies it. The value comes from the cached "currentLanguage", is cut
 * down to "English" or "Chinese" and is written back; switchLanguage then sets the matching locale
 * on the context's resources.
 */
package com.dordero.orbitframework.toolkit;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dordero.app.utility.Utils;
import com.dordero.orbitframework.cache.OrbitConfig;

import java.util.Locale;

/**
 * 工具类，切换语言。首选从缓存中提取当前语言字符串，若没有缓存，则根据系统语言决定中文或英文。
 */
public class LanguageTool {

    public static String getCurrentLanguage(Context ctx) {


        String curLanguage = OrbitConfig.getString("currentLanguage");

        // An absent or empty cache falls back to the system language; any other stored value
        // except "English", such as "French", becomes "Chinese".
        if (curLanguage == null || "".equals(curLanguage)) {
            if (Utils.isZh(ctx)){
                curLanguage = "Chinese";
            }else {
                curLanguage = "English";
            }
        } else if ("English".equals(curLanguage)) {
            curLanguage = "English";
        } else {
            curLanguage = "Chinese";
        }

        // Written back so that later calls read the normalized value.
        OrbitConfig.setString("currentLanguage",curLanguage);

        return curLanguage;
    }

    /**
     *
     * @param language 语言名字，如"Chinese",表示中文
     */
    public static void switchLanguage(Context context, String language) {

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // language must not be null; any value other than "Chinese" selects English.
        if (language.equals("Chinese")) {
            Log.w("switchLanguage", "切换语言为中文");
            config.setLocale(Locale.SIMPLIFIED_CHINESE);

        } else {
            Log.w("switchLanguage", "切换语言为英文");
            config.setLocale(Locale.ENGLISH);
        }
        resources.updateConfiguration(config, dm);
    }

}
