package com.dordero.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.modules.dataservice.AssetService;
import com.dordero.orbitframework.view.CordovaFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/**
 * Helpers of the tests of opening files and of the web pages: the seeded assets, the network, the
 * screens the app opens, and a page's side of the Cordova bridge.
 */
public abstract class ReaderTestCase extends AppTestCase {
    protected static final String BROCHURE = "5f0000000000000000000c01";
    protected static final String FRONT_VIEW = "5f0000000000000000000c02";
    protected static final String SIDE_VIEW = "5f0000000000000000000c03";
    protected static final String DEMO_VIDEO = "5f0000000000000000000c04";
    protected static final String PRICE_LIST = "5f0000000000000000000c05";

    /**
     * The asset as the app keeps it, once its content sync has brought it.
     */
    protected static IMAsset asset(final String id) throws Exception {
        final IMAsset[] found = new IMAsset[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AssetService service = new AssetService();
                try {
                    found[0] = service.getUnManagedObject(service.findAssetById(id));
                } finally {
                    service.close();
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The intent of the screen of this class that the app started, the screens started before it
     * passed over; fails after 20 s.
     */
    protected static Intent started(final Class<? extends Activity> screen) throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                        intent[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return intent[0];
    }

    /**
     * The screen of this class that the app started, opened.
     */
    protected static <T extends Activity> T open(Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static WebView webView(CordovaFragment fragment) {
        WebView web = (WebView) ((ViewGroup) fragment.getView().findViewById(R.id.web_container)).getChildAt(0);
        assertNotNull(web);
        return web;
    }

    /**
     * A web page's side of Cordova's bridge, as cordova.js works it through prompt(): the
     * handshake, then calls of Orbit.invoke and polls for the answers that come later.
     */
    protected static class Page {
        private final WebView mWeb;
        private final String mSecret;
        private int mCalls;

        public Page(CordovaFragment fragment) {
            mWeb = webView(fragment);
            mSecret = prompt("", "gap_init:0");
            assertNotNull("the page may use the bridge", mSecret);
        }

        /**
         * Calls Orbit.invoke(name, params) as callback "Orbit<n>": what came back at once.
         */
        public String invoke(String name, String params) {
            String args = "[\"" + name + "\"" + (params != null ? "," + params : "") + "]";
            return prompt(args, "gap:[" + mSecret + ",\"Orbit\",\"invoke\",\"Orbit" + (++mCalls) + "\"]");
        }

        public String poll() {
            return prompt("", "gap_poll:" + mSecret);
        }

        private String prompt(String message, String defaultValue) {
            JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
                @Override
                public void onJsResultComplete(JsResult result) {
                }
            });
            shadowOf(mWeb).getWebChromeClient().onJsPrompt(mWeb, shadowOf(mWeb).getLastLoadedUrl(), message, defaultValue, result);
            return result.getStringResult();
        }
    }
}
