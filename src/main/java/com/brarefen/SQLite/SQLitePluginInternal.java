/*
 * Keeps one open SQLiteDatabase per name in a map used by the JavaScript methods and by
 * getDatabase, which native code also calls through the helper base. open and executeSqlBatch both
 * go through getDatabase, so a batch on a name not yet opened opens it. close drops the entry and
 * a later getDatabase reopens the file. Batch statements run one at a time, each with its own
 * result slot, so one failing statement does not stop those after it.
 */
package com.brarefen.SQLite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The app's SQLite databases, shared by JavaScript and the native download and sync code. A new
 * database gets the schema in assets/schema.sql.
 */
public class SQLitePluginInternal extends SQLitePluginHelper {
  /**
   * Name to open handle; reached only inside the synchronized getDatabase and close.
   */
  private final Map<String, SQLiteDatabase> databases = new HashMap<>();

  public SQLitePluginInternal(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "SQLite";
  }

  /**
   * Opens the database once, creating it where absent.
   */
  @Override
  public synchronized SQLiteDatabase getDatabase(String name) {
    SQLiteDatabase database = databases.get(name);
    // A handle closed elsewhere is not handed back; the same file is reopened and its entry
    // replaced.
    if (database == null || !database.isOpen()) {
      File file = getReactApplicationContext().getDatabasePath(name);
      // The parent directory may be absent, and opening a file in a missing directory fails.
      file.getParentFile().mkdirs();
      database = SQLiteDatabase.openOrCreateDatabase(file, null);
      // Version 0 marks a file that has no schema yet; a file already at version 1 is opened as it
      // is.
      if (database.getVersion() == 0) {
        createSchema(database);
      }
      databases.put(name, database);
    }
    return database;
  }

  /**
   * The asset is cut at every semicolon and each nonblank piece runs as one statement, so the
   * schema file may hold semicolons only between statements.
   */
  private void createSchema(SQLiteDatabase database) {
    try (InputStream schema = getReactApplicationContext().getAssets().open("schema.sql")) {
      database.beginTransaction();
      for (String statement : IOUtils.toString(schema, StandardCharsets.UTF_8).split(";")) {
        if (!statement.trim().isEmpty()) database.execSQL(statement);
      }
      // The version is set inside the transaction: if any statement throws, the rollback leaves it
      // at 0 and the next getDatabase runs the whole schema again.
      database.setVersion(1);
      database.setTransactionSuccessful();
    } catch (Exception e) {
      throw new RuntimeException("Could not create the database schema", e);
    } finally {
      // Commits after setTransactionSuccessful and rolls back otherwise; the check skips this when
      // the asset failed to open and no transaction began.
      if (database.inTransaction()) database.endTransaction();
    }
  }

  /** options: {name}. */
  @ReactMethod
  public void open(ReadableMap options, Callback success, Callback error) {
    CallbackContext callbackContext = new CallbackContext(success, error);
    try {
      // Any failure here, the schema included, reaches the error callback as its message.
      getDatabase(SQLitePluginConverterInternal.getString(options, "name", null));
      callbackContext.success("Database opened");
    } catch (Exception e) {
      callbackContext.error(e.getMessage());
    }
  }

  /** options: {name}. */
  @ReactMethod
  public synchronized void close(ReadableMap options, Callback success, Callback error) {
    CallbackContext callbackContext = new CallbackContext(success, error);
    // The entry is removed before closing, so a second close for the same name reports that the
    // database is not open.
    SQLiteDatabase database = databases.remove(SQLitePluginConverterInternal.getString(options, "name", null));
    if (database == null) {
      callbackContext.error("Database not open");
      return;
    }
    database.close();
    callbackContext.success("Database closed");
  }

