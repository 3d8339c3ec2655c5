/*
 * Stand-in for the cell-tower location service, which can't be had here. It takes the towers of
 * a request ({"radio_type", "cell_towers": [{"cell_id", "location_area_code",
 * "mobile_country_code", "mobile_network_code"}]}) and answers {"location": {"latitude",
 * "longitude"}} for the first tower in the table that it is given; 404 when it knows none.
 * Start: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.CellTowerServer
 *        -Dexec.args="PORT MCC:MNC:LAC:CID=LAT,LON ..."
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellTowerServer {
    public static final String PATH = "/loc/json";

    private final HttpServer server;
    /** "mcc:mnc:lac:cid" to {latitude, longitude}. */
    private final Map<String, double[]> towers = new ConcurrentHashMap<String, double[]>();

    public CellTowerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            String answer = null;
            try {
                answer = locate(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
            } catch (JSONException e) {
                answer = null;
            }
            byte[] bytes = (answer == null ? "{}" : answer).getBytes("UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void addTower(String mcc, String mnc, int lac, int cid, double latitude, double longitude) {
        towers.put(mcc + ":" + mnc + ":" + lac + ":" + cid, new double[] { latitude, longitude });
    }

    private String locate(JSONObject request) throws JSONException {
        JSONArray cells = request.getJSONArray("cell_towers");
        for (int i = 0; i < cells.length(); i++) {
            JSONObject cell = cells.getJSONObject(i);
            double[] position = towers.get(cell.getString("mobile_country_code") + ":"
                    + cell.getString("mobile_network_code") + ":" + cell.getInt("location_area_code")
                    + ":" + cell.getInt("cell_id"));
            if (position != null) {
                JSONObject location = new JSONObject().put("latitude", position[0]).put("longitude", position[1]);
                return new JSONObject().put("location", location).toString();
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CellTowerServer stub = new CellTowerServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] tower = args[i].split("=")[0].split(":");
            String[] position = args[i].split("=")[1].split(",");
            stub.addTower(tower[0], tower[1], Integer.parseInt(tower[2]), Integer.parseInt(tower[3]),
                    Double.parseDouble(position[0]), Double.parseDouble(position[1]));
        }
        System.out.println("cell-tower location service on http://127.0.0.1:" + stub.port() + PATH);
    }
}
