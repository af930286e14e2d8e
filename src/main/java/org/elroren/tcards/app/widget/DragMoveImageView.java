package org.elroren.tcards.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.elroren.tcards.app.application.MyApplication;

public class DragMoveImageView extends ImageView {

	public float currentX = 40, currentY = 50;

	public DragMoveImageView(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/** 处理拖动事件 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While moving, the view is laid out as a square of screen width / 2.5 centered on the
		// finger position in parent coordinates; a 1080 px screen gives a 432 px side.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			float width = MyApplication.getInstance().getScreenWidth() / 2.5f;
			float x = getLeft() + event.getX(), y = getTop() + event.getY();
			layout((int) (x - width / 2), (int) (y - width / 2),
					(int)  (x + width / 2),(int) (y + width / 2));

			invalidate();
		}
		// Every event is consumed, which includes ACTION_DOWN, so later move events keep arriving.
		return true;
	}

}
