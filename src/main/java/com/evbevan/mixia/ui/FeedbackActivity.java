package com.evbevan.mixia.ui;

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
import unnamed.vu0;
import unnamed.w2;
import unnamed.x2;
import unnamed.xu0;

/**
 * 意见反馈页面
 * 
 * 功能：
 * 1. 意见提交（文本+图片+视频）
 * 2. 历史记录查看
 */
public class FeedbackActivity extends AppCompatActivity {

    /**
     * Index 0 is the submit tab and 1 the history tab, matching the order they are added in
     * onCreate.
     */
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
    public final ArrayList historyItems = new ArrayList();
    public Uri videoUri;

    // 适配器
    public AttachmentAdapter imageAdapter;
    public AttachmentAdapter historyAdapter;

    // 状态
    public boolean historyLoaded;
    public boolean historyLoading;

    // 管理器
    public FeedbackSubmitter feedbackSubmitter;
    public OpenTargetHelper historyManager;

    public CancellableOperation uploadTask;
    public Call historyCall;

    public x2 imagePickLauncher;
    public x2 videoPickLauncher;
    public x2 mediaPickLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toaster.applyWindowInsets(this, findViewById(R.id.layout_feedback_root), findViewById(R.id.layout_feedback_top_bar), findViewById(R.id.layout_feedback_bottom_bar));

        // 初始化辅助对象
        feedbackSubmitter = new FeedbackSubmitter(this);
        historyManager = new OpenTargetHelper(this);

        // 注册选择器回调
        w2 imageContract = new w2(2);
        imagePickLauncher = q(new PickerCallback(this, 0), imageContract);

        w2 videoContract = new w2(2);
        videoPickLauncher = q(new PickerCallback(this, 1), videoContract);

        w2 mediaContract = new w2(2);
        mediaPickLauncher = q(new PickerCallback(this, 2), mediaContract);

        findViewById(R.id.btn_back).setOnClickListener(new FeedbackClickListener(this, 0));

        tabLayout = findViewById(R.id.tab_feedback_mode);
        submitContainer = findViewById(R.id.layout_submit_container);
        historyContainer = findViewById(R.id.layout_history_container);

        contentInput = findViewById(R.id.et_content);
        contactInput = findViewById(R.id.et_contact);
        charCountView = findViewById(R.id.tv_char_count);

        contentInput.addTextChangedListener(new TextWatcherAdapter(this, 0));

        imageList = findViewById(R.id.rv_images);
        imageList.setLayoutManager(new LinearLayoutManager(0));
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
        historyRecycler.setLayoutManager(new LinearLayoutManager(1));
        historyAdapter = new AttachmentAdapter(this, 0);
        historyRecycler.setAdapter(historyAdapter);

        historyProgress = findViewById(R.id.progress_feedback_history);
        historyStateText = findViewById(R.id.tv_feedback_history_state);

        findViewById(R.id.btn_refresh_history)
                .setOnClickListener(new FeedbackClickListener(this, 4));

        historyRetryButton = findViewById(R.id.btn_feedback_history_retry);
        historyRetryButton.setOnClickListener(new FeedbackClickListener(this, 5));

        // Missing extra means the activity opens on the submit tab.
        boolean showHistoryByDefault = getIntent().getBooleanExtra("show_history", false);
        TabLayout tabLayout = this.tabLayout;

