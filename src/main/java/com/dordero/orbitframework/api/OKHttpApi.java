/*
 * Wraps the app's server endpoints, one method per call. Most methods build a JSONObject body or a
 * URL, pass it to the shared OKHttpTool instance, wait for the reply and return its
 * OkHttpResponse. install, readNotification and logout use the callback API instead and only log
 * or ignore the outcome. Endpoint URLs are string fields joined from OrbitCache.apiBase when the
 * single OKHttpApi instance is created, while a few methods join apiBase or OrbitConfig values
 * inside the call. File upload streams a File through a custom RequestBody that reports percentage
 * progress, and a static helper looks up the localized message for a numeric error code.
 */
package com.dordero.orbitframework.api;

import android.content.Context;
import android.os.RecoverySystem;
import android.util.Log;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.view.fragments.sub.trace.TraceDetailFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.IHttpRequestCallback;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.toolkit.DeviceInfoTool;
import com.dordero.orbitframework.toolkit.OKHttpTool;
import com.dordero.orbitframework.toolkit.SentryTool;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpApi {
    /**
     * Each URL is concatenated once, when the instance is constructed, so it keeps the
     * OrbitCache.apiBase value seen on the first getInstance call. A later change to apiBase
     * reaches only the methods that join apiBase inside the call, such as deleteShowCase and
     * getShowCase. Paths ending in a slash either get an id or domain appended by the caller
     * method or are posted to as they stand.
     */
    protected String team_login_url = OrbitCache.apiBase + "/user/tenant/";
    protected String login_url = OrbitCache.apiBase + "/user/login";
    protected String logout_url = OrbitCache.apiBase + "/user/logout";
    protected String guest_login_url = OrbitCache.apiBase + "/user/guestLogin";
    protected String checkin_url = OrbitCache.apiBase + "/user/checkin";
    protected String get_verification_code = OrbitCache.apiBase + "/user/requestLoginMobileVerify";
    protected String verify_mobile_code = OrbitCache.apiBase + "/user/loginByCode";
    protected String create_trial_account = OrbitCache.apiBase + "/trial";
    protected String leads_account = OrbitCache.apiBase + "/leads";
    protected String verify_email = OrbitCache.apiBase + "/user/verifyEmail";
    protected String user_set_password = OrbitCache.apiBase + "/user/setPassword";
    protected String reset_password_verify_email = OrbitCache.apiBase + "/user/forgot/verifyEmail";
    protected String get_showcase_log = OrbitCache.apiBase + "/showcase/recentLogs";
    protected String register = OrbitCache.apiBase + "/user/register";
    protected String self_register = OrbitCache.apiBase + "/user/selfRegister";
    protected String reset_password_verify_code = OrbitCache.apiBase + "/user/forgot/requestCode";
    protected String verify_reset_password_verify_code = OrbitCache.apiBase + "/user/forgot/verifyCode";
    protected String set_password = OrbitCache.apiBase + "/user/forgot/setPassword";
    protected String trial_upgrade = OrbitCache.apiBase + "/trial/upgrade";
    protected String trial_feedback = OrbitCache.apiBase + "/trial/feedback";
    protected String profile_url = OrbitCache.apiBase + "/user/profile/";
    protected String user_uploads_url = OrbitCache.apiBase + "/user/assets/";
    protected String notification_url = OrbitCache.apiBase + "/announcement";
    protected String sync_assets_url = OrbitCache.apiBase + "/sync/assets";
    protected String sync_data_url = OrbitCache.apiBase + "/sync/data";
    protected String collection_url = OrbitCache.apiBase + "/collection/collections/";
    protected String share_url = OrbitCache.apiBase + "/share";
    protected String reset_password_url = OrbitCache.apiBase + "/user/resetPassword/";
    protected String get_recent_contacts = OrbitCache.apiBase + "/user/recentContacts";
    protected String install_url = OrbitCache.apiBase + "/notify/installation";
    /**
     * Same path as user_uploads_url; uploadFile posts here, while getUserUploads and
     * deleteUploadsOnServer use the other field.
     */
    protected String upload_url = OrbitCache.apiBase + "/user/assets/";
    /**
     * The manifest checks below build their URL from OrbitConfig values and do not read this
     * field.
     */
    protected String manifest_url = OrbitCache.apiBase + "/manifest.json";
    /**
     * Same path as team_login_url; updateTeamInfo appends a domain to it.
     */
    protected String tenant_url = OrbitCache.apiBase + "/user/tenant/";
    protected String stats_url = OrbitCache.apiBase + "/stats/events";
    /**
     * Set by init; install takes its Context as a parameter instead of reading this field.
     */
    protected Context mContext;
    /**
     * Created on the first getInstance call; the private constructor means every caller gets this
     * one object and its URL fields.
     */
    private static OKHttpApi mInstance;

    private OKHttpApi() {}

    /**
     * Stores the given context on the shared instance, replacing any context from an earlier call.
     */
    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * Builds the instance only when none exists yet and returns the same object on every later
     * call.
     */
    public static OKHttpApi getInstance() {
        if (mInstance == null) {
            mInstance = new OKHttpApi();
        }
        return mInstance;
    }



    public void restart() {}

    /**
     * Sends the installation id and the device udid from DeviceInfoTool as a PUT through the
     * callback API, so the method returns before the server answers. Success and failure are only
     * written to the log under the "push" tag; the match and no-network callbacks do nothing.
     */
    public void install(Context context, String installationId) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("installationId", installationId);
            deviceInfo.put("udid", DeviceInfoTool.getUdid(context));
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        request.putAsync(install_url, deviceInfo, new IHttpRequestCallback() {
            @Override
            public void onSuccess(OkHttpResponse respond) {
                Log.w("push", "安装成功");
            }

            @Override
            public void onFailed(OkHttpResponse respond) {
                Log.w("push", "安装失败");
            }

            @Override
            public void onMatch(OkHttpResponse respond) {
            }

            @Override
            public void onNetWorkUnavailable() {
            }
        });
    }

    public OkHttpResponse readNotificationSync(String id) throws IOException {
        //已读的通知告知服务器
        OKHttpTool request = OKHttpTool.getInstance();
        // notification_url has no trailing slash, so the separator is added here; for example, id
        // "42" requests notification_url + "/42" with true as getSync's second argument.
        return request.getSync(notification_url + "/" + id, true);
    }

    public void readNotification(String id) {
        //已读的通知告知服务器
        OKHttpTool request = OKHttpTool.getInstance();
        // Same URL and flag as readNotificationSync but through the callback API; there is no
        // result to return, and only success and failure are logged.
        request.getAsync(notification_url + "/" + id, true, new IHttpRequestCallback() {
            @Override
            public void onSuccess(OkHttpResponse respond) {
                Log.w("readNotification", "已读成功");
            }

            @Override
            public void onFailed(OkHttpResponse respond) {
                Log.w("readNotification", "已读失败");
            }

            @Override
            public void onMatch(OkHttpResponse respond) {
            }

            @Override
            public void onNetWorkUnavailable() {
            }
        });
    }


    /**
     * Builds the check-in body from the cached OrbitCache.appInfo fields plus the application
     * package name from ContextDelegate, then posts it and returns the reply. appInfo must already
     * be filled, since each field is read from it directly.
     */
    public OkHttpResponse checkIn() throws IOException {
        JSONObject checkInInfo = new JSONObject();
        try {
            checkInInfo.put("udid", OrbitCache.appInfo.udid);
            checkInInfo.put("platform", OrbitCache.appInfo.platform);
            checkInInfo.put("ua", OrbitCache.appInfo.userAgent);
            // locale is always sent as an empty string and is not read from the device.
            checkInInfo.put("locale", "");
            checkInInfo.put("channel", OrbitCache.appInfo.channel);
            checkInInfo.put("bundle_id", ContextDelegate.getInstance().getApplication().getPackageName());
            checkInInfo.put("version", OrbitCache.appInfo.app_version);
            checkInInfo.put("os_version", OrbitCache.appInfo.os_version);
            checkInInfo.put("device_brand", OrbitCache.appInfo.device_brand);
            checkInInfo.put("device_model", OrbitCache.appInfo.device_model);
            checkInInfo.put("device_resolution", OrbitCache.appInfo.device_resolution);
            checkInInfo.put("network_access", OrbitCache.appInfo.network_access);
            // network_carrier is left out of the body entirely when it is null; every other field
            // is put as it stands.
            if (OrbitCache.appInfo.network_carrier != null) {
                checkInInfo.put("network_carrier", OrbitCache.appInfo.network_carrier);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        return request.postSync(checkin_url, checkInInfo);
    }

    /**
     * Posts countryCode and mobile to get_verification_code and returns the reply;
     * requestMobileVerify hits the same endpoint but fills in a default country code.
     */
    public OkHttpResponse getVerificationCode(String code, String tel) throws IOException {
        JSONObject telInfo = new JSONObject();
        try {
            telInfo.put("countryCode", code);
            telInfo.put("mobile", tel);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "request url : " + get_verification_code);
        return request.postSync(get_verification_code, telInfo);

    }

    /**
     * Posts the same two phone fields plus the received code to verify_mobile_code.
     */
    public OkHttpResponse verifyMobileCode(String countryCode, String tel, String verifyCode) throws IOException {
        JSONObject telInfo = new JSONObject();
        try {
            telInfo.put("countryCode", countryCode);
            telInfo.put("mobile", tel);
            telInfo.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "request url : " + verify_mobile_code);
        return request.postSync(verify_mobile_code, telInfo);

    }

    /**
     * Adds OrbitCache.token as a "token" header on the shared OKHttpTool before posting the five
     * sign-up fields. The log records only whether a token exists, not its value.
     */
    public OkHttpResponse registeTrialAccount(String name, String email, String company, String title, String industry) throws IOException {
        JSONObject info = new JSONObject();
        try {
            info.put("name", name);
            info.put("email", email);
            info.put("company", company);
            info.put("title", title);
            info.put("industry", industry);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        request.addHeader("token", OrbitCache.token);
        Log.w("debug_login", "token present : " + (OrbitCache.token != null));
        Log.w("debug_login", "request url : " + create_trial_account);
        return request.postSync(create_trial_account, info);
    }

    /**
     * Sends the same fields as registeTrialAccount plus phone number and country code, but calls
     * no addHeader itself. Whether a header from an earlier addHeader call is still attached
     * depends on OKHttpTool.
     */
    public OkHttpResponse leadsAccount(String countryCode, String mobile, String name, String email, String company, String title, String industry) throws IOException {
        JSONObject info = new JSONObject();
        try {
            info.put("countryCode", countryCode);
            info.put("mobile", mobile);
            info.put("name", name);
            info.put("email", email);
            info.put("company", company);
            info.put("title", title);
            info.put("industry", industry);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "token present : " + (OrbitCache.token != null));
        Log.w("debug_login", "request url : " + leads_account);
        return request.postSync(leads_account, info);
    }

    /**
     * Like registeTrialAccount, but posts to self_register, and the value passed as industry is
     * sent under a different key.
     */
    public OkHttpResponse selfRegiste(String name, String email, String company, String title, String industry) throws IOException {
        JSONObject info = new JSONObject();
        try {
            info.put("name", name);
            info.put("email", email);
            info.put("company", company);
            info.put("title", title);
            // The server receives the industry argument under the key "department".
            info.put("department", industry);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        request.addHeader("token", OrbitCache.token);
        Log.w("debug_login", "token present : " + (OrbitCache.token != null));
        Log.w("debug_login", "request url : " + self_register);
        return request.postSync(self_register, info);
    }

    /**
     * Posts username and password as JSON to login_url; only the URL is logged, never the
     * credentials.
     */
    public OkHttpResponse login(String ueseName, String password) throws IOException {
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("username", ueseName);
            userInfo.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "request url : " + login_url);
        return request.postSync(login_url, userInfo);
    }

    /**
     * The body holds a single password field.
     */
    public OkHttpResponse userSetPassword(String password) throws IOException {
        JSONObject info = new JSONObject();
        try {
            info.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "request url : " + user_set_password);
        return request.postSync(user_set_password, info);
    }

    /**
     * Body keys are currentPassword and newPassword, posted to reset_password_url with its
     * trailing slash and no id appended.
     */
    public OkHttpResponse userReSetPassword(String oldPassword, String newPassword) throws IOException {
        JSONObject info = new JSONObject();
        try {
            info.put("currentPassword", oldPassword);
            info.put("newPassword", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "request url : " + reset_password_url);
        return request.postSync(reset_password_url, info);
    }

    /**
     * Posts an empty JSON object, so no parameters go with the request.
     */
    public OkHttpResponse verifyEmail() throws IOException {
        JSONObject info = new JSONObject();
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "request url : " + verify_email);
        return request.postSync(verify_email, info);
    }

    /**
     * Posts the email address to reset_password_verify_email for the email-based reset path.
     */
    public OkHttpResponse getPasswordVerifyEmail(String email) throws IOException {
        JSONObject info = new JSONObject();
        try {
            info.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "request url : " + reset_password_verify_email);
        return request.postSync(reset_password_verify_email, info);
    }

    /**
     * Phone-based reset: this call requests a code for countryCode and mobile;
     * verifyPasswordVerificationCode sends the same two fields plus the code.
     */
    public OkHttpResponse getPasswordVerifyCode(String countryCode, String mobile) throws IOException {
        JSONObject info = new JSONObject();
        try {
            info.put("countryCode", countryCode);
            info.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "request url : " + reset_password_verify_code);
        return request.postSync(reset_password_verify_code, info);
    }

    public OkHttpResponse verifyPasswordVerificationCode(String countryCode, String mobile, String code) throws IOException {
        JSONObject info = new JSONObject();
        try {
            info.put("countryCode", countryCode);
            info.put("mobile", mobile);
            info.put("verifyCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "request url : " + verify_reset_password_verify_code);
        return request.postSync(verify_reset_password_verify_code, info);
    }

    /**
     * The body carries only newPassword, with no phone number, email or code.
     */
    public OkHttpResponse forgotAndResetPassword(String newPwd) throws IOException {
        JSONObject info = new JSONObject();
        try {
            info.put("newPassword", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "request url : " + set_password);
        return request.postSync(set_password, info);
    }

    /**
     * Sends the caller's profile JSON unchanged as a PUT to profile_url.
     */
    public OkHttpResponse updateProfile(JSONObject profile) throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "request url : " + profile_url);
        return request.putSync(profile_url, profile);
    }

    /**
     * Takes a complete URL from the caller rather than one built from apiBase, and passes true as
     * getSync's second argument.
     */
    public OkHttpResponse checkVerify(String url) throws IOException {
        return OKHttpTool.getInstance().getSync(url,true);
    }

    public OkHttpResponse getProfile() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        Log.w("debug_login", "request url : " + profile_url);
        // Uses the one-argument getSync, unlike checkVerify.
        return request.getSync(profile_url);
    }

    public OkHttpResponse getUserUploads() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        return request.getSync(user_uploads_url);
    }

    public OkHttpResponse getShowCaseLog() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        return request.getSync(get_showcase_log);
    }

    public OkHttpResponse deleteShowCase(String shareId, String showcaseId) throws IOException {
        // Joined at call time; for example, shareId "a1" and showcaseId "b2" give apiBase +
        // "/share/a1/showcase/b2". The DELETE carries no body.
        String url = OrbitCache.apiBase + "/share/" + shareId + "/showcase/" + showcaseId;
        OKHttpTool request = OKHttpTool.getInstance();
        return request.deleteSync(url);
    }

    public OkHttpResponse updateTeamInfo(String domain) throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        // The domain is appended after tenant_url's trailing slash; for example, "acme" gives
        // apiBase + "/user/tenant/acme".
        return request.getSync(tenant_url + domain);
    }

    public OkHttpResponse trialUpgrade() throws IOException {
        JSONObject info = new JSONObject();
        OKHttpTool request = OKHttpTool.getInstance();
        // Posts an empty JSON object.
        return request.postSync(trial_upgrade, info);
    }

    public OkHttpResponse trialFeedBack(String message) throws IOException {
        JSONObject info = new JSONObject();
        try {
            info.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        return request.postSync(trial_feedback, info);
    }

    /**
     * Posts the udid through the callback API and returns before the server answers. All four
     * callbacks are empty, so the result is not observed.
     */
    public void logout(String udid) throws IOException {
        JSONObject info = new JSONObject();
        try {
            info.put("udid", udid);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        request.postAsync(logout_url, info, new IHttpRequestCallback() {
            @Override
            public void onSuccess(OkHttpResponse respond) {

            }

            @Override
            public void onFailed(OkHttpResponse respond) {

            }

            @Override
            public void onMatch(OkHttpResponse respond) {

            }

            @Override
            public void onNetWorkUnavailable() {

            }
        });

    }

    public OkHttpResponse sendStats(JSONObject stats) throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        // Unlike the other posts, the body is passed as the String from stats.toString(); a null
        // stats throws NullPointerException before any request is made.
        return request.postSync(stats_url, stats.toString());
    }

    public OkHttpResponse share(JSONObject shareItem) throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        return request.postSync(share_url, shareItem);
    }

    public OkHttpResponse checkManifestUpdateSync() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        // The URL is joined at call time from three OrbitConfig strings with nothing between them,
        // so protocol, currentDomain and second_Domain must carry their own separators;
        // "/manifest.json" is appended to the result.
        return request.getSync(OrbitConfig.getString("protocol") + OrbitConfig.getString("currentDomain") + OrbitConfig.getString("second_Domain") + "/manifest.json", true);
    }

    public OkHttpResponse checkManifestUpdateWithNoETag() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        // Same URL as checkManifestUpdateSync, fetched through getSyncWithNoETag.
        return request.getSyncWithNoETag(OrbitConfig.getString("protocol") + OrbitConfig.getString("currentDomain") + OrbitConfig.getString("second_Domain") + "/manifest.json");
    }

    /**
     * The sync checks come in pairs for one endpoint: getSync with true as its second argument, or
     * getSyncWithNoETag. The caller picks the variant.
     */
    public OkHttpResponse checkApiUpdateSync() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        return request.getSync(sync_data_url, true);
    }

    public OkHttpResponse checkApiUpdateSyncWithNoETag() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        return request.getSyncWithNoETag(sync_data_url);
    }

    public OkHttpResponse checkAssetUpdateSync() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        return request.getSync(sync_assets_url, true);
    }
    public OkHttpResponse checkAssetUpdateSyncWithNoETag() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        return request.getSyncWithNoETag(sync_assets_url);
    }

    /**
     * Collections have only the getSync form with true.
     */
    public OkHttpResponse checkCollectionUpdateSync() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        return request.getSync(collection_url, true);
    }

    public OkHttpResponse checkNotificationUpdateSync() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        // Notifications use the one-argument getSync.
        return request.getSync(notification_url);
    }

    public OkHttpResponse requestMobileVerify(String countryCode, String mobile) throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        JSONObject telInfo = new JSONObject();
        try {
            // A null countryCode is replaced by "+86", so the body always carries a countryCode
            // key; mobile is put as given.
            if (countryCode != null) {
                telInfo.put("countryCode", countryCode);
            } else {
                telInfo.put("countryCode", "+86");
            }
            telInfo.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return request.postSync(get_verification_code, telInfo);
    }

    public OkHttpResponse getShowCases() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        // Always asks for page 0 with up to 1000 shares; the overload below takes a full URL for
        // any other query.
        String url = OrbitCache.apiBase + "/share?size=1000&page=0";
        return request.getSync(url);
    }

    public OkHttpResponse getShowCases(String url) throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        return request.getSync(url);
    }

    public OkHttpResponse getShowCase(String shareId, String ShowCaseId) throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        // Joined at call time from apiBase, shareId and ShowCaseId in the same shape as
        // deleteShowCase.
        String url = OrbitCache.apiBase + "/share/" + shareId + "/showcase/" + ShowCaseId;
        return request.getSync(url);
    }

    public OkHttpResponse getShowCaseIgnoreEtag(String shareId, String ShowCaseId) throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        String url = OrbitCache.apiBase + "/share/" + shareId + "/showcase/" + ShowCaseId;
        // Same URL as getShowCase; the only difference is true as getSync's second argument.
        return request.getSync(url, true);
    }

    public OkHttpResponse getShowCaseLog(String ShowCaseId, String event) throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        String url;
        // When event equals TraceDetailFragment.Event.findall, no event filter is added. Otherwise
        // event goes into the query string as given, so it must already be URL-safe. For example,
        // "open" gives "/showcase/<id>/logs?event=open&size=1000&page=0". Both forms fetch page 0
        // with up to 1000 entries.
        if (TraceDetailFragment.Event.findall.equals(event)) {
            url = OrbitCache.apiBase + "/showcase/" + ShowCaseId + "/logs?size=1000&page=0";
        } else {
            url = OrbitCache.apiBase + "/showcase/" + ShowCaseId + "/logs?event=" + event + "&size=1000&page=0";
        }
        return request.getSync(url);
    }

    public OkHttpResponse updateCollectionOnServer(String collectionId, JSONObject collection) throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        // collection_url ends with a slash, so the id is appended directly and the JSON goes as a
        // PUT.
        return request.putSync(collection_url + collectionId, collection);
    }

    public OkHttpResponse createCollectionOnServer(JSONObject collection) throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        // Creation posts to the bare collection URL, with no id in the path.
        return request.postSync(collection_url, collection);
    }

    /**
     * The id goes both in the path and in a JSON body under "_id".
     */
    public OkHttpResponse deleteCollectionOnServer(String id) throws IOException {
        JSONObject param = new JSONObject();
        try {
            param.put("_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        return request.deleteSync(collection_url + id, param);
    }

    /**
     * Same shape as deleteCollectionOnServer, against the uploads path.
     */
    public OkHttpResponse deleteUploadsOnServer(String id) throws IOException {
        JSONObject param = new JSONObject();
        try {
            param.put("_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        OKHttpTool request = OKHttpTool.getInstance();
        return request.deleteSync(user_uploads_url + id, param);
    }

    public OkHttpResponse getRecentContacts() throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        // Passes true as getSync's second argument.
        return request.getSync(get_recent_contacts, true);
    }


    /**
     * Wraps a File as an OkHttp RequestBody whose writeTo copies the file to the sink in chunks of
     * up to 2048 bytes and reports whole percentages to listener. contentLength returns the file's
     * current length, read again at every call.
     */
    private RequestBody createCustomRequestBody(final MediaType contentType, final File file, final RecoverySystem.ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // remaining starts at the full length and shrinks by each chunk; progress is
                    // bytes sent times 100 divided by length, using truncating long arithmetic.
                    Long remaining = contentLength();
                    Log.w("update", "remaining = " + remaining);
                    long readCount = 0;
                    long lastProgress = 0;
                    // read moves up to 2048 bytes into buf, and sink.write drains exactly that
                    // many, so buf is empty again before the next read; -1 marks end of file.
                    while ((readCount = source.read(buf, 2048)) != -1) {
                        long currentProgress;
                        sink.write(buf, readCount);
                        remaining = remaining - readCount;
                        if (contentLength() > 0) {
                            // Multiplying before dividing keeps precision. For example, a
                            // 10000-byte file sent in full 2048-byte chunks reports 20, 40, 61, 81
                            // and then 100 after the last 1808 bytes.
                            currentProgress = ((contentLength() - remaining) * 100) / contentLength();
                        } else {
                            // If the length reads as zero or less, any chunk that is read counts
                            // as complete.
                            currentProgress = 100;
                        }
                        Log.w("update", "currentProgress = " + currentProgress);
                        //当进度增加至少2或者到达结尾时候，更新进度条
                        if ((currentProgress - lastProgress) >= 2 || currentProgress == 100) {
                            Log.w("update", "send currentProgress = " + currentProgress);
                            listener.onProgress((int) currentProgress);
                            lastProgress = currentProgress;
                        }
                    }
                } catch (Exception e) {
                    // Any failure is printed, reported through SentryTool and rethrown as an
                    // IOException, wrapping exceptions of other types, so OkHttp treats it as a
                    // write failure. The finally block closes the file source on both paths.
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                } finally {
                    if (source != null) {
                        source.close();
                    }
                }
            }
        };
    }

    /**
     * Sends the file as a multipart form part named "file", with filename name and type
     * application/octet-stream, to upload_url. The listener receives progress while OkHttp writes
     * the body during postSync, before this method returns.
     */
    public OkHttpResponse uploadFile(String name, File file, RecoverySystem.ProgressListener listener) throws IOException {
        OKHttpTool request = OKHttpTool.getInstance();
        //文件类型  表单提交
        RequestBody fileBody = createCustomRequestBody(MediaType.parse("application/octet-stream"), file, listener);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)

                .addFormDataPart("file", name, fileBody) //文件名//文件file
                .build();
        return request.postSync(upload_url, body);
    }

    /**
     * Looks up a localized string resource for a server error code. Codes 500, 1000 and 3000
     * through 3009 have cases; 3000, 3004 and 3006 to 3009 share ERROR_USER_NOT_FOUND, and any
     * other code falls to ERROR_OFFLINE. Each string is held in a local variable inside its case.
     */
    public static void errorCallback(Context context, int errorCode) {
        switch (errorCode) {
            case 500:
                String ERROR_STATUS_500 = context.getString(R.string.ERROR_STATUS_500);
                break;
            case 1000:
                String INVALID_DOMAIN = context.getString(R.string.INVALID_DOMAIN);
                break;
            case 3000:
                String ERROR_USER_NOT_FOUND = context.getString(R.string.ERROR_USER_NOT_FOUND);
                break;
            case 3001:
                String ERROR_SIGN_IN_UNUTHORIZED = context.getString(R.string.ERROR_SIGN_IN_UNUTHORIZED);
                break;
            case 3002:
                String ERROR_MOBILE_UNAUTHORIZED = context.getString(R.string.ERROR_MOBILE_UNAUTHORIZED);
                break;
            case 3003:
                String ERROR_INVALID_PIN = context.getString(R.string.ERROR_INVALID_PIN);
                break;
            case 3004:
                String ERROR_USER_NOT_FOUND3004 = context.getString(R.string.ERROR_USER_NOT_FOUND);
                break;
            case 3005:
                String ERROR_SMS_FREQUENT_LIMITS = context.getString(R.string.ERROR_SMS_FREQUENT_LIMITS);
                break;
            case 3006:
                String ERROR_USER_NOT_FOUND3006 = context.getString(R.string.ERROR_USER_NOT_FOUND);
                break;
            case 3007:
                String ERROR_USER_NOT_FOUND3007 = context.getString(R.string.ERROR_USER_NOT_FOUND);
                break;
            case 3008:
                String ERROR_USER_NOT_FOUND3008 = context.getString(R.string.ERROR_USER_NOT_FOUND);
                break;

            case 3009:
                String ERROR_USER_NOT_FOUND3009 = context.getString(R.string.ERROR_USER_NOT_FOUND);
                break;
            default:
                String ERROR_OFFLINE_DEFAULT = context.getString(R.string.ERROR_OFFLINE);
                break;

        }
    }
}
