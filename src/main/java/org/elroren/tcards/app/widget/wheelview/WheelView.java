/*
 * Vertical picker wheel that draws a WheelAdapter's items around a centre band and turns with
 * touch. Drags call doScroll directly, while flings start the Scroller, whose per-frame movement
 * computeScroll also feeds into doScroll. doScroll turns each whole item height of pixel offset
 * into a setCurrentItem call, which notifies the changing listeners and copies the index into a
 * NumericWheelAdapter. When a fling ends or a drag is released, settle scrolls the remaining
 * offset to the nearest item.
 */
package org.elroren.tcards.app.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing five items of a WheelAdapter, the selected one in the middle between
 * two lines. Dragging or flinging turns it; when it stops it settles on the nearest item.
 * Changing listeners hear every change of the selected index.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem;
	private String label = "";
	/** Pixel shift of the items from their rest position; positive moves them down. */
	private int offset;
	private int lastScrollerY;
	private final int itemHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();


	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		// Each row is twice the text size tall; measuring, drawing and the offset-to-item
		// conversion all use this height.
		itemHeight = (int) (textPaint.getTextSize() * 2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling or settle so the finger takes over.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous y minus the current y, so negating it moves the items
				// down as the finger moves down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollerY = 0;
				// The fling starts at 0 with nearly unbounded limits; computeScroll only uses the
				// change between frames, and doScroll clamps at the ends.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		offset = 0;
		// Keeps the index in range when the new adapter is shorter; an empty adapter gives index
		// 0.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		pushCurrentItem();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// An index past the end or equal to the current one returns at once, so listeners only
		// hear real changes.
		if (index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		pushCurrentItem();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void pushCurrentItem() {
		if (adapter instanceof NumericWheelAdapter) {
			((NumericWheelAdapter) adapter).current = currentItem;
		}
	}

	/**
	 * Moves the items by dy pixels, turning whole item heights into a change of the selected
	 * index; the wheel does not move past its first or last item.
	 */
	private void doScroll(int dy) {
		if (adapter == null) {
			return;
		}
		offset += dy;
		// With itemHeight 40 at item 5, dy 50 gives offset 50, items 1, target 4, leaving offset
		// 10; division truncates toward zero, so offset -50 gives target 6 and offset -10.
		int items = offset / itemHeight;
		int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - items));
		offset -= (currentItem - target) * itemHeight;
		setCurrentItem(target);
		// At either end the clamped target leaves the offset in place; zeroing it keeps the items
		// from being pulled past the first or last item.
		if ((currentItem == 0 && offset > 0) || (currentItem == adapter.getItemsCount() - 1 && offset < 0)) {
			offset = 0;
		}
		invalidate();
	}

	/**
	 * Settles on the nearest item.
	 */
	private void settle() {
		if (offset == 0) {
			return;
		}
		int delta = -offset;
		// Past half an item the scroll runs on to the neighbour: offset 30 of 40 gives delta 10,
		// making 40, which doScroll turns into one item; offset 15 gives delta -15, back to rest.
		if (Math.abs(offset) > itemHeight / 2) {
			delta = offset > 0 ? itemHeight - offset : -itemHeight - offset;
		}
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, delta, SETTLE_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// The scroller reports absolute positions, so only the step since the last frame goes
			// to doScroll.
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
			if (scroller.isFinished()) {
				// A finished fling hands over to settle; when the settle scroll finishes, the
				// offset is 0 and settle returns at once.
				settle();
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// A release the detector does not consume, such as the end of a plain drag, settles here;
		// a fling settles later from computeScroll.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			settle();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		// ascent is negative, so this shift puts the text's vertical middle on y.
		float textShift = -(textPaint.ascent() + textPaint.descent()) / 2;
		// One extra row on each side is drawn so rows sliding in with the offset appear before
		// they reach the edge.
		for (int i = currentItem - VISIBLE_ITEMS / 2 - 1; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
			if (i < 0 || i >= adapter.getItemsCount()) {
				continue;
			}
			textPaint.setColor(i == currentItem ? 0xFF222222 : 0xFF999999);
			float y = centerY + (i - currentItem) * itemHeight + offset + textShift;
			canvas.drawText(adapter.getItem(i) + label, getWidth() / 2f, y, textPaint);
		}
	}
}
