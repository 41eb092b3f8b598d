package com.dordero.app.view.fragments;

import com.dordero.orbitframework.view.BaseFragment;

// this define the app RequestFragment style. all the RequestFragment need extends from the base, when creating new RequestFragment.
public abstract class RequestBaseFragment extends BaseFragment {

    /**
     * The layout comes from getViewId, so subclasses name their layout there rather than
     * overriding getLayoutId.
     */
    @Override
    protected int getLayoutId() {
        return getViewId();
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void bindView() {

    }

    @Override
    protected void initView() {

    }

    public abstract void back();
    
    protected abstract int getViewId();

}
