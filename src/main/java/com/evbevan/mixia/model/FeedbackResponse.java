package com.evbevan.mixia.model;

/**
 * Result of submitting feedback: the new feedback id and an attachment count, both plain ints that
 * default to 0 and can be changed with setters.
 */
public class FeedbackResponse {
    private int attachments;
    private int feedbackId;

    public int getAttachments() {
        return this.attachments;
    }

    public int getFeedbackId() {
        return this.feedbackId;
    }

    public void setAttachments(int attachments) {
        this.attachments = attachments;
    }

    public void setFeedbackId(int feedbackId) {
        this.feedbackId = feedbackId;
    }
}
