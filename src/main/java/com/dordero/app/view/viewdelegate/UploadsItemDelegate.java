/*
 * Delegate for upload-list rows that changes how an item is deleted. delete finds the non-deleted
 * collections holding the item; if there are any, it asks for confirmation with their count, and
 * otherwise it deletes at once. doDelete first posts the row removal, then removes the upload
 * record, takes the item out of every collection that holds it, deletes the item record, posts a
 * file-list update and clears the stored asset. Each method opens its own services and closes them
 * in finally.
 */
package com.dordero.app.view.viewdelegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.message.AllFileUpdateMessage;
import com.dordero.app.message.CollectionUpdateMessage;
import com.dordero.app.message.DeleteUploadsItemMessage;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.modules.dataservice.CollectionItemService;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.modules.dataservice.UploadsService;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import io.realm.RealmResults;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class UploadsItemDelegate<T> extends AssetItemDelegate<T> {


    /**
     * Passes the adapter and type string straight to AssetItemDelegate.
     */
    public UploadsItemDelegate(MultiItemTypeAdapter mainAdapter ,String type) {
        super(mainAdapter , type);
    }

    @Override
    protected void filterPopupMenu(PopupMenu popupMenu, ViewHolder holder, T t, int position) {
        super.filterPopupMenu(popupMenu, holder, t, position);
    }

    @Override
    protected void delete(final IMCollectionItem collectionItem , final int position) {
        // This service is closed when delete returns, before the dialog is answered, so doDelete
        // opens its own services and does not reuse this one.
        CollectionService collectionService = new CollectionService() ;
        try{
            RealmResults<IMCollection> allCollections = collectionService.findAllExceptDelete();

            // Holds unmanaged copies of the collections that contain the item; only its size is
            // used here.
            ArrayList existCollection = new ArrayList();
            for(int i = 0 ; i < allCollections.size() ; i ++){
                if(allCollections.get(i).hasItem(collectionItem)){
                    existCollection.add(collectionService.getUnManagedObject(allCollections.get(i))) ;
                }
            }

            if(existCollection.size() > 0){
                // The dialog message is the HINT_REMOVE_FROM_COLLECTION format filled with the
                // number of collections, for example 2 when the item sits in two collections.
                new MaterialDialog.Builder(ContextDelegate.getInstance().getCurrentActivity())
                        .content(String.format(ResourceTool.getString(R.string.HINT_REMOVE_FROM_COLLECTION) , existCollection.size()))
                        .positiveText(R.string.DELETE)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                doDelete(collectionItem , position);
                            }
                        })
                        .negativeText(R.string.CANCEL)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            // Cancel only closes the dialog, so nothing is deleted.
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        }).show();
            }else{
                doDelete(collectionItem , position);
            }
        }finally {
            collectionService.close();
        }
    }

    @Override
    public void doDelete(IMCollectionItem collectionItem , int position){

        // Posted before any storage change, so the list removes the row at this position even if a
        // later step throws.
        EventBus.getDefault().post(new DeleteUploadsItemMessage(position));

        UploadsService uploadsService = new UploadsService() ;
        CollectionItemService collectionItemService = new CollectionItemService() ;
        CollectionService collectionService = new CollectionService() ;
        try{
            uploadsService.deleteById(collectionItem.getUuid());

            // The containing collections are found again here, so the dialog path and the direct
            // path both work from the same fresh query.
            RealmResults<IMCollection> allCollections = collectionService.findAllExceptDelete();

            ArrayList existCollection = new ArrayList();
            for(int i = 0 ; i < allCollections.size() ; i ++){
                if(allCollections.get(i).hasItem(collectionItem)){
                    existCollection.add(collectionService.getUnManagedObject(allCollections.get(i))) ;
                }
            }

            if(existCollection.size() > 0){
                collectionService.deleteItemForAll(existCollection , collectionItem);
                // Collection views are notified only when at least one collection held the item,
                // once it is gone from them.
                EventBus.getDefault().post(new CollectionUpdateMessage());
            }

            // The item record is deleted only after it has been removed from every collection that
            // held it.
            collectionItemService.delete(collectionItem);

            // Posted on every deletion, whether or not any collection held the item.
            EventBus.getDefault().post(new AllFileUpdateMessage());

            // Clears the file of the item's asset as the last step.
            clearFile(collectionItem.getAsset());


        }finally {
            // All three services are closed even when a step above throws.
            uploadsService.close();
            collectionService.close();
            collectionItemService.close();
        }

    }
}
