/*
 * Lists documents with an asset item delegate and a collection item delegate. The three
 * constructors differ only in what the asset delegate receives besides this adapter: nothing, a
 * collection, or a query string. updateShareableMap reaches that asset delegate through mDelegate.
 */
package com.dordero.app.view.adapters;

import android.content.Context;
import android.util.Log;

import com.dordero.app.view.viewdelegate.AssetItemDelegate;
import com.dordero.app.view.viewdelegate.CollectionItemDelegate;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMLink;
import com.dordero.orbitframework.modules.dataservice.LinkService;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import io.realm.RealmResults;

import java.util.HashMap;

public class DocumentAdapter extends MultiItemTypeAdapter {
    /**
     * Set in every constructor, and kept so that updateShareableMap can reach the asset delegate.
     */
    protected AssetItemDelegate mDelegate;

    public DocumentAdapter(Context context) {
        super(context);
        addItemViewDelegate(mDelegate = new AssetItemDelegate(this));
        addItemViewDelegate(new CollectionItemDelegate());
    }

    public DocumentAdapter(Context context, IMCollection collection) {
        super(context);
        addItemViewDelegate(mDelegate = new AssetItemDelegate(this, collection));
        addItemViewDelegate(new CollectionItemDelegate());
    }

    public DocumentAdapter(Context context, String query, boolean search) {
        super(context);
        addItemViewDelegate(mDelegate = new AssetItemDelegate(this, query));
        addItemViewDelegate(new CollectionItemDelegate());
    }

    /**
     * Maps the uuid of each link the service returns as unshareable to false and hands the map to
     * the asset delegate; the finally block closes the service even if that throws.
     */
    public void updateShareableMap() {
        LinkService linkService = new LinkService();
        RealmResults<IMLink> results = linkService.findAllUnShareable();
        Log.w("imlink", "不可分享的链接类型一共有" + results.size() + " 个");
        HashMap<String, Boolean> shareableMap = new HashMap<>();
        try {
            for (int i = 0; i < results.size(); i++) {
                shareableMap.put(results.get(i).getUuid(), false);
            }
            if (mDelegate != null) mDelegate.updateShareableMap(shareableMap);
        } finally {
            linkService.close();
        }
    }

}
