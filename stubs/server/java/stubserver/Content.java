/*
 * Backend stand-in (stubs/server): a tenant's content. The data files the app keeps offline
 * (catalog, topics, articles, folders, all assets), listed with their hashes by /sync/data, the
 * asset list of /sync/assets, asset previews, the files themselves, and the tenant's content host
 * (manifest.json and the web files it lists). Bodies carry an ETag; If-None-Match answers 304.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Server.Fail;
import stubserver.Server.Reply;
import stubserver.Server.Req;

final class Content {
    private final Server s;

    Content(Server server) {
        this.s = server;
    }

    boolean isDataFile(String path) {
        return path.startsWith("/catalog/") || path.startsWith("/topics/") || path.startsWith("/articles/")
                || path.startsWith("/folders/") || path.equals("/assets/all");
    }

    /** Every data file of a tenant, by the path the app asks for. */
    private Map<String, JSONObject> dataFiles(String tenantId) throws JSONException {
        Map<String, JSONObject> out = new LinkedHashMap<>();
        JSONArray categories = owned("categories", tenantId);
        JSONArray products = owned("products", tenantId);
        out.put("/catalog/", node(null, categories, "categories", products, "products", "category"));
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            out.put("/catalog/categories/" + category.getString("_id"), node(category, categories, "categories", products, "products", "category"));
        }
        for (int i = 0; i < products.length(); i++) {
            out.put("/catalog/products/" + products.getJSONObject(i).getString("_id"), products.getJSONObject(i));
        }
        out.put("/catalog/all", new JSONObject().put("products", products).put("categories", categories));

        JSONArray topics = owned("topics", tenantId);
        JSONArray articles = owned("articles", tenantId);
        out.put("/topics/", node(null, topics, "topics", articles, "articles", "topic"));
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = topics.getJSONObject(i);
            out.put("/topics/" + topic.getString("_id"), node(topic, topics, "topics", articles, "articles", "topic"));
        }
        for (int i = 0; i < articles.length(); i++) {
            out.put("/articles/" + articles.getJSONObject(i).getString("_id"), articles.getJSONObject(i));
        }
        out.put("/topics/all", new JSONObject().put("articles", articles).put("topics", topics));

        JSONArray folders = owned("folders", tenantId);
        JSONArray assets = owned("assets", tenantId);
        JSONObject root = new JSONObject();
        JSONArray rootFolders = new JSONArray();
        JSONArray rootAssets = new JSONArray();
        for (int i = 0; i < folders.length(); i++) {
            JSONObject folder = folders.getJSONObject(i);
            if (folder.optString("parent").isEmpty()) {
                rootFolders.put(folder(folder, folders, 0));
            }
            out.put("/folders/" + folder.getString("_id"), folder(folder, folders, 1));
        }
        JSONArray all = new JSONArray();
        for (int i = 0; i < assets.length(); i++) {
            JSONObject asset = asset(assets.getJSONObject(i));
            all.put(asset);
            if (!inFolder(asset.getString("_id"), folders)) {
                rootAssets.put(asset);
            }
        }
        out.put("/folders/", root.put("folders", rootFolders).put("assets", rootAssets));
        out.put("/assets/all", new JSONObject().put("assets", all));
        return out;
    }

    private JSONArray owned(String list, String tenantId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray array = s.list(list);
        for (int i = 0; i < array.length(); i++) {
            if (tenantId.equals(array.getJSONObject(i).optString("tenantId"))) {
                out.put(array.getJSONObject(i));
            }
        }
        return out;
    }

    /** A catalog or topic node (self null for the root): its child nodes and its own leaves. */
    private static JSONObject node(JSONObject self, JSONArray nodes, String nodesKey, JSONArray leaves, String leavesKey, String leafParent) throws JSONException {
        String id = self == null ? "" : self.getString("_id");
        JSONObject out = self == null ? new JSONObject() : new JSONObject(self.toString());
        out.put(nodesKey, children(nodes, "parent", id));
        out.put(leavesKey, children(leaves, leafParent, id));
        return out;
    }

    private static JSONArray children(JSONArray items, String parentKey, String parentId) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(parentKey).equals(parentId)) {
                out.put(items.getJSONObject(i));
            }
        }
        return out;
    }

    /** A folder with its assets; its subfolders down to depth, then by _id and name only. */
    private JSONObject folder(JSONObject folder, JSONArray folders, int depth) throws JSONException {
        JSONObject out = new JSONObject(folder.toString());
        JSONArray assets = new JSONArray();
        JSONArray ids = folder.optJSONArray("assets");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject asset = s.find("assets", ids.getString(i));
            if (asset != null) {
                assets.put(asset(asset));
            }
        }
        out.put("assets", assets);
        JSONArray subfolders = new JSONArray();
        JSONArray children = children(folders, "parent", folder.getString("_id"));
        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.getJSONObject(i);
            subfolders.put(depth > 0 ? folder(child, folders, depth - 1)
                    : new JSONObject().put("_id", child.getString("_id")).put("name", child.getString("name"))
                    .put("createdAt", child.optString("createdAt")).put("updatedAt", child.optString("updatedAt")));
        }
        out.put("folders", subfolders);
        return out;
    }

    private static boolean inFolder(String assetId, JSONArray folders) throws JSONException {
        for (int i = 0; i < folders.length(); i++) {
            JSONArray ids = folders.getJSONObject(i).optJSONArray("assets");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                if (assetId.equals(ids.getString(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A seed asset ({_id, name, file, thumbnail?, ...}) as the API sends it, with "current". */
    JSONObject asset(JSONObject seed) throws JSONException {
        String file = seed.getString("file");
        JSONObject current = new JSONObject();
        current.put("name", seed.getString("name"));
        current.put("fileName", seed.optString("fileName", file));
        current.put("description", seed.optString("description"));
        current.put("url", s.fileUrl(file));
        current.put("size", s.files.get(file).length);
        current.put("mimeType", Files.mimeType(file));
        current.put("version", seed.optInt("version", 1));
        current.put("createdAt", seed.getString("createdAt"));
        current.put("updatedAt", seed.getString("updatedAt"));
        if (seed.has("thumbnail")) {
            current.put("thumbnail", s.fileUrl(seed.getString("thumbnail")));
        }
        JSONObject asset = new JSONObject();
        asset.put("_id", seed.getString("_id"));
        asset.put("type", seed.optString("type", "asset"));
        asset.put("current", current);
        asset.put("createdAt", seed.getString("createdAt"));
        asset.put("updatedAt", seed.getString("updatedAt"));
        asset.put("histories", new JSONArray());
        asset.put("acl", seed.has("acl") ? seed.getJSONObject("acl") : new JSONObject().put("shareable", true));
        return asset;
    }

    /** {"catalog": [{url, hash}], "topics": [...], ...}: every data file with the hash of its body. */
    Reply syncData(Req r) throws JSONException {
        JSONObject tenant = s.accounts.tenantOf(s.accounts.auth(r));
        JSONObject reply = new JSONObject();
        for (Map.Entry<String, JSONObject> entry : dataFiles(tenant.getString("_id")).entrySet()) {
            String group = entry.getKey().equals("/assets/all") ? "assets" : entry.getKey().substring(1, entry.getKey().indexOf('/', 1));
            if (!reply.has(group)) {
                reply.put(group, new JSONArray());
            }
            byte[] body = entry.getValue().toString().getBytes(StandardCharsets.UTF_8);
            reply.getJSONArray(group).put(new JSONObject().put("url", entry.getKey()).put("hash", Server.md5(body)));
        }
        return Reply.ok(reply).tagged();
    }

    Reply dataFile(Req r, String path) throws JSONException {
        JSONObject tenant = s.accounts.tenantOf(s.accounts.auth(r));
        JSONObject body = dataFiles(tenant.getString("_id")).get(path);
        if (body == null) {
            throw new Fail(404, 404, "not found: " + path);
        }
        return Reply.ok(body).tagged();
    }

    Reply syncAssets(Req r) throws JSONException {
        JSONObject tenant = s.accounts.tenantOf(s.accounts.auth(r));
        JSONArray assets = owned("assets", tenant.getString("_id"));
        JSONArray reply = new JSONArray();
        for (int i = 0; i < assets.length(); i++) {
            reply.put(asset(assets.getJSONObject(i)));
        }
        return Reply.ok(reply).tagged();
    }

    /** One small page image per page of a PDF; other files give their thumbnail. */
    Reply preview(Req r, String assetId) throws JSONException {
        JSONObject member = s.accounts.auth(r);
        JSONObject tenant = s.accounts.tenantOf(member);
        JSONObject asset = s.find("assets", assetId);
        if (asset == null || !tenant.getString("_id").equals(asset.optString("tenantId"))) {
            asset = s.userData.findUpload(member, assetId);
        }
        if (asset == null) {
            throw new Fail(404, 404, "no such asset");
        }
        String file = asset.getString("file");
        JSONObject current = asset(asset).getJSONObject("current");
        JSONArray reply = new JSONArray();
        Integer pages = s.pages.get(file);
        if (pages != null) {
            for (int i = 1; i <= pages; i++) {
                reply.put(new JSONObject().put("small", s.fileUrl(file + ".p" + i + ".png")));
            }
        } else {
            reply.put(new JSONObject().put("small", current.optString("thumbnail", current.getString("url"))));
        }
        return Reply.ok(reply);
    }

    Reply file(String name) {
        byte[] bytes = s.files.get(name);
        if (bytes == null) {
            throw new Fail(404, 404, "no such file");
        }
        return new Reply(200, bytes, Files.mimeType(name));
    }

    /** {domain}/manifest.json, {domain}/ (the web home) and the web files the manifest lists. */
    Reply tenantHost(String rest) throws JSONException {
        int slash = rest.indexOf('/');
        String domain = slash < 0 ? rest : rest.substring(0, slash);
        String name = slash < 0 ? "" : rest.substring(slash + 1);
        if (s.accounts.findTenant(domain) == null) {
            throw new Fail(404, 404, "no tenant " + domain);
        }
        JSONArray web = s.list("web");
        if ("manifest.json".equals(name)) {
            JSONArray items = new JSONArray();
            StringBuilder hashes = new StringBuilder();
            for (int i = 0; i < web.length(); i++) {
                byte[] bytes = s.files.get(web.getString(i));
                String hash = Server.md5(bytes);
                hashes.append(hash);
                items.put(new JSONObject().put("url", s.tenantProtocol() + domain + "/" + web.getString(i))
                        .put("hash", hash).put("size", bytes.length));
            }
            JSONObject manifest = new JSONObject();
            manifest.put("version", Server.md5(hashes.toString().getBytes(StandardCharsets.UTF_8)).substring(0, 12));
            manifest.put("items", items);
            return Reply.ok(manifest).tagged();
        }
        if (name.isEmpty()) {
            name = "index.html";
        }
        for (int i = 0; i < web.length(); i++) {
            if (web.getString(i).equals(name)) {
                return file(name).tagged();
            }
        }
        throw new Fail(404, 404, "no such file");
    }
}
