package org.elroren.tcards.app.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Scroll listener for a PullToRefreshListView that reports each vertical scroll step in pixels
 * (positive when the content moves down) and when scrolling comes to rest.
 */
public class ListViewScrollObserver implements AbsListView.OnScrollListener {

	public interface OnListViewScrollListener {
		/**
		 * @param delta change of the content's top since the last call
		 * @param scrollPosition sum of all deltas, 0 at the start of the list
		 * @param isFirstVisibleItem whether the list's first row is the first one shown
		 */
		void onScrollUpDownChanged(int delta, int scrollPosition, boolean isFirstVisibleItem);

		void onScrollIdle();
	}

	private final ListView listView;
	private OnListViewScrollListener listener;
	private int lastFirstVisibleItem = -1;
	private int lastTop;
	private int lastHeight;
	private int scrollPosition;

	public ListViewScrollObserver(PullToRefreshListView pullToRefreshListView) {
		this.listView = pullToRefreshListView.getRefreshableView();
	}

	public void setOnScrollUpAndDownListener(OnListViewScrollListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && listener != null) {
			listener.onScrollIdle();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = listView.getChildAt(0);
		if (first == null) {
			return;
		}
		int top = first.getTop();
		int height = first.getHeight();
		if (lastFirstVisibleItem == -1) {
			lastFirstVisibleItem = firstVisibleItem;
			lastTop = top;
			lastHeight = height;
			return;
		}
		int delta;
		if (firstVisibleItem == lastFirstVisibleItem) {
			delta = top - lastTop;
		} else if (firstVisibleItem > lastFirstVisibleItem) {
			// The old first row has left the top; the new first row was just below it.
			delta = top - (lastTop + lastHeight);
		} else {
			// A new row came in above the old first row.
			delta = top + height - lastTop;
		}
		scrollPosition += delta;
		lastFirstVisibleItem = firstVisibleItem;
		lastTop = top;
		lastHeight = height;
		if (delta != 0 && listener != null) {
			listener.onScrollUpDownChanged(delta, scrollPosition, firstVisibleItem == 0);
		}
	}
}
