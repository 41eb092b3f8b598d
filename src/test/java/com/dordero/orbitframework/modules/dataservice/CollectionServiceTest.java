/*
 * Checks CollectionService's local collection store and the sync status it keeps on each
 * collection. A collection never sent stays created through edits, a synced one becomes modified,
 * and a delete only marks it deleted. Each test gets a new Realm for a random user, so no
 * collection carries over between tests. The last test feeds a server list in and checks how it
 * merges with the local copies and that its etag is stored in the cache table.
 */
package com.dordero.orbitframework.modules.dataservice;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dordero.app.application.ContextDelegate;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.services.RealmService;
import com.dordero.orbitframework.toolkit.BaseTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectionServiceTest {

    /**
     * Made after the Realm is opened in setup and closed after each test.
     */
    private CollectionService service;

    @Before
    public void openFreshRealm() {
        // The application context is registered first, then the tenant and user that select the
        // Realm are set, and only then is the Realm opened and the service made.
        ContextDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // A user of its own gives each test an empty Realm file.
        OrbitConfig.setString("currentTenant", "tenant");
        OrbitConfig.setString("currentUser", UUID.randomUUID().toString());
        new RealmService().onCreate();
        service = new CollectionService();
    }

    @After
    public void close() {
        // Closes the service that setup opened, one per test.
        service.close();
    }

    /**
     * Builds a link item whose uuid is the hash of its href, so a test can later find or remove it
     * by hashing the same address.
     */
    static IMCollectionItem link(String href) {
        IMCollectionItem item = new IMCollectionItem();
        item.setType(IMCollectionItem.Type.link);
        item.setHref(href);
        item.setTitle(href);
        item.setUuid(BaseTool.getHashString(href));
        return item;
    }

    @Test
    public void renameKeepsAnUnsentCollectionCreatedAndMarksASyncedOneModified() {
        String unsent = service.createOrUpdate("Unsent").getUuid();
        String synced = service.createOrUpdate("Synced").getUuid();
        // Marks one collection as already sent; the other keeps the created status that
        // createOrUpdate gives it.
        service.setStatus(synced, "synced");

        service.rename(unsent, "Renamed");
        service.rename(synced, "Renamed too");

        assertEquals("Renamed", service.findById(unsent).getName());
        // Renaming does not move an unsent collection to modified, so it is still sent as a new
        // one; only the synced one becomes modified.
        assertEquals("created", service.findById(unsent).getStatus());
        assertEquals("modified", service.findById(synced).getStatus());
    }

    @Test
    public void itemsAddedAndRemovedAreKeptWithTheCollection() {
        String id = service.createOrUpdate("Mine").getUuid();
        service.setStatus(id, "synced");

        // Adding to a synced collection changes its status to modified and returns the updated
        // collection with both items.
        IMCollection added = service.add(id, Arrays.asList(link("http://a"), link("http://b")));
        assertEquals(2, added.getItems().size());
        assertEquals("modified", added.getStatus());

        service.remove(id, BaseTool.getHashString("http://a"));
        IMCollection stored = service.findById(id);
        assertEquals(1, stored.getItems().size());
        assertEquals("http://b", stored.getItems().get(0).getHref());
    }

    @Test
    public void aCopyIsANewCreatedCollectionWithTheSameItems() {
        String id = service.createOrUpdate("Source").getUuid();
        service.add(id, Arrays.asList(link("http://a")));
        // copy() is given an unmanaged snapshot of the source, not the stored object.
        IMCollection source = service.getUnManagedObject(service.findById(id));

        IMCollection copy = service.copy(source, "Copy");

        IMCollection stored = service.findById(copy.getUuid());
        assertEquals("Copy", stored.getName());
        assertEquals("created", stored.getStatus());
        assertEquals(1, stored.getItems().size());
        // The source still holds its one item, so copying duplicates items rather than moving
        // them.
        assertEquals(1, service.findById(id).getItems().size());
    }

    @Test
    public void deleteItemForAllTakesTheItemOutOfEveryCollectionGivenAndKeepsAnUnsentOneCreated() {
        String first = service.createOrUpdate("First").getUuid();
        String second = service.createOrUpdate("Second").getUuid();
        service.setStatus(second, "synced");
        service.add(first, Arrays.asList(link("http://a"), link("http://b")));
        service.add(second, Arrays.asList(link("http://a")));
        // deleteItemForAll is handed unmanaged snapshots of the collections to change.
        ArrayList<IMCollection> both = new ArrayList<>();
        both.add(service.getUnManagedObject(service.findById(first)));
        both.add(service.getUnManagedObject(service.findById(second)));

        service.deleteItemForAll(both, link("http://a"));

        assertEquals(1, service.findById(first).getItems().size());
        assertEquals(0, service.findById(second).getItems().size());
        assertEquals("created", service.findById(first).getStatus());
        assertEquals("modified", service.findById(second).getStatus());
    }

    @Test
    public void aSoftDeletedCollectionIsHiddenButKeptForTheSync() {
        String kept = service.createOrUpdate("Kept").getUuid();
        String dropped = service.createOrUpdate("Dropped").getUuid();

        // A delete marks the row deleted instead of removing it, so the sync can still report it.
        service.deleteById(dropped);

        assertEquals("deleted", service.findById(dropped).getStatus());
        assertEquals(1, service.findAllExceptDelete().size());
        assertEquals(kept, service.findAllExceptDelete().get(0).getUuid());
        // findAll still counts both rows; only findAllExceptDelete hides the deleted one.
        assertEquals(2, service.findAll().size());
    }

    @Test
    public void theServerListReplacesSyncedCopiesKeepsLocalEditsAndMarksTheMissingSentOnesDeleted() throws Exception {
        String synced = service.createOrUpdate("Old name").getUuid();
        service.setStatus(synced, "synced");
        String unsent = service.createOrUpdate("Unsent").getUuid();
        String gone = service.createOrUpdate("Gone").getUuid();
        service.setStatus(gone, "synced");
        String neverSent = service.createOrUpdate("Never sent").getUuid();

        // The server list holds the synced and the unsent collections but neither gone nor
        // neverSent.
        JSONArray server = new JSONArray()
                .put(serverCollection(synced, "New name"))
                .put(serverCollection(unsent, "Server name"));
        service.createFromJsonArray(server, "etag-1");

        // Merge rules traced: synced takes the server's name; unsent keeps its local name and
        // created status although the server lists it; gone was synced and is now missing, so it
        // is marked deleted; neverSent was never sent, so its absence changes nothing.
        assertEquals("New name", service.findById(synced).getName());
        assertEquals("Unsent", service.findById(unsent).getName());
        assertEquals("created", service.findById(unsent).getStatus());
        assertEquals("deleted", service.findById(gone).getStatus());
        assertEquals("created", service.findById(neverSent).getStatus());
        CacheService caches = new CacheService();
        try {
            // The etag passed in is stored on the cache row for the collections URL under the API
            // base.
            assertEquals("etag-1", caches.findByUrl(OrbitCache.apiBase + "/collection/collections/").getEtag());
        } finally {
            caches.close();
        }
    }

    /**
     * A minimal server collection in synced state with no items.
     */
    private static JSONObject serverCollection(String id, String name) throws Exception {
        return new JSONObject()
                .put("_id", id)
                .put("name", name)
                .put("createdAt", "2020-01-01T00:00:00.000Z")
                .put("updatedAt", "2020-01-02T00:00:00.000Z")
                .put("state", "synced")
                .put("items", new JSONArray());
    }
}
