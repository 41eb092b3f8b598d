/*
 * Edits the email template kept in the cached PersonalInfo settings. The Save menu item appears
 * only while the text differs from the template loaded at start. Saving writes the new text into
 * the cached object itself and sends the whole profile to the server. On success the profile is
 * persisted under "MemberInfo" and the screen goes back after 1.5 seconds. On failure, restore
 * reloads the cache from that persisted JSON to undo the in-memory edit.
 */
package com.dordero.app.view.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailTemplateFragment extends NormalFragment {
    protected EditText mEmailContent;
    /**
     * Template as loaded in initContentView, used as the baseline that decides whether Save is
     * shown.
     */
    protected String mContent = "";
    protected ProgressDialog mProgressDialog;
    protected PersonalInfo mInfo;

    @Override
    protected String getTitleName() {
        return mContext.getString(R.string.EMAIL_TEMPLATE);
    }

    @Override
    protected String getMenuText() {
        return mContext.getString(R.string.SAVE);
    }

    @Override
    protected boolean showMenu() {
        // Hidden at first; the text watcher below shows the menu item once the text differs from
        // mContent.
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.email_template_fragment;
    }

    @Override
    protected void menuAction() {
        // mInfo refers to the same object as OrbitCache.personalInfo, so the new template is in
        // the cache before the server answers. restore undoes this if the save fails.
        mInfo = OrbitCache.personalInfo;
        mInfo.settings.emailTemplate = mEmailContent.getText().toString();
        updateProfile(mInfo);
    }

    public void updateProfile(final PersonalInfo info) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
        mProgressDialog.show();
        AsyncTask<Void, Void, OkHttpResponse> task = new AsyncTask<Void, Void, OkHttpResponse>() {

            @Override
            protected OkHttpResponse doInBackground(Void... voids) {
                OkHttpResponse response = null;
                try {
                    // Sends the whole profile serialized by toJson, not only the template field.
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
                    if (okHttpResponse.success) {
                        // The stats event is recorded only for a successful save.
                        StatsParamGen.getInstance().localizeStatsParam("misc", "update_email_template", "", "");
                        OrbitCache.personalInfo = info;
                        // Persists the saved profile as JSON, which restore reads back after any
                        // later failed save.
                        OrbitConfig.setString("MemberInfo", info.toJson().toString());
                        HintTool.hint(getActivity(), ResourceTool.getString(R.string.SAVED));
                        // Goes back after 1500 ms, so the SAVED hint is visible first. The
                        // instanceof check also skips this when the fragment is no longer
                        // attached.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).back();
                                }
                            }
                        }, 1500);
                    } else {
                        restore();
                        HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_SAVE));
                    }
                } else {
                    restore();
                    HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_SAVE));
                }
            }
        };
        task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    protected void bindContentView() {
        mEmailContent = (EditText) mRoot.findViewById(R.id.email_content);

    }

    @Override
    protected void initContentView() {
        // Reads from the cached profile, which must already be loaded when this screen opens.
        mContent = OrbitCache.personalInfo.settings.emailTemplate;
        mEmailContent.setText(mContent);
    }

    @Override
    protected void bindContentListener() {
        mEmailContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Compares with the loaded template: if "Hi" was loaded, typing "Hi!" shows Save
                // and deleting back to "Hi" hides it again.
                if (!editable.toString().equals(mContent)) {
                    if (mActionMenu != null) {
                        mActionMenu.setVisible(true);
                    }
                } else {
                    if (mActionMenu != null) {
                        mActionMenu.setVisible(false);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow hides the soft keyboard for the editor before the default handling runs.
        if (android.R.id.home == item.getItemId()) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(mEmailContent.getWindowToken(), 0);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the cached profile from the last persisted JSON. With nothing stored, or on a parse
     * error, the cache keeps the unsaved template.
     */
    public void restore() {
        String memberInfoJson = OrbitConfig.getString("MemberInfo");
        if (memberInfoJson != null) {
            try {
                PersonalInfo info = new PersonalInfo(new JSONObject(memberInfoJson));
                OrbitCache.personalInfo = info;
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
        }
    }
}
