/*
 * Holds static app-wide values whose defaults are false and null.
 */
package com.raldevio.iriseandroid.tools;

public class AppInfo {
	public static boolean isEclipseVersion = false;
	public static String packageName = null;
	public static String rootDirectory = null;
}
