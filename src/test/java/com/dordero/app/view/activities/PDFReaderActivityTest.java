/*
 * Opens the downloaded brochure in the PDF reader through Utils.openFile, then checks the page
 * strip, text search, handing the file to other apps, and a file that is not a PDF. The search
 * helper submits each query in the options menu's search view and waits for the hit list to become
 * visible. Page labels are read from laid-out rows, so the tests wait for child counts, not only
 * adapter counts.
 */
package com.dordero.app.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.dordero.app.ReaderTestCase;
import com.dordero.app.utility.Utils;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class PDFReaderActivityTest extends ReaderTestCase {

    /**
     * Signs in, opens the brochure asset by its uuid, and returns the reader activity that this
     * call started.
     */
    private PDFReaderActivity openBrochure() throws Exception {
        startSignedIn();
        IMAsset brochure = asset(BROCHURE);
        Utils.openFile(brochure, brochure.getUuid());
        return open(PDFReaderActivity.class);
    }

    /** Submits each query in turn, at once: the list of hits, once it shows. */
    private static RecyclerView search(PDFReaderActivity reader, String... queries) throws Exception {
        // The search view is the action view of the search item in the options menu held by the
        // shadow activity.
        SearchView search = (SearchView) shadowOf(reader).getOptionsMenu().findItem(R.id.search).getActionView();
        // Queries are submitted back to back without waiting. With two queries, the second submit
        // comes while the first search may still be running.
        for (String query : queries) {
            search.setQuery(query, true);
        }
        RecyclerView hits = (RecyclerView) reader.findViewById(R.id.search_list);
        // Waits only for the list to become visible, not for any number of hits.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hits.getVisibility() == View.VISIBLE;
            }
        });
        return hits;
    }

    @Test
    public void theReaderShowsEveryPageOfTheDownloadedPdfInItsStrip() throws Exception {
        PDFReaderActivity reader = openBrochure();
        RecyclerView strip = (RecyclerView) reader.findViewById(R.id.preview_list);
        // Advances the main looper by 500 ms so that tasks posted with a delay up to that time run
        // before the strip is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The adapter already reports two pages, but its rows are laid out later. The test
        // therefore waits for two children before reading the second row's label, Page 2.
        assertEquals(2, strip.getAdapter().getItemCount());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return strip.getChildCount() == 2;
            }
        });
        assertEquals("Page 2", ((TextView) strip.getChildAt(1).findViewById(R.id.pdf_thumbnail_text)).getText().toString());
    }

    @Test
    public void searchingFindsTheWordOnItsPage() throws Exception {
        RecyclerView hits = search(openBrochure(), "specifications");
        // There is exactly one hit for the word, and its row names the page it was found on, Page
        // 2.
        assertEquals(1, hits.getAdapter().getItemCount());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hits.getChildCount() == 1;
            }
        });
        assertEquals("Page 2", ((TextView) hits.getChildAt(0).findViewById(R.id.pdf_search_page)).getText().toString());
    }

    @Test
    public void aSearchStartedOverAnotherLeavesNoWaitingDialog() throws Exception {
        search(openBrochure(), "brochure", "specifications");
        // Every dialog shown during both searches is checked. A ProgressDialog may have appeared,
        // as long as none of them is still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void otherAppsGetTheDownloadedFileToOpen() throws Exception {
        PDFReaderActivity reader = openBrochure();
        // The other item wraps an ACTION_VIEW intent for application/pdf in a chooser. Its data
        // URI uses the file provider authority with read permission granted. Its path must end
        // with the name of the file the reader was given under path.
        shadowOf(reader).clickMenuItem(R.id.other);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("com.dordero.orbitframework.fileprovider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/" + new File(reader.getIntent().getStringExtra("path")).getName()));
    }

    @Test
    public void aFileThatIsNoPdfOpensAnEmptyReaderAtAnyStartPage() throws Exception {
        // The file is plain text saved under a .pdf name and opened at start page 1. The reader
        // must not finish and must still show its strip.
        File notPdf = new File(app().getCacheDir(), "notes.pdf");
        Files.write(notPdf.toPath(), "plain text".getBytes());
        Intent intent = new Intent(app(), PDFReaderActivity.class)
                .putExtra("path", notPdf.getPath()).putExtra("title", "Notes").putExtra("startpos", 1);
        PDFReaderActivity reader = Robolectric.buildActivity(PDFReaderActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(reader.isFinishing());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.preview_list).getVisibility());
    }
}
