/*
 * Wraps a pair of React Native callbacks so that results go to the success callback, as a string
 * or WritableArray, and failures go to the error callback as a string.
 */
package com.brarefen.SQLite;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;

public class CallbackContext {
  private Callback successCallback;
  private Callback errorCallback;

  public CallbackContext(Callback successCallback, Callback errorCallback) {
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;
  }

  public void success(String message) {
    successCallback.invoke(message);
  }

  public void success(WritableArray message) {
    successCallback.invoke(message);
  }

  public void error(String message) {
    errorCallback.invoke(message);
  }
}
