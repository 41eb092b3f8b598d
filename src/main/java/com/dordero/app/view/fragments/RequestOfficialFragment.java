/*
 * Tells a trial team whether its trial is still running or is over, and offers upgrade, feedback,
 * back and logout actions. initView reads the cached team's expiry, picks the text and buttons,
 * and tells the hosting RequestOfficialActivity which state applies; mIsExpired, set there, later
 * decides whether back() may close the activity. The upgrade button runs trialUpgrade on the
 * shared thread pool under a progress dialog. After a delay it either hands over to the activity's
 * success screen or shows a retry hint. The host must be a RequestOfficialActivity, since several
 * steps cast getActivity() to it.
 */
package com.dordero.app.view.fragments;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.application.SceneManager;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.app.view.activities.RequestOfficialActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.TeamInfo;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import java.io.IOException;

public class RequestOfficialFragment extends RequestBaseFragment {
    protected RelativeLayout mLayout;
    protected TextView mTitle;
    protected TextView mRequestOfficial;
    protected TextView mFedBack;
    protected TextView mLogout;
    protected ImageView mBack;
    /**
     * Set only in initView's expired branch and never cleared here; while it is true, back() does
     * nothing.
     */
    protected boolean mIsExpired;
    /**
     * Created on each upgrade click and dismissed by the delayed result runnable.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected int getViewId() {
        return R.layout.request_official_fragment;
    }

    @Override
    protected void bindView() {
        mLayout = (RelativeLayout) mRoot.findViewById(R.id.main_layout);
        mTitle = (TextView) mRoot.findViewById(R.id.title);
        mRequestOfficial = (TextView) mRoot.findViewById(R.id.request_official);
        mFedBack = (TextView) mRoot.findViewById(R.id.fed_back);
        mLogout = (TextView) mRoot.findViewById(R.id.logout);
        mBack = (ImageView) mRoot.findViewById(R.id.back);

    }

    @Override
    protected void initView() {
        TeamInfo teamInfo = OrbitCache.teamInfo;
        // With no cached team or no expiry date, the screen keeps its layout defaults and the
        // activity flag is left unchanged.
        if (teamInfo != null && teamInfo.expiredAt != null) {
            String timeString = teamInfo.expiredAt;
            float timeDead = TimeTool.getTimeIntervalUtilNowNoFormat(timeString);
            Log.w("debug_home", "dead : " + timeDead);
            // A negative interval takes the still-running branch; zero or above counts as expired.
            if (timeDead < 0) {
                // The interval is divided by one day in milliseconds and rounded up, so
                // -129,600,000 (1.5 days) shows 2 days.
                int leftDays = (int) Math.ceil((Math.abs(timeDead) / (24f * 60f * 60f * 1000f)));
                mTitle.setText(String.format(ResourceTool.getString(R.string.TRIAL_EXPIRED_AT), leftDays));
                // While the trial runs, the user may go back but not log out; the expired branch
                // below swaps the two.
                mLogout.setVisibility(View.GONE);
                mBack.setVisibility(View.VISIBLE);
                ((RequestOfficialActivity) getActivity()).changeExpiredFlag(false);
            } else {
                mIsExpired = true;
                mTitle.setText(ResourceTool.getString(R.string.TRIAL_ACCOUNT_EXPIRED));
                mLogout.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);
                ((RequestOfficialActivity) getActivity()).changeExpiredFlag(true);
            }
        }
    }

    @Override
    protected void bindListener() {
        mRequestOfficial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a click only shows a hint and starts no request.
                if (!NetworkTool.isNetworkAvailable(mContext)) {
                    HintTool.hint(getActivity(), getString(R.string.ERROR_OFFLINE));
                } else {
                    mProgressDialog = new ProgressDialog(mContext);
                    mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
                    mProgressDialog.show();
                    AsyncTask<Void, Void, OkHttpResponse> task = new AsyncTask<Void, Void, OkHttpResponse>() {
                        @Override
                        protected OkHttpResponse doInBackground(Void... params) {
                            OkHttpResponse okHttpResponse = null;
                            try {
                                // An IOException is reported and leaves the response null, which
                                // the result runnable treats the same as a failed upgrade.
                                okHttpResponse = OKHttpApi.getInstance().trialUpgrade();
                            } catch (IOException e) {
                                e.printStackTrace();
                                SentryTool.uploadErrorMessage(e);
                            }
                            return okHttpResponse;
                        }

                        @Override
                        protected void onPostExecute(final OkHttpResponse response) {
                            Handler handler = new Handler();
                            // The result is handled 1500 ms later on the looper of the thread that
                            // runs onPostExecute, and the dialog stays up until then.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog may already be gone, so it is dismissed only
                                    // while it is still showing.
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    Log.w("debug_official", "onPostExecute");
                                    if (response != null) {
                                        Log.w("debug_official", "response : " + response.success + "  body :  " + response.body);
                                        if (response.success) {
                                            // On success, this screen's layout is hidden before
                                            // the activity shows the success screen, with true
                                            // passed to it.
                                            mLayout.setVisibility(View.GONE);
                                            ((RequestOfficialActivity) getActivity()).showSuccessFragment(true);
                                        } else {
                                            HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_FAILED_RETRY));
                                        }
                                    } else {
                                        HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_FAILED_RETRY));
                                    }
                                }
                            }, 1500);
                        }
                    };
                    task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
                }
            }
        });
        mFedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this screen's content before the activity shows the feedback screen.
                mLayout.setVisibility(View.GONE);
                ((RequestOfficialActivity) getActivity()).showFedBackFragment();
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is visible only in the expired state, where back() is blocked.
                SceneManager.getInstance().logout(mContext);
            }
        });
    }

    @Override
    public void back() {
        // Closes the hosting activity only while the trial has not expired.
        if (!mIsExpired) {
            getActivity().finish();
        }
    }

}
