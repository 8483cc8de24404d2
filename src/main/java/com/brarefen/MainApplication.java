/*
 * Application entry point that keeps the process-wide context for code outside React and owns the
 * React Native host supplying the packages whose modules JavaScript calls. onCreate stores the
 * context first, then loads native libraries and starts error handling and analytics.
 */
package com.brarefen;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.brarefen.ErrorManagement.ErrorHandler;
import com.brarefen.SQLite.SQLitePluginInternalPackage;
import com.brarefen.amplitude.AmplitudeBridge;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

public class MainApplication extends Application implements ReactApplication {
  /**
   * Set in onCreate; getAppContext returns null until that has run.
   */
  private static Context appContext;

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // Developer support is off, so the host runs the bundled script instead of reaching for a
      // development server.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
        new MainReactPackage(),
        new SplashScreenReactPackage(),
        new SQLitePluginInternalPackage(),
        new AppPackage()
      );
    }
  };

  public static Context getAppContext() {
    return appContext;
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Stored before the init calls so that any static code asking getAppContext during them gets a
    // context.
    appContext = getApplicationContext();
    // Loads the native libraries React Native depends on; it has to run before the host builds a
    // React instance.
    SoLoader.init(this, /* native exopackage */ false);
    ErrorHandler.init();
    AmplitudeBridge.init();
  }
}
