/*
 * Assorted static helpers: size and speed formatting, version comparison, email validation, tablet
 * detection, MD5 hashing, URL trimming, compact UUIDs, a contact scan and case-insensitive
 * matching. getContactInfo builds on checkEmail to keep only valid addresses, and appUpdate reads
 * the local version through AppInfoTool. None of the methods keep shared state.
 */
package com.dordero.orbitframework.toolkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dordero.app.model.ContactInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseTool {

    /**
     * Uses 1024-based units. Below 1 MB the value is truncated by integer division, so 1536 gives
     * "1 KB"; MB and GB keep two decimals, so 1572864 gives "1.50 MB".
     */
    public static String getSizeString(long sizeByte) {
        String sizeString;
        if (sizeByte < 1024) {
            sizeString = String.format("%s B", String.valueOf(sizeByte));
        } else if (sizeByte < 1024 * 1024) {
            sizeString = String.format("%s KB", String.valueOf(sizeByte / 1024));
        } else if (sizeByte < 1024 * 1024 * 1024) {
            double sizeMb = sizeByte / (1024 * 1024.0);
            DecimalFormat df = new DecimalFormat("0.00");
            String sizStr = df.format(sizeMb);
            sizeString = String.format("%s MB", sizStr);
        } else {
            double sizeMb = sizeByte / (1024 * 1024 * 1024.0);
            DecimalFormat df = new DecimalFormat("0.00");
            String sizStr = df.format(sizeMb);
            sizeString = sizStr + " GB";
        }
        return sizeString;
    }

    /**
     * Uses the same 1024-based thresholds as getSizeString, but MB/s keeps one decimal, so 1572864
     * gives "1.5 MB/s".
     */
    public static String formatDownloadSpeed(long speed) {
        String formatSpeed = "0 B/s";
        if (speed < 1024) {
            formatSpeed = String.format("%s B/s", String.valueOf(speed));
        } else if (speed < 1024 * 1024) {
            formatSpeed = String.format("%s KB/s", String.valueOf(speed / 1024));
        } else if (speed < 1024 * 1024 * 1024) {
            double speedMb = speed / (1024 * 1024.0);
            DecimalFormat df = new DecimalFormat("0.0");
            String sizStr = df.format(speedMb);
            formatSpeed = sizStr + " MB/s";
        }
        return formatSpeed;
    }

    /**
     * Returns true only when both versions have the same number of dot-separated parts and,
     * scanning left to right, the first differing part is larger in latestVersion. Local "1.2.3"
     * against "1.3.0" gives true at the second part, "1.2.3" against "1.1.9" stops with false, and
     * "1.2" against "1.2.1" is false because the lengths differ. Integer.parseInt throws
     * NumberFormatException on a part that is not a number.
     */
    public static boolean appUpdate(Context context, String latestVersion) {
        boolean result = false;
        String[] localVersions = AppInfoTool.getAppVersionName(context).split("\\.");
        String[] latestVersions = latestVersion.split("\\.");
        if (localVersions.length == latestVersions.length) {
            for (int i = 0; i < localVersions.length; i++) {
                if (Integer.parseInt(latestVersions[i]) > Integer.parseInt(localVersions[i])) {
                    result = true;
                    break;
                } else if (Integer.parseInt(latestVersions[i]) == Integer.parseInt(localVersions[i])) {
                    result = false;
                } else {
                    break;
                }
            }
        }
        return result;
    }

    public static boolean checkEmail(String email) {
        boolean flag = false;
        try {
            // The pattern needs an alphanumeric character just before @, dotted domain labels, and
            // a final label of at least two letters. A null email makes matcher throw, and the
            // catch turns that into false.
            String check = "^([a-z0-9A-Z]+[-|_|\\.]?)*[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    public static boolean isPad(Context context) {
        // Verifies if the Generalized Size of the device is at least LARGE to be
        // considered a Tablet
        boolean tabletSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        // If large, also requires the width/height ratio to be at least 1.5
        if (tabletSize) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = windowManager.getDefaultDisplay();
            // Width and height follow the current orientation. A 1280 by 800 display gives 1.6 and
            // counts as a tablet, while a portrait 800 by 1280 display gives 0.625 and does not.
            float width = d.getWidth();
            float height = d.getHeight();
            if ((width / height) < 1.5) {
                tabletSize = false;
            } else {
                tabletSize = true;
            }
        }
        return tabletSize;
    }

    //获取hash字符串
    public static String getHashString(String str) {
        String hashString = null;
        byte[] bytes;
        try {
            // MD5 always gives 16 bytes, so the result is 32 lowercase hex characters. On either
            // exception the error is printed and passed to SentryTool, and null is returned.
            bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
            return hashString;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
            return hashString;
        }
        final StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (final byte b : bytes) {
            // Integer.toHexString drops leading zeros, so without this padding a byte 0x0a would
            // become "a".
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        hashString = hex.toString();
        return hashString;
    }

    public static String getUrlExceptAnchor(String url) {
        Log.w("debug", "未过滤前Url = " + url);
        String urlFormat = url;
        // The query is cut first and then any fragment, so "p/x?a=1#top" and "p/x#top" both become
        // "p/x".
        if (urlFormat.contains("?")) {
            int pos = urlFormat.indexOf("?");
            urlFormat = urlFormat.substring(0, pos);
        }
        if (urlFormat.contains("#")) {
            int pos = urlFormat.indexOf("#");
            urlFormat = urlFormat.substring(0, pos);
        }
        return urlFormat;
    }

    /**
     * 创建uuid
     *
     * @return
     */
    public static String createUuid() {
        String uuid = "";
        // A random UUID with its four hyphens removed, giving 32 hex characters.
        String[] strs = UUID.randomUUID().toString().split("-");
        for (int i = 0; i < strs.length; i++) {
            uuid += strs[i];
        }
        return uuid;
    }

    /**
     * Receives the total contact count and how many contacts have been processed so far, once per
     * contact.
     */
    public interface GetContactInfoCallBack {
        void onGetContactInfo(int max, int progress);
    }

    public static ArrayList<ContactInfo> getContactInfo(Context context, GetContactInfoCallBack callBack) {
        ArrayList<ContactInfo> contactInfos = new ArrayList<>();
        // The queries run synchronously, with one email query per contact. callBack must be
        // non-null because it is called after every contact.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int idFieldId = 0;
        int nameFieldId = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                idFieldId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                nameFieldId = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            }
            int max = cursor.getCount();
            int progress = 0;
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(idFieldId);
                String contactName = cursor.getString(nameFieldId);
                Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactId, null, null);
                int emailFieldId = 0;
                ArrayList<String> emailStrings = new ArrayList<>();
                if (emails.getCount() > 0) {
                    emailFieldId = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                }
                while (emails.moveToNext()) {
                    String contactEmail = emails.getString(emailFieldId);
                    if (contactEmail != null) {
                        if (checkEmail(contactEmail)) {
                            emailStrings.add(contactEmail);
                        }
                    }
                }
                // Contacts with no address that passes checkEmail are left out, though they still
                // count toward progress.
                if (emailStrings.size() > 0) {
                    contactInfos.add(new ContactInfo(contactId, contactName, emailStrings));
                }
                emails.close();
                progress++;
                callBack.onGetContactInfo(max, progress);
            }
            cursor.close();
        }
        return contactInfos;
    }

    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                // Compares each installed package name with one fixed name and returns on the
                // first match.
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean containNoCase(String searchStr, String contain) {
        boolean result = false;
        // A null or empty contain returns false, and searchStr must be non-null. Both sides are
        // upper-cased before the substring test, so ("Hello", "LL") is true.
        if (contain != null && contain.length() > 0) {
            String searchStrFormat = searchStr.toUpperCase();
            String containStrFormat = contain.toUpperCase();
            result = searchStrFormat.contains(containStrFormat);
        }
        return result;
    }
}
