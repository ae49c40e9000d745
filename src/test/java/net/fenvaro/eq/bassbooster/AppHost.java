package net.fenvaro.eq.bassbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.music.tools.equalizer.bassbooster.R;

import java.time.Duration;

import net.fenvaro.eq.bassbooster.service.DaemonActiviteService;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.util.SystemUtil;
import net.fenvaro.eq.bassbooster.widget.SwitchWidget;
import net.fenvaro.eq.bassbooster.widget.SwitchWidgetVisual;
import net.fenvaro.eq.bassbooster.widget.SwitchWidgetVisualBass;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part that Android does on a phone: creates EQService for MainActivity's
 * startService and answers its bindService with the service's binder, creates MainActivity up to
 * resumed with window focus, and creates DaemonActiviteService for the start that it asks for.
 */
public class AppHost {
    public ServiceController<EQService> eqService;
    public ActivityController<MainActivity> main;
    public ServiceController<DaemonActiviteService> daemon;

    /** The app keeps its state in statics, which live on from one test to the next in one JVM. */
    public static void reset() {
        SystemUtil.destroy();
        SystemUtil.mCurEqposition = 0;
        SystemUtil.isNotify = true;
        SystemUtil.isVibration = true;
        EQService.instance = null;
        MainActivity.instance = null;
        for (Class<?> widget : new Class<?>[]{SwitchWidget.class, SwitchWidgetVisual.class, SwitchWidgetVisualBass.class}) {
            ReflectionHelpers.setStaticField(widget, "sInstance", null);
        }
    }

    public static AppHost launch() {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        host.eqService = Robolectric.buildService(EQService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EQService.class),
                host.eqService.get().onBind(null));
        host.main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (EQService.class.getName().equals(started.getComponent().getClassName())) {
                host.eqService.withIntent(started).startCommand(0, 1);
            } else if (host.daemon == null) {
                host.daemon = Robolectric.buildService(DaemonActiviteService.class, started).create().startCommand(0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        host.main.windowFocusChanged(true);
        return host;
    }

    public ContentFragment content() {
        return (ContentFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.contentLayout);
    }

    public <T extends View> T view(int id) {
        return main.get().findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a bar to db, as a finger would. */
    public void touchBar(int id, int db) {
        View bar = view(id);
        float thumb = 16 * bar.getResources().getDisplayMetrics().density;
        float y = thumb / 2 + (bar.getHeight() - thumb) * (15 - db) / 30f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }

    /** Draws one frame of the window: the dials report their percent while they draw. */
    public void drawFrame() {
        View root = main.get().getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the preset popup and returns its row at that position. */
    public View presetRow(int position) {
        click(R.id.eqList);
        PopupWindow popup = ReflectionHelpers.getField(content(), "eqPopupWindow");
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 2000);
        return list.getChildAt(position);
    }

    /** The service's effect in that field: mEqualizer, mBassBoost or mVirtualizer. */
    public <T> T effect(String field) {
        return ReflectionHelpers.getField(eqService.get(), field);
    }

    /** The views of the service's notification, as the status bar shows them. */
    public View notification() {
        Notification n = shadowOf(eqService.get()).getLastForegroundNotification();
        return n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    public static int imageOf(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether the widget's image in that view leaves its resting frame within ten frames. */
    public static boolean animates(int widgetId, int viewId, int restingImage) {
        for (int frame = 0; frame < 10; frame++) {
            idleFor(500);
            View w = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
            if (imageOf(w.findViewById(viewId)) != restingImage) {
                return true;
            }
        }
        return false;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting_preference", 0);
    }
}
