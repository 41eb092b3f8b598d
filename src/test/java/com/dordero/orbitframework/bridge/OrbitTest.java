/*
 * Drives the app's web-page bridge calls one at a time through a Page wrapped around a live web
 * fragment. After each call it checks the answer string and what the app did: which activity
 * started with which extras, what was stored, or what a later status call reports. Most tests sign
 * in through catalog(), which opens the main screen and wraps its WebHomeFragment; the in-app
 * browser test wraps a WebBrowseFragment instead. Calls whose work finishes after invoke returns
 * are read back with later(), which polls the same Page until an answer arrives.
 */
package com.dordero.orbitframework.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.dordero.app.ReaderTestCase;
import com.dordero.app.view.activities.AddToCollectionActivity;
import com.dordero.app.view.activities.DownloadsActivity;
import com.dordero.app.view.activities.GalleryActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.PDFReaderActivity;
import com.dordero.app.view.activities.ShareActivity;
import com.dordero.app.view.activities.VideoActivity;
import com.dordero.app.view.activities.WebBrowseActivity;
import com.dordero.app.view.fragments.WebBrowseFragment;
import com.dordero.app.view.fragments.main.WebHomeFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.services.CategoryUpdateService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the catalog's web pages ask of the app through the Orbit plugin, each call made as a page
 * makes it, through Cordova's bridge.
 */
public class OrbitTest extends ReaderTestCase {
    /**
     * Set by catalog() or directly by a test; toggleNavbarOpensTheSidebar reads it afterwards to
     * find the drawer view.
     */
    private MainActivity main;

    /**
     * Signs in and lets queued main-thread work run so the home fragment is attached, then wraps
     * that fragment so tests can call it by name.
     */
    private Page catalog() throws Exception {
        main = startSignedIn();
        idle();
        return new Page(fragment(main, WebHomeFragment.class));
    }

