/*
 * onUpdate starts EQService when its static instance is null, then sends a broadcast whose action
 * is TAG. performUpdate, given the running service, builds the switch layout with the open or
 * closed image for the effect state. It also attaches a PendingIntent that delivers
 * NOTIFY_EQ_SWITCH_ACTION to the service, and pushes the views to every widget of this provider.
 * sInstance is a lazily created, process-wide provider object, separate from those Android creates
 * for broadcasts.
 */
package net.fenvaro.eq.bassbooster.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.music.tools.equalizer.bassbooster.R;

import net.fenvaro.eq.bassbooster.service.EQService;

/**
 * Shows the switch button alone.
 */
public class SwitchWidget extends AppWidgetProvider {
    /**
     * TAG also serves as the action of the refresh broadcast that onUpdate sends.
     */
    public final static String TAG = SwitchWidget.class.getSimpleName();
    private static SwitchWidget sInstance;

    /**
     * synchronized so that threads racing on the first call share one instance.
     */
    public synchronized static SwitchWidget getInstance() {
        if (sInstance == null) {
            sInstance = new SwitchWidget();
        }
        return sInstance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // A null static instance is taken to mean the service is not running.
        if (EQService.instance == null) {
            context.startService(new Intent(context, EQService.class));
        }

        Intent it = new Intent(TAG);
        // Only receivers registered at runtime get this broadcast, not those declared in the
        // manifest.
        it.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(it);
    }

    /**
     * Shows the switch open or closed, as the effects are, and lets it toggle them.
     */
    public void performUpdate(EQService context) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_switch);
        views.setImageViewResource(R.id.switchBtn, context.isEffectEnable()
                ? R.mipmap.icon_plug_in_bg1_open : R.mipmap.icon_plug_in_bg1_close);

        Intent intent = new Intent(context, EQService.class);
        intent.setAction(EQService.NOTIFY_EQ_SWITCH_ACTION);
        // A fixed request code and no flags mean the same service intent maps to the same
        // PendingIntent on every update.
        PendingIntent pIntent = PendingIntent.getService(context, 0,
                intent, 0);
        views.setOnClickPendingIntent(R.id.switchBtn, pIntent);

        // Addressed to the provider's component, so every placed widget receives the same views,
        // not just the ids passed to onUpdate.
        AppWidgetManager.getInstance(context).updateAppWidget(
                new ComponentName(context, SwitchWidget.class), views);
    }
}
