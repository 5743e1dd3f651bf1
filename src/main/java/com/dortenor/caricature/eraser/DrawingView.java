package com.dortenor.caricature.eraser;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dortenor.caricature.R;

import java.util.ArrayList;

/**
 * Eraser canvas. MODE is 0 zoom (touches go to the parent), 1 erase, 2 auto, 3 lasso, 4 restore.
 * Every action is kept as a small record in bitmap pixels; undo replays the kept records over the
 * original bitmap, so memory grows with touch points, not with bitmap copies.
 */
public class DrawingView extends AppCompatImageView implements View.OnTouchListener {

    public static int MODE = 0;

    public interface UndoRedoListener {
        void enableUndo(boolean flag, int undoCount);

        void enableRedo(boolean flag, int redoCount);
    }

    public interface ActionListener {
        /** 0 on touch down, 1 on touch up. */
        void onAction(int action);

        /** The mode of the finished action, or 5 when a lasso path has closed. */
        void onActionCompleted(int mode);
    }

    /** One action: a brush stroke (mode 1, 4), an auto touch (2) or a lasso cut (3). */
    private static class Action {
        int mode, threshold;
        float radius;
        boolean rect, inside;
        ArrayList<PointF> pts = new ArrayList<PointF>();
    }

    public ProgressDialog pd;
    private Bitmap bitmap, orgBit;
    private Canvas canvas;
    private ArrayList<Action> actions = new ArrayList<Action>();
    // how many actions are applied; the ones after them can be redone
    private int curIndx = 0;
    private Action current, pendingLasso;
    // offset and radius are in dp on screen, the threshold is the largest channel difference
    private int offset = 0, radius = 20, threshold = 30;
    private float scale = 1;
    private boolean rectBrush = false, touching = false;
    private Matrix toView = new Matrix(), toBitmap = new Matrix();
    private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG), restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShaderView shaderView;
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;

    public DrawingView(Context context) {
        super(context);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.RED);
    }

    /** Works on a mutable copy: the caller may recycle bm. Clears the undo history. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        orgBit = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        canvas = new Canvas(bitmap);
        actions.clear();
        curIndx = 0;
        pendingLasso = null;
        super.setImageBitmap(bitmap);
    }

    public Bitmap getFinalBitmap() {
        return bitmap;
    }

    public void enableTouchClear(boolean value) {
        setOnTouchListener(value ? this : null);
    }

    /** A lasso path that still waits for its inside/outside choice is dropped. */
    public void setMODE(int mode) {
        MODE = mode;
        pendingLasso = null;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void enableRectBrush(boolean value) {
        rectBrush = value;
    }

    public boolean isRectBrushEnable() {
        return rectBrush;
    }

    /** The parent's zoom; brush size and offset stay the same on screen. */
    public void updateOnScale(float scale) {
        this.scale = scale;
    }

    public void setShaderView(ShaderView shaderView) {
        this.shaderView = shaderView;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /** Cuts the closed lasso path: clears inside it, or everything outside it. */
    public void enableInsideCut(boolean inside) {
        if (pendingLasso != null) {
            pendingLasso.inside = inside;
            apply(pendingLasso);
            addAction(pendingLasso);
            pendingLasso = null;
            invalidate();
            if (actionListener != null) actionListener.onActionCompleted(3);
        }
    }

    /** When the last action is an auto touch, it is done again at the current threshold. */
    public void updateThreshHold() {
        if (curIndx > 0 && actions.get(curIndx - 1).mode == 2) {
            Action a = actions.get(curIndx - 1);
            a.threshold = threshold;
            curIndx--;
            rebuild();
            curIndx++;
            runAuto(a, false);
        }
    }

    public void undoChange() {
        if (curIndx > 0) {
            curIndx--;
            rebuild();
            notifyUndoRedo();
            invalidate();
        }
    }

    public void redoChange() {
        if (curIndx < actions.size()) {
            apply(actions.get(curIndx));
            curIndx++;
            notifyUndoRedo();
            invalidate();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float density = getResources().getDisplayMetrics().density;
        float[] p = {event.getX(), event.getY() - offset * density / scale};
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // bitmap pixels -> view: the drawable's size, then the image matrix
                Drawable d = getDrawable();
                toView.set(getImageMatrix());
                toView.preScale((float) d.getIntrinsicWidth() / bitmap.getWidth(),
                        (float) d.getIntrinsicHeight() / bitmap.getHeight());
                toView.invert(toBitmap);
                toBitmap.mapPoints(p);
                pendingLasso = null;
                current = new Action();
                current.mode = MODE;
                current.threshold = threshold;
                current.rect = rectBrush;
                current.radius = toBitmap.mapRadius(radius * density / scale);
                current.pts.add(new PointF(p[0], p[1]));
                if (MODE == 1 || MODE == 4) stamp(current, p[0], p[1]);
                touching = true;
                if (actionListener != null) actionListener.onAction(0);
                break;
            case MotionEvent.ACTION_MOVE:
                toBitmap.mapPoints(p);
                PointF last = current.pts.get(current.pts.size() - 1);
                if (MODE == 1 || MODE == 4) stampLine(current, last, p[0], p[1]);
                // auto keeps only where the target is when the finger lifts
                if (MODE == 2) current.pts.clear();
                current.pts.add(new PointF(p[0], p[1]));
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (actionListener != null) actionListener.onAction(1);
                if (MODE == 1 || MODE == 4) {
                    addAction(current);
                    if (actionListener != null) actionListener.onActionCompleted(MODE);
                } else if (MODE == 2) {
                    runAuto(current, true);
                } else if (MODE == 3 && current.pts.size() > 2) {
                    pendingLasso = current;
                    if (actionListener != null) actionListener.onActionCompleted(5);
                }
                if (shaderView != null) shaderView.updateShaderView(null, 0, false, false, false);
                invalidate();
                return true;
            default:
                return false;
        }
        updateShader(event, current.pts.get(current.pts.size() - 1));
        invalidate();
        return true;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        Action lasso = pendingLasso != null ? pendingLasso : touching && MODE == 3 ? current : null;
        if (!touching && lasso == null) return;
        c.save();
        c.concat(toView);
        if (lasso != null) c.drawPath(lassoPath(lasso), linePaint);
        if (touching) {
            PointF pt = current.pts.get(current.pts.size() - 1);
            float r = current.radius;
            if (current.rect && (MODE == 1 || MODE == 4)) {
                c.drawRect(pt.x - r, pt.y - r, pt.x + r, pt.y + r, linePaint);
            } else {
                c.drawCircle(pt.x, pt.y, r, linePaint);
            }
            if (MODE == 2 || MODE == 3) {
                c.drawLine(pt.x - r, pt.y, pt.x + r, pt.y, linePaint);
                c.drawLine(pt.x, pt.y - r, pt.x, pt.y + r, linePaint);
            }
        }
        c.restore();
    }

    /** Magnifier: the bitmap around the brush at twice its size on screen, away from the finger. */
    private void updateShader(MotionEvent event, PointF pt) {
        if (shaderView == null) return;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        boolean onLeft = event.getRawX() > screenWidth / 2;
        float k = 2 * toView.mapRadius(1) * scale;
        float cx = onLeft ? shaderView.canvasSize : screenWidth - shaderView.canvasSize;
        Matrix m = new Matrix();
        m.setScale(k, k);
        m.postTranslate(cx - pt.x * k, shaderView.canvasSize - pt.y * k);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(m);
        Paint paint = new Paint();
        paint.setShader(shader);
        shaderView.updateShaderView(paint, (int) (current.radius * k), true, onLeft, rectBrush);
    }

    private void addAction(Action a) {
        while (actions.size() > curIndx) actions.remove(actions.size() - 1);
        actions.add(a);
        curIndx++;
        notifyUndoRedo();
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.enableUndo(curIndx > 0, curIndx);
            undoRedoListener.enableRedo(curIndx < actions.size(), actions.size() - curIndx);
        }
    }

    /** The original with the first curIndx actions done again. */
    private void rebuild() {
        int w = orgBit.getWidth(), h = orgBit.getHeight();
        int[] px = new int[w * h];
        orgBit.getPixels(px, 0, w, 0, 0, w, h);
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < curIndx; i++) apply(actions.get(i));
    }

    private void apply(Action a) {
        if (a.mode == 2) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] px = new int[w * h];
            bitmap.getPixels(px, 0, w, 0, 0, w, h);
            floodClear(px, w, a);
            bitmap.setPixels(px, 0, w, 0, 0, w, h);
        } else if (a.mode == 3) {
            Path path = lassoPath(a);
            path.setFillType(a.inside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
            canvas.drawPath(path, clearPaint);
        } else {
            PointF first = a.pts.get(0);
            stamp(a, first.x, first.y);
            for (int i = 1; i < a.pts.size(); i++) stampLine(a, a.pts.get(i - 1), a.pts.get(i).x, a.pts.get(i).y);
        }
    }

    /** The auto fill runs off the UI thread behind pd; its pixels are set back on the UI thread. */
    private void runAuto(final Action a, final boolean isNew) {
        final int w = bitmap.getWidth(), h = bitmap.getHeight();
        final int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        pd = ProgressDialog.show(getContext(), "", getContext().getString(R.string.processing_image), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                floodClear(px, w, a);
                post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap.setPixels(px, 0, w, 0, 0, w, h);
                        if (isNew) addAction(a);
                        pd.dismiss();
                        invalidate();
                        if (actionListener != null) actionListener.onActionCompleted(2);
                    }
                });
            }
        }).start();
    }

    /**
     * Clears the 4-connected area around the touched pixel whose channels each differ from it by
     * at most the threshold. Cleared pixels are transparent, so they are never visited twice.
     */
    private static void floodClear(int[] px, int w, Action a) {
        int x0 = (int) a.pts.get(0).x, y0 = (int) a.pts.get(0).y;
        if (x0 < 0 || y0 < 0 || x0 >= w || y0 >= px.length / w) return;
        int seed = px[y0 * w + x0];
        if (Color.alpha(seed) == 0) return;
        int[] stack = new int[px.length];
        int n = 0;
        stack[n++] = y0 * w + x0;
        px[y0 * w + x0] = 0;
        while (n > 0) {
            int i = stack[--n], x = i % w;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, i - w, i + w};
            for (int j : next) {
                if (j >= 0 && j < px.length && near(px[j], seed, a.threshold)) {
                    px[j] = 0;
                    stack[n++] = j;
                }
            }
        }
    }

    private static boolean near(int c, int seed, int t) {
        return Color.alpha(c) != 0 && Math.abs(Color.red(c) - Color.red(seed)) <= t
                && Math.abs(Color.green(c) - Color.green(seed)) <= t
                && Math.abs(Color.blue(c) - Color.blue(seed)) <= t;
    }

    private static Path lassoPath(Action a) {
        Path path = new Path();
        path.moveTo(a.pts.get(0).x, a.pts.get(0).y);
        for (int i = 1; i < a.pts.size(); i++) path.lineTo(a.pts.get(i).x, a.pts.get(i).y);
        path.close();
        return path;
    }

    /** Stamps the brush every pixel from the last point to (x, y). */
    private void stampLine(Action a, PointF from, float x, float y) {
        float dx = x - from.x, dy = y - from.y;
        int steps = Math.max(1, (int) Math.ceil(Math.hypot(dx, dy)));
        for (int i = 1; i <= steps; i++) stamp(a, from.x + dx * i / steps, from.y + dy * i / steps);
    }

    /** Erase clears, restore paints the original back through EraserActivity.patternBMPshader. */
    private void stamp(Action a, float x, float y) {
        Paint paint = clearPaint;
        if (a.mode == 4) {
            restorePaint.setShader(EraserActivity.patternBMPshader);
            paint = restorePaint;
        }
        float r = a.radius;
        if (a.rect) {
            canvas.drawRect(x - r, y - r, x + r, y + r, paint);
        } else {
            canvas.drawCircle(x, y, r, paint);
        }
    }
}
