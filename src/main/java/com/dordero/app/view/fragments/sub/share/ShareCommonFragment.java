/*
 * The abstract base for share-channel fragments: it reads the items to share from mExtra and
 * reacts to a "ShareItemChange" message by replacing mExtra and calling updateShareItem.
 * Subclasses supply the channel name, the share record and the view refresh. The adapter and data
 * hooks return null, so no list is built here.
 */
package com.dordero.app.view.fragments.sub.share;

import com.dordero.app.view.fragments.RecycleViewFragment;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMShare;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareCommonFragment extends RecycleViewFragment {
    @Override
    public MultiItemTypeAdapter initAdapter() {
        return null;
    }

    @Override
    public List<Object> getData() {
        return null;
    }

    /**
     * With no extra this returns a new empty list; otherwise it returns the extra itself, so
     * changes to the result also change mExtra.
     */
    protected ArrayList<IMCollectionItem> getShareItems(){
        ArrayList<IMCollectionItem> items = new ArrayList<>();
        if (mExtra!=null){
            items = (ArrayList<IMCollectionItem>) mExtra;
        }
        return items;
    }

    protected abstract String getChannel();
    protected abstract IMShare createShare();

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name){
            case "ShareItemChange":
                // The message body replaces the shared list before subclasses refresh their views
                // from it.
                ArrayList<IMCollectionItem> items = (ArrayList<IMCollectionItem>) message.getBody().extra;
                mExtra = items;
                updateShareItem();
                break;
        }
    }

    protected abstract void updateShareItem();
}
