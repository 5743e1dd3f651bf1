/*
 * Finds the launcher entry point by querying the package manager with a MAIN/LAUNCHER intent for
 * this package, rather than naming a class, and requires exactly one match, OptionActivity. That
 * activity is driven through its lifecycle with the same intent. Its decor view is then sized to a
 * fixed 720x1280 and walked recursively for non-empty visible texts. The same view is finally
 * drawn into a bitmap that is saved under the working directory.
 */
package com.dortenor.caricature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher does: the MAIN/LAUNCHER activity of the manifest, created under
 * Robolectric. Prints its visible texts and writes target/launcher.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherShowsTheHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app, so launcher activities of other packages cannot
        // change the count of 1.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        assertEquals(OptionActivity.class, launcher);

        // setup() runs the activity through create, start, postCreate, resume and visible, with
        // the launcher-style intent as its getIntent().
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        View root = activity.getWindow().getDecorView();
        // An explicit measure and layout give every view its bounds before drawing. The bitmap
        // below has the same 720x1280 size, so the whole window fits the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Visible texts on " + launcher.getSimpleName() + ": " + texts);
        assertFalse(texts.isEmpty());

        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // user.dir is the test run's working directory. The target folder must already exist, or
        // FileOutputStream throws FileNotFoundException.
        File out = new File(System.getProperty("user.dir"), "target/launcher.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped together with all its children, and
     * empty TextViews add nothing; Button extends TextView, so labelled buttons count too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
