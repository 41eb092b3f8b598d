/*
 * Fragment for setting a first password or changing an existing one. getTitleName picks the mode
 * from the cached personal info's password flag and sets mHasPwd. initContentView uses that flag
 * to show one of two input layouts, and menuAction and updatePassword use it to choose their
 * checks and the API call. The Done menu item validates the fields and checks the network, then
 * updatePassword sends the request on a background executor. Back on the main thread it records a
 * stats entry, shows a hint, and on success returns to the previous screen after a short delay.
 */
package com.dordero.app.view.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import java.io.IOException;
import java.net.HttpURLConnection;

public class AccountPwdFragment extends NormalFragment{

    protected LinearLayout mNewLayout;
    protected EditText mPwd;
    protected LinearLayout mResetLayout;
    protected EditText mCurrentPwd;
    protected EditText mNewPwd;
    protected EditText mRePwd;

    protected ProgressDialog mProgressDialog;

    /**
     * Only getTitleName sets this, and only ever to true, so the mode relies on getTitleName
     * having run before initContentView and menuAction.
     */
    protected boolean mHasPwd = false;

    @Override
    protected String getTitleName() {
        PersonalInfo personalInfo = OrbitCache.personalInfo;
        String title;
        // A null cached profile is treated as having no password, which gives the set-password
        // mode.
        if (personalInfo != null && personalInfo.loginMessages.password) {
            mHasPwd = true;
            title = ResourceTool.getString(R.string.RESET_PASSWORD);
        } else {
            title = ResourceTool.getString(R.string.SET_PASSWORD);
        }

        return title;
    }

    @Override
    protected String getMenuText() {
        return ResourceTool.getString(R.string.DONE);
    }

    @Override
    protected boolean showMenu() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.account_pwd_fragment;
    }

    @Override
    protected void menuAction() {
        // The fields are checked top to bottom, and the first empty one gets focus and the
        // keyboard instead of a message. After that, the new password must be at least six
        // characters and must match the confirmation. Example: a new password "abc12" (5
        // characters) shows the invalid-format hint even when the confirmation matches. The
        // current password's length is not checked.
        if (mHasPwd) {
            if ("".equals(mCurrentPwd.getText().toString())) {
                Utils.requestFocusAndShowKeyboard(mCurrentPwd);
                return;
            } else if ("".equals(mNewPwd.getText().toString())) {
                Utils.requestFocusAndShowKeyboard(mNewPwd);
                return;
            } else if ("".equals(mRePwd.getText().toString())) {
                Utils.requestFocusAndShowKeyboard(mRePwd);
                return;
            } else if (mNewPwd.getText().toString().length() < 6) {
                HintTool.hint(
                        (Activity) mContext,
                        ResourceTool.getString(R.string.ERROR_PASSWORD_INVALID_FORMAT));
                return;
            } else if(!mNewPwd.getText().toString().equals(mRePwd.getText().toString())) {
                HintTool.hint((Activity) mContext, mContext.getString(R.string.ERROR_PASSWORD_NOT_MATCH));
                return;
            }
        } else {
            // Set mode has a single field with the same six-character minimum and no confirmation
            // field.
            if ("".equals(mPwd.getText().toString())) {
                Utils.requestFocusAndShowKeyboard(mPwd);
                return;
            } else if (mPwd.getText().toString().length() < 6) {
                HintTool.hint((Activity) mContext, ResourceTool.getString(R.string.ERROR_PASSWORD_INVALID_FORMAT));
                return;
            }
        }

        // The request only starts when a network is available. Otherwise the offline hint is shown
        // and nothing is sent.
        if (!NetworkTool.isNetworkAvailable(mContext)) {
            HintTool.hint(
                    (Activity) mContext, getString(R.string.ERROR_OFFLINE));
        } else {
            updatePassword();
        }
    }

    public void updatePassword() {
        // The dialog is dismissed in onPostExecute whether or not the request produced a response.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
        mProgressDialog.show();
        AsyncTask<Void, Void, OkHttpResponse> task = new AsyncTask<Void, Void, OkHttpResponse>() {
            @Override
            protected OkHttpResponse doInBackground(Void... params) {
                // The response stays null if the API call throws IOException. In that case the
                // error is printed and reported through SentryTool, and onPostExecute skips all
                // handling, so the user only sees the dialog close.
                OkHttpResponse response = null;

                try {
                    OKHttpApi api = OKHttpApi.getInstance();
                    if(mHasPwd) {
                        response = api.userReSetPassword(mCurrentPwd.getText().toString(), mNewPwd.getText().toString());
                    }else{
                        response = api.userSetPassword(mPwd.getText().toString());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }

                return response;
            }

            @Override
            protected void onPostExecute(OkHttpResponse response) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if(response != null) {
                    Log.w("debug_home", "setPwd  success : " + response.success + "  code : " + response.code + "  body : " + response.body);
                    // A stats entry is recorded for every non-null response, successful or not,
                    // tagged update_password or set_password by mode.
                    StatsParamGen.getInstance().localizeStatsParam(
                            "account",
                            mHasPwd ? "update_password" : "set_password",
                            "",
                            StatsParamGen.StatsValueFactory.createStatusValue(response.success, response.wrapErrorMessage));

                    if(response.success) {
                        // Utils.getProfile is called only after a first password is set, not after
                        // a reset.
                        if(!mHasPwd) {
                            Utils.getProfile();
                        }

                        HintTool.hint(getActivity(), ResourceTool.getString(R.string.NEW_PASSWORD_SET));
                        // The 1500 ms delay lets the success hint be seen before going back. The
                        // activity is null-checked because the fragment may be detached by the
                        // time the runnable runs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity activity = (MainActivity) getActivity();
                                if (activity != null) {
                                    activity.back();
                                }
                            }
                        }, 1500);
                    }else{
                        // apiCode 2: the current password is wrong
                        if(HttpURLConnection.HTTP_BAD_REQUEST == response.code && 2 == response.apiCode) {
                            HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_WRONG_PASSWORD));
                        }else{
                            // Any other failure gets the generic retry hint, including a 400 with
                            // a different apiCode.
                            HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_FAILED_RETRY));
                        }

                    }
                }
            }
        };

        task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    protected void bindContentView() {
        mNewLayout = (LinearLayout) mRoot.findViewById(R.id.new_pwd_layout);
        mPwd = (EditText) mRoot.findViewById(R.id.password);
        mResetLayout = (LinearLayout) mRoot.findViewById(R.id.reset_pwd_layout);
        mCurrentPwd = (EditText) mRoot.findViewById(R.id.reset_current_password);
        mNewPwd = (EditText) mRoot.findViewById(R.id.reset_new_password);
        mRePwd = (EditText) mRoot.findViewById(R.id.reset_confirm_password);
    }

    @Override
    protected void initContentView() {
        // Only one of the two layouts is visible, matching the fields that menuAction and
        // updatePassword read for this mode.
        if (mHasPwd) {
            mNewLayout.setVisibility(View.GONE);
            mResetLayout.setVisibility(View.VISIBLE);
        } else {
            mNewLayout.setVisibility(View.VISIBLE);
            mResetLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindContentListener() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item hides the keyboard. It uses mPwd's window token, which the views
        // in the same window share, so this works in either mode. The item is then passed on to
        // the superclass.
        if(android.R.id.home == item.getItemId()) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(mPwd.getWindowToken(),
                        0);
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
