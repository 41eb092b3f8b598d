/*
 * Checks the announcements module against the test server. The sync fills the sidebar badge with
 * the unread count, and opening the module lists the team's announcements. Tapping a row clears
 * its unread flag and records it in alice's "read" array on the server. Sign-in registers one push
 * installation linked to alice. openAnnouncements waits for the badge before opening the module
 * from the sidebar, then waits for exactly two rows.
 */
package com.dordero.app.view.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVInstallation;
import com.dordero.app.AppTestCase;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.orbitframework.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Announcements: the list, reading one, the badge, and the device's push registration.
 */
public class NotificationFragmentTest extends AppTestCase {
    private static final String NEW_BROCHURE = "5f0000000000000000001202";

    /**
     * Reads alice's member record from the live server data on each call, so polls see the changes
     * the app makes.
     */
    private static JSONObject alice() throws Exception {
        JSONArray members = server.data().getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (ALICE.equals(members.getJSONObject(i).optString("email"))) {
                return members.getJSONObject(i);
            }
        }
        throw new AssertionError("no alice");
    }

    private static TextView badge(MainActivity main) {
        // The sidebar entry is found by its tag, and the badge is looked up inside that entry.
        return (TextView) main.findViewById(R.id.nav_view).findViewWithTag("Notification").findViewById(R.id.sidebar_badge);
    }

    /**
     * The Notification module, once the sync has brought the announcements.
     */
    private static RecyclerView openAnnouncements(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(main).getVisibility() == View.VISIBLE;
            }
        });
        main.findViewById(R.id.nav_view).findViewWithTag("Notification").performClick();
        idle();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.notification_page).findViewById(R.id.recycle_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        return list;
    }

    @Test
    public void announcementsOfTheTeamAreListed() throws Exception {
        MainActivity main = startSignedIn();
        openAnnouncements(main);
        assertTrue(shows(main, "New brochure"));
        assertTrue(shows(main, "Welcome to Orbit"));
        // This seeded announcement must stay out of the list.
        assertFalse(shows(main, "Your trial has started"));
    }

    @Test
    public void tappingAnAnnouncementMarksItReadOnTheServer() throws Exception {
        MainActivity main = startSignedIn();
        RecyclerView list = openAnnouncements(main);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shows(main, "New brochure"));
        // The unread flag hides on the click itself; the wait below checks separately that the
        // server was told.
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread_flag).getVisibility());
        row.performClick();
        idle();
        assertEquals(View.GONE, row.findViewById(R.id.unread_flag).getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray read = alice().optJSONArray("read");
                // Only the first entry of read is checked, so the tapped announcement must be the
                // first one recorded.
                return read != null && NEW_BROCHURE.equals(read.optString(0));
            }
        });
    }

    @Test
    public void syncShowsTheUnreadCountOnTheSidebar() throws Exception {
        MainActivity main = startSignedIn();
        openAnnouncements(main);
        assertEquals("2", badge(main).getText().toString());
    }

    @Test
    public void theBadgeGoesOnceAllAreRead() throws Exception {
        MainActivity main = startSignedIn();
        RecyclerView list = openAnnouncements(main);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // With one of the two read, the badge still shows; it hides only once the second is read
        // too.
        assertEquals(View.VISIBLE, badge(main).getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(View.GONE, badge(main).getVisibility());
    }

    @Test
    public void theDeviceRegistersForPush() throws Exception {
        startSignedIn();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray installations = server.data().getJSONArray("installations");
                // Matches both the installation id the push SDK holds for this device and alice's
                // member id, and requires that the server holds no other installation.
                return installations.length() == 1 && AVInstallation.getCurrentInstallation().getInstallationId()
                        .equals(installations.getJSONObject(0).getString("installationId"))
                        && alice().getString("_id").equals(installations.getJSONObject(0).getString("memberId"));
            }
        });
    }
}
