/*
 * Reuses the full collection row from CollectionItemDelegate, including its menu, but changes what
 * a click on the row body does. The click opens the collection in DocumentActivity instead of
 * pushing a fragment into the main activity.
 */
package com.dordero.app.view.viewdelegate;

import android.util.Log;
import android.view.View;

import com.dordero.app.view.activities.DocumentActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

public class CollectionItemSearchDelegate<T> extends CollectionItemDelegate<T>{

    @Override
    public void convert(final ViewHolder holder, T item, int position) {
        super.convert(holder,item,position);
        if(item != null){
            final IMCollection collection = (IMCollection) item;
            // Set after super.convert so this listener is the last one registered on the body
            // view, replacing the fragment-opening one the parent attached.
            holder.setOnClickListener(R.id.body,new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    Log.w("debug","click "+collection.getName());
                    DocumentActivity.open(collection);
                }
            });
        }
    }
}
