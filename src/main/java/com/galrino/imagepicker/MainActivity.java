/*
 * Lists the device's pictures grouped by folder, shows one folder at a time in a grid, and answers
 * the pending plug-in call with the chosen pictures. onCreate reads the media store once through
 * getImages, which fills the folder list and the folder-to-names map; showFolder and the folder
 * dialog both read from these. The selection lives in static lists on MyAdapter, so it outlasts a
 * folder switch. confirm turns the selection into JSON as Base64 JPEGs or as paths, as
 * ImagePicker.outputType says. It then answers through ImagePicker's stored callback and clears
 * the lists.
 */
package com.galrino.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galrino.imagepicker.utils.ImageBucket;
import com.galrino.imagepicker.utils.ImageItem;
import com.raldevio.iriseandroid.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * The picker screen: the phone's pictures folder by folder, the largest folder first.
 */
public class MainActivity extends Activity {

  private GridView mGridView;
  private TextView mChooseDir;
  private TextView mImageCount;

  /**
   * Each folder's bucketName is its path.
   */
  private List<ImageBucket> mImageFolders = new ArrayList<ImageBucket>();
  /**
   * Maps each folder path to the bare file names found in it, in the media store's date-modified
   * order. Its keys are exactly the bucketNames held in mImageFolders.
   */
  private HashMap<String, List<String>> mFolderImages = new HashMap<String, List<String>>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    mGridView = findViewById(R.id.id_gridView);
    mChooseDir = findViewById(R.id.id_choose_dir);
    mImageCount = findViewById(R.id.id_total_count);

    // getImages sorts the largest folder first, so the screen opens on it. With no pictures at
    // all, the grid stays empty and the labels keep their layout text.
    getImages();
    if (mImageFolders.size() > 0) {
      showFolder(mImageFolders.get(0));
    }

    mChooseDir.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The names are built in mImageFolders order, so the dialog's which index picks the
        // matching bucket. A folder at /x/DCIM with three pictures shows as "DCIM (3)".
        String[] names = new String[mImageFolders.size()];
        for (int i = 0; i < names.length; i++) {
          ImageBucket bucket = mImageFolders.get(i);
          names[i] = new File(bucket.bucketName).getName() + " (" + bucket.count + ")";
        }
        new AlertDialog.Builder(MainActivity.this).setItems(names, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            showFolder(mImageFolders.get(which));
          }
        }).show();
      }
    });

    findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirm();
      }
    });
  }

  /**
   * Groups the media store's pictures by folder.
   */
  private void getImages() {
    // Only the file path column is read, oldest modification first. A null cursor leaves both
    // collections empty.
    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED);
    if (cursor == null) {
      return;
    }
    while (cursor.moveToNext()) {
      File file = new File(cursor.getString(0));
      String dir = file.getParent();
      if (!mFolderImages.containsKey(dir)) {
        mFolderImages.put(dir, new ArrayList<String>());
        ImageBucket bucket = new ImageBucket();
        bucket.bucketName = dir;
        mImageFolders.add(bucket);
      }
      mFolderImages.get(dir).add(file.getName());
    }
    cursor.close();
    for (ImageBucket bucket : mImageFolders) {
      bucket.count = mFolderImages.get(bucket.bucketName).size();
    }
    Collections.sort(mImageFolders, new Comparator<ImageBucket>() {
      @Override
      public int compare(ImageBucket a, ImageBucket b) {
        // Counts sort in descending order: for counts 3 and 1 this returns 1 - 3 = -2, so the
        // larger folder comes first. Collections.sort is stable, so folders with equal counts keep
        // the order in which they were first seen.
        return b.count - a.count;
      }
    });
  }

  private void showFolder(ImageBucket bucket) {
    // Each switch gets a new adapter. The selection survives because it is held in MyAdapter's
    // static lists, not in the adapter.
    mGridView.setAdapter(new MyAdapter(this, mFolderImages.get(bucket.bucketName), R.layout.grid_item,
        bucket.bucketName));
    mChooseDir.setText(new File(bucket.bucketName).getName());
    mImageCount.setText(bucket.count + "");
  }

  /**
   * Answers the page with the selection, then clears it for the next call.
   */
  private void confirm() {
    JSONArray result = new JSONArray();
    if (ImagePicker.outputType == 1) {
      // outputType 1 re-encodes each selected bitmap as a Base64 JPEG within maxSize kilobytes;
      // size 50, for example, gives a cap of 51200 bytes. Any other value answers with the file
      // paths.
      for (ImageItem item : MyAdapter.mSelectedImageV) {
        result.put(toBase64Jpeg(item.getBitmap(), ImagePicker.maxSize * 1024));
      }
    } else {
      for (String path : MyAdapter.mSelectedImage) {
        result.put(path);
      }
    }
    // Both lists are static, so without this the next picker would open with this selection
    // already made.
    MyAdapter.mSelectedImage.clear();
    MyAdapter.mSelectedImageV.clear();
    ImagePicker.callbackContextV.success(result);
    finish();
  }

  /**
   * A JPEG of at most maxBytes, the quality lowered step by step until it fits.
   */
  private static String toBase64Jpeg(Bitmap bitmap, int maxBytes) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int quality = 100;
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
    // Each pass lowers quality by 10 and encodes again from scratch. The loop stops at quality 10
    // whatever the size, so a picture still larger than maxBytes is returned at that quality.
    while (out.size() > maxBytes && quality > 10) {
      quality -= 10;
      out.reset();
      bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
    }
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
  }
}
