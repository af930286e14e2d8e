/*
 * Plain holder for a watermark's version string and URL, cached as JSON.
 */
package org.elroren.tcards.app.bean;

/**
 * 水印信息
 */
public class WaterMark {
    public String version;
    public String url;

}
