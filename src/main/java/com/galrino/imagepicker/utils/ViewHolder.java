/*
 * Caches the views of one inflated grid cell. The holder is stored as the root view's tag, so get
 * returns the same holder when the grid recycles that view, and getView looks up each child id
 * only once.
 */
package com.galrino.imagepicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Keeps the views of one grid cell, found once.
 */
public class ViewHolder
{
  /**
   * Thumbnails are decoded to fit a 200x200-pixel box, halved as ImageUtils.decodeFile does.
   */
  private static final int THUMBNAIL_SIZE = 200;

  private final SparseArray<View> mViews = new SparseArray<View>();
  private View mConvertView;

  private ViewHolder(Context context, ViewGroup parent, int layoutId)
  {
    mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
    // get depends on this tag: a recycled convertView must have been inflated by this class for
    // the cast to hold.
    mConvertView.setTag(this);
  }

  public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId)
  {
    if (convertView == null)
    {
      return new ViewHolder(context, parent, layoutId);
    }
    return (ViewHolder) convertView.getTag();
  }

  public View getConvertView()
  {
    return mConvertView;
  }

  public View getView(int viewId)
  {
    View view = mViews.get(viewId);
    if (view == null)
    {
      view = mConvertView.findViewById(viewId);
      mViews.put(viewId, view);
    }
    return view;
  }

  public ViewHolder setImageResource(int viewId, int drawableId)
  {
    ((ImageView) getView(viewId)).setImageResource(drawableId);
    return this;
  }

  /**
   * Shows the picture of the file at path, scaled down; a file that is no picture leaves the view
   * as it was.
   */
  public ViewHolder setImageByUrl(int viewId, String path)
  {
    // The file is decoded on the calling thread each time the cell is bound.
    Bitmap bitmap = ImageUtils.decodeFile(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
    if (bitmap != null)
    {
      ((ImageView) getView(viewId)).setImageBitmap(bitmap);
    }
    return this;
  }
}
