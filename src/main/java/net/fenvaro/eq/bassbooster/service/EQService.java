/*
 * Owns the equalizer, bass boost and virtualizer effects on audio session 0 and keeps them in step
 * with saved settings, widgets, the notification and bound clients. onCreate loads settings and
 * the current preset and creates each effect separately, so one failure disables only that effect.
 * It then applies levels and the combined enable state. Control reaches the same methods three
 * ways: the binder stub for bound clients, onStartCommand, and a receiver for widget, notification
 * and player-status broadcasts. The master switch is ANDed with each effect's own flag and saved
 * to preferences in onDestroy.
 */
package net.fenvaro.eq.bassbooster.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.music.tools.equalizer.bassbooster.R;

import java.lang.ref.WeakReference;

import net.fenvaro.eq.bassbooster.MainActivity;
import net.fenvaro.eq.bassbooster.util.PreferenceKeys;
import net.fenvaro.eq.bassbooster.util.SystemUtil;
import net.fenvaro.eq.bassbooster.widget.SwitchWidget;
import net.fenvaro.eq.bassbooster.widget.SwitchWidgetVisual;
import net.fenvaro.eq.bassbooster.widget.SwitchWidgetVisualBass;

public class EQService extends Service {
    public static final String NOTIFY_CLOSE_ACTION = "notify_close_action";
    public static final String NOTIFY_EQ_SWITCH_ACTION = "notify_eq_switch_action";
    public static final String PLAYER_STATUS_ACTION = "player_status_action";

    /**
     * Audio session the effects attach to; only ever set to 0 here.
     */
    private int AUDIO_ID = 0;
    private BassBoost mBassBoost;
    private Equalizer mEqualizer;
    private Virtualizer mVirtualizer;
    private boolean mIsVibration = true;
    /**
     * Master switch: restored from preferences in onCreate, flipped by switchEq and saved in
     * onDestroy.
     */
    private boolean totalEnable = true;
    /**
     * Per-effect availability flags; each is cleared when its effect fails to be created or
     * configured, and nothing sets it back for this instance.
     */
    private boolean isEQEnable = true;
    private boolean isBassEnable = true;
    private boolean isVirtualEnable = true;
    /**
     * Equalizer band limits in millibels, filled only when the equalizer is created; setBandLevel
     * clamps to them.
     */
    private short minBandLevel;
    private short maxBandLevel;
    /**
     * Values shown in the notification; onCreate sets them to the saved preference divided by 10,
     * and createNotify overwrites them with whatever it is given.
     */
    private int bass;
    private int virtualizer;
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static EQService instance = null;
    /**
     * The stub holds the service through a weak reference, so the binder itself does not keep the
     * service reachable.
     */
    private final IBinder mBinder = new ServiceStub(this);
    private SwitchWidget wSwitch = SwitchWidget.getInstance();
    private SwitchWidgetVisual wSwitchVisual = SwitchWidgetVisual.getInstance();
    private SwitchWidgetVisualBass wSwitchVisualBass = SwitchWidgetVisualBass.getInstance();
    Vibrator mVibrator;
    /**
     * Latest playback state received as PLAYER_STATUS_ACTION; false until the first report.
     */
    private boolean  isPlaying = false;
    private Handler mHandler = new Handler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The preset list is shared static state and is loaded here only if it is still null or
        // empty.
        if (SystemUtil.equalizerLists == null || SystemUtil.equalizerLists.size() <= 0) {
            SystemUtil.initEqualizerVal(this);
        }
        SharedPreferences sp = getSharedPreferences("setting_preference", Context.MODE_PRIVATE);
        totalEnable = sp.getBoolean(PreferenceKeys.K_IS_EQ_ENABLE, PreferenceKeys.V_IS_EQ_ENABLE);
        mIsVibration = sp.getBoolean(PreferenceKeys.K_IS_VIBRATION, PreferenceKeys.V_IS_VIBRATION);
        SystemUtil.isNotify = sp.getBoolean(PreferenceKeys.K_IS_NOTIFY, PreferenceKeys.V_IS_NOTIFY);
        // Example: a saved value of 500 gives 50, used both as the effect strength and as the
        // notification's percentage.
        bass = sp.getInt(PreferenceKeys.K_BASSBOOST, PreferenceKeys.V_BASSBOOST) / 10;
        virtualizer = sp.getInt(PreferenceKeys.K_VIRTUALIZER, PreferenceKeys.V_VIRTUALIZER) / 10;
        if (SystemUtil.isNotify) {
            createNotify(bass, virtualizer);
        }
        AUDIO_ID = 0;
        try {
            // Priority 0 on session 0; on failure the field is nulled, so every later equalizer
            // call is skipped and the band limits stay 0.
            mEqualizer = new Equalizer(0, AUDIO_ID);
            short[] bands = mEqualizer.getBandLevelRange();
            minBandLevel = bands[0];
            maxBandLevel = bands[1];
        } catch (Exception e) {
            mEqualizer = null;
            isEQEnable = false;
            Toast.makeText(this, R.string.eq_error, Toast.LENGTH_SHORT).show();
        }
        try {
            mBassBoost = new BassBoost(0, AUDIO_ID);
        } catch (Exception e) {
            mBassBoost = null;
            isBassEnable = false;
            Toast.makeText(this, R.string.bass_error, Toast.LENGTH_SHORT).show();
        }

