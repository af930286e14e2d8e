/*
 * Adds no behaviour to ViewPager; it only provides the constructor that layout inflation calls.
 */
package org.elroren.tcards.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the zoomable large pictures.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
