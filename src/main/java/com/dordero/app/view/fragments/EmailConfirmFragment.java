/*
 * Shows the signed-in user's email and lets them resend the verification mail. Tapping the Done
 * menu item opens a full-screen dialog that shows a checking panel, then fetches the profile after
 * two seconds. The result is stored in the in-memory cache and in config under "MemberInfo", and
 * an EventBus message announces it. If the email is now verified, the dialog shows success and
 * after three seconds closes and navigates back; otherwise it shows fail and closes after three
 * seconds. The dialog and its three panels are fields shared by menuAction, checkEmail and the
 * panel switchers.
 */
package com.dordero.app.view.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.message.PersonalInfoUpdateMessage;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailConfirmFragment extends NormalFragment {
    protected TextView mEmail;
    protected TextView mReSend;
    /**
     * mDialog, mWindow and the three panels are null until menuAction first runs, and each Done
     * tap replaces them.
     */
    protected AlertDialog mDialog;
    protected Window mWindow;
    protected LinearLayout mChecking;
    protected LinearLayout mSuccess;
    protected LinearLayout mFail;

    @Override
    protected void bindContentView() {
        mEmail = (TextView) mRoot.findViewById(R.id.email_address);
        mReSend = (TextView) mRoot.findViewById(R.id.email_resend);
    }

    @Override
    protected void initContentView() {
        PersonalInfo info = OrbitCache.personalInfo;
        if (info != null) {
            mEmail.setText(info.email);
        }
        mReSend.setEnabled(true);
        int color = mContext.getResources().getColor(R.color.primary_color);
        // Pulls out the RGB bytes of the primary color and forces alpha to 0xFF. For example,
        // 0x80336699 becomes argb(0xFF, 0x33, 0x66, 0x99): the enabled, fully opaque look.
        mReSend.setBackgroundColor(Color.argb(0xFF, (color & 0xFF0000) >> 16, (color & 0x00FF00) >> 8, (color & 0x0000FF)));

    }

    @Override
    protected void bindContentListener() {
        mReSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline taps show a hint and never start the request.
                if (!NetworkTool.isNetworkAvailable(mContext)) {
                    HintTool.hint(getActivity(), getString(R.string.ERROR_OFFLINE));
                    return;
                }
                sendEmail();
            }
        });
    }

    @Override
    protected String getTitleName() {
        return ResourceTool.getString(R.string.VERIFY_EMAIL);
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
        return R.layout.account_email_fragment;
    }

    @Override
    protected void menuAction() {
        if (!NetworkTool.isNetworkAvailable(mContext)) {
            HintTool.hint(getActivity(), getString(R.string.ERROR_OFFLINE));
            return;
        }
        // A new dialog is built on each tap. setCanceledOnTouchOutside lets the user close it
        // early, which is why dismiss checks isShowing.
        mDialog = new AlertDialog.Builder(mContext, R.style.dialog_style2).create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        mWindow = mDialog.getWindow();
        mWindow.setContentView(R.layout.email_confirm_dialog);
        mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        mChecking = (LinearLayout) mWindow.findViewById(R.id.email_checking);
        mSuccess = (LinearLayout) mWindow.findViewById(R.id.email_success);
        mFail = (LinearLayout) mWindow.findViewById(R.id.email_fail);
        checking();
        // The checking panel stays up for 2000 ms before checkEmail starts the profile request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkEmail();
            }
        }, 2000);

    }

    public void sendEmail() {

        // Kept local and final so that onPostExecute can close the same dialog it opened.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
        progressDialog.show();
        AsyncTask<Void, Void, OkHttpResponse> task = new AsyncTask<Void, Void, OkHttpResponse>() {

            @Override
            protected OkHttpResponse doInBackground(Void... voids) {
                // Stays null on IOException, and onPostExecute then only closes the progress
                // dialog, with no hint.
                OkHttpResponse response = null;
                try {
                    response = OKHttpApi.getInstance().verifyEmail();
                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(OkHttpResponse okHttpResponse) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (okHttpResponse != null) {
                    Log.w("debug_login", "Send Email  success : " + okHttpResponse.success + "  code : " + okHttpResponse.code + "  body : " + okHttpResponse.body);
                    if (okHttpResponse.success) {
                        HintTool.hint(getActivity(), ResourceTool.getString(R.string.SHARE_MAIL_SENT_SUCCESS));
                        mReSend.setEnabled(false);
                        int color = mContext.getResources().getColor(R.color.primary_color);
                        // The same RGB with alpha 0x68 (104 of 255) dims the button. Together with
                        // setEnabled(false), this blocks further resends until the view is set up
                        // again.
                        mReSend.setBackgroundColor(Color.argb(0x68, (color & 0xFF0000) >> 16, (color & 0x00FF00) >> 8, (color & 0x0000FF)));
                    } else {
                        // HTTP 400 is handled as "already verified": the profile is refreshed
                        // through Utils.getProfile and the resend button is disabled as on
                        // success.
                        if (400 == okHttpResponse.code) {
                            Utils.getProfile();
                            HintTool.hint(getActivity(), ResourceTool.getString(R.string.EMAIL_ALREADY_VERIFIED));
                            mReSend.setEnabled(false);
                            int color = mContext.getResources().getColor(R.color.primary_color);
                            mReSend.setBackgroundColor(Color.argb(0x68, (color & 0xFF0000) >> 16, (color & 0x00FF00) >> 8, (color & 0x0000FF)));

                        } else {
                            HintTool.hint(getActivity(), ResourceTool.getString(R.string.LOG_EMAIL_STATUS_ERROR));
                        }
                    }
                }
            }
        };
        task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());

    }


    /**
     * The profile request runs on the shared executor, and onPostExecute updates the dialog on the
     * main thread.
     */
    public void checkEmail() {
        AsyncTask<Void, Void, OkHttpResponse> task = new AsyncTask<Void, Void, OkHttpResponse>() {

            @Override
            protected OkHttpResponse doInBackground(Void... voids) {
                OkHttpResponse response = null;
                try {
                    response = OKHttpApi.getInstance().getProfile();
                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(OkHttpResponse okHttpResponse) {
                if (okHttpResponse != null) {
                    Log.w("debug_login", "get profile  success : " + okHttpResponse.success + "  code : " + okHttpResponse.code + "  body : " + okHttpResponse.body);
                    if (okHttpResponse.success) {
                        try {
                            // If the body is not valid JSON, only the error is reported. The panel
                            // is not changed and no dismissal is scheduled.
                            PersonalInfo info = new PersonalInfo(new JSONObject(okHttpResponse.body));
                            // Updates the in-memory cache and the persisted copy together, then
                            // notifies subscribers that the personal info changed.
                            OrbitCache.personalInfo = info;
                            OrbitConfig.setString("MemberInfo", okHttpResponse.body);
                            EventBus.getDefault().post(new PersonalInfoUpdateMessage());
                            if (info.emailVerified) {
                                success();
                                // After 3000 ms the dialog closes and the host activity goes back.
                                // The null check covers a fragment that has been detached by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                        MainActivity activity = (MainActivity) getActivity();
                                        if (activity != null) {
                                            activity.back();
                                        }
                                    }
                                }, 3000);
                            } else {
                                fail();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                }, 3000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SentryTool.uploadErrorMessage(e);
                        }
                    } else {
                        // A failed response and a null response both show the fail panel, close
                        // after 3000 ms and leave the user on this screen.
                        fail();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        }, 3000);
                    }
                } else {
                    fail();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 3000);
                }
            }
        };
        task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());

    }

    /**
     * checking, success and fail each leave exactly one panel visible. The null checks cover calls
     * made before menuAction has looked the panels up.
     */
    public void checking() {
        if (mSuccess != null) {
            mSuccess.setVisibility(View.GONE);
        }
        if (mChecking != null) {
            mChecking.setVisibility(View.VISIBLE);
        }
        if (mFail != null) {
            mFail.setVisibility(View.GONE);
        }
    }

    public void success() {
        if (mSuccess != null) {
            mSuccess.setVisibility(View.VISIBLE);
        }
        if (mChecking != null) {
            mChecking.setVisibility(View.GONE);
        }
        if (mFail != null) {
            mFail.setVisibility(View.GONE);
        }
    }

    public void fail() {
        if (mSuccess != null) {
            mSuccess.setVisibility(View.GONE);
        }
        if (mChecking != null) {
            mChecking.setVisibility(View.GONE);
        }
        if (mFail != null) {
            mFail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the dialog only if it is still showing, for example when the user has not already
     * closed it by touching outside.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
