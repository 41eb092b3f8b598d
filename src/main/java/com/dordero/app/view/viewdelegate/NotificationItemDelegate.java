/*
 * Binds one IMAnnouncement to a notification_item row and handles taps on it. A tap marks the
 * announcement read in three places: the in-memory object, the local NotificationService store
 * and, through OKHttpApi, the server. If the local store then reports no unread items, a
 * SidebarUpdateMessage for "Notification" with 0 is posted on the default EventBus for whatever
 * listens for sidebar counts.
 */
package com.dordero.app.view.viewdelegate;

import android.view.View;

import com.dordero.app.message.SidebarUpdateMessage;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.IMAnnouncement;
import com.dordero.orbitframework.modules.dataservice.NotificationService;
import com.dordero.orbitframework.toolkit.TimeTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.recyclerview.base.ItemViewDelegate;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;

public class NotificationItemDelegate implements ItemViewDelegate<IMAnnouncement> {

    public NotificationItemDelegate() {
    }

    @Override
    public void onCreated(ViewHolder holder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.notification_item;
    }

    @Override
    public boolean isForViewType(IMAnnouncement item, int position) {
        // Matches every item at every position, whatever its content.
        return true;
    }

    @Override
    public void convert(ViewHolder holder, IMAnnouncement notification, int position) {
        if (notification != null) {
            // The title is set only when it is non-null, non-empty and not the literal text
            // "null". Otherwise R.id.notification_type is cleared.
            if (notification.getTitle() != null && notification.getTitle().length() > 0 && !"null".equals(notification.getTitle())) {
                holder.setText(R.id.notification_type, notification.getTitle());
            } else {
                holder.setText(R.id.notification_type, "");
            }
            holder.setText(R.id.notification_content, notification.getContent());
            holder.setText(R.id.update_at, TimeTool.formatTime(notification.getCreateAt()));
            // The unread dot shows only while isRead() is false; the tap handler below also hides
            // it directly, without waiting for a rebind.
            holder.setVisible(R.id.unread_flag, !notification.isRead());
            holder.setImageResource(R.id.logo, OrbitCache.teamInfo.logo);
            holder.setOnClickListener(R.id.body, new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    // A new service is opened for each tap and closed in finally, so the local
                    // store is released even when markRead or findAllUnRead throws.
                    NotificationService service = new NotificationService();
                    try {
                        notification.setRead(true);
                        service.markRead(notification.getUuid());
                        holder.setVisible(R.id.unread_flag, false);
                        // This runs after markRead, so the tapped announcement is no longer
                        // counted; the sidebar message goes out only when zero unread remain.
                        if (service.findAllUnRead().size() == 0) {
                            EventBus.getDefault().post(new SidebarUpdateMessage("Notification", 0));
                        }
                    } finally {
                        service.close();
                    }
                    // The server call runs after the local store is closed; if the local update
                    // throws, the exception leaves before this line runs.
                    OKHttpApi.getInstance().readNotification(notification.getUuid());
                }
            });
        }
    }
}
