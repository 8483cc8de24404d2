package com.brarefen;

import com.amplitude.api.Amplitude;
import com.facebook.react.bridge.JavaOnlyMap;
import com.brarefen.databridge.DataBridgeModule;
import com.brarefen.deviceInfo.RNDeviceModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on the JVM: Robolectric starts MainApplication, and this does the React Native
 * bridge's part, calling the modules that MainApplication's packages create as JS would.
 * Run it with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  @Test
  public void start() {
    // Analytics uploads go to this machine, not outside.
    Amplitude.getInstance().setServerUrl("http://localhost:8089/amplitude");

    RNDeviceModule deviceInfo = Bridge.module("RNDeviceInfo");
    System.out.println("RNDeviceInfo.getDeviceInfo -> " + Bridge.resolved(deviceInfo::getDeviceInfo));

    DataBridgeModule dataBridge = Bridge.module("DataBridgeManager");
    JavaOnlyMap data = JavaOnlyMap.of("userId", "student-1", "jsVersion", "1.0.0", "appVersion", "1.0");
    System.out.println("DataBridgeManager.saveData -> " + Bridge.resolved(p -> dataBridge.saveData(data, p)));
    System.out.println("DataBridgeManager.getData(userId) -> " + Bridge.resolved(p -> dataBridge.getData("userId", p)));
  }
}
