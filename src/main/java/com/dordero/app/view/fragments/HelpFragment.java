/*
 * Shows the help centre web page in a Cordova-based fragment. It turns the toolbar into the
 * activity's action bar, with an up arrow, the app colour and a help title.
 */
package com.dordero.app.view.fragments;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.view.CordovaFragment;

public class HelpFragment extends CordovaFragment {
    @Override
    protected String getUrl() {
        return "https://help.app-support.example/hc/";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.help_fragment;
    }

    @Override
    protected void initView() {
        // The superclass setup runs first, and the toolbar code below uses mToolBar after it.
        super.initView();

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolBar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        if (mToolBar != null) {
            mToolBar.setBackgroundColor(AppInfoTool.getViColor());
            ab.setTitle(getTitleName());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Any items added by the superclass or the activity are removed, leaving the action bar
        // with no menu items.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Every selected item, including the up arrow, is reported as handled with no action
        // taken.
        return true;
    }

    @Override
    protected String getTitleName() {
        return mContext.getString(R.string.HELP_CENTER);
    }
}
