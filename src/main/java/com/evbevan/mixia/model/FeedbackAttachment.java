package com.evbevan.mixia.model;

/**
 * A file sent with a feedback: fileType is "image" for a picture, anything else is a video;
 * fileSize in bytes. The file itself is fetched by id from feedback-attachment.php.
 */
public class FeedbackAttachment {
    private int id;
    private String fileName;
    private String fileType;
    private long fileSize;

    public int getId() {
        return this.id;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFileType() {
        return this.fileType;
    }

    public long getFileSize() {
        return this.fileSize;
    }
}
