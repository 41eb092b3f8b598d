package com.dordero.app.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import com.dordero.app.view.guide.SinglePage;

import java.util.List;

/**
 * One page of the guide pager per SinglePage, each shown by the page's own fragment.
 */
public class GuideFragmentTabAdapter extends FragmentPagerAdapter {
    private List<SinglePage> mPages;

    public GuideFragmentTabAdapter(FragmentActivity activity, List<SinglePage> pages) {
        super(activity.getSupportFragmentManager());
        mPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return mPages.get(position).mCustomFragment;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }
}
