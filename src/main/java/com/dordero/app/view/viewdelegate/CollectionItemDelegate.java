/*
 * Shows a stored IMCollection as a list row and handles its Share and Delete menu actions. The
 * inherited MenuItemDelegate supplies the popup menu, thumbnail loading and the onShare/onDelete
 * callbacks. convert fills the row and attaches click listeners. A click on the foot opens the
 * menu, which filterPopupMenu adjusts. Choosing Delete goes through onDelete, which may ask for
 * confirmation, and then delete. That method tells listeners at once through EventBus and then
 * removes data on a pool thread. Items are cast to IMCollection wherever they are used, so the
 * delegate relies on isForViewType having routed only collections here.
 */
package com.dordero.app.view.viewdelegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.message.AllFileUpdateMessage;
import com.dordero.app.message.DeleteCollectionMessage;
import com.dordero.app.view.activities.ShareActivity;
import com.dordero.app.view.fragments.sub.CollectionContentFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.modules.dataservice.CollectionItemService;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CollectionItemDelegate<T> extends MenuItemDelegate<T>{
    @Override
    public int getMenuResId(T item) {
        return R.menu.collection_item_menu;
    }
    
    @Override
    protected void filterPopupMenu(PopupMenu popupMenu,ViewHolder holder, T item, int position){
        // The base class filters first, and this method then only adjusts the Share entry.
        super.filterPopupMenu(popupMenu,holder,item,position);
        if(item != null){
            IMCollection collection = (IMCollection) item;
            MenuItem item1 =  popupMenu.getMenu().findItem(R.id.share);
            // Share is hidden when the collection has a null or empty item list, so an empty
            // collection is never offered for sharing.
            if(item1 != null) item1.setVisible(collection.getItems() != null && collection.getItems().size() > 0 );
        }
    }

    @Override
    public void onCreated(ViewHolder holder) {
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.document_item_layout;
    }

    @Override
    public boolean isForViewType(T item, int position) {
        // An instanceof check, so a null item or any other type goes to a different delegate.
        return item instanceof IMCollection;
    }

    /**
     * Returns true when any collection other than the one whose uuid equals exceptUuid contains
     * the item. The loop has no early exit and scans every collection. For example, if an item
     * belongs to collection A, which is being deleted, and also to B, then skipping A and finding
     * it in B gives true, and the item is kept.
     */
    private boolean existInCollections(RealmResults<IMCollection> collection,String exceptUuid,IMCollectionItem item){
        boolean result = false;
        for (int i = 0;i < collection.size();i++){
            if(collection.get(i).getUuid().equals(exceptUuid)) continue;
            if(collection.get(i).hasItem(item)) result = true;
        }
        return result;
    }

    private void delete(final IMCollection collection,final int position){
        // The removal message carries the adapter position and is posted on the calling thread
        // before any background work. The row can therefore disappear while the data is still
        // being deleted.
        EventBus.getDefault().post(new DeleteCollectionMessage(position));
        AsyncTask<Void,Void,Void> remoteItem = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String id = collection.getUuid();
                RealmList<IMCollectionItem> collectionItems = collection.getItems();
                ArrayList<IMCollectionItem> deleteItems = new ArrayList<>();
                CollectionService service = new CollectionService();
                CollectionItemService collectionItemService = new CollectionItemService();
                try{
                    // All collections the service returns, including the one being deleted.
                    // existInCollections skips that one by uuid.
                    RealmResults<IMCollection> collections = service.findAllExceptDelete();
                    for (int i = 0;i < collectionItems.size();i++){
                        // Only items that no other collection references are queued for deletion,
                        // so items shared with another collection survive.
                        if(!existInCollections(collections,id,collectionItems.get(i))) deleteItems.add(collectionItems.get(i));
                    }
                    collectionItemService.delete(deleteItems);
                    // File listeners are told to refresh only when at least one item was actually
                    // removed.
                    if(deleteItems.size() > 0) EventBus.getDefault().post(new AllFileUpdateMessage());
                    // The collection itself is deleted last, after its orphaned items.
                    service.deleteById(id);
                }finally {
                    // Both services are closed in finally, so they are released even if a lookup
                    // or delete throws.
                    service.close();
                    collectionItemService.close();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };
        // Runs on the app's shared pool executor rather than AsyncTask's default serial one.
        remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    public void onShare(MenuItem menuItem,ViewHolder holder,T item, int position) {
        if(item != null){
            IMCollection collection = (IMCollection) item;
            // Sharing starts from whatever activity ContextDelegate reports as current.
            ShareActivity.share(ContextDelegate.getInstance().getCurrentActivity(),collection);
        }
    }

    @Override
    public void onDelete(MenuItem menuItem,ViewHolder holder,final T item, final int position) {
        if(item != null){
            final IMCollection collection = (IMCollection) item;
            // A non-empty collection needs the user to confirm first, and the dialog text includes
            // the item count. An empty one is deleted straight away. Cancel only closes the
            // dialog.
            if(collection.getItems().size() > 0) {
                new MaterialDialog.Builder(ContextDelegate.getInstance().getCurrentActivity())
                        .content(String.format(ResourceTool.getString(R.string.HINT_COLLECTION_NOT_EMPTY), collection.getItems().size()))
                        .positiveText(R.string.OK)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                delete(collection, position);
                            }
                        })
                        .negativeText(R.string.CANCEL)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        }).show();
            }else delete(collection, position);
        }
    }

    @Override
    public void convert(final ViewHolder holder, final T item, final int position) {
        if(item != null){
            final IMCollection collection = (IMCollection) item;
            // This shared document layout serves collections and assets, so the collection header
            // is shown and the asset header hidden.
            holder.setVisible(R.id.collection_header_view,true);
            holder.setVisible(R.id.asset_header_view,false);
            holder.setRedTipText(R.id.name,collection.getName());
            // The red tip is always off for collection rows.
            holder.setRedTipTextShow(R.id.name,false);
            holder.setText(R.id.detail, String.format(ResourceTool.getString(R.string.COLLECTION_FILE_COUNTS), collection.getItems().size()));
            // Shows the time since the collection's updatedAt, not its creation time.
            holder.setText(R.id.time, TimeTool.getTimeIntervalUtilNow(ContextDelegate.getInstance().getApplication(),collection.getUpdatedAt()));
            holder.setVisible(R.id.flag,false);


            // Up to the first three items fill the three thumbnail slots in order, and unused
            // slots are hidden. For example, with 2 items, thumbnail1 and thumbnail2 show items 0
            // and 1, and thumbnail3 is hidden. Extra items beyond three are not shown.
            if(collection.getItems().size() > 0){
                Log.w("debug","设置第一个缩略图");
                holder.setVisible(R.id.thumbnail1,true);
                setImageResource(holder,R.id.thumbnail1,collection.getItems().get(0));
            }else holder.setVisible(R.id.thumbnail1,false);
            if(collection.getItems().size() > 1){
                Log.w("debug","设置第二个缩略图");
                holder.setVisible(R.id.thumbnail2,true);
                setImageResource(holder,R.id.thumbnail2,collection.getItems().get(1));
            }else holder.setVisible(R.id.thumbnail2,false);
            if(collection.getItems().size() > 2){
                Log.w("debug","设置第三个缩略图");
                holder.setVisible(R.id.thumbnail3,true);
                setImageResource(holder,R.id.thumbnail3,collection.getItems().get(2));
            }else holder.setVisible(R.id.thumbnail3,false);

            holder.setOnClickListener(R.id.body,new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    Log.w("debug","click "+collection.getName());
                    // Opens the collection's content in the main activity under the "Document"
                    // tag.
                    ContextDelegate.getInstance().getMainActivity().startFragment("Document",new CollectionContentFragment().setExtra(collection));
                }
            });

            holder.setOnClickListener(R.id.foot, new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    // The popup is anchored to the menu icon inside the clicked foot view, and it
                    // carries the same item and position so the menu callbacks act on this row.
                    showPopupMenu(v.findViewById(R.id.menu_icon),holder,item,position);
                }
            });
        }
    }
}
