/*
 * An EditText that draws a blue line along its bottom edge on top of the normal drawing. The
 * stroke width is 1.5 times the application's scale.
 */
package org.elroren.tcards.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;

public class LineEditText extends EditText
{
	private Paint mPaint;
	public LineEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint = new Paint();
		float lineWitsh = 1.5f* MyApplication.getInstance().getScale();
		mPaint.setStrokeWidth(lineWitsh); // 线的宽度
		mPaint.setStyle(Paint.Style.STROKE);	
		mPaint.setColor(getResources().getColor(R.color.blue)); // 画笔的颜色
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Drawn after super, so it lies over the field's content, on the last pixel row (height -
		// 1).
		canvas.drawLine(0, getHeight() - 1,
				getWidth() - 1, getHeight() - 1, mPaint);
	}  

}
