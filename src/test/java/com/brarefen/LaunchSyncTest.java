/*
 * Launches MainActivity under Robolectric and checks what launch leaves behind: the splash dialog,
 * the React root, the portrait orientation, the sync account, the stored install referrer and the
 * broadcast of configuration changes. It also drives question sync from start to finish.
 * SyncModule requests a sync, then SyncAdapter.onPerformSync is run directly against a local
 * AppServer at the app's base_url, and the results are read from questions_db, the database that
 * setUp names in the "dbName" preference. The last test uses QuestionProvider through the content
 * resolver alone.
 */
package com.brarefen;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.gson.JsonParser;
import com.brarefen.DbManager.QuestionsContract.QuestionDb;
import com.brarefen.deviceInfo.RNDeviceModule;
import com.brarefen.jnanadhara.R;
import com.brarefen.server.AppServer;
import com.brarefen.sync.AccountGeneral;
import com.brarefen.sync.QuestionProvider;
import com.brarefen.sync.SyncAdapter;
import com.brarefen.syncmanager.SyncModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchSyncTest {
  static final String VENDING = "com.android.vending";
  Application app;
  SharedPreferences preferences;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    preferences = app.getSharedPreferences(app.getString(R.string.preference_file_key), 0);
    // questions_db is also the database the sync test opens with Db.open.
    preferences.edit().putString("dbName", "questions_db").commit();
  }

  MainActivity launch() {
    // setup runs create, start and resume; idling the main looper then runs work posted during
    // launch before anything is asserted.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void launchShowsSplashRunsBrarefenInPortraitAndCreatesTheSyncAccount() {
    MainActivity activity = launch();
    // The splash is the latest dialog; the first child of its content is a group whose first
    // TextView should show app_name.
    ViewGroup splash = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(app.getString(R.string.app_name), ((TextView) splash.getChildAt(0)).getText().toString());
    ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("brarefen", root.getJSModuleName());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

    // Exactly one account of this type, syncable (1) and set to sync automatically for the
    // provider's authority.
    Account[] accounts = AccountManager.get(app).getAccountsByType(AccountGeneral.ACCOUNT_TYPE);
    assertEquals(1, accounts.length);
    assertEquals(1, ContentResolver.getIsSyncable(accounts[0], QuestionProvider.AUTHORITY));
    assertTrue(ContentResolver.getSyncAutomatically(accounts[0], QuestionProvider.AUTHORITY));
  }

  @Test
  public void installReferrerIsStoredOnceThePlayStoreAnswers() throws Exception {
    launch();
    // With no referrer service installed, a launch leaves the flag unset.
    assertFalse(preferences.getBoolean("is_referrer_fetched", false));

    // The Play Store's referrer service stands in here.
    PackageInfo playStore = new PackageInfo();
    playStore.packageName = VENDING;
    playStore.versionCode = 80837300;
    // The package, the service and its intent filter are registered so that the referrer client
    // can find the service and bind to it.
    shadowOf(app.getPackageManager()).installPackage(playStore);
    ComponentName service = new ComponentName(VENDING, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
    shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
    shadowOf(app.getPackageManager()).addIntentFilterForService(service,
        new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
    // Binding with this intent is routed to the stub below.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), service,
        new IGetInstallReferrerService.Stub() {
          @Override
          public Bundle c(Bundle request) {
            Bundle details = new Bundle();
            details.putString("install_referrer", "utm_source=school");
            details.putLong("referrer_click_timestamp_seconds", 100);
            details.putLong("install_begin_timestamp_seconds", 200);
            return details;
          }
        });
    // The second launch finds the service and stores its answer.
    launch();
    assertTrue(preferences.getBoolean("is_referrer_fetched", false));
    // The install begin time, 200, goes to preferences, while the click time, 100, shows up in
    // device info.
    assertEquals(200, preferences.getLong("app_install_time", 0));
    RNDeviceModule deviceInfo = Bridge.module("RNDeviceInfo");
    // getDeviceInfo resolves with JSON text.
    JSONObject info = new JSONObject((String) Bridge.resolved(deviceInfo::getDeviceInfo));
    assertEquals("utm_source=school", info.getString("referrer"));
    assertEquals(100, info.getLong("referrerClickTime"));
  }

  @Test
  public void configurationChangesAreBroadcast() {
    Configuration landscape = new Configuration(app.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    launch().onConfigurationChanged(landscape);
    // The first broadcast should carry the new configuration under "newConfig".
    Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals("onConfigurationChanged", broadcast.getAction());
    assertEquals(landscape, broadcast.getParcelableExtra("newConfig"));
  }

  @Test
  public void syncFetchesNewerQuestionUpdatesThroughTheProvider() throws Exception {
    SyncModule syncManager = Bridge.module("SyncManager");
    // Robolectric's resolver only records the request, so the test runs onPerformSync itself
    // below.
    assertEquals(true, Bridge.resolved(syncManager::syncQuestion));
    assertEquals(1, ShadowContentResolver.getStatus(AccountGeneral.getAccount(), QuestionProvider.AUTHORITY).syncRequests);

    AppServer server = new AppServer(null).start(app.getString(R.string.base_url));
    SyncAdapter adapter = new SyncAdapter(app, true);
    // The adapter reads through a client of the provider, as a real sync would.
    Runnable sync = () -> adapter.onPerformSync(AccountGeneral.getAccount(), new Bundle(), QuestionProvider.AUTHORITY,
        app.getContentResolver().acquireContentProviderClient(QuestionProvider.AUTHORITY), new SyncResult());
    // Question 5 with mod_id 10.
    server.questions.add(question(5, "Updated", 10));
    sync.run();
    SQLiteDatabase db = Db.open("questions_db");
    assertEquals(asList("Updated"), Db.column(db, "SELECT question_text FROM questions WHERE id = 5"));

    // Question 5 is edited locally; after question 6 (mod_id 12) is added and sync runs again, 5
    // still reads "kept", so only the newer entry is applied.
    db.execSQL("UPDATE questions SET question_text = ? WHERE id = 5", new Object[] {"kept"});
    server.questions.add(question(6, "New", 12));
    sync.run();
    assertEquals(asList("kept", "New"), Db.column(db, "SELECT question_text FROM questions ORDER BY id"));

    // With updates switched off, question 7 is not stored and the count stays at 2.
    preferences.edit().putBoolean("enable_question_updates", false).commit();
    server.questions.add(question(7, "Unwanted", 13));
    sync.run();
    assertEquals(2, Db.column(db, "SELECT id FROM questions").size());
    server.stop();
  }

  /**
   * Builds a question as the server sends it; image_widths and response_count are JSON text in
   * string fields.
   */
  static com.google.gson.JsonObject question(int id, String text, int modId) {
    return JsonParser.parseString("{\"id\":" + id + ",\"question_text\":\"" + text
        + "\",\"image_widths\":\"{}\",\"response_count\":\"{}\",\"mod_id\":" + modId + "}").getAsJsonObject();
  }

  @Test
  public void questionProviderInsertsFindsAndTypes() {
    ContentValues values = new ContentValues();
    values.put("id", 42);
    values.put("question_text", "Provided");
    // Inserting through the resolver should return the item URI for id 42, which the query and
    // getType then use.
    Uri uri = app.getContentResolver().insert(QuestionDb.CONTENT_URI, values);
    assertEquals(QuestionDb.buildQuestionUri(42), uri);
    try (Cursor cursor = app.getContentResolver().query(uri, new String[] {"question_text"}, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      assertEquals("Provided", cursor.getString(0));
    }
    assertEquals(QuestionDb.CONTENT_ITEM_TYPE, app.getContentResolver().getType(uri));
    assertEquals(QuestionDb.CONTENT_TYPE, app.getContentResolver().getType(QuestionDb.CONTENT_URI));
  }
}
