/*
 * Feature and debug switches for the client. MLLog reads EN_DEBUG on every call and writes nothing
 * to logcat unless it is true; the other flags are plain settings.
 */
package com.plugin.mlcordova.pushmsg.xmpp.entity;

public class Config {

	public static boolean EN_SUPPORT_CRYPT = false;// 支持加密
	public static boolean EN_SUPPORT_INTEGRITY = false;// 一体化工程，该变量为true，否则为false
	public static boolean EN_SUPPORT_PAD = false; //支持Pad
	public static boolean EN_RELEASE = false; //是否释放版本
	public static boolean EN_DEBUG_NET = false; //调试-网络接口调试
	public static boolean EN_DEBUG_ALWAYS_COPY = false;
	public static boolean EN_DEBUG_ECLIPSE = true;
	public static final String DEBUG_CONFIG_PATH = "manifest.json";
	public static boolean EN_SUPPORT_SSL = false;
	public static boolean EN_ALLSOURCE_COPY = true;  //默认是true
	
	//boolean变量为true，log会在logcat中打印。
	public static boolean EN_DEBUG = false;//总的开关，调试的时候用

	public static final String BusinessModelResult  = "BusinessModelResult";
}
