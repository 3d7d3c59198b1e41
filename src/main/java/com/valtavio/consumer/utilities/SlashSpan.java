/*
 * Draws a span's text followed by " / " and reports a width of the text plus one slash and two
 * spaces, so layout reserves room for the added characters; e.g. "A" is drawn as "A / ".
 */
package com.valtavio.consumer.utilities;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class SlashSpan extends ReplacementSpan {

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                   int top, int y, int bottom, Paint paint) {
    CharSequence subString = text.subSequence(start, end);
    subString = subString + " / ";
    canvas.drawText(subString.toString(), x, y, paint);
  }


  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end,
                     Paint.FontMetricsInt fm) {
    float answer = paint.measureText("/", 0, 1) + (2 * paint.measureText(" ", 0, 1)) + paint.measureText(text, start, end);
    return (int) (answer);
  }
}
