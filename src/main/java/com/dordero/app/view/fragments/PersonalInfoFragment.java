/*
 * Profile screen that shows the signed-in user's cached details and lets the user edit name,
 * department, job title and telephone. Email, phone and company are filled in but never enabled
 * here. The menu item switches between Edit and Save. Leaving edit mode builds an updated
 * PersonalInfo from the field text and uploads it in the background. On success the cache is
 * replaced, the JSON is saved under "MemberInfo", and a PersonalInfoUpdateMessage is posted on the
 * default EventBus. On failure the screen drops back into edit mode. restore reloads the fields
 * from that saved JSON.
 */
package com.dordero.app.view.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.message.PersonalInfoUpdateMessage;
import com.dordero.app.utility.Utils;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.model.TeamInfo;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoFragment extends NormalFragment {
    protected PersonalInfo mPersonalInfo;
    protected EditText mEmail;
    protected EditText mPhone;
    protected EditText mName;
    protected EditText mCompany;
    protected EditText mDepartment;
    protected EditText mJob;
    protected EditText mTelephone;
    /**
     * Tracks whether the editable fields are currently enabled. menuAction flips it only after
     * setEditMode has run.
     */
    protected boolean mEditMode = false;

    protected ProgressDialog mProgressDialog;

    @Override
    protected String getTitleName() {
        return mContext.getString(R.string.PROFILE);
    }

    @Override
    protected String getMenuText() {
        return mContext.getString(R.string.EDIT);
    }

    @Override
    protected boolean showMenu() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.personal_info_fragment;
    }

    /**
     * setEditMode receives the new mode while mEditMode still holds the old one. Starting from
     * false, the first tap enables editing and stores true. The next tap, Save, calls
     * setEditMode(false), which starts the upload, and then stores false.
     */
    @Override
    protected void menuAction() {
        setEditMode(!mEditMode);
        mEditMode = !mEditMode;
    }

    public void setEditMode(boolean mode) {
        if (mode) {
            // The menu title becomes Save, so the same menu item commits the edits on its next
            // tap.
            mActionMenu.setTitle(mContext.getString(R.string.SAVE));
            mName.setEnabled(true);
            mName.setTextColor(Color.BLACK);
            mDepartment.setEnabled(true);
            mDepartment.setTextColor(Color.BLACK);
            mJob.setEnabled(true);
            mJob.setTextColor(Color.BLACK);
            mTelephone.setEnabled(true);
            mTelephone.setTextColor(Color.BLACK);
        } else {
            mActionMenu.setTitle(mContext.getString(R.string.EDIT));
            mName.setEnabled(false);
            // 0xFFBFBFBF is an opaque light grey used as the read-only text colour.
            mName.setTextColor(0xFFBFBFBF);
            mDepartment.setEnabled(false);
            mDepartment.setTextColor(0xFFBFBFBF);
            mJob.setEnabled(false);
            mJob.setTextColor(0xFFBFBFBF);
            mTelephone.setEnabled(false);
            mTelephone.setTextColor(0xFFBFBFBF);
            // Without a cached profile, leaving edit mode only locks the fields and nothing is
            // uploaded.
            if (OrbitCache.personalInfo != null) {
                // Builds a new PersonalInfo from the cached one's JSON and puts the field text
                // into it. OrbitCache.personalInfo is reassigned to this object only after a
                // successful save.
                PersonalInfo info = new PersonalInfo(OrbitCache.personalInfo.toJson());
                if (info != null) {
                    info.profile.name = mName.getText().toString();
                    info.profile.title = mJob.getText().toString();
                    info.profile.department = mDepartment.getText().toString();
                    info.profile.tel = mTelephone.getText().toString();
                    updateProfile(info);
                }
            }
        }
    }

    /**
     * Shows a waiting dialog and uploads info.toJson() on the thread-pool executor. The result is
     * handled on the UI thread, where views and the cache are updated.
     */
    public void updateProfile(PersonalInfo info) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
        mProgressDialog.show();
        AsyncTask<Void, Void, OkHttpResponse> task = new AsyncTask<Void, Void, OkHttpResponse>() {
            @Override
            protected OkHttpResponse doInBackground(Void... voids) {
                OkHttpResponse response = null;
                try {
                    // Only IOException is caught. The response then stays null, and the error
                    // branch at the end of onPostExecute runs.
                    response = OKHttpApi.getInstance().updateProfile(info.toJson());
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
                    Log.w("debug_login", "updateProfile  success : " + okHttpResponse.success + "  code : " + okHttpResponse.code + "  body : " + okHttpResponse.body);
                    // A stats event is recorded for every non-null response, carrying its success
                    // flag and wrapped error message.
                    StatsParamGen.getInstance().localizeStatsParam("account", "update_profile", "", StatsParamGen.StatsValueFactory.createStatusValue(okHttpResponse.success, okHttpResponse.wrapErrorMessage));
                    if (okHttpResponse.success) {
                        // Cache, saved config and event subscribers are updated in that order, so
                        // anything reacting to the message reads the new info from OrbitCache.
                        OrbitCache.personalInfo = info;
                        OrbitConfig.setString("MemberInfo", info.toJson().toString());
                        EventBus.getDefault().post(new PersonalInfoUpdateMessage());
                        HintTool.hint(getActivity(), ResourceTool.getString(R.string.SAVED));
                    } else {
                        HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_SAVE));
                        // mEditMode is false at this point, so menuAction re-enables editing with
                        // the typed text still in place and the title back to Save, letting the
                        // user retry.
                        menuAction();
                    }
                } else {
                    // Same recovery when no response arrived at all.
                    HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_SAVE));
                    menuAction();
                }
            }
        };
        task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    protected void bindContentView() {
        mEmail = (EditText) mRoot.findViewById(R.id.profile_email);
        mPhone = (EditText) mRoot.findViewById(R.id.profile_phone);
        mName = (EditText) mRoot.findViewById(R.id.profile_name);
        mCompany = (EditText) mRoot.findViewById(R.id.profile_company);
        mDepartment = (EditText) mRoot.findViewById(R.id.profile_department);
        mJob = (EditText) mRoot.findViewById(R.id.profile_job);
        mTelephone = (EditText) mRoot.findViewById(R.id.profile_telephone);
    }

    @Override
    protected void initContentView() {
        // If nothing is cached, every field keeps its layout default. Company is filled only when
        // team info is also cached.
        mPersonalInfo = OrbitCache.personalInfo;
        if (mPersonalInfo != null) {
            mEmail.setText(Utils.editEmail(mPersonalInfo.email));
            mPhone.setText(mPersonalInfo.mobile);
            mName.setText(mPersonalInfo.profile.name);
            TeamInfo info = OrbitCache.teamInfo;
            if (info != null) {
                mCompany.setText(OrbitCache.teamInfo.company_name);
            }
            mDepartment.setText(mPersonalInfo.profile.department);
            mJob.setText(mPersonalInfo.profile.title);
            mTelephone.setText(mPersonalInfo.profile.tel);
        }
    }

    @Override
    protected void bindContentListener() {
    }

    /**
     * Reloads the profile saved under "MemberInfo" into both OrbitCache and the fields. It does
     * nothing when the key returns null. If new JSONObject throws, the assignment is skipped and
     * the cache keeps its previous value.
     */
    public void restore() {
        String jsonString = OrbitConfig.getString("MemberInfo");
        if (jsonString != null) {
            try {
                OrbitCache.personalInfo = new PersonalInfo(new JSONObject(jsonString));
                mEmail.setText(Utils.editEmail(OrbitCache.personalInfo.email));
                mPhone.setText(OrbitCache.personalInfo.mobile);
                mName.setText(OrbitCache.personalInfo.profile.name);
                TeamInfo info = OrbitCache.teamInfo;
                if (info != null) {
                    mCompany.setText(OrbitCache.teamInfo.company_name);
                }
                mDepartment.setText(OrbitCache.personalInfo.profile.department);
                mJob.setText(OrbitCache.personalInfo.profile.title);
                mTelephone.setText(OrbitCache.personalInfo.profile.tel);
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
        }
    }

    /**
     * The Up/home action hides the soft keyboard first, using mName's window token, and then
     * defers to the normal handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(mName.getWindowToken(), 0);
            }
        }
        return super.onOptionsItemSelected(item);
    }


}
