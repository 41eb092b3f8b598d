/*
 * Shows a two-field form for choosing a new password and sends it to the server once the user
 * confirms. Two text watchers keep the Complete button enabled and at full colour only while both
 * fields are non-empty. Clicking the button checks the length, the match and the network before
 * resetPwd runs the request on a background executor. A successful reset posts a PwdResetComplete
 * event on EventBus. onMessage posts the same event when a "reset_pwd" message reports success, so
 * the host gets one signal from either path.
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
import com.dordero.app.message.PwdResetComplete;
import com.dordero.app.view.activities.ResetPwdActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageBody;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.BaseFragment;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class NewPwdFragment extends BaseFragment {
    protected TextInputEditText mPwd;
    protected TextInputEditText mConfirm;
    protected TextView mComplete;
    protected TextView mBack;

    /**
     * Primary colour read once in initView. initView and both watchers rebuild the button
     * background from its red, green and blue channels with a different alpha, so initView must
     * run before any text change reaches the watchers.
     */
    protected int mButtonColor;

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);

        // Only the "reset_pwd" message is handled here. On failure it shows the generic retry
        // hint, not a server message.
        if ("reset_pwd".equals(message.getHeader().name)) {
            MessageBody messageBody = message.getBody();
            if (messageBody.success) {
                EventBus.getDefault().post(new PwdResetComplete());
            } else {
                HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_FAILED_RETRY));
            }
        }
    }

    @Override
    protected void bindView() {
        mPwd = (TextInputEditText) mRoot.findViewById(R.id.password);
        mConfirm = (TextInputEditText) mRoot.findViewById(R.id.confirm_pwd);
        mComplete = (TextView) mRoot.findViewById(R.id.complete);
        mBack = (TextView) mRoot.findViewById(R.id.back);
    }

    @Override
    protected void initView() {
        mButtonColor = getResources().getColor(R.color.primary_color);
        // Keeps the colour's RGB and replaces its alpha with 102 of 255. For example, 0xFF3366CC
        // gives red 0x33, green 0x66 and blue 0xCC, drawn at alpha 102. The button also starts
        // disabled, because both fields are empty.
        mComplete.setBackgroundColor(Color.argb(102, (mButtonColor & 0xff0000) >> 16, (mButtonColor & 0xff00) >> 8, mButtonColor & 0xff));
        mComplete.setEnabled(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_pwd_view;
    }

    @Override
    protected void bindListener() {
        mPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying this field always disables and dims the button, here to alpha 104. If
                // the field is non-empty but the confirm field is still empty, the method returns
                // and leaves the button as it was.
                if ("".equals(editable.toString())) {
                    mComplete.setEnabled(false);
                    mComplete.setBackgroundColor(Color.argb(104, (mButtonColor & 0xff0000) >> 16, (mButtonColor & 0xff00) >> 8, mButtonColor & 0xff));
                    return;
                }

                //enable
                if (mConfirm.getText().toString() == null || "".equals(mConfirm.getText().toString())) {
                    return;
                }

                // Reached only when both fields hold text, so the button is enabled and drawn at
                // full alpha 255.
                mComplete.setEnabled(true);
                mComplete.setBackgroundColor(Color.argb(255, (mButtonColor & 0xff0000) >> 16, (mButtonColor & 0xff00) >> 8, mButtonColor & 0xff));
            }
        });

        // Mirror of the password watcher with the two fields swapped. Together they enable the
        // button only while both fields are non-empty.
        mConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ("".equals(editable.toString())) {
                    mComplete.setEnabled(false);
                    mComplete.setBackgroundColor(Color.argb(104, (mButtonColor & 0xff0000) >> 16, (mButtonColor & 0xff00) >> 8, mButtonColor & 0xff));
                    return;
                }

                //enable
                if (mPwd.getText().toString() == null || "".equals(mPwd.getText().toString())) {
                    return;
                }

                mComplete.setEnabled(true);
                mComplete.setBackgroundColor(Color.argb(255, (mButtonColor & 0xff0000) >> 16, (mButtonColor & 0xff00) >> 8, mButtonColor & 0xff));
            }
        });

        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: length, then match, then network. The first check that
                // fails shows its hint and stops. For example, "abc12" (5 characters) gets the
                // format hint even if the confirm field matches it.
                if (mPwd.getText().toString().length() < 6) {
                    HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_PASSWORD_INVALID_FORMAT));
                    return;
                }

                if (!mPwd.getText().toString().equals(mConfirm.getText().toString())) {
                    HintTool.hint(getActivity(), mContext.getString(R.string.ERROR_PASSWORD_NOT_MATCH));
                    return;
                }

                if (!NetworkTool.isNetworkAvailable(mContext)) {
                    HintTool.hint(getActivity(), getString(R.string.ERROR_OFFLINE));
                    return;
                }

                // Only the first field is sent, because the check above has shown that both fields
                // hold the same text.
                resetPwd(mPwd.getText().toString());
            }
        });

        // The host must be a ResetPwdActivity, or the cast throws.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ResetPwdActivity) getActivity()).back();
            }
        });
    }

    /**
     * Shows a blocking progress dialog, runs the reset request off the main thread, and handles
     * the result back on the main thread in onPostExecute.
     */
    public void resetPwd(final String pwd) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
        progressDialog.show();

        AsyncTask<Void, Void, OkHttpResponse> okHttpTask = new AsyncTask<Void, Void, OkHttpResponse>() {
            @Override
            protected OkHttpResponse doInBackground(Void... voids) {
                // Stays null if the request throws an IOException. onPostExecute then only
                // dismisses the dialog and shows no hint.
                OkHttpResponse okHttpResponse = null;
                try {
                    okHttpResponse = OKHttpApi.getInstance().forgotAndResetPassword(pwd);
                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
                return okHttpResponse;
            }

            @Override
            protected void onPostExecute(OkHttpResponse response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (response != null) {
                    Log.w("debug_login", "reset-forgot-password  success : " + response.success + "  code : " + response.code + "  body : " + response.body);
                    // A stats entry is recorded for any non-null response, successful or not, with
                    // the wrapped error message as part of the status.
                    StatsParamGen.getInstance().localizeStatsParam(
                            "signin",
                            "reset_password",
                            "",
                            StatsParamGen.StatsValueFactory.createStatusValue(response.success, response.wrapErrorMessage),
                            true);

                    if (response.success) {
                        HintTool.hint(getActivity(), mContext.getString(R.string.NEW_PASSWORD_SET_SUCCESS));
                        EventBus.getDefault().post(new PwdResetComplete());
                    } else {
                        // A failed response without a wrapErrorMessage shows nothing to the user.
                        if (response.wrapErrorMessage != null) {
                            HintTool.hint(getActivity(), response.wrapErrorMessage);
                        }
                    }
                }
            }
        };

        // Runs on the shared executor from ThreadPoolTool, not on the task's built-in executor.
        okHttpTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }
}
