/*
 * Builds a two-tab pager whose first tab is the updated-sorted trace list and whose second is the
 * created-sorted one, and logs a stats view event for whichever tab is shown. setupViewPager fills
 * the adapter and logs the first tab's event itself, because ViewPager does not report the page it
 * shows first through onPageSelected. After that, the listener set in bindListener logs each tab
 * change.
 */
package com.dordero.app.view.fragments.main;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.dordero.app.view.adapters.FragmentAdapter;
import com.dordero.app.view.fragments.sub.trace.TraceSortByCreatedFragment;
import com.dordero.app.view.fragments.sub.trace.TraceSortByUpdatedFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.view.MainNativeFragment;

public class TraceFragment extends MainNativeFragment {
    @Override
    protected void bindListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 0 is the updated-sorted tab only because setupViewPager adds it first, and
                // any other index logs the created-sorted event, so reordering or adding tabs
                // means changing this mapping too.
                if (position == 0) {
                    StatsParamGen.getInstance().localizeStatsParam("insights", "list_by_updated", "view", "");
                } else {
                    StatsParamGen.getInstance().localizeStatsParam("insights", "list_by_created", "view", "");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected boolean viewPageSupport() {
        return true;
    }

    @Override
    protected String getTitleName() {
        return ResourceTool.getString(R.string.MENU_TRACKING);
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        Log.w("debug","setupViewPager in TraceFragment");
        FragmentAdapter adapter = new FragmentAdapter(getActivity().getSupportFragmentManager());
        // The order of these addFragment calls fixes the page indices that onPageSelected checks.
        adapter.addFragment(new TraceSortByUpdatedFragment(), ResourceTool.getString(R.string.TRACKING_LATEST_FEEDBACK));
        adapter.addFragment(new TraceSortByCreatedFragment(), ResourceTool.getString(R.string.TRACKING_LATEST_SHARE));
        Log.w("debug","adapter.getCount() = " + adapter.getCount());
        viewPager.setAdapter(adapter);
        // keep one invisible
        viewPager.setOffscreenPageLimit(1);

        // Matches the page the pager shows first, which onPageSelected does not report.
        StatsParamGen.getInstance().localizeStatsParam("insights", "list_by_updated", "view", "");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Leaves this screen with no menu items at all.
        menu.clear();
    }

    @Override
    protected int getViewPageId() {
        return 1000;
    }
}
