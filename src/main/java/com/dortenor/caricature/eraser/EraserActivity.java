/*
 * Hosts the background-eraser screen. It decodes the image from the launching intent on a worker
 * thread, pads it with a transparent border and hands it to a DrawingView. The user then switches
 * among zoom, erase, auto, lasso and restore tools, whose mode numbers and slider values go to
 * that view. Because the view exists only after import, onClick refuses most taps while dv is
 * null. A first-run tutorial, chosen by the needForTut preference, uses a bundled demo image and
 * unlocks one tool at a time as DrawingView reports completed actions. Saving strips the padding,
 * rescales and masks the result into the static bitmap, then opens FeatherActivity, showing an
 * interstitial first if one is loaded.
 */
package com.dortenor.caricature.eraser;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.dortenor.caricature.AdControler;
import com.dortenor.caricature.ImageUtils;
import com.dortenor.caricature.MultiTouchListener;
import com.dortenor.caricature.NativeAdsHelper;
import com.dortenor.caricature.R;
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
import com.lanvatix.adslibrary.NativeTemplateStyle;
import com.lanvatix.adslibrary.TemplateView;

/**
 * Acts as its own click listener: every button wired in initUI goes through onClick, which
 * switches on the tapped view's id.
 */
public class EraserActivity extends Activity implements OnClickListener{

	/**
	 * Name of the private preferences file that holds the needForTut flag read in onCreate and
	 * cleared when the tutorial is skipped or finished.
	 */
	private static final String	MyPREFERENCES			= "MyPrefs";
	/**
	 * Request code for the permission request; onRequestPermissionsResult ignores results that
	 * carry any other code.
	 */
	private static final int PERMISSIONS_REQUEST = 100;
	public ImageButton lasso_btn,erase_btn,zoom_btn,auto_btn,restore_btn;
	public RelativeLayout erase_btn_rel,zoom_btn_rel, lasso_btn_rel, restore_btn_rel, auto_btn_rel;
	public RelativeLayout rel_desc,rel_lasso,rel_bw,rel_auto,rel_color,rel_arrow_up,rel_zoom,rel_instr1,rel_seek_container;
	public LinearLayout rel_instr;
	public RelativeLayout rel_instr2,inside_cut_lay,outside_cut_lay,offset_seekbar_lay;

	public RelativeLayout rel_up_btns,rel_down_btns;
	private RelativeLayout rel_down;
	/**
	 * Which of six backgrounds is shown, stepped 1 through 6 and back to 1 by changeBG. It is
	 * static, so onCreate resets it to 1 for each new screen.
	 */
	public static int curBgType = 1; 
	private TextView headertext;

	private LinearLayout lay_threshold_seek,lay_offset_seek,lay_lasso_cut;

	private ImageButton btn_up,back_btn,save_btn;

	private TextView txt_desc;
	private View[] btnArr=new View[5];//0-auto, 1-erase, 2-restore, 3-lasso, 4-zoom
	private View[] btnArr1=new View[5];//0-auto, 1-erase, 2-restore, 3-lasso, 4-zoom
	/**
	 * Screen width and usable height, which is the screen height less 130 dp for the bars. The
	 * imported image, the green layer and the tiled backgrounds are all fitted to this size.
	 */
	public static int width, height; 

	/**
	 * Created only when import succeeds, in setImageBitmap. It stays null before that, which
	 * onClick and the seek bar listeners check.
	 */
	public DrawingView dv;
	private SeekBar offset_seekbar,offset_seekbar1, offset_seekbar2,radius_seekbar, threshold_seekbar;
	private RelativeLayout main_rel;
	public ImageButton undo_btn,redo_btn;
	private ImageButton btn_bg,btn_brush;
	public TextView txt_undo,txt_redo;
	TextView erase,auto,lasso,restore,zoom,erase1,auto1,lasso1,restore1,zoom1;
	Typeface ttf,ttf_1;
	public Animation scale_anim;
	private Animation animSlideUp, animSlideDown;
	/**
	 * Cut-out image produced on save. Being static, it outlives this activity instance; onDestroy
	 * recycles it and sets it to null.
	 */
	public static Bitmap bitmap;
	public static Uri selectedImageUri;
	private ShaderView shaderView;
	/**
	 * Repeating shader over the padded, untinted original image, rebuilt on every import by
	 * getGreenLayerBitmap.
	 */
	public static BitmapShader patternBMPshader;
	/**
	 * importedBitmap is written by the import thread and read on the UI thread. orgBitmap is a
	 * mutable copy of the unpadded image, used for the green layer and for masking on save.
	 */
	public Bitmap importedBitmap = null, orgBitmap;
	/**
	 * Size of the image before the transparent border is added; save uses them to crop the border
	 * back off and restore the original size.
	 */
	public static int orgBitWidth, orgBitHeight ;
	private ImageView greenLayerView;
	public ImageView tbg_img;
	/**
	 * Small circle image made from the current background drawable, kept in step with every
	 * background change.
	 */
	public static Bitmap bgCircleBit=null;
	/**
	 * True while the tutorial runs. It switches import to the demo image, locks the tools and
	 * routes DrawingView completions to actionCompleted.
	 */
	public boolean isTutOpen = false;
	/**
	 * Set by the import thread and read by the import dialog's dismiss listener, which uses it to
	 * choose between an error toast and building the editor.
	 */
	public boolean importFailed = false;
	SharedPreferences sharedpreferences;
	NativeAd mNativeAd;

	/**
	 * Holds a loaded interstitial. It is null while none is ready, and again after one has been
	 * dismissed or has failed to show.
	 */
	InterstitialAd mInterstitialAd;
	AdView mAdView;
	FrameLayout nativeFrameLayout;

	/**
	 * Every path reaches FeatherActivity: directly when no ad is loaded, otherwise through the
	 * ad's dismiss or show-failure callback.
	 */
	private void showInterstitial() {

		if (mInterstitialAd != null)
			mInterstitialAd.show(EraserActivity.this);
		else {
			start_FeatherActivity();
		}
	}

	/**
	 * Requests one interstitial. On success it stores the ad and attaches callbacks that clear the
	 * reference and move on to FeatherActivity. On failure the reference stays null, so
	 * showInterstitial skips the ad.
	 */
	public void loadAd() {

		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(this,getString(R.string.admob_interstitial_id), adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						// The mInterstitialAd reference will be null until
						// an ad is loaded.
						mInterstitialAd = interstitialAd;
						Log.i("TAG", "onAdLoaded");
						mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
							@Override
							public void onAdDismissedFullScreenContent() {
								// Cleared so that a later save goes straight to FeatherActivity
								// instead of reusing the ad that was just shown.
								mInterstitialAd=null;
								Log.d("TAG", "The ad was dismissed.");
								start_FeatherActivity();
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
								mInterstitialAd=null;

								Log.d("TAG", "The ad failed to show.");
								start_FeatherActivity();
							}

							@Override
							public void onAdShowedFullScreenContent() {

								Log.d("TAG", "The ad was shown.");
							}
						});
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// Only the message is logged; the failure itself just leaves
						// mInterstitialAd null.
						Log.i("TAG", loadAdError.getMessage());
						mInterstitialAd = null;

