/*
 * Saves a Version bean as JSON through BaseCache under its own tag pair and parses it back on
 * read.
 */
package org.elroren.tcards.app.cache;

import org.elroren.tcards.app.bean.Version;
import org.elroren.tcards.app.util.JsonUtil;

/**
 * 版本信息
 */
public class CacheVersionInfo extends BaseCache {

    public CacheVersionInfo() {
        TAG = "CacheVersion";
        DATATAG = "CacheVersionTag";
    }

    public final void setVersion(Version bean) {
        setStr(new JsonUtil<Version>().bean2Json(bean));
    }

    public final Version getVersion() {
        String json = getStr();
        Version version = new JsonUtil<Version>().json2Bean(json, Version.class.getName());
        // When json2Bean yields null, a fresh Version is returned, so callers need no null check.
        if (version == null) {
            version = new Version();
        }
        return version;
    }

}
