/*
 * init builds a list holding the serving GSM cell from TelephonyManager. callGear sends that list
 * as JSON to GpsPlugin's cell server and reads a latitude and longitude back. Both run on the
 * calling thread, and callGear blocks on the network call.
 */
package org.apache.cordova.gps;

import android.content.Context;
import android.location.Location;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.raldevio.iriseandroid.tools.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds the serving cell tower and asks the cell-tower location service where it stands.
 */
public class UtilTool {

	/**
	 * The serving cell tower, or an empty list when the phone has none.
	 */
	public static ArrayList<CellInfo> init(Context context) {
		ArrayList<CellInfo> cellIds = new ArrayList<CellInfo>();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation cellLocation = tm.getCellLocation();
		String operator = tm.getNetworkOperator();
		// Only a GSM cell whose operator code is longer than three characters is used. Any other
		// cell type gives an empty list.
		if (cellLocation instanceof GsmCellLocation && operator != null && operator.length() > 3) {
			GsmCellLocation gsm = (GsmCellLocation) cellLocation;
			// A cell id of -1 means the id is unknown, so no tower is added.
			if (gsm.getCid() != -1) {
				CellInfo cell = new CellInfo();
				cell.cellId = gsm.getCid();
				cell.locationAreaCode = gsm.getLac();
				// The operator code is split after three characters: "310260" gives country "310"
				// and network "260".
				cell.mobileCountryCode = operator.substring(0, 3);
				cell.mobileNetworkCode = operator.substring(3);
				cell.radioType = "gsm";
				cellIds.add(cell);
			}
		}
		return cellIds;
	}

	/**
	 * The position of the given towers from the cell-tower location service.
	 */
	public static Location callGear(Context context, ArrayList<CellInfo> cellIds) throws Exception {
		// A null or empty list throws before any request is made.
		if (cellIds == null || cellIds.size() == 0) {
			throw new Exception("no cell tower");
		}
		JSONObject request = new JSONObject();
		request.put("version", "1.1.0");
		// The whole request takes its radio type from the first tower.
		request.put("radio_type", cellIds.get(0).radioType);
		JSONArray towers = new JSONArray();
		for (CellInfo cell : cellIds) {
			JSONObject tower = new JSONObject();
			tower.put("cell_id", cell.cellId);
			tower.put("location_area_code", cell.locationAreaCode);
			tower.put("mobile_country_code", cell.mobileCountryCode);
			tower.put("mobile_network_code", cell.mobileNetworkCode);
			towers.put(tower);
		}
		request.put("cell_towers", towers);

		String answer = Utils.postData(GpsPlugin.Gps_CellServerUrl, request.toString());
		// A missing location, latitude or longitude key throws JSONException.
		JSONObject position = new JSONObject(answer).getJSONObject("location");
		Location location = new Location("network");
		location.setLatitude(position.getDouble("latitude"));
		location.setLongitude(position.getDouble("longitude"));
		return location;
	}
}
