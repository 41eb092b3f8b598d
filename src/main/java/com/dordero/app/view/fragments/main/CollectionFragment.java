/*
 * A tabbed documents screen whose pages depend on the permission group that GroupControl reports:
 * paying users get three tabs, free users two, and anonymous users none. Toolbar items are shown
 * or hidden to match both the selected page and that group. Each page change records a
 * view-duration stat for the page being left and then restarts the timer. Menu actions send
 * "create" to the collection sub-fragment, open the upload screen only when the network is
 * available, and open the search screen.
 */
package com.dordero.app.view.fragments.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dordero.app.modules.permission.GroupControl;
import com.dordero.app.view.activities.SearchCollectionActivity;
import com.dordero.app.view.activities.UploadFileActivity;
import com.dordero.app.view.activities.guide.GuideCollectionActivity;
import com.dordero.app.view.adapters.FragmentAdapter;
import com.dordero.app.view.fragments.sub.AllFileFragment;
import com.dordero.app.view.fragments.sub.MyCollectionFragment;
import com.dordero.app.view.fragments.sub.UploadFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.permission.IPermissionControl;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.view.MainNativeFragment;

public class CollectionFragment extends MainNativeFragment implements IPermissionControl {

    protected MyCollectionFragment mMyCollectionFragment;
    /**
     * Index of the page currently shown; the page-change listener in initView uses it to pick the
     * stat tag for the page being left.
     */
    protected int mOldPosition = 0;
    /**
     * Moment the current page started being viewed; restarted on every page change.
     */
    protected long mStartTime;  //停留时间


    @Override
    protected void bindListener() {

    }

    @Override
    protected boolean viewPageSupport() {
        return true;
    }

    @Override
    protected String getTitleName() {
        return ResourceTool.getString(R.string.DOCUMENTS);
    }

