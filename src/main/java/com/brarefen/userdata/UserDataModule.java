/*
 * React Native bridge module, exposed as "UserDataManager", with two calls. One runs
 * OnlineQuestionResponseCallable on a worker thread, waits for it and resolves with its result
 * string. The other stores the "enable_question_updates" flag in the app's shared preferences.
 * Errors are reported through ErrorHandler and still resolved, as the exception's text, never
 * rejected.
 */
package com.brarefen.userdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.brarefen.ErrorManagement.ErrorHandler;
import com.brarefen.MainApplication;
import com.brarefen.jnanadhara.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UserDataModule extends ReactContextBaseJavaModule {

    ReactApplicationContext reactContext;

    // number of threads
    static final int THREAD_COUNT = 5;

    public UserDataModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void getOnlineQuestionResponse(String message, Promise promise) {
        // A new pool is created on each call; only one task is submitted to it.
        ExecutorService executorService = Executors.newFixedThreadPool(THREAD_COUNT);

        Future<String> result = executorService.submit(new OnlineQuestionResponseCallable());
        // shutdown lets the submitted task run to completion and then releases the pool's threads,
        // so no further cleanup is needed.
        executorService.shutdown();

        try {
            // get() blocks the bridge thread until the download loop finishes; the result is
            // "resolve" or the callable's error text.
            promise.resolve(result.get());
        } catch (Exception e) {
            ErrorHandler.sendError(e);

            // JavaScript receives the error text as a resolved value, so it must tell success from
            // failure by the string.
            promise.resolve(e.toString());
        }
    }

    @ReactMethod
    public void updateQuestionUpdatesPreference(boolean enable, Promise promise) {
        try {
            Context appContext = MainApplication.getAppContext();

            String preferenceFileKey = appContext.getResources()
                                                 .getString(R.string.preference_file_key);

            SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferenceFileKey, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putBoolean("enable_question_updates", enable);

            // commit writes synchronously, so the flag is on disk before the promise resolves with
            // true.
            editor.commit();

            promise.resolve(true);
        } catch (Exception e) {
            ErrorHandler.sendError(e);

            promise.resolve(e.toString());
        }
    }

    @Override
    public String getName() {
        return "UserDataManager";
    }
}
