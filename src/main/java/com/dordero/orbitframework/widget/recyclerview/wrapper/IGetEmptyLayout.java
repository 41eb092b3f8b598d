package com.dordero.orbitframework.widget.recyclerview.wrapper;

/**
 * The layout a loaded list shows when it has no rows, or -1 for none. Asked each time the empty
 * state is shown, so it may change from one load to the next.
 */
public interface IGetEmptyLayout {

    int getEmptyLayout();
}
