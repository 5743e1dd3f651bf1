/*
 * Robolectric tests drive the home screen, OptionActivity, through its buttons and follow each
 * started intent to the next screen. The flows are start → gallery pick → CropActivity2 →
 * EraserActivity, my photos → ShareImageActivity → share chooser, tutorials → the Video_tuto grid,
 * and back → interstitial. Photos are bitmaps generated into external storage, so crop results can
 * be checked by size and pixel colour. Ad lists are fed as JSON through Ads_init setters. Network
 * reports are caught by swapping the default ProxySelector, which clearAdLists restores before and
 * after each test. waitFor pumps the main looper while background work finishes.
 */
package com.dortenor.caricature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.core.content.FileProvider;

import com.dortenor.caricature.eraser.EraserActivity;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.lanvatix.adslibrary.Ads_init;
import com.lanvatix.adslibrary.InterstitialAd;
import com.lanvatix.videotuto.MoreAppAd;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.*;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The home screen's start, my photos, tutorials and house ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /** Three house-ads entries (icon and ad image: solid green, magenta, blue); the second is installed. */
    private static final String APPS = "{\"data\":[" + app(1, "com.example.first", "First", Color.GREEN) + ","
            + app(2, "com.example.installed", "Installed", Color.MAGENTA) + "," + app(3, "com.example.third", "Third", Color.BLUE) + "]}";
    /**
     * The default selector is saved once, when the class loads, so clearAdLists can put it back
     * after reports() has replaced it.
     */
    private static final ProxySelector PROXIES = ProxySelector.getDefault();
    private File pictures;

    @Before
    public void storage() throws Exception {
        // DCIM inside external storage (the provider's external-path), no provider roots kept from earlier tests
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Clears FileProvider's private static cache of path roots through reflection, so roots
        // worked out under an earlier test's storage can't map this test's content URIs.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        (pictures = new File(Environment.getExternalStorageDirectory(), "Pictures")).mkdirs();
        // Each test starts as the previous one ended: no ad lists and the default proxy selector.
        clearAdLists();
        // Marks com.example.installed as installed so the tests can check that listed apps already
        // on the device are left out.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
    }

    @After
    public void clearAdLists() {
        Ads_init.setMoreapps_response(null);
        new Ads_init(RuntimeEnvironment.getApplication(), "p", "d").setInterstitial_response(null);
        ProxySelector.setDefault(PROXIES);
    }

    @Test
    public void startPicksCropsTheLeftHalfAndOpensTheEraser() throws Exception {
        // A 1200x900 photo, red where x < 600 and blue on the right half.
        File photo = photo("photo.png", 1200, 900, Color.RED, Color.BLUE, true);
        OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
        option.findViewById(R.id.btn_start).performClick();
        IntentForResult crop = answerPick(option, photo);
        // The crop screen must receive the picked file's URI as its data.
        assertEquals(new ComponentName(option, CropActivity2.class) + " " + Uri.fromFile(photo),
                crop.intent.getComponent() + " " + crop.intent.getData());

        CropActivity2 cropper = openCrop(crop.intent);
        // Read before cropLeftHalf moves the Edge coordinates, so frame holds the crop window as
        // it is first drawn.
        RectF shown = picture(cropper);
        RectF frame = new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
        Intent result = cropLeftHalf(cropper);
        shadowOf(option).receiveResult(crop.intent, Activity.RESULT_OK, result);
        Intent eraser = next(option, EraserActivity.class);
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Caricature/.temp/croped_image.png")), eraser.getData());
        Bitmap cropped = BitmapFactory.decodeFile(eraser.getData().getPath());
        // The left half of 1200x900 is 600x900. (599, 450) is the last red column, and (0, 899) is
        // the bottom-left corner.
        assertEquals("600x900", cropped.getWidth() + "x" + cropped.getHeight());
        assertTrue(cropped.getPixel(599, 450) == Color.RED && cropped.getPixel(0, 899) == Color.RED);

        // the crop frame the screen first draws lies over the picture, 10% in from its edges
        shown.inset(shown.width() / 10, shown.height() / 10);
        // The summed error over the four edges must stay under 2 px to allow for rounding. For
        // example, shown (40, 100, 1040, 850) inset by 100 and 75 expects a frame of (140, 175,
        // 940, 775).
        assertTrue("crop frame " + frame + " is not the picture shown less 10%: " + shown, Math.abs(frame.left - shown.left)
                + Math.abs(frame.top - shown.top) + Math.abs(frame.right - shown.right) + Math.abs(frame.bottom - shown.bottom) < 2);
    }

    @Test
    public void cropMapsThroughTheExifRotation() throws Exception {
        // stored 1200x900, upright 900x1200: the stored bottom half is the upright left half
        File photo = photo("rotated.jpg", 1200, 900, Color.BLUE, Color.RED, false);
        // Only the EXIF orientation tag changes and the stored pixels stay as they are, so a red
        // result proves the crop honours the tag.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Intent result = cropLeftHalf(openCrop(new Intent().setData(Uri.fromFile(photo))));
        // A JPEG source gives a .jpg result, while the PNG case above gives croped_image.png.
        assertTrue(result.getData().getPath().endsWith("croped_image.jpg"));
        Bitmap cropped = BitmapFactory.decodeFile(result.getData().getPath());
        // Upright, the photo is 900x1200, and its left half is 450x1200.
        assertEquals("450x1200", cropped.getWidth() + "x" + cropped.getHeight());
        for (int[] p : new int[][]{{0, 0}, {449, 600}, {225, 1199}}) {
            int c = cropped.getPixel(p[0], p[1]);
            // Colour ranges stand in for exact values because JPEG compression shifts colours. The
            // points cover the top-left corner, the right edge at mid-height and the bottom
            // centre.
            assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.blue(c) < 60);
        }
    }

    @Test
    public void aFileThatIsNoImageShowsTheErrorWhoseOkClosesTheCrop() throws Exception {
        // The name ends in .png, but the content is plain text that can't be decoded.
        File text = new File(pictures, "notes.png");
        Files.write(text.toPath(), "not an image".getBytes());
        CropActivity2 crop = Robolectric.buildActivity(CropActivity2.class, new Intent().setData(Uri.fromFile(text))).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The error dialog is up while the crop screen stays open until OK is tapped.
        assertTrue(dialog.isShowing() && !crop.isFinishing());
        assertEquals(crop.getString(R.string.title_error) + ": " + crop.getString(R.string.import_error),
                ((TextView) dialog.findViewById(R.id.headertext)).getText() + ": " + ((TextView) dialog.findViewById(R.id.txt1)).getText());
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(crop.isFinishing() && !dialog.isShowing());
    }

    @Test
    public void myPhotosOpensThePhotoAndSharesItThroughTheProvider() throws Exception {
        // Both colours are red, so this is a plain 300x200 red picture.
        File photo = photo("mine.png", 300, 200, Color.RED, Color.RED, true);
        OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
        option.findViewById(R.id.btn_myphotos).performClick();
        answerPick(option, photo);
        Intent open = next(option, ShareImageActivity.class);
        // ShareImageActivity gets the file path as the "uri" extra and "Gallery" as the "way"
        // extra.
        assertEquals(photo.getPath() + " Gallery", open.getStringExtra("uri") + " " + open.getStringExtra("way"));
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, open).setup().get();
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a content URI of the app's provider. Reading it back through the
        // resolver and getting width 300 proves it maps to the photo, which relies on storage()
        // setting DCIM and clearing cached roots.
        assertEquals("content://com.dortenor.caricature.provider", uri.getScheme() + "://" + uri.getAuthority());
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            assertEquals(300, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void tutorialsShowTheNotInstalledAppsOfTheListAndATapOpensThatApp() {
        // This is the static list the tutorials grid reads.
        Ads_init.setMoreapps_response(APPS);
        OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
        option.findViewById(R.id.btn_tutorials).performClick();
        Video_tuto video = Robolectric.buildActivity(Video_tuto.class, next(option, Video_tuto.class)).setup().get();
        MoreAppAd grid = video.findViewById(R.id.videotutos);
        GridView tiles = grid.findViewById(R.id.gridView);
        // Two tiles are expected: three entries minus the installed one.
        waitFor(() -> tiles.getAdapter() != null && tiles.getChildCount() == 2);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("First Third", ((TextView) tiles.getChildAt(0).findViewById(R.id.video_name)).getText() + " "
                + ((TextView) tiles.getChildAt(1).findViewById(R.id.video_name)).getText());
        // The reports are captured before the tap, so only reports sent from now on are caught.
        List<Uri> sent = reports();
        // Position 1 is the second visible tile, "Third".
        tiles.performItemClick(tiles.getChildAt(1), 1, 0);
        Intent view = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/com.example.third", view.getAction() + " " + view.getDataString());
        waitFor(() -> !sent.isEmpty());
        // Ad_Id 3 is Third's Id, and the report for the tile at position 1 carries SeqNo 2.
        assertEquals("3 2", sent.get(0).getQueryParameter("Ad_Id") + " " + sent.get(0).getQueryParameter("SeqNo"));
    }

    @Test
    public void theTutorialInterstitialShowsTheAdImageAndReportsTheAppPackage() {
        // This sets the interstitial list, not the tutorials list.
        new Ads_init(RuntimeEnvironment.getApplication(), "p", "d").setInterstitial_response(APPS);
        List<Uri> sent = reports();
        com.lanvatix.videotuto.InterstitialAd ad = Robolectric.buildActivity(com.lanvatix.videotuto.InterstitialAd.class,
                new Intent().putExtra("package_name", "com.dortenor.caricature")).setup().get();
        ImageView image = ad.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && !sent.isEmpty());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The shown entry is First (green) or Third (blue). The reported Ad_Id tells which one,
        // and the centre pixel must match its colour.
        assertEquals("1".equals(sent.get(0).getQueryParameter("Ad_Id")) ? Color.GREEN : Color.BLUE,
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The report's Package_Name is the one passed in the intent extra.
        assertEquals(List.of("com.dortenor.caricature"), sent.get(0).getQueryParameters("Package_Name"));
    }

    @Test
    public void theInterstitialShowsANotInstalledAppAndClosesWithoutAList() {
        // no list: back on the home screen shows nothing, and an interstitial opened anyway closes itself
        OptionActivity bare = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // With no list, back finishes the screen without starting an interstitial.
        bare.onBackPressed();
        assertTrue(bare.isFinishing() && shadowOf(bare).getNextStartedActivity() == null);
        Ads_init.showInterstitialAd(bare, bare.getPackageName(), "Dorte Nor");
        InterstitialAd empty = Robolectric.buildActivity(InterstitialAd.class, next(bare, InterstitialAd.class)).setup().get();
        waitFor(empty::isFinishing);

        // with the list: on leaving the home screen, a random not-installed app, its image, tap -> its URL
        new Ads_init(RuntimeEnvironment.getApplication(), "p", "d").setInterstitial_response(APPS);
        // The choice can vary between runs, so several rounds are checked. Each must show First or
        // Third with its own colour, never the installed, magenta one.
        for (int round = 0; round < 12; round++) {
            OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
            option.onBackPressed();
            assertTrue(option.isFinishing());
            InterstitialAd interstitial = Robolectric.buildActivity(InterstitialAd.class, next(option, InterstitialAd.class)).setup().get();
            ImageView image = interstitial.findViewById(R.id.image);
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            int colour = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            image.performClick();
            Intent view = shadowOf(interstitial).getNextStartedActivity();
            String url = view.getAction() + " " + view.getDataString();
            // && binds tighter than ||, so each URL is checked only together with its own colour.
            assertTrue(url, url.equals(Intent.ACTION_VIEW + " https://example.com/com.example.first") && colour == Color.GREEN
                    || url.equals(Intent.ACTION_VIEW + " https://example.com/com.example.third") && colour == Color.BLUE);
            assertTrue(interstitial.isFinishing());
        }
    }

    /** One entry of the house-ads list; its icon and ad image are a solid PNG (a path Glide loads). */
    private static String app(int id, String pkg, String name, int color) {
        // Runs while APPS is built at class load, before any @Before. A 1x1 bitmap is written to
        // the temp folder under the package's name, and that path fills both App_Icon and
        // Ad_Image.
        File image = save(Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888),
                new File(System.getProperty("java.io.tmpdir"), pkg + ".png"));
        return "{\"Id\":" + id + ",\"Package_Name\":\"" + pkg + "\",\"App_Name\":\"" + name + "\",\"App_Icon\":\""
                + image + "\",\"Ad_Image\":\"" + image + "\",\"URL\":\"https://example.com/" + pkg + "\"}";
    }

    /** The house-ads reports (VideoTuto.php) sent from now on, as the proxy selector sees them. */
    private static List<Uri> reports() {
        // A CopyOnWriteArrayList is used because select() runs on network threads while the test
        // reads the list on the main thread.
        List<Uri> sent = new CopyOnWriteArrayList<>();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // select() is consulted for each connection, so request URLs are recorded without
                // any server. NO_PROXY lets each connection go on directly, and connectFailed
                // ignores failures.
                if (uri.toString().contains("VideoTuto.php")) sent.add(Uri.parse(uri.toString()));
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return sent;
    }

    /** A PNG or JPEG photo in colour a, its right (leftRight) or bottom half in colour b. */
    private File photo(String name, int w, int h, int a, int b, boolean leftRight) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(a);
        Paint paint = new Paint();
        paint.setColor(b);
        // The rectangle runs from the middle to the far edge: from x = w/2 when leftRight,
        // otherwise from y = h/2.
        new Canvas(bitmap).drawRect(leftRight ? w / 2f : 0, leftRight ? 0 : h / 2f, w, h, paint);
        return save(bitmap, new File(pictures, name));
    }

    private static File save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension picks the format: .png is lossless, and any other name gets JPEG at
            // quality 100.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // The exception is unchecked, so the static APPS initializer can call this without a
            // throws clause.
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** The activity's next started intent, which must open the given screen. */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Answers OptionActivity's gallery pick with the photo, as the gallery would; the next request. */
    private static IntentForResult answerPick(OptionActivity option, File photo) {
        IntentForResult pick = shadowOf(option).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " image/*", pick.intent.getAction() + " " + pick.intent.getType());
        shadowOf(option).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The returned request is the screen's reaction to the pick, such as the crop request or
        // null.
        return shadowOf(option).getNextStartedActivityForResult();
    }

    private static CropActivity2 openCrop(Intent intent) {
        CropActivity2 crop = Robolectric.buildActivity(CropActivity2.class, intent).setup().get();
        View view = crop.findViewById(R.id.cropimage);
        // Waits for layout so the crop view has a size before picture() reads coordinates.
        waitFor(() -> view.getWidth() > 0);
        return crop;
    }

    /** Where the crop view draws the picture, in the crop window's (the overlay's) coordinates. */
    private static RectF picture(CropActivity2 crop) {
        ImageView image = crop.findViewById(com.edmodo.cropper.R.id.ImageView_image);
        View overlay = crop.findViewById(com.edmodo.cropper.R.id.CropOverlayView);
        // The drawable's bounds mapped through the image matrix give the picture in the
        // ImageView's coordinates. The offset shifts them by the two views' positions into the
        // overlay's frame, where the Edge coordinates live.
        RectF shown = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(shown);
        shown.offset(image.getLeft() - overlay.getLeft(), image.getTop() - overlay.getTop());
        return shown;
    }

    /** Sets the crop window over the left half of the picture as shown and accepts; the crop's result. */
    private static Intent cropLeftHalf(CropActivity2 crop) {
        RectF shown = picture(crop);
        // Edge holds static coordinates that the cropper reads, so setting them moves the crop
        // window without any touch events.
        Edge.LEFT.setCoordinate(shown.left);
        Edge.TOP.setCoordinate(shown.top);
        Edge.RIGHT.setCoordinate(shown.centerX());
        Edge.BOTTOM.setCoordinate(shown.bottom);
        crop.findViewById(R.id.btn_done).performClick();
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    /** Lets background work (crop save, AsyncTasks, Glide) finish while the main looper runs. */
    private static void waitFor(BooleanSupplier condition) {
        // Runs up to 1200 rounds of 25 ms, about 30 s. Each round idles the main looper so posted
        // callbacks run before the condition is checked again.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++, shadowOf(Looper.getMainLooper()).idle()) {
            LockSupport.parkNanos(25_000_000);
        }
        // A final check makes a timeout fail with a message instead of passing silently.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
