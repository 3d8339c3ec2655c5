/*
 * Connects JavaScript calls to the push service. execute compares the action name with the Config
 * action constants, then stores a push server address, a registration domain or topics, or starts
 * the service. Topics must be stored before startService, because startMessageService reads them
 * back and stops early without them. Every action uses the static MainActivity.mContext rather
 * than the plugin's own context.
 */
package com.plugin.mlcordova.pushmsg.base;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.plugin.mlcordova.pushmsg.xmpp.Config;
import com.plugin.mlcordova.pushmsg.xmpp.entity.MLLog;
import com.plugin.mlcordova.pushmsg.xmpp.logic.XmppWorker;
import com.plugin.mlcordova.pushmsg.xmpp.manager.MessageService;
import com.plugin.mlcordova.pushmsg.xmpp.network.XMPPNetTask;
import com.raldevio.iriseandroid.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that configures and starts the XMPP push message service.
 */
public class MYMsgPush extends CordovaPlugin {

	/**
	 * Callback of the most recent execute call; onActivityResult reports through it.
	 */
	public CallbackContext callbackContext;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean pluginResult = false;
		this.callbackContext = callbackContext;
		String passedInData = "";
		// Only the first argument is read. With no arguments it stays empty, which each branch
		// below treats like a blank value and replaces with a default.
		if(args.length() > 0) {
			passedInData = args.getString(0);
		}

		if (action.equals(Config.ACTION_PUSHMSG_PUSHIP)) {
			if (passedInData.trim().equals("")) {
				// The port always comes from Config.msgPushPort; JavaScript can set only the host.
				setMsgPushIP(Config.msgPushIp, Integer.toString(Config.msgPushPort), (MainActivity) MainActivity.mContext);
			}
			else {
				setMsgPushIP(passedInData, Integer.toString(Config.msgPushPort), (MainActivity) MainActivity.mContext);
			}
			pluginResult = true;
		} else if (action.equals(Config.ACTION_PUSHMSG_SETTOPICS)) {
			if (passedInData.trim().equals("")) {
				// Blank input falls back to one fixed topic.
				setTopics("com.Mlink.Cordova_public", (MainActivity) MainActivity.mContext);
			}
			else {
				setTopics(passedInData, (MainActivity) MainActivity.mContext);
			}
			pluginResult = true;
		} else if (action.equals(Config.ACTION_PUSHMSG_REGISTERIP)) {
			if (passedInData.trim().equals("")) {
				setMsgPushRegisterDomain(Config.registerIp, (MainActivity) MainActivity.mContext);
			}
			else {
				setMsgPushRegisterDomain(passedInData, (MainActivity) MainActivity.mContext);
			}
			pluginResult = true;
		} else if (action.equals(Config.ACTION_PUSHMSG_STARTSERVICE)) {
			startMessageService((MainActivity) MainActivity.mContext);
			pluginResult = true;
		}

		// Stays false for an unknown action, which Cordova reports to the caller as an invalid
		// action.
		return pluginResult;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		callbackContext.success("activity \ufffd\ufffd\u05ea\ufffd\u0279\ufffd\ufffd\ufffd");
		Toast.makeText(this.cordova.getActivity(),"123", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The port arrives as text and is parsed here. The IP is stored first, so a non-numeric port
	 * throws NumberFormatException after the IP has already changed.
	 */
	public static void setMsgPushIP(String serveIP, String servePORT, MainActivity context){
		MessageService.setIP(context, serveIP);
		MessageService.setPORT(context,Integer.parseInt(servePORT));
	}

	public static void setMsgPushRegisterDomain(String url, MainActivity context) {
		XMPPNetTask.setIP(context, url);
	}

	/**
	 * Topics are logged out before the service is stopped.
	 */
	public static void logoutMsgPush(MainActivity context){
		MessageService.LoginOutTopics(context);
		MessageService.actionStop(context);
	}
	
	public static void setTopics(String topics, MainActivity context) {
		// Topics arrive joined by "&&", so "news&&alerts" becomes {"news", "alerts"}. String.split
		// drops trailing empty strings, so "news&&" gives {"news"}.
		String[] top = topics.split("&&");
		MessageService.setTopics(context, top);
	}
	
	public static void startMessageService(MainActivity context) {
		String[] myTopics = MessageService.getTopics(context);
		if (myTopics == null || myTopics.length == 0) {
			MLLog.i( "订阅主题未设置");
			return;
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String packageName = context.getApplication().getPackageName();
		// The package name, an underscore and the device ID give each app on each device its own
		// user name.
		String userName = packageName + "_"  +  tm.getDeviceId();

		XmppWorker mWork = new XmppWorker(userName, myTopics, context);
		// An unregistered user name registers first; an already registered one only subscribes to
		// the topics.
		if(!mWork.isRegisted(userName))
		{
			mWork.register();
		} else {
			mWork.subscibe();
		}
	}
}