    /**
     * The answer to a call whose work goes on after it: at once when the work was quick, else once
     * it came.
     */
    private static String later(final Page page, String atOnce) throws Exception {
        // A non-empty immediate answer means the work already finished; an empty one means the
        // answer is still pending and must be polled for.
        if (atOnce.length() > 0) {
            return atOnce;
        }
        // A one-slot array lets the anonymous Callable hand the polled answer back, since it can
        // only capture final locals.
        final String[] answer = new String[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                answer[0] = page.poll();
                // Both null and the empty string mean nothing has arrived yet, so polling goes on
                // until a real answer appears.
                return answer[0] != null && answer[0].length() > 0;
            }
        });
        return answer[0];
    }

    /**
     * Looks the service up in the running framework's engine by its class; the cast narrows the
     * lookup's result.
     */
    private static CategoryUpdateService categories() {
        return (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine().get(CategoryUpdateService.class);
    }

    private String item(String id) throws Exception {
        // Wraps the asset's JSON as a file-type item with empty timestamps, the shape that shareTo
        // and addTo take in their items array.
        return "{\"type\":\"file\",\"asset\":" + asset(id).toJson() + ",\"createdAt\":\"\",\"updatedAt\":\"\"}";
    }

    @Test
    public void gotoDownloadsOpensTheFolder() throws Exception {
        Page page = catalog();
        // The prefix is read from the immediate answer, and the folder id sent by the page must
        // reach DownloadsActivity unchanged as its id extra.
        assertTrue(page.invoke("gotoDownloads", "{\"id\":\"5f0000000000000000000d01\",\"title\":\"Brochures\"}").contains("S01 Orbit1"));
        assertEquals("5f0000000000000000000d01", started(DownloadsActivity.class).getStringExtra("id"));
    }

    @Test
    public void thePageLearnsTheAppsLanguage() throws Exception {
        Page page = catalog();
        // The language changes between calls without reloading the page, so each call must read
        // the current setting. Only the answer's tail is checked: for Chinese, getAppLocale ends
        // with zh-cn while getAppLocal ends with zh, so the two names give different codes.
        OrbitConfig.setString("currentLanguage", "English");
        assertTrue(page.invoke("getAppLocale", null).endsWith("sen"));
        assertTrue(page.invoke("getAppLocal", null).endsWith("sen"));
        OrbitConfig.setString("currentLanguage", "Chinese");
        assertTrue(page.invoke("getAppLocale", null).endsWith("szh-cn"));
        assertTrue(page.invoke("getAppLocal", null).endsWith("szh"));
    }

    @Test
    public void aFileMarkedReadIsNoLongerNew() throws Exception {
        Page page = catalog();
        String ids = "[\"" + BROCHURE + "\"]";
        // As when a sync finds the file changed.
        categories().updateNodeStatus(BROCHURE, false);
        // Read status is reported per id in a map; it shows false before markAsRead and true after
        // it.
        assertTrue(page.invoke("fetchUnreadStatus", ids).contains("\"" + BROCHURE + "\":false"));
        assertTrue(page.invoke("markAsRead", "{\"id\":\"" + BROCHURE + "\"}").contains("S01 Orbit2"));
        assertTrue(page.invoke("fetchUnreadStatus", ids).contains("\"" + BROCHURE + "\":true"));
    }

    @Test
    public void aFileThePageDownloadsIsDownloadedAndLocal() throws Exception {
        Page page = catalog();
        String ids = "[\"" + BROCHURE + "\"]";
        // Starts from a file that is not yet downloaded, so the final true can only come from
        // downloadAsset.
        assertTrue(page.invoke("fetchDownloadStatus", ids).contains("\"" + BROCHURE + "\":false"));
        // downloadAsset may answer at once or only after the download ends; later() covers both.
        String answer = later(page, page.invoke("downloadAsset", asset(BROCHURE).toJson().toString()));
        assertTrue(answer, answer.contains("S01 Orbit2") && answer.contains("\"result\":\"success\""));
        assertTrue(page.invoke("fetchDownloadStatus", ids).contains("\"" + BROCHURE + "\":true"));
        // Once downloaded, the asset also appears in the local asset list under its _id.
        assertTrue(page.invoke("localAssets", null).contains("\"_id\":\"" + BROCHURE + "\""));
    }

    @Test
    public void goBackToNativeClosesTheInAppBrowser() throws Exception {
        // Opens the in-app browser directly instead of using catalog(), so the page being called
        // is the browser's fragment.
        main = startSignedIn();
        WebBrowseActivity.open(main, server.tenantProtocol() + "acme/#!/products");
        WebBrowseActivity browser = open(WebBrowseActivity.class);
        Page page = new Page(fragment(browser, WebBrowseFragment.class));
        // The call answers with an empty string; the activity only finishes once queued
        // main-thread work runs in idle().
        assertEquals("", page.invoke("goBackToNative", null));
        idle();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void toggleNavbarOpensTheSidebar() throws Exception {
        Page page = catalog();
        page.invoke("toggleNavbar", null);
        // The drawer slides in as frames are drawn: the slide's time passes, then a frame.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.computeScroll();
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void shareToAndAddToTakeTheItemsToTheirScreens() throws Exception {
        Page page = catalog();
        // Each started() check runs right after its invoke, so each launch is matched to the call
        // that made it.
        page.invoke("shareTo", "{\"items\":[" + item(BROCHURE) + "]}");
        started(ShareActivity.class);
        page.invoke("addTo", "{\"items\":[" + item(BROCHURE) + "]}");
        started(AddToCollectionActivity.class);
    }

    @Test
    public void dataThePageSavesComesBack() throws Exception {
        Page page = catalog();
        // Before any save the key gives an answer with this prefix; after saveData the answer's
        // tail carries the saved value x1.
        assertTrue(page.invoke("getData", "{\"key\":\"lastProduct\"}").contains("S01 Orbit1"));
        assertTrue(page.invoke("saveData", "{\"key\":\"lastProduct\",\"value\":\"x1\"}").endsWith("t"));
        assertTrue(page.invoke("getData", "{\"key\":\"lastProduct\"}").endsWith("sx1"));
    }

    @Test
    public void openPDFDownloadsTheFileOpensItAndAnswers() throws Exception {
        Page page = catalog();
        asset(BROCHURE);
        // openPDF may answer at once or only after the file is downloaded; either way
        // PDFReaderActivity must get the asset's id.
        String answer = later(page, page.invoke("openPDF", "{\"id\":\"" + BROCHURE + "\"}"));
        assertEquals(BROCHURE, started(PDFReaderActivity.class).getStringExtra("assetId"));
        assertTrue(answer, answer.contains("\"result\":\"success\""));
    }

    @Test
    public void openAssetOpensAnOfficeDocumentInThePreview() throws Exception {
        Page page = catalog();
        asset(PRICE_LIST);
        page.invoke("openAsset", "{\"id\":\"" + PRICE_LIST + "\"}");
        // The preview is launched by queued main-thread work, so idle() runs that work before
        // started() looks.
        idle();
        Intent preview = started(WebBrowseActivity.class);
        // An office document opens in WebBrowseActivity in the ms_preview mode, with a url ending
        // in the file's name.
        assertEquals("ms_preview", preview.getStringExtra("type"));
        assertTrue(preview.getStringExtra("url").endsWith("price-list.docx"));
    }

    @Test
    public void openImagesShowsThemFromTheOneAsked() throws Exception {
        Page page = catalog();
        // Image addresses on the test server are built by swapping /api in the API base for a
        // files path.
        String front = server.apiBase().replace("/api", "/files/x1-front.png");
        String side = server.apiBase().replace("/api", "/files/x1-side.png");
        page.invoke("openImages", "{\"items\":[{\"url\":\"" + front + "\",\"title\":\"Front\"},{\"url\":\"" + side
                + "\",\"title\":\"Side\"}],\"index\":1}");
        Intent gallery = started(GalleryActivity.class);
        // index 1 becomes startpos 1, and urls and titles keep the page's order, so slot 1 holds
        // the Side image.
        assertEquals(1, gallery.getIntExtra("startpos", -1));
        assertEquals(side, gallery.getStringArrayExtra("urls")[1]);
        assertEquals("Side", gallery.getStringArrayExtra("titles")[1]);
    }

    @Test
    public void openImagesWithAnItemWithoutUrlIsAnError() throws Exception {
        Page page = catalog();
        // The second item has no url, so the whole call fails with an error naming index 1, even
        // though the first item is valid.
        String answer = page.invoke("openImages", "{\"items\":[{\"url\":\"a.png\"},{\"title\":\"no url\"}]}");
        assertTrue(answer, answer.contains("F09 Orbit1 sno [path] param at index 1"));
        Intent next;
        // Drains every launched activity and fails if any was the gallery, so a bad item means no
        // gallery opens at all.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            assertFalse(GalleryActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void openVideoPlaysTheAddress() throws Exception {
        Page page = catalog();
        String video = server.apiBase().replace("/api", "/files/x1-demo.avi");
        page.invoke("openVideo", "{\"url\":\"" + video + "\"}");
        // The page's address is passed on unchanged as the path extra.
        assertEquals(video, started(VideoActivity.class).getStringExtra("path"));
    }

    @Test
    public void getSessionTokenGivesTheTokenAlone() throws Exception {
        Page page = catalog();
        String token = OrbitConfig.getString("Token");
        // The stored token carries the 7-character "Bearer " prefix; substring(7) strips it, and
        // the page must get only the rest.
        assertTrue(token.startsWith("Bearer "));
        assertTrue(page.invoke("getSessionToken", null).contains("{\"token\":\"" + token.substring(7) + "\"}"));
    }

    @Test
    public void getUserProfileGivesTheSignedInUser() throws Exception {
        Page page = catalog();
        // Only checks that ALICE appears somewhere in the profile answer.
        assertTrue(page.invoke("getUserProfile", null).contains(ALICE));
    }

    @Test
    public void openURLOpensTheSystemBrowser() throws Exception {
        Page page = catalog();
        page.invoke("openURL", "{\"title\":\"Site\",\"url\":\"http://www.acme.example/\"}");
        // Other activities may have been launched earlier, so launches are skipped until one with
        // ACTION_VIEW turns up.
        Intent browser = shadowOf(app()).getNextStartedActivity();
        while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(app()).getNextStartedActivity();
        }
        assertEquals("http://www.acme.example/", browser.getDataString());
    }

    @Test
    public void theNamesWithoutWorkGiveNoAnswer() throws Exception {
        Page page = catalog();
        // Each of these names is accepted but answers with an empty string.
        for (String name : new String[]{"share", "cancelDownloadAsset", "setMenuBadge", "read", "isRead"}) {
            assertEquals(name, "", page.invoke(name, "{}"));
        }
        // poll() also answers empty, so none of these calls left an answer pending.
        assertEquals("", page.poll());
    }
}
