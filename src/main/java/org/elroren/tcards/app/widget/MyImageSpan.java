/*
 * An ImageSpan whose draw places the drawable at the line's top plus a spacing, instead of by
 * baseline. Most constructors set that spacing to half of the small_text_linespacing dimension,
 * read through the application instance. The (Drawable) and (Drawable, String) constructors leave
 * it at 0, so their image sits flush with the line top.
 */
package org.elroren.tcards.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;

public class MyImageSpan extends ImageSpan {

	
	   @SuppressWarnings("deprecation")
	public MyImageSpan(Drawable b, int verticalAlignment) {
		    super(b, verticalAlignment);
		    // The dimension comes from the application's resources, not from any context passed
		    // in.
		    spacing = MyApplication.getInstance().getResources().getDimension(R.dimen.small_text_linespacing)/2;
		}
		
		@SuppressWarnings("deprecation")
		public MyImageSpan(Context context, int resourceId, int verticalAlignment) {
		    super(context, resourceId, verticalAlignment);
		    spacing =  MyApplication.getInstance().getResources().getDimension(R.dimen.small_text_linespacing)/2;
		}

		@SuppressWarnings("deprecation")
		public MyImageSpan(Context context, Uri uri, int verticalAlignment) {
		    super(context, uri, verticalAlignment);
		    spacing = MyApplication.getInstance().getResources().getDimension(R.dimen.small_text_linespacing)/2;
		}

		public MyImageSpan(Drawable drawable, String source, int verticalAlignment) {
		    super(drawable, source, verticalAlignment);
		    spacing =  MyApplication.getInstance().getResources().getDimension(R.dimen.small_text_linespacing)/2;
		}

		public MyImageSpan(Drawable d) {
		    super(d);
		}

		public MyImageSpan(Context context, Bitmap b, int verticalAlignment) {
		    super(context, b, verticalAlignment);
		    spacing = MyApplication.getInstance().getResources().getDimension(R.dimen.small_text_linespacing)/2;
		}

		public MyImageSpan(Context context, Bitmap mBitmap) {
		    super(context, mBitmap);
		    spacing =MyApplication.getInstance().getResources().getDimension(R.dimen.small_text_linespacing)/2;
		}

		public MyImageSpan(Context context, Uri uri) {
		    super(context, uri);
		    spacing = MyApplication.getInstance().getResources().getDimension(R.dimen.small_text_linespacing)/2;
		}

		public MyImageSpan(Drawable drawable, String source) {
		    super(drawable, source);
		}

		public MyImageSpan(Context context, int resourceId) {
		    super(context, resourceId);
		    spacing = MyApplication.getInstance().getResources().getDimension(R.dimen.small_text_linespacing)/2;
		}
		
		/**
		 * Java runs this initializer before the rest of each constructor body, so the assignments
		 * in the constructors override it.
		 */
		float spacing = 0;

	    @Override
	    public void draw(Canvas canvas,CharSequence text,int start,int end,float x,int top,int y,int bottom,
	        Paint paint) {
	        Drawable b = getDrawable();
	        // save and restore keep the translation from carrying over to the rest of the line's
	        // drawing.
	        canvas.save();
	        
	        int transY = bottom - b.getBounds().bottom;//定义 下移距离 
	        transY = transY / 2;

	        float translateX=x;
	        // The offset is taken from the line top: a top of 100 and a spacing of 4 draw the
	        // image at y 104.
	        float translateY=top + spacing;
	        canvas.translate(translateX, translateY);//下移动
	        b.draw(canvas);
	        canvas.restore();
	    }

}
