/*
 * Downloads the user's online question responses from the server in numbered batches and stores
 * each batch in the local SQLite database. The database file name comes from the "dbName" shared
 * preference. Batches are requested with an increasing offset until the server reports
 * is_last_batch. The returned string is "resolve" on success, or a description of the failed
 * response or exception.
 */
package com.brarefen.userdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.brarefen.MainApplication;
import com.brarefen.SQLite.SQLitePluginHelper;
import com.brarefen.downloads.DownloadsHelper;
import com.brarefen.downloads.OnlineQuestionResponse;
import com.brarefen.helper.Api;
import com.brarefen.jnanadhara.R;

import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.Response;

import org.json.JSONObject;

class OnlineQuestionResponseCallable implements Callable<String> {

    public OnlineQuestionResponseCallable() {}

    @Override
    public String call() {
        Context appContext = MainApplication.getAppContext();

        String preferenceFileKey = appContext.getResources()
                                             .getString(R.string.preference_file_key);

        SharedPreferences dbNamePreference = appContext.getSharedPreferences(preferenceFileKey, Context.MODE_PRIVATE);

        // No default is given: with no stored name, the concatenation below opens "null.db".
        String dbName = dbNamePreference.getString("dbName", null);

        SQLitePluginHelper sqLitePluginHelper = SQLitePluginHelper.getInstance(appContext);

        SQLiteDatabase db = sqLitePluginHelper.getDatabase(dbName + ".db");

        boolean isLastBatch = false;

        // Counts batches, not rows: the first request sends offset 0, the next 1, and so on, one
        // step per stored batch.
        int offset = 0;

        // The loop ends only when the server sets is_last_batch to true, or when a failure returns
        // early.
        while (!isLastBatch) {
            try {
                HashMap<String, String> params = new HashMap<>();

                params.put("offset", Integer.toString(offset));

                // requesting the online question responses
                Response response = Api.getNetworkRequest(
                        "/online_tests/download_online_question_responses_v2",
                        params, null
                );

                if (response.isSuccessful()) {
                    final String data = response.body().string();

                    Gson gson = new Gson();

                    JSONObject res = new JSONObject(data);

                    // The flag is read before the batch is inserted, so the last batch is still
                    // stored before the loop exits.
                    isLastBatch = res.getBoolean("is_last_batch");

                    OnlineQuestionResponse[] onlineQuestionResponses = gson.fromJson(
                            res.getJSONArray("online_question_responses").toString(),
                            OnlineQuestionResponse[].class);

                    // inserting the responses into the db
                    DownloadsHelper.insertArrayIntoOnlineQuestionResponse(onlineQuestionResponses, db);
                } else {
                    response.close();

                    // An unsuccessful HTTP status ends the download by returning text instead of
                    // throwing, so callers must compare the result against "resolve".
                    return response.networkResponse().toString();
                }

                response.close();

                offset++;
            } catch (Exception e) {
                // Any exception, whether from network, JSON parsing or insertion, stops the loop
                // and becomes the returned string.
                return e.toString();
            }
        }

        return "resolve";
    }
}
