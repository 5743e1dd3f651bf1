/*
 * Displays a finished caricature image that can be zoomed, and lets the user share it, open the
 * developer's store listing, return home, or rate the app. onCreate reads the "path", "showTbg",
 * "shareOnly" and "fromAddBackground" extras. Unless shareOnly is set, it shows a saved-path
 * dialog. After layout it decodes the image at screen width into imageBit and gives it to the
 * zoomable view. Banner and interstitial ads load only while the default-preferences flag
 * "isAdsDisabled" is false, and sharing shows the interstitial once its progress dialog closes.
 * The rating panel stores "feedBack" in the private prefs so later launches show the more-apps
 * view instead, and saveWithoutWatermark rebuilds the bitmap from static bitmaps of other
 * activities and overwrites the file at path.
 */
package com.dortenor.caricature;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.adcolony.sdk.AdColony;
import com.dortenor.caricature.eraser.AddBackgroundActivity;
import com.dortenor.caricature.eraser.EraserActivity;
import com.dortenor.caricature.eraser.FeatherActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lanvatix.adslibrary.Ads_init;
import com.lanvatix.videotuto.MoreAppAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ShareActivity2 extends Activity implements View.OnClickListener {
    /**
     * Name of the private preferences file that holds the "feedBack" flag; editor is created from
     * it in onCreate and committed in onClick.
     */
    private static final String MyPREFERENCES = "WatermarkPrefs";
    SharedPreferences sharedpreferences;
    /**
     * Rating icons in the fixed order bad, good, excellent; onClick sets backgrounds by these
     * indices, so the order filled in onCreate must stay the same.
     */
    ImageView[] ImageArr = new ImageView[3];;
    /**
     * Per-rating layouts in the same bad, good, excellent order; setLayoutSelected keeps at most
     * one of them visible.
     */
    RelativeLayout[] LayArr = new RelativeLayout[3];
    TextView[] TextArr = new TextView[3];
    RelativeLayout tbg, main_rel;
    SubsamplingScaleImageView image;
    /**
     * Request code shared by the feedback email and the store page; onActivityResult hides the
     * feedback panel whenever it comes back, whatever the result code.
     */
    private static final int OPEN_HELP_ACTIVITY =100;
    ImageButton removewatermark;
    LinearLayout lay_helpFeedback, lay_instructions;
    SharedPreferences.Editor editor;
    /**
     * Taken from the "path" extra and used three ways: parsed as a Uri for decoding, wrapped as a
     * File for sharing, and overwritten when saving.
     */
    String path;
    /**
     * Selects which static bitmap saveWithoutWatermark starts from.
     */
    private boolean fromAddBackground = false;
    /**
     * Default shared preferences; only its "isAdsDisabled" flag is read here, and no ad is loaded
     * or shown while it is true.
     */
    SharedPreferences remove_ad_pref;
    /**
     * Bitmap currently shown in the zoomable view; its width is reused as the target when
     * reloading after a save, and onDestroy recycles it.
     */
    Bitmap imageBit;
    Typeface ttf;
    public boolean isPNG=false;
    /**
     * Written by the save worker thread and read later on the UI thread by the dialog's dismiss
     * listener.
     */
    public boolean isSaved=false;
    private final String TAG="TAG_ShareActivity";

    ImageButton home, share, more;
    TextView headertext;
    AdView mAdView;
    MoreAppAd moreAppAd;
    MyBilling myBilling;
    PremiumMonthlyBilling premiumMonthlyBilling;
    PremiumYearlyBilling premiumYearlyBilling;
    /**
     * Null until a load succeeds, and set back to null after the ad is dismissed or fails to show,
     * so each loaded ad is shown at most once.
     */
    InterstitialAd mInterstitialAd;
     // boolean for checking rewarded ad loading
    boolean isLoading;
    private RewardedAd rewardedAd;
    private RewardedAd mRewardedAd;

    /**
     * Billing helpers start null; onActivityResult forwards results only to the ones that are
     * non-null.
     */
    public ShareActivity2() {
        myBilling=null;
        premiumMonthlyBilling=null;
        premiumYearlyBilling=null;
    }
    /**
     * Starts a request only when no rewarded ad is held. isLoading stays true until one of the two
     * callbacks clears it, and after a failure rewardedAd stays null so a later call tries again.
     */
    private void loadRewardedAd() {
        if (rewardedAd == null) {
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            rewardedAd = null;
                            isLoading = false;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
                            Log.d(TAG, "onAdLoaded");
                            isLoading = false;
                        }
                    });
        }
    }
    /**
     * Returns after logging if no ad has loaded yet. The full-screen callbacks are attached before
     * show() so that dismissal and show failures are reported. Both clear the reference, but only
     * dismissal starts loading the next ad.
     */
    private void showRewardedVideo() {
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }
        loadRewardedAd();
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(TAG, "onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(TAG, "onAdFailedToShowFullScreenContent");
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        rewardedAd = null;
                        Log.d(TAG, "onAdDismissedFullScreenContent");
                        // Preload the next video ad.
                        loadRewardedAd();
                    }
                });
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                Log.d("TAG", "The user earned the reward.");
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
            }
        });
    }

    /**
     * Does nothing when no interstitial is loaded.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(ShareActivity2.this);
        }
    }

    /**
     * On success it stores the ad and attaches callbacks that clear mInterstitialAd once the ad is
     * used. On failure it logs the message and clears the field, so showInterstitial has nothing
     * to show.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,getString(R.string.admob_interstitial_id), adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    Log.i("TAG", "onAdLoaded");
                    interstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i("TAG", loadAdError.getMessage());
                    mInterstitialAd = null;

                    String error =
                        String.format(
                            "domain: %s, code: %d, message: %s",
                            loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share2);
        sharedpreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        // The completion listener does nothing, so the banner and interstitial requests below go
        // out without waiting for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {}
        });
        AdColony.configure(this, getString(R.string.adcolony_app_id), getString(R.string.adcolony_zone_id));

        remove_ad_pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        mAdView = (AdView) this.findViewById(R.id.adView);

        // The banner is requested before the network check and is only hidden when offline, while
        // the interstitial request is still made.
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            if (!isNetworkAvailable()) {
                mAdView.setVisibility(View.GONE);
            }

            loadAd();
        } else {
            mAdView.setVisibility(View.GONE);
        }

        moreAppAd =(MoreAppAd)findViewById(R.id.moreAppAd);
        // If the more-apps data is already loaded, the widget only loads by developer name;
        // otherwise it also requests the list using this package name.
        if (Ads_init.isMoreAppsLoaded()){
            moreAppAd.load(getResources().getString(R.string.dev_name));
        }
        else{
            moreAppAd.requestandload(this.getPackageName(),getResources().getString(R.string.dev_name));
        }
        // These style calls go through static members of MoreAppAd, not the moreAppAd instance
        // found above.
        MoreAppAd.otherapps.setBackgroundColor(getResources().getColor(R.color.main_theme));
        MoreAppAd.otherapps.setTextColor(getResources().getColor(R.color.color_white));
        MoreAppAd.settextcolor(getResources().getColor(R.color.main_theme));


        image = (SubsamplingScaleImageView) findViewById(R.id.image);
        tbg = (RelativeLayout) findViewById(R.id.tbg);
        home = (ImageButton) findViewById(R.id.btn_home);
        share = (ImageButton) findViewById(R.id.btn_share);
        more = (ImageButton) findViewById(R.id.btn_more);
        headertext = (TextView) findViewById(R.id.headertext);
        ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        TextView txtapp = (TextView) findViewById(R.id.txt_toolbar);
        txtapp.setTypeface(ttf, Typeface.BOLD);

        Intent i = getIntent();
        // If the extra is missing, path is null; Uri.parse(null) then throws, and the
        // NullPointerException catch below handles it.
        path = i.getStringExtra("path");
        isPNG=i.getBooleanExtra("showTbg", false);
        // Share-only launches skip the "saved to" dialog; the image is still loaded and shown.
        boolean shareOnly= i.getBooleanExtra("shareOnly",false);
        fromAddBackground = i.getBooleanExtra("fromAddBackground", false);
        if (!shareOnly) {
            // ttf is created above, and the dialog's text views depend on it, so the font must be
            // loaded before this call.
            showSavedPathDialog(path);
        }
         // Screen width in pixels is passed as the width argument to
         // ImageUtils.getResampleImageBitmap, so a 1080-pixel-wide screen requests a 1080-wide
         // resample.
         DisplayMetrics displaymetrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
         final int width = displaymetrics.widthPixels;
         main_rel = (RelativeLayout) findViewById(R.id.main_rel);
        // Posting to main_rel defers decoding until after onCreate returns and the layout is
        // attached; it still runs on the UI thread.
        main_rel.post(new Runnable() {
            @Override
            public void run() {
                try{
                    imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(path), ShareActivity2.this, width);
                }
                catch (IOException | NullPointerException e){
                    e.printStackTrace();
                }
                // A null result (an exception above, or a null decode) falls back to a full
                // decodeFile in ARGB_8888; an OutOfMemoryError there is caught and leaves the view
                // empty.
                if(imageBit!=null) {
                    image.setImage(ImageSource.bitmap(imageBit));

                    if (isPNG) {
                        final ImageView imageView = (ImageView) findViewById(R.id.tbg_img);
                        // The second post waits until imageView has been measured, because the
                        // tile bitmap is sized from its width and height. Error is caught as well
                        // so an out-of-memory failure does not crash the screen.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    imageView.setImageBitmap(ImageUtils.getTiledBitmap(ShareActivity2.this, R.drawable.tbg1, imageView.getWidth(), imageView.getHeight()));
                                }catch (Error | Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        imageBit = BitmapFactory.decodeFile(path, options);
                        image.setImage(ImageSource.bitmap(imageBit));
                    } catch (Exception | OutOfMemoryError ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With CLEAR_TOP plus SINGLE_TOP, an existing OptionActivity in the task receives
                // the intent and every activity above it is closed, instead of a new copy being
                // created.
                Intent i = new Intent(getApplicationContext()
                        , OptionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, and the worker thread always reaches dismiss()
                // even if building the share intent throws, so it cannot stay open forever.
                final ProgressDialog progressDialog=ProgressDialog.show(ShareActivity2.this, "",
                 getString(R.string.plzwait), true);
                    progressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            File fileWithinMyDir = new File(path);
                            sharingIntent.setType("image/*");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ShareActivity2.this.getResources().getString(R.string.app_name));
                            String shareBody = ShareActivity2.this.getResources().getString(R.string.sharetext) + " " + ShareActivity2.this.getResources().getString(R.string.app_name) + ". " + ShareActivity2.this.getResources().getString(R.string.sharetext1) + "\n\n";
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=" + ShareActivity2.this.getPackageName());
                            // The authority is packageName + ".provider" and must match the
                            // FileProvider declared for the app. getUriForFile throws if path lies
                            // outside its configured roots; the empty catch then skips the
                            // chooser.
                            Uri fileURI = FileProvider.getUriForFile(ShareActivity2.this.getApplicationContext(), ShareActivity2.this.getApplicationContext().getPackageName() + ".provider", fileWithinMyDir);

                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, fileURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            sharingIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                            ShareActivity2.this.startActivity(Intent.createChooser(sharingIntent,ImageUtils.getSpannableString(ShareActivity2.this,ttf,getString(R.string.shareusing))));
                        }catch(Exception e){}
                        progressDialog.dismiss();
                    }
                }).start();

                // When the dialog closes, the interstitial is shown only if ads are enabled and
                // one has finished loading.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (remove_ad_pref.getBoolean("isAdsDisabled", false)) {
                        } else {
                            if (mInterstitialAd != null) {
                                showInterstitial();
                            }
                        }
                    }
                });
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dev_name is appended to the query without encoding, so it must already be valid
                // in a URL.
                String url = "https://play.google.com/store/apps/developer?id="
                        + ShareActivity2.this.getResources().getString(R.string.dev_name);
                Intent i1 = new Intent(Intent.ACTION_VIEW);
                i1.setData(Uri.parse(url));
                startActivity(i1);
            }
        });

        ((RelativeLayout) findViewById(R.id.lay_good)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_bad)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_excellent))
                .setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_good_Hide))
                .setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_bad_Hide))
                .setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_excellent_Hide))
                .setOnClickListener(this);
        // The three tab buttons perform the actual rating action; the six rows above only change
        // which choice is highlighted.
        findViewById(R.id.lay_TabBad).setOnClickListener(this);
        findViewById(R.id.lay_TabGood).setOnClickListener(this);
        findViewById(R.id.lay_TabExcelent).setOnClickListener(this);

        // Filled in bad, good, excellent order to match the indices that onClick writes.
        ImageArr[0] = (ImageView) findViewById(R.id.img_b);
        ImageArr[1] = (ImageView) findViewById(R.id.img_g);
        ImageArr[2] = (ImageView) findViewById(R.id.img_e);
        TextArr[0] = (TextView) findViewById(R.id.txt_b);
        TextArr[1] = (TextView) findViewById(R.id.txt_g);
        TextArr[2] = (TextView) findViewById(R.id.txt_e);
        LayArr[0] = (RelativeLayout) findViewById(R.id.lay_UseBad);
        LayArr[1] = (RelativeLayout) findViewById(R.id.lay_UseGood);
        LayArr[2] = (RelativeLayout) findViewById(R.id.lay_UseExcellent);

        lay_helpFeedback = (LinearLayout) findViewById(R.id.lay_helpFeedback);
        lay_instructions = (LinearLayout) findViewById(R.id.lay_instructions);

        // When feedback was already given, the rating panel is replaced by the more-apps view;
        // onActivityResult makes the same swap after the feedback screen returns.
        if (sharedpreferences.getBoolean("feedBack", false)) {
            lay_helpFeedback.setVisibility(View.GONE);
            findViewById(R.id.moreAppAdrel).setVisibility(View.VISIBLE);
        } else {
            lay_helpFeedback.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppAdrel).setVisibility(View.GONE);
        }

        TextView txt_helpTitle = (TextView) findViewById(R.id.txt_helpTitle);
        txt_helpTitle.setTypeface(ttf);

        TextView txt_g = (TextView) findViewById(R.id.txt_g);
        txt_g.setTypeface(ttf);
        TextView txt_b = (TextView) findViewById(R.id.txt_b);
        txt_b.setTypeface(ttf);
        TextView txt_e = (TextView) findViewById(R.id.txt_e);
        txt_e.setTypeface(ttf);
        TextView txt_g_h = (TextView) findViewById(R.id.txt_g_h);
        txt_g_h.setTypeface(ttf);
        TextView txt_b_h = (TextView) findViewById(R.id.txt_b_h);
        txt_b_h.setTypeface(ttf);
        TextView txt_e_h = (TextView) findViewById(R.id.txt_e_h);
        txt_e_h.setTypeface(ttf);

        TextView txt1 = (TextView) findViewById(R.id.txt1);
        txt1.setTypeface(ttf, Typeface.BOLD);
        TextView txt2 = (TextView) findViewById(R.id.txt2);
        txt2.setTypeface(ttf);
        TextView txt3 = (TextView) findViewById(R.id.txt3);
        txt3.setTypeface(ttf, Typeface.BOLD);
        TextView txt4 = (TextView) findViewById(R.id.txt4);
        txt4.setTypeface(ttf, Typeface.BOLD);
        TextView txt5 = (TextView) findViewById(R.id.txt5);
        txt5.setTypeface(ttf);

        TextView txt6 = (TextView) findViewById(R.id.txt6);
        txt6.setTypeface(ttf, Typeface.BOLD);
        TextView txt7 = (TextView) findViewById(R.id.txt7);
        txt7.setTypeface(ttf, Typeface.BOLD);
        TextView txt8 = (TextView) findViewById(R.id.txt8);
        txt8.setTypeface(ttf);

        TextView txt9 = (TextView) findViewById(R.id.txt9);
        txt9.setTypeface(ttf, Typeface.BOLD);
        TextView txt11 = (TextView) findViewById(R.id.txt11);
        txt11.setTypeface(ttf);


    }

    @Override
    public void onClick(View v) {
        // Each face row and its _Hide twin highlight one choice. For example, tapping lay_good
        // sets index 1 to good_2, sets the other two to their plain drawables, turns txt_g green
        // and shows only lay_UseGood.
        switch (v.getId()) {
            case R.id.lay_good:
            case R.id.lay_good_Hide:

                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good_2);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);
                setTextSelected(R.id.txt_g);
                setLayoutSelected(R.id.lay_UseGood);
                break;
            case R.id.lay_bad_Hide:
            case R.id.lay_bad:

                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad_2);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);
                setTextSelected(R.id.txt_b);
                setLayoutSelected(R.id.lay_UseBad);
                break;

            case R.id.lay_excellent_Hide:
            case R.id.lay_excellent:

                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.ecellent_2);
                setTextSelected(R.id.txt_e);
                setLayoutSelected(R.id.lay_UseExcellent);
                break;
            // Bad and good both open the feedback email, while excellent opens the store page. All
            // three commit "feedBack" first, so the panel stays hidden even if the user backs out.
            case R.id.lay_TabBad:
                editor.putBoolean("feedBack", true);
                editor.commit();
                sendEmail();
                break;
            case R.id.lay_TabGood:
                editor.putBoolean("feedBack", true);
                editor.commit();
                sendEmail();
                break;
            case R.id.lay_TabExcelent:
                editor.putBoolean("feedBack", true);
                editor.commit();
                String myAppUrl = "https://play.google.com/store/apps/details?id="
                        + getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(myAppUrl));
                // Launched for a result only so that returning here reaches onActivityResult,
                // which hides the feedback panel.
                startActivityForResult(intent, OPEN_HELP_ACTIVITY);
                break;
            default:
                break;
        }
    }

    /**
     * Colors the TextArr entry whose id matches green and the others black; an id not in the array
     * leaves all three black.
     */
    public void setTextSelected(int id) {
        for (int i = 0; i < TextArr.length; i++) {
            if (TextArr[i].getId() == id) {
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.green1));

            } else {
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.black1));

            }
        }

    }

    /**
     * Shows only the LayArr entry with the matching id; an id not in the array hides all three.
     */
    public void setLayoutSelected(int id) {
        for (int i = 0; i < LayArr.length; i++) {
            if (LayArr[i].getId() == id) {
                LayArr[i].setVisibility(View.VISIBLE);
            } else {
                LayArr[i].setVisibility(View.GONE);
            }
        }

    }
    /**
     * Subject and body are URI-encoded so spaces or ampersands in the strings cannot break the
     * mailto query. A device with no mail app gets a toast instead of a crash.
     */
    private void sendEmail() {
        String mailto = "mailto:" + "feedback@example.com" + "?cc="
                + "" + "&subject="
                + Uri.encode(getResources().getString(R.string.app_name) + " V2.2 16") + "&body=" + Uri.encode(getResources().getString(R.string.email_msg));

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(mailto));

        try {
            startActivityForResult(emailIntent,
                  OPEN_HELP_ACTIVITY);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ShareActivity2.this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * A worker thread saves the image and waits one more second before dismissing the dialog. Any
     * exception leaves isSaved false, which the dismiss listener reports with the error toast.
     */
    private void saveImageWithProgress(){
        ProgressDialog progressDialog = ProgressDialog.show(ShareActivity2.this, "",getString(R.string.save_image_),true);
            progressDialog.setCancelable(false);
            isSaved=false;
            new Thread(new Runnable() {
                public void run() {
                   try {
                        isSaved=saveWithoutWatermark();
                         Thread.sleep(1000);
                   }catch (Exception e){

                   }
                   progressDialog.dismiss();
                }
            }).start();

            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(isSaved){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved) +" "+(path), Toast.LENGTH_SHORT).show();
                        try {
                            // Reusing the old bitmap's width keeps the reloaded image at the scale
                            // shown before; if resampling returns null, the view loads straight
                            // from the file Uri instead.
                            imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(path), ShareActivity2.this, imageBit.getWidth());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if(imageBit!=null) {
                            image.setImage(ImageSource.bitmap(imageBit));
                        }else{
                            try{
                                image.setImage(ImageSource.uri(Uri.fromFile(new File(path))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }
    /**
     * Returns true only if a bitmap was built and fully written to path. If fromAddBackground is
     * set, it saves a mutable copy of AddBackgroundActivity.resultBitmap. Otherwise it rebuilds
     * the cut-out from FeatherActivity.bitmap, used as a mask over the original image.
     */
    public boolean saveWithoutWatermark() {
        Bitmap tempBitmap, copyofbmp;
        if (fromAddBackground) {
            tempBitmap = AddBackgroundActivity.resultBitmap.copy(AddBackgroundActivity.resultBitmap.getConfig(), true);
        } else {
            copyofbmp = FeatherActivity.bitmap.copy(FeatherActivity.bitmap.getConfig(), true);
            try {
                // The original is resampled to FeatherActivity.dimension. The mask is then
                // stretched to its exact size: a 400x500 mask over an 800x1000 original is scaled
                // with filtering to 800x1000 so the pixels line up.
                Bitmap original_Bitmap = ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this, FeatherActivity.dimension);
                Bitmap maskbitmap = Bitmap.createScaledBitmap(copyofbmp, original_Bitmap.getWidth(), original_Bitmap.getHeight(), true);
                Bitmap resultbitmap = ImageUtils.bitmapmasking(original_Bitmap, maskbitmap);
                // Once masking has produced resultbitmap, the original is recycled and the name is
                // pointed at the result.
                original_Bitmap.recycle();
                original_Bitmap = resultbitmap;
                // The masked image is drawn over a white fill, so transparent pixels are saved as
                // white in the PNG.
                tempBitmap = Bitmap.createBitmap(original_Bitmap.getWidth(), original_Bitmap.getHeight(), original_Bitmap.getConfig());
                Canvas tempCanvas = new Canvas(tempBitmap);
                tempCanvas.drawColor(Color.WHITE);
                tempCanvas.drawBitmap(original_Bitmap, 0, 0, null);
            } catch (OutOfMemoryError | IOException e) {
                try {
                    e.printStackTrace();
                    Log.i("texting", "In OutOfMemoryError " + e.getMessage());
                    return false;
                }catch (Exception e1){
                    e1.printStackTrace();
                }
                return false;
            }
        }
        // An existing file is overwritten in place, keeping the same path the dialog and share
        // button already use.
        File imgFile = new File(path);
        try {
            if (!imgFile.exists())
                imgFile.createNewFile();

            FileOutputStream out = new FileOutputStream(imgFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            tempBitmap.recycle();
            tempBitmap=null;
            // The media-scan broadcast asks the system to re-index the rewritten file so gallery
            // apps pick up the new content.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imgFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
           return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The flag is read again on resume, so a change made while this screen was in the background
     * hides the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            mAdView.setVisibility(View.GONE);
        } else {
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (remove_ad_pref.getBoolean("isAdsDisabled", false)) {
        } else {

        }
    }

    /**
     * imageBit is recycled and cleared before super.onDestroy so its pixel memory is released with
     * the activity.
     */
    @Override
    public void onDestroy() {
        if(imageBit!=null) {
            imageBit.recycle();
            imageBit = null;
        }
        if (remove_ad_pref.getBoolean("isAdsDisabled",false)){

        }else {

        }
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Any return carrying OPEN_HELP_ACTIVITY hides the feedback panel, whether the user sent
     * feedback or cancelled. Results are then passed on to the billing helpers that are non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_HELP_ACTIVITY) {
            lay_helpFeedback.setVisibility(View.GONE);
            findViewById(R.id.moreAppAdrel).setVisibility(View.VISIBLE);
        }

        if (myBilling != null) {
            myBilling.onActivityResult(requestCode, resultCode, data);
        }
        if (premiumMonthlyBilling != null) {
            premiumMonthlyBilling.onActivityResult(requestCode, resultCode, data);
        }
        if (premiumYearlyBilling != null) {
            premiumYearlyBilling.onActivityResult(requestCode, resultCode, data);
        }
    }
public void start_PhotoEditor(){
}
    /**
     * Builds a full-width, wrap-height dialog that shows the saved path. lp is applied only after
     * show(), together with the 0.70 dim and FLAG_DIM_BEHIND that makes the dim take effect.
     * Tapping OK or outside the dialog closes it.
     */
    private void showSavedPathDialog(String path) {
        final Dialog dialog = new Dialog(ShareActivity2.this , android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.save_success_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView txtapp = (TextView) dialog.findViewById(R.id.txtapp);
        txtapp.setTypeface(ttf);
        TextView txt_free = (TextView) dialog.findViewById(R.id.txt_free);
        txt_free.setTypeface(ttf);
        txt_free.setText(getString(R.string.saved) +"\n"+(path));
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setTypeface(ttf);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        lp.dimAmount = 0.70f;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
