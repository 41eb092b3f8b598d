/*
 * Abstract base for list-row delegates that open a popup menu per item and route the chosen entry
 * to action hooks that subclasses can override. showPopupMenu inflates the subclass's menu for the
 * item and lets filterPopupMenu and acl adjust it. It then sends each click to
 * onPopupMenuItemClick, which dispatches to onShare, onAddTo, onDelete or onDownload. Share and
 * add-to run only through GroupControl's permission check, and the free and anonymous permission
 * callbacks hide those two entries on the menu held in mPopupMenu. Two setImageResource helpers
 * choose between a thumbnail URL and a drawable resource for collection items and assets.
 */
package com.dordero.app.view.viewdelegate;

import android.support.annotation.CallSuper;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.modules.permission.GroupControl;
import com.dordero.app.modules.permission.LoginPermissionCallback;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.modules.permission.IPermissionControl;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

public abstract class MenuItemDelegate<T> implements ItemViewDelegate<T>, IPopupMenuListener<T>, IMenuClickListener<T>, IPermissionControl {

    /**
     * Holds the most recently shown menu, and each showPopupMenu call replaces it. The permission
     * callbacks act only on this menu and do nothing while it is null.
     */
    PopupMenu mPopupMenu;

    protected void showPopupMenu(View view, final ViewHolder holder, final T t, final int position) {
        // The menu is anchored to the clicked view but uses the main activity's activity as its
        // context.
        mPopupMenu = new PopupMenu(ContextDelegate.getInstance().getMainActivity().getActivity(), view);
        mPopupMenu.getMenuInflater().inflate(getMenuResId(t), mPopupMenu.getMenu());
        // Filtering runs after inflation and before the listener is set and the menu is shown, so
        // subclasses can change entries before the user sees them.
        filterPopupMenu(mPopupMenu, holder, t, position);
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The holder, item and position are captured when the menu is shown, so a click
                // refers to the row as it was when the menu opened.
                return onPopupMenuItemClick(item, holder, t, position);
            }
        });
        mPopupMenu.show();
    }


    /**
     * Subclasses choose the menu resource per item, and it is inflated into the PopupMenu.
     */
    public abstract int getMenuResId(T t);

    @Override
    public boolean onPopupMenuItemClick(final MenuItem item, final ViewHolder holder, final T t, final int position) {
        // Share and add-to are deferred until GroupControl calls onPayingPermission on the
        // callback, and if it never does, the action does not run. Delete and download dispatch at
        // once, and an id matching none of the four does nothing.
        if (item.getItemId() == R.id.share) {
            GroupControl.getInstance().applyPermission(new LoginPermissionCallback() {
                @Override
                public void onPayingPermission() {
                    MenuItemDelegate.this.onShare(item, holder, t, position);
                }
            });
        } else if (item.getItemId() == R.id.addTo) {
            GroupControl.getInstance().applyPermission(new LoginPermissionCallback() {
                @Override
                public void onPayingPermission() {
                    MenuItemDelegate.this.onAddTo(item, holder, t, position);
                }
            });
        } else if (item.getItemId() == R.id.delete) {
            onDelete(item, holder, t, position);
        } else if (item.getItemId() == R.id.download) {
            onDownload(item, holder, t, position);
        }
        // Returns false whichever branch ran.
        return false;
    }

    /**
     * The four action hooks do nothing here, so subclasses override only the actions their menus
     * contain.
     */
    @Override
    public void onShare(MenuItem item, ViewHolder holder, T d, int position) {

    }

    @Override
    public void onAddTo(MenuItem item, ViewHolder holder, T d, int position) {

    }

    @Override
    public void onDownload(MenuItem item, ViewHolder holder, T d, int position) {

    }

    @Override
    public void onDelete(MenuItem item, ViewHolder holder, T d, int position) {

    }

    /**
     * Overrides must call super, or the acl step is skipped.
     */
    @CallSuper
    protected void filterPopupMenu(PopupMenu popupMenu, ViewHolder holder, T t, int position) {
        acl(popupMenu, t);
    }

    protected void acl(final PopupMenu popupMenu, T t) {

    }


    /**
     * Disabling sets the menu icon INVISIBLE rather than GONE, so the icon keeps its layout space.
     */
    protected void enableMenu(ViewHolder viewHolder, boolean enable) {
        if (enable) {
            viewHolder.setEnable(R.id.foot, true);
            viewHolder.setVisible(R.id.menu_icon, View.VISIBLE);
        } else {
            viewHolder.setEnable(R.id.foot, false);
            viewHolder.setVisible(R.id.menu_icon, View.INVISIBLE);
        }

    }

    @Override
    public void onPayingPermission() {
    }


    /**
     * findItem returns null when the inflated menu has no such entry, which is why each entry is
     * checked before it is hidden.
     */
    @Override
    public void onFreePermission() {
        if (mPopupMenu != null) {
            MenuItem share = mPopupMenu.getMenu().findItem(R.id.share);
            if (share != null) {
                share.setVisible(false);
            }
            MenuItem addTo = mPopupMenu.getMenu().findItem(R.id.addTo);
            if (addTo != null) {
                addTo.setVisible(false);
            }
        }
    }


    @Override
    public void onAnonymousPermission() {
        if (mPopupMenu != null) {
            MenuItem share = mPopupMenu.getMenu().findItem(R.id.share);
            if (share != null) {
                share.setVisible(false);
            }
            MenuItem addTo = mPopupMenu.getMenu().findItem(R.id.addTo);
            if (addTo != null) {
                addTo.setVisible(false);
            }
        }
    }



    /**
     * A "file" item whose meta has no thumbnail uses meta.getThumbnailResId(). A "file" item with
     * no asset or meta, or a non-file item with a null thumbnail, gets default_unknown. An empty
     * thumbnail string also falls through to the resource id.
     */
    public static void setImageResource(ViewHolder holder, int viewId, IMCollectionItem imCollectionItem) {
        String thumbnailUrl = null;
        int resId = R.drawable.default_unknown;
        if ("file".equals(imCollectionItem.getType())) {
            if (imCollectionItem.getAsset() != null && imCollectionItem.getAsset().getMetaInfo() != null) {
                Meta meta = imCollectionItem.getAsset().getMetaInfo();
                if (meta.thumbnail != null && meta.thumbnail.length() > 0) {
                    thumbnailUrl = meta.thumbnail;
                } else {
                    resId = meta.getThumbnailResId();
                }

            }
        } else if (imCollectionItem.getThumbnail() != null) {
            thumbnailUrl = imCollectionItem.getThumbnail();
            holder.setImageResource(viewId, thumbnailUrl);
        }
        if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
            holder.setImageResource(viewId, thumbnailUrl);
        } else {
            holder.setImageResource(viewId, resId);
        }
    }

    /**
     * A null asset or null meta sets nothing and leaves the view's previous image in place.
     */
    protected void setImageResource(ViewHolder holder, int viewId, IMAsset asset) {
        if (asset != null) {
            Meta meta = asset.getMetaInfo();
            if (meta != null) {
                if (meta.thumbnail != null && meta.thumbnail.length() > 0) {
                    holder.setImageResource(viewId, meta.thumbnail);
                } else {
                    holder.setImageResource(viewId, meta.getThumbnailResId());
                }
            }
        }
    }

}