        // 添加“提交”标签页
        vu0 tabItem = tabLayout.e();
        View tabParent = tabItem.d;
        if (tabParent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        CharSequence responseText = tabParent.getResources().getText(R.string.feedback_tab_submit);
        // The first test is always true, so the content description follows the label whenever the
        // label is non-empty.
        if (TextUtils.isEmpty(null) && !TextUtils.isEmpty(responseText)) {
            tabItem.e.setContentDescription(responseText);
        }
        tabItem.a = responseText;
        xu0 tabView = tabItem.e;
        if (tabView != null) {
            tabView.e();
            vu0 boundTab = tabView.a;
            boolean selected;
            if (boundTab != null) {
                TabLayout boundParent = boundTab.d;
                if (boundParent == null) {
                    throw new IllegalArgumentException("Tab not attached to a TabLayout");
                }
                int selectedTabPosition = boundParent.getSelectedTabPosition();
                // -1 means nothing is selected yet, so a fresh tab is never marked selected here.
                selected = selectedTabPosition != -1 && selectedTabPosition == boundTab.b;
            } else {
                selected = false;
            }
            tabView.setSelected(selected);
        }
        ArrayList tabs = tabLayout.b;
        boolean wasEmpty = tabs.isEmpty();
        int position = tabs.size();
        // Only tabs created by this same layout may be inserted; anything else throws before the
        // list is touched.
        if (tabItem.d != tabLayout) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        tabItem.b = position;
        tabs.add(position, tabItem);
        int tabCount = tabs.size();
        int newSelected = -1;
        // Renumbers entries after the insertion point. Because the tab is appended at the end,
        // this loop never runs and the field is set to -1.
        for (int index = position + 1; index < tabCount; index++) {
            if (((vu0) tabs.get(index)).b == tabLayout.a) {
                newSelected = index;
            }
            ((vu0) tabs.get(index)).b = index;
        }
        tabLayout.a = newSelected;
        xu0 addedView = tabItem.e;
        addedView.setSelected(false);
        addedView.setActivated(false);
        ViewGroup tabStrip = tabLayout.d;
        int viewIndex = tabItem.b;
        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
        // In this mode tabs get zero width and equal weight, so they share the strip evenly;
        // otherwise each wraps its content.
        if (tabLayout.B == 1 && tabLayout.y == 0) {
            params.width = 0;
            params.weight = 1.0F;
        } else {
            params.width = -2;
            params.weight = 0.0F;
        }
        tabStrip.addView(addedView, viewIndex, params);
        // Only the first tab added to an empty list takes this step.
        if (wasEmpty) {
            tabItem.a();
        }

        // 添加“历史”标签页
        tabLayout = this.tabLayout;
        tabItem = tabLayout.e();
        View tabParent2 = tabItem.d;
        if (tabParent2 == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        CharSequence responseText2 = tabParent2.getResources().getText(R.string.feedback_tab_history);
        if (TextUtils.isEmpty(null) && !TextUtils.isEmpty(responseText2)) {
            tabItem.e.setContentDescription(responseText2);
        }
        tabItem.a = responseText2;
        tabView = tabItem.e;
        if (tabView != null) {
            tabView.e();
            vu0 boundTab = tabView.a;
            boolean selected;
            if (boundTab != null) {
                TabLayout boundParent = boundTab.d;
                if (boundParent == null) {
                    throw new IllegalArgumentException("Tab not attached to a TabLayout");
                }
                int selectedTabPosition = boundParent.getSelectedTabPosition();
                selected = selectedTabPosition != -1 && selectedTabPosition == boundTab.b;
            } else {
                selected = false;
            }
            tabView.setSelected(selected);
        }
        ArrayList tabs2 = tabLayout.b;
        boolean wasEmpty2 = tabs2.isEmpty();
        int position2 = tabs2.size();
        if (tabItem.d != tabLayout) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        tabItem.b = position2;
        tabs2.add(position2, tabItem);
        int tabCount2 = tabs2.size();
        int newSelected2 = -1;
        for (int index = position2 + 1; index < tabCount2; index++) {
            if (((vu0) tabs2.get(index)).b == tabLayout.a) {
                newSelected2 = index;
            }
            ((vu0) tabs2.get(index)).b = index;
        }
        tabLayout.a = newSelected2;
        xu0 addedView2 = tabItem.e;
        addedView2.setSelected(false);
        addedView2.setActivated(false);
        ViewGroup tabStrip2 = tabLayout.d;
        int viewIndex2 = tabItem.b;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-2, -1);
        if (tabLayout.B == 1 && tabLayout.y == 0) {
            params2.width = 0;
            params2.weight = 1.0F;
        } else {
            params2.width = -2;
            params2.weight = 0.0F;
        }
        tabStrip2.addView(addedView2, viewIndex2, params2);
        if (wasEmpty2) {
            tabItem.a();
        }

        // 注册标签切换监听（避免重复添加）
        tabLayout = this.tabLayout;
        TabSelectListener tabSelectListener = new TabSelectListener(this);
        ArrayList listeners = tabLayout.K;
        if (!listeners.contains(tabSelectListener)) {
            listeners.add(tabSelectListener);
        }

        tabLayout = this.tabLayout;
        int initialSection = showHistoryByDefault ? 1 : 0;
        vu0 selectedTab = null;
        // Out-of-range indices leave selectedTab null, so no tab is selected explicitly.
        if (initialSection >= 0) {
            if (initialSection < tabLayout.getTabCount()) {
                selectedTab = (vu0) tabLayout.b.get(initialSection);
            }
        }
        if (selectedTab != null) {
            selectedTab.a();
        }
        // forceReload equals showHistory, so opening straight on the history tab always fetches.
        switchSection(showHistoryByDefault, showHistoryByDefault);
    }

