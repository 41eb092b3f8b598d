/*
 * Checks that signing in and running the first sync sends an info-level InitDownload event to the
 * Sentry endpoint on the test server, tagged with the tenant domain and carrying a success status.
 */
package com.dordero.orbitframework.toolkit;

import static org.junit.Assert.assertEquals;

import com.dordero.app.view.fragments.AccountTestCase;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Error reports go through raven to the Sentry store of the stand-in server.
 */
public class ErrorReportTest extends AccountTestCase {

    @BeforeClass
    public static void reportToServer() {
        // Set before any test in the class so reports go to the test server, and cleared
        // afterwards so later classes do not inherit it.
        System.setProperty("sentry.dsn", server.sentryDsn());
    }

    @AfterClass
    public static void noReports() {
        System.clearProperty("sentry.dsn");
    }

    @Test
    public void firstSyncReportsItsDownloads() throws Exception {
        startSignedIn();
        // Waits until the server has recorded at least one event, because the report is sent while
        // the sync runs.
        waitFor(() -> server.data().getJSONArray("events").length() > 0);
        JSONObject event = server.data().getJSONArray("events").getJSONObject(0);
        assertEquals("InitDownload", event.getString("message"));
        assertEquals("info", event.getString("level"));
        assertEquals("acme", event.getJSONObject("tags").getString("tenant_domain"));
        // The extra message is itself a JSON string, so it is parsed again to read status.
        assertEquals("success", new JSONObject(event.getJSONObject("extra").getString("message")).getString("status"));
    }
}
