package org.elroren.tcards.app.mipush;

import android.app.Application;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Registers with Xiaomi push on start; the reg id comes back to MiPushReceiver.
 */
public class MiPushApplication extends Application {

	/** The app's id and key at the push service (placeholders: the stand-in takes any). */
	private static final String APP_ID = "tcards-app-id";
	private static final String APP_KEY = "tcards-app-key";

	@Override
	public void onCreate() {
		super.onCreate();
		MiPushClient.registerPush(this, APP_ID, APP_KEY);
	}
}
