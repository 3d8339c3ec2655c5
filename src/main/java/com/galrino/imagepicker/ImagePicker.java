/*
 * Acts as the Cordova plugin entry point for picking images. It copies options from the first
 * argument object into static fields and keeps the callback context in a static field. On
 * "getPictures" it starts MainActivity for a result. MyAdapter reads maxNum to cap how many images
 * can be selected.
 */
package com.galrino.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePicker extends CordovaPlugin {

  /**
   * Overwritten on every execute call, so it always refers to the most recent request's callback.
   */
  public static CallbackContext callbackContextV;

  public static Context ImagePickercontext;
  
  /**
   * Default selection limit; MyAdapter compares its selected count against this value.
   */
  public static int maxNum = 9;

  public static int maxSize = 200;

  public static int outputType = 1;
  
  public static final int SERVICESTART_FLAG = 1;
  public static final int SERVICESTOP_FLAG = 2;

  @Override
  public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
    ImagePickercontext = cordova.getActivity();

    Log.i("xxxxxImagePicker===", action);

    // Throws JSONException if args is empty or its first element is not an object. The option
    // values persist across calls, so a call with maximumImagesCount 3 followed by one without it
    // leaves maxNum at 3.
    JSONObject options = args.getJSONObject(0);
    if(options.has("maximumImagesCount")){
    	maxNum = options.getInt("maximumImagesCount");
        System.out.println("maxNum===" + maxNum);
    }
    if(options.has("size")){
    	maxSize = options.getInt("size");
    	System.out.println("size===" + maxSize);
    }
    if(options.has("outputType")){
    	outputType = options.getInt("outputType");
    	System.out.println("outputType===" + outputType);
    }
    
    callbackContextV = callbackContext;

    // Any other action still returns true and starts nothing.
    if (action.equals("getPictures")) {


      Intent intent = new Intent(ImagePickercontext,MainActivity.class);
      // Passing this plugin routes the finished activity's result to onActivityResult with request
      // code 0.
      cordova.startActivityForResult(this, intent, 0);
    }
    return true;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    Log.i("xxxxxx", "onActivityResult==" + resultCode);

    if (resultCode == 0) {
      if (intent != null) {
        Log.i("xxxxxx", "onActivityResult---data");

      }
    }
  }
  
  
  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
      super.initialize(cordova, webView);
      Log.d("CHCP", "Currently running release version ");
  }
}
