// Stand-in for SimpleCropView's CropImageView (not served here): the members the app calls, with
// the cropping done by the served edmodo cropper. getActualCropRect() (inherited) gives the crop
// rectangle in the bitmap's own pixels.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.edmodo.cropper.cropwindow.CropOverlayView;

import java.lang.reflect.Field;

public class CropImageView extends com.edmodo.cropper.CropImageView {

    public enum CropMode { FREE, RATIO_3_4 }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The edmodo view shrinks itself to the shown bitmap after measuring its children against
    // the whole space; measure them again at its own size so the frame lies over the bitmap.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    public void setCropMode(CropMode mode) {
        setFixedAspectRatio(mode != CropMode.FREE);
        if (mode == CropMode.RATIO_3_4) {
            setAspectRatio(3, 4);
        }
    }

    public Bitmap getCroppedBitmap() {
        return getCroppedImage();
    }

    public void setFrameColor(int color) {
        setOverlayPaintColor("mBorderPaint", color);
    }

    public void setHandleColor(int color) {
        setOverlayPaintColor("mCornerPaint", color);
    }

    // The edmodo overlay keeps its paints private.
    private void setOverlayPaintColor(String paintField, int color) {
        View overlay = findViewById(com.edmodo.cropper.R.id.CropOverlayView);
        try {
            Field field = CropOverlayView.class.getDeclaredField(paintField);
            field.setAccessible(true);
            ((Paint) field.get(overlay)).setColor(color);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        overlay.invalidate();
    }
}
