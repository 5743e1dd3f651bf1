/*
 * Robolectric tests, run with native graphics, for the cut-out face path: the 3:4 crop, the
 * caricature screen (MainActivity with its DrawingView), the warp screen and the Constant helpers.
 * Before each test, a 360x400 skin-coloured oval crossed by black bars is placed in
 * FeatherActivity.bitmap and EraserActivity.bitmap, with FeatherActivity.width set to 320. open
 * builds a screen through resume and drains the looper. drag sends a gesture as MotionEvents, and
 * frame renders a view to a bitmap once animations end, so tests can compare pixels before and
 * after. changed counts the differing pixels in a ring around a point.
 */
package com.dortenor.caricature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import com.dortenor.caricature.eraser.EraserActivity;
import com.dortenor.caricature.eraser.FeatherActivity;
import com.dortenor.caricature.warp.Constant;
import com.dortenor.caricature.warp.WarpView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Superimpose: the 3:4 crop, the caricature eraser screen and the warp screen, on a cut-out face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperimposeTest {

	@Before
	public void setUp() {
		// What FeatherActivity leaves behind: the smoothed cut-out and the screen width.
		Bitmap face = Bitmap.createBitmap(360, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(face);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(230, 180, 150));
		canvas.drawOval(new RectF(10, 10, 350, 390), paint);
		paint.setColor(Color.BLACK);
		// Bars 6 px high at y = 40, 80, …, 360 give the face hard edges, so a warp shows up as
		// changed pixels where a flat fill would not.
		for (int y = 40; y < 380; y += 40) {
			canvas.drawRect(20, y, 340, y + 6, paint);
		}
		FeatherActivity.bitmap = face;
		FeatherActivity.width = 320;
		EraserActivity.bitmap = face;
	}

	/**
	 * Runs the tasks already due on the main looper without moving the clock forward.
	 */
	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	static MainActivity openCaricature() {
		// Opens MainActivity with the same "main" = "no" extra that the crop test passes to the
		// crop screen.
		return open(MainActivity.class, new Intent().putExtra("main", "no"));
	}

	/** A finger drag through the points (x0, y0, x1, y1, ...), in the view's coordinates. */
	static void drag(View view, float... xy) {
		// Every event shares down time t, and event times rise as t + i. The first pair is sent as
		// DOWN, the last as UP and the rest as MOVE. With a single pair only DOWN is sent, since i
		// == 0 is tested first, so the finger stays pressed.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			// Each event is followed by a frame, so animations and redraws from that event finish
			// before the next event is sent.
			frame(view);
		}
	}

	/** What the view puts on screen, once running animations are over. */
	static Bitmap frame(View view) {
		// Advancing the clock by one second lets delayed work and animations end. The view must
		// already be laid out, because createBitmap rejects a zero width or height.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		return shown;
	}

	/**
	 * The coordinates are truncated to int pixel indices.
	 */
	static int alpha(Bitmap bitmap, float x, float y) {
		return Color.alpha(bitmap.getPixel((int) x, (int) y));
	}

	/** Pixels that differ between a and b at a distance in [from, to) from (x, y). */
	static int changed(Bitmap a, Bitmap b, float x, float y, float from, float to) {
		// Checks every pixel, indexing b with a's bounds, so both bitmaps must be the same size.
		// For example, from = 90 and to = 1000 covers everything at least 90 px from the point.
		int count = 0;
		for (int j = 0; j < a.getHeight(); j++) {
			for (int i = 0; i < a.getWidth(); i++) {
				double d = Math.hypot(i - x, j - y);
				if (d >= from && d < to && a.getPixel(i, j) != b.getPixel(i, j)) count++;
			}
		}
		return count;
	}

	@Test
	public void cropThenEraseThenEditor() {
		DorteNorCropActivity crop = open(DorteNorCropActivity.class, new Intent().putExtra("main", "no"));
		// Done with the default crop stores a 400 px high bitmap in FeatherActivity.bitmap, about
		// 300 px wide (a 0.75 ratio within 0.01), then starts MainActivity and finishes.
		crop.findViewById(R.id.done).performClick();
		Bitmap cropped = FeatherActivity.bitmap;
		assertEquals(400, cropped.getHeight());
		assertEquals(0.75, cropped.getWidth() / (double) cropped.getHeight(), 0.01);
		Intent next = Shadows.shadowOf(crop).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(crop.isFinishing());

		// The caricature screen is opened with the exact intent that the crop started.
		MainActivity main = open(MainActivity.class, next);
		DrawingView drawing = main.drawingView;
		float x = drawing.getWidth() / 2f, y = drawing.getHeight() / 2f;
		// Before any stroke, the centre is opaque and the tutorial text is shown.
		assertEquals(255, alpha(main.currentBitmap(), x, y));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tut_text).getVisibility());

		// A 60 px horizontal drag through the centre both clears the centre and hides the
		// tutorial.
		drag(drawing, x - 30, y, x, y, x + 30, y);
		assertEquals(View.GONE, main.findViewById(R.id.tut_text).getVisibility());
		// Done starts PhotoEditor with ACTION_MAIN. The drawing-view centre is read directly on
		// the editor's bitmap and must be transparent there.
		main.findViewById(R.id.done).performClick();
		Intent edit = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoEditor.class.getName(), edit.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, edit.getAction());
		PhotoEditor editor = open(PhotoEditor.class, edit);
		ImageView image = editor.findViewById(R.id.image);
		assertEquals(0, alpha(((BitmapDrawable) image.getDrawable()).getBitmap(), x, y));

		// After undo, a redraw and Done, resultBitmap is opaque at the centre again, so Done
		// publishes the state after the undo.
		main.findViewById(R.id.btn_undo).performClick();
		frame(drawing);
		main.findViewById(R.id.done).performClick();
		assertEquals(255, alpha(MainActivity.resultBitmap, x, y));
	}

	@Test
	public void warpThenBackToCaricature() {
		MainActivity main = openCaricature();
		// The copy freezes the pixels, so later edits to the current bitmap cannot change the
		// baseline.
		Bitmap before = main.currentBitmap().copy(Bitmap.Config.ARGB_8888, false);
		Bitmap cutOut = EraserActivity.bitmap;
		main.findViewById(R.id.btn_warp).performClick();
		// The warp screen is started for a result, and its intent is kept so the result can be
		// delivered back to main.
		Intent warpIntent = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		com.dortenor.caricature.warp.MainActivity warp =
				open(com.dortenor.caricature.warp.MainActivity.class, warpIntent);

		WarpView view = warp.warpView;
		Bitmap original = frame(view);
		// Pull, dragged 20 px diagonally from the centre, must change pixels within 40 px and
		// leave every pixel 90 px or more away unchanged.
		warp.findViewById(R.id.lay_pull).performClick();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		drag(view, x, y, x + 5, y + 5, x + 10, y + 10, x + 15, y + 15, x + 20, y + 20);
		Bitmap pulled = frame(view);
		assertTrue(changed(original, pulled, x, y, 0, 40) > 0);
		assertEquals(0, changed(original, pulled, x, y, 90, 1000));

		// Even when back returns RESULT_CANCELED, EraserActivity.bitmap stays the same object,
		// while main's current bitmap has changed near the centre.
		warp.onBackPressed();
		assertTrue(warp.isFinishing());
		Shadows.shadowOf(main).receiveResult(warpIntent, Activity.RESULT_CANCELED, null);
		assertSame(cutOut, EraserActivity.bitmap);
		assertTrue(changed(before, main.currentBitmap(), x, y, 0, 40) > 0);
	}

	@Test
	public void brushSizeComesFromClearSeek() {
		MainActivity main = openCaricature();
		DrawingView drawing = main.drawingView;
		// The thin stroke runs across one third of the height and the thick stroke across two
		// thirds, so the two cannot overlap.
		float x = drawing.getWidth() / 2f, thin = drawing.getHeight() / 3f, thick = thin * 2;
		// The brush size is read from clear_seek at stroke time. At progress 4, a pixel 5 px off
		// the line stays opaque; at progress 40, a pixel 10 px off is cleared.
		MainActivity.clear_seek.setProgress(4);
		drag(drawing, x - 40, thin, x + 40, thin);
		MainActivity.clear_seek.setProgress(40);
		drag(drawing, x - 40, thick, x + 40, thick);
		Bitmap shown = main.currentBitmap();
		assertEquals(0, alpha(shown, x, thin));
		assertEquals(255, alpha(shown, x, thin + 5));
		assertEquals(0, alpha(shown, x, thick + 10));
	}

	@Test
	public void undoAndRedoStopAtTheEndsOfTheHistory() {
		MainActivity main = openCaricature();
		DrawingView drawing = main.drawingView;
		View undo = main.findViewById(R.id.btn_undo), redo = main.findViewById(R.id.btn_redo);
		float x = drawing.getWidth() / 2f, y1 = drawing.getHeight() / 3f, y2 = y1 * 2;
		drag(drawing, x - 20, y1, x + 20, y1);
		drag(drawing, x - 20, y2, x + 20, y2);

		// Three undos after two strokes: the extra one is ignored and both lines are opaque again.
		// The three redos below stop in the same way.
		for (int i = 0; i < 3; i++) undo.performClick();
		frame(drawing);
		assertEquals(255, alpha(main.currentBitmap(), x, y1));
		assertEquals(255, alpha(main.currentBitmap(), x, y2));

		for (int i = 0; i < 3; i++) redo.performClick();
		frame(drawing);
		assertEquals(0, alpha(main.currentBitmap(), x, y1));
		assertEquals(0, alpha(main.currentBitmap(), x, y2));

		// A stroke after an undo drops the undone one: redo has nothing left.
		undo.performClick();
		// The redo that follows must leave y2 opaque, since this new stroke dropped the undone
		// one.
		drag(drawing, x - 20, y1 + 40, x + 20, y1 + 40);
		redo.performClick();
		frame(drawing);
		assertEquals(255, alpha(main.currentBitmap(), x, y2));
		assertEquals(0, alpha(main.currentBitmap(), x, y1 + 40));
	}

	@Test
	public void restoreAndCompareShowTheOriginal() {
		MainActivity main = openCaricature();
		main.findViewById(R.id.btn_warp).performClick();
		com.dortenor.caricature.warp.MainActivity warp = open(com.dortenor.caricature.warp.MainActivity.class,
				Shadows.shadowOf(main).getNextStartedActivityForResult().intent);
		WarpView view = warp.warpView;
		Bitmap original = frame(view);
		// Push is dragged 30 px to the right from the centre, which must change the nearby pixels.
		warp.findViewById(R.id.lay_push).performClick();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		drag(view, x, y, x + 10, y, x + 20, y, x + 30, y);
		assertTrue(changed(original, frame(view), x, y, 0, 40) > 0);

		View compare = warp.findViewById(R.id.compare);
		// A one-point drag sends DOWN only, so compare is held: image1 shows and the warp view is
		// hidden.
		drag(compare, 5, 5);
		assertEquals(View.VISIBLE, warp.findViewById(R.id.image1).getVisibility());
		assertEquals(View.INVISIBLE, view.getVisibility());

		// Restore brings back a frame that is pixel-identical to the first one.
		warp.findViewById(R.id.btn_restore).performClick();
		assertTrue(original.sameAs(frame(view)));
	}

	@Test
	public void mirrorFlipsOncePerTapAndTheSquareImageFitsTheView() {
		// A 400x400 square with the left quarter black (a default Paint) checks fitting on a
		// bitmap with a different shape from the face.
		Bitmap square = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		new Canvas(square).drawRect(0, 0, 100, 400, new Paint());
		EraserActivity.bitmap = square;
		WarpView view = open(com.dortenor.caricature.warp.MainActivity.class, new Intent()).warpView;
		Bitmap before = frame(view);
		// The drawn size, scale × 400, fits within both the view's width and its height.
		assertTrue(view.scale * 400 <= view.getWidth() && view.scale * 400 <= view.getHeight());
		// With mode 5, a tap at the centre (DOWN then UP at one point) must change what is drawn.
		view.setMode(5);
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		drag(view, x, y, x, y);
		assertFalse(before.sameAs(frame(view)));
	}

	@Test
	public void constantHelpersOnPlainInput() throws Exception {
		Bitmap face = EraserActivity.bitmap;
		assertFalse(face.sameAs(Constant.getBitmap(face, 180, 300, 360, 400)));
		// resizeBitmap keeps the aspect ratio within the bounds. 400x100 into 800x150 is limited
		// by height (×1.5) and gives 600x150; 100x400 into 150x800 is limited by width (×1.5) and
		// gives 150x600.
		Bitmap wide = Constant.resizeBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888), 800, 150);
		Bitmap tall = Constant.resizeBitmap(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888), 150, 800);
		assertEquals("600x150 150x600", wide.getWidth() + "x" + wide.getHeight() + " " + tall.getWidth() + "x" + tall.getHeight());
		// A file named .jpg that holds plain text makes getBitmapFromUri return null rather than
		// throw.
		File text = File.createTempFile("not-an-image", ".jpg");
		text.deleteOnExit();
		Files.write(text.toPath(), "plain text".getBytes());
		assertNull(Constant.getBitmapFromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(text), 100, 100));
	}
}
