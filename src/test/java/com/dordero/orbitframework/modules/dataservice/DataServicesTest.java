/*
 * Exercises the smaller Realm-backed data services one by one: the key-value map, download
 * records, the URL cache, announcements and uploads. Setup gives each test a fresh Realm for a
 * random user, and each test opens the services it needs and closes them in a finally block. The
 * announcement and upload tests follow a row through two steps, marked first and still listed for
 * the sync, then sent or removed for real.
 */
package com.dordero.orbitframework.modules.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dordero.app.application.ContextDelegate;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.services.RealmService;
import com.dordero.orbitframework.toolkit.BaseTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataServicesTest {

    @Before
    public void openFreshRealm() {
        // Registers the application context before the Realm for the current tenant and user is
        // opened.
        ContextDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // A user of its own gives each test an empty Realm file.
        OrbitConfig.setString("currentTenant", "tenant");
        OrbitConfig.setString("currentUser", UUID.randomUUID().toString());
        new RealmService().onCreate();
    }

    /**
     * Builds a server asset whose id doubles as its name and file name, so asset("doc", ...)
     * points at /files/doc.pdf.
     */
    private static JSONObject asset(String id, String type) throws Exception {
        return new JSONObject()
                .put("_id", id)
                .put("type", type)
                .put("current", new JSONObject()
                        .put("name", id).put("fileName", id + ".pdf").put("url", "/files/" + id + ".pdf")
                        .put("size", "100").put("mimeType", "application/pdf").put("version", 1)
                        .put("createdAt", "2020-01-01T00:00:00.000Z").put("updatedAt", "2020-01-01T00:00:00.000Z"))
                .put("updatedAt", "2020-01-01T00:00:00.000Z");
    }

    /**
     * An unread notice announcement in the form the server lists it.
     */
    private static JSONObject announcement(String id) throws Exception {
        return new JSONObject()
                .put("_id", id)
                .put("type", "notice")
                .put("title", "Title " + id)
                .put("content", "Text")
                .put("read", false)
                .put("createdAt", "2020-01-01T00:00:00.000Z")
                .put("updatedAt", "2020-01-01T00:00:00.000Z");
    }

    @Test
    public void theMapKeepsOneValuePerKey() {
        MapService map = new MapService();
        try {
            // Setting a key twice returns true both times and keeps only the second value.
            assertTrue(map.set("CategoryTree", "{}"));
            assertTrue(map.set("CategoryTree", "{\"a\":1}"));
            assertEquals("{\"a\":1}", map.get("CategoryTree"));
            // A null value is refused with false, and an unknown key reads as null.
            assertFalse(map.set("Empty", null));
            assertNull(map.get("Missing"));
        } finally {
            map.close();
        }
    }

    @Test
    public void aDownloadIsRecordedOnlyForAStoredAssetUntilItIsDeleted() throws Exception {
        AssetService assets = new AssetService();
        DownloadsService downloads = new DownloadsService();
        try {
            assets.createFromJson(asset("doc", IMAsset.Type.asset));
            assets.createFromJson(asset("next", IMAsset.Type.asset));
            // Three records: a stored asset marked downloaded, a stored asset still waiting, and a
            // downloaded record for an id with no stored asset.
            downloads.createOrUpdate("doc", "downloaded");
            downloads.createOrUpdate("next", "waiting");
            downloads.createOrUpdate("unknown", "downloaded");

            assertTrue(downloads.isDownloaded("doc"));
            assertFalse(downloads.isDownloaded("next"));
            // A record counts as downloaded only with both the downloaded status and a stored
            // asset, so unknown is false despite its status.
            assertFalse(downloads.isDownloaded("unknown"));
            assertEquals("doc", downloads.findAllDownloaded().get(0).getAsset().getUuid());

            // Deleting doc and unknown leaves only the record for next, and the asset row for doc
            // is untouched.
            downloads.deleteList(new ArrayList<>(Arrays.asList("doc", "unknown")));
            assertFalse(downloads.isDownloaded("doc"));
            assertEquals(1, downloads.findAll().size());
            assertNotNull(assets.findAssetById("doc"));
        } finally {
            downloads.close();
            assets.close();
        }
    }

    @Test
    public void cacheRowsAreKeyedByTheirUrl() {
        CacheService caches = new CacheService();
        try {
            HashMap<String, String> etags = new HashMap<>();
            etags.put(BaseTool.getHashString("http://host/a"), "\"e1\"");
            caches.createOrUpdateCache(new ArrayList<>(Arrays.asList("http://host/a", "http://host/b")),
                    new ArrayList<>(Arrays.asList("ha", "hb")), new HashMap<String, String>(), etags);

            assertEquals("\"e1\"", caches.findByUrl("http://host/a").getEtag());
            // A URL with no etag in the map is stored with an empty etag.
            assertEquals("", caches.findByUrl("http://host/b").getEtag());
            assertEquals("hb", caches.findByUrl("http://host/b").getHash());

            // The single-URL overload replaces the row's etag and hash, here leaving the hash
            // empty.
            caches.createOrUpdateCache("http://host/b", "", "application/json", "\"e2\"");
            assertEquals("\"e2\"", caches.findByUrl("http://host/b").getEtag());
            assertEquals("", caches.findByUrl("http://host/b").getHash());

            // A URL with no row is passed over; only the row for a goes, leaving one.
            caches.deleteList(new ArrayList<>(Arrays.asList("http://host/a", "http://host/none")));
            assertNull(caches.findByUrl("http://host/a"));
            assertEquals(1, caches.findAll().size());
        } finally {
            caches.close();
        }
    }

    @Test
    public void announcementsMarkedReadWaitToBeSentOnce() throws Exception {
        NotificationService notifications = new NotificationService();
        try {
            notifications.createFromJsonArray(new JSONArray().put(announcement("n1")).put(announcement("n2")));
            // Marking n1 read drops it from the unread list and also queues it to be sent.
            notifications.markRead("n1");

            assertEquals(1, notifications.findAllUnRead().size());
            assertEquals("n1", notifications.findAllUnsendRead().get(0).getUuid());

            // Once sent, n1 no longer waits in the unsent list.
            notifications.markSend("n1");
            assertEquals(0, notifications.findAllUnsendRead().size());
            // The server's list replaces the stored one.
            notifications.createFromJsonArray(new JSONArray().put(announcement("n2")));
            assertNull(notifications.findById("n1"));
        } finally {
            notifications.close();
        }
    }

    @Test
    public void anUploadDeletedHereWaitsForTheSyncBeforeItGoes() throws Exception {
        UploadsService uploads = new UploadsService();
        try {
            uploads.createMultiple(new JSONArray().put(asset("p1", "image")).put(asset("p2", "image")));
            // deleteById only marks p1 deleted: it is hidden from the normal list but returned by
            // findAllDeleted so the sync can report it.
            uploads.deleteById("p1");

            assertEquals(1, uploads.findAllExceptDeleted().size());
            assertEquals("p1", uploads.findAllDeleted().get(0).getUuid());

            // deleteRealById removes the row itself; the visible count stays 1 because p1 was
            // already hidden.
            uploads.deleteRealById("p1");
            assertNull(uploads.findById("p1"));
            assertEquals(1, uploads.findAllExceptDeleted().size());
        } finally {
            uploads.close();
        }
    }
}
