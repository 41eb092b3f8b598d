/*
 * Base fragment that puts a toolbar on top of the list behaviour of RecycleViewFragment. bindView
 * finds the toolbar once the parent has bound its views, and initView makes it the activity's
 * support action bar with an up arrow, an options menu and the title from getTitleName.
 */
package com.dordero.app.view.fragments;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.AppInfoTool;

public abstract class ContentFragment<T> extends RecycleViewFragment {

    protected Toolbar mToolBar;

    protected abstract String getTitleName();

    protected void setTitleName(String title) {
        if (mToolBar != null) {
            mToolBar.setTitle(title);
        }
    }

    protected void bindView() {
        super.bindView();
        mToolBar = (Toolbar) mRoot.findViewById(R.id.toolbar);
    }

    protected void initView() {
        super.initView();
        // Layouts without a toolbar view skip all action bar setup, and setTitleName then does
        // nothing.
        if (mToolBar != null) {
            mToolBar.setBackgroundColor(AppInfoTool.getViColor());
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolBar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            setHasOptionsMenu(true);
            ab.setTitle(getTitleName());
        }
    }

    protected int getLayoutId() {
        return R.layout.content_fragment;
    }

}
