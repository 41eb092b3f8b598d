/*
 * Binds the Contact entries whose isCharacter() is true, showing only the contact's name in the
 * item_character layout; ContactItemDelegate's isForViewType is the exact negation, so each
 * Contact goes to exactly one of the two delegates.
 */
package com.dordero.app.view.viewdelegate;

import com.dordero.app.model.Contact;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

public class CharacterDelegate implements ItemViewDelegate<Contact> {
    @Override
    public void onCreated(ViewHolder holder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_character;
    }

    @Override
    public boolean isForViewType(Contact item, int position) {
        // A null item would throw here; the test has no null guard.
        return item.isCharacter();
    }

    @Override
    public void convert(ViewHolder holder, Contact t, int position) {
        // Only the name is shown; the email is ignored for these rows.
        holder.setText(R.id.character,t.getName());
    }
}
