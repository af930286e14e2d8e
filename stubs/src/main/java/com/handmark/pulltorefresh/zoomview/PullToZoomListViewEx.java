// Stand-in for the pull-to-zoom list of the pull-to-refresh library (modified copy): a real ListView
// whose first row is the zoom header; scrolling the list away from its top reports how far the
// header has moved as onPushZooming.
package com.handmark.pulltorefresh.zoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToZoomListViewEx extends PullToZoomBase<ListView> implements AbsListView.OnScrollListener {
    private AbsListView.OnScrollListener onScrollListener;

    public PullToZoomListViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        getPullRootView().addHeaderView(headerContainer);
        getPullRootView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRootView(Context context) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        return list;
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams params) {
        headerContainer.setLayoutParams(params);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getPullRootView();
        return list.getFirstVisiblePosition() == 0 && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This only reports the movement. The library's pull-to-zoom list also shifts the header's
        // content for a parallax effect as the list scrolls up, which this stub does not do.
        if (onPullZoomListener != null && firstVisibleItem == 0 && headerContainer.getParent() != null) {
            onPullZoomListener.onPushZooming(-headerContainer.getTop());
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
