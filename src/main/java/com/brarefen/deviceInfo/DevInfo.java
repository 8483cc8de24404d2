/*
 * Plain data holder that RNDeviceModule fills with device, app and install-referrer details and
 * turns into JSON with Gson. By Gson's default, null fields are left out of that JSON, while the
 * primitive long fields always appear.
 */
package com.brarefen.deviceInfo;

class DevInfo {
    public String deviceId;
    public String IDFV;
    public String serialNumber;
    public String manufacturer;
    public String model;
    public String packageName;
    public String carrier;
    public String appName;
    public String os;
    public String referrer;
    public Long referrerClickTime;
    public Long appInstallTime;
    public String version;
    public long appCode;
    public long firstInstallTime;
    public long lastUpdateTime;
    public Boolean isTablet;
}
