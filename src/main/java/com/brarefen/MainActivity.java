/*
 * Hosts the React Native root component "brarefen" and does native setup in onCreate: a splash
 * screen, the sync account, a portrait lock, and a first-run lookup of the Play install referrer.
 * Configuration changes are rebroadcast as an "onConfigurationChanged" intent. The referrer result
 * is cached in a private SharedPreferences file together with an "is_referrer_fetched" flag.
 * checkReferral reads that flag on each start, so the lookup stops once the flag has been
 * recorded.
 */
package com.brarefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.react.ReactActivity;
import com.brarefen.jnanadhara.R;
import com.brarefen.sync.AccountGeneral;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {
  
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Notify changes in orientation
        Intent changeOrientationIntent = new Intent("onConfigurationChanged");
        changeOrientationIntent.putExtra("newConfig", newConfig);
        // The Configuration travels as a Parcelable extra, and super has already applied it when
        // any receiver registered for this action gets it.
        this.sendBroadcast(changeOrientationIntent);
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "brarefen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the splash is up before the React host starts loading.
        SplashScreen.show(this, R.style.SplashScreenTheme);

        super.onCreate(savedInstanceState);

        AccountGeneral.createSyncAccount(this);
    
        // The portrait lock is skipped only on API level 26; every other level, older or newer, is
        // locked.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    
        }

        checkReferral();
    }

    private void checkReferral() {
        final Context ctx = getApplicationContext();
        final SharedPreferences sharedPref = ctx.getSharedPreferences(ctx.getResources()
          .getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        Boolean isReferrerFetched = sharedPref.getBoolean("is_referrer_fetched", false);
        // Once a run has stored the flag, later launches return here without opening a referrer
        // connection.
        if (isReferrerFetched == true) return;

        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                SharedPreferences.Editor editor = sharedPref.edit();
                
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        String referrerUrl = response.getInstallReferrer();
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                        long appInstallTime = response.getInstallBeginTimestampSeconds();
                    
                        editor.putString("install_referrer", referrerUrl);
                        editor.putLong("referrer_click_time", referrerClickTime);
                        editor.putLong("app_install_time", appInstallTime);
                    } catch (Exception e) {
                        Log.d("INSTALL_REFFERAL", e.getMessage());
                    } finally {
                        // Set in finally, so a failure while reading the details still marks the
                        // referrer as fetched and it is not retried.
                        editor.putBoolean("is_referrer_fetched", true);
                    }
                    break;
                    // These codes, and any code not listed, leave the flag unset, so the next
                    // onCreate tries the connection again.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        break;
                }

                // commit writes synchronously on the callback thread; for codes other than OK it
                // writes an empty edit.
                editor.commit();
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {}
        });
    }
}
