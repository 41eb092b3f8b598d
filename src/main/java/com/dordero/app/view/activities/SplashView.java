/*
 * Picks and loads the splash image for a full-screen activity and picks it again whenever the
 * configuration changes. setSplashImage takes a primary and a standby image from the team info
 * stored under TenantInfo, chosen by language and orientation. loadSplash tries them in that order
 * before falling back to the application's bundled splash resource for the language.
 */
package com.dordero.app.view.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dordero.app.application.ContextDelegate;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.model.TeamInfo;
import com.dordero.orbitframework.toolkit.ImageLoaderTool;
import com.dordero.orbitframework.toolkit.LanguageTool;
import com.dordero.orbitframework.view.BaseActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 闪屏页面
 * 处理默认闪屏页和团队信息里的闪屏页
 */
public abstract class SplashView extends BaseActivity {

    //闪屏图
    protected ImageView mSplashImage;

    /**
     * 页面横竖屏切换处理
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The splash is chosen again with the current language, so a rotation swaps between the
        // phone and pad images.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.w( "config-change", "竖屏" );
        } else {
            Log.w( "config-change", "横屏" );
        }
        setSplashImage( LanguageTool.getCurrentLanguage( this ) );
    }

    @Override
    protected boolean fullScreen() {
        return true;
    }

    /**
     * 加载闪屏图，失败时加载备用闪屏图，都没有则用默认闪屏图
     */
    private void loadSplash(final String splash, final String standbySplash, final String currentLanguage ) {
        // A non-null splash is loaded asynchronously; only onLoadingFailed acts, retrying with the
        // standby as the new primary and no standby.
        if ( splash != null ) {
            ImageLoaderTool.getInstance().loadImage( splash, mSplashImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    Log.w( "splash-debug", "闪屏页加载失败" );
                    // Passing null as the standby caps the chain: if splash A fails and standby B
                    // fails, the calls go A, then B, then the bundled resource.
                    loadSplash( standbySplash, null, currentLanguage );
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            } );
        } else {
            // With no primary the standby is promoted; with neither, the bundled resource is used.
            if ( standbySplash != null ) {
                Log.w( "splash-debug", "备用闪屏页不为空， 加载备用闪屏页" );
                loadSplash( standbySplash, null, currentLanguage );
            } else {
                Log.w( "splash-debug", "备用闪屏页为空" );
                // Without an OrbitApplication nothing is set and the image keeps its current
                // content.
                if ( ContextDelegate.getInstance().getOrbitApplication() != null ) {
                    mSplashImage.setImageResource( ContextDelegate.getInstance().getOrbitApplication().getSplashResourceId( currentLanguage ) );
                }
            }
        }
    }


    /**
     * 根据情况设定闪屏页
     */
    protected void setSplashImage( final String currentLanguage ) {
        // Nothing happens before mSplashImage is bound.
        if ( mSplashImage != null ) {
            String tenantInfoString = OrbitConfig.getString( "TenantInfo" );

            Configuration configuration = getResources().getConfiguration();

            // A missing TenantInfo string skips the team images and uses the bundled resource
            // directly.
            if ( tenantInfoString != null ) {

                Log.w( "splash-debug", tenantInfoString );

                TeamInfo info = new TeamInfo( tenantInfoString );


                String splash = null, standbySplash = null;

                // Only the exact value "Chinese" puts the non-en image first; any other language
                // puts the _en image first and keeps the other as standby. For example, English in
                // landscape gives splash_pad_en first, then splash_pad.
                if ( "Chinese".equals( currentLanguage ) ) {
                    if ( configuration.orientation == Configuration.ORIENTATION_PORTRAIT ) {
                        splash = info.splash_phone;
                        standbySplash = info.splash_phone_en;
                    } else {
                        splash = info.splash_pad;
                        standbySplash = info.splash_pad_en;
                    }
                } else {
                    if ( configuration.orientation == Configuration.ORIENTATION_PORTRAIT ) {
                        splash = info.splash_phone_en;
                        standbySplash = info.splash_phone;
                    } else {
                        splash = info.splash_pad_en;
                        standbySplash = info.splash_pad;
                    }
                }

                // Both branches make the same loadSplash call and differ only in the log line.
                if ( configuration.orientation == Configuration.ORIENTATION_PORTRAIT ) {
                    Log.w( "splash-debug", "此时是竖屏" );
                    loadSplash( splash, standbySplash, currentLanguage );
                } else {
                    Log.w( "splash-debug", "此时是横屏" );
                    loadSplash( splash, standbySplash, currentLanguage );
                }
            } else {
                Log.w( "splash-debug", "团队信息为空" );
                if ( ContextDelegate.getInstance().getOrbitApplication() != null ) {
                    mSplashImage.setImageResource( ContextDelegate.getInstance().getOrbitApplication().getSplashResourceId( currentLanguage ) );
                }
            }
        }
    }
}
