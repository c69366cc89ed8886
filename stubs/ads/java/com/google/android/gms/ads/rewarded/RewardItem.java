// Stand-in for the Google Mobile Ads SDK's reward item.
package com.google.android.gms.ads.rewarded;

/**
 * Declares no getAmount or getType, which the SDK's RewardItem has.
 */
public interface RewardItem {
}
