package com.dortenor.caricature;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.widget.SeekBar;

/**
 * Enhancer: contrast, brightness and saturation through a colour matrix, sharpness through a 3x3
 * sharpen convolution. Each bar starts at its neutral point (100, sharpness 0).
 */
public class CBSSActivity extends ToolActivity {
	SeekBar contrast, brightness, saturation, sharpness;

	@Override
	String title() {
		return "Enhance";
	}

	@Override
	void addControls() {
		Runnable changed = () -> show(sharpen(recolour(source, enhance(contrast.getProgress(),
				brightness.getProgress(), saturation.getProgress())), sharpness.getProgress() / 100f));
		contrast = seekBar("Contrast", 200, 100, changed);
		brightness = seekBar("Brightness", 200, 100, changed);
		saturation = seekBar("Saturation", 200, 100, changed);
		sharpness = seekBar("Sharpness", 100, 0, changed);
	}

	/**
	 * Contrast c/100 around mid grey, brightness b-100 added to each channel, saturation s/100
	 * (0 is grey); 100, 100, 100 is the identity.
	 */
	static ColorMatrix enhance(int c, int b, int s) {
		float scale = c / 100f, shift = 128 * (1 - scale) + b - 100;
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(s / 100f);
		matrix.postConcat(new ColorMatrix(new float[] {
				scale, 0, 0, 0, shift,
				0, scale, 0, 0, shift,
				0, 0, scale, 0, shift,
				0, 0, 0, 1, 0 }));
		return matrix;
	}

	/** Kernel [0 -k 0; -k 1+4k -k; 0 -k 0] on the inner pixels; k 0 returns src. */
	static Bitmap sharpen(Bitmap src, float k) {
		if (k == 0) {
			return src;
		}
		int w = src.getWidth(), h = src.getHeight();
		int[] in = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		int[] out = in.clone();
		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {
				int i = y * w + x, pixel = in[i] & 0xFF000000;
				for (int shift = 0; shift < 24; shift += 8) {
					float v = (1 + 4 * k) * (in[i] >> shift & 255) - k * ((in[i - 1] >> shift & 255)
							+ (in[i + 1] >> shift & 255) + (in[i - w] >> shift & 255) + (in[i + w] >> shift & 255));
					pixel |= Math.max(0, Math.min(255, Math.round(v))) << shift;
				}
				out[i] = pixel;
			}
		}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}
}
