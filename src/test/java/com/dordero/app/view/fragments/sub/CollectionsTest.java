/*
 * Drives the documents screen's collections through the UI and checks the results in the test
 * server's data. It covers listing, pull-to-refresh, create, rename, duplicate, delete, drag to
 * reorder, the All files tab and search. DocumentsTestCase helpers open the screen, find rows by
 * text, trigger toolbar or row-menu actions and answer dialogs, while onServer, serverCollection
 * and itemsOnServer look up collections in the server's data. Several tests wait for the
 * COLLECTION row before acting, so the list has loaded first.
 */
package com.dordero.app.view.fragments.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.SearchCollectionActivity;
import com.dordero.app.view.fragments.SearchCollectionFragment;
import com.dordero.app.view.fragments.main.CollectionFragment;
import com.dordero.orbitframework.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The collections and files of the documents screen, from the sign-in to the server.
 */
public class CollectionsTest extends DocumentsTestCase {

    @Test
    public void theServersCollectionsAreListed() throws Exception {
        MainActivity main = startSignedIn();
        openDocuments(main);
        // The row's text must include COLLECTION_FILE_COUNTS filled with 1, the single seeded
        // file.
        assertTrue(contains(row(main, COLLECTION), app().getString(R.string.COLLECTION_FILE_COUNTS, 1)));
    }

    @Test
    public void pullingRefreshesFromTheServer() throws Exception {
        MainActivity main = startSignedIn();
        openDocuments(main);
        row(main, COLLECTION);
        // Adds a collection straight to the server data, so only a new fetch can show it; calling
        // onRefresh directly runs what the pull gesture triggers.
        collectionOnServer("Made on the web");
        fragment(main, MyCollectionFragment.class).onRefresh();
        row(main, "Made on the web");
    }

    @Test
    public void aNewCollectionReachesTheServer() throws Exception {
        MainActivity main = startSignedIn();
        CollectionFragment documents = openDocuments(main);
        row(main, COLLECTION);
        action(documents, R.id.create);
        enter("Trade fair");
        row(main, "Trade fair");
        // A newly created collection reaches the server with no items.
        assertEquals(0, onServer("Trade fair").getJSONArray("items").length());
    }

    @Test
    public void aNameMustHaveOneToTwentyCharacters() throws Exception {
        MainActivity main = startSignedIn();
        CollectionFragment documents = openDocuments(main);
        row(main, COLLECTION);
        action(documents, R.id.create);
        MaterialDialog dialog = dialog();
        // The counter reads length over 20. Both an empty name and a 21-character name keep the
        // positive button disabled.
        dialog.getInputEditText().setText("");
        idle();
        assertTrue(contains(dialog.getView(), "0/20"));
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText("A name of twenty-one!");
        idle();
        assertTrue(contains(dialog.getView(), "21/20"));
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
    }

    @Test
    public void aCollectionOpensWithItsFiles() throws Exception {
        MainActivity main = startSignedIn();
        openDocuments(main);
        open(row(main, COLLECTION));
        row(main, BROCHURE);
        // The collection's contents open inside the Document module as a
        // CollectionContentFragment.
        assertTrue(main.getCurrentFragment(MainActivity.ModuleName.Document) instanceof CollectionContentFragment);
    }

