/*
 * Password sign-in screen. The start button stays disabled and faded until both the account and
 * password fields hold text. Tapping it checks connectivity, shows a waiting dialog, and sends the
 * login request on the shared thread-pool executor. Back on the UI side, the dialog is dismissed
 * and the response goes to the inherited onLoginSuccess or onLoginFailed hooks. When no response
 * came back at all, a generic sign-in error is shown instead. initView and bindListener use the
 * views that bindView looks up, so they must run after it.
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
import com.dordero.app.view.activities.ContainerActivity;
import com.dordero.app.view.dialog.ForgetPwdDialog;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;

import java.io.IOException;

public class PasswordLoginFragment extends LoginFragment {

    /**
     * Holds either an email or a phone number; login strips its spaces before sending it.
     */
    protected TextInputEditText mEmailPhone;
    protected TextInputEditText mPassword;
    protected TextView mForgetPwd;
    protected TextView mBack, mStart, mGoBack;
    protected ProgressDialog mProgressDialog;
    /**
     * Primary colour cached by initView; the listeners reuse its RGB parts with different alpha
     * values to show the enabled or disabled state.
     */
    protected int mButtonColor;

    /**
     * 绑定视图
     */
    @Override
    protected void bindView() {
        // Every lookup assumes password_login_fragment defines these ids; a missing id gives null
        // and a NullPointerException later in initView or bindListener.
        mEmailPhone = (TextInputEditText) mRoot.findViewById(R.id.email_phone);
        mPassword = (TextInputEditText) mRoot.findViewById(R.id.password);
        mBack = (TextView) mRoot.findViewById(R.id.back);
        mStart = (TextView) mRoot.findViewById(R.id.start);
        mForgetPwd = (TextView) mRoot.findViewById(R.id.forget_psw);
        mGoBack = (TextView) mRoot.findViewById(R.id.go_back);
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        // Focus goes to the account field so typing can start there without a tap.
        mEmailPhone.requestFocus();
        mButtonColor = getResources().getColor(R.color.primary_color);
        // The RGB channels are split out of the packed colour and alpha is set to 102 of 255,
        // about 40 percent. For example, 0xFF3366CC becomes argb(102, 51, 102, 204), a faded
        // version of the same hue that marks the disabled start button.
        mStart.setBackgroundColor(Color.argb(102, (mButtonColor & 0xFF0000) >> 16, (mButtonColor & 0xFF00) >> 8, mButtonColor & 0xFF));
        mStart.setEnabled(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.password_login_fragment;
    }

    /**
     * Gives up early with an offline hint, before beforeLogin runs and before any dialog is shown,
     * so nothing needs undoing in that case.
     */
    @Override
    public void login() {
        if (!NetworkTool.isNetworkAvailable(mContext)) {
            HintTool.hint(getActivity(), getString(R.string.ERROR_OFFLINE));
            return;
        }
        beforeLogin();
        // A new dialog is created per attempt and kept in the field so onPostExecute can dismiss
        // it.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
        mProgressDialog.show();
        // doInBackground runs on the executor passed at the end and does the blocking network
        // call. onPostExecute receives its return value on the UI thread, where views and dialogs
        // can be touched.
        AsyncTask<Void, Void, OkHttpResponse> task = new AsyncTask<Void, Void, OkHttpResponse>() {
            @Override
            protected OkHttpResponse doInBackground(Void... voids) {
                OkHttpResponse response = null;
                try {
                    OKHttpApi api = OKHttpApi.getInstance();
                    // All spaces are removed from the account, so "138 0000 1111" is sent as
                    // "13800001111". The password is sent exactly as typed.
                    String account = mEmailPhone.getText().toString().replace(" ", "");
                    String pwd = mPassword.getText().toString();
                    response = api.login(account, pwd);
                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(OkHttpResponse okHttpResponse) {
                // Guarded so that a dialog already dismissed, or never assigned, does not cause a
                // failure here.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (okHttpResponse != null) {
                    Log.w("debug_login", "Login success : " + okHttpResponse.success + "  code : " + okHttpResponse.code + "  body : " + okHttpResponse.body);
                    // A non-null response can still carry success == false, for example when the
                    // server rejects the credentials. That case goes to onLoginFailed rather than
                    // the generic error.
                    if (okHttpResponse.success) {
                        onLoginSuccess(okHttpResponse);
                    } else {
                        onLoginFailed(okHttpResponse);
                    }
                } else {
                    // Reached when the request threw IOException or the API returned null.
                    HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_SIGN_IN_UNKNOWN));
                }
            }
        };
        // executeOnExecutor hands the task to the pool's default executor instead of any executor
        // the AsyncTask class would choose by default.
        task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    protected void bindListener() {
        // Closes the whole host activity. AvoidDoubleClickListener routes taps through
        // onAvoidDoubleClick.
        mGoBack.setOnClickListener(new AvoidDoubleClickListener() {

            @Override
            public void onAvoidDoubleClick(View view) {
                getActivity().finish();
            }
        });
        // Casts the host to ContainerActivity, so this fragment must be hosted there or the tap
        // throws ClassCastException.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ContainerActivity) getActivity()).back();
            }
        });

        mEmailPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button turns on only when this field and the password are both non-empty.
                // Emptying this field always turns it off, with alpha 104. If this field has text
                // but the password is empty, the button is left as it was.
                if (!"".equals(editable.toString())) {
                    if (mPassword.getText().toString() != null && !"".equals(mPassword.getText().toString())) {
                        mStart.setEnabled(true);
                        mStart.setBackgroundColor(Color.argb(255, (mButtonColor & 0xFF0000) >> 16, (mButtonColor & 0xFF00) >> 8, mButtonColor & 0xFF));
                    }
                } else {
                    mStart.setEnabled(false);
                    mStart.setBackgroundColor(Color.argb(104, (mButtonColor & 0xFF0000) >> 16, (mButtonColor & 0xFF00) >> 8, mButtonColor & 0xFF));
                }
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirror of the account watcher with the roles swapped, so whichever field changes
                // last decides the state using the other field's current text.
                if (!"".equals(editable.toString())) {
                    if (mEmailPhone.getText().toString() != null && !"".equals(mEmailPhone.getText().toString())) {
                        mStart.setEnabled(true);
                        mStart.setBackgroundColor(Color.argb(255, (mButtonColor & 0xFF0000) >> 16, (mButtonColor & 0xFF00) >> 8, mButtonColor & 0xFF));
                    }
                } else {
                    mStart.setEnabled(false);
                    mStart.setBackgroundColor(Color.argb(104, (mButtonColor & 0xFF0000) >> 16, (mButtonColor & 0xFF00) >> 8, mButtonColor & 0xFF));
                }
            }
        });

        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // login itself checks connectivity, so the tap needs no extra guard.
                login();
            }
        });

        mForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records a sign-in stats event for the forgot-password tap before the dialog is
                // constructed.
                StatsParamGen.getInstance().localizeStatsParam("signin", "click_forgot_password", "", "", true);
                new ForgetPwdDialog(mContext);
            }
        });

    }

}
