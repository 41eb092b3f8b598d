/*
 * Runs the startup screen: it shows the splash image, checks free storage, asks for
 * READ_PHONE_STATE, fills the empty fields of OrbitCache.appInfo with device and app details, and
 * then counts down before handing over to SceneManager. The countdown is a Timer that posts
 * CountdownMessage values through EventBus; onMessage watches for the value 0 and calls skip,
 * which cancels the timer and changes scene. onStart drives this order each time the activity
 * becomes visible: too little storage shows a warning and stops there, a refused permission shows
 * a settings dialog, and only a granted permission starts the timer.
 */
package com.dordero.app.view.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.application.SceneManager;
import com.dordero.app.message.CountdownMessage;
import com.dordero.app.utility.Utils;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.DeviceInfoTool;
import com.dordero.orbitframework.toolkit.ImageLoaderTool;
import com.dordero.orbitframework.toolkit.LanguageTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.view.IRequestPermission;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 活动的入口界面。可以是欢迎界面
 */
public class SplashActivity extends SplashView {

    //跳过按钮
    protected TextView mSkip;

    //计数的时间，秒为单位
    protected int mCountdownTime = 2;

    //计时器
    protected Timer mTimer;

    //获取权限的弹窗
    protected MaterialDialog mMaterialDialog;

    //没拿空间的弹窗
    protected MaterialDialog mWarningMaterialDialog;


    /**
     * super.onCreate runs first; setSplashImage skips everything while mSplashImage is null, so
     * the image is set only if bindView has filled it by then.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        String currentLanguage = LanguageTool.getCurrentLanguage( this );

        setSplashImage( currentLanguage );

        // Called only for its effect of obtaining the loader instance; the returned value is
        // discarded.
        ImageLoaderTool.getInstance();

        // The JSON text is kept in a static OrbitCache field, so it outlives this activity.
        OrbitCache.countryCodeJson = Utils.getJson( this, "country_code.json" );

    }

    @Override
    protected void bindView() {
        // Both casts assume splash_activity holds an ImageView with id splash_image and a TextView
        // with id skip.
        mSplashImage = ( ImageView ) findViewById( R.id.splash_image );
        mSkip = ( TextView ) findViewById( R.id.skip );
    }

    @Override
    protected void initView() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    protected void bindListener() {

    }

    /**
     * 取消计时器并切换场景
     */
    protected void skip() {
        // mTimer stays null until onAllow starts a countdown, hence the check; cancelling stops
        // any further CountdownMessage posts.
        if ( mTimer != null ) {
            mTimer.cancel();
        }
        // Scene choice is left to SceneManager, and the immediate_in transition replaces the
        // default animation for that switch.
        SceneManager.getInstance().autoChangeScene( mContext );
        overridePendingTransition( R.anim.immediate_in, R.anim.immediate_in );

    }

    /**
     * 计时器计数
     */
    @Override
    public void onMessage( IMessage message ) {
        super.onMessage( message );

        // Only the countdown message is handled. Its extra holds the value the timer task posted,
        // so the sequence 2, 1, 0 reaches skip on the third tick.
        switch ( message.getHeader().name ) {
            case "Countdown":
                // The cast assumes extra holds an Integer, and skip runs only on exactly 0.
                int count = ( int ) message.getBody().extra;
                if ( count == 0 ) {
                    skip();
                }
                break;
        }
    }

    /**
     * 获取useragent
     */
    protected String getUserAgent( Context context ) {
        // A throwaway WebView is built only to read the platform's default user agent, which is
        // appended after the app's own header.
        WebView webview = new WebView( context );
        String mUserAgent = AppInfoTool.getUserAgentHeader() + webview.getSettings().getUserAgentString();
        return mUserAgent;
    }


