package org.elroren.tcards.app.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog with the given theme whose content is set from a layout at once, so callers can look up
 * its views before show().
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layout, int style) {
		super(context, style);
		setContentView(layout);
	}
}
