package org.apache.cordova.gps;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsService extends Service {
	private final static String TAG = GpsService.class.getSimpleName();
    public static boolean tmpGetGpsFlag = false;
    ArrayList<CellInfo> cellIds = null;
    private Gps gps = null;
    private volatile boolean threadDisable=false;
    
	@Override
	public void onCreate() {
		super.onCreate();
		gps = new Gps(this);
		cellIds = UtilTool.init(GpsService.this);
		new Thread(new Runnable() {
			public void run() {
					while (!threadDisable) {
						try {
							Thread.sleep(GpsPlugin.Gps_IntervalTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// onDestroy may set gps to null at any moment, so it is read once.
						final Gps currentGps = gps;
						if (currentGps != null) {
							Location location = currentGps.getLocation();
							if (location == null) {
								 Log.v(TAG, "gps location null");  
		                         try {  
		                             location = UtilTool.callGear(GpsService.this, cellIds);
									 sendPostThread(location);
		                         } catch (Exception e) {  
		                             e.printStackTrace();  
		                         }
							} else {
								sendPostThread(location);
							}
						}
					}
			}
		}).start();
	}
	public void sendPostThread(Location location){
		Log.v(TAG, "cell location null");  	
        final String lat = location.getLatitude()+"";
        final String lon = location.getLongitude()+"";
        new Thread(new Runnable() {  
	           public void run() {  
				try {
					if(GpsPlugin.isStartSetFlag){
						sendPost(lat,lon);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
	           }  
	       }).start();         
	}
	@Override
	public void onDestroy() {
		threadDisable=true;
		if (cellIds != null && cellIds.size() > 0) {
			cellIds = null;
		}
		if (gps != null) {
			gps.closeLocation();
			gps = null;
		}
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public static String sendPost(String lat,String lon) throws JSONException {
		PrintWriter out = null;  
	           BufferedReader in = null;  
	           String result = "";  
	          
	           String baseLBSURL = "http://"+GpsPlugin.Gps_mServerUrl;
	           String url = "/visualizationplatform/clientCollection/index.vc";
	           url = baseLBSURL + url ;
	           if(GpsPlugin.mList.size()>0){
					JSONObject obj = new JSONObject();
					JSONObject headObj=new JSONObject();
					JSONObject bodyObj = new JSONObject();
					JSONArray oddArray = new JSONArray();
					for(int i=0;i<GpsPlugin.mList.size();i++){
						OddStruct tmpStruct = GpsPlugin.mList.get(i);
						JSONObject oddObj=new JSONObject();
						oddObj.put("dlliDactId",tmpStruct.templateId);
						oddObj.put("dlliBlNo",tmpStruct.blNo);
						oddObj.put("dlliStatusCode",tmpStruct.status);
						oddObj.put("dlliOrderId",tmpStruct.oddNumber);

						oddObj.put("dlliCustomerBkNo",tmpStruct.dlliCustomerBkNo);
						oddObj.put("dlliCtnNo",tmpStruct.dlliCtnNo);
						
						oddArray.put(oddObj);
						bodyObj.putOpt("oddArray", oddArray);
					}

					bodyObj.put("dlliLat",lat);
					bodyObj.put("dlliLng",lon);
					bodyObj.put("userId",GpsPlugin.Gps_UserId);
					bodyObj.put("action","SERVICE_AUTO_COLLECTION");
					headObj.put("client", "app");
					headObj.put("appName", "ShipTrackApp");
				obj.put("head", headObj);
				obj.put("body", bodyObj);
			


	          
	           try {  
	               URL realUrl = new URL(url);  
	               // 打开和URL之间的连接  
	               URLConnection conn = realUrl.openConnection();  
	               // 设置通用的请求属性  
	               conn.setRequestProperty("accept", "*/*");  
	               conn.setRequestProperty("connection", "Keep-Alive");  
	               conn.setRequestProperty("user-agent",  
	                       "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");  
	               // 发送POST请求必须设置如下两行  
	               conn.setDoOutput(true);  
	               conn.setDoInput(true);  
	               // 获取URLConnection对象对应的输出流  
	               out = new PrintWriter(conn.getOutputStream());  
	               // 发送请求参数  
	               out.print(obj);  
	               // flush输出流的缓冲  
	               out.flush();  
	               // 定义BufferedReader输入流来读取URL的响应  
	               in = new BufferedReader(  
	                       new InputStreamReader(conn.getInputStream()));  
	               String line;  
	               while ((line = in.readLine()) != null) {  
	                   result += line;  
	               }  
	               deleteExpireOdd(result);
	           } catch (Exception e) {  
	               System.out.println("发送 POST 请求出现异常！" + e);  
	               e.printStackTrace();  
	           }  
	           // 使用finally块来关闭输出流、输入流  
	           finally {  
	               try {  
	                   if (out != null) {  
	                       out.close();  
	                   }  
	                   if (in != null) {  
	                       in.close();  
	                   }  
	               } catch (IOException ex) {  
	                   ex.printStackTrace();  
	               }  
	           }  
	}
	           return result;  
	    }  
	/**
	 * 移除掉已结束的单号
	 *
	 */
	private static void deleteExpireOdd(String result){
		JSONArray endArray;
		try {
			endArray = new JSONObject(result).optJSONArray("endCollection");
			for(int i=0;i<endArray.length();i++){
				JSONObject endObj = endArray.optJSONObject(i);
				String billNo =endObj.optString("dlliBlNo");
				String orderStr = endObj.optString("dlliOrderId");
				String actStr = endObj.optString("dlliDactId");
				for(int j=0;j<GpsPlugin.mList.size();j++){
					
					if(actStr.equals(GpsPlugin.mList.get(j).templateId) && orderStr.equals(GpsPlugin.mList.get(j).oddNumber) && billNo.equals(GpsPlugin.mList.get(j).blNo)){
						GpsPlugin.mList.remove(j);
						// 删除后回退一位，检查移到当前位置的元素
						j-=1;
					}
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
