// Stand-in for the ad service's listener (com.google.android.gms.ads); see AdView. With no ad
// server, nothing ever calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
