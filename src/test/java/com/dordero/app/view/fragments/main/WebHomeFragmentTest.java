package com.dordero.app.view.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.dordero.app.AppTestCase;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.orbitframework.R;

import org.junit.Test;

public class WebHomeFragmentTest extends AppTestCase {

    @Test
    public void contentPageShowsTheTenantsWebCatalogOnceTheWebViewIsReady() throws Exception {
        MainActivity main = startSignedIn();
        idle();
        WebHomeFragment home = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebHomeFragment) home = (WebHomeFragment) f;
        }
        WebView web = (WebView) ((android.view.ViewGroup) home.getView().findViewById(R.id.web_container)).getChildAt(0);
        assertEquals(server.tenantProtocol() + "acme/", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, home.getView().findViewById(R.id.mask).getVisibility());
    }
}
