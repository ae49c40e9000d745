// Stand-in for the analytics SDK (com.umeng.analytics), which can't be had here and only talks to
// its own server: it sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
