/*
 * Shows the page at a given URL in the Cordova web view, with the title and an optional share and
 * add-to-collection menu taken from the fragment arguments. The asset JSON from the arguments is
 * parsed only when needed. It becomes a collection item when a menu action is chosen, and a
 * preview stats event, timed from creation, when an "ms_preview" fragment is destroyed.
 */
package com.dordero.app.view.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dordero.app.view.activities.AddToCollectionActivity;
import com.dordero.app.view.activities.ShareActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.view.CordovaFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebBrowseFragment will display an CordovaWebView which is capable of running javascript code.
 */
public class WebBrowseFragment extends CordovaFragment {

    protected boolean mIsShareable;
    protected long mStartTime;
    protected String mUrl;
    protected String mTitle;
    protected String mAssetStr;
    protected String mType;
    protected boolean mHasMenu = false;
    protected final String MS_PREVIEW = "ms_preview";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must be set. "hasMenu" defaults to false and "shareable" to true, and the
        // options menu is enabled only when both are true.
        Bundle bundle = getArguments();
        mUrl = bundle.getString("url");
        mTitle = bundle.getString("title");
        mHasMenu = bundle.getBoolean("hasMenu", false);
        mAssetStr = bundle.getString("asset");
        mType = bundle.getString("type");
        mIsShareable = bundle.getBoolean("shareable", true);
        Log.w("debug_office", "mHasMenu : " + mHasMenu);
        if(mHasMenu && mIsShareable) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }
        super.onCreate(savedInstanceState);

        // Start of viewing, used as the preview stat's start time in onDestroy.
        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are cleared first, so with either flag off the menu is left empty.
        menu.clear();
        if(mHasMenu && mIsShareable) {
            inflater.inflate(R.menu.office_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.w("onOptionsItemSelected", "WebBrowseFragment");

        // Share and add both rebuild the asset from mAssetStr; on a JSON error the failure is
        // reported to Sentry and the action is skipped. True is returned for any item, so every
        // selection counts as handled.
        if (item.getItemId() == R.id.share) {
            try {
                ShareActivity.share(getActivity(), IMCollectionItem.createFromAsset(new IMAsset(new JSONObject(mAssetStr))));
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
        } else if (item.getItemId() == R.id.add) {
            try {
                AddToCollectionActivity.add(getActivity(), IMCollectionItem.createFromAsset(new IMAsset(new JSONObject(mAssetStr))));
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
        }
        return true;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.web_browse_fragment;
    }

    @Override
    protected String getTitleName() {
        return mTitle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only "ms_preview" pages log a preview stat with the asset uuid, its meta name and the
        // start time. Parse errors here are only printed.
        if(mType != null && !"".equals(mType) && MS_PREVIEW.equals(mType)) {
            try {
                IMAsset asset = new IMAsset(new JSONObject(mAssetStr));
                Meta meta = asset.getMetaInfo();
                StatsParamGen.getInstance().localizeStatsParam("asset", "preview", asset.getUuid(), StatsParamGen.StatsValueFactory.createFilesViewValue(meta.name, mStartTime));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
