package com.dortenor.caricature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Base of the editor's tool screens (enhance, crop, orientation, effects, overlays, frames,
 * border). It shows PhotoEditor.edBitmap, lets the screen preview its change in result, and on
 * done writes result back to PhotoEditor.edBitmap. Back (button or key) finishes without writing.
 */
public abstract class ToolActivity extends Activity {
	/** The photo as it came from the editor, and the previewed change. */
	Bitmap source, result;
	ImageView image;
	LinearLayout bar, buttons;

	abstract String title();

	/** Adds the screen's seek bars and buttons to the footer. */
	abstract void addControls();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool);
		TextView headertext = (TextView) findViewById(R.id.headertext);
		headertext.setText(title());
		headertext.setTypeface(Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf"));
		bar = (LinearLayout) findViewById(R.id.tool_bar);
		buttons = (LinearLayout) findViewById(R.id.tool_buttons);
		source = result = PhotoEditor.edBitmap;
		((FrameLayout) findViewById(R.id.tool_area)).addView(preview());
		findViewById(R.id.btn_bck).setOnClickListener(v -> finish());
		findViewById(R.id.done).setOnClickListener(v -> {
			PhotoEditor.edBitmap = done();
			finish();
		});
		addControls();
	}

	/** The view in the middle of the screen: the photo, fitted. */
	View preview() {
		image = new ImageView(this);
		image.setImageBitmap(source);
		return image;
	}

	/** The bitmap that done hands back to the editor. */
	Bitmap done() {
		return result;
	}

	void show(Bitmap bitmap) {
		result = bitmap;
		image.setImageBitmap(bitmap);
	}

	void button(String label, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(listener);
		buttons.addView(button);
	}

	/** One button a preset; preset i shows preset(source, i). */
	void presets(String... labels) {
		for (int i = 0; i < labels.length; i++) {
			final int n = i;
			button(labels[i], v -> show(preset(source, n)));
		}
	}

	Bitmap preset(Bitmap src, int i) {
		return src;
	}

	/** A labelled seek bar in the footer; changed runs on every change of its progress. */
	SeekBar seekBar(String label, int max, int progress, final Runnable changed) {
		LinearLayout row = new LinearLayout(this);
		TextView name = new TextView(this);
		name.setText(label);
		name.setTextColor(Color.WHITE);
		SeekBar seek = new SeekBar(this);
		seek.setMax(max);
		seek.setProgress(progress);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
				changed.run();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		row.addView(name);
		row.addView(seek, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(row);
		return seek;
	}

	/** A copy of src drawn through the colour matrix. */
	static Bitmap recolour(Bitmap src, ColorMatrix matrix) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return out;
	}

	/** A copy of src whose pixels outside the (rounded) rectangle hole take the colour. */
	static Bitmap paintOutside(Bitmap src, RectF hole, float radius, int colour) {
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		Path path = new Path();
		path.addRoundRect(hole, radius, radius, Path.Direction.CW);
		Canvas canvas = new Canvas(out);
		canvas.clipOutPath(path);
		canvas.drawColor(colour);
		return out;
	}
}
