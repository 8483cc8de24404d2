/*
 * Gives React Native the app's own native modules, with no view managers; MainApplication's host
 * lists this package beside the framework's packages. JavaScript finds each module by the name its
 * getName returns, not by its place in this list.
 */
package com.brarefen;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.brarefen.ErrorManagement.ErrorHandler;
import com.brarefen.amplitude.AmplitudeBridge;
import com.brarefen.databridge.DataBridgeModule;
import com.brarefen.deviceInfo.RNDeviceModule;
import com.brarefen.downloads.DownloadedDataModule;
import com.brarefen.liveQuiz.LiveQuizModule;
import com.brarefen.syncmanager.SyncModule;
import com.brarefen.userdata.UserDataModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's own native modules.
 */
public class AppPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A new list and new module objects are built on every call, each given the context passed in;
    // nothing is cached here.
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new FileModule(reactContext));
    modules.add(new ZipModule(reactContext));
    modules.add(new ErrorHandler(reactContext));
    modules.add(new AmplitudeBridge(reactContext));
    modules.add(new DataBridgeModule(reactContext));
    modules.add(new RNDeviceModule(reactContext));
    modules.add(new DownloadedDataModule(reactContext));
    modules.add(new UserDataModule(reactContext));
    modules.add(new SyncModule(reactContext));
    modules.add(new LiveQuizModule(reactContext));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // An empty list means this package registers no native views.
    return Collections.emptyList();
  }
}
