/*
 * Second guide page. After the first layout pass, five image views each post one GuideViewMessage
 * with their tag, size and position, flagged false. The x position is shifted left by the full
 * display width, so each view is reported one screen width to the left of where it is drawn.
 */
package com.dordero.app.view.fragments;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dordero.app.message.GuideViewMessage;
import com.dordero.app.model.GuideViewData;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.view.BaseFragment;

import org.greenrobot.eventbus.EventBus;

public class GuideFragment_Two extends BaseFragment {

    private ImageView mGreen_F;
    private ImageView mRed_F1;
    private ImageView mYellow_F;
    private ImageView mBlue_F;
    private ImageView mRed_F2;

    @Override
    protected void bindView()
    {
        mRed_F1 =(ImageView)mRoot.findViewById(R.id.guide3_img1);
        mGreen_F=(ImageView)mRoot.findViewById(R.id.guide3_img2);
        mYellow_F=(ImageView)mRoot.findViewById(R.id.guide3_img3);
        mBlue_F=(ImageView)mRoot.findViewById(R.id.guide3_img4);
        mRed_F2=(ImageView)mRoot.findViewById(R.id.guide3_img5);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide_fragment2;
    }

    @Override
    protected void bindListener()
    {
        addGlobalListener(mRed_F1,"guide2_red_final1");
        addGlobalListener(mBlue_F,"guide2_blue_final");
        addGlobalListener(mYellow_F,"guide2_yellow_final");
        addGlobalListener(mGreen_F,"guide2_green_final");
        addGlobalListener(mRed_F2,"guide2_red_final2");
    }

    /**
     * This must run while the fragment is attached, because the listener calls getActivity() to
     * read the display metrics and that call returns null once the fragment is detached.
     */
    public void addGlobalListener(final View view, final String tag)
    {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                DisplayMetrics dm = new DisplayMetrics();
                GuideFragment_Two.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                int[] location = new int[2];
                view.getLocationOnScreen(location);

                // Example: a view drawn at screen x 1200 on a display 1080 pixels wide is reported
                // at x 120. The y position, width and height are passed unchanged.
                EventBus.getDefault().post(new GuideViewMessage(new GuideViewData(tag,
                        location[0]-dm.widthPixels,location[1], view.getWidth(), view.getHeight(),false)));

                // This listener is one-shot, so later layout passes send nothing.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
