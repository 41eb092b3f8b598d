/*
 * Same paged share list as the created-time variant, but sorted by update time and without the
 * guide override.
 */
package com.dordero.app.view.fragments.sub.trace;

import com.dordero.orbitframework.cache.OrbitCache;

public class TraceSortByUpdatedFragment extends TraceCommonFragment{
    @Override
    public boolean sortByCreated() {
        return false;
    }

    @Override
    protected String getUrl() {
        // The page size is fixed at 15; only the page number changes between requests.
        return String.format(OrbitCache.apiBase + "/share?size=%1$d&page=%2$d&sort=updatedAt", 15, mCurrentPage);
    }

    @Override
    protected String getUrl(int page) {
        return String.format(OrbitCache.apiBase + "/share?size=%1$d&page=%2$d&sort=updatedAt", 15, page);
    }
}
