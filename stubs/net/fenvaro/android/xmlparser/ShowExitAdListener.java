// Stand-in for the promotion SDK's exit callback (net.fenvaro.android.xmlparser); see PromotionSDK.
package net.fenvaro.android.xmlparser;

public interface ShowExitAdListener {
    void showExitAdListener();
}
