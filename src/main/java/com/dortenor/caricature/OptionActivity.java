/*
 * Home screen whose buttons start image pickers and whose results are routed by request code. A
 * pick for start opens the crop screen, the crop result opens the eraser, and a pick for my photos
 * opens the share screen.
 */
package com.dortenor.caricature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortenor.caricature.eraser.EraserActivity;
import com.lanvatix.adslibrary.Ads_init;

/**
 * Home screen: start (pick a photo, crop it, then cut the face out), my photos (pick a photo and
 * share it) and the video tutorials. Back shows the house interstitial when one is loaded.
 */
public class OptionActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult switches on; CROP is the second step of the start chain,
     * so reaching the eraser takes two round trips.
     */
    private static final int PICK_TO_CROP = 1;
    private static final int CROP = 2;
    private static final int PICK_TO_SHARE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);

        // Interstitial and more-apps ads are requested here, so one may already be loaded when
        // back is pressed.
        Ads_init ads = new Ads_init(this, getPackageName(), getString(R.string.dev_name));
        ads.loadInterstitialAds();
        ads.loadMoreAppsAds();

        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_myphotos).setOnClickListener(this);
        findViewById(R.id.btn_tutorials).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                pickPhoto(PICK_TO_CROP);
                break;
            case R.id.btn_myphotos:
                pickPhoto(PICK_TO_SHARE);
                break;
            case R.id.btn_tutorials:
                startActivity(new Intent(this, Video_tuto.class));
                break;
        }
    }

    private void pickPhoto(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop, or one that returns no intent, ends here and nothing further
        // starts.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case PICK_TO_CROP:
                // The picked uri becomes the crop screen's data, and its result comes back under
                // CROP.
                startActivityForResult(new Intent(this, CropActivity2.class).setData(data.getData()), CROP);
                break;
            case CROP:
                startActivity(new Intent(this, EraserActivity.class).setData(data.getData()));
                break;
            case PICK_TO_SHARE:
                Intent share = new Intent(this, ShareImageActivity.class);
                // The share screen gets a file path, not the uri; it is null when a content
                // provider has no DATA column.
                share.putExtra("uri", ImageUtils.getRealPathFromURI(data.getData(), this));
                share.putExtra("way", "Gallery");
                startActivity(share);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finish runs whether or not an ad was shown.
        if (Ads_init.isLoaded()) {
            Ads_init.showInterstitialAd(this, getPackageName(), getString(R.string.dev_name));
        }
        finish();
    }
}
