/*
 * Collects a new user's profile (name, company, e-mail, profession and industry) and submits it to
 * the server. The complete button starts disabled and translucent. Each field's TextWatcher
 * enables it at full opacity only once all five fields are non-empty. Profession and industry are
 * picked from popup lists filled from string-array resources, and the picked label is written into
 * the matching text field. On submit it checks the e-mail and connectivity, sends the data on a
 * background executor behind a progress dialog, and on success moves to InActiveActivity and
 * finishes.
 */
package com.dordero.app.view.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.utility.Utils;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InfoCompleteActivity extends BaseActivity{

    protected TextInputEditText mName,mCompany,mEmail,mProText,mIndusText;

    protected TextView mAgreement, mComplete, mBack;

    protected View mProfession,mIndustry;

    /**
     * Read from the launching intent's "countryCode" and "mobile" extras and sent only by the
     * leadsAccount request; getStringExtra gives null when an extra is absent.
     */
    protected String mCountryCodeStr,mMobileStr;

    private PopupWindow mProfessionPopup,mIndustryPopup;

    private ListView mProList,mIndusList;

    /**
     * Each list holds the same entries, in the same order, as its popup's adapter, so a clicked
     * position maps back to its label.
     */
    private List<String> mProfessionList =new ArrayList<>();

    private List<String> mIndustryList =new ArrayList<>();

    /**
     * Primary colour as a packed ARGB int; its red, green and blue bytes are reused with different
     * alpha values to show the complete button as disabled or enabled.
     */
    private int mButtonColor;

    /**
     * Replaced on each submit, so onPostExecute dismisses the most recently shown dialog.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void bindView() {
        mName = (TextInputEditText) findViewById(R.id.info_name);
        mCompany = (TextInputEditText) findViewById(R.id.info_company);
        mEmail = (TextInputEditText) findViewById(R.id.info_email);
        mAgreement = (TextView) findViewById(R.id.info_agreement);
        mComplete = (TextView) findViewById(R.id.info_complete);
        mBack = (TextView) findViewById(R.id.info_back);
        mProText = (TextInputEditText) findViewById(R.id.info_profession);
        mProfession = findViewById(R.id.pro_view);
        mIndusText = (TextInputEditText) findViewById(R.id.info_industry);
        mIndustry = findViewById(R.id.industry_view);

    }

    @Override
    protected void initView() {
        StatsParamGen.getInstance().localizeStatsParam("signup", "create_profile", "", "", true);
        // Marks the flow as registration; InActiveActivity reads this flag to label its stats
        // event "signup" instead of "signin".
        OrbitCache.registerInClient = true;
        mCountryCodeStr = getIntent().getStringExtra("countryCode");
        mMobileStr = getIntent().getStringExtra("mobile");
        mButtonColor=getResources().getColor(R.color.primary_color);
        // Keeps the RGB of the primary colour and replaces its alpha with 102 of 255 (40%). For
        // 0xFF3366CC, red is (0x3366CC & 0xFF0000) >> 16 = 0x33 = 51, green is 0x66 = 102 and blue
        // is 0xCC = 204, giving argb(102, 51, 102, 204).
        mComplete.setBackgroundColor(android.graphics.Color.argb(102,(mButtonColor&0xff0000) >> 16, (mButtonColor&0xff00) >> 8, (mButtonColor&0xff)));
        mComplete.setEnabled(false);
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Arrays.asList gives a fixed-size list backed by the resource array; the adapter below
        // reads the same resource, so list indices match adapter positions.
        mProfessionList= Arrays.asList(getResources().getStringArray(R.array.profession));
        // Inflated with a null parent, so the popup's size comes from the WRAP_CONTENT arguments
        // passed to the PopupWindow.
        View proView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.profession_list, null);
        mProList= (ListView) proView.findViewById(R.id.pro_list);
        ArrayAdapter<String> proAdapter = new ArrayAdapter<String>(this, R.layout.profession_list_item,getResources().getStringArray(R.array.profession));
        mProList.setAdapter(proAdapter);
        // The last argument makes the popup focusable, so it takes input focus while it is shown.
        mProfessionPopup = new PopupWindow(proView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mIndustryList=Arrays.asList(getResources().getStringArray(R.array.industry));
        // The industry popup inflates its own copy of the profession_list layout and looks up the
        // same pro_list id inside it.
        View indusView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.profession_list, null);
        mIndusList= (ListView) indusView.findViewById(R.id.pro_list);
        ArrayAdapter<String> indusAdapter = new ArrayAdapter<String>(this, R.layout.profession_list_item,getResources().getStringArray(R.array.industry));
        mIndusList.setAdapter(indusAdapter);
        mIndustryPopup = new PopupWindow(indusView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.info_activity;
    }

    @Override
    protected void bindListener() {

        //back
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoCompleteActivity.this.finish();
            }
        });

        // All five watchers follow one rule. When their own field becomes non-empty, the button is
        // enabled at full alpha only if the four other fields are non-empty too. When their own
        // field is emptied, the button is disabled and dimmed. Typing while another field is still
        // empty leaves the button in its current state.
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"".equals(s.toString())) {
                    // Checks company, e-mail, industry and profession; all four must be non-empty
                    // for the button to turn on.
                    if (mCompany.getText().toString() != null && !"".equals(mCompany.getText().toString()) && mEmail.getText().toString() != null && !"".equals(mEmail.getText().toString()) && mIndusText.getText().toString() != null && !"".equals(mIndusText.getText().toString()) && mProText.getText().toString() != null && !"".equals(mProText.getText().toString())) {
                        mComplete.setEnabled(true);
                        // Alpha 255 shows the button fully opaque in the primary colour.
                        mComplete.setBackgroundColor(android.graphics.Color.argb(255,(mButtonColor&0xff0000) >> 16, (mButtonColor&0xff00) >> 8, (mButtonColor&0xff)));
                    }
                } else {
                    // Alpha 104 of 255 (about 41%) dims the button again once this field is
                    // cleared.
                    mComplete.setEnabled(false);
                    mComplete.setBackgroundColor(android.graphics.Color.argb(104,(mButtonColor&0xff0000) >> 16, (mButtonColor&0xff00) >> 8, (mButtonColor&0xff)));
                }
            }
        });
        // Same rule, applied when the company field changes; it checks e-mail, name, industry and
        // profession.
        mCompany.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"".equals(s.toString())) {
                    if (mEmail.getText().toString() != null && !"".equals(mEmail.getText().toString()) && mName.getText().toString() != null && !"".equals(mName.getText().toString()) && mIndusText.getText().toString() != null && !"".equals(mIndusText.getText().toString()) && mProText.getText().toString() != null && !"".equals(mProText.getText().toString())) {
                        mComplete.setEnabled(true);
                        mComplete.setBackgroundColor(android.graphics.Color.argb(255,(mButtonColor&0xff0000) >> 16, (mButtonColor&0xff00) >> 8, (mButtonColor&0xff)));
                    }
                } else {
                    mComplete.setEnabled(false);
                    mComplete.setBackgroundColor(android.graphics.Color.argb(104,(mButtonColor&0xff0000) >> 16, (mButtonColor&0xff00) >> 8, (mButtonColor&0xff)));
                }
            }
        });
        // Same rule, applied when the e-mail field changes; only emptiness is checked here, and
        // the format is checked on submit.
        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"".equals(s.toString())) {
                    if (mCompany.getText().toString() != null && !"".equals(mCompany.getText().toString()) && mName.getText().toString() != null && !"".equals(mName.getText().toString()) && mIndusText.getText().toString() != null && !"".equals(mIndusText.getText().toString()) && mProText.getText().toString() != null && !"".equals(mProText.getText().toString())) {
                        mComplete.setEnabled(true);
                        mComplete.setBackgroundColor(android.graphics.Color.argb(255, (mButtonColor & 0xff0000) >> 16, (mButtonColor & 0xff00) >> 8, (mButtonColor & 0xff)));
                    }
                } else{
                    mComplete.setEnabled(false);
                    mComplete.setBackgroundColor(android.graphics.Color.argb(104,(mButtonColor&0xff0000) >> 16, (mButtonColor&0xff00) >> 8, (mButtonColor&0xff)));
                }
            }
        });
        // Same rule, applied when the industry field changes; picking from the industry popup also
        // fires it through setText.
        mIndusText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"".equals(s.toString())) {
                    if (mCompany.getText().toString() != null && !"".equals(mCompany.getText().toString()) && mName.getText().toString() != null && !"".equals(mName.getText().toString()) && mEmail.getText().toString() != null && !"".equals(mEmail.getText().toString()) && mProText.getText().toString() != null && !"".equals(mProText.getText().toString())) {
                        mComplete.setEnabled(true);
                        mComplete.setBackgroundColor(android.graphics.Color.argb(255,(mButtonColor&0xff0000) >> 16, (mButtonColor&0xff00) >> 8, (mButtonColor&0xff)));
                    }
                } else {
                    mComplete.setEnabled(false);
                    mComplete.setBackgroundColor(android.graphics.Color.argb(104,(mButtonColor&0xff0000) >> 16, (mButtonColor&0xff00) >> 8, (mButtonColor&0xff)));
                }
            }
        });
        // Same rule, applied when the profession field changes; picking from the profession popup
        // also fires it through setText.
        mProText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"".equals(s.toString())) {
                    if (mCompany.getText().toString() != null && !"".equals(mCompany.getText().toString()) && mName.getText().toString() != null && !"".equals(mName.getText().toString()) && mIndusText.getText().toString() != null && !"".equals(mIndusText.getText().toString()) && mEmail.getText().toString() != null && !"".equals(mEmail.getText().toString())) {
                        mComplete.setEnabled(true);
                        mComplete.setBackgroundColor(android.graphics.Color.argb(255, (mButtonColor & 0xff0000) >> 16, (mButtonColor & 0xff00) >> 8, (mButtonColor & 0xff)));
                    }
                } else {
                    mComplete.setEnabled(false);
                    mComplete.setBackgroundColor(android.graphics.Color.argb(104,(mButtonColor&0xff0000) >> 16, (mButtonColor&0xff00) >> 8, (mButtonColor&0xff)));
                }
            }
        });
        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: the e-mail format first, then the network. A bad e-mail is
                // reported even when offline, and no request is sent unless both checks pass.
                if (!BaseTool.checkEmail(mEmail.getText().toString())) {
                    HintTool.hint(InfoCompleteActivity.this,getResources().getString(R.string.INVALID_EMAIL));
                } else if (!NetworkTool.isNetworkAvailable(mContext)) {
                    HintTool.hint(InfoCompleteActivity.this,getString(R.string.ERROR_OFFLINE));
                }  else {
                    // The dialog is shown before the task starts and stays up until onPostExecute.
                    mProgressDialog = new ProgressDialog(InfoCompleteActivity.this);
                    mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
                    mProgressDialog.show();
                    Log.w("debug_login","start");
                    AsyncTask<Void, Void, OkHttpResponse> task = new AsyncTask<Void, Void, OkHttpResponse>() {
                        @Override
                        protected OkHttpResponse doInBackground(Void... params) {
                            OkHttpResponse response = null;
                            try {
                                // Non-customized builds send the country code and mobile number
                                // together with the profile through leadsAccount; customized
                                // builds call selfRegiste with the five profile fields only.
                                if(!ContextDelegate.getInstance().getOrbitApplication().isCustomization()) {
                                    response = OKHttpApi.getInstance().leadsAccount(mCountryCodeStr, mMobileStr, mName.getText().toString(),mEmail.getText().toString(),mCompany.getText().toString(),mProText.getText().toString(),mIndusText.getText().toString());
                                }else{
                                    response=OKHttpApi.getInstance().selfRegiste(mName.getText().toString(),mEmail.getText().toString(),mCompany.getText().toString(),mProText.getText().toString(),mIndusText.getText().toString());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                SentryTool.uploadErrorMessage(e);
                            }
                            return response;
                        }

                        @Override
                        protected void onPostExecute(OkHttpResponse okHttpResponse) {
                            // Dismisses the dialog only if it exists and is still showing.
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // A null response, as left by an IOException, only dismisses the
                            // dialog and shows no hint.
                            if (okHttpResponse != null) {
                                Log.w("debug_login","Info  success : "+okHttpResponse.success+"  code : "+okHttpResponse.code+"  body : "+okHttpResponse.body);
                                // On success it opens the waiting-for-activation screen and
                                // finishes this form, so it is no longer in the activity stack.
                                if (okHttpResponse.success) {
                                    Intent intent = new Intent(InfoCompleteActivity.this, InActiveActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // API code for an e-mail that is already registered
                                    if (2002 == okHttpResponse.apiCode) {
                                        HintTool.hint(InfoCompleteActivity.this, ResourceTool.getString(R.string.ERROR_EMAIL_EXISTS));
                                    } else {
                                        // Any other failed apiCode gets a generic retry message.
                                        HintTool.hint(InfoCompleteActivity.this, ResourceTool.getString(R.string.ERROR_FAILED_RETRY));
                                    }
                                }
                            }
                        }
                    };
                    // The task runs on ThreadPoolTool's default executor, not through execute().
                    task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
                }
            }


        });

        mProfession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first and shows the popup 200 ms later, anchored below
                // mProfession, so the keyboard can start closing before the popup is placed.
                Utils.hideKeyboard(v);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProfessionPopup.showAsDropDown(mProfession);
                    }
                },200);
            }
        });
        // The position indexes mProfessionList, which has the adapter's order. Dismissing first
        // and then calling setText fires mProText's watcher, which may enable the complete button.
        mProList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mProfessionPopup.dismiss();
                mProText.setText(mProfessionList.get(position));
            }
        });

        mIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the profession picker: hides the keyboard, then shows the industry
                // popup below mIndustry after 200 ms.
                Utils.hideKeyboard(v);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIndustryPopup.showAsDropDown(mIndustry);
                    }
                },200);
            }
        });

        mIndusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mIndustryList; setText fires mIndusText's watcher, which
                // rechecks the other four fields.
                mIndustryPopup.dismiss();
                mIndusText.setText(mIndustryList.get(position));
            }
        });

    }
}
