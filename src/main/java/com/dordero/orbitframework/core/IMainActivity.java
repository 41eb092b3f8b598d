/*
 * Contract a host activity implements so that framework code can move between its fragments, check
 * whether it can go back, and read the download state. Most navigation calls are keyed by an
 * instanceID string. getActivity exposes the Activity itself, and the resource-update methods let
 * callers start a check and get its listener.
 */
package com.dordero.orbitframework.core;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dordero.app.modules.downloadupdate.DownloadStat;
import com.dordero.orbitframework.modules.checkupdates.ResourceUpdateListener;

public interface IMainActivity {
    Fragment getCurrentFragment(String instanceID);

    void backToHistory(String instanceID);

    boolean canBack(String instanceID);

    void startFragment(String tag, Fragment fragment);

    boolean isResumeDownload(String instanceID);

    void setDefaultEntry();

    void setChecked(String param);

    void checkResourceUpdate();

    void registerFragment();

    String getCurrentModuleName();

    DownloadStat getDownloadStat();

    Activity getActivity();

    ResourceUpdateListener getResourceUpdateListener();

    void openDrawer();
}
