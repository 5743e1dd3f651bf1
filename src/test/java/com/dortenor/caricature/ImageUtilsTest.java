/*
 * Checks the image helpers and the touch listener under Robolectric with native graphics, so
 * bitmap decoding, EXIF writes and pixel reads behave as they do on a device. Each test builds its
 * own input. photo() writes a temporary PNG or JPEG with a known red quarter on blue, which lets
 * the rotation test track where one corner ends up. The touch tests feed hand-built MotionEvents
 * straight into a bare View that carries a MultiTouchListener, then read back the view's
 * translation and scale. Tests share only the application context.
 */
package com.dortenor.caricature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The rules under the screens: ImageUtils, ExifUtils and MultiTouchListener. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    /**
     * The application context: getResampleImageBitmap takes it alongside the Uri, and the touch
     * tests build bare Views from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resampleBringsTheLongerSideDownToMaxSideAndKeepsSmallerPhotos() throws Exception {
        File photo = photo(".png", 1200, 900);
        // A 400 cap on 1200x900 scales by 400/1200 = 1/3, giving exactly 400x300. Power-of-two
        // subsampling alone would give 600x450 or 300x225, so the exact sides show a true scale to
        // the cap.
        Bitmap large = ImageUtils.getResampleImageBitmap(Uri.fromFile(photo), context, 400);
        assertEquals(400, large.getWidth());
        assertEquals(300, large.getHeight());
        // only the longer side counts: a 600 max on a 900x1200 portrait photo gives 450x600
        File portrait = photo(".png", 900, 1200);
        Bitmap tall = ImageUtils.getResampleImageBitmap(Uri.fromFile(portrait), context, 600);
        assertEquals(450, tall.getWidth());
        assertEquals(600, tall.getHeight());

        // a plain path (no scheme), a max larger than the photo: the photo's own size
        Bitmap same = ImageUtils.getResampleImageBitmap(Uri.parse(photo.getPath()), context, 2000);
        assertEquals(1200, same.getWidth());
        assertEquals(900, same.getHeight());
    }

    @Test
    public void exifRotationIsReadAndAppliedByTheResample() throws Exception {
        File plain = photo(".jpg", 120, 90);
        // A freshly compressed JPEG carries no orientation tag, so the rotation read back is 0.
        assertEquals(0, ExifUtils.getExifRotation(plain.getPath()));

        File rotated = photo(".jpg", 120, 90);
        // The tag is written into the file itself, and saveAttributes must run before the reads
        // below or the file keeps no orientation.
        ExifInterface exif = new ExifInterface(rotated.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, ExifUtils.getExifRotation(rotated.getPath()));
        Bitmap upright = ImageUtils.getResampleImageBitmap(Uri.fromFile(rotated), context, 1000);
        // A 90° turn swaps the sides, so the stored 120x90 comes back as 90x120. The 1000 cap is
        // above both sides, so no scaling mixes in.
        assertEquals(90, upright.getWidth());
        assertEquals(120, upright.getHeight());
        // the stored top-left (red) turns to the upright top-right
        int c = upright.getPixel(85, 5);
        // JPEG compression blurs colours, so thresholds stand in for an exact RED. The hex string
        // names the pixel if the check fails.
        assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.blue(c) < 60);
    }

    @Test
    public void resizeBitmapFitsThePhotoIntoTheBoxKeepingItsShape() {
        // wide, tall and small photos into a 320x420 box: each touches one side of the box
        int[][] cases = {{1200, 900, 320, 240}, {300, 900, 140, 420}, {100, 50, 320, 160}};
        for (int[] c : cases) {
            // The scale is min(320/w, 420/h). For 1200x900, 320/1200 wins, giving 320x240. For
            // 300x900, 420/900 wins, giving 140x420. For 100x50 the factor is 3.2, so a small
            // photo is enlarged to 320x160 rather than kept.
            Bitmap fitted = ImageUtils.resizeBitmap(Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888), 320, 420);
            assertEquals(c[0] + "x" + c[1], c[2], fitted.getWidth());
            assertEquals(c[0] + "x" + c[1], c[3], fitted.getHeight());
        }
    }

    @Test
    public void bitmapMaskingKeepsTheOriginalOnlyWhereTheMaskIsOpaque() {
        Bitmap original = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.RED);
        original.setPixel(2, 2, Color.GREEN);
        Bitmap mask = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        Paint opaque = new Paint();
        opaque.setColor(Color.BLACK);
        new Canvas(mask).drawRect(0, 0, 10, 10, opaque);

        // drawRect covers x from 0 up to but not including 10, so column 10 is already outside the
        // opaque half. A new ARGB_8888 bitmap starts fully transparent, so the rest of the mask is
        // transparent. Inside the opaque half the original's pixels survive exactly, including the
        // single green dot.
        Bitmap masked = ImageUtils.bitmapmasking(original, mask);
        assertEquals(Color.RED, masked.getPixel(9, 9));
        assertEquals(Color.GREEN, masked.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, masked.getPixel(10, 0));
        assertEquals(Color.TRANSPARENT, masked.getPixel(19, 9));
    }

    @Test
    public void aDragMovesTheViewByTheFingersTravel() {
        View view = new View(context);
        // The view starts at x = 5. The finger travels 30 right and 40 down over two moves, so 5 +
        // 30 = 35 and 0 + 40 = 40, showing the moves add to the existing offset instead of
        // replacing it.
        view.setTranslationX(5);
        view.setOnTouchListener(new MultiTouchListener());
        long t = SystemClock.uptimeMillis();
        // All events share downTime t, so they form one gesture; the up at the last position adds
        // no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 110, 120, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130, 140, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 130, 140, 0));
        assertEquals(35f, view.getTranslationX(), 0.01f);
        assertEquals(40f, view.getTranslationY(), 0.01f);
    }

    @Test
    public void pinchScalesTheViewOnlyWithZoomEnabled() {
        View zoomed = new View(context);
        zoomed.setOnTouchListener(new MultiTouchListener().enableZoom(true));
        pinch(zoomed);
        // The fingers go from 100 px apart to 200 px apart, so with zoom on the scale is 200 / 100
        // = 2 on both axes.
        assertEquals(2f, zoomed.getScaleX(), 0.01f);
        assertEquals(2f, zoomed.getScaleY(), 0.01f);

        View fixed = new View(context);
        fixed.setOnTouchListener(new MultiTouchListener());
        // The same pinch on a listener without enableZoom(true) must leave the scale at exactly 1.
        pinch(fixed);
        assertEquals(1f, fixed.getScaleX(), 0.001f);
        assertEquals(1f, fixed.getScaleY(), 0.001f);
    }

    /** Two fingers 100 px apart spread to 200 px apart around the same middle. */
    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_DOWN, 1, 150, 150));
        // ACTION_POINTER_DOWN carries the index of the new pointer in its action bits, and
        // shifting 1 by ACTION_POINTER_INDEX_SHIFT names pointer 1.
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 150, 250));
        // Finger 0 moves from 150 to 100 and finger 1 from 250 to 300. The distance goes from 100
        // to 200 while the midpoint stays at 200, so the gesture is a pure scale with no drag.
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 2, 100, 300));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, 300));
        // Only finger 0 remains, so a one-pointer ACTION_UP ends the gesture.
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_UP, 1, 100, 300));
    }

    /**
     * Builds an event with pointer ids 0 and 1 at y = 200 and the given x values. count picks how
     * many of the two pointers it carries, so the first down and the last up carry finger 0 alone.
     */
    private static MotionEvent twoFingers(long t, int action, int count, float x0, float x1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        float[] xs = {x0, x1};
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // Down and event time are both t. The trailing arguments give neutral meta and button
        // state, unit precision, device 0, and no edge flags, source or flags.
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A photo red in its top-left quarter and blue elsewhere. */
    private static File photo(String suffix, int w, int h) throws Exception {
        // The red rectangle spans half of each side, so it fills the top-left quarter over the
        // blue fill.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, w / 2f, h / 2f, red);
        File file = File.createTempFile("photo", suffix);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any suffix other than .png gets JPEG at quality 100.
            bitmap.compress(suffix.equals(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }
}
