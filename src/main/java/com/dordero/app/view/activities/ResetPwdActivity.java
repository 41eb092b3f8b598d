/*
 * Runs a password reset in the container screen and closes when a "pwd_reset_complete" message
 * arrives. It starts with the phone or email fragment, chosen by the "reset_type_phone" extra.
 * Country-code selection and new-password entry are shown later through changeFragment.
 */
package com.dordero.app.view.activities;

import android.support.v4.app.Fragment;

import com.dordero.app.view.fragments.CountryCodeFragment;
import com.dordero.app.view.fragments.NewPwdFragment;
import com.dordero.app.view.fragments.PwdEmailFragment;
import com.dordero.app.view.fragments.PwdPhoneFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.view.BaseFragment;

public class ResetPwdActivity extends ContainerActivity {

    @Override
    public void onMessage(IMessage message){
        super.onMessage(message);
        if ("pwd_reset_complete".equals(message.getHeader().name)) {
            finish();
        }
    }

    @Override
    protected Fragment getFragment() {
        BaseFragment fragment;
        // The phone flow is used when the extra is absent; only the phone fragment gets this
        // activity as its extra.
        boolean isPhone = this.getIntent().getBooleanExtra("reset_type_phone",true);
        if(isPhone){
            fragment = new PwdPhoneFragment().setExtra(this);
        }else{
            fragment = new PwdEmailFragment();
        }
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reset_pwd_activity;
    }
    @Override
    protected void bindListener() {
    }

    public void showCountryCodeSelect(String json) {
        // json is passed to the country-code fragment as its extra.
        CountryCodeFragment fragment = (CountryCodeFragment) new CountryCodeFragment().setExtra(json);
        changeFragment(fragment);
    }
    public void showNewPwdSet(){
        NewPwdFragment fragment = new NewPwdFragment();
        changeFragment(fragment);
    }


}
