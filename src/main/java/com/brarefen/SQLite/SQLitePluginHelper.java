/*
 * Base class for the SQLite bridge module that also holds a single lazily created
 * SQLitePluginInternal for the whole process. getInstance builds it on the first call inside a
 * class lock, so only the first caller's context is used and every later call gets the same
 * object.
 */
package com.brarefen.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public abstract class SQLitePluginHelper extends ReactContextBaseJavaModule {
  protected SQLitePluginHelper(ReactApplicationContext context) {
    super(context);
  }

  /** The open database of that file name. */
  public abstract SQLiteDatabase getDatabase(String name);

  private static SQLitePluginInternal instance;
  public static SQLitePluginInternal getInstance(ReactApplicationContext context) {
    if (instance == null)
      synchronized (SQLitePluginHelper.class){
        if (instance == null)
          instance = new SQLitePluginInternal(context);
      }
    return instance;
  }

  public static SQLitePluginInternal getInstance(Context context) {
    // Wraps a plain Context in a new ReactApplicationContext; once the singleton exists this
    // wrapper is not used.
    return getInstance(new ReactApplicationContext(context));
  }
}
