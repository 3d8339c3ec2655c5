/*
 * Hosts the Cordova web view. On create it rebuilds the static GpsPlugin.mList from JSON stored in
 * a local file, and on pause it writes that list back to the same file. Both directions use the
 * same seven fields per entry. The activity also stores itself in the static mContext.
 */
package com.raldevio.iriseandroid;

import android.content.Context;
import android.os.Bundle;

import com.raldevio.iriseandroid.tools.Utils;

import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.gps.GpsPlugin;
import org.apache.cordova.gps.OddStruct;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity  implements Thread.UncaughtExceptionHandler{
	public static Context mContext = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The text is parsed as a JSON array of objects, one OddStruct per object.
        String result = Utils.readData(getApplicationContext(), "danhao.txt");
        
        // A fresh list replaces any previous one on every create.
        GpsPlugin.mList = new ArrayList<OddStruct>();
        
        if (GpsPlugin.mList != null)
        {
        	GpsPlugin.mList.clear();
        	// A parse failure is printed and caught. If the text is not an array the list stays
        	// empty, and if a later element fails the entries added before it remain.
        	try {
				JSONArray rootArray = new JSONArray(result);
				JSONObject tmpObj;
				OddStruct tmpStruct;
				for (int i=0; i<rootArray.length(); i++)
				{
					tmpObj = rootArray.getJSONObject(i);
					
					tmpStruct = new OddStruct();
					// optString gives an empty string for absent keys, so partial records load
					// without throwing.
					tmpStruct.oddNumber = tmpObj.optString("oddNumber");
					tmpStruct.blNo = tmpObj.optString("blNo");
					tmpStruct.templateId = tmpObj.optString("templateId");
					tmpStruct.endTime = tmpObj.optString("endTime");
					tmpStruct.status = tmpObj.optString("status");
					tmpStruct.dlliCtnNo = tmpObj.optString("dlliCtnNo");
					tmpStruct.dlliCustomerBkNo = tmpObj.optString("dlliCustomerBkNo");
                    GpsPlugin.mList.add(tmpStruct);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        mContext = this;
        // The page loads only after the list has been filled.
        loadUrl(launchUrl);
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable e) {
    }

    
    @Override
    protected void onResume()
    {
    	super.onResume();
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	// A put failure drops only that entry; the rest are still written.
    	JSONArray rootArray = new JSONArray();
		if (GpsPlugin.mList != null)
		{
			JSONObject tmpObj;
			OddStruct tmpStruct;
			for (int i=0; i<GpsPlugin.mList.size(); i++)
			{
				try {
					tmpObj = new JSONObject();
					tmpStruct = GpsPlugin.mList.get(i);
					tmpObj.put("oddNumber", tmpStruct.oddNumber);
					tmpObj.put("blNo", tmpStruct.blNo);
					tmpObj.put("templateId", tmpStruct.templateId);
					tmpObj.put("endTime", tmpStruct.endTime);
					tmpObj.put("status", tmpStruct.status);
					tmpObj.put("dlliCustomerBkNo", tmpStruct.dlliCustomerBkNo);
					tmpObj.put("dlliCtnNo", tmpStruct.dlliCtnNo);
					rootArray.put(tmpObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// An empty list is written too, so ended orders don't come back on the next onCreate.
			Utils.writeData(getApplicationContext(), "danhao.txt", rootArray.toString());
		}
    }
    
}
