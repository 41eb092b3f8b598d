/*
 * Collection-screen tutorial that highlights the create button once it has been laid out. Its
 * layout depends on the user's permission group: the free-permission callback swaps in a separate
 * layout, and every other group keeps the default one.
 */
package com.dordero.app.view.activities.guide;

import android.util.Log;
import android.view.View;

import com.dordero.app.modules.permission.GroupControl;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.permission.IPermissionControl;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.guideview.Guide;
import com.dordero.orbitframework.widget.guideview.GuideBuilder;

public class GuideCollectionActivity extends BaseGuideActivity {

  protected View mCreate;
  /**
   * Set by getLayoutId. It starts as the default layout and is replaced only from the
   * onFreePermission callback.
   */
  private int mGuideLayout;

  @Override
  protected void bindView() {
    super.bindView();
    mCreate = findViewById(R.id.create_btn);
  }

  @Override
  protected String getLabel() {
    return ResourceTool.getString(R.string.GUIDE_COLLECTION);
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
    // View.post queues showGuide on the main thread behind the current layout work, so the guide
    // measures the create button at its laid-out position rather than before it has a size.
    mCreate.post(new Runnable() {
      @Override public void run() {
        showGuide();
      }
    });
  }

  @Override
  protected int getLayoutId() {
    // free users get their own guide layout
    mGuideLayout = R.layout.guide_collection_activity;
    // The returned value reflects onFreePermission only if applyPermission runs that callback
    // before returning. The paying and anonymous callbacks leave the default layout in place.
    GroupControl.getInstance().applyPermission(new IPermissionControl() {
      @Override public void onPayingPermission() {

      }

      @Override public void onFreePermission() {
        mGuideLayout = R.layout.guide_free_user_collection_activity;
      }

      @Override public void onAnonymousPermission() {

      }
    });
    return mGuideLayout;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.w("guide_view", "GuideCollectionActivity onDestroy");
  }
}
