package com.brarefen.liveQuiz;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brarefen.zoom.QuizFragment;

/**
 * Holds the live quiz when it is not shown through a meeting: dismissing the quiz finishes it.
 */
public class QuizActivity extends FragmentActivity {
  private static final String QUIZ_TAG = "quiz";
  /**
   * The running quiz activity; onDestroy clears it only if no newer activity has replaced it.
   */
  private static QuizActivity current;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    current = this;
    // Every new activity resets the shared quiz state: shown directly, starting from the first
    // question, with a new fragment.
    QuizFragment.throughZoomSdk = false;
    QuizFragment.questionIndex = 0;
    QuizFragment.quiz = new QuizFragment();
    QuizFragment.quiz.show(getSupportFragmentManager(), QUIZ_TAG);
    QuizFragment.initActionCable();
  }

  @Override
  protected void onDestroy() {
    if (current == this) current = null;
    super.onDestroy();
  }

  /** Shows the quiz again, when new questions arrive while it is not showing. */
  public static void showQuizFragment() {
    // Skips when no activity is running, it is finishing, or the quiz is already added, since
    // showing an added fragment again throws.
    if (current != null && !current.isFinishing() && !QuizFragment.quiz.isAdded()) {
      QuizFragment.quiz.show(current.getSupportFragmentManager(), QUIZ_TAG);
    }
  }
}
