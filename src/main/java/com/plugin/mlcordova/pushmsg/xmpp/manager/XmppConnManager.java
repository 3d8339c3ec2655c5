/*
 * Keeps one shared XMPP connection. getConnection builds and connects it on demand from the host
 * and port MessageService has saved. closeConnection drops it, so the next call reconnects with
 * whatever address is saved at that point.
 */
package com.plugin.mlcordova.pushmsg.xmpp.manager;

import android.content.Context;

import com.plugin.mlcordova.pushmsg.xmpp.Config;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Holds the one connection to the push server.
 */
public class XmppConnManager {

	private static XmppConnManager instance = new XmppConnManager();
	private XMPPConnection connection = null;

	private XmppConnManager() {
	}

	public static XmppConnManager getInstance() {
		return instance;
	}

	/**
	 * The connection to the saved push server, made and connected on first use or after
	 * closeConnection.
	 */
	public synchronized XMPPConnection getConnection(Context context) throws XMPPException {
		if (connection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(
					MessageService.getIP(context), MessageService.getPORT(context),
					Config.SERVER_NAME);
			XMPPConnection newConnection = new XMPPConnection(config);
			// connect runs before the field is set. A failed connect therefore throws with the
			// field still null, and the next call tries again.
			newConnection.connect();
			connection = newConnection;
		}
		return connection;
	}

	public synchronized void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
