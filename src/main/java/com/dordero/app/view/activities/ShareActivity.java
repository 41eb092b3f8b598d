/*
 * Splits the content to share into items that may and may not be shared, warns when some are
 * blocked, and then opens this activity with only the allowed items. The static ShareInfo is the
 * hand-off: shareItems stores the list before starting the activity, and getFragment later reads
 * it into the ShareFragment. Share results arrive two ways: a WxShareResultMessage through
 * onMessage, and the Tencent SDK's activity result routed to QQShareListener. On success the
 * screen goes away after a 1500 ms delay, through finish in one path and through an EventBus
 * message in the other.
 */
package com.dordero.app.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.message.ActivityFinishMessage;
import com.dordero.app.modules.permission.GroupControl;
import com.dordero.app.modules.permission.LoginPermissionCallback;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.fragments.sub.share.ShareFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.modules.dataservice.LinkService;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ShareActivity extends ContainerActivity {
    /**
     * 待分享的内容
     */
    public static Object ShareInfo;
    /**
     * Created in getFragment, which gives it the current ShareInfo as its extra.
     */
    private ShareFragment mShareFragment;
    /**
     * Built in onCreate and handed to both Tencent result calls in onActivityResult.
     */
    private QQShareListener mQQShareListener;

    /**
     * 处理微信分享结果
     */
    @Override
    public void onMessage( IMessage message ) {
        super.onMessage( message );

        // Only the WxShareResultMessage header is handled here; every other message goes no
        // further than the base class.
        switch ( message.getHeader().name ) {
            case "WxShareResultMessage":
                // The body text is shown as a hint only when it is neither null nor empty, so a
                // result without text shows nothing.
                if ( message.getBody().body != null && !"".equals( message.getBody().body ) ) {
                    HintTool.hint( this, message.getBody().body );
                }
                // On success, finish runs 1500 ms later, so the hint stays on this screen until
                // then; a failed result leaves the panel open.
                if ( message.getBody().success ) {
                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500 );
                }
                break;
        }
    }

    /**
     * 分享入口, 提前判断分享item是否可分享, 不可分享的走个Alert, 否则直接分享
     */
    public static void share( final Activity context, final Object shareInfo ) {
        // All the sorting and dialog work below runs inside onPayingPermission, so nothing happens
        // unless GroupControl calls that method.
        GroupControl.getInstance().applyPermission( new LoginPermissionCallback() {
            @Override
            public void onPayingPermission() {
                ArrayList<IMCollectionItem> shareItems = new ArrayList<>();
                final ArrayList<IMCollectionItem> unshareableItems = new ArrayList();
                final ArrayList<IMCollectionItem> shareableItems = new ArrayList();


                //组合item
                if ( shareInfo != null ) {
                    // A collection is copied item by item into a new list, a single item becomes a
                    // one-element list, and any other object is cast to an ArrayList of items and
                    // used as the list itself.
                    if ( shareInfo instanceof IMCollection ) {
                        IMCollection collection = ( IMCollection ) shareInfo;
                        for ( int i = 0; i < collection.getItems().size(); i++ ) {
                            shareItems.add( collection.getItems().get( i ) );
                        }
                    } else if ( shareInfo instanceof IMCollectionItem ) {
                        IMCollectionItem collectionItem = ( IMCollectionItem ) shareInfo;
                        shareItems.add( collectionItem );
                    } else {
                        ArrayList<IMCollectionItem> collectionItems = ( ArrayList<IMCollectionItem> ) shareInfo;
                        shareItems = collectionItems;
                    }
                }

                //区分可分享与不可分享的item
                LinkService service = new LinkService();

                // The try/finally closes the LinkService even if a lookup throws.
                try {
                    for ( int i = 0; i < shareItems.size(); i++ ) {
                        IMCollectionItem collectionItem = shareItems.get( i );
                        boolean shareable = false;
                        // File items are judged by their asset and all other items by LinkService;
                        // a missing asset or a null resource id counts as shareable. For example,
                        // a file whose asset reports isShareable false goes to unshareableItems.
                        if ( "file".equals( collectionItem.getType() ) ) {
                            //资源类型为文件类型
                            if ( collectionItem.getAsset() == null || collectionItem.getAsset().isShareable() ) {
                                shareable = true;
                            }
                        } else {
                            shareable = ( collectionItem.getResourceId() == null || service.isShareable( collectionItem.getResourceId() ) );
                        }
                        if ( shareable ) {
                            shareableItems.add( collectionItem );
                        } else {
                            unshareableItems.add( collectionItem );
                        }
                    }
                } finally {
                    service.close();
                }

                //有不可分享的先弹窗提示
                if ( unshareableItems.size() > 0 ) {
                    String warning = String.format( ResourceTool.getString( R.string.SHARE_PRIVATE_FILES_ALERT ), unshareableItems.size(), shareableItems.size() );
                    new MaterialDialog.Builder( context )
                            .content( warning )
                            .cancelable( true )
                            .positiveText( R.string.OK )
                            .onPositive( new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick( @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Confirming when every item was blocked does nothing, so an
                                    // all-private selection never opens the panel.
                                    if ( shareableItems.size() > 0 ) {
                                        shareItems( context, shareableItems );
                                    }
                                }
                            } )
                            .negativeText( R.string.CANCEL )
                            .onNegative( new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick( @NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            } )
                            .show();
                } else {
                    // With nothing blocked, sharing starts at once, even when the list is empty.
                    shareItems( context, shareableItems );
                }
            }
        } );
    }


    /**
     * 启动sharepanel
     */
    private static void shareItems( final Activity context, final Object shareInfo ) {
        // SINGLE_TOP lets an existing ShareActivity at the top of the stack receive this intent
        // instead of a second instance being created.
        Intent intent = new Intent( context, ShareActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        // ShareInfo must be set before startActivity so that getFragment in the new activity reads
        // this list; a later call overwrites it for any panel built afterwards.
        ShareInfo = shareInfo;
        context.startActivity( intent );
        context.overridePendingTransition( R.anim.dialog_in, R.anim.immediate_in );
    }

    @Override
    protected Fragment getFragment() {
        // The fragment takes the static ShareInfo at creation, which shareItems stored just before
        // starting the activity.
        mShareFragment = new ShareFragment();
        mShareFragment.setExtra( ShareInfo );
        return mShareFragment;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The listener is created once per activity instance and reused for every share result.
        mQQShareListener = new QQShareListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     *进行分享结果回调
     */

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Every result is first offered to the Tencent SDK with the shared listener.
        Tencent.onActivityResultData( requestCode, resultCode, data, mQQShareListener );

        // For request code 10100 with one of the three listed result codes, the data is also
        // passed to handleResultData with the same listener.
        if ( requestCode == 10100 ) {
            if ( resultCode == 10103 || resultCode == 10104 || resultCode == 11103 ) {
                Tencent.handleResultData( data, mQQShareListener );
            }
        }
    }

    /**
     * QQ分享回调
     */

    private class QQShareListener implements IUiListener {


        /**
         * Cancel and error both show a hint, record a showcase revoke stat with the current
         * Utils.mShowCase uuid, and then call Utils.removeShowCase.
         */
        @Override
        public void onCancel() {
            HintTool.hint( ShareActivity.this, ResourceTool.getString(R.string.CANCEL ) );

            StatsParamGen.getInstance().localizeStatsParam(
                    "showcase",
                    "revoke",
                    Utils.mShowCase.uuid,
                    ""
            );
            Utils.removeShowCase();
        }

        @Override
        public void onError( UiError uiError ) {
            // Same stat and cleanup as onCancel, with the failure text as the hint.
            HintTool.hint( ShareActivity.this, ResourceTool.getString(R.string.ERROR_SHARE_FAILED ) );

            StatsParamGen.getInstance().localizeStatsParam(
                    "showcase",
                    "revoke",
                    Utils.mShowCase.uuid,
                    ""
            );
            Utils.removeShowCase();
        }

        @Override
        public void onComplete( Object o ) {
            // A completed share shows the success hint and, 1500 ms later, posts an
            // ActivityFinishMessage naming ShareActivity on the default EventBus rather than
            // calling finish, leaving the closing to whatever handles that message.
            HintTool.hint( ShareActivity.this, ResourceTool.getString(R.string.SHARE_SUCCESS ) );

            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post( new ActivityFinishMessage( ShareActivity.class ) );
                }
            }, 1500 );
        }
    }
}
