package com.dordero.orbitframework.view;

import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.dordero.app.message.XWalkInitMessage;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCache;
import com.dordero.orbitframework.modules.dataservice.CacheService;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.BaseTool;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A web page in a Cordova web view, with the plugins of res/xml/config.xml (the Orbit bridge among
 * them), which answers from the files the app keeps where it can. The layout holds
 * R.id.web_container for the web view and, optionally, R.id.toolbar.
 * Once the web view is ready the "XWalkInit" message goes out, after initView.
 */
public abstract class CordovaFragment extends BaseFragment {

    protected Toolbar mToolBar;
    protected ViewGroup mWebContainer;
    protected CordovaWebView mWebView;

    protected abstract String getUrl();

    protected abstract String getTitleName();

    @Override
    protected void bindView() {
        mToolBar = (Toolbar) mRoot.findViewById(R.id.toolbar);
        mWebContainer = (ViewGroup) mRoot.findViewById(R.id.web_container);
    }

    @Override
    protected void initView() {
        if (mToolBar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolBar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getTitleName());
            }
            mToolBar.setBackgroundColor(AppInfoTool.getViColor());
        }

        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        ArrayList<PluginEntry> plugins = parser.getPluginEntries();
        plugins.add(new PluginEntry("KeptFiles", new KeptFiles()));
        mWebView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(getActivity(), parser.getPreferences()));
        mWebView.init(new CordovaInterfaceImpl(getActivity()) {
            @Override
            public Object onMessage(String id, Object data) {
                // The page's "exit" would finish the activity, which hosts more than this page.
                return null;
            }
        }, plugins, parser.getPreferences());
        mWebContainer.addView(mWebView.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadUrl(getUrl());

        // Posted, so that it comes after the subclass's initView.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new XWalkInitMessage());
            }
        });
    }

    @Override
    protected void bindListener() {
    }

    /**
     * Answers the web view's request for a URL that the app keeps (an IMCache row and its
     * downloaded target file) with that file and its recorded content type. A URL ending in "/"
     * stands for its index.html. Every other request goes to the network.
     */
    static class KeptFiles extends CordovaPlugin {

        @Override
        public Uri remapUri(Uri uri) {
            return find(uri) != null ? toPluginUri(uri) : null;
        }

        @Override
        public CordovaResourceApi.OpenForReadResult handleOpenForRead(Uri uri) throws IOException {
            Uri origUri = fromPluginUri(uri);
            String[] kept = find(origUri);
            if (kept == null) {
                throw new FileNotFoundException(origUri.toString());
            }
            File file = new File(kept[0]);
            return new CordovaResourceApi.OpenForReadResult(origUri, new FileInputStream(file), kept[1], file.length(), null);
        }

        /**
         * The kept file's path and its content type, or null when the app keeps no file for it.
         */
        private static String[] find(Uri uri) {
            String url = uri.toString();
            if (url.endsWith("/")) {
                url += "index.html";
            }
            CacheService cacheService = new CacheService();
            try {
                IMCache cache = cacheService.findByUrl(url);
                File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));
                return cache != null && file.isFile() ? new String[]{file.getPath(), cache.getContent_type()} : null;
            } finally {
                cacheService.close();
            }
        }
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWebView != null) {
            mWebView.handleStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.handleResume(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.handlePause(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWebView != null) {
            mWebView.handleStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.handleDestroy();
            mWebView = null;
        }
    }
}
