/*
 * Drives the DownloadedDataManager and SQLite bridge modules against a database of its own for
 * each test, under Robolectric, and checks what each download handler writes to tables and to the
 * destination folder. setUp opens a database named after the running test method. It stores that
 * name under the "dbName" preference before fetching the module, so handlers called without a
 * dbName argument, such as chapterQuickpointData, are expected to write to the same file the
 * assertions query. bundle builds zipped input folders in a temporary directory, and each handler
 * call goes through Bridge.resolved, whose return value is compared with what the handler should
 * settle on. Two tests also check that the worker pool threads started by the handlers end.
 */
package com.brarefen;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.brarefen.SQLite.SQLitePluginInternal;
import com.brarefen.downloads.DownloadedDataModule;
import com.brarefen.jnanadhara.R;

import java.io.File;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
  /**
   * Two questions, ids 1 and 2, in subjects 1 and 2; image_widths and answers are JSON text held
   * as string values inside the JSON.
   */
  static final String QUESTIONS = "[{\"id\":1,\"question_text\":\"Q1\",\"image_widths\":\"{}\",\"answers\":\"[2]\",\"subject_id\":1},"
      + "{\"id\":2,\"question_text\":\"Q2\",\"image_widths\":\"{}\",\"answers\":\"[3]\",\"subject_id\":2}]";
  /**
   * One mapping that ties question 1 to checkpoint 40; the chapter test looks it up by
   * checkpoint_id 40.
   */
  static final String MAPPINGS = "[{\"id\":5,\"question_id\":1,\"checkpoint_id\":40,\"position\":1}]";

  /**
   * Holds the bundle folders, the zips and the dest folder, all removed by JUnit after each test.
   */
  @Rule public TemporaryFolder temp = new TemporaryFolder();
  @Rule public TestName testName = new TestName();
  DownloadedDataModule downloads;
  SQLiteDatabase db;
  /**
   * Database name without the ".db" that Db.open appends; each test method gets its own file name.
   */
  String dbName;
  /**
   * Ends in a slash because the assertions build paths by plain concatenation, e.g. dest +
   * "question_images/1/figure.png".
   */
  String dest;

  @Before
  public void setUp() {
    dbName = testName.getMethodName();
    db = Db.open(dbName);
    Context context = RuntimeEnvironment.getApplication();
    // commit writes synchronously, so the name is in place before the module is fetched and any
    // handler reads it.
    context.getSharedPreferences(context.getString(R.string.preference_file_key), 0).edit().putString("dbName", dbName).commit();
    downloads = Bridge.module("DownloadedDataManager");
    dest = temp.getRoot() + "/dest/";
  }

  /** A zip of the folder name, holding the files given as path, text pairs. */
  File bundle(String name, String password, String... files) throws Exception {
    // Each call gets a fresh parent folder, so two bundles with the same name in one test do not
    // mix their files.
    File folder = new File(temp.newFolder(), name);
    // files alternates path and text; an odd count throws when files[i + 1] runs past the end.
    for (int i = 0; i < files.length; i += 2) TestFiles.write(new File(folder, files[i]), files[i + 1]);
    // System.nanoTime in the zip name keeps repeated bundle names apart; password goes to
    // TestFiles.zip as given, and only the OTP test passes one.
    return TestFiles.zip(folder, new File(temp.getRoot(), name + System.nanoTime() + ".zip"), password).getAbsoluteFile();
  }

  /** Fails while a worker pool thread started since before is still alive. */
  static void assertPoolThreadsEnded(Set<Thread> before) throws InterruptedException {
    // Threads that already existed in before, or whose names lack the "pool-" prefix that
    // Executors' default thread factory gives, are skipped.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (before.contains(thread) || !thread.getName().startsWith("pool-")) continue;
      // Waits up to two seconds per thread, so a worker that is slow but finishing still passes;
      // the thread name is the failure message.
      thread.join(2000);
      assertFalse(thread.getName(), thread.isAlive());
    }
  }

  @Test
  public void sqliteModuleOpensRunsABatchAndCloses() {
    SQLitePluginInternal sqlite = Bridge.module("SQLite");
    // One-slot array so the lambdas can keep the latest callback argument; errors are stored with
    // an "error " prefix.
    Object[] answer = new Object[1];
    Callback success = args -> answer[0] = args[0];
    Callback error = args -> answer[0] = "error " + args[0];

    sqlite.open(JavaOnlyMap.of("name", "js.db"), success, error);
    // answer is read right after the call, so the callbacks are expected to run before open
    // returns.
    assertEquals("Database opened", answer[0]);
    // The id parameter is the double 1.0, the form numbers take when they come from JavaScript.
    JavaOnlyArray executes = JavaOnlyArray.of(
        JavaOnlyMap.of("sql", "CREATE TABLE notes (id INTEGER PRIMARY KEY, body TEXT)", "params", new JavaOnlyArray()),
        JavaOnlyMap.of("sql", "INSERT INTO notes (body) VALUES (?)", "params", JavaOnlyArray.of("first")),
        JavaOnlyMap.of("sql", "SELECT * FROM notes WHERE id = ?", "params", JavaOnlyArray.of(1.0)),
        JavaOnlyMap.of("sql", "SELECT * FROM missing", "params", new JavaOnlyArray()));
    sqlite.executeSqlBatch(JavaOnlyMap.of("dbname", "js.db", "executes", executes), success, error);
    // One result per statement, in order: index 1 is the INSERT (insertId 1 in the new table, one
    // row affected), index 2 the SELECT, and index 3 carries the missing-table error while the
    // batch as a whole still reaches success.
    ReadableArray results = (ReadableArray) answer[0];
    assertEquals(1, results.getMap(1).getInt("insertId"));
    assertEquals(1, results.getMap(1).getInt("rowsAffected"));
    assertEquals("first", results.getMap(2).getArray("rows").getMap(0).getString("body"));
    assertTrue(results.getMap(3).getString("error").contains("no such table"));
    sqlite.close(JavaOnlyMap.of("name", "js.db"), success, error);
    assertEquals("Database closed", answer[0]);
  }

  @Test
  public void aggregateDataFillsSubjectsChaptersAndCheckpoints() throws Exception {
    // agg_data.txt holds three arrays; the chapter's active true is later matched as active = 1.
    File zip = bundle("aggregated_data", null, "agg_data.txt", "{\"subject_data\":[{\"id\":1,\"name\":\"Physics\"}],"
        + "\"chapter_data\":[{\"id\":12,\"name\":\"Optics\",\"subject_id\":1,\"active\":true}],"
        + "\"checkpoint_data\":[{\"id\":40,\"name\":\"Lenses\",\"chapter_id\":12}]}");
    // Unlike the chapter handlers, this one takes dbName as its first argument.
    assertEquals(true, Bridge.resolved(p -> downloads.handleDownloadedAggregateData(dbName, zip.getPath(), dest, p)));
    assertEquals(asList("Physics"), Db.column(db, "SELECT name FROM subjects"));
    assertEquals(asList("Optics"), Db.column(db, "SELECT name FROM chapters WHERE active = 1"));
    assertEquals(asList("Lenses"), Db.column(db, "SELECT name FROM checkpoints WHERE chapter_id = 12"));
    // The extracted text file is expected to be gone from dest once its data is loaded.
    assertFalse(new File(dest + "aggregated_data/agg_data.txt").exists());
  }

  @Test
  public void chapterAndCheckpointBundlesStoreQuestionsAndImages() throws Exception {
    // Snapshot of the live threads, so that only threads started by the handlers below are checked
    // at the end.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    // The chapter handler is expected to move 1/figure.png under question_images/ while
    // comprehension_images/ keeps its path; the checkpoint handler puts it under a folder named
    // 40.
    String[] files = {"questions.txt", QUESTIONS, "question_checkpoint_mappings.txt", MAPPINGS,
        "1/figure.png", "png", "comprehension_images/9/passage.png", "png"};
    File chapter = bundle("12", null, files);
    assertEquals(true, Bridge.resolved(p -> downloads.handleDownloadedChapter(chapter.getPath(), dest, "12", dbName, p)));
    assertEquals(asList("Q1", "Q2"), Db.column(db, "SELECT question_text FROM questions ORDER BY id"));
    // Db.column reads each value with getString, so the integer id comes back as "1".
    assertEquals(asList("1"), Db.column(db, "SELECT question_id FROM question_checkpoint_mappings WHERE checkpoint_id = 40"));
    assertTrue(new File(dest + "question_images/1/figure.png").exists());
    assertTrue(new File(dest + "comprehension_images/9/passage.png").exists());

    File checkpoint = bundle("40", null, files);
    assertEquals(true, Bridge.resolved(p -> downloads.handleDownloadedCheckpoint(checkpoint.getPath(), dest, "40", dbName, p)));
    assertTrue(new File(dest + "40/1/figure.png").exists());

    // Questions are cleared first, so the count of 2 below shows that handleAllQuestionsDownload
    // inserted them itself.
    db.delete("questions", null, null);
    File all = bundle("all", null, files);
    // No dbName argument here; the target database comes from the preference set in setUp.
    assertEquals(true, Bridge.resolved(p -> downloads.handleAllQuestionsDownload(all.getPath(), dest, "all", p)));
    assertEquals(2, Db.column(db, "SELECT id FROM questions").size());

    // A chapter bundle with mappings but no questions.txt is expected to resolve false.
    File empty = bundle("13", null, "question_checkpoint_mappings.txt", MAPPINGS);
    assertEquals(false, Bridge.resolved(p -> downloads.handleDownloadedChapter(empty.getPath(), dest, "13", dbName, p)));
    assertPoolThreadsEnded(before);
  }

  @Test
  public void chapterQuickpointsReplaceTheOldOnes() throws Exception {
    // Old quickpoint 99 and its tag mapping, both on chapter 12, which the download should
    // replace.
    Db.insert(db, "chapters", "id", 12, "name", "Optics");
    Db.insert(db, "quickpoints", "id", 99, "title", "old", "chapter_id", 12);
    Db.insert(db, "quickpoint_tag_mapping", "id", 98, "quickpoint_id", 99, "chapter_id", 12);
    File zip = bundle("12", null,
        "chapter_quickpoints.txt", "[{\"id\":3,\"title\":\"Focus\"},{\"id\":1,\"title\":\"Prism\"}]",
        "quickpoints_tags_mapping.txt", "[{\"id\":7,\"quickpoint_id\":3,\"quickpoint_tag_id\":20}]");

    assertEquals(true, Bridge.resolved(p -> downloads.chapterQuickpointData(zip.getPath(), dest, "12", p)));
    // Neither quickpoint in the file carries a chapter_id, so 12 is expected to come from the
    // handler's argument; positions follow file order, giving Focus (id 3) 1 and Prism (id 1) 2.
    assertEquals(asList("Focus", "Prism"), Db.column(db, "SELECT title FROM quickpoints WHERE chapter_id = 12 ORDER BY position"));
    // Over the whole table only positions 1 and 2 remain, so old quickpoint 99 is gone.
    assertEquals(asList("1", "2"), Db.column(db, "SELECT position FROM quickpoints ORDER BY position"));
    assertEquals(asList("20"), Db.column(db, "SELECT quickpoint_tag_id FROM quickpoint_tag_mapping"));
    // Chapter 12 is expected to be marked as having its quickpoints synced.
    assertEquals(asList("1"), Db.column(db, "SELECT is_quickpoint_synced FROM chapters"));
  }

  @Test
  public void previousPapersStoreQuestionsMappingsAndTestQuestions() throws Exception {
    File zip = bundle("12", null, "questions.txt", QUESTIONS, "question_checkpoint_mappings.txt", MAPPINGS,
        "tests_questions.txt", "[{\"id\":30,\"test_id\":7,\"question_id\":2,\"position\":1,\"question_type\":0}]");
    assertEquals(true, Bridge.resolved(p -> downloads.handleChapterPreviousPaperDownload(zip.getPath(), dest, "12", p)));
    assertEquals(2, Db.column(db, "SELECT id FROM questions").size());
    assertEquals(asList("1"), Db.column(db, "SELECT question_id FROM question_checkpoint_mappings"));
    // The file puts only question 2 in test 7.
    assertEquals(asList("2"), Db.column(db, "SELECT question_id FROM tests_questions WHERE test_id = 7"));
  }

  @Test
  public void testBundleNeedsTheRightOtp() throws Exception {
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    // Test 7's bundle is zipped with password 4321; the handler's otp argument must match it.
    File zip = bundle("7", "4321", "questions.txt", QUESTIONS,
        "tests_questions.txt", "[{\"id\":30,\"question_id\":1,\"position\":1},{\"id\":31,\"question_id\":2,\"position\":2}]",
        "comprehension_questions.txt", "[{\"id\":9,\"comprehension_text\":\"Read this\"}]");
    // The wrong otp "0000" resolves "invalid otp" and leaves nothing extracted under dest + "7/".
    assertEquals("invalid otp", Bridge.resolved(p -> downloads.handleDownloadedTest(zip.getPath(), dest, "7", dbName, "0000", p)));
    assertFalse(new File(dest + "7/questions.txt").exists());

    assertEquals(true, Bridge.resolved(p -> downloads.handleDownloadedTest(zip.getPath(), dest, "7", dbName, "4321", p)));
    // The file's rows carry no test_id, so 7 is expected to come from the handler's id argument.
    assertEquals(asList("1", "2"), Db.column(db, "SELECT question_id FROM tests_questions WHERE test_id = 7 ORDER BY position"));
    assertEquals(2, Db.column(db, "SELECT id FROM questions").size());
    assertEquals(asList("Read this"), Db.column(db, "SELECT comprehension_text FROM comprehension_questions"));

    // A plain text file named like a zip resolves "corrupt file" instead of throwing.
    File damaged = TestFiles.write(new File(temp.getRoot(), "damaged.zip"), "not a zip archive");
    assertEquals("corrupt file", Bridge.resolved(p -> downloads.handleDownloadedTest(damaged.getPath(), dest, "7", dbName, "4321", p)));
    assertPoolThreadsEnded(before);
  }

  @Test
  public void testStartLaysOutResponses() {
    // Test type 3 lists subject 2 before subject 1 and does not shuffle, so the layout is
    // deterministic.
    Db.insert(db, "test_types", "id", 3, "subject_list", "[2,1]", "shuffle_questions", 0);
    Db.insert(db, "tests", "id", 7, "test_type_id", 3, "is_module", 1);
    Db.insert(db, "tests", "id", 8, "test_type_id", 3, "is_module", 0);
    int[][] questions = {{1, 1}, {2, 2}, {3, 1}, {4, 2}}; // id, subject
    for (int[] q : questions) {
      Db.insert(db, "questions", "id", q[0], "subject_id", q[1]);
      // Test 7 stores positions in reverse (question 1 at 4, question 4 at 1) with type 0; test 8
      // uses position = id with type 1.
      Db.insert(db, "tests_questions", "id", 10 + q[0], "test_id", 7, "question_id", q[0], "position", 5 - q[0], "question_type", 0);
      Db.insert(db, "tests_questions", "id", 20 + q[0], "test_id", 8, "question_id", q[0], "position", q[0], "question_type", 1);
    }
    String order = "SELECT question_id FROM online_question_responses WHERE session_item_id = ? ORDER BY position";

    // Module 7 keeps its stored order, giving questions 4, 3, 2, 1, renumbered 1 to 4.
    assertEquals(true, Bridge.resolved(p -> downloads.handleOnlineQuestionResponse("7", "module-session", dbName, p)));
    assertEquals(asList("4", "3", "2", "1"), Db.column(db, order, "module-session"));
    assertEquals(asList("1", "2", "3", "4"), Db.column(db,
        "SELECT position FROM online_question_responses WHERE session_item_id = ? ORDER BY position", "module-session"));

    // Test 8 is grouped by subject_list: subject 2 (questions 2, 4) first, then subject 1 (1, 3),
    // each group by position.
    assertEquals(true, Bridge.resolved(p -> downloads.handleOnlineQuestionResponse("8", "test-session", dbName, p)));
    assertEquals(asList("2", "4", "1", "3"), Db.column(db, order, "test-session"));
    // Every response takes question_type 1 from the test's rows.
    assertEquals(asList("1"), Db.column(db,
        "SELECT DISTINCT question_type FROM online_question_responses WHERE session_item_id = ?", "test-session"));
  }

  @Test
  public void testFinishGradesEachQuestionType() {
    // Type 0 compares response with answers (2 vs [2] gives 1, 1 vs [3] gives -1); type 1 compares
    // rich values numerically ("2.50" vs "2.5" gives 1); type 2 compares sets: equal gives 1, a
    // strict subset (1,2 of 1,2,4) gives 3, and a wrong choice (3 against [1,2]) gives -1.
    Object[][] cases = { // question type, answers, rich answer, response, rich response, expected result
        {0, "[2]", null, 2, null, "1"}, {0, "[3]", null, 1, null, "-1"}, {1, null, "2.50", 0, "2.5", "1"},
        {2, "[1,3]", null, 0, "1,3", "1"}, {2, "[1,2,4]", null, 0, "1,2", "3"}, {2, "[1,2]", null, 0, "1,3", "-1"}};
    for (int i = 0; i < cases.length; i++) {
      // The question id is the case index, so each response is graded against its own question.
      Db.insert(db, "questions", "id", i, "answers", cases[i][1], "rich_answer", cases[i][2]);
      // result starts at 0, so every expected value must be written by finishing the session.
      Db.insert(db, "online_question_responses", "session_item_id", "s1", "question_id", i, "position", i,
          "question_type", cases[i][0], "response", cases[i][3], "rich_response", cases[i][4], "result", 0);
    }
    assertEquals(true, Bridge.resolved(p -> downloads.handleTestFinishSession("s1", dbName, p)));
    for (int i = 0; i < cases.length; i++) {
      assertEquals("case " + i, asList(cases[i][5]), Db.column(db,
          "SELECT result FROM online_question_responses WHERE question_id = ?", String.valueOf(i)));
    }
  }
}
