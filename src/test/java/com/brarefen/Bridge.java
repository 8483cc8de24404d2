package com.brarefen;

import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

/** Does the React Native bridge's part: finds modules by their JS name and settles promises. */
public class Bridge {
  @SuppressWarnings("unchecked")
  public static <T extends NativeModule> T module(String name) {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    // A new context each call, so the modules found are new instances sharing no per-instance
    // state with earlier ones.
    ReactApplicationContext context = new ReactApplicationContext(app);
    for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
      // TurboReactPackage modules are skipped; only packages that build modules through
      // createNativeModules are searched.
      if (reactPackage instanceof TurboReactPackage) continue;
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        if (module.getName().equals(name)) return (T) module;
      }
    }
    throw new AssertionError("no module " + name);
  }

  /** Makes the call with a promise, as JS does, and gives what it resolved. */
  public static Object resolved(Consumer<Promise> call) {
    // Only a synchronous resolve is seen: a call that resolves later, or not at all, yields
    // "unsettled".
    Object[] value = {"unsettled"};
    // args[0] is the value passed to resolve.
    call.accept(new PromiseImpl(args -> value[0] = args[0], null));
    return value[0];
  }
}
