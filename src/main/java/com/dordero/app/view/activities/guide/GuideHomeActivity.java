/*
 * Home-screen tutorial that highlights seven menu views at once over a mask hosted in
 * R.id.maskview. bindView finds the shared buttons through super and then the seven menu views.
 * initView defers showGuide until the first menu view has been laid out, and the visibility
 * callbacks do nothing.
 */
package com.dordero.app.view.activities.guide;

import android.util.Log;
import android.view.View;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.guideview.Guide;
import com.dordero.orbitframework.widget.guideview.GuideBuilder;

public class GuideHomeActivity extends BaseGuideActivity {

  /**
   * All seven menu fields are passed to addTargetView in order, so adding or removing a menu item
   * means changing both bindView and showGuide.
   */
  protected View mMenu;
  protected View mMenu2;
  protected View mMenu3;
  protected View mMenu4;
  protected View mMenu5;
  protected View mMenu6;
  protected View mMenu7;

  @Override
  protected void bindView() {
    super.bindView();
    mMenu = findViewById(R.id.menu);
    mMenu2 = findViewById(R.id.menu2);
    mMenu3 = findViewById(R.id.menu3);
    mMenu4 = findViewById(R.id.menu4);
    mMenu5 = findViewById(R.id.menu5);
    mMenu6 = findViewById(R.id.menu6);
    mMenu7 = findViewById(R.id.menu7);
  }

  @Override
  protected String getLabel() {
    return ResourceTool.getString(R.string.GUIDE_HOME);
  }

  @Override
  protected void showGuide() {
    GuideBuilder builder = new GuideBuilder();
    // This uses graph style 0 with corner 70, while the collection and PDF guides use style 1 with
    // corner 20. The alpha, fill colour, padding and touch settings match the other guides.
    builder.addTargetView(mMenu)
            .addTargetView(mMenu2)
            .addTargetView(mMenu3)
            .addTargetView(mMenu4)
            .addTargetView(mMenu5)
            .addTargetView(mMenu6)
            .addTargetView(mMenu7)
            .setAlpha(65)
            .setFullingColorId(R.color.maskview)
            .setHighTargetGraphStyle(0)
            .setHighTargetCorner(70)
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
    // The post is made on mMenu alone; the guide reads all seven targets when it runs on that
    // later pass.
    mMenu.post(new Runnable() {
      @Override public void run() {
        showGuide();
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.guide_home_activity;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.w("guide_view", "GuideCollectionActivity onDestroy");
  }
}
