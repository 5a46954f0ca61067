/*
 * Shows one feedback record fetched from the server. onCreate reads a positive id from the
 * launching intent and finishes at once when the id is absent or not above zero. It then binds the
 * detail views and shows only the progress bar while the detail request runs. The request goes
 * through the shared ApiClient with the device id as its first argument, and its result is handed
 * to a HistoryCallback that wraps a second HistoryCallback built around this activity. formatLabel
 * turns a label resource and a raw value into one display line.
 */
package com.evbevan.mixia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evbevan.mixia.R;

import unnamed.ApiClient;
import unnamed.ClickListener;
import unnamed.HistoryCallback;
import unnamed.FeedbackSubmitter;
import unnamed.Toaster;

public class FeedbackDetailActivity extends AppCompatActivity {

    private static final String EXTRA_FEEDBACK_ID = "feedback_id";

    /**
     * Serves both as the fallback when the id extra is missing and as the bound at or below which
     * ids are rejected.
     */
    public static final int DEFAULT_VALUE = 0;

    public FeedbackSubmitter presenter;
    public ProgressBar progressBar;
    public ScrollView scrollView;
    public TextView statusText;
    public TextView updatedAtText;
    public TextView contentText;
    public TextView replyText;
    public View attachmentsCard;
    public LinearLayout attachmentsLayout;
    public TextView contactText;
    public TextView deviceText;
    public TextView appVersionText;
    public TextView osVersionText;
    public TextView createdAtText;
    public int feedbackId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        Toaster.applyInsets(this, findViewById(R.id.layout_feedback_detail_root),
                findViewById(R.id.layout_feedback_detail_top_bar), null);

        feedbackId = getIntent().getIntExtra(EXTRA_FEEDBACK_ID, DEFAULT_VALUE);
        // With no extra the id reads as 0, so the activity closes here before the presenter and
        // views are assigned, and they stay null.
        if (feedbackId <= DEFAULT_VALUE) {
            finish();
            return;
        }

        presenter = new FeedbackSubmitter(this);
        findViewById(R.id.btn_back).setOnClickListener(new ClickListener(4, this));

        progressBar = findViewById(R.id.progress_feedback_detail);
        scrollView = findViewById(R.id.scroll_feedback_detail);
        statusText = findViewById(R.id.tv_detail_status);
        updatedAtText = findViewById(R.id.tv_detail_updated_at);
        contentText = findViewById(R.id.tv_detail_content);
        replyText = findViewById(R.id.tv_detail_reply);
        attachmentsCard = findViewById(R.id.card_feedback_attachments);
        attachmentsLayout = findViewById(R.id.layout_feedback_attachments);
        contactText = findViewById(R.id.tv_detail_contact);
        deviceText = findViewById(R.id.tv_detail_device);
        appVersionText = findViewById(R.id.tv_detail_app_version);
        osVersionText = findViewById(R.id.tv_detail_os_version);
        createdAtText = findViewById(R.id.tv_detail_created_at);

        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        ApiClient client = ApiClient.getInstance(this);
        int id = feedbackId;
        HistoryCallback callback = new HistoryCallback(27, this);
        String token = client.getDeviceId();
        // The call is enqueued, so onCreate returns before the detail arrives.
        client.apiService.getFeedbackDetail(token, id).enqueue(new HistoryCallback(client, callback));
    }

    /**
     * Joins the label and value with a full-width colon; a null or empty value, e.g.
     * formatLabel(label, ""), is replaced by the feedback_unknown string.
     */
    public final String formatLabel(int labelResId, String value) {
        return getString(labelResId) + "： " + (TextUtils.isEmpty(value)
                ? getString(R.string.feedback_unknown)
                : value);
    }
}
