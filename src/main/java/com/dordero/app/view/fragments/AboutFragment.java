/*
 * Fragment that shows the app's version name under an About title and has no menu. Tapping the
 * version row ten times within three seconds posts a DevModeMessage on the default EventBus. The
 * click handler keeps its count and start time in two fields and resets both after a trigger or
 * once three seconds have passed.
 */
package com.dordero.app.view.fragments;

import android.view.View;
import android.widget.EditText;

import com.dordero.app.message.DevModeMessage;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.R;

import org.greenrobot.eventbus.EventBus;

public class AboutFragment extends NormalFragment{

    protected EditText mVersion;
    protected View mVersionLayout;

    protected long mStartTime; // 记录连续点版本号的开始时间
    protected int mClickCount = 0; // 记录连续点版本号的次数

    public AboutFragment(){}

    @Override
    protected String getTitleName() {
        return mContext.getString(R.string.MISC_ABOUT);
    }

    @Override
    protected String getMenuText() {
        return null;
    }

    @Override
    protected boolean showMenu() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.about_fragment;
    }

    @Override
    protected void menuAction() {

    }

    @Override
    protected void bindContentView() {
        mVersion = (EditText) mRoot.findViewById(R.id.version);
        mVersionLayout = mRoot.findViewById(R.id.version_layout);
    }

    @Override
    protected void initContentView() {
        mVersion.setText(AppInfoTool.getAppVersionName(mContext));
    }

    @Override
    protected void bindContentListener() {
        mVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickCount == 0) {
                    mStartTime = System.currentTimeMillis();
                }

                // Example: the first tap at 0 s sets mStartTime and the tenth tap at 2.5 s is
                // within 3000 ms, so the message is posted and counting restarts. If the tenth tap
                // comes at 3.2 s, nothing is posted and the check below resets the count.
                if(++mClickCount == 10) {
                    if(System.currentTimeMillis() - mStartTime <= 3000) { // 10次点击在3秒内进入开发者模式
                        mClickCount = 0;
                        mStartTime = System.currentTimeMillis();
                        EventBus.getDefault().post(new DevModeMessage());
                    }
                }

                // This runs after the check above, so a tap that lands past the window restarts
                // counting from zero. That tap is itself dropped, because the next tap sets a new
                // start time when the count is zero.
                if(System.currentTimeMillis() - mStartTime > 3000) { // 3秒之后，点击计数从0开始
                    mClickCount = 0;
                    mStartTime = System.currentTimeMillis();
                }
            }
        });
    }
}
