/*
 * Full-screen "forgot password" choice dialog that appears as soon as it is constructed. Each of
 * its three options closes the dialog first. One option goes back to PIN sign-in in the hosting
 * activity. The other two start ResetPwdActivity with a boolean extra that picks the phone or the
 * email reset. Cancel, or a tap outside, just closes it.
 */
package com.dordero.app.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.app.view.activities.ContainerActivity;
import com.dordero.app.view.activities.ResetPwdActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ResourceTool;

public class ForgetPwdDialog {
    protected Context mContext;
    protected AlertDialog mDialog;
    protected Window mWindow;

    protected LinearLayout mCancel;
    protected TextView mLogin;
    protected TextView mResetByCode;
    protected TextView mResetByEmail;

    public ForgetPwdDialog(Context context) {
        this.mContext = context;
        mDialog = new AlertDialog.Builder(context, R.style.dialog_style2).create();
        mDialog.setCanceledOnTouchOutside(true);
        // show() comes before the window's content is set, so the layout is put onto the window of
        // the dialog that is already showing.
        mDialog.show();
        mWindow = mDialog.getWindow();
        mWindow.setContentView(R.layout.forget_pwd_dialog);
        // -1 is MATCH_PARENT, so the dialog fills the screen in both directions.
        mWindow.setLayout(-1, -1);

        mCancel = (LinearLayout)mWindow.findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mLogin = (TextView) mWindow.findViewById(R.id.item1);
        mLogin.setText(ResourceTool.getString(R.string.SIGN_IN_BY_PIN));
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                //返回登陆界面
                ((ContainerActivity) mContext).back();
            }
        });

        mResetByCode = (TextView) mWindow.findViewById(R.id.item2);
        mResetByCode.setText(ResourceTool.getString(R.string.RESET_PASSWORD_VIA_PIN));
        mResetByCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(mContext, ResetPwdActivity.class);
                // true chooses the phone/PIN reset in ResetPwdActivity.
                intent.putExtra("reset_type_phone",true);
                mContext.startActivity(intent);
            }
        });

        mResetByEmail = (TextView) mWindow.findViewById(R.id.item3);
        mResetByEmail.setText(ResourceTool.getString(R.string.RESET_PASSWORD_BY_EMAIL));
        mResetByEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(mContext, ResetPwdActivity.class);
                // false chooses the email reset.
                intent.putExtra("reset_type_phone",false);
                mContext.startActivity(intent);
            }
        });
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
