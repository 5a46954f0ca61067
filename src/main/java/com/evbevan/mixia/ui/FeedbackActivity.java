/*
 * Screen with two tabs: a form for sending text, contact details and image or video attachments,
 * and a list of past feedback fetched from the server. onCreate wires the views to small listener
 * and callback objects that each receive this activity plus an integer code, then picks the
 * opening tab from the show_history extra. switchSection toggles the two containers and triggers
 * loadHistory, which blocks overlapping requests with historyLoading and reuses the cached list
 * once historyLoaded is set. Attachments are copied into cache files under a CancellableOperation,
 * which finishUpload and onDestroy release together with the history helper.
 */
package com.evbevan.mixia.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.evbevan.mixia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import retrofit2.Call;

import unnamed.CancellableOperation;
import unnamed.FeedbackClickListener;
import unnamed.Toaster;
import unnamed.DocumentUtils;
import unnamed.PickerCallback;
import unnamed.TextWatcherAdapter;
import unnamed.TabSelectListener;
import unnamed.HistoryCallback;
import unnamed.AttachmentAdapter;
import unnamed.ApiClient;
import unnamed.DeferredUpdate;
import unnamed.FeedbackSubmitter;
import unnamed.ApiCallback;
import unnamed.OpenTargetHelper;

/**
 * 意见反馈页面
 * 
 * 功能：
 * 1. 意见提交（文本+图片+视频）
 * 2. 历史记录查看
 */
public class FeedbackActivity extends AppCompatActivity {

    public static final int INITIAL_TAB = 0;

    // UI组件
    public TabLayout tabLayout;
    public View submitContainer;
    public View historyContainer;
    public EditText contentInput;
    public EditText contactInput;
    public RecyclerView imageList;
    public FrameLayout videoContainer;
    public LinearLayout addVideoLayout;
    public FrameLayout videoPreviewContainer;
    public ImageView videoThumbnail;
    public ImageView removeVideoButton;
    public TextView charCountView;
    public Button submitButton;
    public RecyclerView historyRecycler;
    public ProgressBar historyProgress;
    public TextView historyStateText;
    public Button historyRetryButton;

    // 数据
    public final ArrayList attachments = new ArrayList();
    /**
     * Read by loadHistory on the cached path: once history is loaded, an empty list shows the
     * empty-state text instead of the recycler.
     */
    public final ArrayList historyItems = new ArrayList();
    public Uri videoUri;

    // 适配器
    public AttachmentAdapter imageAdapter;
    public AttachmentAdapter historyAdapter;

    // 状态
    public boolean historyLoaded;
    /**
     * Set by loadHistory when a request starts; while it is true, further loadHistory calls return
     * at once.
     */
    public boolean historyLoading;

    // 管理器
    public FeedbackSubmitter feedbackSubmitter;
    public OpenTargetHelper historyManager;

    /**
     * The attachment operation in progress, if any; finishUpload clears it only when it is the
     * same operation, and onDestroy cancels it and runs its cleanups.
     */
    public CancellableOperation uploadTask;
    public Call historyCall;

    /**
     * All three launchers are registered in onCreate, which androidx requires before the activity
     * starts; each routes results to a PickerCallback with its own code 0, 1 or 2.
     */
    public ActivityResultLauncher<Intent> imagePickLauncher;
    public ActivityResultLauncher<Intent> videoPickLauncher;
    public ActivityResultLauncher<Intent> mediaPickLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toaster.applyWindowInsets(this, findViewById(R.id.layout_feedback_root), findViewById(R.id.layout_feedback_top_bar), findViewById(R.id.layout_feedback_bottom_bar));

        // 初始化辅助对象
        feedbackSubmitter = new FeedbackSubmitter(this);
        historyManager = new OpenTargetHelper(this);

        // 注册选择器回调
        ActivityResultContracts.StartActivityForResult imageContract = new ActivityResultContracts.StartActivityForResult();
        imagePickLauncher = registerForActivityResult(imageContract, new PickerCallback(this, 0));

        ActivityResultContracts.StartActivityForResult videoContract = new ActivityResultContracts.StartActivityForResult();
        videoPickLauncher = registerForActivityResult(videoContract, new PickerCallback(this, 1));

        ActivityResultContracts.StartActivityForResult mediaContract = new ActivityResultContracts.StartActivityForResult();
        mediaPickLauncher = registerForActivityResult(mediaContract, new PickerCallback(this, 2));

        findViewById(R.id.btn_back).setOnClickListener(new FeedbackClickListener(this, 0));

        tabLayout = findViewById(R.id.tab_feedback_mode);
        submitContainer = findViewById(R.id.layout_submit_container);
        historyContainer = findViewById(R.id.layout_history_container);

        contentInput = findViewById(R.id.et_content);
        contactInput = findViewById(R.id.et_contact);
        charCountView = findViewById(R.id.tv_char_count);

        contentInput.addTextChangedListener(new TextWatcherAdapter(this, 0));

