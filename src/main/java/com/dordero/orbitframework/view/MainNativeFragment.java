/*
 * Builds a main screen from main_fragment: bindView looks up a toolbar, a view pager and a tab
 * layout, and initView installs the toolbar as the host's action bar with title, menu icon and
 * brand color. It then either fills the pager through setupViewPager and links the tabs, or hides
 * the tabs. Subclasses choose the title, whether a pager is used and the pager's id.
 */
package com.dordero.orbitframework.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.AppInfoTool;

public abstract class MainNativeFragment extends BaseFragment {

    protected Toolbar mToolBar;
    protected DrawerLayout mDrawerLayout;
    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;

    /**
     * Returns this so it can be chained when the fragment is created.
     */
    public MainNativeFragment setDrawerLayout(DrawerLayout drawer) {
        mDrawerLayout = drawer;

        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and runs bindView and initView before this returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);


        return view;
    }

    @Override
    protected void bindView() {
        // Any of these is null when an overriding layout lacks the id; initView checks each before
        // use.
        mToolBar = (Toolbar)mRoot.findViewById(R.id.toolbar);
        mViewPager = (ViewPager)mRoot.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout)mRoot.findViewById(R.id.tabs);
    }

    /**
     * Default true sets R.drawable.menu as the home indicator; returning false keeps the action
     * bar's default up arrow.
     */
    protected boolean setHamburgIcon() {
        return true;
    }

    @Override
    protected void initView() {
        // The host activity must be an AppCompatActivity, since it is cast to install the toolbar.
        if(mToolBar != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(mToolBar);

            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if(actionBar != null) {
                if(setHamburgIcon()) {
                    actionBar.setHomeAsUpIndicator(R.drawable.menu);
                }

                actionBar.setDisplayHomeAsUpEnabled(true);

                // Lets this fragment receive options menu callbacks, including the home button
                // tap.
                setHasOptionsMenu(true);

                // set the title
                actionBar.setTitle(getTitleName());
            }

            mToolBar.setBackgroundColor(AppInfoTool.getViColor());
        }

        if(viewPageSupport()) {
            if(mViewPager != null) {
                // Set before setupViewPager so the adapter sees the subclass id instead of the id
                // shared by every fragment using this layout.
                mViewPager.setId(getViewPageId());
                setupViewPager(mViewPager);

                // The tab layout may be missing even when the pager exists.
                if(mTabLayout != null) {
                    mTabLayout.setupWithViewPager(mViewPager);
                    mTabLayout.setBackgroundColor(AppInfoTool.getViColor());
                }
            }
        }
        else {
            if(mTabLayout != null) {
                // Hidden only when paging is off; with paging on, a missing pager leaves the tabs
                // untouched.
                mTabLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_fragment;
    }

    protected abstract int getViewPageId();
    protected abstract String getTitleName();
    protected abstract boolean viewPageSupport();

    protected void setupViewPager(ViewPager viewPager) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w("Resume", "current class name = "+this.getClass().getSimpleName()+" Resume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w("Resume", "current class name = "+this.getClass().getSimpleName()+" Pause");
    }

}
