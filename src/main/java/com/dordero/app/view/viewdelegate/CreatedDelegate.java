/*
 * Same as TraceItemDelegate, but sortByCreated answers true.
 */
package com.dordero.app.view.viewdelegate;

public class CreatedDelegate extends TraceItemDelegate {
    @Override
    public boolean sortByCreated() {
        return true;
    }
}
