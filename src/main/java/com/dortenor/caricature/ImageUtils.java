package com.dortenor.caricature;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import com.dortenor.caricature.warp.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers shared by the caricature, eraser and warp screens.
 */
public class ImageUtils {

    public static int dpToPx(Context context, int dp) {
        return Constant.dpToPx(context, dp);
    }

    public static Bitmap resizeBitmap(Bitmap b, int width, int height) {
        return Constant.resizeBitmap(b, width, height);
    }

    /**
     * The largest inSampleSize that still decodes the longer side to at least maxDim, e.g.
     * 4000x3000 to 1000 gives 4.
     */
    public static int getClosestResampleSize(int cx, int cy, int maxDim) {
        return Math.max(1, Math.max(cx, cy) / maxDim);
    }

    /**
     * outWidth and outHeight of cx by cy scaled so that the longer side is max.
     */
    public static BitmapFactory.Options getResampling(int cx, int cy, int max) {
        float scale = (float) max / Math.max(cx, cy);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = Math.round(cx * scale);
        options.outHeight = Math.round(cy * scale);
        return options;
    }

    /**
     * The stored size of the image (outWidth, outHeight), without EXIF rotation; both stay 0 when
     * the file can't be opened.
     */
    public static BitmapFactory.Options getBitmapDims(Uri uri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = openStream(uri, context);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return options;
    }

    /**
     * Decodes the image so that its longer side is maxSide when the photo is larger (else at its
     * own size) and turns it by its EXIF orientation. Returns null when the file is not an image.
     */
    public static Bitmap getResampleImageBitmap(Uri uri, Context context, int maxSide) throws IOException {
        BitmapFactory.Options dims = new BitmapFactory.Options();
        dims.inJustDecodeBounds = true;
        InputStream in = openStream(uri, context);
        BitmapFactory.decodeStream(in, null, dims);
        in.close();
        if (dims.outWidth <= 0 || dims.outHeight <= 0) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = getClosestResampleSize(dims.outWidth, dims.outHeight, maxSide);
        in = openStream(uri, context);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() > maxSide || bitmap.getHeight() > maxSide) {
            BitmapFactory.Options size = getResampling(bitmap.getWidth(), bitmap.getHeight(), maxSide);
            bitmap = Bitmap.createScaledBitmap(bitmap, size.outWidth, size.outHeight, true);
        }

        int rotation = ExifUtils.getExifRotation(getRealPathFromURI(uri, context));
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * File uris and plain paths give their path; content uris the MediaStore DATA column, or null
     * when the provider has none.
     */
    public static String getRealPathFromURI(Uri uri, Context context) {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Writes the image at pathInput, resampled to at most 1024 px on its longer side and turned
     * upright, as a PNG at pathOutput.
     */
    public static void resampleImageAndSaveToNewLocation(String pathInput, String pathOutput) throws Exception {
        Bitmap bitmap = getResampleImageBitmap(Uri.fromFile(new File(pathInput)), null, 1024);
        FileOutputStream out = new FileOutputStream(pathOutput);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();
    }

    public static CharSequence getSpannableString(Context context, Typeface font, String str) {
        SpannableString span = new SpannableString(str);
        if (font != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            span.setSpan(new TypefaceSpan(font), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * A width x height bitmap covered with the drawable, repeated when it is a bitmap.
     */
    public static Bitmap getTiledBitmap(Context context, int drawableRes, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = context.getDrawable(drawableRes).mutate();
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The magnifier's backdrop: a 150dp square tiled with the drawable.
     */
    public static Bitmap getBgCircleBit(Context context, int drawableRes) {
        int size = dpToPx(context, 150);
        return getTiledBitmap(context, drawableRes, size, size);
    }

    /**
     * original's pixels where mask is opaque, transparent where it is clear; the result has the
     * mask's size.
     */
    public static Bitmap bitmapmasking(Bitmap original, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    private static InputStream openStream(Uri uri, Context context) throws IOException {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
