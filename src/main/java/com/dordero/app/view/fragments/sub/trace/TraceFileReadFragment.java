/*
 * Lists which files of a showcase were read, reusing the shared history list with the view-content
 * event, the file-related data option, a recycler layout and row dividers. It swaps in its own
 * adapter for the rows.
 */
package com.dordero.app.view.fragments.sub.trace;

import android.support.v7.widget.RecyclerView;

import com.dordero.app.view.adapters.TraceVisitAdapter;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.widget.recyclerview.DividerItemDecoration;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

public class TraceFileReadFragment extends TraceHistoryFragment {
    @Override
    protected String getEvent() {
        return TraceHistoryFragment.Event.viewContent;
    }

    @Override
    protected boolean getFileRelativeData() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recycle_view_fragment_layout;
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(mContext, 1);
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return new TraceVisitAdapter(mContext);
    }
}
