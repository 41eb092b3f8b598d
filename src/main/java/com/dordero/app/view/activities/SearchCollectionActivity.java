/*
 * Hosts a SearchCollectionFragment inside ContainerActivity. getFragment returns a fresh instance,
 * and onCreate only writes a warning-level log after the base class has run.
 */
package com.dordero.app.view.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dordero.app.view.fragments.SearchCollectionFragment;

public class SearchCollectionActivity extends ContainerActivity {
    @Override
    protected Fragment getFragment() {
        return new SearchCollectionFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("back", "ContainerActivity onCreate");
    }
}
