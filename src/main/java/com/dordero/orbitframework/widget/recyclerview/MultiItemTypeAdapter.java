package com.dordero.orbitframework.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are drawn by item view delegates. The view type of a row is the index of
 * the first delegate that takes its item, so delegates sharing a layout stay apart. The adapter
 * keeps its own copy of the rows: refresh copies the given list, and getDatas returns the live
 * copy.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected List<T> mDatas = new ArrayList<>();
    protected List<ItemViewDelegate<T>> mDelegates = new ArrayList<>();

    public MultiItemTypeAdapter(Context context) {
        mContext = context;
    }

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this(context);
        mDatas.addAll(datas);
    }

    public void addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mDelegates.add(delegate);
    }

    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate takes the item at position " + position + ": " + item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewDelegate<T> delegate = mDelegates.get(viewType);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(delegate.getItemViewLayoutId(), parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        delegate.onCreated(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mDelegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Replaces the rows with a copy of datas, so the caller may go on changing its own list.
     */
    public void refresh(List<T> datas) {
        if (datas != mDatas) {
            mDatas.clear();
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return mDatas;
    }
}
