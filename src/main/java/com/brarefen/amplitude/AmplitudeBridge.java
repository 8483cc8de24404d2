/*
 * Forwards analytics calls from JavaScript, under the module name Amplitude, to the shared
 * Amplitude client. init() must run before any event is sent; it sets up the client with an API
 * key from string resources and turns on COPPA control. User properties and event properties
 * arrive as JSON text. Text that fails to parse is logged through ErrorHandler and the call is
 * dropped, and nothing is reported back to JavaScript.
 */
package com.brarefen.amplitude;

import com.amplitude.api.Amplitude;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.brarefen.ErrorManagement.ErrorHandler;
import com.brarefen.MainApplication;
import com.brarefen.jnanadhara.R;

import org.json.JSONObject;

public class AmplitudeBridge extends ReactContextBaseJavaModule {

  public AmplitudeBridge(ReactApplicationContext context) {
    super(context);
  }

  public static void init() {
    Amplitude.getInstance().initialize(MainApplication.getAppContext(), MainApplication.getAppContext().getResources().getString(R.string.amplitude_key));
    Amplitude.getInstance().enableCoppaControl();
  }

  @ReactMethod
  public static void setUserId(String userId) {
    Amplitude.getInstance().setUserId(userId);
  }

  @ReactMethod
  public static void setUserProperties(String data) {
    try {
      JSONObject user = new JSONObject(data);
      Amplitude.getInstance().setUserProperties(user);

    } catch (Exception e) {
      ErrorHandler.logError(e.getMessage());
    }
  }

  @ReactMethod
  public static void sendEvent(String event, String properties){
    try {
      // properties must be the text of a JSON object such as {"score":3}; a JSON array or
      // malformed text throws, so the event is not logged.
      Amplitude.getInstance().logEvent(event, new JSONObject(properties));
    } catch (Exception error){
      ErrorHandler.logError(error.getMessage());
    }
  }

  @Override
  public String getName() {
    return "Amplitude";
  }
}
