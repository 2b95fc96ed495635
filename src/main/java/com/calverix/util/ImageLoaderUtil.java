/*
 * Displays images from URLs through the shared Universal Image Loader with memory and disk
 * caching, either plain or clipped to a circle. The loader is set up with default settings the
 * first time either method runs, using the application context.
 */
package com.calverix.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class ImageLoaderUtil {
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	/**
	 * Copies the caching settings from options and changes only the displayer, so both kinds of
	 * image share the same cache rules.
	 */
	private static final DisplayImageOptions circleOptions = new DisplayImageOptions.Builder()
			.cloneFrom(options).displayer(new CircleBitmapDisplayer()).build();

	public static void setImageLader(Context context, ImageView imageView, String url) {
		loader(context).displayImage(url, imageView, options);
	}

	public static void setCircleImageLader(Context context, ImageView imageView, String url) {
		loader(context).displayImage(url, imageView, circleOptions);
	}

	/**
	 * Every display call goes through here, so callers never need to set up the loader themselves;
	 * the application context keeps the loader from holding on to an Activity.
	 */
	private static ImageLoader loader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		return loader;
	}
}
