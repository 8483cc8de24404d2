/*
 * Stand-in for Datadog SDK 1.x's Logger (see com.datadog.android.Datadog): each message goes to
 * logcat, at its level and with the logger's attributes, when logcat logs are enabled.
 */
package com.datadog.android.log;

import android.util.Log;

import com.datadog.android.Datadog;

import java.util.LinkedHashMap;
import java.util.Map;

public class Logger {
  private final boolean logcatLogsEnabled;
  private final Map<String, Object> attributes = new LinkedHashMap<>();

  private Logger(boolean logcatLogsEnabled) {
    this.logcatLogsEnabled = logcatLogsEnabled;
  }

  public void addAttribute(String key, String value) {
    attributes.put(key, value);
  }

  public void e(String message) {
    log(Log.ERROR, message);
  }

  public void i(String message) {
    log(Log.INFO, message);
  }

  private void log(int priority, String message) {
    if (logcatLogsEnabled) {
      Log.println(priority, Datadog.getServiceName(), attributes.isEmpty() ? message : message + " " + attributes);
    }
  }

  public static class Builder {
    private boolean logcatLogsEnabled;

    /**
     * Ignored in this stub, where the SDK would add network details to each log.
     */
    public Builder setNetworkInfoEnabled(boolean enabled) {
      return this;
    }

    public Builder setLogcatLogsEnabled(boolean enabled) {
      logcatLogsEnabled = enabled;
      return this;
    }

    /**
     * Ignored here: nothing is sent, while the SDK would send logs to Datadog.
     */
    public Builder setDatadogLogsEnabled(boolean enabled) {
      return this;
    }

    public Logger build() {
      return new Logger(logcatLogsEnabled);
    }
  }
}
