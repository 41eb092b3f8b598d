/*
 * Trace-detail tutorial that highlights the share button. It differs from GuideTraceActivity only
 * in its label, its layout and a highlight corner of 80 instead of 60.
 */
package com.dordero.app.view.activities.guide;

import android.util.Log;
import android.view.View;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.guideview.Guide;
import com.dordero.orbitframework.widget.guideview.GuideBuilder;

public class GuideTraceDetailActivity extends BaseGuideActivity {

  /**
   * Found in bindView and used by both initView and showGuide, so R.id.share_btn must exist in
   * this layout.
   */
  protected View mShare;

  @Override
  protected void bindView() {
    super.bindView();
    mShare = findViewById(R.id.share_btn);
  }

  @Override
  protected String getLabel() {
    return ResourceTool.getString(R.string.GUIDE_TRACK_DETAIL);
  }

  @Override
  protected void showGuide() {
    GuideBuilder builder = new GuideBuilder();
    // Corner 80 is the only highlight setting that differs from the trace guide. The alpha 65,
    // padding 3 and touch settings are kept the same.
    builder.addTargetView(mShare)
            .setAlpha(65)
            .setFullingColorId(R.color.maskview)
            .setHighTargetGraphStyle(0)
            .setHighTargetCorner(80)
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
    Log.w("guide_view", "showGuideView in GuideTraceDetailActivity");
    // Deferred until mShare has been laid out, so the guide reads the button's final bounds.
    mShare.post(new Runnable() {
      @Override public void run() {
        showGuide();
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.guide_trace_detail_activity;
  }
}
