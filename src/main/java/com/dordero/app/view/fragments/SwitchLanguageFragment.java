/*
 * Lets the user pick Chinese or English as the interface language with a radio group. On display,
 * the value stored under "currentLanguage" in OrbitConfig decides which button is preselected. Any
 * later check change is recorded as a stats event, saved back under the same key, and followed by
 * a scene restart through SceneManager.
 */
package com.dordero.app.view.fragments;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dordero.app.application.SceneManager;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.modules.stat.StatsParamGen;

/**
 * SwitchLanguageFragment will display an fragment for the user to define his favorite interface language.
 */
public class SwitchLanguageFragment extends NormalFragment {
    protected RadioGroup mGroup;
    protected RadioButton mChinese;
    protected RadioButton mEnglish;
    /**
     * Holds "English" or "Chinese", the value last written by the check-change listener and passed
     * to switchLanguage.
     */
    protected String mCurrentCheckLauguage;

    @Override
    protected String getTitleName() {
        return mContext.getString(R.string.SELECT_LANGUAGE);
    }

    @Override
    protected String getMenuText() {
        return null;
    }

    @Override
    protected boolean showMenu() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.switch_language_fragment;
    }

    @Override
    protected void menuAction() {

    }

    @Override
    protected void bindContentView() {
        mGroup = (RadioGroup) mRoot.findViewById(R.id.radio_group);
        mChinese = (RadioButton) mRoot.findViewById(R.id.chinese);
        mEnglish = (RadioButton) mRoot.findViewById(R.id.english);
    }

    @Override
    protected void initContentView() {
        // A missing value defaults to Chinese. Any stored string other than exactly "Chinese"
        // selects English, so "chinese" in lower case would show English.
        String language = OrbitConfig.getString("currentLanguage");
        if(language == null) {
            mGroup.check(R.id.chinese);
        } else {
            if(language.equals("Chinese")) {
                mGroup.check(R.id.chinese);
            } else {
                mGroup.check(R.id.english);
            }
        }
    }

    /**
     * Stores the choice before calling restart, so the new value is already saved when the
     * activity restarts.
     */
    private void switchLanguage(String language) {
        StatsParamGen.getInstance().localizeStatsParam("misc", "change_language", language, "");
        OrbitConfig.setString("currentLanguage", language);
        SceneManager.getInstance().restart(getActivity());
    }

    @Override
    protected void bindContentListener() {
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == R.id.english) {
                    mCurrentCheckLauguage = "English";
                } else {
                    mCurrentCheckLauguage = "Chinese";
                }
                switchLanguage(mCurrentCheckLauguage);
            }
        });
    }
}
