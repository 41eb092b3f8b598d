/*
 * Tests the Sync page, reached from the sidebar, where each file type has a row that downloads its
 * files for offline use or clears them. Tests tap a row's download or delete area, then poll for
 * the offline copies to appear or vanish and for the row's status text. The last test writes the
 * download status the page saves in MapService before the main screen starts. It then checks that
 * the app offers to resume, finishes the files, and clears that saved status.
 */
package com.dordero.app.view.fragments.sub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dordero.app.view.activities.AppInitActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.widget.DownloadDisplay;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The Sync page: downloading every file of a type for offline use, clearing them, and going on
 * with the downloads a closed app left unfinished.
 */
public class SyncTest extends DocumentsTestCase {

    /** The Sync page's row of a type, once the page knows what there is to download. */
    private static DownloadDisplay openSync(final MainActivity main, final int type) throws Exception {
        // Like Documents, the Sync page is a sidebar module found by its tag, and the caller picks
        // the type's row by its view id.
        main.findViewById(R.id.nav_view).findViewWithTag(MainActivity.ModuleName.Sync).performClick();
        idle();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown is true only when the view and all its ancestors are visible, so this
                // waits for the page itself, not just the row.
                return main.findViewById(type).isShown();
            }
        });
        return (DownloadDisplay) main.findViewById(type);
    }



    /**
     * Polls until every named offline copy exists when present is true, or none does when false; a
     * single mismatch keeps it waiting.
     */
    private static void waitForFiles(final boolean present, final String... names) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String name : names) {
                    if (offlineCopy(name).exists() != present) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void downloadingATypeBringsEachOfItsFiles() throws Exception {
        MainActivity main = startSignedIn();
        DownloadDisplay documents = openSync(main, R.id.document_download_status);
        // The row's download area starts the type's download, and both files checked below belong
        // to the documents type.
        documents.findViewById(R.id.download_layout).performClick();
        idle();
        waitForFiles(true, "brochure.pdf", "price-list.docx");
        // Besides existing, the brochure's copy must match the server's bytes.
        assertArrayEquals(serverFile("brochure.pdf"), Files.readAllBytes(offlineCopy("brochure.pdf").toPath()));
        // The status text can change after the files land, so it is polled too.
        waitFor(() -> contains(documents, app().getString(R.string.DOWNLOADED)));
    }

    @Test
    public void clearingATypeDeletesItsFiles() throws Exception {
        MainActivity main = startSignedIn();
        DownloadDisplay documents = openSync(main, R.id.document_download_status);
        documents.findViewById(R.id.download_layout).performClick();
        idle();
        waitForFiles(true, "brochure.pdf", "price-list.docx");
        View delete = documents.findViewById(R.id.delete_layout);
        // The test waits until the delete area is enabled before tapping it, as a user could only
        // tap it then.
        waitFor(() -> delete.isEnabled());
        delete.performClick();
        idle();
        // Clearing asks for confirmation first, and the copies go only after OK.
        assertTrue(contains(dialog().getView(), app().getString(R.string.CLEAN_CACHE_CONFIRM)));
        confirm();
        waitForFiles(false, "brochure.pdf", "price-list.docx");
        // Once cleared, the row reads as not started again.
        waitFor(() -> contains(documents, app().getString(R.string.DOWNLOAD_NOT_STARTED)));
    }

    @Test
    public void downloadsLeftUnfinishedGoOnAtTheNextStart() throws Exception {
        // The test stops at the start-up screen, so the saved status is written before the main
        // screen can read it.
        signInByPassword(ALICE, PASSWORD);
        next(AppInitActivity.class);
        // What the Sync page saved when the app was closed during its documents download.
        MapService saved = new MapService();
        try {
            saved.set("DownloadStatus", "DocumentDownload");
        } finally {
            // The service is closed in finally, so it closes even when set throws.
            saved.close();
        }
        // On start, the main screen reads the saved status and asks whether to continue.
        next(MainActivity.class);
        assertTrue(contains(dialog().getView(), app().getString(R.string.SYNC_ERROR_CONTINUE)));
        confirm();
        waitForFiles(true, "brochure.pdf", "price-list.docx");
        // Once finished, the next start asks no more.
        waitFor(() -> "".equals(savedDownloads()));
    }

    /**
     * Reads the saved download status through a new MapService, which it closes; the resume test
     * polls this until the status is cleared.
     */
    private static String savedDownloads() {
        MapService saved = new MapService();
        try {
            return saved.get("DownloadStatus");
        } finally {
            saved.close();
        }
    }
}
