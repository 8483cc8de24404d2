/* Stand-in for Datadog SDK 1.x's Credentials (see com.datadog.android.Datadog). */
package com.datadog.android.core.configuration;

public class Credentials {
  public final String serviceName;

  public Credentials(String clientToken, String envName, String variant, String rumApplicationId, String serviceName) {
    this.serviceName = serviceName;
  }
}
