// Stand-in for Google Mobile Ads' RewardItem (the SDK is not served here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    int getAmount();

    String getType();
}
