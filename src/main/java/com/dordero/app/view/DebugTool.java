/*
 * A full-screen dialog for switching the app between a development and a production environment.
 * Constructing it shows the dialog at once. Each of the two options closes the panel and opens a
 * confirmation, and its OK stores the choice under the "environment" config key and restarts
 * through the scene manager. The option matching the stored value is tinted, so the active
 * environment is visible.
 */
package com.dordero.app.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.app.application.SceneManager;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;

/**
 * 调试工具
 */
public class DebugTool {
    protected AlertDialog mDialog;
    protected Window mWindow;
    /**
     * This must be an Activity, because both option handlers cast it to run their confirmation on
     * the UI thread.
     */
    protected Context mContext;
    protected LinearLayout mCancel;
    protected TextView mRename;
    protected TextView mShare;
    protected TextView mOpenUrl;

    public DebugTool(Context context) {
        mContext = context;
        mDialog = new AlertDialog.Builder(context, R.style.dialog_style2).create();
        mDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown first so that its window exists. Setting the content view on that
        // window afterwards puts the debug panel in place of the default alert layout.
        mDialog.show();
        mWindow = mDialog.getWindow();
        mWindow.setContentView(R.layout.debug_tool);
        mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mCancel = (LinearLayout) mWindow.findViewById(R.id.cancel);
        // Tapping the cancel area closes the panel without changing anything.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The rename and share view ids are reused for the development and production options, and
        // their labels are set here in code.
        mRename = (TextView) mWindow.findViewById(R.id.rename);
        mRename.setText("开发环境");
        mRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is stored unless OK is pressed, and Cancel leaves the
                        // environment unchanged.
                        new AlertDialog.Builder(mContext)
                                .setMessage("请手动重启App生效")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The value is written before restart, so the restarted
                                        // app reads "development".
                                        OrbitConfig.setString("environment", "development");
                                        SceneManager.getInstance().restart(mContext);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();

                    }
                });
            }
        });
        mShare = (TextView) mWindow.findViewById(R.id.share);
        mShare.setText("生产环境");
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(mContext)
                                .setMessage("重启App生效")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Production is stored as "product". Any stored value
                                        // other than "development" tints the production option
                                        // below.
                                        OrbitConfig.setString("environment", "product");
                                        SceneManager.getInstance().restart(mContext);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                    }
                });
            }
        });
        // With no stored value, neither option is tinted.
        String environment = OrbitConfig.getString("environment");
        if (environment != null) {
            if ("development".equals(environment)) {
                mRename.setTextColor(Color.parseColor("#203EFF"));
            } else {
                mShare.setTextColor(Color.parseColor("#203EFF"));
            }
        }

    }

    /**
     * Each option also calls this before its confirmation opens.
     */
    public void dismiss() {
        mDialog.dismiss();
    }
}
