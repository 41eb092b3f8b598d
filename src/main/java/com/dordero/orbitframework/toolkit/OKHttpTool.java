/*
 * Wraps one shared OkHttp client in a lazily created singleton. Requests are built with API
 * version, language, user agent, tenant and authorization headers read from OrbitCache and
 * OrbitConfig, then sent as GET, POST, PUT or DELETE, either synchronously or through OkHttp's
 * dispatcher. getSync and getAsync look up a stored ETag for the URL through CacheService, send it
 * as If-None-Match, and can write the returned ETag back. Synchronous calls go through
 * wrapRespond, which may log the user out on 401 or 403; asynchronous calls report status codes to
 * an IHttpRequestCallback.
 */
package com.dordero.orbitframework.toolkit;

import android.util.Log;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.application.SceneManager;
import com.dordero.app.view.activities.LoginActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.IHttpRequestCallback;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.model.IMCache;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.modules.dataservice.CacheService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OKHttpTool {


    /**
     * Media type given to every body the string-taking post, put and delete helpers create from
     * text, so OkHttp labels those bodies as UTF-8 JSON.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built instance.
     */
    private static volatile OKHttpTool mInstance = null;

    /**
     * Created once in the constructor and shared by every call, so its timeouts and connection
     * pool apply to all requests made through this class.
     */
    private OkHttpClient mOkHttpClient = null;

    protected Request.Builder mBuilder = null;

    /**
     * Headers queued by addHeader for the next request built by either getBuilder overload. They
     * are read and cleared under the instance lock shared with addHeader.
     */
    protected HashMap<String, String> mCustomHeader = new HashMap<>();

    /**
     * A null key or value is dropped. Adding a key again replaces its queued value. The header
     * goes to whichever request next calls getBuilder, on any thread, and is then discarded.
     */
    public synchronized void addHeader(final String key, final String value) {
        if (key == null || value == null) {
            return;
        }
        mCustomHeader.put(key, value);
    }

    private OKHttpTool() {
        mOkHttpClient = createOkHttpClient();
    }

    private static OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect 10 s, read 20 s, write 60 s; a call that exceeds one fails with an IOException.
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(60,TimeUnit.SECONDS);

        OkHttpClient okHttpClient = builder.build();
        return okHttpClient;
    }

    public OkHttpClient getHttpClient() {
        return mOkHttpClient;
    }

    /**
     * The first check skips locking once the instance exists. The second, inside the lock, stops
     * two racing threads from each creating a client.
     */
    public static OKHttpTool getInstance() {
        if (mInstance == null) {
            synchronized (OKHttpTool.class) {
                if (mInstance == null) {
                    mInstance = new OKHttpTool();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns a fresh builder on each call, so headers never leak between requests. Headers are
     * re-read from OrbitCache and OrbitConfig every time, so a new token or tenant takes effect on
     * the next request.
     */
    public Request.Builder getDefaultBuilder() {

        Request.Builder builder = new Request.Builder();

        builder.addHeader("X-API-Version", "2.0");

        // Only the exact value "English" selects English first; any other value, including a
        // missing one, sends Chinese first.
        if ("English".equals(OrbitConfig.getString("currentLanguage"))) {

            builder.addHeader("Accept-Language", "en, zh-CN");

        } else {

            builder.addHeader("Accept-Language", " zh-CN, en");

        }

        if (!OrbitConfig.getBoolen("disableUA", false) && OrbitCache.appInfo.userAgent != null) {

            // OkHttp adds its own User-Agent only when the request has none, so setting it here
            // replaces that default. Setting disableUA to true leaves OkHttp's default in place.
            builder.removeHeader("User-Agent").addHeader("User-Agent", OrbitCache.appInfo.userAgent);

        }

        // The tenant header is sent only when both teamInfo and its uuid are present.
        if (OrbitCache.teamInfo != null && OrbitCache.teamInfo.uuid != null) {

            builder.addHeader("X-Tenant-Id", OrbitCache.teamInfo.uuid);

        }

        builder.addHeader("Content-Type", "application/json");

        builder.addHeader("Accept", "application/json");

        // The token is sent exactly as stored, with no scheme prefix added here; wrapRespond later
        // compares this sent value with the current token.
        if (OrbitCache.token != null) {

            builder.addHeader("Authorization", OrbitCache.token);

        }

        return builder;
    }

    /**
     * Same headers as getDefaultBuilder except Content-Type, so the caller's RequestBody (for
     * example a multipart body with its boundary) supplies the content type. Pending custom
     * headers are not used, so they stay queued.
     */
    public Request.Builder getUploadBuilder() {

        Request.Builder builder = new Request.Builder();

        builder.addHeader("X-API-Version", "2.0");

        if ("English".equals(OrbitConfig.getString("currentLanguage"))) {

            builder.addHeader("Accept-Language", "en, zh-CN");

        } else {

            builder.addHeader("Accept-Language", " zh-CN, en");

        }

        if (!OrbitConfig.getBoolen("disableUA", false) && OrbitCache.appInfo.userAgent != null) {

            builder.removeHeader("User-Agent").addHeader("User-Agent", OrbitCache.appInfo.userAgent);

        }

        if (OrbitCache.teamInfo != null && OrbitCache.teamInfo.uuid != null) {

            builder.addHeader("X-Tenant-Id", OrbitCache.teamInfo.uuid);

        }

        builder.addHeader("Accept", "application/json");

        if (OrbitCache.token != null) {

            builder.addHeader("Authorization", OrbitCache.token);

        }

        return builder;
    }

    /**
     * Adds If-None-Match only after the framework is initialized. Example: a cached ETag "v1" for
     * this URL yields If-None-Match: v1, and an unchanged resource can be answered with 304. A
     * null or empty stored ETag adds nothing. The CacheService is closed in finally even if the
     * lookup throws.
     */
    public Request.Builder getDefaultBuilder(String url) {
        Request.Builder builder = getDefaultBuilder();

        if (OrbitFrameworkImpl.getFramework().isInit()) {

            CacheService cacheService = new CacheService();

            try {

                IMCache cache = cacheService.findByUrl(url);

                String eTag = null;

                if (cache != null && cache.getEtag() != null) {
                    eTag = cache.getEtag();
                }

                // Logs the ETag only for the assets sync endpoint built from OrbitCache.apiBase.
                if (url.equals(OrbitCache.apiBase + "/sync/assets")) {

                    Log.w("asset-ETag", "req header eTag = " + eTag);

                }

                if (eTag != null && eTag.length() > 0) {

                    builder.addHeader("If-None-Match", eTag);

                }
            } finally {

                cacheService.close();

            }
        }

        return builder;
    }

    /**
     * Returns the default headers without the cache lookup, so no If-None-Match is sent and the
     * server answers with a full body.
     */
    public Request.Builder getBuilderWithNoETag(String url) {
        Request.Builder builder = getDefaultBuilder();
        return builder;
    }

    /**
     * A null argument falls back to a freshly built default builder rather than storing null.
     */
    public void setBuilder(Request.Builder builder) {
        if(builder != null) {
            mBuilder = builder;
        }else {
            mBuilder = getDefaultBuilder();
        }
    }

    /**
     * Synchronized with addHeader so queued headers cannot be added while they are copied and
     * cleared. Custom headers are added after the defaults with addHeader, so a key that is also a
     * default (such as Accept) is sent twice rather than replaced. The queue is cleared even when
     * it was empty.
     */
    protected synchronized Request.Builder getBuilder(String url) {
        Request.Builder builder = getDefaultBuilder(url);
        if(mCustomHeader.size() > 0) {
            Iterator<Map.Entry<String, String>> iter = mCustomHeader.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if(entry.getKey() != null && entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        mCustomHeader.clear();
        return builder;
    }

    /**
     * Same as the URL overload but without the ETag lookup; used for writes and downloads.
     */
    protected synchronized Request.Builder getBuilder() {
        Request.Builder builder = getDefaultBuilder();
        if (mCustomHeader.size() > 0) {
            Iterator<Map.Entry<String, String>> iter = mCustomHeader.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if(entry.getKey() != null && entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        mCustomHeader.clear();
        return builder;
    }



    /**
     * Sends a plain GET with none of the default headers. Because the leftmost label of the host
     * name is a fresh UUID, each call resolves a new name. Unlike the other sync methods, an
     * IOException from execute propagates to the caller. The response is wrapped before being
     * closed.
     */
    public OkHttpResponse getDNS() throws IOException {

        String fakeURL = "http://" + BaseTool.createUuid() + ".testns.cdnunion.net/";
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Referer", "http://ldns.17ce.com");

        Request request = builder.url(fakeURL).build();
        Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        OkHttpResponse ohr = new OkHttpResponse(response);
        response.close();
        return ohr;
    }

    /**
     * Stores the ETag only for 2xx responses and only once the framework is initialized. A
     * response without an ETag header stores null. createOrUpdateCache replaces any earlier entry
     * for the URL, and the stored value is what getDefaultBuilder(url) sends next time.
     */
    private void saveETag(Response response, String url) {

        if (response.isSuccessful() && OrbitFrameworkImpl.getFramework().isInit()) {

            String eTag = response.header("ETag", null);

            CacheService cacheService = new CacheService();

            try {

                cacheService.createOrUpdateCache(url, "", "" ,eTag);

            } finally {

                cacheService.close();

            }

        }

    }

    /**
     * The returned callback runs on an OkHttp worker thread, not the caller's thread. A transport
     * failure or cancellation ends in onNetWorkUnavailable. Otherwise exactly one of onSuccess,
     * onMatch or onFailed is called. The response is closed after that call returns, so the
     * callback must take what it needs from the OkHttpResponse passed to it.
     */
    private Callback getDefaultCallback(final String url,
                                        final boolean manualETagUpdate, final IHttpRequestCallback callback) {

        Callback defaultCallBack = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onNetWorkUnavailable();
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {

                if (response.isSuccessful()) {

                    if (response.code() != 304) {

                        // When manualETagUpdate is true, the ETag is not saved here, leaving the
                        // cache untouched.
                        if (!manualETagUpdate) {

                            saveETag(response, url);

                        }

                        callback.onSuccess(new OkHttpResponse(response));

                    }

                } else {
                    // isSuccessful covers only 200–299, so a 304 answering the If-None-Match
                    // header arrives in this branch and is reported as a match, not a failure.
                    if(response.code() == 304) {

                        callback.onMatch(new OkHttpResponse(response));

                    } else {

                        // On 401 the protected hook runs before the caller's onFailed, so a
                        // subclass can react first.
                        if(response.code() == 401) {

                            onPermissionDenied();

                        }

                        callback.onFailed(new OkHttpResponse(response));

                    }

                }
                // Closing after every branch releases the connection back to the pool.
                response.close();
            }
        };

        return defaultCallBack;
    }

    /**
     * Maps the server's apiCode on a failed response to a message. Codes 3000 and 3008 share one
     * string resource; some codes use literal text instead of resources; any code outside
     * 3000–3018 gets the offline message. A successful response is left as it is.
     */
    private void wrapErrorMessage(OkHttpResponse okHttpResponse) {

        if (!okHttpResponse.success) {

            String wrapErrorMessage;

            switch (okHttpResponse.apiCode) {

                case 3000:
                    wrapErrorMessage = ResourceTool.getString(R.string.ERROR_USER_NOT_FOUND);
                    break;
                case 3001:
                    wrapErrorMessage = ResourceTool.getString(R.string.ERROR_SIGN_IN_UNUTHORIZED);
                    break;
                case 3002:
                    wrapErrorMessage = "用户不是被邀请状态";
                    break;
                case 3003:
                    wrapErrorMessage = ResourceTool.getString(R.string.ERROR_INVALID_PIN);
                    break;
                case 3004:
                    wrapErrorMessage = "用户被邀请后，注册时填写的手机号不存在";
                    break;
                case 3005:
                    wrapErrorMessage = ResourceTool.getString(R.string.ERROR_SMS_FREQUENT_LIMITS);
                    break;
                case 3006:
                    wrapErrorMessage = ResourceTool.getString(R.string.ERROR_SMS_LOCK_USER);
                    break;
                case 3007:
                    wrapErrorMessage = ResourceTool.getString(R.string.ERROR_SMS_USER_INACTIVE);
                    break;
                case 3008:
                    wrapErrorMessage = ResourceTool.getString(R.string.ERROR_USER_NOT_FOUND);
                    break;
                case 3009:
                    wrapErrorMessage = "该账号暂时无法使用";
                    break;
                case 3010:
                    wrapErrorMessage = "缺少 Tenant Id";
                    break;
                case 3011:
                    wrapErrorMessage = "不支持匿名登录";
                    break;
                case 3012:
                    wrapErrorMessage = "缺少用户资料";
                    break;
                case 3013:
                    wrapErrorMessage = "portal 登录的 email 已经存在";
                    break;
                case 3014:
                    wrapErrorMessage = ResourceTool.getString(R.string.SHARE_EMAIL_NOT_VERIFIED);
                    break;
                case 3015:
                    wrapErrorMessage = "web 端微信扫码登录未成功，或者 state 已经过期";
                    break;
                case 3016:
                    wrapErrorMessage = "用户不存在，请去 trial 系统";
                    break;
                case 3017:
                    wrapErrorMessage = "发送找回密码邮件的邮箱未验证";
                    break;
                case 3018:
                    wrapErrorMessage = ResourceTool.getString(R.string.EMAIL_ALREADY_VERIFIED);
                    break;
                default:
                    wrapErrorMessage = ResourceTool.getString(R.string.ERROR_OFFLINE);
            }
            // If the lookup yields null, whatever wrapErrorMessage already held is kept.
            if (wrapErrorMessage != null) {
                okHttpResponse.wrapErrorMessage = wrapErrorMessage;
            }
        }

    }

    /**
     * The OkHttpResponse is built before the response is closed. response.request() is still read
     * afterwards, since closing releases only the body.
     */
    private OkHttpResponse wrapRespond(Response response) {

        OkHttpResponse okHttpResponse = new OkHttpResponse(response);

        response.close();

        /** log */
        String tenantId = "null";
        // Logs the literal "null" when there is no team, so the log line is always printed.
        if(OrbitCache.teamInfo != null) {
            tenantId = OrbitCache.teamInfo.uuid;
        }
        Log.w("wrapRespond","OrbitCache.teamInfo.uuid = "+tenantId);
        Log.w("wrapRespond","OrbitCache.token present = "+(OrbitCache.token != null));

        if (!okHttpResponse.success) {

            // A 401 logs out only when the session's non-empty token was sent. A 401 without a
            // token, or to a request sent with another one, does not trigger a logout.
            String sentToken = response.request().header("Authorization");
            if (okHttpResponse.code == 401 && sentToken != null && sentToken.length() > 0 && sentToken.equals(OrbitCache.token)) { // token失效
                Log.w("wrapRespond","okHttpResponse.code = "+okHttpResponse.code);
                SceneManager.getInstance().logout(ContextDelegate.getInstance().getCurrentActivity(), false, false);

            } else {
                Log.w("wrapRespond","okHttpResponse.code = "+okHttpResponse.code);
                // A 403 with apiCode 3006 logs out from any screen except LoginActivity; there it
                // is only logged.
                if (okHttpResponse.code == 403 && okHttpResponse.apiCode == 3006) {
                    Log.w("wrapRespond",ContextDelegate.getInstance().getAvtivity(0).getClass().getSimpleName());
                    if(ContextDelegate.getInstance().getCurrentActivity() != null && ContextDelegate.getInstance().getCurrentActivity() instanceof LoginActivity) {
                        Log.w("wrapRespond","当前是登录界面");
                    } else {
                        Log.w("wrapRespond","当前不是登录界面");
                        SceneManager.getInstance().logout(ContextDelegate.getInstance().getCurrentActivity(), false, false);
                    }
                }
            }
        }
        return okHttpResponse;
    }


    /**
     * Empty here; subclasses can override it. Only the asynchronous callback calls it, on a 401.
     */
    protected void onPermissionDenied() {

    }

    /**
     * Uses getBuilder(url), so the request consumes queued custom headers and may carry
     * If-None-Match. The ETag is saved before wrapRespond runs. Any exception, including an
     * IOException from execute, is printed and sent to SentryTool. The method then returns an
     * OkHttpResponse from the no-argument constructor instead of throwing.
     */
    public OkHttpResponse getSync(String url, boolean manualETagUpdate) throws IOException {

        /** log */
        Log.w("get", "url = " + url);

        Request request = getBuilder(url).url(url).build();

        Call call = mOkHttpClient.newCall(request);

        Response response = null;

        OkHttpResponse okHttpResponse = new OkHttpResponse();

        try {

            response = call.execute();

            if (!manualETagUpdate) {

                saveETag(response, url);

            }

            okHttpResponse = wrapRespond(response);

        } catch (Exception e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return okHttpResponse;
    }

    /**
     * Neither sends nor saves an ETag. It builds from getDefaultBuilder directly, so queued custom
     * headers are left for a later request.
     */
    public OkHttpResponse getSyncWithNoETag(String url)
            throws IOException {

        Request request = getBuilderWithNoETag(url).url(url).build();

        Call call = mOkHttpClient.newCall(request);

        Response response = null;

        OkHttpResponse okHttpResponse = new OkHttpResponse();

        try {

            response = call.execute();

            okHttpResponse = wrapRespond(response);

        } catch (Exception e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return okHttpResponse;
    }

    /**
     * Defaults manualETagUpdate to false, so a successful response's ETag is saved.
     */
    public OkHttpResponse getSync(String url)
            throws IOException {
        return getSync(url, false);
    }

    /**
     * Returns at once; the result arrives through callback on a worker thread. Passing true for
     * manualETagUpdate skips saving the ETag.
     */
    public void getAsync(String url, boolean manualETagUpdate, IHttpRequestCallback callback) {

        Request request = getBuilder(url).url(url).build();

        Call call = mOkHttpClient.newCall(request);

        call.enqueue(getDefaultCallback(url, manualETagUpdate, callback));

    }

    /**
     * Same as the three-argument overload with manualETagUpdate false, so the ETag is saved on
     * success.
     */
    public void getAsync(String url, IHttpRequestCallback callback) {

        Request request = getBuilder(url).url(url).build();

        Call call = mOkHttpClient.newCall(request);

        call.enqueue(getDefaultCallback(url, false, callback));

    }


    /**
     * Built from getUploadBuilder, so the body's own media type is used, no ETag is involved, and
     * queued custom headers are neither sent nor cleared.
     */
    public OkHttpResponse postSync(String url, RequestBody requestBody)
            throws IOException {

        Request request = getUploadBuilder().url(url).post(requestBody)
                .build();

        Call call = mOkHttpClient.newCall(request);

        OkHttpResponse okHttpResponse = new OkHttpResponse();

        Response response = null;

        try {

            response = call.execute();

            okHttpResponse = wrapRespond(response);

        } catch (Exception e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return okHttpResponse;
    }

    /**
     * Consumes the queued custom headers through getBuilder(). Failures come back as an empty
     * OkHttpResponse rather than an exception.
     */
    public OkHttpResponse postSync(String url, String postBody)
            throws IOException {
        RequestBody requestBody = RequestBody.create(JSON, postBody);

        Request request = getBuilder().url(url).post(requestBody).build();

        Call call = mOkHttpClient.newCall(request);

        OkHttpResponse okHttpResponse = new OkHttpResponse();

        Response response = null;

        try {
            response = call.execute();

            okHttpResponse = wrapRespond(response);

        } catch (Exception e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return okHttpResponse;
    }

    /**
     * Serializes the object with toString and delegates to the string overload.
     */
    public OkHttpResponse postSync(String url, JSONObject postBody)
            throws IOException {
        return postSync(url, postBody.toString());
    }

    /**
     * Passes true for manualETagUpdate, so writes never store an ETag for their URL.
     */
    public void postAsync(String url, String postBody, IHttpRequestCallback callback) {

        RequestBody requestBody = RequestBody.create(JSON, postBody);

        Request request = getBuilder().url(url).post(requestBody)
                .build();

        Call call = mOkHttpClient.newCall(request);

        call.enqueue(getDefaultCallback(url, true, callback));

    }

    public void postAsync(String url, JSONObject postBody, IHttpRequestCallback callback) {
        postAsync(url, postBody.toString(), callback);
    }

    public void postAsync(String url, JSONArray postBody, IHttpRequestCallback callback) {
        postAsync(url, postBody.toString(), callback);
    }


    /**
     * Same flow as the string postSync, using PUT.
     */
    public OkHttpResponse putSync(String url, String putBody)
            throws IOException {

        RequestBody requestBody = RequestBody.create(JSON, putBody);
        Request request = getBuilder().url(url).put(requestBody).build();

        Call call = mOkHttpClient.newCall(request);

        OkHttpResponse okHttpResponse = new OkHttpResponse();

        Response response = null;

        try {
            response = call.execute();

            okHttpResponse = wrapRespond(response);
        } catch (Exception e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return okHttpResponse;
    }

    public OkHttpResponse putSync(String url, JSONObject putBody)
            throws IOException {
        return putSync(url, putBody.toString());
    }

    /**
     * Like postAsync: no ETag is saved, and the result arrives on a worker thread.
     */
    public void putAsync(String url, String putBody, IHttpRequestCallback callback) {

        RequestBody requestBody = RequestBody.create(JSON, putBody);
        Request request = getBuilder().url(url).put(requestBody)
                .build();

        Call call = mOkHttpClient.newCall(request);

        call.enqueue(getDefaultCallback(url, true, callback));

    }

    public void putAsync(String url, JSONObject putBody, IHttpRequestCallback callback) {
        putAsync(url, putBody.toString(), callback);
    }


    /**
     * DELETE without a body. Errors are caught and reported like the other sync methods.
     */
    public OkHttpResponse deleteSync(String url)
            throws IOException {
        Request request = getBuilder().url(url).delete().build();
        Call call = mOkHttpClient.newCall(request);

        OkHttpResponse okHttpResponse = new OkHttpResponse();

        Response response = null;

        try {

            response = call.execute();

            okHttpResponse = wrapRespond(response);

        } catch (Exception e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return okHttpResponse;
    }


    /**
     * DELETE carrying a JSON body built from the given text.
     */
    public OkHttpResponse deleteSync(String url, String deleteBody)
            throws IOException {

        RequestBody requestBody = RequestBody.create(JSON, deleteBody);
        Request request = getBuilder().url(url).delete(requestBody).build();
        Call call = mOkHttpClient.newCall(request);


        OkHttpResponse okHttpResponse = new OkHttpResponse();

        Response response = null;

        try {

            response = call.execute();

            okHttpResponse = wrapRespond(response);

        } catch (Exception e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return okHttpResponse;
    }

    public OkHttpResponse deleteSync(String url, JSONObject deleteBody) throws IOException {
        return deleteSync(url, deleteBody.toString());
    }


    /**
     * Passes true for manualETagUpdate, so no ETag is stored for the deleted URL.
     */
    public void deleteAsync(String url, IHttpRequestCallback callback) {

        Request request = getBuilder().url(url).delete().build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(getDefaultCallback(url, true, callback));

    }

    public void deleteAsync(String url, String deleteBody, IHttpRequestCallback callback) {

        RequestBody requestBody = RequestBody.create(JSON, deleteBody);
        Request request = getBuilder().url(url).delete(requestBody).build();
        Call call = mOkHttpClient.newCall(request);

        call.enqueue(getDefaultCallback(url, true, callback));

    }


    public void deleteAsync(String url, JSONObject deleteBody, IHttpRequestCallback callback) {
        deleteAsync(url, deleteBody.toString(), callback);
    }


    /**
     * Hands the raw OkHttp callback to the dispatcher, bypassing wrapRespond and ETag handling.
     * The callback must close the response.
     */
    public void downloadAsync(String url, Callback callback) {
        Request request = getBuilder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Returns the open Response without wrapRespond. The caller must close it, and an IOException
     * from execute propagates.
     */
    public Response downloadSync(String url) throws IOException {
        Request request = getBuilder().url(url).build();
        Response response = mOkHttpClient.newCall(request).execute();
        return response;
    }

    /**
     * Builds a request only to read its headers, and sends nothing. It still consumes the queued
     * custom headers, so they are not sent with a later request.
     */
    public Headers getDownloadHeader(String url){

        Request request = getBuilder().url(url).build();
        return request.headers();

    }




}
