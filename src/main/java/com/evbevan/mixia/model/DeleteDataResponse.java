package com.evbevan.mixia.model;

/**
 * Data of a delete-data.php reply: how many feedbacks, attachments and visits were deleted.
 */
public class DeleteDataResponse {
    private int deletedFeedbacks;
    private int deletedAttachments;
    private int deletedVisits;

    public int getDeletedFeedbacks() {
        return this.deletedFeedbacks;
    }

    public int getDeletedAttachments() {
        return this.deletedAttachments;
    }

    public int getDeletedVisits() {
        return this.deletedVisits;
    }
}
