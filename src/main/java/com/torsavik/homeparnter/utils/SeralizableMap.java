/*
 * Serializing succeeds only if the held map is itself serializable, such as a HashMap; the setter
 * keeps the caller's map.
 */
package com.torsavik.homeparnter.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化的 Map，用于在界面之间传递一行列表数据（Intent 的 Serializable 参数）
 */
public class SeralizableMap implements Serializable {

	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
