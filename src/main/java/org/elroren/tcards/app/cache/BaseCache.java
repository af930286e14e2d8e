package org.elroren.tcards.app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.elroren.tcards.app.application.MyApplication;

/**
 * One cached string per subclass: kept in the SharedPreferences file TAG under the key DATATAG,
 * both set by the subclass constructor.
 */
public class BaseCache {

	protected String TAG;
	protected String DATATAG;

	private SharedPreferences getPreferences() {
		return MyApplication.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	protected void setStr(String str) {
		getPreferences().edit().putString(DATATAG, str).commit();
	}

	/**
	 * null when nothing is stored.
	 */
	protected String getStr() {
		return getPreferences().getString(DATATAG, null);
	}

	public void clearData() {
		getPreferences().edit().remove(DATATAG).commit();
	}
}
