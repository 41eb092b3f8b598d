/*
 * Final guide page with two buttons that both open the login activity supplied by the application.
 * The only difference is the boolean extra "isRegiste": true for the new-user button and false for
 * the login button.
 */
package com.dordero.app.view.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dordero.app.application.ContextDelegate;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.view.BaseFragment;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;

public class GuideFragment_Three extends BaseFragment
{
    protected TextView mNewUser;
    protected TextView mLogin;

    @Override
    protected void bindView() {
        mNewUser = (TextView)mRoot.findViewById(R.id.guide_new);
        mLogin = (TextView)mRoot.findViewById(R.id.guide_login);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide_fragment3;
    }

    @Override
    protected void bindListener()
    {
        // The activity class is looked up from ContextDelegate on each click, so it follows
        // whatever the application reports at that moment.
        mNewUser.setOnClickListener(new AvoidDoubleClickListener()
        {
            @Override
            public void onAvoidDoubleClick(View v)
            {
                Intent intent = new Intent(mContext,
                        ContextDelegate.getInstance().getOrbitApplication().getLoginActivity());

                intent.putExtra("isRegiste", true);
                GuideFragment_Three.this.startActivity(intent);
            }
        });

        mLogin.setOnClickListener(new AvoidDoubleClickListener()
        {
            @Override
            public void onAvoidDoubleClick(View v)
            {
                Intent intent = new Intent(mContext,
                        ContextDelegate.getInstance().getOrbitApplication().getLoginActivity());

                // This is the same intent as above with the extra set to false, and the fragment
                // is not finished or removed after either launch.
                intent.putExtra("isRegiste", false);
                GuideFragment_Three.this.startActivity(intent);
            }
        });
    }
}
