package com.dordero.app.application;

import android.app.Activity;

import com.dordero.app.view.activities.LoginActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.orbitframework.R;

/**
 * The app as shipped to every tenant: its main and login screens and its own splash picture.
 */
public class DefaultApplication extends OrbitApplication {

    @Override
    public Class<? extends Activity> getMainActivity() {
        return MainActivity.class;
    }

    @Override
    public Class<? extends Activity> getLoginActivity() {
        return LoginActivity.class;
    }

    @Override
    public int getSplashResourceId(String language) {
        return R.drawable.splash;
    }
}
