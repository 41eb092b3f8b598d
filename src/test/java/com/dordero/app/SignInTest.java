/*
 * Drives the app's start and sign-in screens under Robolectric against the per-test server that
 * AppTestCase starts, checking which screen each path opens and what the app keeps afterward. Each
 * test builds its first screen directly, acts on it through type and click, which each pass one
 * second on the main looper, and then waits with waitFor or next for results that come from
 * background work and the server. Codes and mail the server sent are read back through
 * server.lastCode and server.lastMail, so any step that types a code waits for that code first.
 * After a sign-in or sign-out, the tests check the values the app keeps in OrbitCache and
 * OrbitConfig.
 */
package com.dordero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dordero.app.application.SceneManager;
import com.dordero.app.message.AppResumeMessage;
import com.dordero.app.view.activities.AppInitActivity;
import com.dordero.app.view.activities.InActiveActivity;
import com.dordero.app.view.activities.InfoCompleteActivity;
import com.dordero.app.view.activities.LoginActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.OrbitGuideActivity;
import com.dordero.app.view.activities.ResetPwdActivity;
import com.dordero.app.view.activities.SplashActivity;
import com.dordero.app.view.activities.WelcomeActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.modules.stat.StatsParamGen;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start of the app: the splash, the welcome, and every way in, against the stand-in server.
 */
public class SignInTest extends AppTestCase {
    /**
     * Code sign-in with this number goes straight to AppInitActivity, while the unknown number
     * further down gets the profile form instead.
     */
    private static final String ALICE_MOBILE = "13800000001";

    @Test
    public void splashCollectsTheDeviceAndOpensTheWelcomeOnAFirstStart() throws Exception {
        // After setup the splash starts the next screen itself; next polls until that start is
        // recorded and checks that it is the welcome screen.
        Robolectric.buildActivity(SplashActivity.class).setup();

        next(WelcomeActivity.class);
        assertNotNull(OrbitCache.appInfo.udid);
        assertEquals("android", OrbitCache.appInfo.platform);
    }

    @Test
    public void splashStopsWhenStorageIsLow() {
        // Replaces AppTestCase's stats for the same directory: the block count is unchanged, but
        // only 10 blocks are free and available instead of 1 << 19.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 10, 10);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The dialog is checked as soon as setup returns, so the storage check has already run
        // during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog, splash.getString(R.string.ERROR_INSUFFICIENT_STORAGE)));
    }

