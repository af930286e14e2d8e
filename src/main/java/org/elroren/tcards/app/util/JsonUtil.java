package org.elroren.tcards.app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON <-> bean mapping over Gson: JSON keys map to the same-named fields, unknown keys are
 * ignored, static fields are skipped, an Object field receives a JSON object as a Map.
 */
public class JsonUtil<T> {

	private static final Gson GSON = new Gson();

	@SuppressWarnings("unchecked")
	public T json2Bean(String json, String className) {
		try {
			return (T) GSON.fromJson(json, Class.forName(className));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Maps a JSON array to a list of the named class.
	 */
	@SuppressWarnings("unchecked")
	public List<T> json2List(String json, String className) {
		try {
			return (List<T>) GSON.fromJson(json,
					TypeToken.getParameterized(List.class, Class.forName(className)).getType());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String bean2Json(T bean) {
		return GSON.toJson(bean);
	}
}
