/*
 * Saves a Cards bean through BaseCache as a JSON string under its own tag pair, and parses it back
 * on read.
 */
package org.elroren.tcards.app.cache;

import org.elroren.tcards.app.bean.Cards;
import org.elroren.tcards.app.util.JsonUtil;

/**
 * 用户名片缓存
 */
public class CacheCardsInfo extends BaseCache {

    public CacheCardsInfo() {
        TAG = "cacheCardsInfo";
        DATATAG = "cacheCardsInfoTag";
    }

    public final void setMyCards(Cards bean) {
        setStr(new JsonUtil<Cards>().bean2Json(bean));
    }

    public final Cards getMyCards() {
        String json = getStr();
        // Unlike the keyboard and version caches, the parse result is returned as is, with no
        // default put in its place.
        return new JsonUtil<Cards>().json2Bean(json, Cards.class.getName());
    }

}
