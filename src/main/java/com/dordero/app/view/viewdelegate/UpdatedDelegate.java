/*
 * Trace row delegate whose time label counts from updatedAt.
 */
package com.dordero.app.view.viewdelegate;

public class UpdatedDelegate extends TraceItemDelegate {
    @Override
    public boolean sortByCreated() {
        return false ;
    }
}
