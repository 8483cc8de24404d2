/*
 * Robolectric shadow: Arguments hands out Java-only containers, so code under test that builds
 * bridge values runs without native code.
 */
package com.brarefen;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the bridge's native arrays and maps. */
@Implements(Arguments.class)
public class ShadowArguments {
  @Implementation
  protected static WritableArray createArray() {
    // JavaOnlyArray and JavaOnlyMap keep values in plain Java collections, so tests can read back
    // what was written.
    return new JavaOnlyArray();
  }

  @Implementation
  protected static WritableMap createMap() {
    return new JavaOnlyMap();
  }
}
