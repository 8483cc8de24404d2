/*
 * Lets JavaScript open the live quiz: startQuiz puts the questions, responses and quiz id into
 * QuizFragment's static state and then starts QuizActivity, which shows that fragment.
 */
package com.brarefen.liveQuiz;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.brarefen.zoom.QuizFragment;

/**
 * Starts a live quiz from JavaScript.
 */
public class LiveQuizModule extends ReactContextBaseJavaModule {
  public LiveQuizModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "LiveQuiz";
  }

  @ReactMethod
  public void startQuiz(ReadableArray questions, ReadableArray responses, int quizId) {
    // Stored before the activity starts so the fragment finds the data once it is shown.
    QuizFragment.updateQuizData(questions, responses, quizId);
    Intent intent = new Intent(getReactApplicationContext(), QuizActivity.class);
    // The application context is not an activity, so starting an activity from it needs a new
    // task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    getReactApplicationContext().startActivity(intent);
  }
}