    @Test
    public void welcomeLeadsNewUsersToTheIntroAndReturningOnesToTheLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // Both clicks act on the same welcome screen; next takes the started screens in order, so
        // each call checks the start that the click just before it caused.
        click(welcome, R.id.welcome_new);
        next(OrbitGuideActivity.class);
        click(welcome, R.id.welcome_old);
        next(LoginActivity.class);
    }

    @Test
    public void theCodeButtonWaitsForANumberAndTheServerSendsTheCode() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The button is disabled until a number is typed.
        assertFalse(login.findViewById(R.id.get_verification_code).isEnabled());

        type(login, R.id.login_phone, ALICE_MOBILE);
        click(login, R.id.get_verification_code);

        // The hint only appears once the server has answered, so it is polled rather than
        // asserted.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(login, login.getString(R.string.SMSCODE_SENT_HINT));
            }
        });
        assertNotNull(server.lastCode(ALICE_MOBILE));
    }

    @Test
    public void aPickedCountryGivesItsCode() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        click(login, R.id.country_select);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one row means the list holds entries beyond a single extra row, so it
                // is filled before the search is typed.
                return ((RecyclerView) login.findViewById(R.id.recycle_view)).getAdapter().getItemCount() > 1;
            }
        });
        type(login, R.id.search_content, "japan");
        click(login, R.id.body);

        // The search for "japan" followed by the click on the body must leave Japan's dialling
        // code, +81, in the country field.
        assertEquals("+81", ((TextView) login.findViewById(R.id.login_country)).getText().toString());
    }

    @Test
    public void signInWithMobileAndCode() throws Exception {
        // requestCode returns only after the server holds a code for this number, so lastCode on
        // the next line reads that code.
        LoginActivity login = requestCode(ALICE_MOBILE);
        type(login, R.id.login_code, server.lastCode(ALICE_MOBILE));
        click(login, R.id.login_start);

        next(AppInitActivity.class);
        assertTrue(OrbitConfig.getBoolen("login"));
        // The session token in memory must equal the token saved in config, which a later start
        // would read.
        assertEquals(OrbitCache.token, OrbitConfig.getString("Token"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndTheRightOneSignsIn() throws Exception {
        final LoginActivity wrong = signInByPassword(ALICE, "nope");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The message text comes from the server's answer, so it is polled; a new login
                // screen is then built for the right password.
                return shows(wrong, "wrong account or password");
            }
        });

        signInByPassword(ALICE, PASSWORD);
        next(AppInitActivity.class);
    }

    @Test
    public void aNewNumberCompletesItsProfileAndWaitsForActivation() throws Exception {
        // A number the server does not know, so code sign-in opens the profile form.
        String mobile = "13900000009";
        LoginActivity login = requestCode(mobile);
        type(login, R.id.login_code, server.lastCode(mobile));
        click(login, R.id.login_start);

        final InfoCompleteActivity info = next(InfoCompleteActivity.class);
        type(info, R.id.info_name, "Eve");
        type(info, R.id.info_company, "Initech");
        type(info, R.id.info_profession, "Sales");
        type(info, R.id.info_industry, "Retail");
        type(info, R.id.info_email, "eve@");
        click(info, R.id.info_complete);
        // Asserted right after the click with no wait, so a malformed address is rejected before
        // any request is made.
        assertTrue(shows(info, info.getString(R.string.INVALID_EMAIL)));

        // Alice's address passes the local check, but the server reports it as taken, so that
        // error has to be waited for.
        type(info, R.id.info_email, ALICE);
        click(info, R.id.info_complete);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(info, info.getString(R.string.ERROR_EMAIL_EXISTS));
            }
        });

        type(info, R.id.info_email, "eve@initech.example");
        click(info, R.id.info_complete);
        next(InActiveActivity.class);
    }

    @Test
    public void anInactiveAccountWaitsAndSignsInOnceActivated() throws Exception {
        signInByPassword("dave@globex.example", PASSWORD);
        InActiveActivity waiting = next(InActiveActivity.class);
        // An inactive account reaches its waiting screen without the login flag being set.
        assertFalse(OrbitConfig.getBoolen("login"));

        click(waiting, R.id.btn);
        next(WelcomeActivity.class);

        // The server's record changes between the two sign-ins, so the second one is let through
        // to initialisation.
        server.activate("dave@globex.example");
        signInByPassword("dave@globex.example", PASSWORD);
        next(AppInitActivity.class);
    }

    @Test
    public void theForgottenPasswordMenuOpensEitherReset() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.other_login);
        click(login, R.id.forget_psw);

        Dialog menu = ShadowDialog.getLatestDialog();
        // The click starts the screen at once, so the started intent can be read without waiting.
        menu.findViewById(R.id.item2).performClick();
        Intent byCode = shadowOf(app()).getNextStartedActivity();
        assertTrue(byCode.getBooleanExtra("reset_type_phone", false));
        login.findViewById(R.id.forget_psw).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item3).performClick();
        Intent byEmail = shadowOf(app()).getNextStartedActivity();
        assertEquals(ResetPwdActivity.class.getName(), byEmail.getComponent().getClassName());
        // The extra defaults to true here, so the assertion passes only if the e-mail entry sets
        // it to false.
        assertFalse(byEmail.getBooleanExtra("reset_type_phone", true));
    }

    @Test
    public void resetBySmsChecksTheNewPasswordAndTheNextLoginTakesIt() throws Exception {
        final ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class,
                new Intent(app(), ResetPwdActivity.class).putExtra("reset_type_phone", true)).setup().get();
        type(reset, R.id.login_phone, ALICE_MOBILE);
        click(reset, R.id.get_verification_code);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastCode(ALICE_MOBILE) != null;
            }
        });
        type(reset, R.id.login_code, server.lastCode(ALICE_MOBILE));
        click(reset, R.id.login_start);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The confirm field appears only after the server has accepted the code.
                return reset.findViewById(R.id.confirm_pwd) != null;
            }
        });

        // Each wrong entry is asserted right after its click, so the format check and the match
        // check both run before any request.
        type(reset, R.id.password, "abc");
        type(reset, R.id.confirm_pwd, "abc");
        click(reset, R.id.complete);
        assertTrue(shows(reset, reset.getString(R.string.ERROR_PASSWORD_INVALID_FORMAT)));
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.confirm_pwd, "newpass2");
        click(reset, R.id.complete);
        assertTrue(shows(reset, reset.getString(R.string.ERROR_PASSWORD_NOT_MATCH)));

        type(reset, R.id.confirm_pwd, "newpass1");
        click(reset, R.id.complete);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reset.isFinishing();
            }
        });
        // Signing in with the new password proves that the server stored it and did not just close
        // the screen.
        signInByPassword(ALICE, "newpass1");
        next(AppInitActivity.class);
    }

    @Test
    public void resetByEmailChecksTheAddressAndSendsTheMail() throws Exception {
        final ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class,
                new Intent(app(), ResetPwdActivity.class).putExtra("reset_type_phone", false)).setup().get();
        type(reset, R.id.email, "alice");
        click(reset, R.id.next);
        assertTrue(shows(reset, reset.getString(R.string.INVALID_EMAIL)));

        type(reset, R.id.email, ALICE);
        click(reset, R.id.next);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastMail(ALICE) != null;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog shows once the mail is sent; its complete button finishes the screen,
                // and idle runs the work that click posted.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
        idle();
        assertTrue(reset.isFinishing());
    }

    @Test
    public void anExpiredSessionLogsOut() throws Exception {
        startSignedIn();
        // A token the server rejects; calling getProfile directly must send the app back to the
        // login screen and clear both the login flag and the stored token.
        OrbitCache.token = "Bearer expired";

        OKHttpApi.getInstance().getProfile();

        next(LoginActivity.class);
        assertFalse(OrbitConfig.getBoolen("login"));
        assertEquals(null, OrbitConfig.getString("Token"));
    }

    @Test
    public void aLockedAccountReturnsToTheLoginWithoutBreakingTheSyncUnderway() throws Exception {
        startSignedIn();
        settle();
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Records exceptions that are thrown uncaught on any thread, unwrapping the cause, so a
        // crash in the interrupted sync makes the last assertion fail.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e.getCause() != null ? e.getCause() : e));
        // Locks the account on the server for one hour, 3,600,000 ms, from now.
        member(ALICE).put("lockedUntil", System.currentTimeMillis() + 3600000L);
        // An event waits to be sent, so coming back sends it first and meets the lock.
        StatsParamGen.getInstance().localizeStatsParamSync("home", "view", "", "");
        EventBus.getDefault().post(new AppResumeMessage());
        // The main thread runs the logout as soon as it is asked, as a phone's would.
        long end = System.currentTimeMillis() + 20000;
        // Unlike waitFor, this loop idles without sleeping, so the logout runs on the main thread
        // as soon as it is posted.
        while (OrbitConfig.getBoolen("login")) {
            idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        // Background work has to finish before crashes is read, or a late failure could go
        // unrecorded.
        settle();
        next(LoginActivity.class);
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void theFirstSyncLandsOnTheMainScreenAndLaterStartsGoStraightThere() throws Exception {
        MainActivity main = startSignedIn();
        assertNotNull(main);

        // With the first sync done, the scene choice must open the main screen directly, without
        // passing through initialisation.
        SceneManager.getInstance().autoChangeScene(app());
        next(MainActivity.class);
    }

    private static LoginActivity requestCode(final String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, mobile);
        click(login, R.id.get_verification_code);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastCode(mobile) != null;
            }
        });
        // Runs the main-thread work posted after the server answered, before the caller types the
        // code.
        idle();
        return login;
    }

    /**
     * A dialog has its own window, which AppTestCase's shows does not search because it looks only
     * at an activity's window.
     */
    private static boolean shows(Dialog dialog, String text) {
        return contains(dialog.getWindow().getDecorView(), text);
    }
}
