package com.dortenor.caricature;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Rotates the photo a quarter turn left or right, or mirrors it; the turns add up until done. */
public class OrientationActivity extends ToolActivity {
	static final int LEFT = 0, RIGHT = 1, FLIP_H = 2, FLIP_V = 3;

	@Override
	String title() {
		return "Orientation";
	}

	@Override
	void addControls() {
		String[] labels = { "Left", "Right", "Flip H", "Flip V" };
		for (int i = 0; i < labels.length; i++) {
			final int turn = i;
			button(labels[i], v -> show(turn(result, turn)));
		}
	}

	static Bitmap turn(Bitmap src, int turn) {
		Matrix matrix = new Matrix();
		if (turn == LEFT || turn == RIGHT) {
			matrix.postRotate(turn == LEFT ? -90 : 90);
		} else if (turn == FLIP_H) {
			matrix.postScale(-1, 1);
		} else {
			matrix.postScale(1, -1);
		}
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}
