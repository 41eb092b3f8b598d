/*
 * Runs a share screen where the user picks a channel (email, wechat, qq, moment, qrcode, facebook,
 * twitter) from a popup menu, and each pick swaps in the child fragment registered under that tag.
 * The items to share come from mExtra and are filtered into mShareItems. That list is handed to
 * every child and replaced whenever a "ShareItemChange" message arrives. The send toolbar item or
 * a "BuildQrCode" message calls share(). share() asks the current child for an IMShare, posts it
 * to the server on a background executor, then on the main thread parses the returned showcase,
 * builds its public URL and acts according to the child's tag. Every registered child must be a
 * ShareCommonFragment, and the wechat, moment and qq children must be TencentShareFragment,
 * because share() and onMessage cast them.
 */
package com.dordero.app.view.fragments.sub.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.message.ActivityFinishMessage;
import com.dordero.app.message.QrShareMessage;
import com.dordero.app.message.ShowCaseUpdateMessage;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.activities.ShareActivity;
import com.dordero.app.view.activities.guide.GuideShareActivity;
import com.dordero.app.view.fragments.ContainerFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMShare;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.ShowCase;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.QQApiTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.toolkit.WxApiTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.NavigateGroup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container fragment whose children are keyed by channel tag. The current child's tag drives both
 * the header row and the channel action taken after a share.
 */
public class ShareFragment extends ContainerFragment {
    protected RelativeLayout mSelect;
    protected ImageView mIcon;
    protected TextView mType;
    protected ImageView mMenuLocation;
    protected ProgressDialog mProgressDialog;
    /**
     * Showcase parsed from the latest successful share response. share() resets it to null at its
     * start, and the channel branches read its shareId for stats.
     */
    private ShowCase mShowCase;
    /**
     * 标记ID
     */
    protected String mStatsLabelId;

    /**
     * Items that passed the shareable filter in initShareItem. onMessage may replace this
     * reference and hand the new list to every child.
     */
    protected ArrayList<IMCollectionItem> mShareItems = new ArrayList<>();

    @Override
    protected void bindView() {
        super.bindView();
        mSelect = (RelativeLayout) mRoot.findViewById(R.id.select);
        mIcon = (ImageView) mRoot.findViewById(R.id.icon);
        mType = (TextView) mRoot.findViewById(R.id.type);
        mMenuLocation = (ImageView) mRoot.findViewById(R.id.menu_location);
    }

    @Override
    protected String getTitleName() {
        return ResourceTool.getString(R.string.SHARE_TITLE);
    }

    /**
     * Sets the header icon and label for a channel tag, using the same tags that initView
     * registers. An unknown tag leaves the header as it was, and the method returns early if
     * either view was not found in bindView.
     */
    private void setShareType(String tag) {
        if (mIcon == null || mType == null) {
            return;
        }
        if ("email".equals(tag)) {
            mIcon.setImageResource(R.drawable.mail);
            mType.setText(ResourceTool.getString(R.string.SHARE_TO_EMAIL));
        } else if ("wechat".equals(tag)) {
            mIcon.setImageResource(R.drawable.wechat);
            mType.setText(ResourceTool.getString(R.string.SHARE_TO_WECHAT_FRIENDS));
        } else if ("qq".equals(tag)) {
            mIcon.setImageResource(R.drawable.qq);
            mType.setText(ResourceTool.getString(R.string.SHARE_TO_QQ));
        } else if ("moment".equals(tag)) {
            mIcon.setImageResource(R.drawable.moment);
            mType.setText(ResourceTool.getString(R.string.SHARE_TO_WECHAT_MOMENTS));
        } else if ("qrcode".equals(tag)) {
            mIcon.setImageResource(R.drawable.qr_code);
            mType.setText(ResourceTool.getString(R.string.SHARE_VIEW_QR));
        } else if ("facebook".equals(tag)) {
            mIcon.setImageResource(R.drawable.facebook);
            mType.setText(ResourceTool.getString(R.string.SHARE_TO_FB));
        } else if ("twitter".equals(tag)) {
            mIcon.setImageResource(R.drawable.twitter);
            mType.setText(ResourceTool.getString(R.string.SHARE_TO_TWITTER));
        }
    }

