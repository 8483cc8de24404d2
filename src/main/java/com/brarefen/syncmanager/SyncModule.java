/*
 * React Native bridge module, exposed to JavaScript as "SyncManager", whose one method runs
 * SyncAdapter.performSync on the calling thread and then resolves the promise with true.
 */
package com.brarefen.syncmanager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.brarefen.sync.SyncAdapter;

public class SyncModule extends ReactContextBaseJavaModule {

    ReactApplicationContext reactContext;

    public SyncModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void syncQuestion(Promise promise) {
        // The promise resolves only after performSync returns; an exception thrown from it is not
        // caught here, so the promise is left unsettled.
        SyncAdapter.performSync();
        promise.resolve(true);
    }

    @Override
    public String getName() {
        return "SyncManager";
    }
}
