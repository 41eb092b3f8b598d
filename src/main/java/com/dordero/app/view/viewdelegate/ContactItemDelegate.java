/*
 * Binds the Contact entries whose isCharacter() is false into the item_contact layout,
 * complementing CharacterDelegate. Each row shows a label built from the name and email. Tapping
 * it posts a SelectEmailMessage on EventBus, so the selection goes to any subscriber rather than
 * back to the adapter.
 */
package com.dordero.app.view.viewdelegate;

import android.view.View;

import com.dordero.app.message.SelectEmailMessage;
import com.dordero.app.model.Contact;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;

public class ContactItemDelegate implements ItemViewDelegate<Contact> {
    @Override
    public void onCreated(ViewHolder holder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_contact;
    }

    @Override
    public boolean isForViewType(Contact item, int position) {
        // The exact negation of CharacterDelegate's test. It needs a non-null item.
        return  !item.isCharacter();
    }

    @Override
    public void convert(ViewHolder holder, final Contact contact, int position) {
        final String email = contact.getEmail();
        String name = contact.getName();
        // When both name and email exist, the label shows the name alone if the two match ignoring
        // case, otherwise "Name (email)". Else it shows whichever exists, or nothing.
        if(email != null && name != null) {
            if(name.equalsIgnoreCase(email)){
                holder.setText(R.id.contact_name,name);
            }else holder.setText(R.id.contact_name,name+" ("+email+")");
        } else {
            holder.setText(R.id.contact_name, name != null ? name : (email != null ? email : ""));
        }
        holder.setOnClickListener(R.id.contact_bg,new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                // The email is read again at click time and may be null for a name-only contact.
                EventBus.getDefault().post(new SelectEmailMessage(contact.getEmail()));
            }
        });
    }
}
