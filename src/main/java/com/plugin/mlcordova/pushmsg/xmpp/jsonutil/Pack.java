/*
 * Builds one JSON object through key-value writes and hands it back as text from getData. Scalar
 * values go straight into the shared JObj, and a null string is stored as "". A nested object or
 * list element gets a fresh Pack, which is passed to an IPackObject callback to fill; the child's
 * JSONObject is then inserted. JSON errors are swallowed, so a failed write leaves the key out.
 */
package com.plugin.mlcordova.pushmsg.xmpp.jsonutil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 打包
 */
public class Pack {

	/**
	 * JObj receives every push and pack call on this instance, so writing a key twice keeps only
	 * the last value; netDataStr only holds the text from the latest getData call.
	 */
	private String netDataStr = null;
	private JSONObject JObj = null;

	static public int PID = 0;

	public Pack() {
		JObj = new JSONObject();
		netDataStr="";
	}

	/**
	 * @desc 加入一个List对象，多个实例对象属于一个List对象 pack为这里的Pack表明该LIst属于该个包
	 */
	public void packList(String listKey, List srcList, IPackObject packObj) {
		if (srcList == null) {
			IllegalArgumentException iae = new IllegalArgumentException("srcList can not is null!");
		}

		// 建立数据和模版之间的联系
		JSONArray listJArray = new JSONArray();
		// A null or empty list still stores an empty array, so packList("items", emptyList, p)
		// yields {"items":[]}.
		if ((srcList != null) && (srcList.size() > 0)) {
			for (int i = 0; i < srcList.size(); i++) {
				// Each element gets its own Pack so the callback's pushes land in a separate
				// object, and the child's JSONObject, not its text, goes into the array.
				Pack tmpPack = new Pack();
				packObj.packObject(srcList.get(i), tmpPack);
				listJArray.put(tmpPack.JObj);
			}
		}
		try {
			JObj.put(listKey, listJArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @desc 数组的添加
	 * @param key
	 * @param srcList
	 */
	public void packArray(String key, List srcList) {
		if (srcList == null) {
			IllegalArgumentException iae = new IllegalArgumentException("srcList can not is null!");
		}
		// 建立数据和模版之间的联系
		JSONArray listJArray = new JSONArray();
		if ((srcList != null) && (srcList.size() > 0)) {
			for (int i = 0; i < srcList.size(); i++) {
				// Elements are added as they are, so they must be values org.json can hold:
				// strings, numbers, booleans, JSONObject or JSONArray.
				listJArray.put(srcList.get(i));
			}
		}
		try {
			JObj.put(key, listJArray);
			System.out.println(JObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @desc 加入一个对象，多个属性被打包到该对象中
	 */
	public void packObject(String objKey, Object srcObj, IPackObject packObj) {
		if (srcObj == null) {
			IllegalArgumentException iae = new IllegalArgumentException("srcObj can not is null!");
		}
		try {
			// The nested object is built the same way as list elements: a callback that pushes
			// "id" under objKey "user" gives {"user":{"id":...}}.
			Pack tmpPack = new Pack();
			packObj.packObject(srcObj, tmpPack);
			JObj.put(objKey, tmpPack.JObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @desc 自身关闭,其他Pack都在该包包含范围内
	 */
	public String getData() {
		// Serializes the whole tree, including children inserted earlier; later pushes show up
		// only in the next call.
		netDataStr = JObj.toString();
		return netDataStr;
	}

	public void pushObject(String key, Object value) {
		try {
			// The exception is dropped with no output, so the caller cannot tell the key was not
			// written.
			JObj.put(key, value);
		} catch (JSONException ex) {

		}
	}

	public void pushInt(String key, int value) {
		try {
			JObj.put(key, value);
		} catch (JSONException ex) {

		}
	}

	public void pushStr(String key, String value) {
		try {
			// A null string is stored as "", so the key is always present for popString to read
			// back.
			if (value == null)
				value = "";
			JObj.put(key, value);
		} catch (JSONException ex) {

		}
	}

	public void pushLong(String key, long value) {
		try {
			JObj.put(key, value);
		} catch (JSONException ex) {

		}
	}

	public void pushBoolean(String key, boolean value) {
		try {
			JObj.put(key, value);
		} catch (JSONException ex) {

		}
	}

	public void pushDouble(String key, double value) {
		try {
			JObj.put(key, value);
		} catch (JSONException ex) {

		}
	}
}