    @Override
    protected void bindListener() {
        if (mSelect != null) {
            mSelect.setOnClickListener(new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    // The popup is anchored on mMenuLocation, not on the row that was tapped.
                    PopupMenu popupMenu = new PopupMenu(mContext, mMenuLocation);

                    try {
                        // Reads PopupMenu's private mPopup field by reflection so the helper can
                        // be told to show item icons. If the field is missing or has another type,
                        // the exception is printed and reported, and the menu still opens.
                        Field mFieldPopup = popupMenu.getClass().getDeclaredField("mPopup");
                        mFieldPopup.setAccessible(true);
                        MenuPopupHelper mPopup = (MenuPopupHelper) mFieldPopup.get(popupMenu);
                        mPopup.setForceShowIcon(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                    }

                    // The menu resource depends on the stored "currentLanguage" setting. Only the
                    // exact value "English" picks the English variant; any other value, including
                    // null, uses the default menu.
                    if ("English".equals(OrbitConfig.getString("currentLanguage"))) {
                        popupMenu.getMenuInflater().inflate(R.menu.share_menu_english, popupMenu.getMenu());
                    } else {
                        popupMenu.getMenuInflater().inflate(R.menu.share_menu, popupMenu.getMenu());
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Send is made visible again on every pick because choosing the QR
                            // channel hides it. Each branch then updates the header and swaps in
                            // the child with the matching tag. An id that matches no branch still
                            // re-shows send.
                            if (mToolBar != null) {
                                mToolBar.getMenu().findItem(R.id.send).setVisible(true);
                            }
                            if (item.getItemId() == R.id.email) {
                                setShareType("email");
                                changeFragment("email");
                            } else if (item.getItemId() == R.id.wechat) {
                                setShareType("wechat");
                                changeFragment("wechat");
                            } else if (item.getItemId() == R.id.qq) {
                                setShareType("qq");
                                changeFragment("qq");
                            } else if (item.getItemId() == R.id.moment) {
                                setShareType("moment");
                                changeFragment("moment");
                            } else if (item.getItemId() == R.id.qr) {
                                setShareType("qrcode");
                                changeFragment("qrcode");
                                if (mToolBar != null) { // 二维码不需要按钮
                                    mToolBar.getMenu().findItem(R.id.send).setVisible(false);
                                }
                            } else if (item.getItemId() == R.id.facebook) {
                                setShareType("facebook");
                                changeFragment("facebook");
                            } else if (item.getItemId() == R.id.twitter) {
                                setShareType("twitter");
                                changeFragment("twitter");
                            }
                            // Returning true marks the menu click as handled.
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }
    }

    @Override
    protected void initView() {
        // initShareItem must run before registration, because each child receives mShareItems
        // through setExtra at this point. The email child is shown first.
        super.initView();
        initShareItem();
        registerFragment("email", new EmailShareFragment().setExtra(mShareItems));
        registerFragment("wechat", new WeChatShareFragment().setExtra(mShareItems));
        registerFragment("qq", new QQShareFragment().setExtra(mShareItems));
        registerFragment("moment", new MomentShareFragment().setExtra(mShareItems));
        registerFragment("qrcode", new QrShareFragment().setExtra(mShareItems));
        registerFragment("facebook", new FacebookShareFragment().setExtra(mShareItems));
        registerFragment("twitter", new TwitterShareFragment().setExtra(mShareItems));
        changeFragment("email");

        sendShowGuideMessage();
    }

    @Override
    protected Class<?> getShowGuideClass() {
        return GuideShareActivity.class;
    }

    @Override
    protected int getContainerID() {
        return R.id.detail_fragment_container;
    }

    @Override
    protected int getNavGroupID() {
        // Channel switching goes through the popup menu, so onCheckedChanged below does nothing;
        // the navigate group id returned here is -1.
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_fragment;
    }

    @Override
    public void onCheckedChanged(NavigateGroup group, int checkedId) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Accepts mExtra in three shapes: an IMCollection, whose items are copied and whose uuid
     * becomes mStatsLabelId; a single IMCollectionItem; or anything else, taken as the item list
     * itself. A null extra leaves mShareItems empty and mStatsLabelId unset.
     */
    protected void initShareItem() {
        ArrayList<IMCollectionItem> shareItems = new ArrayList<>();
        if (mExtra != null) {
            if (mExtra instanceof IMCollection) {
                IMCollection collection = (IMCollection) mExtra;
                mStatsLabelId = collection.getUuid();

                Log.w("debug", "size = " + collection.getItems().size());

                for (int i = 0; i < collection.getItems().size(); i++) {
                    shareItems.add(collection.getItems().get(i));
                }
            } else if (mExtra instanceof IMCollectionItem) {
                IMCollectionItem collectionItem = (IMCollectionItem) mExtra;
                shareItems.add(collectionItem);
            } else {
                // Any other extra is cast straight to the list type; a value that is not an
                // ArrayList throws ClassCastException here.
                shareItems = (ArrayList<IMCollectionItem>) mExtra;
            }

            // Drops only items of type "file" whose asset exists and is not shareable. Files
            // without an asset and non-file items are kept. Example: a shareable file, an
            // unshareable file and a non-file item leave two entries.
            for (int i = 0; i < shareItems.size(); i++) {
                IMCollectionItem collectionItem = shareItems.get(i);

                if ("file".equals(collectionItem.getType())
                        && collectionItem.getAsset() != null
                        && !collectionItem.getAsset().isShareable()) {
                    continue;
                }
                // Kept items are appended to the existing mShareItems list.
                mShareItems.add(collectionItem);
            }
        }
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        // Two message names are handled: "BuildQrCode" runs a share, and "ShareItemChange" swaps
        // the item list. Other names are left to the base class.
        switch (message.getHeader().name) {
            case "BuildQrCode":
                share();
                break;
            case "ShareItemChange":
                // The field now points at the list from the message body, so the new list must be
                // pushed to each registered child below. Until then, the children would keep their
                // old list.
                mShareItems = (ArrayList<IMCollectionItem>) message.getBody().extra;

                HashMap<String, Fragment> map = mOrbitFragmentManager.getAllFragment();

                Iterator<Map.Entry<String, Fragment>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Fragment> entry = iter.next();
                    // Every registered fragment is cast to ShareCommonFragment; a child of any
                    // other type would throw ClassCastException here.
                    ShareCommonFragment fragment = (ShareCommonFragment) entry.getValue();
                    fragment.setExtra(mShareItems);
                }

                if (mToolBar != null) {
                    MenuItem item = mToolBar.getMenu().findItem(R.id.send);
                    if (item != null) {
                        // Send is shown only while at least one item is selected. Example:
                        // deselecting the last item gives size 0 and hides send. A non-empty list
                        // also shows send while the QR channel is current.
                        item.setVisible(mShareItems.size() != 0);
                    }
                }

                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Log.w("debug", "ShareFragment onCreateOptionsMenu");

        // Clearing first stops items from other inflations stacking up with share_fragment_menu,
        // which supplies the send item looked up elsewhere.
        menu.clear();

        inflater.inflate(R.menu.share_fragment_menu, menu);
    }

    /**
     * Picks the host from the "environment" setting. Only the exact value "development" gives the
     * http development host; anything else, including null, gives the https host. The showcase id
     * is appended after a slash.
     */
    private String getShowcaseUrl(String showCaseId) {

        String url;
        String environment = OrbitConfig.getString("environment");
        if ("development".equals(environment)) {
            url = "http://share.showcase-dev.example/" + showCaseId;
        }  else {
            url = "https://share.showcase.example/" + showCaseId;
        }
        return url;
    }

    /**
     * Both the static Utils.mShowCase and the field are cleared first, so a failed request leaves
     * no stale showcase behind. Nothing happens when there is no current child.
     */
    protected void share() {
        Log.w("debug", "send");
        Utils.mShowCase = null;
        mShowCase = null;

        final Fragment fragment = mOrbitFragmentManager.getCurrentFragment();
        if (fragment != null) {
            // The child is captured as final before the request. The callback therefore acts on
            // the channel that was current when send was pressed, even if the user switches later.
            // A null IMShare shows the ERROR_SHARE_NO_EMAIL hint and sends nothing.
            final IMShare shareInfo = ((ShareCommonFragment) fragment).createShare();

            if (shareInfo != null) {
                // A new dialog is created and stored on each call; onPostExecute dismisses it
                // whatever the outcome.
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage(ResourceTool.getString(R.string.SHARE_PROCESSING));
                mProgressDialog.show();

                AsyncTask<Void, Void, OkHttpResponse> remoteItem = new AsyncTask<Void, Void, OkHttpResponse>() {
                    @Override
                    protected OkHttpResponse doInBackground(Void... params) {
                        OKHttpApi api = OKHttpApi.getInstance();
                        OkHttpResponse response = null;
                        try {
                            response = api.share(shareInfo.toJson());
                        } catch (IOException e) {
                            e.printStackTrace();
                            SentryTool.uploadErrorMessage(e);
                        }
                        return response;
                    }

                    @Override
                    protected void onPostExecute(OkHttpResponse response) {
                        super.onPostExecute(response);

                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        // The user has left the screen meanwhile: there is nothing left to show.
                        if (getActivity() == null) {
                            return;
                        }

                        if (response != null) {
                            if (response.success) {
                                JSONObject showcaseObject;
                                // url stays empty when the showcase lacks "_id"; the channel
                                // actions below still run with the empty string. A body without a
                                // showcase counts as a failed share.
                                String url = "";
                                try {
                                    showcaseObject = new JSONObject(response.body);
                                    // Only the first entry of the "showcases" array is used. The
                                    // ShowCase is built before the URL, so its shareId is ready
                                    // for every stats call below.
                                    JSONObject showcase = showcaseObject.getJSONArray("showcases").getJSONObject(0);
                                    mShowCase = new ShowCase(showcase);

                                    // Collection stats are recorded only when initShareItem
                                    // received an IMCollection with a non-empty uuid.
                                    if (mStatsLabelId != null && !"".equals(mStatsLabelId)) {
                                        StatsParamGen.getInstance().localizeStatsParam("collection", "share",
                                                mStatsLabelId, StatsParamGen.StatsValueFactory.createOneKeyValue("share_id", mShowCase.shareId));
                                    }

                                    if (showcase.has("_id")) {
                                        url = getShowcaseUrl(showcase.getString("_id"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SentryTool.uploadErrorMessage(e);
                                    HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_SHARE_FAILED));
                                    return;
                                }

                                // Channel actions dispatch on the tag of the captured child. For
                                // qrcode, the URL is posted on the EventBus as a QrShareMessage
                                // for whoever listens.
                                if ("qrcode".equals(fragment.getTag())) {
                                    EventBus.getDefault().post(new QrShareMessage(url));
                                } else if ("facebook".equals(fragment.getTag())) {
                                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(android.content.Intent.EXTRA_TEXT, url);

                                    // Queries activities that accept plain-text ACTION_SEND. The
                                    // first one whose lowercased package name starts with the app
                                    // prefix is pinned with setPackage.
                                    boolean facebookAppFound = false;
                                    List<ResolveInfo> matches = ContextDelegate.getInstance().getApplication().getPackageManager().queryIntentActivities(intent, 0);
                                    for (ResolveInfo info : matches) {
                                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                                            intent.setPackage(info.activityInfo.packageName);
                                            facebookAppFound = true;
                                            break;
                                        }
                                    }


                                    // Without a matching app, a view intent opens the web sharer
                                    // page with the showcase URL added to its query. Stats are
                                    // recorded as a success before startActivity in both cases.
                                    if (!facebookAppFound) {
                                        String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + url;
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));

                                    }

                                    StatsParamGen.getInstance().localizeStatsParam(
                                            "share", "by_fb", mShowCase.shareId,
                                            StatsParamGen.StatsValueFactory.createStatusValue(true, ""));

                                    startActivity(intent);

                                } else if ("twitter".equals(fragment.getTag())) {
                                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(android.content.Intent.EXTRA_TEXT, url);

                                    // Same lookup as the facebook branch, with the twitter package
                                    // prefix; the web fallback puts the URL in the tweet text
                                    // parameter.
                                    boolean twitterAppFound = false;
                                    List<ResolveInfo> matches = ContextDelegate.getInstance().getApplication().getPackageManager().queryIntentActivities(intent, 0);
                                    for (ResolveInfo info : matches) {
                                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter.android")) {
                                            intent.setPackage(info.activityInfo.packageName);
                                            twitterAppFound = true;
                                            break;
                                        }
                                    }


                                    if (!twitterAppFound) {
                                        String sharerUrl = "https://twitter.com/intent/tweet?text=" + url;
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));

                                    }

                                    StatsParamGen.getInstance().localizeStatsParam(
                                            "share", "by_twitter", mShowCase.shareId,
                                            StatsParamGen.StatsValueFactory.createStatusValue(true, ""));

                                    startActivity(intent);

                                } else if ("wechat".equals(fragment.getTag()) || "moment".equals(fragment.getTag())) {
                                    // The showcase and the channel tag are stored in shared static
                                    // Utils fields before the request goes out. isMomentShare
                                    // picks both the stats label and the flag passed to sendReq.
                                    Utils.mShowCase = mShowCase;
                                    boolean isMomentShare = "moment".equals(fragment.getTag());
                                    Utils.mWxType = fragment.getTag();

                                    StatsParamGen.getInstance().localizeStatsParam(
                                            "share", isMomentShare ? "by_moment" : "by_wechat", Utils.mShowCase.shareId,
                                            StatsParamGen.StatsValueFactory.createStatusValue(true, ""));

                                    TencentShareFragment tencentShareFragment = (TencentShareFragment) fragment;
                                    // The wechat request takes the thumbnail from
                                    // getShareThumbnail, while the qq branch below passes
                                    // getShareThumbnailUrl instead.
                                    WxApiTool.getInstance().sendReq(url, shareInfo.getSubject(), shareInfo.getContent(), tencentShareFragment.getShareThumbnail(), isMomentShare);
                                } else if ("qq".equals(fragment.getTag())) {
                                    // Only the showcase is stored in Utils here; Utils.mWxType is
                                    // left unchanged.
                                    Utils.mShowCase = mShowCase;

                                    StatsParamGen.getInstance().localizeStatsParam(
                                            "share", "by_qq", Utils.mShowCase.shareId,
                                            StatsParamGen.StatsValueFactory.createStatusValue(true, ""));

                                    TencentShareFragment tencentShareFragment = (TencentShareFragment) fragment;
                                    QQApiTool.getInstance().share(getActivity(), url, shareInfo.getSubject(), shareInfo.getContent(), tencentShareFragment.getShareThumbnailUrl());
                                } else if ("email".equals(fragment.getTag())) {
                                    // ShareActivity is closed through an ActivityFinishMessage
                                    // posted 1500 ms later. The success hint below is shown before
                                    // that message fires.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            EventBus.getDefault().post(new ActivityFinishMessage(ShareActivity.class));
                                        }
                                    }, 1500);
                                }
                                // A second check by the current child's class, not by the captured
                                // tag. Only the email and QR children get a success hint and stats
                                // here.
                                if (mOrbitFragmentManager.getCurrentFragment() instanceof EmailShareFragment) {
                                    HintTool.hint(getActivity(), ResourceTool.getString(R.string.SHARE_SUCCESS));
                                    StatsParamGen.getInstance().localizeStatsParam(
                                            "share", "by_email", mShowCase.shareId,
                                            StatsParamGen.StatsValueFactory.createStatusValue(true, ""));

                                } else if (mOrbitFragmentManager.getCurrentFragment() instanceof QrShareFragment) {
                                    HintTool.hint(getActivity(), ResourceTool.getString(R.string.SHARE_GENERATE_QR));
                                    StatsParamGen.getInstance().localizeStatsParam(
                                            "share", "by_qrcode", mShowCase.shareId,
                                            StatsParamGen.StatsValueFactory.createStatusValue(true, ""));
                                }

                                // Posted after every successfully parsed share, whatever the
                                // channel.
                                EventBus.getDefault().post(new ShowCaseUpdateMessage());
                            } else {
                                HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_SHARE_FAILED));
                            }
                        } else {
                            HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_SHARE_FAILED));
                            Log.w("share", "分享失败");
                        }
                    }
                };
                remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
            } else {
                HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_SHARE_NO_EMAIL));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only send starts a share, yet true is returned for every item, so no other item is
        // passed on.
        if (item.getItemId() == R.id.send) {
            share();
        }
        return true;
    }
}
