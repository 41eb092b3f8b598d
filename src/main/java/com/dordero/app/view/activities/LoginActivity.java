/*
 * Login container that supplies a VerificationCodeLoginFragment and passes it the "isRegiste"
 * intent extra, which is false when absent.
 */
package com.dordero.app.view.activities;

import android.support.v4.app.Fragment;

import com.dordero.app.view.fragments.LoginFragment;
import com.dordero.app.view.fragments.VerificationCodeLoginFragment;

public class LoginActivity extends ContainerActivity {

    @Override
    protected Fragment getFragment() {
        LoginFragment fragment = new VerificationCodeLoginFragment();
        fragment.setExtra(getIntent().getBooleanExtra("isRegiste",false));
        return fragment;
    }
}
