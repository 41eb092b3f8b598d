/*
 * Base for translucent tutorial overlays. It reads an optional "param" string extra, logs a
 * tips_view stat labelled by the subclass's getLabel, and wires optional skip, close and custom
 * views that each log a stat and finish the screen. Subclasses supply the label, the layout and
 * showGuide. They must call super in bindView and bindListener, both marked @CallSuper, so the
 * shared buttons are found and wired.
 */
package com.dordero.app.view.activities.guide;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.view.BaseActivity;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;

public abstract class BaseGuideActivity extends BaseActivity {

  /**
   * Holds values expected in the "param" extra; GuidePdfReaderActivity compares mParam with
   * UNSHAREABLE to pick its target view.
   */
  public static class Param {
    public static String UNSHAREABLE = "unshareable";
  }

  protected Button mSkip;
  protected Button mClose;
  protected View mCustom;
  /**
   * Stays null when the intent carries no "param" extra; any non-null extra value replaces it.
   */
  protected String mParam = null;

  @Override
  protected int getStatusBarColor() {
    // Color.parseColor reads eight hex digits with alpha first, so the status bar colour is partly
    // transparent over the guide.
    return Color.parseColor("#41003044");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // read before super.onCreate so subclasses can use it while binding views
    if (getIntent().getStringExtra("param") != null) {
      mParam = getIntent().getStringExtra("param");
    }

    super.onCreate(savedInstanceState);
    StatsParamGen.getInstance().localizeStatsParam("app", "tips_view", this.getLabel(), "");
  }

  @Override
  @CallSuper
  protected void bindView() {
    mSkip = (Button) findViewById(R.id.skip);
    mClose = (Button) findViewById(R.id.close);
    mCustom = findViewById(R.id.custom);
  }

  /**
   * overridePendingTransition is called right after finish so the given animation replaces the
   * default exit transition.
   */
  private void close() {
    finish();
    overridePendingTransition(R.anim.immediate_in, R.anim.immediate_in);
  }

  @Override
  @CallSuper
  protected void bindListener() {

    // findViewById returns null when the layout has no such id, so each subclass layout may leave
    // out any of these three views.
    if (mSkip != null) {
      mSkip.setOnClickListener(new AvoidDoubleClickListener() {
        @Override public void onAvoidDoubleClick(View v) {
          StatsParamGen.getInstance().localizeStatsParam("app", "tips_ignore", BaseGuideActivity.this.getLabel(), "");
          // Only skip sets the SkipHint flag. Close and custom log tips_gotit and close without
          // touching it.
          OrbitConfig.setBoolen("SkipHint", true);
          close();
        }
      });
    }

    if (mClose != null) {
      mClose.setOnClickListener(new AvoidDoubleClickListener() {
        @Override public void onAvoidDoubleClick(View v) {
          StatsParamGen.getInstance().localizeStatsParam("app", "tips_gotit", BaseGuideActivity.this.getLabel(), "");
          close();
        }
      });
    }

    if (mCustom != null) {
      mCustom.setOnClickListener(new AvoidDoubleClickListener() {
        @Override public void onAvoidDoubleClick(View v) {
          StatsParamGen.getInstance().localizeStatsParam("app", "tips_gotit", BaseGuideActivity.this.getLabel(), "");
          close();
        }
      });
    }
  }

  protected abstract void showGuide();
  protected abstract String getLabel();
}
