/*
 * Full-screen dialog that offers two password reset routes, shown as soon as it is constructed. It
 * reuses the forget_pwd_dialog layout but fills in only the first two option rows. Both rows close
 * the dialog and start ResetPwdActivity, with the reset_type_phone extra set to true for PIN and
 * false for email.
 */
package com.dordero.app.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.app.view.activities.ResetPwdActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ResourceTool;

public class ResetPwdDialog {
    protected Context mContext;
    protected AlertDialog mDialog;
    protected Window mWindow;

    protected LinearLayout mCancel;
    protected TextView mPhone;
    protected TextView mEmail;


    public ResetPwdDialog(Context context) {
        this.mContext = context;
        mDialog = new AlertDialog.Builder(context, R.style.dialog_style2).create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        mWindow = mDialog.getWindow();
        // Same layout as ForgetPwdDialog, so item1 and item2 here mean different actions than they
        // do in that dialog.
        mWindow.setContentView(R.layout.forget_pwd_dialog);
        // -1 is MATCH_PARENT for both width and height.
        mWindow.setLayout(-1, -1);

        mCancel = (LinearLayout)mWindow.findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mPhone = (TextView) mWindow.findViewById(R.id.item1);
        mPhone.setText(ResourceTool.getString(R.string.RESET_PASSWORD_VIA_PIN));
        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before starting the activity keeps the dialog from staying on screen
                // behind the reset screen.
                dismiss();
                Intent intent = new Intent(mContext, ResetPwdActivity.class);
                intent.putExtra("reset_type_phone",true);
                mContext.startActivity(intent);
            }
        });

        mEmail = (TextView) mWindow.findViewById(R.id.item2);
        mEmail.setText(ResourceTool.getString(R.string.RESET_PASSWORD_BY_EMAIL));
        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(mContext, ResetPwdActivity.class);
                // false makes ResetPwdActivity run the email reset.
                intent.putExtra("reset_type_phone",false);
                mContext.startActivity(intent);
            }
        });
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
