/*
 * Drives the account module of the signed-in app against the test server and checks both sides:
 * what the screen shows, and what the member record or the app's stored config holds. Most tests
 * open the account screen, open a child screen from one of its rows, type into fields and submit
 * through the child's menu. They then wait for a confirmation string before reading the record.
 * Validation errors asserted without waiting come from checks made before any request.
 */
package com.dordero.app.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dordero.app.message.AppResumeMessage;
import com.dordero.app.view.activities.AppInitActivity;
import com.dordero.app.view.activities.LoginActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.SplashActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.services.CategoryUpdateService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The account screen and its settings, from the sidebar of the signed-in app to the server.
 */
public class AccountScreensTest extends AccountTestCase {

    @Test
    public void accountShowsTheProfileWithoutSendingIt() throws Exception {
        MainActivity main = startSignedIn();
        openAccount(main);
        assertTrue(shows(main, "Alice Chen"));
        assertTrue(shows(main, "13800000001"));
        assertTrue(shows(main, ALICE));
        // The verified mark is shown and the confirm-email row is hidden, the state the email test
        // below reaches only after confirming.
        assertTrue(main.findViewById(R.id.account_email_verify).isShown());
        assertFalse(main.findViewById(R.id.confirm_email).isShown());
        assertTrue(shows(main, text(R.string.RESET_PASSWORD)));

        // A setting changed on another device shows after the next sync, and is not sent back.
        member(ALICE).getJSONObject("settings").put("ccMyself", false);
        // Posting AppResumeMessage is what brings in the setting changed on the record, as the
        // wait on the switch shows.
        EventBus.getDefault().post(new AppResumeMessage());
        CompoundButton ccMyself = (CompoundButton) main.findViewById(R.id.account_self).findViewById(R.id.setting_switch);
        waitFor(() -> !ccMyself.isChecked());
        settle();
        // No updatedAt key on the record after settling is how the test sees that no profile
        // update went out.
        assertFalse(member(ALICE).has("updatedAt"));
    }

    @Test
    public void profileEditReachesTheServer() throws Exception {
        MainActivity main = startSignedIn();
        openAccount(main);
        Fragment profile = open(main, R.id.account_profile);
        // The menu is pressed once before typing and once after. The second press sends the
        // change, and title, which was never typed, must keep Sales Manager.
        menu(profile);
        type(profile, R.id.profile_name, "Alice Zhang");
        type(profile, R.id.profile_department, "Key Accounts");
        menu(profile);
        waitFor(() -> shows(main, text(R.string.SAVED)));
        JSONObject saved = member(ALICE).getJSONObject("profile");
        assertEquals("Alice Zhang", saved.getString("name"));
        assertEquals("Key Accounts", saved.getString("department"));
        assertEquals("Sales Manager", saved.getString("title"));
        // Going back to the account page shows the new name there as well.
        main.backToHistory(MainActivity.ModuleName.Account);
        idle();
        assertTrue(shows(main, "Alice Zhang"));
    }

    @Test
    public void newPasswordWorksAtTheNextLogin() throws Exception {
        MainActivity main = startSignedIn();
        openAccount(main);
        Fragment pwd = open(main, R.id.account_pwd);
        type(pwd, R.id.reset_current_password, PASSWORD);
        type(pwd, R.id.reset_new_password, "secret77");
        type(pwd, R.id.reset_confirm_password, "secret77");
        menu(pwd);
        waitFor(() -> shows(main, text(R.string.NEW_PASSWORD_SET)));
        // After the success message and later(1500), the account module has no fragment left, so
        // the password screen has closed itself.
        later(1500);
        assertNull(main.getCurrentFragment(MainActivity.ModuleName.Account));

        // The old token is kept so that a fresh token, different from it, proves the sign-in with
        // the new password worked.
        String session = OrbitCache.token;
        signInByPassword(ALICE, "secret77");
        waitFor(() -> OrbitCache.token != null && !OrbitCache.token.equals(session));
    }

