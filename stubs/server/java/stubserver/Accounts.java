/*
 * Backend stand-in (stubs/server): accounts. Sign-in by password or SMS code, tokens
 * (Authorization: Bearer), sign-up (leads, self-register; new accounts wait for activation),
 * passwords, e-mail verification, profile, tenant, check-in, push installation and trial requests.
 * SMS codes and mails go to the log instead of a gateway.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Server.Fail;
import stubserver.Server.Reply;
import stubserver.Server.Req;

final class Accounts {
    private static final long CODE_INTERVAL = 60000L;
    private static final long CODE_LIFETIME = 600000L;
    private static final int CODE_ATTEMPTS = 5;
    private static final long LOCK_TIME = 1800000L;
    private static final String[] PROFILE_KEYS = {"name", "title", "department", "tel", "company", "industry"};
    private static final String[] SETTINGS_KEYS = {"enableNotification", "ccMyself", "emailTemplate"};

    private final Server s;
    /** "purpose:mobile digits" to {code, issued at}. */
    private final Map<String, String[]> codes = new HashMap<>();
    /** Tokens of the forgotten-password flows and of the e-mail links, to member ids. */
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<String, String> mailResetTokens = new HashMap<>();
    private final Map<String, String> verifyTokens = new HashMap<>();

    Accounts(Server server) {
        this.s = server;
    }

    /** The member of the request's token; 401 without one, 403 when locked or in another tenant. */
    JSONObject auth(Req r) throws JSONException {
        if (r.member != null) {
            return r.member;
        }
        String header = r.header("Authorization");
        String id = header != null && header.startsWith("Bearer ") ? s.tokens.get(header.substring(7).trim()) : null;
        JSONObject member = id == null ? null : s.find("members", id);
        if (member == null) {
            throw new Fail(401, 401, "missing or unknown token");
        }
        checkUsable(r, member);
        r.member = member;
        return member;
    }

    private void checkUsable(Req r, JSONObject member) {
        if (member.optLong("lockedUntil") > System.currentTimeMillis()) {
            throw new Fail(403, 3006, "too many wrong codes: the account is locked for a while");
        }
        String tenantId = r.header("X-Tenant-Id");
        if (tenantId != null && member.has("tenantId") && !tenantId.equals(member.optString("tenantId"))) {
            throw new Fail(403, 3002, "not a member of this tenant");
        }
    }

    /** The member's tenant; 403 while the account has none. */
    JSONObject tenantOf(JSONObject member) throws JSONException {
        JSONObject tenant = member.has("tenantId") ? s.find("tenants", member.getString("tenantId")) : null;
        if (tenant == null) {
            throw new Fail(403, 3010, "the account has no tenant yet");
        }
        return tenant;
    }

    JSONObject findMember(String account) throws JSONException {
        String wanted = account.trim();
        JSONArray members = s.list("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (wanted.contains("@")) {
                if (wanted.equalsIgnoreCase(member.optString("email"))) {
                    return member;
                }
            } else {
                String mobile = Server.digits(member.optString("mobile"));
                String number = Server.digits(wanted);
                if (mobile.length() > 0 && (number.equals(mobile) || number.equals(Server.digits(member.optString("countryCode")) + mobile))) {
                    return member;
                }
            }
        }
        return null;
    }

    JSONObject memberView(JSONObject member) throws JSONException {
        JSONObject view = new JSONObject(member.toString());
        for (String key : new String[]{"password", "read", "failures", "lockedUntil"}) {
            view.remove(key);
        }
        JSONObject loginMessages = new JSONObject();
        loginMessages.put("password", member.has("password"));
        view.put("loginMessages", loginMessages);
        return view;
    }

    /** The tenant as its member sees it: "inactive" while the member waits for activation. */
    private JSONObject tenantView(JSONObject tenant, JSONObject member) throws JSONException {
        JSONObject view = new JSONObject(tenant.toString());
        if ("inactive".equals(member.optString("status"))) {
            view.put("status", "inactive");
        }
        return view;
    }

    private Reply loginReply(JSONObject member) throws JSONException {
        String token = s.newToken();
        s.tokens.put(token, member.getString("_id"));
        JSONObject reply = new JSONObject();
        reply.put("token", token);
        reply.put("member", memberView(member));
        JSONObject tenant = member.has("tenantId") ? s.find("tenants", member.getString("tenantId")) : null;
        if (tenant != null) {
            reply.put("tenants", new JSONArray().put(tenantView(tenant, member)));
        }
        return Reply.ok(reply);
    }

    Reply login(Req r) throws JSONException {
        JSONObject body = r.json();
        JSONObject member = findMember(body.optString("username").replace(" ", ""));
        if (member == null) {
            throw new Fail(404, 3000, "user not found");
        }
        if (!member.has("password") || !member.getString("password").equals(body.optString("password"))) {
            throw new Fail(400, 3001, "wrong account or password");
        }
        checkUsable(r, member);
        return loginReply(member);
    }

    Reply requestLoginCode(Req r) throws JSONException {
        JSONObject body = r.json();
        JSONObject member = findMember(body.optString("mobile"));
        if (member != null) {
            checkUsable(r, member);
        }
        issueCode("login", body);
        return Reply.ok(new JSONObject());
    }

    /** Signs in by SMS code; an unknown number gets a new account without a tenant. */
    Reply loginByCode(Req r) throws JSONException {
        JSONObject body = r.json();
        JSONObject member = findMember(body.optString("mobile"));
        if (member != null) {
            checkUsable(r, member);
        }
        checkCode("login", body, member);
        if (member == null) {
            member = new JSONObject();
            member.put("_id", s.newId());
            member.put("countryCode", body.optString("countryCode", "+86"));
            member.put("mobile", Server.digits(body.getString("mobile")));
            member.put("status", "inactive");
            member.put("groups", new JSONArray());
            member.put("mobileVerified", true);
            member.put("emailVerified", false);
            member.put("profile", new JSONObject());
            member.put("settings", new JSONObject().put("enableNotification", true).put("ccMyself", true));
            member.put("createdAt", Server.now());
            s.list("members").put(member);
        }
        return loginReply(member);
    }

    private void issueCode(String purpose, JSONObject body) throws JSONException {
        String mobile = Server.digits(body.optString("mobile"));
        if (mobile.isEmpty()) {
            throw new Fail(400, 400, "mobile is required");
        }
        String[] last = codes.get(purpose + ":" + mobile);
        long now = System.currentTimeMillis();
        if (last != null && now - Long.parseLong(last[1]) < CODE_INTERVAL) {
            throw new Fail(429, 3005, "a code was sent less than a minute ago");
        }
        String code = s.newCode();
        codes.put(purpose + ":" + mobile, new String[]{code, String.valueOf(now)});
        s.lastCodes.put(mobile, code);
        System.out.println("[stub-server] SMS to " + body.optString("countryCode") + " " + mobile + ": your " + purpose + " code is " + code);
    }

    /** A wrong code counts against a known member, who is locked after five. */
    private void checkCode(String purpose, JSONObject body, JSONObject member) throws JSONException {
        String key = purpose + ":" + Server.digits(body.optString("mobile"));
        String[] issued = codes.get(key);
        long now = System.currentTimeMillis();
        if (issued != null && issued[0].equals(body.optString("verifyCode").trim()) && now - Long.parseLong(issued[1]) < CODE_LIFETIME) {
            codes.remove(key);
            if (member != null) {
                member.remove("failures");
            }
            return;
        }
        if (member != null) {
            int failures = member.optInt("failures") + 1;
            member.put("failures", failures);
            if (failures >= CODE_ATTEMPTS) {
                member.remove("failures");
                member.put("lockedUntil", now + LOCK_TIME);
                throw new Fail(403, 3006, "too many wrong codes: the account is locked for a while");
            }
        }
        throw new Fail(400, 3003, "invalid code");
    }

    Reply logout(Req r) throws JSONException {
        auth(r);
        s.tokens.remove(r.header("Authorization").substring(7).trim());
        return Reply.ok(new JSONObject());
    }

    /** A new customer: a tenant for the company, on trial, waiting for activation with its member. */
    Reply leads(Req r) throws JSONException {
        JSONObject member = auth(r);
        JSONObject body = r.json();
        String email = checkNewEmail(body, member);
        if (member.has("tenantId")) {
            throw new Fail(400, 400, "already signed up");
        }
        String company = body.optString("company").trim();
        String slug = company.toLowerCase().replaceAll("[^a-z0-9]", "");
        String domain = slug.isEmpty() ? "tenant" : slug;
        for (int i = 2; findTenant(domain) != null; i++) {
            domain = (slug.isEmpty() ? "tenant" : slug) + i;
        }
        JSONObject tenant = new JSONObject();
        tenant.put("_id", s.newId());
        tenant.put("name", company);
        tenant.put("domain", domain);
        tenant.put("profile", new JSONObject().put("logo", "").put("company_name", company)
                .put("company_description", "").put("company_website", "").put("company_tel", ""));
        tenant.put("settings", new JSONObject().put("vi_color", "#1E5AA8").put("vi_background_image", ""));
        tenant.put("account", new JSONObject().put("plan", "trial").put("expiredAt", Server.iso(System.currentTimeMillis() + 14 * 86400000L)));
        tenant.put("status", "inactive");
        s.list("tenants").put(tenant);
        member.put("email", email);
        member.put("tenantId", tenant.getString("_id"));
        member.put("status", "inactive");
        member.put("groups", new JSONArray().put(1));
        JSONObject profile = member.getJSONObject("profile");
        for (String key : new String[]{"name", "company", "title", "industry"}) {
            profile.put(key, body.optString(key));
        }
        return Reply.json(201, new JSONObject().put("member", memberView(member)));
    }

    /** Joins the tenant named by X-Tenant-Id, waiting for activation. */
    Reply selfRegister(Req r) throws JSONException {
        JSONObject member = auth(r);
        String tenantId = r.header("X-Tenant-Id");
        if (tenantId == null) {
            throw new Fail(400, 3010, "X-Tenant-Id is required");
        }
        if (s.find("tenants", tenantId) == null) {
            throw new Fail(404, 1000, "no such tenant");
        }
        JSONObject body = r.json();
        String email = checkNewEmail(body, member);
        if (member.has("tenantId")) {
            throw new Fail(400, 400, "already signed up");
        }
        member.put("email", email);
        member.put("tenantId", tenantId);
        member.put("status", "inactive");
        member.put("groups", new JSONArray().put(1));
        JSONObject profile = member.getJSONObject("profile");
        for (String key : new String[]{"name", "company", "title", "department"}) {
            profile.put(key, body.optString(key));
        }
        return Reply.json(201, new JSONObject().put("member", memberView(member)));
    }

    private String checkNewEmail(JSONObject body, JSONObject member) throws JSONException {
        String email = body.optString("email").trim();
        if (!email.contains("@")) {
            throw new Fail(400, 400, "a valid email is required");
        }
        JSONObject owner = findMember(email);
        if (owner != null && owner != member) {
            throw new Fail(409, 2002, "email already exists");
        }
        return email;
    }

    JSONObject findTenant(String domain) throws JSONException {
        JSONArray tenants = s.list("tenants");
        for (int i = 0; i < tenants.length(); i++) {
            if (tenants.getJSONObject(i).optString("domain").equals(domain)) {
                return tenants.getJSONObject(i);
            }
        }
        return null;
    }

    /** Answers app_version when the released version is newer than the app's. */
    Reply checkin(Req r) throws JSONException {
        auth(r);
        JSONObject reply = new JSONObject();
        JSONObject latest = s.db.optJSONObject("appVersion");
        String version = r.json().optString("version");
        if (latest != null && !version.isEmpty() && newer(latest.getString("version"), version)) {
            reply.put("app_version", latest);
        }
        return Reply.ok(reply);
    }

    private static boolean newer(String latest, String current) {
        String[] a = latest.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String text) {
        String digits = Server.digits(text);
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    Reply installation(Req r) throws JSONException {
        JSONObject member = auth(r);
        JSONObject body = r.json();
        if (body.optString("installationId").isEmpty()) {
            throw new Fail(400, 400, "installationId is required");
        }
        JSONArray installations = s.list("installations");
        for (int i = installations.length() - 1; i >= 0; i--) {
            if (installations.getJSONObject(i).optString("udid").equals(body.optString("udid"))) {
                installations.remove(i);
            }
        }
        body.put("memberId", member.getString("_id"));
        body.put("updatedAt", Server.now());
        installations.put(body);
        return Reply.ok(new JSONObject());
    }

    Reply profile(Req r) throws JSONException {
        return Reply.ok(memberView(auth(r)));
    }

    /** Only the profile and settings are the member's to change; groups and the rest stay. */
    Reply updateProfile(Req r) throws JSONException {
        JSONObject member = auth(r);
        JSONObject body = r.json();
        copy(body.optJSONObject("profile"), member, "profile", PROFILE_KEYS);
        copy(body.optJSONObject("settings"), member, "settings", SETTINGS_KEYS);
        member.put("updatedAt", Server.now());
        return Reply.ok(memberView(member));
    }

    private static void copy(JSONObject from, JSONObject member, String name, String[] keys) throws JSONException {
        if (from == null) {
            return;
        }
        JSONObject to = member.optJSONObject(name);
        if (to == null) {
            to = new JSONObject();
            member.put(name, to);
        }
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    /** Mails a link that verifies the address; 400 when it is verified already. */
    Reply verifyEmail(Req r) throws JSONException {
        JSONObject member = auth(r);
        if (member.optBoolean("emailVerified")) {
            throw new Fail(400, 3018, "email already verified");
        }
        if (!member.has("email")) {
            throw new Fail(403, 3014, "no email to verify");
        }
        String token = s.newToken();
        verifyTokens.put(token, member.getString("_id"));
        s.mail(member.getString("email"), "Verify your email", "Open this link to verify your email: "
                + s.apiBase() + "/user/verifyEmail/" + token);
        return Reply.ok(new JSONObject());
    }

    /** The link of the verification mail. */
    Reply confirmEmail(String token) throws JSONException {
        String id = verifyTokens.remove(token);
        JSONObject member = id == null ? null : s.find("members", id);
        if (member == null) {
            throw new Fail(404, 404, "unknown or used link");
        }
        member.put("emailVerified", true);
        return new Reply(200, "<html><body>Your email is verified.</body></html>".getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }


    Reply setPassword(Req r) throws JSONException {
        JSONObject member = auth(r);
        if (member.has("password")) {
            throw new Fail(400, 1, "a password is set already");
        }
        member.put("password", checkPassword(r.json().optString("password")));
        return Reply.ok(new JSONObject());
    }

    Reply resetPassword(Req r) throws JSONException {
        JSONObject member = auth(r);
        JSONObject body = r.json();
        if (!body.optString("currentPassword").equals(member.optString("password", null))) {
            throw new Fail(400, 2, "wrong password");
        }
        member.put("password", checkPassword(body.optString("newPassword")));
        return Reply.ok(new JSONObject());
    }

    private static String checkPassword(String password) {
        if (password.length() < 6) {
            throw new Fail(400, 1, "the password needs at least 6 characters");
        }
        return password;
    }

    /** Mails a reset link to a verified address. */
    Reply forgotByEmail(Req r) throws JSONException {
        String email = r.json().optString("email").trim();
        JSONObject member = email.contains("@") ? findMember(email) : null;
        if (member == null) {
            throw new Fail(404, 3000, "user not found");
        }
        if (!member.optBoolean("emailVerified")) {
            throw new Fail(403, 3017, "the email is not verified");
        }
        String token = s.newToken();
        mailResetTokens.put(token, member.getString("_id"));
        s.mail(email, "Reset your password", "POST {\"newPassword\": ...} to this link to set a new password: "
                + s.apiBase() + "/user/forgot/email/" + token);
        return Reply.ok(new JSONObject());
    }

    /** The link of the reset mail. */
    Reply forgotEmailReset(Req r, String token) throws JSONException {
        String password = checkPassword(r.json().optString("newPassword"));
        String id = mailResetTokens.remove(token);
        JSONObject member = id == null ? null : s.find("members", id);
        if (member == null) {
            throw new Fail(404, 404, "unknown or used link");
        }
        member.put("password", password);
        return Reply.ok(new JSONObject());
    }

    Reply forgotRequestCode(Req r) throws JSONException {
        JSONObject body = r.json();
        JSONObject member = findMember(body.optString("mobile"));
        if (member == null) {
            throw new Fail(404, 3000, "user not found");
        }
        checkUsable(r, member);
        issueCode("reset", body);
        return Reply.ok(new JSONObject());
    }

    /** A right code gives a token that only sets the new password. */
    Reply forgotVerifyCode(Req r) throws JSONException {
        JSONObject body = r.json();
        JSONObject member = findMember(body.optString("mobile"));
        if (member == null) {
            throw new Fail(404, 3000, "user not found");
        }
        checkUsable(r, member);
        checkCode("reset", body, member);
        String token = s.newToken();
        resetTokens.put(token, member.getString("_id"));
        return Reply.ok(new JSONObject().put("token", token));
    }

    Reply forgotSetPassword(Req r) throws JSONException {
        String header = r.header("Authorization");
        String id = header != null && header.startsWith("Bearer ") ? resetTokens.get(header.substring(7).trim()) : null;
        JSONObject member = id == null ? null : s.find("members", id);
        if (member == null) {
            throw new Fail(401, 401, "missing or unknown reset token");
        }
        member.put("password", checkPassword(r.json().optString("newPassword")));
        resetTokens.remove(header.substring(7).trim());
        return Reply.ok(new JSONObject());
    }

    Reply tenant(Req r, String domain) throws JSONException {
        JSONObject member = auth(r);
        JSONObject tenant = findTenant(domain);
        if (tenant == null) {
            throw new Fail(404, 1000, "no tenant with this domain");
        }
        if (!tenant.getString("_id").equals(member.optString("tenantId"))) {
            throw new Fail(403, 3002, "not a member of this tenant");
        }
        return Reply.ok(tenantView(tenant, member));
    }

    Reply trialUpgrade(Req r) throws JSONException {
        JSONObject member = auth(r);
        JSONObject tenant = tenantOf(member);
        if (!"trial".equals(tenant.getJSONObject("account").optString("plan"))) {
            throw new Fail(400, 400, "the tenant is not on trial");
        }
        request("upgrade", member, null);
        return Reply.ok(new JSONObject());
    }

    Reply trialFeedback(Req r) throws JSONException {
        JSONObject member = auth(r);
        String message = r.json().optString("message").trim();
        if (message.isEmpty()) {
            throw new Fail(400, 400, "message is required");
        }
        request("feedback", member, message);
        return Reply.ok(new JSONObject());
    }

    private void request(String type, JSONObject member, String message) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("type", type);
        request.put("memberId", member.getString("_id"));
        request.put("tenantId", member.optString("tenantId"));
        request.put("message", message);
        request.put("createdAt", Server.now());
        s.list("requests").put(request);
    }
}
