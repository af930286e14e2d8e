// Stand-in for Xiaomi push's MiPushClient (a push service): registerPush makes a random reg id and
// broadcasts the register result to the app's own PushMessageReceiver; pausePush does nothing.
// pushPassThroughMessage plays the service pushing one pass-through message to that receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage message = new MiPushCommandMessage(COMMAND_REGISTER,
                Collections.singletonList(UUID.randomUUID().toString().replace("-", "")), 0);
        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .setPackage(context.getPackageName()).putExtra(PushMessageReceiver.EXTRA_COMMAND, message));
    }

    public static void pushPassThroughMessage(Context context, String content) {
        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .setPackage(context.getPackageName()).putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(content)));
    }

    public static void pausePush(Context context, String category) {}
}
