// Stand-in for the promotion SDK's app list callback (net.fenvaro.android.xmlparser); see
// PromotionSDK.
package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

public interface LoadAppInfoListener {
    void onAppInfoLoaded(ArrayList<GiftEntity> result);
}
