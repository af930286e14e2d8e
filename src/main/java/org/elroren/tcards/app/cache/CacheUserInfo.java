/*
 * Saves the MyUser bean as JSON through BaseCache under its own tag pair and parses it back;
 * getUser returns the parse result with no default put in its place.
 */
package org.elroren.tcards.app.cache;

import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.util.JsonUtil;

/**
 * 用户信息
 */
public class CacheUserInfo extends BaseCache {

    public CacheUserInfo() {
        TAG = "cacheUserInfo";
        DATATAG = "cacheUserInfoTag";
    }

    public final void setUser(MyUser bean) {
        setStr(new JsonUtil<MyUser>().bean2Json(bean));
    }

    public final MyUser getUser() {
        String json = getStr();
        return new JsonUtil<MyUser>().json2Bean(json, MyUser.class.getName());
    }

}
