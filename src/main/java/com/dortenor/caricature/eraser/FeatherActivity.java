/*
 * Shows a cutout made by EraserActivity over a tiled background, lets the user soften its edges
 * with a seek bar and saves it as a PNG or JPEG in DCIM/Caricature. The cutout is shared through
 * the static bitmap field, which starts as EraserActivity.bitmap and is replaced by blur results
 * and, during a save, by the full-size result. The blur steps (processBlurEffect, getBlurAlpha and
 * the two resize helpers) and the save steps run on worker threads behind a progress dialog whose
 * dismiss listener acts on the result. Saving goes from the option dialog to the resolution dialog
 * to saveBitmap, which calls savePNGImage or saveJPGImage and then opens the share screen, the
 * add-background screen or an error prompt.
 */
package com.dortenor.caricature.eraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortenor.caricature.AdControler;
import com.dortenor.caricature.ImageUtils;
import com.dortenor.caricature.MultiTouchListener;
import com.dortenor.caricature.DorteNorCropActivity;
import com.dortenor.caricature.R;
import com.dortenor.caricature.ShareActivity2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FeatherActivity extends Activity implements View.OnClickListener{

	/**
	 * Screen width in pixels, set in onCreate and used to tile the background.
	 */
	public static int width;
	public int height;
	/**
	 * Long side in pixels of the last save request, updated by saveBitmap and savePNGImage.
	 */
	public static int dimension;
	/**
	 * Original photo loaded again from EraserActivity.selectedImageUri; processBlurEffect takes
	 * the blurred cutout's colours from it and replaces it with a copy scaled to the cutout size.
	 */
	private Bitmap orgBit;
	/**
	 * Working cutout shown in main_img and read by both save methods; it is static, so its
	 * contents outlive this instance.
	 */
	public static Bitmap bitmap;
	public ImageView main_img, tbg_img;
	private RelativeLayout main_rel;
	Typeface ttf; 

	LinearLayout logo_ll;

	private SeekBar seekBar;
	AdView mAdView;

	/**
	 * Each flag stays true until its size button in the resolution dialog has been used. Only then
	 * is a listener attached when the dialog is reopened. While rflag3 is false, failed saves
	 * retry at a smaller size.
	 */
	public boolean rflag1, rflag2,rflag3;
	/**
	 * gotoShare picks the screen opened after a save: true for ShareActivity2, false for
	 * AddBackgroundActivity. inPNG picks the format: true for PNG, false for JPEG.
	 */
	public boolean gotoShare=true, inPNG=true;
	public String filename;
	public Bitmap logo=null;
	SharedPreferences remove_ad_pref;

	/**
	 * Set on the save thread and read by the progress dialog's dismiss listener to choose between
	 * moving on and the resolution error prompt.
	 */
	public boolean imageSaved =false;
	InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	 
		setContentView(R.layout.activity_feather);
		
		mAdView = (AdView) findViewById(R.id.adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		tbg_img=(ImageView)findViewById(R.id.tbg_img);
		main_img=(ImageView)findViewById(R.id.main_img);
		main_rel=(RelativeLayout) findViewById(R.id.main_rel);
		logo_ll = (LinearLayout)findViewById(R.id.logo_ll);

		try {
			// Loads the original at the longer of the two dimensions EraserActivity recorded, so
			// that it matches the size of the cutout.
			orgBit=ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this, EraserActivity.orgBitWidth > EraserActivity.orgBitHeight ? EraserActivity.orgBitWidth : EraserActivity.orgBitHeight);
			bitmap=EraserActivity.bitmap;

			DisplayMetrics metrics=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			height=metrics.heightPixels; width=metrics.widthPixels;
			// Leaves 105dp of the screen height for the bars above and below the image area.
			height=height-ImageUtils.dpToPx(FeatherActivity.this, 105);
			dimension=width;
			int bgRes=R.drawable.tbg;
			
			// curBgType 2 to 6 picks tbg1 to tbg5; 1 or any other value keeps tbg.
			if(EraserActivity.curBgType!=1)
				if(EraserActivity.curBgType==2)
					bgRes = R.drawable.tbg1;
				else if(EraserActivity.curBgType==3)
					bgRes = R.drawable.tbg2;
				else if(EraserActivity.curBgType==4)
					bgRes = R.drawable.tbg3;
				else if(EraserActivity.curBgType==5)
					bgRes = R.drawable.tbg4;
				else if(EraserActivity.curBgType==6)
					bgRes = R.drawable.tbg5;

			
			final int finalBgRes = bgRes;
			// Runs after the layout pass, so the views exist before the background is tiled to
			// width by height and the cutout is set.
			main_rel.post(new Runnable() {
				@Override
				public void run() {
					try {
						tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(FeatherActivity.this, finalBgRes, width, height));
						main_img.setImageBitmap(bitmap);
					} catch (Error e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
			// Lets the user drag, zoom and rotate the cutout in the preview.
			MultiTouchListener  touchListener = new MultiTouchListener().enableRotation(true).enableZoom(true);
			main_img.setOnTouchListener(touchListener);
			

			seekBar = (SeekBar) findViewById(R.id.seekbar);

			seekBar.setProgress(0);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					// The blur runs only when the user lets go of the thumb. Progress 0 brings
					// back the eraser's unblurred cutout, and any other value is passed to
					// processingBitmap_Blur as the blur radius in pixels.
					if(seekBar.getProgress()==0){
						bitmap = EraserActivity.bitmap;
						main_img.setImageBitmap(bitmap);
					}
					else{
						processingBitmap_Blur(EraserActivity.bitmap, seekBar.getProgress());
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});

			TextView headerTextView=(TextView)findViewById(R.id.headertext);
			headerTextView.setTypeface(ttf, Typeface.BOLD);
			TextView txt_smooth=(TextView)findViewById(R.id.txt_smooth);
			
			txt_smooth.setTypeface(ttf);

		} catch (Error e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.save_image_btn:
			showSaveOptDialog();
			break;
		}
	}

	/**
	 * Builds the first save dialog. Its four buttons lead to adding a background, cropping, saving
	 * a PNG or saving a JPEG.
	 */
	private void showSaveOptDialog(){
		AdControler.appliqueAction = 0;
		
		// Clears the state left by an earlier save so that every size button works again and a
		// finished save opens the share screen.
		rflag1=true;rflag2=true;rflag3=true;
		gotoShare=true;
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_save2);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		TextView btn_add_bg = (TextView) dialog.findViewById(R.id.btn_add_bg);

		btn_add_bg.setTypeface(ttf);
		btn_add_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				inPNG=true;
				// With rflag3 false, a save that runs out of memory retries at 90% of the size,
				// and the image then goes to AddBackgroundActivity, not to the share screen.
				rflag3=false;
				gotoShare=false;
				try {
					// Reads only the bounds of the source image and saves at its longer side, for
					// example 4000 for a 4000 x 3000 photo.
					BitmapFactory.Options opt = ImageUtils.getBitmapDims(EraserActivity.selectedImageUri, FeatherActivity.this);
					int maxWidth=opt.outWidth, maxHeight=opt.outHeight;
					saveBitmap(maxWidth>maxHeight?maxWidth:maxHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});


		TextView btn_superimpase = (TextView) dialog.findViewById(R.id.btn_superimpase);
		btn_superimpase.setTypeface(ttf);
		btn_superimpase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the crop screen with "main" set to "no" and leaves this dialog open.
				Intent i2 = new Intent(FeatherActivity.this, DorteNorCropActivity.class);
				i2.putExtra("main", "no");
				startActivity(i2);
			}
		});


		TextView btn_save_png = (TextView) dialog.findViewById(R.id.btn_save_png);
		btn_save_png.setTypeface(ttf);
		btn_save_png.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				showResolutionOptDialog();
				// inPNG is set after the resolution dialog opens, but no save starts until one of
				// its buttons is tapped, so the flag is in place by then.
				inPNG=true;
			}
		});


		TextView btn_save_jpg = (TextView) dialog.findViewById(R.id.btn_save_jpg);
		btn_save_jpg.setTypeface(ttf);
		btn_save_jpg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Makes the logo row visible just long enough to copy its drawing cache into logo,
				// which saveJPGImage later draws in the corner of the JPEG.
				logo_ll.setVisibility(View.VISIBLE);
				logo_ll.setDrawingCacheEnabled(true);
				logo = Bitmap.createBitmap(logo_ll.getDrawingCache());
				logo_ll.setDrawingCacheEnabled(false);
				logo_ll.setVisibility(View.INVISIBLE);
				
				dialog.dismiss();
				showResolutionOptDialog();
				inPNG=false;
			}
		});

		layoutParams.dimAmount=0.7f;
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();
		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Reuses the save dialog layout and relabels its three buttons as size choices. It is also
	 * called again from the resolution error prompt.
	 */
	public void showResolutionOptDialog(){
		try {
			BitmapFactory.Options opt = ImageUtils.getBitmapDims(EraserActivity.selectedImageUri, this);
			final int maxWidth=opt.outWidth, maxHeight=opt.outHeight;
			// The high option is 60% of each side, so a 4000 x 3000 source offers 2400 x 1800 and
			// saves at the long side, 2400.
			final int highWidth=(int) (opt.outWidth*0.6f), highHeight=(int) (opt.outHeight*0.6f);
			int normalWidth=opt.outWidth, normalHeight=opt.outHeight;

			final Dialog dialog = new Dialog(this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_save2);

			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(dialog.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			TextView btn_add_bg = (TextView) dialog.findViewById(R.id.btn_add_bg);
			btn_add_bg.setText(getResources().getString(R.string.max_resol)+"\n"+maxWidth+" x "+maxHeight);
			btn_add_bg.setTypeface(ttf);
			// Each size button gets its listener only while its flag is true, and using it clears
			// the flag. A size that was tried and failed therefore does nothing when the dialog
			// comes back after the error prompt.
			if(rflag1){
				btn_add_bg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						saveBitmap(maxWidth>maxHeight?maxWidth:maxHeight);
						rflag1=false;
					}
				});
			}

			TextView btn_save_png = (TextView) dialog.findViewById(R.id.btn_save_png);
			btn_save_png.setText(getResources().getString(R.string.high_resol)+"\n"+highWidth+" x "+highHeight);
			btn_save_png.setTypeface(ttf);
			if(rflag2){
				btn_save_png.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						saveBitmap(highWidth>highHeight?highWidth:highHeight);
						rflag2=false;
					}
				});
			}

			TextView btn_save_jpg = (TextView) dialog.findViewById(R.id.btn_save_jpg);
			btn_save_jpg.setText(getResources().getString(R.string.normal_resol));
			btn_save_jpg.setTypeface(ttf);
			if(rflag3){
				btn_save_jpg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						saveBitmap(highWidth>highHeight?highWidth:highHeight);
						rflag3=false;
					}
				});
			}

			layoutParams.dimAmount=0.7f;
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
			dialog.show();
			dialog.getWindow().setAttributes(layoutParams);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a progress dialog, writes the file on a new thread and acts on the outcome when the
	 * dialog is dismissed; dimen is the long side in pixels to save at.
	 */
	public void saveBitmap(final int dimen){
		
		dimension=dimen;
		
		imageSaved = false;
		
		String log;
		// The message depends on where the image goes next: saving for the share screen,
		// processing for the add-background screen.
		if(gotoShare){
			log = getResources().getString(R.string.save_image_);
		}else{
			log = getResources().getString(R.string.processing_image);
		}

		SpannableString spanString= new SpannableString(log);

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(ImageUtils.getSpannableString(this, ttf, log));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();

		final Runnable runnable = new Runnable(){
			@Override
			public void run() 
			{
				try {

					// Files go under DCIM/Caricature; if the folder is missing and mkdirs fails,
					// the IOException goes to the catch below.
					File imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),  "/Caricature");
					if(imageDirectory.exists() || imageDirectory.mkdirs())
					{
						long dateTaken = System.currentTimeMillis();
						String filename;
						if(inPNG)
							filename = new StringBuilder("Photo_").append(dateTaken).append(".png").toString();
						else
							filename = new StringBuilder("Photo_").append(dateTaken).append(".jpg").toString();

						// Stores the full path in the field, not in the local filename, because
						// the dismiss listener passes it to ShareActivity2 as "path".
						FeatherActivity.this.filename= imageDirectory.getPath()+File.separator+filename;
						File mediaFile = new File(FeatherActivity.this.filename);
						
						if(inPNG){
							savePNGImage(mediaFile, dimen);
							progressDialog.dismiss();
						}else{
							saveJPGImage(mediaFile, dimen);
							progressDialog.dismiss();
						}
						Thread.sleep(1000);
						progressDialog.dismiss();
					}
					else
					{
						Log.d("", "Can't create directory to save image.");
						throw new IOException("Can't create directory to save image.");
					}
				} catch (Throwable t) {
					t.printStackTrace();
					// A failed save closes the dialog without the steps its dismiss listener
					// takes after a save or a size that needs too much memory.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.setOnDismissListener(null);
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_error), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		};

		new Thread(runnable).start();
		// Runs on the UI thread once the worker dismisses the dialog. It moves on when imageSaved
		// is true; when it is false and gotoShare is true, it shows a resolution error whose OK
		// button reopens the size choices.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				if(imageSaved){
					if(gotoShare){
						Intent i =new Intent(FeatherActivity.this, ShareActivity2.class);
						i.putExtra("path", filename);
						// showTbg tells the share screen whether the saved image is a transparent
						// PNG.
						i.putExtra("showTbg", inPNG);
						startActivity(i);

						if(!remove_ad_pref.getBoolean("isAdsDisabled", false)){
							InterstitialAd interstitialAd = mInterstitialAd;
						}
					}
					else{
						startActivity(new Intent(FeatherActivity.this, AddBackgroundActivity.class));
					}
				}else if(gotoShare){
					AlertDialog alertDialog = new AlertDialog.Builder(FeatherActivity.this, 
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_Dialog)
					.setTitle(getResources().getString(R.string.resolution_error_title))
					.setMessage(getResources().getString(R.string.rsolution_error_msg))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showResolutionOptDialog();
						}
					}).create();
					alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
					alertDialog.show();
				}
			}
		});
	}

	/**
	 * Builds the full-size cutout at dimen and writes it as PNG. An OutOfMemoryError is caught and
	 * only leaves imageSaved false. Any other Throwable is rethrown to saveBitmap's handler after
	 * the finally block runs.
	 */
	public void savePNGImage(File mediaFile, int dimen) throws Throwable
	{
		dimension=dimen;
		Log.i("texting","In savePNGImage "+dimen);
		Bitmap bgBit=null;
		try {
			// Resamples the original photo to about dimen on its long side; the cutout is then
			// stretched to exactly the same size so that the two can be combined pixel for pixel.
			bgBit=ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this, dimen);
			bitmap= ImageUtils.bitmapmasking(bgBit,
					bitmap=Bitmap.createScaledBitmap(bitmap, bgBit.getWidth(), bgBit.getHeight(), true));
			bgBit.recycle();

			if(!mediaFile.exists()) {
				mediaFile.createNewFile();
			}

			FileOutputStream ostream = new FileOutputStream(mediaFile);
			try {
				// PNG is lossless, so the quality value 100 has no effect, and transparent areas
				// are kept.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
				ostream.flush();
			} finally {
				ostream.close();
			}
			imageSaved=true;
			// Asks the media scanner to index the new file so that it shows in the gallery.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.i("texting","In OutOfMemoryError "+e.getMessage());
		}
		
		catch (Throwable	 th)
		{
			throw th;
		}
		finally {
			Log.i("texting","In Finally");
			try {
	
				if(bgBit!=null)
					bgBit.recycle();
				// The save replaced the shared bitmap with the large masked result. Restoring the
				// preview version, blurred again at the current seek bar value when that is above
				// 0, keeps the preview and the next save working from the same source.
				if(seekBar.getProgress()==0)
					bitmap = EraserActivity.bitmap;
				else
					bitmap=processBlurEffect(EraserActivity.bitmap, seekBar.getProgress());
				// retry at a smaller size until the save succeeds
				if(!rflag3 && !imageSaved)
					savePNGImage(mediaFile, (int)(dimen*0.9f));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same steps as savePNGImage, but writes a JPEG on a white background with the logo in the
	 * bottom-right corner unless "isAdsDisabled" is set.
	 */
	public void saveJPGImage(File mediaFile, int dimen)
	{
		Log.i("texting","In saveJPGImage "+dimen);
		try 
		{
			Bitmap bgBit=ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this, dimen);
			try 
			{
				float bgPic_width=bgBit.getWidth(); float bgPic_height= bgBit.getHeight();
				float logo_width=logo.getWidth();	float logo_height=logo.getHeight();

				// Aspect ratios used to keep the logo's shape when it has to shrink to fit the
				// image.
				float logo_ratio =logo_width/logo_height;
				float logo_ratio1 =logo_height/logo_width;
				bitmap= ImageUtils.bitmapmasking(bgBit,
						bitmap=Bitmap.createScaledBitmap(bitmap, bgBit.getWidth(), bgBit.getHeight(), true));

				bgBit.recycle();
				if(!remove_ad_pref.getBoolean("isAdsDisabled", false)){
					// A logo wider than the image is scaled to the image width. For example, a 600
					// x 200 logo on a 400-wide image becomes 400 x 133. Otherwise, a logo taller
					// than the image is scaled to the image height.
					if(logo_width>bgPic_width){
						logo=Bitmap.createScaledBitmap(logo, (int)bgPic_width, (int)(logo_ratio1*bgPic_width), false);
					}
					else if(logo_height>bgPic_height){
						logo=Bitmap.createScaledBitmap(logo, (int)(logo_ratio*bgPic_height), (int)bgPic_height, false);
					}
				}
				// JPEG has no alpha, so the cutout is drawn onto a white-filled bitmap of the same
				// size before compressing; otherwise the transparent areas would not come out
				// white.
				Bitmap dest = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

				Canvas canvas =new Canvas(dest);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(bitmap, 0, 0, null);

				if(!remove_ad_pref.getBoolean("isAdsDisabled", false)){
					// Right and bottom offsets place the logo's lower-right corner on the image's
					// lower-right corner.
					canvas.drawBitmap(logo, bgPic_width-logo.getWidth(), bgPic_height-logo.getHeight(), null);
				}
				if(!mediaFile.exists()) 
				{
					mediaFile.createNewFile();
				}

				FileOutputStream ostream = new FileOutputStream(mediaFile);
				try {
					dest.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
					ostream.flush();
				} finally {
					ostream.close();
				}
				dest.recycle();
				// The logo is freed after a successful write; pressing the JPEG button again takes
				// a fresh copy of the logo.
				logo.recycle();
				imageSaved=true;
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
			}
			catch (OutOfMemoryError e) 
			{
				e.printStackTrace();
				Log.i("texting","In OutOfMemoryError "+e.getMessage());

			} finally {
				Log.i("texting","In Finally");
				try {
					if(bgBit!=null)
						bgBit.recycle();

					if(seekBar.getProgress()==0)
						bitmap = EraserActivity.bitmap;
					else
						bitmap=processBlurEffect(EraserActivity.bitmap, seekBar.getProgress());

					// retry at a smaller size until the save succeeds
					if(!rflag3 && !imageSaved)
						saveJPGImage(mediaFile, (int)(dimen*0.9f));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			Log.i("texting","In OutOfMemoryError "+t.getMessage());
			Log.i("texting","In Finally");
			seekBar.getProgress();
		}
	}

	/**
	 * Runs processBlurEffect on a worker thread behind a progress dialog and shows the result when
	 * the dialog is dismissed.
	 */
	public void processingBitmap_Blur(final Bitmap source, final int blurRadius){
		
		String log = getResources().getString(R.string.processing_image);
		SpannableString spanString= new SpannableString(log);

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(ImageUtils.getSpannableString(this, ttf, log));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();


		// One-slot array that hands the worker's result to the dismiss listener, since both
		// anonymous classes can capture only final locals.
		final Bitmap[] result=new Bitmap[1];

		final Runnable runnable = new Runnable(){
			@Override
			public void run() {
				result[0]=processBlurEffect(source, blurRadius);
				progressDialog.dismiss();
			}
		};

		new Thread(runnable).start();
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				bitmap = result[0];
				main_img.setImageBitmap(bitmap);
			}
		});
	}
	/**
	 * Produces a feathered cutout. The colours come from the original photo, and the shape comes
	 * from the source's alpha, softened by blurRadius pixels. On an exception or OutOfMemoryError
	 * it returns null.
	 */
	public Bitmap processBlurEffect(Bitmap originalbitmap, int blurRadius) {

		try {
			Bitmap blurredBitmap =Bitmap.createBitmap(originalbitmap.getWidth(),originalbitmap.getHeight(), originalbitmap.getConfig());

			orgBit=Bitmap.createScaledBitmap(orgBit, originalbitmap.getWidth(), originalbitmap.getHeight(), false);

			Bitmap[] bitArray = getBlurAlpha(originalbitmap, blurRadius);

			Canvas canvas = new Canvas();		
			canvas.setBitmap(blurredBitmap);
			Paint paint =new Paint();
			paint.setAntiAlias(true);
			// Drawing the photo with SRC_IN over the expanded blurred mask keeps the photo only
			// where that mask has alpha, so the soft edge reaches slightly past the cut line.
			canvas.drawBitmap(bitArray[1], 0, 0, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(orgBit, 0, 0, paint);

			Bitmap dest = Bitmap.createBitmap(originalbitmap.getWidth(),originalbitmap.getHeight(), originalbitmap.getConfig());
			Canvas canvas1=new Canvas();
			canvas1.setBitmap(dest);
			Paint paint1 =new Paint();
			paint1.setAntiAlias(true);
			// A second SRC_IN pass over the shrunk mask multiplies in its alpha, so the edge fades
			// inside the original outline as well.
			canvas1.drawBitmap(bitArray[0], 0, 0, paint1);
			paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas1.drawBitmap(blurredBitmap, 0, 0, paint1);

			bitArray[0].recycle();
			bitArray[1].recycle();

			return dest;
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns two blurred copies of the source's alpha: index 0 shrunk by blur pixels at each
	 * edge, index 1 grown by the same amount.
	 */
	public Bitmap[] getBlurAlpha(Bitmap bitmap, int blur)
	{
		Bitmap mBitmap =Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), bitmap.getConfig());

		// extractAlpha keeps only the transparency. Drawn with a plain paint, an alpha-only bitmap
		// is painted in the paint's colour, so the result is a solid silhouette.
		Bitmap alphaBitmap = bitmap.extractAlpha();

		Canvas canvas = new Canvas();		
		canvas.setBitmap(mBitmap);
		Paint paint =new Paint();
		paint.setAntiAlias(true);

		// NORMAL blurs both inside and outside the silhouette's edge, over a radius of blur
		// pixels.
		BlurMaskFilter bf = new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL);
		paint.setMaskFilter(bf);
		canvas.drawBitmap(alphaBitmap, 0, 0, paint);

		return new Bitmap[]{getresizedAlpha(mBitmap, blur), getresizedAlphaInc(mBitmap, blur)};
	}

	public Bitmap getresizedAlpha(Bitmap bitmap, int px)
	{

		Bitmap blurredBitmap =Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), bitmap.getConfig());
		// Shrinks the image by 2*px in each direction and draws it at (px, px), so it stays
		// centred with a margin of px. For example, 500 x 400 with px 10 becomes 480 x 380 at (10,
		// 10). If 2*px is not less than a side, createScaledBitmap throws, and processBlurEffect
		// catches that.
		Bitmap mbitmap=Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()-(px*2), bitmap.getHeight()-(px*2), true);

		Canvas canvas =new Canvas();

		canvas.setBitmap(blurredBitmap);

		canvas.drawBitmap(mbitmap, px, px, null);

		return blurredBitmap;
	}

	public Bitmap getresizedAlphaInc(Bitmap bitmap, int px){
		Bitmap blurredBitmap =Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), bitmap.getConfig());
		// Enlarges the image by 2*px and draws it at (-px, -px), so it stays centred and the
		// overflow is cut off. For example, 500 x 400 with px 10 becomes 520 x 420.
		Bitmap mbitmap=Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()+(px*2), bitmap.getHeight()+(px*2), true);

		Canvas canvas =new Canvas();

		canvas.setBitmap(blurredBitmap);

		canvas.drawBitmap(mbitmap, -px, -px ,null);

		return blurredBitmap;
	}

	@Override
	public void onDestroy() {
		// Frees the bitmaps held by this screen. bitmap is static and may still be the same object
		// as EraserActivity.bitmap, so recycling it here also affects that shared bitmap.
		if(orgBit!=null){
			orgBit.recycle();
			orgBit=null;
		}
		if(logo!=null){
			logo.recycle();
			logo=null;
		}
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
		}
		super.onDestroy();
	}
}
