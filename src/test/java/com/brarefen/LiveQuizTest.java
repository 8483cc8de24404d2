/*
 * Starts a live quiz through the LiveQuiz module, as JavaScript would. It builds QuizActivity from
 * the intent that this starts and drives the quiz page through the JavaScript interface registered
 * as "Android" on the quiz WebView. Each test runs against a local AppServer at base_url, which
 * records posted answers and sends broadcast updates. html() idles the main looper and returns the
 * last HTML loaded into the WebView. await polls a condition up to 100 times, 50 ms apart (about
 * five seconds), for work that arrives off the main thread.
 */
package com.brarefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarefen.jnanadhara.R;
import com.brarefen.liveQuiz.LiveQuizModule;
import com.brarefen.liveQuiz.QuizActivity;
import com.brarefen.server.AppServer;
import com.brarefen.zoom.QuizFragment;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveQuizTest {
  /**
   * Two questions with no option images; "null" is placed raw, so it becomes JSON null.
   */
  static final String QUESTIONS = "[" + question(1, "What is 2+2?", "null") + "," + question(2, "Name the gas", "null") + "]";
  Application app;
  AppServer server;
  QuizActivity activity;
  QuizFragment.QuizWebviewInterface page;

  /**
   * optionThreeImage is inserted as raw JSON, so callers pass "null" or a quoted string.
   */
  static String question(int id, String text, String optionThreeImage) {
    return "{\"id\":" + id + ",\"question_text\":\"" + text + "\",\"answer\":2,\"is_locked\":false,"
        + "\"supporting_picture\":{\"url\":null},\"option_1\":\"three\",\"option_2\":\"four\",\"option_3\":\"five\","
        + "\"option_4\":\"six\",\"image_option_1\":{\"url\":null},\"image_option_2\":{\"url\":null},"
        + "\"image_option_3\":{\"url\":" + optionThreeImage + "},\"image_option_4\":{\"url\":null}}";
  }

  /** An array as the bridge hands it over: its toString() is JSON. */
  static JavaOnlyArray bridgeArray(String json) {
    // The array holds no elements, so the module is expected to read the questions from toString
    // alone.
    return new JavaOnlyArray() {
      @Override
      public String toString() {
        return json;
      }
    };
  }

  @Before
  public void startQuizFromJs() throws Exception {
    app = RuntimeEnvironment.getApplication();
    server = new AppServer(null).start(app.getString(R.string.base_url));
    LiveQuizModule liveQuiz = Bridge.module("LiveQuiz");
    // Quiz id 5 is what the posted answers carry and what broadcasts address.
    liveQuiz.startQuiz(bridgeArray(QUESTIONS), bridgeArray("[]"), 5);
    Intent started = shadowOf(app).getNextStartedActivity();
    activity = Robolectric.buildActivity(QuizActivity.class, started).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The page object is the one the WebView's JavaScript would call, so the tests call it
    // directly.
    page = (QuizFragment.QuizWebviewInterface) shadowOf(webView()).getJavascriptInterface("Android");
  }

  @After
  public void tearDown() throws Exception {
    server.stop();
  }

  static WebView webView() {
    return (WebView) QuizFragment.quiz.getView();
  }

  static String html() {
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(webView()).getLastLoadDataWithBaseURL().data;
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    // Each pass sleeps and then idles the main looper, so results posted from other threads get
    // applied.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  @Test
  public void quizShowsTheFirstQuestionAndMovesBetweenQuestions() {
    assertTrue(QuizFragment.quiz.getDialog().isShowing());
    String first = html();
    assertTrue(first.contains("What is 2+2?"));
    for (String option : new String[] {"three", "four", "five", "six"}) assertTrue(option, first.contains(option));
    // This hidden style appears on the first question but not on the second.
    assertTrue(first.contains("margin-right: auto !important;display: none;"));

    page.nextButtonPressed();
    String second = html();
    assertTrue(second.contains("Name the gas"));
    assertFalse(second.contains("margin-right: auto !important;display: none;"));
    page.prevButtonPressed();
    assertTrue(html().contains("What is 2+2?"));
  }

  @Test
  public void verifyPostsTheAnswerAndKeepsTheResponseOnlyWhenTheServerTakesIt() throws Exception {
    page.updateSelectedOption(2);
    assertTrue(page.onVerify());
    // The first posted answer should name question 1, option 2 and quiz 5.
    JsonObject posted = server.quizAnswers.get(0);
    assertEquals(1, posted.get("question_id").getAsInt());
    assertEquals(2, posted.get("selected_option").getAsInt());
    assertEquals(5, posted.get("quiz_id").getAsInt());
    // Option 2 matches the answer 2, so the kept response has result 1.
    assertEquals("{\"id\":1,\"response\":2,\"result\":1}", page.getResponseData());

    // With the server failing, verify returns false and no response is kept for question 2.
    server.failWith(500);
    page.nextButtonPressed();
    page.updateSelectedOption(3);
    assertFalse(page.onVerify());
    assertEquals("{}", page.getResponseData());
  }

  @Test
  public void actionCableBroadcastsReplaceQuestionsAndCompleteTheQuiz() throws Exception {
    JsonObject update = JsonParser.parseString("{\"questions\":[" + question(3, "Pick the image", "\"opt3.png\"") + "]}").getAsJsonObject();
    // The broadcast is repeated until the server reports 1, since the quiz connects in the
    // background.
    await(() -> server.broadcast(5, update) == 1);
    await(() -> html().contains("Pick the image"));
    // An option with an image URL is shown as an img tag, and that option's text "five" is gone.
    assertTrue(html().contains("<img style='max-height: 80px; max-width: 200px;' src='opt3.png' />"));
    assertFalse(html().contains("five"));

    // A complete message should show the toast and finish the activity.
    server.broadcast(5, JsonParser.parseString("{\"complete\":true}").getAsJsonObject());
    await(() -> "Quiz Completed.".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void closingTheQuizInAMeetingRemovesItAndKeepsTheActivity() {
    // Static flag set before closing, so closeFragment removes the fragment and the activity
    // stays.
    QuizFragment.throughZoomSdk = true;
    page.closeFragment();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(QuizFragment.quiz.isAdded());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void lockedQuestionShowsAToast() {
    page.showQuestionLockedToast();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Your teacher has locked this question.", ShadowToast.getTextOfLatestToast());
  }
}
