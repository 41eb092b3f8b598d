package com.dordero.orbitframework.toolkit;

import static org.junit.Assert.assertEquals;

import com.dordero.app.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Error reports go through raven to the Sentry store of the stand-in server.
 */
public class ErrorReportTest extends AppTestCase {

    @BeforeClass
    public static void reportToServer() {
        System.setProperty("sentry.dsn", server.sentryDsn());
    }

    @AfterClass
    public static void noReports() {
        System.clearProperty("sentry.dsn");
    }

    @Test
    public void firstSyncReportsItsDownloads() throws Exception {
        startSignedIn();
        waitFor(() -> server.data().getJSONArray("events").length() > 0);
        JSONObject event = server.data().getJSONArray("events").getJSONObject(0);
        assertEquals("info", event.getString("level"));
        assertEquals("acme", tag(event, "tenant_domain"));
    }

    private static String tag(JSONObject event, String name) throws Exception {
        Object tags = event.get("tags");
        if (tags instanceof JSONObject) {
            return ((JSONObject) tags).getString(name);
        }
        JSONArray pairs = (JSONArray) tags;
        for (int i = 0; i < pairs.length(); i++) {
            if (name.equals(pairs.getJSONArray(i).getString(0))) {
                return pairs.getJSONArray(i).getString(1);
            }
        }
        return null;
    }
}
