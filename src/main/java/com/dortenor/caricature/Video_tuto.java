/*
 * Loads a banner ad and fills the MoreAppAd view with listings under the developer name taken from
 * resources. Which MoreAppAd call is made depends on whether Ads_init reports the list as already
 * loaded.
 */
package com.dortenor.caricature;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanvatix.adslibrary.Ads_init;
import com.lanvatix.videotuto.MoreAppAd;

/**
 * Screen with a banner ad and a MoreAppAd view. Back only finishes this activity.
 */
public class Video_tuto extends Activity {

	MoreAppAd videotuto;
	AdView mAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());
		
		videotuto=(MoreAppAd) findViewById(R.id.videotutos);
		
		// Both branches pass the same dev_name string; only the request path also sends this app's
		// package name.
		if (Ads_init.isMoreAppsLoaded()) {
			videotuto.load(getResources().getString(R.string.dev_name)); // If
																		// isMoreAppsLoaded()
																		// is
																		// true
																		// use
																		// load()
		} else {
			videotuto.requestandload(getPackageName(), getResources().getString(R.string.dev_name)); // If
																				// isMoreAppsLoaded()
																				// is
																				// false
																				// use
																				// requestandload(getPackageName(),<Your
																				// Developer
																				// ID>)
		}
		
		
		 
		  findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Video_tuto.this.finish();
			}
		});
		  
	}
	
	
}