    @Override
    protected void initView() {
        super.initView();
        mStartTime = System.currentTimeMillis();

        sendShowGuideMessage();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

                // The switch uses the old position because the stat describes the page just left.
                // For example, a move from page 0 to page 2 logs "index" with the time since
                // mStartTime, then mOldPosition becomes 2. Any position outside 0 to 2 logs
                // nothing.
                switch (CollectionFragment.this.mOldPosition) {
                    case 0:
                        StatsParamGen.getInstance().localizeStatsParam("collections", "view", "index", StatsParamGen.StatsValueFactory.createViewPageValue(mStartTime));
                        Log.w("startTime", mStartTime + "");
                        break;
                    case 1:
                        StatsParamGen.getInstance().localizeStatsParam("collections", "view", "all_files", StatsParamGen.StatsValueFactory.createViewPageValue(mStartTime));
                        Log.w("startTime", mStartTime + "");
                        break;
                    case 2:
                        StatsParamGen.getInstance().localizeStatsParam("collections", "view", "uploads", StatsParamGen.StatsValueFactory.createViewPageValue(mStartTime));
                        Log.w("startTime", mStartTime + "");
                        break;
                }

                mOldPosition = i;

                // Restarting the timer here means the next stat measures only the newly selected
                // page.
                mStartTime = System.currentTimeMillis();

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onPayingPermission() {

    }

    @Override
    public void onFreePermission() {


    }

    @Override
    public void onAnonymousPermission() {

    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        Log.w("debug", "setupViewPager in CollectionFragment");
        GroupControl.getInstance().applyPermission(this);
        final FragmentAdapter adapter = new FragmentAdapter(getActivity().getSupportFragmentManager());

        // Tab order must match the stat switch in initView (0 collection, 1 all files, 2 uploads).
        // mMyCollectionFragment is only assigned for paying and free users, so it stays null for
        // anonymous users, and onOptionsItemSelected checks for that.
        GroupControl.getInstance().applyPermission(new IPermissionControl() {
            @Override
            public void onPayingPermission() {
                adapter.addFragment(mMyCollectionFragment = new MyCollectionFragment(), ResourceTool.getString(R.string.COLLECTION));
                adapter.addFragment(new AllFileFragment(), ResourceTool.getString(R.string.DOCUMENTS_ALL_FILES));
                adapter.addFragment(new UploadFragment(), ResourceTool.getString(R.string.UPLOADS));
            }

            @Override
            public void onFreePermission() {
                adapter.addFragment(mMyCollectionFragment = new MyCollectionFragment(), ResourceTool.getString(R.string.COLLECTION));
                adapter.addFragment(new AllFileFragment(), ResourceTool.getString(R.string.DOCUMENTS_ALL_FILES));
            }

            @Override
            public void onAnonymousPermission() {

            }
        });

        Log.w("debug", "adapter.getCount() = " + adapter.getCount());
        viewPager.setAdapter(adapter);
        // A limit of 3 covers every page this adapter can hold, so switching tabs keeps the
        // neighbouring pages alive instead of rebuilding them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // The toolbar may not exist yet; without it, page changes leave the menu
                // untouched.
                if (mToolBar != null) {
                    MenuItem createShortcut = mToolBar.getMenu().findItem(R.id.create);
                    if (createShortcut != null) {
                        // "create" belongs to the collection tab only, so it is visible only while
                        // page 0 is selected.
                        createShortcut.setVisible(i == 0);
                    }

                    // Upload is hidden again for free and anonymous users on each page change. For
                    // paying users, visibility is left as the menu resource defines it.
                    GroupControl.getInstance().applyPermission(new IPermissionControl() {
                        @Override
                        public void onPayingPermission() {
                        }

                        @Override
                        public void onFreePermission() {
                            MenuItem uploadMenu = mToolBar.getMenu().findItem(R.id.upload);
                            if (uploadMenu != null) {
                                uploadMenu.setVisible(false);
                            }
                        }

                        @Override
                        public void onAnonymousPermission() {
                            MenuItem uploadMenu = mToolBar.getMenu().findItem(R.id.upload);
                            if (uploadMenu != null) {
                                uploadMenu.setVisible(false);
                            }
                        }
                    });

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing first stops items left by another fragment's menu from piling up with this
        // fragment's items.
        menu.clear();

        inflater.inflate(R.menu.collection_fragment_menu, menu);

        // Same permission rule as on page change: free and anonymous users never see the upload
        // item.
        GroupControl.getInstance().applyPermission(new IPermissionControl() {
            @Override
            public void onPayingPermission() {

            }

            @Override
            public void onFreePermission() {
                MenuItem uploadMenu = menu.findItem(R.id.upload);
                if (uploadMenu != null) {
                    uploadMenu.setVisible(false);
                }
            }

            @Override
            public void onAnonymousPermission() {
                MenuItem uploadMenu = menu.findItem(R.id.upload);
                if (uploadMenu != null) {
                    uploadMenu.setVisible(false);
                }
            }
        });
    }

    @Override
    protected int getViewPageId() {
        // Unlike NotificationFragment and ResourceDownloadFragment, which return -1 with
        // view-pager support off, this screen returns a fixed id because it does use a view pager.
        return 1001;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Log.w("onOptionsItemSelected", "CollectionFragment");

        // "create" is handled by the collection sub-fragment. If that fragment was never built, as
        // for anonymous users, the click does nothing here.
        if (item.getItemId() == R.id.create) {
            if (mMyCollectionFragment != null) {
                mMyCollectionFragment.onOptionsItemSelected(item);
            }
        } else if (item.getItemId() == R.id.upload) {

            // When offline, only a hint is shown and no upload screen opens.
            if (NetworkTool.isNetworkAvailable(getActivity()) == false) {
                HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_OFFLINE));
            } else {
                Intent intent = new Intent(mContext, UploadFileActivity.class);
                mContext.startActivity(intent);
            }

        } else if (item.getItemId() == R.id.search) {
            Intent intent = new Intent(getActivity(), SearchCollectionActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses a search activity already in the task and clears the
            // activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
        }

        // Returns the base result whether or not one of the branches above handled the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Class<?> getShowGuideClass() {
        // Guide activity class handed to the base fragment; initView calls sendShowGuideMessage on
        // startup.
        return GuideCollectionActivity.class;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
