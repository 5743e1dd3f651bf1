/*
 * Drives the photo editor and the screens it opens as a user would. Before each test it puts a
 * fresh 400x300 blue bitmap in MainActivity.resultBitmap and clears PhotoEditor.edBitmap, the two
 * statics the editor reads and writes. Screens are chained by taking the intent the previous
 * activity started and building that activity from it. After each step the main looper is advanced
 * so that posted work and dialogs settle. The save tests poll with real sleeps plus looper idles
 * until the save's outcome appears, either a started share screen or a closed progress dialog with
 * a toast.
 */
package com.dortenor.caricature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** The photo editor with its sticker and caption screens, on a 400x300 photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
	/**
	 * A mid blue, distinct from the exact RED of the caption and the green logo corner, so pixel
	 * checks can tell the photo from the overlays.
	 */
	static final int BLUE = Color.rgb(60, 120, 200);
	Bitmap photo;

	@Before
	public void setUp() {
		photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(BLUE);
		// Both fields are static and would carry over between tests. The editor first shows
		// resultBitmap, and edBitmap later holds the edited image that the compare button switches
		// back to.
		MainActivity.resultBitmap = photo;
		PhotoEditor.edBitmap = null;
	}

	static void idle() {
		// idleFor moves the looper clock 100 ms forward, so delayed messages that fall due in that
		// span run as well as already-posted ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static PhotoEditor openEditor() {
		PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		idle();
		return editor;
	}

	/** Opens the screen that from has just started, with the intent it was started with. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// fetched only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	static void touch(View view, int action, float x, float y) {
		// Down time and event time are 0 and there is no meta state. Coordinates are taken
		// relative to the view that receives the event.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void drag(View view, float dx, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, 0, 0);
		touch(view, MotionEvent.ACTION_MOVE, dx, dy);
		touch(view, MotionEvent.ACTION_UP, dx, dy);
		idle();
	}

	/** Writes text in the caption writer, in the font of button font, red from the colour picker. */
	static void writeRed(Text writer, String text, int font) {
		((EditText) writer.findViewById(R.id.edtext)).setText(text);
		writer.findViewById(font).performClick();
		writer.findViewById(R.id.textcolor).performClick();
		idle();
		// The colour button opens the ambilwarna picker as an AlertDialog; idling first lets it
		// show before it is fetched.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		// The square's top right corner: full saturation and value of the hue at the top, red.
		touch(square, MotionEvent.ACTION_DOWN, square.getWidth() + 10, -10);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static Bitmap shown(Activity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	/**
	 * Each channel may be off by 2 to allow for rounding in scaling and blending, and alpha is not
	 * compared.
	 */
	static void assertColour(int expected, int actual) {
		assertEquals(Color.red(expected), Color.red(actual), 2);
		assertEquals(Color.green(expected), Color.green(actual), 2);
		assertEquals(Color.blue(expected), Color.blue(actual), 2);
	}

	@Test
	public void stickerAndCaptionEndUpInTheSavedPhotoWithTheLogo() throws Exception {
		PhotoEditor editor = openEditor();
		assertSame(photo, shown(editor));

		editor.findViewById(R.id.stickers).performClick();
		StickerActivity stickers = next(editor, StickerActivity.class);
		stickers.findViewById(R.id.st1).performClick();
		idle();
		// the sticker, 96 px at half size, is centred at (48, 48); it goes to (148, 98)
		drag(((ViewGroup) stickers.findViewById(R.id.sticker_rel)).getChildAt(0), 100, 50);
		stickers.findViewById(R.id.done).performClick();
		assertTrue(stickers.isFinishing());

		View compare = editor.findViewById(R.id.compare);
		// Holding compare shows the untouched photo, and releasing it shows the edited bitmap, the
		// same object as PhotoEditor.edBitmap.
		touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
		assertSame(photo, shown(editor));
		touch(compare, MotionEvent.ACTION_UP, 1, 1);
		assertSame(PhotoEditor.edBitmap, shown(editor));

		editor.findViewById(R.id.text).performClick();
		TextActivity caption = next(editor, TextActivity.class);
		caption.findViewById(R.id.text_button).performClick();
		Text writer = next(caption, Text.class);
		writeRed(writer, "HHH", R.id.tf20);
		writer.findViewById(R.id.done).performClick();
		assertTrue(writer.isFinishing());
		idle();
		// the caption, centred on the 240 px high photo, goes 70 px down
		drag(caption.findViewById(R.id.text_image), 0, 70);
		caption.findViewById(R.id.done).performClick();

		editor.findViewById(R.id.done).performClick();
		Intent share = null;
		// Up to 300 rounds of 50 ms, about 15 s, for the save to start the share screen; share
		// stays null until then.
		for (int i = 0; i < 300 && share == null; i++) {
			Thread.sleep(50);
			idle();
			share = shadowOf(editor).getNextStartedActivity();
		}
		assertEquals(ShareActivity2.class.getName(), share.getComponent().getClassName());
		String path = share.getStringExtra("path");
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Caricature");
		// The file lands directly in DCIM/Caricature with a .png name, and the media scanner is
		// told about that exact path.
		assertEquals(dir, new File(path).getParentFile());
		assertTrue(path.endsWith(".png"));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

		Bitmap saved = BitmapFactory.decodeFile(path);
		int w = saved.getWidth(), h = saved.getHeight();
		// The saved image keeps the photo's 4:3 shape, so h = w * 3 / 4.
		assertEquals(w * 3 / 4, h);
		// At (48, 48), where the sticker sat before the drag, the photo's blue shows again. At the
		// sticker's new centre (148, 98) the pixel matches the centre pixel of the st1 drawable.
		assertColour(BLUE, saved.getPixel(48, 48));
		assertColour(BitmapFactory.decodeResource(editor.getResources(), R.drawable.st1).getPixel(48, 48),
				saved.getPixel(148, 98));
		// Exact RED pixels count as caption. On a 240 px high image the caption's centre moves
		// from 120 to 190 and the split falls at 150, so no red may lie above the split and more
		// than 50 pixels must lie below it.
		int redAbove = 0, redBelow = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (saved.getPixel(x, y) == Color.RED) {
					if (y < h / 2 + 30) redAbove++; else redBelow++;
				}
			}
		}
		assertEquals(0, redAbove);
		assertTrue(redBelow > 50);
		// The bottom-right corner holds the logo green, while 40 px up the photo's blue shows, so
		// the logo stays in a strip along the bottom edge.
		assertColour(Color.rgb(0x2E, 0x9E, 0x4F), saved.getPixel(w - 1, h - 1));
		assertColour(BLUE, saved.getPixel(w - 1, h - 40));
	}

	@Test
	public void backAsksFirstNoStaysYesLeaves() {
		PhotoEditor editor = openEditor();
		editor.findViewById(R.id.btn_bck).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.no).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(editor.isFinishing());
		// onBackPressed raises a new confirm dialog, which is fetched again because the first one
		// was dismissed by No.
		editor.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void anotherAppsSharedPhotoOpensFittedToTheScreenWidth() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A shared image arrives as ACTION_SEND with the file Uri in EXTRA_STREAM.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, send).setup().get();
		// The manifest must route an image/png ACTION_SEND to PhotoEditor.
		assertEquals(PhotoEditor.class.getName(),
				editor.getPackageManager().resolveActivity(send, 0).activityInfo.name);
		int width = editor.getResources().getDisplayMetrics().widthPixels;
		assertNotNull(PhotoEditor.edBitmap);
		// The 400x300 photo is scaled to the display width and keeps 4:3, so its height is width *
		// 3 / 4.
		assertEquals(width, PhotoEditor.edBitmap.getWidth());
		assertEquals(width * 3 / 4, PhotoEditor.edBitmap.getHeight());
		assertColour(BLUE, shown(editor).getPixel(10, 10));

		// With the file overwritten by text, decoding fails; the editor must finish at once and
		// show the import error toast.
		Files.write(file.toPath(), "not an image".getBytes());
		PhotoEditor broken = Robolectric.buildActivity(PhotoEditor.class, send).setup().get();
		assertTrue(broken.isFinishing());
		assertEquals(broken.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSaveThatFailsClosesItsDialogSaysSoAndSharesNothing() throws Exception {
		PhotoEditor editor = openEditor();
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// mkdirs makes sure DCIM exists so the blocking file can be created inside it.
		dcim.mkdirs();
		// first the picture can't be written into "Caricature", a file; then that folder can't be made in DCIM, a file
		assertTrue(new File(dcim, "Caricature").createNewFile());
		for (int round = 0; round < 2; round++) {
			if (round == 1) assertTrue(new File(dcim, "Caricature").delete() && dcim.delete() && dcim.createNewFile());
			editor.findViewById(R.id.done).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			// Up to 100 rounds of 30 ms for the progress dialog to close; a failed save must
			// dismiss it rather than leave it open.
			for (int i = 0; i < 100 && progress.isShowing(); i++) {
				Thread.sleep(30);
				idle();
			}
			assertFalse(progress.isShowing());
			assertEquals(editor.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
			// No share screen may be started after a failed save.
			assertNull(shadowOf(editor).getNextStartedActivity());
		}
	}
}
