package com.evbevan.mixia.model;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {
    @SerializedName("downloadUrl")
    private String downloadUrl;

    @SerializedName("forceUpdate")
    private Boolean forceUpdate;

    /**
     * Primitive, so a missing "hasUpdate" key reads as false, meaning no update.
     */
    @SerializedName("hasUpdate")
    private boolean hasUpdate;

    @SerializedName("updateContent")
    private String updateContent;

    @SerializedName("updateTitle")
    private String updateTitle;

    @SerializedName("versionCode")
    private Integer versionCode;

    @SerializedName("versionName")
    private String versionName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * May return null when the key was absent; unboxing it directly would throw.
     */
    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * A null value counts as not forced, so this never throws.
     */
    public boolean isForceUpdate() {
        return forceUpdate != null && forceUpdate;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }
}
