/*
 * Small blocking I/O helpers: app-private files read and written as UTF-8 text, and a JSON POST
 * whose answer readAll also turns into text.
 */
package com.raldevio.iriseandroid.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads and writes the app's private files, and posts JSON to its servers.
 */
public class Utils {

	/**
	 * The text of the private file, or "" when there is none.
	 */
	public static String readData(Context context, String fileName) {
		try (FileInputStream in = context.openFileInput(fileName)) {
			return readAll(in);
		} catch (IOException e) {
			// A missing file throws FileNotFoundException, which is an IOException, so it also
			// gives "".
			return "";
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The bytes are decoded only after all have been read, so a multi-byte UTF-8 character
		// split across two 4096-byte reads still decodes whole.
		return out.toString("UTF-8");
	}

	public static void writeData(Context context, String fileName, String data) {
		// MODE_PRIVATE replaces any earlier content. A write error is only printed.
		try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			out.write(data.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the JSON text to the URL and gives the answer's text; an error status throws.
	 */
	public static String postData(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// Enabling output makes HttpURLConnection send a POST. Each timeout is 10 seconds.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		try {
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			// For an HTTP error status, getInputStream throws an IOException, which reaches the
			// caller after disconnect runs in finally.
			try (InputStream in = conn.getInputStream()) {
				return readAll(in);
			}
		} finally {
			conn.disconnect();
		}
	}
}