    @Test
    public void draggingAnItemSavesTheNewOrder() throws Exception {
        // Seeds a link into the collection on the server, giving it two items: the brochure and
        // the link.
        linkOnServer(COLLECTION_ID, "X1 product page", server.tenantProtocol() + "acme/#!/product/x1");
        MainActivity main = startSignedIn();
        openDocuments(main);
        open(row(main, COLLECTION));
        View brochure = row(main, BROCHURE);
        View link = row(main, "X1 product page");
        RecyclerView list = (RecyclerView) link.getParent();
        // A long press on the link, then up past the brochure, then let go; the list is not
        // left to scroll by itself while the finger is above it.
        long down = SystemClock.uptimeMillis();
        // The touch starts at the middle of the link row, and the one-second idle lets the long
        // press fire so the drag can begin.
        float x = link.getWidth() / 2f;
        float y = link.getTop() + link.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The target is 10 px above the brochure's top, reached in four equal moves rather than
        // one jump.
        float to = brochure.getTop() - 10;
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (to - y) * step / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        idle();
        // A one-element array lets the anonymous Callable hand the last fetched items back to the
        // test.
        final JSONArray[] items = new JSONArray[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                items[0] = serverCollection(COLLECTION).getJSONArray("items");
                return "link".equals(items[0].getJSONObject(0).getString("type"));
            }
        });
        // Reordering keeps both items; the link must now come first.
        assertEquals(2, items[0].length());
    }

    @Test
    public void aRenameReachesTheServer() throws Exception {
        MainActivity main = startSignedIn();
        openDocuments(main);
        open(row(main, COLLECTION));
        row(main, BROCHURE);
        action(fragment(main, CollectionContentFragment.class), R.id.rename);
        // The rename dialog opens filled with the current name.
        assertEquals(COLLECTION, dialog().getInputEditText().getText().toString());
        enter("Dr. Wang, May");
        assertEquals(1, onServer("Dr. Wang, May").getJSONArray("items").length());
        // After the rename, the server holds the collection under the new name with its one item,
        // and the old name is gone.
        assertNull(serverCollection(COLLECTION));
    }

    @Test
    public void aDuplicateReachesTheServer() throws Exception {
        MainActivity main = startSignedIn();
        openDocuments(main);
        open(row(main, COLLECTION));
        row(main, BROCHURE);
        action(fragment(main, CollectionContentFragment.class), R.id.copy);
        confirm();
        // The copy's expected name is DUPLICATE_COLLECTION_NAME filled with the original's name.
        // Both collections must then hold the one brochure.
        String copy = app().getString(R.string.DUPLICATE_COLLECTION_NAME, COLLECTION);
        assertEquals(1, onServer(copy).getJSONArray("items").length());
        assertEquals(1, serverCollection(COLLECTION).getJSONArray("items").length());
    }

    @Test
    public void aDeletedCollectionLeavesTheServer() throws Exception {
        MainActivity main = startSignedIn();
        openDocuments(main);
        menu(row(main, COLLECTION), R.id.delete);
        // A collection that still holds files asks before deleting; the hint is filled with its
        // file count of 1.
        assertTrue(contains(dialog().getView(), app().getString(R.string.HINT_COLLECTION_NOT_EMPTY, 1)));
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverCollection(COLLECTION) == null;
            }
        });
        assertFalse(shows(main, COLLECTION));
    }

    @Test
    public void anItemRemovedFromACollectionLeavesItOnTheServer() throws Exception {
        MainActivity main = startSignedIn();
        openDocuments(main);
        open(row(main, COLLECTION));
        menu(row(main, BROCHURE), R.id.delete);
        // Removing the brochure from the collection empties it on the server.
        itemsOnServer(COLLECTION, 0);
    }

    @Test
    public void allFilesListsTheItemsOfEveryCollection() throws Exception {
        MainActivity main = startSignedIn();
        CollectionFragment documents = openDocuments(main);
        // Tab 1 is the All files list.
        tab(documents, 1);
        row(main, BROCHURE);
    }

    @Test
    public void aFileDeletedEverywhereLeavesEveryCollection() throws Exception {
        MainActivity main = startSignedIn();
        CollectionFragment documents = openDocuments(main);
        tab(documents, 1);
        menu(row(main, BROCHURE), R.id.delete);
        // Deleting from All files asks first, with HINT_REMOVE_FROM_COLLECTION filled with 1, and
        // then empties the collection on the server.
        assertTrue(contains(dialog().getView(), app().getString(R.string.HINT_REMOVE_FROM_COLLECTION, 1)));
        confirm();
        itemsOnServer(COLLECTION, 0);
    }

    @Test
    public void searchFindsACollectionByItsFiles() throws Exception {
        MainActivity main = startSignedIn();
        CollectionFragment documents = openDocuments(main);
        row(main, COLLECTION);
        action(documents, R.id.search);
        SearchCollectionActivity search = next(SearchCollectionActivity.class);
        // The query is set on the toolbar's SearchView without submitting. "brochure" is expected
        // to find COLLECTION through the file it holds, as the test name says.
        settle();
        Toolbar toolbar = (Toolbar) fragment(search, SearchCollectionFragment.class).getView().findViewById(R.id.toolbar);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.search))).setQuery("brochure", false);
        idle();
        row(search, COLLECTION);
    }

    @Test
    public void anEmptyCollectionGoesWithoutAsking() throws Exception {
        MainActivity main = startSignedIn();
        CollectionFragment documents = openDocuments(main);
        action(documents, R.id.create);
        enter("Trade fair");
        onServer("Trade fair");
        settle();
        menu(row(main, "Trade fair"), R.id.delete);
        assertTrue(noDialog());
        waitFor(() -> serverCollection("Trade fair") == null);
    }

    @Test
    public void deletingACollectionKeepsTheFilesAnotherOneHolds() throws Exception {
        MainActivity main = startSignedIn();
        CollectionFragment documents = openDocuments(main);
        open(row(main, COLLECTION));
        row(main, BROCHURE);
        action(fragment(main, CollectionContentFragment.class), R.id.copy);
        confirm();
        // The copy shares the brochure, so deleting the original must leave the copy with its one
        // item and the brochure still listed in All files.
        String copy = app().getString(R.string.DUPLICATE_COLLECTION_NAME, COLLECTION);
        onServer(copy);
        main.backToHistory(MainActivity.ModuleName.Document);
        settle();
        menu(row(main, COLLECTION), R.id.delete);
        confirm();
        waitFor(() -> serverCollection(COLLECTION) == null);
        assertEquals(1, serverCollection(copy).getJSONArray("items").length());
        tab(documents, 1);
        row(main, BROCHURE);
    }

    @Test
    public void aSearchWithoutMatchesSaysSo() throws Exception {
        MainActivity main = startSignedIn();
        action(openDocuments(main), R.id.search);
        SearchCollectionActivity search = next(SearchCollectionActivity.class);
        settle();
        Toolbar toolbar = (Toolbar) fragment(search, SearchCollectionFragment.class).getView().findViewById(R.id.toolbar);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.search))).setQuery("catalogue", false);
        idle();
        // With no match, the results list shows the SEARCH_NO_RESULTS text as a row.
        row(search, app().getString(R.string.SEARCH_NO_RESULTS));
    }
}
