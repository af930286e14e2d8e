// Stand-in for the pull-to-refresh library's PullToRefreshListView: wraps a real ListView whose first
// row is the start loading view and whose last row is the end loading view (so data rows start at
// position 1, as in the library).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {
    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected void addLoadingViews(View header, View footer) {
        getRefreshableView().addHeaderView(frame(header), null, false);
        getRefreshableView().addFooterView(frame(footer), null, false);
    }

    private View frame(View loadingView) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        return frame;
    }
}
