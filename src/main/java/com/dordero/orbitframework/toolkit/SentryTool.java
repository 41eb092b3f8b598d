/*
 * Builds Sentry events with the Raven client and sends them, either for a caught Throwable or for
 * a titled message with extra text. Both sending methods skip everything when no network is
 * available or the app runs in debug mode. Otherwise they gather tags from the package, the app
 * version and the user, team and device data cached in OrbitCache, copy them onto an EventBuilder
 * through addTags, and pass the built event to Raven.capture. The one-argument uploadErrorMessage
 * sends at WARNING level.
 */
package com.dordero.orbitframework.toolkit;

import android.util.Log;

import com.getsentry.raven.Raven;
import com.getsentry.raven.event.Event;
import com.getsentry.raven.event.EventBuilder;
import com.getsentry.raven.event.interfaces.ExceptionInterface;
import com.dordero.app.application.ContextDelegate;
import com.dordero.orbitframework.cache.OrbitCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SentryTool {
    public static void uploadErrorMessage(final Throwable ex, Event.Level level){
        if(!NetworkTool.isNetworkAvailable(ContextDelegate.getInstance().getApplication())
                || ContextDelegate.getInstance().isDebug()){
            return;
        }
        Log.e("uncaughtException", "Catch到出错，上传错误信息到Sentry");

        EventBuilder eventBuilder = new EventBuilder();
        eventBuilder.withLevel(level);

        HashMap<String,String> tags = new HashMap();
        tags.put("app_id",ContextDelegate.getInstance().getApplication().getPackageName());
        tags.put("app_version", AppInfoTool.getAppVersionName(ContextDelegate.getInstance().getApplication()));
        // Each user tag is added only when its source is non-null, so a missing uuid, profile or
        // name just leaves that tag out.
        if(OrbitCache.personalInfo!=null){
            if(OrbitCache.personalInfo.uuid!=null){
                tags.put("app_user_id",OrbitCache.personalInfo.uuid);
            }
            if(OrbitCache.personalInfo.profile!=null&&OrbitCache.personalInfo.profile.name!=null){
                tags.put("app_user_name",OrbitCache.personalInfo.profile.name);
            }
        }
        addTags(eventBuilder,tags);
        // The exception's message becomes the event message, and ExceptionInterface attaches the
        // throwable itself, so its exception details travel with the event.
        eventBuilder.withMessage(ex.getMessage());
        eventBuilder.withSentryInterface(new ExceptionInterface(ex));
        Raven.capture(eventBuilder.build());
        Log.e("uncaughtException", "Catch到出错，上传错误信息到Sentry完成");
    }

    public static void uploadErrorMessage(final Throwable ex){
        uploadErrorMessage(ex, Event.Level.WARNING);
    }

    /**
     * Copies every map entry onto the builder as a tag. Because the map is raw, keys and values
     * are cast to String, which holds for both callers since they only put String values.
     */
    private static void addTags(EventBuilder eventBuilder,HashMap tags){
        Iterator iter = tags.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String)entry.getKey();
            String val = (String)entry.getValue();
            eventBuilder.withTag(key,val);
        }
    }

    public static void uploadMessage(final String title,final String message,Event.Level level){
        if(!NetworkTool.isNetworkAvailable(ContextDelegate.getInstance().getApplication())
                || ContextDelegate.getInstance().isDebug()){
            return;
        }


        EventBuilder eventBuilder = new EventBuilder();
        eventBuilder.withLevel(level);

        HashMap<String,String> tags = new HashMap();
        tags.put("network_access", NetworkTool.getNetworkType(ContextDelegate.getInstance().getApplication()));

        if(OrbitCache.appInfo.network_carrier!=null){
            tags.put("network_carrier",OrbitCache.appInfo.network_carrier);
        }

        // Apart from udid, these tags are read without null checks, so profile and teamInfo must
        // be set whenever personalInfo is.
        if(OrbitCache.personalInfo!=null){
            tags.put("tenant_id",OrbitCache.personalInfo.tenantId);
            tags.put("member_id",OrbitCache.personalInfo.uuid);
            if(OrbitCache.appInfo.udid!=null){
                tags.put("udid",OrbitCache.appInfo.udid);
            }
            tags.put("tenant_domain", OrbitCache.teamInfo.domain);
            tags.put("member_name",OrbitCache.personalInfo.profile.name);
            tags.put("member_mobile",OrbitCache.personalInfo.profile.tel);
        }

        tags.put("ip",NetworkTool.getLocalIpAddress());
        tags.put("app_version",OrbitCache.appInfo.app_version);

        //默认是内部版本
        tags.put("channel","in-house");

        addTags(eventBuilder,tags);
        eventBuilder.withMessage(title);
        // The title becomes the event message, and the body goes into the event extras under the
        // key "message".
        eventBuilder.withExtra("message",message);
        Raven.capture(eventBuilder.build());
    }
}
