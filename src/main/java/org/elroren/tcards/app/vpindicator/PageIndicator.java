package org.elroren.tcards.app.vpindicator;

import android.support.v4.view.ViewPager;

/**
 * Follows a ViewPager and takes its page change callbacks itself; they can be forwarded to a
 * listener that is set.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
