/*
 * Runs the request flow as fragments stacked in one container. It starts with
 * RequestOfficialFragment, and the show methods put a request, feedback or result fragment on top.
 * Back presses go to the fragment found in the container. The activity handles back itself only
 * when the container is empty, and not at all while it is marked expired.
 */
package com.dordero.app.view.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dordero.app.view.fragments.FedBackFragment;
import com.dordero.app.view.fragments.RequestBaseFragment;
import com.dordero.app.view.fragments.RequestOfficialFragment;
import com.dordero.app.view.fragments.RequestResultFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.view.BaseActivity;

public class RequestOfficialActivity extends BaseActivity {

    public static final String FED_BACK = "fed_back";
    public static final String REQUEST_OFFICIAL = "request_official";
    public static final String REQUEST_RESULT = "request_result";
    protected boolean mIsExpired = false;


    @Override
    protected void bindView() {

    }

    @Override
    protected void initView() {
        RequestOfficialFragment fragment = new RequestOfficialFragment();
        changeFragment(fragment);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.request_official_activity;
    }

    @Override
    protected void bindListener() {

    }

    public void changeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Uses add rather than replace, so earlier fragments stay in the container under the
            // new one, and no back-stack entry is recorded.
            transaction.add(R.id.container, fragment);
            transaction.commit();
        }
    }


    public void showRequestFragment() {
        RequestOfficialFragment fragment = new RequestOfficialFragment();
        changeFragment(fragment);
    }

    public void showFedBackFragment() {
        FedBackFragment fragment = new FedBackFragment();
        changeFragment(fragment);
    }

    public void showSuccessFragment(boolean flag) {
        // flag reaches the result fragment through setExtra.
        RequestResultFragment fragment = (RequestResultFragment) new RequestResultFragment().setExtra(flag);
        changeFragment(fragment);
    }

    public void changeExpiredFlag(boolean flag){
        // When true, the activity's own back handling is blocked.
        mIsExpired = flag;
    }

    @Override
    public void onBackPressed() {
        // The fragment in the container must be a RequestBaseFragment, and it decides what back
        // does.
        RequestBaseFragment fragment = (RequestBaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.back();
        } else {
            // With no fragment in the container and the expired flag set, back is ignored.
            if (!mIsExpired) {
                super.onBackPressed();
            }
        }

    }
}
