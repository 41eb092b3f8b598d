/*
 * First step of password recovery: the user enters an email address. The Next button is enabled
 * and opaque only while the field is non-empty. Tapping it checks the address format with
 * BaseTool.checkEmail, shows a waiting dialog, clears OrbitCache.token and calls verifyEmail.
 * verifyEmail sends the request on the thread-pool executor. On success it constructs a PwdEmail
 * dialog, on HTTP 403 it shows a not-verified hint, and on any other failure it shows a send-error
 * hint.
 */
package com.dordero.app.view.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.app.view.dialog.PwdEmail;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.BaseFragment;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;

import java.io.IOException;

public class PwdEmailFragment extends BaseFragment {

    protected TextInputEditText mEmail;
    protected TextView mNext;

    protected ProgressDialog mProgressDialog;

    /**
     * Primary colour set in initView; the watcher re-applies its RGB with alpha 255 when enabled
     * and 104 when disabled.
     */
    protected int mButtonColor;

    @Override
    protected void bindView() {
        mEmail = (TextInputEditText) mRoot.findViewById(R.id.email);
        mNext = (TextView) mRoot.findViewById(R.id.next);
    }

    @Override
    protected void initView() {
        mButtonColor = getResources().getColor(R.color.primary_color);
        // Starts at alpha 102 of 255 with the button disabled, because the email field begins
        // empty.
        mNext.setBackgroundColor(Color.argb(102, (mButtonColor & 0xFF0000) >> 16, (mButtonColor & 0xFF00) >> 8, mButtonColor & 0xFF));
        mNext.setEnabled(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pwd_email_fragment;
    }

    @Override
    protected void bindListener() {
        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only emptiness is checked while typing. The address format is checked later, on
                // tap.
                if (!"".equals(editable.toString())) {
                    mNext.setEnabled(true);
                    mNext.setBackgroundColor(Color.argb(255, (mButtonColor & 0xFF0000) >> 16, (mButtonColor & 0xFF00) >> 8, mButtonColor & 0xFF));
                } else {
                    mNext.setEnabled(false);
                    mNext.setBackgroundColor(Color.argb(104, (mButtonColor & 0xFF0000) >> 16, (mButtonColor & 0xFF00) >> 8, mButtonColor & 0xFF));
                }
            }
        });
        mNext.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View view) {
                // A badly formed address only shows a hint, so no dialog or request is started.
                if (!BaseTool.checkEmail(mEmail.getText().toString())) {
                    HintTool.hint(getActivity(), mContext.getResources().getString(R.string.INVALID_EMAIL));

                } else {
                    // The dialog is created here rather than in verifyEmail, whose onPostExecute
                    // dismisses whatever this field then holds.
                    mProgressDialog = new ProgressDialog(mContext);
                    mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
                    mProgressDialog.show();
                    // The token is cleared before verifyEmail starts, so it is already null when
                    // the request is built.
                    OrbitCache.token = null;
                    verifyEmail(mEmail.getText().toString());
                }
            }
        });

    }

    /**
     * A direct call leaves no dialog showing, but onPostExecute checks for null before dismissing.
     */
    public void verifyEmail(final String email) {
        AsyncTask<Void, Void, OkHttpResponse> task = new AsyncTask<Void, Void, OkHttpResponse>() {
            @Override
            protected OkHttpResponse doInBackground(Void... voids) {
                OkHttpResponse response = null;
                try {
                    // Only IOException is caught. The response is then null and only the dialog is
                    // dismissed, with no hint shown.
                    response = OKHttpApi.getInstance().getPasswordVerifyEmail(email);
                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(OkHttpResponse okHttpResponse) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (okHttpResponse != null) {
                    Log.w("debug_login", "forget pwd  success : " + okHttpResponse.success + "  code : " + okHttpResponse.code + "  body : " + okHttpResponse.body);
                    if (okHttpResponse.success) {
                        new PwdEmail(mContext);
                    } else if (403 == okHttpResponse.code) {
                        HintTool.hint(getActivity(), ResourceTool.getString(R.string.SHARE_EMAIL_NOT_VERIFIED));
                    } else {
                        HintTool.hint(getActivity(), ResourceTool.getString(R.string.SHARE_MAIL_SENT_ERROR));
                    }
                }
            }
        };
        task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }


}
