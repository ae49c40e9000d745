// Stand-in for the promotion SDK's gift app entry (net.fenvaro.android.xmlparser); see PromotionSDK.
package net.fenvaro.android.xmlparser;

public class GiftEntity {
}
