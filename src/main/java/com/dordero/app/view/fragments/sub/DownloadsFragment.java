/*
 * Shows the contents of one downloads folder in a list and records how long the user viewed it.
 * The folder id and title come from the fragment arguments unless mExtra holds a
 * FolderItemDelegate.FolderParam, in which case that param's uuid and name take over. The same id
 * feeds both the adapter built in initAdapter and the rows loaded through OrbitTool.findFolder in
 * getData. onResume records a start time, and onPause reports a folder "view" stat built from that
 * time, but only when a folder param is present. The search menu item hands off to SearchActivity.
 */
package com.dordero.app.view.fragments.sub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dordero.app.common.OrbitTool;
import com.dordero.app.view.activities.SearchActivity;
import com.dordero.app.view.adapters.DownloadsAdapter;
import com.dordero.app.view.fragments.ContentFragment;
import com.dordero.app.view.viewdelegate.FolderItemDelegate;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import io.realm.RealmObject;

import java.util.List;

/**
 * 用来显示Download内容的Fragment
 * 根据extra中传过来的folder的uuid获取数据
 */
public class DownloadsFragment extends ContentFragment {

    /**
     * Fallback folder id, used only while mExtra is null; it is never null after onCreate.
     */
    protected String mId;
    protected String mTitle;
    protected long mStartTime; //用户打开此文件夹的时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() may be null when the fragment was created without a Bundle, so each key
        // is checked before it is read.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("id")) {
            mId = bundle.getString("id");
        } else {
            // With no "id" argument, the empty string is what initAdapter and getData pass on when
            // there is no folder param.
            mId = "";
        }

        if (bundle != null && bundle.containsKey("title")) {
            mTitle = bundle.getString("title");
        } else {
            // With no "title" argument, the localized downloads menu label becomes the title.
            mTitle = ResourceTool.getString(R.string.MENU_DOWNLOADS);
        }

        Log.w("DownloadsFragment", "mId = " + mId);
        Log.w("DownloadsFragment", "mTitle = " + mTitle);

        // Both fields are filled before super.onCreate runs, so they already hold values during
        // the superclass's own creation step.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitleName() {
        // A folder param in mExtra wins over the argument title; its name is shown instead of
        // mTitle.
        return mExtra == null ? mTitle : ((FolderItemDelegate.FolderParam) mExtra).name;
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        // Same id choice as getData, so the adapter and the loaded rows refer to the same folder.
        String id = mExtra == null ? mId : ((FolderItemDelegate.FolderParam) mExtra).uuid;
        return new DownloadsAdapter(mContext, id);
    }

    @Override
    public List<RealmObject> getData() {
        // Rows come from OrbitTool.findFolder for the folder param's uuid, or for mId when mExtra
        // is null.
        String id = mExtra == null ? mId : ((FolderItemDelegate.FolderParam) mExtra).uuid;
        return OrbitTool.findFolder(id);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only this fragment's menu remains
        // after inflating.
        menu.clear();
        inflater.inflate(R.menu.downloads_fragment_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // getActionView can return null if the item has no action view, so the expand calls are
        // guarded.
        if (searchView != null) {
            searchView.setIconified(false);
            searchView.onActionViewExpanded();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SearchActivity in the task and clears
            // whatever sits above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
        }
        // The item is still passed to the superclass, so the search click is not reported as
        // consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w("download-resume", "DownloadsFragment onResume");
        // Rows are redrawn each time the fragment comes back into view, so changes made elsewhere
        // show up.
        getAdapter().notifyDataSetChanged();
        // Start of the viewing period that onPause reports, reset on every resume.
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w("download-resume", "DownloadsFragment onPause");
        // Both values are null without a folder param, so the root downloads view sends no stat.
        String id = mExtra == null ? null : ((FolderItemDelegate.FolderParam) mExtra).uuid;
        String name = mExtra == null ? null : ((FolderItemDelegate.FolderParam) mExtra).name;
        if (id != null && name != null) {
            Log.w("DownloadsFragment", StatsParamGen.StatsValueFactory.createViewFolderValue(mStartTime, name));
            // Stat is filed as object "folder", verb "view", keyed by the folder uuid, with a
            // value built from mStartTime and the folder name.
            StatsParamGen.getInstance().localizeStatsParam(
                    "folder", //object
                    "view", //verb
                    id,  //uuid
                    StatsParamGen.StatsValueFactory.createViewFolderValue(mStartTime, name));  //value
        }
    }
}
