package com.brarefen.SQLite;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Holds one shared module instance. The context from the first call is kept, and contexts passed
 * later are ignored.
 */
public class SQLitePluginHelper {

  private static SQLitePluginInternal instance;
  public static SQLitePluginInternal getInstance(ReactApplicationContext context) {
    if (instance == null)
      synchronized (SQLitePluginHelper.class){
        if (instance == null)
          instance = new SQLitePluginInternal(context);
      }
    return instance;
  }

  /**
   * Wraps a plain Context so non-React callers get the same shared instance.
   */
  public static SQLitePluginInternal getInstance(Context context) {
    return getInstance(new ReactApplicationContext(context));
  }
}
