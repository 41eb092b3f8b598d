/*
 * Wraps an OkHttp Response in plain public fields: a success flag, the body text, the status code
 * and the headers, plus an apiCode and a message taken from a JSON error body when the call
 * failed. The Response constructor reads the body once and copies the headers. It then parses the
 * body only when the call was unsuccessful and the status is not 304. The other constructors build
 * results without any response.
 */
package com.dordero.orbitframework.model;

import android.util.Log;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpResponse {
    public boolean success;
    public String body;
    public int code;
    public String errorMessage = "";
    public int apiCode;
    /**
     * Starts as the offline message in the first two constructors and is replaced only by a
     * "message" key from a failed response's JSON body. The boolean constructors leave it empty.
     */
    public String wrapErrorMessage = "";
    public HashMap<String, String> headers = new HashMap<>();

    public OkHttpResponse() {
        this.success = false;
        this.wrapErrorMessage = ResourceTool.getString(R.string.ERROR_OFFLINE);
    }

    public OkHttpResponse(Response response) {
        this.wrapErrorMessage = ResourceTool.getString(R.string.ERROR_OFFLINE);
        if (response != null) {
            try {
                this.success = response.isSuccessful();
                // The body is read before the code, so an IOException here leaves code at 0, the
                // headers empty and body null. The error parse below then does nothing because
                // body is null.
                this.body = response.body().string();
                this.code = response.code();
                Headers headers = response.headers();
                // Header names go into a HashMap, so a name that repeats keeps only its last
                // value.
                for (int i = 0; i < headers.size(); i++) {
                    this.headers.put(headers.name(i), headers.value(i));
                }
            } catch (IOException e) {
                this.success = false;
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }

            // OkHttp counts only 2xx as successful, so this check keeps a 304 from being parsed as
            // an error body.
            if (!this.success && this.code != 304) {
                try {
                    if (this.body != null) {
                        JSONObject respond = new JSONObject(this.body);
                        Log.w("OkHttpResponse", "respond = " + respond.toString());
                        // apiCode is -1 when the body is JSON without a code key. It stays 0 when
                        // the body is not JSON, because the parse throws first.
                        this.apiCode = !respond.has("code") ? -1 : respond.getInt("code");
                        if (respond.has("message")) {
                            this.wrapErrorMessage = respond.getString("message");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
            }
        } else {
            this.success = false;
        }
    }

    public OkHttpResponse(boolean success) {
        this.success = success;
    }

    public OkHttpResponse(boolean success, int apiCode) {
        this.success = success;
        this.apiCode = apiCode;
    }
}
