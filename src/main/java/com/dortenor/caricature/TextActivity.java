/*
 * Shows the photo from PhotoEditor.edBitmap scaled to the screen inside rel, with a caption image
 * on top that the user moves through MultiTouchListener. The text button opens Text, which writes
 * the caption bitmap into the static text_image and keeps the caption's string, typeface and
 * colour in the static fields below. Done copies rel, with the photo and caption together, back
 * into PhotoEditor.edBitmap. Done and back both reset the caption fields, so the next visit starts
 * from a blank caption.
 */
package com.dortenor.caricature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TextActivity extends Activity {

	RelativeLayout header, rel, footer;
	ImageView image;
	/**
	 * Static so that Text can set the caption bitmap directly; it refers to the view of the most
	 * recently created TextActivity.
	 */
	static ImageView text_image;
	Animation bottomUp, bottomDown;
	/**
	 * Caption state shared with Text across openings of that screen; these starting values are the
	 * ones Done and back restore.
	 */
	static int textcolor = Color.BLACK;
	static Typeface textttf;
	static String textstring = "";
	Button done, text_button;
	Bitmap bitmap;
	Typeface ttf, ttf1;
	TextView headertext;
	AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);

        mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());

		header = (RelativeLayout) findViewById(R.id.header);
		rel = (RelativeLayout) findViewById(R.id.rel);
		footer = (RelativeLayout) findViewById(R.id.footer);
		footer.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.image);
		text_image = (ImageView) findViewById(R.id.text_image);
		done = (Button) findViewById(R.id.done);
		text_button = (Button) findViewById(R.id.text_button);
		headertext = (TextView) findViewById(R.id.headertext);

		bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.bottom_up);
		bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.bottom_down);
		footer.setVisibility(View.VISIBLE);
		footer.startAnimation(bottomUp);

		// PhotoEditor.edBitmap must be set before this activity starts, since resizeBitmap reads
		// its size right away.
		bitmap = PhotoEditor.edBitmap;
		// Without a forcal extra, 102 pixels are taken off the screen height when fitting the
		// photo.
		int forcal=getIntent().getIntExtra("forcal", 102);
		bitmap = resizeBitmap(bitmap,forcal);
		image.setImageBitmap(bitmap);

		// Sizing rel to the scaled photo makes Done's snapshot exactly the photo's size, with the
		// caption confined to it.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rel
				.getLayoutParams();
		params.width = (bitmap.getWidth());
		params.height = (bitmap.getHeight());
		rel.setLayoutParams(params);

		text_image.setOnTouchListener(new MultiTouchListener());

		ttf = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
		ttf1 = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");

		headertext.setTypeface(ttf1);
		text_button.setTypeface(ttf, Typeface.BOLD);
		TextView txt_bkgnd=(TextView) findViewById(R.id.txt_bkgnd);
		txt_bkgnd.setTypeface(ttf, Typeface.BOLD);

		findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		text_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(TextActivity.this, Text.class));
			}
		});

		done.setOnClickListener(new View.OnClickListener() {

			

			@Override
			public void onClick(View v) {
				// Caption state is cleared first; the snapshot that follows still contains the
				// caption image already drawn in rel.
				textstring = "";
				textttf = null;
				textcolor = Color.BLACK;
				rel.setDrawingCacheEnabled(true);
				PhotoEditor.edBitmap= Bitmap.createBitmap(rel.getDrawingCache());
				rel.setDrawingCacheEnabled(false);
				TextActivity.this.finish();
			}
		});

	}

	@Override
	public void onBackPressed() {

		// Back also clears the caption state, so leaving without Done discards the caption
		// settings.
		super.onBackPressed();
		textstring = "";
		textttf = null;
		textcolor = Color.BLACK;
	}

	/**
	 * Scales the bitmap to fit the screen width, or the screen height minus forcal. On a 1080x1920
	 * screen with forcal 102, the usable height is 1818. A 2000x1500 image becomes 1080x810. A
	 * 600x800 image is not too big, but since 800/600 is 1.33, which is at most 1.5, it is scaled
	 * up to 1080x1440. A wide image that would then be taller than 1818, and images not wider than
	 * the screen but taller than 1.5 times their width, fit to height. Sizes are cut down to whole
	 * pixels.
	 */
	public Bitmap resizeBitmap(Bitmap bitmapimg,int forcal) {
		float width_orig, height_orig, height_new, width_new, width_screen, height_screen;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		width_screen = displaymetrics.widthPixels;
		
		height_screen = displaymetrics.heightPixels - forcal;
		width_orig = bitmapimg.getWidth();
		height_orig = bitmapimg.getHeight();
		float percentwidth_orig = width_orig / height_orig;
		float percentheight_orig = height_orig / width_orig;
		

		if (width_orig > width_screen && width_screen * percentheight_orig <= height_screen) {
			width_new = width_screen;
			height_new = width_new * percentheight_orig;
		} else if (height_orig > height_screen) {
			height_new = height_screen;
			width_new = height_new * percentwidth_orig;

		} else if (percentwidth_orig > 0.75f || percentheight_orig <= 1.5f) {
			width_new = width_screen;
			height_new = width_new * percentheight_orig;
		}

		else {
			height_new = height_screen;
			width_new = height_new * percentwidth_orig;

		}
		// Filtering is off, so scaling picks the nearest pixels instead of blending neighbouring
		// ones.
		return Bitmap.createScaledBitmap(bitmapimg,
				(int) width_new, (int) height_new, false);

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True only when there is an active network and that network reports itself connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
