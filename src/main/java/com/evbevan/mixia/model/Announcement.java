/*
 * Plain holder for an announcement's content, title, image and link URLs, id and priority. Fields
 * are read under the JSON keys in @SerializedName and exposed only through getters; the boxed id
 * and priority stay null when the key is absent.
 */
package com.evbevan.mixia.model;

import com.google.gson.annotations.SerializedName;

public class Announcement {

    @SerializedName("content")
    private String content;

    @SerializedName("id")
    private Long id;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("linkUrl")
    private String linkUrl;

    @SerializedName("priority")
    private Integer priority;

    @SerializedName("title")
    private String title;

    public String getContent() {
        return content;
    }

    public Long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }
}
