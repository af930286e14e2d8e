package org.elroren.tcards.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.IOException;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;

/**
 * Image loading over Universal-Image-Loader (MyApplication.getImageLoaderInstance()). A view's
 * R.id.width / R.id.height tags (any Number), when set, give the target size to decode to.
 */
public class ImageUtil {

	/**
	 * Shows url in the view. defaultRes (0 = none) is shown while loading and on failure;
	 * progress (may be null) is visible while the image loads.
	 */
	public static void setItemImageView(ImageView view, String url, int defaultRes, ImageScaleType scaleType,
			boolean cacheOnDisk, View progress) {
		display(view, url, options(defaultRes, scaleType, cacheOnDisk).build(), progress);
	}

	/**
	 * Runs processor on every load, after the memory cache (a cached bitmap is processed again).
	 */
	public static void setItemImageView(ImageView view, String url, int defaultRes, ImageScaleType scaleType,
			BitmapProcessor processor, boolean cacheOnDisk) {
		display(view, url, options(defaultRes, scaleType, cacheOnDisk).postProcessor(processor).build(), null);
	}

	/**
	 * Shows url with its corners rounded by radius px (180 on avatars: a circle).
	 */
	public static void setItemRoundImageView(ImageView view, String url, int defaultRes, ImageScaleType scaleType,
			int radius, boolean cacheOnDisk) {
		display(view, url, options(defaultRes, scaleType, cacheOnDisk)
				.displayer(new RoundedBitmapDisplayer(radius)).build(), null);
	}

	/**
	 * Drops url from the disk and the memory cache, so the next load reads it again.
	 */
	public static void deleteCacheImage(String uri) {
		ImageLoader loader = MyApplication.getInstance().getImageLoaderInstance();
		DiskCacheUtils.removeFromCache(uri, loader.getDiskCache());
		MemoryCacheUtils.removeFromCache(uri, loader.getMemoryCache());
	}

	/**
	 * Decodes path with options; with rotate, turns the picture upright by its EXIF orientation.
	 */
	public static Bitmap loadExifBitmap(String path, BitmapFactory.Options options, boolean rotate) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || !rotate) {
			return bitmap;
		}
		int degrees;
		switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		default:
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * A copy of bitmap with its corners rounded by px.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int px) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), px, px, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	private static DisplayImageOptions.Builder options(int defaultRes, ImageScaleType scaleType, boolean cacheOnDisk) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.imageScaleType(scaleType)
				.cacheInMemory(true)
				.cacheOnDisk(cacheOnDisk)
				.considerExifParams(true);
		if (defaultRes != 0) {
			builder.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
		}
		return builder;
	}

	private static void display(final ImageView view, String url, DisplayImageOptions options, final View progress) {
		ImageViewAware aware = new ImageViewAware(view) {
			@Override
			public int getWidth() {
				Object width = view.getTag(R.id.width);
				return width instanceof Number ? ((Number) width).intValue() : super.getWidth();
			}

			@Override
			public int getHeight() {
				Object height = view.getTag(R.id.height);
				return height instanceof Number ? ((Number) height).intValue() : super.getHeight();
			}
		};
		MyApplication.getInstance().getImageLoaderInstance().displayImage(url, aware, options,
				progress == null ? null : new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View v) {
						progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View v) {
						progress.setVisibility(View.GONE);
					}
				});
	}
}
