/*
 * Lists the user's collections, newest update first, and keeps that list in step with EventBus
 * messages. getData reads every non-deleted collection through a short-lived CollectionService and
 * returns detached copies. onMessage applies incremental changes to the adapter: it inserts
 * created collections, renames in place, removes by position, or reloads everything. The menu's
 * create item opens an input dialog that stores a new collection and posts a
 * CreateCollectionMessage. Pull-to-refresh asks the server for collection changes on a background
 * executor, stores any new data with its ETag, posts a CollectionUpdateMessage, and then stops the
 * refresh spinner.
 */
package com.dordero.app.view.fragments.sub;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.message.CollectionUpdateMessage;
import com.dordero.app.message.CreateCollectionMessage;
import com.dordero.app.view.adapters.DocumentAdapter;
import com.dordero.app.view.fragments.ContentFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * 用来显示我的收藏
 */
public class MyCollectionFragment extends ContentFragment {

    @Override
    public List<RealmObject> getData() {
        ArrayList<RealmObject> datas = new ArrayList<>();
        CollectionService collectionService = new CollectionService();
        try {
            // Sorted by updatedAt descending, so the most recently changed collection is at index
            // 0.
            RealmResults<IMCollection> results = collectionService
                    .findAllExceptDelete()
                    .sort("updatedAt", Sort.DESCENDING);
            for (int i = 0; i < results.size(); i++) {
                // Each result is converted with getUnManagedObject before the service is closed in
                // finally, so the list holds only these converted objects and no live query
                // results.
                datas.add(collectionService.getUnManagedObject(results.get(i)));
            }
        } finally {
            // Closed in finally so the service is released even if the query or a conversion
            // throws.
            collectionService.close();
        }
        Log.w("debug", "MyCollectionFragment getData size = " + datas.size());
        return datas;
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return new DocumentAdapter(mContext);
    }

    @Override
    protected String getTitleName() {
        // A null title is returned for this screen.
        return null;
    }

    /**
     * 处理eventBus传送过来的消息
     */
    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        // Messages are dispatched on the header name string; unknown names are ignored after the
        // superclass has seen the message.
        switch (message.getHeader().name) {
            case "CollectionUpdate": {
                Log.w("refresh", "MyCollectionFragment 收到CollectionUpdateMessage消息");
                //更新数据
                loadData();
            } break;

            case "CreateCollection": {
                if (message.getBody().extra != null) {
                    IMCollection collection = (IMCollection) message.getBody().extra;
                    if (getAdapter() != null) {
                        // Inserted at position 0 to match the newest-first order that getData
                        // produces.
                        getAdapter().insert(collection, 0);
                    }
                }
            } break;

            case "RenameCollection": {
                if (message.getBody().extra != null) {
                    IMCollection collection = (IMCollection) message.getBody().extra;
                    // Only the first row whose uuid matches is renamed, in place, and the loop
                    // stops there; if no row matches, the list is unchanged but still redrawn.
                    for (int i = 0; i < mDatas.size(); i++) {
                        IMCollection oldCollection = (IMCollection) mDatas.get(i);
                        if (oldCollection.getUuid().equals(collection.getUuid())) {
                            oldCollection.setName(collection.getName());
                            break;
                        }
                    }
                    if (getAdapter() != null) {
                        getAdapter().notifyDataSetChanged();
                    }
                }
            } break;

            case "DeleteCollection": {
                if (message.getBody().extra != null) {
                    // Here extra carries an adapter position boxed as an Integer, not a
                    // collection, and that row is removed directly.
                    int position = (int) message.getBody().extra;
                    if (getAdapter() != null) {
                        getAdapter().remove(position);
                    }
                }
            } break;
        }
    }

    /**
     * Fragment的右上角菜单
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.w("onOptionsItemSelected", "CollectionFragment");
        if (item.getItemId() == R.id.create) {
            // 新建一个Collection
            new MaterialDialog.Builder(mContext)
                    .title(ResourceTool.getString(R.string.NEW))
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .inputRange(1, 20)
                    .input("", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            Log.w("debug", "onInput");
                            CollectionService service = new CollectionService();
                            try {
                                // The new collection is created and broadcast inside try, with the
                                // service closed in finally, so it is released even if creation or
                                // posting throws.
                                IMCollection collection = service.createOrUpdate(input.toString());
                                // Posted on the default EventBus; the "CreateCollection" case
                                // above handles a message whose extra is an IMCollection.
                                EventBus.getDefault().post(new CreateCollectionMessage(collection));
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
        // Returns true for every item, so menu clicks are never passed on to the superclass or the
        // activity.
        return true;
    }

    /**
     * 重写父类的方法，确保显示正确的layout
     */
    @Override
    protected int getLayoutId() {
        return R.layout.recycle_view_fragment_layout;
    }

    /**
     * 开启下拉刷新
     */
    @Override
    protected boolean enablePullToRefresh() {
        return true;
    }

    /**
     * 下拉刷新，获取数据并更新页面
     */
    @Override
    public void onRefresh() {
        AsyncTask<Void, Void, Void> remoteItem = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                OKHttpApi okHttpApi = OKHttpApi.getInstance();
                CollectionService service = new CollectionService();
                try {
                    // Synchronous request, which is why it runs inside doInBackground.
                    OkHttpResponse respond = okHttpApi.checkCollectionUpdateSync();
                    if (respond.success) {
                        String eTag = respond.headers.get("ETag");
                        // A successful response with code 304 stores nothing; any other successful
                        // code parses the body as a JSON array, saves it with the response ETag,
                        // and posts the update that reloads the list.
                        if (respond.code != 304) {
                            service.createFromJsonArray(new JSONArray(respond.body), eTag);
                            EventBus.getDefault().post(new CollectionUpdateMessage());
                        }
                        Log.w("sync", "Collection 有更新--------->>>");
                    } else {
                        // An unsuccessful response is only logged; a 304 there is logged as
                        // "nothing new" and any other code as a failed check.
                        if (respond.code == 304) {
                            Log.w("sync", "Collection 没有更新，跳过检查-------------->>>");
                        } else {
                            Log.w("sync", "Collection 检查更新失败--------->>>");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                } finally {
                    service.close();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs after every path, including errors, so the spinner always stops; the layout
                // may be null if the view is gone.
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        };

        // Runs on the shared default executor from ThreadPoolTool.
        remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }
}
