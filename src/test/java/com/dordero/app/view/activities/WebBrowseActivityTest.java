/*
 * Checks two ways into the in-app browser by reading the last URL loaded by the web view of its
 * fragment. An article id opens a tenant page built from the server's protocol, while an office
 * document opens its own asset URL under its title and without a share item.
 */
package com.dordero.app.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;

import com.dordero.app.ReaderTestCase;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.fragments.WebBrowseFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;

import org.junit.Test;

public class WebBrowseActivityTest extends ReaderTestCase {

    @Test
    public void anArticleOpensInTheInAppBrowser() throws Exception {
        MainActivity main = startSignedIn();
        WebBrowseActivity.openArticle(main, "5f0000000000000000001101");
        WebBrowseActivity browser = open(WebBrowseActivity.class);
        // The expected URL joins the tenant prefix, the path acme, the article route with the same
        // id, and the via=native_home query.
        assertEquals(server.tenantProtocol() + "acme/#!/article/5f0000000000000000001101?via=native_home",
                shadowOf(webView(fragment(browser, WebBrowseFragment.class))).getLastLoadedUrl());
    }

    @Test
    public void anOfficeDocumentOpensInThePreviewWithoutShareWhenPrivate() throws Exception {
        startSignedIn();
        IMAsset priceList = asset(PRICE_LIST);
        Utils.openFile(priceList, PRICE_LIST);
        WebBrowseActivity preview = open(WebBrowseActivity.class);
        assertEquals(priceList.getMetaInfo().url,
                shadowOf(webView(fragment(preview, WebBrowseFragment.class))).getLastLoadedUrl());
        assertEquals("Price list", ((Toolbar) preview.findViewById(R.id.toolbar)).getTitle());
        // A null item means the toolbar menu has no share entry at all for this document.
        assertNull(((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share));
    }
}
