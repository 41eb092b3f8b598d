/*
 * Inflates the drawer layout, then gives each direct child of the items container its own
 * debounced click handler. The handler checks the tapped item and reports its tag to the
 * ISidebarClickListener. Items are found by their String android:tag both for checking
 * (setCheckedItem) and for badges (updateFlag), so every item needs a unique tag and a label and
 * badge view inside it. updateInfo reads the team and user from OrbitCache's static fields on each
 * call. startRotation starts or stops an animation on the sync icon.
 */
package com.dordero.orbitframework.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.model.TeamInfo;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.ImageLoaderTool;

/**
 * The drawer menu: a header with the team and the user, then one item per module. Items are found
 * by their android:tag; one item is checked at a time, and each may show a count badge. The Sync
 * item's icon turns while downloads run.
 */
public class SidebarGroupView extends LinearLayout {

    protected ViewGroup mItems;
    protected ImageView mLogo;
    protected TextView mCompany;
    protected TextView mUser;
    protected ISidebarClickListener mListener;

    public SidebarGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates with this as the root, so the views are added to this layout and found below.
        LayoutInflater.from(context).inflate(R.layout.sidebar_group_view, this);
        mItems = (ViewGroup) findViewById(R.id.sidebar_items);
        mLogo = (ImageView) findViewById(R.id.sidebar_logo);
        mCompany = (TextView) findViewById(R.id.sidebar_company);
        mUser = (TextView) findViewById(R.id.sidebar_user);

        // Only direct children of the items container get a handler. Because each gets its own
        // AvoidDoubleClickListener, the one-second window applies per item, not across items.
        for (int i = 0; i < mItems.getChildCount(); i++) {
            mItems.getChildAt(i).setOnClickListener(new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    // The tag must be a String, or this cast throws.
                    String tag = (String) v.getTag();
                    // Clearing all items before checking one leaves at most one item checked.
                    clearCheck();
                    setCheckedItem(tag);
                    if (mListener != null) {
                        mListener.onItemClick(tag);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(ISidebarClickListener listener) {
        mListener = listener;
    }

    public void clearCheck() {
        for (int i = 0; i < mItems.getChildCount(); i++) {
            setChecked(mItems.getChildAt(i), false);
        }
    }

    public void setCheckedItem(String tag) {
        // An unknown or null-matching tag finds nothing, and the call then does nothing.
        View item = mItems.findViewWithTag(tag);
        if (item != null) {
            setChecked(item, true);
        }
    }

    protected void setChecked(View item, boolean checked) {
        // The selected state, background and label colour change together. Each item must contain
        // a sidebar_label TextView, and checked labels take the team colour from AppInfoTool.
        item.setSelected(checked);
        item.setBackgroundColor(checked ? Color.parseColor("#E8E8E8") : Color.TRANSPARENT);
        ((TextView) item.findViewById(R.id.sidebar_label)).setTextColor(checked ? AppInfoTool.getViColor() : Color.parseColor("#444444"));
    }

    /**
     * Shows the team and the signed-in user as they are now.
     */
    public void updateInfo() {
        TeamInfo teamInfo = OrbitCache.teamInfo;
        if (teamInfo != null) {
            // With no logo, the loader is not called and the logo view keeps whatever it showed
            // before.
            if (teamInfo.logo != null && !"".equals(teamInfo.logo)) {
                ImageLoaderTool.getInstance().loadImage(teamInfo.logo, mLogo);
            }
            mCompany.setText(teamInfo.company_name);
        }
        PersonalInfo personalInfo = OrbitCache.personalInfo;
        if (personalInfo != null) {
            String name = personalInfo.profile.name;
            // Falls back to the e-mail when the profile name is null or empty.
            mUser.setText(name != null && !"".equals(name) ? name : personalInfo.email);
        }
    }

    /**
     * Shows the count on the item's badge; 0 hides it.
     */
    public void updateFlag(String name, int updateCount) {
        View item = mItems.findViewWithTag(name);
        if (item != null) {
            TextView badge = (TextView) item.findViewById(R.id.sidebar_badge);
            badge.setText(String.valueOf(updateCount));
            // A count of 0 or below hides the badge; for example, 5 shows "5".
            badge.setVisibility(updateCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void startRotation(boolean rotate) {
        View icon = findViewById(R.id.sidebar_rotation);
        if (rotate) {
            icon.setVisibility(View.VISIBLE);
            // Loads a new animation on every start call. Stopping clears it before hiding the
            // icon.
            icon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotation));
        } else {
            icon.clearAnimation();
            icon.setVisibility(View.GONE);
        }
    }
}
