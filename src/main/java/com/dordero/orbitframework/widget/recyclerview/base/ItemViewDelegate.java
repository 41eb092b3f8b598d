package com.dordero.orbitframework.widget.recyclerview.base;

/**
 * One row type of a MultiItemTypeAdapter: the layout it inflates, the items it takes and how it
 * binds them.
 */
public interface ItemViewDelegate<T> {

    /**
     * Called once for each new holder, on the UI thread, before its first convert.
     */
    void onCreated(ViewHolder holder);

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
