/*
 * Hosts a QrCodeShowFragment in the container screen and passes it the "title" and "url" extras
 * from the launching intent.
 */
package com.dordero.app.view.activities;

import android.support.v4.app.Fragment;

import com.dordero.app.view.fragments.QrCodeShowFragment;
import com.dordero.orbitframework.view.BaseFragment;

public class QrCodeShowActivity extends ContainerActivity {

    protected String mTitle;
    protected String mUrl;


    @Override
    protected Fragment getFragment() {
        return createFragment();
    }

    protected BaseFragment createFragment() {
        // Each call copies the extras into the fields before the fragment is built.
        mTitle = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");
        return new QrCodeShowFragment().setExtra(new QrCodeShowFragment.FragmentParam(mTitle,mUrl));
    }
}
