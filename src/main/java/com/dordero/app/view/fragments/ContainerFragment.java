/*
 * Abstract fragment that hosts child fragments in a container view and switches between them from
 * a NavigateGroup. bindView creates an OrbitFragmentManager over the child fragment manager and
 * finds the navigation group by an id the subclass supplies. initView then registers this fragment
 * as the group's checked-change listener. Subclasses register fragments by key and call
 * changeFragment to place one in the container id they supply. Both calls do nothing before
 * bindView or after onDestroy has cleared the manager. It supplies no list data or adapter and
 * replaces the options menu with its own.
 */
package com.dordero.app.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.manager.OrbitFragmentManager;
import com.dordero.orbitframework.widget.NavigateGroup;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public abstract class ContainerFragment<T> extends ContentFragment implements NavigateGroup.OnCheckedChangeListener{

    protected OrbitFragmentManager mOrbitFragmentManager;
    protected NavigateGroup mNavigateGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w("debug", "RecycleViewFragment onCreateView");
        View root = super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the manager is cleared and set to null, later registerFragment or changeFragment
        // calls become no-ops.
        if(mOrbitFragmentManager != null) {
            mOrbitFragmentManager.clear();
            mOrbitFragmentManager = null;
        }
    }

    @Override
    abstract protected String getTitleName();

    @Override
    protected void bindView() {
        super.bindView();
        // Built from the child fragment manager, so child fragments are added to this
        // fragment.
        mOrbitFragmentManager = new OrbitFragmentManager(getChildFragmentManager());
        mNavigateGroup = (NavigateGroup) mRoot.findViewById(getNavGroupID());
    }

    @Override
    protected void initView() {
        super.initView();
        // The group is optional. If getNavGroupID matches no view in mRoot, findViewById returns
        // null and no listener is set.
        if(mNavigateGroup != null) {
            mNavigateGroup.setOnCheckedChangeListener(this);
        }
    }

    protected void registerFragment(String key, Fragment fragment) {
        if(mOrbitFragmentManager != null) {
            // A key registered twice is handled by OrbitFragmentManager. This method only adds the
            // null check.
            mOrbitFragmentManager.registerFragment(key, fragment);
        }
    }

    protected void changeFragment(String key) {
        if(mOrbitFragmentManager != null) {
            mOrbitFragmentManager.changeFragment(key, getContainerID());
        }
    }

    abstract protected int getNavGroupID();

    abstract protected int getContainerID();

    @Override
    public List<T> getData() {
        return null;
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first removes items already in the menu, so only this fragment's menu items are
        // shown.
        menu.clear();
        inflater.inflate(R.menu.trace_fragment_menu, menu);
    }

}
