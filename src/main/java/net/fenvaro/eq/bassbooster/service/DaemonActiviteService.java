/*
 * Runs as a started service that reports only changes in whether music is playing. onCreate reads
 * the state once and broadcasts it if it differs from false. onStartCommand starts the handler
 * loop once per instance, and the loop then repeats on the handler's thread, reusing one intent,
 * until onDestroy removes it.
 */
package net.fenvaro.eq.bassbooster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Polls AudioManager.isMusicActive and broadcasts PLAYER_STATUS_ACTION with an "isPlaying" extra,
 * but only when the state changes.
 */
public class DaemonActiviteService extends Service {
    /**
     * Last reported state; starts false, so the first broadcast happens only once music is found
     * playing.
     */
    private boolean  isPlaying;
    private AudioManager mAm;
    private Handler mHandler = new Handler();
    /**
     * Created in onCreate and reused by every broadcast; only its isPlaying extra is overwritten.
     */
    Intent intent = null;

    AudioManager.OnAudioFocusChangeListener mListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mAm = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        boolean  isMusicPlaying = mAm.isMusicActive();
        intent = new Intent(EQService.PLAYER_STATUS_ACTION);
        if (isMusicPlaying != isPlaying) {
            isPlaying = isMusicPlaying;
            intent.putExtra("isPlaying", isPlaying);
            sendBroadcast(intent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Keeps repeated start commands from posting the runnable a second time and running two loops.
     */
    boolean isRun = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isRun) {
            isRun = true;
            mHandler.post(runnable);
        }
        return Service.START_STICKY;
    }

    // Polls the music playback state every 2 seconds and broadcasts changes
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isRun = true;
            boolean isMusicPlaying = mAm.isMusicActive();
            Log.e("DaemonService==debug", "===" + isMusicPlaying);
            if (isMusicPlaying != isPlaying) {
                isPlaying = isMusicPlaying;
                intent.putExtra("isPlaying", isPlaying);
                sendBroadcast(intent);
            }
            // Reschedules itself; the loop ends only when onDestroy removes the pending callback.
            mHandler.postDelayed(runnable, 2000);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnable);
    }
}
