package com.galrino.imagepicker.utils;

import java.util.List;

/**
 * 专门用来存储图片目录的实体
 *
 */
public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
