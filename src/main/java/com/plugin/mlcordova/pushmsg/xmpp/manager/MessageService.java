/*
 * Runs a background Android service that keeps an XMPP connection open, logs in with an account
 * built from the package name and device id, and turns each incoming chat message body into a
 * status-bar notification. actionStart and actionStop send intents that onStart routes to start or
 * stop. start connects and logs in on a worker thread, and on failure retries through XmppWorker
 * after one second. The started flag lives both in mStarted and in the MSGTAG preferences. Static
 * helpers keep server address, port, topics, token and the last message in two preference files.
 */
package com.plugin.mlcordova.pushmsg.xmpp.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.plugin.mlcordova.pushmsg.xmpp.Config;
import com.plugin.mlcordova.pushmsg.xmpp.entity.MLLog;
import com.plugin.mlcordova.pushmsg.xmpp.logic.XmppWorker;
import com.plugin.mlcordova.pushmsg.xmpp.network.XMPPNetTask;
import com.plugin.mlcordova.pushmsg.xmpp.protocals.ProtocalCommon;
import com.raldevio.iriseandroid.MainActivity;
import com.raldevio.iriseandroid.R;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {

	private LogUtil log = LogUtil.getLogger();

	public final static String MSGTAG = "MSGPushService";
	public static final String MSGSHAREPREFERENCE = "msgPreferenceManager";
	public static final String SERVICENAME = "com.plugin.mlcordova.pushmsg.xmpp.manager.MessageService";
	/**
	 * Shared XMPP connection, assigned on the worker thread in start and used by loginXmpp to get
	 * the chat manager.
	 */
	public static XMPPConnection con = null;

	private SharedPreferences mPrefs;
	public static final String PREF_STARTED = "isStarted";
	private NotificationManager mNotificationManager;
	private ChatManager cm;
	/**
	 * Guards start against a second connection attempt and tells onDestroy whether to close the
	 * connection.
	 */
	private boolean mStarted;
	/**
	 * Never changed here, so every notify uses id 0 and each new message replaces the previous
	 * notification.
	 */
	private int notifid = 0;

	private static final String ACTION_STOP = "com.plugin.mlcordova.pushmsg.xmpp.manager.MessageService.STOP";

	static {
		try {
			// Loading the class by name runs its static initialization before any connection is
			// created.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void actionStart(Context ctx) {
		MLLog.i("准备开启推送服务。。。");
		Intent i = new Intent(ctx, MessageService.class);
		// Any action other than ACTION_STOP leads onStart to call start, so this action only needs
		// to differ from ACTION_STOP.
		i.setAction(MessageService.SERVICENAME);
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, MessageService.class);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}

	// Retrieve current started state.
	private boolean wasStarted() {
		return mPrefs.getBoolean(PREF_STARTED, false);
	}

	// Record current started state.
	private void setStarted(boolean started) {
		mStarted = started;
		// mPrefs is set in onCreate, so a call before that updates only the in-memory flag.
		if (mPrefs != null) {
			mPrefs.edit().putBoolean(PREF_STARTED, started).commit();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPrefs = getSharedPreferences(MSGTAG, Context.MODE_PRIVATE);
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent, as on a system restart of the service, falls through to start.
		if (intent != null
				&& intent.getAction().equals(ACTION_STOP)) {
			stop();
		} else {
			start();
		}
	}

	private synchronized void start() {
		if (mStarted) {
			
			log.i("Attempt to start connection that is already active");
			
		} else {
			// The flag is set before the thread starts, so a second start call made while
			// connecting returns at once instead of opening another connection.
			setStarted(true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					MessageService.this.log.i("MessageService:onStart");
					try {
						log.i("调用 XMPPConnection.getConnection 获取连接");
						con = XmppConnManager.getInstance().getConnection(
								MessageService.this);
						con.addConnectionListener(new ConnectionListener() {
							/**
							 * 连接关闭
							 */
							@Override
							public void connectionClosed() {
								log.e("来自连接监听,conn正常关闭");
							}

							@Override
							public void connectionClosedOnError(Exception e) {
								// String.valueOf turns a null message into the text "null", so
								// contains never throws here.
								String msg = String.valueOf(e.getMessage());
								if (msg.contains("conflict")) {

									// A message containing "conflict" closes the connection; other
									// errors are only logged.
									XmppConnManager.getInstance()
											.closeConnection();
								} else if (msg.contains("Connection timed out")) {

								}
								log.e("connectionClosedOnError:"
										+ e.getMessage());
							}

							/**
							 * 重连中
							 */
							@Override
							public void reconnectingIn(int seconds) {
								log.e("来自连接监听,conn重连中..." + seconds);
							}

							/**
							 * 重连失败
							 */
							@Override
							public void reconnectionFailed(Exception e) {
								log.e("来自连接监听,conn失败：" + e.getMessage());
							}

							/**
							 * 重连成功
							 */
							@Override
							public void reconnectionSuccessful() {
								log.e("来自连接监听,conn重连成功");
							}
						});
						log.i("MessageService:loginXmpp");
						loginXmpp();
					} catch (Exception e) {
						log.e("MessageService:onStart Error and retry 1 seonds later \n"
								+ e.getMessage());
						// Clearing the flag lets the retry reach start again; after 1000 ms the
						// timer cancels itself and registers through a new XmppWorker.
						setStarted(false);
						final Timer retryTimer = new Timer();
						retryTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								retryTimer.cancel();
								log.e("MessageService:retry new MessageService\n");
								XmppWorker mWork = new XmppWorker(
										MessageService.this);
								mWork.register();
							}
						}, 1000);
					}

				}
			}).start();
		}
	}

	/**
	 * 登陆xmpp
	 */
	private void loginXmpp() throws Exception {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The account is the package name, an underscore and the device id; the password is
			// the first five characters of its Base64 encoding.
			String accounts = this.getApplication().getPackageName() + "_"
					+ tm.getDeviceId();
			String password = Base64.encodeBytes(accounts.getBytes()).substring(
					0, 5);

			XmppConnManager.getInstance().getConnection(this)
					.login(accounts, password);

			this.log.i("start login： login()");

			// An available presence is sent only after login succeeds, so the server starts
			// delivering messages to this session.
			Presence presence = new Presence(Presence.Type.available);
			XmppConnManager.getInstance().getConnection(this)
					.sendPacket(presence);
			this.log.i("start login： sendPacket()");

			// Uses the static con set in start, which must already be assigned before this method
			// runs.
			this.cm = con.getChatManager();
			this.cm.addChatListener(new ChatManagerListener() {
				/**
				 * xmpp连接成功，不可做main界面的改动
				 */
				@Override
				public void chatCreated(Chat chat,
						boolean createdLocally) {
					chat.addMessageListener(new MessageListener() {
						/**
						 * xmpp连接成功，不可做main界面的改动
						 */
						@Override
						public void processMessage(Chat chat,
								org.jivesoftware.smack.packet.Message message) {
							Log.e("ttttttttt", "服务器发来的消息是："+message.getBody());
							// Messages without a body, such as state-only packets, produce no
							// notification.
							if (message.getBody() != null) {
								setNotiType(
										R.drawable.icon,
										message.getBody());
							}
						}
					});
				}
			});
			this.setStarted(true);
			this.log.i("login： is ok!");
		} catch (Exception e1) {
			this.log.i("login： is not ok!");
			// Any failure closes the connection and rethrows, so start's catch block clears the
			// flag and schedules the retry.
			XmppConnManager.getInstance().closeConnection();
			throw e1;
		}
	}

	/**
	 * 设置通知提示
	 * 
	 * @Title: setNotiType
	 * @param iconId
	 * @param updateContent
	 *            void
	 */
	protected void setNotiType(int iconId, String updateContent) {
		Notification n = new Notification();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.defaults = Notification.DEFAULT_SOUND;
		n.icon = R.drawable.icon;
		n.when = System.currentTimeMillis();
		// The ticker shows only the "alert" field of the JSON body; a body that is not such JSON
		// gives an empty ticker.
		n.tickerText = jsonResolve(updateContent);
		// 设置当用户打开侧滑栏时看到的内容
		// b. 放置何种Activity
		Intent mIntent = new Intent(this, MainActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The raw body, not the extracted alert, is saved under pushMsg for later reading through
		// getPushMsg.
		setPushMsg(this, updateContent);
		
		// c. 由Intent对象，创建PendingIntent对象n
		PendingIntent pi = PendingIntent.getActivity(this, 0, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// d. 设置显示的内容
		n.extras.putCharSequence(Notification.EXTRA_TITLE, getResources().getString(R.string.app_name));
		n.extras.putCharSequence(Notification.EXTRA_TEXT, n.tickerText);
		n.contentIntent = pi;

		mNotificationManager.notify(notifid, n);

	}

	/**
	 * json解析
	 * 
	 * @Title: jsonResolve
	 * @param content
	 * @return String
	 */
	private String jsonResolve(String content) {
		String contentjson = "";
		try {
			JSONObject jsObject = new JSONObject(content);
			// For a body of {"alert":"Hi"} this returns "Hi"; invalid JSON or a missing key is
			// caught and leaves the empty string.
			contentjson = jsObject.getString("alert");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return contentjson;
	}

	@Override
	public void onDestroy() {
		// After stop the flag is false, so the connection that stop already closed is not closed
		// again.
		if (mStarted) {
			XmppConnManager.getInstance().closeConnection();
		}
	}

	private void stop() {

		setStarted(false);

		final String savedToken = getSavedToken(this);
		// Without a saved token no unsubscribe request is sent; the connection is still closed and
		// the service stopped.
		if (savedToken != null) {
			XMPPNetTask xmppunRegisterNetWork = new XMPPNetTask(
					ProtocalCommon.getProtocalByPID(ProtocalCommon.SYS_POST_XMPPREGISTER), savedToken,
					"/cpns/xmpp/unsubscribe.vc") {
				@Override
				protected void onResponse(XMPPNetTask task, Object response) {
					// Runs when the unsubscribe request answers; it clears the saved topics and
					// marks the MSGTAG preferences as not subscribed.
					MessageService.this.log.i("UnRegister:" + response.toString());
					LoginOutTopics(MessageService.this);
					SharedPreferences mPrefs = MessageService.this.getSharedPreferences(MSGTAG,
							Context.MODE_PRIVATE);
					mPrefs.edit().putBoolean("isSubscribe", false).commit();
				}
			};
			xmppunRegisterNetWork.setContext(getApplicationContext(),
					getApplication());
			xmppunRegisterNetWork.send();
		}
		// The connection is closed right after send, without waiting for the unsubscribe response.
		XmppConnManager.getInstance().closeConnection();
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default implementation passes the intent on to onStart, where start and stop are
		// chosen.
		return super.onStartCommand(intent, flags, startId);
	}

	public static void setIP(Context context, String ip) {
		if (ip != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(MSGSHAREPREFERENCE,
					Context.MODE_PRIVATE).edit();
			editor.putString("msgPushIp", ip);
			editor.commit();
		}
	}

	public static String getIP(Context context) {
		String ipAdress = null;
		if (context == null) {
			return ipAdress;
		} else {
			SharedPreferences saveIP = context.getSharedPreferences(
					MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
			// Falls back to Config.msgPushIp when nothing was saved; a null context gives null.
			ipAdress = saveIP.getString("msgPushIp", Config.msgPushIp);
			return ipAdress;
		}
	}

	public static void setPORT(Context context, int port) {
		SharedPreferences.Editor editor = context.getSharedPreferences(MSGSHAREPREFERENCE,
				Context.MODE_PRIVATE).edit();
		editor.putInt("msgPushPort", port);
		editor.commit();
	}

	public static int getPORT(Context context) {
		int port = 0;
		if (context != null) {
			// Returns 0 for a null context, otherwise the saved port or Config.msgPushPort.
			port = context.getSharedPreferences(MSGSHAREPREFERENCE,
					Context.MODE_PRIVATE).getInt("msgPushPort", Config.msgPushPort);
		}
		return port;
	}

	public static void setPushMsg(Context context, String pushMsg) {
		SharedPreferences.Editor editor = context.getSharedPreferences(MSGTAG,
				Context.MODE_PRIVATE).edit();
		editor.putString("pushMsg", pushMsg);
		editor.commit();
	}

	public static String getPushMsg(Context context) {
		String pushMsg = context.getSharedPreferences(MSGTAG,
				Context.MODE_PRIVATE).getString("pushMsg", null);
		return pushMsg;
	}

	public static void clearPushMsg(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(MSGTAG,
				Context.MODE_PRIVATE).edit();
		// Writing null under pushMsg makes getPushMsg return its null default again.
		editor.putString("pushMsg", null);
		editor.commit();

	}

	public static void setTopics(Context context, String[] topics) {

		SharedPreferences.Editor editor = context.getSharedPreferences(MSGSHAREPREFERENCE,
				Context.MODE_PRIVATE).edit();
		String topicName = "";

		// Joins the topics with "&&", so {"a","b"} is stored as "a&&b" and an empty array as "".
		for (int i = 0; i < topics.length; i++) {

			String temp = topics[i];
			if (i < topics.length - 1) {
				topicName += temp + "&&";

			} else {
				topicName += temp;

			}

		}
		editor.putString("topicName", topicName);
		editor.commit();

	}

	public static String[] getTopics(Context context) {

		SharedPreferences saveTopic = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		String oldTopic = saveTopic.getString("topicName", null);
		// Splitting reverses setTopics; a stored "" yields a one-element array holding "", and a
		// missing entry yields null.
		String[] stringArray = (null != oldTopic) ? oldTopic.split("&&") : null;
		return stringArray;

	}

	public static String getSavedToken(Context context) {

		SharedPreferences savetoken = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		String oldtoken = savetoken.getString("tokenName", null);
		return oldtoken;

	}

	public static void setToken(Context context, String token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(MSGSHAREPREFERENCE,
				Context.MODE_PRIVATE).edit();
		editor.putString("tokenName", token);
		editor.commit();
	}

	public static void LoginOutTopics(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(MSGSHAREPREFERENCE,
				Context.MODE_PRIVATE).edit();
		// Storing null under topicName makes getTopics return null.
		editor.putString("topicName", null);
		editor.commit();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
			default:
				break;

			}

		}
	};
}
