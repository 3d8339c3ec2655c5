/*
 * Fills a grid with image file names from one directory and shows each cell's image from dirPath
 * plus "/" plus the name. Tapping a cell toggles its selection. Selections are kept in two static
 * lists shared by every adapter instance: full paths, and ImageItems holding decoded bitmaps.
 * Because the lists are static, choices made in one directory remain when another directory's
 * adapter is built. The number of selections is capped by ImagePicker.maxNum.
 */
package com.galrino.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.raldevio.iriseandroid.R;
import com.galrino.imagepicker.utils.CommonAdapter;
import com.galrino.imagepicker.utils.ImageItem;
import com.galrino.imagepicker.utils.ImageUtils;
import com.galrino.imagepicker.utils.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String> {

	/**
	 * Entry i here and entry i in mSelectedImageV describe the same image, so adds and removes
	 * must touch both lists together.
	 */
	public static ArrayList<String> mSelectedImage = new ArrayList<String>();

	public static ArrayList<ImageItem> mSelectedImageV = new ArrayList<ImageItem>();

	private String mDirPath;

	public Context contextV;

	public int picW;
	public int picH;

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath)
	{
		super(context, mDatas, itemLayoutId);
		this.contextV = context;
		this.mDirPath = dirPath;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		picW = dm.widthPixels;
		picH = dm.heightPixels;
	}

	@Override
	public void convert(ViewHolder helper, final String item)
	{
		// Each cell starts at the placeholder and unselected look. The end of convert reapplies
		// the selected look only when its path is in mSelectedImage.
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

		mImageView.setColorFilter(null);
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				System.out.println("mSelectedImage.size()===" + mSelectedImage.size());
				
				if (mSelectedImage.contains(mDirPath + "/" + item))
				{
					
					// The index is read before the path is removed, so the ImageItem at the same
					// position can be dropped from the parallel list.
					int index = mSelectedImage.indexOf(mDirPath + "/"+ item);
					
					mSelectedImage.remove(mDirPath + "/" + item);
					mSelectedImageV.remove(mSelectedImageV.get(index));

					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				} else
				{
					// With maxNum 9 and nine images already chosen, a tenth tap only shows a toast
					// naming the limit and changes nothing.
					if(mSelectedImage.size() >= ImagePicker.maxNum){
						Toast.makeText(contextV, "不得超过"+ImagePicker.maxNum+"张",
								1000).show();
					}else{
						mSelectedImage.add(mDirPath + "/" + item);
						try
						{
							// Decodes the bitmap on the click itself, before the cell is marked
							// selected.
							Bitmap bp = ImageUtils.savePathtomap(contextV, (mDirPath + "/" + item));
							ImageItem im = new ImageItem();
							im.setBitmap(bp);
							mSelectedImageV.add(im);
						} catch (IOException e)
						{
							e.printStackTrace();
							// A picture that can't be decoded stays unselected, so both lists keep in step.
							mSelectedImage.remove(mDirPath + "/" + item);
							return;
						}
						mSelect.setImageResource(R.drawable.pictures_selected);
						mImageView.setColorFilter(Color.parseColor("#77000000"));
					}
				}

			}
		});
		// Restores the selected look for paths chosen earlier, for example when a directory is
		// shown again.
		if (mSelectedImage.contains(mDirPath + "/" + item))
		{
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}
	}

}
