/*
 * Frame layout that keeps itself square. It gives its height the same value it was given for its
 * width.
 */
package com.dortenor.caricature;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomSquareFrameLayout extends FrameLayout {
    public CustomSquareFrameLayout(Context context) {
        super(context);
    }

    public CustomSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec,widthMeasureSpec);
    }
    
    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh) {
        // Forwards the width in place of the height, so anything reacting to the size change sees
        // a square.
        super.onSizeChanged(w, w, oldw, oldh);
    }
}
