// Stand-in for the pull-to-zoom scroll view of the pull-to-refresh library (modified copy): a real
// ScrollView holding the zoom header above the content view; its scroll offset is reported as
// onPushZooming.
package com.handmark.pulltorefresh.zoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullToZoomScrollViewEx extends PullToZoomBase<ScrollView> {
    private LinearLayout column;
    private View contentView;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        column.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected ScrollView createRootView(Context context) {
        ScrollView scroll = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (onPullZoomListener != null) {
                    onPullZoomListener.onPushZooming(t);
                }
            }
        };
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(column);
        return scroll;
    }

    public void setHeaderViewSize(int width, int height) {
        headerContainer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    public void setScrollContentView(View view) {
        if (contentView != null) {
            column.removeView(contentView);
        }
        contentView = view;
        column.addView(view);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getPullRootView().getScrollY() == 0;
    }
}
