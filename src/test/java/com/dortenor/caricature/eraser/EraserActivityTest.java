/*
 * Robolectric tests, run with native graphics, for the eraser screen and its DrawingView. They
 * cover the full cut-out flow from a saved photo through lasso, auto, erase, undo, redo, restore
 * and save, then the permission prompt, then each tool on small hand-made bitmaps. view builds a
 * bare DrawingView that shows a bitmap at its own size, so touch coordinates are bitmap pixels.
 * stroke turns a point list into one gesture, and Counts records the undo and redo counts and
 * completed actions. Some work ends only after the looper runs or a progress dialog closes, so the
 * tests poll with waitFor.
 */
package com.dortenor.caricature.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortenor.caricature.ImageUtils;
import com.dortenor.caricature.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {

    /**
     * A 200x200 photo, blue with a red disc (radius 50) in the middle, cut out with
     * the lasso, auto, erase and restore tools, then saved. The photo lands in the drawing view
     * fitted and padded; its middle is the view's middle.
     */
    @Test
    public void cutsTheDiscOutAndSavesIt() throws Exception {
        // The photo goes through a PNG file because the screen loads its picture from the intent's
        // data URI.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawCircle(100, 100, 50, red);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // All three permissions are granted up front, so no permission prompt interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class)
                .setData(Uri.fromFile(file));
        final EraserActivity a = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        // Waits until the screen has created its DrawingView and laid it out.
        waitFor(() -> a.dv != null && a.dv.getWidth() > 0);
        final DrawingView dv = a.dv;
        Bitmap bmp = dv.getFinalBitmap();
        // the view shows the bitmap at its own size; the finger is 75 px below the brush
        int c = bmp.getWidth() / 2, off = dv.getOffset();
        int value = ImageUtils.dpToPx(a, 42);
        // Gives the disc radius in view pixels: 50 of 200 photo pixels, scaled to orgBitWidth,
        // then into a bitmap that also holds 2 × value of padding. For example, orgBitWidth 200,
        // value 42 and a 284 px wide bitmap give 50 × 284 / 284 = 50.
        int disc = Math.round(50f * EraserActivity.orgBitWidth / 200 * bmp.getWidth() / (EraserActivity.orgBitWidth + 2 * value));
        assertEquals(75, off);
        assertTrue(dv.getImageMatrix().isIdentity());

        // lasso: a 36-point ring 6 px outside the disc, then "outside"
        a.findViewById(R.id.lasso_btn).performClick();
        List<float[]> ring = new ArrayList<>();
        for (int i = 0; i <= 36; i++) {
            double t = Math.toRadians(i * 10);
            ring.add(new float[]{(float) (c + (disc + 6) * Math.cos(t)), (float) (c + off + (disc + 6) * Math.sin(t))});
        }
        stroke(dv, ring.toArray(new float[0][]));
        a.findViewById(R.id.outside_cut_lay).performClick();
        // Outside cut clears pixels 12 px out from the disc, but the 6 px gap leaves the blue at 3
        // px out.
        assertEquals(0, Color.alpha(bmp.getPixel(c - disc - 12, c)));
        assertEquals(Color.BLUE, bmp.getPixel(c - disc - 3, c));

        // auto on the blue ring left by the lasso, at the bar's threshold 30
        a.findViewById(R.id.auto_btn).performClick();
        // One tap on the leftover blue ring clears it on the left and at the bottom, while red
        // stays, even 2 px inside the disc edge.
        stroke(dv, new float[]{c, c - disc - 3 + off});
        waitFor(() -> !dv.pd.isShowing());
        assertEquals(0, Color.alpha(bmp.getPixel(c - disc - 3, c)));
        assertEquals(0, Color.alpha(bmp.getPixel(c, c + disc + 3)));
        assertEquals(Color.RED, bmp.getPixel(c, c));
        assertEquals(Color.RED, bmp.getPixel(c - disc + 2, c));
        assertEquals(Color.RED, bmp.getPixel(c, c + disc - 2));

        // erase, a 20 px brush 75 px above the finger: only the brush's pixels go
        a.findViewById(R.id.erase_btn).performClick();
        // The stroke runs 30 px wide at finger height y + off, but the brush clears at y. The
        // finger's own row, 25 px below and 38 px to the left all stay red. The undo count of 3 is
        // one each for lasso, auto and erase.
        int y = c - 20;
        stroke(dv, new float[]{c - 15, y + off}, new float[]{c + 15, y + off});
        assertEquals(0, Color.alpha(bmp.getPixel(c, y)));
        assertEquals(Color.RED, bmp.getPixel(c, y + off));
        assertEquals(Color.RED, bmp.getPixel(c, y + 25));
        assertEquals(Color.RED, bmp.getPixel(c - 38, y));
        assertEquals("3", text(a, R.id.txt_undo));
        assertEquals("0", text(a, R.id.txt_redo));

        a.findViewById(R.id.btn_undo).performClick();
        // The counters are polled because the undo only shows after the looper runs. Undo brings
        // red back at (c, y), and redo clears it again.
        waitFor(() -> "2".equals(text(a, R.id.txt_undo)));
        assertEquals("1", text(a, R.id.txt_redo));
        assertEquals(Color.RED, bmp.getPixel(c, y));
        a.findViewById(R.id.btn_redo).performClick();
        waitFor(() -> "3".equals(text(a, R.id.txt_undo)));
        assertEquals(0, Color.alpha(bmp.getPixel(c, y)));

        // restore paints the original back where the brush passes
        a.findViewById(R.id.restore_btn).performClick();
        stroke(dv, new float[]{c - 15, y + off}, new float[]{c + 15, y + off});
        assertEquals(Color.RED, bmp.getPixel(c, y));
        // Restore counts as a fourth undoable action.
        assertEquals("4", text(a, R.id.txt_undo));

        // Save starts FeatherActivity and stores a bitmap of the original size, orgBitWidth x
        // orgBitHeight, with the padding gone: the centre is red, and points 3 px from the corner
        // and from the bottom are transparent.
        a.findViewById(R.id.save_image_btn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FeatherActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = EraserActivity.bitmap;
        assertEquals(EraserActivity.orgBitWidth, saved.getWidth());
        assertEquals(EraserActivity.orgBitHeight, saved.getHeight());
        int sc = saved.getWidth() / 2;
        assertEquals(Color.RED, saved.getPixel(sc, sc));
        assertEquals(0, Color.alpha(saved.getPixel(3, 3)));
        assertEquals(0, Color.alpha(saved.getPixel(sc, saved.getHeight() - 3)));
    }

    @Test
    public void thePermissionPromptReturnsOnlyWhileTheSystemCanStillAsk() throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No permissions are granted here, so the screen opens with a prompt, and its ok requests
        // them with code 100.
        EraserActivity a = Robolectric.buildActivity(EraserActivity.class, new Intent().setData(Uri.fromFile(file))).setup().get();
        String[] all = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.ok).performClick();
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        // refused once: the system asks again, so does the screen
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        a.onRequestPermissionsResult(100, all, refused);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != prompt && again.isShowing());
        again.findViewById(R.id.ok).performClick();
        // refused for good: no prompt
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        a.onRequestPermissionsResult(100, all, refused);
        assertTrue(again == ShadowDialog.getLatestDialog() && !again.isShowing());
    }

    /** Auto clears the connected pixels whose channels differ from the touched one by ≤ threshold. */
    @Test
    public void autoKeepsToTheThresholdAndReappliesAtANewOne() throws Exception {
        // columns 0-9 grey 100, 10-19 red +30, 20-29 red +31, 30-39 grey 100 again
        Bitmap src = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        // Setting pixels one by one gives exact channel values. Columns 1 and 2 differ from the
        // grey by 30 and 31 in red only.
        int[] cols = {Color.rgb(100, 100, 100), Color.rgb(130, 100, 100), Color.rgb(131, 100, 100), Color.rgb(100, 100, 100)};
        for (int x = 0; x < 40; x++) for (int y = 0; y < 10; y++) src.setPixel(x, y, cols[x / 10]);
        final DrawingView dv = view(src);
        Counts counts = new Counts(dv);
        Bitmap bmp = dv.getFinalBitmap();
        // Mode 2 starting from column 0 clears columns 0 and 1, so a difference of 30 counts as a
        // match. Column 3 has the same grey but stays, because column 2 stands between them.
        dv.setMODE(2);
        stroke(dv, new float[]{5, 5});
        waitFor(() -> !dv.pd.isShowing());
        assertEquals("cleared, cleared, kept, kept", columns(bmp));

        // Reapplying at 31 lets the fill pass column 2 and reach column 3. At 29 only column 0 is
        // cleared, so each reapply starts again from the pixels before auto. The undo count stays
        // 1, so a reapply replaces the auto action instead of adding one.
        dv.setThreshold(31);
        dv.updateThreshHold();
        waitFor(() -> !dv.pd.isShowing());
        assertEquals("cleared, cleared, cleared, cleared", columns(bmp));

        dv.setThreshold(29);
        dv.updateThreshHold();
        waitFor(() -> !dv.pd.isShowing());
        assertEquals("cleared, kept, kept, kept", columns(bmp));
        assertEquals(1, counts.undo);
    }

    /** The brush sits offset px above the finger, round or square, at the same size on screen when zoomed. */
    @Test
    public void brushClearsItsShapeAboveTheFinger() throws Exception {
        // Radius 10 with offset 30: a touch at (50,100) clears (50,70). (58,78) is about 11.3 px
        // from that centre, so the round brush leaves it.
        Bitmap src = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.GREEN);
        DrawingView dv = view(src);
        Bitmap bmp = dv.getFinalBitmap();
        dv.setMODE(1);
        dv.setRadius(10);
        dv.setOffset(30);
        stroke(dv, new float[]{50, 100});
        assertEquals(0, Color.alpha(bmp.getPixel(50, 70)));
        assertEquals(Color.GREEN, bmp.getPixel(50, 100));
        assertEquals(Color.GREEN, bmp.getPixel(58, 78));

        dv.enableRectBrush(true);
        // The square brush clears (158,78), a corner within 10 px on each axis, but not (162,70),
        // which is 12 px out.
        stroke(dv, new float[]{150, 100});
        assertEquals(0, Color.alpha(bmp.getPixel(158, 78)));
        assertEquals(Color.GREEN, bmp.getPixel(162, 70));

        // zoomed twice: radius 5 and offset 15 in the bitmap
        dv.enableRectBrush(false);
        // Scale 2 halves both values in bitmap pixels. A touch at y = 165 clears y = 150, while y
        // = 157, 7 px off, stays green.
        dv.updateOnScale(2);
        stroke(dv, new float[]{100, 165});
        assertEquals(0, Color.alpha(bmp.getPixel(100, 150)));
        assertEquals(Color.GREEN, bmp.getPixel(100, 157));
        assertEquals(Color.GREEN, bmp.getPixel(100, 165));
    }

    /** A closed lasso path waits for the choice: outside keeps what it rings, inside removes it. */
    @Test
    public void lassoCutsOutsideOrInsideThePath() throws Exception {
        Bitmap src = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.GREEN);
        DrawingView dv = view(src);
        Counts counts = new Counts(dv);
        Bitmap bmp = dv.getFinalBitmap();
        float[][] square = {{20, 20}, {80, 20}, {80, 80}, {20, 80}};
        // Mode 3 changes nothing when the path ends. The cut happens only once enableInsideCut
        // picks a side: false clears outside the square, true clears inside it.
        dv.setMODE(3);
        stroke(dv, square);
        assertEquals(Color.GREEN, bmp.getPixel(10, 10));
        dv.enableInsideCut(false);
        assertEquals(Color.GREEN, bmp.getPixel(50, 50));
        assertEquals(0, Color.alpha(bmp.getPixel(10, 10)));

        dv.undoChange();
        stroke(dv, square);
        dv.enableInsideCut(true);
        assertEquals(0, Color.alpha(bmp.getPixel(50, 50)));
        assertEquals(Color.GREEN, bmp.getPixel(10, 10));
        // For each cut, onActionCompleted reports mode 5 first and then mode 3.
        assertEquals("[5, 3, 5, 3]", counts.completed.toString());
    }

    /** Undo and redo step over whole actions; a new action drops what could be redone. */
    @Test
    public void undoAndRedoCountWholeActions() throws Exception {
        Bitmap src = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.GREEN);
        DrawingView dv = view(src);
        Counts counts = new Counts(dv);
        Bitmap bmp = dv.getFinalBitmap();
        dv.setMODE(1);
        dv.setRadius(5);
        // Three vertical strokes at x = 15, 45 and 75, far enough apart that each undo affects
        // exactly one line.
        for (int x = 15; x < 100; x += 30) stroke(dv, new float[]{x, 10}, new float[]{x, 30});
        assertEquals("3/0", counts.undo + "/" + counts.redo);

        dv.undoChange();
        assertEquals("2/1", counts.undo + "/" + counts.redo);
        assertEquals(Color.GREEN, bmp.getPixel(75, 20));
        assertEquals(0, Color.alpha(bmp.getPixel(45, 20)));
        dv.redoChange();
        assertEquals("3/0", counts.undo + "/" + counts.redo);
        assertEquals(0, Color.alpha(bmp.getPixel(75, 20)));

        // After two undos, a new tap makes the counts 2/0: the undone third stroke can no longer
        // be redone, and the second stroke stays undone.
        dv.undoChange();
        dv.undoChange();
        stroke(dv, new float[]{90, 5});
        assertEquals("2/0", counts.undo + "/" + counts.redo);
        assertEquals(Color.GREEN, bmp.getPixel(45, 20));
    }

    /**
     * Every callback also checks that the enable flag matches whether the count is above zero.
     */
    private static class Counts implements DrawingView.UndoRedoListener, DrawingView.ActionListener {
        int undo, redo;
        List<Integer> completed = new ArrayList<>();

        Counts(DrawingView dv) {
            dv.setUndoRedoListener(this);
            dv.setActionListener(this);
        }

        public void enableUndo(boolean flag, int count) {
            assertEquals(count > 0, flag);
            undo = count;
        }

        public void enableRedo(boolean flag, int count) {
            assertEquals(count > 0, flag);
            redo = count;
        }

        public void onAction(int action) {
        }

        public void onActionCompleted(int mode) {
            completed.add(mode);
        }
    }

    /** A DrawingView showing src at its own size (view = bitmap pixels) in a plain activity, touch editing on. */
    private static DrawingView view(Bitmap src) throws Exception {
        // patternBMPshader is a static field, so it is set from src here rather than keeping
        // whatever an earlier test left in it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DrawingView dv = new DrawingView(activity);
        dv.setImageBitmap(src);
        EraserActivity.patternBMPshader = new BitmapShader(src, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // WRAP_CONTENT sizes the view to the bitmap, which the identity image matrix then
        // confirms.
        activity.setContentView(dv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dv.enableTouchClear(true);
        waitFor(() -> dv.getWidth() > 0);
        assertTrue(dv.getImageMatrix().isIdentity());
        return dv;
    }

    /** The finger down on the first point, moving over the others, up on the last. */
    private static void stroke(DrawingView dv, float[]... points) {
        // Runs points.length + 1 times: DOWN on the first point, MOVE on each later point, then UP
        // on the last point again. One point therefore makes a tap, DOWN and UP in the same place.
        // Every event has time 0.
        for (int i = 0; i <= points.length; i++) {
            float[] p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(0, 0, action, p[0], p[1], 0);
            dv.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static String columns(Bitmap bmp) {
        List<String> out = new ArrayList<>();
        // Samples x = 5, 15, 25 and 35 at y = 5, one point in each 10 px column.
        for (int x = 5; x < 40; x += 10) out.add(Color.alpha(bmp.getPixel(x, 5)) == 0 ? "cleared" : "kept");
        return String.join(", ", out);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows up to 1500 rounds of a 10 ms sleep plus 20 ms of looper time, then fails if the
        // condition still does not hold.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }
}
