/*
 * Full-screen confirmation dialog, shown on construction, that appears after an email password
 * reset. Its complete button posts a PwdResetComplete event on the default EventBus. The button
 * does not close the dialog itself; that is left to whoever holds the object and calls dismiss().
 */
package com.dordero.app.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dordero.app.message.PwdResetComplete;
import com.dordero.orbitframework.R;

import org.greenrobot.eventbus.EventBus;

public class PwdEmail {
    protected Context mContext;
    protected AlertDialog mDialog;
    protected Window mWindow;

    protected TextView mComplete;

    public PwdEmail(Context context) {
        this.mContext = context;
        mDialog = new AlertDialog.Builder(context, R.style.dialog_style2).create();
        // A tap outside closes the dialog without posting the event.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        mWindow = mDialog.getWindow();
        mWindow.setContentView(R.layout.pwd_email_complete);
        mWindow.setLayout(-1, -1);

        mComplete = (TextView) mWindow.findViewById(R.id.complete);
        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap posts a new event, so repeated taps reach subscribers more than once.
                EventBus.getDefault().post(new PwdResetComplete());
            }
        });
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