    @Test
    public void userSignedInByCodeSetsAFirstPassword() throws Exception {
        // With no password on the record the member signs in by a texted code, so the account row
        // offers Set password, not Reset password.
        member(ALICE).remove("password");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, "13800000001");
        click(login, R.id.get_verification_code);
        waitFor(() -> server.lastCode("13800000001") != null);
        type(login, R.id.login_code, server.lastCode("13800000001"));
        click(login, R.id.login_start);
        next(AppInitActivity.class);
        MainActivity main = next(MainActivity.class);
        openAccount(main);
        assertTrue(shows(main, text(R.string.SET_PASSWORD)));

        Fragment pwd = open(main, R.id.account_pwd);
        type(pwd, R.id.password, "abc12");
        menu(pwd);
        // asserted without waiting, so the five-character abc12 is rejected before any request.
        assertTrue(shows(main, text(R.string.ERROR_PASSWORD_INVALID_FORMAT)));
        type(pwd, R.id.password, "secret77");
        menu(pwd);
        // After success the row's label changes to Reset password, and the record holds the new
        // password.
        waitFor(() -> shows(main, text(R.string.RESET_PASSWORD)));
        assertEquals("secret77", member(ALICE).getString("password"));
    }

    @Test
    public void passwordMistakesShowTheirMessage() throws Exception {
        MainActivity main = startSignedIn();
        openAccount(main);
        Fragment pwd = open(main, R.id.account_pwd);
        type(pwd, R.id.reset_current_password, PASSWORD);
        type(pwd, R.id.reset_new_password, "abc12");
        type(pwd, R.id.reset_confirm_password, "abc12");
        menu(pwd);
        assertTrue(shows(main, text(R.string.ERROR_PASSWORD_INVALID_FORMAT)));

        type(pwd, R.id.reset_new_password, "secret77");
        type(pwd, R.id.reset_confirm_password, "secret78");
        menu(pwd);
        // secret77 against secret78 differs by one character and gives the mismatch error, again
        // without waiting.
        assertTrue(shows(main, text(R.string.ERROR_PASSWORD_NOT_MATCH)));

        type(pwd, R.id.reset_current_password, "not-mine");
        type(pwd, R.id.reset_confirm_password, "secret77");
        menu(pwd);
        // Only a wrong current password needs the server, so this error is awaited, and the stored
        // password stays unchanged afterwards.
        waitFor(() -> shows(main, text(R.string.ERROR_WRONG_PASSWORD)));
        assertEquals(PASSWORD, member(ALICE).getString("password"));
    }

    @Test
    public void emailIsVerifiedThroughTheMailedLink() throws Exception {
        MainActivity main = signedInAs(CAROL);
        openAccount(main);
        Fragment confirm = open(main, R.id.confirm_email);
        view(confirm, R.id.email_resend).performClick();
        waitFor(() -> shows(main, text(R.string.SHARE_MAIL_SENT_SUCCESS)));
        String mail = server.lastMail(CAROL);
        // The link is cut from the mail starting at its first http. Opening it must answer 200
        // before the app is asked to recheck.
        HttpURLConnection link = (HttpURLConnection) new URL(mail.substring(mail.indexOf("http"))).openConnection();
        assertEquals(200, link.getResponseCode());

        // Pressing menu makes the app recheck. The cached flag turns true, and after a further
        // wait the confirm screen is closed and the account rows have switched to verified.
        menu(confirm);
        later(2000);
        waitFor(() -> OrbitCache.personalInfo.emailVerified);
        later(3000);
        assertNull(main.getCurrentFragment(MainActivity.ModuleName.Account));
        assertTrue(main.findViewById(R.id.account_email_verify).isShown());
        assertFalse(main.findViewById(R.id.confirm_email).isShown());
    }

    @Test
    public void emailTemplateIsSaved() throws Exception {
        MainActivity main = startSignedIn();
        openAccount(main);
        Fragment template = open(main, R.id.account_email_template);
        type(template, R.id.email_content, "Hello, here are our files.");
        menu(template);
        waitFor(() -> shows(main, text(R.string.SAVED)));
        assertEquals("Hello, here are our files.",
                member(ALICE).getJSONObject("settings").getString("emailTemplate"));
    }

    @Test
    public void settingSwitchesReachTheServer() throws Exception {
        MainActivity main = startSignedIn();
        openAccount(main);
        main.findViewById(R.id.account_self).findViewById(R.id.setting_switch).performClick();
        // Each switch sends the whole profile, so the user flips the next one once the first is in.
        waitFor(() -> !member(ALICE).getJSONObject("settings").getBoolean("ccMyself"));
        main.findViewById(R.id.account_notification).findViewById(R.id.setting_switch).performClick();
        // The app keeps the profile once the server's answer is back.
        waitFor(() -> !member(ALICE).getJSONObject("settings").getBoolean("enableNotification")
                && !new JSONObject(OrbitConfig.getString("MemberInfo")).getJSONObject("settings").getBoolean("ccMyself"));
    }

    @Test
    public void markAllReadClearsTheNewFlags() throws Exception {
        MainActivity main = startSignedIn();
        CategoryUpdateService tree = (CategoryUpdateService) OrbitFrameworkImpl.getFramework().getEngine()
                .get(CategoryUpdateService.class);
        // The first folder in the server data is marked unread in the category service, so marking
        // all read has something to clear.
        String folder = server.data().getJSONArray("folders").getJSONObject(0).getString("_id");
        tree.updateNodeStatus(folder, false);
        assertFalse(tree.isRead(folder));
        openAccount(main);
        click(main, R.id.account_read);
        // The message and the read state are both checked right after the click, without any wait.
        assertTrue(shows(main, text(R.string.MARKED_READ)));
        assertTrue(tree.isRead(folder));
    }

    @Test
    public void languageSwitchRestartsTheAppInChinese() throws Exception {
        MainActivity main = startSignedIn();
        openAccount(main);
        assertTrue(shows(main, "Account"));
        Fragment language = open(main, R.id.account_language);
        // Choosing Chinese restarts from the splash screen, whose resources already give the
        // Chinese word for ACCOUNT before the main screen opens again.
        view(language, R.id.chinese).performClick();
        idle();
        SplashActivity splash = next(SplashActivity.class);
        assertEquals("账户", splash.getString(R.string.ACCOUNT));
        MainActivity restarted = next(MainActivity.class);
        openAccount(restarted);
        assertTrue(shows(restarted, "账户"));
    }

    @Test
    public void helpOpensTheHelpSite() throws Exception {
        MainActivity main = startSignedIn();
        openAccount(main);
        click(main, R.id.account_help);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the action and the http scheme are checked, not the address itself.
        assertTrue(intent.getDataString().startsWith("http"));
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        MainActivity main = startSignedIn();
        openAccount(main);
        Fragment about = open(main, R.id.account_about);
        // The about screen shows the version in an EditText, and this check fixes it at 2.1.1.
        assertEquals("2.1.1", ((EditText) view(about, R.id.version)).getText().toString());
    }

    @Test
    public void tenTapsOnTheVersionUnlockTheDeveloperRows() throws Exception {
        MainActivity main = startSignedIn();
        openAccount(main);
        assertEquals(View.GONE, main.findViewById(R.id.dev_tool).getVisibility());
        // The developer row is GONE before unlocking. Afterwards the developer-mode label and both
        // the developer and diagnose rows are shown.
        unlockDevMode(main);
        assertTrue(shows(main, "开发者模式"));
        assertTrue(main.findViewById(R.id.dev_tool).isShown());
        assertTrue(main.findViewById(R.id.diagnose_tool).isShown());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        MainActivity main = startSignedIn();
        String session = OrbitCache.token;
        openAccount(main);
        // Logout opens the login screen and clears the cached token and the login flag.
        click(main, R.id.account_logout);
        next(LoginActivity.class);
        assertNull(OrbitCache.token);
        assertFalse(OrbitConfig.getBoolen("login"));
        // The old token, sent again as Authorization to the profile endpoint, now gets 401, so the
        // session has ended on the server as well.
        HttpURLConnection profile = (HttpURLConnection) new URL(server.apiBase() + "/user/profile/").openConnection();
        profile.setRequestProperty("Authorization", session);
        assertEquals(401, profile.getResponseCode());
    }
}
