/*
 * Read-only record of one feedback entry: the user's content and contact, device and app details,
 * the admin reply, status and timestamps, and an attachment list. No code in the class sets a
 * field, so values must be written straight into the private fields. An absent id reads as 0 and
 * an absent hasReply as false.
 */
package com.evbevan.mixia.model;

import java.util.List;

public class FeedbackDetail {
    private String adminReply;
    private String appVersion;
    private List<FeedbackAttachment> attachments;
    private String contact;
    private String content;
    private String createdAt;
    private String deviceModel;
    /**
     * Kept as a separate flag beside adminReply; no code here ties the two together.
     */
    private boolean hasReply;
    private int id;
    private String osVersion;
    private String replyFingerprint;
    private String status;
    private String updatedAt;

    public String getAdminReply() {
        return this.adminReply;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public List<FeedbackAttachment> getAttachments() {
        return this.attachments;
    }

    public String getContact() {
        return this.contact;
    }

    public String getContent() {
        return this.content;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public int getId() {
        return this.id;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getReplyFingerprint() {
        return this.replyFingerprint;
    }

    public String getStatus() {
        return this.status;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public boolean isHasReply() {
        return this.hasReply;
    }
}
