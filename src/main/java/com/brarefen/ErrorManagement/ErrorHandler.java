/*
 * Exposes a remote logger to JavaScript as the ErrorHandlerNative module and to Java through
 * static helpers. init() sets up the Datadog SDK from a token string resource and builds one
 * shared Logger that writes to logcat and to Datadog. Every other method logs through that static
 * field, so init must run before any of them or they dereference null. The promise methods resolve
 * whether or not logging succeeds, with true on success or the exception message on failure, so
 * callers must check the value rather than wait for a rejection.
 */
package com.brarefen.ErrorManagement;

import android.content.Context;
import android.content.SharedPreferences;

import com.datadog.android.Datadog;
import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.log.Logger;
import com.datadog.android.privacy.TrackingConsent;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.brarefen.MainApplication;
import com.brarefen.jnanadhara.R;

public class ErrorHandler extends ReactContextBaseJavaModule {
  /**
   * Shared by all module instances and static callers; stays null until init() assigns it.
   */
  private static Logger logger;

  public ErrorHandler(ReactApplicationContext reactApplicationContext) {
    super(reactApplicationContext);
  }

  public static Logger getLogger() {
    return logger;
  }

  @ReactMethod
  public void sendError(String message, Promise promise) {
    try {
      logger.e(message);
      promise.resolve(true);
    } catch (Exception e) {
      promise.resolve(e.getMessage());
    }

  }

  @ReactMethod
  public void logEvents(String message, Promise promise) {
    try {
      logger.i(message);
      promise.resolve(true);
    } catch (Exception e) {
      promise.resolve(e.getMessage());
    }
  }

  public static void logError(String message) {
    // A null message is dropped here, while logInfo passes its argument straight through.
    if (message != null)
      logger.e(message);
  }

  public static void logInfo(String message) {
    logger.i(message);
  }

  @Override
  public String getName() {
    return "ErrorHandlerNative";
  }

  public static void init() {
    Context context = MainApplication.getAppContext();
    String clientToken = context.getResources().getString(R.string.logger_token);
    final Configuration configuration =
      new Configuration.Builder(true, true, true, true)
        .build();
    Credentials credentials =
      new Credentials(clientToken, "Production", "BrareFen", "BrareFen", "BrareFen");
    Datadog.initialize(context, credentials, configuration, TrackingConsent.GRANTED);

    Logger.Builder loggerBuilder = new Logger.Builder();
    loggerBuilder.setNetworkInfoEnabled(true);
    loggerBuilder.setLogcatLogsEnabled(true);
    loggerBuilder.setDatadogLogsEnabled(true);
    logger = loggerBuilder.build();
  }

  public static void sendError(Exception e) {
    Context context = MainApplication.getAppContext();
    SharedPreferences sharedPreferences =
      context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    sharedPreferences.getString("userId", "");
    logger.e(e.getMessage());
  }
}
