package org.elroren.tcards.app.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON <-> bean mapping over Gson: JSON keys map to the same-named fields, unknown keys are
 * ignored, static fields are skipped, an Object field receives a JSON object as a Map.
 */
public class JsonUtil<T> {

	private static final Gson GSON = new Gson();

	/**
	 * Returns null for a null or empty string and for text that does not map to the class.
	 */
	@SuppressWarnings("unchecked")
	public T json2Bean(String json, String className) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return (T) GSON.fromJson(json, Class.forName(className));
		} catch (Exception e) {
			Log.e("JsonUtil", "json2Bean " + className, e);
			return null;
		}
	}

	/**
	 * Maps a JSON array to a list of the named class; null when that fails.
	 */
	@SuppressWarnings("unchecked")
	public List<T> json2List(String json, String className) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return (List<T>) GSON.fromJson(json,
					TypeToken.getParameterized(List.class, Class.forName(className)).getType());
		} catch (Exception e) {
			Log.e("JsonUtil", "json2List " + className, e);
			return null;
		}
	}

	public String bean2Json(T bean) {
		return GSON.toJson(bean);
	}
}
