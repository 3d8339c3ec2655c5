/*
 * Thin wrappers over android.util.Log that print only while entity Config.EN_DEBUG is true,
 * checked on each call. The one-argument i uses the fixed tag MLCordova.
 */
package com.plugin.mlcordova.pushmsg.xmpp.entity;

import android.util.Log;

public class MLLog {
	private static final String TAG = "MLCordova";
	
	public static void i(String msg){
		if(Config.EN_DEBUG){
			Log.i(TAG, msg);
		}
	}
	
	public static void i(String tag,String msg){
		if(Config.EN_DEBUG){
			Log.i(tag,msg);
		}
	}

	public static void d(String tag,String msg){
		if(Config.EN_DEBUG){
			Log.d(tag,msg);
		}
	}

	public static void v(String tag,String msg){
		if(Config.EN_DEBUG){
			Log.v(tag,msg);
		}
	}

	public static void e(String tag,String msg){
		if(Config.EN_DEBUG){
			Log.e(tag,msg);
		}
	}
}
