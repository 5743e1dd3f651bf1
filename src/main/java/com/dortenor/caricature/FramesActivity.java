package com.dortenor.caricature;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

/**
 * Frames drawn over the photo's edges (the size stays): none, black, double (black outside a
 * white band), polaroid (white, wide at the bottom), rounded (black corners). The frame is a
 * twentieth of the shorter side wide.
 */
public class FramesActivity extends ToolActivity {

	@Override
	String title() {
		return "Frames";
	}

	@Override
	void addControls() {
		presets("None", "Black", "Double", "Polaroid", "Rounded");
	}

	@Override
	Bitmap preset(Bitmap src, int i) {
		int w = src.getWidth(), h = src.getHeight(), m = Math.max(1, Math.min(w, h) / 20);
		switch (i) {
		case 1:
			return BorderActivity.border(src, m, Color.BLACK);
		case 2:
			return BorderActivity.border(BorderActivity.border(src, 2 * m, Color.WHITE), m, Color.BLACK);
		case 3:
			return paintOutside(src, new RectF(m, m, w - m, h - 4 * m), 0, Color.WHITE);
		case 4:
			return paintOutside(src, new RectF(m, m, w - m, h - m), 4 * m, Color.BLACK);
		default:
			return src;
		}
	}
}
