/*
 * Holds app-wide static settings: a log tag, a debug switch, and a server host that the
 * tcards.server system property can override. The host is joined into baseUrl once, at class
 * initialization, so reassigning server later leaves baseUrl unchanged.
 */
package org.elroren.tcards.app.config;

/**
 * 全局配置
 * 服务器地址
 * 调试模式开关
 * 应用Tag标签值
 */
public class ProjectConfig {
    //应用Tag
    public static String tag = "Tcardz";
    //调试开关
    public static boolean DEBUG = true;

    //host
    public static String server = System.getProperty("tcards.server", "www.app-server.example");
    //地址
    public static String baseUrl = "http://" + server + "/PhoneAction.action";

    public static String HTTP_TAG = "http://";
    public static String JPG_TAG = ".jpg";
    public static String PNG_TAG = ".png";
    public static String GIF_TAG = ".gif";
    public static String FILE_TAG = "file";

}
