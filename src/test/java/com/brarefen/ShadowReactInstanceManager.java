package com.brarefen;

import com.facebook.react.ReactInstanceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the start of React Native's JS engine, which can't run on the JVM. */
@Implements(ReactInstanceManager.class)
public class ShadowReactInstanceManager {
  /**
   * An empty body, so no React context starts in the background under these tests.
   */
  @Implementation
  protected void createReactContextInBackground() {}
}
