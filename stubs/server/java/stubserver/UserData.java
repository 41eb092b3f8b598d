/*
 * Backend stand-in (stubs/server): each member's own data. Collections (the client picks the _id),
 * uploads, announcements and their read marks, usage statistics, and sharing: showcases (one per
 * recipient of a share), their visit logs and the counts made from them, and recent contacts.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Server.Fail;
import stubserver.Server.Reply;
import stubserver.Server.Req;

final class UserData {
    private static final int RECENT_LOGS = 20;

    private final Server s;

    UserData(Server server) {
        this.s = server;
    }

    /** The member's items of a list, newest first by the given time field. */
    private List<JSONObject> mine(String list, JSONObject member, final String timeField) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray array = s.list(list);
        for (int i = 0; i < array.length(); i++) {
            if (member.getString("_id").equals(array.getJSONObject(i).optString("memberId"))) {
                out.add(array.getJSONObject(i));
            }
        }
        Collections.sort(out, (a, b) -> b.optString(timeField).compareTo(a.optString(timeField)));
        return out;
    }

    private JSONObject mineById(String list, JSONObject member, String id) throws JSONException {
        JSONObject item = s.find(list, id);
        return item != null && member.getString("_id").equals(item.optString("memberId")) ? item : null;
    }

    // Collections

    private static JSONObject collectionView(JSONObject collection) throws JSONException {
        JSONObject view = new JSONObject();
        for (String key : new String[]{"_id", "name", "createdAt", "updatedAt", "state", "items"}) {
            view.put(key, collection.get(key));
        }
        return view;
    }

    Reply collections(Req r) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject collection : mine("collections", s.accounts.auth(r), "updatedAt")) {
            reply.put(collectionView(collection));
        }
        return Reply.ok(reply).tagged();
    }

    Reply createCollection(Req r) throws JSONException {
        JSONObject member = s.accounts.auth(r);
        JSONObject body = r.json();
        String id = body.optString("_id");
        if (id.isEmpty()) {
            throw new Fail(400, 400, "_id is required");
        }
        JSONObject collection = s.find("collections", id);
        if (collection != null && collection != mineById("collections", member, id)) {
            throw new Fail(409, 409, "the id is taken");
        }
        if (collection == null) {
            collection = new JSONObject().put("_id", id).put("memberId", member.getString("_id")).put("createdAt", Server.now());
            s.list("collections").put(collection);
        }
        fill(collection, body);
        return Reply.json(201, collectionView(collection));
    }

    Reply updateCollection(Req r, String id) throws JSONException {
        JSONObject collection = mineById("collections", s.accounts.auth(r), id);
        if (collection == null) {
            throw new Fail(404, 404, "no such collection");
        }
        fill(collection, r.json());
        return Reply.ok(collectionView(collection));
    }

    /** Deleting what is gone already succeeds too, so the app's pass of pending deletes goes on. */
    Reply deleteCollection(Req r, String id) throws JSONException {
        JSONObject collection = mineById("collections", s.accounts.auth(r), id);
        if (collection != null) {
            s.remove("collections", collection);
        }
        return Reply.ok(new JSONObject());
    }

    private void fill(JSONObject collection, JSONObject body) throws JSONException {
        collection.put("name", body.optString("name", collection.optString("name")));
        JSONArray items = body.optJSONArray("items");
        collection.put("items", stamp(items == null ? new JSONArray() : items, collection.optJSONArray("items")));
        collection.put("updatedAt", Server.now());
        collection.put("state", "synced");
    }

    /** Items get createdAt and updatedAt: those of the same item before, or now for a new one. */
    private static JSONArray stamp(JSONArray items, JSONArray before) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject old = null;
            for (int j = 0; before != null && j < before.length(); j++) {
                if (itemKey(before.getJSONObject(j)).equals(itemKey(item))) {
                    old = before.getJSONObject(j);
                }
            }
            String now = Server.now();
            item.put("createdAt", item.optString("createdAt", old == null ? now : old.optString("createdAt", now)));
            item.put("updatedAt", item.optString("updatedAt", old == null ? now : old.optString("updatedAt", now)));
        }
        return items;
    }

    private static String itemKey(JSONObject item) {
        JSONObject asset = item.optJSONObject("asset");
        return item.optString("id", asset != null ? asset.optString("_id") : item.optString("href"));
    }

    // Uploads

    JSONObject findUpload(JSONObject member, String id) throws JSONException {
        return mineById("uploads", member, id);
    }

    Reply uploads(Req r) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject upload : mine("uploads", s.accounts.auth(r), "createdAt")) {
            reply.put(s.content.asset(upload));
        }
        return Reply.ok(reply);
    }

    /** multipart/form-data with a part "file": a new asset of the member's. */
    Reply upload(Req r) throws JSONException {
        JSONObject member = s.accounts.auth(r);
        Object[] part = Files.multipartFile(r.header("Content-Type"), r.body);
        if (part == null) {
            throw new Fail(400, 400, "a multipart part named file is required");
        }
        String name = (String) part[0];
        String id = s.newId();
        String file = id + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        s.files.put(file, (byte[]) part[1]);
        JSONObject upload = new JSONObject();
        upload.put("_id", id);
        upload.put("memberId", member.getString("_id"));
        upload.put("name", name);
        upload.put("file", file);
        upload.put("fileName", name);
        if (Files.mimeType(file).startsWith("image/")) {
            upload.put("thumbnail", file);
        }
        upload.put("createdAt", Server.now());
        upload.put("updatedAt", upload.getString("createdAt"));
        s.list("uploads").put(upload);
        return Reply.json(201, s.content.asset(upload));
    }

    Reply deleteUpload(Req r, String id) throws JSONException {
        JSONObject upload = findUpload(s.accounts.auth(r), id);
        if (upload != null) {
            s.remove("uploads", upload);
            s.files.remove(upload.getString("file"));
        }
        return Reply.ok(new JSONObject());
    }

    // Announcements

    private JSONObject announcementView(JSONObject announcement, JSONObject member) throws JSONException {
        JSONObject view = new JSONObject();
        for (String key : new String[]{"_id", "type", "title", "content"}) {
            view.put(key, announcement.getString(key));
        }
        view.put("read", readIds(member).contains(announcement.getString("_id")));
        view.put("createdAt", announcement.getString("createdAt"));
        view.put("updatedAt", announcement.getString("updatedAt"));
        return view;
    }

    private static Set<String> readIds(JSONObject member) throws JSONException {
        Set<String> ids = new LinkedHashSet<>();
        JSONArray read = member.optJSONArray("read");
        for (int i = 0; read != null && i < read.length(); i++) {
            ids.add(read.getString(i));
        }
        return ids;
    }

    Reply announcements(Req r) throws JSONException {
        JSONObject member = s.accounts.auth(r);
        String tenantId = s.accounts.tenantOf(member).getString("_id");
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = s.list("announcements");
        for (int i = 0; i < all.length(); i++) {
            if (tenantId.equals(all.getJSONObject(i).optString("tenantId"))) {
                list.add(all.getJSONObject(i));
            }
        }
        Collections.sort(list, (a, b) -> b.optString("createdAt").compareTo(a.optString("createdAt")));
        JSONArray reply = new JSONArray();
        for (JSONObject announcement : list) {
            reply.put(announcementView(announcement, member));
        }
        return Reply.ok(reply).tagged();
    }

    /** Reading one marks it read for the member. */
    Reply readAnnouncement(Req r, String id) throws JSONException {
        JSONObject member = s.accounts.auth(r);
        JSONObject announcement = s.find("announcements", id);
        if (announcement == null || !announcement.optString("tenantId").equals(s.accounts.tenantOf(member).getString("_id"))) {
            throw new Fail(404, 404, "no such announcement");
        }
        if (!readIds(member).contains(id)) {
            if (!member.has("read")) {
                member.put("read", new JSONArray());
            }
            member.getJSONArray("read").put(id);
        }
        return Reply.ok(announcementView(announcement, member));
    }

    // Statistics

    Reply stats(Req r) throws JSONException {
        JSONObject member = s.accounts.auth(r);
        JSONObject event = r.json();
        if (event.optString("event_category").isEmpty() || event.optString("event_action").isEmpty()) {
            throw new Fail(400, 400, "event_category and event_action are required");
        }
        event.put("memberId", member.getString("_id"));
        event.put("receivedAt", Server.now());
        s.list("stats").put(event);
        return Reply.json(201, new JSONObject());
    }

    // Sharing

    /** One showcase per recipient, all under one shareId; e-mail shares are mailed. */
    Reply share(Req r) throws JSONException {
        JSONObject member = s.accounts.auth(r);
        JSONObject tenant = s.accounts.tenantOf(member);
        JSONObject body = r.json();
        String channel = body.optString("channel");
        if (channel.isEmpty()) {
            throw new Fail(400, 400, "channel is required");
        }
        JSONArray items = body.optJSONArray("items");
        if (items == null) {
            items = body.optJSONArray("content");
        }
        items = stamp(items == null ? new JSONArray() : items, null);
        String message = body.opt("content") instanceof String ? body.getString("content") : body.optString("message");
        List<String> recipients = new ArrayList<>();
        Object recipient = body.opt("recipient");
        if (recipient instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) recipient).length(); i++) {
                recipients.add(((JSONArray) recipient).getString(i).trim());
            }
        } else if (recipient != null) {
            for (String one : recipient.toString().split("[,;]")) {
                if (!one.trim().isEmpty()) {
                    recipients.add(one.trim());
                }
            }
        }
        if (recipients.isEmpty()) {
            recipients.add("");
        }
        String shareId = s.newId();
        JSONArray showcases = new JSONArray();
        for (String to : recipients) {
            JSONObject showcase = new JSONObject();
            showcase.put("_id", s.newId());
            showcase.put("type", "showcase");
            showcase.put("memberId", member.getString("_id"));
            showcase.put("tenantId", tenant.getString("_id"));
            showcase.put("shareId", shareId);
            showcase.put("channel", channel);
            showcase.put("subject", body.optString("subject"));
            showcase.put("recipient", to);
            showcase.put("message", message);
            showcase.put("changed", false);
            showcase.put("createdAt", Server.now());
            showcase.put("updatedAt", showcase.getString("createdAt"));
            showcase.put("content", items);
            s.list("showcases").put(showcase);
            showcases.put(showcaseView(showcase));
            if ("email".equals(channel) && to.contains("@")) {
                s.mail(to, body.optString("subject"), message + "\n\n" + items.length() + " shared items: showcase " + showcase.getString("_id"));
            }
        }
        if ("email".equals(channel) && body.optBoolean("ccMyself", body.optBoolean("ccMySelf")) && member.has("email")) {
            s.mail(member.getString("email"), body.optString("subject"), message + "\n\n(copy) share " + shareId);
        }
        return Reply.json(201, new JSONObject().put("shareId", shareId).put("showcases", showcases));
    }

    private List<JSONObject> logsOf(JSONObject showcase) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray logs = s.list("logs");
        for (int i = 0; i < logs.length(); i++) {
            if (showcase.getString("_id").equals(logs.getJSONObject(i).optString("showcaseId"))) {
                out.add(logs.getJSONObject(i));
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b.optLong("ts"), a.optLong("ts")));
        return out;
    }

    /** The showcase with its counts, made from its logs. */
    private JSONObject showcaseView(JSONObject showcase) throws JSONException {
        JSONObject view = new JSONObject(showcase.toString());
        JSONObject stats = new JSONObject();
        for (String key : new String[]{"emailRead", "visit", "viewNameCard", "reshare"}) {
            stats.put(key, new JSONObject().put("count", 0));
        }
        stats.put("downloadFile", new JSONObject());
        stats.put("viewContent", new JSONObject());
        for (JSONObject log : logsOf(showcase)) {
            String event = log.optString("event");
            String key = "email_read_receipt".equals(event) ? "emailRead" : "download_file".equals(event) ? "downloadFile" : event;
            if (!stats.has(key)) {
                continue;
            }
            JSONObject counter = stats.getJSONObject(key);
            if ("downloadFile".equals(key) || "viewContent".equals(key)) {
                String itemId = log.optString("itemId");
                if (!counter.has(itemId)) {
                    counter.put(itemId, new JSONObject().put("count", 0).put("duration", 0));
                }
                counter = counter.getJSONObject(itemId);
                if (log.has("page")) {
                    if (!counter.has("pages")) {
                        counter.put("pages", new JSONObject());
                    }
                    JSONObject pages = counter.getJSONObject("pages");
                    String page = log.getString("page");
                    if (!pages.has(page)) {
                        pages.put(page, new JSONObject().put("count", 0).put("duration", 0));
                    }
                    count(pages.getJSONObject(page), log);
                }
            }
            count(counter, log);
        }
        view.put("stats", stats);
        return view;
    }

    private static void count(JSONObject counter, JSONObject log) throws JSONException {
        counter.put("count", counter.getInt("count") + 1);
        if (counter.has("duration")) {
            counter.put("duration", counter.getLong("duration") + log.optLong("duration"));
        }
    }

    /** ?size&page (from 0)&sort=createdAt|updatedAt, newest first. */
    Reply showcases(Req r) throws JSONException {
        String sort = "updatedAt".equals(r.query.get("sort")) ? "updatedAt" : "createdAt";
        List<JSONObject> list = mine("showcases", s.accounts.auth(r), sort);
        int size = Math.max(1, r.intQuery("size", 1000));
        int from = Math.max(0, r.intQuery("page", 0)) * size;
        JSONArray reply = new JSONArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            reply.put(showcaseView(list.get(i)));
        }
        return Reply.ok(reply);
    }

    private JSONObject myShowcase(Req r, String shareId, String id) throws JSONException {
        JSONObject showcase = mineById("showcases", s.accounts.auth(r), id);
        if (showcase == null || (shareId != null && !shareId.equals(showcase.optString("shareId")))) {
            throw new Fail(404, 404, "no such showcase");
        }
        return showcase;
    }

    /** Seen by its owner: no longer "changed". */
    Reply showcase(Req r, String shareId, String id) throws JSONException {
        JSONObject showcase = myShowcase(r, shareId, id);
        JSONObject view = showcaseView(showcase);
        showcase.put("changed", false);
        return Reply.ok(view);
    }

    Reply revoke(Req r, String shareId, String id) throws JSONException {
        JSONObject showcase = myShowcase(r, shareId, id);
        for (JSONObject log : logsOf(showcase)) {
            s.remove("logs", log);
        }
        s.remove("showcases", showcase);
        return Reply.ok(new JSONObject());
    }

    /** ?event&size&page, newest first. */
    Reply logs(Req r, String id) throws JSONException {
        String event = r.query.get("event");
        List<JSONObject> logs = new ArrayList<>();
        for (JSONObject log : logsOf(myShowcase(r, null, id))) {
            if (event == null || event.equals(log.optString("event"))) {
                logs.add(log);
            }
        }
        int size = Math.max(1, r.intQuery("size", 1000));
        int from = Math.max(0, r.intQuery("page", 0)) * size;
        JSONArray reply = new JSONArray();
        for (int i = from; i < Math.min(logs.size(), from + size); i++) {
            JSONObject row = new JSONObject(logs.get(i).toString());
            row.remove("showcaseId");
            reply.put(row);
        }
        return Reply.ok(reply);
    }

    /** The member's newest logs over all showcases. */
    Reply recentLogs(Req r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject showcase : mine("showcases", s.accounts.auth(r), "createdAt")) {
            for (JSONObject log : logsOf(showcase)) {
                JSONObject row = new JSONObject();
                row.put("log", log.opt("content"));
                row.put("avatar", log.opt("avatar"));
                row.put("subject", showcase.opt("subject"));
                row.put("channel", showcase.opt("channel"));
                row.put("event", log.opt("event"));
                row.put("content", log.opt("content"));
                row.put("recipient", showcase.opt("recipient"));
                row.put("visitor", log.opt("visitor"));
                row.put("ts", log.optLong("ts"));
                row.put("showcaseId", showcase.getString("_id"));
                row.put("shareId", showcase.getString("shareId"));
                rows.add(row);
            }
        }
        Collections.sort(rows, (a, b) -> Long.compare(b.optLong("ts"), a.optLong("ts")));
        JSONArray reply = new JSONArray();
        for (int i = 0; i < Math.min(RECENT_LOGS, rows.size()); i++) {
            reply.put(rows.get(i));
        }
        return Reply.ok(reply);
    }

    /** Addresses the member shared to, most recent first. */
    Reply recentContacts(Req r) throws JSONException {
        Set<String> seen = new LinkedHashSet<>();
        JSONArray reply = new JSONArray();
        for (JSONObject showcase : mine("showcases", s.accounts.auth(r), "createdAt")) {
            String recipient = showcase.optString("recipient").trim().toLowerCase();
            if (recipient.contains("@") && seen.add(recipient)) {
                reply.put(new JSONObject().put("recipient", recipient).put("sharedAt", showcase.getString("createdAt")));
            }
        }
        return Reply.ok(reply);
    }
}
