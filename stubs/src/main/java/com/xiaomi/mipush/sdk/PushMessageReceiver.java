// Stand-in for Xiaomi push's PushMessageReceiver: the app's receiver (action
// com.xiaomi.mipush.RECEIVE_MESSAGE) gets the command results and pass-through messages MiPushClient broadcasts.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_COMMAND = "com.xiaomi.mipush.extra.COMMAND";
    public static final String EXTRA_MESSAGE = "com.xiaomi.mipush.extra.MESSAGE";

    /**
     * Callbacks run here synchronously inside onReceive on the main thread; the SDK documents its
     * receiver callbacks as running off the UI thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage message = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND);
        if (message != null && MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
            onReceiveRegisterResult(context, message);
        }
        MiPushMessage pushed = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (pushed != null) {
            onReceivePassThroughMessage(context, pushed);
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {}

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {}
}
