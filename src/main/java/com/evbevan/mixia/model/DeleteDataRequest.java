package com.evbevan.mixia.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of delete-data.php: the device whose data the server deletes.
 */
public class DeleteDataRequest {
    @SerializedName("device_id")
    private String deviceId;

    public DeleteDataRequest(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }
}
