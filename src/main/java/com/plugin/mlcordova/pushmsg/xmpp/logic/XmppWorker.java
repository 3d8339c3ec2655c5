/*
 * Registers a push token with a server and then subscribes it to topics, using two XMPPNetTask
 * requests chained through their response callbacks. register's success handler saves the token in
 * a private preferences file and through MessageService, then calls subscibe. subscibe's success
 * handler saves the topic array and starts MessageService. isRegisted and isSubscribed compare a
 * token with the one stored under their preference key.
 */
package com.plugin.mlcordova.pushmsg.xmpp.logic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.plugin.mlcordova.pushmsg.xmpp.entity.MLLog;
import com.plugin.mlcordova.pushmsg.xmpp.manager.MessageService;
import com.plugin.mlcordova.pushmsg.xmpp.network.XMPPNetTask;
import com.plugin.mlcordova.pushmsg.xmpp.protocals.ProtocalCommon;
import com.raldevio.iriseandroid.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class XmppWorker {
	
	
	private String token;
	/**
	 * topics is a list copy sent in the request body; mTopicsTab keeps the array form for
	 * MessageService.setTopics.
	 */
	private ArrayList<String> topics;
	private String []mTopicsTab;
	private Context context;
	private SharedPreferences mShared;
	public XmppWorker(String token,String[] myTopics,Context context)
	{
		this.context=context;
		mShared=context.getSharedPreferences(MessageService.MSGTAG, Context.MODE_PRIVATE);
		this.token=token;
		topics=new ArrayList<String>();
		
		mTopicsTab=myTopics;
		
		// myTopics must not be null; the loop would throw NullPointerException.
		for(String mt:myTopics)
		{
			topics.add(mt);
		}
	}
	public XmppWorker(Context context)
	{
		// Rebuilds a worker from the token and topics that MessageService saved earlier.
		this(MessageService.getSavedToken(context),MessageService.getTopics(context),context);
	}
	
	public  boolean isRegisted(String token)
	{
		 // True only when the stored token equals the argument; a null argument always gives
		 // false, since equals(null) is false.
		 String localToken=mShared.getString("isRegistertoken", "");
		 return localToken.equals(token);
	}
	public  boolean isSubscribed(String token)
	{
		 String localToken=mShared.getString("isSubscribetoken", "");
		 return localToken.equals(token);
	}
	
	private void setRegisterInfo(String token)
	{
		SharedPreferences.Editor editor=mShared.edit();
		editor.putString("isRegistertoken", token);
		editor.commit();
	}
	private void setSubscibe(String token)
	{
		SharedPreferences.Editor editor=mShared.edit();
		editor.putString("isSubscribetoken", token);
		editor.commit();
	}
	
	public void register()
	{
		
		// Subscription is started only from this success callback, so topics are never subscribed
		// for a token whose registration did not get a response.
		XMPPNetTask xmppRegisterNetWork=new XMPPNetTask(ProtocalCommon.getProtocalByPID(ProtocalCommon.SYS_POST_XMPPREGISTER),token,"/cpns/xmpp/enrollment.vc"){
			@Override
			protected void onResponse(XMPPNetTask task, Object result) {
				MLLog.i("注册成功，返回结果.onResponse:",result.toString());
				setRegisterInfo(XmppWorker.this.token);
				MessageService.setToken(XmppWorker.this.context, XmppWorker.this.token);
				subscibe();//订阅
			}
			
		};
		// The application context comes from the static MainActivity.mContext, which must be set
		// before register or subscibe runs.
		xmppRegisterNetWork.setContext(context,(Application) MainActivity.mContext.getApplicationContext());
		xmppRegisterNetWork.send();
	}
	
	public  void subscibe()
	{
		
		HashMap<String, Object> infos=new HashMap<String, Object>();
		// The subscribe body pairs the token with the full topic list under the keys "TOKEN" and
		// "TOPICS".
		infos.put("TOKEN", token);
		infos.put("TOPICS", topics);

		XMPPNetTask xmppSubscibeNetWork=new XMPPNetTask(ProtocalCommon.getProtocalByPID(ProtocalCommon.SYS_POST_XMPPSUBSCIBE),infos,"/cpns/xmpp/subscribe.vc")
				{
					@Override
					protected void onResponse(XMPPNetTask task, Object result) {
						MLLog.i("订阅结果。onResponse2:"+result.toString());

						// Topics are saved only after the server answers, and the service starts
						// after that, so it reads the new list.
						MessageService.setTopics(XmppWorker.this.context,mTopicsTab);
					
						MessageService.actionStart(XmppWorker.this.context); // 订阅之后开启服务
					}			
		};
		xmppSubscibeNetWork.setContext(context,(Application) MainActivity.mContext.getApplicationContext());
		xmppSubscibeNetWork.send();
	}

	
}
