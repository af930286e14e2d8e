// Stand-in for the pull-to-zoom part of the pull-to-refresh library (modified copy): a layout around a
// real scrolling view whose header holds a zoom view with a header view over it. Dragging down while
// the view is at its top stretches the header (onPullZooming); releasing restores it (onPullZoomEnd).
// Subclasses report scrolling of the content as onPushZooming.
package com.handmark.pulltorefresh.zoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToZoomBase<T extends View> extends LinearLayout {
    public interface OnPullZoomListener {
        void onPullZooming(float newScrollValue);

        void onPushZooming(float newScrollValue);

        void onPullZoomEnd();
    }

    private final T rootView;
    protected final FrameLayout headerContainer;
    private View zoomView, headerView;
    protected OnPullZoomListener onPullZoomListener;
    private float downY;
    private boolean zooming;
    private int restingHeight, restingParamsHeight;

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context);
        rootView = createRootView(context);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRootView(Context context);

    protected abstract boolean isReadyForPullStart();

    public T getPullRootView() {
        return rootView;
    }

    public void setZoomView(View view) {
        if (zoomView != null) {
            headerContainer.removeView(zoomView);
        }
        zoomView = view;
        headerContainer.addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            headerContainer.removeView(headerView);
        }
        headerView = view;
        headerContainer.addView(view);
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        onPullZoomListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            zooming = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startZoomIfReady(ev.getY() - downY);
        }
        return zooming;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                startZoomIfReady(dy);
                if (zooming) {
                    float pull = Math.max(0, dy / 2);
                    setHeaderHeight(restingHeight + (int) pull);
                    if (onPullZoomListener != null) {
                        onPullZoomListener.onPullZooming(-pull);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (zooming) {
                    zooming = false;
                    // The header jumps straight back to its resting height, whereas the library's
                    // pull-to-zoom list animates it back over a short time.
                    setHeaderHeight(restingParamsHeight);
                    if (onPullZoomListener != null) {
                        onPullZoomListener.onPullZoomEnd();
                    }
                }
                break;
        }
        return true;
    }

    private void startZoomIfReady(float dy) {
        if (!zooming && dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && isReadyForPullStart()
                && headerContainer.getLayoutParams() != null) {
            zooming = true;
            restingHeight = headerContainer.getHeight();
            restingParamsHeight = headerContainer.getLayoutParams().height;
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }
}
