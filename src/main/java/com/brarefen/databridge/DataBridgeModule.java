/*
 * Lets JavaScript, through the DataBridgeManager module, store and read string values in the app's
 * private SharedPreferences file, which a string resource names. saveData writes every key of the
 * given map as a string. It then copies jsVersion, appVersion and userId from the preferences onto
 * the shared ErrorHandler logger as attributes, so ErrorHandler.init must run first. getData
 * resolves with the stored string, or with null when the key is absent.
 */
package com.brarefen.databridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.datadog.android.log.Logger;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.brarefen.ErrorManagement.ErrorHandler;
import com.brarefen.MainApplication;
import com.brarefen.jnanadhara.R;

import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

public class DataBridgeModule extends ReactContextBaseJavaModule {
  public DataBridgeModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "DataBridgeManager";
  }

  @ReactMethod
  public void saveData(ReadableMap data, Promise promise){
    HashMap<String, Object> appdata = data.toHashMap();
    Set<String> keys = appdata.keySet();
    Context context = MainApplication.getAppContext();
    SharedPreferences sharedPref =
      context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    for (String key : keys){
      // Values are stored through Objects.toString, so a JS number 2, which toHashMap gives as a
      // Double, is saved as "2.0". A null value stores null, and SharedPreferences treats that as
      // removing the key.
      editor.putString(key, Objects.toString(appdata.get(key), null));
    }
    // apply writes to disk in the background but updates the in-memory values at once, so the
    // reads below already see what was just saved.
    editor.apply();
    Logger logger = ErrorHandler.getLogger();
    logger.addAttribute("jsVersion", sharedPref.getString("jsVersion", ""));
    logger.addAttribute("appVersion", sharedPref.getString("appVersion", ""));
    logger.addAttribute("userId", sharedPref.getString("userId", ""));
    promise.resolve(true);
  }

  @ReactMethod
  public void getData(String key, Promise promise){
    Context context = MainApplication.getAppContext();
    SharedPreferences sharedPreferences =
      context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    promise.resolve(sharedPreferences.getString(key, null));
  }
}