        imageList = findViewById(R.id.rv_images);
        // Image attachments scroll in a horizontal row; the history list below uses the default
        // vertical layout.
        imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new AttachmentAdapter(this, 1);
        imageList.setAdapter(imageAdapter);

        videoContainer = findViewById(R.id.fl_video);
        addVideoLayout = findViewById(R.id.ll_add_video);
        videoPreviewContainer = findViewById(R.id.fl_video_preview);
        videoThumbnail = findViewById(R.id.iv_video_thumbnail);
        removeVideoButton = findViewById(R.id.btn_remove_video);

        videoContainer.setOnClickListener(new FeedbackClickListener(this, 1));
        removeVideoButton.setOnClickListener(new FeedbackClickListener(this, 2));

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new FeedbackClickListener(this, 3));

        historyRecycler = findViewById(R.id.rv_feedback_history);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new AttachmentAdapter(this, 0);
        historyRecycler.setAdapter(historyAdapter);

        historyProgress = findViewById(R.id.progress_feedback_history);
        historyStateText = findViewById(R.id.tv_feedback_history_state);

        findViewById(R.id.btn_refresh_history)
                .setOnClickListener(new FeedbackClickListener(this, 4));

        historyRetryButton = findViewById(R.id.btn_feedback_history_retry);
        historyRetryButton.setOnClickListener(new FeedbackClickListener(this, 5));

        // Defaults to the submit tab when the launching intent carries no show_history extra.
        boolean showHistoryByDefault = getIntent().getBooleanExtra("show_history", false);
        TabLayout tabLayout = this.tabLayout;

        // 添加“提交”标签页
        TabLayout.Tab tabItem = tabLayout.newTab();
        // A tab from newTab is bound to this TabLayout, so parent is expected to be set; the check
        // guards the resource lookup on the next lines.
        View tabParent = tabItem.parent;
        if (tabParent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        CharSequence responseText = tabParent.getResources().getText(R.string.feedback_tab_submit);
        // setText also sets the content description when none is set.
        tabItem.setText(responseText);
        // The first tab added to an empty layout is selected by addTab.
        tabLayout.addTab(tabItem);

        // 添加“历史”标签页
        tabLayout = this.tabLayout;
        tabItem = tabLayout.newTab();
        View tabParent2 = tabItem.parent;
        if (tabParent2 == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        CharSequence responseText2 = tabParent2.getResources().getText(R.string.feedback_tab_history);
        tabItem.setText(responseText2);
        tabLayout.addTab(tabItem);

        // 注册标签切换监听（避免重复添加）
        tabLayout = this.tabLayout;
        // Added only after both tabs exist, so the automatic selection of the first tab inside
        // addTab never reaches this listener.
        TabSelectListener tabSelectListener = new TabSelectListener(this);
        tabLayout.addOnTabSelectedListener(tabSelectListener);

        tabLayout = this.tabLayout;
        // For example show_history=true gives index 1, the history tab; the bounds check keeps the
        // index within the two tabs just added.
        int initialSection = showHistoryByDefault ? 1 : 0;
        TabLayout.Tab selectedTab = null;
        if (initialSection >= 0) {
            if (initialSection < tabLayout.getTabCount()) {
                selectedTab = tabLayout.getTabAt(initialSection);
            }
        }
        if (selectedTab != null) {
            selectedTab.select();
        }
        // The flag is passed twice, so opening on history forces a fresh load, while opening on
        // submit shows the form and loads nothing.
        switchSection(showHistoryByDefault, showHistoryByDefault);
    }

    @Override
    public final void onDestroy() {
        if (uploadTask != null) {
            // Cancel first, then run the cleanups scheduled on the operation, such as the cache
            // files registered by copyAttachment, then drop the reference.
            uploadTask.cancel();
            uploadTask.runCleanups();
            uploadTask = null;
        }
        OpenTargetHelper historyManager = this.historyManager;
        if (historyManager != null) {
            Handler handler = historyManager.handler;
            // Drops every pending callback and message on the helper's handler so nothing queued
            // there runs after the activity is gone.
            handler.removeCallbacksAndMessages(null);
            // On the main thread release is called directly; from any other thread a
            // DeferredUpdate with code 0 is posted to that handler instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                historyManager.release();
            } else {
                handler.post(new DeferredUpdate(historyManager, 0));
            }
        }
        super.onDestroy();
    }

    // ========== 区域切换 ==========

    public final void switchSection(boolean showHistory, boolean forceReload) {
        // Exactly one container is shown at a time.
        submitContainer.setVisibility(showHistory ? View.GONE : View.VISIBLE);
        historyContainer.setVisibility(showHistory ? View.VISIBLE : View.GONE);

        // Loads only when showing history and either forced or never loaded; e.g. returning to the
        // history tab after a load with forceReload false just shows the existing view.
        if (showHistory && (forceReload || !historyLoaded)) {
            loadHistory(forceReload);
        }
    }

    // ========== 历史记录 ==========

    public final void loadHistory(boolean forceReload) {
        // Returns while a request is in flight, even for a forced reload, so a refresh tap during
        // loading is dropped.
        if (historyLoading)
            return;

        if (forceReload || !historyLoaded) {
            // Marks loading before the request is enqueued; this method never clears the flag, so
            // the request's callback has to reset it for history to load again.
            historyLoading = true;
            historyProgress.setVisibility(View.VISIBLE);
            historyStateText.setVisibility(View.VISIBLE);
            historyStateText.setText(R.string.feedback_history_loading);
            historyRetryButton.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.GONE);

            ApiClient apiClient = ApiClient.getInstance(this);
            HistoryCallback callback = new HistoryCallback(26, this);
            // The device id is sent as the token argument of the history request.
            String token = apiClient.getDeviceId();
            // 第1页，每页50条
            apiClient.apiService.getFeedbackHistory(token, 1, 50).enqueue(new ApiCallback(apiClient, callback, 2, false));
        } else {
            // Cached path: history was already loaded and no reload was asked for, so no network
            // call is made.
            if (historyItems.isEmpty()) {
                showHistoryState(getString(R.string.feedback_history_empty), false);
            } else {
                showHistoryList();
            }
        }
    }

    /**
     * Shows a message in place of the list and hides the progress bar; the retry button appears
     * only when showRetry is true.
     */
    public final void showHistoryState(String message, boolean showRetry) {
        historyProgress.setVisibility(View.GONE);
        historyStateText.setVisibility(View.VISIBLE);
        historyStateText.setText(message);
        historyRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        historyRecycler.setVisibility(View.GONE);
    }

    /**
     * Shows the recycler and hides the progress, message and retry views.
     */
    public final void showHistoryList() {
        historyProgress.setVisibility(View.GONE);
        historyStateText.setVisibility(View.GONE);
        historyRetryButton.setVisibility(View.GONE);
        historyRecycler.setVisibility(View.VISIBLE);
    }

    // ========== 工具方法 ==========

    public final File copyAttachment(Uri uri, String prefix, CancellableOperation operation) throws IOException {
        // The input stream is closed by try-with-resources on every path, including cancellation
        // and copy errors.
        try (InputStream inputStream = DocumentUtils.openInputStream(this, uri, "copy feedback attachment")) {
            // Checks cancellation before any cache file is created.
            operation.throwIfCancelled();
            String type = getContentResolver().getType(uri);
            // 根据MIME类型确定扩展名
            String suffix;
            // A null or unlisted MIME type gives the .tmp suffix; e.g. prefix "video" with type
            // video/mp4 yields a cache file named video_ plus random digits plus .mp4.
            if (type != null) {
                switch (type) {
                    case "video/quicktime": suffix = "mov"; break;
                    case "video/mp4": suffix = "mp4"; break;
                    case "video/webm": suffix = "webm"; break;
                    case "video/x-msvideo": suffix = "avi"; break;
                    case "image/png": suffix = "png"; break;
                    case "image/gif": suffix = "gif"; break;
                    case "image/webp": suffix = "webp"; break;
                    case "image/jpeg": suffix = "jpg"; break;
                    default: suffix = "tmp"; break;
                }
            } else {
                suffix = "tmp";
            }
            // File.createTempFile needs a prefix of at least three characters, so the caller's
            // prefix must be at least two characters before the underscore is added.
            File attachment = File.createTempFile(prefix.concat("_"), ".".concat(suffix), getCacheDir());
            // Registered with the operation before any bytes are written, so a file left
            // half-written by a cancel or an IOException is still tracked.
            operation.scheduleDelete(attachment, false);
            try (FileOutputStream output = new FileOutputStream(attachment)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    // Cancellation is checked once per 4096-byte chunk, so a cancelled copy stops
                    // before the next chunk is written.
                    operation.throwIfCancelled();
                    output.write(buffer, 0, len);
                }
            }
            return attachment;
        }
    }

    /**
     * Called when an upload ends; a null operation is ignored entirely and leaves the submit
     * button as it is.
     */
    public final void finishUpload(CancellableOperation operation, boolean shouldReturn) {
        if (operation == null)
            return;
        // Clears the field only if it still points at this operation, so a late-finishing older
        // upload does not drop a newer one.
        if (uploadTask == operation) {
            uploadTask = null;
        }
        // Cleanups run when shouldReturn is set or the operation was cancelled; otherwise its
        // scheduled files are left in place.
        if (shouldReturn || operation.isCancelled()) {
            operation.runCleanups();
        }
        historyManager.postRefresh();
        // Re-enables submit whatever the outcome, after the history refresh has been posted.
        submitButton.setEnabled(true);
    }

    /**
     * Deletes each listed file that exists, skipping nulls, then the directory; File.delete on a
     * directory succeeds only when it is empty, and every delete result is ignored.
     */
    public static void deleteFiles(File dir, ArrayList files) {
        int size = files.size();
        for (int i = 0; i < size; i++) {
            File f = (File) files.get(i);
            if (f != null && f.exists()) {
                f.delete();
            }
        }
        if (dir != null && dir.exists()) {
            dir.delete();
        }
    }

}
