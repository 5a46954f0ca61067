package com.evbevan.mixia.model;

import com.google.gson.annotations.SerializedName;

/**
 * Outgoing payload. Renaming a Java field leaves the JSON unchanged, but editing an annotation
 * value changes the key that is sent.
 */
public class VisitReport {
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("osVersion")
    private String osVersion;

    @SerializedName("deviceModel")
    private String deviceModel;

    public VisitReport(String deviceId, String appVersion, String osVersion, String deviceModel) {
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }
}
