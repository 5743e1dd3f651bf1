/*
 * Full-screen activity that lets the user crop the bitmap stored in FeatherActivity.bitmap using a
 * CropImageView that starts in 3:4 mode. Pressing Done writes the cropped result back to
 * FeatherActivity.bitmap and to the static bitmapImage, starts MainActivity with the extra "main"
 * set to "no", and finishes. The back button finishes without touching the shared bitmap. On
 * resume, the isAdsDisabled preference hides mAdView when that view exists.
 */
package com.dortenor.caricature;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortenor.caricature.eraser.FeatherActivity;
import com.google.android.gms.ads.AdView;
import com.isseiaoki.simplecropview.CropImageView;

public class DorteNorCropActivity extends Activity {

	Button custom, square;
	RelativeLayout header, footer, rel;

	/**
	 * Static copy of the last crop result; it stays null until Done produces a non-null crop.
	 */
	public static Bitmap bitmapImage;
	CropImageView cropimage;
	Button  done; 
	Button ratio1 , ratio2 , ratio3, ratio4 , ratio5 , ratio6;
	Button ratio7 , ratio8 , ratio9 ,	ratio10 , ratio13, ratio14;
	Button ratio15 ,ratio11 ,ratio12;
	Bitmap bitmap;
	AdView mAdView;
	Button cercle;
	ImageButton rotateRight, rotateLeft;

	Typeface ttf,ttfHeader ;
	TextView headertext;
	SharedPreferences preferences;
	Animation bottomUp, bottomDown;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_crop4);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		header = (RelativeLayout) findViewById(R.id.header);
		rel = (RelativeLayout) findViewById(R.id.rel);
		footer = (RelativeLayout) findViewById(R.id.footer);
		footer.setVisibility(View.INVISIBLE);

		cropimage = (CropImageView) findViewById(R.id.cropimage);
		done = (Button) findViewById(R.id.done);

		custom = (Button) findViewById(R.id.cutom);
		square = (Button) findViewById(R.id.square);

		ratio1 = (Button) findViewById(R.id.ratio1);
		ratio2 = (Button) findViewById(R.id.ratio2);
		ratio3 = (Button) findViewById(R.id.ratio3);
		ratio4 = (Button) findViewById(R.id.ratio4);
		ratio5 = (Button) findViewById(R.id.ratio5);
		ratio6 = (Button) findViewById(R.id.ratio6);
		ratio7 = (Button) findViewById(R.id.ratio7);
		ratio8 = (Button) findViewById(R.id.ratio8);
		ratio9 = (Button) findViewById(R.id.ratio9);
		ratio10 = (Button) findViewById(R.id.ratio10);
		ratio11 = (Button) findViewById(R.id.ratio11);
		ratio12 = (Button) findViewById(R.id.ratio12);
		ratio13 = (Button) findViewById(R.id.ratio13);
		ratio14 = (Button) findViewById(R.id.ratio14);
		ratio15 = (Button) findViewById(R.id.ratio15);
		headertext = (TextView) findViewById(R.id.headertext);
		
		bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
		        R.anim.bottom_up);
		bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
		        R.anim.bottom_down);

		 footer.setVisibility(View.INVISIBLE);

		ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");

		ttfHeader =com.dortenor.caricature.warp.Constant.getHeaderTypeface(this);

		headertext.setTypeface(ttf, Typeface.BOLD);
		custom.setTypeface(ttf, Typeface.BOLD);
		square.setTypeface(ttf, Typeface.BOLD);



		// The image comes through a static field rather than the intent, so the crop view shows
		// whatever bitmap FeatherActivity stored last.
		bitmap = FeatherActivity.bitmap;

        Intent oldIntent = getIntent();

		int oldIntentResult = oldIntent.getIntExtra("forcal", 102);
		cropimage.setImageBitmap(bitmap);

		findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		cropimage.setEnabled(true);
		// Every crop begins with a fixed 3:4 frame drawn in the green frame and handle colours.
		cropimage.setCropMode(CropImageView.CropMode.RATIO_3_4);
		cropimage.setFrameColor(getResources().getColor(R.color.green2));
		cropimage.setHandleColor(getResources().getColor(R.color.green1));


		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				// Cropped bitmap
				bitmap = cropimage.getCroppedBitmap();
				// Because of the null check, a crop that returns null leaves this screen open and
				// FeatherActivity.bitmap unchanged.
				bitmapImage = bitmap;
				if (bitmapImage != null) {

					FeatherActivity.bitmap=bitmapImage;

					Intent intent = new Intent(DorteNorCropActivity.this,MainActivity.class);
					intent.putExtra("main", "no");
					startActivity(intent);
					// Finishing removes the crop screen from the back stack, so Back in
					// MainActivity does not return here.
					finish();

				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check guards against a missing ad view; ads are hidden only when the preference
		// is true.
		if (preferences.getBoolean("isAdsDisabled", false) && mAdView != null) {

			mAdView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (preferences.getBoolean("isAdsDisabled", false)) {
		} else {
		}
	}

	// resize the bitmap based on screen dimension
	public Bitmap resizeBitmap(Bitmap b, int abovePicture) {

		// get screen dimension
		DisplayMetrics metrics = new DisplayMetrics();
		// Scales b to fit the screen width, or the height left after subtracting abovePicture
		// pixels, keeping the aspect ratio.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// calculate the scaling rate
		float deviceWidth = metrics.widthPixels, deviceHeight = metrics.heightPixels
				- abovePicture;
		float imageWidth = b.getWidth(), imageHeight = b.getHeight();
		float widthToHeight = imageWidth / imageHeight;
		float heightToWidth = imageHeight / imageWidth;
		// && binds tighter than ||, so the width-fit branch runs if the image is wider than the
		// screen, or if it fits in height and is either wider than 3:4 or no taller than 1:1.5.
		// Example: a 1080x1920 screen with abovePicture 200 leaves 1720; a 2000x1000 image is
		// wider, so the result is 1080 wide by 1080*0.5 = 540 high.
		if ((imageWidth > deviceWidth) || !(imageHeight > deviceHeight)
				&& (widthToHeight > 0.75 || !(heightToWidth > 1.5))) {
			deviceHeight = deviceWidth * heightToWidth;
		} else {
			// Height-fit case: the width follows from the remaining height times the image's
			// width-to-height ratio.
			deviceWidth = deviceHeight * widthToHeight;
		}

		// The sizes are truncated to int, and false turns off filtering when scaling.
		b = Bitmap.createScaledBitmap(b, (int) deviceWidth,
				(int) deviceHeight, false);
		return b;
	}

	/**
	 * Reports a network as available only when one is active and connected; a null NetworkInfo
	 * gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
