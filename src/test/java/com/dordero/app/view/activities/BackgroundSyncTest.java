/*
 * Drives the main screen after sign-in against the test server's JSON data. Products, members and
 * collections changed on the server must show up after an AppResumeMessage is posted. Collections
 * edited and statistics recorded on the device are polled for until they appear in the server's
 * lists. The downloader is checked to pause on mobile data and go on over Wi-Fi. Most checks poll
 * with waitFor, since results arrive after the call that triggers them.
 */
package com.dordero.app.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordero.app.AppTestCase;
import com.dordero.app.beans.Products;
import com.dordero.app.message.AppResumeMessage;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.modules.dataservice.StatsLogServiceEx;
import com.dordero.orbitframework.modules.downloader.DownloadProgress;
import com.dordero.orbitframework.modules.downloader.DownloadTask;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.modules.downloader.callback.IDownloadCallback;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the main screen keeps in step with the server in the background: content, user data,
 * local collection edits, statistics; and its downloads when the network changes.
 */
public class BackgroundSyncTest extends AppTestCase {
    /**
     * Product ids: X1 is expected in the server's product list, and X2 is the id addProduct gives
     * its copy.
     */
    private static final String ORBIT_X1 = "5f0000000000000000000f01";
    private static final String ORBIT_X2 = "5f0000000000000000000f99";

