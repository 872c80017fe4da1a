/*
 * Wraps one shared LocalImageLoader in static methods for showing local images in ImageViews. init
 * must run before any other method, since each of them uses the static instance, and a later init
 * replaces the loader and its cache. displayAlbumSmall picks which path to load and hands off to
 * display80ForDegree. That method loads the image with a per-call size-capped config and rotates
 * the result by the orientation read from the source image.
 */
package com.selmelia.weike.android.util.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.andframe.bigapple.bitmap.local.CacheBean;
import com.selmelia.andframe.bigapple.bitmap.local.LocalImageLoader;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.BitmapDisplayConfigManager;
import com.selmelia.weike.android.util.ImageUtils;

import java.io.File;

public abstract class LocalImageLoaderFace{

	private static LocalImageLoader instance;

	public static synchronized void init(Context context){
		// The anonymous subclass supplies cache entries that each hold a single Bitmap reference.
		instance = new LocalImageLoader(context) {

			protected CacheBean makeCacheBean() {
				return new CacheBean(){
					private Bitmap bm;
					public void setBitmap(Bitmap bm) {
						this.bm = bm;
					}

					public Bitmap getBitmap() {
						return bm;
					}
				};
			}
		};
		// The memory-cache share (0.3f) is set on the new instance right after construction,
		// before any display call can use it.
		instance.getLocalImageLoaderConfig().setMemCacheSizePercent(0.3f);
	}

	
	public static void clearCacheAll(){
		 instance.clearCacheAll();
	}

	public static Bitmap getBitmapFromCache(String url, BitmapDisplayConfig bitmapDisplayConfig){
		// A null or empty URL, or a missing config, returns null without asking the loader.
		if (Validators.isEmpty(url) || bitmapDisplayConfig == null){
			return null;
		}
		return instance.getBitmapFromCache(url, bitmapDisplayConfig);
	}

	public static void display(ImageView imageView, String url, BitmapDisplayConfig bitmapDisplayConfig){
		instance.display(imageView, url, bitmapDisplayConfig);
	}
	
	/**
	 * Picks the path to load: an empty url, or a url naming no existing file, falls back to
	 * sourcePath, and otherwise url is used. For example, a deleted thumbnail file means the
	 * source image is loaded instead. Rotation is always read from sourcePath.
	 */
	public static void displayAlbumSmall(final Context context, final ImageView imageView, final String url, final String sourcePath){
		if(Validators.isEmpty(url)) {
			display80ForDegree(context, imageView, sourcePath, sourcePath);
		} else {
			File file = new File(url);
			if(file.exists()) {
				display80ForDegree(context, imageView, url, sourcePath);
			} else {
				display80ForDegree(context, imageView, sourcePath, sourcePath);
			}
		}
	}
	
	// 缩略图显示80px
	public static void display80(ImageView imageView, String url){
		// This uses the shared preset from BitmapDisplayConfigManager, unlike display80ForDegree,
		// which builds its own config with a callback.
		instance.display(imageView, url, BitmapDisplayConfigManager.limit80pxConfig);
	}
	
	public static void display80ForDegree(final Context context, ImageView imageView, final String url, final String sourcePath){
		// A new config is built on every call because a callback holding this call's context and
		// sourcePath is attached to it.
		BitmapDisplayConfig limit80pxConfig = getLimit80dpConfig(context);
		limit80pxConfig.setImageLoadCallBack(new ImageLoadCallBack() {
			@Override
			public void loadFailed(ImageView imageView, BitmapDisplayConfig config) {
				imageView.setImageBitmap(config.getLoadFailedBitmap());
			}
			@Override
			public void loadCompleted(ImageView imageView, Bitmap bitmap,BitmapDisplayConfig config) {
				// 按原图的旋转角度纠正缩略图
				Uri uri = Uri.parse(sourcePath);
				// The degree comes from sourcePath parsed as a Uri, not from the path that was
				// actually loaded, so a thumbnail is turned to match its original.
				int degree = ImageUtils.getBitmapDegree(context, uri);
				bitmap = ImageUtils.rotateBitMap(bitmap, degree);
				// If rotation returns null, the image view keeps whatever it showed before.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		instance.display(imageView, url, limit80pxConfig);
	}
	
	private static BitmapDisplayConfig getLimit80dpConfig(final Context context) {
		BitmapDisplayConfig limit80pxConfig = new BitmapDisplayConfig();
		limit80pxConfig.setLoadingBitmap(BitmapDisplayConfigManager.loadingPic);
		limit80pxConfig.setLoadFailedBitmap(BitmapDisplayConfigManager.errorPic);
		limit80pxConfig.setShowOriginal(false);
		
		// Despite the 80 in the names, both the height and width caps are the 150dp dimension
		// converted to pixels and truncated to int.
		limit80pxConfig.setBitmapMaxHeight((int)context.getResources().getDimension(R.dimen.dimen150dp));
		limit80pxConfig.setBitmapMaxWidth((int)context.getResources().getDimension(R.dimen.dimen150dp));
		return limit80pxConfig;
	}
	
}
