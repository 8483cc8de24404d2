/*
 * Defines the content URI for the questions table, built on the provider's base URI, plus
 * directory and item type strings; buildQuestionUri appends a row id to address one question.
 */
package com.brarefen.DbManager;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.brarefen.sync.QuestionProvider;

public class QuestionsContract {
  public static class QuestionDb implements BaseColumns {
    public static final Uri CONTENT_URI =
      QuestionProvider.BASE_CONTENT_URI.buildUpon().appendPath("questions").build();

    /**
     * Both type strings embed the full CONTENT_URI text, not only an authority.
     */
    public static final String CONTENT_TYPE =
      "ib.android.cursor.dir/" + CONTENT_URI + "/questions";
    public static final String CONTENT_ITEM_TYPE =
      "ib.android.cursor.item/" + CONTENT_URI + "/questions";

    public static Uri buildQuestionUri(long _id) {
      return ContentUris.withAppendedId(CONTENT_URI, _id);
    }
  }
}
