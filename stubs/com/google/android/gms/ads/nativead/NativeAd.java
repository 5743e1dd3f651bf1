// Stand-in for Google Mobile Ads' NativeAd (the SDK is not served here); no native ad ever loads.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
