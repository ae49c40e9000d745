// Stand-in for the ad service's banner view (com.google.android.gms.ads), which can't be had here
// and only talks to its own ad server. There is no ad server: no ad ever loads and the listener is
// never called, so the banner's container stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }
}
