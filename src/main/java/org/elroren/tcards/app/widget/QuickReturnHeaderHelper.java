package org.elroren.tcards.app.widget;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;

/**
 * Wraps a list layout in a FrameLayout and lays a header over its top. Scrolling slides the header
 * by changing its topMargin, which stays between -headerHeight (hidden) and 0 (fully shown).
 */
public class QuickReturnHeaderHelper implements
		ViewTreeObserver.OnGlobalLayoutListener {
    /** Tag for logging */
    protected static final String TAG = "QuickReturnHeaderHelper";

    /** Duration of the animation when a header is shown/hidden */
    private static final long ANIMATION_DURATION = 400L;

    private ViewGroup root;

    /** Layout params of the real header view */
    private FrameLayout.LayoutParams realHeaderLayoutParams;

    /** Current top of the real header */
    private int headerTop;

    /** Height of the header */
    private int headerHeight;

    /** Specifies if we are waiting to receive the height from the header */
    private boolean waitingForExactHeaderHeight = true;

    /** Reference to the real view of the header */
    public View realHeader;

    /** Views for intercepting scroll events */
    private ListView listView;
    private PullToRefreshListView pullToRefreshListView;
    private Context context;
    private int contentResId, headerResId, resId;
    private View convertView, headView;

    private LayoutInflater inflater;
    /** View that is used to intercept global layouts */
    private View dummyHeader;

    /** Direction of the last scroll event */
    private boolean scrollingUp;

    private View content;

    private int lastTop;

    /** Specifies if the header is currently snapped to its top or bottom */
    private boolean snapped = true;

    /** Animation that is being performed on the header */
    private Animation animation;

    /** Listener for the event of snapping or unsnapping the header */
    private OnSnappedChangeListener onSnappedChangeListener;

    /**
     * Listener that is used in the {@link #setOnSnappedChangeListener(OnSnappedChangeListener)}
     * method.
     */
    public interface OnSnappedChangeListener {
        public void onSnappedChange(boolean snapped);
    }

    public QuickReturnHeaderHelper(Context context,int contentResId, View convertView,int resId,int headerResId,View headView) {
        this.context=context;
        this.contentResId=contentResId;
        this.convertView=convertView;
        this.headerResId=headerResId;
        this.headView=headView;
        this.resId=resId;
    }

    public View createView(){
        inflater = LayoutInflater.from(context);
        if(convertView!=null){
            content=convertView;
        }else {
            content = inflater.inflate(contentResId, null);
        }
        if (headView!=null){
            realHeader=headView;;
        }else {
            realHeader = inflater.inflate(headerResId, null);
        }
        // Header height is 100 times getScale(); for example, a scale of 3.0 gives 300 px.
        realHeaderLayoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(int)(MyApplication.getInstance().getScale()*100));
        realHeaderLayoutParams.gravity=Gravity.TOP;
        int width =View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height =View.MeasureSpec.makeMeasureSpec(realHeaderLayoutParams.height, View.MeasureSpec.EXACTLY);
        realHeader.measure(width, height);
        // Starting value only; onGlobalLayout replaces it with the dummy header's laid-out height
        // the first time that height is positive.
        headerHeight = realHeader.getMeasuredHeight();
        View lv = content.findViewById(resId);
        // Only the PullToRefreshListView path registers the scroll observer and the global layout
        // listener. A plain ListView gets the container but no header movement.
        if (lv instanceof PullToRefreshListView) {
            pullToRefreshListView = (PullToRefreshListView) lv;
            listView = pullToRefreshListView.getRefreshableView();
            ListViewScrollObserver observer = new ListViewScrollObserver(pullToRefreshListView);
            observer.setOnScrollUpAndDownListener(new ListViewScrollObserver.OnListViewScrollListener() {
                @Override
                public void onScrollUpDownChanged(int delta, int scrollHeight, boolean isFirstVisibleItem) {
                    onNewScroll(delta);
                    // Snapped is true only when headerTop equals the scroll height reported by the
                    // observer.
                    snap(headerTop == scrollHeight);
                    // While the first list item is at position 0, the header is hidden with GONE
                    // rather than moved.
                    if(((ListView)pullToRefreshListView.getRefreshableView()).getFirstVisiblePosition()==0){
                        realHeader.setVisibility(View.GONE);
                    }else {
                        realHeader.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onScrollIdle() {
                    QuickReturnHeaderHelper.this.onScrollIdle();
                }
            });
            pullToRefreshListView.setOnScrollListener2(observer);
            pullToRefreshListView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        } else  {
            listView = (ListView) lv;
        }
        // With no list found, createListView is skipped and createView returns null.
        if (listView != null) {
            createListView();
        }
        return root;
    }

    public void setOnSnappedChangeListener(OnSnappedChangeListener onSnapListener) {
        this.onSnappedChangeListener = onSnapListener;
    }

    /**
     * Builds the container holding the content and the floating header.
     */
    private void createListView() {
        // Content is added before the header, so the header draws on top. The FrameLayout params
        // with Gravity.TOP pin it to the top edge.
        root = (FrameLayout) inflater.inflate(R.layout.qrh__listview_container, null);
        root.addView(content);
        root.addView(realHeader, realHeaderLayoutParams);

        dummyHeader = new View(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
        dummyHeader.setLayoutParams(params);
    }

    public void onScrollIdle() {
        // Acts only when the header is partly shown. With headerHeight 200, a top of -50 is
        // finished; a top of -200 or a snapped header is left alone.
        if (!snapped && headerTop <= 0 && headerTop > -headerHeight) {
            // The direction of the last non-zero scroll decides whether to finish hiding or
            // showing.
            if (scrollingUp) {
                hideHeader();
            } else {
                showHeader();
            }
        }
    }

    /**
     * Show the header.
     */
    public void showHeader() {
        if(pullToRefreshListView.getRefreshableView().getFirstVisiblePosition()==0){
            realHeader.setVisibility(View.GONE);
        }else {
            animateHeader(headerTop, 0);
        }

    }

    /**
     * Hide the header.
     */
    public void hideHeader() {
        animateHeader(headerTop, -headerHeight);
    }

    /**
     * Animates the header to a specified top position.
     *
     * @param startTop The top starting location for the header.
     * @param endTop The top ending location for the header.
     */
    private void animateHeader(final float startTop, final float endTop) {
        Log.v(TAG, "animateHeader");
        // Only one animation may write headerTop at a time.
        cancelAnimation();
        final float deltaTop = endTop - startTop;
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // headerTop is updated on every frame, so an interrupted animation leaves a valid
                // intermediate position that onNewScroll continues from.
                headerTop = (int) (startTop + deltaTop * interpolatedTime);
                realHeaderLayoutParams.topMargin = headerTop;
                realHeader.setLayoutParams(realHeaderLayoutParams);
            }
        };
        // Duration scales with distance. A full headerHeight takes 400 ms and half takes 200 ms.
        // Hiding gives a negative deltaTop, hence the abs.
        long duration = (long) ((deltaTop / headerHeight) * ANIMATION_DURATION);
        animation.setDuration(Math.abs(duration));
        realHeader.startAnimation(animation);
    }

    /**
     * Cancel the current animation on the header.
     */
    private void cancelAnimation() {
        if (animation != null) {
            realHeader.clearAnimation();
            animation = null;
        }
    }

    /**
     * Called when a new scroll event occurs.
     *
     * @param delta The change in vertical space.
     */
    private void onNewScroll(int delta) {
        // A new scroll stops any running animation so the finger position wins.
        cancelAnimation();

        // The delta is clamped so headerTop stays in [-headerHeight, 0]. With headerHeight 200:
        // top -30 and delta 50 becomes 30, ending at 0. Top -180 and delta -50 becomes -20, ending
        // at -200.
        if (delta > 0) {
            // Scrolling the header up
            if (headerTop + delta > 0) { // New header position is past its limit
                delta = -headerTop;
            }
        } else if (delta < 0) {
            // Scrolling the header down
            if (headerTop + delta < -headerHeight) { // New header position is past its limit
                delta = -(headerHeight + headerTop);
            }
        } else {
            // A zero delta leaves scrollingUp and the position untouched.
            return;
        }

        // True when the header moved toward -headerHeight, so onScrollIdle then finishes hiding
        // it.
        scrollingUp = (delta < 0);
        Log.v(TAG, "delta=" + delta);

        headerTop += delta;
        // Skips a relayout when clamping left the position unchanged.
        if (realHeaderLayoutParams.topMargin != headerTop) {
            realHeaderLayoutParams.topMargin = headerTop;
            Log.v(TAG, "topMargin=" + headerTop);
            realHeader.setLayoutParams(realHeaderLayoutParams);
        }
    }

    /**
     * Called when snapped changes.
     *
     * @param newValue The new value.
     */
    private void snap(boolean newValue) {
        // The listener fires only on an actual change, not on every scroll event.
        if (snapped != newValue) {
            snapped = newValue;

            if (onSnappedChangeListener != null) {
                onSnappedChangeListener.onSnappedChange(snapped);
            }
            Log.v(TAG, "snapped=" + snapped);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Takes the height only once; later layouts do not change headerHeight.
        if (waitingForExactHeaderHeight && dummyHeader.getHeight() > 0) {
            headerHeight = dummyHeader.getHeight();
            waitingForExactHeaderHeight = false;

            ViewGroup.LayoutParams params = dummyHeader.getLayoutParams();
            params.height = headerHeight;
            dummyHeader.setLayoutParams(params);

        }
    }
}
