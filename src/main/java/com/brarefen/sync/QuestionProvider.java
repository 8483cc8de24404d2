/*
 * Serves the questions table to the content resolver: a path of questions means the whole table,
 * questions followed by a number means the row with that id. Every call looks the database up
 * again from the stored dbName through the helper's shared handles, so a changed dbName is used
 * from the next call on. where and whereArgs add the id test and its value together, keeping
 * placeholders and arguments aligned. Inserts replace any row they clash with.
 */
package com.brarefen.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.brarefen.DbManager.QuestionsContract.QuestionDb;
import com.brarefen.SQLite.SQLitePluginHelper;
import com.brarefen.jnanadhara.R;

/**
 * The questions table of the database named by the stored dbName preference.
 */
public class QuestionProvider extends ContentProvider {
  public static final String AUTHORITY = "com.brarefen.jnanadhara.provider";
  public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

  /**
   * Match codes for the two path shapes; anything else matches as NO_MATCH.
   */
  private static final int QUESTIONS = 100;
  private static final int QUESTION_ID = 101;
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    uriMatcher.addURI(AUTHORITY, "questions", QUESTIONS);
    uriMatcher.addURI(AUTHORITY, "questions/#", QUESTION_ID);
  }

  @Override
  public boolean onCreate() {
    // Nothing is opened here; the database is reached when a query or change arrives.
    return true;
  }

  private SQLiteDatabase database() {
    Context context = getContext();
    String dbName = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
      .getString("dbName", null);
    // The file opened is the stored name with .db appended.
    return SQLitePluginHelper.getInstance(context).getDatabase(dbName + ".db");
  }

  /** The selection, narrowed to the question of an item URI. */
  private static String where(Uri uri, String selection) {
    switch (uriMatcher.match(uri)) {
      case QUESTIONS:
        return selection;
      case QUESTION_ID:
        // For questions/7 with selection "answered = 1" the clause becomes id = ? AND (answered =
        // 1); the brackets stop an OR in the caller's selection from bypassing the id test.
        return selection == null ? "id = ?" : "id = ? AND (" + selection + ")";
      default:
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }
  }

  /** The selection's arguments, led by the id of an item URI. */
  private static String[] whereArgs(Uri uri, String[] selectionArgs) {
    if (uriMatcher.match(uri) != QUESTION_ID) return selectionArgs;
    int count = selectionArgs == null ? 0 : selectionArgs.length;
    String[] args = new String[count + 1];
    // The id fills the leading placeholder and the caller's arguments follow in order: questions/7
    // with ["x"] gives ["7", "x"].
    args[0] = uri.getLastPathSegment();
    if (count > 0) System.arraycopy(selectionArgs, 0, args, 1, count);
    return args;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // No grouping or having; projection and sort order pass straight through.
    return database().query("questions", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
  }

  @Override
  public String getType(Uri uri) {
    switch (uriMatcher.match(uri)) {
      case QUESTIONS:
        return QuestionDb.CONTENT_TYPE;
      case QUESTION_ID:
        return QuestionDb.CONTENT_ITEM_TYPE;
      default:
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Inserts need the table path; a path naming a single row is refused.
    if (uriMatcher.match(uri) != QUESTIONS) throw new IllegalArgumentException("Unknown uri: " + uri);
    // CONFLICT_REPLACE deletes a row that clashes on a unique or primary key and inserts the new
    // one, so a repeated row overwrites rather than fails.
    long id = database().insertWithOnConflict("questions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    return QuestionDb.buildQuestionUri(id);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return database().delete("questions", where(uri, selection), whereArgs(uri, selectionArgs));
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return database().update("questions", values, where(uri, selection), whereArgs(uri, selectionArgs));
  }
}
