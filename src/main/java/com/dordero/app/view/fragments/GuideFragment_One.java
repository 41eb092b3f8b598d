/*
 * Shows the first guide page and reports where its pieces end up on screen. After the first layout
 * pass, each of ten image views posts one GuideViewMessage on the default EventBus. Each message
 * carries the view's tag, on-screen position, size and the flag true. The background and cloud
 * views are looked up but not reported.
 */
package com.dordero.app.view.fragments;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dordero.app.message.GuideViewMessage;
import com.dordero.app.model.GuideViewData;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.view.BaseFragment;

import org.greenrobot.eventbus.EventBus;

public class GuideFragment_One extends BaseFragment
{

    private ImageView mBg;

    private ImageView mCloud;

    private ImageView mYellow_1;

    private ImageView mBlue_1;

    private ImageView mRed_1;

    private ImageView mGreen_1;

    private ImageView mFile_Start;

    private ImageView mFile_End;

    private ImageView mRed_2;

    private ImageView mBlue_2;

    private ImageView mYellow_2;

    private ImageView mGreen_2;

    @Override
    protected void bindView()
    {
        mBg =(ImageView)mRoot.findViewById(R.id.guide1_bg);
        mCloud=(ImageView)mRoot.findViewById(R.id.guide1_cloud);
        mFile_Start=(ImageView)mRoot.findViewById(R.id.guide1_files);
        mFile_End=(ImageView)mRoot.findViewById(R.id.guide2_files);
        mRed_1=(ImageView)mRoot.findViewById(R.id.img_red_1);
        mRed_2=(ImageView)mRoot.findViewById(R.id.img_red_2);
        mGreen_1=(ImageView)mRoot.findViewById(R.id.img_green_1);
        mGreen_2=(ImageView)mRoot.findViewById(R.id.img_green_2);
        mYellow_1=(ImageView)mRoot.findViewById(R.id.img_yellow_1);
        mYellow_2=(ImageView)mRoot.findViewById(R.id.img_yellow_2);
        mBlue_1=(ImageView)mRoot.findViewById(R.id.img_blue_1);
        mBlue_2=(ImageView)mRoot.findViewById(R.id.img_blue_2);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide_fragment1;
    }

    @Override
    protected void bindListener()
    {
        // The tag strings are the only link between a view and its report, so each must stay
        // unique and match what the subscriber expects.
        addGlobalListener(mFile_Start,"guide1_file_start");
        addGlobalListener(mFile_End,"guide1_file_end");
        addGlobalListener(mRed_1,"guide1_red1");
        addGlobalListener(mRed_2,"guide1_red2");
        addGlobalListener(mBlue_1,"guide1_blue1");
        addGlobalListener(mBlue_2,"guide1_blue2");
        addGlobalListener(mYellow_1,"guide1_yellow1");
        addGlobalListener(mYellow_2,"guide1_yellow2");
        addGlobalListener(mGreen_1,"guide1_green1");
        addGlobalListener(mGreen_2,"guide1_green2");

    }

    /**
     * Registers a one-shot layout listener. The first layout pass reads the view's position and
     * size, posts them, then unregisters, so each call yields at most one message.
     */
    public void addGlobalListener(final View view, final String tag)
    {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // getLocationOnScreen fills x at index 0 and y at index 1, in absolute screen
                // pixels rather than relative to the parent.
                int[] location = new int[2];
                view.getLocationOnScreen(location);

                EventBus.getDefault().post(new GuideViewMessage(new GuideViewData(tag,
                        location[0],location[1], view.getWidth(), view.getHeight(),true)));


                // Removing the listener here stops a new post on every later layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
