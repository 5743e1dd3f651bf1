package com.dortenor.caricature;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.lanvatix.adslibrary.NativeTemplateStyle;
import com.lanvatix.adslibrary.TemplateView;

/**
 * Requests a native ad for a frame and shows it there in a TemplateView once it loads.
 */
public class NativeAdsHelper {

	/**
	 * Both callers pass true for the last argument; nothing here depends on it.
	 */
	public void loadNativeAd(final Activity activity, final FrameLayout frameLayout, boolean flag) {
		AdLoader adLoader = new AdLoader.Builder(activity, activity.getString(R.string.native_ad_unit_id))
				.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
					@Override
					public void onNativeAdLoaded(NativeAd nativeAd) {
						if (activity.isDestroyed()) {
							nativeAd.destroy();
							return;
						}
						TemplateView template = new TemplateView(activity);
						template.setStyles(new NativeTemplateStyle.Builder().build());
						template.setNativeAd(nativeAd);
						frameLayout.removeAllViews();
						frameLayout.addView(template);
					}
				}).build();
		adLoader.loadAd(new AdRequest.Builder().build());
	}
}
