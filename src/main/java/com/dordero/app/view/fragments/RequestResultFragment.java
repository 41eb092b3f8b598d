/*
 * Result screen that shows one of two panels, chosen by a boolean passed in mExtra. Its back
 * button hides the screen and returns the hosting RequestOfficialActivity to the request screen.
 */
package com.dordero.app.view.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordero.app.view.activities.RequestOfficialActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ResourceTool;

public class RequestResultFragment extends RequestBaseFragment {
    protected TextView mBack;
    protected RelativeLayout mLayout;
    protected LinearLayout mLayout1;
    protected LinearLayout mLayout2;
    protected TextView mText;
    /**
     * True selects the upgrade panel (result1); false selects result2.
     */
    protected boolean mIsUpdate = false;

    @Override
    protected int getViewId() {
        return R.layout.request_result_fragment;
    }

    @Override
    protected void bindView() {
        mLayout = (RelativeLayout) mRoot.findViewById(R.id.main_layout);
        mLayout1 = (LinearLayout) mRoot.findViewById(R.id.result1);
        mText = (TextView) mRoot.findViewById(R.id.request_title);
        mLayout2 = (LinearLayout) mRoot.findViewById(R.id.result2);
        mBack = (TextView) mRoot.findViewById(R.id.back);
    }

    @Override
    protected void initView() {
        if (mExtra != null) {
            // When mExtra is set it must hold a Boolean; when it is absent, mIsUpdate stays false
            // and the second panel shows.
            mIsUpdate = (boolean) mExtra;
        }
        if (mIsUpdate) {
            mLayout1.setVisibility(View.VISIBLE);
            String title = ResourceTool.getString(R.string.TRIAL_UPGRADE_HINT);
            // Breaks the hint at its first space onto two lines; a hint with no space is shown
            // unchanged.
            mText.setText(title.replaceFirst(" ", "\n"));
            mLayout2.setVisibility(View.GONE);
        } else {
            mLayout1.setVisibility(View.GONE);
            mLayout2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public void back() {
        // The layout is hidden before the activity swaps screens.
        mLayout.setVisibility(View.GONE);
        ((RequestOfficialActivity) getActivity()).showRequestFragment();
    }

}
