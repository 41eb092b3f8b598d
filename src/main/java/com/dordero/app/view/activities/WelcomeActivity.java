/*
 * Entry screen with two choices. The new-user view starts OrbitGuideActivity. The returning-user
 * view starts whichever login activity class the application object reports through
 * ContextDelegate. Both views are looked up in bindView and wired in bindListener, so the
 * listeners rely on bindView having filled both fields first.
 */
package com.dordero.app.view.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dordero.app.application.ContextDelegate;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.view.BaseActivity;

public class WelcomeActivity extends BaseActivity {

  private TextView mNewUser;
  private TextView mOldUser;

  @Override
  protected void bindView() {
    mNewUser = (TextView) findViewById(R.id.welcome_new);
    mOldUser = (TextView) findViewById(R.id.welcome_old);
  }

  @Override
  protected void initView() {

  }

  @Override
  protected int getLayoutId() {
    return R.layout.welcome_activity;
  }

  @Override
  protected void bindListener() {
    mNewUser.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(WelcomeActivity.this, OrbitGuideActivity.class);
        startActivity(intent);
      }
    });

    mOldUser.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The target class is resolved on each tap rather than fixed here, so the application
        // decides which login screen opens. This activity is not finished, so Back returns to it.
        Intent intent = new Intent(WelcomeActivity.this, ContextDelegate.getInstance().getOrbitApplication().getLoginActivity());
        startActivity(intent);
      }
    });
  }
}
