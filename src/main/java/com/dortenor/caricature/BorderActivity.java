package com.dortenor.caricature;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.SeekBar;

/**
 * Border of a chosen width (pixels of the photo, up to a quarter of its shorter side) and colour.
 * The photo keeps its size: the outer width pixels on each side take the colour.
 */
public class BorderActivity extends ToolActivity {
	SeekBar width;
	int colour = Color.BLACK;

	@Override
	String title() {
		return "Border";
	}

	@Override
	void addControls() {
		String[] names = { "Black", "White", "Red", "Green", "Blue", "Yellow" };
		int[] colours = { Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		for (int i = 0; i < names.length; i++) {
			final int c = colours[i];
			button(names[i], v -> {
				colour = c;
				update();
			});
		}
		width = seekBar("Width", Math.min(source.getWidth(), source.getHeight()) / 4, 0, this::update);
	}

	void update() {
		show(border(source, width.getProgress(), colour));
	}

	static Bitmap border(Bitmap src, int width, int colour) {
		return paintOutside(src, new RectF(width, width, src.getWidth() - width, src.getHeight() - width), 0, colour);
	}
}
