/*
 * Renders each collection row of the add-to-collection screen and handles a tap on the row body.
 * convert reads the static AddToCollectionActivity.addToList, which it shares with the activity. A
 * collection that already holds every pending item is flagged as added. A tap on any other
 * collection does one of two things: if the list is non-null, the items are stored through
 * CollectionService, update events are posted and the activity finishes after 1500 ms; if the list
 * is null, the collection uuid is returned to the caller as the activity result.
 */
package com.dordero.app.view.viewdelegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.message.AllFileUpdateMessage;
import com.dordero.app.message.CollectionUpdateMessage;
import com.dordero.app.view.activities.AddToCollectionActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AddToCollectionItemDelegate<T> extends CollectionItemDelegate<T> {

    protected Context mContext;

    public AddToCollectionItemDelegate(Context context) {
        this.mContext = context;
    }

    /**
     * Returns true only when both lists are non-null, the collection has at least as many items as
     * the pending list, and hasItem holds for each pending item. For example, a collection of 3
     * items against 4 pending items returns false without any membership check. An empty pending
     * list returns true.
     */
    private boolean exist(IMCollection collection, ArrayList<IMCollectionItem> collectionItems) {
        if (collection.getItems() != null && collectionItems != null) {
            if (collection.getItems().size() >= collectionItems.size()) {
                for (int m = 0; m < collectionItems.size(); m++) {
                    if (!collection.hasItem(collectionItems.get(m))) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void convert(ViewHolder holder, final T item, int position) {
        // The superclass fills the shared row fields first; the menu icon and footer are then
        // turned off so that only the body reacts to taps.
        super.convert(holder, item, position);

        holder.setVisible(R.id.menu_icon, View.INVISIBLE);
        holder.setClickable(R.id.foot, false);

        if (item != null) {
            // The cast is unchecked, so a T that is not an IMCollection throws ClassCastException
            // here.
            IMCollection collection = (IMCollection) item;

            // A collection that already contains every pending item only repeats the ADDED hint
            // when tapped, so nothing is added to it twice.
            if (exist(collection, AddToCollectionActivity.addToList)) {
                holder.setVisible(R.id.flag, true);
                holder.setText(R.id.flag, ResourceTool.getString(R.string.ADDED));
                holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                    @Override
                    public void onAvoidDoubleClick(View v) {
                        HintTool.hint(ContextDelegate.getInstance().getCurrentActivity(), ResourceTool.getString(R.string.ADDED));
                    }
                });
            } else {
                // Rows are reused by the recycler, so the flag is hidden explicitly to clear any
                // state left from a previously bound row.
                holder.setVisible(R.id.flag, false);
                holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                    @Override
                    public void onAvoidDoubleClick(View v) {
                        // The later cast and finish need mContext to be the activity; with any
                        // other context the tap does nothing.
                        if (mContext != null && mContext instanceof AddToCollectionActivity) {
                            if (AddToCollectionActivity.addToList != null) {
                                CollectionService collectionService = new CollectionService();
                                // The finally block closes the service even when add throws.
                                try {
                                    collectionService.add(collection.getUuid(), AddToCollectionActivity.addToList);
                                } finally {
                                    collectionService.close();
                                }

                                HintTool.hint(ContextDelegate.getInstance().getCurrentActivity(), ResourceTool.getString(R.string.ADDED));
                                EventBus.getDefault().post(new CollectionUpdateMessage());
                                EventBus.getDefault().post(new AllFileUpdateMessage());

                                // Finishing is delayed by 1500 ms, so the hint appears while the
                                // screen is still open.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((AddToCollectionActivity) mContext).finish();

                                    }
                                }, 1500);

                            } else {
                                // A null list means the screen is only picking a target
                                // collection, so the uuid is returned under "CollectionId" with
                                // RESULT_OK instead of adding anything.
                                AddToCollectionActivity activity = (AddToCollectionActivity) mContext;
                                Intent data = new Intent();
                                data.putExtra("CollectionId", collection.getUuid());
                                activity.setResult(Activity.RESULT_OK, data);
                                activity.finish();
                            }
                        }

                    }
                });
            }
        }
    }
}
