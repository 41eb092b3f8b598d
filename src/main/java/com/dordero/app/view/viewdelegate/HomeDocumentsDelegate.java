package com.dordero.app.view.viewdelegate;

import android.util.Log;
import android.view.View;

import com.dordero.app.view.activities.DocumentActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

/**
 * Home row for an IMCollection, showing its name and up to three item thumbnails.
 */
public class HomeDocumentsDelegate<T> implements ItemViewDelegate<T> {
    @Override
    public void onCreated(ViewHolder holder) {
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.home_document_item;
    }

    @Override
    public boolean isForViewType(T item, int position) {
        return item instanceof IMCollection;
    }

    @Override
    public void convert(ViewHolder holder, T item, int position) {
        if(item!=null) {
            final IMCollection collection = (IMCollection) item;
            holder.setVisible(R.id.collection_header_view, true);
            holder.setVisible(R.id.asset_header_view, false);
            holder.setText(R.id.name, collection.getName());

            // Each slot shows only when the collection has an item at that index and is hidden
            // otherwise. With two items, thumbnail3 is hidden.
            if (collection.getItems().size() > 0) {
                Log.w("debug", "设置第一个缩略图");
                holder.setVisible(R.id.thumbnail1, true);
                // The cast expects getItems to hold IMCollectionItem entries.
                MenuItemDelegate.setImageResource(holder, R.id.thumbnail1, (IMCollectionItem) collection.getItems().get(0));
            } else {
                holder.setVisible(R.id.thumbnail1, false);
            }

            if (collection.getItems().size() > 1) {
                Log.w("debug", "设置第二个缩略图");
                holder.setVisible(R.id.thumbnail2, true);
                MenuItemDelegate.setImageResource(holder, R.id.thumbnail2, (IMCollectionItem) collection.getItems().get(1));
            } else {
                holder.setVisible(R.id.thumbnail2, false);
            }

            if (collection.getItems().size() > 2) {
                Log.w("debug", "设置第三个缩略图");
                holder.setVisible(R.id.thumbnail3, true);
                MenuItemDelegate.setImageResource(holder, R.id.thumbnail3, (IMCollectionItem) collection.getItems().get(2));
            } else {
                holder.setVisible(R.id.thumbnail3, false);
            }

            bindListener(holder, collection);
        }
    }

    private void bindListener(ViewHolder holder, final IMCollection item) {
        holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View view) {
                Log.w("debug", "click "+item.getName());
                // Opens the collection that was captured at bind time.
                DocumentActivity.open(item);
            }
        });
    }

}
