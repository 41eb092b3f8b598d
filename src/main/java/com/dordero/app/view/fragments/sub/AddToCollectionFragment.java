/*
 * Extends MyCollectionFragment with its own layout, title and adapter, and adds a toolbar action
 * that creates a collection. The create action opens a text dialog for a name of 1 to 20
 * characters. On confirm, the name goes to a short-lived CollectionService, and the returned
 * entity is posted on the default EventBus as a CreateCollectionMessage.
 */
package com.dordero.app.view.fragments.sub;

import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.message.CreateCollectionMessage;
import com.dordero.app.view.adapters.AddToCollectionAdapter;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import org.greenrobot.eventbus.EventBus;

public class AddToCollectionFragment extends MyCollectionFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.content_fragment;
    }

    @Override
    protected String getTitleName() {
        return ResourceTool.getString(R.string.ADD_TO);
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return new AddToCollectionAdapter(mContext);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items before inflating, so menu entries do not pile up when the menu is
        // built again.
        menu.clear();
        inflater.inflate(R.menu.add_to_collection_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items do nothing, yet the method still returns true, so every selection counts as
        // handled.
        if (item.getItemId() == R.id.create) {
            new MaterialDialog.Builder(mContext)
                    .title(ResourceTool.getString(R.string.NEW))
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .inputRange(1, 20)
                    .input("", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            Log.w("debug", "onInput");
                            // Each confirm opens its own service, and the finally block closes it
                            // even when createOrUpdate throws.
                            CollectionService service = new CollectionService();
                            try {
                                IMCollection entity = service.createOrUpdate(input.toString());
                                // This fragment changes no list itself; the new collection leaves
                                // here only through this event.
                                EventBus.getDefault().post(new CreateCollectionMessage(entity));
                            } finally {
                                service.close();
                            }
                        }
                    })
                    .negativeText(R.string.CANCEL)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        }
                    })
                    .show();
        }
        return true;
    }
}
