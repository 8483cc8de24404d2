/*
 * Stand-in for Datadog's Android SDK 1.x, which no registry serves. It keeps only what the app
 * calls; nothing is sent anywhere, and loggers write to logcat (see Logger).
 */
package com.datadog.android;

import android.content.Context;

import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.privacy.TrackingConsent;

public class Datadog {
  private static String serviceName = "Datadog";

  public static void initialize(Context context, Credentials credentials, Configuration configuration,
                                TrackingConsent consent) {
    serviceName = credentials.serviceName;
  }

  /** The service named at initialize; loggers use it as their logcat tag. */
  public static String getServiceName() {
    return serviceName;
  }
}
