/*
 * Presets draw one colour or gradient over a mutable ARGB copy of the photo; index 0 or any
 * unknown index returns the photo itself.
 */
package com.dortenor.caricature;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/** Presets drawn over the photo: none, warm and cool colour washes, vignette, dark gradient. */
public class OverlaysActivity extends ToolActivity {

	@Override
	String title() {
		return "Overlays";
	}

	@Override
	void addControls() {
		presets("None", "Warm", "Cool", "Vignette", "Shade");
	}

	@Override
	Bitmap preset(Bitmap src, int i) {
		int w = src.getWidth(), h = src.getHeight();
		Paint paint = new Paint();
		if (i == 1) {
			paint.setColor(0x55FF8800);
		} else if (i == 2) {
			paint.setColor(0x550066FF);
		} else if (i == 3) {
			// Clear at the centre and darkening to 0xCC black at 0.7 of the longer side; the
			// corners of a 1000x1000 photo, about 707 away, get the full shade.
			paint.setShader(new RadialGradient(w / 2f, h / 2f, Math.max(w, h) * 0.7f,
					0x00000000, 0xCC000000, Shader.TileMode.CLAMP));
		} else if (i == 4) {
			paint.setShader(new LinearGradient(0, 0, 0, h, 0x00000000, 0xAA000000, Shader.TileMode.CLAMP));
		} else {
			return src;
		}
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(out).drawPaint(paint);
		return out;
	}
}
