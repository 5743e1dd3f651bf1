package com.dortenor.caricature;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger. With two fingers it scales the view when zoom is
 * enabled and turns it when rotation is enabled. Positions are taken in screen coordinates, so
 * the view's own transform doesn't feed back into the gesture.
 */
public class MultiTouchListener implements View.OnTouchListener {

    public interface TouchCallbackListener {
        /** A touch started on the view. */
        void onTouchCallback(View view);

        /** The last finger left the view. */
        void onTouchUpCallback(View view);
    }

    private boolean zoomEnabled = false;
    private boolean rotationEnabled = false;
    private TouchCallbackListener touchCallbackListener;

    private float lastX, lastY;
    private float startSpacing, startAngle, startScale, startRotation;

    public MultiTouchListener enableZoom(boolean enable) {
        zoomEnabled = enable;
        return this;
    }

    public MultiTouchListener enableRotation(boolean enable) {
        rotationEnabled = enable;
        return this;
    }

    public void setOnTouchCallbackListener(TouchCallbackListener listener) {
        touchCallbackListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (touchCallbackListener != null) {
                    touchCallbackListener.onTouchCallback(view);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event);
                startAngle = angle(event);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down takes over the drag from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getRawX(stays);
                lastY = event.getRawY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (zoomEnabled && startSpacing > 0) {
                        float scale = startScale * spacing(event) / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    if (rotationEnabled) {
                        view.setRotation(startRotation + angle(event) - startAngle);
                    }
                } else {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchCallbackListener != null) {
                    touchCallbackListener.onTouchUpCallback(view);
                }
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getRawX(1) - event.getRawX(0), event.getRawY(1) - event.getRawY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getRawY(1) - event.getRawY(0), event.getRawX(1) - event.getRawX(0)));
    }
}
