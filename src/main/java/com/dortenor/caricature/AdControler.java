/*
 * Wraps AdMob banner and interstitial ads for an Activity that is passed in as a Context, and
 * every method casts that Context to Activity to find views, read the display or show ads.
 * loadBanner_inCreate starts the Mobile Ads SDK, looks up the banner container and two ad layouts,
 * then posts loadBanner so that it runs after layout, when getAdSize can read the container's real
 * width. loadAd fetches an interstitial into mInterstitialAd, and its callbacks drive the public
 * static appliqueAction flag. When the ad is dismissed while MainActivity.counter is zero, those
 * callbacks also rebuild MainActivity's countdown timer.
 */
package com.dortenor.caricature;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * It is created with new, since it declares only a Context constructor. The mContext it holds must
 * be an Activity, or the casts in the methods throw ClassCastException.
 */
public class AdControler extends Activity {
    Context mContext ;

    public AdControler(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Holds the loaded interstitial until it is used; it is reset to null on dismissal, on a
     * failure to show and on a failure to load, so a spent ad is not shown again.
     */
    InterstitialAd mInterstitialAd;
    private AdView adView;
    private LinearLayout linearLayout1;
    private LinearLayout linearLayout2;
    private FrameLayout adContainerView;
    /**
     * Static flag shared by every instance: it becomes 1 when an interstitial is shown or
     * dismissed, and goes back to 0 only when a dismissal rebuilds MainActivity's timer.
     */
    public static int appliqueAction = 0;

    //__________________________________________________ Banner Ads zone
    public void loadBanner_inCreate(int containerId, boolean stopTheUser) {
           // The listener is empty and nothing waits for it, so the banner load below is not held
           // back until initialization completes.
           MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        adContainerView = ((Activity)mContext).findViewById(containerId);
        linearLayout1= ((Activity) mContext).findViewById(R.id.linearLayout_Ads1);
        linearLayout2= ((Activity) mContext).findViewById(R.id.linearLayout_Ads2);
        // adView is still null on the first call, so the layouts are made visible only when this
        // same instance already holds a banner.
        if (adView != null && !stopTheUser){
            linearLayout1.setVisibility(View.VISIBLE);
            linearLayout2.setVisibility(View.VISIBLE);
        }
        // Since we're loading the banner based on the adContainerView size, we need
        // to wait until this view is laid out before we can get the width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
    }
    /**
     * Builds a new AdView on each call and destroys the previous one, so repeated loads replace
     * the banner instead of piling up views.
     */
    private void loadBanner() {
        // The banner it replaces is released first.
        if (adView != null) {
            adView.destroy();
        }
        // Create a new ad view.
        adView = new AdView(mContext);
        adView.setAdUnitId(mContext.getString(R.string.banner_ad_unit_id));

        // Replace ad container with new ad view.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Calculate the width of the ad.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp, because the adaptive size call takes dp; for
     * example, 1080 px at density 2.75 gives (int) 392.7 = 392 dp.
     */
    private AdSize getAdSize() {
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        // The SDK picks the banner height for the current orientation from this dp width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }

    //__________________________________________________ Interstitial Ads zone

    public void loadAd() {
        // The load is asynchronous: mInterstitialAd is set only once onAdLoaded runs, so a show
        // attempt made right after this call finds null.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                mContext  , mContext.getString(R.string.admob_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Log.i("TAG", "onAdLoaded");
                        mInterstitialAd = interstitialAd;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        mInterstitialAd = null;
                                        Log.d("TAG", "The ad was dismissed.");
                                        appliqueAction = 1;
                                        Log.i("Karim Full", "onAdDismissedFullScreenContent()");

                                        // With counter at zero, dismissal replaces
                                        // MainActivity.mCountDownTimer with a new timer from
                                        // createTimer, sets isCompteurActive to 1 and clears
                                        // appliqueAction; otherwise appliqueAction stays 1.
                                        if (MainActivity.counter == 0){
                                            MainActivity.mCountDownTimer = MainActivity.createTimer();
                                            MainActivity.isCompteurActive = 1;
                                            appliqueAction = 0;
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        mInterstitialAd = null;
                                        Log.d("TAG", "The ad failed to show.");
                                        Log.i("Karim Filed2", "onAdFailedToShow");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d("TAG", "The ad was shown.");
                                         // Set when the ad appears, so appliqueAction is already 1
                                         // before the dismissal callback runs.
                                         appliqueAction = 1;
                                    }
                                });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("TAG", loadAdError.getMessage());
                        // Clearing the reference makes showInterstitial log a message instead of
                        // showing an ad.
                        mInterstitialAd = null;

                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());

                    }
                });
    }

    /**
     * Shows the ad only after a successful load; otherwise it just logs and starts no new load.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null) {
            mInterstitialAd.show((Activity)mContext);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            Log.i("Karim show", "showInterstitial()");
        }
    }

    /**
     * Returns false when there is no active network (null info) or when that network is not
     * connected.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

}