    @Override
    public final void onDestroy() {
        if (uploadTask != null) {
            // Cancels before running cleanups, then drops the reference so a late finishUpload no
            // longer matches it.
            uploadTask.cancel();
            uploadTask.runCleanups();
            uploadTask = null;
        }
        OpenTargetHelper historyManager = this.historyManager;
        if (historyManager != null) {
            Handler handler = historyManager.handler;
            // The queue is cleared before the post below, so the deferred release is not removed
            // along with the other pending callbacks.
            handler.removeCallbacksAndMessages(null);
            // release runs directly only on the main thread; from any other thread it is posted to
            // the handler instead.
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
        // 8 is GONE and 0 is VISIBLE; exactly one container is shown at a time.
        submitContainer.setVisibility(showHistory ? 8 : 0);
        historyContainer.setVisibility(showHistory ? 0 : 8);

        // Switching back to history reuses loaded data unless a reload is forced.
        if (showHistory && (forceReload || !historyLoaded)) {
            loadHistory(forceReload);
        }
    }

    // ========== 历史记录 ==========

    public final void loadHistory(boolean forceReload) {
        // Prevents overlapping requests. Nothing in this method clears historyLoading, and until
        // it is cleared every later call returns here.
        if (historyLoading)
            return;

        if (forceReload || !historyLoaded) {
            historyLoading = true;
            historyProgress.setVisibility(0);
            historyStateText.setVisibility(0);
            historyStateText.setText(R.string.feedback_history_loading);
            historyRetryButton.setVisibility(8);
            historyRecycler.setVisibility(8);

            ApiClient apiClient = ApiClient.getInstance(this);
            HistoryCallback callback = new HistoryCallback(26, this);
            String token = apiClient.getToken();
            // 第1页，每页50条
            apiClient.service.getFeedbackHistory(token, 1, 50).enqueue(new ApiCallback(apiClient, callback, 2, false));
        } else {
            // Already loaded and not forced: redraws from cached items with no network call.
            if (historyItems.isEmpty()) {
                showHistoryState(getString(R.string.feedback_history_empty), false);
            } else {
                showHistoryList();
            }
        }
    }

    public final void showHistoryState(String message, boolean showRetry) {
        historyProgress.setVisibility(8);
        historyStateText.setVisibility(0);
        historyStateText.setText(message);
        historyRetryButton.setVisibility(showRetry ? 0 : 8);
        historyRecycler.setVisibility(8);
    }

    public final void showHistoryList() {
        historyProgress.setVisibility(8);
        historyStateText.setVisibility(8);
        historyRetryButton.setVisibility(8);
        historyRecycler.setVisibility(0);
    }

    // ========== 工具方法 ==========

    public final File copyAttachment(Uri uri, String prefix, CancellableOperation operation) throws IOException {
        try (InputStream inputStream = DocumentUtils.openInputStream(this, uri, "copy feedback attachment")) {
            // Checks for cancel once before any file is created, then again before each 4096-byte
            // chunk is written.
            operation.throwIfCancelled();
            String type = getContentResolver().getType(uri);
            // 根据MIME类型确定扩展名
            String suffix;
            // Null or unlisted MIME types both fall back to the "tmp" extension.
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
            // createTempFile needs a prefix of at least three characters, so prefix must have at
            // least two; "v" becomes "v_" and throws IllegalArgumentException.
            File attachment = File.createTempFile(prefix.concat("_"), ".".concat(suffix), getCacheDir());
            // Handed to operation right after creation and before copying, so the file is already
            // registered if the copy loop throws.
            operation.scheduleDelete(attachment, false);
            try (FileOutputStream output = new FileOutputStream(attachment)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    operation.throwIfCancelled();
                    output.write(buffer, 0, len);
                }
            }
            return attachment;
        }
    }

    public final void finishUpload(CancellableOperation operation, boolean shouldReturn) {
        // A null operation is ignored entirely; the submit button stays as it was.
        if (operation == null)
            return;
        // Clears the field only when this is the current task, so a stale operation finishing
        // cannot drop a newer one.
        if (uploadTask == operation) {
            uploadTask = null;
        }
        // Cleanups run only when asked to or after a cancel; otherwise the operation keeps them.
        if (shouldReturn || operation.isCancelled()) {
            operation.runCleanups();
        }
        historyManager.postRefresh();
        // Re-enabled on every non-null finish, whether it succeeded, failed or was cancelled.
        submitButton.setEnabled(true);
    }

    /**
     * Null entries and missing files are skipped. Delete results are ignored, so failures are
     * silent.
     */
    public static void deleteFiles(File dir, ArrayList files) {
        int size = files.size();
        for (int i = 0; i < size; i++) {
            File f = (File) files.get(i);
            if (f != null && f.exists()) {
                f.delete();
            }
        }
        // Runs after the files because File.delete removes a directory only when it is empty.
        if (dir != null && dir.exists()) {
            dir.delete();
        }
    }

}
