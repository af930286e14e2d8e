package org.elroren.tcards.app.widget.wheelview;

/**
 * Wheel items for the whole numbers from min to max inclusive. The wheel showing this adapter
 * keeps its selected index here, so getValues() gives the picked number.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int min;
	private final int max;
	/** Index of the selected item, set by the WheelView. */
	int current;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		return Integer.toString(min + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(Integer.toString(min).length(), Integer.toString(max).length());
	}

	/**
	 * The selected value as text.
	 */
	public String getValues() {
		return getItem(current);
	}
}
