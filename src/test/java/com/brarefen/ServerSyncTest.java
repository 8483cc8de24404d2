/*
 * Checks that quiz sessions sync both ways with a local AppServer. syncResponsesToServer uploads
 * session items, their responses and question visits from a database kept for each test, and
 * getOnlineQuestionResponse downloads server responses page by page. setUp points the "dbName"
 * preference at a database named after the test and starts the server with a file of three
 * downloadable responses. failWith makes the server answer with an error status, and failWith(0)
 * is used to let requests through again.
 */
package com.brarefen;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.brarefen.downloads.DownloadedDataModule;
import com.brarefen.jnanadhara.R;
import com.brarefen.server.AppServer;
import com.brarefen.userdata.UserDataModule;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
  @Rule public TemporaryFolder temp = new TemporaryFolder();
  @Rule public TestName testName = new TestName();
  AppServer server;
  SQLiteDatabase db;
  String dbName;
  SharedPreferences preferences;

  @Before
  public void setUp() throws Exception {
    dbName = testName.getMethodName();
    db = Db.open(dbName);
    Context context = RuntimeEnvironment.getApplication();
    preferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), 0);
    preferences.edit().putString("dbName", dbName).commit();
    // Session a has questions 1 and 2, session b question 1; only a1 carries a rich_response.
    File data = TestFiles.write(temp.newFile(), "{\"online_question_responses\":["
        + "{\"session_item_id\":\"a\",\"question_id\":1,\"position\":1,\"verified\":true,\"version\":\"1\",\"rich_response\":\"1,3\"},"
        + "{\"session_item_id\":\"a\",\"question_id\":2,\"position\":2,\"verified\":false,\"version\":\"1\"},"
        + "{\"session_item_id\":\"b\",\"question_id\":1,\"position\":1,\"verified\":false,\"version\":\"1\"}]}");
    server = new AppServer(data).start(context.getString(R.string.base_url));
  }

  @After
  public void tearDown() throws Exception {
    server.stop();
  }

  /**
   * Adds a session for object 7 of the given type, with one response per responseSynced entry
   * (question ids and positions from 1) and one question visit; with no entries the session has no
   * responses.
   */
  void session(String id, int objectType, int... responseSynced) {
    Db.insert(db, "session_items", "id", id, "object_id", 7, "object_type", objectType, "created_at", "2026-12-01");
    for (int i = 0; i < responseSynced.length; i++) {
      Db.insert(db, "online_question_responses", "session_item_id", id, "question_id", i + 1, "position", i + 1,
          "response", 2, "result", 1, "verified", 0, "version", 1, "is_synced", responseSynced[i]);
    }
    Db.insert(db, "question_visits", "session_item_id", id, "question_id", 1, "duration", 30);
  }

  boolean sync(boolean testSync) {
    DownloadedDataModule downloads = Bridge.module("DownloadedDataManager");
    return (Boolean) Bridge.resolved(p -> downloads.syncResponsesToServer(dbName, testSync, p));
  }

  @Test
  public void sessionsAndResponsesAreSyncedOnlyWhenTheServerTakesThem() {
    // s1 has two unsynced responses, empty has none, and s2 has one.
    session("s1", 1, 0, 0);
    session("empty", 1);
    session("s2", 1, 0);
    server.failWith(500);
    assertEquals(false, sync(false));
    // After the failed upload no session is marked synced.
    assertEquals(asList("0", "0", "0"), Db.column(db, "SELECT synced FROM session_items"));

    server.failWith(0);
    assertEquals(true, sync(false));
    // Only the two sessions with responses go up; "empty" stays unsynced.
    assertEquals(2, server.sessionItems.size());
    // The server's list starts with its three downloadable responses, plus the three uploaded
    // ones.
    assertEquals(3 + 3, server.responses.size());
    assertEquals(2, server.questionVisits.size());
    assertEquals(asList("empty"), Db.column(db, "SELECT id FROM session_items WHERE synced = 0"));
    assertEquals(asList("1"), Db.column(db, "SELECT DISTINCT is_synced FROM online_question_responses"));
  }

  @Test
  public void testSyncSendsFiveSessionsAndOnlyUnsyncedResponsesOfOtherObjects() {
    // Cleared so that the count below holds uploads only.
    server.responses.clear();
    // "other" (type 2) has one synced and one unsynced response; each type 1 module has one synced
    // response.
    session("other", 2, 1, 0);
    for (int i = 0; i < 5; i++) session("module" + i, 1, 1);
    assertEquals(true, sync(true));
    // With testSync only five sessions go: other, then module0 to module3, which leaves module4
    // unsynced.
    assertEquals(5, server.sessionItems.size());
    assertEquals("other", server.sessionItems.get(0).get("id").getAsString());
    assertEquals(2, server.responses.get(0).get("question_id").getAsInt());
    // From the type 2 session only unsynced question 2 is sent, while each module's already synced
    // response still goes: 1 + 4 = 5.
    assertEquals(5, server.responses.size());
    assertEquals(asList("module4"), Db.column(db, "SELECT id FROM session_items WHERE synced = 0"));
  }

  @Test
  public void responsesAreDownloadedPageByPage() {
    UserDataModule userData = Bridge.module("UserDataManager");
    // With two per page, the three responses take two pages.
    server.pageSize = 2;
    assertEquals("resolve", Bridge.resolved(p -> userData.getOnlineQuestionResponse("", p)));
    assertEquals(asList("a1", "a2", "b1"), Db.column(db,
        "SELECT session_item_id || question_id FROM online_question_responses WHERE is_synced = 1 ORDER BY 1"));
    assertEquals(asList("a1"), Db.column(db, "SELECT session_item_id || question_id FROM online_question_responses WHERE rich_response IS NOT NULL"));

    server.failWith(503);
    // A 503 resolves with text that contains the status code, not "resolve".
    assertTrue(String.valueOf(Bridge.resolved(p -> userData.getOnlineQuestionResponse("", p))).contains("code=503"));
  }

  @Test
  public void questionUpdatesPreferenceIsStored() {
    UserDataModule userData = Bridge.module("UserDataManager");
    assertEquals(true, Bridge.resolved(p -> userData.updateQuestionUpdatesPreference(false, p)));
    assertEquals(false, preferences.getBoolean("enable_question_updates", true));
  }
}
