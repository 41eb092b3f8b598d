/*
 * Keeps fragments alive in one container and switches which one is visible. Fragments are
 * registered by tag; changeFragment hides the current one, then shows the target if it was already
 * added, or else adds the registered fragment and caches it. The current tag is shared state that
 * the getters read.
 */
package com.dordero.orbitframework.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

public class OrbitFragmentManager {
    private HashMap<String, Fragment> mRegisterFragment = new HashMap<String, Fragment>();
    private HashMap<String, Fragment> mCachedFragment = new HashMap<String, Fragment>();

    private FragmentManager mFragmentManager;
    private String mCurrentFragmentTag;

    public OrbitFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void registerFragment(String tag, Fragment fragment) {
        // The first fragment registered under a tag wins; later ones with that tag are ignored.
        if (!mRegisterFragment.containsKey(tag)) mRegisterFragment.put(tag, fragment);
    }

    public HashMap<String, Fragment> getAllFragment() {
        return mRegisterFragment;
    }

    public Fragment getCurrentFragment() {
        return mCachedFragment.get(mCurrentFragmentTag);
    }

    public String getCurrentFragmentTag() {
        return mCurrentFragmentTag;
    }

    public void clear() {
        mRegisterFragment.clear();
        mCachedFragment.clear();
    }

    public void changeFragment(String tag, int containerId) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Skipped on the first call and when the same tag is selected again, so a re-selected
        // fragment is never hidden by its own switch.
        if (mCurrentFragmentTag != null
                && !mCurrentFragmentTag.equals(tag)
                && mCachedFragment.containsKey(mCurrentFragmentTag))
            fragmentTransaction.hide(mCachedFragment.get(mCurrentFragmentTag));
        if (mCachedFragment.containsKey(tag)) {
            fragmentTransaction.show(mCachedFragment.get(tag));
        } else if (mRegisterFragment.containsKey(tag)) {
            fragmentTransaction.add(containerId, mRegisterFragment.get(tag), tag);
            mCachedFragment.put(tag, mRegisterFragment.get(tag));
        }
        fragmentTransaction.commitAllowingStateLoss();
        // Recorded even for an unregistered tag, in which case getCurrentFragment returns null.
        mCurrentFragmentTag = tag;
    }
}
