/*
 * Checks form input and turns server JSON into plain string maps: one map for a top-level object,
 * or a list of maps for the first array field met while iterating the keys. Both parsers share
 * toMap, which turns each field's value into text, so a nested object or array becomes its JSON
 * text.
 */
package com.torsavik.homeparnter.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 字符串和服务器返回的 JSON 处理
 */
public class StringUtils {

	/**
	 * 任一参数为 null 或空串即为空
	 */
	public static boolean isEmpty(String... strs) {
		// Called with no arguments, the loop never runs and the result is false.
		for (String str : strs) {
			if (str == null || str.length() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 密码为 6-18 位
	 */
	public static boolean isPwd(String pwd) {
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 18;
	}

	/**
	 * 还原服务器文本中转义的换行（反斜杠加 n 还原为换行），null 为空串
	 */
	public static String trunBack(String str) {
		return str == null ? "" : str.replace("\\n", "\n");
	}

	/**
	 * 把返回的 JSON 对象的顶层字段转为 Map，值一律为字符串，null 为空串
	 */
	public static Map<String, String> parseJsonstring(String json) throws JSONException {
		return toMap(new JSONObject(json));
	}

	/**
	 * 返回对象中的数组字段（列表数据）转为 Map 列表
	 */
	public static List<Map<String, String>> parseJsonArraystring(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		List<Map<String, String>> list = new ArrayList<>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			JSONArray array = jsonObject.optJSONArray(keys.next());
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					list.add(toMap(array.getJSONObject(i)));
				}
				// Only the first array field is read; any later array fields are ignored.
				break;
			}
		}
		return list;
	}

	private static Map<String, String> toMap(JSONObject jsonObject) {
		Map<String, String> map = new HashMap<>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = jsonObject.opt(key);
			// opt returns JSONObject.NULL for a JSON null, which becomes ""; a number 5 becomes
			// "5".
			map.put(key, value == null || value == JSONObject.NULL ? "" : String.valueOf(value));
		}
		return map;
	}
}
