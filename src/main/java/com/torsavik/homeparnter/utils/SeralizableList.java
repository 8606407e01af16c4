/*
 * Serializing succeeds only if the stored list and its maps are themselves serializable, as
 * ArrayList and HashMap are.
 */
package com.torsavik.homeparnter.utils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 可序列化的列表，用于通过 Intent 传递列表数据
 */
public class SeralizableList implements Serializable {

	private List<Map<String, String>> list;

	public List<Map<String, String>> getList() {
		return list;
	}

	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}
}
