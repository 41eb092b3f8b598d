/*
 * Pushes locally recorded user changes to the server through OKHttpApi and updates the local store
 * to match each confirmed reply. Collection rows carry a status of "modified", "deleted" or
 * "created", and that status picks an update, delete or create request. Deleted uploads, unsent
 * notification reads and pending stats logs are each read from their own service and sent one
 * request per record. Each sync takes the SyncUserData class lock, so no two of them run at once.
 * syncToServer runs its pass on the shared thread pool, while the other methods run on the
 * caller's thread.
 */
package com.dordero.orbitframework.modules.sync;

import android.os.AsyncTask;
import android.util.Log;

import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.model.IMAnnouncement;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.model.IMStatsLog;
import com.dordero.orbitframework.model.IMUploads;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.modules.dataservice.NotificationService;
import com.dordero.orbitframework.modules.dataservice.StatsLogServiceEx;
import com.dordero.orbitframework.modules.dataservice.UploadsService;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Has only static methods; the class object itself is the lock that every sync below takes.
 */
public class SyncUserData {

    /**
     * Returns at once, because the collection pass runs later on ThreadPoolTool's default
     * executor; callers get no signal of when it ends or whether it worked.
     */
    public static void syncToServer(){

        AsyncTask<Void, Void, Void> remoteItem = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Taking the class lock inside the background task makes this pass wait for any
                // other sync that already holds the lock on another thread.
                synchronized (SyncUserData.class)
                {
                    Log.w("debug","同步本地数据库到线上 --------->");
                    CollectionService collectionService = new CollectionService();
                    try {

                        RealmResults<IMCollection> collections = collectionService.findAll();
                        OKHttpApi api = OKHttpApi.getInstance();

                        for (int i=0;i<collections.size();i++){
                            OkHttpResponse response = null;
                            // With no matching status the response stays null, so such rows,
                            // including ones already "synced", send no request.
                            if(collections.get(i).getStatus().equals("modified")){
                                Log.w("debug","同步modify数据  --------->");
                                response = api.updateCollectionOnServer(collections.get(i).getUuid(),collections.get(i).toJson());
                            }else if(collections.get(i).getStatus().equals("deleted")){
                                Log.w("debug","同步deleted数据  --------->");
                                response = api.deleteCollectionOnServer(collections.get(i).getUuid());
                            }else if(collections.get(i).getStatus().equals("created")){
                                Log.w("debug","同步created数据  --------->");
                                response = api.createCollectionOnServer(collections.get(i).toJson());
                            }else {
                                Log.w("debug","已同步");
                            }
                            if(response!=null&&response.success){
                                // Only a successful response marks the item synced, or removes it
                                // when it was deleted. Items with any
                                // other status leave the response null and are untouched.
                                if(collections.get(i).getStatus().equals("deleted")){
                                    collectionService.deleteRealById(collections.get(i).getUuid());
                                }else {
                                    collectionService.setStatus(collections.get(i).getUuid(),"synced");
                                }
                            }
                        }
                    } catch (IOException e) {
                        // The catch sits outside the loop, so one IOException ends the whole pass;
                        // rows not yet reached keep their status and are sent on a later sync.
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                    } finally {
                        // Runs whether the loop finishes or throws, so the service is closed in
                        // both cases.
                        collectionService.close();
                    }
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Only calls the superclass, so nothing is reported back on the UI thread.
                super.onPostExecute(aVoid);
            }
        };
        // Runs on the shared pool rather than AsyncTask's default serial executor.
        remoteItem.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());

    }

    /**
     * Same status dispatch as syncToServer, but run on the caller's thread and with a stricter
     * stop rule. A reply with success false ends the whole pass through return, while an exception
     * on one row is reported and the loop goes on to the next. For example, with three rows where
     * the second gets a failed reply, the first is set to synced, the second keeps its status, and
     * the third is never sent.
     */
    public static void syncCollectionToServe() {
        synchronized (SyncUserData.class) {
            Log.w("debug", "同步本地数据库到线上 --------->");
            CollectionService collectionService = new CollectionService();
            try {

                RealmResults<IMCollection> collections = collectionService.findAll();
                OKHttpApi api = OKHttpApi.getInstance();
                Log.w("debug", "此时精选集有 " + collections.size() + "个");
                for (int i = 0; i < collections.size(); i++) {
                    try {
                        OkHttpResponse response = null;
                        // Putting the literal first means a null status falls through to the final
                        // else branch instead of throwing.
                        if ("modified".equals(collections.get(i).getStatus())) {
                            Log.w("debug", "同步modify数据  --------->");
                            response = api.updateCollectionOnServer(collections.get(i).getUuid(), collections.get(i).toJson());
                            if (response != null && !response.success) {
                                Log.w("debug", "该次同步失败  --------->");
                                // The return is inside the outer try, so the finally block still
                                // closes the service.
                                return;
                            } else if (response != null && response.success) {
                                collectionService.setStatus(collections.get(i).getUuid(), "synced");
                            }
                        } else if ("deleted".equals(collections.get(i).getStatus())) {
                            Log.w("debug", "同步deleted数据  --------->");
                            response = api.deleteCollectionOnServer(collections.get(i).getUuid());
                            if (response != null && !response.success) {
                                Log.w("debug", "该次同步失败  --------->");
                                return;
                            } else if (response != null && response.success) {
                                // A confirmed delete removes the local row instead of marking it
                                // synced, so the delete is not sent again.
                                collectionService.deleteRealById(collections.get(i).getUuid());
                                Log.w("debug", "该次同步成功  --------->");
                            }
                        } else if ("created".equals(collections.get(i).getStatus())) {
                            Log.w("debug", "同步created数据  --------->");
                            response = api.createCollectionOnServer(collections.get(i).toJson());
                            if (response != null && !response.success) {
                                Log.w("debug", "该次同步失败  --------->");
                                return;
                            } else if (response != null && response.success) {
                                // Created rows are marked synced once the server accepts them, so
                                // the next pass sends no second create request.
                                collectionService.setStatus(collections.get(i).getUuid(), "synced");
                            }
                        } else {
                            Log.w("debug", "已同步");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The catch is inside the loop, so only this row is skipped and the
                        // remaining rows are still sent.
                        SentryTool.uploadErrorMessage(e);
                    }
                }
            } finally {
                collectionService.close();
            }
        }
    }

    /**
     * 同步删除的uploads
     */
    public static void syncUploadsToServer(){
        synchronized (SyncUserData.class)
        {
            UploadsService uploadsService = new UploadsService();

            try {
                // Only uploads that the service reports as deleted are sent. The first failed
                // reply ends the pass and leaves the rest for a later call.
                RealmResults<IMUploads> uploadses = uploadsService.findAllDeleted();
                OKHttpApi api = OKHttpApi.getInstance();

                // Logs the batch size before any request is made.
                Log.w("debug_upload","此时要删除的文件有 " + uploadses.size() + "个");

                for (int i=0;i<uploadses.size();i++){
                    try {
                        Log.w("debug_upload","同步uploads deleted数据  --------->");
                        OkHttpResponse response = api.deleteUploadsOnServer(uploadses.get(i).getUuid());

                        Log.w("debug_upload","response code : " + response.code);

                        if(response!=null&&!response.success){
                        Log.w("debug_upload","该次uploads同步失败  --------->");

                        return;
                        }else if(response!=null&&response.success){
                        Log.w("debug_upload","该次uploads同步成功  --------->");
                        // The confirmed delete leaves no local record to send again.
                        uploadsService.deleteRealById(uploadses.get(i).getUuid());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                    }
                }
            } finally {
                // Closes the service after a normal finish, an early return or an exception.
                uploadsService.close();
            }
        }
    }
    /**
     * Sends a read receipt for each announcement that the service reports as read but not yet
     * sent. A successful reply marks it sent, so it is not sent again. A failed reply stops the
     * pass, while an exception on one announcement is reported and skipped.
     */
    public static void syncNotification(){
        synchronized (SyncUserData.class)
        {
            NotificationService notificationService = new NotificationService();

            try {
                RealmResults<IMAnnouncement> announcements = notificationService.findAllUnsendRead();
                Log.w("debug_notification","announcements.size = " + announcements.size());
                OKHttpApi api = OKHttpApi.getInstance();

                for (int i=0;i<announcements.size();i++){
                    try {
                        OkHttpResponse response = api.readNotificationSync(announcements.get(i).getUuid());

                        Log.w("debug_notification","response code : " + response.code);
                        if(response!=null&&!response.success){
                            Log.w("debug_notification","该次notification同步失败  --------->");


                            return;
                        }else if(response!=null&&response.success){
                            // markSend is what keeps this announcement out of the unsent list on
                            // the next call.
                            notificationService.markSend(announcements.get(i).getUuid());
                            Log.w("debug_notification","该次notification同步成功  --------->");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                    }
                }
            } finally {
                // The service is closed on every exit path, including the early return.
                notificationService.close();
            }
        }
    }

    /**
     * Unlike the other syncs, a failed reply does not stop the loop, so each pending log is tried
     * once per call. Request parameters for each log come from StatsParamGen.generate. A log
     * leaves the pending set only through markedSend.
     */
    public  static void sendStats() {
        synchronized (SyncUserData.class) {
            OKHttpApi api = OKHttpApi.getInstance();
            OkHttpResponse response = null;
            StatsParamGen statsParamGen = StatsParamGen.getInstance();
            StatsLogServiceEx statsLogService = new StatsLogServiceEx();
            // findAll returns an ArrayList, so the loop works on a list built before any log is
            // sent.
            ArrayList<IMStatsLog> findAll = statsLogService.findAll();
            Log.w("app_life2", "此时数据库里面需要统计的数据有 " + findAll.size() + "个");
            for (int i = 0; i < findAll.size(); i++) {
                IMStatsLog temp = findAll.get(i);

                // Reset each time so that, when sendStats throws, the previous log's response is
                // not reused to mark this log.
                response = null;
                try {
                    response = api.sendStats(statsParamGen.generate(temp));
                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
                if (response != null)
                {
                    if (response.success) {
                        statsLogService.markedSend(temp);
                        // generate is called again here only to build the log line; the request
                        // was sent with the earlier call's result.
                        Log.w("send_stats", "param = " + statsParamGen.generate(temp));
                        Log.w("send_stats", "统计信息" + temp.getEvent_category() + "  " + temp.getEvent_action() + "   发送成功--------------->, respond = " + response.body);
                    } else {
                        Log.w("send_stats", "param = " + statsParamGen.generate(temp));
                        // Status 400 is treated as final and marked like a success, so such a log
                        // is not sent again. Any other failing code, such as 500, leaves it
                        // unmarked to be retried on the next call.
                        if(response.code == 400)
                        {
                            statsLogService.markedSend(temp);//返回400状态码时也标记为已发送
                            Log.w("send_stats", "统计信息" + temp.getEvent_category() + "  " + temp.getEvent_action() + "   发送失败--------------->, respond = " + response.body + " code = " + response.code);
                        }else{
                            Log.w("send_stats", "统计信息" + temp.getEvent_category() + "  " + temp.getEvent_action() + "   发送失败--------------->, respond = " + response.body);
                        }
                    }
                } else {
                    // A null response means the request threw or returned nothing, so the log
                    // stays unmarked and is retried on the next call.
                    Log.w("send_stats", "统计信息" + temp.getEvent_category() + "  " + temp.getEvent_action() + "   发送失败--------------->, respond = " + "null");
                }
            }
        }
    }

}
