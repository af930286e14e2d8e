package org.elroren.tcards.app.mipush;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.elroren.tcards.app.application.MyApplication;

/**
 * Xiaomi push receiver: keeps the reg id of a successful registration in MyApplication.mRegId,
 * which login and registration send to the server, and hands a pass-through message's type (its
 * content, e.g. "chat") on to the open screens.
 */
public class MiPushReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		List<String> arguments = message.getCommandArguments();
		if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0
				&& arguments != null && !arguments.isEmpty()) {
			MyApplication.getInstance().mRegId = arguments.get(0);
		}
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		MyApplication.broadcastCustomIntent(true, message.getContent());
	}
}
