/*
 * Static bitmap and text helpers with no shared state; each method works only on its arguments.
 * resizeBitmap fits a bitmap into a box while keeping its aspect ratio. getBitmapFromUri decodes a
 * content Uri with subsampling, downscaling and EXIF rotation, and dpToPx converts
 * density-independent pixels. getBitmap applies a circular displacement warp around a point,
 * reading from one copy of the pixel array and writing to another.
 */
package com.dortenor.caricature.warp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.dortenor.caricature.ExifUtils;
import com.dortenor.caricature.ImageUtils;

import java.io.FileDescriptor;
import java.io.IOException;

public class Constant {

    /** The font the screens use for their headers. */
    public static Typeface getHeaderTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Eras_Demi_ITC.ttf");
    }

    /**
     * Returns the text of string resource str as a spannable CharSequence; subSequence over the
     * full length copies the builder's contents.
     */
    public static CharSequence getSpannableString(Context context, Typeface font, int str) {

        SpannableStringBuilder spanString = new SpannableStringBuilder()
                .append(new SpannableString(context.getResources().getString(str)));

        return spanString.subSequence(0, spanString.length());
    }
    
    /**
     * Keeps the aspect ratio and ends with one side equal to the box side it was fitted to,
     * scaling either down or up. rat1 is width over height and rat2 is its inverse.
     */
    public static Bitmap resizeBitmap(Bitmap b, int wr, int hr) {
        float wd = b.getWidth();
        float he = b.getHeight();
        Log.i("testings", (float) wr + "  " + (float) hr + "  and  " + wd + "  " + he);

        float rat1 = wd / he;
        float rat2 = he / wd;

        // Wider than the box: fit to width first, then to height if still too tall; 1000x500 into
        // 800x600 gives 800x400.
        if (wd > wr) {
            he = rat2 * wr;
            wd = wr;
            Log.i("testings", "if (wd > wr) "+wd+"  "+he);
            if (he > hr) {
                wd = rat1 * hr;
                he = hr;
                Log.i("testings", "  if (he > hr) "+wd+"  "+he);
            } else Log.i("testings", " in else "+wd+"  "+he);

        } else if (he > hr) {
                wd = rat1 * hr;
                he = hr;
                Log.i("testings", "  if (he > hr) "+wd+"  "+he);
                if (wd > wr) {
                    he = rat2 * wr;
                    wd = wr;
                } else Log.i("testings", " in else "+wd+"  "+he);
        } else {
            // This branch handles images that already fit, which are scaled up. A 400x300 image
            // into 800x600 has rat1 = 1.33 > 0.75 and becomes 800x600; 400x100 into 800x150 is
            // held to the box height and becomes 600x150.
            if (rat1 > .75f) {
                he = rat2 * wr;
                wd = wr;
                Log.i("testings", " if (rat1 > .75f) ");
                if (he > hr) {
                    wd = rat1 * hr;
                    he = hr;
                }
            } else if (rat2 > 1.5f) {
                    wd = rat1 * hr;
                    he = hr;
                    Log.i("testings", " if (rat2 > 1.5f) ");
                    if (wd > wr) {
                        he = rat2 * wr;
                        wd = wr;
                    }
            } else {
              // The remaining ratios, with width between about two thirds and three quarters of
              // height, are fitted to width and then to height. For example, 300x420 into 800x600
              // goes to 800x1120 and then to 428x600.
              he = rat2 * wr;
                wd = wr;
                Log.i("testings", " in else ");
                if (he > hr) {
                    wd = rat1 * hr;
                    he = hr;
                    Log.i("testings", "  if (he > hr) "+wd+"  "+he);
                } else Log.i("testings", " in else "+wd+"  "+he);
            }
        }
        // Sizes truncate toward zero, and a side that truncates to 0 makes createScaledBitmap
        // throw IllegalArgumentException; filtering is off.
        return Bitmap.createScaledBitmap(b, (int) wd, (int) he, false);
    }

    
    /**
     * Decodes the image at mImageUri so its larger side is at most max(wd, he), then rotates it by
     * its EXIF orientation. Returns null if the content is not an image or memory runs out.
     */
    public static Bitmap getBitmapFromUri(Context mContext, Uri mImageUri, float wd, float he) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor =
                    mContext.getContentResolver().openFileDescriptor(mImageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            int maxSide;
            if(wd > he)
               maxSide =(int) wd;
            else
               maxSide = (int) he;
            options2.inSampleSize =
                    ImageUtils.getClosestResampleSize(options.outWidth, options.outHeight, maxSide);
            // Null when the content cannot be decoded as an image, in which case the method
            // returns null.
            Bitmap temp = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options2);
            if (temp == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            // Further scaling happens only when subsampling left a side above maxSide; the target
            // size comes from ImageUtils.getResampling.
            if (temp.getWidth() > maxSide || temp.getHeight() > maxSide) {
                BitmapFactory.Options options3 = ImageUtils.getResampling(temp.getWidth(), temp.getHeight(), maxSide);
                matrix.postScale(
                        (float) options3.outWidth / (float) temp.getWidth(),
                        (float) options3.outHeight / (float) temp.getHeight());
            }
            String path = ImageUtils.getRealPathFromURI(mImageUri, mContext);
            // Build.VERSION.SDK is the API level as a string; EXIF rotation is applied only above
            // DONUT.
            Integer sdkVer = new Integer(Build.VERSION.SDK);
            if (sdkVer.intValue() > Build.VERSION_CODES.DONUT) {
                int rotate = ExifUtils.getExifRotation(path);
                if (rotate != 0) {
                    matrix.postRotate(rotate);
                }
            }
            // One createBitmap call applies the scale and then the rotation, with filtering, to
            // produce the returned bitmap.
            Bitmap rotatedBitmap =
                    Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);

            return rotatedBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        } finally {
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
        }
        return null;
    }

    /**
     * Uses the system display density and truncates the result; 75 dp at density 2.625 is 196.875
     * and becomes 196.
     */
    public static int dpToPx(Context mContext, int dp) {
        mContext.getResources();
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    
     /**
      * Warps a disc of radius floor(min(width, height) / 2) centred at (offsetX, offsetY); each
      * pixel inside it takes its colour from a point on the same ray at a displacement from the
      * centre. Pixels are read from bitmapArray and written to bitmapArray2, so writes never feed
      * later reads. Both arrays are indexed with row stride width, so src is expected to be width
      * by height.
      */
     public static Bitmap getBitmap(Bitmap src , float offsetX, float offsetY, int width, int height) {

        int size = width < height ? width : height;
        Log.e("size is", "" + size);
        int radius = (int) Math.floor(size / 2);
        Log.e("radius is", "" + radius);
        int radius2 = (int) Math.pow((double) (radius), (double) (2.0f));
        int[] bitmapArray = new int[src.getWidth() * src.getHeight()];
        src.getPixels(bitmapArray, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

        int[] bitmapArray2 = new int[src.getWidth() * src.getHeight()];
        src.getPixels(bitmapArray2, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Walks the square around the disc, with i and j running from -radius up to radius - 1.
        for (float j = -radius; j < radius; j++) {
            for (float i = -radius; i < radius; i++) {
                float v = (float) (Math.pow((double) i, 2.0) + Math.pow((double) j, 2.0));
                if (v <= radius2) {
                    float col = i + (offsetX);
                    float row = j + (offsetY);
                    if (col >= 0 && col < width && row >= 0 && row < height) {
                        // Row-major index of the target pixel in the output.
                        int offset = (int) ((row * width) + i + offsetX);
                        double distance = Math.sqrt((double) v);
                        double ratio = distance / ((double) radius);
                        double inverseRatio = 1.0d - (distance / ((double) radius));
                        double strength=100;
                        // displacement is 0 at the centre and equals distance at the rim, so the
                        // edge maps to itself. With radius 100, a pixel at distance 25 gives
                        // 0.25*25 + 0.75*100*5 = 381.25 and samples far outward.
                        double displacement = (ratio * distance) + (inverseRatio * strength * Math.sqrt(distance));
                        // The degree and radian factors cancel, so angle is atan2(j, i) in
                        // radians.
                        double angle = Math.atan2((double) j, (double) i) * 180.0 / Math.PI * Math.PI / 180.0;
                        float spy = (float) Math.floor(Math.sin(angle) * displacement);
                        float spx = (float) Math.floor(Math.cos(angle) * displacement);
                        float sx = spx + (offsetX);
                        float sy = spy + (offsetY);

                        // Samples whose source or its right and lower neighbours fall outside the
                        // bitmap are left unchanged.
                        if (sx < 0 || sx >= width - 1 || sy < 0 || sy >= height - 1) {
                            // nothing to do
                        } else {
                            float sxFloor = (float) Math.floor((double) spx);
                            float spxCeil = sxFloor + 1.0f;
                            float syFloor = (float) Math.floor((double) spy);
                            float spyCeil = syFloor + 1.0f;
                            float fx = spx - sxFloor;
                            float fy = spy - syFloor;
                            // Row-major indices of the four source samples around (sxFloor,
                            // syFloor) relative to the centre, in the order upper left, upper
                            // right, lower left, lower right.
                            int p1 = (int) ((((syFloor + offsetY) * ((float) width)) + sxFloor + offsetX));
                            int p2 = (int) ((((syFloor + offsetY) * ((float) width)) + spxCeil + offsetX));
                            int p3 = (int) ((((spyCeil + offsetY) * ((float) width)) + sxFloor + offsetX));
                            int p4 = (int) ((((spyCeil + offsetY) * ((float) width)) + spxCeil + offsetX));
                            // bilinear interpolation between the four neighbouring samples, one
                            // 8-bit channel q of the packed ARGB pixels at a time
                            for (int q = 0; q < 4; q++) {
                                int s = 8 * q;
                                int c = (int) ((((float) ((bitmapArray[p2] >> s & 0xff) - (bitmapArray[p1] >> s & 0xff))) * fx) + ((float) (bitmapArray[p1] >> s & 0xff)) + ((((((float) ((bitmapArray[p4] >> s & 0xff) - (bitmapArray[p3] >> s & 0xff))) * fx) + ((float) (bitmapArray[p3] >> s & 0xff))) - ((((float) ((bitmapArray[p2] >> s & 0xff) - (bitmapArray[p1] >> s & 0xff))) * fx) + ((float) (bitmapArray[p1] >> s & 0xff)))) * fy));
                                // Clamping keeps c in 0..255, so shifting it by s cannot spill
                                // into the neighbouring channel.
                                if (c > 255) {
                                    c = 255;
                                } else if (c < 0) {
                                    c = 0;
                                }
                                // Clears only the 8 bits of channel s before OR-ing in c, leaving
                                // the pixel's other three channels intact.
                                bitmapArray2[offset] = bitmapArray2[offset] & ~(0xff << s) | c << s;
                            }

                        }
                    }
                }
            }
        }
        // Copies width by height pixels with stride width into the new ARGB_8888 output.
        output.setPixels(bitmapArray2, 0, width, 0, 0, width, height);

        return output;

    }
}
