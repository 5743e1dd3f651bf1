/*
 * Tests the share screen on a real 300x200 red PNG written before each test into DCIM/Caricature
 * and passed through the path and showTbg extras. One test covers the saved-path dialog, the two
 * image views, and the share chooser. Its stream must be a content Uri that reads back through the
 * app's FileProvider. The same test then checks the more and home buttons. The other follows the
 * rating flow, whose answer is stored as the feedBack flag in WatermarkPrefs and changes what
 * screens opened afterwards show. Before each test, reflection empties FileProvider's static root
 * cache and DCIM is placed inside external storage.
 */
package com.dortenor.caricature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The share screen on a PNG saved under DCIM/Caricature. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivity2Test {

    /**
     * Absolute path of the saved PNG. It is passed as the path extra and expected at the end of
     * the dialog text.
     */
    private String path;

    @Before
    public void savedPng() throws Exception {
        // As on a device, DCIM lies inside external storage (the provider's external-path); and
        // FileProvider's static cache of roots must not outlive an earlier test's storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Caricature");
        // The folder is made before writing, since FileOutputStream does not create missing
        // parents.
        dir.mkdirs();
        File file = new File(dir, "Photo_1.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        path = file.getPath();
    }

    private ShareActivity2 open() {
        // showTbg is set to true, and the first test expects tbg_img to carry a drawable with it.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("path", path).putExtra("showTbg", true);
        ShareActivity2 share = Robolectric.buildActivity(ShareActivity2.class, intent).setup().get();
        // Running the due main-looper work lets the saved-path dialog show before the screen is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    @Test
    public void showsTheSavedImageAndSharesItThroughTheProvider() throws Exception {
        ShareActivity2 share = open();
        // The saved-path dialog is the latest dialog after opening, and its txt_free text ends
        // with the full file path.
        TextView savedPath = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_free);
        assertTrue(savedPath.getText().toString().endsWith(path));
        assertTrue(((SubsamplingScaleImageView) share.findViewById(R.id.image)).hasImage());
        assertTrue(((ImageView) share.findViewById(R.id.tbg_img)).getDrawable() != null);

        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = null;
        // Up to 600 rounds of 25 ms, about 15 s, for the share click to start the chooser.
        for (int i = 0; i < 600 && chooser == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(share).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.dortenor.caricature.provider", uri.getAuthority());
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            assertEquals(300, BitmapFactory.decodeStream(in).getWidth());
        }

        // More starts an ACTION_VIEW intent. Home starts OptionActivity and finishes this screen.
        share.findViewById(R.id.btn_more).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(share).getNextStartedActivity().getAction());
        share.findViewById(R.id.btn_home).performClick();
        assertEquals(OptionActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    @Test
    public void feedbackIsRememberedAndMakesWayForMoreApps() throws Exception {
        ShareActivity2 share = open();
        // Both screens are opened before any rating, so this second one still shows the feedback
        // prompt when it is used later. A screen opened after the rating is checked at the end.
        ShareActivity2 rated = open();
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.moreAppAdrel).getVisibility());

        // The bad rating hides the instructions and shows only the bad-use panel.
        share.findViewById(R.id.lay_bad).performClick();
        assertEquals(View.GONE, share.findViewById(R.id.lay_instructions).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_UseBad).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.lay_UseGood).getVisibility());

        share.findViewById(R.id.lay_TabBad).performClick();
        // The bad path starts a mailto SENDTO for a result, and the feedBack flag is already
        // stored before any result comes back.
        Intent mail = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(share.getSharedPreferences("WatermarkPrefs", Context.MODE_PRIVATE).getBoolean("feedBack", false));
        // Even a cancelled mail result swaps the feedback prompt for the more-apps panel.
        shadowOf(share).receiveResult(mail, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, share.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.moreAppAdrel).getVisibility());

        rated.findViewById(R.id.lay_excellent).performClick();
        rated.findViewById(R.id.lay_TabExcelent).performClick();
        // The excellent path opens the app's store page over https, with this package name as the
        // id parameter.
        Intent store = shadowOf(rated).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https", store.getData().getScheme());
        assertEquals("play.google.com", store.getData().getHost());
        assertEquals(rated.getPackageName(), store.getData().getQueryParameter("id"));
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(rated.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(rated.getPackageManager()).addIntentFilterForActivity(browser, https);
        assertEquals(browser, store.resolveActivity(rated.getPackageManager()));

        // A screen opened after rating reads the stored flag and starts with more apps instead of
        // the prompt.
        ShareActivity2 again = open();
        assertEquals(View.GONE, again.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.moreAppAdrel).getVisibility());
    }
}
