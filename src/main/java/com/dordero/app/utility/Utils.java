/*
 * Static helpers centred on opening assets. File kinds are told apart by MIME type and by
 * extension, and openFile sends each asset to the gallery, the video player, the Office web
 * preview, the PDF reader or another app. downloadAndOpen and download fetch a missing file behind
 * dialogs before running the opening step. An asset's local file is always looked up through
 * Downloader.getTargetFile, keyed by the hash of its meta url, so the check for a local copy and
 * the opening step agree on the path. The opening methods start screens from ContextDelegate's
 * current activity. The remaining helpers cover the keyboard, unit conversion, asset text,
 * dialling codes, bitmap scaling and the profile.
 */
package com.dordero.app.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.callback.IAssetDownloadCallBack;
import com.dordero.app.message.PersonalInfoUpdateMessage;
import com.dordero.app.view.activities.GalleryActivity;
import com.dordero.app.view.activities.PDFReaderActivity;
import com.dordero.app.view.activities.VideoActivity;
import com.dordero.app.view.activities.WebBrowseActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.model.ShowCase;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;
import com.dordero.orbitframework.modules.downloader.DownloadTask;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.modules.downloader.callback.AssetDownloadCallback;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.DeviceInfoTool;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the app: file kinds, opening a file, keyboard, units, assets, and the showcase
 * of a share that is waiting for WeChat or QQ to answer.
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

    /**
     * Checks the extension, for files whose MIME type says nothing useful. Case is ignored, so
     * "Report.DOCX" counts as Word.
     */
    public static boolean isWordFile(String fileName) {
        return hasExtension(fileName, ".doc", ".docx");
    }

    public static boolean isExcelFile(String fileName) {
        return hasExtension(fileName, ".xls", ".xlsx");
    }

    public static boolean isPPTFile(String fileName) {
        return hasExtension(fileName, ".ppt", ".pptx");
    }

    /**
     * Lower-cases with a fixed English locale so case folding doesn't change with the device
     * language. A null name never matches.
     */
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

    /**
     * Matches both the older "application/msword" type and the Office Open XML type containing
     * "wordprocessingml"; null never matches. The Excel and PowerPoint checks below follow the
     * same pattern.
     */
    public static boolean checkWordFile(String mimeType) {
        return mimeType != null && (mimeType.contains("msword") || mimeType.contains("wordprocessingml"));
    }

    public static boolean checkExcelFile(String mimeType) {
        return mimeType != null && (mimeType.contains("ms-excel") || mimeType.contains("spreadsheetml"));
    }

    public static boolean checkPPTFile(String mimeType) {
        return mimeType != null && (mimeType.contains("ms-powerpoint") || mimeType.contains("presentationml"));
    }

    /**
     * Only the language part is compared, so both zh_CN and zh_TW count as Chinese.
     */
    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Revokes the pending showcase on the server, off the main thread, and forgets it.
     */
    public static void removeShowCase() {
        // The field is cleared before the request so that later calls see no pending showcase; the
        // local copy still supplies the ids for the server call.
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

    /**
     * Opens the images among the assets in the gallery, at the one with this uuid. An image shows
     * its local copy once it has been downloaded, else its thumbnail until the original is asked
     * for.
     */
    public static void openFile(List<IMAsset> assets, String uuid) {
        // Only entries with meta info and an image MIME type reach the gallery; when none qualify,
        // nothing opens.
        ArrayList<IMAsset> images = new ArrayList<>();
        for (Object item : assets) {
            if (item instanceof IMAsset && ((IMAsset) item).getMetaInfo() != null
                    && ((IMAsset) item).getMetaInfo().mimeType.contains("image")) {
                images.add((IMAsset) item);
            }
        }
        if (images.isEmpty()) {
            return;
        }
        String[] titles = new String[images.size()];
        String[] assetsJson = new String[images.size()];
        String[] urls = new String[images.size()];
        String[] thumbnails = new String[images.size()];
        boolean[] flags = new boolean[images.size()];
        boolean[] shareables = new boolean[images.size()];
        // Stays 0, the first image, when no image has the given uuid.
        int index = 0;
        for (int i = 0; i < images.size(); i++) {
            IMAsset asset = images.get(i);
            Meta meta = asset.getMetaInfo();
            titles[i] = meta.name;
            assetsJson[i] = asset.toJson().toString();
            File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(meta.url));
            // flags marks which images are already downloaded, so each url below is either a local
            // file or the remote meta url.
            flags[i] = file.exists();
            urls[i] = flags[i] ? "file:///" + file.getAbsolutePath() : meta.url;
            File thumbnail = Downloader.getInstance().getTargetFile(BaseTool.getHashString(meta.thumbnail));
            // Thumbnail order of choice: a downloaded thumbnail, then the remote thumbnail url,
            // then the full image url when the asset has no thumbnail.
            if (thumbnail.exists()) {
                thumbnails[i] = "file:///" + thumbnail.getAbsolutePath();
            } else if (meta.thumbnail != null && !"".equals(meta.thumbnail)) {
                thumbnails[i] = meta.thumbnail;
            } else {
                thumbnails[i] = meta.url;
            }
            shareables[i] = asset.isShareable();
            if (asset.getUuid().equals(uuid)) {
                index = i;
            }
        }
        // The seven extras are parallel arrays indexed by image position, with startpos choosing
        // the image shown first.
        Activity activity = ContextDelegate.getInstance().getCurrentActivity();
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("titles", titles);
        intent.putExtra("urls", urls);
        intent.putExtra("data", assetsJson);
        intent.putExtra("flags", flags);
        intent.putExtra("shareables", shareables);
        intent.putExtra("startpos", index);
        intent.putExtra("thumbnails", thumbnails);
        activity.startActivity(intent);
    }

    public static void openFile(IMAsset asset, String uuid) {
        openFile(asset, uuid, null, 0);
    }

    public static void openFile(IMAsset asset, String uuid, IAssetDownloadCallBack callBack) {
        openFile(asset, uuid, callBack, 0);
    }

    /**
     * Opens the asset by its kind: an image in the gallery, a video in the player (streamed until
     * it is downloaded, which starts on Wi-Fi), an Office document in the web preview, a PDF in
     * the reader at the page (0 is the first) and any other file in another app. A PDF or other
     * file is downloaded first; the callback, when given, is told how each download ends.
     */
    public static void openFile(final IMAsset asset, final String uuid, final IAssetDownloadCallBack callBack, final int page) {
        // Taken once and captured by the callbacks and Runnables below, so screens start from the
        // activity that was current when the user asked.
        final Activity activity = ContextDelegate.getInstance().getCurrentActivity();
        final Meta meta = asset.getMetaInfo();
        if (meta == null) {
            return;
        }
        final File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(meta.url));
        // Branch order matters: image and video are tested before the Office check, Office before
        // PDF, and anything matching none falls through to openWithOthers.
        if (meta.mimeType.contains("image")) {
            if (callBack != null) {
                // The callback is handed to the gallery only when one is given.
                GalleryActivity.setDownloadCallBack(callBack);
            }
            ArrayList<IMAsset> images = new ArrayList<>();
            images.add(asset);
            openFile(images, uuid);
        } else if (meta.mimeType.contains("video")) {
            String path = meta.url;
            // A downloaded video plays from its file. Otherwise the remote url is streamed, and
            // only on Wi-Fi a download is also queued, so a later open can play locally. On mobile
            // data the video is only streamed.
            if (file.exists()) {
                path = file.getAbsolutePath();
            } else if (NetworkTool.isWifi(activity)) {
                final long startTime = System.currentTimeMillis();
                Downloader.getInstance().addTask(new DownloadTask(asset, new AssetDownloadCallback() {
                    @Override
                    public void onProgress(DownloadProgress progress) {
                        super.onProgress(progress);
                        // Only the two end states are reported; progress updates in between are
                        // ignored here.
                        if (Downloader.DownloadStatus.DOWNLOADED.equals(progress.getStatus())
                                || Downloader.DownloadStatus.FAILED.equals(progress.getStatus())) {
                            boolean success = Downloader.DownloadStatus.DOWNLOADED.equals(progress.getStatus());
                            if (callBack != null) {
                                callBack.onResult(success, uuid);
                            }
                            StatsParamGen.getInstance().localizeStatsParam("asset", "download", mAssetId,
                                    StatsParamGen.StatsValueFactory.createDownloadValue(success, startTime, meta.name));
                        }
                    }
                }, true));
            }
            // The player starts at once, whatever the download state, because it streams when no
            // file is present.
            Intent intent = new Intent(activity, VideoActivity.class);
            intent.putExtra("path", path);
            activity.startActivity(intent);
        } else if (checkWordFile(meta.mimeType) || checkExcelFile(meta.mimeType) || checkPPTFile(meta.mimeType)
                || isWordFile(meta.fileName) || isExcelFile(meta.fileName) || isPPTFile(meta.fileName)) {
            // Office documents are previewed from their remote url and are never downloaded here.
            WebBrowseActivity.previewOffice(activity, meta.url, meta.name, asset.toJson().toString(), asset.isShareable());
        } else if (meta.mimeType.contains("pdf")) {
            downloadAndOpen(activity, asset, uuid, callBack, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, PDFReaderActivity.class);
                    // file is the path derived from the same url hash that the download writes to,
                    // so after a successful download it points at the new file.
                    intent.putExtra("path", file.getAbsolutePath());
                    intent.putExtra("title", meta.name);
                    intent.putExtra("asset", asset.toJson().toString());
                    intent.putExtra("assetId", uuid);
                    intent.putExtra("shareable", asset.isShareable());
                    intent.putExtra("startpos", page);
                    activity.startActivity(intent);
                }
            });
        } else {
            downloadAndOpen(activity, asset, uuid, callBack, new Runnable() {
                @Override
                public void run() {
                    openWithOthers(asset);
                }
            });
        }
    }

    /**
     * Runs open on the main thread once the asset's file is here: at once when it is, else after
     * a download behind a progress dialog. Offline, short of space, or on mobile data without the
     * user's yes, nothing is downloaded.
     */
    private static void downloadAndOpen(final Activity activity, final IMAsset asset, final String uuid,
                                        final IAssetDownloadCallBack callBack, final Runnable open) {
        final Meta meta = asset.getMetaInfo();
        // Checks run in order: file already present, network up, enough space, then network type.
        if (Downloader.getInstance().getTargetFile(BaseTool.getHashString(meta.url)).exists()) {
            open.run();
            // With the file already present, the callback reports success right after opening, as
            // it would after a download.
            if (callBack != null) {
                callBack.onResult(true, uuid);
            }
        } else if (!NetworkTool.isNetworkAvailable(activity)) {
            new MaterialDialog.Builder(activity)
                    .content(ResourceTool.getString(R.string.ERROR_OFFLINE))
                    .positiveText(R.string.OK)
                    .show();
        } else if (meta.getSize() >= DeviceInfoTool.getRomAvailableSize()) {
            new MaterialDialog.Builder(activity)
                    .content(ResourceTool.getString(R.string.SYNC_ERROR_SPACE_NOT_ENOUGH))
                    .positiveText(R.string.OK)
                    .show();
        } else if (NetworkTool.NetworkType.MOBILE.equals(NetworkTool.getNetworkType(activity))) {
            // Not cancelable, so the user must choose; only OK starts the download, and CANCEL
            // does nothing further.
            new MaterialDialog.Builder(activity)
                    .content(ResourceTool.getString(R.string.ERROR_NON_WIFI_SYNC))
                    .cancelable(false)
                    .positiveText(R.string.OK)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            download(activity, asset, uuid, callBack, open);
                        }
                    })
                    .negativeText(R.string.CANCEL)
                    .show();
        } else {
            download(activity, asset, uuid, callBack, open);
        }
    }

    private static void download(final Activity activity, final IMAsset asset, final String uuid,
                                 final IAssetDownloadCallBack callBack, final Runnable open) {
        final Meta meta = asset.getMetaInfo();
        final long startTime = System.currentTimeMillis();
        // The bar runs from 0 to 100, while the downloader reports a fraction that is scaled
        // below.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(ResourceTool.getString(R.string.DOWNLOADING));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ResourceTool.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the cancel button and the back key remove the task from the downloader;
                // touching outside is turned off, so a stray tap can't stop it.
                Downloader.getInstance().cancelTask(asset, null);
                progressDialog.dismiss();
            }
        });
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Downloader.getInstance().cancelTask(asset, null);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        Downloader.getInstance().addTask(new DownloadTask(asset, new AssetDownloadCallback() {
            @Override
            public void onProgress(DownloadProgress downloadProgress) {
                super.onProgress(downloadProgress);
                String status = downloadProgress.getStatus();
                // The cast truncates: 0.374 shows 37, and 0.999 shows 99 until DOWNLOADED arrives.
                progressDialog.setProgress((int) (downloadProgress.getProgress() * 100));
                if (Downloader.DownloadStatus.DOWNLOADED.equals(status)) {
                    progressDialog.dismiss();
                    // open goes through runOnUiThread so that it runs on the main thread whichever
                    // thread delivers progress.
                    activity.runOnUiThread(open);
                    if (callBack != null) {
                        callBack.onResult(true, uuid);
                    }
                    StatsParamGen.getInstance().localizeStatsParam("asset", "download", mAssetId,
                            StatsParamGen.StatsValueFactory.createDownloadValue(true, startTime, meta.name));
                } else if (Downloader.DownloadStatus.FAILED.equals(status)) {
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The failure hint is likewise posted to the UI thread, since it
                            // touches the screen.
                            HintTool.hint(activity, ResourceTool.getString(R.string.ERROR_DOWNLOAD_FAILED));
                        }
                    });
                    if (callBack != null) {
                        callBack.onResult(false, uuid);
                    }
                    StatsParamGen.getInstance().localizeStatsParam("asset", "download", mAssetId,
                            StatsParamGen.StatsValueFactory.createDownloadValue(false, startTime, meta.name));
                }
            }
        }, true));
    }

    /**
     * Offers the asset's downloaded file to the apps that open its kind.
     */
    public static void openWithOthers(IMAsset asset) {
        Activity activity = ContextDelegate.getInstance().getCurrentActivity();
        Meta meta = asset.getMetaInfo();
        File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(meta.url));
        // The file is offered through the app's FileProvider, under authority
        // "<package>.fileprovider", with read permission granted to the receiving app. It must
        // already exist, which is why callers go through downloadAndOpen.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, meta.mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser is shown, so the user picks the app each time.
        activity.startActivity(Intent.createChooser(intent, ResourceTool.getString(R.string.MENU_OPEN_WITH)));
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void requestFocusAndShowKeyboard(final View view) {
        view.requestFocus();
        // Showing the keyboard is posted to the view's queue, so it happens after the focus
        // request has been applied.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28, and at density 1.5 gives 15.5, which becomes 15.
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
            // Reads in 4 KB chunks until end of stream. The bytes are decoded as UTF-8 only at the
            // end, so a multi-byte character split across two chunks stays intact.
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
        // The SIM's country comes first; the locale's country is used when there is no telephony
        // service or the SIM gives an empty code.
        String country = manager != null ? manager.getSimCountryIso() : null;
        if (country == null || country.length() == 0) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // The SIM gives lower-case codes such as "cn" and the locale upper-case ones such
                // as "CN", so the match ignores case.
                if (item.optString("id").equalsIgnoreCase(country)) {
                    return "+" + item.optString("code");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when the json is "" (for example, after getJson failed) or unparsable, or
        // when no entry matches.
        return "+86";
    }

    public static String editEmail(String email) {
        return email == null ? "" : email;
    }

    /**
     * Scales the bitmap to fit a size x size box, keeping its proportions.
     */
    public static Bitmap getBitmapBySize(Bitmap bitmap, int size) {
        // The smaller ratio wins so both sides fit: 400x200 into 100 gives min(0.25, 0.5) = 0.25,
        // so 100x50. Bitmaps smaller than the box are enlarged the same way.
        float scale = Math.min((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        // Each side is kept at least 1 because a very thin image would otherwise round to zero:
        // 1000x1 into 100 scales the height to 0.1, which rounds to 0 and becomes 1.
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
                    // An unsuccessful response leaves both the cached and the saved profile as
                    // they were.
                    if (response.success) {
                        OrbitCache.personalInfo = new PersonalInfo(new JSONObject(response.body));
                        // Saved under "MemberInfo", the key that SceneManager.restoreSession reads
                        // back after a restart.
                        OrbitConfig.setString("MemberInfo", response.body);
                        // Posted only once both the cache and the stored copy hold the new
                        // profile, so listeners read fresh values.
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
