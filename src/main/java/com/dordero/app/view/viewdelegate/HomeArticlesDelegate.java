package com.dordero.app.view.viewdelegate;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.beans.Article;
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

/**
 * Uses the raw ItemViewDelegate type, so items arrive as Object and are cast to Article once
 * isForViewType admits them.
 */
public class HomeArticlesDelegate implements ItemViewDelegate{

    @Override
    public void onCreated(ViewHolder holder) {
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.home_article_item;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return item instanceof Article;
    }

    @Override
    public void convert(ViewHolder holder, final Object item, final int position) {
        if (item!=null) {
            final Article article = (Article) item;
            final ImageView thumbnailView = (ImageView) holder.getView(R.id.article_img);
            final ImageView defaultView = (ImageView) holder.getView(R.id.thumbnail_default);
            final ImageView redView = (ImageView) holder.getView(R.id.flag);
            CategoryUpdateService updateService;
            // Without the service, the flag keeps its previous visibility, since it is only set
            // inside this branch.
            if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
                updateService = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);

                if (!updateService.isRead(article._id)) {
                    redView.setVisibility(View.VISIBLE);
                } else{
                    redView.setVisibility(View.GONE);
                }
            }
            // A null or empty thumbnail both fall back to the default image.
            if (article.thumbnail != null && !"".equals(article.thumbnail)) {
                ImageLoaderTool.getInstance().loadImage(article.thumbnail, thumbnailView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // The default image stays up while loading, on failure and on
                        // cancellation. The real thumbnail replaces it only on completion.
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

            if (article.shareable) {
                holder.setText(R.id.article_desc, article.name);
            } else {
                // The lock string is prepended to the name. Only index 0 is coloured #ffb100;
                // everything from index 1 to the end, including any further lock characters, is
                // #444444.
                String newName = ResourceTool.getString(R.string.lock) + article.name;
                SpannableStringBuilder style=new SpannableStringBuilder(newName);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb100")),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")),1,newName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setStyle(R.id.article_desc, style);
            }

            holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    // Marks the article read and hides the flag at once, without waiting for a
                    // rebind.
                    if (OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class) != null) {
                        CategoryUpdateService updateService = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
                        updateService.updateNodeStatus(article._id, true);
                        redView.setVisibility(View.GONE);
                    }

                    String id = article._id;
                    // With a parent, the opened id becomes "parent/child", so parent "p1" and id
                    // "a9" open "p1/a9". The stats event still records only the article's own id.
                    if (article.parent_id!=null && !"".equals(article.parent_id)) {
                        id = article.parent_id + "/" + article._id;
                    }
                    StatsParamGen.getInstance().localizeStatsParam("home","view_article",article._id, StatsParamGen.StatsValueFactory.createOneKeyValue("name",article.name));
                    WebBrowseActivity.openArticle(ContextDelegate.getInstance().getCurrentActivity(), id);
                }
            });
        }
    }

}