    /**
     * 检测存储空间，获得读取手机状态的权限后收集设备信息并开启计时器
     */
    @Override
    protected void onStart() {
        super.onStart();

        //检测空间大小
        if ( DeviceInfoTool.getRomAvailableSize() < 100 * 1024 * 1024 ) {
            // The warning dialog is built once and reused; a later onStart with low space shows it
            // again only if it is not already on screen.
            if ( mWarningMaterialDialog != null ) {
                if ( !mWarningMaterialDialog.isShowing() ) {
                    mWarningMaterialDialog.show();
                }
            } else {
                // It cannot be cancelled, so the user either opens system Settings or ends the
                // process with System.exit(0).
                mWarningMaterialDialog = new MaterialDialog.Builder( mContext )
                        .cancelable( false )
                        .content( ResourceTool.getString( R.string.ERROR_INSUFFICIENT_STORAGE ) )
                        .positiveText( R.string.GO_TO_CLEAR )
                        .onPositive( new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick( @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        } )
                        .negativeText( R.string.CANCEL )
                        .onNegative( new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick( @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                System.exit( 0 );
                            }
                        } )
                        .show();
            }

        } else {
            // Device details are collected only after READ_PHONE_STATE is granted; the outcome
            // arrives through onAllow or onRefuse.
            requestSpecPermission(Manifest.permission.READ_PHONE_STATE, new IRequestPermission() {
                @Override
                public void onAllow() {

                    //电信运营商
                    if ( OrbitCache.appInfo.network_carrier == null ) {
                        OrbitCache.appInfo.network_carrier = NetworkTool.getProvidersName( mContext );
                    }

                    //udid  这个可能要询问权限
                    if ( OrbitCache.appInfo.udid == null ) {
                        OrbitCache.appInfo.udid = DeviceInfoTool.getUdid( mContext );
                    }

                    //user_agent
                    if ( OrbitCache.appInfo.userAgent == null ) {
                        OrbitCache.appInfo.userAgent = getUserAgent( mContext );
                    }

                    //ios / android
                    if ( OrbitCache.appInfo.platform == null ) {
                        OrbitCache.appInfo.platform = "android";
                    }

                    //获取版本号
                    if ( OrbitCache.appInfo.app_version == null ) {
                        OrbitCache.appInfo.app_version = AppInfoTool.getAppVersionName( mContext );
                    }

                    if ( OrbitCache.appInfo.channel == null ) {
                        OrbitCache.appInfo.channel = "orbit";
                    }

                    if ( OrbitCache.appInfo.os_version == null ) {
                        OrbitCache.appInfo.os_version = Build.VERSION.SDK;
                    }

                    if ( OrbitCache.appInfo.device_brand == null ) {
                        OrbitCache.appInfo.device_brand = Build.MANUFACTURER;
                    }

                    if ( OrbitCache.appInfo.device_model == null ) {
                        OrbitCache.appInfo.device_model = android.os.Build.MODEL;
                    }

                    if ( OrbitCache.appInfo.device_resolution == null ) {
                        // The cast assumes mContext refers to an Activity.
                        OrbitCache.appInfo.device_resolution = DeviceInfoTool.getScreenResolution( ( Activity ) mContext );
                    }

                    if ( OrbitCache.appInfo.network_access == null ) {
                        OrbitCache.appInfo.network_access = NetworkTool.getNetworkType( mContext );
                    }

                    OrbitCache.appInfo.disPlay();

                    // A permission dialog left from an earlier refusal is closed once access is
                    // granted.
                    if ( mMaterialDialog != null ) {
                        mMaterialDialog.dismiss();
                    }

                    //启动计时器
                    if ( mTimer != null ) {
                        mTimer.cancel();
                    }
                    // The count is reset before scheduling. The task posts the current value and
                    // then decrements it, so ticks at 0, 1000 and 2000 ms post 2, 1 and 0, and the
                    // third one reaches skip.
                    mCountdownTime = 2;
                    mTimer = new Timer();
                    mTimer.schedule( new TimerTask() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post( new CountdownMessage( mCountdownTime-- ) );
                        }
                    }, 0, 1000);
                }

                @Override
                public void onRefuse() {
                    // On refusal the carrier gets a fixed marker string, udid is cleared and no
                    // timer starts, so the screen waits on the dialog.
                    Log.w( "TransitionActivity", "onRefuse" );
                    OrbitCache.appInfo.network_carrier = "用户未授权";
                    OrbitCache.appInfo.udid = null;

                    // Like the storage warning, this dialog is built once, cannot be cancelled,
                    // and offers only system Settings or System.exit(0).
                    if ( mMaterialDialog != null ) {
                        if ( !mMaterialDialog.isShowing() ) {
                            mMaterialDialog.show();
                        }
                    } else {
                        mMaterialDialog = new MaterialDialog.Builder( mContext )
                                .title( ResourceTool.getString(R.string.PERMISSION_REQUEST ) )
                                .cancelable( false )
                                .content( ResourceTool.getString(R.string.ANDROID_TELEPHONY_PERMISSION_DENIED ) )
                                .positiveText( R.string.GO_PERMISSION_SETTINGS )
                                .onPositive( new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick( @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                        startActivity(intent);
                                    }
                                } )
                                .negativeText( R.string.CANCEL )
                                .onNegative( new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick( @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        System.exit( 0 );
                                    }
                                } )
                                .show();
                    }

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the Timer thread from posting CountdownMessage after the activity
        // is gone; the field is nulled in either case.
        if ( mTimer != null ) {
            mTimer.cancel();
        }
        mTimer = null;
    }
}
