/*
 * Hosts a SearchFragment inside ContainerActivity. getFragment supplies a new instance, and
 * onCreate only adds a warning-level log after the base setup.
 */
package com.dordero.app.view.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dordero.app.view.fragments.SearchFragment;

public class SearchActivity extends ContainerActivity {
    @Override
    protected Fragment getFragment() {
        return new SearchFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("back", "ContainerActivity onCreate");
    }
}
