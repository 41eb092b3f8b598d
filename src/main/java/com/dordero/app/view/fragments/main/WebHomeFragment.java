/*
 * Shows a web page inside a CordovaFragment and covers it with a mask that swallows taps until the
 * embedded web engine reports it is ready. initView resets the static OrbitCache.xwalkInit flag,
 * and bindView then looks up the mask, which bindListener wires to a click handler that only logs.
 * onMessage hides the mask on "XWalkInit" and reloads the page after a successful "SyncData".
 */
package com.dordero.app.view.fragments.main;

import android.support.annotation.CallSuper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.view.CordovaFragment;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;

public class WebHomeFragment extends CordovaFragment {
    protected android.widget.ImageView mMask;

    @Override
    protected String getUrl() {
        String url = OrbitConfig.getString("protocol")
                + OrbitConfig.getString("currentDomain")
                + OrbitConfig.getString("second_Domain")
                + "/"
                ;
        return url;
    }

    @Override
    protected String getTitleName() {
        return ResourceTool.getString(R.string.MENU_CATALOG);
    }

    @Override
    protected void bindView() {
        super.bindView();
        mMask = (ImageView) mRoot.findViewById(R.id.mask);
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        // findViewById returns null when the layout has no view with this id, so the mask is
        // optional.
        if (mMask != null){
            // The handler does nothing but log, so the mask keeps taps from reaching the web view
            // until it is hidden.
            mMask.setOnClickListener(new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    Log.w("debug","xwalk初始化完成之前禁止点击");
                }
            });
        }
    }

    @Override
    protected void initView() {
        super.initView();
        OrbitCache.xwalkInit = false;
    }

    @CallSuper
    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name) {
            case "SyncData":
                if (message.getBody().success) {
                    // Reloads the same URL only when the sync succeeded, and a failed sync leaves
                    // the current page as it is.
                    loadUrl(getUrl());
                }
                break;
            case "XWalkInit":
                if (mMask != null) {
                    mMask.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_home_fragment;
    }
}
