/* Stand-in for Datadog SDK 1.x's Configuration (see com.datadog.android.Datadog). */
package com.datadog.android.core.configuration;

public class Configuration {
  public static class Builder {
    public Builder(boolean logsEnabled, boolean tracesEnabled, boolean crashReportsEnabled, boolean rumEnabled) {
    }

    public Configuration build() {
      return new Configuration();
    }
  }
}
