// Stand-in for the pull-to-refresh library's PullToRefreshBase: a vertical layout around a real
// refreshable view with a loading view at its start and end. Dragging past the start (or end) while
// the view is scrolled to it, as the mode allows, grows the loading view; releasing it past the
// threshold refreshes: the refresh listener is called and the loading view stays until
// onRefreshComplete. Every state change goes to the pull-event listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * The library's State also has MANUAL_REFRESHING and OVERSCROLLING, and its Mode has
     * MANUAL_REFRESH_ONLY; this stub has none of them.
     */
    public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final TextView header, footer;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START, currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private CharSequence lastUpdatedLabel;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnPullEventListener<T> onPullEventListener;
    private float downY;
    private boolean dragging;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = loadingView(context);
        footer = loadingView(context);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addLoadingViews(header, footer);
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Places the loading views; by default above and below the refreshable view. */
    protected void addLoadingViews(View header, View footer) {
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private static TextView loadingView(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.DKGRAY);
        v.setVisibility(GONE);
        return v;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                lastUpdatedLabel = label;
                updateLabel();
            }
        };
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Setting one kind of refresh listener leaves the other in place here, and refresh() then
        // calls only the OnRefreshListener. The library clears the other kind each time one is
        // set.
        onRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /** Starts a refresh in the current mode's direction, as a completed pull does. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored, and the loading view is always shown at once at the threshold
        // height; the library scrolls to it only when doScroll is true.
        if (state != State.REFRESHING) {
            refresh();
        }
    }

    public final void onRefreshComplete() {
        if (state == State.REFRESHING) {
            reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfReady(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                startDragIfReady(dy);
                if (dragging) {
                    int pull = (int) Math.max(0, (currentMode == Mode.PULL_FROM_START ? dy : -dy) / 2);
                    setState(pull >= threshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                    setLoadingHeight(currentMode == Mode.PULL_FROM_START ? header : footer, pull);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        refresh();
                    } else {
                        reset();
                    }
                }
                break;
        }
        return true;
    }

    private void startDragIfReady(float dy) {
        // A drag never starts during a refresh, but touches still reach the list, so it can
        // scroll. The library by default intercepts touches while refreshing.
        if (dragging || state == State.REFRESHING) {
            return;
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (dy > slop && mode.showHeaderLoadingLayout() && isReadyForPullStart()) {
            currentMode = Mode.PULL_FROM_START;
        } else if (dy < -slop && mode.showFooterLoadingLayout() && isReadyForPullEnd()) {
            currentMode = Mode.PULL_FROM_END;
        } else {
            return;
        }
        dragging = true;
    }

    private void refresh() {
        setState(State.REFRESHING);
        setLoadingHeight(currentMode == Mode.PULL_FROM_START ? header : footer, threshold);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void reset() {
        setState(State.RESET);
        setLoadingHeight(header, 0);
        setLoadingHeight(footer, 0);
    }

    private void setState(State newState) {
        if (state != newState) {
            state = newState;
            updateLabel();
            if (onPullEventListener != null) {
                onPullEventListener.onPullEvent(this, state, currentMode);
            }
        }
    }

    private void updateLabel() {
        boolean start = currentMode == Mode.PULL_FROM_START;
        String text = state == State.REFRESHING ? (start ? "正在刷新…" : "正在加载…")
                : state == State.RELEASE_TO_REFRESH ? (start ? "松开刷新" : "松开加载更多")
                : (start ? "下拉刷新" : "上拉加载更多");
        (start ? header : footer).setText(lastUpdatedLabel == null ? text : text + "\n" + lastUpdatedLabel);
    }

    /**
     * Heights change at once here, without the library's smooth scroll of the loading view.
     */
    private static void setLoadingHeight(View v, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = height;
        v.setLayoutParams(lp);
        v.setVisibility(height > 0 ? VISIBLE : GONE);
    }
}
