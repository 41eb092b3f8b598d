package com.dordero.app.view.viewdelegate;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.common.OrbitTool;
import com.dordero.app.view.activities.AddToCollectionActivity;
import com.dordero.app.view.activities.DownloadsActivity;
import com.dordero.app.view.activities.ShareActivity;
import com.dordero.app.view.fragments.sub.DownloadsFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMFolder;
import com.dordero.orbitframework.services.CategoryUpdateService;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders an IMFolder row in a recycler list and handles its popup menu actions. Items that are
 * not IMFolder are left to other delegates by isForViewType.
 */
public class FolderItemDelegate<T> extends MenuItemDelegate<T> {

    /**
     * Used when the body is clicked. Only a DownloadsActivity context leads to a fragment change;
     * any other context only marks the folder read.
     */
    protected Context mContext;

    @Override
    public void onCreated(ViewHolder holder) {
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.document_item_layout;
    }

    @Override
    public int getMenuResId(T bean) {
        return R.menu.folder_item_menu;
    }

    @Override
    public void onShare(final MenuItem item, final ViewHolder holder, final T bean, final int position) {
        if(bean!=null) {
            // The cast is unchecked. isForViewType admits only IMFolder, so beans reaching here
            // are expected to be folders.
            final IMFolder folder = (IMFolder) bean;
            // The child lookup runs off the main thread. Sharing starts on the main thread once
            // the list is back.
            AsyncTask<Void, Void, ArrayList> remoteItem = new AsyncTask<Void, Void, ArrayList>() {
                @Override
                protected ArrayList doInBackground(Void... voids) {
                    ArrayList<IMCollectionItem> children = OrbitTool.findAllItem(folder.getUuid());
                    return children;
                }

                @Override
                protected void onPostExecute(ArrayList items) {
                    super.onPostExecute(items);
                    // A null result skips sharing without any message, but an empty list is still
                    // passed on.
                    if(items!=null) {
                        // The current activity is read when the lookup finishes, not when the menu
                        // was tapped.
                        ShareActivity.share(ContextDelegate.getInstance().getCurrentActivity(), items);
                    }
                }
            };
            // Runs on the shared pool executor instead of AsyncTask's default serial one.
            remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
        }
    }

    @Override
    public void onAddTo(final MenuItem item, final ViewHolder holder, final T bean, final int position) {
        if(bean!=null) {
            final IMFolder folder = (IMFolder) bean;
            // Same background lookup as onShare, but it ends in the add-to-collection screen.
            AsyncTask<Void, Void, ArrayList> remoteItem = new AsyncTask<Void, Void, ArrayList>() {
                @Override
                protected ArrayList doInBackground(Void... voids) {
                    ArrayList<IMCollectionItem> children = OrbitTool.findAllItem(folder.getUuid());
                    return children;
                }

                @Override
                protected void onPostExecute(ArrayList items) {
                    super.onPostExecute(items);
                    if(items!=null) {
                        AddToCollectionActivity.add(ContextDelegate.getInstance().getCurrentActivity(), items);
                    }
                }
            };
            remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
        }
    }

    public FolderItemDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(T item, int position) {
        return item instanceof IMFolder;
    }

    @Override
    protected void acl(PopupMenu popupMenu, T item) {
        if(item!=null){
            IMFolder folder = (IMFolder)item;
            // A folder that is not shareable loses only the share entry; other entries stay
            // visible.
            if(!folder.isShareable()) {
                MenuItem share = popupMenu.getMenu().findItem(R.id.share);
                // findItem returns null when the inflated menu has no share entry.
                if(share!=null){
                    share.setVisible(false);
                }
            }
        }
    }

    @Override
    protected void filterPopupMenu(PopupMenu popupMenu, ViewHolder holder, T bean, int position) {
        super.filterPopupMenu(popupMenu, holder, bean, position);
    }

