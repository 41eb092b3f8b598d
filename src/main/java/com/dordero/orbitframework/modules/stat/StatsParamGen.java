/*
 * Records analytics events and builds the JSON payloads that describe them. Callers pick strings
 * from the nested Action, Category and Label constant classes and build a value string with
 * StatsValueFactory. They pass all four to localizeStatsParam, which stores an IMStatsLog on a
 * background executor through localizeStatsParamSync and can then post a SendStatsMessage on the
 * EventBus. generate later turns a stored IMStatsLog into the upload JSON, taking device fields
 * from the record or from OrbitCache.appInfo. One lazily created instance is shared through
 * getInstance.
 */
package com.dordero.orbitframework.modules.stat;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.message.SendStatsMessage;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMStats;
import com.dordero.orbitframework.model.IMStatsLog;
import com.dordero.orbitframework.modules.dataservice.StatsLogServiceEx;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsParamGen {

    /**
     * Holds the single instance once getInstance has run; stays null until then.
     */
    protected static StatsParamGen mInstance;
    private ArrayList<IMStats> mStatsList = new ArrayList<>();
    /**
     * Analytics tracker; localizeStatsParamSync forwards an event to it only while it is non-null.
     */
    private Tracker mTracker;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static StatsParamGen getInstance() {
        if (mInstance == null) {
            mInstance = new StatsParamGen();
        }
        return mInstance;
    }

    private StatsParamGen() {

    }

    /**
     * Shortcut that always asks for an immediate send, passing immediately = true.
     */
    public void localizeStatsParam(String category, String action, String label, String value) {
        localizeStatsParam(category, action, label, value, true);
    }

    /**
     * Does the work on the calling thread: stores the event as an IMStatsLog through a fresh
     * StatsLogServiceEx, then mirrors it to the tracker. The asynchronous overload calls this from
     * its background task; calling it directly runs the database write on whatever thread calls
     * it.
     */
    public void localizeStatsParamSync(final String category, final String action, final String label, final String value) {

        Log.w("app_life2", "统计信息   " +action + "写入数据库");
        // Each call stores a new record; nothing here checks whether the same event was already
        // stored.
        IMStatsLog statsItem = new IMStatsLog(category, action, label, value);
        StatsLogServiceEx statsLogServiceEx = new StatsLogServiceEx();
        statsLogServiceEx.add(statsItem);

        // The tracker hit always carries the value 1; the value string goes only to the stored
        // log.
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(1).build());
        }
        Log.w("app_life2", "统计信息   " +action + "写入数据库完成");
    }

    /**
     * Queues the write on ThreadPoolTool's default executor and returns at once. When immediately
     * is true, a SendStatsMessage is posted after the write finishes, so a subscriber reacting to
     * it finds the new record already stored. Nothing is recorded at all, not even locally, when
     * the application object is null or reports debug mode.
     */
    public void localizeStatsParam(final String category, final String action, final String label, final String value, final boolean immediately) {

        // A new task is built on every call because an AsyncTask instance can be executed only
        // once.
        AsyncTask<Void, Void, Void> remoteItem = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                // Runs off the main thread, so the database write does not hold up the caller.
                localizeStatsParamSync(category, action, label, value);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // onPostExecute runs only after doInBackground has returned, so the send request
                // is always posted after the write, never before it.
                if (immediately) {
                    EventBus.getDefault().post(new SendStatsMessage());
                }

                Log.w("Stats", "发送统计信息 完成" + action);
            }
        };

        // Guards the whole recording path: with no application object, or in debug mode, the task
        // is created but never executed.
        if (ContextDelegate.getInstance().getOrbitApplication() != null && !ContextDelegate.getInstance().getOrbitApplication().isDebug())
            remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());

    }

    // 产生 统计参数
    public JSONObject generate(IMStatsLog items) {
        // Builds the upload body for one stored event. A JSONException stops the filling midway;
        // it is reported through SentryTool and the partly filled object is still returned.
        JSONObject statsJsonObject = new JSONObject();

        try {
            // tenant_id and member_id are left out entirely when null or empty, rather than sent
            // as blank strings.
            if ((items.getTenant_id() != null) && (items.getTenant_id().length() > 0)) {
                statsJsonObject.put("tenant_id", items.getTenant_id());
            }

            if ((items.getMember_id() != null) && (items.getMember_id().length() > 0)) {
                statsJsonObject.put("member_id", items.getMember_id());
            }

            // An empty or null platform marks a record without device data, so the current device
            // details from OrbitCache.appInfo are used; a record with any non-empty platform sends
            // its own stored udid, version and network fields, even if OrbitCache now holds
            // different ones.
            if (items.getPlatform() == null || items.getPlatform().length() == 0) {
                statsJsonObject.put("udid", OrbitCache.appInfo.udid);
                statsJsonObject.put("channel", OrbitCache.appInfo.channel);
                statsJsonObject.put("platform", OrbitCache.appInfo.platform);
                statsJsonObject.put("ua", OrbitCache.appInfo.userAgent);
                statsJsonObject.put("app_version", OrbitCache.appInfo.app_version);
                statsJsonObject.put("device_brand", OrbitCache.appInfo.device_brand);
                statsJsonObject.put("device_model", OrbitCache.appInfo.device_model);
                statsJsonObject.put("os_version", OrbitCache.appInfo.os_version);
                statsJsonObject.put("device_resolution", OrbitCache.appInfo.device_resolution);
                statsJsonObject.put("network_access", OrbitCache.appInfo.network_access);
                statsJsonObject.put("network_carrier", OrbitCache.appInfo.network_carrier);
            } else {
                statsJsonObject.put("udid", items.getUdid());
                statsJsonObject.put("channel", items.getChannel());
                statsJsonObject.put("platform", items.getPlatform());
                statsJsonObject.put("ua", items.getUa());
                statsJsonObject.put("app_version", items.getApp_version());
                statsJsonObject.put("device_brand", items.getDevice_brand());
                statsJsonObject.put("device_model", items.getDevice_model());
                statsJsonObject.put("os_version", items.getOs_version());
                statsJsonObject.put("device_resolution", items.getDevice_resolution());
                statsJsonObject.put("network_access", items.getNetwork_access());
                statsJsonObject.put("network_carrier", items.getNetwork_carrier());
            }

            // With org.json, putting a null value removes the key instead of writing null, so any
            // field whose getter returns null here is simply absent from the output.
            statsJsonObject.put("ts", items.getTs());
            statsJsonObject.put("event_category", items.getEvent_category());
            statsJsonObject.put("event_action", items.getEvent_action());
            statsJsonObject.put("event_label", items.getEvent_label());
            // event_value is held as a JSON object string and is parsed back here so it is sent as
            // a nested object rather than a quoted string; null or empty becomes {}. A string that
            // is not a JSON object throws, which skips this put and leaves event_value out of the
            // result.
            if (items.getEvent_value() != null && items.getEvent_value().length() > 0) {
                statsJsonObject.put("event_value", new JSONObject(items.getEvent_value()));
            } else {
                statsJsonObject.put("event_value", new JSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }

        return statsJsonObject;
    }

    /**
     * Event action names. Some share a value: View and HomeView are both "view", and Delete and
     * DeleteByUser are both "delete", so a stored action cannot tell those pairs apart.
     */
    public static class Action {
        // User Actions
        public static final String IntroView = "intro_view";
        // Account Actions
        public static final String SignUp = "sign_up";
        public static final String SignIn = "sign_in";
        public static final String SignOut = "signout";
        public static final String ForgotPwd = "click_forgot_password";
        public static final String ResetPassword = "reset_password";
        public static final String CreateProfile = "create_profile";
        public static final String UpdateProfile = "update_profile";
        public static final String ViewProfile = "view_profile";
        public static final String VerifyMobile = "verify_mobile";
        public static final String UpdatePassword = "update_password";
        public static final String SetPassword = "set_password";
        public static final String InActiveWait = "waiting_for_activation";
        public static final String InActiveClick = "waiting_for_activation_go_website";
        public static final String SignInByPwd = "signin_by_password";
        public static final String SignInByMobile = "signin_by_mobile";
        public static final String ResetVerifyMobile = "reset_by_verify_mobile";
        // Useful Actions
        public static final String View = "view";
        public static final String Create = "create";
        public static final String Rename = "rename";
        public static final String Delete = "delete";
        public static final String Download = "download";
        public static final String Share = "share";
        public static final String AddItem = "add_item";
        public static final String RemoveItem = "remove_item";
        public static final String ReorderItems = "reorder_items";

        public static final String PlayVideo = "play_video";
        public static final String Start = "start";
        public static final String Exit = "exit";
        //信息中心
        public static final String ListByUpdated = "list_by_updated";
        public static final String ListByCreate = "list_by_created";
        public static final String Read = "read";
        public static final String MarkAllRead = "mark_all_as_read";

        public static final String HomeView = "view";
        public static final String Init = "init";
        public static final String Error = "error";
        //DocSouce
        public static final String CollectionMore = "more_collections";
        public static final String AssetMore = "more_assets";
        public static final String CollectionView = "view_collection";
        public static final String AssetView = "view_asset";
        //ChatterBox
        public static final String ArticleView = "view_article";
        public static final String ArticleMore = "more_articles";
        //MarketingSheet
        public static final String TrackView = "view_tracklog";
        public static final String TrackMore = "more_insights";
        //showcase
        public static final String ProductMore = "more_products";
        public static final String ProductView = "view_product";
        public static final String ViewShowcase = "view_showcase_";
        // 设置
        public static final String ChangeLanguage = "change_language";
        public static final String ChooseTeam = "choose_team";
        public static final String ViewHelp = "view_help";
        public static final String ViewAbout = "view_about";
        public static final String UpdatePushNotification = "update_push_notification";
        public static final String UpdateEmailTemplate = "update_email_template";
        public static final String CleanCache = "clean_cache";
        // 文档
        public static final String ViewedByPage = "viewed_by_page";
        public static final String ViewOriginal = "view_original";
        // 文档预览
        public static final String MsPreview = "preview";
        public static final String PreviewByOwner = "preview_by_owner";
        public static final String ByWechat = "by_wechat";
        public static final String ByMoment = "by_moment";
        public static final String ByQq = "by_qq";
        public static final String ByFb = "by_fb";
        public static final String ByTwitter = "by_twitter";
        public static final String ByQrcode = "by_qrcode";
        public static final String ByEmail = "by_email";
        public static final String CancelByUser = "cancel_by_user";
        public static final String DeleteByUser = "delete";
        // Revoke
        public static final String Revoke = "revoke";
        public static final String Reshare = "reshare";
        public static final String DownloadAll = "download_all";
        public static final String DownloadUpdates = "download_updates";
        public static final String DownloadManifest = "download_manifest";
        // Tips
        public static final String ViewTips = "tips_view";
        public static final String IgnoreTips = "tips_ignore";
        public static final String GotTips = "tips_gotit";

    }

    /**
     * Event category names. The constant named Category holds "catalog", and Category.SignIn is
     * "signin" while Action.SignIn is "sign_in", so the same word differs by class.
     */
    public static class Category {
        // USERS
        public static final String Misc = "misc";
        // Accounts
        public static final String Account = "account";
        public static final String SignUp = "signup";
        // Main Modules
        public static final String Home = "home";
        public static final String Asset = "asset";
        public static final String Folder = "folder";
        public static final String DownloadsIndex = "downloads_index";
        public static final String Sync = "sync";


        public static final String SignIn = "signin";
        public static final String App = "app";
        public static final String Downloads = "downloads";
        //DocSource
        public static final String Category = "catalog";
        public static final String Collection = "collection";
        //ChatterBox
        public static final String Announcement = "announcement";
        //MarketingSheet
        public static final String Insights = "insights";
        //showcase
        public static final String Showcase = "showcase";
        public static final String Share = "share";
        public static final String Documents = "documents";
        public static final String Collections = "collections";
    }

    /**
     * Label strings; SignIn and SignUp hold the same values as the Category constants of those
     * names.
     */
    public static class Label {
        // User Labels
        public static final String UID = "UID";
        public static final String USERNAME = "USERNAME";
        public static final String TEAM_DOMAIN = "TEAM_DOMAIN";

        public static final String ASSET_ID = "ASSET_ID";
        public static final String COLLECTION_ID = "COLLECTION_ID";

        // Downloads Labels
        public static final String Download_3d = "3d";
        public static final String Download_videos = "videos";
        public static final String Download_images = "images";
        public static final String Download_docs = "docs";
        public static final String Download_thumbnails = "thumbnails";
        public static final String SignIn = "signin";
        public static final String SignUp = "signup";
    }

    /**
     * Each builder returns a JSON object serialized to a string, the form generate parses back
     * from event_value. Most catch JSONException, report it through SentryTool and return whatever
     * was put before the failure. Time fields use startAt in epoch milliseconds and duration in
     * whole seconds unless noted.
     */
    public static class StatsValueFactory {

        //开始统计信息
        public static String createStartValue(boolean awakeByNotification) {
            // notification is always written as an empty string; only the awake flag varies
            // between calls.
            JSONObject value = new JSONObject();
            try {
                value.put("awake_by_notification", awakeByNotification);

                value.put("notification", "");
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }

        //创建退出值
        public static String createExitValue(long startAt) {
            JSONObject value = new JSONObject();
            try {
                // Duration runs from startAt up to now and is truncated by integer division: a
                // start 2,999 ms ago gives 2.
                value.put("startAt", startAt);

                long duration = System.currentTimeMillis() - startAt;
                value.put("duration", duration / 1000l);
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }

        //创建退出值
        public static String createExitValue(long startAt, long endAt) {
            // Same shape as the one-argument form, but the caller fixes the end time, so the
            // result does not depend on when this runs. An endAt before startAt gives a negative
            // duration: -1,500 ms becomes -1, since Java division truncates toward zero.
            JSONObject value = new JSONObject();
            try {
                value.put("startAt", startAt);

                long duration = endAt - startAt;
                value.put("duration", duration / 1000l);
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }

        //创建页面值查看
        public static String createViewPageValue(long startAt) {
            // Produces the same fields as createExitValue(startAt), startAt and elapsed whole
            // seconds up to now.
            JSONObject value = new JSONObject();
            try {
                value.put("startAt", startAt);

                long duration = System.currentTimeMillis() - startAt;
                value.put("duration", duration / 1000l);
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }

        //doc source
        public static String createViewFolderValue(long startAt, String category_name) {
            // Adds the folder name under "name"; a null name leaves that key out, since org.json
            // removes a key put with null.
            JSONObject value = new JSONObject();
            try {
                value.put("startAt", startAt);

                long duration = System.currentTimeMillis() - startAt;
                value.put("duration", duration / 1000l);

                value.put("name", category_name);

            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();

        }

        /**
         * Records which page of a file was viewed and for how long; page is written as given, with
         * no range check.
         */
        public static String createPdfPageValue(String file_name, int page, long startAt) {
            JSONObject value = new JSONObject();
            try {
                value.put("startAt", startAt);
                long duration = System.currentTimeMillis() - startAt;
                value.put("duration", duration / 1000);
                value.put("name", file_name);
                value.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }

        /**
         * -1 means the count is unknown and drops itemsCount; 0 and every other count are written,
         * so an empty collection still reports 0.
         */
        public static String createCollectionValue(String name, int itemCount) {
            JSONObject value = new JSONObject();
            try {
                value.put("name", name);
                if (itemCount != -1) {
                    value.put("itemsCount", itemCount);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }


        /**
         * Wraps any single key and value; if org.json rejects the pair, the error is reported and
         * the result is {}.
         */
        public static String createOneKeyValue(String key, Object value) {
            JSONObject o = new JSONObject();
            try {
                o.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return o.toString();
        }

        /**
         * Same fields as createViewFolderValue with the parameters in a different order. Its catch
         * only prints the stack trace and does not call SentryTool.
         */
        public static String createFilesViewValue(String name, long startAt) {
            JSONObject value = new JSONObject();
            try {
                value.put("startAt", startAt);
                long duration = System.currentTimeMillis() - startAt;
                value.put("duration", duration / 1000l);
                value.put("name", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return value.toString();
        }


        /**
         * Overload picked by argument type: the item's own toJson output is used whole, with no
         * try block around it.
         */
        public static String createCollectionValue(IMCollectionItem item) {
            JSONObject value = item.toJson();
            return value.toString();
        }

        /**
         * status is "ok" or "failed" from result, followed by timing, a context and the name.
         * context is "collection" only when the main activity exists and its current module equals
         * "Document" exactly; a missing activity, a null or empty module, or any other name gives
         * "asset", so "Documents" still yields "asset".
         */
        public static String createDownloadValue(boolean result, long startAt, String content) {
            JSONObject value = new JSONObject();
            try {
                if (result) {
                    value.put("status", "ok");
                } else {
                    value.put("status", "failed");
                }
                value.put("startAt", startAt);
                long duration = System.currentTimeMillis() - startAt;
                value.put("duration", duration / 1000);
                String context = "asset";
                if(ContextDelegate.getInstance().getMainActivity()!=null){
                    String currentModule = ContextDelegate.getInstance().getMainActivity().getCurrentModuleName();
                    if(currentModule!=null && !"".equals(currentModule)){
                        if(currentModule.equals("Document")){
                            context = "collection";
                        }
                    }
                }
                value.put("context", context);
                value.put("name", content);
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }

        /**
         * Offline variant with no status or context, only timing and a free-text message; a null
         * message leaves the key out.
         */
        public static String createDownloadOfflineValue(long startAt, String message) {
            JSONObject value = new JSONObject();
            try {
                value.put("startAt", startAt);
                long duration = System.currentTimeMillis() - startAt;
                value.put("duration", duration / 1000);
                value.put("message", message);
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }

        /**
         * Single-field builder; a null shareId leaves share_id out and gives {}.
         */
        public static String createShareValue(String shareId) {
            JSONObject value = new JSONObject();
            try {
                value.put("share_id", shareId);
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }

        /**
         * Single boolean under enable, so the key is always present.
         */
        public static String createNotifyPushValue(boolean enable) {
            JSONObject value = new JSONObject();
            try {
                value.put("enable", enable);
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }

        /**
         * Unlike the other builders, startAt is stored here in seconds, while duration is still
         * computed from the raw millisecond value: startAt 12,345,678 is written as 12,345. A null
         * message is sent as an empty string, so the key is always present.
         */
        public static String createSyncValue(boolean result, long startAt, String s) {
            JSONObject value = new JSONObject();
            try {
                value.put("startAt", startAt / 1000l);
                if (result) {
                    value.put("status", "ok");
                } else {
                    value.put("status", "failed");
                }

                long duration = System.currentTimeMillis() - startAt;
                value.put("duration", duration / 1000);
                if (s != null) {
                    value.put("message", s);
                } else {
                    value.put("message", "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }

        /**
         * Plain status and message pair; a null message becomes "", so both keys are always
         * written.
         */
        public static String createStatusValue(boolean result, String message) {
            JSONObject value = new JSONObject();
            try {
                if (result) {
                    value.put("status", "ok");
                } else {
                    value.put("status", "failed");
                }

                if (message != null) {
                    value.put("message", message);
                } else {
                    value.put("message", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }

        /**
         * Same shape as createStatusValue, but the second argument is stored under account instead
         * of message.
         */
        public static String createSignOutValue(boolean result, String message) {
            JSONObject value = new JSONObject();
            try {
                if (result) {
                    value.put("status", "ok");
                } else {
                    value.put("status", "failed");
                }

                if (message != null) {
                    value.put("account", message);
                } else {
                    value.put("account", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return value.toString();
        }

    }
}
