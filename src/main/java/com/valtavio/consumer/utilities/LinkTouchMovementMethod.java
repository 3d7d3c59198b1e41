/*
 * Tracks which touchable span a finger is pressing in a TextView. While the finger is down, that
 * span is marked pressed and its text is selected. The state is cleared when the finger moves off
 * the span or the gesture ends. onTouchEvent calls getPressedSpan to map each touch to a span and
 * keeps the result in mPressedSpan between the down, move and final events of one gesture.
 * getInstance hands out one lazily created shared instance, so every TextView using it shares that
 * field.
 */
package com.valtavio.consumer.utilities;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {
  public static LinkTouchMovementMethod sInstance;
  public TouchableSpan mPressedSpan;


  /**
   * Converts view coordinates to layout coordinates by subtracting the total padding and adding
   * the scroll, e.g. x 50 with left padding 10 and scrollX 0 becomes 40. It then finds the
   * character offset at that line and position. Returns the first span covering that offset, or
   * null when none does.
   */
  public final TouchableSpan getPressedSpan(TextView textView, Spannable text, MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    x -= textView.getTotalPaddingLeft();
    y -= textView.getTotalPaddingTop();
    x += textView.getScrollX();
    y += textView.getScrollY();
    Layout layout = textView.getLayout();
    int line = layout.getLineForVertical(y);
    int off = layout.getOffsetForHorizontal(line, x);
    TouchableSpan[] link = text.getSpans(off, off, TouchableSpan.class);
    TouchableSpan touchedSpan = null;
    if (link.length > 0) {
      touchedSpan = link[0];
    }
    return touchedSpan;
  }


  @Override
  public boolean onTouchEvent(TextView textView, Spannable text, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      mPressedSpan = getPressedSpan(textView, text, event);
      if (mPressedSpan != null) {
        mPressedSpan.setPressed(true);
        Selection.setSelection(text, text.getSpanStart(mPressedSpan),
            text.getSpanEnd(mPressedSpan));
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      TouchableSpan touchedSpan = getPressedSpan(textView, text, event);
      // Leaving the span cancels the press; moving back onto it in the same gesture does not press
      // it again, because mPressedSpan is then null.
      if (mPressedSpan != null && touchedSpan != mPressedSpan) {
        mPressedSpan.setPressed(false);
        mPressedSpan = null;
        Selection.removeSelection(text);
      }
    } else {
      if (mPressedSpan != null) {
        mPressedSpan.setPressed(false);
        super.onTouchEvent(textView, text, event);
      }
      mPressedSpan = null;
      Selection.removeSelection(text);
    }
    // Every event is consumed, including touches that hit no span.
    return true;
  }


  public static LinkTouchMovementMethod getInstance() {
    if (sInstance == null) {
      sInstance = new LinkTouchMovementMethod();
    }
    return sInstance;
  }
}
