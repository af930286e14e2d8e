/*
 * Saves a WaterMark bean as JSON through BaseCache under its own tag pair and parses it back on
 * read.
 */
package org.elroren.tcards.app.cache;

import org.elroren.tcards.app.bean.WaterMark;
import org.elroren.tcards.app.util.JsonUtil;

/**
 * 水印版本信息
 */
public class CacheWaterMarkVersionInfo extends BaseCache {

    public CacheWaterMarkVersionInfo() {
        TAG = "CacheWaterMarkVersion";
        DATATAG = "CacheWaterMarkVersionTag";
    }

    public final void setWaterMarkVersion(WaterMark bean) {
        setStr(new JsonUtil<WaterMark>().bean2Json(bean));
    }

    public final WaterMark getWaterMarkVersion() {
        String json = getStr();
        WaterMark version = new JsonUtil<WaterMark>().json2Bean(json, WaterMark.class.getName());
        // A null parse result is replaced by an empty WaterMark, so callers always get an object
        // even before anything has been stored.
        if (version == null) {
            version = new WaterMark();
        }
        return version;
    }

}
