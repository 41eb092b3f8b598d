package com.dordero.app.view.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dordero.app.ReaderTestCase;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.orbitframework.R;

import org.junit.Test;

public class WebHomeFragmentTest extends ReaderTestCase {

    @Test
    public void theContentPageShowsTheTenantsWebCatalogOnceTheWebViewIsReady() throws Exception {
        MainActivity main = startSignedIn();
        WebHomeFragment catalog = fragment(main, WebHomeFragment.class);
        assertEquals(server.tenantProtocol() + "acme/", shadowOf(webView(catalog)).getLastLoadedUrl());
        idle();
        assertEquals(View.GONE, catalog.getView().findViewById(R.id.mask).getVisibility());
    }
}
