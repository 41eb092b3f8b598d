package com.dordero.app.view.viewdelegate;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.dordero.app.utility.Utils;
import com.dordero.app.view.adapters.HomeDownloadsAdapter;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.services.CategoryUpdateService;
import com.dordero.orbitframework.toolkit.ImageLoaderTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class HomeDownloadsDelegate implements ItemViewDelegate {

    protected HomeDownloadsAdapter mAdapter;

    public HomeDownloadsDelegate(HomeDownloadsAdapter adapter){
        this.mAdapter = adapter;
    }

    @Override
    public void onCreated(ViewHolder holder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.home_download_item;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return item instanceof IMAsset;
    }

    @Override
    public void convert(ViewHolder holder, Object o, int position) {
        if (o != null) {

            final IMAsset asset = (IMAsset) o;
            String name = "";
            String url = "";
            final Meta meta = asset.getMetaInfo();
            if (meta != null) {
                name = meta.name;
                url = meta.thumbnail;
            }
            int resId = R.drawable.default_unknown;
            if (meta != null) {
                resId = meta.getThumbnailResId();
            }
            final ImageView thumbnailView =  (ImageView)holder.getView(R.id.thumbnail);
            final ImageView defaultView =  (ImageView)holder.getView(R.id.thumbnail_default);
            defaultView.setImageResource(resId);
            final ImageView redView = (ImageView)holder.getView(R.id.flag);

            if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
                CategoryUpdateService categoryUpdateService = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
                if (!categoryUpdateService.isRead(asset.getUuid())) {
                    redView.setVisibility(View.VISIBLE);
                } else {
                    redView.setVisibility(View.GONE);
                }
            }

            if (url != null && !"".equals(url)) {
                ImageLoaderTool.getInstance().loadImage(url, thumbnailView, new ImageLoadingListener() {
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
            if (asset.isShareable()) {
                holder.setText(R.id.name, name);
            } else {
                String title = ResourceTool.getString(R.string.lock) + name;
                SpannableStringBuilder styleTitle = new SpannableStringBuilder(title);
                styleTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb100")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                styleTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setStyle(R.id.name, styleTitle);
            }

            holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {

                    if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
                        CategoryUpdateService categoryUpdateService = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
                        categoryUpdateService.updateNodeStatus(asset.getUuid(), true);
                        redView.setVisibility(View.GONE);
                    }

                    StatsParamGen.getInstance().localizeStatsParam("home", "view_asset", asset.getUuid(), StatsParamGen.StatsValueFactory.createOneKeyValue("name", meta.name));
                    if (meta.mimeType.contains("image")) {
                        Utils.openFile(mAdapter.getDatas(), asset.getUuid());
                    } else {
                        Utils.openFile(asset, asset.getUuid());
                    }


                }
            });


        }
    }
}
