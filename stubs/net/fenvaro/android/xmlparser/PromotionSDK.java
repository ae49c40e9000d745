// Stand-in for the promotion SDK (net.fenvaro.android.xmlparser), which can't be had here and only
// talks to its own promotion server. There is no such server: the app list it loads is always
// empty, and the exit goes straight to the host activity's exit listener.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class PromotionSDK {
    private static Fragment sFragment;
    private static Activity sActivity;

    public static void InitMyActionBar(Fragment fragment, Activity activity) {
        sFragment = fragment;
        sActivity = activity;
    }

    public static void exitWithRateOrIterstitialAd() {
        if (sActivity instanceof ShowExitAdListener) {
            ((ShowExitAdListener) sActivity).showExitAdListener();
        }
    }

    public static void exitWithProgress() {
        if (sActivity != null) {
            sActivity.finish();
        }
    }

    public static void starAppInfoLoadTask() {
        if (sFragment instanceof LoadAppInfoListener) {
            ((LoadAppInfoListener) sFragment).onAppInfoLoaded(new ArrayList<GiftEntity>());
        }
    }

    /**
     * Opens the app's own page in the store, and does nothing when no app takes it.
     */
    public static void rateForUs() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + sActivity.getPackageName()));
        try {
            sActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void InitAppInfoList(ArrayList<GiftEntity> list) {
    }

    public static void UpdateNewcount() {
    }

    public static void onResume() {
    }

    public static void onDes() {
        sFragment = null;
        sActivity = null;
    }
}
