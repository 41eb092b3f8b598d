/*
 * Previews a list of documents one page at a time. The URL list comes from the intent's "data"
 * extra, and the pager shows one PDFPageFragment per URL, built on demand by the inner adapter.
 * The toolbar acts as the action bar with an up arrow and the app's colour. The adapter calls
 * recycle on each page fragment as the pager releases it.
 */
package com.dordero.app.view.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.dordero.app.view.fragments.PDFPageFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * PDF预览页
 */
public class PDFPreActivity extends BaseActivity {

    protected Toolbar mToolBar;
    protected ViewPager mViewPager;
    protected List<String> mUrls = new ArrayList<>();
    protected Downloader mDownloader;

    @Override
    protected void bindView() {

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mViewPager = (ViewPager) findViewById(R.id.pager);

    }

    @Override
    protected void initView() {
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (mToolBar != null) mToolBar.setBackgroundColor(AppInfoTool.getViColor());

        mDownloader = Downloader.getInstance();
        // The list from the intent replaces the empty default; the "data" extra must be present,
        // since getCount reads its size.
        mUrls = getIntent().getStringArrayListExtra("data");

        // Keeps up to three pages on each side of the current one attached, so nearby pages stay
        // loaded while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new PDFPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pdf_preview_activity;
    }

    @Override
    protected void bindListener() {

        //页码监听器
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    class PDFPagerAdapter extends FragmentPagerAdapter {

        public PDFPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Each page fragment gets recycle before the base class detaches it, so a page's own
            // resources are freed as it leaves the kept range.
            if (object instanceof PDFPageFragment) {

                PDFPageFragment fragment = (PDFPageFragment) object;

                fragment.recycle();
            }

            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each position from the URL at the same index.
            return new PDFPageFragment().setExtra(mUrls.get(position));
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }
    }

}
