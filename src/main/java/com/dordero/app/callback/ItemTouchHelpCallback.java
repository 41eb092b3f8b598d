/*
 * Adapts ItemTouchHelper's gesture callbacks to a small listener that works in adapter positions.
 * Drag and swipe both start switched off, so a RecyclerView using this callback ignores long
 * presses and swipes until setDragEnable or setSwipeEnable turns them on. The helper reads these
 * flags each time it asks, so they can be changed while the list is on screen.
 */
package com.dordero.app.callback;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag and swipe of list rows, handed on to a listener. Dragging starts on a long press and moves
 * up and down (and sideways in a grid); swiping moves sideways. Each is on only when enabled.
 */
public class ItemTouchHelpCallback extends ItemTouchHelper.Callback {

    private OnItemTouchCallbackListener onItemTouchCallbackListener;
    private boolean isCanDrag = false;
    private boolean isCanSwipe = false;

    public ItemTouchHelpCallback(OnItemTouchCallbackListener onItemTouchCallbackListener) {
        this.onItemTouchCallbackListener = onItemTouchCallbackListener;
    }

    public void setDragEnable(boolean canDrag) {
        isCanDrag = canDrag;
    }

    public void setSwipeEnable(boolean canSwipe) {
        isCanSwipe = canSwipe;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isCanDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isCanSwipe;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // In a grid a cell's neighbours sit beside it as well as above and below, so drag gets all
        // four directions there; a plain list needs only vertical moves.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        int swipeFlags = isCanSwipe ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        // A disabled gesture contributes 0. For example, a linear list with only drag enabled
        // yields UP|DOWN for drag and no swipe directions.
        return makeMovementFlags(isCanDrag ? dragFlags : 0, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (onItemTouchCallbackListener != null) {
            // The listener's return value tells the helper whether the move happened. With no
            // listener, nothing moves.
            return onItemTouchCallbackListener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (onItemTouchCallbackListener != null) {
            onItemTouchCallbackListener.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    /**
     * Called when a row is picked up and again when it is dropped.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The super call keeps the helper's own selection handling in place before the listener is
        // told.
        super.onSelectedChanged(viewHolder, actionState);
        if (onItemTouchCallbackListener != null) {
            onItemTouchCallbackListener.onSelectChanged();
        }
    }

    public interface OnItemTouchCallbackListener {
        void onSwiped(int adapterPosition);

        boolean onMove(int srcPosition, int targetPosition);

        void onSelectChanged();
    }
}
