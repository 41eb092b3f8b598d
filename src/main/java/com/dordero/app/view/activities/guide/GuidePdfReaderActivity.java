/*
 * PDF-reader tutorial whose highlighted button and hidden hint depend on the "param" extra read by
 * the base class. bindView picks the target before initView posts showGuide, so the choice is
 * fixed before the guide is built.
 */
package com.dordero.app.view.activities.guide;

import android.util.Log;
import android.view.View;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.guideview.Guide;
import com.dordero.orbitframework.widget.guideview.GuideBuilder;

public class GuidePdfReaderActivity extends BaseGuideActivity {

  protected View mCreate;

  @Override
  protected void bindView() {
    super.bindView();
    // For example, with param "unshareable", create_btn2 becomes the target and hint is hidden.
    // With no param or any other value, create_btn is the target and hint2 is hidden. Both hint
    // ids must exist in the layout, since setVisibility is called on the lookup result directly.
    if (mParam != null && Param.UNSHAREABLE.equals(mParam)) {
      mCreate = findViewById(R.id.create_btn2);
      findViewById(R.id.hint).setVisibility(View.GONE);
    } else {
      mCreate = findViewById(R.id.create_btn);
      findViewById(R.id.hint2).setVisibility(View.GONE);
    }
  }

  @Override
  protected String getLabel() {
    return ResourceTool.getString(R.string.GUIDE_PDF);
  }

  @Override
  protected void showGuide() {
    GuideBuilder builder = new GuideBuilder();
    builder.addTargetView(mCreate)
            .setAlpha(65)
            .setFullingColorId(R.color.maskview)
            .setHighTargetGraphStyle(1)
            .setHighTargetCorner(20)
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
    Log.w("guide_view", "showGuideView in MyCollectionFragment");
    // Posting waits for mCreate to be laid out, so whichever button bindView chose is measured in
    // place.
    mCreate.post(new Runnable() {
      @Override public void run() {
        showGuide();
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.guide_pdf_reader_activity;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.w("guide_view", "GuideCollectionActivity onDestroy");
  }
}
