/*
 * Checks that the preview screen, given a list holding one page address, fetches that page and
 * adds exactly one reader view to its content area. A local HTTP server serves the brochure's
 * bytes but holds every request on a latch. This lets a test choose an answer with or without a
 * length, or close the screen before any byte arrives. After each test the latch is opened and the
 * server stopped, so no held request outlives the test.
 */
package com.dordero.app.view.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.dordero.app.ReaderTestCase;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class PDFPreActivityTest extends ReaderTestCase {
    /**
     * A one-shot latch: every request handler waits on it. Once it is counted down it stays open,
     * so any later request passes at once.
     */
    private final CountDownLatch letGo = new CountDownLatch(1);
    private HttpServer held;

    /**
     * The brochure's address on a server of its own, which answers once letGo is counted down,
     * with the length of the file or, as a chunked answer, without one.
     */
    private String heldBrochure(final boolean withLength) throws Exception {
        // The bytes are read in full from the brochure asset's own URL before the server starts,
        // so the held server answers with exactly that file.
        final byte[] pdf;
        try (InputStream in = new URL(asset(BROCHURE).getMetaInfo().url).openStream()) {
            pdf = in.readAllBytes();
        }
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // returned URL. A backlog of 0 takes the system default.
        held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", exchange -> {
            try {
                letGo.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // With this HttpServer, a length of 0 selects chunked transfer, while a positive
            // length sets Content-Length. For example, withLength false sends the same bytes with
            // no length header.
            exchange.sendResponseHeaders(200, withLength ? pdf.length : 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pdf);
            }
        });
        held.start();
        return "http://127.0.0.1:" + held.getAddress().getPort() + "/brochure.pdf";
    }

    @After
    public void stopHeld() {
        // Opening the latch before stop releases any handler still blocked in await, so a held
        // request does not stay waiting after the test.
        letGo.countDown();
        if (held != null) {
            held.stop(0);
        }
    }

    private static ActivityController<PDFPreActivity> preview(MainActivity main, String url) {
        ArrayList<String> pages = new ArrayList<>();
        pages.add(url);
        // The screen takes its pages as a string list under the key data; here the list has a
        // single entry.
        Intent intent = new Intent(main, PDFPreActivity.class).putStringArrayListExtra("data", pages);
        return Robolectric.buildActivity(PDFPreActivity.class, intent).setup();
    }

    /** Waits for the page to show, and gives its reader view. */
    private static MuPDFReaderView page(final PDFPreActivity preview) throws Exception {
        // The page counts as shown once the content area exists and holds exactly one child, which
        // is then returned as the reader view.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup content = (ViewGroup) preview.findViewById(R.id.content);
                return content != null && content.getChildCount() == 1;
            }
        });
        return (MuPDFReaderView) ((ViewGroup) preview.findViewById(R.id.content)).getChildAt(0);
    }

    @Test
    public void eachPageIsFetchedAndShown() throws Exception {
        MainActivity main = startSignedIn();
        assertTrue(page(preview(main, asset(BROCHURE).getMetaInfo().url).get()).getChildCount() == 1);
    }

    @Test
    public void aPageSentWithoutItsLengthIsShownToo() throws Exception {
        MainActivity main = startSignedIn();
        String url = heldBrochure(false);
        // The latch is released before the screen starts, so the chunked answer is sent as soon as
        // the request comes in.
        letGo.countDown();
        assertTrue(page(preview(main, url).get()).getChildCount() == 1);
    }

    @Test
    public void leavingBeforeThePageArrivesEndsQuietly() throws Exception {
        MainActivity main = startSignedIn();
        String url = heldBrochure(true);
        // The screen is paused, stopped and destroyed while its request is still held. The latch
        // is opened only afterwards, so the answer arrives after the screen is gone.
        preview(main, url).pause().stop().destroy();
        letGo.countDown();
        // The kept file's location comes from a hash of the URL. Waiting for the file to exist
        // shows that the download finished even though the screen was gone.
        final File kept = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kept.exists();
            }
        });
        // The download's answer reaches the main thread right after the file is kept.
        Thread.sleep(300);
        // idle() then runs that late answer on the main looper; the test passes as long as nothing
        // throws.
        idle();
    }
}
