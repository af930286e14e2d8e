package org.elroren.tcards.app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;

import org.elroren.tcards.app.application.MyApplication;

/**
 * 设备信息
 */
public class SystemInfo {

	/**
	 * The device's ANDROID_ID, sent to the server as deviceToken.
	 */
	public static String getDeviceId() {
		return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Status bar height in px: the top of the window's visible frame, or the system dimen when the
	 * window is not laid out yet.
	 */
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		if (frame.top > 0) {
			return frame.top;
		}
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
