/*
 * Carries one decoded picture for the selection; getBitmap returns null until setBitmap is called.
 */
package com.galrino.imagepicker.utils;

import android.graphics.Bitmap;

/**
 * A selected picture, decoded.
 */
public class ImageItem {
  private Bitmap bitmap;

  public Bitmap getBitmap() {
    return bitmap;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }
}
