/*
 * Abstract base that holds a list screen's adapter, recycler view, data list and linear layout
 * manager; subclasses supply the adapter and the data, and the nested interface exposes the same
 * two getters to callers.
 */
package com.dordero.app.view.fragmentdelegate;

import android.support.v7.widget.LinearLayoutManager;

import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;
import com.dordero.orbitframework.widget.recyclerview.SmartRecycleView;

import java.util.List;

public abstract class RecycleViewFragmentDelegate<T> {

    protected MultiItemTypeAdapter mAdapter;
    protected SmartRecycleView mRecycleView;
    protected List<T> mDatas;
    protected LinearLayoutManager mLayoutManager;

    public abstract MultiItemTypeAdapter getAdapter();

    public abstract List<T> getData();

    public interface IRecycleViewController<T> {
        List<T> getData();
        MultiItemTypeAdapter getAdapter();
    }
}
