/*
 * Drives the downloads library through the taps a user makes: from the home shortcut into folders,
 * row menus and the search screen. Results are checked against the test server's data and files.
 * Every test starts signed in and opens the library, then waits for rows by their text rather than
 * assuming when a list has loaded. A download is checked by its offline copy appearing at the path
 * derived from the file's server URL. Adding to a collection is checked by polling the server's
 * copy of that collection until it reaches the expected item count.
 */
package com.dordero.app.view.fragments.sub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;

import com.dordero.app.view.activities.AddToCollectionActivity;
import com.dordero.app.view.activities.DownloadsActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.SearchActivity;
import com.dordero.app.view.fragments.SearchFragment;
import com.dordero.orbitframework.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The downloads library: its folders, its search, adding its files to a collection, and the
 * offline copies of its files.
 */
public class DownloadsTest extends DocumentsTestCase {

    /** Home's files shortcut opens the library. */
    private static DownloadsActivity openLibrary(MainActivity main) throws Exception {
        // The library is the activity this shortcut starts, and next is given its class to take
        // that screen.
        click(main, R.id.download_more);
        return next(DownloadsActivity.class);
    }



    /** Downloads the brochure from its folder: the offline copy, once it is complete. */
    private static File download(DownloadsActivity library) throws Exception {
        // The brochure only shows inside its folder, so the folder row is tapped first.
        open(row(library, "Brochures"));
        menu(row(library, BROCHURE), R.id.download);
        // The copy's path is known before the download starts, since it depends only on the file's
        // server URL.
        final File copy = offlineCopy("brochure.pdf");
        // The download goes on after the menu tap returns, so the file is polled for.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return copy.exists();
            }
        });
        return copy;
    }

    @Test
    public void theLibraryShowsItsFoldersAndTheirFiles() throws Exception {
        // Each row call waits for its row to show, so the test passes by reaching its end. Media
        // is a top-level folder, and the two files show only inside Brochures.
        DownloadsActivity library = openLibrary(startSignedIn());
        row(library, "Media");
        open(row(library, "Brochures"));
        row(library, BROCHURE);
        row(library, "Price list");
    }

    @Test
    public void backFromAFolderThenUpLeavesTheLibrary() throws Exception {
        DownloadsActivity library = openLibrary(startSignedIn());
        open(row(library, "Brochures"));
        row(library, BROCHURE);
        // Back leaves the folder but not the library: the top-level Media row shows again, and
        // only the toolbar's Up then finishes the activity.
        library.onBackPressed();
        idle();
        row(library, "Media");
        shadowOf(library).clickMenuItem(android.R.id.home);
        assertTrue(library.isFinishing());
    }

    @Test
    public void searchFindsAFileInAnyFolder() throws Exception {
        DownloadsActivity library = openLibrary(startSignedIn());
        row(library, "Media");
        // The search action opens a separate search screen, whose own toolbar holds the search
        // view.
        action(fragment(library, DownloadsFragment.class), R.id.search);
        SearchActivity search = next(SearchActivity.class);
        settle();
        Toolbar toolbar = (Toolbar) fragment(search, SearchFragment.class).getView().findViewById(R.id.toolbar);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.search))).setQuery("demo", false);
        idle();
        // The match is found from the search screen without any folder being opened first.
        row(search, "X1 demo video");
    }

    @Test
    public void aFileAddedToACollectionReachesTheServer() throws Exception {
        DownloadsActivity library = openLibrary(startSignedIn());
        open(row(library, "Brochures"));
        // The collection starts with the brochure as its one item, so a second item on the server
        // means the price list was added, appended last.
        menu(row(library, "Price list"), R.id.addTo);
        AddToCollectionActivity addTo = next(AddToCollectionActivity.class);
        open(row(addTo, COLLECTION));
        // Index 1 is the appended item, and its asset id is compared with the id the test expects
        // for the price list.
        assertEquals("5f0000000000000000000c05", itemsOnServer(COLLECTION, 2).getJSONObject(1).getJSONObject("asset").getString("_id"));
    }

    @Test
    public void aDownloadedFileHasTheServersBytes() throws Exception {
        File copy = download(openLibrary(startSignedIn()));
        // The expected bytes are fetched from the same server URL that the copy's path is derived
        // from.
        assertArrayEquals(serverFile("brochure.pdf"), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void removingTheOfflineCopyDeletesTheFile() throws Exception {
        DownloadsActivity library = openLibrary(startSignedIn());
        final File copy = download(library);
        // Delete on the same row removes the offline copy, and the removal may finish after the
        // tap returns, so the test polls.
        menu(row(library, BROCHURE), R.id.delete);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !copy.exists();
            }
        });
    }

    @Test
    public void aDownloadNeedsANetworkAndRoomAndAsksFirstOnMobileData() throws Exception {
        DownloadsActivity library = openLibrary(startSignedIn());
        open(row(library, "Brochures"));
        // Offline first: the download must stop at an error dialog instead of starting.
        network(null);
        menu(row(library, BROCHURE), R.id.download);
        assertTrue(contains(dialog().getView(), app().getString(R.string.ERROR_OFFLINE)));
        confirm();
        network(ConnectivityManager.TYPE_WIFI);
        // The arguments are path, block count, free blocks and available blocks: 1 << 20 blocks
        // with none free or available, so the data directory has no room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 0, 0);
        menu(row(library, BROCHURE), R.id.download);
        assertTrue(contains(dialog().getView(), app().getString(R.string.SYNC_ERROR_SPACE_NOT_ENOUGH)));
        confirm();
        // Now 1 << 19 of the 1 << 20 blocks are free and available, so space no longer stops the
        // download and only the network type is left to decide.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        network(ConnectivityManager.TYPE_MOBILE);
        menu(row(library, BROCHURE), R.id.download);
        // On mobile data the app asks before downloading.
        assertTrue(contains(dialog().getView(), app().getString(R.string.ERROR_NON_WIFI_SYNC)));
        // Declining must leave no copy, and settle lets pending work run before the file is
        // checked for.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        settle();
        assertFalse(offlineCopy("brochure.pdf").exists());
        // Asked again and accepted this time, the download goes ahead on mobile data.
        menu(row(library, BROCHURE), R.id.download);
        confirm();
        waitFor(() -> offlineCopy("brochure.pdf").exists());
    }

    @Test
    public void aCollectionThatHoldsTheFileAlreadyTakesItNoMore() throws Exception {
        DownloadsActivity library = openLibrary(startSignedIn());
        open(row(library, "Brochures"));
        menu(row(library, BROCHURE), R.id.addTo);
        AddToCollectionActivity addTo = next(AddToCollectionActivity.class);
        View collection = row(addTo, COLLECTION);
        // The brochure is already in the collection, so its row shows the added mark.
        assertTrue(contains(collection, app().getString(R.string.ADDED)));
        // Tapping it anyway must not add a second copy: after pending work settles, the server
        // still holds just one item.
        open(collection);
        settle();
        assertEquals(1, serverCollection(COLLECTION).getJSONArray("items").length());
    }
}
