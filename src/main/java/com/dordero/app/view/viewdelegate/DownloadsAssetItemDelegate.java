/*
 * An asset row delegate for a specific folder. It uses the asset item menu and turns the read tip
 * on.
 */
package com.dordero.app.view.viewdelegate;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

public class DownloadsAssetItemDelegate<T> extends AssetItemDelegate<T> {



    public DownloadsAssetItemDelegate(MultiItemTypeAdapter adapter,String folderType,String folderId) {
        super(adapter,folderType);
        // The folder id is stored in the inherited field after the parent constructor has run with
        // the adapter and folder type.
        mFolderId = folderId;
    }

    @Override
    public int getMenuResId(T t) {
        return R.menu.asset_item_menu;
    }

    @Override
    protected boolean enableReadTip() {
        return true;
    }
}
