/*
 * Declares a decoder that init prepares from a Uri, returning a Point, and that decodeRegion then
 * reads in rectangles at a sample size.
 */
package com.dortenor.caricature.scale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ImageRegionDecoder {

    Point init(Context context, Uri sourceUri) throws Exception;

    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();

}
