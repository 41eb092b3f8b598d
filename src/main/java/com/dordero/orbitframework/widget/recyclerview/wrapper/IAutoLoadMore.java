package com.dordero.orbitframework.widget.recyclerview.wrapper;

/**
 * Asked after each change of a non-empty list: true shows a load-more row after the data rows.
 */
public interface IAutoLoadMore {

    boolean autoLoadMore();
}
