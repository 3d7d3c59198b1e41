/*
 * Applies a font chosen by a code to spanned text. The font is set both when drawing and when
 * measuring, so measured widths match the drawn glyphs, and subpixel positioning is switched on in
 * both.
 */
package com.valtavio.consumer.utilities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.core.content.res.ResourcesCompat;

import com.valtavio.consumer.R;

public class TypefaceSpan extends MetricAffectingSpan {

  public Typeface mTypeface;


  /**
   * Only code 1 loads a font; any other value leaves mTypeface null, so setTypeface clears the
   * paint back to the default typeface.
   */
  public TypefaceSpan(Context context, int resId) {
    switch (resId) {
      // 1 selects the FontAwesome font
      case 1:
        mTypeface = ResourcesCompat.getFont(context, R.font.fontawesome);
        break;
    }
  }


  @Override
  public void updateDrawState(TextPaint drawState) {
    drawState.setTypeface(mTypeface);
    drawState.setFlags(drawState.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
  }


  @Override
  public void updateMeasureState(TextPaint measureState) {
    measureState.setTypeface(mTypeface);
    measureState.setFlags(measureState.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
  }
}
