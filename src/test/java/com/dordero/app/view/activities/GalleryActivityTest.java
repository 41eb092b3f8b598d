/*
 * Tests the image gallery that Utils.openFile opens for a list of assets and the id tapped. The
 * pager holds only the images, in list order, and starts on the one tapped. Leaving that first
 * image records a view event for it. The view-original button downloads the full file to the
 * downloader's target path and hides once it is done.
 */
package com.dordero.app.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dordero.app.ReaderTestCase;
import com.dordero.app.utility.Utils;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class GalleryActivityTest extends ReaderTestCase {

    @Test
    public void theGalleryShowsTheImagesOfTheListFromTheOneTapped() throws Exception {
        startSignedIn();
        // Of three assets only two must become pages, so the brochure is left out; the side view
        // lands at index 1 and the counter reads "2 / 2".
        Utils.openFile(Arrays.asList(asset(FRONT_VIEW), asset(BROCHURE), asset(SIDE_VIEW)), SIDE_VIEW);
        final GalleryActivity gallery = open(GalleryActivity.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("X1 side view", ((TextView) gallery.findViewById(R.id.gallery_title)).getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(gallery, "2 / 2");
            }
        });
    }

    @Test
    public void leavingTheImageTappedRecordsItsView() throws Exception {
        startSignedIn();
        Utils.openFile(Arrays.asList(asset(FRONT_VIEW), asset(SIDE_VIEW)), SIDE_VIEW);
        GalleryActivity gallery = open(GalleryActivity.class);
        ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return recorded("view", SIDE_VIEW);
            }
        });
    }

    @Test
    public void viewOriginalDownloadsTheImageAndShowsIt() throws Exception {
        startSignedIn();
        IMAsset front = asset(FRONT_VIEW);
        final File original = Downloader.getInstance().getTargetFile(BaseTool.getHashString(front.getMetaInfo().url));
        // Starting with no local copy makes the button show with its size label and makes the
        // download visible as a new file.
        assertFalse(original.exists());
        Utils.openFile(Arrays.asList(front), FRONT_VIEW);
        GalleryActivity gallery = open(GalleryActivity.class);
        final View download = gallery.findViewById(R.id.download_image);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertTrue(((TextView) download).getText().toString().startsWith("View original ("));
        download.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button hiding marks the end of the download, so the file must exist by then.
                return download.getVisibility() == View.GONE;
            }
        });
        assertTrue(original.exists());
    }
}
