/*
 * Keeps one CustomDialog that shows a message. The first show creates it, and later shows only
 * replace the text and reshow it. Hiding dismisses it and drops the reference, so the next show
 * builds a fresh dialog. The cancel flag takes effect only when the dialog is created.
 */
package org.elroren.tcards.app.widget;

import android.app.Activity;
import android.widget.TextView;

import org.elroren.tcards.app.R;

public class WaitDialog {
	public CustomDialog dialog = null;

	/**
	 * 显示等待对话框
	 */
	public void showDialog(Activity context, String message, Boolean cancle) {

		if (dialog == null) {
			dialog = new CustomDialog(context,
					R.layout.common_dialog, R.style.Theme_dialog);
			dialog.setCancelable(cancle); // 返回键是否可以消失
			dialog.setCanceledOnTouchOutside(false); // 点击外部是否可以消失
			TextView text = (TextView) dialog.findViewById(R.id.message);
			text.setText(message);
			dialog.show();
		} else {
			TextView text = (TextView) dialog.findViewById(R.id.message);
			text.setText(message);
			if (dialog.isShowing()) {
			} else {
				dialog.show();
			}
		}
	}

	/**
	 * 隐藏等待对话框
	 */
	public void hideDialog(Activity context) {
		if (dialog != null && dialog.isShowing()) {
			// Dismissal is skipped while the activity is finishing, but the reference below is
			// still cleared.
			if (context != null && !context.isFinishing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					dialog.hide();
				}
			}
			dialog = null;
		}
	}
}
