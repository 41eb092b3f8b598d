/*
 * Shows collection items as list rows, either files backed by an asset or links, and handles the
 * share, add-to, download and delete actions of each row's popup menu, which MenuItemDelegate
 * calls back into. mOpenType selects how delete behaves: Downloads mode removes only the local
 * copy, AllFile mode asks for confirmation when collections still hold the item, and any other
 * mode removes the item through doDelete. Whether a file is stored locally is found by hashing its
 * meta url and checking Downloader's target file; the same test drives the row's flag, the menu's
 * download and delete entries and the cleanup on delete. Database and file work runs on
 * ThreadPoolTool's default executor, and the results go out as EventBus messages. Flag updates
 * from download callbacks are posted through mHandler, which exists only once onCreated has run.
 */
package com.dordero.app.view.viewdelegate;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.callback.IAssetDownloadCallBack;
import com.dordero.app.message.AllFileUpdateMessage;
import com.dordero.app.message.CollectionUpdateMessage;
import com.dordero.app.message.DeleteAllFileItemMessage;
import com.dordero.app.message.DeleteCollectionItemMessage;
import com.dordero.app.message.DownloadsAssetUpdateMessage;
import com.dordero.app.message.UploadsAssetUpdateMessage;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.activities.AddToCollectionActivity;
import com.dordero.app.view.activities.ShareActivity;
import com.dordero.app.view.activities.WebBrowseActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.modules.dataservice.CacheService;
import com.dordero.orbitframework.modules.dataservice.CollectionItemService;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.modules.dataservice.DownloadsService;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;
import com.dordero.orbitframework.modules.downloader.DownloadTask;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.modules.downloader.callback.AssetDownloadCallback;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.services.CategoryUpdateService;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.DeviceInfoTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Every handler casts T to IMCollectionItem; isForViewType accepts only IMCollectionItem, so the
 * casts hold for rows the adapter routes here.
 */
public class AssetItemDelegate<T> extends MenuItemDelegate<T> {

    protected String mFolderId;

    /**
     * When set, delete removes the item from this collection only; when null, delete acts on the
     * item in every collection that holds it.
     */
    protected IMCollection mCurrentCollection;
    /**
     * Used on an image tap to gather every image in the list for the viewer; when it is null, only
     * the tapped image opens.
     */
    protected MultiItemTypeAdapter mAdapter;
    /**
     * Holds one of the OpenType constants or null; null and any unmatched value take the plain
     * doDelete path.
     */
    protected String mOpenType;
    /**
     * Created in onCreated and used to post row flag changes from download callbacks; while it is
     * null those changes are skipped.
     */
    protected Handler mHandler;

    /**
     * Keyed by a link item's resource id. Only the presence of a key is checked, never its Boolean
     * value, and a present key marks the link as not shareable.
     */
    protected HashMap<String, Boolean> mShareableMap = new HashMap<>();

    /**
     * Constant values compared against mOpenType with equals, so the string passed to the
     * constructor must match one of them exactly.
     */
    public static class OpenType {
        public static final String AllFile = "AllFile";
        public static final String Downloads = "Downloads";
        public static final String Uploads = "Uploads";
    }

    /**
     * Leaves mAdapter, mCurrentCollection and mOpenType null, so delete goes straight to doDelete
     * and image taps open only the tapped image.
     */
    public AssetItemDelegate() {

    }

    /**
     * Stores the caller's map reference, so later changes the caller makes are seen here. It must
     * not be null while link rows with a resource id are bound or their menu is opened, because
     * containsKey is called on it.
     */
    public void updateShareableMap(HashMap<String, Boolean> shareableMap) {
        mShareableMap = shareableMap;
    }

