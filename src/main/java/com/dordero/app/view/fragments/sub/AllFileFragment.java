/*
 * Lists every stored collection item through a DocumentAdapter and keeps the list in step with
 * three bus messages. getData reads all items through a CollectionItemService, copies each one
 * out, closes the service and refreshes the adapter's shareable map. onMessage removes one row by
 * position, reloads the whole list, or redraws the rows whose uuid matches an updated download.
 * isInSearch is the hook a subclass overrides to build the adapter in search mode.
 */
package com.dordero.app.view.fragments.sub;

import android.util.Log;

import com.dordero.app.view.adapters.DocumentAdapter;
import com.dordero.app.view.fragments.RecycleViewFragment;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.modules.dataservice.CollectionItemService;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class AllFileFragment extends RecycleViewFragment {

    /**
     * Read once, when initAdapter builds the adapter.
     */
    protected boolean isInSearch() {
        return false;
    }

    @Override
    public List<RealmObject> getData() {
        ArrayList<RealmObject> datas = new ArrayList<>();
        CollectionItemService collectionItemService = new CollectionItemService();
        try {
            RealmResults<IMCollectionItem> results = collectionItemService.findAll();
            for (int i = 0; i < results.size(); i++) {
                // Each result is copied with getUnManagedObject while the service is still open,
                // since the RealmResults cannot be read after the close in finally.
                datas.add(collectionItemService.getUnManagedObject(results.get(i)));
            }
        } finally {
            collectionItemService.close();
        }
        // Skipped while no adapter exists; the cast relies on the inner adapter being the
        // DocumentAdapter that initAdapter returns.
        if (getAdapter() != null) {
            ((DocumentAdapter) getAdapter().getInnerAdapter()).updateShareableMap();
        }
        Log.w("debug","AllFileFragment getData");
        return datas;
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return new DocumentAdapter(mContext, "AllFile", isInSearch());
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name) {
            case "DeleteAllFileItem":
                if (message.getBody().extra != null) {
                    // The extra must be a boxed Integer holding an adapter position; any other
                    // type fails this cast.
                    int position = (int) message.getBody().extra;
                    if (getAdapter() != null) {
                        getAdapter().remove(position);
                    }
                }
                break;
            case "AllFileUpdate":
                // Reloads the whole list rather than patching single rows.
                loadData();
                break;
            case "DownloadsAssetUpdateMessage":
                if (message.getBody().extra != null) {
                    String uuid = (String)message.getBody().extra;
                    ArrayList<RealmObject> datas = (ArrayList<RealmObject>) getAdapter().getDatas();
                    // Rows that are not IMCollectionItem are skipped, and every row carrying the
                    // uuid is redrawn, not only the first one.
                    for(int i=0;i<datas.size();i++){
                        if (datas.get(i) instanceof IMCollectionItem){
                            IMCollectionItem item = (IMCollectionItem) datas.get(i);
                            if (uuid.equals(item.getUuid())){
                                getAdapter().notifyItemChanged(i);
                            }
                        }
                    }
                }
                break;
        }
    }
}
