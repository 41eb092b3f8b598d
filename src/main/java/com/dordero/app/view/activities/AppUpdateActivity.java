/*
 * Shows an app update prompt with a title, release notes and one action button, and starts the
 * download once storage permission is granted. Callers go through update(), which stores the
 * UpdateInfo in a static field and also copies it into intent extras. initView rebuilds the info
 * from those extras only when the static is null. A forced update hides the close control, sends
 * the task to the back on Back, and after the download starts keeps the page open with the button
 * disabled until onResume sees checkout report true for the version. An optional update closes the
 * page as soon as the download is started.
 */
package com.dordero.app.view.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.utility.update.UpdateDownload;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.view.BaseActivity;
import com.dordero.orbitframework.view.IRequestPermission;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;

public class AppUpdateActivity extends BaseActivity {


    /**
     * Filled by findViewById in bindView; initView, onResume and the click listeners read them
     * afterwards.
     */
    protected RelativeLayout mClose;
    protected TextView mTitle;
    protected TextView mContent;
    protected Button mUpdate;
    /**
     * Plain holder for one update offer; forceUpdate decides whether the user may leave the page
     * without updating.
     */
    public static class UpdateInfo{
        public String title;
        public String content;
        public String url;
        public String version;
        public boolean forceUpdate;

        public UpdateInfo(String title, String content, String url, String version, boolean forceUpdate) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.version = version;
            this.forceUpdate = forceUpdate;
        }
    }
    /**
     * Shared by every instance. Nothing here clears it, so a later update() call replaces it, and
     * initView prefers it over the intent extras.
     */
    public static UpdateInfo UpdateInfo;

    /**
     * Both the static field and the extras carry the same data, so initView can rebuild the info
     * if the static is null. SINGLE_TOP reuses this page when it is already on top instead of
     * stacking a second copy.
     */
    public static void update(Activity context, UpdateInfo updateInfo) {
        Intent intent = new Intent(context, AppUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("update_title", updateInfo.title);
        intent.putExtra("update_content", updateInfo.content);
        intent.putExtra("update_url", updateInfo.url);
        intent.putExtra("update_version", updateInfo.version);
        intent.putExtra("update_force", updateInfo.forceUpdate);
        AppUpdateActivity.UpdateInfo = updateInfo;

        context.startActivity(intent);
        context.overridePendingTransition(R.anim.immediate_in, R.anim.immediate_in);
    }

    @Override
    protected void bindView() {
        mClose = (RelativeLayout) findViewById(R.id.close);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mUpdate = (Button) findViewById(R.id.update);
    }

    @Override
    protected void initView() {
        // Falls back to the extras written by update(). A missing force flag defaults to false, so
        // the page then acts as a prompt the user can dismiss.
        if (UpdateInfo == null) {
            Intent intent = getIntent();
            UpdateInfo = new UpdateInfo(intent.getStringExtra("update_title"),
                    intent.getStringExtra("update_content"), intent.getStringExtra("update_url"),
                    intent.getStringExtra("update_version"), intent.getBooleanExtra("update_force", false));
        }
        if (UpdateInfo.forceUpdate) {
            mClose.setVisibility(View.GONE);
        }
        if (mTitle != null && UpdateInfo.title != null) {
            mTitle.setText(UpdateInfo.title);
        }
        if (mContent != null) {
            mContent.setText(UpdateInfo.content);
        }
        // The button label depends on checkout for this version: install-now when it returns true,
        // update otherwise.
        if (UpdateDownload.checkout(mContext, UpdateInfo.version)) {
            mUpdate.setText(ResourceTool.getString(R.string.APP_INSTALL_NOW));
        } else {
            mUpdate.setText(ResourceTool.getString(R.string.APP_UPDATE_OK));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume. A forced update whose button was disabled while
        // downloading becomes usable again as an install button once checkout returns true;
        // nothing changes when it returns false.
        if (UpdateDownload.checkout(mContext, UpdateInfo.version)) {
            mUpdate.setEnabled(true);
            mUpdate.setText(ResourceTool.getString(R.string.APP_INSTALL_NOW));
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.app_update_activity;
    }

    @Override
    protected void bindListener() {
        if (mClose != null) {
            mClose.setOnClickListener(new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.immediate_in, R.anim.immediate_in);
                }
            });
        }
        if (mUpdate != null) {
            mUpdate.setOnClickListener(new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    // Only urls that begin with http start a download, which also covers https.
                    // Any other value, including null, makes the tap do nothing.
                    if (UpdateInfo.url != null && UpdateInfo.url.startsWith("http")) {
                        requestSpecPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new IRequestPermission() {
                            @Override
                            public void onAllow() {
                                UpdateDownload.download(AppUpdateActivity.this, UpdateInfo.url,
                                        AppInfoTool.getApplicationName(mContext), UpdateInfo.version, "orbit");
                                // A forced update keeps the page up, with the button disabled and
                                // showing the updating text. An optional update closes the page
                                // right after the download is started.
                                if (UpdateInfo.forceUpdate) {
                                    mUpdate.setText(ResourceTool.getString(R.string.APP_UPDATING));
                                    mUpdate.setEnabled(false);
                                } else {
                                    finish();
                                }
                            }

                            @Override
                            public void onRefuse() {
                                // The dialog cannot be cancelled, so the user must pick either the
                                // settings screen or cancel, and cancel does nothing further.
                                new MaterialDialog.Builder(mContext)
                                        .title(ResourceTool.getString(R.string.PERMISSION_REQUEST))
                                        .cancelable(false)
                                        .content(ResourceTool.getString(R.string.ERROR_STORAGE_PERMISSION_DENIED))
                                        .positiveText(R.string.GO_PERMISSION_SETTINGS)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Opens the general system Settings screen, not this
                                                // app's own permission page.
                                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                                startActivity(intent);
                                            }
                                        })
                                        .negativeText(R.string.CANCEL)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            }
                                        }).show();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // With a forced update, Back only moves the whole task to the background and leaves this
        // page on top, so returning to the app shows the prompt again.
        if (UpdateInfo.forceUpdate) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
