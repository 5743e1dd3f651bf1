/*
 * Colour presets: index 0 returns the photo itself, and the others redraw a copy through the
 * matrix built by effect.
 */
package com.dortenor.caricature;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/** Colour presets: original, grayscale, sepia, invert. */
public class EffectsActivity extends ToolActivity {

	@Override
	String title() {
		return "Effects";
	}

	@Override
	void addControls() {
		presets("Original", "Gray", "Sepia", "Invert");
	}

	@Override
	Bitmap preset(Bitmap src, int i) {
		return i == 0 ? src : recolour(src, effect(i));
	}

	static ColorMatrix effect(int i) {
		ColorMatrix matrix = new ColorMatrix();
		if (i == 1 || i == 2) {
			matrix.setSaturation(0);
		}
		if (i == 2) {
			ColorMatrix tint = new ColorMatrix();
			// Sepia takes the grey result and scales its green by 0.95 and its blue by 0.82, so a
			// mid grey 128 becomes about 128, 122, 105.
			tint.setScale(1f, 0.95f, 0.82f, 1f);
			matrix.postConcat(tint);
		}
		if (i == 3) {
			matrix.set(new float[] {
					-1, 0, 0, 0, 255,
					0, -1, 0, 0, 255,
					0, 0, -1, 0, 255,
					0, 0, 0, 1, 0 });
		}
		return matrix;
	}
}
