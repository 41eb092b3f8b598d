/*
 * Lists the user's uploads as collection items and updates them from EventBus messages. getData
 * reads each non-deleted upload, parses its asset JSON into an IMAsset, wraps it with
 * IMCollectionItem.createFromAsset, and sorts the result. onMessage reloads on a general update,
 * removes one row by position, or redraws the rows whose uuid matches an asset update.
 */
package com.dordero.app.view.fragments.sub;

import com.dordero.app.view.adapters.UploadsAdapter;
import com.dordero.app.view.fragments.RecycleViewFragment;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMUploads;
import com.dordero.orbitframework.modules.dataservice.UploadsService;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来显示我的上传
 */
public class UploadFragment extends RecycleViewFragment {

    @Override
    public List<RealmObject> getData() {
        ArrayList<RealmObject> datas = new ArrayList<>();
        UploadsService uploadsService = new UploadsService();
        try {
            RealmResults<IMUploads> results = uploadsService.findAllExceptDeleted();
            for (int i = 0; i < results.size(); i++) {
                // Converted before the asset is read, and the service is closed in finally after
                // the loop and the sort.
                IMUploads uploads = (IMUploads) uploadsService.getUnManagedObject(results.get(i));
                try {
                    // The asset is stored as a JSON string; an upload whose string fails to parse
                    // is skipped and reported, and the rest still load.
                    IMAsset asset = new IMAsset(new JSONObject(uploads.getAsset()));
                    if (asset != null) {
                        datas.add(IMCollectionItem.createFromAsset(asset));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
            }
            // Ascending by the value TimeTool.getTimeIntervalUtilNowNoFormat returns for each
            // asset's updatedAt.
            Collections.sort(datas, new Comparator<RealmObject>() {
                @Override
                public int compare(RealmObject o1, RealmObject o2) {
                    IMAsset asset1 = ((IMCollectionItem) o1).getAsset();
                    IMAsset asset2 = ((IMCollectionItem) o2).getAsset();
                    return Double.compare(
                            TimeTool.getTimeIntervalUtilNowNoFormat(asset1.getUpdatedAt()),
                            TimeTool.getTimeIntervalUtilNowNoFormat(asset2.getUpdatedAt()));
                }
            });
        } finally {
            uploadsService.close();
        }
        return datas;
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return new UploadsAdapter(mContext);
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name) {
            case "UploadsUpdate": {
                // A general update reloads the whole list.
                loadData();
            } break;
            case "DeleteUploadsItemMessage": {
                if (message.getBody().extra != null) {
                    // extra is an adapter position boxed as an Integer.
                    int position = (int) message.getBody().extra;
                    if (getAdapter() != null) {
                        getAdapter().remove(position);
                    }
                }
            } break;
            case "UploadsAssetUpdateMessage": {
                if (message.getBody().extra != null) {
                    String uuid = (String) message.getBody().extra;
                    // Scans the adapter's current rows and not a fresh query, so only rows already
                    // on screen can be redrawn.
                    ArrayList<RealmObject> datas = (ArrayList<RealmObject>) getAdapter().getDatas();
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i) instanceof IMCollectionItem) {
                            IMCollectionItem item = (IMCollectionItem) datas.get(i);
                            // There is no break, so every row with this uuid is redrawn, not just
                            // the first.
                            if (uuid.equals(item.getUuid())) {
                                getAdapter().notifyItemChanged(i);
                            }
                        }
                    }
                }
            } break;
        }
    }
}
