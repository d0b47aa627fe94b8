package com.fenvilin.smart.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

public class BitMapUtil {

	/**
	 * Pictures decoded by getBitmap, keyed by file path and requested size, held up to an eighth of the heap.
	 */
	private static LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static void clearCache() {
		mCache.evictAll();
	}

	/**
	 * Recycles the view's bitmap and takes the picture out of the view.
	 */
	public static void clearImgMemory(ImageView imgView) {
		if (imgView == null) {
			return;
		}
		Drawable drawable = imgView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		imgView.setImageBitmap(null);
		if (drawable != null) drawable.setCallback(null);
	}

	/**
	 * Decodes the picture file scaled down to about width x height; null when it can't be read.
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		String key = path + "|" + width + "x" + height;
		Bitmap bitmap = mCache.get(key);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (width > 0 && height > 0
				&& opts.outWidth / (sampleSize * 2) >= width && opts.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap != null) {
			mCache.put(key, bitmap);
		}
		return bitmap;
	}

	public static void setBitMap(ImageView imgView, int resId) {
		imgView.setImageBitmap(BitmapFactory.decodeResource(imgView.getResources(), resId));
	}
}
