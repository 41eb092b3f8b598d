/*
 * Checks the trace screens for the seeded e-mail share: the list on the main screen, the share's
 * detail with its tab counts and log, reading per file and per page, and the detail's toolbar
 * actions. openTrace taps the Trace entry of the navigation view and waits until both tabs hold
 * the seeded share's row. openDetail then taps the first row and waits for the detail fragment,
 * its log text and the server showing the showcase's "changed" field as false. The last two tests
 * rewrite the seeded showcase's channel in the server's data before signing in, so the same share
 * appears as a WeChat or QR share. Checks cover the views, the server data and the intents the
 * detail starts, all read through ShareTestCase's helpers.
 */
package com.dordero.app.view.fragments.sub.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.PDFReaderActivity;
import com.dordero.app.view.activities.QrCodeShowActivity;
import com.dordero.app.view.activities.TracePDFActivity;
import com.dordero.app.view.fragments.sub.share.ShareTestCase;
import com.dordero.orbitframework.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Tracing the shares: the list, a share's detail with its tabs and logs, the per-file and
 * per-page reading, and the detail's actions.
 */
public class TraceTest extends ShareTestCase {

    private static void openTrace(MainActivity main) throws Exception {
        // The Trace entry of the navigation view is found by its tag, which is the module name.
        main.findViewById(R.id.nav_view).findViewWithTag(MainActivity.ModuleName.Trace).performClick();
        // Both tabs, latest feedback and latest shares, hold the share before a row is tapped.
        waitFor(() -> {
            ArrayList<View> rows = new ArrayList<>();
            // Every view under trace_page with this text is collected; two means one row in each
            // tab.
            main.findViewById(R.id.trace_page).findViewsWithText(rows, "Email to dr.wang@hospital.example", View.FIND_VIEWS_WITH_TEXT);
            return rows.size() == 2;
        });
    }

    /** Opens the seeded share from the list: its detail, once the server's counts are in. */
    private static View openDetail(MainActivity main) throws Exception {
        openTrace(main);
        // findViewById returns the first body in the tree, which is the seeded share's row.
        main.findViewById(R.id.trace_page).findViewById(R.id.body).performClick();
        waitFor(() -> main.getCurrentFragment(MainActivity.ModuleName.Trace) instanceof TraceDetailFragment);
        View detail = main.getCurrentFragment(MainActivity.ModuleName.Trace).getView();
        // Besides the log line, this waits until the server's seeded showcase reports "changed" as
        // false.
        waitFor(() -> shows(detail, "A visitor opened the showcase") && !seeded().getBoolean("changed"));
        return detail;
    }

    /** The count a tab of the detail shows. */
    private static String count(View detail, int tab) {
        // Each tab view is a group whose first child is the count's text view; for example, the
        // file tab reads "1/1".
        return ((TextView) ((ViewGroup) detail.findViewById(tab)).getChildAt(0)).getText().toString();
    }

    @Test
    public void theListShowsEachShareWithItsChannelAndSubject() throws Exception {
        MainActivity main = startSignedIn();
        openTrace(main);
        // The row shows the subject label joined directly to the subject, with no separator.
        assertTrue(shows(main, text(R.string.SHARE_SUBJECT) + "Orbit X1 documents"));
    }

    @Test
    public void theSharesTabRecordsAViewOfTheListByCreation() throws Exception {
        MainActivity main = startSignedIn();
        openTrace(main);
        ((ViewPager) main.findViewById(R.id.trace_page).findViewById(1000)).setCurrentItem(1);
        waitFor(() -> recorded("list_by_created", "view"));
    }

    @Test
    public void aShareOpensWithItsCounts() throws Exception {
        MainActivity main = startSignedIn();
        View detail = openDetail(main);
        assertEquals("1", count(detail, R.id.email_tab_view));
        assertEquals("2", count(detail, R.id.visit_tab_view));
        assertEquals("1/1", count(detail, R.id.file_read_tab_view));
        assertEquals("1", count(detail, R.id.download_tab_view));
        assertEquals("0", count(detail, R.id.reshare_tab_view));
        // The list row's flag view must stay GONE once the detail has been opened.
        assertEquals(View.GONE, main.findViewById(R.id.trace_page).findViewById(R.id.flag).getVisibility());
    }

    @Test
    public void theLogShowsAllRecordsOrOneKind() throws Exception {
        MainActivity main = startSignedIn();
        View detail = openDetail(main);
        // The log starts with every kind of record, so the download line shows.
        assertTrue(shows(detail, "Downloaded Orbit X1 Brochure"));
        // Choosing the visit tab leaves only visit records: visit lines show and the download line
        // is gone.
        detail.findViewById(R.id.visit_count).performClick();
        waitFor(() -> shows(detail, "visited the showcase"));
        assertTrue(shows(detail, "Via reshare Beijing"));
        assertFalse(shows(detail, "Downloaded Orbit X1 Brochure"));

        // find_all_record brings every kind of record back into the log.
        detail.findViewById(R.id.find_all_record).performClick();
        waitFor(() -> shows(detail, "Downloaded Orbit X1 Brochure"));
        // The tab shown before all records can be chosen again.
        detail.findViewById(R.id.visit_count).performClick();
        idle();
        assertFalse(shows(detail, "Downloaded Orbit X1 Brochure"));
    }

