/*
 * Binds a product entry to a home-list row: this delegate takes Products items and fills the
 * thumbnail, the unread flag and the title, then wires the row click. The unread flag is read from
 * CategoryUpdateService, and the click handler updates that same service, so opening a product
 * clears its flag both in the service and on screen. The thumbnail and placeholder views are
 * toggled as a pair, so at each stage of the image load one is shown and the other is gone.
 * Products that are not shareable get a two-color title that starts with a lock string.
 */
package com.dordero.app.view.viewdelegate;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.beans.Products;
import com.dordero.app.view.activities.WebBrowseActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.services.CategoryUpdateService;
import com.dordero.orbitframework.toolkit.ImageLoaderTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class HomeProductDelegate implements ItemViewDelegate {

    @Override
    public void onCreated(ViewHolder holder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.home_product_item;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // The adapter uses this test to send items to this delegate, and any item that is not a
        // Products, including null, returns false.
        return item instanceof Products;
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        // A null item leaves the row exactly as the recycled holder had it.
        if (item != null) {
            final Products products = (Products) item;

            final ImageView thumbnailView =  (ImageView)holder.getView(R.id.thumbnail);
            final ImageView defaultView =  (ImageView)holder.getView(R.id.thumbnail_default);
            final ImageView redView = (ImageView)holder.getView(R.id.flag);

            // The service is looked up from the framework engine, and when it is absent the flag's
            // visibility is left untouched.
            if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
                CategoryUpdateService categoryUpdateService = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
                // isRead is keyed by the product's _id, and an unread product shows the flag.
                if (!categoryUpdateService.isRead(products._id)) {
                    redView.setVisibility(View.VISIBLE);
                } else {
                    redView.setVisibility(View.GONE);
                }
            }


            // A null or empty thumbnail URL skips the loader and shows the placeholder directly.
            if (products.thumbnail != null && !"".equals(products.thumbnail)) {
                // The callbacks keep the real thumbnail hidden until the bitmap arrives, and
                // start, failure and cancel all leave the placeholder showing.
                ImageLoaderTool.getInstance().loadImage(products.thumbnail, thumbnailView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        thumbnailView.setVisibility(View.GONE);
                        defaultView.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        thumbnailView.setVisibility(View.GONE);
                        defaultView.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        thumbnailView.setVisibility(View.VISIBLE);
                        defaultView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        thumbnailView.setVisibility(View.GONE);
                        defaultView.setVisibility(View.VISIBLE);

                    }
                });
            } else {
                thumbnailView.setVisibility(View.GONE);
                defaultView.setVisibility(View.VISIBLE);
            }
            if (products.shareable) {
                holder.setText(R.id.name, products.name);
            } else {
                // The first span colors only index 0 and the second colors the rest. For example,
                // a one-character lock string and the 7-character name "Catalog" give a title of
                // length 8: index 0 gets #ffb100 and indexes 1 to 7 get #444444.
                String title = ResourceTool.getString(R.string.lock) + products.name;
                SpannableStringBuilder styleTitle = new SpannableStringBuilder(title);
                styleTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb100")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                styleTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setStyle(R.id.name, styleTitle);
            }
            holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {

                    // Marks the product read in the service before navigating, then hides the flag
                    // directly so the row updates without waiting for a rebind.
                    if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
                        CategoryUpdateService categoryUpdateService = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
                        categoryUpdateService.updateNodeStatus(products._id, true);
                        redView.setVisibility(View.GONE);
                    }

                    // Records a "view_product" stat under "home" with the product id, and the
                    // product name as the single key-value pair.
                    StatsParamGen.getInstance().localizeStatsParam("home", "view_product", products._id, StatsParamGen.StatsValueFactory.createOneKeyValue("name", products.name));
                    // Opens the product by id from the activity that is current when the row is
                    // clicked, not one captured at bind time.
                    WebBrowseActivity.openProduct(ContextDelegate.getInstance().getCurrentActivity(), products._id);
                }
            });




        }
    }
}
