/*
 * Reads a JSON object, taken from network text or an existing JSONObject, and is the read side of
 * Pack. Each pop method returns a default (0, "", false or null) when the key is missing or its
 * value does not fit the type. A list or nested object is read by wrapping each child in a new
 * Parse and passing it to an IParseObject callback. The static helpers take "protocolID" out of
 * raw text without building a Parse.
 */
package com.plugin.mlcordova.pushmsg.xmpp.jsonutil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 解析"v"模板的网络数据包
 * 
 */
public class Parse {

	// 记录网络数据
	String netData;
	/**
	 * JObject is the source for every read; netData is set only by the string constructor.
	 */
	JSONObject JObject = null;

	public Parse(String netDataStr) {
		netData = netDataStr;
		try {
			JObject = new JSONObject(netDataStr);
		} catch (JSONException ex) {
			// Text that is not valid JSON reads as an empty object: each field is missing.
			JObject = new JSONObject();
			ex.printStackTrace();
		}
	}

	/**
	 * The child is wrapped as given, and netData stays null, so getData on a Parse built this way
	 * returns null.
	 */
	public Parse(JSONObject JAData) {
		JObject = JAData;
	}

	public ArrayList parseList(String listKey, IParseObject parseObj) {
		ArrayList descList = new ArrayList();
		try {
			// 进入对象
			JSONArray listJArray = (JSONArray) JObject.get(listKey);
			int size = listJArray.length();
			for (int i = 0; i < size; i++) {
				Parse tmpParse = new Parse(listJArray.getJSONObject(i));
				descList.add(parseObj.parseObject(tmpParse));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return descList;
	}

	/**
	 * @desc 将调用结合的业务处理方法解析为一个实体对象，并将所有信息返回
	 */
	public Object parseObject(String objKey, IParseObject parseObj) {
		Parse tmpParse;
		Object obj = null;
		try {
			// When objKey is missing, the callback is never called and null is returned.
			tmpParse = new Parse((JSONObject) JObject.get(objKey));
			obj = parseObj.parseObject(tmpParse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public String getData() {
		return netData;
	}

	/**
	 * @desc 获得会话ID
	 */
	public String getAuthentication() {
		String sessionID = null;
		try {
			// A missing "sessionID" key returns null, not "".
			sessionID = JObject.getString("sessionID");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return sessionID;
	}

	/**
	 * @desc 4.消除协议类型key
	 */
	public static String removeAuthentication(String netDataStr) {
		try {
			JSONObject tmpObj = new JSONObject(netDataStr);
			// Text that is not JSON comes back unchanged. Otherwise the object is serialized
			// again, so spacing and key order can differ from the input.
			tmpObj.remove("protocolID");
			netDataStr = tmpObj.toString();
		} catch (JSONException ex) {
		}
		return netDataStr;
	}

	/**
	 * @desc 1.获得协议类型
	 */
	public int getHeader() {
		int protocolID = 0;
		try {
			// Returns 0 both when "protocolID" is missing and when it is not a number, so a caller
			// cannot tell these from a real 0.
			protocolID = JObject.getInt("protocolID");
		} catch (JSONException ex) {
		}
		return protocolID;
	}

	/**
	 * @desc 4.消除协议类型key
	 */
	public static String removeHeader(String netDataStr) {
		try {
			JSONObject tmpObj = new JSONObject(netDataStr);
			tmpObj.remove("protocolID");
			netDataStr = tmpObj.toString();
		} catch (JSONException ex) {
		}
		return netDataStr;
	}

	/**
	 * @desc 返回netDataStr中key对应类型的值的类
	 */

	public JSONArray popObject(String key) {
		JSONArray obj = null;
		try {
			System.out.println("ww:" + JObject.get(key).toString());
			// Returns null when the key is missing or its value cannot be read as array text.
			obj = new JSONArray(JObject.getString(key));
		} catch (JSONException ex) {
		}
		return obj;
	}

	public JSONObject popJSONObject(String key) {
		JSONObject obj = null;
		try {
			System.out.println("ww:" + JObject.get(key).toString());
			// Returns null when the key is missing or its value is not an object.
			obj = JObject.getJSONObject(key);
		} catch (JSONException ex) {
		}
		return obj;
	}

	/**
	 * @desc 返回netDataStr中key对应类型的值
	 */
	public int popInt(String key) {
		int value = 0;
		try {
			value = JObject.getInt(key);
		} catch (JSONException ex) {
		}
		return value;
	}

	public String popString(String key) {
		// Starts as "" so a missing key yields "" rather than null.
		String dataStr = "";
		try {
			dataStr = JObject.getString(key);
		} catch (JSONException ex) {
		}
		if (dataStr == null) {
			dataStr = "";
		}
		return dataStr;
	}

	public long popLong(String key) {
		// A missing or non-numeric value yields 0.
		long datalong = 0;
		try {
			datalong = JObject.getLong(key);
		} catch (JSONException ex) {
		}
		return datalong;
	}

	public boolean popBoolean(String key) {
		// A missing or non-boolean value yields false.
		boolean bl = false;
		try {
			bl = JObject.getBoolean(key);
		} catch (JSONException ex) {
		}
		return bl;
	}
}
