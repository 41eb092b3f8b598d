/*
 * Single-list search over every item returned by OrbitTool.findAllItem, loaded once in initView.
 * Each change in the menu's SearchView filters that list in memory and pushes the matches to the
 * adapter, and the list is hidden while the query is empty. getData returns an empty list, so rows
 * come only from the query filter.
 */
package com.dordero.app.view.fragments;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dordero.app.common.OrbitTool;
import com.dordero.app.view.adapters.UploadsAdapter;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends ContentFragment {
    /**
     * Every item to search, filled once in initView.
     */
    private ArrayList<IMCollectionItem> mAllItems;


    @Override
    protected String getTitleName() {
        return "";
    }

    @Override
    protected void initView() {
        super.initView();

        mAllItems = OrbitTool.findAllItem();
        // Hidden until the first non-empty query.
        mRecycleView.setVisibility(View.INVISIBLE);
    }

    @Override
    public List<RealmObject> getData() {
        // Always empty; results come only from findByKey.
        ArrayList<RealmObject> datas = new ArrayList<RealmObject>();
        return datas;
    }

    private ArrayList findByKey(String key) {
        ArrayList<IMCollectionItem> findItems = new ArrayList<>();
        // A null or empty key, or no loaded items, gives an empty list.
        if (key != null && key.length() > 0 && mAllItems != null) {
            for (int i = 0; i < mAllItems.size(); i++) {
                // Links match on their title and other items on the name read from their asset's
                // meta, both through BaseTool.containNoCase; items with no meta never match.
                if (mAllItems.get(i).getType().equals("link")) {
                    if (BaseTool.containNoCase(mAllItems.get(i).getTitle(), key)) {
                        findItems.add(mAllItems.get(i));
                    }
                } else {
                    if (mAllItems.get(i).getAsset().getMeta() != null) {
                        Meta meta = new Meta(mAllItems.get(i).getAsset().getMeta());
                        if (BaseTool.containNoCase(meta.name, key)) {
                            findItems.add(mAllItems.get(i));
                        }
                    }
                }
            }
        }
        return findItems;
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return new UploadsAdapter(mContext, "Downloads");
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.search_fragment_menu, menu);
        MenuItem menuFilter = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuFilter);
        if (searchView != null) {
            searchView.setIconified(false);
            searchView.onActionViewExpanded();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.w("debug", newText);
                    if (newText != null && newText.length() > 0) {
                        mRecycleView.setVisibility(View.VISIBLE);
                        // Each change rebuilds the result list from scratch over all items.
                        getAdapter().refresh(findByKey(newText));
                    }else{
                        // Clearing the query hides the list but leaves the last results in the
                        // adapter.
                        mRecycleView.setVisibility(View.INVISIBLE);
                    }
                    return false;
                }
            });
        }
    }

    public int getEmptyLayout() {
        // Supplies empty_data_layout as this screen's empty-state layout.
        return R.layout.empty_data_layout;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.w("back", "SearchFragment onResume");

    }
}
