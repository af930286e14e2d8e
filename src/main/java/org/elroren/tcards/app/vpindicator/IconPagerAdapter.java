package org.elroren.tcards.app.vpindicator;

/**
 * 名片点点分布
 *
 */
public interface IconPagerAdapter {
    /**
     * Get Icon Resource ID
     */
    int getIconResId(int index);
    
    // From PagerAdapter

    int getCount();
}