    @Override
    public void convert(final ViewHolder holder, final T item, final int position) {
        if(item!=null) {
            final IMFolder folder = (IMFolder)item;
            try {
                JSONArray folders = new JSONArray(folder.getFolders());
                // Malformed folder or asset JSON throws here and goes to the catch, so nothing
                // below is bound.
                final JSONArray assets = new JSONArray(folder.getAssets());
                // The tip is cleared first, so it shows only while the folder is unread.
                holder.setRedTipTextShow(R.id.name, false);
                holder.setRedTipText(R.id.name, folder.getName());
                // If the engine has no CategoryUpdateService, no unread mark is shown.
                if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
                    CategoryUpdateService updateService = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);

                    if (!updateService.isRead(folder.getUuid())) {
                        holder.setRedTipTextShow(R.id.name, true);
                    }
                }

                // This lookup runs on the main thread during binding. With no children, the footer
                // is disabled and the menu icon is hidden, so empty folders offer no share or add
                // action.
                ArrayList<IMCollectionItem> items = OrbitTool.findAllItem(folder.getUuid());
                if(items==null||items.size()==0) {
                    holder.setEnable(R.id.foot, false);
                    holder.setVisible(R.id.menu_icon, false);
                } else {
                    holder.setEnable(R.id.foot, true);
                    holder.setVisible(R.id.menu_icon, true);
                }

                // The count comes from findFolder, a separate lookup from findAllItem above. For
                // example, 3 results fill the COLLECTION_FILE_COUNTS format with 3.
                holder.setText(R.id.detail, String.format(ResourceTool.getString(R.string.COLLECTION_FILE_COUNTS), OrbitTool.findFolder(folder.getUuid()).size()));
                holder.setText(R.id.time, TimeTool.getTimeIntervalUtilNow(ContextDelegate.getInstance().getApplication(), folder.getUpdatedAt()));
                holder.setVisible(R.id.flag, false);
                // A cover takes precedence over the asset mosaic, and both header views are
                // hidden.
                if(folder.getCover()!=null){
                    holder.setVisible(R.id.cover, true);
                    holder.setVisible(R.id.collection_header_view, false);
                    holder.setVisible(R.id.asset_header_view, false);
                    // The cover is a JSON object string. A parse failure goes to the catch.
                    IMAsset asset = new IMAsset(new JSONObject(folder.getCover()));
                    // A cover with no meta info or thumbnail leaves the cover view visible with no
                    // image set here.
                    if(asset!=null&&asset.getMetaInfo()!=null&&asset.getMetaInfo().thumbnail!=null){
                        Log.w("debug", "当前封面图url = " + asset.getMetaInfo().thumbnail);
                        holder.setImageResource(R.id.cover, asset.getMetaInfo().thumbnail);
                    }
                } else {
                    // Without a cover, the first three assets fill thumbnail1 to thumbnail3. Each
                    // slot without an asset is hidden, so two assets show thumbnail1 and
                    // thumbnail2 and hide thumbnail3.
                    holder.setVisible(R.id.cover, false);
                    holder.setVisible(R.id.collection_header_view, true);
                    holder.setVisible(R.id.asset_header_view, false);
                    if (assets.length() > 0) {
                        Log.w("debug", "设置第一个缩略图");
                        IMAsset asset = new IMAsset(assets.getJSONObject(0));
                        holder.setVisible(R.id.thumbnail1, true);
                        setImageResource(holder, R.id.thumbnail1, asset);
                    } else {
                        holder.setVisible(R.id.thumbnail1, false);
                    }

                    if (assets.length() > 1) {
                        Log.w("debug", "设置第二个缩略图");
                        IMAsset asset = new IMAsset(assets.getJSONObject(1));
                        holder.setVisible(R.id.thumbnail2, true);
                        setImageResource(holder, R.id.thumbnail2, asset);
                    } else {
                        holder.setVisible(R.id.thumbnail2, false);
                    }

                    if (assets.length() > 2) {
                        Log.w("debug", "设置第三个缩略图");
                        IMAsset asset = new IMAsset(assets.getJSONObject(2));
                        holder.setVisible(R.id.thumbnail3, true);
                        setImageResource(holder, R.id.thumbnail3, asset);
                    } else {
                        holder.setVisible(R.id.thumbnail3, false);
                    }
                }

                // The folder is marked read before navigating, so the red tip is off the next time
                // the row binds.
                holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                    @Override
                    public void onAvoidDoubleClick(View v) {
                        Log.w("debug", "click "+folder.getName());

                        if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
                            CategoryUpdateService updateService = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
                            updateService.updateNodeStatus(folder.getUuid(), true);
                        }

                        // FolderParam carries only the folder's uuid and name into the new
                        // DownloadsFragment.
                        if (mContext instanceof DownloadsActivity) {
                            ((DownloadsActivity) mContext).changeFragment(new DownloadsFragment().setExtra(new FolderParam(folder)));
                        }
                    }
                });

                holder.setOnClickListener(R.id.foot, new AvoidDoubleClickListener() {
                    @Override
                    public void onAvoidDoubleClick(View view) {
                        // The lookup searches within the clicked footer view, so menu_icon must
                        // sit inside it.
                        showPopupMenu(view.findViewById(R.id.menu_icon), holder, item, position);
                    }
                });

                // Follows the same rule as the share entry in acl: the lock shows exactly when the
                // folder is not shareable.
                holder.setVisible(R.id.lock, !folder.isShareable());

            } catch (JSONException e) {
                e.printStackTrace();
                // The error is both printed and reported, and binding stops partway through.
                SentryTool.uploadErrorMessage(e);
            }

        }
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to the enclosing
     * delegate. Values are copied at construction, so later changes to the folder are not seen.
     */
    public class FolderParam {
        public FolderParam(IMFolder folder) {
            uuid = folder.getUuid();
            name = folder.getName();
        }
        public String uuid;
        public String name;
    }

}
