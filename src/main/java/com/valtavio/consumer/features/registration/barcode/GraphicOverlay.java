package com.valtavio.consumer.features.registration.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * View laid over the camera preview that draws the graphics added to it. Graphics are given in
 * preview coordinates and scaled to this view's size once setCameraInfo has been called.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
  public final Object lock = new Object();
  public int previewWidth;
  public int previewHeight;
  public float widthScaleFactor = 1.0f;
  public float heightScaleFactor = 1.0f;
  public final Set<T> graphics = new HashSet<>();

  /**
   * One item drawn on the overlay, such as the box around a detected barcode.
   */
  public abstract static class Graphic {
    public GraphicOverlay overlay;

    public Graphic(GraphicOverlay overlay) {
      this.overlay = overlay;
    }

    public abstract void draw(Canvas canvas);

    public float translateX(float x) {
      return x * overlay.widthScaleFactor;
    }

    public float translateY(float y) {
      return y * overlay.heightScaleFactor;
    }

    public void postInvalidate() {
      overlay.postInvalidate();
    }
  }

  public GraphicOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Adding the same graphic again has no effect.
   */
  public void add(T graphic) {
    synchronized (lock) {
      graphics.add(graphic);
    }
    postInvalidate();
  }

  public void remove(T graphic) {
    synchronized (lock) {
      graphics.remove(graphic);
    }
    postInvalidate();
  }

  /**
   * The preview size as shown on screen, so in portrait the camera's width and height swapped.
   */
  public void setCameraInfo(int previewWidth, int previewHeight) {
    synchronized (lock) {
      this.previewWidth = previewWidth;
      this.previewHeight = previewHeight;
    }
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    synchronized (lock) {
      if ((previewWidth != 0) && (previewHeight != 0)) {
        widthScaleFactor = (float) getWidth() / (float) previewWidth;
        heightScaleFactor = (float) getHeight() / (float) previewHeight;
      }

      for (Graphic graphic : graphics) {
        graphic.draw(canvas);
      }
    }
  }
}
