/*
 * Saves a KeyBoardInfo as JSON through BaseCache under its own tag pair and parses it back.
 */
package org.elroren.tcards.app.cache;

import org.elroren.tcards.app.bean.KeyBoardInfo;
import org.elroren.tcards.app.util.JsonUtil;

/**
 * 自定义键盘信息
 */
public class CacheKeyBoardInfo extends BaseCache {

    public CacheKeyBoardInfo() {
        TAG = "cacheKeyBoardInfo";
        DATATAG = "cacheKeyBoardInfoTag";
    }

    public final void setMyKeyBoardInfo(KeyBoardInfo bean) {
        setStr(new JsonUtil<KeyBoardInfo>().bean2Json(bean));
    }

    public final KeyBoardInfo getMyKeyBoardInfo() {
        String json = getStr();
        KeyBoardInfo bean = new JsonUtil<KeyBoardInfo>().json2Bean(json, KeyBoardInfo.class.getName());
        // A null parse result becomes a new KeyBoardInfo, so callers never receive null.
        return bean == null ? new KeyBoardInfo() : bean;
    }
}
