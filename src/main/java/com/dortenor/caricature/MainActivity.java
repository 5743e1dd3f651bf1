package com.dortenor.caricature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortenor.caricature.eraser.EraserActivity;
import com.dortenor.caricature.eraser.FeatherActivity;

/**
 * Caricature screen. It shows the cropped cut-out (FeatherActivity.bitmap) in a DrawingView where
 * strokes erase at the clear_seek brush size, opens the warp screen, and on done hands the image to
 * PhotoEditor through resultBitmap.
 */
public class MainActivity extends Activity {

	public static SeekBar clear_seek;
	public static Bitmap resultBitmap;
	// StickerActivity's flip state.
	public static Boolean mirroirbool = true;

	// Interstitial pacing driven by AdControler: seconds left before the next one may show.
	public static int counter = 0;
	public static int isCompteurActive = 0;
	public static CountDownTimer mCountDownTimer;

	static TextView tut_text;

	RelativeLayout image_rel;
	DrawingView drawingView;
	Button erase;
	boolean eraseOn = true;
	// EraserActivity.bitmap while the warp screen, which reads and writes that field, is open.
	Bitmap cutOut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_caricature);

		image_rel = (RelativeLayout) findViewById(R.id.image_rel);
		clear_seek = (SeekBar) findViewById(R.id.clear_seek);
		tut_text = (TextView) findViewById(R.id.tut_text);
		erase = (Button) findViewById(R.id.btn_erase);

		// Posted so the image is fitted to the laid-out area.
		image_rel.post(new Runnable() {
			@Override
			public void run() {
				showImage(FeatherActivity.bitmap);
			}
		});

		erase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eraseOn = !eraseOn;
				drawingView.enableTouchClear(eraseOn);
				erase.setText(eraseOn ? "Erase on" : "Erase off");
			}
		});

		findViewById(R.id.btn_undo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawingView.undoChange();
			}
		});

		findViewById(R.id.btn_redo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawingView.redoChange();
			}
		});

		findViewById(R.id.btn_warp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutOut = EraserActivity.bitmap;
				EraserActivity.bitmap = currentBitmap();
				startActivityForResult(new Intent(MainActivity.this,
						com.dortenor.caricature.warp.MainActivity.class), 1);
			}
		});

		findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultBitmap = currentBitmap().copy(Bitmap.Config.ARGB_8888, true);
				Intent intent = new Intent(MainActivity.this, PhotoEditor.class);
				intent.setAction(Intent.ACTION_MAIN);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The warp screen leaves its result in EraserActivity.bitmap.
		if (requestCode == 1) {
			Bitmap warped = EraserActivity.bitmap;
			EraserActivity.bitmap = cutOut;
			showImage(warped);
		}
	}

	/**
	 * Shows b fitted to the image area in a new DrawingView, so the stroke history starts empty.
	 * The view shows the bitmap at its own size, so touches land on the same bitmap pixels.
	 */
	void showImage(Bitmap b) {
		float scale = Math.min((float) image_rel.getWidth() / b.getWidth(),
				(float) image_rel.getHeight() / b.getHeight());
		if (drawingView != null) {
			image_rel.removeView(drawingView);
		}
		drawingView = new DrawingView(this);
		drawingView.setImageBitmap(Bitmap.createScaledBitmap(b, (int) (b.getWidth() * scale),
				(int) (b.getHeight() * scale), true));
		drawingView.enableTouchClear(eraseOn);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Index 0 keeps the hint above the image.
		image_rel.addView(drawingView, 0, params);
	}

	Bitmap currentBitmap() {
		return ((BitmapDrawable) drawingView.getDrawable()).getBitmap();
	}

	/** Called by DrawingView after each stroke: the first one ends the hint. */
	public static void continueTut1() {
		tut_text.setVisibility(View.GONE);
	}

	/** Starts a 60 s pause that keeps counter at the seconds left. */
	public static CountDownTimer createTimer() {
		return new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				counter = (int) (millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				counter = 0;
				isCompteurActive = 0;
			}
		}.start();
	}
}
