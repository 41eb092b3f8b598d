/*
 * Signs a user in, or starts registration, with a phone number, a country dial code and an SMS
 * verification code. The get-code button requests a code on a pool thread. On success, refreshView
 * starts a Timer that posts a RefreshEvent each second through EventBus, and onMessageRefresh
 * shows the remaining seconds on the button and re-enables it at zero. Text watchers enable the
 * start button only when both fields are non-empty, and login sends both to the server. The
 * response goes to the inherited onLoginSuccess or onLoginFailed.
 */
package com.dordero.app.view.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.beans.Country;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.DebugTool;
import com.dordero.app.view.activities.ContainerActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.TeamInfo;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Verification Code Login Fragment will be used for the entrance for users to experience
 * the Orbit.
 */
public class VerificationCodeLoginFragment extends LoginFragment {
    protected LinearLayout mSelect;
    protected TextView mOtherWay;
    protected TextView mStart;
    protected TextView mCountryCode;
    /**
     * Country-code JSON text, taken from OrbitCache when present and otherwise read from the
     * bundled country_code.json. It is passed to CountryCodeFragment for the country list.
     */
    private String mJson;
    protected TextInputEditText mPhoneNum;
    protected TextInputEditText mCode;
    protected Button mGetVerificationCode;
    protected Timer mTimer;
    /**
     * Seconds left before another code may be requested. refreshView resets it to 60, and each
     * timer tick decrements it before posting, so the button shows 59, 58 … 0.
     */
    protected int mValidTime = 60;
    /**
     * True when the screen is used for registration. It is read from the fragment extra in
     * initView and only changes the start button text and whether the other-login link is visible.
     */
    protected boolean isRegiste = false;
    /**
     * Theme primary colour as packed ARGB. Its red, green and blue bytes are reused with different
     * alphas to draw the start button as enabled or dimmed.
     */
    protected int mButtonColor;
    protected View mLogo;
    protected TextView mBack;
    /**
     * Time of the first tap in the current logo-tap window, in milliseconds.
     */
    protected long mStartTime;
    /**
     * Logo taps counted inside the current three-second window.
     */
    protected int mClickCount = 0;
    private ProgressDialog mProgressDialog;

