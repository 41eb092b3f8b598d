/*
 * Shows the items of the collection held in mExtra, lets the user reorder them by dragging, and
 * offers rename, duplicate and share from the toolbar. Each drag step swaps rows in the adapter
 * and sets mIsDrag. When the drag ends, onSelectChanged rebuilds the collection's item list in the
 * new order, saves it through CollectionService and refreshes the adapter. onResume records a
 * start time, and onPause logs a stats event whose kind depends on the "via_home" argument read in
 * initView. Renames and duplicates are posted on EventBus, and incoming bus messages remove a row
 * or retitle the toolbar.
 */
package com.dordero.app.view.fragments.sub;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.callback.ItemTouchHelpCallback;
import com.dordero.app.message.CreateCollectionMessage;
import com.dordero.app.message.RenameCollectionMessage;
import com.dordero.app.view.activities.ShareActivity;
import com.dordero.app.view.adapters.DocumentAdapter;
import com.dordero.app.view.fragments.ContentFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CollectionContentFragment extends ContentFragment {
    /**
     * Drives drag gestures on mRecycleView; initView creates it and attaches it there.
     */
    protected ItemTouchHelper mItemTouchHelper;
    /**
     * Set by any move during the current gesture, so a selection change with no move does not save
     * anything.
     */
    protected boolean mIsDrag = false;
    /**
     * Wall-clock milliseconds taken in onResume and passed to the stats value that onPause logs
     * when the screen was not opened from home.
     */
    protected long mStartTime;
    /**
     * Selects which stats event onPause logs; it stays false unless the arguments carry "via_home"
     * set to true.
     */
    protected boolean mViaHome = false;

    @Override
    protected void initView() {
        super.initView();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mViaHome = bundle.getBoolean("via_home", false);
        }

        ItemTouchHelpCallback itemTouchCallback = new ItemTouchHelpCallback(new ItemTouchHelpCallback.OnItemTouchCallbackListener() {
            @Override
            public void onSwiped(int adapterPosition) {

            }

            @Override
            public boolean onMove(int srcPosition, int targetPosition) {
                mIsDrag = true;
                // A drag can arrive as several moves; from A, B, C, dragging A to the end as 0 to
                // 1 and then 1 to 2 leaves B, C, A.
                Collections.swap(getAdapter().getDatas(), srcPosition, targetPosition);
                // Animates just the moved row instead of rebinding the whole list.
                getAdapter().notifyItemMoved(srcPosition, targetPosition);
                return true;
            }

            @Override
            public void onSelectChanged() {
                // Runs when the dragged row is released, and saves only if it actually moved.
                if (mIsDrag) {
                    //刷新
                    Log.w("debug_collection", "onSelectChanged : refresh adapter.");
                    if (mExtra != null && mExtra instanceof IMCollection) {
                        IMCollection collection = (IMCollection) mExtra;
                        // The item list is replaced and refilled in on-screen order, and rows that
                        // are not IMCollectionItem are dropped from the saved order.
                        collection.setItems(new RealmList<IMCollectionItem>());
                        for (int i = 0; i < getAdapter().getDatas().size(); i++) {
                            if (getAdapter().getDatas().get(i) instanceof IMCollectionItem) {
                                IMCollectionItem c = (IMCollectionItem) getAdapter().getDatas().get(i);
                                collection.add(c);
                            }
                        }
                        CollectionService service = new CollectionService();
                        try {
                            // Saved on the calling thread, and the service is closed even if the
                            // update throws.
                            service.updateCollection(collection);
                        } finally {
                            service.close();
                        }
                    }
                    // Hands the adapter a fresh list holding the dragged order.
                    ArrayList<IMCollectionItem> sortData = new ArrayList<IMCollectionItem>();
                    sortData.addAll(getAdapter().getDatas());
                    getAdapter().refresh(sortData);
                }
                // Cleared whether or not a save ran, so the next gesture starts from false.
                mIsDrag = false;
            }
        });
        // Only dragging is enabled, which is why onSwiped has no body.
        itemTouchCallback.setDragEnable(true);
        itemTouchCallback.setSwipeEnable(false);
        mItemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(mRecycleView);
    }

    /**
     * Does the same rebuild and save as the drag end, but reads the order from mDatas and runs on
     * the shared thread pool, with no work after it finishes.
     */
    protected void saveOrder() {
        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (mExtra != null && mExtra instanceof IMCollection) {
                    IMCollection collection = (IMCollection) mExtra;
                    collection.setItems(new RealmList<IMCollectionItem>());
                    for (int i = 0; i < mDatas.size(); i++) {
                        if (mDatas.get(i) instanceof IMCollectionItem) {
                            IMCollectionItem c = (IMCollectionItem) mDatas.get(i);
                            collection.add(c);
                        }
                    }
                    CollectionService service = new CollectionService();
                    try {
                        service.updateCollection(collection);
                    } finally {
                        service.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void s) {
                super.onPostExecute(s);

            }
        };
        task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    protected String getTitleName() {
        // The title stays empty when mExtra is not a collection or the collection has no name.
        String name = "";
        if (mExtra != null && mExtra instanceof IMCollection) {
            IMCollection collection = (IMCollection) mExtra;
            if (collection.getName() != null) {
                name = collection.getName();
            }
        }

        return name;
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        DocumentAdapter adapter;
        // The adapter receives the collection when there is one and is built without it otherwise.
        if (mExtra != null && mExtra instanceof IMCollection) {
            IMCollection collection = (IMCollection) mExtra;
            adapter = new DocumentAdapter(mContext, collection);
        } else {
            adapter = new DocumentAdapter(mContext);
        }
        return adapter;
    }

    @Override
    public List<IMCollectionItem> getData() {
        List<IMCollectionItem> items = new ArrayList<>();
        // An empty list is returned when mExtra is not an IMCollection.
        if (mExtra instanceof IMCollection) {
            IMCollection collection = (IMCollection) mExtra;
            if (collection != null) {
                items = collection.getItems();
            }
        }
        // Skipped before the adapter exists; the cast relies on initAdapter having returned a
        // DocumentAdapter.
        if (getAdapter() != null) {
            ((DocumentAdapter) getAdapter().getInnerAdapter()).updateShareableMap();
        }

        return items;
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name) {
            case "DeleteCollectionItem":
                if (message.getBody().extra != null) {
                    // The extra must be a boxed Integer holding an adapter position.
                    int position = (int) message.getBody().extra;
                    if (getAdapter() != null) {
                        getAdapter().remove(position);
                    }
                }
                break;
            case "RenameCollection":
                if (message.getBody().extra != null) {
                    // Only the toolbar title changes here; a rename made in this fragment has
                    // already updated mExtra's name.
                    IMCollection collection = (IMCollection) message.getBody().extra;
                    if (collection.getName() != null && mToolBar != null) {
                        mToolBar.setTitle(collection.getName());
                    }
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.collection_content_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action needs mExtra to be a collection; other items fall straight through to the
        // parent.
        if (mExtra != null && mExtra instanceof IMCollection) {
            final IMCollection collection = (IMCollection) mExtra;
            if (item.getItemId() == R.id.rename) {
                String defaultName = collection.getName();
                new MaterialDialog.Builder(mContext)
                        .title(ResourceTool.getString(R.string.RENAME_COLLECTION))
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .inputRange(1, 20)
                        .input("", defaultName, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                CollectionService service = new CollectionService();
                                try {
                                    // The order is save, then the in-memory name, then the event,
                                    // so if rename throws, neither the name nor the event changes.
                                    service.rename(collection.getUuid(), input.toString());
                                    collection.setName(input.toString());
                                    EventBus.getDefault().post(new RenameCollectionMessage(collection));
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
            } else if (item.getItemId() == R.id.copy) {
                // 把名称设置成默认名称
                String defaultName = String.format(ResourceTool.getString(R.string.DUPLICATE_COLLECTION_NAME), collection.getName());

                new MaterialDialog.Builder(mContext)
                        .title(ResourceTool.getString(R.string.DUPLICATE_COLLECTION))
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .inputRange(1, 20)
                        .input("", defaultName, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                CollectionService service = new CollectionService();
                                try {
                                    // The copy is announced with the same message type used when a
                                    // new collection is created.
                                    IMCollection entity = service.copy(collection, input.toString());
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
            } else if (item.getItemId() == R.id.share) {
                // Shares from the activity that ContextDelegate holds as current, not from this
                // fragment's own activity.
                ShareActivity.share(ContextDelegate.getInstance().getCurrentActivity(), collection);
            }
        }
        // The parent's result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the start of this visible period for the stats value built in onPause.
        mStartTime = System.currentTimeMillis();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mExtra != null && mExtra instanceof IMCollection) {
            IMCollection collection = (IMCollection) mExtra;
            // Opened from home, the visit logs home/view_collection with a value built from the
            // name; otherwise it logs collection/view with a value built from mStartTime.
            if (mViaHome) {
                Log.w("Collection", "通过首页进入");
                StatsParamGen.getInstance().localizeStatsParam("home","view_collection", collection.getUuid(), StatsParamGen.StatsValueFactory.createCollectionValue(collection.getName(),-1));
            } else {
                Log.w("Collection", "通过精选集页面进入");
                StatsParamGen.getInstance().localizeStatsParam("collection","view", collection.getUuid(), StatsParamGen.StatsValueFactory.createViewPageValue(mStartTime));
            }
        }
    }
}
