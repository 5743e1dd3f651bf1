/*
 * Tests FeatherActivity under Robolectric with native graphics, using the real Bitmap, Canvas and
 * codec code. The @Before step writes a 1200x900 photo to external storage and loads
 * EraserActivity's static fields with a 400x300 cut-out, which the activities under test read.
 * Each test clicks through the save dialogs (save button, format, size) or the background screens.
 * waitFor then runs the main looper until the worker threads' result shows. The test then checks
 * the started Intent's extras and the pixels of the saved file, through assertClose's per-channel
 * tolerance.
 */
package com.dortenor.caricature.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortenor.caricature.CropActivity1;
import com.dortenor.caricature.DorteNorCropActivity;
import com.dortenor.caricature.R;
import com.dortenor.caricature.ShareActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Supplier;

/** Feathering and saving, and adding a background, on a face cut out of a 1200x900 photo: a red disc (radius 300) on blue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatherActivityTest {

	@Before
	public void cutOutTheFace() throws Exception {
		// The red disc is centred at (600, 450) with radius 300. So (20, 20) and (1180, 450),
		// which is 580 px right of the centre, fall on blue outside the face.
		Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		canvas.drawCircle(600, 450, 300, red);
		// The saved outputs checked below are 1200x900, the size of this file rather than of the
		// 400x300 cut.
		File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		save(photo, Bitmap.CompressFormat.JPEG, file);

		// What EraserActivity's save leaves: the photo fitted into the editor (400x300) with all
		// but the face erased.
		Bitmap fitted = Bitmap.createScaledBitmap(photo, 400, 300, true);
		// The cut is the photo's disc scaled by 1/3 (centre 600/3 = 200, 450/3 = 150, radius 300/3
		// = 100). It is filled through a shader of the same-sized fitted photo, so only the red
		// face is opaque and everything else has alpha 0.
		Bitmap cut = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Paint face = new Paint();
		face.setShader(new BitmapShader(fitted, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(cut).drawCircle(200, 150, 100, face);
		EraserActivity.selectedImageUri = Uri.fromFile(file);
		EraserActivity.orgBitWidth = 400;
		EraserActivity.orgBitHeight = 300;
		EraserActivity.curBgType = 1;
		EraserActivity.bitmap = cut;
	}

	@Test
	public void savesPngAtMaxSizeWithTransparencyAndOpensShare() {
		FeatherActivity feather = Robolectric.setupActivity(FeatherActivity.class);
		feather.findViewById(R.id.save_image_btn).performClick();
		// Superimpose starts DorteNorCropActivity straight from the click, so no waitFor is needed
		// here, unlike the save paths.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_superimpase).performClick();
		Intent superimpose = shadowOf(feather).getNextStartedActivity();
		assertEquals(DorteNorCropActivity.class.getName(), superimpose.getComponent().getClassName());
		assertEquals("no", superimpose.getStringExtra("main"));

		// In the size dialog btn_add_bg is the maximum-resolution entry, as the labels in the next
		// test show.
		Intent share = save(feather, R.id.btn_save_png, R.id.btn_add_bg);
		assertEquals(ShareActivity2.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("showTbg", false));
		String path = share.getStringExtra("path");
		assertTrue(path, path.matches(".*/DCIM/Caricature/Photo_\\d+\\.png"));
		Bitmap png = BitmapFactory.decodeFile(path);
		assertEquals(1200, png.getWidth());
		assertEquals(900, png.getHeight());
		// Both points lie outside the scaled-up disc, so PNG transparency must survive the save.
		assertEquals(0, Color.alpha(png.getPixel(20, 20)));
		assertEquals(0, Color.alpha(png.getPixel(1180, 450)));
		assertReddish(png.getPixel(600, 450));

		feather.findViewById(R.id.btn_back).performClick();
		assertTrue(feather.isFinishing());
	}

	@Test
	public void resolutionChoicesAreMaxAndSixtyPercent() {
		FeatherActivity feather = Robolectric.setupActivity(FeatherActivity.class);
		feather.findViewById(R.id.save_image_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_png).performClick();
		Dialog sizes = ShadowDialog.getLatestDialog();
		// The size dialog reuses the format dialog's button ids. "High" is 60% of the photo: 1200
		// × 0.6 = 720 and 900 × 0.6 = 540.
		assertEquals(feather.getString(R.string.max_resol) + "\n1200 x 900", text(sizes, R.id.btn_add_bg));
		assertEquals(feather.getString(R.string.high_resol) + "\n720 x 540", text(sizes, R.id.btn_save_png));

		sizes.findViewById(R.id.btn_save_png).performClick();
		Bitmap high = BitmapFactory.decodeFile(waitForStart(feather).getStringExtra("path"));
		assertEquals(720, high.getWidth());
		assertEquals(540, high.getHeight());
	}

	@Test
	public void jpgIsOpaqueOnWhiteWithTheLogoBottomRight() {
		FeatherActivity feather = Robolectric.setupActivity(FeatherActivity.class);
		// The strip is measured after setupActivity's layout pass. These pixel sizes locate it in
		// the bottom-right corner of the 1200x900 JPEG.
		int logoWidth = feather.findViewById(R.id.logo_ll).getWidth();
		int logoHeight = feather.findViewById(R.id.logo_ll).getHeight();
		assertTrue(logoWidth > 0 && logoHeight > 0);
		Intent share = save(feather, R.id.btn_save_jpg, R.id.btn_add_bg);

		assertFalse(share.getBooleanExtra("showTbg", true));
		String path = share.getStringExtra("path");
		assertTrue(path, path.endsWith(".jpg"));
		Bitmap jpg = BitmapFactory.decodeFile(path);
		assertEquals(1200, jpg.getWidth());
		assertFalse(jpg.hasAlpha());
		// Where the PNG was transparent, the JPEG shows white.
		assertClose(Color.WHITE, jpg.getPixel(20, 20));
		assertReddish(jpg.getPixel(600, 450));
		// The strip's green background fills the corner; left of and above it the white shows.
		int green = feather.getResources().getColor(R.color.main_theme);
		assertClose(green, jpg.getPixel(1198, 898));
		// This point is 2 px inside the strip's top-left corner. The next two are 4 px left of it
		// and 4 px above it.
		assertClose(green, jpg.getPixel(1200 - logoWidth + 2, 900 - logoHeight + 2));
		assertClose(Color.WHITE, jpg.getPixel(1200 - logoWidth - 4, 898));
		assertClose(Color.WHITE, jpg.getPixel(1198, 900 - logoHeight - 4));
	}

	@Test
	public void blurSoftensTheEdgeAndZeroRestoresIt() {
		FeatherActivity feather = Robolectric.setupActivity(FeatherActivity.class);
		SeekBar bar = (SeekBar) feather.findViewById(R.id.seekbar);
		bar.setProgress(10);
		// setProgress alone does not stop a touch, so the stop callback is called directly to
		// start the blur.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// The lambda gives null while FeatherActivity.bitmap is still the unblurred
		// EraserActivity.bitmap. waitFor returns once a new bitmap is published.
		Bitmap soft = waitFor(() -> FeatherActivity.bitmap != EraserActivity.bitmap ? FeatherActivity.bitmap : null);

		assertSame(soft, ((BitmapDrawable) ((ImageView) feather.findViewById(R.id.main_img)).getDrawable()).getBitmap());
		assertEquals(255, Color.alpha(soft.getPixel(200, 150)));
		// (292, 150) is 92 px from the centre, 8 px inside the radius-100 edge, so the blur should
		// leave it partly transparent.
		int edge = Color.alpha(soft.getPixel(292, 150));
		assertTrue("edge alpha " + edge, edge > 0 && edge < 200);
		// (320, 150) is 120 px from the centre, 20 px past the edge, and must stay fully
		// transparent.
		assertEquals(0, Color.alpha(soft.getPixel(320, 150)));
		assertReddish(soft.getPixel(200, 150));

		bar.setProgress(0);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Progress 0 must put back the very same unblurred object, so identity is checked rather
		// than pixels.
		assertSame(EraserActivity.bitmap, FeatherActivity.bitmap);
	}

	@Test
	public void addBackgroundShowsThePhotoAroundTheCutOut() throws Exception {
		FeatherActivity feather = Robolectric.setupActivity(FeatherActivity.class);
		feather.findViewById(R.id.save_image_btn).performClick();
		// In this first dialog btn_add_bg opens the add-background screen. In the size dialog the
		// same id means maximum size.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_bg).performClick();
		Intent next = waitForStart(feather);
		assertEquals(AddBackgroundActivity.class.getName(), next.getComponent().getClassName());
		AddBackgroundActivity addBg = Robolectric.buildActivity(AddBackgroundActivity.class, next).setup().get();

		// The gallery hands back a photo, green on the left and yellow on the right.
		addBg.findViewById(R.id.btn_bg).performClick();
		Intent pick = shadowOf(addBg).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Bitmap background = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(background);
		canvas.drawColor(Color.GREEN);
		Paint yellow = new Paint();
		yellow.setColor(Color.YELLOW);
		canvas.drawRect(400, 0, 800, 600, yellow);
		File file = new File(Environment.getExternalStorageDirectory(), "background.png");
		save(background, Bitmap.CompressFormat.PNG, file);
		shadowOf(addBg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		// CropActivity1 mirrors it left to right and hands the crop back.
		Intent cropIntent = shadowOf(addBg).getNextStartedActivityForResult().intent;
		assertEquals(file.getPath(), cropIntent.getStringExtra("uri"));
		CropActivity1 crop = Robolectric.buildActivity(CropActivity1.class, cropIntent).setup().get();
		crop.findViewById(R.id.horizontalflip).performClick();
		crop.findViewById(R.id.done).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertClose(Color.YELLOW, CropActivity1.bitmap.getPixel(2, CropActivity1.bitmap.getHeight() / 2));
		// The crop comes back through the static CropActivity1.bitmap checked above, so the result
		// carries no data Intent.
		shadowOf(addBg).receiveResult(cropIntent, Activity.RESULT_OK, null);
		// This lets main-looper work posted with a delay of up to 100 ms run before Done is
		// pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		addBg.findViewById(R.id.done).performClick();
		Intent share = shadowOf(addBg).getNextStartedActivity();
		assertEquals(ShareActivity2.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("fromAddBackground", false));
		Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("path"));
		assertEquals(AddBackgroundActivity.resultBitmap.getWidth(), saved.getWidth());
		int w = saved.getWidth(), h = saved.getHeight();
		// The saved image keeps the background's 4:3 shape: 800/600 ≈ 1.333, within ±0.05.
		assertEquals(800f / 600f, (float) w / h, 0.05f);
		assertClose(Color.YELLOW, saved.getPixel(2, h / 2));
		// The mirrored background gives yellow on the left, green on the right, and the red face
		// in the middle.
		assertClose(Color.GREEN, saved.getPixel(w - 3, h / 2));
		assertReddish(saved.getPixel(w / 2, h / 2));
	}

	@Test
	public void aSaveThatFailsClosesItsDialogAndSaysSo() throws Exception {
		FeatherActivity feather = Robolectric.setupActivity(FeatherActivity.class);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		// first the picture can't be made in "Caricature", a file; then that folder can't be made in DCIM, a file
		assertTrue(new File(dcim, "Caricature").createNewFile());
		// Round 0 fails inside an existing "Caricature" file. Round 1 deletes it and turns DCIM
		// itself into a file.
		for (int round = 0; round < 2; round++) {
			// The && chain stops at the first step that fails, and assertTrue reports it.
			if (round == 1) assertTrue(new File(dcim, "Caricature").delete() && dcim.delete() && dcim.createNewFile());
			feather.findViewById(R.id.save_image_btn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_png).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_bg).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			// The lambda gives the progress dialog only once it is dismissed, so this waits for
			// the save to give up.
			waitFor(() -> progress.isShowing() ? null : progress);
			assertEquals(feather.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
			// No other dialog may open after the progress dialog.
			assertSame(progress, ShadowDialog.getLatestDialog());
			// After a failed save no screen is started.
			assertNull(shadowOf(feather).getNextStartedActivity());
		}
	}

	/** Save button, then the format choice, then the size choice; returns the screen started. */
	private static Intent save(FeatherActivity feather, int format, int size) {
		// Each click opens the next dialog, so the order format then size matters. getLatestDialog
		// always picks the dialog just opened.
		feather.findViewById(R.id.save_image_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(format).performClick();
		ShadowDialog.getLatestDialog().findViewById(size).performClick();
		return waitForStart(feather);
	}

	private static Intent waitForStart(Activity activity) {
		// getNextStartedActivity gives null until a start is recorded, and it consumes the Intent
		// it returns.
		return waitFor(() -> shadowOf(activity).getNextStartedActivity());
	}

	/** Runs the main looper until the worker threads' results make value non-null. */
	private static <T> T waitFor(Supplier<T> value) {
		// 1200 rounds with a 25 ms sleep give about 30 s before the timeout.
		for (int i = 0; i < 1200; i++) {
			// idle runs whatever the worker threads have posted to the main looper, such as the
			// started activity or the new bitmap.
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			if (result != null) return result;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void save(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 95 applies to the JPEG photo. PNG output is lossless and ignores it.
			bitmap.compress(format, 95, out);
		}
	}

	private static void assertReddish(int pixel) {
		assertClose(Color.RED, pixel);
	}

	private static void assertClose(int expected, int pixel) {
		String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(pixel);
		// Alpha must be exactly 255. Each colour channel may differ by at most 23 to absorb JPEG
		// and scaling error: ff0000 against fe0101 passes, but ff0000 against e00000 fails on red.
		assertEquals(message, 255, Color.alpha(pixel));
		assertTrue(message, Math.abs(Color.red(expected) - Color.red(pixel)) < 24
				&& Math.abs(Color.green(expected) - Color.green(pixel)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(pixel)) < 24);
	}
}
