// Stand-in for ShareSDK's WechatFavorite platform class: only its name, passed to ShareSDK.getPlatform.
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
    public static final String NAME = "WechatFavorite";
}
