/*
 * Runs the first step of a password reset: the user picks a country code, types a phone number,
 * asks for an SMS code, then submits that code. Asking for a code calls getPasswordVerifyCode on
 * the shared thread pool. On success, refreshView starts a one-second Timer whose ticks reach
 * onMessageRefresh as RefreshEvent posts through EventBus, counting the button label down to zero.
 * Next sends country code, phone and code to verifyPasswordVerificationCode. On success it stores
 * any returned token in OrbitCache.token and calls showNewPwdSet on the owning ResetPwdActivity.
 * Text watchers keep Next and the get-code button enabled only while the fields they watch hold
 * text.
 */
package com.dordero.app.view.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.beans.Country;
import com.dordero.app.message.PwdResetComplete;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.activities.ResetPwdActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.BaseFragment;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the phone and SMS code screen; it reuses the verification-code login layout and
 * hides the parts that do not apply to a reset.
 */
public class PwdPhoneFragment extends BaseFragment {


    protected ImageView mLogo;
    protected TextView mText;
    protected TextInputEditText mPhoneNum;
    protected TextInputEditText mCode;
    protected Button mGetVerificationCode;
    protected TextView mStart;
    protected LinearLayout mSelect;
    protected TextView mCountryCode;
    protected TextView mBack;
    protected int mButtonColor;
    protected ResetPwdActivity mActivity;//用于调用对应的方法
    /**
     * Seconds left on the resend countdown; refreshView resets it to 60, and each timer tick
     * pre-decrements it before posting, so the first label shown is 59.
     */
    protected int mValidTime = 60;
    /**
     * Timer for the current countdown; it is cancelled before a new one starts, when the count
     * reaches zero, and in onDestroy.
     */
    protected Timer mTimer;
    private ProgressDialog mProgressDialog;

    /**
     * Country code table as a JSON string, passed unchanged to the country picker and to
     * Utils.getCountryCode.
     */
    private String mJson;

