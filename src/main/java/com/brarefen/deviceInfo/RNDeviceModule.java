/*
 * Exposes device and app details to JavaScript as a React Native native module, under the name
 * returned by getName. getDeviceInfo is the entry point. It fills one DevInfo from several
 * sources: Build constants, the secure Android ID, the telephony service, app resources, shared
 * preferences and the package manager. Along the way it calls isTablet and getCarrier on this
 * module. It then resolves the promise with a JSON string rather than a map, so the JavaScript
 * side must parse it.
 */
package com.brarefen.deviceInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.brarefen.jnanadhara.R;

public class RNDeviceModule extends ReactContextBaseJavaModule {
    ReactApplicationContext reactContext;
    WifiInfo wifiInfo;
    public RNDeviceModule(ReactApplicationContext reactContext)  {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module only through this exact name.
        return "RNDeviceInfo";
    }


    public Boolean isTablet(){
        int screenLayout = getReactApplicationContext().getResources().getConfiguration().screenLayout;
        // The mask keeps only the size bits of screenLayout and drops the other layout flags
        // packed into the same int.
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // A large or xlarge screen with one of these densities counts as a tablet
        if ((screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) || (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            DisplayMetrics metrics = getReactApplicationContext().getResources().getDisplayMetrics();
            int densityDpi = metrics.densityDpi;
            // Densities not listed here, such as xxhigh, give false even on a large or xlarge
            // screen.
            return (densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || densityDpi == DisplayMetrics.DENSITY_HIGH
                    || densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_TV
                    || densityDpi == DisplayMetrics.DENSITY_XHIGH);
        }
        // Small and normal screens return false without any density check.
        return false;
    }

    @ReactMethod
    public String getCarrier() {
        TelephonyManager manager = (TelephonyManager) reactContext.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceInfo copies this name into DevInfo.carrier.
        String carrierName = manager.getNetworkOperatorName();
        return carrierName;
    }

    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        PackageManager pm = reactContext.getPackageManager();
        String packageName = reactContext.getPackageName();
        Gson gson = new Gson();
        DevInfo device = new DevInfo();
        device.packageName = packageName;
        // The secure Android ID goes into IDFV, while deviceId below holds the board name from
        // Build.BOARD.
        device.IDFV = Settings.Secure.getString(reactContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        device.serialNumber = Build.SERIAL;
        device.manufacturer = Build.BRAND;
        device.model = Build.MODEL;
        device.deviceId = Build.BOARD;
        device.isTablet = this.isTablet();
        device.carrier = this.getCarrier();
        device.appName = reactContext.getResources().getString(R.string.app_name);
        device.os = "Android";
        SharedPreferences sharedPref = getReactApplicationContext().getSharedPreferences(getReactApplicationContext().getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The referrer values are read only when is_referrer_fetched is true; otherwise they stay
        // null and Gson omits them from the JSON.
        Boolean isReferrerFetched = sharedPref.getBoolean("is_referrer_fetched", false);
        if(isReferrerFetched){
            device.referrer = sharedPref.getString("install_referrer", "");
            // A missing key reads as 0 rather than null, so a fetched flag with absent times still
            // yields 0 in the JSON.
            device.referrerClickTime = sharedPref.getLong("referrer_click_time", 0);
            device.appInstallTime = sharedPref.getLong("app_install_time", 0);
        }

        // If the lookup fails, the stack trace is printed and the promise still resolves: version
        // stays null and the three long fields stay 0.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            device.version= packageInfo.versionName;
            device.appCode=packageInfo.versionCode;
            device.firstInstallTime=packageInfo.firstInstallTime;
            device.lastUpdateTime=packageInfo.lastUpdateTime;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // This method never calls reject, so callers receive a JSON string whenever it reaches
        // this line.
        promise.resolve(gson.toJson(device));
    }
}
