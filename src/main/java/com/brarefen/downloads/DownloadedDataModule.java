/*
 * Bridges download handling from JavaScript to Java under the module name DownloadedDataManager.
 * The chapter, checkpoint, all-questions and test handlers each hand their work to a
 * DownloadedDataCallable or DownloadedTestCallable on a fresh thread pool, then block on the
 * Future until it finishes. The other handlers call DownloadsHelper directly on the calling
 * thread. Some handlers take the database name from JavaScript, while others read the dbName key
 * from shared preferences. Failures are reported by resolving the promise with false or with error
 * text; no handler calls reject, so JavaScript must check the type of the resolved value.
 */
package com.brarefen.downloads;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.brarefen.ErrorManagement.ErrorHandler;
import com.brarefen.MainApplication;
import com.brarefen.SQLite.SQLitePluginHelper;
import com.brarefen.jnanadhara.R;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadedDataModule extends ReactContextBaseJavaModule {
    /**
     * Each call creates a new pool of this size for a single task, and shuts it down once the task
     * is submitted.
     */
    static final int THREAD_COUNT = 5;

    public DownloadedDataModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }


    @Override
    public String getName() {
        // JavaScript looks the module up by this exact name.
        return "DownloadedDataManager";
    }

    @ReactMethod
    public void handleDownloadedChapter(String src_path, String dest_path, String dir_name,String dbName, Promise promise) {
        ExecutorService ex = Executors.newFixedThreadPool(THREAD_COUNT);
        File cacheDir = getReactApplicationContext().getCacheDir();
        // moveDirectory is true here, so the extracted chapter folder is moved after its data is
        // inserted.
        Future<Boolean> result = ex.submit(new DownloadedDataCallable(src_path, dest_path, dir_name, dbName, true, cacheDir));
        ex.shutdown();

        try {
            // get blocks this bridge thread until the callable returns. Because call catches
            // Exception itself, ExecutionException here can come only from an Error that call does
            // not catch.
            promise.resolve(result.get());
        } catch (InterruptedException | ExecutionException e) {
            ErrorHandler.sendError(e);
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void handleDownloadedCheckpoint(String src_path, String dest_path, String dir_name,String dbName, Promise promise) {
        ExecutorService ex = Executors.newFixedThreadPool(THREAD_COUNT);
        File cacheDir = getReactApplicationContext().getCacheDir();
        // Same flow as handleDownloadedChapter, except that moveDirectory is false, so
        // moveAndDeleteDirectory is not called for checkpoints.
        Future<Boolean> result = ex.submit(new DownloadedDataCallable(src_path, dest_path, dir_name, dbName, false, cacheDir));
        ex.shutdown();

        try {
            promise.resolve(result.get());
        } catch (InterruptedException | ExecutionException e) {
            ErrorHandler.sendError(e);
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void handleDownloadedAggregateData(String dbName, String src_path, String dest_path, Promise promise) {

        try {
            // Runs on the calling thread; JavaScript receives true on success or the exception's
            // toString text on failure.
            DownloadsHelper.manageAggregateData(dbName, src_path, dest_path);
            promise.resolve(true);
        } catch (Exception e) {
            promise.resolve(e.toString());
        }
    }

    @ReactMethod
    public void chapterQuickpointData(String src_path, String dest_path, String dir_name, Promise promise) {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // If the key was never written, dbName is null and is passed on to DownloadsHelper
        // unchanged.
        String dbName = sharedPref.getString("dbName", null);

        try {
            // Resolves the helper's boolean, or the exception text if the helper throws.
            boolean response = DownloadsHelper.manageChapterQuickpointData(dbName, src_path, dest_path, dir_name);
            promise.resolve(response);
        } catch (Exception e) {
            promise.resolve(e.toString());
        }
    }

    @ReactMethod
    public void handleChapterPreviousPaperDownload(String src_path, String dest_path, String dir_name, Promise promise) {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String dbName = sharedPref.getString("dbName", null);
        try {
            // Same preference lookup and resolve pattern as chapterQuickpointData, using the
            // previous-paper helper instead.
            boolean response = DownloadsHelper.chapterPreviousPaper(dbName, src_path, dest_path, dir_name);
            promise.resolve(response);
        } catch (Exception e) {
            promise.resolve(e.toString());
        }
    }


    @ReactMethod
    public void handleDownloadedTest(String src_path, String dest_path, String dir_name, String dbName, String OTP, Promise promise) {
        ExecutorService ex = Executors.newFixedThreadPool(THREAD_COUNT);
        File cacheDir = getReactApplicationContext().getCacheDir();
        // DownloadedTestCallable takes dbName before dir_name, the reverse of this method's
        // parameter order, and it uses OTP as the zip password.
        Future<Integer> result = ex.submit(new DownloadedTestCallable(src_path, dest_path, dbName, dir_name, OTP, cacheDir));
        ex.shutdown();

        try {
            // Maps the callable's codes: 1 resolves true, -1 resolves "invalid otp", -2 resolves
            // "corrupt file", and anything else, such as 0, resolves false and is logged.
            int response = result.get();
            if(response == 1){
                promise.resolve(true);
            }else if(response == -1){
                promise.resolve("invalid otp");
            }else if(response == -2){
                promise.resolve("corrupt file");
            }else{
                promise.resolve(false);
                ErrorHandler.logError("InsidedownloadTestElse handleDownloadedTest: " + response);
            }
        } catch (InterruptedException | ExecutionException e) {
            // Unlike the other pooled handlers, this catch only logs the error and does not send
            // it.
            ErrorHandler.logError("InsideDownloadTestCatch handleDownloadedTest: " + e);
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void handleOnlineQuestionResponse(String testId, String sessionItemId, String dbName, Promise promise) {
        SQLiteDatabase db;
        SQLitePluginHelper sqLitePluginHelper = SQLitePluginHelper.getInstance(getReactApplicationContext());
        db = sqLitePluginHelper.getDatabase(dbName + ".db");

        try {
            // Resolves true on success, or the exception's toString text on failure.
            DownloadsHelper.shuffleQuestionsAndInsertInDb(testId, sessionItemId, db);
            promise.resolve(true);
        } catch (Exception e) {
            promise.resolve(e.toString());
        }
    }

    @ReactMethod
    public void handleTestFinishSession(String session, String dbName, Promise promise) {
        SQLiteDatabase db;
        SQLitePluginHelper sqLitePluginHelper = SQLitePluginHelper.getInstance(getReactApplicationContext());
        db = sqLitePluginHelper.getDatabase(dbName + ".db");
        try {
            DownloadsHelper.updateOnlineQuestionResponseForTest(session, db);
            promise.resolve(true);
        } catch (Exception e) {
            ErrorHandler.sendError(e);
            // After sending the error, this resolves with the full stack trace text rather than
            // toString.
            promise.resolve(Log.getStackTraceString(e));
        }
    }

    @ReactMethod
    public void handleAllQuestionsDownload(String src_path, String dest_path, String dir_name, Promise promise) {
        ExecutorService ex = Executors.newFixedThreadPool(THREAD_COUNT);
        Context context = MainApplication.getAppContext();
        File cacheDir = getReactApplicationContext().getCacheDir();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Same as handleDownloadedChapter, except that the database name comes from preferences; a
        // missing key gives null, and the callable then opens "null.db".
        String dbName = sharedPref.getString("dbName", null);
        Future<Boolean> result = ex.submit(new DownloadedDataCallable(src_path, dest_path, dir_name, dbName, true, cacheDir));
        ex.shutdown();
        try {
            promise.resolve(result.get());
        } catch (InterruptedException | ExecutionException e) {
            ErrorHandler.sendError(e);
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void syncResponsesToServer(String dbName, boolean testSync, Promise promise) {
        SQLiteDatabase db;
        SQLitePluginHelper sqLitePluginHelper = SQLitePluginHelper.getInstance(getReactApplicationContext());
        db = sqLitePluginHelper.getDatabase(dbName + ".db");
        try {
            // testSync is passed straight through, and the helper's boolean is both logged and
            // resolved.
            boolean response = DownloadsHelper.syncSessionsAndResponsesToServer(testSync, db);
            ErrorHandler.logInfo("Exiting native function: " + response);
            promise.resolve(response);
        } catch (Exception e) {
            ErrorHandler.logError("Inside catch block"  + e.getMessage());
            ErrorHandler.sendError(e);
            promise.resolve(Log.getStackTraceString(e));
        }
    }

}
