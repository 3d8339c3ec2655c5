/*
 * Decodes image files shrunk by powers of two to fit a bound: the screen for savePathtomap, or a
 * given box for decodeFile. A failed decode becomes an IOException in savePathtomap and null in
 * decodeFile.
 */
package com.galrino.imagepicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;

public class ImageUtils
{
  /**
   * Decodes the file at path, scaled down to no larger than the screen.
   */
  public static Bitmap savePathtomap(Context context, String path) throws IOException
  {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    Bitmap bitmap = decodeFile(path, dm.widthPixels, dm.heightPixels);
    if (bitmap == null)
    {
      throw new IOException("cannot decode " + path);
    }
    return bitmap;
  }

  /**
   * The file's picture, halved until it fits in maxWidth x maxHeight, or null when it is no
   * picture.
   */
  public static Bitmap decodeFile(String path, int maxWidth, int maxHeight)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // This first pass fills only outWidth and outHeight and decodes no pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    int sampleSize = 1;
    // For example, 4000x3000 into 1080x1920 tries 1 (4000 > 1080), then 2 (2000 > 1080), and stops
    // at 4, where 1000 and 750 both fit.
    while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight)
    {
      sampleSize *= 2;
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = sampleSize;
    return BitmapFactory.decodeFile(path, options);
  }
}
