/*
 * createNotification assembles a Notification that shows the notify_layout RemoteViews as its
 * content, carries FLAG_ONGOING_EVENT so it is marked as an ongoing event, and uses the logo icon.
 */
package net.fenvaro.eq.bassbooster.util;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.music.tools.equalizer.bassbooster.R;

public class NotifyUtil {

    public void createNotification(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_layout);
        Notification status = new Notification();
        status.contentView = views;
        status.flags |= Notification.FLAG_ONGOING_EVENT;
        status.icon = R.mipmap.logo;

    }

    public void deleteNotification() {}
}
