/*
 * Wraps android.util.Log behind one shared instance with a fixed tag. Each method logs only when
 * the static logLevel is at or below its priority. It prefixes the message with the caller's
 * thread name, file and line, found by walking the current stack trace.
 */
package com.plugin.mlcordova.pushmsg.xmpp.manager;

import android.util.Log;

public class LogUtil {
	private static final String tag = "smessage";
	/**   
	 *   VERBOSE最低的日志级别，可以显示所有的日志信息   
	 *   DEBUG 第二低的日志级别，显示调试信息 debug级别以下的消息不显示   
	 *   INFO  第三低的日志级别，显示说明信息   
	 *   WARN  第二高的日志级别，显示警告信息   
	 *   ERROR 最高的错误级别，显示错误信息   
	 *   调整日志级别是为了能够定制级别以下的消息不被显示，而且这样控制是动态的。    
	 */  
	public static int logLevel=Log.VERBOSE;
	
 
	/**  
	 * LogCat实现   
	 */
	private static LogUtil logger = new LogUtil();
	/**
	 * The constructor is private, so this shared instance is the only one.
	 */
	public static LogUtil getLogger(){
		return logger;
	}
	private LogUtil(){
		
	}

	private String getFunctionName() {
		String s = null;
		// Skips native frames, Thread frames (getStackTrace itself) and LogUtil frames; the first
		// frame left is the caller, giving e.g. "[ main: Foo.java:42 ]".
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		
		if (sts != null) {
			for (StackTraceElement st : sts) {
				if (st.isNativeMethod()) {
					continue;
				}
				
				if (st.getClassName().equals(Thread.class.getName())) {
					continue;
				}
				if (st.getClassName().equals(this.getClass().getName())) {
					continue;
				}
				return "[ " + Thread.currentThread().getName() + ": "
						+ st.getFileName() + ":" + st.getLineNumber() + " ]";
			}
		}
		// Null when every frame was skipped; callers then log the message without a prefix.
		return s;
	}

 
	public   void i(Object str) {
		
		// A message is shown when logLevel is at most its priority. The default Log.VERBOSE
		// lets every level show. Setting Log.WARN (5) keeps only w and e.
		if(logLevel<=Log.INFO){
			String name = getFunctionName();

			if (name != null) {
				Log.i(tag, name + " - " + str);
			} else {
				// Without a prefix, a null str throws NullPointerException here, while the
				// prefixed branch prints "null".
				Log.i(tag, str.toString());
			}
		} 
		
	}
	
	public  void v(Object str) {
		
		if(logLevel<=Log.VERBOSE){
			String name = getFunctionName();

			if (name != null) {
				Log.v(tag, name + " - " + str);
			} else {
				Log.v(tag, str.toString());
			}
		} 
		
	}
	
	public  void w(Object str) {
		
		if(logLevel<=Log.WARN){
			String name = getFunctionName();

			if (name != null) {
				Log.w(tag, name + " - " + str);
			} else {
				Log.w(tag, str.toString());
			}
		} 
		
	}
	
	

	public  void e(Object str) {
	
		if(logLevel<=Log.ERROR){
			String name = getFunctionName();

			if (name != null) {
				Log.e(tag, name + " - " + str);
			} else {
				Log.e(tag, str.toString());
			}
		}
		
	}

	
	public  void e(Exception ex) {
		
		if(logLevel<=Log.ERROR){
			// The exception goes to Log.e as a throwable so its stack trace is printed; no caller
			// prefix is added.
			Log.e(tag, "error", ex);
		}
		
	}

	

	public  void d(Object str) {
	
		// Log.DEBUG is 3, so debug output shows only at VERBOSE or DEBUG levels.
		if(logLevel<=Log.DEBUG){
			String name = getFunctionName();

			if (name != null) {
				Log.d(tag, name + " - " + str);
			} else {
				Log.d(tag, str.toString());
			}
		} 
		
	}
}
