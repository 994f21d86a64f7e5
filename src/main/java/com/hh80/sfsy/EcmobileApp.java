/*
 * Sets up image loading once, at app start. It publishes shared display options that cache images
 * in memory and initialises the ImageLoader singleton with its default configuration.
 */
package com.hh80.sfsy;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class EcmobileApp extends Application {
	public static DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		// options is static and null until onCreate runs; HorizontalScrollViewAdapter passes it to
		// displayImage.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
