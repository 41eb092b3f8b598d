/*
 * Drives the hidden developer paths under Robolectric and checks their effects. Ten taps on the
 * login logo open an environment dialog whose choice is stored in OrbitConfig, and the app then
 * moves on to SplashActivity. The developer screen's user-agent switch changes the headers
 * OKHttpTool builds. The diagnosis screen writes a report file into the app's files directory and
 * shares it through a content URI. Tests on the account screen go through AccountTestCase's
 * openAccount, unlockDevMode and open in that order, because the developer rows are unlocked from
 * About first.
 */
package com.dordero.app.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dordero.app.view.activities.LoginActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.SplashActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.toolkit.OKHttpTool;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The hidden tools: the server environment switch of the login screen, and the developer options
 * and network diagnosis of the account screen.
 */
public class DevToolsTest extends AccountTestCase {

    /**
     * Clears the property after each test, so a port set by the diagnosis test does not leak into
     * later tests running in the same JVM.
     */
    @After
    public void noDiagnosisPort() {
        System.clearProperty("ldnet.port");
    }

    @Test
    public void tenTapsOnTheLogoSwitchTheServerEnvironment() throws Exception {
        // Built directly rather than reached through sign-in, so the test starts on a bare login
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            click(login, R.id.logo);
        }
        // The tenth tap opens the environment dialog. Clicking the rename view picks an option,
        // and the positive button of the latest dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rename).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The confirmed choice is persisted under the "environment" key, and the app then
        // continues to SplashActivity.
        assertEquals("development", OrbitConfig.getString("environment"));
        next(SplashActivity.class);

        // Reopens the dialog on the same login activity and checks the rename entry's text colour
        // after the switch.
        for (int i = 0; i < 10; i++) {
            click(login, R.id.logo);
        }
        AlertDialog tool = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Color.parseColor("#203EFF"), ((TextView) tool.findViewById(R.id.rename)).getCurrentTextColor());
    }

    @Test
    public void developerOptionDropsTheCustomUserAgent() throws Exception {
        MainActivity main = startSignedIn();
        // The splash screen is run once, so the header check below sees the app's start-up state.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(OKHttpTool.getInstance().getDownloadHeader(server.apiBase()).get("User-Agent"));
        openAccount(main);
        unlockDevMode(main);
        Fragment dev = open(main, R.id.dev_tool);
        // One tap both stores disableUA as true and drops the header from the next header map
        // built, with no restart in between.
        view(dev, R.id.ua_switch).performClick();
        assertTrue(OrbitConfig.getBoolen("disableUA"));
        assertNull(OKHttpTool.getInstance().getDownloadHeader(server.apiBase()).get("User-Agent"));
    }

    @Test
    public void diagnosisOfThisMachineMakesAReportToShare() throws Exception {
        System.setProperty("ldnet.port", String.valueOf(server.port()));
        MainActivity main = startSignedIn();
        openAccount(main);
        unlockDevMode(main);
        Fragment diagnose = open(main, R.id.diagnose_tool);
        // Before any report exists, the toolbar action only shows a message instead of sharing.
        menu(diagnose);
        assertTrue(shows(main, "未生成诊断报告"));

        view(diagnose, R.id.start).performClick();
        // The report counts as written once exactly one DiagnoseLog- file exists. The log view
        // must then cover each of the three domains and carry no failure line for the manifest or
        // sync requests.
        waitFor(() -> report() != null);
        String log = ((TextView) view(diagnose, R.id.log)).getText().toString();
        for (String domain : new String[]{"api.sampleapp.example", "acme.tenants.example", "www.baidu.com"}) {
            assertTrue(domain, log.contains("诊断结束 " + domain));
        }
        assertTrue(log.contains("TCP 连接 127.0.0.1:" + server.port() + " 第 1 次: "));
        assertTrue(log.contains("Manifest测试"));
        assertFalse(log.contains("Manifest 请求失败"));
        assertFalse(log.contains("sync/data  请求失败"));
        assertTrue(new String(Files.readAllBytes(report().toPath()), StandardCharsets.UTF_8).contains("诊断结束 www.baidu.com"));

        menu(diagnose);
        // The second toolbar press, now with a report present, starts a chooser that wraps an
        // ACTION_SEND intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chosen app reads the report through the app's file provider.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // Querying the shared URI through the app's own resolver checks that the provider reports
        // the report file's name and byte length.
        try (Cursor file = app().getContentResolver().query(shared, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(report().getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(report().length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /**
     * Returns null both when the directory can't be listed and when zero or several reports exist,
     * so waitFor keeps polling until exactly one is there.
     */
    private static File report() {
        File[] files = app().getFilesDir().listFiles((dir, name) -> name.startsWith("DiagnoseLog-"));
        return files != null && files.length == 1 ? files[0] : null;
    }
}
