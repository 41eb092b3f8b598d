/*
 * Binds one ShowCase row of a trace list and handles a tap on it. convert fills the new-item flag
 * from the shared uuid-to-Boolean map, the share channel and subject labels, a relative time, five
 * status icons colored by the showcase stats and up to three thumbnails. Subclasses pick which
 * timestamp the time label uses through sortByCreated. A tap marks the showcase unchanged in
 * storage and in the map, posts the new changed count for the sidebar, records a view stat and
 * opens the detail fragment.
 */
package com.dordero.app.view.viewdelegate;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.message.SidebarUpdateMessage;
import com.dordero.app.view.fragments.sub.trace.TraceDetailFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.model.ShowCase;
import com.dordero.orbitframework.modules.dataservice.ShowCaseService;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public abstract class TraceItemDelegate<T> implements ItemViewDelegate<ShowCase> {

    /**
     * Keyed by showcase uuid; only an entry holding false hides the row's flag, so uuids missing
     * from the map show it.
     */
    protected HashMap<String, Boolean> mShowCaseMap  = new HashMap<>();

    /**
     * Keeps the caller's map object itself, so entries written here on a click are seen by whoever
     * passed the map in.
     */
    public void updateShowCaseMap(HashMap<String, Boolean> showcaseMap) {
        mShowCaseMap = showcaseMap;
    }

    @Override
    public void onCreated(ViewHolder holder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.trace_data_item_layout;
    }

    @Override
    public boolean isForViewType(ShowCase showCase, int position) {
        return showCase instanceof ShowCase;
    }

    /**
     * True makes the time label count from createdAt; false makes it count from updatedAt.
     */
    public abstract boolean sortByCreated();


    /**
     * Picks a label string for the channel and adds the recipient after a space when it is
     * non-empty; for example channel "wechat" with recipient "abc" gives the wechat label, a
     * space, then "abc", and an empty recipient gives the bare label.
     */
    private void setShareChannelAndTopic(ViewHolder holder, ShowCase showCase) {
        String t ;
        switch (showCase.channel){
            case "qq" :
                if(showCase.recipient != null && showCase.recipient.length() > 0){
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_QQ)+ " " + showCase.recipient ;
                }else{
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_QQ) ;
                }

                break ;
            case "wechat" :
                if(showCase.recipient != null && showCase.recipient.length() > 0){
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_WECHAT)+ " " + showCase.recipient ;
                }else{
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_WECHAT) ;
                }

                break ;
            case "facebook" :
                if(showCase.recipient != null && showCase.recipient.length() > 0){
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_FB)+ " " + showCase.recipient ;
                }else{
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_FB) ;
                }
                break ;
            case "twitter" :
                if(showCase.recipient != null && showCase.recipient.length() > 0){
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_TWITTER)+ " " + showCase.recipient ;
                }else{
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_TWITTER) ;
                }

                break ;
            // Email is the one channel that joins the recipient with no space and uses an empty
            // string when it is null.
            case "email" :
                t = ResourceTool.getString(R.string.TRACKING_EMAIL_TO) + (showCase.recipient != null ? showCase.recipient : "") ;
                break ;
            case "moment" :
                if(showCase.recipient != null && showCase.recipient.length() > 0){
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_MOMENTS)+ " " + showCase.recipient ;
                }else{
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_MOMENTS) ;
                }

                break ;
            case "qrcode" :
                if(showCase.recipient != null && showCase.recipient.length() > 0){
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_QR)+ " " + showCase.recipient ;
                }else{
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_QR) ;
                }

                break ;
            case "url" :
                if(showCase.recipient != null && showCase.recipient.length() > 0){
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_URL)+ " " + showCase.recipient ;
                }else{
                    t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_URL) ;
                }

                break ;
            // Any channel not listed gets the unknown label, and the recipient is not shown at
            // all.
            default:
                t = ResourceTool.getString(R.string.TRACKING_SHARE_VIA_UNKNOWN) ;
                break ;
        }

        holder.setText(R.id.recipient , t);

        // The subject view always starts with the SHARE_SUBJECT prefix, and the showcase subject
        // is appended only when non-empty.
        String subject = ResourceTool.getString(R.string.SHARE_SUBJECT) ;

        if(showCase.subject != null && showCase.subject.length() > 0){
                subject = subject + showCase.subject ;
        }else{
                subject = subject + "" ;
        }


        holder.setText(R.id.subject , subject) ;

    }

    /**
     * File items take their image from the asset's meta info, preferring the thumbnail string and
     * falling back to the meta's resource id. Other item types use the item's own thumbnail. When
     * any of these is null, no image is set on the view.
     */
    private void setResource(ViewHolder holder , int id , IMCollectionItem item){
        if("file".equals(item.getType())){
            if(item.getAsset() != null){
                Meta meta = item.getAsset().getMetaInfo() ;
                if(meta != null){
                    if(meta.thumbnail != null && meta.thumbnail.length() > 0){
                        holder.setImageResource(id , meta.thumbnail);
                    }else{
                        holder.setImageResource(id , meta.getThumbnailResId());
                    }
                }
            }
        }else{
            if(item.getThumbnail() != null){
                holder.setImageResource(id , item.getThumbnail());
            }
        }
    }
    /*
    * icon1 : email status
    * icon2 : view
    * icon3 : view details status
    * icon4 : download status
    * icon5 : reshare count
    *
    * */
    @Override
    public void convert(final ViewHolder holder, final ShowCase showCase, int position) {
        // Hidden only for an explicit false in the map; true or no entry shows the flag.
        if(mShowCaseMap.containsKey(showCase.uuid) && !mShowCaseMap.get(showCase.uuid)){
            holder.setVisible(R.id.flag , false) ;
        }else{
            holder.setVisible(R.id.flag , true) ;
        }

        setShareChannelAndTopic(holder , showCase);

        // Both branches render the time as an interval up to now, using the application context.
        if(sortByCreated()){
            holder.setText(R.id.time , TimeTool.getTimeIntervalUtilNow(ContextDelegate.getInstance().getApplication() , showCase.createdAt)) ;
        }else{
            holder.setText(R.id.time , TimeTool.getTimeIntervalUtilNow(ContextDelegate.getInstance().getApplication() , showCase.updatedAt)) ;
        }

        // Fixed color for any icon whose stat is absent or zero; a positive count uses the app
        // color instead.
        int color = Color.parseColor("#bdbdbd") ;

        // The email-read icon only makes sense for email shares, so every other channel hides it.
        if(!showCase.channel.equals("email")){
            holder.setVisible(R.id.icon1 , false);
        }else{
            holder.setVisible(R.id.icon1 , true);
            // A null emailRead counts the same as a zero count.
            if(showCase.stats.emailRead != null &&  showCase.stats.emailRead.count > 0){
                holder.setViewColor(R.id.icon1  , AppInfoTool.getViColor());
            }else{
                holder.setViewColor(R.id.icon1  , color);
            }
        }

        if(showCase.stats.visit != null && showCase.stats.visit.count > 0){
            holder.setViewColor(R.id.icon2  , AppInfoTool.getViColor());
        }else{
            holder.setViewColor(R.id.icon2  , color);
        }

        if(showCase.getViewFileCount() > 0){
            holder.setViewColor(R.id.icon3  , AppInfoTool.getViColor());
        }else{
            holder.setViewColor(R.id.icon3  , color);
        }

        if(showCase.getDownloadFileCount() > 0){
            holder.setViewColor(R.id.icon4  , AppInfoTool.getViColor());
        }else{
            holder.setViewColor(R.id.icon4  , color);
        }

        if(showCase.stats.reshare != null && showCase.stats.reshare.count > 0){
            holder.setViewColor(R.id.icon5  , AppInfoTool.getViColor());
        }else{
            holder.setViewColor(R.id.icon5  , color);
        }

        // Up to three thumbnails are shown, taken from the first three content items in order; for
        // example two items show thumbnail1 and thumbnail2 and hide thumbnail3. Each else branch
        // hides its slot explicitly, so a reused row shows no leftover thumbnail.
        if(showCase.content.size() > 0){
            Log.w("debug" , "设置第一个缩略图");
            holder.setVisible(R.id.thumbnail1  , true) ;
            setResource(holder , R.id.thumbnail1 , showCase.content.get(0));
        }else{
            holder.setVisible(R.id.thumbnail1  , false) ;
        }

        if(showCase.content.size() > 1){
            Log.w("debug" , "设置第二个缩略图");
            holder.setVisible(R.id.thumbnail2  , true) ;
            setResource(holder , R.id.thumbnail2 , showCase.content.get(1));
        }else{
            holder.setVisible(R.id.thumbnail2  , false) ;
        }

        if(showCase.content.size() > 2){
            Log.w("debug" , "设置第三个缩略图");
            holder.setVisible(R.id.thumbnail3  , true) ;
            setResource(holder , R.id.thumbnail3 , showCase.content.get(2));
        }else{
            holder.setVisible(R.id.thumbnail3  , false) ;
        }

        // The listener comes from AvoidDoubleClickListener, so the body tap runs through
        // onAvoidDoubleClick.
        holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                // The flag is hidden at once, before the storage update, so the row looks read
                // right after the tap.
                holder.setVisible(R.id.flag  , false);
                ShowCaseService showCaseService = new ShowCaseService() ;
                int changeCount = 0 ;
                try {
                    // Persists the showcase as no longer changed.
                    showCaseService.updateStatus(showCase.uuid, false);
                    // Only uuids already in the map are set to false; a uuid with no entry already
                    // shows the flag and gets no new entry.
                    if(mShowCaseMap.containsKey(showCase.uuid)){
                        mShowCaseMap.remove(showCase.uuid);
                        mShowCaseMap.put(showCase.uuid , false);
                    }
                    // Counted after the update, so the sidebar gets a total that already leaves
                    // this showcase out.
                    changeCount =  showCaseService.findAllChanged().size() ;
                }finally {
                    // The service is closed even if the update throws; in that case no message is
                    // posted and no fragment is opened.
                    showCaseService.close();
                }

                EventBus.getDefault().post(new SidebarUpdateMessage("Trace" , changeCount));

                StatsParamGen.getInstance().localizeStatsParam("showcase","view", showCase.uuid,"");
                // Opens the detail fragment under the "Trace" tag with this showcase as its extra.
                ContextDelegate.getInstance().getMainActivity().startFragment("Trace", new TraceDetailFragment().setExtra(showCase));
            }
        });


    }
}
