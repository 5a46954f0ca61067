/*
 * Runs one of a set of small, mostly UI-side jobs from a single Runnable. The int kind picks a
 * branch in run, and the two Object arguments are cast to whatever that branch expects. Several
 * branches pass work on instead of finishing it: kind 0 gathers APK files and posts the list to
 * the UI thread, kinds 3 and 24 post a new kind-18 instance to a helper's main handler, and kind 2
 * advances a SerialExecutor after its task. Other branches fill the feedback history and detail
 * screens, show announcements or an update dialog, update progress text, or show toasts.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;
import com.evbevan.mixia.model.Announcement;
import com.evbevan.mixia.model.FeedbackAttachment;
import com.evbevan.mixia.model.FeedbackDetail;
import com.evbevan.mixia.model.UpdateInfo;
import com.evbevan.mixia.ui.FeedbackActivity;
import com.evbevan.mixia.ui.FeedbackDetailActivity;
import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Runs one of several small UI tasks chosen by kind; firstArg and secondArg carry that task's arguments.
public final class CopyRunnable implements Runnable {
    /**
     * Its type depends on kind and is only checked by the cast in run, so a mismatched argument
     * fails there with a ClassCastException.
     */
    public final Object firstArg;
    /**
     * Paired with firstArg by kind; most branches put the owning screen, holder or helper here.
     */
    public final Object secondArg;
    /**
     * Picks the branch in run; any value with no case of its own falls through to default.
     */
    public final int kind;

    /**
     * Fixes kind to 11, with the activity in firstArg and the extracted file in secondArg,
     * matching what case 11 casts.
     */
    public CopyRunnable(MainActivity activity, File file) {
        this.kind = 11;
        this.firstArg = activity;
        this.secondArg = file;
    }

    /**
     * Takes secondArg before kind and firstArg last, so a call such as new CopyRunnable(helper,
     * 18, action) stores the helper as secondArg and the action as firstArg.
     */
    public CopyRunnable(Object secondArg, int kind, Object firstArg) {
        this.kind = kind;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
    }
    @Override
    public final void run() {
        switch (kind) {
            // Scans the folder on whichever thread calls run, then hands the list to the UI
            // thread; a null, missing or non-directory folder still delivers an empty list.
            case 0: {
                File appFolder = (File)secondArg;
                Activity activity = (Activity)firstArg;
                ArrayList result = new ArrayList<>();
                if (appFolder != null && appFolder.exists() && appFolder.isDirectory()) {
                    ApkInstallUtils.collectApkFiles(appFolder, result);
                }
                // BackgroundTask2 mode 1 gets the list together with the activity and the folder
                // that was scanned.
                activity.runOnUiThread(new BackgroundTask2(result, activity, appFolder, 1));
                return;
            }
            case 1: {
                Toaster.show(0, (Context)secondArg, (String)firstArg);
                return;
            }
            // The finally block makes sure the SerialExecutor moves on to its next task even if
            // this one throws.
            case 2:
                try {
                    ((Runnable)firstArg).run();
                } finally {
                    ((SerialExecutor)secondArg).scheduleNext();
                }
                return;
            case 3: {
                FeedbackActivity activity = (FeedbackActivity)secondArg;
                CancellableOperation operation = (CancellableOperation)firstArg;
                // The cancel action is built here and handed over through the helper's main
                // handler, so the kind-18 branch that installs it runs on that handler's thread.
                OpenTargetHelper helper = activity.historyManager;
                CancelAction cancelAction = new CancelAction(activity, operation, 0);
                helper.mainHandler.post(new CopyRunnable(helper, 18, cancelAction));
                return;
            }
            case 4: {
                // Success path of a history load: it clears the loading flag, marks the history as
                // loaded and replaces the items instead of appending, so a reload does not
                // duplicate entries.
                HistoryCallback callback = (HistoryCallback)secondArg;
                List list = (List)firstArg;
                FeedbackActivity activity = (FeedbackActivity)callback.owner;
                activity.historyLoading = false;
                activity.historyLoaded = true;
                activity.historyItems.clear();
                activity.historyItems.addAll(list);
                activity.historyAdapter.notifyDataSetChanged();
                // An empty result shows the empty-state text, passing false; any other result
                // shows the list.
                if (activity.historyItems.isEmpty()) {
                    activity.showHistoryState(activity.getString(R.string.feedback_history_empty), false);
                } else {
                    activity.showHistoryList();
                }
                return;
            }
            
            // Failure path of a history load. If nothing was loaded before, the error replaces the
            // screen, passing true; otherwise the old list stays visible and the same error text
            // is shown as a toast.
            case 5: {
                HistoryCallback callback = (HistoryCallback)secondArg;
                String errorMessage = (String)firstArg;
                FeedbackActivity activity = (FeedbackActivity)callback.owner;
                activity.historyLoading = false;
                if (activity.historyItems.isEmpty()) {
                    activity.showHistoryState(activity.getString(R.string.feedback_history_error, errorMessage), true);
                } else {
                    activity.showHistoryList();
                    Toaster.show(0, activity, activity.getString(R.string.feedback_history_error, errorMessage));
                }
                return;
            }
            
            // Fills the feedback detail screen from a loaded FeedbackDetail: it hides the progress
            // bar, shows the content and binds each field with a fallback text.
            case 6: {
                HistoryCallback callback = (HistoryCallback)secondArg;
                FeedbackDetail detail = (FeedbackDetail)firstArg;
                FeedbackDetailActivity activity = (FeedbackDetailActivity)callback.owner;
                activity.progressBar.setVisibility(View.GONE);
                activity.scrollView.setVisibility(View.VISIBLE);
                DocumentUtils.bindStatus(activity, activity.statusText, detail.getStatus());
                // An empty update time falls back to the creation time, so a record that was never
                // updated still shows a time.
                String updatedAt = TextUtils.isEmpty(detail.getUpdatedAt()) ? detail.getCreatedAt() : detail.getUpdatedAt();
                activity.updatedAtText.setText(activity.getString(R.string.feedback_history_last_update, DocumentUtils.formatTime(updatedAt)));
                activity.contentText.setText(detail.getContent() == null || detail.getContent().isEmpty() ? activity.getString(R.string.feedback_unknown) : detail.getContent());
                activity.replyText.setText(detail.isHasReply() ? (detail.getAdminReply() == null || detail.getAdminReply().isEmpty() ? activity.getString(R.string.feedback_unknown) : detail.getAdminReply()) : activity.getString(R.string.feedback_detail_no_reply));
                activity.replyText.setTextColor(ColorUtils.getColor(activity, detail.isHasReply() ? R.color.text_primary : R.color.text_secondary));
                List<FeedbackAttachment> attachments = detail.getAttachments();
                // Old attachment rows are removed before new ones are added, so binding twice does
                // not duplicate them.
                activity.attachmentsLayout.removeAllViews();
                if (attachments != null && !attachments.isEmpty()) {
                    activity.attachmentsCard.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    ApiClient apiClient = ApiClient.getInstance(activity);
                    for (FeedbackAttachment attachment : attachments) {
                        View itemView = inflater.inflate(R.layout.item_feedback_attachment, activity.attachmentsLayout, false);
                        ImageView preview = (ImageView)itemView.findViewById(R.id.iv_attachment_preview);
                        ImageView arrow = (ImageView)itemView.findViewById(R.id.iv_attachment_arrow);
                        TextView name = (TextView)itemView.findViewById(R.id.tv_attachment_name);
                        TextView meta = (TextView)itemView.findViewById(R.id.tv_attachment_meta);
                        // Each attachment URL joins a base taken from a system property, with a
                        // built-in default, to the feedback attachment endpoint, the URI-encoded
                        // device id and the attachment id.
                        String url = System.getProperty("mixia.api.base", "https://www.app-server.example/") + "api/feedback-attachment.php?device_id=" + Uri.encode(apiClient.getDeviceId()) + "&id=" + attachment.getId();
                        // Only a file type of exactly "image" counts as an image; any other value,
                        // including null, is treated as video.
                        boolean isImage = "image".equals(attachment.getFileType());
                        name.setText(attachment.getFileName() == null || attachment.getFileName().isEmpty() ? activity.getString(R.string.feedback_unknown) : attachment.getFileName());
                        String typeText = activity.getString(isImage ? R.string.feedback_detail_image : R.string.feedback_detail_video);
                        String sizeText = Formatter.formatShortFileSize(activity, attachment.getFileSize());
                        // The video line adds a third part with the open-video hint to the type
                        // and the short size text.
                        meta.setText(isImage ? StringUtils2.join(typeText, " · ", sizeText) : typeText + " · " + sizeText + " · " + activity.getString(R.string.feedback_detail_open_video));
                        // Images load as a centre-cropped preview and the row is made inert, with
                        // no listener and the arrow hidden; a tap only does something for videos.
                        if (isImage) {
                            preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            preview.setImageTintList(null);
                            preview.clearColorFilter();
                            com.bumptech.glide.RequestManager manager = com.bumptech.glide.Glide.with(activity);
                            com.bumptech.glide.RequestBuilder<Drawable> request = manager.as(Drawable.class).load(url);
                            com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy = com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.CENTER_OUTSIDE;
                            request.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop()).into(preview);
                            itemView.setOnClickListener(null);
                            itemView.setClickable(false);
                            itemView.setFocusable(false);
                            arrow.setVisibility(View.GONE);
                        } else {
                            // Videos get a play icon tinted with the primary blue, a visible arrow
                            // and a click listener that opens the same attachment URL through
                            // ActionClickListener mode 3.
                            preview.setScaleType(ImageView.ScaleType.CENTER);
                            preview.setImageResource(R.drawable.ic_play);
                            preview.setImageTintList(null);
                            preview.setColorFilter(ColorUtils.getColor(activity, R.color.blue_primary));
                            itemView.setClickable(true);
                            itemView.setFocusable(true);
                            arrow.setVisibility(View.VISIBLE);
                            itemView.setOnClickListener(new ActionClickListener(activity, 3, url));
                        }
                        activity.attachmentsLayout.addView(itemView);
                    }
                } else {
                    // With a null or empty attachment list, the whole attachments card is hidden.
                    activity.attachmentsCard.setVisibility(View.GONE);
                }
                activity.contactText.setText(activity.formatLabel(R.string.feedback_detail_contact, detail.getContact()));
                activity.deviceText.setText(activity.formatLabel(R.string.feedback_detail_device, detail.getDeviceModel()));
                activity.appVersionText.setText(activity.formatLabel(R.string.feedback_detail_app_version, detail.getAppVersion()));
                activity.osVersionText.setText(activity.formatLabel(R.string.feedback_detail_os_version, detail.getOsVersion()));
                activity.createdAtText.setText(activity.formatLabel(R.string.feedback_detail_created_at, DocumentUtils.formatTime(detail.getCreatedAt())));
                // When the presenter sees a reply not seen before, the result is set to RESULT_OK
                // so the calling screen can learn about it. The fingerprint is stored only for a
                // positive id and a non-empty fingerprint, for example under the key "reply_42"
                // for id 42.
                if (activity.presenter.isNewReply(detail.getId(), detail.getReplyFingerprint(), detail.isHasReply())) {
                    int feedbackId = detail.getId();
                    String replyFingerprint = detail.getReplyFingerprint();
                    // Remember the reply that has now been seen
                    if (feedbackId > 0 && !TextUtils.isEmpty(replyFingerprint)) {
                        activity.presenter.prefs.edit().putString("reply_" + feedbackId, replyFingerprint).apply();
                    }
                    activity.setResult(Activity.RESULT_OK);
                }
                return;
            }
            // Shows the error message as a toast and closes the detail screen.
            case 7: {
                HistoryCallback callback = (HistoryCallback)secondArg;
                String message = (String)firstArg;
                Activity activity = (FeedbackDetailActivity)callback.owner;
                Toaster.show(0, (Context)activity, message);
                activity.finish();
                return;
            }
            
            // The dialog sits in a one-element array; slot 0 may be null, so it is dismissed only
            // when present, and the tree picker is opened with argument 2 in either case.
            case 8: {
                GeneralDialog[] generalDialogArray = (GeneralDialog[])firstArg;
                MainActivity mainActivity = (MainActivity)secondArg;
                GeneralDialog generalDialog = generalDialogArray[0];
                if (generalDialog != null) {
                    generalDialog.dismiss();
                }
                mainActivity.openTreePicker(2);
                return;
            }
            case 9: {
                // The progress dialog is hidden before the message is posted, which carries the
                // exception's message as its body.
                Throwable error = (PreviewException)firstArg;
                MainActivity mainActivity = (MainActivity)secondArg;
                mainActivity.dialogHelper.hideProgress();
                mainActivity.dialogHelper.postMessage("\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3", error.getMessage(), null);
                return;
            }
            case 10: {
                // Shows the preview that was prepared elsewhere, using its title and listing.
                PreviewState previewData = (PreviewState)firstArg;
                MainActivity mainActivity = (MainActivity)secondArg;
                mainActivity.showArchivePreview(previewData.title, previewData.listing);
                return;
            }
            
            case 11: {
                File file = (File)secondArg;
                MainActivity mainActivity = (MainActivity)firstArg;
                mainActivity.showExtractedFiles(file);
                // Auto-install runs only when the auto_install_apk preference is true; it is off
                // when never set.
                if (mainActivity.storageHelper.prefs.getBoolean("auto_install_apk", false)) {
                    ApkInstallUtils.startPackageInstallThread(mainActivity, file);
                }
                return;
            }
            
            // A null operation does nothing; otherwise a RefreshRunnable in mode 1 runs on the UI
            // thread.
            case 12: {
                ApiCallback callback = (ApiCallback)secondArg;
                CancellableOperation share = (CancellableOperation)firstArg;
                MainActivity mainActivity = (MainActivity)callback.activity;
                if (share != null) {
                    mainActivity.runOnUiThread(new RefreshRunnable(mainActivity, share, 1));
                    return;
                }
                return;
            }
            
            // Kinds 13, 14 and 17 all replace the text of the current progress message; they
            // differ only in the holder type used to reach the activity.
            case 13: {
                ActivityHolder holder = (ActivityHolder)secondArg;
                String message = (String)firstArg;
                holder.activity.dialogHelper.updateMessage(message);
                return;
            }
            case 14: {
                InsetsAnimationState state = (InsetsAnimationState)secondArg;
                String message = (String)firstArg;
                state.host.dialogHelper.updateMessage(message);
                return;
            }
            case 15: {
                ActivityHolder holder = (ActivityHolder)secondArg;
                UpdateInfo info = (UpdateInfo)firstArg;
                MainActivity mainActivity = holder.activity;
                // The dialog gets a new ActivityHolder in mode 5 as its callback.
                UpdateDialog dialog = new UpdateDialog(mainActivity, info, new ActivityHolder(mainActivity, 5));
                dialog.show();
                // The window is centred only after show.
                Window window = dialog.getWindow();
                if (window != null) {
                    // The window is null-checked because getWindow may
                    // return null.
                    window.setGravity(Gravity.CENTER);
                }
                return;
            }
            
            case 16: {
                ActivityHolder holder = (ActivityHolder)secondArg;
                List announcements = (List)firstArg;
                MainActivity mainActivity = holder.activity;
                // The ignored ids are stored as strings, so each id is compared through
                // String.valueOf; for example, id 7 is hidden when the set contains "7".
                Set ignoredIds = mainActivity.prefs.getStringSet("ignored_announcement_ids", new HashSet<>());
                // A new list replaces the old one each time, so an earlier batch of announcements
                // is not kept.
                mainActivity.fileList = new ArrayList<>();

                for (Object o : announcements) {
                    Announcement ann = (Announcement) o;
                    // Null entries are skipped, and an announcement with a null id is always kept
                    // because it cannot be in the ignored set.
                    if (ann == null) continue;
                    if (ann.getId() == null || !ignoredIds.contains(String.valueOf(ann.getId()))) {
                        mainActivity.fileList.add(ann);
                    }
                }

                // The index is reset before showing, so display starts at the first announcement
                // that was kept.
                mainActivity.announcementIndex = 0;
                mainActivity.showNextAnnouncement();
                return;
            }
            case 17:
                ActivityHolder holder2 = (ActivityHolder) secondArg;
                String errorMsg = (String) firstArg;
                holder2.activity.dialogHelper.updateMessage(errorMsg);
                return;
            // Installs the given action as the helper's pending runnable, ends the waiting state
            // and, if the cancel button exists, shows it enabled at full opacity with a
            // CloseListener in mode 0.
            case 18:
                OpenTargetHelper helper8 = (OpenTargetHelper) secondArg;
                helper8.pendingRunnable = (Runnable) firstArg;
                helper8.waiting = false;
                if (helper8.cancelButton != null) {
                    helper8.cancelButton.setText("取消");
                    helper8.cancelButton.setEnabled(true);
                    helper8.cancelButton.setAlpha(1.0f);
                    helper8.cancelButton.setVisibility(View.VISIBLE);
                    helper8.cancelButton.setOnClickListener(new CloseListener(helper8, 0));
                }
                return;
            // Same as kind 18, but the pending runnable must be a MainActivityTask and the button
            // uses CloseListener mode 1.
            case 19:
                OpenTargetHelper helper7 = (OpenTargetHelper) secondArg;
                helper7.pendingRunnable = (MainActivityTask) firstArg;
                helper7.waiting = false;
                if (helper7.cancelButton != null) {
                    helper7.cancelButton.setText("取消");
                    helper7.cancelButton.setEnabled(true);
                    helper7.cancelButton.setAlpha(1.0f);
                    helper7.cancelButton.setVisibility(View.VISIBLE);
                    helper7.cancelButton.setOnClickListener(new CloseListener(helper7, 1));
                }
                return;
            case 20:
                OpenTargetHelper helper6 = (OpenTargetHelper) secondArg;
                String message = (String) firstArg;
                // The title changes only while the helper is shown and not waiting, and only if
                // its title view exists.
                if (helper6.titleText != null && helper6.shown && !helper6.waiting) {
                    helper6.titleText.setText(message);
                }
                return;
            case 21:
                ((TextView) secondArg).setTypeface((Typeface) firstArg);
                return;
            case 22:
                UpdateCheckCallback holder3 = (UpdateCheckCallback) secondArg;
                String msg = (String) firstArg;
                Toaster.show(0, (Context)holder3.activity, "检查更新失败: " + msg);
                return;
            // The delegate must be a SettingsActivity; the delete-failed string is formatted with
            // the error message.
            case 23:
                MultiTypeHandler handler9 = (MultiTypeHandler) secondArg;
                String deleteMsg = (String) firstArg;
                Context ctx = (Context) (SettingsActivity) handler9.delegate;
                Toaster.show(0, ctx, ctx.getString(R.string.delete_data_failed, deleteMsg));
                return;
            case 24:
                OpenTargetHelper helper10 = (OpenTargetHelper) secondArg;
                CancellableOperation op = (CancellableOperation) firstArg;
                // Same hand-off as kind 3, but the CancelAction is built from the operation alone
                // and no activity is involved.
                helper10.mainHandler.post(new CopyRunnable(helper10, 18, new CancelAction(op)));
                return;
            // Any kind not listed above lands here: secondArg must be an OpenTargetHelper and
            // firstArg an Exception.
            default:
                OpenTargetHelper helper12 = (OpenTargetHelper) secondArg;
                Exception ex = (Exception) firstArg;
                // A null exception message falls back to a fixed text, so the posted message is
                // never null.
                String errorMsg2 = ex.getMessage() == null ? "下载失败" : ex.getMessage();
                helper12.postMessage("内部更新失败", errorMsg2, null);
        }
    }
}
