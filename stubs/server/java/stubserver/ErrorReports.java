/*
 * Backend stand-in (stubs/server): the error-report service, a Sentry store endpoint for the
 * app's raven client. Events are posted to /sentry/api/{project}/store/ with the key of the DSN
 * (sentryDsn()) in X-Sentry-Auth, as JSON or compressed (Base64 of deflated JSON), and kept in
 * the list "events" with their project.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Server.Fail;
import stubserver.Server.Reply;
import stubserver.Server.Req;

final class ErrorReports {
    static final String KEY = "orbit";

    private final Server s;

    ErrorReports(Server server) {
        this.s = server;
    }

    Reply store(Req r, String project) throws JSONException, IOException {
        String auth = r.header("X-Sentry-Auth");
        if (auth == null || !auth.contains("sentry_key=" + KEY)) {
            throw new Fail(403, 403, "unknown sentry key");
        }
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{")) {
            byte[] deflated = Base64.getMimeDecoder().decode(text);
            text = new String(Server.readAll(new InflaterInputStream(new ByteArrayInputStream(deflated))), StandardCharsets.UTF_8);
        }
        JSONObject event = new JSONObject(text);
        event.put("project", project);
        s.list("events").put(event);
        System.out.println("[stub-server] error report: " + event.optString("level") + " " + event.optString("message"));
        return Reply.ok(new JSONObject().put("id", event.optString("event_id")));
    }
}