    /**
     * Attached to the phone field, so it only sees Back while that field has focus.
     */
    private View.OnKeyListener backListener = new View.OnKeyListener() {
        // Returning true for both the down and the up event consumes the whole key press, and
        // posting only on ACTION_UP sends one PwdResetComplete per press.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back on the phone field ends the reset flow via PwdResetComplete, and returning true
            // consumes the key.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventBus.getDefault().post(new PwdResetComplete());
                }
                return true;
            }
            return false;
        }
    };


    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        // Only "CountrySelect" is handled; other headers are left to the base class.
        switch (message.getHeader().name) {
            case "CountrySelect": {
                if (message.getBody() != null) {
                    Country mCountry = (Country) message.getBody().extra;
                    if (mCountry != null) {
                        // The selected country's code gets a leading plus sign, so a code of 44 is
                        // shown as "+44"; this text is later sent to the server as the country
                        // code.
                        mCountryCode.setText("+" + mCountry.getCode());
                    }
                }
            }
            break;
        }
    }

    /**
     * Receives the RefreshEvent posts from the timer on the main thread, which is required because
     * it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageRefresh(RefreshEvent event) {

        Log.w("debug", "event.time = " + event.time);
        mGetVerificationCode.setText(String.valueOf(event.time));

        // At zero the countdown ends: the label returns to the get-code text and the timer stops,
        // so no negative numbers are posted.
        if (event.time == 0) {

            // The button is enabled again only if a phone number is present, which matches the
            // rule kept by the phone field's second watcher.
            if (mPhoneNum.getText().toString().length() > 0) {
                mGetVerificationCode.setEnabled(true);
                mGetVerificationCode.setBackgroundResource(R.drawable.button_bg);
            }

            mGetVerificationCode.setText(mContext.getString(R.string.SIGN_UP_GET_PIN));
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
    }

    /**
     * Event carrying one countdown value; it is an inner class, so each instance holds a reference
     * to this fragment.
     */
    public class RefreshEvent {
        public int time;

        public RefreshEvent(int time) {
            this.time = time;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.verification_code_login_fragment;
    }


    @Override
    protected void bindView() {

        mLogo = (ImageView) mRoot.findViewById(R.id.logo);
        mText = (TextView) mRoot.findViewById(R.id.text);
        mPhoneNum = (TextInputEditText) mRoot.findViewById(R.id.login_phone);
        mCode = (TextInputEditText) mRoot.findViewById(R.id.login_code);
        mGetVerificationCode = (Button) mRoot.findViewById(R.id.get_verification_code);
        mStart = (TextView) mRoot.findViewById(R.id.login_start);
        mSelect = (LinearLayout) mRoot.findViewById(R.id.country_select);
        mCountryCode = (TextView) mRoot.findViewById(R.id.login_country);
        mBack = (TextView) mRoot.findViewById(R.id.back);

    }

    @Override
    protected void initView() {

        if (mExtra != null) {
            // The owning activity is passed in as mExtra. Without it, mActivity stays null, and
            // the country picker and a successful verify would fail when they dereference it.
            mActivity = (ResetPwdActivity) mExtra;
        }
        mButtonColor = getResources().getColor(R.color.primary_color);
        // Splits the primary color into its red, green and blue parts and redraws it at alpha 102
        // of 255, about 40 percent, to show a disabled Next button. For 0xFF3366CC that gives
        // argb(102, 51, 102, 204).
        mStart.setBackgroundColor(Color.argb(102,
                (mButtonColor & 0xff0000) >> 16,
                (mButtonColor & 0x00ff00) >> 8,
                mButtonColor & 0x0000ff));
        mStart.setEnabled(false);
        mRoot.findViewById(R.id.other_login).setVisibility(View.INVISIBLE);
        mStart.setText(mContext.getResources().getString(R.string.NEXT));
        mGetVerificationCode.setEnabled(false);
        mGetVerificationCode.setBackgroundResource(R.drawable.button_disable_bg);

        // A cached country table is used when it is non-empty; otherwise the table is read through
        // Utils.getJson from "country_code.json".
        if (OrbitCache.countryCodeJson != null && OrbitCache.countryCodeJson.length() > 0) {
            mJson = OrbitCache.countryCodeJson;
        } else {
            mJson = Utils.getJson(mContext, "country_code.json");
        }

        mCountryCode.setText(Utils.getCountryCode(mContext, mJson));

        mBack.setVisibility(View.VISIBLE);//显示后退按钮
        mLogo.setVisibility(View.GONE);
        mText.setVisibility(View.VISIBLE);

    }


    @Override
    protected void bindListener() {

        // Back on the phone field ends the whole reset flow instead of going back one screen.
        mPhoneNum.setOnKeyListener(backListener);

        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(v);
                mActivity.showCountryCodeSelect(mJson);
            }
        });
        mGetVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier session token before a new code is requested.
                OrbitCache.token = null;
                if (!NetworkTool.isNetworkAvailable(mContext)) {
                    HintTool.hint(getActivity(), getString(R.string.ERROR_OFFLINE));

                } else {
                    getVerificationCode();
                }

            }
        });

        // Keeps Next enabled, at full opacity, only when both the phone and the code fields are
        // non-empty. Clearing either field disables it and redraws it at alpha 104.
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty phone field is not enough by itself; Next is enabled only if the
                // code field also has text.
                if (!"".equals(editable.toString())) {
                    if (mCode.getText().toString() != null && !"".equals(mCode.getText().toString())) {
                        mStart.setEnabled(true);
                        mStart.setBackgroundColor(Color.argb(255,
                                (mButtonColor & 0xff0000) >> 16,
                                (mButtonColor & 0x00ff00) >> 8,
                                mButtonColor & 0x0000ff));
                    }
                } else {
                    mStart.setEnabled(false);
                    mStart.setBackgroundColor(Color.argb(104,
                            (mButtonColor & 0xff0000) >> 16,
                            (mButtonColor & 0x00ff00) >> 8,
                            mButtonColor & 0x0000ff));
                }
            }
        });


        mCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the phone watcher, with the two fields swapped.
                if (!"".equals(editable.toString())) {
                    if (mPhoneNum.getText().toString() != null && !"".equals(mPhoneNum.getText().toString())) {
                        mStart.setEnabled(true);
                        mStart.setBackgroundColor(Color.argb(255,
                                (mButtonColor & 0xff0000) >> 16,
                                (mButtonColor & 0x00ff00) >> 8,
                                mButtonColor & 0x0000ff));
                    }
                } else {
                    mStart.setEnabled(false);
                    mStart.setBackgroundColor(Color.argb(104,
                            (mButtonColor & 0xff0000) >> 16,
                            (mButtonColor & 0x00ff00) >> 8,
                            mButtonColor & 0x0000ff));
                }
            }
        });

        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetworkTool.isNetworkAvailable(mContext)) {
                    HintTool.hint(getActivity(), getString(R.string.ERROR_OFFLINE));

                } else {

                    // A modal progress dialog covers the screen until onPostExecute dismisses it.
                    mProgressDialog = new ProgressDialog(mContext);
                    mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
                    mProgressDialog.show();

                    // The token is cleared so that only the token from this verify call can be
                    // stored.
                    OrbitCache.token = null;

                    AsyncTask<Void, Void, OkHttpResponse> mGetCodeTask = new AsyncTask<Void, Void, OkHttpResponse>(){

                        @Override
                        protected OkHttpResponse doInBackground(Void... params) {

                            OkHttpResponse response = null;

                            try {

                                // Spaces are stripped from the phone number here, and the country
                                // code is sent with its leading plus sign.
                                response = OKHttpApi.getInstance().verifyPasswordVerificationCode(
                                        mCountryCode.getText().toString(),
                                        mPhoneNum.getText().toString().replace(" ", ""),
                                        mCode.getText().toString()
                                );
                            } catch (IOException e) {
                                e.printStackTrace();
                                SentryTool.uploadErrorMessage(e);
                            }

                            return response;
                        }

                        @Override
                        protected void onPostExecute(OkHttpResponse response) {

                            if( mProgressDialog != null && mProgressDialog.isShowing() ){
                                mProgressDialog.dismiss();
                            }

                            // A null response means an IOException was reported to Sentry. The
                            // dialog is still dismissed, but the user sees no hint.
                            if (response != null) {
                                // the body carries the session token, so it is not logged
                                Log.w("debug_login", "Code—Verify  success : " + response.success + "  code : " + response.code);

                                StatsParamGen.getInstance()
                                        .localizeStatsParam(
                                                "signin",
                                                "reset_by_verify_mobile",
                                                "",
                                                StatsParamGen.StatsValueFactory.createStatusValue(
                                                        response.success,
                                                        response.wrapErrorMessage
                                                ),
                                                true
                                        );

                                if( response.success ){

                                    String json = response.body;

                                    try{

                                        JSONObject object = new JSONObject(json);

                                        if( object.has("token") ){

                                            // The token is stored in Authorization header form:
                                            // "abc" becomes "Bearer abc", and a value that already
                                            // starts with "Bearer" is kept as it is.
                                            String fullToken = object.getString("token");

                                            if( !fullToken.startsWith("Bearer") ){
                                                fullToken = "Bearer " + fullToken;
                                            }

                                            OrbitCache.token = fullToken;

                                        }

                                    }catch (JSONException e){
                                        e.printStackTrace();
                                        SentryTool.uploadErrorMessage(e);
                                    }

                                    // showNewPwdSet is called after any successful response, even
                                    // when the body has no token or is not valid JSON; in that
                                    // case OrbitCache.token stays null.
                                    mActivity.showNewPwdSet();

                                }else{
                                    if (response.wrapErrorMessage != null) {
                                        HintTool.hint(getActivity(), response.wrapErrorMessage);
                                    }
                                }

                            }
                        }
                    };
                    mGetCodeTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
                }

            }
        });

        // Second phone watcher: it controls the get-code button, separately from the Next logic
        // above.
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While the countdown shows a number, the label differs from the get-code text, so
                // edits to the phone field cannot re-enable the button before the countdown ends.
                if (!mContext.getString(R.string.SIGN_UP_GET_PIN).equals(mGetVerificationCode.getText().toString())) {
                    return;
                }
                if (!"".equals(editable.toString())) {
                    mGetVerificationCode.setEnabled(true);
                    mGetVerificationCode.setBackgroundResource(R.drawable.button_bg);
                } else {
                    mGetVerificationCode.setEnabled(false);
                    mGetVerificationCode.setBackgroundResource(R.drawable.button_disable_bg);
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ResetPwdActivity) getActivity()).back();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }
    

    /**
     * Requests an SMS code for the current country code and phone number on the shared executor. A
     * success starts the countdown; a failure shows the server message, or a generic retry hint
     * when there is none.
     */
    public void getVerificationCode() {

        AsyncTask<Void, Void, OkHttpResponse> mGetCodeTask = new AsyncTask<Void, Void, OkHttpResponse>() {
            @Override
            protected OkHttpResponse doInBackground(Void... params) {
                OkHttpResponse response = null;
                try {
                    OKHttpApi api = OKHttpApi.getInstance();
                    response = api.getPasswordVerifyCode(mCountryCode.getText().toString(), mPhoneNum.getText().toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(OkHttpResponse response) {
                // A null response means the request threw an IOException, which was already
                // reported to Sentry, so nothing is shown to the user.
                if (response != null) {
                    Log.w("debug_login", "GetVerifyCodeMessage  success : " + response.success + "  code : " + response.code + "  body : " + response.body);
                    if (response.success) {
                        refreshView();

                    } else {

                        if (response.wrapErrorMessage != null) {
                            HintTool.hint(getActivity(), response.wrapErrorMessage);
                        }else {
                            HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_FAILED_RETRY));
                        }

                    }
                }

            }

        };
        mGetCodeTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    /**
     * Called after a code is sent: it disables the get-code button and starts a fresh 60-second
     * countdown.
     */
    public void refreshView() {
        HintTool.hint(getActivity(), getString(R.string.SMSCODE_SENT_HINT));
        mGetVerificationCode.setEnabled(false);
        mGetVerificationCode.setBackgroundResource(R.drawable.button_disable_bg);
        mValidTime = 60;
        // Cancels any earlier timer first, so two timers never decrement mValidTime at once.
        if(mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();

        // No delay and a 1000 ms period, so the first tick comes right away and the count reaches
        // 0 after about 59 seconds.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own background thread. Switching to the UI thread means
                // mValidTime is decremented only on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new RefreshEvent(--mValidTime));

                    }
                });

            }
        }, 0, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the countdown so no more ticks post events after the fragment is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


}
