/*
 * Checks the app's native modules the way JavaScript reaches them: each is found through Bridge by
 * its registered name, promise methods are settled through Bridge.resolved, and logging is read
 * back from Robolectric's captured log. The tests cover moving and deleting folders, unzipping
 * with and without a password and refusing an entry that leaves the target, error and event
 * logging, analytics events caught by SDK middleware, the data bridge's saved values and logger
 * tag, and the device info JSON with and without a stored referrer.
 */
package com.brarefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.facebook.react.bridge.JavaOnlyMap;
import com.brarefen.ErrorManagement.ErrorHandler;
import com.brarefen.amplitude.AmplitudeBridge;
import com.brarefen.databridge.DataBridgeModule;
import com.brarefen.deviceInfo.RNDeviceModule;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeModulesTest {
  /**
   * Each test gets its own folder, removed afterwards, so file tests never see each other's
   * output.
   */
  @Rule public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void modulesAreRegisteredUnderTheirJsNames() {
    for (String name : new String[] {"Directory", "ZipManager", "ErrorHandlerNative", "Amplitude",
        "DataBridgeManager", "RNDeviceInfo", "SQLite", "DownloadedDataManager", "UserDataManager", "SyncManager", "LiveQuiz"}) {
      // Each name has to find a module whose getName equals it; Bridge.module throws an
      // AssertionError for a name that no package registers.
      assertEquals(name, Bridge.module(name).getName());
    }
  }

  @Test
  public void directoryMovesOverAnExistingDestinationAndDeletes() throws Exception {
    FileModule directory = Bridge.module("Directory");
    File source = new File(temp.getRoot(), "source");
    File dest = new File(temp.getRoot(), "dest");
    TestFiles.write(new File(source, "a/b.txt"), "moved");
    TestFiles.write(new File(dest, "old.txt"), "old");

    // The move resolves true and replaces the destination outright: the old file is gone, not
    // merged with the moved tree.
    assertEquals(true, Bridge.resolved(p -> directory.moveDirectory(source.getPath(), dest.getPath(), p)));
    assertEquals("moved", TestFiles.read(new File(dest, "a/b.txt")));
    assertFalse(new File(dest, "old.txt").exists());
    assertFalse(source.exists());

    // With the source already moved away, the call settles with a value whose text contains
    // Exception instead of true, and the destination is left as it was.
    Object missing = Bridge.resolved(p -> directory.moveDirectory(source.getPath(), dest.getPath(), p));
    assertTrue(String.valueOf(missing), String.valueOf(missing).contains("Exception"));
    assertEquals("moved", TestFiles.read(new File(dest, "a/b.txt")));
    assertEquals(true, Bridge.resolved(p -> directory.deleteDirectory(dest.getPath(), p)));
    assertFalse(dest.exists());
  }

  @Test
  public void zipManagerExtractsPlainAndPasswordZipsAndRefusesEscapingEntries() throws Exception {
    ZipModule zipManager = Bridge.module("ZipManager");
    // getParentFile gives the bundle folder, so both zips hold bundle/notes.txt and extract to
    // plain/bundle/notes.txt and secret/bundle/notes.txt.
    File folder = TestFiles.write(new File(temp.getRoot(), "bundle/notes.txt"), "text").getParentFile();
    File plain = TestFiles.zip(folder, new File(temp.getRoot(), "plain.zip"), null);
    File secret = TestFiles.zip(folder, new File(temp.getRoot(), "secret.zip"), "1234");
    File out = temp.newFolder("out");

    // The plain zip is opened with an empty password string; the other with the password it was
    // made with.
    assertEquals(true, Bridge.resolved(p -> zipManager.unZip(plain.getPath(), out.getPath() + "/plain", "", p)));
    assertEquals("text", TestFiles.read(new File(out, "plain/bundle/notes.txt")));
    assertEquals(true, Bridge.resolved(p -> zipManager.unZip(secret.getPath(), out.getPath() + "/secret", "1234", p)));
    assertEquals("text", TestFiles.read(new File(out, "secret/bundle/notes.txt")));

    // The archive holds a harmless entry first, then one whose ../ path would resolve to
    // out/escaped.txt.
    File evil = new File(temp.getRoot(), "evil.zip");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(evil))) {
      zip.putNextEntry(new ZipEntry("inside.txt"));
      zip.write(1);
      zip.putNextEntry(new ZipEntry("../escaped.txt"));
      zip.write(1);
    }
    // The call resolves false, nothing lands outside, and inside.txt, listed before the bad entry,
    // is absent as well.
    assertEquals(false, Bridge.resolved(p -> zipManager.unZip(evil.getPath(), out.getPath() + "/evil", "", p)));
    assertFalse(new File(out, "escaped.txt").exists());
    assertFalse(new File(out, "evil/inside.txt").exists());
  }

  @Test
  public void errorHandlerLogsErrorsAndEvents() {
    ErrorHandler handler = Bridge.module("ErrorHandlerNative");
    // Both calls resolve true; their messages are then looked for at error and info level in the
    // captured log.
    assertEquals(true, Bridge.resolved(p -> handler.sendError("it broke", p)));
    assertEquals(true, Bridge.resolved(p -> handler.logEvents("it ran", p)));
    assertLogged(Log.ERROR, "it broke");
    assertLogged(Log.INFO, "it ran");
  }

  @Test
  public void amplitudeSendsUserAndEventsToTheSdk() throws Exception {
    // Points uploads at this machine so the test sends nothing outside.
    Amplitude.getInstance().setServerUrl("http://localhost:8089/amplitude");
    List<JSONObject> events = new ArrayList<>();
    // Two events are awaited: the identify from setUserProperties and chapter_opened; setUserId
    // adds none of its own, since the first event recorded must carry user_properties.
    CountDownLatch sent = new CountDownLatch(2);
    Amplitude.getInstance().addEventMiddleware((payload, next) -> {
      events.add(payload.event);
      sent.countDown();
      // The middleware records the payload and passes it on, so the SDK still processes it.
      next.run(payload);
    });
    AmplitudeBridge amplitude = Bridge.module("Amplitude");

    amplitude.setUserId("user-7");
    amplitude.setUserProperties("{\"plan\":\"gold\"}");
    amplitude.sendEvent("chapter_opened", "{\"chapter\":12}");
    assertTrue(sent.await(10, TimeUnit.SECONDS));
    // The properties arrive under user_properties as a $set.
    assertEquals("gold", events.get(0).getJSONObject("user_properties").getJSONObject("$set").getString("plan"));
    JSONObject event = events.get(1);
    assertEquals("chapter_opened", event.getString("event_type"));
    assertEquals(12, event.getJSONObject("event_properties").getInt("chapter"));
    // The user id set earlier is attached to the later event.
    assertEquals("user-7", event.getString("user_id"));

    // Unparseable properties end in a logged JSON error, not an exception thrown to the caller.
    amplitude.sendEvent("broken", "not json");
    assertLogged(Log.ERROR, "cannot be converted to JSONObject");
  }

  @Test
  public void dataBridgeSavesReadsAndTagsTheLogger() {
    DataBridgeModule dataBridge = Bridge.module("DataBridgeManager");
    // classId is saved as null, so reading it gives null, the same as a key never saved.
    JavaOnlyMap data = JavaOnlyMap.of("userId", "u-1", "jsVersion", "3.2", "appVersion", "1.0", "classId", null);

    assertEquals(true, Bridge.resolved(p -> dataBridge.saveData(data, p)));
    assertEquals("u-1", Bridge.resolved(p -> dataBridge.getData("userId", p)));
    assertNull(Bridge.resolved(p -> dataBridge.getData("classId", p)));
    assertNull(Bridge.resolved(p -> dataBridge.getData("never", p)));
    ErrorHandler.logInfo("tagged");
    // The logger tag carries jsVersion, appVersion and userId from the saved data, in that order,
    // and leaves classId out.
    assertLogged(Log.INFO, "tagged {jsVersion=3.2, appVersion=1.0, userId=u-1}");
  }

  @Test
  public void deviceInfoGivesJsonAndReferrerOnlyOnceFetched() throws Exception {
    RNDeviceModule deviceInfo = Bridge.module("RNDeviceInfo");
    // getDeviceInfo resolves a JSON string, parsed here to read its fields.
    JSONObject info = new JSONObject((String) Bridge.resolved(deviceInfo::getDeviceInfo));
    assertEquals("com.brarefen.jnanadhara", info.getString("packageName"));
    assertEquals("Jnanadhara", info.getString("appName"));
    assertEquals("Android", info.getString("os"));
    assertEquals("1.0", info.getString("version"));
    // With no referrer stored, the key is absent rather than empty.
    assertFalse(info.has("referrer"));

    Context context = RuntimeEnvironment.getApplication();
    // The referrer appears only once it is stored and is_referrer_fetched is true; commit writes
    // at once, so the next call sees both.
    context.getSharedPreferences(context.getString(com.brarefen.jnanadhara.R.string.preference_file_key), 0).edit()
        .putString("install_referrer", "utm_source=test").putBoolean("is_referrer_fetched", true).commit();
    info = new JSONObject((String) Bridge.resolved(deviceInfo::getDeviceInfo));
    assertEquals("utm_source=test", info.getString("referrer"));
  }

  /**
   * Passes when any captured line at that level contains the text; the search covers every log of
   * the test, not only the latest call.
   */
  static void assertLogged(int level, String text) {
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (item.type == level && item.msg.contains(text)) return;
    }
    throw new AssertionError("not logged: " + text);
  }
}
