/*
 * Follows a user of the trial tenant (CAROL) to the upgrade screen, reached from the account
 * screen's toolbar, and checks what that screen posts to the test server's "requests" list. The
 * last test edits the seeded globex tenant so its trial ended an hour ago. Sign-in must then land
 * on the upgrade screen as a lock that back can't leave and that logout ends.
 */
package com.dordero.app.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.dordero.app.view.activities.LoginActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.RequestOfficialActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;

import org.json.JSONArray;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A trial tenant's user (carol): the upgrade request, feedback, and the lock-out once the trial
 * has expired.
 */
public class TrialTest extends AccountTestCase {

    /** The upgrade screen, from the account screen's toolbar. */
    private static RequestOfficialActivity openUpgrade() throws Exception {
        // The account_menu item is asserted visible before it is triggered, so a hidden upgrade
        // action fails here rather than inside next().
        MainActivity main = signedInAs(CAROL);
        openAccount(main);
        Menu menu = ((Toolbar) main.findViewById(R.id.account_page).findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.account_menu).isVisible());
        menu.performIdentifierAction(R.id.account_menu, 0);
        return next(RequestOfficialActivity.class);
    }

    /**
     * Read fresh on each call, so waitFor sees the requests the app posts after a tap.
     */
    private static JSONArray requests() throws Exception {
        return server.data().getJSONArray("requests");
    }

    @Test
    public void trialUserRequestsTheUpgrade() throws Exception {
        RequestOfficialActivity upgrade = openUpgrade();
        // TRIAL_EXPIRED_AT is a format string; the test fills it with 14 and expects that exact
        // text on screen.
        assertTrue(shows(upgrade, String.format(text(R.string.TRIAL_EXPIRED_AT), 14)));
        click(upgrade, R.id.request_official);
        waitFor(() -> requests().length() == 1);
        assertEquals("upgrade", requests().getJSONObject(0).getString("type"));
        // The confirmation shows only after a delay, so each poll advances the main looper by 1.5
        // seconds before looking again.
        waitFor(() -> {
            later(1500);
            return shows(upgrade, "We will contact you shortly.");
        });
    }

    @Test
    public void trialUserSendsFeedback() throws Exception {
        RequestOfficialActivity upgrade = openUpgrade();
        click(upgrade, R.id.fed_back);
        type(upgrade, R.id.content, "Please add a Word export.");
        click(upgrade, R.id.send);
        waitFor(() -> requests().length() == 1);
        assertEquals("Please add a Word export.", requests().getJSONObject(0).getString("message"));
        waitFor(() -> {
            later(1500);
            return shows(upgrade, text(R.string.TRIAL_FEEDBACK_THANKS));
        });
    }

    @Test
    public void expiredTrialLocksTheAppUntilLogout() throws Exception {
        // Uses UTC with a literal Z, so the server data holds an ISO-8601 instant one hour
        // (3,600,000 ms) before now.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray tenants = server.data().getJSONArray("tenants");
        for (int i = 0; i < tenants.length(); i++) {
            if ("globex".equals(tenants.getJSONObject(i).getString("domain"))) {
                tenants.getJSONObject(i).getJSONObject("account")
                        .put("expiredAt", iso.format(new Date(System.currentTimeMillis() - 3600000L)));
            }
        }

        signedInAs(CAROL);
        // After sign-in the app forwards to the upgrade screen instead of staying on the main
        // screen.
        RequestOfficialActivity lock = next(RequestOfficialActivity.class);
        assertTrue(shows(lock, text(R.string.TRIAL_ACCOUNT_EXPIRED)));
        assertFalse(lock.findViewById(R.id.back).isShown());
        // Back is swallowed here: the back view is hidden and the activity is not finishing
        // afterwards.
        lock.onBackPressed();
        idle();
        assertFalse(lock.isFinishing());

        // Logout leaves the lock: it returns to LoginActivity and clears the stored login flag.
        click(lock, R.id.logout);
        next(LoginActivity.class);
        assertFalse(OrbitConfig.getBoolen("login"));
    }
}
