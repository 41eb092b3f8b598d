package com.dordero.orbitframework.widget.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Wraps a MultiItemTypeAdapter and adds one row after its data rows: a loading row until the first
 * load ends and while more can load (binding it starts the next onLoad), or the empty layout when
 * a finished load left no rows. Data rows keep their data positions. The extra row is decided at
 * each change, so the row count only changes with a notification.
 */
public class BaseWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 1;

    private MultiItemTypeAdapter<T> mInnerAdapter;
    private ILoad mLoad;
    private IGetEmptyLayout mEmptyLayoutGetter;
    private IAutoLoadMore mAutoLoadMore;
    private boolean mLoading = false;
    private boolean mLoaded = false;
    private boolean mShowLoadMore = true;
    private int mEmptyLayoutId = -1;

    private ILoadCallback mLoadCallback = new ILoadCallback() {
        @Override
        public void onSuccess() {
            onLoadFinished();
        }

        @Override
        public void onFailure() {
            onLoadFinished();
        }
    };

    public BaseWrapper(MultiItemTypeAdapter<T> adapter, ILoad load) {
        mInnerAdapter = adapter;
        mLoad = load;
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateExtraRow();
                notifyDataSetChanged();
            }
        });
    }

    public void setEmptyLayoutGetter(IGetEmptyLayout emptyLayoutGetter) {
        mEmptyLayoutGetter = emptyLayoutGetter;
    }

    public void setAutoToLoadMoreCondition(IAutoLoadMore autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public ILoadCallback getLoadCallBack() {
        return mLoadCallback;
    }

    public MultiItemTypeAdapter<T> getInnerAdapter() {
        return mInnerAdapter;
    }

    public void refresh(List<T> datas) {
        mInnerAdapter.refresh(datas);
    }

    public List<T> getDatas() {
        return mInnerAdapter.getDatas();
    }

    /**
     * Removes the row at position and rebinds the rows after it, whose delegates hold their
     * position.
     */
    public void remove(int position) {
        mInnerAdapter.getDatas().remove(position);
        int count = mInnerAdapter.getItemCount();
        if (count > 0) {
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, count - position);
        } else {
            updateExtraRow();
            notifyDataSetChanged();
        }
    }

    /**
     * Adds a row at position and rebinds every row, since the delegates hold their position.
     */
    public void insert(T item, int position) {
        mInnerAdapter.getDatas().add(position, item);
        updateExtraRow();
        notifyDataSetChanged();
    }

    private void onLoadFinished() {
        mLoading = false;
        mLoaded = true;
        updateExtraRow();
        notifyDataSetChanged();
    }

    private void updateExtraRow() {
        int count = mInnerAdapter.getItemCount();
        mShowLoadMore = !mLoaded || (count > 0 && mAutoLoadMore != null && mAutoLoadMore.autoLoadMore());
        mEmptyLayoutId = -1;
        if (mLoaded && count == 0 && mEmptyLayoutGetter != null) {
            mEmptyLayoutId = mEmptyLayoutGetter.getEmptyLayout();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mInnerAdapter.getItemCount()) {
            return mInnerAdapter.getItemViewType(position);
        }
        return mShowLoadMore ? ITEM_TYPE_LOAD_MORE : mEmptyLayoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_layout, parent, false));
        }
        if (viewType == mEmptyLayoutId) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(mEmptyLayoutId, parent, false));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder((ViewHolder) holder, position);
        } else if (holder.getItemViewType() == ITEM_TYPE_LOAD_MORE && !mLoading) {
            mLoading = true;
            mLoad.onLoad(mLoadCallback);
        }
    }

    @Override
    public int getItemCount() {
        int extra = mShowLoadMore || mEmptyLayoutId != -1 ? 1 : 0;
        return mInnerAdapter.getItemCount() + extra;
    }
}
