/*
 * Text view whose three constructors each load the Eras_Demi_ITC.ttf asset and apply it as the
 * typeface, so instances built from XML or from code show the same font.
 */
package com.dortenor.caricature.eraser;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SimpleFontTextview extends AppCompatTextView
{
  /**
   * A fresh Typeface is read from assets for every instance, and createFromAsset throws if the
   * asset is absent.
   */
  Typeface ttf;
  
  public SimpleFontTextview(Context context)
  {
    super(context);
    ttf = Typeface.createFromAsset(getResources().getAssets(), "Eras_Demi_ITC.ttf");
    setTypeface(ttf);
  }

  public SimpleFontTextview(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    ttf = Typeface.createFromAsset(getResources().getAssets(), "Eras_Demi_ITC.ttf");
    setTypeface(ttf);
  }

  public SimpleFontTextview(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    ttf = Typeface.createFromAsset(getResources().getAssets(), "Eras_Demi_ITC.ttf");
    setTypeface(ttf);
  }
}
