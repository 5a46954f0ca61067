package com.evbevan.mixia.model;

import java.util.List;

/**
 * One page of this device's feedbacks: {"items": [...], "total": n, "page": 1, "pageSize": 50}.
 */
public class FeedbackHistoryListResponse {
    private List<FeedbackHistoryItem> items;
    private int total;
    private int page;
    private int pageSize;

    public List<FeedbackHistoryItem> getItems() {
        return this.items;
    }

    public int getTotal() {
        return this.total;
    }

    public int getPage() {
        return this.page;
    }

    public int getPageSize() {
        return this.pageSize;
    }
}
