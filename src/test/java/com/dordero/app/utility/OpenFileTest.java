/*
 * Tests Utils.openFile for an asset whose file is not on the device yet. On mobile data, a
 * confirmation dialog shows and nothing is written until its positive button is pressed. After
 * that the file sits at the downloader's target path, named by the hash of the asset URL, the PDF
 * reader starts with that path and page, and the callback reports success. Offline, an error
 * dialog shows, no file is written and the callback is not called.
 */
package com.dordero.app.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.ReaderTestCase;
import com.dordero.app.callback.IAssetDownloadCallBack;
import com.dordero.app.view.activities.PDFReaderActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Opening a file that is not on the device yet: the download comes first, within the rules.
 */
public class OpenFileTest extends ReaderTestCase {
    /**
     * A one-element array lets the anonymous callback write into a final field; null means the
     * callback has not run.
     */
    private final String[] told = new String[1];

    private final IAssetDownloadCallBack callBack = new IAssetDownloadCallBack() {
        @Override
        public void onResult(boolean result, String assetId) {
            // Stored as "<result> <assetId>", e.g. "true " followed by the brochure id after a
            // successful download.
            told[0] = result + " " + assetId;
        }
    };

    @Test
    public void onMobileDataAPdfIsDownloadedOnlyOnTheUsersYesThenOpensAtThePage() throws Exception {
        startSignedIn();
        network(ConnectivityManager.TYPE_MOBILE);
        IMAsset brochure = asset(BROCHURE);
        // The expected local file, named by the hash string of the asset's URL, is used to prove
        // nothing is written before the user agrees.
        File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(brochure.getMetaInfo().url));

        // The last argument is the start page; it must come back as the reader intent's "startpos"
        // extra.
        Utils.openFile(brochure, BROCHURE, callBack, 1);
        idle();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertFalse(file.exists());

        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Intent reader = started(PDFReaderActivity.class);
        assertTrue(file.exists());
        assertEquals(file.getAbsolutePath(), reader.getStringExtra("path"));
        assertEquals(1, reader.getIntExtra("startpos", 0));
        // The callback can arrive after the reader has started, so it is polled instead of
        // asserted at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told[0] != null;
            }
        });
        assertEquals("true " + BROCHURE, told[0]);
    }

    @Test
    public void offlineNothingIsDownloadedAndTheUserIsTold() throws Exception {
        startSignedIn();
        IMAsset brochure = asset(BROCHURE);
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        Utils.openFile(brochure, BROCHURE, callBack);
        idle();
        assertTrue(shows(ShadowDialog.getLatestDialog(), app().getString(R.string.ERROR_OFFLINE)));
        assertFalse(Downloader.getInstance().getTargetFile(BaseTool.getHashString(brochure.getMetaInfo().url)).exists());
        assertNull(told[0]);
    }

    /**
     * Searches the dialog's whole decor view, not just its message, for the text.
     */
    private static boolean shows(android.app.Dialog dialog, String text) {
        return contains(dialog.getWindow().getDecorView(), text);
    }
}