						String error =
								String.format(
										"domain: %s, code: %d, message: %s",
										loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
					}
				});
	}

	/**
	 * Opens FeatherActivity with a bare intent and leaves this screen on the back stack.
	 */
	public void start_FeatherActivity() {
		Intent intent = new Intent(this, FeatherActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar and fullscreen flags are requested before setContentView, because window
		// features must be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_eraser);

		// Starts the ads SDK with an empty completion callback; the loads below do not wait for it
		// to finish.
		MobileAds.initialize(EraserActivity.this,new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		AdColony.configure(EraserActivity.this, getString(R.string.adcolony_app_id), getString(R.string.adcolony_zone_id));
		loadAd();

		nativeFrameLayout=new FrameLayout(EraserActivity.this.getApplicationContext());
		NativeAdsHelper nativeAdsHelper=new NativeAdsHelper();
		// loadNativeAd below separately fills mNativeAd, which is the ad the exit dialog shows.
		nativeAdsHelper.loadNativeAd(EraserActivity.this,nativeFrameLayout,true);
		loadNativeAd();

		// On Android 6 and later, missing any one of camera, read or write storage opens the
		// explanation dialog. Older versions grant these at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)) {

			permissionDialog();
		}


		// The slide animations are shared objects; showButtonsLayout replaces their listener each
		// time it runs them.
		animSlideUp = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_up);
		animSlideDown = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_down);
		scale_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);

		// ttf styles labels, buttons and dialogs; ttf_1 is used only for the exit dialog's
		// message.
		ttf  = Typeface.createFromAsset(getAssets(),
				"Eras_Demi_ITC.ttf");
		ttf_1  = Typeface.createFromAsset(getAssets(),
				"Aspergit.otf");

		// initUI must run before the typeface calls below, since it looks up headertext and the
		// other views.
		initUI();
		headertext.setTypeface(ttf,Typeface.BOLD);
		TextView txt_offset=(TextView)findViewById(R.id.txt_offset);
		txt_offset.setTypeface(ttf);

		TextView txt_offset1=(TextView)findViewById(R.id.txt_offset1);
		txt_offset1.setTypeface(ttf);

		TextView txt_offset2=(TextView)findViewById(R.id.txt_offset2);
		txt_offset2.setTypeface(ttf);

		TextView txt_radius=(TextView)findViewById(R.id.txt_radius);
		txt_radius.setTypeface(ttf);

		TextView txt_threshold=(TextView)findViewById(R.id.txt_threshold);
		txt_threshold.setTypeface(ttf);

		TextView txt_inside=(TextView)findViewById(R.id.txt_inside);
		txt_inside.setTypeface(ttf);

		TextView txt_outside=(TextView)findViewById(R.id.txt_outside);
		txt_outside.setTypeface(ttf);

		TextView txt_erase=(TextView)findViewById(R.id.txt_erase);
		txt_erase.setTypeface(ttf);

		TextView txt_auto=(TextView)findViewById(R.id.txt_auto);
		txt_auto.setTypeface(ttf);

		TextView txt_lasso=(TextView)findViewById(R.id.txt_lasso);
		txt_lasso.setTypeface(ttf);

		TextView txt_restore=(TextView)findViewById(R.id.txt_restore);
		txt_restore.setTypeface(ttf);

		TextView txt_zoom=(TextView)findViewById(R.id.txt_zoom);
		txt_zoom.setTypeface(ttf);

		TextView txt_erase1=(TextView)findViewById(R.id.txt_erase1);
		txt_erase1.setTypeface(ttf);

		TextView txt_auto1=(TextView)findViewById(R.id.txt_auto1);
		txt_auto1.setTypeface(ttf);

		TextView txt_lasso1=(TextView)findViewById(R.id.txt_lasso1);
		txt_lasso1.setTypeface(ttf);

		TextView txt_restore1=(TextView)findViewById(R.id.txt_restore1);
		txt_restore1.setTypeface(ttf);

		TextView txt_zoom1=(TextView)findViewById(R.id.txt_zoom1);
		txt_zoom1.setTypeface(ttf);

		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// Defaults to false, so the tutorial runs only when true has been stored under needForTut.
		isTutOpen = sharedpreferences.getBoolean("needForTut", false);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int h =metrics.heightPixels;
		width=metrics.widthPixels;
		// For example, on a 1080 x 2340 screen where dpToPx turns 130 dp into 390 px, width is
		// 1080 and height is 1950.
		height=h-ImageUtils.dpToPx(EraserActivity.this, 130);
		curBgType =1;
		// Background setup and import wait one second after creation. They are posted to main_rel,
		// so they run on the UI thread.
		main_rel.postDelayed(new Runnable() {
			@Override
			public void run() {

				// The tutorial starts on the tbg3 pattern while curBgType is still 1, so its first
				// background tap moves to tbg1.
				if(isTutOpen){
					tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this, R.drawable.tbg3, width, height));
					bgCircleBit=ImageUtils.getBgCircleBit(EraserActivity.this,R.drawable.tbg3);
				}else{
					tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this, R.drawable.tbg, width, height));
					bgCircleBit=ImageUtils.getBgCircleBit(EraserActivity.this,R.drawable.tbg);

				}
				// The image comes from the intent's data URI. In the tutorial the worker thread
				// ignores it and decodes the demo drawable instead.
				Uri uri  = getIntent().getData();
				importImageFromUri(uri);
			}
		}, 1000);

		// Tutorial start: the tool panel is hidden and all five tools, back, save and the
		// bottom-bar tool entries are disabled. The pulsing up arrow and btn_up are left as the
		// way in.
		if(isTutOpen){
			rel_up_btns.setVisibility(View.GONE);
			rel_down_btns.setVisibility(View.VISIBLE);
			rel_arrow_up.setVisibility(View.VISIBLE);
			rel_arrow_up.startAnimation(scale_anim);
			auto_btn.setEnabled(false);
			erase_btn.setEnabled(false);
			restore_btn.setEnabled(false);
			lasso_btn.setEnabled(false);
			zoom_btn.setEnabled(false);
			rel_up_btns.setEnabled(false);
			back_btn.setEnabled(false);
			save_btn.setEnabled(false);
			findViewById(R.id.erase_btn_lay1).setEnabled(false);
			findViewById(R.id.auto_btn_lay1).setEnabled(false);
			findViewById(R.id.lasso_btn_lay1).setEnabled(false);
			findViewById(R.id.restore_btn_lay1).setEnabled(false);
			findViewById(R.id.zoom_btn_lay1).setEnabled(false);
		}
		new AdControler(EraserActivity.this).loadBanner_inCreate(R.id.adView, true);
	}


	/**
	 * Looks up every view, routes taps to onClick and attaches the seek bar listeners. Undo and
	 * redo start disabled until DrawingView's undo/redo listener enables them.
	 */
	private void initUI(){

		rel_arrow_up=(RelativeLayout)findViewById(R.id.rel_arrow_up);

		rel_auto=(RelativeLayout)findViewById(R.id.rel_auto);
		rel_color=(RelativeLayout)findViewById(R.id.rel_color);
		rel_bw=(RelativeLayout)findViewById(R.id.rel_bw);
		rel_lasso=(RelativeLayout)findViewById(R.id.rel_lasso);
		rel_zoom =(RelativeLayout)findViewById(R.id.rel_zoom);
		rel_desc =(RelativeLayout)findViewById(R.id.rel_desc);
		rel_instr = (LinearLayout)findViewById(R.id.rel_instr);
		rel_instr1 = (RelativeLayout)findViewById(R.id.rel_instr1);
		rel_instr2 = (RelativeLayout)findViewById(R.id.rel_instr2);
		offset_seekbar_lay = (RelativeLayout)findViewById(R.id.offset_seekbar_lay);
		rel_seek_container =(RelativeLayout)findViewById(R.id.rel_seek_container);

		auto_btn_rel=(RelativeLayout) findViewById(R.id.auto_btn_rel);
		erase_btn_rel=(RelativeLayout) findViewById(R.id.erase_btn_rel);
		restore_btn_rel=(RelativeLayout) findViewById(R.id.restore_btn_rel);
		lasso_btn_rel=(RelativeLayout) findViewById(R.id.lasso_btn_rel);
		zoom_btn_rel=(RelativeLayout) findViewById(R.id.zoom_btn_rel);

		headertext = (TextView)findViewById(R.id.headertext);
		txt_desc = (TextView)findViewById(R.id.txt_desc);
		main_rel = (RelativeLayout)findViewById(R.id.main_rel);

		lay_threshold_seek=(LinearLayout)findViewById(R.id.lay_threshold_seek);
		lay_offset_seek=(LinearLayout)findViewById(R.id.lay_offset_seek);
		lay_lasso_cut=(LinearLayout)findViewById(R.id.lay_lasso_cut);
		inside_cut_lay=(RelativeLayout)findViewById(R.id.inside_cut_lay);
		outside_cut_lay=(RelativeLayout)findViewById(R.id.outside_cut_lay);

		undo_btn=(ImageButton)findViewById(R.id.btn_undo);
		redo_btn=(ImageButton)findViewById(R.id.btn_redo);

		btn_up=(ImageButton)findViewById(R.id.btn_up);
		rel_up_btns = (RelativeLayout)findViewById(R.id.rel_up_btns);
		rel_down_btns = (RelativeLayout)findViewById(R.id.rel_down_btns);
		rel_down = (RelativeLayout)findViewById(R.id.rel_down);

		auto_btn=(ImageButton) findViewById(R.id.auto_btn);
		erase_btn=(ImageButton) findViewById(R.id.erase_btn);
		restore_btn=(ImageButton) findViewById(R.id.restore_btn);
		lasso_btn=(ImageButton) findViewById(R.id.lasso_btn);
		zoom_btn=(ImageButton) findViewById(R.id.zoom_btn);
		back_btn = (ImageButton)findViewById(R.id.btn_back);
		save_btn = (ImageButton)findViewById(R.id.save_image_btn);
		btn_bg = (ImageButton)findViewById(R.id.btn_bg);
		btn_brush = (ImageButton)findViewById(R.id.btn_brush);
		tbg_img = (ImageView)findViewById(R.id.tbg_img);

		txt_undo = (TextView)findViewById(R.id.txt_undo);
		txt_redo=(TextView)findViewById(R.id.txt_redo);

		erase=(TextView)findViewById(R.id.txt_erase);
		auto=(TextView)findViewById(R.id.txt_auto);
		lasso=(TextView)findViewById(R.id.txt_lasso);
		restore=(TextView)findViewById(R.id.txt_restore);
		zoom=(TextView)findViewById(R.id.txt_zoom);

		erase1=(TextView)findViewById(R.id.txt_erase1);
		auto1=(TextView)findViewById(R.id.txt_auto1);
		lasso1=(TextView)findViewById(R.id.txt_lasso1);
		restore1=(TextView)findViewById(R.id.txt_restore1);
		zoom1=(TextView)findViewById(R.id.txt_zoom1);


		btn_up.setOnClickListener(this);
		rel_down.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		undo_btn.setOnClickListener(this);
		redo_btn.setOnClickListener(this);
		undo_btn.setEnabled(false);
		redo_btn.setEnabled(false);
		save_btn.setOnClickListener(this);
		btn_bg.setOnClickListener(this);
		erase_btn.setOnClickListener(this);
		auto_btn.setOnClickListener(this);
		lasso_btn.setOnClickListener(this);
		restore_btn.setOnClickListener(this);
		zoom_btn.setOnClickListener(this);
		inside_cut_lay.setOnClickListener(this);
		outside_cut_lay.setOnClickListener(this);

		// Both arrays must keep the same index order, because setSelected highlights btnArr[i] and
		// btnArr1[i] together.
		btnArr[0]=findViewById(R.id.auto_btn_lay);
		btnArr[1]=findViewById(R.id.erase_btn_lay);
		btnArr[2]=findViewById(R.id.restore_btn_lay);
		btnArr[3]=findViewById(R.id.lasso_btn_lay);
		btnArr[4]=findViewById(R.id.zoom_btn_lay);

		btnArr1[0]=findViewById(R.id.auto_btn_lay1);
		btnArr1[1]=findViewById(R.id.erase_btn_lay1);
		btnArr1[2]=findViewById(R.id.restore_btn_lay1);
		btnArr1[3]=findViewById(R.id.lasso_btn_lay1);
		btnArr1[4]=findViewById(R.id.zoom_btn_lay1);

		//offset seekbar
		offset_seekbar = (SeekBar)findViewById(R.id.offset_seekbar);
		offset_seekbar1 = (SeekBar)findViewById(R.id.offset_seekbar1);
		offset_seekbar2 = (SeekBar)findViewById(R.id.offset_seekbar2);

		// One listener serves all three offset bars, so whichever bar moves sets the same
		// DrawingView offset.
		OnSeekBarChangeListener offSetSeek = new OnSeekBarChangeListener() {


			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar,
										  int progress, boolean fromUser) {

				// Bars can move before import finishes; while dv is null the change is dropped.
				if(dv!=null) {
					// Maps progress to a signed offset: progress 225, as set on import, gives 75,
					// and progress 0 gives -150.
					dv.setOffset(progress - 150);
					dv.invalidate();
				}
			}
		};

		offset_seekbar.setOnSeekBarChangeListener(offSetSeek);
		offset_seekbar1.setOnSeekBarChangeListener(offSetSeek);
		offset_seekbar2.setOnSeekBarChangeListener(offSetSeek);

		radius_seekbar = (SeekBar)findViewById(R.id.radius_seekbar);
		radius_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

				if(dv!=null) {
					// Adds 2, so the radius is never below 2. The preset progress 18 gives a
					// radius of 20.
					dv.setRadius(progress + 2);
					dv.invalidate();
				}
			}
		});


		threshold_seekbar = (SeekBar)findViewById(R.id.threshold_seekbar);
		threshold_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The threshold is applied only when the finger leaves the bar, so
				// updateThreshHold runs once per drag rather than on every step. Progress 20 maps
				// to a threshold of 30.
				if(dv!=null) {
					dv.setThreshold(seekBar.getProgress() + 10);
					dv.updateThreshHold();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			// A programmatic setProgress does not call onStopTrackingTouch, so the preset in
			// setImageBitmap only moves this thumb.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
			}
		});
	}



	/**
	 * Every tap except back is refused with a toast until dv exists. The tool cases then set a
	 * DrawingView mode (0 zoom, 1 erase, 2 auto, 3 lasso, 4 restore), refresh the highlights
	 * through setSelected and, in the tutorial, swap the hint.
	 */
	public void onClick(View v) {
		if (dv == null && v.getId() != R.id.btn_back) {

			Toast.makeText(EraserActivity.this, getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {

			// Shows a non-cancelable progress dialog, queues redoChange on the UI thread, holds
			// the dialog for half a second and dismisses it from the worker thread. Dialog.dismiss
			// may be called off the UI thread.
			case R.id.btn_redo:
				final String redoStr=getResources().getString(R.string.redoing);
				final ProgressDialog redoDialog = ProgressDialog.show(this, "",ImageUtils.getSpannableString(this, ttf, redoStr)+"...", true);
				redoDialog.setCancelable(false);
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dv.redoChange();
								}
							});
							// The sleep keeps the dialog visible for at least half a second.
							// redoChange is only queued here, not awaited.
							Thread.sleep(500);
						}catch (Exception e) {
							e.printStackTrace();
						}
						redoDialog.dismiss();

					}
				});

				thread.start();

				break;
			// Same pattern as redo, but with a dialog built by hand instead of
			// ProgressDialog.show.
			case R.id.btn_undo:

				String undoStr=getResources().getString(R.string.undoing);
				final ProgressDialog undoDialog = new ProgressDialog(this);
				undoDialog.setMessage(ImageUtils.getSpannableString(this, ttf, undoStr));
				undoDialog.setIndeterminate(false);
				undoDialog.setCancelable(false);
				undoDialog.show();
				Thread thread1 = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dv.undoChange();
								}
							});
							Thread.sleep(500);
						}catch (Exception e) {
							e.printStackTrace();
						}
						undoDialog.dismiss();

					}
				});

				thread1.start();

				break;

			case R.id.save_image_btn:
				// getFinalBitmap returns the padded, screen-fitted image; the steps below turn it
				// back into the original size.
				bitmap = dv.getFinalBitmap();
				if (bitmap != null) {
					try {
						int padding=ImageUtils.dpToPx(EraserActivity.this, 42);
						// Scales back to the padded size at the original resolution. With 84 px of
						// padding and a 600 x 800 original, this gives 768 x 968.
						Bitmap actualBmp = ImageUtils.resizeBitmap(bitmap, padding+padding+orgBitWidth, padding+padding+orgBitHeight);
						bitmap = actualBmp;
						// strip the padding added around the image on import
						Rect area = new Rect(padding, padding, actualBmp.getWidth()-(padding+padding), actualBmp.getHeight()-(padding+padding));
						// createBitmap takes a width and height here. In the example, area.right
						// is 768 - 168 = 600 and area.bottom is 968 - 168 = 800, so the crop at
						// (84, 84) covers exactly the original image.
						bitmap = Bitmap.createBitmap(actualBmp, area.left, area.top, area.right, area.bottom);
						// Brings the crop to exactly orgBitmap's size before the two are combined.
						bitmap = Bitmap.createScaledBitmap(bitmap, orgBitWidth, orgBitHeight, true);
						// ImageUtils.bitmapmasking combines the untouched original with the edited
						// image, and its result is what stays in the static bitmap.
						bitmap = ImageUtils.bitmapmasking(orgBitmap, bitmap);
						// The next screen opens from showInterstitial itself or from the ad's
						// callbacks.
						showInterstitial();
					} catch (OutOfMemoryError err) {
						err.printStackTrace();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
					}
				}else{
					// A null final bitmap closes the screen without going on.
					finish();
				}
				break;
			case R.id.btn_back:

				onBackPressed();
				break;
			// btn_up opens the tool panel. rel_down closes it, but only outside the tutorial.
			case R.id.btn_up:
			case R.id.rel_down:
				showButtonsLayout(v);
				break;

			case R.id.btn_bg:

				changeBG();
				break;
			// Toggles between a circle and a square brush. The button shows the other shape, so
			// enabling the square brush sets the circle icon.
			case R.id.btn_brush:
				if (dv != null) {
					if (!dv.isRectBrushEnable()) {
						dv.enableRectBrush(true);
						btn_brush.setBackgroundResource(R.drawable.ic_circle);
						dv.invalidate();
					} else {
						dv.enableRectBrush(false);
						dv.invalidate();
						btn_brush.setBackgroundResource(R.drawable.ic_square);
					}
				}
				break;
			// Auto tool: mode 2 with the brush-shape toggle hidden. Removing main_rel's touch
			// listener ends zoom's pinch handling.
			case R.id.auto_btn:
			case R.id.auto_btn_rel:
			case R.id.auto_btn_lay1:


				setSelected(R.id.auto_btn_lay);
				btn_brush.setVisibility(View.GONE);
				dv.enableTouchClear(true);
				main_rel.setOnTouchListener(null);
				dv.setMODE(2);
				dv.invalidate();

				// Taps on the bottom-bar copies (ids ending in lay1) leave the panel alone. Taps
				// from the panel itself slide it closed.
				if(v.getId()!=R.id.auto_btn_lay1){
					showButtonsLayout(v);
				}
				// Tutorial step: hides the auto hint and shows the drag instruction.
				// actionCompleted(2) later moves the tutorial on to lasso.
				if(isTutOpen){
					rel_auto.setVisibility(View.GONE);
					rel_auto.clearAnimation();
					txt_desc.setText(getResources().getString(R.string.targate_drag));
					txt_desc.setTypeface(ttf);
					rel_desc.setVisibility(View.VISIBLE);
					rel_desc.startAnimation(scale_anim);
					rel_instr.setVisibility(View.GONE);
					auto_btn_rel.clearAnimation();
				}
				// All ten labels go back to white; the selection shows through setSelected's
				// backgrounds instead.
				erase.setTextColor(getResources().getColor(R.color.white));
				auto.setTextColor(getResources().getColor(R.color.white));
				lasso.setTextColor(getResources().getColor(R.color.white));
				restore.setTextColor(getResources().getColor(R.color.white));
				zoom.setTextColor(getResources().getColor(R.color.white));
				erase1.setTextColor(getResources().getColor(R.color.white));
				auto1.setTextColor(getResources().getColor(R.color.white));
				lasso1.setTextColor(getResources().getColor(R.color.white));
				restore1.setTextColor(getResources().getColor(R.color.white));
				zoom1.setTextColor(getResources().getColor(R.color.white));

				break;

			// Erase tool: mode 1, with the brush-shape toggle visible.
			case R.id.erase_btn:
			case R.id.erase_btn_rel:
			case R.id.erase_btn_lay1:
				setSelected(R.id.erase_btn_lay);
				btn_brush.setVisibility(View.VISIBLE);
				dv.enableTouchClear(true);
				main_rel.setOnTouchListener(null);
				dv.setMODE(1);
				dv.invalidate();
				if(v.getId()!=R.id.erase_btn_lay1){
					showButtonsLayout(v);
				}

				if(isTutOpen){
					rel_color.setVisibility(View.GONE);
					rel_color.clearAnimation();
					txt_desc.setText(getResources().getString(R.string.drag_color));
					txt_desc.setTypeface(ttf);
					rel_desc.setVisibility(View.VISIBLE);
					rel_desc.startAnimation(scale_anim);
					erase_btn_rel.clearAnimation();

				}
				// Puts the five tool icons back to their normal drawables.
				auto_btn.setBackgroundResource(R.drawable.ic_auto);
				erase_btn.setBackgroundResource(R.drawable.ic_erase);
				restore_btn.setBackgroundResource(R.drawable.ic_restore);
				lasso_btn.setBackgroundResource(R.drawable.ic_lasso);
				zoom_btn.setBackgroundResource(R.drawable.ic_zoom);
				erase.setTextColor(getResources().getColor(R.color.white));
				auto.setTextColor(getResources().getColor(R.color.white));
				lasso.setTextColor(getResources().getColor(R.color.white));
				restore.setTextColor(getResources().getColor(R.color.white));
				zoom.setTextColor(getResources().getColor(R.color.white));
				erase1.setTextColor(getResources().getColor(R.color.white));
				auto1.setTextColor(getResources().getColor(R.color.white));
				lasso1.setTextColor(getResources().getColor(R.color.white));
				restore1.setTextColor(getResources().getColor(R.color.white));
				zoom1.setTextColor(getResources().getColor(R.color.white));
				break;
			// Lasso tool: mode 3. The offset bar is shown again here because a mode 5 completion
			// hides it.
			case R.id.lasso_btn:
			case R.id.lasso_btn_rel:
			case R.id.lasso_btn_lay1:
				btn_brush.setVisibility(View.GONE);
				offset_seekbar_lay.setVisibility(View.VISIBLE);
				setSelected(R.id.lasso_btn_lay);
				dv.enableTouchClear(true);
				main_rel.setOnTouchListener(null);
				dv.setMODE(3);
				dv.invalidate();
				if(v.getId()!=R.id.lasso_btn_lay1){
					showButtonsLayout(v);
				}

				// Tutorial hint for drawing the lasso; actionCompleted then handles modes 5 and 3
				// for this tool.
				if(isTutOpen){
					rel_lasso.setVisibility(View.GONE);
					rel_lasso.clearAnimation();
					txt_desc.setText(getResources().getString(R.string.draw_lasso));
					txt_desc.setTypeface(ttf);
					rel_desc.setVisibility(View.VISIBLE);
					rel_desc.startAnimation(scale_anim);
					lasso_btn_rel.clearAnimation();
				}
				erase.setTextColor(getResources().getColor(R.color.white));
				auto.setTextColor(getResources().getColor(R.color.white));
				lasso.setTextColor(getResources().getColor(R.color.white));
				restore.setTextColor(getResources().getColor(R.color.white));
				zoom.setTextColor(getResources().getColor(R.color.white));
				erase1.setTextColor(getResources().getColor(R.color.white));
				auto1.setTextColor(getResources().getColor(R.color.white));
				lasso1.setTextColor(getResources().getColor(R.color.white));
				restore1.setTextColor(getResources().getColor(R.color.white));
				zoom1.setTextColor(getResources().getColor(R.color.white));

				break;
			// Restore tool: mode 4. setSelected shows the green layer behind the image only for
			// this tool.
			case R.id.restore_btn:
			case R.id.restore_btn_rel:
			case R.id.restore_btn_lay1:

				btn_brush.setVisibility(View.VISIBLE);
				setSelected(R.id.restore_btn_lay);
				dv.enableTouchClear(true);
				main_rel.setOnTouchListener(null);
				dv.setMODE(4);
				dv.invalidate();
				if(v.getId()!=R.id.restore_btn_lay1){
					showButtonsLayout(v);
				}

				if(isTutOpen){
					rel_bw.setVisibility(View.GONE);
					rel_bw.clearAnimation();
					txt_desc.setText(getResources().getString(R.string.drag_bw));
					txt_desc.setTypeface(ttf);
					rel_desc.setVisibility(View.VISIBLE);
					rel_desc.startAnimation(scale_anim);
					restore_btn_rel.clearAnimation();

				}
				erase.setTextColor(getResources().getColor(R.color.white));
				auto.setTextColor(getResources().getColor(R.color.white));
				lasso.setTextColor(getResources().getColor(R.color.white));
				restore.setTextColor(getResources().getColor(R.color.white));
				zoom.setTextColor(getResources().getColor(R.color.white));
				erase1.setTextColor(getResources().getColor(R.color.white));
				auto1.setTextColor(getResources().getColor(R.color.white));
				lasso1.setTextColor(getResources().getColor(R.color.white));
				restore1.setTextColor(getResources().getColor(R.color.white));
				zoom1.setTextColor(getResources().getColor(R.color.white));

				break;
			// Zoom tool: touch clearing is turned off and a new MultiTouchListener with zoom
			// enabled is attached to main_rel. main_rel holds both the green layer and dv, so they
			// scale together.
			case R.id.zoom_btn:
			case R.id.zoom_btn_rel:
			case R.id.zoom_btn_lay1:

				dv.enableTouchClear(false);
				btn_brush.setVisibility(View.GONE);
				final MultiTouchListener listener=new MultiTouchListener();
				listener.enableZoom(true);
				main_rel.setOnTouchListener(listener);
				setSelected(R.id.zoom_btn_lay);
				dv.setMODE(0);
				dv.invalidate();

				if(v.getId()!=R.id.zoom_btn_lay1){
					showButtonsLayout(v);
				}
				// Last tutorial step: each finger lift after zooming opens the closing dialog.
				if(isTutOpen){
					rel_zoom.setVisibility(View.GONE);
					rel_zoom.clearAnimation();
					txt_desc.setText(getResources().getString(R.string.zoom_pinch));
					txt_desc.setTypeface(ttf);
					rel_desc.setVisibility(View.VISIBLE);
					rel_desc.startAnimation(scale_anim);
					zoom_btn_rel.clearAnimation();
					// A new dialog is built on every lift. Its only way out is OK, which commits
					// needForTut as false and finishes the activity.
					listener.setOnTouchCallbackListener(new MultiTouchListener.TouchCallbackListener() {
						@Override
						public void onTouchUpCallback(View view) {
							rel_down_btns.setVisibility(View.VISIBLE);
							rel_up_btns.setVisibility(View.GONE);
							rel_desc.setVisibility(View.GONE);
							rel_desc.clearAnimation();

							// Uses the device-default dialog theme on Android 4.0 and later, and
							// the plain dialog theme before that.
							int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_Dialog;
							final Dialog dialog = new Dialog(EraserActivity.this,type);
							dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.instructiondialog);
							dialog.setCancelable(false);
							LayoutParams params = new LayoutParams();
							params.copyFrom(dialog.getWindow().getAttributes());
							params.width = LayoutParams.MATCH_PARENT;
							params.height = LayoutParams.WRAP_CONTENT;

							Button ok=(Button)dialog.findViewById(R.id.ok);
							ok.setTypeface(ttf);

							ok.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Editor editor = sharedpreferences.edit();
									editor.putBoolean("needForTut", false);
									editor.commit();
									dialog.dismiss();
									finish();
								}
							});

							// The copied params (full width, wrapped height, 0.7 dim) are applied
							// only after the dialog is shown.
							params.dimAmount = 0.7f;

							dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
							dialog.show();
							dialog.getWindow().setAttributes(params);
							dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

						}

						@Override
						public void onTouchCallback(View view) {

						}
					});
				}
				erase.setTextColor(getResources().getColor(R.color.white));
				auto.setTextColor(getResources().getColor(R.color.white));
				lasso.setTextColor(getResources().getColor(R.color.white));
				restore.setTextColor(getResources().getColor(R.color.white));
				zoom.setTextColor(getResources().getColor(R.color.white));
				erase1.setTextColor(getResources().getColor(R.color.white));
				auto1.setTextColor(getResources().getColor(R.color.white));
				lasso1.setTextColor(getResources().getColor(R.color.white));
				restore1.setTextColor(getResources().getColor(R.color.white));
				zoom1.setTextColor(getResources().getColor(R.color.white));


				break;
			// The inside and outside choices pass true or false to enableInsideCut. Both stop the
			// tutorial's pulsing and show the offset bar.
			case R.id.inside_cut_lay:
				offset_seekbar_lay.setVisibility(View.VISIBLE);
				dv.enableInsideCut(true);
				inside_cut_lay.clearAnimation();
				outside_cut_lay.clearAnimation();
				break;
			case R.id.outside_cut_lay:
				offset_seekbar_lay.setVisibility(View.VISIBLE);
				dv.enableInsideCut(false);
				inside_cut_lay.clearAnimation();
				outside_cut_lay.clearAnimation();
				break;

			default:
				break;
		}
	}


	/**
	 * Loads one native ad into mNativeAd for the exit dialog. An ad that arrives after the
	 * activity is destroyed is destroyed at once instead of being kept.
	 */
	private void loadNativeAd(){


		AdLoader.Builder builder = new AdLoader.Builder(EraserActivity.this, getResources().getString(R.string.native_ad_unit_id));
		builder.forNativeAd(
				new NativeAd.OnNativeAdLoadedListener() {
					// OnLoadedListener implementation.
					@Override
					public void onNativeAdLoaded(NativeAd nativeAd) {
						Log.d("TAG", "Native Ad Loaded");
						// isDestroyed guards against holding an ad for a screen that no longer
						// exists.
						if (isDestroyed()) {
							nativeAd.destroy();
							Log.d("TAG", "Native Ad Destroyed");
							return;
						}
						mNativeAd = nativeAd;
					}
				});

		AdLoader adLoader = builder.withAdListener(
				new AdListener() {
					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						Log.d("TAG", "Native Ad Failed To Load");
					}
				}).withNativeAdOptions(new NativeAdOptions.Builder()
				.build()).build();

		// On failure mNativeAd stays as it was, so the exit dialog simply opens without an ad.
		adLoader.loadAd(new AdRequest.Builder().build());
	}


	/**
	 * Exit confirmation shown outside the tutorial. It shows the stored native ad in the template
	 * when one is loaded. Yes finishes the screen; No discards that ad and requests a fresh one
	 * before closing the dialog.
	 */
	public void backShowDialog() {

		final Dialog dialog = new Dialog(EraserActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		dialog.setContentView(R.layout.exitalert_dialog2);
		dialog.setCancelable(true);

		// A missing template view or an error while filling it is only logged, and the dialog
		// opens without the ad.
		try {

			TemplateView templateView = (TemplateView)dialog.findViewById(R.id.my_template);
			templateView.setVisibility(View.GONE);
			if (null != mNativeAd) {
				NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
				templateView.setStyles(styles);
				templateView.setVisibility(View.VISIBLE);
				templateView.setNativeAd(mNativeAd);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView header = (TextView) dialog.findViewById(R.id.header_text);
		header.setTypeface(ttf);
		TextView msg = (TextView) dialog.findViewById(R.id.msg);
		msg.setTypeface(ttf_1);
		Button yes = (Button) dialog.findViewById(R.id.yes);
		yes.setTypeface(ttf);
		Button no = (Button) dialog.findViewById(R.id.no);
		no.setTypeface(ttf);

		header.setText(getResources().getString(R.string.unsaved_work));
		msg.setText(getResources().getString(R.string.leavepage_alert));
		yes.setText(getResources().getString(R.string.yes1));
		no.setText(getResources().getString(R.string.no));

		dialog.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown ad is destroyed and replaced, so the next back press gets a newly
				// loaded one if the request succeeds.
				if (null != mNativeAd) {
					mNativeAd.destroy();
					mNativeAd = null;
				}
				loadNativeAd();
				dialog.dismiss();
			}
		});

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {


			public void onDismiss(DialogInterface dialog) {

			}
		});

	}

	/**
	 * Back, from the hardware key or btn_back, opens the tutorial-exit dialog while the tutorial
	 * runs and the unsaved-work dialog otherwise.
	 */
	@Override
	public void onBackPressed() {
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_Dialog;

		if (isTutOpen) {
			final Dialog dialog = new Dialog(EraserActivity.this, type);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.unsaved_work);
			LayoutParams params = new LayoutParams();
			params.copyFrom(dialog.getWindow().getAttributes());
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;

			TextView textTitle = (TextView) dialog.findViewById(R.id.alertTitle);
			TextView textMsg = (TextView) dialog.findViewById(R.id.txt2);
			textTitle.setText(getResources().getString(R.string.tut_ext_title));
			textMsg.setText(getResources().getString(R.string.tut_ext_msg));
			textTitle.setTypeface(ttf);
			textMsg.setTypeface(ttf);
			Button skipButton = (Button) dialog.findViewById(R.id.btn_no);
			skipButton.setText(getResources().getString(R.string.skip));
			skipButton.setTypeface(ttf);
			// Skip commits needForTut as false before finishing, so the tutorial does not start
			// again.
			skipButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Editor editor = sharedpreferences.edit();
					editor.putBoolean("needForTut", false);
					editor.commit();
					dialog.dismiss();
					finish();
				}
			});
			Button continueButton = (Button) dialog.findViewById(R.id.btn_yes);
			continueButton.setText(getResources().getString(R.string.cont));
			continueButton.setTypeface(ttf);
			// Continue only closes the dialog and returns to the current tutorial step.
			continueButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			params.dimAmount = 0.7f;

			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
			dialog.show();
			dialog.getWindow().setAttributes(params);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}else{
			backShowDialog();
		}

	}

	/**
	 * Steps curBgType through 1, 2, ..., 6 and back to 1. Each step shows one background and sets
	 * the button to the next one as a preview. For example, from 1 it shows tbg1 and the button
	 * becomes tbg2; from 6 it shows tbg and the button becomes tbg1.
	 */
	private void changeBG() {
		if (curBgType == 1) {
			curBgType = 2;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this, R.drawable.tbg1, width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg2);
			bgCircleBit=ImageUtils.getBgCircleBit(EraserActivity.this,R.drawable.tbg1);
		} else if (curBgType == 2) {
			curBgType = 3;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this, R.drawable.tbg2, width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg3);
			bgCircleBit=ImageUtils.getBgCircleBit(EraserActivity.this,R.drawable.tbg2);
		} else if (curBgType == 3) {
			curBgType = 4;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this, R.drawable.tbg3, width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg4);
			bgCircleBit=ImageUtils.getBgCircleBit(EraserActivity.this,R.drawable.tbg3);
		} else if (curBgType == 4) {
			curBgType = 5;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this, R.drawable.tbg4, width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg5);
			bgCircleBit=ImageUtils.getBgCircleBit(EraserActivity.this,R.drawable.tbg4);
		} else if (curBgType == 5) {
			curBgType = 6;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this, R.drawable.tbg5, width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg);
			bgCircleBit=ImageUtils.getBgCircleBit(EraserActivity.this,R.drawable.tbg5);
		} else if (curBgType == 6) {
			curBgType = 1;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this, R.drawable.tbg, width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg1);
			bgCircleBit=ImageUtils.getBgCircleBit(EraserActivity.this,R.drawable.tbg);
		}
	}

	/**
	 * btn_up slides the tool panel up and hides the bottom bar when the slide ends; in the
	 * tutorial it also unlocks the auto tool. Any other view slides the panel down, but only
	 * outside the tutorial and only if the panel is visible.
	 */
	private void showButtonsLayout(View v){
		if(v.getId()==R.id.btn_up){
			if (rel_up_btns.getVisibility() != View.VISIBLE) {
				rel_up_btns.setVisibility(View.VISIBLE);
				rel_up_btns.startAnimation(animSlideUp);
				// The listener is attached after startAnimation, which still works because the
				// animation starts on a later frame.
				animSlideUp.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rel_down_btns.setVisibility(View.INVISIBLE);
						if (isTutOpen) {
							rel_arrow_up.setVisibility(View.GONE);
							rel_arrow_up.clearAnimation();
							rel_auto.setVisibility(View.VISIBLE);
							rel_auto.startAnimation(scale_anim);
							auto_btn.setEnabled(true);
							auto_btn_rel.startAnimation(scale_anim);
						}
					}
				});

			}
		} else {
			if (!isTutOpen) {
				if (rel_up_btns.getVisibility() == View.VISIBLE) {
					rel_up_btns.startAnimation(animSlideDown);
					animSlideDown.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							// The bottom bar appears as the slide starts, so it is visible while
							// the panel moves out.
							rel_down_btns.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							rel_up_btns.setVisibility(View.GONE);
						}
					});
				}
			}
		}
	}

	/**
	 * Shows a non-cancelable progress dialog while a worker thread decodes and prepares the image.
	 * The dialog's dismiss listener then either builds the editor with setImageBitmap or shows an
	 * error and finishes.
	 */
	public void importImageFromUri(final Uri selectedImageUri) {
		// The parameter has the same name as the static field, so the assignment goes through
		// this.
		this.selectedImageUri = selectedImageUri;
		importFailed = false;
		final String impStr = getResources().getString(R.string.importing_image);
		final ProgressDialog importDialog = new ProgressDialog(this);
		importDialog.setMessage(ImageUtils.getSpannableString(this, ttf, impStr));
		importDialog.setIndeterminate(false);
		importDialog.setCancelable(false);
		importDialog.show();
		// Decoding and resizing run off the UI thread. The result is handed over through
		// importedBitmap, orgBitmap and the importFailed flag, which the dismiss listener reads once
		// the thread dismisses the dialog.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if(isTutOpen){
						// Tutorial path: decodes the bundled demo image and passes it through
						// resizeBitmap with the canvas size.
						importedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.demo_img);
						importedBitmap = ImageUtils.resizeBitmap(importedBitmap,width,height);
					}else{
						// Decodes the chosen URI, sampled against the larger of width and height.
						importedBitmap = ImageUtils.getResampleImageBitmap(selectedImageUri, EraserActivity.this,width>height?width:height);
						// A null decode throws here, and the catch below turns that into
						// importFailed.
						String resizeLog = importedBitmap.getWidth()+" "+width+" Resizing Image ";
						// When the image already fits, the inner test resizes it only if both
						// sides are smaller than the canvas, for example 500 x 700 on a 1080 x
						// 1950 canvas.
						if(importedBitmap.getWidth() <= width && importedBitmap.getHeight() <= height){
							resizeLog += false + " " + importedBitmap.getHeight() + " " + height;
							Log.i("texting", resizeLog);
							if(importedBitmap.getWidth() > width || importedBitmap.getHeight() > height || (importedBitmap.getWidth()<width && importedBitmap.getHeight()<height)){
								importedBitmap = ImageUtils.resizeBitmap(importedBitmap,width,height);
							}
						}
						Log.i("texting", resizeLog + true +" "+importedBitmap.getHeight()+" "+height);
						// Every picked image then goes through resizeBitmap with the canvas size
						// once more.
						importedBitmap = ImageUtils.resizeBitmap(importedBitmap, width, height);
					}
					if (importedBitmap != null) {
						// orgBitmap keeps a mutable copy of the unpadded image for the green layer
						// and for saving.
						orgBitmap = importedBitmap.copy(importedBitmap.getConfig(), true);

						// pad the image with a transparent border
						int padding=ImageUtils.dpToPx(EraserActivity.this, 42);
						// Recorded before padding. With 84 px of padding, a 1080 x 1500 image
						// becomes a 1248 x 1668 padded bitmap.
						orgBitWidth = importedBitmap.getWidth();
						orgBitHeight = importedBitmap.getHeight();
						Bitmap actualBmp = Bitmap.createBitmap(padding+padding+importedBitmap.getWidth(), padding+padding+importedBitmap.getHeight(), importedBitmap.getConfig());
						Canvas cv = new Canvas(actualBmp);
						cv.drawColor(Color.TRANSPARENT);
						cv.drawBitmap(importedBitmap, padding, padding, null);

						importedBitmap = actualBmp;
						// The padded bitmap is fitted to the canvas when it overflows either side
						// or falls short on both; the 1248 x 1668 example overflows a 1080-wide
						// canvas.
						if(importedBitmap.getWidth() > width || importedBitmap.getHeight() > height || (importedBitmap.getWidth()<width && importedBitmap.getHeight()<height)){
							importedBitmap = ImageUtils.resizeBitmap(importedBitmap,width,height);
						}

					}else{
						// A null decode or any thrown error sets importFailed. The dismiss listener
						// then shows an error toast and finishes instead of building the editor.
						importFailed = true;
					}
					// Keeps the progress dialog on screen for a second after the work is done.
					Thread.sleep(1000);

				}catch (Exception e) {

					e.printStackTrace();
					importFailed = true;
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
					importFailed = true;
				}
				// Dismissing from the worker thread fires the dismiss listener on the UI thread,
				// and that listener reads importFailed.
				importDialog.dismiss();
			}
		});
		t.start();
		importDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (importFailed) {
					Toast.makeText(EraserActivity.this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
					finish();
				} else {

					// Failures while building the views also end the screen with the same toast.
					try{
						setImageBitmap();
					}catch (Error e) {
						e.printStackTrace();
						Toast.makeText(EraserActivity.this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
						finish();
					}catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(EraserActivity.this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
						finish();
					}

				}
			}
		});

	}


	/**
	 * Builds the editing views around importedBitmap: dv on top of a hidden green-tinted layer
	 * inside main_rel, plus a ShaderView added to the parent and handed to dv. It runs on the UI
	 * thread after the import thread has set importedBitmap, orgBitmap and the original size.
	 */
	public void setImageBitmap() {

		dv = new DrawingView(EraserActivity.this);
		greenLayerView = new ImageView(EraserActivity.this);

		dv.setImageBitmap(importedBitmap);
		greenLayerView.setImageBitmap(getGreenLayerBitmap(importedBitmap));

		dv.enableTouchClear(false);
		dv.setMODE(0);
		dv.invalidate();
		// Presets reach dv through the seek bar listeners: offset 225 - 150 = 75 and radius 18 + 2
		// = 20.
		offset_seekbar.setProgress(225);
		radius_seekbar.setProgress(18);
		threshold_seekbar.setProgress(20);

		RelativeLayout mainRelParent = (RelativeLayout)findViewById(R.id.main_rel_parent);
		RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) mainRelParent.getLayoutParams();
		shaderView = new ShaderView(this);
		RelativeLayout.LayoutParams shaderParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		shaderView.setLayoutParams(shaderParams);
		mainRelParent.addView(shaderView);
		dv.setShaderView(shaderView);
		// Clears any earlier views and zoom so a fresh import starts at scale 1. The green layer
		// is added first, so it sits below dv.
		main_rel.removeAllViews();
		main_rel.setScaleX(1);
		main_rel.setScaleY(1);
		main_rel.addView(greenLayerView);
		main_rel.addView(dv);
		// Applies the parent's own layout params again after the shader view has been added.
		mainRelParent.setLayoutParams(parentParams);
		dv.invalidate();
		greenLayerView.setVisibility(View.GONE);
		// DrawingView reports whether undo and redo are available, with their counts. The icon
		// switches between the active drawable and the _1 drawable, and the button is enabled to
		// match.
		dv.setUndoRedoListener(new DrawingView.UndoRedoListener() {
			@Override
			public void enableUndo(boolean flag, int undoCount) {
				if(flag){
					setBGDrawable(txt_undo, undoCount, undo_btn, R.drawable.ic_undo, flag);
				}else{
					setBGDrawable(txt_undo, undoCount, undo_btn, R.drawable.ic_undo_1, flag);
				}
			}
			@Override
			public void enableRedo(boolean flag, int redoCount) {
				if(flag){
					setBGDrawable(txt_redo, redoCount, redo_btn, R.drawable.ic_redo, flag);
				}else{
					setBGDrawable(txt_redo, redoCount, redo_btn, R.drawable.ic_redo_1, flag);
				}
			}
		});
		// This recycle must stay after both dv.setImageBitmap(importedBitmap) and
		// getGreenLayerBitmap(importedBitmap), since both read importedBitmap.
		importedBitmap.recycle();
		if(isTutOpen){
			// Tutorial listener: completions drive actionCompleted, and actions 0 and 1 hide or
			// show the seek bar container.
			dv.setActionListener(new DrawingView.ActionListener() {
				@Override
				public void onActionCompleted(int mode) {
					actionCompleted(mode);
				}

				@Override
				public void onAction(final int action) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (action == 0) {
								rel_seek_container.setVisibility(View.GONE);
							}
							if (action == 1) {
								rel_seek_container.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			});
		}else{
			// Outside the tutorial, completions only affect the offset bar, and actions 0 and 1
			// toggle the seek bar container as in the tutorial.
			dv.setActionListener(new DrawingView.ActionListener() {
				@Override
				public void onActionCompleted(final int mode) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Outside the tutorial, mode 5 only hides the offset bar.
							if (mode == 5) {
								offset_seekbar_lay.setVisibility(View.GONE);
							}
						}
					});
				}

				@Override
				public void onAction(final int action) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (action == 0) {
								rel_seek_container.setVisibility(View.GONE);
							}
							if (action == 1) {
								rel_seek_container.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			});
		}
	}






	/**
	 * The tutorial moves through the tools in this order: auto, lasso, erase, restore, zoom. Each
	 * mode (2, 5, 3, 1, 4) hides the current hint, enables the next button and disables the
	 * previous one.
	 */
	public void actionCompleted(final int mode) {
		// Posted with runOnUiThread, so DrawingView may report completions from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Auto finished: hides the hint, pulses the lasso hint and button, and moves the
				// only enabled tool from auto to lasso.
				if (mode == 2) {
					rel_desc.setVisibility(View.GONE);
					rel_desc.clearAnimation();
					rel_lasso.setVisibility(View.VISIBLE);
					rel_lasso.startAnimation(scale_anim);
					lasso_btn_rel.startAnimation(scale_anim);
					lasso_btn.setEnabled(true);
					auto_btn.setEnabled(false);
				}
				// Erase finished: unlocks restore and locks erase.
				if (mode == 1) {
					rel_desc.setVisibility(View.GONE);
					rel_desc.clearAnimation();
					rel_bw.setVisibility(View.VISIBLE);
					rel_bw.startAnimation(scale_anim);
					restore_btn_rel.startAnimation(scale_anim);
					restore_btn.setEnabled(true);
					erase_btn.setEnabled(false);

				}
				// Restore finished: unlocks zoom and locks restore. The zoom case then waits for a
				// finger lift to close the tutorial.
				if (mode == 4) {
					rel_desc.setVisibility(View.GONE);
					rel_desc.clearAnimation();
					rel_zoom.setVisibility(View.VISIBLE);
					rel_zoom.startAnimation(scale_anim);
					zoom_btn_rel.startAnimation(scale_anim);
					zoom_btn.setEnabled(true);
					restore_btn.setEnabled(false);

				}
				// Lasso cut finished: closes the inside/outside choice, unlocks erase and locks
				// lasso.
				if (mode == 3) {
					rel_instr.setVisibility(View.GONE);
					rel_instr1.clearAnimation();
					rel_instr2.clearAnimation();
					outside_cut_lay.clearAnimation();
					inside_cut_lay.clearAnimation();
					rel_color.setVisibility(View.VISIBLE);
					rel_color.startAnimation(scale_anim);
					erase_btn_rel.startAnimation(scale_anim);
					erase_btn.setEnabled(true);
					lasso_btn.setEnabled(false);
				}
				// Mode 5 shows the inside and outside cut choice. Picking one leads on to mode
				// 3.
				if (mode == 5) {
					rel_desc.setVisibility(View.GONE);
					rel_desc.clearAnimation();
					rel_instr.setVisibility(View.VISIBLE);
					rel_instr1.startAnimation(scale_anim);
					rel_instr2.startAnimation(scale_anim);
					outside_cut_lay.startAnimation(scale_anim);
					inside_cut_lay.startAnimation(scale_anim);
					offset_seekbar_lay.setVisibility(View.GONE);
					rel_zoom.setVisibility(View.GONE);
					zoom_btn.clearAnimation();
				}
			}
		});

	}

	/**
	 * Can be called from any thread, because the update is posted to the UI thread. The count is
	 * shown as text, so 3 appears as "3".
	 */
	public void setBGDrawable(final TextView txt, final int count, final ImageView view, final int drawable,final boolean flag) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setBackgroundResource(drawable);
				view.setEnabled(flag);
				txt.setText(""+count);
			}
		});
	}


	/**
	 * Returns the original image on a padded canvas, with a green rectangle at alpha 80 of 255
	 * over the image area, fitted to the canvas. As a side effect it rebuilds patternBMPshader
	 * from the same padded image without the tint. bmp supplies only the bitmap config; the pixels
	 * come from orgBitmap, so import must have set orgBitmap and the original size first.
	 */
	public Bitmap getGreenLayerBitmap(Bitmap bmp) {
		Paint greenPaint = new Paint();
		greenPaint.setColor(Color.GREEN);
		greenPaint.setAlpha(80);

		int padding=ImageUtils.dpToPx(EraserActivity.this, 42);
		Bitmap actualBmp = Bitmap.createBitmap(padding+padding+orgBitWidth, padding+padding+orgBitHeight, bmp.getConfig());
		Canvas canvas = new Canvas(actualBmp);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(orgBitmap, padding, padding, null);
		canvas.drawRect(padding, padding, padding+orgBitWidth, padding+orgBitHeight, greenPaint);

		Bitmap actualBmp1 = Bitmap.createBitmap(padding+padding+orgBitWidth, padding+padding+orgBitHeight, bmp.getConfig());
		Canvas canvas1 = new Canvas(actualBmp1);
		canvas1.drawColor(Color.TRANSPARENT);
		canvas1.drawBitmap(orgBitmap, padding, padding, null);
		// Both padded bitmaps go through resizeBitmap with the canvas size, so the shader pattern
		// lines up with the green layer.
		patternBMPshader = new BitmapShader(ImageUtils.resizeBitmap(actualBmp1, width, height),Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		return ImageUtils.resizeBitmap(actualBmp, width, height);
	}


	/**
	 * Highlights the tool with the given layout id in both button rows and shows that tool's
	 * slider panel and title. The tool's offset bar is set to dv's offset plus 150, which fires
	 * the shared offset listener with the same value, so the bars stay in step.
	 */
	public void setSelected(int id) {
		for(int i=0;i<btnArr.length;i++){
			if (btnArr[i].getId() == id) {
				btnArr[i].setBackgroundResource(R.drawable.crop_buttons1);
				btnArr1[i].setBackgroundResource(R.drawable.crop_buttons1);
			} else {
				btnArr[i].setBackgroundResource(R.drawable.crop_buttons);
				btnArr1[i].setBackgroundColor(Color.TRANSPARENT);
			}
		}
		if(id==R.id.erase_btn_lay){
			offset_seekbar.setProgress(dv.getOffset()+150);
			lay_offset_seek.setVisibility(View.VISIBLE);
			lay_threshold_seek.setVisibility(View.GONE);
			lay_lasso_cut.setVisibility(View.GONE);
			headertext.setText(getResources().getString(R.string.erase));
		}
		if(id==R.id.auto_btn_lay){
			offset_seekbar1.setProgress(dv.getOffset() + 150);
			lay_offset_seek.setVisibility(View.GONE);
			lay_threshold_seek.setVisibility(View.VISIBLE);
			lay_lasso_cut.setVisibility(View.GONE);
			headertext.setText(getResources().getString(R.string.auto));
		}
		if(id==R.id.lasso_btn_lay){
			offset_seekbar2.setProgress(dv.getOffset() + 150);
			lay_offset_seek.setVisibility(View.GONE);
			lay_threshold_seek.setVisibility(View.GONE);
			lay_lasso_cut.setVisibility(View.VISIBLE);
			headertext.setText(getResources().getString(R.string.lasso));
		}
		if(id==R.id.restore_btn_lay){
			offset_seekbar.setProgress(dv.getOffset()+150);
			lay_offset_seek.setVisibility(View.VISIBLE);
			lay_threshold_seek.setVisibility(View.GONE);
			lay_lasso_cut.setVisibility(View.GONE);
			headertext.setText(getResources().getString(R.string.restore));
		}
		if(id==R.id.zoom_btn_lay){
			lay_offset_seek.setVisibility(View.GONE);
			lay_threshold_seek.setVisibility(View.GONE);
			lay_lasso_cut.setVisibility(View.GONE);
			headertext.setText(getResources().getString(R.string.zoom));
		}
		if(id==R.id.restore_btn_lay){
			greenLayerView.setVisibility(View.VISIBLE);
		}else{
			greenLayerView.setVisibility(View.GONE);
		}
		// Non-zoom tools pass dv the current scale of main_rel, which zoom mode's pinch listener
		// may have changed.
		if(id!=R.id.zoom_btn_lay)
			dv.updateOnScale(main_rel.getScaleX());
	}

	/**
	 * Releases the bitmaps and the native ad, then dismisses DrawingView's progress dialog if the
	 * activity is destroyed without finishing. When dv is null, the resulting NullPointerException
	 * is caught.
	 */
	@Override
	public void onDestroy() {
		if(importedBitmap !=null) {
			importedBitmap.recycle();
			importedBitmap = null;
		}
		// bitmap is static, so recycling it here also clears the saved result held in that field.
		if(bitmap !=null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (mNativeAd != null) {
			mNativeAd.destroy();
		}
		try{

			if(!isFinishing() && dv.pd!=null && dv.pd.isShowing()){
				dv.pd.dismiss();
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}


	/**
	 * Only the first result, for the camera (the first permission asked), decides the branch. Both
	 * branches then re-check all three permissions.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// PERMISSIONS_REQUEST is the request code that permissionDialog passes.
		if (requestCode == PERMISSIONS_REQUEST && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Below Android 6 there is no runtime permission check to repeat.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					return;
				}
				// Both branches show the dialog again while any of the three is still missing and
				// the system may still ask for it, so the prompt repeats until all are granted or
				// the rest are refused for good.
				if ((checkSelfPermission(Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) && canStillAsk()) {

					permissionDialog();
				}
			} else {
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					if ((checkSelfPermission(Manifest.permission.CAMERA)
							!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) && canStillAsk()) {

						permissionDialog();

					}
				}
			}
		}
	}

	/**
	 * The system still shows its prompt for a refused permission only while it would show a
	 * rationale for it; one refused for good, or never granted on this system, gets none.
	 */
	private boolean canStillAsk() {
		return shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
				|| shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
				|| shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Non-cancelable explanation dialog. OK asks for all three permissions in a single request
	 * under PERMISSIONS_REQUEST and closes the dialog; the outcome arrives in
	 * onRequestPermissionsResult.
	 */
	public void permissionDialog() {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		dialog.setContentView(R.layout.permissionsdialog);
		dialog.setTitle(getResources().getString(R.string.permission));
		dialog.setCancelable(false);

		Button ok = (Button) dialog.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPermissions(new String[]{Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
