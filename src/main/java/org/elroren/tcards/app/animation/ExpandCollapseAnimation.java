/*
 * Grows or shrinks a view by rewriting its layout params on every animation frame, so the parent
 * lays out again around the new height.
 */
package org.elroren.tcards.app.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes a view's layout height from one value to another over the given duration in ms.
 */
public class ExpandCollapseAnimation extends Animation {
	private final View view;
	private final int fromHeight;
	private final int toHeight;

	public ExpandCollapseAnimation(View view, int fromHeight, int toHeight, int duration) {
		this.view = view;
		this.fromHeight = fromHeight;
		this.toHeight = toHeight;
		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Linear blend of the two heights: going from 0 to 200 at interpolatedTime 0.25 gives 50,
		// with fractions dropped by the int cast.
		lp.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
		view.setLayoutParams(lp);
	}

	@Override
	public boolean willChangeBounds() {
		// Tells the framework that the view's bounds change while the animation runs.
		return true;
	}
}
