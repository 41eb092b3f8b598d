/*
 * Sets up a contact list adapter on the multi-type base with two row delegates, a character
 * delegate and a contact item delegate, registered in that order.
 */
package com.dordero.app.view.adapters;

import android.content.Context;

import com.dordero.app.view.viewdelegate.CharacterDelegate;
import com.dordero.app.view.viewdelegate.ContactItemDelegate;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

public class ContactListAdapter extends MultiItemTypeAdapter {
    public ContactListAdapter(Context context) {
        super(context);
        addItemViewDelegate(new CharacterDelegate());
        addItemViewDelegate(new ContactItemDelegate());
    }
}
