package com.evbevan.mixia.model;

/**
 * Short list-row form of a feedback entry, holding previews of the content and the reply rather
 * than full text. Like the detailed form it has only getters, and the primitive id and hasReply
 * default to 0 and false when unset.
 */
public class FeedbackHistoryItem {
    private String contentPreview;
    private String createdAt;
    private boolean hasReply;
    private int id;
    private String replyFingerprint;
    private String replyPreview;
    private String status;
    private String updatedAt;

    public String getContentPreview() {
        return this.contentPreview;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public int getId() {
        return this.id;
    }

    public String getReplyFingerprint() {
        return this.replyFingerprint;
    }

    public String getReplyPreview() {
        return this.replyPreview;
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
