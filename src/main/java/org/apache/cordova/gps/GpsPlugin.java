package org.apache.cordova.gps;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GpsPlugin extends CordovaPlugin {
    
    public CallbackContext callbackContext;
    public static List<OddStruct> mList = null;
	public static String Gps_UserId = "";
	/**
	 * 默认10秒轮循一次接口
	 */
	public static int Gps_IntervalTime = 10000;
	/**
	 * 手机上传数据的服务器URL（IP:port）
	 */
	public static String Gps_mServerUrl = "172.16.99.43:8003";
	/**
	 * 基站定位服务的URL
	 */
	public static String Gps_CellServerUrl = "http://www.google.com/loc/json";

	private MyReceiver receiver = null;
	private Intent updateServiceIntent;
	public static final int SERVICESTART_FLAG = 1;
	public static final int SERVICESTOP_FLAG = 2;
	private ArrayList<CellInfo> cellIds = null;
	private Gps gps = null;
	public static boolean isStartAddFlag = false;
	public static boolean isStartSetFlag = true;
	public static CallbackContext mmCallbackContext=null;
    @Override
    public boolean execute(String action, JSONArray args,final  CallbackContext callbackContext) throws JSONException{
    	this.callbackContext=callbackContext;
		mmCallbackContext=callbackContext;
    	if(mList==null){
    		 mList = new ArrayList<OddStruct>();
    	}
    	initGPS();
    	if(!isServiceWork(cordova.getActivity(), GpsService.class.getName())){//判断服务是否运行
			 updateServiceIntent = new Intent(cordova.getActivity(),GpsService.class);
			cordova.getActivity().startService(updateServiceIntent);
		}
		if(receiver == null){
			receiver = new MyReceiver();
	        IntentFilter filter = new IntentFilter();  
	        filter.addAction("com.cordova.hellocordova.gps.GpsService");
	        cordova.getActivity().registerReceiver(receiver,filter);
		}
        if (action.equals("addOddNumbers")) {
        	isStartAddFlag=true;
            String tmpoddNumber= args.optString(0);
			String tmpBlNo= args.optString(1);
			String tmpTemplateId = args.optString(2);
			String tmpEndTime = args.optString(3);
			String tmpState = args.optString(4);
			String tmpdlliCustomerBkNo = args.optString(5);
			String tmpdlliCtnNo = args.optString(6);

			OddStruct tmpOdd = new OddStruct();
			tmpOdd.oddNumber = tmpoddNumber;
			tmpOdd.endTime = tmpEndTime;
			tmpOdd.status = tmpState;
			tmpOdd.blNo = tmpBlNo;
			tmpOdd.templateId = tmpTemplateId;
			tmpOdd.dlliCustomerBkNo = tmpdlliCustomerBkNo;
			tmpOdd.dlliCtnNo = tmpdlliCtnNo;
			Boolean isExists = false;

			if (!tmpOdd.blNo.equals("")) {
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).status.equals(tmpOdd.status) && mList.get(i).blNo.equals(tmpOdd.blNo)
							&& mList.get(i).oddNumber.equals(tmpOdd.oddNumber)) {
						isExists = true;
					}
				}
			} else if (!tmpOdd.oddNumber.equals("")) {
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).status.equals(tmpOdd.status) && mList.get(i).oddNumber.equals(tmpOdd.oddNumber)
							&& mList.get(i).blNo.equals(tmpOdd.blNo)) {
						isExists = true;
					}
				}
			}
			if (!isExists) {
				mList.add(tmpOdd);
			}
        }else if(action.equals("setConfig")){
			isStartSetFlag=true;
        	Gps_IntervalTime = args.optInt(0);
			Gps_UserId = args.optString(1);
			Gps_mServerUrl = args.optString(2);
		}else if(action.equals("getGps")){
			getGpsPosition(cordova.getActivity());
		}


		return true;
    }
    public void initGPS() {
    	LocationManager locationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(cordova.getActivity());
            dialog.setMessage("请打开gps");
            dialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // 跳转到系统的位置设置界面
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    		cordova.getActivity().startActivityForResult(intent, 0);
                        }
                    });
            dialog.setNeutralButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
            // execute runs off the UI thread, where a dialog can't be shown.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }
    
    /**
     * 该方法用于判断一个service是否正在运行(false表示服务没有运行)
     * 
     * 这个SERVICE_NAME 是这个service类来 getName() 即可
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() > 0) {
			for (int i = 0; i < myList.size(); i++) {
				String mName = myList.get(i).service.getClassName();
				if (mName.equals(serviceName)) {
					isWork = true;
					break;
				}
			}
		} else {
			return false;
		}
		return isWork;
	}
    public void getGpsPosition(Context context){
		if(gps == null){
			 gps = new Gps(context);
		}
    	if(cellIds == null){
			 cellIds = UtilTool.init(context);
		}
		final Context tcontext=context;
    	new Thread(new Runnable() {			
			public void run() {
				if(gps != null){
					Location location = gps.getLocation();
					if(location == null ) {
	                	 try {
							 location = UtilTool.callGear(tcontext, cellIds);							 
						} catch (Exception e) {
							 location = null;
							e.printStackTrace();
						}  
                	 }
					Intent intent = new Intent();    
      		      	//将经纬度放入Intent中
      		      	intent.putExtra("lat", location == null? "" :location.getLatitude()+"");
      		      	intent.putExtra("lon", location == null? "" :location.getLongitude()+"");
      		      	//设置intent的动作
      		      	intent.setAction("com.cordova.hellocordova.gps.GpsService");
      		      	//发送广播
      		      	tcontext.sendBroadcast(intent);
				}
			}
		}).start();
	}

	private class MyReceiver extends BroadcastReceiver 
    {    
       @Override    
        public void onReceive(android.content.Context context, Intent intent) {
            Bundle bundle = intent.getExtras();    
            String Uilon = bundle.getString("lon");    
            String Uilat = bundle.getString("lat");
			mmCallbackContext.success(Uilon+","+Uilat);
            if(Uilon!=null && !"".equals(Uilon) && Uilat!=null && !"".equals(Uilat)){
            }
        }    	  
    }  
}
