/*
 * Declares decoding of the whole image at a Uri into one Bitmap.
 */
package com.dortenor.caricature.scale;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageDecoder {

    Bitmap decode(Context context, Uri uri) throws Exception;

}