    public AssetItemDelegate(MultiItemTypeAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * Per-collection list: doDelete removes the item from this collection.
     */
    public AssetItemDelegate(MultiItemTypeAdapter adapter, IMCollection collection) {
        this(adapter);
        mCurrentCollection = collection;
    }

    /**
     * Type should be an OpenType constant; it chooses the delete behaviour in onDelete and delete.
     */
    public AssetItemDelegate(MultiItemTypeAdapter adapter, String type) {
        this(adapter);
        mOpenType = type;
    }

    /**
     * Every row uses the same menu; filterPopupMenu and acl then hide entries that do not apply to
     * the item.
     */
    @Override
    public int getMenuResId(T collectionItem) {
        return R.menu.asset_item_menu;
    }

    @Override
    public void onShare(MenuItem item, final ViewHolder holder, final T collectionItem, final int position) {
        if (collectionItem != null) {
            IMCollectionItem imCollectionItem = (IMCollectionItem) collectionItem;
            ShareActivity.share(ContextDelegate.getInstance().getCurrentActivity(), imCollectionItem);
        }
    }

    @Override
    public void onAddTo(MenuItem item, ViewHolder holder, T collectionItem, int position) {
        if (collectionItem != null) {
            IMCollectionItem imCollectionItem = (IMCollectionItem) collectionItem;
            AddToCollectionActivity.add(ContextDelegate.getInstance().getCurrentActivity(), imCollectionItem);
        }
    }

    @Override
    public void onDownload(MenuItem item, final ViewHolder holder, T collectionItem, int position) {
        if (collectionItem == null) {
            return;
        }
        IMCollectionItem imCollectionItem = (IMCollectionItem) collectionItem;
        final IMAsset asset = imCollectionItem.getAsset();
        final Meta meta = asset != null ? asset.getMetaInfo() : null;
        // Taken at the tap, before any confirmation dialog, so the duration recorded in download
        // stats includes time spent in the mobile-data prompt.
        final long startTime = System.currentTimeMillis();

        if (asset != null && meta != null) {
            // Offline shows an error with an OK button that does nothing, and the download is not
            // queued.
            if (!NetworkTool.isNetworkAvailable(ContextDelegate.getInstance().getCurrentActivity())) {
                new MaterialDialog.Builder(ContextDelegate.getInstance().getCurrentActivity())
                        .content(ResourceTool.getString(R.string.ERROR_OFFLINE))
                        .positiveText(R.string.OK)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
            } else if (meta.getSize() >= DeviceInfoTool.getRomAvailableSize()) {
                // Uses >=, so a file exactly the size of the free space is refused: 50 MB needed
                // with 50 MB free shows the out-of-space message.
                new MaterialDialog.Builder(ContextDelegate.getInstance().getCurrentActivity()).content(ResourceTool.getString(R.string.SYNC_ERROR_SPACE_NOT_ENOUGH))
                        .positiveText(R.string.OK)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
            } else {
                // On mobile data, the download waits for a non-cancelable confirmation. OK starts
                // it and Cancel drops it.
                if (NetworkTool.NetworkType.MOBILE.equals(NetworkTool.getNetworkType(ContextDelegate.getInstance().getCurrentActivity()))) {
                    new MaterialDialog.Builder(ContextDelegate.getInstance().getCurrentActivity())
                            .content(ResourceTool.getString(R.string.ERROR_NON_WIFI_SYNC))
                            .cancelable(false)
                            .positiveText(R.string.OK)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    download(asset, holder, startTime);
                                }
                            })
                            .negativeText(R.string.CANCEL)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();
                } else {
                    // Wifi and any other non-mobile type download without asking.
                    download(asset, holder, startTime);
                }
            }
        }
    }

    @Override
    public void onDelete(MenuItem item, final ViewHolder holder, T collectionItem, final int position) {
        if (collectionItem == null) {
            return;
        }
        final IMCollectionItem imCollectionItem = (IMCollectionItem) collectionItem;

        if (OpenType.Downloads.equals(mOpenType)) {
            //在下载文件中删除的是本地缓存的文件
            if ("file".equals(imCollectionItem.getType())) {
                // Only file items are handled in Downloads mode; link items fall through and
                // nothing happens.
                final IMAsset asset = imCollectionItem.getAsset();
                final Meta meta = asset.getMetaInfo();
                // Runs off the UI thread because it touches the cache and downloads stores and the
                // file system.
                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        CacheService cacheService = new CacheService();
                        DownloadsService downloadsService = new DownloadsService();
                        // The cache record is keyed by url and the downloads record by asset uuid.
                        // Both services are closed in finally even if a delete throws.
                        try {
                            cacheService.delete(meta.url);
                            downloadsService.delete(asset.getUuid());
                        } finally {
                            cacheService.close();
                            downloadsService.close();
                        }
                        //删除本地缓存文件
                        String url = meta.url;
                        // The file name comes from hashing the url, the same rule convert and
                        // filterPopupMenu use, so the file found here is the one they check.
                        String targetFileName = BaseTool.getHashString(url);
                        File file = Downloader.getInstance().getTargetFile(targetFileName);
                        if (file.exists()) {
                            file.delete();
                            Log.w("sync", "删除文件");
                        }
                        // Posted from the background thread once the records and the file are
                        // gone, so listeners see the updated state.
                        EventBus.getDefault().post(new DownloadsAssetUpdateMessage(asset.getUuid()));
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Runs after the background work finishes and hides the row's downloaded
                        // flag so the row matches the removed file.
                        super.onPostExecute(aVoid);
                        //删除下载已同步了标志
                        holder.setVisible(R.id.flag, false);
                    }
                };
                asyncTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
            }
        } else {
            delete(imCollectionItem, position);
        }
    }

    @Override
    protected void filterPopupMenu(PopupMenu popupMenu, ViewHolder holder, T collectionItem, int position) {
        super.filterPopupMenu(popupMenu, holder, collectionItem, position);
        if (collectionItem != null) {
            IMCollectionItem item = (IMCollectionItem) collectionItem;
            if (item.getType().equals("file")) {
                IMAsset asset = item.getAsset();
                if (asset != null) {
                    Meta meta = asset.getMetaInfo();

                    MenuItem delete = popupMenu.getMenu().findItem(R.id.delete);

                    // When the url or meta is missing, download and delete keep whatever
                    // visibility the parent left.
                    if (meta != null && meta.url != null) {
                        String targetFileName = BaseTool.getHashString(meta.url);
                        File file = Downloader.getInstance().getTargetFile(targetFileName);
                        // A local copy exists, so download is hidden, and in Downloads mode delete
                        // is offered to remove that copy.
                        if (file.exists()) {
                            MenuItem download = popupMenu.getMenu().findItem(R.id.download);
                            if (download != null) {
                                download.setVisible(false);
                            }
                            if (delete != null && OpenType.Downloads.equals(mOpenType)) {
                                delete.setVisible(true);
                            }
                        } else {
                            // No local copy, so in Downloads mode there is nothing to delete and
                            // the entry is hidden.
                            if (delete != null && OpenType.Downloads.equals(mOpenType)) {
                                delete.setVisible(false);
                            }
                        }
                    }

                    // Share is hidden for assets marked not shareable, whether or not they are
                    // downloaded.
                    if (!asset.isShareable()) {
                        MenuItem share = popupMenu.getMenu().findItem(R.id.share);
                        if (share != null) {
                            share.setVisible(false);
                        }
                    }
                }
            } else {
                // Links have no file to download, so the entry is always hidden for them.
                MenuItem download = popupMenu.getMenu().findItem(R.id.download);
                if (download != null) {
                    download.setVisible(false);
                }

                // A link with no resource id stays shareable; with one, it is shareable unless
                // mShareableMap has that key.
                boolean isShareable = true;
                if (null != item.getResourceId()) {
                    isShareable = !mShareableMap.containsKey(item.getResourceId());
                }

                MenuItem share = popupMenu.getMenu().findItem(R.id.share);
                if (share != null) {
                    share.setVisible(isShareable);
                }
            }
        }
    }

    @Override
    protected void acl(PopupMenu popupMenu, T collectionItem) {
        if (collectionItem != null) {
            IMCollectionItem item = (IMCollectionItem) collectionItem;
            if (item.getType().equals("file")) {
                IMAsset asset = item.getAsset();
                if (asset != null) {
                    if (!asset.isShareable()) {
                        MenuItem share = popupMenu.getMenu().findItem(R.id.share);
                        if (share != null) {
                            share.setVisible(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * In AllFile mode, the user confirms first when any live collection still holds the item;
     * other modes delete at once.
     */
    protected void delete(final IMCollectionItem imCollectionItem, final int position) {
        //AllFile编辑模式下的删除处理
        if (OpenType.AllFile.equals(mOpenType)) {
            final CollectionService collectionService = new CollectionService();
            try {
                // Queries run on the calling thread and the service is closed in finally. The
                // dialog callbacks use only the item and position, never this service, so closing
                // it before the user answers leaves them working.
                RealmResults<IMCollection> allCollections = collectionService.findAllExceptDelete();
                final ArrayList<IMCollection> existCollection = new ArrayList<>();
                //查询包含这个资源的文件夹数量
                for (int i = 0; i < allCollections.size(); i++) {
                    IMCollection collection = allCollections.get(i);
                    if (collection.hasItem(imCollectionItem)) {
                        // Only the count of this list is used here, for the dialog text.
                        existCollection.add(collectionService.getUnManagedObject(allCollections.get(i)));
                    }
                }

                // The count fills the message format; for example, three holding collections
                // produce a message with 3.
                if (existCollection.size() > 0) {
                    //弹出删除所有
                    new MaterialDialog.Builder(ContextDelegate.getInstance().getCurrentActivity())
                            .content(String.format(ResourceTool.getString(R.string.HINT_REMOVE_FROM_COLLECTION), existCollection.size()))
                            .positiveText(R.string.DELETE)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    doDelete(imCollectionItem, position);
                                }
                            })
                            .negativeText(R.string.CANCEL)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();
                } else {
                    // No collection holds the item, so there is nothing to warn about and it is
                    // deleted directly.
                    doDelete(imCollectionItem, position);
                }
            } finally {
                collectionService.close();
            }
        } else {
            doDelete(imCollectionItem, position);
        }
    }

    /**
     * UI messages are posted before the background work starts, so the row leaves the list at once
     * while the stores are updated afterwards.
     */
    protected void doDelete(final IMCollectionItem collectionItem, final int position) {
        EventBus.getDefault().post(new CollectionUpdateMessage());
        // The message type tells the list which data set to remove the position from: a collection
        // view or the all-files view.
        if (mCurrentCollection != null) {
            EventBus.getDefault().post(new DeleteCollectionItemMessage(position));
        } else {
            EventBus.getDefault().post(new DeleteAllFileItemMessage(position));
        }

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CollectionItemService collectionItemService = new CollectionItemService();
                CollectionService collectionService = new CollectionService();
                try {
                    // Collection view: the item is removed from this collection and deleted
                    // outright only if no other live collection still holds it. For example, with
                    // the item in A and B, deleting it from A keeps the item because B still has
                    // it.
                    if (mCurrentCollection != null) {
                        collectionService.remove(mCurrentCollection.getUuid(), collectionItem.getUuid());
                        RealmResults<IMCollection> allCollections = collectionService.findAllExceptDelete();
                        boolean hasExisted = false;
                        for (int i = 0; i < allCollections.size(); i++) {
                            IMCollection collection = allCollections.get(i);
                            if (collection.hasItem(collectionItem)) {
                                hasExisted = true;
                                break;
                            }
                        }
                        if (!hasExisted) {
                            collectionItemService.delete(collectionItem);
                            // Sent only when the item record itself was deleted, so the all-files
                            // list can drop it.
                            EventBus.getDefault().post(new AllFileUpdateMessage());
                        }
                    } else {
                        // All-files view: the item is removed from every collection holding it,
                        // then its own record is deleted, and a file item also loses its local
                        // copy.
                        RealmResults<IMCollection> allCollections = collectionService.findAllExceptDelete();
                        ArrayList<IMCollection> existCollection = new ArrayList<>();
                        //查询包含这个资源的文件夹数量
                        for (int i = 0; i < allCollections.size(); i++) {
                            IMCollection collection = allCollections.get(i);
                            if (collection.hasItem(collectionItem)) {
                                // The unmanaged copies are what deleteItemForAll receives.
                                existCollection.add(collectionService.getUnManagedObject(allCollections.get(i)));
                            }
                        }

                        collectionService.deleteItemForAll(existCollection, collectionItem);
                        collectionItemService.delete(collectionItem);
                        if ("file".equals(collectionItem.getType())) {
                            clearFile(collectionItem.getAsset());
                        }
                    }
                } finally {
                    // Both services are closed whatever happens in the branches above.
                    collectionItemService.close();
                    collectionService.close();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };
        asyncTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    /**
     * Shows a 0 to 100 progress dialog while the task runs. Downloader's callbacks update the
     * dialog, the row flag, EventBus listeners and stats.
     */
    private void download(final IMAsset asset, final ViewHolder holder, final long startTime) {
        final Meta meta = asset.getMetaInfo();
        final ProgressDialog progressDialog = new ProgressDialog(ContextDelegate.getInstance().getCurrentActivity());
        progressDialog.setMessage(ResourceTool.getString(R.string.DOWNLOADING));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // The Cancel button stops the queued task before dismissing; the null second argument is
        // passed to cancelTask as shown.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ResourceTool.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Downloader.getInstance().cancelTask(asset, null);
                progressDialog.dismiss();
            }
        });
        progressDialog.setCancelable(true);
        // Touches outside the dialog do not dismiss it while the download runs.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        DownloadTask task = new DownloadTask(asset, new AssetDownloadCallback() {
            @Override
            public void onProgress(DownloadProgress downloadProgress) {
                super.onProgress(downloadProgress);
                String status = downloadProgress.getStatus();
                double progress = downloadProgress.getProgress();

                // Progress is scaled by 100 to fit setMax(100), so a value of 0.42 shows 42.
                progressDialog.setProgress((int) (progress * 100));

                // Only the downloaded and failed statuses end the dialog; every other status just
                // moves the bar.
                if (status.equals("downloaded")) {
                    progressDialog.dismiss();
                    // The flag change is posted through mHandler, which was created in onCreated,
                    // so it runs on that Handler's thread rather than the callback's.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                //显示已下载标记
                                holder.setVisible(R.id.flag, true);
                            }
                        });
                    }

                    //广播资源下载完毕
                    EventBus.getDefault().post(new UploadsAssetUpdateMessage(asset.getUuid()));
                    // Both upload and download views are told about the uuid so each can refresh
                    // its row.
                    EventBus.getDefault().post(new DownloadsAssetUpdateMessage(asset.getUuid()));
                    // Records a successful download with the start time taken at the tap and the
                    // file name from meta.
                    StatsParamGen.getInstance().localizeStatsParam("asset", "download", mAssetId, StatsParamGen.StatsValueFactory.createDownloadValue(true, startTime, meta.name));
                }else if (status.equals("failed")) {
                    progressDialog.dismiss();
                    // Failure closes the dialog and records an unsuccessful download with the same
                    // start time; the row flag is left as it was.
                    StatsParamGen.getInstance().localizeStatsParam("asset", "download", mAssetId, StatsParamGen.StatsValueFactory.createDownloadValue(false, startTime, meta.name));
                }
            }
        }, true);

        // The task runs under Downloader; this method returns as soon as it is queued.
        Downloader.getInstance().addTask(task);
    }

    @Override
    public void onCreated(ViewHolder viewHolder) {
        mHandler = new Handler();
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.document_item_layout;
    }

    @Override
    public boolean isForViewType(T item, int position) {
        // Routes every IMCollectionItem row to this delegate, whatever its type field says.
        boolean isFor = item instanceof IMCollectionItem;
        return isFor;
    }

    @Override
    public void convert(final ViewHolder holder, T t, final int position) {
        if (t != null) {

            final IMCollectionItem collectionItem = (IMCollectionItem) t;
            holder.setVisible(R.id.collection_header_view, false);
            holder.setVisible(R.id.asset_header_view, true);

            holder.setRedTipTextShow(R.id.name, false);

            // Defaults used when the item has no meta or title; the fallback icon is used whenever
            // no thumbnail url is found.
            String name = "";
            String thumbnail = "";
            int thumbnailId = R.drawable.default_unknown;

            if ("file".equals(collectionItem.getType())) {
                if (collectionItem.getAsset() != null) {
                    // enableReadTip is false here, so the unread mark appears only in subclasses
                    // that override it and only while the framework provides a
                    // CategoryUpdateService.
                    if (enableReadTip() && ((CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class)) != null) {
                        CategoryUpdateService service = ((CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class));
                        if (!service.isRead(collectionItem.getAsset().getUuid())) {
                            holder.setRedTipTextShow(R.id.name, true);
                        }
                    }

                    Meta meta = collectionItem.getAsset().getMetaInfo();
                    if (meta != null) {
                        name = meta.name;
                        thumbnail = meta.thumbnail;
                        // The resource icon from meta is only the fallback; a non-empty thumbnail
                        // url wins further down.
                        thumbnailId = meta.getThumbnailResId();
                        holder.setText(R.id.detail, meta.getSizeMB());
                        holder.setText(R.id.time, TimeTool.getTimeIntervalUtilNow(ContextDelegate.getInstance().getApplication(), meta.createdAt));
                        String url = meta.url;
                        if (url != null) {
                            String targetFileName = BaseTool.getHashString(url);
                            File file = Downloader.getInstance().getTargetFile(targetFileName);
                            // The flag shows whether the hashed target file exists right now,
                            // matching the check in filterPopupMenu.
                            holder.setVisible(R.id.flag, file.exists());
                        }
                    }
                }
                // The lock shows only for file items with an asset that is not shareable.
                holder.setVisible(R.id.lock, collectionItem.getAsset() != null && !collectionItem.getAsset().isShareable());
            } else {
                if (collectionItem.getTitle() != null) {
                    name = collectionItem.getTitle();
                }
                if (collectionItem.getThumbnail() != null) {
                    thumbnail = collectionItem.getThumbnail();
                }

                // Same rule as in filterPopupMenu: a link is locked only when its resource id is a
                // key in mShareableMap.
                boolean isShareable = true;
                if (null != collectionItem.getResourceId()){
                    isShareable = !mShareableMap.containsKey(collectionItem.getResourceId());
                }
                Log.w("imlink", "collectionItem.getResourceId() = " + collectionItem.getResourceId());
                holder.setVisible(R.id.lock, !isShareable);
                holder.setText(R.id.detail, ResourceTool.getString(R.string.ASSET_TYPE_LINK));
                // Links have no creation time to show, so the time view is hidden.
                holder.setVisible(R.id.time, false);
            }

            holder.setRedTipText(R.id.name, name);

            // A non-empty thumbnail url is preferred; otherwise the resource id is used, which for
            // links is always the default icon.
            if (thumbnail != null && thumbnail.length() > 0) {
                holder.setImageResource(R.id.asset_header_view, thumbnail);
            } else {
                holder.setImageResource(R.id.asset_header_view, thumbnailId);
            }

            // AvoidDoubleClickListener keeps a quick double tap from opening the item twice.
            holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    Log.w("debug", "点击");
                    if ("file".equals(collectionItem.getType())) {
                        final IMAsset currentAsset = collectionItem.getAsset();
                        if (currentAsset != null && enableReadTip() && ((CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class)) != null) {
                            CategoryUpdateService service = ((CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class));
                            // Opening a file marks it read when read tips are on, so the red tip
                            // is gone the next time the row is bound.
                            service.updateNodeStatus(currentAsset.getUuid(), true);
                        }

                        if (currentAsset != null && currentAsset.getMetaInfo() != null && currentAsset.getMetaInfo().mimeType != null) {
                            // Images open together: all image assets in the list, in list order,
                            // go to the viewer, which starts at the tapped uuid. Items without a
                            // mime type are skipped.
                            if (currentAsset.getMetaInfo().mimeType.contains("image")) {
                                ArrayList<IMAsset> openItems = new ArrayList<>();
                                if (mAdapter != null) {
                                    // Raw cast of the adapter's data to ArrayList of T; each
                                    // element is checked with instanceof before use.
                                    ArrayList<T> datas = (ArrayList) mAdapter.getDatas();
                                    for (int i = 0; i < datas.size(); i++) {
                                        if (datas.get(i) instanceof IMCollectionItem) {
                                            IMCollectionItem item = (IMCollectionItem) datas.get(i);
                                            if ("file".equals(item.getType())) {
                                                IMAsset asset = item.getAsset();
                                                if (asset != null && asset.getMetaInfo() != null && asset.getMetaInfo().mimeType != null && asset.getMetaInfo().mimeType.contains("image")) {
                                                    openItems.add(asset);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    openItems.add(currentAsset);
                                }
                                Utils.openFile(openItems, collectionItem.getAsset().getUuid());

                            } else {
                                // Other files open through Utils.openFile with a callback. On a
                                // result it refreshes the all-files list and posts the downloaded
                                // flag through mHandler.
                                Utils.openFile(currentAsset, currentAsset.getUuid(), new IAssetDownloadCallBack() {
                                    @Override
                                    public void onResult(boolean result, String uuid) {
                                        EventBus.getDefault().post(new AllFileUpdateMessage());
                                        if (mHandler != null) {
                                            mHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    //显示已下载标记
                                                    holder.setVisible(R.id.flag, true);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // Link rows open their href in the in-app browser; a null href makes the
                        // tap do nothing.
                        if (collectionItem.getHref() != null) {
                            WebBrowseActivity.open(ContextDelegate.getInstance().getCurrentActivity(), collectionItem.getHref());
                        }
                    }
                }
            });


            // Tapping the footer opens the popup anchored on the menu icon inside the tapped view,
            // passing the same item and position that delete later uses.
            holder.setOnClickListener(R.id.foot, new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    showPopupMenu(v.findViewById(R.id.menu_icon), holder, t, position);
                }
            });
        }
    }

    /**
     * Hook for subclasses: returning true turns on unread marks in convert and marking items read
     * on tap.
     */
    protected boolean enableReadTip() {
        return false;
    }

    /**
     * Same cleanup as the Downloads-mode delete, but run on the caller's thread (doDelete's
     * background task) and announced with UploadsAssetUpdateMessage.
     */
    protected void clearFile(IMAsset asset) {
        if (asset != null) {
            Meta meta = asset.getMetaInfo();
            CacheService cacheService = new CacheService();
            DownloadsService downloadsService = new DownloadsService();
            try {
                // Records are removed before the file; both services are closed in finally even if
                // a delete throws.
                cacheService.delete(meta.url);
                downloadsService.delete(asset.getUuid());
            } finally {
                cacheService.close();
                downloadsService.close();
            }
            //删除本地缓存文件
            String url = meta.url;
            // The same hashed name rule locates the file written by Downloader, so the copy shown
            // by the row flag is the one removed.
            String targetFileName = BaseTool.getHashString(url);
            File file = Downloader.getInstance().getTargetFile(targetFileName);
            if (file.exists()) {
                file.delete();
                Log.w("sync", "删除文件");
            }
            EventBus.getDefault().post(new UploadsAssetUpdateMessage(asset.getUuid()));
        }
    }
}