  /**
   * options: {dbname, executes: [{sql, params}]}. Answers one entry per statement: its rows, rows
   * affected and insert id, or its error.
   */
  @ReactMethod
  public void executeSqlBatch(ReadableMap options, Callback success, Callback error) {
    CallbackContext callbackContext = new CallbackContext(success, error);
    SQLiteDatabase database;
    try {
      // A failure to open fails the whole batch; from here on, failures are caught statement by
      // statement.
      database = getDatabase(SQLitePluginConverterInternal.getString(options, "dbname", null));
    } catch (Exception e) {
      callbackContext.error(e.getMessage());
      return;
    }
    ReadableArray executes = options.getArray("executes");
    WritableArray results = Arguments.createArray();
    for (int i = 0; i < executes.size(); i++) {
      ReadableMap execute = executes.getMap(i);
      WritableMap result = Arguments.createMap();
      try {
        // A missing params key runs the statement with no bound values.
        executeSql(database, SQLitePluginConverterInternal.getString(execute, "sql", null),
          execute.hasKey("params") ? execute.getArray("params") : null, result);
      } catch (Exception e) {
        // The failing statement's slot holds only error; no transaction wraps the batch here, so
        // statements already run stay applied.
        result.putString("error", e.getMessage());
      }
      results.pushMap(result);
    }
    callbackContext.success(results);
  }

  private void executeSql(SQLiteDatabase database, String sql, ReadableArray params, WritableMap result) {
    // Each parameter is taken through the converter's string form, with null kept as null.
    int count = params == null ? 0 : params.size();
    String[] values = new String[count];
    for (int i = 0; i < count; i++) {
      values[i] = SQLitePluginConverterInternal.getString(params, i, null);
    }
    // The first word picks the path, matched in upper case: for "  select * from t" the verb is
    // SELECT. Locale.ROOT keeps "insert" becoming INSERT whatever the device language.
    String verb = sql.trim().split("\\s+", 2)[0].toUpperCase(Locale.ROOT);
    // Only these return rows; they report zero rows affected and no insertId.
    if (verb.equals("SELECT") || verb.equals("PRAGMA")) {
      try (Cursor cursor = database.rawQuery(sql, values)) {
        result.putArray("rows", rows(cursor));
      }
      result.putInt("rowsAffected", 0);
      return;
    }
    try (SQLiteStatement statement = database.compileStatement(sql)) {
      for (int i = 0; i < count; i++) {
        // Binding positions start at 1, so values[0] fills the first placeholder.
        if (values[i] == null) statement.bindNull(i + 1);
        else statement.bindString(i + 1, values[i]);
      }
      if (verb.equals("INSERT") || verb.equals("REPLACE")) {
        // executeInsert gives the new rowid, or -1 when no row went in; -1 becomes zero rows
        // affected, and insertId carries the value as given.
        long insertId = statement.executeInsert();
        result.putInt("rowsAffected", insertId == -1 ? 0 : 1);
        result.putDouble("insertId", insertId);
      } else {
        // UPDATE, DELETE and any other verb report the number of rows changed.
        result.putInt("rowsAffected", statement.executeUpdateDelete());
      }
    }
  }

  /**
   * Each row becomes a map keyed by column name. Integers go out as doubles because the bridge's
   * maps have no long type, so values past 2^53 lose precision; text and any other type are read
   * with getString.
   */
  private static WritableArray rows(Cursor cursor) {
    WritableArray rows = Arguments.createArray();
    while (cursor.moveToNext()) {
      WritableMap row = Arguments.createMap();
      for (int i = 0; i < cursor.getColumnCount(); i++) {
        String column = cursor.getColumnName(i);
        switch (cursor.getType(i)) {
          case Cursor.FIELD_TYPE_NULL:
            row.putNull(column);
            break;
          case Cursor.FIELD_TYPE_INTEGER:
            row.putDouble(column, cursor.getLong(i));
            break;
          case Cursor.FIELD_TYPE_FLOAT:
            row.putDouble(column, cursor.getDouble(i));
            break;
          default:
            row.putString(column, cursor.getString(i));
        }
      }
      rows.pushMap(row);
    }
    return rows;
  }
}
