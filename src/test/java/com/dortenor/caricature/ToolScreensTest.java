/*
 * Robolectric tests, run with native graphics, for the editor's tool screens (all ToolActivity
 * subclasses) and for the static turn, recolour and effect helpers. Each test puts a fresh 400x300
 * orange bitmap in PhotoEditor.edBitmap, opens a screen, works its generated controls by their
 * labels and presses Done, after which edBitmap holds the result. click finds a button in
 * tool_buttons by its text, and slide sets the seek bar whose row label matches in tool_bar. Both
 * fail the test when no control carries the label.
 */
package com.dortenor.caricature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The editor's tool screens, driven through their controls on a 400x300 photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolScreensTest {
	/**
	 * Its three channels all differ, so grey and invert results can be told apart. Its mean
	 * channel value is (200 + 100 + 50) / 3 ≈ 116.7.
	 */
	static final int ORANGE = Color.rgb(200, 100, 50);
	Bitmap photo;

	@Before
	public void setUp() {
		photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(ORANGE);
		PhotoEditor.edBitmap = photo;
	}

	static <T extends ToolActivity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void click(ToolActivity activity, String label) {
		ViewGroup buttons = activity.findViewById(R.id.tool_buttons);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button button = (Button) buttons.getChildAt(i);
			if (button.getText().toString().equals(label)) {
				button.performClick();
				return;
			}
		}
		fail("no button " + label);
	}

	static void slide(ToolActivity activity, String label, int progress) {
		ViewGroup bar = activity.findViewById(R.id.tool_bar);
		// Child 0 of tool_bar is skipped. Each later child is read as a row with a label TextView
		// first and a SeekBar second.
		for (int i = 1; i < bar.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) bar.getChildAt(i);
			if (((TextView) row.getChildAt(0)).getText().toString().equals(label)) {
				((SeekBar) row.getChildAt(1)).setProgress(progress);
				return;
			}
		}
		fail("no seek bar " + label);
	}

	/**
	 * Done must finish the screen, and the result is whatever edBitmap then holds.
	 */
	static Bitmap done(ToolActivity activity) {
		activity.findViewById(R.id.done).performClick();
		assertTrue(activity.isFinishing());
		return PhotoEditor.edBitmap;
	}

	/**
	 * Averages all three colour channels over every pixel, giving a value from 0 to 255 (alpha is
	 * ignored).
	 */
	static float mean(Bitmap bitmap) {
		long sum = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int p = bitmap.getPixel(x, y);
				sum += Color.red(p) + Color.green(p) + Color.blue(p);
			}
		}
		return sum / (3f * bitmap.getWidth() * bitmap.getHeight());
	}

	/**
	 * Allows ±1 per channel for rounding, and ignores alpha.
	 */
	static void assertColour(int expected, int actual) {
		assertEquals(Color.red(expected), Color.red(actual), 1);
		assertEquals(Color.green(expected), Color.green(actual), 1);
		assertEquals(Color.blue(expected), Color.blue(actual), 1);
	}

	@Test
	public void enhancerBrightnessUpRaisesTheMean() {
		CBSSActivity screen = open(CBSSActivity.class);
		// Brightness at 150 must lift the mean above about 156.7, that is 116.7 + 40.
		slide(screen, "Brightness", 150);
		assertTrue(mean(done(screen)) > mean(photo) + 40);
	}

	@Test
	public void cropGivesASmallerPhoto() {
		// Done with the crop left as it opens must shrink both sides and keep orange at the
		// centre.
		Bitmap cropped = done(open(CropActivity.class));
		assertTrue(cropped.getWidth() < 400 && cropped.getHeight() < 300);
		assertColour(ORANGE, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));
	}

	@Test
	public void rotateRightTurnsTheSize() {
		OrientationActivity screen = open(OrientationActivity.class);
		// Right turns 400x300 into 300x400.
		click(screen, "Right");
		Bitmap turned = done(screen);
		assertEquals(300, turned.getWidth());
		assertEquals(400, turned.getHeight());
	}

	@Test
	public void grayscaleGivesEqualChannels() {
		EffectsActivity screen = open(EffectsActivity.class);
		// After Gray all channels are equal, and red must differ from 200, so an untouched photo
		// cannot pass.
		click(screen, "Gray");
		int p = done(screen).getPixel(200, 150);
		assertEquals(Color.red(p), Color.green(p));
		assertEquals(Color.green(p), Color.blue(p));
		assertNotEquals(Color.red(ORANGE), Color.red(p));
	}

	@Test
	public void vignetteDarkensTheCornersAndLeavesTheCentre() {
		OverlaysActivity screen = open(OverlaysActivity.class);
		// Vignette keeps the centre within 1 of orange and pulls the corner's red below 150.
		click(screen, "Vignette");
		Bitmap result = done(screen);
		assertColour(ORANGE, result.getPixel(200, 150));
		assertTrue(Color.red(result.getPixel(0, 0)) < 150);
	}

	@Test
	public void blackFrameCoversTheEdgeAndLeavesTheCentre() {
		FramesActivity screen = open(FramesActivity.class);
		click(screen, "Black");
		Bitmap result = done(screen);
		assertColour(Color.BLACK, result.getPixel(5, 150));
		assertColour(ORANGE, result.getPixel(200, 150));
	}

	@Test
	public void tenPixelRedBorderTurnsTheEdgeRed() {
		// Border width 10 keeps the bitmap at 400 wide. On all four sides, pixel 9 in from the
		// edge must be exactly red and pixel 10 exactly orange, which pins the border at 10 px.
		BorderActivity screen = open(BorderActivity.class);
		click(screen, "Red");
		slide(screen, "Width", 10);
		Bitmap result = done(screen);
		assertEquals(400, result.getWidth());
		// exactly 10 px on every side, the centre untouched
		for (int i = 9; i <= 10; i++) {
			int expected = i < 10 ? Color.RED : ORANGE;
			assertEquals(expected, result.getPixel(i, 150));
			assertEquals(expected, result.getPixel(399 - i, 150));
			assertEquals(expected, result.getPixel(200, i));
			assertEquals(expected, result.getPixel(200, 299 - i));
		}
		assertColour(ORANGE, result.getPixel(200, 150));
	}

	@Test
	public void backLeavesThePhotoAsItWas() {
		// Both ways of leaving, btn_bck after a turn and onBackPressed after a width change, leave
		// edBitmap as the same object.
		OrientationActivity screen = open(OrientationActivity.class);
		click(screen, "Right");
		screen.findViewById(R.id.btn_bck).performClick();
		assertTrue(screen.isFinishing());
		BorderActivity border = open(BorderActivity.class);
		slide(border, "Width", 20);
		border.onBackPressed();
		assertTrue(border.isFinishing());
		assertSame(photo, PhotoEditor.edBitmap);
	}

	@Test
	public void turnsMoveTheTopLeftCorner() {
		// The blue top-left pixel must land at (0,399) or (299,0) on the 300x400 results for turns
		// 0 and 1, and at (399,0) or (0,299) on the 400x300 results for turns 2 and 3.
		photo.setPixel(0, 0, Color.BLUE);
		int[][] corner = { { 0, 399 }, { 299, 0 }, { 399, 0 }, { 0, 299 } };
		for (int turn = 0; turn < 4; turn++) {
			Bitmap result = OrientationActivity.turn(photo, turn);
			assertEquals(turn < 2 ? 300 : 400, result.getWidth());
			assertEquals(turn < 2 ? 400 : 300, result.getHeight());
			assertColour(Color.BLUE, result.getPixel(corner[turn][0], corner[turn][1]));
		}
	}

	@Test
	public void sepiaTintsTheGreyAndInvertFlipsEachChannel() {
		// grey of (200, 100, 50) = 0.213 * 200 + 0.715 * 100 + 0.072 * 50 = 117.7
		assertColour(Color.rgb(118, 112, 97), ToolActivity.recolour(photo, EffectsActivity.effect(2)).getPixel(0, 0));
		// Invert gives 255 minus each channel: 255 − 200 = 55, 255 − 100 = 155, 255 − 50 = 205.
		assertColour(Color.rgb(55, 155, 205), ToolActivity.recolour(photo, EffectsActivity.effect(3)).getPixel(0, 0));
	}
}
