// Stand-in for Google Mobile Ads' LoadAdError (the SDK is not served here). noFill() is the
// answer every stand-in load gives, delivered on the main looper like a real asynchronous load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN);
    }
}
