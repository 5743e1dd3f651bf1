package com.dortenor.caricature;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.lanvatix.adslibrary.Ads_init;
import com.lanvatix.adslibrary.NativeTemplateStyle;
import com.lanvatix.adslibrary.TemplateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditor extends Activity{
	
	static Bitmap resultBitmap;
	RelativeLayout allrel, header, footer, rel, forcalrel;
	TextView headertext;
	Button enhancer, crop, orientation, effects, overlays, frames, border, stickers, text, done, compare;
	Typeface ttf,ttf1;
	AdView mAdView;
	InterstitialAd mInterstitialAd;
	ImageView image, img_blink;
	static Bitmap edBitmap;
	LinearLayout logo_ll, linearlayout;
	Bitmap bitmap;
	String filename;
	HorizontalScrollView scrollView;
	Animation  blink, bottomUp, bottomDown;
	NativeAd mNativeAd;
	FrameLayout nativeFrameLayout;
	SharedPreferences remove_ad_pref;
	Ads_init ads_init;

	/**
	 * When no interstitial is loaded, sharing starts at once so Done is never left without a
	 * result.
	 */
	private void showInterstitial() {
		if (mInterstitialAd != null) {
			mInterstitialAd.show(this);

		} else {
			// No ad ready, go straight to sharing
			start_ShareActivity2();
		}
	}

	public void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(PhotoEditor.this, getString(R.string.admob_interstitial_id), adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						// An ad is requested only once, in onCreate. After it is shown and
						// cleared, later Done presses go straight to sharing.
						mInterstitialAd = interstitialAd;
						Log.i("TAG", "onAdLoaded");

						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){

							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
								// Make sure to set your reference to null so you don't
								// show it a second time.
								mInterstitialAd = null;
								Log.d("TAG", "The ad was dismissed.");

								PhotoEditor.this.start_ShareActivity2();
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
								// Make sure to set your reference to null so you don't
								// show it a second time.
								mInterstitialAd = null;
								Log.d("TAG", "The ad failed to show.");

								PhotoEditor.this.start_ShareActivity2();
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when fullscreen content is shown.
								Log.d("TAG", "The ad was shown.");

							}
						});
					}
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// Handle the error
						Log.i("TAG", loadAdError.getMessage());
						mInterstitialAd = null;

						String error =
								String.format(
										"domain: %s, code: %d, message: %s",
										loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());

					}
				});
	}

	public void start_ShareActivity2() {

		Intent in = new Intent(PhotoEditor.this, ShareActivity2.class);
		// The saved file path is passed so ShareActivity2 can work with the file that was just
		// written.
		in.putExtra("way", "editer");
		in.putExtra("path",filename);
		startActivity(in);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_photoeditor);

		allrel = (RelativeLayout) findViewById(R.id.allrel);
		header = (RelativeLayout) findViewById(R.id.header);
		footer = (RelativeLayout) findViewById(R.id.footer);
		footer.setVisibility(View.INVISIBLE);
		rel = (RelativeLayout) findViewById(R.id.rel);
		forcalrel = (RelativeLayout) findViewById(R.id.forcalrel);
		
		headertext = (TextView) findViewById(R.id.headertext);
		enhancer = (Button) findViewById(R.id.enhancer);
		crop = (Button) findViewById(R.id.crop);
		orientation = (Button) findViewById(R.id.orientation);
		effects = (Button) findViewById(R.id.effects);
		overlays = (Button) findViewById(R.id.overlays);
		frames = (Button) findViewById(R.id.frames);
		border = (Button) findViewById(R.id.border);
		stickers = (Button) findViewById(R.id.stickers);
		text = (Button) findViewById(R.id.text);
		done = (Button) findViewById(R.id.done);
		compare = (Button) findViewById(R.id.compare);
		
		image = (ImageView) findViewById(R.id.image);
		logo_ll = (LinearLayout) findViewById(R.id.logo_ll);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		img_blink = (ImageView) findViewById(R.id.img_blink);
		bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
		bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
		blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
		
		// The footer starts INVISIBLE and is shown just before its slide-up animation begins.
		footer.setVisibility(View.VISIBLE);
		footer.startAnimation(bottomUp);
		img_blink.startAnimation(blink);


		//Initializing mobile ads
		MobileAds.initialize(PhotoEditor.this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});

		// Initializing AdColony
		AdColony.configure(
				PhotoEditor.this,
				getString(R.string.adcolony_app_id),
				getString(R.string.adcolony_zone_id));

		loadAd(); // create ad for interstitial
		nativeFrameLayout = new FrameLayout(getApplicationContext());
		new NativeAdsHelper().loadNativeAd(this, nativeFrameLayout, true);
		loadNativeAd();

		//Creating banner ad with adcontroler and loading it in adView container
		AdControler adCtrl = new AdControler(this);
		adCtrl.loadBanner_inCreate(R.id.adView, true);
		
		remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		// Only ACTION_SEND and ACTION_MAIN load an image. Any other action leaves bitmap unset.
		if(action.equals(Intent.ACTION_SEND))
		{    
		    Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		    if (null != uri)
		    {
		       // Load the shared image and scale it to fit the screen
		    	try {
		    			String realpath = getRealPathFromURI(uri);
		    			// Every shared image is resampled to this same fixed path, which
		    			// overwrites the previous one.
		    			String savePath = Environment.getExternalStorageDirectory() + "/MUS.png";
		    			new File(savePath).delete();
		    			try {
		    				// A resampling failure is only logged. decodeFile then finds no file
		    				// at savePath, and the null result throws into the outer catch before
		    				// edBitmap is set.
		    				ImageUtils.resampleImageAndSaveToNewLocation(realpath, savePath);
		    			} catch (Exception exception) {
		    				exception.printStackTrace();
		    			}
		    			bitmap=BitmapFactory.decodeFile(savePath);
		    			
		    			DisplayMetrics displaymetrics = new DisplayMetrics();
		    			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		    			float width = displaymetrics.widthPixels;
		    			float height = displaymetrics.heightPixels;
		    			
		    			float photoWidth = bitmap.getWidth();
		    			float photoHeight = bitmap.getHeight();
		    			
		    			float pwbyph = photoWidth / photoHeight;
		    			float phbypw = photoHeight / photoWidth;
		    			
		    			// Because && binds tighter than ||, this fits to width when the photo is
		    			// wider than the screen and still fits its height at that width, or when it
		    			// is not taller and is either wider than 3:4 or no taller than 2:3. Example on a 1080x1920 screen: an 800x600
		    			// photo (ratio 1.33) fits to width and gets height 1080*0.75 = 810. A
		    			// 600x1600 photo (0.375, 2.67) fails both tests and fits to height,
		    			// getting width 1920*0.375 = 720.
		    			if (photoWidth > width && width * phbypw <= height || !(photoHeight > height) && (pwbyph > 0.75F || !(phbypw > 1.5F)))
		    			{
		    				// Fit to screen width
		    				height = width * phbypw;
		    			}
		    			else
		    			{
		    				// Fit to screen height
		    				width = height * pwbyph;
		    			}
		    			
		    			// The float sizes are truncated to int here. Filtering is off, so
		    			// downscaling uses nearest-neighbour sampling.
		    			bitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, false);
		    			edBitmap=bitmap;
		    			
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			Toast.makeText(getApplicationContext(), getString(R.string.import_error), Toast.LENGTH_LONG).show();
		    			finish();
		    		}
		    	}
		    }
		else if(action.equals(Intent.ACTION_MAIN))	
		{
		    // When launched from inside the app, the original and the edited image start as the
		    // same bitmap object.
		    edBitmap=MainActivity.resultBitmap;
			bitmap=MainActivity.resultBitmap;
		}
				
		image.setImageBitmap(bitmap);

		ttf= Typeface.createFromAsset(getAssets(), "Aspergit.otf");
		ttf1 = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");

		headertext.setTypeface(ttf1);
		done.setTypeface(ttf,Typeface.BOLD);
		compare.setTypeface(ttf,Typeface.BOLD);
		((TextView) findViewById(R.id.txt1)).setTypeface(ttf,Typeface.BOLD);
		((TextView) findViewById(R.id.txt2)).setTypeface(ttf,Typeface.BOLD);
		((TextView) findViewById(R.id.txt3)).setTypeface(ttf,Typeface.BOLD);
		((TextView) findViewById(R.id.txt4)).setTypeface(ttf,Typeface.BOLD);
		((TextView) findViewById(R.id.txt5)).setTypeface(ttf,Typeface.BOLD);
		((TextView) findViewById(R.id.txt6)).setTypeface(ttf,Typeface.BOLD);
		((TextView) findViewById(R.id.txt7)).setTypeface(ttf,Typeface.BOLD);
		((TextView) findViewById(R.id.txt8)).setTypeface(ttf,Typeface.BOLD);
		((TextView) findViewById(R.id.txt9)).setTypeface(ttf,Typeface.BOLD);

		findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

			
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{	
			scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener()
			{
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					
					// On API 23 and above the blinking hint is hidden only once the scroll offset
					// passes getMaxScrollAmount. On older versions any scroll hides it.
					if (scrollView.getMaxScrollAmount() < scrollX)
					{
						img_blink.clearAnimation();
						img_blink.setVisibility(View.GONE);
					}
				}
			});
		}
		else{
			scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			    @Override
			    public void onScrollChanged() {	
			    	img_blink.clearAnimation();
			    	img_blink.setVisibility(View.GONE);		    		
			    }
			});
		}

		enhancer.setOnClickListener(new View.OnClickListener() {
			
	      public void onClick(View v)
	      {
			  startActivity(new Intent(PhotoEditor.this, CBSSActivity.class));
	      }
	    });
		
		crop.setOnClickListener(new View.OnClickListener() {
			
		      public void onClick(View v) {
		    	  final Intent i = new Intent(PhotoEditor.this, CropActivity.class);
				  // The height of forcalrel is read at click time, after layout, so the crop
				  // screen gets the measured size rather than 0.
				  i.putExtra("forcal", forcalrel.getHeight());
				  startActivity(i);
		      }
		    });
		
		orientation.setOnClickListener(new View.OnClickListener() {
			
		      public void onClick(View v) {
		    	  startActivity(new Intent(PhotoEditor.this, OrientationActivity.class));
		      }
		    });
		
		effects.setOnClickListener(new View.OnClickListener() {
			
		   public void onClick(View v)
		   {	
			   startActivity(new Intent(PhotoEditor.this, EffectsActivity.class));
		   }
		 });

		overlays.setOnClickListener(new View.OnClickListener() {
			
		      public void onClick(View v)
		      {
		    	  startActivity(new Intent(PhotoEditor.this, OverlaysActivity.class));
		      }
		    });
	
		frames.setOnClickListener(new View.OnClickListener() {
			
		      public void onClick(View v)
		      {
		    	  startActivity(new Intent(PhotoEditor.this, FramesActivity.class));
		      }
		    });
		
		border.setOnClickListener(new View.OnClickListener() {
			
		      public void onClick(View v)
		      {
		    	  startActivity(new Intent(PhotoEditor.this, BorderActivity.class));
		      }
		    });
		
		stickers.setOnClickListener(new View.OnClickListener() {
			
		      public void onClick(View v)
		      {
					final Intent i = new Intent(PhotoEditor.this, StickerActivity.class);
				    i.putExtra("forcal", forcalrel.getHeight());
					startActivity(i);
		      }
		    });
		
		text.setOnClickListener(new View.OnClickListener() {
			
		      public void onClick(View v)
		      {
					final Intent i = new Intent(PhotoEditor.this, TextActivity.class);
				    i.putExtra("forcal", forcalrel.getHeight());
					startActivity(i);
		      }
		    });
		
		done.setOnClickListener(new View.OnClickListener() {
			
		      public void onClick(View v)
		      {		    	  				
					// The logo strip is made visible only long enough to render its drawing cache.
					// createBitmap copies the cache because disabling the cache releases the
					// bitmap it returned.
					logo_ll.setVisibility(View.VISIBLE);        	
					logo_ll.setDrawingCacheEnabled(true);
					Bitmap logoBitmap = Bitmap.createBitmap(logo_ll.getDrawingCache());
					logo_ll.setDrawingCacheEnabled(false);
					logo_ll.setVisibility(View.INVISIBLE);
					// The logo is drawn into a new bitmap, so edBitmap itself is left unchanged.
					// resultBitmap is static and is replaced on every Done.
					resultBitmap = mergelogo(edBitmap, logoBitmap);

					final ProgressDialog ringProgressDialog = ProgressDialog.show(PhotoEditor.this, "", getString(R.string.save_image_), true);
					ringProgressDialog.setCancelable(false);	        	
					// The file write runs off the UI thread. Dismissing the dialog then triggers
					// the gallery registration, toast and interstitial in onDismiss on the UI
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Initializing the directory to store the pictures
								File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Caricature");
		    	
								// Create the directory if not exists
								if (!saveDir.exists() && !saveDir.mkdirs()) {
									Log.d("", "Can't create directory to save image.");
									throw new IOException("Can't create directory to save image.");
					        	} else {
									// Save the picture with a unique filename
									String mImageName="Photo_"+ System.currentTimeMillis() +".png";
									filename = saveDir.getPath() + File.separator + mImageName;
		            	
									File pictureFile = new File(filename);
									
									// Write the file to sd card
									try {
										if (!pictureFile.exists()){
											pictureFile.createNewFile();
										}
										FileOutputStream fos = new FileOutputStream(pictureFile);
										try {
											// PNG is lossless, so the quality value 10 is ignored by
											// compress.
											resultBitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
											fos.flush();
										} finally {
											fos.close();
										}
									} catch (Exception e) {
										e.printStackTrace();
										throw e;
									}
									// Keeps the progress dialog up for at least one second even
									// when the write is quick.
									Thread.sleep(1000);
									ringProgressDialog.dismiss();
								}
							} catch (Exception error) {
								// A failed save closes the dialog without the saved message and
								// the sharing that its dismiss listener starts.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ringProgressDialog.setOnDismissListener(null);
										ringProgressDialog.dismiss();
										Toast.makeText(getApplicationContext(), getString(R.string.save_error), Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}).start();
		    	  
					ringProgressDialog.setOnDismissListener(new Dialog.OnDismissListener(){

						@Override
						public void onDismiss(DialogInterface dialog) {

							// Registering the saved image in the gallery
							Toast.makeText(getApplicationContext(), getString(R.string.saved)+" "+filename,Toast.LENGTH_SHORT).show();
							// filename is assigned by the save thread before it dismisses the
							// dialog, so it names the file just written.
							addImageGallery(new File(filename));
							int headerheight = allrel.getHeight() - header.getHeight();

							// Sharing always follows. It starts either from the ad callbacks after
							// the interstitial closes or fails, or directly when no ad is loaded.
							showInterstitial();

						}

					});
			}
		});
		
		// Pressing shows the untouched scaled original, and releasing restores the edited bitmap.
		// Returning true on ACTION_DOWN is what keeps the later MOVE and UP events coming to this
		// listener.
		compare.setOnTouchListener(new View.OnTouchListener() {

  	      public boolean onTouch(View v, MotionEvent event) {

  	   	    int action = event.getAction();
  	      	switch (action) {
  	      	    case MotionEvent.ACTION_DOWN:
  	       	        image.setImageBitmap(bitmap);
  	       	        return true;    
	            case MotionEvent.ACTION_MOVE:
	                
	                break;
	            case MotionEvent.ACTION_UP:
	            	image.setImageBitmap(edBitmap);
	                break;
	               
  	      	  }
  	      	return true;
  	        }
         });
	}

	 /**
	  * Method to get the list of content uris in the given context in the supplied order
	  * @param context The context used to get the external volume names
	  * @return A list of uris for all volumes
	  */
	 private List<Uri> getContentUris(Context context) {
		 // The list to return
		 List<Uri> list = new ArrayList<>();
		 // Use a list to sort the volume names in priority
		 List<String> names = new ArrayList<>();
		 // Add the names in order
		 names.add(MediaStore.VOLUME_EXTERNAL_PRIMARY);
		 // VOLUME_EXTERNAL_PRIMARY and VOLUME_EXTERNAL end up last, because every other volume is
		 // inserted at index 0. Those other volumes therefore come first, in the reverse of the
		 // order the platform returns them.
		 names.add(MediaStore.VOLUME_EXTERNAL);
		 // Add all the remaining names at the top
		 for (String volumeName : MediaStore.getExternalVolumeNames(context)) {
			 if (!names.contains(volumeName)) {
				 names.add(0, volumeName);
			 }
		 }
		 // Convert all volume names to their respective content uris
		 for (String volumeName : names) {
			 list.add(MediaStore.Images.Media.getContentUri(volumeName));
		 }
		 // Return the list
		 return list;
	 }

	 /**
	  * Saves the bitmap into the MediaStore under DCIM, trying each volume in turn.
	  * A volume that fails is logged and its partial entry removed.
	  * @return The uri to the item which was created in the MediaStore, or null if no volume could be written
	  */
	 public Uri saveBitmap(Context context,
						   Bitmap bitmap,
						   Bitmap.CompressFormat format,
						   String mimeType,
						   String displayName) {

		 final ContentValues values = new ContentValues();
		 values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
		 values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
		 values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

		 final ContentResolver resolver = context.getContentResolver();

		 // Each insert creates a MediaStore row before any bytes are written. A failure after the
		 // insert therefore needs the delete below to avoid leaving an empty entry.
		 for (Uri contentUri : getContentUris(context)) {
			 // Keep iterating until we've exhausted all potential volumes
			 Uri uri = null;
			 try {
				 uri = resolver.insert(contentUri, values);
				 if (uri == null) {
					 throw new IOException("Failed to create new MediaStore record.");
				 }
				 // try-with-resources closes the stream before the uri is returned, so the file is
				 // complete when the caller receives it.
				 try (final OutputStream stream = resolver.openOutputStream(uri)) {
					 if (stream == null) {
						 throw new IOException("Failed to open output stream.");
					 }
					 // A false return from compress is treated like an I/O failure, so the next
					 // volume is tried.
					 if (!bitmap.compress(format, 95, stream)) {
						 throw new IOException("Failed to save bitmap.");
					 }
				 }
				 return uri;
			 } catch (IOException e) {
				 // Unable to create file in this volume
				 Log.w("TAG", "Failed to save in volume: " + contentUri);
				 if (uri != null) {
					 // Don't leave an orphan entry in the MediaStore
					 resolver.delete(uri, null, null);
				 }
			 }
		 }
		 // Reached only when every volume failed to insert or write.
		 return null;
	 }


	/**
	 * Overlays logo on the bottom-right corner of a copy of photo, with the same size and
	 * config. A logo wider than the image is scaled to the image width; otherwise, one taller than
	 * the image is scaled to its height, keeping the aspect ratio. Example: with a 1000x800 image,
	 * a 1200x300 logo becomes 1000x250 and is drawn at (0, 550).
	 */
	public Bitmap mergelogo(Bitmap photo, Bitmap logo) {
		  Bitmap result = Bitmap.createBitmap(photo.getWidth(),photo.getHeight(),photo.getConfig());		  	     
		  float photoWidth = photo.getWidth();
		  float photoHeight = photo.getHeight();
		  float logoWidth = logo.getWidth();
		  float logoHeight = logo.getHeight();
		  float logoWidthToHeight = logoWidth / logoHeight;
		  float logoHeightToWidth = logoHeight/logoWidth;
		  
		  if (logoWidth > photoWidth)
		  {
			  logo = Bitmap.createScaledBitmap(logo,(int) photoWidth,(int) (photoWidth*logoHeightToWidth),false);	     					
		  }
		  else if (logoHeight > photoHeight)
		  {
			  logo = Bitmap.createScaledBitmap(logo,(int) (photoHeight*logoWidthToHeight),(int) photoHeight,false);	     					
		  }
		  
		  Canvas canvas = new Canvas(result);		  		  		  
		  canvas.drawBitmap(photo, 0f, 0f, null);	      	      	     
		  // The offsets align the right and bottom edges of the logo with those of the image.
		  canvas.drawBitmap(logo, photo.getWidth() - logo.getWidth() , photo.getHeight() - logo.getHeight(), null);	  		  
		  return result;
		}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// edBitmap is static, so whatever it holds when this activity returns to the foreground is
		// shown here. That is why edits made elsewhere appear after coming back.
		image.setImageBitmap(PhotoEditor.edBitmap);
	}
	
	/**
	 * Returns the file path behind a content uri, taken from the first row's DATA column. When the
	 * resolver gives no cursor, the uri's own path is used instead.
	 */
	private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);
            } finally {
                cursor.close();
            }
        }
    }
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Registers an existing file path with the MediaStore so gallery apps list it. No bytes are
	 * copied.
	 */
	public void addImageGallery(File file) {

		// The media scanner adds the file: MediaStore refuses an insert that sets DATA.
		MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, new String[] { "image/png" }, null);

	}

	private void loadNativeAd() {
		AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id));
		builder.forNativeAd(
				nativeAd -> {
					Log.d("TAG", "Native Ad Loaded");
					// If this callback occurs after the activity is destroyed, you must call
					// destroy and return or you may get a memory leak.
					if (PhotoEditor.this.isDestroyed()) {
						nativeAd.destroy();
						Log.d("TAG", "Native Ad Destroyed");
						return;
					}
					// Only the latest loaded native ad is kept. It is used by the back-press
					// dialog.
					mNativeAd = nativeAd;
				});
		builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				Log.d("TAG", "Native Ad Failed To Load");

			}
		}).withNativeAdOptions(new NativeAdOptions.Builder()
				.build());
		builder.build().loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Confirms leaving the editor. The native ad template stays hidden unless an ad has already
	 * loaded. Errors while filling the template are only logged, so the dialog still shows.
	 */
	public void backShowDialog () {
		final Dialog dialog = new Dialog(PhotoEditor.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		dialog.setContentView(R.layout.exitalert_dialog2);
		dialog.setCancelable(true);

		try {
			TemplateView template = dialog.findViewById(R.id.my_template);
			template.setVisibility(View.GONE);
			if (mNativeAd != null) {
				NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
				template.setStyles(styles);
				template.setVisibility(View.VISIBLE);
				template.setNativeAd(mNativeAd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		((TextView) dialog.findViewById(R.id.header_text)).setTypeface(ttf);
		((TextView) dialog.findViewById(R.id.msg)).setTypeface(ttf);
		((Button) dialog.findViewById(R.id.yes)).setTypeface(ttf);
		((Button) dialog.findViewById(R.id.no)).setTypeface(ttf);

		((TextView) dialog.findViewById(R.id.header_text)).setText(getResources().getString(R.string.unsaved_work));
		((TextView) dialog.findViewById(R.id.msg)).setText(getResources().getString(R.string.leavepage_alert));
		((Button) dialog.findViewById(R.id.yes)).setText(getResources().getString(R.string.yes1));
		((Button) dialog.findViewById(R.id.no)).setText(getResources().getString(R.string.no));

		dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing first closes the editor. Dismissing afterwards avoids leaving the
				// dialog attached to a finished activity.
				finish();
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The displayed native ad is destroyed and a new one is requested, so the next
				// time the dialog opens it has a fresh ad.
				if (mNativeAd != null) {
					mNativeAd.destroy();
					mNativeAd = null;
				}
				loadNativeAd();

				dialog.dismiss();
			}
		});

		// The window animation is set on the dialog's own attributes before show, so it applies to
		// the opening animation.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.windowAnimations = R.style.DialogAnimation_;
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	}

	/**
	 * The back key never leaves directly. It always goes through the confirmation dialog.
	 */
	@Override
	public void onBackPressed() {

		backShowDialog();
	}

}
