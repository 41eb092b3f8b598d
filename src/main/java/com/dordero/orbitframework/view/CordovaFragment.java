package com.dordero.orbitframework.view;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.dordero.app.message.XWalkInitMessage;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.AppInfoTool;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.greenrobot.eventbus.EventBus;

/**
 * A web page in a Cordova web view, with the plugins of res/xml/config.xml (the Orbit bridge among
 * them). The layout holds R.id.web_container for the web view and, optionally, R.id.toolbar.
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
        mWebView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(getActivity(), parser.getPreferences()));
        mWebView.init(new CordovaInterfaceImpl(getActivity()) {
            @Override
            public Object onMessage(String id, Object data) {
                // The page's "exit" would finish the activity, which hosts more than this page.
                return null;
            }
        }, parser.getPluginEntries(), parser.getPreferences());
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
