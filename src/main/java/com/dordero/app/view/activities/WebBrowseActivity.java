/*
 * Hosts a WebBrowseFragment inside ContainerActivity to show a web page, either a plain URL or an
 * asset document preview. Static launchers pack the URL and optional title, asset, menu and share
 * flags into intent extras. onCreate copies these into fields, and createFragment passes the same
 * extras to the fragment as its arguments. While OrbitCache.xwalkInit is false, initView shows a
 * waiting dialog instead, and an "XWalkInit" message later closes this instance and launches an
 * equivalent one. openWithBrowser hands the URL to an external app instead.
 */
package com.dordero.app.view.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.view.fragments.WebBrowseFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.toolkit.ResourceTool;

public class WebBrowseActivity extends ContainerActivity {

    protected String mUrl;

    protected String mTitle;

    /**
     * True only for previewOffice launches; it decides which launcher the relaunch uses.
     */
    protected boolean mHasMenu = false;

    /**
     * Asset string from previewOffice; when it is null or empty, the relaunch falls back to open.
     */
    protected String mAssetStr;

    /**
     * Created only while OrbitCache.xwalkInit is false, and dismissed before the relaunch.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Defaults to true when the extra is missing, so only previewOffice can turn sharing off.
     */
    protected boolean mIsShareable;

    // use system browser
    public static void openWithBrowser(Context context, String url){
        // The URL goes to whichever app handles ACTION_VIEW. startActivity throws
        // ActivityNotFoundException if no app does.
        Uri uri = Uri.parse(url);
        Intent it  = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }

    // open a web page in the in-app browser
    public static void open(Context context, String url) {
        Intent intent = new Intent(context, WebBrowseActivity.class);
        Bundle bundle = new Bundle();
        // The marker is appended only once: a URL without "?" gets "?via=native_home", a URL with
        // "?" gets "&via=native_home", and a URL already ending with the marker is kept as it is.
        if (url.endsWith("via=native_home")) {
            bundle.putString("url", url);
        } else {
            bundle.putString("url", url + (url.contains("?") ? "&" : "?") + "via=native_home");
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    // open a web page in the in-app browser with a title
    public static void open(Context context, String url, String title) {
        Intent intent = new Intent(context, WebBrowseActivity.class);
        Bundle bundle = new Bundle();
        // Uses the same marker rule as the one-argument open, with the title extra added on top.
        if (url.endsWith("via=native_home")) {
            bundle.putString("url", url);
        } else {
            bundle.putString("url", url + (url.contains("?") ? "&" : "?") + "via=native_home");
        }
        bundle.putString("title", title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    // preview an office document of an asset, with menu
    public static void previewOffice(Context context, String url, String title, String asset, boolean shareable) {
        Intent intent = new Intent(context, WebBrowseActivity.class);
        Bundle bundle = new Bundle();
        // The URL is passed unchanged here, without the via marker, and hasMenu is set to true for
        // every call.
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("asset", asset);
        bundle.putBoolean("hasMenu", true);
        bundle.putString("type", "ms_preview");
        bundle.putBoolean("shareable", shareable);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openProduct(Context context, String id) {
        Intent intent = new Intent(context, WebBrowseActivity.class);
        Bundle bundle = new Bundle();
        // The three config values are joined with no separator added, and the page path follows
        // "#!" with the via marker already in place.
        String url =
                OrbitConfig.getString("protocol") +
                        OrbitConfig.getString("currentDomain") +
                        OrbitConfig.getString("second_Domain") +
                        "/#!/product/" +
                        id + "?via=native_home";
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openArticle(Context context, String id) {
        Intent intent = new Intent(context, WebBrowseActivity.class);
        Bundle bundle = new Bundle();
        String url =
                OrbitConfig.getString("protocol") +
                        OrbitConfig.getString("currentDomain") +
                        OrbitConfig.getString("second_Domain") +
                        "/#!/article/" + id + "?via=native_home";
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate, so they are set before any base-class setup
        // begins.
        mUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
        mHasMenu = getIntent().getBooleanExtra("hasMenu", false);
        mAssetStr = getIntent().getStringExtra("asset");
        mIsShareable = getIntent().getBooleanExtra("shareable", true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(IMessage message){
        super.onMessage(message);
        switch (message.getHeader().name) {
            case "XWalkInit":
                // After a one-second wait, this instance closes without animation and a new one
                // starts from ContextDelegate's current activity, which runs initView again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        finish();
                        overridePendingTransition(R.anim.immediate_in,R.anim.immediate_in);
                        if (mTitle != null) {
                            // previewOffice is chosen only when a title, the menu flag and a
                            // non-empty asset are all present; every other case uses open, with or
                            // without the title.
                            if (mHasMenu) {
                                if (mAssetStr != null && !"".equals(mAssetStr)) {
                                    WebBrowseActivity.previewOffice(
                                            ContextDelegate.getInstance().getCurrentActivity(),
                                            mUrl, mTitle, mAssetStr, mIsShareable);
                                } else {
                                    //normal preview
                                    WebBrowseActivity.open(
                                            ContextDelegate.getInstance().getCurrentActivity(),
                                            mUrl, mTitle);
                                }
                            } else {
                                WebBrowseActivity.open(
                                        ContextDelegate.getInstance().getCurrentActivity(),
                                        mUrl, mTitle);
                            }
                        } else {
                            WebBrowseActivity.open(
                                    ContextDelegate.getInstance().getCurrentActivity(),
                                    mUrl);
                        }
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // Without the flag only a waiting dialog is shown, and the fragment comes from the
        // instance launched after the "XWalkInit" message.
        if (OrbitCache.xwalkInit) {
            changeFragment(getFragment());
        } else {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
            mProgressDialog.show();
        }
    }

    @Override
    protected Fragment getFragment() {
        return createFragment();
    }

    /**
     * Returns null while OrbitCache.xwalkInit is false. Otherwise the fragment receives the
     * intent's extras bundle as its arguments, including url, title and asset.
     */
    protected WebBrowseFragment createFragment() {
        WebBrowseFragment webBrowseFragment = null;
        if (OrbitCache.xwalkInit) {

            webBrowseFragment = new WebBrowseFragment();
            webBrowseFragment.setArguments(getIntent().getExtras());
        }

        return webBrowseFragment;
    }
}
