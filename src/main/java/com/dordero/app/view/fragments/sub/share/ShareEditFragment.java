/*
 * Shows the items being shared in a list that can be reordered by dragging, with swipe turned off.
 * When a drag ends, or when a "DeleteShareItem" message removes an entry, the adapter's current
 * list is posted on EventBus as a ShareItemChangeMessage so other screens can follow. The title
 * counts the items, first from mExtra and then from the adapter after each deletion.
 */
package com.dordero.app.view.fragments.sub.share;

import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.dordero.app.callback.ItemTouchHelpCallback;
import com.dordero.app.message.ShareItemChangeMessage;
import com.dordero.app.view.adapters.ShareListAdapter;
import com.dordero.app.view.fragments.ContentFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareEditFragment extends ContentFragment {

    protected ItemTouchHelper mItemTouchHelper;
    /**
     * Set by any move and cleared when the selection changes, so a touch that moves nothing posts
     * no change.
     */
    protected boolean mIsDrag = false;

    @Override
    protected String getTitleName() {
        String name = "";
        if (mExtra!=null){
            ArrayList<IMCollectionItem> collectionItems = (ArrayList<IMCollectionItem>) mExtra;
            // With no extra the title stays empty.
            name = String.format(ResourceTool.getString(R.string.SHARE_CONTENT_LIST_TITLE),collectionItems.size());
        }
        return name;
    }

    @Override
    protected void initView() {
        super.initView();
        ItemTouchHelpCallback callback = new ItemTouchHelpCallback(new ItemTouchHelpCallback.OnItemTouchCallbackListener() {
            @Override
            public void onSwiped(int adapterPosition) {
            }

            @Override
            public boolean onMove(int srcPosition, int targetPosition) {
                // Each move swaps two neighbours in the adapter data; a drag reported as 0→1 then
                // 1→2 turns [A,B,C] into [B,C,A].
                mIsDrag = true;
                // 更换数据源中的数据Item的位置
                Collections.swap(getAdapter().getDatas(), srcPosition, targetPosition);
                // 更新UI中的Item的位置，主要是给用户看到交互效果
                getAdapter().notifyItemMoved(srcPosition, targetPosition);
                return true;
            }

            @Override
            public void onSelectChanged() {
                // After a real drag the new order is posted, then the adapter is refreshed with a
                // copy of its own data so it rebinds in the final order.
                if (mIsDrag){
                    Log.w("debug_collection","onSelectChanged : refresh adapter.");
                    EventBus.getDefault().post(new ShareItemChangeMessage((ArrayList<IMCollectionItem>) getAdapter().getDatas()));
                    ArrayList<IMCollectionItem> sortData = new ArrayList<>();
                    sortData.addAll(getAdapter().getDatas());
                    getAdapter().refresh(sortData);
                }
                mIsDrag = false;
            }
        });

        // 创建ItemTouchHelper并设置回调接口
        callback.setDragEnable(true);
        // With swipe off, the empty onSwiped is never needed.
        callback.setSwipeEnable(false);
        mItemTouchHelper = new ItemTouchHelper(callback);
        // 为RecyclerView添加ItemTouch触摸监听(开启对触摸事件的监听)
        mItemTouchHelper.attachToRecyclerView(mRecycleView);
    }

    @Override
    public List<IMCollectionItem> getData() {
        // Gives the adapter the extra list itself, or null when there is no extra.
        ArrayList<IMCollectionItem> collectionItems = (ArrayList<IMCollectionItem>) mExtra;
        return collectionItems;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return new ShareListAdapter(mContext);
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name){
            case "DeleteShareItem":
                // The body extra is the adapter position to remove; after removal the shortened
                // list is posted and the title count is updated.
                if (message.getBody().extra!=null){
                    int position = (int) message.getBody().extra;
                    if (getAdapter()!=null){
                        getAdapter().remove(position);
                        EventBus.getDefault().post(new ShareItemChangeMessage((ArrayList<IMCollectionItem>) getAdapter().getDatas()));
                        String name = String.format(ResourceTool.getString(R.string.SHARE_CONTENT_LIST_TITLE),getAdapter().getDatas().size());
                        setTitleName(name);
                    }
                }
                break;
        }
    }
}