    /**
     * The main screen once its first content check has run.
     */
    private static MainActivity startSynced() throws Exception {
        final MainActivity main = startSignedIn();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready means the resource-update listener is set and mUpdating is clear, so the
                // first content check has finished before a test changes server data.
                return main.getResourceUpdateListener() != null && !main.mUpdating;
            }
        });
        return main;
    }

    /**
     * The app comes back to the front.
     */
    private static void resume() {
        // Posting this on the default EventBus is the test's signal that the app came back, which
        // makes the screen sync again.
        EventBus.getDefault().post(new AppResumeMessage());
    }

    /**
     * Linear scan of a server list by a string field; optString returns "" for a missing key, so
     * such entries never match a non-empty value. Returns the first match, or null.
     */
    private static JSONObject find(String list, String key, String value) throws Exception {
        JSONArray array = server.data().getJSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static void waitForShown(final MainActivity main, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(main, text);
            }
        });
    }

    private static void waitForServer(final String list, final String key, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return find(list, key, value) != null;
            }
        });
    }

    /**
     * Scrolls to the item and idles so the RecyclerView binds a holder for that position; without
     * it, findViewHolderForAdapterPosition can return null for an off-screen item. Throws if no
     * product has the id.
     */
    private static View card(RecyclerView list, String id) {
        List datas = ((MultiItemTypeAdapter) list.getAdapter()).getDatas();
        for (int i = 0; i < datas.size(); i++) {
            if (id.equals(((Products) datas.get(i))._id)) {
                list.scrollToPosition(i);
                idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no card " + id);
    }

    private static void addProduct() throws Exception {
        // The round trip through toString gives a deep copy, so changing _id and name leaves X1's
        // entry as it was.
        JSONObject x2 = new JSONObject(find("products", "_id", ORBIT_X1).toString());
        x2.put("_id", ORBIT_X2).put("name", "Orbit X2");
        server.data().getJSONArray("products").put(x2);
    }

    @Test
    public void newContentArrivesWhenTheAppComesBack() throws Exception {
        MainActivity main = startSynced();
        // The header count must go from 3 to 4 once the copy is added and the app resumes.
        waitForShown(main, String.format(ResourceTool.getString(R.string.HOME_PRODUCTS), 3));
        addProduct();
        resume();
        waitForShown(main, String.format(ResourceTool.getString(R.string.HOME_PRODUCTS), 4));
    }

    @Test
    public void newContentIsMarkedUnreadUntilOpened() throws Exception {
        MainActivity main = startSynced();
        addProduct();
        resume();
        waitForShown(main, String.format(ResourceTool.getString(R.string.HOME_PRODUCTS), 4));
        RecyclerView products = (RecyclerView) main.findViewById(R.id.recycle_product);
        // The existing product shows no unread flag; the newly arrived one shows it until its card
        // is clicked.
        assertEquals(View.GONE, card(products, ORBIT_X1).findViewById(R.id.flag).getVisibility());
        View x2 = card(products, ORBIT_X2);
        assertEquals(View.VISIBLE, x2.findViewById(R.id.flag).getVisibility());
        x2.performClick();
        idle();
        assertEquals(View.GONE, x2.findViewById(R.id.flag).getVisibility());
    }

    @Test
    public void profileTeamAndCollectionsChangedElsewhereArriveWhenTheAppComesBack() throws Exception {
        MainActivity main = startSynced();
        waitForShown(main, "For Dr. Wang");
        // Edited directly in the server data, as another device would.
        find("members", "email", ALICE).getJSONObject("profile").put("name", "Alice Wang");
        JSONObject collection = new JSONObject(find("collections", "name", "For Dr. Wang").toString());
        // A copy of an existing collection with a new id and name counts as a new collection.
        collection.put("_id", "0f1e2d3c4b5a69788796a5b4c3d2e1f1").put("name", "Trade fair");
        server.data().getJSONArray("collections").put(collection);
        resume();
        waitForShown(main, "Trade fair");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The profile change is checked in the in-memory cache rather than on screen.
                return "Alice Wang".equals(OrbitCache.personalInfo.profile.name);
            }
        });
    }

    @Test
    public void collectionsMadeOnThePhoneReachTheServer() throws Exception {
        startSynced();
        CollectionService service = new CollectionService();
        try {
            // Creates one collection and renames an existing one by id; close in finally releases
            // the service even if either call throws.
            service.createOrUpdate("Trade fair");
            service.rename("0f1e2d3c4b5a69788796a5b4c3d2e1f0", "For Dr. Li");
        } finally {
            service.close();
        }
        waitForServer("collections", "name", "Trade fair");
        waitForServer("collections", "name", "For Dr. Li");
    }

    @Test
    public void statisticsReachTheServer() throws Exception {
        MainActivity main = startSynced();
        // Opening the navigation item tagged "Content" must log a catalog view event tied to the
        // signed-in member's server id.
        main.findViewById(R.id.nav_view).findViewWithTag("Content").performClick();
        idle();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject event = find("stats", "event_category", "catalog");
                return event != null && "view".equals(event.getString("event_action"))
                        && find("members", "email", ALICE).getString("_id").equals(event.getString("memberId"));
            }
        });
    }

    @Test
    public void eventsRecordedAtOnceAreEachSentOnce() throws Exception {
        startSynced();
        // Thirty events are recorded back to back. The test then waits until the local stats log
        // is empty and counts exactly 30 on the server, so none is lost or sent twice.
        for (int i = 0; i < 30; i++) {
            StatsParamGen.getInstance().localizeStatsParam("home", "more_assets", "", "");
        }
        settle();
        waitFor(() -> new StatsLogServiceEx().findAll().isEmpty());
        int sent = 0;
        JSONArray events = server.data().getJSONArray("stats");
        for (int i = 0; i < events.length(); i++) {
            sent += "more_assets".equals(events.getJSONObject(i).optString("event_action")) ? 1 : 0;
        }
        assertEquals(30, sent);
    }

    @Test
    public void downloadsPauseWhenTheNetworkTurnsMobileAndGoOnOnWifi() throws Exception {
        startSynced();
        network(ConnectivityManager.TYPE_MOBILE);
        // With nothing downloading, turning to mobile data leaves the downloader unpaused.
        assertFalse(Downloader.getInstance().isPause());
        network(ConnectivityManager.TYPE_WIFI);

        // A socket on a free port that accepts but never answers keeps the task in progress while
        // the network is switched.
        ServerSocket silent = new ServerSocket(0);
        try {
            Downloader.getInstance().addTask(new DownloadTask("http://127.0.0.1:" + silent.getLocalPort() + "/file",
                    new IDownloadCallback() {
                        @Override
                        public void onProgress(DownloadProgress progress) {
                        }
                    }, false));
            // accept blocks until the downloader connects, so isDownloading is checked only once
            // the request has started.
            Socket client = silent.accept();
            assertTrue(Downloader.getInstance().isDownloading());

            network(ConnectivityManager.TYPE_WIFI);
            assertFalse(Downloader.getInstance().isPause());
            network(ConnectivityManager.TYPE_MOBILE);
            assertTrue(Downloader.getInstance().isPause());
            // Closing the connection ends the stalled request before the switch back to Wi-Fi,
            // which must still lift the pause.
            client.close();
            network(ConnectivityManager.TYPE_WIFI);
            assertFalse(Downloader.getInstance().isPause());
        } finally {
            silent.close();
            // The downloader outlives this test's process; the next one finds it running.
            Downloader.getInstance().resume();
        }
    }

    /**
     * Sets a connected active network of the given type, broadcasts CONNECTIVITY_ACTION so
     * receivers react, and idles so they have run before returning.
     */
    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }
}
