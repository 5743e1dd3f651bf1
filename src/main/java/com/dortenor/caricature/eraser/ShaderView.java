/*
 * Draws a round preview in a top corner of the screen: a background bitmap, a circle filled with
 * the caller's paint, an outline of the current brush, and a scaled circle drawable on top. The
 * caller pushes paint, brush size, side and outline shape through updateShaderView, which stores
 * them and invalidates. onDraw then reads them together with the static EraserActivity.bgCircleBit
 * and DrawingView.MODE. Nothing beyond the image view's own drawing appears until a non-null paint
 * has been supplied with needToDraw set.
 */
package com.dortenor.caricature.eraser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import com.dortenor.caricature.ImageUtils;
import com.dortenor.caricature.R;

public class ShaderView extends AppCompatImageView {

    /**
     * Thin red stroke for the cross drawn through the brush centre in modes 2 and 3.
     */
    Paint linePaint = new Paint();
    /**
     * bitmapSize is the side of the preview square (150dp) and canvasSize (75dp) is about half of
     * it. canvasSize serves as both the circle's radius and its centre offset, so the circle fills
     * the square.
     */
    int canvasSize, bitmapSize;
    /**
     * shaderPaint stays null until updateShaderView sets it; while it is null, onDraw adds nothing
     * of its own.
     */
    private Paint borderPaint = null, shaderPaint = null;
    private Bitmap circleBitmap;
    private Context context;
    private int brushSize;
    /**
     * Full display width in pixels, used to place the preview against the right edge.
     */
    private int screenWidth;

    /**
     * isRectEnable picks a square brush outline over a round one outside modes 2 and 3; onLeft
     * picks the left or right corner.
     */
    private boolean isRectEnable = false, needToDraw = false, onLeft = false;

    public ShaderView(Context context) {
        super(context);
        initVariables(context);
    }

    public ShaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVariables(context);
    }

    public ShaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVariables(context);
    }

    /**
     * The context must be an Activity, or the cast below throws ClassCastException; every
     * constructor calls this, so the view cannot be built from a non-Activity context.
     */
    public void initVariables(Context context) {
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.bitmapSize = ImageUtils.dpToPx(context, 150);
        this.canvasSize = ImageUtils.dpToPx(context, 75);

        /*
         * Drawing the Cross on the paint box on Top.
         */

        this.linePaint.setColor(Color.RED);
        // The cross stroke is 1.5 times one dp in pixels, half of the border's 1.5 times two dp.
        this.linePaint.setStrokeWidth((float) (1.5 * ImageUtils.dpToPx(this.getContext(), 1)));

        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(Color.RED);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeJoin(Paint.Join.MITER);
        this.borderPaint.setStrokeWidth((float) (1.5 * ImageUtils.dpToPx(this.getContext(), 2)));
        this.circleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle1);
        // Scaled with filtering to the preview square so it lines up with the background and
        // circle drawn at the same origin.
        this.circleBitmap = Bitmap.createScaledBitmap(circleBitmap, this.bitmapSize, this.bitmapSize, true);
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layers are drawn back to front: background, paint-filled circle, brush marker, then the
        // frame drawable over everything.
        if (this.needToDraw && this.shaderPaint != null) {
            if (this.onLeft) {
                canvas.drawBitmap(EraserActivity.bgCircleBit, 0.0F, 0.0F, null);
                canvas.drawCircle(this.canvasSize, this.canvasSize, this.canvasSize, this.shaderPaint);

                // Modes 2 and 3 show a circle plus a cross whose arms span the brush diameter;
                // other modes show only a square or circle outline of radius brushSize.
                if ((DrawingView.MODE == 2) || (DrawingView.MODE == 3)) {
                    canvas.drawCircle(this.canvasSize, this.canvasSize, this.brushSize, this.borderPaint);
                    canvas.drawLine(this.canvasSize - this.brushSize, this.canvasSize,
                            this.canvasSize + this.brushSize, this.canvasSize, linePaint);
                    canvas.drawLine(this.canvasSize, this.canvasSize - this.brushSize,
                            this.canvasSize, this.canvasSize + this.brushSize, linePaint);
                } else {
                    if (isRectEnable) {
                        canvas.drawRect(this.canvasSize - this.brushSize, this.canvasSize - this.brushSize,
                                this.canvasSize + this.brushSize, this.canvasSize + this.brushSize, this.borderPaint);
                    } else {
                        canvas.drawCircle(this.canvasSize, this.canvasSize, this.brushSize, this.borderPaint);
                    }
                }
                canvas.drawBitmap(this.circleBitmap, 0.0F, 0.0F, null);
            } else {
                // On the right, the square starts at screenWidth - bitmapSize and the centre sits
                // at screenWidth - canvasSize. With a 1080 px screen and a 300 px square, that is
                // left 780 and centre x 930.
                canvas.drawBitmap(EraserActivity.bgCircleBit, this.screenWidth - bitmapSize, 0.0F, null);
                canvas.drawCircle(this.screenWidth - this.canvasSize,
                        this.canvasSize, this.canvasSize, this.shaderPaint);

                if ((DrawingView.MODE == 2) || (DrawingView.MODE == 3)) {
                    canvas.drawCircle(this.screenWidth - this.canvasSize,
                            this.canvasSize, this.brushSize, this.borderPaint);

                    canvas.drawLine(this.screenWidth - this.canvasSize - this.brushSize,
                            this.canvasSize, this.screenWidth - this.canvasSize + this.brushSize,
                            this.canvasSize, linePaint);

                    canvas.drawLine(this.screenWidth - this.canvasSize, this.canvasSize - this.brushSize,
                            this.screenWidth - this.canvasSize, this.canvasSize + this.brushSize, linePaint);
                } else {
                    if (isRectEnable) {
                        canvas.drawRect(this.screenWidth - this.canvasSize - this.brushSize,
                                this.canvasSize - this.brushSize, this.screenWidth - this.canvasSize
                                        + this.brushSize, this.canvasSize + this.brushSize, this.borderPaint);
                    } else {
                        canvas.drawCircle(this.screenWidth - this.canvasSize,
                                this.canvasSize, this.brushSize, this.borderPaint);
                    }
                }
                canvas.drawBitmap(this.circleBitmap, this.screenWidth - bitmapSize, 0.0F, null);
            }
        }
    }

    /**
     * All five values are stored before invalidating, so the next onDraw sees a consistent set;
     * passing needToDraw false hides the preview but keeps the paint.
     */
    public void updateShaderView(Paint paint, int brushSize,
                                 boolean needToDraw, boolean onLeft, boolean isRectEnable) {
        this.needToDraw = needToDraw;
        this.onLeft = onLeft;
        this.isRectEnable = isRectEnable;
        this.shaderPaint = paint;
        this.brushSize = brushSize;
        invalidate();
    }
}
