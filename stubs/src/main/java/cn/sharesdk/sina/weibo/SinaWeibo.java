// Stand-in for ShareSDK's SinaWeibo platform class: only its name, passed to ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
