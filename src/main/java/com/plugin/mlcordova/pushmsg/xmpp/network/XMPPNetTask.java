/*
 * A subclass supplies onResponse, and callers must call setContext before send. send reads the
 * server address through the context, and setContext is also where the protocol gets its
 * Application. The address is kept in MessageService's shared preferences under registerIp,
 * written by setIP and read by getIP.
 */
package com.plugin.mlcordova.pushmsg.xmpp.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.plugin.mlcordova.pushmsg.xmpp.Config;
import com.plugin.mlcordova.pushmsg.xmpp.manager.LogUtil;
import com.plugin.mlcordova.pushmsg.xmpp.manager.MessageService;
import com.plugin.mlcordova.pushmsg.xmpp.protocals.AbstractAppProtocal;
import com.raldevio.iriseandroid.tools.Utils;

/**
 * Posts a protocol's packed data to the registration server, off the main thread, and hands the
 * answer to onResponse on the main thread. A failed call is only logged.
 */
public abstract class XMPPNetTask {

	private AbstractAppProtocal protocal;
	private Object data;
	private String path;
	private Context context;

	public XMPPNetTask(AbstractAppProtocal protocal, Object data, String path) {
		this.protocal = protocal;
		this.data = data;
		this.path = path;
	}

	public void setContext(Context context, Application application) {
		this.context = context;
		protocal.setApplication(application);
	}

	/**
	 * The answer is the protocol's parsed result, or the answer's text when it parses to null.
	 */
	protected abstract void onResponse(XMPPNetTask task, Object result);

	public void send() {
		final String url = "http://" + getIP(context) + path;
		final String body = protocal.packData(data);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String answer = Utils.postData(url, body);
					Object parsed = protocal.parseData(answer);
					final Object result = parsed != null ? parsed : answer;
					// A Handler on the main looper moves the callback onto the main thread. result
					// is final so the inner Runnable can capture it.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							onResponse(XMPPNetTask.this, result);
						}
					});
				} catch (Exception e) {
					// Any failure in posting or parsing ends here, so onResponse is not called for
					// that request.
					LogUtil.getLogger().e(e);
				}
			}
		}).start();
	}

	/**
	 * Stores the registration server's host:port.
	 */
	public static void setIP(Context context, String ip) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				MessageService.MSGSHAREPREFERENCE, Context.MODE_PRIVATE).edit();
		editor.putString("registerIp", ip);
		// commit writes synchronously, so getIP sees the new value as soon as this returns.
		editor.commit();
	}

	public static String getIP(Context context) {
		// When nothing has been saved, the default Config.registerIp is used.
		return context.getSharedPreferences(MessageService.MSGSHAREPREFERENCE,
				Context.MODE_PRIVATE).getString("registerIp", Config.registerIp);
	}
}
