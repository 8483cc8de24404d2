package com.brarefen;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for React Native's native library loader, which can't load on the JVM. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
  /**
   * Both init overloads are shadowed, whichever the caller uses; neither loads anything.
   */
  @Implementation
  protected static void init(Context context, boolean nativeExopackage) {}

  @Implementation
  protected static void init(Context context, int flags) {}

  /**
   * Claims every library loaded.
   */
  @Implementation
  protected static boolean loadLibrary(String name) {
    return true;
  }
}
