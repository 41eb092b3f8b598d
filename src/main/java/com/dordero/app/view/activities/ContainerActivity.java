package com.dordero.app.view.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a stack of fragments in R.id.container, the first from getFragment(). Each later fragment
 * is added on top and also goes on the fragment back stack; the system back key and the screens'
 * own buttons both go through back(), which returns to the one below.
 */
public abstract class ContainerActivity extends BaseActivity {

    /**
     * The fragments shown, the top one at index 0.
     */
    protected List<Fragment> mFragments = new ArrayList<>();

    protected abstract Fragment getFragment();

    @Override
    protected int getLayoutId() {
        return R.layout.container_activity;
    }

    @Override
    protected void bindView() {
    }

    @Override
    protected void initView() {
        changeFragment(getFragment());
    }

    @Override
    protected void bindListener() {
    }

    public void changeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment);
            if (!mFragments.isEmpty()) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
            mFragments.add(0, fragment);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    public void back() {
        if (mFragments.size() > 1) {
            mFragments.remove(0);
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
