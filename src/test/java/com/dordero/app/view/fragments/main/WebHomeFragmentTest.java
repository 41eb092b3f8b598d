/*
 * Checks the web catalog fragment of the content page. After sign-in its WebView loads the
 * tenant's catalog URL, and the loading mask hides once the looper runs. After the test server
 * stops, the WebViewClient answers the catalog's page and script from files kept during start-up,
 * with the right MIME types, and returns null for any other file.
 */
package com.dordero.app.view.fragments.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordero.app.ReaderTestCase;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.orbitframework.R;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;

public class WebHomeFragmentTest extends ReaderTestCase {

    @Test
    public void theContentPageShowsTheTenantsWebCatalogOnceTheWebViewIsReady() throws Exception {
        MainActivity main = startSignedIn();
        WebHomeFragment catalog = fragment(main, WebHomeFragment.class);
        // The loaded URL is checked before idle(), and the mask only after it.
        assertEquals(server.tenantProtocol() + "acme/", shadowOf(webView(catalog)).getLastLoadedUrl());
        idle();
        assertEquals(View.GONE, catalog.getView().findViewById(R.id.mask).getVisibility());
    }

    @Test
    public void offlineTheCatalogIsAnsweredFromTheFilesTheFirstStartKept() throws Exception {
        MainActivity main = startSignedIn();
        WebView web = webView(fragment(main, WebHomeFragment.class));
        String root = server.tenantProtocol() + "acme/";
        // The expected bytes are fetched from the live server before it stops, so the comparison
        // needs no fixed content.
        byte[] page = read(new URL(root).openStream());
        byte[] script = read(new URL(root + "app.js").openStream());
        server.stop();

        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceResponse index = client.shouldInterceptRequest(web, root);
        assertEquals("text/html", index.getMimeType());
        assertArrayEquals(page, read(index.getData()));
        WebResourceResponse js = client.shouldInterceptRequest(web, root + "app.js");
        assertEquals("application/javascript", js.getMimeType());
        assertArrayEquals(script, read(js.getData()));
        // A file that wasn't kept gets null, which leaves the WebView to load it itself.
        assertNull(client.shouldInterceptRequest(web, root + "other.js"));
    }

    private static byte[] read(InputStream in) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
