/*
 * Stand-in for the order-tracking platform's collection endpoint
 * (/visualizationplatform/clientCollection/index.vc), which can't be had here. It records each
 * upload and answers with "endCollection": the uploaded orders that it has been told have ended.
 * Start: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.CollectionServer
 *        -Dexec.args="PORT [ENDED_ORDER_ID ...]"
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionServer {
    public static final String PATH = "/visualizationplatform/clientCollection/index.vc";

    private final HttpServer server;
    /** The body of each upload, oldest first. */
    public final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Set<String> endedOrders = ConcurrentHashMap.newKeySet();

    public CollectionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            byte[] answer;
            int status = 200;
            try {
                answer = collect(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            } catch (JSONException e) {
                status = 400;
                answer = e.getMessage().getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Tells the platform that this order has ended. */
    public void endOrder(String orderId) {
        endedOrders.add(orderId);
    }

    private String collect(String body) throws JSONException {
        JSONObject upload = new JSONObject(body);
        uploads.add(upload);
        JSONArray ended = new JSONArray();
        JSONArray orders = upload.getJSONObject("body").optJSONArray("oddArray");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (endedOrders.contains(order.optString("dlliOrderId"))) {
                JSONObject end = new JSONObject();
                end.put("dlliDactId", order.optString("dlliDactId"));
                end.put("dlliBlNo", order.optString("dlliBlNo"));
                end.put("dlliOrderId", order.optString("dlliOrderId"));
                ended.put(end);
            }
        }
        return new JSONObject().put("endCollection", ended).toString();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CollectionServer stub = new CollectionServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            stub.endOrder(args[i]);
        }
        System.out.println("collection endpoint on 127.0.0.1:" + stub.port() + PATH);
    }
}
