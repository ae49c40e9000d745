/*
 * Drives a bass widget like the basic switch widget, but with five level bars, six bar images and
 * an extra bass image that follows the effect state. EQService passes itself to performUpdate on
 * the shared getInstance() object, which builds the views and sets the switch and bass images and
 * the click targets. While the effect is on and music is active, a Handler runnable picks a random
 * image for each bar every 500 ms and pushes it; otherwise the loop is cancelled and all five bars
 * show images[0]. Lifecycle callbacks update isExist on the shared instance, start EQService when
 * it has no instance, and broadcast TAG or SwitchWidgetVisual.DELETE.
 */
package net.fenvaro.eq.bassbooster.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.music.tools.equalizer.bassbooster.R;

import java.util.Random;

import net.fenvaro.eq.bassbooster.MainActivity;
import net.fenvaro.eq.bassbooster.service.EQService;

/**
 * 显示开关按钮和滴滴的输出强度
 *
 */
public class SwitchWidgetVisualBass extends AppWidgetProvider {
    public final static String TAG = SwitchWidgetVisualBass.class.getSimpleName();
    /**
     * The object EQService drives; objects the system creates for lifecycle callbacks are separate
     * from it.
     */
    private static SwitchWidgetVisualBass sInstance;
    private Context mContext;

    public synchronized static SwitchWidgetVisualBass getInstance() {
        if (sInstance == null) {
            sInstance = new SwitchWidgetVisualBass();
        }
        return sInstance;
    }

    /**
     * Only onUpdate sets this, on the object that receives that callback; while it is null,
     * pushUpdate targets every widget of this provider class.
     */
    private int[] appWidgetIds = null;
    /**
     * Rebuilt by each performUpdate and reused by every runnable tick.
     */
    RemoteViews views = null;
    /**
     * Without a Looper argument this binds to the looper of the thread that builds the object.
     */
    private Handler mHandler=new Handler();
    Random r=new Random();

    /**
     * Six entries, so ticks use nextInt(6), giving 0 to 5; index 0 is also the idle image set when
     * bars are reset.
     */
    private int[] images = {R.mipmap.icon_plug_in_bg2_vertical_bar6,R.mipmap.icon_plug_in_bg2_vertical_bar1,R.mipmap.icon_plug_in_bg2_vertical_bar2,R.mipmap.icon_plug_in_bg2_vertical_bar3,R.mipmap.icon_plug_in_bg2_vertical_bar4,R.mipmap.icon_plug_in_bg2_vertical_bar5};

    /**
     * Whether a widget of this provider is on the home screen. The system calls onUpdate, onDeleted
     * and onDisabled on providers of its own making, so they set it, and stop the loop, on the
     * shared instance that EQService asks.
     */
    private boolean isExist = false;
    /**
     * Set true as soon as the runnable is posted, and cleared wherever its callbacks are removed.
     * This keeps performUpdate from starting a second loop.
     */
    private boolean hasRunnable=false;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Set on the shared instance because the system calls onUpdate on an object of its own
        // making.
        getInstance().isExist = true;

        if (EQService.instance == null) {
            Intent it = new Intent(context, EQService.class);
            context.startService(it);
        }

        this.appWidgetIds = appWidgetIds;

        // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, not
        // those declared in the manifest.
        Intent it = new Intent(TAG);
        it.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(it);

    }

    public void performUpdate(EQService context) {
        // The runnable and pushUpdate read mContext, so this must run before either of them.
        this.mContext = context;

        views = new RemoteViews(context.getPackageName(),
                R.layout.widget_switch_visual_bass);

        if (context.isEffectEnable()) {
            if(context.isMusicActive()){
                // Leaves a running loop alone, so repeated updates during playback do not add
                // extra 500 ms callbacks.
                if(!hasRunnable){
                    hasRunnable=true;
                    mHandler.post(runnable);
                }
            }else{
                mHandler.removeCallbacks(runnable);
                hasRunnable=false;
                views.setImageViewResource(R.id.bar1,images[0]);
                views.setImageViewResource(R.id.bar2,images[0]);
                views.setImageViewResource(R.id.bar3,images[0]);
                views.setImageViewResource(R.id.bar4,images[0]);
                views.setImageViewResource(R.id.bar5,images[0]);
            }
            views.setImageViewResource(R.id.switchBtn,
                    R.mipmap.icon_plug_in_bg2_open);
            // The bass image follows the switch: open3_open while enabled, open3_close while
            // disabled.
            views.setImageViewResource(R.id.bassIma,
                    R.mipmap.icon_plug_in_open3_open);
        } else {
            mHandler.removeCallbacks(runnable);
            hasRunnable=false;
            views.setImageViewResource(R.id.switchBtn,
                    R.mipmap.icon_plug_in_bg2_close);
            views.setImageViewResource(R.id.bassIma,
                    R.mipmap.icon_plug_in_open3_close);
            views.setImageViewResource(R.id.bar1,images[0]);
            views.setImageViewResource(R.id.bar2,images[0]);
            views.setImageViewResource(R.id.bar3,images[0]);
            views.setImageViewResource(R.id.bar4,images[0]);
            views.setImageViewResource(R.id.bar5,images[0]);

        }


        // A tap on the switch sends NOTIFY_EQ_SWITCH_ACTION to EQService; the views change only
        // when performUpdate runs again.
        Intent intent = new Intent(context, EQService.class);
        intent.setAction(EQService.NOTIFY_EQ_SWITCH_ACTION);
        PendingIntent pIntent = PendingIntent.getService(context, 0,
                intent, 0);
        views.setOnClickPendingIntent(R.id.switchBtn, pIntent);


        // Both the bass area and the bar area share this one intent, so either opens MainActivity.
        pIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0);
        views.setOnClickPendingIntent(R.id.bassLayout, pIntent);
        views.setOnClickPendingIntent(R.id.barLayout, pIntent);

        pushUpdate(views);
    }

    Runnable runnable=new Runnable() {

        @Override
        public void run() {
            hasRunnable=true;
            // Builds the views if a tick runs before any performUpdate has created them.
            if (views == null) {
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.widget_switch_visual_bass);
            }

            if(r==null){
                r=new Random();
            }

            // 滴滴的显示强度
            views.setImageViewResource(R.id.bar1,images[
                            r.nextInt(6)]
            );
            views.setImageViewResource(R.id.bar2,images[
                    r.nextInt(6)]);
            views.setImageViewResource(R.id.bar3,
                    images[
                            r.nextInt(6)]
                    );
            views.setImageViewResource(R.id.bar4,
                    images[
                            r.nextInt(6)]
            );
            views.setImageViewResource(R.id.bar5,
                    images[
                            r.nextInt(6)]
            );

            pushUpdate(views);

            // Reschedules itself, so the bars change every 500 ms until removeCallbacks is called.
            mHandler.postDelayed(runnable, 500);
        }
    };

    /**
     * Needs mContext set, since AppWidgetManager is looked up from it.
     */
    public void pushUpdate(RemoteViews views) {
        AppWidgetManager gm = AppWidgetManager.getInstance(mContext);

        if (appWidgetIds != null) {
            gm.updateAppWidget(appWidgetIds, views);
        } else {
            ComponentName cn = new ComponentName(mContext,
                    SwitchWidgetVisualBass.this.getClass());

            gm.updateAppWidget(cn, views);
        }

    }


    public boolean isExist() {
        return isExist;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SwitchWidgetVisualBass shared = getInstance();
        shared.isExist = false;
        // Sends the DELETE action defined in SwitchWidgetVisual, so receivers cannot tell which
        // provider lost a widget.
        context.sendBroadcast(new Intent(SwitchWidgetVisual.DELETE));
        // Cancels the loop on the shared instance, where performUpdate posted it.
        shared.mHandler.removeCallbacks(shared.runnable);
        shared.hasRunnable=false;
    }

    @Override
    public void onDisabled(Context context) {
        // The system calls onDisabled when the last widget of this provider is removed; it repeats
        // the onDeleted cleanup.
        super.onDisabled(context);
        SwitchWidgetVisualBass shared = getInstance();
        shared.isExist = false;
        context.sendBroadcast(new Intent(SwitchWidgetVisual.DELETE));
        shared.mHandler.removeCallbacks(shared.runnable);
        shared.hasRunnable=false;
    }

}
