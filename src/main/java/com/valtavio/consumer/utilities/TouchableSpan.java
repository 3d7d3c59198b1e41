package com.valtavio.consumer.utilities;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span that draws in its pressed colours while LinkTouchMovementMethod holds it pressed,
 * and in its normal colours otherwise.
 */
public abstract class TouchableSpan extends ClickableSpan {
  public boolean mIsPressed;
  public int mNormalTextColor;
  public int mPressedTextColor;
  public int mNormalBackgroundColor;
  public int mPressedBackgroundColor;


  public TouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor,
                       int pressedBackgroundColor) {
    mNormalTextColor = normalTextColor;
    mPressedTextColor = pressedTextColor;
    mNormalBackgroundColor = normalBackgroundColor;
    mPressedBackgroundColor = pressedBackgroundColor;
  }


  /**
   * Takes effect the next time the text is drawn.
   */
  public void setPressed(boolean isPressed) {
    mIsPressed = isPressed;
  }


  @Override
  public void updateDrawState(TextPaint ds) {
    super.updateDrawState(ds);
    ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
    ds.bgColor = mIsPressed ? mPressedBackgroundColor : mNormalBackgroundColor;
  }
}