        try {
            mVirtualizer = new Virtualizer(0, AUDIO_ID);
        } catch (Exception e) {
            mVirtualizer = null;
            isVirtualEnable = false;
            Toast.makeText(this, R.string.virtual_error, Toast.LENGTH_SHORT).show();
        }
        // With all three effects unavailable the master switch is forced off, and onDestroy later
        // saves it that way.
        if (!isEQEnable && !isBassEnable && !isVirtualEnable) {
            totalEnable = false;
        }
        // A strength failure is handled like a creation failure: the field is nulled and the flag
        // cleared.
        if (mBassBoost != null) {
            try {
                mBassBoost.setStrength((short) bass);
            } catch (Exception e) {
                mBassBoost = null;
                isBassEnable = false;
                Toast.makeText(this, R.string.bass_error, Toast.LENGTH_SHORT).show();
            }
        }
        if (mVirtualizer != null) {
            try {
                mVirtualizer.setStrength((short) virtualizer);
            } catch (Exception e) {
                mVirtualizer = null;
                isVirtualEnable = false;
                Toast.makeText(this, R.string.virtual_error, Toast.LENGTH_SHORT).show();
            }
        }
        // Requires a loaded preset list and a valid current position; the preset's array length
        // decides how many bands are set.
        int[] val = SystemUtil.equalizerLists.get(SystemUtil.mCurEqposition).getValue();
        if (mEqualizer != null) {
            for (int i = 0; i < val.length; i++) {
                setBandLevel((short) i, (short) val[i]);
            }
        }
        // Enabling comes after strengths and band levels are applied.
        setEqualizerEnable();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SwitchWidget.TAG);
        intentFilter.addAction(SwitchWidgetVisual.TAG);
        intentFilter.addAction(SwitchWidgetVisual.DELETE);
        intentFilter.addAction(SwitchWidgetVisualBass.TAG);
        intentFilter.addAction(NOTIFY_CLOSE_ACTION);
        intentFilter.addAction(NOTIFY_EQ_SWITCH_ACTION);
        intentFilter.addAction(PLAYER_STATUS_ACTION);
        // The receiver stays registered until onDestroy unregisters it.
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart of this sticky service delivers a null intent; the action then defaults to
        // empty and only the widget refresh below runs.
        String action = intent == null ? "" : intent.getAction();
        // Same handling as in mReceiver: with the main activity open it is told to refresh,
        // otherwise the notification is rebuilt from the stored bass and virtualizer values.
        if (EQService.NOTIFY_EQ_SWITCH_ACTION.equals(action)) {
            switchEq();
            if (MainActivity.instance != null) {
                sendBroadcast(new Intent(MainActivity.EQ_SWITCH_ACTION));
            } else if (SystemUtil.isNotify) {
                createNotify(bass, virtualizer);
            }
        }
        // All three widgets are refreshed on every start command, whatever the action.
        wSwitch.performUpdate(this);
        wSwitchVisual.performUpdate(this);
        wSwitchVisualBass.performUpdate(this);
        return Service.START_STICKY;
    }

    /**
     * Each effect runs only if it is available and the master switch is on; e.g. isBassEnable
     * false with totalEnable true leaves bass boost off while the other two run.
     */
    public void setEqualizerEnable() {
        if (mEqualizer != null)
            mEqualizer.setEnabled(isEQEnable && totalEnable);
        if (mBassBoost != null)
            mBassBoost.setEnabled(isBassEnable && totalEnable);
        if (mVirtualizer != null)
            mVirtualizer.setEnabled(isVirtualEnable && totalEnable);
    }

    /**
     * Returns the new master state after applying it to the effects and refreshing the widgets.
     */
    public boolean switchEq() {
        totalEnable = !totalEnable;
        setEqualizerEnable();
        wSwitch.performUpdate(this);
        wSwitchVisual.performUpdate(this);
        wSwitchVisualBass.performUpdate(this);
        return totalEnable;
    }

    /**
     * The level is multiplied by 100 and cast to short, so only inputs within -327..327 keep their
     * value. Then it is clamped: with a range of -1500..1500, a value of 5 becomes 500 and passes,
     * while 20 becomes 2000 and is clamped to 1500.
     */
    public void setBandLevel(short band, short level) {
        if (mEqualizer != null) {
            level = (short) (level * 100);
            if (level < minBandLevel)
                level = minBandLevel;
            else if (level > maxBandLevel)
                level = maxBandLevel;
            mEqualizer.setBandLevel(band, level);
        }
    }

    public  boolean isEffectEnable(){
        return  totalEnable;
    }
    /**
     * Returns the cached state from the poller's broadcasts, not a live query of the audio system.
     */
    public  boolean  isMusicActive(){
        return isPlaying;
    }

    /**
     * Binder stub for bound clients; each call forwards to the service held in the weak reference.
     */
    private static class ServiceStub extends IEqualizerService.Stub {
        WeakReference<EQService> mService;

        ServiceStub(EQService service) {
            mService = new WeakReference<EQService>(service);
        }

        @Override
        public void setBandLevel(int band, int level) {
            // Both arguments are cast to short here, before the service scales the level by 100.
            mService.get().setBandLevel((short) band, (short) level);
        }

        @Override
        public boolean getEnable() {
            return mService.get().totalEnable;
        }

        @Override
        public boolean getEqEnable() {
            return mService.get().isEQEnable;
        }

        @Override
        public boolean getBassEnable() {
            return mService.get().isBassEnable;
        }

        @Override
        public boolean getVirtualEnable() {
            return mService.get().isVirtualEnable;
        }

        @Override
        public void createNotify(int bass, int virtualizer) {
            // Requests from bound clients are ignored while notifications are turned off.
            if (SystemUtil.isNotify)
                mService.get().createNotify(bass, virtualizer);
        }

        @Override
        public void setBassLevel(int level) {

        }

        @Override
        public boolean switchEq() {
            return mService.get().switchEq();
        }

        @Override
        public void deleteNotify() {
            mService.get().deleteNotify();
        }

        @Override
        public boolean isMusicActive() {
            return   mService.get().isMusicActive();
        }
    }

    /**
     * Each effect is disabled before it is released, and the field is nulled so the null checks
     * elsewhere skip it.
     */
    private void releaseAudioEffect() {
        if (mBassBoost != null) {
            mBassBoost.setEnabled(false);
            mBassBoost.release();
            mBassBoost = null;
        }
        if (mVirtualizer != null) {
            mVirtualizer.setEnabled(false);
            mVirtualizer.release();
            mVirtualizer = null;
        }
        if (mEqualizer != null) {
            mEqualizer.setEnabled(false);
            mEqualizer.release();
            mEqualizer = null;
        }
    }

    public void createNotify(int bass, int virtualizer) {
        // Stored so later rebuilds from the receiver or onStartCommand show the same values.
        this.bass = bass;
        this.virtualizer = virtualizer;
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.notify_layout);
        // One intent is reused with a new action for each button; because the actions differ, the
        // two PendingIntents are distinct broadcasts, and both reach mReceiver.
        Intent intent = new Intent();
        intent.setAction(NOTIFY_CLOSE_ACTION);
        PendingIntent pIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, intent, 0);
        views.setOnClickPendingIntent(R.id.closeBtn, pIntent);
        intent.setAction(NOTIFY_EQ_SWITCH_ACTION);
        pIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, intent, 0);
        views.setOnClickPendingIntent(R.id.eqCloseBtn, pIntent);
        views.setTextColor(R.id.notifyTitle, Color.parseColor("#7a7a7a"));
        pIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(this, MainActivity.class), 0);
        views.setOnClickPendingIntent(R.id.notifyLayout, pIntent);
        StringBuilder sb = new StringBuilder();
        // With bass 50 and virtualizer 30 the text reads "Bass:50%, Virtualizer:30%".
        sb.append("Bass:").append(bass).append("%").append(", ").append("Virtualizer:").append(virtualizer).append("%");
        views.setTextViewText(R.id.notifyText, sb.toString());
        Notification status = new Notification();
        status.contentView = views;
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
        status.flags |= Notification.FLAG_NO_CLEAR;
        status.icon = R.mipmap.logo2;
        // Id 3 is the one deleteNotify cancels; startForeground also makes this a foreground
        // service.
        startForeground(3, status);
    }

    public void deleteNotify() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(3);
        // Leaves the foreground state and removes the notification tied to it.
        stopForeground(true);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NOTIFY_CLOSE_ACTION.equals(action)) {
                // The close button asks the main activity to exit and stops this service, which
                // leads to onDestroy.
                sendBroadcast(new Intent(MainActivity.EXIT_ACTION));
                EQService.this.stopSelf();
            } else if (NOTIFY_EQ_SWITCH_ACTION.equals(action)) {
                switchEq();
                if (MainActivity.instance != null) {
                    sendBroadcast(new Intent(MainActivity.EQ_SWITCH_ACTION));
                } else if (SystemUtil.isNotify) {
                    createNotify(bass, virtualizer);
                }
            } else if (SwitchWidget.TAG.equals(action)) {
                // The plain switch widget needs no playback state, so it is only refreshed.
                wSwitch.performUpdate(EQService.this);
            } else if (SwitchWidgetVisual.TAG.equals(action)) {
                // Visual widgets need playback state, so the poller is started. Its results come
                // back here as PLAYER_STATUS_ACTION.
                startService(new Intent(EQService.this,DaemonActiviteService.class));
                wSwitchVisual.performUpdate(EQService.this);
            } else if (SwitchWidgetVisual.DELETE.equals(action)) {
                // The poller stops only when no activity is open and neither visual widget is left.
                if (MainActivity.instance == null && !wSwitchVisual.isExist()&&!wSwitchVisualBass.isExist()) {
                    stopService(new Intent(EQService.this,DaemonActiviteService.class));
                }
            } else if (SwitchWidgetVisualBass.TAG.equals(action)) {
                // The bass visual widget starts the poller too; starting it again is harmless
                // because the poller posts its loop once.
                startService(new Intent(EQService.this,DaemonActiviteService.class));
                wSwitchVisualBass.performUpdate(EQService.this);
            }else if(PLAYER_STATUS_ACTION.equals(action)){
                    Log.e("EQService","==action");
                    // The cached state is updated first so both visual widgets are redrawn with
                    // it.
                    isPlaying  = intent.getBooleanExtra("isPlaying", false);
                    wSwitchVisual.performUpdate(EQService.this);
                    wSwitchVisualBass.performUpdate(EQService.this);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Teardown: stop receiving broadcasts, stop the poller, clear the static handle and
        // release the effects. The master switch is then written synchronously so the next
        // onCreate restores it.
        super.onDestroy();
        unregisterReceiver(mReceiver);
        stopService(new Intent(this,DaemonActiviteService.class));
        instance = null;
        releaseAudioEffect();
        SharedPreferences sp = getSharedPreferences("setting_preference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PreferenceKeys.K_IS_EQ_ENABLE, totalEnable);
        editor.commit();
    }
}
