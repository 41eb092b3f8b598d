/*
 * Shows the tracking details of one shared showcase, passed in as mExtra, as a header of
 * per-action counters plus a container of child fragments. getLayoutId picks the email or plain
 * layout by channel, bindView finds the counter views, and initView loads the cached copy of the
 * showcase in the background. That copy registers six child fragments keyed by Event names, fills
 * the counters and shows the all-records list; checkUpdate then fetches the server copy, writes it
 * to the same cache key and refreshes only the counters. Selecting a counter swaps the child
 * fragment and logs a stat, and the options menu revokes, previews or reshares the showcase.
 */
package com.dordero.app.view.fragments.sub.trace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.message.InvokeShowcaseMessage;
import com.dordero.app.view.activities.QrCodeShowActivity;
import com.dordero.app.view.activities.WebBrowseActivity;
import com.dordero.app.view.activities.guide.GuideTraceDetailActivity;
import com.dordero.app.view.fragments.ContainerFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.ShowCase;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.ImageLoaderTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.toolkit.WxApiTool;
import com.dordero.orbitframework.widget.NavigateGroup;
import com.dordero.orbitframework.widget.TraceTabView;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TraceDetailFragment extends ContainerFragment {

    protected RelativeLayout mAllRecordText;
    protected TextView mFindAllText;
    protected View mEmailLayout;

    protected TraceTabView mEmailTraceTabView;
    protected TraceTabView mVisitTraceTabView;
    protected TraceTabView mFileReadTraceTabView;
    protected TraceTabView mDownloadTraceTabView;
    protected TraceTabView mReshareTraceTabView;

    /**
     * Id of the navigation entry last handled by onCheckedChanged; -1 means none yet, so the first
     * selection is always processed.
     */
    protected int mCurrentCheckedId = -1;

    /**
     * Keys under which initView registers the child fragments and which changeFragment later uses
     * to show one of them.
     */
    public static class Event {
        public static String email_read_receipt = "email_read_receipt";
        public static String visit = "visit";
        public static String reshare = "reshare";
        public static String download_file = "download_file";
        public static String viewContent = "viewContent";
        public static String findall = "findall";
    }

    /**
     * Suffixes appended to "view_showcase_" when onCheckedChanged logs which counter was opened.
     */
    public static class ActionType {
        public static String emailRead = "emailRead";
        public static String visit = "visit";
        public static String viewContent = "viewContent";
        public static String downloadFile = "downloadFile";
        public static String reshare = "reshare";

    }

    /**
     * A non-empty recipient always wins; otherwise the share channel picks a localized label, and
     * an unrecognized channel gives an empty title. For example, a recipient of null with channel
     * "qrcode" gives the QR-code label.
     */
    private String formatTitle(ShowCase item) {
        String title = "";
        if (item.recipient != null && item.recipient.length() > 0) {
            title = item.recipient;
        } else if ("email".equals(item.channel)) {
            title = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_EMAIL);
        } else if ("qq".equals(item.channel)) {
            title = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_QQ);
        } else if ("wechat".equals(item.channel)) {
            title = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_WECHAT);
        } else if ("moment".equals(item.channel)) {
            title = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_URL);
        } else if ("qrcode".equals(item.channel)) {
            title = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_QR);
        }
        return title;
    }

    /**
     * Empty when no ShowCase was passed in, otherwise the same title formatTitle builds.
     */
    @Override
    protected String getTitleName() {
        String title = "";
        if (mExtra instanceof ShowCase) {
            ShowCase item = (ShowCase) mExtra;

            if (item != null) {

                title = formatTitle(item);
            }
        }
        return title;
    }

    @Override
    protected void bindView() {
        super.bindView();
        mAllRecordText = (RelativeLayout) mRoot.findViewById(R.id.find_all_record);
        mFindAllText = (TextView) mRoot.findViewById(R.id.find_all_text);

        mEmailLayout = mRoot.findViewById(R.id.email_layout);
        mEmailTraceTabView = (TraceTabView) mRoot.findViewById(R.id.email_tab_view);
        mVisitTraceTabView = (TraceTabView) mRoot.findViewById(R.id.visit_tab_view);
        mFileReadTraceTabView = (TraceTabView) mRoot.findViewById(R.id.file_read_tab_view);
        mDownloadTraceTabView = (TraceTabView) mRoot.findViewById(R.id.download_tab_view);
        mReshareTraceTabView = (TraceTabView) mRoot.findViewById(R.id.reshare_tab_view);
    }

    @Override
    protected void initView() {
        super.initView();


        // The find-all label exists only in some layouts, hence the null check before tinting it.
        if (mFindAllText != null) {
            mFindAllText.setTextColor(AppInfoTool.getViColor());
        }

        // Show the locally cached showcase first, then refresh it from the server
        AsyncTask<Void, Void, ShowCase> remoteItem = new AsyncTask<Void, Void, ShowCase>() {

            @Override
            protected ShowCase doInBackground(Void... params) {

                ShowCase item = null;
                if (mExtra != null) {
                    item = (ShowCase) mExtra;
                    try {
                        // This key must match the one checkUpdate writes, or the cached copy will
                        // never be found here.
                        String cacheKey = OrbitCache.apiBase + "/share/" + item.shareId + "/showcase/" + item.uuid;
                        MapService cache = new MapService();
                        try {
                            String value = cache.get(cacheKey);
                            // On a cache miss the passed-in showcase is used unchanged.
                            if (value != null) {
                                item = new ShowCase(new JSONObject(value));
                            }
                        } finally {
                            cache.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                    }
                }
                return item;
            }

            @Override
            protected void onPostExecute(ShowCase result) {
                super.onPostExecute(result);
                registerFragment(Event.findall, new TraceAllFragment().setExtra(result));
                registerFragment(Event.email_read_receipt, new TraceEmailOpenFragment().setExtra(result));
                registerFragment(Event.download_file, new TraceDownloadFragment().setExtra(result));
                registerFragment(Event.viewContent, new TraceFileReadFragment().setExtra(result));
                registerFragment(Event.visit, new TraceVisitFragment().setExtra(result));
                registerFragment(Event.reshare, new TraceReshareFragment().setExtra(result));
                initTab(result);
                changeFragment(Event.findall);
                // The server refresh starts only after registration and the first initTab, so its
                // result always lands on counters that are already filled.
                checkUpdate();
            }
        };
        remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
        // The guide message is sent right away, without waiting for the background load.
        sendShowGuideMessage();
    }

    private void checkUpdate() {
        AsyncTask<Void, Void, ShowCase> remoteItem = new AsyncTask<Void, Void, ShowCase>() {

            @Override
            protected ShowCase doInBackground(Void... params) {

                ShowCase item = null;
                if (mExtra != null) {
                    item = (ShowCase) mExtra;
                    try {
                        // Same key format as initView: apiBase + "/share/" + shareId +
                        // "/showcase/" + uuid.
                        String cacheKey = OrbitCache.apiBase + "/share/" + item.shareId + "/showcase/" + item.uuid;
                        OkHttpResponse response = OKHttpApi.getInstance().getShowCase(item.shareId, item.uuid);
                        MapService cache = new MapService();
                        try {
                            if (response.success) {
                                // The raw body is cached before it is parsed, so a parse failure
                                // still leaves the new body in the cache while item keeps the
                                // passed-in copy.
                                cache.set(cacheKey, response.body);
                                item = new ShowCase(new JSONObject(response.body));
                            } else {
                                // An unsuccessful response returns null, which makes onPostExecute
                                // leave the counters as they are.
                                item = null;
                            }
                        } finally {
                            cache.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                    }
                }
                return item;
            }

            @Override
            protected void onPostExecute(ShowCase result) {
                super.onPostExecute(result);
                if (result != null) {
                    initTab(result);
                }
            }
        };
        remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    /**
     * Fills each counter from the showcase stats, showing "0" where a stat object is absent. For
     * example, a visit count of 3 shows "3" and activates that tab with 3, and 1 viewed file out
     * of 4 shows "1/4" on the file-read tab. The email row is shown only for the email channel.
     */
    private void initTab(ShowCase item) {
        if (item != null) {
            if (!"email".equals(item.channel)) {
                mEmailLayout.setVisibility(View.GONE);
            } else {
                mEmailLayout.setVisibility(View.VISIBLE);
            }
            int readCount = 0;
            if (item.stats.emailRead != null) {
                readCount += item.stats.emailRead.count;
                mEmailTraceTabView.setReadCount(String.valueOf(item.stats.emailRead.count));
                mEmailTraceTabView.setActive(item.stats.emailRead.count);
            } else {
                mEmailTraceTabView.setReadCount("0");
            }
            if (item.stats.visit != null) {
                readCount += item.stats.visit.count;
                mVisitTraceTabView.setReadCount(String.valueOf(item.stats.visit.count));
                mVisitTraceTabView.setActive(item.stats.visit.count);
            } else {
                mVisitTraceTabView.setReadCount("0");
            }
            int viewCount = item.getViewFileCount();
            readCount += viewCount;
            mFileReadTraceTabView.setReadCount(String.valueOf(viewCount) + "/" + item.getFileCount());
            mFileReadTraceTabView.setActive(viewCount);
            int downloadCount = item.getDownloadFileCount();
            readCount += downloadCount;
            mDownloadTraceTabView.setReadCount(String.valueOf(downloadCount));
            mDownloadTraceTabView.setActive(downloadCount);
            if (item.stats.reshare != null) {
                readCount += item.stats.reshare.count;
                mReshareTraceTabView.setReadCount(String.valueOf(item.stats.reshare.count));
                mReshareTraceTabView.setActive(item.stats.reshare.count);
            } else {
                mReshareTraceTabView.setReadCount("0");
            }
        }
    }

    @Override
    protected void bindListener() {
        // Tapping the all-records row clears the counter selection and swaps back to the
        // all-records child fragment.
        mAllRecordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigateGroup.clearCheck();
                changeFragment(Event.findall);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        int layoutId = R.layout.trace_detail_fragment_email;
        if (mExtra instanceof ShowCase) {
            ShowCase item = (ShowCase) mExtra;

            if (item != null) {
                layoutId = !"email".equals(item.channel) ? R.layout.trace_detail_fragment : R.layout.trace_detail_fragment_email;
            }
        }
        return layoutId;
    }

    @Override
    protected int getContainerID() {
        return R.id.detail_fragment_container;
    }

    @Override
    protected int getNavGroupID() {
        return R.id.nav_group;
    }

    @Override
    public void onCheckedChanged(NavigateGroup group, int checkedId) {
        // Re-selecting the entry already handled is ignored, so neither the fragment swap nor the
        // stat is repeated.
        if (checkedId != mCurrentCheckedId) {
            mCurrentCheckedId = checkedId;
            String actionType = "";
            if (checkedId == R.id.email_open_count) {
                Log.w("debug", "email_open_count click");
                String titleName = ResourceTool.getString(R.string.TRACKING_EMAIL_OPENED_COUNT);
                actionType = ActionType.emailRead;
                changeFragment(Event.email_read_receipt);
            } else if (checkedId == R.id.visit_count) {
                String titleName = ResourceTool.getString(R.string.TRACKING_VISIT_COUNT);
                actionType = ActionType.visit;
                changeFragment(Event.visit);
            } else if (checkedId == R.id.file_read_count) {
                String titleName = ResourceTool.getString(R.string.TRACKING_FILE_READ_COUNT);
                actionType = ActionType.viewContent;
                changeFragment(Event.viewContent);
            } else if (checkedId == R.id.download_count) {
                String titleName = ResourceTool.getString(R.string.TRACKING_DOWNLOAD_COUNT);
                actionType = ActionType.downloadFile;
                changeFragment(Event.download_file);
            } else if (checkedId == R.id.reshare_count) {
                String titleName = ResourceTool.getString(R.string.TRACKING_RESHARE_COUNT);
                actionType = ActionType.reshare;
                changeFragment(Event.reshare);
            }
            // The stat name is "view_showcase_" plus the action type, so picking the visit counter
            // logs "view_showcase_visit"; an id matching no branch leaves the suffix empty.
            if (mExtra instanceof ShowCase) {
                ShowCase item = (ShowCase) mExtra;

                if (item != null) {
                    StatsParamGen.getInstance().localizeStatsParam("showcase", "view_showcase_" + actionType, item.uuid, "");
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.trace_fragment_menu, menu);
        MenuItem wechatMenu = menu.findItem(R.id.share_wechat);
        // Both share entries start hidden and are shown only for the channels below.
        wechatMenu.setVisible(false);
        MenuItem momentsMenu = menu.findItem(R.id.share_moment);
        momentsMenu.setVisible(false);
        if (mExtra != null && mExtra instanceof ShowCase) {
            ShowCase item = (ShowCase) mExtra;

            // WeChat and moment shares offer both reshare entries; a QR-code share reuses the
            // WeChat entry, retitled, to show the QR code instead.
            if ("wechat".equals(item.channel) || "moment".equals(item.channel)) {
                wechatMenu.setTitle(ResourceTool.getString(R.string.RESHARE_TO_WECHAT_FRIENDS));
                wechatMenu.setVisible(true);
                momentsMenu.setVisible(true);
            } else if("qrcode".equals(item.channel)){
                wechatMenu.setTitle(ResourceTool.getString(R.string.SHARE_VIEW_QR));
                wechatMenu.setVisible(true);
                momentsMenu.setVisible(false);
            }
            else{
                wechatMenu.setVisible(false);
                momentsMenu.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.w("onOptionsItemSelected", "TraceDetailFragment");
        if (mExtra instanceof ShowCase) {
            final ShowCase showCase = (ShowCase) mExtra;
            if (showCase != null) {
                if (item.getItemId() == R.id.revoke) {
                    Log.w("debug", "revoke");

                    // Revoking asks for confirmation first; only the positive button sends the
                    // delete request, and the negative button does nothing.
                    new MaterialDialog.Builder(getActivity())
                            .content(ResourceTool.getString(R.string.TRACKING_REVOKE_HINT))
                            .positiveText(R.string.OK)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    AsyncTask<Void, Void, OkHttpResponse> remoteItem = new AsyncTask<Void, Void, OkHttpResponse>() {

                                        @Override
                                        protected OkHttpResponse doInBackground(Void... params) {

                                            OkHttpResponse result = null;
                                            try {
                                                result = OKHttpApi.getInstance().deleteShowCase(showCase.shareId, showCase.uuid);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                SentryTool.uploadErrorMessage(e);
                                            }
                                            return result;
                                        }

                                        @Override
                                        protected void onPostExecute(OkHttpResponse result) {
                                            super.onPostExecute(result);

                                            // A null result means the request threw an
                                            // IOException; it and an unsuccessful response are
                                            // both only logged, and the screen stays open.
                                            if (result != null) {
                                                if (result.success) {
                                                    Log.w("invoke", "撤销成功");
                                                    // On success other screens are told the showcase was
                                                    // revoked, the action is logged, and the main
                                                    // activity returns to the trace history.
                                                    EventBus.getDefault().post(new InvokeShowcaseMessage(showCase.uuid));

                                                    StatsParamGen.getInstance().localizeStatsParam("showcase", "revoke", showCase.uuid, "");

                                                    ContextDelegate.getInstance().getMainActivity().backToHistory("Trace");

                                                } else {
                                                    Log.w("invoke", "撤销失败");

                                                }
                                            } else {
                                                Log.w("invoke", "撤销失败");
                                            }
                                        }
                                    };
                                    remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
                                }
                            })
                            .negativeText(R.string.CANCEL)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            }).show();


                } else if (item.getItemId() == R.id.preview) {
                    Log.w("debug", "preview");
                    String url = getShowcaseUrl(showCase.uuid);
                    // The preview flag is added as a query string on the public showcase URL
                    // before opening it in the in-app browser.
                    url += "?preview=1";
                    if (showCase.subject != null) {
                        String title = showCase.subject;
                    }
                    WebBrowseActivity.openWithBrowser(getActivity(), url);
                    StatsParamGen.getInstance().localizeStatsParam("showcase", "preview_by_owner", showCase.uuid, StatsParamGen.StatsValueFactory.createOneKeyValue("url", url));
                } else if (item.getItemId() == R.id.share_wechat) {
                    // Channels other than WeChat and moment reach this entry only as the QR-code
                    // option, so the QR screen gets the share subject and URL.
                    if (!showCase.channel.equals("wechat") && !showCase.channel.equals("moment")) {
                        Intent intent = new Intent(getActivity(), QrCodeShowActivity.class);
                        intent.putExtra("title", showCase.subject);
                        intent.putExtra("url", getShowcaseUrl(showCase.uuid));
                        getActivity().startActivity(intent);
                    } else {
                        if (!BaseTool.isWeixinAvilible(mContext)) {
                            Log.w("share", "未安装微信");
                        } else {
                            // The last argument tells the WeChat request whether to post to
                            // moments; this entry sends false, the moment entry sends true.
                            WxApiTool.getInstance().sendReq(getShowcaseUrl(showCase.uuid), showCase.subject, getExtra(), getThumbnail(showCase), false);
                            StatsParamGen.getInstance().localizeStatsParam("showcase", "reshare", showCase.uuid, "");
                        }
                    }
                } else if (item.getItemId() == R.id.share_moment) {
                    if (!BaseTool.isWeixinAvilible(mContext)) {
                        Log.w("share", "未安装微信");
                    } else {
                        WxApiTool.getInstance().sendReq(getShowcaseUrl(showCase.uuid), showCase.subject, getExtra(), getThumbnail(showCase), true);
                        StatsParamGen.getInstance().localizeStatsParam("showcase", "reshare", showCase.uuid, "");
                    }
                }
            }
        }
        return true;
    }

    @Override
    public String getExtra() {
        String description = String.format(ResourceTool.getString(R.string.SHARE_WECHAT_DESCRIPTION), OrbitCache.personalInfo.profile.name, "");
        if (OrbitCache.teamInfo.company_name != null) {
            description = String.format(ResourceTool.getString(R.string.SHARE_WECHAT_DESCRIPTION), OrbitCache.personalInfo.profile.name, OrbitCache.teamInfo.company_name);
        }
        return description;
    }

    /**
     * The "environment" config value chooses the host: "development" gives the development host,
     * any other value the production host, with the uuid appended as the path.
     */
    public String getShowcaseUrl(String uuid) {
        String currentBuildType = OrbitConfig.getString("environment");
        String url;
        if ("development".equals(currentBuildType)) {
            url = "http://share.dev-showcase.example" + "/" + uuid;
        } else {
            url = "https://share.showcase.example" + "/" + uuid;
        }
        return url;
    }

    /**
     * Takes the thumbnail of the only content item, or the first item with a non-empty thumbnail
     * when there are several, for example the second of three when the first has none. If none is
     * found it falls back to the team logo. The image is loaded synchronously at 32x32, so this
     * runs on the calling thread, and it returns a mutable copy or null when loading fails.
     */
    public Bitmap getThumbnail(ShowCase showCase) {

        String mLocalLogo = "";
        if (showCase.content.size() == 1) {
            mLocalLogo = showCase.content.get(0).getItemThumbnail();
        } else if (showCase.content.size() > 1) {
            for (int i = 0; i < showCase.content.size(); i++) {
                mLocalLogo = showCase.content.get(i).getItemThumbnail();
                if (mLocalLogo != null && !"".equals(mLocalLogo)) {
                    break;
                }
            }
        }
        if (mLocalLogo == null || "".equals(mLocalLogo)) {
            mLocalLogo = OrbitCache.teamInfo.logo;
        }

        Bitmap bitmap = ImageLoaderTool.getInstance().loadImageSync(mLocalLogo, new ImageSize(32, 32));

        return bitmap == null ? null : bitmap.copy(bitmap.getConfig(), true);
    }

    @Override
    protected Class<?> getShowGuideClass() {
        return GuideTraceDetailActivity.class;
    }
}
