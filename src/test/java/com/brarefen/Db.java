package com.brarefen;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarefen.SQLite.SQLitePluginHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Rows that the tests put in and read from the app's databases. */
public class Db {
  /**
   * Goes through the plugin helper so tests touch the same database file the modules open; ".db"
   * is appended here.
   */
  public static SQLiteDatabase open(String dbName) {
    return SQLitePluginHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase(dbName + ".db");
  }

  /** Inserts one row given as column, value pairs. */
  public static void insert(SQLiteDatabase db, String table, Object... pairs) {
    ContentValues values = new ContentValues();
    // Arguments alternate column name and value; an odd count throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < pairs.length; i += 2) values.putObject((String) pairs[i], pairs[i + 1]);
    db.insertOrThrow(table, null, values);
  }

  /** The first column of each row, as text. */
  public static List<String> column(SQLiteDatabase db, String sql, String... args) {
    List<String> values = new ArrayList<>();
    // getString turns numbers into text, so tests compare against "1", not 1.
    try (Cursor cursor = db.rawQuery(sql, args)) {
      while (cursor.moveToNext()) values.add(cursor.getString(0));
    }
    return values;
  }
}
