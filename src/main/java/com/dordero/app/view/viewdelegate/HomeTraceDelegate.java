/*
 * Binds a trace log entry to a home-list row that shows the avatar, share-channel icon, subject,
 * relative time, visitor and log text, and opens HomeTraceActivity when the row is tapped. The
 * click path builds the showcase locally from the log and passes it as JSON in the "showcase"
 * extra. getShowCase is a network route to the same screen: it fetches the showcase JSON on the
 * framework's default executor and parses it. Then it either opens HomeTraceActivity with the raw
 * response or calls setChecked("Trace") on the main activity.
 */
package com.dordero.app.view.viewdelegate;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.beans.TraceDataLog;
import com.dordero.app.view.activities.HomeTraceActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.ShowCase;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTraceDelegate implements ItemViewDelegate {

    /**
     * Supplied by the constructor, and used for TimeTool formatting and the unknown-visitor string
     * resource.
     */
    protected Context mContext;

    public HomeTraceDelegate(Context context){
        mContext = context;
    }

    @Override
    public void onCreated(ViewHolder holder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.home_trace_item;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return item instanceof TraceDataLog;
    }

    @Override
    public void convert(ViewHolder holder, Object o, int position) {
        if (o != null) {
            final TraceDataLog dataLog = (TraceDataLog) o;

            // A non-empty avatar string is passed to the holder as the image source, and a null or
            // empty one falls back to the bundled avatar drawable.
            if (dataLog.avatar != null && dataLog.avatar.length() > 0 ) {
                holder.setImageResource(R.id.avator, dataLog.avatar);
            } else {
                holder.setImageResource(R.id.avator, R.drawable.avatar);
            }

            // The channel view is made visible first and is hidden again only when the channel
            // matches none of the seven known names. Matching is exact and case-sensitive, so
            // "Email" hides the icon.
            if (dataLog.channel != null) {
                holder.setVisible(R.id.channel, true);
                if (dataLog.channel.equals("email")) {
                    holder.setImageResource(R.id.channel, R.drawable.mail);
                } else if (dataLog.channel.equals("wechat")) {
                    holder.setImageResource(R.id.channel, R.drawable.wechat);
                } else if (dataLog.channel.equals("moment")) {
                    holder.setImageResource(R.id.channel, R.drawable.moment);
                } else if (dataLog.channel.equals("qq")) {
                    holder.setImageResource(R.id.channel, R.drawable.qq);
                } else if (dataLog.channel.equals("qrcode")) {
                    holder.setImageResource(R.id.channel, R.drawable.qr_code);
                } else if (dataLog.channel.equals("facebook")) {
                    holder.setImageResource(R.id.channel, R.drawable.facebook);
                } else if (dataLog.channel.equals("twitter")) {
                    holder.setImageResource(R.id.channel, R.drawable.twitter);
                } else {
                    holder.setVisible(R.id.channel, false);
                }
            } else {
                holder.setVisible(R.id.channel, false);
            }

            // A null subject hides the view, but an empty string still shows it.
            if (dataLog.subject != null) {
                holder.setText(R.id.subject, dataLog.subject);
                holder.setVisible(R.id.subject, true);
            } else {
                holder.setVisible(R.id.subject, false);
            }
            // The value passed is elapsed milliseconds, not a timestamp: a log whose ts is 90,000
            // ms before now passes 90000 to TimeTool.
            String timeStr = TimeTool.timeFormat(mContext, System.currentTimeMillis() - dataLog.ts);
            holder.setText(R.id.trace_time, timeStr);
            String visitorTitle;
            // A null or empty visitor name falls back to the unknown-visitor string.
            if (dataLog.visitor != null && !"".equals(dataLog.visitor)) {
                visitorTitle = dataLog.visitor;
            } else {
                visitorTitle = mContext.getResources().getString(R.string.TRACKING_UNKOWN_VISITOR);
            }


            holder.setText(R.id.trace_title, visitorTitle);
            holder.setText(R.id.trace_content, dataLog.log);
            holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    if (dataLog != null) {
                        // The showcase is built from the log itself, so this path makes no network
                        // call, and its JSON form travels in the "showcase" extra.
                        ShowCase showCase = dataLog.createShowcase();
                        // The stat is keyed by the log's showcaseId, while the name comes from the
                        // built showcase's subject.
                        StatsParamGen.getInstance().localizeStatsParam("home", "view_tracklog", dataLog.showcaseId, StatsParamGen.StatsValueFactory.createOneKeyValue("name", showCase.subject));
                        Intent intent = new Intent(ContextDelegate.getInstance().getCurrentActivity(), HomeTraceActivity.class);
                        intent.putExtra("showcase", showCase.toJson().toString());
                        ContextDelegate.getInstance().getCurrentActivity().startActivity(intent);
                    } else {
                        ContextDelegate.getInstance().getMainActivity().setChecked("Trace");
                    }



                }
            });




        }
    }


    /**
     * Fetches a showcase by share id and uuid on an executor and then opens it; dataLog only
     * supplies the showcaseId for the stat event.
     */
    public void getShowCase(final TraceDataLog dataLog, final String uuid, final String shareId) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // Stays empty when an IOException is thrown, and onPostExecute handles that the
                // same as any other empty response.
                String response = "";
                try {
                    OkHttpResponse httpResponse = OKHttpApi.getInstance().getShowCaseIgnoreEtag(shareId, uuid);
                    Log.w("debug_home", "response  success : " + httpResponse.success + "  code : " + httpResponse.code + "  body : " + httpResponse.body);
                    // An unsuccessful first call triggers a second fetch from a URL built on the
                    // API base. For example, shareId "s1" and uuid "u1" give apiBase +
                    // "/share/s1/showcase/u1".
                    if (httpResponse.success) {
                        response = httpResponse.body;
                    } else {
                        String url = OrbitCache.apiBase + "/share/" + shareId + "/showcase/" + uuid;
                        MapService service = new MapService();
                        try {
                            response = service.get(url);
                        } finally {
                            service.close();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String string) {

                // A null or empty response skips parsing and calls setChecked("Trace") on the main
                // activity.
                if (string != null && !"".equals(string)) {
                    try {
                        ShowCase showCase = new ShowCase(new JSONObject(string));
                        if (showCase != null) {
                            StatsParamGen.getInstance().localizeStatsParam("home", "view_tracklog", dataLog.showcaseId, StatsParamGen.StatsValueFactory.createOneKeyValue("name", showCase.subject));
                            Intent intent = new Intent(ContextDelegate.getInstance().getCurrentActivity(), HomeTraceActivity.class);
                            // The raw response string is forwarded, not the parsed showcase.
                            intent.putExtra("showcase", string);
                            ContextDelegate.getInstance().getCurrentActivity().startActivity(intent);
                        } else {
                            ContextDelegate.getInstance().getMainActivity().setChecked("Trace");
                        }

                    } catch (JSONException e) {
                        // Malformed JSON is reported through SentryTool and then handled like an
                        // empty response.
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                        ContextDelegate.getInstance().getMainActivity().setChecked("Trace");

                    }
                } else {
                    ContextDelegate.getInstance().getMainActivity().setChecked("Trace");
                }

            }
        };
        // doInBackground runs on the executor supplied by ThreadPoolTool.
        task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }
}
