// Stand-in for ShareSDK's entry class: needs no setup; hands out a stand-in Platform by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {}

    public static Platform getPlatform(String name) {
        return new Platform();
    }
}
