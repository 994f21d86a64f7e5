/*
 * A horizontal thumbnail strip. One LinearLayout child holds every view the adapter makes, and
 * each view is wired to clear all highlights and report its index when clicked. initDatas rebuilds
 * the strip from scratch. Listeners should be set before calling it, because the first-image
 * report fires once, during that call.
 */
package com.hh80.sfsy.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A strip of thumbnails from a HorizontalScrollViewAdapter.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface CurrentImageChangeListener {
		void onCurrentImgChanged(int position, View viewIndicator);
	}

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	private CurrentImageChangeListener mListener;
	private OnItemClickListener mOnClickListener;
	/**
	 * HorizontalScrollView accepts only one direct child, so the thumbnails go into this container
	 * instead.
	 */
	private LinearLayout mContainer;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		addView(mContainer);
	}

	public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
		mListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnClickListener = listener;
	}

	/**
	 * Fills the strip from the adapter and reports the first photo as the current one.
	 */
	public void initDatas(HorizontalScrollViewAdapter adapter) {
		mContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied into a final local so that each click handler reports its own index, not the
			// final loop value.
			final int position = i;
			View view = adapter.getView(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int j = 0; j < mContainer.getChildCount(); j++) {
						// Colour 0 is fully transparent, clearing any background from every
						// thumbnail, including the one clicked.
						mContainer.getChildAt(j).setBackgroundColor(0);
					}
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v, position);
					}
				}
			});
			mContainer.addView(view);
		}
		if (adapter.getCount() > 0 && mListener != null) {
			// Reported only when there is at least one photo and a listener is set; clicks go to
			// the item-click listener, never to this one.
			mListener.onCurrentImgChanged(0, mContainer.getChildAt(0));
		}
	}
}
