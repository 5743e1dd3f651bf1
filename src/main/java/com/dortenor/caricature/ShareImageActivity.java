/*
 * Shows an image whose path arrives in the launching intent, and lets the user share it, go back
 * to the home screen, open the developer's store page, or leave feedback. onCreate sets up the
 * full-screen window, banner and interstitial ads, the more-apps widget and fonts, then routes
 * every clickable view to onClick, which dispatches on the view id. initUI has to run before any
 * click because it fills photoUri and oldpath, which sharing and saving both read. Once the
 * "feedBack" preference is true, or a rating or email activity returns, the feedback panel gives
 * way to the more-apps area.
 */
package com.dortenor.caricature;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.adcolony.sdk.AdColony;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lanvatix.adslibrary.Ads_init;
import com.lanvatix.videotuto.MoreAppAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ShareImageActivity extends Activity implements View.OnClickListener {


    /**
     * Parsed from the "uri" extra in initUI. Its path is used both to display the image and as the
     * file handed to other apps when sharing.
     */
    public Uri photoUri = null;
    /**
     * Read from the "way" extra in initUI and only compared against "Gallery".
     */
    String wayStr;

    /**
     * One request code serves both the store rating page and the email intent, so onActivityResult
     * handles both returns the same way.
     */
    private static final int OPEN_HELP_ACTIVITY = 2299;


    public SubsamplingScaleImageView imageView;

    /**
     * These three parallel arrays are indexed 0 = bad, 1 = good, 2 = excellent and are filled in
     * onCreate. setTextSelected and setLayoutSelected pick an entry by matching its view id.
     */
    View[] ImageArr = new View[3];
    RelativeLayout[] LayArr = new RelativeLayout[3];
    TextView[] TextArr = new TextView[3];

    private static final String MyPREFERENCES = "CarbonPref";


    private boolean hasRated = false;


    Typeface tf1;


    /**
     * Holds the raw "uri" extra string. saveWithoutWatermark writes to this path, and the "saved"
     * toast displays it.
     */
    String oldpath;

    /**
     * Non-null only between a successful load and the ad being dismissed or failing to show.
     */
    InterstitialAd mInterstitialAd;

    RelativeLayout btn_remowatermark;

    public void start_PhotoEditor() {

    }


    /**
     * The null check means calling this before an ad has loaded, or after one was dismissed, does
     * nothing.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
    }


    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Requests a single interstitial. Success stores it in mInterstitialAd, and dismissal or a
     * show failure clears it again. Nothing here reloads, so after one ad is shown, later shares
     * show none unless loadAd runs again.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                Log.i("TAG", "onAdLoaded");

                // The callback is attached at load time so that it is already in place whenever
                // showInterstitial is called.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                // A failed load leaves the field null, so showInterstitial and the check in
                // shareImage skip the ad.
                mInterstitialAd = null;

                String error =
                        String.format(
                                "domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
            }
        });
    }

    AdView mAdView;

    MoreAppAd moreAppAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window changes come before setContentView, because requestWindowFeature must be
        // called before any content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_share_image);

        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=preferences.edit();

        // The completion listener is empty, and loadAd below runs right away without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            }
        });

        loadAd();

        // Inside your onCreate() method after setContentView(...) being called
        AdColony.configure(
                this,
                getString(R.string.adcolony_app_id),
                getString(R.string.adcolony_zone_id)
        );



        mAdView = (AdView)findViewById(R.id.adView);

        // The banner is requested only when ads are not disabled in preferences. When there is no
        // active connection it is hidden, although the request has still been issued.
        if (!preferences.getBoolean("isAdsDisabled",false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            if (!isNetworkAvailable()) {
                mAdView.setVisibility(View.GONE);
            }

        }else{
            mAdView.setVisibility(View.GONE);
        }

        moreAppAd = (MoreAppAd)findViewById(R.id.moreAppAd);
        // If Ads_init reports the other-apps list as already loaded, the widget loads by developer
        // name only. Otherwise it also sends this package name with the request.
        if (Ads_init.isMoreAppsLoaded()) {
            moreAppAd.load(getResources().getString(R.string.dev_name));
        }else{
            moreAppAd.requestandload(getPackageName(),getResources().getString(R.string.dev_name));

        }
        // Styling goes through static members of MoreAppAd and is applied after the load call
        // above.
        MoreAppAd.otherapps.setBackgroundColor(getResources().getColor(R.color.yellow));
        MoreAppAd.otherapps.setTextColor(getResources().getColor(R.color.white));
        MoreAppAd.settextcolor(getResources().getColor(R.color.yellow));


        tf1 = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");

        TextView txt_toolbar = (TextView) findViewById(R.id.txt_toolbar);

        txt_toolbar.setTypeface(tf1, Typeface.BOLD);

        // initUI reads the intent extras and sets up the image and the top buttons before the
        // rating views below are wired.
        initUI();

        // Each rating option has a visible layout and a "_Hide" twin. Both send clicks to the same
        // case in onClick.
        RelativeLayout lay1 = (RelativeLayout) findViewById(R.id.lay_good);
        RelativeLayout lay2 = (RelativeLayout) findViewById(R.id.lay_bad);
        RelativeLayout lay3 = (RelativeLayout) findViewById(R.id.lay_excellent);

        lay1.setOnClickListener(this);
        lay2.setOnClickListener(this);
        lay3.setOnClickListener(this);

        RelativeLayout laygood_Hide = (RelativeLayout) findViewById(R.id.lay_good_Hide);
        RelativeLayout laybad_Hide = (RelativeLayout) findViewById(R.id.lay_bad_Hide);
        RelativeLayout layexcellent_Hide = (RelativeLayout) findViewById(R.id.lay_excellent_Hide);
        laygood_Hide.setOnClickListener(this);
        laybad_Hide.setOnClickListener(this);
        layexcellent_Hide.setOnClickListener(this);

        // The order here is bad, good, excellent, which matches the drawable swaps in onClick.
        ImageArr[0] = findViewById(R.id.img_b);
        ImageArr[1] = findViewById(R.id.img_g);
        ImageArr[2] = findViewById(R.id.img_e);

        TextArr[0] = (TextView) findViewById(R.id.txt_b);
        TextArr[1] = (TextView) findViewById(R.id.txt_g);
        TextArr[2] = (TextView) findViewById(R.id.txt_e);

        LayArr[0] = (RelativeLayout) findViewById(R.id.lay_UseBad);
        LayArr[1] = (RelativeLayout) findViewById(R.id.lay_UseGood);
        LayArr[2] = (RelativeLayout) findViewById(R.id.lay_UseExcellent);


        RelativeLayout Badtab, Goodtab, Excelenttab;

        Badtab = (RelativeLayout) findViewById(R.id.lay_TabBad);
        Badtab.setOnClickListener(this);

        Goodtab = (RelativeLayout) findViewById(R.id.lay_TabGood);
        Goodtab.setOnClickListener(this);


        Excelenttab = (RelativeLayout) findViewById(R.id.lay_TabExcelent);
        Excelenttab.setOnClickListener(this);


        lay_helpFeedback = (LinearLayout) findViewById(R.id.lay_helpFeedback);

        lay_instructions = (LinearLayout) findViewById(R.id.lay_instructions);

        // Exactly one of the feedback panel and the more-apps area is visible, depending on
        // whether feedback was already given.
        if (preferences.getBoolean("feedBack", false)) {
            lay_helpFeedback.setVisibility(View.GONE);

            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        } else {
            lay_helpFeedback.setVisibility(View.VISIBLE);


            findViewById(R.id.moreAppAd_rel).setVisibility(View.GONE);
        }
        TextView txt_helpTitle = (TextView) findViewById(R.id.txt_helpTitle);
        txt_helpTitle.setTypeface(tf1, Typeface.BOLD);

        TextView txtg, txtb, txte;
        txtg = (TextView) findViewById(R.id.txt_g);
        txtg.setTypeface(tf1, Typeface.BOLD);

        txtb = (TextView) findViewById(R.id.txt_b);
        txtb.setTypeface(tf1, Typeface.BOLD);

        txte = (TextView) findViewById(R.id.txt_e);
        txte.setTypeface(tf1, Typeface.BOLD);

        // The same locals are reused for the "_h" label variants, which get the same bold
        // typeface.
        txtg = (TextView) findViewById(R.id.txt_g_h);
        txtg.setTypeface(tf1, Typeface.BOLD);

        txtb = (TextView) findViewById(R.id.txt_b_h);
        txtb.setTypeface(tf1, Typeface.BOLD);

        txte = (TextView) findViewById(R.id.txt_e_h);
        txte.setTypeface(tf1, Typeface.BOLD);

        TextView txt = null;

        txt = (TextView) findViewById(R.id.txt1);
        txt.setTypeface(tf1, Typeface.BOLD);
        txt = (TextView) findViewById(R.id.txt2);
        txt.setTypeface(tf1, Typeface.BOLD);
        txt = (TextView) findViewById(R.id.txt3);
        txt.setTypeface(tf1, Typeface.BOLD);
        txt = (TextView) findViewById(R.id.txt4);
        txt.setTypeface(tf1, Typeface.BOLD);
        txt = (TextView) findViewById(R.id.txt5);
        txt.setTypeface(tf1, Typeface.BOLD);
        txt = (TextView) findViewById(R.id.txt6);
        txt.setTypeface(tf1, Typeface.BOLD);
        txt = (TextView) findViewById(R.id.txt7);
        txt.setTypeface(tf1, Typeface.BOLD);
        txt = (TextView) findViewById(R.id.txt8);
        txt.setTypeface(tf1, Typeface.BOLD);
        txt = (TextView) findViewById(R.id.txt9);
        txt.setTypeface(tf1, Typeface.BOLD);
        txt = (TextView) findViewById(R.id.txt11);
        txt.setTypeface(tf1, Typeface.BOLD);

    }

    LinearLayout lay_helpFeedback, lay_instructions;

    public void initUI() {

        imageView = (SubsamplingScaleImageView) findViewById(R.id.image);

        photoUri = Uri.parse(oldpath= getIntent().getStringExtra("uri"));

        try {
            imageView.setImage(ImageSource.uri(Uri.fromFile(new File(photoUri.getPath()))));
        }catch (OutOfMemoryError e){
            e.printStackTrace();

            Toast.makeText(getApplicationContext(),getResources().getString(R.string.picUpImg),Toast.LENGTH_SHORT).show();
            finish();
        }

        View btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        View btn_home = findViewById(R.id.btn_home);
        btn_home.setOnClickListener(this);
        View btn_share = findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);

        View btn_more = findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();

        wayStr = extras.getString("way");

        btn_remowatermark = (RelativeLayout) findViewById(R.id.btn_remowatermark);
        btn_remowatermark.setOnClickListener(this);

        if (wayStr.equals("Gallery")) {
            btn_remowatermark.setVisibility(View.GONE);
        } else {
            btn_remowatermark.setVisibility(View.GONE);
        }
    }


    /**
     * Builds an ACTION_SEND intent with a subject, body text plus a store link, and the image as a
     * FileProvider content URI. The authority is the package name plus ".provider", which must
     * match the provider declared for the app. Any exception, such as the file lying outside the
     * provider's configured paths, is only logged, and no chooser appears.
     */
    private void shareImage() {

        try {


            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            File shareFile = new File(photoUri.getPath());

            shareIntent.setType("image/*");

            String shareBody = "";
            String shareSub = "";

            shareSub = getResources().getString(R.string.app_name);
            shareBody = getResources().getString(R.string.sharetext);

            // The body is sharetext, a space, app_name, ". ", sharetext1 and two newlines. The
            // store link is appended after that when the extra is set.
            shareBody += " " + getResources().getString(R.string.app_name) + ". "
                    + getResources().getString(R.string.sharetext1) + "\n\n";

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);

            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody
                    + " https://play.google.com/store/apps/details?id=" + getPackageName());

            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", shareFile);

            // Every activity that can take this send intent is granted read and write access to
            // the content URI, so whichever target the user picks in the chooser can open the
            // file.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));

            // Check if interstital ad is loaded
            if (mInterstitialAd != null) {
                showInterstitial();
            }


        } catch (Exception e) {


            e.printStackTrace();
        }

    }

    /**
     * Dispatches on the clicked view's id. A switch over R.id values compiles only while they are
     * compile-time constants, as they are in an application module.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.btn_back:

                finish();
                break;


            case R.id.btn_home:

                // CLEAR_TOP together with SINGLE_TOP brings back an existing OptionActivity in the
                // task and removes everything above it, instead of stacking a new copy.
                Intent i = new Intent(getApplicationContext(), OptionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                finish();

                break;

            case R.id.btn_more:
                String gurl = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name);

                Intent launchGoogleIntent = new Intent(Intent.ACTION_VIEW);
                launchGoogleIntent.setData(Uri.parse(gurl));

                startActivity(launchGoogleIntent);
                break;

            case R.id.btn_share:

                shareImage();
                break;

            // The bad and good tabs both record that feedback was given and open an email draft.
            // The excellent tab records the same flag and opens the store listing. commit() writes
            // synchronously, so the flag is stored before the other app takes over.
            case R.id.lay_TabBad:

                editor.putBoolean("feedBack",true);
                editor.commit();

                sendEmail();
                break;


            case R.id.lay_TabExcelent:
                editor.putBoolean("feedBack",true);
                editor.commit();
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();

                Intent launchRateIntent = new Intent(Intent.ACTION_VIEW);
                launchRateIntent.setData(Uri.parse(url));
                // This is started for a result, so returning from the store page runs
                // onActivityResult and hides the feedback panel, whatever the result code.
                startActivityForResult(launchRateIntent, OPEN_HELP_ACTIVITY);

                break;

            case R.id.lay_TabGood:
                editor.putBoolean("feedBack",true);
                editor.commit();
                sendEmail();

                break;


            // The case labels fall through, so the visible and "_Hide" layouts behave the same.
            case R.id.lay_good:

            case R.id.lay_good_Hide:

                lay_instructions.setVisibility(View.GONE);

                // The selected option gets its "_2" drawable and the other two get the plain one.
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good_2);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);

                setTextSelected(R.id.txt_g);
                setLayoutSelected(R.id.lay_UseGood);

                break;

            case R.id.lay_bad:

            case R.id.lay_bad_Hide:


                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad_2);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);

                setTextSelected(R.id.txt_b);
                setLayoutSelected(R.id.lay_UseBad);


                break;


            case R.id.lay_excellent:

            case R.id.lay_excellent_Hide:


                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.ecellent_2);


                setTextSelected(R.id.txt_e);
                setLayoutSelected(R.id.lay_UseExcellent);
                break;


        }
    }

    /**
     * Opens an ACTION_SENDTO draft from a mailto URI with the app name as subject and a preset
     * message as body, both URI-encoded so spaces and symbols survive. If no email app can handle
     * it, a toast is shown instead.
     */
    private void sendEmail()
    {
        String url = "mailto:support@example.com?cc=&subject=" + Uri.encode(getResources().getString(R.string.app_name))+ "&body=" +Uri.encode(getResources().getString(R.string.email_msg));

        Intent email_intent = new Intent(Intent.ACTION_SENDTO);

        email_intent.setData(Uri.parse(url));

        try
        {
            startActivityForResult(email_intent,  OPEN_HELP_ACTIVITY);


        }catch(ActivityNotFoundException ex)
        {
            Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Colors the label whose id matches green1 and the others black1. An id not in TextArr leaves
     * all three black1.
     */
    public void setTextSelected(int Id) {
        for (int i = 0; i < TextArr.length; i++) {
            if (TextArr[i].getId() == Id) {
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.green1));
            } else {
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.black1));
            }
        }
    }

    /**
     * Shows only the layout whose id matches and hides the rest. An id not in LayArr hides all
     * three.
     */
    public void setLayoutSelected(int Id) {
        for (int i = 0; i < LayArr.length; i++) {
            if (LayArr[i].getId() == Id) {
                LayArr[i].setVisibility(View.VISIBLE);
            } else {
                LayArr[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * The result code and data are ignored. Returning from either the rating page or the email app
     * brings the screen to the same state onCreate shows when feedback is already recorded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {


            case OPEN_HELP_ACTIVITY:

                lay_helpFeedback.setVisibility(View.GONE);

                findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Written by the worker thread in saveImageWithProgress and read by the dialog's dismiss
     * listener.
     */
    boolean isSaved=false;
    /**
     * Shows a modal dialog that cannot be cancelled, saves the bitmap on a background thread, and
     * then dismisses the dialog. The dismiss listener reports the outcome and reloads the image
     * from photoUri when the save succeeded.
     */
    private void saveImageWithProgress(final Bitmap bitmap) {

        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.plzwait), true);
        progressDialog.setCancelable(false);

        isSaved=false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isSaved = saveWithoutWatermark(bitmap);
                    // The one-second sleep keeps the dialog visible for at least that long.
                    // Exceptions are swallowed, so dismiss is still reached, and a failed save
                    // leaves isSaved false.
                    Thread.sleep(1000);
                }catch (Exception ignored){}
                progressDialog.dismiss();
            }
        }).start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if(isSaved){

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved)+" "+oldpath, Toast.LENGTH_SHORT).show();

                    try {

                        // Reloads from the same path so the view shows the newly written file.
                        imageView.setImage(ImageSource.uri(Uri.fromFile(new File(photoUri.getPath()))));

                    }catch (OutOfMemoryError e){
                        e.printStackTrace();

                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.picUpImg),Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }else{

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Copies the bitmap, encodes it as PNG over the file at oldpath, creating the file first if
     * needed, and asks the media scanner to index it. The quality value 100 has no effect for PNG,
     * which is lossless. It returns true only if every step finishes; any exception is logged and
     * gives false.
     */
    public boolean saveWithoutWatermark(final Bitmap resultBitmap) {
        boolean saved=false;

        Bitmap mutableCopy =resultBitmap.copy(resultBitmap.getConfig(), true);

        File outFile = new File(oldpath);
        try {
            if (!outFile.exists())
                outFile.createNewFile();
            FileOutputStream out = new FileOutputStream(outFile);
            mutableCopy.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            mutableCopy.recycle();

            // Let the media scanner pick up the saved file
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(outFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

            saved=true;

        } catch (Exception e) {



                e.printStackTrace();

        }

        return saved;
    }

    /**
     * Returns true only when there is an active network and it reports being connected. With no
     * active network, getActiveNetworkInfo gives null and the result is false.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    };


}
