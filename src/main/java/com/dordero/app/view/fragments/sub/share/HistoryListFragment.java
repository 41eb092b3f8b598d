/*
 * Shows the recipient history kept by HistoryBuildService. initView looks up the service once.
 * getData copies its history list only while isContactReady reports true; otherwise it returns an
 * empty list, which is also the result when no service is registered. Each BuildHistory message
 * re-reads the data and refreshes the adapter.
 */
package com.dordero.app.view.fragments.sub.share;

import com.dordero.app.view.adapters.HistoryContactListAdapter;
import com.dordero.app.view.fragments.RecycleViewFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.services.HistoryBuildService;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryListFragment extends RecycleViewFragment {
    protected HistoryBuildService mService;

    @Override
    protected void initView() {
        super.initView();
        this.mService = (HistoryBuildService) OrbitFrameworkImpl.getFramework().getEngine().get(HistoryBuildService.class);
    }

    protected String getNoDataHint() {
        return this.getString(R.string.SHARE_SENT_CONTACTS_EMPTY);
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return new HistoryContactListAdapter(mContext);
    }

    @Override
    public List<String> getData() {
        // A new list is built on each call, so the adapter never holds the service's own list.
        ArrayList<String> datas = new ArrayList<>();
        if (this.mService != null){
            if (this.mService.isContactReady()){
                datas.addAll(this.mService.getHistoryList());
            }
        }

        return datas;
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name){
            case "BuildHistory":
                getAdapter().refresh(this.getData());
                break;
        }
    }
}
