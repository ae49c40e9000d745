/*
 * Drives a home-screen widget with an on/off button and three level bars. EQService passes itself
 * to performUpdate on the shared getInstance() object, which rebuilds the RemoteViews and sets the
 * button image and click targets. While the effect is on and music is active, a Handler runnable
 * swaps in random bar images every 500 ms; otherwise the loop is cancelled and the bars show the
 * idle image. The system lifecycle callbacks mark isExist on the shared instance, stop its loop,
 * start EQService when it has no instance, and broadcast TAG or DELETE.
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
public class SwitchWidgetVisual extends AppWidgetProvider {
    public final static String TAG = SwitchWidgetVisual.class.getSimpleName();
    /**
     * The object EQService drives; objects the system creates for lifecycle callbacks are separate
     * from it.
     */
    private static SwitchWidgetVisual sInstance;
    private Context mContext;

    public synchronized static SwitchWidgetVisual getInstance() {
        if (sInstance == null) {
            sInstance = new SwitchWidgetVisual();
        }
        return sInstance;
    }


    /**
     * Only onUpdate sets this, on the object receiving that callback; while it is null, pushUpdate
     * updates every widget of this provider class.
     */
    private int[] appWidgetIds = null;
    /**
     * Rebuilt by each performUpdate and then reused by every runnable tick, so each tick sends the
     * same views object again.
     */
    RemoteViews views = null;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * this object.
     */
    private Handler mHandler=new Handler();
    Random r=new Random();

    /**
     * Index 0 is the idle image used when bars are reset; a random tick can also pick it, since
     * nextInt(5) returns 0 to 4.
     */
    private int[] images = {R.mipmap.icon_plug_in_bg1_vertical_bar4, R.mipmap.icon_plug_in_bg1_vertical_bar1,R.mipmap.icon_plug_in_bg1_vertical_bar2,R.mipmap.icon_plug_in_bg1_vertical_bar3,R.mipmap.icon_plug_in_bg1_vertical_bar5};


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

        // Set on the shared instance because the system calls this method on an object of its own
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
        // The runnable and pushUpdate read mContext, so this call must happen before either of
        // them runs.
        this.mContext = context;

        views = new RemoteViews(context.getPackageName(),
                R.layout.widget_switch_visual);

        if (context.isEffectEnable()) {
            if(context.isMusicActive()){
                // Leaves a running loop alone, so repeated updates during playback do not stack
                // extra 500 ms callbacks.
                if(!hasRunnable){
                    hasRunnable=true;
                    mHandler.post(runnable);
                }
            }else{
                mHandler.removeCallbacks(runnable);
                hasRunnable=false;
                views.setImageViewResource(R.id.bar1, images[0]);
                views.setImageViewResource(R.id.bar2,images[0]);
                views.setImageViewResource(R.id.bar3, images[0]);
            }
            views.setImageViewResource(R.id.switchBtn,
                    R.mipmap.icon_plug_in_bg1_open);
        } else {
            mHandler.removeCallbacks(runnable);
            hasRunnable=false;
            views.setImageViewResource(R.id.switchBtn,
                    R.mipmap.icon_plug_in_bg1_close);
            views.setImageViewResource(R.id.bar1, images[0]);
            views.setImageViewResource(R.id.bar2,images[0]);
            views.setImageViewResource(R.id.bar3, images[0]);
        }


        // A tap on the switch sends NOTIFY_EQ_SWITCH_ACTION to EQService rather than changing the
        // views here.
        Intent intent = new Intent(context, EQService.class);
        intent.setAction(EQService.NOTIFY_EQ_SWITCH_ACTION);
        PendingIntent pIntent = PendingIntent.getService(context, 0,
                intent, 0);
        views.setOnClickPendingIntent(R.id.switchBtn, pIntent);


        // The bar area opens MainActivity.
        pIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0);
        views.setOnClickPendingIntent(R.id.barLayout, pIntent);

        pushUpdate(views);
    }

    Runnable runnable=new Runnable() {

        @Override
        public void run() {
            hasRunnable=true;
            // Falls back to building the views if a tick runs before any performUpdate has created
            // them.
            if (views == null) {
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.widget_switch_visual);
            }

            if(r==null){
                r=new Random();
            }

            // 滴滴的显示强度
            views.setImageViewResource(
                    R.id.bar1,
                   images[r.nextInt(5)]
            );
            views.setImageViewResource(R.id.bar2,  images[r.nextInt(5)]);
            views.setImageViewResource(R.id.bar3, images[r.nextInt(5)]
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
                    SwitchWidgetVisual.this.getClass());

            gm.updateAppWidget(cn, views);
        }

    }


    /**
     * A single action string that both providers broadcast when a widget is removed.
     */
    public static final String DELETE = TAG + "_DELETE";

    public boolean isExist() {
        return isExist;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SwitchWidgetVisual shared = getInstance();
        shared.isExist = false;
        context.sendBroadcast(new Intent(DELETE));
        // Cancels the loop on the shared instance, where performUpdate posted it.
        shared.mHandler.removeCallbacks(shared.runnable);
        shared.hasRunnable=false;
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        SwitchWidgetVisual shared = getInstance();
        shared.isExist = false;
        context.sendBroadcast(new Intent(DELETE));
        shared.mHandler.removeCallbacks(shared.runnable);
        shared.hasRunnable=false;
    }
}
