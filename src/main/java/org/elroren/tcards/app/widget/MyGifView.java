/*
 * Plays an animated image resource with android.graphics.Movie. The two-argument constructors
 * decode the movie and read only the image bounds, which are used for scaling. onDraw picks the
 * frame from the time elapsed since the first draw, scales the canvas and invalidates itself, so
 * drawing repeats as long as the view is shown. The three-argument constructor leaves movie null,
 * so onDraw skips playback.
 */
package org.elroren.tcards.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.util.SystemInfo;

public class MyGifView extends View {

	private Movie movie;
	private long movieStart;
	private Bitmap bitmap;
	private BitmapFactory.Options options;
	private float imageWidth, widthScale;
	private int imageHeight;
	private float heightScale;
	Matrix matrix;

	public MyGifView(Context mContext, int resID) {
		super(mContext);

		movie = decodeMovie(resID);

		options = new BitmapFactory.Options();

		// With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and
		// returns no pixels, so bitmap stays null.
		options.inJustDecodeBounds = true;

		bitmap = BitmapFactory.decodeResource(this.getResources(), resID,
				options);

		imageWidth = options.outWidth;
		imageHeight = options.outHeight;

		matrix = new Matrix();
	}

	public MyGifView(Context context, AttributeSet attrs) {

		super(context, attrs);
		movie = decodeMovie(R.raw.imge_welcome1);

		options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;

		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.raw.imge_welcome1, options);

		imageWidth = options.outWidth;
		imageHeight = options.outHeight;

		matrix = new Matrix();
	}

	public MyGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * The stream is closed in finally even if decoding throws; a failure to close is ignored.
	 */
	private Movie decodeMovie(int resID) {
		InputStream is = this.getResources().openRawResource(resID);
		try {
			return Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long curTime = SystemClock.uptimeMillis();

		// A movieStart of 0 marks the first draw, so playback time counts from then.
		if (movieStart == 0) {
			movieStart = curTime;
		}

		if (movie != null) {
			int duraction = movie.duration();

			// Loops through the animation: started at 1000 ms, now 3500 ms, with a duration of
			// 1000 ms gives frame time 500.
			int relTime = (int) ((curTime - movieStart) % duraction);
			movie.setTime(relTime);

			// API 21 及以上使用固定缩放比例，否则按画布大小等比缩放
			if(SystemInfo.getSDKVersionNumber() >= 21){
				// From API 21 the scale is a fixed 1.9 whatever the view size. Otherwise the
				// larger ratio makes the image cover the canvas: a 1080x1920 canvas and a 540x800
				// image give 2.0 and 2.4, so 2.4 is used and the width is cropped.
				matrix.setScale(1.9f, 1.9f);
			} else {
				widthScale = ((float) canvas.getWidth()) / (float) imageWidth;
				heightScale = ((float) canvas.getHeight()) / (float) imageHeight;
				float scale = widthScale > heightScale ? widthScale
						: heightScale;// 取宽高的缩放倍数中较大的一个
				matrix.setScale(scale, scale);
			}



			// setMatrix replaces the canvas's current transform rather than adding to it.
			canvas.setMatrix(matrix);
			movie.draw(canvas, 0, 0);
			// Requests the next frame right away, which keeps the animation running.
			invalidate();
		}

		super.onDraw(canvas);
	}
}
