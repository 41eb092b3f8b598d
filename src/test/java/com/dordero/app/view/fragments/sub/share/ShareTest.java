/*
 * Checks the share panel's own behaviour. Files that may not be shared are left out after a
 * warning, and the channel menu switches between the e-mail and QR forms. Items can be removed, an
 * e-mail share is sent and tracked, bad addresses are refused, a send survives the screen being
 * destroyed, and a recipient can be picked from recent ones or from the phone's contacts. Each
 * test drives the panel through ShareTestCase's helpers and checks both the screen and the test
 * server's showcases array, where one seeded showcase sits at index 0. PhoneContacts is registered
 * as the contacts provider in the last test, so the picker reads two fixed contacts.
 */
package com.dordero.app.view.fragments.sub.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.common.OrbitTool;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.RecipientSelectActivity;
import com.dordero.app.view.activities.ShareActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.widget.emailinput.EmailInput;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing from the phone: the panel and its channels, the items, e-mail, the recipient picker.
 */
public class ShareTest extends ShareTestCase {
    /**
     * Item ids passed to OrbitTool.findAllItem; the second one yields two shareable items in the
     * tests below.
     */
    private static final String BROCHURES = "5f0000000000000000000d01";
    private static final String MEDIA = "5f0000000000000000000d02";

    @Test
    public void privateFilesAreLeftOutAndTheChannelMenuSwitchesTheForm() throws Exception {
        MainActivity main = startSignedIn();
        // The brochures folder holds the brochure and the price list, which may not be shared.
        ShareActivity.share(main, OrbitTool.findAllItem(BROCHURES));
        // The private-file warning is a MaterialDialog raised before the panel screen starts, so
        // it is read as the latest dialog.
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(text(R.string.SHARE_PRIVATE_FILES_ALERT), 1, 1), warning.getContentView().getText().toString());
        // The panel screen is opened only after the warning's positive button is pressed.
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        ShareActivity share = open(ShareActivity.class);
        // The subject hint takes the remaining file's title, and a count of 1 shows that only the
        // shareable file is left.
        assertEquals("Orbit X1 Brochure", ((EditText) shown(share, R.id.subject_content)).getHint().toString());
        assertTrue(shows(share, String.format(text(R.string.SHARE_CONTENT_COUNTS), 1)));

        channel(share, R.string.SHARE_VIEW_QR);
        // shown() skips hidden views, which matters because both forms keep views with the same
        // ids in the layout.
        assertNotNull(shown(share, R.id.generate_qr_code));
        Toolbar toolbar = (Toolbar) share.findViewById(R.id.toolbar);
        // In the QR form the toolbar send is hidden, because the form's own button makes the
        // share.
        assertFalse(toolbar.getMenu().findItem(R.id.send).isVisible());

