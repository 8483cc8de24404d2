/*
 * Runs on Android's sync thread for the question account. performSync asks for an immediate run;
 * onPerformSync reads the stored mod_id, fetches the updates past it, inserts each through the
 * provider client and then saves the highest mod_id seen. The mod_id is saved only after every
 * question is in, so a run that fails partway asks for the same updates next time and the
 * questions already written go in again.
 */
package com.brarefen.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;

import com.google.gson.Gson;
import com.brarefen.DbManager.QuestionsContract;
import com.brarefen.ErrorManagement.ErrorHandler;
import com.brarefen.downloads.DownloadsHelper;
import com.brarefen.downloads.Question;
import com.brarefen.helper.Api;
import com.brarefen.jnanadhara.R;

import java.util.HashMap;

import okhttp3.Response;

/**
 * Fetches question updates from the server and writes them through QuestionProvider, unless the
 * user turned question updates off. Only updates newer than the highest mod_id seen are asked for.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
  static final String QUESTION_UPDATES_PATH = "/questions/updates";

  public SyncAdapter(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
  }

  /** Asks Android for an immediate sync of the questions. */
  public static void performSync() {
    Bundle extras = new Bundle();
    // Manual and expedited make the sync run now, ignoring the automatic-sync setting and any
    // backoff delay.
    extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
    extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
    ContentResolver.requestSync(AccountGeneral.getAccount(), QuestionProvider.AUTHORITY, extras);
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                            SyncResult syncResult) {
    Context context = getContext();
    SharedPreferences sharedPref =
      context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    // Defaults to true, so updates run until the flag is stored as false.
    if (!sharedPref.getBoolean("enable_question_updates", true)) return;

    // 0 when nothing has been stored yet.
    long modId = sharedPref.getLong("question_mod_id", 0);
    HashMap<String, String> params = new HashMap<>();
    params.put("mod_id", Long.toString(modId));
    try (Response response = Api.getNetworkRequest(QUESTION_UPDATES_PATH, params, null)) {
      if (!response.isSuccessful()) {
        // A non-2xx answer is counted as an I/O error, which the sync manager treats as a soft
        // failure to retry, and the stored mod_id stays as it was.
        syncResult.stats.numIoExceptions++;
        return;
      }
      // The body has to be a JSON array of questions; an empty array writes nothing and stores the
      // same mod_id again.
      Question[] questions = new Gson().fromJson(response.body().charStream(), Question[].class);
      for (Question question : questions) {
        provider.insert(QuestionsContract.QuestionDb.CONTENT_URI, DownloadsHelper.questionToContentValues(question));
        syncResult.stats.numInserts++;
        // A null mod_id leaves the mark alone; starting from 3 with mod_ids 5, 9 and 7, the stored
        // value becomes 9.
        if (question.mod_id != null && question.mod_id > modId) modId = question.mod_id;
      }
      sharedPref.edit().putLong("question_mod_id", modId).apply();
    } catch (Exception e) {
      // Any failure, whether network, parse or insert, is logged and counted as an I/O error; rows
      // already inserted remain, but mod_id does not move.
      ErrorHandler.logError(e.getMessage());
      syncResult.stats.numIoExceptions++;
    }
  }
}
