package com.brarefen;

import com.amplitude.api.Amplitude;
import com.facebook.react.bridge.JavaOnlyMap;
import com.brarefen.databridge.DataBridgeModule;
import com.brarefen.deviceInfo.RNDeviceModule;
import com.brarefen.downloads.DownloadedDataModule;
import com.brarefen.jnanadhara.R;
import com.brarefen.server.AppServer;
import com.brarefen.userdata.UserDataModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on the JVM: Robolectric starts MainApplication and MainActivity, and this does
 * the React Native bridge's part, calling the modules that MainApplication's packages create as JS would.
 * Run it with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  @Test
  public void start() throws Exception {
    // setup() takes the activity through create, start and resume, and Robolectric creates
    // MainApplication before it, so its onCreate has already run.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    System.out.println("MainActivity started, requested orientation " + activity.getRequestedOrientation()
        + ", sync accounts " + java.util.Arrays.toString(android.accounts.AccountManager.get(activity).getAccounts()));

    // Analytics uploads go to this machine, not outside.
    Amplitude.getInstance().setServerUrl("http://localhost:8089/amplitude");

    // Each Bridge.module call builds the modules again from the packages, so every variable here
    // holds its own new instance.
    RNDeviceModule deviceInfo = Bridge.module("RNDeviceInfo");
    System.out.println("RNDeviceInfo.getDeviceInfo -> " + Bridge.resolved(deviceInfo::getDeviceInfo));

    DataBridgeModule dataBridge = Bridge.module("DataBridgeManager");
    JavaOnlyMap data = JavaOnlyMap.of("userId", "student-1", "jsVersion", "1.0.0", "appVersion", "1.0", "dbName", "example");
    // The userId stored here is what getData reads back on the next line, so the two calls must
    // stay in this order.
    System.out.println("DataBridgeManager.saveData -> " + Bridge.resolved(p -> dataBridge.saveData(data, p)));
    System.out.println("DataBridgeManager.getData(userId) -> " + Bridge.resolved(p -> dataBridge.getData("userId", p)));

    // The server stand-in, on this machine at base_url.
    AppServer server = new AppServer(null).start(RuntimeEnvironment.getApplication().getString(R.string.base_url));
    // These two calls run while the server started above is listening; it is stopped only after
    // both have answered.
    DownloadedDataModule downloads = Bridge.module("DownloadedDataManager");
    System.out.println("DownloadedDataManager.syncResponsesToServer -> "
        + Bridge.resolved(p -> downloads.syncResponsesToServer("example", false, p)));
    UserDataModule userData = Bridge.module("UserDataManager");
    System.out.println("UserDataManager.getOnlineQuestionResponse -> "
        + Bridge.resolved(p -> userData.getOnlineQuestionResponse("", p)));
    server.stop();
  }
}
