/*
 * Builds one square thumbnail ImageView per photo on demand, which
 * MyHorizontalScrollView.initDatas adds to its strip. The images load asynchronously through the
 * shared ImageLoader, so getView returns before the picture appears.
 */
package com.hh80.sfsy.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hh80.sfsy.EcmobileApp;
import com.hh80.sfsy.protocol.PHOTO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A thumbnail a photo, for MyHorizontalScrollView.
 */
public class HorizontalScrollViewAdapter {
	private Context mContext;
	private List<PHOTO> mDatas;

	public HorizontalScrollViewAdapter(Context context, List<PHOTO> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
	}

	public int getCount() {
		return mDatas.size();
	}

	public View getView(int position) {
		ImageView view = new ImageView(mContext);
		// Converts 56 dp to pixels: a density of 2.0 gives 112 px squares, and the cast truncates
		// any fraction.
		int size = (int) (56 * mContext.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		// Padding is in raw pixels, not dp, so it does not scale with density.
		view.setPadding(4, 4, 4, 4);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Relies on the ImageLoader being initialised in EcmobileApp.onCreate and on its in-memory
		// options; only the thumb URL is used.
		ImageLoader.getInstance().displayImage(mDatas.get(position).thumb, view, EcmobileApp.options);
		return view;
	}
}