        channel(share, R.string.SHARE_TO_EMAIL);
        assertNotNull(shown(share, R.id.email_input));
        // Switching back to e-mail shows the address input and brings the send action back.
        assertTrue(toolbar.getMenu().findItem(R.id.send).isVisible());
    }

    @Test
    public void removingAnItemTakesItOutOfTheShare() throws Exception {
        MainActivity main = startSignedIn();
        ShareActivity share = share(main, OrbitTool.findAllItem(MEDIA));
        assertTrue(shows(share, String.format(text(R.string.SHARE_CONTENT_COUNTS), 2)));
        click(share, R.id.content_edit);
        RecyclerView items = shown(share, R.id.recycle_view);
        // The item rows are filled after the list appears, so the test waits for both rows before
        // touching one.
        waitFor(() -> items.getChildCount() == 2);
        // The row's foot opens a popup menu; choose() finds the DELETE entry by looking through
        // every window root for a list with that text.
        items.getChildAt(0).findViewById(R.id.foot).performClick();
        choose(R.string.DELETE);
        // Going back to the form must update the count from 2 to 1 once the looper has run.
        share.back();
        idle();
        assertTrue(shows(share, String.format(text(R.string.SHARE_CONTENT_COUNTS), 1)));

        type(share, R.id.email_input, "dr.li@clinic.example");
        send(share);
        // The server's showcase holds a single content entry, so removing an item changes what is
        // sent and not only the label.
        assertEquals(1, newShowcase().getJSONArray("content").length());
    }

    @Test
    public void anEmailShareIsTrackedMailedAndThePanelCloses() throws Exception {
        MainActivity main = startSignedIn();
        ShareActivity share = share(main, collection());
        type(share, R.id.email_input, "dr.li@clinic.example");
        send(share);

        JSONObject showcase = newShowcase();
        assertEquals("email", showcase.getString("channel"));
        assertEquals("dr.li@clinic.example", showcase.getString("recipient"));
        assertEquals("Orbit X1 Brochure", showcase.getString("subject"));
        // The first content entry's asset id must be the brochure's asset from the seeded data.
        assertEquals("5f0000000000000000000c01", showcase.getJSONArray("content").getJSONObject(0).getJSONObject("asset").getString("_id"));
        // The last mail to the recipient must contain the showcase's _id, which ties the mail to
        // this share.
        assertTrue(server.lastMail("dr.li@clinic.example").contains(showcase.getString("_id")));
        waitFor(() -> hinted(share, R.string.SHARE_SUCCESS));
        // After the success hint, 1500 ms of looper time lets the panel's delayed close run.
        later(1500);
        assertTrue(share.isFinishing());
    }

    @Test
    public void leavingWhileTheShareIsSentEndsQuietly() throws Exception {
        MainActivity main = startSignedIn();
        ShareActivity.share(main, collection());
        // controller() leaves the lifecycle to the test, so the screen can be destroyed while its
        // request is still waiting.
        ActivityController<ShareActivity> screen = controller(ShareActivity.class);
        type(screen.get(), R.id.email_input, "dr.li@clinic.example");
        Dialog sending;
        // The server answers only once the screen is gone.
        synchronized (server) {
            send(screen.get());
            sending = ShadowDialog.getLatestDialog();
            // Pause, stop and destroy run in lifecycle order while the server's monitor is still
            // held, so the reply can only come after the screen is gone.
            screen.pause().stop().destroy();
        }
        // Even with the screen destroyed, the sending dialog must close and the showcase must
        // still be created.
        waitFor(() -> !sending.isShowing());
        assertEquals("dr.li@clinic.example", newShowcase().getString("recipient"));
    }

    @Test
    public void anEmailShareNeedsValidRecipients() throws Exception {
        MainActivity main = startSignedIn();
        ShareActivity share = share(main, collection());
        // Sending with no address shows the missing-address error.
        send(share);
        assertTrue(shows(share, text(R.string.ERROR_SHARE_NO_EMAIL)));
        // 5000 ms of looper time and new input must both pass before the next check, which expects
        // the error gone.
        later(5000);

        // The second address has no dot after the @, and one bad address must reject the whole
        // list.
        type(share, R.id.email_input, "dr.li@clinic.example, dr.wang@hospital");
        assertFalse(shows(share, text(R.string.ERROR_SHARE_NO_EMAIL)));
        send(share);
        assertTrue(shows(share, text(R.string.ERROR_SHARE_NO_EMAIL)));
        // Only the seeded showcase remains, so neither failed send created anything.
        assertEquals(1, showcases().length());
        assertFalse(share.isFinishing());
    }

    @Test
    public void aRecentRecipientIsPickedIntoTheEmail() throws Exception {
        MainActivity main = startSignedIn();
        ShareActivity share = share(main, collection());
        EmailInput to = shown(share, R.id.email_input);
        ((View) to.getParent()).findViewById(R.id.select).performClick();
        RecipientSelectActivity pick = open(RecipientSelectActivity.class);
        // The recent recipient comes from the seeded e-mail share, so the test waits for the
        // picker's list to load.
        waitFor(() -> shows(pick.getWindow().getDecorView(), "dr.wang@hospital.example"));
        // tap() climbs from the matching text to its nearest clickable ancestor, which is the
        // whole row.
        tap(pick.getWindow().getDecorView(), "dr.wang@hospital.example");
        assertTrue(pick.isFinishing());
        assertEquals("dr.wang@hospital.example", to.getRecipient());
    }

    @Test
    public void aContactOfThePhoneIsPickedIntoTheEmail() throws Exception {
        // Registered before sign-in under ContactsContract's authority, so the picker's contact
        // queries reach PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        MainActivity main = startSignedIn();
        ShareActivity share = share(main, collection());
        EmailInput to = shown(share, R.id.email_input);
        ((View) to.getParent()).findViewById(R.id.select).performClick();
        RecipientSelectActivity pick = open(RecipientSelectActivity.class);
        click(pick, R.id.contact);
        View list = pick.getWindow().getDecorView();
        // Contact rows read as the name followed by the address in brackets.
        waitFor(() -> shows(list, "王芳 (wang.fang@hospital.example)"));
        // By the first letter of the pinyin: Anna under A before Wang Fang under W.
        assertTrue(y(text(list, "A")) < y(text(list, "Anna Li")));
        assertTrue(y(text(list, "Anna Li")) < y(text(list, "W")));
        assertTrue(y(text(list, "W")) < y(text(list, "王芳")));
        tap(list, "王芳");
        assertTrue(pick.isFinishing());
        assertEquals("wang.fang@hospital.example", to.getRecipient());
    }

    /**
     * getLocationInWindow fills [x, y], so this returns the view's top in window coordinates; a
     * smaller value means higher on screen.
     */
    private static int y(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    /** The phone's contacts provider: two contacts with an address each. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * The contacts URI gets id and name rows; any other query is answered as an e-mail lookup,
         * with the address chosen by whether the selection ends with "=1" (contact 1) or not
         * (contact 2).
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                // The rows come in non-alphabetical order, so the A-before-W order the test checks
                // comes from the picker, not from the provider.
                contacts.addRow(new Object[]{"1", "王芳"});
                contacts.addRow(new Object[]{"2", "Anna Li"});
                return contacts;
            }
            MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
            emails.addRow(new Object[]{selection.endsWith("=1") ? "wang.fang@hospital.example" : "anna.li@clinic.example"});
            return emails;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Nothing but query is served: getType and insert return null, and delete and update
            // report 0 rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
