/*
 * Share tutorial that highlights both the share and select buttons together, using the same mask
 * settings as the trace guide. initView waits on the share button's layout before building the
 * guide.
 */
package com.dordero.app.view.activities.guide;

import android.util.Log;
import android.view.View;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.guideview.Guide;
import com.dordero.orbitframework.widget.guideview.GuideBuilder;

public class GuideShareActivity extends BaseGuideActivity {

  protected View mShare;
  protected View mSelect;

  @Override
  protected void bindView() {
    super.bindView();
    mShare = findViewById(R.id.share_btn);
    mSelect = findViewById(R.id.select_btn);
  }

  @Override
  protected String getLabel() {
    return ResourceTool.getString(R.string.GUIDE_SHARE);
  }

  @Override
  protected void showGuide() {
    GuideBuilder builder = new GuideBuilder();
    // The two targets are added in this order. Style 0 with corner 60 matches GuideTraceActivity.
    builder.addTargetView(mShare)
            .addTargetView(mSelect)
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
    // Only mShare is posted on; mSelect is read when the guide runs on that same later pass.
    mShare.post(new Runnable() {
      @Override public void run() {
        showGuide();
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.guide_share_activity;
  }
}
