/* Stand-in for Datadog SDK 1.x's TrackingConsent (see com.datadog.android.Datadog). */
package com.datadog.android.privacy;

public enum TrackingConsent {
  GRANTED, NOT_GRANTED, PENDING
}
