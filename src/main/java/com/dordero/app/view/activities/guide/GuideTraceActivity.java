/*
 * Trace-screen tutorial that highlights the single share button with graph style 0 and corner 60.
 * bindView finds the button after the shared views, and initView posts showGuide so the button is
 * measured after layout. The skip, close and custom views inherited from BaseGuideActivity end the
 * screen.
 */
package com.dordero.app.view.activities.guide;

import android.util.Log;
import android.view.View;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.guideview.Guide;
import com.dordero.orbitframework.widget.guideview.GuideBuilder;

public class GuideTraceActivity extends BaseGuideActivity {

  /**
   * Used by both initView and showGuide, so the layout must contain R.id.share_btn.
   */
  protected View mShare;

  @Override
  protected void bindView() {
    super.bindView();
    mShare = findViewById(R.id.share_btn);
  }

  @Override
  protected String getLabel() {
    return ResourceTool.getString(R.string.GUIDE_TRACK);
  }

  @Override
  protected void showGuide() {
    GuideBuilder builder = new GuideBuilder();
    builder.addTargetView(mShare)
            .setAlpha(65)
            .setFullingColorId(R.color.maskview)
            .setHighTargetGraphStyle(0)
            .setHighTargetCorner(60)
            .setHighTargetPadding(3)
            .setOverlayTarget(false)
            .setOutsideTouchable(false);
    builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
      @Override
      public void onShown() {

      }

      @Override public void onDismiss() {

      }
    });

    Guide guide = builder.createGuide();
    guide.setShouldCheckLocInWindow(true);
    guide.show(this, R.id.maskview);
  }

  @Override
  protected void initView() {
    Log.w("guide_view", "showGuideView in GuideTraceActivity");
    // Deferred until mShare has been laid out, so the highlight matches the button's on-screen
    // bounds.
    mShare.post(new Runnable() {
      @Override public void run() {
        showGuide();
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.guide_trace_activity;
  }
}
