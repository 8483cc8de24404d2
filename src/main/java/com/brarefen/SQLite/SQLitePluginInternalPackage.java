/*
 * Registers the SQLite bridge with React Native. createNativeModules returns a list holding the
 * shared SQLitePluginInternal from SQLitePluginHelper, so the module keeps whatever React context
 * first created it. No view managers are provided.
 */
package com.brarefen.SQLite;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.brarefen.MainApplication;
import com.brarefen.jnanadhara.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SQLitePluginInternalPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    Context context = MainApplication.getAppContext();
    SharedPreferences sharedPreferences =
      context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    sharedPreferences.getString("dbName", null);
    // Each call adds the same instance, not a fresh module for the new reactContext.
    modules.add(SQLitePluginHelper.getInstance(reactContext));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Empty because this package adds no UI components.
    return Collections.emptyList();
  }
}