    /**
     * For a "CountrySelect" message with a body, the extra must be a Country, and its dial code is
     * shown with a leading plus, so code 44 becomes "+44". Other messages only reach the
     * superclass handler.
     */
    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch(message.getHeader().name) {
            case "CountrySelect":
                if(message.getBody() != null) {
                    Country country = (Country)message.getBody().extra;
                    mCountryCode.setText("+" + country.getCode());
                }
                break;
            default:
                break;
        }
    }



    /**
     * Runs on the main thread because the ticks are posted from the Timer's background thread and
     * this method touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageRefresh(VerificationCodeLoginFragment.RefreshEvent event) {
        Log.w("debug", "event.time = " + event.time);
        mGetVerificationCode.setText(String.valueOf(event.time));
        // At zero the countdown ends: the label returns to the get-PIN text and the timer is
        // cancelled. The button is re-enabled only if a phone number is typed; otherwise it stays
        // disabled until the phone watcher turns it on.
        if(event.time == 0) {
            if(mPhoneNum.getText().toString().length() > 0) {
                mGetVerificationCode.setEnabled(true);
                mGetVerificationCode.setBackgroundResource(R.drawable.button_bg);
            }
            mGetVerificationCode.setText(mContext.getString(R.string.SIGN_UP_GET_PIN));
            if(mTimer != null) {
                mTimer.cancel();
            }
        }
    }

    @Override
    protected void bindView() {
        mPhoneNum = mRoot.findViewById(R.id.login_phone);
        mCode = mRoot.findViewById(R.id.login_code);
        mGetVerificationCode = mRoot.findViewById(R.id.get_verification_code);
        mStart = mRoot.findViewById(R.id.login_start);
        mOtherWay = mRoot.findViewById(R.id.other_login);
        mSelect = mRoot.findViewById(R.id.country_select);
        mCountryCode = mRoot.findViewById(R.id.login_country);
        mBack = mRoot.findViewById(R.id.back);
        mLogo = mRoot.findViewById(R.id.logo);
    }

    @Override
    protected void initView() {

        // In a customization build, team info is reloaded from the "TenantInfo" config string only
        // when nothing is cached in memory yet. A missing string leaves OrbitCache.teamInfo null.
        if(ContextDelegate.getInstance().getOrbitApplication().isCustomization() && OrbitCache.teamInfo == null) {
            // Restore the cached tenant / team info
            String teamInfo = OrbitConfig.getString("TenantInfo");
            Log.w("debug_login", "teamInfo  : " + teamInfo);
            if(teamInfo != null) {
                OrbitCache.teamInfo = new TeamInfo(teamInfo);
            }

        }
        // getExtra() must hold a Boolean here, which the cast unboxes. Both modes show the back
        // link; they differ only in the start text and the other-login link.
        isRegiste = (boolean)getExtra();
        if(isRegiste) {
            mOtherWay.setVisibility(View.INVISIBLE);
            mStart.setText(ResourceTool.getString(R.string.NEXT));
            mBack.setVisibility(View.VISIBLE);
        } else {
            mOtherWay.setVisibility(View.VISIBLE);
            mStart.setText(ResourceTool.getString(R.string.SIGN_IN));
            mBack.setVisibility(View.VISIBLE);
        }
        mButtonColor = getResources().getColor(R.color.primary_color);
        // Splits the colour into bytes. For example, 0xFF3366CC gives r = 0x33 (51), g = 0x66
        // (102) and b = 0xCC (204).
        int r = (mButtonColor & 0x00FF0000) >> 16;
        int g = (mButtonColor & 0x0000FF00) >> 8;
        int b = mButtonColor & 0x000000FF;
        // Alpha 102 of 255 draws the initially disabled start button at about 40% opacity. The
        // text watchers later switch between alpha 255 when enabled and 104 when disabled.
        mStart.setBackgroundColor(Color.argb(102, r, g, b));
        mStart.setEnabled(false);
        mGetVerificationCode.setEnabled(false);
        mGetVerificationCode.setBackgroundResource(R.drawable.button_disable_bg);

        // An empty cached string counts as missing, so the bundled asset is read instead.
        if(OrbitCache.countryCodeJson != null && OrbitCache.countryCodeJson.length() > 0) {
            mJson = OrbitCache.countryCodeJson;
        } else {
            mJson = Utils.getJson(getActivity(),"country_code.json");
        }
        // The initial dial code is derived from the JSON by Utils.getCountryCode and then copied
        // into the inherited mCountryCodeStr, with mMobileStr cleared.
        mCountryCode.setText(Utils.getCountryCode(getActivity(), mJson));
        mMobileStr = "";
        mCountryCodeStr = mCountryCode.getText().toString();
        OrbitCache.registerInClient = false;
    }

    /**
     * With no network it only shows an offline hint. Otherwise it shows a progress dialog, calls
     * beforeLogin, and verifies the code on the default pool executor.
     */
    @Override
    public void login() {
        if (!NetworkTool.isNetworkAvailable(mContext)) {
            HintTool.hint(getActivity(), getString(R.string.ERROR_OFFLINE));
        } else {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
            mProgressDialog.show();
            beforeLogin();
            AsyncTask<Void, Void, OkHttpResponse> testTask = new AsyncTask<Void, Void, OkHttpResponse>() {
                @Override
                protected OkHttpResponse doInBackground(Void... params) {
                    OkHttpResponse response = null;
                    try {
                        OKHttpApi api = OKHttpApi.getInstance();
                        // Spaces are stripped, so "138 0000 0000" is sent as "13800000000". The
                        // stripped number and the shown dial code are also stored in the inherited
                        // fields.
                        mMobileStr = mPhoneNum.getText().toString().replace(" ", "");
                        mCountryCodeStr = mCountryCode.getText().toString();
                        // An IOException is reported to Sentry and leaves the response null.
                        response = api.verifyMobileCode(mCountryCode.getText().toString(), mPhoneNum.getText().toString().replace(" ", ""), mCode.getText().toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(OkHttpResponse response) {
                    // The dialog is dismissed before branching, so it never stays up after a
                    // result, including a null one.
                    if(mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if(response != null) {
                        Log.w("debug_login", "Login success : " + response.success + "  code : " + response.code);
                        if(response.success) {
                            onLoginSuccess(response);
                        } else {
                            onLoginFailed(response);
                        }
                    } else {
                        // A null response, which follows an IOException, gets a generic unknown
                        // sign-in hint.
                        HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_SIGN_IN_UNKNOWN));
                    }
                }
            };
            testTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.verification_code_login_fragment;
    }



    @Override
    protected void bindListener() {
        if(mLogo != null) {
            // Ten taps on the logo within three seconds open the debug tool
            mLogo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The first tap of a window stamps its start time.
                    if (mClickCount == 0) {
                        mStartTime = System.currentTimeMillis();
                    }
                    mClickCount ++;
                    // Reaching ten taps within 3000 ms opens DebugTool and starts a new window.
                    if (mClickCount == 10 && (System.currentTimeMillis() - mStartTime <= 3000)) {
                        mClickCount = 0;
                        mStartTime = System.currentTimeMillis();
                        new DebugTool(mContext);
                    }
                    // A tap more than 3000 ms after the window start clears the count, and that
                    // tap itself is not counted; the next tap opens a fresh window.
                    if(System.currentTimeMillis() - mStartTime > 3000) {
                        mClickCount = 0;
                        mStartTime = System.currentTimeMillis();
                    }

                }

            });
        }
        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(v);
                // The country JSON is handed to the picker as its extra. The selection is applied
                // when a "CountrySelect" message reaches onMessage.
                CountryCodeFragment fragment = (CountryCodeFragment)new CountryCodeFragment().setExtra(mJson);
                ((ContainerActivity) getActivity()).changeFragment(fragment);
            }
        });

        mGetVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("debug_login", "start  code : " + mCountryCode.getText().toString() + "  phone :  " + mPhoneNum.getText().toString() );
                // Clears the cached token before asking for a new code.
                OrbitCache.token = null;
                if (!NetworkTool.isNetworkAvailable(mContext)) {
                    HintTool.hint((Activity)mContext, getString(R.string.ERROR_OFFLINE));
                } else {
                    getVerificationCode();
                }
            }
        });

        // This watcher and the code-field watcher keep the start button in step with the two
        // fields. It is enabled at alpha 255 only when both are non-empty, and disabled at alpha
        // 104 once either is emptied. Typing into one field while the other is empty leaves the
        // button unchanged.
        mPhoneNum.addTextChangedListener((new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!"".equals(editable.toString())) {
                    if(mCode.getText().toString() != null && !"".equals(mCode.getText().toString())) {
                        mStart.setEnabled(true);
                        mStart.setBackgroundColor(Color.argb(255, (mButtonColor & 0x00FF0000) >> 16, (mButtonColor & 0x0000FF00) >> 8, mButtonColor & 0x000000FF));
                    }
                } else{
                    mStart.setEnabled(false);
                    mStart.setBackgroundColor(Color.argb(104, (mButtonColor & 0x00FF0000) >> 16, (mButtonColor & 0x0000FF00) >> 8, mButtonColor & 0x000000FF));
                }
            }
        }));

        mCode.addTextChangedListener((new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!"".equals(editable.toString())) {
                    if(mPhoneNum.getText().toString() != null && !"".equals(mPhoneNum.getText().toString())) {
                        mStart.setEnabled(true);
                        mStart.setBackgroundColor(Color.argb(255, (mButtonColor & 0x00FF0000) >> 16, (mButtonColor & 0x0000FF00) >> 8, mButtonColor & 0x000000FF));
                    }
                } else{
                    mStart.setEnabled(false);
                    mStart.setBackgroundColor(Color.argb(104, (mButtonColor & 0x00FF0000) >> 16, (mButtonColor & 0x0000FF00) >> 8, mButtonColor & 0x000000FF));
                }
            }
        }));


        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // This second phone watcher drives the get-code button, but only while it shows the
        // get-PIN label. During a countdown the label is a number, so editing the phone number
        // cannot re-enable it early.
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(mContext.getString(R.string.SIGN_UP_GET_PIN).equals(mGetVerificationCode.getText().toString())) {
                    if(!"".equals(s.toString())) {
                        mGetVerificationCode.setEnabled(true);
                        mGetVerificationCode.setBackgroundResource(R.drawable.button_bg);
                    } else{
                        mGetVerificationCode.setEnabled(false);
                        mGetVerificationCode.setBackgroundResource(R.drawable.button_disable_bg);
                    }
                }
            }
        });

        mOtherWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordLoginFragment fragment = new PasswordLoginFragment();
                ((ContainerActivity) getActivity()).changeFragment(fragment);
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * Called after a code is sent: shows a hint, disables the get-code button and restarts the
     * 60-second countdown.
     */
    public void refreshView() {
        HintTool.hint(getActivity(), getString(R.string.SMSCODE_SENT_HINT));
        mGetVerificationCode.setEnabled(false);
        mGetVerificationCode.setBackgroundResource(R.drawable.button_disable_bg);
        mValidTime = 60;
        // Cancelling any previous timer first keeps only one countdown posting events.
        if(mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // With delay 0 and period 1000 ms, the first tick posts 59 at once. The 60th tick, about
        // 59 seconds later, posts 0, which ends the countdown in onMessageRefresh.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new VerificationCodeLoginFragment.RefreshEvent(--mValidTime));
            }
        }, 0, 1000);

    }

    /**
     * Requests an SMS code for the shown dial code and the space-stripped phone number on the
     * default pool executor. A successful response starts the countdown through refreshView.
     */
    public void getVerificationCode() {
        AsyncTask<Void, Void, OkHttpResponse> getTokenTask = new AsyncTask<Void, Void, OkHttpResponse>() {
            @Override
            protected OkHttpResponse doInBackground(Void... params) {
                OkHttpResponse response = null;
                try {
                    OKHttpApi api = OKHttpApi.getInstance();
                    response = api.getVerificationCode(mCountryCode.getText().toString(), mPhoneNum.getText().toString().replace(" ", ""));
                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(OkHttpResponse response) {
                if(response != null) {
                    Log.w("debug_login", "GetVerifyCodeMessage  success : " + response.success + "  code : " + response.code + "  body : " + response.body);
                   if(response.success) {
                       refreshView();
                   } else {
                       // A failed response shows the server's wrapped error message if it has one,
                       // otherwise a generic retry hint. A null response from an IOException shows
                       // nothing.
                       if(response.wrapErrorMessage != null) {
                           HintTool.hint((Activity)mContext, response.wrapErrorMessage);
                       } else {
                           HintTool.hint((Activity)mContext, ResourceTool.getString(R.string.ERROR_FAILED_RETRY));
                       }
                   }
                }
            }
        };
        getTokenTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no further RefreshEvents are posted after the fragment is destroyed.
        if(mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * EventBus payload carrying the seconds remaining in the countdown.
     */
    public class RefreshEvent {
        public int time;
        public RefreshEvent(int t) {
            time = t;
        }
    }

}
