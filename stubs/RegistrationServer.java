/*
 * Stand-in for the push provider's registration server, which can't be had here. It speaks the
 * JSON that the app's protocols pack:
 *   /cpns/xmpp/enrollment.vc  {"DEVICETOKEN"}            creates the device's account on the XMPP
 *                                                         server, with the password that the app
 *                                                         derives in MessageService.loginXmpp;
 *   /cpns/xmpp/subscribe.vc   {"DEVICETOKEN", "TOPICS"}  records the device's topics;
 *   /cpns/xmpp/unsubscribe.vc {"DEVICETOKEN"}            drops them;
 *   /cpns/xmpp/push.vc        {"TOPIC", "MESSAGE"}       its own call: sends MESSAGE as a chat
 *                                                         message to every device of the topic.
 * The XMPP server is the real one, prosody (stubs/prosody.cfg.lua).
 * Start: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.RegistrationServer
 *        -Dexec.args="PORT [XMPP_HOST]"
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationServer {
    public static final String DOMAIN = "localhost.localdomain";
    private static final String SENDER = "pushserver";

    private final HttpServer server;
    private final String xmppHost;
    private XMPPConnection sender;
    /** Each call's path, oldest first. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** Each enrolled device's topics. */
    public final Map<String, List<String>> topics = new ConcurrentHashMap<String, List<String>>();

    public RegistrationServer(int port, String xmppHost) throws IOException {
        this.xmppHost = xmppHost;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cpns/xmpp/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            calls.add(path);
            int status = 200;
            String answer;
            try {
                answer = handle(path, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
            } catch (JSONException | XMPPException e) {
                status = 500;
                answer = new JSONObject().toString();
            }
            if (answer == null) {
                status = 404;
                answer = new JSONObject().toString();
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private String handle(String path, JSONObject request) throws JSONException, XMPPException {
        JSONObject answer = new JSONObject().put("CODE", "0");
        if (path.endsWith("/enrollment.vc")) {
            String token = request.getString("DEVICETOKEN");
            XMPPConnection connection = connect();
            connection.getAccountManager().createAccount(token, password(token));
            connection.disconnect();
            topics.put(token, new ArrayList<String>());
        } else if (path.endsWith("/subscribe.vc")) {
            JSONArray list = request.getJSONArray("TOPICS");
            List<String> deviceTopics = new ArrayList<String>();
            for (int i = 0; i < list.length(); i++) {
                deviceTopics.add(list.getString(i));
            }
            topics.put(request.getString("DEVICETOKEN"), deviceTopics);
        } else if (path.endsWith("/unsubscribe.vc")) {
            topics.remove(request.getString("DEVICETOKEN"));
        } else if (path.endsWith("/push.vc")) {
            answer.put("SENT", push(request.getString("TOPIC"), request.getString("MESSAGE")));
        } else {
            return null;
        }
        return answer.toString();
    }

    /** The password that the app logs in with: its account name in Base64, first five characters. */
    static String password(String account) {
        return Base64.encodeBytes(account.getBytes()).substring(0, 5);
    }

    private XMPPConnection connect() throws XMPPException {
        XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(xmppHost, 5222, DOMAIN));
        connection.connect();
        return connection;
    }

    /** Sends the message to every device subscribed to the topic; gives how many. */
    public synchronized int push(String topic, String message) throws XMPPException {
        if (sender == null) {
            XMPPConnection connection = connect();
            try {
                connection.login(SENDER, SENDER);
            } catch (XMPPException e) {
                connection.disconnect();
                connection = connect();
                connection.getAccountManager().createAccount(SENDER, SENDER);
                connection.login(SENDER, SENDER);
            }
            sender = connection;
        }
        int sent = 0;
        for (Map.Entry<String, List<String>> device : topics.entrySet()) {
            if (device.getValue().contains(topic)) {
                sender.getChatManager().createChat(device.getKey() + "@" + DOMAIN, null).sendMessage(message);
                sent++;
            }
        }
        return sent;
    }

    public synchronized void stop() {
        if (sender != null) {
            sender.disconnect();
            sender = null;
        }
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RegistrationServer stub = new RegistrationServer(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "127.0.0.1");
        System.out.println("registration server on 127.0.0.1:" + stub.port());
    }
}
