/*
 * Shows a trace list sorted by creation time that fetches shares in pages of 15. Once the loaded
 * data is non-empty, it asks for the trace guide screen to be shown.
 */
package com.dordero.app.view.fragments.sub.trace;

import android.util.Log;

import com.dordero.app.view.activities.guide.GuideTraceActivity;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.ShowCase;

import java.util.List;

public class TraceSortByCreatedFragment extends TraceCommonFragment {

    @Override
    public boolean sortByCreated() {
        return true;
    }

    @Override
    public List<ShowCase> getData() {
        // The guide message is sent only when at least one share comes back, so an empty list does
        // not start the guide.
        List<ShowCase> datas = super.getData();
        if (datas.size() > 0) {
            Log.w("guide_view", "trace 新手引导启动-------->>");
            TraceSortByCreatedFragment.this.sendShowGuideMessage();
        } else {
            Log.w("guide_view", "trace 没有数据， 不开启新手引导-------->>");
        }
        return datas;
    }

    @Override
    protected String getUrl() {
        // With mCurrentPage 2 this yields apiBase followed by
        // /share?size=15&page=2&sort=createdAt.
        return String.format(OrbitCache.apiBase + "/share?size=%1$d&page=%2$d&sort=createdAt", 15, mCurrentPage);
    }

    @Override
    protected String getUrl(int page) {
        return String.format(OrbitCache.apiBase + "/share?size=%1$d&page=%2$d&sort=createdAt", 15, page);
    }

    @Override
    protected Class<?> getShowGuideClass() {
        return GuideTraceActivity.class;
    }
}
