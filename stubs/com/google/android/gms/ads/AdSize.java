// Stand-in for the ad service's banner size (com.google.android.gms.ads); see AdView.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
