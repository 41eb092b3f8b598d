package com.dordero.app.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dordero.app.message.PersonalInfoUpdateMessage;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.model.ShowCase;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Static helpers of the app: file kinds, keyboard, units, assets, and the showcase of a share
 * that is waiting for WeChat or QQ to answer.
 */
public class Utils {

    /**
     * The showcase made for a WeChat or QQ share, until that app answers.
     */
    public static ShowCase mShowCase;

    /**
     * "wechat" or "moment" while a WeChat share is under way.
     */
    public static String mWxType;

    public static boolean isWordFile(String fileName) {
        return hasExtension(fileName, ".doc", ".docx");
    }

    public static boolean isExcelFile(String fileName) {
        return hasExtension(fileName, ".xls", ".xlsx");
    }

    public static boolean isPPTFile(String fileName) {
        return hasExtension(fileName, ".ppt", ".pptx");
    }

    private static boolean hasExtension(String fileName, String... extensions) {
        if (fileName == null) {
            return false;
        }
        String name = fileName.toLowerCase(Locale.ENGLISH);
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkWordFile(String mimeType) {
        return mimeType != null && (mimeType.contains("msword") || mimeType.contains("wordprocessingml"));
    }

    public static boolean checkExcelFile(String mimeType) {
        return mimeType != null && (mimeType.contains("ms-excel") || mimeType.contains("spreadsheetml"));
    }

    public static boolean checkPPTFile(String mimeType) {
        return mimeType != null && (mimeType.contains("ms-powerpoint") || mimeType.contains("presentationml"));
    }

    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Revokes the pending showcase on the server, off the main thread, and forgets it.
     */
    public static void removeShowCase() {
        final ShowCase showCase = mShowCase;
        mShowCase = null;
        if (showCase == null) {
            return;
        }
        ThreadPoolTool.getInstance().getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OKHttpApi.getInstance().deleteShowCase(showCase.shareId, showCase.uuid);
                } catch (Exception e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
            }
        });
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void requestFocusAndShowKeyboard(final View view) {
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The text of a file in assets/, or "" when it can't be read.
     */
    public static String getJson(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
            return "";
        }
    }

    /**
     * The dialling code, with "+", of the SIM's country, else of the locale's, else +86.
     */
    public static String getCountryCode(Context context, String json) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager != null ? manager.getSimCountryIso() : null;
        if (country == null || country.length() == 0) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (item.optString("id").equalsIgnoreCase(country)) {
                    return "+" + item.optString("code");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "+86";
    }

    public static String editEmail(String email) {
        return email == null ? "" : email;
    }

    /**
     * Scales the bitmap to fit a size x size box, keeping its proportions.
     */
    public static Bitmap getBitmapBySize(Bitmap bitmap, int size) {
        float scale = Math.min((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Fetches the profile off the main thread; on success it is cached, saved and announced.
     */
    public static void getProfile() {
        ThreadPoolTool.getInstance().getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpResponse response = OKHttpApi.getInstance().getProfile();
                    if (response.success) {
                        OrbitCache.personalInfo = new PersonalInfo(new JSONObject(response.body));
                        OrbitConfig.setString("MemberInfo", response.body);
                        EventBus.getDefault().post(new PersonalInfoUpdateMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
            }
        });
    }
}
