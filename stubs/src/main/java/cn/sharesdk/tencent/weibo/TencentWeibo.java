// Stand-in for ShareSDK's TencentWeibo platform class: only its name, passed to ShareSDK.getPlatform.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
    public static final String NAME = "TencentWeibo";
}
