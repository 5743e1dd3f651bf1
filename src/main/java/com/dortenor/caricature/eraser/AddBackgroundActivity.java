/*
 * Lets the user place the eraser's cut-out over a background of their choice and save the result.
 * The cut-out comes from the static FeatherActivity.bitmap and can be dragged and zoomed in
 * fg_img. The background button starts a gallery pick, whose answer goes through CropActivity1
 * before CropActivity1.bitmap fills bg_img. Done draws main_rel, which holds both images, into the
 * static resultBitmap, writes it as a PNG and passes the file path to ShareActivity2.
 */
package com.dortenor.caricature.eraser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dortenor.caricature.CropActivity1;
import com.dortenor.caricature.ImageUtils;
import com.dortenor.caricature.MultiTouchListener;
import com.dortenor.caricature.R;
import com.dortenor.caricature.ShareActivity2;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Puts the cut-out (FeatherActivity.bitmap), movable and zoomable, over a background photo that is
 * picked from the gallery and flipped/cropped in CropActivity1. Done keeps the composite in
 * resultBitmap, saves it as a PNG under DCIM/Caricature and opens ShareActivity2.
 */
public class AddBackgroundActivity extends Activity {

	/**
	 * These request codes tell the two results apart in onActivityResult: first the gallery pick,
	 * then the crop that its answer starts.
	 */
	private static final int PICK_BACKGROUND = 1;
	private static final int CROP_BACKGROUND = 2;

	/**
	 * It is static, so it outlives this activity; each Done replaces it with a new snapshot.
	 */
	public static Bitmap resultBitmap;
	RelativeLayout main_rel;
	ImageView bg_img, fg_img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_add_background);

		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		bg_img = (ImageView) findViewById(R.id.bg_img);
		fg_img = (ImageView) findViewById(R.id.fg_img);
		fg_img.setImageBitmap(FeatherActivity.bitmap);
		fg_img.setOnTouchListener(new MultiTouchListener().enableZoom(true));

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_BACKGROUND);
			}
		});
		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveComposite();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop keeps the current background and layout as they are.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == PICK_BACKGROUND && data != null) {
			Intent crop = new Intent(this, CropActivity1.class);
			// The crop screen gets a file path resolved from the picked content URI, not the URI
			// itself.
			crop.putExtra("uri", ImageUtils.getRealPathFromURI(data.getData(), this));
			startActivityForResult(crop, CROP_BACKGROUND);
		} else if (requestCode == CROP_BACKGROUND) {
			// main_rel takes the background's shape, fitted into the space around it, so the
			// composite holds no empty margins.
			Bitmap bg = CropActivity1.bitmap;
			View area = (View) main_rel.getParent();
			// The smaller ratio fits both sides into the parent. For example, a 1080x1600 area and
			// a 2000x1000 background give min(0.54, 1.6) = 0.54, so main_rel becomes 1080x540.
			float scale = Math.min((float) area.getWidth() / bg.getWidth(), (float) area.getHeight() / bg.getHeight());
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main_rel.getLayoutParams();
			params.width = Math.round(bg.getWidth() * scale);
			params.height = Math.round(bg.getHeight() * scale);
			main_rel.setLayoutParams(params);
			bg_img.setImageBitmap(bg);
		}
	}

	private void saveComposite() {
		// The snapshot has main_rel's size on screen, not the background bitmap's size, and draw()
		// renders the cut-out with its current move and zoom.
		resultBitmap = Bitmap.createBitmap(main_rel.getWidth(), main_rel.getHeight(), Bitmap.Config.ARGB_8888);
		main_rel.draw(new Canvas(resultBitmap));
		try {
			File imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Caricature");
			// If the folder can't be made, opening the stream below throws, and the catch shows
			// the error toast.
			imageDirectory.mkdirs();
			// The millisecond timestamp gives each save its own file name.
			File mediaFile = new File(imageDirectory, "Photo_" + System.currentTimeMillis() + ".png");
			FileOutputStream ostream = new FileOutputStream(mediaFile);
			resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			ostream.close();
			// Asks the media scanner to index the new file so gallery apps can list it.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));

			Intent i = new Intent(this, ShareActivity2.class);
			i.putExtra("path", mediaFile.getPath());
			i.putExtra("fromAddBackground", true);
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
		}
	}
}
