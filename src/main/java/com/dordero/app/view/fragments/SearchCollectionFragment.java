/*
 * Tabbed search: a ViewPager holds one search fragment per tab, and a SearchView in the options
 * menu sends the typed text to the tab on display. setupViewPager builds the tabs from the group's
 * permission level and records each tab that implements ISearchCallback in mSearchCallbacks, in
 * the same order. The latest query is kept in mCurrentKey, so switching tabs reruns it
 * asynchronously on the newly selected tab.
 */
package com.dordero.app.view.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dordero.app.modules.permission.GroupControl;
import com.dordero.app.view.adapters.FragmentAdapter;
import com.dordero.app.view.fragments.sub.AllFileSearchFragment;
import com.dordero.app.view.fragments.sub.ISearchCallback;
import com.dordero.app.view.fragments.sub.MyCollectionSearchFragment;
import com.dordero.app.view.fragments.sub.UploadSearchFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.permission.IPermissionControl;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.view.MainNativeFragment;

import java.util.ArrayList;

public class SearchCollectionFragment extends MainNativeFragment {


    /**
     * Indexed by page position, which lines up with the pager only while every added tab
     * implements ISearchCallback.
     */
    protected ArrayList<ISearchCallback> mSearchCallbacks = new ArrayList<>();
    /**
     * Position of the selected tab; the page listener updates it, and query changes are routed by
     * it.
     */
    private int mCurrentPage = 0;
    /**
     * The last text typed; it starts empty and is replayed with searchAsync whenever the tab
     * changes.
     */
    private String mCurrentKey = "";

    @Override
    protected boolean viewPageSupport() {
        return true;
    }

    @Override
    protected String getTitleName() {
        return "";
    }

    @Override
    protected boolean setHamburgIcon() {
        return false;
    }

    @Override
    protected void initView() {
        super.initView();

    }

    @Override
    protected void bindListener() {

    }


    private void addFragment(FragmentAdapter adapter, Fragment fragment, String title) {
        adapter.addFragment(fragment, title);
        // A tab that cannot search is still shown but gets no entry here.
        if (fragment instanceof ISearchCallback) {
            mSearchCallbacks.add((ISearchCallback) fragment);
        }
    }



    @Override
    protected void setupViewPager(ViewPager viewPager) {
        Log.w("debug", "setupViewPager in CollectionFragment");
        FragmentAdapter adapter = new FragmentAdapter(getActivity().getSupportFragmentManager());

        // Paying groups get the collection, all-files and uploads tabs, free groups get the first
        // two, and anonymous groups get none.
        GroupControl.getInstance().applyPermission(new IPermissionControl() {
            @Override
            public void onPayingPermission() {
                addFragment(adapter, new MyCollectionSearchFragment(), ResourceTool.getString(R.string.COLLECTION));
                addFragment(adapter, new AllFileSearchFragment(), ResourceTool.getString(R.string.DOCUMENTS_ALL_FILES));
                addFragment(adapter, new UploadSearchFragment(), ResourceTool.getString(R.string.UPLOADS));
            }

            @Override
            public void onFreePermission() {
                addFragment(adapter, new MyCollectionSearchFragment(), ResourceTool.getString(R.string.COLLECTION));
                addFragment(adapter, new AllFileSearchFragment(), ResourceTool.getString(R.string.DOCUMENTS_ALL_FILES));
            }

            @Override
            public void onAnonymousPermission() {

            }
        });

        viewPager.setAdapter(adapter);
        // A limit of 3 keeps up to three pages on each side alive, so with at most three tabs none
        // is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                // Every tab switch reruns the last query on the new tab, even when that query is
                // empty.
                mSearchCallbacks.get(mCurrentPage).searchAsync(mCurrentKey);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getViewPageId() {
        return 1010;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items that others added before inflating, so only the search menu shows.
        menu.clear();
        inflater.inflate(R.menu.search_fragment_menu, menu);
        MenuItem menuFilter = menu.findItem(R.id.search);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuFilter);
        if (searchView != null) {
            // Opens the search field expanded rather than as an icon.
            searchView.setIconified(false);
            searchView.onActionViewExpanded();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.w("searchAsync", newText);
                    mCurrentKey = newText;
                    // The bound check skips routing when no tab has registered, as with anonymous
                    // permission.
                    if (mCurrentPage < mSearchCallbacks.size()) {
                        mSearchCallbacks.get(mCurrentPage).search(newText);
                    }
                    // Returning false leaves the default handling to the SearchView.
                    return false;
                }


            });
        }
    }
}