    @Test
    public void theFilesTabShowsHowOftenEachFileWasRead() throws Exception {
        MainActivity main = startSignedIn();
        View detail = openDetail(main);
        detail.findViewById(R.id.file_read_count).performClick();
        waitFor(() -> shows(detail, "Orbit X1 Brochure"));
        // The file row shows the read-duration text built from 2 and the seconds unit filled with
        // 20.
        assertTrue(shows(detail, String.format(text(R.string.TRACKING_FILE_READ_DURATION), 2,
                String.format(text(R.string.UNIT_SECONDS), 20))));
        tap(detail, "Orbit X1 Brochure");
        TracePDFActivity pages = open(TracePDFActivity.class);
        assertEquals("Orbit X1 Brochure", pages.getIntent().getStringExtra("title"));
        // The page data travels as a string extra, and the test only checks that it contains a
        // quoted "2".
        assertTrue(pages.getIntent().getStringExtra("data").contains("\"2\""));
    }

    @Test
    public void aPdfShowsItsPagesAndOpensAtOne() throws Exception {
        MainActivity main = startSignedIn();
        View detail = openDetail(main);
        detail.findViewById(R.id.file_read_count).performClick();
        waitFor(() -> shows(detail, "Orbit X1 Brochure"));
        tap(detail, "Orbit X1 Brochure");
        TracePDFActivity pages = open(TracePDFActivity.class);
        View list = pages.findViewById(R.id.recycler);
        // Page rows are labelled with the page format; the test waits for page 2 and then checks
        // that page 1 is listed as well.
        waitFor(() -> shows(list, String.format(text(R.string.TRACKING_PDF_READ_PAGE), 2)));
        assertTrue(shows(list, String.format(text(R.string.TRACKING_PDF_READ_PAGE), 1)));

        tap(list, String.format(text(R.string.TRACKING_PDF_READ_PAGE), 2));
        Intent reader = started(i -> i.getComponent() != null && PDFReaderActivity.class.getName().equals(i.getComponent().getClassName()));
        // Tapping page 2 opens the reader with startpos 1, so the position is zero-based: page n
        // opens at n - 1.
        assertEquals(1, reader.getIntExtra("startpos", -1));
    }

    @Test
    public void aRevokedShareIsGoneFromTheServerAndTheList() throws Exception {
        MainActivity main = startSignedIn();
        View detail = openDetail(main);
        menu(detail, R.id.revoke);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.TRACKING_REVOKE_HINT), confirm.getContentView().getText().toString());
        // Confirming the revoke hint must empty the server's showcases, clear the Trace module's
        // current fragment and remove the row from the screen.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        waitFor(() -> showcases().length() == 0);
        waitFor(() -> main.getCurrentFragment(MainActivity.ModuleName.Trace) == null);
        assertFalse(shows(main, "Email to dr.wang@hospital.example"));
    }

    @Test
    public void thePreviewOpensTheRecipientsPageInTheBrowser() throws Exception {
        MainActivity main = startSignedIn();
        View detail = openDetail(main);
        menu(detail, R.id.preview);
        Intent browser = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The preview address is the recipients' address with "?preview=1" appended.
        assertEquals(url(seeded()) + "?preview=1", browser.getDataString());
    }

    @Test
    public void aWechatShareIsSharedAgainOnWechat() throws Exception {
        // The channel and recipient are rewritten in the server's data before sign-in, so the app
        // first sees this share as a WeChat share.
        seeded().put("channel", "wechat").put("recipient", "");
        install("com.tencent.mm");
        MainActivity main = startSignedIn();
        // openTrace is not used here because it waits for the e-mail row text, which a WeChat
        // share does not show.
        main.findViewById(R.id.nav_view).findViewWithTag(MainActivity.ModuleName.Trace).performClick();
        waitFor(() -> shows(main, text(R.string.TRACKING_SHARE_VIA_WECHAT)));
        main.findViewById(R.id.trace_page).findViewById(R.id.body).performClick();
        waitFor(() -> main.getCurrentFragment(MainActivity.ModuleName.Trace) instanceof TraceDetailFragment);
        View detail = main.getCurrentFragment(MainActivity.ModuleName.Trace).getView();

        menu(detail, R.id.share_wechat);
        Intent wechat = started(i -> "com.tencent.mm".equals(i.getPackage()));
        assertEquals(url(seeded()), wechat.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing again sends the showcase's own subject, not the file title that the panel test
        // sends.
        assertEquals("Orbit X1 documents", wechat.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aQrShareShowsItsCodeToSave() throws Exception {
        seeded().put("channel", "qrcode").put("recipient", "");
        MainActivity main = startSignedIn();
        main.findViewById(R.id.nav_view).findViewWithTag(MainActivity.ModuleName.Trace).performClick();
        waitFor(() -> shows(main, text(R.string.TRACKING_SHARE_VIA_QR)));
        main.findViewById(R.id.trace_page).findViewById(R.id.body).performClick();
        waitFor(() -> main.getCurrentFragment(MainActivity.ModuleName.Trace) instanceof TraceDetailFragment);
        View detail = main.getCurrentFragment(MainActivity.ModuleName.Trace).getView();

        // For a QR share, the same share_wechat toolbar action opens the QR screen instead of
        // WeChat.
        menu(detail, R.id.share_wechat);
        QrCodeShowActivity code = open(QrCodeShowActivity.class);
        assertEquals(url(seeded()), code.getIntent().getStringExtra("url"));
        assertNotNull(((ImageView) code.findViewById(R.id.qr_code_image)).getDrawable());
        click(code, R.id.qr_code_save);
        // The SAVED text shows right after the click, while the insert into MediaStore's external
        // images is waited for below.
        assertTrue(shows(code, text(R.string.SAVED)));
        waitFor(() -> shadowOf(app().getContentResolver()).getInsertStatements().stream()
                .anyMatch(insert -> insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())));
    }
}
