/*
 * Warp editing screen that reads the shared EraserActivity.bitmap and shows it both in a plain
 * ImageView and in a WarpView. Four buttons switch the WarpView mode and highlight the chosen one,
 * a compare button shows the untouched image only while held, and restore is passed on to the
 * WarpView. On back, the warp result is written to EraserActivity.bitmap before the activity
 * finishes. onCreate also starts the mobile ads SDK and requests an interstitial that is shown as
 * soon as it loads.
 */
package com.dortenor.caricature.warp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.dortenor.caricature.R;
import com.dortenor.caricature.eraser.EraserActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * The four mode buttons in the order pull, move, push, erase; setSelected walks them to update
     * the highlights.
     */
    private View[] layArr = new View[4];
    Button compare;
    public WarpView warpView;
    Bitmap bitmap;
    ImageView img_background;
    LinearLayout logo_ll;
    RelativeLayout lay_reltv;
    String filename;

    ImageView img_inside, img_outside;

    /**
     * Last mode chosen in onClick, starting at the move mode that onCreate sets on the view.
     */
    int modeVal = WarpView.MODE_WARP_MOVE;

    /**
     * Stays null until the load callback delivers an ad.
     */
    InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Fullscreen is requested before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Configure AdColony
        AdColony.configure(this, getString(R.string.adcolony_app_id), getString(R.string.adcolony_zone_id));
        // Loading is asynchronous, so the ad may appear at any point after the screen is shown.
        showInterstitialAds();

        this.img_background = findViewById(R.id.image1);
        this.warpView = findViewById(R.id.signature_canvas);
        lay_reltv = findViewById(R.id.lay_reltv);

        // EraserActivity.bitmap must be set before this activity starts; if it is null, getWidth
        // throws here.
        bitmap = EraserActivity.bitmap;
        int lw = bitmap.getWidth();
        int lh = bitmap.getHeight();

        // The container takes the bitmap's pixel size, not a size fitted to the screen.
        lay_reltv.getLayoutParams().height = lh;
        lay_reltv.getLayoutParams().width = lw;

        logo_ll = findViewById(R.id.logo_ll);
        this.compare = findViewById(R.id.compare);
        this.img_inside = findViewById(R.id.img_inside);
        this.img_outside = findViewById(R.id.img_outside);

        ((RelativeLayout) this.findViewById(R.id.lay_pull)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.lay_push)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.lay_erase)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.lay_move)).setOnClickListener(this);
        ((ImageButton) this.findViewById(R.id.btn_restore)).setOnClickListener(this);

        this.warpView.setMode(WarpView.MODE_WARP_MOVE);
        this.compare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_DOWN lets this view receive the matching ACTION_UP,
                // which swaps the two views back.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        img_background.setVisibility(View.VISIBLE);
                        warpView.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                         warpView.setVisibility(View.VISIBLE);
                         img_background.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        this.layArr[0] = this.findViewById(R.id.lay_pull);
        this.layArr[1] = this.findViewById(R.id.lay_move);
        this.layArr[2] = this.findViewById(R.id.lay_push);
        this.layArr[3] = this.findViewById(R.id.lay_erase);
        // This matches the initial setMode(WarpView.MODE_WARP_MOVE) above.
        setSelected(R.id.lay_move);

        // Posted to run later on the UI thread, once the view is attached, so the bitmap reaches
        // the WarpView outside onCreate.
        this.warpView.post(new Runnable() {
            public void run() {
                warpView.setWarpBitmap(bitmap);
                img_background.setImageBitmap(bitmap);
                warpView.invalidate();


            }
        });
    }

    /**
     * The popup flags are set before AdColonyBundleBuilder.build() creates the extras bundle
     * attached to the request.
     */
    private void showInterstitialAds() {
        // Enable ad popups before loading an ad
        AdColonyBundleBuilder.setShowPrePopup(true);

        // Enable ad popups after an ad has been displayed
        AdColonyBundleBuilder.setShowPostPopup(true);

        // Initialize an AdMob ad request with the AdColony bundle
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build())
                .build();

        // Load an interstitial ad
        InterstitialAd.load(
                this,
                getString(R.string.admob_interstitial_id),
                request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        mInterstitialAd = ad;
                        showInterstitial();
                    }
                });
    }

    /**
     * Shows the stored ad over this activity, or a short toast when none has loaded.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Each mode button updates modeVal, the highlight and the WarpView mode together so the three
     * stay in step; ids not listed are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_erase:
                this.modeVal = WarpView.MODE_WARP_ERASER;
                setSelected(R.id.lay_erase);
                this.warpView.setMode(WarpView.MODE_WARP_ERASER);
                return;
            case R.id.lay_move:
                this.modeVal = WarpView.MODE_WARP_MOVE;
                setSelected(R.id.lay_move);
                this.warpView.setMode(WarpView.MODE_WARP_MOVE);
                return;
            case R.id.lay_pull:
                setSelected(R.id.lay_pull);
                this.modeVal = WarpView.MODE_WARP_PULL;
                this.warpView.setMode(WarpView.MODE_WARP_PULL);
                return;
            case R.id.lay_push:
                this.modeVal = WarpView.MODE_WARP_PUSH;
                setSelected(R.id.lay_push);
                this.warpView.setMode(WarpView.MODE_WARP_PUSH);
                return;
            case R.id.btn_restore:
                this.warpView.restore();
                return;
            default:
                return;
        }
    }

    /**
     * Gives the button with the matching id the colorBack background and every other button a
     * transparent one; an id not in layArr clears all highlights. The loop ends only through the
     * explicit bound check.
     */
    public void setSelected(int id) {
        for (int i = 0; ; i++) {
            if (i >= this.layArr.length) {
                return;
            }
            if (this.layArr[i].getId() == id) {
                this.layArr[i].setBackgroundColor(getResources().getColor(R.color.colorBack));
            } else {
                this.layArr[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The warped image goes back to the caller in EraserActivity.bitmap.
        warpView.recalcAndDraw(bitmap);
        // Read after recalcAndDraw(bitmap) and before super.onBackPressed(), so the caller resumes
        // with the new bitmap already in place.
        EraserActivity.bitmap = warpView.getWarpBitmap();
        super.onBackPressed();
    }

    /**
     * Returns a new bitmap with mBitmap's size and config, with the logo in the bottom-right
     * corner 10 px in from each edge. A logo wider than the base is scaled to the base width;
     * otherwise, a taller one is scaled to the base height, keeping the logo's ratio. With a
     * 1000x800 base, a 1200x300 logo becomes 1000x250 and is drawn at (-10, 540).
     */
    private Bitmap mergelogo(Bitmap mBitmap, Bitmap logo) {
        Bitmap bmOverlay = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);

        float wd = mBitmap.getWidth();
        float he = mBitmap.getHeight();

        float wd1 = logo.getWidth();
        float he1 = logo.getHeight();

        float rat1 = wd1/he1;
        float rat2 = he1/wd1;

        if(wd1>wd){
            wd1 =wd;
            he1 = rat2*wd1;
            logo = Bitmap.createScaledBitmap(logo, (int)wd1, (int)he1, false);
        } else if(he1>he){

            he1 = he;
            wd1 =rat1* he1;
            logo = Bitmap.createScaledBitmap(logo, (int)wd1, (int)he1, false);
        }


        canvas.drawBitmap(mBitmap, 0 /*left*/, 0 /*top*/, null);
        canvas.drawBitmap(logo, (mBitmap.getWidth() - logo.getWidth()-10), (mBitmap.getHeight() - logo.getHeight()-10), null);



        return bmOverlay;
    }

}
