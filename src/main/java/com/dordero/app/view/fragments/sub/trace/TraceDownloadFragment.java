/*
 * Lists the download records of a showcase by reusing the shared history list with the download
 * event, the file-related data option, a recycler layout and a divider between rows.
 */
package com.dordero.app.view.fragments.sub.trace;

import android.support.v7.widget.RecyclerView;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.widget.recyclerview.DividerItemDecoration;

public class TraceDownloadFragment extends TraceHistoryFragment {
    @Override
    protected String getEvent() {
        return TraceHistoryFragment.Event.download_file;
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

}
