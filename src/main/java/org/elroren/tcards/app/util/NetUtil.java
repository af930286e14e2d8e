/*
 * Reports network availability by reading a stored boolean from the default shared preferences,
 * giving false when the key is unset.
 */
package org.elroren.tcards.app.util;

import org.elroren.tcards.app.application.MyApplication;

/**
 * 网络工具类
 */
public class NetUtil {
	
	public static boolean isNetWorkAviliable() {
		return MyApplication.getInstance()
						.getDefaultSharedPreference().getBoolean("is_network_available", false);
	}
	
}
